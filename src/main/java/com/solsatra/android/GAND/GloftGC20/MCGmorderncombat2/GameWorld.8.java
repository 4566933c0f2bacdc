package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.CanvasPainter;

// Main game canvas: level loading and reset, text and HUD drawing, sound channel selection
// and the per-frame update and paint.
public final class GameWorld extends GameCanvas
{

    public static ScriptTrack activeDialog;
    static Sprite bgmPlayer;
    static Sprite ambientPlayer;
    static Sprite bossSprite;
    static Sprite effectPlayer;
    public static Sprite sprites[];
    public static Sprite gaugeAnim;
    public static SpriteSheet digitFonts[];
    static Actor currentEntity;
    static Player2 player;
    static Actor attachment;
    static Actor carriedUnit;
    public static CombatAi cameraController;
    public static SpeechBubble auxTarget;
    public static Actor cameraFocus;
    public static Actor npcEntityB;
    public static Actor holdEntity;
    public static Sprite effectAnimB;
    public static Sprite backdropLayer;
    public static SpriteSheet spriteSheets[];
    public static int animTimerA;
    public static int modeFlags;
    public static short[] frameOffsets;
    public static int lastKey;
    public static int currentKey;
    public static byte saveBuffer[];
    static byte cachedData[];
    public static int comboCount;
    public static int elapsedMs;
    public static int nextScreen;
    public static int screenMode;
    public static int subState;
    public static int optionCount;
    public static int[] clipBounds;
    private static byte levelBytes[];
    private static byte levelData[];
    public static int cursorIndex;
    public static int animFrame2;
    public static boolean stateChanged;
    public static int fadeDirection;
    static int busyFlags;
    static int heldKeysNew;
    static int heldKeys;
    static int dangerLevel;
    static int holdFrames;
    static int ammoReserve;
    public static boolean abortRequested;
    public static long elapsedTime;
    public static boolean pendingAction;
    public static boolean canFire;
    static int[] activeWeapons;
    static int hudAlpha;
    static int attempts;
    public static boolean finishedStage;
    public static boolean active;
    private static int loadStep;
    public static byte[][][] frameData;
    static int[] popupFrames;
    static int[] popupValues;
    static int[] popupY;
    static int[] popupAlpha;
    static int[] popupHold;
    static int[] popupTimer;
    public static int y;
    public static int aimIndex = 0;
    public static int cameraY2 = -1;
    public static int bottomPanelState = -1;
    public static boolean drawBorder = false;
    private static int SOFTKEY_MAP[] = {
        303, 106, 73, 45, 79, 80, 82
    };
    private static int ACTION_MAP[] = {
        107, 108, 79, 80, 71, 84
    };
    static boolean isPending;
    static boolean levelLoaded;
    public static boolean gameOver2;
    public static int x;
    static int selectedOption;
    static int optionScroll;
    public static int blinkTimer;
    public static int currentLevel;
    public static final int levelIds2[];
    private static String levelNames[];
    public static int cameraX;
    public static int cameraY;
    private static int dragStartX;
    private static int dragStartY;
    private static int dragStartTime;
    public static int baseState;
    public static int medkitCount;
    public static Actor activeEntities[];
    public static int offsetXTiles;
    public static int offsetYTiles;
    public static int activeCount;
    public static Actor activeUnits[];
    public static int effectCount;
    public static Actor effectPool[];
    public static int actorCount;
    public static Actor actors[];
    public static Sprite bannerAnim;
    static int focusIndex;
    public static int energyUsage;
    public static int maxEnergy;
    public static int energyStart;
    public static boolean energyFull;
    public static boolean hasRetry;
    public static int energy;
    public static int energyReserve;
    public static String dialogLines[];
    static int targetIndex;
    static int[] counters;
    static int bufferD[];
    static int[] bufferA;
    static int maxLives;
    public static int[] bonusSlots;
    public static boolean hintShown;
    public static int gameTime;
    public static int spawnX;
    public static int spawnY;
    public static int clipColor;
    public static int clipOffset;
    static int[] cursorIndexes;
    static int soundCooldown;
    public static boolean hudEnabled;
    static String pendingText;

