/*
 * Reads a list of placed scene sprites from a stream, then turns each entry into a Sprite and adds
 * it to one of the game state's three sprite lists. load must run before addToScene, which reads
 * the arrays it fills. Each addToScene call builds fresh Sprites, so calling it twice adds every
 * entry twice.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SceneLoader
{
    Animation sprites[]  = null;
    byte      kinds[]    = null;
    TileMap   tileInfo   = null;
    int       positions[][];

    public SceneLoader(TileMap tilemap)
    {
        sprites = null;
        kinds = null;
        tileInfo = null;
        positions = null;
        tileInfo = tilemap;
    }

    public final void load(DataInputStream datainputstream)
        throws IOException
    {
        // Each entry is two shorts (animation file, action), a column byte, a row byte and a kind
        // byte, and the three arrays are indexed in parallel.
        short count = datainputstream.readShort();
        sprites = new Animation[count];
        kinds = new byte[count];
        positions = new int[count][2];
        for(int i = 0; i < count; i++)
        {
            short animFile = datainputstream.readShort();
            short action = datainputstream.readShort();
            sprites[i] = GameContext.animations.loadAnimation(animFile, action);
            int col = datainputstream.read() & 0xff;
            int row = datainputstream.read() & 0xff;
            // Tile coordinates become the tile's horizontal centre and bottom edge: with tileSize
            // 16, column 3 and row 2 give x 56 and y 48.
            int x = col * tileInfo.tileSize + tileInfo.tileSize / 2;
            int y = (row + 1) * tileInfo.tileSize;
            positions[i][0] = x;
            positions[i][1] = y;
            kinds[i] = datainputstream.readByte();
        }

    }

    public final void addToScene()
    {
        PaintUnitList lowerSprites = GameContext.gameState.lowerSprites;
        PaintUnitList upperSprites = GameContext.gameState.upperSprites;
        Vector groundSprites = GameContext.gameState.groundSprites;
        for(int i = 0; i < sprites.length; i++)
        {
            Sprite sprite = new Sprite(sprites[i]);
            sprite.setPosition(positions[i][0], positions[i][1]);
            // Kind 0 joins the lower sprites, 1 the upper sprites and 2 the ground sprites; other
            // kinds are created but dropped.
            switch(kinds[i])
            {
            case 0:
                lowerSprites.add(sprite);
                break;

            case 1:
                upperSprites.add(sprite);
                break;

            case 2:
                groundSprites.addElement(sprite);
                break;
            }
        }

    }
}
