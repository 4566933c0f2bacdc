package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.BackBuffer;
import app.obrora.ClassicControls;
import app.obrora.GameCanvas;
import app.obrora.Screen;
import app.paging.Archive;
import app.paging.CursorException;

import com.solsatra.android.wrapper.AppContext;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;

/**
 * Main game canvas: resource loading, scripts, camera, text dialogs and
 * progress state.
 */
public final class GameData extends GameCanvas implements Constants, Runnable
{
    private static boolean[] resourceNeeded;

    private static byte[][] paletteAlphas;

    private static boolean[] conditionDone;

    private static String packName;

    private static String[] scrollLines;

    private static InputStream packDataStream;

    public static Sprite[] sprites;

    private static byte[][][] scripts;

    static Player player;

    private static byte[] resourceInfo;

    private static byte[] levelData;

    public static int[] goalValues;

    public static int pointerX;

    public static int pointerY;

    public static int skipKey;

    public static int cameraX;

    public static int cameraY;

    private static byte[] keyHeld;

    private static byte[] keyPressed;

    private static byte[] cachedData;

    private static short[] scriptIds;

    private static short[] scriptFrames;

    public static int trackIndex;

    public static boolean altLayout;

    private static int score;

    private static int raceInCup;

    private static int refreshPending;

    private static int goalType;

    private static int[] packOffsets;

    private static boolean loadingDone;

    private static boolean refreshing;

    private static boolean dialogActive;

    public static byte mappingColumn;

    private static int savedScreen;

    private static int activeScript;

    private static boolean dialogWasActive;

    private static boolean dialogOpening;

    private static boolean saveNeeded;

    private static int lineHeight;

    private static int visibleLines;

    private static int[] counters;

    private static int[] conditionCounts;

    private static int lineCount;

    private static int scrollOffset;

    private static int scrollLimit;

    private static int loadProgress;

    private static int resourceCursor;

    private static int loadTotal;

    private static int lastRandomPick;

    private static int pageCount;

    private static int textId;

    private static int fontId;

    private static int fontPalette;

    private static int scrollState;

    private static int scrollDelay;

    private static int entryCount;

    private static int pageCursor;

    private static int textLength;

    private static int shownChars;

    private static int dialogFrame;

    private static int shakeTicks;

    private static int shakeAmplitude;

    private static int shakeDuration;

    private static int statPoints;

    private static byte[][] conditionExprs;

    private static int statRaces;

    private static int statCups;

    private static int selectedVehicle;

    private static int pendingChoice;

    private static int statStage;

    private static int statBonus;

    private static int[][] trackInfo;

    private static int[][] scriptOffsets;

    private static int statExtra;

    private static int cacheMode;

    private static int selectedItem;

    private static ClassicControls display;

    public static long playTime;

    private static Hashtable overrideTable;

    private static Hashtable baseTable;

    private static InputStream packStream;

    private static Archive archive;

    private static int currentScreen;

    private static int keyCount = 24;

    private static int bytesRead = 0;

    static int gameState;

    private static boolean selectionFixed;

    private static boolean firstRun;

    private static final int[] slotValues;

    static int cupIndex;

    static int[] cupPrimary;

    private static int[] cupSecondary;

    private static int lastCup;

    private static short[] idMapping;

    private static int preferredCup;

    public static boolean messageActive;

    private static String[] textPages;

    private static int scrollSpeed;

    private static short[][] resourceIndex;

    private static int mapWidth;

    private static int mapHeight;

    private static byte[] raceResults;

    private static byte[][][] cupProgress;

    private static byte[][] cupUnlocks;

    private static int lastResult;

    private static String[] entryLabels;

    private static int[] entryCounts;

    private static byte[] entryStates;

    private static byte[] entryTypes;

    private static int[] entryX;

    private static int[] entryIconOffset;

    private static int[] entryY;

    private static int[] entryPalette;

    private static int[] entryPoints;

    private static String[] textLines;

    private static short[][][] layouts;

    private static short[] progressBar;

    private static int[] cameraParams;

    private static int cameraLeadX;

    private static int cameraLeadY;

