package unnamed;

import java.io.DataInputStream;

/**
 * AI condition code 0: the hero is within range pixels of the target (straight-line distance).
 * Parameters: short range, boolean invert (true: passes when the hero is range or farther).
 */
public final class DistanceCondition extends Condition2 {
    private int range;
    private boolean invert;

    public final void readParams(DataInputStream in) {
        try {
            this.range = in.readShort();
            this.invert = in.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean evaluate() {
        int dx = this.target.x - GameContext.gameState.hero.x;
        int dy = this.target.y - GameContext.gameState.hero.y;
        // Comparing squares avoids a square root. Exactly range away is not near: dx 3, dy 4,
        // range 5 gives 25 < 25, false.
        boolean near = dx * dx + dy * dy < this.range * this.range;
        if (this.invert) {
            return !near;
        }
        return near;
    }
}
