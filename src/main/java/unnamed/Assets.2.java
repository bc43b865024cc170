package unnamed;

import au.Authorize;

/**
 * Drives a four-seat tile game as a state machine in play(). The static state picks the stage: 0
 * and 1 set up, 5 plays a hand, 7 settles it, and 3 and 10 leave. Inside a hand, state2 drives a
 * loop of roughly 100 ms ticks. Seat 0 is the player and seats 1 to 3 are run by the engine. Each
 * new hand returns a fresh Assets, so instance fields start over while static fields such as
 * state, pieceTable, clearedCounts, levelCounts, frameCount and gridSize carry over between hands.
 */
public final class Assets extends BaseCanvas {
    public static SoundPlayer[] blockSprites;
    static short state = 0;
    private int middleValue = 0;
    private int state2 = 2;
    /**
     * Entry 0 holds the wall count and entries 1 to 144 hold the tile codes built in state 5.
     */
    private int[] cellFlags = new int[145];
    private int score;
    /**
     * Indexed as board[slot][seat]. Slots below columnHeights[seat] hold exposed melds in groups
     * of three. Slots up to 15 hold the concealed hand, and slot 16 holds the drawn or extra tile.
     */
    private int[][] board = new int[17][4];
    /**
     * Row 0 counts the flowers each seat has set aside, and rows 1 to 8 hold those flowers. It is
     * static, so state 5 and state 10 must clear row 0 by hand.
     */
    private static int[][] clearedCounts = new int[9][4];
    private int kongTotal = 0;
    /**
     * Entry 0 counts the discards and allTiles[allTiles[0]] is the latest one. A chow claim
     * removes the latest discard by decrementing the count.
     */
    private int[] allTiles = new int[90];
    /**
     * Number of exposed meld slots per seat, always grown by 3 per meld. Concealed-hand loops
     * start from this index.
     */
    private int[] columnHeights = new int[4];
    private boolean finished;
    private boolean canRaise;
    private boolean pendingCall;
    private boolean canLower;
    private boolean locked;
    private boolean canBonus;
    private boolean justDrew;
    private int pendingAction;
    private int discardSlot;
    private int activeSlot;
    private int dealFrame;
    private int currentSeat;
    private int cursorIndex;
    private int drawPhase;
    private int cursorCol;
    private int selection;
    private int drawnTile;
    private int[] buttonStates = new int[5];
    /**
     * Entry 0 counts the kong candidates offered to the player, and entries 1 to 5 list their
     * tiles.
     */
    private int[] pressCounts = new int[6];
    private int kongCount = 0;
    private int dealerSeat = 0;
    private int paddingSum = 0;
    private int[][] readyFlags = new int[4][2];
    /**
     * One row per seat, and column 0 starts as the seat number. Column 1 is the flag that
     * countWaits must confirm and that pendingCall mirrors for seat 0. State 1 copies this table
     * into engine.flags so both start alike.
     */
    private static int[][] pieceTable = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    private boolean resultIntro = false;
    private int actionTimer = 0;
    private int[] flags2 = {0, 0, 0, 0};
    private int[] shownScores = new int[5];
    private int[] scoreDeltas = new int[5];
    private boolean matchOver = false;
    private int endCounter = 0;
    private int dice1;
    private int bonus;
    private int combo;
    private int initialScore;
    private static int[] levelCounts = new int[3];
    private boolean actionEffect;
    private int actionSeat;
    private int lastSeat;
    private int actionType;
    private int idleCounter;
    private boolean autoPlay;
    private boolean settlePending;
    private boolean paused;
    /**
     * Number of rounds in mode 0. State 0 sets it from GameState.multiplier, and the end test
     * compares frameCount with gridSize - 1.
     */
    private static int gridSize = 8;
    static int frameCount = 0;
    private static TileAnalyzer engine;
    private int mode;
    private boolean leaveGame;
    private boolean waitingBeforeResult;
    private int waitFrames;
    private boolean showContinue;
    private boolean lost;
    private boolean won;
    private boolean resultShowing;
    private int resultFrames;
    private int[] playerScores;
    private int[] pendingDeltas;
    private int[] nextOpponents;
    private boolean opponentsChanged;
    private boolean discardShown;
    private int lastDiscardTile;
    private boolean saveNeeded;
    private int resultTicks;
    private int resultDelay;

