/*
 * Draws a centred loading caption with a cycling row of dots and a two-pixel progress line beneath
 * it. The constructor sizes the bar to the caption plus eight dots and centres it. Each
 * drawProgress call advances frame, which shows 0 to 8 dots.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LoadingBar {

  int left;
  int top;
  int barWidth;
  int textWidth = BaseCanvas.stringWidth(BaseCanvas.getFont(), "\u8f09\u5165\u4e2d");
  int dotWidth = BaseCanvas.stringWidth(BaseCanvas.getFont(), ".");
  int color;
  int frame = 0;


  /**
   * n out of max gives the filled fraction: with a 100-pixel bar, n 3 of max 12 is 25 percent and
   * the line reaches left + 24. A max of zero throws ArithmeticException.
   */
  public void drawProgress(Graphics g, int max, int n) {
    frame++;
    g.setColor(color);
    // Nothing is drawn when left is 0, which happens when the bar width is within one pixel of the
    // screen width.
    if (left != 0) {
      int percent = n * 100 / max;
      int oldColor = g.getColor();
      g.setColor(0x4D4D4F);
      BaseCanvas.drawString(g, "\u8f09\u5165\u4e2d", left, top);

      // animation
      int i = 0;
      while (i < frame % 9) {
      	BaseCanvas.drawString(g, ".", left + textWidth + (dotWidth * i), top);
      	i++;
      }


      final int height = BaseCanvas.fontHeight(true) + 2;
      g.drawLine(left, top + height, left + (barWidth - 1) * percent / 100, top + height);
      g.drawLine(left, top + height + 1, left + (barWidth - 1) * percent / 100, top + height + 1);
      g.setColor(oldColor);
    }
  }

  public LoadingBar() {
    color = 0xFFFFFF;
    barWidth = BaseCanvas.stringWidth(BaseCanvas.getFont(), "\u8f09\u5165\u4e2d........");
    left = (BaseCanvas.getScreenWidth() - barWidth) / 2;
    top = (BaseCanvas.getScreenHeight() - BaseCanvas.fontHeight(true)) / 2;
  }
}
