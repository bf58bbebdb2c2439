package unnamed;

/**
 * Equip item fixed at level 6.
 */
public final class SpecialItem extends EquipItem {
	public SpecialItem() {
		this.kind = 6;
	}
}
