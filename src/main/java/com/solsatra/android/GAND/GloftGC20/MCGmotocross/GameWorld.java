package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;

public final class GameWorld extends GameCanvas implements Constants, Runnable
{

	static int screenId;

	private static int selectedRow;

	private static int subState2;

	private static int scrollOffset;

	private static int cursorX;

	private static int cursorY;

	private static int[][] optionLists;

	private static byte[] selectedOptions;

	private static int idleTicks;

	private static int fillColorMask;

	private static int actionCount;

	private static final int[] animBank;

	private static final int[] animBankB;

	private static final int[] animState;

	private static final int[] animY;

	private static final int[] animX;

	private static final int[] animHeight;

	private static final int[] animSpeed;

	private static final int[] animGap;

	private static final int[] animOffset;

	private static final int[] animTimer;

	private static final int[] animSpriteA;

	private static final String[] animImages;

	private static final int[] animPeriod;

	private static byte[] bestScores;

	private static byte[][][] cellFlags;

	private static short[][][] screenLayouts;

	private static byte[] itemState;

	public static int frameCounter2;

	private static short[] hudData;

	private static int score2;

	private static String musicName;

	private static int[] cachedValues;

	private static boolean[] cacheValid;

	private static byte[] flags;

	private static int currentState;

	private static int scrollTop;

	private static int animCounter;

	private static int animPhase;

	private static String[] messages;

	static int baseScreen;

	public static CanvasPainter graphics = null;

	private static int[] inputBuffer;

	private static int count;

	private static int[] clipBuffer;

	private static int fillColor;

	public static Sprite[] sprites;

	private static int[][] levelTable;

	private static int[] percentTotals;

	private static int[] thresholds2;

	private static int clock;

	private static int[] commandBuffer;

	private static int[] slotCosts;

	public static boolean dialogOpen;

	private static byte[][] conditionData;

	private static byte[][] defaultStats;

	private static int[][] optionCosts2;

	private static int[] rowFrames;


	// Evaluates a compiled expression on the value stack and caches its result.
	private static int evalScript(final int varnum)
	{
		// A cached result is returned until cacheValid[varnum] is cleared; the script is not run
		// again before then.
		if (cacheValid[varnum]) {
			return cachedValues[varnum];
		}

		int result = 0;
		final byte[] ip = conditionData[varnum];
		final int endIp = ip.length;
		// Opcodes 2, 4 and 6 carry a 4-byte big-endian operand after the opcode byte. Every other
		// opcode is one byte, and an unknown byte is skipped.
		for (int i = 0; i < endIp; ) {
			switch (ip[i++]) {
				case 2: {
					pushValue(GameUtil.readIntBE(ip, i));
					i += 4;
					continue;
				}
				case 4: {
					pushValue(commandBuffer[GameUtil.readIntBE(ip, i)]);
					i += 4;
					continue;
				}
				case 6: {
					// Evaluates another entry through this same method, so that entry's result is
					// cached as well.
					pushValue(evalScript(GameUtil.readIntBE(ip, i)));
					i += 4;
					continue;
				}
				case 25: {
					continue;
				}
				case 28: {
					// Logical not: only values above zero count as true, so zero and negatives
					// both give 1.
					pushValue((popSnapshot() > 0) ? 0 : 1);
					continue;
				}
				case 24: {
					// Multiply and add are commutative, so the pop order does not matter here.
					pushValue(popSnapshot() * popSnapshot());
					continue;
				}
				case 22: {
					pushValue(popSnapshot() + popSnapshot());
					continue;
				}
				case 23: {
					// For the non-commutative operators the right operand is popped first, because
					// it was pushed last.
					final int right = popSnapshot();
					pushValue(popSnapshot() - right);
					continue;
				}
				case 26: {
					final int right = popSnapshot();
					// A zero right operand throws ArithmeticException, as does % below.
					pushValue(popSnapshot() / right);
					continue;
				}
				case 27: {
					final int right = popSnapshot();
					pushValue(popSnapshot() % right);
					continue;
				}
				case 16: {
					final int right = popSnapshot();
					pushValue(popSnapshot() < right ? 1 : 0);
					continue;
				}
				case 14: {
					final int right = popSnapshot();
					pushValue((popSnapshot() == right) ? 1 : 0);
					continue;
				}
				case 15: {
					final int right = popSnapshot();
					pushValue((popSnapshot() != right) ? 1 : 0);
					continue;
				}
				case 17: {
					final int right = popSnapshot();
					pushValue(popSnapshot() > right ? 1 : 0);
					continue;
				}
				case 18: {
					final int right = popSnapshot();
					pushValue(popSnapshot() <= right ? 1 : 0);
					continue;
				}
				case 19: {
					final int right = popSnapshot();
					pushValue(popSnapshot() >= right ? 1 : 0);
					continue;
				}
				case 10: {
					final int right = popSnapshot();
					// Both operands are popped before the test, so no short-circuit skips a pop.
					pushValue((popSnapshot() > 0 && right > 0) ? 1 : 0);
					continue;
				}
				case 9: {
					final int right = popSnapshot();
					pushValue((popSnapshot() > 0 || right > 0) ? 1 : 0);
					continue;
				}
				case 12: {
					final int right = popSnapshot();
					pushValue(popSnapshot() ^ right);
					continue;
				}
				case 11: {
					final int right = popSnapshot();
					pushValue(popSnapshot() | right);
					continue;
				}
				case 13: {
					final int right = popSnapshot();
					pushValue(popSnapshot() & right);
					continue;
				}
				case 29: {
					pushValue(~popSnapshot());
					continue;
				}
				case 30: {
					pushValue(-popSnapshot());
					continue;
				}
				case 20: {
					final int right = popSnapshot();
					pushValue(popSnapshot() << right);
					continue;
				}
				case 21: {
					final int right = popSnapshot();
					pushValue(popSnapshot() >> right);
					continue;
				}
				case 7: {
					// Pop order means the script pushes the condition first, then the then-value,
					// then the else-value.
					final int elseValue = popSnapshot();
					final int thenValue = popSnapshot();
					final int condition = popSnapshot();
					pushValue((condition > 0) ? thenValue : elseValue);
					continue;
				}
				case 31: {
					pushValue(popSnapshot());
					continue;
				}
			}
		}
		result = popSnapshot();
		cacheValid[varnum] = true;
		cachedValues[varnum] = result;
		return result;
	}


