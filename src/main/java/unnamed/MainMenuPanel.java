/*
 * Tabbed menu of seven panels with a flag telling whether input goes to the current panel or moves
 * between tabs. paint draws the tab strip, then the selected panel with its running flag set from
 * panelOpen. onSoftKey and onPointerPressed either forward input to the open panel or change tabs
 * through switchTab, which stops the old panel before starting the new one. onEvent, the listener
 * callback handed to every panel, clears panelOpen so input returns to tab switching.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuPanel extends ConfirmScreen implements Listener {
	private int originX;
	private int originY;
	private int selectY;
	private int selected;
	private Trigger[] panels;
	private int tick;
	public boolean panelOpen;

	public MainMenuPanel() {
		this.originX = 41;
		this.originY = 56;
		this.selectY = 54;
		this.selected = 0;
		// Eight slots but only 0 to 6 are filled, and the navigation in this class stays within 0
		// to 6.
		this.panels = new Trigger[8];
		this.panels[0] = new EquipmentScreen(this);
		this.panels[2] = new TaskScreen(this);
		this.panels[3] = new SkillScreen(this);
		this.panels[1] = new ItemMenu(this);
		this.panels[4] = new DetailListScreen(this);
		this.panels[5] = new MapScreen(this);
		this.panels[6] = new SystemMenuScreen(this);
	}

	public void paint(final Graphics graphics) {
		this.paintWithShadow(graphics);
		this.drawFrame(graphics);
		final Image tab = GameContext.imageCache.getImageById(67);
		Image selectedTab = GameContext.imageCache.getImageById(269);
		// The selected tab uses image 269 while its panel is open and image 66 while browsing
		// tabs.
		if (!this.panelOpen) {
			selectedTab = GameContext.imageCache.getImageById(66);
		}
		this.drawTabBar(
			graphics,
			tab,
			selectedTab,
			GameContext.imageCache.getImageById(56),
			GameContext.imageCache.getImageById(55),
			GameContext.imageCache.getImageById(53)
		);
		// Setting running on every paint keeps the panel's flag in step with panelOpen, which
		// keys, taps and onEvent change between frames.
		this.panels[this.selected].running = this.panelOpen;
		this.panels[this.selected].paint(graphics);
	}

	public final void reset() {
		this.selected = 0;
		this.panelOpen = false;
	}

	/**
	 * Lays tabs out from originX: tabs before the selection one tab width apart, the selected tab
	 * raised to selectY, then the tabs after it up to 6. icons holds eight icons side by side and
	 * panelTab eight labels stacked, each cut out by tab index.
	 */
	private void drawTabBar(final Graphics graphics, final Image tab, final Image selectedTab, final Image panelTab, final Image icons, final Image panelBottom) {
		final int iconWidth = icons.getWidth() / 8;
		final int labelHeight = panelTab.getHeight() / 8;
		for (int i = 0; i < this.selected; ++i) {
			graphics.drawImage(tab, this.originX + tab.getWidth() * i, this.originY, 0);
			Gfx.drawImageClipped(graphics, icons, this.originX + tab.getWidth() * i + 2, this.originY + 2, i * iconWidth, 0, iconWidth, icons.getHeight());
		}
		graphics.drawImage(selectedTab, this.originX + tab.getWidth() * this.selected, this.selectY, 0);
		Gfx.drawImageClipped(graphics, icons, this.originX + tab.getWidth() * this.selected + 4, this.originY + 3, this.selected * iconWidth, 0, iconWidth, icons.getHeight());
		Gfx.drawImageClipped(graphics, panelTab, this.originX + tab.getWidth() * this.selected + 18, this.originY + 5, 0, this.selected * labelHeight, panelTab.getWidth(), labelHeight);
		// Tabs after the selection start past the selected tab's own width, e.g. selected 2 puts
		// the next tab at 41 + 2 tab widths + the selected tab's width.
		int nextTabX = this.originX + tab.getWidth() * this.selected + selectedTab.getWidth();
		for (int j = this.selected + 1; j < 7; ++j) {
			graphics.drawImage(tab, nextTabX + tab.getWidth() * (j - (this.selected + 1)), this.originY, 0);
			Gfx.drawImageClipped(graphics, icons, nextTabX + tab.getWidth() * (j - (this.selected + 1)) + 2, this.originY + 2, j * iconWidth, 0, iconWidth, icons.getHeight());
		}
		graphics.drawImage(panelBottom, 34, 76, 0);
		++this.tick;
		final Image arrow = GameContext.imageCache.getImageById(58);
		int blinkShift = 0;
		// the side arrows blink every other frame
		if (this.tick % 2 == 0) {
			blinkShift = 2;
		}
		// The left arrow moves left and the right arrow at 211 moves right as blinkShift changes,
		// so they pulse apart and back.
		graphics.drawImage(arrow, 12 - blinkShift, 56, 0);
		Gfx.drawImageRegion(graphics, arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 2, 211 + blinkShift, 56, 0);
	}

	public void onSoftKey(int key) {
		// while a modal popup is shown only the confirm keys get through
		if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible && key != -5 && key != -6) {
			// Key 0 matches no case and falls to default, which hands it to the current panel.
			key = 0;
		}
		switch (key) {
		case Canvas.KEY_NUM8:
		case -2: {
			if (this.panelOpen) {
				this.panels[this.selected].onSoftKey(-2);
				return;
			}
			// Tabs 0 and 5 never open, so this key does nothing on them.
			if (this.selected != 0 && this.selected != 5) {
				this.panelOpen = true;
				return;
			}
			break;
		}
		case Canvas.KEY_NUM2:
		case -1: {
			if (this.panelOpen) {
				this.panels[this.selected].onSoftKey(-1);
				return;
			}
			break;
		}
		case Canvas.KEY_NUM4:
		case -3: {
			if (this.panelOpen) {
				this.panels[this.selected].onSoftKey(-3);
				return;
			}
			if (this.selected > 0) {
				this.switchTab(this.selected - 1);
				return;
			}
			// Moving left from tab 0 wraps to tab 6, and moving right from tab 6 wraps to tab 0.
			this.switchTab(6);
			return;
		}
		case Canvas.KEY_NUM6:
		case -4: {
			if (this.panelOpen) {
				this.panels[this.selected].onSoftKey(-4);
				return;
			}
			if (this.selected < 6) {
				this.switchTab(this.selected + 1);
				return;
			}
			this.switchTab(0);
			return;
		}
		case -6: {
			if (this.panelOpen) {
				this.panels[this.selected].onSoftKey(-6);
				return;
			}
			if (this.selected != 0 && this.selected != 5) {
				this.panelOpen = true;
				return;
			}
			break;
		}
		case Canvas.KEY_NUM5:
		case -5: {
			if (this.panelOpen) {
				this.panels[this.selected].onSoftKey(-5);
				return;
			}
			if (this.selected != 0 && this.selected != 5) {
				this.panelOpen = true;
				return;
			}
			break;
		}
		case -7: {
			if (this.panelOpen) {
				this.panels[this.selected].onSoftKey(-7);
				return;
			}
			// Back with no panel open closes the whole menu by clearing the overlay.
			GameContext.gameState.gameView.setOverlay(null);
			return;
		}
		default: {
			// Unlisted keys reach the current panel whether or not it is open.
			this.panels[this.selected].onSoftKey(key);
		}
		}
	}

	public final void switchTab(final int selected) {
		// onStop has to run before selected changes, or the new panel would be stopped instead of
		// the old one.
		this.panels[this.selected].onStop();
		this.selected = selected;
		this.panels[selected].onStart();
	}

	public final void onEvent(final int id, final int value, final Object source) {
		this.panelOpen = false;
	}

	public void onPointerPressed(final int x, final int y) {
		super.onPointerPressed(x, y);
		// The hit box assumes 19-pixel tabs before the selection and a 45-pixel selected tab;
		// tapping it toggles the panel, and closing sends the back key -7 to it.
		if (GameState.inRect(x, y, this.originX + 19 * this.selected, this.originY, 45, 19) && this.selected != 0 && this.selected != 5) {
			this.panelOpen = !this.panelOpen;
			if (!this.panelOpen) {
				this.panels[this.selected].onSoftKey(-7);
			}
			return;
		}
		if (this.panelOpen) {
			this.panels[this.selected].onPointerPressed(x, y);
			return;
		}
		int selected = -1;
		// Taps on the arrow boxes reuse the left and right key handling.
		if (GameState.inRect(x, y, 12, 56, 18, 16)) {
			this.onSoftKey(-3);
		} else if (GameState.inRect(x, y, 211, 56, 18, 16)) {
			this.onSoftKey(-4);
		} else if (GameState.inRect(x, y, this.originX, this.originY, 19 * this.selected, 19)) {
			// Taps on earlier tabs map to (x - originX) / 19, kept below the selection, e.g. x 70
			// with selected 3 gives tab 1.
			if ((selected = (x - this.originX) / 19) >= this.selected) {
				selected = this.selected - 1;
			}
		} else if (GameState.inRect(x, y, this.originX + 19 * this.selected + 45, this.originY, 19 * (8 - this.selected - 2), 19) && (selected = this.selected + 1 + (x - this.originX - 19 * this.selected - 45) / 19) >= 6) {
			selected = 6;
		}
		if (selected != -1) {
			this.switchTab(selected);
		}
	}
}
