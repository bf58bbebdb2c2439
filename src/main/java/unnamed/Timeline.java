/*
 * A buff made of upgrade frames, each with a cost, durability, quality and its own child buffs;
 * currentIndex picks the frame in force. read builds the frames from a stream for the current
 * target. apply, reset and describe act on the current frame only, and advance moves to the next
 * frame and applies it. copyFor rebuilds every frame and child buff for another item.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Timeline extends Buff {
    private Frame[] frames;
    public int currentIndex;

    public Timeline() {
        super();
    }

    /**
     * Must be called before read, since each frame copies the target at read time.
     */
    public final void setTarget(EquipItem target) {
        this.target = target;
        this.target.shared = true;
    }

    private Timeline(EquipItem target) {
        super();
        this.target = target;
        this.target.shared = true;
    }

    public final void read(DataInputStream stream) throws IOException {
        this.frames = new Frame[stream.readByte()];

        for(int i = 0; i < this.frames.length; ++i) {
            Frame frame = new Frame();
            frame.item = this.target;
            frame.upgradeCost = stream.readByte();
            // The mask reads durability as unsigned, from 0 to 65535.
            frame.durability = stream.readShort() & '\uffff';
            frame.quality = stream.readByte();
            byte buffCount = stream.readByte();
            frame.parts = new Buff[buffCount];

            for(int j = 0; j < buffCount; ++j) {
                short buffId = stream.readShort();
                Buff buff;
                (buff = ItemRegistry.buildBuff(frame.item, buffId)).read(stream);
                frame.parts[j] = buff;
            }

            this.frames[i] = frame;
        }

    }

    public final boolean apply(boolean flag) {
        this.frames[this.currentIndex].apply(flag);
        return true;
    }

    public final int getUpgradeCost() {
        return this.frames[this.currentIndex].upgradeCost;
    }

    public final boolean hasNext() {
        // With three frames, indexes 0 and 1 have a next frame and index 2 does not.
        return this.currentIndex < this.frames.length - 1;
    }

    /**
     * Requires hasNext to be true, because the index is not bounded here.
     */
    public final void advance() {
        ++this.currentIndex;
        this.frames[this.currentIndex].apply(false);
    }

    public final void reset() {
        Frame frame = this.frames[this.currentIndex];

        for(int i = 0; i < frame.parts.length; ++i) {
            frame.parts[i].reset();
        }

    }

    public final Buff copyFor(EquipItem target) {
        Timeline copy = new Timeline(target);
        copy.frames = new Frame[this.frames.length];

        for(int i = 0; i < copy.frames.length; ++i) {
            Frame source = this.frames[i];
            Frame frame = new Frame();
            frame.item = target;
            frame.upgradeCost = source.upgradeCost;
            frame.durability = source.durability;
            frame.quality = source.quality;
            frame.parts = new Buff[source.parts.length];

            for(int j = 0; j < source.parts.length; ++j) {
                frame.parts[j] = source.parts[j].copyFor(target);
            }

            copy.frames[i] = frame;
        }

        // The copy keeps the current upgrade level and the buff type.
        copy.currentIndex = this.currentIndex;
        copy.target = target;
        copy.type = super.type;
        return copy;
    }

    public final String describe() {
        StringBuffer buffer = new StringBuffer();
        int i = 0;

        while(i < this.frames[this.currentIndex].parts.length) {
            Buff buff = this.frames[this.currentIndex].parts[i];
            buffer.append(buff.describe());
            // Separates the descriptions with one space, with none after the last.
            if (i != this.frames[this.currentIndex].parts.length - 1) {
                buffer.append(" ");
            }

            ++i;
        }

        return buffer.toString();
    }
}
