/*
 * Runs one building on an isometric city board through its modes for placement preview,
 * construction, timed production, collection and lot clearing, plus a held mode 17, and draws it
 * with its overlays. create puts it in a free board.buildings slot and, when loading, appends it
 * to drawOrder. setBuildingId derives category, subtype and the table-driven properties from the
 * id. onExit advances timers and moves between modes, onEnter draws the body, and paint draws
 * buttons, bars, alerts, stars and text. Taps are tested with contains, buttonContains,
 * alertContains and coversTile, then finishAction moves the mode on and pays out through
 * applyReward.
 */
package com.solsatra.android.GAND.GloftGC20.MCGlittle_big_city_mobile;

public final class CityBuilding extends SceneActor {
   /**
    * Counts loads made uncached because free memory was under 3,000,000 bytes; loadImages resets
    * it to 0 once it reaches 3.
    */
   static int lowMemoryCount;
   int tag;
   /**
    * Set by computeBonus from table columns 13 and 14 and upgradeLevel.
    */
   int bonus;
   /**
    * Time base for elapsed; while a timer is paused, onExit pushes it forward by frameDelta so the
    * paused time never counts.
    */
   long timerStart;
   /**
    * Sprite 163, loaded by loadImages for every category except 5; paint plays it above the
    * scaffold in mode 2.
    */
   private Sprite constructionFx;
   /**
    * Sprite 167, loaded lazily by startAlert or paint.
    */
   Sprite alertSprite;
   /**
    * Loaded only for categories 0 and 1; drawActionButton shows animation 12 in it when not
    * visible and 14 when not enabled.
    */
   private Sprite statusIcon;
   /**
    * Footprint edge in tiles from table column 24; scaffold frames, button animation and tile
    * coverage are all derived from it.
    */
   int size;
   /**
    * Star count is upgradeLevel + 1; also indexes CityBoard.levelInfo.bonusTable in the mode 14
    * payout and scales computeBonus.
    */
   int upgradeLevel;
   int variant;
   /**
    * Whole minutes of GameEngine.currentTime recorded when mode 3 times out into mode 13.
    */
   int collectMinute;
   /**
    * When true, contains, coversTile and buttonContains all report no hit.
    */
   boolean inactive;
   /**
    * Row into CityBoard.verticalIndexes, computed as category * 50 + subtype; for example id 203
    * gives row 103.
    */
   int typeIndex;
   /**
    * Construction steps done; with size it picks the scaffold frame (size - 2) * 5 +
    * buildProgress.
    */
   int buildProgress;
   int buildSteps;
   /**
    * Bit set read by the road drawing in refreshDisplay and onEnter: bits 0 to 7 choose edge
    * pieces, bits 18 to 21 corner joints, and bits 16, 17 and 22 to 25 extra pieces.
    */
   int roadMask;
   /**
    * Index of this building in board.buildings; assigned only when create found a free slot, and
    * cleared from the array by release.
    */
   int slotIndex;
   /**
    * First drawOrder entry that release shifts down over.
    */
   int orderIndex;
   int mode;
   int group;
   /**
    * Mode before the latest setMode pass; refreshDisplay reads it to draw lot extras after lot
    * modes 9 and 10.
    */
   int previousMode;
   /**
    * Alert animation is alertType * 2, plus 1 when alertKind is 7; see startAlert.
    */
   int alertType;
   /**
    * Added to coin payouts in mode 14 as a percentage, and shown with extraBonusPercent as "+N%"
    * when showBonus is set.
    */
   int bonusPercent;
   int extraBonusPercent;
   /**
    * Index into board.buildingCounts and the id used to load this building's frames or animated
    * sprite.
    */
   int spriteId;
   /**
    * Mode that finishAction returns to from mode 17.
    */
   int resumeMode;
   /**
    * Last value computed by getTurnCost; mode 1 returns it unchanged.
    */
   private int cellType;
   /**
    * Milliseconds mode 8 waits before switching to mode 9, from table column 21 scaled by 1000 /
    * GameEngine.getFirstWidth().
    */
   private int clearDelay;
   boolean showBonus;
   int alertKind;
   /**
    * paint draws the alert only while this is 0.
    */
   int alertDelay;
   int extraSlot;
   /**
    * Seconds of currentTime when markFlashing began; onExit clears flashing once more than 4
    * seconds have passed.
    */
   private int flashStart;
   /**
    * Seconds of currentTime when the mode message began; onExit hides it once more than 3 seconds
    * have passed.
    */
   private int messageStart;
   private int stateCode;
   /**
    * 1 loads frames cached, 0 uncached; loadImages chooses 0 only under low free memory.
    */
   private int cacheMode;
   /**
    * Category 2 with table column 9 equal to 1; mode 3 never times out into mode 13 for these.
    */
   boolean permanent;
   /**
    * Category 6; mode 14 pays these with addCash instead of coins.
    */
   boolean premium;
   /**
    * Together with enabled, decides whether timers run in categories 0 and 1 and whether the
    * button, progress bar or status icon is drawn.
    */
   boolean visible;
   boolean enabled;
   /**
    * Cleared on each premium payout; while false a category 6 building in mode 3 shows both its
    * button and its progress bar.
    */
   boolean claimed;
   /**
    * Set by startAlert and cleared when the alert animation finishes in paint; isNotBusy returns
    * its negation.
    */
   boolean alertPending;
   boolean alertVisible;
   /**
    * Records whether the last paint drew the alert, so alertContains only hits an alert on screen.
    */
   boolean alertShown;
   boolean marked;
   /**
    * Reset at the top of paint and set when drawActionButton draws actionButton; buttonContains
    * only tests taps while it or progressShown is set.
    */
   boolean buttonShown;
   /**
    * True only for categories 0 and 1; gates star drawing, effect updates and
    * CityBoard.onBuildingCollected.
    */
   private boolean upgradable;
   /**
    * Set by drawProgressBar during paint; markFlashing and the mode 3 message also require it.
    */
   private boolean progressShown;
   private boolean flashing;
   private boolean messageShown;
   /**
    * Next time onExit flips ghostMode; Long.MAX_VALUE while suspended stops flipping.
    */
   long nextToggleTime;
   /**
    * Production or clearing length in ms; paint and onExit compare elapsed with it.
    */
   int duration;
   int elapsed;
   CityBoard board;
   /**
    * Decoded from buildingId / 100; the constructor's categoryCode is 2 higher.
    */
   int category;
   int subtype;
   int buildingId;
   /**
    * Sprite 166 whose animation changes with each mode; its frame rectangle is also the tap area
    * in buttonContains.
    */
   private Sprite actionButton;
   /**
    * Second sprite 166, used for the effect animations 15 and 16 and for the star frames drawn by
    * drawStars.
    */
   private Sprite effectSprite;

   static {
      int[] colors = {16773523, 16765528, 16762932, 16754688, 16750080, 15764736, 15761920, 15759104, 15756032, 14836992,
            14836992};
      lowMemoryCount = 0;
   }

   /**
    * The subtype is clamped to at least 0 and buildingId is formed as category * 100 + subtype;
    * for example categoryCode 4 with params[0] 7 gives category 2 and id 207. setBuildingId then
    * decodes the id again and sets up flags, table data and position.
    */
   private CityBuilding(CityBoard board, int x, int y, int categoryCode, int[] params) {
      this.animationStep = 0;
      this.board = board;
      this.category = categoryCode - 2;
      this.subtype = params[0];
      if(this.subtype < 0) {
         this.subtype = 0;
      }

      this.frameId = params[1];
      this.buildingId = this.category * 100 + this.subtype;
      this.actionButton = GameEngine.loadSprite(166);
      this.effectSprite = GameEngine.loadSprite(166);
      this.state = 2;
      this.setBuildingId(this.buildingId, x, y);
   }

   /**
    * Tests one bit of a mask; for example value 5 (binary 101) with bit 2 gives true, with bit 1
    * false.
    */
   static boolean isBitSet(int value, int bit) {
      return (value >> bit & 1) == 1;
   }

   /**
    * The building is placed in the first null slot of board.buildings below maxBuildings. When
    * every slot is taken, it is still built and returned but not put in any slot. With load set,
    * it also goes one past the highest non-null drawOrder entry, so gaps below that entry are not
    * reused, and loadImages gives it its frames. Without load, sheet stays as setBuildingId left
    * it.
    */
   public static CityBuilding create(CityBoard board, int x, int y, int categoryCode, int[] params, boolean load) {
      CityBuilding building = new CityBuilding(board, x, y, categoryCode, params);
      int slot = 0;

      while(true) {
         if(slot >= GameEngine.maxBuildings) {
            slot = -1;
            break;
         }

         if(board.buildings[slot] == null) {
            break;
         }

         ++slot;
      }

      if(slot != -1) {
         board.buildings[slot] = building;
         building.slotIndex = slot;
      }

      if(load) {
         int order = 0;

         // Scanning downward finds the topmost filled entry; an empty drawOrder leaves order at 0.
         for(int index = GameEngine.maxBuildings - 1; index >= 0; --index) {
            if(board.drawOrder[index] != null) {
               order = index + 1;
               break;
            }
         }

         board.drawOrder[order] = building;
         building.loadImages();
      }

      return building;
   }

   /**
    * Edges are inclusive and the rectangle is given by width and height; for example left 10 and
    * width 5 accepts x from 10 to 15.
    */
   private static boolean inRect(int px, int py, int left, int top, int width, int height) {
      return px >= left && px <= left + width && py >= top && py <= top + height;
   }