    /** Fills the four visible dialog lines from the next non-empty pages. */
    private static int fillTextLines()
    {
        for (int i = 0; i < 4; i++)
        {
            textLines[i] = "";

            // Empty pages are skipped. pageCursor advances once per line even after the pages run
            // out, so it can pass pageCount; callers compare with >=.
            while (pageCursor < pageCount && textPages[pageCursor].length() == 0)
                pageCursor++;

            if (pageCursor < pageCount)
                textLines[i] = textPages[pageCursor];

            pageCursor++;
        }

        int total = 0;

        for (int i = 0; i < 4; i++)
            total += textLines[i].length();

        // Resetting shownChars restarts the character reveal for the new lines.
        textLength = total;
        shownChars = 0;

        return total;
    }

    private static boolean isScrollPastLimit()
    {
        return scrollState != -1 && scrollOffset > scrollLimit;
    }

    private static void drawLoadingScreen()
    {
        boolean complete = getLoadStep() >= 10;

        short[][] elements = layouts[7];
        int length = elements.length;

        for (int i = 0; i < length; i++)
        {
            if (!isHidden(7, i))
            {
                if (i >= 3 && i <= 7)
                {
                    if (complete)
                    {
                        drawElement(elements[i]);
                    }
                    else
                    {
                        copyElement(7, i);
                        // Below step 10, index 2 of the copied element grows by (10 - step) * 24.
                        // For example, step 4 adds 144 and step 9 adds 24.
                        progressBar[2] += (10 - getLoadStep()) * 240 / 10;
                        drawElement(progressBar);
                    }
                }

                if (i == 8 && complete)
                {
                    if (scrollState == -1)
                    {
                        drawScrollingText((fontId << 4) + fontPalette, textId, 10, 87, 132, 72, 3, 1);
                    }
                    else
                    {
                        prepareFont(fontId, fontPalette);
                        setClip(0, 87, 240, lineHeight * visibleLines);

                        int y = scrollOffset + 87;

                        for (int line = 0; line < lineCount; line++)
                        {
                            drawString(fontId, scrollLines[line], 76, y, 17);
                            y += lineHeight;
                        }

                        resetClip();
                    }
                }

                if (i == 10)
                    drawLayers();

                if (i == 13 && !altLayout)
                    drawElement(elements[i]);

                // Element 14 needs altLayout and a load step above 20. Element 13 shows only
                // without altLayout.
                if (i == 14 && altLayout && getLoadStep() > 20)
                    drawElement(elements[i]);
            }
        }
    }

    /**
     * Picks the next available race: first in the preferred cup, then after
     * the current one in its cup, then the rest of that cup, then later cups,
     * then earlier cups.
     */
    private static void selectNextAvailableRace()
    {
        // Races are numbered cup * 5 + race, 0 to 24. The own-cup scans skip the current track,
        // but the preferred-cup scan may return it.
        int found = -1;

        if (preferredCup >= 0)
        {
            int start = preferredCup * 5 + 0;
            int end = start + 5 - 1;

            for (; start <= end && found < 0; start++)
            {
                if (isRaceAvailable(start))
                    found = start;
            }
        }

        int first = cupIndex * 5 + 0;
        int last = first + 5 - 1;

        for (int race = trackIndex + 1; race <= last && found < 0; race++)
        {
            if (isRaceAvailable(race))
                found = race;
        }

        for (int race = first; race < trackIndex && found < 0; race++)
        {
            if (isRaceAvailable(race))
                found = race;
        }

        for (int race = last + 1; race < 25 && found < 0; race++)
        {
            if (isRaceAvailable(race))
                found = race;
        }

        for (int race = 0; race < first && found < 0; race++)
        {
            if (isRaceAvailable(race))
                found = race;
        }

        // When nothing is available, cup and race stay unchanged, but event 14 still fires.
        if (found >= 0)
        {
            lastCup = cupIndex = found / 5;
            raceInCup = found % 5;
        }

        triggerEvent(14);
    }

    /** Looks the key up in the override table first, then in the base table. */
    private static byte lookupValue(int key)
    {
        Integer boxedKey = new Integer(key);
        byte value;

        // With no override table the result is 0, even if the base table has the key. The base
        // table is read only when the override table lacks the key, and must then exist. Values
        // are narrowed to a byte, so 300 comes back as 44.
        if (overrideTable == null)
        {
            value = 0;
        }
        else
        {
            Integer found = (Integer) overrideTable.get(boxedKey);

            if (found != null)
            {
                value = found.byteValue();
            }
            else
            {
                Integer fallback = (Integer) baseTable.get(boxedKey);
                value = fallback != null ? fallback.byteValue() : (byte) 0;
            }
        }

        return value;
    }

    private static boolean isScrollUpPressed()
    {
        return isKeyPressed(8) || isKeyPressed(1);
    }

