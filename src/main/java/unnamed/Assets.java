/*
 * Runs a four-seat tile game on one canvas. runScreen() on the game thread steps through the
 * static state: it sets up the match, deals and plays each hand a tick at a time, and settles the
 * scores. paint() on the display thread draws whatever that state and phase call for. The two
 * threads share per-hand fields such as board, discards, meldSlots, phase, tick and the can* offer
 * flags. The game thread writes most of them, and paint also advances animFrame and can change
 * tick, claimTarget and the highlight. runStateMachine() turns the latched keys into discards,
 * claims and menu moves; canCompleteRun() and countWinningTiles() test hands, and evaluateSeat()
 * scores a win and moves points between seats.
 */
package unnamed;

import au.Authorize;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that paints the table screens; the static state picks what paint() draws, and most
 * per-frame values are fields shared with the update code.
 *
 * Drives a four-seat tile game as a state machine in runScreen(). The static state picks the stage: 0
 * and 1 set up, 5 plays a hand, 7 settles it, and 3 and 10 leave. Inside a hand, phase drives a
 * loop of roughly 100 ms ticks. Seat 0 is the player and seats 1 to 3 are run by the engine. Each
 * new hand returns a fresh Assets, so instance fields start over while static fields such as
 * state, seatCharacters, flowerTiles, levelCounts, roundsPlayed and roundLimit carry over between hands.
 *
 * Draws the board and moves tiles between the pile and the four columns. Column 0 is drawn face up
 * at the bottom.
 */
public final class Assets extends BaseCanvas {
    /**
     * Filled by loadSounds from the "mid" resource set. startMusic plays entry 0 with play(0), and
     * the game loop plays cues such as 1, 2, 3, 4, 8 and 10 with play(1). Entries 5 and 11 are
     * also started with play(0) when the scoring screen opens or auto play begins.
     */
    public static SoundPlayer[] sounds;
    /**
     * Filled by loadStrings from the "strc" resource set; getScoringHelp returns entry 0 and no
     * other entry is read in this class.
     */
    public static String[] strings;
    /**
     * Allocated with 31 entries by initArrays and indexed by fixed sheet numbers. In this class
     * sheet 4 holds the full-size tiles and backs, sheet 5 the small tiles, sheet 2 the digits and
     * markers, and sheet 1 the action bar frames.
     */
    public static Sprite[] sprites;
    /**
     * Allocated with 17 entries by initArrays. loadCharacterSprites puts a character at its id and
     * its animated form at id + 9, and always loads entry 8, which paint draws with a character id
     * as the frame number. clearCharacterSprites sets all 17 entries to null.
     */
    public static Sprite[] animations;
    /**
     * Selects the paint branch: 0 and 1 paint nothing, and any value without a case (such as
     * 4) also paints nothing.
     */
    static short state = 0;
    private static boolean started = false;
    /**
     * Null until drawNextRow builds it from the offer flags. FIRE in the action bar sets it back
     * to null, so the next offer is laid out again from its own flags rather than from the
     * previous bar.
     */
    private int[][] menuOptions;
    /**
     * Number of columns drawNextRow filled in menuOptions, one per available offer; the layout
     * code has cases for 1 to 4 columns.
     */
    private int optionCount = 0;
    /**
     * Sub-step of a hand while state is 5. 2 deals, 5 is normal turn play, 11 waits after the wall
     * runs out, 12 shows a win and 13 starts the next hand. Offer values 6 to 9 have no case in
     * the play loop and run its default branch until the player answers.
     */
    private int phase = 2;
    /**
     * Mode 0 point change per seat for the last win, built in evaluateSeat. The winner's entry
     * ends as the sum of what the others lose, and paintResults picks the plus or minus digit
     * style from its sign.
     */
    private int[] freePlayDeltas = new int[4];
    /**
     * Entry 0 counts the tiles still in the wall and entries 1 to wall[0] hold them, so 145
     * entries fit 144 tiles and the count.
     */
    private int[] wall = new int[145];
    /**
     * Counter shown as two digits on the table, not the wall size: it starts 16 below wall[0] and
     * drawTile and declareMeld lower it. drawTile ends the hand once it is 1 or less.
     */
    private int wallIndex;
    /**
     * Indexed as board[slot][seat]. Slots below meldSlots[seat] hold exposed melds in groups
     * of three. Slots up to 15 hold the concealed hand, and slot 16 holds the drawn or extra tile.
     */
    private int[][] board = new int[17][4];
    /**
     * Static, so flowers survive the per-hand instance. Row 0 of each seat's column is reset when
     * a hand is dealt and in state 10; the values in rows 1 to 8 are only read up to that count.
     */
    private static int[][] flowerTiles = new int[9][4];
    /**
     * Scratch count in evaluateSeat of the winner's flowers matching its seat; it feeds the price
     * of item 29.
     */
    private int seatFlowers = 0;
    /**
     * Winning hand in scoring order, written by evaluateSeat for the meld rows and by
     * canCompleteRun for the rest: groups of three in 0 to 14 and the pair in 15 and 16.
     * countTiles and indexOfTile read it when given seat 5.
     */
    private int[] sortedTiles = new int[17];
    /**
     * Entry 0 counts the discards and discards[discards[0]] is the latest one. A chow claim
     * removes the latest discard by decrementing the count.
     */
    private int[] discards = new int[90];
    /**
     * Per seat, the first board row of the concealed hand. Every meld adds 3, so the value is
     * always 0, 3, 6, 9, 12 or 15.
     */
    private int[] meldSlots = new int[4];
    /**
     * Set when the hand reaches phase 11. After the play loop ends, a hand without it can count
     * towards GameState.failCount.
     */
    private boolean finished;
    /**
     * canChow, canPong, canKong, canTing and canWin are the player's open offers. Any one of them
     * makes paint draw the action bar and sends the player's keys to it in runStateMachine, and
     * FIRE there clears all five.
     */
    private boolean canChow;
    private boolean canTing;
    private boolean canKong;
    private boolean canPong;
    private boolean canWin;
    /**
     * Set after a computer seat draws a flower. Its next tick only resets drawPhase to 0, and the
     * tick after that draws the replacement.
     */
    private boolean justDrew;
    /**
     * Claim queued for a computer seat: 1 pong, 2 kong on a discard, 3 kong from its own tiles, 4
     * chow, and 5 set by evaluateSeat for a computer win, which only plays the win cue. The play
     * loop carries it out on its next tick and resets it to 0.
     */
    private int pendingAction;
    /**
     * Seat whose tile is claimed or won on, or -1 for a self-drawn win. evaluateSeat and both
     * point rules use -1 to tell a self-draw from a win on a discard.
     */
    private int discarder;
    /**
     * Winning seat, set by evaluateSeat or checkSevenFlowersWin. State 7 compares it with
     * Upgrades.dealer to decide whether the dealer passes on, and paint uses it for the winner's
     * row.
     */
    private int activeSlot;
    /**
     * Ticks of the deal, counted from 0 to 24 in phase 2; the double-bet panel waits for 24.
     */
    private int dealFrame;
    /**
     * Seat whose turn it is, with 0 the player. Claims move it to the claiming seat, and passing
     * moves it to the next seat, wrapping 3 to 0.
     */
    private int currentSeat;
    /**
     * Board row under the player's cursor, from meldSlots[0] to 16, where 16 is the drawn tile.
     * Every discard resets it to 16, so auto play's queued FIRE throws the drawn tile.
     */
    private int cursorIndex;
    /**
     * 0 while the current seat holds 16 tiles and must draw or claim, 1 while it holds the extra
     * tile in row 16 and must discard.
     */
    private int drawPhase;
    /**
     * Column of the action bar under the cursor: 0 chow, 1 pong, 2 kong, 3 ready, 4 win and 5
     * pass. It is set back to 5 after every choice.
     */
    private int selectedOption;
    /**
     * Seat named for a queued computer claim. The play loop moves currentSeat there and sets it to
     * -1.
     */
    private int selection;
    /**
     * -1 unless the player is choosing which run a chow makes. Then it runs from 1 to hintTiles[0]
     * - 1, and hintTiles[hintIndex] and hintTiles[hintIndex + 1] are the two hand tiles used.
     */
    private int hintIndex = -1;
    /**
     * Tile being considered: the top discard during claim checks, or the tile just drawn during a
     * turn. drawNextRow shows it in the offer panel.
     */
    private int currentValue;
    /**
     * Entry 0 counts candidate tiles for the chow picker, which sit from entry 1; at most four are
     * written.
     */
    private int[] hintTiles = new int[5];
    /**
     * Entry 0 counts the player's possible kong tiles and the tiles follow it; rebuilt on each of
     * the player's draws while tiles remain.
     */
    private int[] kongTiles = new int[6];
    /**
     * Sum of the three dice rolled at each deal; dealerSeat is derived from it.
     */
    private int diceTotal = 0;
    /**
     * Seat taken from the dice. It sets the seat winds shown on the info and scoring screens and
     * the winner's matching flowers.
     */
    private int dealerSeat = 0;
    /**
     * basePoints plus bonus times pointsPerTai, worked out in evaluateSeat; it is what one losing
     * seat pays in mode 0.
     */
    private int baseScore;
    /**
     * Entries 0 to itemCount - 2 of itemIds and itemTai are the scoring items and their prices,
     * and entry itemCount - 1 holds the total in itemTai.
     */
    private int itemCount;
    private int[] itemIds = new int[20];
    private int[] itemTai = new int[20];
    /**
     * Page of the scoring list in state 6; each page shows three items, and UP and DOWN move it
     * while items remain.
     */
    private int pageIndex = 0;
    /**
     * Per seat: column 0 is set when the dealer is ready at the first discard, and column 1 when a
     * seat with no melds is ready within the first eight discards. evaluateSeat prices them as
     * items 3 and 6.
     */
    private int[][] readyFlags = new int[4][2];
    /**
     * One row per seat, and column 0 starts as the seat number. Column 1 is the flag that
     * countWinningTiles must confirm and that canTing mirrors for seat 0. State 1 copies this table
     * into engine.flags so both start alike.
     */
    private static int[][] seatCharacters = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    /**
     * Set when state 7 is entered, so its first pass waits a second and resets endCounter and
     * resultTicks.
     */
    private boolean resultIntro = false;
    /**
     * General tick counter reused by the deal, the cursor blink, the action bar and the phase 11
     * shutters; it restarts at 0 whenever one of these begins.
     */
    private int actionTimer = 0;
    /**
     * Frames left in the action bar's slide-in; drawNextRow counts it down, and each choice sets
     * it back to 5.
     */
    private int fadeTimer = 5;
    /**
     * Per seat, 1 once the seat is locked into a ready hand. Such a seat is never offered a pong,
     * kong or chow, and a marker is drawn for it. Seat 0's entry also starts the top bar
     * animation.
     */
    private int[] autoFlags = {0, 0, 0, 0};
    /**
     * Page of the info overlay in state 8, from 0 to 2. A key advances it, and a key on page 2
     * returns to state 5.
     */
    private int infoPage = 0;
    /**
     * Mode 0 scores as shown on the result screen; each state 7 pass moves them towards the final
     * totals while scoreDeltas runs down.
     */
    private int[] shownScores = new int[5];
    private int[] scoreDeltas = new int[5];
    /**
     * Set in state 7 once the match-ending conditions hold; nothing in this instance clears it
     * again.
     */
    private boolean matchOver = false;
    /**
     * Counts state 7 passes after matchOver. paintResults blinks eliminated seats by it, and the
     * continue panel waits until it passes 15.
     */
    private int endCounter = 0;
    /**
     * The three dice, each drawn with randomInt(0, 6) at the start of a hand.
     */
    private int dice1;
    private int dice2;
    private int dice3;
    /**
     * Defaults that evaluateSeat replaces from the level tables. State 0 gives every seat
     * initialScore in Upgrades before mode 0 replaces it with the level score.
     */
    private int basePoints;
    private int pointsPerTai;
    private int initialScore;
    /**
     * Copied from MenuScreen2.getCounters in state 0. Entry 0 sets how readily computer seats take
     * a win: 0 and 1 leave it to randomInt(0, 1), and any other value always takes it.
     */
    private static int[] levelCounts = new int[3];
    /**
     * claimActive runs the claim or win animation. claimType picks its kind for paintTileSlot,
     * claimFrom the acting seat and claimTarget the other seat.
     */
    private boolean claimActive;
    private int claimFrom;
    private int claimTarget;
    private int claimType;
    /**
     * Animation step counted by runAnimation from 0 to 25. paintTileSlot can move it straight to
     * 14, 25 or 26, which shortens the animation.
     */
    private int tick;
    /**
     * Counts the player's ticks while holding a drawn tile; each discard sets it back to 1.
     */
    private int idleCounter;
    /**
     * True while the player picks the tile to throw for a ready declaration. The cursor then only
     * stops on tiles with entries in waitsByDiscard.
     */
    private boolean choosing;
    /**
     * Indexed by tile value 0 to 36. Entry 0 counts the winning tiles left after throwing that
     * tile, and entries 1 on list them.
     */
    private int[][] waitsByDiscard;
    /**
     * Tile thrown in the current ready trial; countWinningTiles files its results under this
     * value.
     */
    private int trialTile;
    /**
     * Set when the player's ready declaration is confirmed. From then on a draw that does not win
     * queues FIRE with the cursor on row 16, so the drawn tile is thrown.
     */
    private boolean autoPlay;
    /**
     * True until state 7 has decided won or lost for this result, so that decision and its
     * counters run only once.
     */
    private boolean settlePending;
    private boolean roundOver;
    /**
     * Number of rounds in mode 0. State 0 sets it from GameState.roundCount, and the end test
     * compares roundsPlayed with roundLimit - 1.
     */
    private static int roundLimit = 8;
    static int roundsPlayed = 0;
    private static TileAnalyzer engine;
    /**
     * Mode from MenuScreen2.getMode. 0 plays with Upgrades seat points and a round limit, and 1
     * with GameState.playerPoints, opponent changes and a time bank.
     */
    private int gameType;
    /**
     * Set when the match ends; state 7 then goes to state 3 instead of dealing another hand.
     */
    private boolean leaveGame;
    /**
     * While set, paint draws banner 0 at frame bannerFrame; runScreen uses it for the three-second
     * pause when the time bank runs out.
     */
    private boolean waitingBeforeResult;
    private int bannerFrame;
    /**
     * prevScore keeps GameState.timeBank from before a win's reward, so the top bar shows the old
     * value in phase 12; lastScore is the reward shown on the continue panel.
     */
    private int prevScore;
    private int lastScore;
    /**
     * Shows the continue panel with lastScore on the result screen; state 7 clears it when a key
     * moves on.
     */
    private boolean showContinue;
    /**
     * lost and won are decided once per result in state 7 and pick the ending cue, the level
     * change and the animation paint draws.
     */
    private boolean lost;
    private boolean won;
    /**
     * While resultShowing is set, paint draws the ending animation at resultFrames, which state 7
     * counts up through 46 frames.
     */
    private boolean resultShowing;
    private int resultFrames;
    /**
     * Mode 1 scores as shown, counted one point per state 7 pass towards GameState.playerPoints.
     */
    private int[] playerScores;
    /**
     * Mode 1 change still to be counted into playerScores, copied from challengeDeltas.
     */
    private int[] pendingDeltas;
    /**
     * Mode 1 change per seat from evaluateSeat; its sign picks the digit style paintResults uses.
     */
    private int[] challengeDeltas;
    /**
     * New opponent ids built in state 7 when opponents run out of points; opponentsChanged makes
     * the next hand copy them and reload the seats.
     */
    private int[] nextOpponents;
    private boolean opponentsChanged;
    /**
     * Seat picked on the double-bet panel, from 0 to 3. A win on a discard from this seat, when it
     * is not 0, pays double.
     */
    private int hintSeat;
    /**
     * While set, paint shows lastDiscardTile in a bubble at the current seat; waitFrames clears it
     * after six ticks.
     */
    private boolean discardShown;
    private int lastDiscardTile;
    /**
     * finishing is set while runAnimation steps the other seats after a self-drawn win, and
     * finishingSeat names the seat being stepped.
     */
    private boolean finishing;
    private int finishingSeat;
    /**
     * Highlight state for the side figures: which seat is animated and in which pose. Only
     * setHighlight writes it, from updateHighlight and runAnimation.
     */
    private boolean highlight;
    private int highlightSeat;
    private int highlightPose;
    /**
     * Advanced by paint while seat 0 is locked ready; drawTopBar uses it for the rise of the ready
     * banner and then its two-frame loop.
     */
    private int animFrame;
    /**
     * Set when the player's mode 0 result must be written; state 7 calls
     * GameMenuScreen.recalculateScore once and clears it.
     */
    private boolean saveNeeded;
    /**
     * Set by evaluateSeat when the double-bet seat dealt in. The first FIRE on the scoring screen
     * then shows the summary panel instead of moving on.
     */
    private boolean doubled;
    private boolean isSummaryShown;
    /**
     * State 7 takes a key only after resultTicks passes resultDelay: 10 passes by default, 30 in
     * mode 0 and 40 once the match is over.
     */
    private int resultTicks;
    private int resultDelay;
    /**
     * Menu opened by the -6 soft key; after it closes, its current item decides whether the game
     * quits.
     */
    private MenuScreen currentScreen;

    /**
     * Gives a fresh hand its own fields and a new TileAnalyzer. levelCounts goes back to 1, 0, 1
     * here and is read from the menu only in state 0, so hands after the first run with these
     * values.
     */
    public Assets() {
        this.dice1 = 0;
        this.dice2 = 0;
        this.dice3 = 0;
        this.basePoints = 1000;
        this.pointsPerTai = 200;
        this.initialScore = 10000;
        this.claimActive = false;
        this.claimFrom = 0;
        this.claimTarget = 0;
        this.claimType = 0;
        this.tick = 0;
        this.idleCounter = 1;
        this.choosing = false;
        // 37 rows cover tile values 0 to 36; 44 columns leave room for the count plus the winning
        // tiles of any one trial.
        this.waitsByDiscard = new int[37][44];
        this.trialTile = 0;
        this.autoPlay = false;
        this.settlePending = true;
        this.roundOver = false;
        this.leaveGame = false;
        this.waitingBeforeResult = false;
        this.bannerFrame = 0;
        this.prevScore = 0;
        this.lastScore = 0;
        this.showContinue = false;
        this.lost = false;
        this.won = false;
        this.resultShowing = false;
        this.resultFrames = 0;
        this.playerScores = new int[5];
        this.pendingDeltas = new int[5];
        this.challengeDeltas = new int[4];
        this.nextOpponents = new int[4];
        this.opponentsChanged = false;
        this.hintSeat = 0;
        this.discardShown = false;
        this.lastDiscardTile = 0;
        this.finishing = false;
        this.finishingSeat = -1;
        this.highlight = false;
        this.highlightSeat = -1;
        this.highlightPose = -1;
        this.animFrame = 0;
        this.saveNeeded = false;
        this.doubled = false;
        this.isSummaryShown = false;
        this.resultTicks = 0;
        this.resultDelay = 10;
        Assets.engine = new TileAnalyzer();
        Assets.levelCounts[0] = 1;
        Assets.levelCounts[1] = 0;
        Assets.levelCounts[2] = 1;
        // Mode 1 forces roundLimit back to 8 even if an earlier instance left the static field at
        // another value.
        this.gameType = MenuScreen2.getMode();
        if (this.gameType == 1) {
            Assets.roundLimit = 8;
        }
    }

