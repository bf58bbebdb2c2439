package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The in-game menu (left soft key in the world), its tabs, the attributes tab and the bag's
 * consumables. The helpers here are shared by EquipTest and GemUpgradeTest.
 */
public class MenuItemsTest {
    static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT,
            FIRE = GameDriver.FIRE, SOFT_LEFT = GameDriver.SOFT_LEFT, SOFT_RIGHT = GameDriver.SOFT_RIGHT;
    static final int POTION = 30, BIG_POTION = 33;

    static GameDriver game;
    static Object hero;

    @BeforeClass
    public static void start() throws Exception {
        game = newGame();
        hero = game.get(game.gameState(), "backpack");
    }

    /** Title, 新游戏 with FIRE, then the start script's item notice dismissed with FIRE. */
    static GameDriver newGame() throws Exception {
        GameDriver g = GameDriver.startToTitle();
        g.tap(FIRE);
        g.waitFor("the game view", () -> "GameView".equals(g.screenName()), 30000);
        Object v = g.screen();
        g.waitFor("the item notice", () -> overlayOpen(g)
                && "MessageBox".equals(g.get(v, "overlay").getClass().getSimpleName()), 30000);
        g.tap(FIRE);
        g.waitFor("the notice to close", () -> !overlayOpen(g), 10000);
        return g;
    }

    static boolean overlayOpen(GameDriver g) {
        Object o = g.get(g.screen(), "overlay");
        return o != null && (Boolean) g.get(o, "visible");
    }

    /** Left soft key in the world: the menu opens on tab 0. */
    static Object openMenu(GameDriver g) throws Exception {
        assertFalse("no overlay before the menu", overlayOpen(g));
        g.tap(SOFT_LEFT);
        g.waitFor("the menu", () -> overlayOpen(g)
                && "ContainerPanel".equals(g.get(g.screen(), "overlay").getClass().getSimpleName()), 3000);
        return g.get(g.screen(), "menu.panel");
    }

    /** Opens the menu, steps right to the tab and opens it with DOWN; returns the tab's panel. */
    static Object openTab(GameDriver g, int tab) throws Exception {
        Object panel = openMenu(g);
        for (int i = 0; i < tab; i++) {
            g.tap(RIGHT);
        }
        g.tap(DOWN);
        assertEquals(tab, g.getInt(panel, "selected"));
        assertTrue("the tab opens", (Boolean) g.get(panel, "panelOpen"));
        return ((Object[]) g.get(panel, "panels"))[tab];
    }

    /** Right soft key until the menu is gone. */
    static void closeMenu(GameDriver g) throws Exception {
        for (int i = 0; i < 8 && overlayOpen(g); i++) {
            g.tap(SOFT_RIGHT);
        }
        assertFalse("the menu closes with the right soft key", overlayOpen(g));
    }

    static void set(Object target, String name, Object value) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    static Object registryItem(GameDriver g, int id) {
        return g.call(g.staticField("GameContext", "itemRegistry"), "getItem", id);
    }

    /** Puts an item into the hero's bag the way drops and scripts do (weapons and armour as their own copy). */
    static Object give(GameDriver g, int id, int n) {
        Object it = g.call(registryItem(g, id), "copy");
        g.call(g.get(g.gameState(), "backpack.bag"), "addItem", it, n);
        return it;
    }

    /** Moves the bag cursor (RIGHT steps) onto the first slot holding the item; returns that index. */
    static int selectInBag(GameDriver g, Object tab, Object it) throws Exception {
        Object[] items = (Object[]) g.get(tab, "menu.items");
        int index = Arrays.asList(items).indexOf(it);
        assertTrue("the bag shows the item", index >= 0);
        while (g.getInt(tab, "menu.selectedIndex") < index) {
            g.tap(RIGHT);
        }
        assertSame(it, g.call(g.get(tab, "menu"), "getSelectedItem"));
        return index;
    }

    static String text(GameDriver g, Object textPage) {
        return new String((char[]) g.get(textPage, "textChars"));
    }

    static int count(GameDriver g, int id) {
        return (Integer) g.call(g.get(g.gameState(), "backpack.bag"), "countOfId", id);
    }

