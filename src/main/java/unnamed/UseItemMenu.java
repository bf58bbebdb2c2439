/*
 * Two-entry menu for the task screen's selected item: entry 0 uses the item and entry 1 cancels.
 * Both entries hide the menu.
 */
package unnamed;

public final class UseItemMenu extends ItemActionMenu {

	private final TaskScreen screen;

	public UseItemMenu(TaskScreen screen, int x, int y) {
		super(screen, x, y);
		this.screen = screen;
		this.items = new String[] { "\u4f7f\u7528", "\u53d6\u6d88" };
		this.setPosition(x, y);
	}

	public final void onConfirm() {
		switch (this.selected) {
			case 0:
				this.visible = false;
				// Kind 8 items (gems) open a gem slot popup; any other kind is used directly.
				if (this.screen.menu.getSelectedItem().kind == 8) {
					// The gem popup gets the hero's first equip slot, the selected item and this
					// menu.
					this.screen.overlay = new GemSlotHost(GameContext.gameState.hero.equipSlots[0], this.screen.menu.getSelectedItem(), this);
				} else {
					TaskScreen.activateItem(this.screen);
				}
				break;
			case 1:
				this.visible = false;
		}

	}
}
