/*
 * Shows a block of wrapped text, chosen by a mode number, one page at a time, and waits for the
 * user to close it. The constructor picks the text, alignment and optional sprite frame, then
 * wraps the text. runScreen polls the keys every 100 ms and moves scrollOffset a page at a time,
 * while paint draws linesPerPage lines starting at that offset. Nothing is drawn until runScreen
 * sets active.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends BaseCanvas {

  private volatile int done;
  private int scrollOffset;
  private int lineHeight = GameState.fontHeight;
  /**
   * Number of lines that fit in 156 pixels; with a 13-pixel font that is 12 lines.
   */
  private int linesPerPage = (96 + 60) / lineHeight;
  private String[] lines;
  private boolean active = false;
  private int mode;
  private int align;
  /**
   * Sprite frame drawn above the text, or -1 for none.
   */
  private int iconIndex;


  public HelpScreen(int mode) {
    this.mode = mode;
    String text = "";
    iconIndex = -1;

    // Modes 0 and 8 share the same text and layout; any other unlisted mode keeps the empty text.
    switch (mode) {
      case 0:
      case 8:
        text = GameState.titleHandler.getScoringHelp();
        align = 1;
        iconIndex = 7;
        break;

      case 1:
        text = Assets.strings[1];
        align = 2;
        break;

      case 2:
        text = GameState.messages[0];
        align = 2;
        break;

      case 6:
        text = Assets.strings[62];
        align = 1;
        iconIndex = 0;
        break;

      case 7:
        text = Assets.strings[61];
        align = 1;
        iconIndex = 1;
        break;

      default:
        break;
    }

    // Wraps the text to three quarters of 176, which is 132 pixels.
    lines = wrapText(text, 176 * 3 / 4);
  }


  protected final void paint(Graphics g) {
    if (!active) return;
    GameState.drawPage(g, 20);
    if (iconIndex != -1) {
      Assets.sprites[29].draw(g, iconIndex, GameState.originX + 72, GameState.originY);
    }
    resetGraphics(g);
    setColor(g, 0xFFFFFF);
    // mode 2 text is drawn without the extra 6 pixel offset
    if (mode == 2) {
      for (int i = 0; i < linesPerPage; i++) {
        if (scrollOffset + i < lines.length) {
          // With align 1 the line starts at originX + 48; otherwise it is centred, so a 60-pixel
          // line on a 176-pixel screen starts at x 58.
          drawString(g, lines[scrollOffset + i],
                     align == 1 ? GameState.originX + 48 : (getScreenWidth() - stringWidth(getFont(), lines[scrollOffset + i])) / 2,
                     GameState.originY + 48 + i * lineHeight + 2);
        }
      }
    } else {
      for (int i = 0; i < linesPerPage; i++) {
        if (scrollOffset + i < lines.length) {
          drawString(g, lines[scrollOffset + i],
                     (align == 1 ? GameState.originX + 48 : (getScreenWidth() - stringWidth(getFont(), lines[scrollOffset + i])) / 2) + 6,
                     GameState.originY + 48 + i * lineHeight + 2);
        }
      }
    }
    GameState.drawSoftKeys(g);
  }

  protected final BaseCanvas runScreen() {
    setSoftKeys(" ", " ");
    active = true;
    scrollOffset = 0;
    done = 0;
    while (done != 1) {
      sleep(100L);
      // Nothing was pressed, so the loop waits for the next poll.
      if (gameAction == 0 && keyCode == 0) {
        continue;
      }
      if (keyCode != -6 && keyCode != -7) {
        switch (gameAction) {
          case Canvas.UP:
          case Canvas.LEFT:
            // Scrolling back stops at the first line: with 12-line pages, offset 5 goes to 0 and
            // offset 24 goes to 12.
            scrollOffset = scrollOffset > linesPerPage ? scrollOffset - linesPerPage : 0;
            break;
          case Canvas.RIGHT:
          case Canvas.DOWN:
            // Moves forward only while another page starts inside the text: with 30 lines and
            // 12-line pages, offset 12 goes to 24, and offset 24 stays because 36 is not below 30.
            scrollOffset = scrollOffset + linesPerPage < lines.length ?
              scrollOffset + linesPerPage :
              scrollOffset;
            break;
          case Canvas.FIRE:
            // FIRE waits 800 ms in total before the screen closes.
            sleep(500L);
            sleep(300L);
            done = 1;
            break;
          default:
            break;
        }
      } else { // soft keys close the screen
        done = 1;
      }
      clearKeys();
    }
    return null;
  }
}
