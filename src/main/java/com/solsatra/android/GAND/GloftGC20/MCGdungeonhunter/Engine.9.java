package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;
import app.paging.Archive;

public final class Engine extends Camera {
   public static int[][] statTable;
   public static int[] countBuffer;
   public static int boxX;
   public static int panelY;
   public static int boxWidth;
   public static int lineLimit;
   public static MapUnit companionActor;
   public static Font[] sprites2;
   public static GameObject[] entities2;
   public static byte[] cellObjKinds;
   public static short[][][] cellData;
   public static short[][] tileAttrs;
   public static int[][] tables;
   public static byte[][] entryBytes;
   public static short[] objectIndex;
   public static short[] objectData;
   public static byte[] objectFlags;
   public static byte[] counterBytes;
   public static int[][] stepTable;
   public static CanvasPainter canvas;
   public static short[] effectKinds;
   public static byte[] saveBuffer;
   public static int[] layerSizes;
   public static int[][] cellTable;
   public static int[][] tileInfo;
   public static short[][] animRanges;
   public static int[][] classTable;
   public static short[][] pairTable;
   public static short[][] unitTable;
   public static short[][] linkTable;
   public static short[][] mapLayers;
   public static short[] counters;
   public static short[][] queue;
   public static short[][] queueEntries;
   public static String[] labels;
   public static int messageIndex;
   public static int[] colorPalette;
   public static int cameraTargetY;
   public static int viewOriginX;
   public static int activeEntityCount;
   public static boolean allowAll;
   public static int textColorA;
   public static int textY;
   public static int scrollOffset;
   public static int nameTextId;
   public static int subtitleY;
   public static int gameMode2;
   public static int currentScreen2;
   public static boolean autoSell = false;
   public static int[] levelCounts;
   public static int specialValue;
   public static byte[] bufferA;
   public static byte[] bufferB;
   public static boolean dialogActive;
   public static boolean soundEnabled;
   public static boolean flagC;
   public static boolean flagD;
   public static int[] boundsBuffer;
   public static short[] actionIcons;
   private static int[][] cellLayoutA;
   private static int[][] cellLayoutB;
   private static int[][] gridB;
   private static byte[][] categoryTable;
   private static int[][] extraTable;
   public static int pendingCount;
   public static int cachedRow;
   public static int commandC;
   public static int lastChoice;
   public static int lastPick;
   public static int currentTableId;
   private static short[][] currentTable;
   private static int[] countBuffer2;
   public static boolean dirty;
   public static int actionMode;
   public static Font[] buttons;
   public static Animator[] effectObjects;

   private static void handleSoftKey(int keyCode, int x) {
      if (x == -2) {
         // Text 9 is shown when the option is on and text 10 when it is off.
         loadText(!soundEnabled ? 10 : 9, 0);
      } else if (x == -4) {
         loadText(!flagC ? 10 : 9, 0);
      } else if (x == -3) {
         loadText(!flagD ? 10 : 9, 0);
      } else if (x == -6) {
         loadText(!allowAll ? 10 : 9, 0);
      } else if (x == 1107) {
         loadText(!autoSell ? 10 : 9, 0);
      } else if (x == 52) {
         // Adding 4 modulo 6 steps back two in a 6-value cycle: difficulty 3 gives 1.
         setPendingCount(0, (MapUnit.difficulty + 4) % 6, 0);
      } else if (x == -9) {
         // Keys -9..-12 read saved names 0..3. An empty slot shows texts 1094..1097.
         String name = MapUnit.readSavedName(0);
         if (name == null) {
            loadText(1094, 0);
         } else {
            setMessage(name);
         }
      } else if (x == -10) {
         String name = MapUnit.readSavedName(1);
         if (name == null) {
            loadText(1095, 0);
         } else {
            setMessage(name);
         }
      } else if (x == -11) {
         String name = MapUnit.readSavedName(2);
         if (name == null) {
            loadText(1096, 0);
         } else {
            setMessage(name);
         }
      } else if (x == -12) {
         String name = MapUnit.readSavedName(3);
         if (name == null) {
            loadText(1097, 0);
         } else {
            setMessage(name);
         }
      }

   }

