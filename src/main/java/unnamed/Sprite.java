/*
 * Positioned drawable that wraps an Animation, claims ownership of it and forwards events to an
 * optional listener. Positions are world coordinates, and paint subtracts the view origin it
 * receives to get screen coordinates. paint skips drawing for culled sprites, and after drawing it
 * loads the next frame's cell into drawBounds. start and stop keep a playback state that copyState
 * pushes into the animation before painting and before the finish check.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite implements Listener {
	/**
	 * The 240x320 screen plus a 32-pixel margin on every side, so sprites partly off screen still
	 * draw.
	 */
	private static Rect screenBounds = new Rect(-32, -32, 240 + 32 + 32, 320 + 32 + 32);
	Animation animation = null;
	private Listener listener = null;
	private int width = 0;
	private int height = 0;
	public boolean active;
	public boolean alwaysDraw;
	public int posX;
	public int posY;
	public Sprite next;
	private boolean animating;
	private int lastFrame;
	private int frameLimit;

	public final Animation getAnimation() {
		return animation;
	}

	public final void start() {
		this.animating = true;
		// Places playback at the final tick of the last frame; four frames whose last duration
		// byte is 5 give frameIndex 3 and frameTick 4.
		this.lastFrame = this.animation.frameCount - 1;
		this.frameLimit = (this.animation.frameDurations[this.lastFrame] & 0xFF) - 1;
		this.copyState(this.animation);
	}

	public final void stop() {
		this.animating = false;
	}

	private void copyState(Animation anim) {
		// While animating, every copyState rewrites frameIndex and frameTick with the saved
		// values; when stopped, only playing is cleared and the frame is left as is.
		if (this.animating) {
			anim.playing = this.animating;
			anim.frameIndex = this.lastFrame;
			anim.frameTick = this.frameLimit;
		}
		else {
			anim.playing = this.animating;
		}
	}

	public Sprite(Animation animation) {
		this.width = 0;
		this.height = 0;
		this.animation = animation;
		if (this.animation != null) {
			this.animation.owner = this;
		}
	}

	public final void setAnimation(Animation animation) {
		this.animation = animation;
		if (this.animation != null) {
			this.animation.owner = this;
		}
	}

	public final void onEvent(int id, int state, Object data) {
		if (this.listener != null) {
			this.listener.onEvent(id, state, data);
		}
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
		if (this.animation != null) {
			// The animation gets camera-relative coordinates and is reset, while posX and posY
			// keep world coordinates.
			this.animation.setPosition(x - GameContext.gameState.gameView.cameraX, y - GameContext.gameState.gameView.cameraY);
			this.animation.reset();
		}
	}

	public final void setListener(Listener listener) {
		this.listener = listener;
	}

	public final void paint(Graphics graphics, int x, int y) {
		if (this.animation == null) {
			return;
		}
		this.copyState(this.animation);
		// Culled when the view origin y lies more than 16 below the sprite's y, unless alwaysDraw
		// is set.
		if (y > this.posY + 16 && !alwaysDraw) {
			return;
		}
		int screenX = this.posX - x;
		int screenY = this.posY - y;
		this.animation.setPosition(screenX, screenY);
		if (!screenBounds.intersects(this.animation.frameBounds) && !alwaysDraw) {
			return;
		}
		this.animation.draw(graphics);
		// Look ahead to the frame that follows the current tick and prepare its bounds
		int nextTick = this.animation.frameTick;
		int nextIndex = this.animation.frameIndex;
		nextTick++;
		// Durations are unsigned bytes; with duration 3 and tick 2, the next tick 3 reaches the
		// limit and moves on to the next frame, and past the last frame drawBounds is cleared
		// instead.
		if (nextTick >= (this.animation.frameDurations[this.animation.frameIndex] & 0xFF)) {
			nextIndex++;
			if (nextIndex >= this.animation.frameCount) {
				this.animation.drawBounds.clear();
				return;
			}
		}
		this.animation.layer.applyCell(this.animation.drawBounds, this.animation.action, nextIndex);
		this.animation.extendFrameBounds(this.animation.drawBounds);
	}

	public final boolean isFinished() {
		this.copyState(this.animation);
		return this.animation.isFinished();
	}

	public final Rect getBoundingBox() {
		return this.animation.boundingBox;
	}

	public final Rect getHitBox() {
		return this.animation.hitBox;
	}

	/**
	 * Zero until setSize is called; subclasses may override.
	 */
	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
