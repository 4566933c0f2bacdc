package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.ui.graphics.Canvas;

/**
 * UI state for menus, dialogs and item lists, kept in static fields that every method reads and
 * writes directly.
 */
public final class Engine extends Camera
{

    public static int itemCount;
    public static int listCursor;
    public static int countBuffer[];
    public static int layoutParams[];
    public static int extraItemCount;
    public static int boxX;
    public static int panelY;
    public static int boxWidth;
    public static int lineLimit;
    public static int panelHeight;
    public static int phase;
    public static MapUnit player;
    public static Font fonts[];
    public static Canvas canvas;
    public static boolean showPanel;
    public static short effectKinds[];
    public static boolean needsRedraw;
    public static byte saveBuffer[];
    public static short pathBuffer3[];
    public static int blockStarts[];
    public static int listBKinds[];
    public static int blockSizes[];
    public static int countsB[];
    public static int fadeLevel;
    private static byte cellTypes2[][];
    public static short shortTable[][];
    public static short altSortKeys[];
    public static int layoutOffsets[];
    public static int gameMode;
    public static int originX;
    public static int originY;
    public static int textColorA;
    public static int textX;
    public static int textY;
    public static int scrollOffset;
    public static int lineSpacing;
    public static int lineHeight;
    public static int nameTextId;
    public static int subtitleX;
    public static int subtitleY;
    public static int captionY;
    public static int subtitleWidth;
    public static int captionId;
    public static int dialogX;
    public static int dialogY;
    public static int dialogHeight;
    public static int currentStep;
    public static int textMode;
    public static int highlightColor;
    public static int normalColor;
    public static int captionColor;
    public static int frameColor;
    public static boolean forceDraw;
    public static int actionTimer;
    public static int levelId2;
    public static int popupResult;
    public static int currentState;
    public static int currentIndex;
    public static byte bufferA[];
    public static byte bufferB[];
    public static int nestingDepth;
    private static boolean hasAlert;
    private static boolean isLocked;
    public static boolean animating2;
    public static int animParams[];
    public static int selectedType;
    public static short pathBuffer2[];
    private static int gridA[][];
    private static byte flagBytes[];
    public static int listAIds[];
    public static int listBIds[];
    public static int indexA;
    public static int indexB;
    public static int emptyListCount;
    public static int activeUnit;
    public static int listMode;
    public static int activeList;
    public static int hintIndex;
    public static int menuLayout;
    public static int selectedCommand;
    public static int menuCursor;
    public static int menuTop;
    public static int tableColumn;
    private static short currentTable[][];
    public static int menuOffset;
    public static int commandC;
    public static int commandD;
    public static boolean commandReady;
    public static boolean dirty;
    public static int actionMode;
    public static int fadeState;

    // Picks the action mode for a menu choice, only when that choice has something to act on.
    private static void applyMenuChoice(int choice)
    {
        // dirty is set for every choice, including ones that leave actionMode unchanged.
        dirty = true;
        if(choice == 1)
        {
            // prepareHintList has to run first because hintIndex is read right after it. The same
            // holds for prepareItemList and activeList below.
            prepareHintList();
            if(hintIndex != -1)
            {
                actionMode = 1;
            }
        } else
        if(choice == 8)
        {
            if(commandC != -1 || commandReady)
            {
                actionMode = 2;
            }
        } else
        if(choice == 2)
        {
            if(commandD != -1)
            {
                actionMode = 3;
            }
        } else
        if(choice == 6)
        {
            prepareItemList();
            if(activeList != -1)
            {
                actionMode = 4;
            }
        } else
        if(choice == 4)
        {
            if(canUseItems() && (hasEntries(1) || hasEntries(2)))
            {
                actionMode = 5;
            }
        } else
        if(choice == 3)
        {
            actionMode = 6;
            selectedCommand = -1;
            resetSelection();
            openMenu();
        } else
        if(choice == 0)
        {
            // Choices 0 and 7 do the same thing: the cursor goes back to the top entry. The table
            // lookup happens only when slot 0 is not empty (-1); otherwise 0 is passed.
            actionMode = 6;
            selectedCommand = -1;
            resetSelection();
            menuCursor = 0;
            menuOffset = menuCursor - menuTop;
            menuLayout = 4;
            setMenuEntry(0, altSortKeys[menuCursor] != -1 ? findTableEntry(altSortKeys[menuCursor], 0, currentTable, tableColumn, false) : 0, menuCursor);
        } else
        if(choice == 7)
        {
            actionMode = 6;
            selectedCommand = -1;
            resetSelection();
            menuCursor = 0;
            menuOffset = menuCursor - menuTop;
            menuLayout = 4;
            setMenuEntry(0, altSortKeys[menuCursor] != -1 ? findTableEntry(altSortKeys[menuCursor], 0, currentTable, tableColumn, false) : 0, menuCursor);
        }
    }

