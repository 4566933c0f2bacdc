package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

// Engine state: entity spawning, cell flags, scripted stat effects and table accessors.
public final class Engine extends Camera {
   public static int rngSeed;
   private static int mapWidth;
   public static int[] spriteIds;
   public static int focusIndex2;
   public static int cameraX;
   public static int cameraY;
   public static int phase;
   public static MapUnit player;
   public static MapUnit lastActor;
   public static Actor[] entities;
   private static int mapHeight;
   public static Font[] sprites2;
   public static short[] objTypes;
   public static short[] objLinks;
   public static short[][] animFrames;
   public static byte[] indexMap;
   public static short[] sectionRanges;
   public static int[][] adjacency;
   public static int[][] groups;
   public static short[] objectIndex;
   public static short[] objectData;
   public static byte[] objectFlags;
   public static GameObject focusObject;
   public static byte[] saveBuffer;
   public static int globalValue;
   public static int[][] cellTable2;
   public static int[][] tileInfo;
   public static short[][] frames;
   public static int[][] classTable;
   public static short[][] nodeTable;
   public static short[][] unitTable;
   public static int[][] cellIndex;
   public static int[] groupCounts;
   public static int[][][] actionScripts;
   public static String[] labels;
   public static int messageIndex;
   public static int playerLevel;
   public static short[][] shortTable;
   public static short[] altSortKeys;
   public static short[] slotCounts2;
   public static int activeEntities;
   public static int renderState;
   public static int stepState;
   public static int moveTimer;
   public static int[] cameraOffset = new int[]{0, 0, 0, 0};
   public static int curSlot;
   public static int currentSection;
   public static int[] levelCounts;
   public static int activeCount;
   public static int[] hitBoxes;
   public static int[][] rankTable;
   public static int[][] costTable;
   public static int[] deltaTable;
   private static int[][] cellLayoutA;
   private static int[][] cellLayoutB;
   private static Actor[] heldUnits;
   private static int[][] itemLevels2;
   private static int[][] itemPositions;
   private static int[][] itemKinds;
   private static int[] itemCounts2;
   private static int[][] itemSizes;
   private static int[][] itemTypes;
   public static int activeSlot2;
   private static byte[] flagBytes;
   private static byte[][] categoryTable;
   public static byte[] messageFlags;
   public static int cachedRow;
   public static int lastPick;
   public static Font[] buttons;
   public static Animator[] effectObjects;
   public static Animator[] ownedWidgets;
   public static int fadeState;

   private static boolean finishEffect(GameObject object) {
      boolean finished;
      // True means there is nothing left to play: no object, no sprite, no animation, or the last
      // frame. The focus object still gets one update when moveTimer is 1.
      if (object != null && object.sequencer.sprite != null && object.sequencer.animation != -1 && !object.isLastFrame()) {
         finished = false;
      } else {
         finished = true;
      }

      if (finished) {
         if (object == focusObject && moveTimer == 1) {
            object.update();
         }
      } else {
         object.update();
      }

      return finished;
   }

   /**
    * Returns true as soon as any value of the class appears in the node list of any filled slot. A
    * class with no entries returns false.
    */
   private static boolean hasMatchingSlot(short[] slots, int classId) {
      boolean result = true;
      int classCount = getClassCount(classId);

      for(int i = 0; i < classCount; ++i) {
         int value = getObjectValue(classId, i, 0);
         int filled = countFilled(slots);
         int found = 0;

         for(int k = 0; k < filled; ++k) {
            // Index 0 of slots is not a slot. Filled slots are read from 1 up to the first -1, at
            // most 4.
            short slotClass = slots[k + 1];
            int node = classTable[slotClass][6];
            int nodeLength;
            if (node >= 0) {
               nodeLength = nodeTable[node].length;
            } else {
               nodeLength = 0;
            }

            for(int m = 0; m < nodeLength; ++m) {
               int nodeIndex = classTable[slotClass][6];
               if (nodeTable[nodeIndex][m] == value) {
                  found = 1;
                  break;
               }
            }
         }

         if (found != 0) {
            return result;
         }
      }

      result = false;
      return result;
   }

