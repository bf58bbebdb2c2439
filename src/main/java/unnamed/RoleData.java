/*
 * Moves a projectile once per tick in one of two ways. With fixedDirection it heads straight at
 * the player, or at the first boss while disabled; otherwise it follows one of four diagonal
 * states whose per-axis steps come from clampSpeed and chooseMoveState. update lowers lifetime by
 * 100 per call, and once alive is false it releases the player's lock and removes the entity and
 * its sprite. Each listener call clears the listener, and spawnCopy clones a configured template
 * so every throw is a separate, numbered instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A thrown object configured from a data file with speed, behaviour flags, attack, lifetime, a
 * strategy and two paths. It dies when its timer runs out, when it reaches its target, or when it
 * is activated without a usable second path.
 */
public final class RoleData extends MovingEntity
{
    /**
     * Read as an unsigned short, so up to 65535, and reloaded from strategy.x when pathB starts.
     */
    private int lifetime;
    public int attack;
    /**
     * Makes step chase a target directly, and makes clampSpeed fill a zero step from the other
     * axis.
     */
    private boolean fixedDirection;
    private boolean homing;
    private boolean autoAim;
    private boolean anchored;
    private SceneElement pathA;
    private SceneElement pathB;
    private Element strategy = new NullEffect();
    /**
     * Shared by all instances; it numbers the names of spawned copies.
     */
    private static int throwCount;
    /**
     * Set by the first activation, which then blocks any later one, and by handleAction while
     * pathB plays.
     */
    private boolean finished;
    /**
     * Chooses which direction table step uses; chooseMoveState clears it when both steps are equal
     * and nonzero.
     */
    private boolean forward = true;
    boolean alive = true;
    
    /**
     * When forward, both steps are rebuilt from the base steps on every call.
     */
    private void clampSpeed() {
        final int baseStepX = this.getStepX();
        final int baseStepY = this.getStepY();
        if (this.forward) {
            switch (super.state) {
                case 0: {
                    // States 0 and 1 put the smaller of the two base steps on x and the larger on
                    // y, so base steps 5 and 3 give stepX 3 and stepY 5. States 2 and 3 swap
                    // the axes.
                    super.stepX = ((baseStepX > baseStepY) ? baseStepY : baseStepX);
                    super.stepY = ((baseStepX < baseStepY) ? baseStepY : baseStepX);
                    break;
                }
                case 1: {
                    super.stepX = ((baseStepX > baseStepY) ? baseStepY : baseStepX);
                    super.stepY = ((baseStepX < baseStepY) ? baseStepY : baseStepX);
                    break;
                }
                case 2: {
                    super.stepX = ((baseStepX < baseStepY) ? baseStepY : baseStepX);
                    super.stepY = ((baseStepX > baseStepY) ? baseStepY : baseStepX);
                    break;
                }
                case 3: {
                    super.stepX = ((baseStepX < baseStepY) ? baseStepY : baseStepX);
                    super.stepY = ((baseStepX > baseStepY) ? baseStepY : baseStepX);
                    break;
                }
            }
        }
        // A zero step takes the other axis's value, so 0 and 4 become 4 and 4, while 0 and 0 stay
        // 0.
        if (this.fixedDirection) {
            super.stepX = ((super.stepX == 0) ? super.stepY : super.stepX);
            super.stepY = ((super.stepY == 0) ? super.stepX : super.stepY);
        }
    }
    
    public final void addToLayers() {
        if (super.sprite == null) {
            return;
        }
        if (!super.sprite.active) {
            super.sprite.active = true;
        }
        // take the sprite out of the render list while it moves, then put it back
        super.scene.lowerSprites.remove(super.sprite);
        super.sprite.setPosition(super.x, super.y);
        super.scene.lowerSprites.add(super.sprite);
    }
    
    public final void removeFromLayers() {
        if (super.sprite == null) {
            return;
        }
        super.scene.lowerSprites.remove(super.sprite);
    }
    
    /**
     * For an enabled object that is not yet finished, the player gets a copy of the strategy.
     * Anchored or homing objects stop there, one with an active pathB switches to it, and any
     * other is marked dead. The return is false on every path.
     */
    public final boolean activate(final GameObject activator) {
        if (!super.enabled) {
            return false;
        }
        if (this.finished) {
            return false;
        }
        GameContext.gameState.hero.useItem(this.strategy.copy());
        this.finished = true;
        if (this.anchored || this.homing) {
            return false;
        }
        if (this.pathB != null && this.pathB.isActive()) {
            super.currentAnim = this.pathB;
            this.refreshSprite();
            // pathB starts one pixel below the player.
            this.setPosition(GameContext.gameState.hero.x, GameContext.gameState.hero.y + 1);
            this.lifetime = this.strategy.x;
            return false;
        }
        this.alive = false;
        return false;
    }
    
