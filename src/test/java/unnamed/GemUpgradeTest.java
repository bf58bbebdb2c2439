/*
 * Drives the running game with key taps to test gem inlay and weapon and armour upgrades, then
 * checks the results by reading game fields through the inherited driver. Tests that touch the
 * weapon first call freshWeapon, so the weapon slot holds the same level-1 sword with no gems
 * whatever earlier taps did. Each test then opens a menu tab and steps through nested dialogs
 * (slot host, picker, confirm, result text) in the order the game shows them, so the order of taps
 * matters. Materials such as refinedIron and dragonBones are written straight into the hero to fix
 * what an upgrade can spend, and the task test undoes its mission changes in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.util.Arrays;

import org.junit.Test;

/** Gem inlay (GemSlotHost, GemInlayDialog) and upgrades (UpgradeMenu) from the bag and the equipment tab. */
public class GemUpgradeTest extends WorldSteps {
    /**
     * Registry ids; seeing 60 or 61 in the first gemIds slot is how the tests know which gem was
     * inlaid.
     */
    static final int ATTACK_GEM = 60, LIFE_GEM = 61;

    /** A new 铁剑 (upgrade level 1, no gems) in the weapon slot, so each test starts from the same weapon. */
    Object freshWeapon() throws Exception {
        // Works on a copy taken from registry item 0 rather than on the registry object, so
        // changes land on the object this test holds.
        Object sword = game.call(game.registryItem(0), "copy");
        game.call(sword, "runEffects", true);
        ((Object[]) game.get(hero, "equipSlots"))[0] = sword;
        game.call(hero, "recomputeStats");
        return sword;
    }

    /**
     * Five gem slots where 0 marks an empty one, as the expected "[60, 0, 0, 0, 0]" shows.
     */
    int[] gems(Object weapon) {
        return (int[]) game.get(weapon, "gemIds");
    }

    @Test
    public void gemUsedFromTheBagIsInlaidIntoTheWeapon() throws Exception {
        Object sword = freshWeapon();
        Object gem = game.give(ATTACK_GEM, 1);
        // Read before the inlay so that the attack gem's effect can be checked as a difference of
        // 5.
        int attack = (Integer) game.call(hero, "calcAttackTotal");
        Object bag = openTab(game, BAG);
        selectInBag(game, bag, gem);
        // FIRE opens the use popup, FIRE again opens the slot host, FIRE on the first slot asks
        // for confirmation and the last FIRE confirms.
        game.tap(FIRE);
        assertEquals("UseItemMenu", game.get(bag, "popup").getClass().getSimpleName());
        game.tap(FIRE);
        Object host = game.get(bag, "overlay");
        assertEquals("GemSlotHost", host.getClass().getSimpleName());
        game.tap(FIRE);
        assertEquals("ConfirmDialog", game.get(host, "dialog").getClass().getSimpleName());
        game.tap(FIRE);
        assertEquals("[60, 0, 0, 0, 0]", Arrays.toString(gems(sword)));
        assertEquals("镶嵌成功!", game.text(game.get(host, "dialog")));
        assertEquals("the gem leaves the bag", 0, game.bagCount(ATTACK_GEM));
        assertEquals("攻击石 adds 5 attack", attack + 5, game.call(hero, "calcAttackTotal"));
        // Closes the success message.
        game.tap(FIRE);
    }

