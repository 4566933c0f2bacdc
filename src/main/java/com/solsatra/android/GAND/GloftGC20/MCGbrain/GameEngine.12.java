package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import app.platform.effects.EffectRenderer;
import java.util.Vector;

public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable
{
	//-----------------------------------------------------------------------------
	//  Methods
	//-----------------------------------------------------------------------------

	// Layout data: columns, rows, one char per cell ('+', '-', '|'), then the
	// start and target cells.
	private static void buildLevel(int index)
	{
		int setIndex = index;
		// A set is only rerolled when it equals the one just played, so the same layout never
		// comes up twice in a row. The reroll repeats until the index differs.
		while (setIndex == currentSet)
		{
			setIndex = index + FixedMath.randomRange(0, 8);
		}
		byte[] data = blockData[setIndex];
		currentSet = setIndex;
		// There are 32 slots: 4 for the border and the rest for interior walls, so one layout may
		// hold at most 28 interior lines.
		wallLines = new int[32][4];

		gridLineCount = 0;
		int p = 2;
		int cols = data[0];
		int rows = data[1];
		int half = cols >> 1;
		int x0 = (-half) * 24;
		int x1 = half * 24;
		int y0 = (-half) * 24;
		int y1 = half * 24;

		// Outer border
		wallLines[0] = new int[]
		{ x0, y0, x1, y0 };
		wallLines[1] = new int[]
		{ x0, y0, x0, y1 };
		wallLines[2] = new int[]
		{ x0, y1, x1, y1 };
		wallLines[3] = new int[]
		{ x1, y0, x1, y1 };

		gridLineCount = 4;

		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
			{
				char c = (char) data[p++];
				boolean drawH = false;
				boolean drawV = false;
				if (c == '+')
				{
					drawH = true;
					drawV = true;
				}
				if (c == '-')
					drawH = true;
				if (c == '|')
					drawV = true;

				// Walls on the outer rows and columns are skipped because the border already draws
				// them.
				if (i == 0 || i == rows - 1)
					drawH = false;
				if (j == 0 || j == cols - 1)
					drawV = false;

				if (drawH)
				{
					wallLines[gridLineCount++] = new int[]
					{ (j - half) * 24, (i - half) * 24, (j - half) * 24 + 24, (i - half) * 24 };
				}
				if (drawV)
				{
					wallLines[gridLineCount++] = new int[]
					{ (j - half) * 24, (i - half) * 24, (j - half) * 24, (i - half) * 24 + 24 };
				}
			}
		}

		// Cells are 24 units wide and centred on the origin, so the +12 puts the point mid-cell.
		// With cols 8 (half 4), column 0 gives -84 and the border runs from -96 to 96.
		cursorX = (data[p++] - half) * 24 + 12;
		cursorY = (data[p++] - half) * 24 + 12;
		targetX = (data[p++] - half) * 24 + 12;
		targetY = (data[p++] - half) * 24 + 12;

		phase = 0;
		computeScrollLimit();
		// The start row from the data is replaced by the resting row that computeScrollLimit
		// finds.
		cursorY = restY;
		int shuffleCount = FixedMath.randomRange(0, 3);

		if (level2 != 37)
		{
			for (int i = 0; i < shuffleCount; i++)
			{
				moveDir = 1;
				rotateSegments();
				computeScrollLimit();
				cursorY = restY;
			}

			// Avoid starting on the target
			for (int i = 0; cursorY == targetY && cursorX == targetX && i < 5; i++)
			{
				moveDir = 1;
				rotateSegments();
				computeScrollLimit();
				cursorY = restY;
			}
		}
		// These are reset after the shuffle so the shuffle moves add no moves or time to the
		// player's total.
		moveCount = 0;
		moveDir = 0;
		idleTime = 0L;
	}

	private static void updateScore()
	{
		busy = false;
		moveDirection = gameMode2;
		int[][] tbl = (int[][]) resources[22];

		int thrFastStart = tbl[categoryIndex][0];
		int thrFastMax = tbl[categoryIndex][2];
		// The threshold moves linearly from start to max as level2 goes from 0 to 100. For
		// example, start 3000, max 1000 and level2 50 give 2000.
		int thrFast = thrFastStart + (thrFastMax - thrFastStart) * level2 / 100;
		int thrSlowStart = tbl[categoryIndex][1];
		int thrSlowMax = tbl[categoryIndex][3];
		int thrSlow = thrSlowStart + (thrSlowMax - thrSlowStart) * level2 / 100;

		if (gameMode3 == 2 || (gameMode3 == 1 && subMode == 1))
		{
			thrFastStart = tbl[categoryIndex][4];
			thrFastMax = tbl[categoryIndex][6];
			thrFast = thrFastStart + (thrFastMax - thrFastStart) * level2 / 100;
			thrSlowStart = tbl[categoryIndex][5];
			thrSlowMax = tbl[categoryIndex][7];
			thrSlow = thrSlowStart + (thrSlowMax - thrSlowStart) * level2 / 100;
		}
		if (categoryIndex == 7)
		{
			if (bestScore2 >= 2)
			{
				thrFast = thrFast * 3 / 2;
				thrSlow = thrSlow * 3 / 2;
			}
		}
		int levelCount = FixedMath.readIntAt(saveData, 513);
		int timerCount = FixedMath.readIntAt(saveData, 517);
		int totalTime = FixedMath.readIntAt(saveData, 509);
		// The big-endian counters sit at 509 (total time, truncated to int), 513 (levels played)
		// and 517 (levels won).
		FixedMath.writeIntBE(saveData, 509, (int) (totalTime + idleTime));
		if (moveDirection == 1)
			FixedMath.writeIntBE(saveData, 517, timerCount + 1);
		FixedMath.writeIntBE(saveData, 513, levelCount + 1);
		speedSetting = 0;
		if (idleTime < thrFast)
			speedSetting = 1;
		// This test runs last, so if thrFast exceeds thrSlow and both tests hold, the slow result
		// wins.
		if (idleTime > thrSlow)
			speedSetting = -1;
		if (moveDirection == 1)
		{
			// Coins can go negative after losses. They are only raised back to 0 on a win at
			// level2 0.
			if (GameEngine.coins < 0 && level2 == 0)
			{
				GameEngine.coins = 0;
			}
			holdTime++;

			int baseCoins = 100;
			if (speedSetting == 1)
			{
				baseCoins = 120;
				fastCount++;
			}
			else if (speedSetting == -1)
			{
				baseCoins = 80;
				comboCount++;
			}
			else
			{
				missCount++;
			}

			int holdBonus = 100;
			if (holdTime >= 5)
				holdBonus = 105;
			if (holdTime >= 10)
				holdBonus = 115;
			if (holdTime >= 15)
				holdBonus = 130;

			int bet = getThreshold();

			// Both percentages are applied in integer steps. For example, base 120, bet 50 and
			// hold bonus 115 give 120*50*115/100 = 6900, then /100 = 69 coins.
			GameEngine.coins += (baseCoins * bet * holdBonus / 100) / 100;
			pointsGained = GameEngine.coins / 10;

			winCount2++;

			int speedScore = rewardTable[categoryIndex][0];
			if (gameMode3 == 2 || (gameMode3 == 1 && subMode == 1))
			{
				speedScore = rewardTable[categoryIndex][2];
				speedScore += (rewardTable[categoryIndex][3] - speedScore) * level2 / 100;
			}
			else
			{
				speedScore += (rewardTable[categoryIndex][1] - speedScore) * level2 / 100;
			}

			if (speedSetting == 1)
				speedScore = speedScore * 115 / 100;
			if (speedSetting == -1)
				speedScore = speedScore * 85 / 100;

			score += speedScore;
		}
		else if (moveDirection == -1)
		{
			if (holdTime > bestStreak)
				bestStreak = holdTime;
			holdTime = 0;

			// A loss ends the streak after recording it in bestStreak, and the stake comes off
			// with no floor.
			GameEngine.coins -= getThreshold();
			pointsGained = GameEngine.coins / 10;

			lossCount++;
			speedSetting = 0;
		}
	}

	// Greedy split of the amount into denominations; true if it takes at most 10 pieces.
	private static boolean canReachWithin(int target)
	{
		int steps = 0;
		int best;
		do
		{
			best = 0;
			for (int i = 0; i < denominations.length; i++)
			{
				if (best < denominations[i] && denominations[i] <= target)
					best = denominations[i];
			}
			steps++;
			target -= best;
		} while (target > 0);
		return steps <= 10;
	}

	private static int findFrameIndex(int code)
	{
		// Only the first 19 entries are searched. A missing code returns 0, the same as a match at
		// index 0.
		for (int i = 0; i < 19; i++)
		{
			if (codeTable[i] == code)
				return i;
		}
		return 0;
	}

	private static void drawHud()
	{
		if (hintShown && frameIds[animIndex] <= 5)
			return;
		// busy stays true until updateScore clears it, so the result sound plays once per result
		// and not every frame.
		if ((hintShown && frameIds[animIndex] == 6 || !hintShown) && !busy)
		{
			busy = true;
			stopSoundThread(24);
			Thread.yield();
			if (gameMode2 == 1)
			{
				if (holdTime != 0 && holdTime % 5 == 0 && holdTime <= 15)
				{
					renderer.pulse(50);
					// For holdTime 5, 10 and 15, the max with 2 always yields 2, so this is 14.
					hintRow = Math.max(holdTime / 5 - 1, 2) + 12;
					playSound(Math.max(holdTime / 5 - 1, 2) + 12);
				}
				else
				{
					if (speedSetting != 0)
						playSound((speedSetting == 1) ? 16 : 17);
					else
						playSound(15);
				}
			}
			else
				playSound(18);
		}

		int yPos = headerY + 160;
		drawIcon(5, resultFrame, frameIds[frameIndex2], 120, yPos);
		yPos += 10;

		if (speedSetting == 1)
		{
			// Each difficulty has its own block of 6 frames. A fast result uses offset 0, a slow
			// result offset 1, and streak milestones offsets 3 to 5. Difficulties not listed fall
			// back to the first block.
			int idx = difficulty;
			int eAniIdx = 0;
			if (idx == 2)
				eAniIdx = 6;
			else if (idx == 1)
				eAniIdx = 12;
			else if (idx == 3)
				eAniIdx = 18;
			else if (idx == 4)
				eAniIdx = 24;
			else if (idx == 5)
				eAniIdx = 30;
			else if (idx == 10)
				eAniIdx = 42;
			else if (idx == 12)
				eAniIdx = 36;
			else if (idx == 11)
				eAniIdx = 48;
			else if (idx == 6)
				eAniIdx = 54;
			drawSprite(4, eAniIdx, 120, yPos);
		}
		if (speedSetting == -1)
		{
			int idx = difficulty;
			int eAniIdx = 1;
			if (idx == 2)
				eAniIdx = 7;
			else if (idx == 1)
				eAniIdx = 13;
			else if (idx == 3)
				eAniIdx = 19;
			else if (idx == 4)
				eAniIdx = 25;
			else if (idx == 5)
				eAniIdx = 31;
			else if (idx == 10)
				eAniIdx = 43;
			else if (idx == 12)
				eAniIdx = 37;
			else if (idx == 11)
				eAniIdx = 49;
			else if (idx == 6)
				eAniIdx = 55;
			drawSprite(4, eAniIdx, 120, yPos);
		}
		yPos += 40;
		if (holdTime != 0 && holdTime % 5 == 0 && holdTime <= 15)
		{
			int idx = difficulty;
			int eAniIdx = 3;
			if (idx == 2)
				eAniIdx = 9;
			else if (idx == 1)
				eAniIdx = 15;
			else if (idx == 3)
				eAniIdx = 21;
			else if (idx == 4)
				eAniIdx = 27;
			else if (idx == 5)
				eAniIdx = 33;
			else if (idx == 10)
				eAniIdx = 45;
			else if (idx == 12)
				eAniIdx = 39;
			else if (idx == 11)
				eAniIdx = 51;
			else if (idx == 6)
				eAniIdx = 57;
			drawSprite(4, eAniIdx + (holdTime / 5 - 1), 120, yPos);
		}
		if (categoryIndex == 11)
		{
			for (int i = 0; i < 4; i++)
			{
				measureText(labels3[i], 56 + i * 42, 100, 16);
			}
		}
	}

	private static boolean hasFlag(int bit)
	{
		return (flags & bit) != 0;
	}

	public static int getColorIndex()
	{
		return frameIds[frameIndex2];
	}

	private static void drawBackground(int color)
	{
		fillRect(canvas, 0, 0, 240, 320, color);
	}

	private static void setFlag(int bit)
	{
		flags |= bit;
	}

	private static int handleMenuInput()
	{
		int redraw = 0;
		int direction;
		// While this holds, no menu input is read and the result is 0.
		boolean flag = configValues != null && nextState == 0 && idleTimeout < 0;
		if (!flag)
		{
			// A bufferSize of 0 selects instant stepping. Any other value selects animated
			// scrolling, with bufferSize as the distance per step.
			if (GameEngine.bufferSize == 0)
			{
				// Immediate stepping, skipping disabled entries
				if (updateKeyRepeat(8192))
				{
					// Wrapping around the end reports 1 (or -1 going up) so the caller can redraw.
					// Stepping inside the list skips entries whose column 1 is 0, so at least one
					// entry must be enabled.
					if (selection >= GameEngine.configValues.length - 1)
					{
						selection = 0;
						playSound(19);
						redraw = 1;
					}
					else
					{
						do
						{
							selection = (selection + 1) % GameEngine.configValues.length;
						}
						while (GameEngine.configValues[selection][1] == 0);
						playSound(19);
					}
					cursorX2 = 1;
				}
				if (updateKeyRepeat(130))
				{
					if (selection <= 0)
					{
						selection = GameEngine.configValues.length - 1;
						playSound(19);
						redraw = -1;
					}
					else
					{
						do
						{
							selection = (selection - 1 + GameEngine.configValues.length) % GameEngine.configValues.length;
						}
						while (GameEngine.configValues[selection][1] == 0);
						playSound(19);
					}
					cursorX2 = 1;
				}
				GameEngine.bufferItems[9] = selection;
				if (isKeyJustPressed(263184) && GameEngine.configValues[selection][2] != 0)
				{
					// Entry 0 of lockedMenu or boardRows gives no confirm sound until
					// extraUnlocked. The arrays are compared by identity.
					if ((GameEngine.configValues != GameEngine.lockedMenu || selection != 0 || extraUnlocked) && (GameEngine.configValues != GameEngine.boardRows || selection != 0 || extraUnlocked))
						playSound(24);
				}
			}
			else
			{
				// Animated scrolling: the selection moves once the scroll has run its full distance
				if (scrollDir == 0)
				{
					if (updateKeyRepeat(8192))
					{
						scrollDir = 1;
						// With flagH set, the list stops at its ends with sound 20 and does not
						// wrap.
						if (flagH && selection >= GameEngine.configValues.length - 1)
						{
							scrollDir = 0;
							playSound(20);
						}
						else
							playSound(19);
					}
					if (updateKeyRepeat(130))
					{
						scrollDir = -1;
						if (flagH && selection <= 0)
						{
							scrollDir = 0;
							playSound(20);
						}
						else
							playSound(19);
					}
				}
				if (scrollDir != 0)
				{
					// Each frame moves the scroll by 58254 units, so with bufferSize at 262144 the
					// selection changes on the fifth frame (4 × 58254 = 233016 falls short, 5 ×
					// 58254 = 291270 does not).
					GameEngine.scrollAccum -= 58254 * scrollDir;
					if (Math.abs(GameEngine.scrollAccum) >= GameEngine.bufferSize)
					{
						GameEngine.scrollAccum = 0;
						clearCurrentSlot();
						if (scrollDir == 1)
						{
							// The result is 1 or -1 only when the step wrapped past an end, and 0
							// otherwise.
							direction = selection < GameEngine.configValues.length - 1 ? 0 : 1;
							if (flagH)
								selection = Math.min(selection + 1, GameEngine.configValues.length - 1);
							else
								selection = (selection + 1) % GameEngine.configValues.length;
						}
						else
						{
							direction = selection > 0 ? 0 : -1;
							if (flagH)
								selection = Math.max(selection - 1, 0);
							else
								selection = (selection - 1 + GameEngine.configValues.length) % GameEngine.configValues.length;
						}
						GameEngine.bufferItems[9] = selection;
						scrollDir = 0;
						redraw = direction;
						resetPending();
					}
				}
				if (isKeyJustPressed(263184) && GameEngine.configValues[selection][2] != 0)
					playSound(24);
			}
		}
		return redraw;
	}

	private static void clearFlag(int bit)
	{
		// XOR with all ones is the bitwise complement, so only the given bits are cleared.
		flags &= (bit ^ 0xFFFFFFFF);
	}

	private static int mapSoundId(int idx)
	{
		// This uses the same difficulty order as drawHud and mapSpriteId. Any other value maps to
		// 78.
		return (idx == 2) ? 79 : (idx == 1) ? 80 : (idx == 3) ? 81 : (idx == 4) ? 82 : (idx == 5) ? 83 : (idx == 10) ? 85 : (idx == 12) ? 84 : (idx == 11) ? 86 : (idx == 6) ? 87 : 78;
	}

	private static void drawBoard()
	{
		setupMenuSprites();

		int bx;
		int by;
		if (phase != 2)
		{
			// The subtraction is done before the shift, so the grid is centred horizontally on the
			// 240-wide screen. For example, 5 columns give (240-200-4)>>1 = 18.
			bx = (240 - gridColumns * 40 - 4 >> 1);
			by = (320 - gridRows * 40 - 4 >> 1) + 40;

			for (int i = 0; i < gridColumns; i++)
			{
				for (int j = 0; j < gridRows; j++)
				{
					int cx = bx + i * 40 + 18;
					int cy = by + j * 40 + 18;
					Animation2 filler = GameEngine.fillerGrid[i][j];
					if (phase == 3 && centerX == i && centerY2 == j)
						drawIcon(30, 0, frameIds[frameIndex2], cx, cy);
					else if (phase != 4 || filler.animId != baseTile || filler.visible)
						sprites[30].drawTile(canvas, 10, cx, cy, 0);
					else
						drawIcon(30, 0, frameIds[frameIndex2], cx, cy);
				}
			}
			GameEngine.board.tickAll();
			GameEngine.buttonSet.tickAll();
			if (phase == 4 || screenMode == 11)
			{
				bx = (240 - gridColumns * 40 - 4 >> 1);
				by = (320 - gridRows * 40 - 4 >> 1) + 40;
				for (int i = 0; i < gridColumns; i++)
				{
					for (int j = 0; j < gridRows; j++)
					{
						int cx = bx + i * 40 + 18;
						int cy = by + j * 40 + 18;
						Animation2 filler = GameEngine.fillerGrid[i][j];
						if (filler.visible)
						{
							if (filler.animId == baseTile)
								drawSprite(102, 28, cx, cy);
							else
								drawSprite(102, 25, cx, cy);
						}
					}
				}
			}

			if (phase == 1)
			{
				bx = (240 - gridColumns * 40 - 4 >> 1);
				by = (320 - gridRows * 40 - 4 >> 1) + 40;
				int cx = bx + centerX * 40 + 18;
				int cy = by + centerY2 * 40 + 18;
				drawIcon(102, 17, frameIds[frameIndex2], cx, cy);
			}
			else if (channelTimes[0] > 0L)
			{
				drawProgressBar(channelTimes[0], fallbackTimer, 80);
			}
		}

		drawTimer();
		drawTitle();

		if (drawEnabled)
		{
			// The scale is applied only for frame ids 11 to 14 outside phase 3, and it is reset
			// after drawing.
			if (frameIds[frameIndex2] < 15 && phase != 3 && frameIds[frameIndex2] > 10)
				sprites[30].setScale(4096, 4096);
			sprites[30].alphaLevel = 255;
			int line2W = drawStatusText((labels[501]) + "   ", "", 1, 40, 30, baseTile, true, 34, 17, 17, true);
			// The returned int packs two 16-bit values. Their sum minus 10 is where the number is
			// drawn.
			measureText(mapWidth + "", (line2W & 0xFFFF) + (line2W >> 16) - 10, 47, 12290);
			sprites[30].resetScale();
		}
	}

	private static int mapSpriteId(int idx)
	{
		return (idx == 2) ? 69 : (idx == 1) ? 70 : (idx == 3) ? 71 : (idx == 4) ? 72 : (idx == 5) ? 73 : (idx == 10) ? 75 : (idx == 12) ? 74 : (idx == 11) ? 76 : (idx == 6) ? 77 : 68;
	}

	private static boolean isSpecialKey()
	{
		return currentState == 52 || currentState == 54 || currentState == 55 || currentState == 56 || currentState == 25 || currentState == 45 || currentState == 44 || currentState == 59 || currentState == 57 || currentState == 58 || 47 == currentState || 48 == currentState || 49 == currentState || 69 == currentState || 71 == currentState;
	}

	private static int findItemIndex(int code)
	{
		// A missing code returns 0, the same as a match in row 0.
		for (int i = 0; i < itemTable.length; i++)
		{
			if (itemTable[i][9] == code)
				return i;
		}
		return 0;
	}

	private static void startLevel()
	{
		idleTime = 0L;
		eventQueue = null;
		eventQueue = new Vector<Integer>();
		currentValue2 = 0;
		// With 6 slots, cardCount2 from the level table may not exceed 6.
		cardFaceIds = new int[6];
		selectionPairs = new int[2][6];
		selectionPairs[1][0] = -1;
		cardUsed = new int[6];
		cardResults = new int[9];
		cardTimers = new int[9];
		targetSum = FixedMath.randomBetween(levelTable[level2][0], levelTable[level2][1]);
		cardCount2 = levelTable[level2][2];
		rowCount = levelTable[level2][3];
		// The level table stores the time limit in units of 500.
		timeLimit = levelTable[level2][7] * 500;
		comboCounts = new int[10];
		pairCount2 = 0;
		activeCount = getLevelBonus(cardCount2);
		phase = 2;
		sequenceText2 = "";
		int remaining = targetSum;

		// The first rowCount cards add up to the target sum
		for (int i = 1; i <= rowCount; i++)
		{
			if (i < rowCount)
			{
				// Each earlier card leaves at least 1 for every later card, so the sum always
				// lands on targetSum. For example, target 10 with rowCount 3 draws the first card
				// from 1..8. targetSum must be at least rowCount.
				cardFaceIds[i - 1] = FixedMath.randomBetween(1, remaining - (rowCount - i));
				remaining -= cardFaceIds[i - 1];
				sequenceText2 += cardFaceIds[i - 1] + "+";
			}
			else
			{
				cardFaceIds[i - 1] = remaining;
				sequenceText2 += cardFaceIds[i - 1] + "=" + targetSum;
			}
		}

		// The remaining cards are decoys sized by the level table
		for (int i = rowCount; i < cardCount2; i++)
		{
			// Decoy controls start at column 4. 0 gives any value below the target, 1 to 5 give up
			// to ctrl/6 of the target, and 6 gives exactly the target. Any other control leaves
			// the card at 0.
			byte ctrl = levelTable[level2][i + 4 - rowCount];
			if (ctrl == 0)
				cardFaceIds[i] = FixedMath.randomBetween(1, targetSum - 1);
			else if (ctrl > 0 && ctrl < 6)
				cardFaceIds[i] = FixedMath.randomBetween(1, ctrl * targetSum / 6);
			else if (ctrl == 6)
				cardFaceIds[i] = targetSum;
		}

		shuffleTiles(cardCount2);
		GameEngine.board.releaseAll();

		for (int i = 0, s = 0; i < cardSlots.length; i++)
		{
			if (cardSlots[i] >= 0)
			{
				// Negative slots stay empty. s numbers only the filled slots, in order.
				GameEngine.board.spawn(i, allocateSlot2(cardFaceIds[cardSlots[i]]), cardFaceIds[cardSlots[i]], s);
				s++;
			}
		}
	}

	//-----------------------------------------------------------------------------
	//  Fields
	//-----------------------------------------------------------------------------

	static CanvasPainter canvas = null;
	private static int bufferSize = 262144;
	private static int idleTimeout = -200;
	private static int cursorX;
	private static int cursorY;
	private static int targetX;
	private static int targetY;
	private static int cursorX2;
	private static int selection;
	private static int pairCount2;
	private static int coins;
	private static int categoryIndex;
	private static int scrollAccum;
	private static int scrollDir;
	private static int mapWidth;
	private static int baseTile;
	static long timeLimit;
	private static int currentValue2;
	private static int activeCount;
	public static int cardCount2;
	private static int rowCount;
	private static int targetSum;
	private static int gridColumns;
	private static int gridRows;
	private static int fallbackTimer;
	private static int centerX;
	private static int centerY2;
	private static int[][] configValues;
	private static int[] bufferItems;
	private static int[][] lockedMenu;
	private static int[][] boardRows;
	private static boolean extraUnlocked;
	private static boolean flagH;
	private static int pointsGained;
	private static int fastCount;
	private static int missCount;
	private static int comboCount;
	private static int bestStreak;
	private static int speedSetting;
	private static int hintRow;
	private static boolean busy;
	private static int headerY;
	private static int resultFrame;
	private static int holdTime;
	private static int difficulty;
	public static long idleTime;
	private static Animation2[][] fillerGrid;
	private static byte[][] levelTable;
	private static int[] cardFaceIds;
	private static int[] cardSlots;
	public static int[] cardResults;
	public static int[] cardTimers;
	private static int[] comboCounts;
	private static int[] cardUsed;
	private static int[][] selectionPairs;

	private static byte[][] blockData;
	private static int currentSet;
	private static int[][] wallLines;
	private static int gridLineCount;
	private static int moveDir;
	private static int moveCount;
	private static int restY;
	private static int bestScore2;
	private static String sequenceText2;
	private static Vector eventQueue;
	private static boolean drawEnabled;

	private static boolean hintShown;
	private static String[] labels3;
	private static int[][] itemTable;
	private static int winCount2;
	private static int lossCount;
	private static int score;
	private static int flags;
	private static int[] denominations;
	private static int[][] rewardTable;
	private static int[] codeTable;
	private static int[] frameIds;
	private static long[] channelTimes;
	private static Object[] resources;
	private static EffectRenderer renderer;

	private static byte[] saveData;

	public static String[] labels;
	public static GameSprite[] sprites;
	public static int level2;
	public static int phase;
	public static int gameMode2;
	public static int moveDirection;
	public static int pendingValue;
	public static int gameMode3;
	public static int subMode;
	public static int currentState;
	public static int screenMode;
	public static int frameIndex2;
	public static int animIndex;
	public static int nextState;
	public static CardLayer board;
	public static CardLayer buttonSet;
}
