package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

public final class Engine extends Camera {
    public static int debugFlags;
    private static int mapWidth;
    public static int mapIndex;
    public static int levelIndex;
    public static int entryPoint;
    public static int rewardScale;
    public static MapUnit player;
    private static byte[] cellFlags;
    public static Sprite[] sprites;
    public static int[][] maps;
    public static Actor focusActor;
    public static short[] focusRect;
    public static boolean needsRedraw;
    public static byte[] saveBuffer;
    public static int cameraX;
    private static int[][] conditionGroups;
    public static int[][] itemInfo;
    public static short[][] entryPairs;
    public static short[][] groupTable;
    public static short[][] weightedPairs;
    public static short[] slotCategories;
    public static short[][] inventory;
    public static short[] equipped;
    public static short[] equippedCopy;
    public static Painter overlay;
    public static int anchorY;
    public static int shakeY;
    public static int cameraY;
    public static int shakeX;
    public static int shakeTimer;
    public static int fadeProgress;
    public static int fadeDuration;
    public static int fadeMode;
    public static int fadeColor;
    public static int fadeAlphaStart;
    public static int fadeAlphaEnd;
    public static int pendingEvent;
    public static int targetX;
    public static int targetY;
    public static int velocityX;
    public static int velocityY;
    public static int fadeTimer;
    public static int panSpeedX;
    public static int panSpeedY;
    public static int followSpeed;
    public static int followVelX;
    public static int followVelY;
    public static int stateTimer;
    public static int stateScroll;
    public static int lookDirection;
    private static final int[] SHAKE_OFFSETS = {0, -1, 1, -1, 1, -1, 1};
    public static int[] cameraBounds = {0, 0, 0, 0};
    public static int cameraFlags;
    public static int nextCameraFlags;
    public static int counterA;
    public static int[] focusArea;
    public static boolean stateReady;
    public static int[] cooldownA;
    public static int[] cooldownB;
    public static int[] cooldownC;
    public static int[] cooldownD;
    public static int stackTop;
    public static int currentState;
    public static int highlightedItem;
    public static boolean debugPending;
    public static int stateSelection;
    public static int defaultEntry;
    public static short[] itemBuffer;
    public static int levelCount;
    private static int[][] slotAttributes;
    private static int[][] slotModifiers;
    private static Actor[] heldUnits;
    private static int[] slotValues;
    private static int[][] slotOrigin;
    private static int[][] slotTarget;
    private static int[][] levelTable;
    private static byte[] levelStatus;
    private static byte[][] categoryTable;
    private static int[][] pendingEntries;
    public static int pendingCount;
    public static boolean actionDone;
    public static int actionTime;
    public static int actionId;
    public static int stateExtra;
    public static int[] overlayBounds;

    /**
     * This returns the state stored just below the given one: for the current state, the top of
     * the stack; for a stacked state, the entry beneath it. Index 0 is not searched since nothing
     * lies below it. The result is -1 when the state is absent or the stack is empty.
     */
    private static int findStackValue(int level) {
        if (currentState != level) {
            for (int i = 1; i <= stackTop; i++) {
                if (cooldownA[i] == level) {
                    return cooldownA[i - 1];
                }
            }
            return -1;
        } else if (stackTop < 0) {
            return -1;
        } else {
            return cooldownA[stackTop];
        }
    }

