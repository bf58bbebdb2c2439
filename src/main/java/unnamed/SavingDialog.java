/*
 * Shows a small centered "saving" panel whose label cycles through one to three dots, one step per
 * paint, while run performs the save for the given slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SavingDialog extends Dialog implements Runnable {
	private int slot;
	private Listener callback;
	private int frameCount;
	private String[] labelFrames = new String[] {
			"储存中.",
			"储存中..",
			"储存中..."};

	public SavingDialog(Listener callback, int slot) {
		this.callback = callback;
		this.slot = slot;
		this.panelHeight = 13;
		this.panelWidth = 100;
	}

	public final void paint(Graphics graphics) {
		++this.frameCount;
		graphics.setColor(0xFFFFFF);
		// Outer white rectangle is 2 pixels larger on each side, forming a border around the dark
		// panel centered at x 120.
		graphics.fillRect(120 - (panelWidth >> 1) - 2, 158, panelWidth + 4, panelHeight + 4);
		graphics.setColor(0x3C2E27);
		graphics.fillRect(120 - (panelWidth >> 1), 160, panelWidth, panelHeight);
		graphics.setColor(0xFFFFFF);
		// frameCount modulo 3 picks the dot count; anchor 17 centers the text on x 120 with its
		// top at y 160.
		GameContext.font.drawAligned(graphics, labelFrames[frameCount % labelFrames.length], 120, 160, 17);
	}

	/**
	 * Saves to the slot between two 300 ms pauses, then reports event 10 to the callback if one is
	 * set.
	 */
	public final void run() {
		try {
			Thread.sleep(300L);
			GameContext.gameState.saveManager.saveSlot(this.slot);
			Thread.sleep(300L);
			if (this.callback != null) {
				this.callback.onEvent(10, -1, null);
			}
		}
		catch (Exception e) {
		}
	}
}
