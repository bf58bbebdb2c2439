/*
 * Writes a new palette into a PNG byte array in place, finding the PLTE chunk by its type bytes,
 * then recomputes that chunk's CRC-32 and builds an Image from the patched bytes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngChunkPatcher {

    /**
     * The CRC table is shared by all calls and is built once, on the first patch while
     * crcTableReady is 0.
     */
    private static long[] crcTable = new long[256];
    private static int crcTableReady = 0;

    // Replaces the PLTE chunk data of a PNG and rewrites the chunk CRC.
    public static Image patch(byte[] png, byte[] palette) {
        int paletteStart = 0;
        int paletteLength = 0;

        int i;
        for (i = 0; i < png.length; ++i) {
            // "PLTE" chunk type
            if ((png[i] == 80 && png[i + 1] == 76 && png[i + 2] == 84 && png[i + 3] == 69)) {
                paletteStart = i + 4;
                // The chunk length is the big-endian int just before the type; 00 00 00 30 gives
                // 48 bytes, sixteen three-byte entries.
                paletteLength = (png[i - 4] & 255) << 24 | (png[i - 4 + 1] & 255) << 16 | (png[i - 4 + 2] & 255) << 8 | png[i - 4 + 3] & 255;
                break;
            }
        }

        // palette must hold at least paletteLength bytes, and the chunk keeps its length, so the
        // new palette replaces the old one byte for byte.
        for (i = paletteStart; i < paletteStart + paletteLength; ++i) {
            png[i] = palette[i - paletteStart];
        }

        // chunk type plus chunk data, the CRC input
        byte[] chunk = new byte[paletteLength + 4];

        for (i = 0; i < paletteLength + 4; ++i) {
            chunk[i] = png[paletteStart - 4 + i];
        }

        int chunkLength = chunk.length;
        if (0 == crcTableReady) {
            for (int n = 0; n < 256; ++n) {
                long c = n;

                for (int bit = 0; bit < 8; ++bit) {
                    if ((c & 1L) != 0) {
                        c = 3988292384L ^ c >> 1;
                    } else {
                        c >>= 1;
                    }
                }

                crcTable[n] = c;
            }

            crcTableReady = 1;
        }

        // As PNG requires, the CRC starts at all ones and is inverted at the end.
        long crc = 4294967295L;

        for (int k = 0; k < chunkLength; ++k) {
            crc = crcTable[((int) crc ^ chunk[k]) & 255] ^ crc >> 8;
        }

        crc ^= 4294967295L;
        int crcOffset = paletteStart + paletteLength;
        // The CRC is written big-endian into the four bytes that follow the chunk data.
        png[crcOffset] = (byte) ((crc & -16777216) >> 24);
        png[crcOffset + 1] = (byte) ((crc & 16711680) >> 16);
        png[crcOffset + 2] = (byte) ((crc & 65280) >> 8);
        png[crcOffset + 3] = (byte) (crc & 255);
        return Image.createImage(png, 0, png.length);
    }
}
