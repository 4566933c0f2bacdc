/*
 * A maze cell that uses its four side flags, and those of its neighbours in GameEngine.mazeCells,
 * to pick an open side and a side next to it.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbrain;

public final class MazeWalker {
    int chosenDirection;
    int column = 0;
    boolean finished = false;
    boolean hasNext;
    int nextDirection;
    /**
     * Side flags, 1 for open. Going by the neighbour checks, 0 faces row-1, 1 faces column-1, 2
     * faces row+1 and 3 faces column+1.
     */
    int[] openSides = {1, 1, 1, 1};
    int row = 0;
    boolean onPath;
    int pathFrom;
    int pathTo;

    /**
     * Picks the lowest open side i whose neighbouring side, trying i+1 then i+3 modulo 4, is
     * closed here and not open from the far cell. With openSides {1,0,1,1} and the column-1 cell's
     * side 3 closed, it picks 0 then 1. With no match, every field stays as it was.
     */
    public final void chooseNextDirection() {
        int i;
        int[] neighborOpen = new int[]{0, 0, 0, 0};
        if (this.row > 0 && GameEngine.mazeCells[this.row - 1][this.column].openSides[2] == 1) {
            neighborOpen[0] = 1;
        }
        if (this.row < GameEngine.mazeRowCount - 1 && GameEngine.mazeCells[this.row + 1][this.column].openSides[0] == 1) {
            neighborOpen[2] = 1;
        }
        if (this.column > 0 && GameEngine.mazeCells[this.row][this.column - 1].openSides[3] == 1) {
            neighborOpen[1] = 1;
        }
        if (this.column < GameEngine.mazeColumnCount - 1 && GameEngine.mazeCells[this.row][this.column + 1].openSides[1] == 1) {
            neighborOpen[3] = 1;
        }
        for (i = 0; i <= 3; i++) {
            if (this.openSides[i] == 1) {
                if (this.openSides[(i + 1) % 4] == 0 && neighborOpen[(i + 1) % 4] == 0) {
                    this.chosenDirection = i;
                    this.nextDirection = (i + 1) % 4;
                    this.hasNext = true;
                    return;
                } else if (this.openSides[(i + 3) % 4] == 0 && neighborOpen[(i + 3) % 4] == 0) {
                    this.chosenDirection = i;
                    this.nextDirection = (i + 3) % 4;
                    this.hasNext = true;
                    return;
                }
            }
        }
    }
}
