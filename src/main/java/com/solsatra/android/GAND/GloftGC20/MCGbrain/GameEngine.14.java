package com.solsatra.android.GAND.GloftGC20.MCGbrain;

import java.util.Vector;
import port.midp.media.ManagedPlayer;
import port.midp.media.Player2;
import port.midp.media.controls.VolumeControl;
import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;

public final class GameEngine extends GameCanvas implements android.support.v4.content.d, Runnable
{
    private static byte dataBytesA[][];
    private static boolean soundOn;
    private static int keysDown;
    private static int keyHoldTime;
    private static int repeatTimer;
    public static String labels[];
    private static int prevKeys;
    public static SpriteSheetRenderer sprites[];
    private static Object resources[];
    private static byte resourceTable[];
    private static int tileStrip[];
    private static Player2 effectSprites[];
    private static VolumeControl renderer;
    public static int levelIndex;
    public static int phase;
    public static int answerState;
    public static int screenMode;
    public static int subMode;
    public static int tableRow;
    public static int cursorOffset;
    public static int gameType;
    public static int frameIndex;
    public static boolean repeatingBackground;
    private static int targetValue;
    private static int inputValue;
    private static int maxDigits;
    private static int digitCount;
    public static long frameDelta;
    public static long animTime;
    public static SpritePool actors;
    public static SpritePool slots;
    public static long roundTimer;
    public static int gridWs[][];
    public static int targetItem;
    private static ActorSprite ballSprite;
    private static String titleText;
    private static boolean drawEnabled;
    private static int secondPanelY;
    private static int scrollY;
    private static int sequence[];
    private static int hiddenIndex;
    private static String stepLabels[];
    private static byte mapData[];
    private static int mapOffsets[];
    private static byte mapBlock[];
    private static int mapNodes[][];
    private static int pathOrder[];
    private static int stopCount;
    private static int visitedCount;
    private static int lastMapIndex;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int mapTop;
    private static int mapBottom;
    private static int goalNode;
    private static int moveCount;
    private static int sequenceTable[][];
    private static int pressedKey;
    static CanvasPainter canvas = null;
    private static int theme;
    private static boolean hintShown;
    public static int roundTime;
    public static int revealStep;
    public static int roundLimit;
    private static int revealCounter;
    private static int pathStep;
    public static long animFrame;
    private static int cardTable[][];
    private static int cardIds[];
    private static int tickCounters[];
    private static int roundTicks;
    private static byte saveData[];

