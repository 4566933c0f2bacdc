/*
 * Draws paletted sprites. loadData parses a binary sheet into tiles, composite entries built from
 * placed tile parts, and timed animation records, along with palettes and compressed pixel data.
 * Drawing flows from drawFramePart, which picks one animation record, to drawTile. drawTile either
 * draws each part of a composite at its offset with flip flags or, when scaled, composes all parts
 * into one index buffer for drawTransformed to resample. Palette indices become ARGB through
 * palettes[currentFrame], and preparePalette stamps the current alphaLevel into each palette. Most
 * helpers write the shared GameEngine.pixelBuffer or the static scratch arrays, so each result
 * lasts only until the next decode or draw, and GameEngine.reuseBuffer makes them return the
 * previous contents instead of decoding again.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

/**
 * Static fields such as lastTile, outWidth and the scratch arrays are shared by every instance, so
 * draws from different sheets see each other's values.
 */
final class SpriteSheetRenderer {
   /**
    * Read by applyRippleEffect and by the blend path of drawTile to fetch the screen pixels under
    * what is being drawn.
    */
   public static BitmapWrapper screenSource = null;
   /**
    * Receives the blended pixels produced from screenSource.
    */
   public static CanvasPainter screenTarget = null;
   /**
    * Index into palettes and imageCache chosen by setFrame; every colour lookup in this class
    * reads palettes[currentFrame].
    */
   private int currentFrame;
   /**
    * Created with 24 slots by readPalettes; the first paletteCount slots hold the main set, and a
    * second set, when present, starts at slot paletteCount.
    */
   int[][] palettes;
   public int activePalette;
   int paletteCount;
   /**
    * Stays -1 until preparePalette first runs; after that it is the last palette-0 entry with a
    * zero alpha byte, or 0 if there is none.
    */
   private int transparentIndex = -1;
   /**
    * Scales mask alpha when pixels are built: the alpha byte written is mask * alphaLevel >> 8.
    */
   public int alphaLevel = 255;
   /**
    * Scales are 12-bit fixed point, where 4096 means 1.0 and is the value that selects the
    * unscaled drawing paths.
    */
   private int scaleX = 4096;
   private int scaleY = 4096;
   /**
    * Switches drawTile's per-part drawing to the smear blend against screenSource.
    */
   public static boolean blendEnabled = false;
   /**
    * Base blend weight out of 128 for the smear; each line uses waveAmount + 1 or waveAmount - 1.
    */
   public static int waveAmount = 0;
   public static int fadeLevel;
   public static BitmapWrapper bufferImage;
   public static CanvasPainter bufferGraphics;
   public static boolean drawingToBuffer;
   /**
    * Number of single tiles, read from bytes 6 and 7 of the sheet header.
    */
   int tileCount;
   /**
    * Widths are read unsigned; a stored -1 (255 once masked) marks an entry that has no height.
    */
   private byte[] tileWidth;
   private byte[] tileHeight;
   private byte[] tileOffsetX;
   private byte[] tileOffsetY;
   /**
    * A value of -2 marks a tile drawn as the solid colour in tileColors instead of from pixels.
    */
   private byte[] tileColorFlag;
   private int[] tileColors;
   /**
    * Four bytes per composite entry, copied raw from the data: signed x and y, then unsigned width
    * and height.
    */
   private byte[] tileRects;
   /**
    * Four ints per composite entry (min x, min y, width, height), forming the union of its part
    * rectangles as computed in loadData.
    */
   private int[] tileBounds;
   /**
    * Four shorts per part: tile index, x, y and flags. Flag 16 makes the part refer to another
    * composite entry, and the low four bits are flip bits toggled onto the caller's.
    */
   short[] partData;
   /**
    * Per composite entry: how many parts it has and, in tilePartStart, the index of its first part
    * in partData counted in parts.
    */
   byte[] tilePartCount;
   short[] tilePartStart;
   /**
    * Per animation: how many records it has and, in frameStart, the index of its first record in
    * partRecords.
    */
   byte[] frameCounts;
   short[] frameStart;
   /**
    * Five bytes per animation record: composite entry index, duration, signed x, signed y and flip
    * flags.
    */
   byte[] partRecords;
   /**
    * Per palette, the alphaLevel that preparePalette last applied; each starts at 255.
    */
   private int[] paletteAlpha;
   /**
    * Decoded per-tile palette-index arrays, filled by prepareTiles and rewritten in place by
    * remapIndices.
    */
   public byte[][] tileIndices;
   /**
    * Composed index buffers per composite entry; when hasAlphaMask is set, the matching alpha mask
    * sits tilePartCount.length slots further on.
    */
   public byte[][] renderedTiles;
   /**
    * Per palette and tile, ready ARGB arrays that drawTile consults before decoding anything.
    */
   public int[][][] argbCache;
   /**
    * Compressed data of every tile, concatenated; packedOffsets gives each tile's start and is
    * read unsigned.
    */
   byte[] packedPixels;
   short[] packedOffsets;
   /**
    * Selects the decoder used by decodeTileIndices and decodeTilePixels.
    */
   private short pixelFormat;
   /**
    * Used by the run-length format: indexMask selects the colour-index bits and indexShift moves
    * past them to the run length.
    */
   private int indexMask;
   private int indexShift;
   /**
    * When set, tiles are drawn with a separate per-pixel alpha array, and renderedTiles gains a
    * mask half.
    */
   boolean hasAlphaMask;
   /**
    * Chooses how masked tiles are laid out in tileIndices; getTilePixels and renderTileMask both
    * branch on it.
    */
   boolean sharedAlpha;
   /**
    * Makes setFrame build bitmaps for the selected palette through cacheImages.
    */
   boolean cacheEnabled;
   /**
    * Bitmaps per palette and tile, built by cacheImages and drawn in place of decoding when
    * present.
    */
   BitmapWrapper[][] imageCache;
   /**
    * Per-entry RGB scratch, with 0xFF00FF standing for entries whose alpha byte is zero. Only
    * remapIndices allocates it.
    */
   private int[] paletteRgb;
   /**
    * Tile and orientation of the part drawn last; a match with the next part sets
    * GameEngine.reuseBuffer.
    */
   private static int lastTile;
   private static int lastFlags;
   /**
    * Size and stride of the last scaled or rotated image placed in pixelBuffer, reused when
    * reuseBuffer is set.
    */
   private static int outWidth;
   private static int outHeight;
   private static int outStride;
   /**
    * Maps orientation bits 0 to 3 onto the transform argument of drawTransformedImage, with
    * entries 1 and 2 swapped relative to the raw bits.
    */
   static int[] transformMap = new int[]{0, 2, 1, 3};
   /**
    * Shared 40000-byte buffers holding the rotated samples and the temporary composition from
    * renderTileIndices; their contents last only until the next use.
    */
   private static byte[] scratchPixels = new byte[40000];
   private static byte[] scratchAlpha = new byte[40000];
   /**
    * Two-element x, y vectors used as scratch by the rotation branch of drawTransformed.
    */
   private static int[] quadOrigin = new int[2];
   private static int[] quadSpanX = new int[2];
   private static int[] quadEnd = new int[2];
   private static int[] quadSpanY = new int[2];
   private static int[] stepX = new int[2];
   private static int[] stepY = new int[2];
   private static int[] quadOffset = new int[2];
   private static boolean negateAngle = true;