    private static void updateCamera() {
        int flags = cameraFlags;
        // Bit 0x10000000 freezes the camera entirely, including shake and queued flags.
        if ((0x10000000 & flags) == 0) {
            int startX = cameraX;
            int startY = cameraY;
            // Bit 0x10 keeps the previous target but still clamps it and moves towards it.
            if ((flags & 0x10) == 0) {
                if ((flags & 0x40) != 0) {
                    int goalX = focusActor.x;
                    int goalY = focusActor.y;
                    // With flag 0x40, the focus actor must be a MapUnit or this cast throws.
                    MapUnit unit = (MapUnit) focusActor;
                    boolean insideArea = false;
                    if (unit.currentPhase == 52) {
                        int areaX = focusActor.x;
                        int areaY = focusActor.y;
                        // focusArea holds left, top, right, bottom, and the test is inclusive.
                        insideArea = areaX >= focusArea[0] && areaX <= focusArea[2]
                                && areaY >= focusArea[1] && areaY <= focusArea[3];
                    }
                    if (insideArea || unit.currentPhase == 14 && counterA > 0) {
                        // hold the view where it is while the timer runs
                        counterA -= Camera.frameStep;
                        flags |= 0x10000;
                        goalX = cameraX;
                        // The +40 cancels the -40 applied below, so the target equals the current
                        // camera position.
                        goalY = cameraY + 40;
                        followSpeed = 0;
                    } else if (unit.currentPhase == 52) {
                        goalX += Directions.offsets[unit.direction << 1];
                        goalY = Directions.offsets[(unit.direction << 1) + 1] + goalY;
                        setCameraShift(0, 0);
                    } else {
                        counterA = 0;
                    }
                    targetX = goalX;
                    // The camera aims 40 pixels above the actor.
                    goalY -= 40;
                    targetY = goalY;
                    if ((0x10000 & flags) == 0) {
                        int dx = targetX - cameraX;
                        int dy = targetY - cameraY;
                        boolean horizontal = Math.abs(dx) > Math.abs(dy);
                        int major;
                        int minor;
                        if (horizontal) {
                            major = dx;
                            minor = dy;
                        } else {
                            major = dy;
                            minor = dx;
                        }
                        int speed;
                        if (unit.currentPhase == 52) {
                            // Starting from 0, followSpeed ramps by 25 per frame and stops at 450.
                            if (followSpeed < 448) {
                                followSpeed += 25;
                            }
                            speed = followSpeed;
                            // The speed is tripled when dx is beyond 50 or dy is outside -45..60,
                            // so 450 becomes 1350.
                            if (Math.abs(dx) > 50 || dy > 60 || dy < -45) {
                                speed += speed << 1;
                            }
                        } else if (unit.currentPhase == 14) {
                            speed = 512;
                        } else {
                            speed = 1536;
                        }
                        // major is zero only when dx and dy are both zero, so the division below
                        // never divides by zero.
                        if (major == 0) {
                            speed = 0;
                        } else if (major < 0) {
                            speed = -speed;
                        }
                        int side;
                        if (minor != 0) {
                            // This scales the minor axis so the step stays on the line to the
                            // target; speed already carries the sign of major. For example, speed
                            // 512, dx 100 and dy -50 give side -256.
                            side = speed * minor / major;
                        } else {
                            side = 0;
                        }
                        if (horizontal) {
                            followVelX = speed;
                            followVelY = side;
                        } else {
                            followVelX = side;
                            followVelY = speed;
                        }
                        // add the actor's own movement of this frame (8.8 fixed point)
                        followVelX += (focusActor.x - focusActor.prevX) << 8;
                        followVelY += (focusActor.y - focusActor.prevY) << 8;
                    }
                } else if ((flags & 1) != 0) {
                    // focusRect holds left, top, right, bottom.
                    int centerX = ((focusRect[2] - focusRect[0]) >> 1) + focusRect[0];
                    int centerY = ((focusRect[3] - focusRect[1]) >> 1) + focusRect[1];
                    int distX = clamp(Math.abs(centerX - focusActor.x), 0, 240);
                    // The range 0..0 makes distY and offsetY always 0, so vertically the camera
                    // sits on the rectangle's center.
                    int distY = clamp(centerY - focusActor.y, 0, 0);
                    // This maps a horizontal distance of 0..240 onto an offset of 0..136; an actor
                    // 120 pixels off center gives 68.
                    int offsetX = ((distX << 8) * 136 / 240) >> 8;
                    int offsetY = ((distY << 8) * 136 / 288) >> 8;
                    targetX = (focusActor.x < centerX ? -offsetX : offsetX) + centerX;
                    targetY = centerY - offsetY;
                } else if ((flags & 2) != 0) {
                    targetX = player.x + lookDirection * 48;
                } else if ((flags & 8) != 0 && focusActor != null) {
                    targetX = focusActor.x;
                    targetY = focusActor.y - 40;
                }
            }
            // The view center is kept at least 120 pixels horizontally and 160 vertically inside
            // cameraBounds.
            targetX = clamp(targetX, cameraBounds[0] + 120, cameraBounds[2] - 120);
            targetY = clamp(targetY, cameraBounds[1] + 160, cameraBounds[3] - 160);
            if (targetX != cameraX || targetY != cameraY) {
                // Reversing means the target lies on the opposite side from the camera's current
                // horizontal velocity.
                boolean reversing = targetX < cameraX && velocityX > 0 || targetX > cameraX && velocityX < 0;
                if ((0x800000 & flags) != 0 && reversing) {
                    velocityX = 0;
                    velocityY = 0;
                }
                int stepX;
                if ((0x100000 & flags) != 0) {
                    // accelerate towards the target, at most 16 pixels a frame
                    int delta = (targetX - cameraX) << 8;
                    int limit;
                    if (delta < 0) {
                        limit = Math.max(-4096, delta);
                        velocityX = clamp(velocityX - 128, limit, 0);
                    } else if (delta > 0) {
                        limit = Math.min(4096, delta);
                        velocityX = clamp(velocityX + 128, 0, limit);
                    } else {
                        limit = 0;
                    }
                    stepX = velocityX;
                    // With 0x1000000, once the remaining distance is within 16 pixels, the block
                    // below takes all of it in one step.
                    if ((0x1000000 & flags) != 0 && limit == delta) {
                        flags |= 0x20000;
                    }
                } else {
                    stepX = 0;
                }
                int stepY;
                if ((0x200000 & flags) != 0) {
                    int delta = (targetY - cameraY) << 8;
                    int limit;
                    if (delta < 0) {
                        limit = Math.max(-4096, delta);
                        velocityY = clamp(velocityY - 128, limit, 0);
                    } else if (delta > 0) {
                        limit = Math.min(4096, delta);
                        velocityY = clamp(velocityY + 128, 0, limit);
                    } else {
                        limit = 0;
                    }
                    stepY = velocityY;
                    if ((0x1000000 & flags) != 0 && limit == delta) {
                        flags = 0x40000 | flags;
                    }
                } else {
                    stepY = 0;
                }
                if ((0x10000 & flags) != 0) {
                    stepX = (targetX - cameraX) << 8;
                    stepY = (targetY - cameraY) << 8;
                } else if ((0x20000 & flags) == 0 && (0x40000 & flags) == 0) {
                    if ((0x2000000 & flags) != 0) {
                        if (targetX != cameraX || targetY != cameraY) {
                            stepX = panSpeedX * Camera.frameStep;
                            stepY = panSpeedY * Camera.frameStep;
                            // A step that would overshoot, or a zero pan speed with distance still
                            // left, is replaced by the exact remaining distance. The step scales
                            // with frameStep.
                            if (Math.abs(targetX - cameraX) << 8 < Math.abs(stepX) || stepX == 0 && targetX != cameraX) {
                                stepX = (targetX - cameraX) << 8;
                            }
                            if (Math.abs(targetY - cameraY) << 8 < Math.abs(stepY) || stepY == 0 && targetY != cameraY) {
                                stepY = (targetY - cameraY) << 8;
                            }
                        }
                    } else if ((0x4000000 & flags) != 0 && (targetX != cameraX || targetY != cameraY)) {
                        stepX = followVelX;
                        stepY = followVelY;
                        if (Math.abs(targetX - cameraX) << 8 < Math.abs(stepX)) {
                            stepX = (targetX - cameraX) << 8;
                        }
                        if (Math.abs(targetY - cameraY) << 8 < Math.abs(stepY)) {
                            stepY = (targetY - cameraY) << 8;
                        }
                    }
                } else {
                    if ((0x20000 & flags) != 0) {
                        stepX = (targetX - cameraX) << 8 << 8 >> 8;
                    }
                    if ((0x40000 & flags) != 0) {
                        stepY = (targetY - cameraY) << 8 << 8 >> 8;
                    }
                }
                if ((0x400000 & flags) != 0 && reversing) {
                    // The shift pair keeps the low 24 bits with their sign. Anything under one
                    // pixel (256) is zeroed so the camera stops instead of creeping.
                    if ((velocityX = velocityX << 8 >> 8) > -256 && velocityX < 256) {
                        velocityX = 0;
                    }
                    stepX = velocityX;
                }
                // With 0x80000, there is no horizontal scroll while the focus actor's motion[2] is
                // zero. This reads focusActor, so it must be set.
                scrollCamera((flags & 0x80000) != 0 && Math.abs(focusActor.motion[2]) <= 0 ? 0 : stepX, stepY);
            }
            // Velocities are rebuilt in 8.8 fixed point from how far the camera actually moved.
            // The next frame's reversal test and acceleration therefore start from the real
            // motion.
            velocityX = (cameraX - startX) << 8;
            velocityY = (cameraY - startY) << 8;
            // cameraFlags is never written back from the local flags, so bits set on flags during
            // this frame (0x10000, 0x20000, 0x40000) last for one frame only. A queued
            // nextCameraFlags takes effect from the next frame, and -1 means nothing is queued.
            if (nextCameraFlags != -1) {
                cameraFlags = nextCameraFlags;
                nextCameraFlags = -1;
            }
            if (shakeTimer > 0) {
                shakeTimer--;
                // The countdown walks the table backwards. At timer 0 the offset is 0, so the
                // final shake position equals the camera position. The same offset is applied to
                // both axes.
                int offset = SHAKE_OFFSETS[shakeTimer % 7];
                shakeX = clamp(cameraX + offset, cameraBounds[0] + 120, cameraBounds[2] - 120);
                shakeY = clamp(offset + cameraY, cameraBounds[1] + 160, cameraBounds[3] - 160);
            }
        }
    }

