package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import javax.microedition.media.Player;

public final class GameData extends a.a.b.c implements Constants, Runnable {

    private static short[] colorMap;
    private static byte[][] packData;
    private static byte[][] stringData;
    private static long raceTime;
    private static long savedRaceTime;
    public static Sprite[] sprites;
    private static Sprite[] fonts;
    private static Sprite[] hudSprites;
    private static byte[] resourceTable;
    private static byte[] levelData;
    public static int[] trackInfo;
    static int racePosition;
    static int raceLap;
    public static int trackIndex;
    private static int tricksDone;
    private static int crashCount;
    private static int bestTrick;
    private static int airTime;
    private static int baseScore;
    private static boolean screenChangePending;
    private static int savedPosition;
    private static int bikeIndex;
    private static int pageIndex;
    private static int optionIndex;
    private static int savedLap;
    private static int savedTricks;
    private static int savedCrashCount;
    private static int savedBestTrick;
    private static int savedAirTime;
    private static int savedScore;
    private static int raceMode;
    private static int displayedMode;
    private static int musicIndex;
    private static boolean commonDataLoaded;
    private static int[] commonTable;
    private static boolean specialTrackDone;
    private static int languageIndex;
    private static int[] stringCounts;
    private static int historySize;
    private static int[] soundInfo;
    private static int scrollOffset;
    private static int itemCount;
    private static int totalMedals;
    private static int currentLevel;
    private static int[][] trackTable;
    private static int[][] stringOffsets;
    private static String trackName;
    private static int soundType;
    private static int confirmIndex;
    private static String[][] strings;
    private static long timeLimit;
    private static int transitionMode;
    private static int nextScreen;
    private static int transitionParam;
    private static int screenWidth = 240;
    private static int screenHeight = 320;
    private static int activeTaskMask;
    private static int[][] taskTable;
    private static int shownTaskMask;
    static int screenId;
    private static boolean reloadRequested;
    private static boolean vibrationEnabled;
    private static int[] pageStack;
    private static int pageStackSize;
    static int riderIndex;
    static int[] paletteTable;
    private static int[] riderSprites;
    private static short[] optionItems;
    private static String languageCode;
    private static boolean launchedBefore;
    private static short[] languageItems;
    public static int[] sharedColors;
    private static int[] history;
    private static boolean hudLoaded;
    private static int currentMode;
    private static byte[] trackMedals;
    private static int languageId;
    private static boolean musicEnabled;
    private static boolean soundEnabled;
    private static int[] itemMultipliers;
    private static byte[] itemStates;
    private static byte[] itemKinds;
    private static int[] itemPoints;
    private static short[][][] menuLayouts;
    private static short[] layoutBuffer;
    private static int[] pendingEvent;
    private static short[] confirmItems;