    /**
     * Runs only for enabled, auto-aiming objects without fixedDirection, and turns their steps
     * toward the player.
     */
    public final void chooseMoveState() {
        if (super.enabled && !this.fixedDirection && this.autoAim) {
            final int dx = GameContext.gameState.hero.x - super.x;
            final int dy = GameContext.gameState.hero.y - super.y;
            int absX = Math.abs(dx);
            int absY = Math.abs(dy);
            // A zero distance counts as 1, so the divisions below never divide by zero.
            if (absX == 0) {
                ++absX;
            }
            if (absY == 0) {
                ++absY;
            }
            this.forward = true;
            // Equal steps switch to quadrant aiming and the diagonal table in step; both zero
            // leaves the object as it is.
            if (super.stepX == super.stepY) {
                if (super.stepX == 0) {
                    return;
                }
                this.forward = false;
            }
            if (this.forward) {
                this.clampSpeed();
                switch (super.state) {
                    case 0: {
                        // With stepY 5 after clampSpeed and the player 6 across and 10 away
                        // vertically, stepX becomes 6 * 5 / 10 = 3, negated when the player is to
                        // the left.
                        super.stepX = absX * super.stepY / absY;
                        super.stepX = ((GameContext.gameState.hero.x - super.x > 0) ? super.stepX : -super.stepX);
                        return;
                    }
                    case 1: {
                        super.stepX = absX * super.stepY / absY;
                        super.stepX = ((GameContext.gameState.hero.x - super.x > 0) ? super.stepX : -super.stepX);
                        return;
                    }
                    case 2: {
                        // States 2 and 3 scale stepY from stepX the same way, negated when the
                        // player's y is smaller.
                        super.stepY = absY * super.stepX / absX;
                        super.stepY = ((GameContext.gameState.hero.y - super.y > 0) ? super.stepY : -super.stepY);
                        return;
                    }
                    case 3: {
                        super.stepY = absY * super.stepX / absX;
                        super.stepY = ((GameContext.gameState.hero.y - super.y > 0) ? super.stepY : -super.stepY);
                        break;
                    }
                }
                return;
            }
            // face the quadrant the player is in
            if (dx < 0 && dy < 0) {
                // These match the diagonal table in step: state 0 moves -x -y, 2 moves -x +y, 3
                // moves +x -y and 1 moves +x +y.
                this.setDirection(0);
            }
            else if (dx < 0 && dy > 0) {
                this.setDirection(2);
            }
            else if (dx > 0 && dy < 0) {
                this.setDirection(3);
            }
            else {
                // A zero difference on either axis also lands here, in direction 1.
                this.setDirection(1);
            }
            // The longer axis is scaled up: steps 4 and 4 with the player 12 across and 4 away
            // vertically give stepX 12 * 4 / 4 = 12.
            if (absX > absY) {
                super.stepX = absX * super.stepY / absY;
                return;
            }
            super.stepY = absY * super.stepX / absX;
        }
    }
    
