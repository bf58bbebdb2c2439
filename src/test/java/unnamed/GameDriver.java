package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the real MIDlet in MicroEmulator's headless host and drives it with key events. The host
 * loads the game through its own class loader, so the game's state is read by reflection.
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * This is the MIDlet's own loader. Loading through it reaches the running game's statics,
     * whereas the test's loader would give separate, unset copies of the classes.
     */
    private final ClassLoader loader;

    private GameDriver(ClassLoader loader) {
        this.loader = loader;
    }

    /**
     * Starts a new instance of the game (a fresh class loader, so fresh statics, and a fresh RMS
     * folder) and waits until the music prompt shows.
     */
    static GameDriver startToPrompt() throws Exception {
        // This must be set before the host starts. A fresh home per start means the record store
        // begins empty.
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("arpg-home").toString());
        // The MIDlet that was running before is remembered, so a second start in the same JVM
        // waits for the new instance instead of returning the old one.
        final Object before = MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getCurrentMIDlet();
        Thread host = new Thread(() -> org.microemu.app.Headless.main(new String[] {"com.fs.arpg.GameMidlet"}));
        // A daemon thread, so the host does not keep the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 30000;
        while (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == before
                || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("com.fs.arpg.GameMidlet")) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(50);
        }
        // The game's classes are loaded through the MIDlet's loader.
        GameDriver game = new GameDriver(MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        game.waitFor("the music prompt", () -> "MusicPromptScreen".equals(game.screenName()), 30000);
        return game;
    }

    /** Starts the game, turns the music on and waits until the title menu takes keys. */
    static GameDriver startToTitle() throws Exception {
        GameDriver game = startToPrompt();
        // The left soft key answers the prompt with music on.
        game.tap(SOFT_LEFT);
        game.waitFor("the title menu", () -> "MenuScreen".equals(game.screenName())
                && game.getInt(game.screen(), "screenState") == 3, 30000);
        return game;
    }

    /** A new game from the title: 新游戏, then the starting item notice closed with FIRE. */
    static GameDriver startNewGame() throws Exception {
        GameDriver game = startToTitle();
        game.newGameFromTitle();
        return game;
    }

    /** On the title menu (新游戏 selected): starts a game and closes the starting item notice (start.dat ends). */
    void newGameFromTitle() throws Exception {
        tap(FIRE);
        waitFor("the starting item notice", () -> "MessageBox".equals(overlayName()), 30000);
        tap(FIRE);
        // Both conditions must hold: the start script has ended and no overlay is left showing.
        waitFor("start.dat to end", () -> get(gameState(), "gameView.scene") == null && overlayName() == null, 10000);
    }

    Object screen() {
        return get(staticField("GameContext", "screenManager"), "screen");
    }

    String screenName() {
        Object s = screen();
        return s == null ? null : s.getClass().getSimpleName();
    }

    Object staticField(String className, String name) {
        try {
            // Every game class lives in package unnamed, so only the simple name is passed.
            Field f = loader.loadClass("unnamed." + className).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    Object gameState() {
        return staticField("GameContext", "gameState");
    }

    Object hero() {
        return get(gameState(), "hero");
    }

    /** The class name of the game view's overlay while it is shown (it takes the keys), or null. */
    String overlayName() {
        Object o = get(gameState(), "gameView.overlay");
        // An overlay that exists but is not visible counts as none.
        return o == null || !(Boolean) get(o, "visible") ? null : o.getClass().getSimpleName();
    }

    /** Waits for that overlay (null: none); a MessageBox2 also until it slid in, as keys count from then. */
    void waitForOverlay(String name) throws Exception {
        waitFor(String.valueOf(name), () -> name == null ? overlayName() == null : name.equals(overlayName()), 5000);
        if ("MessageBox2".equals(name)) {
            waitFor("the box to slide in", () -> !(Boolean) get(gameState(), "gameView.overlay.animating"), 5000);
        }
        // A short pause so that the next tap reaches the overlay.
        Thread.sleep(200);
    }

    /** The path of the running scene script, or null. */
    String scenePath() {
        Object scene = get(gameState(), "gameView.scene");
        return scene == null ? null : (String) get(scene, "path");
    }

    /** The text a TextPage (or message box) shows. */
    String text(Object page) {
        return new String((char[]) get(page, "textChars"));
    }

    Object registryItem(int id) {
        return call(staticField("GameContext", "itemRegistry"), "getItem", id);
    }

    /** Puts an item into the hero's bag the way drops and scripts do (weapons and armour as their own copy). */
    Object give(int id, int n) {
        // The registry item is copied, so each weapon or armour given is an object of its own.
        Object item = call(registryItem(id), "copy");
        call(get(gameState(), "hero.bag"), "addItem", item, n);
        return item;
    }

    /** How many of the item the hero's bag holds. */
    int bagCount(int id) {
        return (Integer) call(get(gameState(), "hero.bag"), "countOfId", id);
    }

    /** Reads a dotted chain of fields, e.g. get(gameState(), "hero.x"). */
    Object get(Object target, String path) {
        Object o = target;
        try {
            for (String name : path.split("\\.")) {
                // A null part way along the path yields null instead of throwing. A field that
                // does not exist fails with AssertionError.
                if (o == null) {
                    return null;
                }
                o = field(o, name).get(o);
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        return o;
    }

    int getInt(Object target, String path) {
        return ((Number) get(target, path)).intValue();
    }

    private static Field field(Object o, String name) {
        // The search goes up through the superclasses. The first declaration found wins, so a
        // subclass field hides one of the same name in a parent.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + o.getClass());
    }

    /** Writes a field of a game object (test set-up only: money, hp, the random seed...). */
    void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    Object call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Methods are matched by name and argument count only, and the first match found
                // is invoked. Overloads with the same count are not told apart. invoke unboxes the
                // boxed int arguments.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    void press(int key) {
        display().keyPressed(key);
    }

    void release(int key) {
        display().keyReleased(key);
    }

    /** Presses and releases a key, then gives the game loop a few frames. */
    void tap(int key) throws InterruptedException {
        press(key);
        // The key is held 150 ms so the game loop can see it down, then the driver waits 300 ms
        // for the game to handle it.
        Thread.sleep(150);
        release(key);
        Thread.sleep(300);
    }

    interface Check {
        boolean holds() throws Exception;
    }

    void waitFor(String what, Check check, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            try {
                // A RuntimeException counts as "not yet" while the state is still forming. An
                // AssertionError from field() is an Error and fails the wait at once.
                if (check.holds()) {
                    return;
                }
            } catch (RuntimeException e) {
                // state not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen " + screenName() + ")");
            }
            Thread.sleep(50);
        }
    }
}
