package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.CanvasPainter;

import java.io.InputStream;

public final class GameWorld extends GameCanvas {
    public static Sprite primarySprite;
    public static AnimSet[] uiSprites;
    public static Sprite overlaySprite;
    public static AnimSet[] digitFonts;
    public static int animTimerA;
    public static int baseY;
    public static int comboCount;
    public static int currentScreen;
    public static int selectionBase;
    public static int[] clipBounds;
    public static short[] textWidths;
    public static int menuState;
    public static int selectionValue;
    public static int lineOffset;
    public static boolean stateChanged;
    public static int fadeDirection;
    static int busyFlags;
    static int dangerLevel;
    static int blurRadius;
    public static String levelName;
    public static long levelMillis;
    public static boolean pendingAction;
    public static String currentText;
    static int attempts;
    static int hudAlpha;
    public static boolean finishedStage;
    public static int cursorX;
    public static boolean active;
    public static int goldCount;
    public static int drawPhase;
    static boolean enabled = true;
    public static int selectionTarget = -1;
    private static int[][] buildingMaps;
    public static int difficulty;
    public static int[][] buildingCosts;
    public static boolean[] levelUnlocked;
    private static int cameraMode;
    public static int cameraX;
    public static int cameraY;
    public static int[] blockerRectsA;
    public static int[] blockerRectsB;
    public static int lastItem;
    public static Actor bossEntity;
    public static int cameraSpeed;
    static int elapsedMs2;
    static int fixedViewH;
    public static int fireCooldown;
    public static int effectCount2;
    public static boolean isTouchMode;
    public static int pixelScale;
    private static int[] lookupTable;
    public static boolean canSave;
    public static int fadeStep;
    private static byte[] blurKernel;
    static int[] bufferA;
    static int[] bufferB;
    public static boolean gameOver4;

    public static void drawSprite(CanvasPainter graphics, Actor fragment, int fillColor, int baseColor, int paletteIndex) {
        if (fragment != null && fragment.sprite != null) {
            int frame = fragment.sprite.animSet.getFrameModule(fragment.getFrameIndex(), fragment.getClampedStep());
            int img_width = fragment.sprite.animSet.getModuleWidth(frame);
            int img_height = fragment.sprite.animSet.getModuleHeight(frame);
            int box_x = fragment.sprite.animSet.getFrameX(fragment.getFrameIndex(), fragment.getClampedStep());
            int box_y = fragment.sprite.animSet.getFrameY(fragment.getFrameIndex(), fragment.getClampedStep());
            // Bit 1 of cacheStamp mirrors horizontally and bit 2 vertically. The frame offset is
            // negated, and the module offset becomes -offset - size so the image stays on the same
            // side of the pivot.
            if ((fragment.sprite.cacheStamp & 1) != 0) {
                box_x = -box_x;
            }
            if ((fragment.sprite.cacheStamp & 2) != 0) {
                box_y = -box_y;
            }
            int module_x = fragment.sprite.animSet.getModuleX(frame);
            int module_y = fragment.sprite.animSet.getModuleY(frame);
            int offset_x = (fragment.sprite.cacheStamp & 1) != 0 ? -module_x - img_width : module_x;
            int offset_y = (fragment.sprite.cacheStamp & 2) != 0 ? -module_y - img_height : module_y;
            if (bufferA != null && bufferA.length >= img_width * img_height) {
                // Reset the buffer from the blank template in 1024-pixel chunks.
                int i;
                for (i = 0; i + 1024 < bufferA.length; i += 1024) {
                    System.arraycopy(bufferB, 0, bufferA, i, 1024);
                }
                // The loop leaves a tail of 1 to 1024 entries, copied here. bufferB must therefore
                // hold at least that many blank pixels.
                System.arraycopy(bufferB, 0, bufferA, i, bufferA.length - i);
            } else {
                bufferA = new int[img_width * img_height];
            }
            AnimSet animSet = fragment.sprite.animSet;
            // The copy spans all of bufferA, which may be larger than this frame, so the
            // transformed array must be at least bufferA.length long.
            System.arraycopy(AnimSet.transformPixels(animSet.decodeImage(frame, animSet.pivotY, bufferA), img_width, img_height, fragment.sprite.cacheStamp), 0, bufferA, 0, bufferA.length);
            // 16711935 (magenta) is the transparent key; 8323199 is turned into it.
            int index = 0;
            for (int row = 0; row < img_height; row++) {
                for (int col = 0; col < img_width; col++, index++) {
                    if ((bufferA[index] & 16777215) == 8323199) {
                        bufferA[index] = 16711935;
                    }
                    if ((bufferA[index] & 16777215) != 16711935) {
                        // A value of -2 switches a colour argument off. baseColor selects outline
                        // mode, fillColor alone paints every opaque pixel, and paletteIndex alone
                        // keeps the RGB and ORs paletteIndex into the top bits.
                        if (baseColor != -2) {
                            // Scanning is row-major, so the left and upper neighbours have already
                            // had 8323199 turned into the key, while the right and lower ones have
                            // not. That is why only those two are also tested against 8323199. A
                            // pixel gets fillColor only when all four neighbours are opaque; edge
                            // pixels get baseColor.
                            if (row != 0 && col != 0 && col < img_width - 1 && row < img_height - 1
                                    && (bufferA[col - 1 + row * img_width] & 16777215) != 16711935
                                    && (bufferA[(row - 1) * img_width + col] & 16777215) != 16711935
                                    && (bufferA[col + 1 + row * img_width] & 16777215) != 16711935
                                    && (bufferA[(row + 1) * img_width + col] & 16777215) != 16711935
                                    && (bufferA[col + 1 + row * img_width] & 16777215) != 8323199
                                    && (bufferA[(row + 1) * img_width + col] & 16777215) != 8323199) {
                                bufferA[index] = fillColor;
                            } else {
                                bufferA[index] = baseColor;
                            }
                        } else if (fillColor != -2) {
                            bufferA[index] = fillColor;
                        } else if (paletteIndex != -2) {
                            bufferA[index] &= 16777215;
                            bufferA[index] |= paletteIndex;
                        }
                    }
                }
            }
            // Positions carry 8 fractional bits: a posX2 of 2560 is pixel 10 before the camera
            // offset is subtracted.
            graphics.drawRgb(bufferA, 0, img_width, box_x + (fragment.posX2 >> 8) + offset_x - cameraX, (fragment.posY2 >> 8) + box_y + offset_y - cameraY, img_width, img_height, true);
        }
    }