    // Builds a five-number sequence for the current level and picks the entry to hide.
    private static void setupSequencePuzzle()
    {
        revealCounter = 0;
        sequence = new int[5];
        if (sequenceTable[levelIndex][3] == 0) {
            hiddenIndex = 0;
        } else {
            hiddenIndex = 4;
        }
        stepLabels = new String[4];
        int kind = sequenceTable[levelIndex][2];
        int start = Toolkit.randomInt(sequenceTable[levelIndex][1], sequenceTable[levelIndex][0]);
        int step;
        switch (Math.abs(kind)) {
            case 1:
                if (levelIndex < 11) {
                    step = Toolkit.randomRange(1, 5);
                } else if (levelIndex < 27) {
                    step = Toolkit.randomRange(5, 15);
                } else {
                    step = Toolkit.randomRange(10, 30);
                }
                sequence[0] = start;
                for (int k = 1; k < 5; k++) {
                    sequence[k] = sequence[k - 1] + step;
                }
                if (kind == -1) {
                    reverseHistory();
                }
                break;
            case 2:
                step = Toolkit.randomInt(2, 3);
                sequence[0] = start;
                for (int k = 1; k < 5; k++) {
                    sequence[k] = sequence[k - 1] * step;
                }
                if (kind == -2) {
                    reverseHistory();
                }
                break;
            case 3:
                {
                    int growth;
                    if (levelIndex < 66) {
                        step = Toolkit.randomInt(2, 5);
                        growth = Toolkit.randomInt(2, 5);
                    } else {
                        step = Toolkit.randomInt(4, 10);
                        growth = Toolkit.randomInt(3, 7);
                    }
                    sequence[0] = start;
                    if (kind == 3) {
                        for (int k = 1; k < 5; k++) {
                            sequence[k] = sequence[k - 1] + step + (k - 1) * growth;
                        }
                    } else if (kind == -3) {
                        for (int k = 1; k < 5; k++) {
                            sequence[k] = sequence[k - 1] - step - (k - 1) * growth;
                        }
                    }
                    break;
                }
            case 4:
                {
                    int growth;
                    if (levelIndex < 66) {
                        step = Toolkit.randomInt(2, 5);
                        growth = Toolkit.randomInt(2, 5);
                    } else {
                        step = Toolkit.randomInt(4, 10);
                        growth = Toolkit.randomInt(3, 7);
                    }
                    sequence[0] = start;
                    if (kind == 4) {
                        for (int k = 1; k < 5; k++) {
                            sequence[k] = sequence[k - 1] + step - (k - 1) * growth;
                        }
                    } else if (kind == -4) {
                        for (int k = 1; k < 5; k++) {
                            sequence[k] = sequence[k - 1] - step + (k - 1) * growth;
                        }
                    }
                    break;
                }
            case 5:
                {
                    step = Toolkit.randomInt(2, 3);
                    int offset = Toolkit.randomInt(2, 20);
                    sequence[0] = start;
                    for (int k = 1; k < 5; k++) {
                        sequence[k] = sequence[k - 1] * step + offset;
                    }
                    break;
                }
            default:
                step = 0;
                break;
        }
        if (Math.abs(kind) == 2) {
            if (kind == 2) {
                for (int k = 0; k < 4; k++) {
                    stepLabels[k] = "*" + step;
                }
            } else {
                for (int k = 0; k < 4; k++) {
                    stepLabels[k] = "/" + step;
                }
            }
        } else {
            for (int k = 0; k < 4; k++) {
                String sign = "+";
                if (sequence[k + 1] - sequence[k] < 0) {
                    sign = "";
                }
                stepLabels[k] = sign + (sequence[k + 1] - sequence[k]);
            }
        }
        targetValue = sequence[hiddenIndex];
        titleText = labels[523];
        resetTimer();
    }

