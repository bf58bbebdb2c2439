/*
 * Holds one tile layer as packed 24-bit cells read from a stream and draws single cells cut from a
 * shared image. load reads an image id and then three bytes per grid position; draw decodes source
 * column, source row and transform from a cell.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileGrid {
	private Image image = null;
	private int[][] cells = null;
	private int columns = 0;
	private int rows = 0;
	private int tileWidth = 0;

	private TileMap map = null;
	public int drawCount;
	private int imageId;

	public TileGrid(TileMap map) {
		this.columns = map.tileRows;
		this.rows = map.tileCols;
		this.tileWidth = map.tileSize;
		this.map = map;
		this.cells = new int[this.rows][this.columns];
	}

	public final void unload() {
		GameContext.imageCache.evict(this.imageId);
	}

	public final void load(DataInputStream in) {
		try {
			this.imageId = in.readShort();
			this.image = GameContext.imageCache.getImageById(this.imageId);

			for (int row = 0; row < this.rows; row++) {
				for (int col = 0; col < this.columns; col++) {
					// Byte order is source column, source row, transform; for example bytes 3, 1,
					// 0 give cell 0x030100.
					this.cells[row][col] = (in.read() & 255) << 16 | (in.read() & 255) << 8 | in.read() & 255;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final void draw(Graphics g, int row, int col, int x, int y) {
		if (row < this.map.tileCols && col < this.map.tileRows) {
			try {
				int cell = this.cells[row][col];
				int srcX = cell >> 16 & 255;
				int srcY = cell >> 8 & 255;
				// A source coordinate of 255 marks an empty cell.
				if (srcX < 0 || srcY < 0 || srcX == 255 || srcY == 255) {
					return;
				}

				// 图块为正方形，宽高均为 tileWidth
				g.drawRegion(this.image, srcX << 4, srcY << 4, this.tileWidth, this.tileWidth, cell & 255, x, y, 20);
				++this.drawCount;
				return;
			} catch (Exception e) {
				return;
			}
		}

	}
}
