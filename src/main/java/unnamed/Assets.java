package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Canvas that paints the table screens; the static state picks what drawScreen paints, and most
 * per-frame values are fields shared with the update code.
 */
public final class Assets extends BaseCanvas {
    public static SoundPlayer[] blockSprites;
    public static String[] labels;
    public static Sprite[] sprites;
    public static Sprite[] animations;
    /**
     * Selects the drawScreen branch: 0 and 1 paint nothing, and any value without a case (such as
     * 4) also paints nothing.
     */
    static short state = 0;
    private static boolean started = false;
    private int[][] hands;
    private int drawIndex = 0;
    private int phase = 2;
    private int[] seatFlags = new int[4];
    private int[] wall = new int[145];
    private int wallIndex;
    private int[][] handTiles = new int[17][4];
    private static int[][] tileCounts = new int[9][4];
    private int turnCount = 0;
    private int[] sortedTiles = new int[17];
    private int[] discards = new int[90];
    private int[] discardCounts = new int[4];
    private boolean waiting;
    private boolean canChow;
    private boolean canPong;
    private boolean canKong;
    private boolean canWin;
    private boolean canTing;
    private boolean declared;
    private int pendingClaim;
    private int claimTile;
    private int activeSlot;
    private int elapsed;
    private int currentSeat;
    private int choiceIndex;
    private int lastTile;
    private int meldCount;
    private int tileIndex;
    private int selected = -1;
    private int diceValue;
    private int[] scores = new int[5];
    private int[] fanValues = new int[6];
    private int dealerCount = 0;
    private int roundCount = 0;
    private int cursorX;
    private int itemCount;
    private int[] itemIds = new int[20];
    private int[] itemPrices = new int[20];
    private int pageIndex = 0;
    private int[][] seatOffsets = new int[4][2];
    /**
     * Column 0 maps a slot to an index into animations; slot 2's entry plus 9 gives its
     * highlighted animation.
     */
    private static int[][] pieceTable = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    private boolean paused = false;
    private int cursor = 0;
    private int fadeTimer = 5;
    private int[] autoFlags = {0, 0, 0, 0};
    private int bonus = 0;
    private int[] pendingDeltas = new int[5];
    private int[] buttonStates = new int[5];
    private boolean inReplay = false;
    private int combo = 0;
    private int dice1;
    private int dice2;
    private int baseScore;
    private int maxScore;
    private int threshold;
    private int initialScore;
    private static int[] clearedCounts = new int[3];
    private boolean claimActive;
    private int claimFrom;
    private int claimTarget;
    private int claimType;
    private int tick;
    private int speed;
    private boolean choosing;
    private int[][] tileStats;
    private int totalScore;
    private boolean gameOver;
    private boolean firstRound;
    private boolean roundOver;
    /**
     * Static, so a value set here outlives the instance and carries into the next Assets.
     */
    private static int gridSize = 8;
    static int frameCount = 0;
    private static TileAnalyzer engine;
    private int menuMode;
    private boolean tileDrawn;
    private boolean showBanner;
    private int bannerFrame;
    private int bannerTimer;
    private int lastScore;
    private boolean resultReady;
    private boolean blockedDraw;
    private boolean blockedWin;
    private boolean isShowingBonus;
    private int resultFrames;
    private int[] roundScores;
    private int[] roundDeltas;
    private int[] seatWinds;
    private int[] seatScores;
    private boolean autoPlay;
    private int hintSeat;
    private boolean showCall;
    private int callTile;
    private boolean finishing;
    private int lastDiscard;
    private boolean highlight;
    private int highlightType;
    private int highlightTile;
    private int animFrame;
    private boolean confirming;
    private boolean exitRequested;
    private boolean isSummaryShown;
    private int actionTimer;
    private int countdown;
    private Table table;

