/*
 * A condition that reads no parameters from its stream and whose evaluate always returns false.
 */
package unnamed;

import java.io.DataInputStream;

public final class AlwaysFalseCondition extends Condition2
{
  public final void readParams(DataInputStream params)
  {
  }
  
  public final boolean evaluate()
  {
    return false;
  }
}
