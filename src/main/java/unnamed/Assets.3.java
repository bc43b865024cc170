package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Assets extends BaseCanvas {
    public static SoundPlayer[] blockSprites;
    public static String[] labels;
    public static Sprite[] sprites;
    public static Sprite[] animations;
    static short state = 0;
    private int[][] cellMap;
    private int state2 = 2;
    private int score;
    /**
     * board[slot][seat] gives 17 slots for each of 4 seats. Slots below columnHeights[seat] hold
     * melds; slot 16 takes the extra tile.
     */
    private int[][] board = new int[17][4];
    private int animStep = 0;
    /**
     * allTiles[0] is the discard count, and the discards sit at indices 1 to count.
     */
    private int[] allTiles = new int[90];
    private int[] columnHeights = new int[4];
    private boolean canRaise;
    private boolean pendingCall;
    private boolean canLower;
    private boolean locked;
    private boolean canBonus;
    private int discardSlot;
    private int activeSlot;
    private int drawCount;
    private int currentSeat;
    private int cursorIndex;
    private int claimed;
    private int cursorCol;
    private int lastSelected = -1;
    private int[] buttonStates = new int[5];
    private int kongCount = 0;
    private int itemCount;
    private int pageIndex = 0;
    /**
     * This table is static, so it is shared by every instance. Column 0 is each seat's sprite base
     * used by drawArrows.
     */
    private static int[][] pieceTable = new int[][]{{0, 0, 0, 0, 0, 0},
            {1, 0, 0, 0, 0, 0},
            {2, 0, 0, 0, 0, 0},
            {3, 0, 0, 0, 0, 0}
    };

    private boolean finished2 = false;
    private int actionTimer = 0;
    private int fadeTimer = 5;
    private int[] flags2 = {0, 0, 0, 0};
    private int retryCount = 0;
    private int animFrame = 0;
    private static int[] levelCounts = new int[3];
    private boolean animating;
    private int lastSeat;
    private int actionType;
    private int idleCounter;
    private boolean isPaused;
    private int[][] board2;
    private int steps;
    private boolean autoPlay;
    private boolean exitRequested;
    private static TileAnalyzer engine;
    private int mode;
    private int bonusLevel;
    private boolean discardPending;
    private int lastDiscardTile;
    private boolean isDrawing;
    private boolean doubled;
    private boolean isSummaryShown;
    private MenuScreen currentScreen;


    private void runStateMachine() {
        while (true) {
            // State 8 swallows the first two key presses, and the third shows the message and
            // returns to state 5. Keys are cleared on every pass either way.
            if (state == 8) {
                if (BaseCanvas.keyAction != 0 || softKey != 0) {
                    if (retryCount < 2) {
                        ++retryCount;
                    } else {
                        showMessage("選單", "資訊");
                        state = 5;
                        retryCount = 0;
                        // With autoPlay on and canBonus off, a confirm is queued and handled at
                        // once by a recursive pass.
                        if (!canBonus && autoPlay) {
                            BaseCanvas.keyAction = 8;
                            this.runStateMachine();
                        }
                    }
                }

                BaseCanvas.clearKeys();
            }

            // Only the soft keys -6 and -7 go on to the menu handling. Anything else falls through
            // to the per-state handling below.
            if (softKey != -6 && softKey != -7) {
                break;
            }

            switch (state) {
                case 5:
                    // -6 opens the menu only while state2 is 5. -7 enters state 8 only with
                    // currentSeat 0, claimed 1, and canRaise and locked both false.
                    if (softKey != -6 || state2 != 5) {
                        if (softKey == -7 && state2 == 5 && !canRaise && !locked && claimed == 1 && currentSeat == 0) {
                            state = 8;
                            showMessage("", "資訊");
                        }

                        BaseCanvas.clearKeys();
                        break;
                    }

                    GameState.enterState(1, (Callback) null);
                    SoundPlayer.stopCurrent();
                    // The screen id follows mode: 56 for mode 1 and 66 for mode 0. Any other mode
                    // reuses the previous currentScreen.
                    if (mode == 1) {
                        currentScreen = new MenuScreen(56);
                    } else if (mode == 0) {
                        currentScreen = new MenuScreen(66);
                    }

                    BaseCanvas.showScreen(currentScreen);
                    // Item 23 ends in state 10. Anything else resumes through GameState state 3.
                    if (currentScreen.currentItem() == 23) {
                        state = 10;
                        return;
                    }

                    GameState.enterState(3, (Callback) null);
                    SoundPlayer.stopCurrent();
                    // With autoPlay on and canBonus off, the loop runs again with a confirm queued
                    // instead of returning.
                    if (!canBonus && autoPlay) {
                        BaseCanvas.keyAction = 8;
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
                if (state2 == 2) {
                    // The choice is taken only once GameState.ready is set and drawCount has
                    // reached 24.
                    if (GameState.ready && drawCount >= 24) {
                        switch (BaseCanvas.keyAction) {
                            case 2:
                                // bonusLevel cycles 0 to 3.
                                bonusLevel = ++bonusLevel % 4;
                                break;
                            case 5:
                                // Adding 4 before the modulo keeps the result non-negative, so 0
                                // becomes (-1 + 4) % 4 = 3.
                                bonusLevel = (--bonusLevel + 4) % 4;
                                break;
                            case 8:
                                state2 = 5;
                                actionTimer = 0;
                                break;
                        }

                        BaseCanvas.clearKeys();
                    }
                } else if (state2 != 11) {
                    if (state2 == 12) {
                        // Wait for the animation to finish, then hold for one second before
                        // switching to state 6.
                        if (!animating) {
                            BaseCanvas.pauseMillis(1000L);
                            GameState.enterState(4, (Callback) null);
                            state = 6;
                            blockSprites[5].play(0);
                        }
                    } else if (state2 == 1) {
                        // drawCount restarts from 0 whenever state2 is 1.
                        drawCount = 0;
                    } else if (!canRaise && !canBonus && !locked && !canLower && !pendingCall) {
                        if (state2 == 5) {
                            if (currentSeat == 0 && claimed == 1) {
                                switch (BaseCanvas.keyAction) {
                                    case 2:
                                        if (isPaused) {
                                            // only stop on tiles that have entries in board2
                                            for (int i = 0; i <= 16; ++i) {
                                                // Moving left wraps from the first free slot,
                                                // columnHeights[0], to 16. The loop is capped at 17
                                                // steps, so it ends even when no tile has entries in
                                                // board2.
                                                cursorIndex = cursorIndex > columnHeights[0] ? cursorIndex - 1 : 16;
                                                if (board2[board[cursorIndex][0]][0] > 0) {
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                        cursorIndex = cursorIndex > columnHeights[0] ? cursorIndex - 1 : 16;
                                        break;
                                    case 5:
                                        if (isPaused) {
                                            for (int i = 0; i <= 16; ++i) {
                                                // Moving right wraps from 16 back to the first free
                                                // slot.
                                                cursorIndex = cursorIndex < 16 ? cursorIndex + 1 : columnHeights[0];
                                                if (board2[board[cursorIndex][0]][0] > 0) {
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                        cursorIndex = cursorIndex < 16 ? cursorIndex + 1 : columnHeights[0];
                                        break;
                                    case 8:
                                        if (!autoPlay) {
                                            SoundPlayer.stopCurrent();
                                            blockSprites[8].play(1);
                                        }

                                        discardSlot = 0;
                                        // allTiles[0] counts the discards, which are stored from
                                        // index 1 on. The count is raised first and the tile
                                        // written at the new count. With 90 entries, at most 89
                                        // discards fit.
                                        allTiles[0] = allTiles[0] + 1;
                                        allTiles[allTiles[0]] = board[cursorIndex][0];
                                        idleCounter = 1;
                                        if (isPaused) {
                                            isPaused = false;
                                            autoPlay = true;
                                            flags2[0] = 1;
                                            SoundPlayer.stopCurrent();
                                            blockSprites[11].play(0);
                                        }

                                        engine.addEntry(currentSeat, board[cursorIndex][currentSeat]);
                                        // The tile in slot 16 fills the gap left by the discarded
                                        // tile.
                                        board[cursorIndex][0] = board[16][0];
                                        claimed = 0;
                                        sortRange(0, columnHeights[0], 15);
                                        lastDiscardTile = allTiles[allTiles[0]];
                                        discardPending = true;
                                        waitFrames();
                                        // When not on autoPlay, the flag in pieceTable column 1 is
                                        // dropped once countSafeColumns finds no safe column.
                                        if (pieceTable[currentSeat][1] == 1 && !autoPlay && countSafeColumns(currentSeat) < 1) {
                                            pieceTable[currentSeat][1] = 0;
                                        }

                                        cursorIndex = 16;
                                        int nextSeat;
                                        // After the player's discard, another seat may be
                                        // evaluated. When pieceTable[nextSeat][5] and [1] are both
                                        // 1, nothing happens once countSafeColumns reaches 6. At
                                        // exactly 5 it happens on an even randomInt(0, 10). Below
                                        // 5, a levelCounts[0] of 0 or 1 leaves it to randomInt(0,
                                        // 1) returning 0, and any other value always evaluates.
                                        if ((nextSeat = findFreeColumn()) != -1) {
                                            if (pieceTable[nextSeat][5] == 1 && pieceTable[nextSeat][1] == 1) {
                                                if (countSafeColumns(nextSeat) < 6) {
                                                    if (countSafeColumns(nextSeat) == 5) {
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
                                        // state2 has not become 12.
                                        if (state2 != 12 && !trySlideRight(-1) && !trySlideLeft(-1) && !tryPreemptiveMove()) {
                                            currentSeat++;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (lastSelected != -1) {
                            // choosing which pair of hand tiles goes with the last discard
                            if (BaseCanvas.keyAction == 2) {
                                // The cursor stays between 1 and buttonStates[0] - 1, so
                                // lastSelected + 1 always names a listed candidate.
                                lastSelected = lastSelected == 1 ? 1 : lastSelected - 1;
                            } else if (BaseCanvas.keyAction == 5) {
                                lastSelected = lastSelected == buttonStates[0] - 1 ? lastSelected : lastSelected + 1;
                            } else if (BaseCanvas.keyAction == 8) {
                                // allTiles[0] is the pile count, so the top discard is
                                // allTiles[allTiles[0]]. Read it before the pile shrinks below.
                                int discard = allTiles[allTiles[0]];
                                // Swap the first chosen tile into the first free slot, then the
                                // second into the slot after it. The second search starts one slot
                                // later so it never picks up the tile just moved.
                                for (int slot = columnHeights[0]; slot < 16; ++slot) {
                                    if (board[slot][0] == buttonStates[lastSelected]) {
                                        board[slot][0] = board[columnHeights[0]][0];
                                        break;
                                    }
                                }

                                for (int slot = columnHeights[0] + 1; slot < 16; ++slot) {
                                    if (board[slot][0] == buttonStates[lastSelected + 1]) {
                                        board[slot][0] = board[columnHeights[0] + 1][0];
                                        break;
                                    }
                                }

                                // The hand gains the discard, so the tile displaced from the third
                                // meld slot moves to slot 16 before the meld is written.
                                board[16][0] = board[columnHeights[0] + 2][0];
                                board[columnHeights[0]][0] = buttonStates[lastSelected];
                                board[columnHeights[0] + 1][0] = discard;
                                board[columnHeights[0] + 2][0] = buttonStates[lastSelected + 1];
                                // Three more slots now count as melded, and the discard leaves the
                                // pile.
                                columnHeights[0] += 3;
                                allTiles[0]--;
                                claimed = 1;
                                currentSeat = 0;
                                lastSelected = -1;
                                buttonStates[0] = 0;
                                state2 = 5;
                                // The sort reaches slot 16 here because slot 16 now holds a hand
                                // tile. After a plain discard the sort stops at 15.
                                sortRange(0, columnHeights[0], 16);
                                engine.clearFlag(currentSeat);
                                engine.computeBestScore(currentSeat, board, columnHeights);
                                // The flag in column 1 is set from engine flag 1, or else column 2
                                // from engine flag 2, and only while column 1 is not already set.
                                // A set column 1 raises pendingCall.
                                if (pieceTable[currentSeat][1] != 1) {
                                    if (engine.flags[currentSeat][1] == 1) {
                                        pieceTable[currentSeat][1] = 1;
                                    } else if (engine.flags[currentSeat][2] == 1) {
                                        pieceTable[currentSeat][2] = 1;
                                    }
                                }

                                if (pieceTable[currentSeat][1] == 1) {
                                    pendingCall = true;
                                    BaseCanvas.pauseMillis(100L);
                                }
                            }
                        }
                    } else {
                        // In the action bar, columns 0 to 4 are enabled by canRaise, locked,
                        // canLower, pendingCall and canBonus in that order. Column 5 is always
                        // enabled, so every skip ends there.
                        switch (BaseCanvas.keyAction) {
                            case 2:
                                // The checks run from 4 down to 0 in one pass, so a stretch of
                                // disabled columns is crossed in a single key press. A disabled
                                // column 0 wraps to 5.
                                --cursorCol;
                                if (cursorCol < 0) {
                                    cursorCol = 5;
                                }

                                if (cursorCol == 4 && !canBonus) {
                                    --cursorCol;
                                }

                                if (cursorCol == 3 && !pendingCall) {
                                    --cursorCol;
                                }

                                if (cursorCol == 2 && !canLower) {
                                    --cursorCol;
                                }

                                if (cursorCol == 1 && !locked) {
                                    --cursorCol;
                                }

                                if (cursorCol == 0 && !canRaise) {
                                    cursorCol = 5;
                                }
                                break;
                            case 5:
                                // The checks run from 0 up to 4 in one pass, and a disabled column
                                // 4 lands on 5.
                                ++cursorCol;
                                if (cursorCol > 5) {
                                    cursorCol = 0;
                                }

                                if (cursorCol == 0 && !canRaise) {
                                    ++cursorCol;
                                }

                                if (cursorCol == 1 && !locked) {
                                    ++cursorCol;
                                }

                                if (cursorCol == 2 && !canLower) {
                                    ++cursorCol;
                                }

                                if (cursorCol == 3 && !pendingCall) {
                                    ++cursorCol;
                                }

                                if (cursorCol == 4 && !canBonus) {
                                    cursorCol = 5;
                                }
                                break;
                            case 8:
                                if (cellMap != null) {
                                    cellMap = null;
                                }

                                this.lastSeat = 0;
                                // Columns 3 and 5 start no animation.
                                if (cursorCol != 5 && cursorCol != 3) {
                                    animating = true;
                                }

                                // pendingCall is read before all flags are cleared. flag4 decides
                                // whether cancelling at column 5 drops the flag further down.
                                boolean flag4 = pendingCall;
                                pendingCall = false;
                                canLower = false;
                                canRaise = false;
                                locked = false;
                                canBonus = false;
                                if (cursorCol == 0) {
                                    blockSprites[1].play(1);
                                    // look for hand tiles that form a run with the last discard
                                    int meldNow = 1;
                                    int tileValue;
                                    // Only values below 30 take part in runs. The last digit is
                                    // the rank, from 0 to 8, and each guard keeps the run inside
                                    // one group of ten. For example, 18 never looks for 19, and 20
                                    // never looks for 18 or 19.
                                    if ((tileValue = allTiles[allTiles[0]]) < 30) {
                                        int twoBelow = 0;
                                        int oneBelow = 0;
                                        int oneAbove = 0;
                                        int twoAbove = 0;
                                        for (int slot = columnHeights[0]; slot < 16; ++slot) {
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

                                        // Only one run is formed at once, and only when no other
                                        // run also fits. Otherwise the candidates go to the picker
                                        // and meldNow drops to 0.
                                        if ((twoBelow & oneBelow) != 0) {
                                            if (oneAbove == 0) {
                                                removeFromColumn(0, tileValue - 2, tileValue - 1);
                                                board[columnHeights[0]][0] = tileValue - 2;
                                                board[columnHeights[0] + 1][0] = tileValue - 1;
                                                board[columnHeights[0] + 2][0] = tileValue;
                                            } else {
                                                // more than one run fits; the player picks one
                                                buttonStates[0] = 3;
                                                buttonStates[1] = tileValue - 2;
                                                buttonStates[2] = tileValue - 1;
                                                buttonStates[3] = tileValue + 1;
                                                if (twoAbove != 0) {
                                                    ++buttonStates[0];
                                                    buttonStates[4] = tileValue + 2;
                                                }

                                                meldNow = 0;
                                            }
                                        } else if ((oneBelow & oneAbove) != 0) {
                                            if (twoAbove == 0) {
                                                removeFromColumn(0, tileValue - 1, tileValue + 1);
                                                board[columnHeights[0]][0] = tileValue - 1;
                                                board[columnHeights[0] + 1][0] = tileValue;
                                                board[columnHeights[0] + 2][0] = tileValue + 1;
                                            } else {
                                                buttonStates[0] = 3;
                                                buttonStates[1] = tileValue - 1;
                                                buttonStates[2] = tileValue + 1;
                                                buttonStates[3] = tileValue + 2;
                                                meldNow = 0;
                                            }
                                        } else if ((oneAbove & twoAbove) != 0) {
                                            removeFromColumn(0, tileValue + 1, tileValue + 2);
                                            board[columnHeights[0]][0] = tileValue;
                                            board[columnHeights[0] + 1][0] = tileValue + 1;
                                            board[columnHeights[0] + 2][0] = tileValue + 2;
                                        }
                                    }

                                    // A formed run takes three slots, removes the discard from the
                                    // pile, and gives seat 0 the turn with state2 at 5.
                                    if (meldNow != 0) {
                                        columnHeights[0] += 3;
                                        sortHandTiles(0, columnHeights[0]);
                                        claimed = 1;
                                        allTiles[0] = allTiles[0] - 1;
                                        currentSeat = 0;
                                        state2 = 5;
                                    }

                                    // While candidates wait for a choice, input goes to the
                                    // picker, starting at the first pair.
                                    if (buttonStates[0] != 0) {
                                        lastSelected = 1;
                                    } else {
                                        lastSelected = -1;
                                    }

                                    actionType = 0;
                                    if (lastSelected == -1) {
                                        engine.clearFlag(currentSeat);
                                        engine.computeBestScore(currentSeat, board, columnHeights);
                                        if (pieceTable[currentSeat][1] != 1) {
                                            if (engine.flags[currentSeat][1] == 1) {
                                                pieceTable[currentSeat][1] = 1;
                                            } else if (engine.flags[currentSeat][2] == 1) {
                                                pieceTable[currentSeat][2] = 1;
                                            }
                                        }

                                        if (pieceTable[currentSeat][1] == 1) {
                                            pendingCall = true;
                                            BaseCanvas.pauseMillis(100L);
                                        }
                                    }
                                } else {
                                    // Passing while claimed is 0 hands the turn on, wrapping from
                                    // seat 3 to seat 0.
                                    if (cursorCol == 5 && claimed == 0) {
                                        currentSeat = currentSeat >= 3 ? 0 : currentSeat + 1;
                                    } else {
                                        if (cursorCol != 3 && cursorCol != 5 && cursorCol != 4) {
                                            blockSprites[1].play(1);
                                        }

                                        if (cursorCol == 1) {
                                            takeTile(0);
                                            actionType = 1;
                                            engine.clearFlag(currentSeat);
                                            engine.computeBestScore(currentSeat, board, columnHeights);
                                            if (pieceTable[currentSeat][1] != 1) {
                                                if (engine.flags[currentSeat][1] == 1) {
                                                    pieceTable[currentSeat][1] = 1;
                                                } else if (engine.flags[currentSeat][2] == 1) {
                                                    pieceTable[currentSeat][2] = 1;
                                                }
                                            }

                                            if (pieceTable[currentSeat][1] == 1) {
                                                pendingCall = true;
                                                BaseCanvas.pauseMillis(100L);
                                            }
                                        } else if (cursorCol == 2 && claimed == 0) {
                                            placeTile(0);
                                            actionType = 2;
                                        } else if (cursorCol == 2 && claimed == 1) {
                                            declareMeld(0);
                                            actionType = 7;
                                        } else if (cursorCol == 3 && claimed == 1) {
                                            isPaused = true;
                                            // This is a snapshot of seat 0's 17 slots. Each trial
                                            // below changes the board, so the snapshot is restored
                                            // before every trial and once more after the last.
                                            int[] preExmTiles = new int[17];
                                            for (int i = 0; i < 17; ++i) {
                                                preExmTiles[i] = board[i][0];
                                            }

                                            // try each hand tile as the discard and evaluate what remains
                                            for (int i1 = columnHeights[0]; i1 < 17; ++i1) {
                                                for (int slot = 0; slot < 17; ++slot) {
                                                    board[slot][0] = preExmTiles[slot];
                                                }

                                                // steps holds the tile under trial while
                                                // countSafeColumns(0) runs. Slot 16 fills its place,
                                                // as in a real discard.
                                                steps = board[i1][0];
                                                board[i1][0] = board[16][0];
                                                sortRange(0, columnHeights[0], 15);
                                                countSafeColumns(0);
                                            }

                                            for (int i1 = 0; i1 < 17; ++i1) {
                                                board[i1][0] = preExmTiles[i1];
                                            }

                                            // If the tile under the cursor got no entries from the
                                            // trials, move left to one that did.
                                            if (board2[board[cursorIndex][0]][0] == 0) {
                                                for (int i = 0; i <= 16; ++i) {
                                                    cursorIndex = cursorIndex > columnHeights[0] ? cursorIndex - 1 : 16;
                                                    if (board2[board[cursorIndex][0]][0] > 0) {
                                                        break;
                                                    }
                                                }
                                            }
                                        } else if (cursorCol == 5 && claimed == 1 && flag4) {
                                            pieceTable[0][1] = 0;
                                            engine.clearFlag(0);
                                        }
                                    }

                                    // A state2 of 11 is kept; any other value returns to 5.
                                    if (state2 != 11) {
                                        state2 = 5;
                                    }

                                    // Column 4 picks its sound and actionType, 8 or 4, by claimed,
                                    // then evaluates seat 0.
                                    if (cursorCol == 4) {
                                        SoundPlayer.stopCurrent();
                                        if (claimed == 1) {
                                            blockSprites[10].play(1);
                                        } else {
                                            blockSprites[2].play(1);
                                        }

                                        if (claimed == 1) {
                                            actionType = 8;
                                        } else {
                                            actionType = 4;
                                        }

                                        evaluateSeat(0);
                                    }
                                }

                                // Every confirm resets the cursor to column 5 and fadeTimer to 5.
                                cursorCol = 5;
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
                // In state 6, the -6 soft key acts as confirm.
                if (softKey == -6) {
                    BaseCanvas.keyAction = 8;
                }

                switch (BaseCanvas.keyAction) {
                    case 1:
                        if (pageIndex >= 1) {
                            --pageIndex;
                        }
                        break;
                    case 6:
                        // Pages hold three items, and two items are not counted. With itemCount 8,
                        // pageIndex reaches 2, since 6 >= 3 and 6 >= 6 but not 6 >= 9.
                        if (itemCount - 2 >= 3 * (pageIndex + 1)) {
                            ++pageIndex;
                        }
                        break;
                    case 8:
                        if (GameState.ready) {
                            // While doubled is set, the first confirm only shows the summary and
                            // clears doubled. The next confirm leaves for state 7.
                            if (!doubled) {
                                if (mode == 0 && activeSlot == 0) {
                                    isDrawing = true;
                                }

                                pageIndex = 0;
                                animFrame = 0;
                                state = 7;
                                exitRequested = true;
                                finished2 = true;
                            } else {
                                isSummaryShown = true;
                                doubled = false;
                            }
                        } else {
                            if (mode == 0 && activeSlot == 0) {
                                isDrawing = true;
                            }

                            pageIndex = 0;
                            animFrame = 0;
                            state = 7;
                            exitRequested = true;
                            finished2 = true;
                        }
                    // case 8 falls through to default, which does nothing.
                    default:
                }

                BaseCanvas.clearKeys();
        }
    }

    public final void initArrays() {
        sprites = new Sprite[31];
        animations = new Sprite[17];
    }

    public static void placeTiles(int[][] indices, int mode, Callback cb) {
        // All 17 animation slots are nulled first. Mode 1 then loads indices[0][0], mode 2 loads
        // indices[1..3][0] plus each one's +9 variant, and mode 3 loads 0 to 15. For mode 2,
        // indices needs at least four rows.
        clearTiles(-1);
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

        // Slot 8 is loaded whatever the mode.
        GameState.createSprite(animations, 8, SpriteData.npcNames[8], SpriteData.npcFrameRects[8], null);
    }

    private static void clearTiles(int value) {
        for (int i = 0; i < 17; ++i) {
            animations[i] = null;
        }

    }

    public final String getTitle() {
        return labels[0];
    }

    public final void loadMidi(Callback cb) {
        blockSprites = RecordStore.readSounds("mid", cb);
    }

    public final void loadStrings(Callback cb) {
        labels = RecordStore.readStrings("strc", cb);
    }

    public final void startMusic() {
        blockSprites[0].play(0);
    }

    /**
     * The state parameter hides the static field. An animated seat uses the sprite 9 past its base
     * in pieceTable[seat][0]. frame % 4 < 2 switches every two frames, so states 0 and 9 show
     * frames 0 and 1, and state 1 shows frames 2 and 3. Any other state draws nothing for an
     * animated seat.
     */
    private void drawArrows(Graphics g, boolean animate, int state, int count, int frame) {
        // Seat 3 is drawn on the left at -54. It is animated when count is 3, or in state 9 unless
        // activeSlot is 3.
        if (animate && count == 3 || animate && state == 9 && activeSlot != 3) {
            if (state != 0 && state != 9) {
                if (state == 1) {
                    animations[pieceTable[3][0] + 9].draw(g, frame % 4 < 2 ? 2 : 3, GameState.originX - 54, GameState.originY + 12);
                }
            } else {
                animations[pieceTable[3][0] + 9].draw(g, frame % 4 < 2 ? 0 : 1, GameState.originX - 54, GameState.originY + 12);
            }
        } else {
            animations[pieceTable[3][0]].draw(g, 1, GameState.originX - 54, GameState.originY + 12);
        }

        // Seat 1 is drawn on the right at +150, under the same rule with count 1 and activeSlot 1.
        if (animate && count == 1 || animate && state == 9 && activeSlot != 1) {
            if (state != 0 && state != 9) {
                if (state == 1) {
                    animations[pieceTable[1][0] + 9].draw(g, frame % 4 < 2 ? 2 : 3, GameState.originX + 150, GameState.originY + 12);
                }
            } else {
                animations[pieceTable[1][0] + 9].draw(g, frame % 4 < 2 ? 0 : 1, GameState.originX + 150, GameState.originY + 12);
            }
        } else {
            animations[pieceTable[1][0]].draw(g, 1, GameState.originX + 150, GameState.originY + 12);
        }
    }

    private void drawSlotCounts(Graphics g, int slot) {
        BaseCanvas.drawPanel(g, sprites[3], 0, GameState.originX, GameState.originY + 60, 240, 72);
        sprites[3].draw(g, 9, GameState.originX + 6, GameState.originY + 60);
        sprites[3].draw(g, 10, GameState.originX + 84, GameState.originY + 60);
        // left offset that centres the row of tiles
        int x = 0;
        // x equals 98 - 14 * n for n from 1 to 9 entries. Tiles sit at x + 28 * i, so the row's
        // midpoint is always x + 14 * (n + 1) = 112 from originX. For example, one tile sits at 84
        // + 28 = 112. Counts outside 1 to 9 keep x at 0.
        if (board2[board[slot][0]][0] == 1) {
            x = 84;
        } else if (board2[board[slot][0]][0] == 2) {
            x = 70;
        } else if (board2[board[slot][0]][0] == 3) {
            x = 56;
        } else if (board2[board[slot][0]][0] == 4) {
            x = 42;
        } else if (board2[board[slot][0]][0] == 5) {
            x = 28;
        } else if (board2[board[slot][0]][0] == 6) {
            x = 14;
        } else if (board2[board[slot][0]][0] == 7) {
            x = 0;
        } else if (board2[board[slot][0]][0] == 8) {
            x = -14;
        } else if (board2[board[slot][0]][0] == 9) {
            x = -28;
        }

        // board2[tile][0] is the entry count, and the entries sit at 1 to count.
        for (int i = 1; i <= board2[board[slot][0]][0]; ++i) {
            drawTile(g, board2[board[slot][0]][i], GameState.originX + x + (i * 14 << 1), GameState.originY + 96, 10);
        }

    }
}
