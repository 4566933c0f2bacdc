package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.GameCanvas;

/**
 * The game canvas that runs the menu, shop, trophy and loading screens as states. Each state is
 * handled through enter, leave, update, draw and release events.
 */
public final class GameWorld extends GameCanvas implements Constants, Runnable {
    private static int completionPercent;
    private static int bikeCursor;
    private static int bikeScrollX;
    private static int bikeShopState;
    private static int trophyScrollTop;
    private static String[] resultTexts;
    private static String[] resultValues;
    static GloftMOTR midlet;
    public static Sprite[] sprites;
    private static Sprite[] fonts;
    static GameObject camera;
    private static int loadBarWidth;
    public static int[] thresholds;
    private static int mainMenuCursor;
    private static int mainMenuTop;
    private static int optionsCursor;
    private static short[] mainMenuItems;
    public static int levelIndex;
    private static int headerOffsetX;
    private static int settingsCursor;
    private static int settingsTop;
    private static int partCursor;
    private static int partShopState;
    private static int partTop;
    public static boolean highlightResult;
    private static int modeCursor;
    private static int aboutScroll;
    private static int aboutHeight;
    private static int trophyCursor;
    private static String aboutText;
    private static boolean stateBusy;
    private static int trackInCup;
    private static int gameMode;
    private static int resultType;
    private static boolean resultsReady;
    private static boolean trophySelectable;
    private static boolean trainingMode;
    private static boolean retryRequested;
    private static int[] transitionInfo;
    private static int loadProgress;
    private static int loadTotal;
    private static int stepCount;
    private static int playerPoints;
    private static int cash;
    private static int selectedBike;
    private static int languageIndex;
    private static int lastTrack;
    private static int[][] trackData;
    private static int yesNoCursor;
    private static int frameCounter;
    private static int depthLevel;
    private static int angle180 = toFixedAngle(180);
    private static int angle360 = toFixedAngle(360);
    static int screenId;
    private static int[][] screenFlags;
    private static boolean languageLoaded;
    private static boolean vibrationEnabled;
    private static short[] optionsItems;
    private static short[] modeItems;
    private static short[] settingsItems;
    private static int[][] bikeBaseStats;
    private static byte[][][] partStatBonus;
    private static short[] partIconFrames;
    private static short[] partNameIds;
    private static short[][] partOptionNames;
    private static byte[] partSelection;
    private static int[] trophyIds;
    private static int trophyCount;
    static int cupIndex;
    private static boolean soundPromptDone;
    private static int[] bikePrices;
    private static int[][] partPrices;
    private static byte[] trackResults;
    private static byte[][][] bikeParts;
    private static boolean soundEnabled;
    private static boolean musicEnabled;
    private static short[][][] layouts;
    private static short[] layoutItem;
    private static short[] yesNoItems;

