package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Talking to the old man (talk.dat): greeting box, the choice, accepting mission 1, leaving. */
public class TalkTest {
    static final String CHOICE = "\u9009\u62e9";                 // 选择

    /** A new game with the hero walked up from (88,168) to face the old man at (88,88). */
    static GameDriver newGameAtNpc() throws Exception {
        GameDriver game = newGame();
        game.press(GameDriver.UP);                                 // from (88,168) up to tile row 6
        game.waitFor("the hero below the old man", () -> game.getInt(game.gameState(), "backpack.y") <= 104, 10000);
        game.release(GameDriver.UP);
        Thread.sleep(200);
        return game;
    }

    /** New game from the title to level 1 with the starting item notice read. */
    static GameDriver newGame() throws Exception {
        GameDriver game = GameDriver.startToTitle();
        game.tap(GameDriver.FIRE);                                 // 新游戏
        game.waitFor("the starting item notice", () -> "MessageBox".equals(overlayName(game)), 30000);
        game.tap(GameDriver.FIRE);
        game.waitFor("start.dat to end", () -> game.get(game.gameState(), "saveData.scene") == null, 5000);
        return game;
    }

    /** Null while no overlay takes keys. */
    static String overlayName(GameDriver game) {
        Object o = game.get(game.gameState(), "saveData.overlay");
        return o == null || !(Boolean) game.get(o, "visible") ? null : o.getClass().getSimpleName();
    }

    /** Presses FIRE (the action key) and waits for the greeting box of talk.dat. */
    static void talk(GameDriver game) throws Exception {
        game.tap(GameDriver.FIRE);
        waitOverlay(game, "MessageBox2");
    }

    static void waitOverlay(GameDriver game, String name) throws Exception {
        game.waitFor(String.valueOf(name), () -> name == null ? overlayName(game) == null : name.equals(overlayName(game)), 5000);
        if ("MessageBox2".equals(name)) {                          // keys count once it slid in and drew its text
            game.waitFor("the box to slide in", () -> !(Boolean) game.get(game.gameState(), "saveData.overlay.animating"), 5000);
        }
        Thread.sleep(200);
    }

    static String scenePath(GameDriver game) {
        Object sc = game.get(game.gameState(), "saveData.scene");
        return sc == null ? null : (String) game.get(sc, "path");
    }

    @Test
    public void talkAcceptsTheQuestThenLeaving() throws Exception {
        GameDriver game = newGameAtNpc();
        talk(game);
        assertEquals("talk.dat", scenePath(game));
        Object npc = game.call(game.get(game.gameState(), "screen"), "getObject", "\u8001\u8005");   // 老者
        assertTrue(game.getInt(npc, "backupDir") >= 0);                          // turned to face the hero
        char[] text = (char[]) game.get(game.get(game.gameState(), "saveData.overlay"), "textChars");
        assertTrue(new String(text).startsWith("\u5c11\u4fa0"));                 // 少侠...
        game.tap(GameDriver.FIRE);                                               // read through
        waitOverlay(game, "OptionMenu2");
        game.tap(GameDriver.FIRE);                                               // 接受任务
        waitOverlay(game, "TextPage");                                           // 获得任务除妖狼
        Vector<?> items = (Vector<?>) game.get(game.gameState(), "backpack.items");
        assertEquals(1, items.size());
        assertEquals(1, game.getInt(items.elementAt(0), "index"));
        game.tap(GameDriver.FIRE);
        game.waitFor("talk.dat to end", () -> scenePath(game) == null, 5000);
        assertEquals(-1, game.getInt(npc, "backupDir"));                         // and back when the talk ends

        // again, choosing 离开: the jumps skip the quest and the shop to the farewell box
        talk(game);
        game.tap(GameDriver.FIRE);
        waitOverlay(game, "OptionMenu2");
        game.tap(GameDriver.DOWN);
        game.tap(GameDriver.DOWN);
        game.tap(GameDriver.FIRE);
        waitOverlay(game, "MessageBox2");
        assertEquals(2, ((Number) game.call(game.get(game.gameState(), "worldMap"), "getValue", CHOICE)).intValue());
        assertEquals(12, game.getInt(game.get(game.gameState(), "saveData.scene"), "eventIndex"));
        assertEquals(1, items.size());
        game.tap(GameDriver.FIRE);
        game.waitFor("talk.dat to end", () -> scenePath(game) == null, 5000);
        assertFalse("ShopScreen".equals(overlayName(game)));
    }
}
