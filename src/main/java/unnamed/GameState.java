package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The first screen (logo, then loading with the progress bar, then the title) and the game's
 * shared state: the layout, the tables, the settings, the match and challenge values, the sprite
 * sets of the screens and the drawing helpers they share.
 */
public final class GameState extends BaseCanvas {
    /** Top-left corner of the 240x240 play area; the art reaches 12 px beyond it on every side. */
    static int originX;
    static int originY;
    /** Where the last discard is drawn large, inside the sprites[3] frame 11 panel. */
    static int tileX;
    static int tileY;
    /** Line height of wrapped text. */
    static int fontHeight;

    /** [0] big digits (0-9 plain, 10-19 gain, 20 plus, 21 minus, 22-31 loss), [1] word glyphs. */
    static Sprite[] uiSprites = new Sprite[2];
    /** The title picture, dropped by the first menu. */
    static Image backgroundImage;
    /** The Assets instance start-up loads with: getScoringHelp() gives the help text, startMusic() plays the title music. */
    static Assets titleHandler;
    /** [0] the text shown on exit, [1] the save-data error. */
    static final String[] messages = {
            "\u611f\u8b1d\u60a8\u7684\u904a\u73a9\n\u6b61\u8fce\u518d\u6b21\u5149\u81e8",
            "\u5b58\u6a94\u8cc7\u6599\u8b80\u5beb\u932f\u8aa4"
    };

    /**
     * Row n holds the two uiSprites[1] glyphs naming tile code n (0-36), row 37 the flowers,
     * rows 40-44 the call words of chow, pong, kong, ready and win, row 45 the self-drawn win.
     */
    static final int[][] glyphIds = new int[46][2];
    /** Call bubble of each seat, relative to the origin. */
    static final int[][] seatPositions = {{84, 162}, {168, 102}, {84, 78}, {0, 102}};
    /**
     * The eight characters, one row each, copied per seat: column 0 the character (its sheet in
     * Assets.animations), 1 and 2 the ready flags of the hand (start at 0), 3 defensive discards,
     * 4 (with 2) no claims while concealed, 5 (with 1) the win decision by the number of waits.
     */
    static final int[][] playerTable = {
            {0, 0, 0, 0, 0, 0}, {1, 0, 0, 1, 0, 0}, {2, 0, 0, 0, 1, 0}, {3, 0, 0, 0, 0, 1},
            {4, 0, 0, 1, 1, 0}, {5, 0, 0, 1, 0, 1}, {6, 0, 0, 0, 1, 1}, {7, 0, 0, 1, 1, 1}
    };

    // ---- free play ----

    /** Rows 1-4 by levelIndex: base points, points per tai, start points per round. */
    static final int[][] levelScores = {{0, 0, 0}, {100, 20, 1000}, {300, 50, 3000}, {500, 100, 5000}, {900, 200, 10000}};
    /** Row of levelScores, 1-4. */
    static int levelIndex = 1;
    /** Number of wind rounds, 1-4; the start points are multiplied by it. */
    static int roundCount = 1;

    // ---- challenge ----

    /**
     * Rows by difficulty: the player's start points, the opponents' start points, the start time
     * bank in 100 ms ticks, and the rate of the time won (rate * (tai + 10) ticks per win). The
     * challenge's scoring reads its columns 1 and 2 as base and points per tai, which it does not use.
     */
    static final int[][] levelTable = {{60, 20, 6000, 3}, {50, 25, 4800, 2}, {40, 30, 3600, 1}};
    /** Difficulty, a row of levelTable below unlockedLevels. */
    static int currentLevel;
    /** Number of difficulties open, 1-3. */
    static int unlockedLevels = 1;
    /** Points of seats 0-3; a seat at 0 loses (seat 0) or makes way for the next opponent. */
    static int[] playerPoints = new int[4];
    /** The character at each seat; seat 0 is the player. */
    static int[] opponentIds = new int[4];
    /** The next character to come in; 8 means all have been met. */
    static int nextOpponent;
    /** The time bank in 100 ms ticks: it runs down while the player holds a tile or an offer is open. */
    static int timeBank;
    /** The lowest the time bank has been, kept no higher than it. */
    static int lowestTimeBank;
    /** Tai won by the player in the challenge; nothing reads it. */
    static int taiWon;

    // ---- the match ----

    /** Prevailing wind 0-3. */
    static int roundWind;
    /** Hands of the round so far, 0-3: the dealer passes once per hand. */
    static int handCount;
    /** Hands the dealer has kept (a win or a drawn hand); worth 2n+1 tai. */
    static int dealerStreak;
    /** Counted at each win and drawn hand, and at each dealer pass of a challenge; nothing reads it. */
    static int handsPlayed;
    /** Free-play hands left unfinished while the operator is not CHT. */
    static int failCount;

    // ---- settings, saved at 0 ----

    static boolean soundOn = true;
    /** The double-bet rule: during the deal the player picks a seat whose discard scores double. */
    static boolean doubleRule;
    /** Settings item 14, which no menu lists. */
    static boolean optionToggle;
    /** Score recalculation pending. */
    static int scoreFlag;

    // ---- sprite sets ----

