package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the board and moves tiles between the pile and the four columns. Column 0 is drawn face up
 * at the bottom.
 */
public final class Assets extends BaseCanvas {
	public static Sprite[] sprites;
	private int[][] menuOptions;
	private int optionCount = 0;
	private int state2 = 2;
	private int counter;
	/**
	 * Rows 0 to 15 are each column's hand, with played tiles first up to playedCount. Row 16 holds
	 * a picked extra tile.
	 */
	private int[][] mainBoard = new int[17][4];
	private static int[][] columnSlots = new int[9][4];
	private int secondCounter = 0;
	private int[] boardTiles = new int[90];
	private int[] playedCount = new int[4];
	private boolean canRaise;
	private boolean canLower;
	private boolean locked;
	private boolean canBonus;
	private int completedColumn;
	private int activeColumn;
	private int cursorIndex;
	private int pickState;
	private int selectedOption;
	private int hintIndex = -1;
	private int lastTile;
	private int[] hintTiles = new int[5];
	private static int botSkills[][] = {
			{0, 0, 0, 0, 0, 0},
			{1, 0, 0, 0, 0, 0},
			{2, 0, 0, 0, 0, 0},
			{3, 0, 0, 0, 0, 0},
	};
	private int draw_timer = 0;
	private int winTimer = 5;
	private int deadTiles[] = {0, 0, 0, 0};
	private int slotTarget;
	private boolean hasHuman;
	private int bonusMode;
	private int prevScore;
	private int slideStep;
	
	private void drawTopBar(Graphics par_Graphics, int deadTilesIndex_1, int deadTilesIndex_2, int par_AnimationFrame) {
		BaseCanvas.resetGraphics(par_Graphics);
		BaseCanvas.setColor(par_Graphics, 0x56809B);
		par_Graphics.fillRect(Screen.offsetX - 12, Screen.offsetY - 12, 264, 42);
		BaseCanvas.setColor(par_Graphics, 0);		 //black
		for(int i = 0; i < 11; i++) {
			sprites[9].draw(par_Graphics, 1, Screen.offsetX - 12 + i*24, Screen.offsetY + 30);
		}
		sprites[9].draw(par_Graphics, 0, Screen.offsetX + 24, Screen.offsetY + 18);
		sprites[9].draw(par_Graphics, 0, Screen.offsetX + 144, Screen.offsetY + 18);
		Screen.beginClip(par_Graphics);
		if(deadTiles[0] == 1) {
			if(par_AnimationFrame < 8) {
				// Tiles rise 6 px per slideStep from y+90. At step 8 they reach y+42, which is the
				// resting position used from frame 8 on.
				sprites[11].draw(par_Graphics, 0, Screen.offsetX - 12, Screen.offsetY + 30+60 - 6*slideStep);
				sprites[11].draw(par_Graphics, 1, Screen.offsetX + 120, Screen.offsetY + 90 - 6*slideStep);
			} else {
				// The two sprites swap frames every two animation frames, in opposite phase.
				sprites[11].draw(par_Graphics, par_AnimationFrame%4 < 2 ? 0 : 1, Screen.offsetX - 12, Screen.offsetY + 42);
				sprites[11].draw(par_Graphics, par_AnimationFrame%4 > 1 ? 0 : 1, Screen.offsetX + 120, Screen.offsetY + 42);
			}
		}
		for(int i = 0; i <= 10; i++) {
			sprites[12].draw(par_Graphics, 0, Screen.offsetX - 12 + i*24, Screen.offsetY + 90);
		}
		Screen.endClip(par_Graphics);
		
		if(bonusMode == 1) {
			sprites[13].draw(par_Graphics, 0, Screen.offsetX + 156, Screen.offsetY - 6);
			if(state2 == 12){
				// In state 12 the score from before the last change is shown, divided by 10 as
				// everywhere else.
				drawScoreText(par_Graphics, prevScore/10, 174, 0, 6);	
			} else {
				drawScoreText(par_Graphics, Screen.score/10, 174, 0, 6);	
			}
		}
		
		sprites[2].draw(par_Graphics, 10 + deadTilesIndex_1, Screen.offsetX+6, Screen.offsetY);
		sprites[2].draw(par_Graphics, 14, Screen.offsetX+6+24, Screen.offsetY);
		sprites[2].draw(par_Graphics, 10 + deadTilesIndex_2, Screen.offsetX+6+48, Screen.offsetY);
		sprites[2].draw(par_Graphics, 15, Screen.offsetX+6+72, Screen.offsetY);
		
	}