    private static void runStateHandler(int i)
    {
        switch(i)
        {
        case 0:
        case 3:
        case 7:
            buildMenu();
            break;

        case 1:
            drawTimerHint();
            break;

        case 2:
            selectCommand();
            break;

        case 4:
            setIdleCommand();
            break;

        // Value 5 and unknown values do nothing.
        case 5:
        default:
            break;

        case 6:
            handleConfirm();
            break;

        case 8:
            updateCursor();
            break;
        }
    }

    private static int getChunkLength(int idx)
    {
        return cellTypes2[idx].length;
    }

    public static boolean isSlotEmpty(int idx)
    {
        return altSortKeys[idx] == -1;
    }

    /**
     * Empties the slot before anything else, even when it held a negative index. Returns -1 unless
     * an index of 0 or greater was released.
     */
    private static int releaseSlot(int slot)
    {
        int result = -1;
        short unitIdx = altSortKeys[slot];
        altSortKeys[slot] = -1;
        if(unitIdx >= 0)
        {
            player.setUnitEnabled(unitIdx, false);
            // The copy into pathBuffer2 is taken before updateCooldown runs on the same table.
            copyNine(shortTable[unitIdx], pathBuffer2);
            updateCooldown(shortTable, unitIdx, 2);
            result = applyDamage(shortTable, 2, pathBuffer2, 18);
        }
        return result;
    }

    /**
     * Only sets bits and never clears them, and bufferA must be at least as long as effectKinds.
     * Bit 2 goes to kind 1079 only when the stack value for currentState is 15; bit 0x10 goes to
     * every kind -7.
     */
    private static void applyItemFlags()
    {
        if(findStackValue(currentState) == 15)
        {
            for(int idx = 0; idx < effectKinds.length; idx++)
            {
                if(effectKinds[idx] == 1079)
                {
                    bufferA[idx] |= 2;
                }
            }

        }
        for(int idx = 0; idx < effectKinds.length; idx++)
        {
            if(effectKinds[idx] == -7)
            {
                bufferA[idx] |= 0x10;
            }
        }

    }

    // Moves the fade level between 0 and 500 and asks for a redraw while fading.
    private static void updateFade()
    {
        boolean changed = false;
        int step = Camera.frameDelta;
        // State 0 rises to 500 and then becomes 1, and state 2 falls to 0 and then becomes 3.
        // State 3 asks for a redraw on every frame, and state 1 asks for none. Example: fadeLevel
        // 480 with frameDelta 40 clamps to 500 and switches to state 1, still redrawing that
        // frame.
        if(fadeState == 0)
        {
            if((fadeLevel += step) >= 500)
            {
                fadeLevel = 500;
                fadeState = 1;
            }
            changed = true;
        } else
        if(fadeState == 2)
        {
            if((fadeLevel -= step) <= 0)
            {
                fadeLevel = 0;
                fadeState = 3;
            }
            changed = true;
        } else
        if(fadeState == 3)
        {
            changed = true;
        }
        if(changed)
        {
            needsRedraw = true;
        }
    }

