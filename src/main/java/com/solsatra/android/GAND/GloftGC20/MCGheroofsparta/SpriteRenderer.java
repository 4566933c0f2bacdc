/*
 * Turns a packed sprite resource into parallel tables of elements (bitmaps or coloured
 * rectangles), sequence parts, transform boxes, frame parts and per-layer palettes, then draws or
 * measures sequences from those tables. parseFrameData fills the tables, and prepareLayer with
 * cacheElement can pre-decode element pixels per layer into bitmaps or int arrays. Drawing starts
 * at drawSequence, which hands each part to drawPart; drawPart places the part and either recurses
 * into a nested sequence or calls drawElement, which decodes pixels on demand when no cache holds
 * them. The graphics target, the decode buffer and the bounds fields are static and shared by
 * every instance. Setting boundsPass to 1 around a draw turns drawElement into bounds
 * accumulation, which is how measureFrame and getTransformedBounds work.
 */
package com.solsatra.android.GAND.GloftGC20.MCGheroofsparta;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

final class SpriteRenderer {
    private byte[][] transforms; // {x, y, width, height} entries
    /**
     * Index of each sequence's first entry in transforms, built as a running total in
     * parseFrameData; getTransformCount takes differences of consecutive entries.
     */
    private short[] transformBase;
    byte[] cellTypes;
    /**
     * Index of each frame's first entry in the frame-part tables (partIndexLow, partFlags,
     * partAttributes, elementDeltaX/Y).
     */
    short[] frameStart;
    byte[] elementTypes; // 0 = bitmap, 1 = rectangle outline, 2 = filled rectangle
    int[] elementColors;
    /**
     * Element sizes; the drawing and decoding code reads only the low 8 bits.
     */
    short[] frameHeight;
    short[] frameWidth;
    /**
     * Per sequence-part offset from the sequence origin, indexed like elementIndexLow.
     */
    short[] elementOffsetY;
    /**
     * Per frame-part flag byte: bits 0xC0 are the upper bits of the referenced sequence index and
     * the low four bits are transform flags XORed into the trail tag.
     */
    byte[] partFlags;
    private byte[] partAttributes;
    private byte[] sequencePartCounts;
    byte[] partIndexLow;
    /**
     * Index of each sequence's first part in elementIndexLow/High and elementOffsetX/Y;
     * sequenceLength gives the count, read unsigned.
     */
    short[] sequenceStart;
    byte[] sequenceLength;
    int layerCount;
    int paletteSize; // colors per palette
    /**
     * Mask and shift are computed only for the run-length mode in parseFrameData and are read only
     * by that branch of decodePixels.
     */
    int paletteMask;
    int paletteShift;

    /**
     * One ARGB array per layer, selected by currentLayer when decoding.
     */
    int[][] palettes;
    /**
     * Up to ten element-index remap tables; remapIndex picks one in drawElement and prepareLayer
     * can take one by index.
     */
    short[][] paletteRemap;
    int[] pixelDataOffsets; // start of each element's data in pixelData
    /**
     * Flags per layer as given to prepareLayer; bit 2 selects the image cache and bit 4 the pixel
     * cache when drawing.
     */
    int[] layerFlags;
    // low byte of a part's element index; the high byte carries the upper index bits (0xC0),
    // a nested-sequence bit (0x10) and the transform flags (0x0F)
    byte[] elementIndexHigh;
    byte[] elementIndexLow;

    byte[] pixelData;
    /**
     * Per frame-part offsets used by drawFrameAt and getPartBounds, indexed through frameStart.
     */
    short[] elementDeltaX;
    short[] elementDeltaY;
    short[] frameHotspot;
    /**
     * Selects the pixel unpacking branch in decodePixels; read from the resource after the
     * palettes.
     */
    short compressionMode;
    /**
     * Layer whose palette, flags and cache slot drawing uses; prepareLayer and cacheElement switch
     * it temporarily and restore it.
     */
    int currentLayer;

    /**
     * Pre-built bitmaps per [layer][element], filled by cacheElement when the layer flags have bit
     * 2.
     */
    BitmapWrapper[][] cachedImages;
    /**
     * Pre-decoded pixel arrays per [layer][element], filled when the layer flags have bit 4 and
     * bit 2 is clear.
     */
    int[][][] cachedPixels;
    /**
     * Number of entries in the element tables (types, colours, sizes, pixel offsets), read from
     * the header.
     */
    int frameCount;
    /**
     * Becomes true once any palette colour is not fully opaque or an effect rewrites pixels;
     * nothing in this class sets it back to false.
     */
    private boolean usesAlpha;
    private int headerFlags;

    // maps the transform flags to the transform codes of the drawing call
    private static int[] transformOrder = {0, 2, 1, 3, 5, 7, 4, 6};

    short[] elementOffsetX;
    short[] elementSourceIds;

    /**
     * Remap table drawElement applies; -1 turns remapping off and is the value parseFrameData sets
     * when it creates the tables.
     */
    int remapIndex;
    /**
     * Static, so the target set through any instance is used by every instance until it is
     * replaced.
     */
    private static CanvasPainter graphics;

    static byte[] scratchBuffer;
    /**
     * Shared decode target of 128*128 ints; each decodePixels call returns this same array, so a
     * result is overwritten by the next decode.
     */
    static int[] pixelBuffer = null;
    /**
     * Bounds gathered by drawElement while boundsPass is 1, as minX, minY, maxX, maxY.
     */
    static int boundsMinX;
    static int boundsMinY;
    static int boundsMaxX;
    static int boundsMaxY;
    static int scratchA;
    /**
     * 1 while a measuring call runs, 0 while drawing.
     */
    static int boundsPass = 0;
	int spareFlag = 0;

    /**
     * The target stays in place for all instances until the next setGraphics, drawFrame or
     * drawTransformedFrame call.
     */
    static void setGraphics(CanvasPainter v1) {
		graphics = v1;
	}