    protected final BaseCanvas play() {
        // Called on every entry, which happens once per hand because each hand runs on a new
        // instance.
        System.gc();
        while (true) {
            switch (state) {
                case 0:
                    {
                        // Only the first three counters are kept. levelCounts[0] later decides how
                        // readily engine seats declare a win.
                        int[] counters = MenuScreen2.getCounters();
                        for (int i = 0; i < 3; i++) {
                            levelCounts[i] = counters[i];
                        }
                        // All four seats start level. In mode 0 the level table overrides this, so
                        // a table value of 500 with multiplier 4 gives every seat 2000.
                        int startScore = initialScore;
                        Upgrades.score3 = startScore;
                        Upgrades.score2 = startScore;
                        Upgrades.score1 = startScore;
                        Upgrades.score0 = startScore;
                        Upgrades.pendingA = 0;
                        Upgrades.pendingB = 0;
                        Upgrades.activeSeat = 0;
                        if (mode == 0) {
                            int levelScore = GameState.levelTable[GameState.levelIndex][2] * GameState.multiplier;
                            Upgrades.score3 = levelScore;
                            Upgrades.score2 = levelScore;
                            Upgrades.score1 = levelScore;
                            Upgrades.score0 = levelScore;
                            gridSize = GameState.multiplier;
                        }
                        state = 1;
                        continue;
                    }
                case 1:
                    {
                        actionTimer = 0;
                        state2 = 2;
                        // Mode 1 goes through state 2 to load the board. Mode 0 jumps straight to
                        // state 5 after copying the reel table into pieceTable.
                        if (mode == 1) {
                            SoundPlayer.stopCurrent();
                            state = 2;
                            loadOpponents();
                        } else if (mode == 0) {
                            SoundPlayer.stopCurrent();
                            state = 5;
                            GameState.setPhase(-1);
                            GameState.setSubPhase(-1);
                            clearTiles(-1);
                            GameState.setState(3, (Http) null);
                            int[][] table = ReelBoard.getTable();
                            for (int i = 0; i < 4; i++) {
                                for (int j = 0; j < 6; j++) {
                                    pieceTable[i][j] = table[i][j];
                                }
                            }
                        }
                        // The engine must see the same per-seat flags as pieceTable, because later
                        // steps compare the two tables column by column.
                        for (int i = 0; i <= 3; i++) {
                            for (int j = 0; j <= 5; j++) {
                                engine.flags[i][j] = pieceTable[i][j];
                            }
                        }
                        placeTiles(pieceTable, 2, null);
                        continue;
                    }
                case 2:
                    GameState.setPhase(-1);
                    GameState.setSubPhase(-1);
                    clearTiles(-1);
                    placeTiles(pieceTable, 2, null);
                    // State 2 is set before state 3 so both phase changes are seen before the hand
                    // starts.
                    GameState.setState(2, (Http) null);
                    BaseCanvas.resetKeys();
                    actionTimer = 0;
                    state = 5;
                    GameState.setState(3, (Http) null);
                    continue;
                case 3:
                    // Mode 0 opens menu screen 1 and mode 1 opens screen 0. State 10 then clears
                    // up on the next pass.
                    if (mode == 0) {
                        BaseCanvas.showScreen(new GameMenuScreen(1));
                    } else if (mode == 1) {
                        BaseCanvas.showScreen(new GameMenuScreen(0));
                    }
                    state = 10;
                    GameState.setState(1, (Http) null);
                    continue;
                case 5:
                    {
                        // In mode 1, stats are saved before every hand, so progress survives
                        // leaving mid-hand.
                        if (mode == 1) {
                            GameMenuScreen.pullStatsFromGame();
                            PlayerStats.loaded = true;
                            GameMenuScreen.persistStats(true);
                        }
                        SoundPlayer.stopCurrent();
                        showDialog("選單", "資訊");
                        dice1 = BaseCanvas.randomInt(0, 6);
                        bonus = BaseCanvas.randomInt(0, 6);
                        combo = BaseCanvas.randomInt(0, 6);
                        kongCount = dice1 + bonus + combo;
                        // The dealer seat comes from the dice total. For example, a total of 10
                        // gives (10 - 1) % 4 = 1.
                        dealerSeat = (kongCount - 1) % 4;
                        // build the wall: 136 suited and honour tiles, then the flowers 40..47
                        cellFlags[0] = 144;
                        for (int i = 0; i < 136; i++) {
                            // Four copies of each code. The group i / 4 becomes tens for the suit
                            // and units for the rank. i = 40 gives 10 / 9 = 1, so 10 + 1 = 11, and
                            // i = 135 gives 3 * 10 + 6 = 36. The codes run 0..8, 10..18, 20..28
                            // and 30..36; the units digit is never 9, so neighbouring codes of
                            // different suits never differ by 1.
                            cellFlags[i + 1] = i / 4 / 9 * 10 + (i / 4 - i / 4 / 9 * 9);
                        }
                        for (int i = 137; i < 145; i++) {
                            // i = 137 gives 40 and i = 144 gives 47, so any code above 39 is a
                            // flower.
                            cellFlags[i] = i - 97;
                        }
                        for (int i = 0; i < 4; i++) {
                            columnHeights[i] = 0;
                            clearedCounts[0][i] = 0;
                        }
                        pendingCall = false;
                        justDrew = false;
                        locked = false;
                        canLower = false;
                        canBonus = false;
                        canRaise = false;
                        finished = false;
                        // Setting entry 0 to zero empties the discard pile without clearing the
                        // old entries.
                        int[] discards = this.allTiles;
                        selection = 0;
                        drawPhase = 0;
                        discards[0] = 0;
                        cursorCol = 5;
                        cursorIndex = 16;
                        // The hand opens with Upgrades.activeSeat to move.
                        this.currentSeat = Upgrades.activeSeat;
                        buttonStates[0] = 0;
                        activeSlot = 0;
                        discardSlot = 0;
                        selection = 0;
                        // deal 16 tiles to every seat
                        score = cellFlags[0] - 16;
                        // Seats 1 to 3 are dealt before seat 0, so the deal order decides which
                        // tiles the player receives.
                        for (int seat = 1; seat < 4; seat++) {
                            for (int slot = 0; slot < 16; slot++) {
                                board[slot][seat] = drawTile();
                            }
                        }
                        for (int slot = 0; slot < 16; slot++) {
                            board[slot][0] = drawTile();
                        }
                        do {
                            switch (state2) {
                                case 1:
                                    {
                                        BaseCanvas.pause(400L);
                                        break;
                                    }
                                case 2:
                                    {
                                        // The deal runs for 24 ticks, with finishDeal at tick 11.
                                        // Play starts only after GameState.busy clears.
                                        if (dealFrame < 24) {
                                            dealFrame++;
                                            if (dealFrame == 11) {
                                                finishDeal();
                                            }
                                        } else if (!GameState.busy) {
                                            state2 = 5;
                                            actionTimer = 0;
                                        }
                                        actionTimer++;
                                        BaseCanvas.pause(100L);
                                        break;
                                    }
                                case 3:
                                    {
                                        BaseCanvas.pause(100L);
                                        break;
                                    }
                                case 5:
                                    // A running action effect holds up every turn until
                                    // runActionEffect finishes it.
                                    if (actionEffect) {
                                        runActionEffect();
                                    } else if (pendingAction != 0) {
                                        if (pendingAction == 5) {
                                            SoundPlayer.stopCurrent();
                                            blockSprites[2].play(1);
                                        } else if (!autoPlay) {
                                            blockSprites[1].play(1);
                                        }
                                        BaseCanvas.pause(400L);
                                        // The codes are 1 pong, 2 kong on a discard, 3 kong from
                                        // the seat's own tiles and 4 chow. For codes 1, 2 and 4,
                                        // selection holds the claiming seat and is reset to -1
                                        // once used.
                                        switch (pendingAction) {
                                            case 1:
                                                this.currentSeat = selection;
                                                selection = -1;
                                                claimPong(this.currentSeat);
                                                actionType = 1;
                                                actionSeat = this.currentSeat;
                                                actionEffect = true;
                                                break;
                                            case 2:
                                                this.currentSeat = selection;
                                                selection = -1;
                                                claimKong(this.currentSeat);
                                                actionType = 2;
                                                actionSeat = this.currentSeat;
                                                actionEffect = true;
                                                break;
                                            case 3:
                                                declareConcealedKong(this.currentSeat);
                                                actionType = 7;
                                                actionSeat = this.currentSeat;
                                                actionEffect = true;
                                                break;
                                            case 4:
                                                {
                                                    // chow: complete a run with the last discard
                                                    this.currentSeat = selection;
                                                    selection = -1;
                                                    int seat = this.currentSeat;
                                                    // The claimed tile is the latest discard, which is
                                                    // still counted in allTiles until the decrement
                                                    // below.
                                                    int tile = this.allTiles[allTiles[0]];
                                                    boolean hasTwoBelow = false;
                                                    boolean hasOneBelow = false;
                                                    // Only concealed tiles can form the run. The rank
                                                    // checks stop tile - 1 and tile - 2 from crossing
                                                    // into the suit below.
                                                    for (int slot = columnHeights[seat]; slot < 16; slot++) {
                                                        int held = board[slot][seat];
                                                        if (tile % 10 > 1 && tile - held == 2) {
                                                            hasTwoBelow = true;
                                                        }
                                                        if (tile % 10 > 0 && tile - held == 1) {
                                                            hasOneBelow = true;
                                                        }
                                                    }
                                                    // These branches rely on the chow having been
                                                    // offered, so the two needed neighbours are known to
                                                    // be in the concealed part.
                                                    if (hasOneBelow) {
                                                        if (hasTwoBelow) {
                                                            // Each search swaps a run tile into the front
                                                            // concealed slots. The found slot takes over the
                                                            // tile it displaces, so no tile is lost.
                                                            for (int slot = columnHeights[seat]; slot < 16; slot++) {
                                                                if (board[slot][seat] == tile - 2) {
                                                                    board[slot][seat] = board[columnHeights[seat]][seat];
                                                                    break;
                                                                }
                                                            }
                                                            // The search starts one slot later so the tile just
                                                            // moved to the front is not picked again.
                                                            for (int slot = columnHeights[seat] + 1; slot < 16; slot++) {
                                                                if (board[slot][seat] == tile - 1) {
                                                                    board[slot][seat] = board[columnHeights[seat] + 1][seat];
                                                                    break;
                                                                }
                                                            }
                                                            // The concealed part grows by the claimed tile, so
                                                            // the tile pushed out of the third front slot moves
                                                            // to slot 16. The seat then holds a tile to discard.
                                                            board[16][seat] = board[columnHeights[seat] + 2][seat];
                                                            // The claimed tile always sits in the middle slot of
                                                            // the new meld.
                                                            board[columnHeights[seat]][seat] = tile - 2;
                                                            board[columnHeights[seat] + 1][seat] = tile;
                                                            board[columnHeights[seat] + 2][seat] = tile - 1;
                                                            columnHeights[seat] += 3;
                                                        } else {
                                                            for (int slot = columnHeights[seat]; slot < 16; slot++) {
                                                                if (board[slot][seat] == tile - 1) {
                                                                    board[slot][seat] = board[columnHeights[seat]][seat];
                                                                    break;
                                                                }
                                                            }
                                                            for (int slot = columnHeights[seat] + 1; slot < 16; slot++) {
                                                                if (board[slot][seat] == tile + 1) {
                                                                    board[slot][seat] = board[columnHeights[seat] + 1][seat];
                                                                    break;
                                                                }
                                                            }
                                                            board[16][seat] = board[columnHeights[seat] + 2][seat];
                                                            board[columnHeights[seat]][seat] = tile - 1;
                                                            board[columnHeights[seat] + 1][seat] = tile;
                                                            board[columnHeights[seat] + 2][seat] = tile + 1;
                                                            columnHeights[seat] += 3;
                                                        }
                                                    } else {
                                                        for (int slot = columnHeights[seat]; slot < 16; slot++) {
                                                            if (board[slot][seat] == tile + 1) {
                                                                board[slot][seat] = board[columnHeights[seat]][seat];
                                                                break;
                                                            }
                                                        }
                                                        for (int slot = columnHeights[seat] + 1; slot < 16; slot++) {
                                                            if (board[slot][seat] == tile + 2) {
                                                                board[slot][seat] = board[columnHeights[seat] + 1][seat];
                                                                break;
                                                            }
                                                        }
                                                        board[16][seat] = board[columnHeights[seat] + 2][seat];
                                                        board[columnHeights[seat]][seat] = tile + 1;
                                                        board[columnHeights[seat] + 1][seat] = tile;
                                                        board[columnHeights[seat] + 2][seat] = tile + 2;
                                                        columnHeights[seat] += 3;
                                                    }
                                                    // drawPhase 1 means the claiming seat now discards
                                                    // without drawing.
                                                    sortHand(seat, columnHeights[seat], 16);
                                                    drawPhase = 1;
                                                    allTiles[0]--;
                                                    this.currentSeat = seat;
                                                    actionType = 0;
                                                    actionSeat = this.currentSeat;
                                                    actionEffect = true;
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
                                            drawPhase = 1;
                                            board[16][currentSeat] = drawTile();
                                            drawnTile = board[16][currentSeat];
                                            // tiles above 39 are flowers: set them aside
                                            if (board[16][currentSeat] > 39) {
                                                lastDiscardTile = board[16][currentSeat];
                                                discardShown = true;
                                                announceTile();
                                                // Increment first, so the flower lands in row 1 for
                                                // the first flower and row 8 for the eighth.
                                                clearedCounts[0][currentSeat]++;
                                                clearedCounts[clearedCounts[0][currentSeat]][currentSeat] = board[16][currentSeat];
                                                justDrew = true;
                                                // Collecting all eight flowers wins outright.
                                                if (clearedCounts[0][currentSeat] == 8) {
                                                    declareWin(currentSeat);
                                                    discardSlot = -1;
                                                } else if (hasFlowerSet()) {
                                                    declareWin(currentSeat);
                                                }
                                                if (score == 0) {
                                                    state2 = 11;
                                                    actionTimer = 0;
                                                }
                                            }
                                        } else if (canWin()) {
                                            // At levels 0 and 1, an engine seat declares a win
                                            // only when randomInt(0, 1) returns 0. At other levels
                                            // it always declares.
                                            if (levelCounts[0] == 0) {
                                                if (BaseCanvas.randomInt(0, 1) == 0) {
                                                    declareWin(currentSeat);
                                                    discardSlot = -1;
                                                }
                                            } else if (levelCounts[0] == 1) {
                                                if (BaseCanvas.randomInt(0, 1) == 0) {
                                                    declareWin(currentSeat);
                                                    discardSlot = -1;
                                                }
                                            } else {
                                                declareWin(currentSeat);
                                                discardSlot = -1;
                                            }
                                        } else {
                                            boolean hasKong;
                                            findKong: {
                                                // With an empty wall there is no replacement tile,
                                                // so no kong is looked for.
                                                if (score != 0) {
                                                    for (int slot = columnHeights[currentSeat]; slot <= 14; slot++) {
                                                        if (countTile(currentSeat, board[slot][currentSeat], columnHeights[currentSeat], 16) == 4) {
                                                            hasKong = true;
                                                            break findKong;
                                                        }
                                                    }
                                                    // This scans exposed melds three slots at a time for
                                                    // a pong whose fourth tile is still concealed.
                                                    for (int slot = 0; slot < columnHeights[currentSeat]; slot += 3) {
                                                        if (board[slot][currentSeat] == board[slot + 1][currentSeat]
                                                                && board[slot][currentSeat] == board[slot + 2][currentSeat]
                                                                && countTile(currentSeat, board[slot][currentSeat], columnHeights[currentSeat], 16)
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
                                                    blockSprites[8].play(1);
                                                }
                                                drawnTile = board[16][currentSeat];
                                                int discardIndex = -1;
                                                // A seat whose column 1 flag is set skips the
                                                // engine. discardIndex then stays -1, and the seat
                                                // discards the drawn tile in slot 16.
                                                if (pieceTable[currentSeat][1] != 1) {
                                                    sortHand(currentSeat, columnHeights[currentSeat], 16);
                                                    discardIndex = engine.chooseDiscard(currentSeat, board, columnHeights);
                                                    if (engine.flags[currentSeat][1] == 1) {
                                                        pieceTable[currentSeat][1] = 1;
                                                    } else if (engine.flags[currentSeat][2] == 1) {
                                                        pieceTable[currentSeat][2] = 1;
                                                    }
                                                }
                                                if (discardIndex < 0) {
                                                    discardIndex = 16;
                                                }
                                                // The discard is recorded and pushed onto the pile
                                                // before its slot is overwritten by the drawn tile.
                                                engine.recordDiscard(currentSeat, board[discardIndex][currentSeat]);
                                                allTiles[0]++;
                                                allTiles[allTiles[0]] = board[discardIndex][currentSeat];
                                                board[discardIndex][currentSeat] = board[16][currentSeat];
                                                drawPhase = 0;
                                                // Only slots up to 15 are sorted because slot 16 is
                                                // empty after the discard.
                                                sortHand(currentSeat, columnHeights[currentSeat], 15);
                                                lastDiscardTile = allTiles[allTiles[0]];
                                                discardShown = true;
                                                announceTile();
                                                // The column 1 flag stands only if countWaits finds
                                                // at least one tile. Otherwise it is cleared, and
                                                // flags2 keeps the sound from repeating.
                                                if (pieceTable[currentSeat][1] == 1 && flags2[currentSeat] == 0) {
                                                    if (countWaits(currentSeat) >= 1) {
                                                        flags2[currentSeat] = 1;
                                                        if (!autoPlay) {
                                                            blockSprites[1].play(1);
                                                        }
                                                    } else {
                                                        pieceTable[currentSeat][1] = 0;
                                                    }
                                                }
                                                lastSeat = currentSeat;
                                                discardSlot = currentSeat;
                                                int claimer = findClaimer();
                                                boolean chowClaimed = false;
                                                // The player's claim is handled through offers,
                                                // never decided here.
                                                if (claimer != -1 && claimer != 0) {
                                                    // With columns 1 and 5 both set, the count of waits
                                                    // decides. Six or more waits never declares, five
                                                    // declares on an even roll, and fewer follow the
                                                    // level rule above.
                                                    if (pieceTable[claimer][5] == 1 && pieceTable[claimer][1] == 1) {
                                                        if (countWaits(claimer) < 6) {
                                                            if (countWaits(claimer) == 5) {
                                                                if (BaseCanvas.randomInt(0, 10) % 2 == 0) {
                                                                    declareWin(claimer);
                                                                }
                                                            } else if (levelCounts[0] == 0) {
                                                                if (BaseCanvas.randomInt(0, 1) == 0) {
                                                                    declareWin(claimer);
                                                                }
                                                            } else if (levelCounts[0] == 1) {
                                                                if (BaseCanvas.randomInt(0, 1) == 0) {
                                                                    declareWin(claimer);
                                                                }
                                                            } else {
                                                                declareWin(claimer);
                                                            }
                                                        }
                                                    } else if (BaseCanvas.randomInt(0, 1) == 0) {
                                                        declareWin(claimer);
                                                    }
                                                }
                                                // State2 12 skips every pong, kong or chow offer on
                                                // this discard.
                                                if (state2 != 12) {
                                                    boolean pongOffered = offerPong(claimer);
                                                    boolean kongOffered = offerKong(claimer);
                                                    // && binds tighter than ||, so a chow is offered
                                                    // when no pong was offered, or when seat 3 discarded
                                                    // while locked is set.
                                                    if (currentSeat == 3 && locked || !pongOffered) {
                                                        chowClaimed = offerChow();
                                                    }
                                                    // The turn passes only when no offer is left open.
                                                    // Otherwise the loop waits for the offer to be
                                                    // answered.
                                                    if (!canRaise && !canLower && !locked && !canBonus && !pendingCall && !pongOffered
                                                            && !kongOffered && !chowClaimed) {
                                                        // Seat 3 wraps to seat 0.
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
                                            // In this branch currentSeat is 0, so this reads the
                                            // same tile as board[16][0].
                                            lastDiscardTile = board[16][this.currentSeat];
                                            discardShown = true;
                                            announceTile();
                                            clearedCounts[0][0]++;
                                            clearedCounts[clearedCounts[0][0]][0] = board[16][0];
                                            drawPhase = 0;
                                            if (clearedCounts[0][0] == 8) {
                                                declareWin(0);
                                                discardSlot = -1;
                                            } else if (hasFlowerSet()) {
                                                declareWin(0);
                                            }
                                            if (score == 0) {
                                                state2 = 11;
                                                actionTimer = 0;
                                            }
                                        }
                                        drawnTile = board[16][this.currentSeat];
                                        if (autoPlay) {
                                            canBonus = canWin();
                                            if (!canBonus) {
                                                // Auto play without a win fakes key 8 so the
                                                // player's normal input handling takes the turn.
                                                BaseCanvas.pressedKey = 8;
                                            }
                                        } else {
                                            boolean kongAvailable;
                                            if (score == 0) {
                                                kongAvailable = false;
                                            } else {
                                                pressCounts[0] = 0;
                                                boolean found = false;
                                                for (int slot = columnHeights[currentSeat]; slot <= 14; slot++) {
                                                    // Counting from the current slot reaches 4 only at
                                                    // the first copy of a set, so each four-of-a-kind is
                                                    // listed once.
                                                    if (countTile(currentSeat, board[slot][currentSeat], slot, 16) == 4) {
                                                        found = true;
                                                        pressCounts[0]++;
                                                        pressCounts[pressCounts[0]] = board[slot][currentSeat];
                                                    }
                                                }
                                                for (int slot = 0; slot < columnHeights[currentSeat]; slot += 3) {
                                                    if (board[slot][currentSeat] == board[slot + 1][currentSeat]
                                                            && board[slot][currentSeat] == board[slot + 2][currentSeat]
                                                            && countTile(currentSeat, board[slot][currentSeat], columnHeights[currentSeat], 16) == 1) {
                                                        found = true;
                                                        pressCounts[0]++;
                                                        pressCounts[pressCounts[0]] = board[slot][currentSeat];
                                                    }
                                                }
                                                kongAvailable = found;
                                            }
                                            canLower = kongAvailable;
                                            canBonus = canWin();
                                            if (pieceTable[this.currentSeat][1] != 1) {
                                                // Only the flags the engine sets are used here. The
                                                // discard index it returns is ignored for the
                                                // player.
                                                engine.analyze(this.currentSeat);
                                                engine.chooseDiscard(this.currentSeat, board, columnHeights);
                                                if (engine.flags[this.currentSeat][1] == 1) {
                                                    pieceTable[this.currentSeat][1] = 1;
                                                } else if (engine.flags[this.currentSeat][2] == 1) {
                                                    pieceTable[this.currentSeat][2] = 1;
                                                }
                                            }
                                            if (pieceTable[this.currentSeat][1] == 1) {
                                                pendingCall = true;
                                            }
                                        }
                                        // Waiting in state2 7 for the player's choice is skipped
                                        // for flowers.
                                        if (drawnTile < 40 && (canLower || canBonus || pendingCall)) {
                                            state2 = 7;
                                        }
                                    }
                                    if (this.currentSeat == 0 && drawPhase == 1) {
                                        // Counts ticks while the player holds a drawn tile.
                                        idleCounter++;
                                    }
                                    actionTimer++;
                                    // Within the first eight discards, the first one marks
                                    // readyFlags column 0 for the starting seat if its column 1
                                    // flag is set. After that, seats with no exposed melds and the
                                    // column 1 flag get column 1, unless column 0 is already set.
                                    if (this.allTiles[0] <= 8) {
                                        if (this.allTiles[0] == 1 && pieceTable[Upgrades.activeSeat][1] == 1) {
                                            readyFlags[Upgrades.activeSeat][0] = 1;
                                        } else {
                                            for (int i = 0; i <= 3; i++) {
                                                if (columnHeights[i] == 0 && pieceTable[i][1] == 1 && readyFlags[i][0] != 1) {
                                                    readyFlags[i][1] = 1;
                                                }
                                            }
                                        }
                                    }
                                    if (state != 10) {
                                        if (mode == 1) {
                                            if (this.currentSeat == 0 && drawPhase == 1 && state != 8) {
                                                TileAnalyzer.update();
                                            }
                                            // When credits run out in mode 1, the game waits 30
                                            // ticks (about 3 s) and then settles the match in
                                            // state 7.
                                            if ((GameState.credits <= 0 ? 1 : 0) != 0) {
                                                waitingBeforeResult = true;
                                                for (int i = 0; i < 30; i++) {
                                                    BaseCanvas.pause(100L);
                                                    waitFrames++;
                                                }
                                                waitingBeforeResult = false;
                                                waitFrames = 0;
                                                GameState.setState(4, (Http) null);
                                                endCounter = 0;
                                                state = 7;
                                                settlePending = true;
                                                resultIntro = true;
                                                for (int i = 0; i < 4; i++) {
                                                    playerScores[i] = GameState.playerPoints[i];
                                                }
                                            }
                                        }
                                        BaseCanvas.pause(100L);
                                    }
                                    break;
                                case 11:
                                    // the wall is empty: wait for a key
                                    SoundPlayer.stopCurrent();
                                    actionTimer = 0;
                                    finished = true;
                                    BaseCanvas.resetKeys();
                                    do {
                                        BaseCanvas.pause(100L);
                                        actionTimer++;
                                        if (actionEffect && actionTimer > 10) {
                                            actionEffect = false;
                                        }
                                    } while (BaseCanvas.pressedKey == 0 && BaseCanvas.pressedSoftKey == 0);
                                    state2 = 13;
                                    break;
                                case 13:
                                    resetColumnState();
                                    // The next hand runs on a fresh instance while state stays 5,
                                    // so dealing starts again. The failCount step after the loop
                                    // is skipped.
                                    return new Assets();
                                case 15:
                                    break;
                                default:
                                    {
                                        actionTimer++;
                                        if (actionEffect) {
                                            runActionEffect();
                                        }
                                        if (mode == 1 && (canLower || canBonus || locked || canRaise || pendingCall) && state != 8) {
                                            TileAnalyzer.update();
                                        }
                                        BaseCanvas.pause(100L);
                                        break;
                                    }
                            }
                            // States 7 and 6 leave the hand loop early, and state 6 shows its
                            // dialog first.
                            if (state == 7) {
                                break;
                            }
                            if (state == 6) {
                                showDialog("確定", " ");
                                break;
                            }
                            repaintScreen();
                        } while (state != 10);
                        // failCount grows for every hand that leaves the loop unfinished, unless
                        // Authorize.a(3) returns "CHT". Two or more trigger the message box in
                        // mode 0.
                        if (!Authorize.a(3).equals("CHT") && !finished) {
                            GameState.failCount++;
                        }
                        continue;
                    }
                case 6:
                    {
                        BaseCanvas.pause(100L);
                        repaintScreen();
                        continue;
                    }
                case 7:
                    {
                        // Runs once per settlement: a 1 s pause and a reset of the tick counters.
                        // Mode 0 also makes the player wait more than 30 ticks before a key is
                        // accepted.
                        if (resultIntro) {
                            BaseCanvas.pause(1000L);
                            endCounter = 0;
                            resultIntro = false;
                            resultTicks = 0;
                            if (mode == 0) {
                                resultDelay = 30;
                            }
                        }
                        if (mode == 1) {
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
                            if (pendingDeltas[0] == 0 && pendingDeltas[1] == 0 && pendingDeltas[2] == 0 && pendingDeltas[3] == 0) {
                                // The match ends when credits are used up or any seat has no
                                // points left.
                                if (GameState.credits <= 0 || GameState.playerPoints[0] <= 0 || GameState.playerPoints[1] <= 0
                                        || GameState.playerPoints[2] <= 0 || GameState.playerPoints[3] <= 0) {
                                    matchOver = true;
                                }
                                if (!matchOver && activeSlot == 0) {
                                    showContinue = true;
                                }
                                if (matchOver) {
                                    resultDelay = 40;
                                    // settlePending makes this block run once, even though the
                                    // outer loop keeps ticking.
                                    if (settlePending) {
                                        if (GameState.credits <= 0) {
                                            // With credits gone, the player wins only after the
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
                                                // A broke seat is refilled from the stage table and
                                                // the opponent counter advances. Once eight
                                                // opponents have been used, the match ends as a win
                                                // instead.
                                                for (int i = 1; i < 4; i++) {
                                                    if (points[i] == 0) {
                                                        if (GameState.nextOpponent < 8) {
                                                            nextOpponents[i] = GameState.nextOpponent;
                                                            GameState.nextOpponent++;
                                                            GameState.playerPoints[i] = GameState.opponentTable[GameState.stage][1];
                                                            opponentsChanged = true;
                                                        } else {
                                                            leaveGame = true;
                                                            won = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        Upgrades.resultState = 0;
                                        settlePending = false;
                                    }
                                    endCounter++;
                                }
                                // A key is accepted only after more than resultDelay ticks, so a
                                // held key cannot skip the scores.
                                if (resultTicks > resultDelay && (BaseCanvas.pressedKey != 0 || BaseCanvas.pressedSoftKey != 0)) {
                                    if (lost || won) {
                                        if (won) {
                                            SoundPlayer.stopCurrent();
                                            blockSprites[3].play(1);
                                            GameMenuScreen.recordResult(true);
                                        } else if (lost) {
                                            SoundPlayer.stopCurrent();
                                            blockSprites[4].play(1);
                                            GameMenuScreen.recordResult(false);
                                        }
                                        resultShowing = true;
                                        // Holds the win or loss screen for 46 ticks (about 4.6 s).
                                        for (int i = 0; i < 46; i++) {
                                            BaseCanvas.pause(100L);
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
                                    resetColumnState();
                                    // The dealer moves on only when activeSlot differs from the
                                    // active seat.
                                    if (activeSlot != Upgrades.activeSeat) {
                                        advanceDealer();
                                    }
                                    if (!leaveGame) {
                                        state = 5;
                                        // New opponents are loaded, and the board is laid out
                                        // again, before the next hand is entered.
                                        if (opponentsChanged) {
                                            for (int i = 0; i < 4; i++) {
                                                GameState.opponentIds[i] = nextOpponents[i];
                                            }
                                            loadOpponents();
                                            GameState.setPhase(-1);
                                            GameState.setSubPhase(-1);
                                            clearTiles(-1);
                                            placeTiles(pieceTable, 2, null);
                                        }
                                        GameState.setState(3, (Http) null);
                                        return new Assets();
                                    }
                                    state = 3;
                                    GameState.setState(5, (Http) null);
                                }
                                resultTicks++;
                            }
                        } else if (mode == 0) {
                            // move the shown scores towards their new values in steps of 10000, 1000 and 100
                            for (int i = 0; i <= 4; i++) {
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
                                if (shownScores[i] < 0) {
                                    shownScores[i] = 0;
                                }
                            }
                            if (scoreDeltas[0] == 0 && scoreDeltas[1] == 0 && scoreDeltas[2] == 0 && scoreDeltas[3] == 0) {
                                // The match ends on the last hand of the last round, when the
                                // dealer moves on from seat 3 while frameCount is gridSize - 1, or
                                // when any seat's score falls to zero or below.
                                if (activeSlot != Upgrades.activeSeat && Upgrades.activeSeat == 3 && frameCount == gridSize - 1
                                        || Upgrades.score0 <= 0 || Upgrades.score1 <= 0 || Upgrades.score2 <= 0
                                        || Upgrades.score3 <= 0) {
                                    matchOver = true;
                                }
                                if (matchOver) {
                                    if (settlePending) {
                                        resultDelay = 40;
                                        // Ties count as a loss, since the player must beat every
                                        // other seat strictly.
                                        if (Upgrades.score0 > Upgrades.score1 && Upgrades.score0 > Upgrades.score2
                                                && Upgrades.score0 > Upgrades.score3) {
                                            leaveGame = true;
                                            won = true;
                                            MatchRecord.wins++;
                                        } else {
                                            lost = true;
                                            MatchRecord.losses++;
                                        }
                                        Upgrades.resultState = 0;
                                        settlePending = false;
                                        saveNeeded = true;
                                    }
                                    endCounter++;
                                }
                                if (saveNeeded) {
                                    // Progress is saved in mode 0 only when activeSlot is 0.
                                    if (mode == 0 && activeSlot == 0) {
                                        GameMenuScreen.saveProgress();
                                    }
                                    saveNeeded = false;
                                }
                                if (resultTicks > resultDelay && (BaseCanvas.pressedKey != 0 || BaseCanvas.pressedSoftKey != 0)) {
                                    if (lost || won) {
                                        if (won) {
                                            SoundPlayer.stopCurrent();
                                            blockSprites[3].play(1);
                                        } else if (lost) {
                                            SoundPlayer.stopCurrent();
                                            blockSprites[4].play(1);
                                        }
                                        resultShowing = true;
                                        for (int i = 0; i < 46; i++) {
                                            BaseCanvas.pause(100L);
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
                                    resetColumnState();
                                    state = 5;
                                    // This is the same end test as above, negated: play continues
                                    // only while every score is positive and the last hand is not
                                    // done.
                                    if (Upgrades.score0 > 0 && Upgrades.score1 > 0 && Upgrades.score2 > 0 && Upgrades.score3 > 0
                                            && (activeSlot == Upgrades.activeSeat || Upgrades.activeSeat != 3 || frameCount != gridSize - 1)) {
                                        if (activeSlot != Upgrades.activeSeat) {
                                            advanceDealer();
                                        }
                                        GameState.setState(3, (Http) null);
                                        // After two or more counted hands, a message box is shown.
                                        // Choice 1 opens the request from Authorize.a(5) and
                                        // quits. Otherwise the game leaves through state 10.
                                        if (GameState.failCount >= 2) {
                                            MessageBox.show("\u8a0a\u606f",
                                                    "Woops\uff01 \u73a9\u4e0d\u904e\u766e\u55ce\uff1f\u4e2d\u83ef\u96fb\u4fe1\u5ba2\u6236\u5feb\u4e0aemome\u904a\u6232\u53f0\uff0c\u5343\u6b3e\u624b\u6a5f\u904a\u6232\u4efb\u4f60\u6311\uff0c\u4e0b\u8f09\u4e0d\u6536\u50b3\u8f38\u8cbb\u5594\uff01",
                                                    "\u9023\u5230emome", "\u53d6\u6d88", null, BaseCanvas.midlet, BaseCanvas.current);
                                            if (BaseCanvas.dialogChoice() == 1) {
                                                BaseCanvas.platformRequest(Authorize.a(5), null);
                                                BaseCanvas.quit();
                                            }
                                            state = 10;
                                            continue;
                                        }
                                        return new Assets();
                                    }
                                    // Marks the rounds as used up before returning to the menu.
                                    frameCount = gridSize;
                                    resetColumnState();
                                    state = 3;
                                    GameState.setState(5, (Http) null);
                                }
                                resultTicks++;
                            }
                        }
                        BaseCanvas.pause(100L);
                        continue;
                    }
                case 8:
                    {
                        BaseCanvas.pause(100L);
                        repaintScreen();
                        continue;
                    }
                case 10:
                    // game over: clean up and return to the menu
                    clearTiles(-1);
                    frameCount = 0;
                    GameState.failCount = 0;
                    state = 0;
                    resetColumnState();
                    for (int i = 0; i < 4; i++) {
                        clearedCounts[0][i] = 0;
                    }
                    GameState.reset();
                    GameState.setState(1, (Http) null);
                    return new MenuScreen(0);
                default:
                    continue;
            }
        }
    }
}
