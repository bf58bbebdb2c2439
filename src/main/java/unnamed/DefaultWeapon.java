package unnamed;

final class DefaultWeapon
extends EquipItem {
    /**
     * Sets a fixed kind 7 in the constructor; nothing else here differs from EquipItem.
     */
    public DefaultWeapon() {
        this.kind = 7;
    }
}
