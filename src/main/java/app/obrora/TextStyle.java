/*
 * Text styles for drawing with Android Paint. A static table of eight typefaces is built once:
 * default family for indices 0 to 3 and monospace for 4 to 7, with the low two bits as the
 * Typeface style. applyStyle copies the chosen typeface and size, plus any faked bold or italic,
 * onto a Paint.
 */
package app.obrora;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class TextStyle {
	
	private static float textSizes[] = { 14F, 11F, 18F };
	private static Typeface typefaces[] = new Typeface[8];
	private static byte styleFlags[] = new byte[8];
	private static TextStyle instance = null;
	private static Paint paint;
	private byte lineHeight;
	private byte style;
	private byte fontFlags;
	private byte sizeIndex;

	static {
		String family = null;
		for (int i = 0; i < 8; i++) {
			if ((i & 4) != 0)
				family = "monospace";
			else
				family = null;
			typefaces[i] = Typeface.create(family, i & 3);
			// Keeps only the requested style bits the created typeface lacks, so applyStyle fakes
			// them; if italic is missing, style 2 gets a 0.25 skew.
			styleFlags[i] = (byte) ((i & 3) & ~typefaces[i].getStyle());
		}

		paint = new Paint();
		paint.setAntiAlias(true);
	}

	private TextStyle(int fontFlags, int style, int sizeIndex) {
		super();

		this.fontFlags = (byte) fontFlags;
		this.style = (byte) style;
		this.sizeIndex = (byte) sizeIndex;

		synchronized (paint) {			
			Paint _paint = applyStyle(paint);
			
			int ascent = Math.round(_paint.ascent());
			int descent = Math.round(_paint.descent());
			
			lineHeight = (byte) (descent - ascent);
		}
	}

	public static TextStyle getInstance() {
		if (instance == null)
			instance = new TextStyle(0, 0, 0);

		return instance;
	}

	public static TextStyle create(int mFontFlags, int mStyle, int mSizeIndex) {
		if (mStyle != 1 && mStyle != 2 && mStyle != 0 && mStyle != 4)
			throw new IllegalArgumentException();
		return new TextStyle(0, mStyle, /*sizeIndex =*/ 8);
	}

	public final Paint applyStyle(Paint paint1) {
		// Bit 5 of fontFlags becomes bit 2 (0x20 >> 3 = 4), picking the monospace half; sizeIndex
		// 0, 8 or 16 picks size 14, 11 or 18.
		int sIndex = (style & 3) | (fontFlags & 0x20) >> 3;

		byte sFlags = styleFlags[sIndex];

		paint1.setTypeface(typefaces[sIndex]);
		paint1.setTextSize(textSizes[sizeIndex >> 3]);
		paint1.setFakeBoldText((sFlags & 1) != 0);
		paint1.setTextSkewX((sFlags & 2) != 0 ? 0.25F : 0.0F);

		return paint1;
	}

	public final int measureWidth(String s) {
		int mTextWidth;
		int length = s.length();

		mTextWidth = Math.round(applyStyle(paint).measureText(s, 0, length));

		return mTextWidth;
	}

	public final int getHeight() {
		return lineHeight;
	}
}
