/*
 * A stage tied to a named object and a flag variable. activate first tries to complete. If that
 * fails, a positive flag marks the stage done and it tries again; otherwise the named object is
 * locked and the stage stays open. deactivate and reset clear the flag, and onEnter hides the
 * named object. getOptions returns the parent's options once the flag is set, or else one label
 * made of the quest name and a status suffix.
 */
package unnamed;

import java.io.DataInputStream;

public final class QuestTask extends Stage {
    private String questName = "";
    private String flagKey = "";

    public final void deactivate() {
        super.deactivate();
        GameContext.gameState.variables.setValue(this.flagKey, 0);
    }

    public final void onEnter() {
        GameObject object;
        if ((object = GameContext.gameState.entities.getObject(this.questName)) != null) {
            object.hidden = true;
        }
    }

    public final void readFields(DataInputStream stream) {
        try {
            super.readFields(stream);
            // Both strings are read after the base fields, in this order. A failed read leaves the
            // rest at their empty defaults.
            this.questName = stream.readUTF();
            this.flagKey = stream.readUTF();
        }
        catch (Exception t) {
            t.printStackTrace();
        }
    }

    public final void activate() {
        if (this.tryComplete()) {
            return;
        }
        if (GameContext.gameState.variables.getValue(this.flagKey) > 0) {
            this.done = true;
            this.tryComplete();
            return;
        }
        GameObject object;
        if ((object = GameContext.gameState.entities.getObject(this.questName)) != null) {
            object.locked = true;
        }
        this.done = false;
    }

    public final void reset() {
        super.reset();
        GameContext.gameState.variables.setValue(this.flagKey, 0);
    }

    public final String[] getOptions() {
        String[] items = new String[1];
        if (GameContext.gameState.variables.getValue(this.flagKey) > 0) {
            if (this.parent != null) {
                return this.parent.getOptions();
            }
            items[0] = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(this.questName)).append("(\u5b8c\u6210/\u5b8c\u6210)")));
            return items;
        }
        items[0] = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(this.questName)).append("(\u672a\u5b8c\u6210/\u5b8c\u6210)")));
        return items;
    }
}
