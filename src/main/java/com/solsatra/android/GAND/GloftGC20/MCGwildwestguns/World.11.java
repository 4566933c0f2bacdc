package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.CanvasPainter;
import java.util.Vector;

/**
 * In each screen handler, step 1 sets up, step 2 handles input on each update, and step 3 draws;
 * step 0 does nothing.
 */
public final class World extends GLLib implements GameConfig
{
    public static int           dialogId;
    public static String        dialogText;
    static Animation2[][]       heroSkinSprites;
    static boolean[][]          heroSkinEnabled;
    public static int           delayTimer;
    public static int           frameCount;
    public static Sprite        currentLayer;
    static int                  selectedIndex;
    static String               currentText;
    static short[]              itemFlags;
    static boolean              initialized;
    static int                  animFrame;
    static int                  animTimer;
    static GameScene            engine;
    static int                  currentMode;
    static long[]               timeAccum;
    private static long         lastTickTime;
    static boolean              timingEnabled;
    static int                  activeIndex;
    static int                  pendingScreen;
    static int                  pendingArg;
    public static int           dialogWidth;
    public static short[]       dialogLines;
    static boolean              hasBonusFlag;
    static byte[]               fileBuffer;
    static int                  menuOrigin;
    static int                  lastMode;
    static int                  scrollPos;
    static int                  scrollRange;
    static short[]              messageWidths;
    static int                  cacheLimitA;
    static int                  cacheLimitB;
    static int                  activeFontIndex;
    public static Animation2[]  fonts = new Animation2[2];
    static int                  entityBase;
    public static Entity[]      altEntryTable;
    public static int           entityCount;
    public static Entity[]      allEntities;
    public static int           altEntryCount;
    public static Sprite[]      bodyAlts;
    public static int           entryListCount;
    private static Sprite       entityHeadB;
    public static Entity[]      boxEntities;
    public static int           boxEntityCount;
    public static Entity[]      spawnerEntities;
    public static int           spawnerEntityCount;
    static int                  currentLevel;
    public static boolean       bonusActive;
    public static boolean       buyRequested;
    static Vector               pendingRemovals;
    public static int           activeTarget;
    public static int           languageIndex;
    static Animation2[]         fontCache;
    public static boolean       actionPending;
    public static int           actionKind;
    public static int           actionMode;
    public static int           actionStep;
    public static boolean       missionResumable;
    static int                  introTextId;
    static short[]              shopItemIds;
    public static int           loadPhase;
    static int[]                itemBits;
    static int                  itemCount2;
    static int                  cash;
    static int                  itemCost;
    static boolean              hasPendingBonus;
    public static int           mapWidth2;
    public static int           mapHeight2;
    static int[][]              stageTable;
    static short[][][]          levelDataA;
    public static int           mode;
    public static int           pauseTimer;
    static boolean              bossFlag;
    static boolean              hasMission;
    private static Sprite       blankSprite;

