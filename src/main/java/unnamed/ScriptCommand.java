/*
 * Each instance holds the operands of one script command for a ScenePlayer. A read method fills
 * them from a DataReader, and execute() switches on opcode to act on the shared
 * GameContext.gameState: entities, hero, variables, map and view. Commands that must wait pause
 * their runner and register this object as the listener of an overlay, mover, sprite, timer or
 * worker. onEvent later receives that callback, switches on the same opcode and resumes the runner
 * once the action is done. The order is therefore read, execute, then one or more onEvent calls,
 * and several fields are reused with different meanings by different opcodes.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Acts as the Listener for every object it hands itself to, so one onEvent switch handles the
 * callbacks for all opcodes; onEvent uses the opcode field, not the caller, to decide what an
 * event means.
 */
public final class ScriptCommand implements Listener {
	/**
	 * The scene player that owns this command.
	 */
	ScenePlayer runner = null;
	/**
	 * Command opcode.
	 */
	int opcode = 0;
	/**
	 * Tag passed to the Monster constructor by opcode 3 and to the GameProgress trigger created by
	 * opcode 31.
	 */
	String tagName = null;
	String elementName = null;
	int monsterType;
	/**
	 * Direction applied by opcode 4 to the named object.
	 */
	int facing = 1;
	/**
	 * Target coordinates for opcode 5 and camera target for opcode 18; startCutscene uses them as
	 * the cutscene sprite position. Opcode 5 treats posX and posY both equal to -1 as "place in
	 * front of the hero".
	 */
	int posX = 0;
	int posY = 0;
	/**
	 * Opcode 5 copies this to a MovingEntity only to switch fixed on; a false value never clears
	 * it.
	 */
	boolean fixed;
	boolean visible = false;
	/**
	 * Parallel to xPositions and yPositions, one entry per sprite. readPositionTable stores
	 * coordinates there, but readActors stores the two ids passed to loadAnimation, not positions.
	 */
	private String[] elementNames = null;
	private int[] xPositions = null;
	private int[] yPositions = null;
	/**
	 * Number of sprites that reported reaching their target.
	 */
	private int arrivedCount;
	/**
	 * Static, so one sprite is shared by every command: showDialog moves it above the speaker and
	 * the opcode 8 callback removes it again.
	 */
	static Sprite sharedSprite;
	private boolean avatarOnLeft;
	private int avatarIndex = 0;
	private int avatarAction = 0;
	/**
	 * Whole dialog text. The four arrays below are parallel, one entry per segment, giving a start
	 * index and length in textChars, a color and a line-break flag.
	 */
	private char[] textChars = null;
	private int[] charStarts = null;
	private int[] charCounts = null;
	private int[] lineColors = null;
	private boolean[] lineBreaks = null;
	boolean paused = false;
	String stageName = null;
	/**
	 * Tested by opcodes 12 and 13, whose jump is taken when evaluate() returns 0.
	 */
	ConditionPair condition = null;
	String varName = null;
	int varValue = 0;
	boolean solid;
	String resourceName = null;
	/**
	 * Digit of the key a message waits for in showMessage, and the script slot passed to setSkills
	 * in setSpriteScript.
	 */
	int digitValue;
	String spriteName = "";
	String varKey = "";
	private int animAction;
	/**
	 * Filled only while animateActors runs; it is set back to null at the end.
	 */
	private MovingEntity[] actorList;
	int missionId;
	private Stage activeTask;
	String sceneName;
	int slotIndex;
	int slotDelta;
	private String[] choices;
	boolean gain;
	int itemId;
	/**
	 * Item count for opcode 30, and the number of callbacks opcode 64 waits for before resuming.
	 */
	int slotCount;
	int triggerX;
	int triggerY;
	/**
	 * Static counter shared by all commands and bumped for every chest and every spike copy, so
	 * generated names carry a number not used before.
	 */
	private static int globalCounter;
	private int chestX;
	private int chestY;
	/**
	 * Resource names for the chest's two script slots; the value "null.dat" gives that slot null.
	 */
	private String firstScriptFile;
	private String secondScriptFile;
	boolean isSpecial;
	private boolean learn;
	private int skillTree;
	private int skillIndex;
	int levelGain;
	/**
	 * Its meaning depends on opcode: whether the runner waits (cutscene, actor animation), whether
	 * the camera jumps instead of scrolling (opcodes 18 and 48), and whether playMusic acts at
	 * all.
	 */
	boolean skipMode;
	String musicFile;
	boolean flashing;
	int flashColor;
	boolean stopAll;
	RoleData spriteFactory;
	private Monster boundSprite;
	/**
	 * Index into pathX, pathY and pathDelays of the node the bound sprite is heading for; it wraps
	 * to 0 after the last node.
	 */
	private int pathIndex;
	/**
	 * Path nodes for opcode 40. Opcodes 63 and 64 reuse pathX and pathY as spawn positions, one
	 * object per entry.
	 */
	public int[] pathX;
	public int[] pathY;
	private int[] pathDelays;
	int stepSize;
	int stepCount;
	GameObject targetSprite;
	int delayTicks;
	/**
	 * Starts true. changeAttribute sets it false when it has just set a first-time variable, so
	 * the next opcode 43 callback opens the menu hint instead of resuming. The opcode 30 callback
	 * sets it true when it shows its guide.
	 */
	private boolean firstRun = true;
	/**
	 * Increase versus decrease for opcode 43; showMessage reuses it as "wait for a number key".
	 */
	boolean increaseFlag;
	int attrType;
	int attrAmount;
	boolean refreshFlag;
	String textMessage;
	int heroAction;
	private String[] targetNames = null;
	private int[] moveDirs = null;
	boolean selectFlag;
	private int[] itemIds;
	int imageIndex;
	/**
	 * Parallel to cellNames and cellKeys; entries stay null for names with no matching object.
	 */
	private Sprite[] cellArray;
	private String[] cellNames;
	private int[] cellKeys;
	private int imageId;
	private String[] textLines;
	private int[][] colorRanges;
	boolean muteFlag;
	int heroPage;
	boolean stagesEnabled;
	/**
	 * Level passed by opcode 60, and the count of finished actor animations for opcode 20.
	 */
	int frameCount;
	/**
	 * Set when either chest coordinate fails to parse and never cleared here, so createChest then
	 * reads both coordinates as variable names.
	 */
	private boolean parseFailed;
	private String chestXText;
	private String chestYText;
	/**
	 * Value written into currentIndex of the first effect of a per-instance item copy in
	 * changeItems.
	 */
	int stepValue;
	private short[] tileXs;
	private short[] tileYs;
	int jumpIndex;

	private void setHeroLevel() {
		GameContext.gameState.hero.setLevel(frameCount);
	}

	private void setHeroStagesEnabled() {
		GameContext.gameState.hero.setStagesEnabled(stagesEnabled);
	}

	private void switchHeroPage() {
		GameContext.gameState.hero.switchPage(heroPage);
	}

