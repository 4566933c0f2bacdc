package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.bn;

public final class GameEngine extends a.a.b.c implements android.support.v4.content.d, Runnable {

	private static final int CONST_CENTERING = 2;
	private static final int CONST_PARAM3 = 3;
	private static final int CONST_PARAM4 = 4;

	private static byte[] dataBytes;
	private static int[] frameTableA;
	private static byte[] saveBytesB;
	private static int[] frameTableB;
	private static int[][] frameGridA;
	private static int scoreTotal;
	private static int dataPos;
	private static int[] bestPath;
	private static int animFrame2;
	private static int animOffset;
	private static int animStep;
	private static boolean redrawPending;
	private static int itemCount2;
	private static int gameScore;
	private static int extraSteps;
	private static int animFrameCount;
	private static int[][] animPaths;
	private static int targetCount;
	private static int blockerCount;
	private static int toggleCount;
	private static int[] toggleCells;
	private static boolean pathIsStraight;
	private static int[] exitRows;
	private static int[] exitCols;
	private static int playerCol;
	private static int playerRow;
	private static int lastCount;
	private static boolean soundEnabled;
	private static boolean extraUnlocked;
	public static String[] labels;
	public static SpriteSheetRenderer[] sprites;
	private static Object[] resources;
	public static int baseScale;
	public static int phase;
	public static int level2;
	public static int levelStage;
	public static int mapEndY;
	public static int gameMode3;
	public static int subMode;
	public static int textWidth;
	public static int frameIndex2;
	private static int categoryIndex;
	private static int runState;
	private static int targetValue2;
	private static int targetSum;
	private static int[][] config;
	public static ActorManager actors;
	public static long idleTime;
	private static String titleText;
	static bn canvas = null;
	private static boolean forceDefaultScale = false;
	private static boolean[] buttonEnabled = new boolean[3];
	private static int difficulty;
	private static int[][] emptyIntGrid;
	private static int[] stageBounds;
	public static int boardCols;
	public static int boardRows3;
	public static int cellSize2;
	private static MazeWalker[] spriteSheets;
	private static int spriteIndex;
	private static int spriteFrame;
	private static int spriteStep;
	public static MazeWalker[][] cells;
	private static boolean musicOn;
	private static int[] frameIds;
	private static boolean collecting;
	private static int bufferScale;
	private static byte[] saveData;