   public static int readDataValue(int x) {
      // Field 9 of the object's record in objectData.
      x = objectData[objectIndex[x] + 8 + 1];
      resetMenu();
      levelCounts[3] = x;
      refreshText();
      return levelCounts[3];
   }

   private static void queueEvent(int value, int type, int x) {
      layoutText(2, value, type, x, true);
   }

   private static int readTableEntry(int table, int index, int offset) {
      // Entries are 7 ints wide.
      return stepTable[table][index * 7 + offset];
   }

   public static int getResult(int i) {
      return levelCounts[i];
   }

   private static void startCommand(int screenId, int paramA, int paramB) {
      dialogActive = false;
      currentScreen2 = screenId;
      actionIcons[0] = (short)paramA;
      actionIcons[1] = (short)paramB;
      pushLevel(21);
   }

   private static void runScript(String name) {
      startLoadedScene(name);
   }

   static int centerOffsetX(int x) {
      // Clamps x into the 240-wide window centred on viewOriginX and returns it relative to the
      // window's left edge plus the graphics translation. With viewOriginX 500, x = 700 clamps to
      // 620 and gives 240 + translateX.
      int offsetX = viewOriginX - 120;
      x = clampValue(x, offsetX, offsetX + 240);
      return x - (viewOriginX - 120) + Camera.graphics.getTranslateX();
   }

   private static void setRegs3(int a, int b, int c) {
      setActionMode(0, a);
      setActionMode(1, b);
      setActionMode(2, c);
   }

   static int centerOffsetY(int y) {
      // The same as centerOffsetX, over a 320-high window around cameraTargetY.
      int offsetY = cameraTargetY - 160;
      y = clampValue(y, offsetY, offsetY + 320);
      return y - (cameraTargetY - 160) + Camera.graphics.getTranslateY();
   }

   public static int getTileCode(int row, int col) {
      return tileAttrs[row][col];
   }

   // wraps a value that left [min, max] around to the other end of the range
   static int wrapIndex(int val, int min, int max) {
      // With min 0 and max 9, -1 becomes 9 and 10 becomes 0. With min 2, 10 becomes 2. Overshoots
      // larger than the range end up clamped.
      if (val < min) {
         int diff = min - (val + 1);
         val = max - diff;
         val = clampValue(val, min, max);
      } else if (val > max) {
         int diff = val - 1 - max + min;
         val = diff;
         val = clampValue(val, min, max);
      }

      return val;
   }

   public static int getFlagAttr(int value) {
      return value & 255;
   }

   static int getFlagAttrAt(int row, int col) {
      return tables[row][col];
   }

   static int getCellValue(int row, int col, int field) {
      return cellTable[row][col * 5 + field];
   }

   static int getTileKind(int row, int col) {
      return entryBytes[row][col];
   }

   private static int getUnitField(int unit, int entry, int field) {
      // A unit record is a 4-short header (id, weighted slot count, fixed entry count, child
      // count) followed by 4-short entries. Fields 0, 1 and 2 are entry, row and column.
      return unitTable[unit][(entry << 2) + 4 + field];
   }

   private static int getRelativeUnitField(int unit, int entry, int field) {
      // Shifts (header[1] + entry), because + binds tighter than <<. These entries follow the
      // header[1] weighted slots. With header[1] = 3 and entry 1, the index is (4 << 2) + 4 = 20.
      return unitTable[unit][(unitTable[unit][1] + entry << 2) + 4 + field];
   }

   static int getLayerLength(int group) {
      return cellData[group].length;
   }

   private static int getSpawnValue(int type, int index, int field) {
      return animRanges[type][index * 3 + field];
   }

   private static int getPairValue(int table, int index, int field) {
      return pairTable[table][(index << 1) + field];
   }

