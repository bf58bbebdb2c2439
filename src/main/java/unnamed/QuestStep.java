/*
 * Quest stage bound to the game variable named questName: it is done once that variable is above
 * zero, queueing a "<name>完成" message the first time. deactivate and reset both set the variable
 * back to zero. getOptions shows the name with its status, or the parent's options once this stage
 * is done and has a parent.
 */
package unnamed;

import java.io.DataInputStream;

public final class QuestStep extends Stage {

    private String questName = "";
    /**
     * Keeps the completion message to one per instance even if activate runs again after
     * completion.
     */
    private boolean announced;

    public final void readFields(DataInputStream in) {
        try {
            super.readFields(in);
            this.questName = in.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void deactivate() {
        super.deactivate();
        // Zeroing the variable means a later activate sees the quest as unfinished.
        GameContext.gameState.variables.setValue(this.questName, 0);
    }

    public final void activate() {
        if (this.tryComplete()) return;
        if (GameContext.gameState.variables.getValue(this.questName) > 0) {
            this.done = true;
            if (!this.announced) {
                this.announced = true;
                GameContext.gameState.itemQueue.addMessage(new StringBuffer().append(this.questName).append("完成").toString());
            }
            // A finished stage without a parent removes itself.
            if (this.parent == null) this.removeSelf();
        }
    }

    public final void reset() {
        super.reset();
        GameContext.gameState.variables.setValue(this.questName, 0);
    }

    public final String[] getOptions() {
        if (this.done && this.parent != null) return this.parent.getOptions();
        String[] r = new String[1];

        // Status follows the variable directly, so the text is right even before activate has set
        // done.
        if (GameContext.gameState.variables.getValue(this.questName) > 0) r[0] = new StringBuffer().append(this.questName).append("(完成/完成)").toString();
        else r[0] = new StringBuffer().append(this.questName).append("(未完成/完成)").toString();
        return r;
    }
}
