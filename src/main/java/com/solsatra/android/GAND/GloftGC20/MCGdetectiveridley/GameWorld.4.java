package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import app.obrora.CanvasPainter;
import app.obrora.ui.GameCanvas;
import java.io.IOException;
import java.io.InputStream;

public final class GameWorld extends GameCanvas implements FrameListener, Runnable {

	static int worldState;
	public static int idSearchSpan;
	public static int gameMode;
	public static TileMapRenderer tileMap;
	public static Sprite[] sprites;
	public static int targetIndex;
	public static GameActor[] entities;
	public static GameActor ch_etype;
	public static GameActor cam_ObjType;
	public static int subState;
	public static int targetScrollX;
	public static int scrollSpeedX;
	public static int currentLayer;
	public static int currentType;
	public static int levelPhase;
	public static short[] cinematicIds;
	public static short[] cinematicLengths;
	public static short[] cinematicPositions;
	public static byte[] cinematicStates;
	public static int pendingAction;
	public static int levelIndex;
	public static int nextLevel;
	public static int waitCounter;
	public static int bounceDelay;
	public static int cinematicFlagMask;
	public static int entityCount;
	public static int scrollX;
	public static int scrollY;
	public static int targetScrollY;
	public static int scrollSpeedY;
	public static int cameraMode;
	public static int bounceTargetX;
	public static int bounceTargetY;
	public static String currentLabel;
	static boolean restoringSave;
	public static boolean soundEnabled;
	public static boolean levelOption;
	public static boolean entitiesRegistered;
	public static boolean overlayActive;
	public static boolean cinematicsLoaded;
	public static boolean snapCamera;
	public static boolean cameraLocked;
	public static byte[][][] cinematicTracks;
	private static int maxScrollX;
	private static int maxScrollY;
	public static boolean levelStarting;
	public static boolean levelReady;
	public static int levelId;
	public static int levelEntry;
	public static int labelHeight;
	public static CanvasPainter painter = null;
	private static int[][] dataTables;
	public static int selectedItem;
	public static boolean selectionActive;
	public static int[] counters;
	public static int[] savedEntityStates;
	private static int marqueeOffset;
	private static int marqueeDirection;
	static boolean dialogActive;
	static boolean promptActive;
	static boolean transitionActive;

    static void resetSelection() {
        // -1 means no item is selected.
        selectedItem = -1;
        selectionActive = false;
    }

    public static void showMessage(int id, String text) {
        sprites[140].setText(text, null);
        int j = Sprite.getFirstHeight();
        if (j > 168) {
            // Text is wider than the panel: scroll it back and forth
            j -= 168;
            if (marqueeDirection == 0) {
                marqueeOffset--;
            }
            if (marqueeDirection == 1) {
                marqueeOffset++;
            }
            int k = -marqueeOffset;
            // The offset swings between -(10 + overflow) and 6. For example, a 200-pixel text
            // overflows by 32, so the offset runs down to -43 and then back up to 6.
            if (k > 10 + j && marqueeDirection == 0) {
                marqueeDirection = 1;
            }
            if (marqueeOffset > 5 && marqueeDirection == 1) {
                marqueeDirection = 0;
            }
            fillPanel(36, 298, 168, 34);
            runSpriteAction(140, id, text, 36 + marqueeOffset, 306, 0);
            fillPanel(0, 0, 240, 320);
        } else {
            // Text that fits is drawn centred at x 120 with anchor 1.
            runSpriteAction(140, id, text, 120, 306, 1);
        }
    }

