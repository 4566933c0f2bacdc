package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;

import java.io.InputStream;

public final class GameWorld extends GameCanvas {
    /** Set by the carousel from its sound option; true keeps every sound from playing. */
    public static boolean soundOff;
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
    private static int[][] menuGroups;
    public static int difficulty;
    public static int[][] softkeyMap;
    static int cameraMode;
    public static int cameraX;
    public static int cameraY;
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
            if ((fragment.sprite.drawFlags & 1) != 0) {
                box_x = -box_x;
            }
            if ((fragment.sprite.drawFlags & 2) != 0) {
                box_y = -box_y;
            }
            int module_x = fragment.sprite.animSet.getModuleX(frame);
            int module_y = fragment.sprite.animSet.getModuleY(frame);
            int offset_x = (fragment.sprite.drawFlags & 1) != 0 ? -module_x - img_width : module_x;
            int offset_y = (fragment.sprite.drawFlags & 2) != 0 ? -module_y - img_height : module_y;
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
            System.arraycopy(AnimSet.transformPixels(animSet.decodeImage(frame, animSet.pivotY, bufferA), img_width, img_height, fragment.sprite.drawFlags), 0, bufferA, 0, bufferA.length);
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
                uiSprites[10].draw(GameCanvas.currentGraphics, 6, 0, x, y + m, 0);
                if (m > 0) {
                    uiSprites[10].draw(GameCanvas.currentGraphics, 8, 0, x, y + 16 + m, 0);
                }
                uiSprites[10].draw(GameCanvas.currentGraphics, 7, 0, x, goldCount + y - 16 - m, 0);
                for (int k = 0; k < lineOffset; ++k) {
                    uiSprites[10].draw(GameCanvas.currentGraphics, 8, 0, x, half - k + (y + 16), 0);
                    if (k != 0) {
                        uiSprites[10].draw(GameCanvas.currentGraphics, 8, 0, x, half + k + (y + 16), 0);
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
                    overlaySprite.update(GameCanvas.frameDelta);
                }
                uiSprites[10].draw(GameCanvas.currentGraphics, 6, 0, x, y, 0);
                uiSprites[10].draw(GameCanvas.currentGraphics, 7, 0, x, goldCount + y - 16, 0);
                for (int k = 0; k < half; ++k) {
                    uiSprites[10].draw(GameCanvas.currentGraphics, 8, 0, x, half - k + (y + 16), 0);
                    if (k != 0) {
                        uiSprites[10].draw(GameCanvas.currentGraphics, 8, 0, x, half + k + (y + 16), 0);
                    }
                }
                uiSprites[10].draw(GameCanvas.currentGraphics, 8, 0, x, y + 16, 0);
                // With an odd height, half * 2 misses one line, which is drawn here.
                if (panelHeight % 2 > 0) {
                    uiSprites[10].draw(GameCanvas.currentGraphics, 8, 0, x, half * 2 + (y + 16), 0);
                }
                for (int m = 0; m < softkeyMap[0].length; ++m) {
                    uiSprites[10].draw(GameCanvas.currentGraphics, softkeyMap[0][m], 0, m == 0 ? 0 : 240, 213, 0);
                }
                if (overlaySprite == null) {
                    overlaySprite = new Sprite(uiSprites[10], 0, 0);
                    overlaySprite.setAnimation(blinkB == 0 ? 5 : 3, -1);
                }
                overlaySprite.setPosition(blinkB == 0 ? 0 : 240, 213);
                overlaySprite.paint();
                // The overlay animation is restarted when it ends, or when the selection or
                // difficulty asks for a different one.
                if (overlaySprite.isAnimDone() || overlaySprite.animId != softkeyMap[difficulty][blinkB]) {
                    overlaySprite.setAnimation(softkeyMap[difficulty][blinkB], -1);
                }
                uiSprites[6].setPalette(0);
                uiSprites[6].drawText(GameCanvas.currentGraphics, anything, textWidths, 120, y + (goldCount >> 1), 0, 100, 3);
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

    public static boolean collides(Actor shot, Actor target) {
        boolean hit = false;
        // The target's bounds are refreshed first so attackRect matches its current frame. Only
        // kind 2 actors can collide.
        if (shot != null && target != null && shot.kind == 2) {
            target.updateBounds(0);
            hit = collidesRect(shot, target.attackRect);
        }
        return hit;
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
        for (int i = 0; i < text.length(); ++i) {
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
            if (herb == Sprite.getPlayingSound(i) && isSupported(i)) {
                Sprite.stopSound(i);
                return;
            }
        }
    }

    static void setNextState(int state) {
        // The stream is closed even when state is -1 and the menu state stays unchanged.
        closeStream();
        if (state != -1) {
            cursorIndex = state;
            stateChanged = true;
        }
    }

    private static boolean isState12(int state) {
        return state == 12;
    }

    public static int scaledOffset(int twips) {
        return (twips >> 8) - Sprite.offsetY(1);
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
        for (int i = 0; i < menuGroups[consumable].length; ++i) {
            if (unlockedLevels[menuGroups[consumable][i]]) {
                return menuGroups[consumable][i];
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
        currentText = uiSprites[6].wrapString(levelName, 160);
        // baseY is read through the static getTextHeight, so measureLines must run first.
        uiSprites[6].measureText(currentText, null);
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
        return approxDistance(first.posX2, first.posY2, second.posX2, second.posY2);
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

    /** Shakes the view: the paint loop flips the offsets each frame until time runs out. */
    public static void shakeCamera(int x, int y, int time) {
        shakeX = x;
        shakeY = y;
        shakeTime = time;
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
                InputStream stream_old = GameCanvas.stream;
                GameCanvas.stream = GameCanvas.openStream("/0");
                int count = GameCanvas.readByte();
                GameCanvas.localizedStrings = new byte[count][];
                for (; i < count; ++i) {
                    int len = GameCanvas.readByte();
                    GameCanvas.localizedStrings[i] = new byte[len];
                    GameCanvas.readChunk(GameCanvas.localizedStrings[i], 0, len);
                }
                try {
                    GameCanvas.stream.close();
                } catch (Exception e) {
                }
                GameCanvas.stream = stream_old;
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
            font.draw(graphics, buff + 11, 0, startX, y, 0);
            startX += LW;
            number %= 1000;
        } else {
            buff = 0;
        }

        // Hundreds
        if (number >= 100 || buff > 0) {
            font.draw(graphics, number / 100 + 11, 0, startX, y, 0);
            startX += LW;
            number %= 100;
        }

        // Tens
        font.draw(graphics, number / 10 + 11, 0, startX, y, 0);
        startX += LW;

        // Ones
        font.draw(graphics, number % 10 + 11, 0, startX, y, 0);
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
     * 105. Without flag 8 they must also overlap viewRect.
     */
    static boolean isVisible(Actor a) {
        boolean visible = true;
        if ((a.kind != 8 || a.effect2 == null || (a.flags & 8) == 0)
                && (a.kind != 100 || a.attrs[0] != 6 || (a.flags & 16) != 0)
                && (a.kind != 9 || a.attrs[7] != 4 || !rectsOverlap(a.bounds, blockerRectsB))) {
            boolean hiddenKind = a.kind == 100 || a.kind == 101 || a.kind == 103 || a.kind == 105;
            if ((a.flags & 16) != 0 && a.kind != 21 || (a.flags & 0x8000) != 0 || hiddenKind) {
                visible = false;
            } else if ((a.flags & 8) == 0 && !rectsOverlap(a.bounds, viewRect)) {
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
    /** Ends a strobe or flash: the next frame draws neither. */
    private static void resetMenu() {
        strobeActive = false;
        flashActive = false;
        flashStep = 0;
    }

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
            loadLevel(28, 1, false);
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
    public static Actor[] activeUnits;
    public static int activeCount;

    static CanvasPainter graphicsContext;
    static BitmapWrapper backgroundImage;
    // translucent strips that sweep across the level map
    private static BitmapWrapper menuFont, fontOutline;

    public static int levelIndex, nextScreen;
    public static int hintIndex;
    private static boolean bonusFlag;
    public static boolean isDragging, bonusUnlocked, hudEnabled;
    public static boolean gameOver;

    static String pendingText;                   // text set by setTextById

    private static int[] pendingIndexes;

    public static int lastKey;
    public static long elapsedTime;

    public static Sprite hudSprite;
    public static boolean countingActive;

    private static int[] bounds = {34, 35}; // menu entry ids of the two choices
    public static int menuIndex, currentLevel;
    static int[] activeWeapons;
    public static int animOffset;

    static int animFrame2;
    public static int animFrame;
    /**
     * Values shown while counting up, one per entry of counters.
     */
    public static int[] paletteColors;
    static int[] counters;
    /**
     * musicVolume holds the rank from the summary screen (0 best, 2 worst) and picks the rank
     * sprite's animation.
     */
    public static int difficulty2, musicVolume, rankIndex, rankTimer;
    public static int ammoCount;
    public static int screenWidth = 1;
    public static int stateTicks;
    static int dirFlag, ammo = 1, reachedLevel;
    static int[] menuOrder;

    private void runMenuScreen(int phase) {
        switch (phase) {
            case 0: {
                setSelection(2, 0, false);
                fadeDirection = 1;
                elapsedTime = 0;
                active = true;
                StageController.loadEntries(2, pendingIndexes, 5);
                StageController.activateStage(5, 0);
                StageController.removeEntry(97, true);
                StageController.removeEntry(57, true);
                setRowOffset(StageController.entryCount);
                StageController.cursor = 0;
                return;

            }
            case 3: {
                // Keeps the cursor so the list can come back at the same entry.
                StageController.stageStartIndex[2] = StageController.cursor;
                return;
            }
            case 1: {
                if (hasFlagA(3332)) {
                    notifyHint(21, 1);
                }
                StageController.moveCursorNoWrap();
                if (hasFlagA(49184)) {
                    notifyHint(20, 1);
                    // Entry ids are compared with their top four bits masked off.
                    if ((StageController.entryIds[StageController.cursor] & 0xFFFFFFF) == 29) {
                        // Entries 29 and 98 open the mode-select screen with levelIndex 1 or 2.
                        // That value picks the setting it edits and the title it draws.
                        menuIndex = 4;
                        nextScreen = 14;
                        levelIndex = 1;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xFFFFFFF) == 98) {
                        menuIndex = 4;
                        nextScreen = 14;
                        levelIndex = 2;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xFFFFFFF) == 9) {
                        menuIndex = 4;
                        nextScreen = 9;
                        hintIndex = 13;
                    }
                } else if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    menuIndex = 4;
                    nextScreen = 12;
                }
                updateFade(true);
                return;
            }
            case 2: {
                // Nothing is drawn until the screen is active or ready.
                if (!active && !screenReady) {
                    return;
                }
                if (uiSprites[1] != null) {
                    uiSprites[1].drawFrame(currentGraphics, 0, 0, 0, 0);
                }
                uiSprites[6].setPalette(0);
                StageController.drawLabelById(79, 4, 1, 0, 0);
                StageController.renderStage(5);
                return;
            }
        }
    }

    private void runModeSelectScreen(int phase) {
        switch (phase) {
            case 0: {
                setSelection(2, 0, false);
                fadeDirection = 1;
                elapsedTime = 0;
                active = true;
                StageController.loadEntries(-1, bounds, 2);
                StageController.activateStage(5, 0);
                setRowOffset(StageController.entryCount);
                // The cursor starts on the current setting: entry 34 (index 0) when it is on, 35
                // when it is off.
                switch (levelIndex) {
                    case 1: {
                        if (hudEnabled) {
                            StageController.cursor = 0;
                            break;
                        } else {
                            StageController.cursor = 1;
                            break;
                        }
                    }
                    case 2: {
                        if (gameOver) {
                            StageController.cursor = 0;
                            break;
                        } else {
                            StageController.cursor = 1;
                            break;
                        }
                    }
                }
                return;
            }
            case 1: {
                if (hasFlagA(3332)) {
                    notifyHint(21, 1);
                }
                StageController.moveCursorNoWrap();
                if (hasFlagA(49184)) {
                    // Entry 34 turns the setting on, and 35 turns it off.
                    if ((StageController.entryIds[StageController.cursor] & 0xFFFFFFF) == 34) {
                        switch (levelIndex) {
                            case 1: {
                                hudEnabled = true;
                                break;
                            }
                            case 2: {
                                gameOver = true;
                                throttleFrame(300);
                                break;
                            }
                        }
                    } else if ((StageController.entryIds[StageController.cursor] & 0xFFFFFFF) == 35) {
                        switch (levelIndex) {
                            case 1: {
                                Sprite.stopAll(0);
                                hudEnabled = false;
                                break;
                            }
                            case 2: {
                                gameOver = false;
                                break;
                            }
                        }
                    }
                    notifyHint(20, 1);
                    // Only confirm saves the record. Back leaves without saving; both go to screen
                    // 13.
                    saveGameRecord(1);
                    menuIndex = 4;
                    nextScreen = 13;
                } else if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    menuIndex = 4;
                    nextScreen = 13;
                }
                updateFade(true);
                return;
            }
            case 2: {
                if (!active && !screenReady) {
                    return;
                }
                stopAllAudio();
                uiSprites[6].setPalette(0);
                switch (levelIndex) {
                    case 1: {
                        StageController.drawLabelById(29, 4, 1, 0, 0);
                        break;
                    }
                    case 2: {
                        StageController.drawLabelById(98, 4, 1, 0, 0);
                        break;
                    }
                }
                StageController.renderStage(5);
                return;
            }
        }
    }

    private void runLevelMapScreen(int phase) {
        if (phase == 0) {
            setSelection(2, 0, false);
            fadeDirection = 1;
            elapsedTime = 0;
            active = true;
            lineOffset = 0;
            drawPhase = 0;
            goldCount = 60;
            ammoCount = 0;
            // The starting group is the highest one whose first level id is not above
            // currentLevel. buildingMaps[g][0] is group g's first level.
            if (currentLevel >= menuGroups[2][0]) {
                ammoCount = 2;
            } else if (currentLevel >= menuGroups[1][0]) {
                ammoCount = 1;
            }
            dirFlag = 0;
            if (fontOutline == null || menuFont == null) {
                // 6400 = 20 * 320 pixels, enough for the 20-wide strip. The 6-wide one uses the
                // first 1920 of the same array. Every pixel is white at alpha 0x25.
                int[] rgb = new int[6400];
                for (int i = 0; i < 6400; ++i) {
                    rgb[i] = 0x25FFFFFF;
                }
                fontOutline = BitmapWrapper.createFromPixels(rgb, 20, 320, true);
                menuFont = BitmapWrapper.createFromPixels(rgb, 6, 320, true);
            }
            animFrame2 = 120 * 2;
            // Off-screen 240x320 buffer. Phase 2 draws the group view into it, and the detail
            // panel reuses it as its backdrop.
            backgroundImage = BitmapWrapper.createEmpty(240, 320);
            graphicsContext = backgroundImage.getCanvas();
        }
        if (phase == 3) {
            // Phase 3 drops the buffer and both strips, so phase 0 builds them again.
            backgroundImage = null;
            graphicsContext = null;
            menuFont = null;
            fontOutline = null;
        }
        if (phase == 1) {
            if (pendingAction) {
                pendingAction = false;
                elapsedTime = 0;
                fadeDirection = 1;
            }
            if (dirFlag == 0) {
                if (hasFlagA(6416)) {
                    notifyHint(21, 1);
                    if (ammoCount > 0) {
                        --ammoCount;
                    } else {
                        ammoCount = 2;
                    }
                    // Skips groups whose first level has not been reached. screenWidth starts at
                    // 1, above menuGroups[0][0], so ammoCount stops at group 0.
                    while (screenWidth <= menuGroups[ammoCount][0]) {
                        --ammoCount;
                    }
                    currentLevel = findFlagged(ammoCount);
                }
                if (hasFlagA(9284)) {
                    notifyHint(21, 1);
                    // Moves right only when a level past this group's last one has been reached;
                    // otherwise wraps to group 0.
                    if (menuGroups[ammoCount][menuGroups[ammoCount].length - 1] + 1 < screenWidth) {
                        ++ammoCount;
                    } else {
                        ammoCount = 0;
                    }
                    currentLevel = findFlagged(ammoCount);
                }
                if (hasFlagA(49184)) {
                    notifyHint(20, 1);
                    // A nonzero dirFlag switches to the detail panel. drawPhase 2 unfolds it, and
                    // input is read only once drawPhase is 3.
                    dirFlag = ammo;
                    drawPhase = 2;
                    lineOffset = 0;
                    goldCount = 32;
                    // A level outside the chosen group is replaced by that group's flagged level
                    // before the panel opens.
                    if (currentLevel < menuGroups[ammoCount][0] || currentLevel > menuGroups[ammoCount][menuGroups[ammoCount].length - 1]) {
                        currentLevel = findFlagged(ammoCount);
                    }
                }
                if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    setNextState(6);
                }
            } else if (dirFlag == ammo && drawPhase == 3) {
                if (hasFlagA(1028)) {
                    notifyHint(21, 1);
                    --currentLevel;
                    if (currentLevel < findFlagged(ammoCount)) {
                        currentLevel = menuGroups[ammoCount][0];
                    }
                }
                if (hasFlagA(2304)) {
                    notifyHint(21, 1);
                    // Locked levels are skipped. With no unlocked level further down, the
                    // selection stays put.
                    if (currentLevel < menuGroups[ammoCount][menuGroups[ammoCount].length - 1]) {
                        // jump to the next unlocked level of this group, if any
                        for (int inc = currentLevel; inc < menuGroups[ammoCount][menuGroups[ammoCount].length - 1]; ++inc) {
                            if (unlockedLevels[inc + 1]) {
                                currentLevel = inc + 1;
                                break;
                            }
                        }
                    }
                }
                if (hasFlagA(49184)) {
                    notifyHint(20, 1);
                    nextScreen = 17;
                    animOffset = 1;
                    setNextState(4);
                }
                if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    dirFlag = 0;
                    animFrame2 = 120 * 2;
                    // Back to the group view, re-deriving the group from the level the same way
                    // phase 0 does.
                    for (int i = 2; i > 0; --i) {
                        if (currentLevel >= menuGroups[i][0]) {
                            ammoCount = i;
                            break;
                        }
                    }
                }
            }
        }
        if (phase == 2) {
            if (!active && !screenReady) {
                return;
            }
            if (dirFlag == 0) {
                CanvasPainter gBackup = currentGraphics;
                currentGraphics = graphicsContext;
                StageController.drawEntry(3, 0, 0, 0);
                // A group slot shows 7 when any of its levels is unlocked and 12 when none is. The
                // selected group's 11 is written last, so it wins.
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < menuGroups[i].length; ++j) {
                        if (unlockedLevels[menuGroups[i][j]]) {
                            StageController.setItemSlot(7, i + 1, 7);
                            break;
                        }
                        StageController.setItemSlot(7, i + 1, 12);
                    }
                    if (i == ammoCount) {
                        StageController.setItemSlot(7, i + 1, 11);
                    }
                }
                // Group markers are entries 4 to 6 of stage 7. The target id is set only for this
                // render and reset to -1 after.
                int cur = ammoCount + 1 + 3;
                StageController.setTargetId(7, cur, 0);
                StageController.renderStage(7);
                StageController.setTargetId(7, cur, -1);
                final int dx = StageController.getPosX(7, cur);
                final int dy = StageController.getPosY(7, cur);
                final int dw = StageController.getSpriteValue(7, cur);
                final int dh = StageController.getSpriteExtent(7, cur);
                // cross-hair lines around the selected group
                currentGraphics.setColor(0x00FF0000);
                // Each line stops half the marker's size from its centre, leaving the marker
                // clear. A 20x20 marker at (100, 150) keeps a gap from y 140 to 160.
                currentGraphics.drawLine(dx, 0, dx, dy - dh / 2);
                currentGraphics.drawLine(dx, dy + dh / 2, dx, 320);
                currentGraphics.drawLine(0, dy, dx - dw / 2, dy);
                currentGraphics.drawLine(dx + dw / 2, dy, 240, dy);
                final String name = getStringAt(ammoCount + 308).toUpperCase();
                // Label style 0 once group 0's first level is reached, otherwise 1.
                StageController.drawTextAt(name, 7, 7, 0, 0, menuGroups[0][0] < screenWidth ? 0 : 1);
                if (dirFlag == 0) {
                    // The strips move left 8 px per frame and restart at x 240 after passing -50.
                    // The narrow one trails the wide one by 24 px.
                    if (animFrame2 <= -50) {
                        animFrame2 = 240;
                    }
                    animFrame2 -= 8;
                    currentGraphics.drawImage(fontOutline, animFrame2, 0, 0);
                    currentGraphics.drawImage(menuFont, animFrame2 + 4 + 20, 0, 0);
                    StageController.drawUpperLabel(45, 4, 1, 0, 0);
                }
                StageController.drawAll(2, 0, 0);
                // Drawing went to the buffer, so the screen graphics are restored before the
                // buffer is copied onto them.
                currentGraphics = gBackup;
                gBackup.drawImage(backgroundImage, 0, 0, 0);
            } else {
                currentGraphics.drawImage(backgroundImage, 0, 0, 0);
                int j = StageController.getCommandParam(9, 3) - StageController.getCommandParam(9, 2);
                final int headGap = StageController.getCommandParam(9, 2) - StageController.getCommandParam(9, 1);
                // Panel inner height is the header gap, 10 px, and one row pitch j per level. A
                // gap of 20, a pitch of 30 and 4 levels give 150.
                final int w = headGap + 10 + menuGroups[ammoCount].length * j;
                final int header = uiSprites[10].getFrameHeight(uiSprites[10].getFrameIndex(9, 0));
                final int lower = uiSprites[10].getFrameHeight(uiSprites[10].getFrameIndex(10, 0));
                final int strip = uiSprites[10].getFrameHeight(uiSprites[10].getFrameIndex(11, 0));
                goldCount = header + lower;
                // temp is half the number of short strips in the inner height. The unfold draws
                // that many above and below the middle.
                int temp = w / strip / 2;
                final int x = (240 - uiSprites[10].getFrameWidth(uiSprites[10].getFrameIndex(11, 0))) >> 1;
                // Centres the panel, with its header and lower frames, on the 320 px screen
                // height.
                final int y = (320 - w - header - lower) / 2;
                switch (drawPhase) {
                    case 2: {
                        // the panel unfolds from its middle
                        final int stripY = (temp - lineOffset) * strip;
                        uiSprites[10].draw(currentGraphics, 9, 0, x, y + stripY, 0);
                        if (stripY > 0) {
                            uiSprites[10].draw(currentGraphics, 11, 0, x, y + header + stripY, 0);
                        }
                        uiSprites[10].draw(currentGraphics, 10, 0, x, goldCount + y + w - header - stripY, 0);
                        for (int i = 0; i < lineOffset; ++i) {
                            uiSprites[10].draw(currentGraphics, 11, 0, x, y + header + (temp - i) * strip, 0);
                            // Row 0 is the middle strip and is drawn once.
                            if (i != 0) {
                                uiSprites[10].draw(currentGraphics, 11, 0, x, y + header + (temp + i) * strip, 0);
                            }
                        }
                        // lineOffset grows by 32 a frame, so a half of fewer than 32 strips opens
                        // in one frame.
                        lineOffset += 32;
                        if (lineOffset >= temp) {
                            drawPhase = 3;
                            break;
                        }
                        break;
                    }
                    case 3:
                    case 4: {
                        final int stripH = uiSprites[10].getFrameHeight(uiSprites[10].getFrameIndex(16, 0));
                        uiSprites[10].draw(currentGraphics, 9, 0, x, y, 0);
                        uiSprites[10].draw(currentGraphics, 10, 0, x, goldCount + y + w - header, 0);
                        int i;
                        // Whole tall strips fill as far as they fit, then short strips top up to w
                        // and may run up to one strip past it. With w 150, tall 40 and short 8,
                        // that gives three tall strips and short ones at 120 to 144.
                        for (i = 0; i * stripH <= w - stripH; ++i) {
                            uiSprites[10].draw(currentGraphics, 16, 0, x, y + header + stripH * i, 0);
                        }
                        int k = i * stripH;
                        while (k < w) {
                            uiSprites[10].draw(currentGraphics, 11, 0, x, y + header + k, 0);
                            k += strip;
                        }
                        final int top = (320 - w) / 2 + 10;
                        final int startY = top + headGap;
                        StageController.drawEntry(9, 1, 0, top - StageController.getCommandParam(9, 1));
                        for (int i2 = 0; i2 < menuGroups[ammoCount].length; ++i2) {
                            final String level = getStringAt(menuGroups[ammoCount][i2] + 46);
                            int frame;
                            if (currentLevel != menuGroups[ammoCount][i2]) {
                                StageController.showFrame(9, 2, 0, startY - StageController.getCommandParam(9, 2) + i2 * j);
                                // Row frame is 4 for the selection, 0 for an unlocked level and 2
                                // for a locked one.
                                frame = (unlockedLevels[menuGroups[ammoCount][i2]] ? 0 : 2);
                            } else {
                                StageController.drawEntry(9, 4, 0, startY - StageController.getCommandParam(9, 2) + i2 * j);
                                frame = 4;
                            }
                            StageController.drawTextAt(level, 9, 5, 0, startY - StageController.getCommandParam(9, 2) + i2 * j, frame);
                            StageController.showItem(9, 6, levelFromCode(levelFiles[(menuGroups[ammoCount][0] + i2) * 2]), 0, startY - StageController.getCommandParam(9, 2) + i2 * j);
                            StageController.drawEntry(9, 7, 0, startY - StageController.getCommandParam(9, 2) + i2 * j);
                            StageController.drawEntry(9, 8, 0, startY - StageController.getCommandParam(9, 2) + i2 * j);
                        }
                        break;
                    }
                }
            }
        }
    }

    // Reorders the active actors by their x position.
    private static void sortActors(int mode) {
        // Only the first activeCount slots are compared. Each pass swaps in any later actor with a
        // smaller x.
        for (int i = 0; i < activeCount - 1; ++i) {
            for (int j = i; j < activeCount; ++j) {
                if (activeUnits[i].posX > activeUnits[j].posX || activeUnits[i].posX == -1) {
                    Actor swap = activeUnits[i];
                    activeUnits[i] = activeUnits[j];
                    activeUnits[j] = swap;
                }
            }
        }
    }

    private static void runSummaryScreen(int phase) {
        if (phase == 0) {
            unloadResources();
            dirtyMask = 0;
            drawFlags = 0;
            // counters[0] is divided by 1000 before every comparison, the same unit the results
            // screen shows as minutes and seconds. The time and counters[2] must be at most their
            // limits, and counters[1] and counters[3] at least theirs.
            int level = currentLevel;
            // 0 when the stats meet the best limits, 1 for the second ones, else 2
            musicVolume = counters[0] / 1000 <= difficultyTable[1][0][level] && counters[1] >= difficultyTable[1][1][level]
                    && counters[2] <= difficultyTable[1][2][level] && counters[3] >= difficultyTable[1][3][level]
                    ? counters[0] / 1000 <= difficultyTable[0][0][level] && counters[1] >= difficultyTable[0][1][level]
                    && counters[2] <= difficultyTable[0][2][level] && counters[3] >= difficultyTable[0][3][level] ? 0 : 1
                    : 2;
            int savedLevel = currentLevel;
            int savedMax = screenWidth;
            // Moves to the level after this one in levelIds. If it is not listed, currentLevel
            // stays the same.
            for (int i = 0; i < menuOrder.length - 1; ++i) {
                if (currentLevel == menuOrder[i]) {
                    currentLevel = menuOrder[i + 1];
                    break;
                }
            }
            // screenWidth is one past the highest reached level, capped at 11. Reaching level 10
            // gives 11.
            if (currentLevel >= screenWidth) {
                screenWidth = currentLevel + 1;
                if (screenWidth > 11) {
                    screenWidth = 11;
                }
            }
            if (currentLevel >= 11 && difficulty2 == 1 && !bonusUnlocked) {
                bonusUnlocked = true;
                bonusFlag = true;
            }
            // saved with the next level, then the current values come back
            saveGameRecord(2);
            // reachedLevel keeps the advanced level even though currentLevel is restored below.
            reachedLevel = currentLevel;
            screenWidth = savedMax;
            currentLevel = savedLevel;
            notifyHint(6, 1);
        }
        // Leaves after 64 ticks, when stateTicks * 4 exceeds 255.
        if (phase == 1 && stateTicks << 2 > 255) {
            setNextState(21);
        }
        if (phase == 2) {
            currentGraphics.drawImage(GameCanvas.offscreenImage, 0, 0, 0);
            // The black overlay gains 10 alpha per tick and is fully opaque from tick 26 on.
            int alpha = stateTicks * 10;
            GameCanvas.setColor((alpha > 255 ? 255 : alpha) << 24);
            GameCanvas.applyBlend(currentGraphics, 0, 0, 240, 320);
            // Level 10 shows string 318; every other level shows 313.
            String message = currentLevel == 10 ? getStringAt(318) : getStringAt(313);
            String wrapped = uiSprites[6].wrapString(message, 180);
            uiSprites[6].drawString(currentGraphics, wrapped, 120, 160, 3);
        }
    }

    private static void runResultsScreen(int phase) {
        switch (phase) {
            case 0: {
                int next = currentLevel;
                for (int i = 0; i < menuOrder.length - 1; ++i) {
                    if (next == menuOrder[i]) {
                        next = menuOrder[i + 1];
                        break;
                    }
                }
                // next only chooses the selection here. currentLevel itself is advanced later, on
                // confirm.
                if (next >= 11) {
                    setSelection(-1, 0, false);
                } else {
                    setSelection(2, 0, false);
                }
                unloadResources();
                dirtyMask = 0;
                drawFlags = 0;
                randomInRange(0, 20);
                lastKey = 0;
                // The two rank sprites are loaded from source "/6" only when missing and are kept
                // afterwards.
                if (uiSprites[13] == null || uiSprites[14] == null) {
                    loadSource("/6");
                    if (uiSprites[13] == null) {
                        uiSprites[13] = buildSprite(6, 1, 0, 0);
                    }
                    if (uiSprites[14] == null) {
                        uiSprites[14] = buildSprite(7, 1, 0, 0);
                    }
                    resetSource();
                }
                countingActive = false;
                currentText = getStringAt(currentLevel + 46);
                if (paletteColors == null) {
                    paletteColors = new int[4];
                }
                for (int i = 0; i < paletteColors.length; ++i) {
                    paletteColors[i] = 0;
                }
                rankTimer = 300;
                hudSprite = new Sprite(uiSprites[14], 0, -100);
                hudSprite.setAnimation(musicVolume, 1);
                // levelNames holds two entries per level, and the even one is read here.
                rankIndex = levelFromCode(levelFiles[currentLevel << 1]);
                break;
            }
            case 1: {
                if (currentLevel >= 10) {
                    // From level 10 on, the back key does not leave this screen; only confirm
                    // advances.
                    isDragging = false;
                } else {
                    isDragging = hasFlagA(65536);
                }
                // Input is ignored until the counters and the rank sprite have finished.
                if (!countingActive || (!hasFlagA(32768) && !isDragging)) {
                    break;
                }
                bonusFlag = false;
                for (int i = 0; i < menuOrder.length - 1; ++i) {
                    if (currentLevel == menuOrder[i]) {
                        currentLevel = menuOrder[i + 1];
                        break;
                    }
                }
                // Advancing unlocks the next level in levelIds order. A level not found in
                // levelIds, or the last one listed, stays as it is.
                unlockedLevels[currentLevel] = true;
                if (currentLevel >= screenWidth) {
                    screenWidth = currentLevel + 1;
                    if (screenWidth > 11) {
                        screenWidth = 11;
                    }
                }
                // Past the last level, the level is clamped back to 10 and the screen moves on to
                // screen 6 without waiting for a key.
                if (currentLevel >= 11) {
                    currentLevel = 10;
                    ensureHudLoaded();
                    if (difficulty2 == 1 && !bonusUnlocked) {
                        bonusUnlocked = true;
                    }
                    animOffset = 2;
                    nextScreen = 6;
                    setNextState(4);
                    break;
                }
                if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    animOffset = 2;
                    nextScreen = 6;
                    setNextState(4);
                }
                if (hasFlagA(32768)) {
                    notifyHint(20, 1);
                    nextScreen = 17;
                    animOffset = 1;
                    setNextState(4);
                }
            }
            // Phase 1 has no break and falls into here. The blocks below test the phase
            // themselves, so phase 1 draws nothing.
            default: {
                if (phase == 2) {
                    uiSprites[6].setPalette(0);
                    if (uiSprites[1] != null) {
                        uiSprites[1].drawFrame(currentGraphics, 0, 0, 0, 0);
                    }
                    uiSprites[6].setPalette(0);
                    uiSprites[13].drawFrame(currentGraphics, rankIndex, 20, 40, 0);
                    uiSprites[6].drawString(currentGraphics, currentText, 20, 40, 36);
                    countingActive = true;
                    // the shown values count up to the level's results
                    for (int i = 0; i < paletteColors.length; ++i) {
                        int id = i + 304;
                        // Row 2 uses string 315 instead of 306 when its count is 0 or 1.
                        if (id == 306 && i == 2 && counters[i] <= 1) {
                            id = 315;
                        }
                        uiSprites[6].drawString(currentGraphics, getStringAt(id), 20, i * 20 + 90, 0);
                        if (i == 0) {
                            int seconds = paletteColors[i];
                            String time;
                            if (counters == null) {
                                time = null;
                            } else {
                                // Example: 65 seconds gives rest 5, shown as "1:05". Seconds are
                                // padded to two digits.
                                int minutes = (seconds - seconds / 60 / 60 * 60) / 60;
                                int rest = seconds % 60;
                                String secText = "" + rest;
                                if (rest < 10) {
                                    secText = "0" + secText;
                                }
                                time = minutes + ":" + secText;
                            }
                            uiSprites[6].drawString(currentGraphics, time, 200, i * 20 + 90, 24);
                            if (paletteColors[i] < counters[i] / 1000) {
                                if (counters[i] / 1000 > 20) {
                                    // Time rows step by a twentieth of the target once the target
                                    // exceeds 20 seconds, so the count ends in about 20 frames.
                                    // Shorter times step by one.
                                    paletteColors[i] += counters[i] / 1000 / 20;
                                } else {
                                    ++paletteColors[i];
                                }
                                if (paletteColors[i] > counters[i] / 1000) {
                                    paletteColors[i] = counters[i] / 1000;
                                }
                                // Any row still short of its target clears countingActive for this
                                // frame. It stays true only when every row has reached its value.
                                countingActive = false;
                            }
                        } else {
                            uiSprites[6].drawString(currentGraphics, "" + paletteColors[i], 200, i * 20 + 90, 24);
                            if (paletteColors[i] < counters[i]) {
                                // Other rows step by one until the shown value passes 20, then by
                                // a twentieth of the target. For a target of 100 that shows 1 to
                                // 21, then 26, 31 and so on, clamped to 100.
                                if (paletteColors[i] > 20) {
                                    paletteColors[i] += counters[i] / 20;
                                } else {
                                    ++paletteColors[i];
                                }
                                if (paletteColors[i] > counters[i]) {
                                    paletteColors[i] = counters[i];
                                }
                                countingActive = false;
                            }
                        }
                    }
                    String message = getStringAt(316);
                    String wrapped = uiSprites[6].wrapString(message, 180);
                    // Blinks only after level 10 on difficulty2 1, when the bonus was just
                    // unlocked and rankIndex is 2.
                    if (isBlinking() && currentLevel == 10 && difficulty2 == 1 && bonusFlag && rankIndex == 2) {
                        uiSprites[6].drawString(currentGraphics, wrapped, 120, 260, 3);
                    }
                    if (countingActive) {
                        countingActive = false;
                        hudSprite.setPosition(120, 210);
                        // The rank sprite moves 20 px per frame from 300 to 100, about ten frames.
                        // countingActive becomes true again only once it rests, and that is what
                        // lets phase 1 accept input.
                        rankTimer -= 20;
                        if (rankTimer <= 100) {
                            rankTimer = 100;
                            countingActive = true;
                        }
                        hudSprite.posY = rankTimer;
                        hudSprite.update(frameDelta);
                        hudSprite.paint();
                    }
                }
                if (phase == 3) {
                    for (int i = 0; i < paletteColors.length; ++i) {
                        // Clears both the shown values and the level results, so the next level
                        // starts counting from zero.
                        paletteColors[i] = (counters[i] = 0);
                    }
                    hudSprite = null;
                }
            }
        }
    }

    private static void drawAnimatedSprite(int phase) {
        if (digitFonts[37] != null) {
            // Advances one frame every third game frame and wraps to 0 at the end of animation 0.
            if (frameCount % 3 == 0) {
                ++animFrame;
            }
            final int frameTotal = digitFonts[37].getFrameCount(0);
            if (animFrame >= frameTotal) {
                animFrame = 0;
            }
            digitFonts[37].draw(screenGraphics, 0, animFrame, 120, 160, 0);
        }
    }

    public static void setTextById(int id) {
        // A negative id clears the pending text and leaves activeWeapons as it is.
        if (id < 0) {
            pendingText = null;
            return;
        }
        // Reallocated when missing or shorter than 6. Slots 3 and 5 are not written here.
        if (activeWeapons == null || (activeWeapons != null && activeWeapons.length < 6)) {
            activeWeapons = null;
            activeWeapons = new int[6];
        }
        activeWeapons[0] = id;
        // Slot 1 holds the string length, slot 2 starts at 0 and slot 4 at 100.
        activeWeapons[1] = getStringAt(id).length();
        activeWeapons[2] = 0;
        activeWeapons[4] = 100;
        pendingText = getStringAt(id);
    }

    public static int getTextCursor() {
        return cameraMode;
    }
    private static BitmapWrapper screenImage;
    public static ScriptTrack activeDialog;
    static Sprite ambientSprite;
    static Sprite ambientPlayer;
    static Sprite bossSprite;
    static Sprite effectPlayer;
    public static Sprite gaugeAnim;
    static Actor focusActor;
    static Config2 player;
    public static Actor selectedActor;
    static Actor linkedActor;
    public static CombatAi companion;
    public static SpeechBubble activeBubble;
    public static Sprite markerSprite;
    public static Sprite backdropLayer;
    public static int viewWidth;
    public static int viewHeight;
    public static int stateFlags;
    static boolean isPaused;
    public static int currentKey;
    public static int waitCounter;
    public static int menuScrollY;
    public static int menuScrollX;
    /**
     * Milliseconds compared against 5000 by state 2 before it moves on.
     */
    public static int elapsedMs;
    public static int killCount;
    public static int bonusScore;
    public static int queuedState;
    public static int previousState;
    static boolean canAdvance;
    public static boolean dimmed;
    static int idleTimer;
    public static boolean confirmPressed;
    public static boolean autoSave;
    public static boolean dialogOpen;
    public static boolean paused;
    public static int flashDuration;
    public static boolean exitPending;
    public static int baseDepth;
    static boolean firstLaunch = true;
    public static int gameMode = 0;
    public static boolean isSkipping = false;
    public static int cameraY2 = -1;
    private static int[] mainMenuItems = {303, 106, 73, 45, 79, 80, 82};
    private static int[] pauseMenuItems = {107, 108, 79, 80, 71, 84};
    private static int[] confirmKeys = {34, 35};
    private static int[] keyMap;
    static boolean wasPaused;
    public static int menuCursor;
    public static boolean reloading;
    public static int scrollX;
    private static int[][] mapData;
    static int waveIndex;
    public static int waveCount;
    static int objectiveIndex;
    static int bonusCount;
    static int lastLevel;
    public static int blinkTimer;
    public static boolean weatherEnabled;
    private static int[] tileTypes;
    static int shakeTime;
    static int shakeX;
    static int shakeY;
    static int boundsMinX;
    static int boundsMinY;
    static int boundsMaxX;
    static int boundsMaxY;
    static int timerValue;
    public static int medkitCount;
    public static Actor[] pickups;
    public static int effectCount;
    public static Actor[] effectPool;
    public static int actorCount;
    public static Actor[] actors;
    static boolean dialogOpen2;
    public static Sprite bannerAnim;
    /**
     * -1 means no target has been seen yet, so the next target restarts the banner's intro
     * animation.
     */
    public static int lastBannerIndex;
    /**
     * Decremented every painted frame in state 17, even on frames where no banner is drawn.
     */
    static int bannerTimer;
    static boolean bannerShown;
    public static boolean purgePending;
    private static int flashCounter;
    private static int flashMode;
    /**
     * Percentage that cycles 60, 50, 40, 30, 20, 10 while damageFlash runs; it sets the alpha of
     * the damage tint.
     */
    private static int fpsLimit;
    public static int damageFlash;
    public static boolean flashActive;
    public static boolean strobeActive;
    public static int flashStep;
    public static int strobeMask;
    /**
     * Indexed with flashStep values 1 to 7 during a strobe, so it needs at least 8 entries.
     */
    private static int[] strobePattern;
    public static boolean snowing;
    private static int snowTimer;
    /**
     * Kept between 0 and 32 by state 17's paint step; it is the height of each black bar at the
     * top and bottom.
     */
    public static int letterboxHeight;
    public static int letterboxSpeed;
    public static int fadeState;
    public static boolean slideActive;
    public static int moveDirX;
    public static int moveDirY;
    public static boolean isTouched;
    public static int tintColor;
    public static int tintAlpha;
    static int[] soundQueue;
    public static boolean hudVisible;
    private static int[] checkpointIds;
    static boolean hitFlashPending;

    // Runs the current state for one message: 0 enter, 1 update, 2 paint, 3 leave.
    private void handleMessage(int messageId) {
        // Any exception from a state ends the handling of that message and is not rethrown, so the
        // next message still runs.
        try {
            int index = 0;
            switch (currentKey) {
                case 1: {
                    if (messageId == 0) {
                        // Both entries are reset to -1, so cursorIndexes needs at least two
                        // entries.
                        for (; index < 2; index++) {
                            soundQueue[index] = -1;
                        }
                        loadSourceAt("/1", 0, 1);
                        encoding = "UTF-8";
                        uiSprites = new AnimSet[16];
                        hudVisible = false;
                        pendingAction = false;
                        hudEnabled = false;
                        drawFlags = 0;
                        playTime = 0;
                        comboCount = 0;
                        spreadOffset = 0;
                        regionWidth = GameCanvas.screenWidth;
                        regionHeight = GameCanvas.screenHeight;
                        // Only indices 0, 1, 5, 6, 9, 10, 12 and 13 are allocated; every other
                        // index stays null. Effect 0 uses entries 1 to 4 and effect 1 uses entries
                        // 0 to 5, which fit the lengths 5 and 6.
                        effectParams = new int[16][];
                        effectParams[0] = new int[5];
                        resetEffect(0);
                        effectParams[1] = new int[6];
                        resetEffect(1);
                        effectParams[9] = new int[3];
                        resetEffect(9);
                        effectParams[10] = new int[6];
                        resetEffect(10);
                        effectParams[12] = new int[2];
                        resetEffect(12);
                        effectParams[13] = new int[5];
                        resetEffect(13);
                        effectParams[5] = new int[1];
                        resetEffect(5);
                        effectParams[6] = new int[1];
                        resetEffect(6);
                        // The back buffer is the canvas of this offscreen image; state 17 draws
                        // into it instead of the screen whenever a redraw is pending.
                        offscreenImage = BitmapWrapper.createEmpty(regionWidth, regionHeight);
                        backBuffer = offscreenImage.getCanvas();
                        dirtyMask = 0;
                        captureRequested = true;
                        initEnemies();
                        // Cleared only after every buffer and slot above is set up.
                        firstLaunch = false;
                    }
                    if (messageId == 1) {
                        // The first update leaves for state 2 at once, so this state only does
                        // one-time setup.
                        setNextState(2);
                    }
                    // Messages 4 and 5 are handled as well as 0 to 3; they switch the HUD off and
                    // on.
                    if (messageId == 4) {
                        hudEnabled = false;
                    }
                    if (messageId == 5) {
                        hudEnabled = true;
                    }
                    break;
                }

                case 2: {
                    if (messageId == 0) {
                        // The splash sprite is loaded only if it is absent; leaving this state
                        // nulls it, so the next entry loads it again.
                        if (uiSprites[0] == null) {
                            loadSource("/5");
                            uiSprites[0] = createEntity(0, 1, true, true);
                            resetSource();
                        }
                        active = true;

                        loadSourceAt("/1", 0, 1);
                        currentLevel = 0;
                        difficulty = 0;
                        killCount = 0;
                        bonusScore = 0;
                        // A failure to load language settings is ignored, and the state continues
                        // with whatever settings are already in place.
                        try {
                            loadLanguageSettings();
                        } catch (Exception ignored) {
                        }
                    }
                    // Leaves after 5000 ms. Both paths go through state 4 with animOffset 0, and
                    // nextScreen holds the state that comes after it.
                    if (messageId == 1 && elapsedMs > 5000) {
                        if (isSkipping) {
                            nextScreen = 9;
                            animOffset = 0;
                            setNextState(4);
                            saveGameRecord(1);
                        } else {
                            nextScreen = 3;
                            animOffset = 0;
                            setNextState(4);
                        }
                    }
                    if (messageId == 2) {
                        setColor(0);
                        drawAtScreen(0, 0, 240, 320);
                        // 120, 160 is the centre of the 240x320 screen used throughout.
                        uiSprites[0].draw(currentGraphics, 0, 0, 120, 160, 0);
                        uiSprites[0].draw(currentGraphics, 2, 0, 120, 160, 0);
                        ensureHudLoaded();
                    }
                    if (messageId == 3) {
                        killCount = 0;
                        uiSprites[0] = null;
                        currentLevel = 0;
                    }
                    break;
                }

                case 3: {
                    onEvent(messageId);
                    break;
                }

                // State 4 shows a progress bar and then moves on to nextScreen. Screen 17 also
                // shows level text and waits for a key press.
                case 4: {
                    if (messageId == 0) {
                        setSelection(-1, -1, false);
                        confirmPressed = false;
                        dialogOpen = true;
                        killCount = 0;
                        // bonusScore is the divisor of the progress bar: animOffset 0, 1 and 2
                        // give 17, 74 and 4. Any other value leaves bonusScore as it was.
                        switch (animOffset) {
                            case 0:
                                bonusScore = 17;
                                break;
                            case 1:
                                bonusScore = 74;
                                break;
                            case 2:
                                bonusScore = 4;
                                break;
                        }
                        stopAnimation();
                        if (uiSprites[5] != null) uiSprites[5].setPalette(0);
                        if (nextScreen == 17) {
                            // The string id depends on the level: level 0 reads string 238. A null
                            // string becomes empty, so wrapping and drawing always get a string.
                            if ((currentText = getString(237 + currentLevel + 1)) == null) currentText = "";
                            textWidths = uiSprites[5].wrapText(currentText, 210);
                            // 76800 = 240 * 320, one ARGB int per screen pixel. The image is built
                            // with alpha so it can sit over the background.
                            int[] pixels = new int[76800];
                            for (; index < 76800; index++) pixels[index] = -2011421623;
                            fontOutline = BitmapWrapper.createFromPixels(pixels, 240, 320, true);
                        }
                    }
                    if (messageId == 3) {
                        // On leaving, animOffset becomes 3, and the full-screen image is released.
                        animOffset = 3;
                        fontOutline = null;
                    }
                    if (messageId == 1) {
                        // Screen 17 switches only once loading has confirmed and the key is
                        // pressed. nextScreen is set to -1, so the generic switch below does not
                        // fire as well.
                        if (nextScreen == 17 && confirmPressed && hasFlagA(16384 + 32)) {
                            showPanel(20);
                            setNextState(nextScreen);
                            nextScreen = -1;
                        }
                        loadPhase();
                        if (dialogOpen) {
                            if (confirmPressed) {
                                // Every target other than 17 switches as soon as confirmPressed is
                                // set, with no key press needed.
                                if (nextScreen != 17) {
                                    setNextState(nextScreen);
                                    nextScreen = -1;
                                }
                                dialogOpen = false;
                            }
                        }
                    }
                    if (messageId == 2) {
                        if (uiSprites[1] == null || animOffset == 0) {
                            setColor(0);
                            drawAtScreen(0, 0, 240, 320);
                        } else {
                            uiSprites[1].draw(currentGraphics, 1, 0, 120, 160, 0);
                            stopAudioChannel();
                        }
                        // Bar width is killCount out of bonusScore on a 180 px scale, capped at
                        // 180. For example, killCount 37 with bonusScore 74 gives 90 px.
                        int barWidthRaw = killCount * 180 / bonusScore;
                        int barWidth = barWidthRaw > 180 ? 180 : barWidthRaw;
                        if (uiSprites[6] != null) {
                            if (nextScreen == 17) {
                                if (fontOutline != null) currentGraphics.drawImage(fontOutline, 0, 0, 0);
                                uiSprites[5].drawText(currentGraphics, currentText, textWidths, 120, 130, 0, 100, 3);
                                if (confirmPressed) {
                                    if (isBlinking()) StageController.showItem(36 + 2, 0, 1, 0, 0);
                                    // This break leaves the whole case, so the progress bar below
                                    // is not drawn once screen 17 has confirmed.
                                    break;
                                }
                                uiSprites[6].drawString(currentGraphics, getString(36), 120, 270, 3);
                            } else {
                                if (getString(36) != null && !confirmPressed) {
                                    uiSprites[6].drawString(currentGraphics, getString(36), 120, 270, 3);
                                }
                            }
                        }
                        // The outline is 180x6 at (30, 280). The fill is inset by 1 px, and its
                        // width is barWidth - 1.
                        if (nextScreen != -1) {
                            setColor(16777215);
                            drawDotOnScreen(30, 280, 180, 6);
                            setColor(8553088 + 884096);
                            drawAtScreen(30 + 1, 280 + 1, barWidth - 1, 5);
                        }
                    }
                    break;
                }

                case 6: {
                    handleMainMenu(messageId);
                    break;
                }

                case 7: {
                    runLevelMapScreen(messageId);
                    break;
                }

                case 8: {
                    handleStageMenu(messageId);
                    break;
                }

                case 9: {
                    handleSlotSelect(messageId);
                    break;
                }

                case 10: {
                    handleOptionsScreen(messageId);
                    break;
                }

                case 11: {
                    handleContinueScreen(messageId);
                    break;
                }

                case 12: {
                    handleState(messageId);
                    break;
                }

                case 13: {
                    runMenuScreen(messageId);
                    break;
                }

                case 14: {
                    runModeSelectScreen(messageId);
                    break;
                }

                case 15: {
                    handleLoadingScreen(messageId);
                    break;
                }

                case 16: {
                    handleSplashScreen(messageId);
                    break;
                }

                case 17: {
                    if (messageId == 0) {
                        setSelection(-3, -2, false);
                        initEnemies();
                        animOffset = 3;
                        // Checkpoint id lookup uses currentLevel as the index. The reloading flag
                        // is consumed here, so a reload notifies only once.
                        if (levelIndex == 4 || reloading) {
                            int slot = currentLevel;
                            notifyHint(checkpointIds[slot], 1);
                            clearText();
                        }
                        if (reloading) reloading = false;
                        lastLevel = currentLevel;
                        StageController.stageStartIndex[0] = 0;
                    }
                    if (messageId == 1) {
                        // The labelled block lets a dialog skip end this frame's world update
                        // early. The key checks after the block still run.
                        cameraBlock: {
                            if (activeBubble != null) {
                                activeBubble.update();
                                if (hasFlagA(65536) && activeDialog != null && activeDialog.skippable && activeDialog.skipped) {
                                    showPanel(20 - 1);
                                    // Teardown order is dialog first, then bubble, then shared
                                    // bubble sprites, and finally the bubble reference is dropped.
                                    activeDialog.skip();
                                    activeDialog.skipped = true;
                                    activeBubble.release();
                                    SpeechBubble.clearSprites();
                                    activeBubble = null;
                                    break cameraBlock;
                                }
                                // The bubble is dropped as soon as it stops being visible, so it
                                // is not updated again.
                                if (!activeBubble.active) activeBubble = null;
                            }
                            // While shakeTime is positive, the offsets flip sign each frame and
                            // shake around the rest position. After that they are zeroed.
                            // shakeTime only counts down while an offset is nonzero.
                            if (shakeX != 0 || shakeY != 0) {
                                if (shakeTime > 0) {
                                    shakeX = -shakeX;
                                    shakeY = -shakeY;
                                } else {
                                    shakeX = 0;
                                    shakeY = 0;
                                }
                                shakeTime--;
                            }
                            updateCamera();
                            Config2.summonReady = true;
                            // Player sub-updates run in the order 1, 0, 2, and then the bounds are
                            // refreshed. That order must come before the zone test, which reads
                            // hitBox.
                            if (player != null && player.isActive()) {
                                player.updateBounds(1);
                                player.updateBounds(0);
                                player.updateBounds(2);
                                player.updateBounds();
                                isPaused = contains(player.hitBox, viewRect);
                            }
                            if (companion != null && companion.isActive()) {
                                companion.updateBounds(0);
                                companion.updateBounds(1);
                                companion.updateBounds();
                                canAdvance = contains(companion.hitBox, viewRect);
                            }
                            // These per-frame lists are rebuilt from scratch below, so their
                            // counts start at zero every update.
                            effectCount = 0;
                            actorCount = 0;
                            medkitCount = 0;
                            Actor.resetCount();
                            // Compacts activeUnits in place. Units with flag 32768 are released
                            // and their slots nulled. Survivors move down and keep their order.
                            // Then activeCount shrinks to the number kept.
                            if (purgePending) {
                                int kept = 0;
                                for (int i = 0; i < activeCount; i++) {
                                    if ((activeUnits[i].flags & 32768) != 0) {
                                        activeUnits[i].release();
                                        activeUnits[i] = null;
                                    } else {
                                        if (kept != i) {
                                            activeUnits[kept] = activeUnits[i];
                                            activeUnits[i] = null;
                                        }
                                        kept++;
                                    }
                                }
                                activeCount = kept;
                            }
                            purgePending = false;
                            // Reused as a 0/1 flag that records whether some visible unit kept the
                            // phase alive this frame.
                            int kept = 0;
                            for (int i = 0; i < activeCount; i++) {
                                Actor unit = activeUnits[i];
                                unit.updateBounds(3);
                                // Kind-2 units are collected for ticking, up to 30 of them
                                // (indices 0 to 29).
                                if (unit.kind == 2 && medkitCount <= 29) {
                                    insertActor(pickups, unit, medkitCount, medkitCount);
                                    medkitCount++;
                                }
                                if (isVisible(unit)) {
                                    // Only the first qualifying unit per frame can detach its
                                    // ally. If none qualifies, Actor.phase decays by one per frame
                                    // down to 0.
                                    if (Actor.phase > 0 && kept == 0 && (unit.kind == 1 || unit.kind == 27) && unit.isActive() && !Actor.isInactive(unit)) {
                                        if (unit.kind == 1) {
                                            if (unit.isAggressive() && unit.ally != null && unit.ally.getFrameIndex() == 51) {
                                                unit.detach();
                                            }
                                        }
                                        kept = 1;
                                    }
                                    // effectPool is kept sorted by depth, then by posY, both
                                    // ascending, and holds at most 199 entries. A unit goes before
                                    // the first entry it sorts strictly below, so equal keys keep
                                    // their arrival order.
                                    if (effectCount < 199) {
                                        int j = 0;
                                        while (true) {
                                            if (j >= effectCount) {
                                                insertActor(effectPool, unit, effectCount, effectCount);
                                                effectCount++;
                                                break;
                                            }
                                            Actor other = effectPool[j];
                                            if ((unit.depth < other.depth ? 1 : unit.depth == other.depth && unit.posY < other.posY ? 1 : 0) != 0) {
                                                insertActor(effectPool, unit, j, effectCount);
                                                effectCount++;
                                                break;
                                            }
                                            j++;
                                        }
                                    }
                                } else if (unit.kind == 1 && unit.isActive() && !unit.isHidden() && unit.isAggressive()) {
                                    if (Actor.isInactive(unit)) {
                                        unit.detach();
                                    } else {
                                        int offset = Sprite.offsetX(1);
                                        int posY = unit.posY;
                                        // Unit positions are fixed point with 8 fraction bits, so
                                        // the camera is shifted to match: cameraX 100 compares as
                                        // 25600.
                                        if (unit.posX < cameraX << 8) offset += 20; else offset += 180 + 40;
                                        unit.placeCompanion(51, offset << 8, posY);
                                        unit.activate();
                                    }
                                }
                                // The actors list is capped at 449. Kinds 103, 104 with attrs[2]
                                // 6, and 7 with attrs[1] 18 are inserted at the front; all others
                                // are appended.
                                if (canAutoAim(unit) && actorCount < 449) {
                                    if (unit.kind == 103 || (unit.kind == 104 && unit.attrs[2] == 6) || (unit.kind == 7 && unit.attrs[1] == 17 + 1))
                                        insertActor(actors, unit, 0, actorCount);
                                    else insertActor(actors, unit, actorCount, actorCount);
                                    actorCount++;
                                }
                            }
                            if (kept == 0) {
                                if (Actor.phase <= 0) Actor.phase = 0;
                                else Actor.phase--;
                            }
                            // True only while a playing dialog blocks input. Every tick below
                            // receives it.
                            dialogOpen2 = false;
                            if (activeDialog != null) {
                                if (activeDialog.isRunning()) {
                                    activeDialog.update();
                                    if (!activeDialog.allowsInput) dialogOpen2 = true;
                                }
                                // A finished dialog just clears the flags. A skipped dialog is
                                // first stepped until it is done, so its side effects still
                                // happen, and then the display and scores are reset.
                                if (activeDialog.isFinished()) {
                                    activeDialog = null;
                                    clearFlags(16384 + 32);
                                    clearFlags(32768);
                                    clearFlags(65536);
                                } else if (activeDialog.skipped) {
                                    while (!activeDialog.isFinished()) {
                                        activeDialog.update();
                                    }
                                    resetDisplay();
                                    resetScores();
                                    activeDialog = null;
                                    clearFlags(16384 + 32);
                                    clearFlags(32768);
                                    clearFlags(65536);
                                }
                            }
                            for (int i = 0; i < medkitCount; i++) pickups[i].update(dialogOpen2);
                            for (int i = 0; i < actorCount; i++) {
                                // Actors with flag 128 queue a command by their list index instead
                                // of ticking this frame.
                                if ((actors[i].flags & 128) != 0) Actor.pushCommand(i);
                                else actors[i].update(dialogOpen2);
                            }
                            if (player != null) {
                                player.update(dialogOpen2);
                                if (player.carriedUnit != null) player.carriedUnit.update(dialogOpen2);
                            }
                            if (flashActive || strobeActive) {
                                // Effect 0 moves value [2] toward target [1] at [4] per ms. Its
                                // state [3] is 0 while rising, 1 once it reaches the target, 2
                                // while falling, and 3 when done. For example, a rate of 2 over a
                                // 16 ms frame adds 32. Its flag is cleared only when it finishes
                                // falling.
                                int frameTime = frameDelta;
                                if (isFlagSet(0)) {
                                    int value = effectParams[0][2];
                                    if (effectParams[0][3] == 0) {
                                        if (value < effectParams[0][1]) {
                                            int next = value + effectParams[0][4] * frameTime;
                                            if (next >= effectParams[0][1]) {
                                                next = effectParams[0][1];
                                                effectParams[0][3] = 1;
                                            }
                                            effectParams[0][2] = next;
                                        }
                                    } else if (effectParams[0][3] == 2) {
                                        if (value > 0) {
                                            int next = value - effectParams[0][4] * frameTime;
                                            if (next <= 0) {
                                                effectParams[0][3] = 3;
                                                clearFlag(0);
                                                next = 0;
                                            }
                                            effectParams[0][2] = next;
                                        }
                                    }
                                }
                                if (isFlagSet(1)) {
                                    // A positive [5] counts down frames that force a redraw. A
                                    // negative [5] forces a redraw every frame without counting.
                                    if (effectParams[1][5] != 0) {
                                        if (effectParams[1][5] > 0) effectParams[1][5]--;
                                        setRedrawPending();
                                    }
                                    // Effect 1 works like effect 0 with value [1], target [0],
                                    // state [2] and rate [3]. It clears its flag at both ends.
                                    int value = effectParams[1][1];
                                    if (effectParams[1][2] == 0) {
                                        if (value < effectParams[1][0]) {
                                            int next = value + effectParams[1][3] * frameTime;
                                            if (next >= effectParams[1][0]) {
                                                next = effectParams[1][0];
                                                effectParams[1][2] = 1;
                                                clearFlag(1);
                                            }
                                            effectParams[1][1] = next;
                                        }
                                    } else if (effectParams[1][2] == 2) {
                                        if (value > 0) {
                                            int next = value - effectParams[1][3] * frameTime;
                                            if (next <= 0) {
                                                effectParams[1][2] = 3;
                                                clearFlag(1);
                                                next = 0;
                                            }
                                            effectParams[1][1] = next;
                                        }
                                    }
                                }
                                // While a redraw is pending, drawing goes to the offscreen buffer
                                // instead of the screen.
                                if (isRedrawPending()) currentGraphics = backBuffer;
                                playTime += frameTime;
                            }
                            // Mode 1 counts flashCounter down to 0 and then returns to mode 0.
                            // Mode 2 counts up and holds at 16.
                            switch (flashMode) {
                                case 0:
                                    break;
                                case 1:
                                    if (--flashCounter <= 0) {
                                        flashCounter = 0;
                                        flashMode = 0;
                                    }
                                    break;
                                case 2:
                                    if (++flashCounter >= 16) flashCounter = 16;
                                    break;
                            }
                        }
                        // && binds tighter than ||, so this is the key press, or else frameReady
                        // together with the HUD being off. Either one opens state 12.
                        if (hasFlagA(32768) || frameReady && !hudEnabled) {
                            showPanel(20);
                            hudEnabled = true;
                            setRedrawPending();
                            setNextState(12);
                        }
                        if (hasFlagA(65536) && companion != null && companion.isActive() && companion.state != 4
                                && (companion.escort == null || companion.escort.ready) && activeBubble == null
                                && ambientPlayer != null && companion.mounted) {
                            if (companion.mounted) {
                                // Dismounting is started only once, with no order pending. Any
                                // escort is disposed before the companion is reset.
                                if (!companion.leaving && companion.pendingOrder == null) {
                                    if (companion.escort != null) {
                                        companion.escort.release();
                                        companion.escort = null;
                                    }
                                    companion.leaving = true;
                                    companion.pendingOrder = null;
                                    companion.state = 0;
                                    companion.following = false;
                                    ambientPlayer.setAnimation(22 + 1, 1);
                                }
                            } else if (companion.escort == null && !companion.leaving) {
                                companion.following = !companion.following;
                                companion.target = null;
                                if (companion.following) ambientPlayer.setAnimation(27, 1);
                                else ambientPlayer.setAnimation(27 - 5, 1);
                            }
                        }
                        if (activeDialog == null) {
                            // Capping each frame at 100 ms keeps a stall from adding a large jump
                            // to counters[0].
                            counters[0] += minOf(frameDelta, 100);
                        }
                    }
                    if (messageId == 2) {
                        setClipOnScreen(0, 0, 240, 320);
                        // All three layers update before actors are sorted and drawn. Menu-themed
                        // levels draw layer 0 directly. Other levels pass layer 0 a null painter
                        // and then draw layer 1.
                        for (int i = 0; i < 3; i++) Sprite.updateLayer(i);
                        Actor.sortAndDraw();
                        if (isMenuState(levelGroups[currentLevel])) {
                            Sprite.drawLayer(currentGraphics, 0);
                        } else {
                            Sprite.drawLayer(null, 0);
                            Sprite.drawLayer(currentGraphics, 1);
                        }
                        // Drawn in the sorted order built during the update, so entries later in
                        // the list paint over earlier ones.
                        for (int i = 0; i < effectCount; i++) effectPool[i].draw(currentGraphics);
                        bannerBlock:
                        {
                            if (player.state == 11) {
                                if (player.carriedUnit != null && (player.carriedUnit.state == 2 || player.carriedUnit.state == 3)) {
                                    if (bannerAnim == null) {
                                        bannerAnim = new Sprite(digitFonts[14], decodeBit(player.carriedUnit.attrs[5]), scaledOffset(player.carriedUnit.attrs[6]));
                                        bannerAnim.setAnimation(9, 1);
                                        lastBannerIndex = -1;
                                    } else {
                                        bannerAnim.setAnimation(9, 1);
                                        bannerAnim.setPosition(decodeBit(player.carriedUnit.attrs[5]), scaledOffset(player.carriedUnit.attrs[6]));
                                    }
                                    bannerAnim.update(frameDelta);
                                    bannerAnim.paint();
                                }
                            } else {
                                Actor target = player.currentEntity;
                                // Decremented before the early exits below, so it keeps running
                                // down while the banner is hidden.
                                bannerTimer--;
                                if (activeDialog != null) break bannerBlock;
                                if (player.isInVehicle() && player.vehicleSlot != -1) break bannerBlock;
                                if (target == null) {
                                    lastBannerIndex = -1;
                                } else {
                                    if (bannerAnim == null) {
                                        bannerAnim = new Sprite(digitFonts[14], decodeBit(target.posX), scaledOffset(target.posY));
                                        bannerAnim.setAnimation(7, 1);
                                        lastBannerIndex = -1;
                                    }
                                    // A new target restarts the intro animation (7 for kind 11, 10
                                    // otherwise). Once that finishes, the matching loop animation
                                    // (8 or 11) plays.
                                    if (lastBannerIndex != target.debugId) {
                                        lastBannerIndex = target.debugId;
                                        if (target.kind == 11) bannerAnim.setAnimation(7, 1);
                                        else bannerAnim.setAnimation(10, 1);
                                    } else if (bannerAnim.isAnimDone()) {
                                        if (target.kind == 11) bannerAnim.setAnimation(8, -1);
                                        else bannerAnim.setAnimation(11, -1);
                                    }
                                    if (player.state != 3) {
                                        bannerAnim.update(frameDelta);
                                    }
                                    int textX = decodeBit(target.posX);
                                    int textY = scaledOffset(target.posY);
                                    if (target.kind == 11) {
                                        if (target.attrs[2] > 0 && target.attrs[2] != 100) {
                                            textY = target.attrs[2] * 0 / 100 + textY;
                                        }
                                    } else if (target.kind == 1) {
                                        if (target.state == 37 || target.state == 36 || target.state == 34 || target.state == 35) {
                                            break bannerBlock;
                                        }
                                        if (player.isInVehicle()) {
                                            bannerAnim.setAnimation(27, -1);
                                        } else if (player.isOnLadder()) {
                                            bannerAnim.setAnimation(11, -1);
                                        } else if (player.isArmed()) {
                                            bannerAnim.setAnimation(29, -1);
                                        } else {
                                            bannerAnim.setAnimation(28, -1);
                                        }
                                        // When animation 28 shows while bannerTimer is still
                                        // non-negative and the key is not held, it is held on its
                                        // middle frame.
                                        if (bannerAnim.animId == 28 && bannerTimer >= 0 && !hasFlagB(16384 + 32)) {
                                            bannerAnim.setFrame(bannerAnim.getFrameCount() / 2);
                                        }
                                        if (target.state == 40) {
                                            textX = target.isFacingLeft() ? textX + 45 : textX - 45;
                                            textY += 25;
                                        }
                                        // A scale in attrs[11] other than 0 or 100 scales the
                                        // offsets. For example, 50 gives 1 px sideways, and -22 px
                                        // vertically (-35 in a vehicle); Java division truncates
                                        // toward zero.
                                        if (target.attrs[11] > 0 && target.attrs[11] != 100) {
                                            if (target.isFacingLeft()) textX -= target.attrs[11] * 3 / 100;
                                            else textX = target.attrs[11] * 3 / 100 + textX;
                                            if (player.isInVehicle()) textY += target.attrs[11] * -70 / 100;
                                            else textY += target.attrs[11] * -45 / 100;
                                        } else {
                                            if (target.isFacingLeft()) textX -= 3;
                                            else textX += 3;
                                            if (target.isCrouching()) textX -= 45 * 2 / 5;
                                            if (player.isInVehicle()) textY -= 70;
                                            else if (player.isOnLadder()) textY = scaledOffset(target.hitBox[1]) + 15;
                                            else textY -= 45;
                                        }
                                    } else if (target.kind == 19) {
                                        textY -= 35;
                                    } else if (target.kind == 22) {
                                        if (target.getFrameIndex() != 6 && target.getFrameIndex() != 20 && !target.isDown()) {
                                            bannerAnim.setAnimation(12, -1);
                                            // For example, attrs[19] = 50 lifts the banner by 10
                                            // px; 0 or less uses a flat -20.
                                            textY = (target.attrs[19] > 0 ? target.attrs[19] * -20 / 100 : -20) + textY;
                                        } else {
                                            bannerAnim.setAnimation(11, -1);
                                            int fallback = target.isDown() ? -10 : -10;
                                            textY = (target.attrs[19] > 0 ? target.attrs[19] * -10 / 100 : fallback) + textY;
                                        }
                                    } else if (target.kind == 21) {
                                        textY -= 10;
                                    } else if (target.kind == 12) {
                                    } else {
                                        // Kinds 27 and 31 are lifted by 25 and 45 px. Any other
                                        // unlisted kind shows no banner this frame.
                                        if (target.kind == 27) textY -= 25;
                                        else if (target.kind == 31) textY -= 45;
                                        else break bannerBlock;
                                    }
                                    bannerAnim.setPosition(textX, textY);
                                    // A kind-11 target is drawn only once bannerShown is set.
                                    // Drawing clears bannerShown again.
                                    if (player.equippedItem != -1 && (target.kind != 11 || bannerShown)) {
                                        bannerShown = false;
                                        bannerAnim.paint();
                                    }
                                    // Recomputed on every frame that has a target. It is true only
                                    // while the banner shows frame 85 or 86.
                                    Actor.aimLocked = false;
                                    if (bannerAnim.getFrame() == 86 || bannerAnim.getFrame() == 85) {
                                        Actor.aimLocked = true;
                                    }
                                }
                            }
                        }
                        if (companion != null && companion.isActive()) {
                            CombatAi camera = companion;
                            if (camera.timer > 0) {
                                uiSprites[5].setPalette(3);
                                // The timer is in ms and shown as whole seconds: 2500 shows 2.
                                uiSprites[5].drawString(currentGraphics, Integer.toString(camera.timer / 1000), 211, 50, 3);
                            }
                        }
                        if (currentKey == 17) {
                            if (player != null) {
                                if (player.cursorSprite != null && player.cursorSprite.animSet == digitFonts[14]) {
                                    player.cursorSprite.paint();
                                }
                            }
                            if (player.state == 18) {
                                if (player.timerMode == 3) {
                                    Config2 player = GameWorld.player;
                                    CanvasPainter painter = currentGraphics;
                                    int j = player.countdown;
                                    int i = j / 1000;
                                    j = player.countdown / 100 % 10;
                                    int k2 = player.countdown / 10 % 10;
                                    // Countdown ms shown as seconds, tenths and hundredths: 12345
                                    // gives "12 . 34".
                                    String s = new StringBuffer().append(i).append(" . ").append(j).append(k2).toString();
                                    int x = decodeBit(player.markerX);
                                    int y = scaledOffset(player.markerY);
                                    uiSprites[6].drawString(painter, s, x, y - 45 + 5, 17);
                                }
                            }
                            if (flashActive) {
                                CanvasPainter painter = currentGraphics;
                                if ((drawFlags & 1) != 0) drawScreenFlash(painter, AnimSet.createFlashSet((int[]) null));
                            }
                            if (strobeActive) {
                                // A strobe lasts 8 steps and then resets. Each step uses
                                // strobePattern[flashStep] masked with strobeMask.
                                if (++flashStep >= 8) {
                                    resetMenu();
                                    resetFlags();
                                } else {
                                    CanvasPainter painter = currentGraphics;
                                    int i3 = strobePattern[flashStep] & strobeMask;
                                    if ((drawFlags & 16) != 0) drawScreenFlash(painter, i3, AnimSet.createFlashSet((int[]) null));
                                }
                            } else {
                                // A plain flash lasts flashDuration painted frames.
                                if (flashActive && ++flashStep >= flashDuration) {
                                    resetFlags();
                                }
                            }
                            CanvasPainter painter = currentGraphics;
                            // The slide moves 40 px per frame, left when touched and right
                            // otherwise. It stops once |x| exceeds 428: from 0 that takes 11
                            // frames (440).
                            if (player != null && slideActive) {
                                int dir, x;
                                if (isTouched) {
                                    dir = 1;
                                    x = moveDirX;
                                    x -= 40;
                                    moveDirX = x;
                                } else {
                                    dir = 0;
                                    x = moveDirX;
                                    x += 40;
                                    moveDirX = x;
                                }
                                int disX = absValue(x);
                                if (disX > 420 + 8) {
                                    slideActive = false;
                                }
                                if (digitFonts[24] != null) digitFonts[24].draw(painter, 4, 0, x, moveDirY, dir);
                            }
                            if (weatherEnabled) {
                                if (tileTypes[currentLevel] == 1) {
                                    if (snowing || snowTimer > 0) drawSnowParticles(currentGraphics, -1);
                                } else if (tileTypes[currentLevel] == 3) {
                                    AnimSet fontA = digitFonts[52];
                                    if (ambientSprite == null) {
                                        ambientSprite = new Sprite(fontA, 0, 0);
                                        ambientSprite.setAnimation(0, -1);
                                    }
                                    ambientSprite.update(frameDelta);
                                    ambientSprite.paint();
                                }
                            }
                            // State 38 draws black bars 75 px tall at the top and from y 245 to
                            // the bottom (245 + 75 = 320).
                            if (player.state == 38) {
                                CanvasPainter panel = currentGraphics;
                                panel.setColor(0);
                                panel.fillRect(0, 0, 240, 75);
                                panel.fillRect(0, 240 + 5, 240, 75);

                                if (bossSprite == null) {
                                    bossSprite = new Sprite(digitFonts[37], 0, 0);
                                } else if (bossSprite.animSet != digitFonts[37]) {
                                    bossSprite.setAnimSet(digitFonts[37]);
                                }
                                bossSprite.setAnimation(1, -1);
                                bossSprite.update(frameDelta);
                                bossSprite.setPosition(240 / 2, 320 / 2);
                                bossSprite.paint();

                                if (effectPlayer == null) {
                                    effectPlayer = new Sprite(digitFonts[37], 0, 0);
                                }
                                int frame = 8;
                                // grabTimer picks the effect frame: 0 or below gives 8, 1 to 27
                                // gives 9, and 28 or more gives 10.
                                if (Config2.grabTimer > 0 && Config2.grabTimer < 28) {
                                    frame = 8 + 1;
                                } else if (Config2.grabTimer >= 28) {
                                    frame = 8 + 2;
                                }
                                effectPlayer.setAnimation(frame, -1);
                                effectPlayer.update(frameDelta);
                                effectPlayer.setPosition(240 / 2, 320 / 2);
                                effectPlayer.paint();

                                if ((!dialogOpen2 &&
                                        (activeBubble == null ||
                                                activeBubble != null && !activeBubble.isFinished()) &&
                                        getTextCursor() != 8)) {
                                    // Each arrow is drawn only while the camera can still move
                                    // that way within the bounds rectangle.
                                    if (cameraX > boundsMinX) {
                                        int fi = Config2.grabTimer >= 28 ? 13 : 3 + 1;
                                        bossSprite.animSet.draw(panel, fi, 0, 240 / 2, 320 / 2, 0);
                                    }
                                    if (cameraX < boundsMaxX) {
                                        int fi = Config2.grabTimer >= 28 ? 14 : 5;
                                        bossSprite.animSet.draw(panel, fi, 0, 240 / 2, 320 / 2, 0);
                                    }
                                    if (cameraY > boundsMinY) {
                                        int fi = Config2.grabTimer >= 28 ? 11 : 1 + 1;
                                        bossSprite.animSet.draw(panel, fi, 0, 240 / 2, 320 / 2, 0);
                                    }
                                    if (cameraY < boundsMaxY) {
                                        int fi = Config2.grabTimer >= 28 ? 12 : 2 + 1;
                                        bossSprite.animSet.draw(panel, fi, 0, 240 / 2, 320 / 2, 0);
                                    }
                                    // The hint shows while blinkTimer is below 32. Otherwise
                                    // blinkTimer is set back to 0; it is not advanced here.
                                    if (blinkTimer < 32) {
                                        if (player.vehicleSlot == -1 || Config2.grabTimer >= 28) {
                                            int fi;
                                            if (player.vehicleSlot != -1) fi = 234 + 2;
                                            else fi = 232 + 2;
                                            uiSprites[5].setPalette(0);
                                            if (player.vehicleSlot == -1) {
                                                digitFonts[8].draw(
                                                        panel,
                                                        85 + 2,
                                                        0,
                                                        measureText(getString(233)) + 90 + 10,
                                                        320 - 65,
                                                        0);
                                                uiSprites[5].drawString(
                                                        panel,
                                                        getString(233),
                                                        90,
                                                        320 - 65,
                                                        20);
                                            }

                                            uiSprites[5].drawText(
                                                    panel,
                                                    getString(fi),
                                                    uiSprites[5].wrapText(getString(fi), 150),
                                                    240 / 2,
                                                    320 - 45,
                                                    0,
                                                    3 + 1,
                                                    15 + 2);
                                        }
                                    } else blinkTimer = 0;
                                }
                            } else if (letterboxHeight <= 0 && flashMode == 0 && activeBubble == null) {
                                CanvasPainter panel = currentGraphics;
                                AnimSet fontA = digitFonts[19];
                                AnimSet fontB = digitFonts[54 + 1];

                                if (gaugeAnim == null) {
                                    gaugeAnim = new Sprite(fontA, 0, 0);
                                    gaugeAnim.setAnimation(30 + 1, -1);
                                }
                                fontB.draw(panel, 0, 0, 240 / 2, 320 / 2, 0);

                                fontA.draw(panel, 0, 0, 240 / 2, 320 / 2, 0);
                                gaugeAnim.setPosition(240 / 2, 320 / 2);
                                gaugeAnim.update(frameDelta);
                                gaugeAnim.paint();
                                // The clip's x follows attrs[2] / attrs[1] across 69 px starting
                                // at 31: a full ratio gives x 100, and 0 gives x 31. attrs[1] must
                                // be nonzero.
                                setClipOnScreen(
                                        player.attrs[2] * 69 / player.attrs[1] + 31,
                                        9,
                                        69,
                                        13);
                                fontA.draw(panel, 29 + 1, 0, 240 / 2, 320 / 2, 0);
                                setClipOnScreen(0, 0, 240, 320);

                                uiSprites[5].setPalette(0);
                                fontB.draw(panel, 1, 0, 240 / 2, 320 / 2, 0);
                                fontA.draw(panel, 1, 0, 240 / 2, 320 / 2, 0);
                                fontA.draw(panel, 8, 0, 240 / 2, 320 / 2, 0);

                                drawNumber(panel, player.attrs[11], 218, 26 + 1);

                                if (player.equippedItem != -1) {
                                    if (overlaySprite != null) {
                                        if (overlaySprite.isAnimDone()) {
                                            overlaySprite = null;
                                        } else {
                                            overlaySprite.setPosition(240 / 2, 320 / 2);
                                            overlaySprite.update(frameDelta);
                                            overlaySprite.paint();
                                        }
                                    }
                                    if (overlaySprite == null) {
                                        // itemIcons holds 7 entries per item, and this picks the
                                        // sixth: item 2 reads index 19.
                                        fontA.draw(
                                                panel,
                                                Config2.itemIcons[player.equippedItem * 7 + 6 - 1],
                                                0,
                                                240 / 2,
                                                320 / 2,
                                                0);
                                        if (player.attrs[9] == 0) {
                                            if (player.attrs[10] == 0) {
                                                if (isBlinking()) {
                                                    fontA.draw(panel, 65 + 2, 0, 240 / 2, 320 / 2, 0);
                                                }
                                            }
                                        }
                                    }
                                }
                                // When an item is equipped and both counts are 0, the counts blink
                                // with isBlinking(). An attrs[10] of -1 draws an icon instead of a
                                // number.
                                if (player.equippedItem == -1
                                        || player.attrs[9] != 0
                                        || player.attrs[10] != 0
                                        || isBlinking()) {
                                    drawNumber(panel, player.attrs[9], 160 + 2, 13 + 2);
                                    if (player.attrs[10] == -1) {
                                        fontA.draw(panel, 9 + 1, 0, 175 + 2, 15, 0);
                                    } else {
                                        drawNumber(panel, player.attrs[10], 175 + 2, 13 + 2);
                                    }
                                }
                                fontA.draw(panel, 20 + 1, 0, 171 + 1, 13 + 2, 0);
                                if (player.keyItem != -1) fontA.draw(panel, 52 + 2, 0, 240 / 2, 320 / 2, 0);

                                Config2 player = GameWorld.player;
                                // summonReady is set true on every update, so the other four
                                // conditions decide whether the gauge is shown.
                                boolean entityB =
                                        Config2.summonReady
                                                && !player.isInVehicle()
                                                && !isSpecialMode()
                                                && currentLevel != 6
                                                && !player.isOnLadder();

                                if (entityB) {
                                    fontB.draw(panel, 6 + 1, 0, 240 / 2, 320 / 2, 0);
                                    fontA.draw(panel, 58 + 1, 0, 240 / 2, 320 / 2, 0);
                                    digitFonts[16].draw(panel, 14, 0, 55, 314, 0);

                                    // The width scales attrs[19] on a 10-step range: 10 gives 99
                                    // px. At 10 or more the fill frame alternates on even frames.
                                    setClipOnScreen(
                                            76,
                                            307 + 1,
                                            player.attrs[19] * 99 / 10,
                                            5);

                                    if (player.attrs[19] >= 10 && frameCount % 2 == 0) {
                                        fontA.draw(panel, 60 + 1, 0, 240 / 2, 320 / 2, 0);
                                    } else {
                                        fontA.draw(panel, 59 + 1, 0, 240 / 2, 320 / 2, 0);
                                    }
                                    setClipOnScreen(0, 0, 240, 320);
                                    // The backdrop sprite is created when attrs[19] reaches 10 and
                                    // dropped when it falls below 10.
                                    if (backdropLayer != null) {
                                        if (player.attrs[19] < 10) {
                                            backdropLayer = null;
                                        } else {
                                            backdropLayer.setPosition(240 / 2, 320 / 2);
                                            backdropLayer.update(frameDelta);
                                            backdropLayer.paint();
                                        }
                                    } else {
                                        if (player.attrs[19] >= 10) {
                                            backdropLayer = new Sprite(digitFonts[19], 0, 0);
                                            backdropLayer.setAnimation(65 + 1, -1);
                                        }
                                    }
                                }
                            }
                            CanvasPainter painter2 = currentGraphics;
                            if (tintAlpha > 0) {
                                // Alpha goes in the top byte, so tintAlpha must be 0 to 255 and
                                // tintColor must leave its top byte clear.
                                setAlphaColor(tintColor | tintAlpha << 24);
                                drawAt(painter2, 0, 0, 240, 320);
                            }
                            if (damageFlash > 0) {
                                currentGraphics.setClipRegion(0, 0, 240, 320);

                                // Steps 60, 50, 40, 30, 20, 10 and then wraps back to 60. The
                                // alpha is fpsLimit * 255 / 100, so 60 gives 153.
                                if ((fpsLimit -= 10) <= 0) {
                                    fpsLimit = 60;
                                }
                                setAlphaColor(
                                        fpsLimit * 255 / 100 << 24
                                                | 16711680);

                                currentGraphics.setColor(16711680 - 5242880);
                                // Four 3 px border strips. The top and bottom strips are inset by
                                // 3 px so they do not overlap the side strips.
                                currentGraphics.fillRect(0 + 3, 0, 240 - 2 * 3, 3);
                                currentGraphics.fillRect(0 + 3, 320 - 3, 240 - 2 * 3, 3);
                                currentGraphics.fillRect(0, 0, 3, 320);
                                currentGraphics.fillRect(240 - 3, 0, 3, 320);

                                damageFlash--;
                            }
                            // letterboxSpeed is added every frame and the result is clamped to 0
                            // to 32. A negative speed retracts the bars.
                            if ((letterboxHeight += letterboxSpeed) <= 0) {
                                letterboxHeight = 0;
                            } else {
                                if (letterboxHeight >= 32) letterboxHeight = 32;

                                setColor(0);
                                drawAtScreen(0, 0, 240, letterboxHeight);
                                drawAtScreen(0, 320 - letterboxHeight, 240, letterboxHeight);
                            }
                            drawLetterbox(currentGraphics);
                            if (activeBubble != null) activeBubble.render();
                            drawMessage();
                        }
                        if (player != null && player.scoping) {
                            getOverlayGraphics().setColor(0);
                            getOverlayGraphics().fillRect(0, 0, 240, 320);
                            paintSightArea(getOverlayGraphics(), getOffscreenImage(), 240 / 2, 320 / 2);
                            clearFlag(4);
                            if (player.vehicleSlot == -1) {
                                drawAnimatedSprite(1 - 1);
                                drawStatusText();
                            }
                        }
                        drawBanners(currentGraphics);
                        drawUnits();
                        drawSubtitle(currentGraphics);
                        if (activeDialog != null) {
                            CanvasPainter painter = currentGraphics;
                            activeDialog.paint(painter);
                        }
                        if (fadeState != 0) drawFade(currentGraphics);
                        // Waits until a redraw is pending, then finishes the capture before
                        // switching to queuedState.
                        if (exitPending && isRedrawPending()) {
                            finishCapture();
                            setNextState(queuedState);
                        }
                        // The flag is consumed every frame, so the overlay appears at most once,
                        // and only if that frame is in the blink phase.
                        if (hitFlashPending) {
                            if (isBlinking()) {
                                setAlphaColor(1157562368);
                                drawAt(currentGraphics, 0, 0, 240, 320);
                            }
                            hitFlashPending = false;
                        }
                        if (dimmed) {
                            // Integer.MIN_VALUE as ARGB is black with alpha 128, a half-strength
                            // dim over the whole screen.
                            setAlphaColor(Integer.MIN_VALUE);
                            drawAt(currentGraphics, 0, 0, 240, 320);
                        }
                        drawScorePopups(getOverlayGraphics());
                        drawLoadingBar();
                        drawPauseDialog();
                    }
                    // Messages 4 and 5 switch the HUD off and on, as they do in state 1.
                    if (messageId == 4) hudEnabled = false;
                    if (messageId == 5) hudEnabled = true;
                    break;
                }

                case 18: {
                    handleBriefingScreen(messageId);
                    break;
                }

                case 19: {
                    runSummaryScreen(messageId);
                    break;
                }

                case 20: {
                    runPhase(messageId);
                    break;
                }

                case 21: {
                    runResultsScreen(messageId);
                    break;
                }

                // An unknown state does nothing for any message.
                default: {
                    StringBuffer stringBuffer = new StringBuffer("State [");
                    stringBuffer.append(currentKey).append("] is undefined. Message sent was: ")
                            .append(messageId);
                    break;
                }
            }
        } catch (Exception exception) {
            StringBuffer stringbuffer = new StringBuffer("Exception from StateMachine messageID[");
            stringbuffer.append(messageId).append("] and stateID[").append(currentKey).append("]");
        }
    }
    static int[] bufferC;
    static int bufferX, bufferY, offsetX, offsetY;
    private static int[] softKeyCodes = {303, 106, 73, 45, 79, 80, 82};
    private static int[] keyMapC = {34, 35};
    private static int[] listKeyCodes = {58, 59, 60};
    public static byte[] languageData;
    // The two hidden key sequences of the main menu. Their values are lost; zero matches no key.
    private static int[] levelOffsets = new int[5];
    private static int[] sequenceA = new int[6];
    private static int[] slotTable;
    static int[] levelProgress;
    public static int flagBits, selectedIndex;
    static boolean isPending;
    public static int frameCounter;
    // The language the record stores; 0 (EN), the language selectedLanguage starts in.
    public static int selectedItem = 0;
    public static boolean levelCleared;

    /**
     * Builds the sprite for resId into digitFonts on first use. It proceeds when slotTable holds 1
     * for the id, when the id is in the always-load list, or when the level rules below allow it.
     * Otherwise it returns without touching digitFonts. Once digitFonts[resId] is non-null, the
     * build switch never runs again for that id.
     */
    private static void ensureSpriteLoaded(int resId) {
        int flag = slotTable[resId];
        if (flag != 1) {
            int cat = 0;

            // Ids in either group load whatever slotTable or the level says.
            switch(resId) {
                case 11:
                case 14:
                case 18:
                case 19:
                case 20:
                case 21:
                case 34:
                case 36:
                case 52:
                case 55:
                    cat = 1;
                    break;
                case 6:
                case 7:
                case 8:
                case 16:
                case 17:
                    cat = 1;
                    break;
                default:
                    cat = 0;
            }

            if (cat == 0) {
                int sub = 0;

                // 37 and 38 load only on levels 0, 1, 6 and 9, 50 only on level 0, and 23 and 24
                // always. Any other id leaves sub at 0 and is skipped.
                switch(resId) {
                    case 37:
                    case 38:
                        sub = 0;
                        if (currentLevel != 0 && currentLevel != 1 && currentLevel != 9 && currentLevel != 6) {
                            sub = 0;
                        } else {
                            sub = 1;
                        }
                        break;
                    case 50:
                        sub = currentLevel == 0 ? 1 : 0;
                        break;
                    case 23:
                    case 24:
                        sub = 1;
                }

                if (sub == 0) {
                    return;
                }
            }
        }

        // The placeholder is replaced by buildSprite in every case except 38, which keeps it so
        // the null check blocks a second render.
        if (digitFonts[resId] == null) {
            digitFonts[resId] = new AnimSet();
            int flip;
            switch (resId) {
                case 0:
                case 1:
                case 50:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    if (resId == 1) {
                        digitFonts[resId].setParam(4, 128);
                        digitFonts[resId].setParam(9, 128);
                    } else {
                        flip = 128;
                        digitFonts[resId].setParam(3, flip);
                    }
                    break;
                case 5:
                case 8:
                case 9:
                case 14:
                case 16:
                case 21:
                case 31:
                case 42:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    break;
                case 6:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    digitFonts[resId].setOption(0, 0);
                    flip = 128;
                    digitFonts[resId].setParam(0, flip);
                    break;
                case 10:
                case 23:
                    digitFonts[resId] = buildSprite(resId, 1, 3, 1);
                    break;
                case 12:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    digitFonts[resId].setOption(1, 2);
                    digitFonts[resId].setOption(3, 2);
                    digitFonts[resId].setParam(1, 216);
                    digitFonts[resId].setParam(3, 216);
                    break;
                case 19:
                case 46:
                    digitFonts[resId] = buildSprite(resId, 1, 0, 0);
                    break;
                case 22:
                case 35:
                    digitFonts[resId] = buildSprite(resId, 1, 1, 140);
                    break;
                case 24:
                case 32:
                case 41:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    flip = 128;
                    digitFonts[resId].setParam(1, flip);
                    break;
                case 26:
                case 36:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    digitFonts[resId].setOption(0, 1);
                    break;
                case 27:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    flip = 128;
                    digitFonts[resId].setParam(3, flip);
                    break;
                case 37:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    digitFonts[resId].setParam(2, 168);
                    break;
                case 38:
                    // Renders the first frame, scaled when needed, and keeps its pixels in bufferC
                    AnimSet anim = buildSprite(resId, 1, 0, 0);
                    int origHx = anim.pivotY;
                    int rawW = anim.getModuleWidth(0);
                    int rawH = anim.getModuleHeight(0);
                    int scaleX = 100;
                    int scaleY = 100;
                    // When flag 13 is set, the size follows the canvas scale in percent,
                    // truncated. For example, an 80-pixel frame at scale 150 becomes 120.
                    if (GameCanvas.isFlagSet(13)) {
                        scaleX = GameCanvas.getScaleX();
                        scaleY = GameCanvas.getScaleY();
                        rawW = rawW * scaleX / 100;
                        rawH = rawH * scaleY / 100;
                    }

                    BitmapWrapper rendered = null;
                    if (rawW != 0 && rawH != 0) {
                        int[] pixels = anim.decodeImage(0, origHx, null);
                        if (pixels == null) {
                            rendered = null;
                        } else {
                            boolean hasAlpha = AnimSet.hasAlpha;
                            rendered = BitmapWrapper.createFromPixels(pixels, rawW, rawH, hasAlpha);
                        }
                    }

                    int w = rendered.getWidth();
                    int h = rendered.getHeight();
                    bufferX = w;
                    bufferY = h;
                    // Two thirds of the rendered size: a 90 by 60 bitmap gives 60 and 40.
                    offsetX = w * 100 / 150;
                    offsetY = h * 100 / 150;
                    // bufferC holds w * h pixels row by row, with bufferX as the row length.
                    bufferC = new int[w * h];
                    rendered.readPixels(bufferC, 0, w, 0, 0, w, h);
                    AnimSet.flushState();
                    break;
                case 44:
                    digitFonts[resId] = buildSprite(resId, 3, 0, 0);
                    break;
                case 47:
                    digitFonts[resId] = buildSprite(resId, 0, 0, 0);
                    digitFonts[resId].setOption(0, 2);
                    digitFonts[resId].setOption(1, 2);
                    digitFonts[resId].setClip(0, 0, -1, -1);
                    digitFonts[resId].setClip(1, 0, -1, -1);
                    digitFonts[resId].commit();
                    break;
                case 55:
                    digitFonts[resId] = buildSprite(resId, 1, 1, 172);
                    break;
                default:
                    digitFonts[resId] = buildSprite(resId, 1, 0, 0);
                    break;
            }

        }
    }

    /**
     * Draws stage 2 with command param (2, 1) set to typeId for that one draw. The old value goes
     * back after drawAll so later draws of the stage see it unchanged; the restore must come after
     * the draw.
     */
    private static void resetSoftKeyState(int typeId) {
        short saved = StageController.getCommandParam(2, 1);
        StageController.setScriptValue(2, 1, (short)typeId);
        StageController.drawAll(2, 0, 0);
        StageController.setScriptValue(2, 1, saved);
    }

    /**
     * Writes selected fields into languageData, then stores the whole buffer as record "MC2". Byte
     * 0 is set to 1 only by mode 0. Byte 1 is gameOver4, 2 is difficulty2, 3 is bonusUnlocked and
     * 4 is gameOver. The short at 5 is currentLevel and the short at 7 is the progress of the
     * highest unlocked level. Byte 9 is selectedItem and byte 10 is isSkipping. Mode 1 writes
     * settings only, modes 2 and 3 write progress only, and any other mode saves the buffer as it
     * stands.
     */
    private static void saveGameRecord(int mode) {
        switch (mode) {
            case 0:
                GameCanvas.writeByte(languageData, 0, (byte) 1);
                GameCanvas.writeShort(languageData, 5, (short) currentLevel);
                // screenWidth is at least 1, so the index is never -1.
                GameCanvas.writeShort(languageData, 7, (short) levelProgress[screenWidth - 1]);
                GameCanvas.writeByte(languageData, 1, (byte) (gameOver4 ? 1 : 0));
                GameCanvas.writeByte(languageData, 4, (byte) (gameOver ? 1 : 0));
                GameCanvas.writeByte(languageData, 2, (byte) difficulty2);
                GameCanvas.writeByte(languageData, 9, (byte) selectedItem);
                GameCanvas.writeByte(languageData, 10, (byte) (isSkipping ? 1 : 0));
                break;
            case 1:
                GameCanvas.writeByte(languageData, 1, (byte) (gameOver4 ? 1 : 0));
                GameCanvas.writeByte(languageData, 4, (byte) (gameOver ? 1 : 0));
                GameCanvas.writeByte(languageData, 2, (byte) difficulty2);
                GameCanvas.writeByte(languageData, 3, (byte) (bonusUnlocked ? 1 : 0));
                GameCanvas.writeByte(languageData, 9, (byte) selectedItem);
                GameCanvas.writeByte(languageData, 10, (byte) (isSkipping ? 1 : 0));
                break;
            case 2:
            case 3:
                GameCanvas.writeShort(languageData, 5, (short) currentLevel);
                GameCanvas.writeByte(languageData, 3, (byte) (bonusUnlocked ? 1 : 0));
                GameCanvas.writeShort(languageData, 7, (short) levelProgress[screenWidth - 1]);
                break;
            default:
                break;
        }
        // A failed save is swallowed: the in-memory values stay as set and nothing reports the
        // failure.
        try {
            GameCanvas.saveRecord("MC2", languageData, 0, languageData.length);
        } catch (Exception e) { }
    }

    /**
     * Main menu. Phase 0 builds the entries, 1 handles input, 2 draws, 3 keeps the cursor in
     * stageStartIndex slot 0, and 4 clears animTimerA.
     */
    private void handleMainMenu(int phase) {
        if (phase == 0) {
            // levelCleared only ever turns on here, once more than one level is unlocked.
            if (!levelCleared) {
                levelCleared = screenWidth > 1;
            }

            setSelection(-1, 0, false);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
            setRowOffset(StageController.entryCount);
            // For example, goldCount 40 gives 110 - 20 = 90; phase 2 recomputes it on each draw.
            frameCounter = 110 - (goldCount >> 1);
            notifyHint(0, 0);
            StageController.loadEntries(0, softKeyCodes, 5);
            // Exactly one of entries 106 and 303 stays in the menu, chosen by levelCleared.
            if (!levelCleared) {
                StageController.removeEntry(106, true);
            }

            if (levelCleared) {
                StageController.removeEntry(303, true);
            }

            StageController.activateStage(5, 0);
        }

        if (phase == 3) {
            StageController.stageStartIndex[0] = StageController.cursor;
        }

        if (phase == 4) {
            animTimerA = 0;
        }

        if (phase == 1) {
            // pendingAction marks the answer to a prompt opened by openPrompt, and currentScreen
            // names that prompt. Only animTimerA == 1 acts on it; either way the flag is cleared
            // and the fade restarts.
            if (pendingAction) {
                pendingAction = false;
                elapsedTime = 0L;
                fadeDirection = 1;
                // Prompt 39 restarts through GloftSAN2, and the return skips updateFade for this
                // frame.
                if (currentScreen == 39 && animTimerA == 1) {
                    GloftSAN2.active = true;
                    GameWorld.clearSlots();
                    GloftSAN2.instance.notifyDestroyed();
                    GameCanvas.runState = -1;
                    return;
                } else if (currentScreen == 42 && animTimerA == 1) {
                    menuIndex = 4;
                    nextScreen = 11;
                    hintIndex = 6;
                    resetGameState();
                    saveGameRecord(3);
                    StageController.stageStartIndex[1] = 0;
                }
            } else {
                int el;
                // Two hidden key sequences; once the first completes, the second is not checked
                keySequences: {
                    if (GameWorld.hasFlagA(sequenceA[flagBits])) {
                        ++flagBits;
                        if (flagBits == 6) {
                            flagBits = 0;
                            menuIndex = 2;
                            showMessage(GameCanvas.getStringAt(102));
                            // Leaving the block here means the second sequence is not checked in
                            // the frame the first one completes.
                            break keySequences;
                        }
                    } else {
                        flagBits = 0;
                    }

                    if (GameWorld.hasFlagA(levelOffsets[selectedIndex])) {
                        ++selectedIndex;
                        if (selectedIndex == 5) {
                            selectedIndex = 0;
                            menuIndex = 2;
                            showMessage(GameCanvas.getStringAt(103));
                        }
                    } else {
                        selectedIndex = 0;
                    }
                }

                if (GameWorld.hasFlagA(3332)) {
                    notifyHint(21, 1);
                }

                // The cursor moves before the id is read, so a confirm acts on the entry reached
                // in this same frame.
                StageController.moveCursor(true);
                el = StageController.getCurrentId();
                if (GameWorld.hasFlagA(49184)) {
                    notifyHint(20, 1);
                    // Without levelCleared there is no progress to overwrite, so the game starts
                    // at level 0 with no prompt.
                    if (el == 73) {
                        isPending = true;
                        if (levelCleared) {
                            menuIndex = 2;
                            loadLevel(42, 0, true);
                        } else {
                            menuIndex = 4;
                            nextScreen = 11;
                            hintIndex = 6;
                            fadeDirection = 0;
                            currentLevel = 0;
                            StageController.stageStartIndex[1] = 0;
                        }
                    } else if (el == 106) {
                        nextScreen = 17;
                        animOffset = 1;
                        setNextState(4);
                        // Resuming never starts beyond level 10, even when lastLevel is higher.
                        if (lastLevel > 10) {
                            lastLevel = 10;
                        }

                        currentLevel = lastLevel;
                    } else if (el == 79) {
                        menuIndex = 4;
                        nextScreen = 8;
                        hintIndex = 6;
                        StageController.stageStartIndex[2] = 0;
                    } else if (el == 80) {
                        menuIndex = 4;
                        nextScreen = 15;
                    } else if (el == 82) {
                        menuIndex = 4;
                        nextScreen = 18;
                    } else if (el == 84) {
                        menuIndex = 2;
                        isPending = true;
                        loadLevel(39, 0, true);
                    } else if (el == 45) {
                        menuIndex = 4;
                        nextScreen = 7;
                    } else if (el == 303) {
                        nextScreen = 17;
                        animOffset = 1;
                        setNextState(4);
                    }
                }
            }

            updateFade(true);
        }

        // Drawing happens only while active is set or the canvas reports a frame ready.
        if (phase == 2 && (active || GameCanvas.frameReady)) {
            StageController.drawEntry(3, 0, 0, 0);
            resetSoftKeyState(30);
            if (finishedStage) {
                frameCounter = 110 - (goldCount >> 1);
                // resetMenu runs only when goldCount is out of step with baseY + 32.
                if (goldCount != baseY + 32) {
                    resetMenu(baseY);
                }

                if (isPending) {
                    drawMenuPanel(26, frameCounter, baseY, (animTimerA == 1 ? 0 : 1), true, currentText);
                }
            } else {
                StageController.renderStage(4);
                StageController.renderStage(5);
            }
        }

    }

    /**
     * Stage menu, with the same phase numbering as the main menu; its cursor is kept in
     * stageStartIndex slot 2.
     */
    private void handleStageMenu(int phase) {
        if (phase == 0) {
            setSelection(2, 0, false);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
            StageController.loadEntries(2, pendingIndexes, 5);
            StageController.activateStage(5, 0);
            this.setRowOffset(StageController.entryCount);
        }

        if (phase == 3) {
            StageController.stageStartIndex[2] = StageController.cursor;
        }

        if (phase == 4) {
            this.animTimerA = 0;
        }

        if (phase == 1) {
            if (this.pendingAction) {
                this.pendingAction = false;
                elapsedTime = 0L;
                this.fadeDirection = 1;
                // Prompt 100 wipes progress and the bonus flag. Mode 3 writes byte 3, so the
                // cleared flag is stored as well.
                if (this.currentScreen == 100 && this.animTimerA == 1) {
                    this.resetGameState();
                    this.bonusUnlocked = false;
                    GameWorld.saveGameRecord(3);
                    this.showMessage(GameCanvas.getStringAt(101));
                    this.finishedStage = true;
                }
            } else {
                if (GameWorld.hasFlagA(3332)) {
                    notifyHint(21, 1);
                }

                StageController.handleCursorKeys();
                if (GameWorld.hasFlagA(49184)) {
                    notifyHint(20, 1);
                    // Entry ids are compared on their low 28 bits only; the top four bits are
                    // ignored.
                    if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 97) {
                        this.menuIndex = 2;
                        this.isPending = true;
                        loadLevel(100, 0, true);
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 29) {
                        // levelIndex picks which switch screen 10 edits: 1 edits gameOver4 and 2
                        // edits gameOver.
                        this.menuIndex = 4;
                        this.nextScreen = 10;
                        this.levelIndex = 1;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 98) {
                        this.menuIndex = 4;
                        this.nextScreen = 10;
                        this.levelIndex = 2;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 57) {
                        // hintIndex 8 makes screen 11 return here instead of starting a game.
                        this.menuIndex = 4;
                        this.nextScreen = 11;
                        this.hintIndex = 8;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 9) {
                        this.menuIndex = 4;
                        this.nextScreen = 9;
                        this.hintIndex = 8;
                    }
                } else if (GameWorld.hasFlagA(65536)) {
                    notifyHint(19, 1);
                    this.menuIndex = 4;
                    this.nextScreen = 6;
                }
            }

            this.updateFade(true);
        }

        if (phase == 2 && (active || GameCanvas.frameReady)) {
            this.drawMenuBackground();
            if (this.finishedStage) {
                // currentScreen -1 shows only the message text; any other value shows the prompt
                // panel.
                if (this.currentScreen == -1) {
                    this.textWidths = uiSprites[6].wrapText(this.currentText, 300);
                    uiSprites[6].setPalette(0);
                    uiSprites[6].drawText(GameCanvas.currentGraphics, this.currentText, this.textWidths, 120, 170, 0, 999, 17);
                } else {
                    if (this.goldCount != this.baseY + 32) {
                        this.resetMenu(this.baseY);
                    }

                    if (this.isPending) {
                        drawMenuPanel(26, 70, this.baseY, (this.animTimerA == 1 ? 0 : 1), true, this.currentText);
                    }
                }
            } else {
                StageController.drawLabelById(79, 4, 1, 0, 0);
                StageController.renderStage(5);
            }
        }

    }

    private static void handleLoadingScreen(int phase) {
        if (phase == 0) {
            setSelection(2, -1, false);
            currentText = GameCanvas.getStringAt(267);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
        }

        if (phase == 1) {
            if (GameWorld.hasFlagA(65536)) {
                notifyHint(19, 1);
                setNextState(6);
            }

            updateFade(true);
        }

        if (phase == 2 && (active || GameCanvas.frameReady)) {
            drawMenuBackground();
            GameCanvas.fillScratch(Integer.MIN_VALUE);
            GameCanvas.drawTiledRect(GameCanvas.currentGraphics, 0, 0, 240, 320);
            textWidths = uiSprites[5].wrapText(currentText, 220);
            StageController.drawUpperLabel(80, 4, 1, 0, 0);
            uiSprites[5].setPalette(0);
            uiSprites[5].posY = -1;
            uiSprites[5].drawText(GameCanvas.currentGraphics, currentText, textWidths, 120, 160, 0, 999, 3);
        }

    }

    /**
     * Same as handleLoadingScreen, except it first copies offscreenImage to the screen, passes
     * menu keys through, and back leads to state 12 instead of 6.
     */
    private static void handleSplashScreen(int phase) {
        if (phase == 0) {
            setSelection(2, -1, false);
            currentText = GameCanvas.getStringAt(267);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
        }

        if (phase == 1) {
            StageController.handleCursorKeys();
            if (GameWorld.hasFlagA(65536)) {
                notifyHint(19, 1);
                setNextState(12);
            }

            updateFade(true);
        }

        if (phase == 2 && (active || GameCanvas.frameReady)) {
            GameCanvas.currentGraphics.drawImage(GameCanvas.offscreenImage, 0, 0, 0);
            drawMenuBackground();
            GameCanvas.fillScratch(Integer.MIN_VALUE);
            GameCanvas.drawTiledRect(GameCanvas.currentGraphics, 0, 0, 240, 320);
            textWidths = uiSprites[5].wrapText(currentText, 220);
            StageController.drawUpperLabel(80, 4, 1, 0, 0);
            uiSprites[5].setPalette(0);
            uiSprites[5].posY = -1;
            uiSprites[5].drawText(GameCanvas.currentGraphics, currentText, textWidths, 120, 168, 0, 999, 3);
        }

    }

    /**
     * Difficulty list. hintIndex holds the screen to go back to. Back always returns there, and
     * when it is 8 a confirm returns there too. Any other value makes a confirm start the game
     * through state 4.
     */
    private void handleContinueScreen(int phase) {
        if (phase == 0) {
            setSelection(2, 0, false);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
            StageController.loadEntries(-1, listKeyCodes, 3);
            StageController.activateStage(5, 0);
            // The cursor starts on the saved difficulty, so difficulty2 is an index into the
            // listed entries.
            StageController.cursor = difficulty2;
            // Entry 60 is offered only once bonusUnlocked is set.
            if (!bonusUnlocked) {
                StageController.removeEntry(60, false);
            }

            this.setRowOffset(StageController.entryCount);
        }

        if (phase == 1) {
            if (GameWorld.hasFlagA(3332)) {
                notifyHint(21, 1);
            }

            StageController.handleCursorKeys();
            if (GameWorld.hasFlagA(49184)) {
                difficulty2 = StageController.cursor;
                notifyHint(20, 1);
                menuIndex = 4;
                if (hintIndex == 8) {
                    nextScreen = 8;
                } else {
                    menuIndex = 0;
                    nextScreen = 17;
                    animOffset = 1;
                    hintIndex = 11;
                    setNextState(4);
                }

                // Mode 1 stores difficulty2 together with the other settings.
                saveGameRecord(1);
            } else if (GameWorld.hasFlagA(65536)) {
                notifyHint(19, 1);
                menuIndex = 4;
                nextScreen = hintIndex;
            }

            updateFade(true);
        }

        if (phase == 2 && (active || GameCanvas.frameReady)) {
            drawMenuBackground();
            StageController.drawLabelById(57, 4, 1, 0, 0);
            StageController.renderStage(5);
        }

    }

    /**
     * Language list. Each entry id maps to a language index in selectedItem, whose code gives the
     * resource path "/" + code. loadTexts then reloads the strings for currentLevel + 1. An id
     * with no match leaves selectedItem unchanged but still saves and leaves the screen.
     */
    private static void handleSlotSelect(int phase) {
        // Unlike the other screens, phase 0 leaves fadeDirection, elapsedTime and active as they
        // were.
        if (phase == 0) {
            setSelection(2, 0, false);
            StageController.loadEntries(-1, helpItems, 9);
            StageController.activateStage(10, 0);
        }

        if (phase == 1) {
            if (GameWorld.hasFlagA(3332)) {
                notifyHint(21, 1);
            }

            StageController.handleCursorKeys();
            if (GameWorld.hasFlagA(49184)) {
                notifyHint(20, 1);
                String lang;
                String path;
                if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 13) {
                    selectedItem = 0;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 14) {
                    selectedItem = 2;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 17) {
                    selectedItem = 3;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 15) {
                    selectedItem = 1;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 16) {
                    selectedItem = 4;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 18) {
                    selectedItem = 5;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 20) {
                    selectedItem = 11;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 22) {
                    selectedItem = 12;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 21) {
                    selectedItem = 10;
                    lang = GameCanvas.getLanguageCode(selectedItem);
                    path = "/" + lang;
                    GameCanvas.loadResource(path, 0);
                    loadTexts(path, currentLevel + 1);
                }

                menuIndex = 4;
                // While isSkipping is set, a confirm goes straight to screen 3 through state 4 and
                // clears the flag. Back is ignored in that state, so a language has to be picked.
                // Both saves then store isSkipping as 0.
                if (!isSkipping) {
                    // With any hintIndex other than 8 or 13, nextScreen keeps its previous value.
                    if (hintIndex == 8) {
                        nextScreen = 8;
                    } else if (hintIndex == 13) {
                        nextScreen = 13;
                    }
                } else {
                    nextScreen = 3;
                    animOffset = 0;
                    setNextState(4);
                    isSkipping = false;
                    saveGameRecord(1);
                }

                saveGameRecord(1);
            } else if (GameWorld.hasFlagA(65536) && !isSkipping) {
                showPanel(19);
                menuIndex = 4;
                nextScreen = hintIndex;
            }

            updateFade(true);
        }

        // This screen draws on every frame, without the active or frameReady check.
        if (phase == 2) {
            drawMenuBackground();
            StageController.drawUpperLabel(9, 4, 1, 0, 0);
            StageController.renderStage(10);
        }

    }

    /**
     * On/off switch for the flag picked by levelIndex: 1 edits gameOver4 and 2 edits gameOver.
     * Other values change nothing but still save. Both confirm and back return to screen 8.
     */
    private void handleOptionsScreen(int phase) {
        if (phase == 0) {
            setSelection(2, 0, false);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
            StageController.loadEntries(-1, keyMapC, 2);
            StageController.activateStage(5, 0);
            this.setRowOffset(StageController.entryCount);
            // Entry 34 sets the flag and 35 clears it, so the cursor starts at 0 when the flag is
            // on and at 1 when it is off.
            switch(levelIndex) {
                case 1:
                    if (gameOver4) {
                        StageController.cursor = 0;
                    } else {
                        StageController.cursor = 1;
                    }
                    break;
                case 2:
                    if (gameOver) {
                        StageController.cursor = 0;
                    } else {
                        StageController.cursor = 1;
                    }
            }
        }

        if (phase == 1) {
            if (GameWorld.hasFlagA(3332)) {
                notifyHint(21, 1);
            }

            StageController.handleCursorKeys();
            if (GameWorld.hasFlagA(49184)) {
                // The side calls run on every confirm, even when the current value is chosen
                // again. Enabling gameOver4 calls notifyHint(0, 0), disabling it calls
                // Sprite.setVisible(0), and enabling gameOver calls throttleFrame(300).
                if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 34) {
                    switch(this.levelIndex) {
                        case 1:
                            this.gameOver4 = true;
                            this.notifyHint(0, 0);
                            break;
                        case 2:
                            this.gameOver = true;
                            this.throttleFrame(300);
                    }
                } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 35) {
                    switch(this.levelIndex) {
                        case 1:
                            Sprite.stopAll(0);
                            this.gameOver4 = false;
                            break;
                        case 2:
                            this.gameOver = false;
                    }
                }

                notifyHint(20, 1);
                // Mode 1 writes bytes 1 and 4, so both switches are stored.
                this.saveGameRecord(1);
                this.menuIndex = 4;
                this.nextScreen = 8;
            } else if (GameWorld.hasFlagA(65536)) {
                notifyHint(19, 1);
                this.menuIndex = 4;
                this.nextScreen = 8;
            }

            this.updateFade(true);
        }

        if (phase == 2 && (active || GameCanvas.frameReady)) {
            this.drawMenuBackground();
            switch(this.levelIndex) {
                case 1:
                    StageController.drawLabelById(29, 4, 1, 0, 0);
                    break;
                case 2:
                    StageController.drawLabelById(98, 4, 1, 0, 0);
            }

            StageController.renderStage(5);
        }

    }
    public static Sprite[] sprites;
    public static SpeechBubble auxTarget;
    public static Actor cameraFocus;
    public static AnimSet[] effectSprites;
    public static int menuBaseY;
    public static byte[] saveBuffer;
    public static int scrollY;
    public static int cursorIndex;
    public static int bufferSize;
    public static boolean autoFire;
    public static int pauseSelection;
    public static int menuY;
    public static int menuScroll;
    public static int menuSelection = -1;
    public static int menuLayout = -1;
    public static boolean menuFlag = false;
    private static int m3MenuIds[] = {
        107, 108, 79, 80, 71, 84
    };
    public static int actorId;
    public static int[] viewRect;
    public static int[] cameraLocks;
    static int bombCount;
    public static int cameraLockTimer;
    public static boolean zoomActive;
    public static int[] saveSlots;
    public static int[] saveTimes;
    public static int[] killHistory;
    public static byte[] replayData;
    public static int driftOffset;
    public static int driftStep;
    public static int fadeLevel;
    static int[] bufferD;
    public static int[] bonusSlots;
    public static boolean gameOver3;
    public static int comboIndex;

    private void handleState(int phase) {
        if (phase == 0) {
            setSelection(2, 0, false);
            fadeDirection = 1;
            elapsedTime = 0L;
            active = true;
            setRowOffset(StageController.entryCount);
            StageController.loadEntries(3, m3MenuIds, 11);
            StageController.activateStage(6, 0);
            // Key 17 opens the menu with the first entry selected.
            if (lastKey == 17) {
                StageController.cursor = 0;
            }
            Sprite.stopAll(0);
        }
        if (phase == 3) {
            // Saves the cursor so the menu can return to the same entry.
            StageController.stageStartIndex[3] = StageController.cursor; // 记录选单位置
        }
        if (phase == 4) {
            animTimerA = 0;
            StageController.cursor = 0;
        }
        if (phase == 1) {
            if (pendingAction) {
                pendingAction = false;
                elapsedTime = 0L;
                fadeDirection = 1;
                // These branches act only when animTimerA is 1; any other value just clears
                // pendingAction.
                if (currentScreen == 0x6d && animTimerA == 1) {
                    animOffset = 2;
                    nextScreen = 6;
                    setNextState(4);
                    return;
                }
                if (currentScreen == 0x27 && animTimerA == 1) {
                    GloftSAN2.active = true;
                    clearSlots();
                    GloftSAN2.instance.notifyDestroyed();
                    GameCanvas.runState = -1;
                    return;
                }
                if (currentScreen == 0x29 && animTimerA == 1) {
                    initLevel(true);
                    nextScreen = 17;
                    setNextState(17);
                    return;
                }
            } else {
                if (hasFlagA(3332)) {
                    notifyHint(21, 1);
                }
                StageController.moveCursor(true); // 处理选单操作
                if (hasFlagA(49184)) {
                    notifyHint(20, 1);
                    // Only the low 28 bits of an entry id are compared with the ids loaded from
                    // m3MenuIds.
                    if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 107) {
                        killCount = 4;
                        nextScreen = 17;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 108) {
                        killCount = 2;
                        isPending = true;
                        loadLevel(41, 0, true);
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 79) {
                        killCount = 4;
                        nextScreen = 13;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 80) {
                        killCount = 4;
                        nextScreen = 16;
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 71) {
                        killCount = 2;
                        isPending = true;
                        loadLevel(109, 0, true);
                    } else if ((StageController.entryIds[StageController.cursor] & 0xfffffff) == 84) {
                        killCount = 2;
                        isPending = true;
                        loadLevel(39, 0, true);
                    }
                } else if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    killCount = 4;
                    nextScreen = 17;
                }
                updateFade(true);
            }
        }
        // Draws only when active is set or GameCanvas.frameReady is true.
        if (phase == 2 && (active || GameCanvas.frameReady)) {
            if (uiSprites[1] != null) {
                uiSprites[1].drawFrame(GameCanvas.currentGraphics, 0, 0, 0, 0);// 绘制选单背景
            }
            if (finishedStage) {
                // The panel is laid out again only when goldCount differs from baseY + 32.
                if (goldCount != (baseY + 32)) {
                    resetMenu(baseY);
                }
                if (isPending) {
                    drawMenuPanel(26, 100, baseY, (animTimerA == 1) ? 0 : 1, true, currentText);
                }
            } else if (cursorIndex == -1) {
                resetSoftKeyState(-100);
                StageController.renderStage(6); // 绘制选单
            }
        }
    }

    private static void runScreenPhase(int phase) {
        if (phase == 0) {
            setSelection(2, -1, false);
            String noticeMsgs = GameCanvas.getStringAt(151);
            currentText = noticeMsgs;
            String args[] = {
                GameCanvas.midlet.getAppProperty("MIDlet-Version") // 以 %s0 指引
            };
            String result;
            // A "%s" followed by one digit is replaced by args of that digit; any other '%' is
            // copied as is. For example, "v%s0 ok" with args[0] = "1.2" gives "v1.2 ok". A '%' in
            // last place ends the scan and the rest is appended unchanged.
            if (noticeMsgs.indexOf('%') >= 0) {
                result = "";
                int i = 0, pct = 0;
                do {
                    pct = noticeMsgs.indexOf('%', pct);
                    if (pct < 0 || pct == noticeMsgs.length() - 1) {
                        result = result + noticeMsgs.substring(i);
                        pct = -1;
                    } else {
                        if (noticeMsgs.charAt(pct + 1) == 's') {
                            int argIdx = -1;
                            // When "%s" closes the string, argIdx stays -1, so only pct moves on
                            // and the text is kept literally.
                            if (pct + 2 < noticeMsgs.length()) {
                                argIdx = noticeMsgs.charAt(pct + 2) - '0'; // 0..9
                            }
                            if (argIdx < 0 || argIdx > 9) { // 不合规定
                                pct++;
                            } else {
                                result += noticeMsgs.substring(i, pct);
                                result += args[argIdx];
                                // Skips the three characters of "%sN"; i marks where the next
                                // copied span starts.
                                pct += 3;
                                i = pct;
                            }
                        } else {
                            pct++;
                        }
                    }
                } while (pct >= 0);
            } else {
                result = noticeMsgs; // 没有 % 的话，直接显示
            }
            currentText = result;
            textWidths = uiSprites[5].wrapText(currentText, 220);
            scrollY = 288;
            actorId = 2;
        }
        if (phase == 4) {
            closeStream();
            actorId = 2;
        }
        if (phase == 1) {
            active = true;
            // This key leaves the screen; flag set 2304 doubles the scroll speed.
            if (hasFlagA(65536)) {
                setNextState(19);
                resetSource();
                setNextState(6);
            } else if (hasFlagB(2304)) {
                actorId = 4;
            } else {
                actorId = 2;
            }
            int lineHeight = uiSprites[5].getLineHeight() + uiSprites[5].getLineSpacing() + 1;
            // scroll up until the whole text has passed, then restart from the bottom
            if (scrollY > 320 - lineHeight * textWidths[0] - 230) {
                scrollY -= actorId;
            } else {
                scrollY = 288;
            }
        }
        if (phase == 2) {
            stopAllAudio();
            StageController.drawUpperLabel(82, 4, 1, 0, 0);
            textWidths = uiSprites[5].wrapText(currentText, 220);
            uiSprites[5].setPalette(1);
            uiSprites[5].drawText(GameCanvas.currentGraphics, currentText, textWidths, 240 / 2, scrollY, 0, 999, 17);
            GameCanvas.currentGraphics.setClipRegion(0, 0, 240, 20);
            stopAllAudio();
            StageController.drawUpperLabel(82, 4, 1, 0, 0);
            GameCanvas.currentGraphics.setClipRegion(0, 0, 240, 320);
            drawSnowfall(GameCanvas.currentGraphics, -1431655766, actorId);
            GameCanvas.drawBackdrop(0, 240, 240, 80, -15448996, 0, 16);
        }
        if (phase == 3) {
            resetSource();
        }
    }

    public static void spawnBurst(int headX, int x, int y, int dirX, int dirY, int dmg, boolean backShot) {
        for (int i = 0; i < 2; i++) {
            // Two attacks, each angled up to 6 from headX.
            int ang = headX + GameCanvas.randomInRange(-6, 6);
            spawnAttack(0xc, ang, x, y, dirX, dirY, dmg, false, 0);
        }
    }

    private static void setSelection(int layout, int selection, boolean flag) {
        GameWorld.menuSelection = selection;
        GameWorld.menuLayout = layout;
        GameWorld.menuFlag = flag;
    }

    private static void drawFade(CanvasPainter cg) {
        switch (fadeState) {
            case 1:
                // Steps of 51 reach 255 in five frames. The screen then stays solid black every
                // frame until fadeState changes.
                fadeLevel += 51;
                if (fadeLevel < 255) {
                    int level = fadeLevel << 24; // 透明度放在高八位
                    GameCanvas.fillScratch(level);
                    GameCanvas.drawTiledRect(cg, 0, 0, 240, 320);
                } else if (fadeLevel >= 255) {
                    fadeLevel = 255;
                    cg.setColor(0); // 设定黑色
                    cg.fillRect(0, 0, 240, 320); // 填满黑色
                }
                break;
            case 2:
                fadeLevel -= 51;
                // Level 255 shifted left by 24 is negative as an int, but it is still the ARGB
                // alpha byte.
                int level = fadeLevel << 24; // 透明度放在高八位
                GameCanvas.fillScratch(level);
                GameCanvas.drawTiledRect(cg, 0, 0, 240, 320);
                // The last frame still draws an overlay at level 0 before the state resets.
                if (fadeLevel <= 0) {
                    fadeState = 0;
                    fadeLevel = 0;
                }
                break;
            default:
                break;
        }
    }

    private static void paintSightArea(CanvasPainter cg, BitmapWrapper bitImg, int startX, int startY) {
        int clipX = 120 - (offsetX >> 1);
        int clipY = 160 - (offsetY >> 1);
        int p_size = bufferX * bufferY;
        // The mask must cover bufferX * bufferY pixels, or nothing is drawn this frame.
        if (bufferC == null || bufferC.length < p_size) {
            return;
        }
        int[] stRect = new int[4];
        int[] enRect = new int[4];
        stRect[0] = 0;
        stRect[1] = 0;
        stRect[2] = bitImg.getWidth();
        stRect[3] = bitImg.getHeight();
        clipX = findAngleIndex(clipX, stRect[0], stRect[2] - offsetX);
        clipY = findAngleIndex(clipY, stRect[1], stRect[3] - offsetY);
        enRect[0] = clipX;
        enRect[1] = clipY;
        enRect[2] = enRect[0] + offsetX;
        enRect[3] = enRect[1] + offsetY;
        int size = offsetX * offsetY;
        try {
            int rgb[] = new int[size];
            bitImg.readPixels(rgb, 0, offsetX, clipX, clipY, offsetX, offsetY);
            if (bufferD == null || bufferD.length < p_size) {
                bufferD = new int[p_size];
            }

            // nearest-neighbour scale of the captured area into bufferD
            int[] rgbOut = bufferD;
            int[] rgbIn = rgb;
            int wOut = bufferX, hOut = bufferY;
            int wIn = offsetX, hIn = offsetY;
            int tmpY, tmpX, tmpIdx = wOut * hOut - 1;
            int yd0;
            // Fills bufferD backwards from its last pixel with a nearest-neighbour scale. With wIn
            // = 50 and wOut = 100, each source column is used twice. Integer division rounds down,
            // so source indices stay below wIn and hIn.
            for (tmpY = hOut - 1; tmpY >= 0; tmpY--) {
                yd0 = tmpY * hIn / hOut * wIn;
                for (tmpX = wOut - 1; tmpX >= 0; tmpX--, tmpIdx--) {
                    rgbOut[tmpIdx] = rgbIn[yd0 + tmpX * wIn / wOut];
                }
            }
            // the mask's red channel becomes the alpha channel
            int idx = 0;
            for (int j = 0; j < bufferY; j++) {
                for (int k = 0; k < bufferX; k++) {
                    // Moves the mask's red byte (bits 16-23) into the alpha byte (bits 24-31). A
                    // mask pixel of 0x00FF0000 makes the output opaque, and 0x00000000 makes it
                    // fully transparent. The output's RGB is kept.
                    bufferD[idx] = (bufferD[idx] & 0x00FFFFFF) | ((bufferC[idx] & 0x00FF0000) << 8);
                    idx++;
                }
            }

            // Centres the scaled area on the 240x320 screen, whose centre is (120, 160).
            int distX = 120 - (bufferX >> 1);
            int distY = 160 - (bufferY >> 1);
            cg.drawRgb(bufferD, 0, bufferX, distX, distY, bufferX, bufferY, true);
        } catch (Exception e) {
            new StringBuffer("PaintSightArea Exception : ").append(e.toString());
        }
    } // end paintSightArea

    /**
     * Bounds may come in either order and both ends count. For example, isInRange(5, 10, 0) is
     * true.
     */
    private static boolean isInRange(int x, int xStart, int yEnd) {
        boolean inRange = true;
        if (xStart < yEnd) {
            if (x < xStart || x > yEnd) {
                inRange = false;
            }
        } else {
            if (x < yEnd || x > xStart) {
                inRange = false;
            }
        }
        return inRange;
    }

    static boolean canAutoAim(Actor actor) {
        boolean skip = false;
        // These kinds, and the player's current target, are never auto-aim candidates.
        switch (actor.kind) {
            case 0:
            case 200:
            case 201:
            case 2:
                skip = true;
                break;
            default:
                if (player.target != null && actor.debugId == player.target.debugId) {
                    skip = true;
                }
                break;
        }
        if (skip) {
            return false;
        }
        // Flags 0x8000 or 0x20 veto before flag 4 or an overlap with blockerRectsB can allow it.
        if ((actor.flags & 0x8000) != 0 || (actor.flags & 0x20) != 0) {
            return false;
        }
        if ((actor.flags & 4) != 0 || (rectsOverlap(actor.bounds, blockerRectsB))) {
            return true; // 可以锁定目标
        }
        return false;
    }

    /**
     * True when rectA lies inside rectB with edges allowed to touch. Both arrays are [left, top,
     * right, bottom].
     */
    public static boolean contains(int[] rectA, int[] rectB) {
        boolean insid = true;
        if (rectA[0] < rectB[0] || rectA[1] < rectB[1] || rectA[2] > rectB[2] || rectA[3] > rectB[3]) {
            insid = false;
        }
        return insid;
    }

    private static boolean hasValidData() {
        // Only a buffer of exactly 16046 bytes with a positive short at offset 4 counts as holding
        // data.
        return saveBuffer != null && saveBuffer.length == 16046 && GameCanvas.readShortAt(saveBuffer, 4) > 0;
    }

    public static void spawnRandomDrop() {
        int randOnBack = GameCanvas.randomInRange(1, 4);
        int actionCode = GameCanvas.randomInRange(0, 3);
        int i = GameCanvas.randomInRange(0, 60);
        int j = GameCanvas.randomInRange(0, 80);
        // 0 picks the top-left corner region, 1 the bottom-left, 2 the top-right and 3 the
        // bottom-right of the 240x320 screen.
        switch (actionCode) {
            case 1:
                j = GameCanvas.randomInRange(240, 320);
                break;
            case 2:
                i = GameCanvas.randomInRange(180, 240);
                break;
            case 3:
                i = GameCanvas.randomInRange(180, 240);
                j = GameCanvas.randomInRange(240, 320);
                break;
        }
        spawnEffect(randOnBack, 0, i, j, 100);
    }

    public static void resetZoom() {
        zoomActive = false;
        pixelScale = 1;
    }

    public static void clearScreen() {
        GameCanvas.resetEffect(4);
        GameCanvas.setViewport(0, 0, 240, 320);
        isTouchMode = true;
        fadeStep = 0;
    }

    public static void initSwarm() {
        // Must run before updateSwarm or drawSwarm, which index these arrays unchecked.
        saveSlots = new int[8];
        saveTimes = new int[8];
        for (int i = 0; i < 8; i++) {
            saveSlots[i] = -1;
        }
        killHistory = new int[8];
        replayData = new byte[8];
    }

    public static void updateSwarm() {
        for (int i = 0; i < 8; i++) {
            // -1 marks a free slot, so a live item whose position is exactly -1 would be
            // respawned.
            if (saveSlots[i] == -1) {
                // The sign of nextInt() chooses the side with roughly even odds.
                if (GameCanvas.random.nextInt() >= 0) {
                    // Positions are 8-bit fixed point: 30720 is 120 px, 61440 is 240 px and 92160
                    // is 360 px. New items start 120-240 px beyond one side of the view.
                    saveSlots[i] = GameCanvas.randomInRange(viewRect[2] + 30720, viewRect[2] + 61440);
                } else {
                    saveSlots[i] = GameCanvas.randomInRange(viewRect[0] - 61440, viewRect[0] - 30720);
                }
                // The + binds before >>, so the lower bound is the player's vertical centre.
                saveTimes[i] = GameCanvas.randomInRange(player.bounds[1] + player.bounds[3] >> 1, viewRect[3]);
                // Speed is -5 to -1 px per frame, so items always drift left.
                killHistory[i] = GameCanvas.randomInRange(-1280, -256);
                replayData[i] = (byte) GameCanvas.randomInRange(0, 3);
            } else {
                saveSlots[i] += killHistory[i];
                if (saveSlots[i] > viewRect[2] + 92160 || saveSlots[i] < viewRect[0] - 92160) {
                    saveSlots[i] = -1;
                }
            }
        }
    }

    public static void drawSwarm() {
        for (int i = 0; i < 8; i++) {
            if (saveSlots[i] != -1) {
                effectSprites[46].draw(GameCanvas.currentGraphics, replayData[i], 0, decodeBit(saveSlots[i]), scaledOffset(saveTimes[i]), 0);
            }
        }
    }

    public static void resetCamera() {
        driftOffset = 0;
        driftStep = 4;
    }

    private static void setRowOffset(int i) {
        // Rows are 20 px apart below a 60 px top. For example, 5 entries give 160.
        menuY = 20 * i + 60;
        menuScroll = 0;
        lineOffset = 0;
    }

    public static void setCameraDrift() {
        driftOffset = 32;
        driftStep = -4;
    }

    public static void startFadeIn() {
        fadeState = 1;
        fadeLevel = 0;
    }

    public static void startFadeOut() {
        fadeState = 2;
        fadeLevel = 255;
    }

    public static void restartMission() {
        clearSlots();
        GameCanvas.redrawPending = 1;
        setNextState(19);
    }

    public static void openPauseMenu() {
        clearSlots();
        if (player.actionPending) {
            player.clearAction();
        }
        // Only selections 0 and 1 are valid; anything else starts at 0.
        if (pauseSelection < 0 || pauseSelection >= 2) {
            pauseSelection = 0;
        }
        // The redraw and bufferSize reset happen only the first time autoFire is turned on.
        if (!autoFire) {
            bufferSize = 0;
            GameCanvas.redrawPending = 1;
            autoFire = true;
        }
        setNextState(20);
    }

    public static int pollSlotInput() {
        int returnCode = 0;
        if (hasFlagA(1023)) {
            notifyHint(22, 1);
            // bonusSlots holds bit indexes into the key flags. Each correct key advances
            // comboIndex, and the last one returns 1.
            if (comboIndex < bonusCount && hasFlagA(1 << bonusSlots[comboIndex])) {
                comboIndex++;
                if (comboIndex >= bonusCount) {
                    gameOver3 = false;
                    return 1;
                }
            } else if (sprites != null && comboIndex < bonusCount && sprites[comboIndex] != null) {
                // A wrong key starts the sprite's animation at 104 + slot.
                sprites[comboIndex].setAnimation(bonusSlots[comboIndex] + 8 * 13 + 0, 1);
            }
        }
        for (int i = 0; i < bonusCount; i++) {
            // Any sprite still showing a finished animation of 104 or above ends the sequence with
            // 2. Otherwise the result is 0.
            if (sprites != null && sprites[i] != null && sprites[i].animId >= 8 * 13 + 0 && sprites[i].isAnimDone()) {
                returnCode = 2;
                gameOver3 = false;
                break;
            }
        }
        return returnCode;
    }

    public static void finishTarget() {
        if (bossEntity.kind == 0) {
            lastItem = 1;
        }
        if (lastItem == 1) {
            cameraLockTimer = 32;
        }
        setState(lastItem);
        if (bossEntity != null) {
            bossEntity = null;
        }
    }

    public static void resetScores() {
        shakeTime = 0;
        shakeX = 0;
        shakeY = 0;
    }

    public static boolean isLocked() {
        return false;
    }

    static boolean isSpecialMode() {
        return currentLevel == 3 || currentLevel == 5 || currentLevel == 8;
    }

    public static void updateCamera() {
        int targetX, targetY;
        int cameraXDelta, cameraYDelta;
        switch (cameraMode) {
            case 0:
                // Fixed point to pixels. The camera snaps so the player sits at the screen centre
                // (120, 160).
                targetX = player.posX2 >> 8;
                targetY = player.posY2 >> 8;
                cameraX = targetX - 120;
                cameraY = targetY - 160;
                setState(1);
                resetPoint(cameraLocks);
                break;
            case 1:
                // Keeps the player 60 px from the left edge, or 180 px when flag 1 is set, and 240
                // px below the top of the 320 px view.
                targetX = (player.posX2 >> 8) - 60;
                targetY = (player.posY2 >> 8) - 240;
                if ((player.flags & 0x1) != 0) {
                    targetX = (player.posX2 >> 8) - 180;
                }
                if (player.action == 18 && player.actionPhase == 1 && (player.actionStep == 1 || player.actionStep == 2)) {
                    targetX = (player.anchorX >> 8) - 120;
                    targetY = (player.anchorY >> 8) - 240;
                } else if (player.action == 18 && player.actionPhase == 1 && player.actionStep == 2) {
                    targetX = (player.anchorX >> 8) - 60;
                    targetY = (player.anchorY >> 8) - 240;
                } else if (player.linkedActor != null && !player.isDetached()) {
                    targetX = ((player.posX2 >> 8) + (player.linkedActor.posX2 >> 8) >> 1) - 120;
                    targetY = ((player.posY2 >> 8) + (player.linkedActor.posY2 >> 8) >> 1) - 160;
                } else if (player.action == 51) {
                    targetX = (player.lockX >> 8) - 120;
                } else if (player.action == 53 || player.action == 60 || player.action == 58) {
                    targetX = (player.posX2 >> 8) - 120;
                    targetY = (player.posY2 >> 8) - 160;
                }
                int yFactor = 4;
                int xFactor = 10;
                if (player.action == 18 && player.actionPhase == 1 && (player.actionStep == 1 || player.actionStep == 2)) {
                    xFactor = 30;
                }
                if (player.action == 14 || player.action == 22 || player.action == 60 || player.action == 62 || player.action == 63 || player.action == 64) {
                    xFactor = 30;
                }
                if (player.action == 53) {
                    yFactor = 10;
                }
                if (player.action == 6 || player.action == 13) {
                    switch (player.direction) {
                        case 2:
                            if (hasFlagB(4112)) {
                                targetX = (player.posX2 >> 8) - 210;
                                xFactor = 8;
                            }
                            break;
                        case 4:
                            if (hasFlagB(8256)) {
                                targetX = (player.posX2 >> 8) - 30;
                                xFactor = 8;
                            }
                            break;
                    }
                }
                cameraXDelta = targetX - cameraX;
                cameraYDelta = targetY - cameraY;
                // The camera follows horizontally only under one of these conditions.
                // cameraLockTimer > 0 keeps it following for that many frames after finishTarget.
                if (hasFlagB(13018) || player.linkedActor != null || player.action == 6 || player.action == 13 || player.action == 11 && activeDialog == null || player.action == 18 && player.actionPhase == 1 || player.action == 51 || player.action == 53 || player.action == 60 || player.action == 24 || player.action == 25 || player.action == 59 || player.action == 29 || cameraLockTimer > 0) {
                    if (auxTarget != null && auxTarget.isShowing()) {
                        xFactor = 0;
                    }
                    // While a dialog is open, the X follow is held unless the player allows a free
                    // camera.
                    if ((!dialogOpen || activeDialog == null) || (player.isCameraFree())) {
                        cameraX += decodeDirectBits(cameraXDelta, xFactor);
                    }
                }
                // Counts down once per mode-1 update and never goes below 0.
                cameraLockTimer--;
                if (cameraLockTimer < 0) {
                    cameraLockTimer = 0;
                }
                cameraY += decodeDirectBits(cameraYDelta, yFactor);
                break;
            case 3:
            case 4:
            case 6:
                int x_inset = 288;
                int y_inset = 120;
                if (cameraMode == 6) {
                    x_inset = 160;
                    y_inset = 120;
                } else if (cameraMode == 4) {
                    x_inset = 160;
                }
                // Nonzero elapsedMs2 or fixedViewH replace the per-mode default insets.
                targetX = elapsedMs2 != 0 ? elapsedMs2 : x_inset;
                targetY = fixedViewH != 0 ? fixedViewH : y_inset;
                cameraXDelta = (player.posX2 >> 8) - targetY - cameraX;
                cameraYDelta = (player.posY2 >> 8) - targetX - cameraY;
                cameraX += decodeDirectBits(cameraXDelta, 30);
                cameraY += decodeDirectBits(cameraYDelta, 30);
                break;
            case 5:
                if (player.target != null && player.target.kind == 20) {
                    targetX = (player.target.posX2 >> 8) - 120;
                    targetY = (player.target.posY2 >> 8) - 240;
                    cameraXDelta = targetX - cameraX;
                    cameraYDelta = targetY - cameraY;
                    cameraX += decodeDirectBits(cameraXDelta, 10);
                    cameraY += decodeDirectBits(cameraYDelta, 4);
                }
                break;
            case 8:
                if (bossEntity != null) {
                    targetX = (bossEntity.posX2 >> 8) - 120;
                    targetY = (bossEntity.posY2 >> 8) - 160;
                    cameraXDelta = targetX - cameraX;
                    cameraYDelta = targetY - cameraY;
                    cameraX += decodeDirectBits(cameraXDelta, cameraSpeed);
                    cameraY += decodeDirectBits(cameraYDelta, cameraSpeed);
                    // The hand-off fires once both axes are within cameraSpeed pixels of the
                    // target.
                    if (Math.abs(targetX - cameraX) < cameraSpeed && Math.abs(targetY - cameraY) < cameraSpeed) {
                        finishTarget();
                    }
                }
                break;
            case 9:
                if (bossEntity != null) {
                    targetX = (bossEntity.posX2 >> 8) - 40 - cameraX;
                    cameraX += decodeDirectBits(targetX, cameraSpeed);
                }
                break;
            case 10:
                int mtY;
                if ((activeDialog != null && activeDialog.isRunning()) || player.action == 42 || player.action == 44 || player.action == 45) {
                    int newY;
                    if ((player.flags & 1) != 0) {
                        newY = (player.posX2 >> 8) - 180;
                    } else {
                        newY = (player.posX2 >> 8) - 60;
                    }
                    int mtX = (newY) - cameraX;
                    mtY = (player.posY2 >> 8) - 240 - cameraY;
                    cameraX += decodeDirectBits(mtX, 30);
                    cameraY += decodeDirectBits(mtY, 30);
                } else {
                    mtY = (player.posY2 >> 8) - 240 - cameraY;
                    // 14 << 8 is 14 px per frame in fixed point. Below 2304 (9 px) of horizontal
                    // speed, the player's own velocity is used instead.
                    int bounds = 14 << 8;
                    if (player.isFacingLeft()) {
                        bounds = -bounds;
                    }
                    if (2304 > Math.abs(player.velocityX)) {
                        bounds = player.velocityX;
                    }
                    if (zoomActive) {
                        bounds /= pixelScale;
                    }

                    // The arithmetic shift rounds negatives down, so -128 moves the camera -1 px.
                    cameraX += bounds >> 8;
                    cameraY += decodeDirectBits(mtY, 4);
                }
                break;
        }
        boundsMinX = clipBounds[7];
        bombCount = clipBounds[9];
        boundsMaxX = clipBounds[8];
        boundsMaxY = clipBounds[10];
        if (cameraMode != 2 && cameraMode != 6 && cameraMode != 8) {
            // A zero lock entry means "no lock", so a lock at coordinate 0 cannot be expressed.
            // Modes 2, 6 and 8 ignore locks and use only clipBounds[7..10].
            if (cameraLocks[0] != 0) {
                boundsMinX = findAngleIndex(cameraLocks[0], clipBounds[7], clipBounds[8]);
            }
            if (cameraLocks[1] != 0) {
                bombCount = findAngleIndex(cameraLocks[1], clipBounds[9], clipBounds[10]);
            }
            if (cameraLocks[2] != 0) {
                boundsMaxX = findAngleIndex(cameraLocks[2], clipBounds[7], clipBounds[8]);
            }
            if (cameraLocks[3] != 0) {
                boundsMaxY = findAngleIndex(cameraLocks[3], clipBounds[9], clipBounds[10]);
            }
        }
        // shakeX and shakeY are added after the limits are applied, so they can push
        // the camera past them. resetScores sets both back to 0.
        cameraX = findAngleIndex(cameraX, boundsMinX, boundsMaxX) + shakeX;
        cameraY = findAngleIndex(cameraY, bombCount, boundsMaxY) + shakeY;
        if (cameraFocus != null) {
            Sprite.setLayerOffset(0, cameraFocus.attrs[11], cameraFocus.attrs[12]);
        } else {
            targetX = cameraX;
            targetY = cameraY;
            // Parallax for layer 0: type 2 moves at 1/5 speed on both axes, and type 1 at 1/10
            // horizontally only.
            if (levelGroups[currentLevel] == 2) {
                targetX /= 5;
                targetY /= 5;
            } else if (levelGroups[currentLevel] == 1) {
                targetX /= 10;
            }
            Sprite.setLayerOffset(0, targetX, targetY);
        }
        Sprite.setLayerOffset(1, cameraX, cameraY);
        Sprite.setLayerOffset(2, cameraX, cameraY);
        viewRect[1] = cameraY << 8;
        viewRect[0] = cameraX << 8;
        viewRect[3] = cameraY + 320 << 8;
        // Precedence makes this (cameraX + 240) << 8. View rectangles are [left, top, right,
        // bottom] in 8-bit fixed point. For example, cameraX = 100 gives left 25600 and right
        // 87040.
        viewRect[2] = cameraX + 240 << 8;
        // blockerRectsB is the view widened by 168 px on each side, 224 px above and 96 px below.
        // canAutoAim tests actors against it.
        blockerRectsB[1] = cameraY - 224 << 8;
        blockerRectsB[0] = cameraX - 168 << 8;
        blockerRectsB[3] = cameraY + 320 + 96 << 8;
        blockerRectsB[2] = cameraX + 240 + 168 << 8;
    }
    public static ScriptTrack scriptTrack;
    public static Sprite[] spriteList;
    public static Sprite gaugeSprite;
    public static CombatAi actorController;
    // tile layer animation sets
    public static AnimSet[] cacheSprites;
    public static int baseX;
    static byte[] cachedData;
    private static byte[] levelBytes;
    private static byte[] levelData;
    public static int cellIndex;
    public static int selectedLanguage;
    static int killTotal;
    // loading finished
    static int deathCount;
    static int shotCount;
    static int hitCount;
    // blur radius of the transition
    private static int keyLatch;
    public static boolean remindInput;
    public static boolean levelWon;
    // number of characters of the tip shown so far
    public static int cameraY3;
    private static int _flakeDirStep;
    private static int _flakeDirTimer;
    public static int posY;
    public static int phaseState = 0;
    public static boolean enableTips = false;
    public static int selectedSlot = -1;
    private static int[] menuItemIds = {303, 106, 73, 45, 79, 80, 82};
    private static int[] optionItemIds = {107, 108, 79, 80, 71, 84};
    static boolean levelLoaded;
    private static int[] routeX;
    public static int[] routeY;
    public static int posX;
    private static int[][] timingTable;
    public static int[][] frameTable;
    static int optionIndex;
    public static boolean[] unlockedLevels;
    public static int levelID;
    public static boolean continueLatest;
    public static int[] statTable;
    // target set, index and chunk of each image
    private static int[][] imageMaps;
    private static int shakePhase;
    private static int countdownFrames;
    private static int[] snowSpawnIntervals;
    private static boolean snowActive;
    private static int _flakeNewInterval;
    private static int _flakeTicks;
    private static int _flakeActive;
    // particle x
    private static int[] particleX;
    // particle y
    private static int[] particleY;
    // particle vx
    private static int[] particleVx;
    // particle kind
    private static byte[] particleKind;
    private static boolean snowInitialized;
    public static boolean sequenceActive;
    public static int sequenceStep;

    /**
     * Zeroes the per-level shot, hit, kill, death and pickup counters.
     */
    public static void closeStream() {
        shotCount = 0;
        hitCount = 0;
        killTotal = 0;
        deathCount = 0;
        medkitCount = 0;
    }

    public static void closeRecordStore() {
        countdownFrames = 2;
        shakePhase = 0;
    }

    public static void setParticleModeLight() {
        countdownFrames = 1;
        shakePhase = 16;
    }

    /**
     * Draws up to 120 snow flakes in world coordinates, wrapped into the 240x320 window at the
     * camera. Every _flakeNewInterval frames snowActive flips, and the number drawn then moves by
     * one per frame toward 120 or 0, so snow fades in or out over 120 frames.
     */
    private static void drawSnowParticles(CanvasPainter g, int level) {
        int j = 0;
        if (++_flakeTicks >= _flakeNewInterval) {
            _flakeTicks = 0;
            _flakeNewInterval = snowSpawnIntervals[GameCanvas.randomInRange(0, 3)];
            snowActive = !snowActive;
        }
        if (!snowInitialized) {
            for (int i = 0; i < 120; i++) {
                // nextInt() % 100 lies in -99..99, so flakes start up to 237 px either side of the
                // camera, and the wrap below brings them on screen. Example: -50 gives -50 * 240 /
                // 100 = -120.
                particleX[i] = GameCanvas.random.nextInt() % 100 * 240 / 100 + cameraX;
                particleY[i] = GameCanvas.random.nextInt() % 100 * 320 / 100 + cameraY;
                // Speeds are -9..-1, always leftward before wind. Kind is -1, 0 or 1; only kind 0
                // falls 2 px per frame and is drawn as a 1x1 outline, while the others fall 1 px
                // as a single point.
                particleVx[i] = GameCanvas.random.nextInt() % 5 - 5;
                particleKind[i] = (byte)(GameCanvas.random.nextInt() % 2);
            }
            snowInitialized = true;
        }
        if (snowActive) {
            if (++_flakeActive >= 120) {
                _flakeActive = 120;
            }
        } else {
            if (--_flakeActive <= 0) {
                _flakeActive = 0;
            }
        }
        g.setColor(-1);
        // wind drifts step by step towards zero, then a new gust is chosen
        if (_flakeDirTimer > 1) {
            _flakeDirTimer--;
        } else {
            if (_flakeDirStep != 0) {
                // The step moves one toward zero every 3 frames. Once calm is reached, the next
                // gust waits 80 + nextInt() % 30, that is 51..109 frames.
                _flakeDirStep += _flakeDirStep <= 0 ? 1 : -1;
                _flakeDirTimer = 3;
                if (_flakeDirStep == 0) {
                    _flakeDirTimer = GameCanvas.random.nextInt() % 30 + 80;
                }
            } else {
                _flakeDirTimer = GameCanvas.random.nextInt() % 30 + 80;
                _flakeDirStep = GameCanvas.randomInRange(-3, 3);
            }
        }
        while (j < _flakeActive) {
            particleX[j] += particleVx[j] + _flakeDirStep;
            particleY[j]++;
            if (particleKind[j] == 0) {
                particleY[j]++;
            }
            // wrap the particle around the visible screen
            particleX[j] = ((particleX[j] + 240) - cameraX) % 240 + cameraX;
            particleY[j] = ((particleY[j] + 320) - cameraY) % 320 + cameraY;
            if (particleKind[j] != 0) {
                g.drawLine(particleX[j] - cameraX, particleY[j] - cameraY, particleX[j] - cameraX, particleY[j] - cameraY);
            } else {
                g.drawRectOutline(particleX[j] - cameraX, particleY[j] - cameraY, 1, 1);
            }
            j++;
        }
    }

    /**
     * activeUnits holds at most 1500 actors; further ones are dropped without notice.
     */
    static void addEntity(Actor item) {
        if (activeCount < 1500) {
            activeUnits[activeCount] = item;
            activeCount++;
        }
    }

    /**
     * Example: record bytes 02 05 00 10 01 give props {5, 272}, and props[0] is the type passed to
     * Actor.create. A zero count or a truncated record throws, and the catch ends parsing; the
     * actors created so far are kept.
     */
    private static void loadLevels(byte[] data) {
        // setParticleModeLight leaves countdownFrames at 1. shakePhase is then raised from its 16
        // to 32, and snow starts falling with a fresh spawn timer.
        setParticleModeLight();
        shakePhase = 32;
        snowActive = true;
        _flakeTicks = 0;
        // pos is a short. Past 32767 bytes the compound additions wrap it negative, and the
        // resulting index exception ends parsing.
        short pos = 0;
        try {
            // each record: property count, then that many little-endian shorts
            while (pos < data.length) {
                int type = data[pos] & 0xFF;
                short[] props = new short[type];
                pos++;
                for (int i = 0; i < type; i++) {
                    props[i] = (short)((data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8));
                    pos += 2;
                }
                Actor obj = Actor.create(props[0], props);
                if (obj.kind == 0) {
                    // If several kind 0 records exist, the last one becomes player.
                    player = (Config2)obj;
                }
                if (obj.kind == 8) {
                    // Only a kind 8 record with attrs[0] == 0 becomes actorController. Other kind
                    // 8 records get a script track when attrs[6] is not -1.
                    if (obj.attrs[0] == 0) {
                        actorController = (CombatAi)obj;
                        actorController.overlaySprite = null;
                        actorController.overlaySprite = new Sprite(digitFonts[8], actorController.baseX, actorController.baseY);
                        actorController.overlaySprite.setAnimation(118, -1);
                        actorController.flags |= 4;
                    } else if (obj.attrs[6] != -1) {
                        obj.effect = null;
                        obj.effect = new ScriptTrack();
                        int scriptIndex = ScriptTrack.indexOfId(obj.attrs[6]);
                        obj.effect.load(scriptIndex, null);
                        obj.effect.resume();
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Screen 0 starts the tip screen, 1 updates it and 2 draws it. Here killCount selects the tip
     * (string 211 + killCount) and bonusScore is cleared; loadPhase uses these same two fields as
     * its step counter and step count.
     */
    private static void runPhase(int screen) {
        if (screen == 0) {
            setSelection(-1, -1, false);
            bonusScore = 0;
            cameraY3 = 0;
            killCount = GameCanvas.randomInRange(0, 20);
            notifyHint(7, 1);
        }
        if (screen == 1) {
            // The radius advances only while no redraw is pending, and a missing pixel buffer ends
            // the transition at once.
            if (autoFire && !GameCanvas.isRedrawPending()) {
                if (AnimSet.screenPixels == null) {
                    clearBlur();
                } else if (AnimSet.backPixels == null) {
                    clearBlur();
                } else {
                    // blur radius rises for 10 frames, then falls back
                    if (bufferSize < 10) {
                        // Example: frames 0 and 9 give radius 1 and 27, frame 10 gives 30 and
                        // frame 19 gives 3; frame 20 ends the transition.
                        keyLatch = ((bufferSize * 29) / 10) + 1;
                    } else {
                        keyLatch = (((20 - bufferSize) * 29) / 10) + 1;
                    }
                    bufferSize++;
                    if (bufferSize >= 20) {
                        clearBlur();
                    }
                }
            }
            // Input counts only after the blur has finished. The first mask restarts the level
            // through state 17; the second queues the teardown sequence (animOffset 2) and then
            // screen 6 through state 4.
            if (!autoFire) {
                setSelection(7, 6, false);
                if (hasFlagA(49184)) {
                    clearSlots();
                    notifyHint(20, 1);
                    initLevel(false);
                    setNextState(17);
                } else if (hasFlagA(65536)) {
                    notifyHint(19, 1);
                    animOffset = 2;
                    nextScreen = 6;
                    setNextState(4);
                }
            }
        }
        if (screen == 2) {
            CanvasPainter g = GameCanvas.currentGraphics;
            if (autoFire) {
                // blurStep is how many 240-px rows the pixel buffer holds. A buffer shorter than
                // one row ends the transition instead of dividing by zero below. Example: 240*48
                // pixels give six 48-row bands (288 rows) and a 32-row remainder.
                int blurStep = (AnimSet.screenPixels.length / 240);
                if (blurStep <= 0) {
                    clearBlur();
                } else {
                    // blur the screen in horizontal bands, horizontally then vertically
                    int nBlocks = 320 / blurStep;
                    for (int i = 0; i < nBlocks; i++) {
                        int y0 = i * blurStep;
                        GameCanvas.getImageRgb(GameCanvas.offscreenImage, AnimSet.screenPixels, 0, 240, 0, y0, 240, blurStep);
                        // The second pass swaps width and height and reads the backPixels written
                        // by the first. Keep this order, since drawPixels shows screenPixels.
                        blurRows(AnimSet.screenPixels, AnimSet.backPixels, 240, 0, blurStep, keyLatch);
                        blurRows(AnimSet.backPixels, AnimSet.screenPixels, blurStep, 0, 240, keyLatch);
                        GameCanvas.drawPixels(g, AnimSet.screenPixels, 0, 240, 0, y0, 240, blurStep, true);
                    }
                    int remainderRows = 320 - (nBlocks * blurStep);
                    if (remainderRows != 0) {
                        int y0 = nBlocks * blurStep;
                        GameCanvas.getImageRgb(GameCanvas.offscreenImage, AnimSet.screenPixels, 0, 240, 0, y0, 240, remainderRows);
                        blurRows(AnimSet.screenPixels, AnimSet.backPixels, 240, 0, remainderRows, keyLatch);
                        blurRows(AnimSet.backPixels, AnimSet.screenPixels, remainderRows, 0, 240, keyLatch);
                        GameCanvas.drawPixels(g, AnimSet.screenPixels, 0, 240, 0, y0, 240, remainderRows, true);
                    }
                }
            }
            if (!autoFire) {
                GameCanvas.currentGraphics.drawImage(GameCanvas.offscreenImage, 0, 0, 0);
                GameCanvas.fillScratch(0xA0000000);
                currentText = GameCanvas.getStringAt(killCount + 211);
                // The cursor grows by one, then runs on to the next space, comma, period or
                // hyphen, so the text shown always ends at a word boundary. Example: "Take cover"
                // with the cursor at 1 shows "Take".
                cameraY3++;
                if (cameraY3 < currentText.length()) {
                    // reveal the tip word by word
                    while ((cameraY3 < currentText.length()) && (currentText.charAt(cameraY3) != 32) && (currentText.charAt(cameraY3) != 44) && (currentText.charAt(cameraY3) != 46)
                        && (currentText.charAt(cameraY3) != '-')) {
                        cameraY3++;
                    }
                    currentText = currentText.substring(0, cameraY3);
                    textWidths = uiSprites[6].wrapText(currentText, 220);
                    uiSprites[6].drawText(GameCanvas.currentGraphics, currentText, textWidths, 120, 100, 0, 100, 3);
                } else {
                    // Once the whole tip is shown, the cursor is clamped and string 290 is drawn
                    // below it at y 210.
                    cameraY3 = currentText.length();
                    textWidths = uiSprites[6].wrapText(currentText, 220);
                    uiSprites[6].drawText(GameCanvas.currentGraphics, currentText, textWidths, 120, 100, 0, 100, 3);
                    currentText = GameCanvas.getStringAt(290);
                    textWidths = uiSprites[6].wrapText(currentText, 220);
                    uiSprites[6].drawText(GameCanvas.currentGraphics, currentText, textWidths, 120, 210, 0, 100, 3);
                }
                uiSprites[6].setPalette(0);
                GameCanvas.screenGraphics.setColor(0);
                // Blacks out the bottom 15 rows (305..319) of the 320-px screen.
                GameCanvas.drawAt(GameCanvas.screenGraphics, 0, 305, 240, 15);
            }
        }
    }

    /**
     * An existing array is reused only when it has at least 11 bytes and version byte 1. Either
     * way, the first 11 bytes are zeroed before saving.
     */
    private static void initLanguageData() {
        if (languageData == null) {
            languageData = new byte[11];
        } else if ((languageData.length < 11) || (languageData[0] != 1)) {
            languageData = null;
            languageData = new byte[11];
        }
        for (int i = 0; i < 11; i++) {
            languageData[i] = 0;
        }
        saveGameRecord(0);
    }

    /**
     * Record layout as read here: byte 0 must be 1, byte 2 is difficulty, bytes 3 and 4 are flags,
     * the short at 5 is levelID, the value at 7 is the highest index into levels to unlock, byte 9
     * is the language and byte 10 the tips flag. A missing, short or other-version record turns
     * tips on and writes a fresh zeroed one.
     */
    private static void loadLanguageSettings() {
        languageData = null;
        try {
            languageData = GameCanvas.loadBytes("MC2");
        } catch (Exception e) {
        }
        if ((languageData != null) && (languageData.length >= 11) && (languageData[0] == 1)) {
            levelID = GameCanvas.readShortAt(languageData, 5);
            lastLevel = levelID;
            // Example: a value of 2 at offset 7 unlocks levels[0], levels[1] and levels[2], and
            // sets screenWidth to levels[2] + 1.
            for (int i = 0; i < menuOrder.length && i <= GameCanvas.readShortAt(languageData, 7); i++) {
                unlockedLevels[menuOrder[i]] = true;
            }
            selectedLanguage = selectedItem = languageData[9];
            isSkipping = enableTips = languageData[10] == 1;
            screenWidth = 1 + menuOrder[GameCanvas.readShortAt(languageData, 7)];
            difficulty2 = languageData[2];
            bonusUnlocked = continueLatest = languageData[3] == 1;
            gameOver = remindInput = languageData[4] == 1;
        } else {
            new StringBuffer().append("LOADING LANGUAGE curLanguage = ").append(selectedLanguage);
            new StringBuffer().append("LOADING LANGUAGE curLanguage = ").append(selectedLanguage);
            enableTips = true;
            initLanguageData();
        }
    }

    private static void resetGameState() {
        levelID = 0;
        levelIndex = 0;
        screenWidth = 1;
        levelWon = false;
        difficulty2 = 0;
        // The loop starts at 1, so the first level always stays unlocked.
        for (int i = 1; i < unlockedLevels.length; i++) {
            unlockedLevels[i] = false;
        }
    }

    private static void drawPauseDialog() {
        String string;
        if (levelLoaded) {
            int textWidth;
            int panelWidth;
            int panelHeight;
            uiSprites[5].setPalette(0);
            string = GameCanvas.getStringAt(305);
            uiSprites[5].measureText(string, null);
            textWidth = digitFonts[14].getFrameWidth(85);
            panelWidth = AnimSet.getTextWidth() + textWidth;
            panelHeight = AnimSet.getTextHeight() << 1;
            GameCanvas.fillScratch(0xA0000000);
            // The panel is centred on (120, 160), the middle of the 240x320 screen. It is 6 px
            // wider on each side than the icon plus text, and twice AnimSet.frameHeight() tall.
            GameCanvas.drawTiledRect(GameCanvas.currentGraphics, (120 - (panelWidth / 2)) - 6, 160 - (panelHeight / 2), panelWidth + 12, panelHeight);
            digitFonts[14].drawFrame(GameCanvas.currentGraphics, 85, (120 - (panelWidth / 2)) + (digitFonts[14].getFrameWidth(85) / 2), 160, 6);
            uiSprites[5].drawString(GameCanvas.currentGraphics, string, (120 - (panelWidth / 2)) + textWidth, 160, 6);
        }
    }

    /**
     * Rebuilds uiSprites[13] from source /6 if it was released, then binds it to stage slot 7 in
     * every case.
     */
    private static void ensureHudLoaded() {
        if (uiSprites[13] == null) {
            GameCanvas.loadSource("/6");
            uiSprites[13] = buildSprite(6, 1, 0, 0);
            GameCanvas.resetSource();
        }
        StageController.setSprite(7, uiSprites[13]);
    }

    public static void saveGameState() {
        // 16046 = 46 header bytes + 1000 actor slots of 16 bytes. A reused buffer is refilled with
        // -1, so actors that are skipped leave 0xFF bytes in their slot.
        if ((saveBuffer == null) || (saveBuffer.length != 16046)) {
            allocSaveBuffer();
        } else {
            for (int i = 0; i < saveBuffer.length; i++) {
                saveBuffer[i] = -1;
            }
        }
        new StringBuffer().append("Save Level Info:").append(activeCount);
        GameCanvas.writeShort(saveBuffer, 0, (short)cameraX);
        GameCanvas.writeShort(saveBuffer, 2, (short)cameraY);
        GameCanvas.writeShort(saveBuffer, 4, (short)activeCount);
        GameCanvas.writeShort(saveBuffer, 6, (short)player.debugId);
        // Positions are stored as posX2 >> 8 and posY2 >> 8, so the low 8 bits are lost on save.
        GameCanvas.writeShort(saveBuffer, 8, (short)(player.posX2 >> 8));
        GameCanvas.writeShort(saveBuffer, 10, (short)(player.posY2 >> 8));
        // Header bytes 12 and 14 hold the player's gauge cell and state. They get real values when
        // something is attached, state 36 when busy, and otherwise state 1 with cell 0.
        if (player.attachment != null) {
            GameCanvas.writeShort(saveBuffer, 14, (short)player.state);
            GameCanvas.writeShort(saveBuffer, 12, (short)player.gaugeAnim.animId);
        } else if (player.isBusy()) {
            GameCanvas.writeShort(saveBuffer, 14, (short)36);
            GameCanvas.writeShort(saveBuffer, 12, (short)player.gaugeAnim.animId);
        } else {
            GameCanvas.writeShort(saveBuffer, 14, (short)1);
            GameCanvas.writeShort(saveBuffer, 12, (short)0);
        }
        GameCanvas.writeInt(saveBuffer, 16, player.flags);
        GameCanvas.writeShort(saveBuffer, 20, (short)player.pendingAction);
        GameCanvas.writeShort(saveBuffer, 22, (short)player.optionCount);
        GameCanvas.writeShort(saveBuffer, 24, (short)player.attrs[9]);
        GameCanvas.writeShort(saveBuffer, 26, (short)player.attrs[10]);
        GameCanvas.writeShort(saveBuffer, 28, (short)player.attrs[11]);
        GameCanvas.writeShort(saveBuffer, 30, (short)player.attrs[16]);
        GameCanvas.writeShort(saveBuffer, 32, (short)player.attrs[17]);
        GameCanvas.writeShort(saveBuffer, 34, (short)player.attrs[18]);
        GameCanvas.writeShort(saveBuffer, 36, (short)player.ammo);
        GameCanvas.writeShort(saveBuffer, 38, (short)player.attrs[19]);
        // 16 bytes per actor; slots after the player move up by one
        int playerIndex = activeCount;
        for (int i = 0; i < activeCount; i++) {
            Actor currentItem;
            // Actor i goes to 46 + 16*i. The test uses playerIndex before it is updated below, so
            // the player's own slot is never shifted. Every later actor moves back 16 bytes into
            // the slot the player leaves unwritten. Example: with the player at index 3, actor 4
            // lands at 46 + 64 - 16 = 94.
            int currentPos = 46 + (i << 4);
            if (i > playerIndex) {
                currentPos -= 16;
            }
            if ((activeUnits[i] != null) && (activeUnits[i].kind == 0)) {
                playerIndex = i;
            }
            // Null actors, actors with debugId -1 or flag 0x8000, and the player are not written;
            // their slot keeps its fill.
            if ((activeUnits[i] != null) && (activeUnits[i].debugId != -1) && ((activeUnits[i].flags & 0x8000) == 0) && (activeUnits[i].kind != 0)) {
                currentItem = activeUnits[i];
                GameCanvas.writeShort(saveBuffer, currentPos, (short)currentItem.debugId);
                // Saving changes the live actor: a kind 1 actor in state 10 is put back to state 0
                // before its state is stored.
                if ((currentItem.kind == 1) && (currentItem.state == 10)) {
                    currentItem.state = 0;
                }
                int pX = currentItem.posX2 >> 8;
                int pY = currentItem.posY2 >> 8;
                GameCanvas.writeShort(saveBuffer, currentPos + 2, (short)pX);
                GameCanvas.writeShort(saveBuffer, currentPos + 4, (short)pY);
                GameCanvas.writeShort(saveBuffer, currentPos + 6, (short)currentItem.getFrameIndex());
                GameCanvas.writeShort(saveBuffer, currentPos + 8, (short)currentItem.state);
                GameCanvas.writeInt(saveBuffer, currentPos + 10, currentItem.flags);
                // Slot layout is id, x, y, frame and state as shorts, then flags as a 4-byte int,
                // then pendingAction at +14, filling 16 bytes.
                currentPos += 14;
                GameCanvas.writeShort(saveBuffer, currentPos, (short)currentItem.pendingAction);
            }
        }
    }

    public static void clearLevelState() {
        spriteList = null;
        sequenceActive = false;
        sequenceStep = 0;
        Actor.lastCommand = 0;
    }

    public static void clearSlots() {
        for (int i = 0; i < 3; i++) {
            Sprite.clearLayer(i);
        }
    }

    private static void stopAllAudio() {
        StageController.drawEntry(3, 0, 0, 0);
        StageController.drawAll(2, 0, 0);
    }

    private static void stopAudioChannel() {
        StageController.drawAll(2, 0, 0);
    }

    /**
     * Runs one loading step per call. animOffset picks the sequence: 0 builds the UI sets, 1 loads
     * a level, 2 releases level data. killCount is the step and bonusScore the number of steps.
     */
    private static void loadPhase() {
        try {
            if (animOffset == 0) {
                // Each loadSource is closed by resetSource in a later step, and the steps in
                // between read from the open source, e.g. steps 2-3 read from /2.
                switch (killCount) {
                    case 0:
                        GameCanvas.loadResource(new StringBuffer().append("/").append(GameCanvas.getLanguageCode(selectedLanguage)).toString(), 0);
                        break;
                    case 1:
                        GameCanvas.loadSource("/2");
                        break;
                    case 2:
                        uiSprites[5] = createEntity(2, 7, false, false);
                        uiSprites[6] = createEntity(1, 7, false, false);
                        break;
                    case 3:
                        // Both text sets get the same object 0 from /2.
                        short[] tempData = (short[])GameCanvas.readObjectAt(0);
                        uiSprites[5].setData(tempData);
                        uiSprites[6].setData(tempData);
                        break;
                    case 4:
                        GameCanvas.resetSource();
                        break;
                    case 5:
                        GameCanvas.loadSource("/5");
                        break;
                    case 6:
                        if (uiSprites[1] == null) {
                            uiSprites[1] = createEntity(1, 1, true, true);
                        }
                        GameCanvas.resetSource();
                        break;
                    case 7:
                        GameCanvas.loadSource("/6");
                        uiSprites[3] = createEntity(0, 1, true, true);
                        break;
                    case 8:
                        uiSprites[3] = createEntity(0, 1, true, true);
                        break;
                    case 9:
                        uiSprites[4] = createEntity(1, 0, false, false);
                        uiSprites[9] = createEntity(3, 0, false, false);
                        uiSprites[10] = createEntity(4, 1, true, true);
                        uiSprites[11] = createEntity(5, 0, false, false);
                        uiSprites[13] = createEntity(6, 1, true, true);
                        uiSprites[15] = createEntity(8, 1, true, true);
                        break;
                    case 10:
                        uiSprites[8] = createEntity(2, 0, false, false);
                        break;
                    case 11:
                        GameCanvas.resetSource();
                        break;
                    case 12:
                        GameCanvas.loadSource("/4");
                        cachedData = (byte[])GameCanvas.readObjectAt(7);
                        GameCanvas.resetSource();
                        break;
                    case 13:
                        GameCanvas.loadSource("/3");
                        loadResources(0, 9, true);
                        loadResources(19, 22, false);
                        break;
                    case 14:
                        GameCanvas.resetSource();
                        break;
                    case 15:
                        GameCanvas.loadSource("/7");
                        StageController.reset();
                        StageController.loadStage(0);
                        StageController.loadStage(1);
                        StageController.loadStage(2);
                        StageController.loadStage(3);
                        StageController.loadStage(4);
                        StageController.loadStage(5);
                        StageController.loadStage(6);
                        StageController.loadStage(7);
                        StageController.loadStage(8);
                        StageController.loadStage(9);
                        StageController.loadStage(10);
                        GameCanvas.resetSource();
                        break;
                    case 16:
                        StageController.setHudSprite(0, uiSprites[5]);
                        StageController.setHudSprite(1, uiSprites[6]);
                        // Runs after step 15 has loaded stages 0-10 and all the sets bound here
                        // exist.
                        StageController.setSprite(0, uiSprites[3]);
                        StageController.setSprite(1, uiSprites[1]);
                        StageController.setSprite(2, uiSprites[9]);
                        StageController.setSprite(3, uiSprites[10]);
                        StageController.setSprite(4, uiSprites[11]);
                        StageController.setSprite(5, uiSprites[4]);
                        StageController.setSprite(7, uiSprites[13]);
                        StageController.setSprite(8, uiSprites[15]);
                        break;
                }
            } else if (animOffset == 1) {
                switch (killCount) {
                    case 0:
                        if (uiSprites != null) {
                            // Frees the set built at animOffset 0 step 7 and the one bound to
                            // stage slot 7. Teardown restores slot 7 through ensureHudLoaded.
                            if (uiSprites[3] != null) {
                                uiSprites[3].release();
                                uiSprites[3] = null;
                            }
                            if (uiSprites[13] != null) {
                                StageController.releaseSprite(7);
                                uiSprites[13] = null;
                            }
                        }
                        break;
                    case 1:
                        GameCanvas.loadSource("/4");
                        CombatAi.stateTimings = (int[][])GameCanvas.readObjectAt(0);
                        CombatAi.difficultyDelays = (int[])GameCanvas.readObjectAt(1);
                        CombatAi.attackFrames = (int[][])GameCanvas.readObjectAt(2);
                        Actor.pathPoints = (int[][])GameCanvas.readObjectAt(3);
                        Actor.pathY = (int[])GameCanvas.readObjectAt(5);
                        Actor.pathX = (int[])GameCanvas.readObjectAt(6);
                        Config2.weaponData = (int[])GameCanvas.readObjectAt(4);
                        GameCanvas.resetSource();
                        break;
                    case 2:
                        loadTexts(new StringBuffer().append("/").append(GameCanvas.getLanguageCode(selectedLanguage)).toString(), (currentLevel + 1));
                        break;
                    case 3:
                        // Each level has two names: currentLevel*2 is the source for cacheSprites,
                        // and currentLevel*2+1 is the source for the layer and record chunks.
                        GameCanvas.loadSource(levelFiles[currentLevel << 1]);
                        break;
                    case 4:
                        if (cacheSprites != null) {
                            cacheSprites = null;
                        }
                        cacheSprites = new AnimSet[2];
                        cacheSprites[0] = new AnimSet();
                        cacheSprites[1] = new AnimSet();
                        cacheSprites[0] = createEntity(0, 1, true, true);
                        cacheSprites[1] = createEntity(1, 1, true, true);
                        break;
                    case 5:
                        GameCanvas.resetSource();
                        break;
                    case 6:
                        GameCanvas.loadSource(levelFiles[(currentLevel << 1) + 1]);
                        if (clipBounds != null) {
                            clipBounds = null;
                        }
                        if (levelData != null) {
                            levelData = null;
                        }
                        clipBounds = new int[11];
                        Sprite.setViewport(240, 320, 20, 20);
                        setState(0);
                        // Chunk 0 is the actor record stream read by loadLevels at step 71, chunk
                        // 1 goes to parseFrames, and chunk 2 is kept at step 7.
                        levelData = GameCanvas.decodeChunk(0);
                        parseFrames(GameCanvas.decodeChunk(1));
                        break;
                    case 7: {
                        int offsetB;
                        int offsetA;
                        int layerFlag;
                        if (levelGroups[currentLevel] == 1) {
                            offsetB = -5;
                            offsetA = -8;
                            layerFlag = 1;
                        } else {
                            offsetB = 50;
                            offsetA = -5;
                            layerFlag = 0;
                        }
                        if (isMenuState(levelGroups[currentLevel])) {
                            Sprite.setLayer(0, GameCanvas.decodeChunk(3), GameCanvas.decodeChunk(4), GameCanvas.decodeChunk(5), cacheSprites[0], true, 16, layerFlag, 0);
                            Sprite.setLayerOffset(0, 0, 0);
                            Sprite.setLayer(1, GameCanvas.decodeChunk(6), GameCanvas.decodeChunk(7), GameCanvas.decodeChunk(8), cacheSprites[1], false, 16, 0, 0);
                            Sprite.setLayerOffset(1, 0, 0);
                            sendCommand(200, offsetA);
                        } else {
                            Sprite.setLayerMode(0, GameCanvas.decodeChunk(3), GameCanvas.decodeChunk(4), GameCanvas.decodeChunk(5), cacheSprites[0], 0, 16, layerFlag, 0);
                            Sprite.setLayerOffset(0, 0, 0);
                            Sprite.setLayerMode(1, GameCanvas.decodeChunk(6), GameCanvas.decodeChunk(7), GameCanvas.decodeChunk(8), cacheSprites[1], 0, 16, 0, 0);
                            Sprite.setLayerOffset(1, 0, 0);
                            sendCommand(200, offsetA);
                        }
                        Sprite.setLayer(2, GameCanvas.decodeChunk(9), GameCanvas.decodeChunk(10), GameCanvas.decodeChunk(11), cacheSprites[1], false, 16, 0, 0);
                        Sprite.setLayerOffset(2, 0, 0);
                        sendCommand(201, offsetB);
                        clipBounds[2] = Sprite.getLayerWidth(1);
                        clipBounds[3] = Sprite.getLayerHeight(1);
                        clipBounds[5] = Sprite.getLayerWidth(0);
                        clipBounds[6] = Sprite.getLayerHeight(0);
                        // Cell counts use the 20-px cells set by setViewport, and sizes come from
                        // layer 1. Example: a 960x640 layer gives 48x32 cells, 1536 in all, and
                        // scroll limits 0..720 and 0..320.
                        clipBounds[0] = clipBounds[2] / 20;
                        clipBounds[1] = clipBounds[3] / 20;
                        clipBounds[4] = clipBounds[0] * clipBounds[1];
                        clipBounds[7] = 0;
                        clipBounds[9] = 0;
                        clipBounds[8] = clipBounds[2] - 240;
                        clipBounds[10] = clipBounds[3] - 320;
                        levelBytes = GameCanvas.decodeChunk(2);
                        break;
                    }
                    case 8:
                        GameCanvas.resetSource();
                        break;
                    case 9:
                        markUsedSlots();
                        break;
                    case 10:
                        GameCanvas.loadSource("/9");
                        if (digitFonts == null) {
                            digitFonts = new AnimSet[56];
                        }
                        break;
                    case 67:
                        GameCanvas.resetSource();
                        break;
                    case 68:
                        GameCanvas.loadSource("/10");
                        break;
                    case 69:
                        for (int i = 0; i < 8; i++) {
                            // Each imageMaps row names a digitFonts set, an index and a chunk.
                            // Rows whose set was not loaded in steps 11-66 are skipped, and only
                            // the first 8 rows are used.
                            if (digitFonts[imageMaps[i][0]] != null) {
                                digitFonts[imageMaps[i][0]].setData(imageMaps[i][1], GameCanvas.decodeChunk(imageMaps[i][2]));
                            }
                        }
                        break;
                    case 70:
                        GameCanvas.resetSource();
                        break;
                    case 71:
                        if (levelData != null) {
                            // Actors are created only after steps 11-66, because loadLevels reads
                            // digitFonts[8] for the controller's overlay.
                            loadLevels(levelData);
                            sortActors(0);
                        }
                        allocSaveBuffer();
                        clearCounters();
                        break;
                    case 72:
                        GameCanvas.loadSource("/3");
                        loadResources(9, 43, false);
                        break;
                    case 73:
                        GameCanvas.resetSource();
                        break;
                    default:
                        // Steps 11 to 66 load the 56 sets of digitFonts (index = step - 11), one
                        // per call. Source /9, opened at step 10, stays open until step 67. A full
                        // level load runs through step 73, so it needs bonusScore of 74.
                        if (killCount >= 11 && killCount < 67) {
                            ensureSpriteLoaded(killCount - 11);
                        }
                        break;
                }
            } else if (animOffset == 2) {
                switch (killCount) {
                    case 0:
                        clearAll();
                        resetGame(true);
                        ensureHudLoaded();
                        // The AI and path tables loaded at animOffset 1 step 1 are dropped only
                        // after clearAll and resetGame have run.
                        CombatAi.stateTimings = null;
                        CombatAi.difficultyDelays = null;
                        CombatAi.attackFrames = null;
                        Actor.pathPoints = null;
                        Actor.pathY = null;
                        Actor.pathX = null;
                        Config2.weaponData = null;
                        break;
                    case 1:
                        if (digitFonts != null) {
                            for (int i = 0; i < 56; i++) {
                                if (digitFonts[i] != null) {
                                    digitFonts[i].release();
                                    digitFonts[i] = null;
                                }
                            }
                        }
                        digitFonts = null;
                        break;
                    case 2:
                        clearCaches();
                        StageController.setSprite(1, uiSprites[1]);
                        break;
                }
            }
        } catch (Exception e) {
        }
        // A step that throws is skipped, not retried: the exception is swallowed above and the
        // counter still advances. Once confirmPressed is set the counter stops, so a later call runs step
        // bonusScore again.
        if (!confirmPressed) {
            killCount++;
            if (killCount >= bonusScore) {
                confirmPressed = true;
            }
        }
    }
	static Sprite loadingSprite;
	static Actor attachment;
	public static CombatAi cameraController;
	public static short[] frameOffsets;
	public static int messageMode;
	public static int overlayDirty;
	public static boolean canFire;
	static String levelName2;
	public static boolean blurActive;
	static int comboTimer;

	public static byte[][][] frameData;
	static int loadSteps;
	static int loadStep2;

	public static int aimIndex = 0;
	public static int bottomPanelState = -1;
	public static boolean drawBorderFlag = false;
	static boolean pausedFlag;
	public static int minLevel;
	static int equippedItem;

	public static int frameTick;
	public static int unitCount;
	static int dialogIndex;
	static int dialogEnd;
	static int dialogDelay;
	static boolean isFlipped;
	public static boolean canLoad;

	static boolean hasSave;
	private static boolean hasBackup;
	public static int[] scoreHistory;
	public static int fadeMin;
	public static String[] dialogLines;
	static int loadBarState;
	static int barSegmentWidth;

	static int maxLives;
	public static boolean unitsVisible;
	public static int gameTime;
	public static int spawnX;
	public static int spawnY;
	public static int[] pitchOffsets;

	private static void drawOverlay() {
        CanvasPainter g = GameCanvas.screenGraphics;
        // While a redraw is pending, the overlay goes to the current graphics instead of the
        // screen graphics.
        if (GameCanvas.isRedrawPending()) {
            g = GameCanvas.currentGraphics;
        }
        // Skip drawing when no level text is active, the frame is not ready, and either no dialog
        // is open or the key is 12, 13 or 14. Keys 20 and 17 always draw.
        if (!active && !GameCanvas.frameReady && (activeDialog == null || currentKey == 12 || currentKey == 13 || currentKey == 14) && currentKey != 20 && currentKey != 17) {
            return;
        }
        if (drawBorderFlag) {
            g.setColor(0);
            GameCanvas.drawAt(g, 0, 305, 240, 15);
        }
        if (cameraY2 != -1 && (bottomPanelState != -3) && (cameraY2 != -2)) {
            uiSprites[9].draw(g, 0, 0, 0, 320, 0);
        }
        if ((bottomPanelState != -1) && (bottomPanelState != -3) && (bottomPanelState != -2 && !isSkipping)) {
            uiSprites[9].draw(g, 2, 0, 240, 320, 0);
        }
        if (uiSprites == null || uiSprites[6] == null) return;
        uiSprites[6].setPalette(0);
        if (cameraY2 != -1 && (cameraY2 == -2) && (digitFonts != null) && (digitFonts[19] != null)) {
            digitFonts[19].draw(g, 34, 0, 0, 320, 0);
        }
        if (bottomPanelState != -1) {
            if ((activeDialog != null) && activeDialog.cancelRequested && (currentKey == 17)) {
                digitFonts[19].draw(g, 43, 0, 240, 320, 0);
            } else if ((bottomPanelState != -2) && (bottomPanelState == -3)) {
                if (currentKey == 17) {
                    Actor spr = player.attachment;
                    if (((spr == null) || (spr.kind != 26)) && ((fadeMin <= 0 && flashMode == 0 && auxTarget == null))) {
                        AnimSet fontOverlay = digitFonts[19];
                        if (ambientPlayer == null) {
                            ambientPlayer = new Sprite(fontOverlay, 0, 0);
                        }
                        ambientPlayer.update(GameCanvas.frameDelta);
                        ambientPlayer.setPosition(240, 320);
                        boolean aiActive = cameraController != null && cameraController.isEngaged() && (cameraController.hunting || cameraController.waitingToMove);
                        if (!aiActive) {
                            if (player.canAct() && player.optionCount != 1
                                    && player.getFirstBitmap != 1 && player.getFirstBitmap != -1 && !player.isPending && !player.isDisabled()
                                    && player.posX != 38) {
                                if (ambientPlayer.animId != 57 || ambientPlayer.isPlaying()) {
                                    ambientPlayer.setAnimation(56, -1);
                                }
                            } else {
                                // If the player cannot act, nothing more is drawn this frame,
                                // including the bottom panel sprite.
                                return;
                            }
                        } else if (cameraController.waitingToMove) {
                            if (ambientPlayer.isPlaying() || ambientPlayer.animId != 26) {
                                ambientPlayer.setAnimation(26, -1);
                            }
                        } else if (cameraController.hunting
                                && (ambientPlayer.isPlaying() || ambientPlayer.animId != 24)) {
                            ambientPlayer.setAnimation(24, -1);
                        }
                        int[] prevRow0 = null;
                        int[] prevRow2 = null;
                        int[] prevRow3 = null;
                        int targetW = ambientPlayer.posY;
                        // A negative comboCount lifts the sprite by 50. Otherwise each frame with
                        // the sprite below 100 uses up one combo count.
                        if (comboCount < 0) {
                            targetW -= 50;
                        } else if (targetW > 100) {
                            comboCount--;
                            // Temporarily replace rows 0, 2 and 3 with row 7 for this frame
                            if (ambientPlayer.animSet.rows != null) {
                                prevRow0 = ambientPlayer.animSet.rows[0];
                                prevRow2 = ambientPlayer.animSet.rows[2];
                                prevRow3 = ambientPlayer.animSet.rows[3];
                                ambientPlayer.animSet.rows[0] = ambientPlayer.animSet.rows[7];
                                ambientPlayer.animSet.rows[2] = ambientPlayer.animSet.rows[7];
                                ambientPlayer.animSet.rows[3] = ambientPlayer.animSet.rows[7];
                            }
                        }
                        if (targetW > 100) {
                            ambientPlayer.posY = targetW;
                        } else {
                            ambientPlayer.posY = -1;
                        }
                        // Any cell other than 25 or 26 ends the combo and hides the sprite,
                        // whatever the lines above set.
                        if (ambientPlayer.animId != 25 && ambientPlayer.animId != 26) {
                            comboCount = 0;
                            ambientPlayer.posY = -1;
                        }
                        digitFonts[55].draw(GameCanvas.currentGraphics, 6, 0, 240, 320, 0);
                        ambientPlayer.paint();
                        if (prevRow0 != null) {
                            ambientPlayer.animSet.rows[0] = prevRow0;
                            ambientPlayer.animSet.rows[2] = prevRow2;
                            ambientPlayer.animSet.rows[3] = prevRow3;
                        } else if (comboTimer > 0) {
                            GameCanvas.currentGraphics.setColor(-1);
                            // This shape is centred on (218, 310) with side comboTimer. It shrinks
                            // by 20 each frame; for example, 60 draws from (188, 280), and the
                            // next frame draws 40.
                            GameCanvas.drawRegion(GameCanvas.currentGraphics, 218 - (comboTimer >> 1), 310 - (comboTimer >> 1), comboTimer, comboTimer, 0, 360);
                            comboTimer -= 20;
                        }
                    }
                }
            }
        }
    }

	// Tile value at a pixel position, 2 outside the map
	public static int decodeBits(int x, int y) {
		int tile = 2;
		if ((x >= 0) && (x < clipBounds[2]) && (y >= 0) && (y < clipBounds[3])) {
			// Tiles are 20 pixels square. For example, (45, 30) is column 2, row 1, at index 2 +
			// cols.
			int col = x / 20;
			int row = y / 20;
			// Tiles are stored as value minus one; setTile writes them the same way.
			tile = levelBytes[col + row * clipBounds[0]] + 1;
		}
		return tile;
	}

	private static void loadLevel(int stringId, int timer, boolean allowFire) {
		messageMode = 1;
		canFire = allowFire;
		currentScreen = stringId;
		levelName = GameCanvas.getStringAt(stringId);
		animTimerA = timer;
		// The text is wrapped at 160 pixels but laid out at 180.
		currentText = uiSprites[6].wrapString(levelName, 160);
		uiSprites[6].measureText(currentText, null);
		// baseY is read after setText, so the two calls keep this order.
		baseY = AnimSet.getTextHeight();
		textWidths = uiSprites[6].wrapText(currentText, 180);
		active = true;
	}

	private static void drawLetterbox(CanvasPainter g) {
		if (flashMode != 0) {
			g.setColor(0);
			// flashCounter 16 gives two 160-pixel bars that close the 320-pixel screen. 8 gives 80
			// each.
			int barHeight = flashCounter * 160 / 16;
			g.fillRect(0, 0, 240, barHeight);
			g.fillRect(0, 320 - barHeight, 240, barHeight);
		}
	}

    // Splits the packed animation data into one byte block per entry; each block gets
    // the offset of its entry list appended as two little-endian bytes.
    private static void parseFrames(byte[] data) {
        int cursor = 0;
        int nframes = data[cursor++];
        frameData = new byte[nframes][][];
        frameOffsets = new short[nframes];
        for (int f = 0; f < nframes; f++) {
            frameOffsets[f] = (short) ((data[cursor] & 0xff) + ((data[cursor + 1] & 0xff) << 8));
            cursor += 2;
            int nbitmaps = data[cursor++];
            frameData[f] = new byte[nbitmaps][];
            // skip two header bytes following the block count
            cursor += 2;
            int[] entryOffsets = new int[nbitmaps];
            for (int bi = 0; bi < nbitmaps; bi++) {
                byte blockType = data[cursor];
                int pos = cursor + 2;
                switch (blockType) {
                    // Block types 2 and 3 have two extra header bytes before the entry count.
                    case 2:
                        pos += 2;
                        break;
                    case 3:
                        pos += 2;
                        break;
                    default:
                        break;
                }
                short entryCount = (short) ((data[pos]
                        & 0xff) + ((data[pos + 1] & 0xff) << 8));
                pos += 2;
                int entriesStart = pos;
                for (int entry = 0; entry < entryCount; entry++) {
                    pos += 2;
                    byte paramCount = data[pos++];
                    for (int p = 0; p < paramCount; p++) {
                        int param = data[pos++];
                        if (param >= 100) {
                            StringBuffer stringbuffer
                                        = new StringBuffer
                                        ("READING CUSTOM PARAM");
                            stringbuffer.append(param).append(" ");
                            stringbuffer.append(lookupEntry(param));
                            // Parameter ids of 100 and above have a length given by lookupRe
                            // instead of a fixed size.
                            pos += lookupEntry(param);
                        } else {
                            switch (param) {
                                case 37:
                                case 38:
                                case 39:
                                    // Parameters 37, 38 and 39 carry 2, 4 and 6 bytes. For
                                    // example, 38 gives (1 + 4 % 3) * 2 = 4.
                                    pos += (1 + (param - 34) % 3) * 2;
                                    break;
                                case 22:
                                case 32:
                                case 42:
                                    pos++;
                                    break;
                                case 23:
                                case 24:
                                case 25:
                                case 43:
                                case 44:
                                    pos += 4;
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                    // Parameters 34, 35 and 36 carry 4, 6 and 8 bytes: the same 2,
                                    // 4 or 6 as 37 to 39, plus two more.
                                    pos
                                            += (1 + (param - 34) % 3) * 2 + 2;
                                    break;
                                case 31:
                                case 41:
                                case 11:
                                case 12:
                                case 21:
                                    pos += 4;
                                    break;
                            }
                        }
                    }
                }
                int blockSize = pos - cursor;
                frameData[f][bi] = new byte[blockSize + 2];
                entryOffsets[bi] = entriesStart - cursor;
                System.arraycopy(data, cursor, frameData[f][bi], 0, blockSize);
                // The entry offset is stored low byte first, so it must fit in 16 bits.
                frameData[f][bi][blockSize] = (byte) entryOffsets[bi];
                frameData[f][bi][blockSize + 1] = (byte) (entryOffsets[bi] >> 8);
                cursor = pos;
            }
        }
    }

    public static void resetPoint(int[] rect) {
        rect[0] = 0;
        rect[2] = 0;
        rect[1] = 0;
        rect[3] = 0;
    }

	/**
	 * This assumes digitFonts has at least 56 entries. Units and game state are cleared before the
	 * fonts are disposed.
	 */
	private static void unloadResources() {
		clearAll();
		resetGame(true);
		if (digitFonts != null) {
			for (int i = 0; i < 56; i++) {
				if (digitFonts[i] != null) {
					digitFonts[i].release();
					digitFonts[i] = null;
				}
			}
		}
		digitFonts = null;
		clearCaches();
	}

	/**
	 * After this, levelBytes and clipBounds are null, so the tile lookups must not run until a
	 * level is loaded again.
	 */
	private static void clearCaches() {
		Sprite.clearLayer(0);
		Sprite.clearLayer(1);
		Sprite.clearLayer(2);
		levelBytes = null;
		clipBounds = null;
		if (cacheSprites != null) {
			for (int i = 0; i < cacheSprites.length; i++) {
				if (cacheSprites[i] != null) {
					cacheSprites[i] = null;
				}
			}
		}
		cacheSprites = null;
		bufferC = null;
	}

	// Tile value at a tile position, 2 outside the map
	public static int getTile(int col, int row) {
		// Out-of-map positions read as 2, the same as decodeBits.
		return col >= 0 && col < clipBounds[0] && row >= 0 && row < clipBounds[1] ? levelBytes[clipBounds[0] * row + col] + 1 : 2;
	}

	public static boolean lineIntersectsRect(int x1, int y1, int x2, int y2, int rx, int ry, int rw, int rh) {
		// The bounding comparisons reject lines that lie wholly to one side before the clipping
		// call.
		return (x1 >= rx || x2 >= rx) && (y1 >= ry || y2 >= ry) && (y1 <= ry + rh || y2 <= ry + rh)
				&& (x1 <= rx + rw || x2 <= rx + rw) && GameCanvas.clipLine(x1, y1, x2, y2, rx, ry, rw, rh) != 0;
	}

	public static boolean isBusy() {
		return busyFlags != 0;
	}

	private static boolean isBlinking() {
		// Bit 0x200 of the clock toggles every 512 ms, giving an even on/off blink.
		return (System.currentTimeMillis() & 0x200L) != 0L;
	}

	// Marks the slots needed by the commands found in the level data
	static void markUsedSlots() {
		// Every one of the 56 slots is cleared first, so only commands in the current level data
		// leave a slot set.
		for (int i = 0; i < 56; i++) {
			slotTable[i] = 0;
		}
		short[] params = new short[30];
		int pos = 0;
		while (pos < levelData.length) {
			byte count = levelData[pos];
			pos++;
			int n = 0;
			while (n < count) {
				// The params buffer is reused, so indices at or above count keep the values from
				// earlier records.
				params[n] = (short) ((levelData[pos] & 0xff) + (levelData[pos + 1] << 8));
				n++;
				pos += 2;
			}
			if (params[0] < 32 && soundMap[params[0]] != -1) {
				slotTable[soundMap[params[0]]] = 1;
			}
			if (params[0] == 3 && params[4] <= 0 && bossLevels[params[4]] >= 0) {
				slotTable[bossLevels[params[4]]] = 1;
			}
			if (params[0] == 4 && params[4] < 13 && checkpointLevels[params[4]] >= 0) {
				slotTable[checkpointLevels[params[4]]] = 1;
			}
			if (params[0] == 19 && params[4] < 5 && cutsceneIds[params[4]] >= 0) {
				slotTable[cutsceneIds[params[4]]] = 1;
			}
			if (params[0] == 11 && params[14] == 1) {
				slotTable[26] = 1;
			}
			if (params[0] == 26) {
				slotTable[47] = 1;
			}
		}
	}

	private static void clearAll() {
		clearUnits();
		for (int i = 0; i < 1000; i++) {
			Actor.pool[i] = null;
			Actor.poolCount = 0;
		}
	}

	private static void clearUnits() {
		// Entries below activeCount must be non-null; each is released before the slot is emptied.
		for (int i = 0; i < activeCount; i++) {
			activeUnits[i].release();
			activeUnits[i] = null;
		}
		activeCount = 0;
		unitCount = 0;
	}

	// Approximate distance between two 24.8 fixed-point positions
	public static int approxDistance(int x1, int y1, int x2, int y2) {
		// The difference is shifted rather than each coordinate, so the result is in whole units
		// and rounds toward negative infinity.
		int dx = x2 - x1 >> 8;
		int dy = y2 - y1 >> 8;
		int dist;
		if (dx == 0 && dy == 0) {
			dist = 0;
		} else {
			if (dx < 0) {
				dx = -dx;
			}
			if (dy < 0) {
				dy = -dy;
			}
			int min;
			if (dx > dy) {
				min = dy;
			} else {
				min = dx;
			}
			// This approximates the true distance using only shifts. For example, dx 30 and dy 40
			// give 3 + (70 - 15 - 7) = 51, against an exact value of 50.
			dist = (min >> 3) + (dy + dx - (min >> 1) - (min >> 2));
		}
		return dist;
	}

	public static boolean setTile(int col, int row, int value) {
		boolean inside = true;
		if (col >= 0 && col < clipBounds[0] && row >= 0 && row < clipBounds[1]) {
			// The byte cast keeps only the low 8 bits, so values outside -127 to 128 do not read
			// back unchanged.
			levelBytes[clipBounds[0] * row + col] = (byte) (value - 1);
		} else {
			inside = false;
		}
		return inside;
	}

	private static void resetLoadFlags() {
		GameCanvas.clearFlag(4);
		GameCanvas.dirtyMask = 0;
		canLoad = false;
		fadeStep = 0;
	}

	static void clearBlur() {
		blurKernel = null;
		bufferSize = 0;
		blurActive = false;
		autoFire = false;
	}

	private static void resetSaveData() {
		hasBackup = false;
		hasSave = true;
		saveSlots = null;
		killHistory = null;
		scoreHistory = null;
		replayData = null;
	}

	private static void initEnemies() {
		popupFrames = new int[10];
		popupValues = new int[10];
		popupY = new int[10];
		popupAlpha = new int[10];
		popupHold = new int[10];
		popupTimer = new int[10];
		// Every score popup slot starts free (frame -1), with value 1, alpha 100, hold 5, timer 12
		// and y 120.
		for (int i = 0; i < 10; i++) {
			popupValues[i] = 1;
			popupFrames[i] = -1;
			popupAlpha[i] = 100;
			popupHold[i] = 5;
			popupTimer[i] = 12;
			popupY[i] = 120;
		}
	}

	private static void drawLoadingBar() {
		AnimSet barSet = digitFonts[55];
		AnimSet iconSet = digitFonts[19];
		// States: 0 sets up and falls through to 1. State 1 adds one segment per frame. State 2
		// draws the full bar while the sprite's animation runs. -1 is done.
		switch (loadBarState) {
			case 0:
				{
					levelName2 = GameCanvas.getStringAt(312);
					uiSprites[6].measureText(levelName2, null);
					loadingSprite = new Sprite(iconSet, 0, 0);
					// The static text width is read right after setText on uiSprites[6], so keep
					// that order.
					int textWidth = AnimSet.getTextWidth();
					loadingSprite.setAnimation(46, 2);
					loadingSprite.setPosition(0, 66);
					int totalWidth = textWidth + iconSet.getFrameWidth(iconSet.getFrameIndex(46, 0)) * 2;
					barSegmentWidth = barSet.getFrameWidth(barSet.getFrameIndex(5, 0));
					// This rounds up so the bar covers the whole width. For example, width 100
					// with 12-pixel segments gives 9 steps.
					loadSteps = (totalWidth + barSegmentWidth - 1) / barSegmentWidth;
					loadStep2 = 0;
					loadBarState = 1;
				}
				// falls through
			case 1:
				if (loadStep2 < loadSteps) {
					for (int i = 0; i < loadStep2; i++) {
						barSet.draw(GameCanvas.currentGraphics, 5, 0, barSegmentWidth * i, 66, 0);
					}
					barSet.draw(GameCanvas.currentGraphics, 4, 0, loadStep2 * barSegmentWidth, 66, 0);
					loadStep2++;
				} else {
					loadBarState = 2;
				}
				break;
			case 2:
				if (!loadingSprite.isPlaying()) {
					for (int i = 0; i < loadSteps; i++) {
						barSet.draw(GameCanvas.currentGraphics, 5, 0, barSegmentWidth * i, 66, 0);
					}
					barSet.draw(GameCanvas.currentGraphics, 4, 0, loadSteps * barSegmentWidth, 66, 0);
					loadingSprite.update(GameCanvas.frameDelta);
					loadingSprite.paint();
					levelName2 = GameCanvas.getStringAt(312);
					uiSprites[6].drawString(GameCanvas.currentGraphics, levelName2,
							iconSet.getFrameWidth(iconSet.getFrameIndex(46, 0)) * 3 / 2 + loadingSprite.posX,
							loadingSprite.posY + iconSet.getFrameY(46, 0) + barSet.getFrameHeight(barSet.getFrameIndex(5, 0)) / 2, 6);
					break;
				}
				loadStep2 = 0;
				loadBarState = -1;
				break;
			default:
				break;
		}
	}

	private static void drawUnits() {
		if (unitsVisible) {
			for (int i = 0; i < maxLives; i++) {
				// Only indices from gameTime up to maxLives - 1 are drawn. For example, maxLives 3
				// and gameTime 1 draw sprites 1 and 2.
				if (gameTime <= i) {
					sprites[i].update(GameCanvas.frameDelta);
					sprites[i].setPosition((spawnX + pitchOffsets[i]), spawnY);
					sprites[i].paint();
				}
			}
		}
	}

	private static void drawStatusText() {
		// The text shows for frameTick 0 to 31. Any failing condition, including reaching 32,
		// resets frameTick to 0.
		if (!dialogOpen2 && (auxTarget == null || (auxTarget != null && !auxTarget.isInstant()))
				&& cameraMode != 8
				&& frameTick < 32) {
			uiSprites[5].drawText(GameCanvas.screenGraphics, GameCanvas.getStringAt(236),
					uiSprites[5].wrapText(GameCanvas.getStringAt(236), 200), 120, 25, 0, 4, 17);
			digitFonts[8].draw(GameCanvas.screenGraphics, 86, 0,
					90 + 10 + measureText(GameCanvas.getStringAt(233)), 255, 0);
			uiSprites[5].setPalette(0);
			uiSprites[5].drawString(GameCanvas.screenGraphics, GameCanvas.getStringAt(233), 90, 255, 20);
			uiSprites[5].drawText(GameCanvas.screenGraphics, GameCanvas.getStringAt(235),
					uiSprites[5].wrapText(GameCanvas.getStringAt(235), 150), 120, 275, 0, 4, 17);
		} else {
			frameTick = 0;
		}
	}

	static void stopAnimation() {
		Sprite.stopAll(0);
	}

	private static void clearText() {
		pendingText = null;
	}

	private static void clearCounters() {
		for (int i = 0; i < counters.length; i++) {
			counters[i] = 0;
		}
	}

	private static void drawMessage() {
		if (dialogIndex != -1 && dialogEnd != -1 && dialogDelay != -1
				&& activeDialog != null) {
			GameCanvas.currentGraphics.setColor(0);
			GameCanvas.currentGraphics.fillRect(0, 0, 240, 320);
			uiSprites[5].setPalette(2);
			String text;
			// When flipped, dialogIndex is a string table id; otherwise it indexes dialogLines.
			if (isFlipped) {
				text = GameCanvas.getStringAt(dialogIndex);
			} else {
				text = dialogLines[dialogIndex];
			}
			short[] rowsTxt = uiSprites[5].wrapText(text, 220);
			uiSprites[5].drawText(GameCanvas.currentGraphics, text, rowsTxt, 120, 160, 0, 100, 3);
			if (dialogDelay == 0) {
				if (isBlinking()) {
					StageController.drawLabelById(38, 0, 1, 0, 0);
				}
				activeDialog.blocked = true;
				// At the last line, all three dialog fields return to -1 and the dialog is
				// unblocked, which stops this method from drawing.
				if (hasFlagA(16416)) {
					if (dialogIndex < dialogEnd) {
						dialogIndex++;
					} else {
						dialogDelay = -1;
						dialogEnd = -1;
						dialogIndex = -1;
						activeDialog.blocked = false;
					}
				}
			} else {
				// A positive delay counts down one per frame and then, at zero, waits for input
				// like a zero delay. Values below -1 advance one line per frame.
				if (dialogDelay-- > 0) {
					activeDialog.blocked = true;
				} else {
					if (dialogDelay < 0) {
						if (dialogIndex < dialogEnd) {
							dialogIndex++;
						} else {
							dialogDelay = -1;
							dialogEnd = -1;
							dialogIndex = -1;
							activeDialog.blocked = false;
						}
					}
				}
			}
		}
	}

	private static void resetFlags() {
		GameCanvas.clearFlag(0);
		GameCanvas.dirtyMask = 0;
		canSave = false;
	}

    private static AnimSet createEntity(int x, int y, boolean flag, boolean flag2) {
        return buildSprite(x, y, 0, 0);
    }
    static Sprite bgmPlayer;
    static Actor currentEntity;
    static Actor carriedUnit;
    public static Actor npcEntityB;
    public static Actor holdEntity;
    public static Sprite effectAnimB;
    public static AnimSet spriteSheets[];
    public static int modeFlags;
    public static int screenMode;
    public static int subState;
    public static int optionCount;
    static int heldKeysNew;
    static int heldKeys;
    static int holdFrames;
    static int ammoReserve;
    public static boolean abortRequested;
    private static int loadStep;
    static int[] popupFrames;
    static int[] popupValues;
    static int[] popupY;
    static int[] popupAlpha;
    static int[] popupHold;
    static int[] popupTimer;
    public static int y;
    public static boolean drawBorder = false;
    private static int SOFTKEY_MAP[] = {
        303, 106, 73, 45, 79, 80, 82
    };
    private static int ACTION_MAP[] = {
        107, 108, 79, 80, 71, 84
    };
    public static boolean gameOver2;
    public static int x;
    static int selectedOption;
    static int optionScroll;
    public static int baseState;
    public static int offsetXTiles;
    public static int offsetYTiles;
    static int focusIndex;
    public static int energyUsage;
    public static int maxEnergy;
    public static int energyStart;
    public static boolean energyFull;
    public static boolean hasRetry;
    public static int energy;
    public static int energyReserve;
    static int targetIndex;
    public static boolean hintShown;
    public static int clipColor;
    public static int clipOffset;
    static int soundCooldown;

    private static void initLevel(boolean flag)
    {
        int i;
        if(flag)
        {
            gameOver2 = true;
        }
        levelBytes = null;
        // Each level owns two name entries, and the odd one is loaded here, so level 3 reads
        // levelNames[7].
        int j = currentLevel << 1;
        j++;
        GameCanvas.loadSource(levelFiles[j]);
        levelBytes = GameCanvas.decodeChunk(2);
        GameCanvas.resetSource();
        clearObjects();
        resetGame(false);
        if(activeDialog != null)
        {
            activeDialog.stop();
        }
        activeDialog = null;
        // Level ids 0, 2, 3 and 4 send (200, -5) and (201, 50). Id 1 sends (200, -8) and (201,
        // -5). Other ids send nothing.
        switch(levelGroups[currentLevel])
        {
        case 0: // '\0'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
            i = 1;
            break;

        default:
            i = 0;
            break;
        }
        if(i != 0)
        {
            sendCommand(200, -5);
            sendCommand(201, 50);
        } else
        if(levelGroups[currentLevel] == 1)
        {
            sendCommand(200, -8);
            sendCommand(201, -5);
        }
        // A fresh start, or a save that fails hasValidData, rebuilds the save buffer and loads
        // every actor from level data. Otherwise actors are rebuilt from the save.
        if(flag || !hasValidData())
        {
            allocSaveBuffer();
            loadLevels(levelData);
            sortActors(0);
            if(player != null)
            {
                Config2.moveBounds[0] = 0;
                Config2.moveBounds[1] = 0;
                Config2.moveBounds[2] = clipBounds[2];
                Config2.moveBounds[3] = clipBounds[3];
                setState(0);
            }
        } else
        {
            if(hasValidData() && levelData != null)
            {
                // Save layout: camera at 0 and 2, slot count at 4, player record from 6,
                // then 16-byte actor slots from offset 46.
                cameraX = GameCanvas.readShortAt(saveBuffer, 0);
                cameraY = GameCanvas.readShortAt(saveBuffer, 2);
                short slotCount = GameCanvas.readShortAt(saveBuffer, 4);
                int pos = 0;
                while(pos < levelData.length)
                {
                    int count = levelData[pos++] & 0xff;
                    short aword[] = new short[count];
                    for(int index = 0; index < count; index++)
                    {
                        // Level records are a count byte followed by that many little-endian
                        // shorts, so the bytes 0x34, 0x12 give 0x1234. aword[0] is passed to
                        // Actor.create as the type, and aword[1] is the id matched against the
                        // save.
                        aword[index] = (short)(levelData[pos] & 0xff | (levelData[pos + 1] & 0xff) << 8);
                        pos += 2;
                    }

                    short word1 = aword[1];
                    if(word1 == GameCanvas.readShortAt(saveBuffer, 6))
                    {
                        Actor actor1 = Actor.create(aword[0], aword);
                        player = (Config2)actor1;
                        Config2.moveBounds[0] = 0;
                        Config2.moveBounds[1] = 0;
                        Config2.moveBounds[2] = clipBounds[2];
                        Config2.moveBounds[3] = clipBounds[3];
                        player.attrs[9] = GameCanvas.readShortAt(saveBuffer, 24);
                        player.attrs[10] = GameCanvas.readShortAt(saveBuffer, 26);
                        player.attrs[11] = GameCanvas.readShortAt(saveBuffer, 28);
                        player.optionCount = GameCanvas.readShortAt(saveBuffer, 22);
                        player.attrs[16] = GameCanvas.readShortAt(saveBuffer, 30);
                        player.attrs[17] = GameCanvas.readShortAt(saveBuffer, 32);
                        player.attrs[18] = GameCanvas.readShortAt(saveBuffer, 34);
                        player.getFirstBitmap = GameCanvas.readShortAt(saveBuffer, 36);
                        player.attrs[19] = GameCanvas.readShortAt(saveBuffer, 38);
                        // The save stores whole units, and actors keep positions shifted left by
                        // 8, so a saved x of 10 becomes 2560.
                        actor1.posX2 = GameCanvas.readShortAt(saveBuffer, 8) << 8;
                        actor1.posY2 = GameCanvas.readShortAt(saveBuffer, 10) << 8;
                        actor1.state = GameCanvas.readShortAt(saveBuffer, 14);
                        actor1.flags = GameCanvas.readIntAt(saveBuffer, 16);
                        short l = GameCanvas.readShortAt(saveBuffer, 20);
                        short i2 = GameCanvas.readShortAt(saveBuffer, 12);
                        if(actor1.kind >= 0 && actor1.kind < 100 && !Actor.isRangedType(actor1.kind))
                        {
                            actor1.setAction(i2, l);
                        }
                    }
                    // Restore the first saved slot matching this actor, if any
                    for(int l = 0; l < slotCount; l++)
                    {
                        // Each saved actor slot is 16 bytes from offset 46, so slot 2 starts at 46
                        // + 32 = 78. Within a slot: id at +0, x at +2, y at +4, action at +6,
                        // state at +8, an int of flags at +10, and the action argument at +14.
                        int slotOffset = 46 + (l << 4);
                        if(word1 != GameCanvas.readShortAt(saveBuffer, slotOffset))
                        {
                            continue;
                        }
                        Actor actor1 = Actor.create(aword[0], aword);
                        // A kind-0 actor takes no slot data; the player record is restored above
                        // from the header instead.
                        if(actor1.kind == 0)
                        {
                            break;
                        }
                        // A kind-8 actor whose attrs[0] is 0 becomes the camera controller.
                        // Otherwise, when attrs[6] is not -1, the actor restarts its script track
                        // and keeps its level-data position and state.
                        if(actor1.kind == 8)
                        {
                            if(actor1.attrs[0] == 0)
                            {
                                cameraController = (CombatAi)actor1;
                                cameraController.flags |= 4;
                            } else
                            if(actor1.attrs[6] != -1)
                            {
                                actor1.effect = null;
                                actor1.effect = new ScriptTrack();
                                int k2 = ScriptTrack.indexOfId(actor1.attrs[6]);
                                actor1.effect.load(k2, null);
                                actor1.effect.resume();
                                break;
                            }
                        }
                        // Kind 13 keeps the position, state and flags from level data.
                        if(actor1.kind != 13)
                        {
                            actor1.posX2 = GameCanvas.readShortAt(saveBuffer, slotOffset + 2) << 8;
                            actor1.posY2 = GameCanvas.readShortAt(saveBuffer, slotOffset + 4) << 8;
                            actor1.state = GameCanvas.readShortAt(saveBuffer, slotOffset + 8);
                            actor1.flags = GameCanvas.readIntAt(saveBuffer, slotOffset + 10);
                        }
                        if(actor1.kind == 8 && actor1.attrs[0] == 0)
                        {
                            cameraController = (CombatAi)actor1;
                            // A controller saved in state 4 is brought back in state 0.
                            if(cameraController.state == 4)
                            {
                                cameraController.state = 0;
                            }
                        }
                        short k = GameCanvas.readShortAt(saveBuffer, slotOffset + 14);
                        short j3 = GameCanvas.readShortAt(saveBuffer, slotOffset + 6);
                        // Kind 30, kinds outside 0-99 and ranged types are left in their default
                        // action.
                        if(actor1.kind != 30 && actor1.kind >= 0 && actor1.kind < 100 && !Actor.isRangedType(actor1.kind))
                        {
                            actor1.setAction(j3, k);
                        }
                        break;
                    }
                }

                sortActors(0);
                setState(0);
            }
            Config2 player1 = player;
            // When attrs[16] is 1, the player is switched to sheet 0 while keeping its current
            // animation, then attached to the truck.
            if(player1.attrs[16] == 1)
            {
                int anim = player1.sprite.animId;
                player1.sprite.setAnimSet(spriteSheets[0]);
                player1.sprite.setAnimation(anim, -1);
                player1.attachToTruck();
            }
        }
        // A fresh start clears all counters, while each reload from the save adds one to
        // counters[2].
        if(flag)
        {
            clearCounters();
        } else
        {
            counters[2]++;
        }
        pendingText = null;
    }

    private static void allocSaveBuffer()
    {
        if(saveBuffer != null)
        {
            saveBuffer = null;
        }
        // 16046 = 46 header bytes + 1000 slots of 16 bytes. Every byte starts as 0xFF, so a slot
        // or field that was never written holds all-ones rather than zero.
        saveBuffer = new byte[16046];
        for(int i = 0; i < saveBuffer.length; i++)
        {
            saveBuffer[i] = -1;
        }
    }

    static Actor findActorById(int i)
    {
        if(i < 0)
        {
            return null;
        }
        for(int j = 0; j < actorCount; j++)
        {
            if(actors[j].debugId == i)
            {
                return actors[j];
            }
        }

        return null;
    }

    // Binary search over the active units, sorted by id; entries with id -1 are treated as too large
    static Actor findSortedActorById(int id)
    {
        if(id < 0)
        {
            return null;
        }
        int low = 0;
        // The search never looks past index id. With distinct non-negative ids kept in ascending
        // order, id 5 cannot sit beyond index 5. A -1 entry always moves the search to the left
        // half.
        int high = Math.min(activeCount - 1, id);
        while(low <= high)
        {
            int mid = (low + high) / 2;
            int midId = activeUnits[mid].debugId;
            if(midId != -1 && midId <= id)
            {
                if(midId < id)
                {
                    low = mid + 1;
                    continue;
                }
                return activeUnits[mid];
            }
            high = mid - 1;
        }

        return null;
    }

    public static void setPendingEvent(int i, int j, int k)
    {
        // Only the first event is kept until shakeTime counts down to zero or below.
        if(shakeTime <= 0)
        {
            shakeX = i;
            shakeY = j;
            shakeTime = k;
        }
    }

    public static int updateEnergy(int i, int j, int k, int l)
    {
        if(energyFull)
        {
            energyStart = 50;
            maxEnergy = 100;
            energyUsage = energyStart;
            energyFull = false;
        }
        // Each call drains 1, or gains a net 14 while the flag is held. From 50, four held calls
        // reach 106, which is clamped to 100 and returns 1. Reaching full sets energyFull, so the
        // next call restarts at 50.
        energyUsage--;
        if(hasFlagALow(0x4020))
        {
            energyUsage += 15;
        }
        if(energyUsage >= maxEnergy)
        {
            energyUsage = maxEnergy;
            energyFull = true;
            return 1;
        }
        if(energyUsage <= 0)
        {
            energyUsage = 0;
            return 0;
        } else
        {
            return 2;
        }
    }

    public static void showHint(int i, int j)
    {
        showPageWithFx(i, j, 0x20, false, true, false, false);
    }

    public static void spawnSprites(int i, int j)
    {
        player.canFire = false;
        if(sprites != null || sprites != null && sprites.length < maxLives)
        {
            sprites = null;
        }
        sprites = new Sprite[maxLives];
        for(int k = 0; k < maxLives; k++)
        {
            loadStep = GameCanvas.randomInRange(0, 9);
            // Odd results are lowered by one, so slots hold even values only. A 7 becomes 6, which
            // plays animation 100.
            if(loadStep % 2 != 0)
            {
                loadStep--;
            }
            bonusSlots[k] = loadStep;
            gameTime = 0;
            spawnX = i;
            spawnY = j;
            hintShown = true;
            sprites[k] = new Sprite(spriteSheets[8], i, j);
            sprites[k].setAnimation(bonusSlots[k] + 94, -1);
        }

    }

    private static void resetGame(boolean flag)
    {
        // Must run before player is nulled below.
        if(player != null && player.isPending)
        {
            player.die();
        }
        Config2.hintShown = false;
        Config2.hintTimer = 0;
        backdropLayer = null;
        resetSource();
        effectAnimB = null;
        focusIndex = -1;
        hasRetry = true;
        energyFull = true;
        offsetYTiles = 0;
        offsetXTiles = 0;
        player = null;
        cameraController = null;
        currentEntity = null;
        attachment = null;
        carriedUnit = null;
        targetIndex = -1;
        maxLives = 3;
        npcEntityB = null;
        holdEntity = null;
        cameraFocus = null;
        bannerAnim = null;
        effectCount = 0;
        bufferA = null;
        bufferD = null;
        bgmPlayer = null;
        ambientPlayer = null;
        gaugeAnim = null;
        bossSprite = null;
        effectPlayer = null;
        energy = 0;
        energyReserve = 0;
        clipColor = 0xffffff;
        clipOffset = 0;
        if(auxTarget != null)
        {
            auxTarget.release();
            SpeechBubble.clearSprites();
            auxTarget = null;
        }
        aimIndex = 0;
        baseState = 0;
        CombatAi.chasing = false;
        Actor.elapsedTime = 0;
        energy = 0;
        clearBlur();
        resetMenu();
        resetScores();
        resetFlags();
        clearLevelState();
        levelLoaded = false;
        Actor.clearActive();
        // The clearing loops assume the pools hold at least 200, 450 and 30 entries.
        if(effectPool != null)
        {
            for(int i = 0; i < 200; i++)
            {
                if(effectPool[i] != null)
                {
                    effectPool[i] = null;
                }
            }
        }

        actorCount = 0;
        if(actors != null)
        {
            for(int j = 0; j < 450; j++)
            {
                if(actors[j] != null)
                {
                    actors[j] = null;
                }
            }
        }

        medkitCount = 0;
        if(pickups != null)
        {
            for(int k = 0; k < 30; k++)
            {
                if(pickups[k] != null)
                {
                    pickups[k] = null;
                }
            }
        }

        cameraX = 0;
        cameraY = 0;
        Actor.phase = 0;
        // Only a full reset drops frame data and the dialog reference.
        if(flag)
        {
            frameData = null;
            frameOffsets = null;
            activeDialog = null;
        }
        resetZoom();
    }

    private static void drawScorePopups(CanvasPainter canvaspainter)
    {
        for(int i = 0; i < popupFrames.length; i++)
        {
            if(popupFrames[i] != -1)
            {
                AnimSet sheet = spriteSheets[16];
                sheet.draw(canvaspainter, popupFrames[i], 0, 170, popupY[i], 0);
                digitFonts[5].setPalette(0);
                // Alpha climbs by 10 up to 160, holds there while popupHold counts down, then
                // falls by 10, never going below 100.
                if(popupAlpha[i] < 160 && popupHold[i] > 0)
                {
                    popupAlpha[i] += 10;
                }
                if(popupAlpha[i] >= 160)
                {
                    popupHold[i]--;
                }
                if(popupHold[i] <= 0)
                {
                    popupAlpha[i] -= 10;
                }
                if(popupAlpha[i] < 100)
                {
                    popupAlpha[i] = 100;
                }
                AnimSet font = digitFonts[5];
                String s = (new StringBuffer(" + ")).append(popupValues[i]).toString();
                int textX = sheet.getModuleWidth(sheet.getFrameModule(popupFrames[i], 0)) / 2 + 170;
                int textY = popupY[i];
                int alpha = popupAlpha[i];
                GameCanvas.setFlag(13);
                GameCanvas.setEffectParam(13, 2, alpha);
                font.alpha = (alpha * 255) / 100;
                font.drawString(canvaspainter, s, textX, textY, 36, true);
                GameCanvas.clearFlag(13);
                font.alpha = -1;
                // Starting from y 120, a popup rises 6 per frame for 10 frames to 60, then lingers
                // 12 frames before its slot is freed.
                if(popupY[i] > 60)
                {
                    popupY[i] -= 6;
                } else
                {
                    popupTimer[i]--;
                }
                if(popupTimer[i] <= 0)
                {
                    popupFrames[i] = -1;
                }
            } else
            {
                // A free slot is re-armed each frame so that it is ready when a frame is assigned.
                // Slot 9 alone starts with a value of 0.
                popupY[i] = 120;
                popupTimer[i] = 12;
                popupHold[i] = 5;
                if(i == 9)
                {
                    popupValues[i] = 0;
                } else
                {
                    popupValues[i] = 1;
                }
            }
        }
    }

    private static void loadTexts(String s, int i)
    {
        GameCanvas.loadSource(s);
        GameCanvas.openChunk(i);
        dialogLines = null;
        int j = GameCanvas.readInt();
        (new StringBuffer()).append("textCount=").append(j);
        dialogLines = new String[j];
        int ai[] = new int[j];
        for(int k = 0; k < j; k++)
        {
            ai[k] = GameCanvas.readInt();
        }

        // The offsets are cumulative end positions, so the last one is the blob length. With
        // offsets 5 and 12, string 0 is bytes 0-4 and string 1 is bytes 5-11.
        byte abyte0[] = new byte[ai[j - 1]];
        GameCanvas.readChunk(abyte0, 0, ai[j - 1]);
        GameCanvas.resetSource();
        for(int l = 0; l < j; l++)
        {
            try
            {
                if(l == 0)
                {
                    dialogLines[l] = new String(abyte0, 0, ai[l], "UTF-8");
                } else
                {
                    dialogLines[l] = new String(abyte0, ai[l - 1], ai[l] - ai[l - 1], "UTF-8");
                }
            }
            catch(Exception exception)
            {
                // A decode failure stops the loop, and every later entry stays null.
                break;
            }
        }

    }

    private static void drawBanners(CanvasPainter canvaspainter)
    {
        for(int i = 0; i < effectCount; i++)
        {
            Actor actor = effectPool[i];
            if(actor.label == null)
            {
                continue;
            }
            actor.keyBounds[3]--;
            if(actor.keyBounds[3] <= 0)
            {
                actor.label = null;
                continue;
            }
            int j;
            // The leader line points away from the nearer screen edge. With posX 200, posY 300 and
            // keyBounds[1] of 8, it runs from (180, 240) to (160, 220), then across to (120, 220).
            // The text always starts at the left end.
            if(actor.posX > 120)
            {
                j = -1;
            } else
            {
                j = 1;
            }
            int k = actor.posX + j * 20;
            int l = actor.posY - 60;
            int i1 = k + j * 20;
            int j1 = l - 20;
            int k1 = i1 + j * actor.keyBounds[1] * 5;
            canvaspainter.setColor(0x25af9a);
            canvaspainter.drawLine(k, l, i1, j1);
            canvaspainter.drawLine(i1, j1, k1, j1);
            int l1 = j1 - 5;
            if(j == -1)
            {
                i1 = k1;
            }
            // One more character is revealed every keyBounds[5] + 1 frames, and a random capital
            // letter trails the revealed part. keyBounds[2] must not exceed the label length.
            actor.keyBounds[4]++;
            if(actor.keyBounds[4] > actor.keyBounds[5])
            {
                actor.keyBounds[2]++;
                actor.keyBounds[4] = 0;
            }
            String s;
            if(actor.keyBounds[2] < actor.keyBounds[1])
            {
                s = (new StringBuffer()).append(actor.label.substring(0, actor.keyBounds[2])).append((char)(65 + GameCanvas.randomInRange(0, 25))).toString();
            } else
            {
                s = actor.label;
            }
            digitFonts[6].setPalette(3);
            digitFonts[6].drawString(canvaspainter, s, i1, l1, 36);
        }

    }

    private static void drawSubtitle(CanvasPainter canvaspainter)
    {
        if(pendingText != null)
        {
            // activeWeapons[2] counts revealed characters, one per frame, up to activeWeapons[1].
            // After that, activeWeapons[4] fades the full text by 3 per frame as a percentage of
            // alpha.
            activeWeapons[2]++;
            String s;
            if(activeWeapons[2] < activeWeapons[1])
            {
                s = (new StringBuffer()).append(pendingText.substring(0, activeWeapons[2])).append((char)(65 + GameCanvas.randomInRange(0, 25))).toString();
            } else
            {
                s = pendingText;
                activeWeapons[4] -= 3;
                if(activeWeapons[4] - 3 <= 0)
                {
                    pendingText = null;
                }
                digitFonts[5].setPaletteAlpha(0, (activeWeapons[4] * 255) / 100);
            }
            digitFonts[5].setPalette(0);
            digitFonts[5].drawString(canvaspainter, s, 20, 230, 20);
            // The palette alpha is restored so that later text drawn with this font is not faded.
            digitFonts[5].setPaletteAlpha(0, 255);
        }
    }

    private static boolean updateFade(boolean flag)
    {
        // A pending outcome with no fade running starts a fade-out. The method returns true only
        // on the frame a fade ends.
        if(menuIndex != 0)
        {
            optionCount = menuIndex;
            menuIndex = 0;
        }
        if(optionCount != 0 && fadeDirection == 0)
        {
            fadeDirection = -1;
        }
        if(fadeDirection > 0)
        {
            elapsedTime += GameCanvas.frameDelta;
            active = true;
            if(elapsedTime > 300L)
            {
                elapsedTime = 300L;
                fadeDirection = 0;
                return true;
            }
        } else
        if(fadeDirection < 0)
        {
            elapsedTime -= GameCanvas.frameDelta;
            active = true;
            if(elapsedTime <= 0L)
            {
                elapsedTime = 0L;
                fadeDirection = 0;
                // Once a fade-out completes: 4 moves to nextScreen, 1 moves to state 4, and 2 and
                // 3 set or clear finishedStage and start fading back in.
                if(optionCount == 4)
                {
                    setNextState(nextScreen);
                } else
                if(optionCount == 1)
                {
                    setNextState(4);
                } else
                if(optionCount == 2)
                {
                    finishedStage = true;
                    fadeDirection = 1;
                } else
                if(optionCount == 3)
                {
                    finishedStage = false;
                    fadeDirection = 1;
                }
                optionCount = 0;
                return true;
            }
        }
        return false;
    }

    // Sounds 0-8, 37 and 38 use channel 0 by priority; the rest take a free channel 1 or 2
    /** Plays the sound once. */
    public static void playSound(int id) {
        playSound(id, 1);
    }

    private static void playSound(int i, int j)
    {
        if(i < 0 || i >= 43)
        {
            return;
        }
        if(!hudEnabled)
        {
            return;
        }
        int k = -1;
        boolean flag = i >= 0 && i < 9 || i == 37 || i == 38;
        if(flag)
        {
            // A true result means channel 0 is in use. The new sound then replaces the playing one
            // only if its cachedData value is strictly lower. An equal or higher value, or the
            // same id, leaves the channel alone.
            if(isSupported(0))
            {
                int playingId = Sprite.getPlayingSound(0);
                if(i == playingId)
                {
                    (new StringBuffer()).append("same sound is playing now... + sound ID ").append(i);
                    k = -1;
                } else
                if(cachedData[i] >= cachedData[playingId])
                {
                    k = -1;
                } else
                {
                    k = 0;
                }
            } else
            {
                k = 0;
            }
        } else
        {
            int i1 = 0;
            boolean alreadyPlaying = false;
            // k ends on the last free channel among 1 and 2. A channel already playing this id
            // blocks the sound entirely.
            for(int l = 0; l < 2; l++)
            {
                int i2 = l + 1;
                if(isSupported(i2))
                {
                    if(i == Sprite.getPlayingSound(i2))
                    {
                        (new StringBuffer()).append("same sound maybe playing now... + sound ID ").append(i);
                        k = -1;
                        alreadyPlaying = true;
                        break;
                    }
                } else
                {
                    i1++;
                    k = i2;
                }
            }

            if(!alreadyPlaying)
            {
                // When both channels are free, prefer the channel that last played this id.
                if(i1 > 1)
                {
                    for(int j1 = 0; j1 < 2; j1++)
                    {
                        if(soundQueue[j1] == i)
                        {
                            k = j1 + 1;
                        }
                    }

                }
                if(k == -1)
                {
                    k = -1;
                }
            }
        }
        // Sounds for which isState12 holds are rate-limited: after one plays, others of that group
        // are dropped for 20 ticks.
        if(k != -1 && (!isState12(i) || soundCooldown <= 0))
        {
            Sprite.stopSound(k);
            if(isState12(i))
            {
                soundCooldown = 20;
            }
            Sprite.playSound(k, i, j, 100, cachedData[i]);
            if(k != 0)
            {
                soundQueue[k - 1] = i;
            }
        }
    }

    @Override
    protected final void onKeyDown(int i)
    {
        // A press marks the key as new, as seen this tick, and as held.
        heldKeysNew |= flagBits(i);
        dangerLevel |= heldKeysNew;
        heldKeys |= heldKeysNew;
    }

    @Override
    protected final void onKeyUp(int i)
    {
        // Releases collect in ammoReserve so that onTick can drop presses that were also released
        // within the same tick.
        ammoReserve |= flagBits(i);
        heldKeys &= ~ammoReserve;
    }

    @Override
    public final void onTick()
    {
        blinkTimer++;
        // The old state receives message 3 before currentKey moves to cursorIndex. The new state
        // then receives message 0 with its frame and time counters at zero.
        if(stateChanged)
        {
            handleMessage(3);
            stateChanged = false;
            abortRequested = true;
            lastKey = currentKey;
            currentKey = cursorIndex;
            cursorIndex = -1;
        }
        if(abortRequested)
        {
            abortRequested = false;
            animFrame2 = 0;
            elapsedMs = 0;
            handleMessage(0);
        }
        if(busyFlags != 0)
        {
            hudAlpha = busyFlags;
            attempts = 0;
        }
        attempts++;
        // holdFrames becomes 0 on the tick the held set changes and counts up while the same keys
        // stay down.
        if(dangerLevel != heldKeys)
        {
            holdFrames = -1;
        }
        if(dangerLevel != 0)
        {
            holdFrames++;
        }
        dangerLevel = heldKeys;
        // busyFlags holds keys first pressed this tick and not also released. hudAlpha latches the
        // last nonzero set, and attempts counts the ticks since.
        busyFlags = heldKeysNew & ~ammoReserve;
        heldKeys &= ~ammoReserve;
        heldKeysNew = 0;
        ammoReserve = 0;
        if(finishedStage)
        {
            if(comboCount == 1 && hasFlagA(0x3050))
            {
                notifyHint(21, 1);
                active = true;
                if(hasFlagA(0x1010))
                {
                    animTimerA = 1;
                } else
                {
                    animTimerA = 0;
                }
            }
            if(hasFlagA(0xc020))
            {
                notifyHint(20, 1);
                optionCount = 3;
                pendingAction = true;
            }
            if(comboCount == 1 && canFire && hasFlagA(0x10000))
            {
                notifyHint(19, 1);
                isPending = false;
                optionCount = 3;
            }
            updateFade(true);
            // The update message is sent only after the fade has cleared finishedStage.
            if(!finishedStage)
            {
                handleMessage(1);
            }
        } else
        {
            handleMessage(1);
        }
        animFrame2++;
        elapsedMs += GameCanvas.frameDelta;
        Sprite.onTick();
        if(soundCooldown > 0)
        {
            soundCooldown--;
        }
    }

    @Override
    final void drawFrame()
    {
        if(finishedStage)
        {
            // While finishedStage is set, a frame is drawn only when something changed or a frame
            // is ready. The selection is overridden for the overlay, then restored from the values
            // saved before.
            if(active || GameCanvas.frameReady)
            {
                handleMessage(2);
                int i = cameraY2;
                int j = bottomPanelState;
                boolean flag = drawBorder;
                if(comboCount == 1)
                {
                    if(canFire)
                    {
                        setSelection(2, 0, flag);
                    } else
                    {
                        setSelection(-1, 0, flag);
                    }
                } else
                {
                    setSelection(-1, 1, flag);
                }
                drawOverlay();
                setSelection(j, i, flag);
                active = true;
            }
        } else
        {
            handleMessage(2);
            drawOverlay();
            active = true;
        }
    }

    @Override
    public final void onFocusLost()
    {
        super.onFocusLost();
        handleMessage(5);
    }

    @Override
    public final void onFocusGained()
    {
        super.onFocusGained();
        handleMessage(4);
        // These states get hint 0 again when the canvas is shown.
        switch(currentKey)
        {
        case 3: // '\003'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 15: // '\017'
        case 18: // '\022'
            notifyHint(0, 0);
            return;
        }
    }
    private static BitmapWrapper screenBuffer;
    static CanvasPainter backBuffer;
    static Sprite cursorSprite;
    static Sprite arrowSprite;
    static Sprite iconSprite;
    static Sprite flashSprite;
    public static Sprite bannerSprite;
    public static AnimSet[] fontSets;
    static Actor targetActor;
    public static Actor focusEntity;
    static Actor lockedActor;
    static Actor bossActor;
    public static GameWorld gameState;
    public static ScriptTrack hud;
    public static Actor vehicleActor;
    public static Sprite muzzleSprite;
    public static Sprite explosionSprite;
    public static Sprite smokeSprite;
    public static AnimSet[] effectSets;
    public static int viewX;
    public static int viewY;
    public static int viewFlags;
    static boolean viewLocked;
    public static int mapWidth;
    public static short[] mapTiles;
    static byte[] collisionData;
    public static int mapColumns;
    public static int mapRows;
    public static int tileWidth;
    public static int tileHeight;
    private static byte[] saveBytes;
    public static short[] triggerTable;
    public static int bannerOffset;
    public static int scoreX;
    public static int scoreY;
    static int missionTimer;
    public static boolean missionFailed;
    static int timerMinutes;
    static int timerSeconds;
    public static int loadTotal;
    static int loadProgress;
    static int[] spawnPoints;
    static int dialogLine;
    static int dialogPage;
    public static int pivotY;
    static String messageText;
    public static boolean hasTargets;
    public static boolean showStats;
    private static int weaponSlot;
    public static byte[][][] animTables;
    static int[] enemyX;
    static int[] enemyY;
    static int[] enemyType;
    static int[] enemyState;
    static int[] enemyTimer;
    private static BitmapWrapper loadingImage;
    public static boolean hintsEnabled;
    private static int scrollOffsetX;
    private static int scrollOffsetY;
    static CanvasPainter graphics;
    public static BitmapWrapper[] images;
    /**
     * Starts true, so the first frame is drawn.
     */
    static boolean needsRedraw = true;
    public static int hoverItem = -1;
    private static int[] menuItemsMain = {303, 106, 73, 45, 79, 80, 82};
    private static int[] menuItemsPause = {107, 108, 79, 80, 71, 84};
    private static int[] confirmItems = {34, 35};
    private static int[] optionItems = {58, 59, 60};
    private static int[] ingameItems;
    private static int[] helpItems;
    static boolean soundEnabled;
    public static byte[] resourceBuffer;
    static boolean isLoading;
    private static int[] bufferSizes;
    private static int[] poolSizes;
    public static int[] rankColors;
    public static boolean showDebug;
    public static int viewOffset;
    public static int zoomLevel;
    static int scrollIndex;
    static int menuPage;
    static int pageCount;
    static int pageOffset;
    public static int scoreTotal;
    public static int scoreBonus;
    public static int scoreKills;
    public static boolean scoreCounted;
    public static final int[] levelGroups;
    public static boolean tutorialEnabled;
    static int[] levelTypes;
    static String[] levelFiles;
    private static int storyPage;
    public static int creditsY;
    public static int creditsLine;
    public static int statShots;
    public static int statHits;
    public static int medalCount;
    public static Actor pickupActor;
    public static int ammoWarning;
    private static int pendingEventFlags;
    private static int pendingEventX;
    private static int pendingEventY;
    static int shakeAmount;
    static int shakeDuration;
    static int fadeTarget;
    static int fadeSpeed;
    static int fadeColor;
    public static int hudAlpha2;
    public static int hudTimer;
    public static final int[] soundMap;
    public static final int[] bossLevels;
    public static final int[] checkpointLevels;
    public static final int[] cutsceneIds;
    public static int bulletCount;
    static boolean poolsReady;
    public static int overlayId;
    static int lastSound;
    static boolean musicPlaying;
    public static boolean musicPaused;
    public static boolean cheatFastMove;
    public static boolean cheatShowRect;
    public static boolean cheatShowPhysics;
    public static boolean cheatShowWays;
    public static boolean cheatGolden;
    static String cheatInput;
    static int cheatIndex;
    static int touchX;
    static int touchY;
    static int touchId;
    static boolean touchActive;
    private static int fpsFrames;
    private static int fpsTime;
    public static int hitX;
    public static int hitY;
    public static int hitTime;
    public static int maxHealth;
    public static int regenRate;
    public static boolean regenEnabled;
    public static boolean invincible;
    public static int damageScale;
    private static int[] weaponClips;
    public static boolean weaponJammed;
    public static boolean weaponSwitching;
    public static int pageIndex;
    public static int pageMask;
    private static int[] ditherPattern;
    private static byte[] soundData;
    public static boolean vibrationEnabled;
    private static final int[] respawnTimes;
    private static int respawnTime;
    private static int frameNumber;
    private static int frameStart;
    public static int[] scoreTable;
    public static int[] timeTable;
    public static int[] killTable;
    public static byte[] recordData;
    public static int recordScore;
    public static int recordTime;
    public static int recordKills;
    public static int recordRank;
    public static String[] textLines;
    static int textLineCount;
    static int textSelection;
    static int textScroll;
    private static boolean textWrapped;
    public static int textSpeed;
    public static boolean textDone;
    static int[][][] difficultyTable;
    public static int bossHealth;
    public static int bossPhase;
    public static int bossTimer;
    public static boolean bossActive;
    public static boolean bossDefeated;
    public static int sniperX;
    public static int sniperY;
    public static boolean sniperMode;
    static int[] pathNodes;
    static int[] pathBuffer;
    static int[] pathCosts;
    static int pathStart;
    static int pathEnd;
    static int[] waypoints;
    static int waypointIndex;
    static int waypointCount;
    static int grenadeCount;
    public static int[] grenadeTimers;
    public static boolean grenadeArmed;
    public static int aimX;
    public static int aimY;
    public static int aimAngle;
    public static int[] aimOffsets;
    public static int flashColor;
    static int soundQueueSize;
    public static boolean soundMuted;
    private static int[] objectiveCounts;
    static String statusText;
    static boolean statusVisible;

    static {
        int[] softkeyIds = {6, 7};
        ingameItems = new int[]{29, 98, 57, 97, 9};
        pendingIndexes = ingameItems;
        helpItems = new int[]{13, 14, 17, 15, 16, 18, 20, 22, 21};
        int[] digitFrames = {46, 47, 48, 49, 50, 51, 52, 53, 54, 55, -2147483592};
        soundEnabled = true;
        resourceBuffer = null;
        isLoading = false;
        menuCursor = 0;
        bufferSizes = new int[]{4, 256, 128, 256, 8, 8};
        poolSizes = new int[]{64, 4, 16, 16, 4};
        rankColors = new int[]{0, 3394611, 3342336, 16711680, 16750848, 16776960, 10027263, 16711884, 255, 255, 255, 255};
        showDebug = false;
        difficulty = 2;
        menuGroups = new int[][]{{0, 1, 2}, {3, 4, 5, 6}, {7, 8, 9, 10}};
        viewWidth = 240;
        viewOffset = 0;
        zoomLevel = 1;
        softkeyMap = new int[][]{{4, 2}, {5, 3}};
        scrollIndex = 0;
        menuPage = 0;
        pageCount = 1;
        pageOffset = 0;
        menuOrder = new int[]{0, 1, 3, 2, 4, 5, 6, 7, 8, 9, 10, 11};
        // Each level's position in menuOrder, the index that the record's short at 7 holds.
        levelProgress = new int[]{0, 1, 3, 2, 4, 5, 6, 7, 8, 9, 10, 11};
        // Twelve entries, and only the first starts unlocked.
        unlockedLevels = new boolean[]{true, false, false, false, false, false, false, false, false, false, false, false};
        scoreTotal = 0;
        scoreBonus = 0;
        scoreKills = 0;
        scoreCounted = false;
        // levelGroups, levelTypes and objectiveCounts hold 11 entries each, as do the inner rows
        // of difficultyTable. Adding an entry to one without the others leaves them with different
        // lengths.
        levelGroups = new int[]{0, 0, 0, 1, 3, 1, 2, 4, 4, 4, 3};
        tutorialEnabled = true;
        levelTypes = new int[]{3, 3, 3, 3, 0, 0, 0, 1, 1, 1, 0};
        // Holds 22 strings, twice the 11-entry count of the tables above.
        levelFiles = new String[]{"/11", "/16", "/11", "/17", "/11", "/18", "/15", "/19", "/13", "/20", "/15", "/21", "/14",
                "/22", "/12", "/23", "/12", "/24", "/12", "/25", "/13", "/26"};
        storyPage = 1;
        creditsY = 0;
        creditsLine = 0;
        statShots = 0;
        statHits = 0;
        cameraLocks = new int[4];
        viewRect = new int[4];
        counters = new int[4];
        medalCount = 11;
        pickupActor = null;
        ammoWarning = 10;
        pendingEventFlags = 0;
        pendingEventX = 0;
        pendingEventY = 0;
        shakeAmount = 0;
        shakeDuration = 0;
        fadeLevel = 0;
        fadeTarget = 0;
        fadeSpeed = 0;
        fadeColor = 0;
        hitCount = 0;
        deathCount = 0;
        pickups = new Actor[30];
        hudAlpha2 = 0;
        hudTimer = 0;
        slotTable = new int[56];
        soundMap = new int[]{0, 1, -1, -1, -1, 4, 5, 6, 0, 8, -1, 9, 12, 13, 15, 16, -1, 13, -1, -1, 14, 31, 27, 30, 33, 8,
                41, 42, 43, 48, -1, 32};
        // The third column runs 0 to 7 and equals the row index.
        imageMaps = new int[][]{{0, 0, 0}, {0, 1, 1}, {0, 2, 2}, {0, 3, 3}, {1, 0, 4}, {1, 1, 5}, {1, 2, 6}, {1, 3, 7}};
        bossLevels = new int[]{2};
        checkpointLevels = new int[]{3, 10, 7, 18, 54, 22, 28, 35, 40, 45, 46, 49, 51};
        cutsceneIds = new int[]{25, 32, 39, 29, 44};
        activeCount = 0;
        // Pool capacities are 1500 units, 200 drawn and 450 updated actors, and each count starts
        // at 0.
        activeUnits = new Actor[1500];
        bulletCount = 0;
        effectPool = new Actor[200];
        effectCount = 0;
        actors = new Actor[450];
        poolsReady = false;
        overlaySprite = null;
        overlayId = -1;
        lastSound = -1;
        musicPlaying = false;
        musicPaused = false;
        int[] cheatCombos = {1028, 4112, 8256, 2304};
        int[] cheatKeys = {262144, 2, 128, 8, 4112, 32, 512, 1028, 2304, 8256};
        String[] cheatNames = {"Fast Move", "Show Rect", "Show Phy", "Show Ways", "Golden", "no used", "no used",
                "unlock level", "Level Complete", "Level Failed"};
        cheatFastMove = false;
        cheatShowRect = false;
        cheatShowPhysics = false;
        cheatShowWays = false;
        cheatGolden = false;
        cheatInput = null;
        cheatIndex = 0;
        touchX = -1;
        touchY = -1;
        touchId = -1;
        touchActive = false;
        fpsFrames = 0;
        fpsTime = 0;
        fpsLimit = 60;
        hitX = 0;
        hitY = 0;
        hitTime = 0;
        maxHealth = 100;
        regenRate = 50;
        regenEnabled = true;
        invincible = false;
        damageScale = 1;
        weaponClips = new int[]{6, 6, 9, 2, 4, 4, 4, 4, 4, 2, 4, 6, 4, 6, 2, 7, 2};
        weaponJammed = false;
        weaponSwitching = false;
        pageIndex = 0;
        pageMask = 0;
        ditherPattern = new int[]{572662306, 1145324612, -2004318072, -1431655766, -572662307, -572662307, -2004318072, 1145324612};
        soundData = null;
        vibrationEnabled = true;
        respawnTimes = new int[]{480, 720, 960};
        hasSave = true;
        // Must stay after respawnTimes is assigned, because static initialisers run in textual
        // order.
        respawnTime = respawnTimes[0];
        frameNumber = 0;
        frameStart = 0;
        particleX = new int[120];
        particleY = new int[120];
        particleVx = new int[120];
        particleKind = new byte[120];
        hasBackup = false;
        int[] maskValues = {-1027423550, -1229539658, -2021161081};
        scoreTable = null;
        timeTable = null;
        killTable = null;
        recordData = null;
        recordScore = 0;
        recordTime = 0;
        recordKills = 0;
        recordRank = 0;
        (new int[1])[0] = 1;
        textLines = null;
        textLineCount = 0;
        textSelection = -1;
        textScroll = 0;
        textWrapped = false;
        textSpeed = 1;
        textDone = false;
        blockerRectsB = new int[4];
        difficultyTable = new int[][][]{{{330, 300, 330, 210, 330, 0, 330, 300, 210, 210, 330}, {8, 8, 8, 0, 8, 0, 8, 8, 0, 0, 8},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {3, 3, 3, 0, 3, 0, 3, 3, 0, 0, 3}},
                {{420, 420, 420, 240, 420, 0, 420, 390, 240, 240, 420}, {6, 6, 6, 0, 6, 0, 6, 6, 0, 0, 6},
                {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, {1, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1}}};
        bossHealth = 100;
        bossPhase = 0;
        bossTimer = 0;
        bossActive = false;
        bossDefeated = false;
        sniperX = 0;
        sniperY = 0;
        sniperMode = false;
        pathNodes = null;
        pathBuffer = new int[1024];
        pathCosts = null;
        pathStart = 0;
        pathEnd = 0;
        waypoints = null;
        waypointIndex = 0;
        waypointCount = 0;
        grenadeCount = 3;
        grenadeTimers = new int[3];
        grenadeArmed = false;
        aimX = 0;
        aimY = 0;
        aimAngle = 0;
        aimOffsets = new int[]{-30, 0, 30};
        flashColor = 16777215;
        clipOffset = 0;
        String[] mimeTypes = {"audio/x-wav", "audio/midi", "audio/amr"};
        byte[] formatBytes = {82, 77, 35};
        soundQueue = new int[2];
        soundQueueSize = 0;
        soundMuted = false;
        objectiveCounts = new int[]{1, 1, 1, 3, 5, 3, 4, 2, 2, 2, 2};
        statusText = null;
        statusVisible = false;
    }

    GameWorld(Object host, Object display)
    {
        // These fields are static, so each construction resets them for every user of the class.
        super(host, display);
        currentKey = 1;
        lastKey = -1;
        cursorIndex = -1;
        stateChanged = false;
        abortRequested = true;
        bannerOffset = 0;
        elapsedMs = 0;
    }

    /**
     * Hints 19, 20 and 21 reach playSound only while hintsEnabled is set. Every other hint id is
     * always passed on, so notifyHint(20, 1) does nothing when hints are off, but notifyHint(12,
     * 1) still plays.
     */
    private static void notifyHint(int hint, int value)
    {
        if(hint == 19 || hint == 20 || hint == 21)
        {
            if(hintsEnabled)
            {
                playSound(hint, value);
                return;
            }
        } else
        {
            playSound(hint, value);
            return;
        }
    }

    private static void sendCommand(int id, int param)
    {
        // Argument layout: [0] repeats the id, [1] is -1, [2] and [3] stay 0, and [4] carries
        // param. The same id also picks the kind passed to Actor.create.
        short[] args = new short[5];
        args[0] = (short)id;
        args[1] = -1;
        args[4] = (short)param;
        Actor.create(id, args);
    }

    public static void showStage(int page)
    {
        // Covers the whole 240 x 320 area starting from the origin.
        initScene(page, 0, 100, 0, 0, 240, 320);
    }

    // vibrates at most once per 200 ms
    public static void throttleFrame(int i)
    {
        // Nothing happens unless gameOver is set. Moving pendingTime 200 past lastResumeTime
        // blocks later calls until lastResumeTime passes it again.
        if(gameOver)
            try
            {
                if(pendingTime < lastResumeTime)
                {
                    ClassicControls.vibrate(300);
                    pendingTime = lastResumeTime + 200L;
                    return;
                }
            }
            catch(Exception ignored) { }
    }

    public static int decodeBit(int bitIndex)
    {
        // Drops the 8 fractional bits. For example, 1280 gives 5, and with a view origin of 2 the
        // result is 3.
        int frameType = bitIndex >> 8;
        int s = Sprite.offsetX(1);
        return frameType - s;
    }

    // builds the palette caches for every bit set in flags
    private static AnimSet buildSprite(int type, int flags, int posMode, int posValue)
    {
        // flags must be non-negative. An arithmetic right shift of a negative value never reaches
        // zero, and Java masks the shift count, so the loop would never end.
        AnimSet sprite = new AnimSet();
        sprite.load(decodeChunk(type), 0, 0xFFFFFF, 1);
        for (int i = 0; (flags >> i) != 0; i++) {
            if ((flags >> i & 0x1) != 0) {
                // posMode 0 leaves the palette as loaded. Modes 1 to 3 change palette i before its
                // cache is built.
                if (posMode != 0) {
                    if (posMode == 1) sprite.setPaletteColor(i, posValue);
                    else if (posMode == 2) sprite.setPaletteCopy(i, sprite.paletteCount - 1);
                    else if (posMode == 3) sprite.setPaletteCopy(i, posValue);
                }
                sprite.buildCache(i, 0, -1, -1);
            }
        }
        return sprite;
    }

    public static Actor createEffect(int x, int y, int effectType, int data)
    {
        // Type 7 effects queue hint 30 unless data is 2, 16 or 17.
        if(effectType == 7 && data != 2 && data != 16 && data != 17)
            notifyHint(30, 1);
        // Positions come in with 8 fractional bits and are stored as whole pixels in shorts, so x
        // = 12800 becomes 50.
        return Actor.create(7, new short[] {
            7, -1, (short)(x >> 8), (short)(y >> 8), (short)effectType, (short)data, 0
        });
    }

    public static int findAngleIndex(int current, int min, int max)
    {
        // Clamps current into [min, max]. If min is greater than max, max wins.
        return Math.min(Math.max(current, min), max);
    }

    public static Actor spawnAttack(int type, int direction, int x, int y, int speed, int w, int h, boolean trail, int lifetime)
    {
        // This switch only chooses a sound hint. Types without a case, such as 6 and 9, spawn
        // silently.
        switch (type) {
        default:
            break;
        case 0:
        case 1:
        case 3:

            if (type == 0 && player.attrs[16] == 2) notifyHint(9, 1);
            else if (player.optionCount == 0) notifyHint(32, 1);
            else notifyHint(36, 1);
            break;
        case 2:
        case 5:
        case 8:
        case 14:

            notifyHint(12, 1);
            break;
        case 10:
            notifyHint(42, 1);
            break;
        case 11:
            notifyHint(33, 1);
        }

        int angle = direction;
        // Adds aim spread. Flag set 16416 gives ±2 for any type and takes priority over the wider
        // ±6 spread of type 2.
        if (hasFlagB(16416)) {
            angle += randomInRange(-2, 2);
        }
        else if (type == 2) {
            angle += randomInRange(-6, 6);
        }

        // The cosine and sine are scaled by 32 here and shifted right by 8 when stored, so the
        // stored velocity is one eighth of the value. For example, 256 stores 32.
        int deltaX = cosineOf(angle) * 32;
        int deltaY = sineOf(angle) * 32;
        // lifetime is added in the same fixed-point units before the shift, so a lifetime of 256
        // adds 1 to the stored x velocity.
        deltaX += lifetime;

        // This range is the default. Both rolls happen on every call, even when neither override
        // below applies.
        int maxDelta = randomInRange(10240, 12800);
        int random = randomInRange(0, 100);

        if ((type == 0) || (type == 2)) {
            // When the player's current entity has boundsInitCount 5120, about 70 in 100 shots of
            // types 0 and 2 get the shorter range.
            if ((player.currentEntity != null) && (player.currentEntity.boundsInitCount == 5120)) maxDelta = random < 70 ? randomInRange(5120, 10240) : randomInRange(10240, 12800);
        }
        else if ((type == 1) || (type == 5) || (type == 9) || (type == 8) || (type == 14)) {
            // For these types, the check uses the player's own boundsInitCount, and about 90 in
            // 100 shots get the shorter range.
            if (player.boundsInitCount == 5120) maxDelta = random < 90 ? randomInRange(7680, 10240) : randomInRange(10240, 12800);
        }

        int vx = 1;
        int vy = 1;
        // Type 2 alternates the trail event's sign with the parity of enableShadows: even gives
        // -3, odd gives 3.
        if (type == 2) {
            if (enableShadows % 2 == 0) {
                vx = -3;
                vy = -3;
            }
            else {
                vx = 3;
                vy = 3;
            }
        }

        if (trail) setPendingEvent(vx, vy, 2);

        // Layout: type, -1, x and y in pixels, x and y velocity, maximum travel, speed + 1, and
        // the raw direction. maxDelta is at most 12800, which fits in a short.
        short[] dataBuf = {
                (short)type, -1, (short)(x >> 8), (short)(y >> 8), (short)(deltaX >> 8), 
                (short)(deltaY >> 8), (short)maxDelta, (short)(speed + 1), (short)direction };

        // Type 9 moves at a quarter of the normal velocity, so a sine of 256 stores 8 instead of
        // 32.
        if (type == 9) {
            dataBuf[4] = (short)(deltaX >> 8 >> 2);
            dataBuf[5] = (short)(deltaY >> 8 >> 2);
        }

        Actor p = Actor.create(2, dataBuf);
        // When create returns null, nothing else is configured and null goes back to the caller.
        if (p != null) {
            p.attrs[8] = w;
            p.attrs[9] = h;
            p.attrs[10] = w;
            p.attrs[11] = h;
            // Attrs 8 to 11 hold the size twice. Attr 12 is the top edge measured from posY2.
            p.attrs[12] = (p.posY2 - h);
            if (player.optionCount == 0) p.attrs[18] = 15;
            else {
                p.attrs[18] = 12;
            }
            // Called only after the attrs above are set, so the saved offset reflects them.
            p.saveOffset();
            if (type == 6)
                p.effectSprite = new Sprite(digitFonts[24], p.posX, p.posY);
            else if (type == 9) {
                p.effectSprite = new Sprite(digitFonts[18], p.posX, p.posY);
                p.effectSprite.setAnimation(2, -1);
            }
            else {
                p.effectSprite = new Sprite(digitFonts[21], p.posX, p.posY);
            }
        }

        return p;
    }

    public static void showPage(int type, int page, int direction, boolean showCover, boolean flash, boolean drawing, int lifetime2)
    {
        // lifetime2 goes through hudAlpha2, which selects the effect data below. The fixed flags
        // mean no clear and no type 6 effect, and the effect comes from the hudAlpha2 branch.
        hudAlpha2 = lifetime2;
        showPageWithFx(type, page, -1, false, flash, false, true);
    }

    public static void showPageWithFx(int i, int j, int k, boolean flag, boolean flag1, boolean flag2, boolean flag3)
    {
        // Hint 22 plays for hudAlpha2 == 2, and hint 26 plays for everything else, including
        // negatives.
        if(hudAlpha2 == 2)
            notifyHint(22, 1);
        else
            notifyHint(26, 1);
        // In this path the vibration and the type 6 effect come before any type 7 effect.
        if(flag2)
        {
            throttleFrame(300);
            createEffect(i, j, 6, 0);
        }
        if(flag2)
        {
            if(flag3)
                createEffect(i, j, 7, 0);
        } else
        if(hudAlpha2 >= 0)
        {
            Actor p2;
            if(hudAlpha2 == 38)
            {
                // Data 38 is not 2, 16 or 17, so createEffect also queues hint 30. The same
                // applies to most values in the branches below.
                p2 = createEffect(i, j, 7, hudAlpha2);
                p2.depth = 10;
            } else
            if(hudAlpha2 != 41 && hudAlpha2 == 56)
            {
                p2 = createEffect(i, j, 7, hudAlpha2);
                clipOffset = 0;
                p2.flags |= 0x10000;
                setPendingEvent(10, 10, 65535);
            } else
            {
                p2 = createEffect(i, j, 7, hudAlpha2);
                p2.depth = player.depth;
            }
            // hudTimer is used by one effect only: it is copied and then reset to 0.
            if(p2 != null && hudTimer > 0)
            {
                p2.attrs[3] = hudTimer;
                hudTimer = 0;
            }
        }
        showStage(k);
        // The screen is cleared only when no page index was given.
        if(flag && k < 0)
        {
            pageMask = -1;
            clearScreen();
        }
        if(flag1)
            setPendingEvent(2, 4, 16);
    }

    private static void drawSnowfall(CanvasPainter g, int i, int j)
    {
        frameNumber++;
        hasSave = true;
        // Positions are seeded once, guarded by hasBackup. Only the first 50 of the 120 particle
        // slots are used.
        if(!hasBackup)
        {
            for(int k = 0; k < 50; k++)
            {
                // In Java, % keeps the sign of nextInt(), so starting x lies in -239..239 and
                // starting y in -319..319.
                particleX[k] = random.nextInt() % 240;
                particleY[k] = random.nextInt() % 320;
                particleVx[k] = randomInRange(5, 15);
                particleKind[k] = 0;
            }

            hasBackup = true;
        }
        g.setColor(0xaaaaaaaa);
        for(int l = 0; l < 50; l++)
        {
            // Particles move up by j each frame and wrap by one screen height of 320.
            particleY[l] -= j;
            if(particleY[l] < 0)
                particleY[l] += 320;
            else
            if(particleY[l] > 320)
                particleY[l] -= 320;
            // Each particle's phase counts from 0 to its own limit of 5 to 15, then restarts. That
            // keeps the byte below 17.
            particleKind[l]++;
            if(particleKind[l] > particleVx[l])
                particleKind[l] = 0;
            // Arm length of the cross is phase / 5. For example, a limit of 12 gives arms of 0, 1
            // and 2.
            int arm = particleKind[l] / 5;
            g.drawLine(particleX[l] - arm, particleY[l], particleX[l] + arm, particleY[l]);
            g.drawLine(particleX[l], particleY[l] - arm, particleX[l], particleY[l] + arm);
        }

    }

    public static void drawProgressBar(CanvasPainter g, int centerX, int y, int total, int done)
    {
        g.setColor(255);
        // total must be non-zero, because integer division by zero throws. The bar is 70 wide and
        // centred on centerX. For example, done = 3 and total = 4 fill 52 pixels. done greater
        // than total overruns the outline.
        g.fillRect(centerX - 35, y, (done * 70) / total, 10);
        g.setColor(0xffffff);
        g.drawRectOutline(centerX - 35, y, 70, 10);
    }

    // Put back to their first values by GloftSAN2 after a destroy.
    static int actionTimer;
    static int animSpeed;
    static BitmapWrapper[] backBuffers;
    static Object backgroundSprite;
    static int baseLevel;
    static Object basePath;
    static int bgAlpha;
    static int bgIndex;
    static int bgOffset;
    static int bonusLevel;
    static int bottomHint;
    static Object bulletSprite;
    static boolean busy;
    static Object buttonSprite;
    static Object cacheA;
    static Object cacheB;
    static Object cacheC;
    static Object cacheD;
    static Object cacheE;
    static Object cacheF;
    static int camX;
    static int camY;
    static boolean cameraLocked;
    static boolean cardSelected;
    static Object charsetName;
    static boolean cheatsEnabled;
    static int chunkIndex;
    static boolean chunkLoaded;
    static int cmdState;
    static Object coinSprite;
    static int[] colorBuf;
    static int combo;
    static Object componentFlags;
    static int currentChunk;
    static Object currentDialog;
    static int currentWorld;
    static int cursorStep;
    static int cursorY;
    static boolean debugOverlay;
    static Object defaultSteps;
    static boolean demoMode;
    static Object dialogSprite;
    static int dropTimer;
    static int effectIndex;
    static Object effectList;
    static int elapsedFrames;
    static int entryCount;
    static int fieldCount;
    static boolean fieldDirty;
    static int fieldOffset;
    static int fieldPosition;
    static boolean firstRun;
    static int flashTimer;
    static Object fontSprite;
    static Object frameSprite;
    static long frameStamp;
    static int gridDepth;
    static int gridSize;
    static Object gridSprite;
    static int halfWidth;
    static boolean hasHeader;
    static boolean hudHidden;
    static Object hudSprite2;
    static Object iconSprite2;
    static int idleFrames;
    static boolean inputLocked;
    static int inputMode;
    static boolean inventoryOpen;
    static int languageIndex;
    static int lastCardIndex;
    static int lastCommand;
    static int lastScore;
    static int lastShot;
    static int lastSlotIndex;
    static int lastTime;
    static Object levelIcons;
    static boolean levelStarted;
    static Object lineBuffer;
    static int lives;
    static boolean loadFailed;
    static int loadStage;
    static int loadSub;
    static Object localeEnglish;
    static Object logoSprite;
    static boolean mapVisible;
    static int mapX;
    static int mapY;
    static int maxTime;
    static boolean menuLocked;
    static Object menuSprite;
    static int menuState2;
    static int menuState3;
    static int missCount;
    static boolean musicEnabled;
    static boolean needRedraw;
    static int offsetW;
    static int offsetZ;
    static boolean overlayVisible;
    static Object packIds;
    static int[] packIdsA;
    static int[] palette;
    static boolean particlesActive;
    static boolean pendingCard;
    static Object pendingCardRef;
    static boolean pendingConfirm;
    static Object pendingData;
    static boolean pendingReturn;
    static int phase;
    static boolean popupOpen;
    static int prevIndex;
    static int prevMode;
    static int previousMode;
    static Object probs;
    static int progressBase;
    static int projectileCount;
    static int readCount;
    static int readTotal;
    static boolean ready;
    static int reloadTimer;
    static int requestTotal;
    static Object resourceState;
    static boolean resumeFlag;
    static int[] rgbTriplet;
    static Object rowSprite1;
    static Object rowSprite2;
    static Object saveLabel;
    static Object saveName;
    static int saveSlot;
    static int scaledHeight;
    static boolean sceneLoaded;
    static int scoreDelta;
    static boolean scoreSaved;
    static byte[][][] scripts;
    static Object scrollBuffer;
    static int scrollDirection;
    static int scrollOffsetA;
    static int scrollOffsetB;
    static int scrollPosition;
    static int scrollStep;
    static int selected;
    static int selectedCol;
    static int selectedRow;
    static int sharedCount;
    static boolean slotSelected;
    static Object smallFontSprite;
    static int spawnDelta;
    static int spawnTimer;
    static boolean spritePending;
    static boolean spriteReady;
    static Object spriteState;
    static int startMode;
    static int stepCount;
    static int stepResult;
    static int stepSub;
    static int stunTimer;
    static Object subSprite1;
    static Object subSprite2;
    static boolean suspended;
    static Object textBuf1;
    static Object textBuf2;
    static Object textBuf3;
    static Object textureList;
    static int tickCarry;
    static int tickCount;
    static Object tileData;
    static Object tileSprite;
    static Object titleSprite;
    static int topHint;
    static int trailCount;
    static boolean tutorialShown;
    static int visibleCount;
    static boolean waitingInput;
    static boolean wasPlaying;
    static int wave;
    static int worldOffset;
    static Object worldSpriteId;
    static int zoom;
    static int zoomTarget;
    static boolean zooming;

    // Routines the folder's callers use, written from those calls. Where no surviving code shows
    // what one did, it keeps its callers' signature and changes nothing.

    /** Tiles are 20 pixels; positions carry 8 fraction bits. */
    static int pixelToTileX(int x) {
        return (x >> 8) / 20;
    }

    static int pixelToTileY(int y) {
        return (y >> 8) / 20;
    }

    static int toWorld(int v) {
        return v >> 8;
    }

    static void setSpawn(int x, int y) {
        spawnX = x;
        spawnY = y;
    }

    static void resetInput() {
        clearFlags(-1);
    }

    /** Fire is '5' or the centre key. */
    static boolean isFirePressed() {
        return hasFlagA(16416);
    }

    /** Right is '6' or the right key. */
    static boolean checkRightInput() {
        return hasFlagB(8256);
    }

    /** Whether the box x, y, width, height meets the box rx, ry, rw, rh. */
    static boolean boxesOverlap(int width, int height, int x, int y, int rx, int ry, int rw, int rh) {
        return x <= rx + rw && x + width >= rx && y <= ry + rh && y + height >= ry;
    }

    static void resetBounds(int[] rect) {
        rect[0] = 0;
        rect[1] = 0;
        rect[2] = 0;
        rect[3] = 0;
    }

    static boolean isValidActor(Actor actor) {
        return actor != null;
    }

    static boolean isFrozen(Actor actor) {
        return paused;
    }

    static int getMode() {
        return currentKey;
    }

    static int getGameMode() {
        return gameMode;
    }

    static int getProgress() {
        return currentLevel;
    }

    static void vibrate(int ms) {
        ClassicControls.vibrate(ms);
    }

    static void startShake(int amount) {
        shakeCamera(amount, amount, amount);
    }

    static void centerCameraOn(int x, int y) {
        cameraX = x - 120;
        cameraY = y - 160;
    }

    /** Script positions carry 8 fraction bits; the camera works in pixels. */
    static void setPosition(int x, int y) {
        cameraX = x >> 8;
        cameraY = y >> 8;
    }

    static void setCameraLock(int frames) {
        cameraLockTimer = frames;
    }

    static void hideHud() {
        hudHidden = true;
    }

    static void showHud() {
        hudHidden = false;
    }

    static void clearOverlay() {
        overlay = null;
    }

    static void setAlpha(Sprite sprite, int palette, int alpha) {
        setFontAlpha(sprite.animSet, palette, alpha);
    }

    static void setAlphaColor(int argb) {
        currentGraphics.setColorArgb(argb);
    }

    static CanvasPainter getOverlayGraphics() {
        return offscreenGraphics;
    }

    static void drawScreenFlash(CanvasPainter g, int[] pixels) {
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
    }

    static void drawScreenFlash(CanvasPainter g, int color, int[] pixels) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /** The menu background is frame 0 of the menu sprite, as the menus draw it. */
    static void drawMenuBackground() {
        uiSprites[1].drawFrame(currentGraphics, 0, 0, 0, 0);
    }

    static void showMessage(String text) {
        pendingText = text;
    }

    /** Same shape as spawnAttack, which these callers use alongside it, without a lifetime. */
    static void spawnGrenade(int type, int direction, int x, int y, int speed, int w, int h, boolean trail) {
        spawnAttack(type, direction, x, y, speed, w, h, trail, 0);
    }

    static void spawnEmitter(int type, int direction, int x, int y, int speed, int w, int h, boolean trail) {
        spawnAttack(type, direction, x, y, speed, w, h, trail, 0);
    }

    /** Bytes of operands after a script sub-command of type 100 and up, as ScriptTrack reads them. */
    static int operandSize(byte type) {
        switch (type) {
            case 102:
                return 9;
            case 115:
                return 7;
            case 100:
            case 101:
            case 111:
            case 113:
                return 6;
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 110:
            case 112:
                return 4;
            default:
                return 2;
        }
    }

    static void shutdown() {
        Sprite.stopAll(0);
    }

    static void wakeAll() {
    }

    static void triggerEvent() {
    }

    static void triggerEvent(int id) {
    }

    static void triggerEvent(int id, int a, int b) {
    }

    static void finishStep() {
    }

    static void applyCamera(int[] hint) {
    }

    static void setHolder(int[] rect) {
    }

    static void setCameraBounds(int[] bounds) {
    }

    static void refreshTargets(int[] slots) {
    }

    static void fillBounds(int[] rect) {
    }

    static void clearActive() {
    }

    static void clearSelection() {
    }

    static void requestUpdate(int what) {
    }

    static void refresh() {
    }

    static void clearTargets() {
    }

    static void clearPending() {
    }

    static void clearHurtle() {
    }

    static void runStep() {
    }

    static void reset() {
    }

    static void holdPlayer() {
    }

    static void onTimeout() {
    }

    static void finishLevel() {
    }

    static void advanceLevel() {
    }

    static void endLevel() {
    }

    static void applyEffect(Actor actor, int effect) {
    }

    static void drawPanel(int frame, int x, int y, int a, int b, int width, int height) {
    }

    static void refreshCamera() {
    }

    static boolean isInside(Actor actor, int[] rect) {
        return collidesRect(actor, rect);
    }

    static void setControlMode(int mode) {
    }

    static void setHudMode(int mode) {
    }

    static void clearPrompt() {
    }

    static void flashScreen() {
    }

    static void finishRespawn() {
    }

    static void startInteraction() {
    }

    static void processAll() {
    }

    static void drawCounter(CanvasPainter g, int x, int y, int frame, int value) {
    }

    static void activateObject(Actor actor, int mode) {
    }

    static void resetScene() {
    }

    static void endSpawn() {
    }

    static void startSpawn() {
    }

    static void startSceneLink() {
    }

    static void setCounter(int index, int kind, int value) {
    }

    static void loadScene(int scene) {
    }

    static void applyTo(Actor actor, short chapter) {
    }

    static void showPopup(int index) {
    }

    static void queueAction(CombatAi actor, int action) {
    }

    static boolean canAttack(Actor target, CombatAi attacker) {
        return false;
    }

    static void startAnim(int id) {
    }

    static void endHit() {
    }

    static void hitFeedback() {
    }

    static int pollChoice(int mask, int a, int b, int c) {
        return 0;
    }

    static int sightAngle(int x) {
        return 0;
    }

    static void resetDisplay() {
    }

    static void finishCapture() {
    }

    static void handleBriefingScreen(int messageId) {
    }

    static void clearObjects() {
    }

    // Fields its callers read and write, declared from their uses.
    static int[] propSpriteIndex;
    static int[] objectSpriteIndex;
    static boolean useSpawnTile;
    static int routeCount;
    static int spawnCount;
    static int phaseTimer;
    static Actor player2;
    static int[] cameraHint;
    static int[] cameraBounds;
    static int[] stageSize;
    static int[] kindTable;
    static Actor otherActor;
    static Actor enemy;
    static boolean playerVisible;
    static boolean enemyVisible;
    static Actor heldActor;
    static int[] cameraRect;
    static int[] edgeOffsets;
    static int actorTotal;
    static int[] viewBounds;
    static boolean inCombat;
    static int[] borderX;
    static int[] viewport;
    static Actor followActor;
    static Actor hurtleActor;
    static int[] actorTypes;
    static int npcCount;
    static Actor[] npcs;
    static ScriptTrack activeTrack;
    static int[] levelBounds;
    static boolean playerExposed;
    static Actor ally;
    static boolean allyExposed;
    static boolean highDetail;
    static Actor enemySpawner;
    static Actor dropShip;
    static Actor guardActor;
    static int holdTimer;
    static Actor spotter;
    static int holdDuration;
    static int pushSpeed;
    static int collectedMask;
    static int pendingMask;
    static int actorsYCount;
    static Actor[] actorsY;
    static int[] playerZone;
    static int actorsZCount;
    static Actor[] actorsZ;
    static Actor followTarget;
    static int[] spriteTypes;
    static int[] pathOffsets;
    static int extraActorCount;
    static Actor[] extraActors;
    static boolean holdFlag;
    static Actor[] projectiles;
    static int staticActorCount;
    static Actor[] staticActors;
    static Actor trackedActor;
    static int[] pickupAmounts;
    static int[] pickupIcons;
    static int[] safeBounds;
    static Actor activeEffect;
    static Actor rival;
    static boolean autoAttack;
    static boolean autoSwitch;
    static Actor partner;
    static int[] playArea;
    static Actor cameraTarget;
    static int[] screenRect;
    static int[] targetSlots;
    static Actor lockedTarget;
    static boolean scaledTime;
    static int timeDivisor;
    static int bonusTimer;
    static int[] objectTypes;
    static Actor effect;
    static int hudValue;
    static boolean attackPending;
    static int ticksLeft;
    static boolean slowMotion;
    static int timeScale = 1;
    static SpeechBubble bubble;
    static ScriptTrack activeScript;
    static int forcedScroll;
    static int objectCount;
    static Actor[] objects;
    static int pendingCount;
    static Actor cameraZone;
    static int checkpointTimer;
    static Actor scrollZone;
    static int[] levelInfo;
    static Sprite linkedAnimation;
    static boolean altAnimations;
    static SpeechBubble dialogBubble;
    static SpeechBubble overlayBubble;
    static int hudOffsetY;
    static int[] ids;
    static Actor focus;
    static boolean flagK;
    static int sceneLink;
    static Actor childActor;
    static Actor activeHolder;
    static int nextScene;
    static int delayTicks;
    static boolean throttle;
    static int tickDivisor;
    static Actor camTarget;
    static int modeArg;
    static boolean flagY;
    static ScriptTrack globalTrack;
    static Actor dialog;
    static int exitCode;
    static int auxCount;
    static Actor[] auxActors;
    static boolean hardMode;
    static boolean isScaled;
    static int scale;
    static Sprite weaponIcon;
    static boolean inputBlocked;
    static boolean debugMode;
    static boolean scrollActive;
    static boolean scrollFromRight;
    static int scrollWidth;
    static int transition;
    static Actor[] objectList;
    static Sprite overlay;
    static int scrollDx;
    static boolean screenReady;
    static int drawFlags;
    static String encoding;
    static int playTime;
    static int spreadOffset;
    static boolean captureRequested;
    static long pendingTime;
    static long lastResumeTime;
    static int enableShadows;
    static int sceneId;
    static AnimSet[] worldAnims;
}