    /**
     * Runs on the display thread and draws from fields the game thread keeps changing. Cases 3, 5,
     * 6 and 7 catch any exception and print it, so a bad index in one frame drops the rest of that
     * frame without stopping the game.
     */
    protected final void paint(final Graphics graphics) {
        switch (Assets.state) {
            case 0 :
                return;
            case 1 :
                return;
            case 2 :
                // State 2 loads the table sheets, so only the soft keys are drawn.
                GameState.drawSoftKeys(graphics);
                return;
            case 3 :
                try {
                    // State 3 hands over to the game menu; only the background, border and soft
                    // keys are drawn.
                    GameState.drawBackground(graphics);
                    GameState.drawBorder(graphics);
                }
                catch (Exception ex) {
                    System.out.println(new StringBuffer()
                            .append("paint  CONST_CUSTOMIZE.GAME_STATUS_WIN Exception ==>> ").append(ex).toString());
                }
                GameState.drawSoftKeys(graphics);
                return;
            case 5 :
                try {
                    // The top bar gets animFrame rather than tick, so the ready banner only moves
                    // while this case keeps advancing animFrame at its end.
                    this.drawTopBar(graphics, GameState.roundWind, GameState.handCount, this.animFrame);
                    // Local copies keep the seat 2 test below on one set of highlight values for
                    // the whole frame.
                    final boolean lit = this.highlight;
                    final int litPose = this.highlightPose;
                    final int litSeat = this.highlightSeat;
                    final int frame = this.tick;
                    // Java's && binds tighter than ||, so this reads (lit and seat 2) or (lit,
                    // pose 9 and slot not 2).
                    Assets.animations[Assets.seatCharacters[3][0]].draw(graphics, 2, GameState.originX - 54, GameState.originY + 12 + 102);
                    // Poses 0 and 9 show frame 0 for three ticks of every four and frame 1 for
                    // one; pose 1 alternates frames 2 and 3 every two ticks; any other pose draws
                    // nothing here.
                    if (lit && litSeat == 2 || lit && litPose == 9 && this.activeSlot != 2) {
                        if (litPose != 0 && litPose != 9) {
                            if (litPose == 1) {
                                Assets.animations[Assets.seatCharacters[2][0] + 9].draw(graphics, frame % 4 < 2 ? 2 : 3, GameState.originX + 48, GameState.originY);
                            }
                        }
                        else {
                            Assets.animations[Assets.seatCharacters[2][0] + 9].draw(graphics, frame % 4 < 3 ? 0 : 1, GameState.originX + 48, GameState.originY);
                        }
                    }
                    else {
                        // An unlit seat 2 is drawn still at frame 1 from its base sprite.
                        Assets.animations[Assets.seatCharacters[2][0]].draw(graphics, 1, GameState.originX + 48, GameState.originY);
                    }
                    Assets.animations[Assets.seatCharacters[1][0]].draw(graphics, 2, GameState.originX + 150, GameState.originY + 12 + 102);
                    // The lower table edge is drawn in both the deal and play, under the hands.
                    Assets.drawBottomRow(graphics);
                    // Phase 2 is the deal: the hands grow in steps and no discard pile is drawn
                    // yet.
                    if (this.phase == 2) {
                        this.drawSideCharacters(graphics, this.highlight, this.highlightPose, this.highlightSeat, this.tick);
                        this.drawSlotRow(graphics, this.actionTimer);
                        // The hint panel waits until dealFrame reaches 24, then covers the middle of
                        // the table.
                        if (GameState.doubleRule && this.dealFrame >= 24) {
                            // The board is drawn before the panel so the panel covers the middle
                            // of the table.
                            this.drawBoardTiles(graphics);
                            BaseCanvas.resetGraphics(graphics);
                            BaseCanvas.setColor(graphics, 7256);
                            graphics.fillRect(GameState.originX + 12, GameState.originY + 96, 216, 96);
                            BaseCanvas.setColor(graphics, 0);
                            BaseCanvas.resetGraphics(graphics);
                            BaseCanvas.drawPanel(graphics, Assets.sprites[15], 0, GameState.originX + 12, GameState.originY + 96, 216, 96);
                            Assets.sprites[14].draw(graphics, 11, GameState.originX + 48, GameState.originY + 108);
                            // The marker moves 48 px left per seat: hintSeat 0 sits at x 168, 1 at
                            // 120, 2 at 72 and 3 at 24.
                            if (this.hintSeat == 0) {
                                Assets.sprites[14].draw(graphics, 6, GameState.originX + 156 + 12, GameState.originY + 156);
                            }
                            else if (this.hintSeat == 1) {
                                Assets.sprites[14].draw(graphics, 6, GameState.originX + 108 + 12, GameState.originY + 156);
                            }
                            else if (this.hintSeat == 2) {
                                Assets.sprites[14].draw(graphics, 6, GameState.originX + 60 + 12, GameState.originY + 156);
                            }
                            else if (this.hintSeat == 3) {
                                Assets.sprites[14].draw(graphics, 6, GameState.originX + 12 + 12, GameState.originY + 156);
                            }
                            // The four labels sit between the marker positions, at x 48, 96, 144
                            // and 192.
                            Assets.sprites[14].draw(graphics, 7, GameState.originX + 36 + 12, GameState.originY + 156);
                            Assets.sprites[14].draw(graphics, 9, GameState.originX + 84 + 12, GameState.originY + 156);
                            Assets.sprites[14].draw(graphics, 8, GameState.originX + 132 + 12, GameState.originY + 156);
                            Assets.sprites[14].draw(graphics, 10, GameState.originX + 180 + 12, GameState.originY + 156);
                        }
                    }
                    else {
                        // During play the discard pile is drawn first, so the hands and side
                        // figures cover it.
                        this.drawNumberRow(graphics);
                        this.drawBoardTiles(graphics);
                        this.drawSideCharacters(graphics, this.highlight, this.highlightPose, this.highlightSeat, this.tick);
                        // Phase 12 runs the claim animation: type 4 when a claim tile is set, type
                        // 8 with target 0 when discarder is -1.
                        if (this.phase == 12) {
                            if (this.claimActive) {
                                if (this.discarder != -1) {
                                    // updateHighlight runs before paintTileSlot in every painted frame, so
                                    // the animation only advances while the screen is being
                                    // repainted.
                                    this.updateHighlight(4, this.activeSlot, this.discarder, this.tick);
                                    this.paintTileSlot(graphics, 4, this.activeSlot, this.discarder, this.tick);
                                }
                                else {
                                    this.updateHighlight(8, this.activeSlot, 0, this.tick);
                                    this.paintTileSlot(graphics, 8, this.activeSlot, 0, this.tick);
                                }
                            }
                            // finishing is set by runAnimation after a self-drawn win. Pose 9 then
                            // animates every side seat except the winner.
                            if (this.finishing) {
                                this.updateHighlight(9, 0, 0, this.tick);
                            }
                        }
                        else if (this.discardShown) {
                            final int seat = this.currentSeat;
                            final int tile = this.lastDiscardTile;
                            // Each seat's bubble has its own position; seat 0's sits just above
                            // the player's hand.
                            if (seat == 1) {
                                Assets.sprites[7].draw(graphics, 9, GameState.originX + 168, GameState.originY + 102);
                            }
                            else if (seat == 2) {
                                Assets.sprites[7].draw(graphics, 9, GameState.originX + 84, GameState.originY + 78);
                            }
                            else if (seat == 3) {
                                Assets.sprites[7].draw(graphics, 9, GameState.originX, GameState.originY + 102);
                            }
                            else if (seat == 0) {
                                Assets.sprites[7].draw(graphics, 9, GameState.originX + 84, GameState.originY + 162);
                            }
                            // Tiles up to 36 show their own two glyphs, and any flower above 36
                            // shows glyph pair 37.
                            if (tile < 37) {
                                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[tile][0], GameState.originX + GameState.seatPositions[seat][0] + 6, GameState.originY + GameState.seatPositions[seat][1] + 6);
                                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[tile][1], GameState.originX + GameState.seatPositions[seat][0] + 6 + 30,
                                        GameState.originY + GameState.seatPositions[seat][1] + 6);
                            }
                            else if (tile > 36) {
                                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[37][0], GameState.originX + GameState.seatPositions[seat][0] + 6, GameState.originY + GameState.seatPositions[seat][1] + 6);
                                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[37][1], GameState.originX + GameState.seatPositions[seat][0] + 6 + 30,
                                        GameState.originY + GameState.seatPositions[seat][1] + 6);
                            }
                        }
                        else if (this.claimActive) {
                            this.updateHighlight(this.claimType, this.claimFrom, this.claimTarget, this.tick);
                            this.paintTileSlot(graphics, this.claimType, this.claimFrom, this.claimTarget, this.tick);
                        }
                        else if (this.choosing) {
                            this.drawSlotCounts(graphics, this.cursorIndex);
                        }
                        else if (this.phase == 11) {
                            final int step = this.actionTimer;
                            int leftOffset = 0;
                            int rightOffset = 0;
                            if (step == 0) {
                                leftOffset = 2;
                            }
                            else if (step == 1) {
                                leftOffset = 0;
                            }
                            else if (step == 2) {
                                leftOffset = -1;
                            }
                            else if (step == 3) {
                                leftOffset = 0;
                                rightOffset = 0;
                            }
                            else if (step == 4) {
                                rightOffset = 2;
                            }
                            else if (step == 5) {
                                rightOffset = 0;
                            }
                            else if (step == 6) {
                                rightOffset = -1;
                            }
                            else if (step == 7) {
                                rightOffset = 0;
                            }
                            Assets.sprites[1].draw(graphics, 14, GameState.originX + 72, GameState.originY + 96 + leftOffset * 6);
                            if (step >= 3) {
                                Assets.sprites[1].draw(graphics, 15, GameState.originX + 120, GameState.originY + 96 + rightOffset * 6);
                            }
                        }
                        else if (this.canKong || this.canWin || this.canPong || this.canChow || this.canTing) {
                            this.drawNextRow(graphics);
                        }
                        // While a computer claim is queued, each painted frame points claimTarget
                        // at the current seat.
                        if (this.pendingAction != 0) {
                            this.claimTarget = this.currentSeat;
                        }
                        BaseCanvas.resetGraphics(graphics);
                        BaseCanvas.setColor(graphics, 16711680);
                    }
                    // The double-bet marker stays over the chosen seat for the whole hand, except
                    // for the player.
                    if (GameState.doubleRule && this.hintSeat > 0) {
                        if (this.hintSeat == 1) {
                            Assets.sprites[14].draw(graphics, 12, GameState.originX + 180, GameState.originY + 24);
                        }
                        else if (this.hintSeat == 2) {
                            Assets.sprites[14].draw(graphics, 12, GameState.originX + 132, GameState.originY);
                        }
                        else if (this.hintSeat == 3) {
                            Assets.sprites[14].draw(graphics, 12, GameState.originX + 36, GameState.originY + 24);
                        }
                    }
                    // The time-bank banner is drawn over everything else during its three-second
                    // pause.
                    if (this.waitingBeforeResult) {
                        GameState.drawBanner(graphics, 0, this.bannerFrame);
                    }
                    // animFrame grows once per painted frame, so the banner's rise depends on how
                    // often paint runs.
                    if (this.autoFlags[0] == 1) {
                        this.animFrame++;
                    }
                    GameState.drawSoftKeys(graphics);
                    return;
                }
                catch (Exception ex) {
                    // On failure the seats' character ids are printed, since a missing sprite for
                    // one of them is a likely cause.
                    for (int seat = 0; seat < 4; seat++) {
                        System.out.println(new StringBuffer().append(" ").append(Assets.seatCharacters[seat][0]).toString());
                    }
                    return;
                }
            // State 6 shows the winning hand and its scoring items: the winner's row, portrait,
            // one page of three items and arrows when more pages exist.
            case 6 :
                try {
                    for (int col = 0; col < 10; ++col) {
                        Assets.sprites[12].draw(graphics, 0, GameState.originX + col * 24, GameState.originY - 12);
                    }
                    for (int col = 0; col < 10; ++col) {
                        Assets.sprites[12].draw(graphics, 0, GameState.originX + col * 24, GameState.originY + 162);
                    }
                    // Seat 0 has no figure, so its row is drawn 24 px further left.
                    if (this.activeSlot != 0) {
                        Assets.animations[Assets.seatCharacters[this.activeSlot][0]].draw(graphics, 0, GameState.originX - 48, GameState.originY - 24);
                    }
                    if (this.activeSlot != 0) {
                        this.paintRow(graphics, this.activeSlot, 0, 0);
                    }
                    else {
                        this.paintRow(graphics, this.activeSlot, 0, -24);
                    }
                    if (this.activeSlot != 0) {
                        Assets.animations[8].draw(graphics, Assets.seatCharacters[this.activeSlot][0], GameState.originX + 54, GameState.originY + 24);
                    }
                    else {
                        Assets.sprites[17].draw(graphics, 0, GameState.originX + 30, GameState.originY + 24);
                    }
                    this.paintTilePanel(graphics, this.pageIndex);
                    // itemCount - 2 is the last item's index because the final entry is the total.
                    // With itemCount 5, page 0 shows items 0 to 2 and a down arrow, since 3 >= 3.
                    if (this.pageIndex >= 1) {
                        Assets.sprites[2].draw(graphics, 19, GameState.originX + 204, GameState.originY + 90);
                    }
                    if (this.itemCount - 2 >= 3 * (this.pageIndex + 1)) {
                        Assets.sprites[2].draw(graphics, 20, GameState.originX + 204, GameState.originY + 180);
                    }
                    // The summary panel appears after a doubled win's first FIRE, until the next
                    // FIRE settles the hand.
                    if (this.isSummaryShown) {
                        BaseCanvas.setColor(graphics, 4915225);
                        graphics.fillRect(GameState.originX + 60, GameState.originY + 96, 120, 72);
                        BaseCanvas.setColor(graphics, 0);
                        BaseCanvas.drawPanel(graphics, Assets.sprites[15], 0, GameState.originX + 60, GameState.originY + 96, 120, 72);
                        GameState.uiSprites[1].draw(graphics, 40, GameState.originX + 72, GameState.originY + 108);
                        GameState.uiSprites[1].draw(graphics, 41, GameState.originX + 72, GameState.originY + 132);
                    }
                    GameState.drawSoftKeys(graphics);
                    GameState.drawSoftKeys(graphics);
                    return;
                }
                catch (Exception ex) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_WIN Exception");
                    return;
                }
            // paintResults draws the score table; once a win or loss is decided, the ending
            // animation is drawn from resultFrames.
            case 7 :
                try {
                    this.paintResults(graphics);
                    if (this.resultShowing) {
                        if (this.lost) {
                            final int i = this.resultFrames;
                            // The index is clamped at 8: resultFrames 6 gives step -8, so y is
                            // -48, and 14 or more holds step 16, so y is 96.
                            final int[] ySteps = { -8, -2, 2, 6, 10, 14, 18, 15, 16, 16, 16 };
                            if (this.lost) {
                                GameState.drawResult(graphics, i, 0);
                                if (i >= 6) {
                                    Assets.sprites[18].draw(graphics, 1, GameState.originX + 48, GameState.originY + 6 * ySteps[(i - 6 <= 8) ? (i - 6) : 8]);
                                }
                            }
                            else if (this.won) {
                                GameState.drawResult(graphics, i, 1);
                            }
                        }
                        else if (this.won) {
                            GameState.drawBanner(graphics, 1, this.resultFrames);
                        }
                    }
                    GameState.drawSoftKeys(graphics);
                    return;
                }
                catch (Exception ex) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_SHOW_RESULT ==> Exception");
                    System.out.println(new StringBuffer().append("Exception e == > ").append(ex).toString());
                    return;
                }
            // State 8 is the info overlay; paintGame draws the page chosen by infoPage.
            case 8 :
                this.paintGame(graphics);
                GameState.drawSoftKeys(graphics);
                break;
            default :
                break;
        }
    }

    /**
     * Runs on the game thread and drives the whole flow: each pass of the outer loop handles one
     * state, and returning a BaseCanvas ends this screen. In state 5 the inner loop plays one hand
     * tick by tick and calls runStateMachine after each tick to apply input. A new Assets starts
     * the next hand with fresh per-hand fields, and a MenuScreen leaves the game.
     */
    protected final BaseCanvas runScreen() {
        System.gc();
        while (true) {
            switch (state) {
                case 0:
                    {
                        // The menu's three counters become levelCounts for the first hand; each
                        // constructor resets levelCounts to 1, 0, 1 for later hands.
                        int[] counters = MenuScreen2.getCounters();
                        for (int i = 0; i < 3; i++) {
                            levelCounts[i] = counters[i];
                        }
                        // All four seats start level. In mode 0 the level table overrides this, so
                        // a table value of 500 with roundCount 4 gives every seat 2000.
                        int startScore = initialScore;
                        Upgrades.seat3Points = startScore;
                        Upgrades.seat2Points = startScore;
                        Upgrades.seat1Points = startScore;
                        Upgrades.seat0Points = startScore;
                        // Round wind, hand number, dealer streak and dealer all start at 0, so
                        // seat 0 deals the first hand.
                        GameState.roundWind = 0;
                        GameState.handCount = 0;
                        GameState.dealerStreak = 0;
                        Upgrades.dealer = 0;
                        // A new match starts the run's counts again; a resumed run enters at state 1.
                        Upgrades.handsWon = Upgrades.selfDrawWins = Upgrades.dealInCount = Upgrades.bestHandValue = 0;
                        if (gameType == 0) {
                            int levelScore = GameState.levelScores[GameState.levelIndex][2] * GameState.roundCount;
                            Upgrades.seat3Points = levelScore;
                            Upgrades.seat2Points = levelScore;
                            Upgrades.seat1Points = levelScore;
                            Upgrades.seat0Points = levelScore;
                            // roundLimit and roundsPlayed are static, so this limit holds for
                            // every hand of the match.
                            roundLimit = GameState.roundCount;
                        }
                        state = 1;
                        continue;
                    }
                case 1:
                    {
                        // Both modes restart the tick counter and enter the deal phase here,
                        // before any sheet is loaded.
                        actionTimer = 0;
                        phase = 2;
                        // Mode 1 goes through state 2 to load the board. Mode 0 jumps straight to
                        // state 5 after copying the reel table into seatCharacters.
                        if (gameType == 1) {
                            SoundPlayer.stopCurrent();
                            state = 2;
                            // Mode 1 takes each seat's six columns from the player table for its
                            // opponent id.
                            loadSeatCharacters();
                        } else if (gameType == 0) {
                            SoundPlayer.stopCurrent();
                            state = 5;
                            // Menu and record sheets and the character sprites are freed before
                            // the table sheet is loaded.
                            GameState.freeMenuSheets(-1);
                            GameState.freeRecordSheets(-1);
                            clearCharacterSprites(-1);
                            GameState.loadSheets(3, null);
                            // Mode 0 seats come from the reel board's table, six columns per seat.
                            int[][] table = ReelBoard.getTable();
                            for (int i = 0; i < 4; i++) {
                                for (int j = 0; j < 6; j++) {
                                    seatCharacters[i][j] = table[i][j];
                                }
                            }
                        }
                        // The engine must see the same per-seat flags as seatCharacters, because later
                        // steps compare the two tables column by column.
                        for (int i = 0; i <= 3; i++) {
                            for (int j = 0; j <= 5; j++) {
                                engine.flags[i][j] = seatCharacters[i][j];
                            }
                        }
                        // loadCharacterSprites clears all 17 entries first, so mode 1's second
                        // load in state 2 replaces these.
                        loadCharacterSprites(seatCharacters, 2, null);
                        continue;
                    }
                case 2:
                    // State 2 frees the menu sheets, reloads the seats and loads sheets 2 and 3
                    // before play starts.
                    GameState.freeMenuSheets(-1);
                    GameState.freeRecordSheets(-1);
                    clearCharacterSprites(-1);
                    loadCharacterSprites(seatCharacters, 2, null);
                    GameState.loadSheets(2, null);
                    // Keys pressed while loading are dropped, so they are not taken as moves in
                    // the first hand.
                    BaseCanvas.clearKeys();
                    actionTimer = 0;
                    state = 5;
                    GameState.loadSheets(3, null);
                    continue;
                case 3:
                    // Opens GameMenuScreen with argument 1 in mode 0 and 0 in mode 1, then moves
                    // to state 10, which resets the match and returns to the menu.
                    if (gameType == 0) {
                        BaseCanvas.showScreen(new GameMenuScreen(1));
                    } else if (gameType == 1) {
                        BaseCanvas.showScreen(new GameMenuScreen(0));
                    }
                    state = 10;
                    GameState.loadSheets(1, null);
                    continue;
                case 5:
                    {
                        // Mode 1 copies the run's stats and saves them with hasSave set at the
                        // start of every hand.
                        if (gameType == 1) {
                            GameMenuScreen.pullStatsFromGame();
                            PlayerStats.hasSave = true;
                            GameMenuScreen.persistRun(true);
                        }
                        SoundPlayer.stopCurrent();
                        // Sets the two soft key labels for play; runStateMachine handles their key
                        // codes -6 and -7.
                        setSoftKeys("選單", "資訊");
                        dice1 = BaseCanvas.randomInt(0, 6);
                        dice2 = BaseCanvas.randomInt(0, 6);
                        dice3 = BaseCanvas.randomInt(0, 6);
                        diceTotal = dice1 + dice2 + dice3;
                        // Example: dice 2, 3 and 4 total 9, so dealerSeat is 8 % 4 = 0.
                        dealerSeat = (diceTotal - 1) % 4;
                        // build the wall: 136 suited and honour tiles, then the flowers 40..47
                        wall[0] = 144;
                        for (int i = 0; i < 136; i++) {
                            // i / 4 gives one of 34 kinds, four copies each; kind / 9 becomes the
                            // tens digit and kind % 9 the units. For example i = 40 is kind 10,
                            // suit 1, rank 1, value 11, and kinds 27 to 33 become 30 to 36.
                            wall[i + 1] = i / 4 / 9 * 10 + (i / 4 - i / 4 / 9 * 9);
                        }
                        for (int i = 137; i < 145; i++) {
                            // Entries 137 to 144 hold one of each flower, from 137 - 97 = 40 up to
                            // 47.
                            wall[i] = i - 97;
                        }
                        // Only the flower counts are reset; the values in rows 1 to 8 are
                        // overwritten as new flowers arrive.
                        for (int i = 0; i < 4; i++) {
                            meldSlots[i] = 0;
                            flowerTiles[0][i] = 0;
                        }
                        canTing = false;
                        justDrew = false;
                        canPong = false;
                        canKong = false;
                        canWin = false;
                        canChow = false;
                        finished = false;
                        selection = 0;
                        drawPhase = 0;
                        discards[0] = 0;
                        // Pass is preselected in the action bar, and the cursor starts on the
                        // drawn tile in row 16.
                        selectedOption = 5;
                        cursorIndex = 16;
                        // The hand opens with Upgrades.dealer to move.
                        this.currentSeat = Upgrades.dealer;
                        hintTiles[0] = 0;
                        activeSlot = 0;
                        discarder = 0;
                        selection = 0;
                        // deal 16 tiles to every seat
                        wallIndex = wall[0] - 16;
                        // Seats 1 to 3 are dealt before seat 0. The 64 draws leave wall[0] at 80
                        // and wallIndex at 128 - 64 = 64, before flowers are replaced.
                        for (int seat = 1; seat < 4; seat++) {
                            for (int slot = 0; slot < 16; slot++) {
                                board[slot][seat] = drawTile();
                            }
                        }
                        for (int slot = 0; slot < 16; slot++) {
                            board[slot][0] = drawTile();
                        }
                        // Each pass runs one tick of the current phase, then applies input through
                        // runStateMachine. State 7 or 6 breaks out to settle or score the hand,
                        // and state 10 ends the loop.
                        do {
                            switch (phase) {
                                case 1:
                                    {
                                        // Phase 1 only waits; runStateMachine resets dealFrame
                                        // while it lasts.
                                        BaseCanvas.sleep(400L);
                                        break;
                                    }
                                case 2:
                                    {
                                        // The deal runs for 24 ticks, with replaceFlowers at tick 11.
                                        // With the double-bet rule the player's choice starts play.
                                        if (dealFrame < 24) {
                                            dealFrame++;
                                            // drawSlotRow, driven by actionTimer, shows the flower
                                            // bubbles for seats 0 to 3 from tick 11 to 22, after
                                            // this replacement.
                                            if (dealFrame == 11) {
                                                replaceFlowers();
                                            }
                                        } else if (!GameState.doubleRule) {
                                            phase = 5;
                                            actionTimer = 0;
                                        }
                                        actionTimer++;
                                        BaseCanvas.sleep(100L);
                                        break;
                                    }
                                // Phase 3 only waits between ticks.
                                case 3:
                                    {
                                        BaseCanvas.sleep(100L);
                                        break;
                                    }
                                case 5:
                                    // A running action effect holds up every turn until
                                    // runAnimation finishes it.
                                    if (claimActive) {
                                        runAnimation();
                                    } else if (pendingAction != 0) {
                                        if (pendingAction == 5) {
                                            SoundPlayer.stopCurrent();
                                            sounds[2].play(1);
                                        } else if (!autoPlay) {
                                            sounds[1].play(1);
                                        }
                                        BaseCanvas.sleep(400L);
                                        switch (pendingAction) {
                                            // The claiming seat takes the discard into a pong and
                                            // must discard next, so the turn jumps to it.
                                            case 1:
                                                this.currentSeat = selection;
                                                selection = -1;
                                                takeTile(this.currentSeat);
                                                claimType = 1;
                                                claimFrom = this.currentSeat;
                                                claimActive = true;
                                                break;
                                            // placeTile makes a kong from the discard and sets
                                            // drawPhase 0, so the claiming seat draws a
                                            // replacement next.
                                            case 2:
                                                this.currentSeat = selection;
                                                selection = -1;
                                                placeTile(this.currentSeat);
                                                claimType = 2;
                                                claimFrom = this.currentSeat;
                                                claimActive = true;
                                                break;
                                            // declareMeld uses the seat's own tiles, so
                                            // currentSeat stays the same.
                                            case 3:
                                                declareMeld(this.currentSeat);
                                                claimType = 7;
                                                claimFrom = this.currentSeat;
                                                claimActive = true;
                                                break;
                                            case 4:
                                                {
                                                    // chow: complete a run with the last discard
                                                    this.currentSeat = selection;
                                                    selection = -1;
                                                    int seat = this.currentSeat;
                                                    // The claimed tile is the latest discard, which is
                                                    // still counted in discards until the decrement
                                                    // below.
                                                    int tile = this.discards[discards[0]];
                                                    // Three shapes are tried: tile-2 with tile-1, tile-1
                                                    // with tile+1, and tile+1 with tile+2. The tile % 10
                                                    // tests keep a rank 0 or 1 tile from pairing with a
                                                    // lower suit, for example tile 11 with 9.
                                                    boolean hasTwoBelow = false;
                                                    boolean hasOneBelow = false;
                                                    for (int slot = meldSlots[seat]; slot < 16; slot++) {
                                                        int held = board[slot][seat];
                                                        if (tile % 10 > 1 && tile - held == 2) {
                                                            hasTwoBelow = true;
                                                        }
                                                        if (tile % 10 > 0 && tile - held == 1) {
                                                            hasOneBelow = true;
                                                        }
                                                    }
                                                    // Each branch moves the first two hand rows into the
                                                    // places of the two needed tiles and row meldSlots+2
                                                    // into row 16, then writes the meld. The claimed
                                                    // tile always goes in the meld's middle row.
                                                    if (hasOneBelow) {
                                                        if (hasTwoBelow) {
                                                            for (int slot = meldSlots[seat]; slot < 16; slot++) {
                                                                if (board[slot][seat] == tile - 2) {
                                                                    board[slot][seat] = board[meldSlots[seat]][seat];
                                                                    break;
                                                                }
                                                            }
                                                            for (int slot = meldSlots[seat] + 1; slot < 16; slot++) {
                                                                if (board[slot][seat] == tile - 1) {
                                                                    board[slot][seat] = board[meldSlots[seat] + 1][seat];
                                                                    break;
                                                                }
                                                            }
                                                            board[16][seat] = board[meldSlots[seat] + 2][seat];
                                                            board[meldSlots[seat]][seat] = tile - 2;
                                                            board[meldSlots[seat] + 1][seat] = tile;
                                                            board[meldSlots[seat] + 2][seat] = tile - 1;
                                                            meldSlots[seat] += 3;
                                                        } else {
                                                            for (int slot = meldSlots[seat]; slot < 16; slot++) {
                                                                if (board[slot][seat] == tile - 1) {
                                                                    board[slot][seat] = board[meldSlots[seat]][seat];
                                                                    break;
                                                                }
                                                            }
                                                            for (int slot = meldSlots[seat] + 1; slot < 16; slot++) {
                                                                if (board[slot][seat] == tile + 1) {
                                                                    board[slot][seat] = board[meldSlots[seat] + 1][seat];
                                                                    break;
                                                                }
                                                            }
                                                            board[16][seat] = board[meldSlots[seat] + 2][seat];
                                                            board[meldSlots[seat]][seat] = tile - 1;
                                                            board[meldSlots[seat] + 1][seat] = tile;
                                                            board[meldSlots[seat] + 2][seat] = tile + 1;
                                                            meldSlots[seat] += 3;
                                                        }
                                                    } else {
                                                        for (int slot = meldSlots[seat]; slot < 16; slot++) {
                                                            if (board[slot][seat] == tile + 1) {
                                                                board[slot][seat] = board[meldSlots[seat]][seat];
                                                                break;
                                                            }
                                                        }
                                                        for (int slot = meldSlots[seat] + 1; slot < 16; slot++) {
                                                            if (board[slot][seat] == tile + 2) {
                                                                board[slot][seat] = board[meldSlots[seat] + 1][seat];
                                                                break;
                                                            }
                                                        }
                                                        board[16][seat] = board[meldSlots[seat] + 2][seat];
                                                        board[meldSlots[seat]][seat] = tile + 1;
                                                        board[meldSlots[seat] + 1][seat] = tile;
                                                        board[meldSlots[seat] + 2][seat] = tile + 2;
                                                        meldSlots[seat] += 3;
                                                    }
                                                    // Sorting includes row 16, so the extra tile joins
                                                    // the hand before the discard choice.
                                                    sortRange(seat, meldSlots[seat], 16);
                                                    // The claiming seat now holds 14 concealed tiles in
                                                    // rows meldSlots to 16 and must discard one.
                                                    drawPhase = 1;
                                                    // The claimed tile leaves the pile only after all
                                                    // reads of discards[discards[0]] above.
                                                    discards[0]--;
                                                    this.currentSeat = seat;
                                                    claimType = 0;
                                                    claimFrom = this.currentSeat;
                                                    claimActive = true;
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        pendingAction = 0;
                                    } else if (this.currentSeat != 0) {
                                        // computer-controlled seat
                                        if (justDrew) {
                                            justDrew = false;
                                            drawPhase = 0;
                                        } else if (drawPhase == 0) {
                                            // The drawn tile goes in row 16, outside the hand rows
                                            // the engine sorts.
                                            drawPhase = 1;
                                            board[16][currentSeat] = drawTile();
                                            currentValue = board[16][currentSeat];
                                            // tiles above 39 are flowers: set them aside
                                            if (board[16][currentSeat] > 39) {
                                                lastDiscardTile = board[16][currentSeat];
                                                discardShown = true;
                                                waitFrames();
                                                flowerTiles[0][currentSeat]++;
                                                flowerTiles[flowerTiles[0][currentSeat]][currentSeat] = board[16][currentSeat];
                                                justDrew = true;
                                                // Eight flowers win outright. Seven win when another
                                                // seat holds exactly one, and checkSevenFlowersWin
                                                // sets the winner and the seat that pays.
                                                if (flowerTiles[0][currentSeat] == 8) {
                                                    evaluateSeat(currentSeat);
                                                    discarder = -1;
                                                } else if (checkSevenFlowersWin()) {
                                                    evaluateSeat(currentSeat);
                                                }
                                                // The flower may have used the last draw; phase 11
                                                // then ends the hand with no replacement drawn.
                                                if (wallIndex == 0) {
                                                    phase = 11;
                                                    actionTimer = 0;
                                                }
                                            }
                                        } else if (currentSeatWins()) {
                                            // A computer seat that can win on its own draw takes
                                            // it when randomInt(0, 1) returns 0 if levelCounts[0]
                                            // is 0 or 1, and always otherwise. A declined win is
                                            // tried again on the next tick, since drawPhase stays
                                            // 1.
                                            if (levelCounts[0] == 0) {
                                                if (BaseCanvas.randomInt(0, 1) == 0) {
                                                    evaluateSeat(currentSeat);
                                                    discarder = -1;
                                                }
                                            } else if (levelCounts[0] == 1) {
                                                if (BaseCanvas.randomInt(0, 1) == 0) {
                                                    evaluateSeat(currentSeat);
                                                    discarder = -1;
                                                }
                                            } else {
                                                evaluateSeat(currentSeat);
                                                discarder = -1;
                                            }
                                        } else {
                                            // The labelled block gives hasKong a single value:
                                            // four copies among rows meldSlots to 16, or a melded
                                            // triple whose fourth copy is held, both only while
                                            // the wall counter is above 0.
                                            boolean hasKong;
                                            findKong: {
                                                if (wallIndex != 0) {
                                                    for (int slot = meldSlots[currentSeat]; slot <= 14; slot++) {
                                                        if (countTiles(currentSeat, board[slot][currentSeat], meldSlots[currentSeat], 16) == 4) {
                                                            hasKong = true;
                                                            break findKong;
                                                        }
                                                    }
                                                    for (int slot = 0; slot < meldSlots[currentSeat]; slot += 3) {
                                                        if (board[slot][currentSeat] == board[slot + 1][currentSeat]
                                                                && board[slot][currentSeat] == board[slot + 2][currentSeat]
                                                                && countTiles(currentSeat, board[slot][currentSeat], meldSlots[currentSeat], 16)
                                                                == 1) {
                                                            hasKong = true;
                                                            break findKong;
                                                        }
                                                    }
                                                }
                                                hasKong = false;
                                            }
                                            if (hasKong) {
                                                pendingAction = 3;
                                            } else {
                                                if (!autoPlay) {
                                                    SoundPlayer.stopCurrent();
                                                    sounds[8].play(1);
                                                }
                                                // currentValue is taken before the discard so the
                                                // panel shows the tile the seat drew.
                                                currentValue = board[16][currentSeat];
                                                int discardIndex = -1;
                                                // A seat already marked ready skips chooseDiscard.
                                                // discardIndex then stays -1 and becomes 16, so it
                                                // throws the drawn tile.
                                                if (seatCharacters[currentSeat][1] != 1) {
                                                    sortRange(currentSeat, meldSlots[currentSeat], 16);
                                                    discardIndex = engine.chooseDiscard(currentSeat, board, meldSlots);
                                                    if (engine.flags[currentSeat][1] == 1) {
                                                        seatCharacters[currentSeat][1] = 1;
                                                    } else if (engine.flags[currentSeat][2] == 1) {
                                                        seatCharacters[currentSeat][2] = 1;
                                                    }
                                                }
                                                if (discardIndex < 0) {
                                                    discardIndex = 16;
                                                }
                                                // The engine records the discard before the board
                                                // changes, while the tile is still at discardIndex.
                                                engine.recordDiscard(currentSeat, board[discardIndex][currentSeat]);
                                                discards[0]++;
                                                discards[discards[0]] = board[discardIndex][currentSeat];
                                                // The drawn tile fills the thrown tile's row, and
                                                // rows up to 15 are resorted. When row 16 itself is
                                                // thrown, it is copied onto itself.
                                                board[discardIndex][currentSeat] = board[16][currentSeat];
                                                drawPhase = 0;
                                                sortRange(currentSeat, meldSlots[currentSeat], 15);
                                                lastDiscardTile = discards[discards[0]];
                                                discardShown = true;
                                                waitFrames();
                                                // The column 1 flag stands only if countWinningTiles finds
                                                // at least one tile. Otherwise it is cleared, and
                                                // autoFlags keeps the sound from repeating.
                                                if (seatCharacters[currentSeat][1] == 1 && autoFlags[currentSeat] == 0) {
                                                    if (countWinningTiles(currentSeat) >= 1) {
                                                        autoFlags[currentSeat] = 1;
                                                        if (!autoPlay) {
                                                            sounds[1].play(1);
                                                        }
                                                    } else {
                                                        seatCharacters[currentSeat][1] = 0;
                                                    }
                                                }
                                                // The discarding seat becomes the target of any
                                                // claim on this tile.
                                                claimTarget = currentSeat;
                                                discarder = currentSeat;
                                                // findWinningSeat also opens the player's win offer,
                                                // with phase 9 and canWin, when seat 0 can win on
                                                // this discard.
                                                int claimer = findWinningSeat();
                                                boolean chowClaimed = false;
                                                // Seat 0's win is left to the player's offer;
                                                // computer claimers are decided here.
                                                if (claimer != -1 && claimer != 0) {
                                                    if (seatCharacters[claimer][5] == 1 && seatCharacters[claimer][1] == 1) {
                                                        if (countWinningTiles(claimer) < 6) {
                                                            if (countWinningTiles(claimer) == 5) {
                                                                if (BaseCanvas.randomInt(0, 10) % 2 == 0) {
                                                                    evaluateSeat(claimer);
                                                                }
                                                            } else if (levelCounts[0] == 0) {
                                                                if (BaseCanvas.randomInt(0, 1) == 0) {
                                                                    evaluateSeat(claimer);
                                                                }
                                                            } else if (levelCounts[0] == 1) {
                                                                if (BaseCanvas.randomInt(0, 1) == 0) {
                                                                    evaluateSeat(claimer);
                                                                }
                                                            } else {
                                                                evaluateSeat(claimer);
                                                            }
                                                        }
                                                    } else if (BaseCanvas.randomInt(0, 1) == 0) {
                                                        evaluateSeat(claimer);
                                                    }
                                                }
                                                // Phase 12 skips every pong, kong or chow offer on
                                                // this discard.
                                                if (phase != 12) {
                                                    boolean pongOffered = tryOfferPong(claimer);
                                                    boolean kongOffered = tryOfferKong(claimer);
                                                    // && binds tighter than ||, so a chow is offered
                                                    // when no pong was offered, or when seat 3 discarded
                                                    // while canPong is set.
                                                    if (currentSeat == 3 && canPong || !pongOffered) {
                                                        chowClaimed = tryOfferChow();
                                                    }
                                                    // With no offer or claim from this discard the turn
                                                    // passes on, wrapping seat 3 to 0, and the next seat
                                                    // must draw.
                                                    if (!canChow && !canKong && !canPong && !canWin && !canTing && !pongOffered
                                                            && !kongOffered && !chowClaimed) {
                                                        currentSeat = ++currentSeat % 4;
                                                        selection = -1;
                                                        drawPhase = 0;
                                                    }
                                                }
                                            }
                                        }
                                    } else if (drawPhase == 0) {
                                        // the player's own draw
                                        drawPhase = 1;
                                        board[16][0] = drawTile();
                                        if (board[16][0] > 39) {
                                            // currentSeat is 0 on this path, so the bubble shows
                                            // the player's flower.
                                            lastDiscardTile = board[16][this.currentSeat];
                                            discardShown = true;
                                            waitFrames();
                                            flowerTiles[0][0]++;
                                            flowerTiles[flowerTiles[0][0]][0] = board[16][0];
                                            // drawPhase goes back to 0, so the next tick draws the
                                            // replacement.
                                            drawPhase = 0;
                                            if (flowerTiles[0][0] == 8) {
                                                evaluateSeat(0);
                                                discarder = -1;
                                            } else if (checkSevenFlowersWin()) {
                                                evaluateSeat(0);
                                            }
                                            if (wallIndex == 0) {
                                                phase = 11;
                                                actionTimer = 0;
                                            }
                                        }
                                        // For a flower currentValue stays above 39, which keeps
                                        // the phase 7 test below from firing.
                                        currentValue = board[16][this.currentSeat];
                                        // In auto play only a win is offered; every other draw is
                                        // thrown on the next input pass.
                                        if (autoPlay) {
                                            canWin = currentSeatWins();
                                            if (!canWin) {
                                                // Auto play without a win fakes FIRE so the
                                                // player's normal input handling takes the turn.
                                                BaseCanvas.gameAction = Canvas.FIRE;
                                            }
                                        } else {
                                            // Unlike the computer search, every possible kong is
                                            // listed in kongTiles. Counting from each slot to 16
                                            // reaches 4 only at the first of four equal tiles in
                                            // the sorted hand, so each kong is listed once.
                                            boolean kongAvailable;
                                            if (wallIndex == 0) {
                                                kongAvailable = false;
                                            } else {
                                                kongTiles[0] = 0;
                                                boolean found = false;
                                                for (int slot = meldSlots[currentSeat]; slot <= 14; slot++) {
                                                    if (countTiles(currentSeat, board[slot][currentSeat], slot, 16) == 4) {
                                                        found = true;
                                                        kongTiles[0]++;
                                                        kongTiles[kongTiles[0]] = board[slot][currentSeat];
                                                    }
                                                }
                                                for (int slot = 0; slot < meldSlots[currentSeat]; slot += 3) {
                                                    if (board[slot][currentSeat] == board[slot + 1][currentSeat]
                                                            && board[slot][currentSeat] == board[slot + 2][currentSeat]
                                                            && countTiles(currentSeat, board[slot][currentSeat], meldSlots[currentSeat], 16) == 1) {
                                                        found = true;
                                                        kongTiles[0]++;
                                                        kongTiles[kongTiles[0]] = board[slot][currentSeat];
                                                    }
                                                }
                                                kongAvailable = found;
                                            }
                                            canKong = kongAvailable;
                                            canWin = currentSeatWins();
                                            // The engine's discard choice is run only to refresh
                                            // its ready flags; the returned index is not used for
                                            // the player.
                                            if (seatCharacters[this.currentSeat][1] != 1) {
                                                engine.clearReady(this.currentSeat);
                                                engine.chooseDiscard(this.currentSeat, board, meldSlots);
                                                if (engine.flags[this.currentSeat][1] == 1) {
                                                    seatCharacters[this.currentSeat][1] = 1;
                                                } else if (engine.flags[this.currentSeat][2] == 1) {
                                                    seatCharacters[this.currentSeat][2] = 1;
                                                }
                                            }
                                            if (seatCharacters[this.currentSeat][1] == 1) {
                                                canTing = true;
                                            }
                                        }
                                        // Waiting in phase 7 for the player's choice is skipped
                                        // for flowers.
                                        if (currentValue < 40 && (canKong || canWin || canTing)) {
                                            phase = 7;
                                        }
                                    }
                                    // idleCounter only grows while the player holds a drawn tile.
                                    if (this.currentSeat == 0 && drawPhase == 1) {
                                        idleCounter++;
                                    }
                                    actionTimer++;
                                    // The ready bonuses can be granted only while eight or fewer
                                    // tiles have been discarded.
                                    if (this.discards[0] <= 8) {
                                        if (this.discards[0] == 1 && seatCharacters[Upgrades.dealer][1] == 1) {
                                            readyFlags[Upgrades.dealer][0] = 1;
                                        } else {
                                            for (int i = 0; i <= 3; i++) {
                                                if (meldSlots[i] == 0 && seatCharacters[i][1] == 1 && readyFlags[i][0] != 1) {
                                                    readyFlags[i][1] = 1;
                                                }
                                            }
                                        }
                                    }
                                    if (state != 10) {
                                        if (gameType == 1) {
                                            // Only the player's thinking time is charged: seat 0
                                            // holding a drawn tile outside the info overlay.
                                            if (this.currentSeat == 0 && drawPhase == 1 && state != 8) {
                                                TileAnalyzer.tickTimeBank();
                                            }
                                            // When the time bank runs out in mode 1, the game waits 30
                                            // ticks (about 3 s) and then settles the match in
                                            // state 7.
                                            if (GameState.timeBank <= 0) {
                                                waitingBeforeResult = true;
                                                for (int i = 0; i < 30; i++) {
                                                    BaseCanvas.sleep(100L);
                                                    bannerFrame++;
                                                }
                                                waitingBeforeResult = false;
                                                bannerFrame = 0;
                                                GameState.loadSheets(4, null);
                                                endCounter = 0;
                                                state = 7;
                                                settlePending = true;
                                                resultIntro = true;
                                                for (int i = 0; i < 4; i++) {
                                                    playerScores[i] = GameState.playerPoints[i];
                                                }
                                            }
                                        }
                                        // Each play tick lasts about 100 ms, which sets the pace
                                        // of the computer seats.
                                        BaseCanvas.sleep(100L);
                                    }
                                    break;
                                case 11:
                                    // the wall is empty: wait for a key
                                    SoundPlayer.stopCurrent();
                                    actionTimer = 0;
                                    finished = true;
                                    BaseCanvas.clearKeys();
                                    do {
                                        BaseCanvas.sleep(100L);
                                        actionTimer++;
                                        // claimActive is dropped after ten waiting ticks, so a win
                                        // animation left running does not keep going while the key
                                        // wait lasts.
                                        if (claimActive && actionTimer > 10) {
                                            claimActive = false;
                                        }
                                    } while (BaseCanvas.gameAction == 0 && BaseCanvas.keyCode == 0);
                                    // Phase 13 returns a new Assets on the next tick, starting the
                                    // next hand.
                                    phase = 13;
                                    break;
                                case 13:
                                    // clearReadyFlags resets columns 1 and 2 of the static
                                    // seatCharacters, which would otherwise carry into the next
                                    // hand.
                                    clearReadyFlags();
                                    // A drawn hand keeps the same dealer, since advanceTick is not
                                    // called on this path; drawTile has already raised the dealer
                                    // streak.
                                    return new Assets();
                                case 15:
                                    break;
                                default:
                                    {
                                        // Offer phases keep ticking and finish any running
                                        // animation while runStateMachine waits for the player's
                                        // answer.
                                        actionTimer++;
                                        if (claimActive) {
                                            runAnimation();
                                        }
                                        // In mode 1 the time bank also runs while an offer waits
                                        // for the player.
                                        if (gameType == 1 && (canKong || canWin || canPong || canChow || canTing) && state != 8) {
                                            TileAnalyzer.tickTimeBank();
                                        }
                                        BaseCanvas.sleep(100L);
                                        break;
                                    }
                            }
                            // State 7 settles the hand and state 6 shows the scoring screen; both
                            // leave the play loop and run in the outer loop.
                            if (state == 7) {
                                break;
                            }
                            if (state == 6) {
                                setSoftKeys("確定", " ");
                                break;
                            }
                            // Input is applied after every tick, so one key press acts at most
                            // once per tick.
                            runStateMachine();
                        } while (state != 10);
                        // failCount grows for every hand that leaves the loop unfinished, unless
                        // Authorize.getParam(3) returns "CHT". Two or more trigger the message box in
                        // mode 0.
                        if (!Authorize.getParam(3).equals("CHT") && !finished) {
                            GameState.failCount++;
                        }
                        continue;
                    }
                case 6:
                    {
                        // The scoring screen only takes input; runStateMachine moves it on to
                        // state 7.
                        BaseCanvas.sleep(100L);
                        runStateMachine();
                        continue;
                    }
                case 7:
                    {
                        // The first pass after a result waits a second; mode 0 also lengthens the
                        // key delay to 30 passes.
                        if (resultIntro) {
                            BaseCanvas.sleep(1000L);
                            endCounter = 0;
                            resultIntro = false;
                            resultTicks = 0;
                            if (gameType == 0) {
                                resultDelay = 30;
                            }
                        }
                        // Mode 1 counts the shown scores one point per pass, so a change of 30
                        // takes about three seconds at 100 ms a pass.
                        if (gameType == 1) {
                            // count the shown scores towards their new values
                            for (int i = 0; i <= 4; i++) {
                                if (pendingDeltas[i] < 0) {
                                    if (pendingDeltas[i] <= -1) {
                                        pendingDeltas[i]++;
                                        playerScores[i]--;
                                    }
                                } else if (pendingDeltas[i] >= 1) {
                                    pendingDeltas[i]--;
                                    playerScores[i]++;
                                }
                                if (playerScores[i] < 0) {
                                    playerScores[i] = 0;
                                }
                            }
                            // Only seats 0 to 3 are tested; entry 4 of the score arrays is never
                            // set.
                            if (pendingDeltas[0] == 0 && pendingDeltas[1] == 0 && pendingDeltas[2] == 0 && pendingDeltas[3] == 0) {
                                // The match ends when the time bank is used up or any seat has no
                                // points left.
                                if (GameState.timeBank <= 0 || GameState.playerPoints[0] <= 0 || GameState.playerPoints[1] <= 0
                                        || GameState.playerPoints[2] <= 0 || GameState.playerPoints[3] <= 0) {
                                    matchOver = true;
                                }
                                // The continue panel appears when activeSlot is 0 and the match
                                // goes on.
                                if (!matchOver && activeSlot == 0) {
                                    showContinue = true;
                                }
                                if (matchOver) {
                                    resultDelay = 40;
                                    if (settlePending) {
                                        if (GameState.timeBank <= 0) {
                                            // With the time bank gone, the player wins only after the
                                            // eighth opponent has been reached and only by
                                            // strictly beating all three seats.
                                            if (GameState.nextOpponent >= 8 && GameState.playerPoints[0] > GameState.playerPoints[1]
                                                    && GameState.playerPoints[0] > GameState.playerPoints[2]
                                                    && GameState.playerPoints[0] > GameState.playerPoints[3]) {
                                                won = true;
                                            } else {
                                                lost = true;
                                            }
                                        } else if (GameState.playerPoints[0] <= 0 || GameState.playerPoints[1] <= 0
                                                || GameState.playerPoints[2] <= 0 || GameState.playerPoints[3] <= 0) {
                                            // A broke player loses. If all opponents have been
                                            // used, the player wins; otherwise each broke opponent
                                            // is replaced.
                                            if (GameState.playerPoints[0] <= 0) {
                                                lost = true;
                                            } else if (GameState.nextOpponent >= 8) {
                                                leaveGame = true;
                                                won = true;
                                            } else {
                                                // replace every broke opponent with the next one
                                                int[] points = GameState.playerPoints;
                                                for (int i = 0; i < 4; i++) {
                                                    nextOpponents[i] = GameState.opponentIds[i];
                                                }
                                                for (int i = 1; i < 4; i++) {
                                                    if (points[i] == 0) {
                                                        // Each replacement takes the next opponent id and
                                                        // the level table's starting points. If ids run out
                                                        // during the loop, the player wins instead.
                                                        if (GameState.nextOpponent < 8) {
                                                            nextOpponents[i] = GameState.nextOpponent;
                                                            GameState.nextOpponent++;
                                                            GameState.playerPoints[i] = GameState.levelTable[GameState.currentLevel][1];
                                                            opponentsChanged = true;
                                                        } else {
                                                            leaveGame = true;
                                                            won = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Upgrades.resultState is cleared once per settled result,
                                        // together with settlePending.
                                        Upgrades.resultState = 0;
                                        settlePending = false;
                                    }
                                    endCounter++;
                                }
                                // A key is taken only after resultDelay passes, so the counting
                                // cannot be skipped at once.
                                if (resultTicks > resultDelay && (BaseCanvas.gameAction != 0 || BaseCanvas.keyCode != 0)) {
                                    if (lost || won) {
                                        if (won) {
                                            SoundPlayer.stopCurrent();
                                            sounds[3].play(1);
                                            GameMenuScreen.advanceLevel(true);
                                        } else if (lost) {
                                            SoundPlayer.stopCurrent();
                                            sounds[4].play(1);
                                            GameMenuScreen.advanceLevel(false);
                                        }
                                        resultShowing = true;
                                        // The 46 frames at 100 ms give the ending animation about
                                        // 4.6 seconds before the game leaves.
                                        for (int i = 0; i < 46; i++) {
                                            BaseCanvas.sleep(100L);
                                            resultFrames++;
                                        }
                                    }
                                    if (lost || won) {
                                        leaveGame = true;
                                    }
                                    resultFrames = 0;
                                    resultShowing = false;
                                    lost = false;
                                    won = false;
                                    showContinue = false;
                                    SoundPlayer.stopCurrent();
                                    clearReadyFlags();
                                    // The dealer passes on only when another seat won; a dealer
                                    // win keeps the seat and its streak.
                                    if (activeSlot != Upgrades.dealer) {
                                        advanceTick();
                                    }
                                    if (!leaveGame) {
                                        state = 5;
                                        // New opponents are copied in and their sprites loaded
                                        // before the next hand starts.
                                        if (opponentsChanged) {
                                            for (int i = 0; i < 4; i++) {
                                                GameState.opponentIds[i] = nextOpponents[i];
                                            }
                                            loadSeatCharacters();
                                            GameState.freeMenuSheets(-1);
                                            GameState.freeRecordSheets(-1);
                                            clearCharacterSprites(-1);
                                            loadCharacterSprites(seatCharacters, 2, null);
                                        }
                                        GameState.loadSheets(3, null);
                                        return new Assets();
                                    }
                                    // State 3 opens the game menu; sheet 5 is loaded for it.
                                    state = 3;
                                    GameState.loadSheets(5, null);
                                }
                                resultTicks++;
                            }
                        } else if (gameType == 0) {
                            // move the shown scores towards their new values in steps of 10000, 1000
                            // and 100, then by the rest under 100
                            for (int i = 0; i <= 4; i++) {
                                // Example: a delta of 12345 shows +10000, +1000, +1000, +100,
                                // +100, then +100 and the last 45 together, over six passes.
                                if (scoreDeltas[i] < 0) {
                                    if (scoreDeltas[i] <= -10000) {
                                        scoreDeltas[i] += 10000;
                                        shownScores[i] -= 10000;
                                    } else if (scoreDeltas[i] <= -1000) {
                                        scoreDeltas[i] += 1000;
                                        shownScores[i] -= 1000;
                                    } else if (scoreDeltas[i] <= -100) {
                                        scoreDeltas[i] += 100;
                                        shownScores[i] -= 100;
                                    }
                                } else if (scoreDeltas[i] >= 10000) {
                                    scoreDeltas[i] -= 10000;
                                    shownScores[i] += 10000;
                                } else if (scoreDeltas[i] >= 1000) {
                                    scoreDeltas[i] -= 1000;
                                    shownScores[i] += 1000;
                                } else if (scoreDeltas[i] >= 100) {
                                    scoreDeltas[i] -= 100;
                                    shownScores[i] += 100;
                                }
                                if (scoreDeltas[i] > -100 && scoreDeltas[i] < 100) {
                                    shownScores[i] += scoreDeltas[i];
                                    scoreDeltas[i] = 0;
                                }
                                if (shownScores[i] < 0) {
                                    shownScores[i] = 0;
                                }
                            }
                            if (scoreDeltas[0] == 0 && scoreDeltas[1] == 0 && scoreDeltas[2] == 0 && scoreDeltas[3] == 0) {
                                // The match ends on the last hand of the last round, when the
                                // dealer moves on from seat 3 while roundsPlayed is roundLimit - 1, or
                                // when any seat's score falls to zero or below.
                                if (activeSlot != Upgrades.dealer && Upgrades.dealer == 3 && roundsPlayed == roundLimit - 1
                                        || Upgrades.seat0Points <= 0 || Upgrades.seat1Points <= 0 || Upgrades.seat2Points <= 0
                                        || Upgrades.seat3Points <= 0) {
                                    matchOver = true;
                                }
                                if (matchOver) {
                                    if (settlePending) {
                                        resultDelay = 40;
                                        // Only a strictly highest total wins, so a tie with any
                                        // seat is a loss.
                                        if (Upgrades.seat0Points > Upgrades.seat1Points && Upgrades.seat0Points > Upgrades.seat2Points
                                                && Upgrades.seat0Points > Upgrades.seat3Points) {
                                            leaveGame = true;
                                            won = true;
                                            ScoreValues.matchesWon++;
                                        } else {
                                            lost = true;
                                            ScoreValues.matchesLost++;
                                        }
                                        Upgrades.resultState = 0;
                                        settlePending = false;
                                        saveNeeded = true;
                                    }
                                    endCounter++;
                                }
                                // The player's mode 0 result is recalculated once per settled
                                // hand.
                                if (saveNeeded) {
                                    if (gameType == 0 && activeSlot == 0) {
                                        GameMenuScreen.recalculateScore();
                                    }
                                    saveNeeded = false;
                                }
                                if (resultTicks > resultDelay && (BaseCanvas.gameAction != 0 || BaseCanvas.keyCode != 0)) {
                                    if (lost || won) {
                                        if (won) {
                                            SoundPlayer.stopCurrent();
                                            sounds[3].play(1);
                                        } else if (lost) {
                                            SoundPlayer.stopCurrent();
                                            sounds[4].play(1);
                                        }
                                        resultShowing = true;
                                        for (int i = 0; i < 46; i++) {
                                            BaseCanvas.sleep(100L);
                                            resultFrames++;
                                        }
                                    }
                                    if (lost || won) {
                                        leaveGame = true;
                                    }
                                    resultFrames = 0;
                                    resultShowing = false;
                                    lost = false;
                                    won = false;
                                    showContinue = false;
                                    SoundPlayer.stopCurrent();
                                    clearReadyFlags();
                                    // state is set to 5 before the test, so both continuing paths
                                    // start the next hand.
                                    state = 5;
                                    // This is the match-end test above turned around, so play
                                    // continues only when every seat has points and this was not
                                    // the last hand.
                                    if (Upgrades.seat0Points > 0 && Upgrades.seat1Points > 0 && Upgrades.seat2Points > 0 && Upgrades.seat3Points > 0
                                            && (activeSlot == Upgrades.dealer || Upgrades.dealer != 3 || roundsPlayed != roundLimit - 1)) {
                                        if (activeSlot != Upgrades.dealer) {
                                            advanceTick();
                                        }
                                        GameState.loadSheets(3, null);
                                        // After two or more counted hands, a message box is shown.
                                        // Choice 1 opens the request from Authorize.getParam(5) and
                                        // quits. Otherwise the game leaves through state 10.
                                        if (GameState.failCount >= 2) {
                                            Http.showChoiceDialog("\u8a0a\u606f",
                                                    "Woops\uff01 \u73a9\u4e0d\u904e\u766e\u55ce\uff1f\u4e2d\u83ef\u96fb\u4fe1\u5ba2\u6236\u5feb\u4e0aemome\u904a\u6232\u53f0\uff0c\u5343\u6b3e\u624b\u6a5f\u904a\u6232\u4efb\u4f60\u6311\uff0c\u4e0b\u8f09\u4e0d\u6536\u50b3\u8f38\u8cbb\u5594\uff01",
                                                    "\u9023\u5230emome", "\u53d6\u6d88", null, BaseCanvas.display, BaseCanvas.current);
                                            if (BaseCanvas.dialogChoice() == 1) {
                                                BaseCanvas.platformRequest(Authorize.getParam(5), null);
                                                BaseCanvas.quit();
                                            }
                                            state = 10;
                                            continue;
                                        }
                                        return new Assets();
                                    }
                                    // Setting roundsPlayed to roundLimit marks the match complete
                                    // before leaving through state 3.
                                    roundsPlayed = roundLimit;
                                    clearReadyFlags();
                                    state = 3;
                                    GameState.loadSheets(5, null);
                                }
                                resultTicks++;
                            }
                        }
                        BaseCanvas.sleep(100L);
                        continue;
                    }
                case 8:
                    {
                        BaseCanvas.sleep(100L);
                        runStateMachine();
                        continue;
                    }
                case 10:
                    // game over: clean up and return to the menu
                    clearCharacterSprites(-1);
                    // These statics outlive the instance and are reset here for the next match.
                    roundsPlayed = 0;
                    GameState.failCount = 0;
                    state = 0;
                    clearReadyFlags();
                    for (int i = 0; i < 4; i++) {
                        flowerTiles[0][i] = 0;
                    }
                    GameState.releaseState();
                    GameState.loadSheets(1, null);
                    return new MenuScreen(0);
                default:
                    continue;
            }
        }
    }

    /**
     * Applies the key latched in BaseCanvas.gameAction and keyCode to the current state; runScreen
     * calls it once per tick. The first loop handles the info overlay and the soft keys -6 and -7,
     * and may open the in-game menu. The switch after it handles direction keys and FIRE for the
     * deal panel, the discard cursor, the chow picker, the action bar and the scoring pages. Keys
     * are cleared before most returns, so each press acts once.
     */
    private void runStateMachine() {
        while (true) {
            if (state == 8) {
                // In the overlay any key turns the page, and a key on the last page returns to
                // play.
                if (BaseCanvas.gameAction != 0 || keyCode != 0) {
                    if (infoPage < 2) {
                        ++infoPage;
                    } else {
                        setSoftKeys("選單", "資訊");
                        state = 5;
                        infoPage = 0;
                        // With autoPlay on and canWin off, a confirm is queued and handled at
                        // once by a recursive pass.
                        if (!canWin && autoPlay) {
                            // The recursive pass handles the queued FIRE at once, so auto play
                            // does not stall after the overlay.
                            BaseCanvas.gameAction = Canvas.FIRE;
                            this.runStateMachine();
                        }
                    }
                }

                BaseCanvas.clearKeys();
            }

            // Only the two soft keys reach the switch below; any other key skips it.
            if (keyCode != -6 && keyCode != -7) {
                break;
            }

            switch (state) {
                case 5:
                    // -6 opens the menu only while phase is 5. -7 enters state 8 only with
                    // currentSeat 0, drawPhase 1, and canChow and canPong both false.
                    if (keyCode != -6 || phase != 5) {
                        // The info overlay opens only on the player's own turn with a drawn tile
                        // and no chow or pong offer open.
                        if (keyCode == -7 && phase == 5 && !canChow && !canPong && drawPhase == 1 && currentSeat == 0) {
                            state = 8;
                            setSoftKeys("", "資訊");
                        }

                        BaseCanvas.clearKeys();
                        break;
                    }

                    // The table sheets are swapped for the menu sheet while the menu is open and
                    // loaded again afterwards.
                    GameState.loadSheets(1, null);
                    SoundPlayer.stopCurrent();
                    if (gameType == 1) {
                        currentScreen = new MenuScreen(56);
                    } else if (gameType == 0) {
                        currentScreen = new MenuScreen(66);
                    }

                    BaseCanvas.showScreen(currentScreen);
                    // Item 23 ends the game through state 10; any other item resumes play.
                    if (currentScreen.currentItem() == 23) {
                        state = 10;
                        return;
                    }

                    GameState.loadSheets(3, null);
                    SoundPlayer.stopCurrent();
                    // With autoPlay on and canWin off, the loop runs again with a confirm queued
                    // instead of returning.
                    if (!canWin && autoPlay) {
                        BaseCanvas.gameAction = Canvas.FIRE;
                        continue;
                    }

                    return;
                default:
                    break;
            }
            break;
        }

        switch (state) {
            case 0:
                return;
            case 1:
                return;
            case 5:
                // During the deal only the double-bet panel takes input.
                if (phase == 2) {
                    // The choice is taken only once GameState.doubleRule is set and dealFrame has
                    // reached 24.
                    if (GameState.doubleRule && dealFrame >= 24) {
                        switch (BaseCanvas.gameAction) {
                            case Canvas.LEFT:
                                // hintSeat cycles 0 to 3.
                                hintSeat = ++hintSeat % 4;
                                break;
                            case Canvas.RIGHT:
                                // (hintSeat - 1 + 4) % 4 keeps the value in range, so RIGHT from 0
                                // goes to 3.
                                hintSeat = (hintSeat - 1 + 4) % 4;
                                break;
                            case Canvas.FIRE:
                                phase = 5;
                                actionTimer = 0;
                                break;
                        }

                        BaseCanvas.clearKeys();
                    }
                } else if (phase != 11) {
                    // Once the win animation has stopped, the game waits a second and opens the
                    // scoring screen in state 6 with its music.
                    if (phase == 12) {
                        if (!claimActive) {
                            BaseCanvas.sleep(1000L);
                            GameState.loadSheets(4, null);
                            state = 6;
                            sounds[5].play(0);
                        }
                    } else if (phase == 1) {
                        // dealFrame restarts from 0 whenever phase is 1.
                        dealFrame = 0;
                    } else if (!canChow && !canWin && !canPong && !canKong && !canTing) {
                        // The discard cursor works only on the player's own turn while holding a
                        // drawn tile.
                        if (phase == 5) {
                            if (currentSeat == 0 && drawPhase == 1) {
                                switch (BaseCanvas.gameAction) {
                                    case Canvas.LEFT:
                                        if (choosing) {
                                            // only stop on tiles that have entries in waitsByDiscard
                                            for (int i = 0; i <= 16; ++i) {
                                                // Moving left wraps from the first free slot,
                                                // meldSlots[0], to 16. The loop is capped at 17
                                                // steps, so it ends even when no tile has entries in
                                                // waitsByDiscard.
                                                cursorIndex = cursorIndex > meldSlots[0] ? cursorIndex - 1 : 16;
                                                if (waitsByDiscard[board[cursorIndex][0]][0] > 0) {
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                        cursorIndex = cursorIndex > meldSlots[0] ? cursorIndex - 1 : 16;
                                        break;
                                    case Canvas.RIGHT:
                                        if (choosing) {
                                            for (int i = 0; i <= 16; ++i) {
                                                cursorIndex = cursorIndex < 16 ? cursorIndex + 1 : meldSlots[0];
                                                if (waitsByDiscard[board[cursorIndex][0]][0] > 0) {
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                        cursorIndex = cursorIndex < 16 ? cursorIndex + 1 : meldSlots[0];
                                        break;
                                    case Canvas.FIRE:
                                        if (!autoPlay) {
                                            SoundPlayer.stopCurrent();
                                            sounds[8].play(1);
                                        }

                                        // The player is now the discarder for any claim or win on
                                        // this tile.
                                        discarder = 0;
                                        // discards[0] counts the discards, which are stored from
                                        // index 1 on. The count is raised first and the tile
                                        // written at the new count. With 90 entries, at most 89
                                        // discards fit.
                                        discards[0] = discards[0] + 1;
                                        discards[discards[0]] = board[cursorIndex][0];
                                        idleCounter = 1;
                                        // The FIRE that ends a ready choice also locks the player
                                        // into auto play and starts its music.
                                        if (choosing) {
                                            choosing = false;
                                            autoPlay = true;
                                            autoFlags[0] = 1;
                                            SoundPlayer.stopCurrent();
                                            sounds[11].play(0);
                                        }

                                        // currentSeat is 0 here, so the engine records the tile
                                        // under the cursor.
                                        engine.recordDiscard(currentSeat, board[cursorIndex][currentSeat]);
                                        board[cursorIndex][0] = board[16][0];
                                        drawPhase = 0;
                                        sortRange(0, meldSlots[0], 15);
                                        lastDiscardTile = discards[discards[0]];
                                        discardShown = true;
                                        waitFrames();
                                        // When not on autoPlay, the flag in seatCharacters column 1 is
                                        // dropped once countWinningTiles finds no safe column.
                                        if (seatCharacters[currentSeat][1] == 1 && !autoPlay && countWinningTiles(currentSeat) < 1) {
                                            seatCharacters[currentSeat][1] = 0;
                                        }

                                        // The cursor goes back to the drawn tile's row for the
                                        // next turn.
                                        cursorIndex = 16;
                                        int nextSeat;
                                        // After the player's discard, another seat may be
                                        // evaluated. When seatCharacters[nextSeat][5] and [1] are both
                                        // 1, nothing happens once countWinningTiles reaches 6. At
                                        // exactly 5 it happens on an even randomInt(0, 10). Below
                                        // 5, a levelCounts[0] of 0 or 1 leaves it to randomInt(0,
                                        // 1) returning 0, and any other value always evaluates.
                                        if ((nextSeat = findWinningSeat()) != -1) {
                                            if (seatCharacters[nextSeat][5] == 1 && seatCharacters[nextSeat][1] == 1) {
                                                if (countWinningTiles(nextSeat) < 6) {
                                                    if (countWinningTiles(nextSeat) == 5) {
                                                        if (randomInt(0, 10) % 2 == 0) {
                                                            evaluateSeat(nextSeat);
                                                        }
                                                    } else if (levelCounts[0] == 0) {
                                                        if (randomInt(0, 1) == 0) {
                                                            evaluateSeat(nextSeat);
                                                        }
                                                    } else if (levelCounts[0] != 1) {
                                                        evaluateSeat(nextSeat);
                                                    } else if (randomInt(0, 1) == 0) {
                                                        evaluateSeat(nextSeat);
                                                    }
                                                }
                                            } else if (levelCounts[0] == 0 ? randomInt(0, 1) == 0 : levelCounts[0] != 1 || randomInt(0, 1) == 0) {
                                                evaluateSeat(nextSeat);
                                            }
                                        }

                                        // Each try runs only if the ones before it returned false.
                                        // The turn moves on only when none of them succeeds and
                                        // phase has not become 12.
                                        if (phase != 12 && !tryOfferKong(-1) && !tryOfferPong(-1) && !tryOfferChow()) {
                                            // currentSeat is 0 here, so the increment always moves
                                            // to seat 1.
                                            currentSeat++;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (hintIndex != -1) {
                            // choosing which pair of hand tiles goes with the last discard
                            if (BaseCanvas.gameAction == Canvas.LEFT) {
                                // The cursor stays between 1 and hintTiles[0] - 1, so
                                // hintIndex + 1 always names a listed candidate.
                                hintIndex = hintIndex == 1 ? 1 : hintIndex - 1;
                            } else if (BaseCanvas.gameAction == Canvas.RIGHT) {
                                hintIndex = hintIndex == hintTiles[0] - 1 ? hintIndex : hintIndex + 1;
                            } else if (BaseCanvas.gameAction == Canvas.FIRE) {
                                // discards[0] is the pile count, so the top discard is
                                // discards[discards[0]]. Read it before the pile shrinks below.
                                int discard = discards[discards[0]];
                                // The two chosen hand tiles take the places of the first two hand
                                // rows' tiles, row meldSlots+2 moves to row 16, and the meld is
                                // written with the discard in its middle row.
                                for (int slot = meldSlots[0]; slot < 16; ++slot) {
                                    if (board[slot][0] == hintTiles[hintIndex]) {
                                        board[slot][0] = board[meldSlots[0]][0];
                                        break;
                                    }
                                }

                                for (int slot = meldSlots[0] + 1; slot < 16; ++slot) {
                                    if (board[slot][0] == hintTiles[hintIndex + 1]) {
                                        board[slot][0] = board[meldSlots[0] + 1][0];
                                        break;
                                    }
                                }

                                board[16][0] = board[meldSlots[0] + 2][0];
                                board[meldSlots[0]][0] = hintTiles[hintIndex];
                                board[meldSlots[0] + 1][0] = discard;
                                board[meldSlots[0] + 2][0] = hintTiles[hintIndex + 1];
                                meldSlots[0] += 3;
                                discards[0]--;
                                drawPhase = 1;
                                currentSeat = 0;
                                hintIndex = -1;
                                hintTiles[0] = 0;
                                phase = 5;
                                sortRange(0, meldSlots[0], 16);
                                engine.clearReady(currentSeat);
                                engine.chooseDiscard(currentSeat, board, meldSlots);
                                // The flag in column 1 is set from engine flag 1, or else column 2
                                // from engine flag 2, and only while column 1 is not already set.
                                // A set column 1 raises canTing.
                                if (seatCharacters[currentSeat][1] != 1) {
                                    if (engine.flags[currentSeat][1] == 1) {
                                        seatCharacters[currentSeat][1] = 1;
                                    } else if (engine.flags[currentSeat][2] == 1) {
                                        seatCharacters[currentSeat][2] = 1;
                                    }
                                }

                                if (seatCharacters[currentSeat][1] == 1) {
                                    canTing = true;
                                    BaseCanvas.sleep(100L);
                                }
                            }
                        }
                    } else {
                        // In the action bar, columns 0 to 4 are enabled by canChow, canPong,
                        // canKong, canTing and canWin in that order. Column 5 is always
                        // enabled, so every skip ends there.
                        switch (BaseCanvas.gameAction) {
                            case Canvas.LEFT:
                                // Disabled columns are stepped over. For example, with only
                                // canPong and canWin, LEFT from 5 goes to 4, then 1, then back to
                                // 5.
                                --selectedOption;
                                if (selectedOption < 0) {
                                    selectedOption = 5;
                                }

                                if (selectedOption == 4 && !canWin) {
                                    --selectedOption;
                                }

                                if (selectedOption == 3 && !canTing) {
                                    --selectedOption;
                                }

                                if (selectedOption == 2 && !canKong) {
                                    --selectedOption;
                                }

                                if (selectedOption == 1 && !canPong) {
                                    --selectedOption;
                                }

                                // Column 0 wraps straight to 5, since pass is always enabled.
                                if (selectedOption == 0 && !canChow) {
                                    selectedOption = 5;
                                }
                                break;
                            case Canvas.RIGHT:
                                ++selectedOption;
                                if (selectedOption > 5) {
                                    selectedOption = 0;
                                }

                                // RIGHT steps the same way upwards: with only canPong and canWin,
                                // from 5 it goes to 1, then 4, then 5.
                                if (selectedOption == 0 && !canChow) {
                                    ++selectedOption;
                                }

                                if (selectedOption == 1 && !canPong) {
                                    ++selectedOption;
                                }

                                if (selectedOption == 2 && !canKong) {
                                    ++selectedOption;
                                }

                                if (selectedOption == 3 && !canTing) {
                                    ++selectedOption;
                                }

                                if (selectedOption == 4 && !canWin) {
                                    selectedOption = 5;
                                }
                                break;
                            case Canvas.FIRE:
                                if (menuOptions != null) {
                                    menuOptions = null;
                                }

                                this.claimFrom = 0;
                                // Ready (3) and pass (5) start no claim animation.
                                if (selectedOption != 5 && selectedOption != 3) {
                                    claimActive = true;
                                }

                                // canTing is read before all flags are cleared. wasTing decides
                                // whether cancelling at column 5 drops the flag further down.
                                boolean wasTing = canTing;
                                canTing = false;
                                canKong = false;
                                canChow = false;
                                canPong = false;
                                canWin = false;
                                // The chow is built for the player here, unlike computer chows,
                                // which the play loop builds.
                                if (selectedOption == 0) {
                                    sounds[1].play(1);
                                    // look for hand tiles that form a run with the last discard
                                    int meldNow = 1;
                                    int tileValue;
                                    // Values of 30 and up skip the run search.
                                    if ((tileValue = discards[discards[0]]) < 30) {
                                        int twoBelow = 0;
                                        int oneBelow = 0;
                                        int oneAbove = 0;
                                        int twoAbove = 0;
                                        for (int slot = meldSlots[0]; slot < 16; ++slot) {
                                            int tileToCheck = board[slot][0];
                                            if (tileValue % 10 > 1 && tileValue - tileToCheck == 2) {
                                                twoBelow = 1;
                                            }

                                            if (tileValue % 10 > 0 && tileValue - tileToCheck == 1) {
                                                oneBelow = 1;
                                            }

                                            if (tileValue % 10 < 8 && tileToCheck - tileValue == 1) {
                                                oneAbove = 1;
                                            }

                                            if (tileValue % 10 < 7 && tileToCheck - tileValue == 2) {
                                                twoAbove = 1;
                                            }
                                        }

                                        // With tile-2 and tile-1 held and no tile+1, that run is
                                        // formed at once; with tile+1 also held, the player
                                        // chooses. Example: discard 14 with 12, 13 and 15 held
                                        // lists 12, 13, 15, so hintIndex 1 uses 12 and 13, and 2
                                        // uses 13 and 15.
                                        if ((twoBelow & oneBelow) != 0) {
                                            if (oneAbove == 0) {
                                                removeFromColumn(0, tileValue - 2, tileValue - 1);
                                                board[meldSlots[0]][0] = tileValue - 2;
                                                board[meldSlots[0] + 1][0] = tileValue - 1;
                                                board[meldSlots[0] + 2][0] = tileValue;
                                            } else {
                                                // more than one run fits; the player picks one
                                                hintTiles[0] = 3;
                                                hintTiles[1] = tileValue - 2;
                                                hintTiles[2] = tileValue - 1;
                                                hintTiles[3] = tileValue + 1;
                                                if (twoAbove != 0) {
                                                    ++hintTiles[0];
                                                    hintTiles[4] = tileValue + 2;
                                                }

                                                meldNow = 0;
                                            }
                                        } else if ((oneBelow & oneAbove) != 0) {
                                            if (twoAbove == 0) {
                                                removeFromColumn(0, tileValue - 1, tileValue + 1);
                                                board[meldSlots[0]][0] = tileValue - 1;
                                                board[meldSlots[0] + 1][0] = tileValue;
                                                board[meldSlots[0] + 2][0] = tileValue + 1;
                                            } else {
                                                hintTiles[0] = 3;
                                                hintTiles[1] = tileValue - 1;
                                                hintTiles[2] = tileValue + 1;
                                                hintTiles[3] = tileValue + 2;
                                                meldNow = 0;
                                            }
                                        } else if ((oneAbove & twoAbove) != 0) {
                                            removeFromColumn(0, tileValue + 1, tileValue + 2);
                                            board[meldSlots[0]][0] = tileValue;
                                            board[meldSlots[0] + 1][0] = tileValue + 1;
                                            board[meldSlots[0] + 2][0] = tileValue + 2;
                                        }
                                    }

                                    // A formed run takes three slots, removes the discard from the
                                    // pile, and gives seat 0 the turn with phase at 5.
                                    if (meldNow != 0) {
                                        meldSlots[0] += 3;
                                        sortHandTiles(0, meldSlots[0]);
                                        drawPhase = 1;
                                        discards[0] = discards[0] - 1;
                                        currentSeat = 0;
                                        phase = 5;
                                    }

                                    // A listed choice opens the picker at its first pair;
                                    // otherwise the chow is already done.
                                    if (hintTiles[0] != 0) {
                                        hintIndex = 1;
                                    } else {
                                        hintIndex = -1;
                                    }

                                    claimType = 0;
                                    // After a finished chow the engine's ready check runs again,
                                    // and a ready hand reopens the ready offer.
                                    if (hintIndex == -1) {
                                        engine.clearReady(currentSeat);
                                        engine.chooseDiscard(currentSeat, board, meldSlots);
                                        if (seatCharacters[currentSeat][1] != 1) {
                                            if (engine.flags[currentSeat][1] == 1) {
                                                seatCharacters[currentSeat][1] = 1;
                                            } else if (engine.flags[currentSeat][2] == 1) {
                                                seatCharacters[currentSeat][2] = 1;
                                            }
                                        }

                                        if (seatCharacters[currentSeat][1] == 1) {
                                            canTing = true;
                                            BaseCanvas.sleep(100L);
                                        }
                                    }
                                } else {
                                    // Passing while drawPhase is 0 hands the turn on, wrapping from
                                    // seat 3 to seat 0.
                                    if (selectedOption == 5 && drawPhase == 0) {
                                        currentSeat = currentSeat >= 3 ? 0 : currentSeat + 1;
                                    } else {
                                        if (selectedOption != 3 && selectedOption != 5 && selectedOption != 4) {
                                            sounds[1].play(1);
                                        }

                                        // A pong offer always follows a discard; after the pong
                                        // the engine's ready check runs again.
                                        if (selectedOption == 1) {
                                            takeTile(0);
                                            claimType = 1;
                                            engine.clearReady(currentSeat);
                                            engine.chooseDiscard(currentSeat, board, meldSlots);
                                            if (seatCharacters[currentSeat][1] != 1) {
                                                if (engine.flags[currentSeat][1] == 1) {
                                                    seatCharacters[currentSeat][1] = 1;
                                                } else if (engine.flags[currentSeat][2] == 1) {
                                                    seatCharacters[currentSeat][2] = 1;
                                                }
                                            }

                                            if (seatCharacters[currentSeat][1] == 1) {
                                                canTing = true;
                                                BaseCanvas.sleep(100L);
                                            }
                                        } else if (selectedOption == 2 && drawPhase == 0) {
                                            // Kong on a discard while drawPhase is 0, or from the
                                            // player's own tiles after a draw.
                                            placeTile(0);
                                            claimType = 2;
                                        } else if (selectedOption == 2 && drawPhase == 1) {
                                            declareMeld(0);
                                            claimType = 7;
                                        } else if (selectedOption == 3 && drawPhase == 1) {
                                            choosing = true;
                                            // The hand is copied, then each row from meldSlots to
                                            // 16 is tried as the thrown tile, and
                                            // countWinningTiles files the waits for each trial in
                                            // waitsByDiscard.
                                            int[] handBefore = new int[17];
                                            for (int i = 0; i < 17; ++i) {
                                                handBefore[i] = board[i][0];
                                            }

                                            // try each hand tile as the discard and evaluate what remains
                                            for (int trial = meldSlots[0]; trial < 17; ++trial) {
                                                for (int slot = 0; slot < 17; ++slot) {
                                                    board[slot][0] = handBefore[slot];
                                                }

                                                // trialTile holds the tile under trial while
                                                // countWinningTiles(0) runs. Slot 16 fills its place,
                                                // as in a real discard.
                                                trialTile = board[trial][0];
                                                board[trial][0] = board[16][0];
                                                sortRange(0, meldSlots[0], 15);
                                                countWinningTiles(0);
                                            }

                                            for (int slot = 0; slot < 17; ++slot) {
                                                board[slot][0] = handBefore[slot];
                                            }

                                            // If the cursor's tile leaves no waits, the cursor
                                            // steps left to one that does, at most 17 steps.
                                            if (waitsByDiscard[board[cursorIndex][0]][0] == 0) {
                                                for (int i = 0; i <= 16; ++i) {
                                                    cursorIndex = cursorIndex > meldSlots[0] ? cursorIndex - 1 : 16;
                                                    if (waitsByDiscard[board[cursorIndex][0]][0] > 0) {
                                                        break;
                                                    }
                                                }
                                            }
                                        } else if (selectedOption == 5 && drawPhase == 1 && wasTing) {
                                            // Passing on a ready offer while holding a drawn tile
                                            // drops the player's ready mark and the engine's ready
                                            // state.
                                            seatCharacters[0][1] = 0;
                                            engine.clearReady(0);
                                        }
                                    }

                                    // A phase of 11 is kept; any other value returns to 5.
                                    if (phase != 11) {
                                        phase = 5;
                                    }

                                    // Column 4 picks its sound and claimType, 8 or 4, by drawPhase,
                                    // then evaluates seat 0.
                                    if (selectedOption == 4) {
                                        SoundPlayer.stopCurrent();
                                        if (drawPhase == 1) {
                                            sounds[10].play(1);
                                        } else {
                                            sounds[2].play(1);
                                        }

                                        if (drawPhase == 1) {
                                            claimType = 8;
                                        } else {
                                            claimType = 4;
                                        }

                                        evaluateSeat(0);
                                    }
                                }

                                // Every choice resets the bar to pass and restarts the slide-in.
                                selectedOption = 5;
                                fadeTimer = 5;
                                break;
                            default:
                                break;
                        }
                    }
                }

                BaseCanvas.clearKeys();
                return;
            case 6:
                // On the scoring screen -6 acts as FIRE.
                if (keyCode == -6) {
                    BaseCanvas.gameAction = Canvas.FIRE;
                }

                switch (BaseCanvas.gameAction) {
                    case Canvas.UP:
                        if (pageIndex >= 1) {
                            --pageIndex;
                        }
                        break;
                    case Canvas.DOWN:
                        // DOWN moves on only while a later page has items.
                        if (itemCount - 2 >= 3 * (pageIndex + 1)) {
                            ++pageIndex;
                        }
                        break;
                    case Canvas.FIRE:
                        // With the double-bet rule, a doubled win needs two FIREs: one for the
                        // summary panel and one to settle.
                        if (GameState.doubleRule) {
                            if (!doubled) {
                                if (gameType == 0 && activeSlot == 0) {
                                    saveNeeded = true;
                                }

                                pageIndex = 0;
                                endCounter = 0;
                                state = 7;
                                settlePending = true;
                                resultIntro = true;
                            } else {
                                isSummaryShown = true;
                                doubled = false;
                            }
                        } else {
                            if (gameType == 0 && activeSlot == 0) {
                                saveNeeded = true;
                            }

                            pageIndex = 0;
                            endCounter = 0;
                            state = 7;
                            settlePending = true;
                            resultIntro = true;
                        }
                    // case FIRE falls through to default, which does nothing.
                    default:
                }

                BaseCanvas.clearKeys();
        }
    }

    /**
     * Allocates the sprite tables. It must run before any load or paint, since
     * clearCharacterSprites writes all 17 animation entries.
     */
    public final void initArrays() {
        sprites = new Sprite[31];
        animations = new Sprite[17];
    }

    /**
     * Mode 1 loads seat 0's character, mode 2 seats 1 to 3 with their animated forms at id + 9,
     * and mode 3 the first 16 entries. Every mode then loads entry 8, the portrait sheet.
     */
    public static void loadCharacterSprites(int[][] indices, int mode, Callback cb) {
        clearCharacterSprites(-1);
        switch (mode) {
            case 1:
                GameState.createSprite(animations, indices[0][0], SpriteData.npcNames[indices[0][0]], SpriteData.npcFrameRects[indices[0][0]], null);
                break;
            case 2:
                for (int i = 1; i < 4; ++i) {
                    GameState.createSprite(animations, indices[i][0], SpriteData.npcNames[indices[i][0]], SpriteData.npcFrameRects[indices[i][0]], null);
                }

                for (int i = 1; i < 4; ++i) {
                    GameState.createSprite(animations, indices[i][0] + 9, SpriteData.npcNames[indices[i][0] + 9], SpriteData.npcFrameRects[indices[i][0] + 9], null);
                }
                break;
            case 3:
                for (int i = 0; i < 16; ++i) {
                    GameState.createSprite(animations, i, SpriteData.npcNames[i], SpriteData.npcFrameRects[i], null);
                }
        }

        // Entry 8 is loaded whatever the mode, after the mode's own entries.
        GameState.createSprite(animations, 8, SpriteData.npcNames[8], SpriteData.npcFrameRects[8], null);
    }

    /**
     * Sets all 17 animation entries to null; the argument is not used.
     */
    private static void clearCharacterSprites(int value) {
        for (int i = 0; i < 17; ++i) {
            animations[i] = null;
        }

    }

    /**
     * Returns the first loaded string.
     */
    public final String getScoringHelp() {
        return strings[0];
    }

    /**
     * Replaces the whole sound table with the "mid" resource set.
     */
    public final void loadSounds(Callback cb) {
        sounds = ResourceLoader.readSounds("mid", cb);
    }

    /**
     * Replaces the whole string table with the "strc" resource set.
     */
    public final void loadStrings(Callback cb) {
        strings = ResourceLoader.readStrings("strc", cb);
    }

    /**
     * Starts entry 0 with play(0); loadSounds must have run first.
     */
    public final void startMusic() {
        sounds[0].play(0);
    }

    /**
     * An animated seat uses the sprite 9 past its base in seatCharacters[seat][0]. frame % 4 < 2
     * switches every two frames, so poses 0 and 9 show frames 0 and 1, and pose 1 shows frames 2
     * and 3. Any other pose draws nothing for an animated seat.
     */
    private void drawSideCharacters(Graphics g, boolean animate, int pose, int litSeat, int frame) {
        // Seat 3 is drawn on the left at -54. It is animated when litSeat is 3, or in pose 9 unless
        // activeSlot is 3.
        if (animate && litSeat == 3 || animate && pose == 9 && activeSlot != 3) {
            if (pose != 0 && pose != 9) {
                if (pose == 1) {
                    animations[seatCharacters[3][0] + 9].draw(g, frame % 4 < 2 ? 2 : 3, GameState.originX - 54, GameState.originY + 12);
                }
            } else {
                animations[seatCharacters[3][0] + 9].draw(g, frame % 4 < 2 ? 0 : 1, GameState.originX - 54, GameState.originY + 12);
            }
        } else {
            animations[seatCharacters[3][0]].draw(g, 1, GameState.originX - 54, GameState.originY + 12);
        }

        // Seat 1 is drawn on the right at +150, under the same rule with litSeat 1 and activeSlot 1.
        if (animate && litSeat == 1 || animate && pose == 9 && activeSlot != 1) {
            if (pose != 0 && pose != 9) {
                if (pose == 1) {
                    animations[seatCharacters[1][0] + 9].draw(g, frame % 4 < 2 ? 2 : 3, GameState.originX + 150, GameState.originY + 12);
                }
            } else {
                animations[seatCharacters[1][0] + 9].draw(g, frame % 4 < 2 ? 0 : 1, GameState.originX + 150, GameState.originY + 12);
            }
        } else {
            animations[seatCharacters[1][0]].draw(g, 1, GameState.originX + 150, GameState.originY + 12);
        }
    }

    /**
     * Draws the panel that lists, for the tile at slot, the winning tiles left after throwing it.
     * The row starts 14 px further left for each extra tile, so one tile starts at x 84 and nine
     * at -28.
     */
    private void drawSlotCounts(Graphics g, int slot) {
        BaseCanvas.drawPanel(g, sprites[3], 0, GameState.originX, GameState.originY + 60, 240, 72);
        sprites[3].draw(g, 9, GameState.originX + 6, GameState.originY + 60);
        sprites[3].draw(g, 10, GameState.originX + 84, GameState.originY + 60);
        // left offset that centres the row of tiles
        int x = 0;
        if (waitsByDiscard[board[slot][0]][0] == 1) {
            x = 84;
        } else if (waitsByDiscard[board[slot][0]][0] == 2) {
            x = 70;
        } else if (waitsByDiscard[board[slot][0]][0] == 3) {
            x = 56;
        } else if (waitsByDiscard[board[slot][0]][0] == 4) {
            x = 42;
        } else if (waitsByDiscard[board[slot][0]][0] == 5) {
            x = 28;
        } else if (waitsByDiscard[board[slot][0]][0] == 6) {
            x = 14;
        } else if (waitsByDiscard[board[slot][0]][0] == 7) {
            x = 0;
        } else if (waitsByDiscard[board[slot][0]][0] == 8) {
            x = -14;
        } else if (waitsByDiscard[board[slot][0]][0] == 9) {
            x = -28;
        }

        // waitsByDiscard[tile][0] is the entry count, and the entries sit at 1 to count.
        for (int i = 1; i <= waitsByDiscard[board[slot][0]][0]; ++i) {
            // (i * 14 << 1) spaces the tiles 28 px apart, starting at x + 28.
            drawTile(g, waitsByDiscard[board[slot][0]][i], GameState.originX + x + (i * 14 << 1), GameState.originY + 96, 10);
        }

    }

    /**
     * Draws the top bar: its background, the ready banner inside a clip, the mode 1 time bank,
     * then the round wind and hand number.
     */
    private void drawTopBar(Graphics g, int roundWind, int handCount, int frame) {
        BaseCanvas.resetGraphics(g);
        BaseCanvas.setColor(g, 0x56809B);
        g.fillRect(GameState.originX - 12, GameState.originY - 12, 264, 42);
        BaseCanvas.setColor(g, 0);		 //black
        for(int i = 0; i < 11; i++) {
            sprites[9].draw(g, 1, GameState.originX - 12 + i*24, GameState.originY + 30);
        }
        sprites[9].draw(g, 0, GameState.originX + 24, GameState.originY + 18);
        sprites[9].draw(g, 0, GameState.originX + 144, GameState.originY + 18);
        // The clip keeps the rising banner inside the bar area.
        GameState.beginClip(g);
        if(autoFlags[0] == 1) {
            if(frame < 8) {
                // Tiles rise 6 px per animFrame from y+90. At step 8 they reach y+42, which is the
                // resting position used from frame 8 on.
                sprites[11].draw(g, 0, GameState.originX - 12, GameState.originY + 30+60 - 6*animFrame);
                sprites[11].draw(g, 1, GameState.originX + 120, GameState.originY + 90 - 6*animFrame);
            } else {
                sprites[11].draw(g, frame%4 < 2 ? 0 : 1, GameState.originX - 12, GameState.originY + 42);
                sprites[11].draw(g, frame%4 > 1 ? 0 : 1, GameState.originX + 120, GameState.originY + 42);
            }
        }
        for(int i = 0; i <= 10; i++) {
            sprites[12].draw(g, 0, GameState.originX - 12 + i*24, GameState.originY + 90);
        }
        GameState.endClip(g);

        // Only mode 1 shows the time bank, divided by 10.
        if(gameType == 1) {
            sprites[13].draw(g, 0, GameState.originX + 156, GameState.originY - 6);
            if(phase == 12){
                // In phase 12 the score from before the last change is shown, divided by 10 as
                // everywhere else.
                drawScoreText(g, prevScore/10, 174, 0, 6);
            } else {
                drawScoreText(g, GameState.timeBank/10, 174, 0, 6);
            }
        }

        // Round wind and hand number use frames 10 to 13 of sheet 2, each followed by frame 14 or
        // 15.
        sprites[2].draw(g, 10 + roundWind, GameState.originX+6, GameState.originY);
        sprites[2].draw(g, 14, GameState.originX+6+24, GameState.originY);
        sprites[2].draw(g, 10 + handCount, GameState.originX+6+48, GameState.originY);
        sprites[2].draw(g, 15, GameState.originX+6+72, GameState.originY);

    }

    /**
     * Draws the lower table edge: a left piece, three middle pieces, a right piece and a row of
     * eleven tiles.
     */
    private static void drawBottomRow(Graphics g) {
        sprites[8].draw(g, 0, GameState.originX - 12, GameState.originY+96);
        for(int i = 1; i <= 3; i++) {
            sprites[8].draw(g, 1, GameState.originX + i*48, GameState.originY+96);
        }
        sprites[8].draw(g, 2, GameState.originX + 192, GameState.originY+96);
        for(int i = 0; i <= 10; i++) {
            sprites[8].draw(g, 3, GameState.originX - 12 + i*24, GameState.originY+192);
        }
    }

    /**
     * Draws the player's melds small along the bottom, the hand and drawn tile full size, the
     * other seats' tile backs and meld marks, the wall counter and the ready markers.
     */
    private void drawBoardTiles(Graphics g) {
        int groupGap = 6;
        // groupGap adds 6 px after every three meld rows. A row after a -1 is drawn over a
        // face-down tile, and a -10 row repeats the tile before it, so both kinds of kong show
        // four tiles in three places.
        for(int i = 0; i < meldSlots[0]; i++) {
            if(i != 0 && i % 3 == 0) {
                groupGap += 6;
            }
            if(i != 0 && board[i-1][0] == -1) {
                drawSmallTile(g, -1, GameState.originX + groupGap + (6 + 5)*i, GameState.originY + 240 - 19-2);
                drawSmallTile(g, board[i][0], GameState.originX + groupGap + (6 + 5)*i, GameState.originY-5 + 240 - 19-2);
            } else if(board[i][0] == -10) {
                drawSmallTile(g, board[i-1][0], GameState.originX + groupGap + (6 + 5)*i, GameState.originY + 240 - 19-2);
                drawSmallTile(g, board[i-1][0], GameState.originX + groupGap + (6 + 5)*i, GameState.originY-5 + 240 - 19-2);
            } else {
                drawSmallTile(g, board[i][0], GameState.originX + groupGap + (6 + 5)*i, GameState.originY + 240 - 19-2);
            }
        }
        boolean markFirst = true;
        boolean markSecond = true;
        for(int i = meldSlots[0];i < 16; i++) {
            drawTile(g, board[i][0], GameState.originX + i*14, GameState.originY + 218, 0);
            // The cursor is drawn only on the player's own turn while holding a drawn tile.
            if(cursorIndex == i && currentSeat == 0 && drawPhase == 1) {
                // The cursor blinks by switching frames every two ticks of actionTimer.
                sprites[4].draw(g, (actionTimer%4 == 0 || actionTimer%4 == 1) ? 44 : 45, GameState.originX + i*14, GameState.originY + 213);
            }

            // Highlight the first hand tile matching each of the two hint tiles
            if(hintIndex > 0 && markFirst && hintTiles[hintIndex] == board[i][0]) {
                sprites[4].draw(g, (actionTimer%4 == 0 || actionTimer%4 == 1) ? 44 : 45, GameState.originX + i*14, GameState.originY + 213);
                markFirst = false;
            } else if(hintIndex > 0 && markSecond && hintTiles[hintIndex+1] == board[i][0]){
                sprites[4].draw(g, (actionTimer%4 == 0 || actionTimer%4 == 1) ? 44 : 45, GameState.originX + i*14, GameState.originY + 213);
                markSecond = false;
            }

        }
        // The drawn tile sits apart at x 226, to the right of the hand.
        if(currentSeat == 0 && drawPhase == 1) {
            drawTile(g, board[16][0], GameState.originX + 226, GameState.originY + 218, 0);
            if(cursorIndex == 16) {
                sprites[4].draw(g, (actionTimer%4 == 0 || actionTimer%4 == 1) ? 44 : 45, GameState.originX + 226, GameState.originY + 213);
            }
        }

        // Seat 1's backs include row 16 while it holds a drawn tile and no chow or pong offer is
        // open; seats 2 and 3 use the same rule.
        int seat1Last = (currentSeat == 1 && drawPhase == 1 && !canChow && !canPong) ? 16 : 15;
        for(int i = seat1Last; i >= meldSlots[1];i--) {
            int stepX = -3;
            int baseX = 232;
            sprites[4].draw(g, 56, GameState.originX + baseX + i*stepX, GameState.originY + 173 + i*-5);
        }
        drawColumnMarks(g, 1);
        int seat2End = (currentSeat == 2 && drawPhase == 1 && !canChow && !canPong) ? 17 : 16;
        for(int i = meldSlots[2]; i < seat2End;i++) {
            sprites[4].draw(g, 48, GameState.originX + 173 + i*-7, GameState.originY + 87 + i*0);
        }
        drawColumnMarks(g, 2);
        drawColumnMarks(g, 3);
        int seat3End = (currentSeat == 3 && drawPhase == 1 && !canChow && !canPong) ? 17 : 16;
        for(int i = meldSlots[3]; i < seat3End;i++) {
            int stepX = -3;
            int stepY = 5;
            int baseX = 48;
            sprites[4].draw(g, 52, GameState.originX + baseX + i*stepX, GameState.originY + 93 + i*stepY);
        }
        // The wall counter is drawn over a back tile at the table's lower left.
        sprites[4].draw(g, 48, GameState.originX + 6-1, GameState.originY + 198);
        if(Upgrades.dealer == 0) {
            sprites[2].draw(g, 16, GameState.originX + 36, GameState.originY + 192);
        }

        // The wallIndex is shown as two digits, so only 0 to 99 draw correctly.
        if(wallIndex<0){
            wallIndex=0;
        }
        int tens = wallIndex/10;
        int units = wallIndex%10;

        {
            sprites[2].draw(g,tens,GameState.originX + 12,GameState.originY + 198);
            sprites[2].draw(g,units,GameState.originX + 24,GameState.originY + 198);
        }
        // Each seat's ready marker has its own fixed place on the table.
        if(autoFlags[0] == 1) {
            sprites[2].draw(g,18,GameState.originX + 60,GameState.originY + 204);
        }

        if(autoFlags[1] == 1) {
            sprites[4].draw(g, 62, GameState.originX + 179, GameState.originY + 101);
        }
        if(autoFlags[2] == 1) {
            sprites[4].draw(g, 60, GameState.originX + 60, GameState.originY + 99);
        }
        if(autoFlags[3] == 1) {
            sprites[4].draw(g, 61, GameState.originX + 5, GameState.originY + 180);
        }

    }

    /**
     * Draws one mark per meld group of seat 1, 2 or 3, beside that seat's hand; any other column
     * draws nothing.
     */
    private void drawColumnMarks(Graphics g, int column) {

        int groupIndex = 0;
        // Groups of three: meldSlots 6 gives (6+1)/3 = 2 groups, and 15 gives 5, which exactly
        // fills groupKinds.
        int groupCount = (meldSlots[column]+1)/3;
        int[] groupKinds = {0, 0, 0, 0, 0};
        int groupStart = 0;

        // Classify each group of three played tiles by the marker it holds
        for(int i = 0; i < groupCount; i++) {
            // A group holding -1 comes from declareMeld's four-held path, and a group holding -10
            // from placeTile or a kong added to a triple; any other group is a plain meld.
            int mark = indexOfTile(column, -1, groupStart, groupStart + 2);
            if(mark != -1) {
                groupKinds[groupIndex] = -1;
            } else if(indexOfTile(column, -10, groupStart, groupStart + 2) != -1) {
                groupKinds[groupIndex] = -10;
            } else {
                groupKinds[groupIndex] = 1;
            }
            groupIndex++;
            groupStart += 3;
        }

        // Seat 1's marks run from the last group back to the first, each 8 px left and 13 px up of
        // the one after it.
        if(column == 1) {
            for(int i = groupCount - 1; i >= 0; i--) {
                if(groupKinds[i] == -1) {
                    sprites[4].draw(g, 59, GameState.originX + 225 + i*-8, GameState.originY + 171 + i*-13);
                } else if(groupKinds[i] == -10) {
                    sprites[4].draw(g, 58, GameState.originX + 225 + i*-8, GameState.originY + 171 + i*-13);
                } else if(groupKinds[i] == 1) {
                    sprites[4].draw(g, 57, GameState.originX + 225 + i*-8, GameState.originY + 171 + i*-13);
                }
            }
        }

        int yOffTopBlueMarked = -6;

        int topBlueBaseX = 159;
        int topBlueBaseY = 93;

        // Seat 2's kong marks sit 6 px higher than its plain meld marks.
        if(column == 2) {
            for(int i = 0; i < groupCount; i++) {

                if(groupKinds[i] == -1) {
                    sprites[4].draw(g, 51, GameState.originX + topBlueBaseX + i*-21, GameState.originY + topBlueBaseY+yOffTopBlueMarked);
                } else if(groupKinds[i] == -10) {
                    sprites[4].draw(g, 50, GameState.originX + topBlueBaseX + i*-21, GameState.originY + topBlueBaseY+yOffTopBlueMarked);
                } else if(groupKinds[i] == 1) {
                    sprites[4].draw(g, 49, GameState.originX + topBlueBaseX + i*-21, GameState.originY + topBlueBaseY);
                }
            }
        }

        int offXR = 8;
        int offYR = 13;
        int baseXRight = 36;
        int baseYRight = 101;

        if(column == 3) {
            for(int i = 0; i < groupCount; i++) {

                if(groupKinds[i] == -1) {
                    sprites[4].draw(g, 55, GameState.originX + baseXRight - i*offXR, GameState.originY + baseYRight+i*offYR);
                } else if(groupKinds[i] == -10) {
                    sprites[4].draw(g, 54, GameState.originX + baseXRight - i*offXR, GameState.originY + baseYRight+i*offYR);
                } else if(groupKinds[i] == 1) {
                    sprites[4].draw(g, 53, GameState.originX + baseXRight - i*offXR, GameState.originY + baseYRight+i*offYR);
                }

            }
        }

    }

    /**
     * Draws the deal: the hands grow by four tiles every three ticks, then each seat's flower
     * bubble shows in turn.
     */
    private void drawSlotRow(Graphics g, int dealTick) {

        int shownTiles = 0;

        // Dealing shows hands growing in steps of four: dealTick 1 to 3 shows 4 tiles and 10 or
        // more shows 16.
        if(dealTick >= 1 && dealTick <= 3) {
            shownTiles = 4;
        } else if(dealTick >= 4 && dealTick <= 6) {
            shownTiles = 4*2;
        } else if(dealTick >= 7 && dealTick <= 9) {
            shownTiles = 4*3;
        } else if(dealTick >= 10) {
            shownTiles = 4*4;
        }

        // The other seats show the same number of backs as the player's tiles during the deal,
        // whatever they were dealt.
        if(dealTick >= 1 && dealTick <= 80) {
            for(int i = 0; i < shownTiles; i++) {
                drawTile(g, board[i][0], GameState.originX + i*14, GameState.originY + 218, 0);
            }
            {
                for(int i = shownTiles-1; i >= 0; i--) {
                    int baseX = 232;
                    int stepX = -3;
                    sprites[4].draw(g, 56, GameState.originX + baseX + i*stepX, GameState.originY + 173 + i*-5);
                }
            }

            for(int i = 0; i < shownTiles; i++) {
                sprites[4].draw(g, 48, GameState.originX + 173 + i*-7, GameState.originY + 87 + i*0);
            }

            for(int i = 0; i < shownTiles; i++) {
                int baseX = 48;
                int stepX = -3;
                int stepY = 5;
                sprites[4].draw(g, 52, GameState.originX + baseX + i*stepX, GameState.originY + 93 + i*stepY);
            }

        }

        // Each seat's bubble shows for three ticks, only when it set aside flowers at the deal.
        if(dealTick >= 11 && dealTick <= 13) {
            if(flowerTiles[0][0] > 0) {
                paintTileSlot(g, 6, 0, 0, tick);
            }
        } else if(dealTick >= 14 && dealTick <= 16) {
            if(flowerTiles[0][1] > 0) {
                paintTileSlot(g, 6, 1, 0, tick);
            }
        } else if(dealTick >= 17 && dealTick <= 19) {
            if(flowerTiles[0][2] > 0) {
                paintTileSlot(g, 6, 2, 0, tick);
            }
        } else if(dealTick >= 20 && dealTick <= 22) {
            if(flowerTiles[0][3] > 0) {
                paintTileSlot(g, 6, 3, 0, tick);
            }
        }

    }

    /**
     * Rows hold 9, 11, 13 and 15 tiles and the fifth the rest; each starts 11 px further left and
     * 19 px lower. Example: discard 21 is the first of row three, drawn at x 49 and y 140.
     */
    private void drawNumberRow(Graphics g) {
        int rowStartIndex = 0;

        for(int i = 1; i <= discards[0]; i++) {
            int startingX;
            int startingY;

            // Each row starts further left and holds more tiles
            if(i <= 9 ) {
                startingX = 71;
                startingY = 102;
            } else if (i <=  20) {
                startingX = 60;
                startingY = 121;
                rowStartIndex = 9;
            }  else if (i <= 33) {
                startingX = 49;
                startingY = 140;
                rowStartIndex = 20;
            }  else if (i <= 48) {
                startingX = 38;
                startingY = 159;
                rowStartIndex = 33;
            }  else {
                startingX = 27;
                startingY = 178;
                rowStartIndex = 48;
            }

            // The same frame rule as drawTile, on the small sheet.
            if(discards[i] < 10) {
                sprites[5].draw(g, 0 + discards[i], GameState.originX + startingX + (i-1-rowStartIndex)*(6 + 5), GameState.originY + startingY);
            } else if(discards[i] < 20) {
                sprites[5].draw(g, 9 + (discards[i] - 10), GameState.originX + startingX + (i-1-rowStartIndex)*(6 + 5), GameState.originY + startingY);
            } else if(discards[i] < 30) {
                sprites[5].draw(g, 18 + (discards[i] - 20), GameState.originX + startingX + (i-1-rowStartIndex)*(6 + 5), GameState.originY + startingY);
            } else if(discards[i] < 40) {
                sprites[5].draw(g, 27 + (discards[i] - 30), GameState.originX + startingX + (i-1-rowStartIndex)*(6 + 5), GameState.originY + startingY);
            } else if(discards[i] < 50) {
                sprites[5].draw(g, 34 + (discards[i] - 40), GameState.originX + startingX + (i-1-rowStartIndex)*(6 + 5), GameState.originY + startingY);
            }

        }

    }

    /**
     * Each suit's values map to consecutive frames: 0 to 8 to 0 to 8, 10 to 18 to 9 to 17, 20 to
     * 28 to 18 to 26, 30 to 36 to 27 to 33, and 40 to 47 to 34 to 41. For example 15 draws frame
     * 14, and -1 draws back frame 42.
     */
    private static void drawTile(Graphics g, int tile, int xPos, int yPos, int bgStyle) {
        // Unless bgStyle is 10, the background is drawn on the fixed hand row whatever yPos is.
        if(bgStyle != 10) {
            sprites[4].draw(g, 47, xPos, GameState.originY + 213);
        } else {
            sprites[4].draw(g, 46, xPos, yPos + 20);
        }

        // Values of 50 and up draw no face, only the background.
        if(tile == -1) {
            sprites[4].draw(g, 42, xPos, yPos);
        } else if(tile < 10) {
            sprites[4].draw(g, 0 + tile, xPos, yPos);
        } else if(tile < 20) {
            sprites[4].draw(g, 9 + (tile - 10), xPos, yPos);
        } else if(tile < 30) {
            sprites[4].draw(g, 18 + (tile - 20), xPos, yPos);
        } else if(tile < 40) {
            sprites[4].draw(g, 27 + (tile - 30), xPos, yPos);
        } else if(tile < 50) {
            sprites[4].draw(g, 34 + (tile - 40), xPos, yPos);
        }
    }

    /**
     * Same frame rule on the small sheet; the three marker values -1, -10 and -11 all draw the
     * back, frame 42.
     */
    private static void drawSmallTile(Graphics g, int tile, int xPos, int yPos) {
        if(tile == -1 || tile == -11 || tile == -10) {
            sprites[5].draw(g, 42, xPos, yPos);
        } else if(tile < 10) {
            sprites[5].draw(g, 0 + tile, xPos, yPos);
        } else if(tile < 20) {
            sprites[5].draw(g, 9 + (tile - 10), xPos, yPos);
        } else if(tile < 30) {
            sprites[5].draw(g, 18 + (tile - 20), xPos, yPos);
        } else if(tile < 40) {
            sprites[5].draw(g, 27 + (tile - 30), xPos, yPos);
        } else if(tile < 50) {
            sprites[5].draw(g, 34 + (tile - 40), xPos, yPos);
        }
    }

    /**
     * Draws the offered tile and the action bar; the bar's columns are built once per offer into
     * menuOptions.
     */
    private void drawNextRow(Graphics g) {

        // The offered tile shows for a discard (drawPhase 0) or while win is selected; a flower
        // value never shows.
        if(currentValue <= 39 && (drawPhase == 0 || selectedOption == 4)) {
            sprites[3].draw(g, 11, GameState.originX + 78 + 6, GameState.originY + 78 + 6);
            drawTile(g, currentValue, GameState.tileX, GameState.tileY, 10);
        }

        final int options = 6;
        // Row 0 holds each available option's normal frame, row 1 its selected frame
        if(menuOptions == null) {
            optionCount = 0;
            menuOptions = new int[2][options - 1];
            for(int i = 0; i < menuOptions.length; i++) {
                for(int j = 0; j < menuOptions[i].length; j++) {
                    menuOptions[i][j] = -1;
                }
            }

            if(canChow) {
                menuOptions[0][optionCount] = 0;
                menuOptions[1][optionCount] = 6;
                optionCount++;
            }
            if(canPong) {
                menuOptions[0][optionCount] = 1;
                menuOptions[1][optionCount] = 7;
                optionCount++;
            }
            if(canKong) {
                menuOptions[0][optionCount] = 2;
                menuOptions[1][optionCount] = 8;
                optionCount++;
            }

            // Ready is offered only on the player's own turn with a drawn tile, while marked ready
            // in seatCharacters and not yet in auto play.
            if(seatCharacters[0][1] == 1 && currentSeat == 0 && drawPhase == 1 && !autoPlay) {
                menuOptions[0][optionCount] = 3;
                menuOptions[1][optionCount] = 9;
                optionCount++;
            }
            if(canWin) {
                menuOptions[0][optionCount] = 4;
                menuOptions[1][optionCount] = 10;
                optionCount++;
            }
        }

        int slideX = 0;

        int startingY = GameState.originY + 156;

        // fadeTimer counts from 5 down to 0 over frames and slides the panel in: with two options
        // the panel starts 24*5 = 120 px right of its rest.
        if(fadeTimer > 0) {
            fadeTimer--;
        }

        // Wider bars start further left: one option at +90, two at +66, three at +42 and four at
        // +18, 24 px per extra option. The slide distance grows the same way.
        if(optionCount == 1) {
            slideX = 18 * fadeTimer;
            sprites[1].draw(g, 12, GameState.originX + 78 + 90 + slideX, startingY);

            // Pass uses frame 11 when selected and 5 otherwise; each option swaps to its selected
            // frame the same way.
            sprites[1].draw(g, selectedOption == 5 ? 11 : 5, GameState.originX + 78 + 36 + 90 + slideX, startingY + 6);
            sprites[1].draw(g, selectedOption == menuOptions[0][optionCount-1] ? menuOptions[1][optionCount-1] : menuOptions[0][optionCount-1], GameState.originX + 78 + 12 + 90 + slideX, startingY + 6);
            return;
        } else if(optionCount == 2) {
            slideX = 24 * fadeTimer;
            sprites[1].draw(g, 12, GameState.originX + 78 + 66 + slideX, startingY);

            sprites[1].draw(g, 13, GameState.originX + 78 + 78 + 66 + slideX, startingY);
            sprites[1].draw(g, selectedOption == 5 ? 11 : 5, GameState.originX + 78 + 36 + 24 + 66 + slideX, startingY + 6);
            for(int j = 0; j < optionCount; j++) {
                sprites[1].draw(g, selectedOption == menuOptions[0][j] ? menuOptions[1][j] : menuOptions[0][j], GameState.originX + 78 + 12 + j*6*4 + 66 + slideX, startingY + 6);
            }

            return;
        } else if(optionCount == 3) {
            slideX = 30 * fadeTimer;
            sprites[1].draw(g, 12, GameState.originX + 78 + 42 + slideX, startingY);
            for(int i = 0; i <= 1; i++) {
                sprites[1].draw(g, 13, GameState.originX + 78 + 78 + i*6*4 + 42 + slideX, startingY);
            }

            sprites[1].draw(g, selectedOption == 5 ? 11 : 5, GameState.originX + 78 + 48 + 36 + 42 + slideX, startingY + 6);
            for(int j = 0; j < optionCount; j++) {
                sprites[1].draw(g, selectedOption == menuOptions[0][j] ? menuOptions[1][j] : menuOptions[0][j], GameState.originX + 78 + 12 + j*6*4 + 42 + slideX, startingY + 6);
            }
            return;
        } else if(optionCount == 4) {
            slideX = 36 * fadeTimer;
            sprites[1].draw(g, 12, GameState.originX + 78 + 18 + slideX, startingY);
            for(int i = 0; i <= 2; i++) {
                sprites[1].draw(g, 13, GameState.originX + 78 + 78 + i*6*4 + 18 + slideX, startingY);
            }

            sprites[1].draw(g, selectedOption == 5 ? 11 : 5, GameState.originX + 78 + 72 + 36 + 18 + slideX, startingY + 6);
            for(int j = 0; j < optionCount; j++) {
                sprites[1].draw(g, selectedOption == menuOptions[0][j] ? menuOptions[1][j] : menuOptions[0][j], GameState.originX + 78 + 12 + j*6*4 + 18 + slideX, startingY + 6);
            }
            return;
        }

    }

    /**
     * Pong: two held copies of the top discard are replaced by the tiles from the first two hand
     * rows, then three copies are written as a meld. Example with meldSlots 0 and rows 2, 5, 9, 9
     * on discard 9: the rows become 2, 5, 2, 5, row 16 gets 2, and rows 0 to 2 become 9.
     */
    private void takeTile(int seat) {
        // discards[0] is the pile size and tiles sit at 1..discards[0]. The top tile is the
        // last one, so taking it is a decrement.
        currentValue = discards[discards[0]];

        // The loops stop at row 15, so a copy in row 16 is not used.
        for(int i = meldSlots[seat]; i < 16; i++) {
            if(board[i][seat] == currentValue) {
                board[i][seat] = board[meldSlots[seat]][seat];
                break;
            }
        }

        for(int i = meldSlots[seat] + 1; i < 16; i++) {
            if(board[i][seat] == currentValue) {
                board[i][seat] = board[meldSlots[seat] + 1][seat];
                break;
            }
        }

        // Slot 16 keeps the tile that sat at meldSlots+2 before the meld overwrites it, so the
        // hand stays at sixteen tiles plus one to discard. meldSlots[seat] must be at most 14
        // here, or the +2 index leaves the 17 rows.
        board[16][seat] = board[meldSlots[seat] + 2][seat]; //The current last

        board[meldSlots[seat]][seat] = currentValue;
        board[meldSlots[seat] + 1][seat] = currentValue;
        board[meldSlots[seat] + 2][seat] = currentValue;
        // Played tiles always come in groups of three, so meldSlots steps 0, 3, 6, 9 and so on.
        meldSlots[seat] += 3;

        sortRange(seat, meldSlots[seat], 16);

        // drawPhase 1 means this column now holds a 17th tile in slot 16 and must discard next.
        drawPhase = 1;
        discards[0]--;
        currentSeat = seat;
    }

    /**
     * Kong on the top discard: the tiles from the first three hand rows take the places of three
     * held copies, and the meld is written as tile, -10, tile.
     */
    private void placeTile(int seat) {
        currentValue = discards[discards[0]];

        for(int slot = meldSlots[seat]; slot <= 15; slot++) {
            if(board[slot][seat] == currentValue) {
                board[slot][seat] = board[meldSlots[seat]][seat];
                break;
            }
        }

        for(int slot = meldSlots[seat] + 1; slot <= 15; slot++) {
            if(board[slot][seat] == currentValue) {
                board[slot][seat] = board[meldSlots[seat] + 1][seat];
                break;
            }
        }

        for(int slot = meldSlots[seat] + 2; slot <= 15; slot++) {
            if(board[slot][seat] == currentValue) {
                board[slot][seat] = board[meldSlots[seat] + 2][seat];
                break;
            }
        }

        // The -10 in the middle row is drawn as two stacked copies of the tile before it, so the
        // kong shows four tiles.
        board[meldSlots[seat]][seat] = board[meldSlots[seat] + 2][seat] = currentValue;
        board[meldSlots[seat] + 1][seat] = -10 ;
        meldSlots[seat] += 3;

        sortRange(seat, meldSlots[seat], 16 - 1);

        // The seat now has 13 concealed tiles and draws a replacement next.
        drawPhase = 0;

        // Four groups marked -10 or -11 complete the column. Otherwise fourKongsDeclared may end the
        // round, and the round and run counters are bumped before state 11 starts.
        if(countTiles(seat, -10, 0, meldSlots[seat]) + countTiles(seat, -11, 0, meldSlots[seat]) == 4) {
            discarder = currentSeat;
        } else if(fourKongsDeclared()) {
            GameState.dealerStreak++;
            GameState.handsPlayed++;
            phase = 11;
            actionTimer = 0;
        }

        // The pile shrinks only after the counts above, so discards[0] still points at currentValue
        // during them.
        discards[0]--;
        currentSeat = seat;
    }

    /**
     * Kong from the seat's own tiles. With four copies among rows meldSlots to 16, the copies are
     * cleared out, the meld becomes -1, tile, -11 and the drawn tile takes a copy's place.
     * Otherwise a melded triple whose fourth copy is held gets -10 in its middle row, and the
     * drawn tile replaces the held copy.
     */
    private void declareMeld(int seat) {
        int tile = -1;
        int found = 0;
        for (int k = meldSlots[seat]; k < 14; k++) {
            if (countTiles(seat, board[k][seat], meldSlots[seat], 16) == 4) {
                tile = board[k][seat];
                found = 1;
                break;
            }
        }
        if (found != 0) {
            for (int k = meldSlots[seat]; k < 16; k++) {
                if (board[k][seat] == tile) {
                    board[k][seat] = board[meldSlots[seat]][seat];
                    break;
                }
            }
            for (int k = meldSlots[seat] + 1; k < 16; k++) {
                if (board[k][seat] == tile) {
                    board[k][seat] = board[meldSlots[seat] + 1][seat];
                    break;
                }
            }
            for (int k = meldSlots[seat] + 2; k < 16; k++) {
                if (board[k][seat] == tile) {
                    board[k][seat] = board[meldSlots[seat] + 2][seat];
                    break;
                }
            }
            for (int k = meldSlots[seat] + 3; k < 16; k++) {
                if (board[k][seat] == tile) {
                    board[k][seat] = board[16][seat];
                    break;
                }
            }
            // -1 and -11 around the tile mark a kong made from held tiles; drawBoardTiles and
            // drawColumnMarks read these markers.
            board[meldSlots[seat]][seat] = -1;
            board[meldSlots[seat] + 1][seat] = tile;
            board[meldSlots[seat] + 2][seat] = -11;
            meldSlots[seat] += 3;
        } else {
            for (int k = 0; k <= meldSlots[seat]; k += 3) {
                if (board[k][seat] == board[k + 1][seat] && board[k][seat] == board[k + 2][seat]
                        && countTiles(seat, board[k][seat], meldSlots[seat], 16) == 1) {
                    tile = board[k][seat];
                    found = 1;
                    break;
                }
            }
            // indexOfTile finds the triple's first row, so + 1 is its middle row.
            if (found != 0) {
                board[indexOfTile(seat, tile, 0, meldSlots[seat] - 2) + 1][seat] = -10;
                for (int k = meldSlots[seat]; k <= 15; k++) {
                    if (board[k][seat] == tile) {
                        board[k][seat] = board[16][seat];
                        break;
                    }
                }
            }
        }
        sortRange(seat, meldSlots[seat], 15);
        drawPhase = 0;
        // A kong lowers the draw counter by one without taking a tile from the wall.
        wallIndex--;
        if (countTiles(seat, -10, 0, meldSlots[seat]) + countTiles(seat, -11, 0, meldSlots[seat]) == 4) {
            discarder = -1;
            return;
        }
        // This is the same end-of-hand transition drawTile takes when wallIndex falls to 1 or below.
        if (fourKongsDeclared()) {
            GameState.dealerStreak++;
            GameState.handsPlayed++;
            phase = 11;
            actionTimer = 0;
        }
    }

    /**
     * Takes a random tile out of the wall and returns it. At a counter of 1 or less it first
     * switches to phase 11, and the tile is still drawn.
     */
    private int drawTile() {
        if (wallIndex <= 1) {
            GameState.dealerStreak++;
            GameState.handsPlayed++;
            phase = 11;
            actionTimer = 0;
            drawPhase = 0;
        }
        // Slot 0 of wall holds the remaining count and entries live in 1..count, hence the
        // +1. The gap is closed by shifting left. For example, [3,a,b,c] with index 2 returns b
        // and leaves [2,a,c,c].
        int index = BaseCanvas.randomInt(0, wall[0]) + 1;
        int tile = wall[index];
        wall[0]--;
        wallIndex--;
        for (int k = index; k <= wall[0]; k++) {
            wall[k] = wall[k + 1];
        }
        return tile;
    }

    /**
     * Info overlay in state 8, one page per infoPage: 0 shows portraits, seat winds and the dealer
     * and dice markers; 1 the other seats' flowers and melds and the player's row; 2 the scores.
     */
    private void paintGame(Graphics graphics) {
        GameState.drawBackground(graphics);
        if (infoPage == 0) {
            animations[8].draw(graphics, seatCharacters[1][0], GameState.originX + 78, GameState.originY + 6 + 3);
            animations[8].draw(graphics, seatCharacters[2][0], GameState.originX + 78, GameState.originY + 66 + 3);
            animations[8].draw(graphics, seatCharacters[3][0], GameState.originX + 78, GameState.originY + 126 + 3);
            // Seat s shows wind frame 10 + (dealerSeat + 4 + s - dealer) % 4. For example,
            // dealerSeat 2 and dealer 1 give seat 1 frame 10 + 6 % 4 = 12. Rows run seat 1, 2, 3,
            // with the player last.
            sprites[2].draw(graphics, 10 + (dealerSeat + 5 - Upgrades.dealer) % 4, GameState.originX + 78, GameState.originY + 30 + 3);
            sprites[2].draw(graphics, 10 + (dealerSeat + 6 - Upgrades.dealer) % 4, GameState.originX + 78, GameState.originY + 90 + 3);
            sprites[2].draw(graphics, 10 + (dealerSeat + 7 - Upgrades.dealer) % 4, GameState.originX + 78, GameState.originY + 150 + 3);
            sprites[2].draw(graphics, 10 + (dealerSeat + 4 - Upgrades.dealer) % 4, GameState.originX + 78, GameState.originY + 210 + 3);
            switch (Upgrades.dealer) {
                case 0:
                    sprites[2].draw(graphics, 16, GameState.originX + 102, GameState.originY + 210 + 3);
                    break;
                case 1:
                    sprites[2].draw(graphics, 16, GameState.originX + 102, GameState.originY + 30 + 3);
                    break;
                case 2:
                    sprites[2].draw(graphics, 16, GameState.originX + 102, GameState.originY + 90 + 3);
                    break;
                case 3:
                    sprites[2].draw(graphics, 16, GameState.originX + 102, GameState.originY + 150 + 3);
                    break;
                default:
                    break;
            }
            switch (dealerSeat) {
                case 0:
                    sprites[2].draw(graphics, 17, GameState.originX + 126, GameState.originY + 210 + 3);
                    break;
                case 1:
                    sprites[2].draw(graphics, 17, GameState.originX + 126, GameState.originY + 30 + 3);
                    return;
                case 2:
                    sprites[2].draw(graphics, 17, GameState.originX + 126, GameState.originY + 90 + 3);
                    return;
                case 3:
                    sprites[2].draw(graphics, 17, GameState.originX + 126, GameState.originY + 150 + 3);
                    return;
                default:
                    break;
            }
            return;
        }
        if (infoPage == 1) {
            if (autoFlags[1] == 1) {
                sprites[2].draw(graphics, 18, GameState.originX + 192, GameState.originY + 30);
            }
            if (autoFlags[2] == 1) {
                sprites[2].draw(graphics, 18, GameState.originX + 192, GameState.originY + 90);
            }
            if (autoFlags[3] == 1) {
                sprites[2].draw(graphics, 18, GameState.originX + 192, GameState.originY + 150);
            }
            if (autoFlags[0] == 1) {
                sprites[2].draw(graphics, 18, GameState.originX + 192, GameState.originY + 210);
            }
            // Each other seat's melds are shown small, and its concealed tiles as backs.
            for (int seat = 1; seat < 4; seat++) {
                for (int k = 1; k <= flowerTiles[0][seat]; k++) {
                    drawSmallTile(graphics, flowerTiles[k][seat], GameState.originX + 150 + (k - 1) * 11, GameState.originY + 12 + (seat - 1) * 6 * 10);
                }
                for (int k = 0; k < meldSlots[seat]; k++) {
                    if (k != 0 && board[k - 1][seat] == -1) {
                        drawSmallTile(graphics, -1, GameState.originX + 60 + (k - 1) * 11, GameState.originY + 60 - 19 + (seat - 1) * 6 * 10);
                        drawSmallTile(graphics, -1, GameState.originX + 60 + (k - 1) * 11, GameState.originY - 5 + 60 - 19 + (seat - 1) * 6 * 10);
                    } else if (board[k][seat] == -10) {
                        drawSmallTile(graphics, board[k - 1][seat], GameState.originX + 60 + (k - 1) * 11, GameState.originY + 60 - 19 + (seat - 1) * 6 * 10);
                        drawSmallTile(graphics, board[k - 1][seat], GameState.originX + 60 + (k - 1) * 11, GameState.originY - 5 + 60 - 19 + (seat - 1) * 6 * 10);
                    } else {
                        drawSmallTile(graphics, board[k][seat], GameState.originX + 60 + (k - 1) * 11, GameState.originY + 60 - 19 + (seat - 1) * 6 * 10);
                    }
                }
                for (int k = meldSlots[seat]; k < 16; k++) {
                    drawSmallTile(graphics, -1, GameState.originX + 60 + (k - 1) * 11, GameState.originY + 60 - 19 + (seat - 1) * 6 * 10);
                }
            }
            paintRow(graphics, 0, 162, 0);
            return;
        }
        // Page 2 shows scores in the mode's own format: mode 0 from Upgrades, mode 1 from
        // GameState.playerPoints with the time bank.
        if (infoPage == 2) {
            if (gameType == 0) {
                drawScoreText(graphics, Upgrades.seat1Points, 60, 24, 1);
                drawScoreText(graphics, Upgrades.seat2Points, 60, 84, 1);
                drawScoreText(graphics, Upgrades.seat3Points, 60, 144, 1);
                drawScoreText(graphics, Upgrades.seat0Points, 60, 204, 1);
                return;
            }
            if (gameType == 1) {
                for (int seat = 0; seat < 4; seat++) {
                    sprites[17].draw(graphics, 1, GameState.originX + 72, GameState.originY + 24 + seat * 60);
                }
                drawScoreText(graphics, GameState.playerPoints[1], 126, 24, 6);
                drawScoreText(graphics, GameState.playerPoints[2], 126, 84, 6);
                drawScoreText(graphics, GameState.playerPoints[3], 126, 144, 6);
                drawScoreText(graphics, GameState.playerPoints[0], 126, 204, 6);
                sprites[13].draw(graphics, 0, GameState.originX + 162, GameState.originY + 180);
                drawScoreText(graphics, GameState.timeBank / 10, 180, 186, 6);
            }
        }
    }

    /**
     * Draws one seat's flowers, melds and concealed tiles as small tiles, shifted by offsetX and
     * offsetY. In state 6 or phase 14 it also draws the dealer marker and the seat wind.
     */
    private void paintRow(Graphics graphics, int seat, int offsetY, int offsetX) {
        for (int k = 1; k <= flowerTiles[0][seat]; k++) {
            drawSmallTile(graphics, flowerTiles[k][seat], GameState.originX + offsetX + 150 + (k - 1) * 11, GameState.originY + offsetY + 30 - 1);
        }
        for (int k = 0; k < meldSlots[seat]; k++) {
            if (k != 0 && board[k - 1][seat] == -1) {
                drawSmallTile(graphics, -1, GameState.originX + offsetX + 54 + (k - 1) * 11, GameState.originY + offsetY + 78 - 19);
                drawSmallTile(graphics, board[k][seat], GameState.originX + offsetX + 54 + (k - 1) * 11, GameState.originY - 5 + offsetY + 78 - 19);
            } else if (board[k][seat] == -10) {
                drawSmallTile(graphics, board[k - 1][seat], GameState.originX + offsetX + 54 + (k - 1) * 11, GameState.originY + offsetY + 78 - 19);
                drawSmallTile(graphics, board[k - 1][seat], GameState.originX + offsetX + 54 + (k - 1) * 11, GameState.originY - 5 + offsetY + 78 - 19);
            } else {
                drawSmallTile(graphics, board[k][seat], GameState.originX + offsetX + 54 + (k - 1) * 11, GameState.originY + offsetY + 78 - 19);
            }
        }
        // Rows up to 16 include the extra tile, so a winning hand shows all its tiles.
        for (int k = meldSlots[seat]; k < 17; k++) {
            drawSmallTile(graphics, board[k][seat], GameState.originX + offsetX + 60 + (k - 1) * 11, GameState.originY + offsetY + 78 - 19);
        }
        if (autoFlags[seat] == 1) {
            sprites[2].draw(graphics, 18, GameState.originX + offsetX + 192, GameState.originY + offsetY + 48);
        }
        // The dealer marker and seat wind are shown only on the scoring screen or in phase 14.
        if (phase == 14 || state == 6) {
            if (seat == Upgrades.dealer) {
                sprites[2].draw(graphics, 16, GameState.originX + offsetX + 84, GameState.originY);
            }
            if (autoFlags[seat] == 1) {
                sprites[2].draw(graphics, 18, GameState.originX + offsetX + 192, GameState.originY + offsetY + 48);
            }
            switch (seat) {
                case 0:
                    sprites[2].draw(graphics, 10 + (dealerSeat + 4 - Upgrades.dealer) % 4, GameState.originX + offsetX + 60, GameState.originY);
                    break;
                case 1:
                    sprites[2].draw(graphics, 10 + (dealerSeat + 5 - Upgrades.dealer) % 4, GameState.originX + offsetX + 60, GameState.originY);
                    return;
                case 2:
                    sprites[2].draw(graphics, 10 + (dealerSeat + 6 - Upgrades.dealer) % 4, GameState.originX + offsetX + 60, GameState.originY);
                    return;
                case 3:
                    sprites[2].draw(graphics, 10 + (dealerSeat + 7 - Upgrades.dealer) % 4, GameState.originX + offsetX + 60, GameState.originY);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * One page of the scoring list: items panel*3 to panel*3+2, where they exist, each with its
     * name frame from itemIds and its price, then the total from the last entry on the bottom
     * line.
     */
    private void paintTilePanel(Graphics graphics, int panel) {
        BaseCanvas.setColor(graphics, 7256);
        graphics.fillRect(GameState.originX, GameState.originY + 78, 240, 168);
        BaseCanvas.setColor(graphics, 0);
        BaseCanvas.drawPanel(graphics, sprites[15], 0, GameState.originX, GameState.originY + 78, 240, 168);
        sprites[20].draw(graphics, 2, GameState.originX, GameState.originY + 186);
        for (int k = 1; k < 4; k++) {
            sprites[20].draw(graphics, 3, GameState.originX + k * 48, GameState.originY + 186);
        }
        sprites[20].draw(graphics, 4, GameState.originX + 192, GameState.originY + 186);
        // Example: itemCount 5 holds items 0 to 3 and the total at 4, so page 1 shows only item 3.
        if (panel * 3 <= itemCount - 2) {
            sprites[6].draw(graphics, itemIds[panel * 3], GameState.originX + 6, GameState.originY + 96);
            sprites[6].draw(graphics, 35, GameState.originX + 138, GameState.originY + 96);
            paintNumber(graphics, itemTai[panel * 3], 96, 96);
        }
        if (panel * 3 + 1 <= itemCount - 2) {
            sprites[6].draw(graphics, itemIds[panel * 3 + 1], GameState.originX + 6, GameState.originY + 126);
            sprites[6].draw(graphics, 35, GameState.originX + 138, GameState.originY + 126);
            paintNumber(graphics, itemTai[panel * 3 + 1], 96, 126);
        }
        if (panel * 3 + 2 <= itemCount - 2) {
            sprites[6].draw(graphics, itemIds[panel * 3 + 2], GameState.originX + 6, GameState.originY + 156);
            sprites[6].draw(graphics, 35, GameState.originX + 138, GameState.originY + 156);
            paintNumber(graphics, itemTai[panel * 3 + 2], 96, 156);
        }
        sprites[6].draw(graphics, 0, GameState.originX + 6, GameState.originY + 210);
        paintNumber(graphics, itemTai[itemCount - 1], 96, 210);
    }

    /**
     * Draws the tens digit only from 10 up, and the ones digit 24 px to its right; the third
     * argument is not used.
     */
    private static void paintNumber(Graphics graphics, int number, int spare, int y) {
        if (number >= 10) {
            GameState.uiSprites[0].draw(graphics, number / 10, GameState.originX + 96, GameState.originY + y);
        }
        GameState.uiSprites[0].draw(graphics, number % 10, GameState.originX + 96 + 24, GameState.originY + y);
    }

    /**
     * Draws the result table for the mode, the blinking marks for broke seats, and the continue
     * panel.
     */
    private void paintResults(Graphics graphics) {
        GameState.drawBackground(graphics);
        if (gameType == 0) {
            drawScoreText(graphics, shownScores[1], 60, 18, 0);
            drawScoreText(graphics, shownScores[2], 60, 78, 0);
            drawScoreText(graphics, shownScores[3], 60, 138, 0);
            drawScoreText(graphics, shownScores[0], 60, 198, 0);
            if (scoreDeltas[1] != 0) {
                drawScoreText(graphics, scoreDeltas[1], 138, 18, freePlayDeltas[1] > 0 ? 2 : 3);
            }
            if (scoreDeltas[2] != 0) {
                drawScoreText(graphics, scoreDeltas[2], 138, 78, freePlayDeltas[2] > 0 ? 2 : 3);
            }
            if (scoreDeltas[3] != 0) {
                drawScoreText(graphics, scoreDeltas[3], 138, 138, freePlayDeltas[3] > 0 ? 2 : 3);
            }
            if (scoreDeltas[0] != 0) {
                drawScoreText(graphics, scoreDeltas[0], 138, 198, freePlayDeltas[0] > 0 ? 2 : 3);
            }
            // The mode 0 score gain is drawn only after all four deltas have been counted in and
            // the player won.
            if (scoreDeltas[0] == 0 && scoreDeltas[1] == 0 && scoreDeltas[2] == 0 && scoreDeltas[3] == 0 && gameType == 0 && activeSlot == 0 && ScoreValues.scoreGain > 0) {
                GameState.drawCount(graphics, ScoreValues.scoreGain);
            }
        } else if (gameType == 1) {
            for (int seat = 0; seat < 4; seat++) {
                sprites[17].draw(graphics, 1, GameState.originX + 72, GameState.originY + 24 + seat * 60);
            }
            drawScoreText(graphics, playerScores[1], 126, 24, 6);
            drawScoreText(graphics, playerScores[2], 126, 84, 6);
            drawScoreText(graphics, playerScores[3], 126, 144, 6);
            drawScoreText(graphics, playerScores[0], 126, 204, 6);
            if (pendingDeltas[1] != 0) {
                drawScoreText(graphics, pendingDeltas[1], 168, 24, challengeDeltas[1] > 0 ? 7 : 8);
            }
            if (pendingDeltas[2] != 0) {
                drawScoreText(graphics, pendingDeltas[2], 168, 84, challengeDeltas[2] > 0 ? 7 : 8);
            }
            if (pendingDeltas[3] != 0) {
                drawScoreText(graphics, pendingDeltas[3], 168, 144, challengeDeltas[3] > 0 ? 7 : 8);
            }
            if (pendingDeltas[0] != 0) {
                drawScoreText(graphics, pendingDeltas[0], 168, 204, challengeDeltas[0] > 0 ? 7 : 8);
            }
            sprites[13].draw(graphics, 0, GameState.originX + 162, GameState.originY + 180);
            if (activeSlot == 0) {
                drawScoreText(graphics, prevScore / 10, 180, 186, 6);
            } else {
                drawScoreText(graphics, GameState.timeBank / 10, 180, 186, 6);
            }
        }
        // alert is raised only on the pass where endCounter is 1, so the elimination cue plays
        // once.
        int alert = 0;
        if (matchOver) {
            if (gameType == 1) {
                if (playerScores[1] == 0) {
                    if (endCounter == 1) {
                        alert = 1;
                    }
                    // The marks show for endCounter 0 to 2 and 6 to 8 and stay from 12 on, which
                    // makes them blink.
                    if (endCounter >= 0 && endCounter <= 2 || endCounter >= 6 && endCounter <= 8 || endCounter > 11) {
                        sprites[18].draw(graphics, 3, GameState.originX + 12, GameState.originY + 36);
                    }
                }
                if (playerScores[2] == 0) {
                    if (endCounter == 1) {
                        alert = 1;
                    }
                    if (endCounter >= 0 && endCounter <= 2 || endCounter >= 6 && endCounter <= 8 || endCounter > 11) {
                        sprites[18].draw(graphics, 3, GameState.originX + 12, GameState.originY + 96);
                    }
                }
                if (playerScores[3] == 0) {
                    if (endCounter == 1) {
                        alert = 1;
                    }
                    if (endCounter >= 0 && endCounter <= 2 || endCounter >= 6 && endCounter <= 8 || endCounter > 11) {
                        sprites[18].draw(graphics, 3, GameState.originX + 12, GameState.originY + 156);
                    }
                }
                if (alert != 0) {
                    SoundPlayer.stopCurrent();
                    sounds[6].play(1);
                }
            }
            // Once set, showContinue is not cleared here, so the overlay stays on later repaints.
            if (endCounter > 15 && activeSlot == 0 && !lost && !won) {
                showContinue = true;
            }
        }
        if (showContinue) {
            BaseCanvas.setColor(graphics, 7256);
            graphics.fillRect(GameState.originX + 36, GameState.originY + 72, 168, 72);
            BaseCanvas.setColor(graphics, 0);
            BaseCanvas.drawPanel(graphics, sprites[15], 0, GameState.originX + 36, GameState.originY + 72, 168, 72);
            sprites[17].draw(graphics, 2, GameState.originX + 48, GameState.originY + 96);
            drawScoreText(graphics, lastScore / 10, 150, 96, 9);
        }
    }

    /**
     * Kinds follow claimType: 0 chow, 1 pong, 2 and 7 kong, 4 win on a discard, 8 self-drawn win,
     * 6 flower and 9 the finish. Steps 0 to 3 draw the bubble and its label at seat.
     */
    private void paintTileSlot(Graphics graphics, int kind, int seat, int otherSeat, int step) {
        if (step <= 3 && kind != 9) {
            sprites[7].draw(graphics, 9, GameState.originX + GameState.seatPositions[seat][0], GameState.originY + GameState.seatPositions[seat][1]);
        }
        // Kinds 6 and 8 draw a two-glyph word instead of a single label.
        if (kind == 6 || kind == 8) {
            if (kind == 6) {
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[37][0], GameState.originX + GameState.seatPositions[seat][0] + 6, GameState.originY + GameState.seatPositions[seat][1] + 6);
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[37][1], GameState.originX + GameState.seatPositions[seat][0] + 6 + 30, GameState.originY + GameState.seatPositions[seat][1] + 6);
            } else if (tick <= 3) {
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[45][0], GameState.originX + GameState.seatPositions[seat][0] + 6, GameState.originY + GameState.seatPositions[seat][1] + 6);
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[45][1], GameState.originX + GameState.seatPositions[seat][0] + 6 + 30, GameState.originY + GameState.seatPositions[seat][1] + 6);
            }
        }
        if (step <= 3) {
            if (kind == 0) {
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[40][0], GameState.originX + 15 + GameState.seatPositions[seat][0] + 6, GameState.originY + GameState.seatPositions[seat][1] + 6);
            } else if (kind == 1) {
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[41][0], GameState.originX + 15 + GameState.seatPositions[seat][0] + 6, GameState.originY + GameState.seatPositions[seat][1] + 6);
            } else if (kind == 2) {
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[42][0], GameState.originX + 15 + GameState.seatPositions[seat][0] + 6, GameState.originY + GameState.seatPositions[seat][1] + 6);
            } else if (kind != 3) {
                if (kind == 4) {
                    GameState.uiSprites[1].draw(graphics, GameState.glyphIds[44][0], GameState.originX + 15 + GameState.seatPositions[seat][0] + 6, GameState.originY + GameState.seatPositions[seat][1] + 6);
                } else if (kind == 7) {
                    GameState.uiSprites[1].draw(graphics, GameState.glyphIds[42][0], GameState.originX + 15 + GameState.seatPositions[seat][0] + 6, GameState.originY + GameState.seatPositions[seat][1] + 6);
                } else if (kind == 8) {
                    GameState.uiSprites[1].draw(graphics, GameState.glyphIds[45][0], GameState.originX + GameState.seatPositions[seat][0] + 6, GameState.originY + GameState.seatPositions[seat][1] + 6);
                    GameState.uiSprites[1].draw(graphics, GameState.glyphIds[45][1], GameState.originX + GameState.seatPositions[seat][0] + 6 + 30, GameState.originY + GameState.seatPositions[seat][1] + 6);
                }
            }
        }
        // The order of these assignments matters, because later ones overwrite earlier ones. The
        // 14 applies only when tick is still below 14. The 25 cases come last, so they win over
        // 26 for kinds 3, 7 and 8 once step passes 13.
        if (seat == 0 && step >= 3 && tick < 14) {
            tick = 14;
        }
        if (otherSeat == 0 && step >= 14) {
            tick = 26;
        }
        if (!Upgrades.isFinalRound && step >= 3) {
            tick = 26;
        }
        if (kind < 5 && kind == 3 && step > 13) {
            tick = 25;
        }
        if (kind == 7 && step > 13) {
            tick = 25;
        }
        if (kind == 8 && step > 13) {
            tick = 25;
        }
    }

    /**
     * Holds the game thread while paint shows the discard bubble.
     */
    private void waitFrames() {
        // This blocks the calling thread for six sleep(100L) calls. discardShown is cleared only
        // after the whole wait.
        for (int k = 0; k < 6; k++) {
            BaseCanvas.sleep(100L);
        }
        discardShown = false;
    }

    /**
     * Kind 9 sets pose 9 regardless of step. Steps 4..13 highlight seat with pose 1, step 14
     * clears, and steps 15..24 highlight otherSeat with pose 0. Kinds 3 and 6 never highlight
     * outside kind 9. Steps outside these ranges leave the previous highlight as it was.
     */
    private void updateHighlight(int kind, int seat, int otherSeat, int step) {
        if (kind == 9) {
            setHighlight(true, seat, 9);
            return;
        }
        if (step > 3 && step <= 13 && kind != 3 && kind != 6) {
            setHighlight(true, seat, 1);
        }
        if (step == 14) {
            setHighlight(false, -1, -1);
        }
        if (step > 14 && step < 25 && kind != 3 && kind != 6) {
            setHighlight(true, otherSeat, 0);
        }
    }

    /**
     * Sets all three highlight fields together, so paint sees one seat and pose pair.
     */
    private void setHighlight(boolean lit, int seat, int pose) {
        this.highlight = lit;
        highlightSeat = seat;
        this.highlightPose = pose;
    }

    /**
     * Sorts rows start to 16, including the extra tile.
     */
    private void sortHandTiles(int seat, int start) {
        sortRange(seat, start, 16);
    }

    /**
     * Exchange sort of rows from to to, both included, ascending. Callers start at meldSlots so
     * the negative markers in meld rows stay in place; the deal sorts from 0 when no melds exist.
     */
    private void sortRange(int seat, int from, int to) {
        for (int k = from; k < to; k++) {
            for (int j = k + 1; j < to + 1; j++) {
                if (board[k][seat] > board[j][seat]) {
                    int tmp = board[k][seat];
                    board[k][seat] = board[j][seat];
                    board[j][seat] = tmp;
                }
            }
        }
    }

    /**
     * Seat 5 searches sortedTiles, and any other seat searches its board column. Both bounds are
     * inclusive, and the method returns -1 when the tile is absent.
     */
    private int indexOfTile(int seat, int tile, int from, int to) {
        if (seat == 5) {
            for (int k = from; k <= to; k++) {
                if (sortedTiles[k] == tile) {
                    return k;
                }
            }
        } else {
            for (int k = from; k <= to; k++) {
                if (board[k][seat] == tile) {
                    return k;
                }
            }
        }
        return -1;
    }

    /**
     * Seat 5 counts in sortedTiles, and seats 0..4 count in their board column. Both bounds are
     * inclusive, and any other seat returns 0.
     */
    private int countTiles(int seat, int tile, int from, int to) {
        int count = 0;
        if (seat == 5) {
            for (int k = from; k <= to; k++) {
                if (sortedTiles[k] == tile) {
                    count++;
                }
            }
        } else if (seat < 5 && seat >= 0) {
            for (int k = from; k <= to; k++) {
                if (board[k][seat] == tile) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Scores a win for seat winner: lists scoring items as id/price pairs in itemIds/itemTai,
     * appends their total, moves points between the four seats for mode 0 or 1, updates the
     * records, then puts the seat's column back as it was on entry.
     */
    private void evaluateSeat(int winner) {
        int savedColumn[] = new int[17], idx;

        // A computer win queues pendingAction 5, which plays the win cue on the next tick.
        if (winner != 0) {
            pendingAction = 5;
        }

        phase = 12;
        claimActive = true;
        if (drawPhase == 0) {
            // discards[0] indexes the top discard, which goes in row 16 as the winning tile.
            board[16][winner] = discards[discards[0]];
            currentValue = board[16][winner];
        } else {
            // On a self-draw the winning tile is already in row 16.
            discarder = -1;
        }

        // keep the seat's column so it can be restored at the end
        for (idx = 0; idx < 17; idx++)
            savedColumn[idx] = board[idx][winner];

        // The winner becomes the current seat holding a full hand, which the scoring screen shows.
        activeSlot = winner;
        currentSeat = winner;
        drawPhase = 1;
        // For a computer win in mode 1, the top bar shows the time bank as it was.
        if (gameType == 1 && activeSlot != 0) {
            prevScore = GameState.timeBank;
        }

        // placeholder markers take the value of a neighbouring tile
        for (idx = 0; idx < meldSlots[activeSlot]; idx++)
            if (board[idx][activeSlot] == -1 || board[idx][activeSlot] == -10) {
                sortedTiles[idx] = board[idx + 1][activeSlot];
            } else if (board[idx][activeSlot] == -11) {
                sortedTiles[idx] = board[idx - 1][activeSlot];
            } else {
                sortedTiles[idx] = board[idx][activeSlot];
            }

        // canCompleteRun fills sortedTiles from meldSlots on with the concealed part in scoring
        // order; its return value is ignored here.
        canCompleteRun(activeSlot, meldSlots[activeSlot], false);
        itemCount = 0;
        // Eight flowers (item 5), seven flowers (item 4) or four kongs (item 10) replace all other
        // items; otherwise each rule below adds its own entries.
        if (flowerTiles[0][activeSlot] == 8) {
            itemIds[itemCount] = 5;
            itemTai[itemCount] = 8;
            itemCount++;
        } else if (flowerTiles[0][activeSlot] == 7
                && (flowerTiles[0][0] == 1 || flowerTiles[0][1] == 1 || (flowerTiles[0][2] == 1 || flowerTiles[0][3] == 1))) {
            itemIds[itemCount] = 4;
            itemTai[itemCount] = 8;
            itemCount++;
        } else if (countTiles(activeSlot, -10, 0, meldSlots[activeSlot]) + countTiles(activeSlot, -11, 0, meldSlots[activeSlot]) != 4) {
            // The dealer winning before any discard or meld adds item 1 at 24.
            boolean check = activeSlot == Upgrades.dealer && discards[0] <= 0 && meldSlots[0] <= 0 && meldSlots[1] <= 0
                    && meldSlots[2] <= 0 && meldSlots[3] <= 0;
            if (check) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.dealerFirstDrawWins++;
                }

                itemIds[itemCount] = 1;
                itemTai[itemCount] = 24;
                itemCount++;
            }

            if (readyFlags[activeSlot][0] == 1) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.dealerReadyWins++;
                }

                itemIds[itemCount] = 3;
                itemTai[itemCount] = 16;
                itemCount++;
            } else if (readyFlags[activeSlot][1] == 1) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.earlyReadyWins++;
                }

                itemIds[itemCount] = 6;
                itemTai[itemCount] = 8;
                itemCount++;
            } else if (activeSlot != 0) {
                if (seatCharacters[activeSlot][1] == 1) {
                    itemIds[itemCount] = 27;
                    itemTai[itemCount] = 1;
                    itemCount++;
                }
            } else if (autoPlay) {
                itemIds[itemCount] = 27;
                itemTai[itemCount] = 1;
                itemCount++;
            }

            // countTiles on seat 5 reads sortedTiles. Three each of 30 to 33 add item 2 at 16; at
            // least one of each adds item 7 at 8.
            check = countTiles(5, 30, 0, 16) == 3 && countTiles(5, 31, 0, 16) == 3 && countTiles(5, 32, 0, 16) == 3
                    && countTiles(5, 33, 0, 16) == 3;
            if (check) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.bigWindsWins++;
                }

                itemIds[itemCount] = 2;
                itemTai[itemCount] = 16;
                itemCount++;
            } else {
                check = indexOfTile(5, 30, 0, 16) != -1 && indexOfTile(5, 31, 0, 16) != -1 && indexOfTile(5, 32, 0, 16) != -1
                        && indexOfTile(5, 33, 0, 16) != -1;
                if (check) {
                    if (gameType == 0 && activeSlot == 0) {
                        ScoreValues.smallWindsWins++;
                    }

                    itemIds[itemCount] = 7;
                    itemTai[itemCount] = 8;
                    itemCount++;
                }
            }

            // Triples of 34, 35 and 36 add item 8. At least one of each adds item 14, and
            // otherwise each triple counts 1 towards item 28.
            check = countTiles(5, 34, 0, 16) == 3 && countTiles(5, 35, 0, 16) == 3 && countTiles(5, 36, 0, 16) == 3;
            if (check) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.bigDragonsWins++;
                }

                itemIds[itemCount] = 8;
                itemTai[itemCount] = 8;
                itemCount++;
            } else {
                check = countTiles(5, 34, 0, 16) != 0 && countTiles(5, 35, 0, 16) != 0 && countTiles(5, 36, 0, 16) != 0;
                if (check) {
                    if (gameType == 0 && activeSlot == 0) {
                        ScoreValues.smallDragonsWins++;
                    }

                    itemIds[itemCount] = 14;
                    itemTai[itemCount] = 4;
                    itemCount++;
                } else {
                    int dragonTriples = 0;

                    if (countTiles(5, 34, 0, 16) == 3) {
                        dragonTriples++;
                    }

                    if (countTiles(5, 35, 0, 16) == 3) {
                        dragonTriples++;
                    }

                    if (countTiles(5, 36, 0, 16) == 3) {
                        dragonTriples++;
                    }

                    if (dragonTriples > 0) {
                        itemIds[itemCount] = 28;
                        itemTai[itemCount] = dragonTriples;
                        itemCount++;
                    }
                }
            }

            int triplets = 0;

            // count sets of three equal tiles in hand plus melded ones
            for (int pos = meldSlots[activeSlot]; pos < 15; pos += 3)
                if (sortedTiles[pos] == sortedTiles[pos + 1] && sortedTiles[pos] == sortedTiles[pos + 2]
                        && (discarder == -1 || currentValue != sortedTiles[pos]))
                    triplets++;

            // Each -11 marker is a kong from held tiles and counts as one more concealed triple.
            for (int pos = 0; pos < meldSlots[activeSlot]; pos++)
                if (board[pos][activeSlot] == -11)
                    triplets++;

            // Five, four and three triples add items 9, 12 and 20 at 8, 5 and 2.
            if (triplets == 5) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.fiveConcealedTripletsWins++;
                }

                itemIds[itemCount] = 9;
                itemTai[itemCount] = 8;
                itemCount++;
            } else if (triplets == 4) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.fourConcealedTripletsWins++;
                }

                itemIds[itemCount] = 12;
                itemTai[itemCount] = 5;
                itemCount++;
            } else if (triplets == 3) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.threeConcealedTripletsWins++;
                }

                itemIds[itemCount] = 20;
                itemTai[itemCount] = 2;
                itemCount++;
            }

            // allTriplets starts false when triplets is 5, so item 15 is not added on top of item
            // 9.
            boolean allTriplets = triplets != 5;

            for (int pos = 0; pos < 15; pos += 3)
                if (sortedTiles[pos] != sortedTiles[pos + 1] || sortedTiles[pos] != sortedTiles[pos + 2]) {
                    allTriplets = false;
                    break;
                }

            if (allTriplets) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.allTripletsWins++;
                }

                itemIds[itemCount] = 15;
                itemTai[itemCount] = 4;
                itemCount++;
            }

            // The suit is the tens digit of the first sorted tile; a first tile from 30 to 36
            // rules one suit out.
            int suit = sortedTiles[0] / 10;
            boolean oneSuit = true;
            if (suit != 3) {
                for (int pos = 1; pos < 17; pos += 2)
                    if (sortedTiles[pos] / 10 != suit) {
                        oneSuit = false;
                        break;
                    }
            } else {
                oneSuit = false;
            }

            if (oneSuit) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.oneSuitWins++;
                }

                itemIds[itemCount] = 11;
                itemTai[itemCount] = 8;
                itemCount++;
            } else {
                suit = -1;
                boolean withHonours = false;

                // suit ends as the suit of the last tile below 30; item 13 needs every tile to be
                // that suit or 30 to 36.
                for (int pos = 0; pos < 17; pos++)
                    if (sortedTiles[pos] < 30 && sortedTiles[pos] >= 0) {
                        suit = sortedTiles[pos] / 10;
                    }

                if (suit != -1) {
                    withHonours = true;

                    for (int pos = 0; pos < 17; pos++)
                        if (sortedTiles[pos] / 10 != suit && sortedTiles[pos] / 10 != 3) {
                            withHonours = false;
                            break;
                        }
                }

                if (withHonours) {
                    if (gameType == 0 && activeSlot == 0) {
                        ScoreValues.oneSuitWithHonoursWins++;
                    }

                    itemIds[itemCount] = 13;
                    itemTai[itemCount] = 4;
                    itemCount++;
                }
            }

            // Item 21 needs each group in 0 to 14 to hold three distinct values below 30.
            boolean allSequences = true;

            for (int pos = 0; pos < 15; pos += 3)
                if (sortedTiles[pos] > 29 || sortedTiles[pos + 1] > 29 || sortedTiles[pos + 2] > 29 || sortedTiles[pos] == sortedTiles[pos + 1]
                        || sortedTiles[pos] == sortedTiles[pos + 2] || sortedTiles[pos + 1] == sortedTiles[pos + 2]) {
                    allSequences = false;
                    break;
                }

            if (allSequences) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.allSequencesWins++;
                }

                itemIds[itemCount] = 21;
                itemTai[itemCount] = 2;
                itemCount++;
            }

            // A win when the draw counter is 0 adds item 24.
            check = wallIndex == 0;
            if (check) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.lastTileWins++;
                }

                itemIds[itemCount] = 24;
                itemTai[itemCount] = 1;
                itemCount++;
            }

            // meldSlots 15 means only the pair was left concealed; item 18 is for a self-draw and
            // item 17 for a discard.
            check = meldSlots[activeSlot] == 15;
            if (check) {
                if (discarder == -1) {
                    if (gameType == 0 && activeSlot == 0) {
                        ScoreValues.meldedOutSelfDrawWins++;
                    }

                    itemIds[itemCount] = 18;
                    itemTai[itemCount] = 1;
                    itemCount++;
                } else {
                    if (gameType == 0 && activeSlot == 0) {
                        ScoreValues.meldedOutWins++;
                    }

                    itemIds[itemCount] = 17;
                    itemTai[itemCount] = 2;
                    itemCount++;
                }
            }

            // A concealed self-draw adds item 16 at 2, a concealed win on a discard item 31, and
            // any other self-draw item 32.
            if (isConcealed() && discarder == -1) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.concealedWins++;
                }

                itemIds[itemCount] = 16;
                itemTai[itemCount] = 2;
                itemCount++;
            } else if (isConcealed()) {
                if (gameType == 0 && activeSlot == 0) {
                    ScoreValues.concealedWins++;
                }

                itemIds[itemCount] = 31;
                itemTai[itemCount] = 1;
                itemCount++;
            } else if (discarder == -1) {
                itemIds[itemCount] = 32;
                itemTai[itemCount] = 1;
                itemCount++;
            }

            // tiles 40..47 matching the seat's position relative to the dealer
            int seatOffset = dealerSeat + 4 + activeSlot - Upgrades.dealer;
            // Example: dealerSeat 1, activeSlot 2 and dealer 0 give (1 + 4 + 2) % 4 = 3, so
            // flowers 43 and 47 count.
            final int seatFlower = seatOffset % 4 + 40;

            seatFlowers = 0;
            for (int pos = 0; pos < flowerTiles[0][activeSlot]; pos++)
                if (seatFlower == flowerTiles[pos + 1][activeSlot]) {
                    seatFlowers++;
                } else if (seatFlower + 4 == flowerTiles[pos + 1][activeSlot]) {
                    seatFlowers++;
                }

            if (seatFlowers > 0) {
                itemIds[itemCount] = 29;
                itemTai[itemCount] = seatFlowers;
                itemCount++;
            }

            // Only a winner with seat flowers can get item 19 for a full set.
            if (seatFlowers > 0) {
                boolean flower40 = false, flower41 = false, flower42 = false, flower43 = false;
                boolean flower44 = false, flower45 = false, flower46 = false, flower47 = false;

                for (int pos = 0; pos < flowerTiles[0][activeSlot]; pos++) {
                    if (40 == flowerTiles[pos + 1][activeSlot])
                        flower40 = true;
                    else if (41 == flowerTiles[pos + 1][activeSlot])
                        flower41 = true;
                    else if (42 == flowerTiles[pos + 1][activeSlot])
                        flower42 = true;
                    else if (43 == flowerTiles[pos + 1][activeSlot])
                        flower43 = true;
                    else if (44 == flowerTiles[pos + 1][activeSlot])
                        flower44 = true;
                    else if (45 == flowerTiles[pos + 1][activeSlot])
                        flower45 = true;
                    else if (46 == flowerTiles[pos + 1][activeSlot])
                        flower46 = true;
                    else if (47 == flowerTiles[pos + 1][activeSlot])
                        flower47 = true;
                }

                check = flower40 && flower41 && flower42 && flower43 || (flower44 && flower45 && flower46 && flower47);
                if (check) {
                    // A complete set of 40..43 or 44..47 takes one flower from item 29, or drops
                    // the item if it held only one, and adds item 19. With seatFlowers 3, item 29
                    // ends at price 2.
                    if (seatFlowers > 1) {
                        itemTai[itemCount - 1]--;
                    } else {
                        itemCount--;
                    }

                    itemIds[itemCount] = 19;
                    itemTai[itemCount] = 1;
                    itemCount++;
                }
            }

            // A win by or against the dealer adds item 33: 1 for streak 0, 2n + 1 for streak n, so
            // streak 2 gives 5. The streak then grows; advanceTick resets it when the dealer
            // passes on.
            check = activeSlot == Upgrades.dealer || discarder == Upgrades.dealer;
            if (check) {
                if (GameState.dealerStreak == 0) {
                    itemIds[itemCount] = 33;
                    itemTai[itemCount] = 1;
                } else {
                    itemIds[itemCount] = 33;
                    itemTai[itemCount] = (GameState.dealerStreak << 1) + 1;
                }

                if (gameType == 0 && Upgrades.dealer == 0 && activeSlot == Upgrades.dealer && (GameState.dealerStreak > ScoreValues.bestDealerStreak)) {
                    ScoreValues.bestDealerStreak = GameState.dealerStreak;
                }

                itemCount++;
                GameState.dealerStreak++;
            }

            // A triple of 30 plus the round wind adds item 30, and a triple of 30 plus dealerSeat
            // + activeSlot % 4 adds a second item 30.
            check = countTiles(5, 30 + GameState.roundWind, 0, 16) == 3;
            if (check) {
                itemIds[itemCount] = 30;
                itemTai[itemCount] = 1;
                itemCount++;
            }

            check = countTiles(5, 30 + (dealerSeat + activeSlot % 4), 0, 16) == 3;
            if (check) {
                itemIds[itemCount] = 30;
                itemTai[itemCount] = 1;
                itemCount++;
            }
        } else {
            itemIds[itemCount] = 10;
            itemTai[itemCount] = 8;
            itemCount++;
        }

        int bonus = 0;

        // the entry after the last item holds the total
        if (itemCount == 0) {
            itemIds[itemCount] = 34;
            itemTai[itemCount] = 0;
            itemCount++;
        } else {
            for (idx = 0; idx <= itemCount; idx++)
                bonus += itemTai[idx];
            itemTai[itemCount] = bonus;
            itemCount++;
        }

        // Each mode reads base and per-item points from its own level table.
        if (gameType == 1) {
            basePoints = GameState.levelTable[levelCounts[0]][1];
            pointsPerTai = GameState.levelTable[levelCounts[0]][2];
        } else if (gameType == 0) {
            basePoints = GameState.levelScores[GameState.levelIndex][0];
            pointsPerTai = GameState.levelScores[GameState.levelIndex][1];
        }

        baseScore = basePoints;
        // With basePoints 20, bonus 5 and pointsPerTai 10, baseScore is 20 + 5 * 10 = 70.
        baseScore += bonus * pointsPerTai;
        // A player win in mode 1 adds rate * (bonus + 10) to the time bank; rate 3 with bonus 5
        // adds 45.
        if (gameType == 1 && activeSlot == 0) {
            prevScore = GameState.timeBank;
            int rate = GameState.levelTable[GameState.currentLevel][3];

            engine.reward = rate * (bonus + 10);
            GameState.timeBank += rate * (bonus + 10);
            lastScore = engine.reward;
            GameState.taiWon += bonus;
        }

        if (gameType == 0) {
            for (idx = 0; idx < 4; idx++) {
                if (idx == activeSlot) {
                    // A self-draw collects from all three seats, so the winner's first value is
                    // three times baseScore. The final gain is set below from what the others
                    // lose.
                    if (discarder == -1)
                        freePlayDeltas[idx] = baseScore * 3;
                    else if (GameState.doubleRule)
                        if ((hintSeat != 0) && hintSeat == discarder) {
                            doubled = true;
                            freePlayDeltas[idx] = baseScore << 1;
                        } else
                            freePlayDeltas[idx] = baseScore;
                    else
                        freePlayDeltas[idx] = baseScore;

                    if (discarder == -1 && activeSlot != Upgrades.dealer) {
                        // A non-dealer self-draw adds (2 * streak + 1) * pointsPerTai; streak 1 with
                        // pointsPerTai 10 adds 30.
                        freePlayDeltas[idx] += ((GameState.dealerStreak << 1) + 1) * pointsPerTai;
                    }
                } else if (discarder != -1 && (discarder != idx)) {
                    // On a discard win, seats other than the discarder pay nothing.
                    freePlayDeltas[idx] = 0;
                } else {
                    // Losing seats subtract baseScore, doubled when the chosen double-bet seat
                    // dealt in. On a self-draw the dealer also pays the streak bonus.
                    if (GameState.doubleRule) {
                        if ((hintSeat != 0) && (hintSeat == discarder))
                            freePlayDeltas[idx] -= baseScore << 1;
                        else
                            freePlayDeltas[idx] -= baseScore;
                    } else
                        freePlayDeltas[idx] -= baseScore;

                    if (discarder == -1) {
                        if (idx == Upgrades.dealer)
                            freePlayDeltas[idx] -= ((GameState.dealerStreak << 1) + 1) * pointsPerTai;
                    }
                }
            }

            // Shown scores start from the totals before this win, and scoreDeltas then carries the
            // change into them.
            shownScores[0] = Upgrades.seat0Points;
            shownScores[1] = Upgrades.seat1Points;
            shownScores[2] = Upgrades.seat2Points;
            shownScores[3] = Upgrades.seat3Points;

            // a seat cannot lose more than it holds
            if (freePlayDeltas[0] < 0) {
                if (Upgrades.seat0Points + freePlayDeltas[0] < 0)
                    freePlayDeltas[0] = -Upgrades.seat0Points;
            }

            if (freePlayDeltas[1] < 0) {
                if (Upgrades.seat1Points + freePlayDeltas[1] < 0)
                    freePlayDeltas[1] = -Upgrades.seat1Points;
            }

            if (freePlayDeltas[2] < 0) {
                if (Upgrades.seat2Points + freePlayDeltas[2] < 0)
                    freePlayDeltas[2] = -Upgrades.seat2Points;
            }

            if (freePlayDeltas[3] < 0) {
                if (Upgrades.seat3Points + freePlayDeltas[3] < 0)
                    freePlayDeltas[3] = -Upgrades.seat3Points;
            }

            int sum = 0;

            // the winner gains what the others lose
            for (int seat = 0; seat < 4; seat++) {
                if (freePlayDeltas[seat] > 0) {
                    for (int other = 0; other < 4; other++) {
                        if (other != seat)
                            if (freePlayDeltas[other] < 0) {
                                // x - (x << 1) is -x, so sum adds each loss as a positive value.
                                // Three losses of 300 give the winner +900.
                                sum += freePlayDeltas[other] - (freePlayDeltas[other] << 1);
                            }
                    }
                    freePlayDeltas[seat] = sum;
                }
            }

            scoreDeltas[0] = freePlayDeltas[0];
            scoreDeltas[1] = freePlayDeltas[1];
            scoreDeltas[2] = freePlayDeltas[2];
            scoreDeltas[3] = freePlayDeltas[3];
            Upgrades.seat0Points += freePlayDeltas[0];
            Upgrades.seat1Points += freePlayDeltas[1];
            Upgrades.seat2Points += freePlayDeltas[2];
            Upgrades.seat3Points += freePlayDeltas[3];
            if (Upgrades.seat0Points < 0)
                Upgrades.seat0Points = 0;
            if (Upgrades.seat1Points < 0)
                Upgrades.seat1Points = 0;
            if (Upgrades.seat2Points < 0)
                Upgrades.seat2Points = 0;
            if (Upgrades.seat3Points < 0)
                Upgrades.seat3Points = 0;
        } else if (gameType == 1) {
            // Mode 1 settles in the same way, counted in items rather than points.
            for (idx = 0; idx < 4; idx++)
                playerScores[idx] = GameState.playerPoints[idx];

            for (idx = 0; idx < 4; idx++) {
                if (idx == activeSlot) {
                    if (discarder == -1)
                        challengeDeltas[idx] = bonus * 3;
                    else if (GameState.doubleRule) {
                        if ((hintSeat != 0) && (hintSeat == discarder)) {
                            doubled = true;
                            challengeDeltas[idx] = bonus << 1;
                        } else {
                            challengeDeltas[idx] = bonus;
                        }
                    } else
                        challengeDeltas[idx] = bonus;

                    if (discarder == -1) {
                        if (activeSlot != Upgrades.dealer)
                            challengeDeltas[idx] += (GameState.dealerStreak << 1) + 1;
                    }
                } else if (discarder != -1 && (discarder != idx)) {
                    challengeDeltas[idx] = 0;
                } else {
                    if (GameState.doubleRule) {
                        if ((hintSeat != 0) && (hintSeat == discarder))
                            challengeDeltas[idx] -= bonus << 1;
                        else
                            challengeDeltas[idx] -= bonus;
                    } else
                        challengeDeltas[idx] -= bonus;

                    if (discarder == -1) {
                        if (idx == Upgrades.dealer)
                            challengeDeltas[idx] -= (GameState.dealerStreak << 1) + 1;
                    }
                }
            }

            // As in mode 0, a seat cannot lose more than it holds.
            for (idx = 0; idx < 4; idx++) {
                if (challengeDeltas[idx] < 0)
                    if ((GameState.playerPoints[idx] + challengeDeltas[idx]) < 0)
                        challengeDeltas[idx] = -GameState.playerPoints[idx];
            }

            int sum = 0;

            for (int seat = 0; seat < 4; seat++) {
                if (challengeDeltas[seat] > 0) {
                    for (int other = 0; other < 4; other++) {
                        if (other != seat)
                            if (challengeDeltas[other] < 0) {
                                sum += challengeDeltas[other] - (challengeDeltas[other] << 1);
                            }
                    }
                    challengeDeltas[seat] = sum;
                }
            }

            // pendingDeltas drives the one-point-per-pass counting in state 7.
            for (int seat = 0; seat < 4; seat++)
                pendingDeltas[seat] = challengeDeltas[seat];

            for (int seat = 0; seat < 4; seat++)
                GameState.playerPoints[seat] += challengeDeltas[seat];

            for (int seat = 0; seat < 4; seat++)
                if (GameState.playerPoints[seat] < 0)
                    GameState.playerPoints[seat] = 0;
        }

        // bestHandValue keeps the player's highest total in this run.
        if (activeSlot == 0)
            if (bonus > Upgrades.bestHandValue)
                Upgrades.bestHandValue = bonus;

        if (gameType == 0 && activeSlot == 0) {
            if (bonus > ScoreValues.bestTai)
                ScoreValues.bestTai = bonus;
        }

        // Win, self-draw and deal-in counters are updated for the run and, in mode 0, for the
        // records.
        GameState.handsPlayed++;
        if (activeSlot == 0) {
            if (gameType == 0 && activeSlot == 0)
                ScoreValues.handsWon++;
            Upgrades.handsWon++;

            if (discarder == -1) {
                if (gameType == 0 && activeSlot == 0)
                    ScoreValues.selfDrawWins++;
                Upgrades.selfDrawWins++;
            }
        } else if (discarder == 0) {
            if (gameType == 0)
                ScoreValues.dealIns++;
            Upgrades.dealInCount++;
        }

        // The winner's column goes back to how it was on entry, with the winning tile in row 16.
        for (idx = 0; idx < 17; idx++)
            board[idx][winner] = savedColumn[idx];
    }

    /**
     * Dealer rotates every call; after four hands the wind cycles 0..3 and roundsPlayed counts
     * completed rounds.
     */
    private void advanceTick() {
        GameState.handCount = GameState.handCount + 1;
        GameState.dealerStreak = 0;
        Upgrades.dealer = (Upgrades.dealer + 1) % 4;
        if (GameState.handCount >= 4) {
            GameState.handCount = 0;
            GameState.roundWind = (GameState.roundWind >= 3 ? 0 : GameState.roundWind + 1);
            roundsPlayed = roundsPlayed + 1;
        }
        if (gameType == 1 && !leaveGame) {
            GameState.handsPlayed = GameState.handsPlayed + 1;
        }
    }

    /**
     * Shifts rows height..15 down one, duplicating row height into height+1. Then it overwrites
     * the first later firstTile and the first later secondTile. Setting a to 100 ends each loop
     * after one replacement.
     */
    private void removeFromColumn(int col, int firstTile, int secondTile) {
        // Rows above meldSlots move down one, so row meldSlots keeps its tile and also appears at
        // meldSlots+1.
        for (int a = 16; a > meldSlots[col]; a--) {
            board[a][col] = board[a - 1][col];
        }
        for (int a = meldSlots[col] + 1; a < 17; a++) {
            if (board[a][col] == firstTile) {
                board[a][col] = board[meldSlots[col] + 1][col];
                a = 100;
            }
        }
        for (int a = meldSlots[col] + 2; a < 17; a++) {
            if (board[a][col] == secondTile) {
                board[a][col] = board[meldSlots[col] + 2][col];
                a = 100;
            }
        }
    }

    /**
     * Any value above 39 in rows 0..15 is moved into flowerTiles and replaced by a fresh draw.
     * The pass repeats because a draw can itself be above 39, and it ends only after a pass with
     * no replacement. Row 0 of each flowerTiles column holds the count and rows 1..8 the values,
     * so at most eight fit per column.
     */
    private void replaceFlowers() {
        boolean refilled;
        do {
            refilled = true;
            for (int a = 0; a < 4; a++) {
                for (int c = 0; c < 16; c++) {
                    if (board[c][a] > 39) {
                        flowerTiles[0][a]++;
                        flowerTiles[flowerTiles[0][a]][a] = board[c][a];
                        board[c][a] = drawTile();
                        refilled = false;
                    }
                }
            }
        } while (!refilled);
        // All four columns are sorted over rows 0 to 15; no melds exist yet during the deal.
        sortRange(0, 0, 15);
        sortRange(1, 0, 15);
        sortRange(2, 0, 15);
        sortRange(3, 0, 15);
    }

    /**
     * Looks at the tile at index discards[0]. The first other seat holding two copies from its
     * height to row 15 may claim it. Seat 0 claims directly through phase 6. Other seats get
     * pendingAction 1, unless canWin is set or claimSeat is given. Returns true only when a
     * claim was set up.
     */
    private boolean tryOfferPong(int claimSeat) {
        int found = -1;
        currentValue = discards[discards[0]];
        for (int seat = 0; seat <= 3; seat++) {

            // The first seat in order 0 to 3, other than the discarder, holding exactly two copies
            // in its hand rows is found.
            if (seat != currentSeat && countTiles(seat, currentValue, meldSlots[seat], 15) == 2) {
                found = seat;
                break;
            }
        }
        // A seat locked ready is never offered the pong.
        if (found != -1 && autoFlags[found] == 1) {
            return false;
        } else {
            if (found == 0) {
                phase = 6;
                canPong = true;
                return true;
            } else {
                if (!canWin && found != -1 && claimSeat == -1) {
                    // A computer seat with no melds and columns 2 and 4 set in seatCharacters
                    // declines the claim.
                    if (meldSlots[found] == 0 && seatCharacters[found][2] == 1 && seatCharacters[found][4] == 1) {
                        return false;
                    } else {
                        pendingAction = 1;
                        selection = found;
                        return true;
                    }
                } else {

                    return false;
                }
            }
        }
    }

    /**
     * Like tryOfferPong but needs three copies, and no claim is made when wallIndex is 0. Without a
     * break, the last matching seat wins.
     */
    private boolean tryOfferKong(int claimSeat) {
        // With the draw counter at 0, no kong is offered.
        if (wallIndex == 0) {
            return false;
        } else {
            int found = -1;
            currentValue = discards[discards[0]];
            for (int seat = 0; seat <= 3; seat++) {

                if (seat != currentSeat && countTiles(seat, currentValue, meldSlots[seat], 15) == 3) {
                    found = seat;
                }
            }
            if (found != -1 && autoFlags[found] == 1) {
                return false;
            } else {
                if (found == 0) {
                    // The player gets both kong and pong, since three held copies also allow a
                    // pong.
                    phase = 7;
                    canKong = true;
                    canPong = true;
                    return true;
                } else {
                    if (!canWin && found != -1 && claimSeat == -1) {
                        if (meldSlots[found] == 0 && seatCharacters[found][2] == 1 && seatCharacters[found][4] == 1) {
                            return false;
                        } else {
                            pendingAction = 2;
                            selection = found;
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Seats are tried in order 0..3, skipping currentSeat. Only seat 0 sets phase 9 and canWin;
     * canWin is cleared first so an earlier result does not carry over.
     */
    private int findWinningSeat() {
        // canWin is cleared first, so only this discard decides the player's win offer.
        canWin = false;
        currentValue = discards[discards[0]];
        if (currentSeat != 0 && winsWith(0, currentValue)) {
            phase = 9;
            canWin = true;
            return 0;
        } else if (currentSeat != 1 && winsWith(1, currentValue)) {
            return 1;
        } else {
            return currentSeat != 2 && winsWith(2, currentValue) ? 2
                    : (currentSeat != 3 && winsWith(3, currentValue) ? 3 : -1);
        }
    }

    /**
     * Tests whether col wins with tile in row 16. The tile is written before the column is saved,
     * so row 16 keeps it after the call.
     */
    private boolean winsWith(int col, int tile) {
        board[16][col] = tile;
        int[] saved = new int[17];
        for (int a = 0; a <= 16; a++) {
            saved[a] = board[a][col];
        }
        boolean ok = canCompleteRun(col, meldSlots[col], false);
        for (int a = 0; a <= 16; a++) {
            board[a][col] = saved[a];
        }
        return ok;
    }

    /**
     * Same test on the current seat's 17 rows, with its drawn tile already in row 16; the column
     * is restored because canCompleteRun reorders it.
     */
    private boolean currentSeatWins() {
        int[] saved = new int[17];
        for (int row = 0; row <= 16; row++) {
            saved[row] = board[row][currentSeat];
        }
        boolean ok = canCompleteRun(currentSeat, meldSlots[currentSeat], false);
        for (int row = 0; row <= 16; row++) {
            board[row][currentSeat] = saved[row];
        }
        return ok;
    }

    /**
     * Only the seat after the discarder may chow. Seat 0, after seat 3's discard, gets phase 8 and
     * canChow unless in auto play. A computer seat gets pendingAction 4 unless it holds a copy of
     * the tile, has columns 2 and 4 set, or is locked ready.
     */
    private boolean tryOfferChow() {
        int tile;
        // Values of 30 and up never form a run.
        if ((tile = discards[discards[0]]) >= 30) {
            return false;
        } else {
            int nextSeat = currentSeat >= 3 ? 0 : currentSeat + 1;
            int twoBelow = 0;
            int oneBelow = 0;
            int oneAbove = 0;
            int twoAbove = 0;
            int same = 0;

            for (int row = meldSlots[nextSeat]; row < 16; row++) {
                int other = board[row][nextSeat];
                if (!(tile % 10 <= 1) && tile - other == 2) {
                    twoBelow = 1;
                }
                if (!(tile % 10 <= 0) && tile - other == 1) {
                    oneBelow = 1;
                }
                if (!(tile % 10 >= 8) && other - tile == 1) {
                    oneAbove = 1;
                }
                if (!(tile % 10 >= 7) && other - tile == 2) {
                    twoAbove = 1;
                }
                if (tile == other) {
                    same = 1;
                }
            }
            // Seat 0 may chow even while holding a copy of the tile; a computer seat may not.
            if (((twoBelow & oneBelow) != 0 || (oneBelow & oneAbove) != 0 || (oneAbove & twoAbove) != 0)
                    && (currentSeat == 3 || same == 0)) {
                if (currentSeat == 3) {
                    if (autoPlay) {
                        return false;
                    } else {
                        phase = 8;
                        canChow = true;
                        return true;
                    }
                } else {
                    if (currentSeat != 3 && seatCharacters[(currentSeat + 1) % 4][2] == 1
                            && seatCharacters[(currentSeat + 1) % 4][4] == 1) {
                        return false;
                    }
                    if (autoFlags[(currentSeat + 1) % 4] == 1) {
                        return false;
                    }
                    pendingAction = 4;
                    // currentSeat is below 3 on this path, so currentSeat + 1 needs no wrap.
                    selection = currentSeat + 1;
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Finds a seat with seven flowers while another seat holds exactly one, and records them as
     * winner and discarder; the first such pair in seat order is used.
     */
    private boolean checkSevenFlowersWin() {
        for (int col = 0; col < 4; col++) {
            if (flowerTiles[0][col] == 7) {
                for (int pass = 0; pass < 4; pass++) {
                    if (flowerTiles[0][pass] != 1) {
                        continue;
                    }
                    activeSlot = col;
                    discarder = pass;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each kong leaves one marker: -11 from declareMeld's four-held path, -10 from a kong on a
     * discard or an added kong. Four or more markers across the table return true.
     */
    private boolean fourKongsDeclared() {
        int total = 0;
        for (int col = 0; col < 4; col++) {
            total += countTiles(col, -10, 0, meldSlots[col])
                            +     countTiles(col, -11, 0, meldSlots[col]);

        }
        if (total >= 4) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether rows row..16 of a column split into groups: at most one pair, taken only at
     * the top level (nested false), plus triples or runs of three consecutive values below 30. On
     * success, sortedTiles lists the triples and runs in 0..14 and the pair in 15..16. Nested calls
     * start two rows later, which is why they write at row-2..row. Run matching swaps tiles inside
     * the column and never undoes the swaps, so callers must save and restore the column around a
     * call.
     */
    private boolean canCompleteRun(int col, int row, boolean nested) {
        // Early successes: eight flowers; seven flowers while some seat has exactly one;
        // or four -10/-11 markers below the column height.
        if (flowerTiles[0][col] == 8) {
            return true;
        } else if (flowerTiles[0][col] == 7
                && (flowerTiles[0][0] == 1 || flowerTiles[0][1] == 1 || flowerTiles[0][2] == 1 || flowerTiles[0][3] == 1)) {
            return true;
        } else if (countTiles(col, -10, 0, meldSlots[col])
                + countTiles(col, -11, 0, meldSlots[col]) == 4) {
            return true;
        } else {
            // Sorting rows row to 16 puts equal tiles side by side, so pairs and triples are only
            // tested at the top row.
            sortHandTiles(col, row);
            int plusTwoRow;
            // The pair is tried first, only at the top level; row + 2 == 17 means it used the last
            // two rows.
            if (!nested && board[row][col] == board[row + 1][col]
                    && (row + 2 == 17 || canCompleteRun(col, row + 2, true))) {
                sortedTiles[15] = board[row][col];
                sortedTiles[16] = board[row][col];
                return true;
            }
            if (row < 15 && board[row][col] == board[row + 1][col] && board[row][col] == board[row + 2][col]) {
                // Row 14 is the last place a triple fits: rows 14, 15 and 16.
                if (row == 14) {
                    sortedTiles[12] = sortedTiles[13] = sortedTiles[14] = board[row][col];
                    return true;
                }
                    if (canCompleteRun(col, row + 3, nested)) {
                    if (nested) {
                        sortedTiles[row - 2] = sortedTiles[row - 1] = sortedTiles[row] = board[row][col];
                    } else {
                        sortedTiles[row + 2] = sortedTiles[row + 1] = sortedTiles[row    ] = board[row][col];
                    }
                    return true;
                }
            }
            // Only values below 30 can start a run. Example: rows 12 to 16 holding 3, 3, 5, 6, 7
            // make the pair 3, then the run 5, 6, 7 at row 14, so sortedTiles 12 to 14 get 5, 6, 7
            // and 15 and 16 get 3.
            if (board[row][col] < 30) {
                int plusOneRow = indexOfTile(col, board[row][col] + 1, row + 1, 16);
                plusTwoRow = indexOfTile(col, board[row][col] + 2, row + 1, 16);
                if (plusOneRow != -1 && plusTwoRow != -1) {
                    if (row == 14) {
                        sortedTiles[12] = board[row][col];
                        sortedTiles[13] = board[row][col] + 1;
                        sortedTiles[14] = board[row][col] + 2;
                        return true;
                    }
                    // The two partners are moved to rows row+1 and row+2 so the nested call can
                    // start at row+3.
                    board[plusOneRow][col] = board[row + 1][col];
                    board[row + 1][col] = board[row][col] + 1;
                    board[plusTwoRow][col] = board[row + 2][col];
                    board[row + 2][col] = board[row][col] + 2;
                    if (canCompleteRun(col, row + 3, nested)) {
                        if (nested) {
                            sortedTiles[row - 2] = board[row][col];
                            sortedTiles[row - 1] = board[row][col] + 1;
                            sortedTiles[row] = board[row][col] + 2;
                        } else {
                            sortedTiles[row] = board[row][col];
                            sortedTiles[row + 1] = board[row][col] + 1;
                            sortedTiles[row + 2] = board[row][col] + 2;
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns how many copies of winning tiles remain. Candidates are values 0..36 not ending in 9
     * that lie within one of a held tile. Each candidate is tried in row 16 on a freshly restored
     * column. Example: one winning tile, one copy in discards[1..discards[0]] and two in the
     * column, gives 4 - 1 - 2 = 1.
     */
    private int countWinningTiles(int col) {
        int[] wins = new int[43];
        int winCount = 0;
        int total = 0;
        int[] cands = new int[43];
        int candCount = 0;
        // v % 10 of 9 is skipped, so 9, 19 and 29 are never candidates.
        for (int v = 0; v < 37; v++) {
            if (!(v % 10 >= 9)) {
                for (int a = meldSlots[col]; a < 16; a++) {
                    // A held value one below, equal or one above v makes v a candidate; candidates
                    // can cross a suit boundary, such as 10 for a held 11.
                    if (board[a][col] + 1 == v || board[a][col] == v || board[a][col] - 1 == v) {
                        cands[candCount] = v;
                        candCount++;
                        break;
                    }
                }
            }
        }
        int[] saved = new int[17];
        for (int a = 0; a < 17; a++) {
            saved[a] = board[a][col];
        }
        // Each candidate starts from the saved column, since canCompleteRun reorders the rows.
        for (int a = 0; a < candCount; a++) {
            for (int b = 0; b < 17; b++) {
                board[b][col] = saved[b];
            }
            board[16][col] = cands[a];
            if (canCompleteRun(col, meldSlots[col], false)) {
                wins[winCount] = cands[a];
                winCount++;
            }
        }
        for (int a = 0; a < 17; a++) {
            board[a][col] = saved[a];
        }
        // Records winners in waitsByDiscard only while choosing and only once per step; entry 0 is the
        // count.
        if (choosing && waitsByDiscard[trialTile][0] == 0) {
            for (int a = 0; a < winCount; a++) {
                waitsByDiscard[trialTile][a + 1] = wins[a];
                waitsByDiscard[trialTile][0]++;
            }
        }
        // Each winning value counts the copies not yet seen: 4 minus those in the pile and those
        // in the saved column.
        for (int a = 0; a < winCount; a++) {
            total += 4 - TileAnalyzer.countValue(discards, wins[a], 1, discards[0])
                    - TileAnalyzer.countValue(saved, wins[a], 0, 16);
        }
        return total;
    }

    /**
     * True when the winner has no melds or when every meld group holds one -11 marker, such as
     * meldSlots 6 with two -11 rows.
     */
    private boolean isConcealed() {
        if (meldSlots[activeSlot] == 0) {
            return true;
        } else {
            int count = 0;
            for (int row = 0; row <= meldSlots[activeSlot]; row++) {
                if (board[row][activeSlot] == -11) {
                    count++;
                }
            }
            if (count * 3 == meldSlots[activeSlot]) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Splits value into up to six decimal digits and draws them in one of eleven styles: 0 draws
     * six digits, 1 a prefix and five, 2 and 3 a sign and five, 7 and 8 a sign and three, 4 five,
     * 6 and 9 three, 10 four and 11 two. Extra digits are dropped, so style 6 draws 12345 as 345.
     */
    public static void drawScoreText(Graphics graphics, int value, int x, int y, int style) {
        int pos = 0;
        int[] digits = new int[6];
        // styles 3 and 8 show the value negated
        if (style == 3 || style == 8) {
            // value - 2 * value is -value, so a negative delta is drawn as positive digits after
            // the minus sign.
            value -= value << 1;
        }
        // Only styles 0 and 1 use the hundred-thousands digit.
        if (style <= 1) {
            digits[5] = value / 100000;
        }
        int rest = value % 100000;
        digits[4] = rest / 10000;
        rest %= 10000;
        digits[3] = rest / 1000;
        rest %= 1000;
        digits[2] = rest / 100;
        rest %= 100;
        digits[1] = rest / 10;
        digits[0] = rest % 10;
        if (style == 0) {
            for (int k = 5; k >= 0; k--) {
                GameState.uiSprites[0].draw(graphics, digits[k], GameState.originX + x + pos * 12, GameState.originY + y + 6);
                pos++;
            }
        } else if (style == 1) {
            sprites[2].draw(graphics, 28, GameState.originX + x, GameState.originY + y);
            for (int k = 4; k >= 0; k--) {
                sprites[2].draw(graphics, digits[k], GameState.originX + x + 18 + pos * 12, GameState.originY + y + 6);
                pos++;
            }
        } else if (style == 2) {
            GameState.uiSprites[0].draw(graphics, 20, GameState.originX + x, GameState.originY + y + 6);
            for (int k = 4; k >= 0; k--) {
                GameState.uiSprites[0].draw(graphics, digits[k] + 10, GameState.originX + x + 18 + pos * 12, GameState.originY + y + 6);
                pos++;
            }
        } else if (style == 3) {
            GameState.uiSprites[0].draw(graphics, 21, GameState.originX + x, GameState.originY + y + 6);
            for (int k = 4; k >= 0; k--) {
                GameState.uiSprites[0].draw(graphics, digits[k] + 22, GameState.originX + x + 18 + pos * 12, GameState.originY + y + 6);
                pos++;
            }
        } else if (style == 4) {
            for (int k = 4; k >= 0; k--) {
                GameState.uiSprites[0].draw(graphics, digits[k], GameState.originX + x + pos * 12, GameState.originY + y + 6);
                pos++;
            }
        } else if (style == 6) {
            for (int k = 2; k >= 0; k--) {
                sprites[2].draw(graphics, digits[k], GameState.originX + x + pos * 12, GameState.originY + y + 6);
                pos++;
            }
        } else if (style == 7) {
            GameState.uiSprites[0].draw(graphics, 20, GameState.originX + x, GameState.originY + y + 6);
            for (int k = 2; k >= 0; k--) {
                GameState.uiSprites[0].draw(graphics, digits[k] + 10, GameState.originX + x + 18 + pos * 12, GameState.originY + y + 6);
                pos++;
            }
        } else if (style == 8) {
            GameState.uiSprites[0].draw(graphics, 21, GameState.originX + x, GameState.originY + y + 6);
            for (int k = 2; k >= 0; k--) {
                GameState.uiSprites[0].draw(graphics, digits[k] + 22, GameState.originX + x + 18 + pos * 12, GameState.originY + y + 6);
                pos++;
            }
        } else if (style == 9) {
            for (int k = 2; k >= 0; k--) {
                GameState.uiSprites[0].draw(graphics, digits[k], GameState.originX + x + pos * 12, GameState.originY + y + 6);
                pos++;
            }
        } else if (style == 10) {
            for (int k = 3; k >= 0; k--) {
                sprites[2].draw(graphics, digits[k], GameState.originX + x + pos * 12, GameState.originY + y + 6);
                pos++;
            }
        } else if (style == 11) {
            for (int k = 1; k >= 0; k--) {
                GameState.uiSprites[0].draw(graphics, digits[k], GameState.originX + x + pos * 12, GameState.originY + y + 6);
                pos++;
            }
        }
    }
    /**
     * Clears only slots 1 and 2 of each seat; slots 0 and 3..5 keep what loadSeatCharacters copied.
     */
    private void clearReadyFlags() {
        for (int seat = 0; seat <= 3; seat++) {
            for (int slot = 1; slot <= 2; slot++) {
                seatCharacters[seat][slot] = 0;
            }
        }
        // autoFlags, infoPage and endCounter are reset with the ready columns.
        for (int seat = 0; seat <= 3; seat++) {
            autoFlags[seat] = 0;
        }
        infoPage = 0;
        endCounter = 0;
    }

    /**
     * When BaseCanvas.getState() returns 2 during play, the music stops and keyCode -6 is queued.
     * runStateMachine then opens the in-game menu on its next pass if phase is 5.
     */
    protected final void stateChanged() {
        super.stateChanged();
        if (BaseCanvas.getState() == 2 && state == 5) {
            SoundPlayer.stopCurrent();
            BaseCanvas.keyCode = -6;
        }
    }

    /**
     * Blocks the calling thread. It counts tick up to 25 at 100 ms per step, then resets it to 0.
     * In phase 12 with discarder -1 it also steps seats 1..3: seven steps each, skipped for the
     * active seat when activeSlot is not 0, and two trailing steps each.
     */
    private void runAnimation() {
        // Each pass sleeps 100 ms, and the loop ends once tick passes 25. paintTileSlot's jumps to
        // 25 or 26 shorten it.
        for (claimActive = true; claimActive;) {
            if (tick < 25) {
                tick++;
            } else {
                tick = 0;
                claimActive = false;
                // After a self-drawn win the other seats each get seven animated steps and two
                // still ones.
                if (phase == 12 && discarder == -1) {
                    BaseCanvas.sleep(200L);
                    finishing = true;
                    // When the player wins, all three other seats are stepped; otherwise the
                    // winning computer seat only gets the two still steps.
                    if(activeSlot == 0) {
                        for(int seat=1;seat<4;seat++) {
                            this.finishing = true;
                            finishingSeat = seat;
                            for(int a=0; a<7 ; a++) {
                                tick++;
                                BaseCanvas.sleep(100L);
                            }
                            finishing = false;
                            tick++;
                            BaseCanvas.sleep(100L);
                            tick++;
                            BaseCanvas.sleep(100L);
                        }
                    } else {
                        for(int seat=1;seat<4;seat++) {
                            finishing = true;
                            if(activeSlot != seat) {
                                finishingSeat = seat;
                                for(int a=0; a<7 ; a++) {
                                    tick++;
                                    BaseCanvas.sleep(100L);
                                }
                            }
                            finishing = false;
                            tick++;
                            BaseCanvas.sleep(100L);
                            tick++;
                            BaseCanvas.sleep(100L);
                        }
                    }
                    // The repaint shows the cleared highlight before tick returns to 0.
                    BaseCanvas.repaintNow();
                    tick = 0;
                    setHighlight(false, -1, -1);
                    finishing = false;
                }
            }
            BaseCanvas.sleep(100L);
        }
        BaseCanvas.repaintNow();
        setHighlight(false, -1, -1);
    }

    /**
     * Copies six columns per seat from GameState.playerTable for each seat's opponent id; this
     * also resets the ready columns.
     */
    private static void loadSeatCharacters() {
        for (int seat = 0; seat <= 3; seat++) {
            for (int slot = 0; slot <= 5; slot++) {
                seatCharacters[seat][slot] = GameState.playerTable[GameState.opponentIds[seat]][slot];
            }
        }
    }

    /**
     * Returns a new array of each seat's slot 0, so callers cannot change seatCharacters through it.
     */
    public static int[] getCharacterIds() {
        int[] ids = new int[]{0, 0, 0, 0};
        for (int seat = 0; seat < 4; seat++) {
            ids[seat] = seatCharacters[seat][0];
        }
        return ids;
    }

    /**
     * Releases the shared game state when the canvas gives up its resources.
     */
    protected final void releaseResources() {
        GameState.releaseState();
    }
}
