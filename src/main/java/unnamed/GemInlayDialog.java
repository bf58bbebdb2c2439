package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A gem picker whose menu lists the bag's gems (kind 8). Confirming shows a yes/no overlay, and on
 * command 10 the selected gem is passed to the owner.
 */
public final class GemInlayDialog extends TaskScreen implements Listener {

    private int kind;
    private GemSlotHost owner;
    private int replaceGemId;

    public GemInlayDialog(GemSlotHost owner, int kind, int replaceGemId) {
        this.running = true;
        this.owner = owner;

        // The kind is fixed at 8 (gems), so the kind argument is not used.
        this.kind = 8;
        this.replaceGemId = replaceGemId;

        this.onStart();
    }

    public final ItemTemplate getStacks() {
        return GameContext.gameState.hero.bag.getStacksByCategory(this.kind);
    }

    public final void onSoftKey(int keyCode) {
        // Handles keys for an active global dialog first. After that, keyCode is replaced by the
        // dialog's result, so the code below sees the dialog's outcome instead of the raw key.
        if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible) {
            DialogManager dialog = GameContext.gameState.popup;
            if (keyCode == -5 || keyCode == -6) {
                if (keyCode == -6) {
                    // Key -6 is recorded as -5, so both confirm keys act the same.
                    dialog.result = -5;
                }
                if (dialog.autoAdvance) {
                    dialog.result = 0;
                    dialog.advance();
                } else {
                    if (!dialog.advance()) {
                        dialog.visible = false;
                        if (dialog.owner != null) {
                            dialog.owner.onEvent(dialog.left, dialog.pointerX, null);
                            dialog.owner = null;
                        }
                    } else {
                        dialog.result = keyCode;
                    }
                }

            } else {
                if (keyCode != -1 && keyCode != -2 && keyCode != -3 && keyCode != -4) {
                    dialog.result = 0;
                }
            }
            keyCode = GameContext.gameState.popup.result;
        }

        if (this.overlay != null && this.overlay.visible) {
            this.overlay.onSoftKey(keyCode);
            return;
        }

        this.menu.handleKey(keyCode);

        switch (keyCode) {
        case -6:
        case -5:
            if (this.menu.items == null) break;
            if (this.menu.items.length != 0) {
                // With replaceGemId 0 this is a plain inlay prompt. Otherwise it asks to replace
                // the named existing gem.
                if (this.replaceGemId == 0) this.overlay =
                    new ConfirmDialog(new StringBuffer().append("是否镶嵌").append(this.menu.getSelectedItem().getName()).append("?").toString(), this);
                else {
                    String name = GameContext.itemRegistry.getItem(this.replaceGemId).getName();
                    this.overlay =
                        new ConfirmDialog(new StringBuffer().append("是否将").append(name).append("替换成").append(this.menu.getSelectedItem().getName()).append("?").toString(), this);
                }

                break;
            }
            break;
        case -7:
            this.owner.dialog = null;
        }

    }

    public final void paint(Graphics g) {
        // A null menu list takes this branch too, where the check below rebuilds it.
        if (this.menu.items == null || this.menu.items.length > 0) {
            if (this.overlay != null && this.overlay.visible) {
                this.overlay.paint(g);
                if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible) GameContext.gameState.popup.paint(g);
                return;
            }
            if (this.menu.items == null) this.onStart();
            this.menu.paint(g);
            this.menu.drawSelection(this.running);


            this.drawLeftButton(g, "确定");
            this.drawRightButton(g, "返回");
            if (this.popup != null && this.popup.visible) this.popup.paint(g);
            if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible) GameContext.gameState.popup.paint(g);
            return;
        }

        g.setColor(0xffffff);
        GameContext.font.drawAligned(g, "没有可镶嵌的宝石", 120, 160, 17);
        this.drawLeftButton(g, "确定");
        this.drawRightButton(g, "返回");
    }

    public final void onEvent(int command, int arg, Object extra) {
        // Only command 10 clears the owner's dialog and hands over the selection. All other
        // commands are ignored.
        if (command == 10) {
            this.owner.dialog = null;
        } else {
            return;
        }

        this.owner.engrave(this.menu.getSelectedItem());
    }
}
