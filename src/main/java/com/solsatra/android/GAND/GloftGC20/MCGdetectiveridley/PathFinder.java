/*
 * Finds a shortest route on a byte grid with A*, where any nonzero cell blocks movement. init
 * stores the grid, costs and direction count and allocates the fixed-size arrays, so it must run
 * before findPath. findPath resets every array on each call. Open cells form a doubly linked list
 * kept sorted by g plus h through prepend and dequeue, and closed cells are marked by a g cost of
 * -1. The route is written to path from the destination back to the start.
 */
package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

final class PathFinder
{
  /**
   * Every per-cell array has this length, so width times height must not exceed it, and every cell
   * index fits in a short.
   */
  private static final int MAX_SIZE = 19360;
  /**
   * Pairs of dx, dy: negative y, positive y, negative x and positive x come first, then the four
   * diagonals, so a directionCount of 4 limits the search to orthogonal moves.
   */
  private static int[] directions = { 0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 1, -1, -1, 1, 1, 1 };
  private int straightCost;
  private int diagonalCost;
  private int turnCost;
  private int directionCount;
  private byte[] map;
  private int width;
  private int height;
  private short[] path;
  private int pathLength;
  /**
   * init sets this to -1, so any nonzero map byte counts as a wall.
   */
  private int blockMask;
  /**
   * These links hold cell indexes, with -1 meaning no neighbour; a cell is open when either link
   * is set or it is firstOpen.
   */
  private short[] _prevSteps;
  private short[] _nextSteps;
  /**
   * These hold h and g per cell; a g of -1 marks a closed cell that is never expanded again.
   */
  private short[] _hCosts;
  private short[] _gCosts;
  private int firstOpen;
  /**
   * Holds the cell each node was reached from, and -1 for the start, so the route can be read back
   * from the destination.
   */
  private short[] parent;
  
  public PathFinder()
  {
  }
  
  /**
   *  <summary> Insert node ind into the open list, sorted by total cost </summary>
   *
   */
  private void prepend(int ind) {
    int v, w;

    // In an empty list the node simply becomes the head.
    if (firstOpen != -1) {
      v = _gCosts[ind] + _hCosts[ind];
      for (w = firstOpen; w != -1; w = _nextSteps[w]) {
        // The strict less-than puts a new node after existing nodes of equal total; with totals
        // 10, 14, 14, a new 14 goes last and a new 12 goes between 10 and the first 14.
        if (v < _gCosts[w] + _hCosts[w]) {
          if (_prevSteps[w] == -1)
            firstOpen = ind;
          else
            _nextSteps[_prevSteps[w]] = (short) ind;

          _prevSteps[ind] = _prevSteps[w];
          _nextSteps[ind] = (short) w;

          _prevSteps[w] = (short) ind;
          return;
        } else if (_nextSteps[w] == -1) {
          // The tail was reached without finding a larger total, so the node is appended.
          _nextSteps[w] = (short) ind;
          _prevSteps[ind] = (short) w;
          return;
        }
      }
    } else
      firstOpen = ind;
  }

  /**
   *  <summary> Remove node ind from the open list </summary>
   *
   */
  private void dequeue(int ind) {
    // A cell outside the list has both links at -1 and is not firstOpen, so only its links are
    // reset; findPath relies on this when it dequeues the start cell.
    if (_nextSteps[ind] != -1)
      _prevSteps[_nextSteps[ind]] = _prevSteps[ind];
    if (firstOpen == ind)
      firstOpen = _nextSteps[ind];
    else if (_prevSteps[ind] != -1)
      _nextSteps[_prevSteps[ind]] = _nextSteps[ind];
    _prevSteps[ind] = -1;
    _nextSteps[ind] = -1;
  }

  public final void init(int aLevelWidth, int aLevelHeight, byte[] aMap, int straightCost, int diagonalCost, int directionChangeCost, int directionCount) {
    this.width = aLevelWidth;
    this.height = aLevelHeight;
    this.map = aMap;
    this.blockMask = -1;
    this.straightCost = straightCost;
    this.diagonalCost = diagonalCost;
    this.turnCost = directionChangeCost;
    this.directionCount = directionCount;

    parent = new short[MAX_SIZE];
    _prevSteps = new short[MAX_SIZE];
    _nextSteps = new short[MAX_SIZE];
    _gCosts = new short[MAX_SIZE];
    _hCosts = new short[MAX_SIZE];
    firstOpen = -1;
    path = new short[MAX_SIZE];
    pathLength = -1;
  }