    public Assets() {
        int[][] startPositions = {{9, 31}, {9, 1}, {9, 10}, {9, 19}};
        int[] bonusValues = {0, 0, 0, 0};
        this.dice1 = 0;
        this.dice2 = 0;
        this.baseScore = 0;
        this.maxScore = 1000;
        this.threshold = 200;
        this.initialScore = 10000;
        int[] bonusDisplay = {26, 25, 24, 23};
        this.claimActive = false;
        this.claimFrom = 0;
        this.claimTarget = 0;
        this.claimType = 0;
        this.tick = 0;
        this.speed = 1;
        this.choosing = false;
        this.tileStats = new int[37][10];
        this.totalScore = 0;
        this.gameOver = false;
        this.firstRound = true;
        this.roundOver = false;
        this.tileDrawn = false;
        this.showBanner = false;
        this.bannerFrame = 0;
        this.bannerTimer = 0;
        this.lastScore = 0;
        this.resultReady = false;
        this.blockedDraw = false;
        this.blockedWin = false;
        this.isShowingBonus = false;
        this.resultFrames = 0;
        this.roundScores = new int[5];
        this.roundDeltas = new int[5];
        this.seatWinds = new int[4];
        this.seatScores = new int[4];
        this.autoPlay = false;
        this.hintSeat = 0;
        this.showCall = false;
        this.callTile = 0;
        this.finishing = false;
        this.lastDiscard = -1;
        this.highlight = false;
        this.highlightType = -1;
        this.highlightTile = -1;
        this.animFrame = 0;
        this.confirming = false;
        this.exitRequested = false;
        this.isSummaryShown = false;
        this.actionTimer = 0;
        this.countdown = 10;
        // The analyzer is static and is replaced every time an Assets is built, so all code
        // sharing it sees the newest one.
        Assets.engine = new TileAnalyzer();
        // These counts are static, so building an instance resets them for every user of the
        // class.
        Assets.clearedCounts[0] = 1;
        Assets.clearedCounts[1] = 0;
        Assets.clearedCounts[2] = 1;
        // Mode 1 forces gridSize back to 8 even if an earlier instance left the static field at
        // another value.
        this.menuMode = MenuScreen.getMode();
        if (this.menuMode == 1) {
            Assets.gridSize = 8;
        }
    }