   private static int countFilled(short[] slots) {
      int count = 0;
      for(int i = 1; i < 5 && slots[i] != -1; ++i) {
         ++count;
      }

      return count;
   }

   static void updateUnits() {
      int index = 0;
      while(index < activeEntities) {
         Actor actor = entities[index];
         int template = actor.templateIndex;
         boolean remove;
         // Bosses are never removed here. Their lives are forced to 0 and they always hold an
         // animation slot.
         if (actor.isBoss()) {
            actor.lives = 0;
            if (actor.animHandle == -1) {
               entities[index].animHandle = allocSlot(entities[index].animState, 2, entities[index].actorId);
            }

            remove = false;
         } else if (actor.isStaticObject()) {
            remove = (actor.flags & 32) != 0;
         } else if ((actor.flags & 32) != 0) {
            remove = true;
         } else if ((actor.flags & 6) == 0 && !actor.isBlocking()) {
            remove = true;
         } else if (actor.actorKind == 9) {
            int condition = getTemplateAttr(actor.templateIndex, 7);
            if (condition != -1) {
               remove = !evaluateCondition(condition);
            } else {
               remove = false;
            }
         } else {
            int fieldX = actor.readField(2);
            int fieldY = actor.readField(3);
            if ((actor.flags & 256) == 0 && ((actor.flags & 2) == 0 || !isOnScreen(animFrames[template], fieldX, fieldY))) {
               remove = true;
            } else {
               // A handle is kept only while lives is 0 or less. Any positive count releases it.
               actor.lives = meetsRequirements(actor.getDrawRect(), actor.actorType);
               if (actor.lives > 2) {
                  if (actor.animHandle != -1) {
                     releaseCell(actor.animState, actor.animHandle);
                     entities[index].animHandle = -1;
                  }
               } else if (actor.lives <= 0 && actor.animHandle == -1) {
                  entities[index].animHandle = allocSlot(entities[index].animState, 2, entities[index].actorId);
               } else if (actor.lives > 0 && actor.animHandle != -1) {
                  releaseCell(actor.animState, actor.animHandle);
                  entities[index].animHandle = -1;
               }

               remove = false;
            }
         }

         // Releasing the handle before freeing the entity keeps the cell from being held by a
         // freed slot.
         if (remove) {
            if (actor.animHandle != -1) {
               releaseCell(actor.animState, actor.animHandle);
               entities[index].animHandle = -1;
            }

            // the freed slot is refilled, so the index stays
            freeSprite(index);
            continue;
         }

         ++index;
      }

      // Second pass spawns objects from the sections adjacent to the current one. Skipped are
      // objects already loaded (indexMap not -1), objects with a positive link count, and objects
      // flagged 8 or 32.
      for(int n = 0; n < adjacency[currentSection].length; ++n) {
         int rangeIndex = adjacency[currentSection][n] << 1;
         short first = sectionRanges[rangeIndex];
         short last = sectionRanges[rangeIndex + 1];
         if (first <= last) {
            for(int obj = first; obj <= last; ++obj) {
               if (indexMap[obj] == -1 && objLinks[obj] <= 0 && (objectFlags[obj] & 8) == 0 && (objectFlags[obj] & 32) == 0) {
                  short dataIndex = objectIndex[obj];
                  short type = objectData[dataIndex];
                  if (Actor.usesFrames(type)) {
                     int screenX = objectData[dataIndex + 2] - cameraOffset[0];
                     int screenY = objectData[dataIndex + 3] - cameraOffset[1];
                     // objects already inside the view are not spawned here
                     if (screenX > Animator.getOriginX() && screenX < Animator.getOriginX() + Camera.screenWidth && screenY > Animator.getOriginY() && screenY < Animator.getOriginY() + Camera.screenHeight) {
                        continue;
                     }
                  }

                  if (canUse(objectData[dataIndex + 4])) {
                     if (Actor.usesFrames(type)) {
                        prepareFrames(obj);
                     }

                     int fieldX = Actor.getFieldValue(type, 2);
                     int fieldY = Actor.getFieldValue(type, 3);
                     if ((objectFlags[obj] & 2) != 0 && isOnScreen(animFrames[obj], fieldX, fieldY)) {
                        short condition = objectData[dataIndex + 7];
                        if (condition == -1 || evaluateCondition(condition)) {
                           // A wait-phase object whose link field is set, with bit 2 of the next
                           // field, spawns only when the linked actor exists and is not flagged
                           // 32.
                           if (MapUnit.isWaitPhase(type)) {
                              short link = objectData[dataIndex + 8 + 3];
                              if (link >= 0 && (objectData[dataIndex + 8 + 4] & 2) != 0) {
                                 int linkedId = Actor.encodeWith(objTypes[obj], link);
                                 int linkedIndex = findIdIndex(linkedId);
                                 if ((objectFlags[linkedIndex] & 32) != 0 || findUnit(linkedId, false, false) == null) {
                                    continue;
                                 }
                              }
                           }

                           loadEntity(obj, dataIndex);
                        }
                     }
                  }
               }
            }
         }
      }

   }