	/**
	 * config[menu] holds the centring flag at 2, the start offsets at 3 and 4, and items from 5
	 * on. Scale is fixed point with 0x1000 as the default. An unknown item type ends drawing of
	 * the whole menu.
	 */
	private static void drawMenu(final int menu, final int xpos, final int ypos, final int fixedScale, final int alpha) {
		int scale = fixedScale;
		int PARAM1 = 5;
		int y = 0;
		if (GameEngine.forceDefaultScale) {
			scale = 0x1000;
			y = 0;
			PARAM1 = 5;
		}
		// each item takes four entries: its type followed by three parameters
		do {
			final int ITEM_TYPE = GameEngine.config[menu][PARAM1];
			final boolean centered = GameEngine.config[menu][CONST_CENTERING] == 0;

			final int ITEM_STARTX = GameEngine.config[menu][CONST_PARAM3];
			final int ITEM_STARTY = GameEngine.config[menu][CONST_PARAM4];

			if (ITEM_TYPE == 1 || ITEM_TYPE == 2) {
				final int ITEM_ICONID = GameEngine.config[menu][PARAM1 + 1];
				final int ITEM_ICONTYPE = GameEngine.config[menu][PARAM1 + 2];
				final int ITEM_ICONORIENTATION = GameEngine.config[menu][PARAM1 + 3];
				PARAM1 += 4;
				GameEngine.sprites[ITEM_ICONID].setScale(scale, scale);
				GameEngine.sprites[ITEM_ICONID].setFrame(ITEM_ICONORIENTATION);
				GameEngine.sprites[ITEM_ICONID].alphaLevel = alpha;
				if (ITEM_TYPE == 2) {
					drawSpriteAt(ITEM_ICONID, ITEM_ICONTYPE, frameIds[frameIndex2], xpos + FixedMath.fixedCeil(ITEM_STARTX * scale), ypos + FixedMath.fixedCeil(ITEM_STARTY * scale));
				} else {
					// y counts items drawn; a centred menu shows the difficulty-mapped sprite for
					// its second item and frame 7 for its first.
					if (y == 1 && centered) {
						sprites[mapSpriteId(difficulty)].setScale(scale, scale);
						sprites[mapSpriteId(difficulty)].setFrame(ITEM_ICONORIENTATION);
						sprites[mapSpriteId(difficulty)].alphaLevel = alpha;
						drawSprite(mapSpriteId(difficulty), 20, xpos + FixedMath.fixedCeil(ITEM_STARTX * scale), ypos + FixedMath.fixedCeil(ITEM_STARTY * scale));
						sprites[mapSpriteId(difficulty)].activePalette = 0;
					} else {
						if (y == 0 && centered && config != emptyIntGrid)
							sprites[ITEM_ICONID].setFrame(7);
						drawSprite(ITEM_ICONID, ITEM_ICONTYPE, xpos + FixedMath.fixedCeil(ITEM_STARTX * scale), ypos + FixedMath.fixedCeil(ITEM_STARTY * scale));
					}

					if (mapSpriteId(difficulty) == ITEM_ICONID && !centered) {
						bufferScale = scale;
						if (34 == ITEM_ICONTYPE) {
							final int AVG_SCORE = averageScore();
							measureText(replaceFirst(labels[1502], "[V]", String.valueOf(AVG_SCORE)), xpos + 14, ypos, 20497);

							final int RATING_INT = getRatingIndex();
							if (buttonEnabled[0]) {
								drawSprite(110, RATING_INT, xpos - 10, ypos);
							}

						}

						if (36 == ITEM_ICONTYPE) {
							// saveData[84] holds a 1-based id with 0 meaning none; 0 is kept as
							// index 0 so the read stays in range, and "?" is shown instead.
							final int gID = saveData[84] > 0 ? saveData[84] - 1 : saveData[84];
							final byte score = saveData[94 + gID];
							if (saveData[84] == 0) {
								measureText("?", xpos + 14, ypos, 20497);
							} else {
								measureText(score + "&", xpos + 14, ypos, 20497);
								int ICONID = 4;
								// Below the stored value shows icon 6, above it icon 5, equal icon
								// 4.
								if (score < saveData[396]) {
									ICONID = 6;
								}
								if (score > saveData[396]) {
									ICONID = 5;
								}
								if (buttonEnabled[1])
									drawSprite(110, ICONID, xpos - 10, ypos);
							}

						}
						if (38 == ITEM_ICONTYPE) {
							final int gID = saveData[85] > 0 ? saveData[85] - 1 : saveData[85];
							final byte score = saveData[86 + gID];
							if (saveData[85] == 0)
								measureText("?", xpos + 14, ypos, 20497);
							else {
								int ICONID = 4;
								if (score < saveData[397]) {
									ICONID = 6;
								}
								if (score > saveData[397]) {
									ICONID = 5;
								}
								if (buttonEnabled[2])
									drawSprite(110, ICONID, xpos - 10, ypos);
								measureText(score + "", xpos + 14, ypos, 20497);
							}
						}
						bufferScale = 0x1000;
					}
				}
				// Restore the shared sprite's palette, scale and alpha so the next caller starts
				// from defaults.
				sprites[ITEM_ICONID].activePalette = 0;
				sprites[ITEM_ICONID].resetScale();
				sprites[ITEM_ICONID].alphaLevel = 0xFF;

			} else if (ITEM_TYPE == 3) {
				final int TEXT_ID = GameEngine.config[menu][PARAM1 + 1];
				final int colour = GameEngine.config[menu][PARAM1 + 2];
				final int PARAM5 = GameEngine.config[menu][PARAM1 + 3];
				PARAM1 += 4;
				sprites[1].alphaLevel = alpha;
				String menuText;
				// Texts 49 to 51 add column 0 to 2 of the current category or game; other modes
				// show "-1".
				if (TEXT_ID >= 49 && TEXT_ID <= 51) {
					menuText = "-1";
					if (gameMode3 == 0 || gameMode3 == 3) {
						menuText = labels[TEXT_ID] + "   |5" + readTileA(categoryIndex, TEXT_ID - 49);
					} else if (gameMode3 == 2) {
						menuText = labels[TEXT_ID] + "   |5" + readTileB(findGameIndex(), TEXT_ID - 49);
					}
					measureText(menuText, xpos, ypos + PARAM5 + ITEM_STARTY, colour);
				} else {
					menuText = labels[TEXT_ID] + " ";
					if (TEXT_ID == 272)
						menuText += labels[soundEnabled ? 276 : 277];
					if (TEXT_ID == 271)
						menuText += labels[extraUnlocked ? 276 : 277];
					if (TEXT_ID == 1503)
						menuText += labels[musicOn ? 276 : 277];
					// The language entry comes from this switch rather than from labels; values 4
					// to 6 share one word and unlisted values use "Language".
					if (TEXT_ID == 275) {
						switch (difficulty) {
						case 0:
							menuText = "LANGUAGE";
							break;
						case 1:
							menuText = "SPRACHE";
							break;
						case 2:
							menuText = "LANGUE";
							break;
						case 3:
							menuText = "LINGUA";
							break;
						case 4:
							menuText = "IDIOMA";
							break;
						case 5:
							menuText = "IDIOMA";
							break;
						case 6:
							menuText = "IDIOMA";
							break;
						case 10:
							menuText = "\u042f\u0417\u042b\u041a:";
							break;
						case 11:
							menuText = "DIL";
							break;
						case 12:
							menuText = "J\u0118ZYK";
							break;
						default:
							menuText = "Language";
							break;
						}
					}
					measureText(menuText, xpos, ypos + PARAM5 + ITEM_STARTY, colour);
				}
				sprites[1].alphaLevel = 0xFF;

				if (GameEngine.config[menu][CONST_CENTERING] == 0) {
					drawSprite(114, 56, textWidth + xpos, ypos);
				}

			} else if (ITEM_TYPE == 0) {
				PARAM1 += 4;
			} else {
				return;
			}
			y++;
		} while (PARAM1 <= GameEngine.config[menu].length - 1);
	}

