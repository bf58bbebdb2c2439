/*
 * Holds an item array and a count array paired by index, stored as given without copying.
 */
package unnamed;

public final class ItemTemplate {
	public EquipItem[] items;
	public int[] counts;

	public ItemTemplate(EquipItem[] items, int[] counts) {
		this.items = items;
		this.counts = counts;
	}
}
