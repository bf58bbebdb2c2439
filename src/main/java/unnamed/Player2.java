/*
 * Models the player character: the constructor reads stats, state animations, three groups of
 * events and a string table from one resource stream, then derives level-based stats, while
 * per-frame update consumes the action and page requests that input methods latch into fields. The
 * page (0 to 3) decides, through refreshStages, which stage event is current and which trigger
 * event can fire on a full rage bar, and switchPage swaps the overlay image and sprite that go
 * with it. takeDamage and getAttackValue share one packed integer format with a top-bit critical
 * flag, and pushValue feeds the entries that paintDamageNumbers draws and ages. save and load
 * write and read the same field sequence, and load finishes by rebuilding stages, stats and the
 * page.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player2 extends MovingEntity implements Callback {


    /**
     * Built by readStates; every lookup goes through stateTable[0][actionKind], so actionKind must
     * stay below the length of row 0.
     */
    private SceneElement[][] stateTable = null;
    public int money = 30000;
    public int expAccum;
    public int refinedIron = 10;
    public int dragonBones = 0;
    public int skillPoints = 0;
    public Vector tasks = new Vector();
    /**
     * One slot per item id, sized from the id of the last registry entry plus one; save writes
     * each slot as a single byte and load reads it back as a signed byte.
     */
    public int[] flags = new int[GameContext.itemRegistry.items[GameContext.itemRegistry.items.length - 1].id + 1];
    public Inventory bag = new Inventory();
    public int expToNextLevel;
    public int maxEnergy;
    public int energy;
    public int rage;
    private int baseAttack;
    private int baseDefense;
    private int critStat;
    private int hitStat;
    private int evadeStat;
    public int attackBonus;
    public int defenseBonus;
    public int maxHpBonus;
    public int energyBonus;
    public int critBonus;
    public int speedBonus;
    public int dodgeBonus;
    /**
     * 0 means no page; pages 1 to 3 pick a stage with slot (page - 1) * 2 and a trigger with slot
     * page * 2 - 1, so page 2 selects stage slot 2 and trigger slot 3.
     */
    public int page;
    private String[] stringTable;
    public StageEvent[] stageEvents;
    public SceneEvent[] sceneEvents;
    public StageEvent[] triggerEvents;
    /**
     * Six slots, where null means empty; every sum over the slots skips nulls.
     */
    public EquipItem[] equipSlots = new EquipItem[6];
    public StageEvent currentStage;
    private StageEvent pendingTrigger;
    public int level = 300;
    public int damageTaken;
    public int comboCount;
    public Element activeItem = null;
    public static byte initialFlagA = 1;
    public static byte initialFlagB = 1;
    public static boolean cheatEnabled;
    public boolean frozen;
    /**
     * Decremented once per update; takeDamage ignores hits while it is above zero.
     */
    public int graceTicks;
    public boolean walkMode;
    public boolean inputLocked;
    /**
     * Set when an attack is queued while an attack animation is already playing; handleAction
     * consumes it to advance to the next attack step instead of returning to idle.
     */
    private boolean comboPending;
    /**
     * Counts down by 100 per update and must reach 0 before a repeatable trigger stage can switch
     * page again.
     */
    private int triggerCooldown;
    private boolean stageBusy;
    private StageEvent runningStage;
    /**
     * requestedPage and pageRequested are latched by onKeyDown and cyclePage and applied by update
     * through switchPage, so a page change takes effect on the next update rather than inside the
     * key handler.
     */
    private boolean pageRequested;
    private int requestedPage;
    /**
     * pendingAction and actionPending are set by queueAction and triggerAction and cleared by
     * update after one attempt.
     */
    private boolean actionPending;
    private int pendingAction;
    public EquipItem autoHealItem;
    public EquipItem autoRageItem;
    /**
     * Milliseconds from System.currentTimeMillis; 0 means no automatic heal has happened yet.
     */
    public long lastHealTime;
    public GameObject targetObject;
    /**
     * True only between holdTarget and releaseHeldTarget, so a target is popped only if it was
     * pushed here.
     */
    private boolean holding;
    public Sprite playerSprite;
    private Animation[] animations;
    /**
     * Cached totals where 0 means not computed; clearCombatCounters zeroes them so the next call
     * sums equipment again.
     */
    private int cachedAttackTotal;
    private int cachedEvade;
    private int cachedCrit;
    public int damageReduction;
    public int extraMp;
    public int evadeBonus;
    public int hitBonusExtra;
    public int rageRegen;
    public int triggerAttackPercent;
    /**
     * Per-entry animation tables indexed by each damage entry's tick counter: yOffsets gives the
     * vertical offset and its length of six is how many paints an entry lives; frameSteps picks
     * the image for negative values; xDrift is the alternating digit offset.
     */
    private static int[] yOffsets;
    private static int frameSteps[];
    private static int xDrift[];


    /**
     * The read calls must follow the order of the file: type, stats, states, events, strings.
     * refreshStages and recomputeStats need the event arrays already filled.
     */
    public Player2() {
        super("role1.dat");
        String name = "role1.dat";
        try {
            // Called only for its effect on the image cache; the returned image is discarded.
            GameContext.imageCache.getImageById(238);
            DataInputStream is = EntityList.openResource(name);
            type = is.readShort();
            readStats(is);
            readStates(is);
            readEvents(is);
            readStrings(is);
            is.close();
            // Stages are rebuilt for page 0 and then recomputeStats replaces the level-derived
            // values that readStats loaded.
            refreshStages();
            recomputeStats();
            // Indexed by page - 1 in switchPage, so pages 1, 2 and 3 use the animations loaded
            // here in that order.
            animations = new Animation[3];
            animations[0] = GameContext.animations.loadAnimation(207, 0);
            animations[1] = GameContext.animations.loadAnimation(206, 0);
            animations[2] = GameContext.animations.loadAnimation(205, 0);
            playerSprite = new Sprite(animations[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialize();
        // The scene's key handler gets this player, and the entity starts inactive until something
        // else activates it.
        FrameKeys keys = scene.keys;
        keys.bindPlayer(this);
        super.active = false;
    }

    public final void recomputeStats() {
        // Clears the hero's cached evade and crit so the next combat calculation picks up any
        // equipment or bonus change.
        if (GameContext.gameState.hero != null) {
            GameContext.gameState.hero.clearCombatCounters();
        }
        // Level 10 gives 10 * 10 * 10 + 800 + 60 = 1860 experience to the next level; level 1
        // gives 150.
        expToNextLevel = level * 10 * level + level * 80 + 60;
        // Level 10 yields 1000 max HP, 70 base attack and 31 base defense before bonuses.
        maxHp = level * 70 + 300;
        baseAttack = 20 + level * 5;
        baseDefense = 11 + (level << 1);
        int equipHp = 0;
        for (int j = 0; j < equipSlots.length; j++) {
            if (equipSlots[j] != null) {
                equipHp += equipSlots[j].getLifeBonus();
            }
        }
        // Equipment life bonuses and maxHpBonus are added on top of the level formula; maxEnergy
        // is not recomputed here, only energy is clamped to it.
        maxHp = maxHp + (maxHpBonus + equipHp);
        // HP and energy are clamped down but never raised, so recomputing after unequipping can
        // cut current HP.
        if (hp > maxHp) {
            hp = maxHp;
        }
        if (energy > maxEnergy) {
            energy = maxEnergy;
        }
        // Every enabled scene event must be a LevelData, or the cast throws. Their steps
        // are re-applied on each recompute.
        for (int j = 0; j < sceneEvents.length; j++) {
            if (sceneEvents[j].done) {
                LevelData sk = (LevelData) sceneEvents[j];
                for (int k = 0; k < sk.steps.length; k++) {
                    if (sk.steps[k] != null) {
                        sk.steps[k].execute();
                    }
                }

            }
        }

    }

    public final void paintEffect(Graphics g) {
        // Only the currently attached item draws; clearActiveItem stops it.
        if (activeItem != null) {
            activeItem.paint(g, this);
        }
    }

    public final void addMoney(int amount) {
        // No bounds are applied in either direction by addMoney or spendMoney.
        money += amount;
    }

    public final void spendMoney(int amount) {
        money -= amount;
    }

    public final int getMoney() {
        return money;
    }

    public final void addRefinedIron(int amount) {
        refinedIron += amount;
    }

    public final void gainExp(int exp) {
        // At level 99 or above the experience is discarded rather than stored.
        if (level >= 99) {
            return;
        }
        expAccum += exp;
        // A large gain can raise several levels in one call: at level 1 with 400 gained, 150 is
        // spent to reach level 2, whose threshold is 260, so 250 remains and the loop stops.
        while (expAccum >= expToNextLevel) {
            expAccum -= expToNextLevel;
            level++;
            skillPoints++;
            // Stats are recomputed before the refill so HP and energy fill to the new level's
            // maxima.
            recomputeStats();
            hp = maxHp;
            energy = maxEnergy;
            GameContext.gameState.gameView.levelUpActive = true;
            GameContext.gameState.itemQueue.addMessage(new StringBuffer().append(name).append("\u5347\u7ea7\u4e86\uff01").toString());
            // Reaching 99 stops the loop with any leftover experience still in expAccum.
            if (level < 99) {
                continue;
            }
            break;
        }
    }

    public final void setLevel(int lvl) {
        // Level 0 is treated as level 1.
        if (lvl == 0) {
            lvl = 1;
        }
        level = lvl;
        expAccum = 0;
        // All equipped items are dropped; only the starting piece chosen below is re-equipped.
        equipSlots = new EquipItem[6];
        // From level 50 upward the copy of item 77 is equipped and its effects applied.
        if (lvl >= 50) {
            equipSlots[0] = (GameContext.itemRegistry.getItem(77).copy());
            equipSlots[0].runEffects(true);
        }
        // Level 1 is a full reset: money, automatic consumables, the frozen flag and the hero's
        // bag are cleared and a copy of item 0 is equipped.
        if (lvl == 1) {
            money = 0;
            autoHealItem = null;
            autoRageItem = null;
            frozen = false;
            Inventory inv = GameContext.gameState.hero.bag;
            inv.items = new Vector();
            inv.counts = new Vector();
            equipSlots[0] = (GameContext.itemRegistry.getItem(0).copy());
            equipSlots[0].runEffects(true);
        }
        // HP and energy are filled after recomputing so they match the new maxima.
        recomputeStats();
        hp = maxHp;
        energy = maxEnergy;
    }

    public final void heal(int amount) {
        // A negative amount lowers HP with no floor; only the upper cap is applied.
        hp = hp + amount;
        if (hp >= maxHp) {
            hp = maxHp;
        }
    }

    public final void restoreHealth() {
        hp = maxHp;
    }

    /**
     * Capped at maxEnergy, the same cap that readStats and levelling fill energy to.
     */
    public final void restoreEnergy(int mp) {
        energy = energy + mp;
        if (energy >= maxEnergy) {
            energy = maxEnergy;
        }
    }

    public final void resetRage() {
        // Sets rage to its maximum of 100, the value update requires before a trigger stage can
        // run.
        rage = 100;
    }

    public final void clearActiveItem() {
        activeItem = null;
    }

    public final void useItem(Element item) {
        // The item is refused while frozen, for null, while a previous item is still visible with
        // a nonzero x, or when its own x is 0.
        if (frozen) {
            return;
        }
        if (item == null) {
            return;
        }
        if (activeItem != null && activeItem.x != 0 && activeItem.visible) {
            return;
        }
        if (item.x == 0) {
            return;
        }
        // While the bag holds item 39, one of those is consumed and the incoming item is not
        // applied at all.
        if (bag.countOfId(39) > 0) {
            bag.removeById(39);
            GameContext.gameState.itemQueue.addMessage(new StringBuffer().append("\u4f7f\u7528\u4e86").append(GameContext.itemRegistry.getItem(39).getName()).toString());
            return;
        }
        activeItem = item;
        // damageReduction is a percentage taken off the item's x in place: x 200 with reduction 25
        // becomes 200 - 50 = 150.
        if (damageReduction != 0) {
            activeItem.x -= damageReduction * activeItem.x / 100;
        }
    }

    public final void setStagesEnabled(boolean enable) {
        // Only stage and trigger events are toggled; scene events keep their done flags.
        for (int j = 0; j < stageEvents.length; j++) {
            stageEvents[j].done = enable;
        }

        for (int j = 0; j < triggerEvents.length; j++) {
            triggerEvents[j].done = enable;
        }

        refreshStages();
    }

    public final void refreshStages() {
        // The outgoing stage runs its steps before it is replaced, then the new one runs
        // updateSteps.
        if (currentStage != null) {
            currentStage.runSteps();
        }
        currentStage = null;
        // If several enabled stages share the slot, the last one in the array wins.
        for (int j = 0; j < stageEvents.length; j++) {
            if (stageEvents[j].done && stageEvents[j].slot == ((page - 1) << 1)) {
                currentStage = stageEvents[j];
            }
        }

        if (currentStage != null) {
            currentStage.updateSteps();
        }
        // pendingTrigger is only replaced when a match is found; on page 0 the slots are -2 and
        // -1, so no event with a non-negative slot matches and any previous trigger is kept.
        for (int j = 0; j < triggerEvents.length; j++) {
            if (triggerEvents[j].done && triggerEvents[j].slot == ((page << 1) - 1)) {
                pendingTrigger = triggerEvents[j];
            }
        }

    }

    /**
     * Reads three groups in order, each a count byte (0 to 255) followed by that many tasks; a
     * failed cast or read is printed and leaves later entries null.
     */
    private void readEvents(DataInputStream is) {
        try {
            int count = is.readByte() & 255;
            stageEvents = new StageEvent[count];
            for (int i = 0; i < count; i++) {
                stageEvents[i] = (StageEvent) SceneEvent.readTask(is);
            }

            count = is.readByte() & 255;
            sceneEvents = new SceneEvent[count];
            for (int i = 0; i < count; i++) {
                sceneEvents[i] = (SceneEvent) SceneEvent.readTask(is);
            }

            count = is.readByte() & 255;
            triggerEvents = new StageEvent[count];
            for (int i = 0; i < count; i++) {
                triggerEvents[i] = (StageEvent) SceneEvent.readTask(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readStrings(DataInputStream is) throws IOException {
        // The count is masked to 0 to 255 and each entry is a modified-UTF-8 string.
        int cnt = is.readByte() & 255;
        stringTable = new String[cnt];
        for (int i = 0; i < cnt; i++) {
            stringTable[i] = is.readUTF();
        }

    }

    private void readStats(DataInputStream is) throws IOException {
        // A count of (type, value) pairs follows; type 0 fills both hp and maxHp, type 3 both
        // energy and maxEnergy, and a type outside these cases reads no value.
        int cnt = is.readShort();
        for (int i = 0; i < cnt; i++) {
            int type = is.readShort();
            switch (type) {

                case 0:
                    hp = maxHp = is.readShort();
                    break;

                case 1:
                    baseDefense = is.readShort();
                    break;

                case 2:
                    baseAttack = is.readShort();
                    break;

                case 3:
                    maxEnergy = energy = is.readShort();
                    break;

                case 5:
                    critStat = is.readShort();
                    break;

                case 6:
                    hitStat = is.readShort();
                    break;

                case 7:
                    evadeStat = is.readShort();
                    break;
            }
        }

    }

    /**
     * Uses the same stat codes as readStats and applyStatChange, with codes 8 to 11 covering the
     * extra kinds applyStatChange handles; any other code returns the fallback string.
     */
    public static String getStatName(int stat) {
        switch (stat) {
            case 0:
                return "\u751F\u547D";
            case 1:
                return "\u9632\u5FA1\u529B";
            case 2:
                return "\u653B\u51FB\u529B";
            case 3:
                return "\u5185\u529B";
            case 5:
                return "\u66B4\u51FB";
            case 6:
                return "\u547D\u4E2D";
            case 7:
                return "\u95EA\u907F";
            case 8:
                return "\u7ECF\u9A8C";
            case 9:
                return "\u91D1\u94B1";
            case 10:
                return "\u7CBE\u94C1";
            case 11:
                return "\u65B0\u6280\u80FD";
        }
        return "\u4E0D\u77E5\u9053";
    }

    public final void applyStatChange(boolean apply, int stat, int amount) {
        // apply false negates the amount, so calling with the same stat and amount and apply false
        // reverses an earlier apply.
        if (!apply) {
            amount = -amount;
        }
        switch (stat) {
            case 0:
                // HP and energy change here with no clamp to their maxima.
                hp += amount;
                break;

            case 1:
                baseDefense += amount;
                break;

            case 2:
                baseAttack += amount;
                break;

            case 3:
                energy += amount;
                break;

            case 5:
                critStat += amount;
                break;

            case 6:
                hitStat += amount;
                break;

            case 7:
                evadeStat += amount;
                break;

            case 8:
                // Experience goes through gainExp so level-ups and their stat refresh happen.
                gainExp(amount);
                break;

            case 9:
                money += amount;
                break;

            case 10:
                refinedIron += amount;
                // The second variable is set to 1 only when the first is nonzero and the second
                // still 0, so this happens at most once while it stays set.
                if (GameContext.gameState.variables.getValue("\u83B7\u5F97\u7CBE\u94C1") != 0
                        && GameContext.gameState.variables.getValue("\u7CBE\u94C1\u811A\u672C\u63D0\u793A") == 0) {
                    GameContext.gameState.variables.setValue("\u7CBE\u94C1\u811A\u672C\u63D0\u793A", 1);
                }
                break;

            case 11:
                skillPoints += amount;
                break;
        }
    }

    /**
     * Only row 0 of the table is used, indexed by actionKind. The trailing element is read and
     * discarded to keep the stream aligned.
     */
    private void readStates(DataInputStream is) throws IOException {
        // Each row gives a one-byte element count followed by that many elements.
        int cnt = is.read();
        stateTable = new SceneElement[cnt][];
        for (int i = 0; i < cnt; i++) {
            int dirCnt = is.read() & 255;
            stateTable[i] = new SceneElement[dirCnt];
            for (int j = 0; j < dirCnt; j++) {
                SceneElement ev = SceneElement.read(is);
                stateTable[i][j] = ev;
            }

        }

        boolean hasExtra = is.readBoolean();
        if (hasExtra) {
            SceneElement.read(is);
        }
    }

    public final void resetState() {
        // Unlike setAction, this always runs even if already in state 2, and it does not restart
        // the sprite animation.
        if (runningStage != null) {
            runningStage.runSteps();
        }
        stageBusy = false;
        runningStage = null;
        frameIndex = 0;
        actionKind = 2;
        currentAnim = stateTable[0][actionKind];
        refreshSprite();
    }

    public final void setAction(int newState) {
        // Re-requesting the current state does nothing, so held movement keys do not restart the
        // walk animation every frame.
        if (actionKind == newState && currentAnim != null) {
            return;
        }
        // A running trigger stage ends whenever the action changes.
        if (runningStage != null) {
            runningStage.runSteps();
        }
        stageBusy = false;
        runningStage = null;
        actionKind = newState;
        frameIndex = 0;
        if (super.sprite != null) {
            super.sprite.getAnimation().restart();
        }
        currentAnim = stateTable[0][actionKind];
        refreshSprite();
    }

    /**
     * The order is: queued action, page switch, base update, targeting, status, consumables,
     * passive steps, death check. The death check comes last so heals from this tick count.
     */
    public final void update() {
        if (graceTicks > 0) {
            graceTicks--;
        }
        if (actionPending) {
            // queueAction maps both attack keys to 14; the attack only starts when no interaction
            // target is selected.
            if (pendingAction == 14) {
                if (targetObject == null) {
                    switch (currentAnim.kind) {
                        case 1:
                        case 2:
                        case 9:
                            faceNearbyMonsters();
                            setAction(0);
                            comboPending = false;
                            break;

                        case 8:
                            faceNearbyMonsters();
                            setAction(0);
                            comboPending = false;
                            break;

                        // Already attacking: flag a combo so handleAction advances to the next
                        // attack step instead of ending.
                        case 0:
                            comboPending = true;
                            break;
                    }
                }
            } else {
                int ak = pendingAction;
                // A trigger needs the page's pending trigger to accept this action code and a full
                // rage bar; it only fires from animation kinds 1, 2, 8 and 9.
                if (pendingTrigger != null && pendingTrigger.hasTrigger(ak) && rage == 100) {
                    switch (currentAnim.kind) {
                        case 1:
                        case 2:
                        case 8:
                        case 9:
                            runningStage = pendingTrigger;
                            rage = 0;
                            faceNearbyMonsters();
                            comboPending = false;
                            runningStage.updateSteps();
                            // An instant stage changes page only when triggerCooldown has reached 0,
                            // then restarts the cooldown. A non-instant stage takes over the
                            // current state and grants 10 grace ticks.
                            if (runningStage.repeatable) {
                                if (triggerCooldown == 0) {
                                    triggerCooldown = runningStage.cooldown;
                                    applyPage(runningStage.page);
                                    runningStage = null;
                                    setAction(0);
                                }
                            } else {
                                actionKind = 0;
                                currentAnim = runningStage.script;
                                refreshSprite();
                                graceTicks = 10;
                            }
                            break;
                    }
                }
            }
            // Cleared whatever happened, so an action that could not start in the current
            // animation is dropped rather than retried later.
            actionPending = false;
        }
        if (pageRequested) {
            switchPage(requestedPage);
            pageRequested = false;
        }
        // The base update runs after queued input so it moves with this update's chosen action.
        super.update();
        autoHeal();
        // Positions are compared in whole tiles: with tile size 16, a player at (40, 50) is in
        // tile (2, 3), and facing 0 it marks a monster in tile (2, 1) since 1 + 2 >= 3.
        for (int m = 0; m < GameContext.gameState.entities.getStaticObjects().size(); m++) {
            GameObject o = (GameObject) GameContext.gameState.entities.getStaticObjects().elementAt(m);
            if (o == GameContext.gameState.hero) {
                continue;
            }
            int x1 = o.x / GameContext.gameState.map.tileSize;
            int y1 = o.y / GameContext.gameState.map.tileSize;
            int x2 = x / GameContext.gameState.map.tileSize;
            int y2 = y / GameContext.gameState.map.tileSize;
            // Marks monsters with a script 0 that are up to two tiles ahead in the facing
            // state. Direction 0 faces smaller y, 1 larger y, 2 smaller x and 3 larger x.
            if ((state == 0 && x1 == x2 && y1 + 2 >= y2 && y1 <= y2 || state == 1 && x1 == x2 && y1 - 2 <= y2 && y1 >= y2 || state == 2 && x1 + 2 >= x2 && x1 <= x2 && y1 == y2 || state == 3 && x1 - 2 <= x2 && x1 >= x2 && y1 == y2)
                    && o.type == 1 && ((Monster) o).getSkill(0) != null) {
                o.targeted = true;
                continue;
            }
            // Objects not in range have their mark cleared every update.
            o.targeted = false;
        }

        // Fires on any update with rage below 100, consuming one automatic rage item each time
        // until the bag runs out.
        if (rage != 100 && autoRageItem != null) {
            GameContext.gameState.gameView.fxActive = true;
            autoRageItem.runEffects(true);
            bag.removeAndRefresh(autoRageItem);
            GameContext.gameState.itemQueue.addMessage("\u81EA\u52A8\u4F7F\u7528\u6012\u6C14\u836F\u6C34");
        }
        if (triggerCooldown != 0) {
            // triggerCooldown falls by 100 per update, so a cooldownTime of 3000 lasts 30 updates.
            triggerCooldown -= 100;
            if (triggerCooldown <= 0) {
                triggerCooldown = 0;
            }
        }
        // A visible attached item is reapplied to this entity every update.
        if (activeItem != null && activeItem.visible) {
            activeItem.onAttach(this);
        }
        for (int j = 0; j < sceneEvents.length; j++) {
            if (sceneEvents[j].done) {
                LevelData sk = (LevelData) sceneEvents[j];
                for (int k = 0; k < sk.steps.length; k++) {
                    if (sk.steps[k] == null) {
                        continue;
                    }
                    switch (sk.steps[k].opcode) {
                        // The counter climbs from 0 to 10 over ten updates and the eleventh heals
                        // and resets it, so these regen steps fire every 11 updates.
                        case ScriptCommand2.OP_REGEN_HP:
                            if (sk.steps[k].counter < 10) {
                                sk.steps[k].counter++;
                                break;
                            }
                            sk.steps[k].counter = 0;
                            GameContext.gameState.hero.heal(sk.steps[k].operand);
                            break;

                        case ScriptCommand2.OP_REGEN_ENERGY:
                            if (sk.steps[k].counter < 10) {
                                sk.steps[k].counter++;
                                break;
                            }
                            sk.steps[k].counter = 0;
                            GameContext.gameState.hero.restoreEnergy(sk.steps[k].operand);
                            break;

                        // Boost and reduction are re-set from the step operand every update, so
                        // they follow whichever enabled step comes last.
                        case ScriptCommand2.OP_SET_BOOST_PERCENT:
                            GameContext.gameState.hero.boostPercent = sk.steps[k].operand;
                            break;

                        case ScriptCommand2.OP_SET_DAMAGE_REDUCTION:
                            GameContext.gameState.hero.damageReduction = sk.steps[k].operand;
                            break;
                    }
                }

            }
        }

        if (hp <= 0) {
            // At zero HP, item 82 from the bag is used if present and grants 20 grace ticks;
            // otherwise the game-over screen is shown.
            if (bag.countOfId(82) > 0) {
                GameContext.itemRegistry.getItem(82).runEffects(true);
                bag.removeById(82);
                GameContext.gameState.itemQueue.addMessage(new StringBuffer().append("\u4F7F\u7528\u4E86").append(GameContext.itemRegistry.getItem(82).getName()).toString());
                graceTicks = 20;
            } else {
                GameContext.gameState.gameView.setOverlay(new GameOverScreen());
            }
        }
    }

    public final void chooseMoveState() {
        // Movement is ignored while scripted, without an animation, or in animation kinds 0, 4 and
        // 5.
        if (inputLocked) {
            return;
        }
        if (super.scripted || currentAnim == null || currentAnim.kind == 4 || currentAnim.kind == 5 || currentAnim.kind == 0) {
            return;
        }
        // Keys 11 and 2 pick direction 0, 13 and 8 direction 1, 10 and 4 direction 2, 12 and 6
        // direction 3; walkMode swaps 0 with 1 and 2 with 3.
        if (scene.keys.isKeyDown((byte) 11) || scene.keys.isKeyDown((byte) 2)) {
            if (!walkMode) {
                startMove(0);
            } else {
                startMove(1);
            }
        } else if (scene.keys.isKeyDown((byte) 13) || scene.keys.isKeyDown((byte) 8)) {
            if (!walkMode) {
                startMove(1);
            } else {
                startMove(0);
            }
        } else if (scene.keys.isKeyDown((byte) 10) || scene.keys.isKeyDown((byte) 4)) {
            if (!walkMode) {
                startMove(2);
            } else {
                startMove(3);
            }
        } else if (scene.keys.isKeyDown((byte) 12) || scene.keys.isKeyDown((byte) 6)) {
            if (!walkMode) {
                startMove(3);
            } else {
                startMove(2);
            }
        } else if (actionKind == 1) {
            setAction(2);
        }
    }

    /**
     * Counts active type-1 moving objects within 48 pixels along each axis and 16 pixels across
     * it, one bucket per direction, and turns only if nothing is in front.
     */
    private void faceNearbyMonsters() {
        byte counts[] = new byte[4];
        boolean foundAdjacent = false;
        Vector targets = GameContext.gameState.entities.getMovingObjects();
        for (int i = 0; i < targets.size(); i++) {
            GameObject o = (GameObject) targets.elementAt(i);
            if (o == this || !((MovingEntity) o).active || o.type != 1) {
                continue;
            }
            // The checks run in order 2, 3, 0, 1 and stop at the first match, so a monster 30
            // pixels left and 10 pixels up counts only for direction 2.
            if (o.x - x <= 0 && o.x - x >= -48 && Math.abs(o.y - y) <= 16) {
                counts[2]++;
                foundAdjacent = true;
                continue;
            }
            if (x - o.x <= 0 && x - o.x >= -48 && Math.abs(o.y - y) <= 16) {
                counts[3]++;
                foundAdjacent = true;
                continue;
            }
            if (o.y - y <= 0 && o.y - y >= -48 && Math.abs(o.x - x) <= 16) {
                counts[0]++;
                foundAdjacent = true;
                continue;
            }
            if (y - o.y <= 0 && y - o.y >= -48 && Math.abs(o.x - x) <= 16) {
                counts[1]++;
                foundAdjacent = true;
            }
        }

        // turn towards the side with the most adjacent monsters if none is in front
        if (counts[state] == 0 && foundAdjacent) {
            // target stays -1 only if every count is 0, which foundAdjacent rules out here.
            int target = -1;
            byte maxTargets = 0;
            // A strict ">" means ties go to the lowest state index.
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] > maxTargets) {
                    maxTargets = counts[i];
                    target = i;
                }
            }

            setDirection(target);
        }
    }

    public final boolean handleAction() {
        // Sends view command 0 first, then decides what the finished animation leads to; every
        // path returns false.
        GameContext.gameState.gameView.onCommand((byte) 0);
        if (super.dead) {
            if (listener != null) {
                listener.onEvent(0, state, this);
            }
            super.sprite.start();
            return false;
        }
        // A running trigger stage ends here and the player returns to state 2.
        if (runningStage != null) {
            runningStage.runSteps();
            setAction(2);
            runningStage = null;
        }
        // With a combo pending, frameIndex moves to the next attack step; with stepCount 3, step 1
        // advances to 2 but step 2 resets to idle because 2 + 1 >= 3.
        if (currentAnim.kind == 0 && comboPending) {
            int steps = currentAnim.stepCount(state);
            if (runningStage != null || frameIndex + 1 >= steps) {
                frameIndex = 0;
                setAction(2);
            } else {
                frameIndex++;
                refreshSprite();
                comboPending = false;
            }
            return false;
        }
        if (currentAnim.kind == 0) {
            setAction(2);
            return false;
        }
        // Kinds 4 and 5 also switch the view's tint off before returning to state 2.
        if (currentAnim.kind == 4 || currentAnim.kind == 5) {
            GameContext.gameState.gameView.tintActive = false;
            setAction(2);
            return false;
        }
        if (currentAnim.kind == 3) {
            setAction(2);
            return false;
        } else {
            return false;
        }
    }

    public final void onExit() {
        // Map layers are unloaded before the parent's exit handling.
        GameContext.gameState.map.unloadLayers();
        super.onExit();
    }

    public final int getStepX() {
        // boostPercent raises the step by integer percent: a step of 3 at 50 percent becomes 3 + 1
        // = 4.
        if (boostPercent == 0) {
            return super.getStepX();
        } else {
            return super.getStepX() + (super.getStepX() * boostPercent) / 100;
        }
    }

    public final int getStepY() {
        if (boostPercent == 0) {
            return super.getStepY();
        } else {
            return super.getStepY() + (super.getStepY() * boostPercent) / 100;
        }
    }

    private void startMove(int i) {
        // Moving the same way already does nothing; otherwise the walk action is set before the
        // direction.
        if (state == i && actionKind == 1) {
            return;
        } else {
            setAction(1);
            setDirection(i);
            return;
        }
    }

    /**
     * Keeps the current actionKind but restarts it at step 0 before rebuilding stages for the
     * page.
     */
    public final void applyPage(int page) {
        this.page = page;
        stageBusy = false;
        frameIndex = 0;
        currentAnim = stateTable[0][actionKind];
        refreshSprite();
        refreshStages();
    }

    public final void onKeyDown(int key) {
        // Keys are ignored while locked, dead or while an unfinished scene is playing.
        if (inputLocked) {
            return;
        }
        if (super.dead) {
            return;
        }
        if (GameContext.gameState.gameView.scene != null && !GameContext.gameState.gameView.scene.isFinished()) {
            return;
        }
        // Keys 15, 16 and 0 request pages 1, 3 and 2, unless action 0 is in progress; update
        // applies the request.
        if (key == 15 && actionKind != 0) {
            requestedPage = 1;
            pageRequested = true;
            return;
        }
        if (key == 16 && actionKind != 0) {
            requestedPage = 3;
            pageRequested = true;
            return;
        }
        if (key == 0 && actionKind != 0) {
            requestedPage = 2;
            pageRequested = true;
            return;
        }
        // Only keys 14 and 5 look for an interaction target.
        if (key != 14 && key != 5) {
            return;
        }
        GameObject found = null;
        for (int i = 0; i < GameContext.gameState.entities.getStaticObjects().size(); i++) {
            GameObject o = (GameObject) GameContext.gameState.entities.getStaticObjects().elementAt(i);
            if (o == GameContext.gameState.hero || (o.type != 1 && o.type != 8)) {
                continue;
            }
            // Type-1 objects must be at most one tile ahead in the facing direction, closer than
            // the two tiles update uses for marking.
            if (o.type != 8) {
                int x1 = o.x / GameContext.gameState.map.tileSize;
                int y1 = o.y / GameContext.gameState.map.tileSize;
                int x2 = x / GameContext.gameState.map.tileSize;
                int y2 = y / GameContext.gameState.map.tileSize;
                if (state == 0 && x1 == x2 && y1 + 1 >= y2 && y1 <= y2 || state == 1 && x1 == x2 && y1 - 1 <= y2 && y1 >= y2 || state == 2 && x1 + 1 >= x2 && x1 <= x2 && y1 == y2 || state == 3 && x1 - 1 <= x2 && x1 >= x2 && y1 == y2) {
                    // The first in-range monster without a script 0 ends the search with no
                    // target.
                    if (((Monster) o).getSkill(0) == null) {
                        found = null;
                        break;
                    }
                    setAction(2);
                    found = o;
                    break;
                }
                continue;
            }
            // Type-8 objects qualify when their animation box overlaps the hero and they lie on
            // the facing side of the hero's position.
            if (((TreasureChest) o).getSkill(0) != null) {
                Animation anim = o.sprite.getAnimation();
                if (anim.boundingBox.intersects(GameContext.gameState.hero.getBoundingBox())) {
                    if (GameContext.gameState.hero.state == 0 && o.y <= GameContext.gameState.hero.y) {
                        setAction(2);
                        found = o;
                        break;
                    }
                    if (GameContext.gameState.hero.state == 1 && o.y >= GameContext.gameState.hero.y) {
                        setAction(2);
                        found = o;
                        break;
                    }
                    if (GameContext.gameState.hero.state == 2 && o.x <= GameContext.gameState.hero.x) {
                        setAction(2);
                        found = o;
                        break;
                    }
                    if (GameContext.gameState.hero.state == 3 && o.x >= GameContext.gameState.hero.x) {
                        setAction(2);
                        found = o;
                        break;
                    }
                }
            }
        }
        // Assigned even when nothing was found, so each press re-evaluates the target.
        targetObject = found;
    }

    public final void cyclePage() {
        // Advances one page and skips disabled ones: from 1 with page 2 disabled and page 3
        // enabled it lands on 3, and from 3 it wraps to 0.
        requestedPage++;
        for (int j = 1; j <= 3; j++) {
            if (requestedPage == j && !triggerEvents[j - 1].done) {
                requestedPage++;
            }
        }

        if (requestedPage > 3) {
            requestedPage = 0;
        }
        pageRequested = true;
    }

    public final void switchPage(int newPage) {
        // A page whose trigger event is disabled is refused; page 0 is always allowed.
        if (newPage > 0 && !triggerEvents[newPage - 1].done) {
            return;
        }
        effect = null;
        // Choosing the current page again turns pages off: layer image 371 is loaded, the overlay
        // sprite is removed and the stage and trigger are cleared.
        if (page == newPage) {
            page = 0;
            Animation a = super.sprite.getAnimation();
            a.layer.images[1] = null;
            GameContext.imageCache.evict(a.layer.frameIds[1]);
            a.layer.frameIds[1] = 371;
            a.layer.images[1] = GameContext.imageCache.getImageById(371);
            GameContext.gameState.lowerSprites.remove(playerSprite);
            if (currentStage != null) {
                currentStage.runSteps();
            }
            currentStage = null;
            pendingTrigger = null;
            clearCombatCounters();
            return;
        }
        // Layer 1 of the sprite gets image newPage + 370, so page 2 loads image 372, after the old
        // image is evicted from the cache.
        Animation a = super.sprite.getAnimation();
        a.layer.images[1] = null;
        GameContext.imageCache.evict(a.layer.frameIds[1]);
        a.layer.frameIds[1] = (short) (newPage + 370);
        a.layer.images[1] = GameContext.imageCache.getImageById(newPage + 370);
        GameContext.gameState.lowerSprites.remove(playerSprite);
        // Switching to page 0 from another page ends the current stage but keeps pendingTrigger.
        if (newPage == 0) {
            page = newPage;
            if (currentStage != null) {
                currentStage.runSteps();
            }
            currentStage = null;
            return;
        }
        // The overlay uses the animation loaded for this page, and addToLayers puts the overlay
        // sprite back now that page is nonzero.
        playerSprite.setAnimation(animations[newPage - 1]);
        page = newPage;
        refreshStages();
        clearCombatCounters();
        addToLayers();
    }

    public final void queueAction(int actionType) {
        // Same guards as onKeyDown: locked input, death and an unfinished scene block queuing.
        if (inputLocked) {
            return;
        }
        if (super.dead) {
            return;
        }
        if (GameContext.gameState.gameView.scene != null && !GameContext.gameState.gameView.scene.isFinished()) {
            return;
        }
        // With a target selected, the attack keys start the target's script 0 and hold it instead
        // of queuing an attack.
        if (targetObject != null && (actionType == 14 || actionType == 5)) {
            if (targetObject != null && (targetObject.type == 1 || targetObject.type == 8)) {
                ScenePlayer touch = ((Monster) targetObject).getSkill(0);
                ((Monster) targetObject).show();
                if (touch != null) {
                    touch.reset();
                    GameContext.gameState.gameView.setScene(touch);
                    holdTarget();
                }
            }
            return;
        }
        pendingAction = actionType;
        // Keys 5 and 14 are both queued as 14 and clear the pressed-key flags.
        if (actionType == 14 || actionType == 5) {
            GameContext.gameState.keys.pressedFlags = 0;
            actionPending = true;
            pendingAction = 14;
        } else if (actionType >= 0 && actionType <= 9) {
            actionPending = true;
        }
    }

    public final void triggerAction(int actionType) {
        // Unlike queueAction, this skips every guard.
        actionPending = true;
        pendingAction = actionType;
    }

    /**
     * Only grows once mission 1 is done. Each call adds 1 + rageRegen, capped at 100.
     */
    public final void regenRage() {
        // With rageRegen 2, rage 97 becomes 100 and rage 98 is capped at 100.
        if (!GameContext.missionTable.getMission(1).done) {
            return;
        }
        rage++;
        rage += rageRegen;
        if (rage >= 100) {
            rage = 100;
        }
    }

    public final boolean attackTarget(GameObject o) {
        // Clamps rage, then, outside a scene, copies this entity's effect onto a type-1 target; it
        // returns false in every case.
        if (rage >= 100) {
            rage = 100;
        }
        if (GameContext.gameState.gameView.scene != null) {
            return false;
        }
        if (effect != null && o.type == 1) {
            ((Monster) o).setOverlay(effect.copy());
        }
        return false;
    }

    public final void takeDamage(GameObject attacker) {
        // While graceTicks counts down, every hit is ignored. The trigger stage sets 10 ticks of
        // this, and the revive item sets 20.
        if (graceTicks > 0) {
            return;
        }
        // Animation kind 0 skips the parent's damage handling, but the damage below still applies.
        if (currentAnim.kind != 0) {
            super.takeDamage(attacker);
        }
        if (GameContext.gameState.gameView.scene != null) {
            if (effect != null) {
                effect.onDetach(attacker);
            }
        }
        // Any hit ends a running trigger stage and drops a pending combo.
        if (runningStage != null) {
            runningStage.runSteps();
            runningStage = null;
            comboPending = false;
        }
        // While frozen the attacker's attack runs and no damage is taken.
        if (frozen) {
            attacker.attackTarget(this);
            return;
        }
        GameContext.gameState.gameView.onCommand((byte) 3);
        int hit = attacker.getAttackValue();
        // An attack value of exactly 0 is lethal: the full current HP is shown and HP drops to 0.
        if (hit == 0) {
            pushValue(hp);
            hp = 0;
            return;
        }
        // Evade 50 gives a threshold of 50 / 5 + 10 = 20 against random(0, 100); a dodge shows a 0
        // entry.
        if (calcEvadeValue() / 5 + 10 > GameContext.gameState.random(0, 100)) {
            pushValue(0);
            return;
        }
        int damage;
        // a negative value carries the critical-hit flag in its top bit
        if (hit < 0) {
            // Masking to 24 bits strips the flag; with raw attack 120, defense 40 and random 25,
            // the damage is 80 + 80 * 25 / 500 = 84, then doubled to 168.
            int dmg = (hit & 0xffffff) - calcDefenseValue();
            if ((dmg += (dmg * GameContext.gameState.random(-50, 50)) / 500) < 0) {
                damage = 1;
            } else {
                // A critical hit doubles the damage and sets the top bit again, so
                // pushValue can show it differently. Only the low 24 bits are taken from
                // hp.
                damage = dmg * 2 | 0x80000000;
            }
        } else {
            // A normal hit of 120 against defense 40 with random 0 deals 80; a negative result
            // becomes 1, while exactly 0 stays 0 and is drawn like a dodge.
            damage = hit - calcDefenseValue();
            if ((damage += (damage * GameContext.gameState.random(-50, 50)) / 500) < 0) {
                damage = 1;
            }
        }
        pushValue(damage);
        // Only the low 24 bits are subtracted, so the flag bit never changes HP.
        hp -= damage & 0xffffff;
        autoHeal();
        // When the attacker's attackTarget returns false the player enters the hit state 4.
        if (attacker.attackTarget(this)) {
            return;
        } else {
            setAction(4);
            return;
        }
    }

    private void autoHeal() {
        // Triggers at or below 40 percent of max HP, so 400 or less when max HP is 1000.
        if (hp > (maxHp * 40) / 100) {
            return;
        }
        if (autoHealItem == null) {
            return;
        }
        // At most one automatic heal per 1000 milliseconds of wall-clock time.
        if (lastHealTime != 0L && System.currentTimeMillis() - lastHealTime < 1000L) {
            return;
        } else {
            lastHealTime = System.currentTimeMillis();
            GameContext.gameState.gameView.fxActive = true;
            autoHealItem.runEffects(true);
            bag.removeAndRefresh(autoHealItem);
            GameContext.gameState.itemQueue.addMessage("\u81EA\u52A8\u4F7F\u7528\u56DE\u590D\u836F");
            return;
        }
    }

    public final boolean hasTask(int taskId) {
        if (tasks.size() == 0) {
            return false;
        }
        // Matches on Stage.index, not list position.
        for (int i = 0; i < tasks.size(); i++) {
            Stage task = (Stage) tasks.elementAt(i);
            if (task.index == taskId) {
                return true;
            }
        }

        return false;
    }

    /**
     * holding pairs this with releaseHeldTarget, which only releases a target that was started here.
     */
    public final void holdTarget() {
        if (targetObject != null) {
            holding = true;
            ((Monster) targetObject).pushDirection();
        }
    }

    public final void releaseHeldTarget() {
        // The target is cleared only when it was held here; an unheld target stays selected.
        if (targetObject != null && holding) {
            ((Monster) targetObject).popDirection();
            holding = false;
            targetObject = null;
        }
    }

    public final boolean hasEquip(EquipItem equip, int minLevel) {
        if (equip == null) {
            return false;
        }
        // The first slot with a matching id decides: a shared item must be at least minLevel, so a
        // shared slot at upgrade 2 fails minLevel 3 without checking other slots.
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != null && equipSlots[i].id == equip.id) {
                if (equip.shared && equipSlots[i].getUpgradeLevel() >= minLevel) {
                    return true;
                }
                if (!equip.shared) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    public final void redrawSprite() {
        // Only the overlay sprite is removed; addToLayers adds it back.
        if (playerSprite != null && page != 0) {
            GameContext.gameState.lowerSprites.remove(playerSprite);
        }
    }

    public final void addToLayers() {
        if (super.sprite == null) {
            return;
        }
        if (!super.sprite.active) {
            super.sprite.active = true;
        }
        // Both sprites are removed before being re-added so repeated calls never add duplicates.
        scene.lowerSprites.remove(super.sprite);
        if (playerSprite != null) {
            GameContext.gameState.lowerSprites.remove(playerSprite);
        }
        super.sprite.setPosition(x, y);
        // A hidden entity still has its sprite position updated but is not added to any layer.
        if (!super.shown) {
            return;
        }
        scene.lowerSprites.add(super.sprite);
        if (playerSprite != null && page != 0) {
            playerSprite.setPosition(x, y);
            GameContext.gameState.lowerSprites.add(playerSprite);
        }
    }

    /**
     * This layout must match load() field for field. Shorts limit hp, maxHp, energy, position and
     * the bonuses to the short range, and level is kept in one byte. A failure is thrown on as a
     * RuntimeException.
     */
    public final void save(DataOutputStream os) {
        try {
            os.writeUTF(name);
            os.writeShort(hp);
            os.writeShort(maxHp);
            os.writeShort(energy);
            os.writeShort(maxEnergy);
            os.writeInt(expAccum);
            os.writeInt(expToNextLevel);
            os.writeInt(money);
            os.writeInt(refinedIron);
            os.writeInt(dragonBones);
            os.writeInt(skillPoints);
            os.writeByte(level);
            // The number of frame ids goes in one byte, followed by each id as a short.
            short frames[] = sprite.getAnimation().layer.frameIds;
            os.writeByte(frames.length);
            for (int k = 0; k < frames.length; k++) {
                os.writeShort(frames[k]);
            }

            os.writeShort(baseDefense);
            os.writeShort(baseAttack);
            os.writeShort(hitStat);
            os.writeShort(critStat);
            os.writeShort(evadeStat);
            // Each slot writes its id or -1 when empty; shared items add an upgrade byte and their
            // own data, which load reads with loadGems.
            for (int k = 0; k < equipSlots.length; k++) {
                if (equipSlots[k] != null) {
                    os.writeShort(equipSlots[k].id);
                    if (equipSlots[k].shared) {
                        os.writeByte(equipSlots[k].getUpgradeLevel());
                        equipSlots[k].save(os);
                    }
                    continue;
                }
                os.writeShort(-1);
            }

            os.writeShort(x);
            os.writeShort(y);
            os.writeShort(maxHpBonus);
            os.writeShort(energyBonus);
            os.writeShort(attackBonus);
            os.writeShort(defenseBonus);
            os.writeShort(critBonus);
            os.writeShort(dodgeBonus);
            os.writeShort(speedBonus);
            // Missions are saved in table order and load reads them back in the same order.
            for (int k = 0; k < GameContext.missionTable.missions.length; k++) {
                GameContext.missionTable.missions[k].saveState(os);
            }
            os.writeShort(tasks.size());
            for (int k = 0; k < tasks.size(); k++) {
                Stage it = (Stage) tasks.elementAt(k);
                os.writeShort(it.index);
            }

            // Positive values are counted in a first pass so the count written ahead matches the
            // entries written in the second; zero or negative values are left out and each value
            // is written as one byte.
            IntMap vars = GameContext.gameState.variables;
            Enumeration values = vars.values.elements();
            int count = 0;
            while (values.hasMoreElements()) {
                if (((Integer) values.nextElement()).intValue() > 0) {
                    count++;
                }
            }
            os.writeShort(count);
            Enumeration keys = vars.values.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                int value = ((Integer) vars.values.get(key)).intValue();
                if (value > 0) {
                    os.writeUTF(key);
                    os.writeByte(value);
                }
            }
            for (int k = 0; k < flags.length; k++) {
                os.writeByte(flags[k] & 0xff);
            }

            try {
                // Bag layout is capacity, item count, items, count of quantities, then the
                // quantities; bag.load must read it the same way.
                os.writeShort(bag.capacity);
                os.writeShort(bag.items.size());
                for (int k = 0; k < bag.items.size(); k++) {
                    EquipItem it = (EquipItem) bag.items.elementAt(k);
                    os.writeShort(it.id);
                    if (it.shared) {
                        os.writeByte(it.getUpgradeLevel());
                        it.save(os);
                    }
                }
                os.writeShort(bag.counts.size());
                for (int k = 0; k < bag.counts.size(); k++) {
                    os.writeShort(((Integer) bag.counts.elementAt(k)).intValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            try {
                // Done flags follow in the order stage, scene and trigger events, which readFlags
                // reads back.
                for (int k = 0; k < stageEvents.length; k++) {
                    os.writeBoolean(stageEvents[k].done);
                }

                for (int k = 0; k < sceneEvents.length; k++) {
                    os.writeBoolean(sceneEvents[k].done);
                }

                for (int k = 0; k < triggerEvents.length; k++) {
                    os.writeBoolean(triggerEvents[k].done);
                }

            } catch (Exception _ex) {
                throw _ex;
            }
            // View level, camera position and page come last, matching the end of load.
            os.writeShort(GameContext.gameState.gameView.levelNumber);
            os.writeShort(GameContext.gameState.gameView.cameraX);
            os.writeShort(GameContext.gameState.gameView.cameraY);
            os.writeByte(page);
        } catch (Exception e) {
            // A record cut short must not be stored as a save: the caller gives up on the slot.
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Any read failure is swallowed, leaving the remaining done flags as they were.
     */
    private void readFlags(DataInputStream is) {
        try {
            for (int j = 0; j < stageEvents.length; j++) {
                stageEvents[j].done = is.readBoolean();
            }

            for (int j = 0; j < sceneEvents.length; j++) {
                sceneEvents[j].done = is.readBoolean();
            }

            for (int j = 0; j < triggerEvents.length; j++) {
                triggerEvents[j].done = is.readBoolean();
            }

        } catch (Exception _ex) {
        }
    }

    public final void load(DataInputStream is) {
        try {
            name = is.readUTF();
            hp = is.readShort();
            maxHp = is.readShort();
            energy = is.readShort();
            maxEnergy = is.readShort();
            expAccum = is.readInt();
            expToNextLevel = is.readInt();
            money = is.readInt();
            refinedIron = is.readInt();
            dragonBones = is.readInt();
            skillPoints = is.readInt();
            // Level is read as a signed byte, matching the single byte save writes.
            level = is.readByte();
            short frames[] = new short[is.readByte()];
            for (int k = 0; k < frames.length; k++) {
                frames[k] = is.readShort();
            }

            // Only frame ids that differ from the current ones have their cached image evicted and
            // cleared, so unchanged images stay loaded.
            short old[] = sprite.getAnimation().layer.frameIds;
            for (int k = 0; k < old.length; k++) {
                if (frames[k] != old[k]) {
                    sprite.getAnimation().layer.images[k] = null;
                    GameContext.imageCache.evict(old[k]);
                    old[k] = frames[k];
                }
            }

            baseDefense = is.readShort();
            baseAttack = is.readShort();
            hitStat = is.readShort();
            critStat = is.readShort();
            evadeStat = is.readShort();
            // A negative id leaves the slot unchanged; shared items are copied before their
            // upgrade and gems are applied so the registry item is not altered.
            for (int k = 0; k < equipSlots.length; k++) {
                int id = is.readShort();
                if (id >= 0) {
                    EquipItem e = (EquipItem) GameContext.itemRegistry.getItem(id);
                    if (e.shared) {
                        int enchantLevel = is.readByte();
                        e = (EquipItem) e.copy();
                        e.setUpgradeLevel(enchantLevel);
                        e.loadGems(is);
                    }
                    equipSlots[k] = e;
                    // Effects are removed before being run again so loading onto an already
                    // equipped entity does not double them.
                    equipSlots[k].removeEffects();
                    equipSlots[k].runEffects(true);
                }
            }

            setPosition(is.readShort(), is.readShort());
            maxHpBonus = is.readShort();
            energyBonus = is.readShort();
            attackBonus = is.readShort();
            defenseBonus = is.readShort();
            critBonus = is.readShort();
            dodgeBonus = is.readShort();
            speedBonus = is.readShort();
            for (int k = 0; k < GameContext.missionTable.missions.length; k++) {
                GameContext.missionTable.missions[k].loadState(is);
            }
            int taskCount = is.readShort();
            for (int k = 0; k < taskCount; k++) {
                int taskId = is.readShort();
                Stage s = GameContext.missionTable.getMission(taskId);
                // Tasks are appended to the existing list without clearing it.
                tasks.addElement(s);
            }

            // The variable map is replaced by a new one, so values absent from the save are gone.
            GameContext.gameState.variables = new IntMap();
            IntMap vars = GameContext.gameState.variables;
            vars.values.clear();
            int varCount = is.readShort();
            for (int k = 0; k < varCount; k++) {
                String key = is.readUTF();
                byte value = is.readByte();
                vars.values.put(key, new Integer(value));
            }
            for (int k = 0; k < flags.length; k++) {
                flags[k] = is.readByte();
            }

            bag.load(is);
            readFlags(is);
            GameContext.gameState.gameView.levelNumber = is.readShort();
            GameContext.gameState.gameView.cameraX = is.readShort();
            GameContext.gameState.gameView.cameraY = is.readShort();
            // Page is forced to 0 so applyPage rebuilds from a clean state, then switchPage
            // applies the saved page; a saved page of 0 equals the current page and takes
            // switchPage's same-page branch.
            page = 0;
            int savedPage = is.readByte();
            refreshStages();
            recomputeStats();
            bag.refreshShortcuts();
            applyPage(page);
            switchPage(savedPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void clearCombatCounters() {
        // Zeroing makes calcEvadeValue and calcCritValue sum equipment again on their next call.
        cachedAttackTotal = 0;
        cachedEvade = 0;
        cachedCrit = 0;
    }

    public final int getAttackValue() {
        int attack = calcAttackTotal();
        // the top bit marks a critical hit
        if (GameContext.gameState.random(0, 100) < calcCritValue() / 5 + 10) {
            attack = attack | Integer.MIN_VALUE;
        }
        return attack;
    }

    public final int calcAttackTotal() {
        // Always summed afresh; the cached field is overwritten, not read.
        int sum = 0;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != null) {
                sum += equipSlots[i].getAttackBonus();
            }
        }

        cachedAttackTotal = baseAttack + sum + attackBonus;
        // While a trigger stage runs, triggerAttackPercent of the base attack is added. Base 100 at 30
        // percent adds 30.
        if (runningStage != null) {
            // With base attack 70, equipment 15, bonus 5 and triggerAttackPercent 30, the total is
            // 90 + 21 = 111.
            cachedAttackTotal += (baseAttack * triggerAttackPercent) / 100;
        }
        return cachedAttackTotal;
    }

    public final int calcDefenseValue() {
        // Computed on every call with no cache.
        int sum = 0;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != null) {
                sum += equipSlots[i].getDefenseBonus();
            }
        }

        return baseDefense + sum + defenseBonus;
    }

    public final int calcEvadeValue() {
        // The cached total stands until clearCombatCounters runs; a true total of 0 is recomputed
        // on every call.
        if (cachedEvade != 0) {
            return cachedEvade;
        }
        int sum = 0;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != null) {
                sum += equipSlots[i].getDodgeBonus();
            }
        }

        // hitBonusExtra is added into evade here.
        cachedEvade = evadeStat + sum + dodgeBonus + hitBonusExtra;
        return cachedEvade;
    }

    public final int calcCritValue() {
        if (cachedCrit != 0) {
            return cachedCrit;
        }
        int sum = 0;
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != null) {
                sum += equipSlots[i].getCritBonus();
            }
        }

        // evadeBonus is added into the crit total here.
        cachedCrit = critStat + sum + critBonus + evadeBonus;
        return cachedCrit;
    }

    public final void paintDamageNumbers(Graphics g) {
        // The entries form a ring buffer from queueHead for queued entries, with indices
        // wrapped by queueSize.
        for (int j = queueHead; j < queueHead + queued; j++) {
            int slot = j % queueSize;
            // Image 4 is the default; a negative (critical) value uses frameSteps[tick] - 1, which
            // is image 0 on its first tick and image 4 afterwards.
            int index = 4;
            if (queueValues[slot] < 0) {
                index = frameSteps[queueFlags[slot]] - 1;
            }
            if (queueValues[slot] != 0) {
                Image img = GameContext.gameState.gameView.images[index];
                // The mask strips the critical flag before the number is drawn.
                int damage = queueValues[slot] & 0xfffff;
                int x = super.x - GameContext.gameState.gameView.cameraX;
                int y = super.y - super.sprite.getAnimation().getHeight() + yOffsets[queueFlags[j % queueSize]] - GameContext.gameState.gameView.cameraY;
                int drift = xDrift[queueFlags[slot]];
                String s = new StringBuffer().append("").append(damage).toString();
                int len = s.length();
                // The image holds ten digit glyphs side by side; digits are spaced one pixel apart
                // and the whole number is centred on the entity.
                int spriteWidth = img.getWidth() / 10;
                int spriteHeight = img.getHeight();
                int digitWidth = spriteWidth + 1;
                int totalWidth = len * digitWidth;
                int xStart = x - totalWidth / 2;
                for (int d = 0; d < len; d++) {
                    // Each digit's glyph column comes from damage divided by Gfx.pow10(10, len - d
                    // - 1), modulo 10, and drift flips sign after each digit so the digits zigzag
                    // vertically.
                    Gfx.drawImageClipped(g, img, xStart + d * digitWidth, y + drift, 
                            spriteWidth * (damage / Gfx.pow10(10, len - d - 1) % 10), 0, spriteWidth, spriteHeight);
                    drift = -drift;
                }

                // Each paint ages the entry by one tick; after six ticks it is popped below.
                queueFlags[slot]++;
                continue;
            }
            // A value of 0 draws image 152 instead of digits, anchored with 17, which is
            // Graphics.HCENTER | Graphics.TOP.
            Image missImage = GameContext.imageCache.getImageById(152);
            int x = super.x - GameContext.gameState.gameView.cameraX;
            int y = super.y - super.sprite.getAnimation().getHeight() + yOffsets[queueFlags[j % queueSize]] - GameContext.gameState.gameView.cameraY;
            g.drawImage(missImage, x, y, 17);
            queueFlags[slot]++;
        }

        // Entries age together in queue order, so only expired ones at the head are popped.
        while (queueFlags[queueHead] >= yOffsets.length) {
            popValue();
        }
    }

    public final void clearSprite() {
        super.sprite = null;
    }

    static {
        // Six entries each, one per tick of a damage number's life.
        yOffsets = new int[]{
            -5, -5, -5, -5, -10, -15
        };
        frameSteps = (new int[]{
            1, 5, 5, 5, 5, 5
        });
        xDrift = (new int[]{
            -1, 1, -1, 0, 0, 0
        });
    }
}