    private static void refreshScreen()
    {
        if (refreshPending != 0)
        {
            refreshing = true;
            // The screen is saved first so both events go to the same screen, even if a handler
            // changes currentScreen.
            savedScreen = currentScreen;
            repaintNow();
            sendScreenEvent(savedScreen, 4);
            sendScreenEvent(savedScreen, 0);
            triggerEvent(37);
            repaintNow();
            refreshing = false;
        }
    }

    private static void resetScripts()
    {
        activeScript = -1;

        if (scriptFrames != null)
        {
            for (int i = 0; i < scriptFrames.length; i++)
                scriptFrames[i] = -1;
        }

        if (scriptIds != null)
        {
            for (int i = 0; i < scriptIds.length; i++)
            {
                // Scripts, scriptIds and scriptOffsets share one length, set together in
                // loadScripts.
                byte[][] blocks = scripts[i];

                for (int j = 0; j < blocks.length; j++)
                {
                    byte[] block = blocks[j];
                    int[] offsets = scriptOffsets[i];
                    // The frame offset is stored little-endian in the block's last two bytes.
                    int low = block[block.length - 2] & 0xff;
                    offsets[j] = ((block[block.length - 1] & 0xff) << 8) + low;
                }
            }
        }
    }

    /** Positions the camera, either fixed or following the player with look-ahead and shake. */
    public static void updateCamera()
    {
        int targetLeadY = 0;

        // cameraParams[3] picks the mode: 0 uses the fixed position in cameraParams[0] and [1],
        // and 1 follows the player. Any other value leaves the position as it was, apart from the
        // clamp below.
        switch (cameraParams[3])
        {
            case 0:
                cameraX = cameraParams[0];
                cameraY = cameraParams[1];
                cameraLeadX = 0;
                cameraLeadY = 0;
                break;

            case 1:
                // Without a player, while frozen, or in state 41, the camera keeps its last
                // position apart from the clamp.
                if (player != null && !Player.frozen && gameState != 41)
                {
                    int speedX = Player.getSpeedX();
                    int speedY = Player.getSpeedY();
                    // Positions and speeds carry 8 fractional bits. The lead is ten times the
                    // horizontal speed and about seven times the vertical one, capped at 17920 and
                    // 12800, which are 70 and 50 pixels.
                    int leadX = Math.abs(speedX * 70 / 7);
                    int leadY = Math.abs(speedY * 50 / 7);

                    if (leadX > 17920)
                        leadX = 17920;

                    if (leadY > 12800)
                        leadY = 12800;

                    // Speeds of magnitude 256 or less give no lead.
                    if (speedX < -256)
                        leadX = -leadX;
                    else if (speedX <= 256)
                        leadX = 0;

                    if (speedY < -256)
                        targetLeadY = -leadY;
                    else if (speedY > 256)
                        targetLeadY = leadY;

                    // The step is a third of the gap, capped at 512. Gaps under 768 give steps
                    // under 256, which are skipped, so the lead settles. For example, a gap of
                    // 17920 gives 5973, capped to 512.
                    int stepX = Math.abs(leadX - cameraLeadX) / 3;

                    if (stepX > 512)
                        stepX = 512;

                    if (stepX >= 256)
                        cameraLeadX = GameUtils.approach(cameraLeadX, stepX, leadX);

                    // Same easing vertically with a fifth of the gap, so gaps under 1280 leave the
                    // lead unchanged.
                    int stepY = Math.abs(targetLeadY - cameraLeadY) / 5;

                    if (stepY > 512)
                        stepY = 512;

                    if (stepY >= 256)
                        cameraLeadY = GameUtils.approach(cameraLeadY, stepY, targetLeadY);

                    // 120 centres the player in the 240-pixel width, and 190 places it 190 pixels
                    // down the 320-pixel height, before the lead is added.
                    cameraX = (Player.posX >> 8) - 120 + (cameraLeadX >> 8);
                    cameraY = (Player.posY >> 8) - 190 + (cameraLeadY >> 8);

                    if (shakeTicks > 0)
                    {
                        int amplitude;

                        // A zero duration keeps full amplitude and avoids dividing by zero.
                        // Otherwise the shake fades linearly; for example, amplitude 8 over 8
                        // ticks gives 4 with 4 ticks left.
                        if (shakeDuration == 0)
                            amplitude = shakeAmplitude;
                        else
                            amplitude = shakeAmplitude * shakeTicks / shakeDuration;

                        // The sign flips every tick, so the view alternates up and down.
                        cameraY = ((shakeTicks & 1) != 0 ? -amplitude : amplitude) + cameraY;
                        shakeTicks--;
                    }
                }
                break;

            default:
                break;
        }

        // trackInfo entries 20 to 23 are left, right, top and bottom margins that the 240 by 320
        // view may not cross.
        if (cameraX < trackInfo[trackIndex][20])
            cameraX = trackInfo[trackIndex][20];
        else if (cameraX > mapWidth - 240 - trackInfo[trackIndex][21])
            cameraX = mapWidth - 240 - trackInfo[trackIndex][21];

        if (cameraY < trackInfo[trackIndex][22])
            cameraY = trackInfo[trackIndex][22];
        else if (cameraY > mapHeight - 320 - trackInfo[trackIndex][23])
            cameraY = mapHeight - 320 - trackInfo[trackIndex][23];

        Layers.setViewPosition(1, cameraX, cameraY);
        Layers.setViewPosition(3, cameraX, cameraY);
    }

