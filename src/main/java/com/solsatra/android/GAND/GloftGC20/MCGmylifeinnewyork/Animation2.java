package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

public final class Animation2
{
	private static int lastDecodedKey;
	private static Animation2[][] cacheOwners;
	private static short[][] cacheEntries;
	public static int textWidth;
	public static int textHeight;
	static int[] pixelBuffer;
	private static int[] cacheSizes;
	private static byte[] indexBuffer;
	private static int boundsMinY;
	private static int[] cachePositions;
	static int savedPalette;
	private static int boundsMaxX;
	private static int boundsMaxY;
	private static short[] wrapInfo;
	private static int[] secondaryPixelBuffer;
	private static int boundsMinX;
	static boolean tempBufferEnabled;
	static byte[] tempBuffer;
	static int textStart;
	static int textEnd;
	static int textMaxLength;
	private static int computeMode;
	private static int[] transformTable;
	private static int[] flipXTable;
	private static int[] flipYTable;
	private static int[] rotateTable;
	static int[] rectBuffer;
	static boolean autoGenerate;
	short[] frameModuleOffsetYShort;
	short[] animFrameStart;
	short[] animFrameOffsetXShort;
	short[] animFrameOffsetYShort;
	int moduleCount;
	int moduleMapping;
	short charMapSize;
	int spriteFlags;
	short[] extraIds;
	byte[] moduleWidthsByte;
	short[] extraOffsets;
	short[] moduleWidthsShort;
	byte[] moduleHeightsByte;
	short[] moduleHeightsShort;
	byte[] frameModuleCountsByte;
	short[] moduleParams;
	byte[] frameRectsByte;
	short[] moduleParamLookup;
	short[] frameModuleCountsShort;
	byte[] extraFlags;
	int textOffsetY;
	short pixelFormat;
	int lineHeight;
	int lineSpacing;
	int spaceWidth;
	BitmapWrapper[][] moduleImages;
	int[] moduleColors;
	byte[] moduleTypes;
	byte[] extraTypes;
	byte[] frameModuleIds;
	short[] frameModuleStart;
	short[] frameRectsShort;
	byte[] frameModuleFlags;
	byte[] frameModuleOffsetXByte;
	byte[] frameModuleOffsetYByte;
	byte[] animFrameCounts;
	byte[] animFrameIds;
	short[] extraRects;
	byte[] animFrameTimes;
	short[] extraTable;
	short[] frameModuleOffsetXShort;
	byte[] animFrameOffsetXByte;
	byte[] animFrameOffsetYByte;
	byte[] animFrameFlags;
	short[][] charMap;
	byte[] imageData;
	public int paletteCount;
	int[][][] moduleRgbCache;
	int paletteColorCount;
	int[] moduleDataOffsets;
	boolean hasAlpha;
	boolean multiplyAlpha;
	int[][] palettes;
	byte[][] moduleData;
	short[][] moduleMappings;
	int currentPalette;
	int dataFlags;
	int paletteMask;
	int runLengthShift;
	private int cacheSlot = -1;
	private int blendSourceA = -1;
	private int blendSourceB = -1;
	private int blendTarget = -1;
	private int blendAlpha = -1;
	boolean underline = false;
	boolean bold = false;
	int scale = -1;

	static
	{
		// PNG signature and chunk markers
		byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
		byte[] ihdrChunk = {73, 72, 68, 82};
		byte[] plteChunk = {80, 76, 84, 69};
		byte[] trnsChunk = {116, 82, 78, 83};
		byte[] idatChunk = {73, 68, 65, 84};
		byte[] iendChunk = {73, 69, 78, 68};
		byte[] ihdrTrueColorAlpha = {8, 6, 0, 0, 0};
		byte[] ihdrIndexed = {8, 3, 0, 0, 0};
		byte[] iendTrailer = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
		byte[] zlibHeader = {120, -100, 1};
		tempBufferEnabled = false;
		tempBuffer = null;
		textStart = -1;
		textEnd = -1;
		textMaxLength = -1;
		computeMode = 0;
		transformTable = new int[]{0, 2, 1, 3, 5, 7, 4, 6};
		flipXTable = new int[]{1, 0, 3, 2, 6, 7, 4, 5};
		flipYTable = new int[]{2, 3, 0, 1, 5, 4, 7, 6};
		rotateTable = new int[]{4, 5, 6, 7, 3, 2, 1, 0};
		rectBuffer = new int[4];
		autoGenerate = true;
	}

	public static void initCacheSlot(int slot, int size)
	{
		if (GameSettings2.useCacheSlots)
		{
			cacheSizes[slot] = size;
			cacheEntries[slot] = new short[size];
			cacheOwners[slot] = new Animation2[size];
			for (int index = 0; index < cacheEntries[slot].length; index++)
			{
				cacheEntries[slot][index] = -1;
			}
		}
	}

	// run-length encodes src into dst and returns the number of bytes written
	static int encodeRle(byte[] src, int srcOffset, int length, byte[] dst, int dstOffset)
	{
		int repeating = 0;
		int count = 0;
		int[] literals = getTempBuffer(null);
		int srcPos = srcOffset - 1;
		byte previous = -1;
		int dstPos = dstOffset;
		while (--length >= 0)
		{
			srcPos++;
			byte current = src[srcPos];
			int nextCount;
			if (repeating == 0)
			{
				if (previous == current)
				{
					if (--count > 0)
					{
						dst[dstPos] = (byte) (count | 0x80);
						int literalPos = -1;
						do
						{
							dstPos++;
							literalPos++;
							dst[dstPos] = (byte) literals[literalPos];
						}
						while (--count > 0);
						dstPos++;
					}
					repeating = 1;
					nextCount = 2;
				}
				else
				{
					if (count == 127)
					{
						dst[dstPos] = (byte) (count | 0x80);
						int literalPos = -1;
						do
						{
							dstPos++;
							literalPos++;
							dst[dstPos] = (byte) literals[literalPos];
						}
						while (--count > 0);
						dstPos++;
						count = 0;
					}
					nextCount = count + 1;
					literals[count] = current;
				}
			}
			else if (previous == current && count != 127)
			{
				nextCount = count + 1;
			}
			else
			{
				int next = dstPos + 1;
				dst[dstPos] = (byte) count;
				dstPos = next + 1;
				dst[next] = previous;
				repeating = 0;
				literals[0] = current;
				nextCount = 1;
			}
			count = nextCount;
			previous = current;
		}
		if (repeating == 0)
		{
			if (count > 0)
			{
				dst[dstPos] = (byte) (count | 0x80);
				int literalPos = -1;
				do
				{
					dstPos++;
					literalPos++;
					dst[dstPos] = (byte) literals[literalPos];
				}
				while (--count > 0);
				dstPos++;
			}
		}
		else
		{
			int next = dstPos + 1;
			dst[dstPos] = (byte) count;
			dstPos = next + 1;
			dst[next] = previous;
		}
		return dstPos - dstOffset;
	}

	static boolean blendColors(int alpha, int count, int[] from, int[] to, int[] out)
	{
		boolean transparent = false;
		while (--count >= 0)
		{
			int color = from[count];
			if ((0xffffff & color) == 16711935)
			{
				out[count] = 16711935;
				transparent = true;
				continue;
			}
			int target = to[count];
			int redBlue = color & 0xff00ff;
			out[count] = redBlue + (((target & 0xff00ff) - redBlue) * alpha >> 8) & 0xff00ff;
			int alphaGreen = color >> 8 & 0xff00ff;
			out[count] = ((target >> 8 & 0xff00ff) - alphaGreen) * alpha + (alphaGreen << 8) & ~0xff00ff | out[count];
			if ((out[count] & ~0xffffff) != -16777216)
			{
				transparent = true;
			}
		}
		return transparent;
	}

	public static int[] getTempBuffer(int[] inUse)
	{
		int[] buffer;
		if (inUse != null && inUse == pixelBuffer)
		{
			if (inUse != null && inUse == secondaryPixelBuffer)
			{
				buffer = null;
			}
			else
			{
				if (secondaryPixelBuffer == null)
				{
					if (GameSettings2.secondaryBufferSize > 0)
					{
						secondaryPixelBuffer = new int[GameSettings2.secondaryBufferSize];
					}
					else
					{
						secondaryPixelBuffer = new int[GameSettings2.pixelBufferSize];
					}
				}
				buffer = secondaryPixelBuffer;
			}
		}
		else
		{
			if (pixelBuffer == null)
			{
				pixelBuffer = new int[GameSettings2.pixelBufferSize];
			}
			buffer = pixelBuffer;
		}
		return buffer;
	}

	private void allocateCache(int palette)
	{
		if (GameSettings2.useRgbCache && (dataFlags & 1) != 0)
		{
			if (moduleRgbCache == null)
			{
				moduleRgbCache = new int[paletteCount][][];
			}
			if (moduleRgbCache[palette] == null)
			{
				moduleRgbCache[palette] = new int[moduleCount][];
			}
		}
		else
		{
			if (moduleImages == null)
			{
				moduleImages = new BitmapWrapper[paletteCount][];
			}
			if (moduleImages[palette] == null)
			{
				moduleImages[palette] = new BitmapWrapper[moduleCount];
			}
		}
	}

	private int readAnimFrameX(int offset)
	{
		return GameSettings2.useShortAnimOffsets ? (int) animFrameOffsetXShort[offset] : (int) animFrameOffsetXByte[offset];
	}

	private int readAnimFrameY(int offset)
	{
		return GameSettings2.useShortAnimOffsets ? (int) animFrameOffsetYShort[offset] : (int) animFrameOffsetYByte[offset];
	}

	private int readFrameModuleX(int offset)
	{
		return GameSettings2.useShortFrameOffsets ? (int) frameModuleOffsetXShort[offset] : (int) frameModuleOffsetXByte[offset];
	}

	private int readFrameModuleY(int offset)
	{
		return GameSettings2.useShortFrameOffsets ? (int) frameModuleOffsetYShort[offset] : (int) frameModuleOffsetYByte[offset];
	}

	private int findModuleParams(int module)
	{
		if (this.moduleParamLookup != null)
		{
			for (int index = 0; index < this.moduleParamLookup.length; index += 2)
			{
				if (this.moduleParamLookup[index] == module)
				{
					short[] lookup = this.moduleParamLookup;
					index++;
					return lookup[index];
				}
			}
		}
		return -1;
	}

