package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

import java.util.Random;

/**
 * Fixed-point math of the game (GameEngine.mathHelper), an Actor that overrides the base's math
 * members. One unit is GameEngine.baseWidth; a full
 * turn is GameEngine.angle360; rectangles are {left, top, right, bottom}; -19870226 in the first
 * slot of a result marks "no result", as the callers test it.
 */
public final class MathHelper extends Actor {
	static final int NONE = -19870226;
	private static final Random random = new Random();
	/** Sine of each whole degree 0..90, scaled by GameEngine.baseWidth. */
	private static final int[] sines = new int[91];
	private final int[][] buffers = new int[4][8];
	private int mapWidth;
	private int mapHeight;
	private byte[] tileMap;

	static {
		for (int i = 0; i <= 90; i++) {
			sines[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * GameEngine.baseWidth);
		}
	}

	/** Scratch array i, shared by callers that use it within one call. */
	@Override
	public final int[] getBuffer(int index) {
		return this.buffers[index];
	}

	public final void setMap(int width, int height, byte[] map) {
		this.mapWidth = width;
		this.mapHeight = height;
		this.tileMap = map;
	}

	public final int abs(int value) {
		return value < 0 ? -value : value;
	}

	public final int minOf(int a, int b) {
		return a < b ? a : b;
	}

	public final int maxOf(int a, int b) {
		return a > b ? a : b;
	}

	@Override
	public final int clampInt(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}

	public final int clampMin(int value, int min) {
		return value < min ? min : value;
	}

	public final int clampMax(int value, int max) {
		return value > max ? max : value;
	}

	@Override
	public final boolean isInRange(int value, int min, int max) {
		return value >= min && value <= max;
	}

	/** A random value from min up to, not including, max. */
	public final int randomInRange(int min, int max) {
		return max <= min ? min : min + random.nextInt(max - min);
	}

	/** A random value from min up to, not including, max. */
	public final int computeFrame(int min, int max) {
		return max <= min ? min : min + random.nextInt(max - min);
	}

	public final int mulFixed(int a, int b) {
		return (int) ((long) a * b / GameEngine.baseWidth);
	}

	public final int mulFixedRound(int a, int b) {
		return (int) (((long) a * b + (GameEngine.baseWidth >> 1)) / GameEngine.baseWidth);
	}

	public final int divFixed(int a, int b) {
		return b == 0 ? 0 : (int) ((long) a * GameEngine.baseWidth / b);
	}

	public final int divide(int a, int b) {
		return b == 0 ? 0 : a / b;
	}

	/** a + t * (b - a), with t from 0 to GameEngine.baseWidth. */
	@Override
	public final int blendFixed(int a, int t, int b) {
		return a + this.mulFixed(b - a, t);
	}

	/** A rate per second over the given milliseconds. */
	public final int scaleByTime(int rate, int millis) {
		return (int) ((long) rate * millis / 1000);
	}

	/** Scales a duration by a rate in units of GameEngine.baseWidth. */
	public final int scaleTime(int duration, int rate) {
		return this.divFixed(duration, rate);
	}

	/** A measure in GameEngine.baseWidth units to pixels. */
	public final int scaleByMeasure(int value) {
		return value * GameEngine.baseWidth;
	}

	/** Length of (x, z). */
	public final int distance(int x, int z) {
		return (int) Math.sqrt((double) x * x + (double) z * z);
	}

	public final int cellIndexOf(int x, int y, int z) {
		return (int) Math.sqrt((double) x * x + (double) y * y + (double) z * z);
	}

	/** Octagonal estimate of the length of (x, z): max + min / 2. */
	public final int approxDistance(int x, int z) {
		x = this.abs(x);
		z = this.abs(z);
		return x > z ? x + (z >> 1) : z + (x >> 1);
	}

	/** A zero-length vector has no direction to move along. */
	public final boolean isBlocked(int length) {
		return length == 0;
	}

	/** Sine of an angle, scaled by GameEngine.baseWidth. */
	public final int sinFixed(int angle) {
		int deg = this.addAngle(angle, 0) * 360 / GameEngine.angle360;
		if (deg <= 90) {
			return sines[deg];
		}
		if (deg <= 180) {
			return sines[180 - deg];
		}
		if (deg <= 270) {
			return -sines[deg - 180];
		}
		return -sines[360 - deg];
	}

	public final int cosFixed(int angle) {
		return this.sinFixed(angle + GameEngine.angle90);
	}

	public final int cellXOf(int angle) {
		return this.cosFixed(angle);
	}

	public final int cellYOf(int angle) {
		return this.sinFixed(angle);
	}

	/** Angle of (x, z), from 0 up to GameEngine.angle360; 0 points along +x. */
	public final int atan2(int x, int z) {
		int a = (int) Math.round(Math.atan2(z, x) * GameEngine.angle180 / Math.PI);
		return this.addAngle(a, 0);
	}

