/*
 * Condition that holds exactly when the target reports itself locked; it reads no parameters.
 */
package unnamed;

import java.io.DataInputStream;

public final class FlagRule extends Condition2 {
	public final void readParams(DataInputStream stream) {
		;
	}

	public final boolean evaluate() {
		if (target.isLocked()) {
			return true;
		} else {
			return false;
		}
	}
}