    /**
     * Moves once per call, either by the target chase below or by a direction table, and then
     * re-places the sprite.
     */
    protected final void step() {
        this.clampSpeed();
        int moveX = 0;
        int moveY = 0;
        if (this.fixedDirection) {
            // A disabled object heads for the first boss, but the hit below still goes to the
            // player.
            int targetX = GameContext.gameState.hero.x;
            int targetY = GameContext.gameState.hero.y;
            if (!super.enabled) {
                targetX = GameContext.gameState.gameView.bosses[0].x;
                targetY = GameContext.gameState.gameView.bosses[0].y;
            }
            // The scaled steps apply to this move only and are restored afterwards, so scaling
            // never compounds across ticks.
            final int savedStepX = super.stepX;
            final int savedStepY = super.stepY;
            final int distX = Math.abs(targetX - super.x);
            final int distY = Math.abs(targetY - super.y);
            // scale the shorter axis so the path heads straight at the target
            if (distX < distY) {
                // Steps 6 and 6 with the target 3 across and 9 away give stepX 3 * 6 / 9 = 2; the
                // divisor is the longer distance, so it is never zero.
                super.stepX = Math.abs(targetX - super.x) * super.stepX / Math.abs(targetY - super.y);
            }
            if (distY < distX) {
                super.stepY = Math.abs(targetY - super.y) * super.stepY / Math.abs(targetX - super.x);
            }
            int nextX;
            // Within one step of the target on an axis, that coordinate snaps to the target.
            if (distX > super.stepX) {
                nextX = super.x + ((targetX > super.x) ? super.stepX : -super.stepX);
            }
            else {
                nextX = targetX;
            }
            int nextY;
            if (distY > super.stepY) {
                nextY = super.y + ((targetY > super.y) ? super.stepY : -super.stepY);
            }
            else {
                nextY = targetY;
            }
            // On arrival the player is hit unless grace ticks remain, in which case the listener,
            // if set, is called instead; the object dies either way.
            if (nextX == targetX && nextY == targetY) {
                if (GameContext.gameState.hero.graceTicks <= 0) {
                    GameContext.gameState.hero.takeDamage(this);
                }
                else if (super.listener != null) {
                    super.listener.onEvent(distY, super.state, super.name);
                    super.listener = null;
                }
                this.alive = false;
                return;
            }
            super.stepX = savedStepX;
            super.stepY = savedStepY;
            super.x = nextX;
            super.y = nextY;
            this.addToLayers();
            return;
        }
        // The forward table gives state 0 +x and -y, state 2 -x and +y, and states 1 and 3 both +x
        // and +y, before any sign chooseMoveState put on the steps.
        if (this.forward) {
            switch (super.state) {
                case 0: {
                    moveY = -super.stepY;
                    moveX = super.stepX;
                    break;
                }
                case 1: {
                    moveY = super.stepY;
                    moveX = super.stepX;
                    break;
                }
                case 2: {
                    moveX = -super.stepX;
                    moveY = super.stepY;
                    break;
                }
                case 3: {
                    moveX = super.stepX;
                    moveY = super.stepY;
                    break;
                }
            }
        }
        else {
            // In this table each state is one diagonal, matching the directions chosen in
            // chooseMoveState.
            switch (super.state) {
                case 0: {
                    moveX = -super.stepX;
                    moveY = -super.stepY;
                    break;
                }
                case 1: {
                    moveX = super.stepX;
                    moveY = super.stepY;
                    break;
                }
                case 2: {
                    moveX = -super.stepX;
                    moveY = super.stepY;
                    break;
                }
                case 3: {
                    moveX = super.stepX;
                    moveY = -super.stepY;
                    break;
                }
            }
        }
        final int newX = super.x + moveX;
        final int newY = super.y + moveY;
        super.x = newX;
        super.y = newY;
        this.addToLayers();
        // notify once the projectile has left the visible 240x320 area
        if (!(super.x >= GameContext.gameState.gameView.cameraX && super.x < GameContext.gameState.gameView.cameraX + 240 && super.y >= GameContext.gameState.gameView.cameraY && super.y < GameContext.gameState.gameView.cameraY + 320) && super.listener != null) {
            // The listener is cleared so it fires only once, while the object keeps moving. The
            // bounds exclude offsetX+240 and offsetY+320.
            super.listener.onEvent(newY, super.state, super.name);
            super.listener = null;
        }
    }
    
    /**
     * Marks the object finished while pathB plays, so activate does nothing more; the return is
     * always false.
     */
    public final boolean handleAction() {
        if (super.currentAnim == this.pathB) {
            this.finished = true;
        }
        return false;
    }
    
    /**
     * Each call raises the shared counter first, so the third copy made ends its name in 3.
     */
    public final synchronized RoleData spawnCopy() {
        ++RoleData.throwCount;
        final RoleData copy = new RoleData();
        copy.setName("\u4e3b\u89d2\u6295\u63b7" + RoleData.throwCount);
        // The copy shares the template's path and strategy objects; its speed stays the
        // constructor's 7, and its position is not copied.
        copy.pathA = this.pathA;
        copy.strategy = this.strategy;
        copy.pathB = this.pathB;
        copy.lifetime = this.lifetime;
        copy.attack = this.attack;
        copy.enabled = this.enabled;
        copy.fixedDirection = this.fixedDirection;
        copy.homing = this.homing;
        copy.anchored = this.anchored;
        copy.autoAim = this.autoAim;
        // The state field is set directly because setAction only updates actionKind and the current
        // path.
        copy.state = 1;
        copy.setAction(1);
        return copy;
    }
    
