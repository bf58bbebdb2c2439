/*
 * Draws a vertical menu of fixed text rows in a filled, outlined panel and moves a highlighted
 * selection with keys or taps. While a visible subDialog exists, paint draws it on top and all key
 * and pointer input goes to it instead. Confirming calls onConfirm, which is empty here; the
 * cancel key hides the menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public class OptionMenu extends Dialog implements Listener {
	Dialog subDialog;
	protected String[] items;
	protected int selected;

	private Graphics graphics;

	protected final void setPosition(int x, int y) {
		this.left = x;
		this.top = y;
		char[] chars = this.items[0].toCharArray();
		// The panel width comes from the first item's text alone.
		this.panelWidth = font.measureChars(chars, 0, chars.length);
		// Each row is 13 pixels high; paint and onPointerPressed use this same figure.
		this.panelHeight = 13 * this.items.length;
	}

	public OptionMenu(int x, int y) {
		this.items = new String[] { "装备", "强化", "取消" };
		this.setPosition(x, y);
	}

	public void paint(Graphics g) {
		this.graphics = g;
		this.graphics.setColor(15325093);
		this.graphics.fillRect(this.left - 8, this.top - 4, this.panelWidth + 16, this.panelHeight + 8);
		this.graphics.setColor(0);
		this.graphics.drawRect(this.left - 7, this.top - 3, this.panelWidth + 16 - 3, this.panelHeight + 8 - 3);
		this.graphics.setColor(4472368);
		// Highlight bar for the selected row; row i spans from top + 13 * i down 13 pixels, the
		// same figure the text loop and tap test use.
		this.graphics.fillRect(this.left - 7, this.top + 13 * this.selected, this.panelWidth + 16 - 3, 13);

		for (int i = 0; i < this.items.length; ++i) {
			if (i == this.selected) {
				this.graphics.setColor(7532029);
			} else {
				this.graphics.setColor(0);
			}

			super.font.drawAligned(this.graphics, this.items[i], this.left, this.top + i * 13, 0);
		}
		if (subDialog != null && subDialog.visible) {
			subDialog.paint(g);
		}
	}

	public void onSoftKey(int key) {
		if (subDialog != null && subDialog.visible) {
			subDialog.onSoftKey(key);
			return;
		}
		// Key -7 hides the menu; -6, -5 and 5 confirm; -2 and 8 move down; -1 and 2 move up.
		// Movement stops at the first and last rows and does not wrap.
		switch (key) {
		case -7:
			this.cancel();
			break;
		case -6:
		case -5:
		case Canvas.KEY_NUM5:
			this.onConfirm();
			return;
		case -2:
		case Canvas.KEY_NUM8:
			if (this.selected < this.items.length - 1) {
				++this.selected;
			}
			return;
		case -1:
		case Canvas.KEY_NUM2:
			if (this.selected > 0) {
				--this.selected;
			}
			return;
		default:
			break;
		}

	}

	private void cancel() {
		super.visible = false;
	}

	public void onConfirm() {
	}

	public void onEvent(int code, int mode, Object target) {
	}

	public void onPointerPressed(int mx, int my) {
		if (subDialog != null && subDialog.visible) {
			subDialog.onPointerPressed(mx, my);
			return;
		} else {
			int clickedIndex = -1;
			if (GameState.inRect(mx, my, this.left, this.top, this.panelWidth, 13 * this.items.length)) {
				// Row from the tap's offset in 13-pixel rows, for example my = top + 30 gives row
				// 2; the clamp keeps the index no higher than the last row.
				clickedIndex = (my - this.top) / 13;
				if (clickedIndex >= this.items.length - 1) {
					clickedIndex = this.items.length - 1;
				}
			}

			if (clickedIndex == -1) {
				return;
			}

			// A first tap only selects a row, and a second tap on the already selected row
			// confirms it.
			if (this.selected == clickedIndex) {
				this.onConfirm();
			} else {
				this.selected = clickedIndex;
			}
		}
	}
}
