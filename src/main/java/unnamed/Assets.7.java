package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Assets extends BaseCanvas {

    public static SoundClip[] sounds;
    public static String[] texts;
    public static Sprite[] sprites;

    static short state = 0;

    private int state2 = 2;

    private int score;

    /**
     * 17 rows by 4 columns. Rows below columnHeights[col] hold -10/-11 markers, rows from the
     * height to 15 hold tiles, and row 16 is the probe slot.
     */
    private int[][] board = new int[17][4];
    /**
     * Static, so shared by every instance.
     */
    private static int[][] clearedCounts = new int[9][4];
    private int[] extras = new int[17];
    /**
     * Index 0 holds the position of the current tile in this array.
     */
    private int[] allTiles = new int[90];

    private int[] columnHeights = new int[4];
    private boolean canRaise;
    private boolean canLower;
    private boolean locked;
    private boolean canBonus;
    private int pendingAction;
    private int discardSlot;
    private int activeSlot;
    private int currentSeat;
    private int cursorIndex;
    private int cursorCol;
    private int lastKey;
    private int currentValue;

    private static int[][] pieceTable = { { 0, 0, 0, 0, 0, 0 }, { 1, 0, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0, 0 },
            { 3, 0, 0, 0, 0, 0 } };
    private int[] flags2 = { 0, 0, 0, 0 };

    private int retryCount = 0;
    private int animFrame = 0;
    private boolean animating;
    private int lastY;
    private boolean isPaused;
    private int[][] board2;
    private int      steps;
    private boolean autoPlay;
    private boolean  paused;
    static int frameCount      = 0;
    private int gameType;
    private boolean autoPlay2; 
    private boolean       inReplay   ;
    private int lastPressed;

    /**
     * Dealer rotates every call; after four hands the wind cycles 0..3 and frameCount counts
     * completed rounds.
     */
    private void advanceTick() {
        Round.handCount = Round.handCount + 1;
        Round.repeatCount = 0;
        Round.dealer = (Round.dealer + 1) % 4;
        if (Round.handCount >= 4) {
            Round.handCount = 0;
            Round.roundWind = (Round.roundWind >= 3 ? 0 : Round.roundWind + 1);
            frameCount = frameCount + 1;
        }
        if (gameType == 1 && !autoPlay2) {
            Stats.handsPlayed = Stats.handsPlayed + 1;
        }
    }

    /**
     * Shifts rows height..15 down one, duplicating row height into height+1. Then it overwrites
     * the first later valEnd and the first later val2. Setting a to 100 ends each loop after one
     * replacement.
     */
    private void removeFromColumn(int col, int valEnd, int val2) {
        for (int a = 16; a > columnHeights[col]; a--) {
            board[a][col] = board[a - 1][col];
        }
        for (int a = columnHeights[col] + 1; a < 17; a++) {
            if (board[a][col] == valEnd) {
                board[a][col] = board[columnHeights[col] + 1][col];
                a = 100;
            }
        }
        for (int a = columnHeights[col] + 2; a < 17; a++) {
            if (board[a][col] == val2) {
                board[a][col] = board[columnHeights[col] + 2][col];
                a = 100;
            }
        }
    }

    /**
     * Any value above 39 in rows 0..15 is moved into clearedCounts and replaced by a fresh draw.
     * The pass repeats because a draw can itself be above 39, and it ends only after a pass with
     * no replacement. Row 0 of each clearedCounts column holds the count and rows 1..8 the values,
     * so at most eight fit per column.
     */
    private void collapseColumns() {
        boolean refilled;
        do {
            refilled = true;
            for (int a = 0; a < 4; a++) {
                for (int c = 0; c < 16; c++) {
                    if (board[c][a] > 39) {
                        clearedCounts[0][a]++;
                        clearedCounts[clearedCounts[0][a]][a] = board[c][a];
                        board[c][a] = drawTile();
                        refilled = false;
                    }
                }
            }
        } while (!refilled);
        sortRange(0, 0, 15);
        sortRange(1, 0, 15);
        sortRange(2, 0, 15);
        sortRange(3, 0, 15);
    }

    /**
     * Looks at the tile at index allTiles[0]. The first other seat holding two copies from its
     * height to row 15 may claim it. Seat 0 claims directly through state2 6. Other seats get
     * pendingAction 1, unless canBonus is set or claimSeat is given. Returns true only when a
     * claim was set up.
     */
    private boolean trySlideLeft(int claimSeat) {
        int found = -1;
        currentValue = allTiles[allTiles[0]];
        for (int seat = 0; seat <= 3; seat++) {

            if (seat != currentSeat && countTiles(seat, currentValue, columnHeights[seat], 15) == 2) {
                found = seat;
                break;
            }
        }
        if (found != -1 && flags2[found] == 1) {
            return false;
        } else {
            if (found == 0) {
                state2 = 6;
                locked = true;
                return true;
            } else {
                if (!canBonus && found != -1 && claimSeat == -1) {
                    if (columnHeights[found] == 0 && pieceTable[found][2] == 1 && pieceTable[found][4] == 1) {
                        return false;
                    } else {
                        pendingAction = 1;
                        lastKey = found;
                        return true;
                    }
                } else {

                    return false;
                }
            }
        }
    }

    /**
     * Like trySlideLeft but needs three copies, and no claim is made when score is 0. Without a
     * break, the last matching seat wins.
     */
    private boolean trySlideRight(int claimSeat) {
        if (score == 0) {
            return false;
        } else {
            int found = -1;
            currentValue = allTiles[allTiles[0]];
            for (int seat = 0; seat <= 3; seat++) {

                if (seat != currentSeat && countTiles(seat, currentValue, columnHeights[seat], 15) == 3) {
                    found = seat;
                }
            }
            if (found != -1 && flags2[found] == 1) {
                return false;
            } else {
                if (found == 0) {
                    state2 = 7;
                    canLower = true;
                    locked = true;
                    return true;
                } else {
                    if (!canBonus && found != -1 && claimSeat == -1) {
                        if (columnHeights[found] == 0 && pieceTable[found][2] == 1 && pieceTable[found][4] == 1) {
                            return false;
                        } else {
                            pendingAction = 2;
                            lastKey = found;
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
     * Seats are tried in order 0..3, skipping currentSeat. Only seat 0 sets state2 9 and canBonus;
     * canBonus is cleared first so an earlier result does not carry over.
     */
    private int findFreeColumn() {
        canBonus = false;
        currentValue = allTiles[allTiles[0]];
        if (currentSeat != 0 && fitsInColumn(0, currentValue)) {
            state2 = 9;
            canBonus = true;
            return 0;
        } else if (currentSeat != 1 && fitsInColumn(1, currentValue)) {
            return 1;
        } else {
            return currentSeat != 2 && fitsInColumn(2, currentValue) ? 2
                    : (currentSeat != 3 && fitsInColumn(3, currentValue) ? 3 : -1);
        }
    }

    /**
     * Puts the tile in probe row 16, then runs the test on a copy-protected column. The copy is
     * taken after the write, so row 16 still holds the tile on return.
     */
    private boolean fitsInColumn(int col, int tile) {
        board[16][col] = tile;
        int[] tmp = new int[17];
        for (int a = 0; a <= 16; a++) {
            tmp[a] = board[a][col];
        }
        boolean ok = canCompleteRun(col, columnHeights[col], false);
        for (int a = 0; a <= 16; a++) {
            board[a][col] = tmp[a];
        }
        return ok;
    }

    private boolean fitsInCurrentColumn() {
        int[] saved = new int[17];
        for (int row = 0; row <= 16; row++) {
            saved[row] = board[row][currentSeat];
        }
        boolean ok = canCompleteRun(currentSeat, columnHeights[currentSeat], false);
        for (int row = 0; row <= 16; row++) {
            board[row][currentSeat] = saved[row];
        }
        return ok;
    }

    /**
     * Offers the current tile to the next seat (3 wraps to 0) when it completes a run with two of
     * that seat's tiles. Values 30 and above never qualify. The % 10 guards keep partners inside
     * the same group of ten. For example, tile 11 skips the two-below check, and tile 18 skips the
     * one-above check.
     */
    private boolean tryPreemptiveMove() {
        int tile;
        if ((tile = allTiles[allTiles[0]]) >= 30) {
            return false;
        } else {
            int nextSeat = currentSeat >= 3 ? 0 : currentSeat + 1;
            int twoBelow = 0;
            int oneBelow = 0;
            int oneAbove = 0;
            int twoAbove = 0;
            int same = 0;

            for (int row = columnHeights[nextSeat]; row < 16; row++) {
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
            // Example: tile 14 with 12 and 13 held sets twoBelow and oneBelow. Seats other than 3
            // are refused when the next seat already holds the tile.
            if (((twoBelow & oneBelow) != 0 || (oneBelow & oneAbove) != 0 || (oneAbove & twoAbove) != 0)
                    && (currentSeat == 3 || same == 0)) {
                if (currentSeat == 3) {
                    if (autoPlay) {
                        return false;
                    } else {
                        state2 = 8;
                        canRaise = true;
                        return true;
                    }
                } else {
                    if (currentSeat != 3 && pieceTable[(currentSeat + 1) % 4][2] == 1
                            && pieceTable[(currentSeat + 1) % 4][4] == 1) {
                        return false;
                    }
                    if (flags2[(currentSeat + 1) % 4] == 1) {
                        return false;
                    }
                    pendingAction = 4;
                    lastKey = currentSeat + 1;
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    private boolean checkTripleWin() {
        for (int col = 0; col < 4; col++) {
            if (clearedCounts[0][col] == 7) {
                for (int pass = 0;; pass++) {
                    if (clearedCounts[0][0] != 1) {
                        continue;
                    }
                    activeSlot = col;
                    discardSlot = 0;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True once four or more -10/-11 markers lie below the column heights across all columns.
     */
    private boolean countTwoMarks() {
        int total = 0;
        for (int col = 0; col < 4; col++) {
            total += countTiles(col, -10, 0, columnHeights[col])
                            +     countTiles(col, -11, 0, columnHeights[col]);

        }
        if (total >= 4) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether rows row..16 of a column split into groups: at most one pair, taken only at
     * the top level (nested false), plus triples or runs of three consecutive values below 30. On
     * success, extras lists the triples and runs in 0..14 and the pair in 15..16. Nested calls
     * start two rows later, which is why they write at row-2..row. Run matching swaps tiles inside
     * the column and never undoes the swaps, so callers must save and restore the column around a
     * call.
     */
    private boolean canCompleteRun(int col, int row, boolean nested) {
        // Early successes: eight cleared entries; seven cleared while some column has exactly one;
        // or four -10/-11 markers below the column height.
        if (clearedCounts[0][col] == 8) {
            return true;
        } else if (clearedCounts[0][col] == 7
                && (clearedCounts[0][0] == 1 || clearedCounts[0][1] == 1 || clearedCounts[0][2] == 1 || clearedCounts[0][3] == 1)) {
            return true;
        } else if (countTiles(col, -10, 0, columnHeights[col])
                + countTiles(col, -11, 0, columnHeights[col]) == 4) {
            return true;
        } else {
            sortHandTiles(col, row);
            int v;
            if (!nested && board[row][col] == board[row + 1][col]
                    && (row + 2 == 17 || canCompleteRun(col, row + 2, true))) {
                extras[15] = board[row][col];
                extras[16] = board[row][col];
                return true;
            }
            // row < 15 keeps row + 2 within the 17 rows.
            if (row < 15 && board[row][col] == board[row + 1][col] && board[row][col] == board[row + 2][col]) {
                if (row == 14) {
                    extras[12] = extras[13] = extras[14] = board[row][col];
                    return true;
                }
                    if (canCompleteRun(col, row + 3, nested)) {
                    if (nested) {
                        extras[row - 2] = extras[row - 1] = extras[row] = board[row][col];
                    } else {
                        extras[row + 2] = extras[row + 1] = extras[row    ] = board[row][col];
                    }
                    return true;
                }
            }
            if (board[row][col] < 30) {
                int idx = indexOfTile(col, board[row][col] + 1, row + 1, 16);
                v = indexOfTile(col, board[row][col] + 2, row + 1, 16);
                if (idx != -1 && v != -1) {
                    if (row == 14) {
                        extras[12] = board[row][col];
                        extras[13] = board[row][col] + 1;
                        extras[14] = board[row][col] + 2;
                        return true;
                    }
                    // Move the two run partners into row+1 and row+2 so the recursion can continue
                    // at row+3.
                    board[idx][col] = board[row + 1][col];
                    board[row + 1][col] = board[row][col] + 1;
                    board[v][col] = board[row + 2][col];
                    board[row + 2][col] = board[row][col] + 2;
                    if (canCompleteRun(col, row + 3, nested)) {
                        if (nested) {
                            extras[row - 2] = board[row][col];
                            extras[row - 1] = board[row][col] + 1;
                            extras[row] = board[row][col] + 2;
                        } else {
                            extras[row] = board[row][col];
                            extras[row + 1] = board[row][col] + 1;
                            extras[row + 2] = board[row][col] + 2;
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
     * column. Example: one winning tile, one copy in allTiles[1..allTiles[0]] and two in the
     * column, gives 4 - 1 - 2 = 1.
     */
    private int countSafeColumns(int col) {
        int[] wins = new int[15];
        int winCount = 0;
        int total = 0;
        int[] cands = new int[43];
        int candCount = 0;
        for (int v = 0; v < 37; v++) {
            if (!(v % 10 >= 9)) {
                for (int a = columnHeights[col]; a < 16; a++) {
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
        for (int a = 0; a < candCount; a++) {
            for (int b = 0; b < 17; b++) {
                board[b][col] = saved[b];
            }
            board[16][col] = cands[a];
            if (canCompleteRun(col, columnHeights[col], false)) {
                wins[winCount] = cands[a];
                winCount++;
            }
        }
        for (int a = 0; a < 17; a++) {
            board[a][col] = saved[a];
        }
        // Records winners in board2 only while isPaused and only once per step; entry 0 is the
        // count.
        if (isPaused && board2[steps][0] == 0) {
            for (int a = 0; a < winCount; a++) {
                board2[steps][a + 1] = wins[a];
                board2[steps][0]++;
            }
        }
        for (int a = 0; a < winCount; a++) {
            total += 4 - ArrayUtil.countValue(allTiles, wins[a], 1, allTiles[0])
                    - ArrayUtil.countValue(saved, wins[a], 0, 16);
        }
        return total;
    }

    /**
     * True when three times the -11 markers in rows 0..height equals the height, e.g. height 6
     * with two markers. Height 0 is always balanced.
     */
    private boolean isBalanced() {
        if (columnHeights[activeSlot] == 0) {
            return true;
        } else {
            int count = 0;
            for (int row = 0; row <= columnHeights[activeSlot]; row++) {
                if (board[row][activeSlot] == -11) {
                    count++;
                }
            }
            if (count * 3 == columnHeights[activeSlot]) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Digits are drawn at 12 px spacing. Styles 1, 2, 3, 7 and 8 first draw an 18 px prefix frame.
     * Example: 12345 in style 0 draws 012345, style 4 draws 12345, styles 6-9 draw 345, style 10
     * draws 2345, style 11 draws 45. Styles 5 and above 11 draw nothing.
     */
    public static void drawScoreText(Graphics graphics, int value, int x, int y, int style) {
        int pos = 0;
        int[] digits = new int[6];
        // styles 3 and 8 show the value negated
        if (style == 3 || style == 8) {
            // value - 2*value leaves -value.
            value -= value << 1;
        }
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
                GameScreen.sprites[0].drawFrame(graphics, digits[k], GameScreen.offsetX + x + pos * 12, GameScreen.offsetY + y + 6);
                pos++;
            }
        } else if (style == 1) {
            sprites[2].drawFrame(graphics, 28, GameScreen.offsetX + x, GameScreen.offsetY + y);
            for (int k = 4; k >= 0; k--) {
                sprites[2].drawFrame(graphics, digits[k], GameScreen.offsetX + x + 18 + pos * 12, GameScreen.offsetY + y + 6);
                pos++;
            }
        } else if (style == 2) {
            GameScreen.sprites[0].drawFrame(graphics, 20, GameScreen.offsetX + x, GameScreen.offsetY + y + 6);
            for (int k = 4; k >= 0; k--) {
                GameScreen.sprites[0].drawFrame(graphics, digits[k] + 10, GameScreen.offsetX + x + 18 + pos * 12, GameScreen.offsetY + y + 6);
                pos++;
            }
        } else if (style == 3) {
            GameScreen.sprites[0].drawFrame(graphics, 21, GameScreen.offsetX + x, GameScreen.offsetY + y + 6);
            for (int k = 4; k >= 0; k--) {
                GameScreen.sprites[0].drawFrame(graphics, digits[k] + 22, GameScreen.offsetX + x + 18 + pos * 12, GameScreen.offsetY + y + 6);
                pos++;
            }
        } else if (style == 4) {
            for (int k = 4; k >= 0; k--) {
                GameScreen.sprites[0].drawFrame(graphics, digits[k], GameScreen.offsetX + x + pos * 12, GameScreen.offsetY + y + 6);
                pos++;
            }
        } else if (style == 6) {
            for (int k = 2; k >= 0; k--) {
                sprites[2].drawFrame(graphics, digits[k], GameScreen.offsetX + x + pos * 12, GameScreen.offsetY + y + 6);
                pos++;
            }
        } else if (style == 7) {
            GameScreen.sprites[0].drawFrame(graphics, 20, GameScreen.offsetX + x, GameScreen.offsetY + y + 6);
            for (int k = 2; k >= 0; k--) {
                GameScreen.sprites[0].drawFrame(graphics, digits[k] + 10, GameScreen.offsetX + x + 18 + pos * 12, GameScreen.offsetY + y + 6);
                pos++;
            }
        } else if (style == 8) {
            GameScreen.sprites[0].drawFrame(graphics, 21, GameScreen.offsetX + x, GameScreen.offsetY + y + 6);
            for (int k = 2; k >= 0; k--) {
                GameScreen.sprites[0].drawFrame(graphics, digits[k] + 22, GameScreen.offsetX + x + 18 + pos * 12, GameScreen.offsetY + y + 6);
                pos++;
            }
        } else if (style == 9) {
            for (int k = 2; k >= 0; k--) {
                GameScreen.sprites[0].drawFrame(graphics, digits[k], GameScreen.offsetX + x + pos * 12, GameScreen.offsetY + y + 6);
                pos++;
            }
        } else if (style == 10) {
            for (int k = 3; k >= 0; k--) {
                sprites[2].drawFrame(graphics, digits[k], GameScreen.offsetX + x + pos * 12, GameScreen.offsetY + y + 6);
                pos++;
            }
        } else if (style == 11) {
            for (int k = 1; k >= 0; k--) {
                GameScreen.sprites[0].drawFrame(graphics, digits[k], GameScreen.offsetX + x + pos * 12, GameScreen.offsetY + y + 6);
                pos++;
            }
        }
    }
    /**
     * Clears only slots 1 and 2 of each seat; slots 0 and 3..5 keep what loadPieceTable copied.
     */
    private void resetColumnState() {
        for (int seat = 0; seat <= 3; seat++) {
            for (int slot = 1; slot <= 2; slot++) {
                pieceTable[seat][slot] = 0;
            }
        }
        for (int seat = 0; seat <= 3; seat++) {
            flags2[seat] = 0;
        }
        retryCount = 0;
        animFrame = 0;
    }

    /**
     * In mode 2 with state 5, sound stops and command -6 is queued after the base update.
     */
    protected final void updateFrame() {
    	super.updateFrame();
        if (BaseCanvas.getMode() == 2 && state == 5) {
        	SoundClip.stopCurrent();
        	BaseCanvas.pendingCommand = -6;
        }
    }

    /**
     * Blocks the calling thread. It counts lastY up to 25 at 100 ms per step, then resets it to 0.
     * In state2 12 with discardSlot -1 it also steps seats 1..3: seven steps each, skipped for the
     * active seat when activeSlot is not 0, and two trailing steps each.
     */
    private void runAnimation() {
        for (animating = true; animating;) {
            if (lastY < 25) {
                lastY++;
            } else {
                lastY = 0;
                animating = false;
                if (state2 == 12 && discardSlot == -1) {
                	BaseCanvas.sleep(200L);
                    inReplay = true;
                	if(activeSlot == 0) {
                		for(int b=1;b<4;b++) {
                			this.inReplay = true;
                			lastPressed = b;
                			for(int a=0; a<7 ; a++) {
                				lastY++;
                                BaseCanvas.sleep(100L);
                			}
                			inReplay = false;
                			lastY++;
                            BaseCanvas.sleep(100L);
                			lastY++;
                            BaseCanvas.sleep(100L);
                		}
                	} else {
                		for(int b=1;b<4;b++) {
                            inReplay = true;
                			if(activeSlot != b) {
                				lastPressed = b;
                    			for(int a=0; a<7 ; a++) {
                    				lastY++;
                                    BaseCanvas.sleep(100L);
                    			}
                			}
                			inReplay = false;
                			lastY++;
                            BaseCanvas.sleep(100L);
                			lastY++;
                            BaseCanvas.sleep(100L);
                		}
                	}
                    BaseCanvas.flushRepaint();
                    lastY = 0;
                    setPendingAction(false, -1, -1);
                    inReplay = false;
                }
            }
            BaseCanvas.sleep(100L);
        }
        BaseCanvas.flushRepaint();
        setPendingAction(false, -1, -1);
    }

    private static void loadPieceTable() {
        for (int seat = 0; seat <= 3; seat++) {
            for (int slot = 0; slot <= 5; slot++) {
                pieceTable[seat][slot] = GameScreen.playerTable[GameScreen.seatPlayers[seat]][slot];
            }
        }
    }

    /**
     * Returns a new array of each seat's slot 0, so callers cannot change pieceTable through it.
     */
    public static int[] getPieceIds() {
        int[] ids = new int[]{0, 0, 0, 0};
        for (int seat = 0; seat < 4; seat++) {
            ids[seat] = pieceTable[seat][0];
        }
        return ids;
    }

    protected final void releaseResources() {
        GameScreen.releaseAll();
    }
}
