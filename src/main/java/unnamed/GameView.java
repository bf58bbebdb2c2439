/*
 * Runs the in-game screen: it owns the camera, advances the world in update and paints the map,
 * sprite layers, effects, HUD, minimap and overlays in paint. The constructor installs the view in
 * the shared GameState. update then loads resources one step per call until step 25, and after
 * that starts either a fresh game from start.dat or a saved slot. From then on, update steps the
 * scene script when one is playing and otherwise follows the camera and ticks sprites, entities
 * and the hero. Setters such as onCommand, startDialog, startTimer, startDrag and startWipe store
 * state that later paint or update calls use up, frame by frame, before reporting back through a
 * Listener. Key and pointer input goes to a visible overlay first, and otherwise to the shared
 * FrameKeys.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * onEvent is the Listener side, used as the answer target of the ConfirmDialog that update opens.
 */
public final class GameView extends BaseScreen implements Listener {
	/**
	 * Counts update frames in which no scene is playing and no overlay is visible.
	 */
	public int frameCounter;
	/**
	 * The shared GameContext.gameState captured by the constructor, so state.X and
	 * GameContext.gameState.X name the same objects.
	 */
	private GameState state = null;
	/**
	 * World-pixel position of the screen's top-left corner; every world draw subtracts it, and
	 * followCamera keeps it within 0 to map width minus 240 horizontally and 0 to map height minus
	 * 272 vertically.
	 */
	public int cameraX = 0;
	public int cameraY = 0;
	/**
	 * While set, updateWorld skips hero.update, key input does not reach FrameKeys and the menu
	 * soft key does nothing.
	 */
	public boolean paused = false;
	/**
	 * Script player; while it is unfinished, update steps it every frame and keyReleased and
	 * pointerReleased ignore input.
	 */
	public ScenePlayer scene = null;
	/**
	 * Four slots filled by setBossAt. A set bosses[0] changes the camera margins, the animation
	 * over the hero and the slash target; the minimap shows the boss bar when bosses[0] or
	 * bosses[1] is set.
	 */
	public Monster[] bosses = null;
	public Animation background;
	/**
	 * Indexed first by hero.page and then by animIndex (0 or 1); the chosen animation is drawn
	 * over every queued sprite.
	 */
	private Animation[][] animFrames;
	private Animation lockAnim;
	private Animation[] switchAnims;
	private Animation[] attackAnims;
	public Animation[] statusAnims;
	/**
	 * Modal dialog: a LoadingScreen during loading, and later the menu, prompts or text pages.
	 * While it is visible, updateWorld does nothing and input is sent to it instead of to the
	 * keys.
	 */
	public Dialog overlay = null;
	/**
	 * Set by computeScroll; while true, followCamera moves toward dragTarget instead of following
	 * the hero, until clearDragging resets it.
	 */
	private boolean dragging = false;
	private Listener dragListener = null;
	private int dragTargetX = 0;
	private int dragTargetY = 0;
	/**
	 * Per-frame camera step of +15 or -15, with the sign taken from the direction to the drag
	 * target in startDrag.
	 */
	private int dragStepX = 0;
	private int dragStepY = 0;
	private Animation levelUpAnim;
	private Animation fxAnim;
	private RoleData[] roleData;
	private RoleData[] roleDataAlt;
	public Animation[] upgradeAnims;
	public Animation singleAnim;
	public ContainerPanel menu = null;
	/**
	 * When true, load step 25 clears the save records and runs start.dat; when false, it restores
	 * the save slot in slot.
	 */
	private boolean loadSnapshot;
	private int slot;
	/**
	 * Reset by every level load and counted up once per non-frozen update.
	 */
	public int updateCount;
	/**
	 * Time at which the first scene after a level load finished; 0 until then.
	 */
	public long startTime;
	private int bossIndex;
	private Hashtable bossIndexMap;
	public boolean initialLoad = true;
	/**
	 * Parsed from the level path in loadLevel. It is -200 before the first load and 1000 while
	 * start.dat runs; 200 and above skips border sprites and rolls a random level variable, and
	 * 300 and above (or 1000) adds the letterbox.
	 */
	public int levelNumber = -200;
	/**
	 * Copy of the objects passed to queueSprites; drawEffects draws the page animation over them
	 * until it finishes.
	 */
	private GameObject[] spriteQueue;
	private boolean spritesQueued;
	private boolean pendingAnim;
	/**
	 * Ray effect started by command 7: rayPhase 0 to 2 draw, phase 3 clears rayActive.
	 */
	private boolean rayActive;
	private int rayPhase;
	private boolean rayHorizontal;
	private int rayX;
	private int rayY;
	/**
	 * Burst effect started by command 8: shakePhase 0 to 3 draw at growing diagonal offsets, phase
	 * 4 clears shakeActive.
	 */
	private boolean shakeActive;
	private int shakePhase;
	private int shakeX;
	private int shakeY;
	/**
	 * Toggles between 0 and 1 on each accepted queueSprites call, so back-to-back queues alternate
	 * between the two animations of a page.
	 */
	private int animIndex;
	private int switchIndex;
	/**
	 * One-shot shake (command 3) that runs through shakeOffsets once; shakeIndex is shared with
	 * the looping wobble.
	 */
	private boolean shaking;
	private int shakeIndex = 0;
	/**
	 * Pixel offsets applied one per paint, so a one-shot shake lasts four frames.
	 */
	private int[] shakeOffsets = {
		2,
		-2,
		1,
		-1
	};
	/**
	 * Translation applied to the Graphics in the current frame; the next paint undoes it before
	 * applying a new one.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Strings stacked by drawMessages; the whole list is cleared together 3000 ms after the first
	 * one appears.
	 */
	private Vector messages = new Vector();
	private long messageTime;
	private boolean flashing;
	private int flashColor;
	private boolean wobbling;
	/**
	 * timerStart stays 0 until the first update after startTimer, so timing starts on that update
	 * and not at the call.
	 */
	private long timerStart;
	private long timerDuration;
	/**
	 * Shared by startTimer and startDialog, so starting one replaces the listener the other was
	 * going to notify.
	 */
	private Listener dialogCallback;
	private String[] dialogLines;
	private int[][] dialogColors;
	/**
	 * In image mode, the count of characters revealed so far; in scroll mode, the pixels the text
	 * has scrolled up.
	 */
	private int dialogProgress;
	private int dialogImageId;
	/**
	 * Cap on the typewriter reveal in image mode; once dialogProgress reaches it, the whole text
	 * is drawn and the fade starts.
	 */
	private int dialogLimit;
	/**
	 * Grey text colour for image mode; its low byte drops by 10 per frame during the fade, from
	 * 255 down.
	 */
	private int dialogTextColor;
	private Sprite cutsceneSprite;
	private Graphics graphics;
	public boolean cutsceneDone;
	public ImagePair effectsLayer = new ImagePair();
	public boolean suspended;
	/**
	 * Eight effect slots created at load step 7, drawn between the lower and upper sprite layers
	 * and started by commands 9 to 16.
	 */
	private WipeEffect[] effects;
	public boolean levelUpActive;
	public boolean fxActive;
	public boolean tintActive;
	private int tintColor;
	private boolean slashActive;
	private int slashStep;
	/**
	 * Rows for slash steps 0 to 3: {outer bar width, inset of the middle bar, inset of the core
	 * bar}. Step 0 gives bars 24, 20 and 6 px wide.
	 */
	private int[][] slashTable = {
		new int[] {24, 2, 9},
		new int[] {18, 2, 7},
		new int[] {12, 1, 5},
		new int[] {6, 1, 2}
	};
	/**
	 * One start pair per effect slot; command 9 + i passes row i to effects[i].start.
	 */
	private static int[][] hitTable = {
		new int[] {0, 4},
		new int[] {-68, 45},
		new int[] {20, 69},
		new int[] {71, 44},
		new int[] {18, -44},
		new int[] {-71, 0},
		new int[] {73, -9},
		new int[] {-5, 70}
	};
	/**
	 * Sprites painted by updateEffects for nine paints before the callback fires on the tenth.
	 */
	private Sprite[] effectList;
	private int effectTicks;
	private Listener effectCallback;
	/**
	 * Six images fetched at load step 3 and dropped by hide.
	 */
	Image[] images;
	/**
	 * Vertical offsets for the state markers, cycled one per paint so the markers bob by 2 px.
	 */
	private final int[] bobOffsets = {
		-19,
		-20,
		-19,
		-18
	};
	private int bobIndex = 0;
	private int animTick;
	private int blinkTick;
	private boolean blinking;
	/**
	 * Null until drawMinimap first builds a 52×46 translucent image. It is also the data argument
	 * of every listener callback and the shade over the auto-heal icon.
	 */
	private Image fadeImage;
	/**
	 * Target whose health bar and portrait drawMinimap shows; queueSprites sets it from queued
	 * boss monsters.
	 */
	public GameObject focusSprite;
	private int promptIndex = 0;
	private String[] creditLines;
	private int creditColor;
	private boolean creditsActive;
	private int creditTick;
	/**
	 * Time at which an overlay was first seen open; cleared again once the world updates without a
	 * dialog.
	 */
	private long holdStart;
	private boolean wipeActive;
	private int wipeX;
	private Listener wipeCallback;
	/**
	 * Step counter for the staged loading in update; the last step, 24, raises it to 25, which
	 * ends loading.
	 */
	private int loadStep;
	/**
	 * While true, paint draws only the overlay and update runs the next loading step.
	 */
	public boolean loading = true;
	/**
	 * While set, paint draws only the overlay and update skips world updates, but the startTimer
	 * countdown still runs.
	 */
	public boolean frozen;
	private boolean stopAll;
	/**
	 * Cleared through setAutoRefresh to stop followCamera from tracking the hero; it does not
	 * affect drag mode.
	 */
	private boolean autoRefresh = true;

	/**
	 * Installs itself as GameContext.gameState.gameView and swaps in fresh entity, paint-unit, pending
	 * and world-map holders. Loading runs later, frame by frame, in update while the LoadingScreen
	 * overlay is painted.
	 */
	public GameView(boolean loadSnapshot, int slot) {
		Building.startTick = 0;
		this.state = GameContext.gameState;
		// A fresh FrameKeys drops any keys held on the previous screen; load step 25 binds it to
		// the hero.
		this.state.keys = new FrameKeys();
		this.state = GameContext.gameState;
		this.state.gameView = this;
		this.state.entities = new EntityList();
		this.state.upperSprites = new PaintUnitList();
		this.state.lowerSprites = new PaintUnitList();
		this.state.groundSprites = new Vector();
		this.state.variables = new IntMap();
		// paint shows this overlay as long as loading is true; step 25 replaces it with null.
		this.overlay = new LoadingScreen();
		this.loadSnapshot = loadSnapshot;
		this.slot = slot;
		// Four slots, filled later through setBossAt.
		this.bosses = new Monster[4];
	}

	/**
	 * The name table is built on first use. bossIndex keeps its previous value when the boss's
	 * name is not in the table, and it selects the portrait column in drawMinimap (six frames
	 * wide, indexes 0 to 5).
	 */
	public final void setBossAt(Monster hero, int index) {
		// The six fixed names map to portrait columns 0 to 5 in array order.
		if (this.bossIndexMap == null) {
			this.bossIndexMap = new Hashtable();
			String[] names = new String[] {"\u77f3\u5934\u5b88\u536b1", "\u51b0\u9f99", "\u706b\u9f99", "\u9aa8\u9b54",
					"\u8840\u9b54", "\u79e6\u59cb\u7687"};

			for (int i = 0; i < names.length; ++i) {
				this.bossIndexMap.put(names[i], new Integer(i));
			}
		}

		// The slot is stored even when the name has no portrait column.
		this.bosses[index] = hero;
		Object found;
		if ((found = this.bossIndexMap.get(hero.name)) != null) {
			this.bossIndex = ((Integer) found).intValue();
		}

	}

