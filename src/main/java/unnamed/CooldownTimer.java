package unnamed;

import java.io.DataInputStream;

public final class CooldownTimer extends Condition2
{
    private int baseDelay;
    private int lastFired;

    public void readParams(DataInputStream input)
    {
        try
        {
            // Both delays are read as unsigned bytes. lastFired starts at the total minus the base, so
            // the first trigger comes at totalDelay seconds after startTime.
            int totalDelay = input.readByte() & 255;
            baseDelay = input.readByte() & 255;
            lastFired = totalDelay - baseDelay;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public boolean evaluate()
    {
        // A start time of 0 means the clock has not started yet, so the timer never fires.
        if (GameContext.gameState.gameView.startTime == 0L)
        {
            return false;
        }

        int elapsedSeconds = (int) ((System.currentTimeMillis() - GameContext.gameState.gameView.startTime) / 1000L);
        if (elapsedSeconds >= baseDelay + lastFired)
        {
            // After firing, the next trigger comes at baseDelay seconds past the current elapsed
            // time.
            lastFired = elapsedSeconds;
            return true;
        }
        else
            return false;
    }
}
