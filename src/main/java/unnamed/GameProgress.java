package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Loaded from a resource file: a header short, two animations, hit points, and the damageable and
 * persistent flags, in that order.
 */
public final class GameProgress extends GameObject {
  private Animation primary;
  private Animation secondary;

  public GameProgress() {
  }
  public GameProgress(String path) {
    loadFile(path);
    initSprite();
  }
  
  /**
   * Re-entering the current state is skipped only while an animation is set, so the first call
   * always assigns one and resets the timer.
   */
  public final void setState2(int type) {
    if (state == type && currentAnim!=null)
      return;
    stateTimer = 0;
    state = type;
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
   * The amount taken from hp is the kind of the given object; nothing happens when the object is
   * not damageable.
   */
  public final void chargeCost(GameObject price) {
    if(!damageable)
      return;
    hp-=price.getKind();
    setState2(4);
  }
  private void loadFile(String path) {
    fileName = path;
    try {
      DataInputStream dis = Resources.openResource(path);
      dis.readShort();
      primary = Animation.readFrom(dis);
      secondary = Animation.readFrom(dis);
      // Read order must match the file layout; any read failure leaves the remaining fields at
      // their previous values.
      hp = dis.readShort();
      damageable = dis.readBoolean();
      persistent = dis.readBoolean();
    }catch (Exception e) {
      // a missing or broken resource keeps the current values
    }
  } 
  /**
   * Always returns false; while hp is above zero a state-4 object drops back to state 2.
   */
  public final boolean proceed() {
    if (hp>0 && state == 4) {
      setState2(2);
      return false;
    } else if (hp>0)
      return false;

    // destroyed: the removal is issued once through the global state and once through this object's own reference
    if(!persistent)
      this.register(Game.gameState.audio.saveData.playMusic());
    Game.gameState.screen.setScreen(name);
    Game.gameState.layer.add(layerEntry);
    this.game.screen.setScreen(this.name);
    
    Game.gameState.layer.add(layerEntry);
    return false;
  }
  public final void writeState(DataOutputStream dos) {
    try {
      // The leading short 3 matches the header that loadFile skips with readShort.
      dos.writeShort(3);
      dos.writeUTF(fileName);
      dos.writeUTF(name);
      dos.writeShort(x);
      dos.writeShort(y);
      // hp is written only for persistent objects, so readState must see the same flag to stay
      // aligned.
      if(persistent)
        dos.writeShort(hp);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void readState(DataInputStream is) {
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
      setState2(2);
      setPosition(x, y);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Always zero, so charging this object as a price removes no hp.
   */
  public final int getKind() {
    return 0;
  }

}