    private static void initLevel(boolean flag)
    {
        int i;
        if(flag)
        {
            gameOver2 = true;
        }
        levelBytes = null;
        // Each level owns two name entries, and the odd one is loaded here, so level 3 reads
        // levelNames[7].
        int j = currentLevel << 1;
        j++;
        GameCanvas.loadSource(levelNames[j]);
        levelBytes = GameCanvas.decodeChunk(2);
        GameCanvas.resetSource();
        clearObjects();
        resetGame(false);
        if(activeDialog != null)
        {
            activeDialog.stop();
        }
        activeDialog = null;
        // Level ids 0, 2, 3 and 4 send (200, -5) and (201, 50). Id 1 sends (200, -8) and (201,
        // -5). Other ids send nothing.
        switch(levelIds2[currentLevel])
        {
        case 0: // '\0'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
            i = 1;
            break;

        default:
            i = 0;
            break;
        }
        if(i != 0)
        {
            sendCommand(200, -5);
            sendCommand(201, 50);
        } else
        if(levelIds2[currentLevel] == 1)
        {
            sendCommand(200, -8);
            sendCommand(201, -5);
        }
        // A fresh start, or a save that fails hasValidData, rebuilds the save buffer and loads
        // every actor from level data. Otherwise actors are rebuilt from the save.
        if(flag || !hasValidData())
        {
            allocSaveBuffer();
            loadLevels(levelData);
            sortItemsByX(0);
            if(player != null)
            {
                Player2.viewBounds[0] = 0;
                Player2.viewBounds[1] = 0;
                Player2.viewBounds[2] = clipBounds[2];
                Player2.viewBounds[3] = clipBounds[3];
                setState(0);
            }
        } else
        {
            if(hasValidData() && levelData != null)
            {
                // Save layout: camera at 0 and 2, slot count at 4, player record from 6,
                // then 16-byte actor slots from offset 46.
                cameraX = GameCanvas.readShortAt(saveBuffer, 0);
                cameraY = GameCanvas.readShortAt(saveBuffer, 2);
                short i1 = GameCanvas.readShortAt(saveBuffer, 4);
                int k1 = 0;
                while(k1 < levelData.length)
                {
                    int word0 = levelData[k1++] & 0xff;
                    short aword[] = new short[word0];
                    for(int l1 = 0; l1 < word0; l1++)
                    {
                        // Level records are a count byte followed by that many little-endian
                        // shorts, so the bytes 0x34, 0x12 give 0x1234. aword[0] is passed to
                        // Actor.create as the type, and aword[1] is the id matched against the
                        // save.
                        aword[l1] = (short)(levelData[k1] & 0xff | (levelData[k1 + 1] & 0xff) << 8);
                        k1 += 2;
                    }

                    short word1 = aword[1];
                    if(word1 == GameCanvas.readShortAt(saveBuffer, 6))
                    {
                        Actor actor1 = Actor.create(aword[0], aword);
                        player = (Player2)actor1;
                        Player2.viewBounds[0] = 0;
                        Player2.viewBounds[1] = 0;
                        Player2.viewBounds[2] = clipBounds[2];
                        Player2.viewBounds[3] = clipBounds[3];
                        player.attrs[9] = GameCanvas.readShortAt(saveBuffer, 24);
                        player.attrs[10] = GameCanvas.readShortAt(saveBuffer, 26);
                        player.attrs[11] = GameCanvas.readShortAt(saveBuffer, 28);
                        player.optionCount = GameCanvas.readShortAt(saveBuffer, 22);
                        player.attrs[16] = GameCanvas.readShortAt(saveBuffer, 30);
                        player.attrs[17] = GameCanvas.readShortAt(saveBuffer, 32);
                        player.attrs[18] = GameCanvas.readShortAt(saveBuffer, 34);
                        player.getFirstBitmap = GameCanvas.readShortAt(saveBuffer, 36);
                        player.attrs[19] = GameCanvas.readShortAt(saveBuffer, 38);
                        // The save stores whole units, and actors keep positions shifted left by
                        // 8, so a saved x of 10 becomes 2560.
                        actor1.posX2 = GameCanvas.readShortAt(saveBuffer, 8) << 8;
                        actor1.posY2 = GameCanvas.readShortAt(saveBuffer, 10) << 8;
                        actor1.state = GameCanvas.readShortAt(saveBuffer, 14);
                        actor1.flags = GameCanvas.readIntAt(saveBuffer, 16);
                        short l = GameCanvas.readShortAt(saveBuffer, 20);
                        short i2 = GameCanvas.readShortAt(saveBuffer, 12);
                        if(actor1.kind >= 0 && actor1.kind < 100 && !Actor.isRangedType(actor1.kind))
                        {
                            actor1.setAction(i2, l);
                        }
                    }
                    // Restore the first saved slot matching this actor, if any
                    for(int l = 0; l < i1; l++)
                    {
                        // Each saved actor slot is 16 bytes from offset 46, so slot 2 starts at 46
                        // + 32 = 78. Within a slot: id at +0, x at +2, y at +4, action at +6,
                        // state at +8, an int of flags at +10, and the action argument at +14.
                        int j1 = 46 + (l << 4);
                        if(word1 != GameCanvas.readShortAt(saveBuffer, j1))
                        {
                            continue;
                        }
                        Actor actor1 = Actor.create(aword[0], aword);
                        // A kind-0 actor takes no slot data; the player record is restored above
                        // from the header instead.
                        if(actor1.kind == 0)
                        {
                            break;
                        }
                        // A kind-8 actor whose attrs[0] is 0 becomes the camera controller.
                        // Otherwise, when attrs[6] is not -1, the actor restarts its script track
                        // and keeps its level-data position and state.
                        if(actor1.kind == 8)
                        {
                            if(actor1.attrs[0] == 0)
                            {
                                cameraController = (CombatAi)actor1;
                                cameraController.flags |= 4;
                            } else
                            if(actor1.attrs[6] != -1)
                            {
                                actor1.effect = null;
                                actor1.effect = new ScriptTrack();
                                int k2 = ScriptTrack.indexOfId(actor1.attrs[6]);
                                actor1.effect.load(k2, null);
                                actor1.effect.resume();
                                break;
                            }
                        }
                        // Kind 13 keeps the position, state and flags from level data.
                        if(actor1.kind != 13)
                        {
                            actor1.posX2 = GameCanvas.readShortAt(saveBuffer, j1 + 2) << 8;
                            actor1.posY2 = GameCanvas.readShortAt(saveBuffer, j1 + 4) << 8;
                            actor1.state = GameCanvas.readShortAt(saveBuffer, j1 + 8);
                            actor1.flags = GameCanvas.readIntAt(saveBuffer, j1 + 10);
                        }
                        if(actor1.kind == 8 && actor1.attrs[0] == 0)
                        {
                            cameraController = (CombatAi)actor1;
                            // A controller saved in state 4 is brought back in state 0.
                            if(cameraController.state == 4)
                            {
                                cameraController.state = 0;
                            }
                        }
                        short k = GameCanvas.readShortAt(saveBuffer, j1 + 14);
                        short j3 = GameCanvas.readShortAt(saveBuffer, j1 + 6);
                        // Kind 30, kinds outside 0-99 and ranged types are left in their default
                        // action.
                        if(actor1.kind != 30 && actor1.kind >= 0 && actor1.kind < 100 && !Actor.isRangedType(actor1.kind))
                        {
                            actor1.setAction(j3, k);
                        }
                        break;
                    }
                }

                sortItemsByX(0);
                setState(0);
            }
            Player2 player1 = player;
            // When attrs[16] is 1, the player is switched to sheet 0 while keeping its current
            // animation, then attached to the truck.
            if(player1.attrs[16] == 1)
            {
                int anim = player1.sprite.currentAnim;
                player1.sprite.setSheet(spriteSheets[0]);
                player1.sprite.setAnim(anim, -1);
                player1.attachToTruck();
            }
        }
        // A fresh start clears all counters, while each reload from the save adds one to
        // counters[2].
        if(flag)
        {
            clearCounters();
        } else
        {
            counters[2]++;
        }
        pendingText = null;
    }

