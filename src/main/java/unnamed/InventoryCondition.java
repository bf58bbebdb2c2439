package unnamed;

import java.io.DataInputStream;

/**
 * A stage that finishes once every listed item reaches its required count in the inventory.
 */
public final class InventoryCondition extends Stage {
	private ItemRequirement[] items;
	private byte[] lastCounts;

	/**
	 * Clears the listed items from the inventory when the stage ends.
	 */
	public final void deactivate() {
		for (int j = 0; j < this.items.length; j++)
			GameContext.gameState.variables.setValue(this.items[j].label, 0);
	}

	public final void readFields(DataInputStream stream) {
		try {
			super.readFields(stream);

			int i = stream.readShort();
			this.items = new ItemRequirement[i];
			// lastCounts is a byte per item, so counts above 127 are stored wrapped.
			this.lastCounts = new byte[i];
			for (int j = 0; j < i; j++) {
				ItemRequirement item = new ItemRequirement();
				// A failed entry is still stored, with whatever fields it managed to read.
				try {
					item.label = stream.readUTF();
					item.amount = stream.readShort();
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.items[j] = item;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A progress message is shown only when a count changes and is still at or below the required
	 * amount.
	 */
	public final void activate() {
		if (super.tryComplete())
			return;

		super.done = true;
		int i = 0;
		int j;
		for (; i < this.items.length; i++) {
			j = GameContext.gameState.variables.getValue(this.items[i].label);
			if (j == 0)
				super.done = false;
			else if ((j < this.items[i].amount) && (j == this.lastCounts[i]))
				super.done = false;
			else if ((j <= this.items[i].amount) && (j != this.lastCounts[i])) {
				// count changed: remember it and show the progress
				this.lastCounts[i] = ((byte) j);
				GameContext.gameState.itemQueue
						.addMessage(new StringBuffer().append(this.items[i].label)
								.append(j).append("/")
								.append(this.items[i].amount).toString());
				if (j < this.items[i].amount)
					super.done = false;
			}
		}
		if (super.done) {
			ImagePair imagepair = GameContext.gameState.gameView.effectsLayer;
			j = super.index;
		}

		// A finished stage removes itself only when it has no parent.
		if ((super.done) && (super.parent == null))
			removeSelf();
	}

	public final void reset() {
		super.reset();
		for (int j = 0; j < this.items.length; j++)
			GameContext.gameState.variables.setValue(this.items[j].label, 0);
	}

	public final String[] getOptions() {
		if ((super.done) && (super.parent != null))
			return super.parent.getOptions();

		String[] arrayOfString = new String[this.items.length];
		for (int j = 0; j < arrayOfString.length; j++)
			if (GameContext.gameState.variables.getValue(this.items[j].label) >= this.items[j].amount)
				arrayOfString[j] = (this.items[j].label + "(" + this.items[j].amount + "/" + this.items[j].amount + ")");
			else
				arrayOfString[j] = (this.items[j].label + "("
						+ GameContext.gameState.variables.getValue(this.items[j].label) + "/"
						+ this.items[j].amount + ")");
		return arrayOfString;
	}
}
