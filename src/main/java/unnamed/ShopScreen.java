/*
 * Drives a shop overlay with a buy tab listing fixed item ids and a sell tab listing the hero's
 * bag slots, both shown through one item panel. Outside detail mode, keys and taps switch tabs; in
 * detail mode the panel also receives keys, and confirm opens a trade dialog. A visible dialog
 * takes all input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Canvas;

public final class ShopScreen extends ConfirmScreen {

	ItemPanel panel = new ItemPanel(false);
	boolean sellMode; // true为卖出
	private boolean viewingDetail;
	private int[] itemIds; // 商店贩卖物品id
	Dialog dialog;
	private Listener parentScreen;
	private Graphics graphics;
	int counter;

	public ShopScreen() {
	}

	/**
	 * Fills the panel before refreshDescription is called, the same order that every tab switch
	 * uses.
	 */
	public ShopScreen(Listener listener, int[] itemIds) {
		this.parentScreen = listener;
		this.itemIds = itemIds;
		refreshItems();
		this.panel.refreshDescription();
	}

	/**
	 * Half price follows the mode. Sell mode lists one entry per bag slot with its stack size from
	 * getAllStacks; buy mode looks each id up, clears the counts and selects the first entry. In
	 * both modes the scroll bar is rebuilt for the new length.
	 */
	private void refreshItems() {
		panel.setHalfPrice(sellMode);
		/** 卖出模式，依次将背包中的物品依次加入商店物品表里 **/
		if (sellMode) {
			ItemTemplate shopItems = GameContext.gameState.hero.bag.getAllStacks();
			panel.items = shopItems.items;
			panel.itemCounts = shopItems.counts;
			this.scrollBar = new TextRenderer(191, 80, shopItems.items.length);
			return;
		}
		/** 买入模式 **/
		panel.items = new EquipItem[itemIds.length];
		this.scrollBar = new TextRenderer(191, 80, itemIds.length);
		for (int i = 0; i < panel.items.length; ++i) // 依次遍历
		{
			panel.items[i] = GameContext.itemRegistry.getItem(itemIds[i]);
			panel.itemCounts = null;
		}
		panel.selectedIndex = 0;
	}

	public final void paint(Graphics graphics) {
		this.graphics = graphics;
		super.paintWithShadow(graphics);
		drawFrame(graphics);
		this.panel.paint(graphics);
		this.panel.drawSelection(this.viewingDetail);
		this.scrollBar.draw(graphics, this.panel.selectedIndex);


		// Column of each tab's label and row of its icon in their sprite strips; tab 0 is buy and
		// tab 1 is sell, so activeTab indexes this array directly.
		int[] tabIds = new int[] { 7, 2 };

		int activeTab = 0;
		if (this.sellMode) {
			++activeTab;
		}
		Image tabImage = GameContext.imageCache.getImageById(67);

		Image activeTabImage = GameContext.imageCache.getImageById(269);
		if (!this.viewingDetail) {
			activeTabImage = GameContext.imageCache.getImageById(66);
		}

		Image iconImage = GameContext.imageCache.getImageById(56);
		Image labelImage = GameContext.imageCache.getImageById(55);
		GameContext.imageCache.getImageById(53);

		// The label strip holds 8 frames side by side and the icon strip 8 stacked rows, so one
		// frame is the width or the height divided by 8.
		int labelWidth = labelImage.getWidth() / 8;

		int iconHeight = iconImage.getHeight() / 8;
		int tab;

		// Tabs before the active one are drawn plainly at y 60, the active one is raised to 58,
		// and tabs after it shift by the active image's width; in sell mode tab 0 sits at 45 and
		// the active tab at 45 plus one tab width.
		for (tab = 0; tab < activeTab; ++tab) {
			this.graphics.drawImage(tabImage, 45 + tabImage.getWidth() * tab,
					60, 0);

			Gfx.drawImageClipped(this.graphics, labelImage, 45
					+ tabImage.getWidth() * tab + 2, 62, tabIds[tab] * labelWidth, 0, labelWidth,
					labelImage.getHeight());
		}

		this.graphics.drawImage(activeTabImage, 45 + tabImage.getWidth() * activeTab, 58,
				0);

		Gfx.drawImageClipped(this.graphics, labelImage, 45
				+ tabImage.getWidth() * activeTab + 4, 63, tabIds[activeTab] * labelWidth, 0, labelWidth,
				labelImage.getHeight());

		Gfx.drawImageClipped(this.graphics, iconImage, 45
				+ tabImage.getWidth() * activeTab + 18, 65, 0, tabIds[activeTab] * iconHeight,
				iconImage.getWidth(), iconHeight);

		int afterActiveX = 45 + tabImage.getWidth() * activeTab + activeTabImage.getWidth();

		for (tab = activeTab + 1; tab < tabIds.length; ++tab) {
			this.graphics.drawImage(tabImage, afterActiveX + tabImage.getWidth()
					* (tab - (activeTab + 1)), 60, 0);

			Gfx.drawImageClipped(this.graphics, labelImage, afterActiveX
					+ tabImage.getWidth() * (tab - (activeTab + 1)) + 2, 62, tabIds[tab]
					* labelWidth, 0, labelWidth, labelImage.getHeight());
		}

		// Painted after the tabs so the dialog lies on top.
		if (this.dialog != null && this.dialog.visible) {
			this.dialog.paint(graphics);
		}
		super.drawLeftButton(graphics, "确定");
		super.drawRightButton(graphics, "返回");
	}

	private void openTradeDialog() {
		// Does nothing on an empty list. In sell mode, kind-7 items and items of rarity 3 or more
		// get a message page instead of a quantity dialog.
		if (this.panel.items != null && this.panel.items.length != 0) {
			if (this.sellMode && this.panel.getSelectedItem().getKind() == 7) {
				TextPage textPage = new TextPage();
				textPage.setText("任务物品不能卖");
				this.dialog = textPage;
				return;
			}
			if (this.sellMode
					&& this.panel.getSelectedItem().rarity >= 3) {
				TextPage textPage = new TextPage();
				textPage.setText("史诗物品不能卖");
				this.dialog = textPage;
				return;
			} else {
				QuantityDialog quantityDialog = new QuantityDialog(this);
				if (this.sellMode) {
					quantityDialog.setText("卖出物品");
				} else {
					quantityDialog.setText("购买物品");
				}
				this.dialog = quantityDialog;
				return;
			}
		}
	}

	public final void onSoftKey(int key) {
		//页面响应提示框的按键
		if (this.dialog != null && this.dialog.visible) {
			this.dialog.onSoftKey(key);
			return;
		}
		// The panel sees every key in detail mode, and the switch below still runs for the same
		// key.
		if (this.viewingDetail) {
			this.panel.handleKey(key);
		}
		
		switch (key) {
		// The right soft key leaves detail mode first; otherwise it hides the screen and calls the
		// parent once with left and -1, then drops the reference so a repeat press does not call
		// it again.
		case -7:
			if (this.viewingDetail) {
				this.viewingDetail = false;
				break;
			}
			this.visible = false;
			if (this.parentScreen != null) {
				this.parentScreen.onEvent(super.left, -1, null);
				this.parentScreen = null;
			}
			break;
		case -4:
		// In detail mode this falls into the buy case, which then only breaks, so tabs never
		// switch in detail mode.
		case Canvas.KEY_NUM6: //卖出
			if (!this.viewingDetail) {
				this.sellMode = true;
				this.refreshItems();
				this.panel.refreshDescription();
				break;
			}
		case -3:
		case Canvas.KEY_NUM4: //买入
			if (!this.viewingDetail) {
				this.sellMode = false;
				this.refreshItems();
				this.panel.refreshDescription();
				break;
			}
			break;
		case -6:
		case -5:
		// OK in detail mode opens the trade dialog; otherwise it falls through and enters detail
		// mode like the down key.
		case Canvas.KEY_NUM5: //OK keys
			if (this.viewingDetail) {
				this.openTradeDialog();
				break;
			}
		case -2:
		case Canvas.KEY_NUM8: //down key
			//down,不弹出对话框
			this.viewingDetail = true;
			break;
		case -1:
		case Canvas.KEY_NUM2:
			//up key
			if (this.viewingDetail && this.panel.atEdge) {
				this.viewingDetail = false;
				break;
			}
		}

	}

	public final void onPointerPressed(int x, int y) {
		if (this.dialog != null && this.dialog.visible) {
			this.dialog.onPointerPressed(x, y);
			return;
		}
		// A tap the panel handles opens the trade dialog, and the tab checks below still run for
		// the same tap.
		if (this.viewingDetail && this.panel.handlePointer(x, y)) {
			this.openTradeDialog();
		}
		super.onPointerPressed(x, y);
		int activeTab = 0;
		if (this.sellMode) {
			activeTab = 1;
		}
		// 点击当前标签切换浏览状态
		if (GameState.inRect(x, y, 45 + activeTab * 19, 60, 45, 19)) {
			this.viewingDetail = !this.viewingDetail;
			return;
		}
		// The fixed areas are the sell tab at 90 and the buy tab at 45, each 19 pixels square, and
		// they switch tabs only outside detail mode.
		if (GameState.inRect(x, y, 90, 60, 19, 19)) {
			if (!this.viewingDetail) {
				this.sellMode = true;
				this.refreshItems();
				this.panel.refreshDescription();
				return;
			}
		} else if (GameState.inRect(x, y, 45, 60, 19, 19)
				&& !this.viewingDetail) {
			this.sellMode = false;
			this.refreshItems();
			this.panel.refreshDescription();
		}
	}

	/**
	 * Returns the value before incrementing, so the first call gives 0.
	 */
	static int nextCounter(ShopScreen shop) {
		return shop.counter++;
	}

}
