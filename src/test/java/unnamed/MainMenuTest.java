package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import au.Authorize;

/** Job 2: the main menu with opid CHT, its page scrolling and each item in place, then exit ends the MIDlet. */
public class MainMenuTest {
    /**
     * Type of the item under the cursor; throws ClassCastException when the current screen is not
     * a MenuScreen.
     */
    static int item() {
        return ((MenuScreen) BaseCanvas.current).currentItem();
    }

    /**
     * Looks only in the object's own class: getDeclaredField does not see inherited fields, so for
     * those pass the declaring class.
     */
    static Object field(Object o, String name) throws Exception {
        return field(o, o.getClass(), name);
    }

    /** A field of c (static when o is null), private or not. */
    static Object field(Object o, Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Starts the MIDlet and passes the logo and the title; returns the main menu. */
    static MenuScreen mainMenu(String opid) throws Exception {
        Phone.start(opid);
        Phone.waitFor(MenuScreen.class, 20000);
        Phone.press(Phone.FIRE);
        // Gives the title time to give way to the menu before it is read.
        Thread.sleep(700);
        return (MenuScreen) BaseCanvas.current;
    }

    /** Moves the cursor of the current menu onto the item, a press at a time. */
    static void go(int type) throws Exception {
        byte[] types = (byte[]) field(BaseCanvas.current, "itemTypes");
        int at = 0;
        // A type the menu lacks runs off the array and throws ArrayIndexOutOfBoundsException.
        while (types[at] != type) {
            at++;
        }
        // At most 20 presses, so a cursor that never reaches the item fails at the assert below
        // instead of looping.
        for (int i = 0; i < 20 && item() != type; i++) {
            Phone.press((Integer) field(BaseCanvas.current, "cursor") < at ? Phone.DOWN : Phone.UP);
        }
        assertEquals(type, item());
    }

    /** Collects the URLs the MIDlet hands to the platform, as the emulator reports them. */
    static Vector urls() {
        final Vector urls = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                // The URL is the last space-separated word of the message. The listener is never
                // removed and stays for the whole JVM.
                urls.addElement(text.substring(text.lastIndexOf(' ') + 1));
            }
        });
        return urls;
    }

    /** Moves onto the item and presses FIRE. */
    static void run(int type) throws Exception {
        go(type);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void everyItemThenExit() throws Exception {
        Vector urls = urls();
        MenuScreen menu = mainMenu("CHT");
        // Main-menu order for opid CHT; go() and run() find items by type, not by position.
        assertArrayEquals(new byte[] {0, 1, 5, 10, 11, 12, 2, 3, 4, 6}, (byte[]) field(menu, "itemTypes"));
        go(6);
        // DOWN on the last item keeps the cursor there instead of wrapping to the first.
        Phone.press(Phone.DOWN);
        assertEquals(6, item());
        assertEquals(5, field(menu, "scrollTop"));

        run(5);
        // Moving up to index 2 pulls the page top back with the cursor.
        assertEquals(2, field(menu, "scrollTop"));
        Alert about = (Alert) BaseCanvas.display.getCurrent();
        assertEquals("Joymaster 1.0.0\nJoymaster", about.getString());
        Phone.press(Phone.SOFT2);
        assertTrue(BaseCanvas.display.getCurrent() != about);

        run(10);
        run(11);
        // Lets the listener receive both URLs before they are checked.
        Thread.sleep(300);
        assertTrue(urls.contains(Authorize.getParam(5)));
        assertTrue(urls.contains(Authorize.getParam(6)));
        // Opening the two URLs leaves the main menu in place.
        assertEquals(menu, BaseCanvas.current);

        run(6);
        HelpScreen bye = (HelpScreen) Phone.waitFor(HelpScreen.class, 2000);
        assertEquals(GameState.messages[0].substring(0, 6), ((String[]) field(bye, "lines"))[0]);
        Phone.press(Phone.FIRE);
        // Exit takes a while; state 0 is checked only after this wait.
        Thread.sleep(1500);
        assertEquals(0, BaseCanvas.getState());
    }
}
