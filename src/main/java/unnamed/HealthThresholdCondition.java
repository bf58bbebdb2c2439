/*
 * Checks the target's hp against thresholdPercent of its max hp. Normally it passes below that
 * value, and with invertCheck set it passes at or above it.
 */
package unnamed;

import java.io.DataInputStream;

public final class HealthThresholdCondition extends Condition2 {
    private int thresholdPercent;
    private boolean invertCheck;

    public final void readParams(DataInputStream stream) {
        try {
            this.thresholdPercent = stream.readShort();
            this.invertCheck = stream.readBoolean();
        }
        catch (Exception t) {
            t.printStackTrace();
        }
    }

    public final boolean evaluate() {
        if (this.invertCheck) {
            // Integer division: 30 percent of max hp 250 gives 7500 / 100 = 75.
            if (this.target.getHp() >= this.thresholdPercent * this.target.getMaxHp() / 100) {
                return true;
            }
            return false;
        }
        if (this.target.getHp() < this.thresholdPercent * this.target.getMaxHp() / 100) {
            return true;
        }
        return false;
    }
}
