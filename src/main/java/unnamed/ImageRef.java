package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image of an animation sheet, named by its id in the image archive.
 */
public final class ImageRef {
	public int imageId;

	public ImageRef(int imageId) {
		this.imageId = imageId;
	}

	public final Image load() {
		// Only the id is held; the image is looked up on every call.
		return GameContext.imageCache.getImageById(this.imageId);
	}
}
