/*
 * Shows a weapon's five gem slots and lets the player fill the selected one. The selected slot's
 * gem description is wrapped into infoLines for the right-hand column. Confirming a slot either
 * asks to set the preset item or opens a GemInlayDialog. While this screen's dialog or the global
 * popup is visible, painting and input go to it instead. When onEvent gets code 10, engrave writes
 * the gem id into the slot, removes the gem from the hero's bag, reapplies the weapon's effects
 * and shows a message.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public final class GemSlotHost extends ConfirmScreen implements Listener {
	private Graphics graphics;
	private EquipItem  weapon;
	private int selectedSlot;
	private String[] infoLines;
	Dialog           dialog;
	private Listener  listener;
	private int normalColor = 0xcdcab7;
	private int highlightColor = 0xffe93d;
	
	private EquipItem item;
	/**
	 * Top-left corners of the 20x20 slot boxes. Index i matches weapon.gemIds[i], and
	 * labelPositions holds the centred name point for the same slot. gemIds must have no more
	 * entries than these arrays.
	 */
	private int[][] slotPositions = {{38,108},{38,132},{38,157},{38,181},{38,205}};
	private int[][] labelPositions = {{93,111},{93,136},{93,160},{93,186},{93,209}};
	public GemSlotHost(EquipItem weapon, Listener listener) {
		this.weapon = weapon;
		// selectedSlot is still 0 here, so the first description shown is for slot 0.
		this.infoLines = buildInfoLines();
		this.listener = listener;
	}
	
	/**
	 * With a preset item, confirming a slot offers to place that item instead of opening the inlay
	 * dialog.
	 */
	public GemSlotHost(EquipItem weapon, EquipItem item, Listener listener) {
		this.weapon = weapon;
		this.infoLines = buildInfoLines();
		this.item = item;
		this.listener = listener;
	}

	public final void paint(Graphics g) {
		this.graphics = g;
		// A visible dialog replaces the slot page entirely for that frame.
		if (this.dialog != null && this.dialog.visible) {
			this.dialog.paint(this.graphics);
			return;
		}
		super.paintBase(this.graphics);
		this.graphics.setColor(this.normalColor);
		this.graphics.drawLine(121, 99, 121, 244);
		// Weapon name + level header
		GameContext.font.drawAligned(this.graphics, this.weapon.getName() + "lv:" + this.weapon.getUpgradeLevel(), 120, 81, 17);
		for (int i = 0; i < this.slotPositions.length; ++i) {
			this.graphics.setColor(0);
			this.graphics.fillRect(this.slotPositions[i][0], this.slotPositions[i][1], 20, 20);
			// A slot with an id of 0 or less keeps only its black box, with no icon or name.
			if (this.weapon.gemIds[i] <= 0) continue;
			EquipItem gem = GameContext.itemRegistry.getItem(this.weapon.gemIds[i]);
			gem.drawIcon(this.graphics, this.slotPositions[i][0] + 2, this.slotPositions[i][1] + 2);
			if (this.selectedSlot == i) {
				this.graphics.setColor(this.highlightColor);
			} else {
				this.graphics.setColor(this.normalColor);
			}
			GameContext.font.drawAligned(this.graphics, gem.getName(), this.labelPositions[i][0], this.labelPositions[i][1], 17);
		}
		this.graphics.setColor(0xadd676);
		// The green outline marks the selection even when that slot is empty.
		this.graphics.drawRect(this.slotPositions[this.selectedSlot][0], this.slotPositions[this.selectedSlot][1], 20, 20);
		this.drawInfoLines();
		this.drawCenterButton(graphics, "\u9576\u5d4c");
		this.drawRightButton(graphics, "\u8fd4\u56de");
		if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible) {
			GameContext.gameState.popup.paint(this.graphics);
		}
	}

	public final void engrave(EquipItem gem) {
		this.weapon.gemIds[this.selectedSlot] = gem.id;
		GameContext.gameState.hero.bag.removeAndRefresh(gem);
		TextPage dialog = new TextPage();
		// Effects are removed and run again with the new gem list. The description is then rebuilt
		// so it shows the gem just set.
		this.weapon.removeEffects();
		this.weapon.runEffects(true);
		this.infoLines = this.buildInfoLines();
		dialog.setText("\u9576\u5d4c\u6210\u529f!");
		this.dialog = dialog;
	}

	private String[] buildInfoLines() {
		// Null marks an empty slot, and drawInfoLines then draws nothing.
		if (this.weapon.gemIds[this.selectedSlot] == 0) {
			return null;
		}
		EquipItem gem = GameContext.itemRegistry.getItem(this.weapon.gemIds[this.selectedSlot]);
		return Gfx.splitText(gem.getFullDescription(), 68);
	}

	private void drawInfoLines() {
		if (this.infoLines == null) {
			return;
		}
		this.graphics.setColor(0xfee83c);
		for (int i = 0; i < this.infoLines.length; ++i) {
			// Lines are left-anchored at x 132 and spaced 13 px down from y 111.
			GameContext.font.drawAligned(this.graphics, this.infoLines[i], 132, 111 + i * 13, 0);
		}
	}

	private void requestEngrave() {
		// The entry gemSlotsPerLevel[level - 1] is how many slots the weapon's level opens, so
		// getUpgradeLevel() must be at least 1. If that entry is 3, slots 0 to 2 are usable and slot 3
		// shows the level message.
		if (this.selectedSlot > EquipItem.gemSlotsPerLevel[this.weapon.getUpgradeLevel() - 1] - 1) {
			TextPage dialog = new TextPage();
			int requiredLevel = 0;
			for (int j = 0; j < EquipItem.gemSlotsPerLevel.length; ++j) {
				// Finds the first level index whose slot count is above the selected slot. With
				// counts {1,2,3,4,5} and slot 3 that is index 3, shown as level 4. If no level
				// opens the slot, requiredLevel stays 0.
				if (EquipItem.gemSlotsPerLevel[j] <= this.selectedSlot) continue;
				requiredLevel = j;
				break;
			}
			dialog.setText(new StringBuffer("\u8be5\u6b66\u5668\u9700\u8981\u8fbe\u5230").append(requiredLevel + 1).append("\u7ea7\u624d\u53ef\u4f7f\u7528\u8fd9\u4e2a\u9576\u5d4c\u69fd").toString());
			this.dialog = dialog;
			return;
		}
		if (this.item != null) {
			ConfirmDialog popup;
			// An empty slot asks whether to set the item, and a filled slot asks whether to
			// replace the named gem. Both dialogs report back to onEvent.
			if (this.weapon.gemIds[this.selectedSlot] == 0) {
				popup = new ConfirmDialog(new StringBuffer("\u662f\u5426\u9576\u5d4c").append(item.getName()).append("?").toString(), this);
			} else {
				String gemName = GameContext.itemRegistry.getItem(this.weapon.gemIds[this.selectedSlot]).getName();
				popup = new ConfirmDialog(new StringBuffer("\u662f\u5426\u5c06").append(gemName).append("\u66ff\u6362\u6210").append(this.item.getName()).append("?").toString(), this);
			}
			this.dialog = popup;
		} else {
			// Without a preset item, the inlay dialog is opened with this screen as listener and
			// the slot's current gem id.
			this.dialog = new GemInlayDialog(this, 8, this.weapon.gemIds[this.selectedSlot]);
		}
	}
	public final void onSoftKey(int keyCode) {
		if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible) {
			GameContext.gameState.popup.onSoftKey(keyCode);
			// A visible global popup takes the key first. Its result then replaces the key
			// handled below.
			keyCode = GameContext.gameState.popup.result;
		}
		if (this.dialog != null && this.dialog.visible) {
			this.dialog.onSoftKey(keyCode);
			return;
		}
		switch (keyCode) {
			// Up keys move the selection toward slot 0 and down keys toward the last gemIds index.
			// Each move rebuilds the description.
			case -1: 
			case Canvas.KEY_NUM2: {
				if (this.selectedSlot > 0) {
					--this.selectedSlot;
					this.infoLines = buildInfoLines();
				}
				return;
			}
			case -2: 
			case Canvas.KEY_NUM8: {
				if (this.selectedSlot < this.weapon.gemIds.length - 1) {
					++this.selectedSlot;
					this.infoLines = buildInfoLines();
				}
				return;
			}
			// The right soft key hides the screen and notifies the listener with code 100 and
			// value -1.
			case -7: {
				this.visible = false;
				if (this.listener != null) {
					this.listener.onEvent(100, -1, null);
				}
				return;
			}
			// Both soft keys and the 5 key confirm the selected slot.
			case -5: 
			case -6: 
			case Canvas.KEY_NUM5: {
				this.requestEngrave();
			}
		}
	}
	public final void onEvent(int code, int value, Object data) {
		// Only code 10 sets the gem. The item is cleared afterwards, so later selections open
		// the inlay dialog.
		if (code == 10) {
			this.dialog = null;
			this.engrave(this.item);
			this.item = null;
		}
	}

	public final void onPointerPressed(int x, int y) {
		if (GameContext.gameState.popup != null && GameContext.gameState.popup.visible) {
			return;
		}
		if (this.dialog != null && this.dialog.visible) {
			this.dialog.onPointerPressed(x, y);
			return;
		}
		int slot = -1;
		// Finds the slot box containing the tap, or -1 when the tap misses every box.
		for (int j = 0; j < this.weapon.gemIds.length; ++j) {
			if (!GameState.inRect(x, y, this.slotPositions[j][0], this.slotPositions[j][1], 20, 20)) continue;
			slot = j;
			break;
		}
		// Tapping the slot that is already selected confirms it, and tapping another slot only
		// selects it. selectedSlot is never -1, so a miss does nothing.
		if (this.selectedSlot == slot) {
			this.requestEngrave();
			return;
		}
		if (slot != -1) {
			this.selectedSlot = slot;
			this.infoLines = this.buildInfoLines();
		}
	}
}
