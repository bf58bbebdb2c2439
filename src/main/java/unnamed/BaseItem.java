package unnamed;

public final class BaseItem extends EquipItem {
    /**
     * The only thing that sets this apart from EquipItem is a kind of 3.
     */
    public BaseItem() {
        this.kind = 3;
    }
}
