package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.impl.ButtonName;

import com.sun.net.httpserver.HttpServer;

/**
 * Job 10, record upload (opid CHT): main-menu item 12, the serial entry, then RecordUploader against
 * the records-server stand-in stubs/RecordsServer.java, which the test starts as the HTTP proxy.
 */
public class RecordUploadTest {
    static Process standIn;
    /**
     * The child's merged stdout and stderr: startStandIn consumes its first line and received()
     * drains the rest.
     */
    static BufferedReader standInOut;
    static int standInPort;

    @BeforeClass
    public static void start() throws Exception {
        startStandIn();
        // Index 5 is where item type 12 sits in the CHT main menu {0, 1, 5, 10, 11, 12, ...};
        // RecordUploadFetTest passes 4 for FET.
        openUploadItem("CHT", 5);
    }

    @AfterClass
    public static void stop() {
        standIn.destroy();
    }

    /** Starts the stand-in on a free loopback port and makes it the emulator's HTTP proxy. */
    static void startStandIn() throws Exception {
        standInPort = freePort();
        // Runs the stub as a single-file source program with this JVM's own java launcher, with
        // the port as its only argument.
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RecordsServer.java",
                "" + standInPort).redirectErrorStream(true).start();
        standInOut = new BufferedReader(new InputStreamReader(standIn.getInputStream(), "UTF-8"));
        // Blocks until the stub prints its start line, which it does only after server.start(), so
        // it is listening before any request.
        assertTrue(standInOut.readLine().startsWith("records stand-in on"));
        proxy(standInPort);
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free loopback port. The socket is closed at once so
        // another server can bind the port, and a closed socket still reports the port it had.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        s.close();
        return s.getLocalPort();
    }

    static void proxy(int port) {
        // These are the standard java.net proxy properties; the emulator runs inside this JVM, so
        // its HTTP requests go to this port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    /** Starts the MIDlet and moves the main-menu cursor to item 12 (record upload), at index. */
    static void openUploadItem(String opid, int index) throws Exception {
        Phone.start(opid);
        Phone.waitFor(LoadingScreen2.class, 5000);
        Phone.press(Phone.FIRE);
        BaseCanvas title = Phone.waitFor(MenuScreen.class, 20000);
        // The title is itself a MenuScreen, so leaving it is detected by the current screen
        // changing identity, not class; 50 polls of 100 ms allow about 5 s.
        Phone.press(Phone.FIRE);
        for (int i = 0; BaseCanvas.current == title; i++) {
            assertTrue("still the title", i < 50);
            Thread.sleep(100);
        }
        // a press is held about 110 ms and the menu reads keys every 100 ms, so it may move twice
        Field cursor = MenuScreen.class.getDeclaredField("cursor");
        cursor.setAccessible(true);
        // The cursor is re-read after every press instead of counting presses, so an overshoot is
        // corrected by pressing the other way.
        for (int c; (c = cursor.getInt(BaseCanvas.current)) != index;) {
            Phone.press(c < index ? Phone.DOWN : Phone.UP);
        }
    }

    /** Opens the serial entry from the main menu and types the digits. */
    static InputScreen enter(String digits) throws Exception {
        Phone.press(Phone.FIRE);
        InputScreen input = (InputScreen) Phone.waitFor(InputScreen.class, 3000);
        for (int i = 0; i < digits.length(); i++) {
            // Builds the emulator button names KEY_NUM0 to KEY_NUM9 from the digits.
            Phone.press(ButtonName.getButtonName("KEY_NUM" + digits.charAt(i)));
        }
        return input;
    }

    /** Confirms the serial, waits for showMessage's alert, dismisses it and returns its text. */
    static String upload() throws Exception {
        Phone.press(Phone.FIRE);
        long end = System.currentTimeMillis() + 15000;
        // Polls the display for up to 15 s, because the Alert with the upload result appears only
        // after the HTTP round trips.
        while (!(BaseCanvas.display.getCurrent() instanceof Alert)) {
            assertTrue("no message", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        String text = ((Alert) BaseCanvas.display.getCurrent()).getString();
        Http.answered = true;
        Phone.waitFor(MenuScreen.class, 3000);
        // Trimmed, so whitespace around the alert text does not affect the comparison.
        return text.trim();
    }

    /** What the stand-in printed since the last call. */
    static String received() throws Exception {
        StringBuffer b = new StringBuffer();
        // Stops as soon as nothing is buffered, so a call returns what has arrived so far rather
        // than waiting on the still-running process.
        while (standInOut.ready()) {
            b.append(standInOut.readLine()).append('\n');
        }
        return b.toString();
    }

    @Test
    public void serialUploadsWithTheSubscriberIdFromAuthCS() throws Exception {
        enter("123456789");
        assertEquals("上傳成功", upload());
        String log = received();
        String subno = log.substring(log.indexOf("<subno>") + 7, log.indexOf("</subno>"));
        assertTrue(log, log.contains("upload 1 game=joymaster&msisdn=0936000123&uid=" + subno
                + "&sid=8800123&serial=123456789"));
    }

    @Test
    public void shortSerialStaysAndCancelLeaves() throws Exception {
        InputScreen input = enter("1234567");
        // With seven digits, FIRE raises a MessageBox warning instead of uploading, and the entry
        // screen stays current.
        Phone.press(Phone.FIRE);
        Field warning = InputScreen.class.getDeclaredField("warning");
        warning.setAccessible(true);
        assertTrue(warning.get(input) instanceof MessageBox);
        Thread.sleep(1500);
        assertSame(input, BaseCanvas.current);
        // Typing goes on after the warning: the eighth digit makes 12345678.
        Phone.press(ButtonName.KEY_NUM8);
        assertEquals("12345678", input.text.toString());
        Phone.press(Phone.SOFT2);
        Phone.waitFor(MenuScreen.class, 3000);
        assertTrue(input.cancelled);
        assertEquals("", received());
    }

    @Test
    public void aSubscriberPageLongerThan2048BytesIsReadToItsEnd() throws Exception {
        // 3000 spaces push <subno> past the first 2048 bytes, so the number is found only if the
        // whole body is read.
        String page = "<result>" + new String(new char[3000]).replace('\0', ' ') + "<subno>0912345678</subno></result>";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // The upload gets 1 only when its uid is the number from that page, so success shows
            // that the long page was parsed.
            byte[] body = (ex.getRequestURI().getPath().endsWith("/AuthCS") ? page
                    : ex.getRequestURI().getRawQuery().contains("&uid=0912345678&") ? "1" : "0").getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            proxy(server.getAddress().getPort());
            enter("12345678");
            assertEquals("上傳成功", upload());
        } finally {
            server.stop(0);
            proxy(standInPort);
        }
    }

    @Test
    public void failsWhenTheServerAnswers0OrCannotBeReached() throws Exception {
        HttpServer zero = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        zero.createContext("/", ex -> {
            // Every request, AuthCS included, gets the one-byte body "0".
            ex.sendResponseHeaders(200, 1);
            ex.getResponseBody().write('0');
            ex.close();
        });
        zero.start();
        try {
            proxy(zero.getAddress().getPort());
            enter("12345678");
            assertEquals("上傳失敗,請再重新上傳", upload());
            // Nothing listens on a port from freePort, so the connection fails and the same
            // failure message is expected.
            proxy(freePort());
            enter("12345678");
            assertEquals("上傳失敗,請再重新上傳", upload());
        } finally {
            zero.stop(0);
            proxy(standInPort);
        }
        assertFalse(received().contains("upload"));
    }
}
