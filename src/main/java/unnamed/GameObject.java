/*
 * Abstract base for objects in the game scene. It holds position, size, hit points, a facing state
 * and a Sprite built from the SceneElement in currentAnim. refreshSprite creates or re-skins that
 * sprite from state and frameIndex and places it relative to the camera, and setDirection and
 * takeDamage go through it when the facing changes. Each unpaused update calls the onEnter hook,
 * then updateFrames, which loads missing frame images and steps the attached ScenePlayer.
 * Subclasses supply saving, loading, setAction and getAttackValue, and a five-slot ring buffer
 * records recent values such as drain amounts.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public abstract class GameObject implements Listener
{
  /**
   * Taken from GameContext.gameState when the object is built. addToLayers and removeFromLayers
   * use its lowerSprites list, so an object made before that state exists gets null here.
   */
  GameState scene;
  
  public int zOrder;
  
  public boolean solid;
  
  public boolean enabled;
  
  public boolean interactive;
  
  public boolean collidable;
  
  public boolean persistent;
  
  public boolean flipped;
  
  public boolean removable;
  
  public Sprite shadow;
  
  public boolean moving;
  
  public int type;
  
  /** Kind of the action being played (SceneElement.kind): 0 attack, 1 walk, 2 idle, 4 hurt, 7 death. */
  public int actionKind;
  
  public boolean targeted;
  
  public boolean passable;
  
  /** Marker flags drawn above an NPC (image 39): dodging, hurt, attacking, casting. */
  public boolean attacking;
  
  public boolean hurt;
  
  public boolean dodging;
  
  public boolean casting;
  
  public SceneElement baseElement;
  
  public long timer;
  
  public Element element;
  
  /**
   * updateFrames steps this on every unpaused update until it reports finished; null means no
   * script runs.
   */
  protected ScenePlayer behavior;
  
  public Sprite sprite;
  
  int width;
  
  int height;
  
  public int x;
  
  public int y;
  
  public SceneElement currentAnim;
  
  public int maxHp;
  
  int hp;
  
  int mp;
  
  public String name;
  
  public int counter;
  
  boolean dirty;
  
  public int frameTime;
  
  public boolean visible;
  
  public String tooltip;
  
  protected String description;
  
  /**
   * Facing used to pick the sprite frames. It starts at 1, directionTo yields 0 to 3, and
   * setDirection ignores 10.
   */
  public int state;
  
  public int frameIndex;
  
  public boolean hidden;
  
  int offsetX;
  
  int offsetY;
  
  int[][] tileData;
  
  int spawnX;
  
  int spawnY;
  
  int wanderRange;
  
  int chaseRange;
  
  int chaseSpeed;
  
  int wanderSpeed;
  
  public Listener listener;
  
  /**
   * Capacity of the value ring buffer; the constructor sizes both arrays from it, so changing it
   * afterwards would index past them.
   */
  public int queueSize;
  
  /**
   * Slot of the oldest buffered value; queued counts the filled slots from there on, wrapping at
   * queueSize.
   */
  public int queueHead;
  
  public int queued;
  
  public int[] queueValues;
  
  public int[] queueFlags;
  
  protected boolean suspended;
  
  public boolean locked;
  
  public int priority;
  
  public abstract void save(DataOutputStream paramDataOutputStream);
  
  public abstract void load(DataInputStream paramDataInputStream);
  
  public abstract int getAttackValue();
  
  /**
   * The byte argument is ignored; this builds the same object as the no-argument constructor.
   */
  public GameObject(byte b) {
    this();
  }
  
  public GameObject() {
    this.frameTime = 0;
    this.scene = null;
    this.width = 0;
    this.height = 0;
    this.behavior = null;
    this.sprite = null;
    this.x = 0;
    this.y = 0;
    this.currentAnim = null;
    this.hp = 0;
    this.mp = 0;
    this.name = null;
    this.visible = true;
    this.state = 1;
    this.frameIndex = 0;
    this.hidden = false;
    this.offsetX = 0;
    this.offsetY = 0;
    this.tileData = null;
    this.spawnX = 0;
    this.spawnY = 0;
    this.wanderRange = 0;
    this.chaseRange = 0;
    this.chaseSpeed = 0;
    this.wanderSpeed = 0;
    this.listener = null;
    this.enabled = true;
    this.queueSize = 5;
    this.queueValues = new int[this.queueSize];
    this.queueFlags = new int[this.queueSize];
    this.scene = GameContext.gameState;
  }
  
  public boolean attackTarget(GameObject other) {
    return false;
  }
  
  public void resetState() {
    setAction(2);
    setDirection(1);
  }
  
  public void onEnter() {}
  
  /**
   * Needs a sprite with an animation, since it dereferences both. Frame images are fetched only
   * for empty slots, so each id is loaded from the cache once per layer.
   */
  protected void updateFrames() {
    Animation anim = this.sprite.getAnimation();
    TileLayer layer = anim.layer;
    // load any frame images that are not cached yet
    for (int i = 0; i < layer.images.length; i++) {
      if (layer.images[i] == null)
        layer.images[i] = GameContext.imageCache.getImageById(layer.frameIds[i]); 
    } 
    if (this.behavior != null && !this.behavior.isFinished())
      this.behavior.run(); 
  }
  
  public void setListener(Listener listener) {
    this.listener = listener;
  }
  
  public void draw(Graphics g) {}
  
  public abstract void setAction(int paramInt);
  
  public boolean onKey(int keyCode) {
    return false;
  }
  
  public void onExit() {}
  
  /**
   * Event 4 carries a packed size in param and event 1 triggers handleAction; other events and the
   * data argument are ignored.
   */
  public void onEvent(int eventType, int param, Object data) {
    switch (eventType) {
      case 4:
        setSize(param);
        break;
      case 1:
        handleAction();
        break;
    } 
  }
  
  public boolean handleAction() {
    return false;
  }
  
  // width in the upper 16 bits, height in the lowest byte
  public void setSize(int packed) {
    // Example: packed 0x00200010 gives width 32 and height 16; a byte above 127 comes out negative
    // because of the byte casts.
    byte w = (byte)(packed >> 16);
    byte h = (byte)packed;
    this.width = w;
    this.height = h;
  }
  
  public final void pause() {
    this.suspended = true;
  }
  
  public final void resume() {
    this.suspended = false;
  }
  
  public void update() {
    if (this.suspended)
      return; 
    onEnter();
    updateFrames();
  }
  
  public void removeFromLayers() {
    if (this.sprite == null)
      return; 
    this.scene.lowerSprites.remove(this.sprite);
  }
  
  public void addToLayers() {
    if (this.sprite == null)
      return; 
    // Removing before adding keeps a single entry for the sprite however often setPosition calls
    // this.
    this.scene.lowerSprites.remove(this.sprite);
    this.sprite.setPosition(this.x, this.y);
    this.scene.lowerSprites.add(this.sprite);
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * Value 10 leaves the facing untouched. Without a sprite, refreshSprite runs even when the state
   * is unchanged, so the first call builds the sprite. With a sprite, an unchanged state does
   * nothing, and a new one resets the frame and restarts its animation.
   */
  public final void setDirection(int newState) {
    if (newState == 10)
      return; 
    int oldState = this.state;
    this.state = newState;
    if (this.sprite == null) {
      refreshSprite();
      return;
    } 
    if (oldState == newState)
      return; 
    this.frameIndex = 0;
    refreshSprite();
    if (this.sprite.getAnimation() != null)
      this.sprite.getAnimation().restart(); 
  }
  
  public final void refreshSprite() {
    if (this.currentAnim == null)
      return; 
    // The first call creates the sprite and registers this object as its listener; later calls
    // re-skin the existing sprite in place.
    if (this.sprite == null) {
      this.sprite = this.currentAnim.createTile(this.state, this.frameIndex);
      this.sprite.setListener(this);
    } else {
      this.currentAnim.apply(this.sprite, this.state, this.frameIndex);
    } 
    if (GameContext.gameState.gameView != null)
      this.sprite.getAnimation().setPosition(this.sprite.posX - GameContext.gameState.gameView.cameraX, this.sprite.posY - GameContext.gameState.gameView.cameraY); 
    // The sprite's size overrides any width and height set earlier through setSize.
    this.width = this.sprite.getWidth();
    this.height = this.sprite.getHeight();
  }
  
  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
    addToLayers();
  }
  
  public void takeDamage(GameObject attacker) {
    // Turns to the reverse of the attacker's facing: 0 becomes 1, 2 becomes 3, 1 becomes 0 and 3
    // becomes 2, matching the pairs directionTo gives for opposite directions.
    int attackerState = attacker.state;
    if (attackerState != 0) {
      if (attackerState != 2) {
        setDirection(attackerState - 1);
      } else {
        setDirection(attackerState + 1);
      } 
    } else {
      setDirection(attackerState + 1);
    } 
    refreshSprite();
  }
  
  protected static int directionTo(int sourceX, int sourceY, int targetX, int targetY) {
    // A horizontal difference wins over a vertical one: from (0,0) to (1,50) the result is 3. Only
    // an equal x compares y, and equal points give 0.
    if (sourceX == targetX) {
      if (sourceY < targetY)
        return 1; 
      return 0;
    } 
    if (sourceX < targetX)
      return 3; 
    return 2;
  }
  
  public final int getX() {
    return this.x;
  }
  
  public final int getY() {
    return this.y;
  }
  
  public int getWidth() {
    return this.width;
  }
  
  public int getHeight() {
    return this.height;
  }
  
  public Rect getBoundingBox() {
    return this.sprite.getBoundingBox();
  }
  
  public Rect getHitBox() {
    return this.sprite.getHitBox();
  }
  
  public final int getState() {
    return this.state;
  }
  
  public final ScenePlayer getBehavior() {
    return this.behavior;
  }
  
  public final Sprite getSprite() {
    return this.sprite;
  }
  
  public void onShow() {}
  
  public void onHide() {}
  
  // ring buffer of the most recent values; the oldest is overwritten when full
  public final void pushValue(int value) {
    if (this.queued < this.queueSize) {
      this.queued++;
      // Appends after the last filled slot: with head 3 and queued now 4, the value lands in slot
      // (3+4-1)%5 = 1.
      this.queueValues[(this.queueHead + this.queued - 1) % this.queueSize] = value;
      this.queueFlags[(this.queueHead + this.queued - 1) % this.queueSize] = 0;
    } else {
      // When full, the oldest slot at head is overwritten and head moves on. After six pushes into
      // an empty buffer, slot 0 holds the sixth value and head is 1.
      this.queueValues[this.queueHead] = value;
      this.queueFlags[this.queueHead] = 0;
      this.queueHead++;
      if (this.queueHead >= this.queueSize)
        this.queueHead = 0; 
    } 
  }
  
  public final void popValue() {
    // Removes the oldest value and zeroes its slot; an empty buffer is left as is.
    if (this.queued == 0)
      return; 
    this.queued--;
    this.queueValues[this.queueHead] = 0;
    this.queueFlags[this.queueHead] = 0;
    this.queueHead++;
    if (this.queueHead >= this.queueSize)
      this.queueHead = 0; 
  }
}
