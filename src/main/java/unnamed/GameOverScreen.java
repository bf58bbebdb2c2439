/*
 * Full-screen end-of-game page that paints a fixed message and a right-bottom label. It returns to
 * the menu either on key code -7 or on a tap on that label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameOverScreen extends ConfirmScreen {
	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xffffff);
		// Anchor 33 is HCENTER|BOTTOM and 40 below is RIGHT|BOTTOM, so the label's lower right
		// corner sits at (235, 315).
		g.drawString("游戏结束！", 120, 160, 33);
		g.drawString("返回主菜单", 235, 315, 40);
	}
	
	/**
	 * Hides the game view before switching screens.
	 */
	private final void backToTitle(){
		GameContext.gameState.gameView.hide();
		GameContext.screenManager.setScreen(new MenuScreen());
	}

	public final void onSoftKey(int keyCode) {
		switch (keyCode) {
		case -7:
			backToTitle();
			break;
		}
	}
	
	public final void onPointerPressed(int x, int y) {
		int width = BitmapFont.smallFont.stringWidth("返回主菜单");
		int height = BitmapFont.smallFont.getHeight();
		// The hit box is measured with smallFont and placed so its lower right corner is (235,
		// 315), matching the label's anchor.
		if(GameState.inRect(x, y, 235 - width, 315 - height, width, height))
			backToTitle();
	}
}