    private static void loadEntities(byte[] data) {
        // The count and layers are reset first, so the entity table is refilled from slot 0 on
        // every load and must have room for every record.
        GameWorld.entityCount = 0;
        GameActor.removeAllLayers();
        int i = 0;
        while (i < data.length) {
            // A record starts with its field count, followed by that many 2-byte fields; fields[0]
            // is the entity type.
            int j = data[i];
            int fields[] = new int[j];
            i++;
            for (int k = 0; k < j; k++) {
                // Fields are little-endian and sign-extended to 16 bits: bytes 0x34 0x00 give 52,
                // and bytes 0xFF 0xFF give -1.
                fields[k] = (short) ((data[i++] & 0xff) + (data[i++] << 8));
            }

            GameActor ridley_entity;
            switch (fields[0]) {
                case 54:
                    // Type 54 picks its create variant from fields[5]: 3 for the values 0, 39 or
                    // 45, 2 plus flag 16 for 60, and 0 for anything else.
                    if (fields[5] == 0 || fields[5] == 39 || fields[5] == 45) {
                        ridley_entity = GameActor.create(54, 3, fields);
                    } else if (fields[5] == 60) {
                        ridley_entity = GameActor.create(54, 2, fields);
                        ridley_entity.addFlag(16);
                    } else {
                        ridley_entity = GameActor.create(fields[0], 0, fields);
                    }
                    break;

                case 92:
                case 93:
                case 95:
                case 96:
                case 101:
                case 102:
                case 104:
                case 107:
                case 108:
                    ridley_entity = GameActor.create(fields[0], 0, fields);
                    break;

                case 103:
                case 105:
                case 106:
                    ridley_entity = GameActor.create(fields[0], 2, fields);
                    break;

                case 110:
                    ridley_entity = GameActor.create(fields[0], 4, fields);
                    break;

                default:
                    ridley_entity = GameActor.create(fields[0], 1, fields);
                    if (fields[0] == 53 && ridley_entity.anim.index == 36) {
                        ridley_entity.anim.setLayer(sprites[109]);
                        ridley_entity.anim.selectFrame(0, 1);
                        ridley_entity.addFlag(1 << 12);
                        ridley_entity.addFlag(1 << 2);
                        ridley_entity.timer = 0;
                    }
                    break;
            }
            entities[GameWorld.entityCount++] = ridley_entity;
            // Only entities on layers 1 or 2, plus the listed type and animation combinations,
            // take their state from the save; all others keep the values from the level data.
            if (restoringSave && (ridley_entity.layer == 1 || ridley_entity.layer == 2 || ridley_entity.type == 54 && (ridley_entity.anim.index == 45 || ridley_entity.anim.index == 46) || ridley_entity.type == 96 && (ridley_entity.anim.index == 8 || ridley_entity.anim.index == 10 || ridley_entity.anim.index == 11) || ridley_entity.type == 110)) {
                // Saved states are stored five ints per entity: id, flags, x, y, frame
                for (int l = 0; l < savedEntityStates.length; l += 5) {
                    // Only the first record with a matching groupId is applied.
                    if (savedEntityStates[l] == ridley_entity.groupId) {
                        // A flags value of 32768 marks the entity as removed, so it is dropped
                        // instead of restored.
                        if (savedEntityStates[l + 1] == 32768) {
                            removeEntity(ridley_entity);
                            break;
                        }
                        ridley_entity.flags = savedEntityStates[l + 1];
                        ridley_entity.posX = savedEntityStates[l + 2];
                        ridley_entity.posY = savedEntityStates[l + 3];
                        if (ridley_entity.anim != null) {
                            int states[] = savedEntityStates;
                            // Types 55 and 56 store frames from 4 upward with an offset of 4, so a
                            // saved frame of 6 selects frame 2.
                            if (ridley_entity.type == 55 && savedEntityStates[l + 4] >= 4) {
                                ridley_entity.anim.selectFrame(states[l + 4 + 0] - 4, -1);
                            } else if (ridley_entity.type == 56 && savedEntityStates[l + 4] >= 4) {
                                ridley_entity.anim.selectFrame(states[l + 4 + 0] - 4, -1);
                            } else if (ridley_entity.type == 53 && ((savedEntityStates[l + 4] == 31) || savedEntityStates[l + 4] == 32 || savedEntityStates[l + 4] == 11)) {
                                ridley_entity.anim.selectFrame(states[l + 4 + 0], 1);
                            } else {
                                ridley_entity.anim.selectFrame(states[l + 4 + 0], -1);
                            }
                        } else if (ridley_entity.type == 106) {
                            int states[] = savedEntityStates;
                            ridley_entity.state = states[l + 4 + 0];
                        }
                        break;
                    }
                }

            }
        }
        resetEntryIndex(0);
        // When restoring, the save data is applied after layer one is re-sorted. Otherwise every
        // entity is registered, from the last loaded to the first, and then refreshed once.
        if (restoringSave) {
            GameActor.resortLayerOne();
            loadSaveData(false, true, false);
        } else {
            GameActor.companionDir = 0;
            entitiesRegistered = true;
            int i1 = GameWorld.entityCount;
            do {
                if (--i1 < 0) {
                    break;
                }
                registerEntity(entities[i1], false);
            } while (true);
            refreshEntities(false);
        }
    }

