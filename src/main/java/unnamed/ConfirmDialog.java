package unnamed;

import javax.microedition.lcdui.Graphics;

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
        // At most five lines fit these arrays; longer text overflows them.
        int[] lineStarts = new int[5];
        int[] lineLengths = new int[5];
        int lineWidth = 0;
        int lineStart = 0;
        int lineCount = 0;

        // wrap the text into lines no wider than 160 pixels
        for(; i < length; ++i) {
            char c = chars[i];
            int charWidth = this.font.charWidth(c);
            int newWidth;
            // A character that would pass 160 pixels starts the next line, so every line but the
            // last is at most 160 wide.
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

        // Flushes the last partial line; empty text gives zero lines.
        if (lineStart < length) {
            lineStarts[lineCount] = lineStart;
            lineLengths[lineCount] = i - lineStart;
            ++lineCount;
        }

        this.lines = new String[lineCount];

        for(int k = 0; k < lineCount; ++k) {
            this.lines[k] = text.substring(lineStarts[k], lineStarts[k] + lineLengths[k]);
        }

        if (lineCount > 1) {
            this.width = 160;
        } else {
            this.width = GameContext.player.stringWidth(text);
        }

        // Two extra rows of 13 pixels hold the yes and no options; the box is centred on 120,160.
        this.height = 13 * (lineCount + 2);
        this.x = 120 - (this.width >> 1);
        this.y = 160 - (this.height >> 1);
    }

    final void fillBox(Graphics g, int x, int y, int width, int height) {
        g.setColor(3943975);
        g.fillRect(x, y, width, height);
    }

    public final void paint(Graphics g) {
        this.graphics = g;
        this.graphics.setColor(0);
        this.graphics.fillRect(this.x - 2, this.y - 2, this.width + 5, this.height + 5);
        if (!this.highlighted) {
            this.fillBox(this.graphics, this.x, this.y, this.width, this.height);
        } else {
            this.graphics.setColor(66071);
            this.graphics.fillRect(this.x, this.y, this.width, this.height);
        }

        this.drawFrame(g);
        this.graphics.setColor(13285457);
        // Highlight bar under the selected option row, which follows the text lines.
        this.graphics.fillRect(this.x - 1, this.y + 13 * (this.lines.length + this.selected), this.width + 2, 13);
        this.graphics.setColor(16777215);
        int offset = 0;

        for(int i = 0; i < this.lines.length; ++i) {
            GameContext.player.drawText(this.graphics, this.lines[i], 120, this.y + offset, 17);
            offset += 13;
        }

        // The selected option is drawn white and the other dimmed.
        if (this.selected == 0) {
            this.graphics.setColor(16777215);
            GameContext.player.drawText(this.graphics, "是", 120, this.y + offset, 17);
            offset += 13;
            this.graphics.setColor(5198426);
            GameContext.player.drawText(this.graphics, "否", 120, this.y + offset, 17);
            return;
        }

        this.graphics.setColor(5198426);
        GameContext.player.drawText(this.graphics, "是", 120, this.y + offset, 17);
        offset += 13;
        this.graphics.setColor(16777215);
        GameContext.player.drawText(this.graphics, "否", 120, this.y + offset, 17);
    }

    private void confirm() {
        this.visible = false;
        // Result 10 reports yes and 20 reports no.
        switch(this.selected) {
            case 0:
                this.listener.onDialogClosed(10, -1, (Object)null);
                return;
            case 1:
                this.listener.onDialogClosed(20, -1, (Object)null);
                break;
            default:
        }
    }

    public final void handleKey(int key) {
        switch(key) {
            case -6:
            case -5:
            case 53:
                this.confirm();
                break;
            case -2:
            case -1:
            case 50:
            case 56:
                // All four direction keys toggle, since there are only two options.
                this.selected = this.selected == 0 ? 1 : 0;
                return;
            default:
        }
    }

    final void handlePointer(int px, int py) {
        int linesHeight = 13 * this.lines.length;
        int top = this.y + linesHeight;
        int row = -1;
        // the two rows below the text hold the yes/no options
        if (InputScreen.inRect(px, py, this.x, top, this.width, 26) && (row = (py - top) / 13) >= 2) {
            row = 1;
        }

        if (row == -1) {
            return;
        }

        // Tapping the already selected option confirms it; tapping the other only selects it.
        if (this.selected == row) {
            this.confirm();
            return;
        }

        this.selected = row;
    }
}
