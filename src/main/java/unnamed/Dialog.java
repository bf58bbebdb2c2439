/*
 * Provides shared drawing for popup panels: setBounds stores the rectangle, and paintAnimated,
 * paintWithShadow and paintBase draw a filled frame and a three-colour border around it. Each
 * paintAnimated call draws a strip centred vertically in the panel and grows it by 15 px. A caller
 * repeats it each frame until animating turns false, then paints normally.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Base for popups. Subclasses override paint, onSoftKey and onPointerPressed, which do nothing here. A
 * new dialog starts visible and animating.
 */
public class Dialog {
	BitmapFont font = null;
	public boolean visible = true;
	private Image arrowImage = null;
	int left = 0;
	int top = 0;
	int panelWidth = 0;
	int panelHeight = 0;
	public boolean animating = true;
	/**
	 * Height of the strip drawn during the opening animation. It starts at 1 and only
	 * paintAnimated advances it.
	 */
	private int animationStep = 1;
	
	public Dialog() {
		this.font = GameContext.font;
		this.arrowImage = GameContext.imageCache.getImageById(9);
	}

	void paint(Graphics g) {
	}
	
	void onSoftKey(int keyCode) {
	}
	
	void onPointerPressed(int x, int y) {
	}
	public final void setBounds(int x, int y, int width, int height) {
		this.left = x;
		this.top = y;
		this.panelWidth = width;
		this.panelHeight = height;
	}
	
	final void paintAnimated(Graphics g) {
		// Subtraction binds tighter than the shift, so with panelHeight 100 and step 31 the offset
		// is (100 - 31) >> 1 = 34.
		int offsetY = this.panelHeight - this.animationStep >> 1;
		this.paintFrame(g, this.left, this.top + offsetY, this.panelWidth, this.animationStep);
		Dialog.paintBorder(g, this.left, this.top + offsetY, this.panelWidth, this.animationStep);
		// For height 100 the drawn heights go 1, 16, ..., 91. The seventh call draws 91, moves the
		// step to 106 and clears animating.
		this.animationStep += 15;
		if (this.animationStep >= this.panelHeight) {
			this.animating = false;
		}
	}
	
	final void paintArrow(Graphics g, int direction) {
		// The arrow sits 6 px in from the right edge. Direction 1 draws it untransformed at the bottom;
		// any other value draws it turned by 180 degrees at the top.
		int x = this.left + this.panelWidth - 8 - 6;
		int y = this.top + 4;
		int transform = Sprite.TRANS_ROT180;
		if (direction == 1) {
			transform = Sprite.TRANS_NONE;
			y = this.top + this.panelHeight - 6 - 4;
		}
		Gfx.drawImageRegion(g, this.arrowImage, 0, 1, 8, 6, transform, x, y, 20);
	}
	
	final void paintWithShadow(Graphics g) {
		g.setColor(0);
		// The black fill starts 2 px outside the panel and is 5 px larger, so it shows 3 px past
		// the right and bottom edges as a shadow.
		g.fillRect(this.left - 2, this.top - 2, this.panelWidth + 5, this.panelHeight + 5);
		this.paintFrame(g, this.left, this.top, this.panelWidth, this.panelHeight);
	}
	
	void paintFrame(Graphics g, int x, int y, int width, int height) {
		g.setColor(0x3c2e27);
		g.fillRect(x, y, width, height);
		// Anchor 36 is BOTTOM|LEFT, so image 382 sits with its bottom-left corner at the frame's
		// bottom-left corner.
		g.drawImage(GameContext.imageCache.getImageById(382), x, y + height, 36);
	}
	
	private static void paintBorder(Graphics g, int x, int y, int width, int height) {
		// Three rectangles step inward one pixel at a time, from 3 px outside the area to 1 px
		// outside. drawRect covers width + 1 pixels, so the outer one ends at x + width + 2.
		int cx = x - 3;
		int cy = y - 3;
		g.setColor(0xfefefe);
		g.drawRect(cx, cy, width + 5, height + 5);
		g.setColor(0xf1c86c);
		g.drawRect(++cx, ++cy, width + 3, height + 3);
		g.setColor(0x3a3c3a);
		g.drawRect(++cx, ++cy, width + 1, height + 1);
	}
	
	void paintBase(Graphics g) {
		Dialog.paintBorder(g, this.left, this.top, this.panelWidth, this.panelHeight);
	}
	public final boolean isVisible() {
		return this.visible;
	}
}
