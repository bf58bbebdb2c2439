/*
 * Condition node that holds when its target is not locked; readParams reads nothing, so it
 * consumes no bytes from the stream.
 */
package unnamed;

import java.io.DataInputStream;

public final class NullCheckNode extends Condition2
{
	public NullCheckNode()
	{
	}

    public final void readParams(DataInputStream datainputstream)
    {
    }
    public final boolean evaluate()
    {
        if(target.isLocked())
        {
            return false;
        } else
        {
            return true;
        }
    }
}
