package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

public final class Engine extends Camera {
    public static int flags;

    public static Player player;

    public static Actor[] entities;

    public static byte fadeState2;

    public static short currentScreen;

    public static byte[] indexMap;

    public static int[][] heroStats;

    public static short[] objectIndex;

    public static short[] objectData;

    public static int[] itemSlots;

    public static byte[] saveBuffer;

    public static byte[][][] cinematicScripts;

    public static int currentLevel;

    public static int targetX;

    public static int level;

    public static int levelTimer;

    public static int[][] layerTiles;

    public static int counterA2;

    public static int counterB;

    public static byte[] keyStates = new byte[64];

    public static int[] keyTimers = new int[64];

    public static int counterA;

    public static int[] levelCounts;

    public static int selectedItem;

    public static int defaultEntry;

    private static int bitLength;

    public static int[] boundsBuffer;

    /**
     * Swaps two actor slots and keeps indexMap pointing at each actor's new slot; a templateIndex
     * of -1 means the actor has no indexMap entry. Slots are stored as bytes, so they must fit in
     * a byte.
     */
    private static void swapEntities(int first, int second) {
        Actor actor = entities[first];
        entities[first] = entities[second];
        entities[second] = actor;
        if (actor.templateIndex != -1) indexMap[actor.templateIndex] = (byte) second;
        if (entities[first].templateIndex != -1) indexMap[entities[first].templateIndex] = (byte) first;
    }

    private static int getObjectData(int object, int offset) {
        return Engine.objectData[Engine.objectIndex[object] + offset];
    }

    public static void unloadRegion(int index) {
        releaseRegion(index);
        updateSprites(index, -1);
        try {
            // Any exception here is ignored so that resetFlags below still runs.
            Camera.freeMemory();
        } catch (Exception ignored) {
        }
        resetFlags(index);
    }

    private static int getHeroStat(int hero, int stat) {
        return heroStats[hero][stat];
    }

    // Measures the first module of type 5 found in the animation's frames and returns its bounds.
    private static int[] getModuleBounds(int anim, int moduleOffset) {
        Font font = getSprite(0, 539);
        int frameCount = font.getAnimFrameCount(anim);
        for (int i = 0; i < frameCount; i++) {
            int frame = font.getAnimFrame(anim, i);
            int moduleCount = font.getFrameModuleCount(frame);
            for (int j = 0; j < moduleCount; j++) {
                if (font.getModuleType(font.getFrameModule(frame, j)) == 5) {
                    int[] bounds = boundsBuffer;
                    // The extremes are seeded so that the first measured point replaces all four
                    // bounds.
                    Font.boundsMinX = Integer.MAX_VALUE;
                    Font.boundsMinY = Integer.MAX_VALUE;
                    Font.boundsMaxX = Integer.MIN_VALUE;
                    Font.boundsMaxY = Integer.MIN_VALUE;
                    // With measureMode 1 the paint call records bounds rather than drawing, which
                    // is why no graphics object is passed. The mode is set back to 0 straight
                    // after.
                    Font.measureMode = 1;
                    font.paintFrameModule(null, frame, j + moduleOffset, 0, 0, 0, 0, 0);
                    Font.measureMode = 0;
                    bounds[0] = Font.boundsMinX;
                    bounds[1] = Font.boundsMinY;
                    bounds[2] = Font.boundsMaxX;
                    bounds[3] = Font.boundsMaxY;
                    // Returns the shared boundsBuffer, which the next call overwrites. The method
                    // returns null when no frame holds a type 5 module.
                    return boundsBuffer;
                }
            }
        }
        return null;
    }

    public static void setLevelCount(int index, int value) {
        levelCounts[index] = value;
    }

    public static void computeLayerTiles(int index) {
        byte[][] scripts = cinematicScripts[index];
        for (int i = 0; i < scripts.length; i++) {
            byte[] script = scripts[i];
            int[] tiles = layerTiles[index];
            int length = script.length;
            tiles[i] = (script[length - 1] << 8 & 0xFF) + (script[length - 2] & 0xFF);
        }
    }

    private static void updateMenuValues(int first, int second) {
        resetMenu();
        levelCounts[0] = first;
        levelCounts[1] = second;
        refreshText();
    }

    private static void queueCommand(int command, int argument) {
        // Command and argument go to the same index of the two parallel arrays; fadeState2 is the
        // count of queued entries.
        keyStates[fadeState2] = (byte) command;
        keyTimers[fadeState2] = argument;
        fadeState2++;
    }

    static void setCounterA(int value) {
        counterA = value;
    }

    private static void setTarget(int targetX, int level) {
        if (player.mainPart.isActive()) player.mainPart.stop();
        Engine.targetX = targetX;
        Engine.level = level;
        writeShort(saveBuffer, 3, (short) -1);
    }

    public static void pushItemSlot(int item) {
        // the ring buffer holds 8 slots
        if ((counterA2 + 1) % 8 != counterB) {
            itemSlots[counterA2] = item;
            advanceFrame(true);
        }
    }

    private static void startLevel(int targetX, int level) {
        playSound(0);
        flags &= ~8;
        Engine.targetX = targetX;
        resetGame2();
        clearBuffers();
        currentLevel = targetX;
        Engine.level = level;
        saveBuffer[0] = (byte) currentLevel;
        saveBuffer[2] = (byte) Engine.level;
        int levelId = currentLevel;
        bitLength |= 1;
        loadDefaultTable();
        currentScreen = (short) 113;
        queueCommand(19, levelId);
        queueCommand(56, levelId);
        queueCommand(2, 12);
        queueCommand(29, levelId);
        queueCommand(54, -1);
        queueCommand(2, 1);
        queueCommand(30, -1);
        queueCommand(54, -1);
        queueCommand(31, levelId);
        // These three commands are queued only when the header flag is clear.
        if (!hasHeaderFlag()) {
            queueCommand(2, 4);
            queueCommand(28, -1);
            queueCommand(54, -1);
        }
        queueCommand(5, -1);
        queueCommand(32, 1);
        queueCommand(33, -1);
        queueCommand(37, -1);
        queueCommand(38, -1);
        queueCommand(39, -1);
        queueCommand(22, -1);
        queueCommand(20, -1);
        queueCommand(10, -1);
        queueCommand(21, -1);
        queueCommand(47, 1);
        selectedItem = -1;
        queueCommand(53, 10);
        switchLevel(9);
        levelTimer = 0;
    }

    public static void updateDefaultEntry(int entry) {
        defaultEntry = writeLevel(entry);
    }
}
