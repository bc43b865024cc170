/*
 * Plays a timed intro on a white background. runScreen steps a progress counter through 50 timed
 * ticks, and paint draws sprite frames chosen from that counter and the current stage. Stage 0
 * walks a frame along the keyframes table, stage 1 adds a large image that slides in by the steps
 * offsets, and stage 2 adds a five-frame strip. Once visible turns false, paint draws nothing, and
 * runScreen returns null. Any key press jumps to the last tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen2 extends BaseCanvas {
    private Sprite loadingSheet;
    private int offsetX, offsetY;
    private boolean visible;

    /**
     * Each row holds a sprite frame, an x offset and a y offset from the centered origin, with one
     * row per progress value from 0 to 44.
     */
    private static final int[][] keyframes = new int[][]{
            {1, -60, -12},
            {1, -42, -6},
            {1, -24, 6},
            {2, -6, 18},
            {1, 0, 12},
            {3, 6, 6},
            {1, 12, 12},
            {2, 18, 18},
            {1, 24, 12},
            {3, 30, 6},
            {1, 36, 12},
            {2, 42, 18},
            {1, 48, 12},
            {3, 54, 6},
            {1, 60, 12},
            {2, 66, 18},
            {1, 66, 12},
            {3, 66, 6},
            {1, 66, 12},
            {2, 66, 18},
            {4, 60, 12},
            {5, 54, 6},
            {6, 48, -6},
            {6, 54, 0},
            {6, 48, -6},
            {6, 54, 0},
            {6, 48, -6},
            {5, 54, 6},
            {4, 60, 12},
            {2, 66, 18},
            {1, 48, 12},
            {3, 36, 6},
            {1, 24, 12},
            {2, 12, 18},
            {1, 6, 12},
            {2, -12, 18},
            {1, -12, 12},
            {3, -12, 6},
            {1, -12, 12},
            {2, -12, 18},
            {1, -12, 0},
            {1, -6, -18},
            {3, 0, -30},
            {1, 11, -12},
            {1, 11, 0}
    };

    /**
     * These are offsets for frame 0 during stage 1, indexed by progress minus 29. The x value
     * shrinks from 162 to 0, so the image slides left into place.
     */
    private static final int steps[][] = new int[][]{
            {162, 0},
            {126, 0},
            {84, 0},
            {42, 0},
            {18, 0},
            {6, 0},
            {0, 0}
    };

    private int stage;
    private int progress;
    private byte flags = 0;

    private Sprite scrollSheet;

    public LoadingScreen2() {
        this((byte) 0);
    }

    private LoadingScreen2(byte mode) {}

    protected final BaseCanvas runScreen() {
        setBackgroundColor(0xFFFFFF);
        this.loadingSheet = Sprite.load("j_loading.png",
                new short[][]{
                        {144, 30, 0, 0},
                        {6, 6, 144, 0},
                        {6, 6, 150, 0},
                        {6, 6, 156, 0},
                        {6, 12, 144, 6},
                        {12, 12, 144, 18},
                        {12, 24, 156, 6},
                        {18, 6, 0, 36},
                        {18, 6, 18, 36},
                        {18, 6, 36, 36},
                        {18, 6, 54, 36},
                        {18, 6, 72, 36}
                }, null);
        // Centers frame 0, which is 144 by 30, on the screen; every draw position in paint is
        // relative to this origin.
        this.offsetX = (screenWidth - this.loadingSheet.getWidth(0)) / 2 ;
        this.offsetY = (screenHeight -
                this.loadingSheet.heights[0]) / 2 ;
        if ((this.flags & 1) > 0) {
            this.scrollSheet = Sprite.load("j_loading_sc.png", new short[][]{
                    {78, 18, 0, 0},
                    {78, 18, 0, 18},
                    {78, 18, 0, 36},
                    {78, 18, 0, 54},
                    {78,
                            18, 0, 72}
            }, null);
        }
        this.visible = true;
        // Ticks for progress 0 to 43 last 100 ms, progress 44 to 48 last 250 ms, and the final
        // tick waits 2000 ms. The full run is 4400 + 1250 + 2000 = 7650 ms.
        int waitTime = 100;
        for (int n = 0; n < 50; n++) {
            // A key press sets both counters to 49, which forces stage 2, makes this the last pass
            // with its 2000 ms wait, and ends the loop.
            if (BaseCanvas.keyCode != 0) {
                BaseCanvas.clearKeys();
                this.progress = 49;
                n = 49;
                stage = 2;
            }
            // n and progress rise together, so the stage changes at ticks 29 and 44 unless a key
            // press has already jumped ahead.
            switch (this.progress) {
                case 29:
                    this.stage = 1;
                    break;
                case 44:
                    this.stage = 2;
                    waitTime = 250;
                    break;
            }
            if (n == 49) {
                waitTime = 2000;
            }
            sleep(waitTime);
            this.progress++;
        }
        // Clearing visible before dropping loadingSheet keeps paint from drawing with a released
        // sheet.
        this.visible = false;
        this.loadingSheet = null;
        return null;
    }

    protected final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        int step;
        // later stages fall through to also draw the layers of the earlier ones
        switch (this.stage) {
            case 2:
                // Frames 7 to 11 are the five strip images. Example: progress 46 gives step 2 and
                // draws frame 9; from progress 48 on, frame 11 stays.
                step = this.progress - 44;
                if (step > 4) {
                    step = 4;
                }
                this.loadingSheet.draw(g, step + 7, this.offsetX + 144, this.offsetY + 18);
                if ((this.flags & 1) > 0) {
                    this.scrollSheet.draw(g, step, this.offsetX + 66,
                            this.offsetY + 30);
                }
            case 1:
                // step is clamped to 6, the last row of steps. Example: progress 31 draws frame 0
                // at x offset 84, and from progress 35 on the image rests at offset 0.
                step = this.progress - 29;
                if (step > steps.length - 1) {
                    step = steps.length - 1;
                }
                this.loadingSheet.draw(g, 0, this.offsetX + steps[step][0], this.offsetY + steps[step][1]);
            case 0:
                // Clamped to 44, the last keyframes row, so after the walk frame 1 stays at (11,
                // 0).
                if (this.progress > 44) {
                    step = 44;
                } else {
                    step = this.progress;
                }
                this.loadingSheet.draw(g, keyframes[step][0], this.offsetX + keyframes[step][1], this.offsetY + keyframes[step][2]);
                break;
            default:
                break;
        }
    }
}
