package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

/**
 * Base of every screen. A screen is not a Displayable: one full-screen host canvas paints the
 * current screen and takes the keys, and the screens' loops run one after another on the game
 * thread started by show. Everything is static except the soft-key labels, the background colour
 * and the hooks.
 */
public abstract class BaseCanvas implements Runnable, CommandListener, ItemStateListener {
    /**
     * Set once by register; everything that reaches the MIDlet goes through it.
     */
    public static MIDlet midlet;
    public static Display display;
    /** The screen being painted; Http's dialogs use it as their listener. */
    public static volatile BaseCanvas current;
    /** The screen whose runScreen is running on the game thread. */
    private static volatile BaseCanvas runningScreen;
    private static Host host;
    private static Thread gameThread;

    /** 0 = not started or destroyed, 1 = running, 2 = paused. */
    private static int appState;
    private static int previousAppState;

    public static Font font;
    public static int screenWidth;
    public static int screenHeight;

    /** Raw code of the last key (-6/-7 the soft keys), 0 for none. The game may write it. */
    public static volatile int keyCode;
    /** Game action of the last key (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8), 0 for none. */
    public static volatile int gameAction;
    /** Key presses so far; a sleep with none during it ends the key read before it. */
    private static volatile int pressCount;
    /** The keys hold a press, not a value the game wrote. */
    private static volatile boolean pressed;

    private static final Random random = new Random();

    /** Labels of this screen's left (-6) and right (-7) soft keys. */
    public String leftSoftKey = " ";
    public String rightSoftKey = " ";
    /** Filled in before paint when not -1. */
    private int backgroundColor = -1;

    // ---- the MIDlet link ----

    /** Called from the MIDlet constructor: keeps the MIDlet, picks the font and sizes the host canvas. */
    public static void register(MIDlet m) {
        midlet = m;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        host = new Host();
        host.setFullScreenMode(true);
        screenWidth = host.getWidth();
        screenHeight = host.getHeight();
    }