    private static boolean hasPendingEvent() {
        return pendingEvent != -1;
    }

    /**
     * The current state counts as being in the stack.
     */
    private static boolean isStateInStack(int state) {
        if (currentState != state) {
            for (int i = 0; i <= stackTop; i++) {
                if (cooldownA[i] == state) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The old state gets no leave phase; its selection, scroll and extra values are saved with it.
     */
    private static void pushState(int state) {
        stackTop++;
        cooldownA[stackTop] = currentState;
        cooldownB[stackTop] = stateSelection;
        cooldownC[stackTop] = stateScroll;
        cooldownD[stackTop] = stateExtra;
        currentState = state;
        stateTimer = 0;
        stateReady = false;
        dispatchState(currentState, 2);
    }

    private static void switchState(int state) {
        // A negative currentState means no state is active yet, so there is nothing to leave.
        if (currentState >= 0) {
            dispatchState(currentState, 3);
        }
        currentState = state;
        stateTimer = 0;
        stateReady = false;
        dispatchState(currentState, 2);
    }

    // phase 0 updates, 1 paints, 2 enters, 3 leaves the state
    private static void handleLevelSelect(int phase) {
        if (phase == 0) {
            if (isTransitioning()) {
                needsRedraw = true;
            } else {
                updateMenuInput();
                if ((debugFlags & 8) != 0) {
                    debugPending = false;
                    // Only one key is handled per frame, in this order.
                    if (Camera.isKeyPressed(10)) {
                        // Map and level indices wrap both ways, with levels running 0..73. The
                        // entry point stops at 0 going down but wraps from 12 to 0 going up.
                        if (--mapIndex < 0) {
                            mapIndex = maps.length - 1;
                        }
                    } else if (Camera.isKeyPressed(12)) {
                        if (++mapIndex == maps.length) {
                            mapIndex = 0;
                        }
                    } else if (Camera.isKeyPressed(7)) {
                        if (--entryPoint < 0) {
                            entryPoint = 0;
                        }
                    } else if (Camera.isKeyPressed(9)) {
                        if (++entryPoint == 12) {
                            entryPoint = 0;
                        }
                    } else if (Camera.isKeyPressed(13)) {
                        if (--levelIndex < 0) {
                            levelIndex = 73;
                        }
                    } else if (Camera.isKeyPressed(15) && ++levelIndex == 74) {
                        levelIndex = 0;
                    }
                    needsRedraw = true;
                }
                updateMenu();
            }
        } else if (phase == 1) {
            if (isLayoutDirty()) {
                refreshLayer(1);
                refreshLayer(7);
            }
            drawMenuBackground();
            needsRedraw = false;
            if ((debugFlags & 8) != 0) {
                int mapName = mapAttribute(mapIndex, 3);
                int levelDescription = levelTable[levelIndex][1];
                int levelName = levelTable[levelIndex][0];
                Camera.graphics.setColor(16777215);
                Camera.drawString("1/3 entry point : " + entryPoint, 120, 60, 3);
                Camera.drawString("7/9 level : " + Camera.getText(levelName), 120, 100, 3);
                Camera.drawString(Camera.getText(levelDescription), 120, 120, 3);
                Camera.drawString("4/6 map : " + Camera.getText(mapName), 120, 80, 3);
            }
        } else if (phase == 2) {
            Camera.clearKeys();
            highlightedItem = -1;
            queueEvent(11);
            sprites[0].setAnimation(sprites[0].animation, -1);
        } else if (phase == 3) {
            highlightedItem = -1;
        }
    }

    public static int cellValue(int x, int y) {
        // This is a row-major lookup that returns only the low four bits, and -1 outside the map.
        return !isInsideMap(x, y) ? -1 : cellFlags[mapWidth * y + x] & 0xf;
    }

    private static int measureText(int spriteIndex, String text) {
        int width;
        if (text == null) {
            width = 0;
        } else {
            // setText must run first because textWidth reads the width of the text just set.
            sprites[spriteIndex].setText(text, null);
            width = Sprite.textWidth();
        }
        return width;
    }

    private static void startFade(int alphaStart, int alphaEnd, int duration, int color, int mode) {
        fadeTimer = 0;
        fadeAlphaStart = alphaStart & 0xff;
        fadeAlphaEnd = alphaEnd & 0xff;
        fadeDuration = duration;
        // The start alpha is packed into the top byte over the color's RGB: color 0x123456 with
        // alpha 0x80 gives 0x80123456.
        fadeColor = 0xffffff & color | (fadeAlphaStart & 0xff) << 24;
        fadeProgress = 0;
        fadeMode = mode;
    }

    public static void drawOverlay(int x1, int y1, int style, int x2, int y2, int x3, int y3) {
        // keep the 20 pixel box inside the overlay area
        int width = x3 - overlayBounds[0] + 20 >= overlayBounds[2] ? overlayBounds[0] + overlayBounds[2] - x3 : 20;
        int height = y3 - overlayBounds[1] + 20 >= overlayBounds[3] ? overlayBounds[1] + overlayBounds[3] - y3 : 20;
        overlay.draw(x1 - overlayBounds[0], y1 - overlayBounds[1], style, x2 - overlayBounds[0], y2 - overlayBounds[1],
                x3 - overlayBounds[0], y3 - overlayBounds[1], width, height);
    }

    private static void drawDefaultFrame(CanvasPainter g, int style, int x, int y, int width) {
        drawFrame(g, 0, x, y, width, 31, 33, 32, 34, 40, 40, 0, 0);
    }

    private static void fillClipped(CanvasPainter g, int x, int y, int width, int height, int color, int alpha) {
        // The clip stays set to this rectangle afterwards.
        g.setClip(x, y, width, height);
        if (alpha != 255) {
            drawTranslucentRect(g, x, y, width, height, color, alpha);
        } else {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
    }

    private static void clearGrid(int[][] grid) {
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                // Every cell is set to Integer.MIN_VALUE, and rows may differ in length.
                grid[row][col] = Integer.MIN_VALUE;
            }
        }
    }

    private static void useItem(short[][] items, int index) {
        int scale = rewardScale;
        // The copy is taken before consumeItem, which may remove the entry, so the value is read
        // from the copy.
        copyItem(items[index], itemBuffer);
        if (gameMode() != 3) {
            itemBuffer[5] = 1;
        }
        consumeItem(items, index, 2);
        int value = itemValue(itemBuffer);
        // In mode 3 the gold is one fifteenth of the value, so 300 gives 20.
        MapUnit.addGold(gameMode() == 3 ? value / 15 : scaleReward(scale, value, 4));
    }

    public static void consumeItem(short[][] items, int index, int options) {
        if ((options & 2) != 0) {
            int slot = findSlot(equipped, index);
            // A result of -100 from findSlot shows a message and consumes nothing.
            if (slot == -100) {
                showMessage(7497);
                return;
            }
            // An equipped item is looked up through its slot instead of the given index.
            if (slot >= 0) {
                index = slotItemIndex(slot);
                player.refreshEquipment();
            }
        }
        int count = items[index][5];
        // -2 marks an item that is never used up
        if (count != -2) {
            count--;
            // Counts are kept within 0..99, and reaching 0 removes the item.
            int left = clamp(count, 0, 99);
            if (left <= 0) {
                removeItem(items[index]);
            } else {
                items[index][5] = (short) left;
            }
        }
        // The copy of equipped is refreshed on every path that gets this far, even when nothing
        // was used up.
        System.arraycopy(equipped, 0, equippedCopy, 0, equippedCopy.length);
    }

    private static boolean drawHint(CanvasPainter g, int y, int textId) {
        boolean drawn = false;
        if (isOptionSet(12)) {
            sprites[0].setPalette(0);
            drawText(g, 0, Camera.getText(textId), 120, y, 3);
            drawn = true;
        }
        return drawn;
    }

    public static boolean addToInventory(short[] item) {
        return addItem(inventory, item, 26);
    }

    private static int pairCount(int table) {
        // Entries are stored as flat pairs, so the length is halved.
        return entryPairs[table].length / 2;
    }

    public static int savedEntry() {
        int value = readSaveInt(saveBuffer, 14);
        // A negative saved value falls back to defaultEntry.
        return value < 0 ? defaultEntry : value;
    }

    static boolean isBasicType(int item) {
        boolean result = false;
        if (item != -1) {
            // -1 means no item; the type is column 4 of itemInfo.
            int type = itemInfo[item][4];
            if (type == 0 || type == 1 || type == 2 || type == 3 || type == 14 || type == 15) {
                result = true;
            }
        }
        return result;
    }

    public static int getLevelCount() {
        return levelCount;
    }

    static boolean isSpecialType(int item) {
        boolean result = false;
        if (item != -1) {
            int type = itemInfo[item][4];
            // These types are a subset of the basic types.
            if (type == 2 || type == 14 || type == 15) {
                result = true;
            }
        }
        return result;
    }

    private static boolean isSecondaryType(int item) {
        boolean result = false;
        if (item != -1) {
            int type = itemInfo[item][4];
            if (type == 4 || type == 5 || type == 6 || type == 7 || type == 8 || type == 10) {
                result = true;
            }
        }
        return result;
    }

    private static int[] findSlotsOfCategory(int category) {
        int[] found = new int[slotCategories.length];
        for (int i = 0; i < slotCategories.length; i++) {
            found[i] = -1;
        }
        int count = 0;
        for (int i = 0; i < slotCategories.length; i++) {
            if (slotCategories[i] == category) {
                found[count] = i;
                count++;
            }
        }
        int[] result;
        // The result is null rather than an empty array when nothing matches; otherwise it holds
        // the indices in ascending order.
        if (count == 0) {
            result = null;
        } else {
            result = new int[count];
            for (int i = 0; i < result.length; i++) {
                result[i] = found[i];
            }
        }
        return result;
    }

    private static int randomSlotOfCategory(int category) {
        int[] slots = findSlotsOfCategory(category);
        // The result is -1 when no slot has the category.
        return slots != null ? slots[randomInt(slots.length)] : -1;
    }

    private static int rollWeighted(int table) {
        // Only tables 0..20 are accepted; any other table gives -1.
        if (table >= 0 && table < 21) {
            int count = weightedPairs[table].length / 2;
            int total = 0;
            for (int i = 0; i < count; i++) {
                total += weightedValue(table, i, 1);
            }
            // Field 1 is the weight and field 0 is returned. With weights 3 and 1, rolls 1-3 pick
            // the first entry and a roll of 4 picks the second.
            int roll = randomInt(total) + 1;
            int sum = 0;
            for (int i = 0; i < count; i++) {
                sum += weightedValue(table, i, 1);
                if (roll <= sum) {
                    return weightedValue(table, i, 0);
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * This is the same weighted roll, but it returns the entry index rather than its value.
     */
    private static int rollEntryIndex(int table) {
        int count = entryCount(table);
        int weightCount = entryCount(table);
        int total = 0;
        for (int i = 0; i < weightCount; i++) {
            total += entryValue(table, i, 1);
        }
        int roll = randomInt(total) + 1;
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += entryValue(table, i, 1);
            if (roll <= sum) {
                return i;
            }
        }
        return -1;
    }

    private static int sumGroup(int group) {
        // The count comes from column 1, and field 3 of each entry is summed.
        short count = groupTable[group][1];
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += groupValue(group, i, 3);
        }
        return sum;
    }

    private static boolean isValidCount(int count) {
        // A valid count is -2 (never used up) or 0 to 98.
        return count == -2 || count >= 0 && count < 99;
    }

    private static void resetSlot(int slot) {
        // Attributes take 6 fields and modifiers 7, while origin and target take 4 each.
        for (int i = 0; i < 6; i++) {
            slotAttributes[slot][i] = -1;
        }
        for (int i = 0; i < 7; i++) {
            slotModifiers[slot][i] = -1;
        }
        heldUnits[slot] = null;
        slotValues[slot] = 0;
        for (int i = 0; i < 4; i++) {
            slotOrigin[slot][i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            slotTarget[slot][i] = 0;
        }
    }

    private static int slotValue(int slot) {
        return slotValues[slot];
    }

    private static Actor slotActor(int slot) {
        return heldUnits[slot];
    }

    public static boolean checkConditions(int group) {
        return evaluateConditions(group);
    }

    // mode 0: all conditions met, mode 1: any met, mode 2: not all met
    private static boolean evaluateConditions(int group) {
        // An unknown mode returns false. With no conditions, mode 0 is true while modes 1 and 2
        // are false.
        int mode = conditionGroups[group][0];
        if (mode == 0) {
            int count = conditionGroups[group][1];
            for (int i = 0; i < count; i++) {
                if (!isConditionMet(group, i)) {
                    return false;
                }
            }
            return true;
        }
        if (mode == 1) {
            int count = conditionGroups[group][1];
            for (int i = 0; i < count; i++) {
                if (isConditionMet(group, i)) {
                    return true;
                }
            }
            return false;
        }
        if (mode == 2) {
            int count = conditionGroups[group][1];
            boolean allMet = true;
            for (int i = 0; i < count; i++) {
                if (!isConditionMet(group, i)) {
                    allMet = false;
                    break;
                }
            }
            return !allMet;
        }
        return false;
    }

    private static int countLevelsWithStatus(int status) {
        int count = 0;
        // Levels are indexed 0..73, as in the level select.
        for (int i = 0; i < 74; i++) {
            if (levelStatus[i] == status) {
                count++;
            }
        }
        return count;
    }

    private static int category(int index) {
        return categoryTable[index][0];
    }

    private static void triggerAction(int id) {
        actionDone = true;
        // This records the state timer at which the action fired.
        actionTime = stateTimer;
        actionId = id;
    }

    static boolean hasPendingEntry(int id) {
        boolean found = false;
        for (int i = 0; i < pendingCount; i++) {
            if (pendingEntries[i][1] == id) {
                found = true;
                break;
            }
        }
        return found;
    }

    static boolean hasActivePendingEntry(int id) {
        boolean found = false;
        for (int i = 0; i < pendingCount; i++) {
            // An entry is active when field 2 equals 1.
            if (pendingEntries[i][1] == id && pendingEntries[i][2] == 1) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static void popPendingEntry(int slot) {
        // The last entry moves into the freed slot, so order is not kept. Decrementing first makes
        // pendingCount the index of the last entry.
        pendingCount--;
        for (int i = 0; i < 3; i++) {
            int last = pendingCount;
            setEntryField(slot, i, pendingEntries[last][i]);
        }
    }

    private static void clearLevelStatus(int level) {
        // Only status 1 is reset; other values are kept.
        if (levelStatus[level] == 1) {
            levelStatus[level] = 0;
        }
    }
}