   public static void resetMenu() {
      for(int i = 0; i < 6; ++i) {
         levelCounts[i] = -1;
      }

   }

   private static void markSeen2(int row, int col) {
      // Only raises 0 to 1, so an entry that is already done or active is not downgraded.
      if (getCellValue(row, col, 4) == 0) {
         setVcValue(row, col, 4, 1);
      }

   }

   /**
    * Only one entry per row may be active (bit 2). The old active entry is cleared first, then
    * this one is set to 3, meaning done and active.
    */
   private static void markDone(int row, int col) {
      if ((getCellValue(row, col, 4) & 2) == 0) {
         int active = findActiveSlot(row);
         if (active != -1) {
            clearActive(row, active);
         }

         setVcValue(row, col, 4, 3);
         buildPreview();
      }

   }

   private static void clearActive(int row, int col) {
      int value = getCellValue(row, col, 4);
      if ((value & 2) != 0) {
         // & -3 clears just the active bit and keeps the done bit.
         setVcValue(row, col, 4, value & -3);
         MapUnit actor = lastActor;
         if (actor != null) {
            actor.deactivate();
         }
      }

   }

   static int findActiveSlot(int row) {
      for(int i = 0; i < 5; ++i) {
         if ((getCellValue(row, i, 4) & 2) != 0) {
            return i;
         }
      }

      return -1;
   }

   static int getActiveItemSlot(int row) {
      int active = findActiveSlot(row);
      return active != -1 ? getItemSlot(row, active) : -1;
   }

   private static int getItemSlot(int row, int col) {
      int group = getCellValue(row, col, 3);
      int entry = getCellValue(row, col, 0);
      return groups[group][entry];
   }

   private static int getStat(int row, int col) {
      return cellTable2[row][col];
   }

   public static void refreshText() {
      int script;
      if (curSlot >= 0) {
         script = tileAttrAt(curSlot, 6);
      } else {
         script = 0;
      }

      runScript(script);
   }

   private static int getTileValue(int row, int col) {
      // Fields begin after 4 header values plus 4 per counted entry: (unitTable[row][1] +
      // unitTable[row][2]) * 4 + 4. For example, counts 2 and 3 put field 0 at index 24.
      return unitTable[row][(unitTable[row][1] + unitTable[row][2] << 2) + 4 + col];
   }

   static int getEquip(int row, int col) {
      return tileInfo[row][col];
   }

   static int getSkill(int row, int col) {
      return frames[row][col];
   }

   // Picks an entry of the row at random, weighted by each entry's field 3.
   private static int findSlotIndex(int row, int range) {
      short count = unitTable[row][1];
      // roll runs from 1 to range. With weights 3 and 5 and range 8, rolls 1-3 pick entry 0 and
      // rolls 4-8 pick entry 1. A roll above the total weight returns -1.
      int roll = nextRandom(range - 1 + 1) + 1;
      int sum = 0;
      int result = -1;

      for(int i = 0; i < count; ++i) {
         sum += getUnitField(row, i, 3);
         if (roll <= sum) {
            result = i;
            break;
         }
      }

      return result;
   }

