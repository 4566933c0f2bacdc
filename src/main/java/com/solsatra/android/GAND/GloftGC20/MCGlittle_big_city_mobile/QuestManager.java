/*
 * Tracks up to 288 quests, each a row of m_questInfo whose status field [1] moves through a fixed
 * chain. A quest goes 0 to 1 when its unlock condition is met, and 1 to 2 when updateTimers moves
 * it into the pending list. It goes to 4 in activateCurrent, to 5 once every step is done, and to
 * 6 in completeCurrent. Game event hooks such as onBuild and onHarvest scan only active rows
 * (status 4) and push matching steps through advanceStep, checkStep and removePending. setState
 * switches GameEngine.state between the quest views 0, 4, 5 and 6. init or loadQuests must run
 * first, because they allocate the tables every other method indexes.
 */
package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

public final class QuestManager {
   /**
    * Quest indices packed at the front with no gaps, m_pendingCount of them valid, at most 10.
    * Rows with status 2 or 4 are added here, and removePending shifts later entries down to close
    * the gap.
    */
   static int[] m_pendingList;
   /**
    * Ten slots of quest indices whose steps are all done (status 5), with -1 marking a free slot;
    * updateTimers shows one per tick and frees its slot.
    */
   public static int[] m_preclearList;
   static int m_pendingCount;
   /**
    * Number of rows loadDefinitions filled; the event hooks scan only these rows, while save, load
    * and the all-complete check walk all 288.
    */
   static int m_questList_cnt;
   /**
    * Quest the quest views act on: activateCurrent, completeCurrent, refreshHud and getText all
    * read this index rather than taking one as a parameter.
    */
   static int m_last_target_id;
   /**
    * A hundred slots of quest indices at status 1 waiting for updateTimers to move them into the
    * pending list; -1 marks a free slot.
    */
   public static int[] m_unlockList;
   // Per quest row: [0] id, [1] status, [2..4] step done flags, [5..7] step progress, [8] timestamp,
   // [9] step count, [10..11] unlock condition, [12..14] step types, [15..17] step goals,
   // [18..26] step data, [27] script and [28] dialog run on clear, [29] saved bits, [30..31] extra table data
   static int[][] m_questInfo;
   /**
    * Set by updateTimers once every one of the 288 rows is at status 6, and saved as the last byte
    * of the record.
    */
   static boolean allQuestCompleted;
   /**
    * Sprite shown for each of up to three steps in the HUD; when leaving state 5, setState
    * releases each entry that is not -1 and resets it to -1.
    */
   static int[] UI_STEP_SPRITEID = new int[3];
   static int[] UI_STEP_SPRITEFRAME = new int[3];

   /**
    * Records the quest and enters state 4, which opens mode 18 after releasing whatever the
    * previous state held, then posts event 24.
    */
   static void startQuestLog(int index) {
      m_last_target_id = index;
      setState(4, false);
      GameEngine.postEvent(24, 1);
      DrawCommandRunner.m_hadUserAction = true;
   }

   public static void saveQuest(int slot) {
      new StringBuffer("Quest.Save ").append(slot);
      // 4 bytes count, 288 quests of 7 bytes + 4 bytes bits, 1 byte completed flag
      byte[] data = new byte[3173];
      int idx = GameEngine.writeInt(data, 0, m_questList_cnt);

      for(int i = 0; i < 288; ++i) {
         // Each write call returns the next offset, so the innermost call writes [1] first and the
         // row ends with the 4-byte bits word, 11 bytes in all. The (byte) casts keep only the low
         // 8 bits of status, flags and progress.
         idx = GameEngine.writeInt(data, GameEngine.writeByte(data, GameEngine.writeByte(data, GameEngine.writeByte(data, GameEngine.writeByte(data, GameEngine.writeByte(data, GameEngine.writeByte(data, GameEngine.writeByte(data, idx, (byte)m_questInfo[i][1]), (byte)m_questInfo[i][2]), (byte)m_questInfo[i][3]), (byte)m_questInfo[i][4]), (byte)m_questInfo[i][5]), (byte)m_questInfo[i][6]), (byte)m_questInfo[i][7]), m_questInfo[i][29]);
      }

      GameEngine.writeByte(data, idx, (byte)(allQuestCompleted ? 1 : 0));
      // The record name matches the one loadQuests reads, so a slot saved here is found by
      // loadQuests with the same slot number.
      GameEngine.saveRecord(("questsave" + slot).toString(), data);
   }

   /**
    * Releases what the old state held first: levels 16, 17 and 18 for states 4, 5 and 6, and the
    * step sprites for state 5. It then enters the new state. Entering 5 or 6 from state 0 opens
    * mode 18. Entering from any other state calls isUnlocked on level 17 or 18 instead, and state
    * 5 also rebuilds the HUD icons. Entering 0 sets mode 26 only when show is false.
    */
   private static void setState(int newState, boolean show) {
      int oldState = GameEngine.state;
      switch(oldState) {
      case 4:
         DrawCommandRunner.releaseLevel(16);
         break;
      case 5:
         DrawCommandRunner.releaseLevel(17);

         for(int i = 0; i < 3; ++i) {
            if (UI_STEP_SPRITEID[i] != -1) {
               DrawCommandRunner.releaseSprite(UI_STEP_SPRITEID[i]);
               // Resetting to -1 keeps a later state change from releasing the same sprite again.
               UI_STEP_SPRITEID[i] = -1;
            }
         }
         break;
      case 6:
         DrawCommandRunner.releaseLevel(18);
      }

      GameEngine.state = newState;
      switch(GameEngine.state) {
      case 0:
         if (!show) {
            GameEngine.setMode(26, true);
         }
         break;
      case 4:
         GameEngine.setMode(18, true);
         break;
      case 5:
         if (oldState == 0) {
            GameEngine.setMode(18, true);
         } else {
            DrawCommandRunner.isUnlocked(17, 2);
            refreshHud();
         }
         break;
      case 6:
         if (oldState == 0) {
            GameEngine.setMode(18, true);
         } else {
            DrawCommandRunner.isUnlocked(18, 2);
         }
      }

   }

