/*
 * A condition with no parameters that holds in every case.
 */
package unnamed;

import java.io.DataInputStream;

public final class PassiveCondition extends Condition2 {
    public final void readParams(DataInputStream stream) {
    }

    public final boolean evaluate() {
        return true;
    }
}
