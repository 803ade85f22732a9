/*
 * Test harness: starts Game.GameMidlet in-process the way MicroEmulator's Headless starts it, and
 * drives it as a user would (keys through the device's event queue, LCDUI form fields and commands),
 * with helpers to read the client's state, wait for it, restart the MIDlet and run the stand-in
 * server.
 */
package Game;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

public final class Emulator {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int MENU = -8;
    public static final long TIMEOUT = 10000;
    static final long FRAME = 62;

    /** A condition to wait for; an exception counts as "not yet". */
    public interface Check {
        boolean ok() throws Exception;
    }

    public GameMidlet midlet;
    public GameScreen screen;
    public GameScreen2 game;
    public standin.GameServer server;
    public int serverPort;

    private final Common common;

    private Emulator(Common common) {
        this.common = common;
    }

    /** Starts the MIDlet as Headless.main does with the program's start arguments. */
    public static Emulator start() throws Exception {
        org.microemu.log.Logger.setLocationEnabled(false);
        Headless headless = new Headless();
        Common common = (Common) field(headless, "emulator");
        List args = new ArrayList();
        String[] line = {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "176", "220",
                "--rms", "memory", "Game.GameMidlet", "--propertiesjad", jadPath()};
        for (int i = 0; i < line.length; i++) {
            args.add(line[i]);
        }
        common.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        Emulator emu = new Emulator(common);
        common.initMIDlet(true);
        emu.attach();
        return emu;
    }

    private static String jadPath() throws Exception {
        java.net.URL url = Emulator.class.getResource("/game.jad");
        if (url == null) {
            throw new IllegalStateException("game.jad is not on the classpath (src/main/resources)");
        }
        return new File(url.toURI()).getPath();
    }

    private void attach() throws Exception {
        Object current = MIDletBridge.getCurrentMIDlet();
        if (!(current instanceof GameMidlet)) {
            throw new IllegalStateException("the emulator did not start Game.GameMidlet (current: " + current
                    + "); the emulator's log above says why");
        }
        midlet = (GameMidlet) current;
        screen = (GameScreen) field(midlet, "screen");
        game = (GameScreen2) field(screen, "game");
        if (screen == null || game == null) {
            throw new IllegalStateException("GameMidlet did not build its GameScreen/GameScreen2");
        }
        frames(1);
    }

    /** The user quits; a new GameMidlet is started in the same emulator and record store. */
    public void restart() throws Exception {
        quit();
        // a new VM would start with a fresh screen-stack singleton
        setField(ScreenManager.class, "instance", null);
        common.initMIDlet(true);
        attach();
        if (server != null) {
            pointAtServer();
        }
    }

    /** Quits the MIDlet, stops the server and lets the emulator go. */
    public void stop() {
        try {
            quit();
        } catch (Exception e) {
            System.out.println("Emulator.stop: " + e);
        }
        stopServer();
    }

    private void quit() throws Exception {
        if (midlet == null) {
            return;
        }
        Thread loop = (Thread) field(screen, "animThread");
        midlet.quit();
        if (loop != null) {
            loop.join(2000);
        }
        // the client's network thread may still be loading paks for a message: ImageLoader is
        // static, so a next start in this VM waits until that thread has ended
        Thread net = (Thread) field(game, "networkClient");
        if (net != null) {
            ((unnamed.NetworkClient) net).close();
            net.join(2000);
        }
        Object timer = field(game, "refreshTimer");
        if (timer != null) {
            ((java.util.Timer) timer).cancel();
        }
        midlet = null;
        screen = null;
        game = null;
    }

    // ---- state -------------------------------------------------------------------------------

    public int screenId() {
        return screen.screenStack.current().value;
    }

    /** The message box text while it is shown, else null. */
    public String messageText() {
        return game.messageBox.visible ? game.messageBox.text : null;
    }

    public String describe() {
        StringBuffer b = new StringBuffer();
        try {
            b.append("screen ").append(screenId());
            b.append(", message box: ").append(messageText() == null ? "(none)" : "\"" + messageText() + "\"");
            Displayable d = current();
            if (d != null && d != screen) {
                b.append(", displayable: ").append(d.getClass().getName()).append(" \"").append(d.getTitle()).append("\"");
            }
        } catch (Exception e) {
            b.append(" (").append(e).append(")");
        }
        return b.toString();
    }

