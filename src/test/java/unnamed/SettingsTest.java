package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 3: the settings menu saves each toggle at once and the next start loads them; and the four
 * parts of the saved data (settings 0, challenge run 40, lifetime records 150, free-play counters
 * 210) each read back what was written, in order and at their offsets, without touching the others.
 */
public class SettingsTest {
    @BeforeClass
    public static void start() throws Exception {
        // Runs once, so both tests share one started MIDlet.
        MainMenuTest.mainMenu("CHT");
    }

    /** What the next start reads: the statics set to other values, then loaded. */
    static void restart() {
        // Both values are flipped before loading, so only a correct save brings them back.
        GameState.soundOn = !GameState.soundOn;
        GameState.doubleRule = !GameState.doubleRule;
        // false loads and true saves, as in savedDataRoundTrips.
        GameState.persistSettings(false);
    }

    @Test
    public void togglesAreSavedAtOnce() throws Exception {
        Field muted = SoundPlayer.class.getDeclaredField("muted");
        muted.setAccessible(true);
        MainMenuTest.run(3);
        Phone.waitFor(MenuScreen.class, 2000);
        boolean sound = GameState.soundOn, option = !GameState.doubleRule;
        // Item 13 toggles doubleRule; restart() then shows it was saved at once.
        MainMenuTest.run(13);
        assertEquals(option, GameState.doubleRule);
        restart();
        assertEquals(sound, GameState.soundOn);
        assertEquals(option, GameState.doubleRule);
        MainMenuTest.run(9);
        assertEquals(!sound, GameState.soundOn);
        // After sound is turned off, SoundPlayer is muted, and the reverse.
        assertEquals(sound, muted.getBoolean(null));
        restart();
        assertEquals(!sound, GameState.soundOn);
        assertEquals(option, GameState.doubleRule);
        // Item 8 leaves settings; the main-menu cursor is still on item 3.
        MainMenuTest.run(8);
        Thread.sleep(300);
        assertEquals(3, MainMenuTest.item());
    }

    /** Sets every int (and int[]) static of c to a distinct value from n on, or to 0; returns the next n. */
    static int fill(Class c, int n, boolean zero) throws Exception {
        // fill and check number fields in the order getDeclaredFields returns. The API leaves that
        // order unspecified, so both must see the same order.
        Field[] fs = c.getDeclaredFields();
        for (int i = 0; i < fs.length; i++) {
            fs[i].setAccessible(true);
            // Every int field must be static: setInt on a null object throws for an instance
            // field. Other types are left alone.
            if (fs[i].getType() == int.class) {
                fs[i].setInt(null, zero ? 0 : n++);
            } else if (fs[i].getType() == int[].class) {
                // Filled in place; a null int[] would throw.
                int[] a = (int[]) fs[i].get(null);
                for (int j = 0; j < a.length; j++) {
                    a[j] = zero ? 0 : n++;
                }
            }
        }
        return n;
    }

    static void check(Class c, int n, String skip) throws Exception {
        Field[] fs = c.getDeclaredFields();
        for (int i = 0; i < fs.length; i++) {
            if (fs[i].getType() == int.class) {
                if (!fs[i].getName().equals(skip)) {
                    assertEquals(fs[i].getName(), n, fs[i].getInt(null));
                }
                // n advances even for the skipped field, so later fields keep their numbers.
                n++;
            } else if (fs[i].getType() == int[].class) {
                int[] a = (int[]) fs[i].get(null);
                for (int j = 0; j < a.length; j++) {
                    assertEquals(fs[i].getName() + j, n++, a[j]);
                }
            }
        }
    }

    @Test
    public void savedDataRoundTrips() throws Exception {
        Method persistRecords = GameMenuScreen.class.getDeclaredMethod("persistRecords", new Class[] {boolean.class});
        persistRecords.setAccessible(true);
        GameState.soundOn = false;
        GameState.doubleRule = true;
        GameState.unlockedLevels = 3;
        PlayerStats.hasSave = true;
        // PlayerStats gets numbers from 100 and ScoreValues from 200. They stay apart while
        // PlayerStats has fewer than 100 int slots.
        fill(PlayerStats.class, 100, false);
        fill(ScoreValues.class, 200, false);
        // All four parts are written, then every static is cleared, then all four are read back. A
        // part that overwrote another would read back wrong values.
        GameState.persistSettings(true);
        GameMenuScreen.persistRun(true);
        persistRecords.invoke(null, new Object[] {Boolean.TRUE});
        GameMenuScreen.persistScores(true);

        GameState.soundOn = true;
        GameState.doubleRule = false;
        GameState.unlockedLevels = 1;
        PlayerStats.hasSave = false;
        fill(PlayerStats.class, 0, true);
        fill(ScoreValues.class, 0, true);
        GameState.persistSettings(false);
        GameMenuScreen.persistRun(false);
        persistRecords.invoke(null, new Object[] {Boolean.FALSE});
        GameMenuScreen.persistScores(false);
        assertFalse(GameState.soundOn);
        assertTrue(GameState.doubleRule);
        assertEquals(3, GameState.unlockedLevels);
        assertTrue(PlayerStats.hasSave);
        check(PlayerStats.class, 100, null);
        // scoreGain is not expected to come back.
        check(ScoreValues.class, 200, "scoreGain");

        // where each part starts, as saved data written by an earlier version reads it
        DataInputStream in = ResourceLoader.openInput(0);
        // Offset 0 opens with two booleans. Offsets 40 and 150 open with a true flag before their
        // first short, and 210 opens straight on its short.
        assertTrue(in.readBoolean());
        assertFalse(in.readBoolean());
        in = ResourceLoader.openInput(40);
        assertTrue(in.readBoolean());
        // Read as a short, so these values must stay below 32768 to compare equal.
        assertEquals(PlayerStats.nextOpponent, in.readShort());
        in = ResourceLoader.openInput(150);
        assertTrue(in.readBoolean());
        assertEquals(PlayerStats.wins, in.readShort());
        assertEquals(ScoreValues.totalScore, ResourceLoader.openInput(210).readShort());
    }
}