   /**
    * Used both when building and when turning a cleared building into the lot (id 500). It resets
    * the overlay flags, decodes category and subtype from the id, and reads this type's table row
    * for flags, timings, size and steps. It hands back the previous frames, picks the sprite id
    * and places the building on the board grid. For example, id 402 gives category 4, subtype 2
    * and typeIndex 202.
    */
   private void setBuildingId(int id, int x, int y) {
      this.buttonShown = false;
      this.progressShown = false;
      this.flashing = false;
      this.messageShown = false;
      this.inactive = false;
      this.alertPending = false;
      this.alertVisible = false;
      this.visible = true;
      this.enabled = true;
      this.marked = false;
      this.showBonus = false;
      this.buildingId = id;
      this.category = id / 100;
      this.subtype = id % 100;
      if(this.category != 0 && this.category != 1) {
         this.upgradable = false;
      } else {
         this.upgradable = true;
      }

      int spriteGroup = this.category + 2;
      int subtype = this.subtype;
      this.typeIndex = this.category * 50 + this.subtype;
      this.permanent = this.category == 2 && CityBoard.verticalIndexAt(this.typeIndex, 9) == 1;
      this.premium = this.category == 6;
      // Table column 21 becomes milliseconds, divided by GameEngine.getFirstWidth().
      this.clearDelay = CityBoard.verticalIndexAt(this.typeIndex, 21) * 1000 / GameEngine.getFirstWidth();
      boolean animated;
      // Table column 2 equal to 1 marks the type as animated; ghostMode starts equal to it, so
      // animated types begin in their animated look.
      if(CityBoard.verticalIndexAt(this.typeIndex, 2) == 1) {
         animated = true;
      } else {
         animated = false;
      }

      this.hasAnimation = animated;
      this.ghostMode = animated;
      if(this.category != 0 && this.category != 1) {
         if(this.statusIcon != null) {
            GameEngine.releaseSprite(this.statusIcon);
         }
      } else if(this.statusIcon == null) {
         this.statusIcon = GameEngine.loadSprite(166);
      }

      // A missing table row leaves size and buildSteps at their previous values.
      if(CityBoard.verticalIndexes[this.typeIndex] != null) {
         this.buildSteps = CityBoard.verticalIndexes[this.typeIndex][25];
         this.size = CityBoard.verticalIndexes[this.typeIndex][24];
      }

      // Frames of the previous id are taken out of buildingCounts and released before the new id is
      // set up.
      if(this.sheet != null) {
         this.board.buildingCounts[GameEngine.getFramesId(this.sheet)] -= this.size * this.size;
         GameEngine.releaseFrames(this.sheet);
      }

      // The lot shares CityBoard.lotFrames and starts at frame 0; release never frees this shared
      // sheet.
      if(this.buildingId == 500) {
         this.sheet = CityBoard.lotFrames;
         this.frameId = 0;
      }

      this.spriteId = GameEngine.getSpriteId(spriteGroup, subtype);
      // Static buildings other than road (300) and lot (500) add one use to their sprite's count;
      // animated ones, road and lot set the count to a fixed large value instead.
      if(!this.hasAnimation && this.buildingId != 300 && this.buildingId != 500) {
         this.board.buildingCounts[this.spriteId]++;
      } else {
         this.board.buildingCounts[this.spriteId] = 268435455;
      }

      // The x is shifted by 24, half of the 48-pixel tile width used in this class's drawing,
      // before conversion to board column and row.
      this.setPosition(this.board.isoColumn(x + 24, y), this.board.isoRow(x + 24, y));
   }

   /**
    * Sets progressShown even when nothing is drawn, so buttonContains accepts taps on it. The bar
    * sits above the sprite top, centred on the footprint, and all offsets are halved in halfScale.
    * Progress runs 200 ms ahead of elapsed and maps onto 39 pixels, capped there. For example,
    * elapsed 1800 and total 4000 give progress 2000 and 2000 * 39 / 4000 = 19 pixels. A total of 0
    * or an invisible building draws nothing.
    */
   private void drawProgressBar(int x, int y, int tiles, int elapsed, int total) {
      this.progressShown = true;
      int cameraX = GameEngine.cameraX;
      int cameraY = GameEngine.cameraY;
      int offsetX = tiles * 48 / 2;
      int offsetY = tiles * 24 / 2 - this.getSpriteHeight();
      int baseY = this.getYOffset() + y;
      if(GameEngine.halfScale) {
         x /= 2;
         baseY /= 2;
         offsetX /= 2;
         offsetY /= 2;
      }

      int progress = elapsed + 200;
      if(total != 0 && this.visible) {
         int barX = x + (offsetX - cameraX);
         int barY = baseY + (offsetY - cameraY);
         int barLength = progress * 39 / total;
         if(barLength > 39) {
            barLength = 39;
         }

         // Frame 31 is the bar background; each pixel step then draws frame 32 at the start, 34 at
         // the end and 33 in between.
         CityBoard.hudSprite.spriteSheet.paintFrame(GameEngine.graphics, 31, barX, barY, 0, 0, 0);

         for(int step = 0; step < barLength; ++step) {
            if(step == 0) {
               CityBoard.hudSprite.spriteSheet.paintFrame(GameEngine.graphics, 32, barX, barY, 0, 0, 0);
            } else if(step == barLength - 1) {
               CityBoard.hudSprite.spriteSheet.paintFrame(GameEngine.graphics, 34, barX + step, barY, 0, 0, 0);
            } else {
               CityBoard.hudSprite.spriteSheet.paintFrame(GameEngine.graphics, 33, barX + step, barY, 0, 0, 0);
            }
         }

         int elapsedMs = progress - 200;
         // While flashing, the remaining time is drawn as HH:MM:SS. The end is total + 300 ms and
         // the time is computed from the building's own position, not from the x and y parameters.
         // For example, total 60000 and elapsed 15000 leave (60300 - 15000) / 1000 = 45 seconds,
         // shown as 00:00:45.
         if(this.flashing) {
            int endTime = total + 300;
            int labelX = this.posX;
            int top = this.posY;
            int camX = GameEngine.cameraX;
            int camY = GameEngine.cameraY;
            int labelOffsetX = this.size * 48 / 2;
            int labelOffsetY = this.size * 24 / 2 - this.getSpriteHeight();
            int labelY = top + this.getYOffset();
            if(GameEngine.halfScale) {
               labelX /= 2;
               labelY /= 2;
               labelOffsetX /= 2;
               labelOffsetY /= 2;
            }

            int textX = labelX + (labelOffsetX - camX);
            int textY = labelY + (labelOffsetY - camY);
            int seconds = (endTime - elapsedMs) / 1000;
            GameEngine.graphics.setColor(65280);
            // Remaining time as HH:MM:SS digits
            int[] digits = {seconds / 3600 / 10, seconds / 3600 % 10, seconds / 60 % 60 / 10, seconds / 60 % 60 % 10, seconds % 60 / 10,
                  seconds % 10};
            StringBuffer buffer = (new StringBuffer()).append((new StringBuffer()).append(digits[0]).append(digits[1]).append(":").append(digits[2]).append(digits[3]).append(":").append(digits[4]).append(digits[5]).toString());
            GameEngine.fonts[1].setPalette(4);
            GameEngine.fonts[1].drawString(GameEngine.graphics, buffer.toString(), textX, textY, 3);
         }
      }

   }

   /**
    * Only ids above 500 draw anything here: lot frame 1 over the building when table column 33 is
    * 1.
    */
   private void drawExtras() {
      if(this.buildingId > 500) {
         switch(CityBoard.verticalIndexAt(this.typeIndex, 33)) {
         case 1:
            drawFrameAt(CityBoard.lotFrames, 1, this.posX, this.posY);
            break;
         default:
            break;
         }
      }
   }

