/*
 * Base class for effects that are applied and then marked finished; onEvent reacts only to event
 * type 1, where it calls isDone and ignores the result.
 */
package unnamed;

public abstract class Effect
    implements Listener
{
    boolean finished;
    public MovingEntity target;

    public Effect()
    {
        target = null;
        finished = false;
    }

    public final void onEvent(int eventType, int value, Object obj)
    {
        switch (eventType)
        {
            case 1:
                isDone();
                break;
        }
    }

    abstract boolean isDone();

    abstract void apply();
}