	public final void setScene(ScenePlayer scene) {
		this.scene = scene;
	}

	/**
	 * Tears down the current level and loads the one named by path. From the sixth character on,
	 * the digits before the first dot are the level number, so a path whose tail is "12.dat" gives
	 * 12; a path with no such dot or with non-digits there throws. A saved map snapshot is
	 * restored when one exists, and otherwise the level script runs. Then sprite flags are reset,
	 * the hero's pending stages are activated and the camera is placed.
	 */
	public final void loadLevel(String path) {
		// Per-level counters, the queued sprites, the focus target and the camera start over for
		// the new level.
		this.updateCount = 0;
		Building.startTick = 0;
		this.spriteQueue = null;
		this.focusSprite = null;
		GameContext.gameState.entities.clearTarget();
		this.startTime = 0L;
		this.cameraX = 0;
		this.cameraY = 0;
		// With a hero present, the layers and frames of every object from the old level are
		// released and handed to evictAll before the lists are cleared below. The hero's own layer
		// is kept.
		if (GameContext.gameState.hero != null) {
			// Each listed layer id that is still in the archive has its frames evicted, and its
			// layer and data entries are removed.
			int[] layerIds = new int[] {22, 24, 25};

			for (int i = 0; i < layerIds.length; ++i) {
				AnimationArchive layers = GameContext.animations;
				int id = layerIds[i];
				TileLayer layer;
				if ((layer = (TileLayer) layers.layers.get(new Integer(id))) != null) {
					GameContext.imageCache.evictAll(layer.frameIds);
					layers.layers.remove(new Integer(id));
					// findIndex turns the id into a position in keys, whose entry is the key used
					// for the dataByKey removal.
					int index = layers.findIndex(id);
					layers.dataByKey.remove(layers.keys[index]);
				}
			}

			if (GameContext.gameState.map != null) {
				GameContext.gameState.map.unloadLayers();
			}

			// Clears the hero's listener, sprite chain links and behavior so that nothing from the
			// old level stays linked to it.
			GameContext.gameState.hero.listener = null;
			GameContext.gameState.hero.sprite.next = null;
			if (GameContext.gameState.hero.playerSprite != null) {
				GameContext.gameState.hero.playerSprite.next = null;
			}

			GameContext.gameState.hero.behavior = null;
			// The hero's frame ids and layer are captured so that the walks below skip releasing
			// and evicting them.
			short[] heroFrames = GameContext.gameState.hero.sprite.getAnimation().layer.frameIds;
			TileLayer heroLayer = GameContext.gameState.hero.sprite.getAnimation().layer;
			// Each paint-unit node holds a chain of sprites linked through next, and both lists
			// are walked to the end of every chain.
			ChainNode[] units = new ChainNode[] {GameContext.gameState.upperSprites.head, GameContext.gameState.lowerSprites.head};

			for (int i = 0; i < units.length; ++i) {
				for (ChainNode unit = units[i]; unit != null; unit = unit.next) {
					Sprite sprite = unit.value;
					while (sprite != null) {
						TileLayer layer = sprite.getAnimation().layer;
						if (layer != heroLayer) {
							GameContext.animations.releaseLayer(layer);
						}

						short[] frames = layer.frameIds;
						// Frame sets equal to the hero's are not evicted again. The layer is
						// still released unless it is the hero's layer itself.
						if (sameFrameIds(heroFrames, frames)) {
							sprite = sprite.next;
							continue;
						}
						GameContext.imageCache.evictAll(frames);
						sprite = sprite.next;
					}
				}
			}

			// Ground sprites are released and evicted without a hero check.
			for (int i = 0; i < GameContext.gameState.groundSprites.size(); ++i) {
				short[] frames = ((Sprite) GameContext.gameState.groundSprites.elementAt(i)).getAnimation().layer.frameIds;
				GameContext.animations.releaseLayer(((Sprite) GameContext.gameState.groundSprites.elementAt(i)).getAnimation().layer);
				GameContext.imageCache.evictAll(frames);
			}

			// Monsters (type 1) also get their states reset. Type 9 objects keep their layer and
			// frames.
			for (int i = 0; i < GameContext.gameState.entities.getMovingObjects().size(); ++i) {
				GameObject obj;
				if ((obj = (GameObject) GameContext.gameState.entities.getMovingObjects().elementAt(i)).type == 1) {
					((Monster) obj).resetStates();
				}

				if (obj.type != 9) {
					short[] frames = obj.sprite.getAnimation().layer.frameIds;
					GameContext.animations.releaseLayer(obj.sprite.getAnimation().layer);
					GameContext.imageCache.evictAll(frames);
				}
			}

			// Every static object except the hero is released and evicted.
			for (int i = 0; i < GameContext.gameState.entities.getStaticObjects().size(); ++i) {
				GameObject obj = (GameObject) GameContext.gameState.entities.getStaticObjects().elementAt(i);
				short[] frames = obj.sprite.getAnimation().layer.frameIds;
				if (obj != GameContext.gameState.hero) {
					GameContext.animations.releaseLayer(obj.sprite.getAnimation().layer);
					GameContext.imageCache.evictAll(frames);
				}
			}

			Enumeration cached = this.state.cache.elements();

			while (cached.hasMoreElements()) {
				GameObject obj = (GameObject) cached.nextElement();
				short[] frames = obj.sprite.getAnimation().layer.frameIds;
				GameContext.animations.releaseLayer(obj.sprite.getAnimation().layer);
				GameContext.imageCache.evictAll(frames);
			}

			// Only type-7 entities whose alive flag is set are released here.
			Enumeration entities = this.state.entities.getEntities().elements();

			while (entities.hasMoreElements()) {
				GameObject obj;
				if ((obj = (GameObject) entities.nextElement()).type == 7 && ((RoleData) obj).alive) {
					short[] frames = obj.sprite.getAnimation().layer.frameIds;
					GameContext.animations.releaseLayer(obj.sprite.getAnimation().layer);
					GameContext.imageCache.evictAll(frames);
				}
			}
		}

		// The lists are emptied only after the release walks above, since those walks read them.
		this.state.entities.clearLists();
		this.state.cache.clear();
		this.state.groundSprites = new Vector();
		this.state.upperSprites.head = null;
		this.state.lowerSprites.head = null;
		String name = path.substring(5);
		int dot = name.indexOf(".");
		this.levelNumber = Integer.parseInt(name.substring(0, dot));
		// Levels 200 and above store a fresh GameState.random(0, 100) value in a named level
		// variable each time they load.
		if (this.levelNumber >= 200) {
			GameContext.gameState.variables.setValue("\u7ade\u6280\u573a\u5b9d\u7bb1", GameContext.gameState.random(0, 100));
		}

		// A snapshot saved for this map number replaces the script; otherwise currentMapId records
		// the map and the level resource script runs.
		if (GameContext.gameState.saveManager.loadMapSnapshot(this.levelNumber)) {
			AnimationArchive.restoreState(GameContext.gameState.saveManager.snapshot);
		} else {
			GameContext.gameState.saveManager.currentMapId = this.levelNumber;
			// On the first load the player is kept in scene, so update keeps stepping it until it
			// finishes; later loads call run once here and do not keep the player.
			if (this.initialLoad) {
				this.scene = FileStore.openResource(path);
				this.scene.run();
				this.initialLoad = false;
			} else {
				FileStore.openResource(path).run();
			}

			// Border sprites are added only for level numbers below 200.
			if (this.levelNumber < 200) {
				GameContext.gameState.map.addBorderSprites();
			}
		}

		// Ends with resetSprites, runPendingTasks and followCamera.
		resetSprites();
		runPendingTasks();
		this.followCamera();
	}

	/**
	 * Arms the one-shot animation that paint draws over the hero: a switch animation when
	 * bosses[0] is set, otherwise the lock animation. The argument is not read.
	 */
	public final void requestRedraw(boolean redraw) {
		this.pendingAnim = true;
	}

	/**
	 * Accepts a new queue only when no queue is still drawing and objects[0] is not null. The
	 * array is copied, so later changes to the caller's array do not affect drawing. Any boss
	 * monster in it becomes focusSprite, and when there are several the one at the highest index
	 * wins.
	 */
	public final void queueSprites(GameObject[] objects) {
		if (!this.spritesQueued) {
			if (objects[0] == null) {
				return;
			}

			// animIndex flips 0→1 or 1→0 on each accepted call.
			if (!this.spritesQueued) {
				this.animIndex++;
				this.animIndex &= 1;
			}

			this.spriteQueue = new GameObject[objects.length];
			if (this.spriteQueue == null && objects[0] != null) {
				System.arraycopy(objects, 0, this.spriteQueue, 0, objects.length);
				this.spritesQueued = true;
			} else if (objects[0] != null) {
				System.arraycopy(objects, 0, this.spriteQueue, 0, objects.length);
				this.spritesQueued = true;
			}

			// The loop runs over spriteQueue.length, which equals objects.length, so every index
			// checked exists in objects.
			for (int i = 0; i < this.spriteQueue.length; ++i) {
				if (objects[i] != null && objects[i].type == 1 && ((Monster) objects[i]).isBoss) {
					this.focusSprite = objects[i];
				}
			}

		}
	}

