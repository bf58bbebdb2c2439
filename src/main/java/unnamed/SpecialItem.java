package unnamed;

/**
 * Equip item fixed at kind 6.
 */
public final class SpecialItem extends EquipItem {
	public SpecialItem() {
		this.kind = 6;
	}
}