	/**
	 * With muteFlag false, every static object is removed from the entities and its layers, and
	 * all except type 7 objects are parked in the cache. With muteFlag true, everything parked in
	 * the cache is taken off its layers and the cache is emptied. entities.changed records which
	 * of the two ran.
	 */
	private void refreshSprites() {
		GameContext.gameState.entities.changed = !muteFlag;
		if (!muteFlag) {
			// Names are copied first because removeObject changes the static object list that the
			// loop would otherwise be indexing.
			String[] names = new String[GameContext.gameState.entities.getStaticObjects().size()];
			for (int i = 0; i < GameContext.gameState.entities.getStaticObjects().size(); i++) {
				GameObject so = (GameObject) GameContext.gameState.entities.getStaticObjects().elementAt(i);
				names[i] = so.name;
			}
			for (int i = 0; i < names.length; i++) {
				GameObject so = GameContext.gameState.entities.getObject(names[i]);
				if (so.type != 7) {
					GameContext.gameState.cache.put(so.name, so);
				}
				so.removeFromLayers();
				GameContext.gameState.entities.removeObject(names[i]);
			}
		} else {
			Enumeration enumeration = GameContext.gameState.cache.elements();
			while (enumeration.hasMoreElements()) {
				GameObject o = (GameObject) enumeration.nextElement();
				o.removeFromLayers();
			}
			GameContext.gameState.cache.clear();
		}
	}

	/**
	 * Only objects parked in the cache by refreshSprites are affected; a name not in the cache is
	 * ignored.
	 */
	private void removeSprite() {
		GameObject go = (GameObject) GameContext.gameState.cache.remove(elementName);
		if (go == null) {
			return;
		}
		go.removeFromLayers();
	}

	/**
	 * Stream layout: a byte line count and that many strings, then a byte range count with two
	 * shorts and an int for each range, then a short image id.
	 */
	public final void readScrollText(DataReader reader) {
		textLines = new String[reader.readByte()];
		for (int i = 0; i < textLines.length; i++) {
			textLines[i] = reader.readString();
		}
		colorRanges = new int[reader.readByte()][3];
		for (int i = 0; i < colorRanges.length; i++) {
			colorRanges[i][0] = reader.readShort();
			colorRanges[i][1] = reader.readShort();
			colorRanges[i][2] = reader.readInt();
		}
		imageId = reader.readShort();
	}

	/**
	 * Each stored line is split by Gfx.splitText with the argument 208, and the pieces replace
	 * textLines; their total character count goes to startDialog. For example, two lines split
	 * into 3 and 1 pieces leave four entries. The runner resumes in the opcode 55 callback.
	 */
	private void showScrollText() {
		runner.pause();
		Vector vector = new Vector();
		int length = 0;
		for (int i = 0; i < textLines.length; i++) {
			String[] names = Gfx.splitText(textLines[i], 208);
			for (int j = 0; j < names.length; j++) {
				vector.addElement(names[j]);
			}
		}
		textLines = new String[vector.size()];
		for (int i = 0; i < textLines.length; i++) {
			textLines[i] = (String) vector.elementAt(i);
			length += textLines[i].length();
		}
		GameContext.gameState.gameView.startDialog(this, textLines, colorRanges,
				imageId, length);
	}

	/**
	 * Neither pauses the runner nor registers a listener, so the script keeps running while the
	 * page shows; frameCounter is reset to 0.
	 */
	private static void showSaveComplete() {
		GameContext.gameState.gameView.frameCounter = 0;
		TextPage page = new TextPage();
		page.setText("\u50a8\u5b58\u5b8c\u6bd5");
		GameContext.gameState.gameView.setOverlay(page);
	}

	/**
	 * Stream layout: a byte count, then for each cell a string name and a byte key.
	 */
	public final void readCellNames(DataReader reader) {
		byte length = reader.readByte();
		cellNames = new String[length];
		cellArray = new Sprite[length];
		cellKeys = new int[length];
		for (int i = 0; i < length; i++) {
			cellNames[i] = reader.readString();
			cellKeys[i] = reader.readByte();
		}
	}

	/**
	 * Each object found gets a new sprite loaded by loadAnimation(1, key). It is placed at the
	 * object's x and at its y minus the animation height, so it sits on top of the object. Names
	 * with no object are skipped. The runner resumes in the opcode 53 callback.
	 */
	private void bindCells() {
		runner.pause();
		for (int i = 0; i < cellNames.length; i++) {
			GameObject go = GameContext.gameState.entities.getObject(cellNames[i]);
			if (go != null) {
				cellArray[i] = new Sprite(
						GameContext.animations.loadAnimation(1, cellKeys[i]));
				Sprite sprite = cellArray[i];
				sprite.setPosition(go.x, go.y -
						go.sprite.getAnimation().getHeight());
			}
		}
		GameContext.gameState.gameView.startEffects(cellArray, this);
	}

	private static void endCutscene() {
		GameContext.gameState.gameView.setCutscene(null, true);
	}