   /**
    * Classifies only the first step of the row, using type [12] and target [21], into a display
    * category: 0 for type 12, -1 for an unknown type.
    */
   public static int getStepType(int index) {
      int stepType = 0;
      switch(m_questInfo[index][12]) {
      case 3:
      case 4:
      case 5:
      case 7:
      case 8:
      case 10:
      case 11: {
         int target = m_questInfo[index][21];
         // Targets 200 to 202 are singled out as category 5, even though the rest of group 2 gives
         // 3.
         if(target != 200 && target != 201 && target != 202) {
            // Building targets are grouped by hundreds. For example, target 305 gives group 3 and
            // category 4, and group 5 keeps 0. Groups above 6 give -1.
            switch(target / 100) {
            case 0:
               stepType = 1;
               break;
            case 1:
               stepType = 2;
               break;
            case 2:
               stepType = 3;
               break;
            case 3:
               stepType = 4;
               break;
            case 4:
               stepType = 8;
               break;
            case 5:
               break;
            case 6:
               stepType = 6;
               break;
            default:
               stepType = -1;
            }
         } else {
            stepType = 5;
         }
         break;
      }
      case 12:
         break;
      case 15:
         stepType = 10;
         break;
      case 16:
      case 17:
         stepType = 11;
         break;
      case 18:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
         stepType = 7;
         break;
      case 19:
         stepType = 9;
         break;
      case 26:
         stepType = 1;
         break;
      default:
         stepType = -1;
      }

      return stepType;
   }

   /**
    * Runs only while the quest view is idle (state 0). It does at most one all-complete check, one
    * preclear display and one unlock promotion per call, in that order.
    */
   static void updateTimers() {
      if(GameEngine.state == 0) {
         // The completion check waits until no quest is pending and stops at the first row not at
         // status 6.
         if(!allQuestCompleted && m_pendingCount == 0) {
            boolean completed = true;

            for(int i = 0; i < 288; ++i) {
               if(m_questInfo[i][1] != 6) {
                  completed = false;
                  break;
               }
            }

            if(completed) {
               allQuestCompleted = true;
               DrawCommandRunner.isFrame1stRendering = true;
               GameEngine.setMode(25, true);
               GameEngine.postEvent(35, 1);
               // Returning here skips the preclear and unlock work for this tick, since the
               // completion mode has taken over.
               return;
            }
         }

         int preclear = firstEntry(m_preclearList);
         // Stamps hold the timer masked to its low 24 bits (16777215 is 2^24 - 1), so the wait is
         // a plain subtraction. For example, stamp 4000 and masked time 5200 give 1200, which
         // exceeds 1000. The quest is shown only with no popup, an idle time above 5 and a
         // positive stamp; a stamp of -1 means unset.
         if(preclear != -1 && m_questInfo[preclear][1] == 5 && GameEngine.m_curPopupID == 0 && GameEngine.m_idleTime > 5 && m_questInfo[preclear][8] > 0 && ((int)(GameEngine.systemTimerMS & 16777215L) - m_questInfo[preclear][8]) > 1000) {
            m_last_target_id = preclear;
            // Opens the clear view (state 6) for this quest; removing it from the preclear list
            // keeps it from being shown twice.
            setState(6, false);
            GameEngine.postEvent(35, 1);
            removeId(m_preclearList, preclear);
            new StringBuffer("ShowClearQuest. remove preCleared ").append(preclear);
         }

         // firstEntry returns the lowest occupied slot, which after removals may not be the oldest
         // entry.
         int unlocked = firstEntry(m_unlockList);
         // addPending runs last in the condition. When it refuses because 10 quests are pending,
         // the entry stays in the unlock list and is retried on a later tick.
         if(unlocked != -1 && m_questInfo[unlocked][1] == 1 && m_questInfo[unlocked][8] > 0 && ((int)(GameEngine.systemTimerMS & 16777215L) - m_questInfo[unlocked][8]) > 500 && addPending(unlocked)) {
            removeId(m_unlockList, unlocked);
            // Restamps the quest and sets status 2, so it now counts as pending and no longer as
            // unlocked.
            m_questInfo[unlocked][8] = (int)(GameEngine.systemTimerMS & 16777215L);
            m_questInfo[unlocked][1] = 2;
            DrawCommandRunner.clampScroll();
            GameEngine.postEvent(37, 1);
         }
      }
   }

