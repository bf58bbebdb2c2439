package unnamed;

import java.io.DataInputStream;

/**
 * Script action that starts a skill on the host with parameters read from the stream.
 */
public final class SkillAction extends ScriptAction {
    private SceneElement anim;
    private Element description;
    private boolean repeatable;
    private int delay;
    private int priority;

    public SkillAction() {
        this.anim = null;
    }

    public final void readParams(DataInputStream in) {
        try {
            this.anim = SceneElement.read(in);
            this.description = new ObjectReader(in).read();
            this.repeatable = in.readBoolean();
            this.delay = in.readShort();
            // Masked so that the priority reads as 0 to 255.
            this.priority = in.readByte() & 255;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void apply() {
        super.target.playAttack(this.anim, this.description, this.repeatable, this.delay, this.priority);
    }
}
