/*
 * Persists game progress in MIDP record stores. A working store, fusnap, holds the live save:
 * record 11 the hero, record 12 a saved flag, record 13 the slot label, and records 1 to 10 hold
 * per-map snapshot chunks. Saving writes fusnap and then copies it into a slot store; loading
 * copies a slot into fusnap first and reads from there. A separate sms store keeps settings bytes.
 * Stores are closed with short sleeps before the next one is opened.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager
{
	/**
	 * Slot stores indexed by slot number; saveNames keeps one label per entry, filled only for
	 * slots whose saved flag is 1.
	 */
	final String[] storeNames = new String[]{"fusys", "fuply1", "fuply2"};
	public String[] saveNames = new String[this.storeNames.length];
	/**
	 * Holds one map's snapshot chunk: loadMapSnapshot fills it when reading, and buildSnapshot
	 * fills it when writing.
	 */
	public StreamBuffer snapshot;
	/**
	 * Map id whose chunk buildSnapshot writes; ids of 100 or more keep no snapshot.
	 */
	public int currentMapId;

	public SaveManager()
	{
	}

	/**
	 * Reads record 1 of sms into Player2's static flags. On the first run it only creates the two
	 * default records, so the flags keep their current values for that run.
	 */
	public static void loadSettings()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("sms", true);

			if (store.getNumRecords() == 0)
			{
				byte[] defaults = new byte[]{1, 1, 0, 0};
				store.addRecord(defaults, 0, defaults.length);
				byte[] empty = new byte[20];
				store.addRecord(empty, 0, empty.length);
			}
			else
			{
				byte[] record = store.getRecord(1);
				Player2.initialFlagA = record[0];
				Player2.initialFlagB = record[1];
				// Only a stored byte of 1 enables cheats; any other value disables them.
				Player2.cheatEnabled = record[2] == 1;
				store.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Makes sure fusnap and each slot store have the 13-record layout, and reads the label from
	 * record 13 of each saved slot. Any exception ends the loop silently, so later slots' labels
	 * can stay null.
	 */
	public final void initStores()
	{
		try
		{
			RecordStore store;
			RecordStore snapshotStore = RecordStore.openRecordStore("fusnap", true);

			if (snapshotStore.getNumRecords() == 0)
			{
				SaveManager.initRecordStore(snapshotStore);
			}

			snapshotStore.closeRecordStore();
			Thread.sleep(30);
			int slot;

			for (slot = 0; slot < this.storeNames.length; ++slot)
			{
				store = RecordStore.openRecordStore(this.storeNames[slot], true);

				if (store.getNumRecords() == 0)
				{
					SaveManager.initRecordStore(store);
				}
				else if (SaveManager.hasSlotData(store))
				{
					byte[] record = store.getRecord(13);
					this.saveNames[slot] = ResourceLoader.bytesToString(record);
				}

				store.closeRecordStore();
				Thread.sleep(30);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Adds 13 records of 20 zero bytes, so record ids 1 to 13 exist for later setRecord calls.
	 * Twenty zero bytes read as ten zero-length chunks. Record 12 is then set to the single byte
	 * 0, which marks the slot empty.
	 */
	static void initRecordStore(RecordStore store) throws RecordStoreException
	{
		byte[] empty = new byte[20];
		int i;

		for (i = 0; i < 13; ++i)
		{
			store.addRecord(empty, 0, empty.length);
		}

		byte[] flag = new byte[]{0};
		store.setRecord(12, flag, 0, flag.length);
	}

	/**
	 * A store counts as saved only when the first byte of record 12 is 1, which saveSlot writes.
	 */
	static boolean hasSlotData(RecordStore store) throws RecordStoreException
	{
		byte[] flag = store.getRecord(12);

		if (flag[0] == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Copies records 1 to 13 from source to target and creates either store's layout if it is
	 * empty. All source records are read into memory and the source is closed before the target is
	 * opened.
	 */
	private void copyStore(String source, String target) throws Exception
	{
		RecordStore sourceStore = RecordStore.openRecordStore(source, true);

		if (sourceStore.getNumRecords() == 0)
		{
			SaveManager.initRecordStore(sourceStore);
		}

		byte[][] records = new byte[13][];
		int i;

		for (i = 0; i < records.length; ++i)
		{
			records[i] = sourceStore.getRecord(i + 1);
		}

		sourceStore.closeRecordStore();
		Thread.sleep(50);
		RecordStore targetStore = RecordStore.openRecordStore(target, true);

		if (targetStore.getNumRecords() == 0)
		{
			SaveManager.initRecordStore(targetStore);
		}

		for (i = 0; i < records.length; ++i)
		{
			// Writes by record id, which relies on initRecordStore having created ids 1 to 13.
			targetStore.setRecord(i + 1, records[i], 0, records[i].length);
		}

		targetStore.closeRecordStore();
		Thread.sleep(50);
	}

	/**
	 * Copies the slot into fusnap and, if it holds a save, rebuilds the world around a hero read
	 * from record 11, then loads that map's snapshot. Returns false when the slot is empty, when
	 * the snapshot chunk is empty or when anything throws.
	 */
	public final boolean loadSlot(int slot)
	{
		try
		{
			int mapId;
			this.copyStore(this.storeNames[slot], "fusnap");
			RecordStore store = RecordStore.openRecordStore("fusnap", true);
			boolean loaded = SaveManager.hasSlotData(store);

			if (!loaded)
			{
				store.closeRecordStore();
				return false;
			}
			else
			{
				// Entities, cache and both sprite lists are emptied before the hero is added, so
				// no objects from the previous session remain.
				GameContext.gameState.entities.clearAll();
				GameContext.gameState.cache.clear();
				GameContext.gameState.groundSprites = new Vector();
				GameContext.gameState.upperSprites.head = null;
				GameContext.gameState.lowerSprites.head = null;
				byte[] record = store.getRecord(11);
				GameContext.gameState.hero = new Player2();
				GameContext.gameState.hero.load(new DataInputStream(new ByteArrayInputStream(record)));
				GameContext.gameState.hero.recomputeStats();
				// The map id chosen at load time becomes currentMapId, which selects the snapshot
				// record and the chunk within it.
				this.currentMapId = mapId = GameContext.gameState.gameView.levelNumber;
				GameContext.gameState.entities.addObject(GameContext.gameState.hero);
				GameContext.gameState.entities.changed = false;
				record = store.getRecord(13);
				this.saveNames[slot] = ResourceLoader.bytesToString(record);
				Thread.sleep(50);
				store.closeRecordStore();
				loaded = this.loadMapSnapshot(mapId);
				return loaded;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Map ids map to record mapId/10+1 and chunk mapId%10; for example 37 reads record 4, skipping
	 * three chunks. Ids of 100 or more have no snapshot. A negative id keeps the previous
	 * currentMapId for the record choice.
	 */
	public final boolean loadMapSnapshot(int mapId)
	{
		if (mapId >= 0)
		{
			this.currentMapId = mapId;
		}

		if (mapId >= 100)
		{
			return false;
		}
		else
		{
			try
			{
				RecordStore store = RecordStore.openRecordStore("fusnap", true);
				byte[] record = store.getRecord((this.currentMapId / 10) + 1);
				store.closeRecordStore();
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
				int i;

				// Each chunk starts with a short length, so the loop reads that length and jumps
				// over that many bytes.
				for (i = 0; i < mapId % 10; ++i)
				{
					input.skip(input.readShort());
				}

				// In a fresh record the length read here is 0, so snapshot gets an empty buffer
				// and the method returns false.
				byte[] data = new byte[input.readShort()];
				input.read(data);
				this.snapshot = new StreamBuffer(data);

				if (data.length != 0)
				{
					input.close();
					return true;
				}
				else
				{
					return false;
				}
			}
			catch (Exception e)
			{
				return false;
			}
		}
	}

	/**
	 * Writes every entry except the hero and objects of type 7 to the snapshot output; the hero is
	 * stored separately in record 11.
	 */
	private void saveEntries(Enumeration entries)
	{
		while (entries.hasMoreElements())
		{
			GameObject entry = (GameObject)entries.nextElement();

			if (entry != GameContext.gameState.hero && entry.type != 7)
			{
				entry.save(this.snapshot.getOutput());
			}
		}
	}

	/**
	 * Stores the current map's chunk first, then writes the hero to record 11, flag 1 to record 12
	 * and a label with level and place name to record 13. It then copies fusnap into the slot
	 * store. Exceptions are silently dropped.
	 */
	public final void saveSlot(int slot)
	{
		RecordStore store;
		this.buildSnapshot();
		// buildSnapshot has already written its chunk, so the buffer is replaced with an empty
		// one.
		this.snapshot = new StreamBuffer(null);

		try
		{
			store = RecordStore.openRecordStore("fusnap", true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			GameContext.gameState.hero.save(output);
			byte[] record = bytes.toByteArray();
			store.setRecord(11, record, 0, record.length);
			record = new byte[]{1};
			store.setRecord(12, record, 0, record.length);
			this.saveNames[slot] = new StringBuffer().append("等级:").append(GameContext.gameState.hero.level).append(" 地点:").append(GameState.getPlaceName(GameContext.gameState.gameView.levelNumber)).toString();
			record = ResourceLoader.stringToBytes(this.saveNames[slot]);
			store.setRecord(13, record, 0, record.length);
			store.closeRecordStore();
			this.copyStore("fusnap", this.storeNames[slot]);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Serializes the current map into one chunk: entities other than the hero, cached objects, map
	 * name and size, tiles that carry a script path, and the music track name. It then splices the
	 * chunk into the fusnap record at position currentMapId % 10 and keeps the other nine chunks.
	 */
	public final void buildSnapshot()
	{
		if (this.currentMapId >= 100)
		{
			return;
		}
		else
		{
			int index;

			try
			{
				this.snapshot = new StreamBuffer(null);
				this.snapshot.reset();
				this.saveEntries(GameContext.gameState.entities.getEntities().elements());
				this.saveEntries(GameContext.gameState.cache.elements());

				if (this.snapshot.output == null)
				{
					this.snapshot.output = new DataOutputStream(this.snapshot.buffer);
				}

				this.snapshot.output.writeUTF(GameContext.gameState.map.mapName);
				this.snapshot.output.writeShort(GameContext.gameState.map.tiles.length);
				this.snapshot.output.writeShort(GameContext.gameState.map.tiles[0].length);
				// Collects the distinct tile paths; only its keys are written out.
				Hashtable scripts = new Hashtable();
				int uniqueCount = 0;
				int count = 0;
				int row;

				for (row = 0; row < GameContext.gameState.map.tiles.length; ++row)
				{
					for (index = 0; index < GameContext.gameState.map.tiles[row].length; ++index)
					{
						if (GameContext.gameState.map.tiles[row][index] != null)
						{
							if (GameContext.gameState.map.tiles[row][index].path != null)
							{
								if (!scripts.containsKey(GameContext.gameState.map.tiles[row][index].path))
								{
									scripts.put(GameContext.gameState.map.tiles[row][index].path, this.snapshot.output);
									++uniqueCount;
								}

								++count;
							}
						}
					}
				}

				// Layout after the map size: total count of tiles with a path, the distinct count
				// as a byte, each distinct path, then every tile's path followed by its row and
				// column bytes.
				this.snapshot.output.writeShort(count);
				this.snapshot.output.writeByte(uniqueCount);
				Enumeration keys = scripts.keys();

				for (row = 0; row < scripts.size(); ++row)
				{
					this.snapshot.output.writeUTF((String)keys.nextElement());
				}

				for (row = 0; row < GameContext.gameState.map.tiles.length; ++row)
				{
					for (index = 0; index < GameContext.gameState.map.tiles[row].length; ++index)
					{
						if (GameContext.gameState.map.tiles[row][index] != null)
						{
							if (GameContext.gameState.map.tiles[row][index].path != null)
							{
								this.snapshot.output.writeUTF(GameContext.gameState.map.tiles[row][index].path);
								this.snapshot.output.writeByte(row);
								this.snapshot.output.writeByte(index);
							}
						}
					}
				}

				this.snapshot.output.writeUTF(MusicPlayer.getInstance().currentTrackName);
			}
			catch (Exception e)
			{
			}

			if (this.snapshot.toBytes() != null && this.snapshot.toBytes().length != 0)
			{
				try
				{
					RecordStore store = RecordStore.openRecordStore("fusnap", true);

					if (store.getNumRecords() == 0)
					{
						SaveManager.initRecordStore(store);
					}

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream output = new DataOutputStream(bytes);
					byte[] record = store.getRecord((this.currentMapId / 10) + 1);
					DataInputStream input = new DataInputStream(new ByteArrayInputStream(record));
					byte[] chunk;

					// For example, map 37 uses record 4: chunks 0 to 6 are copied, chunk 7 is
					// rewritten, and chunks 8 and 9 are copied after it.
					for (index = 0; index < this.currentMapId % 10; ++index)
					{
						short length = input.readShort();
						output.writeShort(length);
						chunk = new byte[length];
						input.read(chunk);
						output.write(chunk, 0, chunk.length);
					}

					// The stored length adds 2 for the writeCount short written before the data,
					// so the data loadMapSnapshot reads begins with that count.
					output.writeShort(this.snapshot.toBytes().length + 2);
					output.writeShort(this.snapshot.writeCount);
					output.write(this.snapshot.toBytes(), 0, this.snapshot.toBytes().length);
					// Skips over the old chunk that is being replaced.
					input.skip(input.readShort());

					// Copies the chunks after the replaced one up to index 9, so the rewritten
					// record holds ten chunks.
					for (index = (this.currentMapId % 10) + 1; index < 10; ++index)
					{
						short length = input.readShort();
						output.writeShort(length);
						chunk = new byte[length];
						input.read(chunk);
						output.write(chunk, 0, chunk.length);
					}

					record = bytes.toByteArray();
					store.setRecord((this.currentMapId / 10) + 1, record, 0, record.length);
					store.closeRecordStore();
					return;
				}
				catch (Exception e)
				{
				}
			}

			return;
		}
	}
}
