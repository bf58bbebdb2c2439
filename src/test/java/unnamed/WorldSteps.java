package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Steps in the game world (walking, talking, objects and variables by name) and in its in-game menu
 * (left soft key), played with keys as a player does. The menu tests extend it for their fixture:
 * one new game per class, and the menu closed after each test.
 */
public abstract class WorldSteps {
    /**
     * These names must match the ones the level scripts in MakeData give; a changed name makes
     * lookups return null or 0.
     */
    static final String WOLF = "\u5996\u72fc";
    static final String CHEST = "\u5b9d\u7bb11";
    static final String KILLS = "\u51fb\u8d25\u5996\u72fc";
    static final String CHEST_STATE = "\u5b9d\u7bb1\u72b6\u6001";
    /**
     * A tab number is also the count of RIGHT steps from tab 0 and the index into the menu's
     * panels.
     */
    static final int ATTRIBUTES = 0, EQUIPMENT = 1, BAG = 2, SKILLS = 3, TASKS = 4, MAP = 5, SYSTEM = 6;

    /**
     * Static: every test of a class shares this game, so tests leave the menu closed and restore
     * what they change.
     */
    static GameDriver game;
    static Object hero;

    @BeforeClass
    public static void start() throws Exception {
        game = GameDriver.startNewGame();
        hero = game.hero();
    }

    @After
    public void leaveTheMenu() throws Exception {
        // A test that ended on another screen, such as the title, is left as it is.
        if ("GameView".equals(game.screenName())) {
            closeMenu(game);
        }
    }

    /** Holds an arrow key until the check holds (or the time is up), then lets it go. */
    static void walk(GameDriver game, int key, GameDriver.Check until, long ms) throws Exception {
        game.press(key);
        try {
            game.waitFor("the walk to end", until, ms);
        } finally {
            // Released in finally, so a timed-out walk does not leave the key held for the next
            // step.
            game.release(key);
        }
    }

    /** From the start (88,168) up to face the old man at (88,88). */
    static void walkUpToTheElder(GameDriver game) throws Exception {
        // Stops at y 104, one 16 px tile below the old man at 88, in front of him; from 168 that
        // is 64 px.
        walk(game, GameDriver.UP, () -> game.getInt(game.hero(), "y") <= 104, 10000);
        // Lets the hero come to rest before the next key.
        Thread.sleep(200);
    }

    /** Presses FIRE (the action key) and waits for the greeting box of talk.dat. */
    static void talk(GameDriver game) throws Exception {
        game.tap(GameDriver.FIRE);
        game.waitForOverlay("MessageBox2");
    }

    static int distance(GameDriver game, Object a, Object b) {
        int dx = game.getInt(a, "x") - game.getInt(b, "x");
        int dy = game.getInt(a, "y") - game.getInt(b, "y");
        // Truncated toward zero: a distance of 29.9 reads as 29.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** Presses and releases FIRE, then waits up to ms for the check. */
    static boolean fireUntil(GameDriver game, GameDriver.Check check, long ms) throws Exception {
        // Held 100 ms so a game tick sees the press.
        game.press(GameDriver.FIRE);
        Thread.sleep(100);
        game.release(GameDriver.FIRE);
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (check.holds()) {
                return true;
            }
            // Polls every 20 ms and returns false at the deadline instead of failing, leaving that
            // to the caller.
            Thread.sleep(20);
        }
        return false;
    }

    /** Attacks (the hero facing it, in reach) until the monster is dead. */
    static void attackUntilDead(GameDriver game, Object monster) throws Exception {
        // At most 20 swings of up to 600 ms each, about 12 s, before the assert fails.
        for (int i = 0; i < 20 && !Boolean.TRUE.equals(game.get(monster, "dead")); i++) {
            fireUntil(game, () -> Boolean.TRUE.equals(game.get(monster, "dead")), 600);
        }
        assertTrue("the monster died", Boolean.TRUE.equals(game.get(monster, "dead")));
    }

