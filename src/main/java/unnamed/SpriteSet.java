/*
 * Animation set read from a stream: one kind byte and a list of frames, each holding per-direction
 * animation references for four directions, per-direction size bytes and shared command bytes.
 * apply puts the chosen animation on an existing sprite, and createTile wraps the same setup in a
 * new SizedSprite. The direction must be 0 to 3 and the step below the frame count.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteSet extends SceneElement {
	private SpriteFrame[] frames;

	final void readFrom(DataInputStream dis) throws IOException {
		super.kind = (byte) dis.read();
		// The frame count is one unsigned byte, so at most 255 frames.
		this.frames = new SpriteFrame[dis.read()];
		for (int i = 0; i < this.frames.length; i++) {
			this.frames[i] = new SpriteFrame();
			SpriteFrame item = this.frames[i];
			// One byte per frame is read and discarded to keep the stream aligned.
			dis.read();
			item.animRefs = new short[4][];
			item.sizes = new byte[4][];
			for (int k = 0; k < 4; k++) {
				item.animRefs[k] = new short[2];
				item.animRefs[k][0] = dis.readShort();
				item.animRefs[k][1] = dis.readShort();
				int flagCount = dis.readByte();
				// A count of zero or less leaves that direction's sizes null, which apply then
				// hands on as null.
				if (flagCount > 0) {
					item.sizes[k] = new byte[flagCount];
					for (int j = 0; j < flagCount; j++) {
						item.sizes[k][j] = dis.readByte();
					}
				}
			}
			item.commands = new byte[dis.readByte()];
			for (int k = 0; k < item.commands.length; k++)
				item.commands[k] = dis.readByte();
		}
	}

	final void apply(Sprite sprite, int direction, int step) {
		// The first short picks the resource and the second the animation in it, as read by
		// readFrom.
		short resIndex = this.frames[step].animRefs[direction][0];
		short animIndex = this.frames[step].animRefs[direction][1];
		ByteArrayWidget anim = (ByteArrayWidget) GameContext.animations.loadAnimation(resIndex, animIndex);
		anim.direction = direction;
		anim.sizes = this.frames[step].sizes[direction];
		anim.commands = this.frames[step].commands;
		sprite.setAnimation(anim);
	}

	final Sprite createTile(int direction, int step) {
		short resIndex = this.frames[step].animRefs[direction][0];
		short animIndex = this.frames[step].animRefs[direction][1];
		ByteArrayWidget anim = (ByteArrayWidget) GameContext.animations.loadAnimation(resIndex, animIndex);
		anim.direction = direction;
		anim.sizes = this.frames[step].sizes[direction];
		anim.commands = this.frames[step].commands;
		return new SizedSprite(anim);
	}

	/**
	 * The direction is ignored; every direction has the same number of steps.
	 */
	public final int stepCount(int direction) {
		return this.frames.length;
	}
}
