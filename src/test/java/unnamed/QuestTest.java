package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Mission 1 (除妖狼): accepted from the old man, done when the wolf's death script counts the kill. */
public class QuestTest {
    @Test
    public void theWolfsDeathCompletesTheQuestWithItsRewards() throws Exception {
        GameDriver game = GameDriver.startNewGame();
        WorldSteps.walkUpToTheElder(game);
        WorldSteps.talk(game);
        game.tap(GameDriver.FIRE);
        game.waitForOverlay("OptionMenu2");
        game.tap(GameDriver.FIRE);                                   // 接受任务
        game.waitForOverlay("TextPage");
        game.tap(GameDriver.FIRE);
        game.waitFor("talk.dat to end", () -> game.scenePath() == null, 5000);
        Vector<?> items = (Vector<?>) game.get(game.gameState(), "backpack.items");
        Object mission = items.elementAt(0);
        Object view = game.get(game.gameState(), "saveData");

        // Fighting the wolf down is J4's part; its death runs its slot-1 script (Monster: scene = skills[1]).
        Object wolf = game.call(game.get(game.gameState(), "screen"), "getObject", "\u5996\u72fc");
        game.call(view, "setScene", game.call(wolf, "getSkill", 1));
        game.waitFor("m1over.dat", () -> "m1over.dat".equals(game.scenePath()), 5000);
        assertEquals(0, items.size());
        assertTrue((Boolean) game.get(mission, "done"));
        // m1over.dat: 45 text, 30 item notice, 43 money, 43 experience, 34 skill: each page waits for OK
        for (String page : new String[] {"TextPage", "MessageBox", "TextPage", "TextPage", "TextPage"}) {
            game.waitForOverlay(page);
            game.tap(GameDriver.FIRE);
        }
        game.waitFor("m1over.dat to end", () -> game.scenePath() == null, 5000);
        assertEquals(2000, game.getInt(game.gameState(), "backpack.money"));
        assertEquals(6, game.bagCount(30));
    }
}
