package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Text entry on the canvas, for the record-upload serial: digit and letter keys type, BackSpace
 * (-8), Delete or LEFT deletes, FIRE or the left soft key confirms, the right soft key cancels.
 */
public final class InputScreen extends BaseCanvas {
    private static final String PROMPT = "\u8acb\u8f38\u5165\u5e8f\u865f";
    private final int min;
    private final int max;
    /** True when the entry was left with the right soft key. */
    boolean cancelled;
    /** The text typed, at most max characters. */
    StringBuffer text = new StringBuffer();
    /** The too-short warning, painted over the entry while it shows. */
    private MessageBox warning;
    private int frame;

    public InputScreen(int min, int max) {
        this.min = min;
        this.max = max;
    }

    protected final void paint(Graphics g) {
        GameState.drawBackground(g);
        GameState.drawUploadPage(g);
        resetGraphics(g);
        int h = fontHeight(false);
        // Room for max 'W's plus 4 px each side: 10 px glyphs and max 8 give 88 px.
        int w = stringWidth(getFont(), "W") * max + 8;
        int x = (getScreenWidth() - w) / 2;
        // the prompt above and the entry below the middle, where the warning box shows
        int y = getScreenHeight() / 2 + h;
        setColor(g, 0xFFFFFF);
        drawString(g, PROMPT, (getScreenWidth() - stringWidth(getFont(), PROMPT)) / 2, y - 3 * h);
        setColor(g, 0);
        g.fillRect(x, y - 2, w, h + 4);
        setColor(g, 0xFFFFFF);
        g.drawRect(x, y - 2, w, h + 4);
        // The caret blinks after the text, 300 ms on and 300 ms off.
        drawString(g, frame % 6 < 3 ? text.toString() + "_" : text.toString(), x + 4, y);
        GameState.drawSoftKeys(g);
        if (warning != null) {
            warning.paint(g);
        }
    }

    protected final BaseCanvas runScreen() {
        setSoftKeys("\u78ba\u5b9a", "\u53d6\u6d88");
        while (true) {
            // Sleeping first also repaints, so the caret blinks even with no key.
            sleep(100L);
            frame++;
            int key = keyCode;
            int action = gameAction;
            if (key == 0 && action == 0) {
                continue;
            }
            // Cleared now, so the key acts once; a held key comes back through keyRepeated.
            clearKeys();
            // Digits first: on phones the 2/4/5/6/8 keys also report game actions.
            if ((key >= '0' && key <= '9') || (key >= 'A' && key <= 'Z') || (key >= 'a' && key <= 'z')) {
                if (text.length() < max) {
                    text.append((char) key);
                }
            } else if (key == -8 || key == 127 || action == Canvas.LEFT) {
                if (text.length() > 0) {
                    text.setLength(text.length() - 1);
                }
            } else if (key == -7) {
                cancelled = true;
                return null;
            } else if (key == -6 || action == Canvas.FIRE) {
                if (text.length() >= min) {
                    // Confirmed: cancelled stays false and the caller reads text.
                    return null;
                }
                warning = new MessageBox();
                sleep(1500L);
                warning = null;
                clearKeys();
            }
        }
    }
}
