package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import app.obrora.TextStyle;

/**
 * Screen handlers live here as static methods. Each one switches on a phase: 0 sets the screen up
 * on entry, 4 runs input and logic for a frame, and 5 draws it.
 */
public final class GameData extends GameCanvas implements Constants, Runnable {

    public static CanvasPainter graphics = null;
    static GameObject camera;
    public static int hoverIndex;
    public static int pendingEvent;
    public static boolean forceRedraw;
    public static final int[] soundIds;
    public static int levelIndex;
    static int screenId;
    static int[] stateData;
    private static boolean finished;
    private static boolean endFlag;
    private static boolean hasExtra;
    private static boolean prevTouchActive;
    private static boolean pauseRequested;
    private static boolean replayFlag;
    private static boolean loadingFlag;
    private static boolean autoPlay;
    private static boolean dirtyFlag;
    private static boolean isPaused;
    private static int gameMode;
    private static int menuIndex2;
    private static int selectedItem;
    private static int frameWait;
    private static int fadeStep;
    private static int countdown;
    private static int idleFrames;
    private static int scrollDX;
    private static int scrollDY;
    private static int lapsDone;
    private static int loadTotal2;
    private static int menuTimer;
    private static int activeCount;
    private static int maxActive;
    private static int lastBlock;
    private static long elapsedMs2;
    private static long frameTimeMs;
    private static int tickCounter;
    private static int auxValue;
    private static short[] blockStates;
    private static short[] blockIds;
    private static int[][] blockOffsets;
    private static int[] spriteKeys;
    private static GameObject[] activeSprites;
    private static byte[] itemState;
    private static int[] slotTable;
    private static int[] commandBuffer;
    private static int[] commandArgs;
    private static long[] scoreValues;
    private static byte[][][] scriptBlocks;
    private static String[] menuLabels2;
    private static short[] hudData;
    private static int clipX;
    private static int clipY;
    private static int[][] levelTable;
    private static short[][][] screenLayouts;
    public static int bonusCount;
    private static int currentState2;
    public static int bonusLimit;
    public static int cameraY;
    private static final TextStyle hudPaint;

    static long splashStart;
    private static int screenWidth9 = 240;
    private static int screenHeight9 = 320;
    private static int angle180 = scaleAngle(180);
    private static int angle360 = scaleAngle(360);
    public static int frameCounter2;
    public static Sprite[] sprites;

    /**
     * Play intro: a countdown from 11 while the three records animate, then the level chosen in
     * menuIndex2 starts.
     */
    private static void runPlayState(int phase) {
        switch (phase) {
            case 0:
                countdown = 11;
                markSelectedFlag();
                break;
            case 4:
                // Above 10 the countdown holds until fire is pressed, and only after
                // getCurrentState passes 20. Dropping it to 10 starts the run-down.
                if (countdown > 10 && getCurrentState() > 20 && isFireHeld()) {
                    countdown = 10;
                }
                if (countdown == 0) {
                    startLevel(menuIndex2);
                    if (!isPaused)
                        triggerAction(frameWait);
                }
                break;
            case 5:
                handleState(menuIndex2, phase);
                if (screenId == 37) {
                    short[][] screen = screenLayouts[8];
                    // Above 10 the screen is drawn as is. Record 14 is drawn only after
                    // getCurrentState passes 20.
                    if (countdown > 10) {
                        for (int i6 = 0, len3 = screen.length; i6 < len3; i6++) {
                            if (!processRecord(8, i6)) {
                                if (i6 == 14 && getCurrentState() > 20) {
                                    runScript(screen[i6]);
                                }
                            }
                        }
                    } else if (countdown > 0) {
                        // The countdown only goes down in the draw phase, so its length is counted
                        // in drawn frames. On the frame it reaches 0, nothing is drawn here.
                        if (--countdown > 0) {
                            // The three records open up as the countdown runs out.
                            decodeRecord(8, 0);
                            // The shift grows as the countdown falls. Example: hudData[6] of 100
                            // with countdown 5 gives temp2 50, so record 0 moves 25 and shrinks by
                            // 50, and records 1 and 2 move 25 each.
                            int temp2 = hudData[6] * (10 - countdown) / 10;
                            hudData[3] = (short) (hudData[3] + (temp2 / 2));
                            hudData[6] -= temp2;
                            runScript(hudData);
                            decodeRecord(8, 1);
                            hudData[3] = (short) (hudData[3] + (temp2 / 2));
                            runScript(hudData);
                            decodeRecord(8, 2);
                            hudData[3] = (short) (hudData[3] - (temp2 / 2));
                            runScript(hudData);
                        }
                    }
                }
                break;
        }
    }