    /**
     * Only palette 0 is changed. Each entry's alpha byte is scaled by alpha percent, so 255 at 50
     * gives 127. Magenta key entries are left alone, and repeated calls compound.
     */
    static void setFontAlpha(AnimSet font, int ignored, int alpha) {
        if (font.paletteMode >= 0) {
            for (int i = 0; i < font.palettes[0].length; ++i) {
                if ((font.palettes[0][i] & 16777215) != 16711935) {
                    int alpha1 = (font.palettes[0][i] >>> 24) * alpha / 100;
                    font.palettes[0][i] &= 16777215;
                    int[] palette0 = font.palettes[0];
                    palette0[i] = (alpha1 & 255) << 24 | palette0[i];
                }
            }
        }
    }

    public static void showDialog(Actor entity) {
        // The guard keeps a second call from overwriting lastItem with 9, which would lose the
        // mode to return to.
        if (cameraMode != 9 && entity != null) {
            lastItem = cameraMode;
            bossEntity = entity;
            cameraMode = 9;
            cameraSpeed = 10;
        }
    }

    public static void showDialogTimed(Actor entity, int alpha) {
        if (entity != null) {
            lastItem = cameraMode;
            bossEntity = entity;
            // Unlike showDialog this always overwrites lastItem, and a non-positive alpha falls
            // back to a speed of 10.
            cameraMode = 8;
            if (alpha > 0) {
                cameraSpeed = alpha;
            } else {
                cameraSpeed = 10;
            }
        }
    }

    /**
     * Entries index to count - 1 move up one slot, so count must be below actors.length. An index
     * outside the array is ignored.
     */
    private static void insertActor(Actor[] actors, Actor fragment, int index, int count) {
        if (index < 0 || index >= actors.length) {
            return;
        }

        for (int i = count; i > index; --i) {
            actors[i] = actors[i - 1];
        }
        actors[index] = fragment;
    }

    public static boolean inBounds(int x, int y, int minX, int minY, int maxX, int maxY) {
        return isInRange(x, minX, maxX) && isInRange(y, minY, maxY);
    }

