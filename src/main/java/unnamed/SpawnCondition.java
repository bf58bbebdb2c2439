package unnamed;

import java.io.DataInputStream;

public final class SpawnCondition extends Condition2 {
   public final void readParams(DataInputStream din) {}
   
   public final boolean evaluate() {
      // No spawn once 10 or more monsters exist.
      if (GameContext.gameState.entities.getMovingObjects().size() >= 10)
         return false; 
      Monster monster;
      int col = (monster = this.target).x / GameContext.gameState.map.tileSize;
      Monster monster1;
      int rowIndex = (monster1 = this.target).y / GameContext.gameState.map.tileSize;
      for (int i = col - 2; i <= col + 2; i++) {
         for (int j = rowIndex - 2; j <= rowIndex + 2; j++) {
            // Checks a 5x5 cell block around the target's cell, skipping its four corners, so 21
            // cells must be walkable.
            if ((i != col - 2 || j != rowIndex - 2) && (i != col + 2 || j != rowIndex - 2) && (i != col - 2 || j != rowIndex + 2) && (i != col + 2 || j != rowIndex + 2))
               if (!GameContext.gameState.map.getCollisionGrid().isPassable(i, j)) {
                  new StringBuffer().append("\u6709\u7269\u7406\u5c42col=").append(i).append(";rowIndex=").append(j).toString();
                  return false; 
               } 
         } 
      } 
      return true;
   }
}
