/*
 * Shows a scrolling three-row list of statistics in one of four modes, and keeps the saved records
 * behind that list. The constructor builds the shared static entries table from PlayerStats or
 * ScoreValues. paint draws the rows around cursor. runScreen polls keys every 200 ms until FIRE;
 * in mode 0 it then wipes the finished run and saves it. The static helpers copy run state between
 * PlayerStats and GameState/Upgrades, fold a finished level into the lifetime records, recompute
 * the score and title, and read or write records 40, 150 and 210 through ResourceLoader.
 * advanceLevel and recalculateScore can set the static showBanner flag, which the next screen
 * draws and its first key press clears.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Modes 0 and 2 use two-column rows (icon, value), and modes 1 and 3 use three-column rows (icon,
 * value, contribution). With any other mode the constructor leaves entries as it was and count at
 * 0. paint then draws only the background, border, optional banner and soft keys.
 */
public final class GameMenuScreen extends BaseCanvas {
    /**
     * Static, so it is shared by every instance. Each constructor replaces it, and any screen that
     * paints afterwards reads the table built most recently.
     */
    private static int[][] entries;
    /**
     * Fixed in the constructor. It chooses the table there, the layout and header frame in paint,
     * and whether runScreen wipes the run.
     */
    private int mode;
    /**
     * Private and set only by FIRE in runScreen, never back to false. Each instance therefore runs
     * its input loop once.
     */
    private boolean finished = false;

    /**
     * Index of the middle visible row. paint also reads cursor - 1 and cursor + 1, so cursor must
     * stay between minCursor and count - 1, which runScreen enforces.
     */
    private int cursor = 1;
    /**
     * One less than the number of rows: 8 for 9 rows, 26 for 27 and 10 for 11. At the last cursor
     * value, count - 1, the bottom row cursor + 1 is the final entry.
     */
    private int count;
    /**
     * Lowest cursor value. At 1 the top visible row is entries[0], so cursor - 1 never goes below
     * zero.
     */
    private int minCursor = 1;
    /**
     * Static so that advanceLevel and recalculateScore, which run without an instance, can ask for
     * the banner that the next screen draws.
     */
    private static boolean showBanner = false;

