/*
 * Lists the bag's items of one category so one can be equipped into the equipment slot selected in
 * the owning ItemMenu. Keys and pointer presses go first to a visible overlay (the level warning)
 * and otherwise to the menu. Equipping puts the slot's old item back in the bag with its effects
 * removed, stores the new item and takes it from the bag, applies its effects, refreshes the
 * owner's description and closes the dialog by clearing owner.subDialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipDialog extends TaskScreen {

    private int kind;
    private ItemMenu owner;

    public EquipDialog(ItemMenu owner, int kind) {
        this.running = true;
        this.owner = owner;

        this.kind = kind;

        this.onStart();
    }

    public final ItemTemplate getStacks() {
        // The menu content comes from the hero's bag, filtered by the category given to the
        // constructor.
        return GameContext.gameState.hero.bag.getStacksByCategory(this.kind);
    }

    public final void onSoftKey(int key) {
        if (this.overlay != null && this.overlay.visible) {
            this.overlay.onSoftKey(key);
            return;
        }

        // The menu sees every key, including confirm and back, before the switch below acts on it.
        this.menu.handleKey(key);

        switch (key) {
        case -7:
            // Back closes the dialog by dropping the owner's reference to it; no item changes.
            this.owner.subDialog = null;
            break;
        case -6:
        case -5:
            this.openSelected();
        }

    }

    public final void paint(Graphics g) {
        // With an empty list only a message and the two button labels are drawn, and the menu
        // itself is not painted.
        if (this.menu.items.length > 0) {
            super.paint(g);
        } else {
            g.setColor(0xffffff);
            GameContext.font.drawAligned(g, "没有可装备物品", 120, 160, 17);
            this.drawLeftButton(g, "确定");
            this.drawRightButton(g, "返回");
        }
    }

    private void openSelected() {
        // Confirming an empty list does nothing.
        if (this.menu.items == null || this.menu.items.length == 0) return;
        // Player2.cheatEnabled bypasses the level requirement.
        if (this.menu.getSelectedItem().unlockLevel > GameContext.gameState.hero.level && !Player2.cheatEnabled) {
            // A too-low hero level shows a text overlay instead of equipping; later keys go to
            // that overlay while it is visible.
            TextPage text = new TextPage();
            text.setText("等级不够无法装备");
            this.overlay = text;
            return;
        }

        EquipItem item = this.menu.getSelectedItem();

        if (GameContext.gameState.hero.equipSlots[owner.selected] != null) {
            // The old item's bonuses are undone and it goes back to the bag before the new item's
            // are applied. Reversing this order would leave stale bonuses in place.
            GameContext.gameState.hero.equipSlots[owner.selected].removeEffects();
            GameContext.gameState.hero.bag.addItem(GameContext.gameState.hero.equipSlots[owner.selected], 1);

        }

        // The slot index is the one currently selected in the owning ItemMenu.
        GameContext.gameState.hero.equipSlots[owner.selected] = item;
        GameContext.gameState.hero.bag.removeAndRefresh(item);

        // Effects are applied with inBattle set to true, after the item is in its slot.
        this.menu.getSelectedItem().runEffects(true);

        this.owner.refreshDescription();
        // Clearing the owner's reference is what closes this dialog after a successful equip.
        this.owner.subDialog = null;
    }

    public final void onPointerPressed(int x, int y) {
        if (this.overlay != null && this.overlay.visible) {
            this.overlay.onPointerPressed(x, y);
        } else if (this.menu.handlePointer(x, y)) {
            // handlePointer returning true means the tap confirmed an entry, which is handled like
            // the confirm keys.
            this.openSelected();
        }
    }
}
