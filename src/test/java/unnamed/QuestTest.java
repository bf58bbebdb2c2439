package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Mission 1 (除妖狼): accepted from the old man, done when the wolf's death script counts the kill. */
public class QuestTest {
    @Test
    public void killingTheWolfCompletesTheQuestWithItsRewards() throws Exception {
        GameDriver game = GameDriver.startNewGame();
        WorldSteps.walkUpToTheElder(game);
        WorldSteps.talk(game);
        game.tap(GameDriver.FIRE);
        game.waitForOverlay("OptionMenu2");
        game.tap(GameDriver.FIRE);                                   // 接受任务
        game.waitForOverlay("TextPage");
        game.tap(GameDriver.FIRE);
        game.waitFor("talk.dat to end", () -> game.scenePath() == null, 5000);
        // The mission object is kept so it can be checked after it leaves the hero's task list.
        Vector<?> items = (Vector<?>) game.get(game.gameState(), "hero.tasks");
        Object mission = items.elementAt(0);

        Object hero = game.hero();
        Object wolf = WorldSteps.object(game, WorldSteps.WOLF);
        // seed 0: every roll gives its lowest value, so the hero's hits are critical and he evades every bite
        game.set(game.gameState(), "randomSeed", Long.valueOf(0));
        // no drop, so no bag change checks the tasks: only the end of the death script may
        for (Object drop : (Object[]) game.get(wolf, "drops")) {
            game.set(drop, "chance", Integer.valueOf(0));
        }
        // Down to the start row, y 168, before heading east toward the wolf.
        WorldSteps.walk(game, GameDriver.DOWN, () -> game.getInt(hero, "y") >= 168, 5000);
        WorldSteps.walk(game, GameDriver.RIGHT, () -> WorldSteps.distance(game, hero, wolf) < 120, 5000);
        // Within 120 px the wolf closes in by itself. Attacks start once it is inside 30 px.
        game.waitFor("the wolf to come up", () -> WorldSteps.distance(game, hero, wolf) < 30, 5000);
        WorldSteps.attackUntilDead(game, wolf);

        game.waitFor("m1over.dat", () -> "m1over.dat".equals(game.scenePath()), 5000);
        // The count removes the mission from the list, and the same object is flagged done.
        assertEquals(0, items.size());
        assertTrue((Boolean) game.get(mission, "done"));
        int money = game.getInt(game.gameState(), "hero.money");
        // m1over.dat: 45 text, 30 item notice, 43 money, 43 experience, 34 skill: each page waits for OK
        for (String page : new String[] {"TextPage", "MessageBox", "TextPage", "TextPage", "TextPage"}) {
            game.waitForOverlay(page);
            game.tap(GameDriver.FIRE);
        }
        game.waitFor("m1over.dat to end", () -> game.scenePath() == null, 5000);
        // The reward is 2000 money.
        assertEquals(money + 2000, game.getInt(game.gameState(), "hero.money"));
        // The 3 potions from start.dat plus 3 from m1over.dat's item notice make 6.
        assertEquals(6, game.bagCount(30));
    }
}
