package unnamed;

public final class Assets extends BaseCanvas {
	private int aiLevel = 0;
	private int state2 = 2;
	private int moveScores[] = new int[4], score;
	private int board[][] = new int[17][4];
	private static int clearedCounts[][] = new int[9][4];
	private int animStep = 0;
	private int extras[] = new int[17], wall[] = new int[90];
	private int columnHeights[] = new int[4];
	private boolean readyFlag, holdFlag;
	private int seatDelay, discarder, activeSlot, currentSeat, cursorIndex, claimed, cursorCol, currentValue;
	private int kongCount = 0, dealerSeat = 0, baseScore, itemCount, itemIds[] = new int[20], itemPrices[] = new int[20];
	private int pageIndex = 0, flags[][] = new int[4][2];
	private static int[][] pieceTable = { { 0, 0, 0, 0, 0, 0 }, { 1, 0, 0, 0, 0, 0 }, { 2, 0, 0, 0, 0, 0 }, { 3, 0, 0, 0, 0, 0 } };
	private int actionTimer = 0, fadeTimer = 5, bonusValues[] = new int[5], bonusDisplay[] = new int[5];
	private int maxScore, threshold;
	private static int levelCounts[] = new int[3];
	static int frameCount = 0;
	private boolean animating, autoPlay, paused;
	private static TileAnalyzer base;
	private int mode;
	private boolean autoPlay2;
	private int prevScore, prevLevel, playerScores[], pendingDeltas[], pendingDeltas2[], bonusLevel;
	private boolean doubled;

