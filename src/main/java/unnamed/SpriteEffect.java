package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteEffect extends Element {
	private int elapsed;

	public SpriteEffect() {
		super.type = 3;
	}

	private SpriteEffect(int duration) {
		super.type = 3;
		super.x = duration;
	}

	public final void read(DataInputStream dataInputStream) {

		try {
			// Per the field comments, x is the duration and y the trigger chance.
			super.x = dataInputStream.readShort();// 持续时间
			super.y = dataInputStream.readByte();// 触发概率
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onAttach(GameObject obj) {
		if (!super.visible) {
			GameContext.gameState.hero.frozen = false;
		} else {
			GameContext.gameState.hero.frozen = true;
			++this.elapsed;
			// Each call adds 100 to the elapsed total. With x = 500 the effect ends on the fifth
			// call. frozen follows visibility.
			if (this.elapsed * 100 >= super.x) {
				GameContext.gameState.hero.frozen = false;
				super.visible = false;
			}
		}
	}

	public final Element copy() {
		// Returns null unless y is at least the roll from random(0, 100). The copy carries
		// only the duration.
		return super.y >= GameContext.gameState.random(0, 100) ? new SpriteEffect(
				super.x) : null;
	}

	public final void paint(Graphics g, GameObject obj) {
		if (!super.visible) {
			return;
		}
		// 获取0号位的动画
		Animation am = GameContext.gameState.gameView.statusAnims[0];

		// Drawn at the object's position relative to the camera.
		am.draw(g, obj.x - GameContext.gameState.gameView.cameraX, obj.y
				- GameContext.gameState.gameView.cameraY);
	}
}
