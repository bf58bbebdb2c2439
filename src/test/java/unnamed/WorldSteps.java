package unnamed;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Steps shared by the world tests (FightTest, ChestTest, GameOverTest): a new game up to level 1,
 * walking with the arrow keys, and reads of the game's own state (objects by name, the bag, the
 * world variables) through the driver.
 */
final class WorldSteps {
    static final String HERO = "\u6587\u6e05\u69d0";
    static final String WOLF = "\u5996\u72fc";
    static final String CHEST = "\u5b9d\u7bb11";
    static final String KILLS = "\u51fb\u8d25\u5996\u72fc";
    static final String CHEST_STATE = "\u5b9d\u7bb1\u72b6\u6001";

    private WorldSteps() {
    }

    /** 新游戏 from the title, then FIRE through the opening dialogs until level 1 takes keys. */
    static GameDriver newGame() throws Exception {
        GameDriver game = GameDriver.startToTitle();
        game.tap(GameDriver.FIRE);
        game.waitFor("level 1", () -> game.getInt(game.gameState(), "saveData.levelNumber") == 1
                && Boolean.FALSE.equals(game.get(game.gameState(), "saveData.loading")), 30000);
        for (int i = 0; i < 20 && game.get(game.gameState(), "saveData.scene") != null; i++) {
            game.tap(GameDriver.FIRE);
        }
        game.waitFor("the opening to end", () -> game.get(game.gameState(), "saveData.scene") == null
                && game.get(game.gameState(), "saveData.overlay") == null, 10000);
        return game;
    }

    /** Holds an arrow key until the check holds (or the time is up), then lets it go. */
    static void walk(GameDriver game, int key, GameDriver.Check until, long ms) throws Exception {
        game.press(key);
        try {
            game.waitFor("the walk to end", until, ms);
        } finally {
            game.release(key);
        }
    }

    static Object hero(GameDriver game) {
        return game.get(game.gameState(), "backpack");
    }

    /** The object of that name on the level, or null. */
    static Object object(GameDriver game, String name) {
        Hashtable entities = (Hashtable) game.get(game.gameState(), "screen.entities");
        return entities.get(name);
    }

    static int bagCount(GameDriver game, int itemId) {
        Object bag = game.get(game.gameState(), "backpack.bag");
        Vector items = (Vector) game.get(bag, "items");
        Vector counts = (Vector) game.get(bag, "counts");
        synchronized (items) {
            int n = 0;
            for (int i = 0; i < items.size(); i++) {
                if (game.getInt(items.elementAt(i), "id") == itemId) {
                    n += ((Integer) counts.elementAt(i)).intValue();
                }
            }
            return n;
        }
    }

    /** A world variable (GameState.worldMap); 0 when unset, as IntMap.getValue gives it. */
    static int variable(GameDriver game, String name) {
        Object v = ((Hashtable) game.get(game.gameState(), "worldMap.values")).get(name);
        return v == null ? 0 : ((Integer) v).intValue();
    }

    /** Writes a field of a game object (test set-up only: hp, the random seed). */
    static void set(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + target.getClass());
    }
}
