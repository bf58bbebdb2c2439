/*
 * Reads one boolean and on apply copies it into the target's invincible field; a failed read
 * leaves it false.
 */
package unnamed;

import java.io.DataInputStream;

public final class SetFlagAction
  extends ScriptAction
{
  private boolean enabled;
  
  public final void readParams(DataInputStream params)
  {
    try
    {
      this.enabled = params.readBoolean();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public final void apply()
  {
    this.target.invincible = this.enabled;
  }
}