	public static void freeCacheSlot(int slot)
	{
		if (GameSettings2.useCacheSlots)
		{
			cacheEntries[slot] = null;
			cacheOwners[slot] = null;
			cachePositions[slot] = 0;
			cacheSizes[slot] = 0;
		}
	}

	private final int getCharAdvance(int charFrame)
	{
		int advance = 0;
		if (GameSettings2.useCharMap)
		{
			advance = GameSettings2.useScaling && scale >= 0 ? getFrameModuleX(charFrame, 0) * scale >> 8 : getFrameModuleX(charFrame, 0);
		}
		else
		{
			int module = frameModuleIds[charFrame] & 0xff;
			if (module < moduleCount)
			{
				advance = GameSettings2.useScaling && scale >= 0 ? (getModuleWidth(module) - readFrameModuleX(charFrame)) * scale >> 8 : getModuleWidth(module) - readFrameModuleX(charFrame);
			}
		}
		return advance;
	}

	// decodes a module's pixel data according to pixelFormat into the shared buffers
	private int[] decodeModule(int module)
	{
		if (GameSettings2.decodeToRgb)
		{
			int hasData;
			if (GameSettings2.useModuleDataArrays)
			{
				if (moduleData == null)
				{
					hasData = 0;
				}
				else if (moduleData[module] == null)
				{
					hasData = 0;
				}
				else
				{
					hasData = 1;
				}
			}
			else if (moduleDataOffsets == null)
			{
				hasData = 0;
			}
			else if (imageData == null)
			{
				hasData = 0;
			}
			else
			{
				hasData = 1;
			}
			if (hasData != 0)
			{
				byte[] data = getModuleData(module);
				int pos = getModuleDataOffset(module);
				int width = getModuleWidth(module);
				int height = getModuleHeight(module);
				int outPos = 0;
				int pixelCount = width * height;
				if (GameSettings2.decodeToRgb)
				{
					if (pixelBuffer == null)
					{
						pixelBuffer = new int[GameSettings2.pixelBufferSize];
					}
				}
				else if (indexBuffer == null)
				{
					indexBuffer = new byte[GameSettings2.pixelBufferSize];
				}
				int[] palette = null;
				int decoded;
				decode:
				{
					if (GameSettings2.decodeToRgb)
					{
						if (palettes == null)
						{
							decoded = 0;
							break decode;
						}
						palette = palettes[currentPalette];
						if (palette == null)
						{
							decoded = 0;
							break decode;
						}
					}
					int color = 0;
					byte paletteIndex = 0;
					formats:
					{
						if (GameSettings2.supportFormatMaskRle && pixelFormat == 25840)
						{
							while (outPos < pixelCount)
							{
								int next = pos + 1;
								int value = data[pos] & 0xff;
								if (GameSettings2.decodeToRgb)
								{
									color = palette[paletteMask & value];
								}
								else
								{
									paletteIndex = (byte) (paletteMask & value);
								}
								int run = value >> runLengthShift;
								while (true)
								{
									int remaining = run - 1;
									if (run < 0)
									{
										break;
									}
									if (GameSettings2.decodeToRgb)
									{
										pixelBuffer[outPos] = color;
										outPos++;
										run = remaining;
										continue;
									}
									indexBuffer[outPos] = paletteIndex;
									outPos++;
									run = remaining;
								}
								pos = next;
							}
						}
						else if (GameSettings2.supportFormatRle && pixelFormat == 10225)
						{
							runs:
							while (outPos < pixelCount)
							{
								int next = pos + 1;
								int value = data[pos] & 0xff;
								if (value > 127)
								{
									pos = next + 1;
									int colorIndex = data[next] & 0xff;
									if (GameSettings2.decodeToRgb)
									{
										color = palette[colorIndex];
									}
									else
									{
										paletteIndex = (byte) colorIndex;
									}
									int run = value - 128;
									while (true)
									{
										int remaining = run - 1;
										if (run <= 0)
										{
											continue runs;
										}
										if (GameSettings2.decodeToRgb)
										{
											pixelBuffer[outPos] = color;
											outPos++;
											run = remaining;
											continue;
										}
										indexBuffer[outPos] = paletteIndex;
										outPos++;
										run = remaining;
									}
								}
								if (GameSettings2.decodeToRgb)
								{
									pixelBuffer[outPos] = palette[value];
									outPos++;
									pos = next;
									continue;
								}
								indexBuffer[outPos] = (byte) value;
								outPos++;
								pos = next;
							}
						}
						else if (GameSettings2.supportFormatBlockRle && pixelFormat == 22258)
						{
							pos--;
							int last = pixelCount - 1;
							int runColor = 0;
							int outIndex = -1;
							byte runIndex = 0;
							while (outIndex < last)
							{
								pos++;
								int header = data[pos];
								if (header < 0)
								{
									header += 128;
									do
									{
										if (GameSettings2.decodeToRgb)
										{
											outIndex++;
											pos++;
											pixelBuffer[outIndex] = palette[data[pos] & 0xff];
										}
										else
										{
											outIndex++;
											pos++;
											indexBuffer[outIndex] = data[pos];
										}
									}
									while (--header > 0);
									continue;
								}
								if (GameSettings2.decodeToRgb)
								{
									pos++;
									runColor = palette[data[pos] & 0xff];
								}
								else
								{
									pos++;
									runIndex = data[pos];
								}
								do
								{
									if (GameSettings2.decodeToRgb)
									{
										outIndex++;
										pixelBuffer[outIndex] = runColor;
									}
									else
									{
										outIndex++;
										indexBuffer[outIndex] = runIndex;
									}
								}
								while (--header > 0);
							}
						}
						else if (GameSettings2.supportFormat16Colors && pixelFormat == 5632)
						{
							int byteCount = ((pixelCount & 1) == 0 ? 0 : 2) + pixelCount >> 1;
							while (--byteCount >= 0)
							{
								int next = pos + 1;
								byte packed = data[pos];
								if (GameSettings2.decodeToRgb)
								{
									pixelBuffer[outPos++] = palette[packed >> 4 & 0xf];
									pixelBuffer[outPos++] = palette[packed & 0xf];
									pos = next;
									continue;
								}
								indexBuffer[outPos++] = (byte) (packed >> 4 & 0xf);
								indexBuffer[outPos++] = (byte) (packed & 0xf);
								pos = next;
							}
						}
						else if (GameSettings2.supportFormat4Colors && pixelFormat == 1024)
						{
							int byteCount = ((pixelCount & 3) == 0 ? 0 : 4) + pixelCount >> 2;
							while (--byteCount >= 0)
							{
								int next = pos + 1;
								byte packed = data[pos];
								if (GameSettings2.decodeToRgb)
								{
									pixelBuffer[outPos++] = palette[packed >> 6 & 3];
									pixelBuffer[outPos++] = palette[packed >> 4 & 3];
									pixelBuffer[outPos++] = palette[packed >> 2 & 3];
									pixelBuffer[outPos++] = palette[packed & 3];
									pos = next;
									continue;
								}
								indexBuffer[outPos++] = (byte) (packed >> 6 & 3);
								indexBuffer[outPos++] = (byte) (packed >> 4 & 3);
								indexBuffer[outPos++] = (byte) (packed >> 2 & 3);
								indexBuffer[outPos++] = (byte) (packed & 3);
								pos = next;
							}
						}
						else if (GameSettings2.supportFormat2Colors && pixelFormat == 512)
						{
							int byteCount = ((pixelCount & 7) == 0 ? 0 : 8) + pixelCount >> 3;
							while (--byteCount >= 0)
							{
								int next = pos + 1;
								byte packed = data[pos];
								if (GameSettings2.decodeToRgb)
								{
									pixelBuffer[outPos++] = palette[packed >> 7 & 1];
									pixelBuffer[outPos++] = palette[packed >> 6 & 1];
									pixelBuffer[outPos++] = palette[packed >> 5 & 1];
									pixelBuffer[outPos++] = palette[packed >> 4 & 1];
									pixelBuffer[outPos++] = palette[packed >> 3 & 1];
									pixelBuffer[outPos++] = palette[packed >> 2 & 1];
									pixelBuffer[outPos++] = palette[packed >> 1 & 1];
									pixelBuffer[outPos++] = palette[packed & 1];
									pos = next;
									continue;
								}
								indexBuffer[outPos++] = (byte) (packed >> 7 & 1);
								indexBuffer[outPos++] = (byte) (packed >> 6 & 1);
								indexBuffer[outPos++] = (byte) (packed >> 5 & 1);
								indexBuffer[outPos++] = (byte) (packed >> 4 & 1);
								indexBuffer[outPos++] = (byte) (packed >> 3 & 1);
								indexBuffer[outPos++] = (byte) (packed >> 2 & 1);
								indexBuffer[outPos++] = (byte) (packed >> 1 & 1);
								indexBuffer[outPos++] = (byte) (packed & 1);
								pos = next;
							}
						}
						else if (GameSettings2.supportFormat256Colors && pixelFormat == 22018)
						{
							while (--pixelCount >= 0)
							{
								if (GameSettings2.decodeToRgb)
								{
									pixelBuffer[outPos] = palette[data[pos] & 0xff];
									outPos++;
									pos++;
									continue;
								}
								indexBuffer[outPos] = data[pos];
								outPos++;
								pos++;
							}
						}
						else
						{
							if (GameSettings2.supportFormatAlpha256 && pixelFormat == -23198)
							{
								while (true)
								{
									pixelCount--;
									if (pixelCount < 0)
									{
										break formats;
									}
									if (GameSettings2.decodeToRgb)
									{
										int next = pos + 1;
										int alpha = (data[pos] & 0xff) << 24;
										pos = next + 1;
										pixelBuffer[outPos] = palette[data[next] & 0xff] & 0xffffff | alpha;
										outPos++;
										continue;
									}
									indexBuffer[outPos] = data[pos];
									outPos++;
									pos++;
								}
							}
							if (GameSettings2.supportFormatAlphaRle && pixelFormat == -23978)
							{
								while (outPos < pixelCount)
								{
									int next = pos + 1;
									int value = data[pos] & 0xff;
									if (value > 127)
									{
										value -= 128;
										while (true)
										{
											int remaining = value - 1;
											if (value <= 0)
											{
												break;
											}
											if (GameSettings2.decodeToRgb)
											{
												pixelBuffer[outPos] = palette[data[next] & 0xff];
												outPos++;
												next++;
												value = remaining;
												continue;
											}
											indexBuffer[outPos] = data[next];
											outPos++;
											next++;
											value = remaining;
										}
									}
									else
									{
										if (GameSettings2.decodeToRgb)
										{
											color = palette[data[next] & 0xff];
											next++;
										}
										else
										{
											paletteIndex = data[next];
											next++;
										}
										while (true)
										{
											int remaining = value - 1;
											if (value <= 0)
											{
												break;
											}
											if (GameSettings2.decodeToRgb)
											{
												pixelBuffer[outPos] = color;
												outPos++;
												value = remaining;
												continue;
											}
											indexBuffer[outPos] = paletteIndex;
											outPos++;
											value = remaining;
										}
									}
									pos = next;
								}
								// second pass: alpha channel, 254 marks a run
								int alphaPos = 0;
								alphaRuns:
								while (alphaPos < pixelCount)
								{
									int next = pos + 1;
									int value = data[pos] & 0xff;
									if (value == 254)
									{
										int afterCount = next + 1;
										int run = data[next] & 0xff;
										pos = afterCount + 1;
										int alpha = data[afterCount] & 0xff;
										while (true)
										{
											int remaining = run - 1;
											if (run <= 0)
											{
												continue alphaRuns;
											}
											if (GameSettings2.decodeToRgb)
											{
												pixelBuffer[alphaPos] = alpha << 24 | pixelBuffer[alphaPos] & 0xffffff;
												alphaPos++;
												run = remaining;
												continue;
											}
											run = remaining;
										}
									}
									if (GameSettings2.decodeToRgb)
									{
										pixelBuffer[alphaPos] = value << 24 | pixelBuffer[alphaPos] & 0xffffff;
										alphaPos++;
									}
									pos = next;
								}
							}
						}
					}
					decoded = 1;
				}
				if (decoded != 0)
				{
					return pixelBuffer;
				}
			}
		}
		return null;
	}