   /**
    * Draws the placement preview for modes 1 and 4. actionButton goes first in layer 13 with alpha
    * 50 under halfScale, otherwise in layer 12. The body then goes in a second layer, chosen by
    * halfLayer. Roads in halfScale fall back to layer 12, because halfLayer is false for id 300.
    */
   private void refreshDisplay() {
      boolean halfLayer;
      if(GameEngine.halfScale && this.buildingId != 300) {
         halfLayer = true;
      } else {
         halfLayer = false;
      }

      if(GameEngine.halfScale) {
         GameEngine.beginLayer(13);
         GameEngine.setLayerAlpha(50);
         GameEngine.layerParams[13][2] = 127;
      } else {
         GameEngine.beginLayer(12);
         GameEngine.layerParams[12][1] = 127;
         if(this.actionButton.pendingAnimation != -1) {
            this.actionButton.pendingAnimation = -1;
         }
      }

      this.actionButton.render();
      if(GameEngine.halfScale) {
         GameEngine.endLayer(13, true);
      } else {
         GameEngine.endLayer(12, false);
      }

      if(halfLayer) {
         GameEngine.beginLayer(13);
         GameEngine.setLayerAlpha(50);
         GameEngine.layerParams[13][2] = 127;
      } else {
         GameEngine.beginLayer(12);
         GameEngine.layerParams[12][1] = 127;
      }

      // Roads draw from roadMask, and after lot modes the lot extras replace the building frame;
      // all other buildings draw their sheet frame.
      switch(this.buildingId) {
      case 300:
         if(!this.hasAnimation) {
            int mask = this.roadMask;
            int x = this.posX;
            int y = this.posY;
            Sprite2 frames = this.sheet;
            if(GameEngine.halfScale) {
               frames = CityBoard.smallRoadFrames;
            }

            // Road: base tile, then one piece per neighbour bit of the mask
            drawSprite(frames, 0, x, y, 0, false);
            // Each of bits 0 to 7 draws its plain piece, frames 1 to 8, when the bit is clear.
            // When the bit is set together with its paired bit, the joint pieces 9 to 24 are drawn
            // only if the matching corner bit (18 to 21) is set, and nothing otherwise. When set
            // alone it falls back to the plain piece. For example, bits 0, 1 and 18 set give frame
            // 9 for bit 0 and frame 10 for bit 1.
            if(!isBitSet(mask, 0)) {
               drawSprite(frames, 1, x, y, 0, false);
            } else if(isBitSet(mask, 0) && isBitSet(mask, 1) || isBitSet(mask, 0) && isBitSet(mask, 4)) {
               if(isBitSet(mask, 18)) {
                  if(isBitSet(mask, 1)) {
                     drawSprite(frames, 9, x, y, 0, false);
                  } else {
                     drawSprite(frames, 17, x, y, 0, false);
                  }
               }
            } else {
               drawSprite(frames, 1, x, y, 0, false);
            }

            if(!isBitSet(mask, 1)) {
               drawSprite(frames, 2, x, y, 0, false);
            } else if(isBitSet(mask, 0) && isBitSet(mask, 1) || isBitSet(mask, 1) && isBitSet(mask, 6)) {
               if(isBitSet(mask, 18)) {
                  if(isBitSet(mask, 0)) {
                     drawSprite(frames, 10, x, y, 0, false);
                  } else {
                     drawSprite(frames, 18, x, y, 0, false);
                  }
               }
            } else {
               drawSprite(frames, 2, x, y, 0, false);
            }

            if(!isBitSet(mask, 2)) {
               drawSprite(frames, 3, x, y, 0, false);
            } else if(isBitSet(mask, 2) && isBitSet(mask, 3) || isBitSet(mask, 2) && isBitSet(mask, 5)) {
               if(isBitSet(mask, 19)) {
                  if(isBitSet(mask, 3)) {
                     drawSprite(frames, 11, x, y, 0, false);
                  } else {
                     drawSprite(frames, 19, x, y, 0, false);
                  }
               }
            } else {
               drawSprite(frames, 3, x, y, 0, false);
            }

            if(!isBitSet(mask, 3)) {
               drawSprite(frames, 4, x, y, 0, false);
            } else if(isBitSet(mask, 2) && isBitSet(mask, 3) || isBitSet(mask, 3) && isBitSet(mask, 7)) {
               if(isBitSet(mask, 19)) {
                  if(isBitSet(mask, 2)) {
                     drawSprite(frames, 12, x, y, 0, false);
                  } else {
                     drawSprite(frames, 20, x, y, 0, false);
                  }
               }
            } else {
               drawSprite(frames, 4, x, y, 0, false);
            }

            if(!isBitSet(mask, 4)) {
               drawSprite(frames, 5, x, y, 0, false);
            } else if(isBitSet(mask, 5) && isBitSet(mask, 4) || isBitSet(mask, 4) && isBitSet(mask, 0)) {
               if(isBitSet(mask, 20)) {
                  if(isBitSet(mask, 5)) {
                     drawSprite(frames, 13, x, y, 0, false);
                  } else {
                     drawSprite(frames, 21, x, y, 0, false);
                  }
               }
            } else {
               drawSprite(frames, 5, x, y, 0, false);
            }

            if(!isBitSet(mask, 5)) {
               drawSprite(frames, 6, x, y, 0, false);
            } else if(isBitSet(mask, 5) && isBitSet(mask, 4) || isBitSet(mask, 5) && isBitSet(mask, 2)) {
               if(isBitSet(mask, 20)) {
                  if(isBitSet(mask, 4)) {
                     drawSprite(frames, 14, x, y, 0, false);
                  } else {
                     drawSprite(frames, 22, x, y, 0, false);
                  }
               }
            } else {
               drawSprite(frames, 6, x, y, 0, false);
            }

            if(!isBitSet(mask, 6)) {
               drawSprite(frames, 7, x, y, 0, false);
            } else if(isBitSet(mask, 7) && isBitSet(mask, 6) || isBitSet(mask, 6) && isBitSet(mask, 1)) {
               if(isBitSet(mask, 21)) {
                  if(isBitSet(mask, 7)) {
                     drawSprite(frames, 15, x, y, 0, false);
                  } else {
                     drawSprite(frames, 23, x, y, 0, false);
                  }
               }
            } else {
               drawSprite(frames, 7, x, y, 0, false);
            }

            if(!isBitSet(mask, 7)) {
               drawSprite(frames, 8, x, y, 0, false);
            } else if(isBitSet(mask, 7) && isBitSet(mask, 6) || isBitSet(mask, 7) && isBitSet(mask, 3)) {
               if(isBitSet(mask, 21)) {
                  if(isBitSet(mask, 6)) {
                     drawSprite(frames, 16, x, y, 0, false);
                  } else {
                     drawSprite(frames, 24, x, y, 0, false);
                  }
               }
            } else {
               drawSprite(frames, 8, x, y, 0, false);
            }

            // Bits 16 and 17 each add one piece, and bits 22 to 25 each add a pair of pieces.
            if(isBitSet(mask, 16)) {
               drawSprite(frames, 30, x, y, 0, false);
            }

            if(isBitSet(mask, 17)) {
               drawSprite(frames, 29, x, y, 0, false);
            }

            if(isBitSet(mask, 23)) {
               drawSprite(frames, 25, x, y, 0, false);
               drawSprite(frames, 32, x, y, 0, false);
            }

            if(isBitSet(mask, 22)) {
               drawSprite(frames, 26, x, y, 0, false);
               drawSprite(frames, 31, x, y, 0, false);
            }

            if(isBitSet(mask, 24)) {
               drawSprite(frames, 28, x, y, 0, false);
               drawSprite(frames, 33, x, y, 0, false);
            }

            if(isBitSet(mask, 25)) {
               drawSprite(frames, 27, x, y, 0, false);
               drawSprite(frames, 34, x, y, 0, false);
            }
         }
         break;
      default:
         // After lot modes 9 or 10, or when mode 17 was entered from 9, the preview shows the lot
         // extras instead of the sheet frame.
         if(this.previousMode == 9 || this.previousMode == 10 || this.previousMode == 17 && this.resumeMode == 9) {
            this.drawExtras();
            break;
         }

         drawFrameAt(this.sheet, this.frameId, this.posX, this.posY);
         break;
      }

      if(halfLayer) {
         GameEngine.endLayer(13, true);
      } else {
         GameEngine.endLayer(12, false);
      }
   }

   /**
    * Draws upgradeLevel + 1 stars centred above the footprint, 10 pixels apart, starting 10 pixels
    * right of the computed start. For example, size 2 and level 1 give an offset of 48 - 10 - 10 =
    * 28, so stars fall at x + 38 and x + 48 before the camera shift. A running effect animation is
    * drawn at the start point before halfScale halves it.
    */
   private void drawStars() {
      int x = this.posX;
      int y = this.posY;
      int size = this.size;
      int offsetX = size * 48 / 2 - (this.upgradeLevel + 1) * 10 / 2 - 10;
      int offsetY = size * 24 / 2 - this.getSpriteHeight() + 40;
      int starX = x + offsetX;
      int starY = y + offsetY;
      if(this.buildingId == 15) {
      }

      if(!this.effectSprite.isFinished()) {
         this.positionChild(this.effectSprite, starX, starY);
         if(this.effectSprite.pendingAnimation != -1) {
            this.effectSprite.pendingAnimation = -1;
         }

         this.effectSprite.render();
      }

      int cameraX = GameEngine.cameraX;
      int cameraY = GameEngine.cameraY;
      if(GameEngine.halfScale) {
         starX /= 2;
         starY /= 2;
      }

      for(int star = 0; star < this.upgradeLevel + 1; ++star) {
         starX += 10;
         this.effectSprite.spriteSheet.paintFrame(GameEngine.graphics, 30, starX - cameraX, starY - cameraY, 0, 0, 0);
      }
   }

   /**
    * Only the first call of a display period records the start, so repeated calls do not extend
    * the 3-second message. setMode clears messageShown on every change, so each new mode can start
    * its own message.
    */
   private void markMessageStart() {
      if(!this.messageShown) {
         this.messageShown = true;
         this.messageStart = (int)(GameEngine.currentTime / 1000L);
      }

   }

   /**
    * Uses the animated sprite's first frame in ghostMode, otherwise the sheet's; the one in use
    * must already be loaded by loadImages.
    */
   private int getSpriteHeight() {
      return this.ghostMode ? this.parent.spriteSheet.getFrameHeight(0) : this.sheet.getFrameHeight(0);
   }

   /**
    * Edges are inclusive and the rectangle is given by its corners, unlike inRect.
    */
   private static boolean inBounds(int px, int py, int left, int top, int right, int bottom) {
      return px >= left && px <= right && py >= top && py <= bottom;
   }

   /**
    * In restricted board mode only the allowed building id gets a button. The button sits at the
    * footprint's top centre above the sprite, plus the id's vertical offset, halved in halfScale.
    * An invisible or disabled building shows statusIcon animation 12 or 14 instead. Only the
    * enabled branch sets buttonShown, so taps register only on the real button.
    */
   private void drawActionButton(int x, int y, int tiles) {
      if(!this.board.restrictedMode || this.board.allowedBuildingId == this.buildingId) {
         int buttonX = x + tiles * 48 / 2;
         int top = tiles * 24 / 2 + y - this.getSpriteHeight();
         int yOffset = this.getYOffset();
         int buttonY = (GameEngine.halfScale ? yOffset >> 1 : yOffset) + top;
         if(!this.visible) {
            if(this.statusIcon.animIndex != 12) {
               this.statusIcon.setAnimation(12, -1);
            }

            this.statusIcon.update(GameEngine.frameDelta);
            this.positionChild(this.statusIcon, buttonX, buttonY);
            this.statusIcon.render();
         } else if(!this.enabled) {
            if(this.statusIcon.animIndex != 14) {
               this.statusIcon.setAnimation(14, -1);
            }

            this.statusIcon.update(GameEngine.frameDelta);
            this.positionChild(this.statusIcon, buttonX, buttonY);
            this.statusIcon.render();
         } else {
            this.positionChild(this.actionButton, buttonX, buttonY);
            if(this.actionButton.pendingAnimation != -1) {
               this.actionButton.pendingAnimation = -1;
            }

            this.buttonShown = true;
            this.actionButton.render();
         }
      }

   }

   /**
    * Per-id vertical lift for ids 600 to 604, added wherever button, bar, alert or text positions
    * are computed; for example id 600 gives 50 and unlisted ids give 0.
    */
   private int getYOffset() {
      switch(this.buildingId) {
      case 600:
         return 50;
      case 601:
         return 0;
      case 602:
         return 0;
      case 603:
         return 20;
      case 604:
         return 50;
      default:
         return 0;
      }
   }

   /**
    * Does nothing when ghostMode already matches, so nextToggleTime is only moved on a real flip.
    * A flip schedules the next one 5000 ms plus GameEngine.random(0, 2000) ms later and sets state
    * 3 for animated or 2 for static.
    */
   private void setHighlighted(boolean animating) {
      if(this.ghostMode != animating) {
         this.ghostMode = animating;
         this.nextToggleTime = GameEngine.currentTime + 5000L + GameEngine.random(0, 2000);
         if(animating) {
            this.setState(3);
         } else {
            this.setState(2);
         }
      }

   }

   /**
    * Command 1 shows the collect hint dialog at most once, since it clears the flag, and starts
    * effect animation 15; command 2 starts 16; other values are ignored. paint keeps calling
    * drawStars until the effect finishes.
    */
   public final void handleCommand(int command) {
      switch(command) {
      case 1:
         if(CityBoard.showCollectHint) {
            DrawCommandRunner.showDialog(1, 13351);
            CityBoard.showCollectHint = false;
         }

         this.effectSprite.setAnimation(15, 5);
         break;
      case 2:
         this.effectSprite.setAnimation(16, 5);
         break;
      default:
         break;
      }
   }