    private static void allocSaveBuffer()
    {
        if(saveBuffer != null)
        {
            saveBuffer = null;
        }
        // 16046 = 46 header bytes + 1000 slots of 16 bytes. Every byte starts as 0xFF, so a slot
        // or field that was never written holds all-ones rather than zero.
        saveBuffer = new byte[16046];
        for(int i = 0; i < saveBuffer.length; i++)
        {
            saveBuffer[i] = -1;
        }
    }

    static Actor findActorById(int i)
    {
        if(i < 0)
        {
            return null;
        }
        for(int j = 0; j < actorCount; j++)
        {
            if(actors[j].debugId == i)
            {
                return actors[j];
            }
        }

        return null;
    }

    // Binary search over the active units, sorted by id; entries with id -1 are treated as too large
    static Actor findSortedActorById(int i)
    {
        if(i < 0)
        {
            return null;
        }
        int j = 0;
        // The search never looks past index i. With distinct non-negative ids kept in ascending
        // order, id 5 cannot sit beyond index 5. A -1 entry always moves the search to the left
        // half.
        int k = Math.min(activeCount - 1, i);
        while(j <= k)
        {
            int l = (j + k) / 2;
            int i1 = activeUnits[l].debugId;
            if(i1 != -1 && i1 <= i)
            {
                if(i1 < i)
                {
                    j = l + 1;
                    continue;
                }
                return activeUnits[l];
            }
            k = l - 1;
        }

        return null;
    }

