/*
 * Loads seven launch parameters on first use and caches them in a static array. When the "sid"
 * application property is set, the values come from application properties; otherwise they are the
 * lines returned by Http.readParams. getParam triggers the load and checks the index.
 * getSubscriberId uses parameters 0 and 1 to query a remote service and takes the text between the
 * subno tags.
 */
package au;

import unnamed.BaseCanvas;
import unnamed.Http;

public class Authorize {

  private static String[] params;

  /**
   * Returns null for an index outside 0..6 or when loading failed; a failed load leaves params
   * null, so the next call tries to load again.
   */
  public static final String getParam(int i) {
    if (params == null) {
      if (!loadParams())
        return null;
    }
    if (i >= 0 && i < params.length)
      return params[i];
    else
      return null;
  }

  private static boolean loadParams() {
    boolean flag = true;
    try {
      // Index order: 0 sid, 1 auth-mode, 2 auth-value, 3 opid, 4 surl, 5 murl, 6 purl.
      params = new String[7];
      if ((params[0] = BaseCanvas.midlet.getAppProperty("sid")) != null) {
        params[1] = BaseCanvas.midlet.getAppProperty("auth-mode");
        params[2] = BaseCanvas.midlet.getAppProperty("auth-value");
        params[3] = BaseCanvas.midlet.getAppProperty("opid");
        params[4] = BaseCanvas.midlet.getAppProperty("surl");
        params[5] = BaseCanvas.midlet.getAppProperty("murl");
        params[6] = BaseCanvas.midlet.getAppProperty("purl");
      } else {
        try {
          // Any exception here clears params, so getParam returns null.
          params = Http.readParams(params.length);
        } catch (Exception exception) {
          flag = false;
          params = null;
        }
      }
    } catch (Throwable t) {
      flag = false;
      params = null;
    }
    return flag;
  }

  public final static String getSubscriberId() {
    String s1 = null;
    // Only the auth-mode value compared here triggers the remote lookup; any other mode returns
    // null.
    if (getParam(1).equals("CHT")) { // Emome
      String s2 = "http://online.emome.net/membersvc/AuthCS?serviceId=" + getParam(0);
      String s3 = Http.fetchText(s2, 0, 0);
      String open = "<subno>";
      String close = "</subno>";
      int start;
      int end;
      // Takes the text between the tags and drops one trailing asterisk, so "123*" gives "123"; if
      // either tag is missing the result stays null.
      if ((s1 = (start = s3.indexOf(open)) != -1 && (end = s3.indexOf(close)) != -1 ? s3.substring(start + open.length(), end) : null) != null && s1.endsWith("*"))
        s1 = s1.substring(0, s1.length() - 1);
    }
    return s1;
  }

  // The method and encoding arguments are ignored; always a plain GET.
  public static String fetchPage(String s, int i, int j) {
    return Http.fetchText(s, 0, 0);
  }
}
