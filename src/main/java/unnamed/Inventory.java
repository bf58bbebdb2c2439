package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Items and counts are parallel Vectors: index i in both describes one entry, so every add or
 * remove must touch both. Kind-0 items stack up to slotSize per slot; any other kind takes one
 * slot per unit.
 */
public final class Inventory {
	/**
	 * Load overwrites this with 65000 whatever the stream holds.
	 */
	int capacity = 65000; /** 最大容量 **/
	private int slotSize = 9; /** 每格最大堆叠个数 **/
	Vector items = new Vector(); /** 放置的物品 **/
	Vector counts = new Vector(); /** 对应的物品个数 **/

	/** 主快捷物品的候选ID，从后往前取第一个持有的 **/
	private int[] primaryShortcutIds = { 30, 83, 49, 33};
	/** 副快捷物品的候选ID **/ 
	private int[] secondaryShortcutIds = { 84};

	public final int countOfId(int id) {
		return countItem(GameContext.itemRegistry.getItem(id)); /** 调用函数查找物品ID对应的物品个数 **/
	}

	/** Counts the entries of that kind (the item's kind: 1 weapon, 2 armour) upgraded to at least minLevel. **/
	public final int countKindAtLeastLevel(int kind, int minLevel) {
		int count = 0;
		EquipItem item=null;
		
		for(int i = 0; i < this.items.size(); i++) {
			if((item = (EquipItem)this.items.elementAt(i)).kind == kind && minLevel <= item.getUpgradeLevel()
					){
				++count;
			}
		}
		
		return count;
	}

	/**
	 * Counts matching entries, not summed quantities. Each shared copy is its own entry, so one
	 * entry is one unit.
	 */
	public final int countSameTypeAtLeastLevel(EquipItem item, int minLevel) {
		int count = 0;
		EquipItem oneItem = null;
		
		for(int i = 0; i < this.items.size(); i++) {
			if((oneItem = (EquipItem)this.items.elementAt(i)).id == item.id
					&& minLevel <= oneItem.getUpgradeLevel()) {
				++count;
			}
		}
		
		return count;
	}
	/** 返回相同物品个数 **/
	public final int countItem(EquipItem item) {
		// Shared items are held as separate copies, one per entry, so they are counted by matching
		// id rather than by instance.
		if (item.shared) {
			int count = 0;
			EquipItem oneItem = null;
			for (int i = 0; i < this.items.size(); ++i)
				if ((oneItem = (EquipItem) this.items.elementAt(i)).id == item.id) {
					++count;
				}
			return count;
		}
		// Non-shared items are looked up by instance and return their stored count. An item that
		// is not held gives 0.
		if (this.items.contains(item)) {
			int index = this.items.indexOf(item);
			return ((Integer) this.counts.elementAt(index)).intValue();
		}
		return 0;
	}

	/**
	 * Same slot layout as getAllStacks, limited to entries whose getKind() equals category.
	 * Example: a kind-0 count of 20 with slotSize 9 gives slots 9, 9, 2.
	 */
	public final ItemTemplate getStacksByCategory(int category) {
		int neededSlots = 0;
		EquipItem item;
		int index;
		for (index = 0; index < this.items.size(); ++index)
			if ((item = (EquipItem) this.items.elementAt(index)).getKind() == category) {
				if (item.getKind() != 0) {
					neededSlots += ((Integer) this.counts.elementAt(index)).intValue();
				} else {
					int count = ((Integer) this.counts.elementAt(index)).intValue();
					neededSlots += count / this.slotSize;
					if (count % this.slotSize != 0) {++neededSlots;
					}
				}
			}
		// The first pass sizes both arrays so the second pass fills them exactly.
		EquipItem[] items = new EquipItem[neededSlots];
		int[] counts = new int[neededSlots];
		index = 0;
		// Defaults to 1 so that one-per-slot entries show a count of 1 without being written
		// again.
		for (; index < counts.length; ++index)
			counts[index] = 1;
		index = 0;
		for (int i = 0; i < this.items.size(); ++i)
			if ((item = (EquipItem) this.items.elementAt(i)).getKind() == category) {
				int count = ((Integer) this.counts.elementAt(i)).intValue();
				int n;
				if (item.getKind() > 0) { // 种类大于0，每个单独占一格
					for (n = count; n > 0; --n) {
						items[index] = item;
						++index;
					}
				} else {
					if ((n = count / this.slotSize) != 0) {
						for (int j = n; j > 0; --j) {
							items[index] = item;
							counts[index] = this.slotSize;
							++index;
						}
						if (count % this.slotSize != 0) {
							items[index] = item;
							counts[index] = count % this.slotSize;
							++index;
						}
					} else {
						items[index] = item;
						counts[index] = count;
						++index;
					}
				}
			}

		return new ItemTemplate(items, counts);
	}