   static int getObjectValue(int entityId, int componentIndex, int valueIndex) {
      // A 7-int header precedes 3 ints per component.
      return classTable[entityId][componentIndex * 3 + 7 + valueIndex];
   }

   private static void startLoadedScene(String text) {
      int index = colorPalette[7];
      int val = colorPalette[8];
      sprites2[index].setPalette(val);
      int length;
      int i;
      if (countBuffer != null) {
         length = countBuffer.length;

         // Applies each countBuffer entry to its index before the text is drawn.
         for(i = 0; i < length; ++i) {
            setPendingCount(index, countBuffer[i], i);
         }
      }

      int x = colorPalette[2];
      int y = colorPalette[3];
      int width = colorPalette[9];
      int anchor = colorPalette[6];
      drawText(canvas, index, text, x, y, width, anchor, 0, -1);
   }

   private static int stringLength(String s) {
      return s == null ? 0 : s.length();
   }

   private static int getLinkValue(int entity, int index, int field) {
      return linkTable[entity][(index << 1) + field];
   }

   private static int getStatValue(int unit, int index, int field) {
      return statTable[unit][(index << 1) + 3 + field];
   }

   private static void setMessage(String text) {
      labels[0] = text;
      messageIndex = 0;
   }

   static void updateRegion(int unitIdx, int playerX, int playerY) {
      // Only unit indices 0..49 are processed. Each child is handled by a recursive call with the
      // same player position.
      if (unitIdx >= 0 && unitIdx < 50) {
         int bx = computeTileDistance(playerX, playerY);
         int by = screenToTile(playerX, playerY);

         int cy;
         // Every counter starts at 5, so counters not covered by a mapLayers[0] pair keep that
         // value.
         for(cy = 0; cy < counters.length + 0; ++cy) {
            counters[cy] = 5;
         }

         int k;
         // classify each neighbouring cell: 0 free, 1 occupied, 2 blocked
         for(cy = 0; cy < mapLayers[0].length; cy += 2) {
            short tx = mapLayers[0][cy];
            k = mapLayers[0][cy + 1];
            int check_tx = tx + bx;
            int check_ty = k + by;
            k = getTileValue2(check_tx, check_ty);
            Actor occupant = Actor.objectAt(check_tx, check_ty);
            boolean inMoveRange;
            if (k == 0 || k == 2) {
               inMoveRange = true;
            } else {
               inMoveRange = false;
            }

            if (inMoveRange) {
               if (occupant != null) {
                  counters[cy >> 1] = 1;
               } else {
                  counters[cy >> 1] = 0;
               }
            } else if (occupant != null && occupant instanceof MapUnit) {
               counters[cy >> 1] = 1;
            } else {
               counters[cy >> 1] = 2;
            }
         }

         short id = unitTable[unitIdx][0];
         cy = unitTable[unitIdx][1];
         short count;
         int i;
         int entry;
         int col;
         int row;
         if (id >= 0 && cy > 0) {
            int actionCount = pickWeightedAction(id);
            if (actionCount >= 0) {
               int weightSum = sumWeights(unitIdx);

               for(i = 0; i < actionCount; ++i) {
                  int slot = findSlotIndex(unitIdx, weightSum);
                  if (slot != -1) {
                     entry = getUnitField(unitIdx, slot, 0);
                     col = getUnitField(unitIdx, slot, 2);
                     row = getUnitField(unitIdx, slot, 1);
                     int variant = pickWeightedIndex(entry);
                     if (variant != -1) {
                        tryPlace(entry, variant, col, row, bx, by);
                     }
                  }
               }
            }
         }

         count = unitTable[unitIdx][2];

         for(i = 0; i < count; ++i) {
            entry = getRelativeUnitField(unitIdx, i, 0);
            col = getRelativeUnitField(unitIdx, i, 2);
            row = getRelativeUnitField(unitIdx, i, 1);
            int frames = getAnimFrameCount(entry);
            int index = 0;

            // Places successive frames of the entry until tryPlace returns -1 or the frames run
            // out.
            while(true) {
               if (index >= frames || tryPlace(entry, index, col, row, bx, by) == -1) {
                  break;
               }

               ++index;
            }
         }

         count = unitTable[unitIdx][3];

         for(i = 0; i < count; ++i) {
            int child = getTileValue(unitIdx, i);
            updateRegion(child, playerX, playerY);
         }

      }
   }

