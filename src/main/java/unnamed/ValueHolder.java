/*
 * Condition that returns the int read in setup unchanged, or 0 before setup runs.
 */
package unnamed;

public final class ValueHolder
    implements Condition
{

    public ValueHolder()
    {
        value = 0;
    }

    public final void setup(DataReader reader)
    {
        value = reader.readInt();
    }

    public final int evaluate()
    {
        return value;
    }

    private int value;
}
