package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The chest on level 1 (tile 3,14), played with the keys: FIRE above it runs chest.dat, which
 * gives item 33 and sets 宝箱状态 = 1, and the chest opens by that variable; an open chest gives
 * nothing more.
 */
public class ChestTest {
    @Test
    public void fireAboveTheChestGivesItem33AndOpensItOnce() throws Exception {
        GameDriver game = GameDriver.startNewGame();
        Object hero = game.hero();
        Object chest = WorldSteps.object(game, WorldSteps.CHEST);
        // Type 8 is the TreasureChest type in a map snapshot.
        assertEquals(8, game.getInt(chest, "type"));
        // 2 is the closed chest's action; 7 is the open one.
        assertEquals(2, game.getInt(chest, "actionKind"));
        // left to the chest's column, then down until the chest stops the hero: he opens it from above
        WorldSteps.walk(game, GameDriver.LEFT, () -> game.getInt(hero, "x") <= game.getInt(chest, "x"), 5000);
        // The walk stops 28 pixels above the chest, or earlier if the chest blocks the hero.
        WorldSteps.walk(game, GameDriver.DOWN, () -> game.getInt(hero, "y") >= game.getInt(chest, "y") - 28, 5000);
        Thread.sleep(300);
        // State 1 is facing down, towards the chest.
        assertEquals(1, game.getInt(hero, "state"));
        // More than 20 pixels above shows the chest stopped the hero before he reached it.
        assertTrue("stopped above the chest", game.getInt(hero, "y") < game.getInt(chest, "y") - 20);

        game.tap(GameDriver.FIRE);
        // The first FIRE runs the script up to the item notice.
        game.waitFor("the item notice", () -> game.get(game.gameState(), "gameView.overlay") != null, 2000);
        assertEquals(1, game.bagCount(33));
        // The second FIRE closes the notice and lets the script finish and open the chest.
        game.tap(GameDriver.FIRE);
        game.waitFor("the chest open", () -> game.getInt(chest, "actionKind") == 7, 3000);
        assertEquals(1, WorldSteps.variable(game, WorldSteps.CHEST_STATE));
        // The script is over, so no scene is running.
        assertNull(game.get(game.gameState(), "gameView.scene"));

        // open, the chest has no script in slot 0 any more: FIRE is an attack
        game.tap(GameDriver.FIRE);
        Thread.sleep(500);
        assertNull(game.get(game.gameState(), "gameView.scene"));
        assertNull(game.get(game.gameState(), "gameView.overlay"));
        assertEquals(1, game.bagCount(33));
        assertEquals(7, game.getInt(chest, "actionKind"));
    }
}