    /** The object of that name on the level, or null. */
    static Object object(GameDriver game, String name) {
        return ((Hashtable<?, ?>) game.get(game.gameState(), "entities.entities")).get(name);
    }

    /** A world variable (GameState.variables); 0 when unset, as IntMap.getValue gives it. */
    static int variable(GameDriver game, String name) {
        Object v = ((Hashtable<?, ?>) game.get(game.gameState(), "variables.values")).get(name);
        // Values are stored as Integer; an unset name reads as 0.
        return v == null ? 0 : ((Integer) v).intValue();
    }

    /** Left soft key in the world: waits for the menu (on tab 0) and returns its panel. */
    static Object openMenu(GameDriver game) throws Exception {
        // The left soft key opens the menu only from the bare world, so any dialog must be gone
        // first.
        game.waitFor("no overlay before the menu", () -> game.overlayName() == null, 5000);
        game.tap(GameDriver.SOFT_LEFT);
        game.waitFor("the menu", () -> "ContainerPanel".equals(game.overlayName()), 3000);
        return game.get(game.screen(), "menu.panel");
    }

    /** Opens the menu, steps right to the tab and opens it with DOWN (tabs 0 and 5 only show); returns its panel. */
    static Object openTab(GameDriver game, int tab) throws Exception {
        Object panel = openMenu(game);
        for (int i = 0; i < tab; i++) {
            game.tap(GameDriver.RIGHT);
        }
        // Tabs 0 and 5 show their content without opening; the others open with DOWN.
        if (tab != ATTRIBUTES && tab != MAP) {
            game.tap(GameDriver.DOWN);
            assertTrue("tab " + tab + " opens", (Boolean) game.get(panel, "panelOpen"));
        }
        assertEquals(tab, game.getInt(panel, "selected"));
        return ((Object[]) game.get(panel, "panels"))[tab];
    }

    /** Right soft key until the menu is gone (a popup in it is closed first). */
    static void closeMenu(GameDriver game) throws Exception {
        // One press per open layer; eight presses cover a popup on top of a tab on top of the
        // menu.
        for (int i = 0; i < 8 && game.overlayName() != null; i++) {
            game.tap(GameDriver.SOFT_RIGHT);
        }
        assertNull("the menu closes with the right soft key", game.overlayName());
    }

    /** Opens the system tab on that entry (it keeps its selection between openings); returns the tab. */
    static Object openSystemItem(GameDriver game, int index) throws Exception {
        Object system = openTab(game, SYSTEM);
        // Steps from the kept selection, not from 0, in whichever direction reaches index.
        while (game.getInt(system, "selectedIndex") != index) {
            game.tap(game.getInt(system, "selectedIndex") < index ? GameDriver.DOWN : GameDriver.UP);
        }
        game.tap(GameDriver.FIRE);
        assertTrue((Boolean) game.get(system, "subScreen.visible"));
        return system;
    }

    /** Moves the bag cursor (RIGHT steps) onto the first slot holding the item; returns that index. */
    static int selectInBag(GameDriver game, Object tab, Object item) throws Exception {
        // indexOf uses equals, so this finds the first slot holding an equal item.
        int index = Arrays.asList((Object[]) game.get(tab, "menu.items")).indexOf(item);
        assertTrue("the bag shows the item", index >= 0);
        // Only RIGHT is pressed, so the cursor must start at or before index.
        while (game.getInt(tab, "menu.selectedIndex") < index) {
            game.tap(GameDriver.RIGHT);
        }
        assertSame(item, game.call(game.get(tab, "menu"), "getSelectedItem"));
        return index;
    }

    /** The item in the hero's equipment slot (0 weapon, 1 armour, 2 charm). */
    static Object equipped(GameDriver game, int slot) {
        return ((Object[]) game.get(game.hero(), "equipSlots"))[slot];
    }
}
