/*
 * Removes the target from the game state's entities by its name and from its layers; it reads no
 * parameters.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 从场景移除目标
 */
public final class CloseSceneAction extends ScriptAction {

	public final void readParams(DataInputStream dataInputStream) {
	}

	public final void apply() {
		GameContext.gameState.entities.removeObject(this.target.name);
		this.target.removeFromLayers();
	}
}