    /**
     * Takes a snapshot of the static stats at construction, because the arrays hold int copies.
     * Later changes to PlayerStats or ScoreValues do not appear until a new screen is built.
     */
    public GameMenuScreen(int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
                // remainingTime is shown divided by 10, so 2345 shows as 234. advanceLevel uses
                // the same quotient to pick the rank.
                entries = new int[][] {
                    {0, PlayerStats.remainingTime / 10},
                    {1, PlayerStats.damageTaken},
                    {2, PlayerStats.handsWon},
                    {3, PlayerStats.selfDrawWins},
                    {4, PlayerStats.dealIns},
                    {5, PlayerStats.bestTai},
                    {6, PlayerStats.maxChain},
                    {7, PlayerStats.rank},
                    {8, PlayerStats.unlockedTier}
                };
                minCursor = 1;
                count = 8;
                break;
            case 1:
            // Modes 1 and 3 share this table and differ only in the header frame paint draws. The
            // third column repeats the formulas in recalculateScore's components, so a change to
            // one must be copied to the other. For example, matchesWon 3 shows 30, and handsWon 25
            // shows 2 by integer division.
            case 3:
                // Each row: icon, raw value, score contribution
                entries = new int[][] {
                    {9, ScoreValues.totalScore, 0},
                    {8, ScoreValues.title, 0},
                    {10, ScoreValues.matchesWon, ScoreValues.matchesWon * 10},
                    {11, ScoreValues.matchesLost, 0},
                    {2, ScoreValues.handsWon, ScoreValues.handsWon / 10},
                    {3, ScoreValues.selfDrawWins, ScoreValues.selfDrawWins / 10},
                    {4, ScoreValues.dealIns, 0},
                    {12, ScoreValues.bestDealerStreak, ScoreValues.bestDealerStreak < 5 ? 0 : ScoreValues.bestDealerStreak - 4},
                    {5, ScoreValues.bestTai, ScoreValues.bestTai < 8 ? 0 : ScoreValues.bestTai - 7},
                    {21, ScoreValues.allSequencesWins, ScoreValues.allSequencesWins},
                    {15, ScoreValues.allTripletsWins, ScoreValues.allTripletsWins << 1},
                    {18, ScoreValues.meldedOutSelfDrawWins, ScoreValues.meldedOutSelfDrawWins},
                    {17, ScoreValues.meldedOutWins, ScoreValues.meldedOutWins << 1},
                    {31, ScoreValues.concealedWins, ScoreValues.concealedWins * 3},
                    {20, ScoreValues.threeConcealedTripletsWins, ScoreValues.threeConcealedTripletsWins},
                    {12, ScoreValues.fourConcealedTripletsWins, ScoreValues.fourConcealedTripletsWins << 1},
                    {9, ScoreValues.fiveConcealedTripletsWins, ScoreValues.fiveConcealedTripletsWins * 3},
                    {13, ScoreValues.oneSuitWithHonoursWins, ScoreValues.oneSuitWithHonoursWins << 1},
                    {11, ScoreValues.oneSuitWins, ScoreValues.oneSuitWins * 3},
                    {14, ScoreValues.smallDragonsWins, ScoreValues.smallDragonsWins << 1},
                    {8, ScoreValues.bigDragonsWins, ScoreValues.bigDragonsWins * 3},
                    {7, ScoreValues.smallWindsWins, ScoreValues.smallWindsWins << 1},
                    {2, ScoreValues.bigWindsWins, ScoreValues.bigWindsWins * 3},
                    {24, ScoreValues.lastTileWins, ScoreValues.lastTileWins},
                    {6, ScoreValues.earlyReadyWins, ScoreValues.earlyReadyWins << 2},
                    {3, ScoreValues.dealerReadyWins, ScoreValues.dealerReadyWins * 6},
                    {1, ScoreValues.dealerFirstDrawWins, ScoreValues.dealerFirstDrawWins * 10}
                };
                minCursor = 1;
                count = 26;
                break;
            case 2:
                // Loads record 150 first, so the rows copy the stored lifetime values rather than
                // whatever PlayerStats held before.
                persistRecords(false);
                // bestTime is shown divided by 10, like remainingTime in mode 0. With the default
                // of 6000 from persistRecords it shows 600.
                entries = new int[][] {
                    {10, PlayerStats.wins},
                    {11, PlayerStats.losses},
                    {2, PlayerStats.totalHandsWon},
                    {3, PlayerStats.totalSelfDrawWins},
                    {4, PlayerStats.totalDealIns},
                    {0, PlayerStats.bestTime / 10},
                    {1, PlayerStats.leastDamage},
                    {5, PlayerStats.highestTai},
                    {6, PlayerStats.bestChain},
                    {7, PlayerStats.bestRank},
                    {8, PlayerStats.unlockedTier}
                };
                minCursor = 1;
                count = 10;
        }
    }

    /**
     * Redraws the whole screen on each call. It fills it with color 0, then draws the shared
     * background and border, the header, the three rows around cursor, the scroll markers, two
     * frames of sprite 28, the optional banner and the soft keys, in that order, so later items
     * cover earlier ones.
     */
    protected final void paint(Graphics gc) {
        BaseCanvas.resetGraphics(gc);
        BaseCanvas.setColor(gc, 0);
        gc.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        GameState.drawBackground(gc);
        GameState.drawBorder(gc);

        // Three visible rows: previous, current and next entry
        if (mode == 2 || mode == 0) {
            // Header frame 8 for mode 0 and frame 7 for mode 2; modes 1 and 3 below reuse the same
            // two frames.
            if (mode == 0)
                Assets.sprites[25].draw(gc, 8, GameState.originX + 72, GameState.originY);
            else if (mode == 2)
                Assets.sprites[25].draw(gc, 7, GameState.originX + 72, GameState.originY);
            // Top row: icon at y offset 54, value at 78. The middle and bottom rows repeat the
            // same steps 48 pixels lower each, at 102/126 and 150/174.
            Assets.sprites[27].draw(gc, entries[cursor - 1][0], GameState.originX + 72, GameState.originY + 54);
            // Icons 0 to 6 are plain numbers at x 96. Icons 10 and 11 are numbers at x 102 with 6
            // as the last argument instead of 10. Icons 7 and 8 pick an image frame from the
            // value, and any other icon draws only itself.
            if (entries[cursor - 1][0] < 0 || entries[cursor - 1][0] > 6) {
                if (entries[cursor - 1][0] == 10 || entries[cursor - 1][0] == 11) {
                    Assets.drawScoreText(gc, entries[cursor - 1][1], 102, 78, 6);
                } else if (entries[cursor - 1][0] == 7) {
                    // Uses frame value + 21 of sprite 2, centered in a 240-wide area: a frame 40
                    // wide gives an x offset of (240 - 40) / 2 = 100. Frame 26, from value 5, is
                    // moved a further 3 pixels left.
                    Assets.sprites[2].draw(gc, entries[cursor - 1][1] + 21, GameState.originX + (240 - Assets.sprites[2].getWidth(entries[cursor - 1][1] + 21)) / 2 - (entries[cursor - 1][1] + 21 == 26 ? 3 : 0), GameState.originY + 84);
                } else if (entries[cursor - 1][0] == 8) {
                    // Uses frame value + 10 of sprite 26, centered the same way. In mode 0 the
                    // banner draws this same frame for unlockedTier.
                    Assets.sprites[26].draw(gc, entries[cursor - 1][1] + 10, GameState.originX + (240 - Assets.sprites[26].getWidth(entries[cursor - 1][1] + 10)) / 2, GameState.originY + 78);
                }
            } else {
                Assets.drawScoreText(gc, entries[cursor - 1][1], 96, 78, 10);
            }
            // Middle row, the one cursor points at, drawn by the same rules as the top row.
            Assets.sprites[27].draw(gc, entries[cursor][0], GameState.originX + 72, GameState.originY + 102);
            if (entries[cursor][0] < 0 || entries[cursor][0] > 6) {
                if (entries[cursor][0] == 10 || entries[cursor][0] == 11) {
                    Assets.drawScoreText(gc, entries[cursor][1], 102, 126, 6);
                } else if (entries[cursor][0] == 7) {
                    Assets.sprites[2].draw(gc, entries[cursor][1] + 21, GameState.originX + (240 - Assets.sprites[2].getWidth(entries[cursor][1] + 21)) / 2 - (entries[cursor][1] + 21 == 26 ? 3 : 0), GameState.originY + 132);
                } else if (entries[cursor][0] == 8) {
                    Assets.sprites[26].draw(gc, entries[cursor][1] + 10, GameState.originX + (240 - Assets.sprites[26].getWidth(entries[cursor][1] + 10)) / 2, GameState.originY + 126);
                }
            } else {
                Assets.drawScoreText(gc, entries[cursor][1], 96, 126, 10);
            }
            // Bottom row. cursor + 1 is at most count, the last index of entries, because
            // runScreen caps cursor at count - 1.
            Assets.sprites[27].draw(gc, entries[cursor + 1][0], GameState.originX + 72, GameState.originY + 150);
            if (entries[cursor + 1][0] < 0 || entries[cursor + 1][0] > 6) {
                if (entries[cursor + 1][0] == 10 || entries[cursor + 1][0] == 11) {
                    Assets.drawScoreText(gc, entries[cursor + 1][1], 102, 174, 6);
                } else if (entries[cursor + 1][0] == 7) {
                    Assets.sprites[2].draw(gc, entries[cursor + 1][1] + 21, GameState.originX + (240 - Assets.sprites[2].getWidth(entries[cursor + 1][1] + 21)) / 2 - (entries[cursor + 1][1] + 21 == 26 ? 3 : 0), GameState.originY + 180);
                } else if (entries[cursor + 1][0] == 8) {
                    Assets.sprites[26].draw(gc, entries[cursor + 1][1] + 10, GameState.originX + (240 - Assets.sprites[26].getWidth(entries[cursor + 1][1] + 10)) / 2, GameState.originY + 174);
                }
            } else {
                Assets.drawScoreText(gc, entries[cursor + 1][1], 96, 174, 10);
            }
            // Frame 19 above the rows appears only when cursor > minCursor, meaning rows are
            // hidden above. Frame 20 below appears only while cursor can still move down.
            if (cursor > minCursor)
                Assets.sprites[2].draw(gc, 19, GameState.originX + 108, GameState.originY + 42);
            if (cursor < count - 1)
                Assets.sprites[2].draw(gc, 20, GameState.originX + 108, GameState.originY + 198);
            // Frames 0 and 2 of sprite 28 at fixed positions near the bottom, in every mode that
            // draws rows.
            Assets.sprites[28].draw(gc, 0, GameState.originX + 48, GameState.originY + 210);
            Assets.sprites[28].draw(gc, 2, GameState.originX + 120, GameState.originY + 210);
        } else if (mode == 1 || mode == 3) {
            // Same header frames as above: 8 for mode 1 and 7 for mode 3.
            if (mode == 1)
                Assets.sprites[25].draw(gc, 8, GameState.originX + 72, GameState.originY);
            else if (mode == 3)
                Assets.sprites[25].draw(gc, 7, GameState.originX + 72, GameState.originY);
            // In modes 1 and 3 the layout depends on the row index, not the icon. Rows 0 to 8 use
            // sprite 27 for the icon, and rows 9 and up use sprite 6. The same icon number, such
            // as 12 at rows 7 and 15, can therefore show different images.
            if (cursor - 1 <= 8) {
                Assets.sprites[27].draw(gc, entries[cursor - 1][0], GameState.originX + 72, GameState.originY + 54);
                // Rows 0, 3 and 6 (totalScore, matchesLost, dealIns) have 0 in the third column,
                // so only the value is drawn, at x 96.
                if (cursor - 1 == 0 || cursor - 1 == 3 || cursor - 1 == 6) {
                    Assets.drawScoreText(gc, entries[cursor - 1][1], 96, 78, 10);
                } else if (cursor - 1 == 1) {
                    Assets.sprites[26].draw(gc, entries[cursor - 1][1], GameState.originX + (240 - Assets.sprites[26].getWidth(entries[cursor - 1][1])) / 2, GameState.originY + 78);
                } else if (cursor - 1 == 2 || cursor - 1 == 4 || (cursor - 1 == 5) || cursor - 1 == 7 || cursor - 1 == 8) {
                    Assets.drawScoreText(gc, entries[cursor - 1][1], 66, 78, 10);
                    Assets.sprites[2].draw(gc, 27, GameState.originX + 114, GameState.originY + 84);
                    Assets.drawScoreText(gc, entries[cursor - 1][2], 126, 78, 10);
                }
            } else if (cursor - 1 > 8) {
                // Every row from 9 to 26 shows value, separator and contribution, with its icon
                // taken from sprite 6.
                Assets.sprites[6].draw(gc, entries[cursor - 1][0], GameState.originX + 72, GameState.originY + 54);
                Assets.drawScoreText(gc, entries[cursor - 1][1], 66, 78, 10);
                Assets.sprites[2].draw(gc, 27, GameState.originX + 114, GameState.originY + 84);
                Assets.drawScoreText(gc, entries[cursor - 1][2], 126, 78, 10);
            }
            // Middle row, drawn by the same index rules applied to cursor itself.
            if (cursor <= 8) {
                Assets.sprites[27].draw(gc, entries[cursor][0], GameState.originX + 72, GameState.originY + 102);
                if (cursor == 0 || cursor == 3 || cursor == 6) {
                    Assets.drawScoreText(gc, entries[cursor][1], 96, 126, 10);
                } else if (cursor == 1) {
                    Assets.sprites[26].draw(gc, entries[cursor][1], GameState.originX + (240 - Assets.sprites[26].getWidth(entries[cursor][1])) / 2, GameState.originY + 126);
                } else if (cursor == 2 || cursor == 4 || (cursor == 5) || cursor == 7 || cursor == 8) {
                    Assets.drawScoreText(gc, entries[cursor][1], 66, 126, 10);
                    Assets.sprites[2].draw(gc, 27, GameState.originX + 114, GameState.originY + 132);
                    Assets.drawScoreText(gc, entries[cursor][2], 126, 126, 10);
                }
            } else if (cursor > 8) {
                Assets.sprites[6].draw(gc, entries[cursor][0], GameState.originX + 72, GameState.originY + 102);
                Assets.drawScoreText(gc, entries[cursor][1], 66, 126, 10);
                Assets.sprites[2].draw(gc, 27, GameState.originX + 114, GameState.originY + 132);
                Assets.drawScoreText(gc, entries[cursor][2], 126, 126, 10);
            }
            // Bottom row, cursor + 1, which is at most 26 here.
            if (cursor + 1 <= 8) {
                Assets.sprites[27].draw(gc, entries[cursor + 1][0], GameState.originX + 72, GameState.originY + 150);
                if (cursor + 1 == 0 || cursor + 1 == 3 || cursor + 1 == 6) {
                    Assets.drawScoreText(gc, entries[cursor + 1][1], 96, 174, 10);
                } else if (cursor + 1 == 1) {
                    Assets.sprites[26].draw(gc, entries[cursor + 1][1], GameState.originX + (240 - Assets.sprites[26].getWidth(entries[cursor + 1][1])) / 2, GameState.originY + 174);
                } else if (cursor + 1 == 2 || cursor + 1 == 4 || (cursor + 1 == 5) || cursor + 1 == 7 || cursor + 1 == 8) {
                    Assets.drawScoreText(gc, entries[cursor + 1][1], 66, 174, 10);
                    Assets.sprites[2].draw(gc, 27, GameState.originX + 114, GameState.originY + 180);
                    Assets.drawScoreText(gc, entries[cursor + 1][2], 126, 174, 10);
                }
            } else if (cursor + 1 > 8) {
                Assets.sprites[6].draw(gc, entries[cursor + 1][0], GameState.originX + 72, GameState.originY + 150);
                Assets.drawScoreText(gc, entries[cursor + 1][1], 66, 174, 10);
                Assets.sprites[2].draw(gc, 27, GameState.originX + 114, GameState.originY + 180);
                Assets.drawScoreText(gc, entries[cursor + 1][2], 126, 174, 10);
            }
            if (cursor > minCursor)
                Assets.sprites[2].draw(gc, 19, GameState.originX + 108, GameState.originY + 42);
            if (cursor < count - 1)
                Assets.sprites[2].draw(gc, 20, GameState.originX + 108, GameState.originY + 198);
            Assets.sprites[28].draw(gc, 0, GameState.originX + 48, GameState.originY + 210);
            Assets.sprites[28].draw(gc, 2, GameState.originX + 120, GameState.originY + 210);
        }

        // The banner panel is drawn over the rows: frame 15 of sprite 26 as a heading, then the
        // unlocked-tier frame in mode 0 or the title frame in mode 1. Modes 2 and 3 show only the
        // heading.
        if (showBanner) {
            BaseCanvas.drawPanel(gc, Assets.sprites[3], 0, GameState.originX + 36, GameState.originY + 90, 168, 72);
            Assets.sprites[26].draw(gc, 15, GameState.originX + (240 - Assets.sprites[26].getWidth(15)) / 2, GameState.originY + 102);
            if (mode == 0)
                Assets.sprites[26].draw(gc, PlayerStats.unlockedTier + 10, GameState.originX + (240 - Assets.sprites[26].getWidth(PlayerStats.unlockedTier + 10)) / 2, GameState.originY + 132);
            else if (mode == 1)
                Assets.sprites[26].draw(gc, ScoreValues.title, GameState.originX + (240 - Assets.sprites[26].getWidth(ScoreValues.title)) / 2, GameState.originY + 132);
        }

        // The soft keys come last so they sit on top; runScreen sets both labels to a single
        // space.
        GameState.drawSoftKeys(gc);
    }

    /**
     * Runs its own input loop until FIRE, then tidies up and returns null.
     */
    protected final BaseCanvas runScreen() {
        // Blank labels and an immediate repaint, so the first frame appears before the first 200
        // ms wait.
        setSoftKeys(" ", " ");
        BaseCanvas.repaintNow();

        // Plays sound 9 only if a banner was already pending when the screen opened.
        if (showBanner)
            Assets.sounds[9].play(1);

        while (!finished) {
            // Polls the static gameAction and keyCode held in BaseCanvas every 200 ms, instead of
            // handling key events here.
            BaseCanvas.sleep(200L);
            boolean handleKey = false;
            // Any key first dismisses the banner
            if (showBanner && (BaseCanvas.gameAction != 0 || BaseCanvas.keyCode != 0)) {
                showBanner = false;
                handleKey = false;
            } else {
                handleKey = true;
            }
            // When a press has just dismissed the banner, that same press neither scrolls nor ends
            // the screen.
            if (handleKey) {
                switch (BaseCanvas.gameAction) {
                    // UP moves up and is stopped at minCursor.
                    case Canvas.UP:
                        cursor--;
                        if (cursor < minCursor)
                            cursor = minCursor;
                        break;
                    // DOWN moves down and is stopped at count - 1, so cursor+1 never runs
                    // past the last row.
                    case Canvas.DOWN:
                        cursor++;
                        if (cursor >= count)
                            cursor = count - 1;
                        break;
                    // FIRE ends the loop at the end of this pass.
                    case Canvas.FIRE:
                        finished = true;
                }
            }
            // Repaints on every pass, even with no key, so a dismissed banner or a cursor move
            // shows within one interval.
            BaseCanvas.repaintNow();
        }
        // Mode 0 ends a run. Its state is zeroed and saved with hasSave false, so a later
        // persistRun(false) reads false and skips the rest of the record. difficulty is not
        // cleared here.
        if (mode == 0) {
            PlayerStats.hasSave = false;
            PlayerStats.nextOpponent = 3;
            for (int i = 0; i < 4; i++) {
                PlayerStats.seatPoints[i] = 0;
                PlayerStats.opponentIds[i] = 0;
            }
            PlayerStats.dealer = 0;
            PlayerStats.roundWind = 0;
            PlayerStats.handCount = 0;
            PlayerStats.dealerStreak = 0;
            PlayerStats.timeBank = 0;
            PlayerStats.remainingTime = 0;
            PlayerStats.damageTaken = 0;
            PlayerStats.handsWon = 0;
            PlayerStats.selfDrawWins = 0;
            PlayerStats.dealIns = 0;
            PlayerStats.bestTai = 0;
            PlayerStats.maxChain = 0;
            PlayerStats.rank = 0;
            // Writes all 23 shorts even though hasSave is false, keeping the record the same
            // length.
            persistRun(true);
        }
        // Runs in every mode, after the mode 0 save.
        GameState.releaseState();

        return null;
    }

    /**
     * Loads or stores the run in progress in record 40. Reading and writing must keep the same
     * field order: a boolean, then 23 shorts. Any change on one side must be made on the other.
     */
    public static void persistRun(boolean store) {
        if (!store) {
            DataInputStream in = null;
            try {
                in = ResourceLoader.openInput(40);
                boolean hasSave = in.readBoolean();
                PlayerStats.hasSave = hasSave;
                // With hasSave false the other fields are not read and keep their values in
                // memory.
                if (hasSave) {
                    // readShort gives a signed 16-bit value, so a field comes back unchanged only
                    // if it lay between -32768 and 32767 when written.
                    PlayerStats.nextOpponent = in.readShort();
                    for (int i = 0; i < 4; i++)
                        PlayerStats.seatPoints[i] = in.readShort();
                    for (int i = 0; i < 4; i++)
                        PlayerStats.opponentIds[i] = in.readShort();
                    PlayerStats.dealer = in.readShort();
                    PlayerStats.roundWind = in.readShort();
                    PlayerStats.handCount = in.readShort();
                    PlayerStats.dealerStreak = in.readShort();
                    PlayerStats.remainingTime = in.readShort();
                    PlayerStats.damageTaken = in.readShort();
                    PlayerStats.handsWon = in.readShort();
                    PlayerStats.selfDrawWins = in.readShort();
                    PlayerStats.dealIns = in.readShort();
                    PlayerStats.bestTai = in.readShort();
                    PlayerStats.maxChain = in.readShort();
                    PlayerStats.rank = in.readShort();
                    PlayerStats.difficulty = in.readShort();
                    PlayerStats.timeBank = in.readShort();
                }
            } catch (Exception e) {
                BaseCanvas.showMessage(GameState.messages[1]);
            } finally {
                try {
                    // If openInput failed, in is still null, and the exception from this call is
                    // absorbed by the empty catch.
                    in.close();
                } catch (Exception e) {}
            }
        } else {
            DataOutputStream out = null;
            try {
                out = ResourceLoader.openOutput(40);
                // hasSave goes first, and all 23 shorts follow whatever its value, to match the
                // reading side.
                out.writeBoolean(PlayerStats.hasSave);
                // writeShort keeps only the low 16 bits of each int.
                out.writeShort(PlayerStats.nextOpponent);
                for (int i = 0; i < 4; i++)
                    out.writeShort(PlayerStats.seatPoints[i]);
                for (int i = 0; i < 4; i++)
                    out.writeShort(PlayerStats.opponentIds[i]);
                out.writeShort(PlayerStats.dealer);
                out.writeShort(PlayerStats.roundWind);
                out.writeShort(PlayerStats.handCount);
                out.writeShort(PlayerStats.dealerStreak);
                out.writeShort(PlayerStats.remainingTime);
                out.writeShort(PlayerStats.damageTaken);
                out.writeShort(PlayerStats.handsWon);
                out.writeShort(PlayerStats.selfDrawWins);
                out.writeShort(PlayerStats.dealIns);
                out.writeShort(PlayerStats.bestTai);
                out.writeShort(PlayerStats.maxChain);
                out.writeShort(PlayerStats.rank);
                out.writeShort(PlayerStats.difficulty);
                out.writeShort(PlayerStats.timeBank);
            } catch (Exception e) {
                BaseCanvas.showMessage(GameState.messages[1]);
            } finally {
                try {
                    // As on the reading side, a null out from a failed open makes this throw, and
                    // the empty catch absorbs it.
                    out.close();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Loads or stores the lifetime records in record 150: a flag, then 11 shorts from wins to
     * unlockedTier. Reading and writing must keep the same order. The store always writes the flag
     * as true, so the defaults below apply only until the first store.
     */
    private static void persistRecords(boolean store) {
        if (!store) {
            DataInputStream in = null;
            try {
                in = ResourceLoader.openInput(150);
                PlayerStats.recordsInitialized = in.readBoolean();
                PlayerStats.wins = in.readShort();
                PlayerStats.losses = in.readShort();
                PlayerStats.bestTime = in.readShort();
                PlayerStats.leastDamage = in.readShort();
                PlayerStats.totalHandsWon = in.readShort();
                PlayerStats.totalSelfDrawWins = in.readShort();
                PlayerStats.totalDealIns = in.readShort();
                PlayerStats.highestTai = in.readShort();
                PlayerStats.bestChain = in.readShort();
                PlayerStats.bestRank = in.readShort();
                PlayerStats.unlockedTier = in.readShort();
                // Defaults for records that were never written
                if (!PlayerStats.recordsInitialized) {
                    // advanceLevel keeps bestTime and leastDamage as minimums, so they start high.
                    // With 6000, a first win with remainingTime 2000 replaces it, while a stored 0
                    // could never be improved on.
                    if (PlayerStats.bestTime <= 0)
                        PlayerStats.bestTime = 6000;
                    if (PlayerStats.leastDamage <= 0)
                        PlayerStats.leastDamage = 100;
                }
            } catch (Exception e) {
                BaseCanvas.showMessage(GameState.messages[1]);
            } finally {
                try {
                    // When openInput failed, in is null here, and the exception is absorbed by the
                    // empty catch.
                    in.close();
                } catch (Exception ignored) {}
            }
        } else {
            DataOutputStream out = null;
            try {
                out = ResourceLoader.openOutput(150);
                // Always true, whatever recordsInitialized held, marking the record as written.
                out.writeBoolean(true);
                out.writeShort(PlayerStats.wins);
                out.writeShort(PlayerStats.losses);
                out.writeShort(PlayerStats.bestTime);
                out.writeShort(PlayerStats.leastDamage);
                out.writeShort(PlayerStats.totalHandsWon);
                out.writeShort(PlayerStats.totalSelfDrawWins);
                out.writeShort(PlayerStats.totalDealIns);
                out.writeShort(PlayerStats.highestTai);
                out.writeShort(PlayerStats.bestChain);
                out.writeShort(PlayerStats.bestRank);
                out.writeShort(PlayerStats.unlockedTier);
            } catch (Exception e) {
                BaseCanvas.showMessage(GameState.messages[1]);
            } finally {
                try {
                    out.close();
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Copies run state from PlayerStats into GameState and Upgrades, the reverse of
     * pullStatsFromGame; both must list the same pairs. remainingTime goes to
     * GameState.lowestTimeBank and difficulty to currentLevel. damageTaken, maxChain and rank are
     * copied in neither direction.
     */
    public static void pushStatsToGame() {
        GameState.nextOpponent = PlayerStats.nextOpponent;
        for (int i = 0; i < 4; i++)
            GameState.playerPoints[i] = PlayerStats.seatPoints[i];
        for (int i = 0; i < 4; i++)
            GameState.opponentIds[i] = PlayerStats.opponentIds[i];
        Upgrades.dealer = PlayerStats.dealer;
        GameState.roundWind = PlayerStats.roundWind;
        GameState.handCount = PlayerStats.handCount;
        GameState.dealerStreak = PlayerStats.dealerStreak;
        Upgrades.handsWon = PlayerStats.handsWon;
        Upgrades.selfDrawWins = PlayerStats.selfDrawWins;
        Upgrades.dealInCount = PlayerStats.dealIns;
        Upgrades.bestHandValue = PlayerStats.bestTai;
        GameState.currentLevel = PlayerStats.difficulty;
        GameState.lowestTimeBank = PlayerStats.remainingTime;
        GameState.timeBank = PlayerStats.timeBank;
    }

    /**
     * Copies the live game state back into PlayerStats, so a later persistRun(true) saves current
     * values. remainingTime is taken from lowestTimeBank.
     */
    public static void pullStatsFromGame() {
        PlayerStats.nextOpponent = GameState.nextOpponent;
        for (int i = 0; i < 4; i++)
            PlayerStats.seatPoints[i] = GameState.playerPoints[i];
        for (int i = 0; i < 4; i++)
            PlayerStats.opponentIds[i] = GameState.opponentIds[i];
        PlayerStats.dealer = Upgrades.dealer;
        PlayerStats.roundWind = GameState.roundWind;
        PlayerStats.handCount = GameState.handCount;
        PlayerStats.dealerStreak = GameState.dealerStreak;
        PlayerStats.handsWon = Upgrades.handsWon;
        PlayerStats.selfDrawWins = Upgrades.selfDrawWins;
        PlayerStats.dealIns = Upgrades.dealInCount;
        PlayerStats.bestTai = Upgrades.bestHandValue;
        PlayerStats.difficulty = GameState.currentLevel;
        PlayerStats.remainingTime = GameState.lowestTimeBank;
        PlayerStats.timeBank = GameState.timeBank;
    }

    /**
     * Folds a finished level into the lifetime records. It reads the live state, works out the
     * time used and the rank, reloads record 150, updates it for a win or a loss and stores it
     * again. A win can also raise unlockedTier, which sets showBanner, and raise
     * GameState.unlockedLevels.
     */
    public static void advanceLevel(boolean victory) {
        // This runs first so the live values land in PlayerStats; remainingTime is then replaced
        // with the time used.
        pullStatsFromGame();
        // The time used is the level's start time bank, levelTable column 2, minus the bank left.
        PlayerStats.remainingTime = GameState.levelTable[GameState.currentLevel][2] - GameState.timeBank;
        // A negative result becomes 1, which the rank step below turns into rank 5.
        if (PlayerStats.remainingTime < 0)
            PlayerStats.remainingTime = 1;
        if (victory) {
            // Ranks are set by remainingTime / 10. For example, 2000 gives 200, which is rank 4. A
            // quotient below 176 gives 5, below 233 gives 4, below 270 gives 3, and below 316
            // gives 2, and 316 or more gives 1 (0 is a loss).
            if (PlayerStats.remainingTime / 10 != 0) {
                if (PlayerStats.remainingTime / 10 < 176) {
                    PlayerStats.rank = 5;
                } else if (PlayerStats.remainingTime / 10 < 233) {
                    PlayerStats.rank = 4;
                } else if (PlayerStats.remainingTime / 10 < 270) {
                    PlayerStats.rank = 3;
                } else if (PlayerStats.remainingTime / 10 < 316) {
                    PlayerStats.rank = 2;
                } else {
                    PlayerStats.rank = 1;
                }
            } else if (PlayerStats.remainingTime == 1) {
                PlayerStats.rank = 5;
            } else {
                PlayerStats.rank = 1;
            }
            // Reloads the stored records before changing them, so the update starts from storage.
            // The per-run fields read above are not part of record 150 and stay as they are.
            persistRecords(false);
            PlayerStats.wins++;
            // Lower is better for bestTime and leastDamage; higher is better for bestRank,
            // highestTai and bestChain.
            if (PlayerStats.bestTime > PlayerStats.remainingTime) {
                PlayerStats.bestTime = PlayerStats.remainingTime;
                if (PlayerStats.bestTime < 0)
                    PlayerStats.bestTime = 0;
            }
            if (PlayerStats.damageTaken < PlayerStats.leastDamage)
                PlayerStats.leastDamage = PlayerStats.damageTaken;
            if (PlayerStats.rank > PlayerStats.bestRank)
                PlayerStats.bestRank = PlayerStats.rank;
            // The run's counts are added to the lifetime totals on both wins and losses.
            PlayerStats.totalHandsWon += PlayerStats.handsWon;
            PlayerStats.totalSelfDrawWins += PlayerStats.selfDrawWins;
            PlayerStats.totalDealIns += PlayerStats.dealIns;
            if (PlayerStats.bestTai > PlayerStats.highestTai)
                PlayerStats.highestTai = PlayerStats.bestTai;
            if (PlayerStats.maxChain > PlayerStats.bestChain)
                PlayerStats.bestChain = PlayerStats.maxChain;
            // Rank 5 unlocks tier 4, rank 4 tier 3, rank 3 tier 2 and rank 2 tier 1; rank 1
            // unlocks nothing. The tier only rises: a rank 3 win with tier 4 already unlocked
            // leaves 4 and sets no banner.
            if (PlayerStats.rank == 5) {
                if (PlayerStats.unlockedTier < 4) {
                    PlayerStats.unlockedTier = 4;
                    showBanner = true;
                }
            } else if (PlayerStats.rank == 4) {
                if (PlayerStats.unlockedTier < 3) {
                    PlayerStats.unlockedTier = 3;
                    showBanner = true;
                }
            } else if (PlayerStats.rank == 3) {
                if (PlayerStats.unlockedTier < 2) {
                    PlayerStats.unlockedTier = 2;
                    showBanner = true;
                }
            } else if (PlayerStats.rank == 2) {
                if (PlayerStats.unlockedTier < 1) {
                    PlayerStats.unlockedTier = 1;
                    showBanner = true;
                }
            }
            // Stores with the flag true, so the 6000 and 100 defaults are not applied on later
            // loads.
            persistRecords(true);

            // Finishing level 0 or 1 while it is the highest unlocked level raises unlockedLevels
            // by one, from 1 to 2 or from 2 to 3, and saves the settings. Other levels and repeat
            // wins leave it unchanged.
            if (GameState.currentLevel == 0) {
                if (GameState.unlockedLevels == 1) {
                    GameState.unlockedLevels++;
                    GameState.persistSettings(true);
                    return;
                }
            } else if (GameState.currentLevel == 1) {
                if (GameState.unlockedLevels == 2) {
                    GameState.unlockedLevels++;
                    GameState.persistSettings(true);
                    return;
                }
            }

        } else {
            // A loss sets rank 0, adds a loss and the run's totals, and can still raise highestTai
            // and bestChain. bestTime, leastDamage, bestRank and unlockedTier stay as stored.
            PlayerStats.rank = 0;
            persistRecords(false);
            PlayerStats.losses++;
            PlayerStats.totalHandsWon += PlayerStats.handsWon;
            PlayerStats.totalSelfDrawWins += PlayerStats.selfDrawWins;
            PlayerStats.totalDealIns += PlayerStats.dealIns;
            if (PlayerStats.bestTai > PlayerStats.highestTai)
                PlayerStats.highestTai = PlayerStats.bestTai;
            if (PlayerStats.maxChain > PlayerStats.bestChain)
                PlayerStats.bestChain = PlayerStats.maxChain;
            persistRecords(true);
        }
    }


    /**
     * Loads or stores the 27 ScoreValues fields in record 210 as shorts, with no leading flag. The
     * stored order differs from the constructor's display order: meldedOutSelfDrawWins and
     * meldedOutWins come before allTripletsWins. Only reading and writing must agree with each
     * other.
     */
    public static void persistScores(boolean store) {
        if (!store) {
            DataInputStream in = null;
            try {
                in = ResourceLoader.openInput(210);
                ScoreValues.totalScore = in.readShort();
                ScoreValues.title = in.readShort();
                ScoreValues.matchesWon = in.readShort();
                ScoreValues.matchesLost = in.readShort();
                ScoreValues.handsWon = in.readShort();
                ScoreValues.selfDrawWins = in.readShort();
                ScoreValues.dealIns = in.readShort();
                ScoreValues.bestDealerStreak = in.readShort();
                ScoreValues.bestTai = in.readShort();
                ScoreValues.allSequencesWins = in.readShort();
                ScoreValues.meldedOutSelfDrawWins = in.readShort();
                ScoreValues.meldedOutWins = in.readShort();
                ScoreValues.allTripletsWins = in.readShort();
                ScoreValues.concealedWins = in.readShort();
                ScoreValues.threeConcealedTripletsWins = in.readShort();
                ScoreValues.fourConcealedTripletsWins = in.readShort();
                ScoreValues.fiveConcealedTripletsWins = in.readShort();
                ScoreValues.oneSuitWithHonoursWins = in.readShort();
                ScoreValues.oneSuitWins = in.readShort();
                ScoreValues.smallDragonsWins = in.readShort();
                ScoreValues.bigDragonsWins = in.readShort();
                ScoreValues.smallWindsWins = in.readShort();
                ScoreValues.bigWindsWins = in.readShort();
                ScoreValues.lastTileWins = in.readShort();
                ScoreValues.earlyReadyWins = in.readShort();
                ScoreValues.dealerReadyWins = in.readShort();
                ScoreValues.dealerFirstDrawWins = in.readShort();
            } catch (Exception e) {
                BaseCanvas.showMessage(GameState.messages[1]);
            } finally {
                try {
                    // After a failed open, in is null, and the exception here is absorbed by the
                    // empty catch.
                    in.close();
                } catch (Exception e) {}
            }
        } else {
            DataOutputStream out = null;
            try {
                out = ResourceLoader.openOutput(210);
                // Each value keeps only its low 16 bits, the same range readShort restores.
                out.writeShort(ScoreValues.totalScore);
                out.writeShort(ScoreValues.title);
                out.writeShort(ScoreValues.matchesWon);
                out.writeShort(ScoreValues.matchesLost);
                out.writeShort(ScoreValues.handsWon);
                out.writeShort(ScoreValues.selfDrawWins);
                out.writeShort(ScoreValues.dealIns);
                out.writeShort(ScoreValues.bestDealerStreak);
                out.writeShort(ScoreValues.bestTai);
                out.writeShort(ScoreValues.allSequencesWins);
                out.writeShort(ScoreValues.meldedOutSelfDrawWins);
                out.writeShort(ScoreValues.meldedOutWins);
                out.writeShort(ScoreValues.allTripletsWins);
                out.writeShort(ScoreValues.concealedWins);
                out.writeShort(ScoreValues.threeConcealedTripletsWins);
                out.writeShort(ScoreValues.fourConcealedTripletsWins);
                out.writeShort(ScoreValues.fiveConcealedTripletsWins);
                out.writeShort(ScoreValues.oneSuitWithHonoursWins);
                out.writeShort(ScoreValues.oneSuitWins);
                out.writeShort(ScoreValues.smallDragonsWins);
                out.writeShort(ScoreValues.bigDragonsWins);
                out.writeShort(ScoreValues.smallWindsWins);
                out.writeShort(ScoreValues.bigWindsWins);
                out.writeShort(ScoreValues.lastTileWins);
                out.writeShort(ScoreValues.earlyReadyWins);
                out.writeShort(ScoreValues.dealerReadyWins);
                out.writeShort(ScoreValues.dealerFirstDrawWins);
            } catch (Exception e) {
                BaseCanvas.showMessage(GameState.messages[1]);
            } finally {
                try {
                    out.close();
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Rebuilds totalScore from the ScoreValues counters, records the rise in scoreGain and raises
     * title by score band. It then saves record 210 and sets GameState.scoreFlag to 0.
     */
    public static void recalculateScore() {
        int newScore = 0;

        // Streak points start above 4, and tai points start above 7. For example, a streak of 7
        // gives 3 points and a best tai of 10 gives 3 points. Shifting left by 1 doubles a
        // count, and shifting left by 2 multiplies it by 4.
        int[] components = new int[] {
            ScoreValues.matchesWon * 10,
            ScoreValues.handsWon / 10,
            ScoreValues.selfDrawWins / 10,
            ScoreValues.bestDealerStreak < 5 ? 0 : ScoreValues.bestDealerStreak - 4,
            ScoreValues.bestTai < 8 ? 0 : ScoreValues.bestTai - 7,
            ScoreValues.allSequencesWins,
            ScoreValues.meldedOutSelfDrawWins,
            ScoreValues.allTripletsWins << 1,
            ScoreValues.meldedOutWins << 1,
            ScoreValues.concealedWins * 3,
            ScoreValues.threeConcealedTripletsWins,
            ScoreValues.fourConcealedTripletsWins << 1,
            ScoreValues.fiveConcealedTripletsWins * 3,
            ScoreValues.oneSuitWithHonoursWins << 1,
            ScoreValues.oneSuitWins * 3,
            ScoreValues.smallDragonsWins << 1,
            ScoreValues.bigDragonsWins * 3,
            ScoreValues.smallWindsWins << 1,
            ScoreValues.bigWindsWins * 3,
            ScoreValues.lastTileWins,
            ScoreValues.earlyReadyWins << 2,
            ScoreValues.dealerReadyWins * 6,
            ScoreValues.dealerFirstDrawWins * 10
        };

        // For example, matchesWon 2 (20), handsWon 35 (3), bestTai 9 (2) and every other counter 0
        // sum to 25.
        for (int i = 0; i < components.length; i++) {
            newScore += components[i];
        }

        // Computed before totalScore is overwritten, and never negative: a new score of 25 after a
        // stored 30 gives 0, not -5.
        ScoreValues.scoreGain = newScore - ScoreValues.totalScore;
        if (ScoreValues.scoreGain < 0)
            ScoreValues.scoreGain = 0;
        ScoreValues.totalScore = newScore;

        // The title only ever rises, except when the score is zero.
        // Thresholds are checked from the highest down, so only the top band that matches applies.
        // For example, 700 passes 640 and gives title 7. newScore and totalScore are equal by this
        // point.
        if (newScore > 2001) {
            if (ScoreValues.title < 9) {
                ScoreValues.title = 9;
                showBanner = true;
            }
        } else if (ScoreValues.totalScore > 1001) {
            if (ScoreValues.title < 8) {
                ScoreValues.title = 8;
                showBanner = true;
            }
        } else if (ScoreValues.totalScore > 640) {
            if (ScoreValues.title < 7) {
                ScoreValues.title = 7;
                showBanner = true;
            }
        } else if (ScoreValues.totalScore > 320) {
            if (ScoreValues.title < 6) {
                ScoreValues.title = 6;
                showBanner = true;
            }
        } else if (ScoreValues.totalScore > 160) {
            if (ScoreValues.title < 5) {
                ScoreValues.title = 5;
                showBanner = true;
            }
        } else if (ScoreValues.totalScore > 80) {
            if (ScoreValues.title < 4) {
                ScoreValues.title = 4;
                showBanner = true;
            }
        } else if (ScoreValues.totalScore > 40) {
            if (ScoreValues.title < 3) {
                ScoreValues.title = 3;
                showBanner = true;
            }
        } else if (ScoreValues.totalScore > 20) {
            if (ScoreValues.title < 2) {
                ScoreValues.title = 2;
                showBanner = true;
            }
        } else if (ScoreValues.totalScore > 0) {
            if (ScoreValues.title < 1) {
                ScoreValues.title = 1;
                showBanner = true;
            }
        } else {
            // The only branch that can lower title, and the only one that never sets showBanner.
            ScoreValues.title = 0;
        }

        // Saves after every recalculation, so totalScore and title in storage match memory.
        persistScores(true);
        GameState.scoreFlag = 0;
    }

    /**
     * Lets other code set or clear the shared banner flag. While it is set, the next runScreen
     * plays its sound and paint draws the banner.
     */
    public static void setShowBanner(boolean show) {
        showBanner = show;
    }
}
