package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator without a window, as the emulator itself loads it (its class
 * loader rewrites the classes), and reaches into the running game. The game's classes come from
 * the emulator's class loader, so they are reached by reflection.
 */
final class Game {
    /**
     * Key codes as the canvas receives them: negative for the direction, fire and soft keys.
     * Keypad keys are passed as their character code, as in press('5').
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    final Object midlet;
    final Object screen;

    private Game(Object midlet) throws Exception {
        this.midlet = midlet;
        // All name-only reads go to this game canvas, held in the MIDlet's game field.
        this.screen = get(midlet, "game");
    }

    /** Starts the MIDlet with the app properties of the given .jad (null: the offline one). Each test
     * class runs in a JVM of its own, whose record stores live in a fresh folder and outlast a restart. */
    static Game start(String jad) throws Exception {
        // Set only once per JVM. A second start in the same test reuses the folder, so it reads
        // the record stores the first run wrote.
        if (System.getProperty("wrc3d.home") == null) {
            // createTempFile gives a unique name; that file is deleted and a folder of the same
            // name made.
            File home = File.createTempFile("wrc3d", "");
            home.delete();
            home.mkdirs();
            System.setProperty("wrc3d.home", home.getPath());
            // user.home is pointed at the same folder as well.
            System.setProperty("user.home", home.getPath());
        }
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "file", "--appclasspath", "target/classes",
                "--propertiesjad", jad == null ? "src/main/jad/wrc3d.jad" : jad, "com.ixtatec.wrc3d.WRC3D"));
        // The MIDlet shows up some time after main returns, so it is polled for up to 5 s (100 ×
        // 50 ms). If it never appears, midlet stays null and the constructor throws a
        // NullPointerException.
        Headless.main(args.toArray(new String[0]));
        Object midlet = null;
        for (int i = 0; i < 100 && midlet == null; i++) {
            Thread.sleep(50);
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        final Game game = new Game(midlet);
        game.waitFor(new Check() {
            public boolean ok() throws Exception {
                return Boolean.TRUE.equals(game.get("active"));
            }
        }, 0, 20000);
        return game;
    }

    /** Writes a .jad with the MIDlet's name and the given app properties ("KEY: value" lines). */
    static String jad(String properties) throws Exception {
        File jad = File.createTempFile("wrc3d", ".jad");
        FileWriter out = new FileWriter(jad);
        // The properties must end each line with \n, like the fixed header lines before them.
        out.write("MIDlet-Name: WRC3D\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Ixtatec\n" + properties);
        out.close();
        return jad.getPath();
    }

    /** The app properties of an online run against a score server on this machine. */
    static String online(int port) throws Exception {
        return jad("OPERATORCOMMUNITY: IPC\nUNITYDEPLOYED: 3\nUNITYENTRYPOINT: http://localhost:" + port
                + "/\nUNITYUSERID: player1\nUNITYDEVICEID: 1\nUNITYGAMEID: 1\n");
    }

    /** The intro of an online start up to its sign-in screen (intro phase 6), waited for with no key: one taken in the tick that opens it would answer it. */
    void toSignIn() throws Exception {
        pastSoundPrompt(0);
        waitFor(new Check() {
            public boolean ok() throws Exception {
                // Step 6 alone is not enough; entryState must also have left 4.
                return num("startupStep") == 6 && num("entryState") != 4;
            }
        }, 0, 30000);
    }

    /** Registers the nickname typed with the given keys (one press a letter) and goes on to the main menu. */
    void register(String keys) throws Exception {
        press(FIRE);
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
            // A second press of the same key within this pause would cycle its letter, so each
            // letter waits 1.1 s.
            Thread.sleep(1100);
        }
        press(FIRE);
        waitFor(new Check() {
            public boolean ok() throws Exception {
                return num("entryState") == 2;
            }
        }, 0, 10000);
        waitForMainMenu();
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    /**
     * Walks up from the runtime class so fields declared in a superclass are found. The lowest
     * class declaring the name wins.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    Object get(String name) throws Exception {
        return get(screen, name);
    }

    int num(String name) throws Exception {
        // Throws ClassCastException for a non-numeric field and NullPointerException for a null
        // one.
        return ((Number) get(name)).intValue();
    }

    /**
     * Matches on name and argument count only, so the first method found with that count wins.
     * Boxed arguments are unboxed by invoke.
     */
    Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Presses and releases a key, as the emulator's keypad does, once the game has taken each. */
    void press(int keyCode) throws Exception {
        call(screen, "keyPressed", keyCode);
        // The release waits until the game has drained pressedKeys back to 0, so two presses never
        // merge.
        waitFor(taken("pressedKeys"), 0, 3000);
        call(screen, "keyReleased", keyCode);
        waitFor(taken("releasedKeys"), 0, 3000);
    }

    /** Holds a key down for a while, as a driver does. */
    void hold(int keyCode, long millis) throws Exception {
        // Unlike press, there is no wait after the press: the key stays down for the whole
        // interval.
        call(screen, "keyPressed", keyCode);
        Thread.sleep(millis);
        call(screen, "keyReleased", keyCode);
        waitFor(taken("releasedKeys"), 0, 3000);
    }

    private Check taken(final String keyField) {
        return new Check() {
            public boolean ok() throws Exception {
                // A finished game no longer drains its key counts, so ending also counts as taken.
                return num(keyField) == 0 || Boolean.TRUE.equals(get("finished"));
            }
        };
    }

    /** Paints the current screen into an image of the screen's size; gives the number of white pixels (text). */
    int paintedPixels() throws Exception {
        int w = num("screenWidth");
        int h = num("screenHeight");
        // A new mutable MIDP image starts all white, so pixels the paint leaves untouched count
        // too.
        Image image = Image.createImage(w, h);
        final Graphics graphics = image.getGraphics();
        draw(new Callable<Object>() {
            public Object call() throws Exception {
                return Game.this.call(screen, "paint", graphics);
            }
        });
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        int white = 0;
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off, and only pure white counts: 0xFFFEFEFE does not.
            if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) {
                white++;
            }
        }
        return white;
    }

    /** Runs a drawing into the game's graphics as its own paint runs: until a race has loaded the game paints
     * without its lock, so the drawing then runs in the emulator's event thread, after its paints, not beside one. */
    Object draw(Callable<Object> drawing) throws Exception {
        FutureTask<Object> task = new FutureTask<Object>(drawing);
        // The lock is held throughout. Before loadStep 7 the task runs in the event thread while
        // this thread holds the lock, which works because the game then paints without it.
        synchronized (screen) {
            if (num("loadStep") < 7) {
                Display.getDisplay((MIDlet) midlet).callSerially(task);
            } else {
                task.run();
            }
            // At most 5 s; a paint that never runs ends in a TimeoutException.
            return task.get(5, TimeUnit.SECONDS);
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Waits for a condition of the running game, pressing a key every half second meanwhile if one is given.
     * The condition is read under the screen's lock, between two ticks: a tick's half-made state can't pass it. */
    void waitFor(Check check, int key, long millis) throws Exception {
        // The check comes before the deadline test, so a condition already true passes even with
        // millis 0.
        long end = System.currentTimeMillis() + millis;
        while (!holds(check)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (key != 0) {
                press(key);
            }
            // With a key, each round also spends the press's own waits. Without one, the condition
            // is polled every 20 ms.
            Thread.sleep(key != 0 ? 380 : 20);
        }
    }

    private boolean holds(Check check) throws Exception {
        synchronized (screen) {
            return check.ok();
        }
    }

    /** From the start of the MIDlet to the main menu: the language row given (0 English), sound off, the logos skipped with FIRE. */
    void toMainMenu(int language) throws Exception {
        pastSoundPrompt(language);
        waitForMainMenu();
    }

    /** The intro through the language row given (0 English) and the sound prompt, answered with sound off. */
    private void pastSoundPrompt(int language) throws Exception {
        waitFor(new Check() {
            public boolean ok() throws Exception {
                return num("startupStep") >= 2;
            }
        }, 0, 20000);
        // If the intro is already past step 2, no language is chosen.
        if (num("startupStep") == 2) {
            for (int i = 0; i < language; i++) {
                press(DOWN);
            }
            press(FIRE);
        }
        waitFor(new Check() {
            public boolean ok() throws Exception {
                return num("startupStep") >= 4;
            }
        }, FIRE, 20000);
        press(RIGHT_SOFT);
    }

    /** Presses fire through what stands before the main menu (notices, logos) until it is shown. */
    void waitForMainMenu() throws Exception {
        waitFor(new Check() {
            public boolean ok() throws Exception {
                // The menus are compared by identity: the current menu must be the mainGroup
                // object itself.
                return num("gameState") == 3 && get("currentMenu") == get("mainGroup");
            }
        }, FIRE, 60000);
    }

    void toMainMenu() throws Exception {
        toMainMenu(0);
    }

    String label(int index) throws Exception {
        return ((String[]) get("labels"))[index];
    }

    int marked() throws Exception {
        return ((Integer) get(get("currentMenu"), "marked")).intValue();
    }

    /** The title label of the marked item of the current menu. */
    int markedItem() throws Exception {
        Object[] items = (Object[]) get(get("currentMenu"), "children");
        // Assumes the marked index lies inside the children array.
        return ((Integer) get(items[marked()], "titleLabel")).intValue();
    }

    /** Turns the main menu's carousel to the item with the given title label and selects it. */
    void choose(final int label) throws Exception {
        waitFor(new Check() {
            public boolean ok() throws Exception {
                return markedItem() == label;
            }
        }, RIGHT, 20000);
        press(FIRE);
    }

    /** Moves down a vertical menu to the item with the given title label and selects it. */
    void chooseBelow(final int label) throws Exception {
        waitFor(new Check() {
            public boolean ok() throws Exception {
                return markedItem() == label;
            }
        }, DOWN, 10000);
        press(FIRE);
    }

    Object car(int index) throws Exception {
        return ((Object[]) get("actors"))[index];
    }

    int carNum(String name) throws Exception {
        return ((Number) get(car(0), name)).intValue();
    }

    /** Waits for the race to run: loaded, past the start lights. */
    void waitForRace() throws Exception {
        waitFor(new Check() {
            public boolean ok() throws Exception {
                return num("gameMode") == 1 && num("baseTime") > 15600;
            }
        }, 0, 40000);
    }

    /** Starts a game offline and drives into the first stage of a new championship (saved name, first car). */
    static Game inFirstStage() throws Exception {
        Game game = start(null);
        game.toMainMenu();
        game.choose(141);
        game.press(LEFT_SOFT);
        game.press(FIRE);
        game.press(FIRE);
        game.waitForRace();
        return game;
    }

    /** Presses fire through the results and standings until the rally map is shown. */
    void toRallyMap() throws Exception {
        waitFor(new Check() {
            public boolean ok() throws Exception {
                // Compared as a whole word, not a mask: any extra flag set keeps the wait going.
                return num("stateFlags") == 0x1001;
            }
        }, FIRE, 120000);
    }

    /** Types a cheat code: the prefix key then its four digits. */
    void cheat(String digits) throws Exception {
        // The digits go in as their character codes, like the '*' prefix.
        press('*');
        for (int i = 0; i < digits.length(); i++) {
            press(digits.charAt(i));
        }
    }

    boolean ended() throws Exception {
        return Boolean.TRUE.equals(get("finished"));
    }
}
