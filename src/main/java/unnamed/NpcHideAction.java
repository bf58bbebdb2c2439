/*
 * Reads one boolean and applies it by passing it to the target's setLocked.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * NPC隐身
 */
public final class NpcHideAction extends ScriptAction {
	private boolean hidden;

	public final void readParams(DataInputStream dataInputStream) {
		try {
			hidden = dataInputStream.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void apply() {
		super.target.setLocked(this.hidden);
	}
}
