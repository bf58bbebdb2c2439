/*
 * Each apply() call reloads the target's position, recomputes the wanted horizontal and vertical
 * directions in updateTargets, and then picks, keeps or changes the heading through canMove and
 * redirect. applyDirection is where the heading and action change during steering. The effect ends
 * when the target is within one step of the goal on both axes, when no direction is open, when a
 * containment check fails, or when isDone sees the timer at zero. dir, cornered, stuckCount and
 * the prev* snapshots carry the steering state from one call to the next.
 */
package unnamed;

/**
 * Steers its target one axis at a time toward (targetX, targetY), using the direction codes below;
 * step length is getStepX() horizontally and getStepY() vertically.
 */
public class Ghost extends Effect implements Listener {
   // Direction codes: 0 up, 1 down, 2 left, 3 right, 10 none
   private int dir;
   
   /**
    * Working copy of the target's position. It is reloaded on every apply() and snapped onto the
    * goal by updateTargets, and canMove probes from it.
    */
   int curX;
   
   int curY;
   
   int targetX;
   
   int targetY;
   
   private int timer;
   
   private boolean pursuing;
   
   /**
    * Wanted horizontal direction (2, 3 or 10) as last computed by updateTargets; vertDir holds 0,
    * 1 or 10 the same way.
    */
   int horizDir;
   
   int vertDir;
   
   /**
    * Wanted directions as they stood when the heading was last set. apply() compares them with the
    * current ones to notice that the wanted direction changed.
    */
   private int prevHoriz;
   
   private int prevVert;
   
   /**
    * True while following a heading found by the clockwise search in redirect instead of one
    * toward the goal.
    */
   private boolean cornered;
   
   /**
    * Counts the ticks on which the detour heading stayed open; at 3 the heading is dropped.
    */
   private int stuckCount;
   
   /**
    * Result of the entity check in the latest canMove; it stays false when the map or containment
    * check already refused the step.
    */
   private boolean lastMoveOk;
   
   boolean turnAllowed;
   
   /**
    * With this constructor the timer stays 0, so the first isDone call ends the effect.
    */
   public Ghost(int targetX, int targetY) {
      this.dir = 10;
      this.curX = 0;
      this.curY = 0;
      this.targetX = 0;
      this.targetY = 0;
      this.timer = 0;
      this.horizDir = 10;
      this.vertDir = 10;
      this.prevHoriz = 10;
      this.prevVert = 10;
      this.cornered = false;
      this.stuckCount = 0;
      this.lastMoveOk = false;
      this.turnAllowed = false;
      this.targetX = targetX;
      this.targetY = targetY;
   }
   
   public Ghost(int targetX, int targetY, int duration) {
      this.dir = 10;
      this.curX = 0;
      this.curY = 0;
      this.targetX = 0;
      this.targetY = 0;
      this.timer = 0;
      this.horizDir = 10;
      this.vertDir = 10;
      this.prevHoriz = 10;
      this.prevVert = 10;
      this.cornered = false;
      this.stuckCount = 0;
      this.lastMoveOk = false;
      this.turnAllowed = false;
      this.targetX = targetX;
      this.targetY = targetY;
      // Scaled to apply() ticks; for example, duration 3 gives 30 ticks.
      this.timer = duration * 10;
   }
   
   public Ghost(boolean pursuing, int duration) {
      this.dir = 10;
      this.curX = 0;
      this.curY = 0;
      this.targetX = 0;
      this.targetY = 0;
      this.timer = 0;
      this.horizDir = 10;
      this.vertDir = 10;
      this.prevHoriz = 10;
      this.prevVert = 10;
      this.cornered = false;
      this.stuckCount = 0;
      this.lastMoveOk = false;
      this.turnAllowed = false;
      this.timer = duration * 10;
      this.pursuing = pursuing;
      // Starts at the hero's exact position; when pursuing, apply() replaces this every tick with
      // a point 70 above the hero.
      this.targetX = GameContext.gameState.hero.x;
      this.targetY = GameContext.gameState.hero.y;
   }
   
   /**
    * Snapshots the wanted directions at the moment of the turn, then either halts the target (code
    * 10, action 2) or faces it along dir with action 1.
    */
   private void applyDirection(int dir) {
      this.dir = dir;
      this.prevHoriz = this.horizDir;
      this.prevVert = this.vertDir;
      if (dir == 10) {
         super.target.setAction(2);
      } else {
         super.target.setDirection(dir);
         super.target.setAction(1);
      } 
   }
   
