package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteSet extends SceneElement {
	private SpriteFrame[] frames;

	final void readFrom(DataInputStream dis) throws IOException {
		// Frame count is one unsigned byte, so at most 255 frames.
		super.kind = (byte) dis.read();
		this.frames = new SpriteFrame[dis.read()];
		for (int i = 0; i < this.frames.length; i++) {
			this.frames[i] = new SpriteFrame();
			SpriteFrame af = this.frames[i];
			DataInputStream dataInput = dis;
			SpriteFrame item = af;
			// One byte per frame is read and ignored to keep the stream aligned.
			dataInput.read();
			item.tileIds = new short[4][];
			item.tileFlags = new byte[4][];
			// Each frame holds four layers: a resource and animation id pair plus an optional flag
			// list.
			for (int k = 0; k < 4; k++) {
				item.tileIds[k] = new short[2];
				item.tileIds[k][0] = dataInput.readShort();
				item.tileIds[k][1] = dataInput.readShort();
				int l = dataInput.readByte();
				// A zero or negative length leaves that layer's flags null.
				if (l > 0) {
					item.tileFlags[k] = new byte[l];
					for (int i1 = 0; i1 < l; i1++) {
						item.tileFlags[k][i1] = dataInput.readByte();
					}
				}
			}
			// The map data length is a signed byte; a length above 127 reads as negative and
			// throws.
			item.mapData = new byte[dataInput.readByte()];
			for (int k = 0; k < item.mapData.length; k++)
				item.mapData[k] = dataInput.readByte();
		}
	}

	/**
	 * The shared object from the asset store is modified in place, so later users of it see this
	 * layer's data.
	 */
	final void apply(Sprite sprite, int index, int index3) {
		short resIndex = this.frames[index3].tileIds[index][0];
		short animIndex = this.frames[index3].tileIds[index][1];
		ByteArrayWidget anim = (ByteArrayWidget) GameContext.animations.loadAnimation(resIndex, animIndex);
		ByteArrayWidget o = anim;
		o.mode = index;
		o.frames = this.frames[index3].tileFlags[index];
		o.values = this.frames[index3].mapData;
		sprite.setAnimation(o);
	}

	final Sprite createTile(int index, int index3) {
		short resIndex = this.frames[index3].tileIds[index][0];
		short animIndex = this.frames[index3].tileIds[index][1];
		ByteArrayWidget anim = (ByteArrayWidget) GameContext.animations.loadAnimation(resIndex, animIndex);
		ByteArrayWidget o2 = anim;
		o2.mode = index;
		o2.frames = this.frames[index3].tileFlags[index];
		o2.values = this.frames[index3].mapData;
		return new SizedSprite(o2);
	}

	/**
	 * Always returns the frame count, whatever the argument.
	 */
	public final int indexOf(int and) {
		return this.frames.length;
	}
}
