package unnamed;

/**
 * The challenge run as saved at 40 and the challenge's lifetime records saved at 150 (see
 * GameMenuScreen). The names follow the records screen's rows; the meanings are in the comments.
 */
final class PlayerStats {
    /** A resumable run exists. */
    static boolean hasSave;
    /** The run: next opponent, seat points, the characters at the seats. */
    static int lives;
    static int[] primarySlots = new int[4];
    static int[] secondarySlots = new int[4];
    /** The run: dealer, round wind, hand of the round, dealer streak. */
    static int weaponLevel;
    static int shieldLevel;
    static int speedLevel;
    static int bombLevel;
    /** The run: the lowest time bank, at the end the time used (ticks). */
    static int remainingTime;
    /** The run's rows 1 and 6 (least is best for 1); nothing in the game counts them. */
    static int damageTaken;
    static int maxChain;
    /** The run: hands won, self-drawn wins, deal-ins, best tai, rank 0-5, difficulty, time bank. */
    static int enemiesKilled;
    static int itemsCollected;
    static int bossesDefeated;
    static int maxCombo;
    static int rank;
    static int level;
    static int elapsedTime;

    /** The records: false until first saved; then challenges won and lost, best and total run values. */
    static boolean recordsInitialized;
    static int wins;
    static int losses;
    static int bestTime;
    static int leastDamage;
    static int totalKills;
    static int totalItems;
    static int totalBosses;
    static int bestCombo;
    static int bestChain;
    static int bestRank;
    /** Tier 0-4. */
    static int unlockedTier;

    private PlayerStats() {
    }
}
