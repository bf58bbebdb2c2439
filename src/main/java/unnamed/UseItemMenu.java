package unnamed;

public final class UseItemMenu extends ItemActionMenu {

	private final TaskScreen screen;

	public UseItemMenu(TaskScreen tc, int x, int y) {
		super(tc, x, y);
		this.screen = tc;
		this.labels = new String[] { "\u4f7f\u7528", "\u53d6\u6d88" };
		this.setPosition(x, y);
	}

	public final void onConfirm() {
		switch (this.mode) {
			case 0:
				this.visible = false;
				// Level 8 items open a gem slot popup; any other level is used directly.
				if (this.screen.menu.getTaskData().level == 8) {
					this.screen.popup = new GemSlotHost(GameContext.gameState.backpack.randomSeed[0], this.screen.menu.getTaskData(), this);
				} else {
					TaskScreen.activateItem(this.screen);
				}
				break;
			case 1:
				this.visible = false;
		}

	}
}