	private static void drawLevelCount(final int levelCount, final boolean isUpdating, final int gpState) {

		// 0x1000 draws at default scale, 0x2000 uses the second tile set starting at 34, and any
		// other value is used as the scale itself.
		if (gpState == 0x1000) {
			sprites[114].drawTile(canvas, 0, 120, 160, 0);
			// One tile per five counts: 12 selects tile 3, or 37 in the 0x2000 state.
			sprites[114].drawTile(canvas, levelCount / 5 + 1, 120, 160, 0);

			collecting = false;
			measureText(replaceFirst(labels[1502], "[V]", String.valueOf(levelCount)), 0, 0, 20480);
			collecting = true;

			// The width from the measuring call above centres the number on x = 120.
			final int width = textWidth;
			measureText("%", width / 2 + 120, 160, 20512);

			// an unchanged value is drawn slightly lower than a changed one
			if (lastCount == levelCount) {
				measureText(String.valueOf(levelCount), 120 - width / 2, 160, 20480);
			} else {
				measureText(String.valueOf(levelCount), 120 - width / 2, 160 - 3, 20480);
			}

			if (isUpdating) {
				if (averageScore() == saveData[395])
					sprites[110].drawTile(canvas, 4, 120 - width / 2 - 2, 160 + 2, 0);
				else if (averageScore() <= saveData[395])
					sprites[110].drawTile(canvas, 5, 120 - width / 2 - 2, 160 + 2, 0);
				else
					sprites[110].drawTile(canvas, 6, 120 - width / 2 - 2, 160 + 2, 0);
			}

		} else if (gpState == 0x2000) {
			sprites[114].resetScale();
			sprites[114].drawTile(canvas, 34, 120, 160, 0);
			sprites[114].drawTile(canvas, levelCount / 5 + 35, 120, 160, 0);
			measureText(replaceFirst(labels[1502], "[V]", String.valueOf(levelCount)), 120, 160, 20496);
		} else {
			sprites[114].setScale(gpState, gpState);
			sprites[114].drawTile(canvas, 0, 120, 160, 0);
			sprites[114].drawTile(canvas, levelCount / 5 + 1, 120, 160, 0);
			measureText(replaceFirst(labels[1502], "[V]", String.valueOf(levelCount)), 120, 160, 20496);
		}

		// Remembered so the next call can tell whether the count changed.
		lastCount = levelCount;

	}

