package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Job 9: the records menu shows the stored lifetime records (their defaults before any are
 * written) and the free-play rows, both scroll, and a title risen since shows no banner here.
 */
public class RecordsTest {
    static int[][] rows() throws Exception {
        // Static, so the rows can still be read after the screen is left.
        return (int[][]) MainMenuTest.field(null, GameMenuScreen.class, "entries");
    }

    /** Opens the records item, scrolls past its end (when lastCursor > 0) and back, and leaves it with FIRE. */
    static void open(int type, int lastCursor) throws Exception {
        MainMenuTest.run(type);
        GameMenuScreen screen = (GameMenuScreen) Phone.waitFor(GameMenuScreen.class, 2000);
        if (lastCursor > 0) {
            // One press past the last row shows that the cursor stops there and does not wrap.
            Phone.press(Phone.DOWN, lastCursor + 1);
            assertEquals(lastCursor, MainMenuTest.field(screen, "cursor"));
            Phone.press(Phone.UP);
            assertEquals(lastCursor - 1, MainMenuTest.field(screen, "cursor"));
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(MenuScreen.class, 2000);
    }

    @Test
    public void storedValuesScrollAndBanner() throws Exception {
        MainMenuTest.mainMenu("CHT");
        MainMenuTest.run(4);
        Phone.waitFor(MenuScreen.class, 2000);
        open(60, 9);
        // Defaults before any record is written.
        assertEquals(600, rows()[5][1]);
        assertEquals(100, rows()[6][1]);

        PlayerStats.wins = 7;
        Method persistRecords = GameMenuScreen.class.getDeclaredMethod("persistRecords", new Class[] {boolean.class});
        persistRecords.setAccessible(true);
        // true writes. Wins is zeroed afterwards, so the 7 read back must come from stored data.
        persistRecords.invoke(null, new Object[] {Boolean.TRUE});
        PlayerStats.wins = 0;
        open(60, 0);
        assertEquals(7, rows()[0][1]);

        ScoreValues.matchesWon = 3;
        // With matchesWon 3, recalculateScore raises the banner; opening item 61 below must clear
        // it.
        GameMenuScreen.recalculateScore();
        assertTrue(((Boolean) MainMenuTest.field(null, GameMenuScreen.class, "showBanner")).booleanValue());
        ScoreValues.totalScore = 0;
        ScoreValues.title = 0;
        open(61, 0);
        assertEquals(30, rows()[0][1]);
        assertEquals(2, rows()[1][1]);
        // the rows that add to the total sit where the score screen draws their points (2, 4, 5)
        assertEquals(30, rows()[2][2]);
        assertFalse(((Boolean) MainMenuTest.field(null, GameMenuScreen.class, "showBanner")).booleanValue());
    }
}