	/**
	 * One array element per occupied slot, in Vector order. A stackable count of 20 with slotSize
	 * 9 becomes three slots holding 9, 9 and 2.
	 */
	public final ItemTemplate getAllStacks() {
		int usedSlots = this.usedSlots(); // 当前使用的格子数
		EquipItem[] items = new EquipItem[usedSlots];
		int[] stackCounts = new int[items.length];

		int index;
		for (index = 0; index < stackCounts.length; ++index) // 数组长度
			stackCounts[index] = 1;
		EquipItem item;
		index = 0;
		for (int i = 0; i < this.items.size(); ++i) {// 依次循环
			// 查找物品及其数量
			item = (EquipItem) this.items.elementAt(i);
			int n = ((Integer) this.counts.elementAt(i)).intValue();
			// 种类大于0，每个单独占一格
			if (item.getKind() > 0) {
				// 循环放入
				for (; n > 0; --n) {
					items[index] = item;
					++index;
				}
			} else {// 否则按堆叠上限分格
				// 数量至少够放满一格
				if (n / this.slotSize != 0) {
					int j;
					// 先放满一格
					for (j = n / this.slotSize; j > 0; --j) {
						items[index] = item;
						stackCounts[index] = this.slotSize;
						++index;
					}
					// 在放不到一格的部分
					if (n % this.slotSize != 0) {
						items[index] = item;
						stackCounts[index] = n % this.slotSize;
						++index;
					}
				} else {// 没超过直接放入
					items[index] = item;
					stackCounts[index] = n;
					++index;
				}
			}
		}
		return new ItemTemplate(items, stackCounts);
	}

	/** 通过ID消耗物品 **/
	public final void removeById(int id) {
		// Takes exactly one unit and then notifies listeners.
		this.removeAndRefresh(GameContext.itemRegistry.getItem(id));
	}

	/** 移除一个物品 **/
	public final void removeOne(EquipItem item) {
		// An item that is not held leaves the inventory unchanged. Does not notify;
		// removeAndRefresh adds that. A shared item is held as copies, so its template (removeById)
		// takes the first copy with its id, as countItem counts them.
		int index = this.items.indexOf(item);
		for (int i = 0; index < 0 && item.shared && i < this.items.size(); ++i) {
			if (((EquipItem) this.items.elementAt(i)).id == item.id) {
				index = i;
			}
		}
		if (index < 0) {
			return;
		}

		int count;
		// Shortcuts only change when an entry disappears, because any count of 1 or more still
		// counts as held.
		if ((count = ((Integer) this.counts.elementAt(index)).intValue()) > 1) {
			--count;
			this.counts.setElementAt(new Integer(count), index);
			return;
		}

		this.items.removeElementAt(index);
		this.counts.removeElementAt(index);
		this.refreshShortcuts();
	}

	/** 移除一个物品并通知变化 **/
	public final void removeAndRefresh(EquipItem item) {
		this.removeOne(item);
		notifyChanged();
	}

	/**
	 * 加物品
	 * 
	 * @param item 物品
	 * @param count 数量
	 */
	public final boolean addItem(EquipItem item, int count) {
		// 当前物品格子数量
		int slots = this.usedSlots();
		// 如果大于总数量，无法加入，返回false
		if (item.getKind() != 0 && slots + count > this.capacity) {
			return false;
		}
		boolean contains;

		// A held stackable item fails only if the extra units open a new slot at or past capacity.
		// Example: 9 held plus 1 goes from 1 slot to 2. A kind-0 item not yet held skips every
		// capacity check.
		if ((contains = this.items.contains(item)) && item.getKind() == 0) {
			int held = ((Integer) this.counts.elementAt(this.items.indexOf(item))).intValue();
			//计算使用的格子数
			int oldSlots = held / this.slotSize + (held % this.slotSize == 0 ? 0 : 1);
			// 计算新占用格子
			int newSlots = (held + count) / this.slotSize + ((held + count) % this.slotSize == 0 ? 0 : 1);
			// 如果使用的格子不相等，且新增格子后达到容量，放不下，返回false
			if (oldSlots != newSlots && slots + (newSlots - oldSlots) >= this.capacity) {
				return false;
			}
		}
		// A non-stackable item that is already held falls through to the merge below instead of
		// adding a second entry.
		if (item.getKind() != 0 && !contains) {
			this.items.addElement(item);
			this.counts.addElement(new Integer(count));
			notifyChanged();
			this.refreshShortcuts();
			return true;
		}

		if (contains) {
			int index;
			// Merges into the existing entry's count, so the Vectors keep one entry per instance.
			count += ((Integer) this.counts.elementAt(index = this.items.indexOf(item))).intValue();
			this.counts.setElementAt(new Integer(count), index);
			notifyChanged();
			this.refreshShortcuts();
			return true;
		}

		this.items.addElement(item);
		this.counts.addElement(new Integer(count));
		notifyChanged();
		this.refreshShortcuts();
		return true;

	}

