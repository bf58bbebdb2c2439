/*
 * Quest stage that is done when both of the hero's first two equipment slots hold items upgraded
 * to at least requiredLevel, or when the bag calls countKindAtLeastLevel(2, 3) and
 * countKindAtLeastLevel(1, 3) both return positive counts. Until done it shows the level
 * requirement; once done it shows the parent's options.
 */
package unnamed;

import java.io.DataInputStream;

public final class EquipLevelCheck extends Stage {
    private int requiredLevel;

    /**
     * requiredLevel is one signed byte read after the base stage fields.
     */
    public final void readFields(DataInputStream in) {
        try {
            super.readFields(in);
            this.requiredLevel = in.readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void activate() {
        // A stage that can already complete needs no further check.
        if (this.tryComplete()) return;
        // Not done only when the equipment test fails and the bag test fails too; an empty first
        // or second slot fails the equipment test before any upgrade level is read.
        if ((GameContext.gameState.hero.equipSlots[0] == null || GameContext.gameState.hero.equipSlots[1] == null || GameContext.gameState.hero.equipSlots[0].getUpgradeLevel() < this.requiredLevel || GameContext.gameState.hero.equipSlots[1].getUpgradeLevel() < this.requiredLevel) && (GameContext.gameState.hero.bag.countKindAtLeastLevel(2, 3) <= 0 || GameContext.gameState.hero.bag.countKindAtLeastLevel(1, 3) <= 0)) {
            this.done = false;
            return;
        }

        this.done = true;
        this.tryComplete();
    }

    public final String[] getOptions() {
        // A finished stage with a parent shows the parent's text instead of its own.
        if (this.done && this.parent != null) return this.parent.getOptions();

        String[] result = new String[1];
        result[0] = new StringBuffer().append("身上装备需要达到").append(this.requiredLevel).append("等级").toString();
        return result;
    }
}
