/*
 * Reads big-endian numbers, booleans and length-prefixed strings from the byte array data, moving
 * position past each value it reads.
 */
package unnamed;

public final class DataReader {

    public byte[] data = null;
    public int position = 0;

    public final byte readByte() {
        return this.data[this.position++];
    }

    public final short readShort() {
        // The high byte comes first and the cast to short keeps the sign: bytes 0x01 0x02 give
        // 258, and 0xFF 0xFF gives -1.
        short value = (short) ((this.data[this.position] & 255) << 8 | this.data[this.position + 1] & 255);
        this.position += 2;
        return value;
    }

    public final int readInt() {
        int value = (this.data[this.position] & 255) << 24 | (this.data[this.position + 1] & 255) << 16 | (this.data[this.position + 2] & 255) << 8 | this.data[this.position + 3] & 255;
        this.position += 4;
        return value;
    }

    // length-prefixed UTF-8 string
    public final String readString() {
        // The length counts encoded bytes, not characters.
        short length = this.readShort();
        StringBuffer buffer = new StringBuffer();
        int index = this.position;

        for (int end = length + index; index < end;) {
            byte b;
            if (((b = this.data[index]) & 128) == 0) {
                buffer.append((char) b);
                ++index;
            } else if ((b & 224) == 224) {
                buffer.append((char) ((b & 15) << 12 | (this.data[index + 1] & 63) << 6 | this.data[index + 2] & 63));
                index += 3;
            } else if ((b & 192) == 192) {
                buffer.append((char) ((b & 31) << 6 | this.data[index + 1] & 63));
                index += 2;
            }
        }

        // position moves by the stated byte length, so the next read starts just after the string
        // whatever the decoding loop did.
        this.position += length;
        return buffer.toString();
    }

    public final boolean readBoolean() {
        // Only the byte value 1 is true; 0, 2 or any other value is false.
        return this.readByte() == 1;
    }

    public final byte readByteValue() {
        return this.readByte();
    }
}