    public static void setPendingEvent(int i, int j, int k)
    {
        // Only the first event is kept until dragStartX is reset to zero or below.
        if(dragStartX <= 0)
        {
            dragStartY = i;
            dragStartTime = j;
            dragStartX = k;
        }
    }

    public static int updateEnergy(int i, int j, int k, int l)
    {
        if(energyFull)
        {
            energyStart = 50;
            maxEnergy = 100;
            energyUsage = energyStart;
            energyFull = false;
        }
        // Each call drains 1, or gains a net 14 while the flag is held. From 50, four held calls
        // reach 106, which is clamped to 100 and returns 1. Reaching full sets energyFull, so the
        // next call restarts at 50.
        energyUsage--;
        if(hasFlagALow(0x4020))
        {
            energyUsage += 15;
        }
        if(energyUsage >= maxEnergy)
        {
            energyUsage = maxEnergy;
            energyFull = true;
            return 1;
        }
        if(energyUsage <= 0)
        {
            energyUsage = 0;
            return 0;
        } else
        {
            return 2;
        }
    }

    public static void showHint(int i, int j)
    {
        showPageWithFx(i, j, 0x20, false, true, false, false);
    }

    public static void spawnSprites(int i, int j)
    {
        player.canFire = false;
        if(sprites != null || sprites != null && sprites.length < maxLives)
        {
            sprites = null;
        }
        sprites = new Sprite[maxLives];
        for(int k = 0; k < maxLives; k++)
        {
            loadStep = GameCanvas.randomInRange(0, 9);
            // Odd results are lowered by one, so slots hold even values only. A 7 becomes 6, which
            // plays animation 100.
            if(loadStep % 2 != 0)
            {
                loadStep--;
            }
            bonusSlots[k] = loadStep;
            gameTime = 0;
            spawnX = i;
            spawnY = j;
            hintShown = true;
            sprites[k] = new Sprite(spriteSheets[8], i, j);
            sprites[k].setAnim(bonusSlots[k] + 94, -1);
        }

    }