   public static int hashIndex(int value) {
      // Masking to the low 16 bits keeps the remainder non-negative for negative input.
      return (0xffff & value) % mapWidth;
   }

   public static void resetGame() {
      buildSaveData(1);
      loadLayout();
      pushLevel(14);
   }

   private static void enterPhase(int value) {
      phase = 4;
   }

   static int getStatus() {
      return spriteIds[2];
   }

   public static void activateEntity(int level) {
      if (activeSlot2 != -1) {
         boolean added = false;
         // Each slot holds at most 4 levels. Further calls are dropped.
         if (itemCounts2[activeSlot2] < 4) {
            ++itemCounts2[activeSlot2];
            added = true;
         }

         if (added) {
            int count = itemCounts2[activeSlot2];
            int slot = activeSlot2;
            itemLevels2[slot][count - 1] = level;
         }
      }

   }

   private static int getLevelAt(int row, int col) {
      return scaledAmount(focusIndex2, row, col);
   }

   private static int getTableValue(int index, int value) {
      return sprites2[index].getFrameValue(value);
   }

   public static int getCameraX() {
      return cameraOffset[0];
   }

   public static int getCameraY() {
      return cameraOffset[1];
   }

   static int getStatValue() {
      return spriteIds[3];
   }

   public static int getRank(int row, int col) {
      return rankTable[row][col];
   }

   public static int getCost(int row, int col) {
      return costTable[row][col];
   }

   public static int getFlag(int index) {
      return flagBytes[index];
   }

   static int getMessageFlag(int index) {
      return messageFlags[index];
   }

   public static int getRowCell(int row, int col) {
      return deltaTable[(row << 1) + col];
   }

   private static void loadText(int textId, int slot) {
      String text;
      // -1 loads the MIDlet-Version property, not a string id.
      if (textId == -1) {
         text = Camera.midlet.getProperty("MIDlet-Version");
      } else {
         text = Camera.getString(textId);
      }

      labels[slot] = text;
      messageIndex = 0;
   }

   private static void addVisibleCell(int dx, int dy) {
      // hitBoxes keeps x,y pairs for at most 225 cells. Cells outside the map are dropped.
      if (activeCount < 225) {
         int cellX = cameraX + dx;
         int cellY = cameraY + dy;
         if (cellX >= 0 && cellY >= 0 && cellX < mapWidth && cellY < mapHeight) {
            hitBoxes[activeCount << 1] = cellX;
            hitBoxes[(activeCount << 1) + 1] = cellY;
            ++activeCount;
         }
      }

   }