    // ---- keys --------------------------------------------------------------------------------

    /**
     * Presses and releases each key in turn. Each key is held until the frame loop has run at least
     * one update with it (2 paints, about 62-124 ms), then released, and one more frame passes.
     */
    public void press(int... keyCodes) throws Exception {
        for (int i = 0; i < keyCodes.length; i++) {
            DisplayAccess access = display();
            access.keyPressed(keyCodes[i]);
            barrier();
            frames(2);
            if (MIDletBridge.getMIDletContext(midlet) == null) {
                return; // the key quit the MIDlet
            }
            access.keyReleased(keyCodes[i]);
            barrier();
            frames(1);
        }
    }

    /** Presses the device key of a game action (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
    public void pressAction(int gameAction) throws Exception {
        press(screen.getKeyCode(gameAction));
    }

    /** Lets n frames of the 62 ms loop pass: waits for n paints, or n+1 frame periods at most. */
    public void frames(int n) throws InterruptedException {
        long stamp = GameScreen.getLastPaintTime(screen);
        long end = System.currentTimeMillis() + (n + 1) * FRAME + 40;
        int seen = 0;
        while (seen < n && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            long now = GameScreen.getLastPaintTime(screen);
            if (now != stamp) {
                stamp = now;
                seen++;
            }
        }
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Waits until the device's event queue has handled everything put before this call. */
    private void barrier() throws InterruptedException {
        final Object done = new Object();
        final boolean[] ran = {false};
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    ran[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + TIMEOUT;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(50);
            }
        }
        if (!ran[0]) {
            throw new IllegalStateException("the device's event queue is stuck; " + describe());
        }
    }

    // ---- waiting -----------------------------------------------------------------------------

    public void waitUntil(String what, Check check) throws Exception {
        waitUntil(what, TIMEOUT, check);
    }

