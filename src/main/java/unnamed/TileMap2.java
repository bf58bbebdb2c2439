/*
 * Grid of tile types sized from the map's columns and rows. load reads a sparse list of (x, y,
 * type) entries, leaving unlisted tiles 0, and collects the packed positions of type-4 tiles.
 * Types 0 and 4 are passable, and positions outside the grid never are.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileMap2
{
  TileMap mapInfo;
  byte[][] tiles = null;
  public int[] specialTiles;
  
  public TileMap2(TileMap mapInfo)
  {
    this.mapInfo = mapInfo;
    // Indexed tiles[column][row], matching isPassable.
    tiles = new byte[mapInfo.tileCols][mapInfo.tileRows];
  }
  
  public final void load(DataInputStream dis)
    throws IOException
  {
    // The buffer holds one slot per listed tile, so every type-4 tile fits.
    int specialCount = 0;
    short count = dis.readShort();
    specialTiles = new int[count];
    for (int i = 0; i < count; i++)
    {
      // Coordinates are single unsigned bytes (0 to 255) and must fall inside the grid.
      int x = dis.read() & 0xFF;
      int y = dis.read() & 0xFF;
      tiles[x][y] = ((byte)dis.read());
      // tiles of type 4 are collected as packed (x << 16 | y)
      if (tiles[x][y] == 4)
      {
        // Example: x 3, y 7 packs to 3 << 16 | 7 = 196615.
        specialTiles[specialCount] = (x << 16 | y);
        specialCount++;
      }
    }
    // Trimmed to the number of type-4 tiles found, so specialTiles.length is that count.
    int[] specials = new int[specialCount];
    System.arraycopy(specialTiles, 0, specials, 0, specialCount);
    specialTiles = specials;
  }
  
  public final boolean isPassable(int tileX, int tileY)
  {
    // Bounds come from the array itself, so out-of-grid queries return false instead of throwing.
    if ((tileX < 0) || (tileX >= tiles.length) || (tileY < 0) || (tileY >= tiles[tileX].length)) {
      return false;
    }
    if ((tiles[tileX][tileY] == 0) || (tiles[tileX][tileY] == 4)) {
      return true;
    }
    return false;
  }
  
  /**
   * Checks the map's declared size, which equals the array size set in the constructor, then
   * defers to isPassable.
   */
  public final boolean isPassableInBounds(int tileX, int tileY)
  {
    if ((tileX < 0) || (tileY < 0)) {
      return false;
    }
    if ((tileX >= this.mapInfo.tileCols) || (tileY >= this.mapInfo.tileRows)) {
      return false;
    }
    return isPassable(tileX, tileY);
  }
}
