package unnamed;

public final class SpriteShift extends Effect
{
    private short dxOffsets[];
    private short dyOffsets[];
    private RoleData[] sprites;

    public SpriteShift(RoleData sprites[], short dxOffsets[], short dyOffsets[])
    {
        this.sprites = sprites;
        this.dxOffsets = dxOffsets;
        this.dyOffsets = dyOffsets;
    }

    /**
     * Spawns one copy of each sprite around the target and then drops the list, so a repeated call
     * only sets finished.
     */
    void apply()
    {
        if (sprites == null)
        {
            finished = true;
            return;
        }

        for (int i = 0; i < sprites.length; i++)
        {
            RoleData instance = sprites[i].spawnCopy();

            instance.setDirection(target.state);
            instance.follow(target);

            instance.setPosition(instance.x + dxOffsets[i], instance.y + dyOffsets[i]);

            // The sprite's attack value is treated as a percentage of the monster's attack, for
            // example a monster attack of 40 and a role value of 150 give 60. The target must be a Monster.
            instance.attack = 1
                                * ((Monster) target).attack
                                * instance.attack / 100;

            instance.chooseMoveState();

            GameContext.gameState.entities.addObject(instance);
        }

        sprites = null;
        finished = true;
    }

    boolean isDone()
    {
        return false;
    }
}