    public static String getScreenName(int val) {
        return getString(val);
    }

    private static void runStatsScreen(int phase) {
        switch (phase) {
            case 0:
                selectedItem = 0;
                break;
            case 4:
                if (isLeftHeld()) {
                    // Selection wraps at both ends of menuLabels2.
                    if (--selectedItem < 0) {
                        selectedItem = menuLabels2.length - 1;
                    }
                } else if (isRightHeld()) {
                    if (++selectedItem == menuLabels2.length) {
                        selectedItem = 0;
                    }
                } else if (isSelected(19)) {
                    queueRedraw();
                }
                break;
            case 5:
                clearScreen2();
                graphics.setPaintConfig(hudPaint);
                graphics.setColor(0xff0000);
                // Shows the page count and the 1-based page number.
                drawString(new StringBuffer().append(menuLabels2.length).append("-").append(selectedItem + 1).toString(), 80, 30, 20);
                drawString(menuLabels2[selectedItem], 110, 30, 20);
                graphics.setColor(0xff00);
                switch (selectedItem) {
                    case 0:
                        drawString(new StringBuffer("CUR:  ").append(formatNumber(0)).toString(), 20, 50, 20);
                        drawString(new StringBuffer("MAX:  ").append(formatNumber(1)).toString(), 20, 70, 20);
                        break;
                    case 1:
                        drawString(new StringBuffer("AVG:  ").append(scoreValues[2]).toString(), 20, 50, 20);
                        drawString(new StringBuffer("MAX:  ").append(scoreValues[3]).toString(), 20, 70, 20);
                        drawString(new StringBuffer("MIN:  ").append(scoreValues[4]).toString(), 20, 90, 20);
                        break;
                    case 2:
                        drawString(new StringBuffer("LAST:  ").append(formatNumber(7)).append(" ms").toString(), 20, 50, 20);
                        drawString(new StringBuffer("MAX :  ").append(formatNumber(8)).append(" ms").toString(), 20, 70, 20);
                        break;
                }
                drawString("BACK", 239, 319, 40);
                graphics.setColor(0xffffff);
                drawString("Resume:", 20, 240, 20);
                drawString("Press RSK", 80, 240, 20);
                drawString("Switch:", 20, 260, 20);
                drawString("Press LEFT/RIGHT", 80, 260, 20);
                drawString("Reset:", 20, 280, 20);
                drawString("Press 0", 80, 280, 20);
                break;
        }
    }

