package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

/**
 * This class holds the static state the cinematic script interpreter reads and changes each frame.
 */
public final class Engine extends Camera {
    public static int currentTable;
    public static int flags;
    public static int flagTimer;
    public static int phase;
    public static int statusValue;
    public static MapUnit player, companionActor;
    public static int[][] actorStats;
    public static boolean cinematicDone;
    public static byte[] objectFlags;
    public static short[] activeFlags;
    public static boolean active;
    public static boolean battleStarted;
    public static int[][] monsterRows;
    public static byte[] saveBuffer;
    public static int[][] actionTable;
    public static Actor cinematicActor;
    public static GameObject cameraRig;
    public static byte[][][] cinematicScripts;
    public static int[] layerSizes;
    public static int viewX;
    public static int anchorY;
    public static int viewY;
    public static int delayMs;
    public static int pendingValue;
    public static int scrollTargetX;
    public static int scrollTargetY;
    public static int attackHold;
    public static int scrollSpeedY;
    public static int scrollStep;
    public static int level;
    public static int subLevel;
    public static int fileMode;
    public static int[][] layerTiles;
    public static int cameraLock;
    public static int camX;
    public static int cameraFlags;
    private static int[] scratch2;
    public static int curSlot;
    public static boolean dialogActive;
    public static int[] choiceTargets, choiceResults;
    public static int bitDepth;
    private static int bitLength;
    public static int currentMapIndex;
    public static int farIndex;
    public static short[] actionIcons;
    private static byte[] flagBytes;
    private static byte[][] categoryTable;
    private static int[][] extraTable;
    public static byte[] dataBytes;

