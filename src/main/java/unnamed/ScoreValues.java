package unnamed;

/**
 * The free-play counters saved at 210 and their achievement score (see GameMenuScreen), counted in
 * free play.
 */
final class ScoreValues {
    /** Achievement score, title 0-9 and the gain of the last recalculation. */
    static int totalScore;
    static int title;
    static int scoreGain;
    /** Matches won and lost, hands won, self-drawn wins, deal-ins, best dealer streak, best tai. */
    static int matchesWon;
    static int matchesLost;
    static int handsWon;
    static int selfDrawWins;
    static int dealIns;
    static int bestDealerStreak;
    /**
     * bestDealerStreak and bestTai are highest values, not running totals like the counts above.
     */
    static int bestTai;
    /**
     * Wins with the scoring items: all sequences, all triplets, melded out by self-draw, melded
     * out, concealed, three, four and five concealed triplets, one suit with honours, one suit,
     * small and big three dragons, small and big four winds, the last tile, the two ready flags,
     * and the dealer's win on the first draw.
     */
    static int allSequencesWins;
    static int allTripletsWins;
    static int meldedOutSelfDrawWins;
    static int meldedOutWins;
    static int concealedWins;
    static int threeConcealedTripletsWins;
    static int fourConcealedTripletsWins;
    static int fiveConcealedTripletsWins;
    static int oneSuitWithHonoursWins;
    static int oneSuitWins;
    static int smallDragonsWins;
    static int bigDragonsWins;
    static int smallWindsWins;
    static int bigWindsWins;
    static int lastTileWins;
    static int earlyReadyWins;
    static int dealerReadyWins;
    static int dealerFirstDrawWins;

    /**
     * Holds only static fields, so it is never instantiated.
     */
    private ScoreValues() {
    }
}