    private static void resetGame(boolean flag)
    {
        // Must run before player is nulled below.
        if(player != null && player.isPending)
        {
            player.setDying();
        }
        Player2.hintShown = false;
        Player2.hintTimer = 0;
        backdropLayer = null;
        resetStreams();
        effectAnimB = null;
        focusIndex = -1;
        hasRetry = true;
        energyFull = true;
        offsetYTiles = 0;
        offsetXTiles = 0;
        player = null;
        cameraController = null;
        currentEntity = null;
        attachment = null;
        carriedUnit = null;
        targetIndex = -1;
        maxLives = 3;
        npcEntityB = null;
        holdEntity = null;
        cameraFocus = null;
        bannerAnim = null;
        effectCount = 0;
        bufferA = null;
        bufferD = null;
        bgmPlayer = null;
        ambientPlayer = null;
        gaugeAnim = null;
        bossSprite = null;
        effectPlayer = null;
        energy = 0;
        energyReserve = 0;
        clipColor = 0xffffff;
        clipOffset = 0;
        if(auxTarget != null)
        {
            auxTarget.release();
            SpeechBubble.clearSprites();
            auxTarget = null;
        }
        aimIndex = 0;
        baseState = 0;
        CombatAi.chasing = false;
        Actor.elapsedTime = 0;
        energy = 0;
        resetBuffer();
        resetMenu();
        resetScores();
        resetFlags();
        clearLevelState();
        levelLoaded = false;
        Actor.clearActive();
        // The clearing loops assume the pools hold at least 200, 450 and 30 entries.
        if(effectPool != null)
        {
            for(int i = 0; i < 200; i++)
            {
                if(effectPool[i] != null)
                {
                    effectPool[i] = null;
                }
            }
        }

        actorCount = 0;
        if(actors != null)
        {
            for(int j = 0; j < 450; j++)
            {
                if(actors[j] != null)
                {
                    actors[j] = null;
                }
            }
        }

        medkitCount = 0;
        if(activeEntities != null)
        {
            for(int k = 0; k < 30; k++)
            {
                if(activeEntities[k] != null)
                {
                    activeEntities[k] = null;
                }
            }
        }

        cameraX = 0;
        cameraY = 0;
        Actor.phase = 0;
        // Only a full reset drops frame data and the dialog reference.
        if(flag)
        {
            frameData = null;
            frameOffsets = null;
            activeDialog = null;
        }
        resetZoom();
    }

    private static void drawScorePopups(CanvasPainter canvaspainter)
    {
        for(int i = 0; i < popupFrames.length; i++)
        {
            if(popupFrames[i] != -1)
            {
                SpriteSheet sheet = spriteSheets[16];
                sheet.paintFrame(canvaspainter, popupFrames[i], 0, 170, popupY[i], 0);
                digitFonts[5].setState(0);
                // Alpha climbs by 10 up to 160, holds there while popupHold counts down, then
                // falls by 10, never going below 100.
                if(popupAlpha[i] < 160 && popupHold[i] > 0)
                {
                    popupAlpha[i] += 10;
                }
                if(popupAlpha[i] >= 160)
                {
                    popupHold[i]--;
                }
                if(popupHold[i] <= 0)
                {
                    popupAlpha[i] -= 10;
                }
                if(popupAlpha[i] < 100)
                {
                    popupAlpha[i] = 100;
                }
                SpriteSheet font = digitFonts[5];
                String s = (new StringBuffer(" + ")).append(popupValues[i]).toString();
                int textX = sheet.getModuleWidth(sheet.getFrameModule(popupFrames[i], 0)) / 2 + 170;
                int textY = popupY[i];
                int alpha = popupAlpha[i];
                GameCanvas.beginBlend(13);
                GameCanvas.setBlendAlpha(alpha);
                font.alpha = (alpha * 255) / 100;
                font.drawString(canvaspainter, s, textX, textY, 36, true);
                GameCanvas.endBlend(13);
                font.alpha = -1;
                // Starting from y 120, a popup rises 6 per frame for 10 frames to 60, then lingers
                // 12 frames before its slot is freed.
                if(popupY[i] > 60)
                {
                    popupY[i] -= 6;
                } else
                {
                    popupTimer[i]--;
                }
                if(popupTimer[i] <= 0)
                {
                    popupFrames[i] = -1;
                }
            } else
            {
                // A free slot is re-armed each frame so that it is ready when a frame is assigned.
                // Slot 9 alone starts with a value of 0.
                popupY[i] = 120;
                popupTimer[i] = 12;
                popupHold[i] = 5;
                if(i == 9)
                {
                    popupValues[i] = 0;
                } else
                {
                    popupValues[i] = 1;
                }
            }
        }
    }

