package unnamed;

import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicTrack extends ScriptAction
{

    private String caption;
    private int color;
    private Player player;

    /**
     * Reads a caption, its colour and a resource path, then creates an MPEG player for that
     * resource. Any failure leaves player null.
     */
    public final void readParams(DataInputStream datainputstream)
    {
        try
        {
            caption = datainputstream.readUTF();
            color = datainputstream.readInt();
            String path = datainputstream.readUTF();
            player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/mpeg");
        }
        catch(Exception exception) { }
    }

    public final void apply()
    {
        // The caption is wrapped to a width of 120 before playing.
        GameContext.gameState.gameView.showCredits(player, Gfx.splitText(caption, 120), color);
    }
}