    public static boolean rectsIntersect(int leftA, int topA, int rightA, int bottomA, int leftB, int topB, int rightB, int bottomB) {
        return leftA <= rightB && rightA >= leftB && topA <= bottomB && bottomA >= topB;
    }

    private static boolean drawMenuPanel(int x, int y, int panelHeight, int blinkB, boolean drawFrame, String anything) {
        int half = panelHeight / 2;
        boolean blink;
        // Case 2 has no break and falls into default on purpose, so the method returns false until
        // the panel is fully open. Case 3 then moves to 4 and returns true on every later frame.
        switch (drawPhase) {
            case 2: {
                // Opening animation: the panel grows by 4 pixels per frame.
                int m = half - lineOffset;
                uiSprites[10].paintFrame(GameCanvas.currentGraphics, 6, 0, x, y + m, 0);
                if (m > 0) {
                    uiSprites[10].paintFrame(GameCanvas.currentGraphics, 8, 0, x, y + 16 + m, 0);
                }
                uiSprites[10].paintFrame(GameCanvas.currentGraphics, 7, 0, x, goldCount + y - 16 - m, 0);
                for (int k = 0; k < lineOffset; ++k) {
                    uiSprites[10].paintFrame(GameCanvas.currentGraphics, 8, 0, x, half - k + (y + 16), 0);
                    if (k != 0) {
                        uiSprites[10].paintFrame(GameCanvas.currentGraphics, 8, 0, x, half + k + (y + 16), 0);
                    }
                }
                if ((lineOffset += 4) >= half) {
                    drawPhase = 3;
                }
            }
            default:
                blink = false;
                break;
            case 3:
            case 4:
                if (overlaySprite != null) {
                    overlaySprite.tick(GameCanvas.frameTimeMs);
                }
                uiSprites[10].paintFrame(GameCanvas.currentGraphics, 6, 0, x, y, 0);
                uiSprites[10].paintFrame(GameCanvas.currentGraphics, 7, 0, x, goldCount + y - 16, 0);
                for (int k = 0; k < half; ++k) {
                    uiSprites[10].paintFrame(GameCanvas.currentGraphics, 8, 0, x, half - k + (y + 16), 0);
                    if (k != 0) {
                        uiSprites[10].paintFrame(GameCanvas.currentGraphics, 8, 0, x, half + k + (y + 16), 0);
                    }
                }
                uiSprites[10].paintFrame(GameCanvas.currentGraphics, 8, 0, x, y + 16, 0);
                // With an odd height, half * 2 misses one line, which is drawn here.
                if (panelHeight % 2 > 0) {
                    uiSprites[10].paintFrame(GameCanvas.currentGraphics, 8, 0, x, half * 2 + (y + 16), 0);
                }
                for (int m = 0; m < buildingCosts[0].length; ++m) {
                    uiSprites[10].paintFrame(GameCanvas.currentGraphics, buildingCosts[0][m], 0, m == 0 ? 0 : 240, 213, 0);
                }
                if (overlaySprite == null) {
                    overlaySprite = new Sprite(uiSprites[10], 0, 0);
                    overlaySprite.setAnimation(blinkB == 0 ? 5 : 3, -1);
                }
                overlaySprite.setPosition(blinkB == 0 ? 0 : 240, 213);
                overlaySprite.paint();
                // The overlay animation is restarted when it ends, or when the selection or
                // difficulty asks for a different one.
                if (overlaySprite.isAnimationOver() || overlaySprite.animationId != buildingCosts[difficulty][blinkB]) {
                    overlaySprite.setAnimation(buildingCosts[difficulty][blinkB], -1);
                }
                uiSprites[6].setPalette(0);
                uiSprites[6].drawWrappedText(GameCanvas.currentGraphics, anything, textWidths, 120, y + (goldCount >> 1), 0, 100, 3);
                uiSprites[6].setPalette(animTimerA == 1 ? 4 : 0);
                uiSprites[6].drawString(GameCanvas.currentGraphics, GameCanvas.getStringAt(6), 40, 229, 6);
                uiSprites[6].setPalette(animTimerA == 0 ? 4 : 0);
                uiSprites[6].drawString(GameCanvas.currentGraphics, GameCanvas.getStringAt(7), 200, 229, 10);
                drawPhase = 4;
                blink = true;
                break;
        }
        return blink;
    }