	private static void drawBottomRow(Graphics par_Graphics) {
		sprites[8].draw(par_Graphics, 0, Screen.offsetX - 12, Screen.offsetY+96);
		for(int i = 1; i <= 3; i++) {
			sprites[8].draw(par_Graphics, 1, Screen.offsetX + i*48, Screen.offsetY+96);		
		}
		sprites[8].draw(par_Graphics, 2, Screen.offsetX + 192, Screen.offsetY+96);
		for(int i = 0; i <= 10; i++) {
			sprites[8].draw(par_Graphics, 3, Screen.offsetX - 12 + i*24, Screen.offsetY+192);
		}
	}
	
	private void drawBoardTiles(Graphics par_Graphics) {
		// After every third played tile, 6 px is added to mark the group: i=3 starts at 12, i=6 at
		// 18.
		int bonusAllowance = 6; 
		for(int i = 0; i < playedCount[0]; i++) {
			if(i != 0 && i % 3 == 0) {
				bonusAllowance += 6;
			}
			// A -1 before this tile draws a face-down tile with this one raised 5 px above it.
			if(i != 0 && mainBoard[i-1][0] == -1) {
				drawSmallTile(par_Graphics, -1, Screen.offsetX + bonusAllowance + (6 + 5)*i, Screen.offsetY + 240 - 19-2);
				drawSmallTile(par_Graphics, mainBoard[i][0], Screen.offsetX + bonusAllowance + (6 + 5)*i, Screen.offsetY-5 + 240 - 19-2);
			} else if(mainBoard[i][0] == -10) {
				drawSmallTile(par_Graphics, mainBoard[i-1][0], Screen.offsetX + bonusAllowance + (6 + 5)*i, Screen.offsetY + 240 - 19-2);
				drawSmallTile(par_Graphics, mainBoard[i-1][0], Screen.offsetX + bonusAllowance + (6 + 5)*i, Screen.offsetY-5 + 240 - 19-2);
			} else {
				drawSmallTile(par_Graphics, mainBoard[i][0], Screen.offsetX + bonusAllowance + (6 + 5)*i, Screen.offsetY + 240 - 19-2);
			}
		}
		boolean showI = true;
		boolean showBonus = true;
		for(int i = playedCount[0];i < 16; i++) {
			drawTile(par_Graphics, mainBoard[i][0], Screen.offsetX + i*14, Screen.offsetY + 218, 0);
			if(cursorIndex == i && activeColumn == 0 && pickState == 1) {
				// The cursor blinks by switching frames every two ticks of draw_timer.
				sprites[4].draw(par_Graphics, (draw_timer%4 == 0 || draw_timer%4 == 1) ? 44 : 45, Screen.offsetX + i*14, Screen.offsetY + 213);
			}
			
			// Highlight the first hand tile matching each of the two hint tiles
			if(hintIndex > 0 && showI && hintTiles[hintIndex] == mainBoard[i][0]) {
				sprites[4].draw(par_Graphics, (draw_timer%4 == 0 || draw_timer%4 == 1) ? 44 : 45, Screen.offsetX + i*14, Screen.offsetY + 213);
				showI = false;
			} else if(hintIndex > 0 && showBonus && hintTiles[hintIndex+1] == mainBoard[i][0]){
				sprites[4].draw(par_Graphics, (draw_timer%4 == 0 || draw_timer%4 == 1) ? 44 : 45, Screen.offsetX + i*14, Screen.offsetY + 213);
				showBonus = false;
			}
			
		}
		if(activeColumn == 0 && pickState == 1) {
			drawTile(par_Graphics, mainBoard[16][0], Screen.offsetX + 226, Screen.offsetY + 218, 0);
			if(cursorIndex == 16) {
				sprites[4].draw(par_Graphics, (draw_timer%4 == 0 || draw_timer%4 == 1) ? 44 : 45, Screen.offsetX + 226, Screen.offsetY + 213);
			}
		}
		
		// An opponent's row grows by one tile while it holds its 17th tile waiting to discard.
		int colPos1 = (activeColumn == 1 && pickState == 1 && !canRaise && !locked) ? 16 : 15;
		for(int i = colPos1; i >= playedCount[1];i--) {
			int yy = -3; 
			int xx = 232;
			sprites[4].draw(par_Graphics, 56, Screen.offsetX + xx + i*yy, Screen.offsetY + 173 + i*-5);
		}
		drawColumnMarks(par_Graphics, 1);
		int colPos2 = (activeColumn == 2 && pickState == 1 && !canRaise && !locked) ? 17 : 16;
		for(int i = playedCount[2]; i < colPos2;i++) {
			sprites[4].draw(par_Graphics, 48, Screen.offsetX + 173 + i*-7, Screen.offsetY + 87 + i*0);
		}
		drawColumnMarks(par_Graphics, 2);
		drawColumnMarks(par_Graphics, 3);
		int colPos3 = (activeColumn == 3 && pickState == 1 && !canRaise && !locked) ? 17 : 16;
		for(int i = playedCount[3]; i < colPos3;i++) {
			int xx = -3;
			int yy = 5; 
			int randX = 48;
			sprites[4].draw(par_Graphics, 52, Screen.offsetX + randX + i*xx, Screen.offsetY + 93 + i*yy);
		}	
		sprites[4].draw(par_Graphics, 48, Screen.offsetX + 6-1, Screen.offsetY + 198);
		if(GameStats.upgradeLevel == 0) {
			sprites[2].draw(par_Graphics, 16, Screen.offsetX + 36, Screen.offsetY + 192);
		}	
		
		// The counter is shown as two digits, so only 0 to 99 draw correctly.
		if(counter<0){
			counter=0;
		}
		int i2 = counter/10; 
		int i3 = counter%10;
		
		{
			sprites[2].draw(par_Graphics,i2,Screen.offsetX + 12,Screen.offsetY + 198);
			sprites[2].draw(par_Graphics,i3,Screen.offsetX + 24,Screen.offsetY + 198);
		}
		if(deadTiles[0] == 1) {
			sprites[2].draw(par_Graphics,18,Screen.offsetX + 60,Screen.offsetY + 204);
		}
		
		if(deadTiles[1] == 1) {
			sprites[4].draw(par_Graphics, 62, Screen.offsetX + 179, Screen.offsetY + 101);
		}
		if(deadTiles[2] == 1) {
			sprites[4].draw(par_Graphics, 60, Screen.offsetX + 60, Screen.offsetY + 99);
		}
		if(deadTiles[3] == 1) {
			sprites[4].draw(par_Graphics, 61, Screen.offsetX + 5, Screen.offsetY + 180);
		}

	}

