package unnamed;

import java.io.DataInputStream;

/**
 * 从场景移除目标
 */
public final class CloseSceneAction extends ScriptAction {

	@Override
	public final void readParams(DataInputStream dataInputStream) {
	}

	@Override
	public final void apply() {
		Monster monster;
		Game.gameState.screen.removeObject((monster = this.target).objectId);
		this.target.removeFromLayers();
	}
}
