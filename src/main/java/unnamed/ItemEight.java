package unnamed;

/**
 * Equip item fixed at kind 8.
 */
public final class ItemEight extends EquipItem {
	public ItemEight() {
		this.kind = 8;
	}
}