	/**
	 * Advances the ray and burst effects by one phase per paint, then draws the page animation
	 * over queued sprites. A phase counter keeps counting after its effect ends, and onCommand
	 * sets it back to 0 for the next start.
	 */
	private void drawEffects() {
		if (this.rayActive) {
			int x = this.rayX - this.cameraX;
			// The effect centre is 20 px above the target's stored point, converted to screen
			// space.
			int y = this.rayY - this.cameraY - 20;
			this.graphics.setColor(16777215);
			// Phase 0 is a solid 9 px white bar across the whole screen; phases 1 and 2 draw ray
			// pairs 30 and then 60 px either side of the target.
			if (this.rayPhase == 0) {
				if (this.rayHorizontal) {
					this.graphics.fillRect(0, y, 240, 9);
				} else {
					this.graphics.fillRect(x, 0, 9, 320);
				}
			} else if (this.rayPhase == 1) {
				if (this.rayHorizontal) {
					Gfx.drawRays(this.graphics, x - 30, y, 5, 0);
					Gfx.drawRays(this.graphics, x + 30, y, 5, 1);
				} else {
					Gfx.drawRays(this.graphics, x, y - 30, 5, 2);
					Gfx.drawRays(this.graphics, x, y + 30, 5, 3);
				}
			} else if (this.rayPhase == 2) {
				if (this.rayHorizontal) {
					Gfx.drawRays(this.graphics, x - 60, y, 1, 0);
					Gfx.drawRays(this.graphics, x + 60, y, 1, 1);
				} else {
					Gfx.drawRays(this.graphics, x, y - 60, 1, 2);
					Gfx.drawRays(this.graphics, x, y + 60, 1, 3);
				}
			} else {
				this.rayActive = false;
			}

			this.rayPhase++;
		}

		// The four bursts move out diagonally by 0, 60, 100 and 140 px over phases 0 to 3, while
		// the sixth argument drops from 11 to 1.
		if (this.shakeActive) {
			this.graphics.setColor(16777215);
			int x = this.shakeX - this.cameraX;
			int y = this.shakeY - this.cameraY - 20;
			if (this.shakePhase == 0) {
				Gfx.drawShake(this.graphics, x, y, 320, 320, 11, 0);
				Gfx.drawShake(this.graphics, x, y, 320, 320, 11, 1);
				Gfx.drawShake(this.graphics, x, y, 320, 320, 11, 2);
				Gfx.drawShake(this.graphics, x, y, 320, 320, 11, 3);
			} else if (this.shakePhase == 1) {
				Gfx.drawShake(this.graphics, x + 60, y - 60, 320, 320, 7, 0);
				Gfx.drawShake(this.graphics, x + 60, y + 60, 320, 320, 7, 1);
				Gfx.drawShake(this.graphics, x - 60, y + 60, 320, 320, 7, 2);
				Gfx.drawShake(this.graphics, x - 60, y - 60, 320, 320, 7, 3);
			} else if (this.shakePhase == 2) {
				Gfx.drawShake(this.graphics, x + 100, y - 100, 320, 320, 3, 0);
				Gfx.drawShake(this.graphics, x + 100, y + 100, 320, 320, 3, 1);
				Gfx.drawShake(this.graphics, x - 100, y + 100, 320, 320, 3, 2);
				Gfx.drawShake(this.graphics, x - 100, y - 100, 320, 320, 3, 3);
			} else if (this.shakePhase == 3) {
				Gfx.drawShake(this.graphics, x + 140, y - 140, 320, 320, 1, 0);
				Gfx.drawShake(this.graphics, x + 140, y + 140, 320, 320, 1, 1);
				Gfx.drawShake(this.graphics, x - 140, y + 140, 320, 320, 1, 2);
				Gfx.drawShake(this.graphics, x - 140, y - 140, 320, 320, 1, 3);
			} else {
				this.shakeActive = false;
			}

			this.shakePhase++;
		}

		// Every queued object whose animation is not yet on its last frame gets the current page's
		// animation drawn at its position.
		if (this.spritesQueued) {
			if (this.spriteQueue != null) {
				if (this.spriteQueue[0] != null) {
					int count = this.spriteQueue.length;

					for (int i = 0; i < count; ++i) {
						if (this.spriteQueue[i] != null) {
							// animIndex goes back to 0 if the current page has fewer animations
							// than the index.
							if (this.animIndex >= this.animFrames[GameContext.gameState.hero.page].length) {
								this.animIndex = 0;
							}

							if (this.spriteQueue[i].sprite.getAnimation().frameIndex + 1 < this.spriteQueue[i].sprite.getAnimation().frameCount) {
								int lift = 0;
								// The drawing is lifted by half the object's animation height
								// unless actionKind is 7; for example, a 40 px tall animation
								// lifts it 20 px.
								if (this.spriteQueue[i].actionKind != 7) {
									lift = this.spriteQueue[i].sprite.getAnimation().getHeight() >> 1;
								}

								this.animFrames[GameContext.gameState.hero.page][this.animIndex]
										.draw(this.graphics, this.spriteQueue[i].x - this.cameraX,
												this.spriteQueue[i].y - this.cameraY - lift);
							}
						}
					}

					// The queue is released only when the shared animation finishes, and not when
					// the objects stop being drawable.
					if (this.animFrames[GameContext.gameState.hero.page][this.animIndex].isFinished()) {
						this.spritesQueued = false;
					}

				}
			}
		}
	}