   private static int scaledAmount(int unit, int base, int mode) {
      int scale = 100;
      // Bit 4 takes precedence over bit 8. Without either, the scale is 100%. The result is never
      // below 1: a scale of 5 on base 10 gives 0, which becomes 1.
      if ((mode & 4) != 0) {
         scale = statTable[unit][0];
      } else if ((mode & 8) != 0) {
         scale = statTable[unit][1];
      }

      int result = scale * base / 100;
      return result <= 0 ? 1 : result;
   }

   private static void setStateA(int group, int index, int value) {
      cellLayoutA[group][index] = value;
   }

   private static void setStateB(int layer, int group, int value) {
      cellLayoutB[layer][group] = value;
   }

   // op: 0 ==, 1 !=, 2 <, 3 >, 4 <=, 5 >=; unknown ops fail
   private static boolean compareOp(int op, int lhs, int rhs) {
      boolean pass = true;
      if (op == 0) {
         pass = lhs == rhs;
      } else if (op == 1) {
         pass = lhs != rhs;
      } else if (op == 2) {
         pass = lhs < rhs;
      } else if (op == 3) {
         pass = lhs > rhs;
      } else if (op == 5) {
         pass = lhs >= rhs;
      } else if (op == 4) {
         pass = lhs <= rhs;
      } else {
         pass = false;
      }

      return pass;
   }

   public static int indexOfType(int type) {
      int i;
      for(i = 0; i < layerSizes.length; ++i) {
         if (layerSizes[i] == type) {
            return i;
         }
      }

      i = -1;
      return i;
   }

   private static void setPathFlag(int unitIdx, int stepIdx, int val) {
      categoryTable[unitIdx][stepIdx + 1] = (byte)val;
   }

   private static int getStatsValue(int row, int col, int field) {
      return gridB[row][(col << 2) + field];
   }

   public static void releaseEntity(int slot) {
      byte entityIdx = cellObjKinds[slot];
      // The cell is released before the object is reset, while rowIndex and anchorX still hold its
      // position.
      if (entities2[entityIdx].anchorX != -1) {
         releaseCell(entities2[entityIdx].rowIndex, entities2[entityIdx].anchorX);
      }

      GameObject obj = entities2[entityIdx];
      obj.status = 16;
      if (obj.sequencer.sprite != null) {
         obj.frameIndex = -1;
      }

      obj.sequencer.setSprite(null);
      obj.clipRect = null;
      obj.savedClip = null;
      obj.text = null;
      obj.sequencer.reset();
      obj.templateIndex = -1;
      obj.init();
      obj.frameIndex = -1;
      obj.parent = null;
      obj.collisionBox = null;
      obj.resetLinks();
      if (obj.prevNode != null) {
         obj.prevNode.removeChild(obj);
      }

      obj.prevNode = null;
      // Marks the slot free and keeps activeEntityCount in step with the occupied slots.
      cellObjKinds[slot] = -1;
      --activeEntityCount;
   }

   private static void addItem(int id, int qty, int category) {
      // At most 16 pending items are kept. Non-positive quantities are dropped.
      if (qty > 0 && pendingCount < 16) {
         setExtra(pendingCount, 0, id);
         setExtra(pendingCount, 1, qty);
         setExtra(pendingCount, 2, category);
         ++pendingCount;
      }
   }

   static int getFlagWithMask(int itemId, int mask) {
      int index = findIdIndex(itemId);
      // & binds tighter than |, so only the bits of mask above the low byte are merged with the
      // stored flags.
      return objectFlags[index] | mask & -256;
   }

