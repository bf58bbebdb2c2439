package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game played as a player plays it, one MIDlet for the class: the tests run in name order
 * and each goes on from where the one before left the hero.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
    /**
     * Static and shared because every test goes on from the hero state the one before left, in
     * name order.
     */
    private static GameDriver game;

    /** Title menu, FIRE on 新游戏, then GameView's loading steps and start.dat up to its notice. */
    @BeforeClass
    public static void newGame() throws Exception {
        game = GameDriver.startToTitle();
        game.tap(GameDriver.FIRE);
        // Both parts are needed: the map name is set before start.dat reaches its notice. The 20 s
        // covers GameView's loading steps.
        game.waitFor("the notice of start.dat on map1", () -> "map1.dat".equals(game.get(game.gameState(), "map.mapName"))
                && "MessageBox".equals(game.get(game.screen(), "overlay").getClass().getSimpleName()), 20000);
    }

    private static int heroX() {
        return game.getInt(game.hero(), "x");
    }

    private static int heroY() {
        return game.getInt(game.hero(), "y");
    }

    private static int level() {
        return game.getInt(game.screen(), "levelNumber");
    }

    /** Waits until the level of that map has loaded and its start script ended. */
    private static void waitForMap(String map) throws Exception {
        // The map name alone is not enough. The level still has to finish loading, and its start
        // script has to end, which is when scene goes back to null.
        game.waitFor(map, () -> map.equals(game.get(game.gameState(), "map.mapName"))
                && !((Boolean) game.get(game.screen(), "loading")) && game.get(game.screen(), "scene") == null, 5000);
    }

    @Test
    public void a_newGamePutsTheHeroOnMap1WhereTheScriptSays() throws Exception {
        assertEquals(1, level());
        assertEquals(88, heroX());
        assertEquals(168, heroY());
        assertEquals("文清槐", game.get(game.hero(), "name"));
        // the notice of the 3 potions (item 30) closes with FIRE, as its text box says
        for (int i = 0; i < 5 && game.get(game.screen(), "overlay") != null; i++) {
            game.tap(GameDriver.FIRE);
        }
        game.waitFor("the notice to close", () -> game.get(game.screen(), "overlay") == null
                && game.get(game.screen(), "scene") == null, 3000);
        assertEquals(3, game.bagCount(30));
    }

    @Test
    public void b_aHeldArrowWalksTheHeroAndTheCameraFollows() throws Exception {
        Set<Integer> frames = new HashSet<>();
        game.press(GameDriver.RIGHT);
        long end = System.currentTimeMillis() + 5000;
        // Frames are only sampled while actionKind is 1 (walking). The loop ends at x 128 or after
        // 5 s.
        while (System.currentTimeMillis() < end && heroX() < 128) {
            if (game.getInt(game.hero(), "actionKind") == 1) {
                frames.add(game.getInt(game.hero(), "sprite.animation.frameIndex"));
            }
            Thread.sleep(20);
        }
        int walkAction = game.getInt(game.hero(), "sprite.animation.action");
        game.release(GameDriver.RIGHT);
        Thread.sleep(300);
        int stoppedAt = heroX();
        // 128 to 159 is tile columns 8 and 9 at 16 px, the rock's columns.
        assertTrue("stopped in the rock's column, x " + stoppedAt, stoppedAt >= 128 && stoppedAt < 160);
        assertEquals(168, heroY());
        assertTrue("walk frames " + frames, frames.size() >= 2);
        assertEquals("standing after the release", 2, game.getInt(game.hero(), "actionKind"));
        // The standing animation must differ from the walking one.
        assertTrue(walkAction != game.getInt(game.hero(), "sprite.animation.action"));
        Thread.sleep(300);
        // A second look 300 ms later proves the hero does not drift after the release.
        assertEquals(stoppedAt, heroX());

        // 2 walks up as the up arrow does; the camera (32 px down at the start) follows the hero
        int cameraY = game.getInt(game.screen(), "cameraY");
        WorldSteps.walk(game, '2', () -> heroY() <= 128, 3000);
        assertTrue(heroY() <= 128);
        assertTrue("cameraY " + game.getInt(game.screen(), "cameraY"), game.getInt(game.screen(), "cameraY") < cameraY);
    }

    @Test
    public void c_theRockStopsTheHero() throws Exception {
        // up from column 8 or 9: the rock fills tiles (8-9, 4-5), so the hero stays in row 6
        int x = heroX();
        game.press(GameDriver.UP);
        // The key stays held for 1.5 s. The hero keeps the walking kind 1 while the rock blocks
        // him.
        Thread.sleep(1500);
        assertEquals(1, game.getInt(game.hero(), "actionKind"));
        // Row 6 is y 96 to 111.
        assertEquals(6, heroY() / 16);
        int y = heroY();
        Thread.sleep(400);
        assertEquals(y, heroY());
        game.release(GameDriver.UP);
        assertEquals(x, heroX());
    }

    @Test
    public void d_theEastExitLoadsLevel2AndTheWestExitRestoresLevel1() throws Exception {
        // Back down to y 160 or more, near the start row y 168, before heading for the east exit.
        WorldSteps.walk(game, GameDriver.DOWN, () -> heroY() >= 160, 3000);
        WorldSteps.walk(game, GameDriver.RIGHT, () -> level() == 2, 6000);
        waitForMap("map2.dat");
        assertEquals(2, level());
        assertNotNull(game.call(game.get(game.gameState(), "entities"), "getObject", "山贼"));
        // Level 2's entry point for the east exit is (40, 152).
        assertEquals(40, heroX());
        assertEquals(152, heroY());

        WorldSteps.walk(game, GameDriver.LEFT, () -> level() == 1, 4000);
        waitForMap("map1.dat");
        // level 1 comes back from its snapshot with the objects its script made; exit2.dat puts
        // the hero by the way in
        Object objects = game.get(game.gameState(), "entities");
        assertNotNull(game.call(objects, "getObject", "老者"));
        assertNotNull(game.call(objects, "getObject", "妖狼"));
        assertNotNull(game.call(objects, "getObject", "宝箱1"));
        // exit2.dat places the hero at (280, 168).
        assertEquals(280, heroX());
        assertEquals(168, heroY());

        // the restored exit tiles still lead to level 2, itself restored from its snapshot
        WorldSteps.walk(game, GameDriver.RIGHT, () -> level() == 2, 4000);
        waitForMap("map2.dat");
        assertNotNull(game.call(game.get(game.gameState(), "entities"), "getObject", "山贼"));
        assertEquals(40, heroX());
    }

    @Test
    public void e_aStraightVerticalRunIsClearOverOpenGroundAndNotAlongAWall() throws Exception {
        Object map = game.get(game.gameState(), "map");
        // map2, column 2 from row 2 down to the hero's row 9: open ground
        assertEquals(true, game.call(map, "isPathClear", 40, 40, 40, 152));
        // column 0 from row 2 down to row 6: the west wall
        assertEquals(false, game.call(map, "isPathClear", 8, 40, 8, 100));
    }

    /** A map with one special tile (type 4) and the monster already on it: the random spawn keeps it there. */
    @Test
    public void f_aRandomSpawnOnTheOnlySpecialTileEnds() throws Exception {
        // The grid's own specialTiles is swapped out here and put back before any assert, so later
        // tests see the real map.
        Object grid = game.call(game.get(game.gameState(), "map"), "getCollisionGrid");
        int[] specials = (int[]) game.get(grid, "specialTiles");
        // One tile packed as column << 16 | row: column 10, row 7.
        game.set(grid, "specialTiles", new int[] {10 << 16 | 7});
        ClassLoader loader = game.gameState().getClass().getClassLoader();
        Object monster = loader.loadClass("unnamed.Monster").getDeclaredConstructor().newInstance();
        // x 168, y 120 lies inside tile (10, 7), the only special tile.
        game.set(monster, "x", 168);
        game.set(monster, "y", 120);
        Object spawn = loader.loadClass("unnamed.RandomSpawnAction").getDeclaredConstructor().newInstance();
        game.set(spawn, "target", monster);
        // apply runs on a daemon thread with a 3 s join, so a spawn that never ends fails the test
        // without hanging the JVM.
        Thread apply = new Thread(() -> game.call(spawn, "apply"));
        apply.setDaemon(true);
        apply.start();
        apply.join(3000);
        game.set(grid, "specialTiles", specials);
        assertTrue("apply returned", !apply.isAlive());
        // 168 is the middle of column 10 (160 to 175), and 128 is the bottom edge of row 7 (112 to
        // 127).
        assertEquals(10 * 16 + 8, game.getInt(monster, "x"));
        assertEquals(7 * 16 + 16, game.getInt(monster, "y"));
    }
}
