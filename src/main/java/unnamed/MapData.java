package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One animation file as read from the animation pack: image ids, sub-image rectangles in the
 * stacked sheet, draw blocks with their optional hit and body boxes, and per action the cells.
 */
public final class MapData {
	public short[] imageIds;
	public short[][] rects;
	public int[][] blocks;
	public boolean[] hasHitBox;
	public boolean[] hasBodyBox;
	public byte[][] hitBoxes;
	public byte[][] bodyBoxes;
	public int[][] cellRefs;

	public MapData(DataInputStream in) throws IOException {
		// Image, block-entry, action and frame counts are unsigned bytes (0 to 255). The rect and
		// block counts are shorts.
		imageIds = new short[in.read() & 0xFF];
		for (int i = 0; i < imageIds.length; i++) {
			imageIds[i] = in.readShort();
		}
		rects = new short[in.readShort()][4];
		for (int i = 0; i < rects.length; i++) {
			for (int k = 0; k < 4; k++) {
				rects[i][k] = in.readShort();
			}
		}
		int blockCount = in.readShort();
		blocks = new int[blockCount][];
		hasHitBox = new boolean[blockCount];
		hasBodyBox = new boolean[blockCount];
		hitBoxes = new byte[blockCount][];
		bodyBoxes = new byte[blockCount][];
		for (int i = 0; i < blockCount; i++) {
			blocks[i] = new int[in.read() & 0xFF];
			for (int k = 0; k < blocks[i].length; k++) {
				blocks[i][k] = in.readInt();
			}
			// bit 0: a body box follows, bit 1: a hit box follows
			int flags = in.read();
			hasBodyBox[i] = (flags & 1) != 0;
			if (hasBodyBox[i]) {
				// Each box is four signed bytes. A block without a box keeps null here.
				bodyBoxes[i] = new byte[4];
				in.readFully(bodyBoxes[i]);
			}
			hasHitBox[i] = (flags & 2) != 0;
			if (hasHitBox[i]) {
				hitBoxes[i] = new byte[4];
				in.readFully(hitBoxes[i]);
			}
		}
		cellRefs = new int[in.read() & 0xFF][];
		for (int a = 0; a < cellRefs.length; a++) {
			cellRefs[a] = new int[in.read() & 0xFF];
			for (int f = 0; f < cellRefs[a].length; f++) {
				// high 16 bits: block, low 16 bits: duration in ticks
				cellRefs[a][f] = (in.readShort() & 0xFFFF) << 16 | (in.read() & 0xFF);
			}
		}
	}
}
