/*
 * Holds constant lookup tables, mostly nested int arrays of coordinates, angles, codes and counts,
 * plus two positions computed from the screen width, which other classes read by index. No method
 * here reads another table. The only computed values are the two initializer methods, which build
 * their arrays once when the interface is initialized, and centeredPanelX, which derives from
 * halfScreenWidth declared just before it. Interface fields are implicitly public, static and
 * final, so the references cannot be reassigned, but array contents can still be written and any
 * write is seen by every reader. Several tables are parallel: rotationTable and the array from
 * initFrameTables share a three-group shape whose rows pair up, and pathIndexB mirrors pathIndexA.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

interface Drawable2
{
	/**
	 * pointCountsA and pointCountsB each hold three zeros, the second through Java's default array
	 * initialization; pointCountsC and pointCountsD hold four zeros each the same way.
	 */
	static int[] pointCountsA = new int[] {
		0, 0, 0 };
	static int[] pointCountsB = new int[3];
	static int[] pointCountsC = new int[4];
	static int[] pointCountsD = new int[4];

	/**
	 * Four ascending entries, the same count as playerCounts, sizePairs and thresholdsB.
	 */
	static int[] stageIds = new int[] {
		1, 2, 5, 8 };

	/**
	 * Five zeros each, matching the five rows of spawnPoints.
	 */
	static int[] flagsA = new int[] {
		0, 0, 0, 0, 0 };
	static int[] flagsB = new int[5];
	/**
	 * Five x,y pairs: the first four lie around (141,161), 39 units away on the y axis or 40 on
	 * the x axis, and the fifth sits a further 39 below the second.
	 */
	static int[][] spawnPoints = new int[][] {
		new int[] {
			141, 122 },
		new int[] {
			141, 200 },
		new int[] {
			101, 161 },
		new int[] {
			181, 161 },
		new int[] {
			141, 239 } };

	/**
	 * Index i holds (i + 1) % 10, so index 0 gives 1 and index 9 gives 0.
	 */
	static int[] keyDigits = new int[] {
		1, 2, 3, 4, 5, 6, 7, 8, 9, 0 };

	/**
	 * Thirteen flags with only index 4 set; levelConfig below has the same length of thirteen.
	 */
	static int[] toggleFlags = new int[] {
		0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 };

	static int[] levelConfig = new int[] {
		5, 7, 1700, 1, 858, 9, 15, 8, 8, 2, 48, 140, 18 };

	/**
	 * Eight rows of four ints: the first equals the row's own index and the fourth is always a
	 * multiple of 45, here 0, 180, 315, 270 or 225.
	 */
	static int[][] spriteFrames = new int[][] {
		new int[] {
			0, 25, 199, 0 },
		new int[] {
			1, 99, 195, 0 },
		new int[] {
			2, 122, 166, 180 },
		new int[] {
			3, 43, 159, 315 },
		new int[] {
			4, 67, 203, 270 },
		new int[] {
			5, 20, 170, 0 },
		new int[] {
			6, 60, 177, 225 },
		new int[] {
			7, 0, 10, 0 } };

	/**
	 * Eight rows of four ints, as many as spriteFrames; in each row the first two values are zero
	 * or negative and the last two zero or positive, and the final row is all zeros.
	 */
	static int[][] hitBoxes = new int[][] {
		new int[] {
			-15, -16, 30, 30 },
		new int[] {
			-19, -28, 45, 45 },
		new int[] {
			-22, -16, 45, 45 },
		new int[] {
			-20, -12, 40, 30 },
		new int[] {
			-16, -16, 25, 25 },
		new int[] {
			-10, -15, 25, 25 },
		new int[] {
			-15, -20, 34, 40 },
		new int[] {
			0, 0, 0, 0 } };

	/**
	 * Filled once by initFrameTables during interface initialization, after every field declared
	 * above it.
	 */
	static int[][][] frameTables = initFrameTables();
	
	/**
	 * Returns three groups of seven rows of x,y pairs, each row holding exactly twice as many ints
	 * as the matching rotationTable row has angles. Example: group 0 row 4 has 26 ints, that is 13
	 * pairs, and rotationTable[0][4] has 13 angles, so pair k sits at indices 2k and 2k + 1 beside
	 * angle k.
	 */
	static int[][][] initFrameTables() {
        int[][][] layouts = {
                { new int[] { 0, 77, 105, 0 }, new int[] { 1, 50, 71, 0 }, new int[] { 2, 69, 42, 180 }, new int[] { 3, 105, 57, 45 }, new int[] { 4, 116, 110, 270 }, new int[] { 5, 51, 100, 180 }, new int[] { 6, 106, 89, 45 }, new int[] { 7, 0, 10, 0 }, },
                { new int[] { 0, 41, 55, 0 },new int[] { 1, 77, 84, 0 },new int[] { 2, 96, 55, 180 },new int[] { 3, 88, 119, 135 },new int[] { 4, 16, 61, 270 },new int[] { 5, 47, 81, 180 },new int[] { 6, 135, 54, 45 },new int[] { 7, 0, 10, 0 }, },
                { new int[] { 0, 25, 58, 0 },new int[] { 1, 61, 86, 0 },new int[] { 2, 80, 58, 180 },new int[] { 3, 71, 27, 135 },new int[] { 4, 114, 95, 0 },new int[] { 5, 114, 63, 0 },new int[] { 6, 22, 107, 45 },new int[] { 7, 0, 10, 0 }, }
        };
        return new int[][][] {{ new int[] { 78, 105, 47, 75, 108, 74, 46, 42, 78, 42, 78, 75 }, new int[] { 53, 43, 50, 71, 69, 42, 72, 66, 113, 71 },
                new int[] { 53, 43, 50, 71, 69, 42, 72, 66, 113, 71 }, new int[] { 106, 57, 53, 89, 94, 100 },
                new int[] { 52, 100, 136, 79, 104, 47, 104, 102, 73, 39, 41, 71, 41, 47, 52, 37, 84, 68, 72, 79, 85, 49, 53, 80, 84, 80 },
                new int[] { 52, 100, 136, 79, 104, 47, 104, 102, 73, 39, 41, 71, 41, 47, 52, 37, 84, 68, 72, 79, 85, 49, 53, 80, 84, 80 },
                new int[] { 110, 88, 110, 88, 62, 104, 62, 104, 79, 54, 79, 54 }}, { new int[] { 41, 55 }, new int[] { 77, 84, 96, 55, 99, 79, 80, 56 },
                new int[] { 96, 55, 77, 84, 80, 56, 99, 79 },new int[] { 88, 119 },new int[] { 16, 61, 47, 81 },new int[] { 47, 81, 16, 61 },new int[] { 135, 54, 135, 54 }},
                { new int[] { 25, 58, 59, 90 },new int[] { 61, 87, 91, 55, 93, 87, 53, 81, 53, 49, 80, 58 },new int[] { 61, 87, 91, 55, 93, 87, 53, 81, 53, 49, 80, 58 },
                        new int[] { 63, 43, 71, 27, 103, 91 },new int[] { 21, 117, 33, 97, 51, 55, 21, 55, 83, 85, 113, 93, 93, 83, 113, 61 },
                        new int[] { 21, 117, 33, 97, 51, 55, 21, 55, 83, 85, 113, 93, 93, 83, 113, 61 },
                        new int[] { 106, 89, 104, 55, 26, 103, 56, 39} },      };
    }

	/**
	 * Angles in multiples of 45, in the same three groups of seven rows as frameTables. In groups
	 * 0 and 2, rows 1 and 2 are identical, and so are rows 4 and 5, while group 1 holds those rows
	 * in different orders. A row must keep exactly half the length of its frameTables partner; if
	 * this row grows, reading the matching pair there runs past the end.
	 */
	static int[][][] rotationTable = new int[][][] {
		new int[][] {
			new int[] {
				0, 0, 0, 0, 0, 0, },
			new int[] {
				90, 0, 180, 270, 0, },
			new int[] {
				90, 0, 180, 270, 0, },
			new int[] {
				225, 45, 315, },
			new int[] {
				180, 0, 0, 90, 90, 90, 0, 180, 180, 0, 270, 270, 270, },
			new int[] {
				180, 0, 0, 90, 90, 90, 0, 180, 180, 0, 270, 270, 270, },
			new int[] {
				225, 45, 315, 135, 225, 45, } },
		new int[][] {
			new int[] {
				0, },
			new int[] {
				0, 180, 270, 90, },
			new int[] {
				180, 0, 90, 270, },
			new int[] {
				135, },
			new int[] {
				270, 180, },
			new int[] {
				180, 270, },
			new int[] {
				225, 45, } },
		new int[][] {
			new int[] {
				0, 0, },
			new int[] {
				0, 0, 0, 270, 270, 180, },
			new int[] {
				0, 0, 0, 270, 270, 180, },
			new int[] {
				45, 135, 135, },
			new int[] {
				90, 270, 90, 90, 90, 0, 180, 0, },
			new int[] {
				90, 270, 90, 90, 90, 0, 180, 0, },
			new int[] {
				315, 315, 45, 45, } } };

	/**
	 * Five groups of eight rows of signed pairs: groups 0, 2 and 4 hold three pairs per row, and
	 * groups 1 and 3 hold four. Group 1 repeats rows 0 to 3 as rows 4 to 7, and group 3 alternates
	 * two rows. Example: group 0 row 0 gives (-10,-21), (25,14) and (-10,14).
	 */
	static int[][][] offsetTable = new int[][][] {
		new int[][] {
			new int[] {
				-10, -21, 25, 14, -10, 14, },
			new int[] {
				7, -27, 7, 26, -19, -1, },
			new int[] {
				-11, -12, 24, -12, -11, 23, },
			new int[] {
				0, -14, 27, 12, -26, 12, },
			new int[] {
				-22, -12, 13, -12, 13, 23, },
			new int[] {
				-10, -26, 16, 0, -10, 27, },
			new int[] {
				9, -21, 9, 14, -26, 14, },
			new int[] {
				-27, -9, 26, -9, 0, 17, } },
		new int[][] {
			new int[] {
				-9, -25, 7, -9, 7, 30, -9, 14, },
			new int[] {
				-13, 3, 13, -23, 13, 1, -13, 27, },
			new int[] {
				-12, -8, 27, -8, 11, 8, -28, 8, },
			new int[] {
				-26, -13, -2, -13, 25, 14, 1, 14, },
			new int[] {
				-9, -25, 7, -9, 7, 30, -9, 14, },
			new int[] {
				-13, 3, 13, -23, 13, 1, -13, 27, },
			new int[] {
				-12, -8, 27, -8, 11, 8, -28, 8, },
			new int[] {
				-26, -13, -2, -13, 25, 14, 1, 14, } },
		new int[][] {
			new int[] {
				-17, -39, 37, 15, -17, 15, },
			new int[] {
				-25, -1, 13, -39, 13, 38, },
			new int[] {
				-20, -15, 34, -15, -20, 39, },
			new int[] {
				0, -21, 38, 17, -39, 17, },
			new int[] {
				-33, -14, 21, -14, 21, 40, },
			new int[] {
				-14, -39, 24, -1, -14, 38, },
			new int[] {
				-36, 20, 18, -34, 18, 20, },
			new int[] {
				-39, -11, 38, -11, 0, 27, } },
		new int[][] {
			new int[] {
				-13, -14, 14, -14, 14, 12, -13, 12, },
			new int[] {
				-18, -1, 1, -19, 19, 0, 0, 18, },
			new int[] {
				-13, -14, 14, -14, 14, 12, -13, 12, },
			new int[] {
				-18, -1, 1, -19, 19, 0, 0, 18, },
			new int[] {
				-13, -14, 14, -14, 14, 12, -13, 12, },
			new int[] {
				-18, -1, 1, -19, 19, 0, 0, 18, },
			new int[] {
				-13, -14, 14, -14, 14, 12, -13, 12, },
			new int[] {
				-18, -1, 1, -19, 19, 0, 0, 18, } },
		new int[][] {
			new int[] {
				-8, -16, 16, 8, -8, 8, },
			new int[] {
				-9, 0, 7, -16, 7, 17, },
			new int[] {
				-8, -11, 16, -11, -8, 13, },
			new int[] {
				-17, 6, 0, -10, 16, 6, },
			new int[] {
				-16, -9, 8, -9, 8, 15, },
			new int[] {
				-8, -17, 8, -1, -8, 16, },
			new int[] {
				-17, 7, 7, -17, 7, 7, },
			new int[] {
				-17, -4, 16, -5, 0, 12, } } };

	/**
	 * Three groups of flat x,y rows, with group 1 empty, so a loop over it does nothing and a
	 * direct read of pathTable[1][0] throws ArrayIndexOutOfBoundsException. Rows within a group
	 * share points, such as (125,47) in both rows of group 0 and (43,63) in every row of group 2.
	 */
	static int[][][] pathTable = new int[][][] {
		new int[][] {
			new int[] {
				31, 16, 94, 16, 125, 47, 125, 79, 94, 110, 62, 110, 31, 79, },
			new int[] {
				125, 47, 157, 79, 125, 79, } },
		new int[][] {},
		new int[][] {
			new int[] {
				10, 32, 40, 32, 43, 63, 10, 63, },
			new int[] {
				11, 95, 43, 63, 42, 94, 11, 125, },
			new int[] {
				40, 32, 72, 0, 134, 62, 43, 63, },
			new int[] {
				43, 63, 102, 62, 134, 94, 42, 94, } } };

	/**
	 * Three flat x,y lists aligned with pathTable's groups. Entry 1 is empty there too, and every
	 * point of entries 0 and 2, such as (157,79) or (72,0), also appears in a row of the same
	 * pathTable group.
	 */
	static int[][] shapeCoords = new int[][] {
		new int[] {
			31, 16, 94, 16, 157, 79, 125, 79, 94, 110, 62, 110, 31, 79, },
		new int[] {},
		new int[] {
			10, 32, 40, 32, 72, 0, 134, 62, 102, 62, 134, 94, 42, 94, 11, 125, 11, 95, 43, 63, 10, 63, } };

	/**
	 * Ten groups of three or four x,y points; the count of ten matches directionCodes, roleCodes
	 * and thresholdSteps.
	 */
	static int[][][] anchorPoints = new int[][][] {
		new int[][] {
			new int[] {
				30, 86 },
			new int[] {
				132, 86 },
			new int[] {
				30, 178 },
			new int[] {
				132, 178 } },
		new int[][] {
			new int[] {
				18, 110 },
			new int[] {
				136, 110 },
			new int[] {
				18, 200 },
			new int[] {
				136, 200 } },
		new int[][] {
			new int[] {
				60, 100 },
			new int[] {
				228, 120 },
			new int[] {
				65, 175 },
			new int[] {
				203, 215 } },
		new int[][] {
			new int[] {
				18, 110 },
			new int[] {
				136, 110 },
			new int[] {
				18, 200 },
			new int[] {
				136, 200 } },
		new int[][] {
			new int[] {
				23, 91 },
			new int[] {
				142, 91 },
			new int[] {
				83, 200 } },
		new int[][] {
			new int[] {
				18, 110 },
			new int[] {
				136, 110 },
			new int[] {
				77, 176 } },
		new int[][] {
			new int[] {
				18, 110 },
			new int[] {
				136, 110 },
			new int[] {
				18, 200 },
			new int[] {
				136, 200 } },
		new int[][] {
			new int[] {
				18, 110 },
			new int[] {
				136, 110 },
			new int[] {
				77, 176 } },
		new int[][] {
			new int[] {
				18, 110 },
			new int[] {
				136, 110 },
			new int[] {
				18, 200 },
			new int[] {
				136, 200 } },
		new int[][] {
			new int[] {
				18, 110 },
			new int[] {
				136, 110 },
			new int[] {
				18, 200 },
			new int[] {
				136, 200 } } };

	/**
	 * Ten codes in the range 0 to 2, like roleCodes below.
	 */
	static int[] directionCodes = new int[] {
		1, 2, 0, 2, 1, 2, 2, 2, 2, 2 };

	static int[] roleCodes = new int[] {
		2, 1, 1, 2, 2, 0, 2, 2, 2, 0 };

	/**
	 * Strictly ascending, from 28 to 105.
	 */
	static int[] thresholdSteps = new int[] {
		28, 36, 48, 55, 63, 70, 79, 87, 90, 105 };

	/**
	 * Three points sharing y 215, with x spaced 80 apart.
	 */
	static int[][] buttonPositions = new int[][] {
		new int[] {
			40, 215 },
		new int[] {
			120, 215 },
		new int[] {
			200, 215 } };

	/**
	 * In each row i the first value equals the sum of the other two and also twice
	 * playerCounts[i]; row 2 gives 8 = 5 + 3 = 2 × 4.
	 */
	static int[][] sizePairs = new int[][] {
		new int[] {
			4, 3, 1 },
		new int[] {
			6, 5, 1 },
		new int[] {
			8, 5, 3 },
		new int[] {
			10, 7, 3 } };

	static int[] playerCounts = new int[] {
		2, 3, 4, 5 };

	/**
	 * Four groups of 4, 6, 3 and 9 rows of four ints; the fourth value is always 0, and the third
	 * is 0 only in group 0.
	 */
	static int[][][] animationFrames = new int[][][] {
		new int[][] {
			new int[] {
				9, 2, 0, 0 },
			new int[] {
				9, 4, 2, 0 },
			new int[] {
				7, 6, 0, 0 },
			new int[] {
				11, 6, 0, 0 } },
		new int[][] {
			new int[] {
				5, 2, 2, 0 },
			new int[] {
				5, 4, 2, 0 },
			new int[] {
				5, 6, 2, 0 },
			new int[] {
				9, 3, 2, 0 },
			new int[] {
				9, 5, 2, 0 },
			new int[] {
				13, 4, 2, 0 } },
		new int[][] {
			new int[] {
				11, 3, 2, 0 },
			new int[] {
				7, 4, 2, 0 },
			new int[] {
				11, 5, 2, 0 } },
		new int[][] {
			new int[] {
				6, 4, 2, 0 },
			new int[] {
				10, 4, 2, 0 },
			new int[] {
				8, 8, 2, 0 },
			new int[] {
				7, 6, 4, 0 },
			new int[] {
				9, 2, 4, 0 },
			new int[] {
				11, 6, 4, 0 },
			new int[] {
				5, 6, 5, 0 },
			new int[] {
				11, 2, 5, 0 },
			new int[] {
				9, 6, 5, 0 } } };

	/**
	 * Four groups of sequences; each sequence has one or two steps of four ints. Group 2 holds a
	 * single one-step sequence, so reading step 1 there throws.
	 */
	static int[][][][] actionSequences = new int[][][][] {
		new int[][][] {
			new int[][] {
				new int[] {
					1, 11, 4, 2 },
				new int[] {
					2, 13, 2, 0 } },
			new int[][] {
				new int[] {
					1, 7, 4, 2 },
				new int[] {
					3, 5, 2, 0 } },
			new int[][] {
				new int[] {
					0, 9, 10, 0 },
				new int[] {
					1, 9, 8, 2 } } },
		new int[][][] {
			new int[][] {
				new int[] {
					0, 13, 2, 2 },
				new int[] {
					2, 13, 6, 2 } },
			new int[][] {
				new int[] {
					0, 13, 6, 2 },
				new int[] {
					2, 13, 2, 2 } },
			new int[][] {
				new int[] {
					5, 9, 1, 2 },
				new int[] {
					2, 1, 3, 2 } },
			new int[][] {
				new int[] {
					2, 9, 1, 2 },
				new int[] {
					5, 1, 3, 2 } },
			new int[][] {
				new int[] {
					5, 1, 5, 2 },
				new int[] {
					0, 9, 7, 2 } },
			new int[][] {
				new int[] {
					0, 1, 5, 2 },
				new int[] {
					5, 9, 7, 2 } } },
		new int[][][] {
			new int[][] {
				new int[] {
					1, 15, 4, 2 } } },
		new int[][][] {
			new int[][] {
				new int[] {
					0, 12, 8, 2 },
				new int[] {
					6, 13, 6, 5 } },
			new int[][] {
				new int[] {
					4, 10, 9, 4 },
				new int[] {
					7, 8, 9, 5 } } } };

	// half of the screen width, and a position 100 pixels left of that
	int halfScreenWidth = GameCanvas.getScreenWidth() >> 1;
	/**
	 * Evaluated once during interface initialization, after halfScreenWidth because of textual
	 * order, so later changes to the screen width are not reflected. A 240-wide screen gives 120
	 * and then 20, and any width under 200 makes this negative.
	 */
	int centeredPanelX = Drawable2.halfScreenWidth - 100;
	/**
	 * Two identical rows; each, like every row of linkTable, is an arrangement of 0, 0, 1, 1, 2,
	 * 3.
	 */
	static int[][] edgeLinks = new int[][] {
		new int[] {
			1, 0, 2, 0, 3, 1 },
		new int[] {
			1, 0, 2, 0, 3, 1 } };

	/**
	 * Groups of two and five rows of six values; in group 1, rows 2 and 3 are identical.
	 */
	static int[][][] linkTable = new int[][][] {
		new int[][] {
			new int[] {
				1, 3, 0, 2, 0, 1 },
			new int[] {
				1, 0, 3, 0, 2, 1 } },
		new int[][] {
			new int[] {
				0, 1, 2, 0, 3, 1 },
			new int[] {
				0, 2, 0, 1, 3, 1 },
			new int[] {
				1, 2, 0, 3, 1, 0 },
			new int[] {
				1, 2, 0, 3, 1, 0 },
			new int[] {
				0, 2, 1, 3, 1, 0 } } };

	/**
	 * Twelve entries in three runs of four: 1s, then 2s, then 0s.
	 */
	static int[] sortOrder = new int[] {
		1, 1, 1, 1, 2, 2, 2, 2, 0, 0, 0, 0 };

	/**
	 * Four rows of lengths 7, 5, 7 and 5, each with 0 at its middle index; each pathIndexB row is
	 * the same row reversed, so {3,1,0,4,2} becomes {2,4,0,1,3}.
	 */
	static int[][] pathIndexA = new int[][] {
		new int[] {
			1, 1, 1, 0, 2, 2, 2 },
		new int[] {
			3, 1, 0, 4, 2 },
		new int[] {
			5, 3, 1, 0, 4, 2, 6 },
		new int[] {
			1, 1, 0, 2, 2 } };

	/**
	 * Must stay the exact reverse of the pathIndexA row at the same index, so an edit to either
	 * table needs the matching edit in the other.
	 */
	static int[][] pathIndexB = new int[][] {
		new int[] {
			2, 2, 2, 0, 1, 1, 1 },
		new int[] {
			2, 4, 0, 1, 3 },
		new int[] {
			6, 2, 4, 0, 1, 3, 5 },
		new int[] {
			2, 2, 0, 1, 1 } };

	/**
	 * Four ascending values, rising by 7 or 8 each step.
	 */
	static int[] thresholdsB = new int[] {
		15, 22, 30, 37 };

	/**
	 * A 4x4 grid and a 3x3 grid of 0 and 1. In both, row 0 alternates starting with 1, and rows 1
	 * and 2 are its complement; the fourth row of the first grid repeats row 0.
	 */
	static int[][][] maskTable = new int[][][] {
		new int[][] {
			new int[] {
				1, 0, 1, 0 },
			new int[] {
				0, 1, 0, 1 },
			new int[] {
				0, 1, 0, 1 },
			new int[] {
				1, 0, 1, 0 } },
		new int[][] {
			new int[] {
				1, 0, 1 },
			new int[] {
				0, 1, 0 },
			new int[] {
				0, 1, 0 } } };

	/**
	 * One group of three rows, each a different ordering of 1, 2 and 3.
	 */
	static int[][][] triggerTable = new int[][][] {
		new int[][] {
			new int[] {
				1, 3, 2 },
			new int[] {
				2, 1, 3 },
			new int[] {
				3, 1, 2 } } };

	/**
	 * Middle row all zeros; reverseMap has the same layout with 1 and 2 swapped.
	 */
	static int[][] directionMap = new int[][] {
		new int[] {
			1, 0, 2 },
		new int[] {
			0, 0, 0 },
		new int[] {
			1, 0, 2 } };

	static int[][] reverseMap = new int[][] {
		new int[] {
			2, 0, 1 },
		new int[] {
			0, 0, 0 },
		new int[] {
			2, 0, 1 } };

	static int[] hudSizes = new int[] {
		30, 25 };

	static int[] lengthCodesA = new int[] {
		5, 6 };

	static int[] lengthCodesB = new int[] {
		4, 6 };

	static int[][] labelPositions = new int[][] {
		new int[] {
			52, 110 },
		new int[] {
			60, 111 },
		new int[] {
			62, 120 } };

	/**
	 * Groups of three, four and zero points; the last group is empty, so reading zoneBounds[2][0]
	 * throws. The four points of group 1 are the corners of an axis-aligned rectangle from
	 * (69,120) to (170,222).
	 */
	static int[][][] zoneBounds = new int[][][] {
		new int[][] {
			new int[] {
				62, 225 },
			new int[] {
				122, 120 },
			new int[] {
				188, 225 } },
		new int[][] {
			new int[] {
				69, 120 },
			new int[] {
				170, 120 },
			new int[] {
				170, 222 },
			new int[] {
				69, 222 } },
		new int[][] {} };

	static int[] smallIndexA = new int[] {
		2, 3 };

	static int[] smallIndexB = new int[] {
		2, 5 };

	static int[] smallIndexC = new int[] {
		1, 4 };

	/**
	 * Set once from initColorPalette during interface initialization.
	 */
	static int[] colorPalette = initColorPalette();

	/**
	 * Returns five colours written as 0xRRGGBB; the top byte of each is 0.
	 */
	static int[] initColorPalette() {
        int[][] unusedGroups = { new int[] { 2 }, new int[] { 1, 2 } };
        return new int[] { 0xFFF000, 0x58B3FF, 0x1AE532, 0xBA42FF, 0x4A4A4A };
    }

	/**
	 * Fourteen groups of three or four points, all on a 25-unit lattice where x runs from 20 to
	 * 220 and y from 180 to 280, e.g. (45,205) = (20 + 25, 180 + 25).
	 */
	static int[][][] hotspotRects = new int[][][] {
		new int[][] {
			new int[] {
				20, 180 },
			new int[] {
				120, 180 },
			new int[] {
				70, 230 } },
		new int[][] {
			new int[] {
				120, 180 },
			new int[] {
				120, 280 },
			new int[] {
				70, 230 } },
		new int[][] {
			new int[] {
				20, 230 },
			new int[] {
				20, 280 },
			new int[] {
				70, 280 } },
		new int[][] {
			new int[] {
				45, 205 },
			new int[] {
				45, 255 },
			new int[] {
				70, 230 } },
		new int[][] {
			new int[] {
				70, 280 },
			new int[] {
				95, 255 },
			new int[] {
				120, 280 } },
		new int[][] {
			new int[] {
				20, 180 },
			new int[] {
				20, 230 },
			new int[] {
				45, 255 },
			new int[] {
				45, 205 } },
		new int[][] {
			new int[] {
				70, 230 },
			new int[] {
				45, 255 },
			new int[] {
				70, 280 },
			new int[] {
				95, 255 } },
		new int[][] {
			new int[] {
				120, 180 },
			new int[] {
				120, 230 },
			new int[] {
				170, 180 } },
		new int[][] {
			new int[] {
				120, 230 },
			new int[] {
				145, 255 },
			new int[] {
				120, 280 } },
		new int[][] {
			new int[] {
				120, 280 },
			new int[] {
				220, 280 },
			new int[] {
				170, 230 } },
		new int[][] {
			new int[] {
				145, 205 },
			new int[] {
				170, 230 },
			new int[] {
				195, 205 } },
		new int[][] {
			new int[] {
				170, 230 },
			new int[] {
				220, 280 },
			new int[] {
				220, 180 } },
		new int[][] {
			new int[] {
				170, 180 },
			new int[] {
				145, 205 },
			new int[] {
				195, 205 },
			new int[] {
				220, 180 } },
		new int[][] {
			new int[] {
				120, 230 },
			new int[] {
				145, 255 },
			new int[] {
				170, 230 },
			new int[] {
				145, 205 } } };

	/**
	 * Rows of nine ints sorted by column 7, which takes 0 through 6 and then 9. Within each
	 * column-7 value, rows are sorted by column 8, which is 0 or 1, and -1 appears in several
	 * other columns. Example: the first row with column 7 equal to 1 is row 8, {10, 94, -1, -1, 2,
	 * 0, 0, 1, 0}.
	 */
	static int[][] eventTable = new int[][] {
		new int[] {
			1, 78, -1, 0, -1, 4, 0, 0, 0 },
		new int[] {
			4, -1, 4, 0, -1, 2, -1, 0, 0 },
		new int[] {
			5, 79, -1, 1, -1, 0, 0, 0, 0 },
		new int[] {
			3, 82, -1, 0, -1, 1, 0, 0, 0 },
		new int[] {
			1, 89, -1, 1, -1, 0, 0, 0, 0 },
		new int[] {
			18, 85, -1, 3, -1, 0, -1, 0, 0 },
		new int[] {
			2, -1, -1, 1, -1, 0, 0, 0, 1 },
		new int[] {
			22, -1, -1, 0, -1, 0, 0, 0, 1 },
		new int[] {
			10, 94, -1, -1, 2, 0, 0, 1, 0 },
		new int[] {
			1, 49, -1, 7, -1, 0, 0, 1, 0 },
		new int[] {
			3, 105, 1, 8, -1, 0, 0, 1, 0 },
		new int[] {
			4, -1, 4, 1, -1, 0, -1, 1, 0 },
		new int[] {
			3, 91, -1, 2, -1, 0, 0, 1, 0 },
		new int[] {
			31, -1, 1, 0, -1, 0, 0, 1, 1 },
		new int[] {
			1, 92, -1, 5, -1, 0, 0, 1, 1 },
		new int[] {
			18, 85, 1, 0, -1, 0, -1, 2, 0 },
		new int[] {
			1, 84, 1, 3, -1, 3, 0, 2, 0 },
		new int[] {
			5, 79, -1, 3, -1, 1, 0, 2, 0 },
		new int[] {
			1, 90, -1, 4, -1, 0, 0, 2, 0 },
		new int[] {
			2, -1, -1, 2, -1, 0, 0, 2, 1 },
		new int[] {
			1, 83, -1, 2, -1, 2, 0, 2, 1 },
		new int[] {
			3, 89, -1, 5, -1, 0, 0, 3, 0 },
		new int[] {
			34, 88, -1, -1, -1, 0, 0, 3, 0 },
		new int[] {
			1, 95, -1, 8, -1, 0, 0, 3, 0 },
		new int[] {
			3, 103, -1, 4, -1, 0, 0, 3, 0 },
		new int[] {
			6, -1, 4, -1, -1, 0, 0, 3, 0 },
		new int[] {
			9, -1, -1, -1, -1, 0, -1, 3, 0 },
		new int[] {
			4, -1, 4, 2, -1, 0, -1, 3, 0 },
		new int[] {
			18, 85, 1, 2, -1, 0, -1, 3, 1 },
		new int[] {
			15, -1, 1, -1, -1, 0, 0, 3, 1 },
		new int[] {
			5, 79, -1, 0, -1, 1, 0, 4, 0 },
		new int[] {
			4, -1, 4, 3, -1, 0, -1, 4, 0 },
		new int[] {
			17, 89, -1, -1, -1, 0, -1, 4, 0 },
		new int[] {
			22, -1, -1, 1, -1, 0, 0, 4, 0 },
		new int[] {
			1, 95, -1, 6, -1, 0, 0, 4, 0 },
		new int[] {
			14, 93, 1, 0, -1, 0, 0, 4, 0 },
		new int[] {
			2, -1, -1, 0, -1, 0, 0, 4, 1 },
		new int[] {
			1, 89, -1, 9, -1, 4, 0, 4, 1 },
		new int[] {
			3, 89, -1, 1, -1, 0, 0, 5, 0 },
		new int[] {
			10, 94, -1, -1, 3, 0, 0, 5, 0 },
		new int[] {
			8, 88, -1, -1, -1, 0, 0, 5, 0 },
		new int[] {
			1, 89, -1, 10, -1, 4, 0, 5, 0 },
		new int[] {
			10, 94, -1, -1, 4, 0, 0, 5, 0 },
		new int[] {
			3, 105, 1, 9, -1, 0, 0, 5, 0 },
		new int[] {
			31, -1, 1, 1, -1, 0, 0, 5, 1 },
		new int[] {
			25, 101, 1, -1, -1, 0, -1, 5, 1 },
		new int[] {
			3, 99, -1, 6, -1, 0, 0, 6, 0 },
		new int[] {
			3, 101, -1, 7, -1, 0, 0, 6, 0 },
		new int[] {
			1, 83, -1, 12, -1, 4, 0, 6, 0 },
		new int[] {
			19, 89, -1, -1, -1, 0, -1, 6, 0 },
		new int[] {
			1, 66, -1, 11, -1, 4, 0, 6, 0 },
		new int[] {
			23, 104, 1, -1, -1, 0, 0, 6, 1 },
		new int[] {
			11, 93, -1, -1, -1, 0, 0, 6, 1 },
		new int[] {
			32, -1, -1, -1, -1, 0, 0, 9, 0 },
		new int[] {
			12, -1, -1, -1, -1, 0, 0, 9, 0 },
		new int[] {
			13, -1, -1, -1, -1, 0, 0, 9, 0 },
		new int[] {
			16, -1, 1, -1, -1, 0, 0, 9, 0 },
		new int[] {
			24, -1, 1, 0, -1, 0, 0, 9, 0 },
		new int[] {
			27, -1, 1, -1, -1, 0, 0, 9, 0 },
		new int[] {
			28, -1, 1, -1, -1, 0, 0, 9, 0 },
		new int[] {
			29, -1, 1, -1, -1, 0, 0, 9, 0 },
		new int[] {
			0, -1, 1, -1, -1, 0, 0, 9, 0 },
		new int[] {
			3, 85, -1, 3, -1, 0, 0, 9, 0 },
		new int[] {
			5, 79, -1, 2, -1, 0, 0, 9, 0 },
		new int[] {
			14, 93, 1, 1, -1, 0, 0, 9, 0 },
		new int[] {
			33, -1, 1, 1, -1, 4, 0, 9, 0 } };

	/**
	 * Nine ascending values from 0 to 48.
	 */
	static int[] checkpointIds = new int[] {
		0, 2, 4, 8, 26, 30, 32, 42, 48 };

	/**
	 * Thirty-four pairs with both columns strictly ascending; the second column rises by 2 to 4
	 * per row, from 2 to 100.
	 */
	static int[][] scriptOffsets = new int[][] {
		new int[] {
			1, 2 },
		new int[] {
			2, 5 },
		new int[] {
			3, 7 },
		new int[] {
			4, 10 },
		new int[] {
			5, 12 },
		new int[] {
			6, 15 },
		new int[] {
			9, 18 },
		new int[] {
			10, 22 },
		new int[] {
			12, 25 },
		new int[] {
			13, 29 },
		new int[] {
			16, 33 },
		new int[] {
			17, 37 },
		new int[] {
			18, 41 },
		new int[] {
			22, 43 },
		new int[] {
			23, 46 },
		new int[] {
			24, 48 },
		new int[] {
			25, 51 },
		new int[] {
			26, 53 },
		new int[] {
			27, 56 },
		new int[] {
			28, 58 },
		new int[] {
			31, 60 },
		new int[] {
			33, 63 },
		new int[] {
			34, 66 },
		new int[] {
			35, 69 },
		new int[] {
			36, 72 },
		new int[] {
			40, 75 },
		new int[] {
			41, 79 },
		new int[] {
			43, 82 },
		new int[] {
			44, 86 },
		new int[] {
			47, 88 },
		new int[] {
			48, 91 },
		new int[] {
			49, 94 },
		new int[] {
			50, 97 },
		new int[] {
			51, 100 } };

	// Lost members: plain bodies written from their callers.
	static int[][] frameTable = new int[1][8];
	/**
	 * Like frameTable above, each of these three holds one row of eight zeros, so any row index
	 * other than 0 throws ArrayIndexOutOfBoundsException.
	 */
	static int[][] itemData = new int[1][8];
	static int[][] CASE_INFO = new int[1][8];
	static int[][] progressTable = new int[1][8];
}
