package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The computer players' choice: which tile goes and the ready flags (column 1 ready, column 2 one short). */
public class TileAnalyzerTest {
    /** Seat 2's column: rows 0-2 an exposed run of 7 8 9, rows 3-16 the given concealed tiles. */
    private static int[][] board(int[] concealed) {
        // 17 rows by 4 seats; the column index is the seat.
        int[][] b = new int[17][4];
        b[0][2] = 7;
        b[1][2] = 8;
        b[2][2] = 9;
        for (int i = 0; i < 14; i++) {
            b[3 + i][2] = concealed[i];
        }
        return b;
    }

    @Test
    public void discardsTheLooseTileAndFlagsReadyOrOneShort() {
        // three runs, a pair, 21 22 waiting on 20/23, and a loose 36 (row 5): ready once 36 goes
        int[][] b = board(new int[] {0, 1, 36, 2, 10, 11, 12, 13, 14, 15, 21, 22, 33, 33});
        TileAnalyzer t = new TileAnalyzer();
        // The result is a row of the board: 5 is 3 exposed rows plus concealed index 2, the 36.
        assertEquals(5, t.chooseDiscard(2, b, new int[] {0, 0, 3, 0}));
        assertEquals(1, t.flags[2][1]);
        assertEquals(0, t.flags[2][2]);

        // 21 25 make no partial run: one tile short of ready
        b = board(new int[] {0, 1, 36, 2, 10, 11, 12, 13, 14, 15, 21, 25, 33, 33});
        // A fresh analyzer, so the flags from the first case do not carry over.
        t = new TileAnalyzer();
        t.chooseDiscard(2, b, new int[] {0, 0, 3, 0});
        assertEquals(0, t.flags[2][1]);
        assertEquals(1, t.flags[2][2]);
    }

    @Test
    public void aCarefulSeatDiscardsWhatAReadySeatHasDiscarded() {
        int[][] b = board(new int[] {0, 1, 36, 2, 10, 11, 12, 13, 14, 15, 21, 22, 33, 33});
        TileAnalyzer t = new TileAnalyzer();
        t.flags[2][3] = 1;  // this seat plays safe
        t.flags[1][1] = 1;  // seat 1 is ready and has thrown 21
        t.recordDiscard(1, 21);
        // Row 13 is 3 plus concealed index 10, the 21 that seat 1 already threw.
        assertEquals(13, t.chooseDiscard(2, b, new int[] {0, 0, 3, 0}));
        t.flags[1][1] = 0;  // nobody ready: the loose 36 goes again
        // The same board gives row 5 again, so the 13 above came from the ready seat's discard
        // alone.
        assertEquals(5, t.chooseDiscard(2, b, new int[] {0, 0, 3, 0}));
    }
}
