package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Loads and caches the TileLayer of each animation file. The directory file lists the animation
 * file numbers and their entry names in the animation pack.
 */
public final class AnimationArchive {
	/** Integer file number -> TileLayer */
	public Hashtable layers = new Hashtable();
	/** entry name -> MapData read from the pack */
	public Hashtable dataByKey = new Hashtable();
	public String[] keys;
	private short[] fileIds;
	public ResourcePack assets = new ResourcePack("/anis.idx", "/anis.pkg");

	/**
	 * Directory format: a short count, then per entry a short file number and a UTF entry name. A
	 * read error is printed and not rethrown.
	 */
	public AnimationArchive(String directory) {
		try {
			DataInputStream in = (new ResourceLoader()).openDataStream("/" + directory);
			int count = in.readShort();
			this.keys = new String[count];
			this.fileIds = new short[count];
			for (int i = 0; i < count; i++) {
				this.fileIds[i] = in.readShort();
				this.keys[i] = in.readUTF();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search; returns -1 when the file number is not listed.
	 */
	public final int findIndex(int file) {
		for (int i = 0; i < this.fileIds.length; i++) {
			if (this.fileIds[i] == file) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Every call gives a new Animation; the layer of the file is made once and shared until it is
	 * released.
	 */
	public final Animation loadAnimation(int file, int action) {
		TileLayer layer = (TileLayer) this.layers.get(new Integer(file));
		if (layer == null) {
			// file must appear in the directory. Otherwise findIndex returns -1 and indexing keys
			// with it throws.
			String key = this.keys[findIndex(file)];
			MapData data = (MapData) this.dataByKey.get(key);
			if (data == null) {
				try {
					// A failed read returns null and caches nothing.
					data = new MapData(this.assets.openStream(key));
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				this.dataByKey.put(key, data);
			}
			ImageRef[] refs = new ImageRef[data.imageIds.length];
			for (int i = 0; i < refs.length; i++) {
				refs[i] = new ImageRef(data.imageIds[i]);
			}
			// The layer holds only image ids; each ImageRef fetches its image from the cache.
			layer = new TileLayer(data, refs, 0);
			layer.fileId = file;
			this.layers.put(new Integer(file), layer);
		}
		// Each caller gets its own cursor over the shared layer.
		Animation animation = new ByteArrayWidget(layer);
		animation.setAction(action);
		return animation;
	}

	/**
	 * Drops both the layer and its data, so the next load reads the file again. Animations already
	 * made keep their reference to the layer.
	 */
	public final void releaseLayer(TileLayer layer) {
		this.layers.remove(new Integer(layer.fileId));
		this.dataByKey.remove(this.keys[findIndex(layer.fileId)]);
	}

	/**
	 * Rebuilds a level from a map snapshot: the count of saved objects, the objects, each a short
	 * type and its own fields, then the map, its tile scripts and the music.
	 */
	public static void restoreState(StreamBuffer snapshot) {
		try {
			DataInputStream in = snapshot.getInput();
			// A count of zero or less restores no objects.
			for (int n = in.readShort(); n > 0; n--) {
				short type = in.readShort();
				GameObject object;
				switch (type) {
					case 1:
						object = new Monster();
						break;
					case 3:
						object = new GameProgress();
						break;
					case 8:
						object = new TreasureChest();
						break;
					case 9:
						object = new Building();
						break;
					default:
						// An unknown type stops the restore. Objects already added stay, and
						// readGameData is skipped.
						throw new IOException(new StringBuffer().append("snapshot object type ").append(type).toString());
				}
				// The type is set before load, so load can rely on it.
				object.type = type;
				object.load(in);
				GameContext.gameState.entities.addObject(object);
			}
			snapshot.readGameData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
