/*
 * Holds only when at most one moving object exists, the flag read from the stream is set, and the
 * hero's current animation is a SceneElement of kind 0. A failed read leaves the flag false.
 */
package unnamed;

import java.io.DataInputStream;

public final class SaveSlotCheck extends Condition2 {
    private boolean flag;

    public final void readParams(DataInputStream stream) {
        try {
            this.flag = stream.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final boolean evaluate() {
        if (GameContext.gameState.entities.getMovingObjects().size() > 1) {
            return false;
        } else {
            if (this.flag) {
                Player2 hero = GameContext.gameState.hero;
                if (hero.currentAnim != null && ((SceneElement)hero.currentAnim).kind == 0) {
                    return true;
                }
            }

            return false;
        }
    }
}