	private void drawColumnMarks(Graphics par_Graphics, int column) {
		
		int draw_index = 0;
		// Groups of three: playedCount 6 gives (6+1)/3 = 2 groups, and 15 gives 5, which exactly
		// fills draw_bonus.
		int numPlayed = (playedCount[column]+1)/3;
		int[] draw_bonus = {0, 0, 0, 0, 0};
		int tempStartingPos = 0;
		
		// Classify each group of three played tiles by the marker it holds
		for(int i = 0; i < numPlayed; i++) {
			// A -1 in a group outranks -10, and a group with neither is a plain meld.
			int mark = indexOfTile(column, -1, tempStartingPos, tempStartingPos + 2);
			if(mark != -1) {
				draw_bonus[draw_index] = -1;
			} else if(indexOfTile(column, -10, tempStartingPos, tempStartingPos + 2) != -1) {
				draw_bonus[draw_index] = -10;
			} else {
				draw_bonus[draw_index] = 1;
			}
			draw_index++;
			tempStartingPos += 3;	
		}
		
		if(column == 1) {
			for(int i = numPlayed - 1; i >= 0; i--) {
				if(draw_bonus[i] == -1) {
					sprites[4].draw(par_Graphics, 59, Screen.offsetX + 225 + i*-8, Screen.offsetY + 171 + i*-13);
				} else if(draw_bonus[i] == -10) {
					sprites[4].draw(par_Graphics, 58, Screen.offsetX + 225 + i*-8, Screen.offsetY + 171 + i*-13);
				} else if(draw_bonus[i] == 1) {
					sprites[4].draw(par_Graphics, 57, Screen.offsetX + 225 + i*-8, Screen.offsetY + 171 + i*-13);
				}
			}
		}
		
		int yOffTopBlueMarked = -6; 
		
		int topBlueBaseX = 159;
		int topBlueBaseY = 93;
			
		if(column == 2) {
			for(int i = 0; i < numPlayed; i++) {
				
				if(draw_bonus[i] == -1) {
					sprites[4].draw(par_Graphics, 51, Screen.offsetX + topBlueBaseX + i*-21, Screen.offsetY + topBlueBaseY+yOffTopBlueMarked);
				} else if(draw_bonus[i] == -10) {
					sprites[4].draw(par_Graphics, 50, Screen.offsetX + topBlueBaseX + i*-21, Screen.offsetY + topBlueBaseY+yOffTopBlueMarked);
				} else if(draw_bonus[i] == 1) {
					sprites[4].draw(par_Graphics, 49, Screen.offsetX + topBlueBaseX + i*-21, Screen.offsetY + topBlueBaseY);
				}
			}
		}
		
		int offXR = 8; 
		int offYR = 13; 
		int baseXRight = 36; 
		int baseYRight = 101;
		
		if(column == 3) {	
			for(int i = 0; i < numPlayed; i++) {
				
				if(draw_bonus[i] == -1) {
					sprites[4].draw(par_Graphics, 55, Screen.offsetX + baseXRight - i*offXR, Screen.offsetY + baseYRight+i*offYR);
				} else if(draw_bonus[i] == -10) {
					sprites[4].draw(par_Graphics, 54, Screen.offsetX + baseXRight - i*offXR, Screen.offsetY + baseYRight+i*offYR);
				} else if(draw_bonus[i] == 1) {
					sprites[4].draw(par_Graphics, 53, Screen.offsetX + baseXRight - i*offXR, Screen.offsetY + baseYRight+i*offYR);
				}
				
			}
		}
		
	}
	