    protected static final void clearSelectedItem()
    {
        selectedItem = -1;
    }

    static final void idleHook()
    {
    }

    private static int readByte(InputStream stream) throws IOException
    {
        int read = stream.read();

        // Only successful reads are counted; -1 at the end of the stream is not.
        if (read >= 0)
            bytesRead++;

        return read;
    }

    /** Adds the pending entries to the score and ends the race with the goal result. */
    public static void tallyScore()
    {
        boolean passed = true;

        if (entryCount != 0)
        {
            for (int i = 0; i < entryCount; i++)
            {
                // Entries in state 2 add nothing.
                if (entryStates[i] != 2)
                {
                    switch (entryTypes[i])
                    {
                        case 1:
                            // Type 1 pays points times count when the count is positive, otherwise
                            // points once; for example, 50 points with count 3 adds 150. Type 2
                            // always pays once.
                            if (entryCounts[i] > 0)
                            {
                                score += entryPoints[i] * entryCounts[i];
                                break;
                            }

                            score += entryPoints[i];
                            break;

                        case 2:
                            score += entryPoints[i];
                            break;

                        default:
                            break;
                    }
                }
            }

            // Clearing entryCount stops a second call from adding the same entries again. The 9999
            // cap applies only when entries were tallied.
            entryCount = 0;
            score = Math.min(9999, score);
        }

        // Only goal type 3 can fail here, when the score is below goalValues[4]. Every other goal
        // type passes.
        switch (goalType)
        {
            case 3:
                passed = score >= goalValues[4];
                break;

            default:
                break;
        }

        endRace(passed);
    }

