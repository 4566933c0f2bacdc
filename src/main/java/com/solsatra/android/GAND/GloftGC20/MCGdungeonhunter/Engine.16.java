package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

// Menu setup and the handlers of the language and confirmation menus.
public final class Engine extends Sprite {
    public static int cheatFlags;
    public static int boxX;
    public static int boxWidth;
    public static int boxHeight;
    public static int menuItemCount;
    public static int menuColor;
    public static int confirmChoice;
    public static int confirmMode;
    public static int debugMapIndex;
    public static short[] pauseMenuItems;
    public static int menuStep;
    public static MapUnit selectedUnit;
    public static MathUtil[] sprites2;
    public static int[][] mapEntries;
    public static int[][] roomSprites;
    public static int[] counters;
    public static int[][] roomData;
    private static int[][] primaryCache;
    private static int[][] secondaryCache;
    private static int[][] tertiaryCache;
    private static int[][] quaternaryCache;
    public static GameObject commandSlotA;
    public static GameObject commandSlotB;
    public static GameObject commandSlotC;
    public static GameObject commandSlotD;
    private static short[] previewOffset;
    public static int[] resources;
    public static short[] infoMenuItems;
    public static boolean boxFramed;
    public static short[] menuItems;
    public static boolean menuDirty;
    public static boolean confirmActive;
    public static int selectedValue;
    public static int[][] statGroups;
    public static MapUnit heroUnit;
    public static int scrollIndex;
    public static short[] statValues;
    public static int language;
    public static int spawnMap;
    public static int recordSize;
    public static int listTop;
    public static int listBottom;
    public static int stepSize;
    public static int menuWidth;
    public static int lineHeight;
    public static int pendingValue;
    public static int menuTitle;
    public static int menuY;
    public static int footerText;
    public static int menuAnchor;
    public static int x;
    public static int menuSubtitle;
    public static int textOffset;
    public static int textWidth;
    public static int textMargin;
    public static int selectedItem;
    public static int menuStyle;
    public static int paddingLeft;
    public static int paddingTop;
    public static int paddingRight;
    public static int visibleHeight;
    public static int y;
    public static int previewSlot;
    public static boolean inGame;
    public static int lastTextId;
    public static int gridX;
    public static int gridY;
    public static int confirmId;
    public static int frameCounter = 0;
    public static boolean redrawAll = true;
    public static int saveSlot;
    public static int[] questStates;
    public static int questIndex;
    public static int currentQuest;
    public static boolean fullVersion;
    public static int currentMenu;
    public static byte[] menuItemFlags;
    public static byte[] menuItemStates;
    public static int blinkTimer;
    public static boolean overlayMode;
    public static boolean messageDismissed;
    public static boolean showMessage;
    private static boolean languageFromBoot;
    private static boolean languageChanged;
    public static boolean altConfirm;
    private static int[] messageIds;
    private static int[] titleIds;
    public static boolean customActions;
    public static int[] customActionIds;
    public static int[] debugSelection;
    public static int pauseTitle;
    private static int progressFlags;
    public static int[] previewRect;
    public static short[] titleMenuItems;
    public static short[] optionsMenuItems;
    public static short[] soundMenuItems;
    public static short[] settingsMenuItems;
    public static short[] languageMenuItems;
    public static short[] ingameMenuItems;
    public static short[] confirmMenuItems;
    public static short[] altConfirmMenuItems;
    public static short[] shopMenuItems;
    public static short[] storeMenuItems;
    public static short[] creditsMenuItems;
    private static int[][] debugMaps;
    private static byte[] eventFlags;
    private static byte[][] eventTables;
    private static int[][] mapStates;
    public static byte[] visitedMaps;
    public static int[] pendingPoints;
    public static boolean pointsChanged;
    public static boolean keepDialog;
    public static boolean refreshHud;
    public static boolean refreshStats;
    public static short[][][] layerObjects;
    public static short[][] layerTransforms;
    public static int scrollDelta;
    public static boolean scrollReset;
    public static int lockedFirst;
    public static byte[] chargeCounts;
    public static boolean tutorialEnabled;