	private final void storeInCache(int module, Object cached)
	{
		if (GameSettings2.useCacheSlots && cacheSlot >= 0 && (GameSettings2.useRgbCache && (dataFlags & 1) != 0 ? moduleRgbCache[currentPalette][module] == null : moduleImages[currentPalette][module] == null))
		{
			int position = cachePositions[cacheSlot];
			short entry = cacheEntries[cacheSlot][position];
			// an entry packs the palette in the high bits and the module in the low 10 bits
			int entryPalette = entry >> 10;
			int entryModule = entry & 0x3ff;
			if (entry >= 0)
			{
				Animation2 owner = cacheOwners[cacheSlot][position];
				if (owner != null)
				{
					if (GameSettings2.useRgbCache && (dataFlags & 1) != 0)
					{
						owner.moduleRgbCache[entryPalette][entryModule] = null;
					}
					else
					{
						owner.moduleImages[entryPalette][entryModule] = null;
					}
				}
			}
			short newEntry = (short) ((module & 0x3ff) + (currentPalette << 10));
			cacheEntries[cacheSlot][position] = newEntry;
			cacheOwners[cacheSlot][position] = this;
			cachePositions[cacheSlot] = (cachePositions[cacheSlot] + 1) % cacheSizes[cacheSlot];
			if (GameSettings2.useRgbCache && (dataFlags & 1) != 0)
			{
				if (moduleRgbCache[currentPalette][module] == null || moduleRgbCache[currentPalette][module].length != 0)
				{
					moduleRgbCache[currentPalette][module] = new int[0];
				}
				System.arraycopy((int[]) cached, 0, moduleRgbCache[currentPalette][module], 0, 0);
			}
			else
			{
				moduleImages[currentPalette][module] = (BitmapWrapper) cached;
			}
		}
	}

	static final int[] getBuffer(int[] inUse)
	{
		return getTempBuffer(inUse);
	}

	static final int[] transformPixels(int[] pixels, int width, int height, int flags)
	{
		int srcPos = 0;
		if ((flags & 7) != 0)
		{
			int[] out = getTempBuffer(pixels);
			switch (flags & 7)
			{
				case 1:
				{
					int dst = width * height;
					int src = (height - 1) * width;
					while (--height >= 0)
					{
						int column = width;
						while (true)
						{
							column--;
							if (column < 0)
							{
								break;
							}
							dst--;
							out[dst] = pixels[src];
							src++;
						}
						src -= width << 1;
					}
					break;
				}
				case 2:
				{
					int dst = (height - 1) * width;
					while (--height >= 0)
					{
						System.arraycopy(pixels, srcPos, out, dst, width);
						dst -= width;
						srcPos += width;
					}
					break;
				}
				case 3:
				{
					int src = width * height - 1;
					int dst = 0;
					while (src >= 0)
					{
						out[dst] = pixels[src];
						src--;
						dst++;
					}
					break;
				}
				case 4:
				{
					int dst = width * height;
					int row = height;
					while (--row >= 0)
					{
						int column = width;
						int src = row;
						while (--column >= 0)
						{
							dst--;
							out[dst] = pixels[src];
							src += height;
						}
					}
					break;
				}
				case 5:
				{
					int dst = width * height;
					int row = height;
					while (true)
					{
						row--;
						if (row < 0)
						{
							break;
						}
						int src = height - 1 - row;
						int column = width;
						while (--column >= 0)
						{
							dst--;
							out[dst] = pixels[src];
							src += height;
						}
					}
					break;
				}
				case 6:
				{
					int dst = width * height;
					int src = dst - 1;
					int row = height;
					while (true)
					{
						row--;
						if (row < 0)
						{
							break;
						}
						int nextSrc = src - 1;
						int column = width;
						while (--column >= 0)
						{
							dst--;
							out[dst] = pixels[src];
							src -= height;
						}
						src = nextSrc;
					}
					break;
				}
				case 7:
				{
					int dst = width * height;
					int src = dst - height;
					int row = height;
					while (true)
					{
						row--;
						if (row < 0)
						{
							break;
						}
						int nextSrc = src + 1;
						int column = width;
						while (--column >= 0)
						{
							dst--;
							out[dst] = pixels[src];
							src -= height;
						}
						src = nextSrc;
					}
					break;
				}
				default:
					break;
			}
			pixels = out;
		}
		return pixels;
	}

	public static final void resetLastDecoded()
	{
		lastDecodedKey |= 0xfffffff;
	}

	static final int getTextWidth()
	{
		return textWidth;
	}

	private int getSpaceWidth()
	{
		return GameSettings2.useScaling && scale >= 0 ? spaceWidth * scale >> 8 : spaceWidth;
	}

	private int getCharSpacing()
	{
		return GameSettings2.useScaling && scale >= 0 ? scale * 0 >> 8 : 0;
	}

	public static void initCache()
	{
		if (GameSettings2.useCacheSlots)
		{
			cacheEntries = new short[2][];
			cacheOwners = new Animation2[2][];
			cachePositions = new int[2];
			cacheSizes = new int[2];
		}
	}

	public static final void enableTempBuffer()
	{
		tempBufferEnabled = true;
		tempBuffer = new byte[5000];
	}

	public static final void disableTempBuffer()
	{
		tempBufferEnabled = false;
		tempBuffer = null;
	}

	private BitmapWrapper getCachedImage(int module, int palette)
	{
		return moduleImages != null && palette >= 0 && palette < moduleImages.length && moduleImages[palette] != null && module >= 0 && module < moduleImages[palette].length ? moduleImages[palette][module]
				: null;
	}

	private void drawFrameModule(CanvasPainter g, int frame, int index, int x, int y, int flags)
	{
		int offset = frameModuleStart[frame] + index;
		int moduleFlags = frameModuleFlags[offset] & 0xff;
		int module = frameModuleIds[offset] & 0xff;
		if (GameSettings2.useExtendedModuleIds)
		{
			module |= (moduleFlags & 0xc0) << 2;
		}
		int mapped;
		if (GameSettings2.useModuleMappings && moduleMapping >= 0)
		{
			mapped = moduleMappings[moduleMapping][module];
		}
		else
		{
			mapped = module;
		}
		int width = getModuleWidth(mapped);
		int height = getModuleHeight(mapped);
		int offsetY;
		int offsetX;
		if (GameSettings2.useFullTransforms)
		{
			offsetY = readFrameModuleX(offset);
			int moduleY = readFrameModuleY(offset);
			int extentY;
			if ((moduleFlags & 4) != 0)
			{
				extentY = width;
			}
			else
			{
				extentY = height;
				height = width;
			}
			if ((flags & 1) != 0)
			{
				moduleFlags = flipXTable[moduleFlags & 7] | moduleFlags & ~7;
				offsetY = -offsetY - height;
			}
			if ((flags & 2) != 0)
			{
				moduleFlags = flipYTable[moduleFlags & 7] | moduleFlags & ~7;
				moduleY = -moduleY - extentY;
			}
			if ((flags & 4) != 0)
			{
				moduleFlags = moduleFlags & ~7 | rotateTable[moduleFlags & 7];
				offsetX = -moduleY - extentY;
			}
			else
			{
				offsetX = offsetY;
				offsetY = moduleY;
			}
		}
		else
		{
			moduleFlags = flags ^ moduleFlags;
			if ((moduleFlags & 4) != 0)
			{
				int swap = width;
				width = height;
				height = swap;
			}
			if (GameSettings2.useRotation && (flags & 4) != 0)
			{
				if (GameSettings2.useFlipOffsets)
				{
					if ((flags & 1) != 0)
					{
						offsetY = -(height + readFrameModuleX(offset));
					}
					else
					{
						offsetY = readFrameModuleX(offset);
					}
					if ((flags & 2) != 0)
					{
						offsetX = width + readFrameModuleY(offset);
					}
					else
					{
						offsetX = -(width + readFrameModuleY(offset));
					}
				}
				else
				{
					offsetY = readFrameModuleX(offset);
					offsetX = -(width + readFrameModuleY(offset));
				}
			}
			else if (GameSettings2.useFlipOffsets)
			{
				if ((flags & 1) != 0)
				{
					offsetX = -(width + readFrameModuleX(offset));
				}
				else
				{
					offsetX = readFrameModuleX(offset);
				}
				if ((flags & 2) != 0)
				{
					offsetY = -(height + readFrameModuleY(offset));
				}
				else
				{
					offsetY = readFrameModuleY(offset);
				}
			}
			else
			{
				offsetX = readFrameModuleX(offset);
				offsetY = readFrameModuleY(offset);
			}
		}
		if (GameSettings2.useScaling && Updatable.isFlagSet(11))
		{
			int scaleX = Updatable.getScaleX();
			int scaleY = Updatable.getScaleY();
			offsetX = offsetX * scaleX / 100;
			offsetY = offsetY * scaleY / 100;
		}
		paintModule(g, module, x + offsetX, y + offsetY, moduleFlags & 0xf);
	}

