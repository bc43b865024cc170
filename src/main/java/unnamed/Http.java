/*
 * Collects platform helpers: a blocking choice form, screen switching that waits for the change,
 * and HTTP GET or POST fetching that follows redirects and decodes with a chosen charset. It also
 * reads launch parameters from two bundled resources. The bytes of the "key" resource are
 * subtracted cyclically from the "fi" resource, and readParams splits the result into lines and
 * keeps the text after each '='. The static length field carries the byte count from
 * readDecryptedKey to readParams, so these two must run in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;

public final class Http {
  private static int length;
  /**
   * showChoiceDialog resets this flag and then loops until another thread sets it true, because
   * nothing in this class sets it.
   */
  public static boolean answered;
  public static ChoiceGroup choice;
  public static Display display;
  public static int chosenIndex;


  /**
   * Blocks the calling thread, polling every 200 ms, until answered is true, then switches back to
   * the screen that was current before. The listener must also implement ItemStateListener, or the
   * cast throws ClassCastException.
   */
  public static void showChoiceDialog(
      String title, String label,
      String choice0, String choice1,
      Runnable timeout, Display display,
      CommandListener listener) {

    Http.display = display;
    Displayable original = display.getCurrent();
    sleep(200L);

    Form form = new Form(title);
    choice = new ChoiceGroup(label, ChoiceGroup.EXCLUSIVE);

    // The items are appended in reverse order: choice1 first, then choice0.
    choice.append(choice1, null);
    // As a result, choice1 is at index 0 and choice0 is at index 1.
    choice.append(choice0, null);
    form.append(choice);

    // Set the listeners
    Command command = new Command("確認", Command.OK, 1);
    form.addCommand(command);
    form.setCommandListener(listener);
    form.setItemStateListener((ItemStateListener) listener);

    // Show the dialog and wait for the user.
    setScreen(form);
    answered = false;
    // Zero is the index of the choice1 item.
    chosenIndex = DefaultValues.zero();
    while (!answered) {
      sleep(200L);
    }
    setScreen(original);
  }

  /**
   * Waits in 100 ms steps until the display reports the new screen as current, so the caller
   * continues only after the switch. It uses the display stored by the last showChoiceDialog, or
   * one assigned directly to the public field.
   */
  public static void setScreen(Displayable nextDisplayable) {
    display.setCurrent(nextDisplayable);
    while (display.getCurrent() != nextDisplayable) {
      sleep(100L);
    }
  }

  // Delay the specified amount of time.
  public static void sleep(long delay) {
    // An interruption ends the wait early and is otherwise ignored.
    try {
      Thread.sleep(delay); // Wait for a while
    } catch (InterruptedException ie) {}
  }

  // Splits on '\n'; the separator argument is not used.
  private static String[] splitLines(String text, char separator) {
    // Null or empty input gives null, not an empty array.
    if (text == null || text.length() == 0) {
      return null;

    }
    Vector lines = new Vector();
    int start = 0;
    while (start != -1) {
      int end;
      // Character 10 is '\n'. A trailing newline produces a final empty entry, so "a\nb\n" gives
      // "a", "b" and "".
      if ((end = text.indexOf(10, start)) == -1) {
        lines.addElement(text.substring(start));
        start = -1;
        continue;
      }
      lines.addElement(text.substring(start, end));
      start = end + 1;
    }
    String[] result = new String[lines.size()];
    for (int i = 0; i < lines.size(); i++) {
      result[i] = (String) lines.elementAt(i);
    }

    return result;
  }

  /**
   * Returns resource s1 with the bytes of resource s2 subtracted cyclically, so result[i] =
   * data[i] - key[i % key.length], wrapping as bytes. For example, data {10,20,30} with key {1,2}
   * gives {9,18,29}. The first loop handles whole key-length blocks and the second handles the
   * remainder. If the key step throws, including the division by zero from an empty key, the
   * unchanged bytes of s1 are returned instead.
   */
  private static byte[] readDecryptedKey(String s1, String s2) {
    DataInputStream din = null;
    DataInputStream din2 = null;
    byte[] data2 = null;
    boolean success = true;
    byte[] data1 = null;
    try {
      din = ResourceLoader.openStream(s1);
      // available() sets the buffer size. read records how many bytes actually arrived, and that
      // count reaches readParams through length.
      data1 = new byte[din.available()];
      int read = din.read(data1);
      data2 = new byte[read];
      try {
        byte[] key = new byte[(din2 = ResourceLoader.openStream(s2)).available()];
        din2.read(key);
        byte[] data = data1;
        if (key == null || data == null) {
          throw new IllegalArgumentException();
        }
        int i = 0;
        byte[] result = new byte[data.length];
        System.arraycopy(data, 0, result, 0, data.length);
        // Decrypt each block.
        for (int counter = 0; counter < data.length / key.length; counter++) {
          for (int counter2 = 0; counter2 < key.length; counter2++) {
            result[i++] -= key[counter2];
          }
        }
        for (int counter = 0; counter < data.length % key.length; counter++) {
           result[i++] -= key[counter];
        }
        data2 = result;
      } catch (Exception e) {
        success = false;
        System.out.println("Get key error: keyname=" + s2 + "Exception=" + e.toString());
      }
      length = read;

    } catch (Exception e) {
      if (din != null) {
        try {
          din.close();
          din2.close();
        } catch (Exception exception) {}
      }
      if (success) {
        return data2;

      }
      return data1;
    } catch (Throwable t) {
    }
    if (din != null) {
      try {
        din.close();
        din2.close();
      } catch (Exception exception) {}
    }
    if (success) {
      return data2;

    }
    return data1;
  }

  /**
   * Each of the first paramCount lines must have the form name=value followed by one trailing
   * character, which is dropped, so "sid=abc\r" gives "abc". If there are too few lines, the
   * exception is printed and the remaining entries stay null.
   */
  public static String[] readParams(int paramCount) {
    String[] params = new String[paramCount];
    byte[] data;
    // Decodes only the length bytes set by the readDecryptedKey call just made, using the platform
    // default charset.
    String lines[] = splitLines(new String(data = readDecryptedKey("fi", "key"), 0, length), '\n');
    try {
      for (int i = 0; i < paramCount; i++) {
        params[i] = lines[i].substring(lines[i].indexOf("=") + 1, lines[i].length() - 1);
      }
    } catch (Exception e) {
      System.out.println("parameters Fi Error Exception=" + e.toString());
    }
    
    return params;
  }

  // This is a convenience function that reads an HTTP response into a byte array.
  private static byte[] httpRequest(String url, int method, int encoding) {
    HttpConnection conn = null;
    OutputStream out = null;
    DataInputStream in = null;
    try {
      int status;
      // Method 0 sends a GET to the full URL. Any other value sends a POST to the part before '?'
      // with the query string as the body, so "h/p?a=1" posts "a=1" to "h/p".
      if (method == 0) {
        (conn = (HttpConnection) Connector.open(url)).setRequestMethod(HttpConnection.GET); // Open the connection for a GET.
      } else { // POST
        (conn = (HttpConnection) Connector.open(url.substring(0, url.indexOf("?")))).setRequestMethod(HttpConnection.POST);
        out = conn.openOutputStream();
        byte[] body = url.substring(1 + url.indexOf("?")).getBytes();
        for (int i = 0; i < body.length; i++) {
          System.out.println("AAtemp[" + i + "]=" + body[i]);
        }
        out.write(body);
        out.flush();
      }
      // Only 200 and 302 are accepted.
      if ((status = conn.getResponseCode()) != HttpConnection.HTTP_OK &&
          status != HttpConnection.HTTP_MOVED_TEMP) {
        throw new IOException("HTTP response code: " + status);
      }
      byte[] response;
      // A 302 response is followed by a recursive request to the Location header with the same
      // method and encoding.
      if (status == HttpConnection.HTTP_MOVED_TEMP) {
        String location = conn.getHeaderField("location");
        response = httpRequest(location, method, encoding);
      } else {
        in = conn.openDataInputStream();
        int count, validLength;
        validLength = 0;
        response = new byte[2048];
        // Reads one byte per call; the loop ends when read returns 0 or -1.
        while ((count = in.read(response, validLength, 1)) > 0) {
          // A full buffer is doubled, so a longer body is read to its end.
          if ((validLength += count) == response.length) {
            byte[] grown = new byte[response.length * 2];
            System.arraycopy(response, 0, grown, 0, validLength);
            response = grown;
          }
        }
        // Trims the buffer to the bytes actually read. A 5000-byte body grows the buffer from 2048
        // to 4096 to 8192 bytes and is then copied into 5000 bytes.
        byte[] data = new byte[validLength];
        System.arraycopy(response, 0, data, 0, validLength);
        response = data;
      }
      return response;
    } catch (Exception e) {} finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception exception) {}
      }
      if (out != null) {
        try {
          out.close();
        } catch (Exception exception) {}
      }
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {}
      }
    }

    return null;
  }

  /**
   * A null or empty response gives null, and a failed charset conversion gives the string "-1".
   * Encoding 0 uses the platform default, 1 UTF-8, 2 BIG5, 3 ISO8859_1, and any other value the
   * microedition.encoding property.
   */
  public static String fetchText(String url, int method, int encoding) {
    byte[] data;
    if (!((data = httpRequest(url, method, encoding)) == null || data.length == 0)) {
      int length = data.length;
      try {
        String resultText;
        switch (encoding) {
          case 0:
            resultText = new String(data, 0, length);
            break;
          case 1:
            resultText = new String(data, 0, length, "UTF-8");
            break;
          case 2:
            resultText = new String(data, 0, length, "BIG5");
            break;
          case 3:
            resultText = new String(data, 0, length, "ISO8859_1");
            break;
          default:
            resultText = new String(data, 0, length, System.getProperty("microedition.encoding"));
        }
        return resultText;
      } catch (Exception e) {
        return "-1";
      }
    }
    return null;
  }
}