   /**
    * Hits only an alert drawn by the last paint with a current animation. The rectangle is the
    * frame rectangle at the sprite's draw position shifted by the current frame's offsets, and it
    * is read as left, top, right, bottom. Touch coordinates are halved in halfScale to match.
    */
   public final boolean alertContains(int x, int y) {
      boolean hit;
      if(!this.alertShown) {
         hit = false;
      } else {
         if(GameEngine.halfScale) {
            x /= 2;
            y /= 2;
         }

         int animation = this.alertSprite.animIndex;
         if(animation == -1) {
            hit = false;
         } else {
            int frame = this.alertSprite.frameIndex;
            int module = this.alertSprite.getFirstWidth();
            int[] rect = new int[4];
            this.alertSprite.spriteSheet.getFrameRect(rect, module, this.alertSprite.drawX, this.alertSprite.drawY);
            int offsetX = this.alertSprite.spriteSheet.getOffsetX(animation, frame);
            int offsetY = this.alertSprite.spriteSheet.getOffsetY(animation, frame);
            rect[0] += offsetX;
            rect[1] += offsetY;
            rect[2] += offsetX;
            rect[3] = offsetY + rect[3];
            hit = inBounds(x, y, rect[0], rect[1], rect[2], rect[3]);
         }
      }

      return hit;
   }

   /**
    * The reward array from GameEngine.getRewards is read by position: 0 goes to addCoins, 1 to
    * addExperience, 2 to addResource, and 3, only when full is set and the array has it, to
    * addGems. Zero or negative entries are skipped.
    */
   void applyReward(boolean full, int code) {
      int[] rewards = GameEngine.getRewards(full, code);
      if(rewards[0] > 0) {
         GameEngine.addCoins(rewards[0], this);
      }

      if(rewards[1] > 0) {
         GameEngine.addExperience(rewards[1], this);
      }

      if(rewards[2] > 0) {
         GameEngine.addResource(rewards[2], this);
      }

      if(true == full && rewards.length > 3 && rewards[3] > 0) {
         GameEngine.addGems(rewards[3], this);
      }

   }

   /**
    * Needs a button or progress bar drawn by the last paint. For the button, the current animation
    * frame's offsets shift the rectangle. For a bar alone, module 0 at actionButton's draw
    * position is used with no offset.
    */
   public final boolean buttonContains(int x, int y) {
      boolean hit = false;
      if(!this.inactive && (this.buttonShown || this.progressShown)) {
         if(GameEngine.halfScale) {
            x /= 2;
            y /= 2;
         }

         int module;
         int offsetX;
         int offsetY;
         if(this.buttonShown) {
            module = this.actionButton.getFirstWidth();
            int animation = this.actionButton.animIndex;
            int frame = this.actionButton.frameIndex;
            offsetX = this.actionButton.spriteSheet.getOffsetX(animation, frame);
            offsetY = this.actionButton.spriteSheet.getOffsetY(animation, frame);
         } else {
            module = 0;
            offsetY = 0;
            offsetX = 0;
         }

         int[] rect = new int[4];
         this.actionButton.spriteSheet.getFrameRect(rect, module, this.actionButton.drawX, this.actionButton.drawY);
         rect[0] += offsetX;
         rect[1] += offsetY;
         rect[2] += offsetX;
         rect[3] += offsetY;
         hit = inBounds(x, y, rect[0], rect[1], rect[2], rect[3]);
      }

      return hit;
   }

   /**
    * The loop runs once except in mode 19, which arms a fresh full-length timer and goes round
    * again as mode 7. Asking for 17 while already in 17 does nothing at all. Each pass stores the
    * old mode in previousMode and clears the message flag. Some modes call setMode again, so
    * previousMode can end up as the intermediate mode; for example, mode 6 for category 0 ends in
    * 15 with previousMode 6.
    */
   public final void setMode(int mode) {
      while(this.mode != 17 || mode != 17) {
         this.previousMode = this.mode;
         this.mode = mode;
         this.messageShown = false;
         switch(mode) {
         case 1:
            this.buildProgress = 0;
            // The preview button animation depends on size; for example size 3 gives animation 8.
            this.actionButton.setAnimation(this.size + 6 - 1, -1);
            this.setState(4);
            break;
         case 2:
            this.markMessageStart();
            // Cell type 4 is the same value getTurnCost gives for mode 2.
            this.board.markFootprint(this.posX, this.posY, 4, this.slotIndex, this.size);
            this.setState(2);
            break;
         case 3:
            switch(this.category) {
            // Category 6 sets its button and then falls through to start the message like
            // categories 0, 1, 2 and 4.
            case 6:
               this.actionButton.setAnimation(11, -1);
            case 0:
            case 1:
            case 2:
            case 4:
               this.markMessageStart();
               break;
            default:
               break;
            }

            if(this.hasAnimation && this.parent != null) {
               this.parent.setAnimation(0, -1);
            }

            this.applyStateAnimation();
            this.board.markFootprint(this.posX, this.posY, this.getTurnCost(), this.slotIndex, this.size);
            break;
         case 4:
            this.actionButton.setAnimation(this.size + 6 - 1, -1);
            this.setState(4);
            break;
         case 6:
            // Starts a production cycle, then moves on by category: 0 to 15, 1 to 16, 2, 3, 5 and
            // 6 to 3, and 4 by table column 9 (4 to 15, 5 to 16, 6 to 3, other values stay in 6).
            // The footprint is then marked again with the cell type of the mode actually reached.
            this.timerStart = GameEngine.currentTime;
            this.elapsed = 0;
            this.duration = this.calcDurationMs();
            switch(this.category) {
            case 0:
               this.setMode(15);
               break;
            case 1:
               this.setMode(16);
               break;
            case 2:
            case 6:
               this.setMode(3);
               this.board.markFootprint(this.posX, this.posY, this.getTurnCost(), this.slotIndex, this.size);
               break;
            case 3:
            case 5:
               this.setMode(3);
               this.board.markFootprint(this.posX, this.posY, this.getTurnCost(), this.slotIndex, this.size);
               break;
            case 4:
               switch(CityBoard.verticalIndexAt(this.typeIndex, 9)) {
               case 4:
                  this.setMode(15);
                  break;
               case 5:
                  this.setMode(16);
                  break;
               case 6:
                  this.setMode(3);
                  break;
               default:
                  break;
               }
               break;
            default:
               break;
            }

            this.applyStateAnimation();
            this.board.markFootprint(this.posX, this.posY, this.getTurnCost(), this.slotIndex, this.size);
            break;
         case 7:
            // Modes 7 and 8 mark the footprint with cell type 6, as getTurnCost does for them.
            this.board.markFootprint(this.posX, this.posY, 6, this.slotIndex, this.size);
            break;
         case 8:
            this.board.markFootprint(this.posX, this.posY, 6, this.slotIndex, this.size);
            this.actionButton.setAnimation(3, -1);
            this.timerStart = GameEngine.currentTime;
            // Frame 1 of the sheet is shown while clearing waits out clearDelay.
            this.frameId = 1;
            this.elapsed = 0;
            this.applyStateAnimation();
            this.renderFrame();
            break;
         case 9:
            this.actionButton.setAnimation(4, -1);
            this.applyStateAnimation();
            this.renderFrame();
            break;
         case 10:
            this.timerStart = GameEngine.currentTime;
            this.elapsed = 0;
            this.markMessageStart();
            break;
         case 11:
            this.timerStart = GameEngine.currentTime;
            this.elapsed = 0;
            this.markMessageStart();
            this.applyStateAnimation();
            break;
         case 13:
            switch(this.category) {
            case 0:
            case 1:
            case 2:
            case 4:
               this.actionButton.setAnimation(1, -1);
               break;
            case 6:
               this.actionButton.setAnimation(10, -1);
               break;
            default:
               break;
            }

            if(this.hasAnimation && this.parent != null) {
               this.parent.setAnimation(0, -1);
            }
            break;
         case 14:
            this.timerStart = GameEngine.currentTime;
            this.elapsed = 0;
            // Mode 14 is a fixed one-second collecting step; onExit pays out when elapsed passes
            // it.
            this.duration = 1000;
            this.markMessageStart();
            if(this.hasAnimation && this.parent != null) {
               this.parent.setAnimation(0, -1);
            }
            break;
         case 15:
            this.actionButton.setAnimation(0, -1);
            break;
         case 16:
            this.actionButton.setAnimation(2, -1);
            break;
         case 17:
            // Entering 17 saves the mode to return to, except from mode 4, where the value
            // requestCancel stored is kept.
            if(this.previousMode != 4) {
               this.resumeMode = this.previousMode;
            }

            this.actionButton.setAnimation(13, -1);
            this.renderFrame();
            this.applyStateAnimation();
            break;
         case 19:
            this.timerStart = GameEngine.currentTime;
            this.duration = this.calcDurationMs();
            this.elapsed = 0;
            // Restart as mode 7 with the fresh timer
            mode = 7;
            continue;
         case 100:
            this.setState(0);
            break;
         default:
            break;
         }

         break;
      }

   }

   /**
    * In friend mode mode 17 is entered only if tryConsume with action 7 succeeds, after reward
    * code 7 is paid. Otherwise the current mode is kept as resumeMode. That only matters from mode
    * 4, because setMode would store previousMode itself for any other mode.
    */
   public final void requestCancel() {
      if(this.mode != 17) {
         if(GameEngine.friendMode) {
            if(this.tryConsume(1, 7)) {
               this.applyReward(true, 7);
               this.setMode(17);
            }
         } else {
            this.resumeMode = this.mode;
            this.setMode(17);
         }
      }

   }

   /**
    * Road gets state 1, which makes onEnter draw road pieces; other buildings get 3 when animated
    * and 2 when static.
    */
   public final void applyStateAnimation() {
      if(this.buildingId == 300) {
         this.stateCode = 1;
      } else if(this.ghostMode) {
         this.stateCode = 3;
      } else {
         this.stateCode = 2;
      }

      this.setState(this.stateCode);
   }

   /**
    * Animated buildings get a sprite whose renderer becomes sheet; the lot (500) keeps the
    * shared lot frames.
    */
   final void loadImages() {
      // Cached loading is the default. A static building outside road, lot and categories 0 and 5,
      // whose frames are not cached yet, is loaded uncached when free memory is under 3,000,000
      // bytes. Animated types take sheet from their sprite, and the lot keeps the shared frames.
      if(this.buildingId != 500) {
         System.currentTimeMillis();
         this.cacheMode = 1;
         if(this.hasAnimation) {
            this.parent = GameEngine.loadAnimatedSprite(this.spriteId, this.cacheMode);
            this.sheet = this.parent.spriteSheet;
         } else if(this.buildingId != 300 && this.category != 5 && this.category != 0) {
            if(!GameEngine.isFramesCached(this.spriteId)) {
               long freeMemory = Runtime.getRuntime().freeMemory();
               if(freeMemory < 3000000L) {
                  this.cacheMode = 0;
                  (new StringBuffer("NO cache freemem:")).append(freeMemory / 1000L).append("kb");
                  if(++lowMemoryCount == 3) {
                     long freeMemoryAfter = Runtime.getRuntime().freeMemory();
                     (new StringBuffer("GC :")).append(freeMemoryAfter / 1000L).append("kb");
                     lowMemoryCount = 0;
                  }
               }
            }

            this.sheet = GameEngine.loadFrames(this.spriteId, this.cacheMode);
         } else {
            this.sheet = GameEngine.loadFrames(this.spriteId, this.cacheMode);
         }
      }

      if(this.category != 5 && this.constructionFx == null) {
         this.constructionFx = GameEngine.loadSprite(163);
      }

   }

