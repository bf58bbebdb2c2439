/*
 * Drives a save into slot 1 from the in-game system tab and loads it back, either from the same
 * tab or from the title menu after the save manager is replaced, and checks that the hero's
 * position, money, level and refined iron come from the stored game rather than from later edits.
 * The game driver and walking helpers are inherited from WorldSteps. saveToSlotOne leaves the
 * system tab open for the next key presses. waitForTheLoadedGame and assertLevelOneIsBack then
 * confirm that a new hero stands on a restored map1. A third test checks that an empty slot and a
 * save while the entities are marked changed are both refused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/** Tab 6 保存游戏 / 读取存档 and the title's 读取 (RMS is in memory, one store set per JVM). */
public class SaveLoadTest extends WorldSteps {
    /**
     * Slot labels come from the save manager held by the game state; index 1 is slot 1, and a slot
     * never saved reads null.
     */
    private static String[] saveNames() {
        return (String[]) game.get(game.gameState(), "saveManager.saveNames");
    }

    /** 保存游戏 -> slot 1 -> 保存成功; leaves the system tab open. */
    private static Object saveToSlotOne() throws Exception {
        // Item 0 of the system tab is 保存游戏, and its sub-screen must be the saving slot menu before
        // FIRE saves into the highlighted first slot.
        Object system = openSystemItem(game, 0);
        assertEquals("SaveSlotMenu2", game.get(system, "subScreen").getClass().getSimpleName());
        game.tap(GameDriver.FIRE);
        game.waitFor("保存成功", () -> "TextPage".equals(game.get(system, "subScreen").getClass().getSimpleName()), 5000);
        assertEquals("保存成功", game.text(game.get(system, "subScreen")));
        // This FIRE closes the success page, so callers go on from the system tab with the cursor
        // still on 保存游戏.
        game.tap(GameDriver.FIRE);
        return system;
    }

    private static void waitForTheLoadedGame(Object oldHero) throws Exception {
        // A load builds a new hero object, so an identity check against the old hero tells the
        // loaded game from the one still running; GameScreen.busy must also be false.
        game.waitFor("the loaded game", () -> "GameView".equals(game.screenName())
                && game.get(game.gameState(), "hero") != oldHero
                && !(Boolean) game.staticField("GameScreen", "busy"), 30000);
    }

    /**
     * Checks the restored map1: the elder is back as type 1, and the entity registered under the
     * hero's name is the same object the game state holds as hero.
     */
    private static void assertLevelOneIsBack() {
        assertEquals(1, game.getInt(game.screen(), "levelNumber"));
        assertEquals("map1.dat", game.get(game.gameState(), "map.mapName"));
        Hashtable<?, ?> objects = (Hashtable<?, ?>) game.call(game.get(game.gameState(), "entities"), "getEntities");
        assertEquals(1, game.getInt(objects.get("老者"), "type"));
        assertSame(game.hero(), objects.get("文清槐"));
    }

    @Test
    public void loadingSlotOneFromTheSystemMenuRestoresWhatWasSaved() throws Exception {
        Object hero = game.hero();
        // Walking up until y is under 140 moves the saved position away from the start, and the
        // pause lets the step finish before x and y are read.
        walk(game, GameDriver.UP, () -> game.getInt(hero, "y") < 140, 10000);
        Thread.sleep(300);
        int x = game.getInt(hero, "x"), y = game.getInt(hero, "y");
        game.set(hero, "money", 1234);
        game.set(hero, "level", 3);
        int iron = game.getInt(hero, "refinedIron");
        game.call(hero, "addRefinedIron", 5);
        assertEquals(iron + 5, game.getInt(hero, "refinedIron"));
        saveToSlotOne();
        // The label joins the level set above (3) with the place name of map1.
        assertEquals("等级:3 地点:陵墓入口", saveNames()[1]);
        // Money, level and y change after the save, so only a real load can bring back 1234, 3 and
        // the old y.
        game.set(hero, "money", 5);
        game.set(hero, "level", 4);
        game.set(hero, "y", y + 32);

        // From 保存游戏, DOWN reaches 读取存档, and the three FIREs open it, pick slot 1 and confirm 是.
        game.tap(GameDriver.DOWN);                                  // 读取存档 -> slot 1 -> 是
        game.tap(GameDriver.FIRE);
        game.tap(GameDriver.FIRE);
        game.tap(GameDriver.FIRE);
        waitForTheLoadedGame(hero);

        assertEquals(x, game.getInt(game.hero(), "x"));
        assertEquals(y, game.getInt(game.hero(), "y"));
        assertEquals(1234, game.getInt(game.hero(), "money"));
        assertEquals(3, game.getInt(game.hero(), "level"));
        assertEquals(iron + 5, game.getInt(game.hero(), "refinedIron"));
        assertLevelOneIsBack();
    }

