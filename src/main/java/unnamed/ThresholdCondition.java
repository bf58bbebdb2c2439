/*
 * Condition that returns 1 when the hero's level is at least the threshold read in setup, else 0;
 * e.g. threshold 10 with level 10 gives 1.
 */
package unnamed;

public final class ThresholdCondition
    implements Condition
{

    public ThresholdCondition()
    {
    }

    public final void setup(DataReader reader)
    {
        threshold = reader.readInt();
    }
    public final int evaluate()
    {
        if(GameContext.gameState.hero.level >= threshold)
        {
            return 1;
        } else
        {
            return 0;
        }
    }

    private int threshold;
}