    final static byte[] readBlock(int idx) {
        byte block[] = new byte[blockLength(idx)];
        readBytes(block, block.length);
        return block;
    }

    private static int findBackgroundIndex() {
        int i = 1;
        int j = 0;
        // Scans the progress entries from 33 down to 0 and takes the value of the first one found
        // whose state flags have bit 4 set.
        for (int k = 33; k >= 0; k--) {
            if ((GameState.stateFlags(FrameListener.progressTable[k][0] - 1) & 4) != 0) {
                j = FrameListener.progressTable[k][1];
                break;
            }
        }

        // With no match the result is 1, and a value of 100 becomes 99.
        if (j != 0) {
            i = j;
            if (i == 100) {
                i = 99;
            }
        }
        return i;
    }

    private static void drawTitle(int i) {
        int j = sprites[0].getWidth(162);
        int k = sprites[0].getHeight(162);
        // Frame 162 is centred on x 120, and the label is drawn at half the frame's height.
        sprites[0].drawSpriteFrame(painter, 162, 120 - (j >> 1), 0, 0);
        sprites[141].drawTextLine(painter, getLevelLabel(i), 120, (k >> 1) + 0, 17);
    }

    public static GameActor findEntityById(int groupId) {
        // Ids of zero or below never match.
        if (groupId > 0) {
            // This is a binary search that relies on entities being sorted by groupId, with each
            // groupId close to its slot index. It starts at slot groupId and looks back at most
            // idSearchSpan + 1 slots. For example, with groupId 7, 20 entities and a span of 3, it
            // starts with idx 7, lo 3 and hi 7.
            int idx = Math.min(GameWorld.entityCount - 1, groupId);
            int lo = Math.max(0, groupId - idSearchSpan - 1);
            int hi = idx;
            while (lo <= hi) {
                int probeGroup = GameWorld.entities[idx].groupId;
                if (probeGroup > groupId) {
                    hi = idx;
                } else if (probeGroup < groupId) {
                    lo = idx;
                } else if (!GameWorld.entities[idx].hasFlag(0x400)) {
                    return GameWorld.entities[idx];
                }
                int mid = (lo + hi) / 2;
                // The search stops once the midpoint no longer moves, and null is returned when
                // the id was not found.
                if (idx == mid) {
                    break;
                }
                idx = mid;
            }
            return null;
        }
        return null;
    }

    public static GameActor triggerResource(int relatedFlag) {
        if (relatedFlag > 0) {
            int j;
            for (j = 0; j < GameWorld.cinematicIds.length; j++) {
                if (GameWorld.cinematicIds[j] == relatedFlag) {
                    break;
                }
            }
            if (j >= GameWorld.cinematicIds.length) {
                j = -1;
            }

            // Unknown ids and cinematics that are already scheduled are ignored. The method
            // returns null in every case, and it needs cinematicIds to be loaded.
            if (j >= 0 && GameWorld.cinematicPositions[j] < 0) {
                if (relatedFlag == 257) {
                    playSound(31);
                }
                scheduleResource(j);
            }
            return null;
        }
        return null;
    }

    private static int getTableValue(int idx) {
        return dataTables[11][idx];
    }

    private static void clearEntities() {
        // A fixed 1000 slots are cleared, so entities must hold at least that many.
        for (int i = 0; i < 1000; i++) {
            entities[i] = null;
        }

        ScriptRunner.actors = null;
    }

