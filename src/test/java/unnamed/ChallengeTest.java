package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: a challenge from the menu through the run with its time bank to the results and back. */
public class ChallengeTest {
    @Test
    public void startRunOutOfTimeResultsAndBack() throws Exception {
        MainMenuTest.mainMenu("CHT");
        Phone.press(Phone.FIRE); // the main menu's first item: the challenge
        BaseCanvas menu = Phone.waitFor(MenuScreen2.class, 5000);
        Phone.press(Phone.FIRE); // "load" with no saved run: the menu stays
        assertSame(menu, BaseCanvas.current);
        // A non-zero value here proves that starting a run resets it, as checked below.
        Upgrades.handsWon = 3; // left over from an earlier match
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(Assets.class, 5000);
        assertEquals(1, MenuScreen2.getMode());
        assertArrayEquals(new int[] {60, 20, 20, 20}, GameState.playerPoints);
        assertEquals(0, Upgrades.handsWon);
        // the run is saved before the hand
        assertTrue(ResourceLoader.openInput(40).readBoolean());
        // the time bank runs down while the player holds a tile; let it be nearly spent
        long end = System.currentTimeMillis() + 30000;
        // Waits at most 30 seconds for the bank to leave its starting 6000, which shows the clock
        // is running.
        while (GameState.timeBank == 6000 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(GameState.timeBank < 6000);
        // 3 ticks left, so the time runs out well within the deadline.
        GameState.timeBank = 3;
        end = System.currentTimeMillis() + 30000;
        // This wait and the presses below share one 30 second deadline.
        while (Assets.state != 7 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        while (PlayerStats.losses == 0 && System.currentTimeMillis() < end) {
            Phone.press(Phone.FIRE); // taken once the result can be dismissed
        }
        assertEquals(1, PlayerStats.losses); // time up before the 8 opponents were met
        Phone.waitFor(GameMenuScreen.class, 15000);
        assertEquals(0, PlayerStats.rank);
        assertEquals(6000, PlayerStats.remainingTime); // shown as the time used
        Phone.press(Phone.FIRE);
        Phone.waitFor(MenuScreen.class, 5000);
        // After the results the flag at offset 40 reads false, so the ended run cannot be loaded
        // again.
        assertFalse(ResourceLoader.openInput(40).readBoolean());
    }
}