    /**
     * Shows the host canvas and runs the screen chain from root on a new thread, so it returns at
     * once (it is called from startApp). The program ends when the chain ends.
     */
    public static void show(final BaseCanvas root) {
        // Display is only fetched here, so showMessage and dialogs work only after show has run.
        display = Display.getDisplay(midlet);
        display.setCurrent(host);
        // The screens run on their own thread, because startApp must return before the canvas can
        // paint or take keys.
        gameThread = new Thread(new Runnable() {
            public void run() {
                try {
                    runChain(root);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // Reached however the chain ends, even after a Throwable, so the MIDlet is always
                // destroyed.
                quit();
            }
        });
        gameThread.start();
    }

    /** Runs s (and the screens it leads to) modally on the game thread, then returns to the caller. */
    public static void showScreen(BaseCanvas s) {
        // runChain overwrites both, so they are saved here to let the caller's loop and painting
        // carry on afterwards.
        BaseCanvas callerRunning = runningScreen;
        BaseCanvas callerCurrent = current;
        runChain(s);
        runningScreen = callerRunning;
        current = callerCurrent;
        // Drops the key that ended the inner screen, so it does not act again on the caller.
        clearKeys();
        repaintNow();
    }

    /** Each screen's runScreen returns the screen that replaces it, or null to end the chain. */
    private static void runChain(BaseCanvas s) {
        while (s != null) {
            runningScreen = s;
            current = s;
            // else the key that left the previous screen acts again on this one
            clearKeys();
            repaintNow();
            // Blocks until the screen's loop ends; the next screen starts only after this one has
            // been released.
            BaseCanvas next = s.runScreen();
            s.releaseResources();
            s = next;
        }
    }

    /** Paints s without running its loop; null goes back to the screen whose loop is running. */
    public static void setCurrentScreen(BaseCanvas s) {
        // Keeps runningScreen as it is, so the loop goes on while another screen is painted.
        current = s != null ? s : runningScreen;
        repaintNow();
    }

    public static int getState() {
        return appState;
    }

    /** Sets the app state; on a change the running screen hears of it through stateChanged. */
    public static void setState(int s) {
        // Repeating the same state does not call stateChanged, so a second pause does not lock the
        // sound twice.
        if (s == appState) {
            return;
        }
        // Kept so stateChanged can tell a resume (2 to 1) from a start (0 to 1).
        previousAppState = appState;
        appState = s;
        BaseCanvas screen = runningScreen;
        if (screen != null) {
            screen.stateChanged();
        }
    }

    public static void quit() {
        // Set before notifyDestroyed so the running screen hears of it and stops the music.
        setState(0);
        midlet.notifyDestroyed();
    }

    /** Opens url on the platform; the second argument, null at every call, is not used. */
    public static void platformRequest(String url, String unused) {
        try {
            // A request the platform refuses is dropped without a word.
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }

    // ---- hooks ----

    /** Draws the screen. */
    protected void paint(Graphics g) {
    }

    /** The screen's loop: returns the next screen, or null to return to the caller. */
    protected BaseCanvas runScreen() {
        // The plain hook: run() does the work on the game thread, and null ends this screen's
        // chain.
        run();
        return null;
    }

    /** Called once the screen's loop has returned. */
    protected void releaseResources() {
    }

    /** The music stops while the app is paused or destroyed and resumes after a pause. */
    protected void stateChanged() {
        if (appState == 0) {
            SoundPlayer.stopCurrent();
        } else if (appState == 2) {
            SoundPlayer.lock();
        } else if (previousAppState == 2) {
            SoundPlayer.unlock();
        }
    }

    public void run() {
    }

    // ---- dialogs ----

    /** Listener of Http.showChoiceDialog and showMessage: keeps the choice and ends the wait. */
    public void commandAction(Command c, Displayable d) {
        // showMessage has no choice, so then only the wait ends.
        if (Http.choice != null) {
            Http.chosenIndex = Http.choice.getSelectedIndex();
        }
        // Any command ends the wait, whichever one was pressed.
        Http.answered = true;
    }

    public void itemStateChanged(Item item) {
        if (item == Http.choice) {
            Http.chosenIndex = Http.choice.getSelectedIndex();
        }
    }

    /** Index chosen in the last Http.showChoiceDialog. */
    public static int dialogChoice() {
        return Http.chosenIndex;
    }

    /** Shows text until OK is pressed. Blocks, so call it from the game thread only. */
    public static void showMessage(String text) {
        Alert alert = new Alert(null, text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(new Command("\u78ba\u5b9a", Command.OK, 1));
        // The painted screen's commandAction hears the OK.
        alert.setCommandListener(current);
        // Reset before showing, or an earlier answer would end this wait at once.
        Http.answered = false;
        display.setCurrent(alert);
        // Polls every 100 ms; the calling thread waits here the whole time.
        while (!Http.answered) {
            Http.sleep(100L);
        }
        display.setCurrent(host);
        // Drops any key left from before the alert.
        clearKeys();
    }

    /** The about box of the main menu: name, version and vendor from the JAD. Only id 0 with a null arg is used. */
    public static void showDialog(int id, Object arg) {
        // getAppProperty gives null for a missing attribute, which then shows as "null".
        showMessage(midlet.getAppProperty("MIDlet-Name") + " " + midlet.getAppProperty("MIDlet-Version")
                + "\n" + midlet.getAppProperty("MIDlet-Vendor"));
    }

    // ---- timing and repaint ----

    /** Paints the current screen now. */
    public static void repaintNow() {
        host.repaint();
        // Waits until the pending paint has run, so the screen shows the state as of this call.
        host.serviceRepaints();
    }

    /**
     * Repaints, then waits. On the game thread a key ends with the first sleep it was pressed
     * before, as the pass before that sleep has read it; a key held down comes again as keyRepeated.
     */
    public static void sleep(long ms) {
        // Counted before the sleep: a press during the sleep changes the count and so lives on for
        // the next pass.
        int presses = pressCount;
        repaintNow();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
        // Only the game thread clears, so other threads that sleep never eat a key. A value the
        // game wrote leaves pressed false and is kept.
        if (Thread.currentThread() == gameThread && pressed && presses == pressCount) {
            clearKeys();
        }
    }

    public static void clearKeys() {
        keyCode = 0;
        gameAction = 0;
        pressed = false;
    }

    // ---- text and graphics ----

    public static Font getFont() {
        return font;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    /** Drops any translation, clips to the screen and selects the font. */
    public static void resetGraphics(Graphics g) {
        // Translation adds up, so moving by minus the current offset brings it back to 0, 0.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // setClip, not clipRect, so a clip left narrower by earlier drawing is widened again.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(font);
    }

    /** (x, y) is the top-left corner of the text. */
    public static void drawString(Graphics g, String s, int x, int y) {
        g.setFont(font);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static int stringWidth(Font f, String s) {
        return f.stringWidth(s);
    }

    /** Line height of the font; the argument is not used, boxes and the loading bar both take the full height. */
    public static int fontHeight(boolean unused) {
        return font.getHeight();
    }

    /** Null-safe: the title picture is dropped while it may still be painted. */
    public static void drawImage(Graphics g, Image img, int x, int y) {
        if (img != null) {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Covers the rectangle with the sprite frame repeated, clipped to it. */
    public static void drawPanel(Graphics g, Sprite s, int frame, int x, int y, int w, int h) {
        int fw = s.getWidth(frame);
        int fh = s.heights[frame];
        // clipRect can only narrow, so the caller's clip is saved to be put back after.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        // The steps are the frame's size, so the frame must be at least 1 px wide and high.
        for (int ty = y; ty < y + h; ty += fh) {
            for (int tx = x; tx < x + w; tx += fw) {
                s.draw(g, frame, tx, ty);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** Splits text at '\n' and wherever the next character would pass maxWidth pixels. */
    public static String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        // Trailing '\n' adds no empty last line; "a\n\nb" gives "a", "" and "b"; empty text gives
        // an empty array.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(text, start, i + 1 - start) > maxWidth) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** lo <= result < hi; lo when hi <= lo. */
    public static int randomInt(int lo, int hi) {
        // nextInt needs a positive bound, hence the check.
        return hi <= lo ? lo : lo + random.nextInt(hi - lo);
    }

    public static void shuffle(int[] a) {
        // Each element swaps with one at or before it, so every order is equally likely; arrays of
        // 0 or 1 elements stay as they are.
        for (int i = a.length - 1; i > 0; i--) {
            int j = randomInt(0, i + 1);
            int t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    // ---- per screen ----

    public void setSoftKeys(String left, String right) {
        leftSoftKey = left;
        rightSoftKey = right;
    }

    protected void setBackgroundColor(int rgb) {
        backgroundColor = rgb;
    }

    /** The one displayed canvas, in full-screen mode with no Commands so the soft keys arrive as -6/-7. */
    private static final class Host extends Canvas {
        protected void paint(Graphics g) {
            // Read once: another thread may change current while this paints.
            BaseCanvas s = current;
            resetGraphics(g);
            if (s == null) {
                return;
            }
            // -1 means no fill; the screen paints everything itself.
            if (s.backgroundColor != -1) {
                g.setColor(s.backgroundColor);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
            s.paint(g);
        }

        protected void keyPressed(int k) {
            int a = 0;
            // The soft keys skip getGameAction, and any exception it throws leaves the action 0.
            if (k != -6 && k != -7) {
                try {
                    a = getGameAction(k);
                } catch (Exception e) {
                }
            }
            // Values first and the count last, so sleep never sees the new count before the new
            // key.
            keyCode = k;
            gameAction = a;
            pressed = true;
            pressCount++;
        }

        protected void keyRepeated(int k) {
            // A held key acts like fresh presses, so sleep does not clear it.
            keyPressed(k);
        }

        protected void sizeChanged(int w, int h) {
            screenWidth = w;
            screenHeight = h;
        }
    }
}