	/**
	 * Unpacks one bitmap element into the shared pixel buffer using the current layer's palette,
	 * filling width*height ints row by row; returns null for rectangle elements, for a missing
	 * palette or when pixel data has been released. The caller must set currentLayer first and
	 * must copy the result before the next decode.
	 */
	private int[] decodePixels(int elementIndex) {
        if (pixelData == null || pixelDataOffsets == null || elementTypes[elementIndex] != 0) return null;
        int elementWidth = frameWidth[elementIndex] & 0x00FF;
        int elementHeight = frameHeight[elementIndex] & 0xFF;
        int dataPos = pixelDataOffsets[elementIndex];
        int currentPos;
        int k = 0, alen = elementWidth * elementHeight;
        int pixelPos = 0;
        // The buffer is made on first use and handed to GameEngine too, so effect code there reads
        // and writes the same array.
        if (pixelBuffer == null) {
            pixelBuffer = new int[128*128];
            GameEngine.pixelBuffer = pixelBuffer;
        }
        int[] pixels = pixelBuffer;

        int[] palette = palettes[currentLayer];
        if (palette == null) return null;

        if (compressionMode == 25840) {
            // run length in the high bits, palette index in the low bits
            while (pixelPos < alen) {
                // Each byte gives one palette index in its low paletteShift bits and writes (byte
                // >> paletteShift) + 1 pixels, since the count loop runs down to zero inclusive;
                // with 16 colours (mask 15, shift 4) the byte 0x35 writes palette[5] four times.
                currentPos = pixelData[dataPos++] & 0xff;
                int currentColor = palette[(currentPos) & paletteMask];
                for (int count = currentPos >> paletteShift; count >= 0; --count)
                   pixels[pixelPos++] = currentColor;
            }
        }
        else if (compressionMode == 10225) {
            while (pixelPos < alen) {
                currentPos = pixelData[dataPos++] & 255;
                if (currentPos > 127) {
                    final int colorIndex = pixelData[dataPos++] & 255;
                    for (int count = currentPos - 128; count > 0; --count) {
                        pixels[pixelPos++] = palette[colorIndex];
                    }
                } else pixels[pixelPos++] = palette[currentPos];
            }
        }
        else if (compressionMode == 22258) {
            while (pixelPos < alen) {
                currentPos = pixelData[dataPos++] & 0xFF;
                if (currentPos > 127) {
                    int count = currentPos - 128;
                    while (count-- > 0) {
                        pixels[pixelPos++] = palette[pixelData[dataPos++] & 0xFF];
                    }
                } else {
                    int currentColor = palette[pixelData[dataPos++] & 0xFF];
                    int count = currentPos;
                    while (count-- > 0) {
                        pixels[pixelPos++] = currentColor;
                    }
                }
            }
        }
        else if (compressionMode == 5632) { // 0x1600
            while (pixelPos < alen) {
                // Two 4-bit indices per byte, high nibble first; the mask removes the sign bits
                // the byte shift brings in.
                pixels[pixelPos++] = palette[pixelData[dataPos] >> 4 & 0xF];
                pixels[pixelPos++] = palette[pixelData[dataPos++] & 0xF];
            }
        }
        else if (compressionMode == 2048) {
		    while (pixelPos < alen) {
		        pixels[pixelPos++] = palette[pixelData[dataPos] >> 5 & 0x7];
		        pixels[pixelPos++] = palette[pixelData[dataPos] >> 2 & 0x7];
		        if (pixelPos >= alen) break;
		        // Java evaluates the left operand first, so the two low bits come from the current
		        // byte before ++dataPos moves on and supplies the top bit of the next one.
		        pixels[pixelPos++] = palette[(pixelData[dataPos] << 1 & 0x6) | (pixelData[++dataPos] >> 7 & 0x1)];
		        pixels[pixelPos++] = palette[pixelData[dataPos] >> 4 & 0x7];
		        pixels[pixelPos++] = palette[pixelData[dataPos] >> 1 & 0x7];
		        if (pixelPos >= alen) break;
		        pixels[pixelPos++] = palette[(pixelData[dataPos] << 2 & 0x4) | (pixelData[++dataPos] >> 6 & 0x3)];
		        pixels[pixelPos++] = palette[pixelData[dataPos] >> 3 & 0x7];
		        pixels[pixelPos++] = palette[pixelData[dataPos] & 0x7];
		        ++dataPos;
		    }
		}

        else if (compressionMode == 1024) {
            // Four 2-bit indices per byte, most significant pair first.
            while (pixelPos < alen) {
                pixels[pixelPos++] = palette[pixelData[dataPos] >> 6 & 0x3];
                pixels[pixelPos++] = palette[pixelData[dataPos] >> 4 & 0x3];
                pixels[pixelPos++] = palette[pixelData[dataPos] >> 2 & 0x3];
                pixels[pixelPos++] = palette[pixelData[dataPos++] & 0x3];
            }
        }
        else if (compressionMode == 512) {
            // Eight 1-bit indices per byte, most significant bit first, so a two-colour palette is
            // used.
            while (pixelPos < alen) {
                pixels[pixelPos++] = palette[pixelData[dataPos] >> 7 & 0x1];
                pixels[pixelPos++] = palette[pixelData[dataPos] >> 6 & 0x1];
                pixels[pixelPos++] = palette[pixelData[dataPos] >> 5 & 0x1];
                pixels[pixelPos++] = palette[pixelData[dataPos] >> 4 & 0x1];
                pixels[pixelPos++] = palette[pixelData[dataPos] >> 3 & 0x1];
                pixels[pixelPos++] = palette[pixelData[dataPos] >> 2 & 0x1];
                pixels[pixelPos++] = palette[pixelData[dataPos] >> 1 & 0x1];
                pixels[pixelPos++] = palette[pixelData[dataPos++] & 0x1];
            }
        } else if (compressionMode == 22018) { // no repeat, 8-bit
		    while (k < alen) {
		        pixels[k] = palette[pixelData[dataPos++] & 255];
		        k++;
		    }
        }

        return pixels;
    }

    /**
     * Drops this class's buffer so the next decodePixels allocates a fresh one, and points
     * GameEngine back at its default buffer.
     */
    static void resetPixelBuffer() {
		if (pixelBuffer != null) pixelBuffer = null;
		GameEngine.pixelBuffer = GameEngine.defaultPixelBuffer;
	}

