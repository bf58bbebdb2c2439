package unnamed;

import java.io.DataInputStream;

public final class DirectionRule extends Condition2 {
	private boolean invert;

	public final void readParams(DataInputStream stream) {
		try {
			invert = stream.readBoolean();
		} catch (Exception e) {
			;
		}
	}

	public final boolean evaluate() {
		// After the swap, dx is the shorter distance and dy the longer.
		int dx = Math.abs(super.target.x - GameContext.gameState.hero.x);
		int dy = Math.abs(super.target.y - GameContext.gameState.hero.y);
		
		if (dx > dy) {
			int temp = dx;
			dx = dy;
			dy = temp;
		}

		// A zero longer side means the actor and player share a spot, which counts as lined up
		// (and avoids the division below).
		if (dy == 0) {
			if (invert) {
				return true;
			} else {
				return false;
			}
		}
		
		// nearly straight along one axis when the shorter side is at most 40% of the longer
		if (dx * 100 / dy <= 40) {
			if (invert) {
				return true;
			} else {
				return false;
			}
		}
		
		if (invert) {
			return false;
		} else {
			return true;
		}
	}
}