	private void drawSlotRow(Graphics par_Graphics, int tempCur) {
	
		int tempStart = 0;
		
		// Dealing shows hands growing in steps of four: tempCur 1 to 3 shows 4 tiles and 10 or
		// more shows 16.
		if(tempCur >= 1 && tempCur <= 3) {
			tempStart = 4;
		} else if(tempCur >= 4 && tempCur <= 6) {
			tempStart = 4*2;
		} else if(tempCur >= 7 && tempCur <= 9) {
			tempStart = 4*3;
		} else if(tempCur >= 10) {
			tempStart = 4*4;
		}

		if(tempCur >= 1 && tempCur <= 80) {
			for(int i = 0; i < tempStart; i++) {	
				drawTile(par_Graphics, mainBoard[i][0], Screen.offsetX + i*14, Screen.offsetY + 218, 0);
			}
			{
				for(int i = tempStart-1; i >= 0; i--) {
					int xx = 232;
					int yy = -3; 
					sprites[4].draw(par_Graphics, 56, Screen.offsetX + xx + i*yy, Screen.offsetY + 173 + i*-5);
				} 	
			}
		
			for(int i = 0; i < tempStart; i++) {	
				sprites[4].draw(par_Graphics, 48, Screen.offsetX + 173 + i*-7, Screen.offsetY + 87 + i*0);
			}
			
			for(int i = 0; i < tempStart; i++) {
				int randX = 48;
				int xx = -3;
				int yy = 5; 
				sprites[4].draw(par_Graphics, 52, Screen.offsetX + randX + i*xx, Screen.offsetY + 93 + i*yy);
			}
			
		}
		
		if(tempCur >= 11 && tempCur <= 13) {
			if(columnSlots[0][0] > 0) {
				paintTileSlot(par_Graphics, 6, 0, 0, slotTarget);
			}
		} else if(tempCur >= 14 && tempCur <= 16) {
			if(columnSlots[0][1] > 0) {
				paintTileSlot(par_Graphics, 6, 1, 0, slotTarget);
			}
		} else if(tempCur >= 17 && tempCur <= 19) {
			if(columnSlots[0][2] > 0) {
				paintTileSlot(par_Graphics, 6, 2, 0, slotTarget);
			}
		} else if(tempCur >= 20 && tempCur <= 22) {
			if(columnSlots[0][3] > 0) {
				paintTileSlot(par_Graphics, 6, 3, 0, slotTarget);
			}
		}
		
	}
	
