package unnamed;

/**
 * Moves its target a fixed step along its facing direction each frame, and signals the listener
 * after limit frames.
 */
public final class StepMover extends Effect
{

    private int counter;
    private int limit;
    private int step;
    private Listener listener;

    public StepMover(MovingEntity movingentity, Listener listener1, int i, int j)
    {
        super.target = movingentity;
        listener = listener1;
        limit = i;
        step = j;
    }

    final void apply()
    {
        int i = target.x;
        int j = target.y;
        switch(target.state)
        {
        default:
            break;

        case 0:
            j += step;
            break;

        case 1:
            j -= step;
            break;

        case 2:
            i += step;
            break;

        case 3:
            i -= step;
            break;
        }
        // Directions outside 0-3 leave the position unchanged but still count toward the limit.
        target.setPosition(i, j);
        counter++;
        if(counter >= limit)
        {
            // The counter resets, so the mover can keep running and signal again every limit
            // frames.
            finished = true;
            counter = 0;
            listener.onEvent(step, limit, this);
        }
    }

    final boolean isDone()
    {
        return false;
    }
}
