/*
 * Parameterless script step that sends its target back to its home position.
 */
package unnamed;

import java.io.DataInputStream;

public final class NavigateStep extends ScriptAction {
	public final void readParams(DataInputStream dataInputStream) {
	}

	public final void apply() {
		target.moveTo(target.homeX, target.homeY, -1);
	}
}
