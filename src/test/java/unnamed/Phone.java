package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: the MIDlet run in MicroEmulator, in this JVM, with record stores in memory, as
 * org.microemu.app.Headless runs it; keys are sent as the phone sends them. The URLs passed to
 * platformRequest are kept in {@link #urls}. Each test class runs in a JVM of its own (pom).
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;

    static final List<String> urls = new ArrayList<String>();

    private Phone() {
    }

    /** Starts the MIDlet; returns once the canvas shows a panel (the first menu or message). */
    static void start() throws Exception {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                synchronized (urls) {
                    urls.add(url);
                }
                return false;
            }
        };
        Common common = new Common(context);
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system", "zvs.azvs"));
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        common.initMIDlet(true);
        // The first start in a fresh JVM loads the emulator, its fonts and every image: it may take long.
        waitFor("a panel on the canvas", new Callable<Boolean>() {
            public Boolean call() {
                return panel() != null;
            }
        }, 45000);
    }

    private static DisplayAccess last;

    /**
     * The running MIDlet's display; once the MIDlet has ended (a key may end it between its press
     * and its release), the last display it had.
     */
    static DisplayAccess display() {
        MIDletContext context = MIDletBridge.getMIDletContext(Game.midlet);
        if (context != null) {
            last = context.getMIDletAccess().getDisplayAccess();
        }
        return last;
    }

    /** The current screen, or null before the MIDlet has a display. */
    static Displayable current() {
        return display() == null ? null : display().getCurrent();
    }

    /** The panel the canvas draws and sends keys to, or null. */
    static ListPanel panel() {
        if (Game.canvas == null || current() != Game.canvas) {
            return null;
        }
        try {
            Field f = ResourceLoader.class.getDeclaredField("panel");
            f.setAccessible(true);
            return (ListPanel) f.get(Game.canvas);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Presses and releases a key on the current screen. */
    static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(150);
    }

    static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            key(code);
        }
    }

    /** The digit key 0..9. */
    static int digit(int d) {
        return Canvas.KEY_NUM0 + d;
    }

    /** Waits until the condition holds (at most 15 s). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, condition, 15000);
    }

    static void waitFor(String what, Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (current() instanceof Alert) {
                alert = ((Alert) current()).getString();
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen: " + describe() + threads());
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the main thread sits in a modal panel that shows the given text somewhere. */
    static ListPanel waitForPanel(final String text) throws Exception {
        waitFor("a panel showing \"" + text + "\"", new Callable<Boolean>() {
            public Boolean call() {
                return ResourceLoader.waiting && panelText().indexOf(text) >= 0;
            }
        });
        return panel();
    }

    /** Waits for the map: no panel, MIDlet state 3. */
    static void waitForMap() throws Exception {
        waitFor("the map", new Callable<Boolean>() {
            public Boolean call() {
                return Game.midlet.state == 3 && panel() == null && current() == Game.canvas && Game.board.cells != null;
            }
        });
    }

    /** All texts of the active panel, its help text first. */
    static String panelText() {
        ListPanel p = panel();
        if (p == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (p.text != null) {
            sb.append(p.text).append('\n');
        }
        for (int i = 0; p.items != null && i < p.items.length; i++) {
            Widget w = p.items[i];
            if (w instanceof IconText) {
                sb.append(((IconText) w).text).append(" | ").append(((IconText) w).detail);
            } else if (w instanceof TextItem) {
                sb.append(field(w, "text"));
            } else if (w instanceof TextField) {
                sb.append(((TextField) w).text);
            } else if (w != null) {
                sb.append(w.getText());
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** A field of an object, read even when private. */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String alert;

    /** Where the program's and the emulator's threads stand, for a timeout's message. */
    private static String threads() {
        StringBuilder sb = new StringBuilder(MIDletBridge.getMIDletContext(Game.midlet) == null ? "\nthe MIDlet has ended" : "");
        sb.append(alert == null ? "" : "\nlast alert: " + alert);
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String trace = Arrays.toString(Arrays.copyOf(e.getValue(), Math.min(6, e.getValue().length)));
            if (trace.contains("unnamed.") || trace.contains("zvs.") || trace.contains("microemu")) {
                sb.append("\nthread ").append(e.getKey().getName()).append(": ").append(trace);
            }
        }
        return sb.toString();
    }

    static String describe() {
        Displayable d = current();
        if (d == Game.canvas) {
            return "canvas, state " + (Game.midlet == null ? "?" : "" + Game.midlet.state) + ", panel:\n" + panelText();
        }
        if (d instanceof Alert) {
            return "alert: " + ((Alert) d).getString();
        }
        return String.valueOf(d);
    }

    /** Moves the selection down to the item whose text starts with the given text, then presses FIRE. */
    static void pick(String text) throws Exception {
        ListPanel p = panel();
        for (int i = 0; i <= p.items.length; i++) {
            Widget w = p.items[p.selected];
            if (w instanceof IconText && ((IconText) w).text.toString().startsWith(text)) {
                key(FIRE);
                return;
            }
            key(DOWN);
        }
        throw new AssertionError("no entry \"" + text + "\" in " + describe());
    }

    /** Types text into the native text input the program shows, and confirms it. */
    static void type(final String text) throws Exception {
        waitFor("a text input", new Callable<Boolean>() {
            public Boolean call() {
                return current() instanceof Form || current() instanceof TextBox;
            }
        });
        final Displayable d = current();
        // The program polls isShown() every 500 ms: answer only once it has seen the input shown.
        waitFor("the text input shown", new Callable<Boolean>() {
            public Boolean call() {
                return d.isShown();
            }
        });
        Thread.sleep(600);
        if (d instanceof TextBox) {
            ((TextBox) d).setString(text);
        } else {
            Form f = (Form) d;
            ((javax.microedition.lcdui.TextField) f.get(0)).setString(text);
        }
        display().commandAction(new Command("Ok", Command.BACK, 1), d);
        waitFor("the canvas back", new Callable<Boolean>() {
            public Boolean call() {
                return current() == Game.canvas;
            }
        });
    }
}
