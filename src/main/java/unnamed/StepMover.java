/*
 * Moves a target by a fixed step on each apply call, in the direction given by the target's state,
 * and after limit calls marks itself finished and notifies its listener.
 */
package unnamed;

public final class StepMover extends Effect
{

    private int counter;
    private int limit;
    private int step;
    private Listener listener;

    public StepMover(MovingEntity mover, Listener callback, int frameLimit, int stepSize)
    {
        super.target = mover;
        listener = callback;
        limit = frameLimit;
        step = stepSize;
    }

    final void apply()
    {
        int x = target.x;
        int y = target.y;
        // State 0 adds to y, 1 subtracts from y, 2 adds to x and 3 subtracts from x; other states
        // leave the position unchanged.
        switch(target.state)
        {
        default:
            break;

        case 0:
            y += step;
            break;

        case 1:
            y -= step;
            break;

        case 2:
            x += step;
            break;

        case 3:
            x -= step;
            break;
        }
        target.setPosition(x, y);
        counter++;
        // With limit 8 this fires on the eighth call. The counter resets, so further calls begin
        // another cycle.
        if(counter >= limit)
        {
            finished = true;
            counter = 0;
            listener.onEvent(step, limit, this);
        }
    }

    /**
     * Completion is reported through finished, not through this method.
     */
    final boolean isDone()
    {
        return false;
    }
}
