package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class TreasureChest extends Monster
{
    private SceneElement idleFrames;
    private SceneElement openFrames;
    private boolean pendingOpen;

    public TreasureChest()
    {
        enabled = false;
        maxFrames = 8;
    }

    /**
     * A chest always has hp 1, so a single hit is enough.
     */
    public TreasureChest(String scriptFile)
    {
        super(scriptFile);

        enabled = false;

        loadConfig(scriptFile);
        hp = 1;
        maxFrames = 8;
    }

    public void pushDirection()
    {
        pendingOpen = true;

        // Opening is requested through the shared "宝箱状态" variable; popDirection acts on it once it
        // is set to 1 or 2.
        GameContext.gameState.worldMap.setVar("宝箱状态", 0);
    }

    public void addToLayers()
    {
        if (renderer == null)
            return;

        renderer.visible = true;
        // The renderer is added to the scene only while its position is set, and removed again
        // straight afterwards.
        scene.units.add(renderer);
        renderer.setPosition(x, y);
        scene.units.remove(renderer);
    }

    public void update()
    {
        addToLayers();

        if (!paused)
            animate();
    }

    public void popDirection()
    {
        if (!pendingOpen)
            return;

        // State 2 returns early without clearing pendingOpen, so this branch runs again on every
        // following call.
        if (GameContext.gameState.worldMap.getVar("宝箱状态") == 2)
        {
            GameContext.gameState.screen.removeObject(openScript);
            GameContext.gameState.units.add(renderer);
            return;
        }
        else if (state != 7 && GameContext.gameState.worldMap.getVar("宝箱状态") == 1)
            setState(7);

        pendingOpen = false;
    }

    public int getKind()
    {
        return 0;
    }

    public ScenePlayer getSkill(int i)
    {
        if (state == 2)
            return items[i];
        else
            return items[1];
    }

    public void save(DataOutputStream output)
    {
        try
        {
            // The leading 8 identifies the record type. load starts after it and reads the fields
            // in the same order: script path, item count, item paths, open script, x, y, state.
            output.writeShort(8);
            output.writeUTF(scriptPath);
            output.writeByte(items.length);
            for (int i = 0; i < items.length; i++)
            {
                if (items[i] != null)
                    output.writeUTF(items[i].path);
                else
                    output.writeUTF("");
            }
            output.writeUTF(openScript);

            output.writeShort(x);
            output.writeShort(y);
            output.writeByte(state);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void load(DataInputStream input)
    {
        try
        {
            scriptPath = input.readUTF();
            loadConfig(scriptPath);

            // The item count is a signed byte, so more than 127 items does not round-trip.
            items = new ScenePlayer[input.readByte()];
            for (int i = 0; i < items.length; i++)
            {
                String itemName = input.readUTF();
                if (itemName.length() > 0)
                    items[i] = new ScenePlayer(itemName);
            }

            openScript = input.readUTF();
            x = input.readShort();
            y = input.readShort();
            setState(input.readByte());

            setPosition(x, y);
            hp = 1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setState(int state)
    {
        // Setting the same state again is skipped, unless no sprite has been chosen yet.
        if (this.state == state && currentSprite != null)
            return;

        timer = 0;
        this.state = state;

        switch (state)
        {
            case 2:
                currentSprite = idleFrames;
                break;

            case 7:
                currentSprite = openFrames;
                break;
        }

        refreshSprite();
    }

    void loadConfig(String scriptName)
    {
        scriptPath = scriptName;
        try
        {
            // Only the file name after the last '/' is used to open the archive entry.
            String resourceName = scriptName.substring(scriptName.lastIndexOf('/') + 1);

            DataInputStream inputStream = EntityList.archive.openResource(resourceName);

            maxFrames = inputStream.readShort();

            idleFrames = SceneElement.read(inputStream);

            openFrames = SceneElement.read(inputStream);

            setDirection(0);

            inputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
