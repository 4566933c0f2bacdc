/*
 * Actor holds the state of one game entity and runs its behaviour through handlers that take an
 * event code. Codes -2 and -1 set the entity up, 0 runs one frame, and larger codes such as 1002
 * or 1013 are commands sent by other actors through runCommand. Static fields are shared by every
 * instance: the player, focusActor, the activeLists heads and the scratch arrays. A result written
 * into a scratch array must be used before the next call that reuses that array. The handlers read
 * level and camera state from Game and send commands back to the player.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, Updatable {
   private static int tick;
   private static int viewWidth;
   private static Actor focusActor;
   static Actor player;
   private static int cameraX;
   private static int cameraY;
   private static int damage;
   /**
    * Heads of three linked lists; handleStateEvent walks activeLists[2] by following each node's
    * target field until it reaches null.
    */
   static Actor[] activeLists = new Actor[3];
   private static int frameLimit = 13;
   private static int nextId = 0;
   private static int animPhase = 0;
   /**
    * Shared scratch buffers: clipSegment returns scratch itself, and scratchRect2 and boundsBuffer
    * are overwritten by several handlers, so callers copy any values they need to keep.
    */
   private static int[] scratch = new int[4];
   private static int[] scratchRect2 = new int[4];
   private static int[] boundsBuffer = new int[4];
   private static int angleCycle = -86065491;
   private static int screenHeight4 = 768;
   private static int fixedOne = 2048;
   /**
    * Used as the next-node link when a list from activeLists is walked.
    */
   Actor target;
   SoundEngine sprite;
   public int timer;
   int prevX;
   /**
    * In the handlers shown, stats holds per-frame runtime values (cooldowns, target x, angles, aim
    * point), while stats2 holds configuration read at setup (ranges, delays, kinds).
    */
   int[] stats;
   int[] bounds;
   int flags2;
   int action;
   public int stateTimer;
   int frameIndex;
   int posX2;
   int posY2;
   int nextState;
   int index;
   int velX;
   int kind;
   int[] stats2 = null;
   Actor[] children = null;

   /**
    * Linear scan that stops at the first match; an empty array gives false, and a null array
    * throws a NullPointerException on its length.
    */
   private static boolean containsValue(int value, int[] values) {
      boolean found = false;

      for(int i = 0; i < values.length; ++i) {
         if (values[i] == value) {
            found = true;
            break;
         }
      }

      return found;
   }

   // True when the rectangle overlaps the visible screen area.
   private static boolean isEmptyRect(int[] rect) {
      // A null rect gives false; otherwise the screen rectangle is built from Game.cameraX and
      // Game.cameraY2 plus the layout screen size, and passed to intersects.
      boolean visible = false;
      if (rect != null) {
         scratchRect2[0] = Game.cameraX;
         scratchRect2[1] = Game.cameraY2;
         scratchRect2[2] = scratchRect2[0] + LayoutConstants.screenWidth;
         scratchRect2[3] = scratchRect2[1] + LayoutConstants.screenHeight;
         visible = intersects(scratchRect2, rect);
      }

      return visible;
   }

   // Intersects the segment with the four edges of the rectangle and returns the crossing
   // nearest to the segment's start, or null when no edge is crossed.
   private static int[] clipSegment(int x1, int y1, int x2, int y2, int[] rect) {
      // Edges are tested in the order top, right, bottom, left, and distance to each crossing is
      // measured from (x1, y1) with getRandomDelta. The returned array is the shared scratch
      // buffer, so a second call overwrites the first result.
      int[] result = scratch;
      int nearest = -1;
      int hit = 0;
      // A return of 1 means the segment crosses the top edge; the crossing point is then read back
      // from Game.hitX and Game.hitY.
      if (Game.segmentsIntersect(x1, y1, x2, y2, rect[0], rect[1], rect[2], rect[1]) == 1) {
         int hitX = Game.hitX;
         int hitY = Game.hitY;
         nearest = getRandomDelta(x1 - hitX, y1 - hitY);
         result[0] = hitX;
         result[1] = hitY;
         hit = 1;
      }

      boolean closer;
      if (Game.segmentsIntersect(x1, y1, x2, y2, rect[2], rect[1], rect[2], rect[3]) == 1) {
         int hitX = Game.hitX;
         int hitY = Game.hitY;
         int distance = getRandomDelta(x1 - hitX, y1 - hitY);
         // nearest stays -1 until some edge has been crossed. A tie keeps the earlier edge, so
         // when top and right crossings are equally far away, the top point is kept.
         if (nearest != -1 && nearest <= distance) {
            closer = false;
         } else {
            closer = true;
         }

         if (closer) {
            result[0] = hitX;
            result[1] = hitY;
            nearest = distance;
         }

         hit = 1;
      }

      if (Game.segmentsIntersect(x1, y1, x2, y2, rect[2], rect[3], rect[0], rect[3]) == 1) {
         int hitX = Game.hitX;
         int hitY = Game.hitY;
         int distance = getRandomDelta(x1 - hitX, y1 - hitY);
         if (nearest != -1 && nearest <= distance) {
            closer = false;
         } else {
            closer = true;
         }

         if (closer) {
            result[0] = hitX;
            result[1] = hitY;
            nearest = distance;
         }

         hit = 1;
      }

      if (Game.segmentsIntersect(x1, y1, x2, y2, rect[0], rect[3], rect[0], rect[1]) == 1) {
         int hitX = Game.hitX;
         int hitY = Game.hitY;
         int distance = getRandomDelta(x1 - hitX, y1 - hitY);
         if (nearest != -1 && nearest <= distance) {
            closer = false;
         } else {
            closer = true;
         }

         if (closer) {
            result[0] = hitX;
            result[1] = hitY;
         }

         hit = 1;
      }

      int[] clipped;
      // hit only records that some edge was crossed; the coordinates are already in result.
      if (hit != 0) {
         clipped = result;
      } else {
         clipped = null;
      }

      return clipped;
   }

   /**
    * Events -2 and -1 set up the facing sprite and then fall through into default. There event is
    * not 0, so the code only returns true. Every event returns true.
    */
   private boolean handleStateEvent(int event) {
      switch(event) {
      case -2:
      case -1:
         // When the centre cell reports 20, the top is snapped with scrollTo. For bounds[1] = 47:
         // (47 + 10) / 20 * 20 = 40, and 40 - 1 - 3 = 36.
         if (getColumnOffset(this.getCenterX(), this.getCenterY()) == 20) {
            this.scrollTo(this.bounds[1], (this.bounds[1] + 10) / 20 * 20 - 1 - 3);
         }

         this.nextState = 50;
         this.addFlag(32768);
         // The base sprite variant is 2 when facing right and 0 otherwise. It moves up to 3 or 1
         // if a node in activeLists[2] has stats2[3] == 1 and a stats2[2] equal to this
         // frameIndex; the walk stops at the first such node.
         if (this.isFacingRight()) {
            this.sprite.altIndex = 2;
         } else {
            this.sprite.altIndex = 0;
         }

         Actor node = activeLists[2];
         if (node != null) {
            while(true) {
               if (node == null) {
                  break;
               }

               if (node.stats2[3] == 1 && node.stats2[2] == this.frameIndex) {
                  if (this.isFacingRight()) {
                     this.sprite.altIndex = 3;
                     break;
                  }

                  this.sprite.altIndex = 1;
                  break;
               }

               node = node.target;
            }
         }
      default:
         boolean handled;
         if (event == 0) {
            // The player's left neighbour is read before resolveContact runs, so the code can tell
            // whether this actor became or stopped being that neighbour during this frame.
            Actor previous = player.getLeftNeighbor();
            this.resolveContact(true, true, false, 0);
            if (player.flags2 != 458752) {
               Actor current = player.getLeftNeighbor();
               // While this actor is the player's left neighbour and the player's action is not 6,
               // the player is shifted by stats2[6] << 8. For stats2[6] = 3 that is 768, and it is
               // negated when this actor has flag 1.
               if (current == this && player.action != 6) {
                  Actor pushed = player;
                  int push;
                  if (this.hasFlag(1)) {
                     push = -(this.stats2[6] << 8);
                  } else {
                     push = this.stats2[6] << 8;
                  }

                  pushed.setPosition3(push, 0);
               } else if (current != this && previous == this && player.flags2 == 131072) {
                  player.addFlags(1048576);
               }

               if (current == this) {
                  player.addFlag(1048576);
               }
            }
         }

         handled = true;
         return handled;
      }
   }

   /**
    * Drives a shooter that patrols a horizontal range, turns to aim at Game.currentLevel and fires
    * shots. It takes damage from focusActor's hit boxes and from damage commands, and dies through
    * action 2.
    */
   private boolean updateAi2(int event) {
      switch(event) {
      case -2:
      case -1:
         this.setAction(0);
         this.setSpeed(this.stats2[10]);
         this.setLastAction(this.stats2[10]);
         // When all four range values stats2[6..9] are zero, flag2 134217728 marks the fixed mode.
         // In level type 2 that mode also gets a constant velocity from stats2[11].
         if(this.stats2[6] == 0 && this.stats2[7] == 0 && this.stats2[8] == 0 && this.stats2[9] == 0) {
            this.addFlags2(134217728);
            if(Game.levelFlags[Game.currentLevel2] == 2) {
               this.velX = this.stats2[11] << 8;
               return true;
            }
         }
         return true;
      case 0:
         // stats[2] is a hit cooldown, set to 9 after a hit. While it is positive the sprite
         // variant alternates (9 gives 2, 8 gives 1) and no new hits are checked.
         if(this.stats[2] > 0) {
            this.sprite.altIndex = this.stats[2] % 2 + 1;
            --this.stats[2];
         } else if(focusActor != null && focusActor.kind == 74 && !focusActor.hasFlag(4096) && !focusActor.hasFlag(32) && focusActor.action == 3) {
            // Each of the low three bits of focusActor.stats[0] enables one hit box, with scale
            // indices 11, 12 and 13. Each box that overlaps this actor sends command 1002 to this
            // actor itself.
            if((focusActor.stats[0] & 1) != 0) {
               focusActor.scaleRect(boundsBuffer, 11, 0, -1);
               if(intersects(boundsBuffer, this.bounds)) {
                  this.runCommand(1002, this.getHp(), 0, 0, this);
               }
            }

            if((focusActor.stats[0] & 2) != 0) {
               focusActor.scaleRect(boundsBuffer, 12, 0, -1);
               if(intersects(boundsBuffer, this.bounds)) {
                  this.runCommand(1002, this.getHp(), 0, 0, this);
               }
            }

            if((focusActor.stats[0] & 4) != 0) {
               focusActor.scaleRect(boundsBuffer, 13, 0, -1);
               if(intersects(boundsBuffer, this.bounds)) {
                  this.runCommand(1002, this.getHp(), 0, 0, this);
               }
            }
         }

         // While flag2 67108864 is set, the frame only tries canMove toward stats[3], stats[4]
         // (shifted by 8) at speed 1280. The flag is cleared once that succeeds.
         if(this.hasFlag2(67108864)) {
            if(this.canMove(this.stats[3] << 8, this.stats[4] << 8, 1280)) {
               this.applyStatusFlag(67108864);
            }
            return true;
         }

         switch(this.action) {
         case 0:
            if(this.stats2[3] == 6) {
               break;
            }

            // Builds a 249-wide detection square that is centred on the actor's bounds and starts
            // at its top. For bounds x from 100 to 200: (300 - 249) >> 1 = 25, so the square runs
            // from 25 to 274.
            scratchRect2[0] = this.bounds[0] + this.bounds[2] - 249 >> 1;
            scratchRect2[1] = this.bounds[1];
            scratchRect2[2] = scratchRect2[0] + 249;
            scratchRect2[3] = scratchRect2[1] + 249;
            if(this.hasFlag2(134217728)) {
               if(Game.levelFlags[Game.currentLevel2] == 2 && intersects(scratchRect2, Game.currentLevel.bounds)) {
                  this.setAction(1);
               }
               break;
            }

            // Flag2 536870912 means a walk toward stats[0] is in progress. isBusy2 picks the
            // direction (right at 1280, otherwise left at -1280), and on arrival the x is snapped,
            // velocity is zeroed and the flag is cleared.
            if(this.hasFlag2(536870912)) {
               if(this.isBusy2()) {
                  if(this.posX2 >= this.stats[0]) {
                     this.setAnchorX(this.stats[0]);
                     this.velX = 0;
                     this.applyStatusFlag(536870912);
                  } else {
                     this.velX = 1280;
                  }
               } else if(this.posX2 <= this.stats[0]) {
                  this.setAnchorX(this.stats[0]);
                  this.velX = 0;
                  this.applyStatusFlag(536870912);
               } else {
                  this.velX = -1280;
               }
               break;
            }

            // When the detection square misses Game.currentLevel, the actor patrols to the right
            // end (stats2[1] + stats2[8]) or the left end (stats2[1] + stats2[6]). The two high
            // flag2 bits are set and cleared in opposite pairs to record which way it is heading.
            // Kind 7 halts instead.
            if(!intersects(scratchRect2, Game.currentLevel.bounds)) {
               if(this.stats2[3] == 7) {
                  this.halt();
                  break;
               }

               if(this.isBusy2()) {
                  if(this.posX2 >= this.stats2[1] + this.stats2[8]) {
                     this.setAnchorX(this.stats2[1] + this.stats2[8]);
                     this.addFlag(1);
                     this.velX = 0;
                     this.applyStatusFlag(536870912);
                  } else {
                     this.velX = 1280;
                  }

                  this.applyStatusFlag(Integer.MIN_VALUE);
                  this.addFlags2(1073741824);
                  break;
               }

               if(this.posX2 <= this.stats2[1] + this.stats2[6]) {
                  this.setAnchorX(this.stats2[1] + this.stats2[6]);
                  this.addFlags(1);
                  this.velX = 0;
                  this.applyStatusFlag(536870912);
               } else {
                  this.velX = -1280;
               }

               this.applyStatusFlag(1073741824);
               this.addFlags2(Integer.MIN_VALUE);
               break;
            }

            this.setAction(1);
            break;
         case 1:
            // The fire delay is stats2[12] when stats2[3] is 7 and 1000 otherwise. Until timer
            // passes it, the frame ends here.
            if(this.stats2[3] == 7 && this.timer <= this.stats2[12] || this.stats2[3] != 7 && this.timer <= 1000) {
               return true;
            }

            if(this.hasFlag2(134217728) && Game.levelFlags[Game.currentLevel2] == 2 && this.stats2[11] != 0) {
               // The shot origin is the centre of the rectangle returned by scaleBounds with index
               // 0. Direction 384 pairs with setActive(false) and 128 with setActive(true).
               int[] muzzle = this.scaleBounds(scratchRect2, 0);
               int centerX = muzzle[0] + muzzle[2] >> 1;
               int top = muzzle[1];
               int centerY = muzzle[3] + top >> 1;
               if(this.isFacingRight()) {
                  int now = Game.tickCounter;
                  Actor shot = this.createShot(0, 2560, centerX, centerY, 384);
                  shot.setAnim(16);
                  shot.setActive(false);
               } else {
                  int now = Game.tickCounter;
                  Actor shot = this.createShot(0, 2560, centerX, centerY, 128);
                  shot.setAnim(16);
                  shot.setActive(true);
               }

               Game.playSound(40);
            } else if(getColumnOffset(this.posX2, this.posY2) < 20) {
               int[] muzzle = this.scaleBounds(scratchRect2, 0);
               int centerX = muzzle[0] + muzzle[2] >> 1;
               int top = muzzle[1];
               int centerY = muzzle[3] + top >> 1;
               switch(this.sprite.kind) {
               case 1: {
                  int now = Game.tickCounter;
                  Actor shot = this.createShot(0, 2560, centerX, centerY, 128);
                  shot.setAnim(16);
                  shot.setActive(true);
                  Game.playSound(40);
                  break;
               }
               case 2: {
                  int now = Game.tickCounter;
                  this.createShot(0, 2560, centerX, centerY, 256).setAnim(15);
                  Game.playSound(40);
                  break;
               }
               case 3: {
                  int now = Game.tickCounter;
                  Actor shot = this.createShot(0, 2560, centerX, centerY, 384);
                  shot.setAnim(16);
                  shot.setActive(false);
                  Game.playSound(40);
                  break;
               }
               case 7: {
                  int now = Game.tickCounter;
                  Actor shot = this.createShot(0, 2560, centerX, centerY, 384);
                  shot.setAnim(16);
                  shot.setActive(false);
                  int[] secondMuzzle = this.scaleBounds(scratchRect2, 1);
                  int secondX = secondMuzzle[0] + secondMuzzle[2] >> 1;
                  int secondTop = secondMuzzle[1];
                  int secondY = secondMuzzle[3] + secondTop >> 1;
                  int secondNow = Game.tickCounter;
                  Actor secondShot = this.createShot(0, 2560, secondX, secondY, 128);
                  secondShot.setAnim(16);
                  secondShot.setActive(true);
                  Game.playSound(40);
                  break;
               }
               default:
                  break;
               }
            }

            // Setting flag2 536870912 makes the next action-0 pass walk toward the stats[0] column
            // chosen below. Kind 7 stays put instead.
            if(this.stats2[3] != 7) {
               this.addFlags2(536870912);
            }

            this.setAction(0);
            break;
         case 2:
            this.resetAnimation();
            this.spawn(13, true);
            break;
         default:
            break;
         }

         // Body contact sends command 1003 with 160 to the player unless this actor is in action
         // 2.
         if(this.action != 2 && intersects(this.bounds, player.bounds)) {
            player.runCommand(1003, 160, 0, 0, this);
         }
         return true;
      case 2:
         break;
      // Damage commands subtract the static damage value only while the cooldown is 0. The hp
      // check then chooses between action 2 and a 9-step cooldown.
      case 1002:
      case 1017:
      case 1027:
         if(this.stats[2] == 0) {
            this.addCounter(-damage);
            if(this.getHp() <= 0) {
               this.setAction(2);
               break;
            }
            this.stats[2] = 9;
         }
         break;
      default:
         return true;
      }

      // Only events 2, 1002, 1017 and 1027 reach this switch, because event 0 returns earlier.
      switch(this.action) {
      case 0:
         scratchRect2[0] = this.bounds[0] + this.bounds[2] - 249 >> 1;
         scratchRect2[1] = this.bounds[1];
         scratchRect2[2] = scratchRect2[0] + 249;
         scratchRect2[3] = scratchRect2[1] + 249;
         if(this.hasFlag2(134217728)) {
            if(Game.levelFlags[Game.currentLevel2] == 2) {
               this.velX = this.stats2[11] << 8;
            }
            break;
         }

         if(this.stats2[3] == 7) {
            this.halt();
            break;
         }

         if(!this.hasFlag2(536870912)) {
            break;
         }

         if(this.posX2 < Game.currentLevel.posX2) {
            // The shift applies to the difference: (posY2 gap) >> 1. When the horizontal gap is
            // under half the vertical gap, stats[0] takes the target's x. Otherwise stats[0] lies
            // one vertical gap away from the target's x toward this actor. For example, self at
            // (100, 50) and target at (300, 250): 200 is not under 100, so stats[0] = 300 - 200 =
            // 100.
            if(Game.currentLevel.posX2 - this.posX2 < Game.currentLevel.posY2 - this.posY2 >> 1) {
               this.stats[0] = Game.currentLevel.posX2;
            } else {
               this.stats[0] = Game.currentLevel.posX2 - (Game.currentLevel.posY2 - this.posY2);
            }
         } else if(this.posX2 - Game.currentLevel.posX2 < Game.currentLevel.posY2 - this.posY2 >> 1) {
            this.stats[0] = Game.currentLevel.posX2;
         } else {
            this.stats[0] = Game.currentLevel.posX2 + (Game.currentLevel.posY2 - this.posY2);
         }

         // The chosen column is clamped to the patrol range stats2[1] + stats2[6] to stats2[1] +
         // stats2[8].
         if(this.stats[0] <= this.stats2[1] + this.stats2[6]) {
            this.stats[0] = this.stats2[1] + this.stats2[6];
         } else if(this.stats[0] >= this.stats2[1] + this.stats2[8]) {
            this.stats[0] = this.stats2[1] + this.stats2[8];
         }

         if(this.posX2 < this.stats[0]) {
            this.addFlags(1);
            this.setAnim(0);
         } else if(this.posX2 > this.stats[0]) {
            this.addFlag(1);
            this.setAnim(0);
         }
         break;
      // The aiming animation is 1 (target to the right) or 3 (target to the left) when the
      // horizontal gap exceeds half the vertical gap, and 2 otherwise.
      case 1:
         if(this.hasFlag2(134217728) && Game.levelFlags[Game.currentLevel2] == 2 && this.stats2[11] != 0) {
            break;
         }

         if(this.stats2[3] == 7) {
            this.halt();
            break;
         }

         this.velX = 0;
         this.addFlags(1);
         if(this.posX2 < Game.currentLevel.posX2) {
            if(Game.currentLevel.posX2 - this.posX2 > Game.currentLevel.posY2 - this.posY2 >> 1) {
               this.setAnim(1);
            } else {
               this.setAnim(2);
            }
         } else if(this.posX2 - Game.currentLevel.posX2 > Game.currentLevel.posY2 - this.posY2 >> 1) {
            this.setAnim(3);
         } else {
            this.setAnim(2);
         }
         break;
      default:
         break;
      }

      return true;
   }

   /**
    * Drives an aiming actor with a stationary mode (stats2[11] == 0) or a sweep mode (2). The
    * sweep heading stats[4], kept shifted by 8, swings between the angle to the start node and the
    * angle to the pivot node. Each frame computes an aim point in stats[5..6], checks whether it
    * is clear, then marks the spot or sends an impact command to the player.
    */
   private boolean updateMovement(int event) {
      switch(event) {
      case -1:
         // stats[0..1] receive the start node's position and stats[2..3] the pivot's. A pivot
         // switches the actor into sweep mode and seeds the heading with the angle toward the
         // start node.
         Actor startNode = findByType(this.stats2[6], false);
         if (startNode != null) {
            this.stats[0] = startNode.posX2;
            this.stats[1] = startNode.posY2;
         }

         switch(this.stats2[11]) {
         case 0:
            Actor pivotNode = findByType(this.stats2[7], false);
            if (pivotNode != null) {
               this.stats[2] = pivotNode.posX2;
               this.stats[3] = pivotNode.posY2;
               this.stats[4] = computeVector(this.posX2, this.posY2, this.stats[0], this.stats[1]) << 8;
               this.stats2[11] = 2;
               this.setAction(1);
            } else {
               this.setAction(1);
            }

            // A positive stats2[13] starts the actor in action 10, which waits until timer reaches
            // stats2[13].
            if (this.stats2[13] > 0) {
               this.setAction(10);
            }
            break;
         default:
            break;
         }

         int[] firstStep = this.avoidObstacle(this.posX2, this.posY2, this.stats[0], this.stats[1]);
         if (firstStep != null) {
            this.stats[5] = firstStep[0];
            this.stats[6] = firstStep[1];
         }

         this.computeBounds();
         if (this.sprite.kind != 21) {
            this.setAnim(5);
         }

         this.nextState = 202;
         break;
      case 0:
         // Sprite kind 21 skips all per-frame aiming.
         if (this.sprite.kind != 21) {
            switch(this.stats2[11]) {
            case 0: {
               switch(this.action) {
               case 1:
               case 11:
                  // Action 11 becomes 12 after 30 ticks in the state, and action 12 ends each
                  // frame early.
                  if (this.action == 11) {
                     if (this.stateTimer >= 30) {
                        this.setAction(12);
                     }
                  } else {
                     this.applyStatusFlag(16);
                  }

                  // When stats2[9] is positive, the firing cycle runs action 1, then 3 after
                  // stats2[8], then 2 after stats2[9], then back to 1 after stats2[10]. Flag2 16
                  // is raised 924 before the switch to action 3.
                  if (this.stats2[9] > 0 && this.timer > this.stats2[8]) {
                     this.setAction(3);
                     break;
                  }

                  if (this.stats2[9] > 0 && this.timer > this.stats2[8] - 924) {
                     this.addFlags2(16);
                  }

                  // The child counts only while it is not flagged 4096, uses frame set
                  // Game.sprites[12] and has sprite kind 42. The same test guards every later
                  // reset of children[0].
                  if (this.children[0] != null && !this.children[0].hasFlag(4096) && this.children[0].getFrameSet() == Game.sprites[12]
                        && this.children[0].sprite.kind == 42) {
                     this.children[0].addFlag(16384);
                  } else {
                     this.applyStatusFlag(2);
                  }

                  this.stats[5] = this.stats[0];
                  this.stats[6] = this.stats[1];
                  // While flag2 8 is set, the aim vector grows by stateTimer * 50. Once its length
                  // is within 55 of the full offset to the start node, it snaps to the full offset
                  // and flag 8 is cleared.
                  if (this.hasFlag2(8)) {
                     int[] aim = getDirection(this.stateTimer * 50, this.posX2, this.posY2, this.stats[0], this.stats[1]);
                     if (getRandomDelta(aim[0], aim[1]) - getRandomDelta(this.posX2 - this.stats[0], this.posY2 - this.stats[1]) >= -55) {
                        aim[0] = this.stats[0] - this.posX2;
                        aim[1] = this.stats[1] - this.posY2;
                        this.applyStatusFlag(8);
                     }

                     this.stats[5] = aim[0] + this.posX2;
                     this.stats[6] = aim[1] + this.posY2;
                  }
                  break;
               case 2:
                  if (this.timer > this.stats2[10]) {
                     this.setAction(1);
                  }
                  return true;
               case 3:
                  if (this.timer > this.stats2[9]) {
                     this.setAction(2);
                  }
                  return true;
               case 10:
                  if (this.stats2[13] <= this.timer) {
                     this.setAction(2);
                  }
                  break;
               case 12:
                  return true;
               default:
                  break;
               }

               int[] nextStep = this.avoidObstacle(this.posX2, this.posY2, this.stats[5], this.stats[6]);
               if (nextStep != null) {
                  this.stats[5] = nextStep[0];
                  this.stats[6] = nextStep[1];
               }
               break;
            }
            case 2: {
               // The per-frame angle step is scaled by frame time. For stats2[12] = 3 and
               // frameDelta = 50: 3072 * 50 / 1000 = 153.
               int step = (this.stats2[12] << 10) * Game.frameDelta / 1000;
               int pivotAngle = computeVector(this.posX2, this.posY2, this.stats[2], this.stats[3]) << 8;
               int startAngle = computeVector(this.posX2, this.posY2, this.stats[0], this.stats[1]) << 8;
               // The pivot angle is moved by one rangeSpan so it lies within centerValue of the
               // start angle, which keeps the sweep on the short way round.
               if (pivotAngle - startAngle >> 8 > Game.centerValue) {
                  pivotAngle -= Game.rangeSpan << 8;
               } else if (pivotAngle - startAngle >> 8 < -Game.centerValue) {
                  pivotAngle += Game.rangeSpan << 8;
               }

               // Swing the heading back and forth between the start and pivot angles.
               switch(this.action) {
               case 1: {
                  boolean wasPast;
                  // wasPast records which side of the pivot the heading was on before the step. If
                  // that side flips, the heading has overshot, so it is clamped to the pivot and
                  // the sweep reverses.
                  if (this.stats[4] > pivotAngle) {
                     wasPast = true;
                  } else {
                     wasPast = false;
                  }

                  int[] angles = this.stats;
                  int current = angles[4];
                  int delta;
                  if (pivotAngle <= startAngle) {
                     delta = -step;
                  } else {
                     delta = step;
                  }

                  angles[4] = delta + current;
                  if (wasPast != (this.stats[4] > pivotAngle)) {
                     this.stats[4] = pivotAngle;
                     this.setAction(2);
                  }
                  break;
               }
               case 2: {
                  boolean wasPast;
                  // This is the return leg: the same crossing test against the start angle,
                  // clamping and switching back to action 1.
                  if (this.stats[4] >= startAngle) {
                     wasPast = true;
                  } else {
                     wasPast = false;
                  }

                  int[] angles = this.stats;
                  int current = angles[4];
                  int delta;
                  if (pivotAngle > startAngle) {
                     delta = -step;
                  } else {
                     delta = step;
                  }

                  angles[4] = current + delta;
                  if (wasPast != (this.stats[4] >= startAngle)) {
                     this.stats[4] = startAngle;
                     this.setAction(1);
                  }
                  break;
               }
               case 10:
                  if (this.stats2[13] <= this.timer) {
                     this.setAction(1);
                  }
                  break;
               default:
                  break;
               }

               // The probe point lies 400 units along the heading, and avoidObstacle shortens it
               // to the first blocked position.
               int[] orbit = scaledVector(400, this.stats[4] >> 8);
               int fromX = this.posX2;
               int fromY = this.posY2;
               int toX = this.posX2 + orbit[0];
               int fromY1 = this.posY2;
               int[] orbitStep = this.avoidObstacle(fromX, fromY, toX, orbit[1] + fromY1);
               if (orbitStep != null) {
                  this.stats[5] = orbitStep[0];
                  this.stats[6] = orbitStep[1];
               }
               break;
            }
            default:
               break;
            }

            int aimX = this.stats[5];
            int aimY = this.stats[6];
            // The aim counts as blocked by the player unless the player is in action 402 or has
            // low word 405. In action 402 the player also counts as near when the aim x is within
            // 30 of its x.
            boolean clear = isCellFree(this.posX2, this.posY2, this.stats[5], this.stats[6], player.bounds);
            int nearPlayer;
            if (!clear && (player.action == 402 || player.getLowWord() == 405)) {
               int[] playerRect = boundsBuffer;
               System.arraycopy(player.bounds, 0, playerRect, 0, 4);
               playerRect[0] += player.prevX - player.posX2;
               playerRect[2] += player.prevX - player.posX2;
               if (player.action == 402 && Math.abs(this.stats[5] - player.posX2) < 30) {
                  nearPlayer = 1;
               } else {
                  isCellFree(this.posX2, this.posY2, this.stats[5], this.stats[6], playerRect);
                  nearPlayer = 0;
               }
            } else {
               nearPlayer = 0;
            }

            this.applyStatusFlag(32);
            // A blocked, non-near aim cancels any active strike. Unless flag2 8 or 2 is set, it
            // spawns a kind-42 cursor at the aim point and stores it in children[0]; flag2 2 then
            // prevents spawning duplicates.
            if (!clear && nearPlayer == 0) {
               if (this.hasFlag2(4)) {
                  if (this.children[0] != null && !this.children[0].hasFlag(4096) && this.children[0].getFrameSet() == Game.sprites[12] && this.children[0].sprite.kind == 42) {
                     this.children[0].resetAnimation();
                  }

                  this.applyStatusFlag(2);
                  this.applyStatusFlag(4);
               }

               if (!this.hasFlag2(8) && !this.hasFlag2(2)) {
                  Actor cursor = createActor(-5, aimX, aimY, 42, 0, Game.sprites[12]);
                  cursor.nextState = 401;
                  this.children[0] = cursor;
                  this.addFlags2(2);
               }
               break;
            }

            // When the player's flags2 is 262144 and its action is not 400 or 401, the aim locks
            // onto the player's centre. A kind-41 marker is restarted or created 20 above the
            // player's top.
            if (player.flags2 == 262144 && player.action != 400 && player.action != 401) {
               this.addFlags2(32);
               this.stats[5] = player.getCenterX();
               this.stats[6] = player.getCenterY();
               Actor marker = this.getLinkedTarget(0);
               if (marker != null && !marker.hasFlag(4096) && marker.getFrameSet() == Game.sprites[12] && marker.sprite.kind == 41) {
                  marker.startMove();
               } else {
                  this.createOwned(player.posX2, player.bounds[1] - 20, 41, 0);
               }
            } else {
               // Otherwise the aim uses the shared Game.hitX and Game.hitY point.
               this.stats[5] = Game.hitX;
               this.stats[6] = Game.hitY;
            }

            // Project the aiming line onto the player's height to get the impact column.
            int slope;
            int impactX;
            // This is skipped when the aim is level with the actor or when the slope truncates to
            // 0. Example: from (0, 0) aiming at (100, 200), slope = 25600 / 200 = 128 and offset =
            // 0. For a player centre y of 400: 128 * 102400 >> 16 = 200.
            if (this.stats[6] != this.posY2 && (slope = (this.stats[5] - this.posX2 << 8) / (this.stats[6] - this.posY2)) != 0) {
               int offset = (this.posY2 << 8) - (this.posX2 << 16) / slope;
               impactX = slope * ((player.getCenterY() << 8) - offset) >> 16;
            } else {
               impactX = this.stats[5];
            }

            // Flag2 16, the warning raised shortly before action 3, selects command 1011 instead
            // of 1009.
            if (this.hasFlag2(16)) {
               player.runCommand(1011, impactX, 0, 0, this);
            } else {
               player.runCommand(1009, impactX, 0, 0, this);
            }

            if (this.children[0] != null && !this.children[0].hasFlag(4096) && this.children[0].getFrameSet() == Game.sprites[12] && this.children[0].sprite.kind == 42) {
               this.children[0].resetAnimation();
            }

            // Flag2 4 marks a strike as sent, so the next blocked frame resets the cursor child
            // first.
            this.applyStatusFlag(2);
            this.addFlags2(4);
         }
         break;
      // Event 2 restarts the growing aim in action 1 (flag2 8) and raises flag2 16 in action 11.
      case 2:
         if (this.action == 1) {
            this.addFlags2(8);
            this.applyStatusFlag(2);
            break;
         }

         if (this.action == 11) {
            this.addFlags2(16);
         }
         break;
      // Command 1013 moves the actor into action 11 unless it is already in the final action 12.
      case 1013:
         if (this.action != 12) {
            this.setAction(11);
         }
         break;
      default:
         break;
      }

      return true;
   }
}