	private static boolean isDecodeTracking()
	{
		return GameSettings2.trackLastDecoded && (lastDecodedKey & 0x80000000) == 0;
	}

	static void setAutoGenerate(boolean autoGenerate)
	{
		Animation2.autoGenerate = autoGenerate;
	}

	public final void buildCache(int palette, int first, int last)
	{
		allocateCache(palette);
		if (moduleCount != 0)
		{
			if (last == -1)
			{
				last = moduleCount - 1;
			}
			if (GameSettings2.useImageCache && (!GameSettings2.cacheOnlyFlagged || (spriteFlags & 0x1000008) != 0))
			{
				int previousPalette = this.currentPalette;
				this.currentPalette = palette;
				for (; first <= last; first++)
				{
					if (!GameSettings2.useModuleTypes || getModuleType(first) == 0)
					{
						int width = getModuleWidth(first);
						int height = getModuleHeight(first);
						if (width > 0 && height > 0)
						{
							int[] pixels = decodeModule(first);
							if (pixels != null)
							{
								int size = width * height;
								if (!GameSettings2.useRgbCache || (dataFlags & 1) == 0)
								{
									int index = 0;
									boolean transparent;
									while (true)
									{
										if (index >= size)
										{
											transparent = false;
											break;
										}
										if ((pixels[index] & ~0xffffff) != -16777216)
										{
											transparent = true;
											break;
										}
										index++;
									}
									moduleImages[palette][first] = Updatable.wrapPixels(pixels, width, height, transparent);
									continue;
								}
								if (moduleRgbCache[palette][first] == null || moduleRgbCache[palette][first].length != size)
								{
									moduleRgbCache[palette][first] = new int[size];
								}
								System.arraycopy(pixels, 0, moduleRgbCache[palette][first], 0, size);
							}
						}
					}
				}
				this.currentPalette = previousPalette;
			}
		}
	}

	void allocModuleTypes(int count)
	{
		if (moduleTypes == null)
		{
			moduleTypes = new byte[count];
			for (int index = 0; index < count; index++)
			{
				moduleTypes[index] = 0;
			}
		}
		if (moduleColors == null)
		{
			moduleColors = new int[count];
		}
	}

	public final void computeStringSize(String text)
	{
		updateStringSize(text);
	}

	final void clearPaletteCache(int palette)
	{
		if (palette >= 0 && palette < paletteCount)
		{
			int module = this.moduleCount;
			while (--module >= 0)
			{
				clearCache(palette, module);
			}
		}
	}

	int getModuleHeight(int module)
	{
		return GameSettings2.useShortModuleSizes ? moduleHeightsShort[module] & 0xffff : moduleHeightsByte[module] & 0xff;
	}

	final int getAnimFrameTransformedFlags(int anim, int frame, int flags)
	{
		int frameFlags = animFrameFlags[animFrameStart[anim] + frame] & 0xf;
		if (GameSettings2.useFullTransforms)
		{
			if ((flags & 1) != 0)
			{
				frameFlags = frameFlags & ~7 | flipXTable[frameFlags & 7];
			}
			if ((flags & 2) != 0)
			{
				frameFlags = frameFlags & ~7 | flipYTable[frameFlags & 7];
			}
			if ((flags & 4) != 0)
			{
				frameFlags = frameFlags & ~7 | rotateTable[frameFlags & 7];
			}
		}
		else
		{
			frameFlags ^= flags;
		}
		return frameFlags;
	}

	public final void paintFrame(CanvasPainter g, int frame, int x, int y, int flags)
	{
		paintFrame(g, frame, x, y, flags, 0, 0);
	}

	public final void drawAnimFrame(CanvasPainter g, int anim, int frame, int x, int y, int flags)
	{
		paintAnimFrame(g, anim, frame, x, y, flags);
	}

	final void paintFrame(CanvasPainter g, int frame, int x, int y, int flags, int anchorX, int anchorY)
	{
		int count = getFrameModuleCount(frame);
		if (count > 0)
		{
			if (isDecodeTracking())
			{
				lastDecodedKey = 268435455;
			}
			for (int index = 0; index < count; index++)
			{
				drawFrameModule(g, frame, index, x, y, flags);
			}
			if (isDecodeTracking())
			{
				lastDecodedKey = 268435455;
			}
		}
	}

	void drawString(CanvasPainter g, String text, int x, int y, int anchor, boolean restorePalette)
	{
		if (text != null)
		{
			int lineY;
			if (GameSettings2.useCharMap)
			{
				if (GameSettings2.useScaling && scale >= 0)
				{
					lineY = y + (textOffsetY * scale >> 8);
				}
				else
				{
					lineY = y + textOffsetY;
				}
			}
			else
			{
				lineY = y - readFrameModuleY(0);
			}
			int hasText;
			if (text != null)
			{
				hasText = 1;
			}
			else
			{
				hasText = 0;
			}
			updateStringSize(text);
			if ((anchor & 0x2b) != 0)
			{
				if ((anchor & 8) != 0)
				{
					x -= textWidth;
				}
				else if ((anchor & 1) != 0)
				{
					x -= textWidth >> 1;
				}
				if ((anchor & 0x20) != 0)
				{
					lineY -= textHeight;
				}
				else if ((anchor & 2) != 0)
				{
					lineY -= textHeight >> 1;
				}
			}
			if (restorePalette)
			{
				savedPalette = currentPalette;
			}
			int start;
			if (textStart >= 0)
			{
				start = textStart;
			}
			else
			{
				start = 0;
			}
			int end;
			if (hasText != 0)
			{
				if (textEnd >= 0)
				{
					end = textEnd;
				}
				else
				{
					end = text.length();
				}
			}
			else if (textEnd >= 0)
			{
				end = textEnd;
			}
			else
			{
				end = ((Object[]) null).length;
			}
			int limit = textMaxLength >= 0 && end > textMaxLength ? textMaxLength : end;
			int penX = x;
			for (; start < limit; start++)
			{
				char ch;
				if (hasText != 0)
				{
					ch = text.charAt(start);
				}
				else
				{
					ch = ((char[]) null)[start];
				}
				if (GameSettings2.useTextEscapes && ch == '\\')
				{
					start++;
					char code;
					if (hasText != 0)
					{
						code = text.charAt(start);
					}
					else
					{
						code = ((char[]) null)[start];
					}
					if (code == '_')
					{
						underline = !underline;
					}
					else if (code == '^')
					{
						bold = !bold;
					}
					else
					{
						setPalette((code & 0xff) - 48);
					}
				}
				else
				{
					int charFrame;
					if (ch > ' ')
					{
						if (GameSettings2.useCharMap)
						{
							charFrame = getCharFrame(ch);
						}
						else
						{
							charFrame = ((byte[]) null)[ch] & 0xff;
						}
					}
					else
					{
						if (ch == ' ')
						{
							if (underline)
							{
								if (GameSettings2.useCharMap)
								{
									int underscore = getCharFrame(95);
									paintFrame(g, underscore, penX + (getSpaceWidth() - getCharAdvance(underscore) >> 1), lineY, 0);
								}
								else
								{
									int underscore = ((byte[]) null)[95] & 0xff;
									drawFrameModule(g, 0, underscore, penX + (getSpaceWidth() - getCharAdvance(underscore) >> 1), lineY, 0);
								}
							}
							penX += getSpaceWidth();
							continue;
						}
						if (ch == '\n')
						{
							lineY += getLineSpacing() + getLineHeight();
							penX = x;
							continue;
						}
						if (ch == '\u0001')
						{
							start++;
							char code;
							if (hasText != 0)
							{
								code = text.charAt(start);
							}
							else
							{
								code = ((char[]) null)[start];
							}
							if (code < paletteCount)
							{
								setPalette(code);
							}
							if (code == '\u00ff')
							{
								currentPalette = savedPalette;
							}
							continue;
						}
						if (ch != '\u0002')
						{
							continue;
						}
						start++;
						if (hasText != 0)
						{
							charFrame = text.charAt(start);
						}
						else
						{
							charFrame = ((char[]) null)[start];
						}
					}
					if (GameSettings2.useCharMap)
					{
						paintFrame(g, charFrame, penX, lineY, 0);
						if (underline)
						{
							int underscore = getCharFrame(95);
							paintFrame(g, underscore, penX + (getCharAdvance(charFrame) - getCharAdvance(underscore) >> 1), lineY, 0);
						}
						if (bold)
						{
							penX++;
							paintFrame(g, charFrame, penX, lineY, 0);
						}
						penX += getCharAdvance(charFrame) + getCharSpacing();
					}
					else
					{
						if (underline)
						{
							int underscore = ((byte[]) null)[95] & 0xff;
							drawFrameModule(g, 0, underscore, penX + (getCharAdvance(charFrame) - getCharAdvance(underscore) >> 1), lineY, 0);
						}
						drawFrameModule(g, 0, charFrame, penX, lineY, 0);
						penX += getCharAdvance(charFrame) + getCharSpacing();
					}
				}
			}
			if (restorePalette)
			{
				currentPalette = savedPalette;
			}
		}
	}

