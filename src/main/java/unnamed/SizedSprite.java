package unnamed;

/**
 * Size comes from the ByteArrayWidget, so the animation passed in must be one.
 */
public final class SizedSprite extends Sprite {
	private ByteArrayWidget sizedFrame = null;

	public SizedSprite(Animation animation) {
		super(animation);
		this.sizedFrame = (ByteArrayWidget) animation;
	}

	public final int getWidth() {
		return this.sizedFrame.width;
	}

	public final int getHeight() {
		return this.sizedFrame.height;
	}
}
