package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuantityDialog
  extends ItemInfo
{
  private DialogScreen dialog;
  private final Popup shop;
  private boolean decreaseFlash;
  private boolean increaseFlash;
  
  public QuantityDialog(Popup popupShop)
  {
    this.shop = popupShop;
  }
  
  public final void setText(String str)
  {
    // Each new text resets the quantity to 1; the suffix leaves room for the number.
    this.shop.quantity = 1;
    super.setText(str + "$  ");
  }
  
  public final void drawLines(Graphics graphics)
  {
    super.drawLines(graphics);
    graphics.setColor(16777215);
    if (this.shop.sell) {
      this.textRenderer.drawString(graphics, "卖出个数", this.textX, this.textY, 36);
    } else {
      this.textRenderer.drawString(graphics, "购买个数", this.textX, this.textY, 36);
    }
    // A flash flag lasts one paint: the arrow on the pressed side is drawn shifted and the flag
    // cleared.
    if (this.decreaseFlash)
    {
      this.textRenderer.drawString(graphics, "< ", 100, this.textY, 40);
      this.textRenderer.drawString(graphics, ">", 140, this.textY, 36);
      this.textRenderer.drawString(graphics, "" + this.shop.quantity, 120, this.textY, 33);
      this.decreaseFlash = false;
      return;
    }
    if (this.increaseFlash)
    {
      this.textRenderer.drawString(graphics, "<", 100, this.textY, 40);
      this.textRenderer.drawString(graphics, " >", 140, this.textY, 36);
      this.textRenderer.drawString(graphics, "" + this.shop.quantity, 120, this.textY, 33);
      this.increaseFlash = false;
      return;
    }
    this.textRenderer.drawString(graphics, "<", 100, this.textY, 40);
    this.textRenderer.drawString(graphics, ">", 140, this.textY, 36);
    this.textRenderer.drawString(graphics, "" + this.shop.quantity, 120, this.textY, 33);
  }
  
  public final void paint(Graphics graphics)
  {
    super.paint(graphics);
    if ((this.dialog != null) && (this.dialog.visible)) {
      this.dialog.paint(graphics);
    }
  }
  
  public final void onKey(int keyCode)
  {
    if ((this.dialog != null) && (this.dialog.visible))
    {
      this.dialog.onKey(keyCode);
      return;
    }
    switch (keyCode)
    {
    case -7: 
      this.visible = false;
      break;
    case -6: 
    case -5: 
    case 53: 
      // Confirming with quantity 0 shows a prompt and keeps the dialog open.
      ItemInfo myDialog = new ItemInfo();
      if (this.shop.sell)
      {
        if (this.shop.quantity == 0)
        {
          myDialog.setText("请输入卖出个数");
          this.dialog = myDialog;
          break;
        }
        Bag bag = Game.gameState.backpack.bag;
        ItemType page = this.shop.item.getPage();
        int count = this.shop.quantity;
        // One item is removed per unit sold.
        for (int i = 0; i < count; i++) {
          bag.remove(page);
        }
        // selling returns half of the price
        Game.gameState.backpack.addGold(this.shop.item.getPage().cost * this.shop.quantity >> 1);
        myDialog.setText("已经卖出");
        this.shop.listener = myDialog;
        this.visible = false;
        StockInfo stock = Game.gameState.backpack.bag.getStock();
        // After selling, the shop list is rebuilt from the bag, and the index steps back when it
        // was past the first entry.
        this.shop.item.entries = stock.entries;
        this.shop.item.limits = stock.limits;
        if (this.shop.item.count > 0)
        {
          this.shop.item.count -= 1;
          if (this.shop.item.count < this.shop.item.maxCount) {
            // When the index falls under the visible start, the start moves back a whole page of
            // 6.
            this.shop.item.maxCount -= 6;
          }
        }
        this.shop.item.reset();
        break;
      }
      if (this.shop.quantity == 0)
      {
        myDialog.setText("请输入购买个数");
        this.dialog = myDialog;
        break;
      }
      // Gold is only checked here; it is spent after canPlace succeeds, so a full bag costs
      // nothing.
      if (this.shop.item.getPage().cost * this.shop.quantity > Game.gameState.backpack.getGold())
      {
        myDialog.setText("您的金钱不够");
      }
      else
      {
        ItemType page;
        // Shared item types are copied so each bought stack is its own object.
        if (this.shop.item.getPage().shared) {
          page = this.shop.item.getPage().copy();
        } else {
          page = this.shop.item.getPage();
        }
        if (Game.gameState.backpack.bag.canPlace(page, this.shop.quantity))
        {
          Game.gameState.backpack.spendGold(this.shop.item.getPage().cost * this.shop.quantity);
          myDialog.setText("购买成功");
        }
        else
        {
          myDialog.setText("背包位置不够");
        }
      }
      // The result message is handed to the shop to show, and this dialog closes.
      this.shop.listener = myDialog;
      this.visible = false;
      break;
    case -4: 
    case 54: 
      // Without limits the quantity has no upper bound; otherwise it is capped by the limit of the
      // current entry.
      if (this.shop.item.limits == null) {
        this.increaseFlash = true;
      } else if (this.shop.quantity < this.shop.item.limits[this.shop.item.count]) {
        this.increaseFlash = true;
      } else {
        break;
      }
      Popup.reset(this.shop);
      break;
    case -3: 
    case 52: 
      // Quantity never goes below 0.
      if (this.shop.quantity > 0) {
        this.decreaseFlash = true;
      } else {
        break;
      }
      this.shop.quantity -= 1;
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
    // The arrow boxes sit 13 pixels above textY to cover the drawn glyphs.
    if (Fonts.inRect(x, y, 87, this.textY - 11 - 2, 15, 15)) {
      onKey(-3);
    } else if (Fonts.inRect(x, y, 138, this.textY - 11 - 2, 15, 15)) {
      onKey(-4);
    }
    // The confirm and back buttons are 29 by 15 boxes at fixed screen positions.
    int[][] buttons = { { 34, 250 }, { 174, 250 } };
    if (Fonts.inRect(x, y, buttons[0][0], buttons[0][1], 29, 15)) {
      onKey(-6);
    } else if (Fonts.inRect(x, y, buttons[1][0], buttons[1][1], 29, 15)) {
      onKey(-7);
    }
  }
}