    // Menu handlers: phase 0 sets up, phase 4 handles input, phase 5 draws.
    private static void languageMenu(int phase) {
        if (phase == 0) {
            (languageItems = new short[11])[0] = 1135;
            languageItems[1] = 1136;
            languageItems[2] = 1137;
            languageItems[3] = 1138;
            languageItems[4] = 1139;
            languageItems[5] = 1140;
            languageItems[6] = 1141;
            languageItems[7] = 1142;
            languageItems[8] = 1143;
            languageItems[9] = 1144;
            languageItems = GameUtil.resize(languageItems, 10);
            languageIndex = 0;
        }
        if (phase == 4) {
            playSound(0);
            if (isSelectPressed()) {
                // The order of these cases must match the languageId switch in loadResource, ids 0
                // to 9.
                switch (languageItems[languageIndex]) {
                    case 1135:
                        languageCode = "EN";
                        languageId = 0;
                        break;
                    case 1136:
                        languageCode = "DE";
                        languageId = 1;
                        break;
                    case 1137:
                        languageCode = "FR";
                        languageId = 2;
                        break;
                    case 1138:
                        languageCode = "IT";
                        languageId = 3;
                        break;
                    case 1139:
                        languageCode = "ES";
                        languageId = 4;
                        break;
                    case 1140:
                        languageCode = "PT";
                        languageId = 5;
                        break;
                    case 1141:
                        languageCode = "BR";
                        languageId = 6;
                        break;
                    case 1142:
                        languageCode = "RU";
                        languageId = 7;
                        break;
                    case 1143:
                        languageCode = "PL";
                        languageId = 8;
                        break;
                    case 1144:
                        languageCode = "TR";
                        languageId = 9;
                        break;
                    default:
                        break;
                }
                playSound(10);
                // Loading and saving are skipped while languageCode is empty.
                if (!languageCode.equals("")) {
                    // String sections 1, 0 and 2 are all reloaded for the new language.
                    loadStrings(new StringBuffer("/").append(languageCode).toString(), 1);
                    loadStrings(new StringBuffer("/").append(languageCode).toString(), 0);
                    loadStrings(new StringBuffer("/").append(languageCode).toString(), 2);
                    saveSettings(false);
                    // The next state is 1 if the game was launched before, and 4 otherwise.
                    if (launchedBefore) {
                        setGameState(1);
                    } else {
                        setGameState(4);
                    }
                }
            } else if (!isKeyPressed(19)) {
                // Up and down are ignored while key 19 is pressed.
                if (isUpPressed()) {
                    playSound(11);
                    // Up and down wrap around the list.
                    if (--languageIndex < 0) {
                        languageIndex = languageItems.length - 1;
                    }
                } else if (isDownPressed()) {
                    playSound(11);
                    if (++languageIndex >= languageItems.length) {
                        languageIndex = 0;
                    }
                }
            }
        }
        if (phase == 5) {
            short[][] layout = menuLayouts[19];
            int length = layout.length;
            for (int row = 0; row < length; row++) {
                // While screen 44 is shown, the layout fields are patched in place on every drawn
                // row. The changes stay in menuLayouts[19].
                if (!isRowHidden(19, row) && screenId == 44) {
                    layout[2][8] = 1134;
                    layout[5][6] = 190;
                    layout[5][3] = 86;
                    layout[8][6] = 160;
                    layout[8][7] = 10;
                    layout[7][3] = 290;
                    layout[6][3] = 84;
                    layout[4][10] = -1;
                    // Only rows 3, 4 and 8 are drawn.
                    if (row == 4 || row == 3) {
                        drawLayoutRow(layout[row]);
                    }
                    if (row == 8) {
                        drawMenuList(languageItems, 0, languageIndex, 19, row, -1, 9, -1, 10, -1, -1, 11, 4);
                    }
                }
            }
        }
    }

    /**
     * The caller must keep historySize below history.length, because the array store throws once
     * it is full.
     */
    private static void pushHistory(int value) {
        history[historySize] = value;
        historySize++;
    }