   private static void setExtra(int row, int col, int value) {
      extraTable[row][col] = value;
   }

   private static void drawPanel(int x, int y, int w) {
      drawValueCell(x, 25, 20, y, 210, 24, w, false);
   }

   private static void drawLabel(int x, int y, int w) {
      int labelHeight = sprites2[1].getHeight() + sprites2[1].getLineSpacing() + 2;
      Engine.canvas.setClipRegion(x, y - 2, w, labelHeight);
      drawRoundedFrame(Engine.canvas, x, y - 2, w, labelHeight, 5275551, 200, 1, 7380927);
   }

   private static void drawCursor(int entityIndex, int cursorIndex, int cursorValue) {
      int count;
      short[][] table = currentTable;
      int tableId = currentTableId;
      if (entityIndex == -1) {
         count = 10;
      } else {
         countBuffer2[0] = 0;
         collectMatches(entityIndex, table, tableId, 1);
         count = countBuffer2[0];
      }

      // With no matches, any non-negative cursor index is accepted. An entityIndex of -1 assumes
      // 10 rows.
      if (cursorIndex >= 0 && (count <= 0 || cursorIndex < count)) {
         lastPick = cursorValue;
         cachedRow = entityIndex;
         lastChoice = cursorValue;
         commandC = cursorIndex;
         computeScrollWindowStart(count);
         drawTable();
         dirty = true;
         actionMode = 6;
      }

   }

   private static void setShort(int row, int col, int value) {
      queueEntries[row][col] = (short)value;
   }

   // reads a record from the store; a missing or mismatched record is rewritten and -1 returned
   private static int loadRecord(int recordId, int expectedId, byte[] buffer) {
      boolean valid = true;
      int recordIndex = adjustStage(recordId);
      int result = -1;

      try {
         Archive dataStore = Archive.open("Diablo", true);
         // A record is valid only if it exists and its size equals expectedId. Otherwise the store
         // is closed before the slot is cleared and rewritten. Any exception leaves the result as
         // set so far.
         if (recordIndex <= dataStore.getRecordCount()) {
            if (dataStore.getRecordSize(recordIndex) != expectedId) {
               valid = false;
            }
         } else {
            valid = false;
         }

         if (valid) {
            result = dataStore.getRecord(recordIndex, buffer, 0);
            Archive.close();
         } else {
            Archive.close();
            clearSlot(recordId);
            saveRecord(recordId, expectedId, buffer);
            result = -1;
         }
      } catch (Exception e) {
      }

      return result;
   }

   private static int consumeItem(int unitIdx, int itemId, int[] allowedItems, int allowedCount) {
      boolean found = false;

      int result;
      for(result = 0; result < allowedCount; ++result) {
         if (itemId == allowedItems[result]) {
            found = true;
            break;
         }
      }

      // Items not in the first allowedCount entries of allowedItems leave state untouched and
      // return 1.
      result = 1;
      if (found) {
         // Decremented only when resolvePendingEvent succeeds. The value is written back either
         // way, and 2 is returned once it reaches 0 or below.
         int prevStatus = getUnitStateData(unitIdx, 0);
         if (resolvePendingEvent(unitIdx, itemId)) {
            --prevStatus;
         }

         setPathFlag(unitIdx, 0, prevStatus);
         result = prevStatus <= 0 ? 2 : 1;
      }

      return result;
   }

   private static int measureText(int fontIdx, String text, int width) {
      text = expandTokens(fontIdx, text, 0);
      int[] bounds = sprites2[fontIdx].wrapText(text, width);
      return bounds[0];
   }

   private static int indexOfSprite(Font font) {
      int i;
      for(i = 0; i < 2; ++i) {
         if (font == sprites2[i]) {
            return i;
         }
      }

      i = -1;
      return i;
   }

   public static int sumFieldValues(Font font, int field) {
      int fo = font.getAnimationLength(field);
      int total = 0;

      for(int i = 0; i < fo; ++i) {
         total += font.getAnimationFrameTime(field, i);
      }

      return total;
   }

