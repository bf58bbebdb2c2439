/*
 * Tracks a counter for one item, kept in the hero's flags array, against a required count, as a
 * stage that can finish on its own or inside a parent. activate compares that counter with the
 * last seen progress, posts a progress message when it moves, and marks the stage done once the
 * count is reached. getOptions shows the same progress as text, and reset sets the counter back to
 * zero.
 */
package unnamed;

import java.io.DataInputStream;

public class ItemTask extends Stage {

    public int itemId;

    public int requiredCount;

    public byte progress;

    public void deactivate() {
        super.deactivate();
    }

    /**
     * Reads only the base stage fields, so itemId and requiredCount are left untouched, unlike
     * readFields.
     */
    public final void loadSafely(final DataInputStream dis) {
        try {
            super.readFields(dis);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Expects the base stage fields first, then two ints: the item id, then the required count. A
     * read failure is printed, and any field not yet read keeps its previous value.
     */
    public void readFields(final DataInputStream dis) {
        try {
            super.readFields(dis);
            this.itemId = dis.readInt();
            this.requiredCount = dis.readInt();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
    public void activate() {
        if (super.tryComplete()) {
            return;
        }
        int count;
        // Progress is only updated when the counter has changed since the last call. Once progress
        // has reached the requirement, later changes are ignored.
        if ((count = GameContext.gameState.hero.flags[this.itemId]) != this.progress) {
            if (this.progress >= this.requiredCount) {
                return;
            }
            // The byte cast wraps counts above 127. Example: with a requirement of 5, a counter
            // going from 2 to 3 stores 3 and posts the item name followed by 3/5.
            this.progress = (byte)count;
            GameContext.gameState.itemQueue.addMessage(
                    GameContext.itemRegistry.getItem(this.itemId).getName() + count + "/" + this.requiredCount);
            if (this.progress >= this.requiredCount) {
                super.done = true;
                if (super.tryComplete()) {
                    return;
                }
                if (super.parent == null) {
                    this.removeSelf();
                }
            }
        } else if (count >= this.requiredCount) {
            super.done = true;
            if (super.tryComplete()) {
                return;
            }
            if (super.parent == null) {
                this.removeSelf();
            }
        }
    }
    public void reset() {
        super.reset();
        GameContext.gameState.hero.flags[this.itemId] = 0;
    }
    /**
     * A finished stage with a parent shows the parent's options instead. Otherwise there is one
     * fixed label with the item name and the progress, where the shown count is capped at
     * requiredCount once it is reached.
     */
    public String[] getOptions() {
        if (super.done && super.parent != null) {
            return super.parent.getOptions();
        }
        final String[] options = { null };
        if (GameContext.gameState.hero.flags[this.itemId] >= this.requiredCount) {
            options[0] = "\u83b7\u5f97\u7269\u54c1" + GameContext.itemRegistry.getItem(this.itemId).getName() + "(" + this.requiredCount + "/"
                    + this.requiredCount + ")";
        } else {
            options[0] = "\u83b7\u5f97\u7269\u54c1"
                    + GameContext.itemRegistry.getItem(this.itemId).getName() + "("
                    + GameContext.gameState.hero.flags[this.itemId] + "/" + this.requiredCount + ")";
        }
        return options;
    }
}