	private static void drawBlink(final boolean isReversed, final int dx, final int dy) {
		// Frame 15 for the first 31 calls after runState is reset, frame 1 afterwards.
		final int state2 = runState > 30 ? 1 : 15;
		++runState;
		drawSpriteAt(109, state2, frameIds[frameIndex2], dx + 240, dy + 320);
	}

	private static void drawImageStrip(final int[] imageData, final int turnVal, int spriteSize, int priority, final int posVal) {
		int dx = turnVal;
		int dy = spriteSize;
		int w = priority;
		int h = posVal;

		// Clip the strip to the 240 by 320 screen; nothing is drawn once width or height drops to
		// zero.
		if (dx < 0) {
			dx = 0;
		}
		if (dy < 0) {
			h += dy;
			dy = 0;
		}
		if (dx + w > 240)
			w = 240 - dx;
		if (dy + h > 320)
			h = 320 - dy;
		if (w <= 0 || h <= 0)
			return;

		// imageData must hold at least one row of w entries. With 2400 entries and w = 240, rows
		// go out ten at a time, so h = 25 is drawn as 10, 10 and 5.
		final int chunkHeight = imageData.length / w; // rows that fit in the pixel buffer
		final int CHUNKX = 0;
		int effectiveChunkHeight; // rows drawn in this pass

		int rendered_lines = 0;

		while (rendered_lines < h) {
			// is it the end, are there less then the chunksize lines left
			if (rendered_lines + chunkHeight > h) {
				effectiveChunkHeight = h - rendered_lines;
			} else {
				effectiveChunkHeight = chunkHeight;
			}

			drawClipped(canvas, imageData, CHUNKX, w, dx, dy + rendered_lines, w, effectiveChunkHeight);
			rendered_lines += chunkHeight; // increase number of lines already drawn
		}

	}

	private static boolean canReachTarget(int index, final int[] values, final int targetIndex) {
		boolean found = false;

		for (int i = 0; i < values.length; i++) {
			// Searches for values that, added to the running sum targetIndex, reach targetSum
			// exactly. Only sums below targetSum recurse, so the pruning relies on values not
			// being negative. For {3, 5, 7} and 12 it finds 5 + 7.
			if (values[index] + targetIndex == targetSum) {
				found = true;
				break;
			}
			if (values[index] + targetIndex < targetSum) {
				if (values.length <= 1) {
					break;
				}
				final int[] remaining_values = new int[values.length - 1];
				int j = 0;
				for (int k = 0; k < values.length; k++) {
					if (k != index) {
						remaining_values[j] = values[k];
						j++;
					}
				}

				if (canReachTarget(0, remaining_values, values[index] + targetIndex)) {
					found = true;
					break;
				}
			}
			index++;
		}
		return found;
	}

	/**
	 * True when the rank (value mod 13) of every card in arr2 also occurs in arr1; each arr2 card
	 * is counted at most once. 27 and 14 share rank 1.
	 */
	private static boolean matchesAllSuits(final int[] arr1, final int[] arr2) {
		int count = 0;
		final int cardNo = 4;
		final int[] used = new int[cardNo];
		for (int i = 0; i < cardNo; i++) {
			for (int j = 0; j < cardNo; j++) {
				if (used[j] == 0 && arr1[i] % 13 == arr2[j] % 13) {
					used[j] = 1;
					count++;
				}
			}
		}

		return count == cardNo;
	}

