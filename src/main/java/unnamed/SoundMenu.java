/*
 * Volume screen that draws one bar per MusicPlayer volume step and lets keys change the volume,
 * switching music off at zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public final class SoundMenu extends ConfirmScreen {

    /**
     * The SystemMenuScreen argument is not used.
     */
    public SoundMenu(final SystemMenuScreen systemMenuScreen) {
    }

    public final void paint(final Graphics graphics) {
        graphics.setColor(14345910);
        GameContext.font.drawAligned(graphics, "声音：", 40, 160, 36);
        for (int i = 0; i < MusicPlayer.getInstance().volume; ++i) {
            graphics.setColor(16777215);
            // Bar i starts at x 100+13i and grows taller to the right: i=0 is 10 high at y 145,
            // and i=4 is 22 high at y 133. The second rectangle is inset one pixel to leave a
            // border.
            graphics.fillRect(100 + i * 13, 130 + 3 * (5 - i), 10, 10 + (i << 4) / 5);
            graphics.setColor(14345910);
            graphics.fillRect(100 + i * 13 + 1, 130 + 3 * (5 - i) + 1, 8, 10 + (i << 4) / 5 - 2);
        }
        this.drawRightButton(graphics, "返回");
    }

    public final void onSoftKey(final int key) {
        if (key == -7) {
            this.visible = false;
        } else if (key == -3 || key == Canvas.KEY_NUM4) {
            MusicPlayer.getInstance().volumeDown();
        } else if (key == -4 || key == Canvas.KEY_NUM6) {
            MusicPlayer.getInstance().volumeUp();
        }
        // After any key, including the close key, enabled is set from whether the volume is
        // non-zero.
        if (MusicPlayer.getInstance().volume == 0) {
            MusicPlayer.getInstance().enabled = false;
            return;
        }
        MusicPlayer.getInstance().enabled = true;
    }
}