    public void waitUntil(String what, long timeoutMillis, Check check) throws Exception {
        long start = System.currentTimeMillis();
        Exception last = null;
        while (true) {
            try {
                if (check.ok()) {
                    return;
                }
                last = null;
            } catch (Exception e) {
                last = e;
            }
            if (System.currentTimeMillis() - start > timeoutMillis) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms waiting for " + what + "; "
                        + describe() + (last == null ? "" : "; last check threw " + last));
            }
            Thread.sleep(20);
        }
    }

    public void waitForScreen(final int id) throws Exception {
        waitUntil("screen " + id, new Check() {
            public boolean ok() {
                return screenId() == id;
            }
        });
    }

    // ---- reflection --------------------------------------------------------------------------

    public Object get(String name) throws Exception {
        return field(game, name);
    }

    public int getInt(String name) throws Exception {
        return ((Number) field(game, name)).intValue();
    }

    public void set(String name, Object value) throws Exception {
        setField(game, name, value);
    }

    /** A field of the object (or a static field when target is a Class), searched up the class chain. */
    public static Object field(Object target, String name) throws Exception {
        Field f = findField(target, name);
        return f.get(target instanceof Class ? null : target);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        Field f = findField(target, name);
        f.set(target instanceof Class ? null : target, value);
    }

    private static Field findField(Object target, String name) throws NoSuchFieldException {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name + " in " + target);
    }

    /** Calls a (private) method by name; the first one whose parameters take the arguments. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && fits(methods[i].getParameterTypes(), args)) {
                    methods[i].setAccessible(true);
                    try {
                        return methods[i].invoke(target instanceof Class ? null : target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        if (e.getCause() instanceof Exception) {
                            throw (Exception) e.getCause();
                        }
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
        throw new NoSuchMethodException(name + " taking " + args.length + " argument(s) in " + target);
    }

    private static boolean fits(Class[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class t = types[i];
            if (t.isPrimitive()) {
                if (args[i] == null) {
                    return false;
                }
                t = t == int.class ? Integer.class : t == boolean.class ? Boolean.class : t == byte.class ? Byte.class
                        : t == short.class ? Short.class : t == long.class ? Long.class : t == char.class
                        ? Character.class : t == float.class ? Float.class : Double.class;
            }
            if (args[i] != null && !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    // ---- LCDUI forms -------------------------------------------------------------------------

    /** Display.getCurrent() of the MIDlet. */
    public Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the game has put a Form, TextBox or List in place of its Canvas. */
    public Displayable waitForForm() throws Exception {
        waitUntil("a form in place of the game screen", new Check() {
            public boolean ok() {
                return current() != null && !(current() instanceof Canvas);
            }
        });
        return current();
    }

    /** Sets the text of the n-th TextField of the current Form (or of the TextBox). */
    public void setText(int index, String text) {
        Displayable d = current();
        if (d instanceof TextBox) {
            ((TextBox) d).setString(text);
            return;
        }
        textFields().get(index).setString(text);
    }

    /** Sets the text of the current Form's TextField whose label equals, else contains, the given label. */
    public void setText(String label, String text) {
        List<TextField> fields = textFields();
        for (int pass = 0; pass < 2; pass++) {
            for (TextField f : fields) {
                String l = f.getLabel();
                if (l != null && (pass == 0 ? l.equals(label) : l.indexOf(label) >= 0)) {
                    f.setString(text);
                    return;
                }
            }
        }
        throw new AssertionError("no text field labelled \"" + label + "\" on the current form; " + describe());
    }

    private List<TextField> textFields() {
        Displayable d = current();
        if (!(d instanceof Form)) {
            throw new AssertionError("the current displayable is not a Form; " + describe());
        }
        Form form = (Form) d;
        List<TextField> fields = new ArrayList<TextField>();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof TextField) {
                fields.add((TextField) item);
            }
        }
        return fields;
    }

    /** Selects an entry of the current List. */
    public void select(int index) {
        ((javax.microedition.lcdui.List) current()).setSelectedIndex(index, true);
    }

    /** The commands of the current displayable. */
    public Vector commands() throws Exception {
        return (Vector) call(current(), "getCommands");
    }

    public List<String> commandLabels() throws Exception {
        List<String> labels = new ArrayList<String>();
        Vector v = commands();
        for (int i = 0; i < v.size(); i++) {
            labels.add(((Command) v.elementAt(i)).getLabel());
        }
        return labels;
    }

    /** Fires the current displayable's command with this label, as the device does, then lets a frame pass. */
    public void command(String label) throws Exception {
        Vector v = commands();
        for (int i = 0; i < v.size(); i++) {
            Command c = (Command) v.elementAt(i);
            if (label.equals(c.getLabel())) {
                fire(c);
                return;
            }
        }
        throw new AssertionError("no command \"" + label + "\" on the current displayable (has "
                + commandLabels() + "); " + describe());
    }

    /** Fires a command (e.g. List.SELECT_COMMAND) on the current displayable through its listener. */
    public void fire(final Command c) throws Exception {
        final Displayable d = current();
        final DisplayAccess access = display();
        final Throwable[] failed = {null};
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    access.commandAction(c, d);
                } catch (Throwable t) {
                    failed[0] = t;
                }
            }
        });
        barrier();
        if (failed[0] != null) {
            throw new AssertionError("command \"" + c.getLabel() + "\" threw " + failed[0], failed[0]);
        }
        frames(1);
    }

    // ---- record store ------------------------------------------------------------------------

    /** Opens a record store of the running MIDlet (the caller closes it). */
    public RecordStore recordStore(String name) throws Exception {
        return RecordStore.openRecordStore(name, false);
    }

    // ---- stand-in server ---------------------------------------------------------------------

    /** Starts the stand-in server on a free localhost port and points the client at it. */
    public standin.GameServer startServer() throws Exception {
        server = new standin.GameServer(0);
        serverPort = server.start();
        pointAtServer();
        return server;
    }

    private void pointAtServer() throws Exception {
        set("serverHostName", "localhost");
        set("serverIpAddress", "127.0.0.1");
        set("hostPort", new Integer(serverPort));
    }

    /** Waits until the server has received at least count frames of this event; returns the last one's table. */
    public java.util.Hashtable waitForEvent(final int event, final int count) throws Exception {
        waitUntil("the server to receive event " + event + (count > 1 ? " (" + count + " times)" : ""), new Check() {
            public boolean ok() {
                return server.eventCount(event) >= count;
            }
        });
        return server.lastEvent(event);
    }

    public java.util.Hashtable waitForEvent(int event) throws Exception {
        return waitForEvent(event, 1);
    }

    private void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
