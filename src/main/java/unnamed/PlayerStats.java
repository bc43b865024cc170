package unnamed;

/**
 * The challenge run as saved at 40 and the challenge's lifetime records saved at 150 (see
 * GameMenuScreen).
 */
final class PlayerStats {
    /** A resumable run exists. */
    static boolean hasSave;
    /** The run: next opponent, seat points, the characters at the seats. */
    static int nextOpponent;
    /**
     * Indexed by seat 0-3, like GameState.playerPoints and opponentIds.
     */
    static int[] seatPoints = new int[4];
    static int[] opponentIds = new int[4];
    /** The run: dealer, round wind, hand of the round, dealer streak. */
    static int dealer;
    static int roundWind;
    static int handCount;
    static int dealerStreak;
    /** The run: the lowest time bank, at the end the time used (ticks). */
    static int remainingTime;
    /** The run's rows 1 and 6 (least is best for 1); nothing in the game counts them. */
    static int damageTaken;
    static int maxChain;
    /** The run: hands won, self-drawn wins, deal-ins, best tai, rank 0-5, difficulty, time bank. */
    static int handsWon;
    static int selfDrawWins;
    static int dealIns;
    static int bestTai;
    static int rank;
    static int difficulty;
    static int timeBank;

    /** The records: false until first saved; then challenges won and lost, best and total run values. */
    static boolean recordsInitialized;
    static int wins;
    static int losses;
    static int bestTime;
    static int leastDamage;
    static int totalHandsWon;
    static int totalSelfDrawWins;
    static int totalDealIns;
    static int highestTai;
    static int bestChain;
    static int bestRank;
    /** Tier 0-4. */
    static int unlockedTier;

    /**
     * Only static state, so it is never created.
     */
    private PlayerStats() {
    }
}
