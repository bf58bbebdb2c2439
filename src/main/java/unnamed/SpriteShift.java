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
            RoleData instance = sprites[i].copy();

            instance.setDirection(target.direction);
            instance.setOwner(target);

            instance.setPosition(instance.x + dxOffsets[i], instance.y + dyOffsets[i]);

            // The sprite's damage value is treated as a percentage of the monster's attack, for
            // example attack 40 with damage 150 gives 60. The target must be a Monster.
            instance.damage = 1
                                * ((Monster) target).attack
                                * instance.damage / 100;

            instance.init();

            GameContext.gameState.screen.addObject(instance);
        }

        sprites = null;
        finished = true;
    }

    boolean isDone()
    {
        return false;
    }
}
