package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: runs the MIDlet in MicroEmulator's Headless mode inside this JVM (one per test
 * class, as surefire forks one JVM per class), with the JAD's parameters and the given opid, and
 * presses its keys the way the emulator's keyboard does.
 */
final class Phone {
    /**
     * FIRE is the device's SELECT button.
     */
    static final ButtonName UP = ButtonName.UP, DOWN = ButtonName.DOWN, LEFT = ButtonName.LEFT,
            RIGHT = ButtonName.RIGHT, FIRE = ButtonName.SELECT, SOFT1 = ButtonName.SOFT1, SOFT2 = ButtonName.SOFT2;

    private Phone() {
    }

    /** Starts Joymaster from the JAD with opid replaced; returns once startApp has run. */
    static void start(String opid) throws Exception {
        // The MIDlet reads a temporary copy, so Joymaster.jad in the working directory is never
        // changed.
        File jad = File.createTempFile("joymaster", ".jad");
        jad.deleteOnExit();
        BufferedReader in = new BufferedReader(new FileReader("Joymaster.jad"));
        FileWriter out = new FileWriter(jad);
        for (String line; (line = in.readLine()) != null;) {
            // Every opid line is replaced; a JAD with no opid line gets none added.
            out.write((line.startsWith("opid:") ? "opid: " + opid : line) + "\n");
        }
        in.close();
        out.close();
        // The system class loader lets the MIDlet share the test's classes, so the tests can read
        // statics such as BaseCanvas.current.
        Headless.main(new String[] {"--usesystemclassloader", "unnamed.Joymaster", "--propertiesjad", jad.getPath()});
    }

    /** Presses and releases a key. */
    static void press(ButtonName name) throws InterruptedException {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
            J2SEButton b = (J2SEButton) e.nextElement();
            if (b.getFunctionalName() == name) {
                im.buttonPressed(b, '\0');
                // Held 60 ms, then 340 ms after release: each press takes about 400 ms in all.
                Thread.sleep(60);
                im.buttonReleased(b, '\0');
                Thread.sleep(340);
                return;
            }
        }
        // A name with no button on the emulated device.
        throw new IllegalArgumentException(name.toString());
    }

    /** Presses a key n times. */
    static void press(ButtonName name, int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            press(name);
        }
    }

    /** Waits until the screen being run or shown is of the given class (and, for a menu, type). */
    static BaseCanvas waitFor(Class screen, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            BaseCanvas s = BaseCanvas.current;
            // Only the exact class matches; a subclass does not.
            if (s != null && s.getClass() == screen) {
                // Lets the screen settle before the caller presses keys on it.
                Thread.sleep(300);
                return s;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + screen.getName() + " after " + millis + " ms; showing " + BaseCanvas.current);
    }
}
