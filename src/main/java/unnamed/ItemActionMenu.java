package unnamed;

public class ItemActionMenu extends OptionMenu {

	public void onConfirm() {
		switch(this.selected) {
		case 0:
			// The level check is skipped when Player2.cheatEnabled is set.
			if(this.screen.menu.getSelectedItem().unlockLevel > GameContext.gameState.hero.level
					&& !Player2.cheatEnabled) {
				TextPage d = new TextPage();
				d.setText("等级不够无法装备");
				this.subDialog = d;
				return;
			}
			// The equip slot index is getKind() - 1. Whatever occupies it is unequipped and
			// returned to the inventory before the new item takes its place.
			if(GameContext.gameState.hero.equipSlots[this.screen.menu.getSelectedItem().getKind()-1] != null) {
				GameContext.gameState.hero.equipSlots[this.screen.menu.getSelectedItem().getKind()-1].removeEffects();
				GameContext.gameState.hero.bag.addItem(GameContext.gameState.hero.equipSlots[this.screen.menu.getSelectedItem().getKind()-1], 1);
			}
			GameContext.gameState.hero.equipSlots[this.screen.menu.getSelectedItem().getKind()-1] = this.screen.menu.getSelectedItem();
			// The item's effects are applied before the inventory records it as equipped and the
			// item list is refreshed.
			this.screen.menu.getSelectedItem().runEffects(true);
			GameContext.gameState.hero.bag.removeAndRefresh(this.screen.menu.getSelectedItem());
			screen.refreshItems();
			visible = false;
			TextPage done = new TextPage();
			done.setText("已装备");
			subDialog = done;
			break;
		case 1:
			// Only shared EquipItems can be upgraded.
			if(!this.screen.menu.getSelectedItem().shared) {
				TextPage d = new TextPage();
				d.setText("此物品不能升级");
				subDialog = d;
				return;
			}
			this.visible = false;
			this.screen.overlay = new UpgradeMenu(this.screen.menu.getSelectedItem(), this);
			break;
		case 2:
			this.visible = false;
			// The gem screen opens only for kind-1 items. For other kinds the menu just closes.
			if(this.screen.menu.getSelectedItem().kind == 1)
				this.screen.overlay = new GemSlotHost(this.screen.menu.getSelectedItem(), this);
			break;
		case 3:
			this.visible = false;
		}
	}

	public final void onEvent(int code, int action, Object data) {
		// Codes 10 and 100 both restart the owning screen so it reloads its data.
		if(code==10)
			this.screen.onStart();
		if(code==100)
			this.screen.onStart();
	}

	private final TaskScreen screen;
	
	public ItemActionMenu(TaskScreen screen, int x, int y) {
		super(x, y);
		this.screen = screen;
		// The four action labels are set only for kind-1 items.
		if(screen.menu.getSelectedItem().kind == 1) {
			items = new String[] { "装备", "强化", "镶嵌", "取消" };
			this.setPosition(x, y);
		}
	}

}