	public static boolean isActive(final int objectnum) {
		return flags[objectnum] > 0;
	}

	public static boolean isSelected(final int objectnum) {
		return flags[objectnum] == 1;
	}

	private static boolean isItemVisible(final int i) {
		boolean b = true;
		if (screenId == 30) {
			if (itemState[i] != 0) {
				b = false;
			}
		}
		else if (itemState[i] != 0 && (itemState[i] != 1 || frameCounter2 % 8 >= 4)) {
			b = false;
		}
		return b;
	}


	// Marks an entry as unlocked; once entries 0..12 are all unlocked, entry 13 follows.
	private static boolean queueUnlock(final int menuindex)
	{
		// A duplicate unlock returns false and records nothing. Callers can compare count before
		// and after the call to see whether anything was added.
		if (isQueued(menuindex))
		{
			return false;
		}
		// Callers reset count first; see the purchase path in updateMenu.
		inputBuffer[count++] = menuindex;
		idleTicks |= (1 << menuindex);
		if (menuindex != 13)
		{
			for (int i = 0; i < 14; ++i)
			{
				if (i != 13)
				{
					if (!isQueued(i))
					{
						return true;
					}
				}
			}
			// For example, unlocking 12 when 0 to 11 are already set also queues 13, so count
			// rises by 2.
			queueUnlock(13);
		}
		return true;
	}


	static final boolean hasUnlockBit(int bit) {
		return (fillColorMask & 1 << bit) != 0x0;
	}

	private static boolean isQueued(final int menuindex) {
		return (idleTicks & 1 << menuindex) > 0;
	}

	private static boolean isItemReady(final int i) {
		return bestScores[i] == -2 && score2 >= levelTable[i][7];
	}

	private static boolean isCellFlagged(final int i) {
		return cellFlags[i][0][0] != 0;
	}


	public static void setFillColor(final int c) {
		// The refill is skipped only when the colour is unchanged and the buffer already exists.
		if (c == fillColor && clipBuffer != null) {
			return;
		}
		fillColor = c;
		if (clipBuffer == null) {
			clipBuffer = new int[256];
		}
		for (int i = 256; i > 0; --i) {
			clipBuffer[i - 1] = c;
		}
	}


