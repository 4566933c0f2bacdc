package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

/**
 * The map of levels the load step builds (9x9, row by row) and the route through it. Written from
 * Engine's callers: setup copies the cell bytes, findPath leaves the shortest route over the four
 * neighbours of each cell in pathData, as cell indices from the goal (entry 0) back to the start
 * (entry pathLen); pathLen is -1 when there is none. The field list names the same table of cells
 * TileLayer (Engine.menuLayer, levelLayer, menuLayers, levelLayers).
 */
class Grid {
    int[][] cells;
    int width;
    int height;
    int outside;
    short[] pathData;
    int pathLen = -1;

    void setup(int width, int height, byte[] data, int outside) {
        this.width = width;
        this.height = height;
        this.outside = outside;
        cells = new int[height][width];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                cells[row][col] = data[row * width + col];
            }
        }
        pathData = new short[width * height];
    }

    int cellAt(int col, int row) {
        if (col < 0 || row < 0 || col >= width || row >= height) {
            return outside;
        }
        return cells[row][col];
    }

    // Breadth first from the start over cells holding the value open; the goal may hold any value.
    void findPath(int startX, int startY, int open, int endX, int endY) {
        pathLen = -1;
        int count = width * height;
        int[] from = new int[count];
        int[] queue = new int[count];
        for (int i = 0; i < count; i++) {
            from[i] = -2;
        }
        int start = startY * width + startX;
        int goal = endY * width + endX;
        if (cellAt(startX, startY) == outside || cellAt(endX, endY) == outside) {
            return;
        }
        int head = 0;
        int tail = 0;
        queue[tail++] = start;
        from[start] = -1;
        while (head < tail && from[goal] == -2) {
            int cell = queue[head++];
            int col = cell % width;
            int row = cell / width;
            for (int dir = 0; dir < 4; dir++) {
                int nextCol = col + (dir == 0 ? 1 : dir == 1 ? -1 : 0);
                int nextRow = row + (dir == 2 ? 1 : dir == 3 ? -1 : 0);
                int next = nextRow * width + nextCol;
                if (nextCol < 0 || nextRow < 0 || nextCol >= width || nextRow >= height || from[next] != -2) {
                    continue;
                }
                if (next == goal || cells[nextRow][nextCol] == open) {
                    from[next] = cell;
                    queue[tail++] = next;
                }
            }
        }
        if (from[goal] == -2) {
            return;
        }
        for (int cell = goal; cell != -1; cell = from[cell]) {
            pathData[++pathLen] = (short) cell;
        }
    }
}
