/*
 * A timed hazard object, type 9, whose sprite sits in the lower sprite list only while it is
 * active. update turns it on once the shared tick passes startTick plus interval. handleAction
 * turns an active one off and restarts the shared clock. setAction and applyLayout keep the sprite
 * and its list membership in step with the flag. Settings come from a resource file through
 * loadFrom, are written by save and are restored by load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Building extends GameObject {
    public SceneElement layout = null;
    public int percent;
    public int interval;
    /**
     * Shared by every Building, so one handleAction restarts the wait of all inactive ones at
     * once.
     */
    public static int startTick = 0;
    private boolean active;
    String sourcePath;

    public Building() {
        super((byte)0);
        this.type = 9;
    }

    public Building(String path) {
        super((byte)0);
        this.type = 9;
        this.loadFrom(path);
    }

    public Building(SceneElement layout, int interval, int percent) {
        super((byte)0);
        this.type = 9;
        this.layout = layout;
        this.interval = interval;
        this.percent = percent;
        this.setAction(0);
    }

    /**
     * A share of the hero's max hp; percent 50 with maxHp 300 gives 150.
     */
    public final int getAttackValue() {
        return GameContext.gameState.hero.maxHp * this.percent / 100;
    }

    public final void save(DataOutputStream stream) {
        try {
            // The type tag goes first, but load starts reading at the name, so the tag must
            // already be consumed before load is called.
            stream.writeShort(9);
            stream.writeUTF(this.name);
            stream.writeUTF(this.sourcePath);
            stream.writeByte(this.percent);
            stream.writeShort(this.interval);
            stream.writeShort(this.x);
            stream.writeShort(this.y);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void load(DataInputStream stream) {
        try {
            this.name = stream.readUTF();
            this.sourcePath = stream.readUTF();
            // Loading the resource sets percent and interval from the file; the saved values read
            // next replace them.
            this.loadFrom(this.sourcePath);
            this.percent = stream.readByte();
            this.interval = stream.readShort();
            this.x = stream.readShort();
            this.y = stream.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final boolean handleAction() {
        if (this.active) {
            this.active = false;
            // Deactivating only records the tick; the sprite leaves the list on the next update.
            startTick = GameContext.gameState.gameView.updateCount;
        }

        return false;
    }

    public final void setAction(int state) {
        // The argument is ignored; only the active flag chooses between the layout and no
        // animation.
        if (this.active) {
            this.currentAnim = this.layout;
        } else {
            this.currentAnim = null;
        }

        this.refreshSprite();
        this.applyLayout();
    }

    public final void update() {
        if (!this.active) {
            int tick = GameContext.gameState.gameView.updateCount;
            // With startTick 500 and interval 30, the object turns active at tick 530.
            if (tick >= startTick + this.interval) {
                this.active = true;
                this.setAction(0);
                return;
            }
        }

        // This runs on every tick while the object is inactive, keeping the sprite out of the list
        // after handleAction.
        if (!this.active) {
            GameContext.gameState.lowerSprites.remove(this.sprite);
        }

    }

    public final void applyLayout() {
        if (this.sprite != null) {
            // Removing first means that re-adding an active sprite never leaves a duplicate entry.
            GameContext.gameState.lowerSprites.remove(this.sprite);
            this.sprite.setPosition(this.x, this.y);
            if (this.active) {
                GameContext.gameState.lowerSprites.add(this.sprite);
            }

        }
    }

    public final Rect getHitBox() {
        // Inactive objects report an empty rectangle, so they touch nothing.
        return this.active ? this.sprite.getHitBox() : new Rect();
    }

    public final Rect getBoundingBox() {
        return this.active ? this.sprite.getBoundingBox() : new Rect();
    }

    private void loadFrom(String path) {
        this.sourcePath = path;

        try {
            DataInputStream stream = EntityList.openResource(path);
            this.type = stream.readShort();
            stream.readUTF();
            this.layout = SceneElement.read(stream);
            // The file stores the interval at a hundred times its tick count, so 3000 becomes 30
            // ticks.
            this.interval = stream.readInt() / 100;
            this.percent = stream.readByte();
            this.setAction(0);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
