/*
 * Loads a packed sprite resource from a little-endian byte array and draws its frames. The
 * constructor's parse fills frame sizes, layout records, sequences, bounds and palettes;
 * decodePixels turns one frame's packed indices into ARGB through a chosen palette, and
 * cacheFrames or cacheAt keep the results per palette. draw blits one frame, either from that
 * bitmap cache or, when menuMode is 1 or 2, from raw ARGB arrays that it flips and re-alphas in
 * place. drawSprite, drawSequence and drawModFrame place several frames by their records, and
 * charWidth and drawChar treat sequence 0 as a font. With menuMode 0 every decode lands in the
 * static scratchPixels buffer, so each result must be used before the next decode.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmiaminights2;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

final class Building
{
    /**
     * Alpha level at which blendedPalettes were last blended; -1 until the first blend. draw hands
     * it back to cacheAt when a masked palette has no cached bitmap.
     */
    public int cellY;
    /**
     * Result of the last updateBlendedPalettes call made by cacheAt, passed as the last argument
     * of createFromPixels for bitmaps built from blended palettes.
     */
    private boolean confirmA;
    /**
     * Blend weight for updateBlendedPalettes, in 256ths of the way from one palette to the next;
     * -1 means take Actor.currentArea. frameAlpha stores it as a byte, so only 0 to 255 can
     * compare equal there.
     */
    private int alphaLevel;
    /**
     * Packed pixel bytes of all frames back to back; frame f starts at rowOffsets[f]. Null after
     * releaseData.
     */
    private byte[] pixelData;
    /**
     * Selects the format decodePixels reads; an unknown value leaves its output untouched.
     */
    private short pixelEncoding;
    /**
     * Per-sequence element counts as one byte each when flag 0x800 is set; otherwise seqStartA
     * holds them as 16-bit values. getSequenceLength picks by the flag.
     */
    byte[] seqIndexBytes;
    short[] seqStartA;
    /**
     * Number of layout records in frameRecords.
     */
    private int optionMax;
    /**
     * Index of the first layout record of each sequence; drawSprite adds the element index to it.
     */
    private short[] frameIndex;
    private int frameCount;
    private byte[] originX;
    private byte[] originY;
    /**
     * Frame sizes, read unsigned with & 0xFF, so a frame is at most 255 by 255 pixels; a zero size
     * marks a frame with no pixels.
     */
    byte[] frameWidths;
    private byte[] frameHeights;
    /**
     * Layout records, 6 bytes each with flag 0x400 and 4 bytes otherwise: low byte of a frame
     * index, X offset, Y offset (16 bits each in the wide form), then a flags byte whose top two
     * bits extend the frame index and whose low four bits flip the frame.
     */
    private byte[] frameRecords;
    /**
     * Four bounds values per sequence, read by computeBounds as left, top, width and height;
     * shorts with flag 0x400, bytes otherwise.
     */
    private short[] recordShortsA;
    private byte[] recordBytesA;
    private short[] recordShortsB;
    private byte[] recordBytesB;
    /**
     * Parsed palettes, one array of ARGB ints per palette, all with the same color count.
     */
    public int[][] palettes;
    /**
     * Palette decodePixels uses by default; cacheFrames and getBaseBitmap swap it temporarily and
     * restore it.
     */
    int currentPalette;
    /**
     * Decoded ARGB arrays per frame for the menuMode 1 and 2 path of draw; allocated by
     * cacheFrames together with rowStamp, flipState and cachedPaletteIdx.
     */
    private int[][] paletteCache;
    /**
     * Maps a character code to a layout record of sequence 0 for charWidth and drawChar; shared by
     * all instances and read without a null check, so it must be set before either is called.
     */
    static byte[] charIndexMap;
    private short[] rowOffsets;
    /**
     * cacheStamp value last baked into each paletteCache frame; 255 right after a decode.
     */
    private int[] rowStamp;
    /**
     * Flip bits (transform & 3) each paletteCache frame is currently stored in.
     */
    private byte[] flipState;
    /**
     * alphaLevel each cached bitmap was built with; draw rebuilds a frame whose entry differs.
     */
    private byte[] frameAlpha;
    /**
     * Palette index each paletteCache frame was decoded for, kept as a byte.
     */
    private byte[] cachedPaletteIdx;
    private int modCount;
    private short[] modStartA;
    /**
     * First mod record of each mod sequence; the lengths sit in modBytes or modStartA by flag
     * 0x80000 and are read through getModValue.
     */
    public short[] modIndex;
    private byte[] modBytes;
    /**
     * Mod records, 5 bytes each: byte 0 is the low byte of a sequence index, bytes 2 and 3 signed
     * X and Y offsets, byte 4 holds two more index bits on top and flip flags in its low four
     * bits.
     */
    public byte[] modData;
    /**
     * Mask that selects the color in the 25840 encoding: the smallest all-ones value covering
     * colorCount - 1.
     */
    private int fadeSteps;
    /**
     * Bit width of fadeSteps, the shift that exposes the repeat count in the 25840 encoding.
     */
    private int animIndex;
    /**
     * Set when any parsed color is not fully opaque; passed to createFromPixels for unblended
     * bitmaps and makes updateBlendedPalettes return true.
     */
    private boolean hasTransparency;
    /**
     * Header flag bits; they decide which blocks parse reads, and 0x400 also chooses wide records
     * everywhere they are read.
     */
    int flags;
    /**
     * One bit per palette index; when a palette's bit is set, draw fills a missing bitmap through
     * cacheAt with blending instead of through cacheFrames.
     */
    public int activeMask;
    /**
     * Per-palette blends of palettes[i] toward palettes[i + 1]; a slot is only filled after
     * cacheAt allocates it.
     */
    public int[][] blendedPalettes;
    /**
     * Alpha byte, 0 to 255, that the menuMode 1 and 2 path writes into every non-key pixel.
     */
    public int cacheStamp;
    /**
     * Decode buffer shared by every instance, 16384 pixels long; a frame decoded or flipped
     * through it must fit.
     */
    public static int[] scratchPixels = new int[16384];
    /**
     * 0 draws through cached bitmaps; 1 or 2 draws raw ARGB arrays from paletteCache with flips
     * and alpha applied in place. Nonzero also makes decodePixels return a fresh array.
     */
    public int menuMode;
    /**
     * Palette index last given to cacheAt; -1 until then, and while it is -1 draw skips its
     * per-frame level check.
     */
    public int cellX;
    /**
     * Number of palettes read from the header; also the row count of blendedPalettes and of
     * bitmapCache unless cacheFrames first allocated it with the mode's high bit.
     */
    public int boundsInitCount;
    /**
     * Bitmaps per [palette][frame]; a null entry is decoded on demand by draw.
     */
    private BitmapWrapper[][] bitmapCache;
    public int tag;
    
    public Building(final byte[] data) {
        this.cellY = -1;
        this.frameAlpha = null;
        this.alphaLevel = -1;
        this.blendedPalettes = null;
        this.menuMode = 0;
        this.cachedPaletteIdx = null;
        this.flipState = null;
        this.cellX = -1;
        // parse swallows every exception, so a malformed array gives an object with some fields
        // still null or zero rather than a failure here.
        this.parse(data, 0);
        this.activeMask = 0;
    }
    
    /**
     * Reads the X offset of the first layout record of sequence frame: bytes 1 and 2 as an
     * unsigned little-endian value in the wide form, byte 1 signed in the narrow form. (f << 2) +
     * (f << 1) is f * 6, so record 3 starts at byte 18. An index out of range is swallowed and
     * gives 0.
     */
    private int getOffsetX(final int frame) {
        int offset = 0;
        try {
            if ((this.flags & 0x400) != 0x0) {
                offset = ((this.frameRecords[(this.frameIndex[frame] << 2) + (this.frameIndex[frame] << 1) + 1] & 0xFF) | (this.frameRecords[(this.frameIndex[frame] << 2) + (this.frameIndex[frame] << 1) + 2] & 0xFF) << 8);
            }
            else {
                offset = this.frameRecords[(this.frameIndex[frame] << 2) + 1];
            }
        }
        catch (Exception ex) {}
        return offset;
    }
    
    /**
     * Same lookup as getOffsetX for the Y offset: bytes 3 and 4 in the wide form, byte 2 in the
     * narrow form.
     */
    private int getOffsetY(final int frame) {
        int offset = 0;
        try {
            if ((this.flags & 0x400) != 0x0) {
                offset = ((this.frameRecords[(this.frameIndex[frame] << 2) + (this.frameIndex[frame] << 1) + 3] & 0xFF) | (this.frameRecords[(this.frameIndex[frame] << 2) + (this.frameIndex[frame] << 1) + 4] & 0xFF) << 8);
            }
            else {
                offset = this.frameRecords[(this.frameIndex[frame] << 2) + 2];
            }
        }
        catch (Exception ex) {}
        return offset;
    }
    
    /**
     * Blends each allocated blendedPalettes slot from palettes[i] toward palettes[i + 1] by
     * alphaLevel / 256 per channel, skipping the last palette, which has no successor. Returns
     * false only when a blend ran, met no 0xFF00FF key and hasTransparency is clear; when the
     * level is already current it returns true without work. cacheAt keeps the result in confirmA.
     */
    private boolean updateBlendedPalettes() {
        final boolean result = false;
        if (this.alphaLevel == -1) {
            this.alphaLevel = Actor.currentArea;
        }
        if (this.cellY != this.alphaLevel) {
            if (this.blendedPalettes == null) {
                this.blendedPalettes = new int[this.boundsInitCount][];
            }
            int foundTransparent = 0;
            for (int i = 0; i < this.boundsInitCount; ++i) {
                if (this.blendedPalettes[i] != null) {
                    if (i != this.boundsInitCount - 1) {
                        final int[] from = this.palettes[i];
                        final int[] to = this.palettes[i + 1];
                        for (int length = this.blendedPalettes[i].length, j = 0; j < length; ++j) {
                            // Key colors are written as 0xFF00FF with alpha 0 instead of being
                            // blended, so the transparent marker survives; this is the only place
                            // foundTransparent is set.
                            if ((from[j] & 0xFFFFFF) == 0xFF00FF) {
                                this.blendedPalettes[i][j] = 16711935;
                                foundTransparent = 1;
                            }
                            else {
                                // interpolate each channel between this palette and the next one
                                final int blue = from[j] & 0xFF;
                                // With alphaLevel 128, a blue of 0x20 moving toward 0xA0 gives
                                // 0x20 + (0x80 * 128 >> 8) = 0x60; a falling channel goes through
                                // the arithmetic shift of a negative difference, so 0xA0 toward
                                // 0x20 also gives 0x60.
                                this.blendedPalettes[i][j] = blue + (((to[j] & 0xFF) - blue) * this.alphaLevel >> 8);
                                final int green = from[j] >> 8 & 0xFF;
                                this.blendedPalettes[i][j] |= (green + (((to[j] >> 8 & 0xFF) - green) * this.alphaLevel >> 8)) << 8;
                                final int red = from[j] >> 16 & 0xFF;
                                this.blendedPalettes[i][j] |= (red + (((to[j] >> 16 & 0xFF) - red) * this.alphaLevel >> 8)) << 16;
                                // The unsigned shift keeps an opaque 0xFF alpha from reading as
                                // -1.
                                final int alpha = from[j] >>> 24;
                                this.blendedPalettes[i][j] |= (alpha + (((to[j] >>> 24) - alpha) * this.alphaLevel >> 8)) << 24;
                            }
                        }
                        // cellY takes the level only when some slot was blended, so with no
                        // allocated slot the next call blends again.
                        this.cellY = this.alphaLevel;
                    }
                }
            }
            if (foundTransparent == 0) {
                if (!this.hasTransparency) {
                    return result;
                }
            }
        }
        return true;
    }
    
    /**
     * Reads every field little-endian from pos in the order of the flag blocks below, and reads
     * nothing unless the first 16 bits equal 1503. Each block exists only when its flag is set, so
     * the flags decide where the next block starts; the catch-all stops parsing silently on
     * truncated data, leaving later fields null or zero.
     */
    private void parse(final byte[] data, int pos) {
        try {
            final short magic = (short)((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
            if (magic == 1503) {
                // Flag bits used below: 0x1 frame table, 0x2 per-frame origins, 0x100 layout
                // records and sequences, 0x400 wide records, 0x800 one-byte sequence counts,
                // 0x1000 no bounds block, 0x2000 second bounds block, 0x10000 mod block, 0x80000
                // one-byte mod counts.
                this.flags = ((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8 | (data[pos++] & 0xFF) << 16 | (data[pos++] & 0xFF) << 24);
                if ((this.flags & 0x1) != 0x0) {
                    this.frameCount = ((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
                    if (this.frameCount > 0) {
                        if ((this.flags & 0x2) != 0x0) {
                            this.originX = new byte[this.frameCount];
                            this.originY = new byte[this.frameCount];
                        }
                        this.frameWidths = new byte[this.frameCount];
                        this.frameHeights = new byte[this.frameCount];
                        for (int i = 0; i < this.frameCount; ++i) {
                            // pos is advanced before the test, so one byte per entry is skipped
                            // and the tested byte is also the first field read. An entry whose
                            // tested byte is 0xFF takes 8 bytes and leaves the frame's size 0; any
                            // other takes 3 bytes, or 5 with flag 0x2.
                            if ((data[++pos] & 0xFF) != 0xFF) {
                                if ((this.flags & 0x2) != 0x0) {
                                    this.originX[i] = data[pos++];
                                    this.originY[i] = data[pos++];
                                }
                                this.frameWidths[i] = data[pos++];
                                this.frameHeights[i] = data[pos++];
                            }
                            else {
                                pos += 7;
                            }
                        }
                    }
                }
                if ((this.flags & 0x100) != 0x0) {
                    this.optionMax = ((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
                    if (this.optionMax > 0) {
                        if ((this.flags & 0x400) != 0x0) {
                            // Records are copied raw; drawSprite, getOffsetX and getOffsetY decode
                            // their fields on use.
                            System.arraycopy(data, pos, this.frameRecords = new byte[this.optionMax * 6], 0, this.frameRecords.length);
                            pos += this.frameRecords.length;
                        }
                        else {
                            System.arraycopy(data, pos, this.frameRecords = new byte[this.optionMax << 2], 0, this.frameRecords.length);
                            pos += this.frameRecords.length;
                        }
                    }
                    // Each sequence entry is an element count and the index of its first record: 3
                    // bytes with flag 0x800, 4 bytes otherwise.
                    final int sequenceCount = (data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8;
                    if (sequenceCount > 0) {
                        if ((this.flags & 0x800) != 0x0) {
                            this.seqIndexBytes = new byte[sequenceCount];
                            this.frameIndex = new short[sequenceCount];
                            for (int j = 0; j < sequenceCount; ++j) {
                                this.seqIndexBytes[j] = data[pos++];
                                this.frameIndex[j] = (short)((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
                            }
                        }
                        else {
                            this.seqStartA = new short[sequenceCount];
                            this.frameIndex = new short[sequenceCount];
                            for (int k = 0; k < sequenceCount; ++k) {
                                this.seqStartA[k] = (short)((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
                                this.frameIndex[k] = (short)((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
                            }
                        }
                        // The bounds block is read unless flag 0x1000 is set; with flag 0x400 each
                        // of the four values is 16 bits, so it takes 8 bytes per sequence instead
                        // of 4.
                        if ((this.flags & 0x1000) == 0x0) {
                            final int recordLength = sequenceCount << 2;
                            if ((this.flags & 0x400) == 0x0) {
                                System.arraycopy(data, pos, this.recordBytesA = new byte[recordLength], 0, recordLength);
                                pos += recordLength;
                            }
                            else {
                                this.recordShortsA = new short[recordLength];
                                for (int l = 0; l < recordLength; ++l) {
                                    this.recordShortsA[l] = (short)((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
                                }
                            }
                        }
                        // A second block of the same shape follows when flag 0x2000 is set.
                        if ((this.flags & 0x2000) != 0x0) {
                            final int recordLength = sequenceCount << 2;
                            if ((this.flags & 0x400) == 0x0) {
                                System.arraycopy(data, pos, this.recordBytesB = new byte[recordLength], 0, recordLength);
                                pos += recordLength;
                            }
                            else {
                                this.recordShortsB = new short[recordLength];
                                for (int m = 0; m < recordLength; ++m) {
                                    this.recordShortsB[m] = (short)((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
                                }
                            }
                        }
                    }
                }
                if ((this.flags & 0x10000) != 0x0) {
                    this.modCount = ((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
                    if (this.modCount > 0) {
                        // Mod records are 5 bytes each and copied raw.
                        System.arraycopy(data, pos, this.modData = new byte[this.modCount * 5], 0, this.modData.length);
                        pos += this.modData.length;
                    }
                    final int modSequenceCount = (data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8;
                    if (modSequenceCount > 0) {
                        if ((this.flags & 0x80000) != 0x0) {
                            this.modBytes = new byte[modSequenceCount];
                            this.modIndex = new short[modSequenceCount];
                            for (int m = 0; m < modSequenceCount; ++m) {
                                this.modBytes[m] = data[pos++];
                                this.modIndex[m] = (short)((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
                            }
                        }
                        else {
                            this.modStartA = new short[modSequenceCount];
                            this.modIndex = new short[modSequenceCount];
                            for (int m = 0; m < modSequenceCount; ++m) {
                                this.modStartA[m] = (short)((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
                                this.modIndex[m] = (short)((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
                            }
                        }
                    }
                }
                if (this.frameCount > 0) {
                    // Palette header: format, palette count, then a color count byte where 0 means
                    // 256.
                    final short paletteFormat = (short)((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
                    this.boundsInitCount = (data[pos++] & 0xFF);
                    int colorCount = data[pos++] & 0xFF;
                    if (colorCount == 0) {
                        colorCount = 256;
                    }
                    // A format matching neither branch leaves every palette all zero and consumes
                    // no color bytes.
                    this.palettes = new int[this.boundsInitCount][];
                    for (int p = 0; p < this.boundsInitCount; ++p) {
                        this.palettes[p] = new int[colorCount];
                        if (paletteFormat == -30584) {
                            // 32-bit ARGB entries
                            for (int c = 0; c < colorCount; ++c) {
                                final int color = (data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8 | (data[pos++] & 0xFF) << 16 | (data[pos++] & 0xFF) << 24;
                                if ((color & 0xFF000000) != 0xFF000000) {
                                    this.hasTransparency = true;
                                }
                                this.palettes[p][c] = color;
                            }
                        }
                        else if (paletteFormat == 25861) {
                            // RGB565 entries, 0xF81F marks a transparent color
                            for (int c = 0; c < colorCount; ++c) {
                                final int rgb565 = (data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8;
                                int alpha = 0;
                                if (rgb565 == 63519) {
                                    this.hasTransparency = true;
                                }
                                else {
                                    alpha = 0xFF000000;
                                }
                                // Channels are widened by shifting, so 0xFFFF becomes 0xF8FCF8
                                // with alpha 0xFF and the low bits of each 8-bit channel stay
                                // zero.
                                this.palettes[p][c] = ((rgb565 & 0xF800) << 8 | (rgb565 & 0x7E0) << 5 | (rgb565 & 0x1F) << 3 | alpha);
                            }
                        }
                    }
                    if (this.menuMode == 2) {
                        // the second half of the palettes supplies the alpha of the first half
                        this.hasTransparency = true;
                        for (int half = this.boundsInitCount / 2, p = 0; p < half; ++p) {
                            for (int c = 0; c < this.palettes[p].length; ++c) {
                                this.palettes[p][c] = ((this.palettes[p + half][c] & 0xFF0000) << 8 | (0xFFFFFF & this.palettes[p][c]));
                            }
                        }
                    }
                    this.pixelEncoding = (short)((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
                    // Here each byte splits into a color index and a repeat count. For 16 colors,
                    // 15 takes four shifts to clear, so the mask is 15 and the shift 4; for 256
                    // colors the shift is 8 and no repeat bits remain.
                    if (this.pixelEncoding == 25840) {
                        int bits = colorCount - 1;
                        this.fadeSteps = 1;
                        this.animIndex = 0;
                        while (bits != 0) {
                            bits >>= 1;
                            this.fadeSteps <<= 1;
                            ++this.animIndex;
                        }
                        --this.fadeSteps;
                    }
                    int totalSize = 0;
                    // Two passes: the first walks the size prefixes to lay out offsets and the
                    // total so pixelData is allocated once, the second copies each frame to its
                    // offset.
                    if (this.frameCount > 0) {
                        this.rowOffsets = new short[this.frameCount];
                        int scan = pos;
                        for (int f = 0; f < this.frameCount; ++f) {
                            final int size = (data[scan++] & 0xFF) | (data[scan++] & 0xFF) << 8;
                            // Offsets are stored as shorts and read back with & 0xFFFF, so every
                            // frame must start below 65536 bytes.
                            this.rowOffsets[f] = (short)totalSize;
                            scan += size;
                            totalSize += size;
                        }
                        this.pixelData = new byte[totalSize];
                        for (int f = 0; f < this.frameCount; ++f) {
                            final int size = (data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8;
                            System.arraycopy(data, pos, this.pixelData, this.rowOffsets[f] & 0xFFFF, size);
                            pos += size;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Decodes one frame to ARGB ints, row by row from the top left. The mode's high bit selects
     * GameCanvas.sharedPalette, bit 30 then prefers the blended palette of currentPalette when one
     * exists, and otherwise palettes[currentPalette] is used. Returns null when the pixel data was
     * released or the chosen palette is null.
     */
    private int[] decodePixels(final int frame, final int mode) {
        if (this.pixelData == null || this.rowOffsets == null) {
            return null;
        }
        final int width = this.frameWidths[frame] & 0xFF;
        final int height = this.frameHeights[frame] & 0xFF;
        // With a nonzero menuMode each call gets its own array. Otherwise the result is the shared static
        // scratchPixels, which the next decode overwrites, so callers must use it first and the
        // frame must fit in 16384 pixels. The 7 spare slots cover packed formats, which always
        // write whole bytes: a 1-bit frame of 9 pixels writes 16 entries.
        final int[] out = (this.menuMode != 0) ? new int[width * height + 7] : Building.scratchPixels;
        int[] palette = ((mode & Integer.MIN_VALUE) != 0x0) ? GameCanvas.sharedPalette : this.palettes[this.currentPalette];
        // Bit 30 refreshes a stale blend first; blendedPalettes must already be allocated, which
        // cacheAt does.
        if ((mode & 0x40000000) != 0x0) {
            if (this.cellY != this.alphaLevel) {
                this.updateBlendedPalettes();
            }
            if (this.blendedPalettes[this.currentPalette] != null) {
                palette = this.blendedPalettes[this.currentPalette];
            }
        }
        if (palette == null) {
            return null;
        }
        final byte[] pixelData = this.pixelData;
        int src = this.rowOffsets[frame] & 0xFFFF;
        int i = 0;
        final int total = width * height;
        if (this.pixelEncoding == 10225) {
            // run-length: values above 127 repeat the next color (value - 128) times
            while (i < total) {
                final int value = pixelData[src++] & 0xFF;
                if (value <= 127) {
                    out[i++] = palette[value];
                }
                else {
                    // Bytes 0x83 0x05 give three pixels of palette[5]; 0x80 followed by a color
                    // byte gives none.
                    final int color = palette[pixelData[src++] & 0xFF];
                    for (int run = value - 128; run > 0; --run) {
                        out[i++] = color;
                    }
                }
            }
        }
        else if (this.pixelEncoding == 5632) {
            while (i < total) {
                // Four bits per pixel, high nibble first.
                out[i++] = palette[pixelData[src] >> 4 & 0xF];
                out[i++] = palette[pixelData[src] & 0xF];
                ++src;
            }
        }
        else if (this.pixelEncoding == 1024) {
            while (i < total) {
                // Two bits per pixel, most significant pair first.
                out[i++] = palette[pixelData[src] >> 6 & 0x3];
                out[i++] = palette[pixelData[src] >> 4 & 0x3];
                out[i++] = palette[pixelData[src] >> 2 & 0x3];
                out[i++] = palette[pixelData[src] & 0x3];
                ++src;
            }
        }
        else if (this.pixelEncoding == 512) {
            while (i < total) {
                // One bit per pixel, most significant bit first.
                out[i++] = palette[pixelData[src] >> 7 & 0x1];
                out[i++] = palette[pixelData[src] >> 6 & 0x1];
                out[i++] = palette[pixelData[src] >> 5 & 0x1];
                out[i++] = palette[pixelData[src] >> 4 & 0x1];
                out[i++] = palette[pixelData[src] >> 3 & 0x1];
                out[i++] = palette[pixelData[src] >> 2 & 0x1];
                out[i++] = palette[pixelData[src] >> 1 & 0x1];
                out[i++] = palette[pixelData[src] & 0x1];
                ++src;
            }
        }
        else if (this.pixelEncoding == 22018) {
            while (i < total) {
                // One byte per pixel, used directly as the palette index.
                out[i++] = palette[pixelData[src++] & 0xFF];
            }
        }
        else if (this.pixelEncoding == 25840) {
            // low bits select the color, high bits hold the extra repeat count
            while (i < total) {
                final int value = pixelData[src++] & 0xFF;
                // With 16 colors, byte 0x35 gives color 5 written 3 + 1 = 4 times, since the loop
                // also runs for run 0.
                final int color = palette[this.fadeSteps & value];
                for (int run = value >> this.animIndex; run >= 0; --run) {
                    out[i++] = color;
                }
            }
        }
        // An unknown encoding returns out unchanged, which for the shared buffer still holds the
        // previous decode.
        return out;
    }
    
    /**
     * Drops one palette's cached bitmaps so draw or cacheFrames rebuilds them; a palette at or
     * beyond boundsInitCount is ignored.
     */
    public final void clearCache(final int palette) {
        if (this.bitmapCache != null && palette < this.boundsInitCount && this.bitmapCache[palette] != null) {
            for (int i = 0; i < this.frameCount; ++i) {
                this.bitmapCache[palette][i] = null;
            }
        }
    }
    
    /**
     * Element count of a mod sequence: one byte with flag 0x80000, otherwise 16 bits.
     */
    public final int getModValue(final int index) {
        return ((this.flags & 0x80000) != 0x0) ? (this.modBytes[index] & 0xFF) : (this.modStartA[index] & 0xFFFF);
    }
    
    /**
     * Advance of one character: width of the frame its record names, minus that record's X offset,
     * plus the X offset of record 0, so 10 - 2 + 1 gives 9. Codes above the table length drop by
     * 624, so with 200 entries code 700 reads entry 76; codes still out of range, or records past
     * frameRecords, give 0. Reads 4-byte records only.
     */
    final int charWidth(final char c) {
        int code = 0xFFFF & c;
        if (code > Building.charIndexMap.length) {
            code -= 624;
        }
        if (code < Building.charIndexMap.length) {
            final int record = (Building.charIndexMap[code] & 0xFF) << 2;
            if (record < this.frameRecords.length) {
                return (this.frameWidths[this.frameRecords[record] & 0xFF] & 0xFF) - this.frameRecords[record + 1] + this.frameRecords[1];
            }
        }
        return 0;
    }
    
    /**
     * Draws one character as element glyph of sequence 0 with the same code mapping as charWidth;
     * x and y are the anchor, and drawSprite adds the glyph's own offsets.
     */
    final void drawChar(final CanvasPainter canvasPainter, final char c, final int x, final int y) {
        int code = 0xFFFF & c;
        if (code > Building.charIndexMap.length) {
            code -= 624;
        }
        if (code < Building.charIndexMap.length) {
            final int glyph = Building.charIndexMap[code] & 0xFF;
            if (glyph << 2 < this.frameRecords.length) {
                this.drawSprite(canvasPainter, 0, glyph, x, y, 0);
            }
        }
    }
    
    /**
     * Draws one frame with its top left at x, y, returning early for zero-size frames or frames
     * wholly outside the clip. menuMode 0 draws from bitmapCache and fills a missing entry on
     * demand; menuMode 1 and 2 draw from paletteCache, whose arrays cacheFrames must have
     * allocated first.
     */
    public final void draw(final CanvasPainter canvasPainter, final int frame, final int x, final int y, final int transform) {
        int frameW = 0;
        int frameH = 0;
        if (this.frameWidths != null & this.frameHeights != null) {
            frameW = (this.frameWidths[frame] & 0xFF);
            frameH = (this.frameHeights[frame] & 0xFF);
            if (frameW <= 0 || frameH <= 0) {
                return;
            }
        }
        final int clipX = canvasPainter.getClipX();
        final int clipY = canvasPainter.getClipY();
        final int clipWidth = canvasPainter.getClipWidth();
        final int clipHeight = canvasPainter.getClipHeight();
        if (x + frameW < clipX || y + frameH < clipY || x >= clipX + clipWidth || y >= clipY + clipHeight) {
            return;
        }
        if (this.menuMode != 1 && this.menuMode != 2) {
            // Once cacheAt has set cellX, a frame built at another alphaLevel is decoded again
            // through its blended palette, so a level change reaches each frame when it is next
            // drawn.
            if (this.cellX >= 0 && this.alphaLevel >= 0 && (this.frameAlpha[frame] & 0xFF) != this.alphaLevel) {
                this.bitmapCache[this.currentPalette][frame] = null;
                final int[] pixels = this.decodePixels(frame, 1073741824);
                this.bitmapCache[this.currentPalette][frame] = BitmapWrapper.createFromPixels(pixels, frameW, frameH, this.confirmA);
                this.frameAlpha[frame] = (byte)this.alphaLevel;
            }
            BitmapWrapper bitmapWrapper = null;
            if (this.bitmapCache != null && this.bitmapCache[this.currentPalette] != null) {
                bitmapWrapper = this.bitmapCache[this.currentPalette][frame];
            }
            if (bitmapWrapper == null) {
                // A palette whose activeMask bit is set is rebuilt whole with blending at the
                // level in cellY; otherwise only this frame is decoded, unblended.
                if ((this.activeMask & 1 << this.currentPalette) > 0) {
                    this.cacheAt(this.currentPalette, this.cellY, true);
                }
                else {
                    this.cacheFrames(this.currentPalette, frame, frame, -1, 0);
                }
                bitmapWrapper = this.bitmapCache[this.currentPalette][frame];
                if (bitmapWrapper == null) {
                    return;
                }
            }
            final int width = bitmapWrapper.getWidth();
            final int height = bitmapWrapper.getHeight();
            // Transform bits 1, 2 and 4 select the drawTransformedImage code: 0 gives 0, 1 gives
            // 2, 2 gives 1, 3 gives 3, 4 gives 5, 5 gives 7, 6 gives 4 and 7 gives 6.
            if ((transform & 0x1) != 0x0) {
                if ((transform & 0x2) != 0x0) {
                    if ((transform & 0x4) != 0x0) {
                        canvasPainter.drawTransformedImage(bitmapWrapper, 0, 0, width, height, 6, x, y, 0);
                    }
                    else {
                        canvasPainter.drawTransformedImage(bitmapWrapper, 0, 0, width, height, 3, x, y, 0);
                    }
                }
                else if ((transform & 0x4) != 0x0) {
                    canvasPainter.drawTransformedImage(bitmapWrapper, 0, 0, width, height, 7, x, y, 0);
                }
                else {
                    canvasPainter.drawTransformedImage(bitmapWrapper, 0, 0, width, height, 2, x, y, 0);
                }
            }
            else if ((transform & 0x2) != 0x0) {
                if ((transform & 0x4) != 0x0) {
                    canvasPainter.drawTransformedImage(bitmapWrapper, 0, 0, width, height, 4, x, y, 0);
                }
                else {
                    canvasPainter.drawTransformedImage(bitmapWrapper, 0, 0, width, height, 1, x, y, 0);
                }
            }
            else if ((transform & 0x4) != 0x0) {
                canvasPainter.drawTransformedImage(bitmapWrapper, 0, 0, width, height, 5, x, y, 0);
            }
            else {
                canvasPainter.drawTransformedImage(bitmapWrapper, 0, 0, width, height, 0, x, y, 0);
            }
        }
        else {
            // A frame decoded for another palette is decoded again through
            // GameCanvas.sharedPalette, which patchPalette sets; a fresh decode is stored
            // unflipped with stamp 255.
            if (this.cachedPaletteIdx[frame] != this.currentPalette) {
                final int[] pixels = this.decodePixels(frame, Integer.MIN_VALUE);
                if (pixels != null) {
                    this.paletteCache[frame] = pixels;
                    this.rowStamp[frame] = 255;
                    this.flipState[frame] = 0;
                    this.cachedPaletteIdx[frame] = (byte)this.currentPalette;
                }
            }
            final byte flip = (byte)(transform & 0x3);
            // Work is needed only when the wanted flip or the stamp changed. The cached array
            // stays in its last orientation, so XOR with the wanted bits leaves just the flips
            // still to apply: stored 1 and wanted 3 give 2, one vertical flip. Flips go through
            // scratchPixels, so the frame must fit in it.
            if (flip != this.flipState[frame] || this.rowStamp[frame] != this.cacheStamp) {
                final byte flipChange = (byte)(this.flipState[frame] ^ flip);
                int dst = 0;
                final int[] pixels = this.paletteCache[frame];
                final int total = frameW * frameH;
                switch (flipChange & 0x3) {
                    case 2: {
                        // flip vertically
                        int row = frameH;
                        while (row-- != 0) {
                            System.arraycopy(pixels, row * frameW, Building.scratchPixels, dst, frameW);
                            dst += frameW;
                        }
                        break;
                    }
                    case 1: {
                        // flip horizontally
                        int row = 0;
                        while (row++ != frameH) {
                            int col = 0;
                            for (int src = row * frameW; col++ != frameW; Building.scratchPixels[dst++] = pixels[--src]) {}
                        }
                        break;
                    }
                    case 3: {
                        // flip both ways
                        int src = total;
                        while (src-- != 0) {
                            Building.scratchPixels[dst++] = pixels[src];
                        }
                        break;
                    }
                }
                // A new stamp is baked in while copying: every non-key pixel takes cacheStamp as
                // its alpha (128 gives 0x80) and key pixels become 0xFF00FF with alpha 0. The
                // decoded alpha is lost until the frame is decoded again.
                if (this.rowStamp[frame] != this.cacheStamp) {
                    this.rowStamp[frame] = this.cacheStamp;
                    final int[] source = ((flipChange & 0x3) == 0x0) ? pixels : Building.scratchPixels;
                    final int alpha = this.cacheStamp << 24;
                    for (int i = 0; i < total; ++i) {
                        if ((source[i] & 0xFFFFFF) == 0xFF00FF) {
                            pixels[i] = 16711935;
                        }
                        else {
                            pixels[i] = (alpha | (source[i] & 0xFFFFFF));
                        }
                    }
                }
                else {
                    // Only the flip changed, so the flipped pixels are copied back from the
                    // scratch buffer.
                    for (int i = 0; i < total; ++i) {
                        pixels[i] = Building.scratchPixels[i];
                    }
                }
                this.flipState[frame] = (byte)flip;
            }
            canvasPainter.drawRgb(this.paletteCache[frame], 0, frameW, x, y, frameW, frameH, true);
        }
    }
    
    /**
     * Draws element index of a sequence: reads its layout record, rebuilds the frame index, moves
     * the anchor x, y by the record's offsets and draws that frame here or, with part swapping on,
     * in another sprite. Offsets are subtracted on flipped axes, so a mirrored sprite keeps its
     * layout around the anchor.
     */
    void drawSprite(final CanvasPainter canvasPainter, final int sequence, int index, int x, final int y, final int transform) {
        int record;
        int recordFlags;
        if ((this.flags & 0x400) != 0x0) {
            record = (this.frameIndex[sequence] + index) * 6;
            recordFlags = (this.frameRecords[record + 5] & 0xFF);
        }
        else {
            record = this.frameIndex[sequence] + index << 2;
            recordFlags = (this.frameRecords[record + 3] & 0xFF);
        }
        // The top two flag bits become bits 8 and 9: flags 0x40 with a low byte of 0x10 gives
        // frame 0x110, that is 272.
        index = ((recordFlags & 0xC0) << 2 | (this.frameRecords[record] & 0xFF));
        int drawX;
        int drawY;
        if ((this.flags & 0x400) != 0x0) {
            if ((transform & 0x1) != 0x0) {
                // Wide offsets are cast to short so they can be negative.
                drawX = x - (short)((this.frameRecords[++record] & 0xFF) | (this.frameRecords[++record] & 0xFF) << 8);
            }
            else {
                drawX = x + (short)((this.frameRecords[++record] & 0xFF) | (this.frameRecords[++record] & 0xFF) << 8);
            }
            if ((transform & 0x2) != 0x0) {
                drawY = y - (short)((this.frameRecords[++record] & 0xFF) | (this.frameRecords[++record] & 0xFF) << 8);
            }
            else {
                drawY = y + (short)((this.frameRecords[++record] & 0xFF) | (this.frameRecords[++record] & 0xFF) << 8);
            }
        }
        else {
            if ((transform & 0x1) != 0x0) {
                drawX = x - this.frameRecords[++record];
            }
            else {
                drawX = x + this.frameRecords[++record];
            }
            if ((transform & 0x2) != 0x0) {
                drawY = y - this.frameRecords[++record];
            }
            else {
                drawY = y + this.frameRecords[++record];
            }
        }
        if (GameCanvas.partSwapEnabled) {
            // redirect the frame to the sprite of the currently selected part
            Building building = null;
            // partSelection[0] chooses between two range tables. In each, a frame index range maps
            // to a sprite in Actor.sprites picked by a selection entry, the index is rebased to
            // the start of its range, and the palette index puts partSelection[1] in its high bits
            // over a range-specific low part.
            if (GameCanvas.partSelection[0] == 0) {
                if (index >= 0 && index < 3) {
                    building = Actor.sprites[434];
                    building.currentPalette = (GameCanvas.partSelection[1] << 4);
                    // With recoloring on, palette 0 of the target gets the base colors at entries
                    // 4 to 7 and extra colors from entry 10 or 8, and becomes
                    // GameCanvas.sharedPalette.
                    if (GameCanvas.recolorEnabled) {
                        building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.accentPalettes[GameCanvas.partSelection[3]], 10);
                    }
                }
                else if (index >= 3 && index < 6) {
                    index -= 3;
                    building = Actor.sprites[435 + GameCanvas.partSelection[2]];
                    building.currentPalette = (GameCanvas.partSelection[3] + (GameCanvas.partSelection[1] << 4));
                    if (GameCanvas.recolorEnabled) {
                        building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.accentPalettes[GameCanvas.partSelection[3]], 8);
                    }
                }
                else if (index >= 6 && index < 9) {
                    index -= 6;
                    building = Actor.sprites[465 + GameCanvas.resolvePartIndex(GameCanvas.partSelection[4], 0)];
                    building.currentPalette = (GameCanvas.partSelection[5] + (GameCanvas.partSelection[1] << 4));
                    if (GameCanvas.recolorEnabled) {
                        building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.partPalettes[GameCanvas.partSelection[5]], 8);
                    }
                }
                else if (index >= 9 && index < 43) {
                    index -= 9;
                    building = Actor.sprites[496 + GameCanvas.resolvePartIndex(GameCanvas.partSelection[4], GameCanvas.secondStyleBase)];
                    building.currentPalette = (GameCanvas.partSelection[5] + (GameCanvas.partSelection[1] << 4));
                    if (GameCanvas.recolorEnabled) {
                        building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.partPalettes[GameCanvas.partSelection[5]], 8);
                    }
                }
                else if (index >= 43 && index < 56) {
                    index -= 43;
                    building = Actor.sprites[513 + GameCanvas.partSelection[6]];
                    building.currentPalette = (GameCanvas.partSelection[7] + (GameCanvas.partSelection[1] << 4));
                    if (GameCanvas.recolorEnabled) {
                        building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.partPalettes[GameCanvas.partSelection[7]], 8);
                    }
                }
                else if (index >= 56 && index < 65) {
                    index -= 56;
                    building = Actor.sprites[543 + GameCanvas.partSelection[8]];
                    building.currentPalette = (GameCanvas.partSelection[9] + (GameCanvas.partSelection[1] << 4));
                    if (GameCanvas.recolorEnabled) {
                        building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.partPalettes[GameCanvas.partSelection[9]], 8);
                    }
                }
                else if (index >= 65 && index < 96) {
                    index -= 65;
                    building = Actor.sprites[431];
                    building.currentPalette = (GameCanvas.partSelection[1] << 4);
                    if (GameCanvas.recolorEnabled) {
                        building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.partPalettes[0], 10);
                    }
                }
                else if (index >= 145 && index <= 275) {
                    index -= 96;
                    building = Actor.sprites[433];
                    building.currentPalette = 1;
                }
                else if (index >= 96) {
                    index -= 96;
                    building = Actor.sprites[433];
                }
                else {
                    index = -1;
                }
            }
            else if (index >= 0 && index < 3) {
                building = Actor.sprites[559];
                building.currentPalette = (GameCanvas.partSelection[1] << 4);
                if (GameCanvas.recolorEnabled) {
                    building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.accentPalettes[GameCanvas.partSelection[3]], 10);
                }
            }
            else if (index >= 3 && index < 6) {
                index -= 3;
                building = Actor.sprites[560 + GameCanvas.partSelection[2]];
                building.currentPalette = (GameCanvas.partSelection[3] + (GameCanvas.partSelection[1] << 4));
                if (GameCanvas.recolorEnabled) {
                    building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.accentPalettes[GameCanvas.partSelection[3]], 8);
                }
            }
            else if (index >= 6 && index < 10) {
                index -= 6;
                building = Actor.sprites[590 + GameCanvas.resolvePartIndex(GameCanvas.partSelection[4], GameCanvas.altFirstStyleBase)];
                building.currentPalette = (GameCanvas.partSelection[5] + (GameCanvas.partSelection[1] << 4));
                if (GameCanvas.recolorEnabled) {
                    building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.partPalettes[GameCanvas.partSelection[5]], 8);
                }
            }
            else if (index >= 10 && index < 49) {
                index -= 10;
                building = Actor.sprites[621 + GameCanvas.resolvePartIndex(GameCanvas.partSelection[4], GameCanvas.altSecondStyleBase)];
                building.currentPalette = (GameCanvas.partSelection[5] + (GameCanvas.partSelection[1] << 4));
                if (GameCanvas.recolorEnabled) {
                    building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.partPalettes[GameCanvas.partSelection[5]], 8);
                }
            }
            else if (index >= 49 && index < 60) {
                index -= 49;
                building = Actor.sprites[638 + GameCanvas.partSelection[6]];
                building.currentPalette = (GameCanvas.partSelection[7] + (GameCanvas.partSelection[1] << 4));
                if (GameCanvas.recolorEnabled) {
                    building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.partPalettes[GameCanvas.partSelection[7]], 8);
                }
            }
            else if (index >= 60 && index < 69) {
                index -= 60;
                building = Actor.sprites[668 + GameCanvas.partSelection[8]];
                building.currentPalette = (GameCanvas.partSelection[9] + (GameCanvas.partSelection[1] << 4));
                if (GameCanvas.recolorEnabled) {
                    building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.partPalettes[GameCanvas.partSelection[9]], 8);
                }
            }
            else if (index >= 69 && index < 100) {
                index -= 69;
                building = Actor.sprites[432];
                building.currentPalette = (GameCanvas.partSelection[1] << 4);
                if (GameCanvas.recolorEnabled) {
                    building.patchPalette(GameCanvas.baseColorSets[GameCanvas.partSelection[1]], GameCanvas.partPalettes[0], 10);
                }
            }
            else if (index >= 149 && index <= 279) {
                index -= 100;
                building = Actor.sprites[433];
                building.currentPalette = 1;
            }
            else if (index >= 100) {
                index -= 100;
                building = Actor.sprites[433];
            }
            else {
                index = -1;
            }
            int partX;
            // Size and offset come from the target sprite, whose getOffsetX reads the sequence
            // with this index. Record flag 0x1 drops the X offset and 0x2 the Y offset; when
            // mirrored, the frame's width or height is also subtracted so its far edge lands at
            // the offset point.
            if ((transform & 0x1) != 0x0) {
                final int partWidth = building.frameWidths[index] & 0xFF;
                partX = drawX - (((recordFlags & 0x1) == 0x0 ? building.getOffsetX(index) : 0) + partWidth);
            }
            else {
                partX = drawX + ((recordFlags & 0x1) == 0x0 ? building.getOffsetX(index) : 0);
            }
            int partY;
            if ((transform & 0x2) != 0x0) {
                final int partHeight = building.frameHeights[index] & 0xFF;
                partY = drawY - (((recordFlags & 0x2) == 0x0 ? building.getOffsetY(index) : 0) + partHeight);
            }
            else {
                partY = drawY + ((recordFlags & 0x2) == 0x0 ? building.getOffsetY(index) : 0);
            }
            // The record's low four flag bits are XORed into the transform, so a record drawn
            // flipped turns back when the whole sprite is flipped the same way: 1 ^ 1 = 0.
            building.draw(canvasPainter, index, partX, partY, transform ^ (recordFlags & 0xF));
        }
        else {
            // Mirrored draws shift left or up by the frame size so the frame ends at the offset
            // point instead of starting there.
            this.draw(canvasPainter, index, (transform & 0x1) != 0x0 ? (drawX - (this.frameWidths[index] & 0xFF)) : drawX, (transform & 0x2) != 0x0 ? (drawY - (this.frameHeights[index] & 0xFF)) : drawY, transform ^ (recordFlags & 0xF));
        }
    }
    
    /**
     * Fills bounds with the box of sequence frame relative to x, y in 8.8 fixed point as left,
     * top, right, bottom, mirrored on flipped axes. With left -4, width 10, x 0 and no flip,
     * boundX is 4, so bounds[0] is -1024 and bounds[2] 1536, that is -4 to 6 pixels; flipped
     * horizontally it becomes -6 to 4.
     */
    public final void computeBounds(final int[] bounds, final int frame, final int baseX, final int baseY, final int transform, final int x, final int y) {
        final short left;
        final short top;
        final int width;
        final int height;
        final int record = frame << 2;
        // Needs the bounds block, which parse reads only with flag 0x1000 clear; left and top are
        // signed, width and height unsigned.
        if ((this.flags & 0x400) == 0x0) {
            left = this.recordBytesA[record];
            top = this.recordBytesA[record + 1];
            width = (this.recordBytesA[record + 2] & 0xFF);
            height = (this.recordBytesA[record + 3] & 0xFF);
        }
        else {
            left = this.recordShortsA[record];
            top = this.recordShortsA[record + 1];
            width = (this.recordShortsA[record + 2] & 0xFFFF);
            height = (this.recordShortsA[record + 3] & 0xFFFF);
        }
        int boundX = 0;
        int boundY = 0;
        if ((transform & 0x2) != 0x0) {
            boundY = y + height + top;
        }
        else {
            boundY = y - top;
        }
        if ((transform & 0x1) != 0x0) {
            boundX = left + x + width;
        }
        else {
            boundX = x - left;
        }
        bounds[0] = 0 - (boundX << 8);
        bounds[1] = 0 - (boundY << 8);
        bounds[2] = bounds[0] + (width << 8);
        bounds[3] = bounds[1] + (height << 8);
    }
    
    /**
     * Bounds of one step of a mod sequence: the 5-byte record gives a sequence index (byte 0 plus
     * the top two bits of byte 4 as bits 8 and 9), signed offsets in bytes 2 and 3, and flip bits
     * in the low four bits of byte 4, XORed into transform. Offsets are negated on unflipped axes,
     * so with no flip an X offset of 3 moves the box 3 pixels right.
     */
    public final void computeModBounds(final int[] bounds, final int sequence, final int step, final int transform) {
        final int record = (this.modIndex[sequence] + step) * 5;
        final int frame = (this.modData[record] & 0xFF) | (this.modData[record + 4] & 0xC0) << 2;
        final int dx = ((transform & 0x1) != 0x0) ? this.modData[record + 2] : (-this.modData[record + 2]);
        final int dy = ((transform & 0x2) != 0x0) ? this.modData[record + 3] : (-this.modData[record + 3]);
        this.computeBounds(bounds, frame, 0, 0, transform ^ (this.modData[record + 4] & 0xF), dx, dy);
    }
    
    /**
     * Writes colors[0..3] into entries 4 to 7 of palette 0 and extraColors[k - 8] into entries
     * from start up to but not including the last, so start 10 begins at extraColors[2] and start
     * 8 at extraColors[0]. Then makes palette 0 itself, not a copy, GameCanvas.sharedPalette,
     * which decodePixels uses when the mode's high bit is set.
     */
    public final void patchPalette(final int[] colors, final int[] extraColors, final int start) {
        if (this.palettes != null) {
            for (int j = 4; j <= 7; ++j) {
                this.palettes[0][j] = colors[j - 4];
            }
            final int end = this.palettes[0].length - 1;
            for (int k = start; k < end; ++k) {
                this.palettes[0][k] = extraColors[k - 8];
            }
            GameCanvas.sharedPalette = this.palettes[0];
        }
    }
    
    /**
     * Returns the cached bitmap of frame 0 in palette 0, or else decodes frame 0 through palette 0
     * into a new bitmap that is not stored, so each such call decodes again. currentPalette is
     * swapped to 0 for the decode and restored.
     */
    public final BitmapWrapper getBaseBitmap() {
        BitmapWrapper bitmapWrapper;
        if (this.bitmapCache != null && this.bitmapCache[0] != null && this.bitmapCache[0][0] != null) {
            bitmapWrapper = this.bitmapCache[0][0];
        }
        else {
            final int currentPalette = this.currentPalette;
            this.currentPalette = 0;
            final int[] pixels = this.decodePixels(0, 0);
            this.currentPalette = currentPalette;
            bitmapWrapper = BitmapWrapper.createFromPixels(pixels, this.frameWidths[0] & 0xFF, this.frameHeights[0] & 0xFF, this.hasTransparency);
        }
        return bitmapWrapper;
    }
    
    final int getBaseWidth() {
        return this.frameWidths[0] & 0xFF;
    }
    
    final int getBaseHeight() {
        return this.frameHeights[0] & 0xFF;
    }
    
    public final int getFrameHeight(final int frame) {
        return this.frameHeights[frame] & 0xFF;
    }
    
    /**
     * Frees the packed pixels; afterwards decodePixels returns null, so only frames already cached
     * as bitmaps or in paletteCache can still be drawn.
     */
    public final void releaseData() {
        this.pixelData = null;
        this.rowOffsets = null;
    }
    
    /**
     * Third bounds value of sequence index, which computeBounds uses as the width.
     */
    public final int getRecordX(final int index) {
        return ((this.flags & 0x400) == 0x0) ? (this.recordBytesA[(index << 2) + 2] & 0xFF) : (this.recordShortsA[(index << 2) + 2] & 0xFFFF);
    }
    
    /**
     * Byte 2 of the first record of the sequence, the Y offset in 4-byte records, which this read
     * assumes.
     */
    public final int getRecordA(final int sequence) {
        return this.frameRecords[(this.frameIndex[sequence] << 2) + 2];
    }
    
    /**
     * Number of elements drawSequence draws for a sequence.
     */
    int getSequenceLength(final int sequence) {
        return ((this.flags & 0x800) != 0x0) ? (this.seqIndexBytes[sequence] & 0xFF) : (this.seqStartA[sequence] & 0xFFFF);
    }
    
    /**
     * Fourth bounds value of sequence index, which computeBounds uses as the height.
     */
    public final int getRecordY(final int index) {
        return ((this.flags & 0x400) == 0x0) ? (this.recordBytesA[(index << 2) + 3] & 0xFF) : (this.recordShortsA[(index << 2) + 3] & 0xFFFF);
    }
    
    /**
     * Height of the frame named by the first record of the sequence, assuming 4-byte records and
     * using only the low byte of the frame index.
     */
    public final int getRecordHeightAt(final int sequence) {
        return this.frameHeights[this.frameRecords[this.frameIndex[sequence] << 2] & 0xFF] & 0xFF;
    }
    
    /**
     * Draws one step of a mod sequence: the record names a sequence, drawn at x, y moved by the
     * record's offsets with its flip bits XORed into transform. With no flip, offsets 3 and -2
     * draw it at x + 3, y - 2.
     */
    public final void drawModFrame(final CanvasPainter canvasPainter, final int sequence, final int step, final int x, final int y, final int transform) {
        final int record = (this.modIndex[sequence] + step) * 5;
        final int dx = ((transform & 0x1) != 0x0) ? this.modData[record + 2] : (-this.modData[record + 2]);
        final int dy = ((transform & 0x2) != 0x0) ? this.modData[record + 3] : (-this.modData[record + 3]);
        this.drawSequence(canvasPainter, (this.modData[record] & 0xFF) | (this.modData[record + 4] & 0xC0) << 2, x - dx, y - dy, transform ^ (this.modData[record + 4] & 0xF));
    }
    
    /**
     * Draws the elements in record order, so later elements cover earlier ones.
     */
    public final void drawSequence(final CanvasPainter canvasPainter, final int sequence, final int x, final int y, final int transform) {
        int i = 0;
        while (i < this.getSequenceLength(sequence)) {
            this.drawSprite(canvasPainter, sequence, i, x, y, transform);
            ++i;
        }
    }
    
    /**
     * Decodes every frame through the given palette with mode 0.
     */
    public final void cacheFrame(final int palette) {
        this.cacheFrames(palette, 0, -1, -1, 0);
    }
    
    /**
     * Decodes frames first to last (last -1 means the final frame) through palette currentPalette
     * and stores them, as bitmaps when menuMode is 0 or as ARGB arrays in paletteCache otherwise.
     * mode is passed to decodePixels to choose the palette source. Frames with a zero width or
     * height, or whose decode returns null, keep their previous entry.
     */
    public final void cacheFrames(final int currentPalette, final int first, int last, final int extra, final int mode) {
        if (this.frameCount == 0) {
            return;
        }
        if (last == -1) {
            last = this.frameCount - 1;
        }
        if (this.bitmapCache == null) {
            if ((0x80000000 & mode) != 0x0) {
                // The row count is fixed at allocation, 80 rows with the mode's high bit and
                // boundsInitCount otherwise; later calls never resize it.
                this.bitmapCache = new BitmapWrapper[80][];
            }
            else {
                this.bitmapCache = new BitmapWrapper[this.boundsInitCount][];
            }
        }
        if (this.bitmapCache[currentPalette] == null) {
            this.bitmapCache[currentPalette] = new BitmapWrapper[this.frameCount];
        }
        if (Building.scratchPixels == null) {
            Building.scratchPixels = new int[16384];
        }
        // decodePixels reads currentPalette, so the requested palette is swapped in for the loop
        // and the previous one restored afterwards.
        final int previousPalette = this.currentPalette;
        this.currentPalette = currentPalette;
        for (int j = first; j <= last; ++j) {
            final int width = this.frameWidths[j] & 0xFF;
            final int height = this.frameHeights[j] & 0xFF;
            if (width > 0) {
                if (height > 0) {
                    final int[] pixels = this.decodePixels(j, mode);
                    if (pixels != null) {
                        if (this.menuMode != 0) {
                            if (this.paletteCache == null) {
                                this.paletteCache = new int[this.frameCount][];
                                this.rowStamp = new int[this.frameCount];
                                this.flipState = new byte[this.frameCount];
                                this.cachedPaletteIdx = new byte[this.frameCount];
                            }
                            this.paletteCache[j] = pixels;
                            // Stamp 255 and flip 0 mark a fresh unflipped decode with its palette
                            // alpha, which draw compares with cacheStamp and the wanted flip.
                            this.rowStamp[j] = 255;
                            this.flipState[j] = 0;
                            this.cachedPaletteIdx[j] = (byte)this.currentPalette;
                        }
                        else {
                            // With menuMode 0 the pixels are the shared scratch buffer, so the
                            // bitmap is built before the next frame is decoded over it.
                            this.bitmapCache[currentPalette][j] = BitmapWrapper.createFromPixels(pixels, width, height, this.hasTransparency);
                        }
                    }
                }
            }
        }
        this.currentPalette = previousPalette;
    }
    
    /**
     * Builds blended bitmaps of every frame for one palette at one level and leaves currentPalette
     * set to it. Setting cellX turns on the per-frame level check in draw. An alphaLevel of -1
     * takes Actor.currentArea, and the frames are rebuilt only when force is set or the level
     * differs from cellY.
     */
    public final void cacheAt(final int currentPalette, final int alphaLevel, final boolean force) {
        this.currentPalette = currentPalette;
        this.cellX = currentPalette;
        if (this.bitmapCache == null) {
            this.bitmapCache = new BitmapWrapper[this.boundsInitCount][];
        }
        if (this.frameAlpha == null) {
            this.frameAlpha = new byte[this.frameCount];
        }
        if (this.bitmapCache[this.currentPalette] == null) {
            this.bitmapCache[this.currentPalette] = new BitmapWrapper[this.frameCount];
        }
        if (this.blendedPalettes == null) {
            this.blendedPalettes = new int[this.boundsInitCount][];
        }
        if (this.blendedPalettes[this.currentPalette] == null) {
            // Allocating this slot is what lets updateBlendedPalettes blend this palette; it skips
            // null slots.
            this.blendedPalettes[this.currentPalette] = new int[this.palettes[this.currentPalette].length];
        }
        this.alphaLevel = alphaLevel;
        if (this.alphaLevel == -1) {
            this.alphaLevel = Actor.currentArea;
        }
        // updateBlendedPalettes sets cellY to the level, so a repeat call at the same level
        // without force does nothing. With force at an unchanged level the blend is skipped and
        // true is returned, but all frames are still decoded again.
        if (force || this.cellY != this.alphaLevel) {
            this.confirmA = this.updateBlendedPalettes();
            for (int i = 0; i < this.frameCount; ++i) {
                final int width = this.frameWidths[i] & 0xFF;
                final int height = this.frameHeights[i] & 0xFF;
                if (width > 0 && height > 0) {
                    final int[] pixels = this.decodePixels(i, 1073741824);
                    this.bitmapCache[this.currentPalette][i] = BitmapWrapper.createFromPixels(pixels, width, height, this.confirmA);
                    // Each frame records the level it was built with, for the check in draw.
                    this.frameAlpha[i] = (byte)this.alphaLevel;
                }
            }
        }
    }
}