    /**
     * Builds menu menuId; negative ids change nothing. Every item starts with flags 0 and state 1
     * before the cases add flag bits, and the soft keys default to 15 and 14.
     */
    private static void initMenu(int menuId) {
        int leftKey = 15;
        int rightKey = 14;
        int index = 0;
        if (menuId >= 0) {
            for (int i = 0; i < menuItemFlags.length; i++) {
                menuItemFlags[i] = 0;
                menuItemStates[i] = 1;
            }
            // -1 stands for all items. After the switch the count is limited to menuItems.length.
            menuItemCount = -1;
            menuY = 120;
            menuAnchor = 4099;
            menuWidth = 240;
            menuSubtitle = -1;
            lockedFirst = 0;
            switch (menuId) {
                case 0:
                    {
                        menuItems = titleMenuItems;
                        menuTitle = -1;
                        menuStyle = 0;
                        leftKey = -1;
                        selectedItem = 0;
                        boolean pageSet = anyPageSet();
                        for (int i = 0; i < menuItems.length; i++) {
                            // With no page set, item 1026 gets flag 2. If it is the first row,
                            // selection starts on row 1 and lockedFirst records that.
                            if (menuItems[i] == 1026 && !pageSet) {
                                menuItemFlags[i] |= 2;
                                if (i == 0) {
                                    selectedItem = 1;
                                    lockedFirst = 1;
                                }
                            }
                        }
                        setupAnimation(0, 2, 1, 3);
                        queueEvent(10, 2, 2);
                        break;
                    }
                case 1:
                    menuItems = optionsMenuItems;
                    menuTitle = -1;
                    menuStyle = 0;
                    selectedItem = 0;
                    for (int i = 0; i < menuItems.length; i++) {
                        if (menuItems[i] == 3) {
                            menuItemFlags[i] |= 2;
                        } else if (menuItems[i] == 1130) {
                            menuItemFlags[i] |= 2;
                        }
                    }
                    setupAnimation(0, 10, 2, 3);
                    for (int i = 0; i < menuItems.length; i++) {
                        // With n items, rows i, n+i and 2n+i reset columns 14–16, and rows 4n+i,
                        // 5n+i and 6n+i reset columns 12–14, the middle column to -300. Example
                        // for n=3, i=0: rows 0, 3, 6 and 12, 15, 18. layerTransforms needs at
                        // least 7n rows, and rows 3n..4n-1 are left untouched.
                        int shiftedRow = (menuItems.length << 2) + i;
                        layerTransforms[i][15] = 0;
                        layerTransforms[i][16] = -300;
                        layerTransforms[i][14] = 0;
                        layerTransforms[shiftedRow][13] = 0;
                        layerTransforms[shiftedRow][14] = -300;
                        layerTransforms[shiftedRow][12] = 0;
                        int middleRow = menuItems.length + i;
                        int shiftedMiddleRow = menuItems.length * 5 + i;
                        layerTransforms[middleRow][15] = 0;
                        layerTransforms[middleRow][16] = -300;
                        layerTransforms[middleRow][14] = 0;
                        layerTransforms[shiftedMiddleRow][13] = 0;
                        layerTransforms[shiftedMiddleRow][14] = -300;
                        layerTransforms[shiftedMiddleRow][12] = 0;
                        int lastRow = (menuItems.length << 1) + i;
                        int shiftedLastRow = menuItems.length * 6 + i;
                        layerTransforms[lastRow][15] = 0;
                        layerTransforms[lastRow][16] = -300;
                        layerTransforms[lastRow][14] = 0;
                        layerTransforms[shiftedLastRow][13] = 0;
                        layerTransforms[shiftedLastRow][14] = -300;
                        layerTransforms[shiftedLastRow][12] = 0;
                    }
                    for (int i = 0; i < layerObjects[10].length; i++) {
                        short[] object = layerObjects[10][i];
                        // Only type 204 with [17] == 1 or type 205 with [19] == 1 is reset. Type
                        // 204 uses the columns of the shifted rows above, and type 205 those of
                        // the first rows.
                        if (object[0] == 204 && object[17] == 1 || object[0] == 205 && object[19] == 1) {
                            if (object[0] == 204) {
                                object[13] = 0;
                                object[14] = -300;
                                object[12] = 0;
                            } else {
                                object[15] = 0;
                                object[16] = -300;
                                object[14] = 0;
                            }
                        }
                    }
                    scrollIndex = 0;
                    scrollDelta = 0;
                    scrollReset = true;
                    queueEvent(2, 5, 2);
                    leftKey = -1;
                    break;
                case 2:
                    menuItems = infoMenuItems;
                    menuTitle = 1033;
                    menuStyle = 1;
                    menuDirty = true;
                    break;
                case 3:
                    menuItems = settingsMenuItems;
                    menuTitle = 1028;
                    menuStyle = 0;
                    menuDirty = true;
                    selectedItem = 0;
                    for (int i = 0; i < menuItems.length; i++) {
                        if (menuItems[i] == 25) {
                            menuItemFlags[i] |= 4;
                        }
                        if (menuItems[i] == 1079 && !anyPageSet()) {
                            menuItemFlags[i] |= 4;
                        }
                    }
                    drawIfNeeded();
                    layoutText(2, 10, 2, 2, false);
                    setupAnimation(1, 12, 0, 4);
                    break;
                case 4:
                    menuItems = ingameMenuItems;
                    menuTitle = pauseTitle;
                    leftKey = 1109;
                    selectedItem = 0;
                    menuDirty = true;
                    setupAnimation(0, 9, 0, 3);
                    break;
                case 5:
                case 6:
                    menuTitle = confirmId;
                    menuStyle = 0;
                    // Menu 5 starts on row 1 and menu 6 on row 0; both take their title from
                    // confirmId.
                    if (menuId == 5) {
                        selectedItem = 1;
                        menuItems = confirmMenuItems;
                    } else {
                        selectedItem = 0;
                        menuItems = altConfirmMenuItems;
                    }
                    queueEvent(2, 10, 5);
                    break;
                case 7:
                    menuTitle = 1030;
                    menuStyle = 0;
                    boxX = 0;
                    boxWidth = 240;
                    boxHeight = 320;
                    boxFramed = false;
                    lineHeight = 17;
                    // Outside the game the text screen keeps both default soft keys. In game the
                    // right key is removed unless set again below.
                    if (!inGame) {
                        selectedItem = 0;
                        paddingTop = 0;
                        rightKey = 14;
                        leftKey = 15;
                    } else {
                        rightKey = -1;
                        listBottom = 290;
                        paddingTop = 0;
                        // After text 1081 the soft keys depend on the quest stack: value 13 gives
                        // left key 12, otherwise only right key 17.
                        if (lastTextId == 1081) {
                            if (findStackValue(currentQuest) == 13) {
                                leftKey = 12;
                            } else {
                                rightKey = 17;
                                leftKey = -1;
                            }
                        } else {
                            leftKey = 15;
                        }
                    }
                    textWidth = 240;
                    textMargin = 36;
                    paddingLeft = 12;
                    paddingRight = 12;
                    menuColor = 1456478;
                    visibleHeight = 150;
                    break;
                case 10:
                    menuItems = pauseMenuItems;
                    menuTitle = 1029;
                    menuStyle = 0;
                    selectedItem = 0;
                    layoutText(2, 30, 2, 2, false);
                    setupAnimation(0, 13, 0, 4);
                    break;
                case 11:
                    menuItems = shopMenuItems;
                    menuStyle = 0;
                    selectedItem = 0;
                    menuDirty = true;
                    if (fullVersion) {
                        menuTitle = 1025;
                        menuSubtitle = 1093;
                        footerText = 103;
                    } else {
                        menuTitle = 1026;
                        menuSubtitle = 1092;
                        footerText = 103;
                        for (int i = 0; i < menuItems.length; i++) {
                            // In the non-full version, each row i for which hasItem(i) is false
                            // gets flag 4.
                            if (!hasItem(i)) {
                                menuItemFlags[i] |= 4;
                            }
                        }
                    }
                    setupAnimation(2, 7, 0, 3);
                    break;
                case 12:
                    menuItems = storeMenuItems;
                    menuSubtitle = 1102;
                    menuTitle = 1025;
                    menuStyle = 0;
                    selectedItem = 0;
                    menuDirty = true;
                    setupAnimation(2, 8, 0, 3);
                    break;
                case 14:
                    menuItems = creditsMenuItems;
                    menuTitle = 1033;
                    menuStyle = 1;
                    menuDirty = true;
                    break;
                case 15:
                    menuItems = languageMenuItems;
                    menuTitle = 1035;
                    menuStyle = 1;
                    paddingTop = 12;
                    paddingLeft = 12;
                    paddingRight = 0;
                    menuColor = 1456478;
                    visibleHeight = 200;
                    listTop = 120;
                    boxWidth = 240;
                    boxFramed = true;
                    lineHeight = 17;
                    textOffset = 0;
                    textWidth = 240;
                    textMargin = 36;
                    selectedItem = 0;
                    queueEvent(2, 10, 5);
                    // index starts at 0, and every language row gets flag 8.
                    for (; index < menuItems.length; index++) {
                        menuItemFlags[index] |= 8;
                    }
                    break;
                case 19:
                    menuItems = soundMenuItems;
                    menuTitle = 195;
                    menuStyle = 0;
                    rightKey = -1;
                    for (int i = 0; i < menuItems.length; i++) {
                        if (menuItems[i] == 25) {
                            menuItemFlags[i] |= 4;
                        }
                    }
                    setupAnimation(1, 11, 0, 4);
                    break;
                // Ids without a case, like case 7, keep the previous menuItems list, so the count
                // below comes from that list. Here both soft keys are dropped.
                default:
                    rightKey = -1;
                    leftKey = -1;
                    break;
            }
            // Every menu ends with this color, whatever its case set.
            menuColor = 1456478;
            currentMenu = menuId;
            if (menuItemCount == -1 || menuItemCount > menuItems.length) {
                menuItemCount = menuItems.length;
            }
            setState(leftKey, rightKey, -1);
        }
    }