	/**
	 * If reading throws, the fields read before the failure keep their new values and the rest
	 * keep their old ones.
	 */
	public final void readCutscene(DataReader reader) {
		try {
			imageIndex = reader.readShort();
			animAction = reader.readShort();
			posX = reader.readShort();
			posY = reader.readShort();
			isSpecial = reader.readBoolean();
			skipMode = reader.readBoolean();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * When skipMode is set the runner waits and the opcode 51 callback resumes it; otherwise the
	 * script goes on and the callback only sets cutsceneDone.
	 */
	private void startCutscene() {
		if (skipMode) {
			runner.pause();
		}
		Sprite m = new Sprite(GameContext.animations.loadAnimation(imageIndex,
				animAction));
		m.setPosition(posX, posY);
		m.setListener(this);
		GameContext.gameState.gameView.setCutscene(m, isSpecial);
	}

	/**
	 * Stream layout: a short count, then one short item id per entry.
	 */
	public final void readIndexList(DataReader reader) {
		short length = reader.readShort();
		itemIds = new int[length];
		for (int i = 0; i < length; i++) {
			itemIds[i] = reader.readShort();
		}
	}

	/**
	 * ShopScreen reports back through the opcode 50 callback, which resumes the runner.
	 */
	private void startItemSelect() {
		runner.pause();
		GameContext.gameState.gameView.setOverlay(new ShopScreen(
				this, itemIds));
	}

	/**
	 * Stores selectFlag in the object's hurt field; the object named spriteName must exist.
	 */
	private void setSpriteSelected() {
		GameObject go = GameContext.gameState.entities
				.getObject(spriteName);
		go.hurt = selectFlag;
	}

	/**
	 * The camera target is the hero's position. Without skipMode, startDrag scrolls there and the
	 * opcode 48 callback clears dragging and resumes. With skipMode the camera jumps, dragging is
	 * cleared and the runner resumes within this call.
	 */
	private void scrollToSprite() {
		runner.pause();
		GameView view = GameContext.gameState.gameView;
		if (!skipMode) {
			view.startDrag(this, GameContext.gameState.hero.x, GameContext.gameState.hero.y);
			return;
		}
		view.dragCamera(GameContext.gameState.hero.x, GameContext.gameState.hero.y);
		view.clearDragging(false);
		runner.resume();
	}

	/**
	 * Stream layout: a short count, then for each entry the mover name, the target name and a
	 * short direction code.
	 */
	public final void readMoveTargets(DataReader reader) {
		short length = reader.readShort();
		elementNames = new String[length];
		moveDirs = new int[length];
		targetNames = new String[length];
		for (int i = 0; i < elementNames.length; i++) {
			elementNames[i] = reader.readString();
			targetNames[i] = reader.readString();
			moveDirs[i] = reader.readShort();
		}
	}

	/**
	 * Each mover and each target must exist, and each mover must be a Monster. The runner resumes
	 * only once every mover has reported, so every direction code must be 0 to 3, since a sprite
	 * given no move never reports. Example: with tileSize 16, a target at (64, 32) and code 2, the
	 * mover is sent to (48, 32).
	 */
	private void moveToTargets() {
		runner.pause();
		arrivedCount = 0;
		EntityList entities = GameContext.gameState.entities;
		for (int i = 0; i < elementNames.length; i++) {
			int targetX = entities.getObject(targetNames[i]).x;
			int targetY = entities.getObject(targetNames[i]).y;
			GameObject mover = entities.getObject(elementNames[i]);
			mover.listener = this;
			// 0: above, 1: below, 2: left, 3: right of the target, one tile away
			if (moveDirs[i] == 0) {
				((Monster) mover).moveTo(targetX, targetY - GameContext.gameState.map.tileSize, -1);
			} else if (moveDirs[i] == 1) {
				((Monster) mover).moveTo(targetX, targetY + GameContext.gameState.map.tileSize, -1);
			} else if (moveDirs[i] == 2) {
				((Monster) mover).moveTo(targetX - GameContext.gameState.map.tileSize, targetY, -1);
			} else if (moveDirs[i] == 3) {
				((Monster) mover).moveTo(targetX + GameContext.gameState.map.tileSize, targetY, -1);
			}
		}
	}

	/**
	 * The animation is reset so the new action plays from its first frame.
	 */
	private void setHeroState() {
		GameContext.gameState.hero.setAction(heroAction);
		GameContext.gameState.hero.sprite.getAnimation().reset();
	}

	/**
	 * The opcode 45 callback resumes the runner when the page reports back.
	 */
	private void showMessage() {
		runner.pause();
		TextPage page = new TextPage();
		page.listener = this;
		page.setText(textMessage);
		if (increaseFlag) {
			page.waitForKey = true;
			// Adding KEY_NUM0 turns a digit 0 to 9 into the key code of that number key. For example,
			// 7 becomes KEY_NUM7.
			page.awaitedKey = digitValue + Canvas.KEY_NUM0;
		}
		GameContext.gameState.gameView.setOverlay(page);
	}

	private void applyRefreshFlag() {
		GameContext.gameState.gameView.setAutoRefresh(refreshFlag);
	}

	/**
	 * The page text is the stat name, then a fixed word chosen by increaseFlag, then the amount;
	 * the amount is left out for attrType 11. The opcode 43 callback decides whether to resume at
	 * once or to show a menu hint first.
	 */
	private void changeAttribute() {
		runner.pause();
		GameContext.gameState.hero.applyStatChange(increaseFlag, attrType, attrAmount);
		StringBuffer buffer = new StringBuffer();
		buffer.append(Player2.getStatName(attrType));
		if (increaseFlag) {
			buffer.append("\u589e\u52a0");
		} else {
			buffer.append("\u51cf\u5c11");
		}
		if (attrType != 11) {
			buffer.append(new StringBuffer().append(attrAmount).append("").toString());
		}
		TextPage page = new TextPage();
		page.setText(buffer.toString());
		page.listener = this;
		GameContext.gameState.gameView.setOverlay(page);
		// Only the first change of stat 10 or 11 sets its flag variable and clears firstRun.
		// Example: the first stat 10 change makes the next callback open menu tab 1 with the
		// upgrade hints, and the hint dialog's own callback then resumes.
		if (attrType == 10 && GameContext.gameState.variables.getValue("\u83b7\u5f97\u7cbe\u94c1") == 0) {
			firstRun = false;
			GameContext.gameState.variables.setValue("\u83b7\u5f97\u7cbe\u94c1", 1);
		}
		if (attrType == 11 && GameContext.gameState.variables.getValue("\u83b7\u5f97\u6280\u80fd\u70b9") == 0) {
			firstRun = false;
			GameContext.gameState.variables.setValue("\u83b7\u5f97\u6280\u80fd\u70b9", 1);
		}
	}

	/**
	 * Resumed by the opcode 65 callback.
	 */
	private void startWipe() {
		runner.pause();
		GameContext.gameState.gameView.startWipe(this);
	}

	/**
	 * The timer is given delayTicks and reports to the opcode 42 callback, which resumes the
	 * runner.
	 */
	private void startCountdown() {
		runner.pause();
		GameContext.gameState.gameView.startTimer(this, delayTicks);
	}

	/**
	 * targetSprite must be a Monster. Its action is set to 1 unless it is already in state 1. A
	 * StepMover built from stepCount and stepSize then replaces its active task, and the opcode 41
	 * callback resumes the runner.
	 */
	private void delayMoveTarget() {
		runner.pause();
		if (targetSprite.state != 1) {
			targetSprite.setAction(1);
		}
		Monster actor = (Monster) targetSprite;
		actor.activeTask = new StepMover((Monster) targetSprite, this, stepCount, stepSize);
	}

	/**
	 * Stream layout: the sprite name, a short node count, then x, y and delay as shorts per node.
	 */
	public final void readPath(DataReader reader) {
		elementName = reader.readString();
		short length = reader.readShort();
		pathX = new int[length];
		pathY = new int[length];
		pathDelays = new int[length];
		for (int i = 0; i < length; i++) {
			pathX[i] = reader.readShort();
			pathY[i] = reader.readShort();
			pathDelays[i] = reader.readShort();
		}
	}

	/**
	 * The runner is not paused, so the script continues while the sprite walks. The sprite is
	 * looked up once and kept. Each call sends it to node pathIndex, and the opcode 40 callback
	 * advances the index and calls execute() again, so the walk repeats as long as events arrive.
	 */
	private void followPath() {
		if (boundSprite == null) {
			boundSprite = (Monster) GameContext.gameState.entities.getObject(elementName);
		}
		boundSprite.listener = this;
		boundSprite.moveTo(pathX[pathIndex], pathY[pathIndex], -1);
	}

	/**
	 * Stream layout: a short count, then one name per entry; cellNames becomes the list
	 * restoreSprites works on.
	 */
	public final void readSpriteNames(DataReader reader) {
		cellNames = new String[reader.readShort()];
		for (int i = 0; i < cellNames.length; i++) {
			cellNames[i] = reader.readString();
		}
	}

	/**
	 * Undoes animateActors for each named MovingEntity. scripted is cleared, and if a backup
	 * exists the saved sprite and animation are put back. The backups are then nulled so a later
	 * animateActors saves afresh.
	 */
	private void restoreSprites() {
		for (int i = 0; i < cellNames.length; i++) {
			MovingEntity go = (MovingEntity) GameContext.gameState.entities.getObject(cellNames[i]);
			go.scripted = false;
			if (go.backupAnim != null) {
				go.removeFromLayers();
				go.currentAnim = go.backupAnim;
				go.sprite = go.backupSprite;
				go.backupAnim = null;
				go.backupSprite = null;
				go.addToLayers();
			}
		}
	}

	private void applyStopAll() {
		GameContext.gameState.gameView.setStopAll(stopAll);
	}

	/**
	 * Key flags are cleared so a key held during the transition has no effect afterwards; when not
	 * flashing, the focus sprite is cleared and the menu hidden.
	 */
	private void startTransition() {
		GameContext.gameState.gameView.setFlash(flashing, flashColor);
		GameContext.gameState.keys.pressedFlags = 0;
		if (flashing) {
			GameContext.gameState.gameView.refresh();
			return;
		}
		GameContext.gameState.gameView.focusSprite = null;
		if (GameContext.gameState.gameView.menu.visible) {
			GameContext.gameState.gameView.menu.visible = false;
		}
	}

	/**
	 * Nothing happens unless skipMode is set. The file name only picks the branch and is not
	 * opened here. Names without "mp3" call MusicPlayer.start(). Names with "mp3" restart the
	 * existing player when sound is enabled and a player exists, and any exception is ignored.
	 */
	private void playMusic() {
		if (skipMode) {
			if (musicFile.indexOf("mp3") == -1) {
				MusicPlayer.getInstance().start();
				return;
			}
			MusicPlayer sound = MusicPlayer.getInstance();
			if (sound.enabled && sound.player != null) {
				try {
					sound.player.start();
					return;
				} catch (Exception e) {
					return;
				}
			}
		}
	}

	/**
	 * initialize() runs after the level changes. The page shows levelGain between two fixed
	 * phrases, and the opcode 35 callback resumes.
	 */
	private void addLevelGain() {
		runner.pause();
		GameContext.gameState.hero.level += levelGain;
		GameContext.gameState.hero.initialize();
		TextPage page = new TextPage();
		page.setText(new StringBuffer().append("\u4e3b\u89d2\u63d0\u5347\u4e86").append(levelGain).append("\u7ea7").toString());
		page.listener = this;
		GameContext.gameState.gameView.setOverlay(page);
	}

	/**
	 * If reading throws, the fields read so far keep their new values.
	 */
	public final void readSkillGrant(DataReader reader) {
		try {
			learn = reader.readBoolean();
			skillTree = reader.readShort();
			skillIndex = reader.readShort();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * skillTree 0, 1 and 2 pick the hero's stageEvents, sceneEvents or triggerEvents. Only the
	 * branch that shows a page pauses the runner, and the opcode 34 callback then resumes it.
	 */
	private void grantSkill() {
		SceneEvent skill = null;
		SceneEvent[] tree = null;
		switch (skillTree) {
			case 0:
				tree = GameContext.gameState.hero.stageEvents;
				break;
			case 1:
				tree = GameContext.gameState.hero.sceneEvents;
				break;
			case 2:
				tree = GameContext.gameState.hero.triggerEvents;
				break;
			default:
				break;
		}
		skill = tree[skillIndex];
		// Without learn the chosen skill is only marked as not learned. skillTree outside 0 to 2
		// leaves skill null.
		if (!learn) {
			skill.done = false;
			return;
		}
		if (!skill.done) {
			// Primary skill 0 gets a fresh requirement that always passes (type 0) instead of
			// being marked learned, so the story lets it be learned.
			if (skillTree == 0 && skillIndex == 0) {
				skill.requirement = new Requirement();
			} else {
				skill.done = true;
				// Skills in tree 2 also apply hero page skillIndex + 1, so index 0 applies page 1.
				if (skillTree == 2) {
					GameContext.gameState.hero.applyPage(skillIndex + 1);
				}
			}
			TextPage page = new TextPage();
			page.setText(new StringBuffer().append("\u83b7\u5f97\u6280\u80fd\uff1a").append(skill.name).toString());
			page.listener = this;
			runner.pause();
			GameContext.gameState.gameView.setOverlay(page);
			GameContext.gameState.hero.refreshStages();
			return;
		}
		// Already learned: grant the next unlearned skill instead
		SceneEvent next;
		do {
			if (skillIndex >= tree.length - 1) {
				return;
			}
			skillIndex++;
		} while ((next = tree[skillIndex]).done);
		next.done = true;
	}

	/**
	 * With isSpecial, the overlay is replaced by a page showing frameCounter / 10 as time, so a
	 * frameCounter of 1234 gives formatTime(123). The opcode 33 callback resumes the runner and
	 * reloads the map. Otherwise only a Dialog is shown and the runner is not paused.
	 */
	private void showSaveResult() {
		if (isSpecial) {
			runner.pause();
			GameContext.gameState.gameView.setOverlay(null);
			TextPage page = new TextPage();
			page.listener = this;
			page.setText(GameState.formatTime(GameContext.gameState.gameView.frameCounter / 10));
			GameContext.gameState.gameView.setOverlay(page);
			GameView.resetSprites();
			GameView.runPendingTasks();
			GameContext.gameState.gameView.menu.visible = false;
			GameContext.gameState.gameView.loading = false;
			return;
		}
		GameContext.gameState.gameView.setOverlay(new Dialog());
	}

	/**
	 * Stream layout: stage name, x and y as text, two script resource names, then the chest name.
	 * Each coordinate is parsed as a number, and a failure sets parseFailed.
	 */
	public final void readChest(DataReader reader) {
		stageName = reader.readString();
		chestXText = reader.readString();
		chestYText = reader.readString();
		try {
			chestX = Integer.parseInt(chestXText);
		} catch (Exception e) {
			parseFailed = true;
		}
		try {
			chestY = Integer.parseInt(chestYText);
		} catch (Exception e) {
			parseFailed = true;
		}
		firstScriptFile = reader.readString();
		secondScriptFile = reader.readString();
		spriteName = reader.readString();
	}

	/**
	 * globalCounter rises on every call, even when a name is given. A chest named "null.dat" gets
	 * a fixed prefix plus that count instead. The chest is added to entities before it is
	 * positioned.
	 */
	private void createChest() {
		globalCounter++;
		GameState state = GameContext.gameState;
		TreasureChest chest = new TreasureChest(stageName);
		if (firstScriptFile.equals("null.dat")) {
			chest.setSkills(null, 0);
		} else {
			chest.setSkills(FileStore.openResource(firstScriptFile), 0);
		}
		if (secondScriptFile.equals("null.dat")) {
			chest.setSkills(null, 1);
		} else {
			chest.setSkills(FileStore.openResource(secondScriptFile), 1);
		}
		if (spriteName.equals("null.dat")) {
			chest.setName(new StringBuffer().append("\u65b0\u5b9d\u7bb1").append(globalCounter).toString());
		} else {
			chest.setName(spriteName);
		}
		chest.setDirection(1);
		state.entities.addObject(chest);
		// If either coordinate failed to parse, both are looked up as variables, the parsed one
		// included; so "120" with "posY" reads the variables "120" and "posY".
		if (!parseFailed) {
			chest.setPosition(chestX, chestY);
			return;
		}
		// Coordinates given as variable names
		chest.setPosition(GameContext.gameState.variables.getValue(chestXText), GameContext.gameState.variables.getValue(chestYText));
	}

	/**
	 * The trigger is named "x:y" from its coordinates, so (5, 7) gives "5:7". It starts paused
	 * when the view is paused, matching other objects created while paused.
	 */
	private void createTrigger() {
		GameState state = GameContext.gameState;
		GameObject trigger = new GameProgress(tagName);
		trigger.setName(new StringBuffer().append(triggerX).append(":").append(triggerY).toString());
		trigger.setDirection(1);
		if (GameContext.gameState.gameView.paused) {
			trigger.pause();
		}
		state.entities.addObject(trigger);
		trigger.setPosition(triggerX, triggerY);
	}

	private void changeItems() {
		// With gain set the items are added, and instanced items get their own copy with the
		// first effect's value set to stepValue. Otherwise the same number of items is removed one
		// at a time.
		if (gain) {
			runner.pause();
			Inventory inventory = GameContext.gameState.hero.bag;
			EquipItem item = GameContext.itemRegistry.getItem(itemId);
			if (!item.shared) {
				inventory.addItem(item, slotCount);
			} else {
				EquipItem copy = item.copy();
				((Timeline) copy.effects[0]).currentIndex = stepValue;
				inventory.addItem(copy, slotCount);
			}
			// The MessageBox reports to the opcode 30 callback, which can show a first-time guide
			// before resuming.
			MessageBox notice = new MessageBox(gain);
			notice.listener = this;
			notice.addReward(itemId, slotCount);
			notice.layout();
			GameContext.gameState.gameView.setOverlay(notice);
			return;
		}
		runner.pause();
		Inventory inventory = GameContext.gameState.hero.bag;
		// removeAndRefresh is called once per item, so a slotCount of 3 removes three.
		for (int i = 0; i < slotCount; i++) {
			inventory.removeAndRefresh(GameContext.itemRegistry.getItem(itemId));
		}
		MessageBox notice = new MessageBox(gain);
		notice.listener = this;
		notice.addReward(itemId, slotCount);
		notice.layout();
		GameContext.gameState.gameView.setOverlay(notice);
	}

	/**
	 * Stream layout: the variable name, a byte count, then one string per choice.
	 */
	public final void readChoices(DataReader reader) {
		varKey = reader.readString();
		choices = new String[reader.readByte()];
		for (int i = 0; i < choices.length; i++) {
			choices[i] = reader.readString();
		}
	}

	/**
	 * The variable is set to 0 before the menu shows, and the opcode 28 callback stores the event
	 * code in it and resumes.
	 */
	private void showChoices() {
		runner.pause();
		GameContext.gameState.variables.setValue(varKey, 0);
		OptionMenu2 page = new OptionMenu2(choices, this);
		GameContext.gameState.gameView.setOverlay(page);
	}

	/**
	 * Loading runs on a new thread through SaveWorker, and key flags are cleared so no input
	 * queued before the load applies. The opcode 27 callback restarts music, removes the overlay
	 * and resumes.
	 */
	private void loadScene() {
		runner.pause();
		GameContext.gameState.gameView.loading = true;
		MusicPlayer.getInstance().stop();
		GameContext.gameState.gameView.setOverlay(new Dialog());
		GameContext.gameState.keys.pressedFlags = 0;
		SaveWorker loader = new SaveWorker(sceneName);
		loader.listener = this;
		loader.startTime = System.currentTimeMillis();
		new Thread(loader).start();
	}

	/**
	 * Adds slotDelta to hero flag slotIndex, which must be within the flags array.
	 */
	private void addStat() {
		GameContext.gameState.hero.flags[slotIndex] += slotDelta;
	}

	/**
	 * Searches the hero's task list for a Stage whose index is missionId; if one exists, nothing
	 * happens and the runner is not paused. Otherwise the mission is reset and added, at the front
	 * when enabled and at the end otherwise. A page then names it, and the opcode 25 callback
	 * resumes.
	 */
	private void acceptStage() {
		activeTask = GameContext.missionTable.getMission(missionId);
		int i = 0;
		boolean added;
		while (true) {
			if (i >= GameContext.gameState.hero.tasks.size()) {
				activeTask.reset();
				if (!activeTask.enabled) {
					GameContext.gameState.hero.tasks.addElement(activeTask);
				} else {
					GameContext.gameState.hero.tasks.insertElementAt(activeTask, 0);
				}
				added = true;
				break;
			}
			if (((Stage) GameContext.gameState.hero.tasks.elementAt(i)).index == missionId) {
				added = false;
				break;
			}
			i++;
		}
		if (!added) {
			return;
		}
		runner.pause();
		TextPage page = new TextPage();
		page.setText(new StringBuffer().append("\u83b7\u5f97\u4efb\u52a1").append(activeTask.title).toString());
		page.listener = this;
		GameContext.gameState.gameView.setOverlay(page);
		GameView.resetSprites();
		GameView.runPendingTasks();
		activeTask = null;
	}

	/**
	 * Stream layout: the skipMode flag, a short count stored in attrAmount, then a name and two
	 * shorts per actor. The two shorts are the ids passed to loadAnimation, not a position.
	 */
	public final void readActors(DataReader reader) {
		skipMode = reader.readBoolean();
		attrAmount = reader.readShort();
		elementNames = new String[attrAmount];
		xPositions = new int[attrAmount];
		yPositions = new int[attrAmount];
		for (int i = 0; i < attrAmount; i++) {
			elementNames[i] = reader.readString();
			xPositions[i] = reader.readShort();
			yPositions[i] = reader.readShort();
		}
	}

	/**
	 * Each actor's running task is dropped, with action 2 and timer 0, and its own sprite is saved
	 * once. A new sprite from the given animation then replaces it on the layers. The new sprite
	 * reports to the actor, and the actor reports to the opcode 20 callback. With skipMode the
	 * runner waits for attrAmount callbacks; without it the script continues and each actor is
	 * restored when its callback arrives.
	 */
	private void animateActors() {
		if (skipMode) {
			frameCount = 0;
			runner.pause();
		}
		actorList = new MovingEntity[attrAmount];
		for (int i = 0; i < attrAmount; i++) {
			actorList[i] = (MovingEntity) GameContext.gameState.entities.getObject(elementNames[i]);
			MovingEntity actor = actorList[i];
			if (actor.activeTask != null) {
				actor.activeTask = null;
				actor.listener = null;
				actor.setAction(2);
				actor.timer = 0;
				actor.refreshSprite();
			}
			actorList[i].scripted = true;
			// Keep the original sprite so it can be restored afterwards
			if (actorList[i].backupAnim == null) {
				actorList[i].backupSprite = actorList[i].sprite;
				actorList[i].backupAnim = actorList[i].currentAnim;
			}
			actorList[i].removeFromLayers();
			Animation animation = GameContext.animations.loadAnimation(xPositions[i], yPositions[i]);
			Sprite sprite = new Sprite(animation);
			animation.owner = sprite;
			sprite.setListener(actorList[i]);
			actorList[i].sprite = sprite;
			actorList[i].addToLayers();
			actorList[i].currentAnim = null;
			actorList[i].listener = this;
		}
		actorList = null;
	}

	public final void readTileScripts(DataReader reader) {
		resourceName = reader.readString();
		byte length = reader.readByte();
		tileXs = new short[length];
		tileYs = new short[length];
		for (int i = 0; i < length; i++) {
			tileXs[i] = reader.readShort();
			tileYs[i] = reader.readShort();
		}
	}

	/**
	 * Sound is switched off while the resource is opened and the tiles are set, then the earlier
	 * enabled flag is put back. The one opened script goes to every listed tile, and the
	 * coordinate arrays are released afterwards.
	 */
	private void applyTileScripts() {
		boolean soundEnabled = MusicPlayer.getInstance().enabled;
		MusicPlayer.getInstance().enabled = false;
		ScenePlayer script = FileStore.openResource(resourceName);
		for (int i = 0; i < tileXs.length; i++) {
			GameContext.gameState.map.setTile(script, tileXs[i], tileYs[i]);
		}
		tileXs = null;
		tileYs = null;
		MusicPlayer.getInstance().enabled = soundEnabled;
	}

	private void touchSprite() {
		GameContext.gameState.entities.getObject(spriteName);
	}

	/**
	 * The named object must be a Monster. The value "null" gives slot digitValue a null script;
	 * unlike the chest files, this value has no ".dat" suffix.
	 */
	private void setSpriteScript() {
		GameObject go = GameContext.gameState.entities.getObject(elementName);
		if (resourceName.equals("null")) {
			((Monster) go).setSkills(null, digitValue);
			return;
		}
		ScenePlayer script = FileStore.openResource(resourceName);
		((Monster) go).setSkills(script, digitValue);
	}

	/**
	 * Key flags are cleared, the view's pause flag is set, and every entity is paused or resumed.
	 * Opcodes 3 and 31 check the view flag so that objects created later match.
	 */
	private void applyPause() {
		GameContext.gameState.keys.pressedFlags = 0;
		GameContext.gameState.gameView.setPaused(paused);
		Hashtable sprites = GameContext.gameState.entities.getEntities();
		Enumeration enumeration = sprites.elements();
		while (enumeration.hasMoreElements()) {
			GameObject go = (GameObject) enumeration.nextElement();
			if (paused) {
				go.pause();
				continue;
			}
			go.resume();
		}
	}

	/**
	 * Stream layout: speaker name; a short character count and two bytes per character; a short
	 * segment count and, per segment, a short start, a short count, an int color and a boolean;
	 * then avatar index, avatar action and a side flag. A failure is printed and leaves the fields
	 * read so far set.
	 */
	public final void readDialog(DataReader reader) {
		try {
			elementName = reader.readString();
			short length = reader.readShort();
			textChars = new char[length];
			for (int i = 0; i < length; i++) {
				// Big-endian 16-bit character
				char ch = (char) (reader.data[reader.position] << 8 | reader.data[reader.position + 1] & 0xff);
				reader.position += 2;
				textChars[i] = ch;
			}
			short count = reader.readShort();
			charStarts = new int[count];
			charCounts = new int[count];
			lineColors = new int[count];
			lineBreaks = new boolean[count];
			for (int i = 0; i < count; i++) {
				charStarts[i] = reader.readShort();
				charCounts[i] = reader.readShort();
				lineColors[i] = reader.readInt();
				lineBreaks[i] = reader.readBoolean();
			}
			avatarIndex = reader.readByte();
			avatarAction = reader.readByte();
			avatarOnLeft = reader.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new StringBuffer().append("say=").append(new String(textChars)).toString();
	}

	/**
	 * When the text contains "(", animation is turned off and every segment gets one fixed color.
	 * If no entity has the speaker's name but the name starts with the first two characters of the
	 * hero's name, the hero is the speaker. The opcode 8 callback resumes when the page closes.
	 */
	private void showDialog() {
		runner.pause();
		GameView view = GameContext.gameState.gameView;
		MessageBox2 page = new MessageBox2(elementName, avatarIndex, avatarAction, avatarOnLeft);
		page.textChars = textChars;
		page.charStart = charStarts;
		page.charCount = charCounts;
		page.lineColor = lineColors;
		page.lineBreak = lineBreaks;
		page.lineCount = charStarts.length;
		String text = new String(page.textChars);
		if (text.indexOf("(") != -1) {
			page.animating = false;
			for (int i = 0; i < page.lineColor.length; i++) {
				page.lineColor[i] = 15650560;
			}
			page.textChars = text.toCharArray();
		}
		page.listener = this;
		view.setOverlay(page);
		GameObject speaker = GameContext.gameState.entities.getObject(elementName);
		if (speaker == null && elementName.startsWith(GameContext.gameState.hero.name.substring(0, 2))) {
			speaker = GameContext.gameState.hero;
		}
		if (speaker == null) {
			return;
		}
		// The shared sprite is placed above the speaker only when the speaker is not hidden,
		// dodging, attacking or hurt. It is removed first so it is never in upperSprites twice,
		// and it is added back only for a visible speaker.
		if (!speaker.hidden && !speaker.dodging && !speaker.attacking && !speaker.hurt) {
			sharedSprite.setListener(null);
			sharedSprite.setPosition(speaker.x, speaker.y - speaker.sprite.getAnimation().getHeight());
			GameContext.gameState.upperSprites.remove(sharedSprite);
			if (speaker.visible) {
				GameContext.gameState.upperSprites.add(sharedSprite);
			}
		}
	}

	/**
	 * Stream layout: a short count, then a name and x and y shorts per sprite.
	 */
	public final void readPositionTable(DataReader reader) {
		short length = reader.readShort();
		elementNames = new String[length];
		xPositions = new int[length];
		yPositions = new int[length];
		for (int i = 0; i < length; i++) {
			elementNames[i] = reader.readString();
			xPositions[i] = reader.readShort();
			yPositions[i] = reader.readShort();
		}
	}

	/**
	 * Each name must be an existing Monster; the opcode 7 callback counts arrivals and resumes
	 * after the last one.
	 */
	private void moveSprites() {
		runner.pause();
		arrivedCount = 0;
		EntityList entities = GameContext.gameState.entities;
		for (int i = 0; i < elementNames.length; i++) {
			GameObject go = entities.getObject(elementNames[i]);
			go.listener = this;
			((Monster) go).moveTo(xPositions[i], yPositions[i], -1);
		}
	}

	/**
	 * Returns the tile in front of the hero, packed as column << 16 | row in 16 bits each; a
	 * column or row of -1 (off the map) reads back as -1 through tile >> 16 and (short) tile.
	 */
	private static int frontTile(Player2 hero) {
		int tileX;
		int tileY;
		// State 0 looks one row up, 1 one row down, 2 one column left, and any other state one
		// column right.
		if (hero.getState() == 0) {
			tileX = hero.x / GameContext.gameState.map.tileSize;
			tileY = hero.y / GameContext.gameState.map.tileSize - 1;
		} else if (hero.getState() == 1) {
			tileX = hero.x / GameContext.gameState.map.tileSize;
			tileY = hero.y / GameContext.gameState.map.tileSize + 1;
		} else if (hero.getState() == 2) {
			tileX = hero.x / GameContext.gameState.map.tileSize - 1;
			tileY = hero.y / GameContext.gameState.map.tileSize;
		} else {
			tileX = hero.x / GameContext.gameState.map.tileSize + 1;
			tileY = hero.y / GameContext.gameState.map.tileSize;
		}
		// Example: with tileSize 16 and the hero at (40, 70) in state 2, the column is 1 and the
		// row 4, packed as 65540.
		return tileX << 16 | tileY & 0xffff;
	}

	/**
	 * Commands that need to wait pause the runner here and leave the resume to onEvent; the rest
	 * finish within this call and the runner goes on.
	 */
	public final void execute() {
		switch (opcode) {
			case 2: {
				GameState state = GameContext.gameState;
				// A hero is created only when none exists, so repeating this command adds no
				// second hero; the new hero starts at level 1.
				if (!GameContext.gameState.entities.containsPlayer()) {
					Player2 hero = new Player2();
					hero.setName(elementName);
					hero.setDirection(1);
					state.hero = hero;
					state.entities.addObject(hero);
					hero.setLevel(1);
				}
				return;
			}
			case 3: {
				GameState state = GameContext.gameState;
				// The monster starts paused when the view is paused, so it stays still while
				// everything else is stopped.
				Monster monster = new Monster(tagName);
				monster.type = monsterType;
				monster.setName(elementName);
				monster.initialize();
				monster.setDirection(1);
				if (GameContext.gameState.gameView.paused) {
					monster.pause();
				}
				state.entities.addObject(monster);
				return;
			}
			case 4: {
				GameObject go = GameContext.gameState.entities.getObject(elementName);
				if (go != null) {
					go.setDirection(facing);
				}
				return;
			}
			case 5: {
				GameState state = GameContext.gameState;
				GameObject go = state.entities.getObject(elementName);
				if (go != null) {
					if (fixed && !((MovingEntity) go).fixed) {
						((MovingEntity) go).fixed = fixed;
					}
					if (posX == -1 && posY == -1) {
						// Place in front of the hero, turning until a walkable tile is found
						Player2 hero = GameContext.gameState.hero;
						int tile = frontTile(hero);
						int tileX = tile >> 16;
						int tileY = (short) tile;
						int direction = hero.getState();
						// The direction steps 0, 1, 2, 3 and wraps, and the hero is turned each
						// time, so it ends up facing the free tile; a blocked state 3 tries state
						// 0 next.
						while (tileX < 0 || tileY < 0 || !GameContext.gameState.map.getCollisionGrid().isPassable(tileX, tileY)) {
							if (++direction > 3) {
								direction = 0;
							}
							hero.setDirection(direction);
							tile = frontTile(hero);
							tileX = tile >> 16;
							tileY = (short) tile;
						}
						go.setPosition(tileX * GameContext.gameState.map.tileSize, tileY * GameContext.gameState.map.tileSize);
						// Turns the object to face the hero: hero state 1 gives 0, 3 gives 2, 0
						// gives 1 and 2 gives 3.
						if (hero.getState() != 0 && hero.getState() != 2) {
							go.setDirection(hero.getState() - 1);
						} else {
							go.setDirection(hero.getState() + 1);
						}
					} else {
						go.setPosition(posX, posY);
						// Monsters of type 1 also take the new spot as their home position.
						if (go.type == 1) {
							((Monster) go).homeX = (short) posX;
							((Monster) go).homeY = (short) posY;
						}
					}
					go.getSprite().getAnimation().reset();
					// When the hero is moved, the camera is reset. On maps no wider than 240 and
					// no taller than 272 pixels, dragging is just cleared; larger maps drag the
					// camera to posX, posY first. The hero is then placed at posX, posY again.
					if (go == GameContext.gameState.hero) {
						GameContext.gameState.gameView.cameraX = 0;
						GameContext.gameState.gameView.cameraY = 0;
						GameContext.gameState.hero.setAction(2);
						GameView view = state.gameView;
						GameContext.gameState.hero.actionKind = 1;
						if (GameContext.gameState.map.getPixelWidth() <= 240 && GameContext.gameState.map.getPixelHeight() <= 272) {
							GameContext.gameState.gameView.clearDragging(false);
							view.refresh();
							go.setPosition(posX, posY);
							break;
						}
						view.dragCamera(posX, posY);
						view.refresh();
						GameContext.gameState.gameView.clearDragging(false);
						go.setPosition(posX, posY);
					}
				}
				return;
			}
			case 6: {
				GameState state = GameContext.gameState;
				GameObject go = state.entities.getObject(elementName);
				if (go != null) {
					go.visible = visible;
					go.refreshSprite();
					if (go == GameContext.gameState.hero) {
						GameContext.gameState.hero.addToLayers();
						break;
					}
					// Hiding any object except the hero removes it from the entities, the cache
					// and the sprite lists, and releases its animation layer and frame images, so
					// later lookups by this name find nothing.
					if (!visible) {
						state.entities.removeObject(elementName);
						GameContext.gameState.cache.remove(elementName);
						GameContext.gameState.lowerSprites.remove(go.getSprite());
						if (go.type == 1) {
							GameContext.gameState.upperSprites.remove(((Monster) go).headSprite);
						}
						GameContext.gameState.lowerSprites.remove(sharedSprite);
						GameContext.animations.releaseLayer(go.getSprite().getAnimation().layer);
						short[] ids = go.getSprite().getAnimation().layer.frameIds;
						GameContext.imageCache.evictAll(ids);
					}
				}
				return;
			}
			case 7:
				moveSprites();
				return;
			case 8:
				showDialog();
				return;
			case 9:
				applyPause();
				return;
			case 10:
				return;
			case 11: {
				if (stageName != null) {
					GameContext.gameState.map = new TileMap(stageName);
				}
				return;
			}
			case 12: {
				// Jumps to jumpIndex only when the condition evaluates to 0. Otherwise the
				// runner goes on to the next command.
				if (condition.evaluate() == 0) {
					runner.skipTo(jumpIndex);
				}
				return;
			}
			case 13: {
				if (condition.evaluate() == 0) {
					runner.skipTo(jumpIndex);
				}
				return;
			}
			// Opcode 16 overwrites the variable; opcode 17 adds varValue to it.
			case 16:
				GameContext.gameState.variables.setValue(varName, varValue);
				return;
			case 17:
				GameContext.gameState.variables.addValue(varName, varValue);
				return;
			case 18: {
				// Without skipMode the camera scrolls and the opcode 18 callback resumes; with
				// skipMode it jumps and the runner resumes here.
				runner.pause();
				GameView view = GameContext.gameState.gameView;
				if (!skipMode) {
					view.startDrag(this, posX, posY);
					break;
				}
				view.dragCamera(posX, posY);
				runner.resume();
				return;
			}
			case 19: {
				GameObject go = GameContext.gameState.entities.getObject(elementName);
				if (go != null) {
					go.solid = solid;
				}
				return;
			}
			case 20:
				animateActors();
				return;
			case 21:
				applyTileScripts();
				return;
			case 22:
				setSpriteScript();
				return;
			case 23:
				GameView.resetSprites();
				GameView.runPendingTasks();
				return;
			case 24:
				touchSprite();
				return;
			case 25:
				acceptStage();
				return;
			case 26:
				addStat();
				return;
			case 27:
				loadScene();
				return;
			case 28:
				showChoices();
				return;
			case 29:
				return;
			case 30:
				changeItems();
				return;
			case 31:
				createTrigger();
				return;
			case 32:
				createChest();
				return;
			case 33:
				showSaveResult();
				return;
			case 34:
				grantSkill();
				return;
			case 35:
				addLevelGain();
				return;
			case 36:
				applyStopAll();
				return;
			case 37:
				playMusic();
				return;
			case 38:
				startTransition();
				return;
			case 39:
				restoreSprites();
				return;
			case 40:
				followPath();
				return;
			case 41:
				delayMoveTarget();
				return;
			case 42:
				startCountdown();
				return;
			case 43:
				changeAttribute();
				return;
			case 44:
				applyRefreshFlag();
				return;
			case 45:
				showMessage();
				return;
			case 46:
				setHeroState();
				return;
			case 47:
				moveToTargets();
				return;
			case 48:
				scrollToSprite();
				return;
			case 49:
				setSpriteSelected();
				return;
			case 50:
				startItemSelect();
				return;
			case 51:
				startCutscene();
				return;
			case 52:
				endCutscene();
				return;
			case 53:
				bindCells();
				return;
			case 54:
				showSaveComplete();
				return;
			case 55:
				showScrollText();
				return;
			case 56:
				removeSprite();
				return;
			case 57:
				refreshSprites();
				return;
			case 58:
				switchHeroPage();
				return;
			case 59:
				setHeroStagesEnabled();
				return;
			case 60:
				setHeroLevel();
				return;
			case 61:
				return;
			case 63: {
				// The template is built from textMessage only to copy its layout, interval,
				// percent and source path, and it is not added itself. Each copy is named with a
				// fixed prefix plus globalCounter.
				Building template = new Building(textMessage);
				for (int i = 0; i < pathX.length; i++) {
					globalCounter++;
					Building trap = new Building(template.layout, template.interval, template.percent);
					trap.sourcePath = template.sourcePath;
					trap.setPosition(pathX[i], pathY[i]);
					trap.setName(new StringBuffer().append("\u5730\u523a").append(globalCounter).toString());
					GameContext.gameState.entities.addObject(trap);
				}
				return;
			}
			case 64: {
				// attrAmount is reset here to count callbacks from the spawned copies; the opcode
				// 64 callback resumes once it reaches slotCount. Three copies with a slotCount of
				// 2 resume after the second callback.
				runner.pause();
				attrAmount = 0;
				for (int i = 0; i < pathX.length; i++) {
					GameObject go = spriteFactory.spawnCopy();
					go.setPosition(pathX[i], pathY[i]);
					go.setListener(this);
					GameContext.gameState.entities.addObject(go);
				}
				return;
			}
			case 65:
				startWipe();
				break;
			case 75: {
				// Jump to the target read from the script stream
				short target = runner.reader.readShort();
				runner.skipTo(target);
				return;
			}
			default:
				break;
		}
	}

	/**
	 * runner.opcode is set to this command's opcode before the dispatch below.
	 */
	public final void onEvent(int code, int param, Object source) {
		runner.opcode = opcode;
		switch (opcode) {
			// One event arrives per moved sprite. The runner resumes only after every sprite named
			// in elementNames has reported, so the count must be reset before each run
			// (moveSprites and moveToTargets do this).
			case 7: {
				arrivedCount++;
				if (arrivedCount == elementNames.length) {
					runner.resume();
				}
				return;
			}
			case 8: {
				// Code 1 only restarts the shared sprite's animation; any other code ends the
				// dialog.
				if (code == 1) {
					sharedSprite.getAnimation().reset();
					break;
				}
				GameContext.gameState.upperSprites.remove(sharedSprite);
				GameContext.gameState.gameView.setOverlay(null);
				runner.resume();
				return;
			}
			case 18:
				runner.resume();
				return;
			case 20: {
				// Each callback counts one finished actor. Without skipMode, the reporting actor
				// gets its saved sprite back at once. With skipMode, the actors keep their new
				// sprites, and the runner resumes once frameCount reaches attrAmount, with the
				// count reset for the next run; opcode 39 can restore those sprites.
				frameCount++;
				if (source != null) {
					GameObject go = (GameObject) source;
					go.listener = null;
				}
				if (!skipMode) {
					((MovingEntity) source).scripted = false;
					if (((MovingEntity) source).backupAnim != null) {
						((MovingEntity) source).removeFromLayers();
						((MovingEntity) source).currentAnim = ((MovingEntity) source).backupAnim;
						((MovingEntity) source).sprite = ((MovingEntity) source).backupSprite;
						((MovingEntity) source).backupAnim = null;
						((MovingEntity) source).backupSprite = null;
						((MovingEntity) source).addToLayers();
					}
				}
				if (frameCount >= attrAmount && skipMode) {
					runner.resume();
					frameCount = 0;
				}
				return;
			}
			case 25:
				runner.resume();
				return;
			case 27:
				MusicPlayer.getInstance().start();
				GameContext.gameState.gameView.setOverlay(null);
				runner.resume();
				return;
			case 28:
				// The event code becomes the value of the choice variable.
				GameContext.gameState.variables.setValue(varKey, code);
				runner.resume();
				return;
			// The first time a category 8 item is gained in the gain branch, the stone guide is
			// shown and the variable is set so it shows only once. Later events, or the guide's
			// own, resume the runner when firstRun is set.
			case 30: {
				if (gain && GameContext.itemRegistry.getItem(itemId).kind == 8
						&& GameContext.gameState.variables.getValue("\u83b7\u5f97\u77f3\u5934") == 0) {
					// First stone obtained: show the guide
					GameContext.gameState.gameView.focusSprite = null;
					GameContext.gameState.gameView.menu.panel.reset();
					GameContext.gameState.gameView.menu.panel.switchTab(1);
					GameContext.gameState.gameView.menu.panel.visible = true;
					GameContext.gameState.gameView.menu.visible = true;
					GameContext.gameState.gameView.setOverlay(GameContext.gameState.gameView.menu);
					GameContext.gameState.popup = new DialogManager(this, GameState.inlayHints);
					GameContext.gameState.variables.setValue("\u83b7\u5f97\u77f3\u5934", 1);
					firstRun = true;
					break;
				}
				if (firstRun) {
					GameContext.gameState.gameView.menu.visible = false;
					GameContext.gameState.gameView.menu.panel.visible = false;
					runner.resume();
				}
				return;
			}
			case 33:
				runner.resume();
				// The map is reloaded after the runner is resumed.
				GameContext.gameState.map.reload();
				return;
			case 34:
				runner.resume();
				return;
			case 35:
				runner.resume();
				return;
			case 40: {
				switch (code) {
					// Event 3 makes the sprite wait at the node for that node's entry in
					// pathDelays before moving on.
					case 3: {
						boundSprite.activeTask = new DelayedTask(this, pathDelays[pathIndex]);
						return;
					}
					// Event 5 means the current node was reached. The path loops: after the last
					// node pathIndex goes back to 0, and execute() sends the sprite on again.
					case 5: {
						// Advance to the next path node, wrapping around
						if (pathIndex < pathX.length - 1) {
							pathIndex++;
						} else {
							pathIndex = 0;
						}
						execute();
						break;
					}
					default:
						break;
				}
				return;
			}
			case 41:
				runner.resume();
				return;
			case 42:
				runner.resume();
				return;
			case 43: {
				// With firstRun set, the menu is hidden and the runner resumes. Otherwise this is
				// the first callback after a first-time stat change, and firstRun goes back to
				// true. The menu opens on tab 3 with the skill tips for stat 11, or on tab 1 with
				// the upgrade hints for stat 10. The hint dialog's later callback then resumes.
				if (firstRun) {
					GameContext.gameState.gameView.menu.visible = false;
					GameContext.gameState.gameView.menu.panel.visible = false;
					runner.resume();
					break;
				}
				firstRun = true;
				if (attrType == 11) {
					GameContext.gameState.gameView.focusSprite = null;
					GameContext.gameState.gameView.menu.panel.reset();
					GameContext.gameState.popup = new DialogManager(this, GameState.skillTips);
					GameContext.gameState.gameView.menu.panel.switchTab(3);
					GameContext.gameState.gameView.menu.panel.visible = true;
					GameContext.gameState.gameView.menu.visible = true;
					GameContext.gameState.gameView.setOverlay(GameContext.gameState.gameView.menu);
					break;
				}
				if (attrType == 10) {
					GameContext.gameState.gameView.focusSprite = null;
					GameContext.gameState.gameView.menu.panel.reset();
					GameContext.gameState.gameView.setOverlay(GameContext.gameState.gameView.menu);
					GameContext.gameState.gameView.menu.panel.switchTab(1);
					GameContext.gameState.gameView.menu.panel.visible = true;
					GameContext.gameState.gameView.menu.visible = true;
					GameContext.gameState.popup = new DialogManager(this, GameState.upgradeHints);
				}
				return;
			}
			case 45:
				runner.resume();
				return;
			case 47: {
				arrivedCount++;
				if (arrivedCount == elementNames.length) {
					runner.resume();
				}
				return;
			}
			case 48:
				GameContext.gameState.gameView.clearDragging(false);
				runner.resume();
				return;
			case 50:
				runner.resume();
				return;
			case 51: {
				// A waiting runner is resumed; otherwise the view is only told the cutscene has
				// finished.
				if (skipMode) {
					runner.resume();
					break;
				}
				GameContext.gameState.gameView.cutsceneDone = true;
				return;
			}
			case 53:
				runner.resume();
				return;
			case 55:
				// Frees the images for imageId once the scroll page closes.
				GameContext.imageCache.evict(imageId);
				runner.resume();
				return;
			case 61:
				runner.resume();
				return;
			case 64: {
				// Counts one report from a copy spawned by opcode 64.
				attrAmount++;
				if (attrAmount >= slotCount) {
					runner.resume();
				}
				return;
			}
			case 65:
				runner.resume();
				break;
			default:
				break;
		}
	}
}
