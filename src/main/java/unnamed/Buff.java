/*
 * Buff holds one typed effect, loaded from a data stream and later applied either to the hero in
 * GameContext.gameState or to the bonus fields of an EquipItem target. The type must be set before
 * read, because read consumes only the value that type uses. Then apply sends control to the
 * matching handler. reset clears what the stat handlers added to the target. copyFor gives each
 * target its own instance where the effect keeps per-target state, and describe builds a display
 * label from the type and its amount.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Buff {

	/**
	 * Type codes kept in type; a code with no constant here, such as 15, falls to the default
	 * branch of apply, copyFor and describe.
	 */
	public static final int RESTORE_LIFE = 0;
	public static final int REFILL_LIFE = 1;
	public static final int RESTORE_POWER = 2;
	public static final int REFILL_POWER = 3;
	public static final int ADD_LIFE = 4;
	public static final int ADD_POWER = 5;
	public static final int ADD_ATTACK = 6;
	public static final int ADD_DEFENSE = 7;
	public static final int ADD_CRIT = 8;
	public static final int ADD_HIT = 9;
	public static final int ADD_DODGE = 10;
	public static final int CLEAR_BAD_STATUS = 11;
	public static final int ATTACH_SKILL = 12;
	public static final int ADD_SPEED = 13;
	public static final int PLAY_SOUND = 14;
	public static final int ADD_IMMUNITY = 17;
	public static final int SHUFFLE_TILES = 19;
	public static final int REVIVE = 20;

	public int type; // RESTORE_LIFE ... REVIVE
	public EquipItem target;

	/**
	 * hp is shared by RESTORE_LIFE and ADD_LIFE, and mp by RESTORE_POWER and ADD_POWER.
	 */
	int hp = 0;
	int mp;
	private int attack;
	private int defense;
	/**
	 * rate is shared by ADD_CRIT, ADD_HIT and ADD_DODGE, so a single Buff carries only one of
	 * these rates.
	 */
	public int rate;
	private int speed;
	private Element skill;
	private String soundName;
	private ScenePlayer sound;
	private int immunity;

	// frame ids written into the last slots of the tile layer
	private int[] order;

	/**
	 * Reads the payload for the current type only; REVIVE and CLEAR_BAD_STATUS consume no bytes,
	 * so the stream must match type exactly or every later field is misread.
	 */
	void read(DataInputStream ds) throws IOException {
		switch (type) {
		case RESTORE_LIFE:
		case ADD_LIFE:
			hp = ds.readInt();
			break;
		case RESTORE_POWER:
		case ADD_POWER:
			mp = ds.readInt();
			break;
		case ADD_ATTACK:
			attack = ds.readInt();
			break;
		case ADD_DEFENSE:
			defense = ds.readInt();
			break;
		case ADD_CRIT:
			rate = ds.readInt();
			break;
		case ADD_HIT:
			rate = ds.readInt();
			break;
		case ADD_DODGE:
			rate = ds.readInt();
			break;
		case ATTACH_SKILL:
			skill = new ObjectReader(ds).read();
			break;
		case REFILL_LIFE:
		case REFILL_POWER:
			// the stored value is not used
			ds.readInt();
			break;
		case CLEAR_BAD_STATUS:
			break;
		case ADD_IMMUNITY:
			// Read as a signed byte; apply does nothing with it for ADD_IMMUNITY.
			immunity = ds.readByte();
			break;
		case ADD_SPEED:
			speed = ds.readInt();
			break;
		case PLAY_SOUND:
			soundName = ds.readUTF();
			// The sound resource is opened here at load time, so playSound only restarts it.
			sound = FileStore.openResource(soundName);
			break;
		case SHUFFLE_TILES:
			// The count is a signed byte, so at most 127 frame ids follow, each as a short.
			int len = ds.readByte();
			order = new int[len];
			for (int i = 0; i < len; i++)
				order[i] = ds.readShort();
			break;
		}
	}

	/**
	 * Returns the handler's result: true for every handled type except addPower outside battle,
	 * which returns false, and false for an unknown type.
	 */
	public boolean apply(boolean inBattle) {
		switch (type) {
		case RESTORE_LIFE:
			return restoreLife();
		case REFILL_LIFE:
			return refillLife(inBattle);
		case RESTORE_POWER:
			return restorePower(inBattle);
		case REFILL_POWER:
			return refillPower(inBattle);
		case ADD_LIFE:
			return addLife(target, inBattle);
		case ADD_POWER:
			return addPower(target, inBattle);
		case ADD_ATTACK:
			return addAttack(target);
		case ADD_DEFENSE:
			return addDefense(target);
		case ADD_CRIT:
			return addCrit(target);
		case ADD_HIT:
			return addHit(target);
		case ADD_DODGE:
			return addDodge(target);
		case CLEAR_BAD_STATUS:
			return clearBadStatus(inBattle);
		case ATTACH_SKILL:
			return attachSkill();
		case ADD_IMMUNITY:
			return true;
		case ADD_SPEED:
			return addSpeed(target, inBattle);
		case PLAY_SOUND:
			return playSound();
		case SHUFFLE_TILES:
			return shuffleFrames(inBattle);
		case REVIVE:
			return revive();
		default:
			return false;
		}
	}

	/**
	 * Undoes only the target-side bonuses of the stat types; every type not listed is left
	 * unchanged.
	 */
	public void reset() {
		switch (type) {
		case ADD_LIFE:
			clearLifeBonus(target);
			break;
		case ADD_POWER:
			clearPowerBonus(target);
			break;
		case ADD_ATTACK:
			target.attackBonus = 0;
			break;
		case ADD_DEFENSE:
			clearDefenseBonus(target);
			break;
		case ADD_CRIT:
			clearCritBonus(target);
			break;
		case ADD_HIT:
			clearHitBonus(target);
			break;
		case ADD_DODGE:
			clearDodgeBonus(target);
			break;
		case ATTACH_SKILL:
			detachSkill();
			break;
		}
	}

	/**
	 * Types that act only on the hero return this shared instance; per-target types get a fresh
	 * Buff with the new target and their own amount; SHUFFLE_TILES shares the same order array;
	 * REVIVE carries only its type; unknown types give null.
	 */
	public Buff copyFor(EquipItem target) {
		switch (type) {
		case RESTORE_LIFE:
		case REFILL_LIFE:
		case RESTORE_POWER:
		case REFILL_POWER:
		case CLEAR_BAD_STATUS:
		case ATTACH_SKILL:
		case PLAY_SOUND:
		case ADD_IMMUNITY:
			return this;
		case ADD_LIFE: {
			Buff copy = new Buff();
			copy.target = target;
			copy.type = type;
			copy.hp = hp;
			return copy;
		}
		case ADD_POWER: {
			Buff copy = new Buff();
			copy.target = target;
			copy.mp = mp;
			copy.type = type;
			return copy;
		}
		case ADD_ATTACK: {
			Buff copy = new Buff();
			copy.target = target;
			copy.attack = attack;
			copy.type = type;
			return copy;
		}
		case ADD_DEFENSE: {
			Buff copy = new Buff();
			copy.target = target;
			copy.defense = defense;
			copy.type = type;
			return copy;
		}
		case ADD_CRIT:
		case ADD_HIT:
		case ADD_DODGE: {
			Buff copy = new Buff();
			copy.target = target;
			copy.rate = rate;
			copy.type = type;
			return copy;
		}
		case ADD_SPEED: {
			Buff copy = new Buff();
			copy.target = target;
			copy.speed = speed;
			copy.type = type;
			return copy;
		}
		case SHUFFLE_TILES: {
			Buff copy = new Buff();
			copy.order = order;
			copy.type = type;
			return copy;
		}
		case REVIVE: {
			Buff copy = new Buff();
			copy.type = type;
			return copy;
		}
		default:
			return null;
		}
	}

	/**
	 * Each label is followed by its amount; for example, ADD_SPEED with speed 20 ends in ":20%",
	 * and ATTACH_SKILL, SHUFFLE_TILES and PLAY_SOUND give an empty string.
	 */
	public String describe() {
		switch (type) {
		case RESTORE_LIFE:
			return "补充生命:" + hp;
		case REFILL_LIFE:
			return "补满生命";
		case RESTORE_POWER:
			return "补充内力" + mp;
		case REFILL_POWER:
			return "补满内力";
		case ADD_LIFE:
			return "增加生命上限" + hp;
		case ADD_POWER:
			return "增加内力最大值" + mp;
		case ADD_ATTACK:
			return "增加攻击力" + attack;
		case ADD_DEFENSE:
			return "增加防御力" + defense;
		case ADD_CRIT:
			return "增加暴击率" + rate;
		case ADD_HIT:
			return "增加命中" + rate;
		case ADD_DODGE:
			return "增加闪避" + rate;
		case CLEAR_BAD_STATUS:
			return "清除主角不良状态";
		case ATTACH_SKILL:
			return "";
		case ADD_SPEED:
			return "增加速度:" + speed + "%";
		case ADD_IMMUNITY:
			return "免疫负面效果";
		case SHUFFLE_TILES:
			return "";
		case PLAY_SOUND:
			return "";
		case REVIVE:
			return "复活主角";
		default:
			return "";
		}
	}

	public void setTarget(EquipItem target) {
		this.target = target;
	}

	/**
	 * 补充主角生命
	 */
	public final boolean restoreLife() {
		// Unlike the other restore handlers, this applies whether or not a battle is running.
		GameContext.gameState.hero.heal(hp);
		return true;
	}

	/**
	 * 补满主角生命
	 */
	public static boolean refillLife(boolean inBattle) {
		// Outside battle this and the similar handlers report success without changing anything.
		if (!inBattle)
			return true;

		GameContext.gameState.hero.restoreHealth();
		return true;
	}

	/**
	 * 补充主角内力
	 */
	public final boolean restorePower(boolean inBattle) {
		if (!inBattle)
			return true;

		GameContext.gameState.hero.restoreEnergy(mp);
		return true;
	}

	/**
	 * 补满主角内力
	 */
	public static boolean refillPower(boolean inBattle) {
		if (!inBattle)
			return true;

		GameContext.gameState.hero.resetRage();
		return true;
	}

	/**
	 * 增加体力上限
	 */
	public final boolean addLife(EquipItem buffHolder, boolean inBattle) {
		// The holder bonus grows before the battle check, so it also accumulates outside battle;
		// for example, hp 50 applied twice gives lifeBonus 100, and reset sets it back to 0.
		buffHolder.lifeBonus += hp;

		if (!inBattle) {
			return true;
		}

		// Kind 0 also raises the player's max life bonus and recomputes stats; reset does not
		// undo this part.
		if (buffHolder.kind == 0) {
			GameContext.gameState.hero.maxHpBonus += hp;
			GameContext.gameState.hero.recomputeStats();
		}

		return true;
	}

	public static void clearLifeBonus(EquipItem buffHolder) {
		buffHolder.lifeBonus = 0;
	}

	/**
	 * 增加内力最大值
	 */
	public final boolean addPower(EquipItem buffHolder, boolean inBattle) {
		buffHolder.powerBonus += mp;

		if (!inBattle) {
			// powerBonus has already been raised at this point, yet the result is false.
			return false;
		}

		if (buffHolder.kind == 0) {
			GameContext.gameState.hero.energyBonus += mp;
			GameContext.gameState.hero.recomputeStats();
		}

		return true;
	}

	public static void clearPowerBonus(EquipItem buffHolder) {
		buffHolder.powerBonus = 0;
	}

	/**
	 * 增加攻击力
	 */
	public final boolean addAttack(EquipItem buffHolder) {
		// Kind 0 changes the player's attack directly and nothing in reset reverts it; other
		// kinds go to attackBonus, which reset clears.
		if (buffHolder.kind == 0) {
			GameContext.gameState.hero.attackBonus += attack;
			return true;
		}

		buffHolder.attackBonus += attack;
		return true;

	}

	// 增加防御力
	public final boolean addDefense(EquipItem buffHolder) {
		// Same split as addAttack: kind 0 changes the hero's defenseBonus, and other kinds change
		// the holder's defenseBonus, which reset clears.
		if (buffHolder.kind == 0) {
			GameContext.gameState.hero.defenseBonus += defense;
			return true;
		}

		buffHolder.defenseBonus += defense;
		return true;

	}

	public static void clearDefenseBonus(EquipItem holder) {
		holder.defenseBonus = 0;
	}

	/**
	 * 增加暴击率
	 */
	public final boolean addCrit(EquipItem buffHolder) {
		if (buffHolder.kind == 0) {
			GameContext.gameState.hero.critBonus += rate;
			// Capped at 100, e.g. 95 plus 10 gives 100; only the kind-0 path is capped.
			if (GameContext.gameState.hero.critBonus > 100) {
				GameContext.gameState.hero.critBonus = 100;
			}
			return true;
		}

		buffHolder.critBonus += rate;
		return true;

	}

	public static void clearCritBonus(EquipItem holder) {
		holder.critBonus = 0;
	}

	/**
	 * 增加命中率
	 */
	public final boolean addHit(EquipItem buffHolder) {
		if (buffHolder.kind == 0) {
			// The hero's hitBonusExtra is capped at 100; the holder's hitBonus below has no cap.
			GameContext.gameState.hero.hitBonusExtra += rate;
			if (GameContext.gameState.hero.hitBonusExtra > 100) {
				GameContext.gameState.hero.hitBonusExtra = 100;
			}
			return true;
		}

		buffHolder.hitBonus += rate;
		return true;

	}

	public static void clearHitBonus(EquipItem holder) {
		holder.hitBonus = 0;
	}

	/**
	 * 增加闪避率
	 */
	public final boolean addDodge(EquipItem buffHolder) {
		if (buffHolder.kind == 0) {
			// The dodge path works the same way, with only the hero's value capped at 100.
			GameContext.gameState.hero.dodgeBonus += rate;
			if (GameContext.gameState.hero.dodgeBonus > 100) {
				GameContext.gameState.hero.dodgeBonus = 100;
			}
			return true;
		}

		buffHolder.dodgeBonus += rate;
		return true;

	}

	public static void clearDodgeBonus(EquipItem holder) {
		holder.dodgeBonus = 0;
	}

	/**
	 * 提升速度
	 */
	public final boolean addSpeed(EquipItem buffHolder, boolean inBattle) {
		if (!inBattle) {
			return true;
		}

		// There is no kind check here, so the bonus always goes to the holder's speedBonus.
		buffHolder.speedBonus += speed;

		return true;
	}

	/**
	 * 清除主角异常状态
	 */
	public static boolean clearBadStatus(boolean inBattle) {
		if (!inBattle)
			return true;

		// This uses the same call as detachSkill, so it also removes any skill set by attachSkill.
		GameContext.gameState.hero.clearActiveItem();
		return true;
	}

	/**
	 * 为主角添加一个主动技能
	 */
	public final boolean attachSkill() {
		// A copy is stored so that the loaded skill stays unchanged, and it replaces any active
		// item already held.
		GameContext.gameState.hero.activeItem = skill.copy();

		return true;
	}

	public static void detachSkill() {
		GameContext.gameState.hero.clearActiveItem();
	}

	public final boolean playSound() {
		// reset before run makes the sound start from the beginning on each use.
		sound.reset();
		sound.run();
		return true;
	}

	/**
	 * replace the last frames of the hero's tile layer with the frame ids in
	 * order, evicting the cached images of the replaced frames
	 */
	public final boolean shuffleFrames(boolean inBattle) {
		if (!inBattle)
			return true;

		Player2 player = GameContext.gameState.hero;
		TileLayer layer = player.sprite.getAnimation().layer;

		// Slots are filled from the end: with 10 frames and order {7, 9}, frameIds[9] becomes 7
		// and frameIds[8] becomes 9. The old id is evicted before it is overwritten, and the image
		// slot is cleared so the old frame's image is not kept there.
		for (int j = 0; j < order.length; j++) {
			int k = order[j];
			GameContext.imageCache.evict(layer.frameIds[layer.frameIds.length - j - 1]);
			layer.frameIds[layer.frameIds.length - j - 1] = (short) k;
			layer.images[layer.images.length - j - 1] = null;
		}

		return true;
	}

	public static boolean revive() {
		// Healing by maxHp and restoring maxEnergy refills both, and clearing the overlay removes
		// whatever the game view was showing on top.
		GameContext.gameState.hero.heal(GameContext.gameState.hero.maxHp);
		GameContext.gameState.hero.restoreEnergy(GameContext.gameState.hero.maxEnergy);
		GameContext.gameState.gameView.overlay = null;
		return true;
	}
}
