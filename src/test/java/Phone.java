import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Game the way MicroEmulator does: through its MIDlet class loader, headless, with the
 * record store in memory. The game's classes live in that loader, so their fields are reached by
 * reflection. Keys go through the host's event queue, as a phone's do.
 */
class Phone {

    final MIDlet game;
    final Display display;

    /** Starts the MIDlet and waits until the splash has made way for the menu. */
    Phone() throws Exception {
        Headless.main(new String[] {"Game"});
        game = MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(game);
        // The splash shows first, so the menu appears only later.
        waitFor(() -> display.getCurrent() == get("menuForm"));
    }

    /** Lets the game loop end, so that it ticks no more beside the next test's. */
    void close() throws Exception {
        set(get("gameScreen"), "stopped", true);
        set(board(), "gameOver", true);
    }

    Class<?> type(String name) throws ClassNotFoundException {
        return game.getClass().getClassLoader().loadClass(name);
    }

    Object get(String field) {
        return get(game, field);
    }

    /** A field of an object, or a static one where target is a Class. */
    static Object get(Object target, String field) {
        try {
            return field(target, field).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String field, Object value) {
        try {
            field(target, field).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        // getDeclaredField sees only a class's own fields, so the lookup walks up the
        // superclasses.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Calls a static method of one of the game's classes. */
    Object call(String type, String method, Object... args) throws Exception {
        // The method must be the only one of that name with that many parameters.
        // getDeclaredMethods gives no fixed order, and the first match is called.
        for (Method m : type(type).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new AssertionError("no method " + method);
    }

    /** The text at the index that Resources names. */
    String text(String index) throws Exception {
        return ((String[]) get(type("Resources"), "texts"))[(Integer) get(type("Resources"), index)];
    }

    int[][] grid() throws Exception {
        return (int[][]) get(type("BoardCanvas"), "grid");
    }

    Object board() throws Exception {
        return get(type("BoardCanvas"), "board");
    }

    /**
     * Lays out the board: one string a column, left to right, its balls from top to bottom
     * resting on the bottom row; digits are colours, and columns not given are empty.
     */
    void deal(String... columns) throws Exception {
        int[][] grid = grid();
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                // Each column's balls sit at its bottom. For 11 rows and "201", rows 0 to 7 get 5
                // (empty), and rows 8, 9 and 10 get 2, 0 and 1. The live array is written in
                // place.
                int k = j - (grid[i].length - (i < columns.length ? columns[i].length() : 0));
                grid[i][j] = k < 0 ? 5 : columns[i].charAt(k) - '0';
            }
        }
    }

    /** Gives a command of the screen on show, as its soft key would. */
    void command(String field) throws Exception {
        Displayable current = display.getCurrent();
        // The menu's commands are fields of the MIDlet; another screen's are fields of that
        // screen.
        give((Command) get(current == get("menuForm") ? game : current, field), current);
    }

    /** Dismisses the alert on show. */
    void dismiss() throws Exception {
        give(Alert.DISMISS_COMMAND, display.getCurrent());
    }

    /**
     * A phone calls commandAction in turn with paints and show events, never beside them, so the
     * command is queued like them: the menu's commands are not changed while it is being shown.
     */
    private void give(Command command, Displayable screen) throws Exception {
        display.callSerially(() -> access().commandAction(command, screen));
        settle();
    }

    void key(int code) throws Exception {
        access().keyPressed(code);
        access().keyReleased(code);
        settle();
    }

    private DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
    }

    /** The labels of the commands on a screen. */
    static List<String> commands(Displayable screen) throws Exception {
        // Displayable has no public way to list its commands, so its getCommands is called by
        // reflection.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        List<String> labels = new ArrayList<>();
        for (Object c : (Vector<?>) m.invoke(screen)) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    /** Waits until the host's event queue has run all that was put in it so far. */
    void settle() throws InterruptedException {
        // A second round catches work that the first round's tasks queued in their turn.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            display.callSerially(done::countDown);
            // A queue still busy after five seconds fails the test instead of hanging it.
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms and fails after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
