package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;
import java.lang.reflect.Array;

public final class Engine extends Camera
{
	
	public static int         scrollOffset;

	/**
	 * Builds a Font from the record loaded by Camera.loadBytes(idx). Multi-byte fields are
	 * little-endian, and every section is read in turn from one cursor, so the read order below
	 * must match the record layout exactly. When there is no data, an empty Font is returned. Any
	 * exception outside the parse makes the result null.
	 */
	private static Font loadRecord(int idx, boolean toPainter, boolean flush) {
		Font f = null;
		try {
			f = new Font();
			byte[] d = Camera.loadBytes(idx);
			if (d != null) {
				try {
					// The first two bytes of the record are skipped.
					int p = 2;
					f.flags      = d[p++] & 0xFF;
					f.flags     |= (d[p++] & 0xFF) << 8;
					f.flags     |= (d[p++] & 0xFF) << 16;
					f.flags     |= (d[p++] & 0xFF) << 24;
					f.frameCount = (short)(d[p++] & 0xFF);
					f.frameCount |= (d[p++] & 0xFF) << 8;
			
					if (f.frameCount > 0) 
					{
						f.kinds = new byte[f.frameCount];
						f.subKinds = new byte[f.frameCount];
						if (DisplayConfig.useBenchmark && (f.flags & 0x0004) != 0) {
							f.aux = new byte[f.frameCount];
						}
						// these two flags carry over from one frame to the next
						boolean hasExtra = false;
						// bl and hasExtra are set only when a marker byte matches. A frame with no
						// marker reuses the previous frame's layout, while the three per-frame
						// flags below start false for every frame.
						boolean bl = false;
						int entryCount = 0;
						short[][] packed = null;
						int packedTotal = 0;
						for (int frame = 0; frame < f.frameCount; frame++) 
						{
							boolean twoShorts = false;
							boolean fourShorts = false;
							boolean blockOnlyFlag = false;
							
							// The marker byte is consumed only when it matches one of these
							// values. Otherwise p stays put, and the byte is read as frame data.
							if (DisplayConfig.useBenchmark) {
								if ((d[p] & 0xFF) == 0) {
									if ((f.flags & 0x0004) != 0) {
										f.aux[frame] = d[++p];
									}
									bl = true;
									hasExtra = false;
									p++;
								} else if ((d[p] & 0xFF) == 255) {
									f.reserveRows(f.frameCount);
									f.tags[frame] = (byte) 1;
									bl = true;
									hasExtra = true;
									p++;
								} else if ((d[p] & 0xFF) == 254) {
									f.reserveRows(f.frameCount);
									f.tags[frame] = 2;
									bl = true;
									hasExtra = true;
									p++;
								} else if ((d[p] & 0xFF) == 253) {
									f.reserveRows(f.frameCount);
									f.tags[frame] = 5;
									bl = true;
									hasExtra = false;
									p++;
								} else if ((d[p] & 0xFF) == 252) {
									f.reserveRows(f.frameCount);
									f.tags[frame] = 3;
									bl = true;
									hasExtra = true;
									twoShorts = true;
									p++;
								} else if ((d[p] & 0xFF) == 251) {
									f.reserveRows(f.frameCount);
									f.tags[frame] = 4;
									bl = true;
									hasExtra = true;
									twoShorts = true;
									p++;
								} else if ((d[p] & 0xFF) == 250) {
									f.reserveRows(f.frameCount);
									f.tags[frame] = 6;
									bl = false;
									hasExtra = true;
									fourShorts = true;
									p++;
								} else if ((d[p] & 0xFF) == 249) {
									f.reserveRows(f.frameCount);
									f.tags[frame] = 7;
									bl = false;
									hasExtra = true;
									fourShorts = true;
									p++;
								} else if ((d[p] & 0xFF) == 248) {
									f.reserveRows(f.frameCount);
									f.tags[frame] = 8;
									hasExtra = true;
									bl = true;
									p++;
								} else if ((d[p] & 0xFF) == 247) {
									f.reserveRows(f.frameCount);
									f.tags[frame] = 9;
									hasExtra = true;
									blockOnlyFlag = true;
									bl = true;
									p++;
								}
							} else if ((d[p] & 0xFF) == 0) {
								bl = true;
								hasExtra = false;
								p++;
							}
							// Order within a frame is: the 4-byte extra, then the 7-byte block for
							// tag 9, then the kinds/subKinds pair, then 2 or 4 shorts. Moving a
							// step shifts every later read.
							if (DisplayConfig.useBenchmark) {
								if (hasExtra) {
									int i = d[p++] & 0xFF;
									i |= (d[p++] & 0xFF) << 8;
									i |= (d[p++] & 0xFF) << 16;
									i |= (d[p++] & 0xFF) << 24;
									f.extra[frame] = i;
								}
								if (blockOnlyFlag) {
									if (packed == null) {
										packed = new short[f.frameCount][];
									}
									short[] entry = new short[3];
									int i = d[p++] & 0xFF;
									i |= (d[p++] & 0xFF) << 8;
									i |= (d[p++] & 0xFF) << 16;
									i |= (d[p++] & 0xFF) << 24;
									// The 32-bit value splits into a low and a high half, then a
									// signed byte follows. For example, 0x00030002 gives entry {2,
									// 3, b}.
									entry[0] = (short)i;
									entry[1] = (short)(i >> 16);
									entry[2] = (short)d[p++];
									packed[frame] = entry;
									entryCount++;
									packedTotal += 3;
								}
							}
							if (bl) {
								f.kinds[frame] = d[p++];
								f.subKinds[frame] = d[p++];
							}
							if (DisplayConfig.useBenchmark) {
								if (twoShorts) {
									if (packed == null) {
										packed = new short[f.frameCount][];
									}
									short[] entry = new short[2];
									entry[0] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
									entry[1] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
									packed[frame] = entry;
									entryCount++;
									packedTotal += 2;
								}
								if (fourShorts) {
									if (packed == null) {
										packed = new short[f.frameCount][];
									}
									short[] entry = new short[4];
									entry[0] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
									entry[1] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
									entry[2] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
									entry[3] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
									packed[frame] = entry;
									entryCount++;
									packedTotal += 4;
								}
							}
						}
						// This flattens the per-frame entries into packedA. packedIndex holds
						// (frame, start offset) pairs. The slot counts per tag must equal those
						// used while reading: tags 3 and 4 use 2, 6 and 7 use 4, and 9 uses 3.
						// With frame 0 at tag 3 and frame 2 at tag 9, packedIndex is {0,0, 2,2}
						// and packedA has 5 values.
						if (DisplayConfig.useBenchmark && entryCount > 0) {
							f.packedA = new short[packedTotal];
							f.packedIndex = new short[entryCount << 1];
							int pi = 0;
							int pv = 0;
							for (int fi = 0; fi < f.frameCount; fi++) {
								int slots = 0;
								if (f.tags[fi] == 3 || f.tags[fi] == 4) {
									slots = 2;
								} else if (f.tags[fi] == 6 || f.tags[fi] == 7) {
									slots = 4;
								} else if (f.tags[fi] == 9) {
									slots = 3;
								}
								if (slots > 0) {
									f.packedIndex[pi << 1] = (short)fi;
									f.packedIndex[(pi << 1) + 1] = (short)pv;
									for (int si = 0; si < slots; si++) {
										f.packedA[pv] = packed[fi][si];
										pv = (short)(pv + 1);
									}
									packed[fi] = null;
									pi++;
								}
							}
						}
					}
					// Counts are 16-bit values cast to short. A value of 0x8000 or more reads as
					// negative, so the section is skipped.
					short count = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
					if (count > 0) {
						// The conditions that choose each array here must match the ones in the
						// loop below. Otherwise the loop writes into an array that was never
						// allocated.
						if (DisplayConfig.useWidescreen && (f.flags & 1048576) != 0) {
							f.idsWide = new short[count];
						} else {
							f.ids = new byte[count];
						}
						if (DisplayConfig.useHapticFeedback && (f.flags & 1024) != 0) {
							f.valsWide = new short[count];
							f.counts = new short[count];
						} else {
							f.valsA = new byte[count];
							f.valsB = new byte[count];
						}
						f.flagsA = new byte[count];
						if (DisplayConfig.useSplashScreen && (!(DisplayConfig.useCloudSave) || (f.flags & 16384) != 0)) {
							f.extraFlags = new byte[count];
						}
						// Each entry is stored in this order: id, two values, the optional extra
						// flag, then flagsA.
						for (int i = 0; i < count; i++) {
							if (DisplayConfig.useWidescreen && (f.flags & 1048576) != 0) {
								f.idsWide[i] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
							} else {
								f.ids[i] = d[p++];
							}
							if (DisplayConfig.useHapticFeedback && (f.flags & 1024) != 0) {
								if (!(DisplayConfig.useHapticFeedback) && DisplayConfig.useCloudSave && (f.flags & 1024) == 0) {
									f.valsWide[i] = (short)d[p++];
									f.counts[i] = (short)d[p++];
								} else {
									f.valsWide[i] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
									f.counts[i] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
								}
							} else {
								f.valsA[i] = d[p++];
								f.valsB[i] = d[p++];
							}
							if (DisplayConfig.useSplashScreen && (!(DisplayConfig.useCloudSave) || (f.flags & 16384) != 0)) {
								f.extraFlags[i] = d[p++];
							}
							f.flagsA[i] = d[p++];
						}
					}
					// The blob holds four values per count, as bytes or as 16-bit values. For
					// example, blobCount 3 gives 12 entries. readWide returns the new read
					// position.
					if (DisplayConfig.useProfiler && (f.flags & 32768) != 0) {
						short blobCount = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
						if ((f.flags & 1024) == 0) {
							f.blobA = new byte[blobCount << 2];
							System.arraycopy(d, p, f.blobA, 0, blobCount << 2);
							p += blobCount << 2;
						} else {
							f.blobWide = new short[blobCount << 2];
							p = Font.readWide(d, p, f.blobWide, blobCount << 2, false);
						}
					}
					// Each cell is a kind byte, a 16-bit id, and an optional signed weight byte.
					// cellPrefix[i] is the sum of the weights before cell i, and the last slot
					// holds the total. Weights 2, 5, 1 give {0, 2, 7, 8}.
					count = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
					if (count > 0) {
						f.cellKinds = new byte[count];
						f.cellIds = new short[count];
						if (DisplayConfig.useProfiler && (f.flags & 32768) != 0) {
							f.cellPrefix = new short[count + 1];
						}
						short prefix = 0;
						for (int i = 0; i < count; i++) {
							f.cellKinds[i] = d[p++];
							f.cellIds[i] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
							if (DisplayConfig.useProfiler && (f.flags & 32768) != 0) {
								if ((f.flags & 32768) != 0) {
									f.cellPrefix[i] = prefix;
									prefix += d[p++];
								}
							}
						}
						if (DisplayConfig.useProfiler && (f.flags & 32768) != 0) {
							f.cellPrefix[f.cellPrefix.length - 1] = prefix;
						}
						// When flag 4096 is clear, the table of four values per cell is stored
						// inline. Without useRumble those bytes are skipped: 4 per cell, or 8 when
						// the values are 16-bit. When the flag is set, the table is built from
						// decoded rows further down.
						if ((f.flags & 4096) == 0) {
							if (DisplayConfig.useRumble) {
								int tableSize = count << 2;
								if ((f.flags & 1024) == 0) {
									f.tableA = new byte[tableSize];
									for (int i = 0; i < tableSize; i++) {
										f.tableA[i] = d[p++];
									}
								} else {
									f.tableWide = new short[tableSize];
									for (int i = 0; i < tableSize; i++) {
										f.tableWide[i] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
									}
								}
							} else if ((f.flags & 1024) == 0) {
								p += count << 2;
							} else {
								p += count << 3;
							}
						}
					}
					count = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
					if (count > 0) {
						if (DisplayConfig.useMicrophone && (f.flags & 2097152) != 0) {
							f.sideIds = new short[count];
						} else {
							f.sideKinds = new byte[count];
						}
						f.sideCmd = new byte[count];
						if (DisplayConfig.useRatingPrompt) {
							f.sideWA = new short[count];
							f.sideWB = new short[count];
						} else {
							f.sideA = new byte[count];
							f.sideB = new byte[count];
						}
						f.sideSlot = new byte[count];
						for (int i = 0; i < count; i++) {
							if (DisplayConfig.useMicrophone && (f.flags & 2097152) != 0) {
								f.sideIds[i] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
							} else {
								f.sideKinds[i] = d[p++];
							}
							f.sideCmd[i] = d[p++];
							if (DisplayConfig.useRatingPrompt) {
								// Under useCloudSave with flag 262144 clear, each value is a
								// single signed byte. In every other case it is 16-bit.
								if (DisplayConfig.useCloudSave && (f.flags & 262144) == 0) {
									f.sideWA[i] = (short)d[p++];
									f.sideWB[i] = (short)d[p++];
								} else {
									f.sideWA[i] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
									f.sideWB[i] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
								}
							} else {
								f.sideA[i] = d[p++];
								f.sideB[i] = d[p++];
							}
							f.sideSlot[i] = d[p++];
						}
					}
					count = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
					if (count > 0) {
						f.tailKinds = new byte[count];
						f.tailIds = new short[count];
						for (int i = 0; i < count; i++) {
							f.tailKinds[i] = d[p++];
							f.tailIds[i] = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
						}
					}
					if (f.frameCount > 0) 
					{
						// Palettes and row data are read only while bytes remain after the earlier
						// sections.
						if (DisplayConfig.useGyroscope && (!(DisplayConfig.useCloudSave) || (f.flags & 16777216) != 0) && (!(DisplayConfig.useCloudSave) || (f.flags & 16777216) != 0) && p < d.length) {
							short format = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
							byte paletteNum;
							// The palette-count byte is present only when this flag is set.
							// Otherwise there is one palette.
							if ((f.flags & 1073741824) != 0) {
								paletteNum = d[p++];
							} else {
								paletteNum = 1;
							}
							if (f.paletteSizes == null) {
								f.paletteSizes = new int[paletteNum];
							}
							for (int pal = 0; pal < paletteNum; pal++) {
								// paletteCount is overwritten for each palette, so only the last
								// palette's count is kept.
								f.paletteCount = d[p++] & 0xFF;
								int size = d[p++] & 0xFF;
								// Under these configs a size byte of 0 stands for 256 entries.
								if ((DisplayConfig.useFullscreen || DisplayConfig.useWidePalette || DisplayConfig.useAlphaPalette) && size == 0) {
									size = 256;
								}
								f.paletteSizes[pal] = size;
								if (f.palettes == null) {
									// The second dimension is DisplayConfig.updateRate, so
									// paletteCount must not exceed it.
									int[] dims = {paletteNum, DisplayConfig.updateRate};
									f.palettes = (int[][][])Array.newInstance(int[].class, dims);
								}
								for (int row = 0; row < f.paletteCount; row++) {
									f.palettes[pal][row] = new int[size];
									int[] colors = (int[])f.paletteAt(pal, row);
									if (DisplayConfig.useStereoAudio && format == -30584) {
										for (int i = 0; i < size; i++) {
											int color = (d[p++] & 0xFF);
											color    |= (d[p++] & 0xFF) << 8;
											color    |= (d[p++] & 0xFF) << 16;
											color    |= (d[p++] & 0xFF) << 24;
											// hasTransparent is set for any alpha below 255.
											// hasOpaque is set only for alpha strictly between 0
											// and 255.
											if ((0xFF000000 & color) != 0xFF000000) {
												f.hasTransparent = true;
												if ((0xFF000000 & color) != 0) {
													f.hasOpaque = true;
												}
											}
											colors[i] = color;
										}
									} else if (DisplayConfig.useOfflineMode && format == 17476) {
										for (int i = 0; i < size; i++) {
											short px = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
											if ((0xF000 & px) != 0xF000) {
												f.hasTransparent = true;
												if ((0xF000 & px) != 0) {
													f.hasOpaque = true;
												}
											}
											// Each 4-bit channel is copied into both nibbles of
											// its byte. 0xF8A3 becomes 0xFF88AA33.
											colors[i] = px & 0xF | ((0xF000 & px) << 16
													| (0xF000 & px) << 12
													| (px & 0xF00) << 12
													| (px & 0xF00) << 8
													| (px & 0xF0) << 8
													| (px & 0xF0) << 4
													| (px & 0xF) << 4);
										}
									} else if (DisplayConfig.useTutorial && format == 21781) {
										for (int i = 0; i < size; i++) {
											short px = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
											int alpha = -16777216;
											// The top bit is the alpha. Each 5-bit channel moves
											// to the top of its byte, so 0xFFFF gives 0xFFF8F8F8.
											if ((0x8000 & px) != 32768) {
												alpha = 0;
												f.hasTransparent = true;
											}
											int color = alpha | (px & 0x7C00) << 9 | (px & 0x3E0) << 6 | (px & 0x1F) << 3;
											// Only an entry with a zero alpha byte can equal this
											// value. It is rewritten to the colour that the 24-bit
											// format below treats as transparent.
											if (color == 16253176) {
												color = 16711935;
											}
											colors[i] = color;
										}
									} else if (DisplayConfig.useSubtitles && format == 25861) {
										for (int i = 0; i < size; i++) {
											short px = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
											int alpha = -16777216;
											if ((0xFFFF & px) == 63519) {
												alpha = 0;
												f.hasTransparent = true;
											}
											int color = alpha | (0xF800 & px) << 8 | (px & 0x7E0) << 5 | (px & 0x1F) << 3;
											if (color == 16253176) {
												color = 16711935;
											}
											colors[i] = color;
										}
									} else if (DisplayConfig.useHighResAssets && format == -30712) {
										// In this format only the one key colour stays at alpha 0.
										// Every other colour gets full alpha.
										f.hasOpaque = false;
										for (int i = 0; i < size; i++) {
											int color = (d[p++] & 0xFF);
											color    |= (d[p++] & 0xFF) << 8;
											color    |= (d[p++] & 0xFF) << 16;
											if (color == 16711935) {
												f.hasTransparent = true;
											} else {
												color |= 0xFF000000;
											}
											colors[i] = color;
										}
									}
								}
							}
							f.dataFormat = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
							if ((DisplayConfig.useAlphaPalette && f.dataFormat == -23978) || (DisplayConfig.useLandscape && f.dataFormat == -23198)) {
								f.hasTransparent = true;
								f.hasOpaque = true;
							}
							// maskA becomes the smallest all-ones mask covering size - 1, and
							// maskShift becomes its bit count. Size 16 gives 15 and 4. Size 17
							// gives 31 and 5. Size 1 gives 0 and 0.
							if (DisplayConfig.useKeyboardSupport && (f.dataFormat == 25840 || f.dataFormat == -22976)) {
								if (f.maskA == null) {
									f.maskA = new int[paletteNum];
									f.maskShift = new int[paletteNum];
								}
								for (int pal = 0; pal < paletteNum; pal++) {
									int rest = f.paletteSizes[pal] - 1;
									f.maskA[pal] = 1;
									f.maskShift[pal] = 0;
									while (rest != 0) {
										rest >>= 1;
										f.maskA[pal] <<= 1;
										f.maskShift[pal]++;
									}
									f.maskA[pal]--;
								}
							}
							if (f.frameCount > 0) {
								f.rowOffsets = new int[f.frameCount];
								// first pass only sums the row sizes, the second one copies the rows
								int total = 0;
								// q scans ahead so that p still points at the first length prefix
								// for the copy pass.
								int q = p;
								for (int row = 0; row < f.frameCount; row++) {
									int len;
									// The length prefix is 4 bytes with flag 128 set. Otherwise it
									// is 2 bytes read as a signed short.
									if ((f.flags & 128) != 0) {
										len = (d[q++] & 0xFF);
										len |= (d[q++] & 0xFF) << 8;
										len |= (d[q++] & 0xFF) << 16;
										len |= (d[q++] & 0xFF) << 24;
									} else {
										len = (short)(d[q++] & 0xFF | (d[q++] & 0xFF) << 8);
									}
									f.rowOffsets[row] = total;
									total += len;
									q += len;
								}
								f.rowData = new byte[total];
								for (int row = 0; row < f.frameCount; row++) {
									int len;
									if ((f.flags & 128) != 0) {
										len = (d[p++] & 0xFF);
										len |= (d[p++] & 0xFF) << 8;
										len |= (d[p++] & 0xFF) << 16;
										len |= (d[p++] & 0xFF) << 24;
									} else {
										len = (short)(d[p++] & 0xFF | (d[p++] & 0xFF) << 8);
									}
									System.arraycopy(d, p, f.rowData, f.offsetOf(row), len);
									p += len;
								}
							}
						}
						if (DisplayConfig.useScripts) {
							f.scripts = new short[DisplayConfig.vertexBatchSize][];
							f.scriptIndex = -1;
						}
						// Each row is stored as its first two decoded values followed by two
						// differences. Scratch {2, 3, 10, 7} gives 2, 3, 8, 4. The byte form
						// truncates values outside the byte range.
						if (DisplayConfig.useRumble && (f.flags & 4096) != 0) {
							int rows = f.rowCount();
							if (rows > 0) {
								if ((f.flags & 1024) == 0 && (f.mode & 4) == 0) {
									f.tableA = new byte[rows << 2];
									for (int row = 0, out = 0; row < rows; row++) {
										f.decodeRow(Font.scratch, row, 0, 0, 0);
										f.tableA[out++] = (byte)Font.scratch[0];
										f.tableA[out++] = (byte)Font.scratch[1];
										f.tableA[out++] = (byte)(Font.scratch[2] - Font.scratch[0]);
										f.tableA[out++] = (byte)(Font.scratch[3] - Font.scratch[1]);
									}
								} else {
									f.tableWide = new short[rows << 2];
									for (int row = 0, out = 0; row < rows; row++) {
										f.decodeRow(Font.scratch, row, 0, 0, 0);
										f.tableWide[out++] = (short)Font.scratch[0];
										f.tableWide[out++] = (short)Font.scratch[1];
										f.tableWide[out++] = (short)(Font.scratch[2] - Font.scratch[0]);
										f.tableWide[out++] = (short)(Font.scratch[3] - Font.scratch[1]);
									}
								}
							}
						} else if ((f.mode & 4) != 0 && DisplayConfig.useRumble) {
							f.mode &= ~4;
						}
					}
				} catch (Exception e) {
				}
			}
			if (toPainter) {
				f.setBounds(0, 0, -1, -1);
				if (!flush) {
					f.flush();
				}
			}
		} catch (Exception e) {
			f = null;
		}
		return f;
	}

}