   /**
    * Draws the composed index buffer of composite entry tileIndex, as built by renderTileIndices
    * or renderTileMask, at x, y plus the entry's bounds offset. Flag bit 1 mirrors horizontally
    * and bit 2 vertically. At scale 4096 on both axes, buildPixels converts the buffer once;
    * otherwise it is resampled into GameEngine.pixelBuffer. If no pixels result, a placeholder
    * rectangle of the same size is drawn instead.
    */
   private void drawTransformed(CanvasPainter graphics, int tileIndex, int x, int y, int flags) {
      if (this.renderedTiles != null && this.renderedTiles[tileIndex] != null) {
         int offsetX = this.tileBounds[tileIndex << 2];
         int offsetY = this.tileBounds[(tileIndex << 2) + 1];
         int tileWidth = this.tileBounds[(tileIndex << 2) + 2];
         int tileHeight = this.tileBounds[(tileIndex << 2) + 3];
         this.preparePalette(this.currentFrame, this.alphaLevel);
         boolean flipX = (flags & 1) != 0;
         boolean flipY = (flags & 2) != 0;
         // Mirroring moves the offset to the other side of the drawing point. An offsetX of 5 with
         // width 20 becomes -25, so the box covers -25 to -6 instead of 5 to 24.
         if (flipX) {
            offsetX = -offsetX - tileWidth;
         }

         if (flipY) {
            offsetY = -offsetY - tileHeight;
         }

         int drawX;
         int drawY;
         int stride;
         int[] output;
         // Unscaled path: with reuseBuffer set, pixelBuffer is drawn as it stands, holding what
         // the previous draw left there. The mask half of renderedTiles sits tilePartCount.length
         // slots after the colour half.
         if (this.scaleX == 4096 && this.scaleY == 4096) {
            int[] buffer = GameEngine.pixelBuffer;
            output = !GameEngine.reuseBuffer
               ? this.hasAlphaMask
                  ? this.buildPixels(this.renderedTiles[tileIndex], this.renderedTiles[this.tilePartCount.length + tileIndex], tileWidth, tileHeight, false, flipX, flipY)
                  : this.buildPixels(this.renderedTiles[tileIndex], null, tileWidth, tileHeight, false, flipX, flipY)
               : buffer;
            drawX = x + offsetX;
            drawY = y + offsetY;
            // The composed buffer is tightly packed, so its stride equals its width.
            stride = tileWidth;
         } else {
            // Scaled path: the labelled block lets each failure case leave with output set to
            // null, which selects the placeholder draw below. When reuseBuffer is set, pixelBuffer
            // and the static outWidth, outHeight and outStride from the previous scaled draw are
            // used unchanged.
            output = GameEngine.pixelBuffer;
            scaled: {
               if (!GameEngine.reuseBuffer) {
                  byte[] tilePixels = this.renderedTiles[tileIndex];
                  byte[] alphaMask;
                  if (this.hasAlphaMask) {
                     alphaMask = this.renderedTiles[this.tilePartCount.length + tileIndex];
                  } else {
                     alphaMask = null;
                  }

                  int horizontalScale = this.scaleX;
                  int verticalScale = this.scaleY;
                  // A zero scale on either axis counts as a failure and leads to the placeholder.
                  if (horizontalScale != 0 && verticalScale != 0) {
                     int[] palette = this.palettes[this.currentFrame];
                     if (palette == null) {
                        output = null;
                     } else {
                        this.preparePalette(this.currentFrame, this.alphaLevel);
                        // The rotation angle comes from FixedMath.noop(0) and is negated when
                        // negateAngle is set; only a nonzero result takes the rotation branch.
                        int currentAngle = FixedMath.noop(0);
                        if (negateAngle) {
                           currentAngle = -currentAngle;
                        }

                        output = GameEngine.pixelBuffer;
                        int width;
                        int height;
                        // Rotation: the four corners of the tile, in 12-bit fixed point, are
                        // rotated, and their bounding box sets the size of the rotated image.
                        // Adding 4095, one short of a whole pixel, before fixedCeil keeps a partly
                        // covered pixel inside the box.
                        if (currentAngle != 0) {
                           int fixedTileWidth = FixedMath.toFixed(tileWidth);
                           int fixedTileHeight = FixedMath.toFixed(tileHeight);
                           FixedMath.setVector(quadOrigin, 0, 0);
                           FixedMath.rotateVector(fixedTileWidth, 0, currentAngle, quadSpanX);
                           FixedMath.rotateVector(fixedTileWidth, fixedTileHeight, currentAngle, quadEnd);
                           FixedMath.rotateVector(0, fixedTileHeight, currentAngle, quadSpanY);
                           int minX = FixedMath.min4(quadOrigin[0], quadSpanX[0], quadEnd[0], quadSpanY[0]);
                           int maxX = FixedMath.max4(quadOrigin[0], quadSpanX[0], quadEnd[0], quadSpanY[0]);
                           int minY = FixedMath.min4(quadOrigin[1], quadSpanX[1], quadEnd[1], quadSpanY[1]);
                           int maxY = FixedMath.max4(quadOrigin[1], quadSpanX[1], quadEnd[1], quadSpanY[1]);
                           width = FixedMath.fixedCeil(maxX - minX + 4096 - 1);
                           height = FixedMath.fixedCeil(maxY - minY + 4096 - 1);
                           // The rotated image must fit in pixelBuffer both before and after
                           // scaling; otherwise output becomes null and the placeholder is drawn.
                           if (width <= 0 || height <= 0 || output.length < width * height) {
                              output = null;
                              break scaled;
                           }

                           int scaledW = FixedMath.fixedCeil(width * horizontalScale);
                           int scaledH = FixedMath.fixedCeil(height * verticalScale);
                           if (scaledW <= 0 || scaledH <= 0 || output.length < scaledW * scaledH) {
                              output = null;
                              break scaled;
                           }

                           // Shifting all corners by the box minimum puts the rotated tile at
                           // non-negative coordinates. stepX and stepY are then built from the
                           // translated edges that leave quadOrigin.
                           FixedMath.setVector(quadOffset, minX, minY);
                           FixedMath.subtractInPlace(quadOrigin, quadOffset);
                           FixedMath.subtractInPlace(quadSpanX, quadOffset);
                           FixedMath.subtractInPlace(quadEnd, quadOffset);
                           FixedMath.subtractInPlace(quadSpanY, quadOffset);
                           FixedMath.subtractVectors(quadOrigin, quadSpanX, stepX);
                           FixedMath.normalizeVector(stepX);
                           FixedMath.subtractVectors(quadOrigin, quadSpanY, stepY);
                           FixedMath.normalizeVector(stepY);
                           // Each output pixel maps back to the source by projecting its position
                           // onto stepX and stepY, and baseX and baseY are that projection for the
                           // origin corner. Both factors here carry 12 fraction bits, hence the
                           // shift by 24.
                           int baseX = (int)((long)quadOrigin[0] * stepX[0] + (long)quadOrigin[1] * stepX[1] >> 24);
                           int baseY = (int)((long)quadOrigin[0] * stepY[0] + (long)quadOrigin[1] * stepY[1] >> 24);
                           int stepXX = stepX[0];
                           int stepXY = stepX[1];
                           int stepYX = stepY[0];
                           int stepYY = stepY[1];
                           // Inverse mapping: accU and accV grow by the steps' x parts per column,
                           // and rowU and rowV by their y parts per row, so u is the projection of
                           // (sx, sy) onto stepX minus baseX. Samples outside the tile become
                           // transparentIndex, with alpha 0 in the mask variant. The result lands
                           // in the shared scratch arrays and replaces tilePixels for the scaling
                           // stage.
                           if (alphaMask == null) {
                              int rowU = 0;
                              int rowV = 0;
                              int destRow = 0;

                              for (int sy = 0; sy < height; ++sy) {
                                 int accU = 0;
                                 int accV = 0;

                                 for (int sx = 0; sx < width; ++sx) {
                                    int u = (accU + rowU >> 12) - baseX;
                                    int v = (accV + rowV >> 12) - baseY;
                                    if (u >= 0 && u < tileWidth && v >= 0 && v < tileHeight) {
                                       scratchPixels[destRow + sx] = tilePixels[u + v * tileWidth];
                                    } else {
                                       scratchPixels[destRow + sx] = (byte)this.transparentIndex;
                                    }

                                    accU += stepXX;
                                    accV += stepYX;
                                 }

                                 rowU += stepXY;
                                 destRow += width;
                                 rowV += stepYY;
                              }

                              tilePixels = scratchPixels;
                           } else {
                              int rowU = 0;
                              int rowV = 0;
                              int destRow = 0;

                              for (int sy = 0; sy < height; ++sy) {
                                 int accU = 0;
                                 int accV = 0;

                                 for (int sx = 0; sx < width; ++sx) {
                                    int u = (accU + rowU >> 12) - baseX;
                                    int v = (accV + rowV >> 12) - baseY;
                                    int outIndex = destRow + sx;
                                    if (u >= 0 && u < tileWidth && v >= 0 && v < tileHeight) {
                                       int srcIndex = u + v * tileWidth;
                                       scratchPixels[outIndex] = tilePixels[srcIndex];
                                       scratchAlpha[outIndex] = alphaMask[srcIndex];
                                    } else {
                                       scratchPixels[outIndex] = (byte)this.transparentIndex;
                                       scratchAlpha[outIndex] = 0;
                                    }

                                    accU += stepXX;
                                    accV += stepYX;
                                 }

                                 rowU += stepXY;
                                 destRow += width;
                                 rowV += stepYY;
                              }

                              tilePixels = scratchPixels;
                              alphaMask = scratchAlpha;
                           }

                           // With no scaling, the rotated buffer only needs palette conversion,
                           // and buildPixels applies the flips.
                           if (horizontalScale == 4096 && verticalScale == 4096) {
                              outWidth = width;
                              outHeight = height;
                              outStride = width;
                              output = this.buildPixels(tilePixels, alphaMask, width, height, false, flipX, flipY);
                              break scaled;
                           }
                        } else {
                           // Without rotation, the tile is scaled directly from its own size.
                           width = tileWidth;
                           height = tileHeight;
                        }

                        // Nearest-neighbour scaling: sample positions are kept in 12-bit fixed
                        // point and start at 2048, half a source pixel, so each output pixel reads
                        // the source pixel under its centre. With a step of 2048, output columns 0
                        // to 3 read source columns 0, 1, 1 and 2.
                        int scaledW = FixedMath.fixedCeil(width * horizontalScale);
                        int scaledH = FixedMath.fixedCeil(height * verticalScale);
                        if (scaledW > 0 && scaledH > 0 && output.length >= scaledW * scaledH) {
                           // Positions that land at or past the source width or height are written
                           // as 0.
                           int sampleStepX = (FixedMath.toFixed(width) + 2048) / scaledW;
                           int sampleStepY = (FixedMath.toFixed(height) + 2048) / scaledH;
                           if (alphaMask == null) {
                              // The four branches differ only in direction. A horizontal flip
                              // starts the column accumulator at the last output column's position
                              // and subtracts the step, and a vertical flip does the same for
                              // rows.
                              if (!flipY) {
                                 if (!flipX) {
                                    int accY = 2048;
                                    int outRow = 0;
                                    for (int row = 0; row < scaledH; ++row) {
                                       int srcY = accY >> 12;
                                       if (srcY >= height) {
                                          for (int col = 0; col < scaledW; ++col) {
                                             output[outRow + col] = 0;
                                          }
                                       } else {
                                          int base = srcY * width;
                                          int accX = 2048;
                                          for (int col = 0; col < scaledW; ++col) {
                                             int srcX = accX >> 12;
                                             if (srcX >= width) {
                                                output[outRow + col] = 0;
                                             } else {
                                                output[outRow + col] = palette[tilePixels[srcX + base] & 255];
                                             }

                                             accX += sampleStepX;
                                          }
                                       }

                                       outRow += scaledW;
                                       accY += sampleStepY;
                                    }
                                 } else {
                                    int accY = 2048;
                                    int outRow = 0;
                                    for (int row = 0; row < scaledH; ++row) {
                                       int srcY = accY >> 12;
                                       if (srcY >= height) {
                                          for (int col = 0; col < scaledW; ++col) {
                                             output[outRow + col] = 0;
                                          }
                                       } else {
                                          int base = srcY * width;
                                          int accX = (scaledW - 1) * sampleStepX + 2048;
                                          for (int col = 0; col < scaledW; ++col) {
                                             int srcX = accX >> 12;
                                             if (srcX >= width) {
                                                output[outRow + col] = 0;
                                             } else {
                                                output[outRow + col] = palette[tilePixels[srcX + base] & 255];
                                             }

                                             accX -= sampleStepX;
                                          }
                                       }

                                       outRow += scaledW;
                                       accY += sampleStepY;
                                    }
                                 }
                              } else {
                                 int accY = (scaledH - 1) * sampleStepY + 2048;
                                 if (!flipX) {
                                    int outRow = 0;
                                    for (int row = 0; row < scaledH; ++row) {
                                       int srcY = accY >> 12;
                                       if (srcY >= height) {
                                          for (int col = 0; col < scaledW; ++col) {
                                             output[outRow + col] = 0;
                                          }
                                       } else {
                                          int base = srcY * width;
                                          int accX = 2048;
                                          for (int col = 0; col < scaledW; ++col) {
                                             int srcX = accX >> 12;
                                             if (srcX >= width) {
                                                output[outRow + col] = 0;
                                             } else {
                                                output[outRow + col] = palette[tilePixels[srcX + base] & 255];
                                             }

                                             accX += sampleStepX;
                                          }
                                       }

                                       outRow += scaledW;
                                       accY -= sampleStepY;
                                    }
                                 } else {
                                    int outRow = 0;
                                    for (int row = 0; row < scaledH; ++row) {
                                       int srcY = accY >> 12;
                                       if (srcY >= height) {
                                          for (int col = 0; col < scaledW; ++col) {
                                             output[outRow + col] = 0;
                                          }
                                       } else {
                                          int base = srcY * width;
                                          int accX = (scaledW - 1) * sampleStepX + 2048;
                                          for (int col = 0; col < scaledW; ++col) {
                                             int srcX = accX >> 12;
                                             if (srcX >= width) {
                                                output[outRow + col] = 0;
                                             } else {
                                                output[outRow + col] = palette[tilePixels[srcX + base] & 255];
                                             }

                                             accX -= sampleStepX;
                                          }
                                       }

                                       outRow += scaledW;
                                       accY -= sampleStepY;
                                    }
                                 }
                              }
                           } else {
                              // Masked scaling: paletteRgb keeps each entry's RGB, with 0xFF00FF
                              // standing for entries whose alpha byte is zero. Pixels using such
                              // entries, and pixels whose mask value is 0, are written as 0.
                              for (int i = 0; i < palette.length; ++i) {
                                 if ((palette[i] & ~0xffffff) == 0) {
                                    this.paletteRgb[i] = 16711935;
                                 } else {
                                    this.paletteRgb[i] = palette[i] & 16777215;
                                 }
                              }

                              int outRow = 0;
                              if (!flipY) {
                                 if (!flipX) {
                                    int accY = 2048;
                                    int rowStart = 0;
                                    for (int row = 0; row < scaledH; ++row) {
                                       int srcY = accY >> 12;
                                       if (srcY >= height) {
                                          for (int col = 0; col < scaledW; ++col) {
                                             output[rowStart + col] = 0;
                                          }
                                       } else {
                                          int base = srcY * width;
                                          int accX = 2048;
                                          for (int col = 0; col < scaledW; ++col) {
                                             int srcX = accX >> 12;
                                             if (srcX >= width) {
                                                output[rowStart + col] = 0;
                                             } else if (this.alphaLevel == 0) {
                                                output[rowStart + col] = 0;
                                             } else {
                                                int srcIndex = srcX + base;
                                                int alpha = alphaMask[srcIndex] & 255;
                                                if (alpha == 0) {
                                                   output[rowStart + col] = 0;
                                                } else {
                                                   int rgb = this.paletteRgb[tilePixels[srcIndex] & 255];
                                                   if (rgb == 16711935) {
                                                      output[rowStart + col] = 0;
                                                   } else {
                                                      // The mask value is scaled by alphaLevel: a mask of
                                                      // 255 with alphaLevel 128 gives 255 * 128 >> 8 = 127
                                                      // as the alpha byte.
                                                      output[rowStart + col] = rgb | alpha * this.alphaLevel >> 8 << 24;
                                                   }
                                                }
                                             }

                                             accX += sampleStepX;
                                          }
                                       }

                                       rowStart += scaledW;
                                       accY += sampleStepY;
                                    }
                                 } else {
                                    int accY = 2048;
                                    for (int row = 0; row < scaledH; ++row) {
                                       int srcY = accY >> 12;
                                       if (srcY >= height) {
                                          for (int col = 0; col < scaledW; ++col) {
                                             output[outRow + col] = 0;
                                          }
                                       } else {
                                          int base = srcY * width;
                                          int accX = (scaledW - 1) * sampleStepX + 2048;
                                          for (int col = 0; col < scaledW; ++col) {
                                             int srcX = accX >> 12;
                                             if (srcX >= width) {
                                                output[outRow + col] = 0;
                                             } else {
                                                int srcIndex = srcX + base;
                                                int alpha = alphaMask[srcIndex] & 255;
                                                if (alpha == 0) {
                                                   output[outRow + col] = 0;
                                                } else {
                                                   int rgb = this.paletteRgb[tilePixels[srcIndex] & 255];
                                                   if (rgb == 16711935) {
                                                      output[outRow + col] = 0;
                                                   } else {
                                                      output[outRow + col] = rgb | alpha * this.alphaLevel >> 8 << 24;
                                                   }
                                                }
                                             }

                                             accX -= sampleStepX;
                                          }
                                       }

                                       outRow += scaledW;
                                       accY += sampleStepY;
                                    }
                                 }
                              } else {
                                 int accY = (scaledH - 1) * sampleStepY + 2048;
                                 if (!flipX) {
                                    for (int row = 0; row < scaledH; ++row) {
                                       int srcY = accY >> 12;
                                       if (srcY >= height) {
                                          for (int col = 0; col < scaledW; ++col) {
                                             output[outRow + col] = 0;
                                          }
                                       } else {
                                          int base = srcY * width;
                                          int accX = 2048;
                                          for (int col = 0; col < scaledW; ++col) {
                                             int srcX = accX >> 12;
                                             if (srcX >= width) {
                                                output[outRow + col] = 0;
                                             } else {
                                                int srcIndex = srcX + base;
                                                int alpha = alphaMask[srcIndex] & 255;
                                                if (alpha == 0) {
                                                   output[outRow + col] = 0;
                                                } else {
                                                   int rgb = this.paletteRgb[tilePixels[srcIndex] & 255];
                                                   if (rgb == 16711935) {
                                                      output[outRow + col] = 0;
                                                   } else {
                                                      output[outRow + col] = rgb | alpha * this.alphaLevel >> 8 << 24;
                                                   }
                                                }
                                             }

                                             accX += sampleStepX;
                                          }
                                       }

                                       outRow += scaledW;
                                       accY -= sampleStepY;
                                    }
                                 } else {
                                    for (int row = 0; row < scaledH; ++row) {
                                       int srcY = accY >> 12;
                                       if (srcY >= height) {
                                          for (int col = 0; col < scaledW; ++col) {
                                             output[outRow + col] = 0;
                                          }
                                       } else {
                                          int base = srcY * width;
                                          int accX = (scaledW - 1) * sampleStepX + 2048;
                                          for (int col = 0; col < scaledW; ++col) {
                                             int srcX = accX >> 12;
                                             if (srcX >= width) {
                                                output[outRow + col] = 0;
                                             } else {
                                                int srcIndex = srcX + base;
                                                int alpha = alphaMask[srcIndex] & 255;
                                                if (alpha == 0) {
                                                   output[outRow + col] = 0;
                                                } else {
                                                   int rgb = this.paletteRgb[tilePixels[srcIndex] & 255];
                                                   if (rgb == 16711935) {
                                                      output[outRow + col] = 0;
                                                   } else {
                                                      output[outRow + col] = rgb | alpha * this.alphaLevel >> 8 << 24;
                                                   }
                                                }
                                             }

                                             accX -= sampleStepX;
                                          }
                                       }

                                       outRow += scaledW;
                                       accY -= sampleStepY;
                                    }
                                 }
                              }
                           }

                           // Recording the size lets a later call with reuseBuffer draw
                           // pixelBuffer again without resampling.
                           outWidth = scaledW;
                           outHeight = scaledH;
                           outStride = scaledW;
                        } else {
                           output = null;
                        }
                     }
                  } else {
                     output = null;
                  }
               }
            }

            // The bounds offset is scaled like the image, through fixedCeil as the sizes are, so
            // the entry keeps its placement relative to x, y.
            int scaledOffsetX = this.scaleX != 4096 ? FixedMath.fixedCeil(this.scaleX * offsetX) : offsetX;
            if (this.scaleY != 4096) {
               offsetY = FixedMath.fixedCeil(this.scaleY * offsetY);
            }

            // When resampling failed, the placeholder uses the unscaled bounds size.
            if (output != null) {
               tileWidth = outWidth;
               tileHeight = outHeight;
               stride = outStride;
            } else {
               stride = tileWidth;
            }

            drawX = x + scaledOffsetX;
            drawY = y + offsetY;
         }

         // drawRgb is told the buffer carries alpha; the placeholder is drawn with colour
         // 0xFFFFFF.
         if (output != null) {
            graphics.drawRgb(output, 0, stride, drawX, drawY, tileWidth, tileHeight, true);
         } else {
            GameEngine.drawPlaceholder(graphics, drawX, drawY, tileWidth, tileHeight, 16777215);
         }
      }
   }