	private void drawNumberRow(Graphics par_Graphics) {
		int rowStartIndex = 0;		
		
		for(int i = 1; i <= boardTiles[0]; i++) {
			int startingX;
			int startingY;
			
			// Each row starts further left and holds more tiles
			if(i <= 9 ) {
				startingX = 71;
				startingY = 102;
			} else if (i <=  20) {
				startingX = 60;
				startingY = 121; 
				rowStartIndex = 9; 
			}  else if (i <= 33) {
				startingX = 49;
				startingY = 140; 
				rowStartIndex = 20; 
			}  else if (i <= 48) {
				startingX = 38;
				startingY = 159; 
				rowStartIndex = 33; 
			}  else {
				startingX = 27;
				startingY = 178; 
				rowStartIndex = 48; 
			} 
	
			// Each decade of tile values is one group. The frame is the group's base plus the
			// offset, so 11 gives frame 10 and 41 gives frame 35. Values of 50 and above draw
			// nothing.
			if(boardTiles[i] < 10) {
				sprites[5].draw(par_Graphics, 0 + boardTiles[i], Screen.offsetX + startingX + (i-1-rowStartIndex)*(6 + 5), Screen.offsetY + startingY);
			} else if(boardTiles[i] < 20) {
				sprites[5].draw(par_Graphics, 9 + (boardTiles[i] - 10), Screen.offsetX + startingX + (i-1-rowStartIndex)*(6 + 5), Screen.offsetY + startingY);
			} else if(boardTiles[i] < 30) {
				sprites[5].draw(par_Graphics, 18 + (boardTiles[i] - 20), Screen.offsetX + startingX + (i-1-rowStartIndex)*(6 + 5), Screen.offsetY + startingY);
			} else if(boardTiles[i] < 40) {
				sprites[5].draw(par_Graphics, 27 + (boardTiles[i] - 30), Screen.offsetX + startingX + (i-1-rowStartIndex)*(6 + 5), Screen.offsetY + startingY);
			} else if(boardTiles[i] < 50) {
				sprites[5].draw(par_Graphics, 34 + (boardTiles[i] - 40), Screen.offsetX + startingX + (i-1-rowStartIndex)*(6 + 5), Screen.offsetY + startingY);
			}
	
		}

	}

