/*
 * Makes one task stage out of child stages that is done once all of its children are done.
 * readFields builds the list of children from the stream through TaskFactory. That list sets how
 * many child states saveState writes and loadState reads, so readFields must run first, and both
 * methods must walk the children in the same order. activate, reset and deactivate are passed on
 * to every child, and getOptions joins the children's option lines.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Task type 4: a stage made of child stages, done once every child is done. After the stage's own
 * fields the stream holds a short count and, per child, a short type and that type's fields.
 */
public final class GroupBehavior extends Stage {
    /**
     * This stays empty until readFields runs, so a stage that was never read saves and loads only
     * its own state.
     */
    private Stage[] children = new Stage[0];

    public final void readFields(DataInputStream in) throws IOException {
        super.readFields(in);
        this.children = new Stage[in.readShort()];
        for (int i = 0; i < this.children.length; i++) {
            this.children[i] = TaskFactory.create(in.readShort());
            this.children[i].readFields(in);
        }
    }

    public final void saveState(DataOutputStream out) throws IOException {
        super.saveState(out);
        for (int i = 0; i < this.children.length; i++) {
            this.children[i].saveState(out);
        }
    }

    public final void loadState(DataInputStream in) throws IOException {
        super.loadState(in);
        for (int i = 0; i < this.children.length; i++) {
            this.children[i].loadState(in);
        }
    }

    public final void activate() {
        if (this.tryComplete()) {
            return;
        }
        // A child is activated only while it is not done, then checked again, so a child that
        // finishes in this call counts at once. With no children, all stays true and the group is
        // done.
        boolean all = true;
        for (int i = 0; i < this.children.length; i++) {
            if (!this.children[i].done) {
                this.children[i].activate();
            }
            if (!this.children[i].done) {
                all = false;
            }
        }
        this.done = all;
        this.tryComplete();
    }

    public final void reset() {
        super.reset();
        for (int i = 0; i < this.children.length; i++) {
            this.children[i].reset();
            // done is cleared after each child's reset, so the next activate runs every child
            // again.
            this.children[i].done = false;
        }
    }

    public final void deactivate() {
        super.deactivate();
        for (int i = 0; i < this.children.length; i++) {
            this.children[i].deactivate();
        }
    }

    public final String[] getOptions() {
        // A finished group shows its parent's options. A finished group with no parent still lists
        // its children's lines.
        if (this.done && this.parent != null) {
            return this.parent.getOptions();
        }
        // Two passes are made: the first sizes the array and the second copies the lines in child
        // order. Each child must therefore give the same number of lines on both calls.
        int count = 0;
        for (int i = 0; i < this.children.length; i++) {
            count += this.children[i].getOptions().length;
        }
        String[] options = new String[count];
        count = 0;
        for (int i = 0; i < this.children.length; i++) {
            String[] lines = this.children[i].getOptions();
            for (int j = 0; j < lines.length; j++) {
                options[count++] = lines[j];
            }
        }
        return options;
    }
}