   /**
    * Picks an icon for each step of m_last_target_id and stores sprite and frame per step index.
    * Type 17 takes both from ItemPickup.toRowCol, type 16 takes the sprite from getSpriteFrame,
    * and the other types use fixed sprites or the building cache with frame 0.
    */
   public static void refreshHud() {
      for(int a = 0; a < m_questInfo[m_last_target_id][9]; ++a) {
         int spriteIdx;
         int spriteFrame;
         int type = m_questInfo[m_last_target_id][a + 12];
         if(type == 17) {
            int[] rowCol = ItemPickup.toRowCol(m_questInfo[m_last_target_id][a + 21]);
            spriteIdx = rowCol[0];
            spriteFrame = rowCol[1];
         } else {
            if(type == 16) {
               spriteIdx = ItemPickup.getSpriteFrame(m_questInfo[m_last_target_id][a + 21]);
            } else {
               switch(m_questInfo[m_last_target_id][a + 12]) {
               case 3:
               case 4:
               case 5:
               case 7:
               case 8:
               case 10:
               case 11: {
                  int target = m_questInfo[m_last_target_id][a + 21];
                  // Building targets split into cache coordinates. For example, target 305 reads
                  // spriteCache[3][5].
                  int group = target / 100;
                  int slot = target % 100;
                  spriteIdx = GameEngine.spriteCache[group][slot];
                  if(spriteIdx == -1) {
                     // On a cache miss (-1) the sprite is derived once from the item index offset
                     // by 43 and stored, so later refreshes skip the lookup.
                     spriteIdx = DrawCommandRunner.getItemIndex(target) + 43;
                     GameEngine.spriteCache[group][slot] = spriteIdx;
                  }
                  break;
               }
               case 12:
                  spriteIdx = 43;
                  break;
               case 15:
                  spriteIdx = 149;
                  break;
               case 16:
               case 17:
                  spriteIdx = -1;
                  break;
               case 18:
               case 27:
               case 28:
               case 29:
               case 30:
               case 31:
               case 32:
               case 33:
                  spriteIdx = 158;
                  break;
               case 19:
                  spriteIdx = 159;
                  break;
               case 26:
                  spriteIdx = 52;
                  break;
               default:
                  spriteIdx = -1;
               }
            }

            spriteFrame = 0;
         }

         // Steps whose type has no icon leave their UI entries unchanged.
         if(spriteIdx != -1) {
            UI_STEP_SPRITEID[a] = spriteIdx;
            UI_STEP_SPRITEFRAME[a] = spriteFrame;

            DrawCommandRunner.showIcon(spriteIdx);
         }
      }

   }

   /**
    * Returns -1 for any index at or past the pending count, including when the list is empty.
    */
   static int getPendingQuest(int index) {
      return index < m_pendingCount ? m_pendingList[index] : -1;
   }

   /**
    * Ignored in help mode. Advances each type 5 step of an active quest whose target equals the
    * invested building's id.
    */
   static void onInvest(CityBuilding building) {
      if(!GameEngine.helpMode) {
         int target_id = building.buildingId;
         (new StringBuffer("Quest.Invest ")).append(target_id);

         for(int i = 0; i < m_questList_cnt; ++i) {
            if(m_questInfo[i][1] == 4) {
               for(int j = 0; j < m_questInfo[i][9]; ++j) {
                  switch(m_questInfo[i][j + 12]) {
                  case 5:
                     if(m_questInfo[i][j + 21] == target_id) {
                        advanceStep(i, j, "Invest");
                     }
                  }
               }
            }
         }
      }
   }

   public static void selectActive(int index) {
      m_last_target_id = index;
      if (m_questInfo[m_last_target_id][1] == 4) {
         setState(5, false);
      }
   }

   static void markUnlocked(int index) {
      if(m_questInfo[index][1] == 0) {
         m_questInfo[index][1] = 1;
         m_questInfo[index][8] = (int)(GameEngine.systemTimerMS & 16777215L);
         addId(m_unlockList, index);
      }
   }

