package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.function.IntSupplier;

import org.junit.Test;
import org.microemu.device.impl.ButtonName;

/** Jobs 5-7: free-play set-up, the choice of opponents and a match to its end, from the main menu. */
public class FreePlayTest {
    /**
     * Reads a private field declared on the screen's runtime class itself, not on a superclass.
     */
    private static Object get(Object screen, String name) {
        try {
            Field f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int num(Object screen, String name) {
        return ((Integer) get(screen, name)).intValue();
    }

    /** Presses until the value is reached (the harness's short press is now and then missed). */
    private static void press(ButtonName key, IntSupplier value, int want) throws Exception {
        // At most four presses; the assert then reports a value that never arrived.
        for (int i = 0; i < 4 && value.getAsInt() != want; i++) {
            Phone.press(key);
        }
        assertEquals(want, value.getAsInt());
    }

    @Test
    public void setUpChooseOpponentsAndWinTheMatch() throws Exception {
        Phone.start("CHT");
        Phone.waitFor(LoadingScreen2.class, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(MenuScreen.class, 20000);
        // Each navigation step is retried until the screen shows the expected value.
        press(Phone.FIRE, () -> num(BaseCanvas.current, "screenType"), 0);
        press(Phone.DOWN, () -> num(BaseCanvas.current, "cursor"), 1);
        press(Phone.FIRE, () -> BaseCanvas.current instanceof MenuScreen2 ? 1 : 0, 1);
        final Object setUp = BaseCanvas.current;

        // level and rounds cycle 1..4 and never 0
        press(Phone.DOWN, () -> num(setUp, "cursor"), 1);
        // FIRE steps the value 2, 3, 4 and then wraps to 1.
        for (int want : new int[] {2, 3, 4, 1}) {
            press(Phone.FIRE, () -> GameState.levelIndex, want);
        }
        press(Phone.DOWN, () -> num(setUp, "cursor"), 2);
        for (int want : new int[] {2, 3, 4, 1}) {
            press(Phone.FIRE, () -> GameState.roundCount, want);
        }
        press(Phone.DOWN, () -> num(setUp, "cursor"), 3);
        press(Phone.DOWN, () -> num(setUp, "cursor"), 0);
        press(Phone.FIRE, () -> BaseCanvas.current instanceof ReelBoard ? 1 : 0, 1);
        final Object reels = Phone.waitFor(ReelBoard.class, 5000);

        // pick reels 0, 1 and 2 (the slide shows each one's text); a fourth pick shows "at most three"
        press(Phone.FIRE, () -> num(reels, "selectedCount"), 1);
        for (int reel = 1; reel <= 3; reel++) {
            final int r = reel;
            press(Phone.RIGHT, () -> num(reels, "menuIndex"), r);
            Thread.sleep(1200);
            // Reel r's text is strings[14 + r].
            assertEquals(Assets.strings[14 + reel], TextLayout.text);
            if (reel < 3) {
                press(Phone.FIRE, () -> num(reels, "selectedCount"), reel + 1);
            }
        }
        // The fourth pick shows strings[24] instead of adding a reel.
        press(Phone.FIRE, () -> Assets.strings[24].equals(TextLayout.text) ? 1 : 0, 1);
        press(Phone.SOFT1, () -> BaseCanvas.current instanceof Assets ? 1 : 0, 1);
        final Object game = BaseCanvas.current;
        for (int seat = 1; seat < 4; seat++) {
            // Seats 1 to 3 get the picked reels 0 to 2 in order.
            assertEquals(seat - 1, ReelBoard.getTable()[seat][0]);
        }
        // Read before the match, so only the rise by one is checked after it.
        int won = ScoreValues.matchesWon, handsWon = ScoreValues.handsWon;  // as loaded from 210

        // after the deal (flowers already replaced) the player, the dealer, is given four
        // concealed kongs, so the first draw wins; that self-draw empties seat 1 and ends the match
        int[][] board = (int[][]) get(game, "board");
        // The board is edited only after dealFrame 12, so the deal cannot overwrite the kongs.
        while (num(game, "dealFrame") < 12) {
            Thread.sleep(20);
        }
        for (int seat = 0; seat < 4; seat++) {
            for (int row = 0; row < 16; row++) {
                assertTrue(board[row][seat] >= 0 && board[row][seat] < 40);
            }
        }
        // Three rows per kong, with the tile in the middle; the four kongs fill rows 0-11, and
        // meldSlots is set to 12 to match.
        int[] kongs = {-1, 3, -11, -1, 13, -11, -1, 23, -11, -1, 33, -11};
        for (int row = 0; row < 12; row++) {
            board[row][0] = kongs[row];
        }
        ((int[]) get(game, "meldSlots"))[0] = 12;
        // 100 points are less than the self-draw payment, so seat 1 drops to 0 and the match ends.
        Upgrades.seat1Points = 100;
        while (!((Boolean) get(game, "canWin")).booleanValue()) {
            Thread.sleep(50);
        }
        assertEquals(0, Upgrades.dealer);
        // Moves left until the win option, 4, is selected.
        press(Phone.LEFT, () -> num(game, "selectedOption"), 4);
        press(Phone.FIRE, () -> num(game, "phase"), 12);
        while (Assets.state != 6) {
            Thread.sleep(100);
        }
        assertEquals(10, ((int[]) get(game, "itemIds"))[0]);
        assertEquals(0, Upgrades.seat1Points);
        // the scoring list, then the results count until a key ends the match
        for (long end = System.currentTimeMillis() + 30000; !((Boolean) get(game, "resultShowing")).booleanValue();) {
            assertTrue(System.currentTimeMillis() < end);
            Phone.press(Phone.FIRE);
        }
        Phone.waitFor(GameMenuScreen.class, 10000);
        assertEquals(won + 1, ScoreValues.matchesWon);
        assertEquals(handsWon + 1, ScoreValues.handsWon);
        // Offset 210: two shorts are skipped, and the third holds matchesWon.
        DataInputStream saved = ResourceLoader.openInput(210);
        saved.readShort();
        saved.readShort();
        assertEquals(won + 1, saved.readShort());
        saved.close();
    }
}