   public final void apply() {
      // Reloaded first because updateTargets and canMove both measure from curX and curY.
      this.curX = super.target.x;
      this.curY = super.target.y;
      if (this.pursuing) {
         this.targetX = GameContext.gameState.hero.x;
         this.targetY = GameContext.gameState.hero.y - 70;
      } 
      if (this.timer > 0)
         this.timer--; 
      updateTargets();
      // updateTargets may already have finished the effect on reaching the goal, which skips
      // steering.
      if (!super.finished)
         
         if (this.dir == 10) {
            super.target.setAction(1);
            if (this.horizDir != super.target.state && this.vertDir != super.target.state) {
               if (this.horizDir != 10 && this.canMove(this.horizDir)) {
                  this.applyDirection(this.horizDir);
               } else if (this.vertDir != 10 && this.canMove(this.vertDir)) {
                  this.applyDirection(this.vertDir);
               } else {
                  if (this.horizDir != 10 || this.vertDir != 10) {
                     for (int i = 0; i < 4; i++) {
                        if (this.canMove(i)) {
                           this.applyDirection(i);
                           return;
                        } 
                     } 
                     super.target.setAction(2);
                     super.finished = true;
                     return;
                  } 
                  super.target.setAction(2);
                  super.finished = true;
               } 
            } 
         } else if (this.cornered) {
            if (this.canMove(this.dir)) {
               this.stuckCount++; 
               if (this.stuckCount >= 3)
                  this.reset(); 
               return;
            } 
            this.reset();
         } else {
            // Moving horizontally: hand over to redirect with the vertical wanted direction when
            // the horizontal one changed since the turn or the way ahead is blocked. Vertical
            // movement mirrors this.
            if (this.dir == this.prevHoriz) {
               if (this.prevHoriz != this.horizDir) {
                  this.redirect(this.vertDir);
               } else if (!this.canMove(this.dir)) {
                  this.redirect(this.vertDir);
               } 
            } else if (this.dir == this.prevVert) {
               if (this.prevVert != this.vertDir) {
                  this.redirect(this.horizDir);
               } else if (!this.canMove(this.dir)) {
                  this.redirect(this.horizDir);
               } 
            } 
         }  
   }
   
   /**
    * Probes the point one step from curX, curY in dir; code 10 probes the current point. With
    * collisionType 1 that point must stay inside the Monster area or the effect ends. A passable
    * target may go anywhere; otherwise both the map and the entity list must allow the step.
    */
   private boolean canMove(int dir) {
      this.lastMoveOk = false;
      int nx = 0;
      int ny = 0;
      switch (dir) {
         case 0:
            ny -= super.target.getStepY();
            break;
         case 1:
            ny += super.target.getStepY();
            break;
         case 2:
            nx -= super.target.getStepX();
            break;
         case 3:
            nx += super.target.getStepX();
            break;
      } 
      nx += this.curX;
      ny += this.curY;
      if (super.target.collisionType == 1 && !((Monster)super.target).containsPoint(nx, ny)) {
         super.finished = true;
         return false;
      } 
      if (super.target.passable)
         return true; 
      if (GameContext.gameState.map.canMove(dir, nx, ny)) {
         this.lastMoveOk = GameContext.gameState.entities.isFree(super.target, nx, ny, this);
         return this.lastMoveOk;
      } 
      return false;
   }
   
   /**
    * Takes the preferred direction when it is open. Otherwise it turns clockwise from the current
    * heading for up to four tries and marks the first open one as a detour; for example, heading
    * left (2) tries 0, 3, 1, then 2. If all fail, the heading is unchanged.
    */
   private void redirect(int dir) {
      if (dir != 10) {
         if (canMove(dir)) {
            applyDirection(dir);
            return;
         } 
         if (this.lastMoveOk && this.turnAllowed) {
            this.dir = 10;
            applyDirection(this.dir);
            return;
         } 
      } 
      int attempt = 0;
      int current = this.dir;
      while (attempt < 4) {
         int candidate;
         // next direction clockwise
         switch (current) {
            case 0:
               candidate = 3;
               break;
            case 1:
               candidate = 2;
               break;
            case 2:
               candidate = 0;
               break;
            case 3:
               candidate = 1;
               break;
            default:
               candidate = 10;
               break;
         } 
         current = candidate;
         attempt++;
         if (this.canMove(candidate)) {
            this.cornered = true;
            this.applyDirection(candidate);
            return;
         } 
      } 
   }
   
   /**
    * Only dir is cleared, not the target's action, so apply() re-picks a heading on the next tick.
    */
   private void reset() {
      this.cornered = false;
      this.stuckCount = 0;
      this.dir = 10;
   }
   
   /**
    * Snaps each axis onto the goal when it is within one step, then derives the wanted directions.
    * For example, with step 4 and targetX 12: curX 10 snaps to 12 and gives 10 (none); curX 20 is
    * at least 16 and gives 2 (left); curX 5 gives 3 (right).
    */
   protected void updateTargets() {
      if (Math.abs(this.targetX - this.curX) < super.target.getStepX())
         this.curX = this.targetX; 
      if (Math.abs(this.targetY - this.curY) < super.target.getStepY())
         this.curY = this.targetY; 
      if (this.curX >= this.targetX + super.target.getStepX()) {
         this.horizDir = 2;
      } else if (Math.abs(this.curX - this.targetX) < super.target.getStepX()) {
         this.horizDir = 10;
      } else {
         this.horizDir = 3;
      } 
      if (this.curY >= this.targetY + super.target.getStepY()) {
         this.vertDir = 0;
      } else if (Math.abs(this.curY - this.targetY) < super.target.getStepY()) {
         this.vertDir = 10;
      } else {
         this.vertDir = 1;
      } 
      if (this.horizDir == 10 && this.vertDir == 10) {
         super.target.setAction(2);
         super.finished = true;
         return;
      } 
   }
   
   /**
    * Always returns true; the effect ends only through finished, which is set once the timer
    * reaches 0.
    */
   public final boolean isDone() {
      if (this.timer == 0) {
         super.target.setAction(2);
         super.finished = true;
      } 
      return true;
   }
}
