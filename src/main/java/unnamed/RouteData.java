package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Scene element kind 0: one animation file, and per step the action to play for each of the four
 * directions.
 */
public final class RouteData extends SceneElement {
	private short animFile;
	private byte[][] actions;

	final void readFrom(DataInputStream in) throws IOException {
		// Stream order: kind byte, short file, unsigned byte step count, then four signed action
		// bytes per step.
		super.kind = (byte) in.read();
		this.animFile = in.readShort();
		this.actions = new byte[in.read() & 0xFF][4];
		for (int i = 0; i < this.actions.length; i++) {
			for (int k = 0; k < 4; k++) {
				this.actions[i][k] = in.readByte();
			}
		}
	}

	final void apply(Sprite sprite, int direction, int step) {
		// step must be below stepCount and direction 0 to 3.
		sprite.setAnimation(GameContext.animations.loadAnimation(this.animFile, this.actions[step][direction]));
	}

	final Sprite createTile(int direction, int step) {
		return new Sprite(GameContext.animations.loadAnimation(this.animFile, this.actions[step][direction]));
	}

	/**
	 * direction is not used: every direction has the same number of steps.
	 */
	final int stepCount(int direction) {
		return this.actions.length;
	}
}
