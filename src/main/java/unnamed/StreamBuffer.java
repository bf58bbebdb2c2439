package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class StreamBuffer
{
    private byte[] data;
    private DataInputStream input;
    ByteArrayOutputStream buffer;
    DataOutputStream output;
    int writeCount;

    public StreamBuffer(byte[] data)
    {
        this.buffer = new ByteArrayOutputStream();
        this.data = data;
    }

    public DataInputStream getInput()
    {
        if (input == null)
        {
            // The input stream wraps toBytes, so it reads the supplied data, or whatever has been
            // written to the buffer when no data was given.
            input = new DataInputStream(new ByteArrayInputStream(toBytes()));
        }
        return input;
    }

    public void reset()
    {
        data = null;
        input = null;
        output = null;
        writeCount = 0;
    }

    /**
     * The read order is: map name, tile rows and columns, placement count, script count, script
     * names, then (name, row, column) placements, then the music track name.
     */
    public void readGameData() throws IOException
    {
        GameContext.gameState.map = new TileMap(input.readUTF());
        GameContext.gameState.map.tiles = new ScenePlayer[input.readShort()][input.readShort()];
        
        short placementCount = input.readShort();
        byte scriptCount = input.readByte();

        // 读取所有脚本名
        Vector scriptNames = new Vector();
        for (int i = 0; i < scriptCount; i++)
        {
            scriptNames.addElement(input.readUTF());
        }

        // 读取所有scene对象
        ScenePlayer[] scenes = new ScenePlayer[scriptCount];
        for (int i = 0; i < scenes.length; i++)
        {
            // One scene is created per script name, and every tile that names the same script
            // shares that instance.
            scenes[i] = new ScenePlayer((String) scriptNames.elementAt(i));
        }
        for (int i = 0; i < placementCount; i++)
        {
            String scriptName = input.readUTF();
            // A name that is missing from the script list gives index -1 and throws an
            // exception.
            GameContext.gameState.map.tiles[input.readByte()][input.readByte()] = scenes[scriptNames.indexOf(scriptName)];
        }

        MusicPlayer.getInstance().currentTrackName = input.readUTF();
        MusicPlayer.getInstance().play(MusicPlayer.getInstance().currentTrackName, "audio/midi", -1);
    }

    public DataOutputStream getOutput()
    {
        writeCount++;

        if (output == null)
        {
            buffer = new ByteArrayOutputStream();
            output = new DataOutputStream(buffer);
        }
        return output;
    }

    public byte[] toBytes()
    {
        // A non-empty data array takes priority; otherwise the bytes written so far are used.
        if (data == null || data.length == 0)
            data = buffer.toByteArray();
        return data;
    }
}