   /**
    * Picks the frame passed to drawSpriteAt: the scaffold frame (size - 2) * 5 + buildProgress in
    * mode 2, lot frame 1 in modes 9 and 10 and in mode 17 resuming 9, and the sheet frame
    * otherwise. For example, size 3 with progress 2 draws scaffold frame 7.
    */
   @Override
   public final void draw() {
      switch(this.mode) {
      case 2:
         drawSpriteAt(CityBoard.constructionFrames, (this.size - 2) * 5 + this.buildProgress, this.posX, this.posY);
         return;
      case 9:
         drawSpriteAt(CityBoard.lotFrames, 1, this.posX, this.posY);
         return;
      case 10:
         drawSpriteAt(CityBoard.lotFrames, 1, this.posX, this.posY);
         return;
      case 17:
         if(this.resumeMode == 9) {
            drawSpriteAt(CityBoard.lotFrames, 1, this.posX, this.posY);
            return;
         }

         drawSpriteAt(this.sheet, this.frameId, this.posX, this.posY);
         return;
      default:
         drawSpriteAt(this.sheet, this.frameId, this.posX, this.posY);
      }
   }

   /**
    * Draws the overlays once frames are loaded, skipping buildings in state 1 or with a negative
    * frameId. Both shown flags are reset first, so the hit tests only see what this pass drew.
    * Each mode then chooses a button or progress bar, followed by the alert, stars, the mode
    * message and the bonus label, in that order.
    */
   final void paint() {
      if(this.sheet != null || this.parent != null) {
         this.buttonShown = false;
         this.progressShown = false;
         if(this.frameId >= 0 && this.state != 1) {
            switch(this.mode) {
            case 2: {
               int y = this.posY;
               int centerX = this.posX + this.size * 48 / 2;
               // The effect rises 12 pixels for each step built; once it finishes, the
               // construction message is hidden.
               this.positionChild(this.constructionFx, centerX, y - 24 - this.buildProgress * 12);
               if(!this.constructionFx.isFinished()) {
                  this.constructionFx.render();
               } else {
                  this.messageShown = false;
               }

               int labelX = this.posX - GameEngine.cameraX + this.size * 48 / 2;
               int labelY = this.posY - GameEngine.cameraY - 24 + 40;
               if(GameEngine.halfScale) {
                  labelX = this.posX / 2 - GameEngine.cameraX + this.size * 48 / 4;
                  labelY = this.posY / 2 - GameEngine.cameraY + 8;
               }

               // The font palette is saved and restored, so the "progress/steps" label does not
               // change the palette for later text.
               int palette = GameEngine.fonts[2].palette;
               GameEngine.fonts[2].setPalette(0);
               GameEngine.fonts[2].drawString(GameEngine.graphics, (new StringBuffer()).append(this.buildProgress).append("/").append(this.buildSteps).toString(), labelX, labelY, 33);
               GameEngine.fonts[2].setPalette(palette);
               break;
            }
            case 3:
               // An unclaimed category 6 building shows its button 60 pixels lower (120 in
               // halfScale) together with its progress bar.
               if(!this.claimed && this.category == 6) {
                  int x = this.posX;
                  int y = this.posY;
                  this.drawActionButton(x, (GameEngine.halfScale ? 120 : 60) + y, this.size);
                  this.drawProgressBar(this.posX, this.posY, this.size, this.elapsed, this.duration);
                  break;
               }

               // Running buildings show a bar, except category 3 and the lot; an invisible or
               // disabled one shows the status icon through drawActionButton instead.
               if(this.visible && this.enabled) {
                  if(this.category != 3 && this.buildingId != 500) {
                     this.drawProgressBar(this.posX, this.posY, this.size, this.elapsed, this.duration);
                  }
                  break;
               }

               this.drawActionButton(this.posX, this.posY, this.size);
               break;
            case 7:
               this.drawProgressBar(this.posX, this.posY, this.size, this.elapsed, this.duration);
               break;
            case 8:
               this.drawActionButton(this.posX, this.posY, this.size);
               break;
            case 9:
               this.drawActionButton(this.posX, this.posY, this.size);
               break;
            case 10:
               // Modes 10, 11 and 14 use fixed totals that match the 5000 ms and 1000 ms limits
               // onExit checks.
               this.drawProgressBar(this.posX, this.posY, this.size, this.elapsed, 5000);
               break;
            case 11:
               this.drawProgressBar(this.posX, this.posY, this.size, this.elapsed, 1000);
               break;
            case 13:
               this.drawActionButton(this.posX, this.posY, this.size);
               break;
            case 14:
               this.drawProgressBar(this.posX, this.posY, this.size, this.elapsed, 1000);
               break;
            case 15:
               this.drawActionButton(this.posX, this.posY, this.size);
               break;
            case 16:
               this.drawActionButton(this.posX, this.posY, this.size);
               break;
            case 17:
               this.drawActionButton(this.posX, this.posY, this.size);
               break;
            default:
               break;
            }

            // The alert is drawn only after its delay, outside the preview mode, and for an
            // enabled, visible building; when its animation ends, both alert flags are cleared.
            if(this.alertVisible && this.alertDelay == 0 && this.mode != 4 && this.enabled && this.visible) {
               this.alertShown = true;
               int x = this.posX;
               int y = this.posY;
               int size = this.size;
               if(this.alertSprite == null) {
                  this.alertSprite = GameEngine.loadSprite(167);
               }

               int alertX = x + size * 48 / 2;
               int alertY = y + size * 24 / 2 - this.getSpriteHeight() - 40 + this.getYOffset();
               this.positionChild(this.alertSprite, alertX, alertY);
               this.alertSprite.render();
               if(this.alertSprite.isFinished()) {
                  this.alertPending = false;
                  this.alertVisible = false;
               }
            } else {
               this.alertShown = false;
            }

            // Stars appear outside friend mode while DrawCommandRunner.animating is set, for
            // upgradable buildings away from screen 10 and outside modes 1, 2 and 4. A running
            // effect animation forces them on in any case.
            if(!GameEngine.friendMode && DrawCommandRunner.animating && this.upgradable && GameEngine.screenId != 10 && this.mode != 1 && this.mode != 4 && this.mode != 2 || !this.effectSprite.isFinished()) {
               this.drawStars();
            }

            message: {
               if(this.messageShown) {
                  int x = this.posX;
                  int y = this.posY;
                  int cameraX = GameEngine.cameraX;
                  int cameraY = GameEngine.cameraY;
                  String text = null;
                  switch(this.mode) {
                  case 2:
                     text = GameEngine.getString(13364);
                     break;
                  case 3:
                     // Mode 3 shows text only when a bar was drawn and the category is not 2 or 6.
                     // String 13366 is used for category 0 or a table column 9 value of 4, and
                     // 13365 otherwise; all other cases leave the labeled block without drawing.
                     if(this.progressShown && this.category != 2 && this.category != 6) {
                        if(this.category != 0 && CityBoard.verticalIndexAt(this.typeIndex, 9) != 4) {
                           text = GameEngine.getString(13365);
                           break;
                        }

                        text = GameEngine.getString(13366);
                        break;
                     }
                     break message;
                  case 10:
                     text = GameEngine.getString(13367);
                     break;
                  case 11:
                     text = GameEngine.getString(13363);
                     break;
                  case 14:
                     text = GameEngine.getString(13363);
                     break;
                  default:
                     break;
                  }

                  if(text != null) {
                     int offsetX = this.size * 48 / 2;
                     int offsetY = this.size * 24 / 2 - this.getSpriteHeight();
                     int baseY = y + this.getYOffset();
                     if(GameEngine.halfScale) {
                        x /= 2;
                        baseY /= 2;
                        offsetX /= 2;
                        offsetY /= 2;
                     }

                     int textX = x + (offsetX - cameraX);
                     int textY = baseY - 15 + (offsetY - cameraY);
                     // The text sits 15 pixels above the bar position; screen profile 15 lifts it
                     // 2 more.
                     int adjustedY = GameEngine.screenProfile == 15 ? textY - 2 : textY;
                     GameEngine.graphics.setColor(65280);
                     GameEngine.fonts[2].setPalette(1);
                     GameEngine.fonts[2].drawString(GameEngine.graphics, text, textX, adjustedY, 33);
                  }
               }
            }

            if(this.showBonus) {
               int x = this.posX;
               int y = this.posY;
               int cameraX = GameEngine.cameraX;
               int cameraY = GameEngine.cameraY;
               int offsetX = this.size * 48 / 2;
               int offsetY = this.size * 24 / 2 - this.getSpriteHeight() + 40;
               if(GameEngine.halfScale) {
                  x /= 2;
                  y /= 2;
                  offsetX /= 2;
                  offsetY /= 2;
               }

               int textX = x + (offsetX - cameraX);
               int textY = y + (offsetY - cameraY);
               // For example, bonusPercent 10 and extraBonusPercent 5 show "+15%".
               StringBuffer buffer = (new StringBuffer()).append((new StringBuffer("+")).append(this.bonusPercent + this.extraBonusPercent).append("%").toString());
               GameEngine.fonts[2].setPalette(0);
               GameEngine.fonts[2].drawString(GameEngine.graphics, buffer.toString(), textX, textY, 33);
            }
         }
      }

   }

   /**
    * Starts the countdown only if the last paint drew a progress bar and no countdown is running;
    * onExit ends it after more than 4 seconds.
    */
   public final void markFlashing() {
      if(this.progressShown && !this.flashing) {
         this.flashing = true;
         this.flashStart = (int)(GameEngine.currentTime / 1000L);
         this.markMessageStart();
      }

   }

   @Override
   final void updateDepth() {
      // Sort key posY * 1024 + posX; for example posY 100 and posX 40 give 102440. Preview modes 1
      // and 4 add 1048576, so a preview sorts above placed buildings with the same position.
      this.depthKey = (this.posY << 10) + this.posX;
      if(this.mode == 1 || this.mode == 4) {
         this.depthKey += 1048576;
      }

   }

