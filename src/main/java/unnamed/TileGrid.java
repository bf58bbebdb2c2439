package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileGrid {
	private Image image = null;
	private int[][] pixels = null;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int tileWidth = 0;

	private TileMap header = null;
	public int drawCount;
	private int imageId;

	public TileGrid(TileMap header) {
		// tileRows is taken as the width and tileCols as the height, and draw checks against them
		// the same way.
		this.cellWidth = header.tileRows;
		this.cellHeight = header.tileCols;
		this.tileWidth = header.tileSize;
		this.header = header;
		this.pixels = new int[this.cellHeight][this.cellWidth];
	}

	public final void unload() {
		GameContext.imageCache.evict(this.imageId);
	}

	public final void load(DataInputStream in) {
		try {
			this.imageId = in.readShort();
			this.image = GameContext.imageCache.getImageById(this.imageId);

			for (int row = 0; row < this.cellHeight; row++) {
				for (int col = 0; col < this.cellWidth; col++) {
					// Each cell is 3 bytes: source column, source row, transform, packed into one
					// int in that order.
					this.pixels[row][col] = (in.read() & 255) << 16 | (in.read() & 255) << 8 | in.read() & 255;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final void draw(Graphics g, int row, int col, int x, int y) {
		if (row < this.header.tileCols && col < this.header.tileRows) {
			try {
				int pixel = this.pixels[row][col];
				int srcX = pixel >> 16 & 255;
				int srcY = pixel >> 8 & 255;
				// 255 in either coordinate marks an empty cell, which is not drawn.
				if (srcX < 0 || srcY < 0 || srcX == 255 || srcY == 255) {
					return;
				}

				// 图块为正方形，宽高均为 tileWidth
				g.drawRegion(this.image, srcX << 4, srcY << 4, this.tileWidth, this.tileWidth, pixel & 255, x, y, 20);
				++this.drawCount;
				return;
			} catch (Exception e) {
				return;
			}
		}

	}
}
