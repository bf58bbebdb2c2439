/*
 * Tracks named counters in GameContext.gameState.variables against required amounts, loaded by
 * readFields. Each activate call compares every counter with the last value shown and posts a
 * "label count/amount" message when it has changed. The stage is done once all counters reach
 * their amounts, and it removes itself if it has no parent. deactivate and reset set the counters
 * back to 0, and getOptions lists the progress.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * A stage that finishes once every listed variable reaches its required count.
 */
public final class InventoryCondition extends Stage {
	private ItemRequirement[] items;
	/**
	 * Holds the last count announced for each item, stored as a byte; it starts at 0 for every
	 * item.
	 */
	private byte[] lastCounts;

	/**
	 * Sets the listed variables back to 0 when the stage ends.
	 */
	public final void deactivate() {
		for (int j = 0; j < this.items.length; j++)
			GameContext.gameState.variables.setValue(this.items[j].label, 0);
	}

	public final void readFields(DataInputStream stream) {
		try {
			super.readFields(stream);

			// If one item's read fails, that item is still stored with its default label and
			// amount.
			int count = stream.readShort();
			this.items = new ItemRequirement[count];
			this.lastCounts = new byte[count];
			for (int j = 0; j < count; j++) {
				ItemRequirement item = new ItemRequirement();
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
	 * For example, with amount 3 and a last count of 1, a count of 2 posts "label2/3" and leaves
	 * the stage not done, while a count of 3 posts "label3/3". A count of 5 matches no branch, so
	 * no message is posted and the item counts as done. A count of 0 always keeps the stage open.
	 */
	public final void activate() {
		if (super.tryComplete())
			return;

		super.done = true;
		int i = 0;
		int count;
		for (; i < this.items.length; i++) {
			count = GameContext.gameState.variables.getValue(this.items[i].label);
			if (count == 0)
				super.done = false;
			else if ((count < this.items[i].amount) && (count == this.lastCounts[i]))
				super.done = false;
			else if ((count <= this.items[i].amount) && (count != this.lastCounts[i])) {
				// count changed: remember it and show the progress
				this.lastCounts[i] = ((byte) count);
				GameContext.gameState.itemQueue
						.addMessage(new StringBuffer().append(this.items[i].label)
								.append(count).append("/")
								.append(this.items[i].amount).toString());
				if (count < this.items[i].amount)
					super.done = false;
			}
		}

		if ((super.done) && (super.parent == null))
			removeSelf();
	}

	public final void reset() {
		super.reset();
		for (int j = 0; j < this.items.length; j++)
			GameContext.gameState.variables.setValue(this.items[j].label, 0);
	}

	/**
	 * When not delegating to the parent, the shown count is capped at the amount, so 5 of 3
	 * appears as "(3/3)".
	 */
	public final String[] getOptions() {
		if ((super.done) && (super.parent != null))
			return super.parent.getOptions();

		String[] options = new String[this.items.length];
		for (int j = 0; j < options.length; j++)
			if (GameContext.gameState.variables.getValue(this.items[j].label) >= this.items[j].amount)
				options[j] = (this.items[j].label + "(" + this.items[j].amount + "/" + this.items[j].amount + ")");
			else
				options[j] = (this.items[j].label + "("
						+ GameContext.gameState.variables.getValue(this.items[j].label) + "/"
						+ this.items[j].amount + ")");
		return options;
	}
}