   private static int findSlot(int[][] table, int player) {
      int value = table[2][player];

      int i;
      for(i = 0; i < 3; ++i) {
         // Row 2 holds the per-player value, which is looked up among the first three entries of
         // the row for the current difficulty.
         if (value == table[MapUnit.difficulty][i]) {
            return i;
         }
      }

      i = -1;
      return i;
   }

   private static int countMatches(int[][] table, int category, int slot) {
      int count = 0;

      // Counts consecutive fields 1 and 2 until an Integer.MIN_VALUE sentinel, so the result is at
      // most 2.
      for(int i = 1; i < 3 && getIntAt(table, category, slot, i) != Integer.MIN_VALUE; ++i) {
         ++count;
      }

      return count;
   }

   private static int checkMatch(int[][] table, int category, int slot, int filter) {
      return getIntAt(table, category, slot, filter + 1);
   }

   private static int getSelectedTarget(short[][] table) {
      int val = queue[commandC][0];
      short slotVal = table[val][0];
      int result = -1;
      if (slotVal != -1) {
         // A lastPick of -1 means the target is resolved from the slot value.
         result = lastPick != -1 ? lastPick : resolveSlot(slotVal);
      }

      return result;
   }

   static int allocateSlot(short[][] table, int id) {
      // Only the first 64 slots are searched. A new slot starts with a stack count of 1 in field
      // 5.
      int slot = findFreeSlot(table, 0, 64);
      if (slot != -1) {
         table[slot][0] = (short)id;
         table[slot][5] = 1;
      }

      return slot;
   }

   static int getSlotValue(short[][] table, int slot, int field) {
      return table[slot][0];
   }

   // stacks the entry into the table, up to 99 per slot, until the amount is used up
   public static int applyDamage(short[][] table, int tableId, short[] data, int limit) {
      int slot = -1;
      int id = data[0];
      int remaining = data[5];
      // Entries whose tileInfo kind is 11 are never stored, and -1 is returned for them.
      if (tileInfo[id][4] != 11 && isValidLevel(remaining)) {
         do {
            int found = -1;
            if ((found = findMatchingSlot(table, data, tableId, limit)) == -1) {
               // With no matching slot, a new one is taken only when autoSell is set (which ORs 32
               // into the limit) or limit bit 1 is set. Otherwise stacking stops.
               if (autoSell) {
                  slot = findFreeSlot2(table, tableId, limit | 32);
               } else {
                  if ((limit & 1) == 0) {
                     break;
                  }

                  slot = findFreeSlot2(table, tableId, limit);
               }
            } else {
               slot = found;
            }

            // Field 5 must be read before copyNine, because the copy overwrites all nine fields,
            // field 5 included. It is then rewritten from the saved count. A count of -2 on either
            // side ends the loop without stacking.
            int stack = table[slot][5];
            copyNine(data, table[slot]);
            if (remaining == -2 || stack == -2) {
               remaining = 0;
            } else {
               // Each slot holds at most 99. With 95 stored and 10 remaining, 4 are added, 6
               // remain, and the loop looks for another slot.
               int current = clampValue(stack, 0, 99);
               int room = 99 - current;
               int added = clampValue(remaining, 1, room);
               remaining -= added;
               table[slot][5] = (short)(current + added);
            }
         } while(remaining > 0);
      }

      return slot;
   }

   public static void drawTextBox(int x, int y, int w) {
      setMapTile(x, y, w, 15);
   }

   private static void drawFrame(int x, int y, int w, int h, int type, int variant, boolean bg, boolean fg, boolean shadow, boolean bracketed) {
      drawSpriteInRect(x, y, 0, w, h, type, variant, bg, fg, shadow, bracketed, false);
   }