	private static void drawTile(Graphics par_Graphics, int j, int xPos, int yPos, int tbg) {
		// Unless tbg is 10, the background is drawn on the fixed hand row whatever yPos is.
		if(tbg != 10) {
			sprites[4].draw(par_Graphics, 47, xPos, Screen.offsetY + 213);
		} else {
			sprites[4].draw(par_Graphics, 46, xPos, yPos + 20);
		}
		
		if(j == -1) {
			sprites[4].draw(par_Graphics, 42, xPos, yPos);
		} else if(j < 10) {
			sprites[4].draw(par_Graphics, 0 + j, xPos, yPos);
		} else if(j < 20) {
			sprites[4].draw(par_Graphics, 9 + (j - 10), xPos, yPos);
		} else if(j < 30) {
			sprites[4].draw(par_Graphics, 18 + (j - 20), xPos, yPos);
		} else if(j < 40) {
			sprites[4].draw(par_Graphics, 27 + (j - 30), xPos, yPos);
		} else if(j < 50) {
			sprites[4].draw(par_Graphics, 34 + (j - 40), xPos, yPos);
		} 
	}
	
	private static void drawSmallTile(Graphics par_Graphics, int j, int xPos, int yPos) {	
		// All marker values draw as a tile back in the small view.
		if(j == -1 || j == -11 || j == -10) {
			sprites[5].draw(par_Graphics, 42, xPos, yPos);
		} else if(j < 10) {
			sprites[5].draw(par_Graphics, 0 + j, xPos, yPos);
		} else if(j < 20) {
			sprites[5].draw(par_Graphics, 9 + (j - 10), xPos, yPos);
		} else if(j < 30) {
			sprites[5].draw(par_Graphics, 18 + (j - 20), xPos, yPos);
		} else if(j < 40) {
			sprites[5].draw(par_Graphics, 27 + (j - 30), xPos, yPos);
		} else if(j < 50) {
			sprites[5].draw(par_Graphics, 34 + (j - 40), xPos, yPos);
		} 
	}
	