    private static void updateStageIntro(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                setPattern(12, 1, false, null);
                setLevelLayout(12, 3, 0, 2, 0, 3);
                // Stages on another level get bit 16384. Selection starts at the first stage on
                // the current level, or at -1 if none match.
                int firstAvailable = -1;
                for (int i = 0; i < stageTable.length; i++)
                {
                    if (stageTable[i][3] == currentLevel)
                    {
                        setObjectFlag(LevelDataTables.groupIds[12][i], false);
                        if (firstAvailable == -1)
                        {
                            firstAvailable = i;
                        }
                    }
                    else
                    {
                        itemFlags[i] |= 16384;
                    }
                }

                selectedIndex = firstAvailable;
                resetCounters();
                setPendingState(0, 2);
                break;
            case 2:
                updateScrolling();
                if (isDirectionTapped(18) && pendingScreen == 0)
                {
                    paintCount();
                }
                if (isDirectionTapped(19) && pendingArg == 2)
                {
                    setState(5);
                }
                break;
            case 3:
                CanvasPainter g3 = GLLib.graphics;
                drawLayer(g3, 23);
                drawPrimitiveCommand(1, 1);
                refreshSlotRow(3);
                break;
        }
    }

    // Option ids 201-208 have their own values; any other id gives 0.
    private static int getOptionIcon(int optionId)
    {
        // Ids 204 and 206 keep this initial value of 10.
        int icon = 10;
        switch (optionId)
        {
            case 201:
                icon = 7;
                break;
            case 202:
                icon = 8;
                break;
            case 203:
                icon = 12;
                break;
            case 204:
            case 206:
                break;
            case 205:
                icon = 13;
                break;
            case 207:
                icon = 13;
                break;
            case 208:
                icon = 1;
                break;
            default:
                icon = 0;
                break;
        }
        return icon;
    }

    private static void refreshSlotRow(int row)
    {
        for (int i = 0; i < levelDataA[row].length; i++)
        {
            drawPrimitiveCommand(row, i);
        }
    }

    /**
     * Kind 0 counts the unlocked entries among the first 12, kind 1 is always 3, and any other
     * kind gives 0.
     */
    private static int countEntries(int kind)
    {
        int count = 0;
        switch (kind)
        {
            case 0:
                for (int i = 0; i < 12; i++)
                {
                    if (isEntryUnlocked(kind, i))
                    {
                        count++;
                    }
                }
                break;
            case 1:
                count = 3;
                break;
            default:
                break;
        }
        return count;
    }

    private static void updateBriefing(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                setPattern(13, 1, false, null);
                setPendingState(-1, 2);
                setLevelLayout(13, 3, 0, 2, 0, 3);
                resetCounters();
                break;
            case 2:
                if (isDirectionTapped(19) && pendingArg == 2)
                {
                    playEffect(1, 31, false);
                    setState(5);
                }
                break;
            case 3:
                CanvasPainter g3 = GLLib.graphics;
                drawLayer(g3, 23);
                drawPrimitiveCommand(1, 3);
                fonts[1].setStyle(0);
                fonts[1].drawText(g3, getString(52), 120, 120, 3);
                fonts[0].setStyle(0);
                // Line widths are recomputed on every draw from the current string.
                messageWidths = prepareText(fonts[0], getString(introTextId), 140);
                fonts[0].drawTextBlock(g3, getString(introTextId), messageWidths, 120, 150, 0, 100, 17, 100);
                break;
        }
    }

    private static void updateShopItems(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                resumeLoad();
                break;
            case 2:
                if (actionPending)
                {
                    actionPending = false;
                    actionStep = 0;
                    actionMode = 1;
                    switch (actionKind)
                    {
                        case 1:
                            int level = currentLevel;
                            // These item-to-level pairs must stay the same as the price table in
                            // step 3, or the charge will not match the destination. An id not
                            // listed keeps the current level.
                            switch (shopItemIds[selectedIndex])
                            {
                                case 138:
                                    level = 0;
                                    break;
                                case 139:
                                    level = 1;
                                    break;
                                case 140:
                                    level = 2;
                                    break;
                                case 142:
                                    level = 4;
                                    break;
                            }
                            beginTransition(19, level);
                            // Gold is deducted before the save, so the saved record already holds
                            // the new balance.
                            GameScene.gold -= itemCost;
                            cash = GameScene.gold;
                            notifyModeChanged();
                            saveRecords(true);
                            break;
                    }
                    setPendingState(0, 2);
                }
                else
                {
                    updateScrolling();
                    if (isDirectionTapped(19))
                    {
                        playEffect(1, 31, false);
                        setState(19);
                    }
                }
                break;
            case 3:
                CanvasPainter g = GLLib.graphics;
                g.setColor(0x0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0x0);
                g.fillRect(0, 0, 240, 320);
                fontCache[1].drawFrame(g, 33, 0, 0, 0);
                fonts[0].setStyle(0);
                short[] bString = fonts[0].measureText(getString(209), 200, 320);
                fonts[0].drawLines(g, getString(209), bString, 120, 140, 0, 10, 3);
                for (int i = 0; i < shopItemIds.length; i++)
                {
                    // An id of 0 ends the list; the entries after it are never drawn.
                    if (shopItemIds[i] == 0)
                    {
                        break;
                    }
                    if (selectedIndex == i)
                    {
                        fonts[0].setLabel(getString(shopItemIds[i]), null);
                        fontCache[1].selectFrame(9);
                        Animation2.dragIndex();
                        fonts[0].setStyle(1);
                    }
                    else
                    {
                        fonts[0].setStyle(0);
                    }
                    int color = 100;
                    // Price is 100 per level of distance between currentLevel and the item's level
                    // (138→0, 139→1, 140→2, 142→4). For example, currentLevel 3 and item 139 give
                    // 100 * |3 - 1| = 200.
                    switch (shopItemIds[i])
                    {
                        case 138:
                            color = 100 * currentLevel;
                            break;
                        // Unknown ids show 100. The itemCost written here is replaced by the line
                        // below whenever this row is selected.
                        default:
                            itemCost = 100;
                            break;
                        case 139:
                            color = 100 * Math.abs(currentLevel - 1);
                            break;
                        case 140:
                            color = 100 * Math.abs(currentLevel - 2);
                            break;
                        case 142:
                            color = 100 * Math.abs(currentLevel - 4);
                            break;
                    }
                    if (selectedIndex == i)
                    {
                        itemCost = color;
                    }
                    fonts[0].drawText(g, getString(shopItemIds[i]), 85, 190 + i * 40, 3);
                    fonts[0].drawText(g, getString(116) + formatValue(color), 185, 190 + i * 40, 3);
                }
                break;
        }
    }

    private static void updateFlowControl(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                // menuOrigin is updated only when coming from mode 4 or 5. From any other mode,
                // the previous origin is kept.
                if (lastMode == 4 || lastMode == 5)
                {
                    menuOrigin = lastMode;
                }
                if (menuOrigin == 4)
                {
                    setPattern(2, 1, false, null);
                }
                else
                {
                    setPattern(3, 1, false, null);
                }
                setPendingState(0, 2);
                setLevelLayout(2, 4, 2, 2, 0, 3);
                resetCounters();
                if (menuOrigin == 4)
                {
                    // When item 0 is unavailable, it is flagged and the selection starts on item
                    // 1.
                    if (bossFlag || readByteAt(11) == -1)
                    {
                        itemFlags[0] |= 16384;
                        selectedIndex = 1;
                    }
                    else
                    {
                        itemFlags[0] &= ~16384;
                    }
                }
                break;
            case 2:
                setPendingState(0, 2);
                if (actionPending)
                {
                    actionPending = false;
                    actionStep = 0;
                    actionMode = 1;
                    // Confirming dialog 49 replaces it with string 50 and clears dialogId. Because
                    // of that, a second confirm does not take this branch again.
                    if (dialogId == 49 && actionKind == 1)
                    {
                        prepareDialog(true);
                        String bStr = getString(50);
                        activeFontIndex = 1;
                        loadPhase = 0;
                        dialogId = -1;
                        dialogText = bStr;
                        dialogLines = prepareText(fonts[activeFontIndex], dialogText, 180);
                        fonts[activeFontIndex].setLabel(dialogText, null);
                        dialogWidth = Animation2.getLineHeight() * dialogLines[0];
                        bonusActive = true;
                        actionKind = 2;
                        buyRequested = true;
                        itemFlags[0] |= 16384;
                        selectedIndex = 1;
                    }
                    setPendingState(0, -1);
                }
                else
                {
                    if (lastMode == 4)
                    {
                        setAnimation(0, false);
                    }
                    updateScrolling();
                    if (isDirectionTapped(19))
                    {
                        playEffect(1, 31, false);
                        // Back returns to the screen this menu was opened from.
                        if (menuOrigin == 4)
                        {
                            setState(4);
                        }
                        else
                        {
                            setState(5);
                        }
                    }
                }
                break;
            case 3:
                CanvasPainter g3 = GLLib.graphics;
                if (menuOrigin == 4)
                {
                    drawPrimitiveCommand(0, 0);
                }
                else
                {
                    drawLayer(g3, 23);
                }
                refreshSlotRow(4);
                drawText(getString(30), 4, 1, 0, 0);
                break;
        }
    }

    private static void updateLanguageMenu(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                // This maps a language to its grid slot and is the inverse of languageToSlot. For
                // example, language 2 is slot 1 and language 12 is slot 4. Unlisted languages
                // start at slot 0.
                int initSlot = 1;
                switch (languageIndex) {
                    case 0:
                        initSlot = 0;
                    break;
                    case 1:
                        initSlot = 2;
                    break;
                    case 2:
                    break;
                    case 3:
                        initSlot = 3;
                    break;
                    case 4:
                        initSlot = 8;
                    break;
                    case 6:
                        initSlot = 5;
                    break;
                    case 10:
                        initSlot = 7;
                    break;
                    case 11:
                        initSlot = 6;
                    break;
                    case 12:
                        initSlot = 4;
                    break;
                    default:
                        initSlot = 0;
                    break;
                }
                activeTarget = initSlot;
                setPendingState(0, 2);
                resetCounters();
                break;
            case 2:
                // Going back is allowed only when this menu was opened from state 7.
                if (isDirectionTapped(19) && lastMode == 7)
                {
                    playEffect(1, 31, false);
                    setState(7);
                }
                if (actionPending)
                {
                    setPendingState(-2, -1);
                }
                // The slots form a 3x3 grid from 0 to 8. Up and down move by 3, and left and right
                // move by 1, crossing row ends. For example, left from slot 3 goes to 2.
                if (isDirectionTapped(8))
                {
                    playEffect(1, 32, false);
                    if (activeTarget > 2)
                    {
                        activeTarget = activeTarget - 3;
                    }
                }
                if (isDirectionTapped(10))
                {
                    playEffect(1, 32, false);
                    if (activeTarget > 0)
                    {
                        activeTarget = activeTarget - 1;
                    }
                }
                if (isDirectionTapped(12))
                {
                    playEffect(1, 32, false);
                    if (activeTarget < 8)
                    {
                        activeTarget = activeTarget + 1;
                    }
                }
                if (isDirectionTapped(14))
                {
                    playEffect(1, 32, false);
                    if (activeTarget < 6)
                    {
                        activeTarget = activeTarget + 3;
                    }
                }
                if (isDirectionTapped(11) || isDirectionTapped(18) || GLLib.wasKeyPressed(5))
                {
                    StringBuffer bStr = new StringBuffer("@s_gameLanguage vo ko -----------").append(languageIndex);
                    playEffect(1, 33, false);
                    // Resources, settings and sprites are reloaded only when the chosen language
                    // differs from the current one.
                    if (languageIndex != languageToSlot(activeTarget))
                    {
                        languageIndex = languageToSlot(activeTarget);
                        loadResourcePack(languageIndex);
                        bStr = new StringBuffer("@s_gameLanguage-----------").append(languageIndex);
                        bossFlag = false;
                        applySettings(true);
                        loadSpriteSets();
                    }
                    if (lastMode == 7)
                    {
                        setState(7);
                    }
                    else
                    {
                        beginTransition(2, -1);
                    }
                }
                break;
            case 3:
                refreshSlotRow(7);
                if (lastMode == 7)
                {
                    drawText(getString(217), 7, 1, 0, 0);
                }
                break;
        }
    }

    /**
     * This maps a grid slot to a language index. Slot 0 and any unlisted slot give language 0.
     */
    private static int languageToSlot(int slot)
    {
        int language = 0;
        switch (slot)
        {
            case 1:
                language = 2;
                break;
            case 2:
                language = 1;
                break;
            case 3:
                language = 3;
                break;
            case 4:
                language = 12;
                break;
            case 5:
                language = 6;
                break;
            case 6:
                language = 11;
                break;
            case 7:
                language = 10;
                break;
            case 8:
                language = 4;
                break;
            default:
                break;
        }
        return language;
    }

    private static void updateMissionSetup(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                setPattern(5, 1, false, null);
                setPendingState(-1, 2);
                setLevelLayout(5, 4, 2, 2, 0, 3);
                if (missionResumable)
                {
                    selectedIndex = 1;
                }
                resetCounters();
                break;
            case 2:
                updateScrolling();
                if (isDirectionTapped(19))
                {
                    playEffect(1, 31, false);
                    setState(7);
                }
                break;
            case 3:
                refreshSlotRow(4);
                drawText(getString(10), 4, 1, 0, 0);
                break;
        }
    }

    private static void updateOptionsScreen(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                setPattern(6, 1, false, null);
                setPendingState(0, 2);
                setLevelLayout(6, 4, 2, 2, 0, 3);
                if (hasMission)
                {
                    selectedIndex = 1;
                }
                resetCounters();
                break;
            case 2:
                updateScrolling();
                if (isDirectionTapped(19))
                {
                    playEffect(1, 31, false);
                    setState(7);
                }
                break;
            case 3:
                CanvasPainter g3 = GLLib.graphics;
                if ( menuOrigin == 4 )
                {
                    drawPrimitiveCommand( 0, 0 );
                }
                else
                {
                    drawLayer( g3, 23 );
                }
                refreshSlotRow(4);
                drawText(getString(34), 4, 1, 0, 0);
                break;
        }
    }

    private static void updateWeaponList(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                setPattern(7, 1, false, null);
                setPendingState(0, 2);
                setLevelLayout(7, 3, 0, 2, 0, 3);
                resetCounters();
                // Item ids 138 to 144: bit 8 is cleared on each one in the list. Each setItemBit
                // call also resets selectedIndex.
                for (int i = 0; i < 7; i++)
                {
                    int itemIdx = indexOfItemId(i + 138);
                    if (itemIdx >= 0)
                    {
                        setItemBit(itemIdx, 8, true);
                    }
                    setObjectFlag(i + 138, true);
                }
                break;
            case 2:
                setAnimation(0, false);
                updateScrolling();
                if (isDirectionTapped(19))
                {
                    playEffect(1, 31, false);
                    setState(4);
                }
                break;
            case 3:
                drawPrimitiveCommand(0, 0);
                drawPrimitiveCommand(1, 1);
                refreshSlotRow(3);
                break;
        }
    }

    // Scrolling text screen; '%' tokens in the text are replaced by the app version.
    private static void updateCreditsScroll(final int step)
    {
        switch (step)
        {
            case 0:
                break;
            case 1:
                currentText = getString(110);
                String[] strArr = new String[]{
                    GLLib.host.getAppProperty("MIDlet-Version")
                };
                if (currentText.indexOf('%') >= 0)
                {
                    String bStr = "";
                    int i = 0;
                    int j;
                    // A token spans three characters starting at '%'. Its third character, a
                    // digit, picks the replacement from strArr, and copying resumes after the
                    // token. The scan stops when '%' is the last character.
                    for (j = 0;
                            (j = currentText.indexOf('%', j)) >= 0
                            && j != currentText.length() - 1;)
                    {
                        char c = currentText.charAt(j + 2);
                        if (c >= '0' && c <= '9')
                        {
                            bStr = new StringBuffer().append(bStr)
                                    .append(currentText.substring(i, j)).toString();
                            bStr = new StringBuffer().append(bStr).append(strArr[c - 48]).toString();
                            i = j + 3;
                            j = i;
                        }
                        else
                        {
                            j++;
                        }
                    }
                    bStr = new StringBuffer().append(bStr).append(currentText.substring(i))
                            .toString();
                    currentText = bStr;
                }
                if (hasBonusFlag)
                {
                    setPendingState(-1, 5);
                }
                else
                {
                    setPendingState(-1, 2);
                }
                fonts[activeIndex = 0].setText(currentText);
                scrollRange = Animation2.getLineHeight();
                scrollPos = 320;
                messageWidths = prepareText(fonts[activeIndex], currentText, 200);
                if (hasBonusFlag)
                {
                    clearCachedFrame();
                    clearScreenState();
                }
                break;
            case 2:
                setAnimation(0, false);
                if (isDirectionTapped(19))
                {
                    playEffect(1, 31, false);
                    setState(4);
                }
                // Despite its name, this is the scroll speed in pixels per update: 3 by default, 1
                // or 5 while the checked directions are held.
                int creditsYPos = 3;
                if (isReadyAfterDelay(8, 0) || isReadyAfterDelay(1, 0))
                {
                    creditsYPos = 1;
                }
                else if (isReadyAfterDelay(14, 0) || isReadyAfterDelay(2, 0))
                {
                    creditsYPos = 5;
                }
                // Once the text has scrolled past -scrollRange, it starts again from 320, the
                // bottom of the 240x320 screen.
                if (scrollPos > -scrollRange)
                {
                    scrollPos -= creditsYPos;
                }
                else
                {
                    scrollPos = 320;
                }
                break;
            case 3:
                CanvasPainter g = GLLib.graphics;
                drawLayer(g, 23);
                drawLayer(g, 9);
                break;
        }
    }

    /**
     * lastTickTime advances only while timing is enabled. The first tick after enabling therefore
     * also counts the time since the last enabled tick.
     */
    private static void accumulateTime(int slot)
    {
        if (timingEnabled)
        {
            long i = System.currentTimeMillis();
            timeAccum[slot] += i - lastTickTime;
            lastTickTime = i;
        }
    }

    /**
     * The first call only marks the screen as initialized. Later calls also reset the animation
     * frame and timer before loading.
     */
    public static void enterScreen(int screen)
    {
        if (!initialized)
        {
            initialized = true;
        }
        else
        {
            animFrame = 0;
            animTimer = 0;
        }
        loadSequence(screen, true);
    }

    /**
     * Returns a clone of the template for the state, or null when no template is found. State 12
     * returns a new sprite linked to the enemy's entry attributes[15] when that entry exists.
     */
    public static Sprite getSpriteForState(int state)
    {
        Sprite base = null;
        switch (state)
        {
            case 1:
                base = findEntityByType(9, 0);
                break;
            case 2:
                base = blankSprite;
                break;
            case 5:
                base = findEntityByType(20, 0);
                break;
            case 7:
                base = findEntityByType(5, 1);
                break;
            case 9:
                base = entityHeadB;
                break;
            case 10:
                base = findEntityByType(23, 0);
                break;
            case 12:
                EnemyUnit enemy = (EnemyUnit) cloneEntity(findEntityByType(9, 8));
                Sprite eTemp = newSpriteOne(1);
                enemy.setSprite(eTemp);
                if( getEntryByIndex( enemy.attributes[15] ) != null )
                    eTemp.linkEntity( getEntryByIndex(enemy.attributes[15]), 25, 0, 0, 0 );
                return eTemp;
            case 13:
                base = findEntityByType(9, 1);
                break;
            case 14:
                base = findEntityByType(20, 3);
                break;
            case 16:
                base = findEntityByType(9, 10);
            default:
                break;
        }
        return base != null ? (Sprite)cloneEntity(base) : null;
    }

    /**
     * Ids 1, 5, 7 and 10 map to the same types that getSpriteForState looks up for those states.
     * Unknown ids give -1.
     */
    public static int getStateForId(int id)
    {
        switch (id)
        {
            case 1:
            case 12:
                return 9;
            case 2:
                return 11;
            case 5:
                return 20;
            case 7:
                return 5;
            case 9:
                return 24;
            case 10:
                return 23;
            default:
                break;
        }
        return -1;
    }

    public static Sprite getSkinSprite(int skin)
    {
        return (Sprite)cloneEntity(findEntityByType(12, skin));
    }

    public static Sprite newSpriteOne(int unused)
    {
        return (Sprite) cloneEntity((Entity) findEntityByType(5, 1));
    }

    public static Sprite getSpriteByIndex(int index)
    {
        return (Sprite) cloneEntity((Entity) findEntityByType(100, index));
    }

    /**
     * Zero and negative indexes return null. The search window is derived from entityBase. For
     * example, with entityCount 10 and a last group of 59, entityBase is 50, and index 55 searches
     * positions 4..9, where position 5 holds group 55 when groups are consecutive.
     */
    public static Entity getEntryByIndex(int index)
    {
        if (index <= 0)
        {
            return null;
        }
        int hiIdx = Math.min(entityCount - 1, index);
        return binarySearchEntity(allEntities,
                Math.max(0, index - entityBase - 1), hiIdx, index);
    }

    /**
     * Only -1 and 2 are invalid.
     */
    private static boolean isValidState(int state)
    {
        switch (state)
        {
            case -1:
            case 2:
                return false;
            default:
                break;
        }
        return true;
    }

    public static Entity getAltEntry(int type)
    {
        return findEntityByKey(altEntryTable, altEntryCount, type);
    }

    /**
     * Linear scan over the first entryListCount entries; the first match wins, and null is
     * returned if none match.
     */
    public static Entity findEntryByKey(int key)
    {
        Sprite[] entries = bodyAlts;
        int count = entryListCount;
        for (int i = 0; i < count; i++)
        {
            Sprite ent = entries[i];
            if (ent.group == key)
            {
                return ent;
            }
        }
        return null;
    }

    public static Entity getSpriteFromListA(int key)
    {
        return findEntityByKey(spawnerEntities, spawnerEntityCount, key);
    }

    public static Entity getSpriteFromListB(int key)
    {
        return findEntityByKey(boxEntities, boxEntityCount, key);
    }

    /**
     * entityBase is taken from the group of the last entry after sorting, so entityCount must be
     * at least 1. getEntryByIndex depends on this value to narrow its search.
     */
    private static void rebuildEntryTable(int start)
    {
        sortByDepth(allEntities, start, entityCount);
        entityBase = allEntities[entityCount - 1].group - entityCount + 1;
    }

    /**
     * The flag is cleared by comparing against the old mode, so this check must run before mode is
     * reassigned below.
     */
    static void setRenderMode(int newMode)
    {
        if (newMode == 5)
        {
            engine.setFlags(0x20000000);
        }
        else if (mode == 5)
        {
            engine.clearFlags(0x20000000);
        }
        // When a return screen is pending, it takes over and mode is forced to 1 whatever newMode
        // was. The flag is cleared even if newMode was 5.
        if (currentLayer == engine && engine.returnScreen != null)
        {
            currentLayer = (engine.returnScreen);
            mode = 1;
            engine.clearFlags(0x20000000);
        }
        else
        {
            mode = newMode;
        }
        switch (mode)
        {
            case 1:
                cacheLimitA = cacheLimitB = 64000;
                break;
            case 4:
            case 5:
                pauseTimer = 0;
                delayTimer = 100;
                break;
            default:
                cacheLimitA = cacheLimitB = 64000;
                break;
        }
        // These run after the switch for every mode, so they override anything the switch set.
        delayTimer = 2;
        frameCount = 0;
    }

    /**
     * skin is a flat index across the jagged array in row-major order. For example, with row
     * lengths 3 and 2, skin 4 is [1][1]. Enabled slots load image skin+1 only once. Disabled slots
     * are set to null. An index past the last slot changes nothing.
     */
    private static void setHeroSkinSprite(int skin)
    {
        StringBuffer bStr = new StringBuffer("HERO_SKIN_SPRITES: ").append(skin);
        for (int i = 0, j = 0; i < heroSkinSprites.length; i++)
        {
            for (int k = 0; k < heroSkinSprites[i].length; k++)
            {
                if (j == skin)
                {
                    if (heroSkinEnabled[i][k])
                    {
                        if (heroSkinSprites[i][k] == null)
                        {
                            heroSkinSprites[i][k] = loadImage(skin + 1);
                        }
                        return;
                    }
                    heroSkinSprites[i][k] = null;
                    return;
                }
                j++;
            }
        }
    }

    private static void touchEntry(int type)
    {
        getEntryByIndex(type);
    }

    /**
     * Only missions in state -1, 1 or 6 are queued, and states 1 and 6 are reset to -1 first. The
     * contains check keeps the entity flagging and the pending-bonus flag from repeating for a
     * mission that is already queued.
     */
    private static void unlockItem(int taskId)
    {
        Mission mission = Mission.getTaskById(taskId);
        if (mission != null && mission.meetsRequirements())
        {
            if (mission.state == -1 || mission.state == 1 || mission.state == 6)
            {
                if (mission.state == 6 || mission.state == 1)
                {
                    mission.state = -1;
                }
                if (!pendingRemovals.contains(mission))
                {
                    pendingRemovals.addElement(mission);
                    Entity entity = getEntryByIndex(mission.attributes[5]);
                    if (entity != null)
                    {
                        entity.setFlags(0x10000000);
                        entity.resetDirty(false);
                    }
                    hasPendingBonus = true;
                }
            }
        }
    }

    /**
     * The state change and notification happen only when the mode actually changes.
     */
    private static void setCurrentMode(int newMode)
    {
        if (newMode != currentMode)
        {
            currentMode = newMode;
            setGameState(21, 0, 0);
            notifyModeChanged2();
        }
    }

    private static void openDialog(int id, int style, boolean stayOpen)
    {
        drawTextAt(getString(id), style, stayOpen);
        dialogId = id;
    }

    /**
     * rect is left, top, right, bottom. Each side moves outward, so the width grows by 2*dx;
     * negative values shrink it.
     */
    static void expandRect(int[] rect, int dx, int dy)
    {
        rect[0] -= dx;
        rect[1] -= dy;
        rect[2] += dx;
        rect[3] += dy;
    }

    /**
     * A true clear argument removes the bit and false sets it. Every call also resets
     * selectedIndex to the first item that is not hidden or static. If every item fails, the clamp
     * leaves it on the last item.
     */
    private static void setItemBit(int index, int bit, boolean clear)
    {
        if (clear)
        {
            itemBits[index] &= ~bit;
        }
        else
        {
            itemBits[index] |= bit;
        }
        selectedIndex = 0;
        for (int i = 0; i < itemCount2; i++)
        {
            // This tests selectedIndex rather than i, so it skips only the leading run of
            // unselectable items. It stops advancing at the first selectable one.
            if (!isNotHiddenItem(selectedIndex)
                    || !isNotStaticItem(selectedIndex))
            {
                selectedIndex++;
            }
        }
        selectedIndex = clamp(selectedIndex, 0, itemCount2 - 1);
    }

    // Writes the low bits into every 20-pixel tile the fixed-point (8.8) rect covers,
    // keeping the tile's top two bits.
    static void fillTiles(int[] rect, int bit, int mask)
    {
        // Coordinates are 8.8 fixed point, so >> 8 gives pixels and /20 gives the tile. For
        // example, rect[0] = 5120 is pixel 20, which is tile 1. Both ends are inclusive.
        int x1 = (rect[0] >> 8) / 20;
        int y1 = (rect[1] >> 8) / 20;
        int x2 = (rect[2] >> 8) / 20;
        int y2 = (rect[3] >> 8) / 20;
        for (int y = y1; y <= y2; y++)
        {
            for (int x = x1; x <= x2; x++)
            {
                int idx = getTileValue(x, y);
                // A raw 255 is kept whole, so its top bits stay 11.
                if (idx != 255)
                {
                    idx = (idx & 255) >> 6;
                }
                byte val = (byte) ((byte) idx << 6 | bit);
                // Tiles outside the map are computed but not written.
                if (x >= 0 && x < mapWidth2 && y >= 0 && y < mapHeight2)
                {
                    fileBuffer[x + y * mapWidth2] = (byte) val;
                }
            }
        }
    }
}
