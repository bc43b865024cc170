package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen
extends BaseCanvas {
    int running = 0;
    private int tick;
    private int phase;
    private String message = "\u50b3\u8f38\u4e2d...";

    protected final void paint(Graphics graphics) {
        GameState.drawBackground(graphics);
        GameState.drawUploadPage(graphics);
        GameState.drawSoftKeys(graphics);
        BaseCanvas.setColor(graphics, 0xFFFFFF);
        if (this.phase == 0) {
            BaseCanvas.drawString(graphics, this.message, (BaseCanvas.screenWidth - BaseCanvas.stringWidth(BaseCanvas.font, this.message)) / 2, (BaseCanvas.screenHeight - BaseCanvas.fontHeight(false)) / 2);
        }
    }

    /**
     * Runs until another thread sets running to a value other than 1. The 400 ms ticks give a message
     * shown for 3 ticks out of 5 (1.2 s on, 0.8 s off).
     */
    public final void run() {
        this.running = 1;
        this.tick = 0;
        try {
            do {
                if (this.tick % 5 < 3) {
                    this.phase = 0;
                } else {
                    this.phase = 1;
                }
                BaseCanvas.sleep(400L);
                ++this.tick;
            } while (this.running == 1);
            return;
        }
        catch (Throwable throwable) {
            return;
        }
    }
}
