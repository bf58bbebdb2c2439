/*
 * Drives the system tab of the in-game menu (tab 6) through WorldSteps.openSystemItem, checking
 * its sound, help and quit entries. The class shares one game with the other WorldSteps tests, and
 * the @After step closes the menu after each test. Because of that, the MusicPlayer volume and the
 * tab's selected entry carry over from test to test, so each test sets or reaches its starting
 * point itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Tab 6 of the in-game menu: 音量大小, 游戏帮助 and 返回主菜单. */
public class SystemMenuTest extends WorldSteps {
    @Test
    public void volumeStepsTheMusicPlayerAndZeroTurnsTheMusicOff() throws Exception {
        Object music = game.staticField("MusicPlayer", "instance");
        // Fixes the volume at 3 first, because the shared game may have changed it, so one RIGHT
        // must give exactly 4.
        game.set(music, "volume", 3);
        Object sound = game.get(openSystemItem(game, 2), "subScreen");
        assertEquals("SoundMenu", sound.getClass().getSimpleName());
        game.tap(GameDriver.RIGHT);
        assertEquals(4, game.getInt(music, "volume"));
        // Four LEFT steps from 4 go 3, 2, 1, 0, and reaching 0 must also switch the music off.
        for (int i = 0; i < 4; i++) {
            game.tap(GameDriver.LEFT);
        }
        assertEquals(0, game.getInt(music, "volume"));
        assertFalse((Boolean) game.get(music, "enabled"));
        // One RIGHT from 0 gives 1, which must switch the music back on.
        game.tap(GameDriver.RIGHT);
        assertEquals(1, game.getInt(music, "volume"));
        assertTrue((Boolean) game.get(music, "enabled"));
        // The right soft key hides only the sound screen; the @After closeMenu removes the menu
        // itself.
        game.tap(GameDriver.SOFT_RIGHT);
        assertFalse((Boolean) game.get(sound, "visible"));
    }

    @Test
    public void helpScrollsTheRulesUntilBack() throws Exception {
        Object help = game.get(openSystemItem(game, 3), "subScreen");
        assertEquals("ScrollTextPanel", help.getClass().getSimpleName());
        String[] lines = (String[]) game.get(help, "lines");
        assertTrue(lines[0].startsWith("游戏规则"));
        // The help panel scrolls by itself: the offset must fall below this first reading within 3
        // s.
        int offset = game.getInt(help, "scrollOffset");
        game.waitFor("the text to scroll", () -> game.getInt(help, "scrollOffset") < offset, 3000);
        // FIRE leaves the help open; only the right soft key closes it.
        game.tap(GameDriver.FIRE);
        assertTrue((Boolean) game.get(help, "visible"));
        game.tap(GameDriver.SOFT_RIGHT);
        assertFalse((Boolean) game.get(help, "visible"));
    }

    @Test
    public void quitToTitleAsksFirstThenShowsTheTitle() throws Exception {
        // Kept so that declining can be checked to leave the very same screen object in place.
        Object view = game.screen();
        Object confirm = game.get(openSystemItem(game, 4), "subScreen");
        assertEquals("ConfirmDialog", confirm.getClass().getSimpleName());
        game.tap(GameDriver.DOWN);                                  // 否
        game.tap(GameDriver.FIRE);
        assertFalse((Boolean) game.get(confirm, "visible"));
        assertSame(view, game.screen());

        // The tab keeps entry 4 selected, so FIRE reopens the dialog, whose first option is the
        // yes.
        game.tap(GameDriver.FIRE);                                  // 返回主菜单 again -> 是
        game.tap(GameDriver.FIRE);
        // Up to 30 s for the title to load; screenState 3 is the state the title menu returns to
        // after each of its sub-screens.
        game.waitFor("the title menu", () -> "MenuScreen".equals(game.screenName())
                && game.getInt(game.screen(), "screenState") == 3, 30000);
        assertEquals(0, game.getInt(game.screen(), "menuIndex"));

        game.newGameFromTitle();                                    // and a new game starts from it
        assertEquals(1, game.getInt(game.screen(), "levelNumber"));
    }
}
