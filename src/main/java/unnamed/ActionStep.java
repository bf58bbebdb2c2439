/*
 * Holds one entry of a drop list: read takes an item id, a count and a chance as three signed
 * shorts from a stream, and apply rolls the chance and then either raises a hero counter or places
 * item drops on the map at a given position.
 */
package unnamed;

import java.io.DataInputStream;

public final class ActionStep {

    public int itemId;
    public int count;
    public int chance; // 0-100

    /**
     * On a read error the stack trace is printed and any field not yet read keeps its old value.
     */
    public final void read(DataInputStream in) {
        try {
            this.itemId = in.readShort();
            this.count = in.readShort();
            this.chance = in.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void apply(Position pos) {
        // The step fires when a roll from random(0, 100) is below chance, so chance 0 never
        // fires and chance 100 fires unless the roll can reach 100.
        int roll = GameContext.gameState.random(0, 100);
        if (roll >= this.chance) {
            return;
        }
        for (int i = 0; i < this.count; ++i) {
            // Ids 80 and 81 are never placed on the map; they add exactly one to a hero counter
            // and end apply, whatever count is.
            if (this.itemId == 80) {
                GameContext.gameState.hero.refinedIron += 1;
                return;
            }
            if (this.itemId == 81) {
                GameContext.gameState.hero.dragonBones += 1;
                return;
            }
            EquipItem item = GameContext.itemRegistry.getItem(this.itemId);
            // Shared registry items go through copy() before each drop; non-shared ones are placed
            // as the registry's own instance.
            if (item.shared) {
                item = item.copy();
            }
            // A new Position is built for every drop, so later changes to pos do not move drops
            // already placed.
            GameContext.gameState.map.addDrop(item, new Position(pos.x, pos.y));
        }
    }
}