   // flags: bit 1 skips the layer, bit 2 caches images, bit 4 caches pixel arrays
   final void prepareLayer(int layer, int lastElementIndex, int paletteIndex, int flags) {
        // Records the layer's cache flags and fills its cache; with paletteIndex of 0 or more only
        // the elements reached by sequence parts, after remapping through that table, are cached,
        // otherwise every element up to lastElementIndex is; currentLayer is restored in both
        // paths.
        int previousLayer;
        // An empty resource or the skip bit returns before layerFlags is written, so the layer
        // keeps its earlier flags.
        if (frameCount == 0 || (flags & 1) != 0) return;
        layerFlags[layer] = flags;
        // -1 stands for every element up to the last one.
        if (lastElementIndex == -1) lastElementIndex = frameCount - 1;

        // When both bits 2 and 4 are set only the image cache is made; existing arrays are kept,
        // so elements cached earlier are not decoded again.
        if ((flags & 2) != 0) {
            if (cachedImages == null) cachedImages = new BitmapWrapper[layerCount][];
            if (cachedImages[layer] == null) cachedImages[layer] = new BitmapWrapper[frameCount];
        } else if ((flags & 4) != 0) {
            if (cachedPixels == null) cachedPixels = new int[layerCount][][];
            if (cachedPixels[layer] == null) cachedPixels[layer] = new int[frameCount][];
        }
        previousLayer = currentLayer;
        currentLayer = layer;
        if (paletteIndex >= 0) {
            for (int i = 0; i < elementIndexLow.length; ++i) {
                int element = elementIndexLow[i] & 255;
                // The 0xC0 bits of the high byte become bits 8 and 9 of the index: high 0x40 with
                // low 0x05 gives element 261.
                element |= (elementIndexHigh[i] & 255 & 0xC0) << 2;
                if (paletteRemap[paletteIndex] != null)
                	element = paletteRemap[paletteIndex][element];
                // Several parts can reach the same element, so the empty-slot test makes each one
                // decode only once.
                if (((flags & 2) != 0 && cachedImages[currentLayer][element] == null) || ((flags & 4) != 0 && cachedPixels[currentLayer][element] == null)) {
                    cacheElement(element, currentLayer, flags);
                }
            }
            currentLayer = previousLayer;
            return;
        }
        for (int element = 0; element <= lastElementIndex; ++element) {
            cacheElement(element, layer, flags);
        }
        currentLayer = previousLayer;
    }

    final int getCellType(int cellId) {
        return cellTypes[cellId] & 255;
    }

    /**
     * Writes {x, y, width, height} of transform box number currentSequence for the sequence that a
     * frame part refers to; x and y are signed bytes shifted by the part's delta, and when flag
     * bit 1 or 2 is set the box is mirrored about the delta. With x -4, width 10 and delta 20, bit
     * 1 gives -(-4 - 20 + 10) = 14 instead of 16.
     */
    final void getPartBounds(int cSplitter, int pSplitter, int currentSequence, boolean flipped, int[] bndOut) {
        int element = frameStart[cSplitter] + pSplitter;
        int cTag =   (partFlags[element] & 0xFF);
        // Sequence index from the low byte plus partFlags bits 0xC0 moved into bits 8 and 9, as in
        // drawFrameAt.
        int cClass =  partIndexLow[element] & 0xFF | (partFlags[element] & 0xC0) << 2;
        byte boundsX = transforms[transformBase[cClass] + currentSequence][0];
        byte boundsY = transforms[transformBase[cClass] + currentSequence][1];
        int boundsW = transforms[transformBase[cClass] + currentSequence][2] & 255;
        int boundsH = transforms[transformBase[cClass] + currentSequence][3] & 255;

        int nBoundsX;
        int nBoundsY;
        	  if ((cTag & 4) != 0) {
        		  if ((cTag & 1) != 0)
        			  nBoundsX = -(boundsX - elementDeltaX[element] + boundsW);
                  else nBoundsX = boundsX + elementDeltaX[element];
        		  if ((cTag & 2) != 0)
        			  nBoundsY = -(boundsY - elementDeltaY[element] + boundsH);
                  else nBoundsY = boundsY + elementDeltaY[element];
        	  }
        	  else {
        		  if ((cTag & 1) != 0)
        				  nBoundsX = -(boundsX - elementDeltaX[element] + boundsW);
        		  else nBoundsX = boundsX + elementDeltaX[element];
        		  if ((cTag & 2) != 0)
        				  nBoundsY = -(boundsY - elementDeltaY[element] + boundsH);
        		  else nBoundsY = boundsY + elementDeltaY[element];
        	  }

        bndOut[0] = nBoundsX;
        bndOut[1] = nBoundsY;
        bndOut[2] = boundsW;
        bndOut[3] = boundsH;
    }

    // data holds little-endian pairs of (element index, replacement index)
    final void loadPalette(int index, byte[] data) {
        // A null argument leaves the table untouched; it is not even created.
        if (data == null)
            return;
        int pos = 0;
        // The first load makes an identity table over every element, so entries not listed map to
        // themselves; later loads for the same index patch on top.
        if (paletteRemap[index] == null) {
        	paletteRemap[index] = new short[frameCount];
        	for (short i = 0; i < frameCount; ++i)
                paletteRemap[index][i] = i;
        }
        // Each pair takes four bytes, so the data length must be a multiple of four; bytes 03 01
        // 07 00 replace element 259 with element 7.
        while (pos < data.length) {
            final int low = data[pos++] & 255;
            final int entry = ((data[pos++] & 255) << 8) + low;
            final int value = ((data[pos++] & 255) + ((data[pos++] & 255) << 8));
            paletteRemap[index][entry] = (short)value;
        }
    }

    // runs the sequence in bounds mode and stores {minX, minY, maxX, maxY}
    final void measureFrame(int[] bounds, int frameId, int x, int y, int trailer) {
        // The start values are beyond any element position, so the first element replaces them; if
        // nothing is measured the minimums stay above the maximums.
        boundsMinY = boundsMinX = 0x1900000;
        boundsMaxY = boundsMaxX = -0x1900000;
        // While boundsPass is 1, drawElement only widens the static bounds and paints nothing; it
        // is set back to 0 before the results are copied out.
        boundsPass = 1;
        drawSequence(frameId, x, y, trailer);
        boundsPass = 0;
        bounds[0] = boundsMinX;
        bounds[1] = boundsMinY;
        bounds[2] = boundsMaxX;
        bounds[3] = boundsMaxY;
    }

    /**
     * Count is the gap to the next sequence's base; the last sequence runs to the end of
     * transforms. Bases 0, 3, 3 give three boxes for sequence 0 and none for sequence 1.
     */
    final int getTransformCount(int element) {
        if (element < transformBase.length - 1)
             return transformBase[element + 1] - transformBase[element];
        return transforms.length - transformBase[element];
    }

   /**
    * A layer at or above layerCount is ignored and the current one kept.
    */
   final void setCurrentLayer(int layer) {
        if (layer < layerCount)
            currentLayer = layer;
    }