    @Test
    public void gemChosenInTheEquipmentTabOnlyGoesIntoOpenSlots() throws Exception {
        Object sword = freshWeapon();
        game.give(LIFE_GEM, 1);
        Object equipment = openTab(game, EQUIPMENT);
        // FIRE on the weapon slot opens its menu and two DOWN taps reach the third entry, which
        // opens the gem slot host.
        game.tap(FIRE);
        game.tap(DOWN);
        game.tap(DOWN);
        game.tap(FIRE);
        Object host = game.get(equipment, "subDialog");
        assertEquals("GemSlotHost", host.getClass().getSimpleName());
        // a level-1 weapon opens one slot: the second asks for upgrade level 2
        game.tap(DOWN);
        game.tap(FIRE);
        assertEquals("该武器需要达到2级才可使用这个镶嵌槽", game.text(game.get(host, "dialog")));
        // Closes the refusal and moves back up to the open first slot.
        game.tap(FIRE);
        game.tap(UP);
        game.tap(FIRE);
        Object picker = game.get(host, "dialog");
        assertEquals("GemInlayDialog", picker.getClass().getSimpleName());
        // An empty picker would pass this loop; the selectInBag of the life gem below is what
        // shows a gem is offered.
        for (Object it : (Object[]) game.get(picker, "menu.items")) {
            assertEquals("only gems are offered", 8, game.getInt(it, "kind"));
        }
        selectInBag(game, picker, game.registryItem(LIFE_GEM));
        game.tap(FIRE);
        assertEquals("ConfirmDialog", game.get(picker, "overlay").getClass().getSimpleName());
        game.tap(FIRE);
        assertEquals("[61, 0, 0, 0, 0]", Arrays.toString(gems(sword)));
        assertEquals(0, game.bagCount(LIFE_GEM));
        assertEquals("生命石 adds 30 life", 30, game.call(sword, "getLifeBonus"));
        game.tap(FIRE);
        // Three right soft key taps back out of the dialogs and the menu before maxHp is read.
        game.tap(SOFT_RIGHT);
        game.tap(SOFT_RIGHT);
        game.tap(SOFT_RIGHT);
        assertEquals("370 + 30", 400, game.getInt(hero, "maxHp"));
    }

    /** 强化 on the weapon slot, 精铁 (the first material), 是: waits for the result animation. */
    Object upgradeInTheEquipmentTab(Object equipment) throws Exception {
        // FIRE opens the weapon slot's menu, FIRE picks its first entry, 强化, and FIRE picks the
        // first material; whether a ConfirmDialog or a refusal text follows depends on the hero's
        // materials, which callers check.
        game.tap(FIRE);
        game.tap(FIRE);
        Object upgrade = game.get(equipment, "subDialog");
        assertEquals("UpgradeMenu", upgrade.getClass().getSimpleName());
        game.tap(FIRE);
        return upgrade;
    }

    void waitForTheUpgradeResult(Object upgrade) throws Exception {
        // Both conditions are needed: the static enhancing flag clears when the animation ends,
        // and the window must already be the result TextPage; lookups that throw before it exists
        // are swallowed by waitFor and retried.
        game.waitFor("the upgrade result", () -> !(Boolean) game.staticField("UpgradeMenu", "enhancing")
                && "TextPage".equals(game.get(upgrade, "window").getClass().getSimpleName()), 10000);
    }

    @Test
    public void upgradingTheWeaponRaisesItsUpgradeLevelAndSpendsIron() throws Exception {
        Object sword = freshWeapon();
        // Ten iron so that one upgrade is affordable; 9 remaining afterwards shows exactly one was
        // spent.
        game.set(hero, "refinedIron", 10);
        Object equipment = openTab(game, EQUIPMENT);
        Object upgrade = upgradeInTheEquipmentTab(equipment);
        assertEquals("ConfirmDialog", game.get(upgrade, "window").getClass().getSimpleName());
        game.tap(FIRE);
        waitForTheUpgradeResult(upgrade);
        assertTrue(game.text(game.get(upgrade, "window")).startsWith("恭喜您升级成功!"));
        game.tap(FIRE);
        assertEquals("the level-1 cost is one 精铁", 9, game.getInt(hero, "refinedIron"));
        Object upgraded = equipped(game, 0);
        // The upgrade puts a new object into the slot, while the old sword still reports level 1.
        assertNotSame("the upgraded copy takes the slot", sword, upgraded);
        assertEquals(2, game.call(upgraded, "getUpgradeLevel"));
        assertEquals(1, game.call(sword, "getUpgradeLevel"));
        assertEquals("upgrade level 2 of 铁剑 gives 20 attack", 20, game.call(upgraded, "getAttackBonus"));
    }

