/*
 * Keeps the state of one isometric city map: a 66 by 66 cell grid whose int cells pack a building
 * slot, a footprint part and a cell kind, the buildings indexed by slot, and the move, place and
 * inspect flow driven by touch. onPress, onDrag and onRelease turn screen points into grid cells
 * with isoGridX and isoGridY, then move or drop the selected building, recheck whether its
 * footprint is blocked, and recompute road shapes and neighbour bonuses. update and draw run each
 * frame; draw outlines the selection at the marker position with a pulsing diamond. Static helpers
 * load and save stored-building records, the 4 by 4 extension grid and per-city byte blobs, and
 * read building attributes from the verticalIndexes table. The static blocked flag holds the
 * result of the latest placement check, and draw reads it to choose the outline colour group.
 */
package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

import app.obrora.CanvasPainter;

public final class CityBoard {
    /**
     * Level table read by updateLevel. Row i, column 1 is the experience needed for level i+1, and
     * row 4, column 1 is the experience cap. For a building at upgrade level L, row L gives the
     * minute window in column 2, the gain in column 4 and the loss in column 5. loadDataTable
     * loads it once.
     */
    public static DataTable dataTable;
    /**
     * The sprite sheets are static and loaded by the constructor only while still null, so every
     * board shares one copy.
     */
    static Sprite2 groundSprites;
    static Sprite paletteTable;
    static Sprite2 wallSprites;
    static Sprite2 roofSprites;
    /**
     * Incremented once per update call; drawBuildingMarkers divides it by 5 to step the pulse of
     * the outline.
     */
    static int frameCounter;
    /**
     * Result of the latest placement check from applyBuildingState, moveBuilding, updatePlacement
     * or dropBuilding. It is static, so it is shared across boards. draw switches the outline to
     * HIGHLIGHT_STATE while it is true, and refreshNeighbors gives no boost while it holds.
     */
    public static boolean blocked;
    public static byte[] charIndexMap = new byte[16];
    /**
     * In-memory save blobs indexed by city id, written by saveCity and read by loadCity for every
     * city except 10000, whose data goes to a record instead; the id must be below 16.
     */
    public static byte[][] savedCityData = new byte[16][];
    /**
     * Capacity of the stored-building arrays below. savedBuildingCount counts the used entries,
     * and both recordBuilding and loadBuildings write without a bound check, so the count must
     * stay at or below 11.
     */
    static int buildingSlotCount = 11;
    static int savedBuildingCount = 0;
    static int[] savedBuildingTypes = new int[CityBoard.buildingSlotCount];
    static byte[] savedBuildingFlags = new byte[CityBoard.buildingSlotCount];
    /**
     * Group values for drawBuildingMarkers: 0 draws the first colour gradient, HIGHLIGHT_STATE
     * draws one colour five times, and SELECT_STATE draws a second gradient. DEFAULT_GROUP holds
     * the same value as SELECT_STATE.
     */
    public static int DEFAULT_GROUP = 2;
    public static int HIGHLIGHT_STATE = 1;
    public static int SELECT_STATE = 2;
    /**
     * Bits for the mode argument of drawMarker: SIDE_LEFT draws the two upper edges of the
     * diamond, SIDE_RIGHT the two lower edges, and SIDE_MASK both, closing the outline.
     */
    private static int SIDE_LEFT = 1;
    private static int SIDE_RIGHT = 2;
    private static int SIDE_MASK = CityBoard.SIDE_LEFT | CityBoard.SIDE_RIGHT;
    /**
     * Multiplies a building size into markerSize. drawMarker spans markerSize*12 pixels on each
     * side, so with scale 2 a size-s building is outlined size*48 pixels across, matching its
     * footprint.
     */
    public static int scale = 2;
    /**
     * Attribute rows by building code. Code cc*100+ii is stored at row cc*50+ii, so the index part
     * must stay below 50 and the category below 8 to fit the 400 rows; a null row means no data
     * for that code.
     */
    public static int[][] verticalIndexes;
    /**
     * A 4 by 4 grid of extension states, saved row by row in 16 bytes. resetExtensions sets the
     * middle 2 by 2 to 1 and the rest to 0, and hasOpenExtension looks for any cell other than 1.
     */
    static byte[][] extensionGrid;
    /**
     * When true, the next tap on a ready alert in onRelease shows text 10256 instead of 13352 and
     * clears the flag.
     */
    static boolean tipShown;
    static boolean flagUnused;
    /**
     * Deduplication list for updateBonuses. It is filled with -1 before each bonus source, then
     * reserveSlot records each slot it credits, so a building that touches the ring in several
     * cells gets the bonus only once.
     */
    static int maxOccupiedSlots;
    static int[] occupiedIds;
    public static boolean unlockFlag;
    /**
     * Position and slot of the building that findNearestTarget found; startPlacement and
     * confirmPlacement read them afterwards.
     */
    private int hitX;
    private int hitY;
    private int hitIndex;
    /**
     * Pixel position where the road being placed last marked its temporary footprint. -1 means
     * there is nothing to clear, so updatePlacement skips clearFootprint on its next call.
     */
    int pickIsoX;
    private int pickIsoY;
    /**
     * Where draw outlines the selection. setBuildingPosition sets these, with markerSize already
     * multiplied by scale.
     */
    private int markerX;
    private int markerY;
    private int markerSize;
    /**
     * An id 500 building tapped in state 0 while in mode 3. The next startPlacement of a category
     * 5 code other than 500 puts the new building on it and confirms at once.
     */
    CityBuilding pendingBuilding;
    /**
     * Building being moved, placed or inspected; setState(0) clears it.
     */
    public CityBuilding selectedBuilding;
    /**
     * The id 500 building under a category 5 placement. confirmPlacement releases it when the new
     * building is confirmed.
     */
    private CityBuilding replacedBuilding;
    /**
     * Frame times of the last edge-scroll step in updateScroll, which advances each axis at most
     * once every 300 ms.
     */
    private long scrollTimeX;
    private long scrollTimeY;
    /**
     * Read from byte 1 of a blob for a city other than 10000, and written back at the same
     * position by saveCity.
     */
    int cityLevel;
    /**
     * Start cell of the current free-cell search. -1 tells findFreeCell to take the start it is
     * given; any other value makes later calls reuse this one.
     */
    int searchOrigin;
    /**
     * Pixel point that canSelectAt looks up when selectMode is 2.
     */
    int selectRow;
    int selectCol;
    /**
     * Position before a move started. cancelMove restores it, and saveCity writes it for a
     * building that is still in mode 4.
     */
    int moveStartX;
    int moveStartY;
    /**
     * Output of computeDropPosition; each caller copies it into the building position.
     */
    private int dropX;
    private int dropY;
    /**
     * Press point snapped to its tile anchor. A release on the same anchor counts as a tap and
     * moves or drops the building there.
     */
    private int touchIsoX;
    private int touchIsoY;
    /**
     * Code of the last building started. confirmPlacement reuses it to chain another placement
     * while the player can still pay.
     */
    private int buildingCode;
    /**
     * Chooses how canSelectAt finds the building while placing: 1 finds none, and 2 reads the cell
     * at selectRow, selectCol.
     */
    int selectMode;
    /**
     * Edge states from updateScroll. For X, 1 means near the left and 2 near the right; for Y, 4
     * means near the top and 8 near the bottom; 0 resets the offset and the timer.
     */
    private int scrollStateX;
    private int scrollStateY;
    /**
     * Tutorial target. dropBuilding unblocks only a drop on this exact position, and draw outlines
     * it in SELECT_STATE while the tutorial runs.
     */
    int moveTargetX;
    int moveTargetY;
    int moveTargetSize;
    /**
     * Last cell that findFreeCell returned, used as the reference row and column for its nudges;
     * -1 falls back to the start cell.
     */
    private int lastFreeCell;
    private int scrollOffsetX;
    private int scrollOffsetY;
    /**
     * Grid cells under the previous and the current pointer. cursorMoved compares them, so drags
     * act only when the cell changes.
     */
    private int prevCol;
    private int prevRow;
    private int pickCol;
    private int pickRow;
    /**
     * Set by onPress when the press hits the selected building. Once true, onPress does not clear
     * it.
     */
    public boolean dragging;
    /**
     * Interaction state: 0 idle, 1 moving an existing building, 2 placing a new one, 3 and 4
     * inspecting a building for the dialogs in onRelease, and 5 placing through placeNewBuilding.
     * Within this class setState is called only with 0, 2 and 5.
     */
    int state;
    /**
     * Buildings by slot index. cancelPlacement and discardPending clear buildings[slotIndex], and
     * grid cells store the slot in their upper 16 bits to map back here.
     */
    CityBuilding[] buildings = new CityBuilding[GameEngine.maxBuildings];
    /**
     * Copy of buildings that sortBuildings reorders after a level or city load.
     */
    CityBuilding[] sortedBuildings = new CityBuilding[GameEngine.maxBuildings];
    /**
     * Uses of each sprite, indexed by sprite id (spriteId), so sprite ids must stay below 296.
     */
    public int[] buildingCounts = new int[296];
    /**
     * When true, canSelectAt requires the pointer to hit the building it finds; when false, every
     * point can be selected.
     */
    boolean placing = false;
    int cursorSlot = -1;
    boolean tutorialActive = false;
    public boolean tutorialDone = false;
    /**
     * Scratch for buildConnectionFlags: entry k is true when both cells of side pair k hold a
     * road.
     */
    private boolean[] sideConnected = new boolean[4];
    /**
     * Roads in the 20 cells around the selected road, filled by fillNeighborSlots in the order
     * that updateRoadShape uses; refreshNeighborRoads touches only the first 12.
     */
    private CityBuilding[] neighborBuildings = new CityBuilding[20];
    /**
     * Footprint part code of the road cell found in each slot, written by lookupBuilding. A slot
     * with no road keeps its previous value.
     */
    private int[] neighborTypes = new int[20];
    private int cityId;
    /**
     * Layout size in 48 by 24 pixel tiles, taken from Sprite.layouts[0]. loadGridFlags walks this
     * many tiles, and the constructor centres originX on the width.
     */
    private int tilesAcross;
    private int tilesDown;
    /**
     * Pixel position of grid cell (0,0); every iso conversion is relative to it.
     */
    private int originX;
    private int originY;
    /**
     * A 66 by 66 grid indexed [row][col]. Elsewhere a cell index is row*66+col, from 0 to 4355,
     * and a value of 0 means the cell is empty.
     */
    private int[][] cellGrid;

    static {
        // The extension grid starts all 0 until loadExtensions or resetExtensions fills it.
        CityBoard.extensionGrid = new byte[4][4];
        CityBoard.tipShown = false;
        CityBoard.flagUnused = false;
        CityBoard.maxOccupiedSlots = 16;
        CityBoard.occupiedIds = new int[CityBoard.maxOccupiedSlots];
        CityBoard.unlockFlag = false;
    }

    /**
     * Builds an empty grid and, when loadSaved is set, restores the extension states of the
     * current slot. For city 10000 it also marks the cells the map blocks. The shared sprite
     * sheets load only if still null, and the board starts in state 0.
     */
    public CityBoard(final int cityId, final boolean loadSaved) {
        this.cityId = cityId;
        this.tilesAcross = Sprite.layouts[0][2];
        this.tilesDown = Sprite.layouts[0][3];
        // City 10000 places cell (0,0) 120 pixels down, and other cities place it 24 pixels above
        // the top. Both centre it horizontally: a layout 10 tiles across gives originX 240.
        if (cityId == 10000) {
            this.originX = this.tilesAcross * 48 / 2;
            this.originY = 120;
        } else {
            this.originX = this.tilesAcross * 48 / 2;
            this.originY = -24;
        }
        this.cellGrid = new int[66][66];
        // loadExtensions leaves the grid unchanged when no record exists for the slot.
        if (loadSaved) {
            loadExtensions(GameEngine.currentSlot);
            GameEngine.applyExtensions();
        }
        if (this.cityId == 10000) {
            // Only city 10000 reads terrain blocking from the engine map data.
            this.loadGridFlags(GameEngine.mapWidth, GameEngine.mapData);
        }
        this.clearCounts();
        if (CityBoard.groundSprites == null) {
            CityBoard.groundSprites = GameEngine.loadSpriteSheet(282);
        }
        if (CityBoard.paletteTable == null) {
            CityBoard.paletteTable = GameEngine.loadSprite(166);
        }
        if (CityBoard.wallSprites == null) {
            CityBoard.wallSprites = GameEngine.loadSpriteSheet(248);
        }
        if (CityBoard.roofSprites == null) {
            CityBoard.roofSprites = GameEngine.loadSpriteSheet(180);
        }
        this.setState(0);
    }

    /**
     * Saves the previous cell before computing the new one, so cursorMoved tells whether the
     * pointer changed cell. The camera offset is added here, so x and y are relative to the
     * screen.
     */
    private void updateCursor(final int x, final int y) {
        this.prevCol = this.pickCol;
        this.prevRow = this.pickRow;
        this.pickCol = this.isoGridX(GameEngine.cameraX + x, GameEngine.cameraY + y);
        this.pickRow = this.isoGridY(GameEngine.cameraX + x, GameEngine.cameraY + y);
    }

    // Directions 0-3 step one cell, 4-11 two or three cells, 12-15 go diagonally; 16 keeps the cell itself.
    private static int neighborIndex(final int cellId, final int direction) {
        // The result stays -1 for a cell outside 0-4355 or for a column step that would wrap into
        // the next or previous row.
        int nbr = -1;
        if (cellId >= 0 && cellId < 4356) {
            final int row = cellId / 66;
            final int col = cellId % 66;
            int target = cellId;
            switch (direction) {
                case 0: {
                    // Row steps need no column check, because the range test at the end rejects
                    // rows before 0 or after 65.
                    target = cellId - 66;
                    break;
                }
                case 1: {
                    target = cellId + 66;
                    break;
                }
                case 2: {
                    // Column steps are checked against col so the index does not wrap. Cell 65
                    // (row 0, col 65) with direction 3 returns -1 instead of 66, which is the
                    // start of row 1.
                    if (col > 0) {
                        target = cellId - 1;
                        break;
                    }
                    return nbr;
                }
                case 3: {
                    if (col < 65) {
                        target = cellId + 1;
                        break;
                    }
                    return nbr;
                }
                case 4: {
                    target = cellId - 132;
                    break;
                }
                case 5: {
                    target = cellId + 132;
                    break;
                }
                case 6: {
                    if (col > 1) {
                        target = cellId - 2;
                        break;
                    }
                    return nbr;
                }
                case 7: {
                    if (col < 64) {
                        target = cellId + 2;
                        break;
                    }
                    return nbr;
                }
                case 8: {
                    target = cellId - 198;
                    break;
                }
                case 9: {
                    target = cellId + 198;
                    break;
                }
                case 10: {
                    if (col > 2) {
                        target = cellId - 3;
                        break;
                    }
                    return nbr;
                }
                case 11: {
                    if (col < 63) {
                        target = cellId + 3;
                        break;
                    }
                    return nbr;
                }
                case 12: {
                    // Diagonals check both the row edge and the column edge; cell 67 (row 1, col
                    // 1) with direction 12 gives cell 0.
                    if (col != 0 && row != 0) {
                        target = cellId - 67;
                        break;
                    }
                    return nbr;
                }
                case 13: {
                    if (col != 0 && row != 65) {
                        target = cellId + 65;
                        break;
                    }
                    return nbr;
                }
                case 14: {
                    if (col != 65 && row != 0) {
                        target = cellId - 65;
                        break;
                    }
                    return nbr;
                }
                case 15: {
                    if (col != 65 && row != 65) {
                        target = cellId + 67;
                        break;
                    }
                    return nbr;
                }
                // Direction 16, like any value outside 0-16, keeps target as the cell itself.
                case 16: {
                    break;
                }
            }
            // The final range check drops row steps that leave the grid; for example, cell 10 with
            // direction 0 gives -56 and returns -1.
            if (target >= 0 && target < 4356) {
                nbr = target;
            }
        }
        return nbr;
    }

    /**
     * Reads the stored-building record. Byte 0 is a non-zero marker, then comes a short count and
     * 3 bytes per entry (a short type and a byte flag). An absent record or a zero marker leaves
     * the arrays and the count as they are.
     */
    public static void loadBuildings(final int slot) {
        int recordCount = 0;
        final byte[] saveData = GameEngine.loadRecord("buildingstoresave" + slot);
        if (saveData != null && saveData[0] != 0) {
            int offset = 1;
            final long count = GameEngine.readShort(saveData, offset);
            offset += 2;
            CityBoard.savedBuildingCount = (int)count;
            // The count comes from the record, so the record must hold no more entries than
            // savedBuildingTypes can take.
            while (recordCount < count) {
                CityBoard.savedBuildingTypes[recordCount] = GameEngine.readShort(saveData, offset);
                offset += 2;
                CityBoard.savedBuildingFlags[recordCount] = GameEngine.readByte(saveData, offset);
                ++offset;
                ++recordCount;
            }
        }
    }