	void getFrameRect(int[] rect, int frame, int x, int y, int flags, boolean measure)
	{
		if (GameSettings2.usePrecomputedRects && !measure)
		{
			int rectX;
			if (GameSettings2.usePrecomputedRects)
			{
				if ((spriteFlags & 0x400) == 0 && (dataFlags & 4) == 0)
				{
					rectX = frameRectsByte[frame << 2];
				}
				else
				{
					rectX = frameRectsShort[frame << 2];
				}
			}
			else
			{
				getFrameRect(rectBuffer, frame, 0);
				rectX = rectBuffer[0];
			}
			int rectY;
			if (GameSettings2.usePrecomputedRects)
			{
				if ((spriteFlags & 0x400) == 0 && (dataFlags & 4) == 0)
				{
					rectY = frameRectsByte[(frame << 2) + 1];
				}
				else
				{
					rectY = frameRectsShort[(frame << 2) + 1];
				}
			}
			else
			{
				getFrameRect(rectBuffer, frame, 0);
				rectY = rectBuffer[1];
			}
			int rectWidth = getFrameWidth(frame);
			int rectHeight = getFrameHeight(frame);
			if ((flags & 1) != 0)
			{
				rectX = -rectX - rectWidth;
			}
			if ((flags & 2) != 0)
			{
				rectY = -rectY - rectHeight;
			}
			int shiftX;
			int spanX;
			if ((flags & 4) != 0)
			{
				shiftX = -rectY - rectHeight;
				spanX = rectHeight;
			}
			else
			{
				shiftX = rectX;
				rectX = rectY;
				spanX = rectWidth;
				rectWidth = rectHeight;
			}
			boundsMinX = shiftX + x;
			boundsMinY = y + rectX;
			boundsMaxX = spanX + boundsMinX;
			boundsMaxY = boundsMinY + rectWidth;
		}
		else
		{
			boundsMinX = Integer.MAX_VALUE;
			boundsMinY = Integer.MAX_VALUE;
			boundsMaxX = Integer.MIN_VALUE;
			boundsMaxY = Integer.MIN_VALUE;
			computeMode = 1;
			paintFrame(null, frame, x, y, flags);
			computeMode = 0;
		}
		rect[0] = boundsMinX;
		rect[1] = boundsMinY;
		rect[2] = boundsMaxX;
		rect[3] = boundsMaxY;
	}

	final int createPalette(int palette)
	{
		palettes[palette] = new int[paletteColorCount];
		int cachePalette = -1;
		if (GameSettings2.useRgbCache && (dataFlags & 1) != 0)
		{
			if (this.moduleRgbCache != null)
			{
				if (palette >= this.moduleRgbCache.length)
				{
					int[][][] oldCache = this.moduleRgbCache;
					this.moduleRgbCache = new int[palette + 1][][];
					int length = oldCache.length;
					while (--length >= 0)
					{
						this.moduleRgbCache[length] = oldCache[length];
					}
					cachePalette = palette;
				}
				else
				{
					cachePalette = palette;
				}
			}
		}
		else if (this.moduleImages != null)
		{
			if (palette >= this.moduleImages.length)
			{
				BitmapWrapper[][] oldImages = this.moduleImages;
				this.moduleImages = new BitmapWrapper[palette + 1][];
				int length = oldImages.length;
				while (--length >= 0)
				{
					this.moduleImages[length] = oldImages[length];
				}
			}
			cachePalette = palette;
		}
		if (cachePalette >= 0)
		{
			if (paletteCount <= cachePalette)
			{
				paletteCount = cachePalette + 1;
			}
			allocateCache(cachePalette);
		}
		if (cachePalette < 0 && palette >= paletteCount)
		{
			paletteCount = palette + 1;
		}
		return palette;
	}

	int getModuleWidth(int module)
	{
		return GameSettings2.useShortModuleSizes ? moduleWidthsShort[module] & 0xffff : moduleWidthsByte[module] & 0xff;
	}

	final boolean isPaletteLoaded(int palette)
	{
		boolean loaded = false;
		if (palette < paletteCount)
		{
			if (palettes != null)
			{
				if (palettes[palette] != null)
				{
					loaded = true;
				}
			}
			else
			{
				loaded = true;
			}
		}
		return loaded;
	}

	void updateStringSize(String text)
	{
		if (text != null)
		{
			textWidth = 0;
			textHeight = getLineHeight();
			int hasText;
			if (text != null)
			{
				hasText = 1;
			}
			else
			{
				hasText = 0;
			}
			int index;
			if (textStart >= 0)
			{
				index = textStart;
			}
			else
			{
				index = 0;
			}
			int end = hasText != 0 ? textEnd >= 0 ? textEnd : text.length() : textEnd >= 0 ? textEnd : ((Object[]) null).length;
			boolean bold = this.bold;
			int lineWidth = 0;
			for (; index < end; index++)
			{
				char ch;
				if (hasText != 0)
				{
					ch = text.charAt(index);
				}
				else
				{
					ch = ((char[]) null)[index];
				}
				if (GameSettings2.useTextEscapes && ch == '\\')
				{
					index++;
					if ((hasText != 0 ? text.charAt(index) : ((char[]) null)[index]) == '^')
					{
						bold = !bold;
					}
				}
				else
				{
					int charFrame;
					if (ch > ' ')
					{
						charFrame = GameSettings2.useCharMap ? getCharFrame(ch) : ((byte[]) null)[ch] & 0xff;
					}
					else
					{
						if (ch == ' ')
						{
							lineWidth = getSpaceWidth() + lineWidth;
							continue;
						}
						if (ch == ' ')
						{
							lineWidth = getSpaceWidth() + lineWidth;
							continue;
						}
						if (ch == '\n')
						{
							if (lineWidth > textWidth)
							{
								textWidth = lineWidth;
							}
							textHeight += getLineSpacing() + getLineHeight();
							lineWidth = 0;
							continue;
						}
						if (ch == '\u0001')
						{
							index++;
							continue;
						}
						if (ch != '\u0002')
						{
							continue;
						}
						index++;
						charFrame = hasText != 0 ? (int) text.charAt(index) : (int) ((char[]) null)[index];
					}
					lineWidth = getCharAdvance(charFrame) + getCharSpacing() + lineWidth;
					if (bold)
					{
						lineWidth++;
					}
				}
			}
			if (lineWidth > textWidth)
			{
				textWidth = lineWidth;
			}
			if (GameSettings2.useCharMap)
			{
				if (textWidth > 0)
				{
					textWidth -= getCharSpacing();
				}
			}
			else if (textWidth > 0)
			{
				textWidth -= getCharSpacing();
			}
		}
	}

	public final int getAnimFrameCount(int anim)
	{
		return animFrameCounts[anim] & 0xff;
	}

	final int getFrameModuleCount(int frame)
	{
		return GameSettings2.useShortFrameModuleCounts && (spriteFlags & 0x800) != 0 ? (int) frameModuleCountsShort[frame] : frameModuleCountsByte[frame] & 0xff;
	}

	int getModuleDataOffset(int module)
	{
		return GameSettings2.useModuleDataArrays ? 0 : moduleDataOffsets[module];
	}

	final int getModuleType(int module)
	{
		return GameSettings2.useModuleTypes && moduleTypes != null ? (int) moduleTypes[module] : 0;
	}

	final int getFrameWidth(int frame)
	{
		int width;
		if (GameSettings2.usePrecomputedRects)
		{
			width = (spriteFlags & 0x400) == 0 && (dataFlags & 4) == 0 ? frameRectsByte[(frame << 2) + 2] & 0xff : frameRectsShort[(frame << 2) + 2] & 0xffff;
		}
		else
		{
			getFrameRect(rectBuffer, frame, 0);
			width = rectBuffer[2] - rectBuffer[0];
		}
		return width;
	}

	void buildFrameCache(int palette, int frame)
	{
		int index = 0;
		boolean previous = Animation2.autoGenerate;
		if (Animation2.autoGenerate)
		{
			Animation2.autoGenerate = false;
		}
		int count = getFrameModuleCount(frame);
		for (; index < count; index++)
		{
			int module = getFrameModuleId(frame, index);
			if (getCachedImage(module, palette) == null)
			{
				buildCache(palette, module, module);
			}
		}
		Animation2.autoGenerate = previous;
	}

	final int getFrameHeight(int frame)
	{
		int height;
		if (GameSettings2.usePrecomputedRects)
		{
			height = (spriteFlags & 0x400) == 0 && (dataFlags & 4) == 0 ? frameRectsByte[(frame << 2) + 3] & 0xff : frameRectsShort[(frame << 2) + 3] & 0xffff;
		}
		else
		{
			getFrameRect(rectBuffer, frame, 0);
			height = rectBuffer[3] - rectBuffer[1];
		}
		return height;
	}

	int getCharFrame(int ch)
	{
		short frame = 0;
		if (charMap != null)
		{
			int bucket = ch % charMapSize;
			if (charMap[bucket][0] == ch)
			{
				frame = charMap[bucket][1];
			}
			else
			{
				int index = 2;
				int length = charMap[bucket].length;
				for (; index < length && charMap[bucket][index] != ch; index += 2)
				{
				}
				if (index >= length)
				{
					frame = 1;
				}
				else
				{
					short[] entries = charMap[bucket];
					index++;
					frame = entries[index];
				}
			}
		}
		return frame;
	}

	public final void setPalette(int palette)
	{
		if (palette < paletteCount && palette >= 0)
		{
			this.currentPalette = palette;
		}
	}

	public final void enableCache(int slot)
	{
		int palette = 0;
		if (GameSettings2.useCacheSlots)
		{
			this.cacheSlot = slot;
			if (GameSettings2.useRgbCache && (dataFlags & 1) != 0)
			{
				if (moduleRgbCache == null)
				{
					moduleRgbCache = new int[paletteCount][][];
					for (; palette < paletteCount; palette++)
					{
						moduleRgbCache[palette] = new int[moduleCount][];
					}
				}
			}
			else if (moduleImages == null)
			{
				moduleImages = new BitmapWrapper[paletteCount][];
				for (; palette < paletteCount; palette++)
				{
					moduleImages[palette] = new BitmapWrapper[moduleCount];
				}
			}
		}
	}

