/*
 * Picks which tile a player should give up from a grid of tile values, and keeps per-player
 * discard lists and flags. chooseDiscard copies the player's column from rows startRows[player] to
 * 16 and sorts it. It then scores the hand under four grouping orders using the mark helpers,
 * keeps the best order and adds pair marks. From how many tiles stay weakly grouped it sets flags,
 * and the lowest-marked tile is the default answer. Lists filled by recordDiscard can steer the
 * choice to another tile, and tickTimeBank works only on GameState's static counters.
 */
package unnamed;

public final class TileAnalyzer {
    /**
     * Row p starts with p in column 0. Columns 1 to 3 are flags that chooseDiscard reads or
     * sets.
     */
    public int[][] flags = new int[][]{{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    /**
     * Per player, these hold the tile values passed to recordDiscard, in order. discardCounts[p]
     * tells how many entries of discards[p] are filled, and chooseDiscard reads both.
     */
    private int[][] discards = new int[4][25];
    private int[] discardCounts = new int[4];
    /** Time won by the player's last challenge win, in 100 ms ticks. */
    public int reward;

    public TileAnalyzer() {
    }

    /**
     * One 100 ms tick of the challenge's time bank; does nothing once it is 0. lowestTimeBank is
     * kept no greater than the bank and no less than 0.
     */
    public static void tickTimeBank() {
        // For example, bank 3 with lowest 3 becomes 2 and 2, while bank 5 with lowest 2 becomes 4
        // and leaves lowest at 2.
        if (GameState.timeBank <= 0) {
            return;
        }
        --GameState.timeBank;
        if (GameState.lowestTimeBank > GameState.timeBank && --GameState.lowestTimeBank < 0) {
            GameState.lowestTimeBank = 0;
        }
    }

    /**
     * Only column 1 is reset here, and nothing in this class resets column 2.
     */
    public final void clearReady(int player) {
        this.flags[player][1] = 0;
    }

    /**
     * Returns a row index between startRows[player] and 16 of the tile to discard for this player.
     * Along the way it may set flags[player][1] or flags[player][2] to 1; it never sets them back
     * to 0.
     */
    public final int chooseDiscard(int player, int[][] tiles, int[] startRows) {
        // Rows startRows[player] through 16 inclusive form the hand, so a start row of 4 gives 13
        // tiles.
        int count = 17 - startRows[player];
        int[] marks = new int[count];
        int[] hand = new int[count];
        int[] altMarks = new int[count];
        int[] work = new int[count];
        int[] original = new int[count];
        int bestTotal = 0;
        int altTotal = 0;

        for (int row = startRows[player]; row <= 16; ++row) {
            hand[row - startRows[player]] = tiles[row][player];
        }

        // Sort the hand ascending
        int last = count - 1;
        // This is an exchange sort. The later searches rely on equal values lying side by side, so
        // every copy of a value is reached from its first index plus its count.
        for (int i = 0; i < last; ++i) {
            for (int j = i + 1; j < last + 1; ++j) {
                if (hand[i] > hand[j]) {
                    int swap = hand[i];
                    hand[i] = hand[j];
                    hand[j] = swap;
                }
            }
        }

        for (int row = startRows[player]; row <= 16; ++row) {
            work[row - startRows[player]] = hand[row - startRows[player]];
        }

        for (int row = startRows[player]; row <= 16; ++row) {
            // original keeps the sorted hand, so each later trial and the final rerun start from
            // the same values.
            original[row - startRows[player]] = hand[row - startRows[player]];
        }

        // Try four grouping orders and keep the one with the highest mark total
        markSequences(hand, marks);
        markTriplets(hand, marks);
        for (int i = 0; i < count; ++i) {
            bestTotal += marks[i];
        }

        // Worked example with [11,12,13,13,13]. Sequences first gives 11,12,13 mark 4 and the last
        // two 13s mark 3, a total of 18. Triplets first gives the three 13s mark 5 and finds no
        // free 13 for a sequence, a total of 15, so order 0 is kept.
        int bestOrder = 0;
        markTriplets(work, altMarks);
        markSequences(work, altMarks);
        for (int i = 0; i < count; ++i) {
            altTotal += altMarks[i];
        }

        // A later order replaces the current one only with a strictly higher total, so ties keep
        // the earlier order.
        if (altTotal > bestTotal) {
            bestTotal = altTotal;
            bestOrder = 1;
        }

        int reverseTotal = 0;
        int[] reverseMarks = new int[count];
        for (int row = startRows[player]; row <= 16; ++row) {
            work[row - startRows[player]] = original[row - startRows[player]];
        }

        // Searching from the high end can leave a different tile free. For example, [11,12,13,14]
        // groups 12,13,14 and leaves 11 instead of 14.
        markReverseSequences(work, reverseMarks);
        markTriplets(work, reverseMarks);
        for (int i = 0; i < count; ++i) {
            reverseTotal += reverseMarks[i];
        }

        if (reverseTotal > bestTotal) {
            bestTotal = reverseTotal;
            bestOrder = 2;
        }

        int reverseAltTotal = 0;
        int[] reverseAltMarks = new int[count];
        for (int row = startRows[player]; row <= 16; ++row) {
            work[row - startRows[player]] = original[row - startRows[player]];
        }

        markTriplets(work, reverseAltMarks);
        markReverseSequences(work, reverseAltMarks);
        for (int i = 0; i < count; ++i) {
            reverseAltTotal += reverseAltMarks[i];
        }

        if (reverseAltTotal > bestTotal) {
            bestOrder = 3;
        }

        // Order 0's marks are already in marks, so only the other orders are rerun, on a fresh
        // mark array over the sorted hand.
        if (bestOrder != 0) {
            marks = new int[count];

            for (int row = startRows[player]; row <= 16; ++row) {
                hand[row - startRows[player]] = original[row - startRows[player]];
            }

            switch (bestOrder) {
                case 0:
                    markSequences(hand, marks);
                    markTriplets(hand, marks);
                    break;
                case 1:
                    markTriplets(hand, marks);
                    markSequences(hand, marks);
                    break;
                case 2:
                    markReverseSequences(hand, marks);
                    markTriplets(hand, marks);
                    break;
                case 3:
                    markTriplets(hand, marks);
                    markReverseSequences(hand, marks);
                    break;
                default:
                    break;
            }
        }

        // Pair remaining tiles with a neighbouring value
        for (int i = 0; i < hand.length - 1; ++i) {
            // Mark 2 goes to an unmarked tile below 30 whose last digit is 1 to 7, paired with the
            // first unmarked tile one value higher; for example, leftover 14 and 15 both get 2.
            // The loop stops before the last index, so the last tile can only ever be a partner.
            if (marks[i] == 0 && hand[i] < 30 && hand[i] % 10 > 0 && hand[i] % 10 < 8) {
                boolean found = false;
                int matches = countValue(hand, hand[i] + 1, i, hand.length - 1);
                if (matches >= 1) {
                    int first = findIndexForward(hand, hand[i] + 1, i, hand.length - 1);
                    int partner = first;

                    for (int j = first; j < first + matches; ++j) {
                        if (marks[j] == 0) {
                            partner = j;
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        marks[i] = 2;
                        marks[partner] = 2;
                    }
                }
            }
        }

        // Pair remaining tiles at the edges or with a one-value gap
        for (int i = 0; i < hand.length - 1; ++i) {
            if (marks[i] == 0) {
                // For values ending in 0 or 7, the code first tries a partner one value higher and
                // gives both mark 1. If any tile of that value exists, even if all are marked, the
                // gap attempt is skipped. Only values ending in 0 then try a partner two higher,
                // for example 20 with 22.
                if (hand[i] < 30 && hand[i] % 10 == 0 || hand[i] % 10 == 7) {
                    boolean found = false;
                    int matches = countValue(hand, hand[i] + 1, i, hand.length - 1);
                    if (matches >= 1) {
                        int first = findIndexForward(hand, hand[i] + 1, i, hand.length - 1);
                        int partner = first;

                        for (int j = first; j < first + matches; ++j) {
                            if (marks[j] == 0) {
                                partner = j;
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            marks[i] = 1;
                            marks[partner] = 1;
                        }
                        continue;
                    }

                    int gapMatches;
                    if (hand[i] % 10 == 0 && (gapMatches = countValue(hand, hand[i] + 2, i, hand.length - 1)) >= 1) {
                        int first = findIndexForward(hand, hand[i] + 2, i, hand.length - 1);
                        int partner = first;

                        for (int j = first; j < first + gapMatches; ++j) {
                            if (marks[j] == 0) {
                                partner = j;
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            marks[i] = 1;
                            marks[partner] = 1;
                        }
                    }
                } else if (hand[i] < 30 && hand[i] % 10 < 7) {
                    boolean found = false;
                    int matches = countValue(hand, hand[i] + 2, i, hand.length - 1);
                    if (matches >= 1) {
                        int first = findIndexForward(hand, hand[i] + 2, i, hand.length - 1);
                        int partner = first;

                        for (int j = first; j < first + matches; ++j) {
                            if (marks[j] == 0) {
                                partner = j;
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            marks[i] = 1;
                            marks[partner] = 1;
                        }
                    }
                }
            }
        }

        // Marks run from 0 to 6, with one counter each. loose counts tiles that are in no triplet
        // or sequence, which means marks 0 to 3.
        int[] markCounts = new int[7];

        for (int i = 0; i < count; ++i) {
            ++markCounts[marks[i]];
        }

        int loose = markCounts[0] + markCounts[1] + markCounts[2] + markCounts[3];

        // Only loose totals of 2, 5 and 8 set a flag. Column 1 is set for 2 loose tiles, or for 5
        // when same-value pairs combine with other pairs; column 2 is set for the other listed
        // layouts of 5 and 8. For example, the 5 loose tiles 22,22,14,15,19 give markCounts[3] = 2
        // and markCounts[2] = 2, which sets column 1.
        if (loose <= 8) {
            if (loose == 2) {
                this.flags[player][1] = 1;
            } else if (loose == 5) {
                if (markCounts[3] == 4) {
                    this.flags[player][1] = 1;
                } else if (markCounts[3] == 2 && markCounts[2] >= 2) {
                    this.flags[player][1] = 1;
                } else if (markCounts[3] == 2 && markCounts[1] >= 2) {
                    this.flags[player][1] = 1;
                } else if (markCounts[3] == 2) {
                    this.flags[player][2] = 1;
                } else if (markCounts[1] + markCounts[2] >= 2) {
                    this.flags[player][2] = 1;
                }
            } else if (loose == 8) {
                if (markCounts[3] == 6) {
                    this.flags[player][2] = 1;
                } else if (markCounts[3] == 4 && markCounts[2] >= 2) {
                    this.flags[player][2] = 1;
                } else if (markCounts[3] == 4 && markCounts[1] >= 2) {
                    this.flags[player][2] = 1;
                } else if (markCounts[3] == 2 && markCounts[2] + markCounts[1] >= 4) {
                    this.flags[player][2] = 1;
                }
            }
        }

        // Sort tiles by mark descending so the least useful tile ends up last
        for (int i = hand.length - 2; i >= 0; --i) {
            for (int j = hand.length - 1; j >= i + 1; --j) {
                if (marks[i] < marks[j]) {
                    int swap = marks[i];
                    marks[i] = marks[j];
                    marks[j] = swap;
                    swap = hand[i];
                    hand[i] = hand[j];
                    hand[j] = swap;
                }
            }
        }

        int result = findRowOfValue(player, hand[count - 1], startRows[player], 16, tiles);
        boolean noOtherFlagged = true;
        // The discard lists are consulted only when this player's column-3 flag is 1 and some other
        // player's column-1 flag is set.
        if (this.flags[player][3] == 1) {
            for (int other = 0; other <= 3; ++other) {
                if (other != player && this.flags[other][1] == 1) {
                    noOtherFlagged = false;
                    break;
                }
            }
        }

        if (noOtherFlagged) {
            return result;
        }

        // listed is indexed by tile value, so every recorded value must lie in 0 to 36.
        // listedCount counts every recorded entry, repeats included, so listedValues may be longer
        // than valueCount; only its first valueCount entries are read.
        int[] listed = new int[37];
        int listedCount = 0;

        for (int other = 0; other <= 3; ++other) {
            if (other != player && this.flags[other][1] == 1) {
                for (int j = 0; j < discardCounts[other]; ++j) {
                    listed[discards[other][j]] = 1;
                    ++listedCount;
                }
            }
        }

        int[] listedValues = new int[listedCount];
        int valueCount = 0;

        for (int value = 0; value < 37; ++value) {
            if (listed[value] == 1) {
                listedValues[valueCount] = value;
                ++valueCount;
            }
        }

        boolean resultUnlisted = true;

        for (int k = 0; k < valueCount; ++k) {
            if (listedValues[k] == tiles[result][player]) {
                resultUnlisted = false;
                break;
            }
        }

        // If the default tile's value is in none of the lists, the hand is scanned from its
        // lowest-marked end for the first tile whose value is listed, and that tile's row is
        // returned. If no hand tile is listed, the default stands, and a default that is already
        // listed is kept as well.
        if (resultUnlisted) {
            boolean unlisted = true;

            for (int idx = count - 1; idx >= 0; --idx) {
                for (int k = 0; k < valueCount; ++k) {
                    if (listedValues[k] == hand[idx]) {
                        unlisted = false;
                        break;
                    }
                }

                if (!unlisted) {
                    return findRowOfValue(player, hand[idx], startRows[player], 16, tiles);
                }
            }

            return result;
        }

        return result;
    }

    /**
     * Scans left to right over unmarked tiles: three equal values get 6 if they are 30 or more and
     * 5 otherwise, and two equal values get 3. On a sorted array, 22,22,22,22 becomes 5,5,5,0.
     * Only mark 0 is ever overwritten, and the array passed in is the one returned.
     */
    private static int[] markTriplets(int[] values, int[] marks) {
        for (int i = 0; i < values.length; ++i) {
            if (i <= values.length - 3 && marks[i] == 0 && marks[i + 1] == 0 && marks[i + 2] == 0 && values[i] == values[i + 1] && values[i] == values[i + 2] && values[i] >= 30) {
                marks[i] = 6;
                marks[i + 1] = 6;
                marks[i + 2] = 6;
            } else if (i <= values.length - 3 && marks[i] == 0 && marks[i + 1] == 0 && marks[i + 2] == 0 && values[i] == values[i + 1] && values[i] == values[i + 2]) {
                marks[i] = 5;
                marks[i + 1] = 5;
                marks[i + 2] = 5;
            } else if (i <= values.length - 2 && marks[i] == 0 && marks[i + 1] == 0 && values[i] == values[i + 1]) {
                marks[i] = 3;
                marks[i + 1] = 3;
            }
        }

        return marks;
    }

    /**
     * For each unmarked tile below 30, looks later in the array for unmarked tiles of value + 1
     * and value + 2 and marks all three 4. The searches start at i and rely on the sorted order,
     * so matching values sit together. For example, [11,12,13,14] marks 11,12,13 and leaves 14.
     */
    private int[] markSequences(int[] values, int[] marks) {
        for (int i = 0; i < values.length - 2; ++i) {
            if (marks[i] == 0 && values[i] < 30) {
                int foundSecond = 0;
                int foundThird = 0;
                int secondCount = countValue(values, values[i] + 1, i, values.length - 2);
                int thirdCount = countValue(values, values[i] + 2, i, values.length - 1);
                if (secondCount >= 1 && thirdCount >= 1) {
                    int second = findIndexForward(values, values[i] + 1, i, values.length - 2);
                    int third = findIndexForward(values, values[i] + 2, i, values.length - 1);

                    int j;
                    for (j = second; j < second + secondCount; ++j) {
                        if (marks[j] == 0) {
                            second = j;
                            foundSecond = 1;
                            break;
                        }
                    }

                    for (j = third; j < third + thirdCount; ++j) {
                        if (marks[j] == 0) {
                            third = j;
                            foundThird = 1;
                            break;
                        }
                    }

                    if (foundSecond != 0 && foundThird != 0) {
                        marks[i] = 4;
                        marks[second] = 4;
                        marks[third] = 4;
                    }
                }
            }
        }

        return marks;
    }

    /**
     * Mirrors markSequences from the high end: each unmarked tile below 30 looks back for unmarked
     * tiles of value - 1 and value - 2. The loop stops at index 2, since a lower tile has too few
     * tiles before it to form a group.
     */
    private int[] markReverseSequences(int[] values, int[] marks) {
        for (int i = values.length - 1; i > 1; --i) {
            if (marks[i] == 0 && values[i] < 30) {
                int foundSecond = 0;
                int foundThird = 0;
                int secondCount = countValueBackward(values, values[i] - 1, i - 1, 1);
                int thirdCount = countValueBackward(values, values[i] - 2, i - 2, 0);
                if (secondCount >= 1 && thirdCount >= 1) {
                    int second = findIndexBackward(values, values[i] - 1, i - 1, 1);
                    int third = findIndexBackward(values, values[i] - 2, i - 2, 0);

                    int j;
                    for (j = second; j > second - secondCount; --j) {
                        if (marks[j] == 0) {
                            second = j;
                            foundSecond = 1;
                            break;
                        }
                    }

                    for (j = third; j > third - thirdCount; --j) {
                        if (marks[j] == 0) {
                            third = j;
                            foundThird = 1;
                            break;
                        }
                    }

                    if (foundSecond != 0 && foundThird != 0) {
                        marks[i] = 4;
                        marks[second] = 4;
                        marks[third] = 4;
                    }
                }
            }
        }

        return marks;
    }

    /**
     * Returns the first index from from to to, inclusive, that holds value, or -1 if there is
     * none.
     */
    private static int findIndexForward(int[] values, int value, int from, int to) {
        for (int i = from; i <= to; ++i) {
            if (values[i] == value) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Counts the entries equal to value from from to to, inclusive; to must be a valid index.
     */
    public static int countValue(int[] values, int value, int from, int to) {
        int count = 0;

        for (int i = from; i <= to; ++i) {
            if (values[i] == value) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Returns the first index holding value while walking down from from to to, inclusive, or -1
     * if there is none.
     */
    private static int findIndexBackward(int[] values, int value, int from, int to) {
        for (int i = from; i >= to; --i) {
            if (values[i] == value) {
                return i;
            }
        }

        return -1;
    }

    private static int countValueBackward(int[] values, int value, int from, int to) {
        int count = 0;

        for (int i = from; i >= to; --i) {
            if (values[i] == value) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Returns the first row from startRow through 16 whose entry in the player's column equals
     * value, or -1; the scan always ends at row 16.
     */
    private static int findRowOfValue(int player, int value, int startRow, int endRow, int[][] tiles) {
        for (int row = startRow; row <= 16; ++row) {
            if (tiles[row][player] == value) {
                return row;
            }
        }

        return -1;
    }

    /**
     * Each player holds at most 25 discards; a 26th overflows the array.
     */
    public final void recordDiscard(int player, int tile) {
        discards[player][discardCounts[player]] = tile;
        ++discardCounts[player];
    }
}
