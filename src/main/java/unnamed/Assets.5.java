package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Assets extends BaseCanvas {
    public static SoundPlayer[] blockSprites;
    public static Sprite[] sprites;
    public static Sprite[] animations;
    static short state = 0;
    private int state2 = 2;
    private int[] moveScores = new int[4];
    /**
     * Slot 0 holds the number of remaining entries, and entries occupy 1..count.
     */
    private int[] cellFlags = new int[145];
    private int score;
    /**
     * Each seat owns one column. Rows 0..columnHeights-1 are locked groups of three, rows above
     * them are concealed, and row 16 holds the extra tile used to refill slots.
     */
    private int[][] board = new int[17][4];
    /**
     * Row 0 of each seat's column is the count, and rows 1..count hold the tiles drawn in that
     * seat's cleared row.
     */
    private static int[][] clearedCounts = new int[9][4];
    private int animStep = 0;
    private int[] extras = new int[17];
    private int[] allTiles = new int[90];
    /**
     * This is the number of locked rows per seat. declareMeld grows it by 3 for each set of four.
     */
    private int[] columnHeights = new int[4];
    private boolean locked;
    private int discardSlot;
    private int activeSlot;
    private int claimed;
    private int cursorCol;
    private int dealerSeat = 0;
    private int itemCount;
    private int[] itemIds = new int[20];
    private int[] itemPrices = new int[20];
    /**
     * Only column 0 is read, as the frame for animations[8].
     */
    private static int[][] pieceTable = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    private int actionTimer = 0;
    private int[] flags2 = {0, 0, 0, 0};
    private int retryCount = 0;
    private int[] bonusValues = new int[5];
    private int[] bonusDisplay = new int[5];
    private boolean gameOver = false;
    private int animFrame = 0;
    private int lastY;
    private int panelMode;
    private int prevScore;
    private int prevLevel;
    private boolean isFlashing;
    private boolean blockedDraw;
    private boolean blockedWin;
    private int[] playerScores;
    private int[] pendingDeltas;
    private int[] pendingDeltas2;
    private boolean discardPending;
    private boolean isCursorMoving;
    private int actionTile;
    private int actionType2;

    private void declareMeld(int seat) {
        int tile = -1;
        int found = 0;
        // The search covers rows h..13, but the count covers h..16. The extra tile in row 16
        // therefore counts toward the four copies.
        for (int k = columnHeights[seat]; k < 14; k++) {
            if (countTiles(seat, board[k][seat], columnHeights[seat], 16) == 4) {
                tile = board[k][seat];
                found = 1;
                break;
            }
        }
        if (found != 0) {
            // These four passes move the four copies out of the concealed rows. Each copy is
            // overwritten with whatever sat in rows h, h+1 and h+2, which are about to be
            // replaced, and the last copy takes the row 16 tile. The hand therefore shrinks by one
            // row while the height grows by 3. Each pass starts one row later so a copy that
            // already sits in its target row is left alone.
            for (int k = columnHeights[seat]; k < 16; k++) {
                if (board[k][seat] == tile) {
                    board[k][seat] = board[columnHeights[seat]][seat];
                    break;
                }
            }
            for (int k = columnHeights[seat] + 1; k < 16; k++) {
                if (board[k][seat] == tile) {
                    board[k][seat] = board[columnHeights[seat] + 1][seat];
                    break;
                }
            }
            for (int k = columnHeights[seat] + 2; k < 16; k++) {
                if (board[k][seat] == tile) {
                    board[k][seat] = board[columnHeights[seat] + 2][seat];
                    break;
                }
            }
            for (int k = columnHeights[seat] + 3; k < 16; k++) {
                if (board[k][seat] == tile) {
                    board[k][seat] = board[16][seat];
                    break;
                }
            }
            // A concealed set of four is stored as three locked rows: -1, then the tile, then -11.
            // The painters read a -1 in the row above as "draw this row's tile as a stacked pair".
            // Each such set adds exactly one -11, so it is counted once by the four-set check
            // below.
            board[columnHeights[seat]][seat] = -1;
            board[columnHeights[seat] + 1][seat] = tile;
            board[columnHeights[seat] + 2][seat] = -11;
            columnHeights[seat] += 3;
        } else {
            // Exposed triples begin at multiples of 3 from row 0. Upgrading one needs exactly one
            // matching copy still in the concealed rows h..16.
            for (int k = 0; k <= columnHeights[seat]; k += 3) {
                if (board[k][seat] == board[k + 1][seat] && board[k][seat] == board[k + 2][seat]
                        && countTiles(seat, board[k][seat], columnHeights[seat], 16) == 1) {
                    tile = board[k][seat];
                    found = 1;
                    break;
                }
            }
            if (found != 0) {
                // The first copy lies in 0..h-2, so the marked row is the middle of the triple and
                // is never row 0. Painters rely on this when they read board[k - 1] for a -10 row.
                // A -10 row is drawn as two copies of the row above it.
                board[indexOfTile(seat, tile, 0, columnHeights[seat] - 2) + 1][seat] = -10;
                // The single concealed copy takes the row 16 tile, so the hand size stays the same
                // while the exposed triple becomes four.
                for (int k = columnHeights[seat]; k <= 15; k++) {
                    if (board[k][seat] == tile) {
                        board[k][seat] = board[16][seat];
                        break;
                    }
                }
            }
        }
        // Only rows h..15 are re-sorted, so row 16 stays outside the ordered hand. sortHandTiles
        // includes row 16.
        sortRange(seat, columnHeights[seat], 15);
        claimed = 0;
        score--;
        // Each set of four leaves exactly one -10 or one -11 in the locked rows. A total of 4
        // means this seat has four such sets, and the end-of-hand check below is skipped.
        if (countTiles(seat, -10, 0, columnHeights[seat]) + countTiles(seat, -11, 0, columnHeights[seat]) == 4) {
            discardSlot = -1;
            return;
        }
        // This is the same end-of-hand transition drawTile takes when score falls to 1 or below.
        if (countTwoMarks()) {
            Upgrades.roundCount++;
            Upgrades.handCount++;
            state2 = 11;
            actionTimer = 0;
        }
    }

    private int drawTile() {
        // The check runs before drawing and does not return, so a tile is still drawn and both
        // counters still drop on the last call.
        if (score <= 1) {
            Upgrades.roundCount++;
            Upgrades.handCount++;
            state2 = 11;
            actionTimer = 0;
            claimed = 0;
        }
        // Slot 0 of cellFlags holds the remaining count and entries live in 1..count, hence the
        // +1. The gap is closed by shifting left. For example, [3,a,b,c] with index 2 returns b
        // and leaves [2,a,c,c].
        int index = BaseCanvas.randomInt(0, cellFlags[0]) + 1;
        int tile = cellFlags[index];
        cellFlags[0]--;
        score--;
        for (int k = index; k <= cellFlags[0]; k++) {
            cellFlags[k] = cellFlags[k + 1];
        }
        return tile;
    }

    private void paintGame(Graphics graphics) {
        GameState.drawBackground(graphics);
        if (retryCount == 0) {
            animations[8].draw(graphics, pieceTable[1][0], GameState.originX + 78, GameState.originY + 6 + 3);
            animations[8].draw(graphics, pieceTable[2][0], GameState.originX + 78, GameState.originY + 66 + 3);
            animations[8].draw(graphics, pieceTable[3][0], GameState.originX + 78, GameState.originY + 126 + 3);
            // Adding 4..7 before % 4 keeps the left operand non-negative, because Java's % keeps
            // the dividend's sign. For example, dealer 0, player 3 and offset 5 give (0+5-3)%4 =
            // 2, which is frame 12. Screen rows from the top are seats 1, 2, 3, then 0.
            sprites[2].draw(graphics, 10 + (dealerSeat + 5 - Upgrades.playerSeat) % 4, GameState.originX + 78, GameState.originY + 30 + 3);
            sprites[2].draw(graphics, 10 + (dealerSeat + 6 - Upgrades.playerSeat) % 4, GameState.originX + 78, GameState.originY + 90 + 3);
            sprites[2].draw(graphics, 10 + (dealerSeat + 7 - Upgrades.playerSeat) % 4, GameState.originX + 78, GameState.originY + 150 + 3);
            sprites[2].draw(graphics, 10 + (dealerSeat + 4 - Upgrades.playerSeat) % 4, GameState.originX + 78, GameState.originY + 210 + 3);
            switch (Upgrades.playerSeat) {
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
        if (retryCount == 1) {
            if (flags2[1] == 1) {
                sprites[2].draw(graphics, 18, GameState.originX + 192, GameState.originY + 30);
            }
            if (flags2[2] == 1) {
                sprites[2].draw(graphics, 18, GameState.originX + 192, GameState.originY + 90);
            }
            if (flags2[3] == 1) {
                sprites[2].draw(graphics, 18, GameState.originX + 192, GameState.originY + 150);
            }
            if (flags2[0] == 1) {
                sprites[2].draw(graphics, 18, GameState.originX + 192, GameState.originY + 210);
            }
            for (int seat = 1; seat < 4; seat++) {
                for (int k = 1; k <= clearedCounts[0][seat]; k++) {
                    drawSmallTile(graphics, clearedCounts[k][seat], GameState.originX + 150 + (k - 1) * 11, GameState.originY + 12 + (seat - 1) * 6 * 10);
                }
                for (int k = 0; k < columnHeights[seat]; k++) {
                    // For other seats, both halves of a concealed set of four are drawn face down,
                    // while a -10 row repeats the tile of the row above.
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
                // Concealed rows of other seats are drawn as -1 up to row 15, and row 16 is not
                // drawn.
                for (int k = columnHeights[seat]; k < 16; k++) {
                    drawSmallTile(graphics, -1, GameState.originX + 60 + (k - 1) * 11, GameState.originY + 60 - 19 + (seat - 1) * 6 * 10);
                }
            }
            paintRow(graphics, 0, 162, 0);
            return;
        }
        if (retryCount == 2) {
            if (panelMode == 0) {
                drawScoreText(graphics, Upgrades.topValue, 60, 24, 1);
                drawScoreText(graphics, Upgrades.rightValue, 60, 84, 1);
                drawScoreText(graphics, Upgrades.bottomValue, 60, 144, 1);
                drawScoreText(graphics, Upgrades.leftValue, 60, 204, 1);
                return;
            }
            if (panelMode == 1) {
                for (int seat = 0; seat < 4; seat++) {
                    sprites[17].draw(graphics, 1, GameState.originX + 72, GameState.originY + 24 + seat * 60);
                }
                drawScoreText(graphics, GameState.seatValues[1], 126, 24, 6);
                drawScoreText(graphics, GameState.seatValues[2], 126, 84, 6);
                drawScoreText(graphics, GameState.seatValues[3], 126, 144, 6);
                drawScoreText(graphics, GameState.seatValues[0], 126, 204, 6);
                sprites[13].draw(graphics, 0, GameState.originX + 162, GameState.originY + 180);
                // Integer division drops the last digit, so 1235 shows as 123.
                drawScoreText(graphics, GameState.roundScore / 10, 180, 186, 6);
            }
        }
    }

    private void paintRow(Graphics graphics, int seat, int offsetY, int offsetX) {
        for (int k = 1; k <= clearedCounts[0][seat]; k++) {
            drawSmallTile(graphics, clearedCounts[k][seat], GameState.originX + offsetX + 150 + (k - 1) * 11, GameState.originY + offsetY + 30 - 1);
        }
        for (int k = 0; k < columnHeights[seat]; k++) {
            if (k != 0 && board[k - 1][seat] == -1) {
                // For the own seat, a concealed set of four shows one face-down tile and one
                // face-up tile.
                drawSmallTile(graphics, -1, GameState.originX + offsetX + 54 + (k - 1) * 11, GameState.originY + offsetY + 78 - 19);
                drawSmallTile(graphics, board[k][seat], GameState.originX + offsetX + 54 + (k - 1) * 11, GameState.originY - 5 + offsetY + 78 - 19);
            } else if (board[k][seat] == -10) {
                drawSmallTile(graphics, board[k - 1][seat], GameState.originX + offsetX + 54 + (k - 1) * 11, GameState.originY + offsetY + 78 - 19);
                drawSmallTile(graphics, board[k - 1][seat], GameState.originX + offsetX + 54 + (k - 1) * 11, GameState.originY - 5 + offsetY + 78 - 19);
            } else {
                drawSmallTile(graphics, board[k][seat], GameState.originX + offsetX + 54 + (k - 1) * 11, GameState.originY + offsetY + 78 - 19);
            }
        }
        // The own seat shows every concealed row through 16 face up, including the extra tile.
        for (int k = columnHeights[seat]; k < 17; k++) {
            drawSmallTile(graphics, board[k][seat], GameState.originX + offsetX + 60 + (k - 1) * 11, GameState.originY + offsetY + 78 - 19);
        }
        if (flags2[seat] == 1) {
            sprites[2].draw(graphics, 18, GameState.originX + offsetX + 192, GameState.originY + offsetY + 48);
        }
        if (state2 == 14 || state == 6) {
            if (seat == Upgrades.playerSeat) {
                sprites[2].draw(graphics, 16, GameState.originX + offsetX + 84, GameState.originY);
            }
            if (flags2[seat] == 1) {
                sprites[2].draw(graphics, 18, GameState.originX + offsetX + 192, GameState.originY + offsetY + 48);
            }
            switch (seat) {
                case 0:
                    sprites[2].draw(graphics, 10 + (dealerSeat + 4 - Upgrades.playerSeat) % 4, GameState.originX + offsetX + 60, GameState.originY);
                    break;
                case 1:
                    sprites[2].draw(graphics, 10 + (dealerSeat + 5 - Upgrades.playerSeat) % 4, GameState.originX + offsetX + 60, GameState.originY);
                    return;
                case 2:
                    sprites[2].draw(graphics, 10 + (dealerSeat + 6 - Upgrades.playerSeat) % 4, GameState.originX + offsetX + 60, GameState.originY);
                    return;
                case 3:
                    sprites[2].draw(graphics, 10 + (dealerSeat + 7 - Upgrades.playerSeat) % 4, GameState.originX + offsetX + 60, GameState.originY);
                    return;
                default:
                    break;
            }
        }
    }

    private void paintTilePanel(Graphics graphics, int panel) {
        BaseCanvas.setColor(graphics, 7256);
        graphics.fillRect(GameState.originX, GameState.originY + 78, 240, 168);
        BaseCanvas.setColor(graphics, 0);
        BaseCanvas.drawBackdrop(graphics, sprites[15], 0, GameState.originX, GameState.originY + 78, 240, 168);
        sprites[20].draw(graphics, 2, GameState.originX, GameState.originY + 186);
        for (int k = 1; k < 4; k++) {
            sprites[20].draw(graphics, 3, GameState.originX + k * 48, GameState.originY + 186);
        }
        sprites[20].draw(graphics, 4, GameState.originX + 192, GameState.originY + 186);
        // Each panel lists three entries, 3p..3p+2. Only indices up to itemCount-2 are listed,
        // because the last slot is shown separately at the bottom. With itemCount 5, panel 1 shows
        // only index 3.
        if (panel * 3 <= itemCount - 2) {
            sprites[6].draw(graphics, itemIds[panel * 3], GameState.originX + 6, GameState.originY + 96);
            sprites[6].draw(graphics, 35, GameState.originX + 138, GameState.originY + 96);
            paintNumber(graphics, itemPrices[panel * 3], 96, 96);
        }
        if (panel * 3 + 1 <= itemCount - 2) {
            sprites[6].draw(graphics, itemIds[panel * 3 + 1], GameState.originX + 6, GameState.originY + 126);
            sprites[6].draw(graphics, 35, GameState.originX + 138, GameState.originY + 126);
            paintNumber(graphics, itemPrices[panel * 3 + 1], 96, 126);
        }
        if (panel * 3 + 2 <= itemCount - 2) {
            sprites[6].draw(graphics, itemIds[panel * 3 + 2], GameState.originX + 6, GameState.originY + 156);
            sprites[6].draw(graphics, 35, GameState.originX + 138, GameState.originY + 156);
            paintNumber(graphics, itemPrices[panel * 3 + 2], 96, 156);
        }
        sprites[6].draw(graphics, 0, GameState.originX + 6, GameState.originY + 210);
        // Requires itemCount >= 1, otherwise the index is -1.
        paintNumber(graphics, itemPrices[itemCount - 1], 96, 210);
    }

    /**
     * Only two digit frames are drawn at fixed x 96 and 120, and spare is unused. Values 0..99 map
     * to digit frames. For example, 47 draws frames 4 and 7, and 7 draws only frame 7.
     */
    private static void paintNumber(Graphics graphics, int number, int spare, int y) {
        if (number >= 10) {
            GameState.uiSprites[0].draw(graphics, number / 10, GameState.originX + 96, GameState.originY + y);
        }
        GameState.uiSprites[0].draw(graphics, number % 10, GameState.originX + 96 + 24, GameState.originY + y);
    }

    private void paintResults(Graphics graphics) {
        GameState.drawBackground(graphics);
        if (panelMode == 0) {
            drawScoreText(graphics, bonusValues[1], 60, 18, 0);
            drawScoreText(graphics, bonusValues[2], 60, 78, 0);
            drawScoreText(graphics, bonusValues[3], 60, 138, 0);
            drawScoreText(graphics, bonusValues[0], 60, 198, 0);
            if (bonusDisplay[1] != 0) {
                drawScoreText(graphics, bonusDisplay[1], 138, 18, moveScores[1] > 0 ? 2 : 3);
            }
            if (bonusDisplay[2] != 0) {
                drawScoreText(graphics, bonusDisplay[2], 138, 78, moveScores[2] > 0 ? 2 : 3);
            }
            if (bonusDisplay[3] != 0) {
                drawScoreText(graphics, bonusDisplay[3], 138, 138, moveScores[3] > 0 ? 2 : 3);
            }
            if (bonusDisplay[0] != 0) {
                drawScoreText(graphics, bonusDisplay[0], 138, 198, moveScores[0] > 0 ? 2 : 3);
            }
            if (bonusDisplay[0] == 0 && bonusDisplay[1] == 0 && bonusDisplay[2] == 0 && bonusDisplay[3] == 0 && panelMode == 0 && activeSlot == 0 && ScoreValues.points > 0) {
                GameState.drawCount(graphics, ScoreValues.points);
            }
        } else if (panelMode == 1) {
            for (int seat = 0; seat < 4; seat++) {
                sprites[17].draw(graphics, 1, GameState.originX + 72, GameState.originY + 24 + seat * 60);
            }
            drawScoreText(graphics, playerScores[1], 126, 24, 6);
            drawScoreText(graphics, playerScores[2], 126, 84, 6);
            drawScoreText(graphics, playerScores[3], 126, 144, 6);
            drawScoreText(graphics, playerScores[0], 126, 204, 6);
            if (pendingDeltas[1] != 0) {
                drawScoreText(graphics, pendingDeltas[1], 168, 24, pendingDeltas2[1] > 0 ? 7 : 8);
            }
            if (pendingDeltas[2] != 0) {
                drawScoreText(graphics, pendingDeltas[2], 168, 84, pendingDeltas2[2] > 0 ? 7 : 8);
            }
            if (pendingDeltas[3] != 0) {
                drawScoreText(graphics, pendingDeltas[3], 168, 144, pendingDeltas2[3] > 0 ? 7 : 8);
            }
            if (pendingDeltas[0] != 0) {
                drawScoreText(graphics, pendingDeltas[0], 168, 204, pendingDeltas2[0] > 0 ? 7 : 8);
            }
            sprites[13].draw(graphics, 0, GameState.originX + 162, GameState.originY + 180);
            if (activeSlot == 0) {
                drawScoreText(graphics, prevScore / 10, 180, 186, 6);
            } else {
                drawScoreText(graphics, GameState.roundScore / 10, 180, 186, 6);
            }
        }
        int alert = 0;
        if (gameOver) {
            if (panelMode == 1) {
                if (playerScores[1] == 0) {
                    // The sound fires only on frame 1, so a seat at zero triggers it once, not on
                    // every repaint.
                    if (animFrame == 1) {
                        alert = 1;
                    }
                    // A seat at zero blinks: visible on frames 0-2 and 6-8, hidden on 3-5 and
                    // 9-11, then steady from 12. Only seats 1-3 are checked.
                    if (animFrame >= 0 && animFrame <= 2 || animFrame >= 6 && animFrame <= 8 || animFrame > 11) {
                        sprites[18].draw(graphics, 3, GameState.originX + 12, GameState.originY + 36);
                    }
                }
                if (playerScores[2] == 0) {
                    if (animFrame == 1) {
                        alert = 1;
                    }
                    if (animFrame >= 0 && animFrame <= 2 || animFrame >= 6 && animFrame <= 8 || animFrame > 11) {
                        sprites[18].draw(graphics, 3, GameState.originX + 12, GameState.originY + 96);
                    }
                }
                if (playerScores[3] == 0) {
                    if (animFrame == 1) {
                        alert = 1;
                    }
                    if (animFrame >= 0 && animFrame <= 2 || animFrame >= 6 && animFrame <= 8 || animFrame > 11) {
                        sprites[18].draw(graphics, 3, GameState.originX + 12, GameState.originY + 156);
                    }
                }
                if (alert != 0) {
                    SoundPlayer.stopCurrent();
                    blockSprites[6].play(1);
                }
            }
            // Once set, isFlashing is not cleared here, so the overlay stays on later repaints.
            if (animFrame > 15 && activeSlot == 0 && !blockedDraw && !blockedWin) {
                isFlashing = true;
            }
        }
        if (isFlashing) {
            Graphics gfx = graphics;
            Assets assets = this;
            BaseCanvas.setColor(gfx, 7256);
            gfx.fillRect(GameState.originX + 36, GameState.originY + 72, 168, 72);
            BaseCanvas.setColor(gfx, 0);
            BaseCanvas.drawBackdrop(gfx, sprites[15], 0, GameState.originX + 36, GameState.originY + 72, 168, 72);
            sprites[17].draw(gfx, 2, GameState.originX + 48, GameState.originY + 96);
            drawScoreText(gfx, assets.prevLevel / 10, 150, 96, 9);
        }
    }

    private void paintTileSlot(Graphics graphics, int tileType, int slot, int owner, int step) {
        if (step <= 3 && tileType != 9) {
            sprites[7].draw(graphics, 9, GameState.originX + GameState.slotPositions[slot][0], GameState.originY + GameState.slotPositions[slot][1]);
        }
        if (tileType == 6 || tileType == 8) {
            if (tileType == 6) {
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[37][0], GameState.originX + GameState.slotPositions[slot][0] + 6, GameState.originY + GameState.slotPositions[slot][1] + 6);
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[37][1], GameState.originX + GameState.slotPositions[slot][0] + 6 + 30, GameState.originY + GameState.slotPositions[slot][1] + 6);
            } else if (lastY <= 3) {
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[45][0], GameState.originX + GameState.slotPositions[slot][0] + 6, GameState.originY + GameState.slotPositions[slot][1] + 6);
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[45][1], GameState.originX + GameState.slotPositions[slot][0] + 6 + 30, GameState.originY + GameState.slotPositions[slot][1] + 6);
            }
        }
        if (step <= 3) {
            if (tileType == 0) {
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[40][0], GameState.originX + 15 + GameState.slotPositions[slot][0] + 6, GameState.originY + GameState.slotPositions[slot][1] + 6);
            } else if (tileType == 1) {
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[41][0], GameState.originX + 15 + GameState.slotPositions[slot][0] + 6, GameState.originY + GameState.slotPositions[slot][1] + 6);
            } else if (tileType == 2) {
                GameState.uiSprites[1].draw(graphics, GameState.glyphIds[42][0], GameState.originX + 15 + GameState.slotPositions[slot][0] + 6, GameState.originY + GameState.slotPositions[slot][1] + 6);
            } else if (tileType != 3) {
                if (tileType == 4) {
                    GameState.uiSprites[1].draw(graphics, GameState.glyphIds[44][0], GameState.originX + 15 + GameState.slotPositions[slot][0] + 6, GameState.originY + GameState.slotPositions[slot][1] + 6);
                } else if (tileType == 7) {
                    GameState.uiSprites[1].draw(graphics, GameState.glyphIds[42][0], GameState.originX + 15 + GameState.slotPositions[slot][0] + 6, GameState.originY + GameState.slotPositions[slot][1] + 6);
                } else if (tileType == 8) {
                    GameState.uiSprites[1].draw(graphics, GameState.glyphIds[45][0], GameState.originX + GameState.slotPositions[slot][0] + 6, GameState.originY + GameState.slotPositions[slot][1] + 6);
                    GameState.uiSprites[1].draw(graphics, GameState.glyphIds[45][1], GameState.originX + GameState.slotPositions[slot][0] + 6 + 30, GameState.originY + GameState.slotPositions[slot][1] + 6);
                }
            }
        }
        // The order of these assignments matters, because later ones overwrite earlier ones. The
        // 14 applies only when lastY is still below 14. The 25 cases come last, so they win over
        // 26 for types 3, 7 and 8 once step passes 13.
        if (slot == 0 && step >= 3 && lastY < 14) {
            lastY = 14;
        }
        if (owner == 0 && step >= 14) {
            lastY = 26;
        }
        if (!Upgrades.isFinalRound && step >= 3) {
            lastY = 26;
        }
        if (tileType < 5 && tileType == 3 && step > 13) {
            lastY = 25;
        }
        if (tileType == 7 && step > 13) {
            lastY = 25;
        }
        if (tileType == 8 && step > 13) {
            lastY = 25;
        }
    }

    private void waitFrames() {
        // This blocks the calling thread for six pause(100L) calls. discardPending is cleared only
        // after the whole wait.
        for (int k = 0; k < 6; k++) {
            BaseCanvas.pause(100L);
        }
        discardPending = false;
    }

    /**
     * Kind 9 sets type 9 regardless of step. Steps 4..13 queue tile as type 1, step 14 clears, and
     * steps 15..24 queue otherTile as type 0. Kinds 3 and 6 never queue outside kind 9. Steps
     * outside these ranges leave the previous pending action as it was.
     */
    private void queueAction(int kind, int tile, int otherTile, int step) {
        if (kind == 9) {
            setPendingAction(true, tile, 9);
            return;
        }
        if (step > 3 && step <= 13 && kind != 3 && kind != 6) {
            setPendingAction(true, tile, 1);
        }
        if (step == 14) {
            Assets assets = this;
            setPendingAction(false, -1, -1);
        }
        if (step > 14 && step < 25 && kind != 3 && kind != 6) {
            setPendingAction(true, otherTile, 0);
        }
    }

    private void setPendingAction(boolean pending, int tile, int type) {
        this.isCursorMoving = pending;
        actionTile = tile;
        this.actionType2 = type;
    }

    private void sortHandTiles(int seat, int start) {
        sortRange(seat, start, 16);
    }

    /**
     * Both bounds are inclusive. This is an in-place exchange sort into ascending order, so the
     * marker values sort by their numeric value like any tile.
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
     * Seat 5 searches extras, and any other seat searches its board column. Both bounds are
     * inclusive, and the method returns -1 when the tile is absent.
     */
    private int indexOfTile(int seat, int tile, int from, int to) {
        if (seat == 5) {
            for (int k = from; k <= to; k++) {
                if (extras[k] == tile) {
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
     * Seat 5 counts in extras, and seats 0..4 count in their board column. Both bounds are
     * inclusive, and any other seat returns 0.
     */
    private int countTiles(int seat, int tile, int from, int to) {
        int count = 0;
        if (seat == 5) {
            for (int k = from; k <= to; k++) {
                if (extras[k] == tile) {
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
}