    /** Sheets of Assets.sprites only the menus, the records or the table draw; the rest stay loaded. */
    private static final int[] menuSheets = {29, 30};
    private static final int[] recordSheets = {26, 27};
    private static final int[] tableSheets = {1, 4, 5, 7, 9, 13, 14, 16, 17, 18, 19};
    /** Sheets each set needs: 1 menus, 2 opponent choice and deal, 3 table, 4 settlement, 5 records. */
    private static final int[][] setSheets = {{}, menuSheets, {}, tableSheets, tableSheets, recordSheets};

    /** The progress bar while loading; painted by paint. */
    private FrameLoop loader;

    static {
        // Code suit*10+n gets number glyph n and suit glyph 9+suit, so code 14 is {4, 10}. Rows 9,
        // 19 and 29 stay {0, 0}.
        for (int suit = 0; suit < 3; suit++) {
            for (int n = 0; n < 9; n++) {
                glyphIds[suit * 10 + n][0] = n;
                glyphIds[suit * 10 + n][1] = 9 + suit;
            }
        }
        // winds with the glyph "wind", then the three dragons and the flowers, two glyphs each
        int[] honours = {12, 16, 13, 16, 14, 16, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};
        // Pairs fill rows 30-37: 30-33 pair 12-15 with 16, 34-36 the dragons, 37 the flowers; rows
        // 38 and 39 stay empty.
        for (int i = 0; i < 8; i++) {
            glyphIds[30 + i][0] = honours[2 * i];
            glyphIds[30 + i][1] = honours[2 * i + 1];
        }
        // Call words take one glyph each, 25 to 29; the second stays 0.
        for (int i = 40; i < 45; i++) {
            glyphIds[i][0] = i - 15;
        }
        glyphIds[45][0] = 30;
        glyphIds[45][1] = 31;
    }

    public GameState() {
    }

