/*
 * Script action that reads an animation, a hit effect, a player-target flag, an attack percent and
 * a timeout from the script data, then asks its target to play that attack when applied.
 */
package unnamed;

import java.io.DataInputStream;

public final class SkillAction extends ScriptAction {
    private SceneElement anim;
    private Element hitEffect;
    private boolean attacksPlayer;
    private int attackPercent;
    private int timeoutSeconds;

    public SkillAction() {
        this.anim = null;
    }

    /**
     * Fields are read in this fixed order, which must match the script data; an exception leaves
     * the remaining fields at their defaults.
     */
    public final void readParams(DataInputStream in) {
        try {
            this.anim = SceneElement.read(in);
            this.hitEffect = new ObjectReader(in).read();
            this.attacksPlayer = in.readBoolean();
            this.attackPercent = in.readShort();
            // Masked so that timeoutSeconds reads as 0 to 255.
            this.timeoutSeconds = in.readByte() & 255;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void apply() {
        // The target comes from the base action class; all five read values are passed through
        // unchanged.
        super.target.playAttack(this.anim, this.hitEffect, this.attacksPlayer, this.attackPercent, this.timeoutSeconds);
    }
}
