/*
 * Provides the base for a game screen: a frame loop that paints about every 40 ms, a key-state
 * machine, readers for packed resource files and string tables, fixed-point math with 8 fractional
 * bits, and thin drawing wrappers. Key events update SOFT_K0 at any time. Each drawFrame copies
 * SOFT_K0 into flags before calling the subclass's paint, so game code sees one stable input
 * snapshot per frame. Resource reads share one stream whose byte position is tracked in test_pos,
 * so openSection must run before seekFrame, loadItem, loadBytes or the string loaders. Nearly all
 * state is static, and an older loop exits once a newer instance replaces it.
 */
package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.Screen;
import app.obrora.display.Display2;
import app.paging.Archive;
import app.paging.CursorException;

import com.solsatra.android.wrapper.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

public abstract class GameLoop extends GameCanvas implements Runnable {

	/**
	 * Raw string bytes read by getText, indexed by text id.
	 */
	static byte[][] textData;
	/**
	 * -1 means stopped: run keeps looping only while this is zero or more, and the constructor,
	 * stop and paint failures set it to -1.
	 */
	static volatile int gameState;
	static int deltaMs;
	static volatile GameLoop instance;
	/**
	 * Total item count of the open pack; readOffsets uses it to size the last section.
	 */
	private static short packItemCount;
	private static int sin_tab[];
	/**
	 * String table as one byte buffer; string i spans _offsets[i] up to _offsets[i + 1].
	 */
	private static byte chars[];
	private static int _offsets[];
	/**
	 * Per-frame snapshot of SOFT_K0 taken in drawFrame: 1 means pressed this frame, above 1 held,
	 * negative released this frame.
	 */
	static byte flags[];
	/**
	 * Live per-slot key state written by the key handlers: a positive value counts frames held, a
	 * negative one marks a release that no frame has seen yet.
	 */
	static byte SOFT_K0[];
	/**
	 * Blocks nested or early drawFrame calls; the constructor sets it and run clears it, so no
	 * frame paints before the loop starts.
	 */
	private static boolean isPainting;
	private static short sectionCount;
	private static int[] itemOffsets;
	/**
	 * Bytes consumed from the current stream since it was opened, compared with itemOffsets to
	 * decide whether seekFrame can skip forward or must reopen.
	 */
	private static int test_pos;
	private static int currentSection;
	private static short[] sectionStarts;
	/**
	 * Input blackout timer in ms: while positive, every frame clears input and counts it down, and
	 * Integer.MAX_VALUE holds it until reset.
	 */
	private static int delay_1s;
	static int areaw;
	static int areah;
	static int areaxy;
	static int itemFirstByte;
	private static String currentPack;
	static long currentTime;
	static int isTimeMeasured;
	static int frames;
	static int hx;
	static int hy;
	private static String _strs[];
	static int _num_strings;
	private static byte scratchBuf[];
	static volatile boolean isPaused;
	static boolean needsRepaint;
	static ClassicControls view;
	static Display2 midlet;
	private static long oldTime;
	private static Hashtable _KEYS_;
	private static Hashtable _ALT_KEYS_;
	static Random random;
	static InputStream my_stream;
	static Archive archive;
	public static CanvasPainter graphics = null;
	/**
	 * Target frame period in ms used by run.
	 */
	private static int delay_t = 40;
	/**
	 * Number of key slots scanned and copied; SOFT_K0 and flags need at least this many entries.
	 */
	private static int slotCount = 20;
	static final int FULL = 256;
	static final int HALF = 128;

	// Angles are expressed in 1/256 of a full turn.
	private static int angleScale = 256;
	/**
	 * Relies on angleScale being initialized on the line above; with 256 this gives 64, and 128,
	 * 192 and 256 follow.
	 */
	private static int angle90 = degToAngle(90);
	private static int angle180 = degToAngle(180);
	private static int angle270 = degToAngle(270);
	private static int angle360 = degToAngle(360);
	private static int readCount = 0;
	static String encoding = "UTF-8";

	static String s_LangEN = "EN";
	static String s_LangDE = "DE";
	static String s_LangFR = "FR";
	static String s_LangIT = "IT";
	static String s_LangES = "ES";
	static String s_LangBR = "BR";
	static String s_LangPT = "PT";
	static String s_LangJP = "JP";
	static String s_LangCN = "CN";
	static String s_LangKR = "KR";
	static String s_LangRU = "RU";
	static String s_LangTR = "TR";
	static String s_LangPL = "PL";
	static String s_LangCZ = "CZ";

	private static final int MAX_KEY_STATE = 126;

	static final int LOC_EN = 0;
	static final int LOC_DE = 1;
	static final int LOC_FR = 2;
	static final int LOC_IT = 3;
	static final int LOC_ES = 4;
	static final int LOC_BR = 5;
	static final int LOC_PT = 6;
	static final int LOC_JP = 7;
	static final int LOC_CN = 8;
	static final int LOC_KR = 9;
	static final int LOC_RU = 10;
	static final int LOC_TR = 11;
	static final int LOC_PL = 12;
	static final int LOC_CZ = 13;

	private long lastPaint;

