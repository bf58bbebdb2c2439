/*
 * A scene event that also loads a script, an element, slot and page numbers and a list of trigger
 * ids. updateSteps runs the base steps and then gives this event's element to the hero. The
 * element is a NullEffect until load replaces it.
 */
package unnamed;

import java.io.DataInputStream;

public final class StageEvent extends SceneEvent {
    public SceneElement script = null;
    private Element element = new NullEffect();
    private int[] triggerIds;
    public boolean repeatable;
    public int slot;
    public int page;

    public final void updateSteps() {
        super.updateSteps();
        GameContext.gameState.hero.element = this.element;
    }

    /**
     * True when the key bit is one of the trigger ids read last from the event, the keys that fire
     * this trigger stage.
     */
    public final boolean hasTrigger(int key) {
        // load must have run first, because triggerIds is only created there.
        for (int i = 0; i < this.triggerIds.length; ++i) {
            if (this.triggerIds[i] == key) {
                return true;
            }
        }
        return false;
    }

    public final void load(DataInputStream stream) {
        try {
            super.load(stream);
            this.script = SceneElement.read(stream);
            // optional second script, read and discarded
            if (stream.readBoolean()) {
                SceneElement.read(stream);
            }
            // A flag is read and dropped so the following fields line up with the stream.
            stream.readBoolean();
            this.repeatable = stream.readBoolean();
            this.slot = stream.readByte();
            this.element = new ObjectReader(stream).read();
            this.page = stream.readByte() & 0xFF;
            // The trigger list is prefixed by a one-byte count, followed by one unsigned byte per
            // id. At end of stream read returns -1, which & 0xFF turns into 255.
            int length = stream.read() & 0xFF;
            this.triggerIds = new int[length];
            for (int i = 0; i < length; ++i) {
                this.triggerIds[i] = stream.read() & 0xFF;
            }
        }
        catch (Exception t) {
            t.printStackTrace();
        }
    }
}
