package unnamed;

import java.io.DataInputStream;

public final class AutoMoveAction extends ScriptAction {

    private SceneElement target = null;
    private boolean hasTarget;
    private boolean flagB;
    private boolean flagC;
    private int paramA;
    private int paramB;

    public final void readParams(DataInputStream in) {
        try {
            this.hasTarget = in.readBoolean();
            this.flagB = in.readBoolean();
            this.flagC = in.readBoolean();
            this.paramA = in.readShort();
            this.paramB = in.readShort();
            // A read failure keeps whatever fields were read so far.
            this.target = SceneElement.read(in);
        } catch (Exception e) {
            return;
        }
    }

    public final void apply() {
        AutoMoveBehavior behavior = new AutoMoveBehavior(this.hasTarget, this.flagB, this.flagC, this.paramA, this.paramB);
        // super.target is the actor this action runs on; this.target is the scene state given to
        // it.
        behavior.target = super.target;
        super.target.activeTask = behavior;
        super.target.currentAnim = this.target;
        super.target.resume();
    }
}
