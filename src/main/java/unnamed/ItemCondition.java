package unnamed;

import java.io.DataInputStream;

/**
 * AI condition code 4: the hero's bag holds at least count of item itemId.
 * Parameters: short itemId, byte count.
 */
public final class ItemCondition extends Condition2 {
    private int itemId;
    private int count;

    public final void readParams(DataInputStream in) {
        try {
            this.itemId = in.readShort();
            // count is a signed byte, -128 to 127.
            this.count = in.readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean evaluate() {
        // Having exactly count of the item passes.
        return GameContext.gameState.hero.bag.countOfId(this.itemId) >= this.count;
    }
}
