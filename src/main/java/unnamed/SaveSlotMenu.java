/*
 * Menu for loading a saved game, listing save slots from index 1 upward. Keys move the selection
 * and confirm it, while taps select slot 1 or 2 and a second tap on the selected slot confirms.
 * Confirming an empty slot shows a message; otherwise a confirm dialog with this menu as listener
 * is opened. Its close event 10 clears caches and variables and starts a GameView for the chosen
 * slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public final class SaveSlotMenu
  extends SaveSlotMenu2
  implements Listener
{
  public SaveSlotMenu(SystemMenuScreen menu)
  {
    super(menu);
    // Index 0 is never shown or chosen; the selection stays between 1 and saveNames.length - 1.
    this.selected = 1;
  }
  
  protected final void drawSlots(Graphics g)
  {
    super.paintWithShadow(g);
    // Starts at 1 to match the selectable range.
    for (int i = 1; i < GameContext.gameState.saveManager.saveNames.length; i++)
    {
      if (i == this.selected)
      {
        g.setColor(16510121);
        // The highlighted slot gets a border one pixel larger on each side than the normal 136 by
        // 21 slot box.
        g.fillRect(51, this.slotY[i] - 4 - 1, 138, 23);
        g.setColor(13285458);
        g.fillRect(52, this.slotY[i] - 4, 136, 21);
        g.setColor(16777215);
      }
      else
      {
        g.setColor(6842482);
        g.fillRect(52, this.slotY[i] - 4, 136, 21);
        g.setColor(0);
      }
      if (GameContext.gameState.saveManager.saveNames[i] != null) {
        GameContext.font.drawAligned(g, "存档", 120, this.slotY[i], 17);
      } else {
        GameContext.font.drawAligned(g, "空挡", 120, this.slotY[i], 17);
      }
    }
    g.setColor(6842482);
    g.fillRect(52, 186, 136, 65);
    g.setColor(0);
    // The info box shows the stored text of the selected slot, which may be null for an empty
    // slot.
    GameContext.font.drawWrapped(g, GameContext.gameState.saveManager.saveNames[this.selected], 57, 187, 126);
    drawLeftButton(g, "确定");
    drawRightButton(g, "返回");
  }
  
  public final void onSoftKey(int softKey)
  {
    if ((this.dialog != null) && (this.dialog.visible))
    {
      this.dialog.onSoftKey(softKey);
      return;
    }
    switch (softKey)
    {
    case -6: 
    case -5: 
    case Canvas.KEY_NUM5: 
      chooseSlot();
      break;
    case -7: 
      this.visible = false;
      break;
    case -1: 
    case Canvas.KEY_NUM2: 
      if (this.selected > 1) {
        this.selected -= 1;
      }
      break;
    case -2: 
    case Canvas.KEY_NUM8: 
      if (this.selected < GameContext.gameState.saveManager.saveNames.length - 1) {
        this.selected += 1;
      }
      break;
    }
  }
  
  protected final void chooseSlot()
  {
    // A null name marks an empty slot, which shows a message instead of a confirmation.
    if (GameContext.gameState.saveManager.saveNames[this.selected] == null)
    {
      TextPage dialog;
      (dialog = new TextPage()).setText("没有存档");
      this.dialog = dialog;
      return;
    }
    ConfirmDialog confirm;
    (confirm = new ConfirmDialog("是否读取这个存档", this)).highlighted = true;
    this.dialog = confirm;
  }
  
  public final void onEvent(int closeType, int value, Object source)
  {
    switch (closeType)
    {
    // Before the new GameView is built, cached images, animation layers and script variables are
    // reset so nothing from the current game carries over.
    case 10: 
      this.dialog = null;
      GameContext.imageCache.clear();
      GameContext.animations.layers.clear();
      GameContext.gameState.variables = new IntMap();
      GameContext.screenManager.setScreen(new GameView(false, this.selected));
      break;
    }
  }
  
  public final void onPointerPressed(int px, int py)
  {
    if ((this.dialog != null) && (this.dialog.visible))
    {
      this.dialog.onPointerPressed(px, py);
      return;
    }
    int slot = -1;
    // Only slots 1 and 2 have tap boxes, using the same geometry drawSlots paints.
    if (GameState.inRect(px, py, 52, this.slotY[1] - 4, 136, 21)) {
      slot = 1;
    } else if (GameState.inRect(px, py, 52, this.slotY[2] - 4, 136, 21)) {
      slot = 2;
    }
    // A tap outside both boxes leaves slot at -1, which never equals selected, so nothing happens.
    if (this.selected == slot) {
      chooseSlot();
    } else if (slot != -1) {
      this.selected = slot;
    }
  }
}