    /**
     * Splits the script data into blocks; each block gets its frame offset
     * appended as two extra bytes.
     */
    private static void loadScripts(byte[] data)
    {
        if (data != null)
        {
            int pos = 1;
            short scriptCount = (short) data[0];
            scripts = new byte[scriptCount][][];
            scriptIds = new short[scriptCount];
            scriptOffsets = new int[scriptCount][];

            for (int script = 0; script < scriptCount; script++)
            {
                scriptIds[script] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                int countPos = pos + 2;
                byte blockCount = data[countPos];
                scripts[script] = new byte[blockCount][];
                scriptOffsets[script] = new int[blockCount];
                int block = 0;
                // Script header: a two-byte little-endian id, a block-count byte, then two bytes
                // that are skipped.
                pos = countPos + 1 + 2;

                while (block < blockCount)
                {
                    byte blockType = data[pos];
                    // A block starts with its type byte and one more byte. Types 2 and 3 carry two
                    // further bytes before the little-endian frame count.
                    int framePos = pos + 1 + 1;

                    switch (blockType)
                    {
                        case 2:
                            framePos += 2;
                            break;

                        case 3:
                            framePos += 2;
                            break;

                        default:
                            break;
                    }

                    short frameCount = (short) ((data[framePos] & 0xff) + ((data[framePos + 1] & 0xff) << 8));
                    int framesStart = framePos + 2;
                    int cursor = framesStart;

                    for (int frame = 0; frame < frameCount; frame++)
                    {
                        // Each frame starts with two bytes, then a command-count byte, then the
                        // commands.
                        int countAt = cursor + 2;
                        byte commandCount = data[countAt];
                        int command = 0;
                        cursor = countAt + 1;

                        while (command < commandCount)
                        {
                            int next = cursor + 1;
                            int opcode = data[cursor];

                            // Opcode is read as a signed byte, so this branch covers 100 to 127.
                            // Opcodes below 100 that are not listed take no argument bytes.
                            if (opcode >= 100)
                            {
                                next += getOpcodeLength(opcode);
                            }
                            else
                            {
                                switch (opcode)
                                {
                                    case 11:
                                    case 12:
                                    case 21:
                                    case 31:
                                    case 41:
                                        next += 2;
                                        next += 2;
                                        break;

                                    case 13:
                                        next += 5;
                                        break;

                                    case 22:
                                    case 105:
                                    case 111:
                                        next += 2;
                                        break;

                                    case 23:
                                    case 24:
                                    case 43:
                                    case 44:
                                        next += 4;
                                        break;

                                    case 32:
                                    case 42:
                                    case 110:
                                        next++;
                                        break;

                                    case 34:
                                    case 35:
                                    case 36:
                                        // Opcodes 34, 35 and 36 become 0, 1 and 2, so they take 4,
                                        // 6 and 8 bytes: (n % 3 + 1) * 2, plus 2.
                                        opcode -= 34;
                                        next += (opcode % 3 + 1 << 1) + 2;
                                        break;

                                    case 37:
                                    case 38:
                                    case 39:
                                        // Opcodes 37, 38 and 39 become 3, 4 and 5, so they take 2,
                                        // 4 and 6 bytes: (n % 3 + 1) * 2, with no extra pair.
                                        opcode -= 34;
                                        next += opcode % 3 + 1 << 1;
                                        break;

                                    case 107:
                                    case 114:
                                        next += 3;
                                        break;

                                    default:
                                        break;
                                }
                            }

                            command++;
                            cursor = next;
                        }
                    }

                    // The copied block runs from its type byte to the end of its last command. The
                    // next block starts right after it.
                    int length = cursor - pos;
                    scripts[script][block] = new byte[length + 2];
                    scriptOffsets[script][block] = framesStart - pos;
                    System.arraycopy(data, pos, scripts[script][block], 0, length);
                    // The frame offset is appended little-endian so resetScripts can rebuild
                    // scriptOffsets from the block alone. For example, a type 2 block has its
                    // frames 6 bytes in, so it ends with 6 and 0.
                    scripts[script][block][length] = (byte) scriptOffsets[script][block];
                    scripts[script][block][length + 1] = (byte) (scriptOffsets[script][block] >> 8);
                    block++;
                    pos = cursor;
                }
            }

            scriptFrames = new short[scriptCount];
            // Runs only after scripts, scriptIds and scriptOffsets are all sized scriptCount,
            // which resetScripts relies on.
            resetScripts();
        }
    }

    private static byte[] readCurrentPackEntry(int entry)
    {
        return readPackEntry(packName, entry);
    }

    public static final BackBuffer createBuffer(int width, int height)
    {
        return BackBuffer.create(width, height);
    }

    private static void drawEntries()
    {
        // The alpha bytes of sprite 58's palettes are extracted once and cached. Every palette is
        // taken to be as long as palette 0.
        if (paletteAlphas == null)
        {
            int[] dimensions = new int[2];
            Sprite sprite = sprites[58];
            dimensions[0] = sprite.paletteCount;
            dimensions[1] = sprite.palettes[0].length;
            byte[][] alphas = (byte[][]) Array.newInstance(byte.class, dimensions);

            for (int p = 0; p < sprite.paletteCount; p++)
            {
                for (int color = 0; color < sprite.palettes[0].length; color++)
                    alphas[p][color] = (byte) (sprite.palettes[p][color] >> 24);
            }

            paletteAlphas = alphas;
        }

        updateEntryList();
        prepareFont(1, 0);

        // 255 is also the value restored after the loop, so the first entry with a positive
        // palette always switches.
        int palette = 255;

        for (int i = 0; i < entryCount; i++)
        {
            // Entries with a palette of 0 or less are not drawn.
            if (entryPalette[i] > 0)
            {
                if (entryPalette[i] != palette)
                {
                    palette = entryPalette[i];
                    setFontPalette(1, palette);
                    applyPaletteAlpha(paletteAlphas, palette);
                }

                drawSpriteFrame(58, 0, 0L, 302 - entryIconOffset[i], entryY[i] + 0, 0);
                drawNumber(String.valueOf(entryCounts[i]));
                drawString(1, entryLabels[i], entryX[i], entryY[i], 10);
            }
        }

        setFontPalette(1, 255);
        applyPaletteAlpha(paletteAlphas, 255);
    }

