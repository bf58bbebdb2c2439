package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A short white slash across the hero: it grows from the hero towards the offset given to start,
 * then shrinks away from the hero, over a few frames.
 */
public final class WipeEffect {
	private static final int LENGTH = 6;
	private int dx;
	private int dy;
	private int step;
	public boolean finished = true;

	public final void start(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
		this.step = 0;
		this.finished = false;
	}

	public final void draw(Graphics g) {
		if (this.finished) {
			return;
		}
		int x = GameContext.gameState.hero.x - GameContext.gameState.gameView.cameraX;
		// 20 pixels above the hero's position, in screen coordinates.
		int y = GameContext.gameState.hero.y - GameContext.gameState.gameView.cameraY - 20;
		int half = LENGTH / 2;
		// The head leads in the first half, the tail follows in the second.
		int head = this.step < half ? this.step + 1 : half;
		// With LENGTH 6 and half 3: step 0 draws 0 to 1/3, step 2 draws 0 to 3/3, step 3 draws 1/3
		// to 3/3, and step 5 draws 3/3 to 3/3, a point.
		int tail = this.step < half ? 0 : this.step - half + 1;
		g.setColor(0xFFFFFF);
		// Three lines a pixel apart horizontally give the slash its width.
		for (int w = -1; w <= 1; w++) {
			g.drawLine(x + this.dx * tail / half + w, y + this.dy * tail / half,
					x + this.dx * head / half + w, y + this.dy * head / half);
		}
		// Each draw advances one step, so the slash lasts six draws.
		if (++this.step >= LENGTH) {
			this.finished = true;
		}
	}
}