  public final void findPath(int xStart, int yStart, int c, int xDest, int yDest) {
    int i, w, h, x, y, xx, yy, curVal, lastPathDir, startVal, curDist, neighbourDist, baseCost, value, heuristic;

    w = width;
    h = height;
    startVal = yStart * w + xStart;

    // initialize arrays
    for (i = 0; i < MAX_SIZE; i++) {
      parent[i] = -1;
      _prevSteps[i] = -1;
      _nextSteps[i] = -1;
      _gCosts[i] = 0;
      _hCosts[i] = 0;
      path[i] = 0;
    }

    firstOpen = -1;

    lastPathDir = 0;
    curVal = startVal;

    // Each pass closes the cheapest open cell, expands its neighbours and then takes the new list
    // head; the loop ends at the destination or when the open list runs empty.
    while (curVal != -1) {
      dequeue(curVal);
      curDist = _gCosts[curVal];
      // Setting both costs to -1 closes the cell, so later expansions skip it.
      _gCosts[curVal] = -1;
      _hCosts[curVal] = -1;
      x = curVal % w;
      y = curVal / w;

      if ((x == xDest) && (y == yDest))
        break;

      for (int j = 0; j < directionCount; j++) {
        xx = x + directions[j << 1];
        yy = y + directions[(j << 1) + 1];

        // This bounds check also keeps the orthogonal cells tested for diagonals below inside the
        // grid.
        if ((xx < 0) || (xx >= w) || (yy < 0) || (yy >= h))
          continue;
        value = yy * w + xx;

        if (_gCosts[value] == -1)
          continue;

        baseCost = straightCost;

        // test if there are walls between shortcut
        if (j >= 4) {
          baseCost = diagonalCost;

          // A diagonal is refused when either orthogonal cell it passes is blocked, so a route
          // never slips between two touching walls.
          switch (j) {
            case 4:
              if ((((map[width * y + (x - 1)]) & blockMask) != 0) ||
              (((map[width * (y - 1) + x]) & blockMask) != 0))
                continue;
              break;

            case 5:
              if ((((map[width * y + (x + 1)]) & blockMask) != 0) ||
              (((map[width * (y - 1) + x]) & blockMask) != 0))
                continue;
              break;

            case 6:
              if ((((map[width * y + (x - 1)]) & blockMask) != 0) ||
              (((map[width * (y + 1) + x]) & blockMask) != 0))
                continue;
              break;

            case 7:
              if ((((map[width * y + (x + 1)]) & blockMask) != 0) ||
              (((map[width * (y + 1) + x]) & blockMask) != 0))
                continue;
              break;
          }
        }

        if ((map[width * yy + xx] & blockMask) != 0)
          continue;

        // The neighbour's g is the step cost plus the current g, plus turnCost unless j matches
        // lastPathDir; costs are stored as short, so totals must stay within 32767.
        neighbourDist = baseCost + curDist + ((lastPathDir == j) ? 0 : turnCost);

        // compute heuristic cost
        {
          int dx = Math.abs(xx - xDest);
          int dy = Math.abs(yy - yDest);

          // Four directions use Manhattan distance; otherwise diagonals cover the shorter axis, so
          // dx 5, dy 2, straight 10 and diagonal 14 give 14*2 + 10*3 = 58.
          if (directionCount == 4)
            heuristic = (dx + dy) * straightCost;
          else if (dx > dy)
            heuristic = diagonalCost * dy + straightCost * (dx - dy);
          else
            heuristic = diagonalCost * dx + straightCost * (dy - dx);
        }

        // For a cell already open, only a cheaper g is kept, and it is re-sorted by removing and
        // reinserting it; its h stays unchanged.
        if ((_prevSteps[value] != -1) || (_nextSteps[value] != -1) || (firstOpen == value)) {
          if (_gCosts[value] > neighbourDist) {
            parent[value] = (short) curVal;
            _gCosts[value] = (short) neighbourDist;

            dequeue(value);
            prepend(value);
          }
        } else {
          // A cell seen for the first time gets its parent, g and h and joins the sorted list.
          parent[value] = (short) curVal;
          _gCosts[value] = (short) neighbourDist;
          _hCosts[value] = (short) heuristic;
          prepend(value);
        }
      }

      curVal = firstOpen;

      if (curVal != -1) {
        // This records the step from the parent into the new head, which the next pass compares
        // with j: a change in x gives 3 when x grew and 2 otherwise, a change in y gives 1 when y
        // grew and 0 otherwise, and no change gives 0.
        if (curVal % w != parent[curVal] % w)
          lastPathDir = (curVal % w > parent[curVal] % w) ? 3 : 2;
        else if (curVal / w != parent[curVal] / w)
          lastPathDir = (curVal / w > parent[curVal] / w) ? 1 : 0;
        else
          lastPathDir = 0;
      }
    }

    // curVal is -1 here only when the open list ran out before the destination was reached, and
    // pathLength -1 reports that no path exists.
    if (curVal == -1) {
      pathLength = -1;
      return;  //no path
    } else
      pathLength = 0;

    // build array
    while (curVal != -1) {
      x = curVal % w;
      y = curVal / w;

      // Following parent links from the destination makes path[0] the destination and the last
      // entry the start.
      path[pathLength++] = (short) (x + (y * width));

      curVal = parent[curVal];
    }

    // pathLength ends as the index of the start entry, which is the number of moves; for adjacent
    // cells path holds the destination then the start, and pathLength is 1.
    pathLength--;
  }
}
