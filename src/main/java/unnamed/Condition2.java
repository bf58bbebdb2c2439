/*
 * Abstract condition that reads its parameters and then evaluates for target.
 */
package unnamed;

import java.io.DataInputStream;

public abstract class Condition2 {

    public Monster target = null;

    public abstract void readParams(DataInputStream in);

    public abstract boolean evaluate();
}
