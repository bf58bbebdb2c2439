/*
 * Turns a monster through directions 0 to 3, one step per random interval, then restores its
 * starting direction and finishes. The constructor saves the monster's state, faces direction 0
 * and starts the clock; isDone advances on elapsed wall-clock time, while apply only sets action
 * 2.
 */
package unnamed;

public final class TimerBehavior extends Effect
{

    public TimerBehavior(Monster monster)
    {
        elapsed = 0L;
        // A single interval from random(500, 2000) milliseconds is drawn and reused for every
        // step, so the full turn takes four intervals.
        interval = GameContext.gameState.random(500, 2000);
        count = 0;
        lastTick = System.currentTimeMillis();
        savedDirection = monster.state;
        monster.setDirection(count);
        target = monster;
    }

    final void apply()
    {
        target.setAction(2);
    }

    final boolean isDone()
    {
        elapsed = System.currentTimeMillis() - lastTick;
        if(elapsed >= interval)
        {
            lastTick = System.currentTimeMillis();
            count++;
            // Ticks 1 to 3 face the next direction; the fourth tick restores the saved direction,
            // sets finished and is the first to return true.
            if(count <= 3)
            {
                target.setDirection(count);
                target.setAction(2);
                return false;
            }
            if(count > 3)
            {
                target.setDirection(savedDirection);
                target.setAction(2);
                finished = true;
            }
            return true;
        } else
        {
            return false;
        }
    }

    private int count;
    private int savedDirection;
    private long interval;
    private long elapsed;
    private long lastTick;
}