   /**
    * Copies the four tileBounds ints of a composite entry (min x, min y, width, height) into
    * output, which needs at least four elements.
    */
   private void readBounds(int[] output, int tileIndex) {
      output[0] = this.tileBounds[tileIndex << 2];
      output[1] = this.tileBounds[(tileIndex << 2) + 1];
      output[2] = this.tileBounds[(tileIndex << 2) + 2];
      output[3] = this.tileBounds[(tileIndex << 2) + 3];
   }

   /**
    * Reads count palettes of entries colours each from data starting at offset, stores them at
    * palettes[startIndex] onward, and returns the offset just past them. The array has 24 slots,
    * so startIndex + count must stay at or below 24.
    */
   private int readPalettes(
      byte[] data, int offset, int count, int entries, int startIndex, int format
   ) {
      if (this.palettes == null) {
         this.palettes = new int[24][];
      }

      for(int index = 0; index < count; ++index) {
         int paletteIndex = startIndex + index;
         this.palettes[paletteIndex] = new int[entries];
         int entry;
         if (format == 21781) {
            // 16-bit entries: 1 alpha bit and 5 bits per colour channel
            for(entry = 0; entry < entries; ++entry) {
               // Entries are little-endian, and each 5-bit channel is shifted to the top of its
               // byte. So 0xFFFF becomes 0xFFF8F8F8, and a clear top bit leaves alpha 0.
               int packed = (data[offset++] & 255) + ((data[offset++] & 255) << 8);
               int color = 0;
               if ((32768 & packed) == 32768) {
                  color = -16777216;
               }

               color |= (packed & 31744) << 9;
               color |= (packed & 992) << 6;
               color |= (packed & 31) << 3;
               this.palettes[paletteIndex][entry] = color;
            }
         } else if (format == -30584) {
            for(entry = 0; entry < entries; ++entry) {
               int color = (data[offset++] & 255)
                  + ((data[offset++] & 255) << 8)
                  + ((data[offset++] & 255) << 16)
                  + ((data[offset++] & 255) << 24);
               this.palettes[paletteIndex][entry] = color;
            }
         }
      }

      return offset;
   }

   /**
    * Writes a mirrored copy of the w-by-h ARGB image src into dst. A horizontal flip swaps column
    * pairs row by row from src into dst, and a vertical flip then swaps rows of dst in place. With
    * only flipY set, rows are copied swapped straight from src. With neither flag, nothing is
    * written.
    */
   private static void flipInto(int[] src, int[] dst, int w, int h, boolean flipX, boolean flipY) {
      if (flipX) {
         int total = w * h;
         int halfWidth = w / 2;

         for(int rowStart = 0; rowStart < total; rowStart += w) {
            for(int col = 0; col < halfWidth; ++col) {
               dst[rowStart + col] = src[rowStart + w - 1 - col];
               dst[rowStart + w - 1 - col] = src[rowStart + col];
            }
         }

         if (flipY) {
            int halfHeight = h / 2;

            for(int col = 0; col < w; ++col) {
               for(int row = 0; row < halfHeight; ++row) {
                  int topIndex = row * w;
                  int tmp = dst[topIndex + col];
                  dst[topIndex + col] = dst[(h - row - 1) * w + col];
                  dst[(h - row - 1) * w + col] = tmp;
               }
            }
         }
      } else if (flipY) {
         int halfHeight = h / 2;

         for(int col = 0; col < w; ++col) {
            for(int row = 0; row < halfHeight; ++row) {
               int topIndex = row * w;
               dst[topIndex + col] = src[(h - row - 1) * w + col];
               dst[(h - row - 1) * w + col] = src[topIndex + col];
            }
         }
      }
   }