	private static void loadStage(final int index) {
		// Indexes fall in bands of eleven (0 to 11, 12 to 22, up to above 88), and stageBounds
		// holds the cumulative block limits of each band.
		int min = 0;
		int max = stageBounds[0];
		if (index > 11) {
			min = stageBounds[0];
			max = stageBounds[1];
		}
		if (index > 22) {
			min = stageBounds[1];
			max = stageBounds[2];
		}
		if (index > 33) {
			min = stageBounds[2];
			max = stageBounds[3];
		}
		if (index > 44) {
			min = stageBounds[3];
			max = stageBounds[4];
		}
		if (index > 55) {
			min = stageBounds[4];
			max = stageBounds[5];
		}
		if (index > 66) {
			min = stageBounds[5];
			max = stageBounds[6];
		}
		if (index > 77) {
			min = stageBounds[6];
			max = stageBounds[7];
		}
		if (index > 88) {
			min = stageBounds[7];
			max = stageBounds[8];
		}
		// never pick the same block twice in a row
		int rand_index;
		// A band with a single block would keep drawing the block just used.
		do {
			rand_index = FixedMath.randomRange(min, max);
		} while (dataPos == rand_index);
		dataPos = rand_index;
		saveBytesB = extractBlock(frameTableA, dataBytes, rand_index);
		// Block layout: a count n, then 2n 16-bit entries, then a count m and m triplets of
		// unsigned bytes; n = 3 puts the triplet count at offset 13.
		frameTableB = new int[(saveBytesB[0] & 0xFF) << 1];
		int value = 1;
		for (int i = 0; i < GameEngine.frameTableB.length; i++) {
			// Each entry is a big-endian 16-bit value whose high byte keeps its sign, so entries
			// range from -32768 to 32767.
			final int index_value = saveBytesB[value] << 8 | saveBytesB[value + 1] & 0xFF;
			value += 2;
			frameTableB[i] = index_value;
		}
		final int dataSize = saveBytesB[value] & 0xFF;
		// scoreTotal and targetValue2 both start as the triplet count.
		frameGridA = new int[GameEngine.scoreTotal = dataSize][3];
		value++;
		for (int j = 0; j < frameGridA.length; j++) {
			frameGridA[j][0] = saveBytesB[value++] & 0xFF;
			frameGridA[j][1] = saveBytesB[value++] & 0xFF;
			frameGridA[j][2] = saveBytesB[value++] & 0xFF;
		}
		targetValue2 = scoreTotal;
		titleText = labels[533];
		resetTimer();
	}

