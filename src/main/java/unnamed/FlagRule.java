package unnamed;

import java.io.DataInputStream;

public final class FlagRule extends Condition2 {
	public final void load(DataInputStream stream) {
		;
	}

	public final boolean isSatisfied() {
		// This holds exactly when the actor is locked; nothing is read from the stream.
		if (actor.isLocked()) {
			return true;
		} else {
			return false;
		}
	}
}