    private static void openScene(int id) {
        switchLevel(id);
        initLevel(20);
    }

    private static String getTextOrNull(int id) {
        return id >= 0 ? Sprite.getText(id) : null;
    }

    /**
     * Slots 0, 1 and 2 play animations 0, 2 and 1 on the three command slots; any other slot
     * passes -1. All three slots take their base index from column 13 of the room cell at (gridX,
     * gridY).
     */
    private static void selectPreviewSlot(int slot) {
        Engine.previewSlot = slot;
        int animation;
        if (Engine.previewSlot == 0) {
            animation = 0;
        } else if (Engine.previewSlot == 1) {
            animation = 2;
        } else if (Engine.previewSlot == 2) {
            animation = 1;
        } else {
            animation = -1;
        }
        int cell = readTableEntry(gridX, gridY, 4);
        int base = roomData[cell][13];
        applyCommandIndex(commandSlotA, base);
        applyCommandIndex(commandSlotB, base);
        applyCommandIndex(commandSlotC, base);
        applyCommandOp(commandSlotC, 6, animation);
        applyCommandOp(commandSlotB, 17, animation);
        applyCommandOp(commandSlotA, 4, animation);
        // Only slot 0 rebuilds commandSlotD. It stays cleared when the grid has no sprite cell
        // (-1) or the sprite's animation id is -1.
        if (slot == 0) {
            commandSlotD.clear();
            int spriteCell = readTableEntry(gridX, gridY, 1);
            if (spriteCell != -1) {
                int spriteIndex = roomSprites[spriteCell][1];
                int animationId = roomSprites[spriteCell][2];
                int frame = roomSprites[spriteCell][0];
                if (animationId != -1) {
                    applyCommandIndex(commandSlotD, spriteIndex);
                    commandSlotD.setAnimation(animationId, true);
                    commandSlotD.addFlags(8192);
                    int flipCell = readTableEntry(gridX, gridY, 4);
                    boolean flipped = roomData[flipCell][0] != 0;
                    commandSlotD.setFlipped(flipped);
                    // A negative frame keeps whatever frame setAnimation left.
                    if (frame >= 0) {
                        commandSlotD.frame = frame;
                    }
                    int boxCell = readTableEntry(gridX, gridY, 4);
                    int left = roomData[boxCell][7];
                    int top = roomData[boxCell][8];
                    int width = roomData[boxCell][10];
                    int height = roomData[boxCell][9];
                    // Width comes from column 10 and height from column 9. Example: left 100,
                    // width 40, offsetX 5 gives x 115 when mirrored and 85 otherwise; top 50,
                    // height 30, offsetY 10 gives y 55.
                    int halfWidth = width >> 1;
                    int centerY = (height >> 1) + top;
                    int mirrored = roomData[boxCell][0] != 0 ? 1 : 0;
                    int offsetX = roomData[boxCell][1];
                    int offsetY = roomData[boxCell][2];
                    loadAsset(commandSlotD.animation.spriteId, commandSlotD.animation.frame);
                    // Width and height are taken from previewRect right after loadAsset.
                    previewOffset[2] = (short) previewRect[2];
                    previewOffset[3] = (short) previewRect[3];
                    previewOffset[1] = (short) (centerY - offsetY);
                    // Mirrored rooms place the preview on the other side of the box center
                    if (mirrored != 0) {
                        previewOffset[0] = (short) (left + halfWidth - offsetX);
                    } else {
                        previewOffset[0] = (short) (left - halfWidth + offsetX);
                    }
                }
            }
        }
    }

