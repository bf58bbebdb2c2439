/*
 * Installs a new TimerBehavior bound to the target as the target's active task, and reads no
 * parameters.
 */
package unnamed;

import java.io.DataInputStream;

public final class CdTaskLoader extends ScriptAction {
  public final void readParams(DataInputStream dataInputStream) {
  }

  public final void apply() {
    TimerBehavior behavior = new TimerBehavior(this.target);
    this.target.activeTask = behavior;
  }
}
