/*
 * Equipment item: its fixed effects, name, texts, level, cost, rarity and optional icon come from
 * a data stream through load, while up to six extra effect slots and five gem ids are written and
 * read separately by save and loadGems. runEffects zeroes the item's bonus totals, applies the
 * fixed effects in order, then the filled slots, then each inlaid gem's effects, chosen by type;
 * removeEffects undoes the fixed, slot and gem bonuses. copy gives items marked shared their own
 * instance with fresh effect objects, and returns any other item as is. The icon image is static,
 * so every load with an icon and every copy replaces the one image all items draw.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class EquipItem {

    /**
     * When true, copy builds a separate instance; when false, copy returns this same object.
     */
    public boolean shared;
    /**
     * In gemIds, 0 marks an empty gem position, so real gem ids are nonzero.
     */
    public int id = 0;

    // the first effect keeps the current upgrade level
    public final int getUpgradeLevel() {
        // The upgrade level is 1-based while the timeline index is 0-based, so index 0 reads as level 1.
        // This assumes effects[0] is a Timeline.
        return ((Timeline) effects[0]).currentIndex + 1;
    }

    /**
     * Inverse of getUpgradeLevel: level 3 stores index 2. Like the getter, this assumes effects[0]
     * is a Timeline.
     */
    public final void setUpgradeLevel(int level) {
        ((Timeline) effects[0]).currentIndex = level - 1;
    }

    private String description;
    private String name = null;
    public int kind = 0;
    private int imageId = 0;
    /**
     * Static, so all items share whatever image was last set by load or copy; drawIcon uses this
     * one image with each item's own source rectangle.
     */
    private static Image icon = null;

    private int iconSrcX = 0;
    private int iconSrcY = 0;
    public int iconWidth = 0;
    public int iconHeight = 0;

    /**
     * Extra effect slots; null means empty. addRandomEffect fills only the first four, while save
     * and loadGems cover all six.
     */
    private Buff[] slots = new Buff[6];

    public Buff[] effects;

    /**
     * Ids of inlaid gems, looked up in the item registry when effects run or text is built.
     */
    public int[] gemIds = new int[5];

    public int cost;
    public int unlockLevel;

    public int rarity;

    /**
     * Counts fixed effects applied by runEffects: it ends at effects.length after a full run, or
     * at the index of the effect whose apply returned false.
     */
    private int currentIndex;

    /**
     * Gem slots open at each upgrade level, indexed by the level minus one. An index outside 0..8 throws.
     */
    public static final int[] gemSlotsPerLevel = new int[] { 1, 2, 2, 3, 3, 4, 4, 4, 5 };

    /**
     * Joins the text of the fixed effects, the filled slots and the gems, in that order. A space
     * follows a part only if its text is nonempty (gems: always) and it is not the last index of
     * its array, so an empty slot at index 5 puts no space after slot 4.
     */
    private String buildDescription() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < effects.length; i++) {
            Buff eff = effects[i];
            String desc = eff.describe();
            sb.append(desc);
            if (desc.length() > 0 && i != effects.length - 1) {
                sb.append(" ");
            }
        }
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) continue;
            Buff eff = slots[i];
            String desc = eff.describe();
            sb.append(desc);
            if (desc.length() > 0 && i != slots.length - 1) {
                sb.append(" ");
            }
        }

        for (int i = 0; i < gemIds.length; i++) {
            if (gemIds[i] == 0) continue;
            // Each gem is fetched by id, and its own buildDescription is appended after its name,
            // so a gem's fixed effects appear in the text.
            sb.append(new StringBuffer().append("镶嵌").append(GameContext.itemRegistry.getItem(gemIds[i]).getName()).toString()).append("：");
            sb.append(GameContext.itemRegistry.getItem(gemIds[i]).buildDescription());
            if (i != gemIds.length - 1) {
                sb.append(" ");
            }
        }

        return sb.toString();
    }

    /**
     * Rarity 0 gives a pale grey-beige, 1 green, 2 blue, and 3 or any other value red.
     */
    public final int getRarityColor() {
        switch (rarity) {
        case 0:
            return 0xCFCAB6;
        case 1:
            return 0x00FF00;
        case 2:
            return 0x0000FF;
        case 3:
            return 0xFF0000;
        default:
            return 0xff0000;
        }
    }

    /**
     * Undoes what runEffects applied: fixed and slot effects are reset, and for each gem effect of
     * a bonus or skill type the matching clear or detach helper is called. Gem effect types with
     * no case here get no undo step.
     */
    public final void removeEffects() {
        int i;
        for (i = 0; i < effects.length; i++) {
            effects[i].reset();
        }

        for (i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].reset();
            }
        }

        for (i = 0; i < gemIds.length; i++) {
            if (gemIds[i] == 0) continue;
            EquipItem gem = GameContext.itemRegistry.getItem(gemIds[i]);

            for (int j = 0; j < gem.effects.length; j++) {
                Buff gemBuff = gem.effects[j];

                switch (gemBuff.type) {
                case Buff.ADD_LIFE:
                    Buff.clearLifeBonus(this);
                    break;
                case Buff.ADD_POWER:
                    Buff.clearPowerBonus(this);
                    break;
                case Buff.ADD_DEFENSE:
                    Buff.clearDefenseBonus(this);
                    break;
                case Buff.ADD_CRIT:
                    Buff.clearCritBonus(this);
                    break;
                case Buff.ADD_HIT:
                    Buff.clearHitBonus(this);
                    break;
                case Buff.ADD_DODGE:
                    Buff.clearDodgeBonus(this);
                    break;
                case Buff.ATTACH_SKILL:
                    Buff.detachSkill();
                }
            }
        }
    }

    /**
     * Describes the effect at currentIndex, which is only a valid index while it is below
     * effects.length.
     */
    public final String currentEffectText() {
        Buff eff = effects[currentIndex];
        return eff.describe();
    }

    /**
     * Per-item bonus totals filled in by effects such as gemBuff.addAttack(this) and read through
     * the getters below.
     */
    protected int attackBonus;
    protected int defenseBonus;
    protected int hitBonus;
    protected int critBonus;
    protected int dodgeBonus;
    protected int speedBonus;
    protected int lifeBonus;
    protected int powerBonus;

    public final void resetBonuses() {
        attackBonus = 0;
        speedBonus = 0;
        dodgeBonus = 0;
        defenseBonus = 0;
        critBonus = 0;
        lifeBonus = 0;
        powerBonus = 0;
        hitBonus = 0;
    }

    public final boolean runEffects(boolean inBattle) {
        // Zeroing first makes each run rebuild the totals instead of adding to those of an earlier
        // run.
        resetBonuses();

        currentIndex = 0;
        boolean result = true;
        for (int effectIndex = 0; effectIndex < this.effects.length; effectIndex++) {
            // The first fixed effect whose apply returns false ends the run at once: slots and
            // gems are skipped, currentIndex stays on that effect, and false is returned.
            if (!(result = this.effects[effectIndex].apply(inBattle))) {
                return result;
            }

            currentIndex++;
        }

        int j;
        for (j = 0; j < slots.length; j++) {
            if (slots[j] != null) {
                // Slot effects cannot stop the run; their apply results are ignored.
                slots[j].apply(inBattle);
            }
        }

        for (j = 0; j < gemIds.length; j++) {
            if (gemIds[j] == 0) continue;
            // Gem effects are dispatched by type to Buff helpers; the stat-adding ones receive
            // this item, so the gem's bonuses land in this item's totals.
            EquipItem gem = GameContext.itemRegistry.getItem(gemIds[j]);

            for (int gemEffectIndex = 0; gemEffectIndex < gem.effects.length; gemEffectIndex++) {
                Buff gemBuff = gem.effects[gemEffectIndex];

                switch (gemBuff.type) {
                case Buff.RESTORE_LIFE:
                    gemBuff.restoreLife();
                    break;
                case Buff.REFILL_LIFE:
                    Buff.refillLife(inBattle);
                    break;
                case Buff.RESTORE_POWER:
                    gemBuff.restorePower(inBattle);
                    break;
                case Buff.REFILL_POWER:
                    Buff.refillPower(inBattle);
                    break;
                case Buff.ADD_LIFE:
                    gemBuff.addLife(this, inBattle);
                    break;
                case Buff.ADD_POWER:
                    gemBuff.addPower(this, inBattle);
                    break;
                case Buff.ADD_ATTACK:
                    gemBuff.addAttack(this);
                    break;
                case Buff.ADD_DEFENSE:
                    gemBuff.addDefense(this);
                    break;
                case Buff.ADD_CRIT:
                    gemBuff.addCrit(this);
                    break;
                case Buff.ADD_HIT:
                    gemBuff.addHit(this);
                    break;
                case Buff.ADD_DODGE:
                    gemBuff.addDodge(this);
                    break;
                case Buff.CLEAR_BAD_STATUS:
                    Buff.clearBadStatus(inBattle);
                    break;
                case Buff.ATTACH_SKILL:
                    gemBuff.attachSkill();
                    break;
                case Buff.ADD_SPEED:
                    gemBuff.addSpeed(this, inBattle);
                    break;
                case Buff.PLAY_SOUND:
                    gemBuff.playSound();
                    break;
                case Buff.SHUFFLE_TILES:
                    gemBuff.shuffleFrames(inBattle);
                    break;
                case Buff.REVIVE:
                    Buff.revive();
                }
            }
        }


        // True unless a fixed effect failed.
        return result;
    }

    /**
     * Reads a short id, two UTF strings, an unsigned byte level, an unsigned short cost, a byte
     * rarity, a short effect count, then per effect a short type followed by that effect's own
     * data, then a flag and, if set, five shorts for the icon.
     */
    public final void load(DataInputStream input) throws IOException {
        this.id = input.readShort();
        this.name = input.readUTF();
        this.description = input.readUTF();
        this.unlockLevel = input.read();
        // Masked so costs above 32767 stay positive: a stored 40000 reads as 40000, not -25536.
        this.cost = input.readShort() & 0xffff;
        this.rarity = input.read();
        int effectCount = input.readShort();
        this.effects = new Buff[effectCount];

        for (int i = 0; i < effectCount; i++) {
            Buff e;
            // An effect type buildBuff cannot build ends loading here: later effect entries stay
            // null and no icon data is read.
            if ((e = ItemRegistry.buildBuff(this, input.readShort())) == null) {
                return;
            }
            e.read(input);
            this.effects[i] = e;
        }

        if (input.readBoolean()) {
            this.imageId = input.readShort();
            // Assigns the static icon, so the image changes for every item.
            icon = GameContext.imageCache.getImageById(this.imageId);

            this.iconSrcX = input.readShort();
            this.iconSrcY = input.readShort();

            this.iconWidth = input.readShort();
            this.iconHeight = input.readShort();
        }

    }

    public void drawIcon(Graphics g, int x, int y) {
        // Nothing is drawn until some item has set the shared icon.
        if (icon == null) return;
        Gfx.drawImageRegion(g, icon, this.iconSrcX, this.iconSrcY, this.iconWidth, this.iconHeight, Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);

    }

    public String getName() {
        return this.name;
    }

    public final int getKind() {
        return this.kind;
    }

    /**
     * Produces the effect text, '&', the stored description, '&', and, only for a nonzero unlock
     * level, a level note; for level 10 that is "...&desc&(等级到达10级可用)".
     */
    public final String getFullDescription() {
        StringBuffer result = new StringBuffer();
        result.append(buildDescription());
        result.append('&');
        result.append(this.description);
        result.append('&');
        if (this.unlockLevel != 0) {
            result.append(new StringBuffer().append("(等级到达").append(this.unlockLevel).append("级可用)").toString());
        }
        return result.toString();
    }

    public final int getAttackBonus() {
        return this.attackBonus;
    }

    public final int getDefenseBonus() {
        return this.defenseBonus;
    }

    public final int getHitBonus() {
        return this.hitBonus;
    }

    public final int getCritBonus() {
        return this.critBonus;
    }

    public final int getDodgeBonus() {
        return this.dodgeBonus;
    }

    public final int getLifeBonus() {
        return this.lifeBonus;
    }

    /**
     * Effects and slots are rebuilt with copyFor(result) so the copies belong to the new item, and
     * gemIds get a new array, so inlaying gems in the copy leaves the source untouched.
     */
    public final EquipItem copy() {
        if (!this.shared) return this;
        EquipItem result = new EquipItem();
        result.kind = this.kind;
        int i = 0;

        result.effects = new Buff[this.effects.length];
        for (i = 0; i < this.effects.length; i++) {
            result.effects[i] = this.effects[i].copyFor(result);
        }

        result.slots = new Buff[this.slots.length];
        for (i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null) {
                result.slots[i] = this.slots[i].copyFor(result);
            }
        }

        result.name = this.name;
        result.description = this.description;
        result.id = this.id;
        result.unlockLevel = this.unlockLevel;
        result.cost = this.cost;
        result.rarity = this.rarity;
        result.imageId = this.imageId;
        result.iconSrcX = this.iconSrcX;
        result.iconSrcY = this.iconSrcY;
        result.iconWidth = this.iconWidth;
        result.iconHeight = this.iconHeight;
        // Sets the shared static icon from the stored image id; the copy keeps the same imageId
        // and icon rectangle.
        icon = GameContext.imageCache.getImageById(this.imageId);

        result.shared = this.shared;
        result.gemIds = new int[this.gemIds.length];
        for (i = 0; i < this.gemIds.length; i++) {
            result.gemIds[i] = this.gemIds[i];
        }
        return result;
    }

    /**
     * Writes six slot entries, -1 for an empty slot and otherwise the type, then five gem ids as
     * shorts; loadGems reads this same layout. Any exception ends writing silently.
     */
    public final void save(DataOutputStream output) {
        try {
            for (int i = 0; i < this.slots.length; i++) {
                if (this.slots[i] == null) {
                    output.writeShort(-1);
                    continue;
                }

                output.writeShort(this.slots[i].type);
                Buff eff = this.slots[i];

                switch (eff.type) {
                case Buff.ADD_LIFE:
                    // Only these five types write an int after their type; a slot of any other
                    // type writes just its type.
                    output.writeInt(eff.hp);
                    break;
                case Buff.ADD_POWER:
                    output.writeInt(eff.mp);
                    break;
                case Buff.ADD_CRIT:
                    output.writeInt(eff.rate);
                    break;
                case Buff.ADD_HIT:
                    output.writeInt(eff.rate);
                    break;
                case Buff.ADD_DODGE:
                    output.writeInt(eff.rate);
                    break;
                }
            }


            for (int i = 0; i < this.gemIds.length; i++) {
                output.writeShort(this.gemIds[i]);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Mirrors save: for each nonempty slot, buildBuff creates the effect and its read consumes the
     * payload, then the five gem ids are read. An exception stops reading silently, leaving the
     * remaining slots and ids as they were.
     */
    public final void loadGems(DataInputStream input) {
        try {
            for (int i = 0; i < this.slots.length; i++) {
                short buffType = input.readShort();
                if (buffType != -1) {
                    this.slots[i] = ItemRegistry.buildBuff(this, buffType);
                    this.slots[i].read(input);
                }
            }

            for (int i = 0; i < this.gemIds.length; i++) {
                this.gemIds[i] = input.readShort();
            }
        } catch (Exception e) {
        }
    }

    // random effect
    public final String addRandomEffect() {
        try {
            // The type array and payload array are matched by index, and the random index also
            // picks the slot, so each of the four types has its own slot.
            int[] buffTypes = new int[] { Buff.ADD_LIFE, Buff.ADD_CRIT, Buff.ADD_HIT, Buff.ADD_DODGE };
            byte[][] payloads = new byte[][] { { 0, 0, 0, 35 }, { 0, 0, 0, 1 }, { 0, 0, 0, 1 }, { 0, 0, 0, 1 } };

            int i = GameContext.gameState.random(0, buffTypes.length - 1);
            if (this.slots[i] != null) {
                // Drawing a slot that is already filled adds nothing and returns null; any
                // exception also returns null.
                return null;
            } else {
                // The payload goes through the same read method used for saved slot data.
                this.slots[i] = ItemRegistry.buildBuff(this, buffTypes[i]);
                this.slots[i].read(new DataInputStream(new ByteArrayInputStream(payloads[i])));
                return this.slots[i].describe();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