    private static void resetGameState() {
        gameMode = 105;
        targetIndex = -1;
        subState = 0;
        cameraMode = 0;
        pendingAction = 0;
        scrollX = 0;
        scrollY = 0;
        boolean pendingFlag = GameState.pendingFlag;
        GameState.stateTimer = 5;
        cam_ObjType = null;
        resetSubState();
        for (int i = 0; i < GameState.stateValues.length; i++) {
            GameState.stateValues[i] = 0;
        }

        // stateSlots is cleared using the length of stateIds, so it must be at least as long.
        for (int i = 0; i < GameState.stateIds.length; i++) {
            GameState.stateIds[i] = 0;
            GameState.stateSlots[i] = 0;
        }

        for (int i = 0; i < GameState.stateHistory.length; i++) {
            GameState.stateHistory[i] = 0;
        }

        GameState.stateCursorRow = 0;
        GameState.stateCursor = 0;
        GameState.detectRange = 0;
        transitionActive = false;
        dialogActive = false;
        overlayActive = false;
        GameActor.movePending = false;
        GameActor.scratchInt = -1;
        promptActive = false;
        GameWorld.counters[0] = 0;
    }

    private static void releaseResources() {
        GameWorld.cinematicTracks = null;
        GameWorld.cinematicIds = null;
        GameWorld.cinematicLengths = null;
        GameWorld.cinematicStates = null;
        // After this call, triggerResource must not run until the cinematics are parsed again,
        // because it reads cinematicIds.
        cinematicsLoaded = false;
    }

    private static void updateDrag() {
        switch (GameWorld.cameraMode) {
            default:
                break;

            case 0:
                {
                    // Follow the target, at most 10 pixels per step
                    setCamera(ch_etype.posX, ch_etype.posY);
                    // The camera moves in fixed 10-pixel steps only while it is at least 10 pixels
                    // away, so it can settle up to 9 pixels short of its target.
                    int dx = GameWorld.targetScrollX - GameWorld.scrollX;
                    int dy = GameWorld.targetScrollY - GameWorld.scrollY;
                    if (dx <= -10) {
                        GameWorld.scrollSpeedX = -10;
                    } else if (dx >= 10) {
                        GameWorld.scrollSpeedX = 10;
                    } else {
                        GameWorld.scrollSpeedX = 0;
                    }
                    if (dy <= -10) {
                        GameWorld.scrollSpeedY = -10;
                    } else if (dy >= 10) {
                        GameWorld.scrollSpeedY = 10;
                    } else {
                        GameWorld.scrollSpeedY = 0;
                    }
                    GameWorld.scrollX += GameWorld.scrollSpeedX;
                    GameWorld.scrollY += GameWorld.scrollSpeedY;
                    break;
                }

            case 1:
                if (!GameWorld.cameraLocked) {
                    setCamera(ch_etype.posX, ch_etype.posY);
                    // The camera jumps straight to the target in a single step.
                    GameWorld.scrollSpeedX = GameWorld.targetScrollX - GameWorld.scrollX;
                    GameWorld.scrollSpeedY = GameWorld.targetScrollY - GameWorld.scrollY;
                    GameWorld.scrollX += GameWorld.scrollSpeedX;
                    GameWorld.scrollY += GameWorld.scrollSpeedY;
                }
                break;

            case 2:
                if (GameWorld.snapCamera) {
                    setCamera(ch_etype.posX, ch_etype.posY);
                    GameWorld.scrollSpeedX = 0;
                    GameWorld.scrollSpeedY = GameWorld.targetScrollY - GameWorld.scrollY;
                    GameWorld.scrollX = GameWorld.targetScrollX;
                    GameWorld.scrollY = GameWorld.targetScrollY;
                    GameWorld.snapCamera = false;
                    // A snap happens once: the flag is cleared and the camera goes back to
                    // following.
                    GameWorld.cameraMode = 0;
                } else {
                    // Moving back towards the bounce target after a delay
                    boolean movingX;
                    boolean movingY;
                    // The bounce first waits for player animation 11 to finish, then for
                    // bounceDelay calls; sound 27 plays on the call where the delay reaches zero.
                    if (GameActor.player.anim.index == 11) {
                        if (!GameActor.player.anim.isDone()) {
                            return;
                        }
                        GameActor.player.anim.selectFrame(9, -1);
                    }
                    if (GameWorld.bounceDelay > 0) {
                        GameWorld.bounceDelay--;
                        if (GameWorld.bounceDelay == 0) {
                            playChannel(0, 27, false);
                        }
                        return;
                    }
                    movingX = false;
                    if (Math.abs(GameWorld.scrollX - GameWorld.bounceTargetX) >= 10 && GameWorld.scrollSpeedX != 0) {
                        movingX = true;
                    }
                    movingY = false;
                    if (Math.abs(GameWorld.scrollY - GameWorld.bounceTargetY) >= 10 && GameWorld.scrollSpeedY != 0) {
                        movingY = true;
                    }
                    if (!movingX && !movingY) {
                        GameWorld.cameraMode = 0;
                        return;
                    }
                    if (movingX) {
                        GameWorld.scrollX += GameWorld.scrollSpeedX;
                    }
                    if (movingY) {
                        GameWorld.scrollY += GameWorld.scrollSpeedY;
                    }
                }
                break;

            case 3:
                // Moving towards the target; on arrival reverse and start the bounce
                boolean movingX = false;
                if (Math.abs(GameWorld.targetScrollX - GameWorld.scrollX) >= 10 && GameWorld.scrollSpeedX != 0) {
                    movingX = true;
                }
                boolean movingY = false;
                if (Math.abs(GameWorld.targetScrollY - GameWorld.scrollY) >= 10 && GameWorld.scrollSpeedY != 0) {
                    movingY = true;
                }
                if (!movingX && !movingY) {
                    GameActor.player.anim.selectFrame(11, 1);
                    playChannel(0, 32, false);
                    // Six further calls pass before the reversed movement starts.
                    GameWorld.bounceDelay = 6;
                    GameWorld.scrollSpeedX = -GameWorld.scrollSpeedX;
                    GameWorld.scrollSpeedY = -GameWorld.scrollSpeedY;
                    GameWorld.cameraMode = 2;
                    return;
                } else {
                    if (movingX) {
                        GameWorld.scrollX += GameWorld.scrollSpeedX;
                    }
                    if (movingY) {
                        GameWorld.scrollY += GameWorld.scrollSpeedY;
                    }
                }
                break;
        }
        // The early returns above skip this clamp and the scroll and render steps for that call.
        // Here the scroll is kept within 0..maxScroll, and all four layers share one scroll
        // position.
        GameWorld.scrollX = clampInt(GameWorld.scrollX, 0, GameWorld.maxScrollX);
        GameWorld.scrollY = clampInt(GameWorld.scrollY, 0, GameWorld.maxScrollY);
        TileMapRenderer.setScroll(0, GameWorld.scrollX, GameWorld.scrollY);
        TileMapRenderer.setScroll(1, GameWorld.scrollX, GameWorld.scrollY);
        TileMapRenderer.setScroll(2, GameWorld.scrollX, GameWorld.scrollY);
        TileMapRenderer.setScroll(3, GameWorld.scrollX, GameWorld.scrollY);
        TileMapRenderer.renderLayer(0);
        TileMapRenderer.renderLayer(1);
        GameActor.updateAllLayers(true);
    }