    /**
     * Mode 0 shows the message and any other value hides it; both clear messageDismissed.
     */
    private static void setShowMessage(int mode) {
        if (mode == 0) {
            showMessage = true;
        } else {
            showMessage = false;
        }
        messageDismissed = false;
    }

    private static int nextIndex(int index) {
        return clamp(index + 1, 0, 15);
    }

    private static void clearCounter(int index) {
        counters[index] = 0;
    }

    private static void clearCacheRow(int row) {
        fillGrid(primaryCache, 0, row);
    }

    private static boolean hasReserve() {
        return resources[4] > 0;
    }

    /**
     * Only columns 0–2 of the row are set in each of the four caches; other columns keep their
     * values.
     */
    private static void resetCaches(int row) {
        int column = 0;
        for (int i = 0; i < 3; i++) {
            primaryCache[row][i] = Integer.MIN_VALUE;
        }
        for (int i = 0; i < 3; i++) {
            secondaryCache[row][i] = Integer.MIN_VALUE;
        }
        for (int i = 0; i < 3; i++) {
            tertiaryCache[row][i] = Integer.MIN_VALUE;
        }
        for (; column < 3; column++) {
            quaternaryCache[row][column] = Integer.MIN_VALUE;
        }
    }

    /**
     * Event 0 handles input each frame, 1 closes the menu and resets scrolling, and 2 builds menu
     * 15 and sets menuStep to 1.
     */
    private static void languageMenuEvent(int event) {
        switch (event) {
            case 0:
                languageChanged = false;
                // languageChanged holds only for the current frame: it is cleared on every call
                // and set when key 10, 3, 4 or 12 is pressed.
                if (Sprite.isKeyPressed(10) || Sprite.isKeyPressed(3) || Sprite.isKeyPressed(4) || Sprite.isKeyPressed(12)) {
                    languageChanged = true;
                }
                if (isInputHeld()) {
                    // Map the selected menu row to a language id
                    switch (selectedItem) {
                        case 0:
                            language = 0;
                            break;
                        case 1:
                            language = 2;
                            break;
                        case 2:
                            language = 1;
                            break;
                        case 3:
                            language = 4;
                            break;
                        case 4:
                            language = 5;
                            break;
                        case 5:
                            language = 12;
                            break;
                        case 6:
                            language = 3;
                            break;
                        case 7:
                            language = 11;
                            break;
                        case 8:
                            language = 10;
                            break;
                        case 9:
                            language = 15;
                            break;
                        case 10:
                            language = 16;
                            break;
                        // Rows past 10 keep the current language but still save and reload it.
                        default:
                            break;
                    }
                    byte[] data = {(byte) language};
                    try {
                        // Records larger than the store limit are split into numbered parts
                        if (StoreConfig.maxRecordSize > 0) {
                            // With one byte and a positive limit, the loop runs once and writes
                            // "LanguageFlag0", not "LanguageFlag".
                            int part = 0;
                            int remaining = 1;
                            int offset = 0;
                            while (remaining > 0) {
                                Sprite.writeRecord(new StringBuffer().append("LanguageFlag").append(part).toString(), data, offset,
                                        StoreConfig.maxRecordSize < remaining ? StoreConfig.maxRecordSize : remaining);
                                offset += StoreConfig.maxRecordSize;
                                remaining -= StoreConfig.maxRecordSize;
                                part++;
                            }
                        } else {
                            Sprite.writeRecord("LanguageFlag", data, 0, 1);
                        }
                    } catch (Exception e) {}
                    // language is restored after the loop, so a change made inside applySequence
                    // does not persist.
                    int selectedLanguage = language;
                    for (int i = 0; i < 9; i++) {
                        applySequence(i, selectedLanguage);
                    }
                    language = selectedLanguage;
                    reloadTexts();
                    saveSettings();
                    // When the menu was reached from boot, picking a language moves on with
                    // pushLevel(5) without marking the menu dirty. The flag is cleared, so this
                    // happens once.
                    if (languageFromBoot) {
                        languageFromBoot = false;
                        pushLevel(5);
                        break;
                    }
                    menuDirty = true;
                    break;
                }
                // Key 18 backs out only when the menu was not opened from boot.
                if (Sprite.isKeyPressed(18) && !languageFromBoot) {
                    popScreen();
                    playMenuSound(27);
                    break;
                }
                updateFadeTimer();
                break;
            case 1:
                {
                    closeMenu();
                    resetScroll();
                    break;
                }
            case 2:
                initMenu(15);
                menuStep = 1;
                break;
            default:
                break;
        }
    }