    private static void loadTexts(String s, int i)
    {
        GameCanvas.loadSource(s);
        GameCanvas.openChunk(i);
        dialogLines = null;
        int j = GameCanvas.readInt();
        (new StringBuffer()).append("textCount=").append(j);
        dialogLines = new String[j];
        int ai[] = new int[j];
        for(int k = 0; k < j; k++)
        {
            ai[k] = GameCanvas.readInt();
        }

        // The offsets are cumulative end positions, so the last one is the blob length. With
        // offsets 5 and 12, string 0 is bytes 0-4 and string 1 is bytes 5-11.
        byte abyte0[] = new byte[ai[j - 1]];
        GameCanvas.readChunk(abyte0, 0, ai[j - 1]);
        GameCanvas.resetSource();
        for(int l = 0; l < j; l++)
        {
            try
            {
                if(l == 0)
                {
                    dialogLines[l] = new String(abyte0, 0, ai[l], "UTF-8");
                } else
                {
                    dialogLines[l] = new String(abyte0, ai[l - 1], ai[l] - ai[l - 1], "UTF-8");
                }
            }
            catch(Exception exception)
            {
                // A decode failure stops the loop, and every later entry stays null.
                break;
            }
        }

    }

    private static void drawBanners(CanvasPainter canvaspainter)
    {
        for(int i = 0; i < effectCount; i++)
        {
            Actor actor = effectPool[i];
            if(actor.label == null)
            {
                continue;
            }
            actor.keyBounds[3]--;
            if(actor.keyBounds[3] <= 0)
            {
                actor.label = null;
                continue;
            }
            int j;
            // The leader line points away from the nearer screen edge. With posX 200, posY 300 and
            // keyBounds[1] of 8, it runs from (180, 240) to (160, 220), then across to (120, 220).
            // The text always starts at the left end.
            if(actor.posX > 120)
            {
                j = -1;
            } else
            {
                j = 1;
            }
            int k = actor.posX + j * 20;
            int l = actor.posY - 60;
            int i1 = k + j * 20;
            int j1 = l - 20;
            int k1 = i1 + j * actor.keyBounds[1] * 5;
            canvaspainter.setColor(0x25af9a);
            canvaspainter.drawLine(k, l, i1, j1);
            canvaspainter.drawLine(i1, j1, k1, j1);
            int l1 = j1 - 5;
            if(j == -1)
            {
                i1 = k1;
            }
            // One more character is revealed every keyBounds[5] + 1 frames, and a random capital
            // letter trails the revealed part. keyBounds[2] must not exceed the label length.
            actor.keyBounds[4]++;
            if(actor.keyBounds[4] > actor.keyBounds[5])
            {
                actor.keyBounds[2]++;
                actor.keyBounds[4] = 0;
            }
            String s;
            if(actor.keyBounds[2] < actor.keyBounds[1])
            {
                s = (new StringBuffer()).append(actor.label.substring(0, actor.keyBounds[2])).append((char)(65 + GameCanvas.randomInRange(0, 25))).toString();
            } else
            {
                s = actor.label;
            }
            digitFonts[6].setState(3);
            digitFonts[6].drawText(canvaspainter, s, i1, l1, 36);
        }

    }

    private static void drawSubtitle(CanvasPainter canvaspainter)
    {
        if(pendingText != null)
        {
            // activeWeapons[2] counts revealed characters, one per frame, up to activeWeapons[1].
            // After that, activeWeapons[4] fades the full text by 3 per frame as a percentage of
            // alpha.
            activeWeapons[2]++;
            String s;
            if(activeWeapons[2] < activeWeapons[1])
            {
                s = (new StringBuffer()).append(pendingText.substring(0, activeWeapons[2])).append((char)(65 + GameCanvas.randomInRange(0, 25))).toString();
            } else
            {
                s = pendingText;
                activeWeapons[4] -= 3;
                if(activeWeapons[4] - 3 <= 0)
                {
                    pendingText = null;
                }
                digitFonts[5].setPaletteAlpha(0, (activeWeapons[4] * 255) / 100);
            }
            digitFonts[5].setState(0);
            digitFonts[5].drawText(canvaspainter, s, 20, 230, 20);
            // The palette alpha is restored so that later text drawn with this font is not faded.
            digitFonts[5].setPaletteAlpha(0, 255);
        }
    }