    private static void updateDialog()
    {
        // Keeps the previous frame's state before this update can change dialogActive.
        dialogWasActive = dialogActive;

        if (pageCount != 0 && textLength > 0)
        {
            if (dialogOpening)
            {
                // The opening animation runs four frames before input is read.
                if (++dialogFrame >= 4)
                {
                    dialogFrame = 4;
                    dialogOpening = false;
                }
            }
            else
            {
                if (isKeyPressed(5) || skipKey != -1 && (isKeyPressed(skipKey) || isKeyHeld(skipKey)))
                {
                    playSound(11);

                    // A press while text is still revealing shows all of it instead of turning the
                    // page.
                    if (shownChars < textLength)
                    {
                        shownChars = textLength;
                    }
                    else if (pageCursor >= pageCount)
                    {
                        // On the last page with a skip key set, only that key closes the dialog;
                        // key 5 alone does nothing.
                        if (skipKey == -1)
                        {
                            dialogActive = false;
                            messageActive = false;
                        }
                        else if (isKeyPressed(skipKey) || isKeyHeld(skipKey))
                        {
                            dialogActive = false;
                            messageActive = false;
                        }
                    }
                    else
                    {
                        fillTextLines();
                    }
                }

                // Four more characters appear each frame, capped at the total.
                if ((shownChars += 4) > textLength)
                    shownChars = textLength;
            }
        }
        else
        {
            // With no pages or no text the dialog closes, but messageActive is left as it is.
            dialogActive = false;
        }
    }

    /** Maps an id through the pair table using the current mapping column. */
    private static short mapId(int id)
    {
        // idMapping holds pairs of an id and its replacement. Column 0 turns mapping off, and
        // unmatched ids come back unchanged, narrowed to short.
        if (mappingColumn != 0)
        {
            for (int i = 0; i < idMapping.length; i += 2)
            {
                if (idMapping[i] == id)
                    return idMapping[i + mappingColumn];
            }
        }

        return (short) id;
    }

    private void makeCurrent()
    {
        // setCurrent is called only when another screen is current.
        if (display != null && ClassicControls.getCurrent() != this)
            display.setCurrent((Screen) this);
    }

    private static void clearKeys()
    {
        if (keyHeld != null && keyPressed != null)
        {
            // keyHeld and keyPressed must hold at least keyCount entries.
            for (int i = 0; i < keyCount; i++)
            {
                keyHeld[i] = 0;
                keyPressed[i] = 0;
            }
        }
    }