    public static void setMessageId(int id) {
        messageIds[0] = id;
    }

    private static void setTitleId(int id) {
        titleIds[0] = id;
    }

    /**
     * altConfirm makes event 2 build menu 6. Its first row is set to text 14 before level 21
     * starts.
     */
    private static void showConfirm(int id) {
        altConfirm = true;
        confirmActive = false;
        customActions = false;
        Engine.confirmId = id;
        altConfirmMenuItems[0] = 14;
        initLevel(21);
    }

    /**
     * Event 0 handles keys, 1 draws, 2 builds the menu, 3 switches from the alternate to the
     * regular confirm, and 5 sets the initial row.
     */
    private static void confirmMenuEvent(int event) {
        int index = 0;
        if (event == 0) {
            // Debug map selection: 4/6 map, 1/3 entry point, 7/9 level
            if (confirmMode == 1 && (cheatFlags & 8) != 0) {
                if (Sprite.isKeyPressed(10)) {
                    // The map index wraps in both directions, and its text from tileAttrAt goes
                    // into messageIds[0].
                    debugSelection[0]--;
                    if (debugSelection[0] < 0) {
                        debugSelection[0] = mapEntries.length - 1;
                    }
                    int textId = tileAttrAt(debugSelection[0], 3);
                    messageIds[0] = textId;
                } else if (Sprite.isKeyPressed(12)) {
                    debugSelection[0]++;
                    if (debugSelection[0] == mapEntries.length) {
                        debugSelection[0] = 0;
                    }
                    int textId = tileAttrAt(debugSelection[0], 3);
                    messageIds[0] = textId;
                } else if (Sprite.isKeyPressed(7)) {
                    // The entry point stops at 0 going down but wraps to 0 on reaching
                    // mapEntries.length going up.
                    debugSelection[1]--;
                    if (debugSelection[1] < 0) {
                        debugSelection[1] = 0;
                    }
                } else if (Sprite.isKeyPressed(9)) {
                    debugSelection[1]++;
                    if (debugSelection[1] == mapEntries.length) {
                        debugSelection[1] = 0;
                    }
                } else if (Sprite.isKeyPressed(13)) {
                    // The level index wraps within 0..73 and selects the debugMaps row whose texts
                    // event 1 draws.
                    if (--debugMapIndex < 0) {
                        debugMapIndex = 73;
                    }
                } else if (Sprite.isKeyPressed(15) && ++debugMapIndex == 74) {
                    debugMapIndex = 0;
                }
                menuDirty = true;
            }
            // With no input and no key 18, the frame only advances the fade timer. Key 18 gives
            // choice 1 unless altConfirm is set; otherwise only key 19 gives choice 0. On the
            // alternate confirm, key 18 alone does nothing.
            if (!isInputHeld() && !Sprite.isKeyPressed(18)) {
                updateFadeTimer();
            } else {
                if (Sprite.isKeyPressed(18) && !altConfirm) {
                    playMenuSound(27);
                    confirmChoice = 1;
                } else {
                    if (!Sprite.isKeyPressed(19)) {
                        updateFadeTimer();
                        return;
                    }
                    loadSprites();
                    confirmChoice = 0;
                }
                // The confirm screen stays on the stack only when menu 5 is accepted for ids 4, 6
                // or 6150. Every other outcome pops it before the action runs.
                if (currentMenu != 5 || confirmId != 6 && confirmId != 4 && confirmId != 6150 || confirmChoice != 0) {
                    popScreen();
                }
                // "break handled" skips the trailing refresh flags. "break refresh" jumps to the
                // refresh after the labelled block. Falling out of either switch sets refreshHud
                // and refreshStats and clears keepDialog.
                handled: {
                    // The action id is picked by choice index; a negative id means no action.
                    if (customActions) {
                        int actionId = customActionIds[confirmChoice];
                        if (actionId >= 0) {
                            releaseSlot(actionId, true);
                        }
                    } else {
                        refresh: {
                            if (confirmChoice != 0) {
                                pendingValue = 0;
                                switch (confirmId) {
                                    case 7199:
                                    case 7200:
                                        break;
                                    case 7317:
                                        // Give back the points spent on each attribute
                                        for (int slot = 0; slot < 4 && slot != -1; slot++) {
                                            MapUnit unit = heroUnit;
                                            if (pendingPoints[slot] > 0) {
                                                int statIndex = slot + 114;
                                                // Example: a stat stored as 1280 (5 << 8) with 2
                                                // pending points drops to 3 and is written back as
                                                // 768.
                                                int remaining = (unit.stats[statIndex] >> 8) - pendingPoints[slot];
                                                // Addition binds tighter than the shift, so this is
                                                // (pool + points) << 8. Stats hold whole values
                                                // shifted left by 8. Example: a pool of 10 (2560)
                                                // with 2 pending points becomes 12 << 8 = 3072.
                                                int pool = (unit.stats[109] >> 8) + pendingPoints[slot] << 8;
                                                unit.stats[109] = pool;
                                                unit.stats[statIndex] = remaining << 8;
                                                unit.recalculate();
                                                pendingPoints[slot] = 0;
                                            }
                                        }
                                        pointsChanged = false;
                                        break;
                                    case 7478:
                                        tutorialEnabled = false;
                                        popScreen();
                                        break handled;
                                    // With choice 1, id 7484 leaves keepDialog true and skips the
                                    // shared refresh. Accepting it clears keepDialog through the
                                    // refresh at the end.
                                    case 7484:
                                        refreshHud = true;
                                        refreshStats = true;
                                        keepDialog = true;
                                        break handled;
                                    case 7496:
                                        {
                                            // The hero's stats[128] picks the stat group.
                                            // pendingPoints is indexed by position within that
                                            // group, not by stat id, and the result is narrowed to
                                            // short.
                                            int group = heroUnit.stats[128];
                                            for (int i = 0; i < statGroups[group].length; i++) {
                                                int statId = statGroups[group][i];
                                                int value = statValues[statId] - pendingPoints[i];
                                                statValues[statId] = (short) value;
                                                selectedUnit.recalculate();
                                                pendingPoints[i] = 0;
                                            }
                                            pointsChanged = false;
                                            break refresh;
                                        }
                                    default:
                                        break handled;
                                }
                                refreshHud = true;
                                refreshStats = true;
                                keepDialog = false;
                                break handled;
                            }
                            // Choice 0 acts on confirmId only in confirmMode 3. Mode 1 runs the
                            // debug warp below, and other modes do nothing.
                            if (confirmMode != 3) {
                                if (confirmMode == 1) {
                                    // Debug flag 8 is one-shot: the chosen level's event flag is
                                    // set to 1 and the cheat bit is cleared before the save calls.
                                    if (confirmMode == 1 && (cheatFlags & 8) != 0) {
                                        int mapIndex = debugMapIndex;
                                        eventFlags[mapIndex] = 1;
                                        cheatFlags &= ~8;
                                    }
                                    int map = debugSelection[0];
                                    int entry = debugSelection[1];
                                    // All save calls run before applyBase receives the chosen map
                                    // and entry point. popScreen and setVisual follow it.
                                    writeSaveFile(saveSlot);
                                    storeSaveBuffer(eventFlags);
                                    saveTable(eventTables);
                                    saveExtraTable(mapStates);
                                    saveSettings(visitedMaps);
                                    buildSaveData(1);
                                    applyBase(map, entry);
                                    popScreen();
                                    setVisual(spawnMap, x);
                                }
                                break handled;
                            }
                            switch (confirmId) {
                                case 4:
                                    // Quest state 15 calls buildSaveData(1) before level 11 is
                                    // pushed.
                                    if (questStates[questIndex] == 15) {
                                        buildSaveData(1);
                                    }
                                    pushLevel(11);
                                    break handled;
                                case 6:
                                    selectedItem = 0;
                                    buildSaveData(1);
                                    // Bit 0 of progressFlags is set before the game state is reset
                                    // below.
                                    progressFlags |= 1;
                                    selectCommandAt();
                                    popScreen();
                                    switchLevel(-1);
                                    resetGame2();
                                    resetPlayerState();
                                    break handled;
                                case 1080:
                                    clearSlot(1);
                                    clearSlot(2);
                                    for (; index < 4; index++) {
                                        pushSnapshot(index);
                                    }
                                    MapUnit.recalculateAll();
                                    initMenu(3);
                                    break handled;
                                case 7199:
                                case 7200:
                                    break;
                                case 7317:
                                case 7496:
                                    {
                                        // Clear all pending points
                                        int[] points = pendingPoints;
                                        int length = points.length;
                                        if (length > 0) {
                                            points[0] = 0;
                                        }
                                        // Each pass copies the zeroed prefix onto the next
                                        // stretch, doubling it. For length 5, [0] is zeroed, then
                                        // copies of 1, 2 and 1 elements fill index 1, indexes 2–3
                                        // and index 4. An empty array never enters the loop.
                                        for (int filled = 1; filled < length; filled += filled) {
                                            System.arraycopy(points, 0, points, filled, length - filled < filled ? length - filled : filled);
                                        }
                                        pointsChanged = false;
                                        break;
                                    }
                                case 7478:
                                    tutorialEnabled = true;
                                    // index is still 0 here. The first four charge counts become 3
                                    // and event flag 41 is set to 1.
                                    for (; index < 4; index++) {
                                        chargeCounts[index] = 3;
                                    }
                                    eventFlags[41] = 1;
                                    popScreen();
                                    break handled;
                                case 7484:
                                    break refresh;
                                default:
                                    break handled;
                            }
                            refreshHud = true;
                            refreshStats = true;
                            keepDialog = false;
                            break handled;
                        }
                        refreshHud = true;
                        refreshStats = true;
                        keepDialog = false;
                    }
                }
                // drawPrompt runs after every decision, including custom actions.
                drawPrompt();
            }
        } else if (event == 1) {
            if (overlayMode) {
                blinkTimer = 0;
                // In overlay mode the dialog and scripts redraw only when menuDirty; otherwise
                // only the sprite is drawn. drawBackground is skipped while screen 16 is active.
                if (menuDirty) {
                    drawDialog();
                    if (!isScreenActive(16)) {
                        drawBackground();
                    }
                    renderSprite(sprites2[0]);
                    runScript2(19);
                    runScript2(15);
                    runScript2(5);
                    if (showMessage) {
                        drawMessageLog();
                    }
                } else {
                    renderSprite(sprites2[0]);
                }
                initPendingArrays();
                menuDirty = false;
            } else {
                // Outside overlay mode, being in game forces menuDirty, so the full menu stack
                // redraws every frame there.
                if (menuDirty || inGame) {
                    applyItemFlags();
                    menuDirty = true;
                }
                renderSprite(sprites2[0]);
                // Confirm id 5 runs script 6 in place of scripts 0, 15 and 5. Script 19 is added
                // only at quest state 16.
                if (confirmId == 5) {
                    if (menuDirty || inGame) {
                        applyItemFlags();
                        runScript2(6);
                    }
                } else if (menuDirty || inGame) {
                    runScript2(0);
                    if (questStates[questIndex] == 16) {
                        runScript2(19);
                    }
                    runScript2(15);
                    runScript2(5);
                }
                // menuDirty is cleared every frame, so another full redraw needs it set again.
                initPendingArrays();
                menuDirty = false;
            }
            // The debug overlay is drawn in 0xFF0000 at x 120, one line every 20 pixels from y 20
            // to y 80.
            if (confirmMode == 1 && (cheatFlags & 8) != 0) {
                Sprite.graphics.setColor(16711680);
                int nameIndex = debugMapIndex;
                int nameText = debugMaps[nameIndex][1];
                int levelIndex = debugMapIndex;
                int levelText = debugMaps[levelIndex][0];
                Sprite.drawString(new StringBuffer("1/3 entry point : ").append(debugSelection[1]).toString(), 120, 20, 3);
                Sprite.drawString(new StringBuffer("7/9 level : ").append(Sprite.getText(levelText)).toString(), 120, 60, 3);
                Sprite.drawString(Sprite.getText(nameText), 120, 80, 3);
                Sprite.drawString("4/6 map", 120, 40, 3);
            }
        } else if (event == 2) {
            // Menu 6 is built while altConfirm is set, otherwise menu 5. Ids 21 and 5 then start
            // on row 0 instead of menu 5's default row 1.
            renderFrame();
            redrawAll = true;
            if (altConfirm) {
                initMenu(6);
            } else {
                initMenu(5);
            }
            if (confirmId == 21 || confirmId == 5) {
                selectedItem = 0;
            }
            renderSprite(sprites2[0]);
        } else if (event == 3) {
            // Clearing altConfirm makes later builds use menu 5 and lets key 18 give choice 1.
            altConfirm = false;
            confirmActive = true;
            menuDirty = true;
        } else if (event == 5) {
            // index is 0 here, so ids 5 and 21 select row 0 and all others row 1.
            selectedItem = confirmId != 5 && confirmId != 21 ? 1 : index;
            if (findStackValue(currentQuest) == 16) {
                onQuestStage();
            }
        }
    }
}