	private void drawNextRow(Graphics par_Graphics) {
		
		if(lastTile <= 39 && (pickState == 0 || selectedOption == 4)) {
			sprites[3].draw(par_Graphics, 11, Screen.offsetX + 78 + 6, Screen.offsetY + 78 + 6);
			drawTile(par_Graphics, lastTile, Screen.tileX, Screen.tileY, 10);
		}
		
		final int options = 6;
		// Row 0 holds each available option's normal frame, row 1 its selected frame
		if(menuOptions == null) {
			optionCount = 0;
			menuOptions = new int[2][options - 1];
			for(int i = 0; i < menuOptions.length; i++) {
				for(int j = 0; j < menuOptions[i].length; j++) {
					menuOptions[i][j] = -1;
				}
			}
			
			if(canRaise) {
				menuOptions[0][optionCount] = 0;
				menuOptions[1][optionCount] = 6;
				optionCount++;
			}
			if(locked) {
				menuOptions[0][optionCount] = 1;
				menuOptions[1][optionCount] = 7;
				optionCount++;
			}
			if(canLower) {
				menuOptions[0][optionCount] = 2;
				menuOptions[1][optionCount] = 8;
				optionCount++;
			}
			
			if(botSkills[0][1] == 1 && activeColumn == 0 && pickState == 1 && !hasHuman) {
				menuOptions[0][optionCount] = 3;
				menuOptions[1][optionCount] = 9;
				optionCount++;
			}
			if(canBonus) {
				menuOptions[0][optionCount] = 4;
				menuOptions[1][optionCount] = 10;
				optionCount++;
			}
		}
		
		int addxToEach = 0;
		
		int startingY = Screen.offsetY + 156;
		
		// winTimer counts from 5 down to 0 over frames and slides the panel in: with two options
		// the panel starts 24*5 = 120 px right of its rest.
		if(winTimer > 0) {
			winTimer--;
		}
		
		// Each extra option moves the panel 24 px left (90, 66, 42, 18). Counts of 0 or 5 draw no
		// panel.
		if(optionCount == 1) {
			addxToEach = 18 * winTimer;
			sprites[1].draw(par_Graphics, 12, Screen.offsetX + 78 + 90 + addxToEach, startingY);
			
			// Option 5 is the pass button, drawn in every layout. Frame 5 is normal and 11
			// selected.
			sprites[1].draw(par_Graphics, selectedOption == 5 ? 11 : 5, Screen.offsetX + 78 + 36 + 90 + addxToEach, startingY + 6);
			sprites[1].draw(par_Graphics, selectedOption == menuOptions[0][optionCount-1] ? menuOptions[1][optionCount-1] : menuOptions[0][optionCount-1], Screen.offsetX + 78 + 12 + 90 + addxToEach, startingY + 6);
			return;
		} else if(optionCount == 2) {
			addxToEach = 24 * winTimer;
			sprites[1].draw(par_Graphics, 12, Screen.offsetX + 78 + 66 + addxToEach, startingY);
			
			sprites[1].draw(par_Graphics, 13, Screen.offsetX + 78 + 78 + 66 + addxToEach, startingY);
			sprites[1].draw(par_Graphics, selectedOption == 5 ? 11 : 5, Screen.offsetX + 78 + 36 + 24 + 66 + addxToEach, startingY + 6);
			for(int j = 0; j < optionCount; j++) {
				sprites[1].draw(par_Graphics, selectedOption == menuOptions[0][j] ? menuOptions[1][j] : menuOptions[0][j], Screen.offsetX + 78 + 12 + j*6*4 + 66 + addxToEach, startingY + 6);
			}
			
			return;
		} else if(optionCount == 3) {
			addxToEach = 30 * winTimer;
			sprites[1].draw(par_Graphics, 12, Screen.offsetX + 78 + 42 + addxToEach, startingY);
			for(int i = 0; i <= 1; i++) {
				sprites[1].draw(par_Graphics, 13, Screen.offsetX + 78 + 78 + i*6*4 + 42 + addxToEach, startingY);
			}
			
			sprites[1].draw(par_Graphics, selectedOption == 5 ? 11 : 5, Screen.offsetX + 78 + 48 + 36 + 42 + addxToEach, startingY + 6);
			for(int j = 0; j < optionCount; j++) {
				sprites[1].draw(par_Graphics, selectedOption == menuOptions[0][j] ? menuOptions[1][j] : menuOptions[0][j], Screen.offsetX + 78 + 12 + j*6*4 + 42 + addxToEach, startingY + 6);
			}
			return;
		} else if(optionCount == 4) {
			addxToEach = 36 * winTimer;
			sprites[1].draw(par_Graphics, 12, Screen.offsetX + 78 + 18 + addxToEach, startingY);
			for(int i = 0; i <= 2; i++) {
				sprites[1].draw(par_Graphics, 13, Screen.offsetX + 78 + 78 + i*6*4 + 18 + addxToEach, startingY);
			}
			
			sprites[1].draw(par_Graphics, selectedOption == 5 ? 11 : 5, Screen.offsetX + 78 + 72 + 36 + 18 + addxToEach, startingY + 6);
			for(int j = 0; j < optionCount; j++) {
				sprites[1].draw(par_Graphics, selectedOption == menuOptions[0][j] ? menuOptions[1][j] : menuOptions[0][j], Screen.offsetX + 78 + 12 + j*6*4 + 18 + addxToEach, startingY + 6);
			}
			return;
		}
		
	}