    // Each resource entry is 10 bytes: type, slot, state, 4-byte parameter, pack id, 2-byte resource id.
    private static void loadResource(int index) {
        // The loop runs only once per call. Only entry type 22 goes round again: it processes the
        // load queue, then loads entry currentLevel + 157.
        while (true) {
            // Each entry is 10 bytes, so entry 3 starts at byte 30. Multi-byte fields are
            // big-endian.
            int offset = index * 10;
            byte type = resourceTable[offset];
            int slot = resourceTable[offset + 1] & 0xff;
            int packId = resourceTable[offset + 7] & 0xff;
            int resourceId = (resourceTable[offset + 8 + 1] & 0xff) + ((resourceTable[offset + 8] & 0xff) << 8);
            int paramOffset = offset + 3;
            int paramLow = (resourceTable[paramOffset + 3] & 0xff) + ((resourceTable[paramOffset + 2] & 0xff) << 8) + ((resourceTable[paramOffset + 1] & 0xff) << 16);
            // Parameter bytes 00 01 02 03 give 0x00010203, which is 66051.
            int param = ((resourceTable[paramOffset] & 0xff) << 24) + paramLow;
            // An entry whose state byte is 2 is skipped entirely.
            if (resourceTable[offset + 2] == 2) {
                return;
            }
            // Pack id 255 means no package is opened, so the resource is read from the package
            // already open.
            String packName = new StringBuffer("/").append(packId).toString();
            switch (type) {
                case 0:
                    Sprite.colorTable = sharedColors;
                    Sprite.pixelBuffer = new int[28056];
                    break;
                case 1:
                    if (sprites == null) {
                        // Sprite slots run from 0 to 129. Fonts have 3 slots and HUD sprites have
                        // 8.
                        sprites = new Sprite[130];
                    }
                    if (sprites[slot] == null) {
                        if (packId != 255) {
                            openPackage(packName);
                        }
                        loadSprite(sprites, resourceId, slot, param, index);
                    }
                    break;
                case 2:
                    if (fonts == null) {
                        fonts = new Sprite[3];
                    }
                    if (fonts[slot] == null) {
                        if (packId != 255) {
                            openPackage(packName);
                        }
                        loadSprite(fonts, resourceId, slot, param, index);
                        initFont(fonts[slot], slot);
                        fonts[slot].setColorMap(colorMap);
                    }
                    break;
                case 3:
                    if (menuLayouts[slot] == null) {
                        if (packId != 255) {
                            openPackage(packName);
                        }
                        loadLayout(resourceId, slot);
                    }
                    break;
                case 4:
                    if (!isStringSectionLoaded(resourceId)) {
                        if (packId != 255) {
                            openPackage(packName);
                        }
                        // Failures while loading strings are swallowed, and the section stays
                        // unloaded.
                        try {
                            String code;
                            // This order must match the item order in languageMenu, ids 0 to 9.
                            // Any other id falls back to EN.
                            switch (languageId) {
                                case 0:
                                    code = "EN";
                                    break;
                                case 1:
                                    code = "DE";
                                    break;
                                case 2:
                                    code = "FR";
                                    break;
                                case 3:
                                    code = "IT";
                                    break;
                                case 4:
                                    code = "ES";
                                    break;
                                case 5:
                                    code = "PT";
                                    break;
                                case 6:
                                    code = "BR";
                                    break;
                                case 7:
                                    code = "RU";
                                    break;
                                case 8:
                                    code = "PL";
                                    break;
                                case 9:
                                    code = "TR";
                                    break;
                                default:
                                    code = "EN";
                                    break;
                            }
                            loadStrings(code, resourceId);
                        } catch (Exception ignored) {}
                    }
                    break;
                case 5:
                    if (!commonDataLoaded) {
                        if (packId != 255) {
                            openPackage(packName);
                        }
                        openPackage(packName);
                        commonTable = (int[]) loadObject(0);
                        loadObject(1);
                        onLoadStep();
                        prepareTable(0, 1);
                        commonDataLoaded = true;
                    }
                    break;
                case 6:
                    if (packId != 255) {
                        openPackage(packName);
                    }
                    // levelData keeps the raw level bytes after parsing.
                    parseLevel(levelData = readResource(resourceId));
                    break;
                case 8:
                    if (!hudLoaded) {
                        hudLoaded = true;
                        if (packId != 255) {
                            openPackage(packName);
                        }
                        Engine.setViewport(screenWidth, screenHeight);
                        // The HUD model takes its sprite from the rider chosen at load time. A
                        // later change of riderIndex needs this entry unloaded and loaded again.
                        Engine.loadModel(1, readResource(0), readResource(1), readResource(2), hudSprites[riderSprites[riderIndex]]);
                        Engine.loadModel(3, readResource(3), readResource(4), null, hudSprites[7]);
                    }
                    break;
                case 12:
                    if (packId != 255) {
                        openPackage(packName);
                    }
                    parseEvents(readResource(resourceId));
                    break;
                case 16:
                    {
                        openPackage("/45");
                        trackTable = null;
                        // Every run of this entry rebuilds all 26 track rows, each with 24 fields.
                        trackTable = new int[26][];
                        int track = 0;
                        while (track < 26) {
                            try {
                                byte[] data = readResource(track);
                                trackTable[track] = new int[24];
                                int pos = 0;
                                while (pos < data.length) {
                                    int command = data[pos] & 0xff;
                                    if (command == 228) {
                                        // Track header: a run of 16-bit fields
                                        int[] info = trackTable[track];
                                        int fieldPos = pos + 7;
                                        info[0] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[1] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[2] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[3] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[4] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[5] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[6] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[7] = readShort(data, fieldPos);
                                        // The counters are zeroed when the header is read, so
                                        // value-0 and value-3 commands that come before the header
                                        // are not counted.
                                        info[8] = 0;
                                        info[19] = 0;
                                        // one field is skipped here
                                        fieldPos += 2 + 2;
                                        info[9] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[10] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[11] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[12] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[13] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[14] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[15] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[18] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[20] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[21] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[22] = readShort(data, fieldPos);
                                        fieldPos += 2;
                                        info[23] = readShort(data, fieldPos);
                                        int next = fieldPos + 2;
                                        // Fields 16 and 17 come from inside the 7-byte command
                                        // header. They are read only when field 15 is 1 and
                                        // otherwise stay 0.
                                        if (info[15] == 1) {
                                            info[16] = readShort(data, pos + 3);
                                            info[17] = readShort(data, pos + 5);
                                        }
                                        // For mode 2 tracks, field 4 is overwritten with field 3
                                        // plus 10, so 50 becomes 60. selectTrack uses field 4 as
                                        // the time limit in seconds for that mode.
                                        if (info[0] == 2) {
                                            info[4] = info[3];
                                            info[4] += 10;
                                        }
                                        pos = next;
                                        continue;
                                    }
                                    if (command == 234) {
                                        // Command 234 has a variable-length body. Its length is
                                        // stored right after the 7-byte header.
                                        pos += readBlockLength(data, pos + 7) + 7;
                                        continue;
                                    }
                                    if (command == 203) {
                                        // The value is the last byte of the command.
                                        int valuePos = pos + (getCommandSize(command) + 7 - 1);
                                        short value = (short) (data[valuePos] & 0xff);
                                        pos = valuePos + 1;
                                        if (value == 0) {
                                            trackTable[track][8]++;
                                            continue;
                                        }
                                        if (value == 3) {
                                            trackTable[track][19]++;
                                        }
                                        continue;
                                    }
                                    // Every command takes 7 header bytes plus getCommandSize
                                    // bytes. Only commands 228, 234 and 203 are handled specially;
                                    // all others are stepped over.
                                    pos += getCommandSize(command) + 7;
                                }
                                track++;
                                continue;
                            } catch (Exception ignored) {}
                            // A failed read ends the scan. That track and every later one keep a
                            // null row in trackTable.
                            break;
                        }
                        onLoadStep();
                        break;
                    }
                case 17:
                    if (hudSprites == null) {
                        hudSprites = new Sprite[8];
                    }
                    if (packId != 255) {
                        openPackage(packName);
                    }
                    if (hudSprites[slot] == null) {
                        loadSprite(hudSprites, resourceId, slot, param, index);
                    }
                    break;
                case 18:
                    if (colorMap == null) {
                        if (packId != 255) {
                            openPackage(packName);
                        }
                        colorMap = (short[]) loadObject(resourceId);
                    }
                    break;
                case 20:
                    {
                        // Reloads the sprite named by another resource entry
                        int[] linked = new int[5];
                        int linkedOffset = resourceId * 10;
                        linked[0] = resourceTable[linkedOffset];
                        linked[1] = resourceTable[linkedOffset + 1] & 0xff;
                        linked[2] = resourceTable[linkedOffset + 7] & 0xff;
                        linked[3] = (resourceTable[linkedOffset + 8 + 1] & 0xff) + ((resourceTable[linkedOffset + 8] & 0xff) << 8);
                        int linkedParamOffset = linkedOffset + 3;
                        int linkedParamLow = (resourceTable[linkedParamOffset + 3] & 0xff) + ((resourceTable[linkedParamOffset + 2] & 0xff) << 8) + ((resourceTable[linkedParamOffset + 1] & 0xff) << 16);
                        linked[4] = ((resourceTable[linkedParamOffset] & 0xff) << 24) + linkedParamLow;
                        // Only the type and slot of the linked entry are used. The sprite is
                        // rebuilt with id -1 and this entry's own parameter.
                        int linkedType = linked[0];
                        if (linkedType == 1) {
                            loadSprite(sprites, -1, linked[1], param, index);
                        }
                        if (linkedType == 17) {
                            loadSprite(hudSprites, -1, linked[1], param, index);
                        }
                        break;
                    }
                case 21:
                    // Whatever this entry holds is unloaded before anything is loaded.
                    unloadResource(index);
                    if (!Engine.isSoundLoaded(slot)) {
                        if (packId != 255) {
                            openPackage(packName);
                        }
                        if (soundInfo == null) {
                            soundInfo = new int[35];
                        }
                        byte[] data = readResource(resourceId);
                        // The flag is true when bit 16 of the parameter is clear. A parameter of
                        // 0x00010203 passes false.
                        boolean looping = (0x10000 & param) == 0;
                        Engine.loadSound(data, soundType, slot, looping);
                        soundInfo[resourceId] = param;
                        // Entries 48 to 52 set musicIndex to 1 through 5.
                        if (index >= 48 && index <= 52) {
                            musicIndex = index + 1 - 48;
                        }
                    }
                    break;
                case 22:
                    processLoadQueue();
                    if (reloadRequested) {
                        reloadRequested = false;
                        index = currentLevel + 157;
                        continue;
                    }
                    break;
                case 23:
                    if (packData == null) {
                        if (packId != 255) {
                            openPackage(packName);
                        }
                        // This runs only while packData is null.
                        openArchive("/0");
                        Engine.loadDefaults();
                    }
                    break;
                default:
                    break;
            }
            return;
        }
    }

