/*
 * Draws one floating sprite from a random start in a 240 by 320 area and drifts it upward along a
 * repeating sideways path. The image holds two frames side by side, and draw alternates them every
 * four ticks, then moves by the current offset pair scaled by a random speed from 1 to 5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScroller {
	/**
	 * Every y step is negative, so the sprite always climbs, while the x steps sweep from left to
	 * right and back.
	 */
	private static int[][] offsets = {{-2, -1}, {-1, -2}, {0, -2}, {1, -2}, {2, -1}, {2, -1}, {1, -2}, {0, -2}, {-1, -2}, {-2, -1}};
	private int index;
	private int period;
	private int tick;
	private int speed;
	private Image image;
	private int x;
	private int y;

	public ImageScroller(final Image image) {
		this.image = image;
		this.x = GameContext.gameState.random(0, 240);
		this.y = GameContext.gameState.random(0, 320);
		this.index = GameContext.gameState.random(0, ImageScroller.offsets.length - 1);
		this.period = GameContext.gameState.random(1, 20);
		this.speed = GameContext.gameState.random(1, 5);
	}

	public final void draw(final Graphics graphics) {
		final int frameWidth = this.image.getWidth() >> 1;
		final int height = this.image.getHeight();
		// tick >> 2 & 1 picks the left or right half, switching every 4 ticks.
		Gfx.drawImageClipped(graphics, this.image, this.x, this.y, frameWidth * (this.tick >> 2 & 0x1), 0, frameWidth, height);
		++this.tick;
		// tick is never reset, so once it reaches period the index advances on every later draw.
		if (this.tick >= this.period) {
			++this.index;
			if (this.index >= ImageScroller.offsets.length) {
				this.index = 0;
			}
		}
		this.x += ImageScroller.offsets[this.index][0] * this.speed;
		this.y += ImageScroller.offsets[this.index][1] * this.speed;
		// wrap back below the screen once it leaves the top
		if (this.y < 0) {
			this.y = 330;
		}
	}
}
