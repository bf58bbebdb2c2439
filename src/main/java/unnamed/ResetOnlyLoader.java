/*
 * Reads no parameters, and applying it makes the target chase the player.
 */
package unnamed;

import java.io.DataInputStream;

public final class ResetOnlyLoader extends ScriptAction {
  public final void readParams(DataInputStream dis) {
  }

  public final void apply() {
    this.target.chasePlayer();
  }
}