    private static void unloadResource(int index) {
        int offset = index * 10;
        byte type = resourceTable[offset];
        int slot = resourceTable[offset + 1] & 0xff;
        int idLow = resourceTable[offset + 8 + 1] & 0xff;
        int resourceId = ((resourceTable[offset + 8] & 0xff) << 8) + idLow;
        switch (type) {
            case 1:
                sprites[slot] = null;
                break;
            case 2:
                fonts[slot] = null;
                break;
            case 4:
                unloadStrings(resourceId);
                break;
            case 6:
                World.releaseEntities();
                World.releaseLayers();
                World.entities = null;
                break;
            case 8:
                hudLoaded = false;
                Engine.freeModel(1);
                Engine.freeModel(3);
                break;
            case 17:
                if (hudSprites != null) {
                    hudSprites[slot] = null;
                }
                break;
            case 18:
                colorMap = null;
                break;
            case 21:
                // Exceptions from the sound engine are swallowed, so unloading a sound never
                // throws here.
                try {
                    if (Engine.isSoundLoaded(slot)) {
                        // The channel number is bits 8 to 15 of the stored parameter, so
                        // 0x00000300 gives channel 3.
                        int channel = soundInfo[slot] >> 8 & 0xff;
                        if (Engine.getChannelSound(channel) != slot) {
                            try {
                                if (Engine.isChannelPlaying(channel)) {
                                    Engine.stopChannel(channel);
                                }
                            } catch (Exception ignored) {}
                        }
                        Engine.unloadSound(slot);
                    }
                    break;
                } catch (Exception ignored) {
                    break;
                }
            default:
                break;
        }
    }