    private static boolean updateFade(boolean flag)
    {
        // A pending outcome with no fade running starts a fade-out. The method returns true only
        // on the frame a fade ends.
        if(optionCount != 0 && fadeDirection == 0)
        {
            fadeDirection = -1;
        }
        if(fadeDirection > 0)
        {
            elapsedTime += GameCanvas.frameTimeMs;
            active = true;
            if(elapsedTime > 300L)
            {
                elapsedTime = 300L;
                fadeDirection = 0;
                return true;
            }
        } else
        if(fadeDirection < 0)
        {
            elapsedTime -= GameCanvas.frameTimeMs;
            active = true;
            if(elapsedTime <= 0L)
            {
                elapsedTime = 0L;
                fadeDirection = 0;
                // Once a fade-out completes: 4 moves to nextScreen, 1 moves to state 4, and 2 and
                // 3 set or clear finishedStage and start fading back in.
                if(optionCount == 4)
                {
                    setNextState(nextScreen);
                } else
                if(optionCount == 1)
                {
                    setNextState(4);
                } else
                if(optionCount == 2)
                {
                    finishedStage = true;
                    fadeDirection = 1;
                } else
                if(optionCount == 3)
                {
                    finishedStage = false;
                    fadeDirection = 1;
                }
                optionCount = 0;
                return true;
            }
        }
        return false;
    }

    // Sounds 0-8, 37 and 38 use channel 0 by priority; the rest take a free channel 1 or 2
    private static void playSound(int i, int j)
    {
        if(i < 0 || i >= 43)
        {
            return;
        }
        if(!hudEnabled)
        {
            return;
        }
        int k = -1;
        boolean flag = i >= 0 && i < 9 || i == 37 || i == 38;
        if(flag)
        {
            // A true result means channel 0 is in use. The new sound then replaces the playing one
            // only if its cachedData value is strictly lower. An equal or higher value, or the
            // same id, leaves the channel alone.
            if(isSupported(0))
            {
                int k1 = Sprite.getPlayingSound(0);
                if(i == k1)
                {
                    (new StringBuffer()).append("same sound is playing now... + sound ID ").append(i);
                    k = -1;
                } else
                if(cachedData[i] >= cachedData[k1])
                {
                    k = -1;
                } else
                {
                    k = 0;
                }
            } else
            {
                k = 0;
            }
        } else
        {
            int i1 = 0;
            boolean alreadyPlaying = false;
            // k ends on the last free channel among 1 and 2. A channel already playing this id
            // blocks the sound entirely.
            for(int l = 0; l < 2; l++)
            {
                int i2 = l + 1;
                if(isSupported(i2))
                {
                    if(i == Sprite.getPlayingSound(i2))
                    {
                        (new StringBuffer()).append("same sound maybe playing now... + sound ID ").append(i);
                        k = -1;
                        alreadyPlaying = true;
                        break;
                    }
                } else
                {
                    i1++;
                    k = i2;
                }
            }

            if(!alreadyPlaying)
            {
                // When both channels are free, prefer the channel that last played this id.
                if(i1 > 1)
                {
                    for(int j1 = 0; j1 < 2; j1++)
                    {
                        if(cursorIndexes[j1] == i)
                        {
                            k = j1 + 1;
                        }
                    }

                }
                if(k == -1)
                {
                    k = -1;
                }
            }
        }
        // Sounds for which isState12 holds are rate-limited: after one plays, others of that group
        // are dropped for 20 ticks.
        if(k != -1 && (!isState12(i) || soundCooldown <= 0))
        {
            Sprite.stopSound(k);
            if(isState12(i))
            {
                soundCooldown = 20;
            }
            Sprite.playSound(k, i, j, 100, cachedData[i]);
            if(k != 0)
            {
                cursorIndexes[k - 1] = i;
            }
        }
    }

