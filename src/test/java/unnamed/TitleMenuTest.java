/*
 * Plays the title menu with key taps as a player would, each test starting from a new game that
 * has reached the title (@Before). The tests check menu entries through the menu's screenState: 3
 * is the title list, 4 loading, 5 sound, 6 rules and 7 about. They also check the MusicPlayer
 * singleton's volume and on/off flags, and that exit stops the game screen. The entry a test
 * reaches depends on how many RIGHT or LEFT taps it makes from the first entry, and after a
 * sub-screen closes the title keeps the entry that was last chosen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start path (logos, music prompt, 25 loading frames) and the six title-menu entries, chosen
 * with left/right and FIRE as a player does.
 */
public class TitleMenuTest {
    private GameDriver game;
    private Object menu;
    private Object music;

    /**
     * A new game for each test, so one test's volume or menu position never carries into the next.
     */
    @Before
    public void start() throws Exception {
        game = GameDriver.startToTitle();
        menu = game.screen();
        music = game.staticField("MusicPlayer", "instance");
    }

    /**
     * Taps the key the given number of times from the current entry, then confirms with FIRE.
     */
    private void choose(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            game.tap(key);
        }
        game.tap(GameDriver.FIRE);
    }

    private int state() {
        return game.getInt(menu, "screenState");
    }

    @Test
    public void startsAtTheTitleMenuAndNewGameOpensGameView() throws Exception {
        assertEquals("MenuScreen", game.screenName());
        assertEquals(0, game.getInt(menu, "menuIndex"));
        // The left soft key at the prompt keeps music on; the title tune is started.
        assertEquals(Boolean.TRUE, game.get(music, "enabled"));
        assertNotNull(game.get(music, "player"));
        assertEquals(Boolean.TRUE, game.get(music, "playing"));
        assertEquals("Player2", game.get(game.gameState(), "hero").getClass().getSimpleName());
        // New game, the first entry, opens the game view the menu prepared.
        Object prepared = game.get(menu, "nextScreen");
        game.tap(GameDriver.FIRE);
        assertSame(prepared, game.screen());
        assertEquals("GameView", game.screenName());
    }

    @Test
    public void loadListsEmptySlotsAndAnEmptySlotAnswersNoSave() throws Exception {
        // One step right from new game opens the load list (state 4).
        choose(GameDriver.RIGHT, 1);
        assertEquals(4, state());
        Object[] names = (Object[]) game.get(game.gameState(), "saveManager.saveNames");
        assertNull(names[1]);
        assertNull(names[2]);
        // Down stops at slot 2, the last.
        game.tap(GameDriver.DOWN);
        game.tap(GameDriver.DOWN);
        assertEquals(2, game.getInt(menu, "slotIndex"));
        game.tap(GameDriver.FIRE);
        Object page = game.get(menu, "dialog");
        assertEquals("TextPage", page.getClass().getSimpleName());
        assertEquals(Boolean.TRUE, game.get(page, "visible"));
        assertEquals("\u6ca1\u6709\u5b58\u6863", new String((char[]) game.get(page, "textChars")));
        game.tap(GameDriver.FIRE);
        assertEquals(Boolean.FALSE, game.get(page, "visible"));
        // After the empty-slot message closes, the right soft key returns to the title list.
        game.tap(GameDriver.SOFT_RIGHT);
        assertEquals(3, state());
    }

    @Test
    public void soundChangesVolumeWithinZeroToFiveAndZeroTurnsMusicOff() throws Exception {
        // Two steps right open the sound screen, whose volume starts at 3 in a new game.
        choose(GameDriver.RIGHT, 2);
        assertEquals(5, state());
        assertEquals(3, game.getInt(music, "volume"));
        game.tap(GameDriver.RIGHT);
        game.tap(GameDriver.RIGHT);
        assertEquals(5, game.getInt(music, "volume"));
        // Past 5 the volume wraps to 0, which turns music off and stops the player.
        game.tap(GameDriver.RIGHT);
        assertEquals(0, game.getInt(music, "volume"));
        assertEquals(Boolean.FALSE, game.get(music, "enabled"));
        assertNull(game.get(music, "player"));
        // Below 0 it wraps to 5: music is on again and the tune restarts.
        game.tap(GameDriver.LEFT);
        assertEquals(5, game.getInt(music, "volume"));
        assertEquals(Boolean.TRUE, game.get(music, "enabled"));
        // The tune restarts with a delay, so the test polls for up to 3 s instead of checking at
        // once.
        game.waitFor("the tune to restart", () -> game.get(music, "player") != null
                && Boolean.TRUE.equals(game.get(music, "playing")), 3000);
        game.tap(GameDriver.SOFT_RIGHT);
        assertEquals(3, state());
    }

    @Test
    public void rightSoftKeyAtThePromptTurnsMusicOff() throws Exception {
        // Replaces the game from @Before with one stopped at the music prompt, because this test
        // must answer the prompt itself.
        game = GameDriver.startToPrompt();
        game.tap(GameDriver.SOFT_RIGHT);
        game.waitFor("the title menu", () -> "MenuScreen".equals(game.screenName()), 30000);
        Object player = game.staticField("MusicPlayer", "instance");
        assertEquals(0, game.getInt(player, "volume"));
        assertEquals(Boolean.FALSE, game.get(player, "enabled"));
    }

    @Test
    public void rulesAndAboutScrollTheirTextAndRightSoftKeyGoesBack() throws Exception {
        // Three steps right open the rules text (state 6); the title keeps that entry afterwards,
        // so one more step right reaches about (state 7).
        choose(GameDriver.RIGHT, 3);
        assertEquals(6, state());
        assertTrue(((String[]) game.get(menu, "textLines"))[0].startsWith("\u6e38\u620f\u89c4\u5219"));
        int y = game.getInt(menu, "textY");
        // Scrolling counts only when textY falls more than 4 px below its first reading.
        game.waitFor("the rules to scroll", () -> game.getInt(menu, "textY") < y - 4, 3000);
        game.tap(GameDriver.SOFT_RIGHT);
        assertEquals(3, state());
        choose(GameDriver.RIGHT, 1);
        assertEquals(7, state());
        assertTrue(((String[]) game.get(menu, "textLines"))[0].startsWith("\u6e38\u620f\u540d\u79f0"));
        int aboutY = game.getInt(menu, "textY");
        game.waitFor("the about text to scroll", () -> game.getInt(menu, "textY") < aboutY - 4, 3000);
        game.tap(GameDriver.SOFT_RIGHT);
        assertEquals(3, state());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // Left from the first entry wraps to the last, exit.
        choose(GameDriver.LEFT, 1);
        // Exit first clears the game screen's running flag, then the test waits until the
        // emulator's current MIDlet is no longer the game's MIDlet class.
        assertFalse((Boolean) game.get(game.staticField("GameContext", "gameScreen"), "running"));
        game.waitFor("the MIDlet to be destroyed",
                () -> !"com.fs.arpg.GameMidlet".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()), 5000);
    }
}
