package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Talking to the old man (talk.dat): greeting box, the choice, accepting mission 1, leaving. */
public class TalkTest {
    static final String CHOICE = "\u9009\u62e9";                 // 选择

    @Test
    public void talkAcceptsTheQuestThenLeaving() throws Exception {
        // Starts its own game instead of the WorldSteps fixture, so the old man has not been
        // talked to yet.
        GameDriver game = GameDriver.startNewGame();
        WorldSteps.walkUpToTheElder(game);
        WorldSteps.talk(game);
        assertEquals("talk.dat", game.scenePath());
        Object npc = game.call(game.get(game.gameState(), "entities"), "getObject", "\u8001\u8005");   // 老者
        assertTrue(game.getInt(npc, "backupDir") >= 0);                          // turned to face the hero
        assertTrue(game.text(game.get(game.gameState(), "gameView.overlay")).startsWith("\u5c11\u4fa0"));   // 少侠...
        game.tap(GameDriver.FIRE);                                               // read through
        game.waitForOverlay("OptionMenu2");
        game.tap(GameDriver.FIRE);                                               // 接受任务
        game.waitForOverlay("TextPage");                                         // 获得任务除妖狼
        // The hero's own task Vector, held by reference, so the size check after the second talk
        // reads the live list.
        Vector<?> items = (Vector<?>) game.get(game.gameState(), "hero.tasks");
        assertEquals(1, items.size());
        assertEquals(1, game.getInt(items.elementAt(0), "index"));
        game.tap(GameDriver.FIRE);
        // A null scene path means no scene script is running any more.
        game.waitFor("talk.dat to end", () -> game.scenePath() == null, 5000);
        assertEquals(-1, game.getInt(npc, "backupDir"));                         // and back when the talk ends

        // again, choosing 离开: the jumps skip the quest and the shop to the farewell box
        WorldSteps.talk(game);
        game.tap(GameDriver.FIRE);
        game.waitForOverlay("OptionMenu2");
        // Two DOWNs move from the first option to the third.
        game.tap(GameDriver.DOWN);
        game.tap(GameDriver.DOWN);
        game.tap(GameDriver.FIRE);
        game.waitForOverlay("MessageBox2");
        // The choice variable holds the zero-based option index, so 2 is the third option.
        assertEquals(2, ((Number) game.call(game.get(game.gameState(), "variables"), "getValue", CHOICE)).intValue());
        // talk.dat has events 0-11 with the farewell last, so index 12 shows the jumps went
        // straight to its end.
        assertEquals(12, game.getInt(game.get(game.gameState(), "gameView.scene"), "eventIndex"));
        assertEquals(1, items.size());
        game.tap(GameDriver.FIRE);
        game.waitFor("talk.dat to end", () -> game.scenePath() == null, 5000);
        // The shop event was skipped, so no shop is open.
        assertFalse("ShopScreen".equals(game.overlayName()));
    }
}
