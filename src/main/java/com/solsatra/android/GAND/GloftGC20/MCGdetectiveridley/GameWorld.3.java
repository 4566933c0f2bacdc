package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import app.classic.control.GameCanvas;

public final class GameWorld extends GameCanvas implements FrameListener, Runnable {
    static int elapsedTicks;
    public static short[] entryFlags;
    public static short[] animSeqA;
    public static short[] animSeqB;
    public static short[] textWidths;
    private static short[] dataOffsets;
    public static int nextLevel;
    private static short entryTotal;
    public static int bonusTimer;
    public static boolean godMode;
    public static boolean dataReady;
    public static int actorX;
    public static int actorY;
    public static int actorZ;
    public static int[] entityData;
    static int paletteSize;
    static int alphaLevel;

    /**
     * Parses block idx into a new SpriteSheet. Sections are read in a fixed order: header,
     * modules, frame modules, frame rectangles, frames, animation frames, animations, then
     * palettes and images. Every multi-byte value is little-endian. When readBlock returns null,
     * an empty sprite is still returned and still gets the palette calls below.
     */
    private static SpriteSheet loadFrames(int idx, int level, boolean load, boolean unload) {
        SpriteSheet sprite = new SpriteSheet();
        byte[] data = readBlock(idx);
        if (data != null) {
            try {
                // Bytes 2 to 5 hold the 32-bit flag word that selects field widths and optional
                // sections for the rest of the block.
                sprite.flags = (data[2] & 0xff) + ((data[3] & 0xff) << 8) + ((data[4] & 0xff) << 16) + ((data[5] & 0xff) << 24);
                int pos = 8;
                // frameCount is cast to short, so a count of 0x8000 or more is negative and the
                // module section is skipped.
                sprite.frameCount = (short) ((data[6] & 0xff) + ((data[7] & 0xff) << 8));

                // modules
                if (sprite.frameCount > 0) {
                    // Positions are stored only with flag 0x20. Sizes are always allocated, and
                    // image indexes are stored only with flag 4.
                    if ((sprite.flags & 0x20) != 0) {
                        sprite.moduleX = new short[sprite.frameCount];
                        sprite.moduleY = new short[sprite.frameCount];
                    }
                    sprite.moduleWidth = new short[sprite.frameCount];
                    sprite.moduleHeight = new short[sprite.frameCount];
                    if ((sprite.flags & 4) != 0) {
                        sprite.moduleImageIndex = new byte[sprite.frameCount];
                    }
                    // these three keep their last value when a module type is not recognised
                    boolean hasColor = false;
                    boolean hasPosition = false;
                    boolean hasSize = false;
                    short[][] params = null;
                    int paramTotal = 0;
                    int paramEntries = 0;
                    pos = 8;
                    for (int m = 0; m < sprite.frameCount; m++) {
                        boolean hasPairParams;
                        boolean hasTripleParams;
                        boolean hasQuadParams;
                        // Type 0 is a plain image module. It consumes the type byte plus, with
                        // flag 4, one image-index byte. Every recognised nonzero type consumes
                        // just the type byte.
                        int type = data[pos] & 0xff;
                        if (type == 0) {
                            pos++;
                            if ((sprite.flags & 4) != 0) {
                                sprite.moduleImageIndex[m] = data[pos];
                                pos++;
                            }
                            hasColor = false;
                            hasPosition = true;
                            hasSize = true;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = false;
                        } else if (type == 255) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            // File types are renumbered here. The flatten step below switches on
                            // these stored numbers, not on the file bytes.
                            sprite.moduleTypes[m] = 1;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = false;
                            pos++;
                        } else if (type == 254) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 2;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = false;
                            pos++;
                        } else if (type == 253) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 5;
                            hasColor = false;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = false;
                            pos++;
                        } else if (type == 252) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 3;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = true;
                            hasTripleParams = false;
                            hasQuadParams = false;
                            pos++;
                        } else if (type == 251) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 4;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = true;
                            hasTripleParams = false;
                            hasQuadParams = false;
                            pos++;
                        } else if (type == 250) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 6;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = false;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = true;
                            pos++;
                        } else if (type == 249) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 7;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = false;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = true;
                            pos++;
                        } else if (type == 248) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 8;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = false;
                            hasTripleParams = false;
                            hasQuadParams = false;
                            pos++;
                        } else if (type == 247) {
                            sprite.allocModuleTypes(sprite.frameCount);
                            sprite.moduleTypes[m] = 9;
                            hasColor = true;
                            hasPosition = false;
                            hasSize = true;
                            hasPairParams = false;
                            hasTripleParams = true;
                            hasQuadParams = false;
                            pos++;
                        } else {
                            hasQuadParams = false;
                            hasTripleParams = false;
                            hasPairParams = false;
                        }
                        // The order of these blocks is the byte order inside one module record:
                        // color, triple params, position, size, pair params, quad params.
                        // Reordering them shifts every later read.
                        if (hasColor) {
                            int[] colors = sprite.moduleColors;
                            colors[m] = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8)
                                    + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                        }
                        if (hasTripleParams) {
                            if (params == null) {
                                params = new short[sprite.frameCount][];
                            }
                            short[] values = new short[3];
                            // Five bytes: a 32-bit word split into two halves, then one signed
                            // byte. Bytes 01 00 FF FF 05 give values [1, -1, 5].
                            int packed = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8)
                                    + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                            values[0] = (short) packed;
                            values[1] = (short) (packed >> 16);
                            values[2] = (short) data[pos++];
                            params[m] = values;
                            paramEntries++;
                            paramTotal += 3;
                        }
                        if (hasPosition && (sprite.flags & 0x20) != 0) {
                            short[] xs = sprite.moduleX;
                            // Java evaluates operands left to right, so the first data[pos++] is
                            // the low byte. Splitting this expression into separate statements
                            // must keep that order.
                            xs[m] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            short[] ys = sprite.moduleY;
                            ys[m] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        }
                        if (hasSize) {
                            // Without flag 0x10, width and height are single unsigned bytes (0 to
                            // 255); with it they are 16 bits each.
                            if ((sprite.flags & 0x10) == 0) {
                                short[] widths = sprite.moduleWidth;
                                widths[m] = (short) (data[pos++] & 0xff);
                                short[] heights = sprite.moduleHeight;
                                heights[m] = (short) (data[pos++] & 0xff);
                            } else {
                                short[] widths = sprite.moduleWidth;
                                widths[m] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                short[] heights = sprite.moduleHeight;
                                heights[m] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            }
                        }
                        if (hasPairParams) {
                            if (params == null) {
                                params = new short[sprite.frameCount][];
                            }
                            short[] values = new short[2];
                            values[0] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            values[1] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            params[m] = values;
                            paramEntries++;
                            paramTotal += 2;
                        }
                        if (hasQuadParams) {
                            if (params == null) {
                                params = new short[sprite.frameCount][];
                            }
                            short[] values = new short[4];
                            values[0] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            values[1] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            values[2] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            values[3] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            params[m] = values;
                            paramEntries++;
                            paramTotal += 4;
                        }
                    }
                    // flatten the per-module parameters into one array plus an index of (module, offset) pairs
                    if (paramEntries > 0) {
                        sprite.moduleParams = new short[paramTotal];
                        sprite.moduleParamIndex = new short[paramEntries << 1];
                        int entry = 0;
                        int paramPos = 0;
                        for (short m = 0; m < sprite.frameCount; m++) {
                            int paramCount;
                            // The parameter counts here must match the read step above, keyed by
                            // the stored type: file types 252 and 251 become 3 and 4 (two values),
                            // 250 and 249 become 6 and 7 (four), and 247 becomes 9 (three).
                            // Changing one mapping without the other misaligns moduleParams.
                            if (sprite.moduleTypes[m] != 3 && sprite.moduleTypes[m] != 4) {
                                if (sprite.moduleTypes[m] != 6 && sprite.moduleTypes[m] != 7) {
                                    if (sprite.moduleTypes[m] == 9) {
                                        paramCount = 3;
                                    } else {
                                        paramCount = -1;
                                    }
                                } else {
                                    paramCount = 4;
                                }
                            } else {
                                paramCount = 2;
                            }
                            if (paramCount > 0) {
                                sprite.moduleParamIndex[entry << 1] = m;
                                sprite.moduleParamIndex[(entry << 1) + 1] = (short) paramPos;
                                for (int k = 0; k < paramCount; k++) {
                                    sprite.moduleParams[paramPos] = params[m][k];
                                    paramPos++;
                                    paramPos = (short) paramPos;
                                }
                                // Drops the per-module array once copied; only the flattened
                                // arrays stay on the sprite.
                                params[m] = null;
                                entry++;
                            }
                        }
                    }
                }

                // frame modules
                short frameModuleTotal = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                // Each entry holds an id (byte, or 16 bits with 0x100000), x/y offsets (signed
                // bytes, or 16 bits with 0x400), an extra byte with 0x4000, then a flag byte.
                if (frameModuleTotal > 0) {
                    if ((sprite.flags & 0x100000) != 0) {
                        sprite.frameModuleIdsWide = new short[frameModuleTotal];
                    } else {
                        sprite.frameModuleIds = new byte[frameModuleTotal];
                    }
                    sprite.frameModuleOffsetX = new short[frameModuleTotal];
                    sprite.frameModuleOffsetY = new short[frameModuleTotal];
                    sprite.frameModuleFlags = new byte[frameModuleTotal];
                    if ((sprite.flags & 0x4000) != 0) {
                        sprite.frameModuleExtra = new byte[frameModuleTotal];
                    }
                    for (int k = 0; k < frameModuleTotal; k++) {
                        if ((sprite.flags & 0x100000) != 0) {
                            short[] ids = sprite.frameModuleIdsWide;
                            ids[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        } else {
                            // Narrow ids are kept as signed bytes, so ids above 127 read back
                            // negative unless masked.
                            sprite.frameModuleIds[k] = data[pos++];
                        }
                        if ((sprite.flags & 0x400) == 0) {
                            short[] offsetsX = sprite.frameModuleOffsetX;
                            offsetsX[k] = (short) data[pos++];
                            short[] offsetsY = sprite.frameModuleOffsetY;
                            offsetsY[k] = (short) data[pos++];
                        } else {
                            short[] offsetsX = sprite.frameModuleOffsetX;
                            offsetsX[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            short[] offsetsY = sprite.frameModuleOffsetY;
                            offsetsY[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        }
                        if ((sprite.flags & 0x4000) != 0) {
                            byte[] extra = sprite.frameModuleExtra;
                            extra[k] = data[pos++];
                        }
                        sprite.frameModuleFlags[k] = data[pos++];
                    }
                }

                // frame rectangles
                if ((sprite.flags & 0x8000) != 0) {
                    short rectTotal = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    if ((sprite.flags & 0x400) == 0) {
                        // Four values per rectangle. The narrow form is copied raw, so 3
                        // rectangles take 12 bytes here and 24 bytes in the wide form.
                        sprite.frameRects = new byte[rectTotal << 2];
                        System.arraycopy(data, pos, sprite.frameRects, 0, rectTotal << 2);
                        pos = (rectTotal << 2) + pos;
                    } else {
                        sprite.frameRectsWide = new short[rectTotal << 2];
                        short[] rects = sprite.frameRectsWide;
                        int rectValues = rectTotal << 2;
                        for (int k = 0; k < rectValues; k++) {
                            rects[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        }
                    }
                }

                // frames
                short frameTotal = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                if (frameTotal > 0) {
                    // Module counts per frame are one signed byte unless flag 0x800 widens them to
                    // 16 bits.
                    if ((sprite.flags & 0x800) != 0) {
                        sprite.frameModuleCountsWide = new short[frameTotal];
                    } else {
                        sprite.frameModuleCounts = new byte[frameTotal];
                    }
                    sprite.frameFirstModule = new short[frameTotal];
                    if ((sprite.flags & 0x8000) != 0) {
                        // One extra slot holds the running total, so the rectangles of frame f are
                        // [frameRectStart[f], frameRectStart[f + 1]). Per-frame counts 2, 0, 3
                        // give [0, 2, 2, 5].
                        sprite.frameRectStart = new short[frameTotal + 1];
                    }
                    short rectStart = 0;
                    for (int f = 0; f < frameTotal; f++) {
                        if ((sprite.flags & 0x800) != 0) {
                            short[] counts = sprite.frameModuleCountsWide;
                            counts[f] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        } else {
                            sprite.frameModuleCounts[f] = data[pos++];
                        }
                        short[] firstModules = sprite.frameFirstModule;
                        firstModules[f] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        if ((sprite.flags & 0x8000) != 0 && (sprite.flags & 0x8000) != 0) {
                            sprite.frameRectStart[f] = rectStart;
                            rectStart += data[pos++];
                        }
                    }
                    if ((sprite.flags & 0x8000) != 0) {
                        sprite.frameRectStart[sprite.frameRectStart.length - 1] = rectStart;
                    }
                    if ((sprite.flags & 0x1000) == 0) {
                        // Four bounds values per frame are stored only when flag 0x1000 is clear.
                        // Their width follows flag 0x400, the same flag as frame offsets and
                        // rectangles.
                        int boundsValues = frameTotal << 2;
                        if ((sprite.flags & 0x400) == 0) {
                            sprite.frameBounds = new byte[boundsValues];
                            for (int k = 0; k < boundsValues; k++) {
                                sprite.frameBounds[k] = data[pos];
                                pos++;
                            }
                        } else {
                            sprite.frameBoundsWide = new short[boundsValues];
                            for (int k = 0; k < boundsValues; k++) {
                                short[] bounds = sprite.frameBoundsWide;
                                bounds[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            }
                        }
                    }
                }

                // animation frames
                short animFrameTotal = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                if (animFrameTotal > 0) {
                    // Each animation frame holds an id (byte, or 16 bits with 0x200000), a time
                    // byte, x/y offsets (signed bytes, or 16 bits with 0x40000) and a flag byte.
                    if ((sprite.flags & 0x200000) != 0) {
                        sprite.animFrameIdsWide = new short[animFrameTotal];
                    } else {
                        sprite.animFrameIds = new byte[animFrameTotal];
                    }
                    sprite.animFrameTimes = new byte[animFrameTotal];
                    sprite.animFrameOffsetX = new short[animFrameTotal];
                    sprite.animFrameOffsetY = new short[animFrameTotal];
                    sprite.animFrameFlags = new byte[animFrameTotal];
                    for (int k = 0; k < animFrameTotal; k++) {
                        if ((sprite.flags & 0x200000) != 0) {
                            short[] ids = sprite.animFrameIdsWide;
                            ids[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        } else {
                            sprite.animFrameIds[k] = data[pos++];
                        }
                        byte[] times = sprite.animFrameTimes;
                        times[k] = data[pos++];
                        if ((sprite.flags & 0x40000) == 0) {
                            short[] offsetsX = sprite.animFrameOffsetX;
                            offsetsX[k] = (short) data[pos++];
                            short[] offsetsY = sprite.animFrameOffsetY;
                            offsetsY[k] = (short) data[pos++];
                        } else {
                            short[] offsetsX = sprite.animFrameOffsetX;
                            offsetsX[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            short[] offsetsY = sprite.animFrameOffsetY;
                            offsetsY[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        }
                        sprite.animFrameFlags[k] = data[pos++];
                    }
                }

                // animations
                short animTotal = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                if (animTotal > 0) {
                    sprite.animFrameCounts = new byte[animTotal];
                    sprite.animFirstFrame = new short[animTotal];
                    // Each animation is a one-byte frame count followed by a 16-bit index of its
                    // first animation frame.
                    for (int k = 0; k < animTotal; k++) {
                        byte[] counts = sprite.animFrameCounts;
                        counts[k] = data[pos++];
                        short[] firstFrames = sprite.animFirstFrame;
                        firstFrames[k] = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    }
                }

                if (sprite.frameCount > 0) {
                    // palettes and image data
                    if ((sprite.flags & 0x1000000) != 0 && (sprite.flags & 0x1000000) != 0 && pos < data.length) {
                        short colorFormat = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        sprite.paletteCount = data[pos++] & 0xff;
                        sprite.colorCount = data[pos++] & 0xff;
                        // The count is one byte, so 0 stands for 256 colors.
                        if (sprite.colorCount == 0) {
                            sprite.colorCount = 256;
                        }
                        if (sprite.palettes == null) {
                            // Room for 16 palettes. An array already on the sprite is reused.
                            sprite.palettes = new int[16][];
                        }
                        for (int p = 0; p < sprite.paletteCount; p++) {
                            sprite.palettes[p] = new int[sprite.colorCount];
                            // A format value not matched below leaves palette p as all zeros
                            // without consuming any color bytes.
                            if (colorFormat == -30584) {
                                // 32-bit ARGB 8888
                                for (int k = 0; k < sprite.colorCount; k++) {
                                    int color = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8)
                                            + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                                    // Any alpha byte other than fully opaque sets hasAlpha. A
                                    // nonzero, non-opaque alpha also sets hasTranslucency.
                                    if ((~0xffffff & color) != -16777216) {
                                        sprite.hasAlpha = true;
                                        if ((~0xffffff & color) != 0) {
                                            sprite.hasTranslucency = true;
                                        }
                                    }
                                    sprite.palettes[p][k] = color;
                                }
                            } else if (colorFormat == 17476) {
                                // 16-bit ARGB 4444
                                for (int k = 0; k < sprite.colorCount; k++) {
                                    short packed = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                    // Same rule on the 4-bit alpha nibble: 0xF is opaque, 0 is
                                    // fully clear, and anything between is translucent.
                                    if ((0xf000 & packed) != 61440) {
                                        sprite.hasAlpha = true;
                                        if ((0xf000 & packed) != 0) {
                                            sprite.hasTranslucency = true;
                                        }
                                    }
                                    // Each 4-bit channel is repeated to fill 8 bits, so 0xF8A3
                                    // becomes 0xFF88AA33.
                                    sprite.palettes[p][k] = packed & 0xf | ((0xf000 & packed) << 16 | (0xf000 & packed) << 12
                                            | (packed & 0xf00) << 12 | (packed & 0xf00) << 8 | (packed & 0xf0) << 8
                                            | (packed & 0xf0) << 4 | (packed & 0xf) << 4);
                                }
                            } else if (colorFormat == 21781) {
                                // 16-bit ARGB 1555
                                for (int k = 0; k < sprite.colorCount; k++) {
                                    short packed = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                    int alpha = -16777216;
                                    if ((0x8000 & packed) != 32768) {
                                        alpha = 0;
                                        sprite.hasAlpha = true;
                                    }
                                    // The 5-bit channels are shifted up 3 bits, so full intensity
                                    // is 248, not 255. 0x7FFF with the top bit clear gives
                                    // 0x00F8F8F8.
                                    int color = alpha | (packed & 0x7c00) << 9 | (packed & 0x3e0) << 6 | (packed & 0x1f) << 3;
                                    // The comparison includes the alpha byte, and this constant is
                                    // below 2^24. It can only match when alpha is zero.
                                    if (color == 16253176) {
                                        color = 16711935;
                                    }
                                    sprite.palettes[p][k] = color;
                                }
                            } else if (colorFormat == 25861) {
                                // 16-bit RGB 565 with a transparent key color
                                for (int k = 0; k < sprite.colorCount; k++) {
                                    short packed = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                    int alpha = -16777216;
                                    // The short is sign-extended, so it is masked to 16 bits
                                    // before the comparison. Only this one exact value becomes
                                    // transparent.
                                    if ((0xffff & packed) == 63519) {
                                        alpha = 0;
                                        sprite.hasAlpha = true;
                                    }
                                    int color = alpha | (0xf800 & packed) << 8 | (packed & 0x7e0) << 5 | (packed & 0x1f) << 3;
                                    if (color == 16253176) {
                                        color = 16711935;
                                    }
                                    sprite.palettes[p][k] = color;
                                }
                            }
                        }
                        sprite.imageFormat = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        // These image formats force both alpha flags whatever the palette held.
                        if (sprite.imageFormat == -23978 || sprite.imageFormat == -23198) {
                            sprite.hasAlpha = true;
                            sprite.hasTranslucency = true;
                        }
                        // Only these image formats need the palette index width.
                        if (sprite.imageFormat == 25840 || sprite.imageFormat == -22976) {
                            // bits and mask needed to hold a palette index
                            int remaining = sprite.colorCount - 1;
                            sprite.indexMask = 1;
                            sprite.indexBits = 0;
                            while (remaining != 0) {
                                remaining >>= 1;
                                sprite.indexMask <<= 1;
                                sprite.indexBits++;
                            }
                            sprite.indexMask--;
                        }
                        if (sprite.frameCount > 0) {
                            sprite.imageOffsets = new int[sprite.frameCount];
                            int totalSize = 0;
                            // scan is a separate cursor so that pos still points at the first size
                            // field for the copy pass. Sizes 10 and 6 give offsets [0, 10] and a
                            // total of 16.
                            int scan = pos;
                            // first pass sums the image sizes, second pass copies the images
                            for (int k = 0; k < sprite.frameCount; k++) {
                                int size;
                                // The size field is 32 bits when flag 0x80 is set and 16 bits
                                // otherwise. Both passes must use the same width.
                                if ((sprite.flags & 0x80) != 0) {
                                    size = (data[scan++] & 0xff) + ((data[scan++] & 0xff) << 8)
                                            + ((data[scan++] & 0xff) << 16) + ((data[scan++] & 0xff) << 24);
                                } else {
                                    size = (short) ((data[scan++] & 0xff) + ((data[scan++] & 0xff) << 8));
                                }
                                sprite.imageOffsets[k] = totalSize;
                                totalSize += size;
                                scan += size;
                            }
                            sprite.imageData = new byte[totalSize];
                            for (int k = 0; k < sprite.frameCount; k++) {
                                int size;
                                if ((sprite.flags & 0x80) != 0) {
                                    size = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8)
                                            + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                                } else {
                                    size = (short) ((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                }
                                System.arraycopy(data, pos, sprite.imageData, sprite.imageOffsets[k], size);
                                pos += size;
                            }
                        }
                    }
                    // frame bounds computed from the frames when they are not stored
                    if ((sprite.flags & 0x1000) != 0) {
                        int boundsFrames = sprite.countFrames();
                        if (boundsFrames > 0) {
                            int out = 0;
                            // Byte bounds are used only when offsets are narrow and extraFlags bit
                            // 4 is clear; otherwise the wide array is filled.
                            if ((sprite.flags & 0x400) == 0 && (sprite.extraFlags & 4) == 0) {
                                sprite.frameBounds = new byte[boundsFrames << 2];
                                for (int f = 0; f < boundsFrames; f++) {
                                    sprite.readFrame(SpriteSheet.rectBuffer, f);
                                    // rectBuffer holds corners [x0, y0, x1, y1], and they are
                                    // stored as x, y, width, height. [-3, -5, 7, 5] becomes [-3,
                                    // -5, 10, 10].
                                    sprite.frameBounds[out++] = (byte) SpriteSheet.rectBuffer[0];
                                    sprite.frameBounds[out++] = (byte) SpriteSheet.rectBuffer[1];
                                    sprite.frameBounds[out++] = (byte) (SpriteSheet.rectBuffer[2] - SpriteSheet.rectBuffer[0]);
                                    sprite.frameBounds[out++] = (byte) (SpriteSheet.rectBuffer[3] - SpriteSheet.rectBuffer[1]);
                                }
                            } else {
                                sprite.frameBoundsWide = new short[boundsFrames << 2];
                                for (int f = 0; f < boundsFrames; f++) {
                                    sprite.readFrame(SpriteSheet.rectBuffer, f);
                                    sprite.frameBoundsWide[out++] = (short) SpriteSheet.rectBuffer[0];
                                    sprite.frameBoundsWide[out++] = (short) SpriteSheet.rectBuffer[1];
                                    sprite.frameBoundsWide[out++] = (short) (SpriteSheet.rectBuffer[2] - SpriteSheet.rectBuffer[0]);
                                    sprite.frameBoundsWide[out++] = (short) (SpriteSheet.rectBuffer[3] - SpriteSheet.rectBuffer[1]);
                                }
                            }
                        }
                    } else if ((sprite.extraFlags & 4) != 0) {
                        // Bounds came from the file, so this bit is cleared.
                        sprite.extraFlags &= ~4;
                    }
                }
            } catch (Exception e) {
                // a malformed block leaves the sprite partly loaded
            }
        }
        // level is a bit mask. Each set bit p gives one applyFlag(p, 0, -1) call, so level 5 calls
        // palettes 0 and 2. Level 0 makes no calls. The loop ends once no higher bits remain.
        for (int palette = 0; level >> palette != 0; palette++) {
            if ((level >> palette & 1) != 0 && load) {
                sprite.applyFlag(palette, 0, -1);
            }
        }
        // This runs after the loop so that the calls above still see the palettes and image data.
        // It happens only when both load and unload are true.
        if (load && unload) {
            sprite.palettes = null;
            sprite.imageData = null;
            sprite.imageOffsets = null;
        }
        return sprite;
    }
}