    public static boolean containsPoint(int x, int y, int[] box2) {
        return isInRange(x, box2[0], box2[2]) && isInRange(y, box2[1], box2[3]);
    }

    public static boolean collides(Actor f1, Actor f2) {
        boolean tmp = false;
        // The target's bounds are refreshed first so attackRect matches its current frame. Only
        // kind 2 actors can collide.
        if (f1 != null && f2 != null && f1.kind == 2) {
            f2.updateBounds(0);
            tmp = collidesRect(f1, f2.attackRect);
        }
        return tmp;
    }

    public static boolean collidesRect(Actor actor, int[] rect) {
        if (actor != null && rect != null) {
            if (actor.kind != 2) {
                return false;
            }
            // Sizes are shifted into the same 8-bit fixed-point scale as posX2 and posY2.
            int width = actor.attrs[1] << 8;
            int height = actor.attrs[2] << 8;
            int posX = actor.posX2;
            int posY = actor.posY2;
            int rectWidth = rect[2] - rect[0];
            int rectHeight = rect[3] - rect[1];
            return boxesOverlap(width, height, posX, posY, rect[0], rect[1], rectWidth, rectHeight);
        }
        return false;
    }

    private static int levelFromCode(String resName) {
        if (!"/11".equals(resName)) {
            if ("/12".equals(resName)) {
                return 1;
            } else if ("/13".equals(resName)) {
                return 2;
            } else if ("/14".equals(resName)) {
                return 3;
            } else if ("/15".equals(resName)) {
                return 4;
            }
        }
        return 0;
    }

    public static boolean hasFlagB(int flag) {
        return (dangerLevel & flag) != 0;
    }

    public static boolean hasFlagA(int flag) {
        return (busyFlags & flag) != 0;
    }

    public static boolean hasFlagALow(int flag) {
        // This is true only when busyFlags also equals attempts and hudAlpha is below 5.
        return (busyFlags & flag) != 0 && busyFlags == attempts && hudAlpha < 5;
    }

    public static boolean isSupported(int index) {
        boolean on = false;
        // Any exception counts as not supported.
        try {
            on = Sprite.checkSupported(index);
        } catch (Exception e) {
        }
        return on;
    }

    private static int measureText(String text) {
        int w = 0;
        for (int i = 0; i < text.length() - 1; ++i) {
            AnimSet font = uiSprites[5];
            char ch = text.charAt(i);
            w += ch == ' ' ? font.getSpaceWidth() : font.getFrameWidth(font.getCharFrame(ch), 0);
        }
        return w;
    }

    public static void showPanel(int herb) {
        notifyHint(herb, 1);
    }

    public static void dismissItem(int herb) {
        for (int i = 0; i < 3; ++i) {
            // Only the first supported slot among the three that holds the item is cleared.
            if (herb == Sprite.getSlotItem(i) && isSupported(i)) {
                Sprite.clearSlot(i);
                return;
            }
        }
    }

    private static void setNextState(int state) {
        // The stream is closed even when state is -1 and the menu state stays unchanged.
        closeStream();
        if (state != -1) {
            menuState = state;
            stateChanged = true;
        }
    }

    private static boolean isState12(int state) {
        return state == 12;
    }

    public static int scaledOffset(int twips) {
        return (twips >> 8) - Sprite.getLayerOffset(1);
    }

    static int lookupEntry(int index) {
        // Valid indices start at 100.
        return lookupTable[index - 100];
    }

    /**
     * When range is not negative, values of range / 2 or more become range / 2, and smaller ones,
     * negatives included, pass unchanged. For example, range 20 and value 15 give 10. In touch
     * mode the value is first divided by pixelScale.
     */
    private static int decodeDirectBits(int range, int value) {
        if (isTouchMode) {
            value /= pixelScale;
        }
        int half = range / 2;
        if (half <= value) {
            if (half < -value) {
                value = -value;
            } else {
                value = half;
            }
        }
        return value;
    }

    /**
     * This returns the first unlocked entry in list order, or -1 when none is unlocked.
     */
    private static int findFlagged(int consumable) {
        for (int i = 0; i < buildingMaps[consumable].length; ++i) {
            if (levelUnlocked[buildingMaps[consumable][i]]) {
                return buildingMaps[consumable][i];
            }
        }
        return -1;
    }

