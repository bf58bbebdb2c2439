package unnamed;

import java.io.DataInputStream;

public final class SetModeAction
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
    // The built string is discarded; only setPaused affects the target.
    this.target.setPaused(this.enabled);
  }
}
