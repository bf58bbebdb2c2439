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
    /**
     * A relative path: run from the project root, or the files land elsewhere.
     */
    static final File OUT = new File("src/main/resources");

    public static void main(String[] args) throws Exception {
        OUT.mkdirs();
        font();
        anis();      // before images(): the animation sheets add their images
        maps();      // before images(): the tilesets add their images
        // Writes the image pack from IMAGES, so any image() call made after this line is missing
        // from image.pkg.
        images();
        roles();
        scripts();
        items();
        missions();
        music();
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Big-endian writer over a byte buffer. */
    static class Bytes extends DataOutputStream {
        /**
         * out is DataOutputStream's own field, the ByteArrayOutputStream passed here, so bytes()
         * can read back everything written.
         */
        Bytes() { super(new ByteArrayOutputStream()); }
        byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
        /**
         * writeShort and writeByte keep only the low 16 or 8 bits: -1 becomes 0xFFFF or 0xFF, and
         * 70000 becomes 4464.
         */
        Bytes int16(int v) throws IOException { writeShort(v); return this; }
        Bytes int8(int v) throws IOException { writeByte(v); return this; }
        Bytes int32(int v) throws IOException { writeInt(v); return this; }
        Bytes bool(boolean v) throws IOException { writeByte(v ? 1 : 0); return this; }
        /**
         * writeUTF writes a u16 byte length, then modified UTF-8; a string of over 65535 encoded
         * bytes throws.
         */
        Bytes utf(String v) throws IOException { writeUTF(v); return this; }
        Bytes raw(byte[] v) throws IOException { write(v); return this; }
    }

    static void write(String name, byte[] data) throws IOException {
        // Overwrites any existing file of that name.
        try (FileOutputStream f = new FileOutputStream(new File(OUT, name))) { f.write(data); }
    }

    /** A .idx (short count; per entry UTF name, u16 size, int offset) and its .pkg. */
    static void pack(String base, Map<String, byte[]> entries) throws IOException {
        Bytes idx = new Bytes();
        ByteArrayOutputStream pkg = new ByteArrayOutputStream();
        idx.int16(entries.size());
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            // The index stores the size as a u16, so a larger entry could not be described.
            if (e.getValue().length > 65535) throw new IOException(e.getKey() + " is over 65535 bytes");
            // The offset is the package length before the entry is written, which is where it
            // starts: entries of 10 and 20 bytes get offsets 0 and 10.
            idx.utf(e.getKey()).int16(e.getValue().length).int32(pkg.size());
            pkg.write(e.getValue());
        }
        write(base + ".idx", idx.bytes());
        write(base + ".pkg", pkg.toByteArray());
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha, so each placeholder is an opaque block of one colour.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    // ---- font.dat: no glyphs, so the device font draws every character ----------------------

    static void font() throws IOException {
        Bytes w = new Bytes();
        w.int16(0).int8(9).int8(12).int16(0).int8(4).int8(12).int16(0).int32(0);
        write("font.dat", w.bytes());
    }

    // ---- images.dat + image.idx/image.pkg (ImageCache.loadIndex, ResourcePack) --------------
    // images.dat: short n; n x {short id (ascending), UTF entry name in image.pkg, UTF palette path ("" = none)}

    /**
     * id:width:height of every image id the code asks for, sized as the code that draws it assumes.
     */
    static final String CODE_IMAGES = "8:256:208,9:8:7,30:21:7,33:240:6,34:50:7,39:40:10,45:100:20,47:60:8,"
        + "52:40:12,53:172:60,54:120:20,55:120:15,56:24:96,57:24:24,58:16:18,59:16:16,60:6:90,61:16:16,"
        + "62:16:16,63:20:9,65:16:16,66:45:21,67:19:19,68:40:12,69:6:7,70:7:7,71:40:6,118:120:14,119:80:11,"
        + "120:70:10,121:70:10,152:30:12,225:240:320,227:82:24,229:20:18,230:240:16,231:68:16,232:222:4,"
        + "233:9:62,234:16:16,238:16:16,265:20:20,268:16:16,269:45:21,280:30:12,281:70:10,282:70:10,"
        + "284:72:96,314:24:24,316:132:22,318:100:5,319:120:5,321:120:6,322:60:20,347:16:16,348:240:50,"
        + "376:96:16,377:48:4,378:21:10,380:8:4,382:16:16";
    /** Named images loaded by file name (LogoScreen). */
    static final Object[][] NAMED = {
        {"logoBox.png", 160, 80}, {"logoCHN.png", 160, 80}, {"logoFS.png", 160, 80},
    };
    /** id -> {w, h, rgb}; filled from CODE_IMAGES and by anis()/maps() for their sheets. */
    static final TreeMap<Integer, int[]> IMAGES = new TreeMap<>();

    static void image(int id, int w, int h, int rgb) {
        int[] old = IMAGES.get(id);
        // The same id at the same size is allowed; the later colour replaces the earlier one.
        if (old != null && (old[0] != w || old[1] != h)) throw new IllegalStateException("image " + id + " asked twice in two sizes");
        IMAGES.put(id, new int[] {w, h, rgb});
    }

    static void images() throws IOException {
        for (String e : CODE_IMAGES.split(",")) {
            String[] p = e.split(":");
            int id = Integer.parseInt(p[0]);
            // Ids already registered by anis() or maps() keep their size and colour; CODE_IMAGES
            // only adds the rest.
            if (!IMAGES.containsKey(id)) image(id, Integer.parseInt(p[1]), Integer.parseInt(p[2]), shade(id));
        }
        Map<String, byte[]> pkg = new LinkedHashMap<>();
        int colour = 0;
        // The named images take the first colours and, in LinkedHashMap order, the first places in
        // the pack.
        for (Object[] n : NAMED) pkg.put((String) n[0], png((Integer) n[1], (Integer) n[2], shade(colour++)));
        Bytes dat = new Bytes();
        dat.int16(IMAGES.size());
        for (Map.Entry<Integer, int[]> im : IMAGES.entrySet()) {   // TreeMap: ids ascending (binary search)
            String name = "i" + im.getKey() + ".png";
            int[] v = im.getValue();
            pkg.put(name, png(v[0], v[1], v[2]));
            // An empty palette path means the image has no palette.
            dat.int16(im.getKey()).utf(name).utf("");
        }
        pack("image", pkg);
        write("images.dat", dat.bytes());
        System.out.println("images: " + IMAGES.size() + " ids + " + NAMED.length + " named");
    }

    static int shade(int n) {
        int[] c = {0x4a6fa5, 0x8c5a3c, 0x3c8c5a, 0xa5a54a, 0x6f4aa5, 0x5a3c8c, 0x8c3c5a, 0x4aa5a5};
        // Colours repeat every eight, so ids 8 apart get the same one.
        return c[n % c.length];
    }

    // ---- anis.dat + anis.idx/anis.pkg (AnimationArchive, MapData, TileLayer, Animation) ------
    // anis.dat: short n; n x {short fileId, UTF entry name}. One pack entry = one MapData:
    // u8 nImages, nImages x short imageId; short nRects, nRects x {short x,y,w,h} (y in the stacked
    // sheet); short nBlocks, nBlocks x {u8 nCmds, nCmds x int (rect<<24|trans<<20|dx<<10|dy),
    // u8 flags (1 body box, 2 hit box), [4 bytes body], [4 bytes hit]};
    // u8 nActions, nActions x {u8 nFrames, nFrames x {short block, u8 ticks}}.

    /** 10-bit sign-magnitude (TileLayer.decodeCoord). */
    static int signMagnitude(int v) { return v < 0 ? 0x200 | (-v & 0x1FF) : v & 0x1FF; }
    /**
     * Packs rect into bits 24-31, trans into 20-23, dx into 10-19 and dy into 0-9: cmd(0, 0, -12,
     * -20) = 0x20C << 10 | 0x214 = 0x83214. Offsets beyond ±511 lose their high bits.
     */
    static int cmd(int rect, int trans, int dx, int dy) { return rect << 24 | trans << 20 | signMagnitude(dx) << 10 | signMagnitude(dy); }

    static class Ani {
        List<Integer> images = new ArrayList<>();
        List<int[]> rects = new ArrayList<>();
        List<int[]> cmds = new ArrayList<>();     // per block
        List<int[]> body = new ArrayList<>();     // per block, null = none
        List<int[]> hit = new ArrayList<>();      // per block, null = none
        List<int[]> actions = new ArrayList<>();  // per action: block,ticks,block,ticks...
        /**
         * Running height of the stacked sheet: the y of the next rect.
         */
        int sheetY = 0;

        /** Adds an image stacked under the previous ones and one rect covering it; returns the rect index. */
        int sheet(int imageId, int w, int h, int rgb) {
            // Throws when the id was registered before at another size.
            image(imageId, w, h, rgb);
            images.add(imageId);
            rects.add(new int[] {0, sheetY, w, h});
            sheetY += h;
            // The rect index is the position of the image in the sheet.
            return rects.size() - 1;
        }
        /**
         * The three lists stay parallel: block i is cmds, body and hit at index i, with null for a
         * missing box.
         */
        int block(int[] c, int[] b, int[] h) { cmds.add(c); body.add(b); hit.add(h); return cmds.size() - 1; }
        void action(int... frames) { actions.add(frames); }

        byte[] bytes() throws IOException {
            Bytes w = new Bytes();
            // Image, command, action and frame counts are written as one byte each, so more than
            // 255 wrap.
            w.int8(images.size());
            for (int id : images) w.int16(id);
            w.int16(rects.size());
            for (int[] r : rects) w.int16(r[0]).int16(r[1]).int16(r[2]).int16(r[3]);
            w.int16(cmds.size());
            for (int i = 0; i < cmds.size(); i++) {
                w.int8(cmds.get(i).length);
                for (int c : cmds.get(i)) w.int32(c);
                int[] b = body.get(i), h = hit.get(i);
                // The flag bits say which boxes follow, body first and then hit, each as four
                // signed bytes (-128..127).
                w.int8((b != null ? 1 : 0) | (h != null ? 2 : 0));
                if (b != null) for (int v : b) w.int8(v);
                if (h != null) for (int v : h) w.int8(v);
            }
            w.int8(actions.size());
            for (int[] a : actions) {
                // An action is stored flat as block, ticks pairs, so its frame count is half the
                // array length.
                w.int8(a.length / 2);
                for (int f = 0; f < a.length; f += 2) w.int16(a[f]).int8(a[f + 1]);
            }
            return w.bytes();
        }
    }

    /**
     * TreeMap keeps the ids ascending in anis.dat.
     */
    static final TreeMap<Integer, Ani> ANIS = new TreeMap<>();

    /** Action numbers of a character file made by character(): per direction d (0 up,1 down,2 left,3 right). */
    static final int A_MOVE = 0, A_STAND = 4, A_HURT = 8, A_ATTACK = 12, A_DEATH = 16, A_ATTACK2 = 20, A_ATTACK3 = 24;

    /**
     * A character: one body image (anchor = feet, centred), block 0 = body box only, blocks 1-4 =
     * body + hit box in front for directions 0-3. The body box reaches a step (8 px) below the feet:
     * the step check keeps the hero's feet out of a chest's box, and opening it needs the boxes to
     * overlap, from above too. Attacks have one 1-tick frame with the hit box so a
     * swing hits once. Extra images (e.g. the hero's page slot) are drawn as a small mark on the body.
     */
    static Ani character(int imageId, int w, int h, int rgb, int reach, int[] extra) {
        Ani a = new Ani();
        int r0 = a.sheet(imageId, w, h, rgb);
        int[] c = extra == null ? new int[] {cmd(r0, 0, -w / 2, -h)}
                : new int[] {cmd(r0, 0, -w / 2, -h), cmd(a.sheet(extra[0], extra[1], extra[2], extra[3]), 0, w / 2 - extra[1], -h + 8)};
        // For the hero (24 x 32) this is {-12, -32, 24, 40}, with its bottom 8 px below the feet.
        int[] bodyBox = {-w / 2, -h, w, h + 8};
        a.block(c, bodyBox, null);
        // The hero, with reach 24, facing right gets {8, -28, 28, 24}: 4 px of overlap with the
        // body and 24 px in front.
        int[][] hits = {
            {-w / 2, -h - reach, w, reach + 4},          // up
            {-w / 2, -4, w, reach + 4},                   // down
            {-w / 2 - reach, -h + 4, reach + 4, h - 8},   // left
            {w / 2 - 4, -h + 4, reach + 4, h - 8},        // right
        };
        // Block 1 + d carries the hit box for direction d; block 0 has none.
        for (int d = 0; d < 4; d++) a.block(c, bodyBox, hits[d]);
        for (int d = 0; d < 4; d++) a.action(0, 2, 0, 2);                  // 0-3 move
        for (int d = 0; d < 4; d++) a.action(0, 5);                        // 4-7 stand
        for (int d = 0; d < 4; d++) a.action(0, 1, 0, 1, 0, 1);            // 8-11 hurt (ends -> back to stand)
        // The action number is 12 + 4s + d, matching A_ATTACK, A_DEATH, A_ATTACK2 and A_ATTACK3.
        for (int s = 0; s < 4; s++) {                                     // 12-15 attack, 16-19 death, 20-27 combo steps 2, 3
            for (int d = 0; d < 4; d++) {
                // Death is four 1-tick frames of block 0, so it never hits.
                if (s == 1) a.action(0, 1, 0, 1, 0, 1, 0, 1);
                else a.action(0, 2, 1 + d, 1, 0, 2);
            }
        }
        return a;
    }

    /** A plain effect/UI file: one image, nActions actions of 3 one-tick frames, anchor bottom-centre or top-left. */
    static Ani effect(int imageId, int w, int h, int nActions, boolean topLeft) {
        Ani a = new Ani();
        int r = a.sheet(imageId, w, h, shade(imageId));
        // One block without boxes serves every action, so effects never collide or hit.
        a.block(new int[] {topLeft ? cmd(r, 0, 0, 0) : cmd(r, 0, -w / 2, -h)}, null, null);
        for (int i = 0; i < nActions; i++) a.action(0, 1, 0, 1, 0, 1);
        return a;
    }

    // animation files of the world (ids not used by the code)
    static final int ANI_HERO = 100, ANI_WOLF = 101, ANI_NPC = 102, ANI_CHEST = 103, ANI_SHOT = 104,
        ANI_TREE = 105, ANI_BANDIT = 106, ANI_BOSS = 107, ANI_AVATAR = 2;

    static void anis() throws IOException {
        // the hero (role1.dat): image 400 body, image 371 = page slot 1 (Player2.switchPage swaps in 371-373)
        ANIS.put(ANI_HERO, character(400, 24, 32, 0x3060c0, 24, new int[] {371, 8, 8, 0xe0e0e0}));
        // Images 372 and 373 belong to no sheet; they are registered at the page mark's 8 x 8 so
        // that switchPage finds them in the image pack.
        image(372, 8, 8, 0xe04040);
        image(373, 8, 8, 0x40e040);
        ANIS.put(ANI_WOLF, character(410, 20, 20, 0xb03020, 20, null));
        ANIS.put(ANI_BANDIT, character(411, 20, 28, 0x803080, 20, null));
        ANIS.put(ANI_BOSS, character(412, 28, 36, 0xe0e0d0, 24, null));
        ANIS.put(ANI_NPC, character(420, 20, 28, 0xd0b030, 8, null));
        // chest: action 0 closed, action 1 open (a second image so the change shows)
        Ani chest = new Ani();
        // The two images stack: rect 0 is closed and rect 1 open, with one block each.
        int c0 = chest.sheet(430, 24, 20, 0x8c5a3c), c1 = chest.sheet(431, 24, 20, 0xe0c060);
        chest.block(new int[] {cmd(c0, 0, -12, -20)}, new int[] {-12, -20, 24, 20}, null);
        chest.block(new int[] {cmd(c1, 0, -12, -20)}, new int[] {-12, -20, 24, 20}, null);
        chest.action(0, 5);
        chest.action(1, 2, 1, 2, 1, 2);
        ANIS.put(ANI_CHEST, chest);
        // projectiles/summons (role22-24, 45-47): body and a wide hit box round the anchor
        Ani shot = new Ani();
        int s0 = shot.sheet(440, 16, 16, 0xf0f0a0);
        // The hit box is centred on the body (both centres at 0, -16) and reaches 16 px past it on
        // every side.
        shot.block(new int[] {cmd(s0, 0, -8, -24)}, new int[] {-8, -24, 16, 16}, new int[] {-24, -40, 48, 48});
        for (int d = 0; d < 4; d++) shot.action(0, 1, 0, 1);
        ANIS.put(ANI_SHOT, shot);
        ANIS.put(ANI_TREE, effect(450, 16, 32, 1, false));
        // dialog portraits (MessageBox2 avatar, opcode 8): action 0 the old man, 1 the hero
        Ani av = new Ani();
        int v0 = av.sheet(460, 40, 40, 0xd0b030), v1 = av.sheet(461, 40, 40, 0x3060c0);
        av.block(new int[] {cmd(v0, 0, -20, -40)}, null, null);
        av.block(new int[] {cmd(v1, 0, -20, -40)}, null, null);
        av.action(0, 5);
        av.action(1, 5);
        ANIS.put(ANI_AVATAR, av);

        // files the code loads by number: {file, actions, w, h, topLeft}
        int[][] code = {
            {1, 6, 16, 12, 0},      // ScenePlayer op 8 bubble (1,3), Monster head marker (1,3), op 53 emotes
            {22, 6, 32, 32, 0}, {23, 6, 32, 32, 0}, {24, 6, 32, 32, 0}, {25, 6, 32, 32, 0},   // MenuScreen intro layers
            {124, 6, 32, 32, 0}, {125, 6, 32, 32, 0}, {126, 6, 32, 32, 0},
            {26, 5, 16, 16, 0},     // TileMap.addBorderSprites 0-3, ImagePair 2 and 4
            {153, 2, 24, 24, 0}, {165, 1, 24, 24, 0}, {166, 1, 24, 24, 0}, {167, 3, 32, 32, 0},   // GameView loading steps
            {198, 1, 24, 24, 0}, {205, 1, 32, 40, 0}, {206, 1, 32, 40, 0}, {207, 1, 32, 40, 0},
            {208, 2, 24, 24, 0}, {209, 2, 24, 24, 0}, {210, 2, 24, 24, 0}, {215, 3, 24, 24, 0},
            {237, 3, 180, 8, 1},    // GameView bAnims 0-1, LoadingScreen bar (237,2) at (30,255)
            {239, 2, 12, 12, 1},    // MenuScreen title arrows
            {240, 1, 200, 60, 1},   // GameView.background
            {244, 1, 10, 10, 1},    // MessageBox2 close button
        };
        // The image id is 600 + the file number, keeping these sheets apart from the world's
        // 371-503 and the code's ids up to 382; image() would throw on a clash of sizes.
        for (int[] e : code) ANIS.put(e[0], effect(600 + e[0], e[2], e[3], e[1], e[4] == 1));

        Map<String, byte[]> pkg = new LinkedHashMap<>();
        Bytes dir = new Bytes();
        dir.int16(ANIS.size());
        for (Map.Entry<Integer, Ani> e : ANIS.entrySet()) {
            String name = e.getKey() + ".ani";
            // The directory and the pack come from one loop, so every listed name has its entry.
            dir.int16(e.getKey()).utf(name);
            pkg.put(name, e.getValue().bytes());
        }
        write("anis.dat", dir.bytes());
        pack("anis", pkg);
        System.out.println("anis: " + ANIS.size() + " files");
    }

    // ---- map.idx/map.pkg (TileMap, TileGrid, SceneLoader, TileMap2) ---------------------------
    // UTF title; u8 tileSize; u8 cols; u8 rows; two grids {short tileset image id; cols x rows cells,
    // column-major (x outer, y inner), 3 bytes srcCol, srcRow, transform; 255 = empty};
    // decorations: short n x {short anim, short action, u8 col, u8 row, byte layer 0/1/2};
    // collision: short n x {u8 x, u8 y, byte type} (unlisted = 0 walkable; 0 and 4 walkable).

    static final int TILE = 16;

    /**
     * A walled field: grid A = ground everywhere (tileset a), grid B = a wall tile (tileset b) on
     * every blocked cell. gaps = walkable openings in the wall (exits), rocks = extra blocked cells,
     * trees = decorations (anim ANI_TREE) that also block their cell.
     */
    static byte[] map(String title, int cols, int rows, int tilesA, int tilesB, int[][] gaps, int[][] rocks, int[][] trees) throws IOException {
        boolean[][] wall = new boolean[cols][rows];
        // Every border cell is wall to begin with.
        for (int x = 0; x < cols; x++) for (int y = 0; y < rows; y++) wall[x][y] = x == 0 || y == 0 || x == cols - 1 || y == rows - 1;
        // Gaps are cleared first and rocks set after, so a cell in both ends up blocked.
        for (int[] g : gaps) wall[g[0]][g[1]] = false;
        for (int[] r : rocks) wall[r[0]][r[1]] = true;
        Bytes w = new Bytes();
        // tileSize, cols and rows are one byte each, so a map can be at most 255 tiles a side.
        w.utf(title).int8(TILE).int8(cols).int8(rows);
        w.int16(tilesA);
        // Grid A has tile (0,0), no transform, in every cell, column-major as the header says.
        for (int x = 0; x < cols; x++) for (int y = 0; y < rows; y++) w.int8(0).int8(0).int8(0);
        w.int16(tilesB);
        for (int x = 0; x < cols; x++) for (int y = 0; y < rows; y++) {
            // Blocked cells use tile (0,0) of tileset B; the rest are 255, 255 (empty).
            if (wall[x][y]) w.int8(0).int8(0).int8(0); else w.int8(255).int8(255).int8(0);
        }
        w.int16(trees.length);
        for (int[] t : trees) w.int16(ANI_TREE).int16(0).int8(t[0]).int8(t[1]).int8(0);
        int n = 0;
        for (int x = 0; x < cols; x++) for (int y = 0; y < rows; y++) if (wall[x][y]) n++;
        // The count is wall cells + trees; a tree placed on a wall cell would be listed twice.
        w.int16(n + trees.length);
        // Type 1 goes on every blocked cell; all other cells are left out and so are walkable.
        for (int x = 0; x < cols; x++) for (int y = 0; y < rows; y++) if (wall[x][y]) w.int8(x).int8(y).int8(1);
        for (int[] t : trees) w.int8(t[0]).int8(t[1]).int8(1);
        return w.bytes();
    }

    static void maps() throws IOException {
        // Each tileset is 4 x 4 tiles of 16 px; only tile (0,0) is used.
        image(500, 64, 64, 0x4f8a3c);   // grass
        image(501, 64, 64, 0x6e6e6e);   // stone wall
        image(502, 64, 64, 0x9c8458);   // dirt
        image(503, 64, 64, 0x4a3a2a);   // dark wall
        Map<String, byte[]> pkg = new LinkedHashMap<>();
        // map1: 20 x 20 tiles = 320 x 320 px; exit gap on the east wall at tiles (19,9),(19,10);
        // a 2x2 rock at (8..9, 4..5); a tree at (3,3)
        pkg.put("map1.dat", map("\u5c71\u8c37", 20, 20, 500, 501,
            new int[][] {{19, 9}, {19, 10}}, new int[][] {{8, 4}, {9, 4}, {8, 5}, {9, 5}}, new int[][] {{3, 3}}));
        // map2: 16 x 18 tiles = 256 x 288 px; exit gap on the west wall at tiles (0,8),(0,9);
        // a wall piece at (7..8, 12)
        pkg.put("map2.dat", map("\u6751\u5916", 16, 18, 502, 503,
            new int[][] {{0, 8}, {0, 9}}, new int[][] {{7, 12}, {8, 12}}, new int[0][]));
        pack("map", pkg);
        System.out.println("maps: " + pkg.keySet());
    }

    // ---- role.idx/role.pkg ---------------------------------------------------------------------
    // SceneElement.read: byte kind (<0 none, 0 RouteData, 1 SpriteSet), then readFrom.
    // RouteData: u8 kind; short animFile; u8 nSteps; nSteps x 4 bytes (action per direction 0-3).
    // SpriteSet: u8 kind; u8 nFrames; per frame {u8 (ignored); 4 x {short anim, short action,
    //            byte n, n bytes step flags}; byte m, m bytes commands (GameView.onCommand per frame)}.

    static void none(Bytes w) throws IOException { w.int8(-1); }

    /** RouteData: kind = the action kind the entity code tests (0 attack combo, 1 walk, 2 idle, 4 hurt, 5, 7 death). */
    static void route(Bytes w, int kind, int anim, int... firstActions) throws IOException {
        // Tag 0 (RouteData), then the kind, the animation file and the step count.
        w.int8(0).int8(kind).int16(anim).int8(firstActions.length);
        for (int a : firstActions) for (int d = 0; d < 4; d++) w.int8(a + d);   // one step per first action, +d per direction
    }

    /** SpriteSet with one frame: per direction (anim, firstAction + d), no step flags, the given commands. */
    static void spriteSet(Bytes w, int kind, int anim, int firstAction, int... commands) throws IOException {
        // Tag 1 (SpriteSet), the kind and a frame count of 1.
        w.int8(1).int8(kind).int8(1);
        w.int8(0);
        // Each direction gets the animation, firstAction + d and zero step flags.
        for (int d = 0; d < 4; d++) w.int16(anim).int16(firstAction + d).int8(0);
        w.int8(commands.length);
        // One byte per command: 0, 5 and 17 for the stage events below.
        for (int c : commands) w.int8(c);
    }

    /** SceneEvent.load body: name, description, u8 kind (cost), byte priority (icon/group), Requirement, steps, short, short rewardId. */
    static void sceneEvent(Bytes w, String name, String desc, int kind, int priority, int[] req, int[][] steps, int rewardId) throws IOException {
        w.utf(name).utf(desc).int8(kind).int8(priority);
        requirement(w, req);
        w.int8(steps.length);
        for (int[] s : steps) w.int8(s[0]).int16(s[1]);   // ScriptCommand2.read: u8 opcode + short operand (opcodes 0,2-13)
        // The short before rewardId is always 0 here.
        w.int16(0).int16(rewardId);
    }

    /** Requirement.read: u8 type; type 4 + byte level, type 1 + short index. */
    static void requirement(Bytes w, int[] req) throws IOException {
        w.int8(req[0]);
        // Type 0 writes no operand.
        if (req[0] == 4) w.int8(req[1]);
        if (req[0] == 1) w.int16(req[1]);
    }

    /** Hero: Player2() reads short type, readStats, readStates, readEvents, readStrings. */
    static byte[] hero() throws IOException {
        Bytes w = new Bytes();
        w.int16(0);                                                       // type 0 = hero
        int[][] stats = {{0, 370}, {1, 13}, {2, 25}, {3, 100}, {5, 5}, {6, 90}, {7, 5}};
        w.int16(stats.length);
        for (int[] s : stats) w.int16(s[0]).int16(s[1]);
        // readStates: u8 rows; per row u8 n SceneElements (row 0 by actionKind), then bool + optional element
        w.int8(1).int8(6);
        route(w, 0, ANI_HERO, A_ATTACK, A_ATTACK2, A_ATTACK3);        // 0 attack: a 3-step combo
        route(w, 1, ANI_HERO, A_MOVE);                                 // 1 walk
        route(w, 2, ANI_HERO, A_STAND);                                // 2 idle
        route(w, 3, ANI_HERO, A_ATTACK);                               // 3 special
        route(w, 4, ANI_HERO, A_HURT);                                 // 4 hurt
        route(w, 5, ANI_HERO, A_HURT);                                 // 5 knocked (Monster.attackTarget)
        // false: no optional element follows the row.
        w.bool(false);
        // readEvents: three lists (u8 count + SceneEvent.readTask each: u8 tag 0 StageEvent, 1 LevelData)
        w.int8(1);                                                        // stageEvents: page-0 passive (slot -2)
        // Page-0 passive: kind 1, priority 0, requirement type 0, step opcode 6 with 10, no
        // reward, slot -2 and no trigger ids.
        stageEvent(w, "\u5251\u610f", "\u547d\u4e2d+10", 1, 0, new int[] {0}, new int[][] {{6, 10}}, 0, -2, 0);
        w.int8(1);                                                        // sceneEvents: one LevelData (passive heal)
        w.int8(1).utf("\u56de\u6625\u8bc0").utf("\u6bcf\u9694\u4e00\u4f1a\u513f\u6062\u590d\u751f\u547d");
        requirement(w, new int[] {0});
        w.int8(1).int8(4).int8(1).int8(2).int16(5);                                    // kind 1 (skill points), priority 4, 1 frame: opcode 2 heal 5
        w.int8(3);                                                        // triggerEvents: pages 1-3 (slot page*2-1)
        String[] pages = {"\u98ce\u4e4b\u52bf", "\u706b\u4e4b\u52bf", "\u96f7\u4e4b\u52bf"};
        for (int p = 1; p <= 3; p++) {
            // Page p gets slot 2p - 1 and trigger id p, with requirement type 4 at level 1; page 1
            // gets slot 1 and trigger 1.
            stageEvent(w, pages[p - 1], "\u6012\u6c14\u6ee1\u65f6\u53d1\u52a8", 2, p, new int[] {4, 1}, new int[][] {{7, 1}}, 3000, p * 2 - 1, p);
        }
        w.int8(0);                                                        // readStrings: none
        return w.bytes();
    }

    /**
     * StageEvent.load: SceneEvent body; SceneElement script (the action a trigger plays: a SpriteSet
     * whose commands spawn role22-24 (5) and role45-47 (17) on frames 1 and 2); bool second script;
     * bool; bool repeatable (instant); byte slot; Element (ObjectReader tag 0 = NullEffect);
     * u8 layer (target page); u8 n + n trigger ids.
     */
    static void stageEvent(Bytes w, String name, String desc, int kind, int priority, int[] req, int[][] steps, int rewardId, int slot, int page) throws IOException {
        // Tag 0: a StageEvent for readTask.
        w.int8(0);
        sceneEvent(w, name, desc, kind, priority, req, steps, rewardId);
        // The frame commands are 0, 5 and 17; 5 and 17 are the spawns named in the comment above.
        spriteSet(w, 0, ANI_HERO, A_ATTACK, 0, 5, 17);
        // Slot -2 is written as the byte 0xFE.
        w.bool(false).bool(false).bool(false).int8(slot);
        w.int8(0);
        w.int8(page);
        // Page 0 has no trigger ids; page p listens for trigger id p.
        if (page > 0) w.int8(1).int8(page); else w.int8(0);
    }

    /** One AI condition (EventScript.createCondition): 0 Distance {short range, bool invert}, 7 Random {short %}, 5 always. */
    static int[] near(int range) { return new int[] {0, range, 0}; }
    /**
     * Invert 1: the condition holds when the hero is outside the range.
     */
    static int[] far(int range) { return new int[] {0, range, 1}; }

    /**
     * Monster.loadConfig: short spawnId; UTF; 5 SceneElements (kind-1 walk, kind-2 stand, hurt,
     * attack, death); 4 shorts area; short damage; u8 money chance %; short money; u8; short;
     * byte level; byte speech set; 6 bools (waiting, boss, ignoreBlocking, active, upperLayer,
     * special [+element]); short drops x {short item, short count, short chance};
     * short states x {u8 n conditions (u8 kind + params); u8 n actions (u8 kind + params)};
     * short stats x {short kind, short value}.
     */
    static byte[] monster(int spawnId, String name, int anim, boolean hostile, int level, int[][] drops, FieldWriter states) throws IOException {
        return monster(spawnId, name, anim, hostile, false, level, drops, states);
    }

    static byte[] monster(int spawnId, String name, int anim, boolean hostile, boolean boss, int level, int[][] drops, FieldWriter states) throws IOException {
        Bytes w = new Bytes();
        w.int16(spawnId).utf(name);
        // The element order is fixed: walk, stand, hurt, attack, death; a non-hostile role writes
        // three empty tags (-1) in their place.
        route(w, 1, anim, A_MOVE);
        route(w, 2, anim, A_STAND);
        if (hostile) {
            route(w, 4, anim, A_HURT);
            route(w, 5, anim, A_ATTACK);
            route(w, 7, anim, A_DEATH);
        } else {
            none(w); none(w); none(w);
        }
        w.int16(0).int16(0).int16(0).int16(0);                       // area box 0 = everywhere
        // A hostile role has a 60 % chance to drop 50 money; others drop none.
        w.int16(0).int8(hostile ? 60 : 0).int16(hostile ? 50 : 0);
        w.int8(0).int16(0);
        w.int8(level).int8(0);
        // A role is active only when hostile; special is false, so no element follows.
        w.bool(false).bool(boss).bool(false).bool(hostile).bool(false).bool(false);
        w.int16(drops.length);
        for (int[] d : drops) w.int16(d[0]).int16(d[1]).int16(d[2]);
        // The callback writes the state count too.
        states.run(w);
        // Three {kind, value} pairs: 0 → 200, 1 → 10, 2 → 30.
        w.int16(3).int16(0).int16(200).int16(1).int16(10).int16(2).int16(30);    // readStats (applyLevelStats overwrites them by level)
        return w.bytes();
    }

    /**
     * Lets lambdas write bytes and throw IOException, which Runnable does not allow.
     */
    interface FieldWriter { void run(Bytes w) throws IOException; }

    /** SkillAction (kind 6): SceneElement attack anim (kind 5), Element (tag 0), bool, short, u8. */
    static void attackAction(Bytes w, int anim) throws IOException {
        w.int8(6);
        route(w, 5, anim, A_ATTACK);
        // Element tag 0, then false, 0 and 0.
        w.int8(0).bool(false).int16(0).int8(0);
    }

    static void condition(Bytes w, int[] c) throws IOException {
        w.int8(c[0]);
        // Kind 0 writes range and invert, kind 7 the percent; other kinds, such as 5, have no
        // fields.
        if (c[0] == 0) w.int16(c[1]).bool(c[2] != 0);
        if (c[0] == 7) w.int16(c[1]);
    }

    /** TreasureChest.loadConfig: short type; SceneElement closed (kind 2); SceneElement open (kind 7). */
    static byte[] chest() throws IOException {
        Bytes w = new Bytes();
        w.int16(8);
        // Closed: RouteData kind 2, one step, action 0 in all four directions. The line below is
        // the open one: kind 7, action 1.
        w.int8(0).int8(2).int16(ANI_CHEST).int8(1).int8(0).int8(0).int8(0).int8(0);
        w.int8(0).int8(7).int16(ANI_CHEST).int8(1).int8(1).int8(1).int8(1).int8(1);
        return w.bytes();
    }

    /**
     * RoleData(path): short speed; bools enabled, fixedDirection, homing, anchored, autoAim;
     * short attack; u16 timer; Element (tag 0); SceneElement pathA (state 1); pathB (state 7).
     */
    static byte[] role(boolean homing, int attack) throws IOException {
        Bytes w = new Bytes();
        // Speed 6, five flags (only homing varies), attack, and a timer of 1000 as a short.
        w.int16(6).bool(false).bool(false).bool(homing).bool(false).bool(false).int16(attack).int16(1000);
        w.int8(0);
        // pathA: RouteData kind 1, one step, actions 0-3 per direction, which are the four actions
        // of ANI_SHOT.
        w.int8(0).int8(1).int16(ANI_SHOT).int8(1).int8(0).int8(1).int8(2).int8(3);
        // pathB is left empty.
        none(w);
        return w.bytes();
    }

    static void roles() throws IOException {
        Map<String, byte[]> pkg = new LinkedHashMap<>();
        pkg.put("role1.dat", hero());
        // the old man: not hostile, no AI states (talks through slot 0, opcode 22)
        pkg.put("role2.dat", monster(2, "\u8001\u8005", ANI_NPC, false, 5, new int[0][], w -> w.int16(0)));
        // wolf: attacks when the hero is within 30 px (then waits 800 ms), chases within 120 px, else stands 1 s
        pkg.put("role3.dat", monster(3, "\u5996\u72fc", ANI_WOLF, true, 5, new int[][] {{30, 1, 30}}, w -> {
            // The count must equal the number of states written below; the last has no condition
            // and covers the "else" case.
            w.int16(3);
            // One condition (within 30 px) and two actions: the attack, then a kind-8 wait of 800
            // written as an int.
            w.int8(1); condition(w, near(30)); w.int8(2); attackAction(w, ANI_WOLF); w.int8(8).int32(800);
            w.int8(1); condition(w, near(120)); w.int8(1).int8(0);                  // ResetOnlyLoader: chase
            // No conditions and one action: wait 1000 ms.
            w.int8(0); w.int8(1).int8(8).int32(1000);                                   // SavedValue: stay 1000 ms
        }));
        pkg.put("role4.dat", chest());
        // bandit: attacks within 30 px; otherwise 20 % of the time looks around (CdTaskLoader),
        // walks home when the hero is 160 px or farther (NavigateStep), else stays 800 ms;
        // drops item 20 (50 %) and one 龙骨 (ActionStep id 81 -> totalGold, UpgradeMenu material 2)
        pkg.put("role5.dat", monster(5, "\u5c71\u8d3c", ANI_BANDIT, true, 6, new int[][] {{20, 1, 50}, {81, 1, 100}}, w -> {
            // Four states; the one without a condition again comes last.
            w.int16(4);
            w.int8(1); condition(w, near(30)); w.int8(1); attackAction(w, ANI_BANDIT);
            w.int8(1); condition(w, new int[] {7, 20}); w.int8(1).int8(1);
            // far(160) holds at 160 px or more; action 21 walks home.
            w.int8(1); condition(w, far(160)); w.int8(1).int8(21);
            w.int8(0); w.int8(1).int8(8).int32(800);
        }));
        // the boss 骨魔 (its name picks portrait 3 of image 376 in GameView.setHeroAt): fights as the
        // wolf does; drops 大还丹
        pkg.put("role6.dat", monster(6, BOSS, ANI_BOSS, true, true, 5, new int[][] {{33, 1, 100}}, w -> {
            w.int16(3);
            w.int8(1); condition(w, near(30)); w.int8(2); attackAction(w, ANI_BOSS); w.int8(8).int32(800);
            w.int8(1); condition(w, near(120)); w.int8(1).int8(0);
            w.int8(0); w.int8(1).int8(8).int32(1000);
        }));
        // GameView loading steps 11/12: onCommand(5) spawns role24/23/22 by page, onCommand(17) role47/46/45
        for (int n : new int[] {22, 23, 24}) pkg.put("role" + n + ".dat", role(true, 150));
        for (int n : new int[] {45, 46, 47}) pkg.put("role" + n + ".dat", role(false, 100));
        pack("role", pkg);
        // The sizes are printed to check against pack()'s 65535-byte limit.
        for (Map.Entry<String, byte[]> e : pkg.entrySet()) System.out.print(e.getKey() + ":" + e.getValue().length + " ");
        System.out.println();
    }

    // ---- out.idx/out.pkg: scene scripts (ScenePlayer.run + ScriptCommand read methods) ---------
    // short eventCount; per event {short len (bytes after it, opcode included), byte opcode, fields};
    // str = writeUTF (DataReader.readString), bool = one byte (1 = true).

    static class Script {
        /**
         * One writer per event, so each event's length is known when bytes() writes it in front.
         */
        final List<Bytes> all = new ArrayList<>();
        /** Starts an event with its opcode; its fields are written to the returned writer. */
        Bytes add(int opcode) throws IOException { Bytes e = new Bytes(); e.int8(opcode); all.add(e); return e; }
        /**
         * The number the next add() will get.
         */
        int next() { return all.size(); }
        byte[] bytes() throws IOException {
            Bytes w = new Bytes();
            w.int16(all.size());
            // The length counts the opcode byte and the fields.
            for (Bytes e : all) { byte[] b = e.bytes(); w.int16(b.length).raw(b); }
            return w.bytes();
        }

        // opcode helpers (ScenePlayer.run field order)
        void hero(String name) throws IOException { add(2).utf(name); }
        /** 3: role file, name, byte = the object's type (ScriptCommand: monster.type; 1 = monster/NPC). */
        void spawn(String roleFile, String name) throws IOException { add(3).utf(roleFile).utf(name).int8(1); }
        /**
         * A pixel position: 88, 168 is tile (5, 10) at 16 px per tile.
         */
        void place(String name, int x, int y) throws IOException { add(5).utf(name).int16(x).int16(y).bool(false); }
        /** 8 (readDialog): speaker; short n chars (u16 each); one segment {short start, short count, int colour, bool break}; byte avatar file, byte action, bool slide-in. */
        void say(String speaker, String text, int avatar, int avatarAction) throws IOException {
            Bytes e = add(8).utf(speaker).int16(text.length());
            // The text is written as UTF-16 units of two bytes each, not as UTF.
            for (char c : text.toCharArray()) e.int16(c);
            // One segment covering the whole text.
            e.int16(1).int16(0).int16(text.length()).int32(0xFFFFFF).bool(true);     // white on the dark box (MessageBox2)
            e.int8(avatar).int8(avatarAction).bool(true);
        }
        void map(String name) throws IOException { add(11).utf(name); }
        /** 12: jump to target when the pair is 0 (false); pair = kind 1 variable, op 0 (==), kind 0 int value. */
        void unlessVarIs(String var, int value, int target) throws IOException {
            // Example from talk.dat: unlessVarIs(choice, 0, 9) goes on to event 3 when the choice
            // is 0, and otherwise jumps to 9.
            add(12).int8(1).utf(var).int8(0).int8(0).int32(value).int16(target);
        }
        /**
         * Sets the variable; it never adds to it.
         */
        void set(String var, int v) throws IOException { add(16).utf(var).int32(v); }
        void tileScript(String file, int[][] px) throws IOException {
            // The position count is one byte; the positions are the pixel corners of the exit
            // cells.
            Bytes e = add(21).utf(file).int8(px.length);
            for (int[] p : px) e.int16(p[0]).int16(p[1]);
        }
        void attach(String name, int slot, String file) throws IOException { add(22).utf(name).int8(slot).utf(file); }
        void accept(int mission) throws IOException { add(25).int16(mission); }
        void level(String file) throws IOException { add(27).utf(file); }
        void choose(String var, String... options) throws IOException {
            // The chosen option's zero-based index goes into var.
            Bytes e = add(28).utf(var).int8(options.length);
            for (String o : options) e.utf(o);
        }
        /** 30: bool gain, short item, u8 count, byte level+1 (0 = keep the item's own level). */
        void gain(int item, int count) throws IOException { add(30).bool(true).int16(item).int8(count).int8(0); }
        /** 32 (readChest): cfg, x, y (numbers as text), script slot 0, slot 1 ("null.dat" = none), name. */
        void chest(String cfg, int x, int y, String script0, String script1, String name) throws IOException {
            // The coordinates are written as decimal text.
            add(32).utf(cfg).utf(String.valueOf(x)).utf(String.valueOf(y)).utf(script0).utf(script1).utf(name);
        }
        /** 34 (readSkillGrant): bool learn, short tree (0 stage, 1 scene, 2 trigger), short index. */
        void learn(int tree, int index) throws IOException { add(34).bool(true).int16(tree).int16(index); }
        /** 43: bool increase, short attribute (Player2.applyStatChange: 9 money), short amount. */
        void stat(int attr, int amount) throws IOException { add(43).bool(true).int16(attr).int16(amount); }
        /**
         * A text page; the bool is false.
         */
        void text(String t) throws IOException { add(45).utf(t).bool(false); }
        void shop(int... ids) throws IOException {
            Bytes e = add(50).int16(ids.length);
            for (int id : ids) e.int16(id);
        }
        /** 75: the jump target short is read by execute() right after the opcode. */
        void jump(int target) throws IOException { add(75).int16(target); }
    }

    static final String HERO = "\u6587\u6e05\u69d0";   // the name MenuScreen gives the hero too
    static final String NPC = "\u8001\u8005", WOLF = "\u5996\u72fc", BANDIT = "\u5c71\u8d3c", BOSS = "\u9aa8\u9b54";
    static final String KILLS = "\u51fb\u8d25\u5996\u72fc";   // mission 1 counter (InventoryCondition label)
    /**
     * Used by accept(), the mission table and the name m1over.dat; all three must agree.
     */
    static final int MISSION = 1;

    static void scripts() throws IOException {
        Map<String, byte[]> pkg = new LinkedHashMap<>();

        // new game (GameView load step 25, level 1000): make the hero, load level 1, starting potions
        Script s = new Script();
        // The hero is made before the level script, which places it.
        s.hero(HERO);
        s.level("scene1.dat");
        s.gain(30, 3);
        pkg.put("start.dat", s.bytes());

        // level 1 (map1 20x20): run once by GameView.loadLevel, so nothing here may wait
        s = new Script();
        s.map("map1.dat");
        // 88 = 5 * 16 + 8: positions are tile centres.
        s.place(HERO, 88, 168);                       // tile (5,10)
        s.spawn("role2.dat", NPC);
        s.place(NPC, 88, 88);                         // tile (5,5)
        // Slot 0 runs on the action key.
        s.attach(NPC, 0, "talk.dat");                 // action key -> talk.dat
        s.spawn("role3.dat", WOLF);
        s.place(WOLF, 232, 200);                      // tile (14,12)
        s.attach(WOLF, 1, "wolfdie.dat");             // slot 1 = death script
        // In the tests this name is WorldSteps.CHEST.
        s.chest("role4.dat", 56, 232, "chest.dat", "null.dat", "\u5b9d\u7bb11");   // tile (3,14)
        // The exit cells in pixels are (304, 144) and (304, 160).
        s.tileScript("exit.dat", new int[][] {{19 * TILE, 9 * TILE}, {19 * TILE, 10 * TILE}});   // east gap
        pkg.put("scene1.dat", s.bytes());

        // level 2 (map2 16x18)
        s = new Script();
        s.map("map2.dat");
        s.place(HERO, 40, 152);                       // tile (2,9)
        s.spawn("role5.dat", BANDIT);
        s.place(BANDIT, 168, 120);                    // tile (10,7)
        s.spawn("role6.dat", BOSS);
        s.place(BOSS, 200, 232);                      // tile (12,14)
        s.tileScript("exit2.dat", new int[][] {{0, 8 * TILE}, {0, 9 * TILE}});   // west gap
        pkg.put("scene2.dat", s.bytes());

        // a level entered again is restored from its snapshot without running its level script, so
        // the exit script places the hero by the way in (27 waits for the load; 5 runs on the new map)
        s = new Script();
        s.level("scene2.dat");
        // Two tiles in from the west gap at column 0, off the exit cells.
        s.place(HERO, 40, 152);                       // map2 tile (2,9)
        pkg.put("exit.dat", s.bytes());
        s = new Script();
        s.level("scene1.dat");
        // Two tiles west of the east gap at column 19, off the exit cells.
        s.place(HERO, 280, 168);                      // map1 tile (17,10)
        pkg.put("exit2.dat", s.bytes());

        // the old man's talk (slot 0): greeting, a choice, quest / shop / farewell
        s = new Script();
        s.say(NPC, "\u5c11\u4fa0\uff0c\u8fd1\u6765\u5c71\u91cc\u5996\u72fc\u4f5c\u4e71\u3002", ANI_AVATAR, 0);   // 0
        s.choose("\u9009\u62e9", "\u63a5\u53d7\u4efb\u52a1", "\u4e70\u5356\u7269\u54c1", "\u79bb\u5f00");        // 1
        // The choice holds 0 for the first option.
        s.unlessVarIs("\u9009\u62e9", 0, 9);                                  // 2: not "accept" -> 9
        s.unlessVarIs("\u5996\u72fc\u4efb\u52a1", 0, 7);                      // 3: already given -> 7
        s.set("\u5996\u72fc\u4efb\u52a1", 1);                                 // 4
        s.accept(MISSION);                                                    // 5
        s.jump(12);                                                           // 6 -> end
        s.say(NPC, "\u5996\u72fc\u5c31\u5728\u4e1c\u8fb9\u3002", ANI_AVATAR, 0);   // 7
        s.jump(12);                                                           // 8 -> end
        s.unlessVarIs("\u9009\u62e9", 1, 11);                                 // 9: not "shop" -> 11
        s.shop(30, 33, 49, 83, 84, 82, 39, 1, 60, 61, 77);                     // 10 (77: level 50, 1500: mission 1 pays for it)
        s.say(HERO, "\u540e\u4f1a\u6709\u671f\u3002", ANI_AVATAR, 1);          // 11
        // Adding or removing an event above shifts every jump target; this stops the run instead.
        if (s.next() != 12) throw new IllegalStateException("talk.dat jump targets");
        pkg.put("talk.dat", s.bytes());

        // the wolf's death script (slot 1): counts the kill for mission 1 (set, not add: Monster
        // runs a death script twice)
        s = new Script();
        s.set(KILLS, 1);
        pkg.put("wolfdie.dat", s.bytes());

        // chest slot 0: the item, then open it (TreasureChest.popDirection reads 宝箱状态 = 1)
        s = new Script();
        s.gain(33, 1);
        // The name must match CHEST_STATE in the tests.
        s.set("\u5b9d\u7bb1\u72b6\u6001", 1);
        pkg.put("chest.dat", s.bytes());

        // mission 1 done (Stage.removeSelf runs m<index>over.dat): rewards
        s = new Script();
        s.text("\u4efb\u52a1\u5b8c\u6210\uff1a\u9664\u5996\u72fc");
        s.gain(30, 3);
        // Attribute 9 is money: +2000.
        s.stat(9, 2000);
        s.stat(8, 150);                               // exp: level 1 -> 2, one skill point (SkillLearnScreen)
        // Tree 2, index 0 is the hero's triggerEvents[0].
        s.learn(2, 0);                                // trigger skill of page 1 (and switches to it)
        pkg.put("m" + MISSION + "over.dat", s.bytes());

        pack("out", pkg);
        for (Map.Entry<String, byte[]> e : pkg.entrySet()) System.out.print(e.getKey() + ":" + e.getValue().length + " ");
        System.out.println();
    }

    // ---- items.dat / missionItems.dat (ItemRegistry.loadItems, EquipItem.load, Buff.read, Timeline.read)
    // short count; per record {short kind 0-8; short id; UTF name; UTF description; u8 unlock level;
    // u16 cost; u8 rarity; short nEffects, nEffects x {short type, body}; bool icon
    // [short imageId, srcX, srcY, w, h]}. Ids ascending, the first one 0.

    static final int ICONS = 8;   // the one icon sheet (EquipItem.icon is static): 16 x 13 cells of 16 px

    /** An effect {type, value}: types 0-10, 13 carry an int, 11 and 20 nothing. */
    static void effect(Bytes w, int[] e) throws IOException {
        w.int16(e[0]);
        // Types 11 and 20 carry no value, so e[1] is ignored for them.
        if (e[0] != 11 && e[0] != 20) w.int32(e[1]);
    }

    /** Timeline (type 15): byte n; per level {byte material, u16 cost, byte rarity, byte n buffs, buffs}. */
    static void timeline(Bytes w, int stat, int[][] levels) throws IOException {
        w.int16(15).int8(levels.length);
        for (int[] l : levels) {
            // Material, cost (u16), rarity and one buff.
            w.int8(l[0]).int16(l[1]).int8(l[2]).int8(1);
            effect(w, new int[] {stat, l[3]});
        }
    }

    static void item(Bytes w, int kind, int id, String name, String desc, int unlock, int cost, int rarity, FieldWriter effects, int nEffects) throws IOException {
        // The unlock level and rarity are one byte each, and cost is a u16 of at most 65535.
        w.int16(kind).int16(id).utf(name).utf(desc).int8(unlock).int16(cost).int8(rarity);
        w.int16(nEffects);
        effects.run(w);
        // The icon cell comes from the id: id 77 → column 13, row 4 → (208, 64). Sheet 8 is 256 x
        // 208, so ids up to 207 fit.
        w.bool(true).int16(ICONS).int16((id % 16) * 16).int16((id / 16) * 16).int16(16).int16(16);
    }

    static void item(Bytes w, int kind, int id, String name, String desc, int cost, int[]... effects) throws IOException {
        // Unlock level 0 and rarity 0.
        item(w, kind, id, name, desc, 0, cost, 0, x -> { for (int[] e : effects) effect(x, e); }, effects.length);
    }

    static void items() throws IOException {
        Bytes w = new Bytes();
        // n must count every item() call; it becomes the count at the head of the file.
        int n = 0;
        // kind 1 weapons and kind 2 armour: the Timeline first (upgrade levels: material, cost, rarity, value)
        item(w, 1, 0, "\u94c1\u5251", "\u666e\u901a\u7684\u94c1\u5251", 0, 100, 0,
            x -> timeline(x, 6, new int[][] {{1, 100, 0, 10}, {2, 200, 1, 20}, {3, 400, 2, 35}}), 1); n++;
        item(w, 2, 1, "\u5e03\u8863", "\u7c97\u5e03\u8863\u88f3", 0, 80, 0,
            x -> timeline(x, 7, new int[][] {{1, 80, 0, 5}, {2, 160, 1, 10}, {3, 320, 2, 18}}), 1); n++;
        item(w, 3, 2, "\u62a4\u7b26", "\u751f\u547d+50", 120, new int[] {4, 50}); n++;
        item(w, 4, 3, "\u6307\u73af", "\u66b4\u51fb+5", 150, new int[] {8, 5}); n++;
        item(w, 5, 4, "\u9774\u5b50", "\u95ea\u907f+5", 150, new int[] {10, 5}); n++;
        item(w, 6, 5, "\u7389\u4f69", "\u547d\u4e2d+5", 150, new int[] {9, 5}); n++;
        item(w, 7, 20, "\u72fc\u7259", "\u4efb\u52a1\u7269\u54c1", 10); n++;
        item(w, 0, 30, "\u5c0f\u8fd8\u4e39", "\u6062\u590d\u751f\u547d100", 20, new int[] {0, 100}); n++;
        item(w, 0, 33, "\u5927\u8fd8\u4e39", "\u6062\u590d\u751f\u547d400", 80, new int[] {0, 400}); n++;
        item(w, 0, 39, "\u6e05\u5fc3\u4e39", "\u6d88\u9664\u4e0d\u826f\u72b6\u6001", 40, new int[] {11, 0}); n++;
        item(w, 0, 49, "\u56de\u6c14\u4e39", "\u6062\u590d\u751f\u547d200", 40, new int[] {0, 200}); n++;
        item(w, 8, 60, "\u653b\u51fb\u77f3", "\u9576\u5d4c\uff1a\u653b\u51fb+5", 300, new int[] {6, 5}); n++;
        item(w, 8, 61, "\u751f\u547d\u77f3", "\u9576\u5d4c\uff1a\u751f\u547d+30", 300, new int[] {4, 30}); n++;
        item(w, 1, 77, "\u7384\u94c1\u5251", "\u91cd\u5251\u65e0\u950b", 50, 1500, 2,
            x -> timeline(x, 6, new int[][] {{1, 1500, 2, 120}, {2, 4000, 3, 150}}), 1); n++;
        item(w, 0, 82, "\u8fd8\u9b42\u4e39", "\u5012\u4e0b\u65f6\u81ea\u52a8\u590d\u6d3b", 500, new int[] {20, 0}); n++;
        item(w, 0, 83, "\u7075\u829d", "\u6062\u590d\u751f\u547d300", 60, new int[] {0, 300}); n++;
        item(w, 0, 84, "\u6012\u6c14\u4e39", "\u6012\u6c14\u5145\u6ee1", 100, new int[] {3, 0}); n++;
        Bytes all = new Bytes();
        // The records are written before the count is known, so the count is put in front here.
        all.int16(n).raw(w.bytes());
        write("items.dat", all.bytes());
        // An empty list: count 0.
        write("missionItems.dat", new Bytes().int16(0).bytes());   // no mission items (nothing calls getMissionItem)
        System.out.println("items: " + n);
    }

    // ---- m.mission (MissionTable, TaskFactory, Stage.readFields) ------------------------------
    // short count; per mission {short type; Stage.readFields: short parent type (-1 none), 3 shorts,
    // short index, bool main, UTF title, UTF description, UTF, int, short; then the type's fields}.

    static void missions() throws IOException {
        Bytes w = new Bytes();
        // The mission count; the next short is the type.
        w.int16(1);
        w.int16(1);                                        // type 1 InventoryCondition: named counters
        // Parent -1 (none), index MISSION, main quest.
        w.int16(-1).int16(0).int16(0).int16(0).int16(MISSION).bool(true)
            .utf("\u9664\u5996\u72fc").utf("\u8001\u8005\u8bf7\u4f60\u51fb\u8d25\u4e1c\u8fb9\u7684\u5996\u72fc\u3002").utf("").int32(0).int16(0);
        // A counter count of 1, the counter's name and a target of 1.
        w.int16(1).utf(KILLS).int16(1);                          // one counter: KILLS >= 1
        write("m.mission", w.bytes());
        System.out.println("missions: 1");
    }

    // ---- main.mid: a short valid MIDI tune, read from /main.mid --------------------------------

    /**
     * main.mid stays a plain /main.mid (MusicPlayer falls back to it when the music pack lacks the
     * name); the music pack is written empty so its index and package load without an error.
     */
    static void music() throws IOException {
        // Count 0 and an empty package.
        pack("music", new LinkedHashMap<>());
        Bytes trk = new Bytes();
        int[] notes = {60, 64, 67, 72, 67, 64};
        // Each event starts with its delta time; 0xC0 is a program change on channel 0.
        trk.int8(0).int8(0xC0).int8(0);                       // program change: piano
        for (int n : notes) {
            // Note on, channel 0, velocity 80, with no delay.
            trk.int8(0).int8(0x90).int8(n).int8(80);              // note on
            // A delta of 0x60 = 96 ticks, one quarter note at the division set in the header.
            trk.int8(0x60).int8(0x80).int8(n).int8(0);            // note off after 96 ticks
        }
        trk.int8(0).int8(0xFF).int8(0x2F).int8(0);               // end of track
        byte[] t = trk.bytes();
        Bytes mid = new Bytes();
        // Header length 6, format 0, one track, 96 ticks per quarter note.
        mid.writeBytes("MThd"); mid.int32(6).int16(0).int16(1).int16(96);
        // The track length must equal the number of event bytes that follow.
        mid.writeBytes("MTrk"); mid.int32(t.length).raw(t);
        write("main.mid", mid.bytes());
    }
}
