package unnamed;

public final class DefaultTask extends EquipItem
{
    /**
     * Kind 0 makes this task count as usable in TaskScreen, where activateItem consumes it.
     */
    public DefaultTask()
    {
        kind = 0;
    }
}