    private static void drawSequencePuzzle()
    {
        drawTitle();
        drawHud();
        drawTimer();
        if (drawEnabled) {
            sprites[90].alpha = 191;
            sprites[90].paintFrame(canvas, 0, 120, 185, 0);
            sprites[90].alpha = 255;
            sprites[90].paintFrame(canvas, 1, 120, 185, 0);
            if (revealCounter < 25) {
                revealCounter++;
            }
            // Numbers appear one by one, every five frames.
            int textX = 36;
            for (int k = 0; k < 5; k++) {
                if (k * 5 <= revealCounter) {
                    if (hiddenIndex == k) {
                        if (digitCount != 0) {
                            if (digitCount >= maxDigits && answerState != 1 && answerState == -1) {
                                measureText(labels[524] + targetValue, 120, 210, 4121);
                            }
                            if (answerState == -1 && answerState == -1) {}
                        }
                    } else {
                        measureText(String.valueOf(sequence[k]), textX, 150, 12304);
                    }
                    textX += 42;
                }
            }
            hintShown = false;
            drawLabel(labels[523], 60);
            int inputX = hiddenIndex * 42 + 36;
            cursorOffset = 0;
            int color = 3;
            if (answerState == 1) {
                color = 1;
            } else if (answerState == -1) {
                color = 2;
            }
            if (digitCount != 0) {
                measureText(String.valueOf(inputValue), inputX, 150, color | 0x3010);
            }
            // Blinking input cursor while more digits may be typed.
            if (tickCounters[frameIndex] % 10 < 5 && digitCount < maxDigits) {
                measureText("_", inputX + cursorOffset / 2, 150, color | 0x3000);
            }
            if (digitCount != 0) {
                drawHeaderBar(-1, 6);
            }
            drawAnimFrame(10, 1, 0L, 100, 260);
            drawAnimFrame(10, 2, 0L, 120, 260);
            drawAnimFrame(10, 3, 0L, 140, 260);
            drawAnimFrame(10, 4, 0L, 100, 275);
            drawAnimFrame(10, 5, 0L, 120, 275);
            drawAnimFrame(10, 6, 0L, 140, 275);
            drawAnimFrame(10, 7, 0L, 100, 290);
            drawAnimFrame(10, 8, 0L, 120, 290);
            drawAnimFrame(10, 9, 0L, 140, 290);
            drawAnimFrame(10, 10, 0L, 120, 305);
            if (pressedKey == 0) {
                drawAnimFrame(10, 20, 0L, 120, 305);
            } else if (pressedKey == 1) {
                drawAnimFrame(10, 11, 0L, 100, 260);
            } else if (pressedKey == 2) {
                drawAnimFrame(10, 12, 0L, 120, 260);
            } else if (pressedKey == 3) {
                drawAnimFrame(10, 13, 0L, 140, 260);
            } else if (pressedKey == 4) {
                drawAnimFrame(10, 14, 0L, 100, 275);
            } else if (pressedKey == 5) {
                drawAnimFrame(10, 15, 0L, 120, 275);
            } else if (pressedKey == 6) {
                drawAnimFrame(10, 16, 0L, 140, 275);
            } else if (pressedKey == 7) {
                drawAnimFrame(10, 17, 0L, 100, 290);
            } else if (pressedKey == 8) {
                drawAnimFrame(10, 18, 0L, 120, 290);
            } else if (pressedKey == 9) {
                drawAnimFrame(10, 19, 0L, 140, 290);
            }
        }
    }

    private static void loadMapPuzzle()
    {
        mapData = (byte[]) resources[0];
        Toolkit.setStream(mapData);
        mapOffsets = new int[Toolkit.readInt()];
        for (int i = 0; i < mapOffsets.length; i++) {
            mapOffsets[i] = Toolkit.readInt();
        }
        lastMapIndex = -1;
        setupMapRound();
    }

    private static void setupMapRound()
    {
        goalNode = 0;
        int first = levelIndex / 10 * 15;
        int last = first + 14;
        int mapIndex;
        // Never pick the same map twice in a row.
        do {
            mapIndex = Toolkit.randomRange(first, last);
        } while (mapIndex == lastMapIndex);
        lastMapIndex = mapIndex;
        mapBlock = extractBlock(mapOffsets, mapData, mapIndex);
        // Each node takes 14 bytes: seven 16-bit values.
        mapNodes = new int[mapBlock.length / 14][10];
        Vector<int[]> stops = new Vector<>();
        stopCount = 0;
        visitedCount = 0;
        pathStep = 0;
        moveCount = 0;
        mapTop = 320;
        int offset = 0;
        for (int node = 0; node < mapNodes.length; node++) {
            mapNodes[node][9] = readShort(mapBlock, offset);
            offset += 2;
            mapNodes[node][2] = readShort(mapBlock, offset);
            offset += 2;
            mapNodes[node][3] = readShort(mapBlock, offset) + 50;
            offset += 2;
            mapNodes[node][4] = readShort(mapBlock, offset);
            if (mapNodes[node][4] == 1) {
                goalNode = node;
            }
            offset += 2;
            mapNodes[node][0] = 1;
            mapNodes[node][5] = readShort(mapBlock, offset);
            if (mapNodes[node][5] == 2) {
                mapNodes[node][1] = 4;
                mapBottom = mapNodes[node][3] - 35;
            } else {
                mapNodes[node][1] = Toolkit.randomInt(0, 3);
                if (mapNodes[node][5] == 1 && mapNodes[node][3] < mapTop) {
                    mapTop = mapNodes[node][3];
                }
            }
            offset += 2;
            if (mapNodes[node][5] == 2) {
                // Keep the stops sorted by their x position.
                int position;
                for (position = 0; position < stops.size(); position++) {
                    int stop[] = stops.elementAt(position);
                    if (mapNodes[node][2] < stop[1]) {
                        break;
                    }
                }
                stops.insertElementAt(new int[]{node, mapNodes[node][2]}, position);
            }
            if (mapNodes[node][5] == 1) {
                stopCount++;
            }
            mapNodes[node][6] = readShort(mapBlock, offset);
            offset += 2;
            mapNodes[node][7] = readShort(mapBlock, offset);
            mapNodes[node][8] = 0;
            offset += 2;
        }
        pathOrder = new int[stops.size()];
        for (int i = 0; i < pathOrder.length; i++) {
            pathOrder[i] = stops.elementAt(i)[0];
        }
        phase = 0;
        mapTop -= 50;
        viewWidth = Toolkit.randomInt(40, 80);
        viewHeight = (mapBottom - mapTop) / 2 + 10;
        viewX = 30;
        viewY = mapTop;
        roundTimer = 0L;
        pathStep = getLevelBonus(pathOrder.length);
    }

