package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Bundled resources (images, sound list, strings) and the saved data: one record of SAVE_SIZE
 * bytes in the record store "save", read and written at byte offsets.
 */
public final class ResourceLoader {
    /**
     * The record store holding the saved data; the whole save is one record in it.
     */
    private static final String SAVE_STORE = "save";
    private static final int SAVE_SIZE = 300;

    private ResourceLoader() {
    }

    /** Opens the bundled resource "/" + name. */
    public static DataInputStream openStream(String name) throws IOException {
        // getResourceAsStream returns null for a missing resource instead of throwing, so the null
        // check turns that into an IOException that callers must handle.
        InputStream in = ResourceLoader.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        return new DataInputStream(in);
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (IOException e) {
            throw new RuntimeException("no image " + name);
        }
    }

    /** name lists one clip resource per line; each clip is one progress step. */
    public static SoundPlayer[] readSounds(String name, Callback cb) {
        String[] lines = readLines(name);
        Vector players = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String clip = lines[i].trim();
            if (clip.length() > 0) {
                players.addElement(SoundPlayer.open(clip));
                if (cb != null) {
                    cb.progress();
                }
            }
        }
        SoundPlayer[] result = new SoundPlayer[players.size()];
        players.copyInto(result);
        return result;
    }

    /** One entry per line; the two characters \n inside an entry stand for a line break. */
    public static String[] readStrings(String name, Callback cb) {
        String[] lines = readLines(name);
        for (int i = 0; i < lines.length; i++) {
            StringBuffer sb = new StringBuffer(lines[i]);
            // Scans backward from the second-to-last character, so replacing the two characters at
            // j with one never shifts the positions still to be checked; "a\nb" as typed becomes
            // a, line break, b.
            for (int j = sb.length() - 2; j >= 0; j--) {
                if (sb.charAt(j) == '\\' && sb.charAt(j + 1) == 'n') {
                    sb.delete(j, j + 2);
                    sb.insert(j, '\n');
                }
            }
            lines[i] = sb.toString();
        }
        if (cb != null) {
            cb.progress();
        }
        return lines;
    }

    /** The UTF-8 text of a bundled resource split at LF; a final LF ends the last line. */
    private static String[] readLines(String name) {
        String text;
        try {
            DataInputStream in = openStream(name);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[1024];
                int n;
                // read returns -1 at the end of the stream; the buffer is never empty, so a 0
                // never stops the loop early.
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            text = new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        Vector lines = new Vector();
        int start = 0;
        // Empty text gives no lines and a trailing LF adds no empty entry: "a\nb\n" gives {"a",
        // "b"} and "a\n\nb" gives {"a", "", "b"}. A CR before the LF stays in the line.
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            lines.addElement(text.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Reads the saved data from byte offset at; data never written reads as zeros. */
    public static DataInputStream openInput(int at) throws IOException {
        byte[] data = readRecord();
        // Reading past the end of the record (SAVE_SIZE bytes on a new store) makes
        // DataInputStream throw EOFException.
        return new DataInputStream(new ByteArrayInputStream(data, at, data.length - at));
    }

    /** The bytes written go into the saved data at byte offset at when the stream is closed. */
    public static DataOutputStream openOutput(final int at) {
        // Nothing is stored until close; bytes written to a stream that is never closed are lost.
        return new DataOutputStream(new ByteArrayOutputStream() {
            private boolean closed;

            public void close() throws IOException {
                // The flag makes a second close write nothing.
                if (!closed) {
                    closed = true;
                    writeRecord(at, toByteArray());
                }
            }
        });
    }

    /**
     * Shares the class lock with writeRecord, so a read never interleaves with another thread's
     * read-modify-write.
     */
    private static synchronized byte[] readRecord() throws IOException {
        RecordStore store = null;
        try {
            store = openStore();
            // Record id 1 is the one openStore adds to a fresh store.
            return store.getRecord(1);
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        } finally {
            closeStore(store);
        }
    }

    private static synchronized void writeRecord(int at, byte[] bytes) throws IOException {
        RecordStore store = null;
        try {
            store = openStore();
            byte[] data = store.getRecord(1);
            // Only the bytes at at .. at + bytes.length - 1 change; the rest of the record is
            // written back as read. A range beyond the record throws IndexOutOfBoundsException,
            // which is not turned into an IOException.
            System.arraycopy(bytes, 0, data, at, bytes.length);
            store.setRecord(1, data, 0, data.length);
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        } finally {
            closeStore(store);
        }
    }

    /** Opens the store, creating it with its one zeroed record (id 1) on first use. */
    private static RecordStore openStore() throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
        // The zeroed record is added only to an empty store, so an existing save is never
        // overwritten here.
        if (store.getNumRecords() == 0) {
            store.addRecord(new byte[SAVE_SIZE], 0, SAVE_SIZE);
        }
        return store;
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                // A failed close is ignored; setRecord has already stored the data.
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }
}
