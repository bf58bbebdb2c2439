package unnamed;

import java.io.DataInputStream;

public final class QuestStateCondition extends Condition2 {
    private boolean requireActive;

    @Override
    public final void load(DataInputStream dataInputStream) {
        try {
            requireActive = dataInputStream.readBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean isSatisfied() {
        if (requireActive) {
            GameObject object = Game.gameState.backpack;
            Player2 player = (Player2) object;
            boolean flag;
            if (flag = object.currentElement != null) {
            	player = (Player2) object;
                flag = ((SceneElement) object.currentElement).kind == 3;
            }
            
            if (flag) {
                return true;
            }
        }
        return false;
    }
}