	private static void initLevel(final int level) {
		redrawPending = true;
		final int[] levelData4 = ((int[][]) GameEngine.resources[18])[level];
		boardRows3 = levelData4[0];
		boardCols = levelData4[1];
		itemCount2 = levelData4[4];
		extraSteps = levelData4[5];
		targetCount = levelData4[6];
		blockerCount = levelData4[7];
		animStep = levelData4[8];
		MazeWalker currentTile;
		toggleCount = blockerCount + targetCount;
		toggleCells = new int[toggleCount << 1];
		// Room for one exit path plus one path per random extra step, each stored by storeRecord.
		animPaths = new int[animFrameCount = extraSteps + 1][6];
		exitRows = new int[itemCount2];
		exitCols = new int[itemCount2];
		if (gameMode3 != 0 && (gameMode3 != 1 || subMode != 0)) {
			spriteStep = levelData4[3];
		} else {
			spriteStep = 0;
		}
		// Cells are square and the larger side fills 210 pixels; a 7 by 5 board gets 30-pixel
		// cells, a 210 by 150 board placed at x 15 and y 97.
		cellSize2 = 210 / Math.max(boardRows3, boardCols);
		spriteSheets = new MazeWalker[spriteFrame = boardRows3 * boardCols];
		spriteIndex = 0;
		cells = new MazeWalker[boardRows3][boardCols];
		for (int y = 0; y < boardCols; y++) {
			for (int x = 0; x < boardRows3; x++) {
				currentTile = new MazeWalker();
				currentTile.row = x;
				currentTile.column = y;
				currentTile.hasNext = false;
				cells[x][y] = currentTile;
			}
		}
		pathIsStraight = true;
		// start and exits lie on the border; positions are counted around the perimeter
		final int perimterPoint = boardRows3 + boardCols << 1;
		int randomStart;
		randomStart = FixedMath.randomRange(0, perimterPoint - 1);
		baseScale = mirrorIndex(randomStart);
		mapEndY = toSegment(randomStart);
		// The first exit is half the perimeter from the start, the second a quarter further and
		// the third three quarters further; only the first three exits get positions.
		int randomEnd = (randomStart + perimterPoint / 2) % perimterPoint;
		for (int sectorIndex = 0; sectorIndex < itemCount2; sectorIndex++) {
			if (sectorIndex == 0) {
				exitRows[sectorIndex] = mirrorIndex(randomEnd);
				exitCols[sectorIndex] = toSegment(randomEnd);
			}
			if (sectorIndex == 1) {
				exitRows[sectorIndex] = mirrorIndex((perimterPoint / 4 + randomEnd) % perimterPoint);
				exitCols[sectorIndex] = toSegment((perimterPoint / 4 + randomEnd) % perimterPoint);
			}
			if (sectorIndex == 2) {
				exitRows[sectorIndex] = mirrorIndex((perimterPoint * 3 / 4 + randomEnd) % perimterPoint);
				exitCols[sectorIndex] = toSegment((perimterPoint * 3 / 4 + randomEnd) % perimterPoint);
			}

			// Side indices: 0 faces the previous row, 1 the previous column, 2 the next row, 3 the
			// next column.
			if (exitRows[sectorIndex] == 0) {
				cells[exitRows[sectorIndex]][exitCols[sectorIndex]].openSides[0] = 0;
			} else if (exitRows[sectorIndex] == boardRows3 - 1) {
				cells[exitRows[sectorIndex]][exitCols[sectorIndex]].openSides[2] = 0;
			} else if (exitCols[sectorIndex] == 0) {
				cells[exitRows[sectorIndex]][exitCols[sectorIndex]].openSides[1] = 0;
			} else if (exitCols[sectorIndex] == boardCols - 1) {
				cells[exitRows[sectorIndex]][exitCols[sectorIndex]].openSides[3] = 0;
			}
		}

		markStart(cells[baseScale][mapEndY]);
		gameScore = Integer.MAX_VALUE;
		animFrameCount = 0;
		int maxSteps = Integer.MIN_VALUE;
		int bestExit = 0;
		for (int exit = 0; exit < itemCount2; exit++) {
			findPath(baseScale, mapEndY, exitRows[exit], exitCols[exit]);
			final int steps = bestPath.length / 2;
			// The path counts as straight only while every step after the first keeps the first
			// step's direction; paths of two cells or fewer never change it.
			if (steps > 2) {
				final int dx = bestPath[2] - bestPath[0];
				final int dy = bestPath[3] - bestPath[1];
				for (int step = 2; step < steps - 1; step++) {
					final int dx2 = bestPath[(step + 1 << 1) + 0] - bestPath[(step << 1) + 0];
					final int dy2 = bestPath[(step + 1 << 1) + 1] - bestPath[(step << 1) + 1];
					if (dx != dx2 || dy != dy2) {
						pathIsStraight = false;
						break;
					}
				}
			}
			gameScore = Math.min(gameScore, bestPath.length / 2);
			if (bestPath.length / 2 < gameScore) {
				gameScore = bestPath.length / 2;
				bestExit = exit;
			}
			if (bestPath.length / 2 > maxSteps) {
				maxSteps = bestPath.length / 2;
			}
		}
		storeRecord(bestPath);
		for (int step = 0; step < extraSteps; step++) {
			final int sx = FixedMath.randomRange(0, boardRows3 - 1);
			final int sy = FixedMath.randomRange(0, boardCols - 1);
			findPath(baseScale, mapEndY, sx, sy);
			storeRecord(bestPath);
		}
		// Recompute so bestPath holds the path to exit bestExit before targets are placed along
		// it.
		findPath(baseScale, mapEndY, exitRows[bestExit], exitCols[bestExit]);
		// a side left open on one cell closes the facing side of its neighbour
		for (int cx = 0; cx < boardRows3; cx++) {
			for (int cy = 0; cy < boardCols; cy++) {
				if (cells[cx][cy].openSides[0] == 1) {
					if (cx > 0 && cells[cx - 1][cy].openSides[2] == 1) {
						cells[cx - 1][cy].openSides[2] = 0;
					}
				}
				if (cells[cx][cy].openSides[1] == 1) {
					if (cy > 0 && cells[cx][cy - 1].openSides[3] == 1) {
						cells[cx][cy - 1].openSides[3] = 0;
					}
				}
				if (cells[cx][cy].openSides[2] == 1) {
					if (cx < boardRows3 - 1 && cells[cx + 1][cy].openSides[0] == 1) {
						cells[cx + 1][cy].openSides[0] = 0;
					}
				}

				if (cells[cx][cy].openSides[3] == 1) {
					if (cy < boardCols - 1 && cells[cx][cy + 1].openSides[1] == 1) {
						cells[cx][cy + 1].openSides[1] = 0;
					}
				}
			}
		}
		toggleCount = 0;
		for (int target = 0; target < targetCount; target++) {
			// Targets sit at even spacing along the chosen path; 20 steps and 3 targets give steps
			// 5, 10 and 15. Targets on the border are skipped, so toggleCount can end below
			// targetCount.
			final int bpIndex = bestPath.length / 2 / (targetCount + 1) * (target + 1);
			final int tx = bestPath[(bpIndex << 1) + 0];
			final int ty = bestPath[(bpIndex << 1) + 1];
			if (tx != 0 && tx != boardRows3 - 1) {
				if (ty != 0 && ty != boardCols - 1) {
					toggleCells[(toggleCount << 1) + 0] = tx;
					toggleCells[(toggleCount << 1) + 1] = ty;
					cells[tx][ty].chooseNextDirection();
					toggleCount++;
				}
			}
		}
		for (int blocker = 0; blocker < blockerCount; blocker++) {
			// Blockers use interior cells only, which needs at least three rows and three columns;
			// a cell that already has a direction is not counted, and its slot is reused by the
			// next blocker.
			int blx = FixedMath.randomRange(1, boardRows3 - 2);
			int bly = FixedMath.randomRange(1, boardCols - 2);
			toggleCells[(toggleCount << 1) + 0] = blx;
			toggleCells[(toggleCount << 1) + 1] = bly;
			if (!cells[blx][bly].hasNext) {
				cells[blx][bly].chooseNextDirection();
				toggleCount++;
			}
		}
		// Adds a level-dependent share: 20 steps at level2 = 10 gain 50 percent and become 30.
		// Below level 33 the value is replaced by twice the longest exit path.
		gameScore += gameScore * (55 - level2 / 2) / 100;
		if (level2 < 33) {
			gameScore = maxSteps << 1;
		}

		playerCol = baseScale;
		playerRow = mapEndY;
		animFrame2 = 0;
		animOffset = cellSize2 / 2;
		actors.clear();
		int spr;
		int boardW = boardRows3 * cellSize2;
		int boardH = boardCols * cellSize2;
		int gameXOffset = (240 - boardW) >> 1;
		int gameYOffset = 12 + ((320 - boardH) >> 1);
		// Sprite size grows with the board, max(rows, cols) + 7, capped at 22.
		spr = Math.max(boardRows3, boardCols) + 12 - 5;
		if (spr > 22) {
			spr = 22;
		}
		for (int agent = 0; agent < spriteStep; agent++) {
			final ActorSprite enemy = actors.createActor(12, 0, 0, 0);
			enemy.setAnimation(14, spr);
			// Every enemy starts at the centre of the first exit cell.
			enemy.setPos(exitRows[0] * cellSize2 + gameXOffset + cellSize2 / 2, exitCols[0] * cellSize2 + gameYOffset + cellSize2 / 2);
		}
		markTimer(0, 2000);
		idleTime = 0L;
	}
}
