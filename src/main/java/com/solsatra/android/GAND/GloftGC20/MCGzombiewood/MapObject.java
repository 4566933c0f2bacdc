/*
 * Implements map objects whose behaviour is chosen by entityType: trigger zones, solid blocking
 * boxes, unit spawners, periodic unit emitters, path nodes and a moving spawner. Each object keeps
 * an axis-aligned box in shapeBounds as (minX, minZ, maxX, maxZ), and level attributes are scaled
 * to world units with << 10, i.e. multiplied by 1024. onHurt allocates the box and one timer,
 * onBoundsSet derives the box from the spawn position and attributes and recentres the object,
 * onActivate registers it in the host's lists, and updateLogic runs the per-type behaviour on
 * every update. Path nodes of type 59 are linked through the host's list 17 and walked by
 * expandFromRoot.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public final class MapObject extends ZombieUnit {
   static int maxLeftBound;
   static int extentLimit = Integer.MAX_VALUE;
   /**
    * Step of a per-type state machine: type 7 uses 0 (no focus) and 1 (player focus set); type 79
    * alternates between 2 (waiting on the timer) and 3 (moving, waiting to become idle).
    */
   private byte phase = 0;
   public static int noLimit = Integer.MAX_VALUE;
   public static int kind;
   /**
    * Amount onStop adds on each side in x for special type A boxes.
    */
   public static int inflateX;
   public static int halfWidth;
   public static int halfHeight;
   public static int halfWidthSmall;
   public static int halfHeightSmall;
   /**
    * Shared by every MapObject; each spawn record built by types 66 and 76 takes the next value,
    * offset by 30000, as its id.
    */
   public static int spawnCounter;
   /**
    * Limit for the approxDistance between a type 52 spawner and the player.
    */
   public static int attackRangeSq;
   public static int inflateY;
   /**
    * Largest box width and depth for which getCorners collapses the box to its centre.
    */
   public static int sizeThreshold;
   private static int[] walkAnimTable = new int[]{12, 13, 14, 17, 15, 16, 12};
   private static int[] dieAnimTable = new int[]{25, 16, 21, 22, 19, 20, 23};
   private static int[] animIndexTable = new int[]{16, 12, 8, 9, 10, 11, 12};
   private static int[] attackAnimTable = new int[]{18, 18, 18, 18, 18, 18, 18};
   private static int[] idleAnimTable = new int[]{22, 22, 22, 22, 22, 22, 22};
   /**
    * lookupCost picks the row by spawn slot and the column by attribute bounds[5]; each non-null
    * row has seven entries, so bounds[5] must stay in 0..6.
    */
   private static int[][] animTables = new int[][]{walkAnimTable, dieAnimTable, animIndexTable, dieAnimTable, null, dieAnimTable, attackAnimTable, null, idleAnimTable};
   /**
    * Four x,z corner pairs in world units, filled only for type 26 and cleared by release; hitTest
    * passes them to findEdgeIndex when passMode is 0.
    */
   private int[] polygonPoints;
   /**
    * 1 means the box is used as a plain rectangle and onReset recentres on it; 0 marks types whose
    * pass attribute is positive; -1 marks path nodes (type 59). onBoundsSet resets it to 1 before
    * the per-type choice.
    */
   private int passMode = 1;
   /**
    * Owner slot reported by getOwnerIndex, set by setSlotIndex or, for type 71, from attribute
    * bounds[8].
    */
   private byte slotIndex = 0;
   /**
    * First path entry used by expandFromRoot; -1 until setRootId runs. Stored as a byte, so only
    * the low eight bits survive.
    */
   private byte rootId = -1;

   public MapObject(Board board) {
      super(board);
   }

   // Walks linked nodes (type 59) up to depth 3 and stores every path that stays within the allowed cost.
   private void expandPath(int id, byte[] path, int depth, int cost) {
      // Returns early when id already appears in path[0..depth-1], compared as unsigned bytes, so
      // a cycle between nodes cannot recurse forever. Every branch reuses the same path array,
      // which is why each stored route gets its own trimmed copy: later branches overwrite the
      // deeper entries. A branch is stored and explored further only while its total cost stays
      // within board.maxCost for the root and the current node.
      if (depth <= 3) {
         for(int i = 0; i < depth; ++i) {
            if (path[i] != -1 && (id & 255) == (path[i] & 255)) {
               return;
            }
         }

         Actor board = (Actor)this.host;
         Actor node = board.findById(id);
         path[depth] = (byte)node.getRootId();
         int root = path[0] & 255;
         ++depth;
         // Distance is measured from this object's position, not from the previous node, and it
         // accumulates along the branch.
         cost += GameEngine.mathHelper.approxDistance(this.posX - node.getX(), this.posZ - node.getZ());
         if (cost <= board.maxCost(root, node.getRootId())) {
            byte[] trimmed = new byte[depth];
            System.arraycopy(path, 0, trimmed, 0, depth);
            // Example: with depth 2 after the increment, a two-byte copy {root, node root} is
            // stored.
            board.storePath(root, id, cost, trimmed);

            // Links come from getArg(0..3), i.e. bounds[5..8] of the node; only entries found in
            // list 17 with entityType 59 are followed.
            for(int i = 0; i < 4; ++i) {
               int linkId = node.getArg(i);
               EntityRef ref = this.host.findFirst(linkId, 17);
               if (ref != null && ref.entityType == 59) {
                  this.expandPath(((Actor)ref).getRootId(), path, depth, cost);
               }
            }
         }
      }
   }

   /**
    * Only spawners of type 52 carry a value. For example, slot 0 with bounds[5] = 2 reads
    * walkAnimTable[2], giving 14. All other types return 0, including type 79, which also passes
    * this result to spawnUnit.
    */
   private int lookupCost(int slot) {
      int cost;
      switch(this.entityType) {
         case 52:
            cost = animTables[slot][this.bounds[5]];
            break;
         default:
            cost = 0;
            break;
      }
      return cost;
   }

   @Override
   public final void setXZ(int x, int z) {
      // -19870226 marks bounds that are not set
      if (this.entityType != 79 && this.shapeBounds[0] != -19870226) {
         // The box is shifted by the difference between the requested point and its current min
         // corner (getOriginX and getDepth return shapeBounds[0] and [1] for non-79 types), so x,z
         // become the new min corner and the size is kept. Example: box (0,0,2048,1024) moved to
         // (512,256) becomes (512,256,2560,1280), and the actor is placed at its centre
         // (1536,768).
         int dx = x - this.getOriginX();
         int dz = z - this.getDepth();
         this.shapeBounds[0] += dx;
         this.shapeBounds[1] += dz;
         this.shapeBounds[2] += dx;
         this.shapeBounds[3] += dz;
         super.setXZ(this.shapeBounds[0] + this.shapeBounds[2] >> 1, this.shapeBounds[1] + this.shapeBounds[3] >> 1);
      } else {
         // Type 79 and objects whose box is still unset only move their position.
         super.setXZ(x, z);
      }
   }

   @Override
   public final boolean inRange(Actor other) {
      // Tests only the other actor's x,z point against the box; its size is ignored.
      return GameEngine.containsPoint(other.getX(), other.getZ(), this.shapeBounds);
   }

   @Override
   public final void clampBounds(Actor other, int[] position) {
      // For type 7 the limits are the box shrunk by half of the other actor's width and depth,
      // e.g. box x 0..4096 with width 1024 gives limits 512 and 3584. Other types use the raw box
      // edges. Only position[0] (x) and position[2] (z) are changed.
      if (this.entityType == 7) {
         int halfW = other.getWidth() >> 1;
         int halfH = other.getHeight() >> 1;
         position[0] = GameEngine.mathHelper.clampInt(position[0], this.shapeBounds[0] + halfW, this.shapeBounds[2] - halfW);
         position[2] = GameEngine.mathHelper.clampInt(position[2], this.shapeBounds[1] + halfH, this.shapeBounds[3] - halfH);
      } else {
         position[0] = GameEngine.mathHelper.clampInt(position[0], this.shapeBounds[0], this.shapeBounds[2]);
         position[2] = GameEngine.mathHelper.clampInt(position[2], this.shapeBounds[1], this.shapeBounds[3]);
      }
   }

   @Override
   public final int getArg(int index) {
      // Arguments start at attribute 5, so getArg(0) is bounds[5]; expandPath reads indices 0..3.
      return this.bounds[index + 5];
   }

   @Override
   public final void setRootId(int id) {
      // Narrowed to a byte; expandPath compares ids by their low eight bits.
      this.rootId = (byte)id;
   }

   @Override
   public final void setSlotIndex(int index) {
      this.slotIndex = (byte)index;
   }

   @Override
   public final void deactivate() {
      super.deactivate();
      // For type 7 the focus is cleared only when getExtraSprite returns this object, and phase
      // goes back to 0 so a later activate sets the focus again. If another sprite is returned,
      // phase stays 1 and activate will not refocus.
      switch(this.entityType) {
         case 7:
            if (LevelScene.player.getExtraSprite() == this) {
               LevelScene.player.setFocusTarget((Actor)null);
               this.phase = 0;
            }
            break;
         default:
            break;
      }

   }

   @Override
   public final void onPrepare() {
      if (this.entityType == 79) {
         this.fitBounds(this.shapeBounds, this.posX, this.posZ);
      }

   }

   @Override
   public final void onActivate() {
      // Registers the object in the host list for its type; type 71 falls through from list 25
      // into list 0 and is added to both. Types not listed here, such as 26, 42, 59 and 60, are
      // not added (59 joins list 17 in onBoundsSet).
      Board board = this.host;
      switch(this.entityType) {
         case 3:
         case 4:
         case 7:
         case 52:
         case 56:
         case 66:
         case 76:
            board.add(this, 16);
            return;
         case 29:
            board.add(this, 6);
            return;
         case 51:
            board.add(this, 13);
            return;
         case 53:
            board.add(this, 14);
            return;
         case 54:
            board.add(this, 15);
            return;
         case 71:
            board.add(this, 25);
            board.add(this, 0);
         default:
            return;
         case 79:
            board.add(this, 0);
      }
   }

   @Override
   public final void onLateUpdate() {
      if (this.entityType == 79) {
         // Type 79 refreshes its bounds from its world x on each late update before syncState
         // runs.
         this.setBounds(this.getWorldX(), 0, Layout.stepX, Layout.stepY);
      }

      this.syncState();
   }

   @Override
   public final void activate() {
      super.activate();
      switch(this.entityType) {
         // Type 4 arms itself: mode 0 becomes 1 and 2 becomes 3, and updateLogic acts only on 1
         // and 3. Modes already armed are left as they are, so activating twice keeps the same
         // mode.
         case 4:
            if (this.bounds[7] == 2) {
               this.bounds[7] = 3;
            } else if (this.bounds[7] == 0) {
               this.bounds[7] = 1;
            }
            break;
         case 7:
            // The focus is set only on the first activation while phase is 0.
            if (this.phase == 0) {
               this.phase = 1;
               LevelScene.player.setFocusTarget(this);
            }
            break;
         case 79:
            // Setting the timer to 0 lets the cycle start moving on the next update.
            this.phase = 2;
            this.timers[0] = 0;
            break;
         default:
            break;
      }

   }

   @Override
   public final boolean isCharging() {
      return this.entityType == 71;
   }

   @Override
   public final boolean isVisible() {
      // Hidden whenever the player is hidden, whatever this object's own flag says.
      return this.visible && LevelScene.player.visible;
   }

   @Override
   public final void onReset() {
      super.onReset();
      // Only rectangle-mode objects with a set box return to the box centre on reset; special type
      // A and passMode 0 or -1 keep their position.
      if (!this.isSpecialTypeA() && this.passMode == 1 && this.shapeBounds[0] != -19870226) {
         this.teleportTo(this.shapeBounds[0] + this.shapeBounds[2] >> 1, 0, this.shapeBounds[1] + this.shapeBounds[3] >> 1);
      }

   }

   @Override
   protected final void updateLogic() {
      super.updateLogic();
      switch(this.entityType) {
         case 3: {
            // A target id of zero or less means the player; otherwise the first actor with that id
            // in list 7 is used, and a missing actor skips the test.
            short targetId = this.bounds[10];
            Actor target;
            if (targetId <= 0) {
               target = LevelScene.player;
            } else {
               target = (Actor)this.host.findFirst(targetId, 7);
            }

            if (target != null && this.inRange(target)) {
               // Once the target is inside, the actor named by bounds[8] is activated and this
               // trigger deactivates itself, so it fires once. bounds[8] must name an actor in
               // list 7, because the result is used directly.
               GameEngine.activeEngine.flushPending();
               short linkedId = this.bounds[8];
               ((Actor)this.host.findFirst(linkedId, 7)).activate();
               this.deactivate();
            }
            break;
         }
         case 4: {
            short[] attrs = this.bounds;
            // Acts only in the armed modes 1 and 3 that activate sets.
            if (attrs[7] != 0 && attrs[7] != 2) {
               short targetId = attrs[10];
               Actor target;
               if (targetId <= 0) {
                  target = LevelScene.player;
               } else {
                  target = (Actor)this.host.findFirst(targetId, 7);
               }

               if (target != null) {
                  Actor board = (Actor)this.host;
                  short eventArg = attrs[8];
                  if (this.inRange(target)) {
                     GameEngine.activeEngine.flushPending();
                     Actor enemy = LevelScene.player.getEnemySprite();
                     // A positive bounds[8] posts event 601 with that value; otherwise the
                     // player's enemy sprite, if any, gets triggerAction. Mode 1 repeats this on
                     // every update while the target stays inside; mode 3 deactivates after the
                     // first time.
                     if (eventArg > 0) {
                        board.getEventSink().postEvent(601, eventArg);
                     } else if (enemy != null) {
                        enemy.triggerAction();
                     }

                     if (attrs[7] == 3) {
                        this.deactivate();
                     }
                  }
               }
            }
            break;
         }
         case 52: {
            // the spawner stays quiet while something stands on it
            EntityRef ref = ((LevelScene)(Actor)this.host).slots[11];
            boolean occupied;
            while(true) {
               if (ref == null) {
                  ZombieWoodGameScreen player = LevelScene.player;
                  occupied = player.isMounted() && GameEngine.containsPoint(this.posX, this.posZ, player.getBottomShape());
                  break;
               }

               // Walks list 11 from the head in slots[11]; any type 58 or 12 actor whose bounds
               // contain the spawner position marks it occupied. The player is checked only after
               // the list runs out, and counts only while mounted with its bottom shape over the
               // spawner.
               if ((ref.entityType == 58 || ref.entityType == 12) && GameEngine.containsPoint(this.posX, this.posZ, ((Actor)ref).getBounds())) {
                  occupied = true;
                  break;
               }

               ref = ref.getLinkNext(11);
            }

            // Spawning needs all of these: not occupied, timer expired, host.canSpawn, UI not
            // busy, player not transitioning, same facing as the player, and approxDistance to the
            // player within attackRangeSq. The timer is reset to 2000 only when a free slot is
            // found, so a full board tries again on the next update.
            if (!occupied && this.timers[0] <= 0) {
               Actor board = (Actor)this.host;
               if (board.canSpawn()) {
                  ZombieWoodGameScreen player = LevelScene.player;
                  player.getEnemySprite();
                  if (!GameEngine.activeEngine.getUiLayer().isBusy() && !player.isTransitioning() && this.facing == player.facing) {
                     int dx = player.posX - this.posX;
                     int dz = player.posZ - this.posZ;
                     if (GameEngine.mathHelper.approxDistance(dx, dz) <= attackRangeSq) {
                        int slot = board.findFreeSlot();
                        if (slot >= 0) {
                           this.timers[0] = 2000;
                           board.spawnUnit(slot, this.posX, this.posZ, this.facing, this.lookupCost(slot));
                        }
                     }
                  }
               }
            }
            break;
         }
         case 66:
            if (this.timers[0] <= 0) {
               // Type 66 emits on a fixed interval from bounds[6]. The timer is reset before the
               // record is built, so when nextTower returns null the emission is skipped until the
               // next interval.
               short interval = this.bounds[6];
               this.timers[0] = interval;
               short[] data = new short[12];
               data[0] = 65;
               // Each record gets a fresh id from the shared counter, offset by 30000.
               data[1] = (short)(spawnCounter++ + 30000);
               int x = this.posX;
               int z = this.posZ;
               // Rounds the world position to the nearest unit of 1024: x = 2600 gives (2600 +
               // 512) >> 10 = 3.
               data[2] = (short)(x + 512 >> 10);
               data[3] = (short)(z + 512 >> 10);
               data[4] = 7;
               data[5] = 1;
               data[6] = 1;
               data[7] = 1;
               data[8] = 5;
               data[9] = 0;
               // The last two fields come from GameUnit.savedSpawnData.
               data[10] = GameUnit.savedSpawnData[0];
               data[11] = GameUnit.savedSpawnData[1];
               Actor unit = ((Actor)this.host).nextTower();
               if (unit != null) {
                  unit.loadState(data);
               }
            }
            break;
         case 76:
            // Type 76 emits only while canMove is false. Its record copies attributes 7..9 into
            // fields 8..10 and is applied with restoreFromData instead of loadState; field 11
            // stays 0.
            if (this.timers[0] <= 0 && !this.canMove()) {
               short interval = this.bounds[6];
               this.timers[0] = interval;
               short[] attrs = this.bounds;
               short[] data = new short[12];
               data[0] = 75;
               data[1] = (short)(spawnCounter++ + 30000);
               int x = this.posX;
               int z = this.posZ;
               data[2] = (short)(x + 512 >> 10);
               data[3] = (short)(z + 512 >> 10);
               data[4] = 7;
               data[5] = 0;
               data[6] = 5;
               data[7] = GameUnit.savedSpawnData[1];
               data[8] = attrs[7];
               data[9] = attrs[8];
               data[10] = attrs[9];
               Actor unit = ((Actor)this.host).nextTower();
               if (unit != null) {
                  unit.restoreFromData(data);
               }
            }
            break;
         case 79: {
            short[] attrs = this.bounds;
            switch(this.phase) {
               case 2:
                  // Phase 2 waits for the timer, then starts beginMoveDefault with bounds[5] and
                  // false and switches to phase 3. The timer set here is overwritten in phase 3,
                  // which waits for isIdle instead.
                  if (this.timers[0] <= 0) {
                     this.phase = 3;
                     this.beginMoveDefault(attrs[5], false, GameEngine.baseWidth);
                     short delay = attrs[7];
                     this.timers[0] = delay;
                  }
                  return;
               case 3:
                  if (this.isIdle()) {
                     short delay = attrs[7];
                     this.timers[0] = delay;
                     Actor spawner = LevelScene.current;
                     int slot = spawner.findFreeSlot();
                     // The roll is compared with bounds[6], so with bounds[6] = 30 a unit is
                     // spawned only when the roll is below 30. Higher rolls, or no free slot, fall
                     // back to placing and building a unit from nextTower at this position.
                     int roll = GameEngine.mathHelper.randomInRange(0, 100);
                     if (slot >= 0 && roll < attrs[6]) {
                        spawner.spawnUnit(slot, this.posX, this.posZ, this.facing, this.lookupCost(slot));
                     } else {
                        Actor unit = spawner.nextTower();
                        if (unit != null) {
                           unit.setFacing(this.facing);
                           unit.setLayer(5);
                           unit.teleportTo(this.posX, this.posY, this.posZ);
                           unit.startBuild(2);
                        }
                     }

                     // After either outcome the object starts the second move with bounds[8] and
                     // true and returns to phase 2, so it alternates between the two moves with a
                     // spawn after each idle stop.
                     this.beginMoveDefault(attrs[8], true, GameEngine.baseWidth);
                     this.phase = 2;
                  }
                  return;
               default:
                  return;
            }
         }
         default:
            break;
      }

   }

   @Override
   public final void release() {
      super.release();
      // Drops the type 26 polygon after the base release.
      this.polygonPoints = null;
   }

   @Override
   public final void onHurt() {
      // Allocates the box and one timer before the base hook. setXZ, onBoundsSet, hitTest and the
      // bounds getters index shapeBounds, and updateLogic uses timers[0].
      this.shapeBounds = new int[4];
      this.allocTimers(1);
      super.onHurt();
   }

   @Override
   public final void getCorners(int[] output) {
      // Special type A copies the full box. Other boxes no larger than sizeThreshold on both sides
      // collapse to their centre written twice, e.g. box (0,0,1024,512) gives (512,256,512,256).
      // For larger boxes only output[0] gets the unset marker; the other entries are left as they
      // were.
      if (this.isSpecialTypeA()) {
         System.arraycopy(this.shapeBounds, 0, output, 0, this.shapeBounds.length);
      } else if (this.shapeBounds[2] - this.shapeBounds[0] <= sizeThreshold && this.shapeBounds[3] - this.shapeBounds[1] <= sizeThreshold) {
         output[0] = this.shapeBounds[0] + this.shapeBounds[2] >> 1;
         output[1] = this.shapeBounds[1] + this.shapeBounds[3] >> 1;
         output[2] = this.shapeBounds[0] + this.shapeBounds[2] >> 1;
         output[3] = this.shapeBounds[1] + this.shapeBounds[3] >> 1;
      } else {
         output[0] = -19870226;
      }
   }

   @Override
   public final boolean isSolid2() {
      return this.solid;
   }

   @Override
   public final void onBoundsSet() {
      // Most types treat the current position as the min corner and add attributes scaled by 1024,
      // e.g. bounds[5] = 3 and bounds[6] = 2 give a 3072 by 2048 box. The final teleport moves the
      // object to the box centre, so a second call would build the box from the centre.
      this.passMode = 1;
      switch(this.entityType) {
         case 3: {
            this.passMode = 1;
            int x = this.posX;
            int z = this.posZ;
            this.shapeBounds[0] = x;
            this.shapeBounds[1] = z;
            short[] attrs = this.bounds;
            this.shapeBounds[2] = x + (attrs[5] << 10);
            this.shapeBounds[3] = z + (attrs[6] << 10);
            this.solid = true;
            break;
         }
         case 4: {
            short[] attrs = this.bounds;
            this.passMode = attrs[9] > 0 ? 0 : 1;
            int x = this.posX;
            int z = this.posZ;
            this.shapeBounds[0] = x;
            this.shapeBounds[1] = z;
            this.shapeBounds[2] = x + (attrs[5] << 10);
            this.shapeBounds[3] = z + (attrs[6] << 10);
            this.solid = attrs[11] == 1;
            this.facing = (byte)attrs[12];
            break;
         }
         case 7: {
            short[] attrs = this.bounds;
            int x = this.posX;
            int z = this.posZ;
            this.shapeBounds[0] = x;
            this.shapeBounds[1] = z;
            this.shapeBounds[2] = x + (attrs[5] << 10);
            this.shapeBounds[3] = (attrs[6] << 10) + z;
            break;
         }
         case 26: {
            // Type 26 reads four x,z corners from bounds[5..12], scales them by 1024 and keeps
            // their bounding box, padded by one unit on every side.
            this.polygonPoints = new int[8];
            short[] attrs = this.bounds;
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxZ = Integer.MIN_VALUE;

            for(int i = 0; i < 4; ++i) {
               this.polygonPoints[i << 1] = attrs[(i << 1) + 5] << 10;
               this.polygonPoints[(i << 1) + 1] = attrs[(i << 1) + 5 + 1] << 10;
               if (this.polygonPoints[i << 1] < minX) {
                  minX = this.polygonPoints[i << 1];
               }

               if (this.polygonPoints[i << 1] > maxX) {
                  maxX = this.polygonPoints[i << 1];
               }

               if (this.polygonPoints[(i << 1) + 1] < minZ) {
                  minZ = this.polygonPoints[(i << 1) + 1];
               }

               if (this.polygonPoints[(i << 1) + 1] > maxZ) {
                  maxZ = this.polygonPoints[(i << 1) + 1];
               }
            }

            this.shapeBounds[0] = minX - 1;
            this.shapeBounds[1] = minZ - 1;
            this.shapeBounds[2] = maxX + 1;
            this.shapeBounds[3] = maxZ + 1;
            break;
         }
         case 29: {
            short[] attrs = this.bounds;
            this.passMode = attrs[7] > 0 ? 0 : 1;
            int x = this.posX;
            int z = this.posZ;
            Actor playerActor = ((Actor)this.host).getPlayerActor();
            // Type 29's box is inset on each side by half of the player actor's width and depth.
            this.shapeBounds[0] = (playerActor.getWidth() >> 1) + x;
            this.shapeBounds[1] = (playerActor.getHeight() >> 1) + z;
            this.shapeBounds[2] = x + (attrs[5] << 10) - (playerActor.getWidth() >> 1);
            this.shapeBounds[3] = (attrs[6] << 10) + z - (playerActor.getHeight() >> 1);
            this.solid = true;
            break;
         }
         case 42: {
            short[] attrs = this.bounds;
            int x = this.posX;
            int z = this.posZ;
            this.shapeBounds[0] = x;
            this.shapeBounds[1] = z;
            this.shapeBounds[2] = x + (attrs[5] << 10);
            this.shapeBounds[3] = (attrs[6] << 10) + z;
            this.solid = true;
            break;
         }
         case 51: {
            short[] attrs = this.bounds;
            this.passMode = attrs[8] > 0 ? 0 : 1;
            int x = this.posX;
            int z = this.posZ;
            this.shapeBounds[0] = x;
            this.shapeBounds[1] = z;
            this.shapeBounds[2] = x + (attrs[6] << 10);
            this.shapeBounds[3] = z + (attrs[7] << 10);
            this.solid = attrs[5] == 1;
            break;
         }
         case 52: {
            int x = this.posX;
            int z = this.posZ;
            // Types 52 and 79 use a fixed box of halfWidth by halfHeight around the position;
            // types 66 and 76 use the smaller halves.
            this.shapeBounds[0] = x - halfWidth;
            this.shapeBounds[1] = z - halfHeight;
            this.shapeBounds[2] = x + halfWidth;
            this.shapeBounds[3] = z + halfHeight;
            this.solid = true;
            this.facing = (byte)this.bounds[6];
            break;
         }
         case 53: {
            short[] attrs = this.bounds;
            this.passMode = attrs[8] > 0 ? 0 : 1;
            int x = this.posX;
            int z = this.posZ;
            this.shapeBounds[0] = x;
            this.shapeBounds[1] = z;
            this.shapeBounds[2] = x + (attrs[5] << 10);
            this.shapeBounds[3] = z + (attrs[6] << 10);
            this.facing = (byte)attrs[9];
            this.solid = attrs[10] == 1;
            break;
         }
         case 54: {
            short[] attrs = this.bounds;
            this.passMode = attrs[9] > 0 ? 0 : 1;
            int x = this.posX;
            int z = this.posZ;
            this.shapeBounds[0] = x;
            this.shapeBounds[1] = z;
            this.shapeBounds[2] = x + (attrs[5] << 10);
            this.shapeBounds[3] = (attrs[6] << 10) + z;
            this.solid = true;
            break;
         }
         case 56: {
            short[] attrs = this.bounds;
            this.passMode = attrs[11] > 0 ? 0 : 1;
            int x = this.posX;
            int z = this.posZ;
            this.shapeBounds[0] = x;
            this.shapeBounds[1] = z;
            this.shapeBounds[2] = x + (attrs[5] << 10);
            this.shapeBounds[3] = z + (attrs[6] << 10);
            this.solid = attrs[7] == 1;
            // Type 56 is shown only when solid.
            this.setVisible(this.solid);
            break;
         }
         case 59:
            // Path nodes get no box here and are found through list 17 by expandPath.
            this.passMode = -1;
            this.host.add(this, 17);
            break;
         case 60:
            // Type 60 gets a zero-size box at its position.
            this.shapeBounds[0] = this.posX;
            this.shapeBounds[1] = this.posZ;
            this.shapeBounds[2] = this.posX;
            this.shapeBounds[3] = this.posZ;
            break;
         case 66: {
            int x = this.posX;
            int z = this.posZ;
            this.shapeBounds[0] = x - halfWidthSmall;
            this.shapeBounds[1] = z - halfHeightSmall;
            this.shapeBounds[2] = x + halfWidthSmall;
            this.shapeBounds[3] = z + halfHeightSmall;
            this.solid = this.bounds[5] == 1;
            break;
         }
         case 71: {
            this.passMode = 1;
            short[] attrs = this.bounds;
            int x = this.posX;
            int z = this.posZ;
            this.shapeBounds[0] = x;
            this.shapeBounds[1] = z;
            this.shapeBounds[2] = x + (attrs[5] << 10);
            this.shapeBounds[3] = z + (attrs[6] << 10);
            // Type 71 also takes its facing from bounds[7] and its owner slot from bounds[8].
            short slot = attrs[8];
            this.facing = (byte)attrs[7];
            this.slotIndex = (byte)slot;
            break;
         }
         case 76: {
            int x = this.posX;
            int z = this.posZ;
            this.shapeBounds[0] = x - halfWidthSmall;
            this.shapeBounds[1] = z - halfHeightSmall;
            this.shapeBounds[2] = x + halfWidthSmall;
            this.shapeBounds[3] = z + halfHeightSmall;
            this.solid = this.bounds[5] == 1;
            break;
         }
         case 79: {
            int x = this.posX;
            int z = this.posZ;
            // Type 79 starts in phase 2 and is marked active directly.
            this.setState(2, 38);
            this.shapeBounds[0] = x - halfWidth;
            this.shapeBounds[1] = z - halfHeight;
            this.shapeBounds[2] = x + halfWidth;
            this.shapeBounds[3] = z + halfHeight;
            this.phase = 2;
            this.solid = true;
            this.setSyncEnabled(true);
            this.facing = 0;
            this.active = true;
            break;
         }
         default:
            break;
      }

      // Skipped when the box is missing or still unset.
      if (this.shapeBounds != null && this.shapeBounds[0] != -19870226) {
         this.teleportTo(this.shapeBounds[0] + this.shapeBounds[2] >> 1, 0, this.shapeBounds[1] + this.shapeBounds[3] >> 1);
      }
   }

   @Override
   public final boolean hitTest(int[] coords) {
      // Non-solid objects never report a hit. With passMode 0 the point must be inside the box and
      // findEdgeIndex over polygonPoints must return -1; any other mode uses the box alone. Only
      // coords[0] and coords[2] are read.
      boolean hit = false;
      int x = coords[0];
      int z = coords[2];
      if (this.solid) {
         if (this.passMode == 0) {
            if (GameEngine.containsPoint(x, z, this.shapeBounds) && GameEngine.mathHelper.findEdgeIndex(x, z, this.polygonPoints) == -1) {
               hit = true;
            }
         } else {
            hit = GameEngine.containsPoint(x, z, this.shapeBounds);
         }
      }

      return hit;
   }

   @Override
   public final int getDepth() {
      // Non-79 objects report the box's min z, which setXZ uses as the reference for shifting.
      return this.entityType == 79 ? super.getDepth() : this.shapeBounds[1];
   }

   @Override
   public final void expandFromRoot() {
      // One entry per host slot, all set to -1, which the cycle check in expandPath skips.
      byte[] path = new byte[((Actor)this.host).getSlotCount()];

      for(int i = 0; i < path.length; ++i) {
         path[i] = -1;
      }

      this.expandPath(this.rootId, path, 0, 0);
   }

   @Override
   public final int getOriginX() {
      // Non-79 objects report the box's min x, which setXZ uses as the reference for shifting.
      return this.entityType == 79 ? super.getOriginX() : this.shapeBounds[0];
   }

   @Override
   public final int getHealth() {
      // Reads attribute 7, which type 4 also uses as its arming mode.
      return this.bounds[7];
   }

   @Override
   public final int[] getBounds() {
      return this.shapeBounds;
   }

   @Override
   public final int getPassMode() {
      return this.passMode;
   }

   @Override
   public final void onHitBox(int x, int z, int width, int depth) {
      // Turns the object into a solid type 42 box of the given size. Unlike onBoundsSet, the
      // position becomes the min corner, not the centre.
      this.entityType = 42;
      this.teleportTo(x, 0, z);
      this.shapeBounds[0] = x;
      this.shapeBounds[1] = z;
      this.shapeBounds[2] = x + width;
      this.shapeBounds[3] = z + depth;
      this.solid = true;
   }

   @Override
   public final void onStop() {
      // Each call widens a special type A box by inflateX and inflateY on every side, so repeated
      // calls keep growing it: inflateX = 256 adds 512 to the width each time.
      if (this.isSpecialTypeA()) {
         this.shapeBounds[0] = this.shapeBounds[0] - inflateX;
         this.shapeBounds[1] = this.shapeBounds[1] - inflateY;
         this.shapeBounds[2] = this.shapeBounds[2] + inflateX;
         this.shapeBounds[3] = this.shapeBounds[3] + inflateY;
      }

   }

   @Override
   public final void onDeactivate() {
      super.onDeactivate();
   }

   @Override
   public final boolean isInteractive() {
      boolean interactive = true;
      switch(this.entityType) {
         // Type 7 falls through to the return with false; every other type is interactive.
         case 7:
            interactive = false;
         default:
            return interactive;
      }
   }

   @Override
   public final int[] getBoundsAlt() {
      return this.shapeBounds;
   }

   @Override
   public final int getRootId() {
      return this.rootId;
   }

   @Override
   public final Actor getTarget2() {
      // The target is the first actor in list 7 whose id is bounds[5], or null if there is none.
      short targetId = this.bounds[5];
      return (Actor)this.host.findFirst(targetId, 7);
   }

   @Override
   public final int getHeightOffset() {
      // Attribute 6 scaled by 1024.
      return this.bounds[6] << 10;
   }

   @Override
   public final boolean isLocked() {
      // Reports the same solid flag as isSolid2.
      return this.solid;
   }

   @Override
   public final int getOwnerIndex() {
      return this.slotIndex;
   }

   @Override
   public final int getStat7() {
      return this.bounds[7];
   }

   @Override
   public final int getStat8() {
      return this.bounds[8];
   }

   @Override
   public final int getStat9() {
      return this.bounds[9];
   }

   @Override
   public final int getStat10() {
      return this.bounds[10];
   }

   @Override
   public final int[] getBoundsCopy() {
      return this.shapeBounds;
   }

   void fitBounds(int[] a, int b, int c) {
   }

   static int noPathCost;

   /**
    * Set per type in onBoundsSet and onHitBox; while it is false, hitTest always returns false.
    */
   boolean solid;
}
