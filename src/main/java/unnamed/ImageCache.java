/*
 * Loads and caches game images by numeric id. The constructor opens the image resource pack and
 * reads /images.dat into three parallel arrays of ids, names and palette paths. getImageById
 * binary-searches these arrays and builds the image from the pack or from a standalone .fs file,
 * optionally replacing the PNG palette with one read from another resource. The result is cached
 * in an IntObjectMap, and evict, evictAll and clear drop cached entries.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageCache {
	private int[] ids = null;
	private String[] names = null;
	private String[] paths = null;
	private IntObjectMap imageCache;
	public ResourcePack imageArchive;
	/**
	 * 构造方法
	 */
	public ImageCache() {
		imageCache = new IntObjectMap(30);
		imageArchive = new ResourcePack("/image.idx", "/image.pkg");
		loadIndex();
	}
	/**
	 * Ids are kept in file order. findById does a binary search, so the file must list ids in
	 * ascending order. The count is a signed short.
	 */
	private void loadIndex(){
		// Any read failure is only printed, and the arrays keep whatever was read before it.
		try{
			DataInputStream in = GameContext.resourceLoader.openDataStream("/images.dat");
			short n = in.readShort();
			ids = new int[n];
			names = new String[n];
			paths = new String[n];
			for(int i=0;i<n;i++){
				ids[i] = in.readShort();
				names[i] = in.readUTF();
				paths[i] = in.readUTF();
			}
			in.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private byte[] readFsFile(String str){
		// Replaces the last four characters of the path with .fs, so /a/b.png becomes /a/b.fs.
		String key = str.substring(0,str.length()-4);
		String fs = key + ".fs";
		try {
			InputStream in=getClass().getResourceAsStream(fs);
			// The first two bytes give the payload length, low byte first. The length is rounded
			// up to a multiple of 8 for the block transform, for example 13 becomes 16, and the
			// padding is cut off again after decoding.
			int len = (in.read() & 0xFF) | (in.read() << 8);
			int oldLen = len;
			if (len % 8 != 0) {
				len += 8 - len % 8;
			}
			byte[] src = new byte[len];
			in.read(src);
			in.close();
			src = decrypt(src);
			byte[] dst = new byte[oldLen];
			System.arraycopy(src, 0, dst, 0, dst.length);
			return dst;
		} catch (Exception e) {
			return null;
		}
	}
	private byte[] decrypt(byte[] src) {
		byte[] dst = new byte[src.length];
		try {
			// Each 8-byte block is read as two big-endian ints a and b and written back as
			// a^b^key1 followed by b^key2.
			for (int p = 0; p < src.length; p += 8) {
				int a = readInt(src, p);
				int b = readInt(src, p + 4);
				a = a ^ b;
				int key1 = 0x76F74372;
				int key2 = 0x1244FD19;
				a = a ^ key1;
				b = b ^ key2;
				byte[] dat = intToBytes(a);
				System.arraycopy(dat, 0, dst, p, dat.length);
				dat = intToBytes(b);
				System.arraycopy(dat, 0, dst, p + 4, dat.length);
			}
		} catch (Exception e) {
			return dst;
		}
		return dst;
	}
	private static byte[] intToBytes(int v) {
		byte[] ret = new byte[4];
		ret[0] = (byte) (v >>> 24);
		ret[1] = (byte) (v >> 16);
		ret[2] = (byte) (v >> 8);
		ret[3] = (byte) v;
		return ret;
	}
	private static int readInt(byte[] p, int k) {
		return ((p[k] & 0xFF) << 24) | ((p[k + 1] & 0xFF) << 16) |
			((p[k + 2] & 0xFF) << 8) | (p[k + 3] & 0xFF);
	}
	/**
	 * 加载图片
	 */
	public final Image loadImage(String path) {
		// Archive entries are keyed without the leading '/', so the first character of path is
		// dropped.
		String name = path.substring(1);
		byte[] dat;
		if (imageArchive.contains(name)) {
			dat = imageArchive.getBytes(name);
		}
		else{
			dat = readFsFile(path);
		}
		return Image.createImage(dat, 0, dat.length);
	}
	/**
	 * 释放所有图片
	 */
	public final void clear() {
		// Nulls the first size value slots so the images can be collected, then sets size to 0;
		// nothing is reallocated.
		for (int i = 0; i < imageCache.size; i++) {
			imageCache.values[i] = null;
		}
		imageCache.size = 0;
	}
	/**
	 * 释放一组图片
	 */
	public final void evictAll(short[] keys) {
		for (int i = 0; i < keys.length; i++) {
			imageCache.remove(keys[i]);
		}
	}
	/**
	 * 释放某图片
	 */
	public final void evict(int id) {
		imageCache.remove(id);
	}
	private byte[] readBytes(String fileName) {
		try {
			byte[] src = null;
			if(imageArchive.contains(fileName)){
				src = imageArchive.getBytes(fileName);
			}
			else{
				src = readFsFile("/"+fileName);
			}
			return src;
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 从资源包解压读取图片
	 */
	public final Image getImageById(int id) {
		// A cache hit returns immediately, and a miss loads the image and stores it.
		int index = imageCache.indexOfKey(id);
		Image image = (Image) (index < 0 ? null : imageCache.values[index]);
		if(image != null){
			return image;
		}
		String name = findById(names, id);
		String path = findById(paths, id);
		if (name == null) {
			return null;
		} else {
			try {
				// An empty palette path uses the image as stored; any other path swaps in that
				// palette.
				if (path.length() == 0) {
					image = loadImage("/" + name);
				} else {
					image = loadPacked(name, path);
				}
				imageCache.put(id, image);
			} catch (Exception e) {
				// 换色失败时读取原图，不放入缓存
				image = loadImage("/" + name);
			}
			return image;
		}
	}
	/**
	 * Finds the first PLTE chunk type in the PNG bytes and reads the chunk's big-endian length
	 * from the 4 bytes before it. It overwrites len data bytes with the palette file, then
	 * recomputes the CRC over the chunk type plus data and stores it big-endian right after the
	 * data. The palette file must hold at least len bytes.
	 */
	private Image loadPacked(String name, String palettePath) {
		byte[] raw = readBytes(name);
		byte[] palette = readResource("/" + palettePath);
		int st = 0, len = 0;
		// 查找PLTE块
		for (int i = 0; i < raw.length; i++) {
			if (raw[i] == 'P' && raw[i + 1] == 'L' && raw[i + 2] == 'T'
					&& raw[i + 3] == 'E') {
				st = i + 4;
				len = ((raw[i - 4] & 0xFF) << 24) |
					((raw[i - 4 + 1] & 0xFF) << 16) |
					((raw[i - 4 + 2] & 0xFF) << 8) |
					(raw[i - 4 + 3] & 0xFF);
				break;
			}
		}
		// 复制调色板数据
		for (int i = st; i < st + len; i++) {
			raw[i] = palette[i - st];
		}
		// 计算CRC校验（块类型+调色板数据）
		byte[] chunk = new byte[len + 4];
		for (int i = 0; i < len + 4; i++) {
			chunk[i] = raw[st - 4 + i];
		}
		long crc = crc32(chunk, chunk.length);
		raw[st + len] = (byte) ((crc & 0xFF000000) >> 24);
		raw[st + len + 1] = (byte) ((crc & 0xFF0000) >> 16);
		raw[st + len + 2] = (byte) ((crc & 0xFF00) >> 8);
		raw[st + len + 3] = (byte) (crc & 0xFF);
		return Image.createImage(raw, 0, raw.length);
	}
	private byte[] readResource(String str) {
		try {
			InputStream in = getClass().getResourceAsStream(str);
			// Uses one read into a fixed 15000-byte buffer, so at most 15000 bytes are returned.
			byte[] buffer = new byte[15000];
			int length = in.read(buffer);
			in.close();
			byte[] dat = new byte[length];
			System.arraycopy(buffer, 0, dat, 0, dat.length);
			return dat;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	/**
	 * Lookup table for standard CRC-32 (reflected polynomial 0xEDB88320, the CRC used by PNG
	 * chunks), filled on the first crc32 call.
	 */
	private static long[] crcTable = new long[256];
	private static int crcTableReady = 0;
	private static long crc32(byte[] data, int len) {
		if (crcTableReady == 0) {
			for (int i = 0; i < 256; i++) {
				long c = i;
				for (int k = 0; k < 8; k++) {
					if ((c & 1) != 0) {
						c = 0xedb88320L ^ (c >> 1);
					} else {
						c = c >> 1;
					}
				}
				crcTable[i] = c;
			}
			crcTableReady = 1;
		}
		long crc = 0xffffffffL;
		for (int n = 0; n < len; n++) {
			crc = crcTable[(int) ((crc ^ data[n])) & 0xff] ^ (crc >> 8);
		}
		return crc ^ 0xffffffffL;
	}
	public final byte[] getImageData(int id) {
		// 查找文件名
		String name = findById(names, id);
		if (name == null) {
			return null;
		}
		// Looks up the name only and reads the file through the resource loader, without touching
		// the image cache.
		return GameContext.resourceLoader.readResource("/" + name);
	}
	/**
	 * 查找索引
	 */
	private String findById(String[] values, int key) {
		// Each round tests both ends before the midpoint, and ids must be ascending for the search
		// to find keys. For example, with ids {1,4,9,12} and key 9, both ends miss, mi=1 holds 4<9
		// so st becomes 2, and ids[2]==9 returns values[2].
		int st = 0, ed = ids.length - 1, mi;
		while (st <= ed) {
			if (ids[st] == key) {
				return values[st];
			}
			if (ids[ed] == key) {
				return values[ed];
			}
			mi = (st + ed) >> 1;
			if (ids[mi] == key) {
				return values[mi];
			} else if (ids[mi] > key) {
				ed = mi - 1;
			} else {
				st = mi + 1;
			}

		}
		return null;
	}
}
