package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The wolf kills the hero (his hp is lowered to shorten the wait; the hits and the death check
 * are the game's): the revive item 82 is used once and brings him back; without it the game-over
 * screen comes up, which only the right soft key leaves, back to the title.
 */
public class GameOverTest {
    private static boolean gameOver(GameDriver game) {
        // The game-over screen is an overlay on GameView; it is recognised by its class name.
        Object overlay = game.get(game.gameState(), "gameView.overlay");
        return overlay != null && "GameOverScreen".equals(overlay.getClass().getSimpleName());
    }

    @Test
    public void reviveItem82OnceThenGameOverAndBackToTheTitle() throws Exception {
        GameDriver game = GameDriver.startNewGame();
        Object hero = game.hero();
        game.give(82, 1);
        assertEquals(1, game.bagCount(82));
        // Reaching x 200 brings the hero within the wolf's bite range of its home point at 232.
        WorldSteps.walk(game, GameDriver.RIGHT, () -> game.getInt(hero, "x") >= 200, 5000);
        game.waitFor("the wolf's bite", () -> game.getInt(hero, "hp") < game.getInt(hero, "maxHp"), 5000);

        // no potion heals him, so the wolf's next bite takes him to 0 and item 82 is used
        while (game.bagCount(30) > 0) {
            game.call(game.get(game.gameState(), "hero.bag"), "removeById", 30);
        }
        // With hp 1, the wolf's next bite takes him to 0.
        game.set(hero, "hp", Integer.valueOf(1));
        game.waitFor("the revive", () -> game.bagCount(82) == 0, 25000);
        // revived with maxHp on top of the hp he fell to, and 20 ticks free of hits
        assertTrue("revived: " + game.getInt(hero, "hp"), game.getInt(hero, "hp") > game.getInt(hero, "maxHp") / 2);
        assertTrue(game.getInt(hero, "graceTicks") > 0);
        assertNull(game.get(game.gameState(), "gameView.overlay"));

        // The step waits out the grace ticks, because a bite during them does not hurt him.
        game.waitFor("the end of the grace ticks", () -> game.getInt(hero, "graceTicks") == 0, 5000);
        game.set(hero, "hp", Integer.valueOf(1));
        game.waitFor("game over", () -> gameOver(game), 10000);
        assertTrue(game.getInt(hero, "hp") <= 0);
        game.tap(GameDriver.FIRE);
        // FIRE leaves the game-over screen up; only the right soft key goes back to the title.
        assertTrue("FIRE leaves the game-over screen up", gameOver(game));
        assertEquals("GameView", game.screenName());
        game.tap(GameDriver.SOFT_RIGHT);
        game.waitFor("the title", () -> "MenuScreen".equals(game.screenName()), 5000);
    }
}