    // eventCode 0: enter, 1: leave, 4: update/input, 5: draw, 7: release
    private static void handleState(int state, int eventCode) {
        // Each case is one screen. Event 4 reads input and event 5 draws the rows of that screen's
        // layouts entry. A row is drawn by the code here only when processRecord returns false for
        // it.
        switch (state) {
            case 0:
                if (eventCode == 0) {
                    resultsReady = false;
                    loadBarWidth = 3;
                    loadProgress = -2;
                    if (transitionInfo[0] == 5) {
                        resultTexts = new String[4];
                        resultValues = new String[4];
                        switch (resultType) {
                            case 0:
                            case 1:
                            case 2:
                                // Multiplying by 1000L does the arithmetic in long, so a large
                                // threshold cannot overflow int. Thresholds 1 to 4 are stored into
                                // rows 3 down to 0, so the order is reversed.
                                resultValues[3] = resultTexts[3] = GameUtil.formatTime(thresholds[1] * 1000L);
                                resultValues[2] = resultTexts[2] = GameUtil.formatTime(thresholds[2] * 1000L);
                                resultValues[1] = resultTexts[1] = GameUtil.formatTime(thresholds[3] * 1000L);
                                resultValues[0] = resultTexts[0] = GameUtil.formatTime(thresholds[4] * 1000L);
                                break;
                            case 3:
                                {
                                    resultValues[3] = GameUtil.getNumberText(thresholds[1]);
                                    resultValues[2] = GameUtil.getNumberText(thresholds[2]);
                                    resultValues[1] = GameUtil.getNumberText(thresholds[3]);
                                    String format = getScreenName(1078);
                                    // Each value is set as the message just before the format is
                                    // expanded, so each row's text is built from its own value.
                                    // Row 0 is not written in this branch and stays null.
                                    for (int row = 3; row > 0; row--) {
                                        setMessage(resultValues[row]);
                                        resultTexts[row] = expandTokens(format);
                                    }
                                    highlightResult = false;
                                    break;
                                }
                            default:
                                break;
                        }
                        // The header text id is 1036 for result type 0, otherwise 1037 plus the
                        // cup index.
                        layouts[10][2][8] = (short) (resultType == 0 ? 1036 : cupIndex + 1037);
                        // This offset is applied to row 6 when drawing. With a text width of 100
                        // it is -20, which moves that row 20 pixels left.
                        headerOffsetX = 80 - getTextWidth(1, gameMode + 1043 - 1);
                    }
                    if (!languageLoaded) {
                        // Load failures are ignored here, so the screen keeps running even if the
                        // language or sprite resource did not load.
                        try {
                            loadResource(languageIndex + 157);
                        } catch (Throwable ignored) {}
                    }
                    if (sprites[1] == null) {
                        try {
                            loadResource(3);
                        } catch (Exception ignored) {}
                    }
                }
                if (eventCode == 4) {
                    // Until resultsReady is true, every update calls finishLoading. After that,
                    // the update acts on transitionInfo[0] instead.
                    if (resultsReady) {
                        if (transitionInfo[0] == 4) {
                            startLevel(transitionInfo[3]);
                        }
                        if (transitionInfo[0] == 5) {
                            setRaceActive(true);
                            // A retry rewinds the race and reloads the track named by column 18 of
                            // the current track's row, instead of starting a new level.
                            if (retryRequested) {
                                rewindRace();
                                loadTrack(getTrackId(trackData[levelIndex][18]), false);
                            } else {
                                startLevel(transitionInfo[3]);
                            }
                            prepareRace();
                            // When column 15 is 0, the camera is focused on its own current
                            // position. Otherwise it is placed at columns 16 and 17. Both paths
                            // then reset and begin the race.
                            if (trackData[levelIndex][15] == 0) {
                                focusCamera(camera.posX, camera.posY);
                                resetRace();
                                beginRace();
                                break;
                            }
                            placeCamera(trackData[levelIndex][16], trackData[levelIndex][17]);
                            resetRace();
                            beginRace();
                        }
                        break;
                    }
                    try {
                        finishLoading();
                    } catch (Exception ignored) {}
                }
                if (eventCode == 5) {
                    int progress;
                    // loadProgress starts at -2 on entry, and a negative value is drawn as an
                    // empty bar.
                    if (loadProgress < 0) {
                        progress = 0;
                    } else {
                        progress = loadProgress;
                    }
                    if (transitionInfo[0] == 5) {
                        short[][] rows = layouts[10];
                        int length = rows.length;
                        for (int row = 0; row < length; row++) {
                            if (!processRecord(10, row)) {
                                if (row == 6) {
                                    decodeRecord(10, row);
                                    layoutItem[2] += headerOffsetX;
                                    drawLayoutItem(layoutItem);
                                }
                                if (row >= 9 && row <= 17 && gameMode != 0) {
                                    drawLayoutItem(rows[row]);
                                }
                                if (row == 18) {
                                    decodeRecord(10, row);
                                    // The bar scales progress to 240 pixels and never shrinks
                                    // below the width last drawn. With a total of 20, a progress
                                    // of 5 gives 60. loadTotal must not be zero when this runs.
                                    layoutItem[5] = (short) Math.max(progress * 240 / loadTotal, loadBarWidth);
                                    loadBarWidth = layoutItem[5];
                                    drawLayoutItem(layoutItem);
                                }
                                if (row == 22) {
                                    drawLayoutItem(rows[row]);
                                }
                            }
                        }
                        break;
                    }
                    drawLoadingBackground();
                    if (layouts != null && layouts[10] != null) {
                        int length = layouts[10].length;
                        for (int row = 18; row < length; row++) {
                            if (!processRecord(10, row) && row == 18) {
                                decodeRecord(10, row);
                                layoutItem[5] = (short) Math.max(progress * 240 / loadTotal, loadBarWidth);
                                loadBarWidth = layoutItem[5];
                                drawLayoutItem(layoutItem);
                            }
                        }
                    }
                }
                break;
            case 1:
                // This runs for every event of the sound question, including draw and input, not
                // only on entry.
                stopSound(1);
                if (eventCode == 0) {
                    setupQuestion(0, 129, 1026);
                    soundPromptDone = false;
                }
                if (eventCode == 4) {
                    int answered = 0;
                    // Only soft key 18 answers the question. Cursor 1 turns both music and sound
                    // on, and any other value turns both off.
                    if (isSoftKeyPressed(18)) {
                        if (yesNoCursor == 1) {
                            musicEnabled = true;
                            soundEnabled = true;
                        } else {
                            musicEnabled = false;
                            soundEnabled = false;
                        }
                        answered = 1;
                    }
                    if (answered != 0) {
                        startLevel(2);
                    }
                }
                if (eventCode == 5) {
                    int length = layouts[0].length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(0, row) && row == 2) {
                            drawMenuList(yesNoItems, 0, yesNoCursor, 0, row, -1, 3, -1, 4, -1, -1, 5, 4);
                        }
                    }
                }
                break;
            case 2:
                if (eventCode == 4) {
                    triggerAction(0);
                    if (isFirePressed()) {
                        startLevel(3);
                    }
                }
                if (eventCode == 5) {
                    int length = layouts[21].length;
                    for (int row = 0; row < length; row++) {
                        processRecord(21, row);
                    }
                }
                break;
            case 3:
                if (eventCode == 0) {
                    if (mainMenuItems == null) {
                        (mainMenuItems = new short[8])[0] = 10;
                        mainMenuItems[1] = 11;
                        mainMenuItems[2] = 1062;
                        mainMenuItems[3] = 1053;
                        mainMenuItems[4] = 1054;
                        mainMenuItems = GameUtil.trimArray(mainMenuItems, 5);
                    }
                    mainMenuCursor = 0;
                    mainMenuTop = 0;
                    completionPercent = 0;
                    for (int track = 0; track < 25; track++) {
                        if (trackResults[track] > 0) {
                            completionPercent += trackResults[track];
                        }
                    }
                    // Only positive track results are counted, over tracks 0 to 24. A sum of 30
                    // gives 40 and a sum of 75 gives 100. A sum above 75 would give more than 100.
                    completionPercent = completionPercent * 100 / 75;
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    // The list shows four rows starting at mainMenuTop. Moving up from the first
                    // item jumps to the last one. With 5 items, that makes the cursor 4 and the
                    // top 1.
                    if (isUpPressed()) {
                        if (--mainMenuCursor < 0) {
                            mainMenuCursor = mainMenuItems.length - 1;
                            if (mainMenuItems.length > 4) {
                                mainMenuTop = mainMenuItems.length - 4;
                            }
                        } else if (mainMenuTop > mainMenuCursor) {
                            mainMenuTop--;
                        }
                        triggerAction(11);
                    } else if (isDownPressed()) {
                        // Wrapping past the last item returns to the top. Otherwise the window
                        // scrolls down once the cursor reaches the fifth visible position.
                        if (++mainMenuCursor >= mainMenuItems.length) {
                            mainMenuCursor = 0;
                            mainMenuTop = 0;
                        } else if (mainMenuCursor - mainMenuTop >= 4) {
                            mainMenuTop++;
                        }
                        triggerAction(11);
                    } else if (isSelectPressed()) {
                        triggerAction(10);
                        switch (mainMenuItems[mainMenuCursor]) {
                            case 10:
                                {
                                    trainingMode = false;
                                    int track = 0;
                                    // first unlocked track that the player's points allow, else the last one
                                    while (true) {
                                        if (track >= 26) {
                                            track = -1;
                                            break;
                                        }
                                        if (trackResults[track] == -2 && playerPoints >= trackData[track][7]) {
                                            break;
                                        }
                                        track++;
                                    }
                                    if (track < 0) {
                                        track = lastTrack;
                                    }
                                    // Five tracks make a cup. Track 12 is cup 2, slot 2. Track 25
                                    // gives cup 5, slot 0.
                                    cupIndex = track / 5;
                                    trackInCup = track % 5;
                                    startRace(track);
                                    break;
                                }
                            case 11:
                                startLevel(8);
                                break;
                            case 15:
                                setScreen(18);
                                break;
                            case 1053:
                                startLevel(5);
                                break;
                            case 1054:
                                startLevel(6);
                                break;
                            case 1062:
                                startLevel(4);
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (eventCode == 5) {
                    int length = layouts[11].length;
                    for (int row = 0; row < length; row++) {
                        // The main menu list is drawn only while screenId is 3. So when state 18
                        // reuses this draw as its background, the menu frame appears without the
                        // list.
                        if (!processRecord(11, row) && row == 2 && screenId == 3) {
                            drawMenuList(mainMenuItems, mainMenuTop, mainMenuCursor, 11, row, 3, 4, 5, 6, 9, 8, 7, 0);
                        }
                    }
                }
                break;
            case 4:
                if (eventCode == 0) {
                    optionsItems = new short[8];
                    optionsItems[0] = 1047;
                    optionsItems[1] = 1049;
                    optionsItems[2] = 1055;
                    optionsItems[3] = 1058;
                    optionsItems[4] = 1134;
                    int track = 0;
                    int anyPlayed;
                    while (true) {
                        // The extra item 1057 is added as the sixth entry only when some track's
                        // result differs from -2.
                        if (track >= trackResults.length) {
                            anyPlayed = 0;
                            break;
                        }
                        if (trackResults[track] != -2) {
                            anyPlayed = 1;
                            break;
                        }
                        track++;
                    }
                    int itemCount;
                    if (anyPlayed != 0) {
                        short[] items = optionsItems;
                        itemCount = 6;
                        items[5] = 1057;
                    } else {
                        itemCount = 5;
                    }
                    optionsItems = GameUtil.trimArray(optionsItems, itemCount);
                    optionsCursor = 0;
                    refreshOptionLabels(optionsItems);
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    if (isSelectPressed()) {
                        // Both ids of each pair lead to the same toggle, so the item works
                        // whichever of its two labels is shown.
                        switch (optionsItems[optionsCursor]) {
                            case 1047:
                            case 1048:
                                {
                                    boolean enabled;
                                    if (!musicEnabled) {
                                        enabled = true;
                                    } else {
                                        enabled = false;
                                    }
                                    musicEnabled = enabled;
                                    // Turning music off stops channel 1, and turning sound off
                                    // stops channel 0. Turning vibration on vibrates once.
                                    if (!enabled) {
                                        stopSound(1);
                                    }
                                    refreshOptionLabels(optionsItems);
                                    saveData();
                                    break;
                                }
                            case 1049:
                            case 1050:
                                {
                                    boolean enabled;
                                    if (!soundEnabled) {
                                        enabled = true;
                                    } else {
                                        enabled = false;
                                    }
                                    soundEnabled = enabled;
                                    if (!enabled) {
                                        stopSound(0);
                                    }
                                    refreshOptionLabels(optionsItems);
                                    saveData();
                                    if (soundEnabled) {
                                        boolean savedMusic = musicEnabled;
                                        musicEnabled = true;
                                        musicEnabled = savedMusic;
                                    }
                                    // This returns instead of breaking, so toggling sound skips
                                    // the select action at the end of this block. The music flag
                                    // is put back to the value it had before.
                                    return;
                                }
                            case 1055:
                            case 1056:
                                {
                                    boolean enabled;
                                    if (!vibrationEnabled) {
                                        enabled = true;
                                    } else {
                                        enabled = false;
                                    }
                                    vibrationEnabled = enabled;
                                    if (enabled) {
                                        vibrate();
                                    }
                                    refreshOptionLabels(optionsItems);
                                    saveData();
                                    break;
                                }
                            case 1057:
                                setScreen(19);
                                break;
                            case 1058:
                                startLevel(16);
                                break;
                            case 1134:
                                setScreen(44);
                                break;
                            default:
                                break;
                        }
                        triggerAction(10);
                    } else if (isBackPressed()) {
                        startLevel(3);
                        triggerAction(12);
                    } else if (isUpPressed()) {
                        triggerAction(11);
                        if (--optionsCursor < 0) {
                            optionsCursor = optionsItems.length - 1;
                        }
                    } else if (isDownPressed()) {
                        triggerAction(11);
                        if (++optionsCursor >= optionsItems.length) {
                            optionsCursor = 0;
                        }
                    }
                }
                if (eventCode == 5) {
                    short[][] rows = layouts[19];
                    int length = rows.length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(19, row) && screenId == 4) {
                            // These writes change the shared layout table in place. They repeat
                            // for every row of every draw while this screen is current.
                            rows[2][8] = 1062;
                            rows[5][6] = 112;
                            rows[8][6] = 100;
                            rows[8][7] = 6;
                            rows[7][3] = 214;
                            rows[4][10] = 1025;
                            if (row == 4 || row == 3) {
                                drawLayoutItem(rows[row]);
                            }
                            if (row == 8) {
                                drawMenuList(optionsItems, 0, optionsCursor, 19, row, -1, 9, -1, 10, -1, -1, 11, 4);
                            }
                        }
                    }
                }
                break;
            case 5:
                if (eventCode == 0) {
                    modeCursor = 0;
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    if (!isUpPressed() && !isDownPressed()) {
                        if (isSelectPressed()) {
                            triggerAction(10);
                            switch (modeItems[modeCursor]) {
                                case 1060:
                                    startLevel(17);
                                    break;
                                case 1061:
                                    cupIndex = 0;
                                    trainingMode = true;
                                    // Training always runs on track 25 with the cup set to 0.
                                    startRace(25);
                                    break;
                                default:
                                    break;
                            }
                        } else if (isBackPressed()) {
                            triggerAction(12);
                            startLevel(3);
                        }
                    } else {
                        // The mode list is treated as having exactly two entries, so up or down
                        // just flips the cursor between 0 and 1.
                        modeCursor = 1 - modeCursor;
                        triggerAction(11);
                    }
                }
                if (eventCode == 5) {
                    int length = layouts[16].length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(16, row) && row == 8) {
                            drawMenuList(modeItems, 0, modeCursor, 16, row, -1, 9, -1, 10, -1, -1, 11, 4);
                        }
                    }
                }
                break;
            case 6:
                if (eventCode == 0) {
                    setMessage(GloftMOTR.instance.getAppProperty("MIDlet-Version"));
                    aboutText = expandTokens(getScreenName(127));
                    loadFont(1, 0);
                    fonts[1].setLineSpacing(fonts[1].getLineSpacing() + 4);
                    // Element 0 of the wrap result is used as the line count. With 10 lines, a
                    // line height of 12 and spacing of 6, the height is 10 × 18 + 230 = 410.
                    // Scrolling starts there, so the text begins low and moves up.
                    aboutScroll = aboutHeight = fonts[1].wrapText(aboutText, 232)[0] * (fonts[1].getLineHeight() + fonts[1].getLineSpacing()) + 230;
                }
                if (eventCode == 1) {
                    aboutText = null;
                    fonts[1].clearWrap();
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    if (isBackPressed()) {
                        startLevel(3);
                        triggerAction(12);
                        break;
                    }
                    if (isKeyDown(8) || isKeyDown(1)) {
                        // Keys 8 and 1 move the text back toward its start, 4 at a time, up to
                        // aboutHeight.
                        aboutScroll = GameUtil.approach(aboutScroll, 4, aboutHeight);
                        break;
                    }
                    // Without a key the text rises by 1 each update, and keys 14 and 2 make it
                    // rise by 4. Going below zero wraps it back to the start.
                    if (!isKeyDown(14) && !isKeyDown(2)) {
                        aboutScroll--;
                    } else {
                        aboutScroll -= 4;
                    }
                    if (aboutScroll < 0) {
                        aboutScroll = aboutHeight;
                    }
                }
                if (eventCode == 5) {
                    int length = layouts[12].length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(12, row) && row == 2) {
                            drawWrappedText(1, aboutText, 120, aboutScroll + 56, 232, 33);
                        }
                    }
                }
                break;
            case 8:
                if (eventCode == 0) {
                    settingsTop = 0;
                    // The cursor starts on item 20. If that item is at index 4 or later, the
                    // window is set so it is the last of four visible rows. Index 5 gives a top of
                    // 2.
                    if ((settingsCursor = GameUtil.indexOf(settingsItems, 20)) >= 4) {
                        settingsTop = settingsCursor - 3;
                    }
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    if (isUpPressed()) {
                        if (--settingsCursor < 0) {
                            settingsCursor = settingsItems.length - 1;
                            if (settingsItems.length > 4) {
                                settingsTop = settingsItems.length - 4;
                            }
                        } else if (settingsTop > settingsCursor) {
                            settingsTop--;
                        }
                        triggerAction(11);
                    } else if (isDownPressed()) {
                        if (++settingsCursor >= settingsItems.length) {
                            settingsCursor = 0;
                            settingsTop = 0;
                        } else if (settingsCursor - settingsTop >= 4) {
                            settingsTop++;
                        }
                        triggerAction(11);
                    } else if (isSelectPressed()) {
                        triggerAction(10);
                        switch (settingsItems[settingsCursor]) {
                            case 16:
                                startLevel(9);
                                break;
                            case 17:
                                startLevel(10);
                                break;
                            case 18:
                                startLevel(12);
                                break;
                            case 19:
                                resetProgress((int[]) null);
                                break;
                            case 20:
                                startLevel(15);
                                break;
                            default:
                                break;
                        }
                    } else if (isSoftKeyPressed(19)) {
                        triggerAction(12);
                        startLevel(3);
                    }
                }
                if (eventCode == 5) {
                    int length = layouts[13].length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(13, row) && row == 6) {
                            drawMenuList(settingsItems, settingsTop, settingsCursor, 13, row, 7, 8, 9, 10, 11, 12, -1, 0);
                        }
                    }
                }
                break;
            case 9:
                if (eventCode == 0) {
                    // 133 is the resting x of the bike preview, and each update moves bikeScrollX
                    // toward it by 10.
                    bikeScrollX = 133;
                    bikeCursor = selectedBike;
                    bikeShopState = 0;
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    bikeScrollX = GameUtil.approach(bikeScrollX, 10, 133);
                    switch (bikeShopState) {
                        case 0:
                            if (isLeftPressed()) {
                                bikeScrollX = 133;
                                if (--bikeCursor < 0) {
                                    bikeCursor = 5;
                                }
                                // The new bike starts one slot (168 pixels) off to the side and
                                // slides back to 133. After a left press it starts at -35.
                                bikeScrollX -= 168;
                                triggerAction(11);
                                break;
                            }
                            if (isRightPressed()) {
                                bikeScrollX = 133;
                                if (++bikeCursor >= 6) {
                                    bikeCursor = 0;
                                }
                                bikeScrollX += 168;
                                triggerAction(11);
                                break;
                            }
                            if (isSelectPressed()) {
                                triggerAction(12);
                                // An owned bike is selected and saved at once. If cash is short,
                                // the bike goes to state 2 with dialog 29. Otherwise it goes to
                                // state 1, where dialog 30 asks for confirmation with the price
                                // set as the message.
                                if (isBikeOwned(bikeCursor)) {
                                    selectedBike = bikeCursor;
                                    startLevel(8);
                                    saveData();
                                    break;
                                }
                                if (cash < bikePrices[bikeCursor]) {
                                    bikeShopState = 2;
                                    showDialog(29);
                                    break;
                                }
                                bikeShopState = 1;
                                setMessage(GameUtil.formatPrice(bikePrices[bikeCursor]));
                                showDialog(30);
                                break;
                            }
                            if (isSoftKeyPressed(19)) {
                                triggerAction(12);
                                startLevel(8);
                            }
                            break;
                        case 1:
                            if (isSoftKeyPressed(18)) {
                                int bike = bikeCursor;
                                // The price is taken from cash before the part entries of the new
                                // bike are initialised. The bought bike also becomes the selected
                                // one.
                                cash -= bikePrices[bike];
                                for (int part = 0; part < 5; part++) {
                                    bikeParts[bike][part][0] = 1;
                                    bikeParts[bike][part][1] = 0;
                                }
                                // As a byte, -1 has every bit set, so every option of part 1
                                // counts as owned on a new bike. The other four parts own only
                                // option 0 (mask 1), and each part's equipped option starts at 0.
                                bikeParts[bike][1][0] = -1;
                                selectedBike = bikeCursor;
                                saveData();
                                bikeShopState = 0;
                                triggerAction(10);
                                break;
                            }
                            if (isBackPressed()) {
                                bikeShopState = 0;
                                triggerAction(12);
                            }
                            break;
                        case 2:
                            if (isSelectPressed()) {
                                bikeShopState = 0;
                                triggerAction(12);
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (eventCode == 5) {
                    short[][] rows = layouts[15];
                    int length = rows.length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(15, row)) {
                            if (row >= 9 && row <= 14) {
                                int bike = row - 9;
                                decodeRecord(15, row);
                                // Frames 0 to 3 mean, in order: not owned, not owned under the
                                // cursor, owned, and owned under the cursor.
                                int frame = isBikeOwned(bike) ? bike == bikeCursor ? 3 : 2 : bike == bikeCursor ? 1 : 0;
                                layoutItem[7] = (short) frame;
                                drawLayoutItem(layoutItem);
                            }
                            if (row == 26) {
                                drawBikePreview(bikeScrollX, 262, bikeCursor);
                                if (bikeScrollX < 133) {
                                    // While sliding, the neighbouring bike is drawn one slot away.
                                    // Adding 6 before taking the remainder keeps the index
                                    // non-negative, so cursor 0 shows bike 5.
                                    drawBikePreview(bikeScrollX + 168, 262, (bikeCursor + 1) % 6);
                                } else if (bikeScrollX > 133) {
                                    drawBikePreview(bikeScrollX - 168, 262, (bikeCursor + 6 - 1) % 6);
                                }
                            }
                            if (row == 28 && !isBikeOwned(bikeCursor)) {
                                drawLayoutItem(rows[row]);
                            }
                            if (row == 34 && !isBikeOwned(bikeCursor)) {
                                setMessage(GameUtil.formatPrice(bikePrices[bikeCursor]));
                                drawLayoutItem(rows[row]);
                            }
                            if (row >= 22 && row <= 25) {
                                int stat = row - 22;
                                short x = rows[row][2];
                                short y = rows[row][3];
                                short width = rows[row][5];
                                short height = rows[row][6];
                                // The stat bar width is split into five units after a 4-pixel
                                // margin. A width of 104 gives 20. The value-100 bar is drawn
                                // first as the background.
                                int barWidth = (width - 4) / 5;
                                drawStatBar(8421504, 100, x, y, barWidth, height);
                                // The reference value is the selected bike with its equipped
                                // parts. The compared bike gets part bonuses only if it is owned;
                                // otherwise its base stats are shown.
                                int currentValue = bikeBaseStats[selectedBike][stat];
                                for (int part = 0; part < 5; part++) {
                                    currentValue += partStatBonus[part][bikeParts[selectedBike][part][1]][stat];
                                }
                                int shownValue = bikeBaseStats[bikeCursor][stat];
                                if (isBikeOwned(bikeCursor)) {
                                    for (int part = 0; part < 5; part++) {
                                        shownValue += partStatBonus[part][bikeParts[bikeCursor][part][1]][stat];
                                    }
                                }
                                // The larger value is drawn first and the smaller drawn over it,
                                // so only the difference keeps the first bar's colour. When the
                                // values are equal, a single bar is drawn.
                                if (shownValue > currentValue) {
                                    drawStatBar(65280, shownValue, x, y, barWidth, height);
                                    drawStatBar(3444981, currentValue, x, y, barWidth, height);
                                } else if (shownValue < currentValue) {
                                    drawStatBar(16711680, currentValue, x, y, barWidth, height);
                                    drawStatBar(3444981, shownValue, x, y, barWidth, height);
                                } else {
                                    drawStatBar(3444981, currentValue, x, y, barWidth, height);
                                }
                            }
                            if (row == 30 && screenId == 9) {
                                drawLayoutItem(rows[row]);
                            }
                            if (row == 31 && screenId == 9) {
                                decodeRecord(15, row);
                                switch (bikeShopState) {
                                    case 0:
                                        layoutItem[8] = (short) (isBikeOwned(bikeCursor) ? 1024 : 4);
                                        layoutItem[10] = 1025;
                                        break;
                                    case 1:
                                        layoutItem[8] = 1026;
                                        layoutItem[10] = 1027;
                                        break;
                                    case 2:
                                        layoutItem[8] = 0;
                                        break;
                                    default:
                                        break;
                                }
                                drawLayoutItem(layoutItem);
                            }
                        }
                    }
                    // The purchase and no-cash dialogs are drawn last, over the whole layout.
                    if (bikeShopState != 1 && bikeShopState != 2) {
                        break;
                    }
                    drawDialog();
                }
                break;
            case 10:
                if (eventCode == 0) {
                    partCursor = 0;
                    partTop = 0;
                    partShopState = 0;
                    for (int part = 0; part < 5; part++) {
                        // partSelection is a working copy of the equipped options. Going back from
                        // the part list writes it into the bike and saves.
                        partSelection[part] = bikeParts[selectedBike][part][1];
                    }
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    switch (partShopState) {
                        case 0:
                            if (isLeftPressed()) {
                                if (--partCursor < 0) {
                                    partCursor = 4;
                                } else if (partCursor < partTop) {
                                    partTop--;
                                }
                                triggerAction(11);
                                break;
                            }
                            if (isRightPressed()) {
                                if (++partCursor >= 5) {
                                    partCursor = 0;
                                    partTop = 0;
                                } else if (partCursor - partTop >= 5) {
                                    partTop++;
                                }
                                triggerAction(11);
                                break;
                            }
                            if (isSelectPressed()) {
                                partShopState = 1;
                                triggerAction(10);
                                break;
                            }
                            if (isBackPressed()) {
                                triggerAction(12);
                                startLevel(8);
                                for (int part = 0; part < 5; part++) {
                                    bikeParts[selectedBike][part][1] = partSelection[part];
                                }
                                saveData();
                            }
                            break;
                        case 1:
                            if (isUpPressed()) {
                                // Browsing wraps in both directions over that part's option count.
                                if (--partSelection[partCursor] < 0) {
                                    partSelection[partCursor] = (byte) (partOptionNames[partCursor].length - 1);
                                }
                                triggerAction(11);
                                break;
                            }
                            if (isDownPressed()) {
                                if (++partSelection[partCursor] >= partOptionNames[partCursor].length) {
                                    partSelection[partCursor] = 0;
                                }
                                triggerAction(11);
                                break;
                            }
                            // Leaving a part with left, right or back restores that part's preview
                            // to its equipped option. This keeps only the part under the cursor
                            // differing from what is equipped.
                            if (isLeftPressed()) {
                                partSelection[partCursor] = bikeParts[selectedBike][partCursor][1];
                                if (--partCursor < 0) {
                                    partCursor = 4;
                                } else if (partCursor < partTop) {
                                    partTop--;
                                }
                                triggerAction(11);
                                break;
                            }
                            if (isRightPressed()) {
                                partSelection[partCursor] = bikeParts[selectedBike][partCursor][1];
                                if (++partCursor >= 5) {
                                    partCursor = 0;
                                    partTop = 0;
                                } else if (partCursor - partTop >= 5) {
                                    partTop++;
                                }
                                triggerAction(11);
                                break;
                            }
                            if (isSelectPressed()) {
                                // Choosing an owned option equips it and returns to the part list.
                                // An unowned option leads to the purchase dialog, or to dialog 29
                                // if cash is short.
                                if (isPartOwned(selectedBike, partCursor, partSelection[partCursor])) {
                                    partShopState = 0;
                                    bikeParts[selectedBike][partCursor][1] = partSelection[partCursor];
                                    return;
                                }
                                if (cash < partPrices[partCursor][partSelection[partCursor]]) {
                                    partShopState = 3;
                                    showDialog(29);
                                } else {
                                    partShopState = 2;
                                    setMessage(GameUtil.formatPrice(partPrices[partCursor][partSelection[partCursor]]));
                                    showDialog(31);
                                }
                                triggerAction(10);
                                break;
                            }
                            if (isBackPressed()) {
                                partShopState = 0;
                                partSelection[partCursor] = bikeParts[selectedBike][partCursor][1];
                                triggerAction(12);
                            }
                            break;
                        case 2:
                            if (isSoftKeyPressed(18)) {
                                int bike = selectedBike;
                                int part = partCursor;
                                byte option = partSelection[partCursor];
                                // A purchase takes the price from cash, marks the option owned,
                                // equips it and saves, then goes back to browsing options.
                                cash -= partPrices[part][option];
                                byte[] partData = bikeParts[bike][part];
                                // byte 0 holds one owned bit per option
                                partData[0] = (byte) (1 << option | partData[0]);
                                bikeParts[selectedBike][partCursor][1] = partSelection[partCursor];
                                saveData();
                                partShopState = 1;
                                triggerAction(10);
                                int checkedBike = 0;
                                int allOwned;
                                // The trophy check runs only when all six bikes are owned and
                                // every option of every part has its owned bit set on each of
                                // them.
                                scan: while (true) {
                                    if (checkedBike >= 6) {
                                        allOwned = 1;
                                        break;
                                    }
                                    if (!isBikeOwned(checkedBike)) {
                                        allOwned = 0;
                                        break;
                                    }
                                    for (int checkedPart = 0; checkedPart < 5; checkedPart++) {
                                        for (int checkedOption = 0; checkedOption < partOptionNames[checkedPart].length; checkedOption++) {
                                            if ((bikeParts[checkedBike][checkedPart][0] & 1 << checkedOption) == 0) {
                                                allOwned = 0;
                                                break scan;
                                            }
                                        }
                                    }
                                    checkedBike++;
                                }
                                if (allOwned != 0) {
                                    trophyCount = 0;
                                    checkTrophies(11);
                                    // The trophy is saved and shown only if checkTrophies raised
                                    // trophyCount above the zero set just before.
                                    if (trophyCount > 0) {
                                        saveData();
                                        showTrophy(-1);
                                    }
                                }
                                break;
                            }
                            if (isBackPressed()) {
                                partShopState = 1;
                                triggerAction(12);
                            }
                            break;
                        case 3:
                            if (isSelectPressed()) {
                                partShopState = 1;
                                triggerAction(12);
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (eventCode == 5) {
                    short[][] rows = layouts[20];
                    int length = rows.length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(20, row)) {
                            // When another screen is on top, drawing stops at the first row that
                            // processRecord does not handle. Any rows after it are left undrawn.
                            if (screenId != 10) {
                                return;
                            }
                            if (row == 3) {
                                drawLayoutItem(rows[row]);
                            }
                            if ((row == 50 || row == 51) && partShopState == 1) {
                                drawLayoutItem(rows[row]);
                            }
                            if (row == 4) {
                                decodeRecord(20, row);
                                switch (partShopState) {
                                    case 0:
                                        layoutItem[8] = 1024;
                                        layoutItem[10] = 1025;
                                        break;
                                    case 1:
                                        layoutItem[8] = (short) (isPartOwned(selectedBike, partCursor, partSelection[partCursor]) ? 1024 : 4);
                                        layoutItem[10] = 1025;
                                        break;
                                    case 2:
                                        layoutItem[8] = 1026;
                                        layoutItem[10] = 1027;
                                        break;
                                    case 3:
                                        layoutItem[8] = 0;
                                        break;
                                    default:
                                        break;
                                }
                                drawLayoutItem(layoutItem);
                            }
                            if (row >= 22 && row <= 26) {
                                // Part rows map through partTop, so the part shown in row 22 is
                                // the one at index partTop.
                                int part = partTop + row - 22;
                                decodeRecord(20, row);
                                layoutItem[7] = partIconFrames[part];
                                if (part != partCursor) {
                                    layoutItem[7]++;
                                }
                                drawLayoutItem(layoutItem);
                            }
                            if (row >= 27 && row <= 31) {
                                int part = partTop + (row - 27);
                                int bike = selectedBike;
                                int option = 0;
                                // The marker row is drawn only when at least one option of that
                                // part has no owned bit.
                                while (true) {
                                    int hasUnowned;
                                    if (option < partOptionNames[part].length) {
                                        if ((bikeParts[bike][part][0] & 1 << option) != 0) {
                                            option++;
                                            continue;
                                        }
                                        hasUnowned = 1;
                                    } else {
                                        hasUnowned = 0;
                                    }
                                    if (hasUnowned != 0) {
                                        drawLayoutItem(rows[row]);
                                    }
                                    break;
                                }
                            }
                            if (row == 33 && partShopState == 0) {
                                decodeRecord(20, row);
                                layoutItem[2] += getTextWidth(1, partNameIds[partCursor]) - 80;
                                drawLayoutItem(layoutItem);
                            }
                            if (row == 34 && partShopState == 0) {
                                decodeRecord(20, row);
                                layoutItem[8] = partNameIds[partCursor];
                                drawLayoutItem(layoutItem);
                            }
                            if (row == 36 && partShopState == 1) {
                                int option = partSelection[partCursor];
                                decodeRecord(20, row);
                                if (option > 0) {
                                    // The cursor item is moved by the offset between the chosen
                                    // option's row and option 0's row, 38. If row 38 sits at x 20
                                    // and row 40 at x 100, option 2 shifts the cursor by 80.
                                    layoutItem[2] += rows[option + 38][2] - layouts[20][38][2];
                                    short[] item = layoutItem;
                                    short y = item[3];
                                    option += 38;
                                    item[3] = (short) (rows[option][3] - layouts[20][38][3] + y);
                                }
                                // phase climbs 0 to 9 and the value passed falls back from 10 to
                                // 1, a 20-update cycle. That value out of 10 is mapped into
                                // 128..250 for layoutItem[7], so the highlight pulses.
                                int phase = frameCounter % 20;
                                layoutItem[7] = (short) GameUtil.interpolate(phase < 10 ? (long) phase : 20 - phase, 10L, 128, 250);
                                drawLayoutItem(layoutItem);
                            }
                            if (row >= 38 && row <= 41 && partShopState == 1) {
                                int option = row - 38;
                                if (option < partOptionNames[partCursor].length) {
                                    // Part 1 draws its options from the row 37 template. It moves
                                    // that template to each option slot and picks frame 2 for the
                                    // equipped option, 1 for the previewed one and 0 otherwise.
                                    if (partCursor == 1) {
                                        decodeRecord(20, 37);
                                        if (option > 0) {
                                            layoutItem[2] += rows[option + 38][2] - layouts[20][38][2];
                                            layoutItem[3] += rows[option + 38][3] - layouts[20][38][3];
                                        }
                                        if (option == bikeParts[selectedBike][partCursor][1]) {
                                            layoutItem[7] = 2;
                                        } else if (option == partSelection[partCursor]) {
                                            layoutItem[7] = 1;
                                        } else {
                                            layoutItem[7] = 0;
                                        }
                                        // Each bike has four consecutive values here, one per
                                        // option. For example, bike 2 with option 1 gives 1 + 8 +
                                        // 1 = 10.
                                        layoutItem[6] = (short) (option + (selectedBike << 2) + 1);
                                        drawLayoutItem(layoutItem);
                                    } else {
                                        decodeRecord(20, row);
                                        if (option == bikeParts[selectedBike][partCursor][1]) {
                                            layoutItem[7] = 3;
                                        } else {
                                            layoutItem[7] = 1;
                                        }
                                        layoutItem[8] = partOptionNames[partCursor][option];
                                        drawLayoutItem(layoutItem);
                                    }
                                }
                            }
                            if (row >= 42 && row <= 45 && partShopState == 1) {
                                int option = row - 42;
                                // Prices and their extra rows are shown only for options that are
                                // not owned.
                                if (option < partOptionNames[partCursor].length && !isPartOwned(selectedBike, partCursor, option)) {
                                    decodeRecord(20, row);
                                    if (option == bikeParts[selectedBike][partCursor][1]) {
                                        layoutItem[7] = 3;
                                    } else {
                                        layoutItem[7] = 1;
                                    }
                                    drawTextItem(GameUtil.formatPrice(partPrices[partCursor][option]), layoutItem);
                                }
                            }
                            if (row >= 46 && row <= 49 && partShopState == 1) {
                                int option = row - 46;
                                if (option < partOptionNames[partCursor].length && !isPartOwned(selectedBike, partCursor, option)) {
                                    drawLayoutItem(rows[row]);
                                }
                            }
                            if (row >= 12 && row <= 15) {
                                int stat = row - 12;
                                short x = rows[row][2];
                                short y = rows[row][3];
                                short width = rows[row][5];
                                short height = rows[row][6];
                                int barWidth = (width - 4) / 5;
                                drawStatBar(8421504, 100, x, y, barWidth, height);
                                // Both totals start from the bike's base stat. One adds the
                                // equipped parts and the other adds the previewed selection.
                                int selectedValue = bikeBaseStats[selectedBike][stat];
                                int currentValue = selectedValue;
                                for (int part = 0; part < 5; part++) {
                                    currentValue += partStatBonus[part][bikeParts[selectedBike][part][1]][stat];
                                    selectedValue += partStatBonus[part][partSelection[part]][stat];
                                }
                                // If the preview is higher, the gain bar is drawn and then falls
                                // through to the common bar drawn over it, so only the gain stays
                                // visible. If it is lower, the common bar goes over the loss bar
                                // and continue skips that final draw.
                                if (selectedValue > currentValue) {
                                    drawStatBar(65280, selectedValue, x, y, barWidth, height);
                                } else if (selectedValue < currentValue) {
                                    drawStatBar(16711680, currentValue, x, y, barWidth, height);
                                    drawStatBar(3444981, selectedValue, x, y, barWidth, height);
                                    continue;
                                }
                                drawStatBar(3444981, currentValue, x, y, barWidth, height);
                            }
                        }
                    }
                    if (partShopState != 2 && partShopState != 3) {
                        break;
                    }
                    drawDialog();
                }
                break;
            case 11:
                if (eventCode == 0) {
                    trophyScrollTop = 0;
                    trophyCursor = 0;
                }
                if (eventCode == 4) {
                    triggerAction(0);
                    // In selectable mode the cursor moves and wraps, and the three-row window
                    // follows it. Otherwise only the window scrolls, wrapping when there are more
                    // than three trophies.
                    if (isUpPressed()) {
                        if (trophySelectable) {
                            triggerAction(11);
                            if (trophyCursor > 0) {
                                trophyCursor--;
                                if (trophyScrollTop > trophyCursor) {
                                    trophyScrollTop--;
                                }
                            } else {
                                // Moving up from the first entry goes to the last. With 5
                                // trophies, that makes the cursor 4 and the top 2.
                                trophyCursor = trophyCount - 1;
                                if (trophyCount > 3) {
                                    trophyScrollTop = trophyCount - 3;
                                }
                            }
                        } else if (trophyScrollTop > 0) {
                            trophyScrollTop--;
                            triggerAction(11);
                        } else if (trophyCount > 3) {
                            trophyScrollTop = trophyCount - 3;
                            triggerAction(11);
                        }
                    } else if (isDownPressed()) {
                        if (trophySelectable) {
                            triggerAction(11);
                            if (trophyCursor + 1 < trophyCount) {
                                if (++trophyCursor == trophyScrollTop + 3) {
                                    trophyScrollTop++;
                                }
                            } else {
                                trophyCursor = 0;
                                trophyScrollTop = 0;
                            }
                        } else if (trophyScrollTop + 3 < trophyCount) {
                            trophyScrollTop++;
                            triggerAction(11);
                        } else if (trophyCount > 3) {
                            trophyScrollTop = 0;
                            triggerAction(11);
                        }
                    } else if (isBackPressed()) {
                        startLevel(8);
                        triggerAction(12);
                    } else if (isFirePressed()) {
                        if (trophySelectable) {
                            showTrophy(trophyIds[trophyCursor]);
                            triggerAction(10);
                        }
                    } else if (isSoftKeyPressed(18)) {
                        if (!trophySelectable) {
                            openTrophyList();
                            triggerAction(10);
                        } else {
                            showTrophy(trophyIds[trophyCursor]);
                            triggerAction(10);
                        }
                    }
                }
                if (eventCode == 5) {
                    short[][] rows = layouts[30];
                    int length = rows.length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(30, row)) {
                            // This screen's own rows are drawn only while it is the current
                            // screen. Once screenId changes, the loop ends at the first row it
                            // would draw.
                            if (screenId != 11) {
                                break;
                            }
                            if (row >= 3 && row <= 5) {
                                int entry = trophyScrollTop + row - 3;
                                if (entry < trophyCount) {
                                    decodeRecord(30, row);
                                    if (trophySelectable && entry == trophyCursor) {
                                        layoutItem[7] = 192;
                                    }
                                    drawLayoutItem(layoutItem);
                                }
                            }
                            if (row >= 6 && row <= 9 && trophyScrollTop + row - 6 - 1 < trophyCount) {
                                drawLayoutItem(rows[row]);
                            }
                            if (row >= 10 && row <= 12) {
                                int entry = trophyScrollTop + row - 10;
                                if (entry < trophyCount) {
                                    int highlighted;
                                    if (trophySelectable && entry == trophyCursor) {
                                        highlighted = 1;
                                    } else {
                                        highlighted = 0;
                                    }
                                    int trophy = trophyIds[entry];
                                    decodeRecord(30, row);
                                    // Frames 36 and 37 are an unlocked trophy, normal and
                                    // highlighted. Frames 38 and 39 are a locked one.
                                    int frame = isTrophyUnlocked(trophy) ? highlighted != 0 ? 37 : 36 : highlighted != 0 ? 39 : 38;
                                    layoutItem[7] = (short) frame;
                                    drawLayoutItem(layoutItem);
                                }
                            }
                            if (row >= 13 && row <= 15) {
                                int entry = trophyScrollTop + row - 13;
                                if (entry < trophyCount) {
                                    // Each trophy has two consecutive text ids starting at 1102,
                                    // and the first one is the name. For example, trophy 3 uses
                                    // 1108.
                                    drawTextItem(getScreenName((trophyIds[entry] << 1) + 1102), rows[row]);
                                }
                            }
                            // The scroll arrows are drawn only when there are more than three
                            // trophies.
                            if (row == 16 && trophyCount > 3) {
                                drawLayoutItem(rows[row]);
                            }
                            if (row == 17 && trophyCount > 3) {
                                drawLayoutItem(rows[row]);
                            }
                            if (row == 18) {
                                drawLayoutItem(rows[row]);
                            }
                            if (row == 19) {
                                decodeRecord(30, row);
                                if (trophySelectable) {
                                    layoutItem[8] = 1024;
                                    layoutItem[10] = 1025;
                                } else {
                                    layoutItem[8] = 8;
                                    layoutItem[10] = 9;
                                }
                                drawLayoutItem(layoutItem);
                            }
                        }
                    }
                }
                break;
            case 12:
                updateState12(eventCode);
                break;
            case 13:
                updateState13(eventCode);
                break;
            case 14:
                updateState14(eventCode);
                break;
            case 15:
                if (eventCode == 0) {
                    trainingMode = false;
                    setupQuestion(3, 33, 1026);
                    // When the track 25 result is 0, the question is skipped and training starts
                    // at once.
                    if (trackResults[25] == 0) {
                        startLevel(13);
                        startTraining();
                    }
                }
                if (eventCode == 5) {
                    int length = layouts[25].length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(25, row) && row == 2) {
                            drawMenuList(yesNoItems, 0, yesNoCursor, 25, row, -1, 3, -1, 4, -1, -1, 5, 4);
                        }
                    }
                }
                break;
            case 16:
                updateState16(eventCode);
                break;
            case 17:
                updateState17(eventCode);
                break;
            case 18:
                if (eventCode == 0) {
                    // This sets up the quit question, drawn over the main menu.
                    setupMessage(1, 1059);
                }
                if (eventCode == 5) {
                    // The main menu's draw pass is replayed first, so the quit question appears
                    // over it.
                    handleState(3, 5);
                    int length = layouts[27].length;
                    for (int row = 0; row < length; row++) {
                        if (!processRecord(27, row) && row == 4) {
                            drawMenuList(yesNoItems, 0, yesNoCursor, 27, row, -1, 5, -1, 6, -1, -1, 7, 4);
                        }
                    }
                }
                break;
            case 19:
                updateState19(eventCode);
                break;
            case 20:
                updateState20(eventCode);
                break;
            case 21:
                updateState21(eventCode);
                break;
            case 22:
                updateState22(eventCode);
                break;
            case 23:
                updateState23(eventCode);
                break;
            case 24:
                updateState24(eventCode);
                break;
            case 25:
                updateState25(eventCode);
                break;
            case 26:
                if (eventCode == 0) {
                    openHelp();
                    // This sets bit 1 in the current screen's flags. The release event clears
                    // stateBusy.
                    screenFlags[screenId][1] |= 1;
                }
                if (eventCode == 7) {
                    stateBusy = false;
                }
                break;
            case 27:
                updateState27(eventCode);
                break;
            case 28:
                updateState28(eventCode);
                break;
            case 29:
                updateState29(eventCode);
                break;
            case 30:
                updateState30(eventCode);
                break;
            case 31:
                updateState31(eventCode);
                break;
            case 33:
                updateState33(eventCode);
                break;
            case 34:
                updateState34(eventCode);
                break;
            case 35:
                updateState35(eventCode);
                break;
            case 36:
                updateState36(eventCode);
                break;
            case 37:
                updateState37(eventCode);
                break;
            case 38:
                updateState38(eventCode);
                break;
            case 39:
                updateState39(eventCode);
                break;
            case 40:
                updateState40(eventCode);
                break;
            case 41:
                updateState41(eventCode);
                break;
            case 42:
                updateState42(eventCode);
                break;
            case 43:
                updateState43(eventCode);
                break;
            case 44:
                updateState44(eventCode);
                break;
            default:
                break;
        }
    }
}
