/*
 * Runs GameMenuScreen.advanceLevel and the run save on the static fields of GameState, PlayerStats
 * and Upgrades, then checks the rank, unlocks and totals that are left behind. Before each test a
 * memory-backed record store is installed in the emulator bridge, so nothing saved by one test
 * reaches the next. The end helper turns a time used into a time bank for the level and calls
 * advanceLevel. The last test saves a run with pullStatsFromGame and persistRun(true), clears the
 * fields, and restores them with persistRun(false) and pushStatsToGame.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/** Job 8's rules: the end of a challenge (GameMenuScreen.advanceLevel) and the saved run (record 40). */
public class ChallengeRulesTest {
    /** A fresh, empty record store for each test (microemu.md §6a); the app properties are never read. */
    @Before
    public void emptyStore() {
        // A new MemoryRecordStoreManager per test holds its stores only in memory, so the "save"
        // store that ResourceLoader opens starts with no records and is created zeroed.
        final RecordStoreManager rsm = new MemoryRecordStoreManager();
        // Only the record store manager matters here; the other methods give empty answers, and
        // checkPermission returns 1, which MIDP reports as an allowed permission.
        MicroEmulator stub = new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return rsm; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String k) { return null; }
            public InputStream getResourceAsStream(String n) { return null; }
            public void notifyDestroyed(MIDletContext c) { }
            public void destroyMIDletContext(MIDletContext c) { }
            public int checkPermission(String p) { return 1; }
            public boolean platformRequest(String u) { return false; }
        };
        // The manager is bound to the stub before the stub goes into MIDletBridge, and record
        // stores opened through the bridge from then on use this manager.
        rsm.init(stub);
        MIDletBridge.setMicroEmulator(stub);
        PlayerStats.rank = 3; // a stale rank is never kept
        // One unlocked level and zero run totals give every test the same starting point; the loss
        // test relies on both totals starting at zero.
        GameState.unlockedLevels = 1;
        Upgrades.handsWon = Upgrades.bestHandValue = 0;
    }

    /** Ends a run at a difficulty with the time used (ticks); returns the rank. */
    private static int end(boolean won, int level, int used) {
        // Column 2 of the level's row is the starting bank, so time used = start - timeBank. For
        // example, used -50 leaves the bank 50 ticks above the start.
        GameState.currentLevel = level;
        GameState.timeBank = GameState.levelTable[level][2] - used;
        GameMenuScreen.advanceLevel(won);
        return PlayerStats.rank;
    }

    @Test
    public void rankFollowsTheTimeUsed() {
        assertEquals(5, end(true, 2, -50));
        assertEquals(1, PlayerStats.remainingTime); // more time left than at the start counts as 1 tick used
        // Pairs of (ticks used, rank) on both sides of each band edge at level 2: 1759 is still
        // rank 5, 1760 falls to 4, and the other edges are 2330, 2700 and 3160.
        int[][] bands = {{1759, 5}, {1760, 4}, {2329, 4}, {2330, 3}, {2699, 3}, {2700, 2}, {3159, 2}, {3160, 1}};
        for (int i = 0; i < bands.length; i++) {
            assertEquals("used " + bands[i][0], bands[i][1], end(true, 2, bands[i][0]));
        }
    }

    @Test
    public void tierOnlyRisesAndIsKeptInTheRecords() {
        // 2000 ticks used falls in the 1760-2329 band, which gives rank 4.
        end(true, 2, 2000); // rank 4
        assertEquals(3, PlayerStats.unlockedTier);
        PlayerStats.unlockedTier = PlayerStats.bestRank = PlayerStats.wins = 0; // as after a restart
        // The fields were zeroed, but the records still hold the first run. Tier 3 and best rank 4
        // return from those records, wins counts both runs, and the best time stays at 2000, the
        // lower of the two times used.
        assertEquals(2, end(true, 2, 3000));
        assertEquals(3, PlayerStats.unlockedTier);
        assertEquals(4, PlayerStats.bestRank);
        assertEquals(2, PlayerStats.wins);
        assertEquals(2000, PlayerStats.bestTime);
    }

    @Test
    public void aWinUnlocksOnlyTheLevelAfterTheNewest() {
        // A win on level 0 with one level unlocked raises the count from 1 to 2.
        end(true, 0, 3000);
        assertEquals(2, GameState.unlockedLevels);
        end(true, 0, 3000); // replaying level 0
        assertEquals(2, GameState.unlockedLevels);
        end(true, 1, 3000);
        end(true, 2, 3000); // the hardest opens nothing
        assertEquals(3, GameState.unlockedLevels);
        // The in-memory count is lowered and then read back from storage, which shows that the
        // unlock to 3 was saved.
        GameState.unlockedLevels = 1;
        GameState.persistSettings(false);
        assertEquals(3, GameState.unlockedLevels);
    }

    @Test
    public void aLossCountsTheLossAndTheRunTotalsOnly() {
        end(true, 0, 2000);
        Upgrades.handsWon = 4;
        Upgrades.bestHandValue = 9;
        // The loss returns rank 0. It adds the run's 4 hands and best tai 9 to the totals, and
        // leaves the wins, best rank, tier, best time and unlocks of the earlier win as they were.
        assertEquals(0, end(false, 1, 100));
        assertEquals(1, PlayerStats.losses);
        assertEquals(1, PlayerStats.wins);
        assertEquals(4, PlayerStats.bestRank);
        assertEquals(3, PlayerStats.unlockedTier);
        assertEquals(2000, PlayerStats.bestTime);
        assertEquals(4, PlayerStats.totalHandsWon);
        assertEquals(9, PlayerStats.highestTai);
        assertEquals(2, GameState.unlockedLevels);
    }

    @Test
    public void theSavedRunResumesWhereItWas() {
        // The store is still zeroed, so loading finds no saved run.
        GameMenuScreen.persistRun(false);
        assertFalse(PlayerStats.hasSave);
        int[] points = {41, 7, 30, 2}, ids = {0, 5, 1, 6};
        GameState.playerPoints = (int[]) points.clone();
        GameState.opponentIds = (int[]) ids.clone();
        GameState.nextOpponent = 7;
        GameState.currentLevel = 1;
        GameState.timeBank = 3011;
        GameState.lowestTimeBank = 2999;
        GameState.roundWind = 2;
        GameState.handCount = 3;
        GameState.dealerStreak = 1;
        Upgrades.dealer = 3;
        Upgrades.handsWon = 6;
        Upgrades.selfDrawWins = 2;
        Upgrades.dealInCount = 1;
        Upgrades.bestHandValue = 12;
        // saved as Assets saves it before each hand, then the values are gone as after a restart
        GameMenuScreen.pullStatsFromGame();
        PlayerStats.hasSave = true;
        GameMenuScreen.persistRun(true);
        PlayerStats.hasSave = false;
        GameState.playerPoints = new int[4];
        GameState.opponentIds = new int[4];
        GameState.nextOpponent = GameState.currentLevel = GameState.timeBank = GameState.lowestTimeBank = 0;
        GameState.roundWind = GameState.handCount = GameState.dealerStreak = Upgrades.dealer = 0;
        Upgrades.handsWon = Upgrades.selfDrawWins = Upgrades.dealInCount = Upgrades.bestHandValue = 0;
        // MenuScreen2's "load"
        GameMenuScreen.persistRun(false);
        assertTrue(PlayerStats.hasSave);
        GameMenuScreen.pushStatsToGame();
        assertArrayEquals(points, GameState.playerPoints);
        assertArrayEquals(ids, GameState.opponentIds);
        // Expected values in the same order as the fields read on the next line: next opponent,
        // level, bank, lowest bank, round wind, hand count, dealer streak and dealer.
        assertArrayEquals(new int[] {7, 1, 3011, 2999, 2, 3, 1, 3},
                new int[] {GameState.nextOpponent, GameState.currentLevel, GameState.timeBank, GameState.lowestTimeBank,
                        GameState.roundWind, GameState.handCount, GameState.dealerStreak, Upgrades.dealer});
        assertArrayEquals(new int[] {6, 2, 1, 12},
                new int[] {Upgrades.handsWon, Upgrades.selfDrawWins, Upgrades.dealInCount, Upgrades.bestHandValue});
    }
}