   final void drawFrameAt(int sequenceIndex, int partIndex, int x, int y, int trailTag) {
        // Entry in the frame-part tables; the sequence index is built from its low byte plus
        // partFlags bits 0xC0 in bits 8 and 9.
        int partEntry = frameStart[sequenceIndex] + partIndex;
        int sequenceId =  ((partFlags[partEntry] & 0xC0) << 2) | partIndexLow[partEntry] & 255;
        // Trail bit 1 subtracts the part's X delta instead of adding it and bit 2 does the same
        // for Y, mirroring the part about the given point.
        if ((trailTag & 1) != 0) {
        	if ((trailTag & 4) != 0) {
            	x = x - elementDeltaX[partEntry];
                y = (trailTag & 2) != 0 ? y - elementDeltaY[partEntry] : y + elementDeltaY[partEntry];
        	} else {
                x = x - elementDeltaX[partEntry];
                y = (trailTag & 2) != 0 ? y - elementDeltaY[partEntry] : y + elementDeltaY[partEntry];
        	}
        }
        else {
        	if ((trailTag & 4) != 0) {
        		x = x + elementDeltaX[partEntry];
        		y = (trailTag & 2) != 0 ? y - elementDeltaY[partEntry] : y + elementDeltaY[partEntry];

        	} else {
                x = x + elementDeltaX[partEntry];
                y = (trailTag & 2) != 0 ? y - elementDeltaY[partEntry] : y + elementDeltaY[partEntry];
        	}
        }
        // & binds tighter than ^, so the part's four flag bits are XORed into the trail tag; a
        // part flipped horizontally inside a flipped frame (1 ^ 1) draws unflipped.
        drawSequence(sequenceId, x, y, partFlags[partEntry] & 0xF ^ trailTag);
    }

   final void getFrameBounds(int[] frameCorners, int frame, int x, int y, int trailTag) {
        // Measures the whole sequence from (x, y) with no transform flags; bounds are {minX, minY,
        // maxX, maxY}.
        measureFrame(frameCorners, frame, x, y, 0);
    }

   final void getTransformedBounds(int[] bounds, int sequenceIndex, int partIndex, int x, int y, int flags) {
        // Measures one frame part through drawFrameAt with no transform flags; the starting
        // extremes are smaller than those in measureFrame.
        boundsMinY = boundsMinX = 0x19000;
        boundsMaxY = boundsMaxX = -0x19000;
        boundsPass = 1;
        drawFrameAt(sequenceIndex, partIndex, x, y, 0);
        boundsPass = 0;
        bounds[0] = boundsMinX;
        bounds[1] = boundsMinY;
        bounds[2] = boundsMaxX;
        bounds[3] = boundsMaxY;
    }

   final void releaseData() {
        // Drops every table except transforms, transformBase, sequencePartCounts, elementTypes,
        // elementColors, paletteRemap and layerFlags, so the instance cannot draw or measure
        // afterwards until parseFrameData runs again.
        elementSourceIds = null;
        frameHotspot = null;
        frameWidth = null;
        frameHeight = null;
        sequenceLength = null;
        sequenceStart = null;
        elementIndexLow = null;
        elementOffsetX = null;
        elementOffsetY = null;
        elementIndexHigh = null;
        cellTypes = null;
        frameStart = null;
        partIndexLow = null;
        partAttributes = null;
        elementDeltaX = null;
        elementDeltaY = null;
        partFlags = null;
        palettes = null;
        pixelData = null;
        pixelDataOffsets = null;
        if (cachedPixels != null) {
            for (int i = 0; i < cachedPixels.length; ++i)
                cachedPixels[i] = null;
            cachedPixels = null;
        }
        if (cachedImages != null) {
            for (int j = 0; j < cachedImages.length; ++j)
                cachedImages[j] = null;
            cachedImages = null;
        }
    }

    /**
     * Places one sequence part relative to (x, y) under the trail tag's flips and axis swap, then
     * draws its element or, with bit 0x10, recurses into the nested sequence whose index the part
     * holds.
     */
    final void drawPart(
		int sequenceIndex,
		int partIndex,
		int x,
		int y,
		int trailTag) {
        int partEntry = sequenceStart[sequenceIndex] + partIndex;

        int elementFlags = elementIndexHigh[partEntry] & 255;
        // Element index from the low byte plus bits 0xC0 of the flag byte moved into bits 8 and 9;
        // the low four bits of the flag byte are the part's own transform flags.
        int element = ((elementFlags & 0xC0) << 2) | elementIndexLow[partEntry] & 255;

        // An outline element coloured 0xFF00FF is never drawn; it runs the screen effect instead
        // when effect bit 8 or 64 is set, with bit 64 also wrapping the call in
        // begin/endEffect(16).
        if (elementTypes[element] == 1 && elementColors[element] == 0xFF00FF) {
            if ((GameEngine.effectFlags & 8) != 0 || (GameEngine.effectFlags & 64)!=0) {
            	if ((GameEngine.effectFlags & 64)!=0) GameEngine.beginEffect(16);
                GameEngine.applyScreenEffect(graphics);
                if ((GameEngine.effectFlags & 64)!=0) GameEngine.endEffect(16);
            }
        } else {
        	int nextX = elementOffsetX[partEntry], nextY = elementOffsetY[partEntry];
        	// Only for pixel-cached layers with the scale effect: offsets grow by half the
        	// percentage change, so at 140% an offset of 20 becomes 20 + (40 * 20 / 100 >> 1) =
        	// 24.
        	if (((layerFlags[currentLayer] & 4) != 0) &&
        		(GameEngine.effectFlags & 1)!=0) {
	            int scaleDelta = GameEngine.getScalePercent() - 100;
	            nextX += scaleDelta * nextX / 100 >> 1;
	            nextY += scaleDelta * nextY / 100 >> 1;
            }

            int currentX, currentY;
            // Trail bit 4 swaps axes: the X offset moves y (negated under bit 1) and the Y offset
            // moves x (negated under bit 2).
            if (((trailTag & 4) != 0)) {
                currentY = ((trailTag & 1) != 0) ? y - (elementOffsetX[partEntry]) : nextX + y;
                currentX = ((trailTag & 2) != 0) ? x - (elementOffsetY[partEntry]) : x + nextY;
            } else {
                currentX = ((trailTag & 1) != 0) ? x - (elementOffsetX[partEntry]) : x + nextX;
                currentY = ((trailTag & 2) != 0) ? y - (elementOffsetY[partEntry]) : y + nextY;
            }
            int offsetX, offsetY;
            // Element flag 4 with exactly one flip bit moves that flip to the other axis and takes
            // the offset from the other dimension; with trail 2 the tag becomes 1 and offsetY is
            // minus the width.
            if ((elementFlags & 4) != 0) {
                if ((trailTag & 2) != 0 && (trailTag & 1) == 0) {
                    trailTag = (trailTag | 1) & ~2;
                	offsetX = 0;
                    offsetY = 0 - (frameWidth[element] & 255);
                }
                else if ((trailTag & 1) != 0 && (trailTag & 2) == 0) {
                    trailTag = (trailTag | 2) & ~1;
                	offsetX = 0 - (frameHeight[element] & 255);
                    offsetY = 0;
                } else {
                	offsetX = (trailTag & 1) != 0 ? 0 - (frameWidth[element] & 255) : 0;
                	offsetY = (trailTag & 2) != 0 ? 0 - (frameHeight[element] & 255) : 0;
                }
            } else {
            	// A flipped axis moves the origin back by the element's size so it mirrors about
            	// the anchor: width 16 flipped on X gives offsetX -16.
            	offsetX = (trailTag & 1) != 0 ? 0 - (frameWidth[element] & 255) : 0;
            	offsetY = (trailTag & 2) != 0 ? 0 - (frameHeight[element] & 255) : 0;
            }

            // Under bit 4 the offsets are added crosswise to match the swapped axes; nested
            // sequences skip this step because their own parts carry offsets.
            if ((trailTag & 4) != 0) {
	            if ((elementFlags & 0x10) == 0) {
	            	currentX += offsetY;
	            	currentY += offsetX;
	            }
            } else {
                if ((elementFlags & 0x10) == 0) {
                	currentX += offsetX;
                	currentY += offsetY;
                }
            }

            // bit 0x10 marks a nested sequence instead of a single element
            if ((elementFlags & 0x10) != 0) {
            	// The trail tag may have been changed above; the part's flags are XORed into it so
            	// transforms build up through nested sequences.
            	drawSequence(element, currentX, currentY, elementFlags & 0xF ^ trailTag);
            } else {
            	drawElement(element, currentX, currentY, elementFlags & 0xF ^ trailTag);
            }

        }
    }

