/*
 * Splash screen that shows three logo images in turn on a white 240x320 background, each for 20
 * update ticks, then switches to MusicPromptScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends BaseScreen {
	private Image[] logos;
	private int frame;

	public LogoScreen() {
		try {

			logos = new Image[3];
			logos[0] = GameContext.imageCache.loadImage("/logoBox.png");
			logos[1] = GameContext.imageCache.loadImage("/logoCHN.png");
			logos[2] = GameContext.imageCache.loadImage("/logoFS.png");
		} catch (Exception e) {

		}
	}

	final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 320);
		// frame/20 selects the logo: frames 0-19 show the first, 20-39 the second and 40-59 the
		// third. Anchoring the bottom at 160+h/2 centres the image vertically.
		g.drawImage(logos[frame / 20], 120, 160 + (logos[frame / 20].getHeight() >> 1), 
				Graphics.BOTTOM | Graphics.HCENTER);
	}

	final void update() {
		frame++;
		if (frame >= 20 * logos.length) {
			GameContext.screenManager.setScreen(new MusicPromptScreen());
		}
	}
}