   /**
    * Converts a tile's palette indices to ARGB through palettes[currentFrame], applying flips
    * while copying, into a new array when allocate is set or else into the shared
    * GameEngine.pixelBuffer. Returns null when there are no indices or the palette is missing.
    * With a mask, a mask value of 0 or an alphaLevel of 0 gives a fully transparent pixel;
    * otherwise the alpha byte is mask * alphaLevel >> 8.
    */
   private int[] buildPixels(
      byte[] tilePixels,
      byte[] alphaMask,
      int width,
      int height,
      boolean allocate,
      boolean flipX,
      boolean flipY
   ) {
      int[] output;
      if (tilePixels == null) {
         output = null;
      } else {
         if (allocate) {
            output = new int[width * height];
         } else {
            output = GameEngine.pixelBuffer;
         }

         int[] palette = this.palettes[this.currentFrame];
         if (palette == null) {
            output = null;
         } else if (tilePixels == null) {
            output = null;
         } else if (this.hasAlphaMask && alphaMask != null) {
            // Array lengths decide the mode: a colour array at least as long as the mask gives
            // per-pixel colours, and a shorter one gives a single colour.
            if (alphaMask.length <= tilePixels.length) {
               // per-pixel colours; magenta marks transparent palette entries
               for(int i = 0; i < palette.length; ++i) {
                  if ((palette[i] & ~0xffffff) == 0) {
                     this.paletteRgb[i] = 16711935;
                  } else {
                     this.paletteRgb[i] = palette[i] & 16777215;
                  }
               }

               if (!flipY) {
                  if (!flipX) {
                     int rowStart = 0;
                     for(int row = 0; row < height; ++row) {
                        for(int col = 0; col < width; ++col) {
                           int index = rowStart + col;
                           if (this.alphaLevel == 0) {
                              output[index] = 0;
                           } else {
                              int alpha = alphaMask[index] & 255;
                              if (alpha == 0) {
                                 output[index] = 0;
                              } else {
                                 int rgb = this.paletteRgb[tilePixels[index] & 255];
                                 if (16711935 == rgb) {
                                    output[index] = 0;
                                 } else {
                                    output[index] = alpha * this.alphaLevel >> 8 << 24 | rgb;
                                 }
                              }
                           }
                        }

                        rowStart += width;
                     }
                  } else {
                     // Horizontal flip: srcEnd is the last index of the current source row, and
                     // output column col reads srcEnd - col.
                     int srcEnd = width - 1;
                     int dstRow = 0;
                     for(int row = 0; row < height; ++row) {
                        for(int col = 0; col < width; ++col) {
                           if (this.alphaLevel == 0) {
                              output[dstRow + col] = 0;
                           } else {
                              int srcIndex = srcEnd - col;
                              int alpha = alphaMask[srcIndex] & 255;
                              int rgb = this.paletteRgb[tilePixels[srcIndex] & 255];
                              if (alpha == 0 || rgb == 16711935) {
                                 output[dstRow + col] = 0;
                              } else {
                                 output[dstRow + col] = rgb | alpha * this.alphaLevel >> 8 << 24;
                              }
                           }
                        }

                        srcEnd += width;
                        dstRow += width;
                     }
                  }
               } else if (!flipX) {
                  // Vertical flip: source rows are read from the bottom row upward while output
                  // rows go top down.
                  int srcRow = (height - 1) * width;
                  int dstRow = 0;
                  for(int row = 0; row < height; ++row) {
                     for(int col = 0; col < width; ++col) {
                        if (this.alphaLevel == 0) {
                           output[dstRow + col] = 0;
                        } else {
                           int srcIndex = srcRow + col;
                           int alpha = alphaMask[srcIndex] & 255;
                           if (alpha == 0) {
                              output[dstRow + col] = 0;
                           } else {
                              int rgb = this.paletteRgb[tilePixels[srcIndex] & 255];
                              if (rgb == 16711935) {
                                 output[dstRow + col] = 0;
                              } else {
                                 output[dstRow + col] = rgb | alpha * this.alphaLevel >> 8 << 24;
                              }
                           }
                        }
                     }

                     srcRow -= width;
                     dstRow += width;
                  }
               } else {
                  // Both flips: reading backward from the last pixel reverses rows and columns
                  // together.
                  int srcEnd = height * width - 1;
                  int dstRow = 0;
                  for(int row = 0; row < height; ++row) {
                     for(int col = 0; col < width; ++col) {
                        if (this.alphaLevel == 0) {
                           output[dstRow + col] = 0;
                        } else {
                           int srcIndex = srcEnd - col;
                           int alpha = alphaMask[srcIndex] & 255;
                           if (alpha == 0) {
                              output[dstRow + col] = 0;
                           } else {
                              int rgb = this.paletteRgb[tilePixels[srcIndex] & 255];
                              if (rgb == 16711935) {
                                 output[dstRow + col] = 0;
                              } else {
                                 output[dstRow + col] = rgb | alpha * this.alphaLevel >> 8 << 24;
                              }
                           }
                        }
                     }

                     srcEnd -= width;
                     dstRow += width;
                  }
               }
            } else {
               // a single colour shaped by the alpha mask
               int rgb = palette[tilePixels[0]] & 16777215;
               // The single colour comes from the first index alone, with its alpha byte dropped;
               // each shape pixel then takes the mask alpha scaled by alphaLevel.
               if (!flipY) {
                  if (!flipX) {
                     int rowStart = 0;
                     for(int row = 0; row < height; ++row) {
                        for(int col = 0; col < width; ++col) {
                           int index = rowStart + col;
                           if (this.alphaLevel == 0) {
                              output[index] = 0;
                           } else {
                              int alpha = alphaMask[index] & 255;
                              if (alpha == 0) {
                                 output[index] = 0;
                              } else {
                                 output[index] = alpha * this.alphaLevel >> 8 << 24 | rgb;
                              }
                           }
                        }

                        rowStart += width;
                     }
                  } else {
                     int srcEnd = width - 1;
                     int dstRow = 0;
                     for(int row = 0; row < height; ++row) {
                        for(int col = 0; col < width; ++col) {
                           if (this.alphaLevel == 0) {
                              output[dstRow + col] = 0;
                           } else {
                              int alpha = alphaMask[srcEnd - col] & 255;
                              if (alpha == 0) {
                                 output[dstRow + col] = 0;
                              } else {
                                 output[dstRow + col] = alpha * this.alphaLevel >> 8 << 24 | rgb;
                              }
                           }
                        }

                        srcEnd += width;
                        dstRow += width;
                     }
                  }
               } else if (!flipX) {
                  int srcRow = (height - 1) * width;
                  int dstRow = 0;
                  for(int row = 0; row < height; ++row) {
                     for(int col = 0; col < width; ++col) {
                        if (this.alphaLevel == 0) {
                           output[dstRow + col] = 0;
                        } else {
                           int alpha = alphaMask[srcRow + col] & 255;
                           if (alpha == 0) {
                              output[dstRow + col] = 0;
                           } else {
                              output[dstRow + col] = alpha * this.alphaLevel >> 8 << 24 | rgb;
                           }
                        }
                     }

                     srcRow -= width;
                     dstRow += width;
                  }
               } else {
                  int srcEnd = height * width - 1;
                  int dstRow = 0;
                  for(int row = 0; row < height; ++row) {
                     for(int col = 0; col < width; ++col) {
                        if (this.alphaLevel == 0) {
                           output[dstRow + col] = 0;
                        } else {
                           int alpha = alphaMask[srcEnd - col] & 255;
                           if (alpha == 0) {
                              output[dstRow + col] = 0;
                           } else {
                              output[dstRow + col] = alpha * this.alphaLevel >> 8 << 24 | rgb;
                           }
                        }
                     }

                     srcEnd -= width;
                     dstRow += width;
                  }
               }
            }
         } else if (!flipY) {
            if (!flipX) {
               int rowStart = 0;
               for(int row = 0; row < height; ++row) {
                  for(int col = 0; col < width; ++col) {
                     int index = rowStart + col;
                     output[index] = palette[tilePixels[index] & 255];
                  }

                  rowStart += width;
               }
            } else {
               int dstRow = 0;
               int srcEnd = width - 1;
               for(int row = 0; row < height; ++row) {
                  for(int col = 0; col < width; ++col) {
                     output[dstRow + col] = palette[tilePixels[srcEnd - col] & 255];
                  }

                  dstRow += width;
                  srcEnd += width;
               }
            }
         } else if (!flipX) {
            int dstRow = 0;
            int srcRow = (height - 1) * width;
            for(int row = 0; row < height; ++row) {
               for(int col = 0; col < width; ++col) {
                  output[dstRow + col] = palette[tilePixels[srcRow + col] & 255];
               }

               dstRow += width;
               srcRow -= width;
            }
         } else {
            int dstRow = 0;
            int srcEnd = height * width - 1;
            for(int row = 0; row < height; ++row) {
               for(int col = 0; col < width; ++col) {
                  output[dstRow + col] = palette[tilePixels[srcEnd - col] & 255];
               }

               dstRow += width;
               srcEnd -= width;
            }
         }
      }

      return output;
   }

   /**
    * Reads the raw four-byte rectangle of a composite entry: x and y as signed bytes, width and
    * height as unsigned. A stored 0xF0 is therefore -16 as x but 240 as width.
    */
   private void getRawRect(int[] output, int tileIndex) {
      output[0] = this.tileRects[tileIndex << 2];
      output[1] = this.tileRects[(tileIndex << 2) + 1];
      output[2] = this.tileRects[(tileIndex << 2) + 2] & 255;
      output[3] = this.tileRects[(tileIndex << 2) + 3] & 255;
   }

   /**
    * Computes the rectangle [left, top, right, bottom] of one part of a composite entry from its
    * partData record. Parts with flag 16, which drawTile treats as references to other composite
    * entries, contribute only their position and so a zero-size rectangle. Other parts add the
    * referenced tile's unsigned width and height.
    */
   private void computePartRect(int[] output, int tileIndex, int partIndex) {
      output[0] = this.partData[(this.tilePartStart[tileIndex] + partIndex) * 4 + 1];
      output[1] = this.partData[(this.tilePartStart[tileIndex] + partIndex) * 4 + 2];
      output[2] = output[0]
         + ((this.partData[(this.tilePartStart[tileIndex] + partIndex) * 4 + 3] & 255 & 16) != 0
            ? 0
            : this.tileWidth[this.partData[(this.tilePartStart[tileIndex] + partIndex) * 4] & 255] & 255);
      output[3] = output[1]
         + ((this.partData[(this.tilePartStart[tileIndex] + partIndex) * 4 + 3] & 255 & 16) == 0
            ? this.tileHeight[this.partData[(this.tilePartStart[tileIndex] + partIndex) * 4] & 255] & 255
            : 0);
   }

   /**
    * Decompresses one tile from packedPixels into a new byte array of w * h palette indices, using
    * the decoder that pixelFormat selects. Returns null when there is no packed data, when the
    * tile is a solid-colour tile, or when the current palette is missing. An unrecognised format
    * leaves the new array unfilled.
    */
   private byte[] decodeTileIndices(int tileIndex) {
      byte[] output = null;
      if (this.packedPixels == null || this.packedOffsets == null) {
         return null;
      } else if (this.tileColorFlag != null && this.tileColorFlag[tileIndex] == -2) {
         return null;
      } else {
         int w = this.tileWidth[tileIndex] & 255;
         int h = this.tileHeight[tileIndex] & 255;
         byte[] pixels = new byte[w * h];
         int[] palette = this.palettes[this.currentFrame];
         if (palette == null) {
            return null;
         } else {
            byte[] data = this.packedPixels;
            int offset = this.packedOffsets[tileIndex] & 0xffff;
            int outIndex = 0;
            int total = w * h;
            // Run-length format: each byte holds the colour index in its low indexShift bits and
            // the run length minus one above them. With a 16-entry palette (mask 15, shift 4), the
            // byte 0x35 writes index 5 four times.
            if (this.pixelFormat == 25840) {
               String mask;
               for(mask = Integer.toBinaryString(this.indexMask); mask.length() < 8; mask = "0" + mask) {
               }

               while(outIndex < total) {
                  int rawValue = data[offset++] & 255;

                  String bits;
                  for(bits = Integer.toBinaryString(rawValue); bits.length() < 8; bits = "0" + bits) {
                  }

                  for(bits = Integer.toHexString(palette[rawValue & this.indexMask]); bits.length() < 8; bits = "0" + bits) {
                  }

                  int colorIndex = rawValue & this.indexMask;

                  // The post-decrement test runs the body repeat + 1 times, so a stored length of
                  // 0 still writes one pixel.
                  for(int repeat = rawValue >> this.indexShift; repeat-- >= 0; ++outIndex) {
                     pixels[outIndex] = (byte)colorIndex;
                  }
               }
            } else if (this.pixelFormat == 10225) {
               while(outIndex < total) {
                  int rawValue = data[offset++] & 255;
                  if (rawValue > 127) {
                     int colorIndex = data[offset++] & 255;

                     int repeat;
                     for(repeat = rawValue - 128; repeat-- > 0 && outIndex < pixels.length; ++outIndex) {
                        pixels[outIndex] = (byte)colorIndex;
                     }
                  } else {
                     pixels[outIndex++] = (byte)rawValue;
                  }
               }
            } else if (this.pixelFormat == 5632) {
               while(outIndex < total) {
                  pixels[outIndex++] = (byte)(data[offset] >> 4 & 15);
                  pixels[outIndex++] = (byte)(data[offset] & 15);
                  ++offset;
               }
            } else if (this.pixelFormat == 1024) {
               while(outIndex < total) {
                  pixels[outIndex++] = (byte)(data[offset] >> 6 & 3);
                  pixels[outIndex++] = (byte)(data[offset] >> 4 & 3);
                  pixels[outIndex++] = (byte)(data[offset] >> 2 & 3);
                  pixels[outIndex++] = (byte)(data[offset] & 3);
                  ++offset;
               }
            } else if (this.pixelFormat == 512) {
               while(outIndex < total) {
                  pixels[outIndex++] = (byte)(data[offset] >> 7 & 1);
                  pixels[outIndex++] = (byte)(data[offset] >> 6 & 1);
                  pixels[outIndex++] = (byte)(data[offset] >> 5 & 1);
                  pixels[outIndex++] = (byte)(data[offset] >> 4 & 1);
                  pixels[outIndex++] = (byte)(data[offset] >> 3 & 1);
                  pixels[outIndex++] = (byte)(data[offset] >> 2 & 1);
                  pixels[outIndex++] = (byte)(data[offset] >> 1 & 1);
                  pixels[outIndex++] = (byte)(data[offset] & 1);
                  ++offset;
               }
            } else if (this.pixelFormat == 22018) {
               while(outIndex < total) {
                  pixels[outIndex++] = (byte)data[offset++];
               }
            }

            output = pixels;
            return output;
         }
      }
   }

