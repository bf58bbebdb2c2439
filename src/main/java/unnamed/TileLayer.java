package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 网格图层：所有图像在垂直方向上依次拼接，子图区域按其 Y 坐标归属到对应图像。
 */
public final class TileLayer {
    public Image[] images;          // 各图像
    public short[]  frameIds;       // images[i] 对应的图像ID
    public short[][] spriteEntries; // 每个子图区域 [srcX, srcY, width, height]
    public short[]  layerIndex;     // 子图所属的图像层索引
    public short[]  layerBottoms;   // 每层图像底部累计Y坐标
    public int      originX;
    public int      originY;
    public int      fileId;         // 动画文件号 (AnimationArchive 的键)

    // ---- 网格数据 ----
    public int[][]  cellRefs;       // 网格单元引用 [action][frame]，高16位为 blocks 索引
    public int[][]  blocks;         // 打包的绘制指令
    public boolean[] hasHitBox;
    private boolean[] hasBodyBox;        // 为 true 时 bodyBoxes 中有对应的矩形记录
    public byte[][]  hitBoxes;
    private byte[][]  bodyBoxes;      // 4字节矩形记录 [x, y, w, h]
    public int[][]   frameCache;    // 每个图像一项，初始为空

    public TileLayer(MapData mapData, ImageRef[] imageRefs, int originX) {
        this.originX = originX;

        // 从地图数据中复制核心字段
        this.cellRefs   = mapData.cellRefs;
        this.blocks     = mapData.blocks;
        this.hasHitBox    = mapData.hasHitBox;
        this.hasBodyBox      = mapData.hasBodyBox;
        this.hitBoxes  = mapData.hitBoxes;
        this.bodyBoxes    = mapData.bodyBoxes;
        this.spriteEntries = mapData.rects;

        // 将 ImageRef 转为 Image，并构建索引
        this.images = new Image[imageRefs.length];
        this.frameCache = new int[images.length][];
        this.layerBottoms = new short[imageRefs.length];
        this.frameIds = new short[imageRefs.length];

        // Cumulative heights are held in short, so the stacked images together must stay under
        // 32768 pixels high.
        short bottom = 0;
        for (int i = 0; i < imageRefs.length; i++) {
            images[i] = imageRefs[i].load();
            frameIds[i] = (short)imageRefs[i].imageId;
            bottom += images[i].getHeight();
            layerBottoms[i] = bottom;
        }

        // 为每个 spriteEntry 分配所属 layer
        int spriteCount = spriteEntries.length;
        int maxLayer = images.length - 1;
        this.layerIndex = new short[spriteCount];
        for (int i = 0; i < spriteCount; i++) {
            int y = spriteEntries[i][1];
            // Rectangle Y values are in the coordinates of the stacked images; findLayer maps them
            // to the image that holds them.
            layerIndex[i] = (short)findLayer(y, 0, maxLayer);
        }
    }

    /**
     * 绘制指定网格单元（action, frame）到屏幕位置 (x, y)。
     */
    public final void drawCell(Graphics g, int action, int frame, int x, int y) {
        int cellRef = cellRefs[action][frame];
        // The high 16 bits select a block in blocks; the low 16 bits are not used here.
        int blockIdx = (cellRef >> 16) & 0xFFFF;
        int[] commands = blocks[blockIdx];
        int len = commands.length;

        for (int i = 0; i < len; i++) {
            int cmd = commands[i];
            // Each command packs sprite index (bits 24-31), transform (20-23), dx (10-19) and dy
            // (0-9).
            int spriteIdx = cmd >>> 24;
            int transform = (cmd >> 20) & 0xF;
            int dx = decodeCoord((cmd >> 10) & 0x3FF);
            int dy = decodeCoord(cmd & 0x3FF);

            int shift;
            switch (transform) {
                case 1:  shift = 0x24; break;
                case 2:  shift = 0x18; break;
                case 3:  shift = 0x28; break;
                case 4:  shift = 0x14; break;
                case 5:  shift = 0x18; break;
                case 6:  shift = 0x24; break;
                case 7:  shift = 0x28; break;
                default: shift = 0x14; break;
            }

            short[] entry = spriteEntries[spriteIdx];
            short layer = layerIndex[spriteIdx];
            int srcY = entry[1];
            // Turns the stacked Y into one inside this image: subtract the bottoms of the earlier
            // layers.
            if (layer > 0) srcY -= layerBottoms[layer - 1];

            if (images[layer] != null) {
                Gfx.drawImageRegion(g, images[layer],
                    entry[0], srcY, entry[2], entry[3],
                    transform, x + dx, y + dy, shift);
            }
        }
    }