   /**
    * Returns the cell type that setMode and advanceProgress pass to board.markFootprint.
    * Construction gives 4, placed buildings mostly 3, road 300 gives 1, lot 500 gives 2, other
    * category 5 buildings and clearing modes give 6. Modes with no case, such as 4, 6 and 17, give
    * -1 without updating cellType.
    */
   public final int getTurnCost() {
      switch(this.mode) {
      case 1:
         break;
      case 2:
         this.cellType = 4;
         break;
      case 3:
         switch(this.category) {
         case 0:
         case 1:
         case 2:
         case 4:
         case 6:
            this.cellType = 3;
            break;
         case 3:
            switch(this.buildingId) {
            case 300:
               this.cellType = 1;
               break;
            default:
               this.cellType = 3;
               break;
            }
            break;
         case 5:
            switch(this.buildingId) {
            case 500:
               this.cellType = 2;
               break;
            default:
               this.cellType = 6;
               break;
            }
            break;
         default:
            this.cellType = 3;
            break;
         }
         break;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 19:
         this.cellType = 6;
         break;
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
         this.cellType = 3;
         break;
      default:
         return -1;
      }

      return this.cellType;
   }

   /**
    * Reward code for applyReward. finishAction reads it after changing the mode, so it reflects
    * the new mode: for example tapping in mode 9 moves to 8 and yields code 4, while mode 13 moves
    * to 14 and yields 0.
    */
   public final int getStateCode() {
      int code = 0;
      switch(this.mode) {
      case 2:
         code = 3;
         break;
      case 8:
         code = 4;
         break;
      case 9:
         code = 5;
         break;
      case 13:
         code = 2;
         break;
      case 15:
         code = 1;
         break;
      case 16:
         code = 1;
         break;
      case 17:
         code = 6;
         break;
      default:
         break;
      }

      return code;
   }

   @Override
   final void onEnter() {
      // State 1, set only for road, draws the road pieces from roadMask exactly as refreshDisplay
      // does. Any other state draws the body for the current mode. A negative frameId draws
      // nothing.
      if(this.frameId >= 0) {
         if(this.state == 1) {
            boolean lowDetail = GameEngine.lowDetail;
            if(!this.hasAnimation) {
               int mask = this.roadMask;
               int x = this.posX;
               int y = this.posY;
               Sprite2 frames = this.sheet;
               if(GameEngine.halfScale) {
                  frames = CityBoard.smallRoadFrames;
               }

               // Road: base tile, then one piece per neighbour bit of the mask
               drawFrame(frames, 0, x, y, 0, false);
               if(!isBitSet(mask, 0)) {
                  drawFrame(frames, 1, x, y, 0, false);
               } else if(isBitSet(mask, 0) && isBitSet(mask, 1) || isBitSet(mask, 0) && isBitSet(mask, 4)) {
                  if(isBitSet(mask, 18)) {
                     if(isBitSet(mask, 1)) {
                        drawFrame(frames, 9, x, y, 0, false);
                     } else {
                        drawFrame(frames, 17, x, y, 0, false);
                     }
                  }
               } else {
                  drawFrame(frames, 1, x, y, 0, false);
               }

               if(!isBitSet(mask, 1)) {
                  drawFrame(frames, 2, x, y, 0, false);
               } else if(isBitSet(mask, 0) && isBitSet(mask, 1) || isBitSet(mask, 1) && isBitSet(mask, 6)) {
                  if(isBitSet(mask, 18)) {
                     if(isBitSet(mask, 0)) {
                        drawFrame(frames, 10, x, y, 0, false);
                     } else {
                        drawFrame(frames, 18, x, y, 0, false);
                     }
                  }
               } else {
                  drawFrame(frames, 2, x, y, 0, false);
               }

               if(!isBitSet(mask, 2)) {
                  drawFrame(frames, 3, x, y, 0, false);
               } else if(isBitSet(mask, 2) && isBitSet(mask, 3) || isBitSet(mask, 2) && isBitSet(mask, 5)) {
                  if(isBitSet(mask, 19)) {
                     if(isBitSet(mask, 3)) {
                        drawFrame(frames, 11, x, y, 0, false);
                     } else {
                        drawFrame(frames, 19, x, y, 0, false);
                     }
                  }
               } else {
                  drawFrame(frames, 3, x, y, 0, false);
               }

               if(!isBitSet(mask, 3)) {
                  drawFrame(frames, 4, x, y, 0, false);
               } else if(isBitSet(mask, 2) && isBitSet(mask, 3) || isBitSet(mask, 3) && isBitSet(mask, 7)) {
                  if(isBitSet(mask, 19)) {
                     if(isBitSet(mask, 2)) {
                        drawFrame(frames, 12, x, y, 0, false);
                     } else {
                        drawFrame(frames, 20, x, y, 0, false);
                     }
                  }
               } else {
                  drawFrame(frames, 4, x, y, 0, false);
               }

               if(!isBitSet(mask, 4)) {
                  drawFrame(frames, 5, x, y, 0, false);
               } else if(isBitSet(mask, 5) && isBitSet(mask, 4) || isBitSet(mask, 4) && isBitSet(mask, 0)) {
                  if(isBitSet(mask, 20)) {
                     if(isBitSet(mask, 5)) {
                        drawFrame(frames, 13, x, y, 0, false);
                     } else {
                        drawFrame(frames, 21, x, y, 0, false);
                     }
                  }
               } else {
                  drawFrame(frames, 5, x, y, 0, false);
               }

               if(!isBitSet(mask, 5)) {
                  drawFrame(frames, 6, x, y, 0, false);
               } else if(isBitSet(mask, 5) && isBitSet(mask, 4) || isBitSet(mask, 5) && isBitSet(mask, 2)) {
                  if(isBitSet(mask, 20)) {
                     if(isBitSet(mask, 4)) {
                        drawFrame(frames, 14, x, y, 0, false);
                     } else {
                        drawFrame(frames, 22, x, y, 0, false);
                     }
                  }
               } else {
                  drawFrame(frames, 6, x, y, 0, false);
               }

               if(!isBitSet(mask, 6)) {
                  drawFrame(frames, 7, x, y, 0, false);
               } else if(isBitSet(mask, 7) && isBitSet(mask, 6) || isBitSet(mask, 6) && isBitSet(mask, 1)) {
                  if(isBitSet(mask, 21)) {
                     if(isBitSet(mask, 7)) {
                        drawFrame(frames, 15, x, y, 0, false);
                     } else {
                        drawFrame(frames, 23, x, y, 0, false);
                     }
                  }
               } else {
                  drawFrame(frames, 7, x, y, 0, false);
               }

               if(!isBitSet(mask, 7)) {
                  drawFrame(frames, 8, x, y, 0, false);
               } else if(isBitSet(mask, 7) && isBitSet(mask, 6) || isBitSet(mask, 7) && isBitSet(mask, 3)) {
                  if(isBitSet(mask, 21)) {
                     if(isBitSet(mask, 6)) {
                        drawFrame(frames, 16, x, y, 0, false);
                     } else {
                        drawFrame(frames, 24, x, y, 0, false);
                     }
                  }
               } else {
                  drawFrame(frames, 8, x, y, 0, false);
               }

               if(isBitSet(mask, 16)) {
                  drawFrame(frames, 30, x, y, 0, false);
               }

               if(isBitSet(mask, 17)) {
                  drawFrame(frames, 29, x, y, 0, false);
               }

               if(isBitSet(mask, 23)) {
                  drawFrame(frames, 25, x, y, 0, false);
                  drawFrame(frames, 32, x, y, 0, false);
               }

               if(isBitSet(mask, 22)) {
                  drawFrame(frames, 26, x, y, 0, false);
                  drawFrame(frames, 31, x, y, 0, false);
               }

               if(isBitSet(mask, 24)) {
                  drawFrame(frames, 28, x, y, 0, false);
                  drawFrame(frames, 33, x, y, 0, false);
               }

               if(isBitSet(mask, 25)) {
                  drawFrame(frames, 27, x, y, 0, false);
                  drawFrame(frames, 34, x, y, 0, false);
               }
            }
         } else {
            // Modes 3, 13 and 14 render the animated sprite with highlight while ghostMode is set.
            // Lot modes draw the lot extras, previews go through refreshDisplay, and the remaining
            // listed modes draw the sheet frame. Modes with no case draw nothing.
            switch(this.mode) {
            case 1:
               this.refreshDisplay();
               break;
            case 2:
               drawFrameAt(CityBoard.constructionFrames, (this.size - 2) * 5 + this.buildProgress, this.posX, this.posY);
               break;
            case 3:
               if(this.ghostMode) {
                  if(this.parent != null) {
                     setHighlight(this.parent);
                     this.positionChild(this.parent, this.posX, this.posY);
                     this.parent.render();
                  }
                  break;
               }

               drawFrameAt(this.sheet, this.frameId, this.posX, this.posY);
               break;
            case 4:
               this.refreshDisplay();
               break;
            case 7:
               drawFrameAt(this.sheet, this.frameId, this.posX, this.posY);
               break;
            case 8:
               drawFrameAt(this.sheet, this.frameId, this.posX, this.posY);
               break;
            case 9:
            case 10:
               this.drawExtras();
               break;
            case 11:
               drawFrameAt(this.sheet, this.frameId, this.posX, this.posY);
               break;
            case 13:
               if(this.ghostMode) {
                  if(this.parent != null) {
                     setHighlight(this.parent);
                     this.positionChild(this.parent, this.posX, this.posY);
                     this.parent.render();
                  }
                  break;
               }

               drawFrameAt(this.sheet, this.frameId, this.posX, this.posY);
               break;
            case 14:
               if(this.ghostMode) {
                  if(this.parent != null) {
                     setHighlight(this.parent);
                     this.positionChild(this.parent, this.posX, this.posY);
                     this.parent.render();
                  }
                  break;
               }

               drawFrameAt(this.sheet, this.frameId, this.posX, this.posY);
               break;
            case 15:
               drawFrameAt(this.sheet, this.frameId, this.posX, this.posY);
               break;
            case 16:
               drawFrameAt(this.sheet, this.frameId, this.posX, this.posY);
               break;
            case 17:
               if(this.resumeMode == 9) {
                  this.drawExtras();
                  break;
               }

               drawFrameAt(this.sheet, this.frameId, this.posX, this.posY);
               break;
            case 18:
               drawFrameAt(this.sheet, this.frameId, this.posX, this.posY);
               break;
            default:
               break;
            }
         }

      }
   }

