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
            Player2 object = GameContext.gameState.backpack;
            Player2 player = (Player2) object;
            boolean flag;
            if (flag = object.currentAnim != null) {
            	player = (Player2) object;
                flag = ((SceneElement) object.currentAnim).kind == 3;
            }
            
            if (flag) {
                return true;
            }
        }
        return false;
    }
}