    private static void setTrackMedal(int medal) {
        if ((trackIndex != 25 || !specialTrackDone && medal == 0) && medal > trackMedals[trackIndex]) {
            // Medals only ever go up, and the total changes by the difference, so raising 1 to 3
            // adds 2 to totalMedals.
            if (trackMedals[trackIndex] > 0) {
                totalMedals -= trackMedals[trackIndex];
            }
            if (medal > 0) {
                totalMedals += medal;
            }
            trackMedals[trackIndex] = (byte) medal;
            saveSettings(false);
        }
    }

    private static void stopSound(int channel) {
        Engine.stopChannel(channel);
    }

    private static void stopPlayer(int id) {
        Player player = Engine.getPlayer(id);
        // 400 is the started state
        if (player != null && player.getState() == 400) {
            try {
                player.stop();
            } catch (Exception ignored) {}
        }
    }

    static final void clearTask(int task) {
        // Task 0 is tracked in taskTable rather than in the masks. Below state 2 it is raised to
        // 2, and in state 2 it stays. In state 3 its mask bits are cleared instead.
        if (task == 0 && taskTable[0][3] != 3) {
            if (taskTable[0][3] < 2) {
                taskTable[0][3] = 2;
            }
        } else {
            activeTaskMask &= ~(1 << task);
            // Only tasks 0 to 4 have a bit in shownTaskMask. For task 2 the bit cleared has value
            // 4.
            if ((1 << task & 0x1f) != 0) {
                shownTaskMask &= ~(1 << task);
            }
        }
    }

