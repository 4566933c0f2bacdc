package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import app.paging.Archive;
import app.paging.CursorException;
import platform.midp.ui.BaseCanvas;
import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.Screen;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class GameCanvas extends BaseCanvas implements FrameListener, Runnable {
    static int elapsedTicks;
    private static BitmapWrapper fillPattern;
    private static byte[][] levelData;
    public static TileMapRenderer leftSprite;
    public static SpriteSheet[] sprites;
    public static TileMapRenderer bottomLayer;
    static int paletteSize;
    public static TileMapRenderer popup;
    public static GameActor focusActor;
    private static int[][] scriptOffsets;
    public static int currentLevel;
    public static int itemCount;
    public static int entityType;
    private static short dataEnd;
    public static short[] entryFlags;
    public static int pendingLevel;
    public static int currentState;
    static byte[] saveData;
    /**
     * Per-script frame counter: 0 or more while running, -2 once ended.
     */
    public static short[] animSeqB;
    public static byte[] entryStates;
    private static short[] dataOffsets;
    public static int cameraX2;
    public static int cursor;
    public static int cursorRow;
    private static short entryTotal;
    public static int[] activeMenu;
    public static int cursorIndex;
    public static int hitCount;
    public static int checksum;
    public static int bossHealth;
    public static int[] itemIds;
    public static int menuId;
    public static int menuDepth;
    public static int hudAlpha;
    public static int offsetX3;
    public static int offsetY4;
    public static int dragState;
    public static boolean hasPackA;
    public static boolean hasPackB;
    private static int[] paletteA;
    private static int[] paletteB;
    private static int[] paletteC;
    public static boolean soundOn;
    public static int language;
    public static boolean dataReady;
    static int animTick;
    public static boolean exitPending;
    public static boolean allowSkip;
    public static boolean hasCheckpoint;
    private static int loadCount;
    private static int loadIndex;
    public static boolean hasSave;
    public static boolean endOfLevel;
    public static boolean dragLocked;
    public static byte[][][] cinematicData;
    private static int maxX;
    private static int cursorX;
    static ClassicControls displayHost;
    private static InputStream currentStream;
    private static String[][] strings;
    private static Archive fontSet;
    public static int actorX;
    public static int actorY;
    public static int actorZ;
    public static CanvasPainter graphics = null;
    private static int inputFlags;
    public static int lastIndex;
    private static int headerSize;
    private static int bodySize;
    private static int[] defaultOrder;
    public static final int[] historyW;
    public static int[] counters;
    /**
     * Top bit marks a disabled entry; the low 28 bits are its text id.
     */
    public static int[] itemSlots;
    public static int[] entityData;
    static int alphaLevel;
    public static boolean fastMode2;
    public static boolean hasBackground;
    public static boolean popupOpen;
    private static Vector eventQueue;

    /** Steps every running cinematic script by one frame; returns how many running scripts have flag 2 clear. */
    private static int countActive() {
        int count = 0;
        int j = 0;

        // Only slots whose animSeqB counter is 0 or more are running. A finished script is parked
        // at -2, so later calls skip it. Each call steps every running script by one frame.
        for (int i = 0; i < entryFlags.length; ++i) {
            if (animSeqB[i] >= 0) {
                if ((entryStates[i] & 2) == 0) {
                    ++count;
                }

                int finished = 1;
                byte[][] currentScript = cinematicData[i];
                int currentFrame = animSeqB[i];
                // The counter is bumped before the commands run, so every check below uses
                // currentFrame, the frame being played now.
                ++animSeqB[i];


                for (j = 0; j < currentScript.length; ++j) {
                    byte[] value = currentScript[j];
                    byte type = value[0];
                    GameActor actor = null;

                    switch (type) {
                        case 2:
                        case 3:
                            // Type 2 and 3 commands name their actor by the id at byte 2; if no
                            // such actor exists, the whole command is skipped this frame. A found
                            // actor gets flag 512 while the script runs, and loses flag 4 on frame
                            // 0.
                            actor = findEntityById(GameCanvas.readShort(value, 2));
                            if (actor != null) {
                                actor.flags |= 512;
                                if (currentFrame == 0) {
                                    actor.flags &= -5;
                                }
                                break;
                            }
                            continue;
                        default:
                            break;
                    }


                    // The last two bytes of each command hold the offset of the keyframe to start
                    // scanning from, so passed frames are not re-read every tick. Each keyframe is
                    // a frame number (short), an action count (byte), then the actions with their
                    // operands.
                    short next = GameCanvas.readShort(value, value.length - 2);
                    int l = value.length - 2;
                    int targetX = 0;
                    int targetY = 0;
                    int modifiedFrame = -1;

                    for (int m = next; m < l; ) {
                        short actionFrame = GameCanvas.readShort(value, m);

                        if (currentFrame < actionFrame) {
                            finished = 0;
                            // When this keyframe is due on the next frame, the scan start moves to
                            // it ahead of time.
                            if (currentFrame + 1 == actionFrame) {
                                GameCanvas.writeShort(value, value.length - 2, (short) m);
                            }
                        }

                        m += 2;
                        int actionCount = value[m++];
                        boolean moved = false;

                        for (int k = 0; k < actionCount; ++k) {
                            // Each action must consume exactly its operand bytes even when it does
                            // not fire. Otherwise every later action in the command is read from
                            // the wrong offset. An unknown code consumes nothing.
                            int action = value[m++] & 0xFF;

                            switch (action) {
                                case 11:
                                case 12:
                                case 21:
                                case 31:
                                case 41:
                                    int modifiedActionX = GameCanvas.readShort(value, m);
                                    m += 2;
                                    int modifiedActionY = GameCanvas.readShort(value, m);
                                    m += 2;
                                    // Moves from past keyframes are skipped. The first move at or
                                    // after the current frame becomes the target, and the keyframe
                                    // scan stops there.
                                    if (actionFrame < currentFrame) {
                                        break;
                                    }

                                    moved = true;
                                    modifiedFrame = actionFrame;

                                    if (action == 12) {
                                        // Action 12 stores its target offset by (120, 160)
                                        // relative to the other moves, so a stored (200, 200)
                                        // becomes (80, 40).
                                        modifiedActionX -= 120;
                                        modifiedActionY -= 160;
                                    }

                                    targetX = modifiedActionX;
                                    targetY = modifiedActionY;
                                    break;
                                case 22:
                                case 42:
                                    final int newIndex = value[m++] & 0xFF;

                                    if (actionFrame != currentFrame) {
                                        break;
                                    }
                                    if (newIndex != actor.anim.index) {
                                        actor.anim.selectFrame(newIndex, -1);
                                    }
                                    break;
                                case 23:
                                case 43:
                                    m += 4;
                                    break;
                                case 24:
                                case 44:
                                    m += 4;
                                    break;
                                case 32:
                                    // Sets hasSave whenever its keyframe is scanned, not only on
                                    // its own frame.
                                    hasSave = true;
                                    m += 2;
                                    break;
                                case 34:
                                    final int equation = GameCanvas.readShort(value, m);
                                    m += 2;

                                    final int result = GameCanvas.readShort(value, m);
                                    m += 2;

                                    if (actionFrame != currentFrame) {
                                        break;
                                    }

                                    switch (result) {
                                        case 0:
                                            actor = findEntityById(equation);
                                            if (actor != null) {
                                                actor.setStopped(false);
                                            }
                                            break;
                                        case 1:
                                            actor = findEntityById(equation);
                                            if (actor != null) {
                                                actor.setStopped(true);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 37:
                                    final int operation = GameCanvas.readShort(value, m);
                                    if (actionFrame == currentFrame) {
                                        playSound(operation);
                                    }
                                    m += 2;
                                    break;
                                case 39:
                                    m += 2 + 2 + 2;
                                    break;
                                case 101:
                                    final int scriptId = GameCanvas.readShort(value, m);
                                    m += 2;
                                    final int scriptArg = GameCanvas.readShort(value, m);
                                    m += 2;

                                    if (actionFrame == currentFrame) {
                                        setScreen(103);
                                        ScriptRunner.start(scriptId, scriptArg, -1);
                                    }
                                    break;
                                case 102:
                                    final int boostSpeed = value[m++] & 0xFF;
                                    final int expand = value[m++] & 0xFF;

                                    if (actionFrame != currentFrame) {
                                        break;
                                    }

                                    cameraX2 = boostSpeed;
                                    hasCheckpoint = true;

                                    if (expand != 1) {
                                        elapsedTicks = 0;
                                        break;
                                    }
                                    // expand 1 sets elapsedTicks to 0xFFFFFF; any other value
                                    // resets it to 0.
                                    elapsedTicks = 0xFFFFFF;
                                    break;
                                case 103:
                                    final int scrollSpeed = value[m++] & 0xFF;

                                    if (actionFrame != currentFrame) {
                                        break;
                                    }
                                    playSound(scrollSpeed);
                                    break;
                                case 104:
                                    final int scratch = value[m++] & 0xFF;

                                    if (actionFrame != currentFrame) {
                                        break;
                                    }

                                    GameActor.scratchInt = scratch;
                                    break;
                                case 105:
                                    final int alpha = value[m++] & 0xFF;

                                    if (actionFrame != currentFrame) {
                                        break;
                                    }
                                    hudAlpha = alpha;
                                    endOfLevel = true;
                                    alphaLevel = 0;
                                    ScriptRunner.maxRange = 0;
                                    break;
                            }
                        }

                        if (!moved) {
                            continue;
                        }

                        // A move on the current frame with more keyframes after it keeps the
                        // script running. The scan start also advances if the following keyframe
                        // is the next frame.
                        if (currentFrame == actionFrame && m < l) {
                            finished = 0;

                            if (currentFrame + 1 == GameCanvas.readShort(value, m)) {
                                GameCanvas.writeShort(value, value.length - 2, (short) m);
                            }
                        }

                        break;
                    }

                    // Type 1 commands move the view offset instead of an actor, and dragState
                    // stays 1 while one runs.
                    if (type == 1) {
                        dragState = 1;
                        if (modifiedFrame >= 0) {
                            // The remaining distance is split over the frames left, including this
                            // one, so the target is reached exactly on its keyframe. Moving from
                            // 40 to 100 with three frames left, it steps 20 each frame. The result
                            // is then clamped to 0..maxX and 0..cursorX.
                            final int stepX = (targetX - offsetX3) / (modifiedFrame - currentFrame + 1);
                            final int stepY = (targetY - offsetY4) / (modifiedFrame - currentFrame + 1);
                            offsetX3 += stepX;
                            offsetY4 += stepY;
                            offsetX3 = clampInt(offsetX3, 0, maxX);
                            offsetY4 = clampInt(offsetY4, 0, cursorX);
                        }
                    } else if (actor != null && modifiedFrame >= 0) {
                        final int posX = actor.posX;
                        // Actor positions carry 8 fraction bits, so the target is shifted left by
                        // 8 first; a target of 10 becomes 2560.
                        actor.posX = posX + ((targetX << 8) - actor.posX) / (modifiedFrame - currentFrame + 1);
                        actor.posY += ((targetY << 8) - actor.posY) / (modifiedFrame - currentFrame + 1);
                        if (actor == focusActor) {
                            GameActor.moveDir = GameActor.directionOf(focusActor.anim.index);
                            // The focus actor's last five positions and directions shift down one
                            // slot. The newest goes in slot 0 and the oldest is dropped.
                            for (int h = 4; h > 0; --h) {
                                GameActor.histX[h] = GameActor.histX[h - 1];
                                GameActor.histY[h] = GameActor.histY[h - 1];
                                GameActor.histDir[h] = GameActor.histDir[h - 1];
                            }
                            GameActor.histX[0] = actor.posX;
                            GameActor.histY[0] = actor.posY;
                            GameActor.histDir[0] = GameActor.moveDir;
                        }
                    }

                }

                // A script ends when no keyframe lies after the current frame. Ending clears the
                // shared cinematic flags, sets state flag 4, clears flag 1 and parks the counter
                // at -2.
                if (finished != 0) {
                    if (animSeqB[i] >= 0) {
                        hasSave = false;
                        endOfLevel = false;
                        currentScript = cinematicData[i];
                        animSeqB[i] = -2;
                        entryStates[i] |= 4;
                        entryStates[i] &= -2;
                        allowSkip = false;
                        // Only the newest queued scene that matches all four fields is removed.
                        for (int q = eventQueue.size() - 1; q >= 0; --q) {
                            final GameScene gameScene = (GameScene) eventQueue.elementAt(q);
                            if (gameScene.kind == 173 && gameScene.menuMode == 280
                            && gameScene.cellX == 67 && gameScene.cacheStamp == 40) {
                                eventQueue.removeElementAt(q);
                                break;
                            }
                        }

                        if (hasCheckpoint) {
                            hasCheckpoint = false;
                            setScreen(101);
                        }

                        dragState = 0;
                        dragLocked = false;
                        // Actors named by type 2 commands lose flag 512 here, while type 3 targets
                        // keep it.
                        for (int k = 0; k < currentScript.length; ++k) {
                            final byte[] command = currentScript[k];
                            switch (command[0]) {
                                case 1:
                                    dragLocked = false;
                                    continue;
                                case 2:
                                    findEntityById(GameCanvas.readShort(command, 2)).flags &= -513;
                                    continue;
                                default:
                                    continue;
                            }
                        }
                    }
                    // Scripts with state flag 2 are also cleared once they end.
                    if ((entryStates[i] & 0x2) != 0x0) {
                        clearAnim(i);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Every read counts toward loadCount, even a failed one. A read that throws yields 0; end of
     * stream yields -1, which callers mask to 0xFF.
     */
    private static int readUnsignedByte() {
        int ret = 0;
        try {
            ret = currentStream.read();
        } catch (Exception e) {
        }

        ++loadCount;
        return ret;
    }

    /**
     * Little-endian: the first byte read is the low one.
     */
    private static int readUnsignedShort() {
        int low = readUnsignedByte() & 0xFF;
        return low | (readUnsignedByte() & 0xFF) << 8;
    }

    /**
     * The entry size is the gap to the next offset, or to dataEnd for the last entry, and count +
     * 1 little-endian ints are read. Offsets 10 and 18 give 9 values.
     */
    private static void loadSegmentOffsets() {
        final int count;

        if (loadIndex == entryTotal - 1) {
            count = dataEnd - dataOffsets[loadIndex];
        } else {
            count = dataOffsets[loadIndex + 1] - dataOffsets[loadIndex];
        }

        paletteA = new int[count + 1];
        for (int i = 0; i < count + 1; ++i) {
            paletteA[i] = (readUnsignedByte() & 0xFF | (readUnsignedByte() & 0xFF) << 8
                    | ((readUnsignedByte() & 0xFF) << 16 | (readUnsignedByte() & 0xFF) << 24));
        }
    }


    /**
     * loadCount restarts at 0 whether or not a stream was open.
     */
    private static final void closeDataStream() {
        if (currentStream != null) {
            try {
                currentStream.close();
            } catch (Exception e) {
            }
            currentStream = null;
        }
        loadCount = 0;
    }

    /** Rounded fixed-point division with 8 fraction bits. */
    private static int scaleFixed(int value, int divisor) {
        // The value is scaled by 512, divided, bumped by one and halved, which rounds to nearest.
        // 1/3 gives 85 (85.33) and 2/3 gives 171 (170.67). The long keeps the shift from
        // overflowing. The quotient must still fit in an int, and a zero divisor throws
        // ArithmeticException.
        return (int) (((long) value << 8 << 1) / divisor + 1L) >> 1;
    }

    /**
     * Little-endian: the first byte read is the lowest.
     */
    private static int readInt(final InputStream inputStream) throws IOException {
        int value = readStreamByte(inputStream) & 0xFF;
        final int second = readStreamByte(inputStream) & 0xFF;
        value |= second << 8;
        return value | ((readStreamByte(inputStream) & 0xFF) << 16 | (readStreamByte(inputStream) & 0xFF) << 24);
    }

    /**
     * Returns the next write position.
     */
    private static int writeByte(final byte[] dst, final int pos, final int value) {
        dst[pos] = (byte) value;
        return pos + 1;
    }

    /**
     * Little-endian and signed, so bytes 0xFF 0xFF give -1; mask with 0xFFFF for an unsigned
     * value.
     */
    static short readShort(final byte[] array, final int n) {
        return (short) ((array[n] & 0xFF) | (array[n + 1] & 0xFF) << 8);
    }

    static final void drawSprite(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    /**
     * Sets the top bit on every slot equal to itemId, which drawMenu shows as disabled. If
     * permanent, the slots from the match onward move down one place and itemCount drops.
     * itemSlots must then hold at least itemCount + 1 entries, since the last step copies from
     * index itemCount.
     */
    private static void markItem(int itemId, boolean permanent) {
        boolean flag = false;
        for (int i = 0; i < itemCount; ++i) {
            if (itemSlots[i] == itemId) {
                itemSlots[i] |= Integer.MIN_VALUE;
                if (permanent) {
                    flag = true;
                }
            }
            if (flag) {
                itemSlots[i] = itemSlots[i + 1];
            }
        }
        if (flag) {
            --itemCount;
            // Keeps the cursor inside the shorter list. If the cursor lies past the last visible
            // row (entityType - 1), cursorRow scrolls so it stays visible.
            if (cursor > itemCount) {
                cursor = 0;
            }
            if (cursor > entityType - 1) {
                cursorRow = cursor - (entityType - 1);
            }
        }
    }

    static final void drawText(final String s, final int x, final int y) {
        try {
            graphics.drawString(s, x, y, 20);
        } catch (Exception e) {

        }

    }

    /**
     * True only while sound is on and channel 0 or 1 reports playing; an exception counts as not
     * playing.
     */
    public static boolean isInputActive() {
        boolean playing = false;
        if (soundOn) {
            try {
                if (TileMapRenderer.isChannelPlaying(0) || TileMapRenderer.isChannelPlaying(1)) {
                    playing = true;
                }
            } catch (Exception e) {
            }
        }
        return playing;
    }

    /**
     * Walks the indexes from findNextFlag. It returns false when there are none, and false when
     * every index before the last reports set. It returns true as soon as an index reports not set
     * while another index follows it. The last index's own flag never decides the result.
     */
    private static boolean checkAllItems() {
        boolean result = true;
        int index = findNextFlag(0);
        boolean done = index == -1;
        while (!done) {
            boolean flagSet;
            if (done) {
                flagSet = false;
            } else {
                flagSet = isFlagSet(index);
            }
            ++index;
            index = findNextFlag(index);
            if (flagSet && index != -1) {
                continue;
            }
            done = true;
        }
        if (index < 0) {
            result = false;
        }
        return result;
    }

    /**
     * Called once per tick, it returns true when the current fade has finished. alphaLevel moves
     * by 51 per step, so a full fade takes five ticks.
     */
    private static boolean stepTransition() {
        boolean done = false;
        if (currentLevel == 202) {
            if (alphaLevel == 255) {
                // A cameraX2 above 6 is first capped to 6 with screen 106. The level teardown
                // waits for a later tick with exitPending set.
                if (cameraX2 > 6) {
                    setScreen(106);
                    cameraX2 = 6;
                } else if (exitPending) {
                    finishTurn();
                    releaseResources();
                    TileMapRenderer.resetLayer(0);
                    TileMapRenderer.resetLayer(1);
                    TileMapRenderer.resetLayer(2);
                    TileMapRenderer.resetLayer(3);
                    sprites[142].release();
                    sprites[142] = null;
                    resetUnlockedTiles();
                    clearLevel();
                    offsetX3 = 0;
                    offsetY4 = 0;
                    activeMenu = defaultOrder;
                    hitCount = 18;
                    setScreen(105);
                    exitPending = false;
                    requestState(4);
                }
                done = true;
            } else {
                alphaLevel += 51;
                if (alphaLevel > 255) {
                    alphaLevel = 255;
                }
            }
        } else if (currentLevel == 200) {
            if (alphaLevel != 0) {
                alphaLevel -= 51;
                if (alphaLevel < 0) {
                    alphaLevel = 0;
                }
            } else {
                // A fade-out that reaches 0 hands over to state 201.
                currentLevel = 201;
                done = true;
            }
        } else {
            done = true;
        }
        return done;
    }

    private static void releaseRecordStore() {
        if (fontSet != null) {
            try {
                if (false) {
                    throw (CursorException) null;
                }
                Archive.closeRecordStore();
            } catch (CursorException ex) {}
            // fontSet is cleared even if closing fails.
            fontSet = null;
        }
    }


    /**
     * Segment layout: a slot byte, an entry count capped at 2048, that many offsets (index 0 stays
     * 0), then data whose length is the last offset. A count of 3 reads offsets 1..3 and offset[3]
     * data bytes. Read errors are swallowed, so a short stream still returns the slot with
     * whatever was filled in.
     */
    private static int loadSegment(final InputStream inputStream) {
        int slot = 0;
        try {
            slot = readStreamByte(inputStream);
            paletteC[slot] = readInt(inputStream);

            if (paletteC[slot] > 2048) {
                paletteC[slot] = 2048;
            }

            scriptOffsets[slot] = new int[paletteC[slot] + 1];

            for (int i = 1; i < paletteC[slot] + 1; ++i) {
                scriptOffsets[slot][i] = readInt(inputStream);
            }

            levelData[slot] = new byte[scriptOffsets[slot][paletteC[slot]]];
            readFully(inputStream, levelData[slot], levelData[slot].length);

        } catch (Exception ex) {
        }

        return slot;

    }


    /** Reads a little-endian 32-bit value. */
    private static int readIntAt(final byte[] array, int n) {
        final int second = n + 1;
        n = (array[n] & 0xFF);
        final int third = second + 1;
        n |= (array[second] & 0xFF) << 8;
        final int fourth = third + 1;
        n |= (array[third] & 0xFF) << 16;
        return n | (array[fourth] & 0xFF) << 24;

    }

    /**
     * Intersects the rectangle with the current clip and draws nothing if the overlap is empty.
     * Otherwise drawRegion gets the overlap, the pattern is tiled from its top-left in 32-pixel
     * steps, and the saved clip is passed back afterwards. For example, (10,10,100,50) under clip
     * (0,0,64,64) tiles at x and y 10 and 42.
     */
    public static void drawRegion3(final CanvasPainter graphics, final int x, final int y, final int width, final int height) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        int left;
        if (x > clipX) {
            left = x;
        } else {
            left = clipX;
        }


        int top;
        if (y > clipY) {
            top = y;
        } else {
            top = clipY;
        }


        int right;
        if (x + width < clipX + clipWidth) {
            right = x + width;
        } else {
            right = clipX + clipWidth;
        }


        int bottom;
        if (y + height < clipY + clipHeight) {
            bottom = y + height;
        } else {
            bottom = clipY + clipHeight;
        }


        final int areaWidth = right - left;
        final int areaHeight = bottom - top;


        if (areaWidth > 0 && areaHeight > 0) {


            drawRegion(graphics, left, top, areaWidth, areaHeight);
            int tileX = left;
            final int endX = areaWidth + left;
            final int endY = areaHeight + top;


            int tileY;
            for (; tileX < endX; tileX += 32) {
                for (tileY = top; tileY < endY; tileY += 32) {
                    drawBitmap(graphics, GameCanvas.fillPattern, tileX, tileY);
                }
            }


            drawRegion(graphics, clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Switches the host's view only when another view is current.
     */
    private void notifyListener() {
        if (displayHost != null
                && ClassicControls.getGameView() != this) {

            /* Make this canvas the current view */
            displayHost.setGameView((Screen) this);
        }
    }

    static final int getClipX(CanvasPainter gc) {
        return gc.getClipX();
    }



    /**
     * index must be 0..31. The slot previously loaded for index is emptied before the new one is
     * read. The 32-entry tables are created on first use, with -1 marking an index that has no
     * slot.
     */
    private static void loadString(final String s, final int index) {
        if (paletteB != null) {
            final int slot = paletteB[index];
            if (slot != -1) {
                if (strings[slot] != null) {
                    for (int i = 0; i < paletteC[slot]; ++i) {
                        strings[slot][i] = null;
                    }
                    strings[slot] = null;
                }
                scriptOffsets[slot] = null;
                levelData[slot] = null;
                paletteC[slot] = 0;
                paletteB[index] = -1;
            }
        }
        loadLevel(s);
        readOffsetY(index);
        if (GameCanvas.paletteB == null) {
            GameCanvas.paletteB = new int[32];
            for (int k = 0; k < 32; ++k) {
                GameCanvas.paletteB[k] = -1;
            }
            GameCanvas.levelData = new byte[32][];
            GameCanvas.scriptOffsets = new int[32][];
            GameCanvas.paletteC = new int[32];
            GameCanvas.strings = new String[32][];
        }
        GameCanvas.paletteB[index] = loadSegment(currentStream);
        finishLoading();
        prepareSegment(GameCanvas.paletteB[index]);
    }

    static final void drawImageAt(final int x, final int y, final int width, final int height) {
        paintRect(GameCanvas.graphics, x, y, width, height);
    }

    /**
     * Layout: language int at 1, flag bytes at 6, 8 and 9. A full save then writes from offset 11.
     * A partial save skips to headerSize + 11 + bodySize, so those sizes must match the full
     * section. The tail holds cursorY and cursorX bytes, focusY as a short, and one int per
     * progress flag.
     */
    public static void saveGame(final boolean partial) {
        writeInt(GameCanvas.saveData, 1, GameCanvas.language);
        writeByte(GameCanvas.saveData, 6, GameCanvas.hasPackB ? 1 : 0);
        writeByte(GameCanvas.saveData, 8, GameCanvas.dataReady ? 1 : 0);
        writeByte(GameCanvas.saveData, 9, GameCanvas.hasPackA ? 1 : 0);
        int pos;
        if (!partial) {
            // Byte fields keep only the low 8 bits, so a cameraX2 of 300 is stored as 44.
            GameCanvas.saveData[11] = (byte) GameCanvas.cameraX2;
            GameCanvas.saveData[12] = (byte) (GameCanvas.soundOn ? 1 : 0);
            GameCanvas.saveData[13] = (byte) TileMapRenderer.volume;
            writeInt(GameCanvas.saveData, 14, GameState.detectRange);
            GameCanvas.saveData[18] = (byte) GameActor.scratchInt;
            int offset = 19;
            int i = 0;
            while (i < GameState.activeRoute.length) {
                GameCanvas.saveData[offset] = (byte) GameState.activeRoute[i];
                ++i;
                ++offset;
            }
            for (int j = 0; j < GameState.vars.length; ++j) {
                writeInt(GameCanvas.saveData, offset, GameState.vars[j]);
                offset += 4;
            }
            for (int k = 0; k < GameActor.histX.length; ++k) {
                writeInt(GameCanvas.saveData, offset, GameActor.histX[k]);
                offset += 4;
            }
            for (int l = 0; l < GameActor.histY.length; ++l) {
                writeInt(GameCanvas.saveData, offset, GameActor.histY[l]);
                offset += 4;
            }
            for (int m = 0; m < GameActor.histDir.length; ++m) {
                writeInt(GameCanvas.saveData, offset, GameActor.histDir[m]);
                offset += 4;
            }
            writeInt(GameCanvas.saveData, offset, GameActor.companionDir);
            pos = offset + 4;
            writeInt(GameCanvas.saveData, pos, GameCanvas.paletteSize);
            pos += 4;
            for (int n = 0; n < GameCanvas.entityData.length; ++n) {
                writeInt(GameCanvas.saveData, pos, GameCanvas.entityData[n]);
                pos += 4;
            }
        } else {
            pos = GameCanvas.headerSize + 11 + GameCanvas.bodySize;
        }
        final byte[] data = GameCanvas.saveData;
        final int cursorYPos = pos;
        final int cursorXPos = cursorYPos + 1;
        data[cursorYPos] = (byte) GameState.cursorY;
        final int focusPos = cursorXPos + 1;
        data[cursorXPos] = (byte) GameState.cursorX;
        writeShort(data, focusPos, (short) GameState.focusY);
        int flagPos = focusPos + 2;

        // On a partial save, stored entries that already have bit 4 set are kept
        for (int i = 0; i < GameState.progressFlags.length; ++i) {
            if (readIntAt(data, flagPos) != 0 && (readIntAt(data, flagPos) & 0x4) == 0x4 && partial) {
                flagPos += 4;
            } else {
                writeInt(data, flagPos, GameState.progressFlags[i]);
                flagPos += 4;
            }
        }

        final byte[] record = GameCanvas.saveData;
        final int length = record.length;
        try {
            // Record 1 is overwritten when the store has records; otherwise the record is added.
            // Store errors are ignored, and the store is always released afterwards.
            loadFontSet("AroundTheWorld");
            if (GameCanvas.fontSet.getNumRecords() > 0) {
                GameCanvas.fontSet.setRecord(1, record, 0, length);
            } else {
                GameCanvas.fontSet.addRecord(record, 0, length);
            }
        } catch (CursorException ex) {}
        releaseRecordStore();
    }





    /**
     * Shows min(itemCount, entityType) rows 35 pixels apart, starting at 180 - rows * 17, so four
     * rows start at y 112. An empty list draws no rows, so the modulo below never divides by zero.
     */
    private static void drawMenu() {
        int rowY = 180 - Math.min(itemCount, entityType) * 17;
        int textOffset;
        int iconOffset;
        if (currentState >= 10 && currentState <= 17) {
            textOffset = 20;
            iconOffset = 0;
        }
        else {
            textOffset = 80;
            iconOffset = 60;
        }

        for (int min = Math.min(itemCount, entityType), i = 0; i < min; ++i) {
            // Row indexes wrap around past the last item.
            final int index = (cursorRow + i) % itemCount;
            if (index >= 0) {
                String s;
                if (GameCanvas.itemIds != null) {
                    // The low 28 bits of a slot are its text id; the top bit marks it disabled.
                    s = getText(GameCanvas.itemSlots[index] & 0xFFFFFFF);
                } else {
                    s = new StringBuffer().append(getText(0)).append(" ").append(index + 1).toString();

                }
                sprites[141].setText(s.toUpperCase());
                sprites[137].setPalette(0);


                boolean highlighted;
                // Disabled rows use palette 1 for the icon and palette 4 for the text, and are
                // never highlighted.
                if ((itemSlots[index] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                    sprites[137].setPalette(1);
                    highlighted = false;
                }
                else {
                    highlighted = i == cursor;
                }

                sprites[137].drawFrame(graphics, highlighted ? 1 : 0, 20, rowY + iconOffset, 0);
                if (i == cursor) {
                    sprites[141].setPalette(2);
                }
                else {
                    sprites[141].setPalette(0);
                }
                if ((itemSlots[index] & Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                    sprites[141].setPalette(4);
                }
                // Compared against the whole slot, so a disabled 95 or 29 gets no suffix.
                if (itemSlots[index] == 95) {
                    final int backgroundIndex = findBackgroundIndex();

                    s = new StringBuffer().append(s).append(" ").append(backgroundIndex).append("%").toString();
                }
                else if (itemSlots[index] == 29) {
                    s = new StringBuffer().append(s).append(": ").append(soundOn ? getText(34) : getText(35)).toString();
                }

                sprites[141].drawString(graphics, s, 120, rowY + textOffset, 3);
            }
            rowY += 35;
        }

        final int specialCell = findSpecialCell();

        // Scroll arrows appear only when the list is longer than the rows shown. The up arrow
        // shows while cursorRow > 0, the down arrow while items remain below.
        if (itemCount > entityType) {
            if (cursorRow > 0) {
                if (specialCell == 8 || specialCell == 1) {
                    if (currentState == 6) {
                        sprites[137].drawFrame(graphics, 3, 120, 177, 0);
                    }
                    else if (currentState == 10) {
                        sprites[137].drawFrame(graphics, 3, 120, 60, 0);
                    }
                    leftSprite.render();
                }
                else {
                    if (!GameCanvas.fastMode2 && GameCanvas.hasBackground) {}
                    leftSprite.render();
                }
            }
            if (cursorRow < itemCount - entityType) {
                if (specialCell == 14 || specialCell == 2) {
                    if (currentState == 6) {
                        sprites[137].drawFrame(graphics, 5, 120, 305, 0);
                    }
                    else if (currentState == 10) {
                        sprites[137].drawFrame(graphics, 5, 120, 305, 0);
                    }
                    bottomLayer.render();
                }
                else {
                    if (!GameCanvas.fastMode2 && GameCanvas.hasBackground) {}
                    bottomLayer.render();
                }
            }
        }

        // The popup advances on every draw and is dropped once it reports done.
        if (GameCanvas.popupOpen && GameCanvas.popup != null) {
            GameCanvas.popup.advance(animTick);
            if (GameCanvas.popup.isDone()) {
                GameCanvas.popupOpen = false;
                GameCanvas.popup = null;
            }
        }
    }

    static final void lockInput() {
        GameCanvas.inputFlags |= 0x800;
    }

    static final void unlockInput() {
        // 0xFFFFF7FF is ~0x800, so only the lock bit is cleared.
        GameCanvas.inputFlags &= 0xFFFFF7FF;
    }
}