	public final void paintModule(CanvasPainter g, int module, int x, int y, int flags)
	{
		if (GameSettings2.useModuleMappings && moduleMapping >= 0)
		{
			module = moduleMappings[moduleMapping][module];
		}
		if (GameSettings2.supportMarkMode && computeMode == 3)
		{
			((int[]) null)[module] = (byte) (((byte[]) null)[module] | (byte) (1 << (flags & 7)));
		}
		else
		{
			int width = getModuleWidth(module);
			int height = getModuleHeight(module);
			int drawHeight;
			int drawWidth;
			if ((flags & 4) != 0)
			{
				drawHeight = width;
				drawWidth = height;
			}
			else
			{
				drawHeight = height;
				drawWidth = width;
			}
			if (GameSettings2.useModuleTypes && getModuleType(module) != 0 && g != null)
			{
				g.setColor(moduleColors[module]);
				if (GameSettings2.useScaling && Updatable.isFlagSet(11))
				{
					int scaleX = Updatable.getScaleX();
					int scaleY = Updatable.getScaleY();
					drawWidth = scaleX * drawWidth / 100;
					drawHeight = drawHeight * scaleY / 100;
				}
				switch (moduleTypes[module])
				{
					case 1:
					{
						int rectWidth = drawWidth - 1;
						int rectHeight = drawHeight - 1;
						if (GameSettings2.useAlphaShapes && Updatable.isFlagSet(10))
						{
							int alpha = Updatable.getFieldX();
							Updatable.drawFrame(g, x, y, rectWidth, rectHeight, moduleColors[module] & 0xffffff | alpha << 24);
							break;
						}
						Updatable.fillRectRaw(x, y, rectWidth, rectHeight);
						break;
					}
					case 2:
						if ((moduleColors[module] & ~0xffffff) != -16777216 && (moduleColors[module] & ~0xffffff) != 0)
						{
							Updatable.setFillColor(moduleColors[module]);
							Updatable.paintLayer(g, x, y, drawWidth, drawHeight);
							break;
						}
						if (GameSettings2.useAlphaShapes && Updatable.isFlagSet(10))
						{
							Updatable.setFillColor(Updatable.getFieldX() << 24 | moduleColors[module] & 0xffffff);
							Updatable.paintLayer(g, x, y, drawWidth, drawHeight);
							break;
						}
						Updatable.fillBox(g, x, y, drawWidth, drawHeight);
						break;
					case 3:
					case 4:
					{
						int paramIndex = findModuleParams(module);
						if (paramIndex != -1)
						{
							int startAngle = this.moduleParams[paramIndex];
							short[] params = this.moduleParams;
							paramIndex++;
							int arcAngle = params[paramIndex];
							if ((flags & 1) != 0)
							{
								startAngle = 90 - startAngle;
							}
							if ((flags & 2) != 0)
							{
								startAngle = -startAngle;
								arcAngle = -arcAngle;
							}
							if ((flags & 4) != 0)
							{
								startAngle -= 90;
							}
							if (moduleTypes[module] == 3)
							{
								Updatable.drawArc(x, y, drawWidth, drawHeight, startAngle, arcAngle);
								break;
							}
							Updatable.fillArc(x, y, drawWidth, drawHeight, startAngle, arcAngle);
						}
						break;
					}
					case 6:
					case 7:
					{
						int paramIndex = findModuleParams(module);
						if (paramIndex != -1)
						{
							int x1 = this.moduleParams[paramIndex];
							int y1 = this.moduleParams[paramIndex + 1];
							int x2 = this.moduleParams[paramIndex + 2];
							short[] params = this.moduleParams;
							paramIndex += 3;
							int y2 = params[paramIndex];
							int originX;
							if ((flags & 1) != 0)
							{
								x1 = -x1;
								x2 = -x2;
								originX = x + (Updatable.absValue(x1) > Updatable.absValue(x2) ? Updatable.absValue(x1) : Updatable.absValue(x2));
							}
							else
							{
								originX = x;
							}
							int flippedY;
							if ((flags & 2) != 0)
							{
								y1 = -y1;
								y2 = -y2;
								flippedY = y + (Updatable.absValue(y1) > Updatable.absValue(y2) ? Updatable.absValue(y1) : Updatable.absValue(y2));
							}
							else
							{
								flippedY = y;
							}
							int originY;
							int endX;
							if ((flags & 4) != 0)
							{
								int extent = Updatable.absValue(y1) > Updatable.absValue(y2) ? Updatable.absValue(y1) : Updatable.absValue(y2);
								originY = originX - x + y;
								endX = -y2;
								y2 = x2;
								originX = x - (flippedY - y) + extent;
								int swap = x1;
								x1 = -y1;
								y1 = swap;
							}
							else
							{
								originY = flippedY;
								endX = x2;
							}
							if (moduleTypes[module] == 6)
							{
								g.drawLine(originX, originY, originX + x1, originY + y1);
								g.drawLine(x1 + originX, y1 + originY, originX + endX, originY + y2);
								g.drawLine(originX, originY, originX + endX, y2 + originY);
								break;
							}
							g.fillTriangle(originX, originY, x1 + originX, y1 + originY, endX + originX, originY + y2);
						}
						break;
					}
					case 8:
					{
						int right = x + drawWidth;
						int bottom = y + drawHeight;
						int left;
						if ((flags & 1) != 0)
						{
							left = right;
							right = x;
						}
						else
						{
							left = x;
						}
						if ((flags & 2) == 0)
						{
							int swap = bottom;
							bottom = y;
							y = swap;
						}
						if ((flags & 4) == 0)
						{
							int swap = right;
							right = left;
							left = swap;
						}
						Updatable.drawLine(g, right, bottom, left, y);
						break;
					}
					case 9:
					{
						int paramIndex = findModuleParams(module);
						if (paramIndex != -1)
						{
							int startColor = moduleColors[module];
							int endColor = this.moduleParams[paramIndex] & 0xffff | this.moduleParams[paramIndex + 1] << 16 & ~0xffff;
							short[] params = this.moduleParams;
							paramIndex += 2;
							short direction = params[paramIndex];
							int colorB;
							if ((flags & 1) != 0 && direction < 2)
							{
								colorB = endColor;
							}
							else
							{
								colorB = startColor;
								startColor = endColor;
							}
							int colorA;
							if ((flags & 2) != 0 && direction > 1)
							{
								colorA = startColor;
							}
							else
							{
								colorA = colorB;
								colorB = startColor;
							}
							int gradientFlags;
							if (direction == 0)
							{
								gradientFlags = 4;
							}
							else if (direction == 1)
							{
								gradientFlags = 8;
							}
							else if (direction == 2)
							{
								gradientFlags = 16;
							}
							else
							{
								gradientFlags = 32;
							}
							if ((flags & 4) != 0)
							{
								if (gradientFlags == 4)
								{
									gradientFlags = 16;
								}
								else if (gradientFlags == 8)
								{
									gradientFlags = 32;
								}
								else if (gradientFlags == 16)
								{
									gradientFlags = 8;
								}
								else if (gradientFlags == 32)
								{
									gradientFlags = 4;
								}
							}
							Updatable.drawGradient(x, y, drawWidth, drawHeight, colorA, colorB, gradientFlags);
						}
						break;
					}
					default:
						break;
				}
			}
			else if (GameSettings2.supportBoundsMode && computeMode == 1)
			{
				if (GameSettings2.useModuleTypes && getModuleType(module) == 5)
				{
					x -= drawWidth >> 1;
					y -= drawHeight >> 1;
				}
				if (x < boundsMinX)
				{
					boundsMinX = x;
				}
				if (y < boundsMinY)
				{
					boundsMinY = y;
				}
				if (x + drawWidth > boundsMaxX)
				{
					boundsMaxX = x + drawWidth;
				}
				if (y + drawHeight > boundsMaxY)
				{
					boundsMaxY = drawHeight + y;
				}
			}
			else if ((!GameSettings2.skipShapeModules || !GameSettings2.useModuleTypes || getModuleType(module) == 0) && drawWidth > 0 && drawHeight > 0)
			{
				if (Updatable.isNotNull(g))
				{
					int clipX = Updatable.getClipX(g);
					int clipY = Updatable.getClipY(g);
					int clipWidth = Updatable.getClipW(g);
					int clipHeight = Updatable.getClipH(g);
					if (GameSettings2.useScaling && Updatable.isFlagSet(11))
					{
						int scaleX = Updatable.getScaleX();
						int scaleY = Updatable.getScaleY();
						int scaledWidth = scaleX * drawWidth / 100;
						int scaledHeight = scaleY * drawHeight / 100;
						if (scaledWidth + x < clipX || y + scaledHeight < clipY || x >= clipX + clipWidth || y >= clipY + clipHeight)
						{
							return;
						}
					}
					else if (x + drawWidth < clipX || y + drawHeight < clipY || x >= clipX + clipWidth || y >= clipY + clipHeight)
					{
						return;
					}
				}
				int[] rgb = null;
				BitmapWrapper image = null;
				if (GameSettings2.useImageCache && (!GameSettings2.cacheOnlyFlagged || (spriteFlags & 0x1000008) != 0))
				{
					if (moduleImages != null && moduleImages[currentPalette] != null)
					{
						image = moduleImages[currentPalette][module];
					}
					if (moduleRgbCache != null && moduleRgbCache[currentPalette] != null)
					{
						rgb = moduleRgbCache[currentPalette][module];
					}
					if (GameSettings2.trackLastDecoded && rgb == null && image == null && isDecodeTracking() && module == (lastDecodedKey & 0xffff) && currentPalette == (lastDecodedKey & 0xfff0000) >> 16)
					{
						rgb = getTempBuffer(null);
					}
					boolean alpha = this.hasAlpha;
					if (GameSettings2.useRgbCache && (dataFlags & 1) != 0)
					{
						if (rgb == null)
						{
							rgb = decodeModule(module);
							if (isDecodeTracking())
							{
								lastDecodedKey = currentPalette << 16 | module;
							}
						}
						if (Updatable.hasFeature && Updatable.getFlags() != 0)
						{
							rgb = Updatable.transformImage(g, rgb, x, y, width, height, flags, alpha, multiplyAlpha);
							if (rgb == null)
							{
								return;
							}
							alpha = Updatable.mirrored;
							width = Updatable.drawWidth;
							height = Updatable.drawHeight;
							flags = 0;
						}
						if (rgb != null)
						{
							Updatable.drawImageTransformed(g, rgb, 0, width, x, y, width, height, alpha, flags);
						}
					}
					else
					{
						if (image == null)
						{
							if (rgb == null)
							{
								rgb = decodeModule(module);
							}
							if (rgb == null)
							{
								return;
							}
							if (isDecodeTracking())
							{
								lastDecodedKey = currentPalette << 16 | module;
							}
							if (GameSettings2.drawRgbDirectly || Updatable.hasFeature && Updatable.getFlags() != 0)
							{
								if (Updatable.hasFeature && Updatable.getFlags() != 0)
								{
									rgb = Updatable.transformImage(g, rgb, x, y, width, height, flags, alpha, multiplyAlpha);
									if (rgb == null)
									{
										return;
									}
									alpha = Updatable.mirrored;
									width = Updatable.drawWidth;
									height = Updatable.drawHeight;
									flags = 0;
									drawHeight = height;
									drawWidth = width;
								}
								if (GameSettings2.useCacheSlots && cacheSlot >= 0)
								{
									if (moduleImages == null)
									{
										moduleImages = new BitmapWrapper[paletteCount][];
										for (int palette = 0; palette < paletteCount; palette++)
										{
											moduleImages[palette] = new BitmapWrapper[moduleCount];
										}
									}
									BitmapWrapper cached;
									if ((flags & 4) != 0)
									{
										cached = Updatable.wrapPixels(rgb, drawHeight, drawWidth, this.hasAlpha);
									}
									else
									{
										cached = Updatable.wrapPixels(rgb, drawWidth, drawHeight, this.hasAlpha);
									}
									storeInCache(module, cached);
									if (cached != null)
									{
										if (transformTable[flags & 7] == 0)
										{
											g.drawImage(cached, x, y, 0);
											return;
										}
										if ((flags & 4) != 0)
										{
											g.drawTransformedImage(cached, 0, 0, drawHeight, drawWidth, transformTable[flags & 7], x, y, 0);
											return;
										}
										g.drawTransformedImage(cached, 0, 0, drawWidth, drawHeight, transformTable[flags & 7], x, y, 0);
									}
									return;
								}
								Updatable.drawPixels(g, rgb, 0, width, x, y, width, height, alpha, alpha, flags);
								return;
							}
							if ((flags & 4) != 0)
							{
								image = Updatable.wrapPixels(rgb, drawHeight, drawWidth, this.hasAlpha);
							}
							else
							{
								image = Updatable.wrapPixels(rgb, drawWidth, drawHeight, this.hasAlpha);
							}
						}
						if (Updatable.hasFeature && Updatable.getFlags() != 0)
						{
							int[] pixels = Updatable.drawBo(g, image, x, y, width, height, flags, alpha, multiplyAlpha);
							if (pixels != null)
							{
								boolean effectAlpha = Updatable.mirrored;
								int effectWidth = Updatable.drawWidth;
								Updatable.drawPixelsSimple(g, pixels, effectWidth, x, y, effectWidth, Updatable.drawHeight, effectAlpha);
							}
						}
						else
						{
							int moduleWidth = getModuleWidth(module);
							int moduleHeight = getModuleHeight(module);
							storeInCache(module, image);
							if (image != null)
							{
								if (transformTable[flags & 7] == 0)
								{
									g.drawImage(image, x, y, 0);
								}
								else
								{
									g.drawTransformedImage(image, 0, 0, moduleWidth, moduleHeight, transformTable[flags & 7], x, y, 0);
								}
							}
						}
					}
				}
			}
		}
	}

