/*
 * Drives tab 3 of the in-game menu with the inherited driver and hero. Each test first sets money,
 * skill points and the done flag of a slot's first tier directly, so every purchase starts from
 * known numbers. skill reads a tier from the screen's slot grid, and popupText reads the popup
 * only after checking it is shown. The tests cover a successful buy, refusals that leave money
 * untouched, and slot 6, whose extra learn screen asks for skill points.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Tab 3 of the in-game menu: skills bought with money (slots 0-5) or skill points + money (slot 6). */
public class SkillTest extends WorldSteps {
    /** The grid slot's first tier (role1.dat: 0 剑意 kind 1, 3 风之势 kind 2, 6 回春诀 kind 1). */
    private static Object skill(Object screen, int slot) {
        // slots holds one array of tiers per grid slot; index 0 is the first tier.
        return ((Object[]) ((Object[]) game.get(screen, "slots"))[slot])[0];
    }

    /**
     * Asserting visible first keeps the test from reading text left in a hidden popup.
     */
    private static String popupText(Object owner) {
        Object popup = game.get(owner, "popup");
        assertTrue((Boolean) game.get(popup, "visible"));
        return game.text(popup);
    }

    @Test
    public void learningASkillSpendsKindTimes500AndMarksItLearned() throws Exception {
        // 700 money against 剑意's price of kind 1 × 500 = 500 leaves 200.
        game.set(hero, "money", 700);
        Object screen = openTab(game, SKILLS);
        Object sword = skill(screen, 0);
        assertEquals("剑意", game.get(sword, "name"));
        game.set(sword, "done", false);

        game.tap(GameDriver.FIRE);

        assertEquals("恭喜您学会技能：剑意", popupText(screen));
        assertTrue((Boolean) game.get(sword, "done"));
        assertEquals(200, game.getInt(hero, "money"));
        // After the purchase, the first entry of slotStats holds (1 << 16) + 1 = 65537.
        assertEquals((1 << 16) + 1, ((int[]) game.get(screen, "slotStats"))[0]);
        game.tap(GameDriver.FIRE);
        assertFalse((Boolean) game.get(screen, "popup.visible"));
    }

    @Test
    public void aSkillIsRefusedWhenMoneyIsShortOrItIsAlreadyLearned() throws Exception {
        game.set(hero, "money", 999);
        Object screen = openTab(game, SKILLS);
        // One DOWN moves the cursor from slot 0 to slot 3.
        game.tap(GameDriver.DOWN);
        Object wind = skill(screen, 3);
        assertEquals("风之势", game.get(wind, "name"));
        game.set(wind, "done", false);

        // 风之势 is kind 2, so it costs 1000, and 999 falls short.
        game.tap(GameDriver.FIRE);
        assertEquals("金钱不足", popupText(screen));
        assertFalse((Boolean) game.get(wind, "done"));
        assertEquals(999, game.getInt(hero, "money"));
        game.tap(GameDriver.FIRE);

        // Once done is set, the screen answers 已经是最高级了 and charges nothing.
        game.set(wind, "done", true);
        game.tap(GameDriver.FIRE);
        assertEquals("已经是最高级了", popupText(screen));
        assertEquals(999, game.getInt(hero, "money"));
        game.tap(GameDriver.FIRE);
    }

    @Test
    public void anAdvancedSkillNeedsSkillPointsAndThenCostsPointsPlus1000() throws Exception {
        // Slot 6 costs its skill points plus 1000: with 1 point and 1500 money, the test expects 0
        // points and 500 money left.
        game.set(hero, "money", 1500);
        game.set(hero, "skillPoints", 0);
        Object screen = openTab(game, SKILLS);
        game.tap(GameDriver.DOWN);
        game.tap(GameDriver.DOWN);
        Object spring = skill(screen, 6);
        assertEquals("回春诀", game.get(spring, "name"));
        game.set(spring, "done", false);

        // The first FIRE opens a SkillLearnScreen as the popup, and its own FIRE attempts the
        // purchase.
        game.tap(GameDriver.FIRE);
        Object learn = game.get(screen, "popup");
        assertEquals("SkillLearnScreen", learn.getClass().getSimpleName());
        game.tap(GameDriver.FIRE);
        assertEquals("技能点不足", game.text(game.get(learn, "dialog")));
        assertFalse((Boolean) game.get(spring, "done"));
        assertEquals(1500, game.getInt(hero, "money"));
        game.tap(GameDriver.FIRE);

        // With a point granted, the learn screen still open takes FIRE again and this time learns
        // the skill.
        game.set(hero, "skillPoints", 1);
        game.tap(GameDriver.FIRE);
        assertEquals("恭喜您学会技能：回春诀", popupText(screen));
        assertTrue((Boolean) game.get(spring, "done"));
        assertEquals(0, game.getInt(hero, "skillPoints"));
        assertEquals(500, game.getInt(hero, "money"));
        game.tap(GameDriver.FIRE);
    }
}
