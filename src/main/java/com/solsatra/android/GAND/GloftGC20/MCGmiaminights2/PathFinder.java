/*
 * Finds a shortest route on a w*h byte grid with eight-way moves, a cost-plus-estimate search in
 * which cells are identified by y * width + x. setup must run first: it stores the grid and masks
 * and allocates the per-cell arrays. Those arrays are static, so all instances share them.
 * findPath keeps the open cells in a linked list sorted by cost plus estimate, uses insertIntoOpen
 * and removeFromOpen on it, and stores the route from the goal back to the start in path; getX and
 * getY decode entries of that route.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmiaminights2;

final class PathFinder {
    /**
     * Holds the cell each cell was reached from, or -1 if none; the route is rebuilt by following
     * these links from the goal.
     */
    public static short[] cameFrom;
    /**
     * This array and heapNext link the open list. A cell is in the list when either link is not -1
     * or it is openHead.
     */
    public static short[] heapPrev;
    public static short[] heapNext;
    /**
     * Cost from the start, and -1 once the cell is closed; findPath skips closed cells through
     * this value.
     */
    public static short[] costSoFar;
    public static short[] heuristic;
    /**
     * Pairs of (dx, dy): the first four are straight moves and the last four are diagonal, and
     * findPath relies on that order in its diagonal checks.
     */
    private static int[] neighborOffsets = new int[]{0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 1, -1, -1, 1, 1, 1};
    public static int maxNodes = 1000;
    /**
     * Cell indices from the goal at index 0 back to the start; pathLength ends as the index of the
     * start entry, or -1 when no route exists.
     */
    short[] path;
    int pathLength;
    private int openHead;
    private int blockMask;
    private int passMask;
    private int straightCost;
    private int diagonalCost;
    private int turnCost;
    private int neighborCount;
    int width;
    private int height;
    private byte[] grid;

    public PathFinder() {
    }

    // The open list is kept sorted by cost plus estimate
    private void insertIntoOpen(int i) {
        if (this.openHead != -1) {
            int cur = this.openHead;
            int h = costSoFar[i] + heuristic[i];
            while (cur != -1) {
                if (h < costSoFar[cur] + heuristic[cur]) {
                    if (heapPrev[cur] == -1) {
                        this.openHead = i;
                    } else {
                        heapNext[heapPrev[cur]] = (short) i;
                    }
                    heapPrev[i] = heapPrev[cur];
                    heapNext[i] = (short) cur;
                    heapPrev[cur] = (short) i;
                    return;
                } else if (heapNext[cur] == -1) {
                    heapNext[cur] = (short) i;
                    heapPrev[i] = (short) cur;
                    return;
                } else {
                    cur = heapNext[cur];
                }
            }
            return;
        }
        this.openHead = i;
    }

    /**
     * Unlinks i and resets both of its links to -1; an index past the arrays is ignored. If i is
     * not in the list, only its forward neighbour's back link could change, and a cell outside the
     * list has no neighbour.
     */
    private void removeFromOpen(int i) {
        if (i < heapNext.length) {
            if (heapNext[i] != -1) {
                heapPrev[heapNext[i]] = heapPrev[i];
            }
            if (this.openHead == i) {
                this.openHead = heapNext[i];
            } else if (heapPrev[i] != -1) {
                heapNext[heapPrev[i]] = heapNext[i];
            }
            heapPrev[i] = -1;
            heapNext[i] = -1;
        }
    }

    /**
     * Example with width 20: entry 47 gives x 7, and getY gives 2.
     */
    public final int getX(int i) {
        return this.path[i] % this.width;
    }

    /**
     * The grid must hold w*h cells. A cell is blocked when it shares bits with blockMask, and its
     * extra cost is cell & costMask. Node indices and costs are shorts, so they must stay within
     * 32767.
     */
    public final void setup(int w, int h, byte[] grid, int cost45, int blockMask, int costMask) {
        // Every per-cell array below is sized to w * h, and that size is also stored in the static
        // maxNodes.
        maxNodes = w * h;
        this.width = w;
        this.height = h;
        this.grid = grid;
        this.blockMask = blockMask;
        this.passMask = costMask;
        this.straightCost = 10;
        this.diagonalCost = cost45;
        this.turnCost = 0;
        this.neighborCount = 8;
        cameFrom = new short[maxNodes];
        heapPrev = new short[maxNodes];
        heapNext = new short[maxNodes];
        costSoFar = new short[maxNodes];
        heuristic = new short[maxNodes];
        this.openHead = -1;
        this.path = new short[maxNodes];
        this.pathLength = -1;
    }

    public final int getY(int i) {
        return this.path[i] / this.width;
    }

    /**
     * Clears all per-cell state and then expands the start cell first, without it ever joining the
     * list. Each pass closes the current cell, stops at the goal, and otherwise relaxes in-bounds
     * neighbours that are not blocked.
     */
    public final void findPath(int startX, int startY, int direction, int goalX, int goalY) {
        int j;
        for (j = 0; j < maxNodes; j++) {
            cameFrom[j] = (short) -1;
            heapPrev[j] = (short) -1;
            heapNext[j] = (short) -1;
            costSoFar[j] = (short) 0;
            heuristic[j] = (short) 0;
        }
        this.openHead = -1;
        for (j = 0; j < this.path.length; j++) {
            this.path[j] = (short) 0;
        }
        int cur = (this.width * startY) + startX;
        while (cur != -1) {
            removeFromOpen(cur);
            int curCost = costSoFar[cur];
            costSoFar[cur] = (short) -1;
            heuristic[cur] = (short) -1;
            int curX = cur % this.width;
            int curY = cur / this.width;
            if (curX != goalX || curY != goalY) {
                for (int k = 0; k < this.neighborCount; k++) {
                    // A straight step costs 10 and a diagonal step costs the cost45 value given to
                    // setup.
                    int g = (neighborOffsets[k << 1] == 0 || neighborOffsets[(k << 1) + 1] == 0) ? this.straightCost : this.diagonalCost;
                    int n_x = neighborOffsets[k << 1] + curX;
                    int n_y = neighborOffsets[(k << 1) + 1] + curY;
                    // Diagonal moves need both adjacent straight cells to be free
                    if (n_x >= 0 && n_x < this.width && n_y >= 0 && n_y < this.height && (k < 4 || (k == 4 ? (this.grid[cur - 1] & this.blockMask) == 0 && (this.grid[cur - this.width] & this.blockMask) == 0 : k == 5 ? (this.grid[cur + 1] & this.blockMask) == 0 && (this.grid[cur - this.width] & this.blockMask) == 0 : k == 6 ? (this.grid[cur - 1] & this.blockMask) == 0 && (this.grid[this.width + cur] & this.blockMask) == 0 : k != 7 || ((this.grid[cur + 1] & this.blockMask) == 0 && (this.grid[this.width + cur] & this.blockMask) == 0)))) {
                        int index = (this.width * n_y) + n_x;
                        byte result = this.grid[(this.width * n_y) + n_x];
                        if ((this.blockMask & result) == 0) {
                            // j is reused here as the extra cost read from the cell's costMask
                            // bits.
                            j = result & this.passMask;
                            if (costSoFar[index] != -1) {
                                int cSF = curCost + g;
                                int newCost = j + cSF;
                                int h_x = Math.abs(n_x - goalX);
                                int h_y = Math.abs(n_y - goalY);
                                // The estimate charges diagonal steps for the shorter axis and
                                // straight steps for the rest. With diagonal cost 14, dx 5 and dy
                                // 2, it is 14 * 2 + 3 * 10 = 58.
                                int estimate = h_x > h_y ? (this.diagonalCost * h_y) + ((h_x - h_y) * this.straightCost) : (this.diagonalCost * h_x) + ((h_y - h_x) * this.straightCost);
                                // A cell not yet in the list is new, so its parent, cost and
                                // estimate are all stored.
                                if (heapPrev[index] == -1 && heapNext[index] == -1 && this.openHead != index) {
                                    cameFrom[index] = (short) cur;
                                    costSoFar[index] = (short) newCost;
                                    heuristic[index] = (short) estimate;
                                    insertIntoOpen(index);
                                } else if (costSoFar[index] > newCost) {
                                    cameFrom[index] = (short) cur;
                                    costSoFar[index] = (short) newCost;
                                    removeFromOpen(index);
                                    insertIntoOpen(index);
                                }
                            }
                        }
                    }
                }
                // The next cell to expand is the head of the list, which has the lowest total.
                cur = this.openHead;
                if (cur != -1 && cur % this.width == cameFrom[cur] % this.width) {
                    int threshold = cur / this.width;
                    int previousRow = cameFrom[cur] / this.width;
                }
            } else {
                break;
            }
        }
        // The list ran empty before the goal was reached, so no route exists.
        if (cur == -1) {
            this.pathLength = -1;
            return;
        }
        this.pathLength = 0;
        // Follows the links from the goal until the start, whose link stays -1. For start, A, goal
        // this fills goal, A, start, counts 3 and then drops pathLength to 2.
        while (cur != -1) {
            this.path[this.pathLength] = (short) cur;
            PathFinder pathFinder = this;
            pathFinder.pathLength++;
            cur = cameFrom[cur];
        }
        this.pathLength--;
    }
}