	/**
	 * Scores a win for seat i: lists scoring items as id/price pairs in itemIds/itemPrices,
	 * appends their total, moves points between the four seats for mode 0 or 1, updates the
	 * records, then puts the seat's column back as it was on entry.
	 */
	private void evaluateSeat(int i) {
		int tempExtras[] = new int[17], idx;

		if (i != 0) {
			seatDelay = 5;
		}

		state2 = 12;
		animating = true;
		if (claimed == 0) {
			// wall[0] serves as the index of the next wall tile; the drawn tile goes in row 16.
			board[16][i] = wall[wall[0]];
			currentValue = board[16][i];
		} else {
			// A discarder of -1 selects every self-draw branch below: triple payout, items 18, 16
			// and 32, and the dealer-streak charge.
			discarder = -1;
		}

		// keep the seat's column so it can be restored at the end
		for (idx = 0; idx < 17; idx++)
			tempExtras[idx] = board[idx][i];

		activeSlot = i;
		currentSeat = i;
		claimed = 1;
		if (mode == 1 && activeSlot != 0) {
			prevScore = Session.coins;
		}

		final Assets game = this;

		// placeholder markers take the value of a neighbouring tile
		for (idx = 0; idx < game.columnHeights[game.activeSlot]; idx++)
			if (game.board[idx][game.activeSlot] == -1 || game.board[idx][game.activeSlot] == -10) {
				// A -1 or -10 reads the row below it, and a -11 reads the row above it, so a -11
				// must never sit at index 0.
				game.extras[idx] = game.board[idx + 1][game.activeSlot];
			} else if (game.board[idx][game.activeSlot] == -11) {
				game.extras[idx] = game.board[idx - 1][game.activeSlot];
			} else {
				game.extras[idx] = game.board[idx][game.activeSlot];
			}

		game.canCompleteRun(game.activeSlot, game.columnHeights[game.activeSlot], false);
		itemCount = 0;
		// Eight tiles give item 5. Seven give item 4 only when some seat holds exactly one.
		if (clearedCounts[0][activeSlot] == 8) {
			itemIds[itemCount] = 5;
			itemPrices[itemCount] = 8;
			itemCount++;
		} else if (clearedCounts[0][activeSlot] == 7
				&& (clearedCounts[0][0] == 1 || clearedCounts[0][1] == 1 || (clearedCounts[0][2] == 1 || clearedCounts[0][3] == 1))) {
			itemIds[itemCount] = 4;
			itemPrices[itemCount] = 8;
			itemCount++;
		} else if (countTiles(activeSlot, -10, 0, columnHeights[activeSlot]) + countTiles(activeSlot, -11, 0, columnHeights[activeSlot]) != 4) {
			int iDiv10;
			final Assets game2 = this;
			boolean check = activeSlot == GameState.dealer && game.wall[0] <= 0 && game.columnHeights[0] <= 0 && game.columnHeights[1] <= 0
					&& game.columnHeights[2] <= 0 && game.columnHeights[3] <= 0;
			if (check) {
				if (mode == 0 && activeSlot == 0) {
					Records.firstDrawWins++;
				}

				itemIds[itemCount] = 1;
				itemPrices[itemCount] = 24;
				itemCount++;
			}

			if (flags[activeSlot][0] == 1) {
				if (mode == 0 && activeSlot == 0) {
					Records.primaryFlagWins++;
				}

				itemIds[itemCount] = 3;
				itemPrices[itemCount] = 16;
				itemCount++;
			} else if (flags[activeSlot][1] == 1) {
				if (mode == 0 && activeSlot == 0) {
					Records.secondaryFlagWins++;
				}

				itemIds[itemCount] = 6;
				itemPrices[itemCount] = 8;
				itemCount++;
			} else if (activeSlot != 0) {
				if (pieceTable[activeSlot][1] == 1) {
					itemIds[itemCount] = 27;
					itemPrices[itemCount] = 1;
					itemCount++;
				}
			} else if (autoPlay) {
				itemIds[itemCount] = 27;
				itemPrices[itemCount] = 1;
				itemCount++;
			}

			// Wind tiles 30..33 scored three times each give item 2; failing that, one of each
			// gives item 7.
			check = countTiles(5, 30, 0, 16) == 3 && countTiles(5, 31, 0, 16) == 3 && countTiles(5, 32, 0, 16) == 3
					&& countTiles(5, 33, 0, 16) == 3;
			if (check) {
				if (mode == 0 && activeSlot == 0) {
					Records.bigWindWins++;
				}

				itemIds[itemCount] = 2;
				itemPrices[itemCount] = 16;
				itemCount++;
			} else {
				check = indexOfTile(5, 30, 0, 16) != -1 && indexOfTile(5, 31, 0, 16) != -1 && indexOfTile(5, 32, 0, 16) != -1
						&& indexOfTile(5, 33, 0, 16) != -1;
				if (check) {
					if (mode == 0 && activeSlot == 0) {
						Records.allWindWins++;
					}

					itemIds[itemCount] = 7;
					itemPrices[itemCount] = 8;
					itemCount++;
				}
			}

			// Dragons 34..36 scored three times each give item 8. If all three appear, they give
			// item 14; otherwise each triple adds 1 to item 28.
			check = countTiles(5, 34, 0, 16) == 3 && countTiles(5, 35, 0, 16) == 3 && countTiles(5, 36, 0, 16) == 3;
			if (check) {
				if (mode == 0 && activeSlot == 0) {
					Records.bigDragonWins++;
				}

				itemIds[itemCount] = 8;
				itemPrices[itemCount] = 8;
				itemCount++;
			} else {
				check = countTiles(5, 34, 0, 16) != 0 && countTiles(5, 35, 0, 16) != 0 && countTiles(5, 36, 0, 16) != 0;
				if (check) {
					if (mode == 0 && activeSlot == 0) {
						Records.allDragonWins++;
					}

					itemIds[itemCount] = 14;
					itemPrices[itemCount] = 4;
					itemCount++;
				} else {
					int value = 0;

					if (countTiles(5, 34, 0, 16) == 3) {
						value++;
					}

					if (countTiles(5, 35, 0, 16) == 3) {
						value++;
					}

					if (countTiles(5, 36, 0, 16) == 3) {
						value++;
					}

					iDiv10 = value;
					if (iDiv10 > 0) {
						itemIds[itemCount] = 28;
						itemPrices[itemCount] = iDiv10;
						itemCount++;
					}
				}
			}

			iDiv10 = 0;

			// count sets of three equal tiles in hand plus melded ones
			for (int pos = game.columnHeights[game.activeSlot]; pos < 15; pos += 3)
				if (game.extras[pos] == game.extras[pos + 1] && game.extras[pos] == game.extras[pos + 2]
						&& (game.discarder == -1 || game.currentValue != game.extras[pos]))
					iDiv10++;

			for (int pos = 0; pos < game.columnHeights[game.activeSlot]; pos++)
				if (game.board[pos][game.activeSlot] == -11)
					iDiv10++;

			if (iDiv10 == 5) {
				if (mode == 0 && activeSlot == 0) {
					Records.fiveSetWins++;
				}

				itemIds[itemCount] = 9;
				itemPrices[itemCount] = 8;
				itemCount++;
			} else if (iDiv10 == 4) {
				if (mode == 0 && activeSlot == 0) {
					Records.fourSetWins++;
				}

				itemIds[itemCount] = 12;
				itemPrices[itemCount] = 5;
				itemCount++;
			} else if (iDiv10 == 3) {
				if (mode == 0 && activeSlot == 0) {
					Records.threeSetWins++;
				}

				itemIds[itemCount] = 20;
				itemPrices[itemCount] = 2;
				itemCount++;
			}

			// When five sets were already scored as item 9, item 15 is not added as well.
			boolean bool = iDiv10 != 5;

			for (int pos = 0; pos < 15; pos += 3)
				if (game2.extras[pos] != game2.extras[pos + 1] || game2.extras[pos] != game2.extras[pos + 2]) {
					bool = false;
					break;
				}

			if (bool) {
				if (mode == 0 && activeSlot == 0) {
					Records.allSetWins++;
				}

				itemIds[itemCount] = 15;
				itemPrices[itemCount] = 4;
				itemCount++;
			}

			// Integer division by 10 gives the suit, so 27 / 10 = 2. Suit 3 (30..39) never counts
			// as a pure suit, and only odd indices 1..15 are compared.
			iDiv10 = game.extras[0] / 10;
			bool = true;
			if (iDiv10 != 3) {
				for (int pos = 1; pos < 17; pos += 2)
					if (game.extras[pos] / 10 != iDiv10) {
						bool = false;
						break;
					}
			} else {
				bool = false;
			}

			if (bool) {
				if (mode == 0 && activeSlot == 0) {
					Records.pureSuitWins++;
				}

				itemIds[itemCount] = 11;
				itemPrices[itemCount] = 8;
				itemCount++;
			} else {
				iDiv10 = -1;
				bool = false;

				// The suit of the last tile below 30 is kept; every tile must be of that suit or
				// of suit 3.
				for (int pos = 0; pos < 17; pos++)
					if (game.extras[pos] < 30 && game.extras[pos] >= 0) {
						iDiv10 = game.extras[pos] / 10;
					}

				if (iDiv10 != -1) {
					bool = true;

					for (int pos = 0; pos < 17; pos++)
						if (game.extras[pos] / 10 != iDiv10 && game.extras[pos] / 10 != 3) {
							bool = false;
							break;
						}
				}

				if (bool) {
					if (mode == 0 && activeSlot == 0) {
						Records.mixedSuitWins++;
					}

					itemIds[itemCount] = 13;
					itemPrices[itemCount] = 4;
					itemCount++;
				}
			}

			bool = true;

			// Each group of three must hold three different values, all below 30.
			for (int pos = 0; pos < 15; pos += 3)
				if (game.extras[pos] > 29 || game.extras[pos + 1] > 29 || game.extras[pos + 2] > 29 || game.extras[pos] == game.extras[pos + 1]
						|| game.extras[pos] == game.extras[pos + 2] || game.extras[pos + 1] == game.extras[pos + 2]) {
					bool = false;
					break;
				}

			if (bool) {
				if (mode == 0 && activeSlot == 0) {
					Records.allSequenceWins++;
				}

				itemIds[itemCount] = 21;
				itemPrices[itemCount] = 2;
				itemCount++;
			}

			check = score == 0;
			if (check) {
				if (mode == 0 && activeSlot == 0) {
					Records.zeroScoreWins++;
				}

				itemIds[itemCount] = 24;
				itemPrices[itemCount] = 1;
				itemCount++;
			}

			check = columnHeights[activeSlot] == 15;
			if (check) {
				if (discarder == -1) {
					if (mode == 0 && activeSlot == 0) {
						Records.fullHandSelfDraws++;
					}

					itemIds[itemCount] = 18;
					itemPrices[itemCount] = 1;
					itemCount++;
				} else {
					if (mode == 0 && activeSlot == 0) {
						Records.fullHandWins++;
					}

					itemIds[itemCount] = 17;
					itemPrices[itemCount] = 2;
					itemCount++;
				}
			}

			// Balanced with a self-draw gives item 16 at price 2, balanced alone gives item 31,
			// and a self-draw alone gives item 32.
			if (isBalanced() && discarder == -1) {
				if (mode == 0 && activeSlot == 0) {
					Records.balancedWins++;
				}

				itemIds[itemCount] = 16;
				itemPrices[itemCount] = 2;
				itemCount++;
			} else if (isBalanced()) {
				if (mode == 0 && activeSlot == 0) {
					Records.balancedWins++;
				}

				itemIds[itemCount] = 31;
				itemPrices[itemCount] = 1;
				itemCount++;
			} else if (discarder == -1) {
				itemIds[itemCount] = 32;
				itemPrices[itemCount] = 1;
				itemCount++;
			}

			// tiles 40..47 matching the seat's position relative to the dealer
			int seatOffset = dealerSeat + 4 + activeSlot - GameState.dealer;
			final int seatFlower = seatOffset % 4 + 40;

			animStep = 0;
			// Row 0 holds the seat's count, and rows 1..8 hold the tile values.
			for (int pos = 0; pos < clearedCounts[0][activeSlot]; pos++)
				if (seatFlower == clearedCounts[pos + 1][activeSlot]) {
					game2.animStep++;
				} else if (seatFlower + 4 == clearedCounts[pos + 1][activeSlot]) {
					game2.animStep++;
				}

			if (animStep > 0) {
				itemIds[itemCount] = 29;
				itemPrices[itemCount] = animStep;
				itemCount++;
			}

			if (animStep > 0) {
				boolean flower40 = false, flower41 = false, flower42 = false, flower43 = false;
				boolean flower44 = false, flower45 = false, flower46 = false, flower47 = false;

				for (int pos = 0; pos < clearedCounts[0][activeSlot]; pos++) {
					if (40 == clearedCounts[pos + 1][activeSlot])
						flower40 = true;
					else if (41 == clearedCounts[pos + 1][activeSlot])
						flower41 = true;
					else if (42 == clearedCounts[pos + 1][activeSlot])
						flower42 = true;
					else if (43 == clearedCounts[pos + 1][activeSlot])
						flower43 = true;
					else if (44 == clearedCounts[pos + 1][activeSlot])
						flower44 = true;
					else if (45 == clearedCounts[pos + 1][activeSlot])
						flower45 = true;
					else if (46 == clearedCounts[pos + 1][activeSlot])
						flower46 = true;
					else if (47 == clearedCounts[pos + 1][activeSlot])
						flower47 = true;
				}

				check = flower40 && flower41 && flower42 && flower43 || (flower44 && flower45 && flower46 && flower47);
				if (check) {
					// A complete set of 40..43 or 44..47 takes one flower from item 29, or drops
					// the item if it held only one, and adds item 19. With animStep 3, item 29
					// ends at price 2.
					if (animStep > 1) {
						itemPrices[itemCount - 1]--;
					} else {
						itemCount--;
					}

					itemIds[itemCount] = 19;
					itemPrices[itemCount] = 1;
					itemCount++;
				}
			}

			check = activeSlot == GameState.dealer || discarder == GameState.dealer;
			if (check) {
				if (GameState.dealerStreak == 0) {
					itemIds[itemCount] = 33;
					itemPrices[itemCount] = 1;
				} else {
					itemIds[itemCount] = 33;
					// Streak n is worth 2n + 1; a streak of 2 gives 5. The streak is raised only
					// after this price is taken.
					itemPrices[itemCount] = (GameState.dealerStreak << 1) + 1;
				}

				if (mode == 0 && GameState.dealer == 0 && activeSlot == GameState.dealer && (GameState.dealerStreak > Records.bestDealerStreak)) {
					Records.bestDealerStreak = GameState.dealerStreak;
				}

				itemCount++;
				GameState.dealerStreak++;
			}

			check = countTiles(5, 30 + GameState.roundWind, 0, 16) == 3;
			if (check) {
				itemIds[itemCount] = 30;
				itemPrices[itemCount] = 1;
				itemCount++;
			}

			// % applies only to activeSlot, so the tile is 30 + dealerSeat + activeSlot % 4;
			// dealerSeat 0 and slot 2 give 32.
			check = countTiles(5, 30 + (dealerSeat + activeSlot % 4), 0, 16) == 3;
			if (check) {
				itemIds[itemCount] = 30;
				itemPrices[itemCount] = 1;
				itemCount++;
			}
		} else {
			itemIds[itemCount] = 10;
			itemPrices[itemCount] = 8;
			itemCount++;
		}

		int bonus = 0;

		// the entry after the last item holds the total
		if (itemCount == 0) {
			itemIds[itemCount] = 34;
			itemPrices[itemCount] = 0;
			itemCount++;
		} else {
			for (idx = 0; idx <= itemCount; idx++)
				bonus += itemPrices[idx];
			itemPrices[itemCount] = bonus;
			itemCount++;
		}

		if (mode == 1) {
			// Mode 1 reads the stage rules by levelCounts[0], and mode 0 reads the table rules by
			// tableIndex.
			maxScore = Session.stageRules[levelCounts[0]][1];
			threshold = Session.stageRules[levelCounts[0]][2];
		} else if (mode == 0) {
			maxScore = Session.tableRules[Session.tableIndex][0];
			threshold = Session.tableRules[Session.tableIndex][1];
		}

		baseScore = maxScore;
		// With maxScore 20, bonus 5 and threshold 10, baseScore is 20 + 5 * 10 = 70.
		baseScore += bonus * threshold;
		if (mode == 1 && activeSlot == 0) {
			prevScore = Session.coins;
			TileAnalyzer analyzer = base;
			int rate = Session.rateTable[Session.rateIndex][3], value = bonus;

			// The reward is rate * (bonus + 10); rate 2 with bonus 5 pays 30 coins.
			analyzer.reward = rate * (value + 10);
			Session.coins += rate * (value + 10);
			prevLevel = base.reward;
			Totals.totalValue += bonus;
		}

		if (mode == 0) {
			for (idx = 0; idx < 4; idx++) {
				if (idx == activeSlot) {
					if (discarder == -1)
						moveScores[idx] = baseScore * 3;
					else if (Session.doubleRule)
						if ((bonusLevel != 0) && bonusLevel == discarder) {
							doubled = true;
							moveScores[idx] = baseScore << 1;
						} else
							moveScores[idx] = baseScore;
					else
						moveScores[idx] = baseScore;

					if (discarder == -1 && activeSlot != GameState.dealer) {
						// A non-dealer self-draw adds (2 * streak + 1) * threshold; streak 1 with
						// threshold 10 adds 30.
						moveScores[idx] += ((GameState.dealerStreak << 1) + 1) * threshold;
					}
				} else if (discarder != -1 && (discarder != idx)) {
					// On a discard, only the discarder pays; the other two seats stay at zero.
					moveScores[idx] = 0;
				} else {
					if (Session.doubleRule) {
						if ((bonusLevel != 0) && (bonusLevel == discarder))
							moveScores[idx] -= baseScore << 1;
						else
							moveScores[idx] -= baseScore;
					} else
						moveScores[idx] -= baseScore;

					if (discarder == -1) {
						if (idx == GameState.dealer)
							moveScores[idx] -= ((GameState.dealerStreak << 1) + 1) * threshold;
					}
				}
			}

			bonusValues[0] = GameState.seat0Points;
			bonusValues[1] = GameState.seat1Points;
			bonusValues[2] = GameState.seat2Points;
			bonusValues[3] = GameState.seat3Points;

			// a seat cannot lose more than it holds
			if (moveScores[0] < 0) {
				if (GameState.seat0Points + moveScores[0] < 0)
					moveScores[0] = -GameState.seat0Points;
			}

			if (moveScores[1] < 0) {
				if (GameState.seat1Points + moveScores[1] < 0)
					moveScores[1] = -GameState.seat1Points;
			}

			if (moveScores[2] < 0) {
				if (GameState.seat2Points + moveScores[2] < 0)
					moveScores[2] = -GameState.seat2Points;
			}

			if (moveScores[3] < 0) {
				if (GameState.seat3Points + moveScores[3] < 0)
					moveScores[3] = -GameState.seat3Points;
			}

			int sum = 0;

			// the winner gains what the others lose
			for (int seat = 0; seat < 4; seat++) {
				if (moveScores[seat] > 0) {
					for (int other = 0; other < 4; other++) {
						if (other != seat)
							if (moveScores[other] < 0) {
								// x - (x << 1) equals -x, so each loser's negative delta adds its
								// size to the sum; for example, -6 - (-12) = 6.
								sum += moveScores[other] - (moveScores[other] << 1);
							}
					}
					moveScores[seat] = sum;
				}
			}

			bonusDisplay[0] = moveScores[0];
			bonusDisplay[1] = moveScores[1];
			bonusDisplay[2] = moveScores[2];
			bonusDisplay[3] = moveScores[3];
			GameState.seat0Points += moveScores[0];
			GameState.seat1Points += moveScores[1];
			GameState.seat2Points += moveScores[2];
			GameState.seat3Points += moveScores[3];
			// Totals are floored at zero after the deltas are applied.
			if (GameState.seat0Points < 0)
				GameState.seat0Points = 0;
			if (GameState.seat1Points < 0)
				GameState.seat1Points = 0;
			if (GameState.seat2Points < 0)
				GameState.seat2Points = 0;
			if (GameState.seat3Points < 0)
				GameState.seat3Points = 0;
		} else if (mode == 1) {
			for (idx = 0; idx < 4; idx++)
				playerScores[idx] = Session.seatScores[idx];

			for (idx = 0; idx < 4; idx++) {
				if (idx == activeSlot) {
					if (discarder == -1)
						pendingDeltas2[idx] = bonus * 3;
					else if (Session.doubleRule) {
						if ((bonusLevel != 0) && (bonusLevel == discarder)) {
							doubled = true;
							pendingDeltas2[idx] = bonus << 1;
						} else {
							pendingDeltas2[idx] = bonus;
						}
					} else
						pendingDeltas2[idx] = bonus;

					if (discarder == -1) {
						if (activeSlot != GameState.dealer)
							pendingDeltas2[idx] += (GameState.dealerStreak << 1) + 1;
					}
				} else if (discarder != -1 && (discarder != idx)) {
					pendingDeltas2[idx] = 0;
				} else {
					if (Session.doubleRule) {
						if ((bonusLevel != 0) && (bonusLevel == discarder))
							pendingDeltas2[idx] -= bonus << 1;
						else
							pendingDeltas2[idx] -= bonus;
					} else
						pendingDeltas2[idx] -= bonus;

					if (discarder == -1) {
						if (idx == GameState.dealer)
							pendingDeltas2[idx] -= (GameState.dealerStreak << 1) + 1;
					}
				}
			}

			for (idx = 0; idx < 4; idx++) {
				if (pendingDeltas2[idx] < 0)
					if ((Session.seatScores[idx] + pendingDeltas2[idx]) < 0)
						pendingDeltas2[idx] = -Session.seatScores[idx];
			}

			int sum = 0;

			for (int seat = 0; seat < 4; seat++) {
				if (pendingDeltas2[seat] > 0) {
					for (int other = 0; other < 4; other++) {
						if (other != seat)
							if (pendingDeltas2[other] < 0) {
								sum += pendingDeltas2[other] - (pendingDeltas2[other] << 1);
							}
					}
					pendingDeltas2[seat] = sum;
				}
			}

			for (int seat = 0; seat < 4; seat++)
				pendingDeltas[seat] = pendingDeltas2[seat];

			for (int seat = 0; seat < 4; seat++)
				Session.seatScores[seat] += pendingDeltas2[seat];

			for (int seat = 0; seat < 4; seat++)
				if (Session.seatScores[seat] < 0)
					Session.seatScores[seat] = 0;
		}

		if (activeSlot == 0)
			if (bonus > GameState.bestHandValue)
				GameState.bestHandValue = bonus;

		if (mode == 0 && activeSlot == 0) {
			if (bonus > Records.bestHandValue)
				Records.bestHandValue = bonus;
		}

		GameState.handsPlayed++;
		if (activeSlot == 0) {
			if (mode == 0 && activeSlot == 0)
				Records.wins++;
			GameState.handsWon++;

			if (discarder == -1) {
				if (mode == 0 && activeSlot == 0)
					Records.selfDrawWins++;
				GameState.selfDrawWins++;
			}
		} else if (discarder == 0) {
			if (mode == 0)
				Records.dealIns++;
			GameState.dealInCount++;
		}

		for (idx = 0; idx < 17; idx++)
			board[idx][i] = tempExtras[idx];
	}

}
