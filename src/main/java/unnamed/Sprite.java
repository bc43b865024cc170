/*
 * Cuts animation frames out of one shared image. load reads the image and a table of frame
 * rectangles into four parallel arrays indexed by frame number, and draw copies the chosen
 * rectangle to the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    private int[] srcX;
    private int[] srcY;
    int[] widths;
    public int[] heights;
    private Image image;
    private int currentFrame = 0;

    public final int getWidth(int frame) {
        return this.widths[frame];
    }

    /**
     * The anchor is TOP|LEFT, so (x, y) is the frame's top-left corner, drawn without transform.
     */
    public final void draw(Graphics graphics, int frame, int x, int y) {
        graphics.drawRegion(this.image, this.srcX[frame], this.srcY[frame], this.widths[frame], this.heights[frame], 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Each frame row holds width, height, source x and source y
    public static Sprite load(String path, short[][] frames, Callback callback) {
        Sprite sprite = new Sprite();
        sprite.image = ResourceLoader.loadImage(path);
        sprite.srcX = new int[frames.length];
        sprite.srcY = new int[frames.length];
        sprite.widths = new int[frames.length];
        sprite.heights = new int[frames.length];

        // The table columns are rearranged here: columns 0 and 1 give the size, and columns 2 and
        // 3 give the source position in the image. A row with fewer than four entries throws.
        for (int i = 0; i < frames.length; ++i) {
            sprite.srcX[i] = frames[i][2];
            sprite.srcY[i] = frames[i][3];
            sprite.widths[i] = frames[i][0];
            sprite.heights[i] = frames[i][1];
        }

        // The callback fires once per sprite, after both the image and the frame table are in
        // place.
        if (callback != null) {
            callback.progress();
        }

        return sprite;
    }

    protected Sprite() {
    }
}