    /**
     * Anchored objects sit at the centre of the 240x320 view, with the world position offset by
     * the camera. Homing ones sit two pixels below the player, and the rest go to the target. The
     * sprite's animation gets the matching screen position in each case.
     */
    public final void follow(final GameObject target) {
        if (this.anchored) {
            this.setPosition(120 + GameContext.gameState.gameView.cameraX, 160 + GameContext.gameState.gameView.cameraY);
            super.sprite.getAnimation().setPosition(120, 160);
            return;
        }
        if (this.homing) {
            this.setPosition(GameContext.gameState.hero.x, GameContext.gameState.hero.y + 2);
            super.sprite.getAnimation().setPosition(GameContext.gameState.hero.x - GameContext.gameState.gameView.cameraX, GameContext.gameState.hero.y - GameContext.gameState.gameView.cameraY + 2);
            return;
        }
        this.setPosition(target.x, target.y);
        super.sprite.getAnimation().setPosition(target.x - GameContext.gameState.gameView.cameraX, target.y - GameContext.gameState.gameView.cameraY);
        if (!this.autoAim && super.enabled) {
            // A non-aiming enabled object is set to direction 1 each time it follows.
            this.setDirection(1);
        }
    }
    
    /**
     * Template defaults: type 7, speed 7, disabled and persistent, with no paths.
     */
    public RoleData() {
        super(null);
        super.type = 7;
        super.speed = 7;
        super.persistent = true;
        super.enabled = false;
    }
    
    public RoleData(final String path) {
        super(path);
        super.type = 7;
        Label_0190: {
            try {
                // Character 47 is '/', so the archive entry is the name after the last slash.
                final String filenamePart = path.substring(path.lastIndexOf(47) + 1);
                final DataInputStream dataInputStream = EntityList.archive.openStream(filenamePart);
                // The data file must hold these fields in exactly this order.
                super.speed = dataInputStream.readShort();
                super.enabled = dataInputStream.readBoolean();
                this.fixedDirection = dataInputStream.readBoolean();
                this.homing = dataInputStream.readBoolean();
                this.anchored = dataInputStream.readBoolean();
                this.autoAim = dataInputStream.readBoolean();
                this.attack = dataInputStream.readShort();
                this.lifetime = (dataInputStream.readShort() & 0xFFFF);
                this.strategy = new ObjectReader(dataInputStream).read();
                this.pathA = SceneElement.read(dataInputStream);
                this.pathB = SceneElement.read(dataInputStream);
                break Label_0190;
            }
            catch (Exception ex) {
                break Label_0190;
            }
        }
        super.persistent = true;
        this.setAction(1);
    }
    
    /**
     * A dead object releases the player's lock, sends command 0 to the game view and removes
     * itself and its sprite, and it does so again on every later call.
     */
    public final void update() {
        if (!this.alive) {
            GameContext.gameState.hero.locked = false;
            GameContext.gameState.gameView.onCommand((byte)0);
            GameContext.gameState.entities.removeObject(super.name);
            GameContext.gameState.lowerSprites.remove(super.sprite);
            return;
        }
        super.update();
        // A lifetime of 1000 lasts ten updates: the tenth takes it to 0 and kills the object.
        this.lifetime -= 100;
        if (this.lifetime <= 0 && this.alive) {
            this.alive = false;
            // On expiry the listener gets 8 with the state and name, once.
            if (super.listener != null) {
                super.listener.onEvent(8, super.state, super.name);
                super.listener = null;
            }
        }
    }
    
    public final void takeDamage(final GameObject who) {
    }
    
    public final void save(final DataOutputStream dataOutputStream) {
    }
    
    public final void load(final DataInputStream dataInputStream) {
    }
    
    /**
     * Does nothing when the action is already set and an animation is present. Otherwise it resets
     * the timer, and only actions 1 and 7 change the path, to pathA and pathB.
     */
    public final void setAction(final int state) {
        if (super.actionKind == state && super.currentAnim != null) {
            return;
        }
        super.timer = 0;
        super.actionKind = state;
        switch (state) {
            case 1: {
                super.currentAnim = this.pathA;
                break;
            }
            case 7: {
                super.currentAnim = this.pathB;
                break;
            }
        }
        this.refreshSprite();
    }
    
    public final int getAttackValue() {
        return this.attack;
    }
}
