/*
 * Holds per-actor state for a tile-based game world and the movement, targeting, hit and
 * visibility rules shared by all actors. Positions are fixed-point values, and tiles are 20 pixels
 * square. State changes go through setMode, enterState, chooseAction and resetDefaults, which all
 * copy state into prevState first. Several static fields (srcX, midX, dstX, cameraTop, animStep,
 * commandBuffer, boundsHistory) are shared scratch state: computeTarget and enterState fill them,
 * and other per-frame code reads them. Movement tries a direct step, then slides along one axis,
 * and stores a detour direction in target2 between calls.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.obrora.CanvasPainter;

class Actor {
   public static int midY;
   /**
    * Reset to 0 by computeTarget; animSteps is set there from sumFrameCost.
    */
   public static int animStep;
   public static int animSteps;
   public static int offsetX;
   public static int offsetY;
   static int messageTimer;
   static int pathCount;
   public static int cameraTop;
   public static int midX;
   public static int srcX;
   public static int srcY;
   public static int dstX;
   static int commandCount = 0;
   /**
    * Holds indices into Game.actors; refreshSelection reads only the first commandCount entries.
    */
   static short[] commandBuffer = new short[500];
   /**
    * Each entry holds four fixed-point values: left, top, right and bottom. drawTiles reads the
    * first pathCount entries.
    */
   static int[][] boundsHistory;
   static int cursorX;
   private static int baseFlag;
   static Actor[] actorList;
   /**
    * Exclusive upper bound for the findById scan over actorList.
    */
   static int lastSlot;
   /**
    * Cleared by refreshSelection; a true value is one of the conditions under which that method
    * reports a change.
    */
   private boolean active;
   int state;
   int prevState;
   /**
    * General per-actor slots indexed by number. The same index holds different data depending on
    * kind and state, for example 21 to 28 during enterState(18).
    */
   int[] params;
   int[] attackRect;
   int layer;
   int spawnId;
   int posY;
   int stepX;
   int stepY;
   int screenY;
   int flags;
   int[] collisionBox;
   int kind;
   int posX;
   Actor target;
   /**
    * Non-null while moveToward is on a detour. Its offsetY holds the detour direction: 0 and 1
    * move along y (+ and -), and 2 and 3 move along x (+ and -).
    */
   public Position target2;
   private int animMode;
   MapLayer animator;
   Actor target3;
   Position currentWaypoint;
   /**
    * revertIfBlocked reads entries 0 to 3 outside a special zone and entries 9 to 12 inside one.
    */
   int[] keyBindings = new int[13];
   boolean active2 = true;

   /**
    * Forwards to applyActionToObject with 0 as the second argument and true as the final argument.
    */
   private void applyHit(Actor target, int action, int p1, int p2, int p3, int p4) {
      applyActionToObject(target, action, 0, p1, p2, p3, p4, true);
   }

   public static boolean canAttack(Actor first, Actor second) {
      // Either actor having flag 16384 allows the attack even when the two do not share a layer.
      return sharesLayer(first, second) || first.hasFlag(16384) || second.hasFlag(16384);
   }

   private static boolean canUseItem(int index) {
      boolean result = false;
      // Any blocking player condition rejects every index before the switch is reached.
      if (Game.player.isDying() || Game.player.isStunned() || Game.player.isBusy()) {
         return false;
      } else {
         // Only indices 1 and 41 can be used; every other index returns false.
         switch(index) {
            case 1:
            case 41:
               result = true;
         }

         return result;
      }
   }

   /**
    * Returns true only when a new direction differs from params[37] and the one-step destination
    * passes isBlockedAt. Only then are stepX and stepY set; position is never changed here.
    */
   private boolean tryStep(int dir) {
      boolean moved = false;
      // dy starts at -1, so cases 0, 1 and 7 step upward without setting dy themselves.
      int dy = -1;
      boolean open = true;
      // Only one wrap of 8 is applied. For example, -1 becomes 7 and 9 becomes 1, but 16 becomes
      // 8, which falls to the default case (dx 1, dy 1).
      if (dir < 0) {
         dir += 8;
      } else if (dir > 7) {
         dir -= 8;
      }

      if (dir != this.params[37]) {
         int dx;
         switch(dir) {
            case 0:
               dx = 0;
               break;
            case 1:
               dx = 1;
               break;
            case 2:
               dy = 0;
               dx = 1;
               break;
            case 3:
               dy = 1;
               dx = 1;
               break;
            case 4:
               dy = 1;
               dx = 0;
               break;
            case 5:
               dx = -1;
               dy = 1;
               break;
            case 6:
               dx = -1;
               dy = 0;
               break;
            case 7:
               dx = -1;
               break;
            default:
               dy = 1;
               dx = 1;
         }

         int step = this.stepSize();
         // The step is taken when isBlockedAt returns true for the destination, as everywhere else
         // in this class.
         if (this.isBlockedAt(this.posX + dx * step, this.posY + dy * step)) {
            this.stepX = dx * step;
            this.stepY = dy * step;
         } else {
            open = false;
         }

         moved = open;
      }

      return moved;
   }

   private static boolean isNotDefeated(int value) {
      return value != 2;
   }

   private void chooseAction(int newState) {
      switch(newState) {
         case 1:
            // Rolls below 60, 60 to 79, 80 to 89 and the rest select four separate action groups.
            // Each drawn group value has 6 added, except the fixed action 14.
            int roll = Game.randomInt(0, 99);
            if (roll < 60) {
               this.setAction(Game.randomInt(0, 4) + 6, -1);
            } else if (roll < 80) {
               this.setAction(Game.randomInt(5, 7) + 6, -1);
            } else if (roll < 90) {
               this.setAction(14, -1);
            } else {
               this.setAction(Game.randomInt(9, 11) + 6, -1);
            }

            // beginAction runs only for state 1, and only when the actor is free and params[7] is
            // -1.
            if (this.isFree() && this.params[7] == -1) {
               this.beginAction();
            }
            break;
         case 2:
            // State 2 picks params[0] or the following action, with 1 as the second argument to
            // setAction, not -1.
            this.setAction(this.params[0] + Game.randomInt(0, 1), 1);
      }

      this.prevState = this.state;
      this.state = newState;
   }

   /**
    * Sets the shared static src, mid, dst and cameraTop values for a move whose end point depends
    * on mode and on the direction held in params[2]. Positions are changed to tile indices and
    * back to tile centres. For example, a pixel x of 130 gives tile 6, and its centre is 6*20+10 =
    * 130.
    */
   private void computeTarget(int mode) {
      animStep = 0;
      animSteps = this.sumFrameCost();
      srcX = this.posX;
      srcY = this.posY;
      int sub = this.params[2];
      int tileX = MathUtil.fromFixed(this.posX) / 20;
      int tileY = MathUtil.fromFixed(this.posY) / 20;
      if (mode == 6) {
         if (sub == 0) {
            // Walks upward tile by tile with no limit until a tile of type 12 is found.
            do {
               --tileY;
            } while(Game.getTileType(tileX, tileY) != 12);
         } else if (sub == 2 || sub == 6) {
            // Sideways directions use the shared offsetX and offsetY, which must already be set by
            // the caller.
            tileX += offsetX;
            tileY += offsetY;
         }

         if (sub == 0) {
            midX = this.posX;
         } else if (sub == 2 || sub == 6) {
            midX = MathUtil.toFixed(tileX * 20 + 10);
         }

         midY = MathUtil.toFixed(tileY * 20 + 10);
      } else if (mode == 7) {
         if (sub == 4) {
            // A zero offsetY makes the actor scan downward to the next tile of type 1. Otherwise
            // the offset is applied directly.
            if (offsetY == 0) {
               do {
                  ++tileY;
               } while(Game.getTileType(tileX, tileY) != 1);
            } else {
               tileY += offsetY;
            }
         } else if (sub == 2 || sub == 6) {
            tileX += offsetX;
            tileY += offsetY;
         }

         if (sub == 4) {
            midX = this.posX;
         } else if (sub == 2 || sub == 6) {
            midX = MathUtil.toFixed(tileX * 20 + 10);
         }

         midY = MathUtil.toFixed(tileY * 20 + 10);
      } else if (mode == 8) {
         int tile;
         do {
            if (sub == 0) {
               --tileY;
            } else if (sub == 4) {
               ++tileY;
            } else if (sub == 6) {
               --tileX;
            } else if (sub == 2) {
               ++tileX;
            }

            tile = Game.getTileType(tileX, tileY);
         } while((!this.isFree() || tile != 1 && tile != 13) && (!this.hasFlag(512) || tile != 12 && tile != 13));

         if (sub != 0 && sub != 4) {
            if (sub == 6 || sub == 2) {
               midX = MathUtil.toFixed(tileX * 20 + 10);
               midY = this.posY;
            }
         } else {
            midX = this.posX;
            midY = MathUtil.toFixed(tileY * 20 + 10);
         }
      }

      // dstX is the average of the start x and the end x.
      dstX = (srcX + midX) / 2;
      int bound;
      // cameraTop is 10240 above whichever of the start y and end y is smaller.
      if (srcY < midY) {
         bound = srcY;
      } else {
         bound = midY;
      }

      bound -= 10240;
      cameraTop = bound;
   }

   /**
    * Linear scan with no early exit, so when ids repeat the highest matching slot below lastSlot
    * wins. Returns null when nothing matches.
    */
   public static Actor findById(int id) {
      Actor found = null;

      for(int i = 0; i < lastSlot; ++i) {
         Actor candidate = actorList[i];
         if (candidate != null && candidate.spawnId == id) {
            found = candidate;
         }
      }

      return found;
   }

   private void resetDefaults(int newState) {
      switch(newState) {
         case 1:
            // Only state 1 copies baseFlag into messageTimer; every state records prevState.
            messageTimer = baseFlag;
      }

      this.prevState = this.state;
      this.state = newState;
   }

   private void drawBounds(int mode) {
      // attackRect is built on first use with updateRect(1) before its corners are used as tile
      // bounds.
      if (this.attackRect == null) {
         this.updateRect(1);
      }

      // Mode 3 writes tile type 12 or 1 depending on flag 512, and every other mode writes type 2.
      // These are the same tile types that computeTarget scans for.
      if (mode == 3) {
         if (this.hasFlag(512)) {
            Game.fillTiles(this.attackRect[0], this.attackRect[1], this.attackRect[2], this.attackRect[3], 12);
         } else {
            Game.fillTiles(this.attackRect[0], this.attackRect[1], this.attackRect[2], this.attackRect[3], 1);
         }
      } else {
         Game.fillTiles(this.attackRect[0], this.attackRect[1], this.attackRect[2], this.attackRect[3], 2);
      }

   }

   private void setMode(int newState) {
      this.prevState = this.state;
      this.state = newState;
   }

   private void setDelay(int value) {
      int delay = value;
      // Negative delays are clamped to 0 before being stored in params[1].
      if (value < 0) {
         delay = 0;
      }

      this.params[1] = delay;
   }

   private void enterState(int newState) {
      // prevState is recorded before the switch, so the per-state setup runs with state already
      // equal to newState.
      this.prevState = this.state;
      this.state = newState;
      switch(newState) {
         case 1:
            this.clearVelocity();
            this.setScale(0, -1);
            break;
         case 2:
            this.setScale(10, -1);
            break;
         case 3:
            this.params[20] = PlayerActor.getMaxHealth();
            this.addFlags(536870912);
            this.animMode = 1;
            this.clearVelocity();
            break;
         case 4:
            this.setScale(25, 1);
            break;
         case 5:
            this.fillTrail();
            // Requires currentWaypoint to be non-null.
            this.setTargetPoint(this.currentWaypoint.pixelX, this.currentWaypoint.pixelY);
            this.setScale(102, -1);
            break;
         case 6:
            this.params[30] = 1;
            this.setScale(102, 1);
            break;
         case 7:
            this.clearVelocity();
            this.setScale(147, 1);
            break;
         case 8:
            this.setScale(142, 1);
            break;
         case 9:
            this.setScale(0, -1);
            break;
         case 10:
            this.setScale(97, 1);
            break;
         case 11:
            this.fillTrail();
            this.setScale(102, 1);
            break;
         case 12:
            this.setScale(107, 1);
            break;
         case 13:
            this.setScale(112, -1);
            break;
         case 14:
            this.setScale(117, 1);
            break;
         case 15:
            this.clearVelocity();
            this.setScale(30, 1);
            break;
         case 16:
            this.setDelay(0);
            this.clearVelocity();
            this.refreshBaseFrame();
            this.setScale(152, 1);
            break;
         case 17:
            this.params[13] = 160;
            break;
         case 18:
            this.clearVelocity();
            this.setScale(127, 1);
            // Stores an arc in params: start (21, 22), end at the target (25, 26), a peak x midway
            // between them, and a peak y 51200 above the higher point. params[27] is the step
            // counter and params[28] is the total from sumFrameCost. target must be non-null.
            this.params[21] = this.posX;
            this.params[22] = this.posY;
            this.params[25] = this.target.posX;
            this.params[26] = this.target.posY;
            this.params[23] = (this.params[21] + this.params[25]) / 2;
            this.params[24] = (this.params[22] < this.params[26] ? this.params[22] : this.params[26]) - 51200;
            this.params[27] = 0;
            this.params[28] = this.sumFrameCost();
            // The actor is placed on the target right after the arc is recorded. The spawned actor
            // is put one layer below the target when the spawn succeeds.
            this.setPosition(this.target.posX, this.target.posY);
            Actor other = Game.spawnActor(this.target.posX, this.target.posY, 12, 202);
            if (other != null) {
               other.layer = this.target.layer - 1;
            }
            break;
         case 19:
            this.setScale(132, 1);
            break;
         case 20:
            Game.startEffect(27);
            Game.startShake(10, 10, 16);
            this.setScale(137, 1);
            break;
         case 21:
            this.setScale(10, -1);
            break;
         case 22:
            this.setScale(45, -1);
      }

   }

   private static boolean checkCondition(int index) {
      boolean result = false;
      switch(index) {
         case 0:
            // Cases 0, 1, 4 and 5 are true when any of the four slots in their group (0 to 3, 4 to
            // 7, 8 to 11, 16 to 19) is not -1.
            if (Game.player.getSlotItem(0) == -1 && Game.player.getSlotItem(1) == -1 && Game.player.getSlotItem(2) == -1 && Game.player.getSlotItem(3) == -1) {
               break;
            }

            result = true;
            break;
         case 1:
            if (Game.player.getSlotItem(4) == -1 && Game.player.getSlotItem(5) == -1 && Game.player.getSlotItem(6) == -1 && Game.player.getSlotItem(7) == -1) {
               break;
            }

            result = true;
            break;
         case 2:
            result = !Game.isPaused() && !Game.isInCutscene();
            break;
         case 3:
            result = Game.player.lockCount == 0;
            break;
         case 4:
            if (Game.player.getSlotItem(8) == -1 && Game.player.getSlotItem(9) == -1 && Game.player.getSlotItem(10) == -1 && Game.player.getSlotItem(11) == -1) {
               break;
            }

            result = true;
            break;
         case 5:
            if (Game.player.getSlotItem(16) == -1 && Game.player.getSlotItem(17) == -1 && Game.player.getSlotItem(18) == -1 && Game.player.getSlotItem(19) == -1) {
               break;
            }

            result = true;
            break;
         case 6:
            result = Game.player.isPrimaryGoalMet();
            break;
         case 7:
            result = Game.player.isSecondaryGoalMet();
            break;
         default:
            // Indices without a case always pass.
            result = true;
      }

      return result;
   }

   static int midpoint(int[] bounds) {
      // Addition binds tighter than the shift, so this is (left + right) >> 1. For example, 10 and
      // 21 give 15, and the result is floored for negative sums.
      return bounds[0] + bounds[2] >> 1;
   }

   /**
    * Redraws overlay tiles over every rectangle recorded in boundsHistory. Only tiles with flag
    * bit 128 are redrawn: layer 2 always, and layer 1 as well when global flag 128 is set.
    */
   private static void drawTiles(CanvasPainter g) {
      if (pathCount > 0) {
         int spriteWidth = MapLayer.getWidthInTiles();
         int spriteHeight = MapLayer.getHeightInTiles();

         for(int i = 0; i < pathCount; ++i) {
            int[] bounds = boundsHistory[i];
            // Fixed-point values are shifted right by 8 and then divided by the 20-pixel tile
            // size. For example, 25600 becomes 100 pixels, which is tile 5.
            int tx1 = (bounds[0] >> 8) / 20;
            int ty1 = (bounds[1] >> 8) / 20;
            int tx2 = (bounds[2] >> 8) / 20;
            int ty2 = (bounds[3] >> 8) / 20;
            // Each tile index is passed through Game.clampIndex with the last valid column or row
            // before the loops use it.
            int minTileX = Game.clampIndex(tx1, spriteWidth - 1);
            int maxTileX = Game.clampIndex(tx2, spriteWidth - 1);
            int tileY = Game.clampIndex(ty1, spriteHeight - 1);
            int maxTileY = Game.clampIndex(ty2, spriteHeight - 1);

            for(; tileY <= maxTileY; ++tileY) {
               for(int tx = minTileX; tx <= maxTileX; ++tx) {
                  // Screen position is the tile's pixel origin minus the map scroll.
                  int px = tx * 20 - MapLayer.getScrollX();
                  int py = tileY * 20 - MapLayer.getScrollY();
                  boolean hasOverlay = (Game.getTileFlags(tx, tileY) & 128) != 0;
                  if (hasOverlay) {
                     MapLayer.drawTile(g, 2, tx, tileY, px, py);
                     if (Game.hasGlobalFlag(128)) {
                        MapLayer.drawTile(g, 1, tx, tileY, px, py);
                     }
                  }
               }
            }
         }

      }
   }

   private boolean moveTo(int targetX, int targetY, int speed) {
      // Uses a fixed arrival range of 7168 in the same units as the distance check in moveToward.
      return this.moveToward(targetX, targetY, speed, 7168);
   }

   /**
    * Returns false only when no direct, sliding or detour step could be made. Arriving within
    * range counts as moved. The final reset of stepX and stepY is skipped on the early returns.
    */
   private boolean moveToward(int targetX, int targetY, int speed, int range) {
      boolean moved = true;
      if (this.posX != targetX || this.posY != targetY) {
         int dx = targetX - this.posX;
         int dy = targetY - this.posY;
         int angle = MathUtil.angleOf(dx, dy);
         // The step vector is the direction's cos and sin scaled by speed, then shifted right by
         // 8.
         this.stepX = MathUtil.cos(angle) * speed >> 8;
         this.stepY = MathUtil.sin(angle) * speed >> 8;
         // When target3 is a kind-104 actor with params[2] equal to 11, its params[7] is added to
         // the vertical step. A running kind-1 actor in action 0, 1 or 7 ignores that push while
         // it points downward.
         if (this.target3 != null && this.target3.kind == 104 && this.target3.params[2] == 11) {
            this.stepY += MathUtil.toFixed(this.target3.params[7]);
            if (this.kind == 1 && this.isRunning() && (this.params[7] == 0 || this.params[7] == 1 || this.params[7] == 7) && this.stepY > 0) {
               this.stepY = 0;
            }
         }

         // Inside range, the actor stops without moving. The step components are zeroed so callers
         // see no velocity.
         if (Game.distance(dx, dy) <= range) {
            this.stepX = 0;
            this.stepY = 0;
         } else {
            // A passable full step clears any detour, so later blocks start a fresh search.
            if (this.isBlockedAt(this.posX + this.stepX, this.posY + this.stepY)) {
               this.posX += this.stepX;
               this.posY += this.stepY;
               this.target2 = null;
            } else if (this.stepY != 0 && speed <= MathUtil.abs(this.posY - targetY) && (this.target2 == null || this.target2.offsetY != 0 && this.target2.offsetY != 1)) {
               // When both axes still have room, the actor tries a pure x move, then a pure y
               // move, then the two mirrored diagonals, and gives up only if all four fail.
               if (this.stepX != 0 && speed <= MathUtil.abs(this.posX - targetX) && (this.target2 == null || this.target2.offsetY != 2 && this.target2.offsetY != 3)) {
                  // stepX * speed / |stepX| is plus or minus speed with the sign of stepX, so each
                  // axis move is exactly one speed step.
                  if (this.isBlockedAt(this.posX + this.stepX * speed / MathUtil.abs(this.stepX), this.posY)) {
                     this.posX += this.stepX * speed / MathUtil.abs(this.stepX);
                  } else if (this.isBlockedAt(this.posX, this.posY + this.stepY * speed / MathUtil.abs(this.stepY))) {
                     this.posY += this.stepY * speed / MathUtil.abs(this.stepY);
                  } else if (this.isBlockedAt(this.posX + this.stepX, this.posY - this.stepY)) {
                     this.posX += this.stepX;
                     this.posY -= this.stepY;
                  } else if (this.isBlockedAt(this.posX - this.stepX, this.posY + this.stepY)) {
                     this.posX -= this.stepX;
                     this.posY += this.stepY;
                  } else {
                     moved = false;
                  }
               } else {
                  if (this.isBlockedAt(this.posX, this.posY + this.stepY * speed / MathUtil.abs(this.stepY))) {
                     this.posY += this.stepY * speed / MathUtil.abs(this.stepY);
                     this.target2 = null;
                     return moved;
                  }

                  if (this.target2 == null) {
                     // look sideways for a column from which the vertical move is possible
                     int probeX = this.posX;
                     int scans = 0;
                     int direction;
                     boolean scanBack;
                     boolean foundFirst;

                     while(true) {
                        ++scans;
                        probeX -= speed;
                        if (!this.isBlockedAt(probeX, this.posY)) {
                           direction = 1;
                           scanBack = true;
                           foundFirst = false;
                           break;
                        }

                        if (this.isBlockedAt(probeX, this.posY + this.stepY * speed / MathUtil.abs(this.stepY))) {
                           direction = -1;
                           scanBack = false;
                           foundFirst = true;
                           break;
                        }

                        if (scans >= 20) {
                           direction = 1;
                           scanBack = true;
                           foundFirst = false;
                           break;
                        }
                     }

                     int scans2 = 0;

                     // The rightward scan continues from where the left scan stopped. It commits
                     // to the right only if it finds a column where the vertical step passes
                     // before hitting a blocked column or 20 steps.
                     while(scanBack) {
                        ++scans2;
                        probeX += speed;
                        if (!this.isBlockedAt(probeX, this.posY)) {
                           scanBack = false;
                           break;
                        }

                        if (this.isBlockedAt(probeX, this.posY + this.stepY * speed / MathUtil.abs(this.stepY))) {
                           direction = 1;
                           scanBack = true;
                           break;
                        }

                        if (scans2 >= 20) {
                           scanBack = false;
                           break;
                        }
                     }

                     if (!foundFirst && !scanBack) {
                        moved = false;
                     } else {
                        // The chosen direction is kept in target2 so that later calls keep sliding
                        // the same way without scanning again.
                        this.target2 = new Position();
                        if (direction == 1) {
                           this.target2.offsetY = 2;
                        } else if (direction == -1) {
                           this.target2.offsetY = 3;
                        }

                        this.posX = direction * speed + this.posX;
                     }
                  } else if (this.target2.offsetY == 2) {
                     this.posX += speed;
                  } else {
                     // A stored code other than 2 or 3 here is a vertical detour, so it is dropped
                     // and the call returns.
                     if (this.target2.offsetY != 3) {
                        this.target2 = null;
                        return moved;
                     }

                     this.posX -= speed;
                  }
               }
            } else {
               // Mirror of the vertical branch: the actor tries the pure horizontal step first,
               // then scans up and down for a row where it passes.
               if (this.isBlockedAt(this.posX + this.stepX * speed / MathUtil.abs(this.stepX), this.posY)) {
                  this.posX += this.stepX * speed / MathUtil.abs(this.stepX);
                  this.target2 = null;
                  return moved;
               }

               if (this.target2 == null) {
                  // look up and down for a row from which the horizontal move is possible
                  int probeY = this.posY;
                  int scans = 0;
                  int direction;
                  boolean scanBack;
                  boolean foundFirst;

                  while(true) {
                     ++scans;
                     probeY -= speed;
                     if (!this.isBlockedAt(this.posX, probeY)) {
                        direction = 1;
                        scanBack = true;
                        foundFirst = false;
                        break;
                     }

                     if (this.isBlockedAt(this.posX + this.stepX * speed / MathUtil.abs(this.stepX), probeY)) {
                        direction = -1;
                        scanBack = false;
                        foundFirst = true;
                        break;
                     }

                     if (scans >= 20) {
                        direction = 1;
                        scanBack = true;
                        foundFirst = false;
                        break;
                     }
                  }

                  int scans2 = 0;

                  while(scanBack) {
                     ++scans2;
                     probeY += speed;
                     if (!this.isBlockedAt(this.posX, probeY)) {
                        scanBack = false;
                        break;
                     }

                     if (this.isBlockedAt(this.posX + this.stepX * speed / MathUtil.abs(this.stepX), probeY)) {
                        direction = 1;
                        scanBack = true;
                        break;
                     }

                     if (scans2 >= 20) {
                        scanBack = false;
                        break;
                     }
                  }

                  if (!foundFirst && !scanBack) {
                     moved = false;
                  } else {
                     this.target2 = new Position();
                     if (direction == 1) {
                        this.target2.offsetY = 0;
                     } else if (direction == -1) {
                        this.target2.offsetY = 1;
                     }

                     this.posY = direction * speed + this.posY;
                  }
               } else if (this.target2.offsetY == 0) {
                  this.posY += speed;
               } else {
                  if (this.target2.offsetY != 1) {
                     this.target2 = null;
                     return moved;
                  }

                  this.posY -= speed;
               }
            }

            this.stepX = 0;
            this.stepY = 0;
         }
      }

      return moved;
   }

   /**
    * Returns true only when linkId is non-negative and the linked actor exists and is not kind 17.
    * updateStatus runs on any linked actor found, even a kind-17 one.
    */
   private boolean linkTarget(int linkId, boolean copy) {
      boolean found = false;
      if (linkId >= 0) {
         Actor linked = Game.getLinkedActor(linkId);
         if (linked != null) {
            found = linked.kind != 17;
            linked.updateStatus();
            // Copying moves the linked actor onto this actor, including its layer and whether flag
            // 512 is set.
            if (copy) {
               linked.posX = this.posX;
               linked.posY = this.posY;
               linked.layer = this.layer;
               if (this.hasFlag(512)) {
                  linked.addFlags(512);
               } else {
                  linked.clearFlag(512);
               }
            }
         }
      }

      return found;
   }

   /**
    * A null actor, or a kind-12 actor with params[0] at or below 0, counts as visible. Kind 4 and
    * unlisted kinds are never visible. Listed kinds are hidden while their counter slot is
    * positive.
    */
   static boolean isVisible(Actor target) {
      boolean result = true;
      if (target != null && (target.kind != 12 || target.params[0] > 0)) {
         if (target.kind == 22) {
            if (target.params[1] > 0) {
               result = false;
            }
         } else if (target.kind == 1) {
            if (target.params[2] > 0) {
               result = false;
            }
         } else if (target.kind == 41) {
            if (target.params[1] > 0) {
               result = false;
            }
         } else if (target.kind == 14) {
            if (target.params[0] > 0) {
               result = false;
            }
         } else if (target.kind == 4) {
            result = false;
         } else if (target.kind == 19 && target.params[0] == 14) {
            // Kind 19 with params[0] equal to 14 is visible only while getOwnerY returns -1.
            result = target.getOwnerY() == -1;
         } else if (target.kind == 39) {
            if (target.params[6] > 0) {
               result = false;
            }
         } else {
            result = false;
         }
      }

      return result;
   }

   private static boolean isInFrontOf(Actor first, Actor second) {
      // Orders by layer, then by sort y, then by x. All three comparisons are strict, so two
      // identical positions give false both ways.
      return first.layer > second.layer || first.layer == second.layer && Game.getSortY(first) > Game.getSortY(second) || first.layer == second.layer && Game.getSortY(first) == Game.getSortY(second) && first.posX > second.posX;
   }

   public static boolean refreshSelection() {
      boolean changed = false;

      // An actor counts as changed when it has an animator, lacks flag 1024, and is active or a
      // forced refresh is pending. The forced refresh request is consumed after one pass.
      for(int i = 0; i < commandCount; ++i) {
         Actor actor = Game.actors[commandBuffer[i]];
         if (actor.animator != null && !actor.hasFlag(1024) && (actor.active || Game.forceRefresh)) {
            actor.active = false;
            changed = true;
         }
      }

      Game.forceRefresh = false;
      return changed;
   }

   /**
    * Moves by the current velocity, then undoes each axis separately if its direction's binding is
    * not allowed. For example, a leftward x step refused by binding 10 inside a special zone
    * restores posX but keeps the y move.
    */
   private boolean revertIfBlocked() {
      boolean blocked = false;
      int originalX = this.posX;
      int originalY = this.posY;
      this.applyVelocity();
      this.updateNeighbors();
      boolean blockedLeft;
      boolean blockedRight;
      boolean blockedUp;
      boolean blockedDown;
      // The zone test uses attackRect, so the rectangle must be current before this check.
      if (Game.isInSpecialZone(this.attackRect)) {
         blockedLeft = this.stepX < 0 && !this.isActionAllowed(this.keyBindings[10]);
         blockedRight = this.stepX > 0 && !this.isActionAllowed(this.keyBindings[11]);
         blockedUp = this.stepY < 0 && !this.isActionAllowed(this.keyBindings[9]);
         blockedDown = this.stepY > 0 && !this.isActionAllowed(this.keyBindings[12]);
      } else {
         blockedLeft = this.stepX < 0 && !this.isActionAllowed(this.keyBindings[0]);
         blockedRight = this.stepX > 0 && !this.isActionAllowed(this.keyBindings[2]);
         blockedUp = this.stepY < 0 && !this.isActionAllowed(this.keyBindings[1]);
         blockedDown = this.stepY > 0 && !this.isActionAllowed(this.keyBindings[3]);
      }

      if (blockedLeft || blockedRight) {
         this.posX = originalX;
      }

      if (blockedUp || blockedDown) {
         this.posY = originalY;
      }

      blocked = blockedLeft || blockedRight || blockedUp || blockedDown;
      return blocked;
   }

   private int distanceToTarget() {
      // Falls back to the player when no target is set.
      return this.angleTo(this.target != null ? this.target : Game.player);
   }

   private boolean tryAttackNearby() {
      boolean hit = false;
      // The rectangles are refreshed with updateRect(0) before any overlap test against
      // collisionBox.
      this.updateRect(0);

      for(int i = 0; i < Game.projectileCount; ++i) {
         Actor shot = Game.projectiles[i];
         // Skips removed shots (state 2) and the listed shot types. Only the first overlapping
         // shot is processed per call.
         if (shot != null && shot.state != 2 && shot.params[0] != 8 && shot.params[0] != 5 && shot.params[0] != 9 && shot.params[0] != 11 && shot.params[0] != 28 && shot.params[0] != 20 && shot.params[0] != 21 && shot.params[0] != 22 && shot.params[0] != 23 && shot.params[0] != 16 && shot.params[0] != 7 && shot.params[0] != 29 && Game.intersects(shot, this.collisionBox)) {
            if (this.kind == 12) {
               shot.params[19] = 2;
            }

            int damage = getAttackValue(shot.params[0]);
            // Damage is the shot type's base value scaled by params[22] as a percentage.
            damage = damage * shot.params[22] / 100;
            if (shot.params[32] > 0) {
               // Each unit of params[32] minus params[31] cuts damage to 7/10 using integer
               // division. For example, base 50 with a difference of 2 gives 35, then 24.
               int falloffSteps = shot.params[32] - shot.params[31];

               for(int step = 0; step < falloffSteps; ++step) {
                  damage = damage * 7 / 10;
               }
            }

            this.applyHit(this, damage, shot.params[3], shot.params[4], shot.params[0], shot.params[23]);
            // Each hit uses up one count of params[31], and the shot is removed when the count
            // reaches 0.
            --shot.params[31];
            if (shot.params[31] <= 0) {
               shot.state = 2;
            }

            hit = true;
            break;
         }
      }

      return hit;
   }
}