    /**
     * Race screen: each frame it steps the script blocks, moves the camera and objects they drive,
     * and leaves for screen 27 once scripts have run out.
     */
    private static void runRaceStep(int phase) {
        switch (phase) {
            case 0:
                loadingFlag = false;
                idleFrames = 0;
                fadeStep = 0;
                prevTouchActive = false;
                markSelectedFlag();
                break;
            case 4:
                if (!finished && !isPaused)
                    triggerAction(frameWait);
                if (loadingFlag) {
                    updateTextScroll();
                    break;
                }
                scrollDX = 0;
                scrollDY = 0;
                if (autoPlay && isActive(19)) {
                    replayFlag = true;
                    enterStartPhase();
                }
                boolean boolFlag = true;
                // Each block steps its records by one frame. A negative blockStates entry marks a
                // block that is not running.
                for (int i = 0; i < blockIds.length; i++) {
                    if (blockStates[i] < 0)
                        continue;
                    boolFlag = true;
                    byte[][] scripts = scriptBlocks[i];
                    // state is the frame number before the increment, so a block's first frame
                    // after being set to 0 is frame 0.
                    short state = blockStates[i]++;
                    for (int j = 0; j < scripts.length; j++) {
                        byte[] record = scripts[j];
                        // The last two bytes of a record are not commands. A record whose read
                        // offset has reached them is finished.
                        if (blockOffsets[i][j] >= record.length - 2)
                            continue;
                        // Byte 0 of a record tells what it drives: 1 the camera, 2 an object by id, 3 a spawned object.
                        byte kind = record[0];
                        GameObject sprite;
                        findTarget: switch (kind) {
                            case 0:
                            case 1:
                                sprite = null;
                                break;
                            case 2:
                                // Object id is little-endian in bytes 2-3. If no object has that
                                // id, the record is skipped this frame: its offset does not move
                                // and it does not keep the block running.
                                sprite = GameObject.findById((record[2] & 0xff) + ((record[3] & 0xff) << 8));
                                if (sprite == null)
                                    continue;
                                break;
                            case 3: {
                                // The key packs the sign-extended id into the top 16 bits, the
                                // block index into bits 8-15 and the record index into the low 8
                                // bits. Example: id 5, block 2, record 3 gives 0x00050203. It
                                // matches params[1] of a spawned object.
                                int mask = ((short) ((record[2] & 0xff) + ((record[3] & 0xff) << 8)) << 16) + (i << 8) + j;
                                for (int i4 = 0; i4 < activeCount; i4++) {
                                    if (activeSprites[i4] != null && activeSprites[i4].params[1] == mask) {
                                        sprite = activeSprites[i4];
                                        break findTarget;
                                    }
                                }
                                sprite = null;
                                break;
                            }
                            default:
                                sprite = null;
                                break;
                        }
                        // A driven sprite is registered once per block and gets flag 4096 until
                        // the block ends. Once maxActive entries are used, further sprites are
                        // still driven but not registered.
                        registered: {
                            if (sprite != null) {
                                sprite.setFlag(4096);
                                for (int i4 = 0; i4 < activeCount; i4++) {
                                    if (activeSprites[i4] == sprite) {
                                        break registered;
                                    }
                                }
                                if (activeCount < maxActive) {
                                    // The record index is stored as the key that command 13 looks
                                    // up.
                                    spriteKeys[activeCount] = j;
                                    activeSprites[activeCount++] = sprite;
                                }
                            }
                        }
                        int pos = blockOffsets[i][j];
                        int targetX = 0;
                        int targetY = 0;
                        short finalState = -1;
                        // Each step starts with a little-endian start frame, then a count byte,
                        // then that many commands of one opcode byte plus arguments.
                        short begin = (short) ((record[pos] & 0xff) + ((record[pos + 1] & 0xff) << 8));
                        pos += 2;
                        byte count2 = record[pos];
                        pos++;
                        for (int i2 = 0; i2 < count2; i2++) {
                            int argPos = pos + 1;
                            byte targetBlock = record[pos];
                            // The opcode byte is signed, so this branch sees only 100 to 127.
                            if (targetBlock >= 100) {
                                // Commands of 100 and above run once, on their start frame.
                                int cmdLen = lookupEntry(targetBlock);
                                // One-shot commands fire only on exactly the start frame.
                                if (state == begin) {
                                    switch ((int) targetBlock) {
                                        case 101: {
                                            short track = (short) ((record[argPos] & 0xff) + ((record[argPos + 1] & 0xff) << 8));
                                            // While lastBlock is -2, command 101 only sets it to
                                            // -1. Otherwise it stores the track's index, which is
                                            // looped when the block ends.
                                            if (lastBlock != -2) {
                                                lastBlock = indexOfValue(track);
                                            } else {
                                                lastBlock = -1;
                                            }
                                            break;
                                        }
                                        case 102: {
                                            int bno = record[argPos] & 0xff;
                                            if (bno >= 0)
                                                triggerAction(soundIds[bno]);
                                            break;
                                        }
                                        case 103:
                                            SpritePlayer.stopAll();
                                            break;
                                        case 105: {
                                            int low = record[argPos] & 0xff;
                                            int textId = ((record[argPos + 1] & 0xff) << 8) + low;
                                            loadingFlag = true;
                                            showTextById(textId);
                                            bonusCount = -1;
                                            break;
                                        }
                                        case 106:
                                            switch ((short) ((record[argPos] & 0xff) + ((record[argPos + 1] & 0xff) << 8))) {
                                                case 0:
                                                    sprite.clearFlag(16);
                                                    break;
                                                case 1:
                                                    sprite.setFlag(16);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 107: {
                                            int index = record[argPos] & 0xff;
                                            int value = (record[argPos + 1] & 0xff) + ((record[argPos + 2] & 0xff) << 8);
                                            // Value 2141 leaves pendingEvent unchanged but still
                                            // sets hoverIndex.
                                            if (value == 2141) {
                                                value = -1;
                                            }
                                            if (value >= 0) {
                                                pendingEvent = value;
                                            }
                                            hoverIndex = index;
                                            break;
                                        }
                                        case 108:
                                            resetIndices();
                                            break;
                                        case 110:
                                            gameMode = record[argPos] & 0xff;
                                            break;
                                        case 111: {
                                            int value = record[argPos] & 0xff;
                                            int index = record[argPos + 1] & 0xff;
                                            itemState[index] = (byte) value;
                                            break;
                                        }
                                        case 114: {
                                            int slot = record[argPos] & 0xff;
                                            int textId = (record[argPos + 1] & 0xff) + ((record[argPos + 2] & 0xff) << 8);
                                            loadingFlag = true;
                                            showTextById(textId);
                                            bonusCount = slotTable[slot];
                                            break;
                                        }
                                        case 115: {
                                            int low = record[argPos] & 0xff;
                                            // A sign-extended 16-bit value is passed on times 256.
                                            // Example: 3 becomes 768.
                                            GameObject.setGlobalSpeed((short) (((record[argPos + 1] & 0xff) << 8) + low) << 8);
                                            break;
                                        }
                                        case 116: {
                                            int low = record[argPos] & 0xff;
                                            GameObject.setGlobalScale((short) (((record[argPos + 1] & 0xff) << 8) + low) << 8);
                                            break;
                                        }
                                        case 117: {
                                            int x = ((record[argPos + 1] & 0xff) << 8) + (record[argPos] & 0xff);
                                            int y = ((record[argPos + 3] & 0xff) << 8) + (record[argPos + 2] & 0xff);
                                            int speed = ((record[argPos + 5] & 0xff) << 8) + (record[argPos + 4] & 0xff);
                                            // Multiplying by 100 and dividing by 100 gives back x
                                            // and y unchanged, since both are at most 65535.
                                            camera.scrollTo(x * 100 / 100, y * 100 / 100, speed);
                                            break;
                                        }
                                        case 122:
                                            GameObject.stopAll();
                                            break;
                                        case 123:
                                            GameObject.resumeAll();
                                            break;
                                        case 125:
                                            endFlag = true;
                                            break;
                                        case 126:
                                            elapsedMs2 = 0L;
                                            break;
                                        case 129:
                                            forceRedraw = true;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // The position advances past the arguments whether or not the
                                // command fired, so the rest of the step stays aligned.
                                pos = argPos + cmdLen;
                            } else {
                                switch (targetBlock) {
                                    case 11:
                                    case 12:
                                    case 21:
                                    case 31:
                                    case 41: {
                                        short tx = (short) ((record[argPos] & 0xff) + ((record[argPos + 1] & 0xff) << 8));
                                        short ty = (short) ((record[argPos + 2] & 0xff) + ((record[argPos + 3] & 0xff) << 8));
                                        pos = argPos + 4;
                                        // The target is set on every frame up to the start frame.
                                        // The division below then spreads the remaining distance
                                        // over the frames left.
                                        if (state <= begin) {
                                            if (targetBlock == 21) {
                                                // Command 21 keeps the sprite's current coordinate
                                                // on any axis given as negative.
                                                targetX = (tx < 0 ? sprite.posX : tx);
                                                targetY = (ty < 0 ? sprite.posY : ty);
                                            } else {
                                                targetY = ty;
                                                targetX = tx;
                                            }
                                            if (targetBlock == 12) {
                                                // Subtracting half of the 240x320 view centres the
                                                // view on the point.
                                                targetX -= 120;
                                                targetY -= 160;
                                            }
                                            // Camera targets are clamped so the 240x320 view stays
                                            // inside clipX by clipY.
                                            if (targetBlock == 11 || targetBlock == 12) {
                                                if (targetX < 0) {
                                                    targetX = 0;
                                                } else if (targetX > clipX - 240) {
                                                    targetX = clipX - 240;
                                                }
                                                if (targetY < 0) {
                                                    targetY = 0;
                                                } else if (targetY > clipY - 320) {
                                                    targetY = clipY - 320;
                                                }
                                            }
                                            finalState = begin;
                                        }
                                        // A spawned object whose step starts at frame 0 is placed
                                        // at once on the block's first frame, not eased in.
                                        if (kind == 3 && state == 0 && begin == 0) {
                                            sprite.moveTo(tx, ty);
                                            sprite.getBounds();
                                        }
                                        break;
                                    }
                                    case 13: {
                                        // Camera target relative to another object of the block.
                                        int key = record[argPos] & 0xff;
                                        short dx = (short) ((record[argPos + 1] & 0xff) + ((record[argPos + 2] & 0xff) << 8));
                                        short dy = (short) (((record[argPos + 4] & 0xff) << 8) + (record[argPos + 3] & 0xff));
                                        pos = argPos + 5;
                                        GameObject anchor = null;
                                        for (int i4 = 0; i4 < activeCount; i4++) {
                                            if (spriteKeys[i4] == key) {
                                                anchor = activeSprites[i4];
                                                break;
                                            }
                                        }
                                        targetX = anchor.posX + dx - 120;
                                        targetY = anchor.posY + dy - 160;
                                        finalState = begin;
                                        break;
                                    }
                                    case 22:
                                    case 32:
                                    case 42:
                                        // These run once the start frame is reached. The offset
                                        // then moves past the step, so they normally fire once.
                                        if (begin <= state) {
                                            int anim = record[argPos];
                                            if (targetBlock == 22) {
                                                anim = (short) ((record[argPos] & 0xff) + ((record[argPos + 1] & 0xff) << 8));
                                            }
                                            // A negative value is brought back into 0..255 by
                                            // adding 256.
                                            if (anim < 0) {
                                                anim += 256;
                                            }
                                            sprite.setAnim(anim, -1);
                                            sprite.getBounds();
                                        }
                                        if (targetBlock == 22) {
                                            pos = argPos + 2;
                                        } else {
                                            pos = argPos + 1;
                                        }
                                        break;
                                    case 23:
                                    case 43:
                                        if (begin <= state) {
                                            // Commands 23/43 and 24/44 take a 32-bit little-endian
                                            // flag mask.
                                            sprite.setFlag((record[argPos] & 0xff) + ((record[argPos + 1] & 0xff) << 8)
                                                    + ((record[argPos + 2] & 0xff) << 16) + ((record[argPos + 3] & 0xff) << 24));
                                        }
                                        pos = argPos + 4;
                                        break;
                                    case 24:
                                    case 44:
                                        if (begin <= state) {
                                            sprite.clearFlag((record[argPos] & 0xff) + ((record[argPos + 1] & 0xff) << 8)
                                                    + ((record[argPos + 2] & 0xff) << 16) + ((record[argPos + 3] & 0xff) << 24));
                                        }
                                        pos = argPos + 4;
                                        break;
                                    default:
                                        pos = argPos;
                                        break;
                                }
                            }
                        }
                        // The offset moves past a step only once its start frame is reached.
                        // Before that the same step is read again every frame, which is what makes
                        // movements ease in over several frames.
                        if (begin == state) {
                            blockOffsets[i][j] = pos;
                        } else if (begin < state) {
                            blockOffsets[i][j] = pos;
                        }
                        if (blockOffsets[i][j] < record.length - 2) {
                            boolFlag = false;
                        }
                        if (finalState >= 0) {
                            if (kind == 1) {
                                // Dividing by the frames left makes the target land exactly on the
                                // start frame. Example: 90 pixels away with the start two frames
                                // ahead moves 30, then 30, then 30. bonusLimit and cameraY hold
                                // the position passed to setPosition.
                                scrollDX = (targetX - bonusLimit) / (finalState - state + 1);
                                bonusLimit += scrollDX;
                                scrollDY = (targetY - cameraY) / (finalState - state + 1);
                                cameraY += scrollDY;
                                setPosition(bonusLimit, cameraY, 0);
                            } else if (sprite != null) {
                                int newX = sprite.posX + (targetX - sprite.posX) / (finalState - state + 1);
                                int posY = sprite.posY;
                                sprite.moveTo(newX, (targetY - sprite.posY) / (finalState - state + 1) + posY);
                                sprite.getBounds();
                            }
                        }
                    }
                    if (!boolFlag)
                        continue;
                    // All records of this block are finished. Every sprite it registered is
                    // dropped and its 4096 flag cleared, with later entries shifted down to fill
                    // the gap.
                    blockStates[i] = -2;
                    while (activeCount > 0) {
                        int key = spriteKeys[activeCount - 1];
                        for (int i6 = 0; i6 < activeCount; i6++) {
                            if (spriteKeys[i6] == key) {
                                activeSprites[i6].clearFlag(4096);
                                for (; i6 < activeCount; i6++) {
                                    if (i6 == maxActive - 1) {
                                        activeSprites[i6] = null;
                                        spriteKeys[i6] = 0;
                                        break;
                                    }
                                    activeSprites[i6] = activeSprites[i6 + 1];
                                    spriteKeys[i6] = spriteKeys[i6 + 1];
                                }
                                activeSprites[--activeCount] = null;
                                break;
                            }
                        }
                    }
                    activeCount = 0;
                    // Unless dirtyFlag is set, the block is parked at -1 and each record's offset
                    // is rewound from its trailing two bytes.
                    if (!dirtyFlag) {
                        blockStates[i] = -1;
                        byte[][] blockScripts = scriptBlocks[i];
                        for (int j = 0; j < blockScripts.length; j++) {
                            byte[] script = blockScripts[j];
                            int low = script[script.length - 2] & 0xff;
                            blockOffsets[i][j] = (script[script.length - 1] << 8 & 0xff) + low;
                        }
                    }
                    // With a track chosen by command 101 and no replay requested, the track is set
                    // to loop and the offsets are rewound again. This happens even when dirtyFlag
                    // is set.
                    if (lastBlock < 0 || replayFlag)
                        continue;
                    setTrackLooping(lastBlock, true);
                    byte[][] blockScripts = scriptBlocks[i];
                    for (int j = 0; j < blockScripts.length; j++) {
                        byte[] script = blockScripts[j];
                        int low = script[script.length - 2] & 0xff;
                        blockOffsets[i][j] = (script[script.length - 1] << 8 & 0xff) + low;
                    }
                }
                // boolFlag reflects the last running block checked, or stays true if no block was
                // running. The race screen is left for 27, and then 31 when both hasExtra and
                // endFlag are set.
                if (boolFlag && !loadingFlag) {
                    if (27 != screenId) {
                        startLevel(27);
                        if (hasExtra && endFlag) {
                            startLevel(31);
                        }
                        commandArgs[3] = 1;
                    }
                    hasExtra = false;
                }
                // idleFrames counts frames in which a block was still running.
                if (!boolFlag) {
                    idleFrames++;
                }
                GameObject.updateLayers();
                updateBanner();
                break;
            case 5:
                // The frame after the first unfinished update is not drawn unless text is loading.
                if (idleFrames == 1 && !loadingFlag)
                    break;
                drawLineAt(0, 0, screenWidth9, screenHeight9);
                GameObject.updateAll();
                updateScreen();
                if (screenId == 39) {
                    drawBanner();
                    // Progress as a percentage, for example 3 of 12 gives 25. The loadTotal2 check
                    // keeps it from dividing by zero.
                    if ((loadingFlag || prevTouchActive) && loadTotal2 > 0) {
                        drawLoadingScreen(lapsDone * 0x64 / loadTotal2);
                    }
                    graphics.setColor(0);
                    // Black bars top and bottom, each 30 high. At fadeStep 8 they cover 0-30 and
                    // 290-320. At 0 they sit just off screen, at -30 and 320.
                    fillRectAt(0, 0 - ((8 - fadeStep) * 30) / 8, 0xf0, 30);
                    fillRectAt(0, 290 + ((8 - fadeStep) * 30) / 8, 0xf0, 30);
                    if (--fadeStep < 0)
                        fadeStep = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Splash: the logo is shown, and three seconds after it is first drawn the game moves on to
     * screen 0.
     */
    private static void runSplashStep(int phase) {
        switch (phase) {
            case 0:
                // Any exception in these steps is discarded, so the splash carries on.
                try {
                    executeRecord(156);
                } catch (Exception ignored) {
                }
                break;
            case 4:
                try {
                    frameTimeMs = System.currentTimeMillis();
                    // The timer starts on the first drawn frame, not on entry, because splashStart
                    // is set in phase 5.
                    if (splashStart > 0L && (frameTimeMs - splashStart) >= 3000L) {
                        clearStateCounters();
                        commandBuffer[0] = 4;
                        loadTrail();
                        // The value put in commandBuffer[3] depends on whether currentState2 is
                        // negative.
                        if (currentState2 < 0) {
                            commandBuffer[3] = 44;
                        } else {
                            commandBuffer[3] = 1;
                        }
                        startLevel(0);
                    }
                } catch (Exception ignored) {
                }
                break;
            case 5:
                clearScreen2();
                paintSpriteAt(sprites[74], 0, 0L, 120, 160, 0);
                if (splashStart <= 0L) {
                    splashStart = System.currentTimeMillis();
                }
                break;
        }
    }

    private static void runPauseMenu(int phase) {
        switch (phase) {
            case 0:
                markSelectedFlag();
                break;
            case 4:
                GameObject.updateLayers();
                // && binds tighter than ||: this triggers after more than 80, or from 4 on when
                // isSelected(5).
                if (getCurrentState() > 80 || getCurrentState() >= 4 && isSelected(5)) {
                    handleGameOver();
                }
                break;
            case 5:
                GameObject.updateAll();
                flashIndicator(0x29, 2070);
                break;
        }
    }

    private static void runResultStep(int phase) {
        switch (phase) {
            case 0:
                menuTimer = 0;
                break;
            case 4:
                menuTimer++;
                if (pauseRequested) {
                    // stopAll runs only on the sixth update. resetGame and the screen change run
                    // on every update until the screen changes.
                    if (6 == menuTimer) {
                        SpritePlayer.stopAll();
                    }
                    resetGame(true);
                    // With hasExtra the level's track from levelTable column 18 plays without
                    // looping. Otherwise screen 31 starts.
                    if (hasExtra) {
                        setTrackLooping(indexOfValue(levelTable[levelIndex][18]), false);
                    } else {
                        startLevel(31);
                    }
                    finishTransition();
                } else {
                    hasExtra = false;
                    resetGame(false);
                    startLevel(27);
                }
                break;
        }
    }

    private static void runExitPrompt(int phase) {
        switch (phase) {
            case 0:
                markSelectedFlag();
                break;
            case 4:
                GameObject.updateLayers();
                if (getCurrentState() > 80 || getCurrentState() >= 4 && isSelected(5)) {
                    setLevelActive(false);
                }
                break;
            case 5:
                GameObject.updateAll();
                setSlot(2, 0);
                drawTextById(2, 0x815, 120, 80, 3);
                // The prompt blinks: shown 4 frames out of every 8.
                if (frameCounter2 % 8 < 4) {
                    if (screenId == 43) {
                        drawTextById(1, 0x40b, 120, 160, 3);
                    }
                }
                break;
        }
    }

}