   @Override
   final void onExit() {
      // Elapsed time is measured from timerStart. Category 0 pauses when disabled and category 1
      // pauses unless visible and enabled; a pause pushes timerStart forward by frameDelta, so
      // elapsed stays frozen. Other categories always count.
      boolean toggle = true;
      switch(this.category) {
      case 0:
         if(!this.enabled) {
            this.timerStart += (long)GameEngine.frameDelta;
            break;
         }

         this.elapsed = (int)(GameEngine.currentTime - this.timerStart);
         break;
      case 1:
         if(this.visible && this.enabled) {
            this.elapsed = (int)(GameEngine.currentTime - this.timerStart);
            break;
         }

         this.timerStart += (long)GameEngine.frameDelta;
         break;
      default:
         this.elapsed = (int)(GameEngine.currentTime - this.timerStart);
         break;
      }

      if(this.flashing && GameEngine.currentTime / 1000L - (long)this.flashStart > 4L) {
         this.flashing = false;
      }

      if(this.messageShown && GameEngine.currentTime / 1000L - (long)this.messageStart > 3L) {
         this.messageShown = false;
      }

      if(this.alertVisible && this.alertDelay == 0 && this.mode != 4 && this.alertSprite != null) {
         this.alertSprite.update(GameEngine.frameDelta);
      }

      if(this.buttonShown && this.actionButton != null) {
         this.actionButton.update(GameEngine.frameDelta);
      }

      if(this.upgradable && !this.effectSprite.isFinished()) {
         this.effectSprite.update(GameEngine.frameDelta);
      }

      switch(this.mode) {
      case 1:
         this.positionChild(this.actionButton, this.posX, this.posY);
         this.actionButton.update(GameEngine.frameDelta);
         break;
      case 2:
         this.constructionFx.update(GameEngine.frameDelta);
         break;
      case 3:
         switch(this.category) {
         case 0:
         case 1:
         case 2:
         case 4:
         case 6:
            // Production in categories 0, 1, 2, 4 and 6 turns ready-to-collect (mode 13) once
            // elapsed exceeds duration, except for permanent buildings; categories 3 and 5 never
            // time out here.
            if(this.elapsed > this.duration && !this.permanent) {
               this.collectMinute = (int)(GameEngine.currentTime / 1000L / 60L);
               this.setMode(13);
            }
            break;
         default:
            break;
         }

         if(this.ghostMode) {
            this.parent.update(GameEngine.frameDelta);
         }
         break;
      case 4:
         this.positionChild(this.actionButton, this.posX, this.posY);
         this.actionButton.update(GameEngine.frameDelta);
         break;
      case 7:
         // Only ids above 500 finish clearing here; they switch to sheet frame 1 and wait out
         // clearDelay in mode 8.
         if(this.buildingId > 500 && this.elapsed > this.duration) {
            this.frameId = 1;
            this.renderFrame();
            this.setMode(8);
            if(this.isSpecialType2()) {
               GameEngine.incrementCounter(18, 1);
            }
         }
         break;
      case 8:
         if(this.elapsed > this.clearDelay) {
            this.setMode(9);
         }
         break;
      case 10:
         // After 5000 ms the building becomes the lot (500) and goes back to mode 3.
         if(this.elapsed > 5000) {
            GameEngine.notifyCleared(this);
            this.setBuildingId(500, this.posX, this.posY);
            this.setMode(3);
            this.renderFrame();
         }
         break;
      case 11:
         // After 1000 ms, outside friend mode, it pays 1 experience and the resource in table
         // column 31, then becomes the lot in mode 3.
         if(this.elapsed > 1000) {
            GameEngine.notifyCollected(this);
            if(!GameEngine.friendMode) {
               GameEngine.addExperience(1, this);
               GameEngine.addResource(CityBoard.verticalIndexAt(this.typeIndex, 31), this);
            }

            this.applyStateAnimation();
            this.renderFrame();
            this.setBuildingId(500, this.posX, this.posY);
            this.setMode(3);
            if(this.isSpecialType2()) {
               GameEngine.incrementCounter(19, 1);
            }
         }
         break;
      case 13:
         if(this.ghostMode) {
            this.parent.update(GameEngine.frameDelta);
         }
         break;
      case 14:
         if(this.ghostMode) {
            this.parent.update(GameEngine.frameDelta);
         }

         // When the collecting second ends, a new cycle starts with a fresh duration, the payout
         // is made, and the mode follows the same category rules as mode 6.
         if(this.elapsed > this.duration) {
            this.timerStart = GameEngine.currentTime;
            this.elapsed = 0;
            this.duration = this.calcDurationMs();
            if(!GameEngine.friendMode) {
               if(this.premium) {
                  this.claimed = false;
                  GameEngine.addCash(CityBoard.verticalIndexAt(this.typeIndex, GameEngine.timeOption + 15), this);
                  GameEngine.addExperience(1, this);
               } else {
                  // The coin payout is base + base * bonusPercent / 100 + base *
                  // bonusTable[level][3] / 100, with each term rounded down; base is table column
                  // timeOption + 15. For example, base 200, bonusPercent 10 and a table value of 5
                  // pay 200 + 20 + 10 = 230.
                  GameEngine.addCoins(CityBoard.verticalIndexAt(this.typeIndex, GameEngine.timeOption + 15)
                        + (CityBoard.verticalIndexAt(this.typeIndex, GameEngine.timeOption + 15) * this.bonusPercent / 100 + CityBoard.verticalIndexAt(this.typeIndex, GameEngine.timeOption + 15) * CityBoard.levelInfo.bonusTable[this.upgradeLevel][3] / 100),
                        this);
                  GameEngine.addExperience(1, this);
               }
            }

            GameEngine.notifyCollected(this);
            if(this.upgradable) {
               CityBoard.onBuildingCollected(this);
            }

            switch(this.category) {
            case 0:
               this.setMode(15);
               break;
            case 1:
               this.setMode(16);
               break;
            case 2:
            case 6:
               this.setMode(3);
               break;
            default:
               break;
            }

            if(this.category == 4) {
               switch(CityBoard.verticalIndexAt(this.typeIndex, 9)) {
               case 4:
                  this.setMode(15);
                  break;
               case 5:
                  this.setMode(16);
                  break;
               case 6:
                  this.setMode(3);
                  break;
               default:
                  break;
               }
            }
         }
         break;
      default:
         break;
      }

      // Animated buildings outside modes 1, 2 and 4 flip between animated and static once
      // nextToggleTime passes; since toggle is always true, the new value is the opposite of
      // ghostMode. While suspended, they stay static and never flip.
      if(this.isTimerRunning()) {
         if(this.suspended) {
            this.setHighlighted(false);
            this.nextToggleTime = Long.MAX_VALUE;
         } else if(GameEngine.currentTime > this.nextToggleTime) {
            this.setHighlighted(this.ghostMode ? false : toggle);
         }
      }

   }

   @Override
   public final void renderFrame() {
      // Construction refreshes the scaffold frame, capped at 14; for example size 4 with progress
      // 5 gives 15, which is drawn as 14. Other modes refresh through the base class only when
      // isSpecialType2 is true.
      if(!GameEngine.skipRedraw) {
         switch(this.mode) {
         case 2:
            int frame = (this.size - 2) * 5 + this.buildProgress;
            if(frame > 14) {
               frame = 14;
            }

            GameEngine.refreshArea(CityBoard.constructionFrames, frame, this.posX, this.posY);
            return;
         default:
            if(this.isSpecialType2()) {
               super.renderFrame();
            }
         }
      }

   }

   /**
    * True for animated buildings outside preview and construction modes; onExit only runs the
    * animated/static flipping while it holds.
    */
   final boolean isTimerRunning() {
      return this.hasAnimation && this.mode != 1 && this.mode != 2 && this.mode != 4;
   }

   /**
    * Moves linearly from column 13 toward column 14 in quarters of upgradeLevel, and is 0 if
    * either column is 0. For example, low 10, high 30 and level 2 give 10 + 20 * 2 / 4 = 20; level
    * 4 reaches 30.
    */
   public final void computeBonus() {
      int low = CityBoard.verticalIndexAt(this.typeIndex, 13);
      int high = CityBoard.verticalIndexAt(this.typeIndex, 14);
      if(low == 0 || high == 0) {
         this.bonus = 0;
      } else {
         this.bonus = low + (high - low) * this.upgradeLevel / 4;
      }
   }

   @Override
   final void computeBounds() {
      Sprite2 frames = this.sheet;
      int frame = this.frameId;
      // During construction the scaffold frame is swapped in for the base bounds and restored
      // afterwards, so the bounds match what mode 2 draws.
      if(this.mode == 2) {
         this.sheet = CityBoard.constructionFrames;
         this.frameId = (this.size - 2) * 5 + this.buildProgress;
      }

      super.computeBounds();
      this.sheet = frames;
      this.frameId = frame;
   }

   void advanceProgress() {
      // Each step costs one energy through tryConsume action 3 and is blocked at tutorial step 13.
      // A middle step plays sound 12, gives 1 experience, restarts the dust effect and counts
      // counter 11. The last step gives 1 experience, enters mode 6 to start production, notifies
      // and refreshes the board, and counts counter 21 for categories 4 and 6, or 12 otherwise.
      // With buildSteps 3, the third paid tap completes the building.
      if((true != GameEngine.tutorialActive || 13 != GameEngine.getTutorialStep()) && this.tryConsume(1, 3)) {
         ++this.buildProgress;
         this.renderFrame();
         this.markMessageStart();
         if(this.buildProgress >= this.buildSteps) {
            GameEngine.addExperience(1, this);
            this.setMode(6);
            this.renderFrame();
            GameEngine.notifyBuilt(this);
            this.board.refreshStats();
            this.board.refreshPanels();
            switch(this.category) {
            case 4:
            case 6:
               GameEngine.incrementCounter(21, 1);
               break;
            default:
               GameEngine.incrementCounter(12, 1);
            }
         } else {
            GameEngine.playSound(12);
            GameEngine.addExperience(1, this);
            this.constructionFx.setAnimation(0, 1);
            GameEngine.incrementCounter(11, 1);
         }

         // The footprint is marked again with the cell type of the mode reached, which is 4 while
         // building.
         this.board.markFootprint(this.posX, this.posY, this.getTurnCost(), this.slotIndex, this.size);
      }

   }

   void maybeCancel() {
      // In friend mode there is a random chance, when GameEngine.random(0, 10) returns 3, of
      // entering mode 17 unless already there.
      if(GameEngine.friendMode && GameEngine.random(0, 10) == 3 && this.mode != 17) {
         this.setMode(17);
      }

   }