    private static void closePackStream()
    {
        try
        {
            if (packStream != null)
            {
                try
                {
                    packStream.close();
                }
                catch (Throwable ignored)
                {
                }

                // Both stream fields are cleared even when close throws.
                packStream = null;
                packDataStream = null;
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    private static void closePack()
    {
        closePackStream();
        packName = null;
        packOffsets = null;
    }

    private static void releasePack()
    {
        closePack();

        // Cached data is kept unless cacheMode is 3.
        if (cacheMode == 3)
            cachedData = null;
    }

    private static void closeArchive()
    {
        if (archive != null)
        {
            try
            {
                if (false)
                    throw (CursorException) null;

                Archive.closeAll();
            }
            catch (CursorException ignored)
            {
            }

            archive = null;
        }
    }

    private static void resetClip()
    {
        setClip(0, 0, 240, 320);
    }

    private static void handleScrollInput()
    {
        if (scrollState != -1)
        {
            // Manual scrolling moves by one visible page toward the top or toward scrollLimit.
            if (isScrollUpPressed())
                scrollOffset = GameUtils.approach(scrollOffset, lineHeight * visibleLines, 0);
            else if (isScrollDownPressed())
                scrollOffset = GameUtils.approach(scrollOffset, lineHeight * visibleLines, scrollLimit);
        }
    }

    /** Auto-scroll: wait, scroll to the limit, wait again, then jump back to the top. */
    private static void updateAutoScroll()
    {
        // The delay counts down on every call, including while scrolling, where it is not read.
        scrollDelay--;

        switch (scrollState)
        {
            case 0:
                if (scrollDelay < 0)
                {
                    // Leaving state 0 breaks out, so the first scroll step happens in the same
                    // call.
                    scrollState = 1;
                    break;
                }

                return;

            case 1:
                break;

            case 2:
                if (scrollDelay < 0)
                {
                    // After the pause at the limit, the text jumps back to the top and waits
                    // before scrolling again.
                    scrollState = 0;
                    scrollDelay = 20;
                    scrollOffset = 0;
                }

                return;

            default:
                return;
        }

        if ((scrollOffset = GameUtils.approach(scrollOffset, scrollSpeed, scrollLimit)) == scrollLimit)
        {
            scrollState = 2;
            scrollDelay = 40;
        }
    }

    private static void clearSlotValues()
    {
        for (int i = 0; i < 8; i++)
            slotValues[i] = 0;
    }

    /** Reads the 10-byte resource records and indexes them by type. */
    private static void loadResourceInfo() throws IOException
    {
        int pos = 0;
        InputStream in = AppContext.getResourceAsStream("/ResInfo.bin");
        // 4020 bytes are 402 records of 10 bytes, matching the 402 resource flags used while
        // loading.
        resourceInfo = new byte[4020];
        in.read(resourceInfo);
        in.close();

        int[] typeCounts = new int[27];

        // Byte 0 of a record is its type, below 27. Counting first lets each type's index array be
        // sized exactly.
        for (int i = 0; i < resourceInfo.length; i += 10)
            typeCounts[resourceInfo[i]]++;

        for (; pos < resourceInfo.length; pos += 10)
        {
            byte type = resourceInfo[pos];
            int index = resourceInfo[pos + 1] & 0xff;
            int id = pos / 10;

            if (resourceIndex[type] == null)
                resourceIndex[type] = new short[typeCounts[type]];

            // Byte 1 is the position within the type; it must be unique and below that type's
            // count. The stored value is the record number.
            resourceIndex[type][index] = (short) id;
        }
    }

    private static void loadConditions() throws IOException
    {
        GameUtils.stream = AppContext.getResourceAsStream("/ConditionExpr.bin");
        conditionExprs = new byte[51][];
        // The leading value is skipped.
        GameUtils.readValue();

        for (int i = 0; i < 51; i++)
        {
            int size = GameUtils.readValue();
            conditionExprs[i] = new byte[size];
            GameUtils.readBytes(conditionExprs[i]);
        }

        GameUtils.stream.close();
        GameUtils.stream = null;
    }

    private static void clearCounters()
    {
        for (int i = 0; i < counters.length; i++)
            counters[i] = 0;
    }

    /** Runs one step of the loading sequence. */
    private static void loadStep() throws IOException
    {
        int pos = 0;

        // -2 shows the loading screen first. -1 works out what is needed and starts loading. From
        // 0 up, each call loads the next batch.
        if (loadProgress == -2)
        {
            loadProgress = -1;
            loadTotal = 100;
            repaintLoading();
        }
        else
        {
            if (loadProgress != -1)
            {
                int group = -1;

                // Load up to four resources of the same group per step.
                for (int step = 0; step < 4; step++)
                {
                    if (loadProgress < loadTotal)
                    {
                        // Relies on loadTotal not exceeding the number of set flags; a larger
                        // total would run this scan past the last of the 402 records.
                        while (!resourceNeeded[resourceCursor])
                            resourceCursor++;

                        int record = resourceCursor * 10;
                        // Byte 7 of a record is its group. A batch stops at the first resource of
                        // another group, which then opens the next batch.
                        int resourceGroup = resourceInfo[record + 7] & 0xff;

                        if (group == -1)
                            group = resourceGroup;

                        if (group != resourceGroup)
                            break;

                        loadResource(resourceCursor);
                        loadProgress++;
                        resourceCursor++;
                    }
                    else
                    {
                        loadProgress++;
                    }

                    // Near the end, the batch is cut to one resource per call.
                    if (loadProgress >= loadTotal - 2)
                        break;
                }

                if (loadProgress >= loadTotal)
                {
                    GameUtils.finishLoad();
                    releasePack();
                    GameUtils.loadBuffer = null;
                    loadingDone = true;
                }

                repaintLoading();

                return;
            }

            loadTotal = 0;
            loadProgress = 0;
            resourceCursor = 0;
            resourceNeeded = new boolean[402];
            conditionDone = new boolean[51];

            for (int i = 0; i < 51; i++)
            {
                conditionCounts[i] = 0;
                conditionDone[i] = false;
            }

            for (int i = 0; i < 51; i++)
                evaluateCondition(i);

            for (int i = 0; i < 402; i++)
            {
                // A resource is needed when the condition named by byte 2 of its record counted
                // above zero.
                resourceNeeded[i] = conditionCounts[resourceInfo[i * 10 + 2]] > 0;

                if (resourceNeeded[i])
                    loadTotal++;
            }

            if (!selectionFixed)
                markResourceGroup(selectedVehicle + 157);

            if (counters[0] == 5)
                markResourceGroup(cupIndex + 163);

            // Unneeded resources are unloaded before anything new is loaded.
            for (int i = 0; i < 402; i++)
            {
                if (!resourceNeeded[i])
                    unloadResource(i);
            }

            if (counters[0] == 5)
            {
                // Any exception ends the level setup silently, and the five fixed resources below
                // still load.
                try
                {
                    int race = cupIndex * 5 + raceInCup;

                    // Track 25 uses fixed resources instead of the cup's.
                    if (trackIndex != 25)
                    {
                        requireResource(1, cupPrimary[cupIndex]);
                        requireResource(17, cupSecondary[cupIndex]);
                    }
                    else
                    {
                        race = trackIndex;
                        requireResource(1, 89);
                        requireResource(17, 4);
                    }

                    requireResource(8, race * 5 + 0);
                    requireResource(6, race);
                    requireResource(12, race);
                    Player.prepareRace();

                    // Never pick the same random variant twice in a row.
                    int pick = GameUtils.randomRange(0, 4);

                    // A repeat moves to the next value, wrapping 4 to 0. For example, 2 right
                    // after 2 becomes 3.
                    if (lastRandomPick == pick)
                    {
                        pick++;
                        pick %= 5;
                    }

                    requireResource(21, pick + 1);
                    lastRandomPick = pick;
                    openPack("/45");
                    levelData = readCurrentPackEntry(race);

                    while (pos < levelData.length)
                    {
                        // Each level command is one byte plus six fixed bytes, then its arguments.
                        // Command 230 names its resource in the second argument byte and the
                        // listed commands in the first. Command 234 has a variable length.
                        int command = levelData[pos] & 0xff;
                        int argsPos = pos + 1 + 6;

                        if (command == 230)
                        {
                            requireResource(1, levelData[argsPos + 1]);
                        }
                        else if (command == 203 || command == 204 || command == 207 || command == 202 || command == 233
                                || command == 205 || command == 235 || command == 237 || command == 238 || command == 239
                                || command == 240 || command == 241 || command == 201)
                        {
                            requireResource(1, levelData[argsPos]);
                        }

                        if (command == 234)
                        {
                            pos = argsPos + getVariableLength(levelData, argsPos);
                            continue;
                        }

                        pos = argsPos + getCommandLength(command);
                    }

                    releasePack();
                }
                catch (Exception ignored)
                {
                }
            }

            try
            {
                loadResource(7);
                loadResource(4);
                loadResource(9);
                loadResource(12);
                loadResource(11);
            }
            catch (Exception ignored)
            {
            }

            repaintLoading();
        }
    }

    private static void drawLayers()
    {
        for (int i = 0; i < 8; i++)
            drawLayer(i);
    }

    private static void drawCupTitle()
    {
        drawTextBox(0, 79, 230, 75, 20, 3, 37, 2, getText(cupIndex + 1037), 1, 0);
    }

    private static void switchToMenu()
    {
        setGameState(25);
        setMenuSelection(0);
    }

    private static void resetProgress()
    {
        firstRun = true;
        mappingColumn = 0;
        saveNeeded = true;
        lastResult = -1;
        clearProgress();
    }

    private static void clearProgress()
    {
        for (int i = 0; i < raceResults.length; i++)
            raceResults[i] = -2;

        statPoints = 0;
        statRaces = 0;

        // Only the first cup starts unlocked; its second race is marked -1.
        for (int cup = 0; cup < 6; cup++)
        {
            for (int race = 0; race < 5; race++)
            {
                cupProgress[cup][race][0] = (byte) (cup == 0 ? 1 : 0);
                cupProgress[cup][race][1] = 0;
            }

            // This runs for every cup, so race 1 of each cup holds -1 whatever was set just above.
            cupProgress[cup][1][0] = -1;
        }

        statCups = 0;

        for (int i = 0; i < 5; i++)
        {
            cupUnlocks[i][0] = 1;
            cupUnlocks[i][1] = 0;
        }

        selectedVehicle = 0;
        pendingChoice = -1;
        statStage = 0;
        playTime = 0L;
        statBonus = 0;
        statExtra = 0;
    }
}
