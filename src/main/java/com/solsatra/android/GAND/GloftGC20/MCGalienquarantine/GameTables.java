/*
 * Holds constant game tables as interface fields, which Java makes implicitly public, static and
 * final, so each array is created once when the interface is first initialized and is shared by
 * every reader. Only the references are final: any reader can still overwrite elements, and the
 * change is then seen everywhere. defaultCounts is the one field filled by a method call,
 * initDefaultCounts, which runs during that same initialization.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

interface GameTables {
	/**
	 * Static interface method whose result is the array {4, 3, 5}, built fresh on each call; among
	 * these fields only defaultCounts calls it.
	 */
	static int[] initDefaultCounts() {
		int[] unusedColors = { -2162688, -27015, -2162688 };
		return new int[] { 4, 3, 5 };
	}

	/**
	 * The 120 values repeat in runs of five: 10, 30, 24, 1, 40 four times, then 50, 5, 16, 1, 250
	 * four times, and at the end 6, 50, 48, 1, 18 eight times.
	 */
	int[] stageParams = { 10, 30, 24, 1, 40, 10, 30, 24, 1, 40, 10, 30, 24, 1,
			40, 10, 30, 24, 1, 40, 50, 5, 16, 1, 250, 50, 5, 16, 1, 250, 50, 5,
			16, 1, 250, 50, 5, 16, 1, 250, 30, 2, 16, 1, 30, 30, 2, 16, 1, 30,
			30, 2, 16, 1, 30, 30, 2, 16, 1, 30, 30, 1, 16, 1, 90, 30, 1, 16, 1,
			90, 30, 1, 16, 1, 90, 30, 1, 16, 1, 90, 6, 50, 48, 1, 18, 6, 50,
			48, 1, 18, 6, 50, 48, 1, 18, 6, 50, 48, 1, 18, 6, 50, 48, 1, 18, 6,
			50, 48, 1, 18, 6, 50, 48, 1, 18, 6, 50, 48, 1, 18 };

	int[] activeIds = { 1, 3, 4, 5, 6, 8, 15 };

	int[] defaultCounts = initDefaultCounts();

	byte[] frameData = { 0, 7, 3, 6, 5, 8, 1, 16, 20, 21, 22, 23, 24, 32, 0,
			20, 3, 7, 6, 8, 15, 16, 31, 21, 22, 23, 3, 32, 0, 3, 6, 13, 8, 14,
			15, 28, 21, 4, 20, 29, 30, 32, 0, 3, 9, 6, 10, 7, 15, 25, 20, 23,
			21, 26, 27, 32, 0, 3, 1, 6, 20, 8, 15, 17, 18, 20, 21, 27, 19, 32,
			0, 3, 1, 6, 2, 14, 15, 16, 20, 21, 23, 3, 31, 32 };

	byte[] byteTable = { 0, 1, 2, 3, 4, 5, 1, 0, 3, 2, 5, 4, 6, 7, 8, 9, 10,
			11, 7, 6, 9, 8, 11, 10 };

	/**
	 * Six rows of six values; spriteTableB has three rows and spriteTableC six rows of the same
	 * width.
	 */
	short[][] spriteIds = { { 503, 512, 522, 523, 525, 774 },
			{ 504, 513, 522, 523, 526, 778 },
			{ 505, 514, 522, 523, 527, 780 },
			{ 506, 515, 522, 524, 529, 782 },
			{ 507, 516, 522, 523, 528, 785 },
			{ 508, 517, 522, 524, 873, 787 } };

	short[] shortIds = { 891, 892, 893, 894, 887, 888, 889, 890, 895, 896,
			897, 898, 899, 900, 901, 902, 903, 904, 905, 906, 907, 908, 909,
			910 };

	short[][] spriteTableB = { { 509, 518, 532, 523, 530, 788 },
			{ 510, 519, 522, 523, 528, 791 },
			{ 511, 520, 522, 523, 528, 792 } };

	short[][] spriteTableC = { { 669, 675, 681, 681, 681, 793 },
			{ 670, 676, 681, 683, 681, 795 },
			{ 671, 677, 681, 684, 681, 797 },
			{ 672, 678, 681, 685, 681, 799 },
			{ 673, 679, 681, 686, 681, 801 },
			{ 674, 680, 682, 682, 682, 803 } };

	short[] idListA = { 805, 806, 807, 808, 809, 810, 811, 812, 813, 814, 818,
			815, 816, 817 };

	short[] idListB = { 723, 724, 725, 726, 727, 728, 729, 730, 731, 732, 736,
			733, 734, 735 };

	int[] counts = { 3, 5, 3 };

	int[][] pairTable = { { 1, 0 }, { 9, 6 }, { 1, 7 }, { 8, 0 }, { 7, 0 } };

	int[][] offsetTable = { { 0, 0 }, { 6, 6 }, { 0, 7 }, { 5, 0 }, { 4, 0 } };

	int[][] rowTable = { { 38, 43, 48, 53 }, { 43, 48, 53, 58 },
			{ 48, 53, 58, 63 }, { 48, 53, 58, 63 } };

	// Read by the folder; the lost tables' values are not known.
	int[] data = {};
	int[] unitCosts = {};
}