   // computes the size and vertical position of the message box from its line count
   private static void layoutText(int mode, int offsetY, int padding, int margin, boolean updateSubtitle) {
      int titleLines = 0;
      int lineCount = 1;
      // Mode 1 always lays out a single body line.
      if (gameMode2 != 1) {
         int kinds = effectKinds.length;
         lineCount = 0;

         for(int i = 0; i < kinds; ++i) {
            // Bit 2 hides an entry. Bit 16 counts one line, or specialValue for kind -7. Other
            // entries add bufferB lines, capped at lineLimit unless it is -1.
            if ((bufferA[i] & 2) == 0) {
               if ((bufferA[i] & 16) != 0) {
                  int lines;
                  switch(effectKinds[i]) {
                  case -7:
                     lines = specialValue;
                     break;
                  default:
                     lines = 1;
                  }

                  lineCount += lines;
               } else {
                  lineCount += bufferB[i];
                  if (lineLimit != -1 && lineCount >= lineLimit) {
                     lineCount = lineLimit;
                     break;
                  }
               }
            }
         }
      }

      int lineHeight = sprites2[0].getHeight() + sprites2[0].getLineSpacing() + 4;
      textColorA = panelY - (margin << 1);
      if (nameTextId != -1) {
         String title = Camera.getText(nameTextId);
         stringLength(title);
         titleLines = measureText(0, title, textColorA);
      }

      // Example: lineHeight 14, one title line, two body lines, padding 0 gives 14*3 - 2 + 4 + 28
      // = 72, and boxX = 160 - 36 + offsetY.
      int halfTitleHeight = lineHeight * titleLines >> 1;
      boxWidth = lineHeight * (titleLines + lineCount) - 2 + 4 + padding + 28;
      int subtitle = (boxX = 160 - (boxWidth >> 1) + offsetY) + 2 + halfTitleHeight + 14;
      textY = subtitle + halfTitleHeight + padding + 1;
      if (updateSubtitle) {
         subtitleY = subtitle;
      }

   }

   private static void drawButton(int x, int y, int w, int h, boolean hasImage, boolean focused) {
      drawBorderedRect(canvas, x, y, w, h, 1456478, 178);
      drawFramePieces(canvas, x, y, w, h, 31, 33, focused ? 35 : -1, focused ? 36 : -1, 40, 39, 0, 8);
   }

   private static void copyRegisters(int stage, int[] dest, int[] source) {
      // Each stage owns a 16-int block. Stage 2 copies source[32..47].
      System.arraycopy(source, stage << 4, dest, 0, 16);
   }

   private static void createEffect(int index, short[] mb) {
      effectObjects[index] = new Animator(buttons[mb[5]], 0, 0);
      if (mb[7] >= 0) {
         effectObjects[index].setAnimation(mb[7], -1);
      }

   }

   static void clearActorFlags(Actor actor, int objectId, int flags) {
      int index;
      if (actor != null) {
         index = actor.templateIndex;
      } else {
         actor = findUnit(objectId, false, false);
         index = findIdIndex(objectId);
      }

      if (actor != null) {
         actor.flags &= ~flags;
      }

      if (index >= 0) {
         byte[] stored = objectFlags;
         // The stored per-object flags keep only the low 8 bits.
         stored[index] = (byte)(stored[index] & ~(flags & 255));
      }

   }

   public static void setCompanionActor(MapUnit unit) {
      companionActor = unit;
   }

   private static void writeShort(byte[] buffer, int offset, short value) {
      // Big-endian: the high byte comes first.
      buffer[offset] = (byte)(value >> 8);
      buffer[offset + 1] = (byte)value;
   }

   private static void readTable(short[] table) {
      if (table != null) {
         // 36 shorts, two bytes each, starting at offset 687.
         int i = 687;

         for(int j = 0; j < 36; ++j) {
            table[j] = readShort(saveBuffer, i);
            i += 2;
         }
      }

   }

   private static void setShortAt(short[] array, int index, int value) {
      array[index] = (short)value;
   }

   static void copyNine(short[] source, short[] dest) {
      System.arraycopy(source, 0, dest, 0, 9);
   }

