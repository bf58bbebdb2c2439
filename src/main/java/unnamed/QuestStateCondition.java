/*
 * Reads one flag; when it is set the condition holds only while the hero has a current animation
 * of kind 3, and when it is clear the condition never holds.
 */
package unnamed;

import java.io.DataInputStream;

public final class QuestStateCondition extends Condition2 {
    private boolean requireActive;

    public final void readParams(DataInputStream dataInputStream) {
        try {
            requireActive = dataInputStream.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean evaluate() {
        if (requireActive) {
            Player2 hero = GameContext.gameState.hero;
            boolean flag;
            // A null animation gives false rather than failing.
            if (flag = hero.currentAnim != null) {
                flag = hero.currentAnim.kind == 3;
            }
            
            if (flag) {
                return true;
            }
        }
        return false;
    }
}
