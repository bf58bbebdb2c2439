/*
 * apply writes durability into the item's cost and quality into its rarity, then passes the flag
 * to each part.
 */
package unnamed;

public final class Frame {
	EquipItem item;
	
	public Buff[] parts;
	
	public int upgradeCost;
	
	public int durability;
	
	public int quality;

	/** 把durability和quality写回物品，并应用各部分 **/
	public final void apply(boolean toggle) {
		this.item.cost = this.durability;
		this.item.rarity = this.quality;
		for (int i = 0; i < this.parts.length; ++i) // 依次遍历
			this.parts[i].apply(toggle);
	}
}