   /**
    * Only the player's scripts run, taken from the group in stat 128. A group of -1 means none.
    */
   public static void applyScripts(MapUnit unit) {
      if (unit == player) {
         int group = unit.stats[128];
         if (group != -1) {
            int count = groupCounts[group];

            for(int i = 0; i < count; ++i) {
               int script = cellIndex[group][i];
               short level = slotCounts2[script];
               int length = actionScripts[script].length;
               // A negative level is stored back as 0, and a level of 0 skips the whole script.
               if (level < 0) {
                  slotCounts2[script] = 0;
                  level = 0;
               }

               if (level != 0) {
                  // set bits mark open condition blocks; while any is set, stat changes are skipped
                  int skipMask = 0;
                  int step = 0;

                  while(step < length) {
                     int[] action = actionScripts[script][step];
                     int stat = action[0];
                     int op = action[1];
                     int operand = action[3];
                     int extra = action[4];
                     int extra2 = action[5];
                     int toggle;
                     switch(op) {
                     case 0:
                     case 1:
                        if (skipMask == 0 && stat >= 0) {
                           int value = computeOffset(unit, op, level, operand, extra, extra2);
                           unit.stats[stat] = value;
                        }

                        toggle = 0;
                        break;
                     case 2:
                        if (skipMask == 0 && stat >= 0) {
                           int current = unit.stats[stat];
                           // Stats 86 and 87 are not accumulated; they take the bare offset.
                           int base = stat != 86 && stat != 87 ? current : 0;
                           int value = computeOffset(unit, op, level, operand, extra, extra2) + base;
                           unit.stats[stat] = value;
                        }

                        toggle = 0;
                        break;
                     case 3:
                        if (skipMask == 0 && stat >= 0) {
                           int current = unit.stats[stat];
                           // Scales by offset/256 and adds to the current value. With current 200
                           // and offset 64, the result is 200 + 50 = 250.
                           int value = (computeOffset(unit, op, level, operand, extra, extra2) * current >> 8) + current;
                           unit.stats[stat] = value;
                        }

                        toggle = 0;
                        break;
                     case 4:
                        if (skipMask == 0 && stat >= 0) {
                           int value = computeOffset(unit, op, level, operand, extra, extra2);
                           unit.stats[stat] = value;
                        }

                        toggle = 0;
                        break;
                     case 5: {
                        int weapon = unit.stats[149];
                        // Opens a skip block when no block is open and the weapon in stat 149
                        // fails the test. The test passes when operand is -1, or when operand is
                        // the weapon and its slot flags share a bit with extra.
                        if (skipMask == 0 && operand != -1 && (operand != weapon || (MapUnit.slotFlags(weapon, 1) & extra) == 0)) {
                           toggle = 1;
                           break;
                        }

                        // Closes the open block at a marker that would pass: operand -1, or the
                        // weapon matching with a shared flag bit.
                        if (skipMask != 0 && (operand == -1 || operand == weapon && (MapUnit.slotFlags(weapon, 1) & extra) != 0)) {
                           toggle = 1;
                           break;
                        }

                        toggle = 0;
                        break;
                     }
                     case 6:
                        // Runs even inside a skip block. extra is a 1/256 fraction, so extra 128
                        // toggles bit 2 once this stat reaches half the operand stat.
                        if (stat >= 0 && operand >= 0 && unit.stats[stat] >= unit.stats[operand] * extra >> 8) {
                           toggle = 2;
                           break;
                        }

                        toggle = 0;
                        break;
                     case 7:
                        // Without a sort-key table this check never toggles. An empty slot, or an
                        // item whose kind differs from extra (unless extra is -1), toggles bit 4.
                        if (altSortKeys != null) {
                           if (isSlotEmpty(operand)) {
                              toggle = 4;
                              break;
                           }

                           int item = getItemFromSlot(operand);
                           int kind = tileInfo[item][4];
                           if (extra != -1 && extra != kind) {
                              toggle = 4;
                              break;
                           }
                        }

                        toggle = 0;
                        break;
                     default:
                        toggle = 0;
                        break;
                     }

                     ++step;
                     // Each nonzero toggle flips its own bit: a clear bit is set and a set bit is
                     // cleared. Bit 1 comes from case 5, bit 2 from case 6 and bit 4 from case 7,
                     // so a block opened by one op is only closed by the next toggle of the same
                     // op.
                     skipMask = toggle != 0 ? ((skipMask & toggle) == 0 ? toggle | skipMask : ~toggle & skipMask) : skipMask;
                  }
               }
            }
         }
      }

   }

   private static void applyEffects(int row, int col) {
      int target = cellLayoutB[row][0];
      int positionCount = itemSizes[row][col];

      for(int i = 0; i < positionCount; ++i) {
         setPendingCount(target, itemPositions[row][(col << 2) + i], i);
      }

      int textCount = itemTypes[row][col];

      for(int i = 0; i < textCount; ++i) {
         loadText(itemKinds[row][(col << 2) + i], i);
      }

   }

   private static void loadStatBytes(int[][] table) {
      if (table != null) {
         int offset = 663;
         int i = 0;

         // Writes 24 bytes at offsets 663 to 686, each value cut to a byte.
         while(i < 24) {
            saveBuffer[offset] = (byte)tileAttrAt(i, 4);
            ++i;
            ++offset;
         }
      }

   }

   private static int indexOfSlot(int[][] table, int row, int value) {
      // Only entry 0 is compared. Integer.MIN_VALUE means no match.
      int result = Integer.MIN_VALUE;
      if (getIntAt(table, row, 0, 0) == value) {
         result = 0;
      }

      return result;
   }