   /**
    * Decodes one tile as decodeTileIndices does, but looks each index up in the current palette
    * and writes ARGB straight into the shared GameEngine.pixelBuffer, which it returns. With
    * reuseBuffer set, it returns the buffer untouched, holding whatever the previous draw left. No
    * flips are applied here.
    */
   private int[] decodeTilePixels(int tileIndex) {
      int[] output = null;
      if (GameEngine.reuseBuffer) {
         output = GameEngine.pixelBuffer;
         return output;
      } else if (this.packedPixels == null || this.packedOffsets == null) {
         return null;
      } else if (this.tileColorFlag != null && this.tileColorFlag[tileIndex] == -2) {
         return null;
      } else {
         int w = this.tileWidth[tileIndex] & 255;
         int h = this.tileHeight[tileIndex] & 255;
         int[] pixels = GameEngine.pixelBuffer;
         int[] palette = this.palettes[this.currentFrame];
         if (palette == null) {
            return null;
         } else {
            byte[] data = this.packedPixels;
            int offset = this.packedOffsets[tileIndex] & 0xffff;
            int outIndex = 0;
            int total = w * h;
            if (this.pixelFormat == 25840) {
               String mask;
               for(mask = Integer.toBinaryString(this.indexMask); mask.length() < 8; mask = "0" + mask) {
               }

               while(outIndex < total) {
                  int rawValue = data[offset++] & 255;

                  String bits;
                  for(bits = Integer.toBinaryString(rawValue); bits.length() < 8; bits = "0" + bits) {
                  }

                  for(bits = Integer.toHexString(palette[rawValue & this.indexMask]); bits.length() < 8; bits = "0" + bits) {
                  }

                  // Here the run value is the looked-up ARGB colour rather than the index.
                  int colorIndex = palette[rawValue & this.indexMask];

                  for(int repeat = rawValue >> this.indexShift; repeat-- >= 0; ++outIndex) {
                     pixels[outIndex] = colorIndex;
                  }
               }
            } else if (this.pixelFormat == 10225) {
               while(outIndex < total) {
                  int rawValue = data[offset++] & 255;
                  if (rawValue > 127) {
                     int colorIndex = palette[data[offset++] & 255];

                     for(int repeat = rawValue - 128; repeat-- > 0; ++outIndex) {
                        pixels[outIndex] = colorIndex;
                     }
                  } else {
                     pixels[outIndex++] = palette[rawValue];
                  }
               }
            } else if (this.pixelFormat == 5632) {
               while(outIndex < total) {
                  pixels[outIndex++] = palette[data[offset] >> 4 & 15];
                  pixels[outIndex++] = palette[data[offset] & 15];
                  ++offset;
               }
            } else if (this.pixelFormat == 1024) {
               while(outIndex < total) {
                  pixels[outIndex++] = palette[data[offset] >> 6 & 3];
                  pixels[outIndex++] = palette[data[offset] >> 4 & 3];
                  pixels[outIndex++] = palette[data[offset] >> 2 & 3];
                  pixels[outIndex++] = palette[data[offset] & 3];
                  ++offset;
               }
            } else if (this.pixelFormat == 512) {
               while(outIndex < total) {
                  pixels[outIndex++] = palette[data[offset] >> 7 & 1];
                  pixels[outIndex++] = palette[data[offset] >> 6 & 1];
                  pixels[outIndex++] = palette[data[offset] >> 5 & 1];
                  pixels[outIndex++] = palette[data[offset] >> 4 & 1];
                  pixels[outIndex++] = palette[data[offset] >> 3 & 1];
                  pixels[outIndex++] = palette[data[offset] >> 2 & 1];
                  pixels[outIndex++] = palette[data[offset] >> 1 & 1];
                  pixels[outIndex++] = palette[data[offset] & 1];
                  ++offset;
               }
            } else if (this.pixelFormat == 22018) {
               while(outIndex < total) {
                  pixels[outIndex++] = palette[data[offset++] & 255];
               }
            }

            output = pixels;
            return output;
         }
      }
   }

   /**
    * Smears the whole 240-by-320 screen sideways. It reads the screen from screenSource and walks
    * each line right to left, carrying a running colour that trails the pixels already passed.
    * That colour is blended over the original screen by each pixel's alpha, and the result is
    * drawn to screenTarget.
    */
   public static void applyRippleEffect() {
      int[] targetPixels = new int[153600];
      int[] sourcePixels = new int[153600];
      screenSource.readPixels(sourcePixels, 0, 240, 0, 0, 240, 320);
      System.arraycopy(sourcePixels, 0, targetPixels, 0, 153600);
      // The pseudo-random value is seeded from the animation time and multiplied by a fixed odd
      // constant each line. The low bit of its sum with the line number picks waveAmount + 1 or
      // waveAmount - 1 as that line's weight.
      int rnd = (int)GameEngine.animationTime;
      int offset = 0;

      for(int line = 0; line < 320; ++line) {
         int gain = waveAmount;
         rnd *= 1234123243;
         int amp;
         if ((rnd + line & 1) == 0) {
            amp = gain + 1;
         } else {
            amp = gain - 1;
         }

         // each line is walked right to left, smearing the previous pixel into the current one
         int sourceIndex = offset + 239;
         // targetPixels keeps the original frame for reading colours while sourcePixels receives
         // the blended output. The running colour starts at the line's last pixel.
         int first = targetPixels[sourceIndex];
         int previousA = first >>> 24;
         // Channels stay in their bit positions, red in bits 16 to 23 and green in 8 to 15, so
         // blends need no shifting and are masked back into place when packed.
         int targetR = first & 16711680;
         int targetG = 65280 & first;
         int targetB = first & 255;

         for(int remaining = 240; remaining > 0; --remaining) {
            int c = targetPixels[sourceIndex];
            int sourceA = c >>> 24;
            int sourceR = c & 16711680;
            int sourceG = 65280 & c;
            int sourceB = c & 255;
            blend: {
               if (sourceA > 0) {
                  if (previousA > 0) {
                     // The running colour moves to source + (running - source) * amp / 128. With
                     // amp 64, running red 200 and source red 100, the new running red is 150.
                     targetR = ((targetR - sourceR) * amp >> 7) + sourceR;
                     targetG = ((targetG - sourceG) * amp >> 7) + sourceG;
                     targetB = ((targetB - sourceB) * amp >> 7) + sourceB;
                  } else {
                     targetG = sourceG;
                     targetR = sourceR;
                     targetB = sourceB;
                  }
               } else if (previousA <= 0) {
                  sourceA = previousA;
                  --sourceIndex;
                  break blend;
               }

               // A pixel no more opaque than the one before has its alpha raised toward it by the
               // same weight.
               if (sourceA <= previousA) {
                  sourceA += (previousA - sourceA) * amp >> 7;
               }

               int dstPixel = sourcePixels[sourceIndex];
               // mix is half the alpha, out of 128, so alpha 255 gives mix 127 and a near-full
               // replacement. The packed result leaves the alpha byte zero.
               int mix = sourceA >> 1;
               int dstR = 16711680 & dstPixel;
               int dstG = 65280 & dstPixel;
               int dstB = dstPixel & 255;
               sourcePixels[sourceIndex] = dstB + (mix * (targetB - dstB) >> 7)
                  | (16711680 & dstR + ((targetR - dstR) * mix >> 7) | 65280 & dstG + ((targetG - dstG) * mix >> 7));
               --sourceIndex;
            }

            previousA = sourceA;
         }

         // sourceIndex has walked 240 pixels left to one before the line start, so adding 241
         // moves to the start of the next line.
         offset = sourceIndex + 241;
      }

      screenTarget.drawRgb(sourcePixels, 0, 240, 0, 0, 240, 320, false);
   }

   /**
    * Sets the alpha byte of every entry of palettes[paletteIndex], except the transparent one, to
    * alpha. The work is skipped when paletteAlpha shows this palette was last prepared at the
    * current alphaLevel, so repeated draws at one level cost a single comparison.
    */
   void preparePalette(int paletteIndex, int alpha) {
      // First call: every palette is marked as prepared at 255, and palette 0 is scanned for
      // entries with a zero alpha byte. The last such entry becomes transparentIndex and is
      // cleared to 0; if there is none, index 0 is used. A first request at alphaLevel 255
      // therefore leaves the loaded alpha bytes as they are.
      if (this.paletteAlpha == null) {
         this.paletteAlpha = new int[this.paletteCount];

         for(int i = 0; i < this.paletteCount; ++i) {
            this.paletteAlpha[i] = 255;
         }

         int[] palette = this.palettes[0];
         int count = palette.length;

         for(int i = 0; i < count; ++i) {
            if ((palette[i] & ~0xffffff) == 0) {
               this.transparentIndex = i;
               palette[i] = 0;
            }
         }

         if (this.transparentIndex == -1) {
            this.transparentIndex = 0;
         }
      }

      if (this.paletteAlpha[paletteIndex] != this.alphaLevel) {
         this.paletteAlpha[paletteIndex] = this.alphaLevel;
         int[] palette = this.palettes[paletteIndex];
         int count = palette.length;
         // alpha 128 gives the mask 0x80000000, turning 0xFF112233 into 0x80112233; the entry at
         // transparentIndex keeps its value.
         int mask = alpha << 24;

         for(int i = 0; i < count; ++i) {
            if (this.transparentIndex != i) {
               palette[i] = palette[i] & 16777215 | mask;
            }
         }
      }
   }

   /**
    * Returns the unsigned width byte of the raw rectangle stored for a composite entry.
    */
   final int getRectWidth(int tileIndex) {
      return this.tileRects[(tileIndex << 2) + 2] & 255;
   }