   /**
    * Builds the debug text before the help-mode check. Outside help mode, it advances type 7 steps
    * only when both the building id [21+j] and the required level [24+j] match.
    */
   public static void onUpgrade(CityBuilding building, int level) {
      int target_id = building.buildingId;
      (new StringBuffer("Quest.Upgrade ")).append(target_id);
      if(!GameEngine.helpMode) {
         for(int i = 0; i < m_questList_cnt; ++i) {
            if(m_questInfo[i][1] == 4) {
               for(int j = 0; j < m_questInfo[i][9]; ++j) {
                  switch(m_questInfo[i][j + 12]) {
                  case 7:
                     if(m_questInfo[i][j + 21] == target_id && m_questInfo[i][j + 24] == level) {
                        advanceStep(i, j, "Upgrade");
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Advances every type 15 step of each active quest with no target check. activateCurrent seeds
    * that progress with the player level, so for example level 3 with goal 5 clears after two
    * expansions.
    */
   static void onExpand() {
      for (int i = 0; i < m_questList_cnt; i++)
      if (m_questInfo[i][1] == 4) {
         for (int j = 0; j < m_questInfo[i][9]; j++)
        switch (m_questInfo[i][j + 12]) { case 15:
           advanceStep(i, j, "Expand");
         }
      }
   }

   /**
    * Appends the index at the end of the pending list. It returns false without change when the
    * list already holds 10 entries or already contains the index.
    */
   private static boolean addPending(int index) {
      boolean added = false;
      if (m_pendingCount < 10) {
         for (int i = 0; i < m_pendingCount; i++) {
            if (m_pendingList[i] == index) {
               return added;
            }
         }

         m_pendingList[m_pendingCount] = index;
         m_pendingCount++;
         added = true;
      }

      return added;
   }

   /**
    * Advances every type 33 step of active quests, whatever building was dumped.
    */
   static void onDump(CityBuilding building) {
      int target_id = building.buildingId;
      (new StringBuffer("Dump ")).append(target_id);

      for(int i = 0; i < m_questList_cnt; ++i) {
         if(m_questInfo[i][1] == 4) {
            for(int j = 0; j < m_questInfo[i][9]; ++j) {
               if(m_questInfo[i][j + 12] == 33) {
                  advanceStep(i, j, "Upgrade");
               }
            }
         }
      }

   }

   /**
    * Advances every type 31 step of active quests, whatever building was cleaned.
    */
   public static void onCleanDump(CityBuilding building) {
      int target_id = building.buildingId;
      (new StringBuffer("CleanDump ")).append(target_id);

      for(int i = 0; i < m_questList_cnt; ++i) {
         if(m_questInfo[i][1] == 4) {
            for(int j = 0; j < m_questInfo[i][9]; ++j) {
               if(m_questInfo[i][j + 12] == 31) {
                  advanceStep(i, j, "CleanDump");
               }
            }
         }
      }

   }

   /**
    * Gives the target building id for build steps (types 8 and 10), and -2 for any other step
    * type.
    */
   public static int getBuildTarget(int index, int step) {
      switch(m_questInfo[index][step + 12]) {
      case 8:
      case 10:
         return m_questInfo[index][step + 21];
      default:
         return -2;
      }
   }

   /**
    * The same harvest counts differently by mode. Outside help mode, type 4 and 11 steps need the
    * exact building id. In help mode, type 30 steps accept any building of category 5.
    */
   public static void onHarvest(CityBuilding building) {
      int category = building.category;
      int target_id = building.buildingId;
      (new StringBuffer("Quest.Harvest ")).append(target_id);

      for(int i = 0; i < m_questList_cnt; ++i) {
         if(m_questInfo[i][1] == 4) {
            for(int j = 0; j < m_questInfo[i][9]; ++j) {
               switch(m_questInfo[i][j + 12]) {
               case 4:
               case 11:
                  if(!GameEngine.helpMode && m_questInfo[i][j + 21] == target_id) {
                     advanceStep(i, j, "Harvest");
                  }
                  break;
               case 30:
                  if(GameEngine.helpMode && category == 5) {
                     advanceStep(i, j, "Harvest Help harvest");
                  }
               }
            }
         }
      }

   }

   /**
    * No target check: type 12 steps count own crops outside help mode, and type 29 steps count
    * crops cleaned in help mode.
    */
   public static void onCleanCrop(CityBuilding building) {
      int target_id = building.buildingId;
      (new StringBuffer("Quest.CleanCrop")).append(target_id);

      for(int i = 0; i < m_questList_cnt; ++i) {
         if(m_questInfo[i][1] == 4) {
            for(int j = 0; j < m_questInfo[i][9]; ++j) {
               switch(m_questInfo[i][j + 12]) {
               case 12:
                  if(!GameEngine.helpMode) {
                     advanceStep(i, j, "Clean Crop");
                  }
                  break;
               case 29:
                  if(GameEngine.helpMode) {
                     advanceStep(i, j, "Clean Crop _ helpCleanCrop");
                  }
               }
            }
         }
      }

   }

   public static void onVisitFriend(int friendIndex) {
      for(int i = 0; i < m_questList_cnt; ++i) {
         if(m_questInfo[i][1] == 4) {
            for(int j = 0; j < m_questInfo[i][9]; ++j) {
               switch(m_questInfo[i][j + 12]) {
               case 18:
                  // each friend counts once per quest
                  int bit = 1 << friendIndex;
                  // The visited-friend bits live in [29] for the whole quest and are saved with
                  // it. Java uses only the low five bits of the shift count, so indexes 32 and up
                  // share bits with 0 to 31.
                  if(((m_questInfo[i][29] >> friendIndex) & 1) == 0) {
                     m_questInfo[i][29] |= bit;
                     advanceStep(i, j, "VisitFriend");
                  }
               }
            }
         }
      }

   }

   /**
    * Counts only in help mode. Type 27 steps accept any building, type 28 needs category 1 and
    * type 32 needs category 0.
    */
   static void onHelpFriend(CityBuilding building) {
      if(GameEngine.helpMode) {
         int target_id = building.buildingId;
         int category = building.category;
         (new StringBuffer("Quest.HelpFriend")).append(target_id);

         for(int i = 0; i < m_questList_cnt; ++i) {
            if(m_questInfo[i][1] == 4) {
               for(int j = 0; j < m_questInfo[i][9]; ++j) {
                  switch(m_questInfo[i][j + 12]) {
                  case 27:
                     advanceStep(i, j, "Help action");
                     break;
                  case 28:
                     if(category == 1) {
                        advanceStep(i, j, "Help business");
                     }
                     break;
                  case 32:
                     if(category == 0) {
                        advanceStep(i, j, "Help house");
                     }
                  }
               }
            }
         }
      }

   }

   static void onCollectItem(int group, int slot) {
      (new StringBuffer("Quest.CollectItem ")).append(group).append(" ").append(slot);

      for(int i = 0; i < m_questList_cnt; ++i) {
         if(m_questInfo[i][1] == 4) {
            for(int j = 0; j < m_questInfo[i][9]; ++j) {
               switch(m_questInfo[i][j + 12]) {
               case 16:
                  // For type 16 steps the target is an item group rather than an item id.
                  if(m_questInfo[i][j + 21] == group) {
                     boolean complete = true;

                     // The step is done only when all four slots of the group hold at least one
                     // item, so it goes straight to checkStep without counting progress.
                     for(int k = 0; k < 4; ++k) {
                        if(ItemPickup.itemCounts[group][k] == 0) {
                           complete = false;
                           break;
                        }
                     }

                     if(complete) {
                        checkStep(i, j, "CollectItem_Collection");
                     }
                  }
                  break;
               case 17:
                  // Type 17 steps count each pickup of the exact item. activateCurrent seeds
                  // progress with the count already held, so for example holding 2 with goal 5
                  // needs three more pickups.
                  int itemId = ItemPickup.getItemId(group, slot);
                  if(m_questInfo[i][j + 21] == itemId) {
                     advanceStep(i, j, "CollectItem");
                  }
               }
            }
         }
      }

   }

   /**
    * Advances build steps (types 8 and 10) whose target equals the built building's id.
    */
   static void onBuild(CityBuilding building) {
      int target_id = building.buildingId;
      (new StringBuffer("Quest.Build ")).append(target_id);

      for(int i = 0; i < m_questList_cnt; ++i) {
         if(m_questInfo[i][1] == 4) {
            for(int j = 0; j < m_questInfo[i][9]; ++j) {
               switch(m_questInfo[i][j + 12]) {
               case 8:
               case 10:
                  if(m_questInfo[i][j + 21] == target_id) {
                     advanceStep(i, j, "Build");
                  }
               }
            }
         }
      }

   }

   /**
    * Advances type 3 steps whose target equals the moved building's id.
    */
   static void onMove(CityBuilding building) {
      int target_id = building.buildingId;
      (new StringBuffer("Quest.Move ")).append(target_id);

      for(int i = 0; i < m_questList_cnt; ++i) {
         if(m_questInfo[i][1] == 4) {
            for(int j = 0; j < m_questInfo[i][9]; ++j) {
               switch(m_questInfo[i][j + 12]) {
               case 3:
                  if(m_questInfo[i][j + 21] == target_id) {
                     advanceStep(i, j, "Move");
                  }
               }
            }
         }
      }

   }

   /**
    * A type 19 step ends after a single play on the matching building, via checkStep rather than
    * counting; the game number is not checked.
    */
   static void onMiniGame(CityBuilding building, int game) {
      int target_id = building.buildingId;
      (new StringBuffer("Quest.PlayMiniGame ")).append(game).append(" bldgId").append(target_id);

      for(int i = 0; i < m_questList_cnt; ++i) {
         if(m_questInfo[i][1] == 4) {
            for(int j = 0; j < m_questInfo[i][9]; ++j) {
               switch(m_questInfo[i][j + 12]) {
               case 19:
                  if(m_questInfo[i][j + 21] == target_id) {
                     checkStep(i, j, "PlayMiniGame");
                  }
               }
            }
         }
      }

   }

   public static void checkPopulation() {
      for(int i = 0; i < m_questList_cnt; ++i) {
         int status = m_questInfo[i][1];
         if(status == 0) {
            // Unlock kind 2 means a population threshold held in [11]; reaching it or more unlocks
            // the row.
            if (m_questInfo[i][10] == 2 && m_questInfo[i][11] <= GameEngine.population) {
               tryActivate(i, "ReachPopulation");
            }
         }
         else {
            if (status == 4) {
              for(int j = 0; j < m_questInfo[i][9]; ++j) {
                  switch(m_questInfo[i][j + 12]) {
                  case 26:
                    // Population steps compare the target field [21], not the goal field [15],
                    // with the current population.
                    if(m_questInfo[i][j + 21] <= GameEngine.population) {
                       checkStep(i, j, "Population");
                    }
                  }
              }
            }
         }
      }
   }

   /**
    * Unlock kind 1 needs the player level to equal [11] exactly, so a level skipped over never
    * unlocks that row.
    */
   public static void onSetLevel(int level) {
      for(int i = 0; i < m_questList_cnt; ++i) {
         if(m_questInfo[i][1] == 0) {
            switch(m_questInfo[i][10]) {
            case 1:
               if(m_questInfo[i][11] == level) {
                  tryActivate(i, "SetLevel");
               }
            default:
            }
         }
      }

   }

   /**
    * Resets the tables and reloads definitions before reading, so a missing record leaves a fresh
    * state and returns false. The record then overwrites only the per-quest progress fields.
    */
   public static boolean loadQuests(int slot) {
      boolean loaded = false;
      new StringBuffer("Quest.Load ").append(slot);
      initTables();
      loadDefinitions();
      byte[] data = GameEngine.loadRecord(new StringBuffer("questsave").append(slot).toString());
      if(data != null) {
         m_questList_cnt = GameEngine.readInt(data, 0);
         int idx = 4;

         for(int i = 0; i < 288; ++i) {
            m_questInfo[i][1] = GameEngine.readByte(data, idx);
            ++idx;
            m_questInfo[i][2] = GameEngine.readByte(data, idx);
            ++idx;
            m_questInfo[i][3] = GameEngine.readByte(data, idx);
            ++idx;
            m_questInfo[i][4] = GameEngine.readByte(data, idx);
            ++idx;
            m_questInfo[i][5] = GameEngine.readByte(data, idx);
            ++idx;
            m_questInfo[i][6] = GameEngine.readByte(data, idx);
            ++idx;
            m_questInfo[i][7] = GameEngine.readByte(data, idx);
            ++idx;
            m_questInfo[i][29] = GameEngine.readInt(data, idx);
            idx += 4;
            // Rebuilds the runtime lists from saved statuses: 2 and 4 go to the pending list,
            // capped at 10, 1 to the unlock list, and 5 to the preclear list. Each of these gets a
            // fresh stamp.
            if(m_questInfo[i][1] == 2 || m_questInfo[i][1] == 4) {
               addPending(i);
            } else if(m_questInfo[i][1] == 1) {
               addId(m_unlockList, i);
               m_questInfo[i][8] = (int)(System.currentTimeMillis() & 16777215L);
            } else if(m_questInfo[i][1] == 5) {
               addId(m_preclearList, i);
               m_questInfo[i][8] = (int)(System.currentTimeMillis() & 16777215L);
            }
         }

         // The completion byte is read into loaded only to set allQuestCompleted; the return value
         // is then true because a record was found.
         loaded = GameEngine.readByte(data, idx) == 1;
         allQuestCompleted = loaded;
         loaded = true;
      }

      return loaded;
   }

   /**
    * Allocates 288 zeroed rows of 32 fields, so every row starts at status 0, and empties the
    * three lists with -1.
    */
   private static void initTables() {
      m_questInfo = new int[288][32];
      m_pendingCount = 0;
      m_last_target_id = 0;
      allQuestCompleted = false;
      m_unlockList = new int[100];
      fillEmpty(m_unlockList);
      m_pendingList = new int[10];
      fillEmpty(m_pendingList);
      m_preclearList = new int[10];
      fillEmpty(m_preclearList);
   }

   private static void fillEmpty(int[] list)
   {
	   for (int i = 0; i < list.length; i++) {
		   list[i] = -1;
	   }
   }

   /**
    * Stores the id in the first free (-1) slot and returns false when none is free. It does not
    * look for an existing copy, so adding an id twice takes two slots.
    */
   private static boolean addId(int[] list, int id)
   {
	   boolean added = false;
	   for (int i = 0; i < list.length; i++) {
		   if ((list[i] == -1) && (list[i] != id))
	       {
			 list[i] = id;
	         added = true;
	         break;
	       }
	   }
	   return added;
   }

   /**
    * Clears only the first slot holding the id and reports whether one was found.
    */
   private static boolean removeId(int[] list, int id)
   {
	   boolean removed = false;
	   for (int i = 0; i < list.length; i++) {
		   if (list[i] == id)
	       {
	         list[i] = -1;
	         removed = true;
	         break;
	       }
	   }
	   return removed;
   }

   /**
    * Scans slots in order and returns the first occupied one, or -1 when the list is empty.
    */
   private static int firstEntry(int[] list)
   {
	   int entry = -1;
	   for (int i = 0; i < list.length; i++) {
		   if (list[i] != -1)
		   {
			   entry = list[i];
			   break;
		   }
	   }
	   return entry;
   }

   /**
    * Reads quest definitions from table "/9". Each quest is a head row with a nonzero id, followed
    * by one extra row per step beyond the first, and rows with id 0 are skipped. Stops at 288
    * quests.
    */
   private static void loadDefinitions() {
      DataTable dt = new DataTable();
      dt = dt.loadFile("/9", 1);
      int count = 0;

      for(int row = 0; row < dt.height && count < 288; ++row) {
         int id = dt.cells[row][0];
         if(id != 0) {
        	 int steps = dt.cells[row][1];
        	 m_questInfo[count][0] = id;
        	 m_questInfo[count][1] = 0;
        	 m_questInfo[count][2] = 0;
        	 m_questInfo[count][3] = 0;
        	 m_questInfo[count][4] = 0;
        	 m_questInfo[count][5] = 0;
        	 m_questInfo[count][6] = 0;
        	 m_questInfo[count][7] = 0;
        	 // A -1 stamp marks the quest as not yet timed; updateTimers acts only on positive
        	 // stamps.
        	 m_questInfo[count][8] = -1;
        	 m_questInfo[count][9] = steps;
        	 m_questInfo[count][10] = dt.cells[row][2];
        	 m_questInfo[count][11] = dt.cells[row][3];
        	 m_questInfo[count][12] = dt.cells[row][4];
        	 m_questInfo[count][15] = dt.cells[row][5];
        	 m_questInfo[count][18] = dt.cells[row][6];
        	 m_questInfo[count][21] = dt.cells[row][7];
        	 m_questInfo[count][24] = dt.cells[row][8];
        	 m_questInfo[count][27] = dt.cells[row][9];
        	 m_questInfo[count][28] = dt.cells[row][10];
        	 m_questInfo[count][29] = 0;
        	 m_questInfo[count][30] = dt.cells[row][12];
        	 m_questInfo[count][31] = dt.cells[row][13];
        	 // extra steps are stored in the following table rows
        	 if(steps > 1) {
        		 // Step n of a quest reads columns 4 to 8 of the row n below the head. For
        		 // example, a head at row 10 with 3 steps takes steps 1 and 2 from rows 11 and 12.
        		 for(int step = 1; step < steps; ++step) {
        			 m_questInfo[count][step + 12] = dt.cells[step + row][4];
                     m_questInfo[count][step + 15] = dt.cells[step + row][5];
                     m_questInfo[count][step + 18] = dt.cells[step + row][6];
                     m_questInfo[count][step + 21] = dt.cells[step + row][7];
                     m_questInfo[count][step + 24] = dt.cells[step + row][8];
                 }

        		 // Skips the step rows, so with 3 steps at row 10 the loop moves to 12 and its
        		 // increment reaches 13, the next head.
        		 row += steps - 1;
        	 }

        	 ++count;
         }
      }

      m_questList_cnt = count;
   }

   /**
    * Starts a game with no saved progress, the same as loadQuests when no record exists.
    */
   static void init() {
      initTables();
      loadDefinitions();
   }

   /**
    * Only quests still at status 0 change, because markUnlocked ignores every other status.
    */
   static void tryActivate(int index, String reason) {
      new StringBuffer("PreActivateQuest ").append(reason).append(":").append(index);
      markUnlocked(index);
   }

   static void activateCurrent() {
      int target = m_last_target_id;
      (new StringBuffer("ActivateQuest ")).append(target);
      int q = m_last_target_id;
      m_questInfo[q][1] = 4;
      // Step flags [2..4] are left as they are; only progress is reset before each step type seeds
      // its starting value.
      m_questInfo[q][5] = 0;
      m_questInfo[q][6] = 0;
      m_questInfo[q][7] = 0;

      for(int i = 0; i < m_questInfo[q][9]; ++i) {
         switch(m_questInfo[q][i + 12]) {
         case 15:
        	 // Expansion steps count from the current player level, so the goal [15] is a level
        	 // rather than a number of expansions.
        	 m_questInfo[q][i + 5] = GameEngine.playerLevel;
        	 break;
         case 17:
            int itemId = m_questInfo[q][i + 21];
            int group = ItemPickup.getGroupIndex(itemId);
            int slot = ItemPickup.getSubIndex(itemId);
            m_questInfo[q][i + 5] = ItemPickup.itemCounts[group][slot];
            break;
         case 18:
        	 // Friend visits made before activation are cleared and do not count.
        	 m_questInfo[q][29] = 0;
        	 break;
         default:
         }
      }

      // Clears right away any steps already satisfied by the current level, items or population,
      // before the active view opens.
      checkAlreadyDone(m_last_target_id);
      setState(5, false);
   }

   /**
    * Leaves the quest view; silent true skips opening mode 26.
    */
   static void setIdle(boolean silent) {
      setState(0, silent);
   }

   /**
    * Marks the quest cleared (6) and unlocks each waiting kind 13 quest whose [11] names this one
    * as a 1-based index; for example, [11] = 5 follows row 4.
    */
   static void completeCurrent() {
      setState(0, false);
      m_questInfo[m_last_target_id][1] = 6;

      for(int i = 0; i < m_questList_cnt; ++i) {
    	  if(m_questInfo[i][1] == 0 && m_questInfo[i][10] == 13 && (m_questInfo[i][11] - 1) == m_last_target_id) {
    		  tryActivate(i, "ClearQuest");
    	  }
      }

      // Ids of 0 or less mean that no script or dialog runs on clear.
      if(m_questInfo[m_last_target_id][27] > 0) {
         GameEngine.runScript(m_questInfo[m_last_target_id][27], null);
      }

      if(m_questInfo[m_last_target_id][28] > 0) {
         GameEngine.runDialog(m_questInfo[m_last_target_id][28], null);
      }

   }

   /**
    * Handles only the step types whose condition can be read from current game state (15, 16, 17
    * and 26); other steps must wait for events.
    */
   private static void checkAlreadyDone(int index) {
      new StringBuffer("CheckAlreadyClear ").append(index);
      int stepCount = m_questInfo[index][9];

      for(int step = 0; step < stepCount; ++step) {
    	  switch(m_questInfo[index][step + 12]) {
          case 15:
        	  if(m_questInfo[index][step + 15] <= GameEngine.playerLevel) {
        		  checkStep(index, step, "Expand - already");
        	  }
        	  break;
          case 16:
        	  boolean complete = true;
        	  int group = m_questInfo[index][step + 21];

          	  for(int k = 0; k < 4; ++k) {
           	  	if(ItemPickup.itemCounts[group][k] == 0) {
           	  		complete = false;
           	  		break;
           	  	}
          	  }

          	  if(complete) {
          		  checkStep(index, step, "CollectItem_Collection - already");
          	  }
        	  break;
          case 17:
        	  int itemId = m_questInfo[index][step + 21];
        	  int itemGroup = ItemPickup.getGroupIndex(itemId);
        	  int itemSlot = ItemPickup.getSubIndex(itemId);
        	  // Compares the goal with the number of the item already held, unlike onCollectItem,
        	  // which counts pickups.
        	  if(m_questInfo[index][step + 15] <= ItemPickup.itemCounts[itemGroup][itemSlot]) {
        		  checkStep(index, step, "CollectItem - already");
        	  }
        	  break;
          case 26:
        	  if(m_questInfo[index][step + 21] <= GameEngine.population) {
        		  checkStep(index, step, "Population - already");
        	  }
        	  break;
          default:
        	  break;
    	  }
      }

   }

   /**
    * Flags a step done with value 5 and then checks whether every step of the quest is flagged.
    * Event 36 is posted on every call, whether or not the quest finishes.
    */
   private static void checkStep(int index, int step, String reason) {
      boolean done = false;
      new StringBuffer("Preclear check ").append(reason).append(":").append(index).append(",sub ").append(step);
      int stepCount = m_questInfo[index][9];
      (new StringBuffer("Q cnt")).append(stepCount);
      GameEngine.postEvent(36, 1);
      if(stepCount == 1) {
    	  m_questInfo[index][2] = 5;
    	  done = true;
      } else {
    	  // With 3 steps, flags [2], [3] and [4] must all be 5 before the quest counts as done.
    	  m_questInfo[index][step + 2] = 5;
    	  done = true;
    	  for (int i = 0; i < stepCount; ++i) {
    		  if (m_questInfo[index][i + 2] != 5)
    		  {
    			  done = false;
    			  break;
    		  }
    	  }

      }

      // Only an active quest moves on; a quest that is not fully done just records the event time.
      if(done) {
    	  if (m_questInfo[index][1] == 4) {
    	 	  removePending(index);
    	  }
      } else {
          DrawCommandRunner.lastEventTime = GameEngine.systemTimerMS;
      }
   }

   /**
    * Moves a finished quest from the pending list to the preclear list. The status becomes 5 and
    * is stamped only when the preclear list had a free slot.
    */
   private static void removePending(int index) {
      if(addId(m_preclearList, index)) {
    	  m_questInfo[index][1] = 5;
    	  m_questInfo[index][8] = (int)(GameEngine.systemTimerMS & 16777215L);
      }

      int found = -1;
      // Keeps the last matching position; addPending refuses duplicates, so there is at most one.
      for(int i = 0; i < m_pendingCount; ++i) {
         if(m_pendingList[i] == index) {
            found = i;
         }
      }

      boolean removed;
      if(found >= 0) {
         // Shifts later entries down one place to keep the list packed. For example, removing
         // position 1 of [7, 3, 9] leaves [7, 9].
         for(int i = found + 1; i < m_pendingCount; ++i) {
            m_pendingList[i - 1] = m_pendingList[i];
         }

         m_pendingCount--;
         removed = true;
      } else {
         removed = false;
      }

      // The quest list has one row fewer, so the scroll offset drops by one but never below 0.
      if(removed && --DrawCommandRunner.m_scrollY < 0) {
         DrawCommandRunner.m_scrollY = 0;
      }
   }

   /**
    * Ignores steps already flagged done. Otherwise it adds one to progress and completes the step
    * when progress reaches the goal; for example, goal 3 completes on the third call.
    */
   private static void advanceStep(int index, int step, String reason) {
      if(m_questInfo[index][step + 2] != 5) {
    	  m_questInfo[index][step + 5] += 1;
    	  if(m_questInfo[index][step + 5] >= m_questInfo[index][step + 15]) {
            checkStep(index, step, reason);
         }
      }
   }

   /**
    * Finishes the quest's remaining steps without checking them, through the same path a finished
    * quest takes.
    */
   static void debugPreClear(int index) {
      new StringBuffer("PreClearQuestDebug").append(index);
      removePending(index);
   }

   /**
    * Text types 0 to 3, 6 and 8 read the string bank at base + m_last_target_id, with bases 0,
    * 1024, 2048, 4096, 5120 and 6144. Types 4 and 5 give per-step text, and any other type gives
    * null.
    */
   public static String getText(int textType, int part) {
      int base = 0;
      switch(textType) {
      case 0:
         break;
      case 1:
         base = 1024;
         break;
      case 2:
         base = 2048;
         break;
      case 3:
         base = 4096;
         break;
      case 4:
         // step parameters are stored as one string split by '#'
         if(part >= 0 && part < m_questInfo[m_last_target_id][9]) {
            // For "A#B#C", part 0 gives "A", part 1 "B" and part 2 "C". For "A#B", parts 1 and 2
            // both give "B", and for "A" only part 0 gives text.
            String text = GameEngine.getString(m_last_target_id + 3072);
            if(part == 0) {
               int sep = text.indexOf('#');
               return sep < 0 ? text : text.substring(0, sep);
            }

            if(part == 1) {
               int first = text.indexOf('#');
               int last = text.lastIndexOf('#');
               if(first >= 0) {
                  if(last >= 0 && first != last) {
                     return text.substring(first + 1, last);
                  }

                  return text.substring(first + 1);
               }
            } else if(part == 2) {
               int last = text.lastIndexOf('#');
               if(last >= 0) {
                  return text.substring(last + 1);
               }
            }

            return null;
         }

         return null;
      case 5:
         // Returns null for a step already flagged done, so progress is shown only for unfinished
         // steps.
         if(part >= 0 && part < m_questInfo[m_last_target_id][9] && m_questInfo[m_last_target_id][part + 2] != 5) {
            int goal = m_questInfo[m_last_target_id][part + 15];
            int progress = m_questInfo[m_last_target_id][part + 5];
            // For example, progress 2 of goal 5 gives "2/5".
            return new StringBuffer().append(progress).append("/").append(goal).toString();
         }

         return null;
      case 6:
         base = 5120;
         break;
      case 7:
         return null;
      case 8:
         base = 6144;
         break;
      default:
         new StringBuffer("Not set, textIdx ").append(textType).append(", ").append(m_last_target_id);
         return null;
      }

      // Types 0 to 3, 6 and 8 end here after choosing their base.
      return GameEngine.getString(base + m_last_target_id);
   }

   // Members the folder calls that were lost with the game's main class; they keep plain values
   static void trackCancel(CityBuilding building) {
   }

   /**
    * Empty body: calling it changes no quest state.
    */
   static void trackCollect(CityBuilding building) {
   }
}
