/*
 * Reads a flag, an amount and a point from the stream, then moves the target in one of three ways.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 移动
 */
public final class MoveAction extends ScriptAction {
	private boolean enabled;
	private int amount;
	private int targetX;
	private int targetY;

	public final void readParams(DataInputStream dataInputStream) {
		try {
			enabled = dataInputStream.readBoolean();
			amount = dataInputStream.readShort();
			targetX = dataInputStream.readShort();
			targetY = dataInputStream.readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void apply() {
		// A set flag with a nonzero amount moves by direction; otherwise an amount at or below
		// zero moves straight to the point, and a positive amount sets the point as the target.
		if (enabled && amount != 0) {
			super.target.moveInDirection(this.enabled, amount);
			return;
		}

		if (amount <= 0) {
			super.target.moveTo(targetX, targetY, -1);
			return;
		}

		super.target.setTarget(targetX, targetY);
	}
}