    // Checks the current wait condition, then runs one frame of every active cinematic script.
    private static void runCinematicStep()
    {
        // bitDepth is the wait type set by command 73. Type 12 has no check, and every other
        // listed type calls resetCounters() once its condition holds. Types 8 and 9 have no branch
        // here.
        if(bitDepth != 12)
            if(bitDepth == 0)
            {
                if(!hasTarget())
                {
                    // While bit 0x80000 is set, flagTimer enqueues events 1 through 208, one per
                    // frame. It then resets to 0 and clears that bit, so the reset comes on a
                    // later frame.
                    if((flags & 0x80000) != 0)
                    {
                        if(flagTimer < 208)
                        {
                            enqueueEvent(++flagTimer, 0);
                        } else
                        {
                            flagTimer = 0;
                            flags &= 0xfff7ffff;
                        }
                    } else
                    {
                        resetCounters();
                    }
                }
            } else
            if(bitDepth == 1)
            {
                if(!hasPendingAction())
                    resetCounters();
            } else
            if(bitDepth == 2)
            {
                if(!MapUnit.anySlotUsed())
                    resetCounters();
            } else
            if(bitDepth == 3)
            {
                if(cinematicDone)
                    resetCounters();
            } else
            if(bitDepth == 4)
            {
                // A type 4 wait ends when the watched actor has no main part or no saved state.
                if(cinematicActor.mainPart == null || !cinematicActor.mainPart.hasSavedState())
                    resetCounters();
            } else
            if(bitDepth == 10)
            {
                // A type 10 wait ends once cameraRig's sequencer has no active clip.
                if(cameraRig.sequencer.activeClip == null)
                    resetCounters();
            } else
            if(bitDepth == 6)
            {
                // cameraLock is a tick count from command 73. A count of 0 reaches -1 on the first
                // check, so the wait ends at once.
                if(--cameraLock <= 0)
                    resetCounters();
            } else
            if(bitDepth == 7 && scrollTargetX == viewX && scrollTargetY == viewY)
                resetCounters();
        // No script advances while a wait is set. Command 73 sets active mid-frame, but the
        // remaining lists and commands of that frame still run.
        if(active)
            return;
        for(int l = 0; l < layerSizes.length; l++)
        {
            // A negative clock marks script l as not running.
            if(activeFlags[l] < 0)
                continue;
            byte eventLists[][] = cinematicScripts[l];
            // script clock before this frame's tick
            short now = activeFlags[l]++;
            // groupId is mixed into every actor id that commands read through Actor.encodeWith.
            int groupId = Actor.objectIdOf(layerSizes[l]);
            boolean eventListsComplete = true;
            for(int e = 0; e < eventLists.length; e++)
            {
                byte eventList[] = eventLists[e];
                // A list is finished once its cursor leaves fewer than three bytes, which is too
                // few for the header of a record. Each record holds a 2-byte time, a 1-byte
                // command count, then the commands. Byte 0 of the list is its kind.
                if(layerTiles[l][e] >= eventList.length - 2)
                    continue;
                byte kind = eventList[0];
                Actor target = null;
                // Kinds 0 and 1 have no target actor. Kind 2 looks its target up from monsterRows
                // for this list.
                switch(kind)
                {
                default:
                    break;

                case 0: // '\0'
                    target = null;
                    break;

                case 1: // '\001'
                    target = null;
                    break;

                case 2: // '\002'
                    target = findUnit(monsterRows[l][e], true, false);
                    break;
                }
                int start = layerTiles[l][e];
                int currentX = 0;
                int currentY = 0;
                int targetX = 0;
                int targetY = 0;
                int lastTime = -1;
                short timeSent = readUnsignedShort(eventList, start);
                byte cmds = eventList[start + 2];
                int pc = start + 3;
                int cmd = 0;
                // cmds is a signed byte, so a count of 128 or more reads as negative and the
                // record runs no commands.
                for(int i = 0; i < cmds; i++)
                {
                    // The mask makes command bytes from 0x80 up reach cases 128 to 136 instead of
                    // reading as negative.
                    cmd = eventList[pc++] & 0xff;
                    if(cmd >= 0x46)
                    {
                        // len is the command's payload size. Every read offset below must stay
                        // within it.
                        int len = commandLength(cmd);
                        // Commands of 70 and above fire only on the exact tick their record is
                        // stamped with. pc still moves past them by len whether or not they run,
                        // so a record that is not yet due can be walked for its movement commands.
                        if(now == timeSent)
                            switch(cmd)
                            {
                            case 70: // 'F'
                                enqueueEvent(readInt(eventList, pc), readInt(eventList, pc + 4));
                                break;

                            case 71: // 'G'
                            {
                                int dialogId = readInt(eventList, pc);
                                int dlgX = readInt(eventList, pc + 4);
                                int dlgY = readInt(eventList, pc + 8);
                                // The two choice ids are encoded with groupId and turned into
                                // indices.
                                int firstChoiceType = Actor.encodeWith(groupId, readInt(eventList, pc + 12));
                                int secondChoiceType = Actor.encodeWith(groupId, readInt(eventList, pc + 16));
                                dialogActive = true;
                                camX = dialogId;
                                actionIcons[0] = (short)dlgX;
                                actionIcons[1] = (short)dlgY;
                                choiceTargets[0] = indexOfType(firstChoiceType);
                                choiceTargets[1] = indexOfType(secondChoiceType);
                                phase = 3;
                                for(int k = 0; k < 2; k++)
                                    choiceResults[k] = -1;
                                pushLevel(21);
                                break;
                            }

                            case 73: // 'I'
                            {
                                int type = readInt(eventList, pc);
                                int delay = readInt(eventList, pc + 4);
                                active = true;
                                bitDepth = type;
                                // Milliseconds are rounded to ticks at 24 per second, for example
                                // 250 ms gives (6000 + 500) / 1000 = 6. Types 8 and 9 store a
                                // findWorldIndex result instead, and other types leave cameraLock
                                // as it was.
                                if(bitDepth == 6)
                                    cameraLock = (delay * 24 + 500) / 1000;
                                else
                                if(bitDepth == 8 || bitDepth == 9)
                                    cameraLock = findWorldIndex(delay);
                                break;
                            }

                            default:
                                break;

                            case 74: // 'J'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                int delta = readInt(eventList, pc + 4);
                                setActorValueA(null, targetId, delta);
                                break;
                            }

                            case 75: // 'K'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                int delta = readInt(eventList, pc + 4);
                                setActorValueB(null, targetId, delta);
                                break;
                            }

                            case 76: // 'L'
                            {
                                int mapId = readInt(eventList, pc);
                                int returnMap = readInt(eventList, pc + 4);
                                // Every actor's useTarget runs before the save.
                                for(int resetIdx = 0; resetIdx < Actor.actorCount; resetIdx++)
                                    Actor.actors[resetIdx].useTarget();

                                // The snapshot and tables are stored first. mapId and level are
                                // written into saveBuffer before buildSaveData(1) runs.
                                pushSnapshot(curSlot);
                                bitLength |= 1;
                                storeSaveBuffer(flagBytes);
                                saveTable(categoryTable);
                                applyExtraTable(extraTable);
                                saveSettings(dataBytes);
                                setTimerPair(mapId, returnMap);
                                // The byte cast keeps only the low 8 bits, so map 300 is stored as
                                // 44.
                                saveBuffer[0] = (byte)mapId;
                                saveBuffer[2] = (byte)level;
                                buildSaveData(1);
                                break;
                            }

                            case 77: // 'M'
                                bitLength |= 1;
                                break;

                            case 78: // 'N'
                            {
                                int r = readInt(eventList, pc);
                                int g = readInt(eventList, pc + 4);
                                int b = readInt(eventList, pc + 8);
                                int speed = readInt(eventList, pc + 12);
                                // Only the third value goes through the millisecond-to-tick
                                // rounding, for example 500 gives 12. The others are passed
                                // unchanged.
                                setFadeColor(r, g, (b * 24 + 500) / 1000, speed, 0);
                                break;
                            }

                            case 79: // 'O'
                            {
                                // Unlike most commands, the id here is an unsigned 2-byte value,
                                // so the value that follows starts at pc + 2.
                                int targetId = Actor.encodeWith(groupId, readUnsignedShort(eventList, pc));
                                int value = readInt(eventList, pc + 2);
                                MapUnit.setUnitValue(targetId, value);
                                break;
                            }

                            case 80: // 'P'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                int value = readInt(eventList, pc + 4);
                                MapUnit.setUnitField(targetId, value);
                                break;
                            }

                            case 81: // 'Q'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                int tile = readInt(eventList, pc + 4);
                                MapUnit playerUnit = getPlayer(targetId);
                                if(playerUnit != null)
                                {
                                    // visitedTiles is a ring whose indices stay within 0..31. When
                                    // the advanced tail would meet the head the queue counts as
                                    // full, and the tile is dropped without claiming a slot.
                                    int nextQueueIndex = wrapIndex(playerUnit.queueTail + 1, 0, 31);
                                    if(nextQueueIndex != playerUnit.queueHead)
                                    {
                                        playerUnit.visitedTiles[playerUnit.queueTail] = tile;
                                        playerUnit.queueTail = nextQueueIndex;
                                        MapUnit.claimSlot(playerUnit.unitId);
                                    }
                                }
                                break;
                            }

                            case 82: // 'R'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                int tile = Actor.encodeWith(groupId, readInt(eventList, pc + 4));
                                MapUnit playerUnit = getPlayer(targetId);
                                // Tile ids of zero or below are ignored.
                                if(playerUnit != null && tile > 0)
                                {
                                    // Before battle starts, the unit walks to the tile. If moveTo
                                    // returns false, it is marked to stop and given a slot. Once
                                    // battle has started, the unit is placed on the tile instead,
                                    // and for the player the camera snaps to it in the same frame.
                                    if(!battleStarted)
                                    {
                                        int tx = Actor.findQuestNext(tile);
                                        int ty = Actor.findQuestPrev(tile);
                                        int ix = computeTileDistance(tx, ty);
                                        int iy = screenToTile(tx, ty);
                                        playerUnit.targetX = tileToPixelX(ix, iy);
                                        // The target Y comes from computeDepth plus 11.
                                        playerUnit.targetY = computeDepth(ix, iy) + 11;
                                        playerUnit.pathStartX = -1;
                                        playerUnit.pathStartY = -1;
                                        if(!playerUnit.moveTo(playerUnit.targetX, playerUnit.targetY, true))
                                        {
                                            playerUnit.plannedStop = true;
                                            MapUnit.claimSlot(playerUnit.unitId);
                                        }
                                        playerUnit.returning = true;
                                    } else
                                    {
                                        playerUnit.resetPath();
                                        playerUnit.returning = false;
                                        playerUnit.plannedStop = false;
                                        MapUnit.releaseSlot(playerUnit.unitId);
                                        new StringBuffer("CINEMATIC : TeleportActor(").append(targetId)
                                                .append(" , ").append(tile).append(")");
                                        Actor.placeOnTile(targetId, tile);
                                        if(playerUnit.isPlayer())
                                        {
                                            scrollTargetX = Actor.findQuestNext(tile);
                                            scrollTargetY = Actor.findQuestPrev(tile);
                                            attackHold = 0;
                                            scrollSpeedY = 0;
                                            setRedraw(65552, true);
                                            updateCamera();
                                            updateUnits();
                                        }
                                    }
                                }
                                break;
                            }

                            case 83: // 'S'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                int value = readInt(eventList, pc + 4);
                                MapUnit playerUnit = getPlayer(targetId);
                                if(playerUnit != null)
                                    playerUnit.setMode(value, true);
                                break;
                            }

