package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;

import java.lang.reflect.Array;

/**
 * Static state and drawing for several minigames on a 240 x 320 screen: a rotating segment maze,
 * numbered movers picked on a keypad, two groups of bouncing items, and a path walked on a grid.
 */
public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable
{
	private static int[][] segments;
	private static int gridLineCount;
	private static int cursorX;
	private static int cursorY;
	private static int targetX;
	private static int targetY;
	private static int stepsShown;
	private static int stepDelay;
	private static int currentStep;
	private static int[][] pathCells;
	private static int cursorCol;
	private static int cursorRow;
	private static int minCol;
	private static int minRow;
	private static int maxCol;
	private static int maxRow;
	private static int moveDir;
	private static int restY;
	private static int scrollStep;
	private static boolean pulseActive;
	private static int moveCount;
	private static int[][] dataTableH;
	private static int[][] movers;
	private static int[][] moverPaths;
	private static int mode;
	private static int lastMover;
	private static int targetMover;
	private static int moveTimer;
	private static int inputKey;
	private static int[] groupA;
	private static int[] groupB;
	private static int groupACount;
	private static int groupBCount;
	private static int[][] boardGrid;
	private static int[][][] cellMap;
	private static int pathLength;
	public static String[] labels;
	public static SpriteSheetRenderer sprites[];
	private static Object[] resources;
	private static int[] footerFrames;
	public static int level2;
	public static int phase;
	public static int roundResult;
	public static int groupStep;
	public static int expectedChoice;
	public static int hintTimer;
	public static int extraTimer;
	public static int actionCount;
	public static int frameIndex2;
	public static boolean flashEnabled;
	static long stepTime;
	public static long idleTime;
	private static boolean needsInit;
	private static boolean drawEnabled;
	static CanvasPainter canvas = null;
	private static int[] defaultOrder;
	private static int[] altOrder;
	private static int[] navUp;
	private static int[] navDown;
	private static int[] navLeft;
	private static int[] navRight;
	private static int[] frameIds;

	private static void drawLives()
	{
		int[] order = isFirstRun() ? altOrder : defaultOrder;
		sprites[97].setFrame(0);
		// Draw the markers between the icons up to the current one
		for (int i = 0; i < 5; i++)
		{
			int spriteY = 200 - i * 20;
			int spriteX = 24 + i * 48;
			if (i > 0)
			{
				// Markers sit halfway between neighboring icons. Icon 1 is at (72, 180) and its
				// marker at (48, 190).
				spriteX -= 24;
				spriteY += 10;
				if (order[i] == actionCount)
					drawAnimFrame(97, 0, frameIds[frameIndex2], spriteX, spriteY);
				else
					drawSprite(97, 7, spriteX, spriteY);
			}
			// Markers stop at the current icon. If no icon matches actionCount, all four are drawn
			// with frame 7.
			if (order[i] == actionCount)
			{
				break;
			}
		}
		// Draw all icons, pulsing the current one
		for (int iHeart = 0; iHeart < 5; iHeart++)
		{
			int spriteY = 200 - iHeart * 20;
			int scaleVal = FixedMath.longToFixedInt(FixedMath.cosFixed(frameIds[frameIndex2] * 174762 / 2) << 9) + 0xe00;
			if (order[iHeart] == actionCount)
				sprites[97].setScale(scaleVal, scaleVal);
			drawSprite(97, order[iHeart] + 0, iHeart * 48 + 24, spriteY);
			// The scale is reset after each icon, so only the current one pulses.
			sprites[97].setScale(4096, 4096);
			if (order[iHeart] == actionCount)
			{
				measureText(labels[63 + actionCount], 120, 60, actionCount | 0x5010);
				sprites[97].setFrame(1);
			}
		}
	}

	private static void rotateSegments()
	{
		for (int idx = 0; idx < gridLineCount; idx++)
		{
			// A quarter turn each way. With moveDir 1, (3, 5) becomes (-5, 3); with -1 it becomes
			// (5, -3). moveCount is cleared afterwards, so drawing shows no extra rotation.
			if (moveDir == 1)
			{
				int xHold = segments[idx][0];
				int yHold = segments[idx][1];
				segments[idx][0] = -yHold;
				segments[idx][1] = xHold;
				xHold = segments[idx][2];
				yHold = segments[idx][3];
				segments[idx][2] = -yHold;
				segments[idx][3] = xHold;
			}
			if (moveDir == -1)
			{
				int xHold = segments[idx][0];
				int yHold = segments[idx][1];
				segments[idx][0] = yHold;
				segments[idx][1] = -xHold;
				xHold = segments[idx][2];
				yHold = segments[idx][3];
				segments[idx][2] = yHold;
				segments[idx][3] = -xHold;
			}
		}
		int xHold = cursorX;
		// targetX is saved here because it is overwritten before targetY takes its old value.
		int yHold = targetX;
		if (moveDir == 1)
		{
			cursorX = -cursorY;
			cursorY = xHold;
			targetX = -targetY;
			targetY = yHold;
		}
		if (moveDir == -1)
		{
			cursorX = cursorY;
			cursorY = -xHold;
			targetX = targetY;
			targetY = -yHold;
		}
		moveCount = 0;
	}

	private static void computeScrollLimit()
	{
		restY = 0x7fffffff;
		for (int idx = 0; idx < gridLineCount; idx++)
		{
			if (segments[idx][1] == segments[idx][3] && segments[idx][1] > cursorY && segments[idx][1] < restY
				&& FixedMath.inRange(cursorX, segments[idx][0], segments[idx][2]))
			{
				restY = segments[idx][1];
			}
		}
		// The rest position sits 12 above the nearest horizontal segment below the cursor that
		// spans cursorX, snapped to a multiple of 12. A segment at y 100 gives 88, then 84.
		// Division truncates toward zero, so negative values snap upward.
		restY -= 12;
		restY = restY / 12 * 12 + 0;
		scrollStep = 0;
	}

	private static void drawSegments()
	{
		canvas.setColor(0x993F1);
		int[] rotated = new int[2];
		// Draw each segment three pixels wide
		for (int idx = 0; idx < gridLineCount; idx++)
		{
			int xHold = segments[idx][0];
			int yHold = segments[idx][1];
			if (moveCount != 0)
			{
				FixedMath.rotateVector(xHold, yHold, moveCount, rotated);
				xHold = rotated[0];
				yHold = rotated[1];
			}
			int px = segments[idx][2];
			int py = segments[idx][3];
			if (moveCount != 0)
			{
				FixedMath.rotateVector(px, py, moveCount, rotated);
				px = rotated[0];
				py = rotated[1];
			}
			// Orientation is tested on the unrotated coordinates. A zero-length segment passes
			// both tests and is drawn both ways.
			if (segments[idx][0] == segments[idx][2])
			{
				for (int iOffset = -1; iOffset <= 1; iOffset++)
				{
					canvas.drawLine(xHold + 120 + iOffset, yHold + 170, px + 120 + iOffset, py + 170);
				}
			}
			if (segments[idx][1] == segments[idx][3])
			{
				for (int iOffset = -1; iOffset <= 1; iOffset++)
				{
					canvas.drawLine(xHold + 120, yHold + 170 + iOffset, px + 120, py + 170 + iOffset);
				}
			}
		}

		// Draw the target marker
		int xHold = targetX;
		int yHold = targetY;
		if (moveCount != 0)
		{
			FixedMath.rotateVector(xHold, yHold, moveCount, rotated);
			xHold = rotated[0];
			yHold = rotated[1];
		}
		xHold += 120;
		yHold += 170;
		drawSprite(118, 0, xHold, yHold);

		// Draw the player cursor, rotated to match the screen
		xHold = cursorX;
		yHold = cursorY;
		if (moveCount != 0)
		{
			FixedMath.rotateVector(xHold, yHold, moveCount, rotated);
			xHold = rotated[0];
			yHold = rotated[1];
		}
		xHold += 120;
		yHold += 170;

		if (phase == 3)
		{
			int frame = frameIds[frameIndex2] + 9;
			if (frame >= 14)
				frame = 14;
			drawSprite(118, frame, xHold, yHold);
		}
		else if (pulseActive)
		{
			int frame = frameIds[frameIndex2] + 2;
			// The pulse ends by itself once its frame reaches 6.
			if (frame >= 6)
			{
				frame = 6;
				pulseActive = false;
			}
			drawSprite(118, frame, xHold, yHold);
		}
		else
		{
			drawSprite(118, 1, xHold, yHold);
		}
	}

	private static void initMovers()
	{
		movers = (int[][]) Array.newInstance(Integer.TYPE, new int[] { dataTableH[level2][0], 9 });
		moverPaths = new int[dataTableH[level2][0]][];
		mode = level2 >= 25 ? FixedMath.randomBetween(0, 1) : 0;
		int maxLength = dataTableH[level2][3];
		int minLength = dataTableH[level2][2];
		int maxSpeed = dataTableH[level2][1];
		int scrollStep2 = dataTableH[level2][4];
		int numSegments = dataTableH[level2][0];
		// Raising maxLength keeps the distance range minLength..maxLength wider than the number of
		// movers, so the unused-distance retry loop below can always finish. Example: numSegments
		// 4, minLength 5, maxLength 6 becomes 10.
		if (maxLength < numSegments + minLength + 1)
		{
			maxLength = numSegments + minLength + 1;
		}
		int[] startDist = new int[numSegments];
		int[] usedLength = new int[maxLength + 2 - minLength];
		int specialIdx = FixedMath.randomBetween(0, numSegments - 1);
		for (int iSeg = 0; iSeg < numSegments; iSeg++)
		{
			if (specialIdx == iSeg)
			{
				// Special segment spawns at max distance
				if (mode == 0)
					startDist[iSeg] = maxLength + 2;
				else
				{
					startDist[iSeg] = maxLength + 2;
					startDist[iSeg] = -startDist[iSeg];
				}
				// Adding 130 keeps the stored distance positive even when it is negated, as long
				// as maxLength + 2 stays below 130. The path loop runs only while this value is
				// above zero.
				startDist[iSeg] = FixedMath.toFixed(startDist[iSeg] + 130);
			}
			else
			{
				// Normal segment spawns at an unused random distance
				int xHold;
				while (true)
				{
					xHold = FixedMath.randomBetween(0, usedLength.length - 3);
					if (usedLength[xHold] != 1)
						break;
				}
				usedLength[xHold] = 1;
				startDist[iSeg] = xHold + minLength;
				if (FixedMath.randomBetween(0, 100) > 50)
					startDist[iSeg] = -startDist[iSeg];
				startDist[iSeg] = FixedMath.toFixed(startDist[iSeg] + 130);
			}
		}
		for (int iSeg = 0; iSeg < numSegments; iSeg++)
			new StringBuffer().append(FixedMath.fixedCeil(startDist[iSeg])).append(",");
		int[] slotUsed = new int[9];
		for (int iSeg = 0; iSeg < numSegments; iSeg++)
		{
			movers[iSeg][0] = FixedMath.toFixed(FixedMath.randomBetween(23, 217));
			movers[iSeg][2] = FixedMath.randomBetween(0, 100) < 50 ? 0 : 1;
			movers[iSeg][3] = iSeg;
			// Unary minus binds before the shift, so the lower bound is -2 * maxSpeed. With
			// maxSpeed 3, the range is -6..4 before scaling.
			movers[iSeg][5] = FixedMath.toFixed(FixedMath.randomBetween(-maxSpeed << 1, maxSpeed + 1)) / 16;
			movers[iSeg][6] = 0;
			// Slots 0..8 must be unique, which caps a level at nine movers. With more, this loop
			// never ends. The keypad number of a mover is its slot + 1.
			do
			{
				movers[iSeg][8] = FixedMath.randomBetween(0, 8);
			}
			while (slotUsed[movers[iSeg][8]] == 1);
			slotUsed[movers[iSeg][8]] = 1;
		}
		int curr, compare;
		lastMover = 0;
		curr = mode == 1 ? -100 : 500;
		int iSeg = 0;
		while (iSeg < numSegments)
		{
			// Build the vertical path of this mover until its distance runs out
			int[] yArray = new int[300];
			int yPos;
			int count;
			if (movers[iSeg][2] == 0)
			{
				yPos = 277;
				count = 0;
			}
			else
			{
				yPos = 281;
				count = 0;
			}
			// Each step slows the climb by scrollStep2, so a larger starting distance gives a
			// longer path that rises higher. The path needs at least two steps, because both count
			// - 1 and count - 2 are used as sizes and indices below.
			do
			{
				yArray[count] = yPos;
				startDist[iSeg] -= FixedMath.toFixed(scrollStep2) / 16;
				yPos -= FixedMath.fixedCeil(startDist[iSeg] / 16);
				count++;
			}
			while (startDist[iSeg] > 0);
			moverPaths[iSeg] = new int[count - 1];
			System.arraycopy(yArray, 0, moverPaths[iSeg], 0, count - 1);
			compare = moverPaths[iSeg][count - 2] - (movers[iSeg][2] == 0 ? 23 : 19);
			// Mode 0 picks the mover whose path ends highest, starting from 500. Mode 1 picks the
			// lowest, starting from -100.
			if (mode == 0)
			{
				if (compare < curr)
				{
					lastMover = iSeg;
					curr = compare;
				}
			}
			else if (compare > curr)
			{
				lastMover = iSeg;
				curr = compare;
			}
			iSeg++;
		}
		// lastMover is stored 1-based, so later code reads movers[lastMover - 1].
		lastMover++;
		for (iSeg = 0; iSeg < numSegments; iSeg++)
		{
			movers[iSeg][4] = FixedMath.randomRange(0, moverPaths[iSeg].length - 1);
			movers[iSeg][1] = FixedMath.randomRange(0, 100) < 50 ? -1 : 1;
		}
		idleTime = 0L;
		moveTimer = 0;
		targetMover = -1;
		inputKey = 5;
	}

	private static void updateMovers()
	{
		// The movers are built on the first update rather than on entering the state, with keys
		// cleared first.
		if (needsInit)
		{
			clearKeys();
			initMovers();
			needsInit = false;
		}
		updateKeys();
		updateTimer();
		if (roundResult == 0 && targetMover < 0)
		{
			targetMover = -1;
			// Move the selection on the keypad grid
			if (isKeyPressed(2048))
				inputKey = navUp[inputKey];
			if (isKeyPressed(512))
				inputKey = navDown[inputKey];
			if (isKeyPressed(130))
				inputKey = navLeft[inputKey];
			if (isKeyPressed(8192))
				inputKey = navRight[inputKey];
			if (isKeyPressed(1040))
				targetMover = inputKey;
			// Key 0 can never select, because every mover number is at least 1. A number that no
			// mover carries is also dropped.
			if (targetMover > 0)
			{
				inputKey = 5;
				boolean found = false;
				for (int i = 0; i < movers.length; i++)
				{
					if (movers[i][8] + 1 == targetMover)
					{
						found = true;
						break;
					}
				}
				if (!found)
					targetMover = -1;
			}
			else
			{
				targetMover = -1;
			}
		}
		if (targetMover > 0)
		{
			moveTimer = 100;
			if (targetMover != movers[lastMover - 1][8] + 1)
			{
				for (int i = 0; i < movers.length; i++)
				{
					if (movers[i][8] + 1 == targetMover)
					{
						movers[i][6] = 3;
						movers[i][7] = 0;
						break;
					}
				}
			}
			// The answer mover goes to state 2 and a wrongly chosen one to state 3. The send-away
			// loop skips both, along with states 8 and below 0.
			movers[lastMover - 1][6] = 2;
			movers[lastMover - 1][7] = 0;
		}
		if (moveTimer > 0)
		{
			// Every tenth tick the next remaining mover leaves
			for (int i = 0; i < movers.length; i++)
			{
				int state = movers[i][6];
				if (state == 2 || state == 3 || state == 8 || state < 0)
				{
					if (i == movers.length - 1)
						moveTimer = -1;
					continue;
				}
				if ((moveTimer - 100) % 10 == 0)
				{
					movers[i][6] = 8;
					movers[i][7] = 0;
				}
				if (i == movers.length - 1)
					moveTimer = -1;
				break;
			}
			if (moveTimer > 0)
				moveTimer++;
		}
		if (moveTimer < 0)
		{
			// The round is won only when the chosen number matches the mover picked in initMovers.
			if (targetMover == movers[lastMover - 1][8] + 1)
			{
				roundResult = 1;
				setState(11);
			}
			else
			{
				roundResult = -1;
				setState(11);
			}
		}
		if (isExitRequested())
			setState(12);
	}

	private static void drawMovers()
	{
		drawBackground();
		sprites[88].setAlpha(70);
		if (mode == 0)
			sprites[88].drawFrame(canvas, 37, 120, 160, SpriteSheetRenderer.drawFlags[2]);
		else
			sprites[88].drawFrame(canvas, 38, 120, 160, SpriteSheetRenderer.drawFlags[2]);
		sprites[88].setAlpha(255);
		drawPanel(footerFrames, 0, 290, 240, 30);
		if (drawEnabled)
		{
			for (int i = 0; i < movers.length; i++)
			{
				if (movers[i][6] >= 0)
				{
					// Bounce horizontally between the screen edges
					movers[i][0] += movers[i][5];
					if (movers[i][0] <= FixedMath.toFixed(23))
					{
						movers[i][0] = FixedMath.toFixed(23);
						movers[i][5] = -movers[i][5];
					}
					if (movers[i][0] >= FixedMath.toFixed(217))
					{
						movers[i][0] = FixedMath.toFixed(217);
						movers[i][5] = -movers[i][5];
					}
					int x = FixedMath.fixedCeil(movers[i][0]);
					int y = moverPaths[i][movers[i][4]];
					movers[i][4] += movers[i][1];
					// The path index bounces between the ends. This needs a path of at least two
					// entries, or the index goes out of range.
					if (movers[i][4] < 0)
					{
						movers[i][1] = -movers[i][1];
						movers[i][4] = 1;
					}
					if (movers[i][4] >= moverPaths[i].length)
					{
						movers[i][1] = -movers[i][1];
						movers[i][4] = moverPaths[i].length - 2;
					}
					int anim = movers[i][6];
					int label = movers[i][8] + 10;
					if (movers[i][2] == 1 && movers[i][6] <= 3)
					{
						anim += 4;
						label += 9;
					}
					int frame = sprites[88].getAnimFrame(anim, movers[i][7]);
					sprites[88].setAlpha(255);
					canvas.setClip(0, 0, 240, 320);
					sprites[88].drawAnim(canvas, anim, frame, x, y, SpriteSheetRenderer.drawFlags[0]);
					if (movers[i][6] != 8)
						sprites[88].drawFrame(canvas, label, x, y, SpriteSheetRenderer.drawFlags[0]);
					// Faint mirrored copy below the line at y = 300
					sprites[88].setAlpha(30);
					canvas.setClip(0, 300, 240, 70);
					// The reflection is drawn at 600 - y, mirrored about y 300, and only for
					// movers within 50 pixels above that line.
					if (300 - y < 50)
					{
						sprites[88].drawAnim(canvas, anim, frame, x, 600 - y, SpriteSheetRenderer.drawFlags[2]);
						if (movers[i][6] != 8)
							sprites[88].drawFrame(canvas, label, x, 600 - y, SpriteSheetRenderer.drawFlags[2]);
					}
					canvas.setClip(0, 0, 240, 320);
					movers[i][7] = (movers[i][7] + 1) % sprites[88].getAnimLength(anim);
					if (movers[i][6] <= 1)
					{
						// This state is reached as a mover leaves the path start going forward.
						// Sound 39 is not restarted while it is still playing.
						if (movers[i][4] == 1 && movers[i][1] == 1)
						{
							movers[i][6] = 1;
							movers[i][7] = 0;
							if (!isSoundPlaying(39))
								playSound(39);
						}
						if (movers[i][7] == 8 && movers[i][6] == 1)
						{
							movers[i][7] = 0;
							movers[i][6] = 0;
						}
					}
					// After the last frame of its leaving animation, a mover is set to -1. From
					// then on it is neither drawn nor sent again.
					if (movers[i][6] == 8 && movers[i][7] == sprites[88].getAnimLength(8) - 1)
						movers[i][6] = -1;
				}
			}
			if (roundResult == -1)
				measureText(new StringBuffer().append(labels[524]).append(movers[lastMover - 1][8] + 1).toString(), 120, 210, 4121);
			if (mode == 0)
				drawTitle(labels[551], 45);
			else
				drawTitle(labels[552], 45);
			// Keypad buttons
			drawSpriteAt(10, 1, 0L, 100, 260);
			drawSpriteAt(10, 2, 0L, 120, 260);
			drawSpriteAt(10, 3, 0L, 140, 260);
			drawSpriteAt(10, 4, 0L, 100, 275);
			drawSpriteAt(10, 5, 0L, 120, 275);
			drawSpriteAt(10, 6, 0L, 140, 275);
			drawSpriteAt(10, 7, 0L, 100, 290);
			drawSpriteAt(10, 8, 0L, 120, 290);
			drawSpriteAt(10, 9, 0L, 140, 290);
			drawSpriteAt(10, 10, 0L, 120, 305);
			// Highlight of the selected button
			if (inputKey == 0)
				drawSpriteAt(10, 20, 0L, 120, 305);
			else if (inputKey == 1)
				drawSpriteAt(10, 11, 0L, 100, 260);
			else if (inputKey == 2)
				drawSpriteAt(10, 12, 0L, 120, 260);
			else if (inputKey == 3)
				drawSpriteAt(10, 13, 0L, 140, 260);
			else if (inputKey == 4)
				drawSpriteAt(10, 14, 0L, 100, 275);
			else if (inputKey == 5)
				drawSpriteAt(10, 15, 0L, 120, 275);
			else if (inputKey == 6)
				drawSpriteAt(10, 16, 0L, 140, 275);
			else if (inputKey == 7)
				drawSpriteAt(10, 17, 0L, 100, 290);
			else if (inputKey == 8)
				drawSpriteAt(10, 18, 0L, 120, 290);
			else if (inputKey == 9)
				drawSpriteAt(10, 19, 0L, 140, 290);
		}
		drawSoftKeys();
		endFrame();
	}

	private static void initGroups()
	{
		int[] config = ((int[][]) resources[27])[level2];
		int low = config[0];
		int high = low + config[1];
		// 60 ints hold up to ten items of six values each.
		groupA = new int[60];
		groupB = new int[60];
		// Two different valid item counts
		int countA;
		// The two counts always differ, so expectedChoice never ties. If fewer than two counts in
		// low..high are valid, these loops never end.
		do
		{
			countA = FixedMath.randomRange(low, high);
		}
		while (!isValidCount(countA));
		int countB;
		do
		{
			countB = FixedMath.randomRange(low, high);
		}
		while (countB == countA || !isValidCount(countB));
		groupACount = spawnItems(countA, groupA, false);
		groupBCount = spawnItems(countB, groupB, true);
		if (config[2] > 0)
		{
			if (FixedMath.randomRange(0, 100) < 50)
				groupACount = addItem(groupA, groupACount, false);
			else
				groupBCount = addItem(groupB, groupBCount, true);
		}
		if (config[3] > 0)
		{
			scatterItems(groupA, groupACount);
			scatterItems(groupB, groupBCount);
		}
		// The config gives seconds. For example, 3 becomes 3000.
		hintTimer = config[4] * 1000;
		extraTimer = config[5] * 1000;
		flashEnabled = false;
		// expectedChoice is 0 when group A drew more items.
		expectedChoice = countA > countB ? 0 : 1;
		groupStep = 0;
		phase = 0;
		startRound();
	}

	private static void updateGroupItems()
	{
		// Only the group with fewer drawn items is animated.
		int[] items = expectedChoice == 0 ? groupB : groupA;
		int count = expectedChoice == 0 ? groupBCount : groupACount;
		// Each item holds six values: x at 1, y at 2, speed x at 3, speed y at 4
		for (int n = 0; n < count; n++)
		{
			int base = n * 6;
			items[base + 1] += items[base + 3];
			items[base + 2] += items[base + 4];
			// Gravity adds 5 to the fall speed each tick.
			items[base + 4] += 5;
			if (items[base + 2] > 270)
			{
				// Bounce on the floor and push away from the middle
				items[base + 2] = 270;
				// A bounce keeps two thirds of the speed, reversed. A fall speed of 30 becomes
				// -20; 4 becomes -2 through truncation.
				items[base + 4] = (-items[base + 4] << 1) / 3;
				int speedX = FixedMath.randomRange(8, 32);
				if (items[base + 1] < 120)
					speedX = -speedX;
				items[base + 3] = speedX;
			}
		}
	}

	private static void initPathPuzzle()
	{
		boardGrid = (int[][]) Array.newInstance(Integer.TYPE, new int[] { 5, 4 });
		if (level2 < 12)
		{
			pathLength = 4;
			// level2 / 12 is 0 below 12, so four steps are always shown here. The delay falls from
			// 600 to 380 at level 11.
			stepsShown = 4 - level2 / 12;
			stepDelay = 600 - level2 * 20;
		}
		else if (level2 < 37)
		{
			pathLength = 5;
			if (level2 > 29)
			{
				stepsShown = 3;
				stepDelay = 260;
			}
			else
			{
				// One step fewer is shown every nine levels. Level 20 shows 5 steps with a 380
				// delay.
				stepsShown = pathLength - (level2 - 12) / 9;
				stepDelay = 500 - (level2 - 12) * 15;
			}
		}
		else if (level2 < 53)
		{
			pathLength = 6;
			stepsShown = 6 - (level2 - 37) / 6;
			stepDelay = 500 - (level2 - 37) * 10;
		}
		else if (level2 < 69)
		{
			pathLength = 7;
			stepsShown = 7 - (level2 - 53) / 4;
			stepDelay = 400 - (level2 - 53) * 10;
		}
		else if (level2 < 84)
		{
			pathLength = 8;
			stepsShown = 8 - (level2 - 69) / 3;
			stepDelay = 300 - (level2 - 69) * 5;
		}
		else
		{
			pathLength = 9;
			// One step fewer every two levels. Level 100 shows 1, and from level 102 the value is
			// zero or below.
			stepsShown = 9 - (level2 - 84) / 2;
			stepDelay = 200;
		}
		// Row 0 holds the start and row k holds step k, hence pathLength + 1 rows.
		pathCells = (int[][]) Array.newInstance(Integer.TYPE, new int[] { pathLength + 1, 5 });
		cellMap = (int[][][]) Array.newInstance(Integer.TYPE, new int[] { 9, 7, 2 });
		minCol = 0;
		minRow = 0;
		maxCol = 0;
		maxRow = 0;
		cursorCol = 4;
		maxCol = 4;
		minCol = 4;
		cursorRow = 3;
		maxRow = 3;
		minRow = 3;
		// 100 marks the start cell and cannot clash with step numbers 1..9.
		cellMap[cursorCol][cursorRow][0] = 100;
		// Random walk that stays inside a 5 x 4 window of the 9 x 7 map
		for (int step = 0; step < pathLength; step++)
		{
			int stepNumber = step + 1;
			// Pairs for dir 0..3: left, up, right, down.
			int[] directions = { -1, 0, 0, -1, 1, 0, 0, 1 };
			int dir;
			int col;
			int row;
			do
			{
				dir = FixedMath.randomBetween(0, 3);
				col = cursorCol + directions[dir << 1];
				row = cursorRow + directions[(dir << 1) + 1];
			}
			// A step is retried until it lands on an unvisited cell inside the map and keeps the
			// visited area at most 5 wide and 4 tall, so the whole walk fits boardGrid.
			while (col >= 9 || row >= 7 || col < 0 || row < 0 || col - minCol > 4 || row - minRow > 3 || maxCol - col > 4
				|| maxRow - row > 3 || cellMap[col][row][0] > 0);
			if (minCol > col)
				minCol = col;
			if (minRow > row)
				minRow = row;
			if (col > maxCol)
				maxCol = col;
			if (row > maxRow)
				maxRow = row;
			int arrow = dir + 2;
			cursorCol = col;
			cursorRow = row;
			cellMap[cursorCol][cursorRow][0] = stepNumber;
			cellMap[cursorCol][cursorRow][1] = arrow;
		}
		for (int col = 0; col < 5; col++)
		{
			for (int row = 0; row < 4; row++)
			{
				boardGrid[col][row] = cellMap[minCol + col][minRow + row][0];
				if (boardGrid[col][row] > 0)
				{
					if (boardGrid[col][row] == 100)
					{
						// Start cell
						pathCells[0][0] = col;
						pathCells[0][1] = row;
						pathCells[0][2] = 1;
						pathCells[0][3] = 12;
					}
					else
					{
						int arrow = cellMap[minCol + col][minRow + row][1];
						pathCells[boardGrid[col][row]][0] = col;
						pathCells[boardGrid[col][row]][1] = row;
						pathCells[boardGrid[col][row]][2] = arrow;
						// Step cells take frame dir * 3 + 1 (1, 4, 7, 10). The start uses arrow 1
						// and frame 12.
						pathCells[boardGrid[col][row]][3] = (arrow - 2) * 3 + 1;
					}
				}
			}
		}
		for (int row = 0; row < 4; row++)
		{
			for (int col = 0; col < 5; col++)
			{
				if (boardGrid[col][row] != 100)
					new StringBuffer().append(boardGrid[col][row]);
			}
		}
		currentStep = 0;
		stepTime = 0L;
		phase = 0;
	}
}