   private static void saveTable(byte[][] table) {
      if (table != null) {
         int i = 165;

         for(int j = 0; j < 74; ++j) {
            System.arraycopy(categoryTable[j], 0, saveBuffer, i, 5);
            // 74 rows of 5 bytes fill offsets 165..534. The item count read by loadItems begins
            // right after, at 535.
            i += 5;
         }
      }

   }

   private static void loadItems(int[][] target) {
      if (target != null) {
         pendingCount = readInt2(saveBuffer, 535);
         // Each item is three 4-byte ints, 12 bytes per item, starting at 539.
         int i = 539;

         for(int j = 0; j < pendingCount; ++j) {
            for(int k = 0; k < 3; ++k) {
               target[j][k] = readInt2(saveBuffer, i);
               i += 4;
            }
         }
      }

   }

   private static void setTableValue(int[][] table, int row, int col, int field, int val) {
      table[row][col * 5 + field] = val;
   }

   public static boolean adjustCounter(Actor actor, int delta) {
      int index = actor.templateIndex;
      // The counter never drops below 0. The result is true once it sits at 0.
      byte newVal = (byte)Math.max(0, counterBytes[index] + delta);
      counterBytes[index] = newVal;
      return counterBytes[index] == 0;
   }

   private static boolean boundsOverlapCheck(int[] box1, int[] box2) {
      // Boxes are [left, top, right, bottom] with inclusive edges, so boxes that only touch count
      // as overlapping.
      return box1[0] <= box2[2] && box1[2] >= box2[0] && box1[1] <= box2[3] && box1[3] >= box2[1];
   }

   private static boolean canAttack(short[][] table, short[] data, int limit) {
      int id = data[0];
      // Kind 11 always passes, as does limit bit 1. Otherwise a matching slot must exist.
      return tileInfo[id][4] == 11 || (limit & 1) != 0 || findMatchingSlot(table, data, 2, limit) != -1;
   }

   // returns x, y, width, height; with a negative frame the union of all frames, centred horizontally
   static int[] getBounds(Font font, int textIndex, int maxWidth, int flags) {
      int minX = 0;
      int maxX = 0;
      // The union starts at the origin, so the origin is always inside. Frames spanning x -10..30
      // give x = -30 and width 60. The shared boundsBuffer is returned and is overwritten by the
      // next call.
      int minY = 0;
      int maxY = 0;
      int lineCount;
      if (maxWidth >= 0) {
         if (textIndex < 0) {
            font.getFrameRect(boundsBuffer, maxWidth, flags);
         } else {
            font.getAnimationFrameRect(boundsBuffer, textIndex, maxWidth, flags);
         }

         // Turns the right and bottom edges into width and height.
         boundsBuffer[2] -= boundsBuffer[0];
         int[] bounds = boundsBuffer;
         bounds[3] -= boundsBuffer[1];
         return boundsBuffer;
      } else {
         lineCount = textIndex == -1 ? font.getFrameCount() : font.getAnimationLength(textIndex);

         for(int i = 0; i < lineCount; ++i) {
            if (textIndex == -1) {
               font.getFrameRect(boundsBuffer, i, flags);
            } else {
               font.getAnimationFrameRect(boundsBuffer, textIndex, i, flags);
            }

            if (minX > boundsBuffer[0]) {
               minX = boundsBuffer[0];
            }

            if (minY > boundsBuffer[1]) {
               minY = boundsBuffer[1];
            }

            if (maxX < boundsBuffer[2]) {
               maxX = boundsBuffer[2];
            }

            if (maxY < boundsBuffer[3]) {
               maxY = boundsBuffer[3];
            }
         }

         int halfWidth = Math.max(Math.abs(minX), Math.abs(maxX));
         boundsBuffer[0] = -halfWidth;
         boundsBuffer[1] = minY;
         boundsBuffer[2] = halfWidth - boundsBuffer[0];
         boundsBuffer[3] = maxY - minY;
         return boundsBuffer;
      }
   }
}
