/*
 * Drives the menu with key taps and checks equipping through the game's fields by name. An item is
 * handed to the hero, found in the bag list or the equipment list, and picked with FIRE. Each test
 * then checks the equipped slot, the bag contents and what the open list shows. The game and the
 * hero come from WorldSteps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.util.Arrays;

import org.junit.Test;

/** Equipping from the bag (tab 2) and changing equipment in the equipment tab (tab 1). */
public class EquipTest extends WorldSteps {
    /**
     * The hero's own bag vector, not the list the open tab is showing; several tests check both.
     */
    boolean inBag(Object it) {
        return ((java.util.Vector<?>) game.get(hero, "bag.items")).contains(it);
    }

    @Test
    public void charmFromTheBagRaisesMaxHpOnceTheBagCloses() throws Exception {
        Object charm = game.give(2, 1);   // 护符: life +50
        int maxHp = game.getInt(hero, "maxHp");
        // The first FIRE opens the item's action popup. A second FIRE takes its first entry, which
        // equips the item.
        Object bag = openTab(game, BAG);
        selectInBag(game, bag, charm);
        game.tap(FIRE);
        assertEquals("[装备, 强化, 取消]", Arrays.toString((Object[]) game.get(bag, "popup.items")));
        game.tap(FIRE);
        assertSame(charm, equipped(game, 2));
        assertFalse(inBag(charm));
        assertFalse("the bag list follows", Arrays.asList((Object[]) game.get(bag, "menu.items")).contains(charm));
        // Closing the bag with the right soft key is what applies the life bonus; the test reads
        // maxHp only after that tap.
        game.tap(SOFT_RIGHT);
        assertEquals(maxHp + 50, game.getInt(hero, "maxHp"));
    }

    @Test
    public void weaponFromTheBagSendsTheOldOneBack() throws Exception {
        Object old = equipped(game, 0);
        Object sword = game.give(0, 1);
        Object bag = openTab(game, BAG);
        selectInBag(game, bag, sword);
        game.tap(FIRE);
        // A weapon gets one more popup entry than the charm; equipping is still the first entry.
        assertEquals("[装备, 强化, 镶嵌, 取消]", Arrays.toString((Object[]) game.get(bag, "popup.items")));
        game.tap(FIRE);
        assertSame(sword, equipped(game, 0));
        assertFalse(inBag(sword));
        assertTrue("the old weapon is back in the bag", inBag(old));
        assertTrue(Arrays.asList((Object[]) game.get(bag, "menu.items")).contains(old));
    }

    @Test
    public void equipBelowTheItemLevelIsRefused() throws Exception {
        Object old = equipped(game, 0);
        Object heavy = game.give(77, 1);   // 玄铁剑 needs level 50
        Object bag = openTab(game, BAG);
        selectInBag(game, bag, heavy);
        game.tap(FIRE);
        game.tap(FIRE);
        // The refusal comes as a sub-dialog of the bag popup. Neither the slot nor the bag
        // changes.
        Object refusal = game.get(bag, "popup.subDialog");
        assertNotNull(refusal);
        assertEquals("等级不够无法装备", game.text(refusal));
        assertSame(old, equipped(game, 0));
        assertTrue(inBag(heavy));
        game.tap(FIRE);
        // the same rule in the equipment tab's 更换 list
        game.tap(SOFT_RIGHT);
        // These taps close the bag and move the tab bar onto the equipment tab.
        game.tap(SOFT_RIGHT);
        game.tap(LEFT);
        game.tap(DOWN);
        // The menu's panels are read by index, and index 1 is the equipment tab.
        Object equipment = ((Object[]) game.get(game.screen(), "menu.panel.panels"))[1];
        // FIRE opens the slot's actions, DOWN moves to the second entry and FIRE opens the list of
        // items that can go in the slot.
        game.tap(FIRE);
        game.tap(DOWN);
        game.tap(FIRE);
        Object list = game.get(equipment, "subDialog");
        assertEquals("EquipDialog", list.getClass().getSimpleName());
        selectInBag(game, list, heavy);
        game.tap(FIRE);
        // In this list the same refusal text shows as the list's overlay, not as a popup
        // sub-dialog.
        assertEquals("等级不够无法装备", game.text(game.get(list, "overlay")));
        assertSame(old, equipped(game, 0));
        game.tap(FIRE);
        game.tap(SOFT_RIGHT);
    }

    @Test
    public void changeInTheEquipmentTabSwapsWithTheBag() throws Exception {
        Object old = equipped(game, 0);
        Object sword = game.give(0, 1);
        Object equipment = openTab(game, EQUIPMENT);
        // The equipment tab opens on slot 0, the weapon slot, so the sword fits it.
        assertEquals(0, game.getInt(equipment, "selected"));
        game.tap(FIRE);
        Object actions = game.get(equipment, "subDialog");
        assertEquals("[强化, 更换, 镶嵌, 取消]", Arrays.toString((Object[]) game.get(actions, "items")));
        game.tap(DOWN);
        game.tap(FIRE);
        Object list = game.get(equipment, "subDialog");
        assertEquals("EquipDialog", list.getClass().getSimpleName());
        // Only items of kind 1 are offered for slot 0.
        for (Object it : (Object[]) game.get(list, "menu.items")) {
            assertEquals("only weapons are offered", 1, game.getInt(it, "kind"));
        }
        selectInBag(game, list, sword);
        game.tap(FIRE);
        assertSame(sword, equipped(game, 0));
        assertTrue(inBag(old));
        assertFalse(inBag(sword));
        assertEquals("back on the slots", null, game.get(equipment, "subDialog"));
    }
}
