package unnamed;

/** The match in play: the free-play points of the seats, the dealer and the player's hands of the run. */
final class Upgrades {
    /** Free-play points of seats 0-3. */
    static int seat0Points;
    /**
     * Seat 0 is the player's seat, the one the tests give a hand to; these fields are assigned
     * directly by the tests.
     */
    static int seat1Points;
    static int seat2Points;
    static int seat3Points;
    /** The dealer's seat, 0-3; a seat's wind is (seat - dealer) mod 4. */
    static int dealer;
    /** Hands the player won, won by self-draw, dealt into, and the best tai of one hand (saved with a challenge run). */
    static int handsWon;
    static int selfDrawWins;
    static int dealInCount;
    static int bestHandValue;
    /** Cleared when a match is settled. */
    static int resultState;
    /** Not set anywhere: while false the call bubbles end after their third step. */
    static boolean isFinalRound;

    /**
     * Holds only static fields, so it is never instantiated.
     */
    private Upgrades() {
    }
}
