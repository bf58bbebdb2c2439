package unnamed;

public class ItemActionMenu extends OptionMenu {

	public void onConfirm() {
		switch(this.selected) {
		case 0:
			// The level check is skipped when Player2.cheatEnabled is set.
			if(this.item.menu.getSelectedItem().unlockLevel > GameContext.gameState.hero.level
					&& !Player2.cheatEnabled) {
				TextPage d = new TextPage();
				d.setText("等级不够无法装备");
				this.subDialog = d;
				return;
			}
			// The equip slot index is getLevel() - 1. Whatever occupies it is unequipped and
			// returned to the inventory before the new item takes its place.
			if(GameContext.gameState.hero.equipSlots[this.item.menu.getSelectedItem().getLevel()-1] != null) {
				GameContext.gameState.hero.equipSlots[this.item.menu.getSelectedItem().getLevel()-1].applyEffects();
				GameContext.gameState.hero.bag.addItem(GameContext.gameState.hero.equipSlots[this.item.menu.getSelectedItem().getLevel()-1], 1);
			}
			GameContext.gameState.hero.equipSlots[this.item.menu.getSelectedItem().getLevel()-1] = this.item.menu.getSelectedItem();
			// The item's effects are applied before the inventory records it as equipped and the
			// task list is refreshed.
			this.item.menu.getSelectedItem().runEffects(true);
			GameContext.gameState.hero.bag.removeAndRefresh(this.item.menu.getSelectedItem());
			item.refreshTasks();
			visible = false;
			TextPage done = new TextPage();
			done.setText("已装备");
			subDialog = done;
			break;
		case 1:
			// Only shared EquipItems can be upgraded.
			if(!((EquipItem)this.item.menu.getSelectedItem()).shared) {
				TextPage d = new TextPage();
				d.setText("此物品不能升级");
				subDialog = d;
				return;
			}
			this.visible = false;
			this.item.overlay = new UpgradeMenu(this.item.menu.getSelectedItem(), this);
			break;
		case 2:
			this.visible = false;
			// The gem screen opens only for level-1 items. For other levels the menu just closes.
			if(this.item.menu.getSelectedItem().level == 1)
				this.item.overlay = new GemSlotHost(this.item.menu.getSelectedItem(), this);
			break;
		case 3:
			this.visible = false;
		}
	}

	public final void onEvent(int selected, int action, Object data) {
		// Codes 10 and 100 both restart the owning screen so it reloads its data.
		if(selected==10)
			this.item.onStart();
		if(selected==100)
			this.item.onStart();
	}

	private final TaskScreen item;
	
	public ItemActionMenu(TaskScreen item, int x, int y) {
		super(x, y);
		this.item = item;
		// The four action labels are set only for level-1 items.
		if(item.menu.getSelectedItem().level == 1) {
			items = new String[] { "装备", "强化", "镶嵌", "取消" };
			this.setPosition(x, y);
		}
	}

}
