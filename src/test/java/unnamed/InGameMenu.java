package unnamed;

import java.lang.reflect.Field;

/** Starts a new game and works the in-game menu (left soft key) with keys, as a player does. */
final class InGameMenu {
    static final int EQUIPMENT = 0, SKILLS = 3, TASKS = 4, MAP = 5, SYSTEM = 6;

    private InGameMenu() {
    }

    /** Title -> 新游戏 -> closes the starting item notice. */
    static GameDriver newGame() throws Exception {
        GameDriver game = GameDriver.startToTitle();
        newGameFromTitle(game);
        return game;
    }

    /** On the title menu (新游戏 selected): starts a game and closes the starting item notice. */
    static void newGameFromTitle(GameDriver game) throws Exception {
        game.tap(GameDriver.FIRE);
        game.waitFor("the game view", () -> "GameView".equals(game.screenName()), 30000);
        Object view = game.screen();
        game.waitFor("the item notice", () -> game.get(view, "overlay") != null
                && "MessageBox".equals(game.get(view, "overlay").getClass().getSimpleName())
                && (Boolean) game.get(view, "overlay.visible"), 30000);
        game.tap(GameDriver.FIRE);
        game.waitFor("the notice to close", () -> !overlayShown(game), 10000);
    }

    static boolean overlayShown(GameDriver game) {
        Object overlay = game.get(game.screen(), "overlay");
        return overlay != null && (Boolean) game.get(overlay, "visible");
    }

    /** Opens the menu, moves right to the tab and (unless it is tab 0 or 5) opens it; returns its panel. */
    static Object openTab(GameDriver game, int tab) throws Exception {
        game.waitFor("no overlay", () -> !overlayShown(game), 5000);
        game.tap(GameDriver.SOFT_LEFT);
        Object panel = game.get(game.screen(), "menu.panel");
        for (int i = 0; i < tab; i++) {
            game.tap(GameDriver.RIGHT);
        }
        if (tab != EQUIPMENT && tab != MAP) {
            game.tap(GameDriver.DOWN);
            if (!(Boolean) game.get(panel, "panelOpen")) {
                throw new AssertionError("tab " + tab + " did not open");
            }
        }
        return ((Object[]) game.get(panel, "panels"))[tab];
    }

    /** -7 until the menu is gone (a TextPage popup is closed with OK first). */
    static void closeMenu(GameDriver game) throws Exception {
        for (int i = 0; i < 6 && overlayShown(game); i++) {
            game.tap(GameDriver.SOFT_RIGHT);
        }
        if (overlayShown(game)) {
            throw new AssertionError("the menu did not close");
        }
    }

    /** The text a TextPage shows. */
    static String text(GameDriver game, Object page) {
        return new String((char[]) game.get(page, "textChars"));
    }

    /** Writes a field of a game object (setting up the hero's purse or points for a test). */
    static void set(Object o, String name, Object value) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(o, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + o.getClass());
    }
}