	public final void paintAnimFrame(CanvasPainter g, int anim, int frame, int x, int y, int flags)
	{
		if (GameSettings2.useFullTransforms)
		{
			int offset = animFrameStart[anim] + frame;
			int frameId = animFrameIds[offset] & 0xff;
			if (GameSettings2.useExtendedFrameIds)
			{
				frameId |= (animFrameFlags[offset] & 0xc0) << 2;
			}
			int deltaY = readAnimFrameX(offset);
			int frameY = readAnimFrameY(offset);
			int frameFlags = animFrameFlags[offset] & 0xf;
			if ((flags & 1) != 0)
			{
				frameFlags = flipXTable[frameFlags & 7] | frameFlags & ~7;
				deltaY = -deltaY;
			}
			if ((flags & 2) != 0)
			{
				frameFlags = flipYTable[frameFlags & 7] | frameFlags & ~7;
				frameY = -frameY;
			}
			int deltaX;
			if ((flags & 4) != 0)
			{
				frameFlags = rotateTable[frameFlags & 7] | frameFlags & ~7;
				deltaX = -frameY;
			}
			else
			{
				deltaX = deltaY;
				deltaY = frameY;
			}
			if (GameSettings2.useScaling && Updatable.isFlagSet(11))
			{
				int scaleX = Updatable.getScaleX();
				int scaleY = Updatable.getScaleY();
				deltaX = deltaX * scaleX / 100;
				deltaY = deltaY * scaleY / 100;
			}
			paintFrame(g, frameId, x + deltaX, y + deltaY, frameFlags, 0, 0);
		}
		else
		{
			int offset = animFrameStart[anim] + frame;
			int frameId = animFrameIds[offset] & 0xff;
			if (GameSettings2.useExtendedFrameIds)
			{
				frameId |= (animFrameFlags[offset] & 0xc0) << 2;
			}
			int anchorX;
			int anchorY;
			if (GameSettings2.useFlipOffsets)
			{
				if ((flags & 1) != 0)
				{
					anchorX = readAnimFrameX(offset) + 0;
				}
				else
				{
					anchorX = 0 - readAnimFrameX(offset);
				}
				if ((flags & 2) != 0)
				{
					anchorY = readAnimFrameY(offset) + 0;
				}
				else
				{
					anchorY = 0 - readAnimFrameY(offset);
				}
			}
			else
			{
				anchorX = 0 - readAnimFrameX(offset);
				anchorY = 0 - readAnimFrameY(offset);
			}
			paintFrame(g, frameId, x - anchorX, y - anchorY, flags ^ animFrameFlags[offset] & 0xf, anchorX, anchorY);
		}
	}

	final void getAnimFrameRect(int[] rect, int anim, int frame, int x, int y, int flags)
	{
		if (GameSettings2.usePrecomputedRects)
		{
			int frameFlags = getAnimFrameTransformedFlags(anim, frame, flags);
			int frameId = getAnimFrameId(anim, frame);
			int deltaY = getAnimFrameX(anim, frame);
			int frameY = getAnimFrameY(anim, frame);
			if ((flags & 1) != 0)
			{
				deltaY = -deltaY;
			}
			if ((flags & 2) != 0)
			{
				frameY = -frameY;
			}
			int deltaX;
			if ((flags & 4) != 0)
			{
				deltaX = -frameY;
			}
			else
			{
				deltaX = deltaY;
				deltaY = frameY;
			}
			getFrameRect(rect, frameId, x + deltaX, y + deltaY, frameFlags, false);
		}
		else
		{
			boundsMinX = Integer.MAX_VALUE;
			boundsMinY = Integer.MAX_VALUE;
			boundsMaxX = Integer.MIN_VALUE;
			boundsMaxY = Integer.MIN_VALUE;
			computeMode = 1;
			drawAnimFrame(null, anim, frame, x, y, flags);
			computeMode = 0;
			rect[0] = boundsMinX;
			rect[1] = boundsMinY;
			rect[2] = boundsMaxX;
			rect[3] = boundsMaxY;
		}
	}

	final int createBlendedPalette(int paletteA, int paletteB, int alpha)
	{
		int clamped = 255;
		this.blendSourceA = paletteA;
		this.blendSourceB = paletteB;
		blendTarget = createPalette(paletteCount);
		blendAlpha = -1;
		if (alpha < 0)
		{
			clamped = 0;
		}
		else if (alpha <= 255)
		{
			clamped = alpha;
		}
		if (clamped != blendAlpha)
		{
			blendPalette(clamped, this.blendSourceA, this.blendSourceB, blendTarget, false);
			blendAlpha = clamped;
		}
		return blendTarget;
	}

	final boolean blendPalette(int alpha, int paletteA, int paletteB, int target, boolean refresh)
	{
		int[] from = palettes[paletteA];
		int[] out = palettes[target];
		int[] to = palettes[paletteB];
		return blendColors(alpha, paletteColorCount, from, to, out) || hasAlpha;
	}

	int getLineHeight()
	{
		return GameSettings2.useScaling && scale >= 0 ? lineHeight * scale >> 8 : lineHeight;
	}

	final int getCharHeight()
	{
		return GameSettings2.useScaling && scale >= 0 ? GameSettings2.useCharMap ? lineHeight * scale >> 8 : GameSettings2.useShortModuleSizes ? (moduleHeightsShort[0] & 0xff) * scale >> 8 : (moduleHeightsByte[0] & 0xff) * scale >> 8
				: GameSettings2.useCharMap ? lineHeight : GameSettings2.useShortModuleSizes ? moduleHeightsShort[0] & 0xff : moduleHeightsByte[0] & 0xff;
	}

	final int getFrameCount()
	{
		int count = 0;
		if (GameSettings2.useShortFrameModuleCounts && (spriteFlags & 0x800) != 0)
		{
			if (frameModuleCountsShort != null)
			{
				count = frameModuleCountsShort.length;
			}
		}
		else if (frameModuleCountsByte != null)
		{
			count = frameModuleCountsByte.length;
		}
		return count;
	}

	int getLineSpacing()
	{
		return GameSettings2.useScaling && scale >= 0 ? lineSpacing * scale >> 8 : lineSpacing;
	}

	final void freeImageData()
	{
		palettes = null;
		if (GameSettings2.useModuleDataArrays)
		{
			if (moduleData != null)
			{
				for (int index = 0; index < moduleData.length; index++)
				{
					moduleData[index] = null;
				}
				moduleData = null;
			}
		}
		else
		{
			imageData = null;
			moduleDataOffsets = null;
		}
	}

	public final void drawString(CanvasPainter g, String text, int x, int y, int anchor)
	{
		drawString(g, text, x, y, anchor, true);
	}

	void getFrameRect(int[] rect, int frame, int flags)
	{
		getFrameRect(rect, frame, 0, 0, flags, true);
	}