    @Override
    protected final void addHeldKeys(int i)
    {
        // A press marks the key as new, as seen this tick, and as held.
        heldKeysNew |= flagBits(i);
        dangerLevel |= heldKeysNew;
        heldKeys |= heldKeysNew;
    }

    @Override
    protected final void removeHeldKeys(int i)
    {
        // Releases collect in ammoReserve so that onTick can drop presses that were also released
        // within the same tick.
        ammoReserve |= flagBits(i);
        heldKeys &= ~ammoReserve;
    }

    @Override
    public final void onTick()
    {
        blinkTimer++;
        // The old state receives message 3 before currentKey moves to cursorIndex. The new state
        // then receives message 0 with its frame and time counters at zero.
        if(stateChanged)
        {
            handleMessage(3);
            stateChanged = false;
            abortRequested = true;
            lastKey = currentKey;
            currentKey = cursorIndex;
            cursorIndex = -1;
        }
        if(abortRequested)
        {
            abortRequested = false;
            animFrame2 = 0;
            elapsedMs = 0;
            handleMessage(0);
        }
        if(busyFlags != 0)
        {
            hudAlpha = busyFlags;
            attempts = 0;
        }
        attempts++;
        // holdFrames becomes 0 on the tick the held set changes and counts up while the same keys
        // stay down.
        if(dangerLevel != heldKeys)
        {
            holdFrames = -1;
        }
        if(dangerLevel != 0)
        {
            holdFrames++;
        }
        dangerLevel = heldKeys;
        // busyFlags holds keys first pressed this tick and not also released. hudAlpha latches the
        // last nonzero set, and attempts counts the ticks since.
        busyFlags = heldKeysNew & ~ammoReserve;
        heldKeys &= ~ammoReserve;
        heldKeysNew = 0;
        ammoReserve = 0;
        if(finishedStage)
        {
            if(comboCount == 1 && hasFlagA(0x3050))
            {
                notifyHint(21, 1);
                active = true;
                if(hasFlagA(0x1010))
                {
                    animTimerA = 1;
                } else
                {
                    animTimerA = 0;
                }
            }
            if(hasFlagA(0xc020))
            {
                notifyHint(20, 1);
                optionCount = 3;
                pendingAction = true;
            }
            if(comboCount == 1 && canFire && hasFlagA(0x10000))
            {
                notifyHint(19, 1);
                isPending = false;
                optionCount = 3;
            }
            updateFade(true);
            // The update message is sent only after the fade has cleared finishedStage.
            if(!finishedStage)
            {
                handleMessage(1);
            }
        } else
        {
            handleMessage(1);
        }
        animFrame2++;
        elapsedMs += GameCanvas.frameTimeMs;
        Sprite.onTick();
        if(soundCooldown > 0)
        {
            soundCooldown--;
        }
    }

    @Override
    final void drawFrame()
    {
        if(finishedStage)
        {
            // While finishedStage is set, a frame is drawn only when something changed or a frame
            // is ready. The selection is overridden for the overlay, then restored from the values
            // saved before.
            if(active || GameCanvas.frameReady)
            {
                handleMessage(2);
                int i = cameraY2;
                int j = bottomPanelState;
                boolean flag = drawBorder;
                if(comboCount == 1)
                {
                    if(canFire)
                    {
                        setSelection(2, 0, flag);
                    } else
                    {
                        setSelection(-1, 0, flag);
                    }
                } else
                {
                    setSelection(-1, 1, flag);
                }
                drawOverlay();
                setSelection(j, i, flag);
                active = true;
            }
        } else
        {
            handleMessage(2);
            drawOverlay();
            active = true;
        }
    }

    @Override
    public final void onHide()
    {
        super.onHide();
        handleMessage(5);
    }

    @Override
    public final void onShow()
    {
        super.onShow();
        handleMessage(4);
        // These states get hint 0 again when the canvas is shown.
        switch(currentKey)
        {
        case 3: // '\003'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 15: // '\017'
        case 18: // '\022'
            notifyHint(0, 0);
            return;
        }
    }
}