    // An empty mask matches everything; otherwise one of its bits must map to the selected type.
    private static boolean matchesSelectedType(int mask)
    {
        if(mask != 0)
        {
            // Tests each set bit as a single-bit mask, lowest first, and stops after the highest
            // set bit: mask 5 tries 1 and then 4.
            for(int bit = 0; mask >> bit != 0; bit++)
            {
                if((1 << bit & mask) != 0 && selectedType == MapUnit.getSlotType(1 << bit))
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    // Choices 5 and 6 share slot 5; later choices shift down by one.
    private static int mapMenuIndex(int choice)
    {
        int slot = 5;
        switch(choice)
        {
        case 0:
            slot = 0;
            break;

        case 1:
            slot = 1;
            break;

        case 2:
            slot = 2;
            break;

        case 3:
            slot = 3;
            break;

        case 4:
            slot = 4;
            break;

        case 5:
        case 6:
            break;

        case 7:
            slot = 6;
            break;

        case 8:
            slot = 7;
            break;

        case 9:
            slot = 8;
            break;

        // Choices outside 0 to 9 map to -1.
        default:
            slot = -1;
            break;
        }
        return slot;
    }

    private static void resetPhase2()
    {
        phase = 1;
    }

    private static int[] getIconFrames(int idx)
    {
        return getFrameData(getSprite(0, 539), idx, 0, 0);
    }

    private static int getStat(int i)
    {
        // Returns -1 when layoutOffsets has not been created.
        return layoutOffsets != null ? layoutOffsets[i] : -1;
    }

    private static void drawDialog()
    {
        // While nested, nothing is drawn and needsRedraw stays set, so the frame is drawn on a
        // later call.
        if(nestingDepth != 0)
        {
            return;
        }
        int yDelta = fonts[0].getHeight() + fonts[0].getSpacing() + 4;
        canvas.setClipRegion(0, 0, 240, 320);
        // The box is drawn before the text and the border only at the end, so the border stays on
        // top of the text.
        if(showPanel && (needsRedraw || forceDraw))
        {
            drawClippedBox(canvas, 0, boxX, panelY, boxWidth, panelHeight, frameColor);
        }
        if(needsRedraw || forceDraw)
        {
            // Moves currentStep forward by one entry when that entry has bit 2 or bit 4 set. The
            // change stays after this draw.
            if((bufferA[currentStep] & 6) != 0)
            {
                currentStep++;
            }
            if(textMode == 1)
            {
                short effectId = effectKinds[currentStep];
                String text = Camera.getString(effectId);
                handleSoftKey(0, effectId);
                fonts[0].setSecondaryValue(normalColor);
                if((bufferA[currentStep] & 8) != 0)
                {
                    // Runs only when the sprites loaded for gameMode do not suit this step. Step 9
                    // needs mode 15, step 10 needs mode 16, and any other step needs a mode other
                    // than 15 and 16. gameMode is swapped just for loadSprites and restored at
                    // once.
                    if(currentState == 4 && isLocked && (currentStep == 9 && gameMode != 15 || currentStep == 10 && gameMode != 16 || currentStep != 9 && currentStep != 10 && (gameMode == 15 || gameMode == 16)))
                    {
                        int savedMode = gameMode;
                        if(currentStep == 9)
                        {
                            gameMode = 15;
                        } else
                        if(currentStep == 10)
                        {
                            gameMode = 16;
                        } else
                        if(gameMode == 15 || gameMode == 16)
                        {
                            gameMode = 0;
                        }
                        loadSprites();
                        gameMode = savedMode;
                    }
                    drawCenteredWith(canvas, text, fonts[0], textX, textY, lineHeight, lineSpacing, true, getSprite(0, 549));
                    // Same test as before the draw, now evaluated with the restored gameMode, so
                    // the sprites for the real mode are loaded back.
                    if(currentState == 4 && isLocked && (currentStep == 9 && gameMode != 15 || currentStep == 10 && gameMode != 16 || currentStep != 9 && currentStep != 10 && (gameMode == 15 || gameMode == 16)))
                    {
                        loadSprites();
                    }
                } else
                {
                    drawWithCursor(canvas, text, fonts[0], textX, textY, lineHeight, lineSpacing, true, (bufferA[currentStep] & 7) != 0);
                }
                if(nameTextId != -1 && currentIndex != 7)
                {
                    fonts[0].setSecondaryValue(captionColor);
                    drawText(canvas, 0, Camera.getString(nameTextId), subtitleX, subtitleY, subtitleWidth, textColorA, 0, -1);
                }
            } else
            {
                if(nameTextId != -1 && currentIndex != 7)
                {
                    canvas.setClipRegion(0, 0, 240, 320);
                    fonts[0].setSecondaryValue(captionColor);
                    drawText(canvas, 0, Camera.getString(nameTextId), subtitleX, subtitleY, subtitleWidth, textColorA, 0, -1);
                }
                if(captionId != -1)
                {
                    fonts[0].setSecondaryValue(captionColor);
                    drawText(canvas, 0, Camera.getString(captionId), subtitleX, captionY, subtitleWidth, textColorA, 0, -1);
                }
                if(currentIndex != 7)
                {
                    // Scroll back from the current entry while the visible lines still fit.
                    int first = currentStep;
                    int selectedPos = 0;
                    // Example with lineLimit 6, every entry two lines and currentStep 5: the sums
                    // are 2, 4 and 6, and at entry 3 adding entry 2 would give 8, so the first
                    // visible entry is 3. Entries with bit 2 set add nothing and never stop the
                    // walk.
                    for(; first > 0; first--)
                    {
                        if((bufferA[first] & 2) != 0)
                        {
                            continue;
                        }
                        selectedPos += bufferB[first];
                        if(bufferB[first - 1] + selectedPos > lineLimit)
                        {
                            break;
                        }
                    }

                    selectedPos = 0;
                    int end = first;
                    // Runs at least once, so one entry is always shown. It stops only after the
                    // sum reaches lineLimit, so the last entry may push past it. Continuing the
                    // example, entries 3 to 5 sum to 6 and end becomes 6.
                    do
                    {
                        if((bufferA[end] & 2) == 0)
                        {
                            selectedPos += bufferB[end];
                        }
                        end++;
                    } while(selectedPos < lineLimit && end < effectKinds.length);
                    int yPos = textY;
                    for(; first < end; first++)
                    {
                        int entryColor = normalColor;
                        if((bufferA[first] & 2) == 0)
                        {
                            // Bit 1 takes precedence over bit 4, which takes precedence over the
                            // highlight of the current entry.
                            if((bufferA[first] & 1) != 0)
                            {
                                entryColor = 13;
                            } else
                            if((bufferA[first] & 4) != 0)
                            {
                                entryColor = 12;
                            } else
                            if(currentStep == first)
                            {
                                entryColor = highlightColor;
                            }
                            short effectId = effectKinds[first];
                            String text = null;
                            if(effectId != -7)
                            {
                                // Id -7 leaves text null. applyItemFlags gives those entries bit
                                // 0x10, so drawEffectSlot draws them. Other negative ids show
                                // string 26.
                                text = effectId >= 0 ? Camera.getString(effectId) : Camera.getString(26);
                                handleSoftKey(0, effectId);
                            }
                            fonts[0].setSecondaryValue(entryColor);
                            if((bufferA[first] & 0x10) != 0)
                            {
                                drawEffectSlot(effectId, 0, textX, yPos, lineHeight, currentStep == first);
                            } else
                            if((bufferA[first] & 8) != 0 && currentStep == first)
                            {
                                drawCenteredWith(canvas, text, fonts[0], textX, yPos, lineHeight, lineSpacing, currentStep == first, getSprite(0, 549));
                            } else
                            {
                                drawWithCursor(canvas, text, fonts[0], textX, yPos, lineHeight, lineSpacing, currentStep == first, (bufferA[first] & 7) != 0);
                            }
                            // Entries with bit 2 take no vertical space. Each other entry advances
                            // by its line count times the font height plus spacing plus 4.
                            yPos += bufferB[first] * yDelta;
                        }
                    }

                } else
                if(forceDraw)
                {
                    int caption = levelId2;
                    String text = Camera.getString(caption);
                    setupLayout(14);
                    if(caption == 1081)
                    {
                        canvas.setClipRegion(layoutParams[0], layoutParams[1], layoutParams[2], layoutParams[3]);
                        canvas.setClipRegion(0, 50, 240, 240);
                        loadText(-1, 0);
                    }
                    fonts[0].setSecondaryValue(normalColor);
                    popupResult = drawText(canvas, 0, text, 120, textY + actionTimer, 4113, 218, 0, -1);
                } else
                {
                    int entryIndex = currentStep;
                    String caption = Camera.getString(effectKinds[entryIndex]);
                    prepareText(caption);
                    int wrapWidth = 228;
                    int lines = countLines(0, caption, wrapWidth);
                    int yStep = fonts[0].getHeight() + fonts[0].getSpacing();
                    // The 28 leaves 14 above and below the text, matching the text position at
                    // msgY + 14.
                    int msgHeight = lines * yStep + 28;
                    // Centers the title bar plus the message box on y 175. Example: dialogHeight
                    // 30 and three lines of 16 give msgHeight 76, and (30 + 76 + 1) >> 1 = 53.
                    // That makes dialogX 122, subtitleY 137, and the message box starts at 153.
                    subtitleY = (dialogX = 175 - (dialogHeight + msgHeight + 1 >> 1)) + (dialogHeight >> 1);
                    int msgY = dialogX + dialogHeight + 1;
                    drawClippedBox(canvas, 0, msgY, 240, msgHeight, 0, 150);
                    drawStyledPanel(canvas, 0, msgY, 240, msgHeight);
                    fonts[0].setSecondaryValue(normalColor);
                    popupResult = drawText(canvas, 0, caption, 120, msgY + 14, 4113, wrapWidth, 0, -1);
                    if(nameTextId != -1)
                    {
                        int titleX = dialogX;
                        int titleY = dialogY;
                        int titleHeight = dialogHeight;
                        drawClippedBox(canvas, 0, titleX, titleY, titleHeight, 1456478, frameColor);
                        drawStyledPanel(canvas, 0, titleX, titleY, titleHeight);
                        fonts[0].setSecondaryValue(captionColor);
                        drawText(canvas, 0, Camera.getString(nameTextId), subtitleX, subtitleY, subtitleWidth, textColorA, 0, -1);
                    }
                    // Records the 1-based position of the current entry and the total entry count.
                    setPendingCount(0, currentStep + 1, 0);
                    setPendingCount(0, effectKinds.length, 1);
                    fonts[0].setSecondaryValue(0);
                    Font spr = getSprite(0, 549);
                    spr.drawIcon(canvas, 5, 0, 92, 275, 0);
                    spr.drawIcon(canvas, 6, 0, 145, 275, 0);
                    drawCentered(canvas, Camera.getString(23), fonts[0], 120, 275, 17, 240, false);
                }
            }
            if(showPanel && (needsRedraw || forceDraw))
            {
                // The border parts depend on currentIndex; the listed indexes use the first set.
                if(currentIndex == 0 || currentIndex == 11 || currentIndex == 12 || currentIndex == 3 || currentIndex == 4 || currentIndex == 10 || currentIndex == 17 || currentIndex == 16)
                {
                    drawPanel(canvas, 0, boxX, panelY, boxWidth, 37, 38, 35, 36, 39, 39, 8, 8);
                } else
                {
                    drawPanel(canvas, 0, boxX, panelY, boxWidth, 31, 33, 35, 36, 40, 39, 0, 8);
                }
            }
            // drawPrompt returns at once when needsRedraw is false, so it has to run before the
            // flag is cleared on the next line.
            drawPrompt();
            needsRedraw = false;
        }
    }

    private static void drawPrompt()
    {
        if(!needsRedraw)
        {
            return;
        }
        if(currentIndex == 2)
        {
            int step = currentStep;
            int rowHeight = fonts[0].getHeight() + fonts[0].getSpacing();
            fonts[0].setSecondaryValue(0);
            // The string id is currentStep offset by 1036.
            drawTextLine(canvas, 0, Camera.getString(step + 1036), 120, 112, 17);
        } else
        if(currentIndex == 3)
        {
            if(effectKinds[currentStep] == 1079)
            {
                setActionMode(1, 14);
            } else
            {
                setActionMode(1, -1);
            }
        } else
        if(currentIndex == 5)
        {
            setRegs3(13, 14, -1);
        } else
        if(currentIndex == 6)
        {
            setRegs3(-1, 14, -1);
        } else
        if(currentIndex == 7 && forceDraw && findStackValue(currentState) != 13)
        {
            setRegs3(15, -1, -1);
        } else
        if(currentIndex == 15 && hasAlert)
        {
            setActionMode(0, -1);
        }
        drawHud();
    }

    private static void showMessageById(int msgId)
    {
        String text = Camera.getString(msgId);
        // Ids without a string are skipped.
        if(text != null)
        {
            startLoadedScene(text);
        }
    }

    public static int computeTileDistance(int x, int y)
    {
        // Weights the x offset by 128 (shift left 8, then right 1) and the y offset by 256, then
        // divides by 5632, so one unit is 44 steps in x or 22 in y. For example, x = originX + 44
        // and y = originY give 5632 / 5632 = 1. The result is a signed weighted sum truncated
        // toward zero, not a magnitude, so opposite-sign offsets cancel.
        return ((x - originX << 8 >> 1) + (y - originY << 8)) / 5632;
    }

    private static void decodeTable(int i[])
    {
        if(i == null)
        {
            return;
        }
        // Reads ten bytes, offsets 759 to 768, two for each of five entries. The first byte of
        // each pair goes with 4 and the second with 0. A null array reads nothing.
        int ptr = 759;
        for(int i2 = 0; i2 < 5; i2++)
        {
            setNibble(i, i2, 4, saveBuffer[ptr++]);
            setNibble(i, i2, 0, saveBuffer[ptr++]);
        }

    }

    private static void rebuildBlocks(short table[][], int idx)
    {
        clearBlocks(table, getPartyCount(idx));
    }

    private static void buildItemLists()
    {
        listCursor = 0;
        indexA = -1;
        indexB = -1;
        itemCount = countItems(2);
        extraItemCount = countItems(3);
        if(itemCount > 0)
        {
            listAIds = loadGroupBlock(listAIds, 2);
            blockStarts = new int[itemCount];
            for(int g = 0; g < 2; g++)
            {
                // Only groups 0 and 1 are cleared and counted, so gridA[id][3] must be 0 or 1 for
                // every listed id.
                blockSizes[g] = 0;
            }

            for(int i = 0; i < itemCount; i++)
            {
                blockStarts[i] = gridA[listAIds[i]][3];
                blockSizes[blockStarts[i]]++;
            }

            // Starts at 4 and drops once for each non-empty group of the two, so it ends between 2
            // and 4.
            emptyListCount = 4;
            for(int g = 0; g < 2; g++)
            {
                if(blockSizes[g] > 0)
                {
                    emptyListCount--;
                }
            }

            // Exchange sort by group number, moving the ids along with their group numbers. The
            // XOR swap holds because j is always greater than i; with equal indexes it would zero
            // the value.
            for(int i = 0; i < itemCount - 1; i++)
            {
                for(int j = i + 1; j < itemCount; j++)
                {
                    if(blockStarts[i] > blockStarts[j])
                    {
                        blockStarts[i] ^= blockStarts[j];
                        blockStarts[j] ^= blockStarts[i];
                        blockStarts[i] ^= blockStarts[j];
                        listAIds[i] ^= listAIds[j];
                        listAIds[j] ^= listAIds[i];
                        listAIds[i] ^= listAIds[j];
                    }
                }

            }

        }
        if(extraItemCount > 0)
        {
            // listAIds must have room for itemCount + extraItemCount ids, because the second group
            // is copied in behind the first below. When itemCount is 0, the first block does not
            // reload listAIds, so the earlier array is used.
            listBIds = loadGroupBlock(listBIds, 3);
            listBKinds = new int[extraItemCount];
            for(int g = 0; g < 2; g++)
            {
                // The first group's counts are kept when it has items, so blockSizes ends up
                // holding the sum of both groups.
                if(itemCount <= 0)
                {
                    blockSizes[g] = 0;
                }
                countsB[g] = 0;
            }

            for(int i = 0; i < extraItemCount; i++)
            {
                listBKinds[i] = gridA[listBIds[i]][3];
                countsB[listBKinds[i]]++;
            }

            emptyListCount = 4;
            for(int g = 0; g < 2; g++)
            {
                if(countsB[g] > 0)
                {
                    emptyListCount--;
                }
            }

            for(int i = 0; i < extraItemCount - 1; i++)
            {
                for(int j = i + 1; j < extraItemCount; j++)
                {
                    if(listBKinds[i] > listBKinds[j])
                    {
                        listBKinds[i] ^= listBKinds[j];
                        listBKinds[j] ^= listBKinds[i];
                        listBKinds[i] ^= listBKinds[j];
                        listBIds[i] ^= listBIds[j];
                        listBIds[j] ^= listBIds[i];
                        listBIds[i] ^= listBIds[j];
                    }
                }

            }

            // Append the second group behind the first and sort the merged list again.
            System.arraycopy(listBIds, 0, listAIds, itemCount, extraItemCount);
            for(int g = 0; g < 2; g++)
            {
                blockSizes[g] += countsB[g];
            }

            if(itemCount == 0)
            {
                blockStarts = new int[extraItemCount];
            } else
            {
                int p[] = new int[itemCount + extraItemCount];
                System.arraycopy(blockStarts, 0, p, 0, itemCount);
                blockStarts = p;
            }
            System.arraycopy(listBKinds, 0, blockStarts, itemCount, extraItemCount);
            itemCount += extraItemCount;
            // Re-sorts the merged list by group so that each group's ids sit together.
            // drawInventoryScreen relies on this when it adds the sizes of earlier groups as an
            // offset.
            for(int i = 0; i < itemCount - 1; i++)
            {
                for(int j = i + 1; j < itemCount; j++)
                {
                    if(blockStarts[i] > blockStarts[j])
                    {
                        blockStarts[i] ^= blockStarts[j];
                        blockStarts[j] ^= blockStarts[i];
                        blockStarts[i] ^= blockStarts[j];
                        listAIds[i] ^= listAIds[j];
                        listAIds[j] ^= listAIds[i];
                        listAIds[i] ^= listAIds[j];
                    }
                }

            }

        }
        // Takes the first listed id as the active unit unless its flag is 3, and clears
        // pathBuffer3 before buildPath runs. listAIds[0] is read even when both counts are zero.
        if(activeUnit == -1)
        {
            int first = listAIds[0];
            if(flagBytes[first] != 3)
            {
                activeUnit = listAIds[0];
                pathBuffer3 = null;
                buildPath();
            }
        }
    }

    /**
     * Action mode 0 sets 15 and 14. Otherwise 7475 is passed as the third value only in list mode
     * 0, or in list mode 1 when the selected id is not the active unit and its flag is not 3.
     */
    private static void handleConfirm()
    {
        if(actionMode == 0)
        {
            setRegs3(15, 14, -1);
            return;
        }
        if(listMode != 0)
        {
            if(listMode != 1 || listAIds[indexA] == activeUnit)
            {
                setRegs3(15, -1, -1);
                return;
            }
            int first = listAIds[indexA];
            if(flagBytes[first] == 3)
            {
                setRegs3(15, -1, -1);
                return;
            }
        }
        setRegs3(15, -1, 7475);
    }

    private static void drawInventoryScreen()
    {
        // Redraws only when marked dirty or while a name scroll runs. dirty is cleared at the end.
        if(!dirty && !animating2)
        {
            return;
        }
        if(animating2)
        {
            canvas.setClipRegion(animParams[2], animParams[3], animParams[4], animParams[5]);
        }
        setupLayout(26);
        if(itemCount > 0)
        {
            canvas.setClipRegion(8, 0, 224, 322);
            resetTextStyle();
            drawStatusBar(120, getSlotY(3), 0, 20, 224, 1, 0, 0);
            if(listMode == 0)
            {
                for(int n = 0; n < 2; n++)
                {
                    setHudPosition(8, 6);
                    if(activeList == n)
                    {
                        int rcX = getStat(3) - 4 - 2 + 3;
                        int rcW = getSpriteSize(1) + 12;
                        drawRoundedFrame(canvas, 31, rcX, 177, rcW, 3170175, 150, 2, 5275551);
                    }
                    countBuffer[0] = blockSizes[n];
                    setLabelRow(n, n + 7168);
                }

            } else
            {
                countBuffer[0] = blockSizes[activeList];
                setHudPosition(8, 6);
                setLabelRow(activeList, activeList + 7168);
                setHudPosition(0, layoutParams[12]);
                if(blockSizes[activeList] > 0)
                {
                    int group = activeList;
                    int firstIndex;
                    if(indexB == -1)
                    {
                        firstIndex = 0;
                    } else
                    {
                        firstIndex = indexB;
                    }
                    // At most four rows are shown, starting from indexB, or from 0 when indexB is
                    // unset.
                    int count = blockSizes[group] - firstIndex;
                    if(4 < count)
                    {
                        count = 4;
                    }
                    int lastIndex = firstIndex + count;
                    int highlightRow = countEqualTail();
                    int offset = 0;
                    // listAIds is sorted by group, so the sizes of earlier groups give where this
                    // group starts. Example: with blockSizes {3, 5}, group 1 and indexB 2, count
                    // is 3 and rows 2 to 4 are read from listAIds[5] to listAIds[7].
                    for(int g = group; g > 0; g--)
                    {
                        offset = blockSizes[g - 1] + offset;
                    }

                    // The scroll bar appears only when the group has more entries than the rows
                    // shown.
                    if(blockSizes[group] > count)
                    {
                        drawScrollBar(highlightRow, blockSizes[group] - 1, 212, 85, 58);
                    }
                    int iconX = layoutParams[8];
                    int rowY = getSlotY(2);
                    int frame = 4;
                    for(int i = firstIndex; i < lastIndex; i++)
                    {
                        if(i == highlightRow)
                        {
                            canvas.setClipRegion(0, 0, 240, 320);
                            int rcX = getStat(3) - 4 - 2 + 3;
                            int rcW = getSpriteSize(1) + 12;
                            drawRoundedFrame(canvas, 14, rcX, 194, rcW, 3170175, 150, 2, 5275551);
                        }
                        drawFrameRowSetup();
                        layoutOffsets[2] += 10;
                        setHudPosition(9, 0);
                        setHudPosition(7, 1);
                        if(i == highlightRow)
                        {
                            setHudPosition(8, 10);
                        } else
                        if(group == 0)
                        {
                            setHudPosition(8, 1);
                        } else
                        if(group == 1)
                        {
                            setHudPosition(8, 4);
                        } else
                        {
                            setHudPosition(8, 0);
                        }
                        int itemId = listAIds[i + offset];
                        String text = Camera.getString(gridA[itemId][0]);
                        int textWidth = getTextWidth(layoutOffsets[7], text);
                        // Names too wide for the row scroll when highlighted.
                        if(i == highlightRow && !animating2 && layoutOffsets[2] + textWidth > 200)
                        {
                            startAnimation(gridA[listAIds[i + offset]][0], 1, layoutOffsets[2], layoutOffsets[3], 170, 10);
                        }
                        // Names are clipped at x 200, the same width past which the highlighted
                        // name starts scrolling.
                        canvas.setClipRegion(0, 0, 200, 320);
                        setHudPosition(6, textWidth);
                        if(i == highlightRow && animating2)
                        {
                            showPopupText(text, layoutOffsets[7]);
                        } else
                        {
                            showMessageById(gridA[listAIds[i + offset]][0]);
                        }
                        if(activeUnit == listAIds[i + offset])
                        {
                            if(flagBytes[listAIds[i + offset]] != 3 && frame != -1)
                            {
                                drawFrameRegion(538, frame, iconX, rowY, -1, -1, false, false, true, true);
                            }
                        }
                        // After a row with flag 3, frame stays 0, so an active-unit marker on a
                        // later row uses frame 0 instead of 4.
                        if(flagBytes[listAIds[i + offset]] == 3 && frame != -1)
                        {
                            frame = 0;
                            drawFrameRegion(538, 0, iconX, rowY, -1, -1, false, false, true, true);
                        }
                        advanceRow();
                        rowY = layoutOffsets[5] + rowY;
                    }

                }
            }
            Camera.setScreenClip(0, 0, Camera.screenWidth, Camera.screenHeight);
            if(listMode == 0)
            {
                drawStatusBar(layoutParams[16], getSlotY(4), 0, 11, 204, 1, 0, 4113);
                showMessageById(7335);
            }
            if(indexA != -1 && listMode == 1)
            {
                drawStatusBar(layoutParams[16], getSlotY(4), 0, 11, 204, 1, 0, 4113);
                showMessageById(gridA[listAIds[indexA]][2]);
                int enchantList[] = Actor.collectEntries(listAIds[indexA]);
                if(enchantList != null && enchantList.length > 0)
                {
                    if(getUnitStateData(listAIds[indexA], 1) > 0)
                    {
                        // Five advanceRow calls move the text position down five rows before the
                        // count is set.
                        advanceRow();
                        advanceRow();
                        advanceRow();
                        advanceRow();
                        advanceRow();
                        int nextIndex = getUnitStateData(listAIds[indexA], 1);
                        int prevCount = getUnitStateData(listAIds[indexA], 0);
                        resetTextStyle();
                        countBuffer[0] = nextIndex - prevCount;
                        // The label with "/" is shown only when prevCount is non-zero;
                        // countBuffer[0] is set either way.
                        if(prevCount != 0)
                        {
                            startLoadedScene(Camera.getString(7498) + "/" + nextIndex);
                        }
                    }
                }
            }
        }
        Camera.setScreenClip(0, 0, 240, 320);
        dirty = false;
    }

}