   /**
    * Draws composite entry tileIndex at x, y with flip flags (bit 1 horizontal, bit 2 vertical).
    * An entry already composed in renderedTiles is drawn whole. An unscaled draw, or one with no
    * decoded indices, goes part by part. A scaled draw first composes the parts into one buffer.
    */
   final void drawTile(CanvasPainter graphics, int tileIndex, int x, int y, int flags) {
      if (this.renderedTiles != null && this.renderedTiles[tileIndex] != null) {
         this.drawTransformed(graphics, tileIndex, x, y, flags);
      } else if (this.scaleX == 4096 && this.scaleY == 4096 || this.tileIndices == null) {
         int partCount = this.tilePartCount[tileIndex] & 255;
         lastTile = -1;

         for(int part = 0; part < partCount; ++part) {
            // Addition binds tighter than the shift, so this is (tilePartStart + part) * 4, the
            // start of the part's four-short record.
            int offset = this.tilePartStart[tileIndex] + part << 2;
            int partFlags = this.partData[offset + 3] & 255;
            int frame = this.partData[offset] & 255;
            // Flag 16 marks a part that is itself a composite entry. It is drawn recursively with
            // the combined flips, and its offset is added without mirroring.
            if ((partFlags & 16) != 0) {
               int targetX = this.partData[offset + 1] + x;
               this.drawTile(graphics, frame, targetX, y + this.partData[offset + 2], flags ^ partFlags & 15);
            } else {
               int targetX;
               // Under a horizontal flip a part is mirrored about x: a 10-wide part at offset 3
               // from x = 100 covers 103 to 112 unflipped and 87 to 96 flipped.
               if ((flags & 1) != 0) {
                  targetX = x - ((this.tileWidth[frame] & 255) + this.partData[offset + 1]);
               } else {
                  targetX = x + this.partData[offset + 1];
               }

               int targetY;
               if ((flags & 2) != 0) {
                  targetY = y - (this.partData[offset + 2] + (this.tileHeight[frame] & 255));
               } else {
                  targetY = y + this.partData[offset + 2];
               }

               // & binds tighter than ^, so the part's own flip bits are toggled onto the
               // caller's.
               int orient = flags ^ partFlags & 15;
               // the same tile drawn again with the same orientation reuses the last pixel buffer
               if (lastTile == frame && lastFlags == orient) {
                  GameEngine.reuseBuffer = true;
               }

               // Blend path: the tile's pixels are smeared and mixed over the screen region behind
               // them, as in applyRippleEffect, and that region is redrawn to screenTarget. A tile
               // with a cached bitmap draws nothing here.
               if (blendEnabled) {
                  if (frame >= 0) {
                     int w = this.tileWidth[frame] & 255;
                     int h = this.tileHeight[frame] & 255;
                     if (w > 0 && h > 0) {
                        BitmapWrapper image = null;
                        if (this.imageCache != null && this.imageCache[this.currentFrame] != null) {
                           image = this.imageCache[this.currentFrame][frame];
                        }

                        if (image == null) {
                           this.preparePalette(this.currentFrame, this.alphaLevel);
                           int[] source;
                           // Pixel sources are tried in order: argbCache for the current palette,
                           // flipped into pixelBuffer when needed; then getTilePixels from decoded
                           // indices; then decodeTilePixels from packed data.
                           if (this.argbCache != null) {
                              source = this.argbCache[this.currentFrame][frame];
                              if (source != null) {
                                 if (GameEngine.reuseBuffer) {
                                    source = GameEngine.pixelBuffer;
                                 } else if ((orient & 1) != 0 || (orient & 2) != 0) {
                                    flipInto(source, GameEngine.pixelBuffer, w, h, (orient & 1) != 0, (orient & 2) != 0);
                                    source = GameEngine.pixelBuffer;
                                 }
                              }
                           } else {
                              source = null;
                           }

                           if (source == null) {
                              source = this.getTilePixels(frame, false, (orient & 1) != 0, (orient & 2) != 0);
                           }

                           if (source == null) {
                              source = this.decodeTilePixels(frame);
                           }

                           if (source != null) {
                              // target is sized like source, which may be the larger pixelBuffer,
                              // and its rows are addressed with stride w.
                              int[] target = new int[source.length];
                              screenSource.readPixels(target, 0, w, targetX, targetY, w, h);
                              int rnd = (int)GameEngine.animationTime;
                              int rowOffset = 0;

                              for(int line = 0; line < h; ++line) {
                                 int gain = waveAmount;
                                 rnd *= 1234123243;
                                 int amp;
                                 if ((rnd + line & 1) == 0) {
                                    amp = gain + 1;
                                 } else {
                                    amp = gain - 1;
                                 }

                                 int index = rowOffset + (w - 1);
                                 int first = source[index];
                                 int previousA = first >>> 24;
                                 int targetR = first & 16711680;
                                 int targetG = 65280 & first;
                                 int targetB = first & 255;

                                 for(int remaining = w; remaining > 0; --remaining) {
                                    int srcColor = source[index];
                                    int sourceA = srcColor >>> 24;
                                    int sourceR = srcColor & 16711680;
                                    int sourceG = 65280 & srcColor;
                                    int sourceB = srcColor & 255;
                                    blend: {
                                       if (sourceA > 0) {
                                          if (previousA > 0) {
                                             targetR = ((targetR - sourceR) * amp >> 7) + sourceR;
                                             targetG = ((targetG - sourceG) * amp >> 7) + sourceG;
                                             targetB = ((targetB - sourceB) * amp >> 7) + sourceB;
                                          } else {
                                             targetG = sourceG;
                                             targetR = sourceR;
                                             targetB = sourceB;
                                          }
                                       } else if (previousA <= 0) {
                                          sourceA = previousA;
                                          --index;
                                          break blend;
                                       }

                                       if (sourceA <= previousA) {
                                          sourceA += (previousA - sourceA) * amp >> 7;
                                       }

                                       int dstPixel = target[index];
                                       int mix = sourceA >> 1;
                                       int dstR = 16711680 & dstPixel;
                                       int dstG = 65280 & dstPixel;
                                       int dstB = dstPixel & 255;
                                       target[index] = dstB + (mix * (targetB - dstB) >> 7)
                                          | (16711680 & dstR + ((targetR - dstR) * mix >> 7) | 65280 & dstG + ((targetG - dstG) * mix >> 7));
                                       --index;
                                    }

                                    previousA = sourceA;
                                 }

                                 // index ends one before the row start, so adding w + 1 reaches
                                 // the next row.
                                 rowOffset = index + (w + 1);
                              }

                              screenTarget.drawRgb(target, 0, w, targetX, targetY, w, h, false);
                           }
                        }
                     }
                  }
               } else {
                  int w = this.tileWidth[frame] & 255;
                  int h = this.tileHeight[frame] & 255;
                  // A width byte of 0xFF, stored as -1, marks an entry with no drawable size, and
                  // that entry is skipped.
                  if (w != 255) {
                     // Solid-colour tiles are filled with their stored colour instead of being
                     // decoded.
                     if (this.tileColorFlag != null && this.tileColorFlag[frame] == -2) {
                        graphics.setColor(this.tileColors[frame]);
                        graphics.fillRect(targetX, targetY, w, h);
                     } else {
                        BitmapWrapper image = null;
                        if (this.imageCache != null && this.imageCache[this.currentFrame] != null) {
                           image = this.imageCache[this.currentFrame][frame];
                        }

                        if (image == null) {
                           this.preparePalette(this.currentFrame, this.alphaLevel);
                           int[] pixels;
                           if (this.argbCache != null) {
                              pixels = this.argbCache[this.currentFrame][frame];
                              if (pixels != null) {
                                 // When the same tile was just drawn with the same flips,
                                 // pixelBuffer already holds the flipped copy. An unflipped cached
                                 // array is drawn directly.
                                 if (GameEngine.reuseBuffer && ((orient & 1) != 0 || (orient & 2) != 0)) {
                                    pixels = GameEngine.pixelBuffer;
                                 } else if ((orient & 1) != 0 || (orient & 2) != 0) {
                                    flipInto(pixels, GameEngine.pixelBuffer, w, h, (orient & 1) != 0, (orient & 2) != 0);
                                    pixels = GameEngine.pixelBuffer;
                                 }
                              }
                           } else {
                              pixels = null;
                           }

                           if (pixels == null) {
                              pixels = this.getTilePixels(frame, false, (orient & 1) != 0, (orient & 2) != 0);
                           }

                           if (pixels == null) {
                              pixels = this.decodeTilePixels(frame);
                           }

                           if (pixels != null) {
                              // Direct mode copies rows straight into GameEngine.directPixels,
                              // placed by directOriginY, directStride and directOffset with a
                              // fixed extra row offset of 6. Every value is copied, transparent
                              // ones included, and nothing is clipped.
                              if (GameEngine.directDraw) {
                                 int bufferY = targetY - GameEngine.directOriginY;

                                 for(int row = 0; row < h; ++row) {
                                    int dstBase = GameEngine.directStride * (row + 6 + bufferY);
                                    int srcBase = row * w;

                                    for(int col = 0; col < w; ++col) {
                                       GameEngine.directPixels[GameEngine.directOffset + dstBase + col] = pixels[srcBase + col];
                                    }
                                 }
                              } else if (GameEngine.isInClip(graphics, targetX, targetY, w, h)) {
                                 graphics.drawRgb(pixels, 0, w, targetX, targetY, w, h, true);
                              }
                           }
                        } else {
                           // Orientations above 3 fall back to transform 0.
                           int fx = orient >= transformMap.length ? 0 : orient;
                           if (GameEngine.isInClip(graphics, targetX, targetY, w, h)) {
                              graphics.drawTransformedImage(image, 0, 0, w, h, transformMap[fx], targetX, targetY, 0);
                           }
                        }
                     }
                  }
               }

               // Remembering the tile and orientation lets the next part skip decoding when it
               // repeats them. reuseBuffer is then cleared so that no later call sees it.
               lastTile = frame;
               lastFlags = orient;
               GameEngine.reuseBuffer = false;
            }
         }

         // Runs once after all parts, even when the entry has none.
         GameEngine.endSpriteDraw();
      } else {
         // Scaled path: the entry is composed into renderedTiles, as colour and mask halves when
         // hasAlphaMask is set or else as colour indices in the shared scratch buffer, and then
         // drawn. The slots are cleared afterwards so the next drawTile does not take the
         // composed-entry path with these temporary buffers.
         if (!GameEngine.reuseBuffer) {
            if (this.hasAlphaMask) {
               this.renderTileMask(tileIndex, false);
               this.renderTileMask(tileIndex, true);
            } else {
               this.renderTileIndices(tileIndex, true);
            }
         }

         this.drawTransformed(graphics, tileIndex, x, y, flags);
         this.renderedTiles[tileIndex] = null;
         if (this.hasAlphaMask) {
            this.renderedTiles[this.tilePartCount.length + tileIndex] = null;
         }
      }
   }

   /**
    * Draws one record of animation frame. The record at (frameStart[frame] + frameIndex) * 5 gives
    * a composite entry, a signed x and y offset, and flip bits toggled onto flags. Offsets are
    * scaled by the current 12-bit scale, so offset 10 at scaleX 2048 becomes 5, and are mirrored
    * when the matching flag is set.
    */
   final void drawFramePart(
      CanvasPainter graphics, int frame, int frameIndex, int x, int y, int flags
   ) {
      int offset = (this.frameStart[frame] + frameIndex) * 5;
      int tileIndex = this.partRecords[offset] & 255;
      int partX = this.partRecords[offset + 2];
      int partY = this.partRecords[offset + 3];
      if (this.scaleX != 4096) {
         partX = partX * this.scaleX >> 12;
      }

      if (this.scaleY != 4096) {
         partY = partY * this.scaleY >> 12;
      }

      this.drawTile(graphics, tileIndex, (flags & 1) != 0 ? x - partX : x + partX, (flags & 2) != 0 ? y - partY : y + partY, flags ^ this.partRecords[offset + 4] & 15);
   }

   /**
    * Builds ARGB pixels for one tile from decoded tileIndices through buildPixels. Returns
    * pixelBuffer untouched when reuseBuffer is set, and null when the tile has not been decoded.
    * With sharedAlpha, tileIndices[0] is passed as the colour array and the tile's own array as
    * the mask; otherwise paired slots are used.
    */
   int[] getTilePixels(int tileIndex, boolean allocate, boolean flipX, boolean flipY) {
      int[] output = null;
      if (GameEngine.reuseBuffer) {
         output = GameEngine.pixelBuffer;
         return output;
      } else if (this.tileIndices == null) {
         return output;
      } else if (this.tileIndices[tileIndex] == null) {
         return output;
      } else {
         int w = this.tileWidth[tileIndex] & 255;
         int h = this.tileHeight[tileIndex] & 255;
         if (!this.hasAlphaMask) {
            output = this.buildPixels(this.tileIndices[tileIndex], null, w, h, allocate, flipX, flipY);
         } else if (this.sharedAlpha) {
            output = this.buildPixels(this.tileIndices[0], this.tileIndices[tileIndex], w, h, allocate, flipX, flipY);
         } else {
            // even slots hold the alpha mask, the following odd slot the colour indices
            boolean isEven = (tileIndex & 1) == 0;
            output = this.buildPixels(
               isEven ? this.tileIndices[tileIndex + 1] : this.tileIndices[tileIndex],
               isEven ? this.tileIndices[tileIndex] : this.tileIndices[tileIndex - 1],
               w, h, allocate, flipX, flipY
            );
         }

         return output;
      }
   }

   /**
    * Sums the duration bytes of every record of an animation; an animation with no records totals
    * 0.
    */
   final int getTotalDuration(int frame) {
      int total = 0;

      for(int i = 0; i < (this.frameCounts[frame] & 255); ++i) {
         total += this.getPartDuration(frame, i);
      }

      return total;
   }

   /**
    * Number of records in an animation, read unsigned, so 0 to 255.
    */
   final int getFrameCount(int frame) {
      return this.frameCounts[frame] & 255;
   }

   /**
    * Java's remainder keeps the sign of the dividend: 256 becomes 0, 300 becomes 44, and -1 stays
    * -1.
    */
   public final void setAlpha(int alpha) {
      this.alphaLevel = alpha % 256;
   }

   /**
    * Selects the palette used by all colour lookups. With caching enabled, a switch drops the old
    * palette's cached bitmaps and builds the new palette's through cacheImages, so this path holds
    * only one palette's bitmaps at a time.
    */
   final void setFrame(int frame) {
      if (this.cacheEnabled) {
         if (this.imageCache == null) {
            this.imageCache = new BitmapWrapper[this.paletteCount][];
         }

         if (this.currentFrame != frame || this.imageCache[frame] == null) {
            this.imageCache[this.currentFrame] = null;
            this.cacheImages(frame, 0, -1, -1);
         }
      }

      this.currentFrame = frame;
   }

