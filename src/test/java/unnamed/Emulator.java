package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/** MicroEmulator in the test JVM: its default device, record stores in memory, the MIDlet started as the host starts it. */
final class Emulator {
    /**
     * Soft key codes are negative, so press passes them on without mapping.
     */
    static final int LEFT_KEY = -6;
    static final int RIGHT_KEY = -7;
    private static Common common;

    static synchronized void start() throws Exception {
        if (common == null) {
            // Headless holds its Common in a private field named "emulator". It is built once per
            // JVM, and later starts reuse it.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            common = (Common) field.get(new Headless());
            common.initParams(new ArrayList(), new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        // A new in-memory record store on every start, so each session begins with nothing saved.
        MemoryRecordStoreManager records = new MemoryRecordStoreManager();
        records.init(common);
        common.setRecordStoreManager(records);
    }

    /** Starts the MIDlet and waits until it shows the lines. */
    static Session session() throws Exception {
        start();
        Session session = new Session();
        MIDletBridge.setCurrentMIDlet(session);
        session.startApp();
        waitFor(session, Screen.LINES);
        return session;
    }

    /** Waits until the screen is shown on the given view, as it is after a load. */
    static void waitFor(Session session, byte view) throws Exception {
        // Polls up to 500 times at 10 ms, about five seconds, before failing.
        for (int i = 0; i < 500; i++) {
            Displayable shown = Display.getDisplay(session).getCurrent();
            if (session.screen != null && shown == session.screen && session.screen.view == view) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the screen was not shown: " + Display.getDisplay(session).getCurrent());
    }

    /** Presses keys on the screen: a game action such as Canvas.FIRE, or a key code below 0 for a soft key. */
    static void press(Screen screen, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            // Game actions are mapped to a key code through the screen; negative codes go through
            // unchanged.
            screen.keyPressed(keys[i] < 0 ? keys[i] : screen.getKeyCode(keys[i]));
        }
    }

    /** Paints the screen into an image, as the display would. */
    static void paint(Screen screen) {
        screen.paint(Image.createImage(screen.getWidth(), screen.getHeight()).getGraphics());
    }
}