    /**
     * Each known code maps to its own single bit, so results can be ORed into masks. Codes 48 to
     * 57 ('0' to '9') give 1 to 512, '*' and '#' give 262144 and 524288, and -1 to -8 give 1024 to
     * 131072. Unknown codes give 0.
     */
    private static int flagBits(int code) {
        switch (code) {
            case 49: {
                return 2;
            }

            case 50: {
                return 4;
            }

            case 51: {
                return 8;
            }

            case 52: {
                return 16;
            }

            case 53: {
                return 32;
            }

            case 54: {
                return 64;
            }

            case 55: {
                return 128;
            }

            case 56: {
                return 256;
            }

            case 57: {
                return 512;
            }

            case 35: {
                return 524288;
            }

            case 42: {
                return 262144;
            }

            case 48: {
                return 1;
            }

            case -1: {
                return 1024;
            }

            case -2: {
                return 2048;
            }

            case -3: {
                return 4096;
            }

            case -4: {
                return 8192;
            }

            case -5: {
                return 16384;
            }

            case -6: {
                return 32768;
            }

            case -7: {
                return 65536;
            }

            case -8: {
                return 131072;
            }

            default: {
                return 0;
            }
        }
    }

    public static void setState(int state) {
        // Only states below 11 are taken. Whenever the current mode is 3, its timers reset, even
        // if 3 is set again.
        if (state < 11) {
            if (cameraMode == 3) {
                elapsedMs2 = 0;
                fixedViewH = 0;
            }
            cameraMode = state;
        }
    }

    private static void loadLevel(String levelDimension) {
        comboCount = 0;
        currentScreen = -1;
        levelName = levelDimension;
        currentText = uiSprites[6].wrapText(levelName, 160);
        // baseY is read through the static getTextHeight, so measureLines must run first.
        uiSprites[6].measureLines(currentText, null);
        baseY = AnimSet.getTextHeight();
        active = true;
    }

    public static void requestRedraw(int ticks) {
        fireCooldown = 5;
    }

    /**
     * Any non-positive scale falls back to 1 with touch mode off, so pixelScale is never zero
     * while it is used as a divisor.
     */
    public static void setPixelScale(int scale) {
        if (scale <= 0) {
            pixelScale = 1;
            isTouchMode = false;
            return;
        }
        pixelScale = scale;
        isTouchMode = true;
    }

    public static boolean isMenuState(int state) {
        switch (state) {
            case 1:
            case 2: {
                return true;
            }
        }
        return false;
    }

    public static void clearFlags(int mask) {
        dangerLevel &= ~mask;
        busyFlags &= ~mask;
    }

    public static int distance(Actor first, Actor second) {
        return estimateDistance(first.posX2, first.posY2, second.posX2, second.posY2);
    }

    public static void spawnEffect(int sx, int sy, int tx, int ty, int depth) {
        Actor actor;
        if (!enabled) {
            return;
        }
        // At most three effects are spawned, since effectCount2 is only raised here.
        if (effectCount2 >= 3) {
            return;
        }
        actor = Actor.create(16, new short[]{16, -1, (short) clipBounds[2], (short) clipBounds[3], (short) sx, (short) tx, (short) ty});
        if (actor != null) {
            actor.state = 0;
            actor.depth = depth;
            effectCount2++;
        }
    }

    public static void initScene(int sceneID, int x0, int y0, int x1, int y1, int w, int h) {
        // A negative sceneID does nothing, and 0 selects the default cursorX of 20.
        if (sceneID < 0) {
            return;
        }

        if (sceneID == 0) {
            cursorX = 20;
        } else {
            cursorX = sceneID;
        }

        GameCanvas.setFlag(0);
        GameCanvas.setRegion(x1, y1, w, h);

        int r;
        GameCanvas.effectParams[0][0] = 1;

        // Each value is clamped to 0..128 and then scaled by 1024, so 128 stores 131072. y0 goes
        // to slot 1 and x0 to slot 2.
        r = y0;
        if (r < 0) {
            r = 0;
        } else if (r > 128) {
            r = 128;
        }
        GameCanvas.effectParams[0][1] = r << 10;

        r = x0;
        if (r < 0) {
            r = 0;
        } else if (r > 128) {
            r = 128;
        }
        GameCanvas.effectParams[0][2] = r << 10;

        GameCanvas.effectParams[0][3] = 0;
        fadeStep = 0;
        canSave = true;
    }

