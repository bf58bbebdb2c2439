/*
 * Opens the in-game menu with key taps and checks, through the panel, the bag and the hero read by
 * reflection, what the tabs show and what using consumables changes. The game and hero come from
 * the inherited WorldSteps, as do openMenu, openTab, selectInBag and closeMenu. Tab movement is
 * followed through the panel's selected and panelOpen fields, and bag contents through bagCount
 * and the inventory's getAllStacks. Hit points are set only while the menu is open, so each heal
 * is measured from a known value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.util.Arrays;

import org.junit.Test;

/** The in-game menu (left soft key in the world), its tabs, the attributes tab and the bag's consumables. */
public class MenuItemsTest extends WorldSteps {
    /**
     * Registry ids of 小还丹 and 大还丹.
     */
    static final int POTION = 30, BIG_POTION = 33;

    @Test
    public void menuOpensSwitchesTabsAndShowsAttributes() throws Exception {
        Object panel = openMenu(game);
        // The menu opens on tab 0, the attributes tab.
        assertEquals(0, game.getInt(panel, "selected"));
        Object attributes = ((Object[]) game.get(panel, "panels"))[0];
        // The lines array is filled only when the tab is painted, so the test waits for it.
        game.waitFor("the attributes painted", () -> game.get(attributes, "lines") != null, 2000);
        String[] lines = (String[]) game.get(attributes, "lines");
        assertEquals("等级：" + game.get(hero, "level"), lines[1]);
        assertEquals("生命：" + game.get(hero, "hp") + "/" + game.get(hero, "maxHp"), lines[2]);
        // attack and defense are the combat values (base + weapon), not the walking speed
        assertEquals("攻击：" + game.call(hero, "calcAttackTotal"), lines[5]);
        // Pins the starting total at 35, 25 base plus 10 from the starting weapon, so a change to
        // the starting stats fails here.
        assertEquals("攻击：" + (25 + 10), lines[5]);
        assertEquals("防御：" + game.call(hero, "calcDefenseValue"), lines[6]);
        assertEquals("金钱：" + game.get(hero, "money"), lines[9]);
        assertEquals("精铁：" + game.get(hero, "refinedIron"), lines[10]);
        game.tap(FIRE);
        assertFalse("tab 0 is display only", (Boolean) game.get(panel, "panelOpen"));
        game.tap(RIGHT);
        assertEquals(1, game.getInt(panel, "selected"));
        game.tap(LEFT);
        game.tap(LEFT);
        assertEquals("left wraps from tab 0 to tab 6", 6, game.getInt(panel, "selected"));
        game.tap(RIGHT);
        assertEquals("right wraps from tab 6 to tab 0", 0, game.getInt(panel, "selected"));
        // From tab 0 two LEFT taps give 6, then 5; the DOWN tap leaves tab 5 selected and does not
        // open it.
        game.tap(LEFT);
        game.tap(LEFT);
        game.tap(DOWN);
        assertEquals(5, game.getInt(panel, "selected"));
        assertFalse("the map tab is display only", (Boolean) game.get(panel, "panelOpen"));
        // LEFT reaches tab 4, which FIRE does open.
        game.tap(LEFT);
        game.tap(FIRE);
        assertTrue("OK opens tab 4", (Boolean) game.get(panel, "panelOpen"));
        game.tap(SOFT_RIGHT);
        assertFalse("the right soft key closes the tab first", (Boolean) game.get(panel, "panelOpen"));
        // After the first right soft key the menu overlay is still shown.
        assertNotNull(game.overlayName());
        game.tap(SOFT_RIGHT);
        assertNull("then the menu", game.overlayName());
    }

    @Test
    public void potionFromTheBagRaisesHpAndConsumesOne() throws Exception {
        // Counted before use, so the decrease by one can be checked.
        int potions = game.bagCount(POTION);
        Object bag = openTab(game, BAG);
        // set with the menu open, where the world (and its auto-heal at 40 percent) stands still
        game.set(hero, "hp", 100);
        // From 100 hp, a heal of 100 gives exactly 200, below the hero's maximum.
        selectInBag(game, bag, game.registryItem(POTION));
        game.tap(FIRE);
        assertEquals("UseItemMenu", game.get(bag, "popup").getClass().getSimpleName());
        game.tap(FIRE);
        assertEquals("小还丹 heals 100", 200, game.getInt(hero, "hp"));
        assertEquals(potions - 1, game.bagCount(POTION));
        closeMenu(game);
    }

    @Test
    public void consumablesStackNinePerSlotAndTheListFollowsUse() throws Exception {
        Object big = game.registryItem(BIG_POTION);
        // Tops the potions up to exactly 20 whatever the starting count was.
        game.give(POTION, 20 - game.bagCount(POTION));
        game.give(BIG_POTION, 1);
        Object inventory = game.get(hero, "bag");
        assertEquals(20, game.bagCount(POTION));
        Object stacks = game.call(inventory, "getAllStacks");
        Object[] items = (Object[]) game.get(stacks, "items");
        int[] counts = (int[]) game.get(stacks, "counts");
        // Index of the first potion slot; the next three counts are the potion stacks.
        int first = Arrays.asList(items).indexOf(game.registryItem(POTION));
        assertEquals("20 potions take three slots of 9, 9 and 2", "[9, 9, 2]",
                Arrays.toString(Arrays.copyOfRange(counts, first, first + 3)));
        // The big potion, given last, takes the last slot with a count of 1.
        assertSame(big, items[items.length - 1]);
        assertEquals(1, counts[counts.length - 1]);
        // Seven more make 27 = 3 × 9: the third slot fills to 9 instead of a fourth slot opening.
        game.give(POTION, 7);
        counts = (int[]) game.get(game.call(inventory, "getAllStacks"), "counts");
        assertEquals("27 fill three slots", "[9, 9, 9]", Arrays.toString(Arrays.copyOfRange(counts, first, first + 3)));
        // the last slot is used up: the entry goes and the cursor stays on the new last slot
        Object bag = openTab(game, BAG);
        // At 1 hp the 400 heal would overshoot, so the result shows it is capped at maxHp.
        game.set(hero, "hp", 1);
        int index = selectInBag(game, bag, big);
        game.tap(FIRE);
        game.tap(FIRE);
        assertEquals(0, game.bagCount(BIG_POTION));
        Object[] shown = (Object[]) game.get(bag, "menu.items");
        // The big potion held the last slot, so its removal shortens the list to the old index and
        // leaves the cursor one place earlier.
        assertEquals(index, shown.length);
        assertEquals(index - 1, game.getInt(bag, "menu.selectedIndex"));
        assertEquals("大还丹 heals 400, up to the maximum", game.getInt(hero, "maxHp"), game.getInt(hero, "hp"));
        closeMenu(game);
    }

    /** Weapons are held as copies: counted by kind and upgrade level, and taken by id. */
    @Test
    public void weaponCopiesAreCountedByUpgradeLevelAndTakenById() throws Exception {
        Object inventory = game.get(hero, "bag");
        Object sword = game.give(0, 1);                             // 铁剑, kind 1
        // At upgrade level 2 the copy is counted for a minimum of level 2 but not 3, while
        // bagCount and removeById go by id alone.
        game.call(sword, "setUpgradeLevel", 2);
        assertEquals(1, game.call(inventory, "countKindAtLeastLevel", 1, 2));
        assertEquals(0, game.call(inventory, "countKindAtLeastLevel", 1, 3));
        assertEquals(1, game.bagCount(0));
        game.call(inventory, "removeById", 0);
        assertEquals(0, game.bagCount(0));
    }
}