   /**
    * Replaces each stored index with the low byte of a palette entry, using palettes[paletteCount]
    * when loadData read a second set and palette 0 otherwise as a translation table. It also
    * allocates paletteRgb, which the masked paths of buildPixels and drawTransformed write into,
    * so it must run before those are used.
    */
   public final void remapIndices() {
      int[] palette = this.palettes[0];
      this.paletteRgb = new int[palette.length];
      if (this.palettes[this.paletteCount] != null) {
         palette = this.palettes[this.paletteCount];
      }

      int frameIndex;
      // With sharedAlpha, slot 0 is left as it is and slots 1 onward are remapped. Otherwise only
      // even slots are remapped, and even slots of at most one byte are dropped.
      if (this.sharedAlpha) {
         for(frameIndex = 1; frameIndex < this.tileCount; ++frameIndex) {
            if (this.tileIndices[frameIndex] != null) {
               for(int i = 0; i < this.tileIndices[frameIndex].length; ++i) {
                  int index = palette[this.tileIndices[frameIndex][i]];
                  this.tileIndices[frameIndex][i] = (byte)index;
               }
            }
         }
      } else {
         for(frameIndex = 0; frameIndex < this.tileCount; frameIndex += 2) {
            if (this.tileIndices[frameIndex] != null) {
               if (this.tileIndices[frameIndex].length <= 1) {
                  this.tileIndices[frameIndex] = null;
               } else {
                  for(int i = 0; i < this.tileIndices[frameIndex].length; ++i) {
                     int index = palette[this.tileIndices[frameIndex][i]];
                     this.tileIndices[frameIndex][i] = (byte)index;
                  }
               }
            }
         }
      }
   }

   /**
    * Moves one part of an animation by dx, dy pixels; its record sits at (frameStart + part) x 5.
    */
   final void offsetFrame(int frame, int part, int dx, int dy) {
      int offset = (this.frameStart[frame] + part) * 5;
      // The sum is cast to a byte, so it wraps: an offset of 120 moved by 10 becomes -126.
      this.partRecords[offset + 2] = (byte)(this.partRecords[offset + 2] + dx);
      this.partRecords[offset + 3] = (byte)(this.partRecords[offset + 3] + dy);
   }

   /**
    * Restores scale 4096, which is 1.0 in this class's 12-bit fixed point, so drawTile takes its
    * unscaled path again.
    */
   public final void resetScale() {
      this.scaleX = 4096;
      this.scaleY = 4096;
   }

   /**
    * Byte 1 of the five-byte record is the duration, read unsigned.
    */
   final int getPartDuration(int frame, int frameIndex) {
      return this.partRecords[(this.frameStart[frame] + frameIndex) * 5 + 1] & 255;
   }

   /**
    * Finds the record of an animation whose time span contains duration, walking the records and
    * accumulating their durations. With durations 3 and 5, duration 4 gives record 1, whose span
    * is 3 to 7. A duration past the total, or a negative one, returns the record count, one past
    * the last record.
    */
   final int findFrameIndex(int frame, int duration) {
      int frameIndex = 0;

      for(int elapsed = 0;
         frameIndex < (this.frameCounts[frame] & 255) && (duration < elapsed || duration >= this.getPartDuration(frame, frameIndex) + elapsed);
         ++frameIndex) {
         elapsed += this.getPartDuration(frame, frameIndex);
      }

      return frameIndex;
   }

   /**
    * Parses a sprite sheet from data. The header is read from fixed positions 2 to 7 of the array,
    * whatever offset says, and everything after it is read in sequence from offset + 8. Any
    * exception, such as reading past the end of data, stops parsing silently and leaves the fields
    * set so far.
    */
   final void loadData(byte[] data, int offset) {
      try {
         GameEngine.yieldThread();
         // Header flags are a little-endian 32-bit value. Value 2 adds per-tile offsets, value 4 a
         // per-tile colour marker byte, 1 << 24 palettes and pixel data, and 1 << 30 a palette-set
         // count.
         int headerFlags = (data[2] & 255)
            + ((data[3] & 255) << 8)
            + ((data[4] & 255) << 16)
            + ((data[5] & 255) << 24);
         int countLow = data[6] & 255;
         offset += 8;
         this.tileCount = countLow + ((data[7] & 255) << 8);
         int limit = this.tileCount - 1;
         if (this.tileCount > 0) {
            if ((headerFlags & 2) != 0) {
               this.tileOffsetX = new byte[this.tileCount];
               this.tileOffsetY = new byte[this.tileCount];
            }

            this.tileWidth = new byte[this.tileCount];
            this.tileHeight = new byte[this.tileCount];

            for(int t = 0; t < this.tileCount; ++t) {
               if ((headerFlags & 4) == 4) {
                  // A marker of -2 introduces a solid-colour tile followed by its four-byte
                  // little-endian colour; any other marker byte is skipped.
                  if (data[offset] == -2) {
                     if (this.tileColorFlag == null) {
                        this.tileColorFlag = new byte[this.tileCount];
                     }

                     if (this.tileColors == null) {
                        this.tileColors = new int[this.tileCount];
                     }

                     this.tileColorFlag[t] = data[offset++];
                     this.tileColors[t] = (data[offset++] & 255)
                        + ((data[offset++] & 255) << 8)
                        + ((data[offset++] & 255) << 16)
                        + ((data[offset++] & 255) << 24);
                  } else {
                     ++offset;
                  }
               }

               if ((headerFlags & 2) != 0) {
                  this.tileOffsetX[t] = data[offset++];
                  this.tileOffsetY[t] = data[offset++];
               }

               this.tileWidth[t] = data[offset++];
               // A width of -1 is followed by six bytes that are skipped, and the tile gets no
               // height.
               if (this.tileWidth[t] == -1) {
                  offset += 6;
               } else {
                  this.tileHeight[t] = data[offset++];
               }
            }
         }

         // Part table: seven bytes per part (tile index byte, 16-bit x, 16-bit y, flags byte),
         // widened into four shorts. The short casts make x and y signed, so 0xFFFE reads as -2.
         int partDataCount = (data[offset++] & 255) + ((data[offset++] & 255) << 8);
         if (partDataCount > 0) {
            this.partData = new short[partDataCount << 2];

            for(int index = 0; index < partDataCount << 2; index += 4) {
               this.partData[index] = (short)(data[offset++] & 255);
               this.partData[index + 1] = (short)((data[offset++] & 255) + ((data[offset++] & 255) << 8));
               this.partData[index + 2] = (short)((data[offset++] & 255) + ((data[offset++] & 255) << 8));
               this.partData[index + 3] = (short)data[offset++];
            }
         }

         // Composite entry table: four bytes each, holding a part count, one skipped byte and a
         // 16-bit index of the first part.
         int entryCount = (data[offset++] & 255) + ((data[offset++] & 255) << 8);
         if (entryCount > 0) {
            this.tilePartCount = new byte[entryCount];
            this.tilePartStart = new short[entryCount];

            for(int entry = 0; entry < entryCount; ++entry) {
               this.tilePartCount[entry] = data[offset++];
               ++offset;
               this.tilePartStart[entry] = (short)((data[offset++] & 255) + ((data[offset++] & 255) << 8));
               if (this.tileBounds == null) {
                  this.tileBounds = new int[this.tilePartCount.length << 2];
               }

               // An entry's bounds are the union of its part rectangles, grown from the first
               // part. Parts [0, 0, 10, 8] and [-4, 2, 6, 12] give min x -4, min y 0, width 14 and
               // height 12.
               int[] bounds = new int[4];
               int partCount = this.tilePartCount[entry] & 255;
               if (partCount > 0) {
                  this.computePartRect(bounds, entry, 0);
                  int minX = bounds[0];
                  int minY = bounds[1];
                  int rectW = bounds[2] - bounds[0];
                  int rectH = bounds[3] - bounds[1];

                  for(int p = 1; p < partCount; ++p) {
                     this.computePartRect(bounds, entry, p);
                     if (bounds[0] < minX) {
                        rectW += minX - bounds[0];
                        minX = bounds[0];
                     }

                     if (bounds[1] < minY) {
                        rectH += minY - bounds[1];
                        minY = bounds[1];
                     }

                     if (bounds[2] > minX + rectW) {
                        rectW = bounds[2] - minX;
                     }

                     if (bounds[3] > minY + rectH) {
                        rectH = bounds[3] - minY;
                     }
                  }

                  bounds[0] = minX;
                  bounds[1] = minY;
                  bounds[2] = rectW;
                  bounds[3] = rectH;
                  int base = entry << 2;
                  this.tileBounds[base] = bounds[0];
                  this.tileBounds[base + 1] = bounds[1];
                  this.tileBounds[base + 2] = bounds[2];
                  this.tileBounds[base + 3] = bounds[3];
               }
            }

            // The raw four-byte rectangles of every entry follow the entry table and are kept for
            // getRawRect and getRectWidth.
            int rectBytes = entryCount << 2;
            this.tileRects = new byte[rectBytes];

            for(int index = 0; index < rectBytes; ++index) {
               this.tileRects[index] = data[offset++];
            }
         }

         // Animation records are five bytes each and are copied as they are.
         int recordCount = (data[offset++] & 255) + ((data[offset++] & 255) << 8);
         if (recordCount > 0) {
            this.partRecords = new byte[recordCount * 5];
            System.arraycopy(data, offset, this.partRecords, 0, this.partRecords.length);
            offset += this.partRecords.length;
         }

         // Animation table: four bytes each, holding a record count, one skipped byte and a 16-bit
         // index of the first record.
         int tileListCount = (data[offset++] & 255) + ((data[offset++] & 255) << 8);
         if (tileListCount > 0) {
            this.frameCounts = new byte[tileListCount];
            this.frameStart = new short[tileListCount];

            for(int t = 0; t < tileListCount; ++t) {
               this.frameCounts[t] = data[offset++];
               ++offset;
               this.frameStart[t] = (short)((data[offset++] & 255) + ((data[offset++] & 255) << 8));
            }
         }

         if (this.tileCount <= 0) {
            GameEngine.yieldThread();
         } else if ((headerFlags & 16777216) != 0) {
            // Palettes: a 16-bit format, an optional set count, then the palette count and the
            // entries per palette, where 0 means 256.
            short paletteFormat = (short)((data[offset++] & 255) + ((data[offset++] & 255) << 8));
            int paletteSets;
            if ((headerFlags & 1073741824) != 0) {
               paletteSets = data[offset++] & 255;
            } else {
               paletteSets = 1;
            }

            this.paletteCount = data[offset++] & 255;
            int paletteSize = data[offset++] & 255;
            if (paletteSize == 0) {
               paletteSize = 256;
            }

            offset = this.readPalettes(data, offset, this.paletteCount, paletteSize, 0, paletteFormat);
            // A second palette set is stored after the first and is placed from slot paletteCount
            // onward.
            if (paletteSets > 1) {
               int subCount = data[offset++] & 255;
               int subSize = data[offset++] & 255;
               subSize = subSize == 0 ? 256 : subSize;
               offset = this.readPalettes(data, offset, subCount, subSize, this.paletteCount, paletteFormat);
            }

            this.pixelFormat = (short)((data[offset++] & 255) + ((data[offset++] & 255) << 8));
            if (this.pixelFormat == 25840) {
               // run-length format: low bits hold the colour index, the rest the run length
               int remaining = paletteSize - 1;
               this.indexMask = 1;
               this.indexShift = 0;

               // indexShift becomes the number of bits needed for paletteSize - 1, and indexMask
               // covers those bits. 16 entries give shift 4 and mask 15; 256 entries give shift 8,
               // leaving no bits for run lengths, so every byte is one pixel.
               while(remaining != 0) {
                  remaining >>= 1;
                  this.indexMask <<= 1;
                  ++this.indexShift;
               }

               --this.indexMask;
            }

            // Pixel data is one length-prefixed block per tile. A first pass records where each
            // block will start in packedPixels and sums their sizes, and a second pass copies the
            // blocks in without their prefixes. Offsets are stored in shorts and read back
            // unsigned, so the total must stay within 65535 bytes.
            if (this.tileCount > 0) {
               this.packedOffsets = new short[this.tileCount];
               int totalBytes = 0;
               int tile = 0;
               int scanOffset = offset;

               for(; tile <= limit; ++tile) {
                  int byteLength = (data[scanOffset] & 255) + ((data[scanOffset + 1] & 255) << 8);
                  scanOffset += 2;
                  this.packedOffsets[tile] = (short)totalBytes;
                  totalBytes += byteLength;
                  scanOffset += byteLength;
               }

               for(; tile < this.tileCount; ++tile) {
                  this.packedOffsets[tile] = -1;
               }

               this.packedPixels = new byte[totalBytes];

               for(int t = 0; t < this.tileCount; ++t) {
                  int byteLength = (data[offset] & 255) + ((data[offset + 1] & 255) << 8);
                  offset += 2;
                  if (this.packedOffsets[t] != -1) {
                     System.arraycopy(data, offset, this.packedPixels, this.packedOffsets[t] & 0xffff, byteLength);
                  }

                  offset += byteLength;
               }
            }

            GameEngine.yieldThread();
         }
      } catch (Exception error) {
      }
   }

