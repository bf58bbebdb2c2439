/*
 * A yes/no dialog that wraps its message into lines at most 160 pixels wide, centres its panel on
 * point (120, 160) and reports the choice to its listener. The panel has one 13-pixel row per text
 * line plus two option rows. selected, 0 for yes and 1 for no, drives both the highlight bar and
 * which option is drawn white. Keys toggle or confirm; a pointer tap first selects an option and a
 * second tap on it confirms. Confirming hides the dialog before calling the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public final class ConfirmDialog extends Dialog {
    private Listener listener;
    private int selected;
    private String[] lines;
    public boolean highlighted;
    private Graphics graphics;

    public ConfirmDialog(String text, Listener listener) {
        super();
        this.listener = listener;
        char[] chars;
        int length = (chars = text.toCharArray()).length;
        int i = 0;
        // Every line but the first holds at least one character, so length + 1 lines always fit.
        int[] lineStarts = new int[length + 1];
        int[] lineLengths = new int[length + 1];
        int lineWidth = 0;
        int lineStart = 0;
        int lineCount = 0;

        // wrap the text into lines no wider than 160 pixels
        for(; i < length; ++i) {
            char c = chars[i];
            int charWidth = this.font.getCharAdvance(c);
            int newWidth;
            // The character that overflows is not added to the current line but opens the next
            // one, starting from its own width.
            if ((newWidth = lineWidth + charWidth) > 160) {
                lineStarts[lineCount] = lineStart;
                lineLengths[lineCount] = i - lineStart;
                ++lineCount;
                lineStart = i;
                lineWidth = charWidth;
            } else {
                lineWidth = newWidth;
            }
        }

        // Stores the last partial line, which the loop never closes.
        if (lineStart < length) {
            lineStarts[lineCount] = lineStart;
            lineLengths[lineCount] = i - lineStart;
            ++lineCount;
        }

        this.lines = new String[lineCount];

        for(int k = 0; k < lineCount; ++k) {
            this.lines[k] = text.substring(lineStarts[k], lineStarts[k] + lineLengths[k]);
        }

        // A single line takes the measured text width; wrapped text uses the full 160.
        if (lineCount > 1) {
            this.panelWidth = 160;
        } else {
            this.panelWidth = GameContext.font.measureString(text);
        }

        // The two extra rows hold the options; three lines give a height of 65 and a top of 160 -
        // 32 = 128.
        this.panelHeight = 13 * (lineCount + 2);
        this.left = 120 - (this.panelWidth >> 1);
        this.top = 160 - (this.panelHeight >> 1);
    }

    final void paintFrame(Graphics g, int x, int y, int width, int height) {
        g.setColor(3943975);
        g.fillRect(x, y, width, height);
    }

    public final void paint(Graphics g) {
        this.graphics = g;
        this.graphics.setColor(0);
        // A black margin two pixels wide around the panel, drawn before the panel fill.
        this.graphics.fillRect(this.left - 2, this.top - 2, this.panelWidth + 5, this.panelHeight + 5);
        if (!this.highlighted) {
            this.paintFrame(this.graphics, this.left, this.top, this.panelWidth, this.panelHeight);
        } else {
            this.graphics.setColor(66071);
            this.graphics.fillRect(this.left, this.top, this.panelWidth, this.panelHeight);
        }

        this.paintBase(g);
        this.graphics.setColor(13285457);
        // The bar lies below the text rows, on the row of the selected option.
        this.graphics.fillRect(this.left - 1, this.top + 13 * (this.lines.length + this.selected), this.panelWidth + 2, 13);
        this.graphics.setColor(16777215);
        int offset = 0;

        for(int i = 0; i < this.lines.length; ++i) {
            GameContext.font.drawAligned(this.graphics, this.lines[i], 120, this.top + offset, 17);
            offset += 13;
        }

        // The selected option is drawn white and the other grey.
        if (this.selected == 0) {
            this.graphics.setColor(16777215);
            GameContext.font.drawAligned(this.graphics, "是", 120, this.top + offset, 17);
            offset += 13;
            this.graphics.setColor(5198426);
            GameContext.font.drawAligned(this.graphics, "否", 120, this.top + offset, 17);
            return;
        }

        this.graphics.setColor(5198426);
        GameContext.font.drawAligned(this.graphics, "是", 120, this.top + offset, 17);
        offset += 13;
        this.graphics.setColor(16777215);
        GameContext.font.drawAligned(this.graphics, "否", 120, this.top + offset, 17);
    }

    private void confirm() {
        this.visible = false;
        // Yes sends event 10 and no sends 20, each with -1 as the value and no data.
        switch(this.selected) {
            case 0:
                this.listener.onEvent(10, -1, null);
                return;
            case 1:
                this.listener.onEvent(20, -1, null);
                break;
            default:
        }
    }

    public final void onSoftKey(int key) {
        switch(key) {
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                this.confirm();
                break;
            case -2:
            case -1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM8:
                // Any of these keys flips between the two options.
                this.selected = this.selected == 0 ? 1 : 0;
                return;
            default:
        }
    }

    final void onPointerPressed(int px, int py) {
        int linesHeight = 13 * this.lines.length;
        int top = this.top + linesHeight;
        int row = -1;
        // the two rows below the text hold the yes/no options
        if (GameState.inRect(px, py, this.left, top, this.panelWidth, 26) && (row = (py - top) / 13) >= 2) {
            // A point in the 26-pixel option area gives row 0 or 1; the clamp keeps any row of 2
            // or more at 1.
            row = 1;
        }

        if (row == -1) {
            return;
        }

        // Tapping the option already selected confirms it; tapping the other one only moves the
        // selection.
        if (this.selected == row) {
            this.confirm();
            return;
        }

        this.selected = row;
    }
}