                            case 84: // 'T'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                MapUnit playerUnit = getPlayer(targetId);
                                if(playerUnit != null)
                                {
                                    // The previous mode is restored, then reset to 0.
                                    playerUnit.setMode(playerUnit.prevMode, true);
                                    playerUnit.prevMode = 0;
                                }
                                break;
                            }

                            case 85: // 'U'
                            {
                                int idx = readUnsignedShort(eventList, pc);
                                MapUnit.refreshUnits(idx);
                                break;
                            }

                            case 86: // 'V'
                                MapUnit.clearPending();
                                break;

                            case 87: // 'W'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                MapUnit playerUnit = getPlayer(targetId);
                                if(playerUnit != null)
                                    playerUnit.clearRecords();
                                break;
                            }

                            case 88: // 'X'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                MapUnit playerUnit = getPlayer(targetId);
                                if(playerUnit != null)
                                    playerUnit.resetUnit();
                                break;
                            }

                            case 89: // 'Y'
                            {
                                int flagId = readInt(eventList, pc);
                                clearFlag(flagId);
                                break;
                            }

                            case 90: // 'Z'
                            {
                                int idx = readInt(eventList, pc);
                                int expected = readInt(eventList, pc + 4);
                                // flagBytes holds signed bytes, so an expected value outside
                                // -128..127, such as 200, never matches and the flag is not
                                // cleared.
                                if(expected == flagBytes[idx])
                                    clearFlag(idx);
                                break;
                            }

                            case 91: // '['
                            {
                                int idx = readInt(eventList, pc);
                                // A flag is set to 1 only from 0. Any other value stays as it is.
                                if(flagBytes[idx] == 0)
                                    flagBytes[idx] = 1;
                                break;
                            }

                            case 92: // '\\'
                            {
                                int id = readInt(eventList, pc);
                                refreshSlot(id, true);
                                break;
                            }

                            case 93: // ']'
                            {
                                int targetType = readInt(eventList, pc);
                                int map = readInt(eventList, pc + 4);
                                completeUnitAction(targetType, map);
                                // Positions are cut to shorts and stored at offsets 3 and 5 for
                                // the player and 7 and 9 for the companion. The save then follows
                                // the same order as command 136.
                                writeShort(saveBuffer, 3, (short)player.posX);
                                writeShort(saveBuffer, 5, (short)player.posY);
                                if(companionActor != null)
                                {
                                    writeShort(saveBuffer, 7, (short)companionActor.posX);
                                    writeShort(saveBuffer, 9, (short)companionActor.posY);
                                }
                                pushSnapshot(curSlot);
                                storeSaveBuffer(flagBytes);
                                saveTable(categoryTable);
                                applyExtraTable(extraTable);
                                saveSettings(dataBytes);
                                buildSaveData(1);
                                startSession();
                                break;
                            }

                            case 94: // '^'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                clearTileState(targetId);
                                break;
                            }

                            case 95: // '_'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                MapUnit playerUnit = getPlayer(targetId);
                                playerUnit.changePhase(3);
                                clearTileState(targetId);
                                break;
                            }

                            case 96: // '`'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                setActorValueB(null, targetId, 6);
                                break;
                            }

                            case 97: // 'a'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                int targetValue = readInt(eventList, pc + 4);
                                Actor.placeOnTile(targetId, Actor.stripTag(targetValue));
                                break;
                            }

                            case 98: // 'b'
                                bitLength |= 1;
                                break;

                            case 100: // 'd'
                            {
                                int c = readInt(eventList, pc);
                                int value = readInt(eventList, pc + 4);
                                actorStats[c][4] = value;
                                break;
                            }

                            case 101: // 'e'
                            case 102: // 'f'
                            {
                                int code = Actor.encodeWith(groupId, readInt(eventList, pc));
                                Actor safe = findUnit(code, true, true);
                                if(safe != null)
                                {
                                    // Command 'e' sets bit 0x40 in the template's flags and
                                    // switches the mode on. Command 'f' clears it with 0xffffffbf
                                    // and switches it off.
                                    if(cmd == 101)
                                        objectFlags[safe.templateIndex] |= 0x40;
                                    else
                                        objectFlags[safe.templateIndex] &= 0xffffffbf;
                                    safe.switchMode(cmd == 101);
                                }
                                break;
                            }

                            case 103: // 'g'
                            case 104: // 'h'
                            {
                                // The id goes through stripTag, and a result of -1 skips the
                                // command.
                                int stripped = Actor.stripTag(readInt(eventList, pc));
                                if(stripped != -1)
                                {
                                    Actor safe = findUnit(stripped, true, false);
                                    if(cmd == 103)
                                        objectFlags[safe.templateIndex] |= 0x40;
                                    else
                                        objectFlags[safe.templateIndex] &= 0xffffffbf;
                                    safe.switchMode(cmd == 103);
                                }
                                break;
                            }

                            case 105: // 'i'
                            {
                                int menuId = readInt(eventList, pc);
                                // For an entry whose first column is 0, the current index is kept
                                // in farIndex so command 'j' can play it again. Asking for the
                                // index that is already current does nothing.
                                if(actionTable[menuId][0] == 0)
                                {
                                    if(currentMapIndex == menuId)
                                        break;
                                    farIndex = currentMapIndex;
                                    playSoundFor(currentMapIndex);
                                }
                                playMenuSound(menuId);
                                break;
                            }

                            case 106: // 'j'
                            {
                                int menuId = readInt(eventList, pc);
                                playSoundFor(menuId);
                                // farIndex is played again only if an earlier 'i' stored one,
                                // meaning it is not -1.
                                if(actionTable[menuId][0] == 0 && farIndex != -1)
                                    playMenuSound(farIndex);
                                break;
                            }

                            case 107: // 'k'
                            {
                                int p = readInt(eventList, pc);
                                int table = currentTable;
                                int c = getCellValue(table, p, 4);
                                if(c != 0)
                                {
                                    // If bit 2 of column 4 is set, clearActive runs before the
                                    // column is zeroed. A zero cell is left alone.
                                    if((c & 2) != 0)
                                        clearActive(table, p);
                                    setVcValue(table, p, 4, 0);
                                }
                                break;
                            }

                            case 108: // 'l'
                            {
                                int id = readInt(eventList, pc);
                                playMenuSound(33);
                                markSeen2(currentTable, id);
                                break;
                            }

                            case 109: // 'm'
                            {
                                int id = readInt(eventList, pc);
                                markDone(currentTable, id);
                                break;
                            }

                            case 110: // 'n'
                            {
                                int id = readInt(eventList, pc);
                                clearActive(currentTable, id);
                                break;
                            }

                            case 111: // 'o'
                            {
                                int id = readInt(eventList, pc);
                                int value = readInt(eventList, pc + 4);
                                setVcValue(currentTable, id, 0, value);
                                break;
                            }

                            case 112: // 'p'
                            {
                                int ms = readInt(eventList, pc);
                                // delayMs stores a rounded tick count, not milliseconds, for
                                // example 1000 gives 24.
                                delayMs = (ms * 24 + 500) / 1000;
                                break;
                            }

                            case 113: // 'q'
                            {
                                int code = readInt(eventList, pc);
                                loadEventRecord(code);
                                break;
                            }

                            case 114: // 'r'
                            {
                                int animId = readInt(eventList, pc);
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc + 4));
                                // The sprite is built only for a target id of 0 or more. cameraRig
                                // is replaced, and wait type 10 then watches its sequencer.
                                if(targetId >= 0)
                                    cameraRig = buildSprite(animId, Actor.findQuestNext(targetId), Actor.findQuestPrev(targetId));
                                break;
                            }

                            case 115: // 's'
                            {
                                int animId = readInt(eventList, pc);
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc + 4));
                                MapUnit playerUnit = getPlayer(targetId);
                                cameraRig = buildSprite(animId, playerUnit.posX, playerUnit.posY);
                                break;
                            }

                            case 116: // 't'
                            {
                                int delay = readInt(eventList, pc);
                                // A delay of zero or less is passed on as -1.
                                if(delay > 0)
                                    cameraRig.startTimer(delay);
                                else
                                    cameraRig.startTimer(-1);
                                break;
                            }

                            case 117: // 'u'
                                cameraRig.release();
                                break;

                            case 118: // 'v'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                int skillValue = readInt(eventList, pc + 4);
                                MapUnit playerUnit = getPlayer(targetId);
                                playerUnit.tryUseSkill(skillValue);
                                break;
                            }

                            case 119: // 'w'
                            {
                                // Only before battle starts does this queue the state and make the
                                // unit the actor a type 4 wait watches.
                                if(!battleStarted)
                                {
                                    int id = Actor.encodeWith(groupId, readInt(eventList, pc));
                                    int mode = readInt(eventList, pc + 4);
                                    MapUnit playerUnit = getPlayer(id);
                                    int frame = playerUnit.frameFor(mode);
                                    playerUnit.mainPart.setStateQueued(frame);
                                    cinematicActor = playerUnit;
                                }
                                break;
                            }

                            case 120: // 'x'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                int mode = readInt(eventList, pc + 4);
                                MapUnit playerUnit = getPlayer(targetId);
                                int frame = playerUnit.frameFor(mode);
                                playerUnit.mainPart.switchState(frame, true);
                                playerUnit.mainPart.sequencer.addFlags(0);
                                break;
                            }

                            case 121: // 'y'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                int value = readInt(eventList, pc + 4);
                                MapUnit playerUnit = getPlayer(targetId);
                                playerUnit.setFacing(value);
                                break;
                            }

                            case 122: // 'z'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                getPlayer(targetId).stats[29] = 0;
                                break;
                            }

                            case 123: // '{'
                                bitLength |= 1;
                                // A -1 is written at offset 3 before the save is built and level
                                // 13 is switched to.
                                writeShort(saveBuffer, 3, (short)-1);
                                buildSaveData(1);
                                switchLevel(13);
                                break;

                            case 124: // '|'
                            {
                                int scrollMode = readInt(eventList, pc);
                                computeViewBounds();
                                // 0xfffefff7 clears bits 0x10000 and 0x8, and 0xfdffffef clears
                                // 0x2000000 and 0x10. All four mode bits are therefore off before
                                // mode 0 sets 0x2000010 or mode 1 sets 0x10008. Any other mode
                                // leaves them all off.
                                cameraFlags &= 0xfffefff7;
                                cameraFlags &= 0xfdffffef;
                                cameraFlags &= 0xfffefff7;
                                if(scrollMode == 0)
                                    cameraFlags |= 0x2000010;
                                else
                                if(scrollMode == 1)
                                    cameraFlags |= 0x10008;
                                break;
                            }

                            case 125: // '}'
                                resetUiFlags();
                                break;

                            case 126: // '~'
                            {
                                int tempTarget = Actor.encodeWith(groupId, readInt(eventList, pc));
                                if(tempTarget > 0)
                                {
                                    scrollTargetX = Actor.findQuestNext(tempTarget);
                                    scrollTargetY = Actor.findQuestPrev(tempTarget);
                                    attackHold = 0;
                                    scrollSpeedY = 0;
                                    setRedraw(65552, true);
                                }
                                break;
                            }

                            case 127: // '\177'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                MapUnit playerUnit = getPlayer(targetId);
                                if(playerUnit != null)
                                {
                                    scrollTargetX = playerUnit.posX;
                                    // The scroll target sits 40 pixels above the unit's position.
                                    scrollTargetY = playerUnit.posY - 40;
                                    attackHold = 0;
                                    scrollSpeedY = 0;
                                    setRedraw(65552, true);
                                }
                                break;
                            }

                            case 128: // '\200'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                int duration = readInt(eventList, pc + 4);
                                // Both the id and the duration must be positive, since the
                                // duration is the divisor below.
                                if(targetId > 0 && duration > 0)
                                {
                                    scrollTargetX = Actor.findQuestNext(targetId);
                                    scrollTargetY = Actor.findQuestPrev(targetId);
                                    // The scroll speed is the distance shifted into 8.8 fixed
                                    // point and divided by the duration. Subtraction binds tighter
                                    // than <<, so the difference is shifted. For example, dx 100
                                    // over 50 ticks gives 25600/50 = 512, which is 2 pixels per
                                    // tick.
                                    attackHold = (scrollTargetX - viewX << 8) / duration;
                                    scrollSpeedY = (scrollTargetY - viewY << 8) / duration;
                                }
                                break;
                            }

                            case 129: // '\201'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                int duration = readInt(eventList, pc + 4);
                                MapUnit playerUnit = getPlayer(targetId);
                                if(playerUnit != null && duration > 0)
                                {
                                    scrollTargetX = playerUnit.posX;
                                    scrollTargetY = playerUnit.posY - 40;
                                    attackHold = (scrollTargetX - viewX << 8) / duration;
                                    scrollSpeedY = (scrollTargetY - viewY << 8) / duration;
                                }
                                break;
                            }

                            case 130: // '\202'
                            {
                                // little-endian int assembled inline
                                int low = eventList[pc] & 0xff;
                                int value = (eventList[pc + 1] & 0xff) << 8 | low | (eventList[pc + 2] & 0xff) << 16
                                        | (eventList[pc + 3] & 0xff) << 24;
                                applyEffectValue(value);
                                break;
                            }

                            case 131: // '\203'
                            {
                                int targetType = Actor.encodeWith(groupId, readInt(eventList, pc));
                                int p0 = readInt(eventList, pc + 4);
                                Actor a2 = findUnit(targetType, true, false);
                                a2.customValues[1] = p0;
                                break;
                            }

                            case 132: // '\204'
                            {
                                int idx = readInt(eventList, pc);
                                // dataBytes entries are bytes, so the counter goes from 127 to
                                // -128.
                                dataBytes[idx]++;
                                Actor.fireTrigger(1048, idx);
                                break;
                            }

                            case 133: // '\205'
                            {
                                int targetId = Actor.encodeWith(groupId, readInt(eventList, pc));
                                MapUnit p = getPlayer(targetId);
                                p.changePhase(14);
                                p.clearRecords();
                                p.setAnimState(6);
                                break;
                            }

                            case 134: // '\206'
                            {
                                int type = readInt(eventList, pc);
                                fileMode = type;
                                break;
                            }

                            case 135: // '\207'
                            {
                                int p3 = readInt(eventList, pc);
                                int p1 = readInt(eventList, pc + 4);
                                int p2 = readInt(eventList, pc + 8);
                                int extraType = readInt(eventList, pc + 12);
                                // All 8 scratch2 entries are zeroed before index 1 takes p3.
                                for(int i3 = 0; i3 < 8; i3++)
                                    scratch2[i3] = 0;

                                scratch2[1] = p3;
                                spawnAt(MapUnit.statAt(p3, 11));
                                resetLinks(0);
                                int animIdx = MapUnit.spriteIndex(12, extraType);
                                // A companion is created only if none exists. It is placed at an
                                // offset from the player's position.
                                if(companionActor == null)
                                    companionActor = (MapUnit)createActor(13, p1 + player.posX, p2 + player.posY, animIdx, 6, 3, true);
                                break;
                            }

                            case 136: // '\210'
                                writeShort(saveBuffer, 3, (short)player.posX);
                                writeShort(saveBuffer, 5, (short)player.posY);
                                if(companionActor != null)
                                {
                                    writeShort(saveBuffer, 7, (short)companionActor.posX);
                                    writeShort(saveBuffer, 9, (short)companionActor.posY);
                                }
                                pushSnapshot(curSlot);
                                storeSaveBuffer(flagBytes);
                                saveTable(categoryTable);
                                applyExtraTable(extraTable);
                                saveSettings(dataBytes);
                                buildSaveData(1);
                                startSession();
                                break;
                            }
                        pc += len;
                    } else
                    {
                        switch(cmd)
                        {
                        case 11: // '\013'
                        case 12: // '\f'
                        case 21: // '\025'
                        {
                            currentX = readInt(eventList, pc);
                            currentY = readInt(eventList, pc + 4);
                            pc += 8;
                            // lastTime only takes this record's time while the record is not yet
                            // past. That time is what drives the interpolation after the command
                            // loop.
                            lastTime = now > timeSent ? lastTime : timeSent;
                            if(cmd == 21 && now <= timeSent)
                            {
                                // A coordinate below -1001 is treated as unset and snaps straight
                                // to the command's point.
                                if(target.posX < -1001)
                                    target.posX = currentX;
                                if(target.posY < -1001)
                                    target.posY = currentY;
                                if(cmd == 21)
                                {
                                    // A negative coordinate in command 21 keeps the target's
                                    // current value on that axis.
                                    targetX = currentX >= 0 ? currentX : target.posX;
                                    targetY = currentY >= 0 ? currentY : target.posY;
                                } else
                                {
                                    targetY = currentY;
                                    targetX = currentX;
                                }
                                lastTime = timeSent;
                            }
                            break;
                        }

                        case 13: // '\r'
                            // Command 13 carries 5 bytes that are skipped unread.
                            pc += 5;
                            break;

                        case 22: // '\026'
                            // Once its record is due, this switches the target's state (-1 keeps
                            // it) and makes it the actor a type 4 wait watches.
                            if(timeSent <= now)
                            {
                                int state = readInt(eventList, pc);
                                pc += 4;
                                if(state != -1)
                                    target.mainPart.switchState(state, true);
                                cinematicActor = target;
                            }
                            break;

                        case 23: // '\027'
                        {
                            int mask = readInt(eventList, pc);
                            pc += 4;
                            // Only bit 0 of the mask is tested.
                            if((mask & 1) != 0)
                                target.setHighlight(true);
                            break;
                        }

                        case 24: // '\030'
                        {
                            int mask = readInt(eventList, pc);
                            pc += 4;
                            if((mask & 1) != 0)
                                target.setHighlight(false);
                            break;
                        }
                        }
                    }
                }

                // The cursor moves past a record only once its time has come. A future record is
                // parsed again every tick, so its movement commands can keep interpolating toward
                // it. Each list moves forward at most one record per tick, so a second record with
                // the same time is reached a tick late, and its commands of 70 and above are
                // skipped.
                if(timeSent == now)
                    layerTiles[l][e] = pc;
                else
                if(timeSent < now)
                    layerTiles[l][e] = pc;
                // A single list with records left keeps the whole script alive.
                if(layerTiles[l][e] < eventList.length - 2)
                    eventListsComplete = false;
                // Interpolation covers the (lastTime - now) + 1 ticks that remain, so the value
                // lands exactly on the point at lastTime. For example, a gap of 30 with now 7 and
                // lastTime 9 moves 10, then 10 (20 over 2), then 10 (10 over 1).
                if(lastTime >= 0)
                {
                    if(kind == 1)
                    {
                        if(cmd == 11)
                        {
                            // This offset is applied before the -1 checks below. For command 11, a
                            // raw -1 therefore becomes 119 and does not keep the current view
                            // axis.
                            currentX += 120;
                            currentY += 160;
                        }
                        if(currentX == -1)
                            currentX = viewX;
                        if(currentY == -1)
                            currentY = viewY;
                        // The step is computed in 8.8 fixed point and the fraction is cut off, so
                        // the view moves in whole pixels. For example, a gap of 10 over 3 ticks
                        // gives 2560/3 = 853, then >>8 = 3, then back to 768. The arithmetic shift
                        // rounds negative steps down, so -853 becomes -4 pixels.
                        int tdx = ((currentX - viewX << 8) / ((lastTime - now) + 1) >> 8) << 8;
                        int tdy = ((currentY - viewY << 8) / ((lastTime - now) + 1) >> 8) << 8;
                        scrollViewBy(tdx, tdy);
                    } else
                    if(kind == 2 && target != null)
                    {
                        target.posX += (targetX - target.posX) / ((lastTime - now) + 1);
                        target.posY += (targetY - target.posY) / ((lastTime - now) + 1);
                    }
                }
            }

            // Script state is cleared only when every list is done and no wait was started.
            if(eventListsComplete && !active)
                clearState(l);
        }

    }

}
