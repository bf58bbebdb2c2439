package unnamed;

public final class FixedFourLayout extends EquipItem {

	public FixedFourLayout() {
		// A subclass whose only difference is that kind is fixed at 4.
		kind = 4;
	}
}
