/*
 * Draws a scroll bar image with a cursor placed along it in proportion to value over maxValue.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
	int maxValue;
	private int barX, barY;

	public TextRenderer(int x, int y, int maxValue) {
		this.barX = 191;
		this.barY = 80;
		this.maxValue = maxValue;
	}

	/**
	 * 画滚动条及光标
	 * 
	 * @param g
	 *            g
	 * @param value
	 *            当前值
	 */
	public final void draw(Graphics g, int value) {
		Image scrollBar = GameContext.imageCache.getImageById(60);
		Image cursor = GameContext.imageCache.getImageById(63);
		// A zero maximum draws nothing, not even the bar.
		if (this.maxValue == 0) {
			return;
		}
		/** 画滚动条 **/
		g.drawImage(scrollBar, barX, barY, 0);
		/** 画光标 **/
		value = value * (scrollBar.getHeight() - cursor.getHeight())
				/ this.maxValue;

		// With a 100-pixel bar, a 10-pixel cursor and value 3 of 9, the cursor sits 3 * 90 / 9 =
		// 30 pixels down and 7 pixels left of the bar.
		g.drawImage(cursor, barX - 7, barY + value, 0);
	}
}