    /**
     * Returns the stored {x, y, w, h} array itself, so writes to it change the table.
     */
    final byte[] getTransform(int cellType, int index) {
        return transforms[transformBase[cellType] + index];
    }

   /**
    * Afterwards decodePixels returns null, so bitmap elements draw only from a cache; rectangles
    * are unaffected.
    */
   final void clearPixelData() {
        pixelData = null;
        pixelDataOffsets = null;
    }

   final void parseFrameData(byte rDEmu[], int className) {
	    // Reads sections in order: header, elements, sequence parts, optional transforms,
	    // sequences, frame parts, frames, then an optional palette and pixel block; all multi-byte
	    // values are little-endian.
	    int tn;
	    int sa;

	    // header flags and the element count are read at fixed positions
	    int fOffset = className + 1 + 1 + 1 + 1 + 1 + 1;
	    int header = rDEmu[2] & 0xFF | ((rDEmu[3] & 0xFF) << 8) | ((rDEmu[4] & 0xFF) << 16) | ((rDEmu[5] & 0xFF) << 24);
	    headerFlags = header;

	    // Header bit 1 marks an element table; without it frameCount keeps its previous value and
	    // no count bytes are skipped.
	    if ((header & 1) != 0) {
	        fOffset += 2;
	        frameCount = (rDEmu[6] & 0xFF) | ((rDEmu[7] & 0xFF) << 8);
	        if (frameCount > 0) {
	            elementSourceIds = new short[frameCount];
	            frameHotspot = new short[frameCount];
	            frameWidth = new short[frameCount];
	            frameHeight = new short[frameCount];
	            elementTypes = new byte[frameCount];
	            elementColors = new int[frameCount];
	            int currentElementType;
	            for (tn = 0; tn < frameCount; ++tn) {
	                currentElementType = rDEmu[fOffset++] & 0xFF;
	                // Type byte 0xFF is an outline and 0xFE a filled rectangle, each followed by a
	                // 4-byte colour and 1-byte width and height; any other type byte is followed
	                // by four 16-bit words: source id, hotspot, width, height.
	                if (currentElementType == 0xFF) {
	                	elementTypes[tn] = 1;
	                    elementColors[tn] = (rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8) | ((rDEmu[fOffset++] & 0xFF) << 16) | ((rDEmu[fOffset++] & 0xFF) << 24);
	                    frameWidth[tn] = (short) (rDEmu[fOffset++] & 0xFF);
	                    frameHeight[tn] = (short) (rDEmu[fOffset++] & 0xFF);
	                } else if (currentElementType == 0xFE) {
	                	elementTypes[tn] = 2;
	                    elementColors[tn] = (rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8) | ((rDEmu[fOffset++] & 0xFF) << 16) | ((rDEmu[fOffset++] & 0xFF) << 24);
	                    frameWidth[tn] = (short) (rDEmu[fOffset++] & 0xFF);
	                    frameHeight[tn] = (short) (rDEmu[fOffset++] & 0xFF);
	                } else {
	                	elementTypes[tn] = 0;
		                short currentWidth;
	                	elementSourceIds[tn] =     (short) ((rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8));
	                	frameHotspot[tn] = (short) ((rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8));
	                	currentWidth =     (short) ((rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8));
	                	frameWidth[tn] = currentWidth;
	                	frameHeight[tn] = (short) ((rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8));
	                }
	            }
	        }
	    }

	    // Sequence parts, six bytes each: low index byte, 16-bit X and Y offsets, high flag byte.
	    int k = (rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8);
	    if (k > 0) {
	        elementIndexLow = new byte[k];
	        elementOffsetX = new short[k];
	        elementOffsetY = new short[k];
	        elementIndexHigh = new byte[k];
	        for (tn = 0; tn < k; ++tn) {
	        	elementIndexLow[tn] = (byte) rDEmu[fOffset++];
	            elementOffsetX[tn] = (short) ((rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8));
	            elementOffsetY[tn] = (short) ((rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8));
	            elementIndexHigh[tn] = (byte) rDEmu[fOffset++];
	        }
	    }

	    // transforms
	    if ((headerFlags & 0x8000) != 0) {
		    int currentTransformIndex;
	        currentTransformIndex = ((rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8));
		    if (currentTransformIndex > 0) {
		        transforms = new byte[currentTransformIndex][4];
		        for (tn = 0; tn < currentTransformIndex; ++tn) {
		            for (sa = 0; sa < 4; ++sa) {
		                transforms[tn][sa] = rDEmu[fOffset++];
		            }
		        }
		    }
	    }

	    // sequences
	    int sequencePartsTotal = (rDEmu[fOffset++] & 0xFF) | (rDEmu[fOffset++] & 0xFF) << 8;
	    if (sequencePartsTotal > 0) {
	        sequenceLength = new byte[sequencePartsTotal];
	        sequenceStart = new short[sequencePartsTotal];
	        if ((headerFlags & 0x8000) != 0) {
	            transformBase = new short[sequencePartsTotal];
	            sequencePartCounts = new byte[sequencePartsTotal];
	        }
		   int transformIndexAccumulator = 0;
	       for (tn = 0; tn < sequencePartsTotal; ++tn) {
	            sequenceLength[tn] = (byte) rDEmu[fOffset++];
	            sequenceStart[tn] = (short) ((rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8));
	            if ((headerFlags & 0x8000) != 0) {
	                    sequencePartCounts[tn] = (byte) rDEmu[fOffset++];
	                    // Bases are a running total of counts: counts 2, 0, 3 give bases 0, 2, 2;
	                    // a count byte of 0x80 or more reads as negative and adds nothing.
	                    transformBase[tn] = (short) transformIndexAccumulator;
	                    if (sequencePartCounts[tn] > 0) transformIndexAccumulator += sequencePartCounts[tn];
	            }
	        }

	    }

	    // frame parts
	    int numberOfSequenceElementEntries = (rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8);
	    if (numberOfSequenceElementEntries > 0) {
	        partIndexLow = new byte[numberOfSequenceElementEntries];
	        partAttributes = new byte[numberOfSequenceElementEntries];
	        elementDeltaX = new short[numberOfSequenceElementEntries];
	        elementDeltaY = new short[numberOfSequenceElementEntries];
	        partFlags = new byte[numberOfSequenceElementEntries];
	        for (tn = 0; tn < numberOfSequenceElementEntries; ++tn) {
	            partIndexLow[tn] = (byte) rDEmu[fOffset++];
	            partAttributes[tn] = (byte) rDEmu[fOffset++];
	            elementDeltaX[tn] = (short) ((rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8));
	            elementDeltaY[tn] = (short) ((rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8));
	            partFlags[tn] = (byte) (rDEmu[fOffset++]);
	        }
	    }

	    // frames
	    int frameEntries = (rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8);
	    if (frameEntries > 0) {
	        cellTypes = new byte[frameEntries];
	        frameStart = new short[frameEntries];
	        for (tn = 0; tn < frameEntries; ++tn) {
	            cellTypes[tn] = (byte) rDEmu[fOffset++];
	            frameStart[tn] = (short) ((rDEmu[fOffset++] & 0xFF) | ((rDEmu[fOffset++] & 0xFF) << 8));
	        }
	    }

	    // The palette block is optional and is read only when bytes remain after the frames.
	    if (fOffset < rDEmu.length)
	    {
	        int	layerDataLength;
            short paletteType;
	        layerDataLength = (rDEmu[fOffset++] & 255) + ((rDEmu[fOffset++] & 255) << 8);
	        // The short cast makes format words above 0x7FFF negative, which is how the first
	        // format test matches.
	        paletteType = (short) layerDataLength;
	        layerCount = rDEmu[fOffset++] & 255;
            paletteSize = rDEmu[fOffset++] & 255;
            // Each layer starts with flags 1, which selects neither cache, so drawElement decodes
            // on demand until prepareLayer sets other flags; later parses keep existing flags.
            if (layerFlags == null) {
            	layerFlags = new int[layerCount];
                for (tn = 0; tn < layerCount; ++tn) layerFlags[tn] = 1;
            }
            // A size byte of 0 stands for 256 colours.
            if (paletteSize == 0) paletteSize = 256;
            // Eight palette slots are made regardless of layerCount, so at most eight layers fit.
            palettes = new int[8][];
            int c1, c2, c3, c4;
            int trans_color;

            for (int im = 0; im < layerCount; ++im) {
            	palettes[im] = new int[paletteSize];
	            // Four bytes per colour, lowest first, forming one ARGB int; any alpha below 0xFF
	            // turns on usesAlpha. For a format value matching no branch the palette stays all
	            // zero and no colour bytes are read.
	            if (paletteType == -30584) { // 32-bit colors
		            for (tn = 0; tn < paletteSize; ++tn) {
		            	c1 = rDEmu[fOffset++] & 0xFF;
		            	c2 = rDEmu[fOffset++] & 0xFF;
		            	c3 = rDEmu[fOffset++] & 0xFF;
		            	c4 = rDEmu[fOffset++] & 0xFF;
		            	trans_color = (c4 << 24) | (c3 << 16) | (c2 << 8) | c1;
		            	if ((trans_color & 0xFF000000) != 0xFF000000) usesAlpha = true;
		            	palettes[im][tn] = trans_color;
		            }
	            }
		        else if (paletteType == 0x4444) { // ARGB 4444
		            for (tn = 0; tn < paletteSize; ++tn) {
		            	c1 = rDEmu[fOffset++] & 255;
		            	c2 = rDEmu[fOffset++] & 255;

		            	trans_color = c1 | (c2 << 8);

		            	if ((trans_color & (15 << 12)) != (15 << 12)) usesAlpha = true;
		            	// Each 4-bit channel is copied into both nibbles of its 8-bit channel:
		            	// 0xF4A2 becomes 0xFF44AA22.
		            	trans_color = (trans_color & 0xF)  | ((trans_color & 0xF) << 4)  |	// B
		            				  (((trans_color & 0xF0) << 4) | ((trans_color & 0xF0) << 8))| // G
		            				  (((trans_color & 0xF00) << 8)| ((trans_color & 0xF00) << 12))| // R
		            				  (((trans_color & 0xF000) << 16)| ((trans_color & 0xF000) << 12)); // Alpha
		            	palettes[im][tn] = trans_color;
		            }
	            }
	            else if (paletteType == 25861) { // RGB 565, 0xF81F is transparent
		            for (tn = 0; tn < paletteSize; ++tn) {
		            	c1 = rDEmu[fOffset++] & 255;
		            	c2 = rDEmu[fOffset++] & 255;

		            	trans_color = c1 + (c2 << 8);
		            	int alphaBits;
		            	if (trans_color == 0xF81F) {
		            		alphaBits = 0x00000000;
		            		usesAlpha = true;
		            		}
		            	else
		            		alphaBits = 0xFF << 24;
		            	// Channels move to the top of their bytes with zero low bits, so 0xFFFF
		            	// becomes 0xFFF8FCF8; only the transparent word gets alpha 0.
		            	trans_color = alphaBits | (trans_color & 0xF800) << 8 | (trans_color & 0x7E0) << 5 | (trans_color & 0x1F) << 3;
		            	palettes[im][tn] = trans_color;
		            }
	            }

            }

	            // The compression word follows the last palette.
	            c1 = rDEmu[fOffset++] & 0xFF;
	            c2 = rDEmu[fOffset++] & 0xFF;
	            compressionMode = (short) (c1 + (c2 << 8));
	            if (compressionMode == 25840) {
	            	// mask and shift cover the bits needed for a palette index
		            int remaining = paletteSize - 1;
		            paletteMask = 1;
		            paletteShift = 0;
		            while (remaining != 0) {
		            	remaining >>= 1;
		            	paletteMask <<= 1;
		            	paletteShift += 1;
		            }
		            paletteMask -= 1;
		        }

            // pixel data: a 16-bit size followed by the bytes of each element
            if (frameCount > 0) {
            	// Two passes over the same bytes: the first adds up each element's 16-bit size to
            	// find its offset and the total, the second copies the bytes into one packed
            	// array; every element, rectangles included, carries a size word.
            	int indexCheckOffset;
            	pixelDataOffsets = new int[frameCount];
            	indexCheckOffset = fOffset;
                int palettePxCount = 0;
                int palettePxSize;
                for (tn = 0; tn < frameCount; tn++) {
                	palettePxSize = (rDEmu[indexCheckOffset++] & 0xFF) | (((rDEmu[indexCheckOffset++] & 0xFF) << 8)); // byte count
                	pixelDataOffsets[tn] = palettePxCount;
                	indexCheckOffset += palettePxSize; // skip pixel data
                	palettePxCount += palettePxSize;
                }

                pixelData = new byte[palettePxCount];
                int pixelDataOffset = fOffset;
                for (tn = 0; tn < frameCount; tn++) {
                    palettePxSize = (rDEmu[pixelDataOffset++] & 0xFF) | (((rDEmu[pixelDataOffset++] & 0xFF) << 8)); // byte count
		            System.arraycopy(rDEmu, pixelDataOffset, pixelData, pixelDataOffsets[tn], palettePxSize);
		            pixelDataOffset += palettePxSize;
		        }
            }
	    }
	    // Remap tables are made only once, so parsing again keeps existing tables and the current
	    // remapIndex.
	    if (paletteRemap == null) {
	        paletteRemap = new short[10][];
	        this.remapIndex = -1;
	    }
	}

