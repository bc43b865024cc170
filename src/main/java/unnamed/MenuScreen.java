/*
 * Runs the game's menu pages: the constructor picks the item list and header frame for a numeric
 * screen type, paint draws that page, and runScreen polls input until an item is confirmed and
 * then dispatches it. Type -1 is a title page that blinks a prompt until any game action arrives,
 * then hands over to the type 0 main menu. Other types share one input loop: arrows move the
 * cursor, toggle items act in place through selectItem, and any other confirmed item leaves the
 * poll loop so the dispatch switch can open a sub-screen, resume this menu, or return. Returning a
 * screen passes it to the caller and returning null ends this menu. The cursor, scroll and exit
 * fields are written by the input loop and read by paint on each repaint.
 */
package unnamed;

import au.Authorize;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen
extends BaseCanvas {
    /**
     * Selects the item list in the constructor and the layout branch in paint and runScreen; -1
     * marks the title page.
     */
    private int screenType;
    /**
     * Set to 1 on every constructor path, which is the value paint needs before it draws the list.
     */
    private int phase;
    /**
     * Index into itemTypes of the highlighted row; the input loop keeps it between 0 and itemCount
     * - 1 by clamping on type 0 and wrapping on the other types.
     */
    private int cursor;
    private int visibleCount;
    private int itemCount;
    private int maxVisible;
    /**
     * Counts 100 ms poll ticks and is reset to zero on the -6 key and whenever an item is
     * confirmed.
     */
    private int idleTicks;
    /**
     * Sprite frames for the type 0 rows, kept in step with the type 0 itemTypes so row i shows the
     * icon for the action at index i; both arrays drop their leading entry outside the CHT branch.
     */
    private int[] itemIds ;
    /**
     * Action codes of the rows; codes from 50 upward are drawn with the frame of a lower code, as
     * paint shows.
     */
    private byte[] itemTypes;
    /**
     * Frame selector for the header sprite; paint folds values of 50 and up down to a base frame.
     */
    private int headerIcon;
    /**
     * False until runScreen has set up a non-title page, so paint draws no list before then.
     */
    private boolean active;
    /**
     * Animation counter advanced on every poll tick; it drives the title blink and is reset to 0
     * when an item is confirmed.
     */
    private int frame;
    private boolean drawHeader;
    private int animStep;
    /**
     * Index of the first row shown on the scrolling type 0 page.
     */
    private int scrollTop;
    /**
     * Rows shown at once on the type 0 page; with 9 or 10 items scrollTop ranges from 0 to
     * itemCount - 5.
     */
    private int pageSize;
    /**
     * A value of 1 ends the inner poll loop of runScreen; each pass of the outer loop resets it to
     * 0.
     */
    private int exitRequested;

    public MenuScreen(int type) {
        // The CHT check on parameter 3 adds the leading item 0 to the main menu; the same check
        // adds a leading row to types 1 and 7.
        if (Authorize.getParam(3).equals("CHT")) {
            this.itemIds = new int[]{0, 1, 5, 24, 25, 26, 2, 3, 4, 6};
        } else {
            this.itemIds = new int[]{1, 5, 24, 25, 26, 2, 3, 4, 6};
        }
        this.phase = 1;
        this.cursor = 0;
        this.maxVisible = 4;
        this.idleTicks = 0;
        this.headerIcon = -1;
        this.active = false;
        this.drawHeader = true;
        this.animStep = 1;
        this.scrollTop = 0;
        this.pageSize = 5;
        this.screenType = type;
        // Each case sets the rows and the header frame; types 2 and 82 share both, and paint tells
        // them apart only by where it draws the toggle column.
        switch (this.screenType) {
            case -1: {
                this.itemTypes = new byte[0];
                break;
            }
            case 0: {
                if (Authorize.getParam(3).equals("CHT")) {
                    this.itemTypes = new byte[]{0, 1, 5, 10, 11, 12, 2, 3, 4, 6};
                } else {
                    this.itemTypes = new byte[]{1, 5, 10, 11, 12, 2, 3, 4, 6};
                }
                this.phase = 1;
                this.headerIcon = 0;
                break;
            }
            case 1: {
                if (Authorize.getParam(3).equals("CHT")) {
                    this.itemTypes = new byte[]{50, 51, 7, 8};
                } else {
                    this.itemTypes = new byte[]{51, 7, 8};
                }
                this.headerIcon = 1;
                break;
            }
            case 50: {
                this.itemTypes = new byte[]{9};
                this.headerIcon = 50;
                break;
            }
            case 2: {
                this.itemTypes = new byte[]{9, 13, 8};
                this.headerIcon = 2;
                break;
            }
            case 82: {
                this.itemTypes = new byte[]{9, 13, 8};
                this.headerIcon = 2;
                break;
            }
            case 7: {
                if (Authorize.getParam(3).equals("CHT")) {
                    this.itemTypes = new byte[]{60, 61, 8};
                } else {
                    this.itemTypes = new byte[]{61, 8};
                }
                this.headerIcon = 7;
                break;
            }
            case 71: {
                this.itemTypes = new byte[]{50, 7, 8};
                this.headerIcon = 71;
                break;
            }
            case 81: {
                this.itemTypes = new byte[]{51, 7, 8};
                this.headerIcon = 81;
                break;
            }
            case 6: {
                this.itemTypes = new byte[]{22, 2, 3, 23};
                this.headerIcon = 6;
                break;
            }
            case 66: {
                this.itemTypes = new byte[]{22, 62, 53, 23};
                this.headerIcon = 66;
                break;
            }
            case 56: {
                this.itemTypes = new byte[]{22, 52, 53, 23};
                this.headerIcon = 56;
                break;
            }
        }
        this.cursor = 0;
        this.itemCount = this.itemTypes.length;
        // Caps the count at maxVisible, so 10 items give 4 and 3 items give 3.
        this.visibleCount = this.itemCount > this.maxVisible ? this.maxVisible : this.itemCount;
    }

    protected final void paint(Graphics graphics) {
        if (this.screenType == -1) {
            // The title page draws its background 12 px up and left of the origin, then shows the
            // prompt on frames 0 to 2 of every 6, which with runScreen's 200 ms sleep is 0.6 s on
            // and 0.6 s off.
            BaseCanvas.drawImage(graphics, GameState.backgroundImage, GameState.originX - 12, GameState.originY - 12);
            if (this.frame % 6 == 0 || this.frame % 6 == 1 || this.frame % 6 == 2) {
                BaseCanvas.resetGraphics(graphics);
                int textWidth = BaseCanvas.stringWidth(BaseCanvas.getFont(), "\u6309\u4efb\u610f\u9375\u958b\u59cb");
                int textX = BaseCanvas.getScreenWidth() / 2 - textWidth / 2;
                BaseCanvas.setColor(graphics, 0);
                // A black box 2 px larger than the text on each side sits behind the white prompt,
                // which is centred horizontally and placed 96 px below mid-screen.
                graphics.fillRect(textX - 2, BaseCanvas.getScreenHeight() / 2 + 96 - 2, textWidth + 4, BaseCanvas.fontHeight(false) + 4);
                BaseCanvas.setColor(graphics, 0xFFFFFF);
                BaseCanvas.drawString(graphics, "\u6309\u4efb\u610f\u9375\u958b\u59cb", textX, BaseCanvas.getScreenHeight() / 2 + 96);
            }
        }
        // Returns before drawing any list while active is false, which holds for the title page
        // throughout.
        if (!this.active) {
            return;
        }
        if (this.phase == 1) {
            // Type 2 uses page background 9, all other types use 15.
            if (this.screenType == 2) {
                this.drawHeader = false;
                GameState.drawPage(graphics, 9);
            } else {
                GameState.drawPage(graphics, 15);
            }
            // item types of 50 and up reuse the sprite frames of the base items
            switch (this.screenType) {
                case 0: {
                    // Draws pageSize rows from scrollTop at 30 px spacing, taking frames from
                    // itemIds; with scrollTop 2 the rows are indexes 2 to 6 and the highlight sits
                    // at row cursor - scrollTop.
                    for (int i = this.scrollTop; i < this.scrollTop + this.pageSize; ++i) {
                        if (this.cursor == i) {
                            Assets.sprites[30].draw(graphics, 0, GameState.originX + 48, GameState.originY + 48 + 30 * (i - this.scrollTop));
                        }
                        Assets.sprites[29].draw(graphics, this.itemIds[i], GameState.originX + 72, GameState.originY + 54 + 30 * (i - this.scrollTop));
                    }
                    // An up arrow appears once the list has scrolled, and a down arrow until the
                    // last item is on screen; with 9 items the down arrow disappears at scrollTop
                    // 4.
                    if (this.scrollTop != 0) {
                        Assets.sprites[2].draw(graphics, 19, GameState.originX + 108, GameState.originY + 42);
                    }
                    if (this.scrollTop + this.pageSize == this.itemTypes.length) break;
                    Assets.sprites[2].draw(graphics, 20, GameState.originX + 108, GameState.originY + 198);
                    break;
                }
                case 6: {
                    // Fixed lists draw all itemCount rows at 36 px spacing; scrollTop stays 0
                    // outside type 0, so rows start at the top.
                    for (int i = 0; i < this.itemCount; ++i) {
                        if (this.cursor == i) {
                            Assets.sprites[30].draw(graphics, 0, GameState.originX + 48, GameState.originY + 48 + 36 * (i - this.scrollTop));
                        }
                        // For example code 53 gives frame 3, code 61 gives frame 1, and code 22
                        // stays 22.
                        int itemFrame = this.itemTypes[i] < 60 ? (this.itemTypes[i] < 50 ? this.itemTypes[i] : this.itemTypes[i] - 50) : this.itemTypes[i] - 60;
                        Assets.sprites[29].draw(graphics, itemFrame, GameState.originX + 72, GameState.originY + 54 + 36 * (i - this.scrollTop));
                    }
                    break;
                }
                case 2: {
                    for (int i = 0; i < this.itemCount; ++i) {
                        if (this.cursor == i) {
                            Assets.sprites[30].draw(graphics, 0, GameState.originX + 48, GameState.originY + 48 + 36 * (i - this.scrollTop));
                        }
                        int itemFrame = this.itemTypes[i] < 60 ? (this.itemTypes[i] < 50 ? this.itemTypes[i] : this.itemTypes[i] - 50) : this.itemTypes[i] - 60;
                        Assets.sprites[29].draw(graphics, itemFrame, GameState.originX + 72, GameState.originY + 54 + 36 * (i - this.scrollTop));
                    }
                    // Rows 0 and 1 of this page are sound (9) and the rule toggle (13), so their
                    // on/off frames 10 and 11 are drawn beside those rows.
                    Assets.sprites[29].draw(graphics, GameState.soundOn ? 10 : 11, GameState.originX + 126, GameState.originY + 54);
                    Assets.sprites[29].draw(graphics, GameState.doubleRule ? 10 : 11, GameState.originX + 126, GameState.originY + 54 + 36);
                    break;
                }
                case 82: {
                    for (int i = 0; i < this.itemCount; ++i) {
                        if (this.cursor == i) {
                            Assets.sprites[30].draw(graphics, 0, GameState.originX + 48, GameState.originY + 48 + 36 * (i - this.scrollTop));
                        }
                        int itemFrame = this.itemTypes[i] < 60 ? (this.itemTypes[i] < 50 ? this.itemTypes[i] : this.itemTypes[i] - 50) : this.itemTypes[i] - 60;
                        Assets.sprites[29].draw(graphics, itemFrame, GameState.originX + 72, GameState.originY + 54 + 36 * (i - this.scrollTop));
                    }
                    // Same as type 2, with the toggle column 6 px further left.
                    Assets.sprites[29].draw(graphics, GameState.soundOn ? 10 : 11, GameState.originX + 120, GameState.originY + 54);
                    Assets.sprites[29].draw(graphics, GameState.doubleRule ? 10 : 11, GameState.originX + 120, GameState.originY + 54 + 36);
                    break;
                }
                case 71: 
                case 81: 
                case 7: {
                    // These pages use 42 px spacing and start 6 px lower than the 36 px layouts.
                    for (int i = 0; i < this.itemCount; ++i) {
                        if (this.cursor == i) {
                            Assets.sprites[30].draw(graphics, 0, GameState.originX + 48, GameState.originY + 54 + 42 * (i - this.scrollTop));
                        }
                        int itemFrame = this.itemTypes[i] < 60 ? (this.itemTypes[i] < 50 ? this.itemTypes[i] : this.itemTypes[i] - 50) : this.itemTypes[i] - 60;
                        Assets.sprites[29].draw(graphics, itemFrame, GameState.originX + 72, GameState.originY + 60 + 42 * (i - this.scrollTop));
                    }
                    break;
                }
                default: {
                    // Only 3- or 4-row lists are drawn here, which covers types 1, 6, 56 and 66;
                    // the one-row type 50 list draws no rows.
                    if (this.itemCount != 4 && this.itemCount != 3) break;
                    for (int i = 0; i < this.itemCount; ++i) {
                        if (this.cursor == i) {
                            Assets.sprites[30].draw(graphics, 0, GameState.originX + 48, GameState.originY + 48 + 36 * (i - this.scrollTop));
                        }
                        int itemFrame = this.itemTypes[i] < 60 ? (this.itemTypes[i] < 50 ? this.itemTypes[i] : this.itemTypes[i] - 50) : this.itemTypes[i] - 60;
                        Assets.sprites[29].draw(graphics, itemFrame, GameState.originX + 72, GameState.originY + 54 + 36 * (i - this.scrollTop));
                    }
                    break;
                }
            }
            // Subtracts the highest matching bracket: 81 and 71 give 1, 66 and 56 give 6, 50 gives
            // 0, and values below 50 pass through.
            if (this.headerIcon >= 80) {
                Assets.sprites[25].draw(graphics, this.headerIcon - 80, GameState.originX + 72, GameState.originY);
            } else if (this.headerIcon >= 70) {
                Assets.sprites[25].draw(graphics, this.headerIcon - 70, GameState.originX + 72, GameState.originY);
            } else if (this.headerIcon >= 60) {
                Assets.sprites[25].draw(graphics, this.headerIcon - 60, GameState.originX + 72, GameState.originY);
            } else if (this.headerIcon >= 50) {
                Assets.sprites[25].draw(graphics, this.headerIcon - 50, GameState.originX + 72, GameState.originY);
            } else {
                Assets.sprites[25].draw(graphics, this.headerIcon, GameState.originX + 72, GameState.originY);
            }
        }
        GameState.drawSoftKeys(graphics);
    }

    /**
     * Returns the action code under the cursor; the title page has an empty list, and its loop
     * returns without calling this.
     */
    public final int currentItem() {
        return this.itemTypes[this.cursor];
    }

    /**
     * Handles the items that act in place. Sound and the option are saved immediately after
     * toggling; item 8 ends the input loop so runScreen can act on it.
     */
    private void selectItem() {
        switch (this.currentItem()) {
            // Item 14 flips its flag without saving it, unlike items 13 and 9.
            case 14: {
                GameState.optionToggle = !GameState.optionToggle;
                return;
            }
            case 13: {
                GameState.doubleRule = !GameState.doubleRule;
                GameState.persistSettings(true);
                return;
            }
            case 9: {
                GameState.toggleSound();
                GameState.persistSettings(true);
                return;
            }
            // Item 8 is the only case here that ends the poll loop, clearing idleTicks as any
            // confirm does.
            case 8: {
                this.exitRequested = 1;
                this.idleTicks = 0;
            }
        }
    }

    /**
     * Returns the next screen to show, or null to end this menu.
     */
    protected final BaseCanvas runScreen() {
        // The title loop repaints every 200 ms for the blink and stops the title music before
        // handing over to the main menu on the first game action.
        if (this.screenType == -1) {
            this.setSoftKeys(" ", " ");
            GameState.titleHandler.startMusic();
            do {
                ++this.frame;
                if (BaseCanvas.gameAction != 0) {
                    SoundPlayer.stopCurrent();
                    return new MenuScreen(0);
                }
                BaseCanvas.repaintNow();
                BaseCanvas.sleep(200L);
            } while (true);
        }
        // paint reads the background image only for the title page, so non-title pages drop the
        // reference.
        GameState.backgroundImage = null;
        switch (this.screenType) {
            case 2: {
                this.setSoftKeys(" ", " ");
                break;
            }
            default: {
                this.setSoftKeys(" ", " ");
            }
        }
        // Applies the saved sound setting before the menu starts, muting playback when sound is
        // off.
        SoundPlayer.setMuted(!GameState.soundOn);
        // Setting active before the first repaint lets paint draw the list straight away.
        this.active = true;
        BaseCanvas.repaintNow();
        do {
            this.exitRequested = 0;
            // Polls every 100 ms; a repaint is requested only after a key or game action, while
            // frame and idleTicks advance on every tick.
            while (this.exitRequested != 1) {
                if (BaseCanvas.gameAction != 0 || BaseCanvas.keyCode != 0) {
                    if (BaseCanvas.keyCode == -6) {
                        this.idleTicks = 0;
                    } else if (BaseCanvas.keyCode == -7) {
                        switch (this.screenType) {
                        }
                    } else {
                        switch (BaseCanvas.gameAction) {
                            case Canvas.UP: {
                                // Type 0 clamps at the first item and scrolls up when the cursor
                                // moves just above the window: with scrollTop 2 and cursor 2, UP
                                // gives cursor 1 and scrollTop 1.
                                if (this.screenType == 0) {
                                    --this.cursor;
                                    if (this.cursor < 0) {
                                        this.cursor = 0;
                                        break;
                                    }
                                    if (this.cursor != this.scrollTop - 1 || this.scrollTop == 0) break;
                                    --this.scrollTop;
                                    break;
                                }
                                // Other types wrap: cursor 0 in a 3-item list goes to 2.
                                this.cursor = (this.cursor - 1 + this.itemCount) % this.itemCount;
                                break;
                            }
                            case Canvas.RIGHT: {
                                // Left and right toggle items only on types 50 and 2.
                                if (this.screenType != 50 && this.screenType != 2) break;
                                this.selectItem();
                                break;
                            }
                            case Canvas.DOWN: {
                                // Type 0 clamps at the last item and scrolls down when the cursor
                                // reaches the row below the window: with scrollTop 0 and cursor 4,
                                // DOWN gives cursor 5 and scrollTop 1.
                                if (this.screenType == 0) {
                                    ++this.cursor;
                                    if (this.cursor >= this.itemCount) {
                                        this.cursor = this.itemCount - 1;
                                        break;
                                    }
                                    if (this.cursor < this.scrollTop + this.pageSize) break;
                                    ++this.scrollTop;
                                    break;
                                }
                                // Wraps to 0 past the last item, so cursor 2 of 3 becomes 0.
                                this.cursor = ++this.cursor % this.itemCount;
                                break;
                            }
                            case Canvas.LEFT: {
                                if (this.screenType != 50 && this.screenType != 2) break;
                                this.selectItem();
                                break;
                            }
                            case Canvas.FIRE: {
                                // On toggle pages FIRE acts in place through selectItem; elsewhere
                                // it falls through to confirm the highlighted item and end the
                                // poll loop.
                                if (this.screenType == 50 || this.screenType == 2 || this.screenType == 82) {
                                    this.selectItem();
                                    break;
                                }
                                this.exitRequested = 1;
                                this.idleTicks = 0;
                            }
                        }
                    }
                    BaseCanvas.repaintNow();
                    if (this.exitRequested == 1) {
                        this.frame = 0;
                    } else if (this.exitRequested == 2) {
                        return null;
                    }
                }
                BaseCanvas.sleep(100);
                ++this.frame;
                ++this.idleTicks;
            }
            // Dispatches the confirmed item: continue goes back to polling this menu with
            // exitRequested cleared, while return hands control back to the caller.
            switch (this.currentItem()) {
                case 0: {
                    // Items 0 and 1 stop music, reset Assets.state and open MenuScreen2, item 0
                    // with argument 1 and item 1 with argument 0.
                    SoundPlayer.stopCurrent();
                    Assets.state = 0;
                    return new MenuScreen2(1);
                }
                case 1: {
                    SoundPlayer.stopCurrent();
                    Assets.state = 0;
                    return new MenuScreen2(0);
                }
                case 3: {
                    // Music is stopped only when this sub-menu is entered from the main menu; item
                    // 53 follows the same rule.
                    if (this.screenType == 0) {
                        SoundPlayer.stopCurrent();
                    }
                    BaseCanvas.showScreen(new MenuScreen(2));
                    continue;
                }
                case 5: {
                    BaseCanvas.showDialog(0, null);
                    continue;
                }
                case 6: {
                    BaseCanvas.showScreen(new HelpScreen(2));
                    return null;
                }
                case 4: {
                    BaseCanvas.showScreen(new MenuScreen(7));
                    continue;
                }
                case 2: {
                    BaseCanvas.showScreen(new MenuScreen(1));
                    continue;
                }
                case 53: {
                    if (this.screenType == 0) {
                        SoundPlayer.stopCurrent();
                    }
                    BaseCanvas.showScreen(new MenuScreen(82));
                    continue;
                }
                case 7: {
                    BaseCanvas.showScreen(new HelpScreen(8));
                    continue;
                }
                case 10: {
                    // Items 10 and 11 pass parameters 5 and 6 of Authorize to platformRequest and
                    // then stay on this menu.
                    BaseCanvas.platformRequest(Authorize.getParam(5), null);
                    continue;
                }
                case 11: {
                    BaseCanvas.platformRequest(Authorize.getParam(6), null);
                    continue;
                }
                case 50: {
                    BaseCanvas.showScreen(new HelpScreen(6));
                    continue;
                }
                case 8: {
                    // Going back from types 1, 7 and 2 resets headerIcon to 0 before this menu is
                    // left.
                    if (this.screenType == 1 || this.screenType == 7 || this.screenType == 2) {
                        this.headerIcon = 0;
                    }
                    return null;
                }
                case 51: {
                    BaseCanvas.showScreen(new HelpScreen(7));
                    continue;
                }
                case 60: {
                    // Items 60 and 61 load sheet set 5 for the game menu screen and restore set 1
                    // afterwards; item 61 first calls persistScores(false).
                    GameState.loadSheets(5, null);
                    GameMenuScreen.setShowBanner(false);
                    BaseCanvas.showScreen(new GameMenuScreen(2));
                    GameState.loadSheets(1, null);
                    continue;
                }
                case 61: {
                    GameMenuScreen.persistScores(false);
                    GameState.loadSheets(5, null);
                    GameMenuScreen.setShowBanner(false);
                    BaseCanvas.showScreen(new GameMenuScreen(3));
                    GameState.loadSheets(1, null);
                    continue;
                }
                case 62: {
                    BaseCanvas.showScreen(new MenuScreen(81));
                    continue;
                }
                case 52: {
                    BaseCanvas.showScreen(new MenuScreen(71));
                    continue;
                }
                case 12: {
                    // Item 12 frees the table sheets while the input screen is up, reloads set 1,
                    // and uploads the entered text only if input was not cancelled.
                    GameState.freeTableSheets(-1);
                    InputScreen input = new InputScreen(8, 10);
                    BaseCanvas.showScreen(input);
                    GameState.loadSheets(1, null);
                    if (!input.cancelled) {
                        BaseCanvas.showScreen(new RecordUploader(input.text.toString()));
                    }
                    continue;
                }
                case 9: {
                    // On type 50, item 9 returns a fresh main menu; elsewhere it saves the
                    // settings and keeps this menu open.
                    if (this.screenType != 50) {
                        GameState.persistSettings(true);
                    }
                    if (this.screenType != 50) continue;
                    return new MenuScreen(0);
                }
                // Items 22, 23 and any unhandled code end this menu.
                case 22: 
                case 23: {
                    return null;
                }
                default: {
                    return null;
                }
            }
        } while (true);
    }
}