	private void takeTile(int tribe) {
		// boardTiles[0] is the pile size and tiles sit at 1..boardTiles[0]. The top tile is the
		// last one, so taking it is a decrement.
		lastTile = boardTiles[boardTiles[0]];
		
		// The taken tile joins two copies from the hand. The first copy found is moved to the
		// front of the unplayed range, and the second copy into the next slot. If a copy is
		// missing, the front tile is overwritten below.
		for(int i = playedCount[tribe]; i < 16; i++) {
			if(mainBoard[i][tribe] == lastTile) {
				mainBoard[i][tribe] = mainBoard[playedCount[tribe]][tribe];
				break;
			}
		}
		
		for(int i1 = playedCount[tribe] + 1; i1 < 16; i1++) {
			if(mainBoard[i1][tribe] == lastTile) {
				mainBoard[i1][tribe] = mainBoard[playedCount[tribe] + 1][tribe];
				break;
			}
		}
		
		// Slot 16 keeps the tile that sat at playedCount+2 before the meld overwrites it, so the
		// hand stays at sixteen tiles plus one to discard. playedCount[tribe] must be at most 14
		// here, or the +2 index leaves the 17 rows.
		mainBoard[16][tribe] = mainBoard[playedCount[tribe] + 2][tribe]; //The current last
		
		mainBoard[playedCount[tribe]][tribe] = lastTile;
		mainBoard[playedCount[tribe] + 1][tribe] = lastTile;
		mainBoard[playedCount[tribe] + 2][tribe] = lastTile;
		// Played tiles always come in groups of three, so playedCount steps 0, 3, 6, 9 and so on.
		playedCount[tribe] += 3;
		
		sortRange(tribe, playedCount[tribe], 16);
		
		// pickState 1 means this column now holds a 17th tile in slot 16 and must discard next.
		pickState = 1;
		boardTiles[0]--;
		activeColumn = tribe;
	}

	private void placeTile(int col) {
		lastTile = boardTiles[boardTiles[0]];
		
		// Three copies leave the hand; with the drawn tile they make four.
		for(int j1 = playedCount[col]; j1 <= 15; j1++) {
			if(mainBoard[j1][col] == lastTile) {
				mainBoard[j1][col] = mainBoard[playedCount[col]][col];
				break;
			}
		}
		
		for(int j1 = playedCount[col] + 1; j1 <= 15; j1++) {
			if(mainBoard[j1][col] == lastTile) {
				mainBoard[j1][col] = mainBoard[playedCount[col] + 1][col];
				break;
			}
		}
		
		for(int j1 = playedCount[col] + 2; j1 <= 15; j1++) {
			if(mainBoard[j1][col] == lastTile) {
				mainBoard[j1][col] = mainBoard[playedCount[col] + 2][col];
				break;
			}
		}
		
		// Four tiles are stored in three slots: two copies with -10 in the middle. drawBoardTiles
		// draws a -10 as the previous tile stacked twice.
		mainBoard[playedCount[col]][col] = mainBoard[playedCount[col] + 2][col] = lastTile;
		mainBoard[playedCount[col] + 1][col] = -10 ;
		playedCount[col] += 3;
		
		// Unlike takeTile, slot 16 is left out because no extra tile is held after this.
		sortRange(col, playedCount[col], 16 - 1);
		
		pickState = 0;
		
		// Four groups marked -10 or -11 complete the column. Otherwise countTwoMarks may end the
		// round, and the round and run counters are bumped before state 11 starts.
		if(countTiles(col, -10, 0, playedCount[col]) + countTiles(col, -11, 0, playedCount[col]) == 4) {
			completedColumn = activeColumn;
		} else if(countTwoMarks()) {
			GameStats.runCount++;
			GameStats.roundCount++;
			state2 = 11;
			draw_timer = 0;
		}
		
		// The pile shrinks only after the counts above, so boardTiles[0] still points at lastTile
		// during them.
		boardTiles[0]--;
		activeColumn = col;
	}
	
}
