/*
 * A three-by-three skill grid. onStart groups the hero's three skill lists by priority into slots
 * 0-8, updateSlotCounts tallies each slot's tiers, and updateDescription wraps the text for the
 * selected slot. paint draws the grid, the counters, the next tier's requirement, the scrolling
 * description and the hero's money. Keys and taps move selectedIndex and must be followed by
 * updateDescription; tryLearn buys a tier with gold for slots 0-5 or opens a SkillLearnScreen for
 * slots 6-8. A visible local popup takes over painting and input, and onStop and exitToParent both
 * recompute the hero's stats.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Canvas;

public final class SkillScreen extends Trigger {
	
	/**
	 * Each entry holds the tiers of one priority group, in the order they appear in the source
	 * list, and is null until onStart fills it.
	 */
	SceneEvent[][] slots = new SceneEvent[9][];
	
	// per slot: low 16 bits count the tiers, high 16 bits count the learned ones
	private int[] slotStats = new int[9];
	
	private Listener parentMenu;
	
	Dialog popup;
	
	int selectedIndex;
	
	Graphics graphics;
	

	private int scrollOffset = 0;
	
	String[] descLines;
	
	public SkillScreen(Listener parent) {
		this.parentMenu = parent;
	}
	
	/**
	 * Builds a bitmask of the priority values, lists its set bits as group types, counts each
	 * group, then fills exactly sized arrays. Example: priorities 3,1,3 give types [1,3] and
	 * groups [[second],[first,third]].
	 */
	private SceneEvent[][] groupByType(SceneEvent[] items) {
		long mask = 0;
		for(int m=0;m<items.length;m++)
			mask |= 1<<items[m].priority;
		// Counts the set bits so that types can be allocated at its exact size.
		int bit = 0;
		for(int b=0;b<64;b++) {
			if((mask>>b & 1) == 1)
				bit++;
		}
		int[] types = new int[bit];
		bit=0;
		for(int b=0;b<64;b++) {
			if((mask>>b & 1) == 1) {
				types[bit] = b;
				bit++;
			}
		}
		int[] counts = new int[types.length];
		SceneEvent[][] result = new SceneEvent[types.length][];
		for(int j=0;j<items.length;j++) {
			for(int b=0;b<types.length;b++) {
				if(types[b] == items[j].priority)
					counts[b]++;
			}
		}
		for(int j=0;j<result.length;j++)
			result[j] = new SceneEvent[counts[j]];
		// This second pass keeps the input order within each group, because indexes advances per
		// group.
		int[] indexes = new int[types.length];
		for(int j=0;j<items.length;j++) {
			for(int b=0;b<types.length;b++) {
				if(types[b] == items[j].priority) {
					result[b][indexes[b]] = items[j];
					indexes[b]++;
				}
			}
		}
		return result;
	}
	
	public final void onStart() {
		popup = null;
		// A fresh start always selects the top-left slot and drops any local popup.
		selectedIndex = 0;
		Player2 hero = GameContext.gameState.hero;

		// Grid slots 0-2 take the first groups of the plain skills and 3-5 those of the extra
		// skills, 6-8 those of the advanced skills. A list with fewer groups leaves its remaining slots as they were.
		SceneEvent[][] plainGroups = groupByType(hero.stageEvents);
		SceneEvent[][] extraGroups = groupByType(hero.triggerEvents);
		SceneEvent[][] advancedGroups = groupByType(hero.sceneEvents);
		for(int i=0;i<3;i++) {
			if(i<plainGroups.length)
				slots[i]=plainGroups[i];
		}
		for(int i=3;i<6;i++) {
			if(i-3<extraGroups.length)
				slots[i]=extraGroups[i-3];
		}
		for(int i=6;i<9;i++) {
			if(i-6<advancedGroups.length)
				slots[i]=advancedGroups[i-6];
		}
		updateSlotCounts();
		updateDescription();
		// While the game-wide popup is showing, the selection starts on slot 1 instead.
		if(GameContext.gameState.popup != null && GameContext.gameState.popup.visible) {
			selectedIndex=1;
		}
	}
	
	/**
	 * Low 16 bits count a slot's non-null tiers and high 16 bits count the learned ones. Example:
	 * 3 tiers with 2 done give 3 + (2<<16) = 131075, which paint splits back into 2 and 3.
	 */
	void updateSlotCounts() {
		slotStats = new int[9];
		for(int i=0;i<slots.length;i++) {
			if(slots[i]==null)continue;
			for(int l=0;l<slots[i].length;l++) {
				if(slots[i][l]!=null) {
					slotStats[i]++;
					if(slots[i][l].done)
						slotStats[i]+=1<<16;
				}
			}
		}
	}
	
	public final void paint(Graphics g)
	{
		graphics = g;
		if(this.popup!=null&&popup.visible) {
			popup.paint(g);
			return;
		}
		Image slotImage = GameContext.imageCache.getImageById(57);
		Image sprite = GameContext.imageCache.getImageById(54);
		Image numberFont = GameContext.imageCache.getImageById(71);
		// The sprite sheet is a strip of six icons, so each icon is one sixth of its width.
		int iconWidth = sprite.getWidth()/6;
		int iconHeight = sprite.getHeight();
		Image available = GameContext.imageCache.getImageById(69);
		int counterY = slotImage.getHeight()+3;
		Image line = GameContext.imageCache.getImageById(322);
		int w=line.getWidth()/3;
		int h=line.getHeight();
		// Columns sit at x = 62 + 56*i and rows at y = 81 + 40*j. The slot index i + j*3 is
		// row-major, and only the top row (j <= 0) gets the black counter strip.
		for(int i=0;i<3;i++) {
			Gfx.drawImageClipped(graphics, line, 62+i*56 - w - 5, 83, w * i, 0, w, h);
			for(int j=0;j<3;j++) {
				graphics.drawImage(slotImage, 62+i*56, 81+j*40, 0);
				if(j<=0) {
					graphics.setColor(0x0);
					graphics.fillRect(62+i*56, 81+j*40 + slotImage.getHeight(), slotImage.getWidth(),11);
				}
				int sIdx = i+j*3;
				if(slots[sIdx]!=null) {
					Gfx.drawImageClipped(graphics, sprite, 62+i*56+2, 81+j*40+2, iconHeight * slots[sIdx][0].priority, 0, iconWidth, iconHeight);
					if(j<=0) {
						graphics.drawImage(available, 62+i*56+8, 81+j*40+counterY - 1, Graphics.TOP | Graphics.LEFT);
						// Draws the learned count right-aligned at x+8 and the total left-aligned
						// 6 pixels further right, around the separator image.
						Gfx.drawNumber(g, numberFont, (slotStats[sIdx] >> 16) & 0xFFFF, 62+i*56+8, 81+j*40+counterY, Graphics.TOP | Graphics.RIGHT);
						Gfx.drawNumber(g, numberFont, slotStats[sIdx] & 0xFFFF, 62+i*56+8+6, 81+j*40+counterY, Graphics.TOP | Graphics.LEFT);
					}
				}
				
				
			}
		}
		// The highlight frame is only drawn while the screen is running.
		if(running) {
			graphics.setColor(0xADD676);
			graphics.drawRect( 62+selectedIndex%3*56, 81+(selectedIndex/3)*40, slotImage.getWidth(), slotImage.getHeight());
		}
		
		Image cover = GameContext.imageCache.getImageById(53);
		graphics.drawImage(cover, left, 173, 0);
		this.paintSkillTier();
		
		drawDescription();
		
		Image gold = GameContext.imageCache.getImageById(8);
		Image digits = GameContext.imageCache.getImageById(47);
		int[] xy = { 70, 245 };
		int[] iconCell = { 11, 4 };
		int amount = GameContext.gameState.hero.getMoney();
		// The gold icon is cut from a 16-pixel cell, column 11 and row 4, so the source offset is
		// (176, 64).
		Gfx.drawImageClipped(graphics, gold, xy[0], xy[1], iconCell[0] << 4, iconCell[1] << 4, 16, 16);
		Gfx.drawNumber(graphics, digits, amount, xy[0] + 22, xy[1] + 4, 0);
		
		if(GameContext.gameState.popup != null && GameContext.gameState.popup.visible) {
			GameContext.gameState.popup.paint(g);
			return;
		}
		this.drawLeftButton(g, "确定");
		this.drawRightButton(g, "返回");
		
	}
	
	private void paintSkillTier() {
		graphics.setColor(0xCABB56);
		SceneEvent tier = null;
		// Shows the first tier that is not yet learned; when every tier is learned, nothing is
		// drawn.
		if(slots.length == 0 || slots[selectedIndex] == null) return;
		int i=0;
		for(i=0;i<slots[selectedIndex].length;i++) {
			if(!slots[selectedIndex][i].done)break;
		}
		if(i < slots[selectedIndex].length)
			tier = slots[selectedIndex][i];
		if(tier==null)return;
		// A missing (tryLearn allows it), maxed or level-0 requirement shows the gold cost instead of
		// the requirement's condition. The price is cost * 500, so cost 2 costs 1000.
		if(tier.requirement == null || tier.requirement.isSatisfied() || tier.requirement.type == 0) {
			this.font.drawAligned(graphics, "条件：金钱"+tier.cost*500, left+3, 160,1<<2|1<<5);
			this.font.drawAligned(graphics, "现有：金钱" +GameContext.gameState.hero.money, left+3, 173, 1<<2|1<<5);
		}
		else
			this.font.drawAligned(graphics, "条件："+tier.requirement.describe(), left+3, 165,1<<2|1<<5);
		
	}
	
	private void drawDescription() {
		if(descLines==null)
			return;
		graphics.setColor(0xF4D6A4);
		// Clips to a 52-pixel band. Lines are 13 pixels apart, so four fit without scrolling.
		graphics.setClip(0, 185, 240, 52);
		for(int i = 0; i < descLines.length; i++)
			this.font.drawAligned(graphics, descLines[i], 48, 185 + scrollOffset + i * 13, 0);
		graphics.setClip(0, 0, 240, 320);
		if( descLines.length > 4 ){
			// Longer text scrolls up one pixel per paint. Past -52 it jumps to +52 and enters
			// again from below.
			scrollOffset-=1;
			if(scrollOffset<-52)scrollOffset=52;
		}	
	}
	
	public final void onSoftKey(int keyCode) {
		// The game-wide popup gets the key first, and its result replaces keyCode for the handling
		// below.
		if(GameContext.gameState.popup != null && GameContext.gameState.popup.visible) {
			GameContext.gameState.popup.onSoftKey(keyCode);
			keyCode = GameContext.gameState.popup.result;
		}
		if(this.popup!=null&&popup.visible) {
			popup.onSoftKey(keyCode);
			return;
		}
		switch (keyCode) {
		case -7:
			exitToParent();
			break;
		case Canvas.KEY_NUM8:
		case -2:
			// Down is allowed only from rows 0 and 1 (index below 6). Left and right step
			// linearly, so left from slot 3 lands on slot 2.
			if(selectedIndex < slots.length - 3) {
				selectedIndex += 3;
				updateDescription();
			}
			break;
		case Canvas.KEY_NUM4:
		case -3:
			if(selectedIndex > 0) {
				selectedIndex --;
				updateDescription();
			}
			break;
		case Canvas.KEY_NUM6:
		case -4:
			if(selectedIndex < slots.length - 1) {
				selectedIndex ++;
				updateDescription();
			}
			break;
		case Canvas.KEY_NUM2:
		case -1:
			// Up from the top row leaves the screen instead of moving.
			if ( selectedIndex >= 3 ){
				selectedIndex -= 3;
				updateDescription();
			} else{
				exitToParent();
			}
			break;
		case Canvas.KEY_NUM5:
		case -5:
		case -6:
			tryLearn();
			break;
		}
	}
	
	
	public final void onStop() {
		GameContext.gameState.hero.recomputeStats();
		popup = null;
	}
	
	private void exitToParent()	{
		GameContext.gameState.hero.recomputeStats();
		parentMenu.onEvent(left, -1, null);
	}
	
	private void tryLearn() {
		

		// Uses the same first-unlearned tier search as paintSkillTier.
		if(slots.length == 0 || slots[selectedIndex] == null) return;
		int tier = 0;
		for(tier=0;tier<slots[selectedIndex].length;tier++) {
			if(!slots[selectedIndex][tier].done)break;
		}
		if(tier >= slots[selectedIndex].length) {
			TextPage d = new TextPage();
			d.setText("已经是最高级了");
			this.popup = d;
			return;
		}
		// Resets the scroll so the description starts from its top after the action.
		this.scrollOffset = 0;
		// Slots below 6 are bought with gold, but only when their requirement is missing or maxed.
		// Other slots open the learn screen, which expects a LevelData.
		if(selectedIndex < 6) {
			SceneEvent skill = slots[selectedIndex][tier];
			if(skill.requirement!=null && !skill.requirement.isSatisfied()) {
				TextPage d = new TextPage();
				d.setText(skill.requirement.describe());
				this.popup = d;
				return;
			}
			// The price is cost * 500 gold, and it is checked before anything changes.
			if(skill.cost * 500 > GameContext.gameState.hero.money) {
				TextPage d = new TextPage();
				d.setText("金钱不足");
				this.popup = d;
				return;
			}
			// Gold is deducted and the tier is marked learned before the counts and text are
			// rebuilt, so the display shows the next tier. The hero is then committed.
			GameContext.gameState.hero.money-=skill.cost * 500;
			skill.done = true;
			TextPage d = new TextPage();
			d.setText("恭喜您学会技能："+skill.name);
			visible = false;
			updateSlotCounts();
			updateDescription();
			this.popup = d;
			GameContext.gameState.hero.recomputeStats();
			return;
		}
		// The cast requires the tiers in slots 6-8 to be LevelData, or a ClassCastException is
		// thrown.
		popup = new SkillLearnScreen(this, (LevelData)slots[selectedIndex][tier]);
		
		
	}

	/**
	 * Picks the first unlearned tier, or the last tier once all are learned, and joins its name
	 * and description with '&' before wrapping to panelWidth - 25.
	 */
	void updateDescription() {
		SceneEvent[] tiers = slots[selectedIndex];
		if(tiers == null) {
			descLines = null;
			return;
		}
		int tier = 0;
		for(tier=0;tier<tiers.length;tier++) {
			if(!tiers[tier].done)break;
		}
		SceneEvent tierItem;
		if(tier < tiers.length)
			tierItem = tiers[tier];
		else
			tierItem = tiers[tier-1];
		StringBuffer text = new StringBuffer();
		text.append(tierItem.name).append("&");
		text.append(tierItem.description);
		descLines = Gfx.splitText(text.toString(), panelWidth - 25);
		// The scroll restarts from the top for each new text.
		scrollOffset = 0;
	}
	
	public final void onPointerPressed(int x, int y) {
		// Taps are ignored while the game-wide popup is visible, unless UpgradeMenu.enhancing is
		// set.
		if(!UpgradeMenu.enhancing && GameContext.gameState.popup != null && GameContext.gameState.popup.visible)
			return;
		if(this.popup!=null&&popup.visible) {
			popup.onPointerPressed(x, y);
			return;
		}
		int select = -1;
		// Each slot's hit box is 22x22 from its top-left corner. Tapping the selected slot tries
		// to learn it, tapping another slot selects it, and a miss leaves select at -1.
		int[][] slotRect = { { 62, 81 }, { 62 + 56, 81 }, { 62 + 56 + 56, 81 }, { 62, 81 + 40 },{ 62 + 56, 81 + 40 }, { 62 + 56+56, 81 + 40 },{ 62, 81 + 80 },{ 62 + 56, 81 + 80 },{ 62 + 56+56, 81 + 80 } };
		for(int i=0;i<slotRect.length;i++) {
			if(GameState.inRect(x, y, slotRect[i][0], slotRect[i][1], 22, 22))
				select  = i;
		}
		if(selectedIndex == select)tryLearn();
		else if(select != -1) {
			selectedIndex = select;
			updateDescription();
		}
		
	}

	
}
