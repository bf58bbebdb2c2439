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
	public int[][] packedEntries;
	public boolean[] hasOffsetA;
	public boolean[] hasOffsetB;
	public byte[][] offsetsA;
	public byte[][] offsetsB;
	public int[][] nameGroups;

	public MapData(DataInputStream in) throws IOException {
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
		packedEntries = new int[blockCount][];
		hasOffsetA = new boolean[blockCount];
		hasOffsetB = new boolean[blockCount];
		offsetsA = new byte[blockCount][];
		offsetsB = new byte[blockCount][];
		for (int i = 0; i < blockCount; i++) {
			packedEntries[i] = new int[in.read() & 0xFF];
			for (int k = 0; k < packedEntries[i].length; k++) {
				packedEntries[i][k] = in.readInt();
			}
			// bit 0: a body box follows, bit 1: a hit box follows
			int flags = in.read();
			hasOffsetB[i] = (flags & 1) != 0;
			if (hasOffsetB[i]) {
				offsetsB[i] = new byte[4];
				in.readFully(offsetsB[i]);
			}
			hasOffsetA[i] = (flags & 2) != 0;
			if (hasOffsetA[i]) {
				offsetsA[i] = new byte[4];
				in.readFully(offsetsA[i]);
			}
		}
		nameGroups = new int[in.read() & 0xFF][];
		for (int a = 0; a < nameGroups.length; a++) {
			nameGroups[a] = new int[in.read() & 0xFF];
			for (int f = 0; f < nameGroups[a].length; f++) {
				// high 16 bits: block, low 16 bits: duration in ticks
				nameGroups[a][f] = (in.readShort() & 0xFFFF) << 16 | (in.read() & 0xFF);
			}
		}
	}
}
