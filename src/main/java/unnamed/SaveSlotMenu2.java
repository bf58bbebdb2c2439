/*
 * A two-slot save menu for the system screen. It draws slots 1 and 2 with their status and the
 * name of the selected slot. On confirm it starts a SavingDialog on a new thread or shows a
 * refusal page. While a dialog is visible, that dialog receives every key and pointer event.
 * onEvent clears the dialog and passes the result on to the parent screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public class SaveSlotMenu2 extends Trigger implements Listener {
    Dialog dialog;
    private Listener parent;
    /**
     * Either 0 or 1, standing for save slot 1 or 2.
     */
    protected int selected;
    /**
     * Indexed by slot number, so slots 1 and 2 are drawn at 126 and 156.
     */
    final int[] slotY = new int[]{97, 126, 156};

    public SaveSlotMenu2(SystemMenuScreen screen) {
        this.parent = screen;
    }

    protected void drawSlots(Graphics g) {
        super.paintWithShadow(g);

        // Entry 0 of the save names is skipped; each drawn slot matches selected plus one.
        for(int slot = 1; slot < GameContext.gameState.saveManager.saveNames.length; ++slot) {
            // The selected slot gets a lighter one-pixel border and white text; the others are
            // grey with black text.
            if (slot == this.selected + 1) {
                g.setColor(16510121);
                g.fillRect(51, this.slotY[slot] - 4 - 1, 138, 23);
                g.setColor(13285458);
                g.fillRect(52, this.slotY[slot] - 4, 136, 21);
                g.setColor(16777215);
            } else {
                g.setColor(6842482);
                g.fillRect(52, this.slotY[slot] - 4, 136, 21);
                g.setColor(0);
            }

            if (GameContext.gameState.saveManager.saveNames[slot] != null) {
                GameContext.font.drawAligned(g, "存档", 120, this.slotY[slot], 17);
            } else {
                GameContext.font.drawAligned(g, "空挡", 120, this.slotY[slot], 17);
            }
        }

        g.setColor(6842482);
        g.fillRect(52, 186, 136, 65);
        g.setColor(0);
        // The lower panel shows the full name of the selected slot, wrapped to 126 pixels.
        GameContext.font.drawWrapped(g, GameContext.gameState.saveManager.saveNames[this.selected + 1], 57, 187, 126);
    }

    public final void paint(Graphics g) {
        this.drawSlots(g);
        if (this.dialog != null && this.dialog.visible) {
            this.dialog.paint(g);
        }

        super.drawLeftButton(g, "确定");
        super.drawRightButton(g, "返回");
    }

    public void onSoftKey(int key) {
        if (this.dialog != null && this.dialog.visible) {
            this.dialog.onSoftKey(key);
        } else {
            switch(key) {
                case -7:
                    this.visible = false;
                    return;
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    this.chooseSlot();
                    return;
                case -2:
                case Canvas.KEY_NUM8:
                    // Down and up set the selection directly rather than toggling it.
                    this.selected = 1;
                    return;
                case -1:
                case Canvas.KEY_NUM2:
                    this.selected = 0;
                    return;
                default:
            }
        }
    }

    protected void chooseSlot() {
        // Saving is allowed only with a map slot under 100, an unchanged map and empty slot 0;
        // otherwise a message page is shown.
        if (GameContext.gameState.saveManager.currentMapId < 100) {
            EntityList entities = GameContext.gameState.entities;
            if (!entities.changed && GameContext.gameState.gameView.bosses[0] == null) {
                // The dialog reports back through onEvent, with this menu as its listener.
                SavingDialog saving = new SavingDialog(this, this.selected + 1);
                this.dialog = saving;
                (new Thread(saving)).start();
                return;
            }
        }

        TextPage page;
        (page = new TextPage()).setText("当前无法存盘");
        this.dialog = page;
    }

    public void onEvent(int result, int value, Object data) {
        this.dialog = null;
        // The saving thread reports 10 when done; the system menu then shows its notice.
        this.parent.onEvent(result, value, data);
    }

    public void onPointerPressed(int px, int py) {
        if (this.dialog != null && this.dialog.visible) {
            this.dialog.onPointerPressed(px, py);
        } else {
            int slot = -1;
            // Only the two slot rows respond; a tap elsewhere leaves slot at -1, which never
            // equals selected.
            if (GameState.inRect(px, py, 52, this.slotY[1] - 4, 136, 21)) {
                slot = 0;
            } else if (GameState.inRect(px, py, 52, this.slotY[2] - 4, 136, 21)) {
                slot = 1;
            }

            // A second tap on the selected slot saves to it.
            if (this.selected == slot) {
                this.chooseSlot();
            } else {
                if (slot != -1) {
                    this.selected = slot;
                }

            }
        }
    }
}