	private static void resetText(final int s) {
		// Resets the animation counters so the new text starts from the beginning.
		animCounter = 0;
		animPhase = 0;
		musicName = expandTokens(getString(s));
	}


	// offset 0 initialises the screen, 4 handles input, 5 draws it.
	private static void updateMenu(final int offset) {
		if (offset == 0) {
			selectedRow = 0;
			scrollOffset = 0;
			subState2 = 0;
			for (int i = 0; i < 5; ++i) {
				// selectedOptions holds the option previewed for each of the 5 rows.
				// defaultStats[row][1] is the saved choice and defaultStats[row][0] is a bitmask
				// of owned options.
				selectedOptions[i] = defaultStats[i][1];
			}
			cursorX = screenLayouts[14][6][2];
			cursorY = screenLayouts[14][6][3];
		}
		if (offset == 4) {
			triggerAction(0);
			// The cursor follows the layout position of the selected row's record, selectedRow +
			// 6.
			cursorX = GameUtil.clampStep(cursorX, 5, screenLayouts[14][selectedRow + 6][2]);
			cursorY = GameUtil.clampStep(cursorY, 5, screenLayouts[14][selectedRow + 6][3]);
			switch (subState2) {
				case 0: {
					if (isLeftHeld()) {
						--selectedRow;
						if (selectedRow < 0) {
							selectedRow = 4;
						}
						else if (selectedRow < scrollOffset) {
							--scrollOffset;
						}
						triggerAction(11);
					}
					else if (isRightHeld()) {
						++selectedRow;
						if (selectedRow >= 5) {
							selectedRow = 0;
							scrollOffset = 0;
						}
						else if (selectedRow - scrollOffset >= 5) {
							++scrollOffset;
						}
						triggerAction(11);
					}
					else if (isAnyActionHeld()) {
						subState2 = 1;
						triggerAction(10);
					}
					else if (isSelected(19)) {
						triggerAction(12);
						startLevel(8);
						for (int i = 0; i < 5; ++i) {
							defaultStats[i][1] = selectedOptions[i];
						}
						saveState(false);
					}
					break;
				}
				case 1: {
					if (isActionPressed()) {
						--selectedOptions[selectedRow];
						if (selectedOptions[selectedRow] < 0) {
							selectedOptions[selectedRow] = (byte)(optionLists[selectedRow].length - 1);
						}
						triggerAction(11);
					}
					else if (isFireKeyHeld()) {
						++selectedOptions[selectedRow];
						if (selectedOptions[selectedRow] >= optionLists[selectedRow].length) {
							selectedOptions[selectedRow] = 0;
						}
						triggerAction(11);
					}
					else if (isLeftHeld()) {
						// Leaving a row drops any unowned preview on it and restores the saved
						// choice.
						selectedOptions[selectedRow] = defaultStats[selectedRow][1];
						--selectedRow;
						if (selectedRow < 0) {
							selectedRow = 4;
						}
						else if (selectedRow < scrollOffset) {
							--scrollOffset;
						}
						triggerAction(11);
					}
					else if (isRightHeld()) {
						selectedOptions[selectedRow] = defaultStats[selectedRow][1];
						++selectedRow;
						if (selectedRow >= 5) {
							selectedRow = 0;
							scrollOffset = 0;
						}
						else if (selectedRow - scrollOffset >= 5) {
							++scrollOffset;
						}
						triggerAction(11);
					}
					else if (isAnyActionHeld()) {
						// An owned option is saved at once. An unowned one goes to the "not
						// enough" state 3 or to the purchase confirmation in state 2.
						if (isFlagSet(selectedRow, selectedOptions[selectedRow])) {
							subState2 = 0;
							defaultStats[selectedRow][1] = selectedOptions[selectedRow];
							return;
						}
						if (actionCount < optionCosts2[selectedRow][selectedOptions[selectedRow]]) {
							subState2 = 3;
							resetText(29);
						}
						else {
							subState2 = 2;
							setMessage(GameUtil.getLabel(optionCosts2[selectedRow][selectedOptions[selectedRow]]));
							resetText(32);
						}
						triggerAction(10);
					}
					else if (isSelected(19)) {
						subState2 = 0;
						if (!isFlagSet(selectedRow, selectedOptions[selectedRow])) {
							selectedOptions[selectedRow] = defaultStats[selectedRow][1];
						}
						triggerAction(12);
					}
					break;
				}
				case 2: {
					if (isSelected(18)) {
						final int rider = selectedRow;
						final int bike = selectedOptions[selectedRow];
						// Deducts the price, then sets bit `bike` in the owned mask.
						// defaultStats[rider][0] is a byte, so option indices must stay below 8.
						actionCount -= optionCosts2[rider][bike];
						final byte[] stats = defaultStats[rider];
						stats[0] |= (byte)(1 << bike);
						defaultStats[selectedRow][1] = selectedOptions[selectedRow];
						saveState(false);
						subState2 = 1;
						triggerAction(10);
						boolean complete = true;
						// The inner break leaves only the j loop; the outer loop ends through its
						// `complete` test.
						for (int k = 0; k < 5 && complete; ++k) {
							for (int j = 0; j < optionLists[k].length; ++j) {
								if ((defaultStats[k][0] & 1 << j) == 0x0) {
									complete = false;
									break;
								}
							}
						}
						if (complete) {
							// count is cleared so that count > 0 below means queueUnlock(12) added
							// something new.
							count = 0;
							queueUnlock(12);
							if (count > 0) {
								saveState(false);
								gotoState(-1);
							}
						}
					}
					else if (isSelected(19)) {
						subState2 = 1;
						triggerAction(12);
					}
					break;
				}
				case 3: {
					if (isAnyActionHeld()) {
						subState2 = 1;
						triggerAction(12);
					}
					break;
				}
			}
		}
		if (offset == 5) {
			final short[][] sd = screenLayouts[14];
			for (int l = 0, endl = sd.length; l < endl; ++l) {
				if (!processRecord(14, l)) {
					// Drawing stops as soon as screenId is no longer 12.
					if (screenId != 12) {
						return;
					}
					if (l == 3) {
						runScript(sd[l]);
					}
					if ((l == 44 || l == 45) && subState2 == 1) {
						runScript(sd[l]);
					}
					if (l == 4) {
						decodeRecord(14, l);
						switch (subState2) {
							case 0: {
								hudData[8] = 1024;
								hudData[10] = 1025;
								break;
							}
							case 1: {
								hudData[8] = (short)(isFlagSet(selectedRow, selectedOptions[selectedRow]) ? 1024 : 4);
								hudData[10] = 1025;
								break;
							}
							case 2: {
								hudData[8] = 1026;
								hudData[10] = 1027;
								break;
							}
							case 3: {
								hudData[8] = 0;
								break;
							}
						}
						runScript(hudData);
					}
					if (l == selectedRow + 6) {
						final int x = cursorX;
						final int y = cursorY;
						final short spi = sd[l][5];
						// Each row owns a block of 4 sprite frames: row 4 at 16, row 3 at 12, row
						// 1 at 8, row 2 at 4 and row 0 at 0. Frames drawn later sit on top. An
						// option index of 4 or more would read the next row's block.
						sprites[spi].draw(graphics, 16 + selectedOptions[4], x, y, 0);
						sprites[spi].draw(graphics, 12 + selectedOptions[3], x, y, 0);
						sprites[spi].draw(graphics, 8 + selectedOptions[1], x, y, 0);
						sprites[spi].draw(graphics, 4 + selectedOptions[2], x, y, 0);
						sprites[spi].draw(graphics, 0 + selectedOptions[0], x, y, 0);
					}
					if (l >= 17 && l <= 21) {
						final int index = scrollOffset + l - 17;
						decodeRecord(14, l);
						hudData[7] = (short)rowFrames[index];
						if (index != selectedRow) {
							// Rows other than the selected one use the next frame after
							// rowFrames[index].
							++hudData[7];
						}
						runScript(hudData);
					}
					if (l >= 22 && l <= 26) {
						final int index = scrollOffset + l - 22;
						boolean hasUnlocks = false;
						for (int j = 0; j < optionLists[index].length; ++j) {
							// The marker is drawn while the row still has at least one option that
							// is not owned.
							if ((defaultStats[index][0] & 1 << j) == 0x0) {
								hasUnlocks = true;
								break;
							}
						}
						if (hasUnlocks) {
							runScript(sd[l]);
						}
					}
					if (l == 28 && subState2 == 0) {
						decodeRecord(14, l);
						// Shifts x by the measured width of the price minus 80.
						hudData[2] += measureText(1, slotCosts[selectedRow]) - 80;
						runScript(hudData);
					}
					if (l == 29 && subState2 == 0) {
						decodeRecord(14, l);
						hudData[8] = (short)slotCosts[selectedRow];
						runScript(hudData);
					}
					if (l == 31 && subState2 == 1) {
						final int choice = selectedOptions[selectedRow];
						decodeRecord(14, l);
						if (choice > 0) {
							// Moves the highlight by the offset of record choice + 32 from record
							// 32.
							hudData[2] += sd[choice + 32][2] - screenLayouts[14][32][2];
							hudData[3] += sd[choice + 32][3] - screenLayouts[14][32][3];
						}
						final int value = clock % 20;
						// clock % 20 folds into a 0..10..0 ramp over 20 ticks; for example 15
						// gives 5.
						hudData[7] = (short)GameUtil.lerp((value < 10) ? value : (20 - value), 10L, 128, 250);
						runScript(hudData);
					}
					if (l >= 32 && l <= 35 && subState2 == 1) {
						final int price = l - 32;
						if (price < optionLists[selectedRow].length) {
							decodeRecord(14, l);
							if (price == defaultStats[selectedRow][1]) {
								// The saved choice uses frame 3 and every other option uses frame
								// 1.
								hudData[7] = 3;
							}
							else {
								hudData[7] = 1;
							}
							hudData[8] = (short)optionLists[selectedRow][price];
							runScript(hudData);
						}
					}
					if (l >= 36 && l <= 39 && subState2 == 1) {
						final int price = l - 36;
						if (price < optionLists[selectedRow].length && !isFlagSet(selectedRow, price)) {
							decodeRecord(14, l);
							if (price == defaultStats[selectedRow][1]) {
								hudData[7] = 3;
							}
							else {
								hudData[7] = 1;
							}
							appendTextFromTable(GameUtil.getLabel(optionCosts2[selectedRow][price]), hudData);
						}
					}
					if (l >= 40 && l <= 43 && subState2 == 1) {
						final int price = l - 40;
						if (price < optionLists[selectedRow].length && !isFlagSet(selectedRow, price)) {
							runScript(sd[l]);
						}
					}
				}
			}
			if (subState2 == 2 || subState2 == 3) {
				updateAnimation();
			}
		}
	}