    public static void shakeScreen(int count, int cx, int cy, int yMin, int yMax, int layer, int flag, boolean flip) {
        // Four attacks are always spawned, each with up to 6 pixels of horizontal jitter. count is
        // only passed on.
        for (int i = 0; i < 4; ++i) {
            spawnAttack(count, cx + GameCanvas.randomInRange(-6, 6), cy, yMin, yMax, layer, flag, flip, 0);
        }
    }

    private static void loadResources(int from, int to, boolean isGame) {
        try {
            int i = 0;

            // The string table is read once. The caller's open stream is saved and restored around
            // it, so a stream in use is not lost.
            if (GameCanvas.localizedStrings == null) {
                InputStream stream_old = GameCanvas.openStream;
                GameCanvas.openStream = GameCanvas.open("/0");
                int count = GameCanvas.readByte();
                GameCanvas.localizedStrings = new byte[count][];
                for (; i < count; ++i) {
                    int len = GameCanvas.readByte();
                    GameCanvas.localizedStrings[i] = new byte[len];
                    GameCanvas.readChunk(GameCanvas.localizedStrings[i], 0, len);
                }
                try {
                    GameCanvas.openStream.close();
                } catch (Exception e) {
                }
                GameCanvas.openStream = stream_old;
            }

            if (isGame) {
                Sprite.initResources(43);
            }

            for (; from < to; ++from) {
                if (!Sprite.isResourceLoaded(from)) {
                    Sprite.loadResource("/3", from);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Digit glyphs are frames 11 to 20, each 5 pixels apart. Negative numbers show as 0, and at
     * least two digits are drawn, so 7 shows as "07". A thousands digit forces the hundreds digit,
     * so 1005 shows as "1005".
     */
    private static void drawNumber(CanvasPainter graphics, int number, int startX, int y) {
        int LW = 5;

        if (number < 0) {
            number = 0;
        }

        AnimSet font = digitFonts[19];
        int buff;

        // Thousands
        if (number >= 1000) {
            buff = number / 1000;
            font.paintFrame(graphics, buff + 11, 0, startX, y, 0);
            startX += LW;
            number %= 1000;
        } else {
            buff = 0;
        }

        // Hundreds
        if (number >= 100 || buff > 0) {
            font.paintFrame(graphics, number / 100 + 11, 0, startX, y, 0);
            startX += LW;
            number %= 100;
        }

        // Tens
        font.paintFrame(graphics, number / 10 + 11, 0, startX, y, 0);
        startX += LW;

        // Ones
        font.paintFrame(graphics, number % 10 + 11, 0, startX, y, 0);
    }

    // Box blur along each row; the result is written transposed (column stride = height).
    private static void blurRows(int[] source, int[] dest, int width, int reserved, int height, int radius) {
        if (blurKernel == null) {
            blurKernel = new byte[256 * 61];
        }
        int lastX = width - 1;
        int windowSize = radius * 2 + 1;
        if (blurRadius != radius) {
            // Entry i holds i / windowSize, so the running channel sum indexes the average
            // directly; for example, radius 2 gives windowSize 5 and a sum of 1000 reads 200. With
            // 256 * 61 entries the radius must stay at 30 or below. The table is rebuilt only when
            // the radius changes.
            for (int i = 0; i < windowSize * 256; ++i) {
                blurKernel[i] = (byte) (i / windowSize);
            }
            blurRadius = radius;
        }
        int row = 0;
        int rowOffset = width * 0;
        while (row < height) {
            int sumA = 0;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            for (int i2 = -radius; i2 <= radius; ++i2) {
                // Samples past either end repeat the edge pixel, so the first window counts pixel
                // 0 radius + 1 times.
                int pixel = source[(i2 < 0 ? 0 : i2 > width - 1 ? width - 1 : i2) + rowOffset];
                sumA += pixel >>> 24;
                sumR += pixel >> 16 & 255;
                sumG += pixel >> 8 & 255;
                sumB += pixel & 255;
            }
            int out = row;
            int col = 0;
            while (col < width) {
                dest[out] = (blurKernel[sumA] & 255) << 24 | (blurKernel[sumR] & 255) << 16 | (blurKernel[sumG] & 255) << 8 | blurKernel[sumB] & 255;
                // This slides the window one step: it adds the clamped pixel at col + radius + 1
                // and drops the clamped pixel at col - radius. dest must hold width * height
                // entries.
                int ahead = col + radius + 1;
                int addX = ahead > lastX ? lastX : ahead;
                int removeX = col - radius;
                if (removeX < 0) {
                    removeX = 0;
                }
                int added = source[addX + rowOffset];
                int removed = source[removeX + rowOffset];
                sumA += (added >>> 24) - (removed >>> 24);
                // Subtraction binds tighter than the shift. The masked difference has zero low
                // bits, so the arithmetic shift of a negative difference is still exact.
                sumR += (16711680 & added) - (16711680 & removed) >> 16;
                sumG += (65280 & added) - (65280 & removed) >> 8;
                col++;
                out += height;
                sumB += (added & 255) - (removed & 255);
            }
            row++;
            rowOffset += width;
        }
    }

    /**
     * The three cases in the outer test (a kind 8 with effect2 and flag 8, a kind 100 of attrs[0]
     * 6 without flag 16, and a kind 9 of attrs[7] 4 overlapping blockerRectsB) are always visible.
     * Others are hidden by flag 16 (except kind 21), by flag 0x8000 or by kinds 100, 101, 103 and
     * 105. Without flag 8 they must also overlap blockerRectsA.
     */
    static boolean isVisible(Actor a) {
        boolean visible = true;
        if ((a.kind != 8 || a.effect2 == null || (a.flags & 8) == 0)
                && (a.kind != 100 || a.attrs[0] != 6 || (a.flags & 16) != 0)
                && (a.kind != 9 || a.attrs[7] != 4 || !rectsOverlap(a.bounds, blockerRectsB))) {
            boolean hiddenKind = a.kind == 100 || a.kind == 101 || a.kind == 103 || a.kind == 105;
            if ((a.flags & 16) != 0 && a.kind != 21 || (a.flags & 0x8000) != 0 || hiddenKind) {
                visible = false;
            } else if ((a.flags & 8) == 0 && !rectsOverlap(a.bounds, blockerRectsA)) {
                visible = false;
            }
        }
        return visible;
    }

    /**
     * Rects are {left, top, right, bottom} with inclusive edges. An all-zero rect counts as empty
     * and never overlaps anything.
     */
    public static boolean rectsOverlap(int[] rectA, int[] rectB) {
        if (rectA[0] == 0 && rectA[2] == 0 && rectA[1] == 0 && rectA[3] == 0) {
            return false;
        }
        if (rectB[0] == 0 && rectB[2] == 0 && rectB[1] == 0 && rectB[3] == 0) {
            return false;
        }
        return rectA[0] <= rectB[2] && rectA[2] >= rectB[0] && rectA[1] <= rectB[3] && rectA[3] >= rectB[1];
    }

    /**
     * 32 adds the two 16-pixel caps to the content height. Phase 2 restarts the opening animation.
     */
    private static void resetMenu(int height) {
        goldCount = height + 32;
        drawPhase = 2;
        lineOffset = 0;
    }

    public static final String getString(int code) { return GameCanvas.getStringAt(code); }

    private void onEvent(int event) {
        int selection = 0;

        if (event == 0) {
            setSelection(-1, -1, false);
            openScreen(28, 1, false);
            finishedStage = true;
            fadeDirection = 1;
            levelMillis = 0L;
            resetMenu(baseY);
        }

        if (event == 1) {
            if (pendingAction) {
                pendingAction = false;
                if (currentScreen == 28) {
                    // On screen 28, animTimerA 1 means the confirming option was chosen.
                    if (animTimerA == 1) {
                        gameOver4 = true;
                        notifyHint(0, 0);
                    } else {
                        gameOver4 = false;
                    }
                }
            }

            // 16416 = 16384 | 32, the bits flagBits returns for codes -5 and 53.
            if (hasFlagA(16416)) {
                setNextState(6);
            }
        }

        if (event == 3) {
            StageController.releaseSprite(0);
        }

        if (event == 4) {
            animTimerA = 1;
        }

        if (event == 2) {
            if (finishedStage) {
                stopAllAudio();
            } else {
                StageController.drawEntry(0, 0, 0, 0);
            }

            if (finishedStage) {
                drawMenuPanel(30, 110, baseY, animTimerA != 1 ? 1 : selection, true, GameCanvas.getStringAt(28));
            } else if (isBlinking()) {
                StageController.drawLabelById(38, 0, 1, 0, 0);
            }
        }
    }
}
