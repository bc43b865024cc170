/*
 * Measures how much of a string fits on its first line in a text box with a fixed place, and keeps
 * the results in static fields. lineEnd is the number of leading characters that fit, and room is
 * the width left over in pixels. scrollStep, set to 4 by the constructor, moves the start of the
 * box and so reduces the usable width.
 */
package unnamed;

public final class TextLayout extends BaseCanvas {

  public static String text;
  public static int textX;
  public static int textY;
  public static int scrollStep;
  public static int lineStart;
  public static int lineEnd;
  public static int leftEdge;
  public static int maxWidth;
  public static int room;

  public TextLayout(int p) {
    scrollStep = 4;
  }

  // The position arguments are not used; the text box has a fixed place.
  public static void layoutText(String str, int x, int left, int y) {
    text = str;
    textX = 252 + scrollStep;
    textY = 222;
    leftEdge = -12;
    maxWidth = 264;
    int usableWidth = maxWidth - (textX - leftEdge);
    lineStart = 0;
    lineEnd = 0;

    // Stops at the first n whose prefix of n+1 characters is too wide, or at the end of the text,
    // so lineEnd is the length of the longest prefix that fits.
    for (int n = 0; n <= text.length(); n++) {
      if (n == text.length() || 
      	  font.stringWidth(text.substring(lineStart, n+1)) > usableWidth) { // 字串長度
        lineEnd = n; // 換行
        break;
      }
    }
    room = usableWidth - font.stringWidth(text.substring(lineStart, lineEnd));
  }
}