	final int getPartAttribute(int frameIndex, int partIndex) {
	    // The attribute byte is returned unsigned, 0 to 255.
	    int idx = frameStart[frameIndex] + partIndex;
	    return (partAttributes[idx] & 0xFF);
	}

	// draws a sequence with the given graphics
	final void drawFrame(
		CanvasPainter gm,
		int seqId,
		int x,
		int y)
	{
		// graphics is static, so this target stays in use for later draws by any instance.
		graphics = gm;
		drawSequence(seqId, x, y, 0);
	}

	// transform count of the sequence that a frame part refers to
	final int getPartTransformCount(int frameIndex, int partIndex) {
	    int idx = frameStart[frameIndex] + partIndex;
	    // Index built as in getPartBounds: partFlags bits 0xC0 become bits 8 and 9 above the low
	    // byte.
	    int cClass = (partFlags[idx] & 0xC0) << 2;
	    return getTransformCount(cClass | (partIndexLow[idx] & 0x000000FF));
	}

	/**
	 * Draws or measures one element at (x, y) with transform flags; flag bit 4 swaps width and
	 * height for bounds and culling. Bitmaps come from the image cache, from the pixel cache after
	 * the active effects, or from a fresh decode.
	 */
	final void drawElement(int elementToRender, int x, int y, int flags) {
	    int elRef = elementToRender;
		// With remapping on, every lookup below uses the remapped index.
		if (remapIndex >= 0) {
	    	if (paletteRemap[remapIndex] != null)
	    		elRef = paletteRemap[remapIndex][elementToRender];
	    }
	    int elementWidth = frameWidth[elRef] & 255;
	    if (elementWidth > 0) {
		    int elementHeight = frameHeight[elRef] & 255;
		    if (elementHeight > 0) {

		        if (boundsPass == 1) { // bounds measurement pass
		            // Minimums use only the position; maximums add the size, swapped under bit 4.
		            if (x < boundsMinX) {
		                boundsMinX = x;
		            }
		            if (y < boundsMinY) {
		                boundsMinY = y;
		            }
		            if ((flags & 4) == 0) {
		                if (x + elementWidth > boundsMaxX) boundsMaxX = x + elementWidth;
		                if (y + elementHeight > boundsMaxY) boundsMaxY = y + elementHeight;
		            } else {
		                if (x + elementHeight > boundsMaxX) boundsMaxX = x + elementHeight;
		                if (y + elementWidth > boundsMaxY) boundsMaxY = y + elementWidth;
		            }
		        } else {

		            int rectX = graphics.getClipX();
		            int rectY = graphics.getClipY();
		            int rectW = graphics.getClipWidth();
		            int rectH = graphics.getClipHeight();

		        	// Effect bit 0x800 turns outlines coloured 0x0000FF00 into a recorded
		        	// position; other elements are drawn only if their box overlaps the clip
		        	// rectangle, with touching edges counted as overlap. With clip 0,0,320,240, an
		        	// element at x -20 and width 16 ends at -4 and is skipped.
		        	if ((GameEngine.effectFlags & 0x800) != 0
		        		&& elementTypes[elRef] == 1 && elementColors[elRef] == 0x0000FF00) {
		        		 GameEngine.markPosition(x, y);
		        	} else if ((flags & 4) == 0
		        			? x + elementWidth >= rectX && y + elementHeight >= rectY && x < rectX + rectW && y < rectY + rectH
		        			: x + elementHeight >= rectX && y + elementWidth >= rectY && x < rectX + rectW && y < rectY + rectH) {

		        // Rectangles set the colour first; filled ones coloured 16712191 go to
		        // GameEngine.fillSpecialRect instead of fillRect.
		        if (elementTypes[elRef] != 0) {
		        	graphics.setColor(elementColors[elRef]);
		            if (elementTypes[elRef] == 1) {
		            	graphics.drawRectOutline(x, y, elementWidth, elementHeight);
		            } else if (elementTypes[elRef] == 2 && elementColors[elRef] == 16712191) {
		            	GameEngine.fillSpecialRect(graphics, x, y, elementWidth, elementHeight);
		            } else if (elementTypes[elRef] == 2) {
		            	graphics.fillRect(x, y, elementWidth, elementHeight);
		            }
		        } else {
		        BitmapWrapper currentImage = null;
		        int[] a;
	            if ((layerFlags[currentLayer] & 2) != 0) { // image cache
                    if (cachedImages != null && cachedImages[currentLayer] != null)
                        currentImage = cachedImages[currentLayer][elRef];
	                    // With effect 0x1000 the cached bitmap is read back into the shared buffer
	                    // and transformed into a pixel array, and currentImage is cleared so the
	                    // pixel path below draws it.
	                    if ((GameEngine.effectFlags & 0x1000) != 0) {
	                    	currentImage.readPixels(GameEngine.pixelBuffer, 0, currentImage.getWidth(), 0, 0, currentImage.getWidth(), currentImage.getHeight());
	                        int[] buffer = GameEngine.pixelBuffer;
	                        currentImage = null;
	                        a = GameEngine.transformPixels(buffer, elementWidth, elementHeight, flags);
	                        this.usesAlpha = true;
	                    } else {
	                        a = null;
	                    }
	                } else if ((layerFlags[currentLayer] & 4) != 0) { // pixel cache
	                    // Effects apply in order: scale (bit 1), filter (bit 2), transform
	                    // (0x1000); scaling also changes the drawn size, so 32 pixels at 150%
	                    // become 48.
	                    a = cachedPixels[currentLayer][elRef];
	                    int effects = GameEngine.effectFlags;
                        if ((effects & 1) != 0) {
	                        a = GameEngine.scalePixels(a, elementWidth, elementHeight);
	                        int scale = GameEngine.getScalePercent();
	                        elementWidth = elementWidth * scale / 100;
	                        elementHeight = scale * elementHeight / 100;
	                    }
	                    if ((effects & 2) != 0) {
	                        a = GameEngine.filterPixels(a, elementWidth, elementHeight);
	                        this.usesAlpha = true;
	                    }
	                    if ((effects & 0x1000) != 0) {
	                        a = GameEngine.transformPixels(a, elementWidth, elementHeight, flags);
	                        this.usesAlpha = true;
	                    }
	                    currentImage = null;
	                } else {
	                	a = null;
	                	currentImage = null;
	                }
		            // The fallback builds a new bitmap from the shared buffer on every call and
		            // does not store it.
		            if (currentImage == null && a == null) { // nothing cached -> decode from memory
		            	int[] decoded = decodePixels(elRef);
		                if (decoded == null) return;
		                currentImage = BitmapWrapper.createFromPixels(decoded, elementWidth, elementHeight, this.usesAlpha);
		            }

		            if (boundsPass == 0) {
		            if (currentImage != null)
		            {
		            	// No transform bits draws directly; otherwise transformOrder converts
		            	// them, so flags 1 pass code 2 and flags 4 pass code 5.
		            	if ((flags & 7) == 0)
		            		graphics.drawImage(currentImage, x, y, 0);
		            	else
                            graphics.drawTransformedImage(currentImage, 0, 0, elementWidth, elementHeight, transformOrder[flags & 7], x, y, 0);
		            }
		            else if (a != null) {
		                // Effect bits 0x30 send pixels through GameEngine.drawEffectPixels; an
		                // exception there skips the element.
		                if ((GameEngine.effectFlags & 0x30) != 0) {
		                    try {
		                        GameEngine.drawEffectPixels(graphics, x, y, a, elementWidth, elementHeight, flags);
		                    } catch (Exception e) {
		                        new StringBuffer("exception = ").append(e.toString());
		                    }
		                } else {
							// The scanline length equals the width because the array holds exactly
							// one element's rows.
							graphics.drawRgb(a, 0, elementWidth, x, y, elementWidth, elementHeight, this.usesAlpha);
		                }
		            }
		            }
		            // The overlay is drawn after the element, only for pixel-cached layers with
		            // effect bit 4.
		            if ((layerFlags[currentLayer] & 4) != 0) {
		                if ((GameEngine.effectFlags & 4) != 0) {
		                    GameEngine.drawPixelOverlay(graphics, x, y, a, elementWidth, elementHeight);
		                }
		            }
		        }
		        	}
		        }
		    }
		}
	}