	/** An angle plus a turn, kept from 0 up to GameEngine.angle360. */
	public final int addAngle(int angle, int turn) {
		int a = (angle + turn) % GameEngine.angle360;
		return a < 0 ? a + GameEngine.angle360 : a;
	}

	/** The signed turn from one angle to another, from -angle180 up to angle180. */
	public final int angleDiff(int from, int to) {
		int d = this.addAngle(to - from, 0);
		return d >= GameEngine.angle180 ? d - GameEngine.angle360 : d;
	}

	public final int degreesToAngle(int degrees) {
		return degrees * GameEngine.angle360 / 360;
	}

	/** Direction 0..7 (each GameEngine.angle45 wide, centred on its angle) of an angle. */
	public final int angleToIndex8(int angle) {
		return this.addAngle(angle, GameEngine.angle45 >> 1) / GameEngine.angle45 & 7;
	}

	public final int angleToIndex16(int angle) {
		return this.addAngle(angle, GameEngine.angle45 >> 2) / (GameEngine.angle45 >> 1) & 15;
	}

	public final int indexToAngle(int index) {
		return (index & 7) * GameEngine.angle45;
	}

	/** Direction 0..7 of an angle. */
	public final int directionOf(int angle) {
		return this.angleToIndex8(angle);
	}

	public final void setRect(int[] rect, int left, int top, int right, int bottom) {
		rect[0] = left;
		rect[1] = top;
		rect[2] = right;
		rect[3] = bottom;
	}

	/**
	 * Rectangles that share an area or an edge. A unit whose frame has no box yet has no bounds
	 * (ZombieUnit.getBounds is null until onPrepare caches one), and overlaps nothing.
	 */
	@Override
	public final boolean rectsOverlap(int[] a, int[] b) {
		return a != null && a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	/**
	 * a lies inside b (edges may touch). LevelScene.mergeIntoTree nests the level's units under the
	 * grid cells that hold them, so a cell that comes into view activates what lies in it.
	 */
	public final boolean isLeftOf(int[] a, int[] b) {
		return a[0] >= b[0] && a[1] >= b[1] && a[2] <= b[2] && a[3] <= b[3];
	}

	/** Circles {x, z, radius} that touch. */
	public final boolean circlesOverlap(int[] a, int[] b) {
		long dx = a[0] - b[0];
		long dz = a[1] - b[1];
		long r = a[2] + b[2];
		return dx * dx + dz * dz <= r * r;
	}

	/** Points {x, y, z} closer than one unit. */
	public final boolean spheresOverlap(int[] a, int[] b) {
		return this.cellIndexOf(a[0] - b[0], a[1] - b[1], a[2] - b[2]) < GameEngine.baseWidth;
	}

	/**
	 * Where segment {x1, z1, x2, z2} first meets an edge of rect; hit[0] is NONE when it does not.
	 */
	public final void intersectSegments(int[] seg, int[] rect, int[] hit) {
		hit[0] = NONE;
		double best = 2;
		int[] corners = {rect[0], rect[1], rect[2], rect[1], rect[2], rect[3], rect[0], rect[3]};
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) & 3;
			int[] edge = {corners[i << 1], corners[(i << 1) + 1], corners[j << 1], corners[(j << 1) + 1]};
			long dx1 = seg[2] - seg[0], dz1 = seg[3] - seg[1];
			long dx2 = edge[2] - edge[0], dz2 = edge[3] - edge[1];
			long den = dx1 * dz2 - dz1 * dx2;
			if (den == 0) {
				continue;
			}
			long ex = edge[0] - seg[0], ez = edge[1] - seg[1];
			long t = ex * dz2 - ez * dx2;
			long u = ex * dz1 - ez * dx1;
			if (den < 0) {
				den = -den;
				t = -t;
				u = -u;
			}
			if (t >= 0 && t <= den && u >= 0 && u <= den && (double) t / den < best) {
				best = (double) t / den;
				hit[0] = (int) (seg[0] + dx1 * t / den);
				hit[1] = (int) (seg[1] + dz1 * t / den);
			}
		}
	}

	/**
	 * Index of the first edge of a convex polygon {x0, z0, ... x3, z3} that has the point outside,
	 * or -1 when the point is inside every edge.
	 */
	@Override
	public final int findEdgeIndex(int x, int z, int[] points) {
		int n = points.length >> 1;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			long cross = (long) (points[j << 1] - points[i << 1]) * (z - points[(i << 1) + 1])
					- (long) (points[(j << 1) + 1] - points[(i << 1) + 1]) * (x - points[i << 1]);
			if (cross < 0) {
				return i;
			}
		}
		return -1;
	}
}
