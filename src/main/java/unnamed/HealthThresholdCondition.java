package unnamed;

import java.io.DataInputStream;

public final class HealthThresholdCondition extends Condition2 {
    private int thresholdPercent;
    private boolean invertCheck;

    @Override
    public final void readParams(DataInputStream stream) {
        try {
            this.thresholdPercent = stream.readShort();
            this.invertCheck = stream.readBoolean();
        }
        catch (Exception t) {
            t.printStackTrace();
        }
    }

    /**
     * Compares hp with thresholdPercent of max hp using integer division, so 30 percent of 95 is
     * 28. Normally true below that value; inverted, true at or above it.
     */
    @Override
    public final boolean isMet() {
        if (this.invertCheck) {
            if (this.owner.getHp() >= this.thresholdPercent * this.owner.getMaxHp() / 100) {
                return true;
            }
            return false;
        }
        if (this.owner.getHp() < this.thresholdPercent * this.owner.getMaxHp() / 100) {
            return true;
        }
        return false;
    }
}
