/*
 * Runs an A* search over a rectangular window of a byte walk map. initGrid must run first: it
 * stores the map, step costs, blocking mask and direction count, and allocates fixed 800-entry
 * work arrays. findPath searches in window-local cells (local y * bufWidth + local x). Its open
 * list is a doubly linked list threaded through openPrev/openNext and sorted by g + h, and a gCost
 * of -1 marks a cell as closed. On success it writes full-map indices from goal back to start into
 * pathBuffer; on failure pathLength is -1.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

class PathFinder extends Actor
{
    /**
     * Indexed as x + y * mapWidth in full-map coordinates; a cell is blocked when it shares any
     * bit with blockMask.
     */
    private byte[] walkMap;

    private int mapWidth;

    private int straightCost;

    private int diagonalCost;

    private int turnPenalty;

    private int blockMask;

    private int directionCount;

    /**
     * -1 when no path was found; otherwise pathBuffer[0] is the goal and pathBuffer[pathLength] is
     * the start, so the buffer holds pathLength + 1 entries.
     */
    private int pathLength;

    /**
     * Stays -1 for the start cell, because the start is closed at once and never reparented, so
     * the backtrace stops there.
     */
    private short[] parentIndex;

    private short[] openPrev;

    private short[] openNext;

    private short[] gCost;

    private short[] hCost;

    private int openHead;

    private boolean initialized;

    private static int[] neighborOffsets;

    // keeps the open list sorted by g + h
    private void insertOpen(int cellIndex)
    {
        // Inserts before the first node with strictly greater cost, so ties go after existing
        // entries; with costs 10 and 14 listed, a new 14 lands at the tail. A cell that becomes
        // the new head must already have both links at -1.
        if (this.openHead != -1) {
            int fCost = this.gCost[cellIndex] + this.hCost[cellIndex];
            int scan = this.openHead;
            while (scan != -1) {
                int scanCost = this.gCost[scan] + this.hCost[scan];
                if (fCost < scanCost) {
                    if (this.openPrev[scan] == -1)
                        this.openHead = cellIndex;
                    else
                        this.openNext[this.openPrev[scan]] = (short) cellIndex;
                    this.openPrev[cellIndex] = this.openPrev[scan];
                    this.openNext[cellIndex] = (short) scan;
                    this.openPrev[scan] = (short) cellIndex;
                    break;
                }
                if (this.openNext[scan] == -1) {
                    this.openNext[scan] = (short) cellIndex;
                    this.openPrev[cellIndex] = (short) scan;
                    break;
                }
                scan = this.openNext[scan];
            }
        } else
            this.openHead = cellIndex;
    }

    /**
     * For a cell that is neither linked nor the head, this only resets its links, which is why
     * findPath can call it on the start cell.
     */
    private void removeOpen(int cellIndex)
    {
        if (this.openNext[cellIndex] != -1)
            this.openPrev[this.openNext[cellIndex]] = this.openPrev[cellIndex];
        if (this.openHead == cellIndex)
            this.openHead = this.openNext[cellIndex];
        else if (this.openPrev[cellIndex] != -1)
            this.openNext[this.openPrev[cellIndex]] = this.openNext[cellIndex];
        this.openPrev[cellIndex] = -1;
        this.openNext[cellIndex] = -1;
    }

    public PathFinder()
    {
        this.initialized = false;
    }

    public void findPath(int startX, int startY, int startDir, int goalX, int goalY, int mapOffX, int mapOffY, int bufWidth, int bufHeight)
    {
        NativeBridge.trace();
        // Only the first 800 entries are cleared and allocated, so bufWidth * bufHeight must not
        // exceed 800.
        for (int i = 0; i < 800; i++) {
            this.parentIndex[i] = -1;
            this.openPrev[i] = -1;
            this.openNext[i] = -1;
            this.gCost[i] = 0;
            this.hCost[i] = 0;
            this.pathBuffer[i] = 0;
        }
        this.openHead = -1;
        int startCell = (startY - mapOffY) * bufWidth + (startX - mapOffX);
        int goalLocalX = goalX - mapOffX;
        int goalLocalY = goalY - mapOffY;
        int currentCell = startCell;
        while (currentCell != -1) {
            removeOpen(currentCell);
            // The cost so far is read before the cell is marked closed, because the closing step
            // overwrites it.
            int parentG = this.gCost[currentCell];
            // -1 marks a closed cell
            this.gCost[currentCell] = -1;
            this.hCost[currentCell] = -1;
            int curX = currentCell % bufWidth;
            int curY = currentCell / bufWidth;
            if (curX == goalLocalX && curY == goalLocalY)
                break;
            for (int d = 0; d < this.directionCount; d++) {
                int nX = curX + neighborOffsets[d << 1];
                int nY = curY + neighborOffsets[(d << 1) + 1];
                if (nX < 0 || nX >= bufWidth || nY < 0 || nY >= bufHeight)
                    continue;
                int nCell = nY * bufWidth + nX;
                if (this.gCost[nCell] == -1)
                    continue;
                int moveCost = this.straightCost;
                if (d >= 4) {
                    // a diagonal step needs both adjacent straight cells free
                    moveCost = this.diagonalCost;
                    // Corner cells are checked per diagonal: d4 (-1,-1) needs left and up free, d5
                    // (1,-1) right and up, d6 (-1,1) left and down, d7 (1,1) right and down.
                    int cx = currentCell % bufWidth;
                    int cy = currentCell / bufWidth;
                    if (d == 4) {
                        if ((this.walkMap[cx - 1 + mapOffX + (cy + mapOffY) * this.mapWidth] & this.blockMask) != 0)
                            continue;
                        if ((this.walkMap[cx + mapOffX + (cy - 1 + mapOffY) * this.mapWidth] & this.blockMask) != 0)
                            continue;
                    } else if (d == 5) {
                        if ((this.walkMap[cx + 1 + mapOffX + (cy + mapOffY) * this.mapWidth] & this.blockMask) != 0)
                            continue;
                        if ((this.walkMap[cx + mapOffX + (cy - 1 + mapOffY) * this.mapWidth] & this.blockMask) != 0)
                            continue;
                    } else if (d == 6) {
                        if ((this.walkMap[cx - 1 + mapOffX + (cy + mapOffY) * this.mapWidth] & this.blockMask) != 0)
                            continue;
                        if ((this.walkMap[cx + mapOffX + (cy + 1 + mapOffY) * this.mapWidth] & this.blockMask) != 0)
                            continue;
                    } else if (d == 7) {
                        if ((this.walkMap[cx + 1 + mapOffX + (cy + mapOffY) * this.mapWidth] & this.blockMask) != 0)
                            continue;
                        if ((this.walkMap[cx + mapOffX + (cy + 1 + mapOffY) * this.mapWidth] & this.blockMask) != 0)
                            continue;
                    }
                }
                if ((this.walkMap[nX + mapOffX + (nY + mapOffY) * this.mapWidth] & this.blockMask) != 0)
                    continue;
                // The turn penalty applies when d differs from startDir. After the first
                // expansion, startDir only takes the values 0 to 3, so diagonal steps then always
                // include it. Costs are kept as shorts, so g and h must stay within 32767.
                int tentativeG = parentG + moveCost + (startDir == d ? 0 : this.turnPenalty);
                int dx = Math.abs(nX - goalLocalX);
                int dy = Math.abs(nY - goalLocalY);
                int h;
                // Manhattan distance for four directions, octile distance otherwise; with straight
                // 10, diagonal 14, dx 3 and dy 1 this gives 14 * 1 + 10 * 2 = 34.
                if (this.directionCount == 4)
                    h = this.straightCost * (dx + dy);
                else if (dx > dy)
                    h = this.diagonalCost * dy + this.straightCost * (dx - dy);
                else
                    h = this.diagonalCost * dx + this.straightCost * (dy - dx);
                // A cell is on the open list if it has either link set or is the head.
                if (this.openPrev[nCell] != -1 || this.openNext[nCell] != -1 || this.openHead == nCell) {
                    // A cheaper route updates the parent and g, keeps h, and re-sorts the cell by
                    // unlinking and inserting it again.
                    if (this.gCost[nCell] > tentativeG) {
                        this.parentIndex[nCell] = (short) currentCell;
                        this.gCost[nCell] = (short) tentativeG;
                        removeOpen(nCell);
                        insertOpen(nCell);
                    }
                    continue;
                }
                this.parentIndex[nCell] = (short) currentCell;
                this.gCost[nCell] = (short) tentativeG;
                this.hCost[nCell] = (short) h;
                insertOpen(nCell);
            }
            // The lowest-cost open cell is expanded next; -1 means the open list is empty and ends
            // the loop.
            currentCell = this.openHead;
            if (currentCell == -1)
                continue;
            // Derives the direction of the step into the new cell: a larger x gives 3, a smaller x
            // gives 2, and with equal x a larger y gives 1 and otherwise 0, matching the offset
            // table. Diagonal steps count as horizontal.
            if (currentCell % bufWidth != this.parentIndex[currentCell]
                    % bufWidth) {
                if (currentCell % bufWidth > this.parentIndex[currentCell]
                        % bufWidth)
                    startDir = 3;
                else
                    startDir = 2;
            } else if (currentCell / bufWidth > this.parentIndex[currentCell]
                    / bufWidth)
                startDir = 1;
            else
                startDir = 0;
        }
        // The open list emptied before the goal was reached.
        if (currentCell == -1) {
            this.pathLength = -1;
            return;
        }
        this.pathLength = 0;
        while (currentCell != -1) {
            int px = currentCell % bufWidth + mapOffX;
            int py = currentCell / bufWidth + mapOffY;
            // Local cells are turned back into full-map indices and stored as shorts.
            this.pathBuffer[this.pathLength++] = (short) (px + py
                    * this.mapWidth);
            currentCell = this.parentIndex[currentCell];
        }
        // A goal-middle-start chain counts 3 entries and leaves pathLength at 2.
        this.pathLength--;
    }

    public void initGrid(int mapW, int mapH, byte[] walkMapRef,
            int straightC, int diagC, int turnPen, int dirCount,
            int walkMask)
    {
        NativeBridge.trace();
        this.mapWidth = mapW;
        // Only the array reference is kept, so later writes to the caller's map affect the next
        // search.
        this.walkMap = walkMapRef;
        this.blockMask = walkMask;
        this.straightCost = straightC;
        this.diagonalCost = diagC;
        this.turnPenalty = turnPen;
        this.directionCount = dirCount;
        this.parentIndex = new short[800];
        this.openPrev = new short[800];
        this.openNext = new short[800];
        this.gCost = new short[800];
        this.hCost = new short[800];
        this.openHead = -1;
        this.pathBuffer = new short[800];
        this.pathLength = -1;
        this.initialized = true;
    }

    short[] pathBuffer;

    // x/y offsets: four straight directions, then four diagonals
    static {
        // Pairs of dx, dy: d0 (0,-1), d1 (0,1), d2 (-1,0), d3 (1,0), then d4 (-1,-1), d5 (1,-1),
        // d6 (-1,1), d7 (1,1).
        int[] neighborOffsets2 = new int[16];
        neighborOffsets2[0] = 0;
        neighborOffsets2[1] = -1;
        neighborOffsets2[2] = 0;
        neighborOffsets2[3] = 1;
        neighborOffsets2[4] = -1;
        neighborOffsets2[5] = 0;
        neighborOffsets2[6] = 1;
        neighborOffsets2[7] = 0;
        neighborOffsets2[8] = -1;
        neighborOffsets2[9] = -1;
        neighborOffsets2[10] = 1;
        neighborOffsets2[11] = -1;
        neighborOffsets2[12] = -1;
        neighborOffsets2[13] = 1;
        neighborOffsets2[14] = 1;
        neighborOffsets2[15] = 1;
        neighborOffsets = neighborOffsets2;
    }
}
