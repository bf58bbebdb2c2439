/*
 * Base for script actions: readParams loads parameters from a stream, then apply acts on target,
 * which must be set first.
 */
package unnamed;

import java.io.DataInputStream;

public abstract class ScriptAction {
  public Monster target = null;
  
  public void reset() {
  }
  
  public abstract void apply();
  
  public abstract void readParams(DataInputStream stream);
}