    @Test
    public void upgradeWithoutMaterialOrPastTheLastLevelIsRefused() throws Exception {
        Object sword = freshWeapon();
        // Both materials at zero, so the first and the second material are each refused.
        game.set(hero, "refinedIron", 0);
        game.set(hero, "dragonBones", 0);
        Object equipment = openTab(game, EQUIPMENT);
        Object upgrade = upgradeInTheEquipmentTab(equipment);
        assertEquals("精铁不足", game.text(game.get(upgrade, "window")));
        game.tap(FIRE);
        game.tap(DOWN);
        game.tap(FIRE);
        assertEquals("龙骨不足", game.text(game.get(upgrade, "window")));
        game.tap(FIRE);
        assertSame(sword, equipped(game, 0));
        assertEquals(1, game.call(sword, "getUpgradeLevel"));
        // Jumps the sword to level 3 and refills iron, so the final 10 shows nothing is spent when
        // the highest level refuses the upgrade.
        game.call(sword, "setUpgradeLevel", 3);
        game.set(hero, "refinedIron", 10);
        game.tap(FIRE);
        assertEquals("已经升级到最高级别", game.text(game.get(upgrade, "window")));
        game.tap(FIRE);
        assertEquals(10, game.getInt(hero, "refinedIron"));
        assertSame(sword, equipped(game, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void whileTheUpgradeTaskRunsTwoWeaponUpgradesCallForTheArmour() throws Exception {
        freshWeapon();
        game.set(hero, "refinedIron", 10);
        // the upgrade task is task 3, running while accepted and not done: the data's one task
        // stands in for it
        Object task = game.call(game.staticField("GameContext", "missionTable"), "getMission", 1);
        java.util.Vector<Object> tasks = (java.util.Vector<Object>) game.get(hero, "tasks");
        game.set(task, "index", 3);
        tasks.addElement(task);
        try {
            Object equipment = openTab(game, EQUIPMENT);
            Object upgrade = upgradeInTheEquipmentTab(equipment);
            // Each round: FIRE says 是, waits for the result, FIRE closes it and FIRE starts the
            // next upgrade; two rounds take the sword from level 1 to 3.
            for (int i = 0; i < 2; i++) {
                game.tap(FIRE);   // 是
                waitForTheUpgradeResult(upgrade);
                game.tap(FIRE);
                game.tap(FIRE);   // 升级 again
            }
            assertEquals(3, game.call(equipped(game, 0), "getUpgradeLevel"));
            assertEquals("该去升级防具啦", game.text(game.get(upgrade, "window")));
            game.tap(FIRE);
        } finally {
            tasks.removeElement(task);
            game.set(task, "index", 1);
        }
    }

    @Test
    public void armourUpgradedInTheBagWithBoneKeepsItsPlace() throws Exception {
        // Item 1 is the armour 布衣; exactly one 龙骨 so that zero afterwards proves it was spent.
        Object armour = game.give(1, 1);
        game.set(hero, "dragonBones", 1);
        Object bag = openTab(game, BAG);
        // The bag index is kept to check that the upgraded armour lands in the same place.
        int index = selectInBag(game, bag, armour);
        // FIRE opens the use popup, DOWN moves to its second entry and FIRE opens the UpgradeMenu
        // as the bag's overlay.
        game.tap(FIRE);
        game.tap(DOWN);
        game.tap(FIRE);
        Object upgrade = game.get(bag, "overlay");
        assertEquals("UpgradeMenu", upgrade.getClass().getSimpleName());
        game.tap(DOWN);   // 龙骨: always succeeds
        game.tap(FIRE);
        game.tap(FIRE);
        waitForTheUpgradeResult(upgrade);
        assertEquals(0, game.getInt(hero, "dragonBones"));
        java.util.Vector<?> items = (java.util.Vector<?>) game.get(hero, "bag.items");
        // The old armour object has already left the bag's items before the bag list is reloaded.
        assertFalse(items.contains(armour));
        game.tap(FIRE);
        game.tap(SOFT_RIGHT);   // back to the bag, which reloads its list
        assertFalse((Boolean) game.get(upgrade, "visible"));
        // menu.items is read after the right soft key reloaded the list, so it holds the upgraded
        // copy.
        Object upgraded = ((Object[]) game.get(bag, "menu.items"))[index];
        assertEquals("the upgraded 布衣 is in the same bag slot", 1, game.getInt(upgraded, "id"));
        assertEquals(2, game.call(upgraded, "getUpgradeLevel"));
    }
}
