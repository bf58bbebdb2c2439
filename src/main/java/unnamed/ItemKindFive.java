package unnamed;

public final class ItemKindFive extends EquipItem {

    public ItemKindFive() {
        // The registry creates this class for type 5 and gives it kind 5.
        this.kind = 5;
    }
}
