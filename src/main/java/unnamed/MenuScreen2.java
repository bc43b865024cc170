/*
 * Runs a four-row menu in one of two layouts chosen by the static mode. Mode 0 offers start, a
 * level index, a round count and back. Mode 1 offers load, start, a difficulty and back. runScreen
 * polls the current game action every 100 ms, moves the cursor or applies the selected row, then
 * repaints, and paint draws from that same cursor and GameState data. When a row that leaves is
 * chosen, nextId names the destination, and the code after the loop prepares GameState and returns
 * the next canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen2 extends BaseCanvas {

	/**
	 * Destination picked by a leaving row: 1 new game, 2 main menu, 5 ReelBoard, 6 saved game; it
	 * is read only after the loop ends.
	 */
	private int nextId = 0;

	/**
	 * Static, so the layout set by the last constructor, or forced to 1 by the saved-game path,
	 * stays visible through getMode.
	 */
	private static int mode = 0;
	private static int[] counters = new int[3];

	/**
	 * Selected row, 0 to 3; paint puts the highlight at originY + 48 + cursor * 36, so row 2 sits
	 * at +120.
	 */
	private int cursor = 0;

	/**
	 * Set to 1 by any row that leaves the menu; runScreen checks it at the top of each pass.
	 */
	private int done;

	private static int[][] spriteTable = {
			{ 0, 0, 0, 0, 0, 0 },
			{ 1, 0, 0, 0, 0, 0 },
			{ 2, 0, 0, 0, 0, 0 },
			{ 3, 0, 0, 0, 0, 0 }
	};

	public MenuScreen2(int menuMode) {
		mode = menuMode;
		setSoftKeys(" ", " ");
	}

	protected final void paint(Graphics g) {

		// Any exception while drawing the page is swallowed so the soft keys below are still
		// painted.
		try {
			switch (mode) {
				case 0:
					GameState.drawPage(g, 3);
					Assets.sprites[30].draw(g, 0, GameState.originX + 48, GameState.originY + 48 + cursor * 36);

					Assets.sprites[29].draw(g, 18, GameState.originX + 54, GameState.originY + 54);
					Assets.sprites[29].draw(g, 19, GameState.originX + 54, GameState.originY + 54 + 36);

					// Two scores of the selected level index, separated by a sprite frame.
					Assets.drawScoreText(g, GameState.levelScores[GameState.levelIndex][0], 102, 90, 6);
					Assets.sprites[2].draw(g, 27, GameState.originX + 138, GameState.originY + 96);
					Assets.drawScoreText(g, GameState.levelScores[GameState.levelIndex][1], 150, 90, 6);

					Assets.sprites[29].draw(g, 20, GameState.originX + 54, GameState.originY + 126);
					Assets.sprites[2].draw(g, GameState.roundCount, GameState.originX + 138, GameState.originY + 132);

					Assets.sprites[29].draw(g, 8, GameState.originX + 54, GameState.originY + 162);
					break;

				case 1:
					GameState.drawPage(g, 4);
					Assets.sprites[30].draw(g, 0, GameState.originX + 48, GameState.originY + 48 + cursor * 36);

					Assets.sprites[29].draw(g, 22, GameState.originX + 66, GameState.originY + 54);

					Assets.sprites[29].draw(g, 18, GameState.originX + 66, GameState.originY + 90);
					Assets.sprites[29].draw(g, 14, GameState.originX + 66, GameState.originY + 126);
					// Frame index is offset by 15, so difficulty 0 shows frame 15 and difficulty 2
					// shows frame 17.
					Assets.sprites[29].draw(g, GameState.currentLevel + 15, GameState.originX + 126, GameState.originY + 126);

					Assets.sprites[29].draw(g, 8, GameState.originX + 66, GameState.originY + 162);
					break;
			}
		} catch (Exception e) {
		}

		GameState.drawSoftKeys(g);
	}

	protected final BaseCanvas runScreen() {
		// Reset on each call so a reused instance does not leave at once.
		done = 0;
		while (true) {
			
			if (done == 1)
				break;

			BaseCanvas.sleep(100L);

			switch (BaseCanvas.gameAction) {

			case Canvas.UP:
				// Adding 4 before the modulo keeps the result non-negative: moving up from 0 gives
				// (0 - 1 + 4) % 4 = 3.
				cursor = (cursor - 1 + 4) % 4;
				break;

			case Canvas.DOWN:
				cursor = (cursor + 1) % 4;
				break;

			case Canvas.FIRE: // select
				if (mode == 0) {
					switch (cursor) {

					case 0: // start game
						nextId = 5;
						done = 1;
						break;

					case 1: // levels

						// Level index cycles 1 to 4: from 4 the modulo gives 0, which is then
						// bumped to 1.
						GameState.levelIndex = (GameState.levelIndex + 1) % 5;
						if (GameState.levelIndex == 0)
							++GameState.levelIndex;
						break;

					case 2: // rounds

						// Same wrap as the level row: rounds cycle 1, 2, 3, 4, 1 and never reach 0.
						GameState.roundCount = (GameState.roundCount + 1) % 5;
						if (GameState.roundCount == 0)
							++GameState.roundCount;
						break;

					case 3: // back to main menu
						nextId = 2;
						done = 1;
						break;

					}
				} else if (mode == 1) {
					switch (cursor) {

					case 0: // load saved game
						// Refreshes the save state first; the screen leaves only if hasSave is
						// true afterwards, otherwise the press does nothing.
						GameMenuScreen.persistRun(false);
						if (PlayerStats.hasSave) {
							nextId = 6;
							done = 1;
						}
						break;

					case 1: // start game
						nextId = 1;
						done = 1;
						break;

					case 2: // level
						// Cycles through the unlocked difficulties; persistSettings keeps
						// unlockedLevels at least 1.
						GameState.currentLevel = (GameState.currentLevel + 1) % GameState.unlockedLevels;
						break;

					case 3: // back to main menu
						nextId = 2;
						done = 1;
						break;
					}

				}
				break;
			}

			// Repaints after every pass, even with no input, so cursor moves and changed values
			// show.
			BaseCanvas.repaintNow();
		}

		switch (nextId) {
		case 1: // SELECT LEVEL

			int level = GameState.currentLevel;

			// Seat 0 takes column 0 of the chosen level, and seats 1 to 3 all share column 1.
			GameState.playerPoints[0] = GameState.levelTable[level][0];
			for (int i = 1; i < 4; ++i)
				GameState.playerPoints[i] = GameState.levelTable[level][1];

			// Seats 0 and 1 get opponent 0, seats 2 and 3 get 1 and 2, and nextOpponent points
			// past them at 3.
			GameState.opponentIds[0] = 0;
			GameState.opponentIds[1] = 0;
			GameState.opponentIds[2] = 1;
			GameState.opponentIds[3] = 2;
			GameState.nextOpponent = 3;

			// The time bank and its low mark both start at column 2.
			GameState.timeBank = GameState.levelTable[level][2];
			GameState.lowestTimeBank = GameState.levelTable[level][2];

			// Marks a run in progress before returning the game canvas.
			PlayerStats.hasSave = true;

			return new Assets();

		case 2: // main menu
			return new MenuScreen(0);
		case 5:
			GameState.loadSheets(2, null);
			Assets.loadCharacterSprites(spriteTable, 3, null);
			return new ReelBoard();
		case 6: // saved game
			GameMenuScreen.pushStatsToGame();
			// Forces the static mode to 1 so getMode reports the saved-game layout afterwards.
			mode = 1;
			Assets.state = 1;
			return new Assets();
		default:
			return null;
		}
	}

	public static int getMode() {
		return mode;
	}

	/**
	 * Returns the shared static array itself, not a copy, so callers see and change the same
	 * counters.
	 */
	public static int[] getCounters() {
		return counters;
	}

	protected final void releaseResources() {
		GameState.releaseState();
	}
}
