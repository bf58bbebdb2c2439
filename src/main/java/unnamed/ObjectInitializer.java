/*
 * Script action without parameters that installs a fresh WanderBehavior as its target's active
 * task.
 */
package unnamed;

import java.io.DataInputStream;

public final class ObjectInitializer extends ScriptAction {
   public final void readParams(DataInputStream din) {}
   
   public final void apply() {
      Effect behavior;
      (behavior = new WanderBehavior()).target = this.target;
      this.target.activeTask = behavior;
   }
}
