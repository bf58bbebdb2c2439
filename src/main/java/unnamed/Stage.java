/*
 * Describes a task step that can point to a parent step, forming a chain read, saved and reset
 * together. readFields loads the parent record first, then this step's own fields, so the parent
 * chain exists before loadState runs. saveState and loadState write and read this step's done
 * flag, then the parent's when a parent exists, and must stay in that order. When a step is
 * finished, tryComplete activates its parent, and once no unfinished parent is left, removeSelf
 * drops the step from the hero's tasks and opens its closing scene.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Stage extends TaskFactory {
    public boolean done = false;
    public boolean enabled = false;
    public int index;
    public String title = "";
    public String description = "";
    public Stage parent = null;

    public void onEnter() {
    }

    public void saveState(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeBoolean(this.done);
        if (this.parent != null) {
            dataOutputStream.writeBoolean(this.parent.done);
        }
    }

    public void loadState(DataInputStream dataInputStream) throws IOException {
        this.done = dataInputStream.readBoolean();
        // The parent's flag is read only if readFields set a parent, which keeps the byte count
        // equal to what saveState wrote.
        if (this.parent != null) {
            this.parent.done = dataInputStream.readBoolean();
        }
    }

    public abstract void activate();

    public abstract String[] getOptions();

    public final boolean tryComplete() {
        // A finished step with a parent activates it and removes itself only if that activation
        // finishes the parent; a finished step without a parent is removed at once; an unfinished
        // step calls its parent's onEnter and reports false.
        if (!this.done || this.parent == null) {
            if (this.done && this.parent == null) {
                removeSelf();
                return true;
            } else if (this.done) {
                return true;
            } else {
                if (this.parent != null) {
                    this.parent.onEnter();
                }
                return false;
            }
        } else {
            this.parent.activate();
            if (this.parent.done) {
                removeSelf();
            }
            return true;
        }
    }

    public void reset() {
        if (this.parent != null) {
            this.parent.reset();
            // Resets the whole parent chain but leaves this step's own done flag unchanged.
            this.parent.done = false;
        }
    }

    public void deactivate() {
        if (this.parent != null) {
            this.parent.deactivate();
        }
    }

    public final void removeSelf() {
        // A step with an empty title is never removed; otherwise a step with index 4 loads the
        // scene from "m4over.dat".
        if (this.title.length() != 0) {
            deactivate();
            GameContext.gameState.hero.tasks.removeElement(this);
            GameContext.gameState.gameView.setScene(FileStore.openResource(new StringBuffer().append("m").append(this.index).append("over.dat").toString()));
        }
    }

    public void readFields(DataInputStream dataInputStream) throws IOException {
        short parentId = dataInputStream.readShort();
        // A negative id means no parent; otherwise the parent's whole record comes next in the
        // stream and is read by recursion before this step's fields.
        if (parentId >= 0) {
            this.parent = TaskFactory.create(parentId);
            this.parent.readFields(dataInputStream);
        }
        // The three shorts, the string, the int and the last short are read only to keep the
        // stream position aligned; their values are discarded.
        dataInputStream.readShort();
        dataInputStream.readShort();
        dataInputStream.readShort();
        this.index = dataInputStream.readShort();
        this.enabled = dataInputStream.readBoolean();
        this.title = dataInputStream.readUTF();
        this.description = dataInputStream.readUTF();
        dataInputStream.readUTF();
        dataInputStream.readInt();
        dataInputStream.readShort();
    }
}
