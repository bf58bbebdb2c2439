package unnamed;

/**
 * One frame record of a SpriteSet: per direction the (animation file, action) pair and the
 * per-frame steps, and the command bytes of the frame.
 */
public final class SpriteFrame {
	public short[][] animRefs;
	public byte[][] sizes;
	public byte[] commands;
}
