package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Progress of a loading job: loaders call progress() once per step, and the screen that shows
 * the loading paints draw(g).
 */
public abstract class Callback {
    /** The screen the loading shows on. */
    private final BaseCanvas home;
    /** Number of steps; steps past it are not counted. */
    private final int total;
    private int done;

    public Callback(BaseCanvas home, int total) {
        this.home = home;
        this.total = total;
    }

    /** One step done: counts it, then repaints when the home screen is showing. */
    public final void progress() {
        // Steps past total are neither counted nor ticked, so the bar stops at full; the repaint
        // still happens.
        if (this.done < this.total) {
            this.done++;
            tick();
        }
        // Another screen may be showing; then the loader's screen is not painted.
        if (BaseCanvas.current == this.home) {
            BaseCanvas.repaintNow();
        }
    }

    /** Counts one step. */
    public abstract void tick();

    /** Paints the progress. */
    public abstract void draw(Graphics g);
}
