/*
 * Holds one loaded map: it draws the map, answers collision queries and keeps per-tile scene
 * triggers and item drops. The constructor reads a map entry from the shared archive in a fixed
 * order: a skipped string, the tile size, column and row counts, two drawing layers, the object
 * list, then the collision grid. paint keeps both layers in a static offscreen ring buffer of 16
 * by 18 tiles shared by every TileMap. On small moves it redraws only the column or row that
 * scrolls in; on any other move it redraws everything, then copies the visible 240 by 272 window
 * to the screen. tiles maps each tile to a ScenePlayer that interactAtPlayer starts when the hero
 * stands there, and addBorderSprites marks the ones on the map edges.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	public int tileSize = 16;
	public int tileRows = 0;
	public int tileCols = 0;
	private TileGrid layerA = null;
	private TileGrid layerB = null;
	private SceneLoader objects = null;
	private TileMap2 collisionGrid = null;
	private int pixelWidth = 0;
	private int pixelHeight = 0;
	/**
	 * Static, so clearing it through reload or a new map makes the next paint of any map rebuild
	 * the whole buffer.
	 */
	private static boolean initialized = false;
	private static Graphics bufferGraphics = null;
	/**
	 * Created once by the first map and reused by later ones, so every map draws into the same 256
	 * by 288 pixel image.
	 */
	private static Image bufferImage = null;
	private static int bufferRows = 0;
	private static int bufferCols = 0;
	private static int bufferWidth = 0;
	private static int bufferHeight = 0;
	/**
	 * Buffer pixel where the window's first tile column starts; it moves a tile at a time and
	 * wraps at bufferWidth, which is what makes the buffer a ring.
	 */
	private int scrollOffsetX = 0;
	private int scrollOffsetY = 0;
	/**
	 * Camera offset inside the window's first tile, which scrolling keeps within one tile.
	 */
	private int subTileX = 0;
	private int subTileY = 0;
	/**
	 * Camera position of the previous paint, used to measure the next scroll step.
	 */
	private int lastX = 0;
	private int lastY = 0;
	/**
	 * Scene triggers indexed [column][row]. The array stays empty until the constructor has read
	 * the header.
	 */
	public ScenePlayer[][] tiles;
	/**
	 * Parallel to dropPositions, and kept in ascending y order by addDrop.
	 */
	private Vector droppedItems;
	private Vector dropPositions;
	/**
	 * Counts painted frames only while drops are pending, to pace their collection.
	 */
	private int frameCounter;
	/**
	 * The shared index and package files that every map name is opened from.
	 */
	public static ResourcePack mapArchive = new ResourcePack("/map.idx", "/map.pkg");
	public String mapName;

	/**
	 * Pixel coordinates are divided down to tile indices, so any point inside a tile selects it;
	 * e.g. with 16-pixel tiles, (40, 17) sets tiles[2][1].
	 */
	public final void setTile(ScenePlayer scene, int x, int y) {
		tiles[x / tileSize][y / tileSize] = scene;
	}

	/** The whole buffer is drawn again from the map on the next paint. */
	public final void reload() {
		initialized = false;
	}

	/**
	 * Both layers must exist, which holds only once the constructor has loaded them.
	 */
	public final void unloadLayers() {
		layerA.unload();
		layerB.unload();
	}

	public final void addDrop(EquipItem item, Position position) {
		// Each drop needs its own spot: while the list already holds a position equal to this one,
		// it is moved right by a tile, and that change is made to the caller's Position object.
		while (dropPositions.contains(position)) {
			position.x += tileSize;
		}

		// The drop goes before the first one whose y is at least its own, or at the end when there
		// is none, so drops lower on screen are painted later and on top; e.g. existing ys 10 and
		// 30 with a new y of 20 give index 1.
		int index = dropPositions.size();

		for (int i = 0; i < dropPositions.size(); ++i) {
			if (((Position) dropPositions.elementAt(i)).y >= position.y) {
				index = i;
				break;
			}
		}

		// droppedItems and dropPositions are parallel lists and must be inserted and removed at the
		// same index.
		dropPositions.insertElementAt(position, index);
		droppedItems.insertElementAt(item, index);
	}

	public final boolean interactAtPlayer() {
		int tileX = GameContext.gameState.hero.x / tileSize;
		int tileY = GameContext.gameState.hero.y / tileSize;

		// An index past the last column or row means there is no trigger.
		if (tileX >= tiles.length || tileY >= tiles[0].length) {
			return false;
		}
		
		ScenePlayer scene = tiles[GameContext.gameState.hero.x / tileSize][GameContext.gameState.hero.y / tileSize];
		
		if (scene == null) {
			return false;
		}
		// A scene that is still running blocks a new one. Otherwise the trigger is reset, made the
		// game view's scene and run, and true reports that a scene was started.
		if (GameContext.gameState.gameView.scene != null
				&& !GameContext.gameState.gameView.scene.isFinished()) {
			return false;
		} else {
			scene.reset();
			GameContext.gameState.gameView.setScene(scene);
			scene.run();
			return true;
		}
	}

	public TileMap(String mapName) {
		tileRows = 0;
		tileCols = 0;
		layerA = null;
		layerB = null;
		objects = null;
		collisionGrid = null;
		pixelWidth = 0;
		pixelHeight = 0;
		scrollOffsetX = 0;
		scrollOffsetY = 0;
		subTileX = 0;
		subTileY = 0;
		lastX = 0;
		lastY = 0;
		tiles = new ScenePlayer[0][0];
		droppedItems = new Vector();
		dropPositions = new Vector();
		this.mapName = mapName;

		try {
			DataInputStream stream = mapArchive.openStream(mapName);
			
			// These reads follow the file layout and must stay in this order. The leading string
			// is read and dropped, and the three single bytes are masked to 0..255.
			stream.readUTF();
			tileSize = stream.read() & 255;
			tileCols = stream.read() & 255;
			tileRows = stream.read() & 255;
			
			pixelWidth = tileCols * tileSize;
			pixelHeight = tileRows * tileSize;
			layerA = new TileGrid(this);
			layerA.load(stream);
			layerB = new TileGrid(this);
			layerB.load(stream);
			objects = new SceneLoader(this);
			objects.load(stream);
			objects.addToScene();
			collisionGrid = new TileMap2(this);
			collisionGrid.load(stream);
			// tiles gets its size only here, after the header; until then it is the empty array
			// set above.
			tiles = new ScenePlayer[tileCols][tileRows];
			stream.close();
			
			if (bufferImage == null) {
				// 15 columns fill the 240 px width; the ++ on the width line makes it 16.
				// The width is 256 px, one spare column.
				bufferCols = 15;
				
				// 17 rows fill the 272 px height; the ++ below makes it 18.
				// The height is 288 px, one spare row.
				bufferRows = 17;
				
				++bufferRows;
				bufferWidth = ++bufferCols << 4;
				bufferHeight = bufferRows << 4;
				bufferImage = Image.createImage(bufferWidth, bufferHeight);
				bufferGraphics = bufferImage.getGraphics();
			}
			
			// A new map always starts with a full buffer rebuild on its first paint.
			initialized = false;
			scrollOffsetX = 0;
			scrollOffsetY = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layer A is drawn before layer B so that B paints over it; a missing layer is skipped.
	 */
	private void drawLayerRegion(Graphics g, int tileX, int tileY, int startX, int startY) {
		if (layerA != null) {
			layerA.draw(g, tileX, tileY, startX, startY);
		}
		
		if (layerB != null) {
			layerB.draw(g, tileX, tileY, startX, startY);
		}
	}

	/**
	 * Redraws the buffer from scratch with the window's top-left tile at buffer (0, 0), stopping
	 * at the map's right and bottom edges. The camera's remainder inside that tile becomes the
	 * sub-tile offset; e.g. x 37 gives tile column 2 and subTileX 5. Both scroll offsets return to
	 * 0 because the ring now starts at the buffer's origin.
	 */
	private void loadWindow(int x, int y) {
		int tileX = x >> 4;
		int tileY = y >> 4;
		
		int bufferX = 0;
		for (int col = 0; col < bufferCols; ++col) {
			int bufferY = 0;
			
			if (col + tileX >= tileCols) {
				break;
			}
			
			for (int row = 0; row < bufferRows && row + tileY < tileRows; ++row) {
				drawLayerRegion(bufferGraphics, col + tileX, row + tileY, bufferX, bufferY);
				bufferY += tileSize;
			}
			
			bufferX += tileSize;
		}
		
		subTileX = x - (tileX << 4);
		subTileY = y - (tileY << 4);
		scrollOffsetX = 0;
		scrollOffsetY = 0;
	}

	/**
	 * Clears the screen, brings the buffer up to date for camera (x, y) and copies the window out
	 * of it. lastX and lastY are stored at the end, so the next call measures its step from here.
	 */
	public final void paint(Graphics g, int x, int y) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 272);
		layerA.drawCount = 0;
		layerB.drawCount = 0;
		if (!initialized) {
			loadWindow(x, y);
			initialized = true;
		} else {
			int dxAbs = Math.abs(x - lastX);
			int dyAbs = Math.abs(y - lastY);
			
			// The buffer is a ring of tiles: a step of at most one tile along one axis
			// only redraws the column or row that scrolls in, anything else redraws it whole.
			if ((dxAbs == 0 || dyAbs == 0) && dxAbs <= tileSize && dyAbs <= tileSize) {
				// Tile indices of the window's edges; visibleRight and visibleBottom are the
				// column and row that enter from the right and bottom.
				int visibleLeft = x >> 4;
				int visibleTop = y >> 4;
				int visibleRight = x + 240 >> 4;
				int visibleBottom = y + 272 >> 4;
				
				if (x > lastX) {
					int deltaX = x - lastX;
					// Scrolling right needs a new column only when the window would run past the
					// buffered width; e.g. subTileX 10 and a step of 8 give 10 + 8 + 240 = 258 >
					// 256.
					if (subTileX + deltaX + 240 > bufferWidth) {
						int newCol = scrollOffsetX + tileSize;
						if (newCol >= bufferWidth) {
							newCol -= bufferWidth;
						}
						
						// The slot refilled is the current first column, whose tiles scroll off on
						// the left; it becomes the last column once scrollOffsetX advances.
						int bufferCol = scrollOffsetX;
						int extraTop = subTileY >> 4;
						int extraRows = scrollOffsetY >> 4;
						int destY = 0;
						// Rows are rotated by scrollOffsetY as well, so the column is written in
						// two runs. Buffer rows from 0 up to the wrap point receive the map rows
						// at the bottom of the window. The remaining slots receive rows starting
						// from the window's top tile row, less subTileY's whole tiles.
						int srcRow = visibleTop - extraTop + bufferRows - extraRows;
						for (int i = 0; i < extraRows; ++i) {
							drawLayerRegion(bufferGraphics, visibleRight, i + srcRow, bufferCol, destY);
							destY += tileSize;
						}
						
						srcRow = bufferRows - extraRows;
						int srcY = visibleTop - extraTop;
						
						for (int i = 0; i < srcRow; ++i) {
							drawLayerRegion(bufferGraphics, visibleRight, i + srcY, bufferCol, destY);
							destY += tileSize;
						}
						
						// Following the example: 10 + 8 - 16 leaves subTileX at 2 in the new first
						// column.
						subTileX += deltaX - tileSize;
						scrollOffsetX = newCol;
					} else {
						subTileX += deltaX;
					}
				} else if (x < lastX) {
					int deltaX = lastX - x;
					// Scrolling left past the first tile's left edge needs the previous column.
					// scrollOffsetX steps back a tile, wrapping below 0 to the buffer's end, and
					// that slot is filled with visibleLeft.
					if (subTileX - deltaX < 0) {
						int newCol = scrollOffsetX -= tileSize;
						if (newCol < 0) {
							newCol += bufferWidth;
						}

						int extraTop = subTileY >> 4;
						int extraRows = scrollOffsetY >> 4;
						int destY = 0;
						int srcRow = visibleTop - extraTop + bufferRows - extraRows;
						
						for (int i = 0; i < extraRows; ++i) {
							drawLayerRegion(bufferGraphics, visibleLeft, i + srcRow, newCol, destY);
							destY += tileSize;
						}

						srcRow = bufferRows - extraRows;
						int srcY = visibleTop - extraTop;

						for (int i = 0; i < srcRow; ++i) {
							if (i + srcY >= tileRows) {
								break;
							}

							drawLayerRegion(bufferGraphics, visibleLeft, i + srcY, newCol, destY);
							destY += tileSize;
						}

						// E.g. subTileX 3 and a step of 5 give 3 - 5 + 16 = 14.
						subTileX += -deltaX + tileSize;
						scrollOffsetX = newCol;
					} else {
						subTileX -= deltaX;
					}
				} else if (y < lastY) {
					int deltaY = lastY - y;
					// Scrolling up mirrors scrolling left for rows. scrollOffsetY steps back with
					// wrap, and that row slot is filled with visibleTop in two runs split at the
					// column wrap point from scrollOffsetX.
					if (subTileY - deltaY < 0) {
						int newRow = scrollOffsetY -= tileSize;
						if (newRow < 0) {
							newRow += bufferHeight;
						}

						int extraLeft = subTileX >> 4;
						int extraCols = scrollOffsetX >> 4;
						int destX = 0;
						int srcCol = visibleLeft - extraLeft + bufferCols - extraCols;
						
						for (int i = 0; i < extraCols; ++i) {
							drawLayerRegion(bufferGraphics, i + srcCol, visibleTop, destX, newRow);
							destX += tileSize;
						}

						srcCol = bufferCols - extraCols;
						int srcX = visibleLeft - extraLeft;

						for (int i = 0; i < srcCol; ++i) {
							drawLayerRegion(bufferGraphics, i + srcX, visibleTop, destX, newRow);
							destX += tileSize;
						}

						subTileY += -deltaY + tileSize;
						scrollOffsetY = newRow;
					} else {
						subTileY -= deltaY;
					}
				} else if (y > lastY) {
					int deltaY = y - lastY;
					// Scrolling down mirrors scrolling right. When 272 more pixels would pass
					// bufferHeight, the current first row slot is refilled with visibleBottom and
					// scrollOffsetY advances with wrap.
					if (subTileY + deltaY + 272 > bufferHeight) {
						int newRow = scrollOffsetY + tileSize;
						if (newRow >= bufferHeight) {
							newRow -= bufferHeight;
						}

						int bufferRow = scrollOffsetY;
						int extraLeft = subTileX >> 4;
						int extraCols = scrollOffsetX >> 4;
						int destX = 0;
						int srcCol = visibleLeft - extraLeft + bufferCols - extraCols;
						
						for (int i = 0; i < extraCols; ++i) {
							drawLayerRegion(bufferGraphics, i + srcCol, visibleBottom, destX, bufferRow);
							destX += tileSize;
						}

						srcCol = bufferCols - extraCols;
						int srcX = visibleLeft - extraLeft;

						for (int i = 0; i < srcCol; ++i) {
							drawLayerRegion(bufferGraphics, i + srcX, visibleBottom, destX, bufferRow);
							destX += tileSize;
						}

						subTileY += deltaY - tileSize;
						scrollOffsetY = newRow;
					} else {
						subTileY += deltaY;
					}
				}
			} else {
				// A diagonal step or a step longer than a tile rebuilds the whole buffer.
				loadWindow(x, y);
			}
		}

		// The buffer pixel that the screen's top-left corner is copied from.
		int srcX = scrollOffsetX + subTileX;
		int srcY = scrollOffsetY + subTileY;
		
		int firstWidth;
		// The width and height left before the buffer's right and bottom edges, capped at the
		// screen size; e.g. srcX 200 gives firstWidth 56 and restWidth 184, taken from buffer x 0.
		firstWidth = bufferWidth - srcX;
		
		if (firstWidth > 240) {
			firstWidth = 240;
		}

		int firstHeight;
		firstHeight = bufferHeight - srcY;
		if (firstHeight > 272) {
			firstHeight = 272;
		}
		
		// the ring buffer wraps, so the screen is put together from up to four parts
		if (firstWidth > 0 && firstHeight > 0) {
			Gfx.drawImageClipped(g, bufferImage, 0, 0, srcX, srcY, firstWidth, firstHeight);
		}

		int restWidth = 240 - firstWidth;
		if (firstWidth > 0 && firstHeight < 272) {
			// The wrapped pieces come from buffer row 0 or column 0 and go below or to the right
			// of the first piece.
			Gfx.drawImageClipped(g, bufferImage, 0, firstHeight, srcX, 0, firstWidth, 272 - firstHeight);
		}

		int restHeight = 272 - firstHeight;
		if (firstWidth < 240 && firstHeight > 0) {
			Gfx.drawImageClipped(g, bufferImage, firstWidth, 0, 0, srcY, restWidth, firstHeight);
		}

		if (firstWidth < 240 && firstHeight < 272) {
			Gfx.drawImageClipped(g, bufferImage, firstWidth, firstHeight, 0, 0, restWidth, restHeight);
		}

		lastX = x;
		lastY = y;
	}

	/**
	 * Each drop's image 265 is anchored at 33 (BOTTOM | HCENTER) at the icon's horizontal middle
	 * and bottom edge. The icon is then drawn at the drop's position minus the camera.
	 */
	public final void paintDrops(Graphics g, int cameraX, int cameraY) {
		if (droppedItems.size() == 0) {
			return;
		}
		
		Image image = GameContext.imageCache.getImageById(265);
		int i = 0;
		
		while (true) {
			if (i >= droppedItems.size()) {
				++frameCounter;
				// Once every 10 painted frames, the oldest drop is moved into the inventory and
				// announced through the timer.
				if (frameCounter >= 10) {
					frameCounter = 0;
					// Index 0 is the drop with the smallest y, and both parallel lists lose their
					// first entry together.
					GameContext.gameState.hero.bag.addItem((EquipItem) droppedItems.elementAt(0), 1);
					GameContext.gameState.itemQueue.enqueue((EquipItem) droppedItems.elementAt(0));
					droppedItems.removeElementAt(0);
					dropPositions.removeElementAt(0);
				}
				break;
			}
			
			EquipItem item = (EquipItem) droppedItems.elementAt(i);
			Position position = (Position) dropPositions.elementAt(i);
			g.drawImage(image, position.x - cameraX + (item.iconWidth >> 1), 
							   position.y - cameraY + item.iconHeight, 33);
			item.drawIcon(g, position.x - cameraX, position.y - cameraY);
			++i;
		}
	}

	public final int getPixelWidth() {
		return pixelWidth;
	}

	public final int getPixelHeight() {
		return pixelHeight;
	}

	/**
	 * Tests a move from (x1, y1) to (x2, y2) on the collision grid. When picking the direction, a
	 * vertical difference overrides a horizontal one, so a diagonal move is judged as up or down.
	 */
	public final boolean isPathClear(int x1, int y1, int x2, int y2) {
		int fromTileX = x1 / tileSize;
		int fromTileY = y1 / tileSize;
		int toTileX = x2 / tileSize;
		int toTileY = y2 / tileSize;
		// 0 up, 1 down, 2 left, 3 right
		int direction = 0;
		
		if (x1 < x2) {
			direction = 3;
		} else if (x1 > x2) {
			direction = 2;
		}
		
		if (y1 > y2) {
			direction = 0;
		} else if (y1 < y2) {
			direction = 1;
		}
		
		// The target is refused when its tile is at or before the first row or column while moving
		// up or left, or at or past the map's size while moving down or right.
		if (direction == 0 && toTileY <= 0) {
			return false;
		}

		if (direction == 1 && toTileY >= tileRows) {
			return false;
		}

		if (direction == 2 && toTileX <= 0) {
			return false;
		}

		if (direction == 3 && toTileX >= tileCols) {
			return false;
		}
		
		int dx = fromTileX - toTileX;
		int dy = fromTileY - toTileY;
		
		// When the ends lie in neighbouring tiles, only the target tile is checked, through
		// canMove.
		if (dx == 1 || dx == -1 || dy == 1 || dy == -1) {
			return canMove(direction, x2, y2);
		}
		
		// Within one tile, the move is refused when it ends within 4 pixels of the edge it moves
		// toward and the tile across that edge is impassable; e.g. moving up to y2 % 16 = 3 below
		// a blocked tile fails.
		if (dx == 0 && dy == 0) {
			if (collisionGrid == null) {
				return false;
			}

			int mapX = x2 / tileSize;
			int mapY = y2 / tileSize;
			
			if (mapY > 0 && !collisionGrid.isPassable(mapX, mapY - 1)
					&& direction == 0
					&& y2 % tileSize <= 4) {
				return false;
			}
			
			if (mapY < tileRows - 1 && !collisionGrid.isPassable(mapX, mapY + 1) 
					&& direction == 1
					&& y2 % tileSize >= tileSize - 4) {
				return false;
			}
			
			if (mapX > 0 && !collisionGrid.isPassable(mapX - 1, mapY) 
					&& direction == 2
					&& x2 % tileSize <= 4) {
				return false;
			}
			
			if (mapX < tileCols - 1 && !collisionGrid.isPassable(mapX + 1, mapY) 
					&& direction == 3
					&& x2 % tileSize >= tileSize - 4) {
				return false;
			}

			return true;
		}

		// Longer moves scan a straight line of tiles: the shared column if the ends have one,
		// otherwise the columns between the ends along the start row only.
		TileMap2 grid = collisionGrid;
		// The swaps sort each pair.
		int rowEnd = toTileY;
		int colEnd = toTileX;
		int rowStart = fromTileY;
		int colStart = fromTileX;

		if (colStart == colEnd) {
			if (rowEnd < rowStart) {
				int startY = rowEnd;
				
				rowEnd = rowStart;
				rowStart = startY;
			}

			// A straight vertical run counts as clear only when every tile along it is passable,
			// as a horizontal one does.
			for (int y = rowStart; y <= rowEnd; ++y) {
				if (!grid.isPassable(colStart, y)) {
					return false;
				}
			}
			return true;
		}

		if (colEnd < colStart) {
			int startX = colEnd;

			colEnd = colStart;
			colStart = startX;
		}

		// E.g. a move from tile (2, 5) to tile (6, 8) checks columns 2 to 6 of row 5, and a tile
		// outside the grid counts as blocked.
		for (int x = colStart; x <= colEnd; ++x) {
			if (colEnd < colStart) {
				int startX = colEnd;

				colEnd = colStart;
				colStart = startX;
			}

			if (x >= grid.tiles.length || rowStart >= grid.tiles[x].length) {
				return false;
			}

			if (!grid.isPassable(x, rowStart)) {
				return false;
			}
		}
		return true;
	}

	public final TileMap2 getCollisionGrid() {
		return collisionGrid;
	}

	/**
	 * The target tile must lie inside the grid and be passable. The move then passes when the next
	 * tile in its direction is passable or off the map, or when the point is more than 4 pixels
	 * from that edge. E.g. moving up with 16-pixel tiles to y 33 lands in tile 2 at offset 1, so
	 * tile 1 must be passable. Sizes here come from the collision grid's mapInfo, not from this
	 * map's fields.
	 */
	public final boolean canMove(int direction, int x, int y) {
		int tileOriginX = x / tileSize;
		int tileOriginY = y / tileSize;
		TileMap2 collisionMap = collisionGrid;
		
		if (tileOriginX < 0 || tileOriginY < 0) {
			return false;
		}

		if (tileOriginX >= collisionMap.mapInfo.tileCols || tileOriginY >= collisionMap.mapInfo.tileRows) {
			return false;
		}

		if (collisionMap.isPassable(tileOriginX, tileOriginY)) {

			if (direction == 0) {
				if (tileOriginY <= 0) {
					return true;
				}

				if (collisionMap.isPassable(tileOriginX, tileOriginY - 1) || y % collisionMap.mapInfo.tileSize > 4) {
					return true;
				}
			} else if (direction == 1) {
				if (tileOriginY >= collisionMap.mapInfo.tileRows - 1) {
					return true;
				}

				if (collisionMap.isPassable(tileOriginX, tileOriginY + 1) || y % collisionMap.mapInfo.tileSize < collisionMap.mapInfo.tileSize - 4) {
					return true;
				}
			} else if (direction == 2) {
				if (tileOriginX <= 0) {
					return true;
				}

				if (collisionMap.isPassable(tileOriginX - 1, tileOriginY) || x % collisionMap.mapInfo.tileSize > 4) {
					return true;
				}
			} else if (direction == 3) {
				if (tileOriginX >= collisionMap.mapInfo.tileCols - 1) {
					return true;
				}

				if (collisionMap.isPassable(tileOriginX + 1, tileOriginY) || x % collisionMap.mapInfo.tileSize < collisionMap.mapInfo.tileSize - 4) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Directions 0 to 3 stand for the top, bottom, left and right edges, and the two outermost
	 * rows or columns of each edge are scanned.
	 */
	public final void addBorderSprites() {
		for (int i = 0; i < 2; ++i) {
			addBorderRow(0, i, 0);
			addBorderRow(0, tileRows - 2 + i, 1);
			addBorderRow(i, 0, 2);
			addBorderRow(tileCols - 2 + i, 0, 3);
		}
	}
	
	/**
	 * For the top and bottom edges a row is copied out of the column-major tiles array; for the
	 * left and right edges a column array is used directly.
	 */
	private void addBorderRow(int x, int y, int direction) {
		ScenePlayer[] row;
		if (direction < 2) {
			row = new ScenePlayer[tileCols];

			for (int i = 0; i < tileCols; ++i) {
				row[i] = tiles[i][y];
			}
		} else {
			row = tiles[x];
		}

		int posX;
		int posY;

		for (int j = 0; j < row.length; ++j) {
			if (row[j] != null) {
				if (direction < 2) {
					posX = j * tileSize + tileSize / 2;
					posY = y * tileSize + tileSize / 2;
				} else {
					posX = x * tileSize + tileSize / 2;
					posY = j * tileSize + tileSize / 2;
				}

				// one sprite centred on each run of tiles leading to the same scene
				int i;
				// A run ends at the row's end, at an empty tile or at a different scene path. The
				// centre moves by half a tile for each extra tile; e.g. a run over tiles 3 to 5
				// with 16-pixel tiles gives 56 + 16 = 72, the middle of pixels 48 to 96.
				for (i = j + 1; i <= row.length; ++i) {
					if (i == row.length || row[i] == null || !row[j].path.equals(row[i].path)) {
						if (direction < 2) {
							posX += (i - j - 1) * tileSize / 2;
							posY = y * tileSize + tileSize / 2;
						} else {
							posX = x * tileSize + tileSize / 2;
							posY += (i - j - 1) * tileSize / 2;
						}
						// This skips past the run so it gets only one sprite; a run reaching the
						// last tile ends at the row's end.
						j = i - 1;
						break;
					}
				}

				// Animation 26 is loaded with the edge's direction, and the sprite is set as its
				// owner before it joins the game state's groundSprites.
				Animation animation = GameContext.animations.loadAnimation(26, direction);
				Sprite sprite = new Sprite(animation);
				animation.owner = sprite;

				// Sprites on the bottom edge are raised by one tile.
				if (direction == 1) {
					posY -= tileSize;
				}

				sprite.setPosition(posX, posY);
				GameContext.gameState.groundSprites.addElement(sprite);
			}
		}
	}

	public final int getSubTileX() {
		return subTileX;
	}

	public final int getSubTileY() {
		return subTileY;
	}
}