    /**
     * Paints the screen chosen by state; each game branch catches its own exceptions so one bad
     * frame only logs and never stops the paint loop.
     */
    protected final void drawScreen(final Graphics graphics) {
        switch (Assets.state) {
            case 0 :
                return;
            case 1 :
                return;
            case 2 :
                Screen.drawOverlay(graphics);
                return;
            case 3 :
                // A failure while painting the background still lets the overlay below be drawn.
                try {
                    Screen.renderBackground(graphics);
                    Screen.renderMiddle(graphics);
                }
                catch (Exception ex) {
                    System.out.println(new StringBuffer()
                            .append("paint  CONST_CUSTOMIZE.GAME_STATUS_WIN Exception ==>> ").append(ex).toString());
                }
                Screen.drawOverlay(graphics);
                return;
            case 5 :
                try {
                    this.drawTable(graphics, GameData.stage, GameData.round, this.animFrame);
                    final boolean lit = this.highlight;
                    final int litTile = this.highlightTile;
                    final int litType = this.highlightType;
                    final int frame = this.tick;
                    // Java's && binds tighter than ||, so this reads (lit and type 2) or (lit,
                    // tile 9 and slot not 2).
                    Assets.animations[Assets.pieceTable[3][0]].draw(graphics, 2, Screen.offsetX - 54, Screen.offsetY + 12 + 102);
                    // Tiles 0 and 9 show frame 0 for three ticks of every four and frame 1 for
                    // one; tile 1 alternates frames 2 and 3 every two ticks; any other tile draws
                    // nothing here.
                    if (lit && litType == 2 || lit && litTile == 9 && this.activeSlot != 2) {
                        if (litTile != 0 && litTile != 9) {
                            if (litTile == 1) {
                                Assets.animations[Assets.pieceTable[2][0] + 9].draw(graphics, frame % 4 < 2 ? 2 : 3, Screen.offsetX + 48, Screen.offsetY);
                            }
                        }
                        else {
                            Assets.animations[Assets.pieceTable[2][0] + 9].draw(graphics, frame % 4 < 3 ? 0 : 1, Screen.offsetX + 48, Screen.offsetY);
                        }
                    }
                    else {
                        // Idle pose when no highlight applies.
                        Assets.animations[Assets.pieceTable[2][0]].draw(graphics, 1, Screen.offsetX + 48, Screen.offsetY);
                    }
                    Assets.animations[Assets.pieceTable[1][0]].draw(graphics, 2, Screen.offsetX + 150, Screen.offsetY + 12 + 102);
                    Assets.drawWalls(graphics);
                    if (this.phase == 2) {
                        this.drawHighlights(graphics, this.highlight, this.highlightTile, this.highlightType, this.tick);
                        this.drawHand(graphics, this.cursor);
                        // The hint panel waits until elapsed reaches 24, then covers the middle of
                        // the table.
                        if (Screen.showHints && this.elapsed >= 24) {
                            this.drawDiscards(graphics);
                            BaseCanvas.resetClip(graphics);
                            BaseCanvas.setColor(graphics, 7256);
                            graphics.fillRect(Screen.offsetX + 12, Screen.offsetY + 96, 216, 96);
                            BaseCanvas.setColor(graphics, 0);
                            BaseCanvas.resetClip(graphics);
                            BaseCanvas.fillPattern(graphics, Assets.sprites[15], 0, Screen.offsetX + 12, Screen.offsetY + 96, 216, 96);
                            Assets.sprites[14].draw(graphics, 11, Screen.offsetX + 48, Screen.offsetY + 108);
                            // Seats 0 to 3 put the marker 48 px further left each step (x offsets
                            // 168, 120, 72, 24); other values draw no marker.
                            if (this.hintSeat == 0) {
                                Assets.sprites[14].draw(graphics, 6, Screen.offsetX + 156 + 12, Screen.offsetY + 156);
                            }
                            else if (this.hintSeat == 1) {
                                Assets.sprites[14].draw(graphics, 6, Screen.offsetX + 108 + 12, Screen.offsetY + 156);
                            }
                            else if (this.hintSeat == 2) {
                                Assets.sprites[14].draw(graphics, 6, Screen.offsetX + 60 + 12, Screen.offsetY + 156);
                            }
                            else if (this.hintSeat == 3) {
                                Assets.sprites[14].draw(graphics, 6, Screen.offsetX + 12 + 12, Screen.offsetY + 156);
                            }
                            Assets.sprites[14].draw(graphics, 7, Screen.offsetX + 36 + 12, Screen.offsetY + 156);
                            Assets.sprites[14].draw(graphics, 9, Screen.offsetX + 84 + 12, Screen.offsetY + 156);
                            Assets.sprites[14].draw(graphics, 8, Screen.offsetX + 132 + 12, Screen.offsetY + 156);
                            Assets.sprites[14].draw(graphics, 10, Screen.offsetX + 180 + 12, Screen.offsetY + 156);
                        }
                    }
                    else {
                        this.drawMelds(graphics);
                        this.drawDiscards(graphics);
                        this.drawHighlights(graphics, this.highlight, this.highlightTile, this.highlightType, this.tick);
                        // Phase 12 runs the claim animation: type 4 when a claim tile is set, type
                        // 8 with target 0 when claimTile is -1.
                        if (this.phase == 12) {
                            if (this.claimActive) {
                                if (this.claimTile != -1) {
                                    // updateClaim runs before drawClaim in every painted frame, so
                                    // the animation only advances while the screen is being
                                    // repainted.
                                    this.updateClaim(4, this.activeSlot, this.claimTile, this.tick);
                                    this.drawClaim(graphics, 4, this.activeSlot, this.claimTile, this.tick);
                                }
                                else {
                                    this.updateClaim(8, this.activeSlot, 0, this.tick);
                                    this.drawClaim(graphics, 8, this.activeSlot, 0, this.tick);
                                }
                            }
                            // The finishing animation is updated but not drawn here.
                            if (this.finishing) {
                                this.updateClaim(9, 0, 0, this.tick);
                            }
                        }
                        else if (this.showCall) {
                            final int seat = this.currentSeat;
                            final int tile = this.callTile;
                            if (seat == 1) {
                                Assets.sprites[7].draw(graphics, 9, Screen.offsetX + 168, Screen.offsetY + 102);
                            }
                            else if (seat == 2) {
                                Assets.sprites[7].draw(graphics, 9, Screen.offsetX + 84, Screen.offsetY + 78);
                            }
                            else if (seat == 3) {
                                Assets.sprites[7].draw(graphics, 9, Screen.offsetX, Screen.offsetY + 102);
                            }
                            else if (seat == 0) {
                                Assets.sprites[7].draw(graphics, 9, Screen.offsetX + 84, Screen.offsetY + 162);
                            }
                            // Tiles 0 to 36 have their own pair of digit frames; every tile above
                            // 36 shares row 37.
                            if (tile < 37) {
                                Screen.sprites[1].draw(graphics, Screen.digitFrames[tile][0], Screen.offsetX + Screen.seatPositions[seat][0] + 6, Screen.offsetY + Screen.seatPositions[seat][1] + 6);
                                Screen.sprites[1].draw(graphics, Screen.digitFrames[tile][1], Screen.offsetX + Screen.seatPositions[seat][0] + 6 + 30,
                                        Screen.offsetY + Screen.seatPositions[seat][1] + 6);
                            }
                            else if (tile > 36) {
                                Screen.sprites[1].draw(graphics, Screen.digitFrames[37][0], Screen.offsetX + Screen.seatPositions[seat][0] + 6, Screen.offsetY + Screen.seatPositions[seat][1] + 6);
                                Screen.sprites[1].draw(graphics, Screen.digitFrames[37][1], Screen.offsetX + Screen.seatPositions[seat][0] + 6 + 30,
                                        Screen.offsetY + Screen.seatPositions[seat][1] + 6);
                            }
                        }
                        else if (this.claimActive) {
                            this.updateClaim(this.claimType, this.claimFrom, this.claimTarget, this.tick);
                            this.drawClaim(graphics, this.claimType, this.claimFrom, this.claimTarget, this.tick);
                        }
                        else if (this.choosing) {
                            this.drawChoice(graphics, this.choiceIndex);
                        }
                        else if (this.phase == 11) {
                            // Each offset step moves a marker 6 px; for example step 0 puts the
                            // left marker at offsetY + 108 and step 2 at offsetY + 90.
                            final int step = this.cursor;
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
                            Assets.sprites[1].draw(graphics, 14, Screen.offsetX + 72, Screen.offsetY + 96 + leftOffset * 6);
                            if (step >= 3) {
                                Assets.sprites[1].draw(graphics, 15, Screen.offsetX + 120, Screen.offsetY + 96 + rightOffset * 6);
                            }
                        }
                        else if (this.canKong || this.canTing || this.canWin || this.canChow || this.canPong) {
                            this.drawActionMenu(graphics);
                        }
                        // This write happens during painting, so claimTarget follows currentSeat
                        // once per frame while a claim is pending.
                        if (this.pendingClaim != 0) {
                            this.claimTarget = this.currentSeat;
                        }
                        BaseCanvas.resetClip(graphics);
                        BaseCanvas.setColor(graphics, 16711680);
                    }
                    // Seats 1 to 3 get a turn marker in both phases; seat 0 gets none here.
                    if (Screen.showHints && this.hintSeat > 0) {
                        if (this.hintSeat == 1) {
                            Assets.sprites[14].draw(graphics, 12, Screen.offsetX + 180, Screen.offsetY + 24);
                        }
                        else if (this.hintSeat == 2) {
                            Assets.sprites[14].draw(graphics, 12, Screen.offsetX + 132, Screen.offsetY);
                        }
                        else if (this.hintSeat == 3) {
                            Assets.sprites[14].draw(graphics, 12, Screen.offsetX + 36, Screen.offsetY + 24);
                        }
                    }
                    if (this.showBanner) {
                        Screen.drawBanner(graphics, 0, this.bannerFrame);
                    }
                    // animFrame advances once per paint, so this animation's speed depends on the
                    // repaint rate.
                    if (this.autoFlags[0] == 1) {
                        this.animFrame++;
                    }
                    Screen.drawOverlay(graphics);
                    return;
                }
                catch (Exception ex) {
                    for (int seat = 0; seat < 4; seat++) {
                        System.out.println(new StringBuffer().append(" ").append(Assets.pieceTable[seat][0]).toString());
                    }
                    return;
                }
            case 6 :
                try {
                    // Ten 24 px tiles make a 240 px strip, drawn once above and once below the
                    // panel.
                    for (int col = 0; col < 10; ++col) {
                        Assets.sprites[12].draw(graphics, 0, Screen.offsetX + col * 24, Screen.offsetY - 12);
                    }
                    for (int col = 0; col < 10; ++col) {
                        Assets.sprites[12].draw(graphics, 0, Screen.offsetX + col * 24, Screen.offsetY + 162);
                    }
                    if (this.activeSlot != 0) {
                        Assets.animations[Assets.pieceTable[this.activeSlot][0]].draw(graphics, 0, Screen.offsetX - 48, Screen.offsetY - 24);
                    }
                    // With slot 0 the row is drawn 24 px higher, since no portrait is drawn above
                    // it.
                    if (this.activeSlot != 0) {
                        this.paintRow(graphics, this.activeSlot, 0, 0);
                    }
                    else {
                        this.paintRow(graphics, this.activeSlot, 0, -24);
                    }
                    if (this.activeSlot != 0) {
                        Assets.animations[8].draw(graphics, Assets.pieceTable[this.activeSlot][0], Screen.offsetX + 54, Screen.offsetY + 24);
                    }
                    else {
                        Assets.sprites[17].draw(graphics, 0, Screen.offsetX + 30, Screen.offsetY + 24);
                    }
                    this.paintTilePanel(graphics, this.pageIndex);
                    // Up arrow shows on every page after the first.
                    if (this.pageIndex >= 1) {
                        Assets.sprites[2].draw(graphics, 19, Screen.offsetX + 204, Screen.offsetY + 90);
                    }
                    // Pages hold three items, with two items left out of the count; for example,
                    // with 8 items the down arrow shows on pages 0 and 1 (6 >= 3, 6 >= 6) but not
                    // on page 2 (6 < 9).
                    if (this.itemCount - 2 >= 3 * (this.pageIndex + 1)) {
                        Assets.sprites[2].draw(graphics, 20, Screen.offsetX + 204, Screen.offsetY + 180);
                    }
                    if (this.isSummaryShown) {
                        BaseCanvas.setColor(graphics, 4915225);
                        graphics.fillRect(Screen.offsetX + 60, Screen.offsetY + 96, 120, 72);
                        BaseCanvas.setColor(graphics, 0);
                        BaseCanvas.fillPattern(graphics, Assets.sprites[15], 0, Screen.offsetX + 60, Screen.offsetY + 96, 120, 72);
                        Screen.sprites[1].draw(graphics, 40, Screen.offsetX + 72, Screen.offsetY + 108);
                        Screen.sprites[1].draw(graphics, 41, Screen.offsetX + 72, Screen.offsetY + 132);
                    }
                    Screen.renderHud(graphics);
                    Screen.drawOverlay(graphics);
                    return;
                }
                catch (Exception ex) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_WIN Exception");
                    return;
                }
            case 7 :
                try {
                    this.paintResults(graphics);
                    if (this.isShowingBonus) {
                        if (this.blockedDraw) {
                            final int i = this.resultFrames;
                            // These values are multiplied by 6 px; the index is i - 6 capped at 8,
                            // so i = 6 gives -48 and every frame from 14 on stays at 96.
                            final int[] an = { -8, -2, 2, 6, 10, 14, 18, 15, 16, 16, 16 };
                            if (this.blockedDraw) {
                                Screen.drawResult(graphics, i, 0);
                                // The sprite waits until the result animation reaches frame 6.
                                if (i >= 6) {
                                    Assets.sprites[18].draw(graphics, 1, Screen.offsetX + 48, Screen.offsetY + 6 * an[(i - 6 <= 8) ? (i - 6) : 8]);
                                }
                            }
                            else if (this.blockedWin) {
                                Screen.drawResult(graphics, i, 1);
                            }
                        }
                        else if (this.blockedWin) {
                            Screen.drawBanner(graphics, 1, this.resultFrames);
                        }
                    }
                    Screen.drawOverlay(graphics);
                    return;
                }
                catch (Exception ex) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_SHOW_RESULT ==> Exception");
                    System.out.println(new StringBuffer().append("Exception e == > ").append(ex).toString());
                    return;
                }
            case 8 :
                this.paintGame(graphics);
                Screen.drawOverlay(graphics);
                break;
            default :
                break;
        }
    }
}