   private static int getEntry5(int[][] table, int row, int entry, int field) {
      return table[row][entry * 5 + field];
   }

   private static void setEntry5(int[][] table, int row, int entry, int field, int value) {
      table[row][(entry << 1) + field] = value;
   }

   private static int findFreeSlot(short[][] table, int unused, int count) {
      for(int i = 0; i < count + 0; ++i) {
         if (table[i][0] == -1) {
            return i;
         }
      }

      return -1;
   }

   private static Actor findUnit(int actorId, boolean load, boolean checkCondition) {
      // A linked id, when positive, replaces the requested one before the search.
      int linkedId = Actor.findLinkedActorId(actorId);
      if (linkedId > 0) {
         actorId = linkedId;
      }

      for(int i = 0; i < activeEntities; ++i) {
         if (entities[i] != null && entities[i].actorId == actorId) {
            return entities[i];
         }
      }

      // Loads the object when it is not live. With checkCondition, a failing condition returns
      // null and nothing is loaded.
      if (load) {
         int index = findIdIndex(actorId);
         if (checkCondition) {
            short condition = objectData[objectIndex[index] + 7];
            if (condition != -1 && !evaluateCondition(condition)) {
               return null;
            }
         }

         return loadEntity(index, objectIndex[index]);
      }

      return null;
   }

   public static void releaseUnit(Actor unit) {
      if (activeSlot2 != -1 && unit != null) {
         heldUnits[activeSlot2] = unit;
         int slot = activeSlot2;
         setStateA(slot, 0, 1);
         setStateA(slot, 1, 1);
         setStateA(slot, 2, 0);
         setStateA(slot, 3, 0);
         setStateA(slot, 4, 5);
         setStateA(slot, 5, 3);
         int layoutSlot = activeSlot2;
         int first = cellLayoutA[layoutSlot][0];
         int third = cellLayoutA[layoutSlot][2];
         int fifth = cellLayoutA[layoutSlot][4];
         setStateB(layoutSlot, 0, first);
         setStateB(layoutSlot, 1, third);
         setStateB(layoutSlot, 2, -50);
         setStateB(layoutSlot, 3, fifth);
         setStateB(layoutSlot, 4, 0);
         setStateB(layoutSlot, 5, 255);
         setStateB(layoutSlot, 6, 0);
         // Clearing the slot makes a second call a no-op until a slot is chosen again.
         activeSlot2 = -1;
      }

   }

   private static void loadShortTable(short[] target) {
      if (target != null) {
         int offset = 71;

         // Reads 10 shorts from offsets 71 to 90.
         for(int i = 0; i < 10; ++i) {
            target[i] = readShort(saveBuffer, offset);
            offset += 2;
         }
      }

   }

