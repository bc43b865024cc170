package unnamed;

/**
 * The free-play counters saved at 210 and their achievement score (see GameMenuScreen). Each is
 * counted in free play under the name of its records-screen row; the meanings are in the comments.
 */
final class ScoreValues {
    /** Achievement score, title 0-9 and the gain of the last recalculation. */
    static int totalScore;
    static int title;
    static int scoreGain;
    /** Matches won and lost, hands won, self-drawn wins, deal-ins, best dealer streak, best tai. */
    static int gamesCompleted;
    static int gamesStarted;
    static int totalPlayTime;
    static int totalDistance;
    static int highestLevel;
    static int longestStreak;
    static int bestCombo;
    /**
     * Wins with the scoring items: all sequences, all triplets, melded out by self-draw, melded
     * out, concealed, three, four and five concealed triplets, one suit with honours, one suit,
     * small and big three dragons, small and big four winds, the last tile, the two ready flags,
     * and the dealer's win on the first draw.
     */
    static int perfectRuns;
    static int speedMedals;
    static int noDamageRuns;
    static int comboMedals;
    static int bossMedals;
    static int rescueMedals;
    static int collectorMedals;
    static int sniperMedals;
    static int survivorMedals;
    static int marathonMedals;
    static int explorerMedals;
    static int masterMedals;
    static int streakMedals;
    static int eliteMedals;
    static int bonusMedals;
    static int legendMedals;
    static int heroMedals;
    static int championMedals;

    private ScoreValues() {
    }
}
