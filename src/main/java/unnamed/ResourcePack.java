/*
 * Looks up named resources in one pack file through an index read once at construction, which maps
 * each name to a byte offset and size in the pack. getBytes either returns an entry cached by
 * loadAll or opens the pack, skips to the offset and reads the entry. openStream wraps those bytes
 * in a DataInputStream. unload drops the cache and returns to per-call reads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/** 资源包加载器：读取包文件与索引，支持按需读取或整包预加载 */

public final class ResourcePack {
	private Hashtable indexByName = null;

	private int[] offsets = null;

	private int[] sizes = null;

	private int entryCount = 0;

	private String resourcePath = null;

	private String[] names = null;

	private boolean loaded = false;

	private byte[][] cachedData = null;

	public ResourcePack(String indexPath, String packPath) {
		try {
			// An index read failure is only printed; the table is created first, so names read
			// before the failure remain.
			this.readIndex(indexPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.resourcePath = packPath;
	}

	/** 判断资源是否存在 */
	public final boolean contains(String resourceName) {
		return this.indexByName.containsKey(resourceName);
	}

	/** 读取资源包索引 */
	private void readIndex(String packName) throws IOException {
		this.indexByName = new Hashtable();
		DataInputStream in = (new ResourceLoader()).openDataStream(packName);
		// Index layout: a short entry count, then for each entry a UTF name, an unsigned 16-bit
		// size (0 to 65535) and a 32-bit offset.
		this.entryCount = in.readShort();
		this.offsets = new int[this.entryCount];
		this.sizes = new int[this.entryCount];
		this.names = new String[this.entryCount];

		for (int ix = 0; ix < this.entryCount; ++ix) {
			String resName = in.readUTF();
			this.sizes[ix] = in.readShort() & 0xFFFF;
			this.offsets[ix] = in.readInt();
			this.indexByName.put(resName, new Integer(ix));
			this.names[ix] = resName;
		}

	}

	/** 预加载资源包内容 */
	public final void loadAll() {
		if (!this.loaded) {
			try {
				this.cachedData = new byte[this.entryCount][];
				InputStream packIn = this.getClass().getResourceAsStream(this.resourcePath);

				// Entries are read one after another from the start of the pack without seeking,
				// so entry i's bytes are taken to follow entry i - 1's directly.
				for (int entry = 0; entry < this.entryCount; ++entry) {
					int entrySize = this.sizes[entry];
					this.cachedData[entry] = new byte[entrySize];

					int offset = 0;

					int readCount;
					// read may return fewer bytes than asked, so this loops until the buffer is
					// full or the stream ends.
					while (offset < entrySize && (readCount = packIn.read(this.cachedData[entry], offset, entrySize - offset)) > 0) {
						offset += readCount;
					}
				}

				packIn.close();
				// loaded is set only after every entry was read without an exception, so a failed
				// preload leaves getBytes reading per call.
				this.loaded = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/** 释放预加载数据并恢复按需模式 */
	public final void unload() {
		this.loaded = false;
		this.cachedData = null;
	}

	/** 读取指定资源的字节数据 */
	public final byte[] getBytes(String resourceName) {
		// An unknown name gives a null index; in per-call mode the resulting exception is caught
		// and null is returned.
		Integer index = (Integer) this.indexByName.get(resourceName);
		if (this.loaded) {
			return this.cachedData[index.intValue()];
		} else {
			byte[] data = null;

			try {
				InputStream packIn = this.getClass().getResourceAsStream(this.resourcePath);
				// skip may skip fewer bytes than asked for, so it loops until the offset is reached.
				long toSkip = this.offsets[index.intValue()];
				long skipped;
				while (toSkip > 0 && (skipped = packIn.skip(toSkip)) > 0) {
					toSkip -= skipped;
				}
				int dataSize = this.sizes[index.intValue()];
				data = new byte[dataSize];
				int readOffset = 0;

				int readCount;
				while (readOffset < dataSize && (readCount = packIn.read(data, readOffset, dataSize - readOffset)) > 0) {
					readOffset += readCount;
				}

				packIn.close();
			} catch (Exception e) {
			}

			return data;
		}
	}

	public final DataInputStream openStream(String resourceName) {
		ByteArrayInputStream memIn = new ByteArrayInputStream(this.getBytes(resourceName));
		return new DataInputStream(memIn);
	}
}
