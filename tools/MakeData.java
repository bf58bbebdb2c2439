import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * Writes the game's data files into src/main/resources, each in the layout its reader in
 * src/main/java/unnamed reads. Run from the project root: java tools/MakeData.java
 * Images are flat-colour placeholders; the world is one small one that lets every job be played.
 */
public class MakeData {
    static final File OUT = new File("src/main/resources");

    public static void main(String[] args) throws Exception {
        OUT.mkdirs();
        font();
        images();
        music();
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Big-endian writer over a byte buffer. */
    static class W extends DataOutputStream {
        W() { super(new ByteArrayOutputStream()); }
        byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
        W s(int v) throws IOException { writeShort(v); return this; }
        W b(int v) throws IOException { writeByte(v); return this; }
        W i(int v) throws IOException { writeInt(v); return this; }
        W z(boolean v) throws IOException { writeByte(v ? 1 : 0); return this; }
        W u(String v) throws IOException { writeUTF(v); return this; }
        W raw(byte[] v) throws IOException { write(v); return this; }
    }

    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream f = new FileOutputStream(new File(OUT, name))) { f.write(data); }
    }

    /** A .idx (short count; per entry UTF name, u16 size, int offset) and its .pkg. */
    static void pack(String base, Map<String, byte[]> entries) throws IOException {
        W idx = new W();
        ByteArrayOutputStream pkg = new ByteArrayOutputStream();
        idx.s(entries.size());
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            if (e.getValue().length > 65535) throw new IOException(e.getKey() + " is over 65535 bytes");
            idx.u(e.getKey()).s(e.getValue().length).i(pkg.size());
            pkg.write(e.getValue());
        }
        write(base + ".idx", idx.bytes());
        write(base + ".pkg", pkg.toByteArray());
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    // ---- font.dat: no glyphs, so the device font draws every character ----------------------

    static void font() throws IOException {
        W w = new W();
        w.s(0).b(9).b(12).s(0).b(4).b(12).s(0).i(0);
        write("font.dat", w.bytes());
    }

    // ---- images.dat + image.idx/image.pkg ------------------------------------------------------

    /** id, width, height: sized as the code that draws each one assumes. */
    static final int[][] IMAGES = {
    };
    /** Named images loaded by file name. */
    static final Object[][] NAMED = {
        {"logoBox.png", 120, 60}, {"logoCHN.png", 120, 60}, {"logoFS.png", 120, 60},
    };

    static void images() throws IOException {
        Map<String, byte[]> pkg = new LinkedHashMap<>();
        int colour = 0;
        for (Object[] n : NAMED) pkg.put((String) n[0], png((Integer) n[1], (Integer) n[2], shade(colour++)));
        int[][] sorted = IMAGES.clone();
        Arrays.sort(sorted, (a, b) -> a[0] - b[0]);
        W dat = new W();
        dat.s(sorted.length);
        for (int[] im : sorted) {
            String name = "i" + im[0] + ".png";
            pkg.put(name, png(im[1], im[2], shade(im[0])));
            dat.s(im[0]).u(name).u("");
        }
        pack("image", pkg);
        write("images.dat", dat.bytes());
    }

    static int shade(int n) {
        int[] c = {0x4a6fa5, 0x8c5a3c, 0x3c8c5a, 0xa5a54a, 0x6f4aa5, 0x5a3c8c, 0x8c3c5a, 0x4aa5a5};
        return c[n % c.length];
    }

    // ---- main.mid: a short valid MIDI tune, read from /main.mid --------------------------------

    static void music() throws IOException {
        W trk = new W();
        int[] notes = {60, 64, 67, 72, 67, 64};
        trk.b(0).b(0xC0).b(0);                       // program change: piano
        for (int n : notes) {
            trk.b(0).b(0x90).b(n).b(80);              // note on
            trk.b(0x60).b(0x80).b(n).b(0);            // note off after 96 ticks
        }
        trk.b(0).b(0xFF).b(0x2F).b(0);               // end of track
        byte[] t = trk.bytes();
        W mid = new W();
        mid.writeBytes("MThd"); mid.i(6).s(0).s(1).s(96);
        mid.writeBytes("MTrk"); mid.i(t.length).raw(t);
        write("main.mid", mid.bytes());
    }
}