    @Test
    public void theTitleListsTheSavedSlotAfterARestartAndLoadsIt() throws Exception {
        Object hero = game.hero();
        game.set(hero, "money", 777);
        saveToSlotOne();

        // a restart makes a new SaveManager (GameScreen); the title reads the names back from the stores
        Object saveManager = game.get(game.gameState(), "saveManager");
        // Replacing the save manager means the slot names can only come back by being read from
        // the record stores, which keep their data for the life of the JVM.
        game.set(game.gameState(), "saveManager", saveManager.getClass().newInstance());
        // Four DOWNs move from 保存游戏 to 返回主菜单.
        for (int i = 0; i < 4; i++) {
            game.tap(GameDriver.DOWN);
        }
        game.tap(GameDriver.FIRE);                                  // 返回主菜单 -> 是
        game.tap(GameDriver.FIRE);
        game.waitFor("the title menu", () -> "MenuScreen".equals(game.screenName())
                && game.getInt(game.screen(), "screenState") == 3, 30000);
        // Slot 1 is read back with its label, and slot 2 must still be null.
        assertTrue(saveNames()[1].startsWith("等级:"));
        assertNull(saveNames()[2]);

        game.tap(GameDriver.RIGHT);                                 // 读取 -> slot 1 -> 是
        game.tap(GameDriver.FIRE);
        // RIGHT then FIRE selects 读取 and opens the slot list in screenState 4 with slot 1
        // highlighted; the next two FIREs pick it and confirm.
        assertEquals(4, game.getInt(game.screen(), "screenState"));
        assertEquals(1, game.getInt(game.screen(), "slotIndex"));
        game.tap(GameDriver.FIRE);
        game.tap(GameDriver.FIRE);
        waitForTheLoadedGame(hero);

        assertEquals(777, game.getInt(game.hero(), "money"));
        assertLevelOneIsBack();
    }

    @Test
    public void loadingAnEmptySlotAndSavingOnAChangedMapAreRefused() throws Exception {
        // The screen is kept so the test can show that refusing an empty slot leaves the same
        // GameView in place.
        Object view = game.screen();
        Object system = openSystemItem(game, 1);                    // 读取存档
        Object load = game.get(system, "subScreen");
        assertEquals("SaveSlotMenu", load.getClass().getSimpleName());
        game.tap(GameDriver.DOWN);                                  // slot 2, never saved
        game.tap(GameDriver.FIRE);
        assertEquals("没有存档", game.text(game.get(load, "dialog")));
        assertSame(view, game.screen());
        // FIRE closes the 没有存档 dialog, and SOFT_RIGHT leaves the load menu for the system tab.
        game.tap(GameDriver.FIRE);
        game.tap(GameDriver.SOFT_RIGHT);

        // UP goes back to 保存游戏 before the changed flag is set.
        game.tap(GameDriver.UP);
        Object entities = game.get(game.gameState(), "entities");
        game.set(entities, "changed", true);                 // as a script's sprite change leaves it
        try {
            game.tap(GameDriver.FIRE);                              // 保存游戏 -> slot 2
            game.tap(GameDriver.DOWN);
            game.tap(GameDriver.FIRE);
            assertEquals("当前无法存盘", game.text(game.get(game.get(system, "subScreen"), "dialog")));
            assertNull(saveNames()[2]);
        } finally {
            game.set(entities, "changed", false);
        }
        // Closes the refusal dialog before the menu is shut.
        game.tap(GameDriver.FIRE);
        closeMenu(game);
    }
}
