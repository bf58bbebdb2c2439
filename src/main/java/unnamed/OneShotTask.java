/*
 * A condition that reads no parameters and is true on its first evaluation only, false afterwards.
 */
package unnamed;

import java.io.DataInputStream;

public final class OneShotTask extends Condition2 {

    private boolean pending = true;

    public final void readParams(DataInputStream in) {
    }

    public final boolean evaluate() {
        if (this.pending) {
            this.pending = false;
            return true;
        } else {
            return false;
        }
    }
}
