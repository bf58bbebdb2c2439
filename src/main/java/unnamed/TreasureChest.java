/*
 * A chest entity built on Monster with two animations, idle and open, loaded from a resource file.
 * pushDirection marks a pending change and sets the shared chest state variable to 0. The next
 * unpaused update lets popDirection act once on that variable: state 1 plays the open animation,
 * and state 2 takes the chest out of the entity list. save and load write and read its script
 * path, skills, name, position and action.
 */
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
        type = 8;
    }

    public TreasureChest(String scriptFile)
    {
        super(scriptFile);

        enabled = false;

        // type is set to 8 after loadConfig, replacing the type read from the file, and hp is
        // fixed at 1.
        loadConfig(scriptFile);
        hp = 1;
        type = 8;
    }

    public void pushDirection()
    {
        pendingOpen = true;

        // The chest state variable is reset to 0 at the same time; popDirection reads it later.
        GameContext.gameState.variables.setValue("宝箱状态", 0);
    }

    public void addToLayers()
    {
        if (sprite == null)
            return;

        sprite.active = true;
        // The sprite is added to the scene only while its position is set, and removed again
        // straight afterwards.
        scene.lowerSprites.add(sprite);
        sprite.setPosition(x, y);
        scene.lowerSprites.remove(sprite);
    }

    public void update()
    {
        addToLayers();

        // While paused, the pending change stays queued until an unpaused update.
        if (!paused)
            popDirection();
    }

    public void popDirection()
    {
        if (!pendingOpen)
            return;

        // State 2 removes the chest from the level and leaves its sprite drawn, once.
        if (GameContext.gameState.variables.getValue("宝箱状态") == 2)
        {
            // Removal is by name, and the sprite is moved into the game state's lower sprite list.
            GameContext.gameState.entities.removeObject(name);
            GameContext.gameState.lowerSprites.add(sprite);
            pendingOpen = false;
            return;
        }
        else if (actionKind != 7 && GameContext.gameState.variables.getValue("宝箱状态") == 1)
            setAction(7);

        // This line is reached for state 1 and for every other value, including 0, so each pass
        // clears the flag and a later change needs another pushDirection.
        pendingOpen = false;
    }

    public int getAttackValue()
    {
        return 0;
    }

    public ScenePlayer getSkill(int i)
    {
        // Action 2 selects by the given index. Any other action returns skill 1, so the skills
        // array needs at least two entries.
        if (actionKind == 2)
            return skills[i];
        else
            return skills[1];
    }

    public void save(DataOutputStream output)
    {
        try
        {
            // The leading 8 identifies the record type. load starts after it and reads the fields
            // in the same order: script path, skill count, skill paths, name, x, y, action.
            output.writeShort(8);
            output.writeUTF(configFile);
            output.writeByte(skills.length);
            for (int i = 0; i < skills.length; i++)
            {
                // Missing skills are written as empty strings, and load turns them back into null
                // entries.
                if (skills[i] != null)
                    output.writeUTF(skills[i].path);
                else
                    output.writeUTF("");
            }
            output.writeUTF(name);

            output.writeShort(x);
            output.writeShort(y);
            output.writeByte(actionKind);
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
            configFile = input.readUTF();
            loadConfig(configFile);

            // The skill count is a signed byte, so more than 127 skills do not round-trip.
            skills = new ScenePlayer[input.readByte()];
            for (int i = 0; i < skills.length; i++)
            {
                String skillPath = input.readUTF();
                if (skillPath.length() > 0)
                    skills[i] = new ScenePlayer(skillPath);
            }

            name = input.readUTF();
            x = input.readShort();
            y = input.readShort();
            // The action goes through setAction so the matching animation is chosen. The stored
            // position is then applied and hp is reset to 1.
            setAction(input.readByte());

            setPosition(x, y);
            hp = 1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setAction(int state)
    {
        // Setting the same action again is ignored unless no animation is set yet.
        if (actionKind == state && currentAnim != null)
            return;

        timer = 0;
        actionKind = state;

        // Only actions 2 and 7 change the animation. Any other value still resets the timer and
        // records the action, but keeps the current frames.
        switch (state)
        {
            case 2:
                currentAnim = idleFrames;
                break;

            case 7:
                currentAnim = openFrames;
                break;
        }

        refreshSprite();
    }

    void loadConfig(String scriptName)
    {
        configFile = scriptName;
        DataInputStream inputStream = null;
        try
        {
            // Only the part after the last slash opens the resource: a/b/chest.dat opens
            // chest.dat, and a name with no slash is used whole.
            String resourceName = scriptName.substring(scriptName.lastIndexOf('/') + 1);

            inputStream = EntityList.openResource(resourceName);

            // The file holds a short type followed by the idle frame set and then the open frame
            // set, in that order.
            type = inputStream.readShort();

            idleFrames = SceneElement.read(inputStream);

            openFrames = SceneElement.read(inputStream);

            setDirection(0);

            inputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The stream is also closed on failure; if opening it failed, it is null and the close
            // error is ignored.
            try
            {
                inputStream.close();
            }
            catch (Exception ex)
            {
            }
        }
    }
}
