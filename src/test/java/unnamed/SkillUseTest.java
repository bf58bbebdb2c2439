package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/**
 * A page skill used in a fight: 风之势 (role1.dat triggerEvents[0], slot 1 = page 1, trigger key 1)
 * bought in the skills tab, page 1 chosen with '*', and at full rage key '1' plays the skill,
 * whose commands 5 and 17 (GameView.onCommand) send out the page's projectiles (RoleData, type 7).
 */
public class SkillUseTest extends WorldSteps {
    /**
     * STAR and KEY_1 are the character codes of '*' (42) and '1' (49), passed to the driver as key
     * codes.
     */
    private static final int STAR = 42, KEY_1 = 49;

    /** A projectile of the hero's (RoleData, type 7) on the level, or null. */
    private static Object projectile() {
        // Returns the first type-7 entity the Hashtable yields, so with several projectiles on the
        // level, which one comes back is unspecified.
        for (Object o : ((Hashtable<?, ?>) game.get(game.gameState(), "entities.entities")).values()) {
            if (game.getInt(o, "type") == 7) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void atFullRageKey1OnPage1PlaysTheSkillAndItsProjectilesHitTheWolf() throws Exception {
        // set-up: the money the skill costs (kind 2 x 500)
        game.set(hero, "money", 1000);
        Object screen = openTab(game, SKILLS);
        game.tap(GameDriver.DOWN);
        Object wind = ((Object[]) ((Object[]) game.get(screen, "slots"))[3])[0];
        // The slot at row 3, column 0 must hold triggerEvents[0]; a changed tab layout fails here
        // instead of buying another skill.
        assertSame(((Object[]) game.get(hero, "triggerEvents"))[0], wind);
        game.tap(GameDriver.FIRE);
        assertTrue("learned", (Boolean) game.get(wind, "done"));
        game.tap(GameDriver.FIRE);
        closeMenu(game);

        assertEquals(0, game.getInt(hero, "page"));
        // '*' picks page 1 (the HUD badge reads Player2.page) and with it the page's trigger
        game.tap(STAR);
        game.waitFor("page 1", () -> game.getInt(hero, "page") == 1, 2000);
        assertSame(wind, game.get(hero, "pendingTrigger"));

        Object wolf = object(game, WOLF);
        walk(game, GameDriver.RIGHT, () -> game.getInt(wolf, "x") - game.getInt(hero, "x") < 120, 5000);
        game.waitFor("the wolf to come up", () -> Math.abs(game.getInt(wolf, "x") - game.getInt(hero, "x"))
                + Math.abs(game.getInt(wolf, "y") - game.getInt(hero, "y")) < 30, 5000);
        int hp = game.getInt(wolf, "hp");
        // There is no projectile before the key press, so the wait below can only pass on one the
        // skill spawned.
        assertEquals(null, projectile());
        // set-up: full rage (in play it fills from hits once mission 1 is done)
        game.set(hero, "rage", 100);
        // the trigger waits for a walk or idle state, so a bite in between takes another press
        for (int i = 0; i < 5 && game.getInt(hero, "rage") == 100; i++) {
            game.press(KEY_1);
            game.release(KEY_1);
            // The pause lets the game loop act on the press before rage is checked again; at most
            // five presses are tried.
            Thread.sleep(300);
        }
        assertEquals("rage spent", 0, game.getInt(hero, "rage"));
        // Using the skill leaves the chosen page in place.
        assertEquals(1, game.getInt(hero, "page"));
        game.waitFor("a projectile", () -> projectile() != null, 2000);
        game.waitFor("the wolf hit", () -> game.getInt(wolf, "hp") < hp, 2000);
    }
}