	public static void setMessage(final String m) {
		messages[0] = m;
		dialogOpen = true;
	}


	// Draws the scrolling text banner with the given index.
	private static void updateTicker(final int i) {
		setSlot(animBank[i], animBankB[i]);
		final int baseY = animOffset[i];
		switch (animState[i]) {
			case 1: {
				drawStringInLayer(animBank[i], animImages[i], animY[i], animX[i], animSpriteA[i]);
				break;
			}
			case 2: {
				// The timer rises by 2 per frame, so state 2 lasts 10 frames before scrolling
				// starts.
				++animTimer[i];
				++animTimer[i];
				if (animTimer[i] >= 20) {
					animState[i] = 3;
					animTimer[i] = 0;
				}
				drawLineAt(animY[i], 0, animHeight[i], 320);
				drawStringInLayer(animBank[i], animImages[i], animY[i], animX[i], animSpriteA[i]);
				break;
			}
			case 3: {
				boolean movedInY = true;
				if (animSpeed[i] > 0) {
					animOffset[i] -= animSpeed[i];
				}
				else if (animSpeed[i] < 0) {
					++animTimer[i];
					// A negative speed waits -speed frames, then moves one pixel per frame,
					// because the timer is not reset here.
					if (animTimer[i] >= -animSpeed[i]) {
						--animOffset[i];
					}
					else {
						movedInY = false;
					}
				}
				else {
					movedInY = false;
				}
				// Wrapping by period + gap keeps the offset inside one cycle.
				if (movedInY && animOffset[i] <= -animPeriod[i]) {
					animOffset[i] += animPeriod[i] + animGap[i];
				}
				drawLineAt(animY[i], 0, animHeight[i], 320);
				drawStringInLayer(animBank[i], animImages[i], animY[i] + baseY, animX[i], 6);
				final int nextY = animPeriod[i] + animGap[i] + baseY;
				// A second copy is drawn one period plus gap later so the loop shows no empty
				// stretch while it fits within animHeight.
				if (nextY < animHeight[i]) {
					drawStringInLayer(animBank[i], animImages[i], nextY + animY[i], animX[i], animSpriteA[i]);
					break;
				}
				break;
			}
		}
		clearScreen();
	}


