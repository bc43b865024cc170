/*
 * Checks the free-play rules by reaching into one Assets object through reflection and calling its
 * private methods. The emulated phone is started to the main menu once for the class. Each test
 * then gets a new Assets with level 1, no double rule, a zero dealer streak, the FILLER tiles in
 * every seat and wallIndex 30. A test sets up a hand and a discard with the hand and discard
 * helpers, calls a single rule method, and reads back phase, flags, scoring items and point
 * deltas.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The free-play rules inside Assets (mode 0): the claim offers, the scoring and payment, the wall. */
public class FreePlayRulesTest {
    /**
     * Sixteen different tile codes with no pair among them, so a seat given these tiles makes no
     * claim unless a test changes one. For example, setting row 0 to 36 makes a pair with the last
     * entry.
     */
    private static final int[] FILLER = {0, 3, 6, 8, 10, 16, 18, 20, 23, 26, 30, 31, 32, 34, 35, 36};
    private Assets game;

    /**
     * The phone is started only once for the whole class, because new Assets objects are built on
     * the running emulator.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("CHT");
        Phone.waitFor(LoadingScreen2.class, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(MenuScreen.class, 20000);
    }

    @Before
    public void fresh() throws Exception {
        // Each test gets a new Assets, but static state (GameState, Upgrades, flowerTiles) carries
        // over from test to test, so the statics it depends on are set again here.
        game = new Assets();
        GameState.levelIndex = 1;
        GameState.doubleRule = false;
        GameState.dealerStreak = 0;
        for (int seat = 0; seat < 4; seat++) {
            hand(seat, 0, FILLER);
        }
        set("wallIndex", 30);
    }

    /**
     * Looks up a declared field of Assets by name and opens its access. get, set and both call
     * overloads use it on the current game.
     */
    private Field field(String name) throws Exception {
        Field f = Assets.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Object get(String name) throws Exception {
        return field(name).get(game);
    }

    private void set(String name, Object value) throws Exception {
        field(name).set(game, value);
    }

    private Object call(String name) throws Exception {
        Method m = Assets.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(game);
    }

    /** Rows 0.. of the seat's column; height = exposed rows. */
    private void hand(int seat, int height, int[] tiles) throws Exception {
        // board is indexed [row][seat]. Only rows 0 to tiles.length-1 are written, so with a
        // longer array, such as the 17 tiles of ALL_RUNS, a row past FILLER's sixteen is filled
        // too.
        int[][] board = (int[][]) get("board");
        for (int i = 0; i < tiles.length; i++) {
            board[i][seat] = tiles[i];
        }
        ((int[]) get("meldSlots"))[seat] = height;
    }

    /** Seat `from` has just discarded `tile`. */
    private void discard(int from, int tile) throws Exception {
        set("currentSeat", from);
        set("discarder", from);
        set("drawPhase", 0);
        // Leaves one entry in the discard pile: pile[0] is set to 1 and pile[1] holds the tile.
        int[] pile = (int[]) get("discards");
        pile[0] = 1;
        pile[1] = tile;
    }

    private boolean flag(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    @Test
    public void claimOffers() throws Exception {
        // three runs, a kong-able 5 5 5, a pair 33 33 and 12 13 waiting on 11 or 14
        hand(0, 0, new int[] {0, 1, 2, 5, 5, 5, 12, 13, 20, 21, 22, 24, 25, 26, 33, 33});
        // Seat 3 plays 14, which finishes 12 13 14. With 33 33 as the pair, seat 0 can win, and
        // phase goes to 9.
        discard(3, 14);
        assertEquals(0, ((Integer) call("findWinningSeat")).intValue());
        assertTrue(flag("canWin"));
        assertEquals(9, get("phase"));
        // The chow offer on the same discard moves the phase from 9 to 8.
        assertTrue((Boolean) call("tryOfferChow"));
        assertTrue(flag("canChow"));
        assertEquals(8, get("phase"));

        // the chow is offered only on the discard of the seat before the player
        set("canChow", false);
        discard(1, 14);
        assertFalse((Boolean) call("tryOfferChow"));
        assertFalse(flag("canChow"));

        // 33 makes a third 33 and finishes no hand, so seat 0 is offered only the pong, in phase
        // 6.
        discard(2, 33);
        assertEquals(-1, ((Integer) call("findWinningSeat")).intValue());
        assertFalse(flag("canWin"));
        assertTrue((Boolean) call("tryOfferPong", -1));
        assertTrue(flag("canPong"));
        assertEquals(6, get("phase"));

        set("canPong", false);
        // Seat 0 holds three 5s, so a discarded 5 offers both kong and pong, in phase 7.
        discard(2, 5);
        assertTrue((Boolean) call("tryOfferKong", -1));
        assertTrue(flag("canKong") && flag("canPong"));
        assertEquals(7, get("phase"));
        set("canKong", false);
        set("wallIndex", 0);  // no kong from an empty wall
        assertFalse((Boolean) call("tryOfferKong", -1));
        assertFalse(flag("canKong"));

        // a ready player is offered no pong; a computer seat with a pair claims it itself
        ((int[]) get("autoFlags"))[0] = 1;
        discard(2, 33);
        assertFalse((Boolean) call("tryOfferPong", -1));
        ((int[][]) get("board"))[0][2] = 36;
        discard(1, 36);
        assertTrue((Boolean) call("tryOfferPong", -1));
        assertEquals(1, get("pendingAction"));
        assertEquals(2, get("selection"));
    }

    private Object call(String name, int arg) throws Exception {
        Method m = Assets.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        return m.invoke(game, arg);
    }

    private void points(int a, int b, int c, int d) {
        Upgrades.seat0Points = a;
        Upgrades.seat1Points = b;
        Upgrades.seat2Points = c;
        Upgrades.seat3Points = d;
    }

    /**
     * Pairs each scoring item id with its tai, for the first itemCount items only.
     */
    private int[] items() throws Exception {
        int n = ((Integer) get("itemCount")).intValue();
        int[] ids = (int[]) get("itemIds"), prices = (int[]) get("itemTai"), out = new int[2 * n];
        for (int i = 0; i < n; i++) {
            out[2 * i] = ids[i];
            out[2 * i + 1] = prices[i];
        }
        return out;
    }

    /**
     * Five runs and a 7 7 pair: seventeen tiles that form a complete all-sequences hand.
     */
    private static final int[] ALL_RUNS = {0, 1, 2, 3, 4, 5, 10, 11, 12, 20, 21, 22, 24, 25, 26, 7, 7};

    @Test
    public void winOnADiscardOnlyTheDiscarderPays() throws Exception {
        // Seat 1 is the dealer, so neither the winner nor the discarder is the dealer, and no
        // dealer item is added.
        Upgrades.dealer = 1;
        points(1000, 1000, 1000, 1000);
        hand(0, 0, ALL_RUNS);
        discard(2, 7);
        call("evaluateSeat", 0);
        // all runs 2, concealed 1, then the total 3 (the list id of the total row is 0)
        assertArrayEquals(new int[] {21, 2, 31, 1, 0, 3}, items());
        assertEquals(12, get("phase"));
        assertArrayEquals(new int[] {160, 0, -160, 0}, (int[]) get("freePlayDeltas"));  // 100 + 3 * 20
        // 1000 + 160 for the winner and 1000 - 160 for the discarder; seats 1 and 3 do not change.
        assertEquals(1160, Upgrades.seat0Points);
        assertEquals(840, Upgrades.seat2Points);

        // a discard by the dealer adds the dealer item, worth 2 * streak + 1
        fresh();
        // The dealer is the discarder this time. A streak of 1 makes the dealer item worth 2*1+1 =
        // 3, and the total becomes 2+1+3 = 6.
        Upgrades.dealer = 2;
        GameState.dealerStreak = 1;
        hand(0, 0, ALL_RUNS);
        discard(2, 7);
        call("evaluateSeat", 0);
        assertArrayEquals(new int[] {21, 2, 31, 1, 33, 3, 0, 6}, items());
        assertEquals(2, GameState.dealerStreak);
    }

    @Test
    public void selfDrawEveryonePaysTheDealerMoreNoSeatBelowZero() throws Exception {
        Upgrades.dealer = 0;
        GameState.dealerStreak = 1;
        points(1000, 1000, 1000, 100);
        hand(1, 0, ALL_RUNS);
        set("currentSeat", 1);
        set("drawPhase", 1);
        // drawPhase 1 with seat 1 to move makes this a self-draw, so discarder is set to -1 and
        // item 16 is worth 2 tai.
        call("evaluateSeat", 1);
        assertEquals(-1, get("discarder"));
        assertArrayEquals(new int[] {21, 2, 16, 2, 0, 4}, items());
        // 100 + 4 * 20 each; the dealer adds (2 * 1 + 1) * 20; seat 3 holds only 100
        assertArrayEquals(new int[] {-240, 520, -180, -100}, (int[]) get("freePlayDeltas"));
        // Seat 3 owed 180 but had only 100, so it pays 100 and ends at 0 rather than below zero.
        assertEquals(0, Upgrades.seat3Points);
    }

    @Test
    public void sevenFlowersAgainstOneWinOnEveryCandidate() throws Exception {
        int[][] flowers = (int[][]) get("flowerTiles");
        flowers[0][0] = 7;
        flowers[0][1] = 1;
        set("choosing", true);
        set("trialTile", 0);
        try {
            call("countWinningTiles", 0);
            // FILLER lies within one of 30 tile values, and each of them wins
            assertEquals(30, ((int[][]) get("waitsByDiscard"))[0][0]);
        } finally {
            flowers[0][0] = flowers[0][1] = 0;  // static: the other cases start with no flowers
        }
    }

    @Test
    public void theWallRunsOutOnTheLastTile() throws Exception {
        // The test fills wall[0] with 3 and the next three slots with tiles 7, 8 and 9.
        int[] wall = (int[]) get("wall");
        wall[0] = 3;
        wall[1] = 7;
        wall[2] = 8;
        wall[3] = 9;
        set("wallIndex", 2);
        set("phase", 5);
        // One draw lowers wall[0] to 2 and wallIndex to 1, and the phase stays 5. Because 7+8+9 =
        // 24, the drawn tile is one of the three and the other two stay in slots 1 and 2.
        int tile = ((Integer) call("drawTile")).intValue();
        assertEquals(2, wall[0]);
        assertEquals(1, get("wallIndex"));
        assertEquals(5, get("phase"));
        assertEquals(24, tile + wall[1] + wall[2]);
        // The next draw, with wallIndex at 1, ends the hand in phase 11 and raises dealerStreak
        // from 0 to 1.
        call("drawTile");
        assertEquals(11, get("phase"));  // exhausted: the hand ends, the dealer keeps the seat
        assertEquals(1, GameState.dealerStreak);
    }
}