	/**
	 * Becoming the instance makes any earlier loop's run exit without tearing down shared state;
	 * gameState starts stopped and isPainting blocks frames until run begins.
	 */
	public GameLoop(Object host, Object controls) {
		instance = this;
		gameState = -1;
		isPainting = true;
		midlet = (Display2) host;
		view = (ClassicControls) controls;

		registerHost();

		_ALT_KEYS_ = new Hashtable();
		_KEYS_ = new Hashtable();

		// Raw key codes map to slot indices; -6 and -7 go to slots 18 and 19, which drawFrame
		// marks released after one frame.
		_KEYS_.put(new Integer(48), new Integer(6));
		_KEYS_.put(new Integer(49), new Integer(7));
		_KEYS_.put(new Integer(50), new Integer(1));
		_KEYS_.put(new Integer(51), new Integer(9));
		_KEYS_.put(new Integer(52), new Integer(3));
		_KEYS_.put(new Integer(53), new Integer(5));
		_KEYS_.put(new Integer(54), new Integer(4));
		_KEYS_.put(new Integer(55), new Integer(13));
		_KEYS_.put(new Integer(56), new Integer(2));
		_KEYS_.put(new Integer(57), new Integer(15));
		_KEYS_.put(new Integer(35), new Integer(17));
		_KEYS_.put(new Integer('*'), new Integer(16));
		_KEYS_.put(new Integer(-6), new Integer(18));
		_KEYS_.put(new Integer(-7), new Integer(19));

		// Consulted only when the primary table has no entry for a code.
		_ALT_KEYS_.put(new Integer(-5), new Integer(5));
		_ALT_KEYS_.put(new Integer(-1), new Integer(1));
		_ALT_KEYS_.put(new Integer(-2), new Integer(2));
		_ALT_KEYS_.put(new Integer(-3), new Integer(3));
		_ALT_KEYS_.put(new Integer(-4), new Integer(4));

		oldTime = System.currentTimeMillis();
		this.lastPaint = oldTime;
	}

	/**
	 * True when both have the same sign, counting zero as non-negative, by testing the sign bit of
	 * their XOR.
	 */
	private static boolean sign(int v1, int v2) {
		return (v1 ^ v2) >= 0;
	}

	// Opens a resource pack and reads its section table.
	static void openSection(String fname) {
		// Reopens only for a different name, so a repeated call keeps the current stream and
		// position; seekFrame handles a stream closed in between.
		if (currentPack == null || fname.compareTo(currentPack) != 0) {
			closeStream();
			currentPack = fname;
			my_stream = openResource(fname);
			// Header: 16-bit item count, 16-bit section count, then one 16-bit first-item index
			// per section, all little-endian; readOffsets then reads section 0's table.
			packItemCount = (short) readShort();
			sectionStarts = new short[sectionCount = (short) readShort()];
			for (int i = 0; i < sectionCount; i++) {
				sectionStarts[i] = (short) readShort();
			}
			currentSection = 0;
			readOffsets();
		}
	}

	/**
	 * Skips by reading into a shared 256-byte buffer so that test_pos is updated through
	 * readStream; 600 bytes go as 256, 256 and 88.
	 */
	private static void skipBytes(int count) {
		if (count != 0) {
			if (scratchBuf == null) {
				scratchBuf = new byte[256];
			}
			for (; count > 256; count -= 256) {
				readStream(scratchBuf, 256);
			}
			if (count > 0) {
				readStream(scratchBuf, count);
			}
		}
	}

	/**
	 * Integer division truncates, so 45 degrees gives 32.
	 */
	private static int degToAngle(int degrees) {
		return angleScale * degrees / 360;
	}

	static InputStream openResource(String name) {
		"".getClass();
		return AppContext.getResourceAsStream(name);
	}

	static final void setEncoding(String name) {
		encoding = name;
	}

	/**
	 * Loops because one read may return fewer bytes than asked; it adds the requested length to
	 * readCount, which loadItem and loadStrings use to track the stream position.
	 */
	private static int readBytes(InputStream stream, byte[] buf, int len) {
		int off = 0;
		int remaining = len;
		while (remaining > 0) {
			try {
				int read = stream.read(buf, off, remaining);
				remaining -= read;
				off += read;
				continue;
			} catch (Exception e) {
			}
			break;
		}
		readCount += len;
		return len;
	}

	static final void drawImage(BitmapWrapper img, int x, int y) {
		try {
			graphics.drawImage(img, x, y, 20);
		} catch (Exception e) {
		}
	}

