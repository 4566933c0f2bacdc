/*
 * Fixed-point quaternion arithmetic for rotations, where 16384 stands for 1.0 and every product is
 * rounded to nearest by adding 1<<13 before shifting right 14. Quaternions are built from an axis
 * and angle or at random, combined with multiply or the in-place multiplyBy, kept at unit length
 * by normalize, and turned into a rotation matrix by toMatrix.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

// Fixed-point quaternion, 14 fractional bits.
final class Quaternion {

	public int qx, qy, qz, qw;

	public Quaternion(int x, int y, int z, int w) {
		qx = x;
		qy = y;
		qz = z;
		qw = w;
	}

	public Quaternion(Quaternion q) {
		qx = q.qx;
		qy = q.qy;
		qz = q.qz;
		qw = q.qw;
	}

	public static Quaternion fromVectorAngle(int x, int y, int z, int angle) {
		// Only the half-angle enters a rotation quaternion; its sine comes from the cosine of the
		// complementary angle and scales the axis, so a unit axis yields a unit quaternion up to
		// rounding.
		angle >>= 1;
		final int sa = FixedMath.cosine(FixedMath.HALF_PI - angle);
		return new Quaternion(
				(int) ((x * (long) sa + (1 << 13)) >> 14),
				(int) ((y * (long) sa + (1 << 13)) >> 14),
				(int) ((z * (long) sa + (1 << 13)) >> 14),
				FixedMath.cosine(angle));
	}

	public static Quaternion multiply(final Quaternion a, final Quaternion b) {
		// Product a*b from eight multiplications instead of sixteen; q9 collects the shared
		// half-sum used for x. The result is not normalized.
		final int q1 = (int) (((a.qw + a.qx) * (long) (b.qw + b.qx) + (1 << 13)) >> 14);
		final int q2 = (int) (((a.qz - a.qy) * (long) (b.qy - b.qz) + (1 << 13)) >> 14);
		final int q3 = (int) (((a.qw - a.qx) * (long) (b.qy + b.qz) + (1 << 13)) >> 14);
		final int q4 = (int) (((a.qy + a.qz) * (long) (b.qw - b.qx) + (1 << 13)) >> 14);
		final int q5 = (int) (((a.qx + a.qz) * (long) (b.qx + b.qy) + (1 << 13)) >> 14);
		final int q6 = (int) (((a.qx - a.qz) * (long) (b.qx - b.qy) + (1 << 13)) >> 14);
		final int q7 = (int) (((a.qw + a.qy) * (long) (b.qw - b.qz) + (1 << 13)) >> 14);
		final int q8 = (int) (((a.qw - a.qy) * (long) (b.qw + b.qz) + (1 << 13)) >> 14);
		final int q9 = (q5 + q6 + q7 + q8) >> 1;

		return new Quaternion(
				q1 - q9,
				q3 + ((q5 - q6 + q7 - q8) >> 1),
				q4 + ((q5 - q6 - q7 + q8) >> 1),
				q2 + ((-q5 - q6 + q7 + q8) >> 1));
	}

	public static Quaternion random() {
		// A direction is built from a random angle around one axis and a tilt within a quarter
		// turn either way; the w component is the raw random value rw, and normalize then rescales
		// all four to unit length.
		final int ry = FixedMath.valueInRange(0, FixedMath2.FULL_TURN);
		final int rx = FixedMath.valueInRange(-FixedMath2.QUARTER_TURN,
				FixedMath2.QUARTER_TURN);

		final int cx = FixedMath.cosine(rx);

		final int sy = FixedMath.cosine(FixedMath.HALF_PI - ry);
		final int cy = FixedMath.cosine(ry);
		final int sx = FixedMath.cosine(FixedMath.HALF_PI - rx);
		final int rw = FixedMath.valueInRange(0, FixedMath2.FULL_TURN);

		final Quaternion q = new Quaternion((int) ((cx * (long) sy + (1 << 13)) >> 14),
				(int) ((cx * (long) cy + (1 << 13)) >> 14),
				sx,
				rw);
		q.normalize();
		return q;
	}

	public final Quaternion multiplyBy(final Quaternion b) {
		final Quaternion a = this;
		// All eight partial products are read before any field is written, so b may be this
		// itself. Unlike multiply, the result is renormalized to stop rounding drift.
		final int q1 = (int) (((a.qw + a.qx) * (long) (b.qw + b.qx) + (1 << 13)) >> 14);
		final int q2 = (int) (((a.qz - a.qy) * (long) (b.qy - b.qz) + (1 << 13)) >> 14);
		final int q3 = (int) (((a.qw - a.qx) * (long) (b.qy + b.qz) + (1 << 13)) >> 14);
		final int q4 = (int) (((a.qy + a.qz) * (long) (b.qw - b.qx) + (1 << 13)) >> 14);
		final int q5 = (int) (((a.qx + a.qz) * (long) (b.qx + b.qy) + (1 << 13)) >> 14);
		final int q6 = (int) (((a.qx - a.qz) * (long) (b.qx - b.qy) + (1 << 13)) >> 14);
		final int q7 = (int) (((a.qw + a.qy) * (long) (b.qw - b.qz) + (1 << 13)) >> 14);
		final int q8 = (int) (((a.qw - a.qy) * (long) (b.qw + b.qz) + (1 << 13)) >> 14);
		final int q9 = (q5 + q6 + q7 + q8) >> 1;

		qx = q1 - q9;
		qy = q3 + ((q5 - q6 + q7 - q8) >> 1);
		qz = q4 + ((q5 - q6 - q7 + q8) >> 1);
		qw = q2 + ((-q5 - q6 + q7 + q8) >> 1);

		normalize();
		return this;
	}

	/**
	 * Returns the length measured before scaling.
	 */
	public final int normalize() {
		final int m = FixedMath.sqrtInt((int) ((qx * (long) qx + (1 << 13)) >> 14)
				+ (int) ((qy * (long) qy + (1 << 13)) >> 14)
				+ (int) ((qz * (long) qz + (1 << 13)) >> 14)
				+ (int) ((qw * (long) qw + (1 << 13)) >> 14));

		// f is 2^28/m rounded, the reciprocal of m in the 14-bit scale: m = 16384 gives f = 16384
		// and leaves the components unchanged, and m = 8192 gives 32768 and doubles them.
		final int f = (int) ((536870912L / m + 1) >> 1);

		qx = (int) ((qx * (long) f + (1 << 13)) >> 14);
		qy = (int) ((qy * (long) f + (1 << 13)) >> 14);
		qz = (int) ((qz * (long) f + (1 << 13)) >> 14);
		qw = (int) ((qw * (long) f + (1 << 13)) >> 14);

		return m;
	}

	public final Matrix3x3 toMatrix() {
		final int xx = (int) ((qx * (long) qx + (1 << 13)) >> 14);
		final int xy = (int) ((qy * (long) qx + (1 << 13)) >> 14);
		final int xz = (int) ((qz * (long) qx + (1 << 13)) >> 14);
		final int xw = (int) ((qw * (long) qx + (1 << 13)) >> 14);
		final int yy = (int) ((qy * (long) qy + (1 << 13)) >> 14);
		final int yz = (int) ((qz * (long) qy + (1 << 13)) >> 14);
		final int yw = (int) ((qw * (long) qy + (1 << 13)) >> 14);
		final int zz = (int) ((qz * (long) qz + (1 << 13)) >> 14);
		final int zw = (int) ((qw * (long) qz + (1 << 13)) >> 14);

		// Standard rotation matrix of a unit quaternion, with 16384 on the diagonal as 1; it
		// assumes the quaternion is unit length.
		return new Matrix3x3(16384 - (yy + zz) * 2, (xy - zw) * 2, (xz + yw) * 2,
				(xy + zw) * 2, 16384 - (xx + zz) * 2, (yz - xw) * 2,
				(xz - yw) * 2, (xw + yz) * 2, 16384 - (xx + yy) * 2);
	}

	@Override
	public final String toString() {
		return new StringBuffer("[").append(FixedMath.formatFixed(qx, 10)).append(", ")
				.append(FixedMath.formatFixed(qy, 10)).append(", ").append(FixedMath.formatFixed(qz, 10)).append(", ")
				.append(FixedMath.formatFixed(qw, 10)).append("]").toString();
	}
}