    /**
     * Writes the grid row by row into 16 bytes, the order in which loadExtensions reads it back.
     */
    public static void saveExtensions(final int slot) {
        final byte[] fragData = new byte[16];
        int offset = 0;
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 4; ++col) {
                offset = GameEngine.writeByte(fragData, offset, CityBoard.extensionGrid[row][col]);
            }
        }
        GameEngine.saveRecord("extensionsave" + slot, fragData);
    }

    /**
     * Packs a road shape into an int from the first 12 neighbour slots. Pairs (0,1), (2,3), (4,5)
     * and (6,7) are the two cells on each side of the piece. A full pair sets sideConnected; a
     * single cell sets that side's partial bit, from 18 to 21. The set of full sides then adds one
     * combination of bits 16, 17 and 22-31, with extra partial bits for some sets. Bits 0-11
     * record which slots hold a road.
     */
    private int buildConnectionFlags(final CityBuilding[] nbrs) {
        int flags = 0;
        // The array is a field reused on each call, so it is reset before the pairs are read.
        for (int i = 0; i < 4; ++i) {
            this.sideConnected[i] = false;
        }
        if (nbrs[0] != null && nbrs[1] != null) {
            this.sideConnected[0] = true;
        } else if (nbrs[0] != null || nbrs[1] != null) {
            flags |= 262144;
        }
        if (nbrs[2] != null && nbrs[3] != null) {
            this.sideConnected[1] = true;
        } else if (nbrs[2] != null || nbrs[3] != null) {
            flags |= 524288;
        }
        if (nbrs[4] != null && nbrs[5] != null) {
            this.sideConnected[2] = true;
        } else if (nbrs[4] != null || nbrs[5] != null) {
            flags |= 1048576;
        }
        if (nbrs[6] != null && nbrs[7] != null) {
            this.sideConnected[3] = true;
        } else if (nbrs[6] != null || nbrs[7] != null) {
            flags |= 2097152;
        }
        // Each of the 15 non-empty sets of full sides matches exactly one branch, and no full side
        // adds nothing here. Example: slots 0 and 1 alone give side 0 only, so the result is bit
        // 31, bit 16, and low bits 1 and 2.
        if (this.sideConnected[0] && this.sideConnected[1] && !this.sideConnected[2] && !this.sideConnected[3]) {
            flags |= 65536;
        } else if (!this.sideConnected[0] && !this.sideConnected[1] && this.sideConnected[2] && this.sideConnected[3]) {
            flags |= 131072;
        } else if (this.sideConnected[0] && !this.sideConnected[1] && this.sideConnected[2] && !this.sideConnected[3]) {
            flags |= 4194304;
        } else if (this.sideConnected[0] && !this.sideConnected[1] && !this.sideConnected[2] && this.sideConnected[3]) {
            flags |= 33554432;
        } else if (!this.sideConnected[0] && this.sideConnected[1] && this.sideConnected[2] && !this.sideConnected[3]) {
            flags |= 16777216;
        } else if (!this.sideConnected[0] && this.sideConnected[1] && !this.sideConnected[2] && this.sideConnected[3]) {
            flags |= 8388608;
        } else if (this.sideConnected[0] && this.sideConnected[1] && this.sideConnected[2] && this.sideConnected[3]) {
            flags |= 67108864;
            flags |= 262144;
            flags |= 524288;
            flags |= 1048576;
            flags |= 2097152;
        } else if (this.sideConnected[0] && !this.sideConnected[1] && this.sideConnected[2] && this.sideConnected[3]) {
            flags |= 262144;
            flags |= 131072;
            flags |= 134217728;
        } else if (!this.sideConnected[0] && this.sideConnected[1] && this.sideConnected[2] && this.sideConnected[3]) {
            flags |= 524288;
            flags |= 131072;
            flags |= 268435456;
        } else if (this.sideConnected[0] && this.sideConnected[1] && !this.sideConnected[2] && this.sideConnected[3]) {
            flags |= 2097152;
            flags |= 65536;
            flags |= 1073741824;
        } else if (this.sideConnected[0] && this.sideConnected[1] && this.sideConnected[2] && !this.sideConnected[3]) {
            flags |= 1048576;
            flags |= 65536;
            flags |= 536870912;
        } else if (this.sideConnected[0] && !this.sideConnected[1] && !this.sideConnected[2] && !this.sideConnected[3]) {
            flags |= -2147483648;
            flags |= 65536;
        } else if (!this.sideConnected[0] && this.sideConnected[1] && !this.sideConnected[2] && !this.sideConnected[3]) {
            flags |= -2147483648;
            flags |= 65536;
        } else if (!this.sideConnected[0] && !this.sideConnected[1] && this.sideConnected[2] && !this.sideConnected[3]) {
            flags |= -2147483648;
            flags |= 131072;
        } else if (!this.sideConnected[0] && !this.sideConnected[1] && !this.sideConnected[2] && this.sideConnected[3]) {
            flags |= -2147483648;
            flags |= 131072;
        }
        // Bits 0-11 mark slots 0-11 holding a road, slot i to bit i, regardless of the pair logic
        // above.
        if (nbrs[4] != null) {
            flags |= 16;
        }
        if (nbrs[5] != null) {
            flags |= 32;
        }
        if (nbrs[6] != null) {
            flags |= 64;
        }
        if (nbrs[7] != null) {
            flags |= 128;
        }
        if (nbrs[0] != null) {
            flags |= 1;
        }
        if (nbrs[1] != null) {
            flags |= 2;
        }
        if (nbrs[2] != null) {
            flags |= 4;
        }
        if (nbrs[3] != null) {
            flags |= 8;
        }
        if (nbrs[8] != null) {
            flags |= 256;
        }
        if (nbrs[9] != null) {
            flags |= 512;
        }
        if (nbrs[10] != null) {
            flags |= 1024;
        }
        if (nbrs[11] != null) {
            flags |= 2048;
        }
        return flags;
    }

    public static void markEdges(final int col, final int row, final int width, final byte[] map) {
        for (int line = 0; line < 17; ++line) {
            int maxJ = 9;
            if (line % 2 == 0) {
                maxJ = 8;
            }
            int cellRow = line / 2 + row;
            int cellCol = col - (line + 1) / 2;
            // Even lines other than 0 and 16 fall through to the last branch, so all of their
            // cells become 0, including both ends.
            for (int j = 0; j < maxJ; ++j) {
                if (line == 0) {
                    if (map[cellRow * width + cellCol] == 5) {
                        map[cellRow * width + cellCol] = 1;
                    } else if (map[cellRow * width + cellCol] != 1) {
                        map[cellRow * width + cellCol] = 0;
                    }
                } else if (line == 16) {
                    if (map[cellRow * width + cellCol] == 5) {
                        map[cellRow * width + cellCol] = 4;
                    } else if (map[cellRow * width + cellCol] != 4) {
                        map[cellRow * width + cellCol] = 0;
                    }
                } else if (j == 0 && line % 2 == 1) {
                    if (map[cellRow * width + cellCol] == 5) {
                        map[cellRow * width + cellCol] = 2;
                    } else if (map[cellRow * width + cellCol] != 2) {
                        map[cellRow * width + cellCol] = 0;
                    }
                } else if (j == maxJ - 1 && line % 2 == 1) {
                    if (map[cellRow * width + cellCol] == 5) {
                        map[cellRow * width + cellCol] = 3;
                    } else if (map[cellRow * width + cellCol] != 3) {
                        map[cellRow * width + cellCol] = 0;
                    }
                } else {
                    map[cellRow * width + cellCol] = 0;
                }
                ++cellCol;
                ++cellRow;
            }
        }
    }

    private void drawGridAt(final CanvasPainter canvas, final int mode, final int group) {
        drawBuildingMarkers(canvas, this.markerX, this.markerY, this.markerSize, mode, group);
    }

    /**
     * Draws five nested outlines, with offsets from pulse-2 to pulse+2, so the marker throbs. A
     * group other than 0, HIGHLIGHT_STATE and SELECT_STATE draws nothing.
     */
    private static void drawBuildingMarkers(final CanvasPainter canvas, final int x, final int y, final int size, final int mode, final int group) {
        // step cycles 0, 1, 2, 3 with 5 frames per step, which maps pulse to 1, 2, 1, 0. At pulse
        // 0 the innermost outline uses offset -2 and sits just inside the footprint.
        final int step = CityBoard.frameCounter / 5 % 4;
        final int pulse = ((step > 1) ? (2 - step) : step) + 1;
        if (group == 0) {
            drawMarker(canvas, x, y, 887307, size, pulse - 2, mode);
            drawMarker(canvas, x, y, 3057946, size, pulse - 1, mode);
            drawMarker(canvas, x, y, 3982118, size, pulse, mode);
            drawMarker(canvas, x, y, 5300280, size, pulse + 1, mode);
            drawMarker(canvas, x, y, 11403167, size, pulse + 2, mode);
        } else if (group == CityBoard.HIGHLIGHT_STATE) {
            drawMarker(canvas, x, y, 16720418, size, pulse - 2, mode);
            drawMarker(canvas, x, y, 16720418, size, pulse - 1, mode);
            drawMarker(canvas, x, y, 16720418, size, pulse, mode);
            drawMarker(canvas, x, y, 16720418, size, pulse + 1, mode);
            drawMarker(canvas, x, y, 16720418, size, pulse + 2, mode);
        } else if (group == CityBoard.SELECT_STATE) {
            drawMarker(canvas, x, y, 16748544, size, pulse - 2, mode);
            drawMarker(canvas, x, y, 16756811, size, pulse - 1, mode);
            drawMarker(canvas, x, y, 16765270, size, pulse, mode);
            drawMarker(canvas, x, y, 16772239, size, pulse + 1, mode);
            drawMarker(canvas, x, y, 16777157, size, pulse + 2, mode);
        }
    }

    /**
     * Outlines a diamond whose left corner is at (x - 2*offset, y), with a half width of 2*offset
     * + size*12 and a half height of size*6 + offset. A larger offset therefore grows it outward
     * by 2 pixels across for each pixel in height. Example: size 4 and offset 0 give a diamond 96
     * wide and 48 tall.
     */
    private static void drawMarker(final CanvasPainter canvas, final int x, final int y, final int color, final int size, final int offset, final int mode) {
        canvas.setColor(color);
        final int left = x - (offset << 1);
        int halfWidth = (offset << 1) + (size * 24 >> 1);
        int halfHeight = (size * 12 >> 1) + offset;
        int sx;
        int sy;
        // In high resolution, world coordinates and extents are halved before the camera, which is
        // kept in screen pixels, is subtracted.
        if (GameEngine.highRes) {
            sx = left / 2 - GameEngine.cameraX;
            sy = y / 2 - GameEngine.cameraY;
            halfWidth /= 2;
            halfHeight /= 2;
        } else {
            sx = left - GameEngine.cameraX;
            sy = y - GameEngine.cameraY;
        }
        if ((CityBoard.SIDE_LEFT & mode) != 0x0) {
            GameEngine.drawLine(canvas, sx - 1, sy, sx + halfWidth, sy - halfHeight);
            GameEngine.drawLine(canvas, sx + halfWidth, sy - halfHeight, (halfWidth << 1) + sx, sy);
        }
        if ((CityBoard.SIDE_RIGHT & mode) != 0x0) {
            GameEngine.drawLine(canvas, sx - 1, sy, sx + halfWidth, sy + halfHeight);
            GameEngine.drawLine(canvas, sx + halfWidth, halfHeight + sy, (halfWidth << 1) + sx, sy);
        }
    }

    /**
     * Adds or removes experience depending on the time since collectMinute, then derives the level
     * from the thresholds. currentTime is cut to whole minutes by dividing by 1000 and 60. A gap
     * within column 2 of the building's level row gains column 4, capped at row 4 column 1; a
     * longer gap loses column 5, floored at 0.
     */
    public static void updateLevel(final CityBuilding bldg) {
        int numericLevel = 0;
        final int diff = (int)(GameEngine.currentTime / 1000L / 60L) - bldg.collectMinute;
        if (diff <= CityBoard.dataTable.cells[bldg.upgradeLevel][2]) {
            bldg.experience += CityBoard.dataTable.cells[bldg.upgradeLevel][4];
            if (bldg.experience > CityBoard.dataTable.cells[4][1]) {
                bldg.experience = CityBoard.dataTable.cells[4][1];
            }
        } else {
            bldg.experience -= CityBoard.dataTable.cells[bldg.upgradeLevel][5];
            if (bldg.experience < 0) {
                bldg.experience = 0;
            }
        }
        // The last row whose threshold the experience reaches sets the level; with ascending
        // thresholds that is the highest level reached. Example: thresholds 0, 100 and 250 in rows
        // 0-2 with experience 150 give level 2.
        for (int i = 0; i < 5; ++i) {
            if (bldg.experience >= CityBoard.dataTable.cells[i][1]) {
                numericLevel = i + 1;
            }
        }
        if (numericLevel > 4) {
            numericLevel = 4;
        }
        // Both directions notify the engine before upgradeLevel changes, so onLevelChanged
        // receives the old and the new level. Only a rise counts stat 12.
        if (numericLevel > bldg.upgradeLevel) {
            GameEngine.onLevelChanged(bldg, bldg.upgradeLevel, numericLevel);
            bldg.upgradeLevel = numericLevel;
            bldg.showLevelChange(1);
            GameEngine.addStat(12, 1);
        } else if (numericLevel < bldg.upgradeLevel) {
            GameEngine.onLevelChanged(bldg, bldg.upgradeLevel, numericLevel);
            bldg.upgradeLevel = numericLevel;
            bldg.showLevelChange(2);
        }
    }

    public static void computeOffsets(final int[][] offsetX, final int[][] offsetY, final int boardWidth, final byte[] map) {
        int cx = 0;
        int cy = 0;
        for (int i = 0; i < map.length; ++i) {
            if (map[i] == 1) {
                cx = i % boardWidth;
                cy = i / boardWidth - 16;
                break;
            }
        }
        for (int j = 0; j < 4; ++j) {
            final int rowY = cy + (j << 3);
            final int rowX = cx - (j << 3);
            for (int k = 0; k < 4; ++k) {
                offsetY[j][k] = rowY + (k << 3);
                offsetX[j][k] = rowX + (k << 3);
            }
        }
    }

    /**
     * A null-safe hit test over the button, the alert, the body and the tile area. Unlike
     * findBuildingAt, it ignores whether the alert or the button is currently shown.
     */
    private static boolean hitsBuilding(final int col, final int row, final CityBuilding bldg) {
        return bldg != null && (bldg.buttonContains(col, row) || bldg.alertContains(col, row) || bldg.contains(col, row) || bldg.coversTile(col, row));
    }

    /**
     * Tests whether b's footprint touches a one-cell ring around a. a's box starts at column
     * colA-1 and row rowA-sizeA-1 and is sizeA+2 wide on both axes; b's box starts at colB and
     * rowB-sizeB and is sizeB wide. Example: a of size 1 at (10,10) covers columns 9-11 and rows
     * 8-10; b of size 1 at column 11, row 11 starts at row 10, so they overlap.
     */
    private boolean overlapsBuilding(final CityBuilding a, final CityBuilding b) {
        final int colA = this.isoGridX(a.posX, a.posY);
        final int rowA = this.isoGridY(a.posX, a.posY);
        final int sizeA = a.size;
        final int colB = this.isoGridX(b.posX, b.posY);
        final int rowB = this.isoGridY(b.posX, b.posY);
        final int sizeB = b.size;
        final int topB = rowB - sizeB;
        final int left = colA - 1;
        final int top = rowA - sizeA - 1;
        final int span = sizeA + 2;
        return topB < span + top && sizeB + topB > top && colB < left + span && colB + sizeB > left;
    }

    /**
     * Screen y of cell (col,row): 12 pixels per step along either axis, plus 12. Together with
     * isoX it is the inverse of isoGridX and isoGridY.
     */
    private int isoRowY(final int col, final int row) {
        return this.originY + (col + row) * 12 + 12;
    }

    /**
     * Credits bonus to the category 0 or 1 building in the cell one step in direction from
     * nextCell, once per building. A slot already in occupiedIds returns false; otherwise the slot
     * takes the first -1 entry. It also returns false for an empty or off-grid cell, for another
     * category, and when all 16 entries are used.
     */
    private boolean reserveSlot(final int nextCell, final int direction, final int bonus) {
        final int nextIndex = neighborIndex(nextCell, direction);
        final int bId = this.buildingIndexAt(nextIndex);
        if (bId != -1) {
            final CityBuilding bldg = this.buildings[bId];
            if (bldg.category == 0 || bldg.category == 1) {
                for (int i = 0; i < CityBoard.maxOccupiedSlots; ++i) {
                    if (CityBoard.occupiedIds[i] == bldg.slotIndex) {
                        return false;
                    }
                }
                for (int i = 0; i < CityBoard.maxOccupiedSlots; ++i) {
                    if (CityBoard.occupiedIds[i] == -1) {
                        CityBoard.occupiedIds[i] = bldg.slotIndex;
                        bldg.extraBonusPercent += bonus;
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Snaps (x,y) to a tile anchor and shifts it by footprint size. Size 2 moves it by (-24,-12),
     * one column lower in grid terms; size 3 by (-48,0), one column lower and one row higher; size
     * 4 by (-72,-12), two columns lower and one row higher. Other sizes return false and leave
     * dropX and dropY unchanged.
     */
    private boolean computeDropPosition(final int x, final int y, final int size) {
        int offsetMode = 0;
        final int px = this.isoColumn(x, y);
        final int py = this.isoRow(x, y);
        switch (size) {
            case 1: {
                break;
            }
            case 2: {
                offsetMode = 2;
                break;
            }
            case 3: {
                offsetMode = 4;
                break;
            }
            case 4: {
                offsetMode = 8;
                break;
            }
            default: {
                return false;
            }
        }
        this.dropX = px;
        this.dropY = py;
        switch (offsetMode) {
            case 2: {
                this.dropX -= 24;
                this.dropY -= 12;
                break;
            }
            case 4: {
                this.dropX -= 48;
                break;
            }
            case 8: {
                this.dropX -= 72;
                this.dropY -= 12;
                break;
            }
            default: {
                this.dropX = px;
                this.dropY = py;
                break;
            }
        }
        return true;
    }

    /**
     * Scrolls so that a building of the given size at world (gridX,gridY) lands inside the visible
     * area of the 240 by 320 screen space. Horizontally its left edge must be at least 48 and at
     * most 240-(size+1)*48; vertically it must lie between headerHeight+24 and 320-(size+1)*24.
     */
    private static void scrollTo(final int gridX, final int gridY, final int size) {
        int shiftY = 0;
        final int maxScrollX = 240 - (size + 1) * 48;
        final int maxScrollY = 320 - (size + 1) * 24;
        int sx;
        int sy;
        if (GameEngine.highRes) {
            sx = gridX / 2 - GameEngine.cameraX;
            sy = gridY / 2 - GameEngine.cameraY;
        } else {
            sx = gridX - GameEngine.cameraX;
            sy = gridY - GameEngine.cameraY;
        }
        // Example: size 2 gives a horizontal limit of 96, so sx 130 passes 34 to scrollBy, while
        // sx 20 passes -28.
        if (sx >= 48) {
            if (sx > maxScrollX) {
                sx -= maxScrollX;
            } else {
                sx = 0;
            }
        } else {
            sx -= 48;
        }
        if (sy < GameEngine.headerHeight + 24) {
            shiftY = sy - GameEngine.headerHeight - 24;
        } else if (sy > maxScrollY) {
            shiftY = sy - maxScrollY;
        }
        // The touch start, previous and current points shift by the same amount, so a drag in
        // progress keeps its relative motion after the scroll.
        GameEngine.touchX = (GameEngine.touchPrevX = (GameEngine.touchStartX = GameEngine.touchX - sx));
        GameEngine.touchY = (GameEngine.touchPrevY = (GameEngine.touchStartY = GameEngine.touchY - shiftY));
        GameEngine.scrollBy(sx, shiftY);
    }

    /**
     * Returns null outside the city and edit screens. Engine objects are scanned from last to
     * first, so the latest one added wins where buildings overlap; groundMode 1 skips buildings in
     * mode 2. An alert or button counts only while it is shown.
     */
    private CityBuilding findBuildingAt(final int ix, final int iy, final int groundMode) {
        if (!GameEngine.isCityScreen() && !GameEngine.isEditScreen()) {
            return null;
        }
        for (int i = GameEngine.objectCount - 1; i >= 0; --i) {
            if (GameEngine.objects[i] != null && GameEngine.objects[i].layer == 0) {
                final CityBuilding b = (CityBuilding)GameEngine.objects[i];
                if (groundMode != 1 || b.mode != 2) {
                    if ((b.alertShown && b.alertContains(ix, iy)) || (b.buttonShown && b.buttonContains(ix, iy)) || b.contains(ix, iy) || b.coversTile(ix, iy)) {
                        return b;
                    }
                }
            }
        }
        // Roads (id 300) are then matched by tile cover through this board's own array.
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].buildingId == 300 && this.buildings[i].coversTile(ix, iy)) {
                return this.buildings[i];
            }
        }
        return null;
    }

    /**
     * Returns -1 both for an index outside 0-4355 and for an empty cell, so callers cannot tell
     * the two apart.
     */
    private int cellValue(final int cellIndex) {
        int val = -1;
        if (cellIndex >= 0 && cellIndex < 4356) {
            final int v = this.cellGrid[cellIndex / 66][cellIndex % 66];
            if (v != 0) {
                val = v;
            }
        }
        return val;
    }

    /**
     * The low byte of a cell is its kind: 1 for a road, 8 for terrain the map blocks, and the
     * codes rebuildGrid writes for other buildings.
     */
    private int cellType(final int n) {
        final int val = this.cellValue(n);
        return (val != -1) ? (val & 0xFF) : -1;
    }

    /**
     * Counts the rows of category n, indexes n*50 to n*50+49, whose columns 0 and 1 both hold 1.
     */
    static int countSingleCells(final int n) {
        int count = 0;
        for (int i = 0; i < 50; ++i) {
            if (CityBoard.verticalIndexes[n * 50 + i] != null && CityBoard.verticalIndexes[n * 50 + i][0] == 1 && CityBoard.verticalIndexes[n * 50 + i][1] == 1) {
                ++count;
            }
        }
        return count;
    }

    /**
     * The slot in the upper 16 bits, or -1 for an empty or off-grid cell or for plain blocked
     * terrain (a value of exactly 8).
     */
    private int buildingIndexAt(final int cellIndex) {
        final int v = this.cellValue(cellIndex);
        return (v != -1 && v != 8) ? (v >> 16 & 0xFFFF) : -1;
    }

    /**
     * Writes marker byte 1, a short count and 3 bytes per entry, so two entries take 9 bytes.
     * clearBuildingSave writes a single 0 byte, which loadBuildings treats as empty.
     */
    public static void saveBuildings(final int slot) {
        final int recordCount = CityBoard.savedBuildingCount;
        final byte[] data = new byte[recordCount * 3 + 3];
        int offset = 0;
        offset = GameEngine.writeByte(data, offset, (byte)1);
        offset = GameEngine.writeShort(data, offset, (short)recordCount);
        for (int i = 0; i < recordCount; ++i) {
            offset = GameEngine.writeShort(data, offset, (short)CityBoard.savedBuildingTypes[i]);
            offset = GameEngine.writeByte(data, offset, CityBoard.savedBuildingFlags[i]);
        }
        GameEngine.saveRecord("buildingstoresave" + slot, data);
    }

    /**
     * Searches outward from a start cell in a square spiral for a cell where a footprint of size
     * matchMode fits, as tested by isAreaBlocked. Legs go down, left, up and right (directions 1,
     * 2, 0, 3) and grow by one cell every second turn, giving legs of 1, 1, 2, 2, 3, 3 cells. The
     * start stays pinned in searchOrigin across calls until a caller resets it to -1. Returns -1
     * when no cell is found.
     */
    private int findFreeCell(int startIndex, final int matchMode) {
        if (this.searchOrigin == -1) {
            this.searchOrigin = startIndex;
        } else {
            startIndex = this.searchOrigin;
        }
        final boolean[] branchAlive = new boolean[4];
        int col = startIndex % 66;
        int row = startIndex / 66;
        if (this.lastFreeCell != -1) {
            col = this.lastFreeCell % 66;
            row = this.lastFreeCell / 66;
        }
        int totalSteps = 0;
        for (int i = 0; i < 4; ++i) {
            branchAlive[i] = true;
        }
        int totalVisits = 0;
        int deadEndCount = 0;
        int direction = 1;
        int visitsInDirection = 1;
        // The cap of 1089 visits is checked only between legs, so the last leg can run past it.
        while (totalVisits < 1089) {
            for (int step = 0; step < visitsInDirection; ++step) {
                ++totalVisits;
                ++totalSteps;
                int nextIndex = neighborIndex(startIndex, direction);
                new StringBuffer("SystemOutCnt:").append(totalSteps).append(" direction:").append(direction).append(" i:").append(step).append(" nextIndex:").append(nextIndex);
                // An off-grid or map-blocked cell ends this leg early; the position stays at the
                // last good cell and the spiral turns.
                if (nextIndex == -1 || this.cellType(nextIndex) == 8) {
                    branchAlive[direction] = false;
                    break;
                }
                int nextCol = nextIndex % 66;
                int nextRow = nextIndex / 66;
                int adjustedIndex = nextIndex;
                // Before the candidate is taken, it tries one row or one column back toward the
                // reference cell (lastFreeCell or the start). If that cell fits, the nudged cell
                // is returned instead.
                if (nextRow == row + 1 && !this.isAreaBlocked(adjustedIndex - 66, matchMode)) {
                    adjustedIndex -= 66;
                    --nextRow;
                }
                if (nextRow == row - 1 && !this.isAreaBlocked(adjustedIndex + 66, matchMode)) {
                    adjustedIndex += 66;
                }
                if (nextCol == col - 1 && !this.isAreaBlocked(adjustedIndex + 1, matchMode)) {
                    adjustedIndex += 1;
                    ++nextCol;
                }
                if (nextCol == col + 1 && !this.isAreaBlocked(adjustedIndex - 1, matchMode)) {
                    adjustedIndex -= 1;
                }
                if (adjustedIndex != nextIndex) {
                    this.lastFreeCell = adjustedIndex;
                    return adjustedIndex;
                }
                if (!this.isAreaBlocked(nextIndex, matchMode)) {
                    this.lastFreeCell = nextIndex;
                    return nextIndex;
                }
                // The walk continues from the blocked candidate, so each leg carries the spiral
                // further out.
                startIndex = nextIndex;
            }
            switch (direction) {
                case 0: {
                    direction = 3;
                    break;
                }
                case 1: {
                    direction = 2;
                    break;
                }
                case 2: {
                    direction = 0;
                    break;
                }
                case 3: {
                    direction = 1;
                    break;
                }
                default: {
                    direction = -1;
                    break;
                }
            }
            ++deadEndCount;
            // Lengths grow after every second turn: after down and left the legs become 2, and
            // after up and right they become 3.
            if (deadEndCount % 2 == 0) {
                ++visitsInDirection;
            }
            boolean allDead = true;
            for (int i = 0; i < 4; ++i) {
                if (branchAlive[i]) {
                    allDead = false;
                }
            }
            for (int i = 0; i < 4; ++i) {
                branchAlive[i] = true;
            }
            if (allDead) {
                break;
            }
        }
        return -1;
    }

    /**
     * Appends a building to the stored list at savedBuildingCount. Category 5 buildings store type
     * 500 and leave that entry's flag as it was; all others store their id and their special flag.
     */
    public static void recordBuilding(final CityBuilding building) {
        final int idx = CityBoard.savedBuildingCount;
        if (building.category == 5) {
            CityBoard.savedBuildingTypes[idx] = 500;
        } else {
            CityBoard.savedBuildingTypes[idx] = (short)building.buildingId;
            CityBoard.savedBuildingFlags[idx] = (byte)(building.special ? 1 : 0);
        }
        ++CityBoard.savedBuildingCount;
    }

    /**
     * Off-grid cells count as solid, so a footprint that runs over the edge is blocked. Inside the
     * grid only the low kind byte matters, not the slot or part bits.
     */
    private boolean isSolidCell(final int cellId) {
        int val = -1;
        if (cellId >= 0 && cellId < 4356) {
            val = this.cellGrid[cellId / 66][cellId % 66];
        }
        return val == -1 || (val & 0xFF) != 0x0;
    }

    /**
     * Fills the grid row by row from the slot's 16-byte record; with no record the grid keeps its
     * current values.
     */
    private static void loadExtensions(final int slot) {
        final byte[] data = GameEngine.loadRecord("extensionsave" + slot);
        if (data != null) {
            int offset = 0;
            for (int row = 0; row < 4; ++row) {
                for (int col = 0; col < 4; ++col) {
                    CityBoard.extensionGrid[row][col] = GameEngine.readByte(data, offset);
                    ++offset;
                }
            }
        }
    }

    /**
     * Maps a pixel point to cell index row*66+col, or to -1 when the cell falls outside the grid.
     */
    private int cellIndex(final int ix, final int iy) {
        final int col = this.isoGridX(ix, iy);
        final int row = this.isoGridY(ix, iy);
        if (col >= 0 && row >= 0 && col < 66 && row < 66) {
            return row * 66 + col;
        }
        return -1;
    }

    /**
     * Same mapping as cellIndex; the footprint, grid and road-flag methods use this one.
     */
    private int cellIndexAlt(final int ix, final int iy) {
        final int col = this.isoGridX(ix, iy);
        final int row = this.isoGridY(ix, iy);
        if (col >= 0 && row >= 0 && col < 66 && row < 66) {
            return row * 66 + col;
        }
        return -1;
    }

    /**
     * Value of the cell under a pixel point, or -1 for an empty or off-grid cell.
     */
    private int cellValueAt(final int ix, final int iy) {
        int val = -1;
        final int inx = this.cellIndexAlt(ix, iy);
        if (inx >= 0) {
            final int v = this.cellGrid[inx / 66][inx % 66];
            if (v != 0) {
                val = v;
            }
        }
        return val;
    }

    /**
     * Recomputes neighbour boosts after bldg moved, using attribute column difficulty+34 of the
     * source's typeIndex row as the bonus. A category 0 or 1 building sums the bonus of every
     * non-road category 3 building whose ring it touches. Roads and other categories change
     * nothing. While blocked is set, nothing is boosted.
     */
    private void refreshNeighbors(final CityBuilding bldg) {
        if (bldg.category != 3 || bldg.buildingId == 300) {
            if (bldg.category == 0 || bldg.category == 1) {
                bldg.boosted = false;
                bldg.bonus = 0;
                bldg.extraBonusPercent = 0;
                for (int i = 0; i < GameEngine.maxBuildings; ++i) {
                    if (this.buildings[i] != null && this.buildings[i].category == 3 && this.buildings[i].buildingId != 300 && !CityBoard.blocked && this.overlapsBuilding(this.buildings[i], bldg)) {
                        bldg.boosted = true;
                        bldg.bonus += verticalIndexAt(this.buildings[i].typeIndex, GameEngine.difficulty + 34);
                    }
                }
            }
        } else {
            // A non-road category 3 source first resets every building's bonus, then gives each
            // touching category 0 or 1 building this source's value alone, not a sum over sources.
            for (int i = 0; i < GameEngine.maxBuildings; ++i) {
                if (this.buildings[i] != null) {
                    this.buildings[i].bonus = 0;
                    if (this.buildings[i].category == 0 || this.buildings[i].category == 1) {
                        if (!CityBoard.blocked && this.overlapsBuilding(bldg, this.buildings[i])) {
                            this.buildings[i].boosted = true;
                            this.buildings[i].bonus = verticalIndexAt(bldg.typeIndex, GameEngine.difficulty + 34);
                        } else {
                            this.buildings[i].boosted = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes a one-byte record holding 0 and zeroes the in-memory count; the type and flag arrays
     * keep their contents.
     */
    public static void clearBuildingSave() {
        final byte[] data = { 0 };
        GameEngine.saveRecord("buildingstoresave" + GameEngine.currentSlot, data);
        CityBoard.savedBuildingCount = 0;
    }

    /**
     * Tests a square footprint of matchMode cells per side whose corner is the start cell (r,c):
     * it covers rows r-matchMode+1 to r and columns c to c+matchMode-1. Size 2 covers rows r-1 to
     * r and columns c to c+1; size 4 covers rows r-3 to r and columns c to c+3. A start outside
     * the grid counts as blocked, and sizes other than 1-4 count as free.
     */
    private boolean isAreaBlocked(final int startIndex, final int matchMode) {
        boolean result = true;
        if (startIndex >= 0 && startIndex >= 0 && startIndex < 4356) {
            switch (matchMode) {
                case 1: {
                    if (this.isSolidCell(neighborIndex(startIndex, 16)) || !result) {
                        result = true;
                        break;
                    }
                    result = false;
                    break;
                }
                case 2: {
                    result = (this.isSolidCell(neighborIndex(startIndex, 16)) || this.isSolidCell(neighborIndex(startIndex, 0)) || this.isSolidCell(neighborIndex(startIndex, 3)) || this.isSolidCell(neighborIndex(startIndex, 14)) || !result);
                    break;
                }
                case 3: {
                    result = (this.isSolidCell(neighborIndex(startIndex, 16)) || this.isSolidCell(neighborIndex(startIndex, 0)) || this.isSolidCell(neighborIndex(startIndex, 3)) || this.isSolidCell(neighborIndex(startIndex, 14)));
                    // next is (r-1,c+1). Its steps 12, 15, 0, 3 and 14 add row r-2 and column c+2,
                    // which completes the 3 by 3 block.
                    final int next = neighborIndex(startIndex, 14);
                    if (next != -1 && (this.isSolidCell(neighborIndex(next, 12)) || this.isSolidCell(neighborIndex(next, 15)) || this.isSolidCell(neighborIndex(next, 0)) || this.isSolidCell(neighborIndex(next, 3)) || this.isSolidCell(neighborIndex(next, 14)))) {
                        result = true;
                        break;
                    }
                    break;
                }
                case 4: {
                    // Steps 8 and 11 reach (r-3,c) and (r,c+3). next2, at (r-2,c+2), then fills
                    // the rest of row r-3 and column c+3, giving 16 cells.
                    result = (this.isSolidCell(neighborIndex(startIndex, 16)) || this.isSolidCell(neighborIndex(startIndex, 0)) || this.isSolidCell(neighborIndex(startIndex, 3)) || this.isSolidCell(neighborIndex(startIndex, 14)) || this.isSolidCell(neighborIndex(startIndex, 8)) || this.isSolidCell(neighborIndex(startIndex, 11)));
                    final int next = neighborIndex(startIndex, 14);
                    if (next != -1 && (this.isSolidCell(neighborIndex(next, 12)) || this.isSolidCell(neighborIndex(next, 15)) || this.isSolidCell(neighborIndex(next, 0)) || this.isSolidCell(neighborIndex(next, 3)) || this.isSolidCell(neighborIndex(next, 14)))) {
                        result = true;
                    }
                    final int next2 = neighborIndex(next, 14);
                    if (next2 != -1 && (this.isSolidCell(neighborIndex(next2, 12)) || this.isSolidCell(neighborIndex(next2, 15)) || this.isSolidCell(neighborIndex(next2, 0)) || this.isSolidCell(neighborIndex(next2, 3)) || this.isSolidCell(neighborIndex(next2, 14)))) {
                        result = true;
                        break;
                    }
                    break;
                }
                // A size outside 1-4 is treated as never blocked.
                default: {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns true unless placing is set. While placing, if nothing is selected or the pointer has
     * left the press tile, the building is found by selectMode. Finding none returns false; during
     * the tutorial any found building passes.
     */
    private boolean canSelectAt(final int ix, final int iy) {
        boolean canSelect = true;
        if (this.placing) {
            final int px = this.isoColumn(ix, iy);
            final int py = this.isoRow(ix, iy);
            if (this.selectedBuilding == null || px != this.touchIsoX || py != this.touchIsoY) {
                CityBuilding bldg = null;
                switch (this.selectMode) {
                    case 1: {
                        break;
                    }
                    case 2: {
                        final int v = this.cellValueAt(this.selectRow, this.selectCol);
                        final int bId = (v != -1 && v != 8) ? (v >> 16 & 0xFFFF) : -1;
                        if (bId == -1) {
                            return false;
                        }
                        if (this.buildings[bId] != null) {
                            bldg = this.buildings[bId];
                            break;
                        }
                        break;
                    }
                }
                if (bldg == null) {
                    canSelect = false;
                } else if (this.tutorialActive) {
                    if (this.moveTargetX == bldg.posX && this.moveTargetY == bldg.posY) {
                        // the selection stays allowed during the tutorial
                    }
                } else {
                    // Outside the tutorial the point must also hit the building that was found.
                    canSelect = hitsBuilding(ix, iy, bldg);
                }
            }
        }
        return canSelect;
    }

    /**
     * Ignores -1, so footprint writes that run off the grid are dropped; any other index must be
     * below 4356.
     */
    private boolean setCell(final int index, final int value) {
        if (index < 0) {
            return false;
        }
        this.cellGrid[index / 66][index % 66] = value;
        return true;
    }

    /**
     * Returns the building in the cell only when it is a road (id 300) and records that cell's
     * footprint part code, bits 8-15, in neighborTypes[direction]. Non-road and empty cells return
     * null.
     */
    private CityBuilding lookupBuilding(final int cellIndex, final int direction) {
        if (cellIndex == -1) {
            return null;
        }
        final int bId = this.buildingIndexAt(cellIndex);
        if (bId == -1) {
            return null;
        }
        if (this.buildings[bId] != null && this.buildings[bId].buildingId == 300) {
            int typeId = -1;
            final int v = this.cellValue(cellIndex);
            if (v != -1 && v != 8) {
                typeId = (v >> 8 & 0xFF);
            }
            this.neighborTypes[direction] = typeId;
            return this.buildings[bId];
        }
        return null;
    }

    /**
     * Finds the id 500 building closest to (x,y) by squared distance; on a tie the lower slot
     * wins. The winner's position and slot go to hitX, hitY and hitIndex, and the view scrolls to
     * it.
     */
    private boolean findNearestTarget(final int x, final int y) {
        boolean found = false;
        int nearestId = -1;
        int nearestDist = 268435455;
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].buildingId == 500) {
                final int dx = this.buildings[i].posX - x;
                final int dy = this.buildings[i].posY - y;
                final int dist = dx * dx + dy * dy;
                if (dist < nearestDist) {
                    nearestId = i;
                    nearestDist = dist;
                }
            }
        }
        if (nearestId != -1) {
            this.hitX = this.buildings[nearestId].posX;
            this.hitY = this.buildings[nearestId].posY;
            this.hitIndex = nearestId;
            scrollTo(this.buildings[nearestId].posX, this.buildings[nearestId].posY, this.buildings[nearestId].size);
            found = true;
        }
        return found;
    }

    /**
     * Screen x of cell (col,row): 24 pixels per column, minus 24 per row. With isoRowY, cell (2,0)
     * maps to (originX+24, originY+36), and isoGridX and isoGridY take that point back to (2,0).
     */
    private int isoX(final int col, final int row) {
        return this.originX + (col - row) * 24 - 24;
    }

    /**
     * Clears all 16 cells, then sets the middle 2 by 2 to 1.
     */
    static void resetExtensions() {
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 4; ++col) {
                CityBoard.extensionGrid[row][col] = 0;
            }
        }
        CityBoard.extensionGrid[1][1] = 1;
        CityBoard.extensionGrid[1][2] = 1;
        CityBoard.extensionGrid[2][1] = 1;
        CityBoard.extensionGrid[2][2] = 1;
    }

    public static int getSavedCount() {
        return CityBoard.savedBuildingCount;
    }

    /**
     * Returns true after resetExtensions, since 12 cells then hold 0.
     */
    static boolean hasOpenExtension() {
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                if (CityBoard.extensionGrid[i][j] != 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the selected building's centre against margins of half its width horizontally and its
     * full height vertically, in world pixels. The camera is doubled in high resolution to match.
     * Near an edge the axis state turns on, and each time more than 300 ms has passed its offset
     * grows by 5. Inside the margins the offset and the timer reset.
     */
    private void updateScroll() {
        int screenW = 240;
        int screenH = 320;
        if (GameEngine.highRes) {
            screenW = 480;
            screenH = 640;
        }
        final int marginX = this.selectedBuilding.size * 48 / 2;
        final int marginY = this.selectedBuilding.size * 24;
        final int buildingScreenX = this.selectedBuilding.posX + this.selectedBuilding.size * 48 / 2;
        final int buildingScreenY = this.selectedBuilding.posY;
        final int camCenterX = GameEngine.highRes ? (GameEngine.cameraX << 1) : GameEngine.cameraX;
        final int camCenterY = GameEngine.highRes ? (GameEngine.cameraY << 1) : GameEngine.cameraY;
        final int relX = buildingScreenX - camCenterX;
        final int relY = buildingScreenY - camCenterY;
        // Example at low resolution with size 2: both margins are 48, so a centre at relX 200,
        // past 240-48, sets scrollStateX to 2.
        if (relX < marginX) {
            this.scrollStateX = 1;
        } else if (relX > screenW - marginX) {
            this.scrollStateX = 2;
        } else {
            this.scrollOffsetX = 0;
            this.scrollTimeX = 0L;
            this.scrollStateX = 0;
        }
        if (relY < marginY) {
            this.scrollStateY = 4;
        } else if (relY > screenH - marginY) {
            this.scrollStateY = 8;
        } else {
            this.scrollOffsetY = 0;
            this.scrollTimeY = 0L;
            this.scrollStateY = 0;
        }
        switch (this.scrollStateX) {
            case 1: {
                if (this.scrollTimeX + 300L < GameEngine.frameTime) {
                    this.scrollTimeX = GameEngine.frameTime;
                    this.scrollOffsetX += 5;
                    break;
                }
                break;
            }
            case 2: {
                if (this.scrollTimeX + 300L < GameEngine.frameTime) {
                    this.scrollTimeX = GameEngine.frameTime;
                    this.scrollOffsetX += 5;
                    break;
                }
                break;
            }
        }
        switch (this.scrollStateY) {
            case 4: {
                if (this.scrollTimeY + 300L < GameEngine.frameTime) {
                    this.scrollTimeY = GameEngine.frameTime;
                    this.scrollOffsetY += 5;
                    break;
                }
                break;
            }
            case 8: {
                if (this.scrollTimeY + 300L < GameEngine.frameTime) {
                    this.scrollTimeY = GameEngine.frameTime;
                    this.scrollOffsetY += 5;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Builds the table once. Each row of "/9" sheet 0 is filed under the code in its column 4, so
     * code 305 goes to row 3*50+5 = 155. The table holds references to the DataTable row arrays.
     */
    public static void loadVerticalIndexes() {
        if (CityBoard.verticalIndexes == null) {
            CityBoard.verticalIndexes = new int[400][];
            final DataTable data = new DataTable().loadFile("/9", 0);
            final int[][] dest = CityBoard.verticalIndexes;
            for (int i = 0; i < data.height; ++i) {
                final int srcType = data.cells[i][4];
                final int x = srcType / 100;
                final int y = srcType % 100;
                dest[y + x * 50] = data.cells[i];
            }
        }
    }

    /**
     * Loads "/9" with argument 13 once; later calls keep the loaded table.
     */
    public static void loadDataTable() {
        if (CityBoard.dataTable == null) {
            CityBoard.dataTable = new DataTable().loadFile("/9", 13);
        }
    }

    public static void clearSaves() {
        for (int i = 0; i < 16; ++i) {
            CityBoard.savedCityData[i] = null;
        }
    }

    /**
     * Sets blocked for bldg at its current position. A category 5 building with id 500 needs a
     * free area. Any other category 5 building must sit exactly on an existing id 500 building,
     * which is kept in replacedBuilding. Roads go through updatePlacement, so their own shape and
     * their neighbours' shapes update too. Everything else uses the area test.
     */
    private void applyBuildingState(final CityBuilding bldg) {
        if (bldg.category == 5) {
            switch (bldg.buildingId) {
                case 500: {
                    CityBoard.blocked = this.isAreaBlocked(this.cellIndex(bldg.posX, bldg.posY), bldg.size);
                    break;
                }
                default: {
                    this.replacedBuilding = this.buildingAt(bldg.posX, bldg.posY);
                    if (this.replacedBuilding == null) {
                        CityBoard.blocked = true;
                        break;
                    }
                    if (this.replacedBuilding.buildingId == 500 && this.replacedBuilding.posX == bldg.posX && this.replacedBuilding.posY == bldg.posY) {
                        CityBoard.blocked = false;
                        break;
                    }
                    CityBoard.blocked = true;
                    break;
                }
            }
        } else if (bldg.buildingId == 300) {
            this.updatePlacement(bldg, true);
        } else {
            CityBoard.blocked = this.isAreaBlocked(this.cellIndex(bldg.posX, bldg.posY), bldg.size);
        }
    }

    /**
     * Takes a row index such as typeIndex, not a building code, and checks both bounds; missing
     * data returns -1.
     */
    public static int verticalIndexAt(final int index, final int attrIdx) {
        if (index < CityBoard.verticalIndexes.length && CityBoard.verticalIndexes[index] != null && attrIdx < CityBoard.verticalIndexes[index].length) {
            return CityBoard.verticalIndexes[index][attrIdx];
        }
        new StringBuffer(" getAttribute  verticalIndexs data don't  exist :").append(index);
        return -1;
    }

    /**
     * update runs this each frame while a building is selected in states 1, 2 and 5; it calls
     * GameEngine.updateView.
     */
    private static void refreshBuildingView(final CityBuilding bldg) {
        final int size = bldg.size;
        final int sizeAgain = bldg.size;
        final boolean highRes = GameEngine.highRes;
        final int camX = GameEngine.cameraX;
        final int camY = GameEngine.cameraY;
        GameEngine.updateView();
    }

    private boolean cursorMoved() {
        return this.prevCol != this.pickCol || this.prevRow != this.pickRow;
    }

    private void clearCounts() {
        for (int i = 0; i < 296; ++i) {
            this.buildingCounts[i] = 0;
        }
    }

    /**
     * Looks up an attribute by building code, so 305 reads row 155. There is no bound check on
     * attrIdx, and a missing row returns -1.
     */
    static int verticalIndexValue(final int index, final int attrIdx) {
        final int x = index / 100;
        final int y = index % 100;
        return (CityBoard.verticalIndexes[x * 50 + y] != null) ? CityBoard.verticalIndexes[x * 50 + y][attrIdx] : -1;
    }

    /**
     * Chains an OR: returns true when the neighbour's kind is 1, a road cell, or when result
     * already was true. Off-grid neighbours read -1 and add nothing.
     */
    private boolean flagIfSingle(final int cellIndex, final int direction, boolean result) {
        final int neighborType = this.cellType(neighborIndex(cellIndex, direction));
        return neighborType == 1 || result;
    }

    private void copyBuildings() {
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            this.sortedBuildings[i] = this.buildings[i];
        }
    }

    /**
     * Bubble sort by buildingCounts[spriteId], highest first, with empty slots moved to the end.
     * drawOrder becomes the sorted position.
     */
    private void sortBuildings() {
        // Equal counts never swap, so buildings with the same count keep their slot order. A null
        // on the left always swaps, which moves every building ahead of the empty slots.
        final int n = GameEngine.maxBuildings;
        for (int i = 0; i < n - 1; ++i) {
            for (int j = 1; j < n - i; ++j) {
                final int k = (this.sortedBuildings[j] == null) ? 0 : this.buildingCounts[this.sortedBuildings[j].spriteId];
                if (this.sortedBuildings[j - 1] == null || this.buildingCounts[this.sortedBuildings[j - 1].spriteId] < k) {
                    final CityBuilding tmp = this.sortedBuildings[j - 1];
                    this.sortedBuildings[j - 1] = this.sortedBuildings[j];
                    this.sortedBuildings[j] = tmp;
                }
            }
        }
        // Each building then stores its sorted position in orderIndex, and buildings other than id
        // 500 refresh their sprite.
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.sortedBuildings[i] != null) {
                this.sortedBuildings[i].orderIndex = i;
                if (this.sortedBuildings[i].buildingId != 500) {
                    this.sortedBuildings[i].refreshSprite();
                }
                // In visit mode a building of category 0 to 4 or 6 starts in mode 6, and
                // random(0,3) may switch it to another mode. Results 0-2 pick a mode for each
                // category, and any other value keeps mode 6.
                if (GameEngine.visitMode) {
                    final CityBuilding b = this.sortedBuildings[i];
                    switch (b.category) {
                        case 0: {
                            b.setMode(6);
                            final int ii = GameEngine.random(0, 3);
                            switch (ii) {
                                case 0: {
                                    b.setMode(15);
                                    b.randomizeFrame();
                                    break;
                                }
                                case 1: {
                                    b.resetProduction();
                                    b.setMode(3);
                                    b.randomizeFrame();
                                    break;
                                }
                                case 2: {
                                    b.setMode(13);
                                    b.randomizeFrame();
                                    break;
                                }
                            }
                            break;
                        }
                        case 1: {
                            b.setMode(6);
                            final int ii = GameEngine.random(0, 3);
                            switch (ii) {
                                case 0: {
                                    b.setMode(16);
                                    b.randomizeFrame();
                                    break;
                                }
                                case 1: {
                                    b.resetProduction();
                                    b.setMode(3);
                                    b.randomizeFrame();
                                    break;
                                }
                                case 2: {
                                    b.setMode(13);
                                    b.randomizeFrame();
                                    break;
                                }
                            }
                            break;
                        }
                        case 2:
                        case 4:
                        case 6: {
                            b.setMode(6);
                            // Ids 200 to 202 keep mode 6 without a random pick.
                            if (b.buildingId < 200 || b.buildingId > 202) {
                                final int ii = GameEngine.random(0, 3);
                                switch (ii) {
                                    case 0:
                                    case 1: {
                                        b.resetProduction();
                                        b.setMode(3);
                                        b.randomizeFrame();
                                        break;
                                    }
                                    case 2: {
                                        b.setMode(13);
                                        b.randomizeFrame();
                                        break;
                                    }
                                }
                                break;
                            }
                            break;
                        }
                        case 3: {
                            b.setMode(6);
                            break;
                        }
                        case 5: {
                            if (b.buildingId == 500) {
                                break;
                            }
                            switch (GameEngine.random(0, 3)) {
                                case 0: {
                                    b.resetProduction();
                                    b.setMode(19);
                                    b.randomizeFrame();
                                    break;
                                }
                                case 1: {
                                    b.resetProduction();
                                    b.setMode(8);
                                    b.randomizeFrame();
                                    break;
                                }
                                case 2: {
                                    b.setMode(9);
                                    b.randomizeFrame();
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                new StringBuffer(" i:").append(i).append(" cnt:").append(this.buildingCounts[this.sortedBuildings[i].spriteId]);
            }
        }
    }

    /**
     * Ten percent of attribute column difficulty+10, rounded down, with a floor of 2. An attribute
     * of 150 gives 15; one of 15 gives 1, which is raised to 2. Category 5 buildings are priced as
     * code 500.
     */
    static int priceOf(final CityBuilding bldg) {
        int price;
        if (bldg.category == 5) {
            price = verticalIndexValue(500, GameEngine.difficulty + 10) * 10 / 100;
        } else {
            price = verticalIndexValue(bldg.buildingId, GameEngine.difficulty + 10) * 10 / 100;
        }
        if (price <= 1) {
            price = 2;
        }
        return price;
    }

    /**
     * Focuses on the middle of the footprint in screen space: half of size*48 across and half of
     * size*24 down from the anchor, both halved in high resolution. Size 2 at low resolution adds
     * (48, 24) to the position relative to the camera.
     */
    private static void centerCamera(final CityBuilding bldg) {
        int worldX = bldg.posX;
        int worldY = bldg.posY;
        int size = bldg.size * 48;
        int halfSize = bldg.size * 24;
        if (GameEngine.highRes) {
            worldX /= 2;
            worldY /= 2;
            size /= 2;
            halfSize /= 2;
        }
        final int relX = worldX - GameEngine.cameraX;
        final int relY = worldY - GameEngine.cameraY;
        GameEngine.focusOn(relX + size / 2, relY + halfSize / 2);
    }

    public static int[] getSavedTypes() {
        return CityBoard.savedBuildingTypes;
    }

    /**
     * Zeroes the same cells that markFootprint writes for that size around the same anchor; a size
     * other than 1-4 clears nothing.
     */
    private void clearFootprint(final int ix, final int iy, final int size) {
        final int anchor = this.cellIndexAlt(ix, iy);
        if (anchor >= 0) {
            switch (size) {
                case 1: {
                    this.setCell(neighborIndex(anchor, 16), 0);
                    break;
                }
                case 2: {
                    this.setCell(neighborIndex(anchor, 16), 0);
                    this.setCell(neighborIndex(anchor, 0), 0);
                    this.setCell(neighborIndex(anchor, 3), 0);
                    this.setCell(neighborIndex(anchor, 14), 0);
                    break;
                }
                case 3: {
                    this.setCell(neighborIndex(anchor, 16), 0);
                    this.setCell(neighborIndex(anchor, 0), 0);
                    this.setCell(neighborIndex(anchor, 3), 0);
                    this.setCell(neighborIndex(anchor, 14), 0);
                    final int mid = neighborIndex(anchor, 14);
                    if (mid != -1) {
                        this.setCell(neighborIndex(mid, 12), 0);
                        this.setCell(neighborIndex(mid, 15), 0);
                        this.setCell(neighborIndex(mid, 0), 0);
                        this.setCell(neighborIndex(mid, 3), 0);
                        this.setCell(neighborIndex(mid, 14), 0);
                        break;
                    }
                    break;
                }
                case 4: {
                    this.setCell(neighborIndex(anchor, 16), 0);
                    this.setCell(neighborIndex(anchor, 0), 0);
                    this.setCell(neighborIndex(anchor, 3), 0);
                    this.setCell(neighborIndex(anchor, 14), 0);
                    this.setCell(neighborIndex(anchor, 8), 0);
                    this.setCell(neighborIndex(anchor, 11), 0);
                    final int mid = neighborIndex(anchor, 14);
                    if (mid != -1) {
                        this.setCell(neighborIndex(mid, 12), 0);
                        this.setCell(neighborIndex(mid, 15), 0);
                        this.setCell(neighborIndex(mid, 0), 0);
                        this.setCell(neighborIndex(mid, 3), 0);
                        this.setCell(neighborIndex(mid, 14), 0);
                    }
                    final int far = neighborIndex(mid, 14);
                    if (far != -1) {
                        this.setCell(neighborIndex(far, 12), 0);
                        this.setCell(neighborIndex(far, 15), 0);
                        this.setCell(neighborIndex(far, 0), 0);
                        this.setCell(neighborIndex(far, 3), 0);
                        this.setCell(neighborIndex(far, 14), 0);
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Like verticalIndexValue, but takes the category and the index separately.
     */
    static int attributeOf(final int category, final int index, final int attrIdx) {
        return (CityBoard.verticalIndexes[category * 50 + index] != null) ? CityBoard.verticalIndexes[category * 50 + index][attrIdx] : -1;
    }

    /**
     * Starts placing a new building at the screen centre, snapped to the grid, in state 5. A full
     * board shows text 13395 formatted with maxBuildings and returns to state 0. The centre is the
     * camera plus 120 by 160, doubled in high resolution.
     */
    public final void placeNewBuilding(final int buildingCode, final boolean flag) {
        final int totalBuildings = this.countBuildings();
        if (totalBuildings == GameEngine.maxBuildings) {
            DrawCommandRunner.showMessage(1, GameEngine.formatText(GameEngine.getText(13395), new String[] { String.valueOf(GameEngine.maxBuildings) }));
            this.setState(0);
            return;
        }
        this.buildingCode = buildingCode;
        final int cat = buildingCode / 100;
        final int v = buildingCode % 100;
        // Creation parameters: the index within the category, 0, and -1, the same shape that
        // startPlacement passes. The kind is the category plus 2, as in loadCity.
        final int[] originTile = { v, 0, -1 };
        int cx;
        int cy;
        if (GameEngine.highRes) {
            cx = GameEngine.cameraX * 2 + 240;
            cy = GameEngine.cameraY * 2 + 320;
        } else {
            cx = GameEngine.cameraX + 120;
            cy = GameEngine.cameraY + 160;
        }
        this.selectedBuilding = CityBuilding.create(this, cx, cy, cat + 2, originTile, true);
        this.computeDropPosition(cx, cy, this.selectedBuilding.size);
        this.selectedBuilding.posX = this.dropX;
        this.selectedBuilding.posY = this.dropY;
        this.applyBuildingState(this.selectedBuilding);
        this.setBuildingPosition(this.selectedBuilding.posX, this.selectedBuilding.posY, this.selectedBuilding.size);
        this.selectedBuilding.setMode(1);
        this.setState(5);
        this.selectedBuilding.special = flag;
        centerCamera(this.selectedBuilding);
    }

    /**
     * Coordinates are doubled in high resolution to reach world pixels. A drag acts only while
     * dragging is set and the pointer has changed cell: state 1 moves the building, and states 2
     * and 5 drop it at the new point; neighbour boosts are then recomputed. State 2 also forgets
     * the free-cell search.
     */
    public final void onDrag(int dx, int dy) {
        int camX = GameEngine.cameraX;
        int camY = GameEngine.cameraY;
        if (GameEngine.highRes) {
            dx <<= 1;
            dy <<= 1;
            camX <<= 1;
            camY <<= 1;
        }
        this.updateCursor(dx, dy);
        final int worldX = camX + dx;
        final int worldY = camY + dy;
        switch (this.state) {
            case 1: {
                if (this.dragging && this.selectedBuilding != null && this.cursorMoved()) {
                    this.moveBuilding(this.selectedBuilding, worldX, worldY);
                    this.refreshNeighbors(this.selectedBuilding);
                    break;
                }
                break;
            }
            case 2: {
                if (this.dragging && this.cursorMoved()) {
                    this.searchOrigin = -1;
                    this.lastFreeCell = -1;
                    this.dropBuilding(this.selectedBuilding, worldX, worldY);
                    this.refreshNeighbors(this.selectedBuilding);
                    break;
                }
                break;
            }
            case 5: {
                if (this.dragging && this.cursorMoved()) {
                    this.dropBuilding(this.selectedBuilding, worldX, worldY);
                    this.refreshNeighbors(this.selectedBuilding);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Marks the grid cells that the map blocks with kind 8 by walking the layout in staggered
     * half-rows 12 pixels apart. Odd half-rows start 24 pixels to the left, and tiles sit 48
     * pixels apart. map is read at col + row*regionWidth without a bounds check.
     */
    public final void loadGridFlags(final int regionWidth, final byte[] map) {
        int y = 0;
        for (int i = 0; i < this.tilesDown << 1; ++i, y += 12) {
            int x = -(i % 2 * 24);
            for (int j = 0; j < this.tilesAcross; ++j, x += 48) {
                // x may be -24, which divides to column 0 because Java integer division truncates.
                final int col = x / 48;
                final int row = y / 24;
                final int ix = this.isoGridX(x, y);
                final int iy = this.isoGridY(x, y);
                if (ix >= 0 && iy >= 0 && ix < 66 && iy < 66) {
                    final int mapVal = map[col + row * regionWidth];
                    // Earlier map blocking is cleared first, so reloading with other data leaves
                    // no stale kind 8.
                    if ((this.cellGrid[iy][ix] & 0xFF) == 0x8) {
                        this.cellGrid[iy][ix] &= 0xFFFFFF00;
                    }
                    // mapVal 0 and 4 never block. 2 blocks only on even half-rows, where x is a
                    // multiple of 48, and 3 only on odd ones, where x is offset by -24. Other
                    // non-zero values block wherever they appear. The slot and part bits above the
                    // low byte are kept.
                    if (mapVal != 0 && mapVal != 4 && (mapVal != 2 || x % 48 == 0) && (mapVal != 3 || x % 48 != 0)) {
                        this.cellGrid[iy][ix] &= 0xFFFFFF00;
                        this.cellGrid[iy][ix] |= 0x8;
                    }
                }
            }
        }
    }

    /**
     * In state 0 a selected building gets the plain outline. In states 1, 2 and 5 the outline
     * turns to HIGHLIGHT_STATE while the last check left blocked set.
     */
    public final void draw(final CanvasPainter canvas) {
        switch (this.state) {
            case 0: {
                if (this.selectedBuilding != null) {
                    this.drawGridAt(canvas, CityBoard.SIDE_MASK, 0);
                    break;
                }
                break;
            }
            case 1: {
                if (this.selectedBuilding != null) {
                    this.drawGridAt(canvas, CityBoard.SIDE_MASK, CityBoard.blocked ? CityBoard.HIGHLIGHT_STATE : 0);
                    break;
                }
                break;
            }
            case 2: {
                if (this.selectedBuilding != null) {
                    this.drawGridAt(canvas, CityBoard.SIDE_MASK, CityBoard.blocked ? CityBoard.HIGHLIGHT_STATE : 0);
                    break;
                }
                break;
            }
            case 5: {
                if (this.selectedBuilding != null) {
                    this.drawGridAt(canvas, CityBoard.SIDE_MASK, CityBoard.blocked ? CityBoard.HIGHLIGHT_STATE : 0);
                    break;
                }
                break;
            }
        }
        // The tutorial target is outlined in SELECT_STATE on top of any selection outline.
        if (this.tutorialActive) {
            final int mx = this.moveTargetX;
            final int my = this.moveTargetY;
            final int ms = this.moveTargetSize * CityBoard.scale;
            drawBuildingMarkers(canvas, mx, my, ms, CityBoard.SIDE_MASK, CityBoard.SELECT_STATE);
        }
    }

    /**
     * Snaps the building to the point, moves the marker with it and rechecks blocking. A road also
     * updates its temporary footprint and shapes through updatePlacement.
     */
    public final void moveBuilding(final CityBuilding bldg, final int ix, final int iy) {
        this.computeDropPosition(ix, iy, bldg.size);
        bldg.posX = this.dropX;
        bldg.posY = this.dropY;
        this.setBuildingPosition(bldg.posX, bldg.posY, bldg.size);
        if (bldg.buildingId == 300) {
            this.updatePlacement(bldg, true);
        } else {
            CityBoard.blocked = this.isAreaBlocked(this.cellIndex(bldg.posX, bldg.posY), bldg.size);
        }
    }

    /**
     * Moves a road's temporary footprint. It clears the cells marked at the previous pick position
     * and refreshes the neighbour shapes without them. When refresh is set it checks the new
     * position: if the position is allowed, it marks the road with kind 1, refreshes the
     * neighbours so they see it, stores its shape in roadMask and refreshes all 20 neighbours; if
     * blocked, roadMask becomes 0 and nothing is marked.
     */
    void updatePlacement(final CityBuilding bldg, final boolean refresh) {
        int i = 0;
        if (this.pickIsoX != -1) {
            this.clearFootprint(this.pickIsoX, this.pickIsoY, bldg.size);
        }
        this.refreshNeighborRoads();
        if (refresh) {
            this.fillNeighborSlots(bldg);
            final CityBuilding current = this.selectedBuilding;
            final CityBuilding[] nbrs = this.neighborBuildings;
            boolean blockedHere;
            if (this.isAreaBlocked(this.cellIndex(current.posX, current.posY), current.size)) {
                blockedHere = true;
            } else if (nbrs != null) {
                // The four pairs mean a road on both cells of the row above, the row below, the
                // column to the left and the column to the right, in the slot layout of
                // updateRoadShape.
                final boolean firstPair = nbrs[0] != null && nbrs[1] != null;
                final boolean secondPair = nbrs[2] != null && nbrs[3] != null;
                final boolean thirdPair = nbrs[4] != null && nbrs[5] != null;
                final boolean fourthPair = nbrs[6] != null && nbrs[7] != null;
                // some neighbouring road patterns forbid placing a road piece here
                blockedHere = (firstPair && thirdPair && nbrs[8] != null)
                        || (firstPair && fourthPair && nbrs[11] != null)
                        || (secondPair && thirdPair && nbrs[10] != null)
                        || (secondPair && fourthPair && nbrs[9] != null)
                        || (firstPair && nbrs[4] != null && nbrs[8] != null && nbrs[12] != null)
                        || (firstPair && nbrs[6] != null && nbrs[11] != null && nbrs[18] != null)
                        || (secondPair && nbrs[5] != null && nbrs[10] != null && nbrs[16] != null)
                        || (secondPair && nbrs[7] != null && nbrs[9] != null && nbrs[14] != null)
                        || (thirdPair && nbrs[0] != null && nbrs[8] != null && nbrs[13] != null)
                        || (thirdPair && nbrs[2] != null && nbrs[10] != null && nbrs[17] != null)
                        || (fourthPair && nbrs[1] != null && nbrs[11] != null && nbrs[19] != null)
                        || (fourthPair && nbrs[3] != null && nbrs[9] != null && nbrs[15] != null);
            } else {
                blockedHere = false;
            }
            CityBoard.blocked = blockedHere;
            if (CityBoard.blocked) {
                bldg.roadMask = 0;
            } else {
                this.pickIsoX = bldg.posX;
                this.pickIsoY = bldg.posY;
                // Marking must come before refreshNeighborRoads, because the neighbours recompute
                // their shapes from the grid and must find this road's cells.
                this.markFootprint(bldg.posX, bldg.posY, 1, bldg.slotIndex, bldg.size);
                this.refreshNeighborRoads();
                final int shape = this.buildConnectionFlags(this.neighborBuildings);
                for (; i < 20; ++i) {
                    if (this.neighborBuildings[i] != null) {
                        this.neighborBuildings[i].refreshShape();
                    }
                }
                bldg.roadMask = shape;
            }
        }
    }

    /**
     * Ends every job of this worker. Each worker has two animation ids from 32 + 2*workerId:
     * worker 3 plays 38, or 39 when alertKind is 7.
     */
    public final void cancelTasks(final int workerId) {
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].alertVisible && this.buildings[i].alertType == workerId) {
                final CityBuilding bldg = this.buildings[i];
                if (bldg.alertVisible) {
                    bldg.alertVisible = false;
                    bldg.alertDelay = 0;
                    // Kind 7 finishes the work instead of stopping it and plays the second
                    // animation of the worker's pair.
                    if (bldg.alertKind != 7) {
                        bldg.stopWork(false);
                        bldg.alertSprite.setAnimation((bldg.alertType << 1) + 32, 3);
                    } else {
                        bldg.finishWork();
                        bldg.alertSprite.setAnimation((bldg.alertType << 1) + 32 + 1, 3);
                    }
                }
            }
        }
    }

    /**
     * Snaps a point to the anchor x of its cell, the isoX of the cell under it. Every point inside
     * one cell gives the same value, which is how press and release tiles are compared.
     */
    final int isoColumn(final int x, final int y) {
        return (this.isoGridX(x, y) - this.isoGridY(x, y)) * 24 + this.originX - 24;
    }

    /**
     * Anchor y of the cell under a point, by the same snapping as isoColumn.
     */
    final int isoRow(final int x, final int y) {
        return (this.isoGridX(x, y) + this.isoGridY(x, y)) * 12 + this.originY + 12;
    }

    /**
     * Serialises the buildings in slot order, and the layout depends on the city id. City 10000
     * writes to the record cityId + "buildingsave" + slot; other cities go to
     * savedCityData[cityId]. loadCity reads the same layout back.
     */
    public final void saveCity(final int slot) {
        int copied = 0;
        final int cityId = this.cityId;
        int count = 0;
        // Buildings in mode 1 are still being placed and are left out of the save.
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].mode != 1) {
                ++count;
            }
        }
        // 80 bytes per building is the buffer bound; the result is cut to offset before it is
        // stored.
        final byte[] data = new byte[count * 80 + 2];
        // Other cities start with marker byte 1 and cityLevel; city 10000 has no header.
        int offset = cityId != 10000 ? GameEngine.writeByte(data, GameEngine.writeByte(data, 0, (byte)1), (byte)this.cityLevel) : 0;
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].mode != 1) {
                int savedState = this.buildings[i].mode;
                final int typeOffset = GameEngine.writeShort(data, offset, (short)this.buildings[i].buildingId);
                // A building in mode 4 is in the middle of a move, so its start position and its
                // previous mode are saved instead.
                if (savedState == 4) {
                    offset = GameEngine.writeShort(data, GameEngine.writeShort(data, typeOffset, (short)this.moveStartX), (short)this.moveStartY);
                    savedState = this.buildings[i].previousMode;
                    if (this.buildings[i].category != 3) {
                        offset = GameEngine.writeByte(data, offset, (byte)savedState);
                    }
                } else {
                    offset = GameEngine.writeShort(data, GameEngine.writeShort(data, typeOffset, (short)this.buildings[i].posX), (short)this.buildings[i].posY);
                    if (this.buildings[i].category != 3) {
                        offset = GameEngine.writeByte(data, offset, (byte)savedState);
                    }
                }
                if (cityId != 10000 && this.buildings[i].category == 5) {
                    offset = GameEngine.writeShort(data, offset, (short)this.buildings[i].originalType);
                }
                // City 10000 adds a variant byte in mode 2, an alert flag byte followed by type,
                // kind and delay when the flag is set, and a resume byte in mode 17. Other cities
                // add busy and resume bytes.
                if (cityId == 10000) {
                    if (this.buildings[i].category != 3) {
                        if (savedState == 2) {
                            offset = GameEngine.writeByte(data, offset, (byte)this.buildings[i].variant);
                        }
                        offset = GameEngine.writeByte(data, offset, (byte)(this.buildings[i].alertVisible ? 1 : 0));
                        if (this.buildings[i].alertVisible) {
                            offset = GameEngine.writeByte(data, GameEngine.writeByte(data, GameEngine.writeByte(data, offset, (byte)this.buildings[i].alertType), (byte)this.buildings[i].alertKind), (byte)this.buildings[i].alertDelay);
                        }
                        if (savedState == 17) {
                            offset = GameEngine.writeByte(data, offset, (byte)this.buildings[i].resumeMode);
                        }
                    }
                } else if (this.buildings[i].category != 3) {
                    offset = GameEngine.writeByte(data, GameEngine.writeByte(data, offset, (byte)(this.buildings[i].busy ? 1 : 0)), (byte)this.buildings[i].resumeMode);
                }
                // A 19-byte timer block: elapsed, duration and timerStart as ints, upgradeLevel as
                // a byte, experience as a short and collectMinute as an int. Example: a category 0
                // building of city 10000 in mode 3, with no alert and no special byte, takes
                // 2+2+2+1+1+19 = 27 bytes.
                if ((cityId == 10000 || this.buildings[i].category != 5) && this.buildings[i].category != 3) {
                    offset = GameEngine.writeInt(data,
                            GameEngine.writeShort(data,
                            GameEngine.writeByte(data, GameEngine.writeInt(data, GameEngine.writeInt(data, GameEngine.writeInt(data, offset, this.buildings[i].elapsed), this.buildings[i].duration), (int)this.buildings[i].timerStart),
                            (byte)this.buildings[i].upgradeLevel), (short)this.buildings[i].experience), this.buildings[i].collectMinute);
                }
                if (this.buildings[i].hasSpecial) {
                    offset = GameEngine.writeByte(data, offset, (byte)(this.buildings[i].special ? 1 : 0));
                }
            }
        }
        // Both branches copy the first offset bytes, so the stored blob has no trailing space.
        if (cityId == 10000) {
            final byte[] trimmed = new byte[offset];
            for (; copied < offset; ++copied) {
                trimmed[copied] = data[copied];
            }
            GameEngine.saveRecord(this.cityId + "buildingsave" + slot, trimmed);
        } else {
            CityBoard.savedCityData[cityId] = new byte[offset];
            for (; copied < offset; ++copied) {
                CityBoard.savedCityData[cityId][copied] = data[copied];
            }
        }
    }

    final void setState(final int state) {
        this.state = state;
        switch (this.state) {
            case 0: {
                this.selectedBuilding = null;
                break;
            }
            default: {
                break;
            }
        }
    }

    // A cell holds the building slot in the upper 16 bits, the footprint part in bits 8-15 and the cell kind in the low byte.
    public final void markFootprint(final int ix, final int iy, final int kind, final int slot, final int size) {
        // Shares its cell layout with clearFootprint and isAreaBlocked: size n covers rows r-n+1
        // to r and columns c to c+n-1 around anchor (r,c), and a size outside 1-4 writes nothing.
        final int anchor = this.cellIndexAlt(ix, iy);
        if (anchor >= 0) {
            // Example: slot 5 with kind 1 gives 0x50001 at the anchor and 0x50101 one row up.
            final int value = slot << 16 | kind;
            switch (size) {
                case 1: {
                    this.setCell(neighborIndex(anchor, 16), value);
                    break;
                }
                case 2: {
                    this.setCell(neighborIndex(anchor, 16), value);
                    this.setCell(neighborIndex(anchor, 0), value | 0x100);
                    this.setCell(neighborIndex(anchor, 3), value | 0x200);
                    this.setCell(neighborIndex(anchor, 14), value | 0x400);
                    break;
                }
                case 3: {
                    this.setCell(neighborIndex(anchor, 16), value);
                    this.setCell(neighborIndex(anchor, 0), value | 0x100);
                    this.setCell(neighborIndex(anchor, 3), value | 0x200);
                    this.setCell(neighborIndex(anchor, 14), value | 0x400);
                    final int mid = neighborIndex(anchor, 14);
                    if (mid != -1) {
                        // For size 3, the cells of row r-2 and column c+2 take parts 3, 5, 7, 8
                        // and 11.
                        this.setCell(neighborIndex(mid, 12), value | 0x300);
                        this.setCell(neighborIndex(mid, 15), value | 0x500);
                        this.setCell(neighborIndex(mid, 0), value | 0x700);
                        this.setCell(neighborIndex(mid, 3), value | 0x800);
                        this.setCell(neighborIndex(mid, 14), value | 0xb00);
                    }
                    break;
                }
                case 4: {
                    this.setCell(neighborIndex(anchor, 16), value);
                    this.setCell(neighborIndex(anchor, 0), value | 0x100);
                    this.setCell(neighborIndex(anchor, 3), value | 0x200);
                    this.setCell(neighborIndex(anchor, 14), value | 0x400);
                    this.setCell(neighborIndex(anchor, 8), value | 0x600);
                    this.setCell(neighborIndex(anchor, 11), value | 0x900);
                    final int mid = neighborIndex(anchor, 14);
                    if (mid != -1) {
                        this.setCell(neighborIndex(mid, 12), value | 0x300);
                        this.setCell(neighborIndex(mid, 15), value | 0x500);
                        this.setCell(neighborIndex(mid, 0), value | 0x700);
                        this.setCell(neighborIndex(mid, 3), value | 0x800);
                        this.setCell(neighborIndex(mid, 14), value | 0xb00);
                    }
                    final int far = neighborIndex(mid, 14);
                    if (far != -1) {
                        this.setCell(neighborIndex(far, 12), value | 0xa00);
                        this.setCell(neighborIndex(far, 15), value | 0xc00);
                        this.setCell(neighborIndex(far, 0), value | 0xd00);
                        this.setCell(neighborIndex(far, 3), value | 0xe00);
                        this.setCell(neighborIndex(far, 14), value | 0xf00);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Ignores input at tutorial step 10. During the tutorial a drop is blocked unless it lands on
     * the target; landing there marks the tutorial done and calls advanceTutorial(10).
     */
    public final void dropBuilding(final CityBuilding bldg, final int ix, final int iy) {
        if (!this.tutorialActive || GameEngine.tutorialStep != 10) {
            this.computeDropPosition(ix, iy, bldg.size);
            bldg.posX = this.dropX;
            bldg.posY = this.dropY;
            this.setBuildingPosition(bldg.posX, bldg.posY, bldg.size);
            this.applyBuildingState(bldg);
            if (this.tutorialActive && this.selectedBuilding != null) {
                if (this.moveTargetX == this.selectedBuilding.posX && this.moveTargetY == this.selectedBuilding.posY) {
                    CityBoard.blocked = false;
                    this.tutorialDone = true;
                    GameEngine.advanceTutorial(10);
                } else {
                    CityBoard.blocked = true;
                }
            }
        }
    }

    /**
     * Unlike cancelTasks, this hides the worker's alerts and drops pending ones without stopping
     * work or changing animations.
     */
    public final void clearTasks(final int workerId) {
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].alertVisible && this.buildings[i].alertType == workerId) {
                this.buildings[i].alertVisible = false;
                this.buildings[i].alertPending = false;
            }
        }
    }

    /**
     * Sets visible on each category 0 or 1 building to whether any edge-adjacent cell of its
     * footprint holds a road cell: 8 cells are checked for size 2 and 12 for size 3. Other sizes
     * get false, and off-grid neighbours count as no road.
     */
    public final void updateRoadFlags() {
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null && (this.buildings[i].category == 0 || this.buildings[i].category == 1)) {
                final int anchor = this.cellIndexAlt(this.buildings[i].posX, this.buildings[i].posY);
                if (anchor >= 0) {
                    boolean nearRoad;
                    switch (this.buildings[i].size) {
                        case 2: {
                            final boolean front = this.flagIfSingle(anchor, 4, this.flagIfSingle(anchor, 7, this.flagIfSingle(anchor, 15, this.flagIfSingle(anchor, 1, this.flagIfSingle(anchor, 12, this.flagIfSingle(anchor, 2, false))))));
                            final int side = neighborIndex(anchor, 14);
                            nearRoad = this.flagIfSingle(side, 3, this.flagIfSingle(side, 0, front));
                            break;
                        }
                        case 3: {
                            final boolean front = this.flagIfSingle(anchor, 15, this.flagIfSingle(anchor, 1, this.flagIfSingle(anchor, 12, this.flagIfSingle(anchor, 2, false))));
                            final int upper = neighborIndex(anchor, 4);
                            final boolean withUpper = this.flagIfSingle(upper, 0, this.flagIfSingle(upper, 2, front));
                            final int right = neighborIndex(anchor, 7);
                            final boolean withRight = this.flagIfSingle(right, 1, this.flagIfSingle(right, 3, withUpper));
                            final int far = neighborIndex(neighborIndex(anchor, 14), 14);
                            nearRoad = this.flagIfSingle(far, 15, this.flagIfSingle(far, 12, this.flagIfSingle(far, 0, this.flagIfSingle(far, 3, withRight))));
                            break;
                        }
                        default: {
                            nearRoad = false;
                            break;
                        }
                    }
                    this.buildings[i].visible = nearRoad;
                }
            }
        }
    }

    /**
     * Recomputes boosts from scratch. It clears every category 0 or 1 building, then each non-road
     * category 3 building in mode 3 credits its bonus to every category 0 or 1 building in the
     * full ring of cells around its footprint, once per source. Sizes 1, 2 and 3 check rings of 8,
     * 12 and 16 cells; size 4 credits nothing.
     */
    public final void updateBonuses() {
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null && (this.buildings[i].category == 0 || this.buildings[i].category == 1)) {
                this.buildings[i].boosted = false;
                this.buildings[i].extraBonusPercent = 0;
                this.buildings[i].bonus = 0;
            }
        }
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].category == 3 && this.buildings[i].buildingId != 300 && this.buildings[i].mode == 3) {
                // occupiedIds is reset for each source, so one building can collect bonuses from
                // several sources.
                for (int j = 0; j < CityBoard.maxOccupiedSlots; ++j) {
                    CityBoard.occupiedIds[j] = -1;
                }
                final int anchor = this.cellIndexAlt(this.buildings[i].posX, this.buildings[i].posY);
                if (anchor >= 0) {
                    final int bonus = verticalIndexAt(this.buildings[i].typeIndex, GameEngine.difficulty + 34);
                    switch (this.buildings[i].size) {
                        case 1: {
                            this.reserveSlot(anchor, 2, bonus);
                            this.reserveSlot(anchor, 3, bonus);
                            this.reserveSlot(anchor, 0, bonus);
                            this.reserveSlot(anchor, 1, bonus);
                            this.reserveSlot(anchor, 13, bonus);
                            this.reserveSlot(anchor, 14, bonus);
                            this.reserveSlot(anchor, 12, bonus);
                            this.reserveSlot(anchor, 15, bonus);
                            break;
                        }
                        case 2: {
                            // For size 2 the steps cover the corners (r+1,c-1), (r-2,c-1),
                            // (r+1,c+2) and (r-2,c+2), plus two cells on each side of the block of
                            // rows r-1 to r and columns c to c+1.
                            this.reserveSlot(anchor, 13, bonus);
                            this.reserveSlot(anchor, 2, bonus);
                            this.reserveSlot(anchor, 12, bonus);
                            this.reserveSlot(anchor, 1, bonus);
                            this.reserveSlot(anchor, 15, bonus);
                            this.reserveSlot(anchor, 7, bonus);
                            this.reserveSlot(anchor, 4, bonus);
                            final int mid = neighborIndex(anchor, 14);
                            this.reserveSlot(mid, 14, bonus);
                            this.reserveSlot(mid, 0, bonus);
                            this.reserveSlot(mid, 3, bonus);
                            final int far = neighborIndex(mid, 14);
                            this.reserveSlot(far, 10, bonus);
                            this.reserveSlot(far, 9, bonus);
                            break;
                        }
                        case 3: {
                            this.reserveSlot(anchor, 13, bonus);
                            this.reserveSlot(anchor, 2, bonus);
                            this.reserveSlot(anchor, 12, bonus);
                            this.reserveSlot(anchor, 1, bonus);
                            this.reserveSlot(anchor, 15, bonus);
                            final int upper = neighborIndex(anchor, 4);
                            this.reserveSlot(upper, 12, bonus);
                            this.reserveSlot(upper, 2, bonus);
                            this.reserveSlot(upper, 0, bonus);
                            final int right = neighborIndex(anchor, 7);
                            this.reserveSlot(right, 15, bonus);
                            this.reserveSlot(right, 3, bonus);
                            this.reserveSlot(right, 1, bonus);
                            final int far = neighborIndex(neighborIndex(anchor, 14), 14);
                            this.reserveSlot(far, 14, bonus);
                            this.reserveSlot(far, 3, bonus);
                            this.reserveSlot(far, 0, bonus);
                            this.reserveSlot(far, 12, bonus);
                            this.reserveSlot(far, 15, bonus);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a selected building. Its cells are cleared before the neighbour roads refresh, so
     * their shapes drop the link to it. Road flags and bonuses are recomputed after the building
     * is released.
     */
    public final void demolishSelected() {
        GameEngine.sellBuilding(this.selectedBuilding);
        this.clearFootprint(this.selectedBuilding.posX, this.selectedBuilding.posY, this.selectedBuilding.size);
        if (this.selectedBuilding.buildingId == 300) {
            this.fillNeighborSlots(this.selectedBuilding);
            this.refreshNeighborRoads();
        }
        this.selectedBuilding.release(true);
        this.selectedBuilding = null;
        this.updateRoadFlags();
        this.updateBonuses();
        GameEngine.addStat(16, 1);
    }

    /**
     * Follows the same order as demolishSelected, but hands the building to storeBuilding and
     * records no stat.
     */
    public final void storeSelected() {
        GameEngine.storeBuilding(this.selectedBuilding);
        this.clearFootprint(this.selectedBuilding.posX, this.selectedBuilding.posY, this.selectedBuilding.size);
        if (this.selectedBuilding.buildingId == 300) {
            this.fillNeighborSlots(this.selectedBuilding);
            this.refreshNeighborRoads();
        }
        this.selectedBuilding.release(true);
        this.selectedBuilding = null;
        this.updateRoadFlags();
        this.updateBonuses();
    }

    public final void clearBusyFlags() {
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null) {
                this.buildings[i].busy = false;
            }
        }
    }

    /**
     * Afterwards the buildings array is null, so the board cannot be used again.
     */
    public final void dispose() {
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null) {
                this.buildings[i].release(false);
            }
            this.buildings[i] = null;
        }
        this.buildings = null;
    }

    /**
     * In visit mode the action icon follows the selected building's top-right tile. States 1, 2
     * and 5 refresh the view and scroll at screen edges while dragging.
     */
    public final void update() {
        if (GameEngine.visitMode && this.selectedBuilding != null) {
            if (!GameEngine.highRes) {
                GameEngine.showActionIcon(this.selectedBuilding.posX - GameEngine.cameraX + (this.selectedBuilding.size - 1) * 48, this.selectedBuilding.posY - GameEngine.cameraY - 12);
            } else {
                GameEngine.showActionIcon((this.selectedBuilding.posX + (this.selectedBuilding.size - 1) * 48) / 2 - GameEngine.cameraX, (this.selectedBuilding.posY - 12) / 2 - GameEngine.cameraY);
            }
        }
        switch (this.state) {
            case 1: {
                if (this.selectedBuilding != null) {
                    refreshBuildingView(this.selectedBuilding);
                }
                if (this.selectedBuilding != null && this.dragging) {
                    this.updateScroll();
                }
                break;
            }
            case 2: {
                if (this.selectedBuilding != null) {
                    refreshBuildingView(this.selectedBuilding);
                }
                if (this.selectedBuilding != null && this.dragging) {
                    this.updateScroll();
                }
                break;
            }
            case 5: {
                if (this.selectedBuilding != null) {
                    refreshBuildingView(this.selectedBuilding);
                }
                if (this.selectedBuilding != null && this.dragging) {
                    this.updateScroll();
                }
                break;
            }
        }
        ++CityBoard.frameCounter;
        // Every building's onExit runs here once per frame.
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null) {
                this.buildings[i].onExit();
            }
        }
    }

    /**
     * Returns the building whose slot sits in the upper 16 bits of the cell under the point, or
     * null for an empty or off-grid cell.
     */
    public final CityBuilding buildingAt(final int x, final int y) {
        final int v = this.cellValueAt(x, y);
        return (v != -1) ? this.buildings[v >> 16 & 0xFFFF] : null;
    }

    final int countBuildings() {
        int count = 0;
        for (int i = 0; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Refreshes only slots 0-11, the cells beside the road and at its corners; updatePlacement
     * refreshes all 20 after it marks a road.
     */
    void refreshNeighborRoads() {
        for (int i = 0; i < 12; ++i) {
            if (this.neighborBuildings[i] != null) {
                this.updateRoadShape(this.neighborBuildings[i]);
                this.neighborBuildings[i].refreshShape();
            }
        }
    }

    /**
     * Writes every building's footprint into the grid over the existing values and chooses the
     * kind: 4 for mode 2, 2 for id 500, 6 for other category 5 buildings, 1 for roads and 3
     * otherwise. A building whose anchor cell is map-blocked (kind 8) is flagged covered and not
     * marked.
     */
    final void rebuildGrid() {
        int i = 0;
        for (int j = 0; j < GameEngine.maxBuildings; ++j) {
            if (this.buildings[j] != null) {
                final int anchor = this.cellIndexAlt(this.buildings[j].posX, this.buildings[j].posY);
                if (anchor >= 0) {
                    if (8 == this.cellType(anchor)) {
                        this.buildings[j].covered = true;
                    } else {
                        this.buildings[j].covered = false;
                        if (this.buildings[j].mode == 2) {
                            this.markFootprint(this.buildings[j].posX, this.buildings[j].posY, 4, this.buildings[j].slotIndex, this.buildings[j].size);
                        } else if (this.buildings[j].category == 5) {
                            if (this.buildings[j].buildingId == 500) {
                                this.markFootprint(this.buildings[j].posX, this.buildings[j].posY, 2, this.buildings[j].slotIndex, this.buildings[j].size);
                            } else {
                                this.markFootprint(this.buildings[j].posX, this.buildings[j].posY, 6, this.buildings[j].slotIndex, this.buildings[j].size);
                            }
                        } else {
                            switch (this.buildings[j].buildingId) {
                                case 300: {
                                    this.markFootprint(this.buildings[j].posX, this.buildings[j].posY, 1, this.buildings[j].slotIndex, this.buildings[j].size);
                                    break;
                                }
                                default: {
                                    this.markFootprint(this.buildings[j].posX, this.buildings[j].posY, 3, this.buildings[j].slotIndex, this.buildings[j].size);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Road shapes are computed only after every footprint is in, since each shape reads its
        // neighbours' cells.
        for (; i < GameEngine.maxBuildings; ++i) {
            if (this.buildings[i] != null && this.buildings[i].buildingId == 300) {
                this.updateRoadShape(this.buildings[i]);
            }
        }
    }

    /**
     * Puts the moved building back at its start position and previous mode, re-marks its footprint
     * and recomputes bonuses. With nothing selected it only returns to state 0.
     */
    public final void cancelMove() {
        if (this.selectedBuilding == null) {
            this.setState(0);
            return;
        }
        this.selectedBuilding.posX = this.moveStartX;
        this.selectedBuilding.posY = this.moveStartY;
        this.selectedBuilding.setMode(this.selectedBuilding.previousMode);
        if (this.selectedBuilding.buildingId == 300) {
            this.updatePlacement(this.selectedBuilding, false);
        }
        // The cell kind written here is the value that getTurnCost returns for the building.
        this.markFootprint(this.selectedBuilding.posX, this.selectedBuilding.posY, this.selectedBuilding.getTurnCost(), this.selectedBuilding.slotIndex, this.selectedBuilding.size);
        if (this.selectedBuilding.buildingId == 300) {
            // For a road the neighbours refresh first, then its own shape; the neighbour list is
            // then rebuilt for the restored position and refreshed again.
            this.refreshNeighborRoads();
            this.updateRoadShape(this.selectedBuilding);
            this.fillNeighborSlots(this.selectedBuilding);
            this.refreshNeighborRoads();
        }
        this.selectedBuilding.snapToGrid();
        this.setBuildingPosition(this.selectedBuilding.posX, this.selectedBuilding.posY, this.selectedBuilding.size);
        this.selectedBuilding = null;
        this.updateBonuses();
        this.setState(0);
    }

    /**
     * Commits the selected building and recomputes road flags and bonuses. The tutorial ends here.
     */
    public final void confirmPlacement() {
        if (this.selectedBuilding != null) {
            this.tutorialActive = false;
            // Source 0 pays and registers by category; any other source sets mode 2 and pays
            // without registering.
            if (this.selectedBuilding.source == 0) {
                switch (this.selectedBuilding.category) {
                    case 3: {
                        this.selectedBuilding.setMode(6);
                        GameEngine.registerBuilding(this.selectedBuilding);
                        GameEngine.payFor(this.selectedBuilding.buildingId);
                        GameEngine.addStat(13, 1);
                        // After a road, placement restarts at a free cell near the screen centre
                        // while the player can afford another piece, so roads can be laid one
                        // after another.
                        if (this.selectedBuilding.buildingId == 300) {
                            this.pickIsoX = -1;
                            this.selectedBuilding = null;
                            if (GameEngine.canAfford(this.buildingCode)) {
                                this.startPlacement(this.buildingCode, -1, -1, false);
                                break;
                            }
                            this.setState(0);
                            break;
                        }
                        this.setState(0);
                        break;
                    }
                    case 5: {
                        this.selectedBuilding.setMode(6);
                        GameEngine.registerBuilding(this.selectedBuilding);
                        GameEngine.payFor(this.selectedBuilding.buildingId);
                        if (this.selectedBuilding.buildingId == 500) {
                            GameEngine.addStat(13, 1);
                        } else {
                            this.replacedBuilding.release(true);
                            this.replacedBuilding = null;
                            this.selectedBuilding.refreshShape();
                            this.selectedBuilding.setMode(19);
                            GameEngine.addStat(13, 1);
                        }
                        // While affordable, an id 500 building chains to the next free cell. Other
                        // category 5 buildings chain to the nearest remaining id 500 building, and
                        // with none left the board returns to state 0.
                        if (GameEngine.canAfford(this.buildingCode)) {
                            if (this.selectedBuilding.buildingId == 500) {
                                this.placeNextTarget(this.selectedBuilding);
                                break;
                            }
                            if (this.findNearestTarget(this.selectedBuilding.posX, this.selectedBuilding.posY)) {
                                this.selectedBuilding = null;
                                this.startPlacement(this.buildingCode, this.hitX, this.hitY, false);
                                break;
                            }
                            this.selectedBuilding = null;
                            this.setState(0);
                            break;
                        }
                        this.setState(0);
                        break;
                    }
                    default: {
                        this.selectedBuilding.setMode(6);
                        GameEngine.payFor(this.selectedBuilding.buildingId);
                        GameEngine.addStat(13, 1);
                        this.selectedBuilding = null;
                        this.setState(0);
                        break;
                    }
                }
            } else {
                this.selectedBuilding.setMode(2);
                GameEngine.addStat(13, 1);
                GameEngine.payFor(this.selectedBuilding.buildingId);
                this.selectedBuilding = null;
                this.setState(0);
            }
            this.updateRoadFlags();
            this.updateBonuses();
        }
    }

    /**
     * Creates the building for buildingCode, positions it and enters state 2 in mode 1, then
     * centres the camera on the current selection. A full board shows text 13395 and returns to
     * state 0.
     */
    public final void startPlacement(final int buildingCode, int x, int y, final boolean snap) {
        if (this.countBuildings() == GameEngine.maxBuildings) {
            DrawCommandRunner.showMessage(1, GameEngine.formatText(GameEngine.getText(13395), new String[] { String.valueOf(GameEngine.maxBuildings) }));
            this.setState(0);
            return;
        }
        this.buildingCode = buildingCode;
        final int cat = buildingCode / 100;
        this.selectedBuilding = CityBuilding.create(this, x, y, cat + 2, new int[] { buildingCode % 100, 0, -1 }, true);
        placement: {
            // A category 5 code other than 500 goes onto an existing id 500 building: the one
            // tapped earlier, or else the one nearest the screen centre. With no id 500 building
            // at all, it is left at the unsnapped screen centre, where applyBuildingState reports
            // it blocked.
            if (cat == 5 && buildingCode != 500) {
                if (this.pendingBuilding != null) {
                    this.selectedBuilding.posX = this.pendingBuilding.posX;
                    this.selectedBuilding.posY = this.pendingBuilding.posY;
                    this.replacedBuilding = this.pendingBuilding;
                    this.pendingBuilding = null;
                    this.confirmPlacement();
                    break placement;
                }
                if (!this.findNearestTarget(GameEngine.highRes ? (GameEngine.cameraX << 1) + 240 : GameEngine.cameraX + 120, GameEngine.highRes ? (GameEngine.cameraY << 1) + 320 : GameEngine.cameraY + 160)) {
                    if (GameEngine.highRes) {
                        this.selectedBuilding.posX = (GameEngine.cameraX << 1) + 240;
                        this.selectedBuilding.posY = (GameEngine.cameraY << 1) + 320;
                    } else {
                        this.selectedBuilding.posX = GameEngine.cameraX + 120;
                        this.selectedBuilding.posY = GameEngine.cameraY + 160;
                    }
                    this.applyBuildingState(this.selectedBuilding);
                    this.setBuildingPosition(this.selectedBuilding.posX, this.selectedBuilding.posY, this.selectedBuilding.size);
                    this.selectedBuilding.setMode(1);
                    this.setState(2);
                    break placement;
                }
                this.selectedBuilding.posX = this.hitX;
                this.selectedBuilding.posY = this.hitY;
                this.replacedBuilding = this.buildings[this.hitIndex];
            } else {
                // (-1,-1) asks for a free cell near the screen centre; the cell is turned back
                // into pixels with isoX and isoRowY and scrolled into view.
                if (x == -1 && y == -1) {
                    final int size = this.selectedBuilding.size;
                    if (GameEngine.highRes) {
                        x = (GameEngine.cameraX << 1) + 240;
                        y = (GameEngine.cameraY << 1) + 320;
                    } else {
                        x = GameEngine.cameraX + 120;
                        y = GameEngine.cameraY + 160;
                    }
                    final int freeCell = this.findFreeCell(this.cellIndex(x, y), size);
                    if (freeCell != -1) {
                        final int col = freeCell % 66;
                        final int row = freeCell / 66;
                        this.selectedBuilding.posX = this.isoX(col, row);
                        this.selectedBuilding.posY = this.isoRowY(col, row);
                        scrollTo(this.selectedBuilding.posX, this.selectedBuilding.posY, size);
                    } else {
                        this.computeDropPosition(x, y, this.selectedBuilding.size);
                        this.selectedBuilding.posX = this.dropX;
                        this.selectedBuilding.posY = this.dropY;
                    }
                }
                // snap runs after the free-cell search, so when x and y came in as -1 it snaps the
                // screen centre, not the cell that was found.
                if (snap) {
                    this.computeDropPosition(x, y, this.selectedBuilding.size);
                    this.selectedBuilding.posX = this.dropX;
                    this.selectedBuilding.posY = this.dropY;
                }
                // pickIsoX -1 keeps updatePlacement from clearing cells that belonged to a
                // previous road.
                if (this.selectedBuilding.buildingId == 300) {
                    this.pickIsoX = -1;
                }
            }
            this.applyBuildingState(this.selectedBuilding);
            this.setBuildingPosition(this.selectedBuilding.posX, this.selectedBuilding.posY, this.selectedBuilding.size);
            this.selectedBuilding.setMode(1);
            this.setState(2);
        }
        if (this.selectedBuilding != null) {
            centerCamera(this.selectedBuilding);
        }
    }

    /**
     * Removes a building that is being placed from its slot and releases it. A road first clears
     * its temporary footprint and refreshes its neighbours.
     */
    public final void cancelPlacement() {
        if (this.selectedBuilding != null) {
            if (this.selectedBuilding.buildingId == 300) {
                this.updatePlacement(this.selectedBuilding, false);
            }
            this.buildings[this.selectedBuilding.slotIndex] = null;
            this.selectedBuilding.release(true);
            this.selectedBuilding = null;
            this.updateBonuses();
            this.setState(0);
        }
    }

    /**
     * Recomputes roadMask from the roads in 20 cells around anchor (r,c). Slots 0-1 are row r-2 at
     * columns c and c+1, slots 2-3 row r+1, slots 4-5 column c-1 at rows r-1 and r, and slots 6-7
     * column c+2. Slots 8-11 are the corners (r-2,c-1), (r+1,c+2), (r+1,c-1) and (r-2,c+2), and
     * slots 12-19 lie one step beyond those corners.
     */
    void updateRoadShape(final CityBuilding bldg) {
        final int anchor = this.cellIndex(bldg.posX, bldg.posY);
        if (anchor >= 0) {
            bldg.roadMask = this.buildConnectionFlags(new CityBuilding[] {
                this.lookupBuilding(neighborIndex(anchor, 4), 0),
                this.lookupBuilding(neighborIndex(neighborIndex(anchor, 14), 0), 1),
                this.lookupBuilding(neighborIndex(anchor, 1), 2),
                this.lookupBuilding(neighborIndex(anchor, 15), 3),
                this.lookupBuilding(neighborIndex(anchor, 12), 4),
                this.lookupBuilding(neighborIndex(anchor, 2), 5),
                this.lookupBuilding(neighborIndex(neighborIndex(anchor, 3), 14), 6),
                this.lookupBuilding(neighborIndex(anchor, 7), 7),
                this.lookupBuilding(neighborIndex(neighborIndex(anchor, 0), 12), 8),
                this.lookupBuilding(neighborIndex(neighborIndex(anchor, 3), 15), 9),
                this.lookupBuilding(neighborIndex(anchor, 13), 10),
                this.lookupBuilding(neighborIndex(neighborIndex(anchor, 14), 14), 11),
                this.lookupBuilding(neighborIndex(neighborIndex(neighborIndex(anchor, 0), 12), 0), 12),
                this.lookupBuilding(neighborIndex(neighborIndex(neighborIndex(anchor, 0), 12), 2), 13),
                this.lookupBuilding(neighborIndex(neighborIndex(neighborIndex(anchor, 3), 15), 1), 14),
                this.lookupBuilding(neighborIndex(neighborIndex(neighborIndex(anchor, 3), 15), 3), 15),
                this.lookupBuilding(neighborIndex(neighborIndex(anchor, 13), 1), 16),
                this.lookupBuilding(neighborIndex(neighborIndex(anchor, 13), 2), 17),
                this.lookupBuilding(neighborIndex(neighborIndex(neighborIndex(anchor, 14), 14), 0), 18),
                this.lookupBuilding(neighborIndex(neighborIndex(neighborIndex(anchor, 14), 14), 3), 19) });
        }
    }

    /**
     * Performs the same 20 lookups as updateRoadShape and keeps the results in neighborBuildings
     * for later refreshes. Returns the anchor; an off-grid anchor makes every lookup null.
     */
    int fillNeighborSlots(final CityBuilding bldg) {
        final int anchor = this.cellIndex(bldg.posX, bldg.posY);
        this.neighborBuildings[0] = this.lookupBuilding(neighborIndex(anchor, 4), 0);
        this.neighborBuildings[1] = this.lookupBuilding(neighborIndex(neighborIndex(anchor, 14), 0), 1);
        this.neighborBuildings[2] = this.lookupBuilding(neighborIndex(anchor, 1), 2);
        this.neighborBuildings[3] = this.lookupBuilding(neighborIndex(anchor, 15), 3);
        this.neighborBuildings[4] = this.lookupBuilding(neighborIndex(anchor, 12), 4);
        this.neighborBuildings[5] = this.lookupBuilding(neighborIndex(anchor, 2), 5);
        this.neighborBuildings[6] = this.lookupBuilding(neighborIndex(neighborIndex(anchor, 3), 14), 6);
        this.neighborBuildings[7] = this.lookupBuilding(neighborIndex(anchor, 7), 7);
        this.neighborBuildings[8] = this.lookupBuilding(neighborIndex(neighborIndex(anchor, 0), 12), 8);
        this.neighborBuildings[9] = this.lookupBuilding(neighborIndex(neighborIndex(anchor, 3), 15), 9);
        this.neighborBuildings[10] = this.lookupBuilding(neighborIndex(anchor, 13), 10);
        this.neighborBuildings[11] = this.lookupBuilding(neighborIndex(neighborIndex(anchor, 14), 14), 11);
        this.neighborBuildings[12] = this.lookupBuilding(neighborIndex(neighborIndex(neighborIndex(anchor, 0), 12), 0), 12);
        this.neighborBuildings[13] = this.lookupBuilding(neighborIndex(neighborIndex(neighborIndex(anchor, 0), 12), 2), 13);
        this.neighborBuildings[14] = this.lookupBuilding(neighborIndex(neighborIndex(neighborIndex(anchor, 3), 15), 1), 14);
        this.neighborBuildings[15] = this.lookupBuilding(neighborIndex(neighborIndex(neighborIndex(anchor, 3), 15), 3), 15);
        this.neighborBuildings[16] = this.lookupBuilding(neighborIndex(neighborIndex(anchor, 13), 1), 16);
        this.neighborBuildings[17] = this.lookupBuilding(neighborIndex(neighborIndex(anchor, 13), 2), 17);
        this.neighborBuildings[18] = this.lookupBuilding(neighborIndex(neighborIndex(neighborIndex(anchor, 14), 14), 0), 18);
        this.neighborBuildings[19] = this.lookupBuilding(neighborIndex(neighborIndex(neighborIndex(anchor, 14), 14), 3), 19);
        return anchor;
    }

    /**
     * Drops any pending target, then removes the building being placed exactly as cancelPlacement
     * does.
     */
    public final void discardPending() {
        if (this.pendingBuilding != null) {
            this.pendingBuilding = null;
        }
        if (this.selectedBuilding != null) {
            if (this.selectedBuilding.buildingId == 300) {
                this.updatePlacement(this.selectedBuilding, false);
            }
            this.buildings[this.selectedBuilding.slotIndex] = null;
            this.selectedBuilding.release(true);
            this.selectedBuilding = null;
            this.updateBonuses();
            this.setState(0);
        }
    }

    /**
     * Continues placing id 500 buildings at the next free cell near bldg for its size. With no
     * free cell left, it starts buildingCode again at the screen centre, snapped.
     */
    public final void placeNextTarget(final CityBuilding bldg) {
        final int size = bldg.size;
        final int freeCell = this.findFreeCell(this.cellIndex(bldg.posX, bldg.posY), size);
        if (freeCell != -1) {
            final int col = freeCell % 66;
            final int row = freeCell / 66;
            final int x = this.isoX(col, row);
            final int y = this.isoRowY(col, row);
            this.startPlacement(500, x, y, false);
            scrollTo(x, y, size);
        } else {
            this.startPlacement(this.buildingCode, -1, -1, true);
        }
    }

    /**
     * Inverse of isoX and isoRowY. With dx = x+1-originX and dy = y-originY, the column is (12dx +
     * 24dy)/576, that is dx/48 + dy/24. Division truncates toward zero, so negative results round
     * up rather than down; cellIndex rejects any result outside 0-65.
     */
    final int isoGridX(final int x, final int y) {
        return ((x + 1 - this.originX) * 12 + (y - this.originY) * 24) / 576;
    }

    /**
     * Reads records from entry levelId of pack "/7": a kind byte, two skipped bytes, x and y as
     * shorts, a count byte and that many shorts of parameters, so a record with 3 parameters takes
     * 14 bytes. Kind 1 sets the camera, kinds 2-7 create buildings, and kind 9 opens the next
     * group. Buildings are then copied and sorted.
     */
    final void loadLevel(final int levelId, final int firstGroup, final int lastGroup) {
        GameEngine.loading = true;
        GameEngine.openPack("/7");
        final byte[] data = GameEngine.readPackEntry(levelId);
        int group = 0;
        int offset = 0;
        while (offset < data.length) {
            final int kind = data[offset] & 0xFF;
            final int xOffset = offset + 1 + 2;
            final short x = GameEngine.readShort(data, xOffset);
            final int yOffset = xOffset + 2;
            final short y = GameEngine.readShort(data, yOffset);
            final int countOffset = yOffset + 2;
            offset = countOffset + 1;
            final int paramCount = data[countOffset] & 0xFF;
            int[] params;
            if (paramCount > 0) {
                params = new int[paramCount];
                for (int i = 0; i < params.length; ++i) {
                    params[i] = GameEngine.readShort(data, offset);
                    offset += 2;
                }
            } else {
                params = null;
            }
            switch (kind) {
                case 1: {
                    GameEngine.cameraX = x;
                    GameEngine.cameraY = y;
                    Sprite.setOrigin(GameEngine.cameraX, GameEngine.cameraY);
                    break;
                }
                case 2:
                case 3:
                case 4:
                case 5:
                case 6: {
                    if (lastGroup != -1 && (group < firstGroup || group > lastGroup)) {
                        break;
                    }
                    final CityBuilding bldg = CityBuilding.create(this, x, y, kind, params, false);
                    // Only level 0 sets mode 6 and adds the building to the engine here.
                    if (levelId == 0) {
                        bldg.setMode(6);
                        GameEngine.addBuilding(bldg, levelId == 0);
                    }
                    break;
                }
                case 7: {
                    if (lastGroup != -1 && (group < firstGroup || group > lastGroup)) {
                        break;
                    }
                    final CityBuilding bldg = CityBuilding.create(this, x, y, kind, params, false);
                    bldg.originalType = bldg.buildingId;
                    if (levelId == 0) {
                        if (bldg.buildingId == 500) {
                            bldg.setMode(6);
                        } else if (bldg.orientation == 1) {
                            bldg.setMode(8);
                        } else if (bldg.orientation == 0) {
                            bldg.setMode(19);
                        }
                        GameEngine.addBuilding(bldg, levelId == 0);
                    }
                    break;
                }
                case 9: {
                    ++group;
                    break;
                }
                default: {
                    break;
                }
            }
            // With lastGroup not -1, buildings outside firstGroup to lastGroup are skipped, and
            // reading stops once past lastGroup.
            if (lastGroup != -1 && group > lastGroup) {
                break;
            }
        }
        this.copyBuildings();
        this.sortBuildings();
        GameEngine.loading = false;
    }

    /**
     * The row is dy/24 - dx/48, with the same truncating division as isoGridX.
     */
    final int isoGridY(final int x, final int y) {
        final int shift = (x + 1 - this.originX) * 12;
        return ((y - this.originY) * 24 - shift) / 576;
    }

    /**
     * Stores the outline position; markerSize is the footprint size times scale.
     */
    public final void setBuildingPosition(final int x, final int y, final int size) {
        this.markerX = x;
        this.markerY = y;
        this.markerSize = CityBoard.scale * size;
    }

    /**
     * Reads the layout saveCity writes, from the record for city 10000 or from the in-memory blob
     * for other cities; the data must exist. Each building is created, snapped and added. After
     * sorting, city 10000 buildings take their saved modes, and then the grid is rebuilt.
     */
    public final void loadCity(final int city, final int slot) {
        GameEngine.loading = true;
        byte savedState = 0;
        int offset = 0;
        final int[] params = new int[3];
        byte[] data;
        if (city == 10000) {
            data = GameEngine.loadRecord(city + "buildingsave" + slot);
        } else {
            data = CityBoard.savedCityData[city];
        }
        final int length = data.length;
        if (city != 10000) {
            this.cityLevel = GameEngine.readByte(data, 1);
            offset = 2;
        }
        while (offset < length) {
            final short code = GameEngine.readShort(data, offset);
            final int xOffset = offset + 2;
            final int cat = code / 100;
            final int index = code % 100;
            final int kind = cat + 2;
            final short x = GameEngine.readShort(data, xOffset);
            final int yOffset = xOffset + 2;
            final short y = GameEngine.readShort(data, yOffset);
            offset = yOffset + 2;
            if (cat != 3) {
                savedState = GameEngine.readByte(data, offset);
                ++offset;
            }
            params[0] = index;
            params[1] = 0;
            CityBuilding bldg;
            if (city != 10000 && cat == 5) {
                final short originalType = GameEngine.readShort(data, offset);
                offset += 2;
                bldg = CityBuilding.create(this, x, y, kind, params, false);
                bldg.originalType = originalType;
            } else {
                bldg = CityBuilding.create(this, x, y, kind, params, false);
                // Category 3 stores no mode byte and loads as mode 3.
                if (cat != 3) {
                    bldg.loadedState = savedState;
                } else {
                    bldg.loadedState = 3;
                }
            }
            bldg.snapToGrid();
            if (city == 10000) {
                if (cat != 3) {
                    if (bldg.loadedState == 2) {
                        bldg.variant = GameEngine.readByte(data, offset);
                        ++offset;
                    }
                    bldg.alertVisible = GameEngine.readByte(data, offset) != 0;
                    ++offset;
                    if (bldg.alertVisible) {
                        bldg.alertType = GameEngine.readByte(data, offset);
                        ++offset;
                        bldg.alertKind = GameEngine.readByte(data, offset);
                        final int progressOffset = offset + 1;
                        bldg.alertDelay = GameEngine.readByte(data, progressOffset);
                        offset = progressOffset + 1;
                        bldg.startAlert(bldg.alertType, bldg.alertKind, bldg.alertDelay);
                    }
                    if (bldg.loadedState == 17) {
                        bldg.savedResumeState = GameEngine.readByte(data, offset);
                        ++offset;
                    }
                }
            } else if (bldg.category != 3) {
                bldg.busy = GameEngine.readByte(data, offset) != 0;
                final int resumeOffset = offset + 1;
                bldg.savedResumeState = GameEngine.readByte(data, resumeOffset);
                offset = resumeOffset + 1;
            }
            if ((city == 10000 || cat != 5) && cat != 3) {
                bldg.elapsed = GameEngine.readInt(data, offset);
                final int durationOffset = offset + 4;
                bldg.duration = GameEngine.readInt(data, durationOffset);
                final int startOffset = durationOffset + 4;
                bldg.timerStart = GameEngine.readInt(data, startOffset);
                final int levelOffset = startOffset + 4;
                bldg.upgradeLevel = GameEngine.readByte(data, levelOffset);
                final int experienceOffset = levelOffset + 1;
                bldg.experience = GameEngine.readShort(data, experienceOffset);
                final int visitOffset = experienceOffset + 2;
                bldg.collectMinute = GameEngine.readInt(data, visitOffset);
                offset = visitOffset + 4;
            }
            if (cat == 6) {
                bldg.special = GameEngine.readByte(data, offset) != 0;
                ++offset;
            }
            GameEngine.addBuilding(bldg, true);
        }
        this.copyBuildings();
        this.sortBuildings();
        if (city == 10000) {
            for (int i = 0; i < GameEngine.maxBuildings; ++i) {
                if (this.buildings[i] != null) {
                    // Modes are applied only after every building has been added and sorted.
                    this.buildings[i].setMode(this.buildings[i].loadedState);
                    this.buildings[i].resumeMode = this.buildings[i].savedResumeState;
                }
            }
        }
        this.rebuildGrid();
        GameEngine.loading = false;
    }

    /**
     * Uses its own direction numbering, unlike neighborIndex: 0 is the cell itself, 1 column-1, 2
     * column+1, 3 row-1 and 4 row+1. Other values or an off-grid point return -1.
     */
    public final int neighborType(final int direction, final int x, final int y) {
        int type = -1;
        final int anchor = this.cellIndexAlt(x, y);
        if (anchor >= 0) {
            switch (direction) {
                case 0: {
                    type = this.cellType(neighborIndex(anchor, 16));
                    break;
                }
                case 1: {
                    type = this.cellType(neighborIndex(anchor, 2));
                    break;
                }
                case 2: {
                    type = this.cellType(neighborIndex(anchor, 3));
                    break;
                }
                case 3: {
                    type = this.cellType(neighborIndex(anchor, 0));
                    break;
                }
                case 4: {
                    type = this.cellType(neighborIndex(anchor, 1));
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return type;
    }

    /**
     * Handles the end of a touch; canSelectAt gates every state. State 0 acts on the tapped
     * building, states 1, 2 and 5 move or drop on a tap, and states 3 and 4 open the dialogs.
     */
    public final void onRelease(int x, int y) {
        int camX = GameEngine.cameraX;
        int camY = GameEngine.cameraY;
        if (GameEngine.highRes) {
            x <<= 1;
            y <<= 1;
            camX <<= 1;
            camY <<= 1;
        }
        this.updateCursor(x, y);
        final int worldX = camX + x;
        final int worldY = camY + y;
        if (this.canSelectAt(x, y)) {
            switch (this.state) {
                case 0: {
                    final CityBuilding bldg = this.findBuildingAt(x, y, 2);
                    // Stat 14 counts taps on buildings that are not roads and not in mode 8.
                    if (bldg != null && bldg.buildingId != 300 && 8 != bldg.mode) {
                        GameEngine.addStat(14, 1);
                    }
                    if (bldg != null) {
                        // In visit mode a tap opens the action menu for a free, unlocked building
                        // other than category 3 or id 500, provided the selected worker type has
                        // free workers. The menu's last argument is false for a building in mode
                        // 17.
                        if (GameEngine.visitMode) {
                            bldg.onTap();
                            if (bldg.category != 3 && bldg.buildingId != 500 && !bldg.busy && !bldg.locked && GameEngine.freeWorkers(DrawCommandRunner.selectedWorker) > 0) {
                                this.selectedBuilding = bldg;
                                if (bldg.mode != 17) {
                                    GameEngine.showActionMenu(this.selectedBuilding.posX + (this.selectedBuilding.size - 1) * 48 - GameEngine.cameraX, this.selectedBuilding.posY - 12 - GameEngine.cameraY, true);
                                    break;
                                }
                                GameEngine.showActionMenu(this.selectedBuilding.posX + (this.selectedBuilding.size - 1) * 48 - GameEngine.cameraX, this.selectedBuilding.posY - 12 - GameEngine.cameraY, false);
                                break;
                            }
                            if (bldg.category != 3 && GameEngine.freeWorkers(DrawCommandRunner.selectedWorker) <= 0) {
                                DrawCommandRunner.showTextMessage(1, 10255);
                                break;
                            }
                            if (bldg.busy) {
                                DrawCommandRunner.showTextMessage(1, 10254);
                            }
                            break;
                        }
                        // Outside visit mode a disabled building not in mode 2 shows text 13370
                        // and counts stat 33; an invisible one is ignored.
                        if (bldg.mode != 2 && !bldg.enabled) {
                            DrawCommandRunner.showTextMessage(1, 13370);
                            GameEngine.addStat(33, 1);
                            break;
                        }
                        if (bldg.mode != 2 && (!bldg.enabled || !bldg.visible)) {
                            break;
                        }
                        bldg.onTap();
                        // A ready alert (delay 0) selects its worker type and asks for
                        // confirmation instead of running the mode action.
                        if (bldg.alertVisible && bldg.alertDelay == 0) {
                            DrawCommandRunner.selectedWorker = bldg.alertType;
                            if (CityBoard.tipShown) {
                                DrawCommandRunner.showTextMessage(1, 10256);
                                CityBoard.tipShown = false;
                            } else {
                                DrawCommandRunner.showTextMessage(2, 13352);
                            }
                            DrawCommandRunner.pendingAction = 1;
                            break;
                        }
                        bldg.alertVisible = false;
                        switch (bldg.mode) {
                            case 2: {
                                if (GameEngine.canCollect(bldg.buildingId)) {
                                    bldg.collect();
                                }
                                break;
                            }
                            case 3: {
                                if (bldg.buildingId == 500) {
                                    DrawCommandRunner.listScrolling = false;
                                    DrawCommandRunner.shopMode = true;
                                    DrawCommandRunner.listOffset = 0;
                                    DrawCommandRunner.listCursor = 0;
                                    DrawCommandRunner.openMenu(5, -1);
                                    // The tapped id 500 building becomes pendingBuilding, so the
                                    // next category 5 placement goes onto it.
                                    bldg.board.pendingBuilding = bldg;
                                }
                                // When not special, ids 600, 602, 601, 603 and 604 open shop types
                                // 0 to 4, in that order.
                                if (bldg.buildingId == 600 && !bldg.special) {
                                    GameEngine.shopType = 0;
                                    GameEngine.activeShop = bldg;
                                    DrawCommandRunner.pendingAction = 2;
                                    DrawCommandRunner.showTextMessage(2, 13350);
                                    break;
                                }
                                if (bldg.buildingId == 602 && !bldg.special) {
                                    GameEngine.shopType = 1;
                                    GameEngine.activeShop = bldg;
                                    DrawCommandRunner.pendingAction = 2;
                                    DrawCommandRunner.showTextMessage(2, 13350);
                                    break;
                                }
                                if (bldg.buildingId == 601 && !bldg.special) {
                                    GameEngine.shopType = 2;
                                    GameEngine.activeShop = bldg;
                                    DrawCommandRunner.pendingAction = 2;
                                    DrawCommandRunner.showTextMessage(2, 13350);
                                    break;
                                }
                                if (bldg.buildingId == 603 && !bldg.special) {
                                    GameEngine.shopType = 3;
                                    GameEngine.activeShop = bldg;
                                    DrawCommandRunner.pendingAction = 2;
                                    DrawCommandRunner.showTextMessage(2, 13350);
                                    break;
                                }
                                if (bldg.buildingId == 604 && !bldg.special) {
                                    GameEngine.shopType = 4;
                                    GameEngine.activeShop = bldg;
                                    DrawCommandRunner.pendingAction = 2;
                                    DrawCommandRunner.showTextMessage(2, 13350);
                                }
                                break;
                            }
                            case 8: {
                                // tryConsume gates modes 8, 9, 13 and 17; the mode changes only on
                                // success.
                                if (bldg.tryConsume(1, 4)) {
                                    bldg.setMode(11);
                                }
                                break;
                            }
                            case 9: {
                                if (bldg.tryConsume(1, 5)) {
                                    bldg.setMode(10);
                                }
                                break;
                            }
                            case 13: {
                                if (bldg.tryConsume(1, 2)) {
                                    bldg.setMode(14);
                                }
                                break;
                            }
                            case 15: {
                                // Mode 15 starts production for coins from column 22, and mode 16
                                // for cash from column 23. The timer restarts at currentTime and
                                // is registered with ProductionTimers.
                                if (!GameEngine.visitMode && (!GameEngine.limitEnabled || GameEngine.remainingUses() != 0) && GameEngine.spendCoins(verticalIndexAt(bldg.typeIndex, 22))) {
                                    bldg.timerStart = GameEngine.currentTime;
                                    bldg.elapsed = 0;
                                    bldg.duration = bldg.calcDurationMs();
                                    ProductionTimers.register(bldg);
                                    bldg.setMode(3);
                                }
                                break;
                            }
                            case 16: {
                                if (!GameEngine.visitMode && GameEngine.spendCash(verticalIndexAt(bldg.typeIndex, 23))) {
                                    bldg.timerStart = GameEngine.currentTime;
                                    bldg.elapsed = 0;
                                    bldg.duration = bldg.calcDurationMs();
                                    ProductionTimers.register(bldg);
                                    bldg.setMode(3);
                                }
                                break;
                            }
                            case 17: {
                                if (bldg.tryConsume(2, 6)) {
                                    bldg.setMode(bldg.resumeMode);
                                    bldg.setActive(false, 6);
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    break;
                }
                case 1: {
                    final int px = this.isoColumn(x, y);
                    final int py = this.isoRow(x, y);
                    // A release on the press tile counts as a tap and moves the building there.
                    if (this.selectedBuilding != null && px == this.touchIsoX && py == this.touchIsoY) {
                        this.moveBuilding(this.selectedBuilding, worldX, worldY);
                    }
                    if (this.selectedBuilding != null) {
                        this.refreshNeighbors(this.selectedBuilding);
                    }
                    break;
                }
                case 2: {
                    final int px = this.isoColumn(x, y);
                    final int py = this.isoRow(x, y);
                    if (this.selectedBuilding != null && px == this.touchIsoX && py == this.touchIsoY) {
                        this.searchOrigin = -1;
                        this.lastFreeCell = -1;
                        this.dropBuilding(this.selectedBuilding, worldX, worldY);
                    }
                    if (!this.dragging) {
                        this.refreshNeighbors(this.selectedBuilding);
                    }
                    break;
                }
                case 3: {
                    if (this.selectedBuilding != null) {
                        // Column difficulty+6 holding 0 allows the dialog, which shows priceOf.
                        // Category 5 buildings other than 500 list the name of 500 first.
                        if (verticalIndexValue(this.selectedBuilding.buildingId, GameEngine.difficulty + 6) == 0) {
                            final String[] parts = new String[2];
                            parts[0] = DrawCommandRunner.buildingName(this.selectedBuilding.buildingId);
                            if (5 == this.selectedBuilding.buildingId / 100 && this.selectedBuilding.buildingId != 500) {
                                parts[0] = DrawCommandRunner.buildingName(500) + " + " + parts[0];
                            }
                            parts[1] = GameEngine.formatAmount(priceOf(this.selectedBuilding), GameEngine.priceStyle);
                            final String text = GameEngine.formatText(GameEngine.getText(13342), parts);
                            DrawCommandRunner.dialogType = 3;
                            DrawCommandRunner.showMessage(2, text);
                            break;
                        }
                        DrawCommandRunner.showTextMessage(1, 13343);
                    }
                    break;
                }
                case 4: {
                    if (this.selectedBuilding != null) {
                        final CityBuilding bldg = this.selectedBuilding;
                        // Category 2 buildings, or those with 1 in column difficulty+6, get text
                        // 13348. Others get 13347 while fewer than 10 buildings are stored, and
                        // 13349 after that.
                        if (bldg.category != 2 && verticalIndexAt(bldg.typeIndex, GameEngine.difficulty + 6) != 1) {
                            if (CityBoard.savedBuildingCount < 10) {
                                DrawCommandRunner.showTextMessage(2, 13347);
                                break;
                            }
                            DrawCommandRunner.showTextMessage(1, 13349);
                            break;
                        }
                        DrawCommandRunner.showTextMessage(1, 13348);
                    }
                    break;
                }
                case 5: {
                    final int px = this.isoColumn(x, y);
                    final int py = this.isoRow(x, y);
                    if (this.selectedBuilding != null && px == this.touchIsoX && py == this.touchIsoY) {
                        this.dropBuilding(this.selectedBuilding, worldX, worldY);
                    }
                    if (!this.dragging) {
                        this.refreshNeighbors(this.selectedBuilding);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Records the press tile and, per state, picks up or selects the building under the press.
     * Afterwards dragging tells whether later drags should move it.
     */
    public final void onPress(int x, int y) {
        if (GameEngine.highRes) {
            x <<= 1;
            y <<= 1;
        }
        this.touchIsoX = this.isoColumn(x, y);
        this.touchIsoY = this.isoRow(x, y);
        // canSelectAt receives the engine's raw touch point, not the doubled one.
        if (this.canSelectAt(GameEngine.touchX, GameEngine.touchY)) {
            switch (this.state) {
                case 1: {
                    this.touchIsoX = this.isoColumn(x, y);
                    this.touchIsoY = this.isoRow(x, y);
                    if (this.selectedBuilding == null) {
                        final CityBuilding bldg = this.findBuildingAt(x, y, 1);
                        if (bldg != null) {
                            this.selectedBuilding = bldg;
                            // A road keeps its cells while it moves: its footprint is marked now,
                            // and pickIsoX points at it so the next updatePlacement clears it.
                            // Other buildings clear their footprint, so their own cells do not
                            // block the move.
                            if (this.selectedBuilding.buildingId == 300) {
                                this.pickIsoX = -1;
                                this.fillNeighborSlots(this.selectedBuilding);
                                this.updatePlacement(this.selectedBuilding, true);
                            }
                            this.setBuildingPosition(this.selectedBuilding.posX, this.selectedBuilding.posY, this.selectedBuilding.size);
                            GameEngine.addStat(14, 1);
                            // Mode 4 marks a building in the middle of a move; saveCity stores
                            // such a building at moveStartX, moveStartY.
                            this.selectedBuilding.setMode(4);
                            this.moveStartX = this.selectedBuilding.posX;
                            this.moveStartY = this.selectedBuilding.posY;
                            CityBoard.blocked = false;
                            if (this.selectedBuilding.buildingId == 300) {
                                this.pickIsoX = this.selectedBuilding.posX;
                                this.pickIsoY = this.selectedBuilding.posY;
                            } else {
                                this.clearFootprint(this.selectedBuilding.posX, this.selectedBuilding.posY, this.selectedBuilding.size);
                            }
                            this.setBuildingPosition(this.selectedBuilding.posX, this.selectedBuilding.posY, this.selectedBuilding.size);
                            this.updateBonuses();
                            this.refreshNeighbors(this.selectedBuilding);
                            centerCamera(this.selectedBuilding);
                        }
                    }
                    break;
                }
                case 2: {
                    this.touchIsoX = this.isoColumn(x, y);
                    this.touchIsoY = this.isoRow(x, y);
                    this.updateBonuses();
                    this.refreshNeighbors(this.selectedBuilding);
                    break;
                }
                case 3: {
                    this.selectedBuilding = this.findBuildingAt(x, y, 1);
                    if (this.selectedBuilding != null) {
                        this.fillNeighborSlots(this.selectedBuilding);
                        this.setBuildingPosition(this.selectedBuilding.posX, this.selectedBuilding.posY, this.selectedBuilding.size);
                        CityBoard.blocked = false;
                    }
                    break;
                }
                case 4: {
                    this.selectedBuilding = this.findBuildingAt(x, y, 1);
                    if (this.selectedBuilding != null) {
                        this.fillNeighborSlots(this.selectedBuilding);
                        this.setBuildingPosition(this.selectedBuilding.posX, this.selectedBuilding.posY, this.selectedBuilding.size);
                        CityBoard.blocked = false;
                    }
                    break;
                }
                case 5: {
                    this.touchIsoX = this.isoColumn(x, y);
                    this.touchIsoY = this.isoRow(x, y);
                    this.updateBonuses();
                    this.refreshNeighbors(this.selectedBuilding);
                    break;
                }
                default: {
                    break;
                }
            }
            // dragging becomes true when the press hits the selected building; once set, it stays
            // true here.
            if (!hitsBuilding(GameEngine.touchX, GameEngine.touchY, this.selectedBuilding) && !this.dragging) {
                this.dragging = false;
            } else {
                this.dragging = true;
            }
        }
    }

    // Members the folder calls that were lost with the game's main class; they keep plain values
    int allowedBuildingId;
    static Sprite2 constructionFrames;
    CityBuilding[] drawOrder;
    static Sprite hudSprite;
    static LevelInfo levelInfo;
    static Sprite2 lotFrames;
    boolean restrictedMode;
    static boolean showCollectHint;
    static Sprite2 smallRoadFrames;

    static void onBuildingCollected(CityBuilding building) {
    }

    void refreshPanels() {
    }

    void refreshStats() {
    }
}
