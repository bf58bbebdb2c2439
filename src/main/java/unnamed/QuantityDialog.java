/*
 * Quantity picker shown over a shop: it edits the shop's shared counter with left and right keys
 * or arrow taps, then on confirm sells or buys that many of the panel's selected item. Results are
 * handed to the shop's own dialog field, and this page hides itself, while zero-count prompts stay
 * in a nested dialog here. Whenever that nested dialog is visible it takes all keys and taps and
 * is painted on top. Selling also rebuilds the panel's item list from the bag and repairs the
 * selection.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public final class QuantityDialog
  extends TextPage
{
  /**
   * Nested message page for a zero-count prompt; it blocks input to this page while visible.
   */
  private Dialog dialog;
  private final ShopScreen shop;
  /**
   * Each flash flag is set by one key press and cleared by the next drawLines, so the arrow drawn
   * with an extra space shifts for a single frame.
   */
  private boolean decreaseFlash;
  private boolean increaseFlash;
  
  public QuantityDialog(ShopScreen shop)
  {
    this.shop = shop;
  }
  
  /**
   * Opening the picker with new text always restarts the counter at 1.
   */
  public final void setText(String str)
  {
    this.shop.counter = 1;
    super.setText(str + "$  ");
  }
  
  /**
   * The counter is centred at x 120 between the two arrows drawn at 100 and 140.
   */
  public final void drawLines(Graphics graphics)
  {
    super.drawLines(graphics);
    graphics.setColor(16777215);
    if (this.shop.sellMode) {
      this.font.drawAligned(graphics, "卖出个数", this.offset, this.y, 36);
    } else {
      this.font.drawAligned(graphics, "购买个数", this.offset, this.y, 36);
    }
    if (this.decreaseFlash)
    {
      this.font.drawAligned(graphics, "< ", 100, this.y, 40);
      this.font.drawAligned(graphics, ">", 140, this.y, 36);
      this.font.drawAligned(graphics, "" + this.shop.counter, 120, this.y, 33);
      this.decreaseFlash = false;
      return;
    }
    if (this.increaseFlash)
    {
      this.font.drawAligned(graphics, "<", 100, this.y, 40);
      this.font.drawAligned(graphics, " >", 140, this.y, 36);
      this.font.drawAligned(graphics, "" + this.shop.counter, 120, this.y, 33);
      this.increaseFlash = false;
      return;
    }
    this.font.drawAligned(graphics, "<", 100, this.y, 40);
    this.font.drawAligned(graphics, ">", 140, this.y, 36);
    this.font.drawAligned(graphics, "" + this.shop.counter, 120, this.y, 33);
  }
  
  public final void paint(Graphics graphics)
  {
    super.paint(graphics);
    if ((this.dialog != null) && (this.dialog.visible)) {
      this.dialog.paint(graphics);
    }
  }
  
  public final void onSoftKey(int keyCode)
  {
    if ((this.dialog != null) && (this.dialog.visible))
    {
      this.dialog.onSoftKey(keyCode);
      return;
    }
    switch (keyCode)
    {
    case -7: 
      this.visible = false;
      break;
    case -6: 
    case -5: 
    case Canvas.KEY_NUM5: 
      // Built in every confirm path; whether it lands in this.dialog or shop.dialog decides
      // whether this page stays open.
      TextPage myDialog = new TextPage();
      if (this.shop.sellMode)
      {
        // A zero count keeps this page open and shows a prompt instead of selling nothing.
        if (this.shop.counter == 0)
        {
          myDialog.setText("请输入卖出个数");
          this.dialog = myDialog;
          break;
        }
        Inventory bag = GameContext.gameState.hero.bag;
        EquipItem item = this.shop.panel.getSelectedItem();
        int count = this.shop.counter;
        // Removes one unit per pass; the payout is cost*counter shifted right by one, so 3 units
        // at cost 15 give 45>>1 = 22, rounding down.
        for (int i = 0; i < count; i++) {
          bag.removeAndRefresh(item);
        }
        // selling returns half of the price
        GameContext.gameState.hero.addMoney(this.shop.panel.getSelectedItem().cost * this.shop.counter >> 1);
        myDialog.setText("已经卖出");
        this.shop.dialog = myDialog;
        this.visible = false;
        ItemTemplate stock = GameContext.gameState.hero.bag.getAllStacks();
        // After selling, the shop list is rebuilt from the bag, and the index steps back when the
        // sold stack was the last one and is gone.
        this.shop.panel.items = stock.items;
        this.shop.panel.itemCounts = stock.counts;
        // Example: 5 stacks with index 4 selected, the whole stack sold, leaves 4 stacks, so the
        // index becomes 3; if that drops below scrollOffset, the view scrolls back one page of 6.
        if (this.shop.panel.selectedIndex >= stock.items.length && this.shop.panel.selectedIndex > 0)
        {
          this.shop.panel.selectedIndex -= 1;
          if (this.shop.panel.selectedIndex < this.shop.panel.scrollOffset) {
            this.shop.panel.scrollOffset -= 6;
          }
        }
        this.shop.panel.refreshDescription();
        break;
      }
      if (this.shop.counter == 0)
      {
        myDialog.setText("请输入购买个数");
        this.dialog = myDialog;
        break;
      }
      // Gold is only checked here; it is spent after addItem succeeds, so a full bag costs
      // nothing.
      if (this.shop.panel.getSelectedItem().cost * this.shop.counter > GameContext.gameState.hero.getMoney())
      {
        myDialog.setText("您的金钱不够");
      }
      else
      {
        EquipItem item;
        // Shared items go into the bag as a copy() so the bag gets its own instance; others are
        // added as the panel's own object.
        if (this.shop.panel.getSelectedItem().shared) {
          item = this.shop.panel.getSelectedItem().copy();
        } else {
          item = this.shop.panel.getSelectedItem();
        }
        if (GameContext.gameState.hero.bag.addItem(item, this.shop.counter))
        {
          GameContext.gameState.hero.spendMoney(this.shop.panel.getSelectedItem().cost * this.shop.counter);
          myDialog.setText("购买成功");
        }
        else
        {
          myDialog.setText("背包位置不够");
        }
      }
      this.shop.dialog = myDialog;
      this.visible = false;
      break;
    case -4: 
    case Canvas.KEY_NUM6: 
      // A null itemCounts leaves the counter uncapped; otherwise it cannot pass the selected
      // stack's count.
      if (this.shop.panel.itemCounts == null) {
        this.increaseFlash = true;
      } else if (this.shop.counter < this.shop.panel.itemCounts[this.shop.panel.selectedIndex]) {
        this.increaseFlash = true;
      } else {
        break;
      }
      ShopScreen.nextCounter(this.shop);
      break;
    case -3: 
    case Canvas.KEY_NUM4: 
      // Stops at zero, so the count never goes negative.
      if (this.shop.counter > 0) {
        this.decreaseFlash = true;
      } else {
        break;
      }
      this.shop.counter -= 1;
      break;
    }
  }
  
  public final void onPointerPressed(int x, int y)
  {
    if ((this.dialog != null) && (this.dialog.visible))
    {
      this.dialog.onPointerPressed(x, y);
      return;
    }
    // The arrow boxes sit 13 pixels above y to cover the drawn glyphs.
    if (GameState.inRect(x, y, 87, this.y - 11 - 2, 15, 15)) {
      onSoftKey(-3);
    } else if (GameState.inRect(x, y, 138, this.y - 11 - 2, 15, 15)) {
      onSoftKey(-4);
    }
    // Taps on these two 29 by 15 boxes act like key codes -6 (confirm) and -7 (close); they are
    // tested even after an arrow hit.
    int[][] buttons = { { 34, 250 }, { 174, 250 } };
    if (GameState.inRect(x, y, buttons[0][0], buttons[0][1], 29, 15)) {
      onSoftKey(-6);
    } else if (GameState.inRect(x, y, buttons[1][0], buttons[1][1], 29, 15)) {
      onSoftKey(-7);
    }
  }
}
