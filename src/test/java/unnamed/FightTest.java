/*
 * Plays level 1's wolf and level 2's boss with real key presses and checks the results by reading
 * fields by name. The class keeps one static game. The test names start with a letter so that the
 * name order runs them as a story: each test starts where the last one left the hero, the wolf and
 * the clock. Waits poll with a time limit, because the game runs on its own thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The wolf on level 1, played with the keys: it stands while the hero is far, chases within 120
 * px and bites within 30; FIRE hits it (combo, critical hits), killing it pays exp and money,
 * drops item 30 into the bag and runs its death script, and it comes back 600 ticks later. The
 * boss on level 2 holds a slot of GameView.bosses (its bar in place of the minimap) until it dies.
 * One game runs through the steps in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    /**
     * Shared by every test and started once, so the state left by one test carries over to the
     * next.
     */
    private static GameDriver game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameDriver.startNewGame();
    }

    /**
     * Null while the wolf is out of the world, which is how the tests see its death and its
     * return.
     */
    private static Object wolf() {
        return WorldSteps.object(game, WorldSteps.WOLF);
    }

    /** The wolf while it is dead (GameState.cache keeps it until it comes back). */
    private static Object deadWolf() {
        return ((java.util.Hashtable<?, ?>) game.get(game.gameState(), "cache")).get(WorldSteps.WOLF);
    }

    /** Whether the sprite is in the paint list of the moving objects (GameState.lowerSprites). */
    private static boolean painted(Object sprite) {
        // The outer loop walks the rows of the paint list; the inner loop walks each row's sprites
        // through their own next links.
        for (Object node = game.get(game.gameState(), "lowerSprites.head"); node != null; node = game.get(node, "next")) {
            for (Object s = game.get(node, "value"); s != null; s = game.get(s, "next")) {
                if (s == sprite) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Damage numbers waiting to be shown on the entity. A critical hit's number has bit 31 set.
     */
    private static boolean queued(Object entity, int value) {
        int[] values = (int[]) game.get(entity, "queueValues");
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFireAttacksAndASecondReleaseGoesOnToTheNextComboStep() throws Exception {
        Object hero = game.hero();
        // A press and a release give one attack. A second release during the attack moves
        // frameIndex from 0 to 1, the next combo step.
        game.press(GameDriver.FIRE);
        game.release(GameDriver.FIRE);
        game.waitFor("the attack", () -> game.getInt(hero, "actionKind") == 0, 1000);
        assertEquals(0, game.getInt(hero, "frameIndex"));
        game.press(GameDriver.FIRE);
        game.release(GameDriver.FIRE);
        game.waitFor("combo step 2", () -> game.getInt(hero, "frameIndex") == 1
                && game.getInt(hero, "actionKind") == 0, 2000);
        game.waitFor("the end of the attack", () -> game.getInt(hero, "actionKind") == 2, 3000);
    }

    @Test
    public void bWolfStandsWhileFarChasesWithin120AndBitesWithin30() throws Exception {
        Object hero = game.hero();
        Object wolf = wolf();
        // Gives the wolf's AI time to pick a state while the hero is still far from it.
        Thread.sleep(1200);
        assertTrue("hero far: " + WorldSteps.distance(game, hero, wolf), WorldSteps.distance(game, hero, wolf) >= 120);
        assertEquals(232, game.getInt(wolf, "x"));
        assertEquals(200, game.getInt(wolf, "y"));
        game.waitFor("the wolf to stand", () -> game.get(wolf, "activeTask") != null
                && "StayAt".equals(game.get(wolf, "activeTask").getClass().getSimpleName()), 2000);

        int hp = game.getInt(hero, "hp");
        // The hero walks right only until he is inside the 120 pixel chase range. After that the
        // wolf has to close the distance itself.
        WorldSteps.walk(game, GameDriver.RIGHT, () -> WorldSteps.distance(game, hero, wolf) < 120, 5000);
        game.waitFor("the wolf to chase", () -> game.get(wolf, "activeTask") != null
                && "Ghost".equals(game.get(wolf, "activeTask").getClass().getSimpleName()), 2000);
        game.waitFor("the wolf to come up", () -> WorldSteps.distance(game, hero, wolf) < 30, 5000);
        game.waitFor("the wolf's bite", () -> game.getInt(hero, "hp") < hp, 5000);
        int lost = hp - game.getInt(hero, "hp");
        // The hp lost must be queued on the hero as a plain damage number.
        assertTrue("damage number " + lost, queued(hero, lost));
    }

    @Test
    public void dCriticalHitCarriesBit31AndHitsForHalfAgainPlusTheCritPercent() throws Exception {
        Object hero = game.hero();
        Object wolf = wolf();
        // seed 0: every roll gives its lowest value, so the hero's hit is critical and its spread -10 %
        game.set(game.gameState(), "randomSeed", Long.valueOf(0));
        int hp = game.getInt(wolf, "hp");
        boolean hit = false;
        // Up to ten tries of 600 ms each, because an attack can miss or fall outside the wolf's
        // reach.
        for (int i = 0; i < 10 && !hit; i++) {
            hit = WorldSteps.fireUntil(game, () -> game.getInt(wolf, "hp") < hp, 600);
        }
        assertTrue("the wolf's hp fell", hit);
        // The expected damage is traced here. For example, attack 100 and defense 20 give 100 - 10
        // = 90. The spread of 90 * -50 / 500 = -9 leaves 81. A crit of 10 then gives 81 + 40 + 8 =
        // 129.
        int atk = game.getInt(hero, "cachedAttackTotal") - (game.getInt(wolf, "defense") >> 1);
        atk += atk * -50 / 500;
        int expected = atk + (atk >> 1) + atk * game.getInt(hero, "cachedCrit") / 100;
        assertEquals(expected, hp - game.getInt(wolf, "hp"));
        // OR with Integer.MIN_VALUE sets bit 31, the critical mark on the queued number.
        assertTrue("critical damage number", queued(wolf, expected | Integer.MIN_VALUE));
    }

    @Test
    public void eKillingTheWolfPaysExpAndMoneyDropsItem30AndRunsItsDeathScript() throws Exception {
        Object hero = game.hero();
        Object wolf = wolf();
        int exp = game.getInt(hero, "expAccum");
        int level = game.getInt(hero, "level");
        int money = game.getInt(hero, "money");
        int potions = game.bagCount(30);
        assertEquals(0, WorldSteps.variable(game, WorldSteps.KILLS));
        WorldSteps.attackUntilDead(game, wolf);
        game.waitFor("the end of the death animation", () -> wolf() == null, 3000);
        assertEquals(level, game.getInt(hero, "level"));
        // Exp and money grow by the wolf's rewards times Player2's static factors initialFlagA and
        // initialFlagB.
        assertEquals(exp + game.getInt(wolf, "expReward") * ((Number) game.staticField("Player2", "initialFlagA")).intValue(),
                game.getInt(hero, "expAccum"));
        int pay = game.getInt(wolf, "moneyDrop") * ((Number) game.staticField("Player2", "initialFlagB")).intValue();
        assertEquals(money + pay, game.getInt(hero, "money"));
        boolean popup = false;
        // Entries of the item queue can be null, so each one is checked before its class is read.
        for (Object e : (Object[]) game.get(game.gameState(), "itemQueue.entries")) {
            popup |= e != null && "MoneyPopup".equals(e.getClass().getSimpleName()) && game.getInt(e, "amount") == pay;
        }
        assertTrue("money popup", popup);
        // The death script raises the kill counter from 0 to 1.
        assertEquals("death script", 1, WorldSteps.variable(game, WorldSteps.KILLS));
        assertSame(wolf, deadWolf());
        // the drop lies on the map, then goes into the bag
        Vector dropped = (Vector) game.get(game.gameState(), "map.droppedItems");
        assertEquals(1, dropped.size());
        assertEquals(30, game.getInt(dropped.elementAt(0), "id"));
        // The drop is first listed on the map. The test waits for the list to empty, then counts
        // one more item 30 in the bag.
        game.waitFor("the drop in the bag", () -> dropped.isEmpty(), 3000);
        assertEquals(potions + 1, game.bagCount(30));
    }

    @Test
    public void fTheDeadWolfComesBackHomeAfter600Ticks() throws Exception {
        Object wolf = deadWolf();
        assertNotNull(wolf);
        // skip most of the minute the wolf stays dead
        int now = game.getInt(game.gameState(), "gameView.updateCount");
        // Backdating deathTime by 580 ticks leaves 20 ticks of the 600, so the wolf must still be
        // away after the 500 ms sleep.
        int died = now - 580;
        game.set(wolf, "deathTime", Integer.valueOf(died));
        Thread.sleep(500);
        assertNull("back too early", wolf());
        game.waitFor("the wolf back", () -> wolf() != null, 5000);
        int back = game.getInt(game.gameState(), "gameView.updateCount");
        // A margin of three ticks allows for the polling in waitFor.
        assertTrue("back after " + (back - died) + " ticks", back - died >= 600 && back - died <= 603);
        assertNull(deadWolf());
        assertFalse(Boolean.TRUE.equals(game.get(wolf, "dead")));
        assertEquals(game.getInt(wolf, "maxHp"), game.getInt(wolf, "hp"));
        // at its home point (it may already have taken one step after the hero)
        assertTrue("home", Math.abs(game.getInt(wolf, "x") - 232) + Math.abs(game.getInt(wolf, "y") - 200)
                <= game.getInt(wolf, "speed"));
    }

    @Test
    public void gTheBossHoldsASlotWhileItLivesAndItsDeathFreesIt() throws Exception {
        Object hero = game.hero();
        // Walking right carries the hero onto level 2. The level script counts as finished once
        // scenePath is null.
        WorldSteps.walk(game, GameDriver.RIGHT, () -> game.getInt(game.screen(), "levelNumber") == 2, 8000);
        game.waitFor("level 2's script", () -> game.scenePath() == null, 5000);
        Object boss = WorldSteps.object(game, "\u9aa8\u9b54");
        assertTrue((Boolean) game.get(boss, "isBoss"));
        assertSame("the boss takes slot 0", boss, ((Object[]) game.get(game.screen(), "bosses"))[0]);

        // The hero first moves down to the boss's row, then right into its chase range, and waits
        // for the boss to come within biting range.
        WorldSteps.walk(game, GameDriver.DOWN, () -> game.getInt(hero, "y") >= 232, 5000);
        WorldSteps.walk(game, GameDriver.RIGHT, () -> WorldSteps.distance(game, hero, boss) < 120, 5000);
        game.waitFor("the boss to come up", () -> WorldSteps.distance(game, hero, boss) < 30, 5000);
        WorldSteps.attackUntilDead(game, boss);
        game.waitFor("the end of the boss's death", () -> WorldSteps.object(game, "\u9aa8\u9b54") == null, 3000);
        assertNull("its death frees the slot", ((Object[]) game.get(game.screen(), "bosses"))[0]);
        // After the boss dies, the level variable BOSSX holds its x.
        assertEquals(game.getInt(boss, "x"), WorldSteps.variable(game, "BOSSX"));
        // After the boss's death the bandit sits in GameState.cache, and its sprite has left the
        // paint list.
        Object bandit = ((java.util.Hashtable<?, ?>) game.get(game.gameState(), "cache")).get("\u5c71\u8d3c");
        assertNotNull("the other monsters are released", bandit);
        Thread.sleep(500);
        assertFalse("and no longer drawn", painted(game.get(bandit, "sprite")));
    }
}
