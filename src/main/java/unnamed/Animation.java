package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A playback cursor over one action of a shared TileLayer. Each cell of the action is one frame;
 * the low 16 bits of the cell give its duration in ticks.
 */
public class Animation {
	public TileLayer layer;
	public Sprite owner;
	public int action;
	public int frameIndex;
	public int frameTick;
	public int frameCount;
	public int[] frameDurations;
	/** True holds the last frame at the end instead of looping back to the first. */
	public boolean playing;
	public int posX;
	public int posY;
	public Rect boundingBox = new Rect();
	public Rect hitBox = new Rect();
	public Rect frameBounds = new Rect();
	public Rect drawBounds = new Rect();
	private Rect bodyBox = new Rect();
	private Rect hitArea = new Rect();
	private Rect extent = new Rect();

	public Animation(TileLayer layer) {
		this.layer = layer;
	}

	public final void setAction(int action) {
		this.action = action;
		// action must index layer.cellRefs; the durations are copied here once, when the action is
		// set.
		int[] cells = this.layer.cellRefs[action];
		this.frameCount = cells.length;
		this.frameDurations = new int[cells.length];
		for (int i = 0; i < cells.length; i++) {
			// A duration of 0 or 1 both show the frame for one tick, because frameTick is
			// incremented before the comparison.
			this.frameDurations[i] = cells[i] & 0xFFFF;
		}
		// Starts at frame 0 with that frame's boxes loaded.
		restart();
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
		place(this.bodyBox, this.boundingBox);
		place(this.hitArea, this.hitBox);
		place(this.extent, this.frameBounds);
	}

	private void place(Rect relative, Rect dest) {
		// An empty relative box stays empty instead of becoming a zero-size box at the anchor.
		if (relative.isEmpty()) {
			dest.clear();
		} else {
			dest.set(relative.left + this.posX, relative.top + this.posY, relative.right + this.posX,
					relative.bottom + this.posY);
		}
	}

	/** Reloads the boxes of the current frame at the current position. */
	public final void reset() {
		// The boxes are loaded relative to the anchor first; setPosition then moves them to posX,
		// posY.
		this.layer.applyCell(this.bodyBox, this.action, this.frameIndex);
		this.layer.applyHit(this.hitArea, this.action, this.frameIndex);
		this.layer.measureCell(this.extent, this.action, this.frameIndex);
		setPosition(this.posX, this.posY);
	}

	public final void restart() {
		this.frameIndex = 0;
		this.frameTick = 0;
		reset();
	}

	/**
	 * Advances one tick and returns true on the tick that passes the last frame (and on every tick
	 * while the last frame is held).
	 */
	public boolean isFinished() {
		++this.frameTick;
		if (this.frameTick < this.frameDurations[this.frameIndex]) {
			return false;
		}
		if (this.frameIndex + 1 < this.frameCount) {
			this.frameTick = 0;
			++this.frameIndex;
			reset();
			return false;
		}
		if (this.playing) {
			// Holding keeps frameTick one short of the duration. With a duration of 4, frameTick
			// is 3, the next tick makes it 4 and the call returns true again.
			this.frameTick = this.frameDurations[this.frameIndex] - 1;
			return true;
		}
		restart();
		// The end of a loop is reported to the owner, whose listener (the entity) handles it.
		if (this.owner != null) {
			// The event value is the action that just looped.
			this.owner.onEvent(1, this.action, this);
		}
		return true;
	}

	public final void draw(Graphics g) {
		this.layer.drawCell(g, this.action, this.frameIndex, this.posX, this.posY);
	}

	public final void draw(Graphics g, int x, int y) {
		// The boxes move with the drawing position.
		setPosition(x, y);
		draw(g);
	}

	/** Widens frameBounds by a box given relative to the anchor. */
	public final void extendFrameBounds(Rect box) {
		if (box.isEmpty()) {
			return;
		}
		if (this.frameBounds.isEmpty()) {
			// An empty frameBounds has no area to keep, so the box alone becomes it.
			place(box, this.frameBounds);
			return;
		}
		this.frameBounds.set(Math.min(this.frameBounds.left, box.left + this.posX),
				Math.min(this.frameBounds.top, box.top + this.posY),
				Math.max(this.frameBounds.right, box.right + this.posX),
				Math.max(this.frameBounds.bottom, box.bottom + this.posY));
	}

	/** How far the current frame's drawing reaches above the anchor. */
	public final int getHeight() {
		// extent.top is negative above the anchor: a top of -40 gives a height of 40.
		return this.extent.isEmpty() ? 0 : -this.extent.top;
	}
}
