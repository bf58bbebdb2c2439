/*
 * Shows option strings as rows in a framed panel with a bar behind the selected one; keys move the
 * selection, and confirm reports its index to the listener and then clears the overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public final class OptionMenu2 extends ConfirmScreen {
	private Listener parent;
	private String[] options;
	private int selected;
	private Graphics graphics;
	private int listTop = 60;

	public OptionMenu2(String[] options, Listener parent) {
		this.options = options;
		this.parent = parent;
		// Centres rows 20 pixels apart in a 212-pixel band starting at 54; the shift halves the
		// whole difference, so three options give 54 + 152 / 2 = 130.
		this.listTop = 54 + (212 - options.length * 20 >> 1);
	}

	public final void paint(Graphics graphics) {
		this.graphics = graphics;
        super.paintWithShadow(graphics);
        super.drawFrame(graphics);
        this.graphics.setColor(6908482);  
        // The bar starts 4 pixels above the row's text and spans the panel width.
        this.graphics.fillRect(this.left, this.listTop + this.selected * 20 - 4, this.panelWidth, 20);
        for (int i = 0; i < this.options.length; ++i) {
            if (i == this.selected) {
                this.graphics.setColor(15390371);
            } else {
                this.graphics.setColor(9735810);
            }
            char[] chars = this.options[i].toCharArray();
            this.font.drawChars(this.graphics, chars, 0, chars.length, 60, this.listTop + i * 20);
        }
	}

	public final void onSoftKey(int key) {
		switch (key) {
		case -5:
		case Canvas.KEY_NUM5: {
			this.parent.onEvent(this.selected, 0, null);
			GameContext.gameState.gameView.setOverlay(null);
		}
		break;
		case -1:
		case Canvas.KEY_NUM2:{
			// Up and down stop at the list ends rather than wrapping.
			if (this.selected > 0) {
				--this.selected;
			}
		}
		return;
		case -2:
		case Canvas.KEY_NUM8:{
			if (this.selected < this.options.length - 1) {
				++this.selected;
			}
		}
		return;
		}
	}

}