    public final short[] getFrameIds() {
        return frameIds;
    }

    // ---- 工具方法 ----

    public final void applyCell(Rect dest, int action, int frame) {
        // Out-of-range indices and missing records are swallowed here, and then dest is left as it
        // was.
        try {
            int blockIdx = (cellRefs[action][frame] >> 16) & 0xFFFF;
            if (!hasBodyBox[blockIdx]) {
                dest.clear();
            } else {
                applyRecord(bodyBoxes[blockIdx], dest);
            }
        } catch (Exception ignored) {
            // 静默容错
        }
    }

    /** Hit box of the cell, from the records whose hasHitBox flag is true; empty when none. */
    public final void applyHit(Rect dest, int action, int frame) {
        int blockIdx = (cellRefs[action][frame] >> 16) & 0xFFFF;
        if (!hasHitBox[blockIdx]) {
            dest.clear();
        } else {
            applyRecord(hitBoxes[blockIdx], dest);
        }
    }

    /** Extent of everything the cell draws, relative to the anchor. */
    public final void measureCell(Rect dest, int action, int frame) {
        dest.clear();
        int[] commands = blocks[(cellRefs[action][frame] >> 16) & 0xFFFF];
        for (int i = 0; i < commands.length; i++) {
            int cmd = commands[i];
            int transform = (cmd >> 20) & 0xF;
            short[] entry = spriteEntries[cmd >>> 24];
            // Rotations by 90 or 270 degrees swap width and height.
            int w = transform >= 4 ? entry[3] : entry[2];
            int h = transform >= 4 ? entry[2] : entry[3];
            int x = decodeCoord((cmd >> 10) & 0x3FF);
            int y = decodeCoord(cmd & 0x3FF);
            // The anchor chosen in drawCell puts (x, y) at the right or bottom edge for these.
            if (transform == 2 || transform == 3 || transform == 5 || transform == 7) x -= w;
            if (transform == 1 || transform == 3 || transform == 6 || transform == 7) y -= h;
            if (dest.isEmpty()) {
                dest.set(x, y, x + w, y + h);
            } else {
                dest.set(Math.min(dest.left, x), Math.min(dest.top, y), Math.max(dest.right, x + w), Math.max(dest.bottom, y + h));
            }
        }
    }

    /**
     * Only entries whose hasBodyBox flag is true have a record here, so applyCell picks what to call.
     * A record is [x, y, w, h]; Rect.set takes corners.
     */
    static void applyRecord(byte[] record, Rect dest) {
        dest.set(record[0], record[1], record[0] + record[2], record[1] + record[3]);
    }

    /**
     * The 10-bit field carries a sign flag in bit 9 and the size in bits 0-8, so 0x205 decodes to
     * -5 and 0x005 to 5; the range is -511..511.
     */
    private static int decodeCoord(int encoded) {
        int raw = encoded & 0x3FF;
        if (((raw >> 9) & 1) == 1) {
            return -(raw & 0x1FF);
        } else {
            return raw & 0x1FF;
        }
    }

    /**
     * Returns the first layer whose bottom is above y, so a y equal to a layer's bottom belongs to
     * the next layer. The layers must be ordered by their cumulative bottoms.
     */
    private int findLayer(int y, int lo, int hi) {
        while (lo < hi) {
            if (y < layerBottoms[lo]) break;
            // Early exit once y falls between the last two bottoms, so the halving search need not
            // close in on the top layer.
            if (hi - lo >= 1 && layerBottoms[hi] > y && layerBottoms[hi - 1] <= y) {
                lo = hi;
                break;
            }
            int mid = (lo + hi) >> 1;
            if (layerBottoms[mid] <= y) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }
}
