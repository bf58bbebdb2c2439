/*
 * Loads a list of role data files with per-role x/y offsets from a script stream. Applying it
 * installs them on the target as a SpriteShift task. Reset releases each role's animation layer
 * and cached frames.
 */
package unnamed;

import java.io.DataInputStream;

public final class RoleTable extends ScriptAction
{
  private RoleData[] roles;
  private short[] offsetsX;
  private short[] offsetsY;

  public final void readParams(DataInputStream dis)
  {
    try
    {
      // The count is a signed byte, so there are at most 127 roles. If the stream fails, the error
      // is only printed and roles after the failure stay null.
      this.roles = new RoleData[dis.readByte()];
      this.offsetsX = new short[this.roles.length];
      this.offsetsY = new short[this.roles.length];
      for (int iteration = 0; iteration < this.roles.length; iteration++)
      {
        // Stored ids are zero-based, so a stored 0 loads /role/role1.dat.
        int roleId = dis.readShort() + 1;
        this.roles[iteration] = new RoleData(new StringBuffer().append("/role/role").append(roleId).append(".dat").toString());
        this.offsetsX[iteration] = dis.readShort();

        this.offsetsY[iteration] = dis.readShort();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void apply() {
    SpriteShift task = new SpriteShift(this.roles, this.offsetsX, this.offsetsY);
    task.target = this.target;
    this.target.activeTask = task;
  }

  public final void reset()
  {
    for (int iteration = 0; iteration < this.roles.length; iteration++) {
      TileLayer tileLayer = this.roles[iteration].sprite.getAnimation().layer;
      // The layer's frame ids are read before the layer is released, and then those ids are
      // evicted from the image cache.
      short[] imageIndices = tileLayer.frameIds;

      GameContext.animations.releaseLayer(this.roles[iteration].sprite.getAnimation().layer);
      GameContext.imageCache.evictAll(imageIndices);
    }
  }
}
