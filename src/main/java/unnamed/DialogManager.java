/*
 * Steps through a table of hint rows and paints the current one as a framed text panel next to a
 * pulsing outline of a target box. The constructor loads the first row. Each accepted soft key
 * calls advance, which goes through the rows, then an empty step that paints nothing, and then
 * returns false; at that point the dialog hides and notifies its owner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogManager extends Dialog
{
    Listener owner;
    private int index;
    private String[][] lines;
    private String[] wrapped;
    int pointerX;
    private int pointerY;
    private int boxWidth;
    private int boxHeight;
    private int tailLeft;
    private int tailRight;
    boolean autoAdvance;
    private int animFrame;
    /**
     * Outline thickness for each animation frame, so the highlight grows and shrinks over five
     * frames.
     */
    private int[] pulseSeq = new int[] { 1, 2, 3, 2, 1 };
    public int result;
    
    public DialogManager(final Listener owner, final String[][] lines) {
        this.owner = owner;
        super.panelWidth = 180;
        this.lines = lines;
        this.index = 0;
        this.advance();
    }
    
    boolean advance() {
        // With two rows, the constructor's call loads row 0, the next call loads row 1, the third
        // clears the text and only the fourth returns false.
        if (this.index >= this.lines.length + 1) {
            return false;
        }
        if (this.index < this.lines.length) {
            // Row fields are the text, pointer x and y, box width and height, panel left and top,
            // and "true" for auto-advance; a non-numeric field throws out of advance.
            final String[] row = this.lines[this.index];
            super.panelWidth = 180;
            this.fitToWidth(row);
            // Wrapping 10 pixels narrower than the fitted width leaves a margin and can add a
            // line; at 13 pixels per line, three lines give a panel 39 high.
            this.wrapped = Gfx.splitText(row[0], super.panelWidth - 10);
            this.pointerX = Integer.parseInt(row[1]);
            this.pointerY = Integer.parseInt(row[2]);
            this.boxWidth = Integer.parseInt(row[3]);
            this.boxHeight = Integer.parseInt(row[4]);
            super.left = Integer.parseInt(row[5]);
            super.top = Integer.parseInt(row[6]);
            this.autoAdvance = row[7].equals("true");
            super.panelHeight = this.wrapped.length * 13;
            // The tail is 30 pixels wide on whichever side the pointer falls, measured against
            // half of panelWidth plus left. With 180 and 20 that threshold is 100.
            if (this.pointerX < super.panelWidth + super.left >> 1) {
                this.tailLeft = super.left;
                this.tailRight = this.tailLeft + 30;
            }
            else {
                this.tailRight = super.left + super.panelWidth;
                this.tailLeft = this.tailRight - 30;
            }
        }
        else {
            this.wrapped = null;
        }
        ++this.index;
        return true;
    }
    
    /**
     * The width keeps halving, from 180 to 90 to 45, until the text wraps at it, so short text
     * gets a narrow panel (the hint tables place their panels for these widths). Text that never
     * wraps (one character) stops at width 0, where halving changes nothing more.
     */
    private void fitToWidth(final String[] row) {
        while (true) {
            this.wrapped = Gfx.splitText(row[0], super.panelWidth);
            if (this.wrapped.length != 1 || super.panelWidth == 0) {
                break;
            }
            super.panelWidth >>= 1;
        }
    }
    
    public final void paint(final Graphics graphics) {
        if (this.wrapped == null) {
            return;
        }
        // Frames cycle from 0 to 4, and rectangle i lies i pixels further out on every side than
        // the box.
        ++this.animFrame;
        if (this.animFrame >= this.pulseSeq.length) {
            this.animFrame = 0;
        }
        graphics.setColor(13250616);
        for (int i = 0; i < this.pulseSeq[this.animFrame]; ++i) {
            graphics.drawRect(this.pointerX - i, this.pointerY - i, this.boxWidth + (i << 1), this.boxHeight + (i << 1));
        }
        graphics.setColor(13250616);
        // The outer fill reaches 3 pixels past the text area and the inner fill only 1, which
        // leaves a 2-pixel frame.
        graphics.fillRect(super.left - 3, super.top - 3, super.panelWidth + 6, super.panelHeight + 6);
        graphics.setColor(14143936);
        graphics.fillRect(super.left - 3 + 2, super.top - 3 + 2, super.panelWidth + 6 - 4, super.panelHeight + 6 - 4);
        graphics.setColor(5591630);
        for (int j = 0; j < this.wrapped.length; ++j) {
            GameContext.font.drawAligned(graphics, this.wrapped[j], super.left, super.top + j * 13, 0);
        }
    }
    
    public final void onSoftKey(final int key) {
        // Keys other than -5 and -6 change nothing but result.
        if (key != -5 && key != -6) {
            this.result = 0;
            return;
        }
        if (key == -6) {
            this.result = -5;
        }
        // Auto-advance rows move on and report 0 for either key.
        if (this.autoAdvance) {
            this.result = 0;
            this.advance();
            return;
        }
        // When advance returns false the dialog hides, and the owner, if set, is called once with
        // panel left and pointer x and then cleared.
        if (!this.advance()) {
            super.visible = false;
            if (this.owner != null) {
                this.owner.onEvent(super.left, this.pointerX, null);
                this.owner = null;
                return;
            }
        }
        else {
            // Here the pressed key itself becomes the result, replacing the -5 set for key -6.
            this.result = key;
        }
    }
}