	final void drawSequence(int sequenceIndex, int x, int y, int trailer) {
	    // Parts draw in order, so later parts paint over earlier ones; the count byte is unsigned,
	    // up to 255 parts.
	    int length = sequenceLength[sequenceIndex] & 255;
		for (int i = 0; i < length; ++i)
		    drawPart(sequenceIndex, i, x, y, trailer);
	}

	final void cacheElement(int elementIndex, int layer, int flags) {
	        // Zero-sized elements are skipped and their slot stays empty.
	        int elementWidth = frameWidth[elementIndex] & 255;
	        int elementHeight = frameHeight[elementIndex] & 255;
	        if (elementWidth > 0 && elementHeight > 0) {
	        	// decodePixels reads the palette of currentLayer, so the target layer is switched
	        	// in just for the decode and the caller's layer restored before any early return.
	        	int pLyr = currentLayer;
		        currentLayer = layer;
		        int[] decoded = decodePixels(elementIndex);

		        currentLayer = pLyr;
		        if (decoded == null) return;
		        // The scan runs from the last pixel backwards and stops at the first non-opaque
		        // one, which decides alpha for the bitmap.
		        int sps = elementWidth * elementHeight;
		        boolean useAlpha = false;
		        --sps;
		        // any pixel without full alpha makes the image translucent
		        do {
		        	if ((decoded[sps] & 0xFF000000) != 0xFF000000) {
		                useAlpha = true;
		                break;
		            }
		        } while (--sps >= 0);
		        // The image cache wins when both bits are set; the pixel cache takes a copy
		        // because the decode buffer is shared and reused.
		        if ((flags & 2) != 0) {
		            cachedImages[layer][elementIndex] = BitmapWrapper.createFromPixels(decoded, elementWidth, elementHeight, useAlpha);
		        } else if ((flags & 4) != 0) {
		            cachedPixels[layer][elementIndex] = new int[elementWidth * elementHeight];
		            System.arraycopy(decoded, 0, cachedPixels[layer][elementIndex], 0, elementWidth * elementHeight);
		        }
		    }
	    }

	final void drawTransformedFrame(CanvasPainter gm, int frameIndex, int x, int y, int flags) {
	    // Like drawFrame, but the given flags become the starting trail tag, so the whole sequence
	    // is flipped or rotated.
	    graphics = gm;
	    drawSequence(frameIndex, x, y, flags);
	}

}