    private static void drawMapPuzzle()
    {
        drawTitle();
        drawHud();
        drawTimer();
        if (drawEnabled) {
            drawLabel(labels[525], 50);
            switch (phase) {
                case 0:
                case 1:
                    if ((screenMode == 2 || screenMode == 1 && subMode == 1) && phase == 0) {
                        canvas.setClip(viewX, viewY, viewWidth, viewHeight);
                    }
                    for (int i = 0; i < mapNodes.length; i++) {
                        if (mapNodes[i][0] != 0) {
                            sprites[56].setPalette(mapNodes[i][1]);
                            if (mapNodes[i][5] == 2) {
                                drawSprite(56, mapNodes[i][8] + 18, mapNodes[i][2], mapNodes[i][3]);
                            } else {
                                drawSprite(56, mapNodes[i][8], mapNodes[i][2], mapNodes[i][3]);
                            }
                            if (mapNodes[i][5] == 1) {
                                if (mapNodes[i][8] == 0) {
                                    drawAnimFrame(56, 2, animTime, mapNodes[i][2], mapNodes[i][3]);
                                } else {
                                    drawAnimFrame(56, 3, animTime, mapNodes[i][2], mapNodes[i][3]);
                                }
                            }
                        }
                    }
                    if ((screenMode == 2 || screenMode == 1 && subMode == 1) && phase == 0) {
                        canvas.setClip(0, mapBottom + 15, 240, 320 - mapBottom);
                        for (int i = 0; i < mapNodes.length; i++) {
                            if (mapNodes[i][0] != 0) {
                                sprites[56].setPalette(mapNodes[i][1]);
                                if (mapNodes[i][5] == 2) {
                                    drawSprite(56, mapNodes[i][8] + 18, mapNodes[i][2], mapNodes[i][3]);
                                } else {
                                    drawSprite(56, mapNodes[i][8], mapNodes[i][2], mapNodes[i][3]);
                                }
                                if (mapNodes[i][5] == 1) {
                                    if (mapNodes[i][8] == 0) {
                                        drawAnimFrame(56, 2, animTime, mapNodes[i][2], mapNodes[i][3]);
                                    } else {
                                        drawAnimFrame(56, 3, animTime, mapNodes[i][2], mapNodes[i][3]);
                                    }
                                }
                            }
                        }
                        canvas.setClip(0, 0, 240, 320);
                        // Cover the map around the visible window.
                        if (viewY > mapTop) {
                            drawImageStrip(tileStrip, 30, mapTop, 180, viewY - mapTop);
                        }
                        if (viewX > 30) {
                            drawImageStrip(tileStrip, 30, viewY, viewX - 30, viewHeight);
                        }
                        if (viewX + viewWidth < 210) {
                            drawImageStrip(tileStrip, viewX + viewWidth, viewY, 210 - (viewX + viewWidth), viewHeight);
                        }
                        if (viewY + viewHeight < mapBottom) {
                            drawImageStrip(tileStrip, 30, viewY + viewHeight, 180, mapBottom - (viewY + viewHeight));
                        }
                        drawImageStrip(tileStrip, 15, mapTop - 15, 210, 15);
                        drawImageStrip(tileStrip, 15, mapBottom, 210, 15);
                        drawImageStrip(tileStrip, 15, mapTop, 15, mapBottom - mapTop);
                        drawImageStrip(tileStrip, 210, mapTop, 15, mapBottom - mapTop);
                        canvas.setColor(0);
                        canvas.drawLine(15, mapTop - 15, 225, mapTop - 15);
                        canvas.drawLine(15, mapBottom + 15, 225, mapBottom + 15);
                        canvas.drawLine(15, mapTop - 15, 15, mapBottom + 15);
                        canvas.drawLine(225, mapTop - 15, 225, mapBottom + 15);
                    }
                    if (answerState == -1) {
                        drawAnimFrame(102, 28, 0L, mapNodes[goalNode][2], mapNodes[goalNode][3]);
                    }
                    sprites[56].setPalette(0);
                    if (phase == 0) {
                        drawAnimFrame(56, 4, animTime, mapNodes[pathOrder[pathStep]][2], mapNodes[pathOrder[pathStep]][3]);
                        break;
                    }
                    drawAnimFrame(56, 1, animFrame, mapNodes[pathOrder[pathStep]][2], mapNodes[pathOrder[pathStep]][3]);
                    if (animFrame < sprites[56].getFrameCount(1) - 1) {
                        animFrame += 1L;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // True on a fresh press, and again every 500 ms once the key has been held past 500 ms.
    private static boolean isKeyTriggered(int key)
    {
        boolean triggered = true;
        if (isKeyPressed(key)) {
            repeatTimer = 500;
        } else if (!(hasFlag(key) && keyHoldTime > 500)) {
            triggered = false;
        } else if (repeatTimer <= 0) {
            repeatTimer = 500;
        } else {
            repeatTimer = (int) (repeatTimer - frameDelta);
            triggered = false;
        }
        return triggered;
    }

    private static boolean isKeyPressed(int key)
    {
        return (prevKeys & key) == 0 && (keysDown & key) != 0;
    }

    // Each resource table entry is 9 bytes: the resource type, then its slot.
    private static void unloadResource(int entry)
    {
        int offset = entry * 9;
        byte type = resourceTable[offset];
        byte slot = resourceTable[offset + 1];
        switch (type) {
            case 0:
                if (sprites[slot] != null) {
                    sprites[slot].modules = null;
                    sprites[slot].animations = null;
                    sprites[slot].frames = null;
                    sprites[slot].images = null;
                }
                sprites[slot] = null;
                break;
            case 7:
                resources[slot] = null;
                break;
            case 9:
                stopSoundThread(slot);
                if (effectSprites[slot] != null) {
                    effectSprites[slot].close();
                    effectSprites[slot] = null;
                }
                break;
            case 11:
                dataBytesA = null;
                break;
            default:
                break;
        }
        Thread.yield();
    }

    // Rows below 5 hold pairs, the others triples.
    private static int lookupTableValue(int id)
    {
        int row = id / 5;
        int column = id % 5;
        int stride = row < 5 ? 2 : 3;
        return cardTable[row][stride * column + 1];
    }

    private static void drawScrollingScene()
    {
        GameEngine.canvas.setClip(0, 0, 240, 320);
        int tileY = Toolkit.fromFixed(33570816 - scrollY) % 32 - 32;
        do {
            sprites[45].paintFrame(GameEngine.canvas, 2, 120, tileY, 0);
            tileY += 32;
            repeatingBackground = true;
        } while (tileY < 320);
        repeatingBackground = false;
        int panelY = toScreenUnits(33570816);
        if (panelY < 346) {
            sprites[45].paintFrame(GameEngine.canvas, theme == 2 ? 7
                    : theme == 1 ? 5
                    : theme == 3 ? 9
                    : theme == 4 ? 17 : theme == 5 ? 3 : theme == 10 ? 15 : theme == 12 ? 11 : theme == 11 ? 19 : theme == 6 ? 13 : 0,
                    120, panelY, 0);
        }
        int lowerY = toScreenUnits(secondPanelY) + 46;
        if (lowerY < 346 && phase == 5) {
            sprites[45].paintFrame(GameEngine.canvas, theme == 2 ? 8
                    : theme == 1 ? 6
                    : theme == 3 ? 10
                    : theme == 4 ? 18 : theme == 5 ? 4 : theme == 10 ? 16 : theme == 12 ? 12 : theme == 11 ? 20 : theme == 6 ? 14 : 1,
                    120, lowerY, 0);
        }
        if (drawEnabled) {
            ballSprite.paint();
            if (gameType == 11) {
                // Stack the actors above and below the ball, column by column.
                int above[] = new int[5];
                int below[] = new int[5];
                int remaining = 3;
                for (int k = 0; k < actors.members.size(); k++) {
                    ActorSprite actor = (ActorSprite) actors.members.elementAt(k);
                    int column = (actor.posX - 56) / 32;
                    if (actor.posY < ballSprite.posY) {
                        actor.posY = ballSprite.posY - Toolkit.toFixed((above[column] << 5) + 50);
                        above[column]++;
                    } else {
                        actor.posY = ballSprite.posY + Toolkit.toFixed(below[column] * 40 + 40);
                        below[column]++;
                        remaining--;
                        if (remaining < 0) {
                            break;
                        }
                    }
                }
            }
            if (phase != 0 && gameType != 7) {
                actors.paint();
            } else {
                for (int row = 0; row <= 3; row++) {
                    for (int column = -2; column <= 2; column++) {
                        if (row != 0 || column != 0) {
                            drawAnimFrame(44, 3, tickCounters[frameIndex], (column << 5) + 120, toScreenUnits(33570816) + row * 40);
                        }
                    }
                }
            }
            GameEngine.canvas.setClip(0, 0, 240, 320);
        }
    }

    private static void findCardRow(int index)
    {
        int cardId = cardIds[index << 1];
        for (int row = 0; row < 5; row++) {
            for (int k = 0; k < cardTable[row].length / 2; k++) {
                if (cardId == cardTable[row][k << 1]) {
                    tableRow = row;
                    return;
                }
            }
        }
        for (int row = 5; row < 7; row++) {
            for (int k = 0; k < cardTable[row].length / 3; k++) {
                if (cardId == cardTable[row][k * 3]) {
                    tableRow = cardTable[row][k * 3 + 2];
                    return;
                }
            }
        }
    }

    private static void saveTheme()
    {
        try {
            saveData[690] = (byte) theme;
            persistState(true);
        } catch (Exception ignored) {}
    }

    // Waits for the player to be realized, then sets full volume on the music player.
    private static void prepareVolume(int index)
    {
        try {
            Player2 player = effectSprites[index];
            if (effectSprites[index] != null) {
                if (player.getState() == 100) {
                    while (player.getState() != 200) {
                        Thread.yield();
                    }
                }
                if (index == getMenuKind() && (renderer = (VolumeControl) ((ManagedPlayer) effectSprites[index]).getControl("VolumeControl")) != null) {
                    renderer.setLevel(100);
                }
            }
        } catch (Exception ignored) {}
    }

    private static void createSlots()
    {
        if (levelIndex < 33) {
            slots = new SpritePool(5, 2, 0);
            slots.place(0, Toolkit.toFixed(40), Toolkit.toFixed(160), 512);
            slots.place(1, Toolkit.toFixed(200), Toolkit.toFixed(160), 2048);
        } else if (levelIndex < 66) {
            slots = new SpritePool(5, 3, 0);
            slots.place(0, Toolkit.toFixed(40), Toolkit.toFixed(235), 512);
            slots.place(1, Toolkit.toFixed(200), Toolkit.toFixed(235), 2048);
            slots.place(2, Toolkit.toFixed(120), Toolkit.toFixed(135), 130);
        } else {
            slots = new SpritePool(5, 4, 0);
            slots.place(0, Toolkit.toFixed(40), Toolkit.toFixed(200), 512);
            slots.place(1, Toolkit.toFixed(200), Toolkit.toFixed(200), 2048);
            slots.place(2, Toolkit.toFixed(120), Toolkit.toFixed(135), 130);
            slots.place(3, Toolkit.toFixed(120), Toolkit.toFixed(265), 8192);
        }
    }

    private static boolean isPlaying(int index)
    {
        return effectSprites[index] != null && effectSprites[index].getState() == 400;
    }

    private static void setupSortRound()
    {
        actors.reset();
        targetItem = Toolkit.randomInt(0, gridWs[levelIndex][2] - 1);
        int usedKinds[] = new int[4];
        int usedSlots[] = new int[slots.members.size()];
        ActorSprite.slotCounts = new int[4];
        roundTime = gridWs[levelIndex][3];
        for (int k = 0; k < gridWs[levelIndex][2]; k++) {
            int slot;
            do {
                slot = Toolkit.randomInt(0, slots.members.size() - 1);
            } while (usedSlots[slot] == 1);
            usedSlots[slot] = 1;
            int kind;
            do {
                kind = Toolkit.randomInt(0, 3);
            } while (usedKinds[kind] > 0);
            usedKinds[kind] = 1;
            if (targetItem == k) {
                actors.place(kind, slot, k, 1);
            } else {
                actors.place(kind, slot, k, 0);
            }
        }
        roundLimit = gridWs[levelIndex][4];
        phase = 2;
        revealStep = 0;
    }

    private static void stepForward(int value)
    {
        if (soundOn) {
            startWorker(value, 1);
        }
    }

    private static void drawSortRound()
    {
        drawTitle();
        drawHud();
        drawTimer();
        if (drawEnabled) {
            switch (phase) {
                case 2:
                    actors.paint();
                    slots.paint();
                    drawLabel(labels[509], 60);
                    break;
                case 3:
                    {
                        int frame = ((ActorSprite) actors.members.elementAt(targetItem)).frame;
                        slots.paint();
                        drawDialog(labels[510], labels[511], 3, 60, 101, frame, false, 40, 20, 10, true);
                        break;
                    }
                case 4:
                    {
                        int frame = ((ActorSprite) actors.members.elementAt(targetItem)).frame;
                        drawDialog(labels[510], labels[511], 3, 60, 101, frame, false, 40, 20, 10, true);
                        slots.paint();
                        if (revealStep >= 0) {
                            int slot = ((ActorSprite) actors.members.elementAt(targetItem)).slot;
                            ActorSprite slotSprite = (ActorSprite) slots.members.elementAt(slot);
                            int rightX = Toolkit.fromFixed(slotSprite.posX) + 30;
                            // Slot 1 lays its actors out to the left, the others to the right.
                            int drawX = slot == 1 ? Toolkit.fromFixed(slotSprite.posX) - 30 : rightX;
                            for (int k = 0; k < actors.members.size(); k++) {
                                ActorSprite actor = (ActorSprite) actors.members.elementAt(k);
                                if (actor.slot == slot) {
                                    drawAnimFrame(101, actor.frame, animTime, drawX, Toolkit.fromFixed(actor.posY));
                                    if (slot == 1) {
                                        drawX -= 30;
                                    } else {
                                        drawX += 30;
                                    }
                                }
                            }
                        }
                        break;
                    }
                default:
                    break;
            }
            if (phase == 4 && roundTicks > 15) {
                endRound();
            }
        }
    }

    private static void stepBack(int value)
    {
        if (soundOn) {
            startWorker(value, -1);
        }
    }
}
