/*
 * Keeps three kinds of state: tile-map layers drawn through a wrapping off-screen buffer,
 * per-channel queues of sound commands played through Player2 objects, and per-instance animation
 * state that steps through the frames of a TileMap sequence. Layer state is static and sits mostly
 * in layerAttributes, 20 ints per layer. initLayers must run before loadLayer or any painting, as
 * the ready flag shows, and initChannels must run before any sound call, as the initialized flag
 * shows. Sound requests from playTrack or stopAll are only queued and take effect when
 * processQueue drains each channel's ring buffer. An instance is driven by play, which picks a
 * sequence, then advance, which steps frames by elapsed time, then draw, which renders at
 * posX/posY.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.media.MediaManager;
import app.obrora.media.Player2;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;

final class Sprite
  implements Runnable {
  /**
   * Canvas of each layer's buffer bitmap; loadLayer makes every layer other than 0 reuse layer 0's
   * canvas, so all layers draw into one buffer.
   */
  private static CanvasPainter[][] layerGraphics;
  private static TileMap[] layerSprites;
  private static BitmapWrapper[][] layerImages;
  /**
   * Per-layer ints as the code uses them: 0 and 1 must both be 1 for painting, 2/3 map size in
   * tiles, 5/6 map size in pixels, 7/8 buffer size, 9-12 first column, first row, last column and
   * last row now in the buffer (-1 forces a repaint), 13/14 scroll, 15 flag bits, 16/17 extra
   * scroll added at paint time, 18/19 view size.
   */
  private static int[][] layerAttributes;
  /**
   * Index 0/1 hold the view width and height (240x320 after initLayers), and index 2/5 hold the
   * cell width and height (20 each).
   */
  private static int[] tileSize;
  
  private static final int attributeCount = 20;
  
  /**
   * Capacity of clipRects per layer, that is, how many dirty rectangles paintTiles can record
   * before clipCount is reset.
   */
  private static final int maxLayers = GameSettings.rowCount;
  /**
   * Two planes per layer: [0] holds one byte per cell with the tile index (255 means empty), and
   * [1] holds optional per-cell flags, packed by loadLayer when flashEnabled is set.
   */
  private static byte[][][] tileData;
  private static Player2[] players;
  private static boolean initialized;
  /**
   * Dirty rectangles {x, y, width, height} in buffer coordinates, written by paintTiles and read
   * by drawSprite so that sprites are redrawn only where tiles were repainted.
   */
  private static int[][][] clipRects;
  private static int[] queueSize;
  /**
   * Six-int scratch slot: dequeueEvent copies the five event ints into [0..4] and the queue size
   * before removal into [5].
   */
  private static int[] pendingEvent;
  private static int[] queueHead;
  /**
   * Flat ring buffers, lastStage slots per channel and 5 ints per slot: type, track, priority,
   * volume, loops; see queueIndex.
   */
  private static int[] eventQueue;
  
  private static byte[][] soundData;
  
  private static int[] trackIds;
  
  private static int soundCount;
  
  private static int[] trackPriorities;
  
  /**
   * Per channel: 0 no prepared player, 1 prefetched or stopped, 2 playing, 3 paused by event 5.
   */
  private static int[] channelState;
  
  private static int[] channelTrack;
  
  private static int[] channelVolume;
  
  private static int[] cellIndex;
  
  /**
   * Milliseconds per tick; play copies it into frameDelayTicks, and frame durations are multiplied
   * by it.
   */
  private static int frameDelay = 1000 / GameSettings.bufferSize;
  
  private static final int channelCount = GameSettings.difficultyLevel;
  
  private static boolean ready = false;
  
  private static int layerCount = GameSettings.columnCount;
  
  /**
   * Layer skipped by paintLayer(-1) when particlesEnabled is set; -1 matches no layer.
   */
  private static int skipChannel = -1;
  
  /**
   * Number of valid entries in clipRects; paintTiles appends, and paintLayer resets it to 0 when
   * the shake flags are set.
   */
  private static int clipCount;

  
  int posX;
  
  int posY;
  
  /**
   * -1 means no sequence is selected; advance, draw, getFrameCount and clampFrame do nothing
   * useful until play sets an index of 0 or more.
   */
  int sequenceIndex;
  
  int frameIndex;
  
  TileMap sequence;
  
  private int frameDelayTicks;
  int extraFlags;
  /**
   * Time carried between advance calls; a frame change subtracts that frame's duration from it.
   */
  int accumulatedTime;
  private int speed;
  private boolean finished;
  /**
   * play stores loops - 1: 0 stops on the last frame, a positive value counts remaining restarts,
   * and a negative value loops forever because it is never decremented.
   */
  int loopsLeft;
  /**
   * When not -1, draw passes it to sequence.setSpeed for this one draw and then restores the
   * sequence's previous homeX.
   */
  int overrideSet;
  
  Sprite() { resetState(); }
  
  /**
   * setSequence calls play(-1, -1), which goes through only because resetState set finished; the
   * sprite keeps sequenceIndex -1 until play is called with a real index.
   */
  Sprite(TileMap tileMap, int x, int y) {
    resetState();
    this.posX = x;
    this.posY = y;
    setSequence(tileMap);
  }
  
  /**
   * Tests the bits of attribute 15; with a mask that has several bits, such as 273, it is true if
   * any one of them is set.
   */
  private static boolean hasFlag(int layer, int flag) { return ((layerAttributes[layer][15] & flag) != 0); }
  
  /**
   * Drops the stored bytes for the track, so a later startTrack for it returns early until
   * storeTrack supplies data again.
   */
  static void releaseTrack(int track) {
    if (GameSettings.cheatsEnabled && 
      initialized && track >= 0) {
      soundData[track] = null;
      MathUtil.flushCache();
    } 
  }
  
  /**
   * Rebuilds a layer from a header (two shorts, tile columns then rows), the tile plane and an
   * optional flag plane, then sizes the wrapping buffer. initLayer must come first because it
   * swaps in a fresh attribute row; passing false keeps the layer's bitmap arrays.
   */
  static void loadLayer(int layer, byte[] header, byte[] tiles, byte[] flags, TileMap tileMap) {
    if (ready) {
      initLayer(layer, false);
      layerAttributes[layer][18] = 0;
      layerAttributes[layer][19] = 0;
      layerAttributes[layer][18] = tileSize[0];
      layerAttributes[layer][19] = tileSize[1];
      if (GameSettings.flashEnabled && flags != null) {
        // pack the 2-bit tile flags four to a byte
        int fullCount = flags.length >> 2;
        // Example with 10 flags: fullCount 2 and rest 2 give 3 bytes; packed[1] takes flags 4..7,
        // packed[0] takes flags 0..3, and the tail loop puts flag 9 at bits 2-3 and flag 8 at bits
        // 0-1 of packed[2]. Flag i ends up at byte i>>2, bit (i&3)*2, the layout tileValue reads.
        int rest = flags.length - (fullCount << 2);
        byte[] packed = new byte[(rest == 0 ? 0 : 1) + fullCount];
        int src = flags.length - rest - 1;
        int dst = fullCount;
        while (true) {
          int next = dst - 1;
          if (dst == 0) {
            break;
          }
          int value = (flags[src] & 3) << 6;
          value |= (flags[src - 1] & 3) << 4;
          value |= (flags[src - 2] & 3) << 2;
          packed[next] = (byte) (flags[src - 3] & 3 | value);
          src -= 4;
          dst = next;
        }
        int last = flags.length - 1;
        while (rest != 0) {
          packed[fullCount] |= (flags[last] & 3) << (rest - 1 << 1);
          rest--;
          last--;
        }
        flags = packed;
      }
      tileData[layer][0] = tiles;
      tileData[layer][1] = flags;
      layerAttributes[layer][2] = MathUtil.readShort(header, 0);
      layerAttributes[layer][3] = MathUtil.readShort(header, 2);
      // Map size in pixels = tiles times cell size; setScroll and the blit clamping use it.
      layerAttributes[layer][5] = layerAttributes[layer][2] * tileSize[2];
      layerAttributes[layer][6] = layerAttributes[layer][3] * tileSize[5];
      layerSprites[layer] = tileMap;
      int width = tileSize[0];
      int height = tileSize[1];
      if (layer >= 0) {
        width = layerAttributes[layer][18];
        height = layerAttributes[layer][19];
      }
      // the buffer is the view size rounded up by at least one extra cell
      int restX = width % tileSize[2];
      int extraX;
      if (restX != 0) {
        extraX = 1;
      } else {
        extraX = 0;
      }
      extraX++;
      // Example with view 240 and cell 20: rest 0, so one extra cell gives a buffer of 260. With
      // view 250: rest 10, so two extra cells give 240 + 40 = 280. The spare cell lets a partly
      // scrolled column be drawn while the next one is prepared.
      layerAttributes[layer][7] = width - restX + extraX * tileSize[2];
      int restY = height % tileSize[5];
      int extraY;
      if (restY != 0) {
        extraY = 1;
      } else {
        extraY = 0;
      }
      extraY++;
      layerAttributes[layer][8] = height - restY + extraY * tileSize[5];
      // Only layer 0 owns a bitmap, recreated when it is missing or its size differs from the
      // buffer size; if creation throws, the old image and canvas stay.
      if (layer == 0) {
        if (layerImages[layer][0] == null || layerImages[layer][0].getWidth() != layerAttributes[layer][7]
            || layerImages[layer][0].getHeight() != layerAttributes[layer][8]) {
          try {
            layerImages[layer][0] = BitmapWrapper.createEmpty(layerAttributes[layer][7], layerAttributes[layer][8]);
            layerGraphics[layer][0] = layerImages[layer][0].getCanvas();
          } catch (Exception exception) {}
        }
        if (GameSettings.shakeEnabled) {
          setFlag(layer, 64, true);
        }
      } else {
        layerImages[layer][0] = layerImages[0][0];
        layerGraphics[layer][0] = layerGraphics[0][0];
      }
      setFlag(layer, 4, true);
      if (GameSettings.shakeEnabled && hasFlag(layer, 64)) {
        setFlag(layer, 128, true);
      }
      // Setting the cached column and row range to -1 makes the next paintLayer treat every
      // visible cell as new and fill the whole buffer.
      layerAttributes[layer][9] = -1;
      layerAttributes[layer][10] = -1;
      layerAttributes[layer][11] = -1;
      layerAttributes[layer][12] = -1;
      layerAttributes[layer][0] = 1;
      layerAttributes[layer][1] = 1;
      layerAttributes[layer][13] = 0;
      layerAttributes[layer][14] = 0;
      layerAttributes[layer][16] = 0;
      layerAttributes[layer][17] = 0;
      // Defaults: no wrapping on either axis (bits 1 and 2 cleared), scroll clamping on both axes
      // (bits 16 and 32 set), and no vertical flip (bit 8 cleared).
      setFlag(layer, 1, false);
      setFlag(layer, 16, true);
      setFlag(layer, 2, false);
      setFlag(layer, 32, true);
      setFlag(layer, 8, false);
    }
  }
  
  /**
   * event[5] gets the size before removal, so callers loop while it is above 0; an empty queue
   * leaves event[0..4] unchanged.
   */
  private static void dequeueEvent(int channel, int[] event) {
    event[5] = queueSize[channel];
    if (queueSize[channel] > 0) {
      int index = queueIndex(channel, queueHead[channel]);
      System.arraycopy(eventQueue, index, event, 0, 5);
      queueHead[channel] = wrapIndex(queueHead[channel] + 1);
      queueSize[channel] = queueSize[channel] - 1;
    } 
  }
  
  /**
   * Draws at the painter origin; layer -1 draws every layer in order.
   */
  static final void paint(CanvasPainter painter, int layer) { paintLayer(painter, 0, 0, layer); }
  
  /**
   * For a buffered layer (flag 4), finds the tile columns and rows the view needs, repaints into
   * the wrapping buffer only the strips not already cached in attributes 9-12, then copies the
   * view out of the buffer. An unbuffered layer draws its visible tiles straight to the painter on
   * every call.
   */
  private static void paintLayer(CanvasPainter painter, int x, int y, int layer) {
    if (ready) {
      if (layer == -1) {
        for (int i = 0; i < layerCount; i++) {
          if (!GameSettings.particlesEnabled || i != skipChannel)
            paintLayer(painter, x, y, i); 
        } 
      } else {
        int viewWidth = layerAttributes[layer][18];
        int viewHeight = layerAttributes[layer][19];
        if (viewWidth == 0) {
          layerAttributes[layer][18] = tileSize[0];
          viewWidth = layerAttributes[layer][18];
        } 
        if (viewHeight == 0) {
          layerAttributes[layer][19] = tileSize[1];
          viewWidth = layerAttributes[layer][18];
        } 
        int[] attributes = layerAttributes[layer];
        if (attributes[0] == 1 && attributes[1] == 1) {
          int scrollX = attributes[13] + attributes[16];
          int scrollY = attributes[14] + attributes[17];
          if (hasFlag(layer, 4)) {
            int clipX = 0;
            int clipY = 0;
            int clipWidth = 0;
            int clipHeight = 0;
            if (MathUtil.hasClip(painter)) {
              clipX = MathUtil.getClipX(painter);
              clipY = MathUtil.getClipY(painter);
              clipWidth = MathUtil.getClipWidth(painter);
              clipHeight = MathUtil.getClipHeight(painter);
            } 
            if (GameSettings.shakeEnabled && hasFlag(layer, 128))
              clipCount = 0; 
            // Integer division truncates toward zero, so a negative scroll is moved down by one
            // cell first: scrollX -5 with cell 20 gives -25 / 20 = -1 instead of 0.
            int adjustedX = (scrollX < 0) ? (scrollX - tileSize[2]) : scrollX;
            int adjustedY = (scrollY < 0) ? (scrollY - tileSize[5]) : scrollY;
            int firstCol = adjustedX / tileSize[2];
            int firstRow = adjustedY / tileSize[5];
            // The buffer holds attributes[7] / cell columns from firstCol on: a 260-pixel buffer
            // with 20-pixel cells covers firstCol to firstCol + 12.
            int lastCol = (attributes[7] / tileSize[2]) + firstCol - 1;
            int lastRow = (attributes[8] / tileSize[5]) + firstRow - 1;
            // rows that became visible since the buffer was last filled
            int rowEnd;
            int rowStart;
            // Picks the rows that came into view. Scrolling up paints from firstRow to just before
            // the old first row, and scrolling down paints from just after the old last row to
            // lastRow; a jump past the old range repaints it all. Example: cached 3..18, now 5..20
            // gives rowStart 19 and rowEnd 20.
            if (attributes[10] == firstRow && attributes[12] == lastRow) {
              rowEnd = 0;
              rowStart = 0;
            } else if (attributes[10] >= firstRow && attributes[12] >= lastRow) {
              if (attributes[10] > lastRow) {
                rowEnd = lastRow;
                rowStart = firstRow;
              } else {
                rowEnd = attributes[10] - 1;
                rowStart = firstRow;
              } 
            } else if (attributes[12] < firstRow) {
              rowEnd = lastRow;
              rowStart = firstRow;
            } else {
              rowStart = attributes[12] + 1;
              rowEnd = lastRow;
            } 
            // New columns are painted only over rows the row strip below will not repaint, so no
            // cell is drawn twice. Counts passed to paintTiles are one less than the cells drawn,
            // because its loops run while count-- >= 0.
            if (attributes[9] != firstCol || attributes[11] != lastCol) {
              int colEnd;
              int colStart;
              if (attributes[9] >= firstCol && attributes[11] >= lastCol) {
                if (attributes[9] > lastCol) {
                  colEnd = lastCol;
                  colStart = firstCol;
                } else {
                  colEnd = attributes[9] - 1;
                  colStart = firstCol;
                } 
              } else if (attributes[11] < firstCol) {
                colEnd = lastCol;
                colStart = firstCol;
              } else {
                colStart = attributes[11] + 1;
                colEnd = lastCol;
              } 
              int rowCount = lastRow - firstRow;
              int rowFrom;
              // When rows scrolled up, the new rows are at the top and are skipped by starting
              // below them; otherwise any new rows are at the bottom and are cut off by shortening
              // rowCount.
              if (attributes[10] == firstRow && attributes[12] == lastRow) {
                rowFrom = firstRow;
              } else if (attributes[10] >= firstRow && attributes[12] >= lastRow) {
                rowCount -= rowEnd - rowStart + 1;
                rowFrom = firstRow + (rowEnd - rowStart + 1);
              } else {
                rowCount -= rowEnd - rowStart + 1;
                rowFrom = firstRow;
              } 
              if (rowCount >= 0)
                paintTiles(layerGraphics[layer][0], layer, colStart, rowFrom, colEnd - colStart, rowCount, 0, 0); 
              // Recording the new range is what makes the next call incremental; invalidateLayer
              // and loadLayer undo it.
              attributes[9] = firstCol;
              attributes[11] = lastCol;
            } 
            if (attributes[10] != firstRow || attributes[12] != lastRow) {
              paintTiles(layerGraphics[layer][0], layer, firstCol, rowStart, lastCol - firstCol, rowEnd - rowStart, 0, 0);
              attributes[10] = firstRow;
              attributes[12] = lastRow;
            } 
            if (painter != null) {
              int sourceX;
              // With all of bits 256, 16 and 1 clear, the source is clamped to the map and the
              // destination is shifted by the overshoot. Otherwise the scroll is raised into
              // non-negative range by whole buffer widths so that the modulo below works.
              if (!hasFlag(layer, 273)) {
                if (scrollX < 0) {
                  sourceX = 0;
                  x -= scrollX;
                } else if (scrollX > attributes[5] - viewWidth) {
                  x -= scrollX - (attributes[5] - viewWidth);
                  sourceX = attributes[5] - viewWidth;
                } else {
                  sourceX = scrollX;
                } 
              } else {
                for (sourceX = scrollX; sourceX < 0; sourceX += attributes[7]) {}
              } 
              if (!hasFlag(layer, 290)) {
                if (scrollY < 0) {
                  y -= scrollY;
                  scrollY = 0;
                } else if (scrollY > attributes[6] - viewHeight) {
                  y -= scrollY - (attributes[6] - viewHeight);
                  scrollY = attributes[6] - viewHeight;
                } 
              } else {
                for (; scrollY < 0; scrollY += attributes[8]) {}
              } 
              // Buffer positions wrap at the buffer size. Example: buffer 260, view 240, sourceX
              // 100 gives startX 100 and endX 80, so endX <= startX and the view is split into a
              // 160-pixel piece from x 100 and an 80-pixel piece from x 0.
              int startX = sourceX % attributes[7];
              int startY = scrollY % attributes[8];
              int endX = (sourceX + viewWidth) % attributes[7];
              int endY = (scrollY + viewHeight) % attributes[8];
              // paintClipped narrows the clip to each piece, so the painter's original clip is put
              // back before every piece and once at the end.
              MathUtil.restoreClip(painter, clipX, clipY, clipWidth, clipHeight);
              // the buffer wraps around, so the view may need up to four pieces
              if (endX > startX) {
                if (endY > startY) {
                  paintClipped(painter, layer, startX, startY, viewWidth, viewHeight, x, y, clipX, clipY, clipWidth, clipHeight);
                } else {
                  paintClipped(painter, layer, startX, startY, viewWidth, viewHeight - endY, x, y, clipX, clipY, clipWidth, clipHeight);
                  MathUtil.restoreClip(painter, clipX, clipY, clipWidth, clipHeight);
                  paintClipped(painter, layer, startX, 0, viewWidth, endY, x, y + (viewHeight - endY), clipX, clipY, clipWidth, clipHeight);
                } 
              } else if (endY > startY) {
                paintClipped(painter, layer, startX, startY, viewWidth - endX, viewHeight, x, y, clipX, clipY, clipWidth, clipHeight);
                MathUtil.restoreClip(painter, clipX, clipY, clipWidth, clipHeight);
                paintClipped(painter, layer, 0, startY, endX, viewHeight, x + (viewWidth - endX), y, clipX, clipY, clipWidth, clipHeight);
              } else {
                paintClipped(painter, layer, startX, startY, viewWidth - endX, viewHeight - endY, x, y, clipX, clipY, clipWidth, clipHeight);
                MathUtil.restoreClip(painter, clipX, clipY, clipWidth, clipHeight);
                paintClipped(painter, layer, startX, 0, viewWidth - endX, endY, x, viewHeight - endY + y, clipX, clipY, clipWidth, clipHeight);
                MathUtil.restoreClip(painter, clipX, clipY, clipWidth, clipHeight);
                paintClipped(painter, layer, 0, startY, endX, viewHeight - endY, viewWidth - endX + x, y, clipX, clipY, clipWidth, clipHeight);
                MathUtil.restoreClip(painter, clipX, clipY, clipWidth, clipHeight);
                paintClipped(painter, layer, 0, 0, endX, endY, x + (viewWidth - endX), y + (viewHeight - endY), clipX, clipY, clipWidth, clipHeight);
              } 
              MathUtil.restoreClip(painter, clipX, clipY, clipWidth, clipHeight);
            } 
          } else if (painter != null) {
            // Unbuffered path: one extra column or row is drawn when the view is not a whole
            // number of cells. The first cell lands at firstCol*cell - scroll, for example -10 for
            // scroll 30 and cell 20.
            int adjustedX = (scrollX < 0) ? (scrollX - tileSize[2]) : scrollX;
            int adjustedY = (scrollY < 0) ? (scrollY - tileSize[5]) : scrollY;
            int firstCol = adjustedX / tileSize[2];
            int firstRow = adjustedY / tileSize[5];
            int cols = viewWidth / tileSize[2];
            int colCount = (tileSize[2] * cols < viewWidth) ? (cols + 1) : cols;
            int rows = viewHeight / tileSize[5];
            paintTiles(painter, layer, firstCol, firstRow, colCount, (tileSize[5] * rows < viewHeight) ? (rows + 1) : rows,
                tileSize[2] * firstCol - scrollX + x, tileSize[5] * firstRow - scrollY + y);
          } 
        } 
      } 
    } 
  }
  
  /**
   * Frame duration times the tick length captured by play; 0 when no sequence is selected.
   */
  private int currentFrameTime() { return (this.sequenceIndex >= 0) ? (this.sequence.getFrameDuration(this.sequenceIndex, this.frameIndex) * this.frameDelayTicks) : 0; }
  
  /**
   * Draws one map cell at a screen position, skipping empty cells (255). The flag plane is read at
   * the row mapped through adjustY, while the tile plane uses the row as given.
   */
  static void paintSprite(CanvasPainter painter, int layer, int column, int row, int x, int y) {
    int tile = getTileValue(layer, 0, column, row);
    if (tile == 255)
      return; 
    TileMap tileMap = layerSprites[layer];
    int adjustedRow = adjustY(layer, row);
    int flags = (tileData[layer][1] == null) ? 0 : getTileValue(layer, 1, column, adjustedRow);
    if (tileMap.getMode() == 0) {
      int frameX = tileMap.getFrameX(tile);
      int frameY = tileMap.getFrameY(tile);
      TileMap.frameBuffer[0] = frameX;
      TileMap.frameBuffer[1] = frameY;
      tileMap.drawFrameAt(painter, tile, x, y, flags, TileMap.frameBuffer);
    } else {
      // With disableWhenInactive, flag bit 0 moves the tile one cell width right and bit 1 one
      // cell height down. With fullscreen and bit 2, x moves by a cell height, left when bit 0 is
      // set and right otherwise; paintTiles applies the same rule.
      if (GameSettings.disableWhenInactive) {
        if ((flags & 0x1) != 0)
          x += tileSize[2]; 
        if ((flags & 0x2) != 0)
          y += tileSize[5]; 
      } 
      tileMap.drawFrame(painter, tile, (GameSettings.fullscreen && (flags & 0x4) != 0)
          ? (((flags & 0x1) != 0) ? (x - tileSize[5]) : (x + tileSize[5])) : x, y, flags);
    } 
  }
  
  /**
   * Skips pieces wholly outside the saved clip. Otherwise it clips to the piece and draws the
   * whole buffer bitmap offset so that the buffer's (sourceX, sourceY) lands at (destX, destY).
   */
  private static void paintClipped(CanvasPainter painter, int layer, int sourceX, int sourceY, int width, int height, int destX, int destY, int clipX, int clipY, int clipWidth, int clipHeight) {
    if (destX <= clipX + clipWidth && destY <= clipY + clipHeight && destX + width >= clipX && destY + height >= clipY) {
      MathUtil.setClip(painter, destX, destY, width, height);
      MathUtil.drawBitmap(painter, layerImages[layer][0], destX - sourceX, destY - sourceY, 20);
    } 
  }
  
  /**
   * Draws a frame at map position (x, y) straight into layer 0's wrapping buffer, so it persists
   * until the tiles under it are repainted. With shakeEnabled it only draws when paintTiles
   * recorded dirty rectangles, unless force is set.
   */
  static final void drawSprite(TileMap tileMap, int frame, int x, int y, int flags, boolean force) {
    if (!GameSettings.shakeEnabled || clipCount != 0 || force) {
      int[] attributes = layerAttributes[0];
      int offsetX = tileMap.getOffsetX(frame);
      int offsetY = tileMap.getOffsetY(frame);
      int frameWidth = tileMap.getFrameWidth(frame);
      int frameHeight = tileMap.getFrameHeight(frame);
      if (GameSettings.promoEnabled && MathUtil.isFlagSet(13)) {
        int scale = MathUtil.getScalePercent();
        offsetX = offsetX * scale / 100;
        offsetY = offsetY * scale / 100;
        frameWidth = frameWidth * scale / 100;
        frameHeight = frameHeight * scale / 100;
      } 
      // Flip bits mirror the frame box around the anchor: offset 2 and width 10 become -12, so the
      // box spans -12..-2.
      if ((flags & 0x1) != 0)
        offsetX = -offsetX - frameWidth; 
      if ((flags & 0x2) != 0)
        offsetY = -offsetY - frameHeight; 
      // after this, boxWidth and frameWidth hold the width and height of the drawn box
      int drawOffsetY;
      int boxWidth;
      // Bit 2 turns the box a quarter turn, swapping its width and height and taking the new x
      // offset from the old y offset.
      if ((flags & 0x4) != 0) {
        drawOffsetY = offsetX;
        offsetX = -offsetY - frameHeight;
        boxWidth = frameHeight;
      } else {
        drawOffsetY = offsetY;
        boxWidth = frameWidth;
        frameWidth = frameHeight;
      } 
      int adjustedY = adjustY(0, y);
      int scrollX = attributes[13];
      int scrollY = attributes[14];
      int cellWidth = tileSize[2];
      int cellHeight = tileSize[5];
      int remainderX = scrollX % cellWidth;
      int remainderY = scrollY % cellHeight;
      // Snaps the scroll down to a cell edge, correcting Java's negative remainder: scrollX -5
      // with cell 20 gives remainder -5, corrected to 15, so alignedX is -20. The buffer's
      // top-left cell corresponds to this aligned point.
      int alignedX = scrollX - ((remainderX < 0) ? (remainderX + cellWidth) : remainderX);
      int alignedY = scrollY - ((remainderY < 0) ? (remainderY + cellHeight) : remainderY);
      int localX = x - alignedX;
      int localY = adjustedY - alignedY;
      // bufferX/bufferY are where the aligned origin sits inside the wrapping buffer;
      // splitX/splitY are the distances from there to the buffer's right and bottom edges, where
      // the drawing must wrap.
      int wrappedX = (hasFlag(0, 273) && alignedX < 0) ? (attributes[7] + alignedX % attributes[7]) : alignedX;
      int wrappedY = (hasFlag(0, 290) && alignedY < 0) ? (attributes[8] + alignedY % attributes[8]) : alignedY;
      int bufferX = wrappedX % attributes[7];
      int bufferY = wrappedY % attributes[8];
      int splitX = attributes[7] - bufferX;
      int splitY = attributes[8] - bufferY;
      CanvasPainter canvasPainter = layerGraphics[0][0];
      int clipX = MathUtil.getClipX(canvasPainter);
      int clipY = MathUtil.getClipY(canvasPainter);
      int clipWidth = MathUtil.getClipWidth(canvasPainter);
      int clipHeight = MathUtil.getClipHeight(canvasPainter);
      int rectCount = (GameSettings.shakeEnabled && !force) ? clipCount : 1;
      int bufferWidth = attributes[7];
      int bufferHeight = attributes[8];
      int viewportWidth = MathUtil.getViewportWidth();
      int viewportHeight = MathUtil.getViewportHeight();
      // Tile drawing is bounded by the viewport size, so the viewport is widened to the buffer
      // while drawing here and restored at the end.
      TileMap.setViewport(bufferWidth, bufferHeight);
      int left = localX + offsetX;
      int top = localY + drawOffsetY;
      int right = left + boxWidth;
      int bottom = top + frameWidth;
      for (int i = 0; i <= 0; i++) {
        for (int j = 0; j <= 0; j++) {
          // Skips frames whose box lies wholly outside the buffer area that starts at the aligned
          // origin.
          if (left <= bufferWidth && bottom >= 0 && right >= 0 && top <= bufferHeight) {
            int rect = rectCount;
            while (true) {
              rect--;
              if (rect < 0) {
                break;
              }
              int[] clipRect;
              if (GameSettings.shakeEnabled && !force) {
                clipRect = clipRects[0][rect];
                // Moves the dirty rectangle from buffer coordinates into the same local
                // coordinates as the box, adding a buffer width when it sits left of the wrap
                // point, and skips rectangles the box does not overlap.
                int rectX = clipRect[0] - bufferX;
                if (clipRect[0] < bufferX)
                  rectX += attributes[7]; 
                if (left >= clipRect[2] + rectX || right < rectX)
                  continue; 
                int rectY = clipRect[1] - bufferY;
                if (clipRect[1] < bufferY)
                  rectY += attributes[8]; 
                if (top >= clipRect[3] + rectY || bottom < rectY)
                  continue; 
              } else {
                clipRect = null;
              } 
              // Up to four draws, one per buffer quadrant the box crosses: the part before the
              // wrap edges goes at bufferX/bufferY, and the parts past them are moved back by
              // splitX/splitY to the buffer's left or top edge.
              if (left < splitX) {
                if (top < splitY) {
                  MathUtil.restoreClip(canvasPainter, clipX, clipY, clipWidth, clipHeight);
                  MathUtil.setClip(canvasPainter, bufferX, bufferY, splitX, splitY);
                  if (GameSettings.shakeEnabled && !force)
                    MathUtil.setClip(canvasPainter, clipRect[0], clipRect[1], clipRect[2], clipRect[3]); 
                  tileMap.drawTile(canvasPainter, frame, bufferX + left - offsetX, bufferY + top - drawOffsetY, flags, 0, 0);
                } 
                if (bottom >= splitY && bufferY != 0) {
                  MathUtil.restoreClip(canvasPainter, clipX, clipY, clipWidth, clipHeight);
                  MathUtil.setClip(canvasPainter, bufferX, 0, splitX, bufferY);
                  if (GameSettings.shakeEnabled && !force)
                    MathUtil.setClip(canvasPainter, clipRect[0], clipRect[1], clipRect[2], clipRect[3]); 
                  tileMap.drawTile(canvasPainter, frame, bufferX + left - offsetX, top - drawOffsetY - splitY, flags, 0, 0);
                } 
              } 
              if (right >= splitX && bufferX != 0) {
                if (top < splitY) {
                  MathUtil.restoreClip(canvasPainter, clipX, clipY, clipWidth, clipHeight);
                  MathUtil.setClip(canvasPainter, 0, bufferY, bufferX, splitY);
                  if (GameSettings.shakeEnabled && !force)
                    MathUtil.setClip(canvasPainter, clipRect[0], clipRect[1], clipRect[2], clipRect[3]); 
                  tileMap.drawTile(canvasPainter, frame, left - offsetX - splitX, bufferY + top - drawOffsetY, flags, 0, 0);
                } 
                if (bottom >= splitY && bufferY != 0) {
                  MathUtil.restoreClip(canvasPainter, clipX, clipY, clipWidth, clipHeight);
                  MathUtil.setClip(canvasPainter, 0, 0, bufferX, bufferY);
                  if (GameSettings.shakeEnabled && !force)
                    MathUtil.setClip(canvasPainter, clipRect[0], clipRect[1], clipRect[2], clipRect[3]); 
                  tileMap.drawTile(canvasPainter, frame, left - offsetX - splitX, top - drawOffsetY - splitY, flags, 0, 0);
                } 
              } 
            } 
          } 
        } 
      } 
      MathUtil.restoreClip(canvasPainter, clipX, clipY, clipWidth, clipHeight);
      TileMap.setViewport(viewportWidth, viewportHeight);
    } 
  }
  
  /**
   * Draws columns+1 by rows+1 cells starting at map cell (column, row). On a buffered layer the
   * destinations wrap at the buffer size, and drawing stops at a map edge unless that axis wraps.
   */
  private static void paintTiles(CanvasPainter painter, int layer, int column, int row, int columns, int rows, int x, int y) {
    boolean buffered = hasFlag(layer, 4);
    boolean wrapX = hasFlag(layer, 1);
    boolean wrapY = hasFlag(layer, 2);
    int mapWidth = layerAttributes[layer][2];
    int mapHeight = layerAttributes[layer][3];
    int cellWidth = tileSize[2];
    int cellHeight = tileSize[5];
    int tileCount = mapWidth * mapHeight;
    if (buffered) {
      // In the buffer a cell's position is its map pixel position modulo the buffer size, so a
      // cell always lands in the same slot whatever the scroll.
      x = tileSize[2] * column % layerAttributes[layer][7] + x;
      y = tileSize[5] * row % layerAttributes[layer][8] + y;
      if (x < 0)
        x += layerAttributes[layer][7]; 
      if (y < 0)
        y += layerAttributes[layer][8]; 
    } 
    if (wrapX) {
      while (column < 0)
        column += mapWidth; 
      while (column >= mapWidth)
        column -= mapWidth; 
    } else if (!hasFlag(layer, 16)) {
      if (column < 0) {
        x -= column * cellWidth;
        columns += column;
        column = 0;
        if (buffered && x >= layerAttributes[layer][7])
          x = 0; 
      } 
      if (column + columns >= mapWidth)
        columns = mapWidth - column - 1; 
      if (columns < 0)
        return; 
    } 
    if (wrapY) {
      while (row < 0)
        row += mapHeight; 
      while (row >= mapHeight)
        row -= mapHeight; 
    } else if (!hasFlag(layer, 32)) {
      if (row < 0) {
        y -= row * cellHeight;
        rows += row;
        row = 0;
        if (buffered && y >= layerAttributes[layer][8])
          y = 0; 
      } 
      if (row + rows >= mapHeight)
        rows = mapHeight - row - 1; 
      if (rows < 0)
        return; 
    } 
    int drawY = y;
    int drawX = x;
    while (rows-- >= 0) {
      int col = column;
      int colsLeft = columns;
      drawX = x;
      while (colsLeft-- >= 0) {
        int index = col + row * mapWidth;
        // Indices past the last cell are skipped, which guards layers whose range was not clipped
        // above.
        if (index < tileCount) {
          int tile = tileValue(layer, 0, index, false);
          if (tile != 255) {
            int flags = (tileData[layer][1] == null) ? 0 : tileValue(layer, 1, index, false);
            if (layerSprites[layer].getMode() == 0) {
              layerSprites[layer].drawCell(painter, tile, drawX, drawY, flags, cellWidth, cellHeight);
            } else {
              int tileX;
              int tileY;
              if (GameSettings.disableWhenInactive) {
                if ((flags & 0x1) != 0) {
                  tileX = drawX + cellWidth;
                } else {
                  tileX = drawX;
                } 
                tileY = ((flags & 0x2) != 0) ? (drawY + cellHeight) : drawY;
              } else {
                tileY = drawY;
                tileX = drawX;
              } 
              int finalX = (GameSettings.fullscreen && (flags & 0x4) != 0)
                  ? (((flags & 0x1) != 0) ? (tileX - cellHeight) : (tileX + cellHeight)) : tileX;
              layerSprites[layer].drawFrame(painter, tile, finalX, tileY, flags);
            } 
          } 
        } 
        drawX += cellWidth;
        col++;
        if (col >= mapWidth) {
          if (!wrapX)
            break; 
          col = 0;
        } 
        if (buffered && drawX >= layerAttributes[layer][7])
          drawX = 0; 
      } 
      drawY += cellHeight;
      row++;
      if (row >= mapHeight) {
        if (!wrapY)
          break; 
        row = 0;
      } 
      if (buffered && drawY >= layerAttributes[layer][8])
        drawY = 0; 
    } 
    // After the loops, drawX/drawY are where drawing stopped. If that is not past the start, the
    // painted area wrapped around the buffer edge and is stored as up to four rectangles: the main
    // part, a part at x 0, a part at y 0, and a corner part at (0, 0).
    if (GameSettings.shakeEnabled && hasFlag(layer, 128)) {
      // record the dirty areas of the wrapping buffer, split into up to four rectangles
      int wrapWidth;
      if (drawX > x) {
        wrapWidth = 0;
      } else {
        wrapWidth = drawX;
        drawX = layerAttributes[layer][7];
      } 
      int endY;
      if (drawY > y) {
        endY = drawY;
        drawY = 0;
      } else {
        endY = layerAttributes[layer][8];
      } 
      for (int part = 0; part < 4; part++) {
        if (((part != 1 && part != 3) || wrapWidth != 0) && ((part != 2 && part != 3) || drawY != 0)) {
          int rectX = (part != 0 && part != 2) ? 0 : x;
          int rectY = (part != 0 && part != 1) ? 0 : y;
          int rectWidth = (part != 0 && part != 2) ? wrapWidth : (drawX - x);
          int rectHeight = (part != 0 && part != 1) ? drawY : (endY - y);
          if (GameSettings.shakeEnabled) {
            int[] rect = clipRects[layer][clipCount];
            rect[0] = rectX;
            rect[1] = rectY;
            rect[2] = rectWidth;
            rect[3] = rectHeight;
            clipCount++;
          } 
        } 
      } 
    } 
  }
  /**
   * Reads layer 2's map width in tiles.
   */
  static final int getSpriteWidth() { return layerAttributes[2][2]; }
  
  static final int getSpriteHeight() { return layerAttributes[2][3]; }
  
  static final int getScrollX() { return layerAttributes[0][13]; }
  
  /**
   * Undoes the vertical flip that setScroll applied through adjustY. Example: map height 640, view
   * 320, stored 100 returns 220.
   */
  static final int getScrollY() { return hasFlag(0, 8) ? (layerAttributes[0][6] - tileSize[1] - layerAttributes[0][14]) : layerAttributes[0][14]; }
  
  static final int getMapWidth() { return layerAttributes[0][5]; }
  
  static final int getMapHeight() { return layerAttributes[0][6]; }
  
  /**
   * Steps frames using time gathered by earlier calls before adding elapsed, so elapsed takes
   * effect on the next call. Example: a frame lasting 2 with 50 ms ticks lasts 100; 250
   * accumulated steps two frames and keeps 50. With useSmoothAnims, at most one frame changes per
   * call.
   */
  final void advance(int elapsed) {
    if (!this.finished && this.sequenceIndex >= 0) {
      int i = currentFrameTime();
      if (!GameSettings.useRanking || i != 0) {
        if (GameSettings.useSmoothAnims) {
          if (this.accumulatedTime >= i) {
            this.accumulatedTime -= i;
            if (this.frameIndex < this.sequence.getFrameCountOf(this.sequenceIndex) - 1) {
              this.frameIndex++;
            } else if (this.loopsLeft == 0) {
              this.finished = true;
            } else {
              if (this.loopsLeft > 0)
                this.loopsLeft--; 
              this.frameIndex = 0;
            } 
          } 
        } else {
          while (this.accumulatedTime >= i) {
            this.accumulatedTime -= i;
            if (this.frameIndex < this.sequence.getFrameCountOf(this.sequenceIndex) - 1) {
              this.frameIndex++;
            } else {
              if (this.loopsLeft == 0) {
                this.finished = true;
                break;
              } 
              if (this.loopsLeft > 0)
                this.loopsLeft--; 
              this.frameIndex = 0;
            } 
            // The duration is read again because each frame may last a different time.
            i = currentFrameTime();
            if (GameSettings.useRanking && i == 0) {
              break;
            }
          } 
        } 
        this.accumulatedTime += elapsed;
      } 
    } 
  }
  
  final void setSequence(TileMap tileMap) {
    this.sequence = tileMap;
    if (tileMap != null) {
      play(-1, -1);
    } else {
      this.sequenceIndex = -1;
    } 
  }
  final int getFrameId() { return (this.sequence == null || this.sequenceIndex == -1) ? -1 : this.sequence.frameIdAt(this.sequenceIndex, this.frameIndex); }
  
  final int getFrameCount() { return (this.sequenceIndex >= 0) ? this.sequence.getFrameCountOf(this.sequenceIndex) : -1; }
  
  /**
   * Wraps the frame into the sequence by whole lengths, for example 9 with 4 frames gives 1, and
   * restarts its timing; frames below 0 are kept as they are.
   */
  final int clampFrame(int frame) {
    if (this.sequenceIndex < 0) {
      frame = -1;
    } else {
      int count = getFrameCount();
      while (count > 0 && frame >= count)
        frame -= count; 
      this.frameIndex = frame;
      this.accumulatedTime = 0;
    } 
    return frame;
  }

  
  /**
   * Restarts only when the sprite has finished or the index changes, so calling it every tick with
   * the same index does not reset a running animation. loops 1 plays once and loops 0 loops
   * forever.
   */
  final void play(int index, int loops) {
    if (this.finished || index != this.sequenceIndex) {
      this.sequenceIndex = index;
      this.frameDelayTicks = frameDelay;
      clampFrame(0);
      this.loopsLeft = loops - 1;
      this.finished = false;
    } 
  }

  
  /**
   * Percentage handed to feature 13 while drawing; draw ignores -1 and 100.
   */
  final void setSpeed(int value) {
    if (GameSettings.promoEnabled)
      this.speed = value; 
  }
  
  /**
   * finished starts true so that the first play call always takes effect.
   */
  private void resetState() {
    this.posX = 0;
    this.posY = 0;
    this.sequenceIndex = -1;
    this.frameIndex = 0;
    this.sequence = null;
    this.extraFlags = 0;
    this.accumulatedTime = 0;
    this.loopsLeft = 1;
    this.overrideSet = -1;
    this.finished = true;
    if (GameSettings.promoEnabled)
      this.speed = -1; 
  }
  
  static final Player2 getPlayer(int channel) { return GameSettings.cheatsEnabled ? players[channel] : null; }
  
  /**
   * Drains every channel's queue in order. A channel marked as playing whose player has stopped is
   * set back to 1 first, so a new start request can replace it. Each event runs in its own try, so
   * one failing event does not stop those after it.
   */
  private static void processEvents() {
    if (!GameSettings.cheatsEnabled || !initialized) {
      return;
    }
    for (int i = 0; i < channelCount; i++) {
      dequeueEvent(i, pendingEvent);
      if (pendingEvent[5] > 0) {
        if (channelState[i] == 2) {
          boolean bool = false;
          try {
            bool = isPlaying(i);
          } catch (Exception exception) {}
          if (!bool)
            channelState[i] = 1; 
        } 
        while (pendingEvent[5] > 0) {
          try {
            // Types: 1 prepare a track, 2 stop and release, 3 prepare and start with a loop count,
            // 4 stop (and release when playEffectsLooped), 5 pause to state 3, 6 resume from state
            // 3. Type 0, left by enqueueEvent on superseded entries, falls to default.
            switch (pendingEvent[0]) {
              case 1:
                startTrack(i, pendingEvent[1], pendingEvent[2]);
                break;
              case 2:
                stopChannel(i);
                break;
              case 3: {
                int track = pendingEvent[1];
                int priority = pendingEvent[2];
                int loops = pendingEvent[4];
                int volume = pendingEvent[3];
                if (GameSettings.cheatsEnabled && !MathUtil.soundBlocked) {
                  startTrack(i, track, priority);
                  if (!MathUtil.soundBlocked && channelState[i] == 1 && players[i] != null) {
                    // A loop count of 0 is passed as -1 so that the player repeats without end.
                    if (loops == 0) {
                      players[i].setLoopCount(-1);
                    } else {
                      players[i].setLoopCount(loops);
                    } 
                    if (GameSettings.playMusicLooped)
                      players[i].setMediaTime(0L); 
                    players[i].start();
                    channelState[i] = 2;
                    channelVolume[i] = volume;
                    cellIndex[i] = loops;
                    trackPriorities[i] = priority;
                    channelTrack[i] = track;
                  } 
                } 
                break;
              }
              case 4:
                if (players[i] != null) {
                  players[i].stop();
                  channelState[i] = 1;
                  if (GameSettings.playEffectsLooped)
                    stopChannel(i); 
                } 
                break;
              case 5:
                if (channelState[i] == 2 && players[i] != null) {
                  players[i].stop();
                  channelState[i] = 3;
                } 
                break;
              case 6:
                if (channelState[i] == 3 && players[i] != null) {
                  players[i].start();
                  channelState[i] = 2;
                } 
                break;
              default:
                break;
            } 
          } catch (Exception exception) {}
          dequeueEvent(i, pendingEvent);
        } 
      } 
    } 
  }
  
  /**
   * Slot base = (channel * lastStage + slot) * 5. Example: lastStage 8, channel 1, slot 2 gives
   * 50.
   */
  private static final int queueIndex(int channel, int slot) { return GameSettings.lastStage * channel * 5 + slot * 5; }
  
  static void safeStopAll() {
    if (GameSettings.initialized)
      try {
        stopAllChannels();
      } catch (Exception exception) {}  
  }
  
  /**
   * Appends an event at head + size, wrapped. Queued events of the same type are first blanked to
   * type 0 but still count in queueSize. For start types 1 and 3 only those whose priority is at
   * least the new one are blanked; other types are always blanked.
   */
  private static void enqueueEvent(int channel, int type, int track, int priority, int volume, int loops) {
    if (!initialized)
      return; 
    int head = queueHead[channel];
    int size = queueSize[channel];
    int tail = wrapIndex(head + size);
    // drop queued events of the same kind that this one supersedes
    for (int m = 0; m < size; m++) {
      int n = queueIndex(channel, wrapIndex(tail - m - 1));
      if (eventQueue[n] == type && (
        (type != 3 && type != 1) || eventQueue[n + 2] >= priority))
        eventQueue[n] = 0; 
    } 
    int m = queueIndex(channel, tail);
    eventQueue[m] = type;
    eventQueue[m + 1] = track;
    eventQueue[m + 2] = priority;
    eventQueue[m + 3] = volume;
    eventQueue[m + 4] = loops;
    queueSize[channel] = queueSize[channel] + 1;
  }
  
  /**
   * Brings an index into 0..lastStage-1 in both directions, for example -1 becomes lastStage - 1.
   */
  private static final int wrapIndex(int index) {
    for (; 
      index >= GameSettings.lastStage; 
      index -= GameSettings.lastStage);
    for (; index < 0; index += GameSettings.lastStage);
    return index;
  }
  
  @Override
  public final void run() {}
  
  static void processQueue() { processEvents(); }
  
  /**
   * Requires sound to be set up, a channel inside range, an existing player and a player state
   * equal to 400.
   */
  protected static boolean isPlaying(int channel) { return (GameSettings.cheatsEnabled && initialized && channel < channelCount && players[channel] != null && players[channel].getState() == 400); }
  
  /**
   * Queues a start event (type 3) at full volume 100; it plays only once processQueue runs.
   */
  static void playTrack(int channel, int track, int loops, int priority) {
    if (GameSettings.cheatsEnabled && track >= 0)
      enqueueEvent(channel, 3, track, priority, 100, loops); 
  }
  
  /**
   * Stores the scroll, flipping Y through adjustY. With clamping flags the view is kept inside the
   * map: map width 800 and view 240 cap scrollX at 559.
   */
  static final void setScroll(int layer, int scrollX, int scrollY) {
    layerAttributes[layer][13] = scrollX;
    layerAttributes[layer][14] = adjustY(layer, scrollY);
    if (hasFlag(layer, 16)) {
      if (layerAttributes[layer][13] < 0) {
        layerAttributes[layer][13] = 0;
      } else if (layerAttributes[layer][13] + tileSize[0] >= layerAttributes[layer][5]) {
        layerAttributes[layer][13] = layerAttributes[layer][5] - tileSize[0] - 1;
      } 
    }
    if (hasFlag(layer, 32))
      if (layerAttributes[layer][14] < 0) {
        layerAttributes[layer][14] = 0;
      } else if (layerAttributes[layer][14] + tileSize[1] >= layerAttributes[layer][6]) {
        layerAttributes[layer][14] = layerAttributes[layer][6] - tileSize[1] - 1;
      }  
  }
  
  /**
   * With flag 8, y is measured from the bottom: map height minus view height minus y.
   */
  private static final int adjustY(int layer, int y) { return hasFlag(layer, 8) ? (layerAttributes[layer][6] - tileSize[1] - y) : y; }
  
  private static final int getTileValue(int layer, int plane, int column, int row) { return (GameSettings.flashEnabled && plane == 1) ? tileAt(layer, plane, column, row) : tileAt(layer, plane, column, row); }
  
  /**
   * Must run before loadLayer, painting or scrolling; it allocates every per-layer array and sets
   * view 240x320 and cells 20x20.
   */
  static void initLayers() {
    tileSize = new int[8];
    layerAttributes = (int[][])Array.newInstance(int.class, new int[] { layerCount, 20 });
    layerImages = (BitmapWrapper[][])Array.newInstance(BitmapWrapper.class, new int[] { layerCount, 1 });
    layerGraphics = (CanvasPainter[][])Array.newInstance(CanvasPainter.class, new int[] { layerCount, 1 });
    tileData = (byte[][][])Array.newInstance(byte[].class, new int[] { layerCount, 2 });
    layerSprites = new TileMap[layerCount];
    tileSize[2] = 20;
    tileSize[4] = 0;
    tileSize[5] = 20;
    tileSize[7] = 0;
    if (GameSettings.shakeEnabled)
      clipRects = (int[][][])Array.newInstance(int.class, new int[] { layerCount, maxLayers, 4 }); 
    tileSize[0] = 240;
    tileSize[1] = 320;
    ready = true;
  }
  
  /**
   * Lower priority numbers win: it acts when nothing is playing or the current priority is at
   * least the new one, and a request for the track already prepared does nothing. stopChannel
   * clears the old player first, so a new one is built from the stored bytes, and it returns early
   * if there are none.
   */
  private static void startTrack(int channel, int track, int priority) {
    if (GameSettings.cheatsEnabled && (channelState[channel] != 2 || trackPriorities[channel] >= priority))
      if (channelTrack[channel] != track || channelState[channel] == 0) {
        stopChannel(channel);
        if (players[channel] == null) {
          if (soundData[track] == null)
            return; 
          ByteArrayInputStream stream = new ByteArrayInputStream(soundData[track]);
          MathUtil.prepareSound(trackIds[track]);
          players[channel] = MediaManager.createPlayer(stream);
        } 
        if (players[channel] != null) {
          players[channel].prefetch();
          channelState[channel] = 1;
          channelTrack[channel] = track;
        } 
      }  
  }
  
  /**
   * Row-major index: row times map width plus column.
   */
  private static int tileAt(int layer, int plane, int column, int row) { return tileValue(layer, plane, layerAttributes[layer][2] * row + column, false); }
  
  /**
   * Also replaces the layer's bitmap and canvas arrays, dropping any image it held, unlike the
   * reset inside loadLayer.
   */
  static void resetLayer(int layer) { initLayer(layer, true); }
  
  /**
   * Releases the player fully and marks the channel as having no track, so the next startTrack
   * builds a new player.
   */
  private static void stopChannel(int channel) {
    if (!GameSettings.cheatsEnabled || !initialized) {
      return;
    }
    if (players[channel] != null) {
      players[channel].stop();
      players[channel].deallocate();
      players[channel].close();
      players[channel] = null;
    } 
    channelState[channel] = 0;
    channelTrack[channel] = -1;
  }
  
  /**
   * Sets or clears bits in attribute 15; flag ^ 0xFFFFFFFF is the bitwise complement used as the
   * clear mask.
   */
  private static void setFlag(int layer, int flag, boolean enabled) {
    if (enabled) {
      layerAttributes[layer][15] = layerAttributes[layer][15] | flag;
    } else {
      layerAttributes[layer][15] = layerAttributes[layer][15] & (flag ^ 0xFFFFFFFF);
    } 
  }
  
  // plane 1 holds 2-bit flags packed four to a byte when flashEnabled is set
  private static int tileValue(int layer, int plane, int index, boolean unused) { return (GameSettings.flashEnabled && plane == 1) ? ((tileData[layer][plane][index >> 2] >> ((index & 0x3) << 1) & 0x3)) : (tileData[layer][plane][index] & 0xFF); }
  
  /**
   * Gives the layer a zeroed attribute row and empty planes; the bitmap arrays are replaced only
   * when withImages is true.
   */
  private static void initLayer(int layer, boolean withImages) {
    if (ready) {
      layerAttributes[layer] = new int[20];
      if (withImages) {
        layerImages[layer] = new BitmapWrapper[1];
        layerGraphics[layer] = new CanvasPainter[1];
      } 
      tileData[layer] = new byte[2][];
      layerSprites[layer] = null;
    } 
  }
  
  /**
   * Keeps the raw bytes and the id handed to MathUtil.prepareSound when a player for this track is
   * created; empty or null data is ignored.
   */
  static void storeTrack(byte[] data, int id, int track) {
    if (GameSettings.cheatsEnabled && initialized && data != null && data.length > 0) {
      soundData[track] = data;
      trackIds[track] = id;
    } 
  }
  
  final TileMap getSequence() { return this.sequence; }
  
  final void draw() {
    // Draws nothing without a sequence, and skips finished sprites unless giftEnabled is set.
    if (this.sequenceIndex >= 0 && (GameSettings.giftEnabled || !this.finished)) {
      if (GameSettings.promoEnabled && GameSettings.promoEnabled && this.speed != -1 && this.speed != 100) {
        MathUtil.beginFeature(13);
        MathUtil.setFeatureValue(this.speed);
      } 
      if (this.overrideSet != -1) {
        int i = this.sequence.homeX;
        this.sequence.setSpeed(this.overrideSet);
        this.sequence.draw(MathUtil.painter, this.sequenceIndex, this.frameIndex, this.posX, this.posY, this.extraFlags);
        this.sequence.setSpeed(i);
      } else {
        this.sequence.draw(MathUtil.painter, this.sequenceIndex, this.frameIndex, this.posX, this.posY, this.extraFlags);
      } 
      if (GameSettings.promoEnabled)
        MathUtil.endFeature(); 
    } 
  }
  
  /**
   * No sequence counts as finished, and a sprite looping forever (loopsLeft below 0) never counts
   * as finished.
   */
  final boolean isFinished() { return (this.sequenceIndex < 0) ? true : ((this.loopsLeft < 0) ? false : this.finished); }
  
  final void setPosition(int x, int y) {
    this.posX = x;
    this.posY = y;
  }
      
  /**
   * Sizes every channel array from difficultyLevel and gives each queue lastStage slots;
   * channelTrack starts at -1 so that the first request for any track, 0 included, counts as a
   * change.
   */
  static void initChannels() {
    if (GameSettings.cheatsEnabled) {
      players = new Player2[channelCount];
      channelTrack = new int[channelCount];
      trackPriorities = new int[channelCount];
      channelState = new int[channelCount];
      channelVolume = new int[channelCount];
      cellIndex = new int[channelCount];
      eventQueue = new int[channelCount * GameSettings.lastStage * 5];
      queueHead = new int[channelCount];
      queueSize = new int[channelCount];
      pendingEvent = new int[6];
      for (int i = 0; i < channelCount; i++) {
        channelTrack[i] = -1;
        queueHead[i] = 0;
        queueSize[i] = 0;
      } 
      soundCount = 43;
      soundData = new byte[43][];
      trackIds = new int[soundCount];
      initialized = true;
    } 
  }
  
  /**
   * Queues a stop event (type 4) for the one given channel.
   */
  static final void stopAll(int channel) {
    if (GameSettings.cheatsEnabled) {
      enqueueEvent(channel, 4, -1, -1, -1, -1);
    }
  }
  
  static final int queueCount(int channel) { return queueSize[channel]; }
  
  static int channelTrackOf(int channel) { return (initialized && channelTrack != null) ? channelTrack[channel] : -1; }
  
  /**
   * Queues a stop for every channel and then drains the queues at once, so all players are stopped
   * before it returns.
   */
  static void stopAllChannels() {
    for (int i = 0; i < channelCount; i++)
      stopAll(i); 
    processEvents();
  }
  
  /**
   * Forgets the cached column and row range so that the next paintLayer refills the whole buffer.
   */
  static void invalidateLayer(int layer) {
    if (ready) {
      layerAttributes[layer][9] = -1;
      layerAttributes[layer][10] = -1;
      layerAttributes[layer][11] = -1;
      layerAttributes[layer][12] = -1;
    } 
  }
  // Called by the folder under these names and found nowhere in it: the bodies were lost, so they
  // do nothing and give 0, false or null.
  int charOffset;
  int mode;
  int palette;
  static int drawFrame(TileMap p0, int p1, int p2, int p3, int p4, boolean p5) { return 0; }
  static void drawTile(CanvasPainter p0, int p1, int p2, int p3, int p4, int p5) {}
  int getAnimationFrame(int p0, int p1) { return 0; }
  int getFrameHeight(int p0) { return 0; }
  int getFrameOffsetX(int p0, int p1) { return 0; }
  int getFrameOffsetY(int p0, int p1) { return 0; }
  int getFrameRect(int p0, int p1, int p2, int[] p3, int p4) { return 0; }
  int getFrameWidth(int p0) { return 0; }
  int getFrameX(int p0) { return 0; }
  int getFrameY(int p0) { return 0; }
  static int getHeightInTiles() { return 0; }
  static int getWidthInTiles() { return 0; }
  static int indexOfId(int p0) { return 0; }
  boolean isAlive() { return false; }
  void load(int p0, Object p1) {}
  Actor reset() { return null; }
  void resetDisplay() {}
  void setAnimation(int p0) {}
  void setFrame(int p0) {}
  void setModifier(int p0) {}
  int update() { return 0; }
}
