package unnamed;

/**
 * Base of the hero, the monsters and the thrown objects: the action being played, the step along
 * the facing direction while walking, the AI task and the flags the three share.
 */
public abstract class MovingEntity extends GameObject
{
  public String configFile;
  
  /** Walking step in pixels, along x and along y. */
  public int speed = 8;
  
  public int stepX;
  
  public int stepY;
  
  public int defense;
  
  /** Percent added to the walking step (skill effect type 10). */
  public int boostPercent;
  
  /** Effect handed to whoever this entity hits. */
  public Element effect;
  
  /** Behaviour that steers the entity, run once a tick by runTask. */
  public Effect activeTask;
  
  /** Actions of the AI state chosen last, applied one at a time by runTask. */
  public StepSequence actionSequence;
  
  public boolean active;
  
  public boolean dead;
  
  public boolean busy;
  
  public boolean animated;
  
  public boolean fixed;
  
  public boolean flyer;
  
  public boolean canMove;
  
  public boolean waiting;
  
  public boolean ignoreBlocking;
  
  public boolean scripted;
  
  public boolean shown = true;
  
  public boolean usesPartner;
  
  public int collisionType;
  
  public int spawnId;
  
  public String speech;
  
  public int deathTime;
  
  public int hitCount;
  
  public long lastHitTime;
  
  public Sprite backupSprite;
  
  public SceneElement backupAnim;
  
  public MovingEntity(String cfg) {
    this.configFile = cfg;
  }
  
  /**
   * Called once the configuration is read: a hostile entity goes into EntityList's moving list, and
   * the entity starts idle, facing down.
   */
  public void initialize() {
    // Hostile (active) entities join the moving list.
    this.moving = this.active;
    resetState();
  }
  
  /**
   * One tick: the decision hook, one walking step, then the sprite is put back in its layer at the
   * new position. The end of an animation reaches handleAction through onEvent(1).
   */
  public void update() {
    if (this.suspended)
      return; 
    super.update();
    // A dead entity neither decides nor steps, but is still put back in its layers.
    if (!this.dead) {
      chooseMoveState();
      step();
    } 
    addToLayers();
  }
  
  /**
   * Decision hook run before each step: the hero reads the keys, a monster picks its AI state and
   * runs its task, a thrown object aims.
   */
  protected abstract void chooseMoveState();
  
  /**
   * While walking, moves one step in the facing direction if the map and the other objects let it.
   * The hero then triggers the script of a tile it has just entered.
   */
  protected void step() {
    // Only actionKind 1, walking, moves the entity.
    if (this.actionKind != 1)
      return; 
    int nx = this.x;
    int ny = this.y;
    // state is the direction: 0 up, 1 down, 2 left, 3 right. Any other state does not move.
    switch (this.state) {
      case 0:
        ny -= getStepY();
        break;
      case 1:
        ny += getStepY();
        break;
      case 2:
        nx -= getStepX();
        break;
      case 3:
        nx += getStepX();
        break;
      default:
        return;
    } 
    // ignoreBlocking or passable skips both checks. The map is checked before the other objects.
    if (!this.ignoreBlocking && !this.passable) {
      if (!this.scene.map.canMove(this.state, nx, ny))
        return; 
      // canPlace gets both the old and the new position.
      if (!this.scene.entities.canPlace(this, this.x, this.y, nx, ny))
        return; 
    } 
    int tile = this.scene.map.tileSize;
    // With a tile size of 16, x going from 15 to 23 changes x / 16 from 0 to 1, which counts as a
    // new tile.
    boolean newTile = (nx / tile != this.x / tile || ny / tile != this.y / tile);
    this.x = nx;
    this.y = ny;
    // Only the hero triggers tile scripts, once per tile entered.
    if (newTile && this == this.scene.hero)
      this.scene.map.interactAtPlayer(); 
  }
  
  /**
   * Runs the active behaviour for one tick; once it is done, the next action of the chosen AI state
   * is applied.
   */
  public void runTask() {
    if (this.activeTask != null) {
      // A running task blocks the sequence. On the call that clears a finished task, the next step
      // runs at once.
      if (!this.activeTask.finished) {
        this.activeTask.apply();
        return;
      } 
      this.activeTask = null;
    } 
    if (this.actionSequence != null && !this.actionSequence.isDone())
      this.actionSequence.steps[this.actionSequence.stepIndex++].apply(); 
  }
  
  /**
   * The same step on both axes unless a subclass overrides these.
   */
  public int getStepX() {
    return this.speed;
  }
  
  public int getStepY() {
    return this.speed;
  }
}