    private static int readUnsignedShort(InputStream inputstream) throws IOException {
        // The first byte read is the low byte, so bytes 0x34 0x12 give 0x1234; Java evaluates the
        // left operand first, which fixes this order.
        return (readByte(inputstream) & 0xff) | ((readByte(inputstream) & 0xff) << 8);
    }

    final static void drawEntityRect(int i, int j, int k, int l, int i1, int j1) {
        painter.strokeArc(i, j, k, l, i1, j1);
    }

    private static void startLevel(int id, int entry, boolean option) {
        GameWorld.levelReady = false;
        levelPhase = 1;
        GameWorld.levelOption = option;
        GameWorld.levelId = id;
        currentLabel = getLevelLabel(id);
        GameWorld.levelEntry = entry;
        sprites[139].setText(currentLabel, null);
        GameWorld.labelHeight = Sprite.getLastHeight();
        GameWorld.levelStarting = true;
    }

    public static void showScreen(int id, boolean loop) {
        // Nothing plays while sound is disabled.
        if (soundEnabled) {
            playChannel(0, id, loop);
        }
    }

    final static void drawRegion2(CanvasPainter g, int i, int j, int k, int l) {
        g.fillRect(i, j, k, l);
    }

    private static void parseCinematics(byte buffer[]) {
        StringBuffer stringbuffer = new StringBuffer("data.length = ");
        stringbuffer.append(buffer.length);
        int offset = 1;
        // The count is read as a signed byte, so at most 127 cinematics can be described.
        short cinematicCount = (short) buffer[0];
        GameWorld.cinematicTracks = new byte[cinematicCount][][];
        GameWorld.cinematicIds = new short[cinematicCount];
        GameWorld.cinematicLengths = new short[cinematicCount];
        stringbuffer = new StringBuffer("number_of_cinematics = ");
        stringbuffer.append(cinematicCount);
        for (int cin = 0; cin < cinematicCount; cin++) {
            // Each cinematic header is a 2-byte id and a 1-byte track count, followed by 2 bytes
            // that are skipped.
            short cinematic_id = readShort(buffer, offset);
            offset += 2;
            GameWorld.cinematicIds[cin] = cinematic_id;
            byte track_count = buffer[offset++];
            GameWorld.cinematicTracks[cin] = new byte[track_count][];
            int track = 0;
            stringbuffer = new StringBuffer("number_of_tracks = ");
            stringbuffer.append(track_count);
            int track_last_frame = 0;
            offset += 2;
            // Each track is laid out as a type byte, one skipped byte, extra bytes that depend on
            // the type, a 2-byte frame count, then the frames. pos walks over all of it and the
            // walked span is copied as the track.
            for (int pos = offset; track < track_count; pos = offset) {
                byte trackType = buffer[pos++];
                pos++;
                switch (trackType) {
                    default:
                        break;

                    case 2:
                        pos += 2;
                        break;

                    case 3:
                        short flagBit = readShort(buffer, pos);
                        pos += 2;
                        // Only bit numbers 0..31 can reach the mask; higher bits of the long are
                        // dropped by the cast to int.
                        cinematicFlagMask = (int) (cinematicFlagMask | 1L << flagBit);
                        break;
                }
                short sequnce_number_of_frames = readShort(buffer, pos);
                pos += 2;
                int frame = 0;
                while (frame < sequnce_number_of_frames) {
                    // Each frame holds a 2-byte frame ID, an element count byte, and then the
                    // elements, each an opcode byte followed by its parameters.
                    int track_element_frameID = readShort(buffer, pos);
                    pos += 2;
                    if (track_element_frameID > track_last_frame) {
                        track_last_frame = track_element_frameID;
                    }

                    int frame_sprite_count = buffer[pos++];
                    int element = 0;
                    // Skip each element's parameters; their size depends on the opcode
                    while (element < frame_sprite_count) {
                        int sprite_index = buffer[pos++] & 0xff;
                        switch (sprite_index) {
                            case 11:
                            case 12:
                            case 21:
                            case 31:
                            case 41:
                                pos += 2;
                                pos += 2;
                                break;

                            case 22:
                            case 42:
                            case 103:
                            case 104:
                            case 105:
                                pos++;
                                break;

                            case 23:
                            case 24:
                            case 43:
                            case 44:
                                pos += 4;
                                break;

                            case 32:
                            case 102:
                                pos += 2;
                                break;

                            // Opcodes 36, 35/39 and 34/38 share one fall-through chain: 36 skips 8
                            // parameter bytes, 35 and 39 skip 6, and 34 and 38 skip 4.
                            case 36:
                                pos += 2;
                                // falls through
                            case 35:
                            case 39:
                                pos += 2;
                                // falls through
                            case 34:
                            case 38:
                                pos += 2;
                                pos += 2;
                                break;

                            case 37:
                                pos += 2;
                                break;

                            case 101:
                                pos += 4;
                                break;

                            default:
                                break;
                        }
                        element++;
                    }
                    frame++;
                }
                // The copy is two bytes longer than the parsed span, so every stored track ends
                // with two zero bytes.
                byte trackdata[] = new byte[(pos - offset) + 2];
                System.arraycopy(buffer, offset, trackdata, 0, pos - offset);
                GameWorld.cinematicTracks[cin][track] = trackdata;
                track++;
                offset = pos;
            }

            // This is the highest frame ID seen in any track of the cinematic, not a count of
            // frames.
            GameWorld.cinematicLengths[cin] = (short) track_last_frame;
        }

        GameWorld.cinematicPositions = new short[cinematicCount];
        for (int j2 = 0; j2 < GameWorld.cinematicPositions.length; j2++) {
            // -1 marks a cinematic as not scheduled; triggerResource only starts entries whose
            // position is below zero.
            GameWorld.cinematicPositions[j2] = -1;
        }

        GameWorld.cinematicStates = new byte[cinematicCount];
    }
}
