/*
 * Checks the in-game menu's tasks tab (4) and map tab (5) on the shared WorldSteps game. The task
 * list is tested twice: first empty, then after the elder's quest is taken through real key
 * presses, and again with the hero's live task Vector padded out so that the list and the detail
 * dialog must scroll. The padding changes the shared mission 1 object and the hero's list, and a
 * finally block puts both back for the other tests. The map tab is painted into an off-screen
 * image, and single cells are read back by colour.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Tab 4 (the accepted tasks) and tab 5 (the world map) of the in-game menu. */
public class TaskMapTest extends WorldSteps {
    @Test
    public void theTaskListShowsTheQuestAcceptedFromTheElder() throws Exception {
        // With no task accepted, FIRE on the empty list opens no dialog.
        Object screen = openTab(game, TASKS);
        game.tap(GameDriver.FIRE);
        assertEquals(null, game.get(screen, "dialog"));        // 没有任务: nothing to open
        closeMenu(game);

        // walk up to the elder (tile 5,5), talk (OK) and take the first choice, 接受任务
        walkUpToTheElder(game);
        Vector<?> tasks = (Vector<?>) game.get(hero, "tasks");
        // FIRE moves through the greeting and takes the first choice; the task Vector is the
        // hero's own, so it fills as soon as the quest is accepted, and the limit of 8 taps stops
        // a stalled talk from looping forever.
        for (int i = 0; i < 8 && tasks.isEmpty(); i++) {
            game.tap(GameDriver.FIRE);
        }
        assertEquals(1, tasks.size());
        // Closes the text page announcing the task and waits for the talk to end.
        game.tap(GameDriver.FIRE);
        game.waitFor("the talk to end", () -> game.overlayName() == null, 5000);

        screen = openTab(game, TASKS);
        game.tap(GameDriver.FIRE);
        Object detail = game.get(screen, "dialog");
        assertEquals("BranchChooser", detail.getClass().getSimpleName());
        assertTrue((Boolean) game.get(detail, "visible"));
        assertEquals("除妖狼", game.get(detail, "stage.title"));
        // The only requirement shows its kill counter at 0 of 1.
        assertArrayEquals(new String[] {"击败妖狼(0/1)"}, (String[]) game.get(detail, "requirements"));
        game.tap(GameDriver.SOFT_RIGHT);
        assertEquals(false, game.get(detail, "visible"));
    }

