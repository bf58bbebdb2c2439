/*
 * Script action with no parameters that, when applied, gives its target a new EdgeCollision as
 * active task, linked back to that target.
 */
package unnamed;

import java.io.DataInputStream;

public final class LinkAction extends ScriptAction {
	public final void readParams(final DataInputStream dataInputStream) {
	}

	public final void apply() {
		final EdgeCollision collision = new EdgeCollision();
		super.target.activeTask = collision;
		collision.target = super.target;
	}
}