    public static void saveRaceStats() {
        savedPosition = racePosition;
        savedLap = raceLap;
        int score = baseScore;
        // Items in state 2 add nothing. Kind 1 is multiplied when its multiplier is positive, so
        // 50 points at 3 give 150; otherwise it adds its plain points. Kind 2 adds its points, and
        // any other kind adds nothing.
        for (int item = 0; item < itemCount; item++) {
            if (itemStates[item] != 2) {
                switch (itemKinds[item]) {
                    case 1:
                        if (itemMultipliers[item] > 0) {
                            score += itemPoints[item] * itemMultipliers[item];
                            break;
                        }
                        score += itemPoints[item];
                        break;
                    case 2:
                        score += itemPoints[item];
                        break;
                    default:
                        break;
                }
            }
        }
        savedScore = score;
        savedTricks = tricksDone;
        savedCrashCount = crashCount;
        savedBestTrick = bestTrick;
        savedAirTime = airTime;
        savedRaceTime = raceTime;
    }

    static final void updateHudRow(int value) {
        setHudSlot(13, 1, value);
        setHudSlot(13, 3, value);
        setHudSlot(13, 4, value);
    }

    static int getCurrentMode() {
        return currentMode;
    }

    private static void loadStringSection(int section) {
        // A section with a count of zero is left untouched.
        if (stringCounts[section] != 0) {
            String[] texts = new String[stringCounts[section]];
            for (int entry = 0; entry < stringCounts[section]; entry++) {
                // String ids keep the section in bits 10 and up, so a section holds at most 1024
                // entries. Section 2, entry 5 is id 2053.
                texts[entry] = getString((section << 10) + entry);
            }
            strings[section] = texts;
            // Offsets and raw data are released only after the loop, once every entry is held in
            // texts.
            stringOffsets[section] = null;
            stringData[section] = null;
        }
    }

    private static void setPendingEvent(int kind, int target, int value) {
        pendingEvent[0] = kind;
        pendingEvent[1] = target;
        pendingEvent[2] = value;
        // The fourth field is reset to 0 for every new event.
        pendingEvent[3] = 0;
    }

    private static void confirmMenu(int phase) {
        if (phase == 0) {
            setupMenu(2, 130);
        }
        if (phase == 5) {
            drawPanel(4, 5);
            int length = menuLayouts[28].length;
            for (int row = 0; row < length; row++) {
                // Only row 1 is drawn.
                if (!isRowHidden(28, row) && row == 1) {
                    drawMenuList(confirmItems, 0, confirmIndex, 28, row, -1, 2, -1, 3, -1, -1, 4, 4);
                }
            }
        }
    }

    private static void changeScreen(int screen) {
        // The switch is deferred: this only sets flags and requests a repaint.
        transitionMode = 1;
        nextScreen = screen;
        screenChangePending = true;
        requestRepaint();
    }

    // A negative page goes back to the previous page on the stack
    private static void openPage(int page) {
        // Opening a new page clears the back stack.
        if (page >= 0) {
            pageIndex = page;
            pageStackSize = 0;
        } else {
            // Going back with an empty stack throws.
            pageIndex = pageStack[--pageStackSize];
        }
        // Both paths end on screen 20.
        changeScreen(20);
    }

    private static void pageMenu(int phase) {
        if (phase == 4) {
            playSound(0);
            // Key 18 steps back one page, but only while the stack has entries.
            if (isKeyPressed(18) && pageStackSize > 0) {
                pageIndex = pageStack[--pageStackSize];
                playSound(10);
            }
            if (isKeyPressed(19)) {
                if (getPreviousScreen() == 11) {
                    pageStackSize = 14;
                }
                closeScreen();
                openPreviousScreen();
                playSound(12);
            }
        }
        if (phase == 5) {
            drawBackground();
            short[][] layout = menuLayouts[31];
            int length = layout.length;
            for (int row = 0; row < length; row++) {
                if (!isRowHidden(31, row)) {
                    if (row == 3) {
                        copyLayoutRow(31, row);
                        // Row 3 shows image 37 for an available page and 39 otherwise.
                        layoutBuffer[7] = (short) (isPageAvailable(pageIndex) ? 37 : 39);
                        drawLayoutRow(layoutBuffer);
                    }
                    if (row == 4) {
                        copyLayoutRow(31, row);
                        // Each page owns two consecutive strings. Page 3 uses 1108 for this row
                        // and 1109 for row 6.
                        layoutBuffer[8] = (short) ((pageIndex << 1) + 1102);
                        drawLayoutRow(layoutBuffer);
                    }
                    // The extra text in row 5 appears only for a page that is not available.
                    if (row == 5 && !isPageAvailable(pageIndex)) {
                        drawTextRow(getString(78), layout[row]);
                    }
                    if (row == 6) {
                        copyLayoutRow(31, row);
                        layoutBuffer[8] = (short) ((pageIndex << 1) + 1103);
                        drawLayoutRow(layoutBuffer);
                    }
                    if (row == 8) {
                        // While there is a page to go back to, row 8 is drawn with field 8 set to
                        // 2.
                        if (pageStackSize == 0) {
                            drawLayoutRow(layout[row]);
                        } else {
                            copyLayoutRow(31, row);
                            layoutBuffer[8] = 2;
                            drawLayoutRow(layoutBuffer);
                        }
                    }
                }
            }
        }
    }