	static final void drawImageRegion(BitmapWrapper img, int w, int h, int transform, int x, int y) {
		if (w >= img.getWidth()) {
			w += img.getWidth() - w;
		}
		if (h >= img.getHeight()) {
			h += img.getHeight() - h;
		}
		if (h > 0 && w > 0) {
			try {
				graphics.drawTransformedImage(img, 0, 0, w, h, transform, x, y, 20);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Edges are inclusive, so rectangles that only touch count as overlapping.
	 */
	static boolean rectsOverlap(int x1, int y1, int x2, int y2, int ox1, int oy1, int ox2, int oy2) {
		return x2 >= ox1 && x1 <= ox2 && y2 >= oy1 && y1 <= oy2;
	}

	// Positions the stream at the given item and returns its remaining size.
	static int seekFrame(int item) {
		int section;
		// Scans from the last section down to the last one whose first item is at or before item;
		// with starts {0, 6}, item 7 lands in section 1 and item 3 in section 0.
		for (section = sectionCount - 1; section >= 0 && sectionStarts[section] > item; section--) {
		}
		if (currentSection != section) {
			currentSection = section;
			closeStream();
			// Section 0 lives in the pack file itself, so it is reopened through openSection to
			// reread the header; other sections are separate files named pack.N with their own
			// offset tables.
			if (currentSection == 0) {
				String name = currentPack;
				currentPack = null;
				openSection(name);
			} else {
				my_stream = openResource(new StringBuffer().append(currentPack).append(".").append(currentSection).toString());
				readOffsets();
			}
		} else if (my_stream == null) {
			if (currentSection == 0) {
				String name = currentPack;
				currentPack = null;
				openSection(name);
			} else {
				my_stream = openResource(new StringBuffer().append(currentPack).append(".").append(currentSection).toString());
			}
		}
		// Offsets are absolute positions in the section file, header included, and the next entry
		// marks the end, so size is their difference.
		int index = item - sectionStarts[currentSection];
		int offset = itemOffsets[index];
		int size = itemOffsets[index + 1] - itemOffsets[index];
		// Forward moves skip only the gap; a backward move reopens the file, which resets test_pos
		// to 0, and skips from the start. Offset 40 with test_pos 30 skips 10 bytes.
		if (test_pos != offset) {
			if (test_pos > offset) {
				closeStream();
				if (currentSection == 0) {
					my_stream = openResource(currentPack);
				} else {
					my_stream = openResource(new StringBuffer().append(currentPack).append(".").append(currentSection).toString());
				}
			} else {
				offset -= test_pos;
			}
			skipBytes(offset);
		}
		// The item's first byte is consumed here and kept in itemFirstByte, so the returned size
		// excludes it; an item spanning offsets 10 to 30 returns 19.
		if (size > 0) {
			itemFirstByte = readByte() & 0xff;
			size--;
		}
		return size;
	}

	/**
	 * True only on the frame a key went down, since flags[slot] is 1 just for that first frame.
	 */
	public static boolean isDone(int slot) {
		return flags[slot] == 1;
	}

	/**
	 * True on the frame a key was released.
	 */
	public static boolean isDisabled(int slot) {
		return flags[slot] < 0;
	}

	/**
	 * 8 fractional bits: toFixed(3) is 768.
	 */
	static int toFixed(int v) {
		return v << 8;
	}

	/**
	 * Returns record 1 of the named archive, or null when it is empty or opening fails; archives
	 * are closed in every case.
	 */
	static byte[] readRecord(String name) {
		byte[] data = null;
		try {
			openArchive(name);
			if (archive.getNumRecords() > 0) {
				data = archive.getRecord(1);
			}
		} catch (CursorException ex) {
		}
		releaseArchive();
		return data;
	}

	/**
	 * Rounds to nearest: 384 (1.5) becomes 2.
	 */
	static int fromFixed(int v) {
		return v + 128 >> 8;
	}

	static int fixedSub(int a, int b) {
		return (int) ((long) a - b);
	}

	/**
	 * Multiplies in 64 bits before rescaling so the product does not overflow, then rounds: 384 ×
	 * 512 (1.5 × 2.0) gives 768.
	 */
	static int fixedMul(int a, int b) {
		return (int) ((long) a * b + 128L >> 8);
	}

	/**
	 * Shifts by one extra bit, adds one and halves to round: 256 / 768 (1.0 / 3.0) gives (131072 /
	 * 768 + 1) >> 1 = 85.
	 */
	static int fixedDiv(int a, int b) {
		return (int) (((long) a << 8 << 1) / b + 1L) >> 1;
	}

	static int getPrecision(int v) {
		return 4;
	}

	// Fixed-point length of the vector (x, y).
	static int fixedHypot(int x, int y) {
		// x² + y² rescaled to fixed point and rounded; (3.0, 4.0) as 768 and 1024 gives 6400,
		// which is 25.0.
		long sq = (long) x * x + (long) y * y + 128L >> 8;
		int result;
		// 0 and 256 are their own square roots (0 and 1.0), so they skip the loops.
		if (sq != 0L && sq != 256L) {
			// Values beyond int range take a bit-by-bit root over long trials, setting one result
			// bit per step from bit 30 down.
			if (sq >= 2147483647L) {
				result = 0;
				int shift = 22;
				int bit = 1073741824;
				while (true) {
					long trial = (long) (result + result + bit) << shift;
					if (sq >= trial) {
						result += bit;
						sq -= trial;
					}
					bit >>= 1;
					if (--shift < 0) {
						return result;
					}
				}
			}
			// Otherwise the root is built bit by bit from bit 30 down to bit 8, doubling the
			// remainder each step, then shifted right by 12.
			result = (int) sq;
			if (result != 0 && result != 256) {
				long rem = result;
				long root = 0L;
				for (long bit = 1073741824L; bit >= 256L; bit >>= 1) {
					long trial = root + bit;
					if (rem >= trial) {
						rem -= trial;
						root = trial + bit;
					}
					rem <<= 1;
				}
				result = (int) (root >> 12);
			}
		} else {
			result = (int) sq;
		}
		return result;
	}

	/**
	 * Item 0 becomes the table; item 1 is read and discarded before the stream is closed.
	 */
	static void loadSinTable(String fname) {
		openSection(fname);
		sin_tab = (int[]) loadItem(0);
		loadItem(1);
		closeStream();
	}

	/**
	 * Uses the identity sin(a) = cos(90° − a).
	 */
	static int fixedSin(int angle) {
		return fixedCos(angle90 - angle);
	}

	/**
	 * Angles are in 1/256 turns; taking the absolute value works because cosine is even, and
	 * masking with 255 wraps whole turns. Only the first quarter is tabled, so sin_tab needs 65
	 * entries; angle 160 reads −sin_tab[32], and −300 wraps to 44 and reads sin_tab[44].
	 */
	static int fixedCos(int angle) {
		int a = angle < 0 ? -angle : angle;
		int i = angle360 - 1 & a;
		int v;
		if (i <= angle90) {
			v = sin_tab[i];
		} else if (i < angle180) {
			v = -sin_tab[angle180 - i];
		} else if (i <= angle270) {
			v = -sin_tab[i - angle180];
		} else {
			v = sin_tab[angle360 - i];
		}
		return v;
	}

	static final int abs(int v) {
		return Math.abs(v);
	}

	static void openArchive(String name) throws CursorException {
		archive = Archive.open(name, true);
	}

	/**
	 * Replaces any existing mapping for rawCode in the primary table.
	 */
	public static void putKeyMapping(int rawCode, int mappedKey) {
		Integer kr = new Integer(rawCode);
		Hashtable keys = _KEYS_;
		if ((Integer) keys.get(kr) != null) {
			keys.remove(kr);
		}
		keys.put(kr, new Integer(mappedKey));
	}

	static final int min(int a, int b) {
		return Math.min(a, b);
	}

	/**
	 * True while the key is down, from the frame it was pressed.
	 */
	public static boolean isPositive(int slot) {
		return flags[slot] > 0;
	}

	/**
	 * Quadratic Bézier weighting with weights (1−t)², 2(1−t)t and t², scaled by 65536; the start
	 * weight is multiplied by 0 since the curve starts at the origin.
	 */
	private static int fixedDot(int start, int control, int end, int mixed, int invSq, int tSq) {
		return (invSq * 0 + (control << 1) * mixed + end * tSq) / 65536;
	}

	// Stores the intersection point in hx/hy; returns 1 on hit, 0 on miss, -1 for parallel segments.
	static int segmentsIntersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		// Rejects early when the x extents of the two segments do not overlap; x2 is replaced by
		// the larger x so the test compares min and max.
		int dx1 = x2 - x1;
		int dx2 = x3 - x4;
		int minX;
		if (dx1 < 0) {
			minX = x2;
			x2 = x1;
		} else {
			minX = x1;
		}
		if (dx2 > 0) {
			if (x2 < x4 || x3 < minX) {
				return 0;
			}
		} else if (x2 < x3 || x4 < minX) {
			return 0;
		}
		int dy1 = y2 - y1;
		int dy2 = y3 - y4;
		int minY;
		if (dy1 < 0) {
			minY = y2;
			y2 = y1;
		} else {
			minY = y1;
		}
		if (dy2 > 0) {
			if (y2 < y4 || y3 < minY) {
				return 0;
			}
		} else if (y2 < y3 || y4 < minY) {
			return 0;
		}
		int ox = x1 - x3;
		int oy = y1 - y3;
		// num/den and num2/den are the crossing positions along each segment; both must lie in
		// 0..den, checked against the sign of den so no division is needed.
		int num = dy2 * ox - dx2 * oy;
		int den = dx2 * dy1 - dy2 * dx1;
		if (den > 0) {
			if (num < 0 || num > den) {
				return 0;
			}
		} else if (num > 0 || num < den) {
			return 0;
		}
		int num2 = dx1 * oy - ox * dy1;
		if (den > 0) {
			if (num2 < 0 || num2 > den) {
				return 0;
			}
		} else if (num2 > 0 || num2 < den) {
			return 0;
		}
		int result;
		// den is 0 only for parallel segments, which get here only when both numerators are also
		// 0, meaning collinear overlapping segments.
		if (den == 0) {
			result = -1;
		} else {
			// Adds half of den with the quotient's sign so the division rounds half away from
			// zero. (0,0)-(4,4) against (0,4)-(4,0) gives num −16, den −32 and the hit (2,2).
			int ddd = dx1 * num;
			hx = ((sign(ddd, den) ? den >> 1 : -den >> 1) + ddd) / den + x1;
			int ddd2 = num * dy1;
			hy = ((sign(ddd2, den) ? den >> 1 : -den >> 1) + ddd2) / den + y1;
			result = 1;
		}
		return result;
	}

	/**
	 * Indexes past the end give "", as does a decoding failure.
	 */
	static String getText(int index) {
		String s;
		if (index >= textData.length) {
			s = "";
		} else {
			s = "";
			try {
				s = new String(textData[index], "UTF-8");
			} catch (Exception e) {
			}
		}
		return s;
	}

	static final void setColor(int color) {
		graphics.setColor(color);
	}

	/**
	 * Highest slot pressed this frame, or -1.
	 */
	public static int getJustPressedKey() {
		int i = slotCount;
		while (--i >= 0) {
			if (flags[i] == 1) {
				return i;
			}
		}
		return -1;
	}

	// Reads a typed array: header low bits give the type, bit 3 a 16-bit length, high nibble the element size.
	private static Object readArray(InputStream stream) {
		int i = 0;
		Object result;
		try {
			int header = readCountedByte(stream);
			int elementSize = header >> 4;
			int type = header & 7;
			int length;
			if ((header & 8) != 0) {
				length = readCountedShort(stream);
			} else {
				length = readCountedByte(stream);
			}
			switch (type) {
			case 0: {
				byte[] bs = new byte[length];
				result = bs;
				for (; i < length; i++) {
					bs[i] = (byte) readCountedByte(stream);
				}
				break;
			}
			case 1: {
				short[] ss = new short[length];
				result = ss;
				// Element size 0 stores sign-extended bytes.
				if (elementSize == 0) {
					for (; i < length; i++) {
						ss[i] = (byte) readCountedByte(stream);
					}
					break;
				}
				for (; i < length; i++) {
					ss[i] = (short) readCountedShort(stream);
				}
				break;
			}
			case 2: {
				int[] is = new int[length];
				result = is;
				if (elementSize == 0) {
					for (; i < length; i++) {
						is[i] = (byte) readCountedByte(stream);
					}
					break;
				}
				if (elementSize == 1) {
					for (; i < length; i++) {
						is[i] = (short) readCountedShort(stream);
					}
					break;
				}
				for (; i < length; i++) {
					is[i] = readCountedInt(stream);
				}
				break;
			}
			// Types 3 to 7 are nested arrays: type & 3 picks byte, short or int, element size 2
			// makes rows of one-dimensional arrays and any other size adds a level, and each
			// element is read by recursion.
			default: {
				Object[] os;
				switch (type & 3) {
				case 0:
					if (elementSize == 2) {
						os = new byte[length][];
					} else {
						os = new byte[length][][];
					}
					break;
				case 1:
					if (elementSize == 2) {
						os = new short[length][];
					} else {
						os = new short[length][][];
					}
					break;
				default:
					if (elementSize == 2) {
						os = new int[length][];
					} else {
						os = new int[length][][];
					}
					break;
				}
				result = os;
				for (; i < length; i++) {
					os[i] = readArray(stream);
				}
				break;
			}
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Decodes one-, two- and three-byte UTF-8 sequences; any other lead byte or a truncated or
	 * malformed sequence returns "" for the whole string. C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
	 */
	private static String decodeUtf8(byte[] bs, int start, int len) {
		char[] cs = new char[len];
		int pos = start;
		int count = 0;
		String s;
		while (pos < start + len) {
			if ((bs[pos] & 0x80) == 0) {
				cs[count] = (char) bs[pos];
				pos++;
				count++;
				continue;
			}
			if ((bs[pos] & 0xe0) == 192 && pos + 1 < start + len && (bs[pos + 1] & 0xc0) == 128) {
				cs[count] = (char) ((bs[pos] & 0x1f) << 6 | bs[pos + 1] & 0x3f);
				pos += 2;
				count++;
				continue;
			}
			if ((bs[pos] & 0xe0) != 224 || pos + 2 >= start + len || (bs[pos + 1] & 0xc0) != 128 || (bs[pos + 2] & 0xc0) != 128) {
				s = "";
				return s;
			}
			cs[count] = (char) ((bs[pos] & 0xf) << 12 | (bs[pos + 1] & 0x3f) << 6 | bs[pos + 2] & 0x3f);
			pos += 3;
			count++;
		}
		s = new String(cs, 0, count);
		return s;
	}

	/**
	 * Creates the generator on first use; random is assigned only here, so nextRandom needs this
	 * to run first.
	 */
	static final void setSeed(long seed) {
		if (random == null) {
			random = new Random(seed);
		} else {
			random.setSeed(seed);
		}
	}

	/**
	 * readArray counts bytes in readCount rather than test_pos, so that count is added afterwards
	 * to keep seekFrame's position right.
	 */
	static Object loadItem(int item) {
		seekFrame(item);
		readCount = 0;
		Object obj = readArray(my_stream);
		test_pos += readCount;
		return obj;
	}

	/**
	 * Maps a LOC_ index to its two-letter code, or null for any other value.
	 */
	static String getGenreCode(int id) {
		String code;
		switch (id) {
		case LOC_EN:
			code = s_LangEN;
			break;
		case LOC_DE:
			code = s_LangDE;
			break;
		case LOC_FR:
			code = s_LangFR;
			break;
		case LOC_IT:
			code = s_LangIT;
			break;
		case LOC_ES:
			code = s_LangES;
			break;
		case LOC_BR:
			code = s_LangBR;
			break;
		case LOC_PT:
			code = s_LangPT;
			break;
		case LOC_JP:
			code = s_LangJP;
			break;
		case LOC_CN:
			code = s_LangCN;
			break;
		case LOC_KR:
			code = s_LangKR;
			break;
		case LOC_RU:
			code = s_LangRU;
			break;
		case LOC_TR:
			code = s_LangTR;
			break;
		case LOC_PL:
			code = s_LangPL;
			break;
		case LOC_CZ:
			code = s_LangCZ;
			break;
		default:
			code = null;
			break;
		}
		return code;
	}

	/**
	 * Uses the decoded _strs once loadConstAll has built it, else decodes from chars with the
	 * current encoding; empty entries and failures yield null.
	 */
	static String getChar(int index) {
		String s = null;
		if (_strs != null) {
			s = _strs[index];
		} else {
			try {
				int len = _offsets[index + 1] - _offsets[index];
				if (len != 0) {
					s = !encoding.equals("UTF-8") ? new String(chars, _offsets[index], len, encoding) : decodeUtf8(chars, _offsets[index], len);
				}
			} catch (Exception e) {
			}
		}
		return s;
	}

	protected static void stop() {
		gameState = -1;
	}

	/**
	 * Clears both the live key state and the snapshot, and does nothing before both arrays exist.
	 */
	public static void resetFlags() {
		if (flags != null && SOFT_K0 != null) {
			for (int i = 0; i < slotCount; i++) {
				flags[i] = 0;
				SOFT_K0[i] = 0;
			}
		}
	}

	/**
	 * Also resets test_pos, so the next stream counts from zero.
	 */
	static void closeStream() {
		if (my_stream != null) {
			try {
				my_stream.close();
			} catch (Exception e) {
			}
			my_stream = null;
		}
		test_pos = 0;
	}

	// No touch reaches this loop (the on-screen pad sends keys), so no touch is ever down.
	static int touchIndex() {
		return -1;
	}

	/**
	 * Highest slot released this frame, or -1.
	 */
	public static int getReleasedKey() {
		int i = slotCount;
		while (--i >= 0) {
			if (flags[i] < 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts every call in test_pos so the tracked position stays aligned with the offsets.
	 */
	static int readByte() {
		int b = 0;
		try {
			b = my_stream.read();
		} catch (Exception e) {
		}
		test_pos++;
		return b;
	}

	/**
	 * Little-endian: the first byte is the low byte.
	 */
	static int readShort() {
		return readByte() & 0xff | (readByte() & 0xff) << 8;
	}

	// Reads the item offset table of the current section.
	private static void readOffsets() {
		int count;
		// The last section runs up to packItemCount; with 10 items and starts {0, 6}, section 0
		// has 6 items and section 1 has 4. One extra offset is read so each item's end is the next
		// entry.
		if (currentSection == sectionCount - 1) {
			count = packItemCount - sectionStarts[currentSection];
		} else {
			count = sectionStarts[currentSection + 1] - sectionStarts[currentSection];
		}
		itemOffsets = new int[count + 1];
		for (int i = 0; i < count + 1; i++) {
			itemOffsets[i] = readByte() & 0xff | (readByte() & 0xff) << 8 | ((readByte() & 0xff) << 16 | (readByte() & 0xff) << 24);
		}
	}

	/**
	 * Unknown codes, and any code before the tables exist, map to slot 0.
	 */
	private static byte mapKey(int key) {
		Integer i = new Integer(key);
		Integer km = null;

		if (_KEYS_ == null) {
			return 0;
		}
		km = (Integer) _KEYS_.get(i);
		if (km != null) {
			return km.byteValue();
		} else {
			km = (Integer) _ALT_KEYS_.get(i);
		}

		return km != null ? km.byteValue() : 0;
	}

	static void releaseArchive() {
		if (archive != null) {
			try {
				Archive.closeAll();
			} catch (Exception ex) {
			}
			archive = null;
		}
	}

	/**
	 * Counts only bytes actually returned, not the end-of-stream marker.
	 */
	private static int readCountedByte(InputStream stream) throws IOException {
		int read = stream.read();
		if (read >= 0) {
			readCount++;
		}
		return read;
	}

	void registerHost() {
		if (ClassicControls.getGameView() != this) {
			view.setGameView((Screen) this);
		}
	}

	/**
	 * Allocates exactly the size left after the first byte that seekFrame consumed.
	 */
	static byte[] loadBytes(int item) {
		byte[] bs = new byte[seekFrame(item)];
		readStream(bs, bs.length);
		return bs;
	}

	static void clearStrings() {
		if (_strs != null) {
			for (int i = 0; i < _num_strings; i++) {
				_strs[i] = null;
			}
			_strs = null;
		}
		_offsets = null;
		chars = null;
		_num_strings = 0;
	}

	private static int readCountedShort(InputStream stream) throws IOException {
		return readCountedByte(stream) & 0xff | (readCountedByte(stream) & 0xff) << 8;
	}

	private static int readCountedInt(InputStream stream) throws IOException {
		return readCountedByte(stream) & 0xff | (readCountedByte(stream) & 0xff) << 8 | ((readCountedByte(stream) & 0xff) << 16 | (readCountedByte(stream) & 0xff) << 24);
	}

	/**
	 * Signed little-endian 16-bit value: bytes 0x34, 0x12 give 0x1234.
	 */
	static short getShort(byte[] bs, int offset) {
		int lo = bs[offset] & 0xff;
		return (short) ((bs[offset + 1] & 0xff) << 8 | lo);
	}

	/**
	 * Fixed-point dot product, with each product rescaled and rounded separately.
	 */
	static int dot(int ax, int ay, int bx, int by) {
		return fixedMul(ax, bx) + fixedMul(ay, by);
	}

	/**
	 * Format: a 32-bit count N, then N 32-bit end offsets (the first start is 0), then the bytes.
	 * Returns the bytes read, 4 × (N + 1) plus the text, for the caller to add to test_pos.
	 */
	private static int loadStrings(InputStream stream) {
		try {
			_offsets = new int[(_num_strings = readCountedInt(stream)) + 1];
			for (int i = 1; i < _num_strings + 1; i++) {
				_offsets[i] = readCountedInt(stream);
			}
			chars = new byte[_offsets[_num_strings]];
			readBytes(stream, chars, chars.length);
		} catch (Exception e) {
		}
		return chars.length + (_num_strings + 1 << 2);
	}

	// Quadratic curve from the origin through a control point to an end point, t in 1/256 units.
	static void computeAreaTerms(int cx, int cy, int cz, int ex, int ey, int ez, int t) {
		// t is in 1/256 units, so at t = 128 both mixed and tSq are 16384 and each term is (2c +
		// e) / 4; c = 100 and e = 200 give 100.
		int tSq = t * t;
		int inv = 256 - t;
		int invSq = inv * inv;
		int mixed = inv * t;
		areaw = fixedDot(0, cx, ex, mixed, invSq, tSq);
		areah = fixedDot(0, cy, ey, mixed, invSq, tSq);
		areaxy = fixedDot(0, cz, ez, mixed, invSq, tSq);
	}

	/**
	 * Advances test_pos by the requested length.
	 */
	static int readStream(byte[] buf, int len) {
		int off = 0;
		int remaining = len;
		while (remaining > 0) {
			try {
				int read = my_stream.read(buf, off, remaining);
				remaining -= read;
				off += read;
				continue;
			} catch (Exception e) {
			}
			break;
		}
		test_pos += len;
		return len;
	}

	static final void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}

	static final void drawRect(int x, int y, int w, int h) {
		graphics.drawRectOutline(x, y, w, h);
	}

	public static boolean isAnyFlagUnset() {
		return flags[6] <= 0;
	}

	/**
	 * Returns a value from min up to but not including max, and equal bounds return max; for 5 and
	 * 10, 5 + |n| % 5 gives 5 to 9.
	 */
	static int nextRandom(int min, int max) {
		if (max != min) {
			int n = random.nextInt();
			max = min + (n < 0 ? -n : n) % (max - min);
		}
		return max;
	}

	static final void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	static int fixedAdd(int a, int b) {
		return (int) ((long) a + b);
	}

	static final void fillArc(int a, int b, int c, int d, int e, int f) {
		graphics.fillArc(a, b, c, d, e, f);
	}

	static final void drawArc(int a, int b, int c, int d, int e, int f) {
		graphics.strokeArc(a, b, c, d, e, f);
	}

	// Loads the strings of the given item and appends those of item 0 after them.
	static void loadConstAll(String fname, int offset) {
		// Clearing leaves _strs null, so the getChar calls at the end decode from the merged
		// buffer rather than an older cache.
		clearStrings();
		openSection(fname);
		seekFrame(offset);
		test_pos += loadStrings(my_stream);

		// Keeps the first table before clearStrings drops the fields.
		int oldNum = _num_strings;
		int oldOffsets[] = _offsets;
		byte oldChars[] = chars;

		clearStrings();
		seekFrame(0);
		test_pos += loadStrings(my_stream);
		int newNum = _num_strings;
		int newOffsets[] = _offsets;
		byte newChars[] = chars;

		// Shifts the second table's end offsets past the first table's bytes: first {0, 3, 5} and
		// second {0, 4} become second {0, 9}, merged {0, 3, 5, 9} over 9 bytes.
		for (int i = 1; i < newNum + 1; i++) {
			newOffsets[i] += oldOffsets[oldNum];
		}

		clearStrings();
		closeStream();

		_num_strings = oldNum + newNum;
		_offsets = new int[_num_strings + 1];

		// The first table is copied whole, leading 0 included; the second skips its leading 0
		// because the first table's last offset already marks that start.
		System.arraycopy(oldOffsets, 0, _offsets, 0, oldOffsets.length);
		System.arraycopy(newOffsets, 1, _offsets, oldOffsets.length, newOffsets.length - 1);

		chars = new byte[_offsets[_num_strings]];

		System.arraycopy(oldChars, 0, chars, 0, oldChars.length);
		System.arraycopy(newChars, 0, chars, oldChars.length, newChars.length);

		// Decodes every string once, then drops the raw buffers so only _strs remains.
		String mm[] = new String[_num_strings];

		for (int i = 0; i < _num_strings; i++) {
			mm[i] = getChar(i);
		}

		_strs = mm;
		_offsets = null;
		chars = null;
	}

	static final void setClip(int x, int y, int w, int h) {
		graphics.setClipRegion(x, y, w, h);
	}

	/**
	 * A key already held ignores repeats, and a release no frame has seen yet is replaced by a
	 * fresh press, so the state becomes 1.
	 */
	@Override
	protected final void onKeyDown(int keyCode) {
		byte i = mapKey(keyCode);
		if (SOFT_K0 != null && SOFT_K0[i] <= 0) {
			if (SOFT_K0[i] < 0) {
				SOFT_K0[i] = 0;
			}
			if (SOFT_K0[i] < MAX_KEY_STATE) {
				SOFT_K0[i]++;
			}
		}
	}

	@Override
	protected final void onKeyUp(int keyCode) {
		// Negating keeps the held frame count while marking the release for the next frame.
		byte i = mapKey(keyCode);
		if (SOFT_K0 != null && SOFT_K0[i] > 0) {
			SOFT_K0[i] = (byte) -SOFT_K0[i];
		}
	}

	/**
	 * Sound failures are ignored so the pause flag stays set.
	 */
	protected void pause() {
		isPaused = true;
		try {
			SoundPlayer.stopAll();
			SoundPlayer.processQueue();
		} catch (Exception e) {
		}
	}

	/**
	 * Called once per frame from drawFrame with graphics set to that frame's painter, which the
	 * drawing helpers here use.
	 */
	abstract void paint();

	protected void resume() {
		if (isPaused) {
			// Restarting every clock at now keeps the first frame after resuming from counting the
			// pause as elapsed time; input is cleared so keys held across the pause are ignored.
			long now = System.currentTimeMillis();
			currentTime = now;
			oldTime = now;
			lastPaint = now;
			isPaused = false;
			registerHost();
			needsRepaint = true;
			invalidateView();
			resetFlags();
		}
	}

	@Override
	public final void onFocusLost() {
		pause();
	}

	@Override
	public final void onFocusGained() {
		resume();
	}

	@Override
	public final void drawFrame(CanvasPainter g) {
		// Skips while paused, while a frame is in progress, or before the loop has started.
		if (!isPaused && !isPainting) {
			isPainting = true;
			if (gameState != -1) {
				// Snapshot then advance: a released slot returns to 0 after one frame, and a held
				// one counts up to MAX_KEY_STATE.
				for (int i = 0; i < slotCount; i++) {
					flags[i] = SOFT_K0[i];
					if (SOFT_K0[i] != 0) {
						if (SOFT_K0[i] < 0) {
							SOFT_K0[i] = 0;
						} else if (SOFT_K0[i] < MAX_KEY_STATE) {
							SOFT_K0[i]++;
							// soft keys count as released right after one frame
							if (i >= 18) {
								SOFT_K0[i] = (byte) -SOFT_K0[i];
							}
						}
					}
				}
				// Counts down with the previous frame's deltaMs, since deltaMs is updated below.
				if (delay_1s > 0) {
					if (delay_1s != Integer.MAX_VALUE) {
						delay_1s -= deltaMs;
					}
					resetFlags();
				}
			}
			// Clamped to 0..1000 ms so a clock jump or long stall does not feed a huge step into
			// paint.
			if ((deltaMs = (int) ((currentTime = System.currentTimeMillis()) - oldTime)) < 0) {
				deltaMs = 0;
			}
			if (deltaMs > 1000) {
				deltaMs = 1000;
			}
			oldTime = currentTime;
			isTimeMeasured += deltaMs;
			frames++;
			try {
				graphics = g;
				paint();
			} catch (Exception e) {
				// Any exception in paint stops the game, which ends run.
				gameState = -1;
			}
			needsRepaint = false;
			isPainting = false;
		}
	}

	/**
	 * The loop runs only once gameState has been set to zero or more, since the constructor leaves
	 * it at -1.
	 */
	@Override
	public void run() {
		try {
			registerHost();
			isPainting = false;
			while (gameState >= 0 && instance == this) {
				if (!isPaused) {
					invalidateView();
					long t = System.currentTimeMillis();
					// Guards against the clock moving backwards; the sleep fills the rest of the
					// 40 ms period, 25 ms if 15 ms have passed, and lasts at least 1 ms.
					lastPaint = Math.min(lastPaint, t);
					try {
						Thread.sleep(Math.max(1L, delay_t - (t - lastPaint)));
					} catch (Exception e) {
					}
					lastPaint = System.currentTimeMillis();
					continue;
				}
				// While paused, polls every millisecond without painting.
				lastPaint = Math.min(lastPaint, System.currentTimeMillis());
				try {
					Thread.sleep(1L);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			gameState = -1;
		}

		// Runs once the loop ends through stop, a paint failure or an exception; a loop that a
		// newer engine has replaced leaves that engine's state alone.
		if (instance == this) {
			// Only the current instance clears shared input and text and ends the app.
			flags = null;
			SOFT_K0 = null;
			textData = null;
			midlet.notifyDestroyed();
		}
	}
}
