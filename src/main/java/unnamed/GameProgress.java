package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Loaded from a resource file: a header short (the type), two animations, hit points, and the damageable and
 * persistent flags, in that order.
 */
public final class GameProgress extends GameObject {
  private SceneElement primary;
  private SceneElement secondary;
  private boolean damageable;
  private String fileName;

  public GameProgress() {
  }
  public GameProgress(String path) {
    loadFile(path);
    setAction(2);
  }
  
  /**
   * Re-entering the current state is skipped only while an animation is set, so the first call
   * always assigns one and resets the timer.
   */
  public final void setAction(int type) {
    if (actionKind == type && currentAnim!=null)
      return;
    timer = 0;
    actionKind = type;
    switch (type) {
    case 2:
      currentAnim = primary;
      break;

    // States other than 2 and 4 keep whatever animation was current.
    case 4:
      currentAnim = secondary;
    default:
      break;
    }
    refreshSprite();
  }
  
  /**
   * The amount taken from hp is the attacker's attack value; nothing happens when the object is
   * not damageable.
   */
  public final void takeDamage(GameObject attacker) {
    if(!damageable)
      return;
    hp-=attacker.getAttackValue();
    setAction(4);
  }
  private void loadFile(String path) {
    fileName = path;
    try {
      DataInputStream dis = EntityList.openResource(path);
      type = dis.readShort();
      primary = SceneElement.read(dis);
      secondary = SceneElement.read(dis);
      // Read order must match the file layout; any read failure leaves the remaining fields at
      // their previous values.
      hp = dis.readShort();
      damageable = dis.readBoolean();
      persistent = dis.readBoolean();
      dis.close();
    }catch (Exception e) {
      // a missing or broken resource keeps the current values
    }
  } 
  /**
   * Always returns false; while hp is above zero a state-4 object drops back to state 2.
   */
  public final boolean handleAction() {
    if (hp>0 && actionKind == 4) {
      setAction(2);
      return false;
    } else if (hp>0)
      return false;

    // destroyed: the object leaves the entity list and its last frame stays drawn; a
    // non-persistent one is taken off the layer first
    if(!persistent)
      this.removeFromLayers();
    GameContext.gameState.entities.removeObject(name);
    GameContext.gameState.lowerSprites.add(sprite);
    return false;
  }
  public final void save(DataOutputStream dos) {
    try {
      // The leading short 3 is the type, which a snapshot's restore reads before calling load.
      dos.writeShort(3);
      dos.writeUTF(fileName);
      dos.writeUTF(name);
      dos.writeShort(x);
      dos.writeShort(y);
      // hp is written only for persistent objects, so load must see the same flag to stay
      // aligned.
      if(persistent)
        dos.writeShort(hp);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void load(DataInputStream is) {
    try {
      // loadFile runs before the remaining reads because it sets persistent, which decides whether
      // hp follows in the stream.
      fileName = is.readUTF();
      loadFile(fileName);
      name = is.readUTF();
      x = is.readShort();
      y = is.readShort();
      if(persistent)
        hp = is.readShort();
      setAction(2);
      setPosition(x, y);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Always zero, so this object's own attacks remove no hp.
   */
  public final int getAttackValue() {
    return 0;
  }

}