    private static void selectTrack(int track) {
        trackIndex = track;
        // trackInfo points at the row in trackTable itself, so writes to one show in the other.
        // Field 0 is the race mode.
        raceMode = displayedMode = (trackInfo = trackTable[trackIndex])[0];
        // 5999000 ms is 99 minutes 59 seconds, the default limit.
        timeLimit = 5999000L;
        if (raceMode == 2) {
            // Mode 2 reads its limit from field 4 in seconds, so 60 gives 60000 ms.
            timeLimit = trackInfo[4] * 1000L;
        }
        // Mode n uses string n + 1028.
        trackName = getString(displayedMode + 1029 - 1);
        // Track 25 always races with rider 0 and bike 0.
        if (trackIndex == 25) {
            riderIndex = 0;
            bikeIndex = 0;
        }
    }

    private static void optionsMenu(int phase) {
        boolean enable = true;
        if (phase == 0) {
            optionIndex = 0;
            refreshOptionLabels(optionItems);
        }
        if (phase == 4) {
            if (isSelectPressed()) {
                // Each option has two ids, and either id runs the same toggle.
                switch (optionItems[optionIndex]) {
                    case 1047:
                    case 1048:
                        {
                            boolean enabled;
                            if (!soundEnabled) {
                                enabled = true;
                            } else {
                                enabled = false;
                            }
                            soundEnabled = enabled;
                            if (!enabled) {
                                // Turning sound off stops channel 1. Music uses channel 0.
                                Engine.stopChannel(1);
                            }
                            refreshOptionLabels(optionItems);
                            saveSettings(false);
                            break;
                        }
                    case 1049:
                    case 1050:
                        {
                            boolean enabled;
                            if (!musicEnabled) {
                                enabled = true;
                            } else {
                                enabled = false;
                            }
                            musicEnabled = enabled;
                            if (!enabled) {
                                Engine.stopChannel(0);
                            }
                            refreshOptionLabels(optionItems);
                            saveSettings(false);
                            if (musicEnabled) {
                                // play a sample even while sound effects are off
                                boolean wasSoundEnabled = soundEnabled;
                                soundEnabled = true;
                                playSound(6);
                                soundEnabled = wasSoundEnabled;
                            }
                            // This returns early, so the select sound below is not played on this
                            // path.
                            return;
                        }
                    case 1055:
                    case 1056:
                        if (vibrationEnabled) {
                            enable = false;
                        }
                        vibrationEnabled = enable;
                        if (enable) {
                            // Turning vibration on gives one vibration as feedback.
                            vibrate();
                        }
                        refreshOptionLabels(optionItems);
                        saveSettings(false);
                        break;
                    case 1058:
                        changeScreen(24);
                        break;
                    default:
                        break;
                }
                playSound(10);
            } else if (isKeyPressed(19)) {
                // Leaving the menu stops channel 0, which may still be playing the music sample.
                Engine.stopChannel(0);
                closeScreen();
                playSound(12);
            } else if (isUpPressed()) {
                playSound(11);
                if (--optionIndex < 0) {
                    optionIndex = optionItems.length - 1;
                }
            } else if (isDownPressed()) {
                playSound(11);
                if (++optionIndex >= optionItems.length) {
                    optionIndex = 0;
                }
            }
        }
        if (phase == 5) {
            drawMenuFrame(5);
            int length = menuLayouts[4].length;
            for (int row = 0; row < length; row++) {
                if (!isRowHidden(4, row) && row == 5) {
                    drawMenuList(optionItems, 0, optionIndex, 4, row, -1, 7, -1, 8, -1, -1, 6, 4);
                }
            }
        }
    }
}