	/**
	 * True when both are null, or when both have the same length and equal elements; {1,2} against
	 * {1,2} is true, {1,2} against {1,3} or null is false.
	 */
	private static boolean sameFrameIds(short[] first, short[] second) {
		if (first == null && second == null) {
			return true;
		}
		if (first != null && second != null) {
			if (first.length != second.length) {
				return false;
			}
			for (int i = 0; i < first.length; ++i) {
				if (first[i] != second[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Clears the hurt, attacking and dodging markers of static objects and resets skill 3 of
	 * monsters, so state markers do not carry into a new level.
	 */
	public static void resetSprites() {
		for (int i = 0; i < GameContext.gameState.entities.getStaticObjects().size(); ++i) {
			GameObject obj;
			// A null element ends the whole pass, leaving the objects after it as they were.
			if ((obj = (GameObject) GameContext.gameState.entities.getStaticObjects().elementAt(i)) == null) {
				return;
			}

			obj.hurt = false;
			obj.attacking = false;
			obj.dodging = false;
			if (obj.type == 1 && ((Monster) obj).getSkill(3) != null) {
				((Monster) obj).getSkill(3).reset();
			}
		}

	}

	/**
	 * Activates the hero's pending Stage tasks in list order. It is called after a level load and
	 * when a scene finishes, and does nothing without a hero or tasks.
	 */
	public static void runPendingTasks() {
		if (GameContext.gameState.hero == null) {
			return;
		}
		Vector tasks;
		if ((tasks = GameContext.gameState.hero.tasks).size() == 0) {
			return;
		}
		// The size is read on every pass, so a task added while activating is reached in the same
		// call.
		for (int i = 0; i < tasks.size(); ++i) {
			((Stage) tasks.elementAt(i)).activate();
		}
	}

	/**
	 * Messages are shown for 3000 ms from when they appear.
	 */
	private void drawMessages(Graphics g) {
		// The 3000 ms window starts at the first paint that finds messages, and not when each one
		// was added.
		if (this.messages.size() != 0 && this.messageTime == 0L) {
			this.messageTime = System.currentTimeMillis();
		}
		// When the window ends, the whole list is dropped, including messages added partway
		// through it.
		if (System.currentTimeMillis() - this.messageTime >= 3000L) {
			this.messages.removeAllElements();
			this.messageTime = 0L;
		} else if (this.messages.size() != 0) {
			g.setColor(0);

			// Message i is drawn 20 px above message i-1, starting from y 160 at screen centre x
			// 120.
			for (int i = 0; i < messages.size(); i++) {
				GameContext.font.drawAligned(
						g,
						(String) messages.elementAt(i),
						120,
						160 - i * 20,
						33);
			}
		}
	}

	/**
	 * While flashing is set, drawFlash covers the whole 240×320 screen in color every paint. It is
	 * drawn after the HUD and cutscene and before the overlay, dialog, fade, credits and wipe.
	 */
	public final void setFlash(boolean flashing, int color) {
		this.flashing = flashing;
		this.flashColor = color;
	}

	private void drawFlash(Graphics g) {
		if (this.flashing) {
			g.setColor(this.flashColor);
			g.fillRect(0, 0, 240, 320);
			return;
		}
	}

	/**
	 * Starts or stops the looping wobble that paint applies; shakeIndex restarts from offset 0.
	 */
	public final void setShaking(boolean wobbling) {
		this.wobbling = wobbling;
		this.shakeIndex = 0;
		if (!this.wobbling) {
			this.graphics.translate(0, 0);
		}

	}

	/**
	 * After duration ms, counted from the next update, update sends callback one onEvent(0, 0,
	 * fadeImage) and clears the timer; a duration of 0 starts no timer.
	 */
	public final void startTimer(Listener callback, long duration) {
		this.timerStart = 0L;
		this.dialogCallback = callback;
		this.timerDuration = duration;
	}

	/**
	 * With imageId non-zero, the image is drawn at y 20 and the lines are typed out up to limit
	 * characters and then faded; with imageId 0, the lines scroll up from the bottom, coloured by
	 * the colors ranges. Each colors row is {first char index, end index (exclusive), colour}. The
	 * image is fetched here so that it is cached before the first paint.
	 */
	public final void startDialog(Listener callback, String[] lines, int[][] colors, int imageId, int limit) {
		this.dialogCallback = callback;
		this.dialogLines = lines;
		this.dialogColors = colors;
		this.dialogProgress = 0;
		this.dialogImageId = imageId;
		GameContext.imageCache.getImageById(imageId);
		this.dialogLimit = limit;
		this.dialogTextColor = 16777215;
	}

	/**
	 * Ends early when FrameKeys reports key 18 down. Either mode finishes by clearing dialogLines
	 * and calling the callback once with (levelNumber, 0, fadeImage).
	 */
	private void drawDialog() {
		if (dialogLines == null) {
			return;
		}

		if (state.keys.isKeyDown((byte) (18)) && dialogCallback != null) {
			dialogLines = null;
			dialogCallback.onEvent(levelNumber, 0, fadeImage);
			dialogCallback = null;
			return;
		}
		final int LINE_HEIGHT = 13;
		final int LINE_START_Y = 160;
		final int TEXT_X = 8;
		final int BOX_WIDTH = 240;
		final int BOX_HEIGHT = 304;
		final int SCROLL_SPEED = 3;
		final int SCREEN_HEIGHT = 320;
		// Image mode, the typewriter: a frame with progress p draws p characters (one when p is
		// 0), raises p by one and returns. So one more character appears per frame until p reaches
		// dialogLimit or passes the character count.
		if (dialogImageId != 0) {
			final int FIXED_BOX_Y = 20;
			final int FADE_STEP = 10;

			int idx = 0;
			graphics.drawImage(GameContext.imageCache.getImageById(dialogImageId), 0, FIXED_BOX_Y, 0);
			graphics.setColor(0xFFFFFF);
			GameContext.font.drawAligned(graphics, "\u8df3\u8fc7", BOX_WIDTH, SCREEN_HEIGHT, 0x28);
			graphics.setColor(dialogTextColor);

			for (int line = 0; line < dialogLines.length; line++) {
				char[] chars = dialogLines[line].toCharArray();
				for (int col = 0; col < chars.length; col++) {
					GameContext.font.drawGlyph(graphics, chars[col], TEXT_X + col * GameContext.font.getWideAdvance(),
						LINE_START_Y + line * LINE_HEIGHT);
					idx++;
					// idx counts characters across all lines, so the reveal runs on from one line
					// into the next.
					if (idx >= dialogProgress && dialogProgress < dialogLimit) {
						dialogProgress++;
						return;
					}
				}
			}

			// The fade starts on the first frame in which the loop completes. From 255, the grey
			// drops 10 per frame, and the dialog ends on the frame where it would reach 0 or less:
			// after 25 frames it is 5, and the 26th frame finishes, evicting the image.
			int alphaValue = (dialogTextColor & 0xFF) - FADE_STEP;
			if (alphaValue <= 0 && dialogCallback != null) {
				dialogLines = null;
				dialogCallback.onEvent(levelNumber, 0, fadeImage);
				dialogCallback = null;
				GameContext.imageCache.evict(dialogImageId);
				return;
			}
			dialogTextColor = alphaValue << 16 | alphaValue << 8 | alphaValue;
			return;
		}
		
		// Scroll mode clips to the top 304 rows, so text disappears above the bottom 16.
		graphics.setClip(0, 0, BOX_WIDTH, BOX_HEIGHT);
		
		// charIdx numbers characters across all lines, so colour ranges can span line breaks.
		int charIdx = 0;
		for (int line = 0; line < dialogLines.length; line++) {
			char[] chars = dialogLines[line].toCharArray();
			for (int col = 0; col < chars.length; col++) {
				int textColor = 0xFFFFFF;
				// The first range containing charIdx wins; characters in no range stay white.
				for (int rangeIdx = 0; rangeIdx < dialogColors.length; rangeIdx++) {
					if (charIdx >= dialogColors[rangeIdx][0] && charIdx < dialogColors[rangeIdx][1]) {
						textColor = dialogColors[rangeIdx][2];
						break;
					}
				}
				graphics.setColor(textColor);
				GameContext.font.drawGlyph(graphics, chars[col], TEXT_X + col * GameContext.font.getWideAdvance(),
					SCREEN_HEIGHT - dialogProgress + line * LINE_HEIGHT);
				charIdx++;
			}
		}

		graphics.setClip(0, 0, BOX_WIDTH, SCREEN_HEIGHT);
		GameContext.font.drawAligned(graphics, "\u8df3\u8fc7", BOX_WIDTH, SCREEN_HEIGHT, 0x28);

		dialogProgress += SCROLL_SPEED;
		// The scroll ends once progress passes half the text height plus the screen height: 10
		// lines give 65 + 320 = 385, reached after 129 frames at 3 px each.
		if (dialogProgress >= (dialogLines.length * LINE_HEIGHT >> 1) + SCREEN_HEIGHT && dialogCallback != null) {
			dialogLines = null;
			dialogCallback.onEvent(levelNumber, 0, fadeImage);
			dialogCallback = null;
		}
	}

	/**
	 * The sprite is painted every frame until updateCutscene drops it. Unless keepState is set,
	 * the hero and every entity have their state reset.
	 */
	public final void setCutscene(Sprite sprite, boolean keepState) {
		this.cutsceneSprite = sprite;
		if (keepState) {
			return;
		}
		GameContext.gameState.hero.resetState();

		Enumeration enumeration = GameContext.gameState.entities.getEntities().elements();
		while (enumeration.hasMoreElements()) {
			((GameObject) enumeration.nextElement()).resetState();
		}
	}

	/**
	 * When the sprite's animation finishes, the sprite gets onEvent(25, 25, fadeImage). If
	 * cutsceneDone has been set by then, the cutscene ends and the flag is cleared; otherwise the
	 * animation restarts and plays again.
	 */
	private void updateCutscene() {
		if (this.cutsceneSprite == null) {
			return;
		}
		this.cutsceneSprite.paint(this.graphics, this.cameraX, this.cameraY);
		if (this.cutsceneSprite.isFinished()) {
			this.cutsceneSprite.onEvent(25, 25, this.fadeImage);
			if (this.cutsceneDone) {
				this.cutsceneSprite = null;
				this.cutsceneDone = false;
				return;
			}
			this.cutsceneSprite.getAnimation().reset();
			this.cutsceneSprite.isFinished();
		}
	}

	/**
	 * Calls isFinished once per update on each ground sprite and ignores the result.
	 */
	private static void updateSprites() {
		if (GameContext.gameState.groundSprites == null && GameContext.gameState.groundSprites.size() == 0) {
			return;
		}

		for (int i = 0; i < GameContext.gameState.groundSprites.size(); ++i) {
			((Sprite) GameContext.gameState.groundSprites.elementAt(i)).isFinished();
		}

	}

	/**
	 * While loading or frozen, only the overlay is painted. Otherwise the world is drawn back to
	 * front: map, ground sprites, drops, tint, lower sprites, hit effects, upper sprites, hero and
	 * monster overlays, then timed effects, markers, damage numbers and the HUD. After those come
	 * the cutscene, flash, letterbox, overlay, dialog, fade, credits and wipe, so each covers the
	 * layers drawn before it.
	 */
	final void paint(Graphics g) {
		this.graphics = g;
		if (!this.loading && !this.frozen) {
			// undo the offset applied by the previous frame's shake
			if (this.offsetX != 0 || this.offsetY != 0) {
				this.graphics.translate(-this.offsetX, -this.offsetY);
				this.offsetX = 0;
				this.offsetY = 0;
			}

			// The one-shot shake shifts horizontally when hero.state is neither 0 nor 1 and
			// vertically otherwise, one offset per frame, and stops on the frame after the last
			// offset is used.
			if (this.shaking) {
				this.offsetX = 0;
				this.offsetY = 0;
				if (this.shakeIndex > this.shakeOffsets.length - 1) {
					this.shaking = false;
					this.shakeIndex = 0;
					this.graphics.translate(0, 0);
				} else if (this.state.hero.state != 0
						&& this.state.hero.state != 1) {
					this.offsetX = this.shakeOffsets[this.shakeIndex];
					this.graphics.translate(this.offsetX, 0);
					this.shakeIndex++;
				} else {
					this.offsetY = this.shakeOffsets[this.shakeIndex];
					this.graphics.translate(0, this.shakeOffsets[this.shakeIndex]);
					this.shakeIndex++;
				}
			}

			// A wobble loops through the same offsets indefinitely and shares shakeIndex with the
			// one-shot shake, so it waits while a shake runs.
			if (this.wobbling && !this.shaking) {
				this.offsetY = 0;
				this.offsetX = this.shakeOffsets[this.shakeIndex];
				this.graphics.translate(this.offsetX, 0);
				this.shakeIndex++;
				if (this.shakeIndex >= this.shakeOffsets.length) {
					this.shakeIndex = 0;
				}
			}

			TileMap map;
			if ((map = state.map) != null) {
				map.paint(g, this.cameraX, this.cameraY);
			}

			if (GameContext.gameState.groundSprites != null || GameContext.gameState.groundSprites.size() != 0) {
				for (int i = 0; i < GameContext.gameState.groundSprites.size(); ++i) {
					((Sprite) GameContext.gameState.groundSprites.elementAt(i))
							.paint(this.graphics, this.cameraX, this.cameraY);
				}
			}

			if (GameContext.gameState.map != null) {
				GameContext.gameState.map.paintDrops(this.graphics, this.cameraX, this.cameraY);
			}

			// The tint covers the map and ground sprites but lies under the sprite layers.
			if (this.tintActive) {
				this.graphics.setColor(this.tintColor);
				this.graphics.fillRect(0, 0, 240, 320);
			}

			// Draw order: lower sprites, then the hit effects, then upper sprites, so the effects
			// sit between the two layers.
			PaintUnitList units;
			if ((units = this.state.lowerSprites) != null) {
				units.paint(this.graphics, this.cameraX, this.cameraY);
			}

			for (int i = 0; i < this.effects.length; ++i) {
				this.effects[i].draw(this.graphics);
			}

			if ((units = this.state.upperSprites) != null) {
				units.paint(this.graphics, this.cameraX, this.cameraY);
			}

			// Hero effects and monster overlays are drawn over both sprite layers.
			GameContext.gameState.hero.paintEffect(this.graphics);
			Enumeration entities = GameContext.gameState.entities.getEntities().elements();
			GameObject obj;

			while (entities.hasMoreElements()) {
				if ((obj = (GameObject) entities.nextElement()).type == 1) {
					((Monster) obj).drawOverlay(this.graphics);
				}
			}

			// statusAnims are polled with isFinished every paint but not drawn here.
			for (int i = 0; i < this.statusAnims.length; ++i) {
				this.statusAnims[i].isFinished();
			}

			if (this.fxActive) {
				this.fxAnim.draw(this.graphics, GameContext.gameState.hero.getX() - this.cameraX,
						GameContext.gameState.hero.getY() - this.cameraY);
				if (this.fxAnim.isFinished()) {
					this.fxActive = false;
				}
			}

			// The level-up animation locks the hero's input from its first frame until it
			// finishes.
			if (this.levelUpActive) {
				GameContext.gameState.hero.inputLocked = true;
				this.levelUpAnim.draw(this.graphics, GameContext.gameState.hero.getX() - this.cameraX,
						GameContext.gameState.hero.getY() - this.cameraY);
				if (this.levelUpAnim.isFinished()) {
					GameContext.gameState.hero.inputLocked = false;
					this.levelUpActive = false;
				}
			}

			this.drawEffects();
			// Slash steps 0 to 3 draw three nested vertical bars from 30 px above the first boss
			// to the bottom of the screen, with sizes from slashTable. Step 4 draws a 2 px line
			// and restarts the boss animation, and later steps draw nothing. Step 1, for example,
			// gives an 18 px outer bar, a 14 px middle bar and a 4 px core.
			if (this.slashActive && this.bosses[0] != null) {
				int x = this.bosses[0].getX() - GameContext.gameState.gameView.cameraX;
				int y = this.bosses[0].getY() - 30 - GameContext.gameState.gameView.cameraY;
				if (this.slashStep != 0 && this.slashStep != 1 && this.slashStep != 2
						&& this.slashStep != 3) {
					if (this.slashStep == 4) {
						this.graphics.setColor(16724231);
						this.graphics.fillRect(x - 1, y, 2, 320);
						this.bosses[0].getSprite().getAnimation().restart();
					}
				} else {
					int width = this.slashTable[this.slashStep][0];
					this.graphics.setColor(8984834);
					this.graphics.fillRect(x - (width >> 1), y, width, 320);
					this.graphics.setColor(16724231);
					this.graphics.fillRect(x - (width >> 1) + this.slashTable[this.slashStep][1],
							y, width - (this.slashTable[this.slashStep][1] << 1), 320);
					this.graphics.setColor(8984834);
					this.graphics.fillRect(x - (width >> 1) + this.slashTable[this.slashStep][2], y,
							width - (this.slashTable[this.slashStep][2] << 1), 320);
					// The hit test uses the widest beam width (slashTable[0][0]) whatever the
					// current step, and a hit gives the hero the first boss's skin animation.
					if (x - (width >> 1) <= GameContext.gameState.hero.getX() - GameContext.gameState.gameView.cameraX
							&& x - (width >> 1) + this.slashTable[0][0] >= GameContext.gameState.hero
									.getX() - GameContext.gameState.gameView.cameraX) {
						GameContext.gameState.hero.sprite.setAnimation(this.bosses[0].sprite.getAnimation());
					}
				}

				// slashStep counts up every paint while slashActive is set; command 18 sets it
				// back to 0.
				this.slashStep++;
			}

			// A drawn animation sits 10 px above the hero's point; pendingAnim clears when it
			// finishes.
			if (this.pendingAnim) {
				if (this.bosses[0] != null) {
					this.switchAnims[this.switchIndex].draw(this.graphics, GameContext.gameState.hero.getX() - this.cameraX,
							GameContext.gameState.hero.getY() - this.cameraY - 10);
					if (this.switchAnims[this.switchIndex].isFinished()) {
						this.pendingAnim = false;
						// switchIndex alternates between the two switch animations on each
						// completed play.
						this.switchIndex++;
						this.switchIndex &= 1;
					}
				} else {
					this.lockAnim.draw(this.graphics, GameContext.gameState.hero.getX() - this.cameraX,
							GameContext.gameState.hero.getY() - this.cameraY - 10);
					if (this.lockAnim.isFinished()) {
						this.pendingAnim = false;
					}
				}
			}

			// state markers bobbing above the other characters
			int bob = this.bobOffsets[this.bobIndex];

			for (int i = 0; i < GameContext.gameState.entities.getStaticObjects().size(); ++i) {
				obj = (GameObject) GameContext.gameState.entities.getStaticObjects().elementAt(i);

				// The hero gets no marker. Image 39 holds four frames side by side, and the first
				// matching flag picks one: attacking uses frame 2, hurt frame 1, dodging frame 0
				// and casting frame 3.
				if (obj != GameContext.gameState.hero) {

					Image marker = GameContext.imageCache.getImageById(39);
					// A 64 px wide image gives 16 px frames, each centred on the object by
					// shifting 8 px left and placed at the top of its animation, raised by the bob
					// offset.
					int frameWidth = marker.getWidth() >> 2;
					int frameHeight = marker.getHeight();

					if (obj.attacking) {
						Gfx.drawImageClipped(g, marker, obj.getX() - this.cameraX - (frameWidth >> 1),
								obj.getY() - this.cameraY - obj.getSprite().getAnimation().getHeight()
										+ bob,
								frameWidth << 1, 0, frameWidth, frameHeight);
					} else if (obj.hurt) {
						Gfx.drawImageClipped(g, marker, obj.getX() - this.cameraX - (frameWidth >> 1),
								obj.getY() - this.cameraY - obj.getSprite().getAnimation().getHeight()
										+ bob,
								frameWidth, 0, frameWidth, frameHeight);
					} else if (obj.dodging) {
						Gfx.drawImageClipped(g, marker, obj.getX() - this.cameraX - (frameWidth >> 1),
								obj.getY() - this.cameraY - obj.getSprite().getAnimation().getHeight()
										+ bob,
								0, 0, frameWidth, frameHeight);
					} else if (obj.casting) {
						Gfx.drawImageClipped(g, marker, obj.getX() - this.cameraX - (frameWidth >> 1),
								obj.getY() - this.cameraY - obj.getSprite().getAnimation().getHeight()
										+ bob,
								frameWidth * 3, 0, frameWidth, frameHeight);
					}
				}
			}

			// bobIndex moves one step per paint through the four offsets.
			this.bobIndex++;
			if (this.bobIndex >= this.bobOffsets.length) {
				this.bobIndex = 0;
			}

			// Only moving monsters draw damage numbers here; the hero's numbers are drawn next.
			for (int i = 0; i < GameContext.gameState.entities.getMovingObjects().size(); ++i) {
				if ((obj = (GameObject) GameContext.gameState.entities.getMovingObjects().elementAt(i)).type == 1) {
					((Monster) obj).drawDamageNumbers(this.graphics);
				}
			}

			GameContext.gameState.hero.paintDamageNumbers(this.graphics);
			// From here on the layers are screen-fixed: effects, messages, HUD and overlays do not
			// depend on the camera except where they convert world points themselves.
			this.updateEffects();
			this.drawMessages(g);
			drawSpriteLayer(g);
			this.drawNotice();
			this.drawHud(g);
			this.drawMinimap(g);
			drawBottomBar(g);
			this.updateCutscene();
			this.drawFlash(g);
			this.drawLetterbox();
			this.drawOverlay(g);
			this.drawDialog();
			this.drawFade();
			this.drawCredits();
			this.drawWipe(g);
			return;
		}
		if (this.overlay != null) {
			this.overlay.paint(g);
		}
	}

	/**
	 * Level 1000 and levels 300 and above get black bars over the top 40 rows and from row 272
	 * down.
	 */
	private void drawLetterbox() {
		if (GameContext.gameState.gameView.levelNumber == 1000
				|| GameContext.gameState.gameView.levelNumber >= 300) {
			this.graphics.setColor(0);
			this.graphics.fillRect(0, 0, 240, 40);
			this.graphics.fillRect(0, 272, 240, 50);
		}
	}

	/**
	 * Draws type-1 entities only when there are no moving objects.
	 */
	private static void drawSpriteLayer(Graphics g) {
		if (GameContext.gameState.entities.getMovingObjects().size() != 0) {
			return;
		}

		Enumeration entities = GameContext.gameState.entities.getEntities().elements();
		while (entities.hasMoreElements()) {
			GameObject obj;
			if ((obj = (GameObject) entities.nextElement()).type == 1) {
				obj.draw(g);
			}
		}

	}

	/**
	 * Runs one numbered effect command. 0 to 2 and 6 switch the full-screen tint; 3 starts the
	 * shake; 4 sleeps the calling thread for 50 ms; 5 and 17 spawn helper roles; 7 and 8 start the
	 * ray and burst at the current target; 9 to 16 start hit effects; 18 starts the slash. Other
	 * values do nothing.
	 */
	public final void onCommand(byte command) {
		RoleData role;
		switch (command) {
			case 0 :
				this.tintActive = false;
				return;
			case 1 :
				this.tintActive = true;
				this.tintColor = 16777215;
				return;
			case 2 :
				this.tintActive = true;
				this.tintColor = 0;
				return;
			case 3 :
				// A shake already running is not restarted.
				if (!this.shaking) {
					this.shaking = true;
					this.shakeIndex = 0;
				}

				return;
			case 4 :
				try {
					Thread.sleep(50L);
					break;
				} catch (Exception e) {
					return;
				}
			// On page 0 a helper spawns only on level 1000, and then it is roleData[2] without
			// attack scaling. On other pages, roleData[page - 1] is copied, set to follow the hero
			// and locks the hero.
			case 5 :
				if (GameContext.gameState.hero.page == 0) {
					if (levelNumber == 1000) {
						GameContext.gameState.hero.locked = true;
						role = roleData[2].spawnCopy();
						role.follow(GameContext.gameState.hero);
						GameContext.gameState.entities.addObject(role);
					}
					return;
				}
				GameContext.gameState.hero.locked = true;
				(role = roleData[GameContext.gameState.hero.page - 1].spawnCopy())
						.follow(GameContext.gameState.hero);
				GameContext.gameState.entities.addObject(role);
				// The role's attack is read as a percentage of the hero's total: 50 with a hero
				// total of 200 gives 100.
				role.attack = GameContext.gameState.hero.calcAttackTotal() * role.attack / 100;
				return;
			case 6 :
				this.tintActive = true;
				this.tintColor = 0;
				return;
			case 7 :
				if (GameContext.gameState.entities.getTarget() != null) {
					this.rayActive = true;
					this.rayX = GameContext.gameState.entities.getTarget().x;
					this.rayY = GameContext.gameState.entities.getTarget().y;
					// A hero state of 0 or 1 selects a vertical ray; any other state selects a
					// horizontal one.
					if (GameContext.gameState.hero.state <= 1) {
						this.rayHorizontal = false;
					} else {
						this.rayHorizontal = true;
					}

					this.rayPhase = 0;
					// The target is cleared so that it starts only one ray; with no target, the
					// command does nothing.
					GameContext.gameState.entities.clearTarget();
				}

				return;
			case 8 :
				if (GameContext.gameState.entities.getTarget() != null) {
					this.shakeX = GameContext.gameState.entities.getTarget().x;
					this.shakeY = GameContext.gameState.entities.getTarget().y;
					this.shakeActive = true;
					this.shakePhase = 0;
					GameContext.gameState.entities.clearTarget();
				}

				return;
			case 9 :
			case 10 :
			case 11 :
			case 12 :
			case 13 :
			case 14 :
			case 15 :
			case 16 :
				// Command 12, for example, starts effects[3] with hitTable[3], that is (71, 44).
				this.effects[command - 9].start(hitTable[command - 9][0], hitTable[command - 9][1]);
				return;
			case 17 :
				if (GameContext.gameState.hero.page == 0) {
					return;
				}

				// The alternative role follows the current target if there is one and the hero
				// otherwise. It gets the hero's full attack total, and the target is cleared.
				role = roleDataAlt[GameContext.gameState.hero.page - 1].spawnCopy();
				if (GameContext.gameState.entities.getTarget() == null && GameContext.gameState.hero.page > 0) {
					role.follow(GameContext.gameState.hero);
				}

				if (GameContext.gameState.hero.page > 0 && GameContext.gameState.entities.getTarget() != null) {
					role.follow(GameContext.gameState.entities.getTarget());
				}

				GameContext.gameState.entities.addObject(role);
				role.attack = GameContext.gameState.hero.calcAttackTotal();
				GameContext.gameState.entities.clearTarget();
				return;
			// Expects bosses[0] to be set, since its animation is reset here.
			case 18 :
				this.slashActive = true;
				this.slashStep = 0;
				this.bosses[0].sprite.getAnimation().reset();
				break;
			default :
				break;
		}

	}

	/**
	 * A null array starts nothing and keeps the previous callback.
	 */
	public final void startEffects(Sprite[] sprites, Listener callback) {
		this.effectList = sprites;
		if (this.effectList == null) {
			return;
		}
		this.effectTicks = 0;
		this.effectCallback = callback;
	}

	/**
	 * Runs once per paint: calls 1 to 9 paint and poll every sprite; call 10 sends
	 * onEvent(levelNumber, levelNumber, fadeImage) and drops the list.
	 */
	private void updateEffects() {
		if (this.effectList == null) {
			return;
		}
		this.effectTicks++;
		if (this.effectTicks >= 10) {
			this.effectCallback.onEvent(this.levelNumber, this.levelNumber, this.fadeImage);
			this.effectList = null;
			return;
		}
		for (int i = 0; i < this.effectList.length; ++i) {
			this.effectList[i].paint(this.graphics, this.cameraX, this.cameraY);
			this.effectList[i].isFinished();
		}
	}

	/**
	 * Draws only the head entry of the item ring, as a notice box near the bottom of the screen.
	 */
	private void drawNotice() {
		ItemQueue queue = GameContext.gameState.itemQueue;
		Graphics g = this.graphics;
		// The queue head's shownFrames counts frames shown and indexes slideOffsets for a vertical offset. Once
		// every offset has been used, the entry is removed and head wraps around the ring.
		if (queue.entries[queue.head] != null) {
			int y = 268 + queue.slideOffsets[queue.shownFrames[queue.head]];
			String text = queue.entries[queue.head].getName();
			int width = queue.textWidths[queue.head];
			g.setColor(16766827);
			// The outer box is 8 px wider than the cached text width and 21 px tall, the inner box
			// is inset by 2 px, and the text starts at x 6.
			g.fillRect(2, y - 13 - 4, width + 8, 21);
			g.setColor(531216);
			g.fillRect(4, y - 13 - 2, width + 4, 17);
			g.setColor(16777215);
			GameContext.font.drawAligned(g, text, 6, y, 0x24);
			queue.shownFrames[queue.head]++;
			while (queue.shownFrames[queue.head] >= queue.slideOffsets.length) {
				if (queue.size != 0) {
					queue.size--;
					queue.entries[queue.head] = null;
					queue.shownFrames[queue.head] = 0;
					queue.head++;
					if (queue.head >= queue.entries.length) {
						queue.head = 0;
					}
				}
			}
		}
	}

	/**
	 * HUD images are fetched from the image cache on every paint.
	 */
	private void drawHud(Graphics g) {
		g.drawImage(GameContext.imageCache.getImageById(348), 0, 320, Graphics.BOTTOM | Graphics.LEFT);
		this.animTick++;
		// animTick parity makes full-rage graphics blink, showing them on odd ticks only.
		if (GameContext.gameState.hero.rage == 100 && (animTick & 1) == 1) {
			g.drawImage(GameContext.imageCache.getImageById(314), 8, 271, 0);
		}

		// Image 316 holds six frames, two per page: frame (page-1)*2 is shown at full rage and the
		// next frame otherwise, so page 2 uses frame 2 or 3.
		Image roleIcons = GameContext.imageCache.getImageById(316);
		int w = roleIcons.getWidth() / 6;
		int h = roleIcons.getHeight();
		if (GameContext.gameState.hero.rage == 100
				&& GameContext.gameState.hero.page > 0) {
			Gfx.drawImageClipped(g, roleIcons, 5, 286, (GameContext.gameState.hero.page - 1 << 1) * w, 0, w, h);
		} else if (GameContext.gameState.hero.page > 0) {
			Gfx.drawImageClipped(g, roleIcons, 5, 286, (GameContext.gameState.hero.page - 1 << 1) * w + w, 0, w, h);
		}
		Image hpBar = GameContext.imageCache.getImageById(321);
		// The clip shows the part of the HP bar that matches hp/maxHp: a 60 px bar at 30/120 shows
		// 15 px.
		g.setClip(34, 273, hpBar.getWidth() * GameContext.gameState.hero.hp / GameContext.gameState.hero.maxHp,
				hpBar.getHeight());
		g.drawImage(hpBar, 34, 273, 0);
		g.setClip(0, 0, 240, 320);

		Image rageBar = GameContext.imageCache.getImageById(319);
		// Below full rage the rage bar is drawn every paint; at 100 it blinks. Its clip width is
		// the HP image's width scaled by rage out of 100.
		if (GameContext.gameState.hero.rage == 100 && (animTick & 1) == 1 || GameContext.gameState.hero.rage < 100) {
			g.setClip(61, 298, hpBar.getWidth() * GameContext.gameState.hero.rage / 100,
					hpBar.getHeight());
			g.drawImage(rageBar, 61, 298, 0);
			g.setClip(0, 0, 240, 320);
		}
		Image mpBar = GameContext.imageCache.getImageById(318);
		g.setClip(54, 313, mpBar.getWidth() * GameContext.gameState.hero.energy / GameContext.gameState.hero.maxEnergy,
				mpBar.getHeight());
		g.drawImage(mpBar, 54, 313, 0);
		g.setClip(0, 0, 240, 320);

		Image levelDigits = GameContext.imageCache.getImageById(34);
		Gfx.drawNumber(this.graphics, levelDigits, GameContext.gameState.hero.level, 41, 312, 0);
		Image digits = GameContext.imageCache.getImageById(34);
		if (GameContext.gameState.hero.autoHealItem != null) {
			GameContext.gameState.hero.autoHealItem.drawIcon(this.graphics, 193, 289);
			int count;
			// Item counts are capped at 99 for display.
			if ((count = GameContext.gameState.hero.bag.countItem(GameContext.gameState.hero.autoHealItem)) > 99) {
				count = 99;
			}

			Gfx.drawNumber(this.graphics, digits, count, 211, 305, 40);
			// cooldown shade over the auto-heal item's icon
			if (GameContext.gameState.hero.lastHealTime != 0L
					&& System.currentTimeMillis() - GameContext.gameState.hero.lastHealTime < 1000L) {
				// For 1000 ms after a heal, fadeImage covers the icon, shrinking from full tile
				// height to nothing: with 16 px tiles, 500 ms in, the shade is 8 px tall.
				int used = (int) (GameContext.gameState.map.tileSize
						* (System.currentTimeMillis() - GameContext.gameState.hero.lastHealTime) / 1000L);
				Gfx.drawImageClipped(this.graphics, this.fadeImage, 193, 289, 0, 0, GameContext.gameState.map.tileSize,
						GameContext.gameState.map.tileSize - used);
			}

		}

		if (GameContext.gameState.hero.autoRageItem != null) {
			GameContext.gameState.hero.autoRageItem.drawIcon(this.graphics, 218, 284);
			int count;
			if ((count = GameContext.gameState.hero.bag.countItem(GameContext.gameState.hero.autoRageItem)) > 99) {
				count = 99;
			}

			Gfx.drawNumber(this.graphics, digits, count, 236, 300, 40);
		}

		// The badge image holds three frames, one per page from 1 to 3; page 0 shows none.
		// pointerPressed treats this badge's rectangle as the page-cycle button.
		Image roleBadges = GameContext.imageCache.getImageById(378);
		int badgeWidth = roleBadges.getWidth() / 3;
		int badgeHeight = roleBadges.getHeight();
		if (GameContext.gameState.hero.page > 0) {
			Gfx.drawImageClipped(g, roleBadges, 27, 283, badgeWidth * (GameContext.gameState.hero.page - 1), 0,
					badgeWidth, badgeHeight);
		}

		Image statusIcons = GameContext.imageCache.getImageById(30);
		int[] statusX = {25, 33, 40};
		int iconWidth = statusIcons.getWidth() / 3;
		int iconHeight = statusIcons.getHeight();

		// The hero's one status effect (kinds 1 to 3) lights its icon while it runs.
		Element status = GameContext.gameState.hero.activeItem;
		for (int i = 0; i < statusX.length; ++i) {
			if (status != null && status.visible && status.type == i + 1) {
				Gfx.drawImageClipped(g, statusIcons, statusX[i], 299, iconWidth * i, 0, iconWidth, iconHeight);
			}
		}

	}

	/**
	 * The bar image holds three frames stacked vertically, and the top one is drawn flush with the
	 * bottom of the screen.
	 */
	private static void drawBottomBar(Graphics g) {
		Image bar = GameContext.imageCache.getImageById(33);
		int width = bar.getWidth();
		int height = bar.getHeight() / 3;
		Gfx.drawImageClipped(g, bar, 0, 320 - height, 0, 0, width, height);
	}

	/**
	 * While set, drawFade fills the screen black and white on alternate paints.
	 */
	public final void setFading(boolean blinking) {
		this.blinking = blinking;
	}

	private void drawFade() {
		if (!this.blinking) {
			return;
		}
		this.blinkTick++;
		if (this.blinkTick % 2 == 0) {
			this.graphics.setColor(0);
		} else {
			this.graphics.setColor(16777215);
		}
		this.graphics.fillRect(0, 0, 240, 320);
	}

	private void drawMinimap(Graphics g) {
		if (GameContext.gameState.map == null || GameContext.gameState.map.getPixelWidth() == 0) {
			return;
		}

		// With neither of the first two bosses set, a 52×46 translucent map is drawn. Positions
		// are scaled from map pixels, so for example x 480 on a 960-wide map lands at 26.
		// Otherwise the focus target's health bar and portrait are drawn.
		if (bosses[0] == null && bosses[1] == null) {
			if (fadeImage == null) {
				// 52 × 46 = 2392 pixels, each with alpha 0x50 and black colour, giving a dim
				// backdrop.
				int[] pixels = new int[2392];
				for (int i = 0; i < pixels.length; i++) {
					pixels[i] |= 0x50000000;
				}
				fadeImage = Image.createRGBImage(
						pixels,
						52,
						46,
						true);
			}

			g.drawImage(fadeImage, 182, 5, 0);
			g.setColor(0);
			g.drawRect(181, 4, 53, 47);
			g.drawRect(180, 3, 55, 49);

			// Visible moving monsters get a red 3 px dot. The scaling is integer, so positions
			// truncate toward the top-left.
			for (
				int i = 0; i < GameContext.gameState.entities.getMovingObjects().size(); i++) {
				GameObject obj = (GameObject) GameContext.gameState.entities.getMovingObjects()
						.elementAt(i);
				if (!obj.hidden) {
					int x = obj.x
							* fadeImage.getWidth()
							* 1000
							/ GameContext.gameState.map.getPixelWidth()
							/ 1000;
					int y = obj.y
							* fadeImage.getHeight()
							* 1000
							/ GameContext.gameState.map.getPixelHeight()
							/ 1000;
					if (obj.type == 1) {
						g.setColor(16711680);
						g.fillRect(x + 182, y + 5, 3, 3);
					}
				}
			}

			for (
				int i = 0; i < GameContext.gameState.entities.getStaticObjects().size(); i++) {
				GameObject obj = (GameObject) GameContext.gameState.entities.getStaticObjects()
						.elementAt(i);
				int x = obj.x
						* fadeImage.getWidth()
						* 1000
						/ GameContext.gameState.map.getPixelWidth()
						/ 1000;
				int y = obj.y
						* fadeImage.getHeight()
						* 1000
						/ GameContext.gameState.map.getPixelHeight()
						/ 1000;
				// The hero gets a white 7 px square with a 3 px dot in the middle. Static monsters
				// get a dot coloured by whether they are hurt or attacking, and other static
				// objects are skipped.
				if (obj == GameContext.gameState.hero) {
					g.setColor(16777215);
					g.fillRect(x + 182 - 2, y + 5 - 2, 7, 7);
					g.setColor(2750719);
				} else {
					if (obj.type != 1) {
						continue;
					}

					if (!obj.hurt && !obj.attacking) {
						g.setColor(65280);
					} else {
						g.setColor(16244232);
					}
				}
				g.fillRect(x + 182, y + 5, 3, 3);
			}

			return;
		}

		GameObject target = focusSprite;
		// The bar shows only when no scene is playing and the focus target is not dead; the target
		// is treated as a MovingEntity.
		if ((scene == null || scene.isFinished()) && target != null && !((MovingEntity) target).dead) {
			Image hud = GameContext.imageCache.getImageById(377);
			g.setColor(16777215);
			g.drawImage(hud, 188, 21, 0);

			int barWidth = hud.getWidth() - 4;
			// Black fills the missing share from the bar's left end: a 40 px bar at 25/100 hp gets
			// 30 px of black.
			int missing = barWidth - barWidth * target.hp / target.maxHp;

			g.setColor(0);
			g.fillRect(190, 22, missing, 2);

			Image portraits = GameContext.imageCache.getImageById(376);
			int frameW = portraits.getWidth() / 6;
			int frameH = portraits.getHeight();
			Gfx.drawImageClipped(g, portraits, 212, 4, frameW * bossIndex, 0, frameW, frameH);
		}
	}

	private void drawOverlay(Graphics g) {
		if (this.overlay != null && this.overlay.visible) {
			this.overlay.paint(g);
			return;
		}

	}

	/**
	 * Shows the lines for 31 paints; player is not read.
	 */
	public final void showCredits(Player player, String[] lines, int color) {
		this.creditLines = lines;
		this.creditColor = color;
		this.creditsActive = true;
		this.creditTick = 0;
	}

	private void drawCredits() {
		if (!this.creditsActive) {
			return;
		}
		this.graphics.setColor(this.creditColor);
		this.graphics.setFont(BitmapFont.largeFont);
		// Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the lines are centred on x 120 and
		// stacked one large-font height apart, starting at y 160.
		for (int idx = 0; idx < creditLines.length; idx++) {
			graphics.drawString(
					creditLines[idx],
					120,
					160 + idx * BitmapFont.largeFont.getHeight(),
					33);
		}

		// The small font is set back afterwards for the rest of the frame's text.
		this.graphics.setFont(BitmapFont.smallFont);
		this.creditTick++;
		if (this.creditTick > 30) {
			this.creditsActive = false;
		}
	}

	/**
	 * During a boss fight the hero is held lower on screen: followCamera keeps screenY between 180
	 * and 182, against 130 to 142 normally.
	 */
	private int topMargin() {
		if (bosses[0] != null) {
			return 180;
		}

		return 130;
	}

	private int bottomMargin() {
		if (bosses[0] != null) {
			return 90;
		}

		return 130;
	}

	/**
	 * While a drag is active, the camera moves 15 px per frame toward the target and snaps once it
	 * is within a tile, then notifies the listener once. Otherwise it keeps the hero at least 100
	 * px from each side, and the top and bottom margins depend on whether bosses[0] is set.
	 */
	public final void followCamera() {
		if (this.dragging) {
			// The target is the drag point minus half the 240×272 playfield, or minus 160
			// vertically on level 1000.
			int targetX = this.dragTargetX - 120;
			int targetY;
			if (this.levelNumber == 1000) {
				targetY = this.dragTargetY - 160;
			} else {
				targetY = this.dragTargetY - 136;
			}

			// Within one tile of the target the camera snaps to it, so ±15 steps cannot overshoot
			// forever.
			if (Math.abs(targetX - this.cameraX) <= this.state.map.tileSize) {
				this.cameraX = targetX;
			} else {
				this.cameraX += this.dragStepX;
			}

			if (Math.abs(targetY - this.cameraY) <= this.state.map.tileSize) {
				this.cameraY = targetY;
			} else {
				this.cameraY += this.dragStepY;
			}

			// dragging stays true after arrival, so the camera stays on the target until
			// clearDragging.
			if (this.cameraX == targetX && this.cameraY == targetY && this.dragListener != null) {
				this.dragListener.onEvent(0, 0, null);
				this.dragListener = null;
			}
			return;
		}

		TileMap map;
		if ((map = this.state.map) == null || !this.autoRefresh) {
			return;
		}
		GameObject hero = this.state.hero;
		// The hero's screen position is checked against a 100 px side margin and the vertical
		// margins, and the camera moves only by the amount needed.
		int screenX = hero.x - this.cameraX;
		int screenY = hero.y - this.cameraY;
		// Example: hero at x 60 with camera 0 gives screenX 60, so the camera would move to -40
		// and is clamped to 0.
		if (screenX < 100) {
			this.cameraX -= 100 - screenX;
			if (this.cameraX < 0) {
				this.cameraX = 0;
			}
		}

		if (screenY < this.topMargin()) {
			this.cameraY -= this.topMargin() - screenY;
			if (this.cameraY < 0) {
				this.cameraY = 0;
			}
		}

		// 272 is the playfield height above the HUD, so the bottom limit is the map height minus
		// 272.
		int rightGap = 240 - screenX;
		int bottomGap = 272 - screenY;
		if (rightGap < 100) {
			this.cameraX += 100 - rightGap;
			int maxX = map.getPixelWidth() - 240;
			if (this.cameraX > maxX) {
				this.cameraX = maxX;
			}
		}

		if (bottomGap < this.bottomMargin()) {
			this.cameraY += this.bottomMargin() - bottomGap;
			int maxY = map.getPixelHeight() - 272;
			if (this.cameraY > maxY) {
				this.cameraY = maxY;
			}
		}
	}

	/**
	 * Does nothing while an overlay is visible. Otherwise it refreshes all entities and then
	 * updates the hero unless paused.
	 */
	private void updateWorld() {
		if (this.overlay != null && this.overlay.visible) {
			return;
		}

		Player2 hero = state.hero;
		state.entities.refreshAll();
		if (!this.paused && hero != null) {
			hero.update();
		}

	}

	private void tickBackground() {
		if ((state.lowerSprites == null)) {
			return;
		}
		state.lowerSprites.update();
	}

	private void tickForeground() {
		if ((state.upperSprites == null)) {
			return;
		}
		state.upperSprites.update();
	}

	/**
	 * Pausing resets and deactivates every static type-7 role; unpausing does not reactivate them.
	 */
	public final void setPaused(boolean paused) {
		this.paused = paused;
		if (paused) {
			for (int i = 0; i < GameContext.gameState.entities.getStaticObjects()
					.size(); ++i) {
				GameObject obj;
				if ((obj = (GameObject) GameContext.gameState.entities.getStaticObjects()
						.elementAt(i)).type == 7) {
					((RoleData) obj).resetState();
					((RoleData) obj).active = false;
				}
			}

		}

	}

	/**
	 * While set, the keys do not reach the hero, which stops where it is.
	 */
	public final void setStopAll(boolean stopAll) {
		this.stopAll = stopAll;
		if (stopAll) {
			GameContext.gameState.hero.resetState();
		}
	}

	/**
	 * While cleared, the camera stays where it is instead of following the hero.
	 */
	public final void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	/**
	 * The overlay is shown only while its own visible flag is set; paint and input check both.
	 */
	public final void setOverlay(Dialog overlay) {
		this.overlay = overlay;
	}

	/**
	 * Input is ignored while a visible overlay exists.
	 */
	public final void keyPressed(int key) {
		if (this.overlay == null || !this.overlay.visible) {
			// Key -6 opens the menu unless the game is paused or a dialog is showing; key -7 skips
			// a showing dialog and notifies its callback.
			if (!this.paused && this.dialogLines == null && key == -6) {
				GameContext.gameState.gameView.menu.visible = true;
				this.menu.panel.reset();
				this.overlay = this.menu;
				return;
			}
			if (this.dialogLines != null && key == -7) {
				this.dialogLines = null;
				this.dialogCallback.onEvent(this.levelNumber, 0, this.fadeImage);
				this.dialogCallback = null;
				return;
			}
			// Other keys map to a FrameKeys bit. Only the first press of a held bit records
			// pressTime, so repeated presses do not reset it.
			if (!this.paused && !this.stopAll && this.dialogLines == null) {
				FrameKeys keys = state.keys;
				int bit;
				if ((bit = FrameKeys.keyToBit(key)) >= 0) {
					if (keys.keyListener != null) {
						keys.keyListener.onKeyDown(bit);
					}

					if ((keys.pressedFlags & 1 << bit) == 0) {
						keys.pressedFlags |= 1 << bit;
						keys.pressTime = System.currentTimeMillis();
					}

				}
			}
		}
	}

	/**
	 * The bit is queued as an action on release.
	 */
	public final void keyReleased(int key) {
		// A visible overlay gets the key as a soft key on release, and all pressed flags are
		// cleared so that no key stays held for the world.
		if (this.overlay != null && this.overlay.visible) {
			this.overlay.onSoftKey(key);
			this.state.keys.pressedFlags = 0;
			return;
		}
		if (this.scene != null && !this.scene.isFinished()) {
			return;
		}

		if (!this.paused && !this.stopAll) {
			FrameKeys keys = this.state.keys;
			int bit;
			if ((bit = FrameKeys.keyToBit(key)) >= 0) {
				// A release clears every pressed flag, not just this key's bit, before queueing
				// the action for that bit.
				keys.pressedFlags = 0;
				keys.releaseTime = System.currentTimeMillis();
				if (keys.keyListener != null) {
					keys.keyListener.queueAction(bit);
				}

			}
		}
	}

	/**
	 * The page-cycle rectangle matches the role badge drawn by drawHud and works even while an
	 * overlay or scene is active. The two soft-key rectangles press keys -6 and -7.
	 */
	public final void pointerPressed(int x, int y) {
		if (GameState.inRect(x, y, 27, 283, 20, 15)) {
			GameContext.gameState.hero.cyclePage();
		}

		int[][] softKeys = new int[][]{{3, 301, 30, 17}, {206, 300, 27, 18}};
		if (GameState.inRect(x, y, softKeys[0][0], softKeys[0][1], softKeys[0][2], softKeys[0][3])) {
			this.keyPressed(-6);
			return;
		}
		if (GameState.inRect(x, y, softKeys[1][0], softKeys[1][1], softKeys[1][2], softKeys[1][3])) {
			this.keyPressed(-7);
		}

	}

	public final void pointerReleased(int x, int y) {
		// A visible overlay receives the release position as its pointer press.
		if (this.overlay != null && this.overlay.visible) {
			this.overlay.onPointerPressed(x, y);
			return;
		}

		if (this.scene != null && !this.scene.isFinished()) {
			return;
		}

		// This rectangle at the HUD's left edge acts as a KEY_NUM3 release.
		if (GameState.inRect(x, y, 3, 270, 20, 30)) {
			this.keyReleased(Canvas.KEY_NUM3);
		}

		int[][] softKeys = new int[][]{{3, 301, 30, 17}, {206, 300, 27, 18}};
		if (GameState.inRect(x, y, softKeys[0][0], softKeys[0][1], softKeys[0][2], softKeys[0][3])) {
			this.keyReleased(-6);
			return;
		}
		if (GameState.inRect(x, y, softKeys[1][0], softKeys[1][1], softKeys[1][2], softKeys[1][3])) {
			this.keyReleased(-7);
		}

	}

	/**
	 * Ends drag mode, so followCamera goes back to tracking the hero; the argument is not read.
	 */
	public final void clearDragging(boolean unused) {
		this.dragging = false;
	}

	/**
	 * Moves the camera by the whole delta at once. computeScroll also turns drag mode on, so
	 * followCamera keeps the camera there until clearDragging.
	 */
	public final void dragBy(int x, int y) {
		int[] delta = this.computeScroll(x, y);
		this.cameraX += delta[0];
		this.cameraY += delta[1];
	}

	/**
	 * Clamps the requested centre point to the map and returns its offset from the current screen
	 * centre, turning drag mode on. On a 960 px wide map, x 50 becomes 120 and x 900 becomes 960 -
	 * 136 = 824.
	 */
	private int[] computeScroll(int dx, int dy) {
		final int HALF_SCREEN_WIDTH = 120;
		final int HALF_SCREEN_HEIGHT = 136;
		final int MAP_WIDTH_OFFSET = 16;
		final int MAP_HEIGHT_OFFSET = 8;

		this.dragTargetX = dx;
		this.dragTargetY = dy;

		if (this.dragTargetX <= HALF_SCREEN_WIDTH) {
			this.dragTargetX = HALF_SCREEN_WIDTH;
		}

		// Within 120 px of the right edge, the point is pulled to map width - 136; within 136 px
		// of the bottom, it is pulled to map height - 144.
		if (GameContext.gameState.map.getPixelWidth()
				- this.dragTargetX <= HALF_SCREEN_WIDTH) {
			this.dragTargetX = GameContext.gameState.map.getPixelWidth()
					- HALF_SCREEN_WIDTH - MAP_WIDTH_OFFSET;
		}

		if (this.dragTargetY <= HALF_SCREEN_HEIGHT) {
			this.dragTargetY = HALF_SCREEN_HEIGHT;
		}

		if (GameContext.gameState.map.getPixelHeight()
				- this.dragTargetY <= HALF_SCREEN_HEIGHT) {
			this.dragTargetY = GameContext.gameState.map.getPixelHeight()
					- HALF_SCREEN_HEIGHT - MAP_HEIGHT_OFFSET;
		}

		this.dragging = true;
		// The current centre includes the map's sub-tile offset.
		int centerX = this.cameraX
				+ HALF_SCREEN_WIDTH
				+ GameContext.gameState.map.getSubTileX();
		int centerY = this.cameraY
				+ HALF_SCREEN_HEIGHT
				+ GameContext.gameState.map.getSubTileY();
		return new int[] {this.dragTargetX - centerX, this.dragTargetY - centerY};
	}

	/**
	 * Starts a stepped drag: followCamera moves 15 px per frame on each axis toward the target and
	 * calls listener once when it arrives.
	 */
	public final void startDrag(Listener listener, int x, int y) {
		this.dragListener = listener;
		int[] delta = this.computeScroll(x, y);
		this.dragStepX = delta[0] >= 0 ? 15 : -15;
		this.dragStepY = delta[1] >= 0 ? 15 : -15;
	}

	public final void dragCamera(int x, int y) {
		int[] delta = this.computeScroll(x, y);
		this.cameraX += delta[0];
		this.cameraY += delta[1];
	}

	/**
	 * The wipe covers the screen from the left in 20 px steps over 12 paints, then calls callback
	 * once with (20, 20, fadeImage).
	 */
	public final void startWipe(Listener callback) {
		this.wipeActive = true;
		this.wipeX = 0;
		this.wipeCallback = callback;
	}

	private void drawWipe(Graphics g) {
		if (!this.wipeActive) {
			return;
		}
		g.setColor(0);
		// Three thin black bars run ahead of the solid edge.
		g.fillRect(0, 0, this.wipeX, 320);
		this.wipeX += 20;
		g.fillRect(this.wipeX + 5, 0, 10, 320);
		g.fillRect(this.wipeX + 20, 0, 5, 320);
		g.fillRect(this.wipeX + 32, 0, 15, 320);
		if (this.wipeX >= 240) {
			this.wipeActive = false;
			this.wipeCallback.onEvent(20, 20, this.fadeImage);
			this.wipeCallback = null;
		}
	}

	/**
	 * Releases the level: it drops the map, images and sprite chains, replaces the entity list and
	 * keys, clears animation layers and the image cache, and resets the hero.
	 */
	public final void hide() {
		GameContext.gameState.map = null;
		GameContext.gameState.gameView.images = null;
		GameContext.gameState.lowerSprites.head = null;
		GameContext.gameState.upperSprites.head = null;
		GameContext.gameState.entities = new EntityList();
		GameContext.gameState.keys = new FrameKeys();
		GameContext.animations.layers.clear();
		GameContext.imageCache.clear();
		GameContext.gameState.hero.resetState();
	}

	/**
	 * While loading, each call runs one loading step. Afterwards each call steps the scene when
	 * one is playing and ticks the world. The full per-frame pass, with target updates, respawn
	 * removal and the prompt check, runs only when neither a scene nor an overlay is active.
	 */
	final void update() {
		if (!this.loading) {
			// An open overlay stops the one-shot shake.
			if (this.overlay != null && this.overlay.isVisible()) {
				this.shaking = false;
			}

			if (!this.frozen) {
				this.updateCount++;
				boolean dialogOpen = this.overlay != null && this.overlay.isVisible();
				if (dialogOpen && this.holdStart == 0L) {
					this.holdStart = System.currentTimeMillis();
				}

				boolean scenePlaying;
				// The scene is stepped once per update, and the world below still ticks while it
				// plays.
				if (this.scene != null && !this.scene.isFinished()) {
					this.shaking = false;
					this.scene.run();
					scenePlaying = true;
				} else {
					// On the first update after the scene finishes, startTime is recorded, the
					// scene is dropped, the hero releases its held target and pending stages run.
					if (this.scene != null) {
						if (this.startTime == 0L) {
							this.startTime = System.currentTimeMillis();
						}

						this.scene = null;
						GameContext.gameState.hero.releaseHeldTarget();
						runPendingTasks();
					}
					scenePlaying = false;
				}

				if (!scenePlaying && !dialogOpen) {
					this.followCamera();
					updateSprites();
					this.tickBackground();
					this.tickForeground();
					this.updateWorld();
					this.holdStart = 0L;
					if (!this.frozen) {
						GameContext.gameState.entities.updateTarget();
						EntityList.removeRespawned();
					}

					// A named level variable equal to 1 opens the ConfirmDialog once and is set to
					// 2 so that it does not open again; this view's onEvent gets the answer.
					if (GameContext.gameState.variables.getValue("\u7cbe\u94c1\u811a\u672c\u63d0\u793a") == 1) {
						GameContext.gameState.variables.setValue("\u7cbe\u94c1\u811a\u672c\u63d0\u793a", 2);
						ConfirmDialog prompt = new ConfirmDialog("\u606d\u559c\u83b7\u5f97\u65b0\u7684\u7cbe\u94c1\uff01\u7cbe\u94c1\u4e43\u4e0a\u53e4\u5947\u7269\uff0c\u80fd\u5f3a\u5316\u88c5\u5907\u548c\u6b66\u5668\uff0c\u589e\u5f3a\u5c5e\u6027\uff01\u8ba9\u4f60\u6253\u602a\u5347\u7ea7\u66f4\u8f7b\u677e\uff01\u662f\u5426\u7acb\u5373\u5f3a\u5316\uff1f",
								this);
						this.promptIndex = 0;
						this.overlay = prompt;
					}

					this.frameCounter++;
				} else {
					this.followCamera();
					updateSprites();
					this.tickBackground();
					this.tickForeground();
					this.updateWorld();
				}
			}

			// The timer is checked even while frozen.
			if (this.timerDuration != 0L) {
				if (this.timerStart == 0L) {
					this.timerStart = System.currentTimeMillis();
				}

				if (System.currentTimeMillis() - this.timerStart >= this.timerDuration) {
					this.dialogCallback.onEvent(0, 0, this.fadeImage);
					this.dialogCallback = null;
					this.timerDuration = 0L;
					this.timerStart = 0L;
				}
			}
			return;
		}

		// resources are loaded one step per frame
		if (this.loadStep == 1) {
			MusicPlayer.getInstance().stop();
			GameContext.animations.assets.unload();
			FileStore.resourceArchive.unload();
		} else if (this.loadStep == 2) {
			MusicPlayer.getInstance().musicArchive.unload();
			GameContext.imageCache.imageArchive.unload();
			EntityList.archive.unload();
		} else if (this.loadStep == 3) {
			// Steps with no branch here (0, 5, 6, 23 and 24) only advance the counter. The
			// archives unloaded in steps 1 and 2 are loaded again with loadAll once step 25 is
			// reached.
			if (this.images == null) {
				this.images = new Image[6];
				this.images[0] = GameContext.imageCache.getImageById(118);
				this.images[1] = GameContext.imageCache.getImageById(119);
				this.images[2] = GameContext.imageCache.getImageById(120);
				this.images[3] = GameContext.imageCache.getImageById(121);
				this.images[4] = GameContext.imageCache.getImageById(281);
				this.images[5] = GameContext.imageCache.getImageById(282);
			}
		} else if (this.loadStep == 4) {
			GameContext.imageCache.getImageById(54);
			this.menu = new ContainerPanel();
			GameContext.imageCache.getImageById(382);
		} else if (this.loadStep == 7) {
			GameContext.imageCache.getImageById(268);
			GameContext.imageCache.getImageById(265);
			GameContext.imageCache.getImageById(269);
			GameContext.imageCache.getImageById(280);
			this.effects = new WipeEffect[8];

			for (int i = 0; i < this.effects.length; ++i) {
				this.effects[i] = new WipeEffect();
			}
		} else if (this.loadStep == 8) {
			this.fxAnim = GameContext.animations.loadAnimation(165, 0);
			this.levelUpAnim = GameContext.animations.loadAnimation(166, 0);
		} else if (this.loadStep == 9) {
			this.attackAnims = new Animation[3];
			this.attackAnims[0] = GameContext.animations.loadAnimation(167, 0);
			this.attackAnims[1] = GameContext.animations.loadAnimation(167, 1);
			this.attackAnims[2] = GameContext.animations.loadAnimation(167, 2);
		} else if (this.loadStep == 10) {
			this.statusAnims = new Animation[2];
			this.statusAnims[0] = GameContext.animations.loadAnimation(153, 0);
			this.statusAnims[1] = GameContext.animations.loadAnimation(153, 1);
		} else if (this.loadStep == 11) {
			this.roleData = new RoleData[3];
			this.roleData[0] = new RoleData("role24.dat");
			this.roleData[1] = new RoleData("role23.dat");
			this.roleData[2] = new RoleData("role22.dat");
		} else if (this.loadStep == 12) {
			this.roleDataAlt = new RoleData[3];
			this.roleDataAlt[0] = new RoleData("role47.dat");
			this.roleDataAlt[1] = new RoleData("role46.dat");
			this.roleDataAlt[2] = new RoleData("role45.dat");
		} else if (this.loadStep == 13) {
			this.upgradeAnims = new Animation[2];
			this.upgradeAnims[0] = GameContext.animations.loadAnimation(237, 0);
			this.upgradeAnims[1] = GameContext.animations.loadAnimation(237, 1);
		} else if (this.loadStep == 14) {
			GameContext.imageCache.getImageById(376);
			GameContext.imageCache.getImageById(378);
			GameContext.imageCache.getImageById(377);
		} else if (this.loadStep == 15) {
			// Page rows 1 to 3 are filled in step 16, so animFrames has empty rows for one frame.
			this.animFrames = new Animation[4][];
			this.animFrames[0] = new Animation[2];
			this.animFrames[0][0] = GameContext.animations.loadAnimation(215, 0);
			this.animFrames[0][1] = GameContext.animations.loadAnimation(215, 1);
			this.singleAnim = GameContext.animations.loadAnimation(198, 0);
		} else if (this.loadStep == 16) {
			this.animFrames[1] = new Animation[2];
			this.animFrames[2] = new Animation[2];
			this.animFrames[3] = new Animation[2];
			this.animFrames[1][0] = GameContext.animations.loadAnimation(210, 0);
			this.animFrames[1][1] = GameContext.animations.loadAnimation(210, 1);
			this.animFrames[2][0] = GameContext.animations.loadAnimation(209, 0);
			this.animFrames[2][1] = GameContext.animations.loadAnimation(209, 1);
			this.animFrames[3][0] = GameContext.animations.loadAnimation(208, 0);
			this.animFrames[3][1] = GameContext.animations.loadAnimation(208, 1);
		} else if (this.loadStep == 17) {
			this.switchAnims = new Animation[2];
			this.switchAnims[0] = GameContext.animations.loadAnimation(215, 0);
			this.switchAnims[1] = GameContext.animations.loadAnimation(215, 1);
			this.lockAnim = GameContext.animations.loadAnimation(215, 2);
		} else if (this.loadStep == 18) {
			GameContext.animations.loadAnimation(205, 0);
			GameContext.animations.loadAnimation(206, 0);
			GameContext.animations.loadAnimation(207, 0);
		} else if (this.loadStep == 19) {
			for (int id = 52; id <= 59; ++id) {
				GameContext.imageCache.getImageById(id);
			}
		} else if (this.loadStep == 20) {
			for (int id = 61; id <= 63; ++id) {
				GameContext.imageCache.getImageById(id);
			}

			for (int id = 65; id <= 71; ++id) {
				GameContext.imageCache.getImageById(id);
			}
		} else if (this.loadStep == 21) {
			GameContext.imageCache.getImageById(322);
			GameContext.imageCache.getImageById(347);
			GameContext.imageCache.getImageById(45);
			this.background = GameContext.animations.loadAnimation(240, 0);
		} else if (this.loadStep == 22) {
			MusicPlayer.getInstance().play(MusicPlayer.getInstance().currentTrackName, "audio/midi", -1);
		}

		this.loadStep++;
		if (this.loadStep == 25) {
			// Cleared before the start script runs: its level load (opcode 27) sets them again
			// until the loader thread is done.
			this.overlay = null;
			this.loading = false;
			// Fresh start: the save store is reset, the entity lists are cleared and start.dat
			// runs as the scene on level 1000.
			if (this.loadSnapshot) {
				this.updateCount = 0;
				Building.startTick = 0;
				try {
					RecordStore store;
					// An existing store gets records 1 to 13 overwritten with 20-byte blanks and
					// then record 12 overwritten with one byte; an empty store is set up by
					// SaveManager. Any exception is ignored.
					if ((store = RecordStore.openRecordStore("fusnap", true)).getNumRecords() != 0) {
						byte[] blank = new byte[20];

						for (int i = 0; i < 13; ++i) {
							store.setRecord(i + 1, blank, 0, blank.length);
						}

						byte[] flag = new byte[1];
						store.setRecord(12, flag, 0, flag.length);
					} else {
						SaveManager.initRecordStore(store);
					}

					store.closeRecordStore();
				} catch (Exception e) {
				}

				String startFile = "start.dat";
				this.state.entities.clearLists();
				this.state.cache.clear();
				this.state.groundSprites = new Vector();
				this.state.upperSprites.clear();
				this.state.lowerSprites.clear();
				this.levelNumber = 1000;
				GameContext.gameState.saveManager.currentMapId = this.levelNumber;
				this.setScene(FileStore.openResource(startFile));
				this.scene.run();
				this.initialLoad = false;
				resetSprites();
				runPendingTasks();
				this.followCamera();
				MusicPlayer.getInstance().playing = false;
				MusicPlayer.getInstance().start();
			} else {
				if (GameContext.gameState.saveManager.loadSlot(this.slot)) {
					AnimationArchive.restoreState(GameContext.gameState.saveManager.snapshot);
				}

				MusicPlayer.getInstance().start();
			}
			// Keys are bound to whatever hero the start script or save restore produced.
			GameContext.gameState.keys.bindPlayer(GameContext.gameState.hero);

			GameContext.animations.assets.loadAll();
			FileStore.resourceArchive.loadAll();
			GameContext.imageCache.imageArchive.loadAll();
			EntityList.archive.loadAll();
			MusicPlayer.getInstance().musicArchive.loadAll();
			TileMap.mapArchive.loadAll();
			GameScreen.busy = false;
		}
	}

	/**
	 * what 10 opens the menu on tab 1 with its panel open; any other value replaces the overlay
	 * with a TextPage showing a fixed text.
	 */
	public final void onEvent(int what, int arg, Object data) {
		if (what == 10) {
			GameContext.gameState.gameView.menu.panel.reset();
			GameContext.gameState.gameView.menu.panel.switchTab(1);
			GameContext.gameState.gameView.menu.panel.panelOpen = true;
			GameContext.gameState.gameView.menu.visible = true;
			GameContext.gameState.gameView.overlay = GameContext.gameState.gameView.menu;
			return;
		}
		TextPage page = new TextPage();
		page.setText("\u5f3a\u5316\u88c5\u5907\u53ef\u4ee5\u589e\u5f3a\u5c5e\u6027\uff0c\u8ba9\u4f60\u6253\u602a\u5347\u7ea7\u66f4\u8f7b\u677e\uff01\u53ef\u4ee5\u53bb\u88c5\u5907\u6216\u7269\u54c1\u754c\u9762\u8fdb\u884c\u5f3a\u5316\uff01");
		GameContext.gameState.gameView.overlay = page;
	}
}
