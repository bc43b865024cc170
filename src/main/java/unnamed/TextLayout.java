package unnamed;

public final class TextLayout extends BaseCanvas {

  public static String text;
  public static int width;
  public static int height;
  public static int pad;
  public static int lineStart;
  public static int lineEnd;
  public static int indent;
  public static int maxWidth;
  public static int lastLineWidth;

  public TextLayout(int p) {
    pad = 4;
  }

  // The position arguments are not used; the text box has a fixed place.
  public static void layoutText(String str, int x, int left, int y) {
    text = str;
    width = 252 + pad;
    height = 222;
    indent = -12;
    maxWidth = 264;
    int usableWidth = maxWidth - (width - indent);
    lineStart = 0;
    lineEnd = 0;

    for (int n = 0; n <= text.length(); n++) {
      if (n == text.length() || 
      	  font.stringWidth(text.substring(lineStart, n+1)) > usableWidth) { // 字串長度
        lineEnd = n; // 換行
        break;
      }
    }
    lastLineWidth = usableWidth - font.stringWidth(text.substring(lineStart, lineEnd));
  }
}
