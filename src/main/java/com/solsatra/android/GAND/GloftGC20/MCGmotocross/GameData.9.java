package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.bn;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class GameData extends a.a.b.c implements Constants, Runnable {

	private static Object[] objects;
	private static int count;
	static int screenId;
	public static int levelIndex;

	private static int currentState2;

	private static int idleTicks;
	private static int actionCount;
	private static int score2;
	private static int score;

	private static int[] inputBuffer;
	private static int[][] levelTable;

	public static byte mode;

	private static boolean trailLoaded;
	private static byte[] bestScores;

	private static int langIndex;

	private static int[] commandArgs;
	private static int clipX;
	private static int clipY;

	/**
	 * Trail2D 读存档
	 */
	private static void loadTrail() {
		// The flag is set before reading, so a failed or reset load is never retried by a later
		// call.
		if (!trailLoaded) {
			trailLoaded = true;
			byte[] buf = readArchiveBytes("Trail2D");
			// The record must be exactly 4096 bytes. Any other size is replaced by a zero-filled
			// record and the game restarts.
			if (buf == null || buf.length != 1 << 12) {
				saveRecord("Trail2D", new byte[1 << 12]);
				restartGame();
				return;
			}

			GameUtil.setBuffer(buf);
			int g = GameUtil.readShortBuf();
			// A version of 0, as a zero-filled record reads, restarts without rewriting the
			// record. Any version other than 11 is overwritten with a blank record.
			if (g == 0) {
				GameUtil.setBuffer(null);
				restartGame();
				return;
			}

			if (11 != g) {
				GameUtil.setBuffer(null);
				saveRecord("Trail2D", new byte[1 << 12]);
				restartGame();
				return;
			}

			// The fields below must stay in this exact order and width. A change to one, or to an
			// array length, shifts every field after it.
			score2 = 0;
			for (int x = 0; x < bestScores.length; ++x) {
				// Bytes above 127 come back negative and are left out of score2.
				bestScores[x] = (byte) GameUtil.readByteBuf();
				if (bestScores[x] > 0) {
					score2 += bestScores[x];
				}
			}

			actionCount = GameUtil.readIntBuf();
			for (int i = 0; i < 6; i++) {
				for (int x = 0; x < 5; ++x) {
					for (int j = 0; j < cellFlags[i][x].length; j++) {
						cellFlags[i][x][j] = (byte) GameUtil.readByteBuf();
					}
				}
			}

			langIndex = GameUtil.readByteBuf();
			for (int x = 0; x < 5; ++x) {
				for (int j = 0; j < countBits[x].length; ++j) {
					countBits[x][j] = (byte) GameUtil.readByteBuf();
				}
			}

			jumpTarget = GameUtil.readByteBuf();
			defaultSlot = GameUtil.readByteBuf();
			mode = (byte) GameUtil.readByteBuf();
			idleTicks = GameUtil.readIntBuf();
			// The high word is read first; both words are masked to 32 unsigned bits so a negative
			// low word cannot sign-extend over the high word. For example, high 1 and low -1 give
			// 0x1FFFFFFFF, which is 8589934591.
			elapsedMs = ((long) (GameUtil.readIntBuf() & 0xffffffffL) << 32) | (0xffffffffL & (long) GameUtil.readIntBuf());
			pathIndex = GameUtil.readIntBuf();
			// two bytes that are read and not used
			GameUtil.readByteBuf();
			GameUtil.readByteBuf();
			flagB = 0 != GameUtil.readByteBuf();
			failCount = GameUtil.readIntBuf();

			flagC = 0 != GameUtil.readByteBuf();

			currentState2 = GameUtil.readIntBuf();
		}
	}

	private static void autoSave() {
		saveState(false);
	}

	//呼吸灯渐变
	private static void updateBanner() {
		if (banner != null) {
			int i = fadeMax;
			// Ticks 0-4 fade in as fadeMax*tick/4; with fadeMax 255 and tick 2 that gives 127.
			// Ticks 5-24 hold at full value, and ticks 25-28 fade back out.
			if (fadeTick <= 4) {
				fadeAlpha = i * fadeTick / 4;
			} else if (fadeTick <= 24) {
				fadeAlpha = i;
			} else if (fadeTick <= 24 + 4) {
				int j = fadeTick - 4 - 20;
				// At the fourth fade-out tick the banner is cleared and the tick is reset. The
				// increment below still runs, so fadeTick ends at 1, not 0.
				if (4 == j) {
					banner = null;
					fadeTick = 0;
				}
				fadeAlpha = i * (4 - j) / 4;
			} else {
				banner = null;
			}
			fadeTick++;
		}
	}

	private static void drawBanner() {
		if (screenId != 27 && screenId != 39) {
			return;
		}
		if (null == banner) {
			return;
		}
		setSlot(2, 0);
		drawStringInLayer(2, banner, fadeAlpha, 320 >> 2, 24);
	}

	private static void drawOverlay() {
		bn saved = graphics;
		graphics = null;

		if (screenId == 26) {
			processPending();
		}

		((bn) null).a(null, 0, 0, 0);
		fillScreenRect(null, 0, 0, 240, 320, -553648128);
		((bn) null).a(null, 0, 0, 0);

		graphics = saved;
	}

	//消息动画更新
	private static void updateParticles() {
		if (itemCount2 == 0) {
			return;
		}

		// Each timer drops by one per tick, by two when more than three items are queued, and by
		// three when more than six are queued, so a long queue drains faster.
		for (int i = 0; i < itemCount2; i++) {
			textTimes[i]--;
			if (itemCount2 > 3) {
				textTimes[i] -= 1;
			}
			if (itemCount2 > 6) {
				textTimes[i] -= 1;
			}
			int j = textTimes[i];
			switch (itemStates[i]) {
				case 0:
					if (j <= 0) {
						itemStates[i] = 1;
						textTimes[i] = 25;
						alphaArr[i] = 77;
						labelColor[i] = 255;
						// Only the last item keeps the 25-tick hold. Earlier items get a zero
						// timer and, through i--, are visited again in this same pass, so they
						// reach state 2 and add their score at once.
						if (i != itemCount2 - 1) {
							textTimes[i] = 0;
						}
						if (textTimes[i] <= 0) {
							// Stepping back makes the loop run this index again instead of moving
							// on to the next item.
							i--;
						}
						break;
					}
					alphaArr[i] = GameUtil.lerp(j, 14L, 77, 77 + 28);
					if (j <= 14) {
						labelColor[i] = 255;
					} else {
						labelColor[i] = 0;
					}
					break;
				case 1:
					if (j <= 0 || i != itemCount2 - 1) {
						itemStates[i] = 2;
						textTimes[i] = 14;
						switch (itemTypes[i]) {
							case 1:
								// Type 1 adds value times count when the count is positive and the
								// bare value otherwise. The score is added once, on entering state
								// 2.
								if (itemCounts[i] > 0) {
									score += itemValues[i] * itemCounts[i];
								} else {
									score += itemValues[i];
								}
								break;
							case 2:
								score += itemValues[i];
								break;
						}
					}
					break;
				case 2:
					if (j <= 0) {
						for (int k = 0; k < objects.length; k++) {
							GameUtil.removeElement(i, itemCount2, objects[k]);
						}
						itemCount2--;
						// The arrays in objects were shifted down over index i, so stepping back
						// keeps the next item from being skipped.
						i--;
						break;
					}
					alphaArr[i] = GameUtil.lerp(j, 14L, 49, 49 + 28);
					labelColor[i] = GameUtil.lerp(j, 14L, 0, 255);
					break;
			}
		}
		// The total is capped at 9999 after every pass.
		score = Math.min(9999, score);
		return;
	}

	public static int computeRatio(int i, int i2) {
		int cos = computeAngle(i, i2);
		int sin = cosineFixed(cos);
		int cos2 = sineFixed(cos);
		if (Math.abs(sin) >= Math.abs(cos2)) {
			// The divisor is whichever of the two values has the larger magnitude, and the result
			// carries 8 fractional bits.
			return (i2 << 8) / sin;
		}
		return (i << 8) / cos2;
	}

	private static int readShort(InputStream inputStream) throws IOException {
		// This reads low byte first with no sign extension, giving 0..65535; the bytes 0x34, 0x12
		// give 4660.
		return (readUnsignedByte(inputStream) & 255) | ((readUnsignedByte(inputStream) & 255) << 8);
	}

	static final void drawRect(bn g, int x, int y, int w, int h) {
		g.aE(x, y, w, h);
	}

	// Reads the level records; each starts with an opcode byte followed by a header and opcode-specific fields.
	private static void loadLevelData(byte[] bs) {
		try {
			// The three base entities are created before any record, each with a zeroed five-int
			// argument array.
			int[] base = new int[5];
			baseEntity = Entity.create(13, base);
			commandArgs[3] = 1;
			Entity.create(20, base);
			Entity.create(21, base);
			int i = 0;
			while (i < bs.length) {
				int code = bs[i] & 0xff;
				int size;
				// Only code 234 has a variable size, taken from the byte data at offset i+7. Every
				// args array gets four slots beyond the entry size.
				if (code == 234) {
					size = lookupEntry(code) + (chunkSize(bs, i + 7) - mapCodeToType(code));
				} else {
					size = lookupEntry(code);
				}
				size += 4;
				int[] args = new int[size];
				switch (code) {
					case 201: {
						int p = readShortValues(bs, i, args);
						// Opcode 201 keeps args[4] and args[9] as signed bytes, while the other
						// opcodes mask bytes to 0..255.
						args[4] = (short) bs[p];
						p += 1;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = (short) bs[p];
						p += 1;
						args[10] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 202: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = (short) (bs[p] & 0xff);
						p += 1;
						// This field is stored multiplied by 1000, as are the same fields of
						// opcodes 233 and 240.
						args[10] = readShortLE(bs, p) * 1000;
						i = p + 2;
						break;
					}
					case 203: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = (short) (bs[p] & 0xff);
						i = p + 1;
						break;
					}
					case 204: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = (short) (bs[p] & 0xff);
						p += 1;
						args[10] = readShortLE(bs, p);
						p += 2;
						args[11] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 205: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = (short) (bs[p] & 0xff);
						p += 1;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = readShortLE(bs, p);
						p += 2;
						args[10] = readShortLE(bs, p);
						p += 2;
						args[11] = readShortLE(bs, p);
						p += 2;
						args[12] = readShortLE(bs, p);
						p += 2;
						// The value is scaled by 256 and then divided by 20; 40 becomes 512.
						args[13] = (readShortLE(bs, p) << 8) / 20;
						i = p + 2;
						break;
					}
					case 207: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = (short) (bs[p] & 0xff);
						p += 1;
						args[10] = (short) (bs[p] & 0xff);
						i = p + 1;
						// A value of 1 in args[10] sets both Entity.startRef and Entity.lastRef to
						// this record's args[1].
						if (args[10] == 1) {
							Entity.startRef = args[1];
							Entity.lastRef = args[1];
						}
						break;
					}
					case 209: {
						int p = readShortValues(bs, i, args);
						args[4] = readShortLE(bs, p);
						p += 2;
						args[5] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 210: {
						int p = readShortValues(bs, i, args);
						args[4] = readShortLE(bs, p);
						p += 2;
						args[5] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 225: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = (short) (bs[p] & 0xff);
						i = p + 1;
						break;
					}
					case 230: {
						int p = readShortValues(bs, i, args);
						// The first byte goes to args[6], and the next two go to args[4] and
						// args[5].
						args[6] = (short) (bs[p] & 0xff);
						p += 1;
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						i = p + 1;
						break;
					}
					case 232:
						i = readShortValues(bs, i, args) + mapCodeToType(code);
						break;
					case 233: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = (short) (bs[p] & 0xff);
						p += 1;
						args[7] = (short) (bs[p] & 0xff);
						p += 1;
						args[8] = (short) (bs[p] & 0xff);
						p += 1;
						args[9] = readShortLE(bs, p);
						p += 2;
						args[10] = readShortLE(bs, p);
						p += 2;
						args[11] = (short) (bs[p] & 0xff);
						p += 1;
						args[12] = readShortLE(bs, p);
						p += 2;
						args[13] = readShortLE(bs, p);
						p += 2;
						args[14] = readShortLE(bs, p);
						p += 2;
						args[15] = readShortLE(bs, p) * 1000;
						i = p + 2;
						break;
					}
					case 234: {
						int p = readShortValues(bs, i, args);
						args[4] = readShortLE(bs, p);
						p += 2;
						args[5] = readShortLE(bs, p);
						p += 2;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = (short) (bs[p] & 0xff);
						p += 1;
						args[8] = (short) (bs[p] & 0xff);
						p += 1;
						args[9] = (short) (bs[p] & 0xff);
						p += 1;
						args[10] = (short) (bs[p] & 0xff);
						int slot = 1;
						i = p + 1;
						// a list of sub-entries, each an id byte followed by its own bytes
						for (int n = 0; n < args[10]; n++) {
							int sub = bs[i] & 0xff;
							// Sub-entries fill args from index 11 on: an id, then itemWidthFor(id)
							// bytes. The size computed above must cover them all.
							args[slot + 10] = sub;
							i++;
							slot++;
							for (int m = 0; m < itemWidthFor(sub); m++) {
								args[slot + 10] = bs[i] & 0xff;
								i++;
								slot++;
							}
						}
						break;
					}
					case 235: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = readShortLE(bs, p);
						p += 2;
						args[10] = readShortLE(bs, p);
						p += 2;
						args[11] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 236: {
						int p = readShortValues(bs, i, args);
						args[4] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 237: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 238: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = (short) (bs[p] & 0xff);
						i = p + 1;
						break;
					}
					case 239: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = readShortLE(bs, p);
						p += 2;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					case 240: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = (short) (bs[p] & 0xff);
						p += 1;
						args[7] = readShortLE(bs, p);
						p += 2;
						args[8] = readShortLE(bs, p);
						p += 2;
						args[9] = readShortLE(bs, p);
						p += 2;
						args[10] = readShortLE(bs, p);
						p += 2;
						args[11] = readShortLE(bs, p) * 1000;
						p += 2;
						args[12] = readShortLE(bs, p) * 1000;
						p += 2;
						args[13] = (short) (bs[p] & 0xff);
						p += 1;
						args[14] = (short) (bs[p] & 0xff);
						i = p + 1;
						break;
					}
					case 241: {
						int p = readShortValues(bs, i, args);
						args[4] = (short) (bs[p] & 0xff);
						p += 1;
						args[5] = (short) (bs[p] & 0xff);
						p += 1;
						args[6] = (short) (bs[p] & 0xff);
						p += 1;
						args[7] = readShortLE(bs, p);
						i = p + 2;
						break;
					}
					default:
						// Unknown codes are skipped by mapCodeToType(code)+7 bytes, but are still
						// passed to Entity.create with all-zero args.
						i = mapCodeToType(code) + 7 + i;
						break;
				}
				// A failing record is dropped and parsing goes on. The outer catch stops parsing
				// at the first read error, and the finishing steps below still run.
				try {
					if (code == 232) {
						specialEntity = Entity.create(232, args);
						continue;
					}
					Entity.create(code, args);
				} catch (Exception ignored) {
				}
			}
		} catch (Exception ignored) {
		}
		Entity.finishLoading();
		int x1 = Waypoints.xOf(1);
		int x3 = Waypoints.xOf(3);
		int y1 = Waypoints.yOf(1);
		int y3 = Waypoints.yOf(3);
		// The clip origin is the smaller x and the smaller y of waypoints 1 and 3.
		clipX = x3 >= x1 ? x1 : x3;
		clipY = y3 < y1 ? y3 : y1;
		extraActive = false;
		extraShown = false;
		levelLoaded = true;
		// The extra is enabled only when it isn't disabled and entry 18 of this level's row is not
		// -1.
		if (!extraDisabled && levelTable[levelIndex][18] != -1) {
			extraActive = true;
		}
		Entity.loadFlag = false;
	}

	private static void initSlots(int[] collection) {
		int i = 0;
		// A null collection selects all 14 slots in order. A non-null one leaves count and
		// inputBuffer as they were.
		if (null == collection) {
			for (; i < 14; i++) {
				inputBuffer[i] = i;
			}
			listSelected = true;
			count = 14;
		} else {
			listSelected = false;
		}
		startLevel(11);
	}

	public static boolean hasActive() {
		// A null array, or one with no non-negative entry, reports false.
		if (blockStates != null) {
			for (int i = 0; i < blockStates.length; i++) {
				if (blockStates[i] >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	private static void showMessageA() {
		int h = fonts[1].getWidth() + fonts[1].getHeight();
		// The line count is the box height divided by the line height; with h=20 that is 7 lines.
		startMessage(1, 0, readLevelShortB(), 230, h, 140 / h);
	}

	private static void showMessageB() {
		int h = fonts[1].getWidth() + fonts[1].getHeight();
		startMessage(1, 0, readLevelShortB(), 230, h, 120 / h);
	}

	static int randomRange(int i, int j) {
		if (j == i) {
			return j;
		}
		int abs = Math.abs(random.nextInt());
		// The result lies from i up to j-1. Equal bounds return the bound, which avoids a modulus
		// by zero.
		return i + (abs % (j - i));
	}

	private static int readInt(InputStream inputStream) throws IOException {
		// This reads low byte first, and a top byte of 0x80 or more makes the result negative.
		return (readUnsignedByte(inputStream) & 255) | ((readUnsignedByte(inputStream) & 255) << 8) | ((readUnsignedByte(inputStream) & 255) << 16) | ((readUnsignedByte(inputStream) & 255) << 24);
	}

	static short readShortLE(byte[] bArr, int i) {
		// The cast to short sign-extends, so the bytes 0xFF, 0xFF give -1.
		return (short) ((bArr[i] & 255) | ((bArr[i + 1] & 255) << 8));
	}

	// Wraps the text into its own line list, keeping the shared wrap buffer as it was.
	private static void startMessage(int font, int style, int textId, int width, int height, int maxLines) {
		// The shared wrap buffer is saved and restored around wrapText, so other users of it see
		// no change.
		String[] savedLines = wrappedLines;
		int savedCount = wrappedCount;
		wrappedLines = new String[256];
		wrapText(font, getString(textId), width);
		messageLines = wrappedLines;
		lineCount = wrappedCount;
		wrappedLines = savedLines;
		wrappedCount = savedCount;
		int visible = maxLines > lineCount ? lineCount : maxLines;
		messageFont = font;
		messageStyle = style;
		messageTextId = textId;
		scrollDir = 0;
		scrollDelay = 20;
		visibleLines = visible;
		scrollOffset = 0;
		scrollLimit = 0;
		lineHeight = height;
		// When all lines fit, scrolling is turned off. Otherwise the limit is minus the height of
		// the hidden lines; with 20-pixel lines, 10 lines and 6 visible, it is -80.
		if (lineCount <= visibleLines) {
			scrollDir = -1;
		} else {
			scrollLimit = -lineHeight * (lineCount - visibleLines);
		}
	}

	private static boolean isTimeUp(long ms) {
		return elapsed >= 1500L;
	}

	private static void clearScreen2() {
		graphics.setColor(0);
		fillRectAt(0, 0, 240, 320);
	}

	private static boolean isLeftHeld() {
		return isSelected(10) || isSelected(3);
	}

	private static boolean isRightHeld() {
		return isSelected(12) || isSelected(4);
	}

	private static void resetFlags() {
		commandArgs[3] = 1;
	}

	private static void showMessageC() {
		int h = fonts[1].getWidth() + fonts[1].getHeight();
		// Cursor 0 shows text 1099, and each cursor step moves up by two ids.
		startMessage(1, 0, (choiceCursor << 1) + 1099, 230, h, 120 / h);
	}

	private static String[] messageLines;
	private static Sprite[] fonts;
	static Entity specialEntity;
	static Entity baseEntity;
	private static short[] blockStates;
	private static boolean levelLoaded;
	private static boolean listSelected;
	private static boolean extraActive;
	private static boolean extraShown;
	private static boolean extraDisabled;

	private static byte choiceCursor;
	private static boolean flagC;
	private static int elapsed;
	private static int lineHeight;
	private static int visibleLines;
	private static int lineCount;
	private static int scrollOffset;
	private static int scrollLimit;
	private static int wrappedCount;
	private static int messageTextId;
	private static int messageFont;
	private static int messageStyle;
	private static int scrollDir;
	private static int scrollDelay;

	private static int itemCount2;

	private static int defaultSlot;

	private static int jumpTarget;

	private static int pathIndex;

	private static String[] wrappedLines;

	private static boolean flagB;
	private static int failCount;

	private static String banner;

	public static long elapsedMs;
	private static Random random;

	private static int fadeTick;
	private static int fadeAlpha;

	private static int fadeMax;
	public static bn graphics = null;

	private static byte[][][] cellFlags;

	private static byte[][] countBits;
	private static int[] itemCounts;
	private static byte[] itemStates;
	private static byte[] itemTypes;

	private static int[] alphaArr;
	private static int[] labelColor;
	private static int[] textTimes;
	private static int[] itemValues;
}
