/*
 * Runs the option menu for the equipment slot chosen in ItemMenu. It paints that menu's slots and
 * description behind its own option list, and sends soft keys and pointer presses to the shared
 * popup first while it is visible. Confirming an option opens an upgrade, change or gem-slot
 * dialog on ItemMenu, or a text page on this menu. The choice made in a change dialog comes back
 * through onEvent, which writes the item into the hero's slot and refreshes the description.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EnhanceMenu extends OptionMenu {

    /**
     * Owner whose selected index names the hero equipment slot every option acts on; dialogs
     * opened from here are set as its subDialog.
     */
    private final ItemMenu itemMenu;

    public EnhanceMenu(ItemMenu itemMenu, int x, int y) {
        super(x, y);
        this.itemMenu = itemMenu;
        this.items = new String[]{"强化", "更换", "取消"};
        setPosition(x, y);
    }

    /**
     * Takes a caller-supplied option list, which onConfirm still reads by position 0, 1 and 2.
     */
    public EnhanceMenu(ItemMenu itemMenu, int x, int y, String[] options) {
        super(x, y);
        this.itemMenu = itemMenu;
        this.items = options;
        setPosition(x, y);
    }

    public final void onEvent(int eventId, int arg, Object data) {
        // Event 20 carries the chosen EquipItem, so the slot is replaced and the description
        // redrawn to match it.
        if (eventId == 20) {
            GameContext.gameState.hero.equipSlots[this.itemMenu.selected] = (EquipItem) data;
            this.itemMenu.refreshDescription();
        }
    }

    public final void setEquipMode(boolean equip) {
        // Passing false keeps whatever list is already set rather than restoring the default.
        if (equip) {
            this.items = new String[]{"强化", "装备", "取消"};
        }
    }

    public final void paint(Graphics graphics) {
        this.itemMenu.drawSlots();
        this.itemMenu.drawSelection();
        this.itemMenu.drawDescription(graphics);
        // Drawn after the item menu so the option list sits on top, and the popup is drawn last so
        // it covers everything.
        super.paint(graphics);
        this.itemMenu.drawLeftButton(graphics, "确定");
        this.itemMenu.drawRightButton(graphics, "返回");
        if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible) {
            GameContext.gameState.popup.paint(graphics);
        }
    }

    public final void onSoftKey(int keyCode) {
        if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible) {
            GameContext.gameState.popup.onSoftKey(keyCode);
            // While the popup is open it consumes the key, and its result code, not the raw key,
            // drives this menu.
            keyCode = GameContext.gameState.popup.result;
        }
        super.onSoftKey(keyCode);
    }

    public final void onConfirm() {
        switch (this.selected) {
            case 0:
                if (GameContext.gameState.hero.equipSlots[this.itemMenu.selected] == null) {
                    TextPage page = new TextPage();
                    page.setText("没有装备物品");
                    this.subDialog = page;
                    return;
                } else if (GameContext.gameState.hero.equipSlots[this.itemMenu.selected].shared) {
                    this.visible = false;
                    // Only an item with its shared flag set can be upgraded; this menu is hidden
                    // and passed along so the upgrade screen can return to it.
                    this.itemMenu.subDialog = new UpgradeMenu(GameContext.gameState.hero.equipSlots[this.itemMenu.selected], this);
                    this.visible = false;
                    return;
                } else {
                    TextPage page = new TextPage();
                    page.setText("此物品不能升级");
                    this.subDialog = page;
                    return;
                }
            case 1:
                // The dialog gets the slot index plus one, so slot 0 is passed as 1.
                this.itemMenu.subDialog = new EquipDialog(this.itemMenu, this.itemMenu.selected + 1);
                this.visible = false;
                return;
            case 2:
                // Only a kind-1 item opens the gem slot screen; an empty slot or any other kind
                // just closes this menu.
                if (GameContext.gameState.hero.equipSlots[this.itemMenu.selected] == null || GameContext.gameState.hero.equipSlots[this.itemMenu.selected].kind != 1) {
                    this.visible = false;
                    return;
                } else if (GameContext.gameState.hero.equipSlots[this.itemMenu.selected] == null) {
                    TextPage page = new TextPage();
                    page.setText("没有装备物品");
                    this.subDialog = page;
                    return;
                } else {
                    // Unlike the upgrade path, this menu stays visible while the gem-slot screen
                    // is open.
                    this.itemMenu.subDialog = new GemSlotHost(GameContext.gameState.hero.equipSlots[this.itemMenu.selected], this);
                    return;
                }
            case 3:
                this.visible = false;
                return;
            default:
                return;
        }
    }

    public final void onPointerPressed(int x, int y) {
        // Pointer presses are dropped entirely while the popup is showing.
        if (GameContext.gameState.popup == null || !GameContext.gameState.popup.visible) {
            super.onPointerPressed(x, y);
        }
    }
}
