/*
 * Tracks every named game object in one table, also split into a static list and a moving list,
 * and keeps the view's boss slots in step when bosses come and go. addObject and removeObject keep
 * the table, the two lists and the boss slots consistent, and the other methods build on that.
 * updateTarget runs each frame over every static and moving pair, applying damage, collecting up
 * to five hit moving objects and choosing a target among them. canPlace and isFree answer movement
 * questions on the tile grid. releaseInactive and removeRespawned move non-persistent objects into
 * and out of a respawn cache held in the game state.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class EntityList {
    /**
     * Keyed by object name, so names act as identity. Each value also sits in exactly one of the
     * two lists below while addObject and removeObject are the only writers.
     */
    private Hashtable entities = new Hashtable();
    private Vector staticObjects = new Vector();
    private Vector movingObjects = new Vector();
    /**
     * Reused each updateTarget call. Holds at most five moving objects, filled from index 0 with
     * no gaps, so the first null ends the list.
     */
    private GameObject[] nearbyCandidates = new GameObject[5];
    /**
     * Shared by every instance. The stream method below reads named entries through it.
     */
    public static ResourcePack archive = new ResourcePack("/role.idx", "/role.pkg");
    public boolean changed;
    /**
     * Set only by updateTarget, and cleared only by clearTarget. It is not reset when no candidate
     * qualifies, so an older target can persist.
     */
    private GameObject target;
    public static DataInputStream openResource(String name) {
        return archive.openStream(name);
    }
    /**
     * Names are unique: a second object with the same name is ignored. A moving boss monster also
     * takes the first empty boss slot, and if all slots are full it is still added but given no
     * slot.
     */
    public final void addObject(GameObject object) {
        if (this.entities.get(object.name) != null) {
            return;
        }
        this.entities.put(object.name, object);
        if (object.moving) {
            this.movingObjects.addElement(object);
            if (object.type == 1 && ((Monster)object).isBoss) {
                // Only boss monsters that are moving reach this loop. Static ones go to the static
                // list with no slot.
                for (int bossSlot = 0; bossSlot < GameContext.gameState.gameView.bosses.length; bossSlot++) {
                    if (GameContext.gameState.gameView.bosses[bossSlot] != null) continue;
                    GameContext.gameState.gameView.setBossAt((Monster)object, bossSlot);
                    return;
                }
                return;
            }
        } else {
            this.staticObjects.addElement(object);
        }
    }
    public final GameObject getObject(String name) {
        return (GameObject)this.entities.get(name);
    }
    /**
     * Unknown names are ignored. A removed boss has every boss slot that refers to it cleared.
     */
    public final void removeObject(String name) {
        GameObject object = (GameObject)this.entities.remove(name);
        if (object == null) {
            return;
        }
        if (object.moving) {
            this.movingObjects.removeElement(object);
            if (object.type == 1 && ((Monster)object).isBoss) {
                // Every matching slot is cleared, not just the first, so a boss sitting in several
                // slots leaves none behind.
                for (int bossSlot = 0; bossSlot < GameContext.gameState.gameView.bosses.length; bossSlot++) {
                    if (GameContext.gameState.gameView.bosses[bossSlot] != object) continue;
                    GameContext.gameState.gameView.bosses[bossSlot] = null;
                }
                return;
            }
        } else {
            this.staticObjects.removeElement(object);
        }
    }
    public final boolean containsPlayer() {
        if (GameContext.gameState.hero == null) {
            return false;
        }
        // Hashtable.contains searches values, not keys, so this compares the hero object itself
        // and not its name.
        return this.entities.contains(GameContext.gameState.hero);
    }
    public final void clearAll() {
        this.entities.clear();
        this.staticObjects.removeAllElements();
        this.movingObjects.removeAllElements();
        // Drops the whole lower sprite chain at once. The boss slots are left as they were.
        GameContext.gameState.lowerSprites.head = null;
    }
    /**
     * The hero object is the only survivor and is put back in the static list. Boss slots are
     * reset to four empty entries afterwards, whatever length they had before.
     */
    public final void clearLists() {
        this.staticObjects.removeAllElements();
        this.movingObjects.removeAllElements();
        Vector all = new Vector();
        Enumeration elements = this.entities.elements();
        while (elements.hasMoreElements()) {
            all.addElement(elements.nextElement());
        }
        // removeObject changes the Hashtable, so the walk goes over a copy of its objects.
        for (int index = 0; index < all.size(); index++) {
            GameObject object = (GameObject)all.elementAt(index);
            if (object == GameContext.gameState.hero) {
                this.staticObjects.addElement(object);
                continue;
            }
            this.removeObject(object.name);
            GameContext.gameState.lowerSprites.remove(object.sprite);
        }
        GameContext.gameState.gameView.bosses = new Monster[4];
    }
    /**
     * Removes every moving non-boss object and every type 7 object, taking their sprites off the
     * layers first. Bosses and other static objects stay. The removal runs in a second pass,
     * because removing while the table is being enumerated would change it underneath the
     * enumeration.
     */
    public final void releaseInactive() {
        Vector vector = new Vector();
        Enumeration elements = this.entities.elements();
        // Unlocks hero input as a side effect of every call.
        GameContext.gameState.hero.inputLocked = false;
        while (elements.hasMoreElements()) {
            GameObject object = (GameObject)elements.nextElement();
            if (object.moving) {
                if (object.type == 1 && ((Monster)object).isBoss) continue;
                vector.addElement(object);
                object.removeFromLayers();
                continue;
            }
            if (object.type != 7) continue;
            vector.addElement(object);
            object.removeFromLayers();
        }
        for (int index = 0; index < vector.size(); index++) {
            GameObject object = (GameObject)vector.elementAt(index);
            this.removeObject(object.name);
            // Non-persistent objects are cached with their death time so they can respawn later
            if (!object.persistent && object.type != 7) {
                ((Monster)object).deathTime = GameContext.gameState.gameView.updateCount;
                GameContext.gameState.cache.put(object.name, object);
            }
        }
    }
    /**
     * The objects that came back are gathered first and removed from the cache afterwards, so the
     * cache is not changed while it is being enumerated.
     */
    public static void removeRespawned() {
        Vector back = new Vector();
        Enumeration elements = GameContext.gameState.cache.elements();
        while (elements.hasMoreElements()) {
            GameObject object = (GameObject)elements.nextElement();
            // respawn is given the current update count and decides by itself. Objects for which
            // it returns false stay cached for a later call.
            if (!((Monster)object).respawn(GameContext.gameState.gameView.updateCount)) continue;
            back.addElement(object);
        }
        for (int index = 0; index < back.size(); index++) {
            GameContext.gameState.cache.remove(((GameObject)back.elementAt(index)).name);
        }
    }
    /**
     * Runs every static object against every moving object. Dead monsters are skipped, and any
     * pair may deal damage both ways. It then passes the first five moving objects hit by a static
     * hit box to the view, and picks the target from them.
     */
    public final void updateTarget() {
        int candidateCount = 0;
        for (int candidateScanIndex = 0; candidateScanIndex < this.nearbyCandidates.length; candidateScanIndex++) {
            this.nearbyCandidates[candidateScanIndex] = null;
        }
        for (int staticScanIndex = 0; staticScanIndex < this.staticObjects.size(); staticScanIndex++) {
            GameObject staticObject = (GameObject)this.staticObjects.elementAt(staticScanIndex);
            Rect staticHitBox = staticObject.getHitBox();
            Rect staticCurrentBounds = staticObject.getBoundingBox();
            for (int movingScanIndex = 0; movingScanIndex < this.movingObjects.size(); movingScanIndex++) {
                GameObject movingObject = (GameObject)this.movingObjects.elementAt(movingScanIndex);
                if (movingObject.type == 1 && ((Monster)movingObject).dead) continue;
                Rect movingCurrentBounds = movingObject.getBoundingBox();
                Rect movingHitBox = movingObject.getHitBox();
                // The moving object's bounding box must be non-empty and overlap the static hit
                // box. Static objects with a null hit box never damage anything here.
                if (!movingCurrentBounds.isEmpty() && staticHitBox != null && staticHitBox.intersects(movingCurrentBounds)) {
                    movingObject.takeDamage(staticObject);
                    if (candidateCount < this.nearbyCandidates.length) {
                        this.nearbyCandidates[candidateCount] = movingObject;
                    }
                    // Counting continues past five, so candidateCount can exceed the array length.
                    // Only the first five are stored, but any hit at all triggers rage
                    // regeneration below.
                    candidateCount++;
                }
                // Type 9 objects use a point test: the static object's world position, shifted by
                // the camera offset, must lie inside their hit box. When it does, the general
                // overlap test below is skipped for that pair.
                if (movingObject.type == 9 && movingHitBox != null && movingHitBox.contains(staticObject.x - GameContext.gameState.gameView.cameraX, staticObject.y - GameContext.gameState.gameView.cameraY)) {
                    staticObject.takeDamage(movingObject);
                    continue;
                }
                // The general case is the reverse overlap: the moving hit box against the static
                // bounding box, with an empty bounding box or a null hit box counting as no
                // contact.
                if (staticCurrentBounds.isEmpty() || movingHitBox == null || !movingHitBox.intersects(staticCurrentBounds)) continue;
                staticObject.takeDamage(movingObject);
            }
        }
        if (candidateCount != 0) {
            GameContext.gameState.hero.regenRage();
        }
        GameContext.gameState.gameView.queueSprites(this.nearbyCandidates);
        // Pick the nearest candidate (Manhattan distance) lying in the direction the player faces
        int bestDistance = 0;
        int playerX = GameContext.gameState.hero.x;
        int playerY = GameContext.gameState.hero.y;
        for (int candidateTargetIndex = 0; candidateTargetIndex < this.nearbyCandidates.length && this.nearbyCandidates[candidateTargetIndex] != null; candidateTargetIndex++) {
            int targetX = this.nearbyCandidates[candidateTargetIndex].x;
            int targetY = this.nearbyCandidates[candidateTargetIndex].y;
            // Hero state 0 accepts candidates at or above the hero (smaller or equal y), state 1
            // at or below, state 2 at or left, and state 3 at or right. A candidate in any other
            // direction is never picked.
            if (GameContext.gameState.hero.state == 0 && targetY <= playerY) {
                int distance = Math.abs(targetY - playerY) + Math.abs(targetX - playerX);
                // A bestDistance of 0 means none has been chosen yet. Equal distances replace the
                // earlier choice. Example: a hero at (100,100) in state 3 with candidates at
                // (130,110), distance 40, and (120,150), distance 70, targets the first.
                if (distance > bestDistance && bestDistance != 0) continue;
                bestDistance = distance;
                this.target = this.nearbyCandidates[candidateTargetIndex];
                continue;
            }
            if (GameContext.gameState.hero.state == 1 && targetY >= playerY) {
                int distance = Math.abs(targetY - playerY) + Math.abs(targetX - playerX);
                if (distance > bestDistance && bestDistance != 0) continue;
                bestDistance = distance;
                this.target = this.nearbyCandidates[candidateTargetIndex];
                continue;
            }
            if (GameContext.gameState.hero.state == 2 && targetX <= playerX) {
                int distance = Math.abs(targetY - playerY) + Math.abs(targetX - playerX);
                if (distance > bestDistance && bestDistance != 0) continue;
                bestDistance = distance;
                this.target = this.nearbyCandidates[candidateTargetIndex];
                continue;
            }
            if (GameContext.gameState.hero.state != 3 || targetX < playerX) continue;
            int distance = Math.abs(targetY - playerY) + Math.abs(targetX - playerX);
            if (distance > bestDistance && bestDistance != 0) continue;
            bestDistance = distance;
            this.target = this.nearbyCandidates[candidateTargetIndex];
        }
    }
    public final GameObject getTarget() {
        return this.target;
    }
    public final void clearTarget() {
        this.target = null;
    }
    /**
     * Returns false if a static object would block a move of object from (x,y) to
     * (targetX,targetY), using pixel proximity at the target and tile-by-tile blocking along a
     * straight row or column. Coordinates are turned into tiles by integer division, which
     * truncates toward zero, so -5 and 5 both fall in tile 0.
     */
    public final boolean canPlace(GameObject object, int x, int y, int targetX, int targetY) {
        int tile = GameContext.gameState.map.tileSize;
        int sourceTileX = x / tile;
        int sourceTileY = y / tile;
        int targetTileX = targetX / tile;
        int targetTileY = targetY / tile;
        for (int index = 0; index < this.staticObjects.size(); index++) {
            GameObject candidate = (GameObject)this.staticObjects.elementAt(index);
            // Skipped as never blocking: the mover itself, locked objects, type 7 objects, and
            // monsters whose third skill slot is filled.
            if (candidate == object || candidate.locked || candidate.type == 7 || candidate.type == 1 && ((Monster)candidate).skills[2] != null) continue;
            // A type 8 object blocks only when the target point, shifted into camera space, falls
            // inside its bounding box. Its tile position is ignored.
            if (candidate.type == 8) {
                if (!candidate.getBoundingBox().contains(targetX - GameContext.gameState.gameView.cameraX, targetY - GameContext.gameState.gameView.cameraY)) continue;
                return false;
            }
            int candidateX = candidate.x;
            int candidateY = candidate.y;
            int candidateTileX = candidateX / tile;
            int candidateTileY = candidateY / tile;
            // The target lies within one tile horizontally and under half a tile vertically of the
            // candidate. The two conditions below together come down to the candidate not being a
            // moving object.
            if (Math.abs(targetX - candidateX) < GameContext.gameState.map.tileSize && Math.abs(targetY - candidateY) < (GameContext.gameState.map.tileSize >> 1)) {
                if (object.moving == candidate.moving && !candidate.moving) {
                    return false;
                }
                if (object.moving && !candidate.moving) {
                    return false;
                }
            }
            // A static object lying between source and target on the same column or row blocks the move
            if (candidateTileX == sourceTileX && sourceTileX == targetTileX && (object.moving == candidate.moving && !candidate.moving || object.moving && !candidate.moving)) {
                // Tiles strictly past the source up to and including the target are checked.
                // Example: with a tile size of 16, a move from (32,40) to (32,72) runs down column
                // 2 from row 2 to row 4, so a static object in row 3 or row 4 blocks it.
                if (candidateTileY > sourceTileY && candidateTileY <= targetTileY) {
                    return false;
                }
                if (candidateTileY < sourceTileY && candidateTileY >= targetTileY) {
                    return false;
                }
            }
            if (candidateTileY == sourceTileY && sourceTileY == targetTileY && (object.moving == candidate.moving && !candidate.moving || object.moving && !candidate.moving)) {
                if (candidateTileX > sourceTileX && candidateTileX <= targetTileX) {
                    return false;
                }
                if (candidateTileX < sourceTileX && candidateTileX >= targetTileX) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Returns false when any other entity, moving or static, has a position in the same tile as
     * (x,y). Example: with a tile size of 16, (40,20) is tile (2,1), so an entity at (47,31)
     * occupies it.
     */
    public final boolean isFree(GameObject object, int x, int y, Ghost ghost) {
        int tile = GameContext.gameState.map.tileSize;
        int targetTileX = x / tile;
        int targetTileY = y / tile;
        Enumeration elements = this.entities.elements();
        // The flag is cleared first, so after the call it is true only when the blocking entity
        // found was a type 0 object.
        if (ghost != null) {
            ghost.turnAllowed = false;
        }
        while (elements.hasMoreElements()) {
            GameObject candidate;
            if ((candidate = (GameObject)elements.nextElement()) == object) continue;
            int candidateX = candidate.x;
            int candidateY = candidate.y;
            int candidateTileX = candidateX / tile;
            int candidateTileY = candidateY / tile;
            // The enumeration order of a Hashtable is unspecified, so when several entities share
            // the tile, which one is found first, and so whether turnAllowed is set, depends on
            // that order.
            if (candidateTileX != targetTileX || candidateTileY != targetTileY) continue;
            if (candidate.type == 0 && ghost != null) {
                ghost.turnAllowed = true;
            }
            return false;
        }
        return true;
    }
    public final void refreshAll() {
        // A dying monster removes itself from the table, so the walk goes over a copy of it.
        Vector all = new Vector();
        Enumeration elements = this.entities.elements();
        while (elements.hasMoreElements()) {
            all.addElement(elements.nextElement());
        }
        for (int index = 0; index < all.size(); index++) {
            GameObject object;
            // A null element stops the refresh at once.
            if ((object = (GameObject)all.elementAt(index)) == null) return;
            // Type 0 objects are skipped here. GameView.updateWorld updates the hero.
            if (object.type == 0) continue;
            // An object removed during this walk (a boss's death releases the others) is not
            // updated again, or it would put its sprite back in the layer.
            if (this.entities.get(object.name) != object) continue;
            object.update();
        }
    }
    /**
     * The live collections are returned, not copies. Changing them directly bypasses the
     * consistency that addObject and removeObject keep.
     */
    public final Hashtable getEntities() {
        return this.entities;
    }
    public final Vector getStaticObjects() {
        return this.staticObjects;
    }
    public final Vector getMovingObjects() {
        return this.movingObjects;
    }
}