   private static void updateSprite(short[] entry, int offsetX, int offsetY) {
      short spriteIndex = entry[5];
      short frame = entry[6];
      short animation = entry[7];
      short slot = entry[17];
      short delayValue = entry[14];
      short shiftX = entry[15];
      short shiftY = entry[16];
      Font sprite = buttons[spriteIndex];
      if (sprite != null) {
         if (fadeState == 0 || fadeState == 2 || playerLevel == 0) {
            // eases the entry in along (shiftX, shiftY) as time passes
            int elapsed = 400 - playerLevel - delayValue;
            int startX = -(shiftX * 5) / 100;
            int startY = -(shiftY * 5) / 100;
            int progress = elapsed * 50 / 1000;
            if (progress >= 0) {
               int total = 0;
               int remaining = 0;

               for(int k = 1; k <= 20; ++k) {
                  total += k;
                  if (k >= progress) {
                     remaining += k;
                  }
               }

               offsetX = (total - remaining) * shiftX / total + startX;
               offsetY += (total - remaining) * shiftY / total + startY;
            } else {
               int total = 0;
               int remaining = 0;

               for(int k = 1; k <= 5; ++k) {
                  total += k;
                  if (k >= -progress) {
                     remaining += k;
                  }
               }

               // At progress -1 the full start offset is used. From -5 down, the factor stays at
               // 5/15 of it.
               offsetX = startX * remaining / total;
               offsetY += remaining * startY / total;
            }
         }

         // The palette is restored after drawing, so a per-entry palette never sticks to the
         // shared sprite.
         int savedPalette = sprite.palette;
         if (entry[9] == 1) {
            sprite.setPalette(entry[8]);
         }

         // Slots 20 and up map to widget slot - 20. Their Animator is rebuilt only when the sprite
         // or animation changes, so playback goes on across frames.
         if (slot >= 20) {
            int widget = slot - 20;
            if (ownedWidgets[widget] != null && ownedWidgets[widget].sprite == sprite && ownedWidgets[widget].animation == animation) {
               ownedWidgets[widget].update(Camera.frameTime);
            } else {
               ownedWidgets[widget] = new Animator(sprite, 0, 0);
               if (animation >= 0) {
                  ownedWidgets[widget].setAnimation(entry[7], -1);
               }
            }

            ownedWidgets[widget].setPosition(entry[2] + offsetX, entry[3] + offsetY);
            ownedWidgets[widget].draw();
            sprite.setPalette(savedPalette);
         } else {
            // A slot below 20 draws through its effect object only while that object has an
            // animation; otherwise the plain frame is painted.
            if (slot >= 0 && effectObjects[slot].animation >= 0) {
               if (slot < 20) {
                  effectObjects[slot].setPosition(entry[2] + offsetX, entry[3] + offsetY);
                  effectObjects[slot].draw();
                  effectObjects[slot].update(Camera.frameTime);
               }
            } else {
               sprite.paintFrame(Camera.graphics, frame, entry[2] + offsetX, entry[3] + offsetY, 0);
            }

            sprite.setPalette(savedPalette);
         }
      }

   }

   private static void loadPalettes(byte[][] target) {
      if (target != null) {
         int offset = 165;

         // Copies 74 records of 5 bytes from offset 165, ending before 535.
         for(int i = 0; i < 74; ++i) {
            System.arraycopy(saveBuffer, offset, categoryTable[i], 0, 5);
            offset += 5;
         }
      }

   }

   static void clearSlot(short[][] table, int row) {
      resetRow(table[row]);
   }

   private static int findSlotByValue(short[] slots, int value) {
      if (value != -1) {
         for(int i = 0; i < 10; ++i) {
            if (value == slots[i]) {
               int result = i;
               // While cachedRow is positive, a match at slot 5 or 6 other than lastPick gives
               // -100, not an index. -1 means no match, or value -1.
               if (cachedRow > 0 && (i == 6 || i == 5) && lastPick != i) {
                  result = -100;
               }

               return result;
            }
         }
      }

      return -1;
   }

   public static int getItemFromSlot(int slot) {
      short result = -1;
      // Returns -1 for a slot outside 0-9 or an empty key.
      if (slot >= 0 && slot < 10) {
         short key = altSortKeys[slot];
         if (key != -1) {
            result = shortTable[key][0];
         }
      }

      return result;
   }

   static GameObject createEntity(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int eighth) {
      return createSpriteSimple(first, second, third, fourth, fifth, sixth, seventh, eighth, false, 4115);
   }

   static int getClassCount(int classId) {
      return classTable[classId][2];
   }

   // Integer square root, bit by bit.
   static int isqrt(int value) {
      int result = 0;

      // Works on a non-negative value and gives its floor square root, exact for values below
      // 2^30. For example, isqrt(10) is 3 and isqrt(16) is 4.
      for(int bit = 268435456; bit != 0; bit >>= 2) {
         int trial = result + bit;
         result >>= 1;
         if (trial <= value) {
            value -= trial;
            result += bit;
         }
      }

      return result;
   }

   // Linear congruential generator; returns a value in [0, bound).
   public static int nextRandom(int bound) {
      // A bound of 0 returns 0 and leaves the seed unchanged. Otherwise the sign is dropped, so a
      // positive bound yields a value from 0 to bound - 1.
      if (bound != 0) {
         rngSeed = (rngSeed * 59051 + 177149) % 14348907;
         bound = rngSeed % bound;
         if (bound < 0) {
            bound = -bound;
         }
      }

      return bound;
   }
}
