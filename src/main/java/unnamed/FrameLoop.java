/*
 * Runs a worker thread that repaints the canvas at most about every 100 ms, while tick raises a
 * frame counter capped at 55 and draw passes both numbers to the LoadingBar to render progress.
 * start must be called before stop, because stop waits on the thread that start creates. run
 * repaints until stop clears running, then repaints once more with the counter at its maximum.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameLoop extends Callback implements Runnable {
    private BaseCanvas screen;
    private int maxFrames, frameCount, frameDelay;
    /**
     * volatile so that run's loop on the worker thread sees the false that stop writes from
     * another thread.
     */
    private volatile boolean running;
    private Thread worker;
    private LoadingBar drawer;

    public FrameLoop(BaseCanvas home, int rate, LoadingBar bar) {
        super(home, 55);
        this.screen = home;
        this.maxFrames = 55;
        this.frameCount = 0;
        this.frameDelay = 100;
        this.running = false;
        this.drawer = bar;
    }

    public final void start() {
        try {
            this.frameCount = 0;
            this.running = true;
            this.worker = new Thread(this);
            this.worker.start();
        } catch (Exception e) {
        }
    }

    public final void stop() {
        this.running = false;
        while (this.worker.isAlive()) {
            BaseCanvas.sleep(10);
        }
    }

    public final void run() {
        while (this.running) {
            throttle();
        }
        // Setting frameCount to maxFrames lets the final flush show the bar as full.
        this.frameCount = this.maxFrames;
        throttle();
    }

    private void throttle() {
        long start = System.currentTimeMillis();
        BaseCanvas.repaintNow();
        long dt = System.currentTimeMillis() - start;
        // Example: a repaint that takes 30 ms leaves a 70 ms sleep, and a repaint that takes 100
        // ms or more skips the sleep.
        long remaining = this.frameDelay - dt;
        if (remaining <= 0) {
            return;
        }
        try {
            Thread.sleep(this.frameDelay - dt);
        } catch (Exception e) {
        }
    }

    public final void draw(Graphics g) {
        if (this.drawer != null) {
            this.drawer.drawProgress(g, this.maxFrames, this.frameCount);
        }
    }

    public final void tick() {
        // Ticks that arrive after stop are ignored, so they cannot change the count that run sets
        // to full.
        if (!this.running) {
            return;
        }
        this.frameCount++;
        if (this.frameCount > this.maxFrames) {
            this.frameCount = this.maxFrames;
        }
    }
}