    /** White, with the progress bar while loading. */
    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (this.loader != null) {
            this.loader.draw(g);
        }
    }

    /** The logo, then everything loads with the progress bar, then the title. */
    protected final BaseCanvas runScreen() {
        showScreen(new LoadingScreen2());
        // On a 240x320 screen this puts the origin at 0, 40; a screen smaller than 240 makes it
        // negative.
        originX = (screenWidth - 240) / 2;
        originY = (screenHeight - 240) / 2;
        tileX = originX + 95;
        tileY = originY + 98;
        // 2 px of spacing between wrapped lines.
        fontHeight = fontHeight(false) + 2;
        this.loader = new FrameLoop(this, 55, new LoadingBar());
        // Started before anything loads, so the bar shows from the first step.
        this.loader.start();
        Assets assets = new Assets();
        assets.initArrays();
        for (int i = 0; i < Assets.sprites.length; i++) {
            createSprite(Assets.sprites, i, SpriteData.spriteNames[i], SpriteData.spriteFrames[i], this.loader);
        }
        for (int i = 0; i < uiSprites.length; i++) {
            createSprite(uiSprites, i, SpriteData.uiNames[i], SpriteData.uiFrames[i], this.loader);
        }
        assets.loadSounds(this.loader);
        assets.loadStrings(this.loader);
        backgroundImage = ResourceLoader.loadImage(SpriteData.titleImage);
        // One step for the title picture.
        this.loader.progress();
        // Only after the loading, so the stored sound setting reaches SoundPlayer on the next
        // line.
        persistSettings(false);
        SoundPlayer.setMuted(!soundOn);
        titleHandler = assets;
        this.loader.stop();
        return new MenuScreen(-1);
    }

    static void createSprite(Sprite[] target, int index, String resource, short[][] frames, Callback cb) {
        target[index] = Sprite.load(resource, frames, cb);
    }

    /** Loads the sheets of the given set that are not loaded, reporting each to cb when it is not null. */
    static void loadSheets(int set, Callback cb) {
        int[] sheets = setSheets[set];
        for (int i = 0; i < sheets.length; i++) {
            // Sheets already loaded are skipped, so calling it again costs nothing.
            if (Assets.sprites[sheets[i]] == null) {
                createSprite(Assets.sprites, sheets[i], SpriteData.spriteNames[sheets[i]], SpriteData.spriteFrames[sheets[i]], cb);
            }
        }
    }

    /** Frees the menu sheets: sheet, or all of them for -1; loadSheets(1) loads them again. */
    static void freeMenuSheets(int sheet) {
        free(menuSheets, sheet);
    }

    /** Frees the record sheets (sheet, or all for -1) until loadSheets(5). */
    static void freeRecordSheets(int sheet) {
        free(recordSheets, sheet);
    }

    /** Frees the table sheets (sheet, or all for -1) until loadSheets(3) or loadSheets(4). */
    static void freeTableSheets(int sheet) {
        free(tableSheets, sheet);
    }

    private static void free(int[] sheets, int sheet) {
        for (int i = 0; i < sheets.length; i++) {
            if (sheet == -1 || sheet == sheets[i]) {
                // Only the reference goes; the memory comes back once nothing else holds the
                // sprite.
                Assets.sprites[sheets[i]] = null;
            }
        }
    }

    /** Called as a screen is left: collects what it dropped. */
    static void releaseState() {
        System.gc();
    }

    static void toggleSound() {
        soundOn = !soundOn;
        SoundPlayer.setMuted(!soundOn);
    }

    /** Stores (true) or loads (false) the settings; data never written keeps the defaults. */
    static void persistSettings(boolean store) {
        try {
            if (store) {
                DataOutputStream out = ResourceLoader.openOutput(0);
                // Marker read first on load; the fields after it must be read in this same order.
                out.writeBoolean(true);
                out.writeBoolean(soundOn);
                out.writeBoolean(doubleRule);
                out.writeShort(unlockedLevels);
                out.close();
            } else {
                DataInputStream in = ResourceLoader.openInput(0);
                if (in.readBoolean()) {
                    soundOn = in.readBoolean();
                    doubleRule = in.readBoolean();
                    // Keeps at least one difficulty open even if 0 was stored.
                    unlockedLevels = Math.max(1, in.readShort());
                }
                in.close();
            }
        } catch (Exception e) {
            // On a failed load, fields read before the failure keep what was read; the rest keep
            // their defaults.
            showMessage(messages[1]);
        }
    }

    // ---- drawing ----

    /** Black screen with the background of the play area. */
    static void drawBackground(Graphics g) {
        resetGraphics(g);
        setColor(g, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // The background starts 12 px up and left of the origin, like the frame.
        Assets.sprites[0].draw(g, 0, originX - 12, originY - 12);
    }

    /** The 12 px frame around the play area. */
    static void drawBorder(Graphics g) {
        Sprite s = Assets.sprites[21];
        // Top and bottom strips are 264 px to cover the corners; the sides fill only the 240
        // between them.
        drawPanel(g, s, 0, originX - 12, originY - 12, 264, 12);
        drawPanel(g, s, 0, originX - 12, originY + 240, 264, 12);
        drawPanel(g, s, 0, originX - 12, originY, 12, 240);
        drawPanel(g, s, 0, originX + 240, originY, 12, 240);
    }

    /** The panel the menu rows and texts sit on. */
    static void drawPanel(Graphics g) {
        drawPanel(g, Assets.sprites[3], 0, originX + 24, originY + 36, 192, 180);
    }

    /**
     * A whole menu page: background, frame and panel, with header frame n of sprites[25] when the
     * sheet has it (the menus and the help pages that pass 9, 15 or 20 draw their own heading).
     */
    static void drawPage(Graphics g, int n) {
        drawBackground(g);
        drawBorder(g);
        drawPanel(g);
        if (n < Assets.sprites[25].widths.length) {
            Assets.sprites[25].draw(g, n, originX + 72, originY);
        }
    }

    /** Frame, panel and the heading of the record upload, the menu label it was chosen by. */
    static void drawUploadPage(Graphics g) {
        drawBorder(g);
        drawPanel(g);
        Assets.sprites[29].draw(g, 26, originX + 72, originY);
    }

    /** The current screen's soft-key labels in the bottom corners; blank labels draw nothing. */
    static void drawSoftKeys(Graphics g) {
        BaseCanvas s = current;
        if (s != null) {
            resetGraphics(g);
            drawSoftKey(g, s.leftSoftKey, 0);
            // Each label box is 72 x 24 in a bottom corner.
            drawSoftKey(g, s.rightSoftKey, screenWidth - 72);
        }
    }

    private static void drawSoftKey(Graphics g, String label, int x) {
        // The default label " " draws nothing.
        if (label == null || label.trim().length() == 0) {
            return;
        }
        int y = screenHeight - 24;
        Assets.sprites[28].draw(g, 1, x, y);
        setColor(g, 0xFFFFFF);
        // Centred in the box: a 40 px label starts 16 px in.
        drawString(g, label, x + (72 - stringWidth(font, label)) / 2, y + (24 - fontHeight(false)) / 2);
    }

    /** Banner kind (0 time is up, 1 match won) sliding down to the middle over the first frames. */
    static void drawBanner(Graphics g, int kind, int frame) {
        drawSliding(g, Assets.sprites[16], kind, frame);
    }

    /** Result picture kind (0 match lost, 1 won), as drawBanner. */
    static void drawResult(Graphics g, int frame, int kind) {
        // The arguments come in the other order from drawBanner: frame first, then kind.
        drawSliding(g, Assets.sprites[19], kind, frame);
    }

    private static void drawSliding(Graphics g, Sprite s, int f, int step) {
        // 12 px per frame: step 0 at originY, step 4 at originY+48, step 8 and after at
        // originY+96.
        int y = originY + 96 - (step < 8 ? (8 - step) * 12 : 0);
        s.draw(g, f, originX + (240 - s.getWidth(f)) / 2, y);
    }

    /** The achievement points gained, in the player's row of the free-play results. */
    static void drawCount(Graphics g, int n) {
        Assets.drawScoreText(g, n, 138, 198, 2);
    }

    /** Clips to the top bar, where the figures rise from behind the strip. */
    static void beginClip(Graphics g) {
        g.setClip(originX - 12, originY + 30, 264, 84);
    }

    static void endClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