   /**
    * Fills imageCache[frame] with one bitmap per tile from startTile to endTile, where -1 means
    * the last tile. With sourceFrame of 0 or more, that palette's bitmaps are shared by reference.
    * Otherwise each tile is decoded with palette frame in effect.
    */
   final void cacheImages(int frame, int startTile, int endTile, int sourceFrame) {
      if (this.tileCount != 0) {
         if (endTile == -1) {
            endTile = this.tileCount - 1;
         }

         if (this.imageCache == null) {
            this.imageCache = new BitmapWrapper[this.paletteCount][];
         }

         if (this.imageCache[frame] == null) {
            this.imageCache[frame] = new BitmapWrapper[this.tileCount];
         }

         if (sourceFrame >= 0) {
            for(int i = startTile; i <= endTile; ++i) {
               this.imageCache[frame][i] = this.imageCache[sourceFrame][i];
            }
         } else {
            // decodeTilePixels reads palettes[currentFrame], so the target palette is swapped in
            // for the loop and the previous one restored afterwards.
            int previousFrame = this.currentFrame;
            this.currentFrame = frame;
            GameEngine.yieldThread();

            for(int i = startTile; i <= endTile; ++i) {
               // Tiles without a size, solid-colour tiles and zero-sized tiles get no bitmap.
               if (this.tileWidth[i] != -1 && (this.tileColorFlag == null || this.tileColorFlag[i] != -2)) {
                  int w = this.tileWidth[i] & 255;
                  int h = this.tileHeight[i] & 255;
                  if (w != 0 && h != 0) {
                     int[] pixels = this.decodeTilePixels(i);
                     if (pixels != null) {
                        int size = w * h;
                        boolean hasAlpha = false;

                        // The bitmap is marked as having alpha as soon as one pixel's alpha byte
                        // differs from 0xFF.
                        for(int j = 0; j < size; ++j) {
                           if ((pixels[j] & ~0xffffff) != -16777216) {
                              hasAlpha = true;
                              break;
                           }
                        }

                        this.imageCache[frame][i] = BitmapWrapper.createFromPixels(pixels, w, h, hasAlpha);
                     }
                  }
               }
            }

            GameEngine.yieldThread();
            this.currentFrame = previousFrame;
         }

         GameEngine.yieldThread();
      }
   }

   /**
    * Composes all parts of composite entry tileIndex into one width-by-height buffer of palette
    * indices, laid out by the entry's tileBounds. A stored composition is returned unless
    * useScratch is set. With useScratch, the shared scratchPixels array is used, so the result
    * lasts only until that array is next written.
    */
   byte[] renderTileIndices(int tileIndex, boolean useScratch) {
      if (this.renderedTiles == null) {
         this.renderedTiles = new byte[this.tilePartCount.length][];
      }

      byte[] result;
      if (this.renderedTiles[tileIndex] != null && !useScratch) {
         result = this.renderedTiles[tileIndex];
      } else {
         int[] bounds = new int[4];
         this.getRawRect(bounds, tileIndex);
         this.readBounds(bounds, tileIndex);
         // Part positions are taken relative to the minimum corner of the entry's bounds.
         int originX = bounds[0];
         int originY = bounds[1];
         int width = bounds[2];
         int height = bounds[3];
         if (useScratch) {
            this.renderedTiles[tileIndex] = scratchPixels;
         } else {
            this.renderedTiles[tileIndex] = new byte[width * height];
         }

         // preparePalette sets transparentIndex on its first call, and the buffer is cleared to
         // that index before any part is drawn.
         this.preparePalette(0, 255);

         for(int i = 0; i < width * height; ++i) {
            this.renderedTiles[tileIndex][i] = (byte)this.transparentIndex;
         }

         byte partCount = this.tilePartCount[tileIndex];
         int rectIndex = this.tilePartStart[tileIndex] << 2;

         for(int p = 0; p < partCount; ++p) {
            short frame = this.partData[rectIndex++];
            // Subtracting the minimum corner moves parts into the buffer: with min x -4, a part at
            // -4 lands in column 0.
            int partX = this.partData[rectIndex++] - originX;
            int partY = this.partData[rectIndex++] - originY;
            short flags = this.partData[rectIndex++];
            int tileWidth = this.tileWidth[frame] & 255;
            int tileHeight = this.tileHeight[frame] & 255;
            boolean flipX = (flags & 1) != 0;
            boolean flipY = (flags & 2) != 0;
            byte[] source;
            if (this.tileIndices == null) {
               source = null;
            } else {
               source = this.tileIndices[frame];
            }

            // Parts fall back to decoding packed data when their indices were not prepared; parts
            // with no pixels are skipped.
            if (source == null && this.packedPixels != null) {
               source = this.decodeTileIndices(frame);
            }

            if (source == null) {
               continue;
            }

            int step;
            int row;
            int endRow;
            int pixelIndex;
            // A vertical flip writes rows bottom to top while pixelIndex still reads the source
            // top to bottom.
            if (flipY) {
               step = -1;
               row = tileHeight - 1;
               endRow = -1;
               pixelIndex = 0;
            } else {
               step = 1;
               row = 0;
               endRow = tileHeight;
               pixelIndex = 0;
            }

            for(; row != endRow; row += step) {
               int dst = (partY + row) * width + partX;
               if (!flipX) {
                  for(int remaining = tileWidth; remaining > 0; --remaining) {
                     // Only pixels whose palette-0 entry has a nonzero alpha byte are copied, so
                     // transparent pixels let earlier parts show through. Writes that fall outside
                     // the buffer are dropped by the catch.
                     if ((this.palettes[0][source[pixelIndex] & 255] & ~0xffffff) != 0) {
                        try {
                           this.renderedTiles[tileIndex][dst] = source[pixelIndex];
                        } catch (Exception e) {
                        }
                     }

                     ++pixelIndex;
                     ++dst;
                  }
               } else {
                  // A horizontal flip reads each source row from its last pixel back, after which
                  // pixelIndex moves to the next row.
                  int rowEnd = tileWidth - 1 + pixelIndex;

                  for(int col = 0; col < tileWidth; ++col) {
                     if ((this.palettes[0][source[rowEnd - col] & 255] & ~0xffffff) != 0) {
                        this.renderedTiles[tileIndex][dst] = source[rowEnd - col];
                     }

                     ++dst;
                  }

                  pixelIndex = rowEnd + 1;
               }
            }
         }

         result = this.renderedTiles[tileIndex];
      }

      return result;
   }

   /**
    * Composes composite entry tileIndex like renderTileIndices, but always into a new array. With
    * invert unset, it builds the colour-index buffer, copying only pixels whose palette-0 entry
    * has a nonzero alpha byte. With invert set, it builds the mask by copying every value over a
    * zero background, and stores it tilePartCount.length slots further on. It returns the colour
    * slot in both cases.
    */
   byte[] renderTileMask(int tileIndex, boolean invert) {
      if (this.renderedTiles == null) {
         this.renderedTiles = new byte[this.tilePartCount.length << 1][];
      }

      int[] bounds = new int[4];
      this.getRawRect(bounds, tileIndex);
      this.readBounds(bounds, tileIndex);
      int originX = bounds[0];
      int originY = bounds[1];
      int width = bounds[2];
      int height = bounds[3];
      byte[] output = new byte[width * height];
      this.preparePalette(0, 255);
      if (invert) {
         for(int i = 0; i < width * height; ++i) {
            output[i] = 0;
         }
      } else {
         for(int i = 0; i < width * height; ++i) {
            output[i] = this.transparentIndex == -1 ? (byte)0 : (byte)this.transparentIndex;
         }
      }

      byte partCount = this.tilePartCount[tileIndex];
      int rectIndex = this.tilePartStart[tileIndex] << 2;

      for(int p = 0; p < partCount; ++p) {
         int frame = this.partData[rectIndex++];
         int partX = this.partData[rectIndex++] - originX;
         int partY = this.partData[rectIndex++] - originY;
         short flags = this.partData[rectIndex++];
         int tileWidth = this.tileWidth[frame] & 255;
         int tileHeight = this.tileHeight[frame] & 255;
         boolean flipX = (flags & 1) != 0;
         boolean flipY = (flags & 2) != 0;
         byte[] pixels;
         // With sharedAlpha, the invert pass reads tileIndices[0] and the other pass the part's
         // own array; otherwise the slot's parity picks which of the pair each pass reads.
         if (this.sharedAlpha) {
            pixels = invert ? this.tileIndices[0] : this.tileIndices[frame];
         } else {
            // even slots hold the alpha mask, the following odd slot the colour indices
            boolean isEven = (frame & 1) == 0;
            if (isEven && !invert) {
               ++frame;
            }

            if (!isEven && invert) {
               --frame;
            }

            pixels = this.tileIndices == null ? null : this.tileIndices[frame];
         }

         if (pixels != null) {
            int row;
            int step;
            int endRow;
            int pixelIndex;
            if (flipY) {
               row = tileHeight - 1;
               step = -1;
               endRow = -1;
               pixelIndex = 0;
            } else {
               row = 0;
               step = 1;
               endRow = tileHeight;
               pixelIndex = 0;
            }

            for(; row != endRow; row += step) {
               int dst = (partY + row) * width + partX;
               if (!flipX) {
                  for(int remaining = tileWidth; remaining > 0; --remaining) {
                     int index;
                     // Reads past the end of a short array fall back to element 0.
                     if (pixelIndex >= pixels.length) {
                        index = 0;
                     } else {
                        index = pixelIndex;
                     }

                     if (!invert) {
                        if ((this.palettes[0][pixels[index]] & ~0xffffff) != 0) {
                           try {
                              output[dst] = pixels[index];
                           } catch (Exception e) {
                           }
                        }
                     } else {
                        output[dst] = pixels[index];
                     }

                     ++pixelIndex;
                     ++dst;
                  }
               } else {
                  int rowEnd = pixelIndex + (tileWidth - 1);

                  for(int col = 0; col < tileWidth; ++col) {
                     int index;
                     if (rowEnd - col >= pixels.length) {
                        index = 0;
                     } else {
                        index = rowEnd - col;
                     }

                     if (invert || (this.palettes[0][pixels[index]] & ~0xffffff) != 0) {
                        output[dst] = pixels[index];
                     }

                     ++dst;
                  }

                  pixelIndex = rowEnd + 1;
               }
            }
         }
      }

      if (invert) {
         this.renderedTiles[this.tilePartCount.length + tileIndex] = output;
      } else {
         this.renderedTiles[tileIndex] = output;
      }

      return this.renderedTiles[tileIndex];
   }

   /**
    * Sets the 12-bit fixed-point scale per axis, where 4096 is 1.0 and 6144 is 1.5. Any value
    * other than 4096 sends drawTile to its composing path when tileIndices exist.
    */
   public final void setScale(int x, int y) {
      this.scaleX = x;
      this.scaleY = y;
   }

   /**
    * Decodes tiles startTile to endTile, where -1 means the last, into tileIndices for the scaled
    * and masked drawing paths. Solid-colour tiles get null, and so does every tile when the
    * current palette is missing.
    */
   public final void prepareTiles(int startTile, int endTile) {
      if (this.tileCount != 0) {
         if (endTile == -1) {
            endTile = this.tileCount - 1;
         }

         if (this.tileIndices == null) {
            this.tileIndices = new byte[this.tileCount][];
         }

         for(int i = startTile; i <= endTile; ++i) {
            this.tileIndices[i] = this.decodeTileIndices(i);
         }
      }
   }
}
