/*
 * Script action that moves its target to a fixed point: readParams reads x and y as two signed
 * shorts, and apply places the target there.
 */
package unnamed;

import java.io.DataInputStream;

public final class PositionEffect extends ScriptAction
{

	private int x;
    private int y;
    public PositionEffect()
    {
    }

    public final void readParams(DataInputStream datainputstream)
    {
        try
        {
            x = datainputstream.readShort();
            y = datainputstream.readShort();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void apply()
    {
        target.setPosition(x, y);
    }
}
