/*
 * Script action that reads three movement flags, a target point and a scene element, then on apply
 * gives its target actor a new AutoMoveBehavior built from them, sets that element as the actor's
 * current anim and resumes the actor.
 */
package unnamed;

import java.io.DataInputStream;

public final class AutoMoveAction extends ScriptAction {

    private SceneElement anim = null;
    private boolean roaming;
    private boolean walkingOff;
    private boolean paused;
    private int targetX;
    private int targetY;

    /**
     * Fields are read in a fixed order; on any exception the method returns quietly, so fields
     * after the failing read keep their defaults and anim stays null.
     */
    public final void readParams(DataInputStream in) {
        try {
            this.roaming = in.readBoolean();
            this.walkingOff = in.readBoolean();
            this.paused = in.readBoolean();
            this.targetX = in.readShort();
            this.targetY = in.readShort();
            this.anim = SceneElement.read(in);
        } catch (Exception e) {
            return;
        }
    }

    public final void apply() {
        AutoMoveBehavior behavior = new AutoMoveBehavior(this.roaming, this.walkingOff, this.paused, this.targetX, this.targetY);
        // super.target is the actor this action runs on; anim is the scene state given to
        // it.
        behavior.target = super.target;
        // The behavior becomes the actor's active task before resume is called, so the resumed
        // actor runs this behavior.
        super.target.activeTask = behavior;
        super.target.currentAnim = this.anim;
        super.target.resume();
    }
}