	// offset 0 initialises the screen, 4 handles input, 5 draws it.
	private static void updateStats(final int offset) {
		if (offset == 0) {
			if (thresholds2 == null) {
				thresholds2 = new int[5];
				int tableIdx = 0;
				for (int i = 0; i < 5; ++i) {
					thresholds2[i] = 999;
					for (int j = 0; j < 5; ++j) {
						final int m = levelTable[tableIdx][7];
						// Each group threshold is the lowest levelTable[..][7] among its 5
						// entries. It is computed only once.
						thresholds2[i] = Math.min(thresholds2[i], m);
						++tableIdx;
					}
				}
			}
			if (percentTotals == null) {
				percentTotals = new int[5];
			}
			int tableIdx = 0;
			for (int i = 0; i < 5; ++i) {
				percentTotals[i] = 0;
				for (int j = 0; j < 5; ++j) {
					if (bestScores[tableIdx] > 0) {
						// Negative best scores, such as -2, are left out of the sum.
						percentTotals[i] += bestScores[tableIdx];
					}
					++tableIdx;
				}
				// The sum is scaled against 15. For example, scores 3, 3, 3, 2, 1 give 12 * 100 /
				// 15 = 80.
				percentTotals[i] = percentTotals[i] * 100 / 15;
			}
			if (baseScreen < 0) {
				baseScreen = 0;
				// Picks the first group whose threshold score2 meets; it stays 0 if none does.
				for (int k = 0; k < thresholds2.length; ++k) {
					if (score2 >= thresholds2[k]) {
						baseScreen = k;
						break;
					}
				}
			}
			clearMenuFlags();
			drawLevelHeader();
		}
		if (offset == 4) {
			if (isRightHeld()) {
				--baseScreen;
				if (baseScreen < 0) {
					baseScreen = thresholds2.length - 1;
				}
				drawLevelHeader();
				triggerAction(11);
			}
			else if (isLeftHeld()) {
				++baseScreen;
				if (baseScreen >= thresholds2.length) {
					baseScreen = 0;
				}
				drawLevelHeader();
				triggerAction(11);
			}
			else if (isAnyActionHeld()) {
				// A locked group cannot be entered.
				if (score2 < thresholds2[baseScreen]) {
					return;
				}
				startLevel(14);
				triggerAction(10);
			}
			else if (isSelected(19)) {
				startLevel(8);
				triggerAction(12);
			}
		}
		if (offset == 5) {
			final short[][] sd = screenLayouts[18];
			for (int l = 0, endl = sd.length; l < endl; ++l) {
				if (!processRecord(18, l)) {
					if (l >= 4 && l <= 8) {
						final int i = l - 4;
						// The selected group is skipped here and drawn after the others when l
						// reaches 8, so it appears on top.
						if (i != baseScreen) {
							decodeRecord(18, l);
							if (score2 < thresholds2[i]) {
								hudData[7] = 30;
							}
							else {
								hudData[7] = 32;
							}
							runScript(hudData);
						}
						if (l == 8) {
							decodeRecord(18, baseScreen + 4);
							if (score2 < thresholds2[baseScreen]) {
								hudData[7] = 31;
							}
							else {
								hudData[7] = 33;
							}
							runScript(hudData);
						}
					}
					if (l == 11) {
						updateTicker(0);
					}
					if (l == 15) {
						setSlot(1, 0);
						// A locked group shows its required score in dialog 282. An unlocked one
						// shows its completion percentage.
						if (score2 < thresholds2[baseScreen]) {
							setMessage(Integer.toString(thresholds2[baseScreen]));
							showDialog(282);
						}
						else {
							setMessage(Integer.toString(percentTotals[baseScreen]));
							runScript(sd[l]);
						}
					}
					if (l == 17) {
						decodeRecord(18, l);
						if (score2 < thresholds2[baseScreen]) {
							hudData[8] = -1;
						}
						runScript(hudData);
					}
				}
			}
		}
	}
}