    @After
    public void leaveTheMenu() throws Exception {
        closeMenu(game);
    }

    @Test
    public void menuOpensSwitchesTabsAndShowsAttributes() throws Exception {
        Object panel = openMenu(game);
        assertEquals(0, game.getInt(panel, "selected"));
        Object attributes = ((Object[]) game.get(panel, "panels"))[0];
        game.waitFor("the attributes painted", () -> game.get(attributes, "lines") != null, 2000);
        String[] lines = (String[]) game.get(attributes, "lines");
        assertEquals("等级：" + game.get(hero, "level"), lines[1]);
        assertEquals("生命：" + game.get(hero, "hp") + "/" + game.get(hero, "maxHp"), lines[2]);
        // attack and defense are the combat values (base + weapon), not the walking speed
        assertEquals("攻击：" + game.call(hero, "calcHitValue"), lines[5]);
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
        game.tap(LEFT);
        game.tap(LEFT);
        game.tap(DOWN);
        assertEquals(5, game.getInt(panel, "selected"));
        assertFalse("the map tab is display only", (Boolean) game.get(panel, "panelOpen"));
        game.tap(LEFT);
        game.tap(FIRE);
        assertTrue("OK opens tab 4", (Boolean) game.get(panel, "panelOpen"));
        game.tap(SOFT_RIGHT);
        assertFalse("the right soft key closes the tab first", (Boolean) game.get(panel, "panelOpen"));
        assertTrue(overlayOpen(game));
        game.tap(SOFT_RIGHT);
        assertFalse("then the menu", overlayOpen(game));
    }

    @Test
    public void potionFromTheBagRaisesHpAndConsumesOne() throws Exception {
        set(hero, "hp", 100);
        int potions = count(game, POTION);
        Object bag = openTab(game, 2);
        selectInBag(game, bag, registryItem(game, POTION));
        game.tap(FIRE);
        assertEquals("UseItemMenu", game.get(bag, "popup").getClass().getSimpleName());
        game.tap(FIRE);
        assertEquals("小还丹 heals 100", 200, game.getInt(hero, "hp"));
        assertEquals(potions - 1, count(game, POTION));
        closeMenu(game);
    }

    @Test
    public void consumablesStackNinePerSlotAndTheListFollowsUse() throws Exception {
        Object big = registryItem(game, BIG_POTION);
        give(game, POTION, 20 - count(game, POTION));
        give(game, BIG_POTION, 1);
        Object inventory = game.get(hero, "bag");
        assertEquals(20, count(game, POTION));
        Object stacks = game.call(inventory, "getAllStacks");
        Object[] items = (Object[]) game.get(stacks, "items");
        int[] counts = (int[]) game.get(stacks, "counts");
        int first = Arrays.asList(items).indexOf(registryItem(game, POTION));
        assertEquals("20 potions take three slots of 9, 9 and 2", "[9, 9, 2]",
                Arrays.toString(Arrays.copyOfRange(counts, first, first + 3)));
        assertSame(big, items[items.length - 1]);
        assertEquals(1, counts[counts.length - 1]);
        give(game, POTION, 7);
        counts = (int[]) game.get(game.call(inventory, "getAllStacks"), "counts");
        assertEquals("27 fill three slots", "[9, 9, 9]", Arrays.toString(Arrays.copyOfRange(counts, first, first + 3)));
        // the last slot is used up: the entry goes and the cursor stays on the new last slot
        set(hero, "hp", 1);
        Object bag = openTab(game, 2);
        int index = selectInBag(game, bag, big);
        game.tap(FIRE);
        game.tap(FIRE);
        assertEquals(0, count(game, BIG_POTION));
        Object[] shown = (Object[]) game.get(bag, "menu.items");
        assertEquals(index, shown.length);
        assertEquals(index - 1, game.getInt(bag, "menu.selectedIndex"));
        assertEquals("大还丹 heals 400, up to the maximum", game.getInt(hero, "maxHp"), game.getInt(hero, "hp"));
        closeMenu(game);
    }
}
