/*
 * Drives one target per apply call in one of four modes, checked in a fixed order: roaming to a
 * random x and lingering there, walking off toward x=0 or x=240, staying paused, or moving to a
 * fixed x or, when targetX is 0, a fixed y. Each step either sets a direction on the target or,
 * once within one step of the goal, snaps it there with setAction(2) and setPosition. Completion
 * is reported only through the inherited finished flag, since isDone always answers false.
 */
package unnamed;

public final class AutoMoveBehavior extends Effect
{

    public AutoMoveBehavior(boolean roam, boolean walkOff, boolean pause, int x, int y)
    {
        // State 10 means the walk-off direction is not chosen yet; the first walking-off apply
        // replaces it with 2 or 3, which are then passed straight to setDirection.
        state = 10;
        timer = 0;
        roaming = roam;
        walkingOff = walkOff;
        paused = pause;
        targetX = x;
        targetY = y;
    }

    final void apply()
    {
        if(roaming)
        {
            // A zero targetX means no x goal yet; the random target and linger time are drawn only
            // while timer is still 0, so a roam picks its target once.
            if(targetX == 0)
            {
                if(timer == 0)
                {
                    targetX = GameContext.gameState.random(10, 230);
                    timer = GameContext.gameState.random(10, 30);
                }
            }
            moveToTarget();
            // After the snap puts x exactly on the target, timer counts down once per apply call;
            // with timer 12 the behavior finishes on the twelfth call after arrival.
            if(targetX == target.x)
            {
                timer--;
                if(timer == 0)
                {
                    finished = true;
                }
            }
            return;
        } else
        if(walkingOff)
        {
            if(state == 10)
            {
                // Any x above 0 ends in state 2, since both inner branches pick it, so the target
                // walks toward x=0; x at or below 0 picks state 3 and walks toward 240.
                if(target.x > 0)
                {
                    if(target.x >= 240)
                    {
                        state = 2;
                    } else
                    if(target.x < 480)
                    {
                        state = 2;
                    } else
                    {
                        state = 3;
                    }
                } else
                {
                    state = 3;
                }
            }
            if(state == 2)
            {
                // Keeps walking while more than one step remains; e.g. with step 4, x=6 keeps
                // moving and x=3 is placed on 0 and finishes.
                if(target.x > target.getStepX())
                {
                    target.setDirection(state);
                } else
                {
                    target.setAction(2);
                    target.setPosition(0, target.y);
                    finished = true;
                }
            } else
            if(target.x < 240 - target.getStepX())
            {
                // State 3 walks toward greater x until within one step of 240, then snaps there
                // and finishes.
                target.setDirection(state);
            } else
            {
                target.setAction(2);
                target.setPosition(240, target.y);
                finished = true;
            }
            return;
        } else
        if(paused)
        {
            // Paused: nothing moves and this mode never sets finished.
            return;
        }
        // A nonzero targetX takes priority over targetY, so x=0 can never be an x goal; only exact
        // equality after the snap finishes the move.
        if(targetX != 0)
        {
            moveToTarget();
            if(target.x == targetX)
            {
                finished = true;
            }
            return;
        } else
        if(targetY > target.y && targetY - target.y > target.getStepY())
        {
            // Direction 1 is used when the goal lies at greater y and 0 when it lies at smaller y;
            // within one step the target is placed on targetY instead.
            target.setDirection(1);
        } else
        if(targetY < target.y && target.y - targetY > target.getStepY())
        {
            target.setDirection(0);
        } else
        {
            target.setAction(2);
            target.setPosition(target.x, targetY);
        }
        // Checked after this call's move, so finishing happens on the same call as the snap.
        if(target.y == targetY)
        {
            finished = true;
        }
    }

    private void moveToTarget()
    {
        // Direction 3 is used toward greater x, 2 toward smaller x. Example: step 4, x=100,
        // targetX=110 sets direction 3; at x=108 the gap of 2 is within a step, so the target is
        // placed on 110.
        if(targetX > target.x && targetX - target.x > target.getStepX())
        {
            target.setDirection(3);
        } else
        if(targetX < target.x && target.x - targetX > target.getStepX())
        {
            target.setDirection(2);
        } else
        {
            target.setAction(2);
            target.setPosition(targetX, target.y);
        }
    }

    /**
     * Always false; callers learn of completion through finished.
     */
    final boolean isDone()
    {
        return false;
    }

    private boolean roaming;
    private boolean walkingOff;
    private boolean paused;
    private int targetX;
    private int targetY;
    private int state;
    private int timer;
}