	/** 刷新快捷物品 **/
	public final void refreshShortcuts() {
		EquipItem item;

		Player2 player = GameContext.gameState.hero;
		item = null;
		int index;
		// Scans from the end of the list, so later ids win. Holding both 30 and 49 picks 49.
		for (index = this.primaryShortcutIds.length - 1; index >= 0; index--) {
			if (this.countOfId(this.primaryShortcutIds[index]) > 0) {
				item = GameContext.itemRegistry.getItem(this.primaryShortcutIds[index]);
				break;
			}
		}
		// Set to null when no candidate is held.
		player.autoHealItem = item;

		item = null;
		for (index = this.secondaryShortcutIds.length - 1; index >= 0; --index) {
			if (this.countOfId(this.secondaryShortcutIds[index]) > 0) {
				item = GameContext.itemRegistry.getItem(this.secondaryShortcutIds[index]);
				break;
			}
		}

		player.autoRageItem = item;
	}

	/**
	 * Static: it activates every Stage in the hero's items list regardless of which inventory
	 * changed. An empty list does nothing.
	 */
	public static void notifyChanged() {
		Vector tasks = GameContext.gameState.hero.tasks;
		if (tasks.size() == 0) {
			return;
		}
		int i = 0;
		Stage oneTask = null;
		for (; i < tasks.size(); ++i)
			(oneTask = (Stage) tasks.elementAt(i)).activate();
	}

	// 当前使用的格子
	private int usedSlots() {
		// Kind-0 entries use ceil(count / slotSize) slots, so 20 uses 3. Every other kind uses
		// one slot per unit.
		int usedSlots = 0;
		EquipItem item;
		for (int i = 0; i < this.items.size(); ++i) {

			if ((item = (EquipItem) this.items.elementAt(i)).getKind() != 0) {
				usedSlots += ((Integer) this.counts.elementAt(i)).intValue();
			} else {
				int needSlots = ((Integer) this.counts.elementAt(i)).intValue();
				usedSlots += needSlots / this.slotSize;
				if (needSlots % this.slotSize != 0) {
					++usedSlots;
				}
			}
		}

		return usedSlots;
	}

	/** 读取数据背包 **/
	public final void load(DataInputStream dataInputStream) {
		// Stream order: a short capacity, a short item count, then for each item a short id;
		// shared items add a byte upgrade level and gem data. Then a short count-list length and that many
		// shorts. Entries are appended to the current contents, and an exception stops reading
		// partway; items read without their count are then dropped, so the Vectors stay parallel.
		try {
			// 容量
			this.capacity = dataInputStream.readShort();
			this.capacity = 65000;
			
			EquipItem item;
			byte upgradeLevel;
			// 读取物品
			int itemSize = dataInputStream.readShort();
			for (int i = 0; i < itemSize; i++) {
				// 物品
				item = GameContext.itemRegistry.getItem(dataInputStream.readShort());
				// 共享属性
				if (item.shared) {
					// 每个物体单独存储
					upgradeLevel = dataInputStream.readByte();
					// Copied so the per-entry upgrade level and gems do not alter the template returned by
					// itemRegistry.
					item = item.copy();
					item.setUpgradeLevel(upgradeLevel);
					item.loadGems(dataInputStream);
				}
				this.items.addElement(item);
			}
			//读取数量属性
			int countSize = dataInputStream.readShort();
			for (int i = 0; i < countSize; i++) {
				this.counts
						.addElement( (new Integer(dataInputStream.readShort())));
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.items.setSize(this.counts.size());
		}
	}
}
