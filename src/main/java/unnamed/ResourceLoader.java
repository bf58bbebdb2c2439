/*
 * Reads bundled resources through the class loader into byte arrays and wraps them as data
 * streams, and converts between strings and byte arrays of two big-endian bytes per char. Failures
 * are swallowed and show up as null data.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

// 资源加载器
public final class ResourceLoader
{

    public ResourceLoader()
    {
    }

    /**
     * Empty reads are skipped; a missing stream or a read error gives null, not the bytes gathered
     * so far.
     */
    private static byte[] readAll(InputStream inputstream)
    {
    	int i;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[5120];
        try
        {
            // read returns -1 at end of stream, ending the loop; a zero-length read writes
            // nothing.
            for(i = inputstream.read(buffer); i >= 0; i = inputstream.read(buffer))
            {
                if(i > 0)
                {
                    bytearrayoutputstream.write(buffer, 0, i);
                }
            }

            return bytearrayoutputstream.toByteArray();
        }
        catch(Exception e)
        {
        }
        return null;
    }

    public final byte[] readResource(String fileName)
    {
    	InputStream is;
        byte data[] = null;
        try
        {
            is = getClass().getResourceAsStream(fileName);
            // A missing resource gives a null stream: readAll then fails inside and returns null,
            // and the close call throws and is caught, so null is returned.
            data = readAll(is);
            is.close();
        }
        catch(Exception e)
        {
        }
        return data;
    }

    /**
     * A missing resource leaves the data null, so constructing the ByteArrayInputStream fails here,
     * not later.
     */
    public final DataInputStream openDataStream(String fileName)
    {
        byte data[] = readResource(fileName);
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    public static byte[] stringToBytes(String text)
    {
        char chars[] = text.toCharArray();
        // Each char becomes its high byte then its low byte, e.g. 'A' (0x0041) gives 0x00, 0x41,
        // so the array is twice the string length.
        byte bytes[] = new byte[text.length() << 1];
        for (int index = 0; index < chars.length; index++)
        {
            bytes[index << 1] = (byte)(chars[index] >> 8);
            bytes[(index << 1) + 1] = (byte)chars[index];
        }
        return bytes;
    }

    public static String bytesToString(byte[] byteArray)
    {
        // Halving the length drops an odd final byte.
        char chars[] = new char[byteArray.length >> 1];
        for(int i = 0; i < chars.length; i++)
        {
            // The masks undo sign extension of bytes; e.g. byte 0x80 is read as -128 and would
            // otherwise set all upper bits of the char.
            chars[i] = (char)(byteArray[i << 1] << 8 & 0xff00 | byteArray[(i << 1) + 1] & 0xff);
        }

        return new String(chars);
    }
}