	// returns line count at [0], then per line: end index, width and (optionally) text state
	public final short[] wrapText(String text, int maxWidth)
	{
		if (Animation2.wrapInfo == null)
		{
			Animation2.wrapInfo = new short[GameSettings2.wrapBufferSize];
		}
		int length = text.length();
		short lineWidth = 0;
		short outPos = 1;
		short lastSpace = 0;
		boolean breakBold = this.bold;
		boolean breakUnderline = this.underline;
		int breakPalette = this.currentPalette;
		int hasSpace = 0;
		short wordWidth = 0;
		boolean runningBold = this.bold;
		boolean runningUnderline = this.underline;
		int runningPalette = this.currentPalette;
		int lineState = 0;
		if (GameSettings2.storeWrapState)
		{
			lineState = (runningUnderline ? 8192 : 0) | (runningPalette & 0xfff | (runningBold ? 4096 : 0));
		}
		for (int index = 0; index < length; index++)
		{
			char ch = text.charAt(index);
			if (ch == ' ')
			{
				lineWidth = (short) ((short) getSpaceWidth() + lineWidth);
				lastSpace = (short) index;
				if (GameSettings2.storeWrapState)
				{
					breakPalette = runningPalette;
					breakUnderline = runningUnderline;
				}
				if (lineWidth > maxWidth)
				{
					for (int back = lastSpace; back >= 0 && text.charAt(back) == ' '; back--)
					{
						lineWidth -= (short) getSpaceWidth();
					}
					for (; lastSpace < length && text.charAt(lastSpace) == ' '; lastSpace++)
					{
					}
					lastSpace--;
					wrapInfo[outPos] = (short) (lastSpace + 1);
					outPos++;
					wrapInfo[outPos] = lineWidth;
					outPos++;
					if (GameSettings2.storeWrapState)
					{
						wrapInfo[outPos] = (short) lineState;
						lineState = (breakUnderline ? 8192 : 0) | (breakPalette & 0xfff | (runningBold ? 4096 : 0));
						runningUnderline = breakUnderline;
						outPos++;
						runningPalette = breakPalette;
					}
					lineWidth = 0;
					breakBold = runningBold;
					index = lastSpace;
					hasSpace = 0;
					wordWidth = 0;
				}
				else
				{
					hasSpace = 1;
					breakBold = runningBold;
					wordWidth = 0;
				}
			}
			else if (GameSettings2.useTextEscapes && ch == '\\')
			{
				index++;
				char code = text.charAt(index);
				if (code == '^')
				{
					runningBold = !runningBold;
				}
				else if (GameSettings2.storeWrapState)
				{
					if (code == '_')
					{
						runningUnderline = !runningUnderline;
					}
					else
					{
						int palette = (code & 0xff) - 48;
						if (palette < paletteCount)
						{
							runningPalette = palette;
						}
					}
				}
			}
			else if (ch == '\n')
			{
				wrapInfo[outPos] = (short) index;
				outPos++;
				wrapInfo[outPos] = lineWidth;
				outPos++;
				if (GameSettings2.storeWrapState)
				{
					wrapInfo[outPos] = (short) lineState;
					lineState = (runningUnderline ? 8192 : 0) | (runningPalette & 0xfff | (runningBold ? 4096 : 0));
					outPos++;
					wordWidth = 0;
					lineWidth = 0;
				}
				else
				{
					wordWidth = 0;
					lineWidth = 0;
				}
			}
			else
			{
				int charFrame;
				if (ch < ' ')
				{
					if (ch == '\u0001')
					{
						index++;
						continue;
					}
					if (ch != '\u0002')
					{
						continue;
					}
					index++;
					charFrame = text.charAt(index);
				}
				else if (GameSettings2.useCharMap)
				{
					charFrame = getCharFrame(ch);
				}
				else
				{
					charFrame = ((byte[]) null)[ch] & 0xff;
				}
				int advance;
				if (GameSettings2.useCharMap)
				{
					if (charFrame >= getFrameCount())
					{
						charFrame = 0;
					}
					advance = getCharAdvance(charFrame) + getCharSpacing();
				}
				else
				{
					if (charFrame >= getFrameModuleCount(0))
					{
						charFrame = 0;
					}
					advance = getCharAdvance(charFrame) + getCharSpacing();
				}
				if (runningBold)
				{
					advance++;
				}
				wordWidth = (short) ((short) advance + wordWidth);
				lineWidth = (short) ((short) advance + lineWidth);
				if (lineWidth > maxWidth && hasSpace != 0)
				{
					for (int back = lastSpace; back >= 0 && text.charAt(back) == ' '; back--)
					{
						lineWidth -= (short) getSpaceWidth();
					}
					wrapInfo[outPos] = (short) (lastSpace + 1);
					outPos++;
					wrapInfo[outPos] = (short) (lineWidth - wordWidth);
					outPos++;
					if (GameSettings2.storeWrapState)
					{
						wrapInfo[outPos] = (short) lineState;
						lineState = (breakUnderline ? 8192 : 0) | (breakPalette & 0xfff | (breakBold ? 4096 : 0));
						runningUnderline = breakUnderline;
						outPos++;
						runningPalette = breakPalette;
					}
					lineWidth = 0;
					runningBold = breakBold;
					hasSpace = 0;
					index = lastSpace;
				}
			}
		}
		wrapInfo[outPos] = (short) length;
		outPos++;
		wrapInfo[outPos] = lineWidth;
		outPos++;
		if (GameSettings2.storeWrapState)
		{
			wrapInfo[outPos] = (short) lineState;
			outPos++;
		}
		if (GameSettings2.storeWrapState)
		{
			wrapInfo[0] = (short) (outPos / 3);
		}
		else
		{
			wrapInfo[0] = (short) (outPos / 2);
		}
		return wrapInfo;
	}

	byte[] getModuleData(int module)
	{
		return GameSettings2.useModuleDataArrays ? moduleData == null ? null : moduleData[module] : imageData;
	}

	public final int getAnimFrameTime(int anim, int frame)
	{
		return animFrameTimes[animFrameStart[anim] + frame] & 0xff;
	}

	final int getAnimFrameX(int anim, int frame)
	{
		return readAnimFrameX(animFrameStart[anim] + frame);
	}

	final int getAnimFrameY(int anim, int frame)
	{
		return readAnimFrameY(animFrameStart[anim] + frame);
	}

	final boolean applyPaletteAlpha(int source, int target, int alpha)
	{
		boolean result = true;
		boolean hasAlpha = this.hasAlpha;
		boolean multiplyAlpha = this.multiplyAlpha;
		int[] from = palettes[source];
		int[] to = palettes[target];
		int transparent;
		if (multiplyAlpha)
		{
			int index = this.paletteColorCount;
			transparent = 0;
			while (--index >= 0)
			{
				if ((from[index] & 0xffffff) == 16711935)
				{
					to[index] = 16711935;
					transparent = 1;
					continue;
				}
				int newAlpha = (from[index] >>> 24) * alpha >> 8;
				if (newAlpha != 255)
				{
					transparent = 1;
				}
				to[index] = newAlpha << 24 | from[index] & 0xffffff;
			}
		}
		else if (hasAlpha)
		{
			int alphaBits = alpha << 24;
			int index = this.paletteColorCount;
			transparent = 0;
			while (--index >= 0)
			{
				if ((from[index] & 0xffffff) == 16711935)
				{
					to[index] = 16711935;
					transparent = 1;
					continue;
				}
				to[index] = from[index] & 0xffffff | alphaBits;
			}
		}
		else
		{
			int alphaBits = alpha << 24;
			int index = this.paletteColorCount;
			while (--index >= 0)
			{
				to[index] = from[index] & 0xffffff | alphaBits;
			}
			transparent = 0;
		}
		return transparent == 0 && !this.hasAlpha ? false : result;
	}

	final int getFrameModuleId(int frame, int index)
	{
		int offset = frameModuleStart[frame] + index;
		int moduleFlags = frameModuleFlags[offset] & 0xff;
		int module = frameModuleIds[offset] & 0xff;
		return GameSettings2.useExtendedModuleIds ? module | (moduleFlags & 0xc0) << 2 : module;
	}

	final int getFrameModuleFlags(int frame, int index)
	{
		return frameModuleFlags[frameModuleStart[frame] + index] & 0xff;
	}

	final int getFrameModuleY(int frame, int index)
	{
		return readFrameModuleY(frameModuleStart[frame] + index);
	}

	final int getFrameModuleWidth(int frame, int index)
	{
		return getModuleWidth(getFrameModuleId(frame, index));
	}

	final int getFrameModuleHeight(int frame, int index)
	{
		return getModuleHeight(getFrameModuleId(frame, index));
	}

	final int getFrameModuleX(int frame, int index)
	{
		return readFrameModuleX(frameModuleStart[frame] + index);
	}

	final int getAnimFrameId(int anim, int frame)
	{
		int offset = animFrameStart[anim] + frame;
		int frameId = animFrameIds[offset] & 0xff;
		return GameSettings2.useExtendedFrameIds ? frameId | (animFrameFlags[offset] & 0xc0) << 2 : frameId;
	}

	final void buildAnimCache(int palette, int anim)
	{
		int frame = 0;
		boolean previous = Animation2.autoGenerate;
		if (Animation2.autoGenerate)
		{
			Animation2.autoGenerate = false;
		}
		int count = getAnimFrameCount(anim);
		for (; frame < count; frame++)
		{
			buildFrameCache(palette, getAnimFrameId(anim, frame));
		}
		Animation2.autoGenerate = previous;
	}

	final void clearCache(int palette, int module)
	{
		if (GameSettings2.useRgbCache && (dataFlags & 1) != 0)
		{
			if (moduleRgbCache != null && palette < moduleRgbCache.length)
			{
				if (module == -1)
				{
					moduleRgbCache[palette] = null;
				}
				else if (moduleRgbCache[palette] != null)
				{
					moduleRgbCache[palette][module] = null;
				}
			}
		}
		else if (moduleImages != null && palette < moduleImages.length)
		{
			if (module == -1)
			{
				moduleImages[palette] = null;
			}
			else if (moduleImages[palette] != null)
			{
				moduleImages[palette][module] = null;
			}
		}
	}

	final void clearFrameCache(int palette, int frame)
	{
		int count = getFrameModuleCount(frame);
		for (int index = 0; index < count; index++)
		{
			int module = getFrameModuleId(frame, index);
			if (getCachedImage(module, palette) != null)
			{
				clearCache(palette, module);
			}
		}
	}

	final int getFrameModuleTransformedFlags(int frame, int index, int flags)
	{
		int moduleFlags = frameModuleFlags[frameModuleStart[frame] + index] & 0xff;
		if (GameSettings2.useFullTransforms)
		{
			if ((flags & 1) != 0)
			{
				moduleFlags = moduleFlags & ~7 | flipXTable[moduleFlags & 7];
			}
			if ((flags & 2) != 0)
			{
				moduleFlags = moduleFlags & ~7 | flipYTable[moduleFlags & 7];
			}
			if ((flags & 4) != 0)
			{
				moduleFlags = moduleFlags & ~7 | rotateTable[moduleFlags & 7];
			}
		}
		else
		{
			moduleFlags ^= flags;
		}
		return moduleFlags;
	}
}
