package unnamed;

import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicTrack extends ScriptAction
{

    private String resourceName;
    private int loopCount;
    private Player player;

    /**
     * Reads a display name, a loop count and a resource path, then creates an MPEG player for that
     * resource. Any failure leaves player null.
     */
    public final void readParams(DataInputStream datainputstream)
    {
        try
        {
            resourceName = datainputstream.readUTF();
            loopCount = datainputstream.readInt();
            String s = datainputstream.readUTF();
            player = Manager.createPlayer(getClass().getResourceAsStream(s), "audio/mpeg");
        }
        catch(Exception exception) { }
    }

    public final void apply()
    {
        // The name is wrapped to a width of 120 before playing.
        GameContext.gameState.gameView.showCredits(player, Gfx.splitText(resourceName, 120), loopCount);
    }
}