   public final boolean isNotBusy() {
      return !this.alertPending;
   }

   /**
    * Starts the timer at a random whole tenth of the duration; for example duration 600000 gives
    * an elapsed of 60000 times GameEngine.random(0, 10).
    */
   void resetTimer() {
      this.elapsed = this.calcDurationMs() / 10 * GameEngine.random(0, 10);
      this.duration = this.calcDurationMs();
   }

   int calcDurationMs() {
      // Table column timeOption + 18 is turned into ms with the same scaling as clearDelay, then
      // rounded down to whole hours if at least one hour, otherwise to whole minutes. For example,
      // 5,400,000 becomes 3,600,000, 150,000 becomes 120,000, and under a minute stays as is.
      int time = CityBoard.verticalIndexAt(this.typeIndex, GameEngine.timeOption + 18) * 1000 / GameEngine.getFirstWidth();
      // Round down to whole hours, else to whole minutes
      int hours = time / 3600000;
      if(hours > 0) {
         time = hours * 3600000;
      } else {
         int minutes = time / 60000;
         if(minutes > 0) {
            time = minutes * 60000;
         }
      }

      return time;
   }

   /**
    * Applies a player action by mode: a construction step, a 20 percent cut of the duration, a
    * move along the clearing modes, collecting, restarting production from modes 15 and 16, or
    * leaving 17 for resumeMode. The reward code is then taken from the mode reached.
    */
   public final void finishAction(boolean full) {
      switch(this.mode) {
      case 2:
         this.advanceProgress();
         break;
      case 3:
      case 7:
         // Each tap removes 20 percent of the current duration; for example 60000 becomes 48000,
         // then 38400.
         this.duration -= this.duration * 20 / 100;
         break;
      case 8:
         this.setMode(11);
         break;
      case 9:
         this.setMode(8);
         break;
      case 13:
         this.setMode(14);
         break;
      case 15:
         this.timerStart = GameEngine.currentTime;
         this.elapsed = 0;
         this.duration = this.calcDurationMs();
         this.setMode(3);
         break;
      case 16:
         this.timerStart = GameEngine.currentTime;
         this.elapsed = 0;
         this.duration = this.calcDurationMs();
         this.setMode(3);
         break;
      case 17:
         this.setMode(this.resumeMode);
         break;
      default:
         break;
      }

      this.applyReward(full, this.getStateCode());
   }

   /**
    * Arms and shows an alert at once; the animation index is type * 2, or type * 2 + 1 for kind 7,
    * so type 3 gives 6 or 7.
    */
   public final void startAlert(int type, int kind, int delay) {
      this.alertPending = true;
      this.alertVisible = true;
      this.alertType = type;
      this.alertKind = kind;
      this.alertDelay = delay;
      if(this.alertSprite == null) {
         this.alertSprite = GameEngine.loadSprite(167);
      }

      if(kind == 7) {
         this.alertSprite.setAnimation((type << 1) + 1, -1);
      } else {
         this.alertSprite.setAnimation(type << 1, -1);
      }
   }

   /**
    * Frees every sprite the building loaded and clears the references, so paint draws nothing
    * afterwards. An animated sprite owns sheet, so frames are freed separately only for static
    * buildings other than the shared lot.
    */
   final void release(boolean redraw) {
      if(redraw) {
         this.renderFrame();
      }

      if(this.constructionFx != null) {
         GameEngine.releaseSprite(this.constructionFx);
      }

      if(this.actionButton != null) {
         GameEngine.releaseSprite(this.actionButton);
      }

      if(this.alertSprite != null) {
         GameEngine.releaseSprite(this.alertSprite);
      }

      if(this.effectSprite != null) {
         GameEngine.releaseSprite(this.effectSprite);
      }

      if(this.statusIcon != null) {
         GameEngine.releaseSprite(this.statusIcon);
      }

      if(this.parent != null) {
         GameEngine.releaseSprite(this.parent);
      } else if(this.sheet != null && this.buildingId != 500) {
         GameEngine.releaseFrames(this.sheet);
      }

      this.constructionFx = null;
      this.actionButton = null;
      this.alertSprite = null;
      this.effectSprite = null;
      this.statusIcon = null;
      this.parent = null;
      this.sheet = null;
      CityBoard board = this.board;

      // Entries after orderIndex move down one place, overwriting this building's draw entry.
      for(int index = this.orderIndex; index < GameEngine.maxBuildings - 2; ++index) {
         board.drawOrder[index] = board.drawOrder[index + 1];
      }

      this.board.buildings[this.slotIndex] = null;
   }

   /**
    * Pixel hit test against the rectangles of the frame on screen: the scaffold frame in mode 2,
    * frame 0 of the sheet otherwise. Each rectangle is offset from the building's screen position.
    * Touch, position and rectangles are all halved in halfScale, so they share one scale.
    */
   public final boolean contains(int x, int y) {
      boolean hit;
      if(this.inactive) {
         hit = false;
      } else {
         if(GameEngine.halfScale) {
            x /= 2;
            y /= 2;
         }

         int screenY;
         int screenX;
         if(GameEngine.halfScale) {
            screenX = this.posX / 2 - GameEngine.cameraX;
            screenY = this.posY / 2 - GameEngine.cameraY;
         } else {
            screenX = this.posX - GameEngine.cameraX;
            screenY = this.posY - GameEngine.cameraY;
         }

         int[] rect = new int[4];
         if(this.mode == 2) {
            int count = CityBoard.constructionFrames.getRectCount((this.size - 2) * 5 + this.buildProgress);

            for(int index = 0; index < count; ++index) {
               CityBoard.constructionFrames.getRect((this.size - 2) * 5 + this.buildProgress, index, rect);
               if(GameEngine.halfScale) {
                  rect[0] /= 2;
                  rect[1] /= 2;
                  rect[2] /= 2;
                  rect[3] /= 2;
               }

               if(inRect(x, y, rect[0] + screenX, rect[1] + screenY, rect[2], rect[3])) {
                  return true;
               }
            }
         } else {
            if(this.sheet == null) {
               this.sheet = null;
            }

            int count = this.sheet.getRectCount(0);

            for(int index = 0; index < count; ++index) {
               this.sheet.getRect(0, index, rect);
               if(GameEngine.halfScale) {
                  rect[0] /= 2;
                  rect[1] /= 2;
                  rect[2] /= 2;
                  rect[3] /= 2;
               }

               if(inRect(x, y, rect[0] + screenX, rect[1] + screenY, rect[2], rect[3])) {
                  return true;
               }
            }
         }

         hit = false;
      }

      return hit;
   }

   /**
    * Tests the board tile under a touch against the footprint. The touch is converted to board
    * space by adding the camera, which is doubled in halfScale. The footprint spans columns column
    * to column + size - 1 and rows row - (size - 1) to row; for example size 2 at column 5, row 8
    * covers columns 5 to 6 and rows 7 to 8.
    */
   public final boolean coversTile(int x, int y) {
      boolean covered;
      if(this.inactive) {
         covered = false;
      } else {
         int cameraX = GameEngine.cameraX;
         int cameraY = GameEngine.cameraY;
         if(GameEngine.halfScale) {
            cameraX <<= 1;
            cameraY <<= 1;
         }

         int column = this.board.isoGridX(this.posX, this.posY);
         int row = this.board.isoGridY(this.posX, this.posY);
         int touchColumn = this.board.isoGridX(x + cameraX, y + cameraY);
         int touchRow = this.board.isoGridY(cameraX + x, cameraY + y);
         int extent = this.size - 1;
         int firstRow = row - extent;
         covered = touchColumn >= column && touchColumn <= column + extent && touchRow >= firstRow && touchRow <= extent + firstRow;
      }

      return covered;
   }

   /**
    * Outside friend mode it spends cost energy through GameEngine.spendEnergy and tracks collects
    * for action 5. In friend mode it uses one energy item if any are held, whatever the cost, and
    * calls the quest hooks for the action whether or not an item was used. Action 7 only tracks
    * the cancel.
    */
   public final boolean tryConsume(int cost, int action) {
      boolean consumed;
      if(GameEngine.friendMode) {
         if(GameEngine.getItemCount(DrawCommandRunner.energyItemId) > 0) {
            consumed = true;
         } else {
            consumed = false;
         }

         if(consumed) {
            GameEngine.useItem(DrawCommandRunner.energyItemId, action);
         }

         switch(action) {
         case 0:
            QuestManager.onHelpFriend(this);
            break;
         case 1:
            QuestManager.onHelpFriend(this);
            break;
         case 2:
            QuestManager.onHelpFriend(this);
            break;
         case 3:
            QuestManager.onHelpFriend(this);
            break;
         case 4:
            QuestManager.onHelpFriend(this);
            break;
         case 5:
            QuestManager.trackCollect(this);
            QuestManager.onHelpFriend(this);
            break;
         case 6:
            QuestManager.onHarvest(this);
            QuestManager.onHelpFriend(this);
            break;
         case 7:
            QuestManager.trackCancel(this);
            break;
         default:
            break;
         }
      } else {
         consumed = GameEngine.spendEnergy(cost);
         switch(action) {
         case 5:
            QuestManager.trackCollect(this);
            break;
         default:
            break;
         }
      }

      return consumed;
   }

   // Members the folder calls that were lost with the game's main class; they keep plain values
   int animationStep;
   boolean boosted;
   boolean busy;
   boolean covered;
   int experience;
   /**
    * True while the animated sprite in parent is drawn instead of the static sheet; setHighlighted
    * flips it and getSpriteHeight follows it.
    */
   boolean ghostMode;
   /**
    * Set from table column 2 in setBuildingId; animated types load a sprite whose sheet becomes
    * this.sheet.
    */
   boolean hasAnimation;
   boolean hasSpecial;
   int loadedState;
   int orientation;
   int originalType;
   Sprite2 overlay;
   int savedResumeState;
   int source;
   boolean special;
   /**
    * While set, onExit keeps an animated building static and stops its flipping.
    */
   boolean suspended;

   void collect() {
   }

   void finishWork() {
   }

   /**
    * Returns false, so renderFrame never calls the base redraw and counters 18 and 19 are never
    * counted.
    */
   boolean isSpecialType2() {
      return false;
   }

   void onTap() {
   }

   void randomizeFrame() {
   }

   int refreshShape() {
      return 0;
   }

   int refreshSprite() {
      return 0;
   }

   void resetProduction() {
   }

   void setActive(boolean flag, int value) {
   }

   void showLevelChange(int value) {
   }

   void snapToGrid() {
   }

   void stopWork(boolean flag) {
   }
}
