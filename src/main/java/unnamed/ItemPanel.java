/*
 * Shows items in a grid of 6 columns by 3 rows that scrolls six items (one row) at a time, beside
 * a description box and a status bar of resources. The caller fills items, and optionally
 * itemCounts. handleKey and handlePointer move selectedIndex and scrollOffset, then call
 * refreshDescription to rebuild descLines. paint reads that state each frame and also advances the
 * description's auto-scroll. paint stores its Graphics for drawSelection to reuse, so
 * drawSelection must run after paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Canvas;

//道具包顶层管理
public final class ItemPanel {
	private boolean halfPrice = false;//是否半价出售
	private int wrapWidth = 150;//文本折行宽度
	private static int[][] textPos = { { 45, 196 }, { 143, 196 } };//各区域文字输出起始坐标
	private Graphics graphics;//绘图上下文
	public EquipItem[] items;//装备物品数组
	public int[] itemCounts;//物品对应数量
	/**
	 * The methods here change this only by 6 or reset it to 0, so it always starts on a row
	 * boundary.
	 */
	public int scrollOffset;//数据项滚动偏移
	public int selectedIndex;//数据项当前选中索引
	private String[] descLines;//当前选中物品描述切分后的各行
	/**
	 * The number of pixels the description is shifted upward; each text line is 13 pixels tall.
	 */
	private int lineScroll;//描述文字滚动偏移
	/**
	 * Counts frames once the text is longer than three lines. After it reaches 10, lineScroll
	 * moves 2 pixels on every paint until it wraps.
	 */
	private int scrollTick = 0;//滚动间隔计时
	private int[][] iconPos = { { 45, 235 }, { 45 + 63, 235 }, { 45 + 110, 235 } };//状态栏图标与文字坐标

	/**
	 * Set by an up move that cannot go further or finds no items, and cleared by down and right
	 * moves.
	 */
	public boolean atEdge;

	// 参数未被使用，始终不处于半价状态
	public ItemPanel(boolean needsWrap) {
	}

	//物品价格是否减半
	final void setHalfPrice(boolean half){
		this.halfPrice = half;
	}

	/**
	 * descLines and lineScroll are left unchanged, so the old description stays on screen until
	 * refreshDescription runs.
	 */
	final void resetScroll() {
		this.selectedIndex = 0;
		scrollOffset = 0;
	}

	// 绘制界面所需元素,包括物品清单、物品说明以及状态栏资源数量
	public final void paint(Graphics g) {
		graphics = g;
		int l = 0;
		// 绘制一部分道具栏的背景
		Image slotImg = GameContext.imageCache.getImageById(57);
		// Draws 18 slot backgrounds, each cell 25 pixels wide and 28 tall, starting at (46, 81).
		for (int column = 0; column < 6; column++){
			for (int row = 0; row < 3; row++){
				this.graphics.drawImage(slotImg, 46 + 25 * column, 81 + 28 * row, 0);
			}
		}
		Image numImg = GameContext.imageCache.getImageById(71);
		// 在界面上画出物品或装备的图标和其它状态数据
		Image starImg = GameContext.imageCache.getImageById(70);
		int itemIndex;
		// l is the slot position relative to the scroll offset, and the loop stops after 18 slots.
		// For example, with scrollOffset 6 and itemIndex 10, l is 4 (column 4, row 0), so the icon
		// is drawn at (150, 83).
		for (itemIndex = this.scrollOffset; itemIndex < this.items.length; ){
			if ((l = itemIndex - this.scrollOffset) >= 18 || itemIndex >= this.items.length){
				break;
			}
			this.items[itemIndex].drawIcon(this.graphics, 46 + l % 6 * 25 + 4, 81 + l / 6 * 28 + 2);
			// Kinds 0 and 7 show a stack count; any other kind shows a star with a number.
			// itemCounts may be null, and then counted items show no number.
			if (this.itemCounts != null && (this.items[itemIndex].getKind() == 0 || this.items[itemIndex].getKind() == 7)){
				Gfx.drawNumber(this.graphics, numImg, this.itemCounts[itemIndex], 46 + l % 6 * 25 + 24 - 1, 81 + l / 6 * 28 + 24 - 1, 40);
			}
			else if (this.items[itemIndex].getKind() != 0 && this.items[itemIndex].getKind() != 7) {
				// Only shared items show a star. Its number is currentIndex of the Timeline held
				// in effects[0], plus one, so index 0 shows as 1.
				if (this.items[itemIndex].shared)
				{
					int starIdx = ((Timeline)this.items[itemIndex].effects[0]).currentIndex;
					starIdx++;
					this.graphics.drawImage(starImg, 46 + l % 6 * 25 + 24 - 8, 81 + l / 6 * 28 + 24 - 1, 40);
					Gfx.drawNumber(this.graphics, numImg, starIdx, 46 + l % 6 * 25 + 24 - 1, 81 + l / 6 * 28 + 24 - 1, 40);
				}
			}
			itemIndex++;
		}
		// 绘制物品说明的背景
		Image descBg = GameContext.imageCache.getImageById(53);
		this.graphics.drawImage(descBg, 34, 180, 0);
		// 在物品说明区域中
		this.graphics.setColor(15324578);
		// descLines is null before the first refresh and whenever the list is empty.
		if (this.descLines == null) {
			GameContext.font.drawAligned(this.graphics, "没有物品", 120, textPos[0][1], 17);
		} else {
			// 半价时显示一半的价格
			if (this.halfPrice) {
				// The shift halves the price and rounds down; a cost of 75 shows as 37.
				GameContext.font.drawAligned(this.graphics, new StringBuffer().append("价格：").append(this.items[this.selectedIndex].cost >> 1).toString(), 191, 165, 24);
			} else {
				GameContext.font.drawAligned(this.graphics, new StringBuffer().append("价格：").append(this.items[this.selectedIndex].cost).toString(), 191, 165, 24);
			}
			GameContext.font.drawAligned(this.graphics, new StringBuffer().append("名称：").append(this.items[this.selectedIndex].getName()).toString(), textPos[0][0], textPos[0][1], 36);
			// Clips to a 39-pixel band, which fits three 13-pixel lines; longer text scrolls
			// through this window.
			this.graphics.setClip(0, textPos[0][1], 240, 39);
			// 描述文字超过三行时就让其自动滚动
			if (this.descLines.length > 3) {
				this.scrollTick++;
				if (this.scrollTick >= 10) {
					this.lineScroll += 2;
					// The text wraps back once it has scrolled through its full height; for
					// example, 5 lines wrap at 65 pixels. scrollTick also resets, so the 10-frame
					// pause repeats.
					if (this.lineScroll >= 13 * this.descLines.length) {
						this.lineScroll = 0;
						this.scrollTick = 0;
					}
				}
			}
			for (l = 0; l < this.descLines.length; l++) {
				GameContext.font.drawAligned(this.graphics, this.descLines[l], textPos[0][0], textPos[0][1] + l * 13 - this.lineScroll, 0);
			}
			// Restores the full 240 by 320 clip so later drawing is not cut off.
			this.graphics.setClip(0, 0, 240, 320);
		}
		drawIcons(g);
	}

	public final EquipItem getSelectedItem(){
		return items[selectedIndex];
	}

	// 在选中的物品格子上绘制边框
	public final void drawSelection(boolean alwaysDraw) {
		// Draws nothing when the flag is false or there is no item to select.
		if (!alwaysDraw || this.descLines == null){
			return;
		}
		this.graphics.setColor(11392630);
		this.graphics.drawRect(46 + (this.selectedIndex - this.scrollOffset) % 6 * 25, 81 + (this.selectedIndex - this.scrollOffset) / 6 * 28, 24, 24);
	}

	// 根据选中格子计算光标坐标，高16位为x，低16位为y
	public final int getCursorPosition() {
		// The cursor sits two wide-character advances to the right of cells in the left half (x
		// below 120) and to the left of the others. For example, x 146 and y 109 pack to (146 <<
		// 16) | 109; read them back with >> 16 and & 0xFFFF.
		int targetY = 81 + (this.selectedIndex - this.scrollOffset) / 6 * 28;
		int shiftX;
		if (46 + (this.selectedIndex - this.scrollOffset) % 6 * 25 < 120){
			shiftX = 46 + (this.selectedIndex - this.scrollOffset) % 6 * 25 + (GameContext.font.getWideAdvance() << 1);
		} else {
			shiftX = 46 + (this.selectedIndex - this.scrollOffset) % 6 * 25 - (GameContext.font.getWideAdvance() << 1);
		}
		return shiftX << 16 | targetY;
	}

	// 根据现在选择道具的索引刷新物品信息的文字描述
	public final void refreshDescription() {
		this.lineScroll = 0;
		this.scrollTick = 0;
		// Clearing descLines makes paint show the placeholder text and makes drawSelection do
		// nothing.
		if (this.items == null || this.items.length == 0){
			this.descLines = null;
			return;
		}
		// Keeps the selection in range after the list has shrunk.
		if (this.selectedIndex >= this.items.length){
			this.selectedIndex = this.items.length - 1;
		}
		StringBuffer descBuffer = new StringBuffer();
		EquipItem equip;
		// 种类不为0和7的物品先执行其效果
		if ((equip = this.items[this.selectedIndex]).getKind() != 0 && equip.getKind() != 7) {
			equip.runEffects(false);
		}
		//将描述文字按宽度切分成行
		this.descLines = Gfx.splitText(equip.getFullDescription(), wrapWidth);
	}

	// 在状态栏处画出当前玩家持有的各种资源数量
	private void drawIcons(Graphics g) {
		// Each iconSrc pair is a cell in the icon sheet, and shifting by 4 multiplies it by 16. So
		// {11, 4} reads the 16 by 16 tile at (176, 64). iconNums follows the same order: money,
		// refinedIron, dragonBones.
		Image iconsImg = GameContext.imageCache.getImageById(8);
		Image numImg = GameContext.imageCache.getImageById(47);
		int[][] iconSrc = { { 11 , 4 }, { 0, 3 }, { 9, 4 } };
		int[] iconNums = { GameContext.gameState.hero.getMoney(), GameContext.gameState.hero.refinedIron, GameContext.gameState.hero.dragonBones};
		for (int i = 0; i < iconPos.length; i++) {
			Gfx.drawImageClipped(g, iconsImg, iconPos[i][0], iconPos[i][1], iconSrc[i][0] << 4, iconSrc[i][1] << 4, 16, 16);
			Gfx.drawNumber(g, numImg, iconNums[i], iconPos[i][0] + 22, iconPos[i][1] + 4, 0);
		}
	}

	// 处理不同按键事件
	public final void handleKey(int keyCode) {
		// Each negative code is handled the same way as the number key listed beside it.
		switch (keyCode) {
		case -1:
		case Canvas.KEY_NUM2:
			if (this.items == null || this.items.length == 0) {
				atEdge = true;
				return;
			}
			// 每次将索引值减一或减六，模拟上下左右移动，同时控制索引不小于零
			if (this.selectedIndex >= 6) {
				this.selectedIndex -= 6;
				// 每次更新索引值后都需要刷新当前选中道具的文字信息
				this.refreshDescription();
			} else{
				atEdge = true;
			}
			// Scrolls up one row when the selection moves above the visible rows.
			if (this.selectedIndex < this.scrollOffset){
				this.scrollOffset -= 6;
			}
			this.lineScroll = 0;
			this.scrollTick = 0;
			break;
		case -3:
		case Canvas.KEY_NUM4:
			if (this.items == null || this.items.length == 0){
				return;
			}
			// A plain decrement, so left from the first slot of a row goes to the end of the row
			// before. For example, index 6 becomes 5, and with scrollOffset 6 the view scrolls up
			// a row.
			if (this.selectedIndex > 0) {
				this.selectedIndex--;
				this.refreshDescription();
			}
			if (this.selectedIndex < this.scrollOffset) {
				this.scrollOffset -= 6;
			}
			this.lineScroll = 0;
			this.scrollTick = 0;
			break;
		case -2:
		case Canvas.KEY_NUM8:
			if (this.items == null || this.items.length == 0) {
				return;
			}
			// When fewer than six items lie below, the selection jumps to the last item instead.
			// For example, with 10 items, index 5 goes to 9.
			if(this.selectedIndex < (this.items).length - 6){
				this.selectedIndex += 6;
				this.refreshDescription();
			}else {
				this.selectedIndex = (this.items).length - 1;
				this.refreshDescription();
			}
			// Scrolls down one row when the selection passes the 18 visible slots.
			if (this.selectedIndex >= this.scrollOffset + 18){
				// 显示组增加6
				this.scrollOffset += 6;
			}
			this.lineScroll = 0;
			this.scrollTick = 0;
			atEdge = false;
			break;
		case -4:
		case Canvas.KEY_NUM6:
			if (this.items == null || this.items.length == 0){
				return;
			}
			if (this.selectedIndex < this.items.length - 1) {
				this.selectedIndex++;
				this.refreshDescription();
			}
			if (this.selectedIndex >= this.scrollOffset + 18) {
				this.scrollOffset += 6;
			}
			this.lineScroll = 0;
			this.scrollTick = 0;
			atEdge = false;
			break;
		}
	}

	//点击屏幕做出的反应
	public final boolean handlePointer(int pointX, int pointY) {
		// -1 means the tap missed the grid.
		int targetIndex = -1;
		int targetLeft = 46;
		int targetTop = 79;
		int targetWidth = 6 * 25;
		int targetHeight = 84;
		// The hit area is 150 by 84 pixels starting at (46, 79).
		if (GameState.inRect(pointX, pointY, targetLeft, targetTop, targetWidth, targetHeight)) {
			// 模拟物品栏每个格子，每行最多六个，三行共十八个
			int slotY;
			int slotX;
			// Clamps to the last column and row so taps on the edge pixels still land inside the
			// grid. For example, pointY 140 gives (140 - 79) / 28 = 2.
			if ((slotX = (pointX - targetLeft) / 25) >= 6 - 1){
				slotX = 6 - 1;
			}
			if ((slotY = (pointY - 81 + 2) / 28) >= 3 - 1){
				slotY = 3 - 1;
			}
			//加上滚动偏移得到目标物品索引
			targetIndex = slotY * 6 + slotX + this.scrollOffset;
			// Tapping the slot that is already selected returns true. Any other tap only moves the
			// selection and returns false.
			if (selectedIndex == targetIndex) {
				return true;
			}
		}
		if (targetIndex == -1) {
			return false;
		}
		// Taps on empty slots past the end of the list are ignored.
		if (this.items == null || this.items.length == 0 || targetIndex >= this.items.length) {
		} else {
			this.selectedIndex = targetIndex;
			this.refreshDescription();
		}
		return false;
	}
}
