/*
 * Permits a spawn only while fewer than ten moving objects exist and every tile near the target's
 * tile is passable.
 */
package unnamed;

import java.io.DataInputStream;

public final class SpawnCondition extends Condition2 {
   public final void readParams(DataInputStream din) {}
   
   public final boolean evaluate() {
      if (GameContext.gameState.entities.getMovingObjects().size() >= 10)
         return false; 
      int col = this.target.x / GameContext.gameState.map.tileSize;
      int rowIndex = this.target.y / GameContext.gameState.map.tileSize;
      for (int i = col - 2; i <= col + 2; i++) {
         for (int j = rowIndex - 2; j <= rowIndex + 2; j++) {
            // Checks the 5×5 block around the target's tile minus its four corners, so 21 tiles;
            // for tile (5,5), corner tiles such as (3,3) and (7,7) are skipped.
            if ((i != col - 2 || j != rowIndex - 2) && (i != col + 2 || j != rowIndex - 2) && (i != col - 2 || j != rowIndex + 2) && (i != col + 2 || j != rowIndex + 2))
               if (!GameContext.gameState.map.getCollisionGrid().isPassable(i, j)) {
                  return false; 
               } 
         } 
      } 
      return true;
   }
}