    /** A longer task list (the quest ten times) whose task has five requirements: taps on the scrolled lists. */
    @Test
    @SuppressWarnings("unchecked")
    public void aTapOnAScrolledTaskListPicksTheRowTapped() throws Exception {
        // Mission 1 from the static table; every padding row added below points at this one
        // object.
        Object task = game.call(game.staticField("GameContext", "missionTable"), "getMission", 1);
        Vector<Object> tasks = (Vector<Object>) game.get(hero, "tasks");
        Object requirements = game.get(task, "items");
        // Builds an array of the same component type holding five copies of the first requirement,
        // so the detail dialog has more hint rows than it shows.
        Object five = java.lang.reflect.Array.newInstance(requirements.getClass().getComponentType(), 5);
        for (int i = 0; i < 5; i++) {
            java.lang.reflect.Array.set(five, i, java.lang.reflect.Array.get(requirements, 0));
        }
        // The old counts are kept for the restore; lastCounts gets one byte per requirement to
        // match the five.
        Object counts = game.get(task, "lastCounts");
        game.set(task, "items", five);
        game.set(task, "lastCounts", new byte[5]);
        int before = tasks.size();
        // Adds copies until the list has 10 rows, whatever the earlier tests left in it.
        while (tasks.size() < 10) {
            tasks.addElement(task);
        }
        // Restores the Vector's size and the mission's arrays even on failure, because the other
        // tests in the class use the same game.
        try {
            Object screen = openTab(game, TASKS);
            // Nine DOWN taps move the cursor from row 0 to row 9, far enough that the list scrolls
            // to start at row 2.
            for (int i = 0; i < 9; i++) {
                game.tap(GameDriver.DOWN);
            }
            assertEquals(2, game.getInt(screen, "topRow"));
            // The first row shown is row topRow + 0 = 2, so the cursor becomes 2 and the
            // highlighted row within the view becomes 0.
            tapAt(100, 93);                               // the first row shown: task 2
            assertEquals(2, game.getInt(screen, "cursor"));
            assertEquals(0, game.getInt(screen, "highlight"));

            game.tap(GameDriver.FIRE);
            Object detail = game.get(screen, "dialog");
            // Three DOWN taps in the detail dialog scroll its hints so that they start at
            // requirement 1.
            for (int i = 0; i < 3; i++) {
                game.tap(GameDriver.DOWN);
            }
            assertEquals(1, game.getInt(detail, "firstHint"));
            // The first hint row shown is firstHint + 0 = 1.
            tapAt(120, 216);                              // the first hint row shown: requirement 1
            assertEquals(1, game.getInt(detail, "selectedIndex"));
            assertEquals(0, game.getInt(detail, "cursorRow"));
            // A tap below the rows shown must leave both the selection and the cursor row as they
            // were.
            tapAt(120, 254);                              // below the three rows: nothing
            assertEquals(1, game.getInt(detail, "selectedIndex"));
            assertEquals(0, game.getInt(detail, "cursorRow"));
        } finally {
            tasks.setSize(before);
            game.set(task, "items", requirements);
            game.set(task, "lastCounts", counts);
        }
    }

    /**
     * Sends a pointer press and release at screen pixel (x, y) through the MicroEmulator display;
     * the sleeps give the game time to handle each event before the next one and before the test
     * reads state.
     */
    private static void tapAt(int x, int y) throws InterruptedException {
        org.microemu.DisplayAccess display = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.pointerPressed(x, y);
        Thread.sleep(100);
        display.pointerReleased(x, y);
        Thread.sleep(300);
    }

    @Test
    public void theMapTabMarksTheCurrentLevel() throws Exception {
        // openTab shows the map tab without opening it with DOWN.
        Object map = openTab(game, MAP);
        assertEquals(1, game.getInt(game.screen(), "levelNumber"));
        // paint the tab as the menu does and read back its cells (7 px at 64 + 7 * column, 80 + 7 * row)
        ClassLoader loader = map.getClass().getClassLoader();
        Class<?> imageClass = loader.loadClass("javax.microedition.lcdui.Image");
        // A 240 x 320 image, the same size as the screen, so that screen coordinates carry over;
        // the map paints into its Graphics.
        Object image = imageClass.getMethod("createImage", int.class, int.class).invoke(null, 240, 320);
        game.call(map, "paint", imageClass.getMethod("getGraphics").invoke(image));
        // A cell centre is 64 + 7 * column + 3 across and 80 + 7 * row + 3 down, so place (3,19)
        // is read at pixel (88, 216).
        assertEquals(0xFFE971, pixel(imageClass, image, 64 + 3 * 7 + 3, 80 + 19 * 7 + 3));   // place 1 (3,19): here
        assertEquals(0xE20029, pixel(imageClass, image, 64 + 5 * 7 + 3, 80 + 11 * 7 + 3)); // place 13 (火之神殿): a boss scene
        assertEquals(0x2F2935, pixel(imageClass, image, 64 + 5 * 7 + 3, 80 + 19 * 7 + 3));   // place 0 (5,19): a plain place
    }

    /**
     * Reads one pixel with getRGB (scan length 1, a 1 x 1 area) and masks off the alpha byte, so
     * the expected values are plain RGB.
     */
    private static int pixel(Class<?> imageClass, Object image, int x, int y) throws Exception {
        int[] rgb = new int[1];
        imageClass.getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class)
                .invoke(image, rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
