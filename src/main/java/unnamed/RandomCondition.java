/*
 * A condition that passes by chance: readParams stores an unsigned 16-bit threshold, and each
 * evaluate draws a new number and compares. With a threshold of 30, a roll of 29 passes and 30
 * fails.
 */
package unnamed;

import java.io.DataInputStream;

public final class RandomCondition extends Condition2
{
  private int chance;
  
  public final void readParams(DataInputStream params)
  {
    try
    {
      this.chance = (params.readShort() & 0xFFFF);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public final boolean evaluate()
  {
    int rand = GameContext.gameState.random(0, 100);
    if (rand < this.chance)
      return true;
    return false;
  }
}
