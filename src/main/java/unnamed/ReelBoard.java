/*
 * Runs a selection screen for eight entries, where the player picks up to three to fill slots 1 to
 * 3 of the static chosenOrder; slot 0 stays 0. runScreen polls keys every 100 ms and moves a
 * cursor over entries 0 to 7 and two extra items, 8 and 9. It also plays a slide animation by
 * stepping frame, which paint reads to place the entry's animation and the scrolling text panel.
 * Item 8 or key -6 fills empty slots through assignOrder, which copies one GameState.playerTable
 * row per slot into table, and then leaves for a new Assets screen. Item 9 or key -7 returns to
 * MenuScreen2.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ReelBoard extends BaseCanvas {
    private int[] selected = new int[3];
    /**
     * menuIndex is the entry shown, from 0 to 7. moveDir is -1 for a slide to the next entry and 1
     * for the previous one. selectedCount counts picks, from 0 to 3.
     */
    private int moveDir = 0, selectedCount = 0, menuIndex = 0;
    private boolean moving = false;
    /**
     * One flag per entry, true while that entry holds a slot in chosenOrder.
     */
    private boolean[] picked = new boolean[]{false, false, false, false, false, false, false, false};
    /**
     * Static, so the picks outlive this screen and are shared by every ReelBoard instance; -1
     * marks an empty slot.
     */
    private static int[] chosenOrder = {0, -1, -1, -1};
    private int frame;
    /**
     * Four rows of six values, one row per chosenOrder slot, copied from GameState.playerTable
     * when play starts.
     */
    private static int[][] table = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    private boolean done = false, quit = false;
    /**
     * cursor values 0 to 7 stand for entries, and 8 and 9 are the two command items handled under
     * FIRE. cursorLimit makes the cursor wrap through all ten positions.
     */
    private int cursor = 0, cursorLimit = 10;
    private TextLayout scroller;
    private String label = " ";

    public ReelBoard() {
        // Copies the first three counters, so the array returned must hold at least three values.
        int[] counters = MenuScreen2.getCounters();
        for (int i = 0; i < 3; i++) {
            selected[i] = counters[i];
        }
    }

    protected final void paint(Graphics g) {
        try {
            // draw animated screen
            int reel = this.menuIndex;
            boolean isMoving = this.moving;
            int step = this.frame;
            GameState.drawBackground(g);
            GameState.drawBorder(g);
            GameState.drawPanel(g);
            Assets.sprites[24].draw(g, 0, GameState.originX + 48, GameState.originY - 6);
            Assets.sprites[25].draw(g, 5, GameState.originX + 72, GameState.originY);
            // frame rises every 100 ms, so these two sprites swap frames every 200 ms. Example:
            // frame 5 gives 5 % 4 = 1, which draws frame 0 on the left and frame 1 on the right.
            Assets.sprites[11].draw(g, step % 4 < 2 ? 0 : 1, GameState.originX - 12, GameState.originY + 114);
            Assets.sprites[11].draw(g, step % 4 > 1 ? 0 : 1, GameState.originX + 120, GameState.originY + 114);
            int j;
            for (j = 0; j < 11; j++) {
                Assets.sprites[12].draw(g, 0, GameState.originX - 12 + j * 24, GameState.originY + 162);
            }
            Assets.sprites[20].draw(g, 0, GameState.originX + 12, GameState.originY + 162);
            Assets.sprites[22].draw(g, 0, GameState.originX - 12, GameState.originY - 12);
            Assets.sprites[22].draw(g, 1, GameState.originX + 192, GameState.originY - 12);
            if (!isMoving) {
                Assets.animations[reel].draw(g, 0, GameState.originX + 48, GameState.originY + 42);
                if (picked[reel]) {
                    Assets.animations[8].draw(g, 10, GameState.originX + 18, GameState.originY + 90);
                }
            } else {
                // During a slide, frame runs from 0 to 10. Steps 0 to 4 lower the animation 36 px
                // per step to offset 186. Steps 5 to 9 raise it back, from 186 at step 5 to 42 at
                // step 9. Step 10 draws nothing until moving is cleared.
                if (step <= 4) {
                    if (step > 0) {
                        Assets.sprites[20].draw(g, 1, GameState.originX + 36, GameState.originY + 162);
                    }
                    Assets.animations[reel].draw(g, 0, GameState.originX + 48, GameState.originY + 42 + step * 36);
                } else if (step <= 9) {
                    if (step <= 8) {
                        Assets.sprites[20].draw(g, 1, GameState.originX + 36, GameState.originY + 162);
                    }
                    Assets.animations[reel].draw(g, 0, GameState.originX + 48, GameState.originY + 42 + 180 - 36 * (step - 4));
                }
            }
            // draw scrolling string panel
            resetGraphics(g);
            setColor(g, 7256);
            g.fillRect(GameState.originX - 12, GameState.originY + 216, 264, 36);
            setColor(g, 0);
            for (j = 0; j < 11; j++) {
                Assets.sprites[10].draw(g, 3, GameState.originX - 12 + j * 24, GameState.originY + 198);
            }
            Assets.sprites[24].draw(g, 0, GameState.originX + 48 , GameState.originY + 186);
            if (!isMoving) {
                Assets.animations[8].draw(g, this.cursor, GameState.originX + 72, GameState.originY + 192);
            }
            setColor(g, 16777215);
            // Shifts the marquee left by scrollStep each frame; the loops below then extend the visible
            // substring on the right and trim characters scrolled past the left edge.
            scroller.textX -= scroller.scrollStep;
            scroller.room += scroller.scrollStep;
            // Example: with a scrollStep of 2 and a 12 px next character, room reaches 12 after
            // six frames, and lineEnd then moves one character right.
            while (scroller.lineEnd != scroller.text.length() && scroller.room >= font.stringWidth(scroller.text.substring(scroller.lineEnd, scroller.lineEnd + 1))) {
                scroller.room -= font.stringWidth(scroller.text.substring(scroller.lineEnd, scroller.lineEnd + 1));
                scroller.lineEnd++;
            }
            while (scroller.textX < scroller.leftEdge) {
                // When only the last character is left, the text restarts from its first character
                // at the right edge of the box (leftEdge + maxWidth).
                if (scroller.lineStart + 1 == scroller.text.length()) {
                    scroller.lineStart = 0;
                    scroller.lineEnd = 1;
                    scroller.room = 0;
                    scroller.textX = scroller.leftEdge + scroller.maxWidth - font.stringWidth(scroller.text.substring(scroller.lineStart, scroller.lineEnd));
                    break;
                }
                scroller.textX += font.stringWidth(scroller.text.substring(scroller.lineStart, scroller.lineStart + 1));
                scroller.lineStart++;
            }
            if (scroller.text != null) {
                drawString(g, scroller.text.substring(scroller.lineStart, scroller.lineEnd), GameState.originX + scroller.textX, GameState.originY + scroller.textY);
            }
            GameState.drawSoftKeys(g);
     } catch (Exception e) {}
        // The soft keys are drawn again after the try, so they still appear when the drawing above
        // throws and skips the rest of the frame.
        setColor(g, 65280);
        GameState.drawSoftKeys(g);
    }

    protected final BaseCanvas runScreen() {
        int j, k;
        Assets.sounds[9].play(0);
        setSoftKeys("\u958b\u6230", "\u8fd4\u56de");
        scroller = new TextLayout(4);
        // Strings 14 to 21 hold the texts for entries 0 to 7, read as menuIndex + 14, so the
        // screen opens with entry 0's text.
        String str = Assets.strings[14];
        TextLayout.layoutText(str, 252, -12, 222);
        do {
            // done and quit are checked at the top of each pass, so a key that sets either one
            // leaves the screen on the next pass.
            if (this.done) {
                GameMenuScreen.persistScores(false);
                SoundPlayer.stopCurrent();
                Assets.state = 0;
                return new Assets();
            } else if (this.quit) {
                SoundPlayer.stopCurrent();
                GameState.loadSheets(1, null);
                return new MenuScreen2(0);
            } else {
                if (this.moving) {
                    // The slide runs synchronously: five ticks out, the index change, then five
                    // ticks back, keeping frame within 0 to 10 for paint.
                    this.frame = 0;
                    j = 0;
                    while (j <= 4) {
                        sleep(100);
                        this.frame++;
                        j++;
                    }
                    // Example: moveDir 1 at menuIndex 0 gives (0 - 1 + 8) % 8 = 7, and moveDir -1
                    // at 7 gives 8 % 8 = 0, so entries wrap both ways and the cursor follows.
                    if (this.moveDir == 1) {
                        int i = this.menuIndex - 1;
                        this.menuIndex = (i + 8) % 8;
                        str = Assets.strings[this.menuIndex + 14];
                        TextLayout.layoutText(str, 252, -12, 222);
                        this.cursor = this.menuIndex;
                    } else if (this.moveDir == -1) {
                        int i = this.menuIndex + 1;
                        this.menuIndex = i % 8;
                        str = Assets.strings[this.menuIndex + 14];
                        TextLayout.layoutText(str, 252, -12, 222);
                        this.cursor = this.menuIndex;
                    }
                    for (k = 0; k <= 4; k++) {
                        sleep(100);
                        this.frame++;
                    }
                    this.moving = false;
                }
                // Each idle pass waits 100 ms and advances frame, which also drives the blinking
                // sprites in paint.
                sleep(100);
                this.frame++;
                // Key code -6 does the same as FIRE on item 8, and -7 the same as FIRE on item 9.
                if (BaseCanvas.keyCode == -6 || BaseCanvas.keyCode == -7) {
                    if (BaseCanvas.keyCode == -6) {
                        assignOrder(this.selectedCount);
                        this.frame = 0;
                        SoundPlayer.stopCurrent();
                        this.done = true;
                    } else if (BaseCanvas.keyCode == -7) {
                        this.quit = true;
                    }
                    BaseCanvas.clearKeys();
                }
                switch (BaseCanvas.gameAction) {
                    case Canvas.UP:
                    case Canvas.RIGHT:
                        if (!this.moving) {
                            // && binds tighter than ||, so the cursor steps rather than slides
                            // when it moves onto 8 or 9, and it wraps from 9 to 0 only while entry
                            // 0 is shown. Example: cursor 7 steps to 8, while cursor 9 with
                            // menuIndex 3 slides to entry 4 and sets cursor 4.
                            if (this.cursor + 1 == 8 || this.cursor + 1 == 9 || this.cursor + 1 == 10 && this.menuIndex == 0) {
                                this.cursor = (this.cursor + 1) % this.cursorLimit;
                                // The new position's text comes from strings[cursor + 14]; for
                                // example, cursor 8 reads index 22.
                                if ((this.cursor == 8 || this.cursor == 9 || this.cursor == 0) || this.cursor == 7) {
                                    this.label = Assets.strings[this.cursor + 14];
                                    TextLayout.layoutText(this.label, 252, -12, 222);
                                }
                            } else {
                                this.frame = 0;
                                this.moving = true;
                                this.moveDir = -1;
                            }
                        }
                        break;
                    case Canvas.LEFT:
                    case Canvas.DOWN:
                        if (!this.moving) {
                            // This mirrors the rule above: 0 wraps to 9 through (0 - 1 + 10) % 10,
                            // 9 steps to 8, and 8 steps to 7 only while entry 7 is shown. Every
                            // other move slides to the previous entry.
                            if (this.cursor - 1 == -1 || this.cursor - 1 == 8 || this.cursor - 1 == 7 && this.menuIndex == 7) {
                                this.cursor = (this.cursor - 1 + this.cursorLimit) % this.cursorLimit;
                                if ((this.cursor == 8 || this.cursor == 9 || this.cursor == 0) || this.cursor == 7) {
                                    this.label = Assets.strings[this.cursor + 14];
                                    TextLayout.layoutText(this.label, 252, -12, 222);
                                }
                            } else {
                                this.frame = 0;
                                this.moving = true;
                                this.moveDir = 1;
                            }
                        }
                        break;
                    case Canvas.FIRE:
                        BaseCanvas.clearKeys();
                        if (!this.moving) {
                            // Whenever cursor is 0 to 7 it equals menuIndex, because the step
                            // rules land on 0 only while entry 0 is shown and on 7 only while
                            // entry 7 is shown. So picked[cursor] is the flag for the entry shown.
                            if (this.cursor < 0 || this.cursor > 7) {
                                if (this.cursor == 8) {
                                    assignOrder(this.selectedCount);
                                    this.frame = 0;
                                    SoundPlayer.stopCurrent();
                                    this.done = true;
                                } else if (this.cursor == 9) {
                                    this.quit = true;
                                }
                            } else if (this.selectedCount >= 3) {
                                // With three picks the only change allowed is removing a pick;
                                // trying to add one shows strings[24] instead.
                                if (this.picked[this.cursor]) {
                                    this.picked[this.cursor] = false;
                                    removeFromOrder(this.cursor, this.selectedCount);
                                    this.selectedCount--;
                                } else {
                                    this.label = Assets.strings[24];
                                    TextLayout.layoutText(this.label, 252, -12, 222);
                                }
                            } else if (this.picked[this.cursor]) {
                                this.picked[this.cursor] = false;
                                removeFromOrder(this.cursor, this.selectedCount);
                                this.selectedCount--;
                            } else {
                                // The count rises first, so picks fill slots 1, 2 and 3 in order
                                // and slot 0 is never written here.
                                this.picked[this.cursor] = true;
                                this.selectedCount++;
                                chosenOrder[this.selectedCount] = this.cursor;
                            }

                        }
                        break;
                }
                // Keys are cleared every pass so that each press is handled only once.
                BaseCanvas.clearKeys();
            }
        } while (true);

    }

    // drops the given reel from the chosen order, keeping the remaining picks in sequence
    private static void removeFromOrder(int reel, int count) {
        // Finds the reel among slots 1 to count, shifts later picks left by one and empties the
        // last used slot. Example: removing 5 from {0, 5, 2, 7} with count 3 gives {0, 2, 7, -1}.
        int i = 1;
        while (i <= count && chosenOrder[i] != reel) {
            i++;
        }
        for (; i < count; i++) {
            chosenOrder[i] = chosenOrder[i + 1];
        }
        chosenOrder[count] = -1;
    }

    // fills the slots not picked by the player with random, unused reels
    private static void assignOrder(int selCount) {
        // selCount is the current number of picks, from 0 to 3. With 3, no slot is filled and only
        // the table copy below runs.
        int[] reelNums = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
        shuffle(reelNums);
        if (selCount == 0) {
            for (int i = 1; i < 4; i++) {
                chosenOrder[i] = reelNums[i];
            }
        } else if (selCount == 1) {
            // Marks the single pick as used, then the first two unused values from the shuffled
            // list fill slots 2 and 3. Example: order {0, 5, -1, -1} with reelNums {3, 5, 1, ...}
            // becomes {0, 5, 3, 1}.
            for (int i = 0; i < 8; i++) {
                if (chosenOrder[1] == reelNums[i]) {
                    reelNums[i] = -1;
                }
            }
            int i = 0;
            while (i < 8) {
                if (reelNums[i] != -1) {
                    chosenOrder[2] = reelNums[i];
                    reelNums[i] = -1;
                    break;
                } else {
                    i++;
                }
            }
            int j = 0;
            while (j < 8) {
                if (reelNums[j] != -1) {
                    chosenOrder[3] = reelNums[j];
                    reelNums[j] = -1;
                    break;
                } else {
                    j++;
                }
            }
        } else if (selCount == 2) {
            // Marks both picks as used, so slot 3 takes the first value left.
            for (int i = 1; i < 3; i++) {
                for (int j = 0; j < 8; j++) {
                    if (chosenOrder[i] == reelNums[j]) {
                        reelNums[j] = -1;
                        break;
                    }
                }
            }
            int i = 0;
            while (i < 8) {
                if (reelNums[i] != -1) {
                    chosenOrder[3] = reelNums[i];
                    reelNums[i] = -1;
                    break;
                } else {
                    i++;
                }
            }
        }
        // Every slot must now be 0 to 7, since a -1 left here would index GameState.playerTable
        // out of range.
        for (int k = 0; k <= 3; k++) {
            // Copies six values per slot, so table row k matches the playerTable row of the entry
            // in slot k.
            for (int x = 0; x <= 5; x++) {
                table[k][x] = GameState.playerTable[chosenOrder[k]][x];
            }
        }
    }

    /**
     * Returns the static array itself rather than a copy, so callers share the rows that
     * assignOrder writes.
     */
    public static int[][] getTable() {
        return table;
    }

    protected final void releaseResources() {
        GameState.releaseState();
    }
}
