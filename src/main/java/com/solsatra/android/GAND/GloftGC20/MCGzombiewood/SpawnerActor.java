/*
 * Runs one enemy unit on a board: each frame, updateLogic picks a handler by kind (bounds[7]) and
 * aiState, and these handlers move the unit between seeking, walking, striking, waiting at
 * waypoints, recovering and removal. Static tables filled by addFrameTable and addFrameB give
 * per-kind animation ids (lookupFrame) and tuning values (getStateParams). Movement uses two
 * layers: a tile path in pathBuffer, consumed by startPathMove and handleStuck, and a zone route
 * in charIndexMap, walked by findPathTo. Slot 5 holds the actor being chased and slot 6 the
 * current aim target or waypoint. Hits arrive through onAttachedTo, and collisions through onLink
 * and tryPush.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/**
 * A unit driven by the aiState number, dispatched per kind (bounds[7]) in updateLogic. The static
 * tables filled by addFrameTable and addFrameB must be loaded before lookupFrame or getStateParams
 * runs.
 */
public final class SpawnerActor extends AnimatedUnit {
   static int spawnCount;
   static int spawnDelay;
   static int spawnLimit;
   static int spawnX;
   static int spawnY;
   static int spawnRate;
   static int burstCount;
   static int burstDelay;
   static int spawnRadius;
   static int cooldownMax;
   static int tickA;
   static int tickB;
   static int tickC;
   static int tickD;
   static int activeCount;
   static int maxActive;
   static Object unitTypes;
   static Object typeA;
   static Object typeB;
   static int scoreA;
   static int scoreB;
   static int scoreC;
   static int scoreD;
   /**
    * Counts 45-degree sidesteps taken after a collision; tryPush replans after three and onUpdate
    * after five, then it is reset to 0.
    */
   private byte attackPhase;
   /**
    * Target id of the last attacker, -1 until hit; 99, set by resetLastEvent, stops onSpawn from
    * reporting the kill.
    */
   private byte lastEventType;
   /**
    * Position in charIndexMap of the zone node being walked to; it counts down when dirty is set
    * and up otherwise.
    */
   private byte routeIndex;
   /**
    * Set when the zone route runs from a higher zone id to a lower one, so the route is walked
    * from its last entry back to index 0.
    */
   private boolean dirty;
   /**
    * Number of tile-path legs handleStuck has started; it is cleared only once it reaches 5.
    */
   private byte stuckCounter;
   /**
    * Tile path filled by findPath: pathBuffer[0] is the index of the next x tile, and the z tile
    * follows it. The 101 shorts set in onHurt hold that index plus 50 pairs.
    */
   private short[] pathBuffer;
   /**
    * Last animation phase at which kind 8 fired its spread; -1 makes the next phase fire.
    */
   private short lastFrameKey;
   public static int spreadOffset;
   /**
    * Zone route returned by findRoute, as node ids for getNode.
    */
   private byte[] charIndexMap;
   public static int maxRange;
   public static int sightRadius;
   public static int heightOffset;
   public static int fleeRadius;
   public static int attackSpeed;
   public static int attackOffset;
   public static int detectRange;
   public static int fadeColor;
   public static int stepSize;
   public static int alphaLevel;
   public static int alpha;
   public static int pivotY;
   public static int activeMask;
   public static int cursorX;
   public static int cursorY;
   public static int jumpThreshold;
   public static int homeX;
   public static int initialDelay;
   public static int sinkSpeed;
   /**
    * Indexed [kind][param] by lookupFrame; entry 0 of each row is the kind itself, because
    * addFrameTable files rows by that value.
    */
   public static short[][] frameTable;
   /**
    * Filled by addFrameA with the same [row][kind] layout as frameCacheB.
    */
   public static short[][][] frameCacheA;
   /**
    * Row 0 holds the per-kind tuning that getStateParams returns: [2] default hit points, [3]
    * cooldown after a strike, [4] timers[8] value, [6] engage range, [7] index into
    * animIndexTable, [8] depth, [9] frame, [10] spawn delay and tower lifetime.
    */
   public static short[][][] frameCacheB;
   /**
    * Maps stateParams[7] to the tile id that onBoundsSet passes to setTile(1, ...).
    */
   private static int[] animIndexTable;
   /**
    * Maps a waypoint's move or wait animation type (0 to 3) to a lookupFrame parameter.
    */
   private static int[] attackAnimTable;
   /**
    * Animation that onCleanup gives part 1, indexed by kind; it has ten entries.
    */
   private static int[] idleAnimTable;

   static {
      // The tables stay null until the loaders first run; each loader allocates its outer array on
      // its first call.
      SpawnerActor.frameTable = (short[][])null;
      SpawnerActor.frameCacheA = (short[][][])null;
      SpawnerActor.frameCacheB = (short[][][])null;
      SpawnerActor.animIndexTable = new int[] { 6, 4, 5, 7, 10, 11, 12 };
      SpawnerActor.attackAnimTable = new int[] {7, 2, 1, 4};
      SpawnerActor.idleAnimTable = new int[] {3, 3, 4, 3, 3, 3, 3, 3, 3, 3};
   }

   public SpawnerActor(Board level) {
      super(level);
      // -1 means no attacker is recorded yet. onSpawn still reports it, because it skips only 99.
      this.lastEventType = -1;
      this.attackPhase = 0;
      this.routeIndex = 0;
      this.dirty = false;
      this.stuckCounter = 0;
      // -1 does not match any phase, so the first strike phase of kind 8 fires.
      this.lastFrameKey = -1;
   }

   /**
    * Starts a strike and returns true only when the target exists, its getPrevUnit is not null and
    * canEngage passes; otherwise nothing changes. Callers read false as "keep moving".
    */
   private boolean canAct(Actor target) {
      if(target != null && ((Actor)target).getPrevUnit() != null) {
         if(this.canEngage(target)) {
            switch(this.getKind()) {
            case 2:
               this.aiState = 6;
               this.faceTarget(target);
               this.playDefaultAnimation(this.lookupFrame(3), false, this.facingY);
               this.onVisibilityChanged();
               this.timers[8] = this.getStateParams()[4];
               // Only kind 2 parks timers[7] here, so a running hit countdown does not expire
               // during its throw.
               this.timers[7] = Integer.MAX_VALUE;
               return true;
            case 6:
               // Kind 6 starts a charge: state 21 and then 22 to 24 in updateLogic.
               this.aiState = 21;
               this.faceTarget(target);
               this.playDefaultAnimation(106, false, this.facingY);
               this.onVisibilityChanged();
               this.timers[8] = this.getStateParams()[4];
               return true;
            default:
               this.aiState = 6;
               this.faceTarget(target);
               this.playDefaultAnimation(this.lookupFrame(3), false, this.facingY);
               this.onVisibilityChanged();
               this.timers[8] = this.getStateParams()[4];
               return true;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Kinds 4 and 7 take a separate path: distance does not despawn them, they sit in board list 19
    * instead of 4, getPrevUnit never returns them and updateLogic gives them only three states.
    */
   private boolean isDeployed() {
      int kind = this.getKind();
      return kind == 4 || kind == 7;
   }

   @Override
   public final int getLevel() {
      return 0;
   }

   private Actor getCurrentTarget() {
      // Slot 6 is the aim target or waypoint, written only through setTarget; slot 5 holds the
      // actor being chased.
      return (Actor)this.getSlot(6);
   }

   /**
    * With a null target, falls back to the first entity that findFirst matches for bounds[12] in
    * list 7, and does nothing if there is none. It then walks to that waypoint at the waypoint's
    * own move speed and enters state 16, so handleAttacked runs on arrival.
    */
   private void setAimTarget(Actor target) {
      Actor aimOverride = target;
      if(target == null) {
         short limit = this.bounds[12];
         aimOverride = (Actor)this.host.findFirst(limit, 7);
         if(aimOverride == null) {
            return;
         }
      }

      this.setTarget(aimOverride);
      // Despite its name this is an animation type, used as an index into attackAnimTable, so it
      // must be 0 to 3.
      int cooldown = aimOverride.getMoveAnimType();
      int xOffset = aimOverride.getMoveSpeed();
      Actor aim = (Actor)aimOverride;
      this.faceTarget(aim);
      int x = aim.getX();
      int y = aim.getZ();
      this.playDefaultAnimation(this.lookupFrame(SpawnerActor.attackAnimTable[cooldown]), true, this.facingY);
      this.subSprites[0].walkTo(x, y, xOffset, true);
      this.aiState = 16;
   }

   // On a collision while moving: turn 45 degrees a few times, then replan the path.
   private void tryPush(Actor target) {
      if(this.isMoveState()) {
         Actor currentTarget = (Actor)this.getSlot(5);
         // After three sidesteps the unit stops turning and replans from its previous position.
         if(this.attackPhase < 3) {
            int x = this.posX;
            int z = this.posZ;
            int targetX = target.getX();
            int targetZ = target.getZ();
            int angle = GameEngine.mathHelper.atan2(targetX - x, targetZ - z);
            int direction = this.subSprites[0].direction;
            int newDirection;
            // Only the first sidestep can turn counter-clockwise, when the target lies that way;
            // later ones always add 45 degrees. Example: phase 0 with a negative angleDiff gives
            // -45, then phases 1 and 2 give +45 each.
            if(this.attackPhase == 0 && GameEngine.mathHelper.angleDiff(direction, angle) < 0) {
               newDirection = GameEngine.mathHelper.addAngle(direction, -GameEngine.angle45);
            } else {
               newDirection = GameEngine.mathHelper.addAngle(direction, GameEngine.angle45);
            }

            short[] frame = this.getCurrentFrame();
            this.setHeading(newDirection);
            // Frame field 4 is a speed scaled by 1024; a value of 3 gives 3072.
            int speed = frame[4] << 10;
            this.playDefaultAnimation(frame[1], false, this.facingY);
            this.subSprites[0].moveInDirection(newDirection, speed);
            // Limits the sidestep to a short burst before the next collision or replan.
            this.subSprites[0].timeLeft = 300;
            ++this.attackPhase;
         } else {
            this.checkPathBlock(currentTarget);
            this.attackPhase = 0;
         }
      }

   }

   /**
    * Clears the aim target and walks straight at the target for up to 1000; state 4 then runs
    * chaseTarget every frame.
    */
   private void beginAttack(Actor target) {
      this.setTarget((Actor)null);
      this.faceTarget(target);
      this.approach(target.getX(), target.getZ(), 1000);
      this.aiState = 4;
   }

   /**
    * Handles state 4. If canAct starts a strike, nothing else happens. If the player has a
    * companion and the target is alive and can absorb this unit, the unit is removed and given to
    * the player. When the walk ends, the unit goes back to seeking.
    */
   private void chaseTarget() {
      Actor currentTarget = (Actor)this.getSlot(5);
      if(!this.canAct(currentTarget)) {
         Actor player = LevelScene.player.getCompanion();
         boolean alive = ((Actor)currentTarget).isAlive();
         if(player != null && alive) {
            if(((Actor)currentTarget).canAbsorb(this)) {
               this.deactivate();
               player.collect(this);
               return;
            }
         } else if(alive) {
            this.getAutoTarget();
         }

         // allChildrenDone marks the end of the current walk set by approach.
         if(this.allChildrenDone) {
            this.startAttack(-1);
         }

      }
   }

   /**
    * Walks to the tile pair at pathBuffer[0]. Entries are used from the end back toward index 1,
    * because handleStuck subtracts 2 after each leg.
    */
   private void startPathMove() {
      this.aiState = 12;
      Actor host = (Actor)this.host;
      this.approach(host.tileToX(this.pathBuffer[this.pathBuffer[0]]), host.tileToZ(this.pathBuffer[this.pathBuffer[0] + 1]), Integer.MAX_VALUE);
   }

   private void releaseSubPart() {
      SubPart part1 = (SubPart)this.getSlot(1);
      if(part1.isRunning()) {
         part1.stop();
      }

   }

   /**
    * Slot 7 is the status effect part that onHurt creates.
    */
   private void doRetreat() {
      ((SubPart)this.getSlot(7)).stop();
   }

   /**
    * State 25, entered through startVanish: once the vanish animation ends, reports with code 15
    * and removes the unit.
    */
   private void releaseToPlayer() {
      if(this.canUseSkill()) {
         LevelScene.player.reportKill((Actor)this, 15);
         this.deactivate();
      }

   }

   /**
    * Accepts a distance d when it lies in [-range, range] with range = params[6] << 10; for
    * example, params[6] = 4 gives ±4096. It then needs a clear line to the target, checked with a
    * different mask for kind 6.
    */
   private boolean canEngage(Actor target) {
      int rangeHalf = ZombieUnit.distanceBetween(target, this);
      int range = this.getStateParams()[6] << 10;
      return GameEngine.mathHelper.isInRange(rangeHalf, -range, range)?this.isPathClear(target, this.isSpecialState()?58730498:10242):false;
   }

   /**
    * Chains three passes of findBestTarget over board lists 11, 18 and 25. Each pass starts from
    * the previous best, or from the player when a pass yields null, so a later list has to beat
    * the earlier pick.
    */
   private Actor getAutoTarget() {
      Actor t1 = (Actor)this.findBestTarget(LevelScene.player, 11);
      if(t1 == null) {
         t1 = LevelScene.player;
      }

      Actor t2 = (Actor)this.findBestTarget(t1, 18);
      if(t2 == null) {
         t2 = LevelScene.player;
      }

      return (Actor)this.findBestTarget(t2, 25);
   }

   /**
    * Turns toward (x, y) and walks there, ending after duration. While the status part is active
    * the unit does not walk and only refreshes visibility. While the hit part is running it walks
    * at half speed, with half the animation width; for example, frame speed 3 gives 3072, halved
    * to 1536.
    */
   private void approach(int x, int y, int duration) {
      this.setHeading(GameEngine.mathHelper.atan2(x - this.posX, y - this.posZ));
      int frame = this.lookupFrame(7);
      SubPart partB = (SubPart)this.getSlot(1);
      if(((SubPart)this.getSlot(7)).isActive()) {
         this.onVisibilityChanged();
      } else {
         int speed;
         if(partB.isRunning()) {
            this.playAnimation(frame, true, this.facingY, GameEngine.baseWidth >> 1);
            speed = this.getCurrentFrame()[4] << 10 >> 1;
         } else {
            this.playDefaultAnimation(frame, true, this.facingY);
            speed = this.getCurrentFrame()[4] << 10;
         }

         this.subSprites[0].walkTo(x, y, speed, true);
         this.subSprites[0].timeLeft = duration;
      }

   }

   @Override
   public final int getTargetId() {
      // Other units read this id in canInteract and onAttachedTo; kinds other than 0 and 2 report
      // 0.
      int type;
      switch(this.getKind()) {
      case 0:
         type = 9;
         break;
      case 2:
         type = 5;
         break;
      default:
         type = 0;
         break;
      }

      return type;
   }

   /**
    * Shortens only a positive hit countdown to 50; a negative one stays. State 9 then waits in
    * checkIdle for the animation to end.
    */
   private void startCooldown() {
      if(this.timers[7] > 0) {
         this.timers[7] = 50;
      }

      this.aiState = 9;
      int frame = this.lookupFrame(8);
      this.onVisibilityChanged();
      this.playDefaultAnimation(frame, false, this.facingY);
   }

   private boolean isSpecialState() {
      return this.getKind() == 6;
   }

   /**
    * Knocks the unit back and enters state 2, where waitForTimer waits for timers[7] to drop below
    * 0.
    */
   private void startHitAnim(int direction, int duration, int force) {
      this.playDefaultAnimation(this.lookupFrame(4), false, this.facingY);
      this.subSprites[0].knockBack(direction, force);
      this.timers[7] = duration;
      this.aiState = 2;
   }

   /**
    * State 1. Acts only when the cooldown timers[6] is at most 0 and either timers[10] is at most
    * 0 or the status part is idle. A unit with waypoint ids follows the waypoint chain: a deployed
    * kind needs only bounds[12] > 0, others also need bounds[13] > 0. Any other unit chooses an
    * actor through getAutoTarget, keeps it in slot 5 and chases it unless canAct already struck.
    */
   private void seekTarget() {
      SubPart part = (SubPart)this.getSlot(7);
      if(this.timers[6] <= 0 && (this.timers[10] <= 0 || !part.isActive())) {
         short[] bounds = this.bounds;
         short first = bounds[12];
         short second = bounds[13];
         if(this.isDeployed()?first > 0:first > 0 && second > 0) {
            this.setAimTarget(this.getCurrentTarget());
         } else {
            Actor target = this.getAutoTarget();
            this.slots[5] = (EntityRef)target;
            if(!this.canAct(target) && target != null) {
               this.beginAttack(target);
            }
         }

      }
   }

   private void checkIdle() {
      if(this.canUseSkill()) {
         this.startAttack(-1);
      }

   }

   private void handleRecovering() {
      // State 20: the unit sinks by sinkSpeed scaled by the frame time. It is removed once the
      // height it had before this step is under jumpThreshold, so the last step below the
      // threshold is still applied.
      int bottom = this.getBottomEdge() - GameEngine.mathHelper.scaleByTime(SpawnerActor.sinkSpeed, this.host.timer);
      if(this.posY < SpawnerActor.jumpThreshold) {
         this.deactivate();
      } else {
         this.setY(bottom);
      }

   }

   /**
    * State 15 is set just before a distance despawn; the unit restarts when the player comes back
    * within detectRange.
    */
   private void checkProximity() {
      ZombieWoodGameScreen player = LevelScene.player;
      if(GameEngine.mathHelper.distance(this.posX - player.posX, this.posZ - player.posZ) < SpawnerActor.detectRange) {
         this.startAttack(-1);
      }

   }

   /**
    * Replans only after the current leg is done (allChildrenDone), unless canAct has already
    * started an attack.
    */
   private void tryAttackPath() {
      Actor target = (Actor)this.getSlot(5);
      if(!this.canAct(target) && this.allChildrenDone) {
         this.checkPathBlock(target);
      }

   }

   @Override
   public final void deactivate() {
      // Gives the kind to the scene, the counterpart of onUnitActivated in activate, and drops
      // this unit as the player's follower.
      super.deactivate();
      int level = this.getKind();
      LevelScene.current.onUnitRemoved(level);
      ZombieWoodGameScreen player = LevelScene.player;
      if(player.getFollower() == this) {
         player.setFollower((Actor)null);
      }

   }

   // Walks the given list and keeps the closest candidate within sightRadius,
   // preferring unit type 6, then type 1, then types 2 and 5.
   private Actor findBestTarget(Actor from, int column) {
      Board level = this.host;
      ZombieWoodGameScreen player = LevelScene.player;
      // The search starts with from as the best candidate, using its distance and type.
      int bestDistance = ZombieUnit.distanceBetween((Actor)from, this);
      EntityRef node = level.slots[column];
      int bestType = from.getUnitType();
      Actor best = from;
      while(node != null) {
         int type = ((Actor)node).getUnitType();
         if(!this.canTarget((Actor)node)) {
            node = node.getLinkNext(column);
            continue;
         }

         int distance;
         // Ranking is type 6 first, then type 1, then types 2 and 5. The first in-range candidate
         // of a higher type replaces the best at any distance; within the same type the closer one
         // wins.
         if(type == 6) {
            distance = ZombieUnit.distanceBetween((Actor)node, this);
            if(distance < SpawnerActor.sightRadius) {
               if(bestType != 6) {
                  best = (Actor)node;
                  bestType = type;
                  continue;
               }

               if(bestDistance > distance) {
                  best = (Actor)node;
               } else {
                  // When a node is not taken, type and distance are set back to the best values,
                  // so the assignments at the end of the loop keep the best unchanged.
                  type = bestType;
                  distance = bestDistance;
               }
            } else {
               type = bestType;
               distance = bestDistance;
            }
         } else if(type == 1 && bestType != 6) {
            distance = ZombieUnit.distanceBetween((Actor)node, this);
            if(distance < SpawnerActor.sightRadius) {
               if(bestType != 1) {
                  best = (Actor)node;
                  bestType = type;
                  continue;
               }

               if(bestDistance > distance) {
                  best = (Actor)node;
               } else {
                  type = bestType;
                  distance = bestDistance;
               }
            } else {
               type = bestType;
               distance = bestDistance;
            }
         } else if((type == 2 || type == 5) && bestType != 1 && bestType != 6 && (distance = ZombieUnit.distanceBetween((Actor)node, this)) < SpawnerActor.sightRadius && bestDistance > distance) {
            best = (Actor)node;
         } else {
            type = bestType;
            distance = bestDistance;
         }

         node = node.getLinkNext(column);
         // bestDistance and bestType always come from the branch above, either the new best or the
         // old values restored.
         bestDistance = distance;
         bestType = type;
      }

      return best;
   }

   private void findPathTo(Actor target) {
      // Records the board node under the unit as the aux target before routing.
      this.setAuxTarget(((Actor)this.host).findNodeAt(this.posX, this.posZ));
      Actor lastPortal = ((Actor)target).getZone();
      Actor level = (Actor)this.host;
      Actor partner = this.getZone();
      byte[] path;
      if(partner != null && lastPortal != null) {
         int fromZone = partner.getZoneId();
         int toZone = lastPortal.getZoneId();
         path = level.findRoute(fromZone, toZone);
         if(path != null) {
            // dirty changes only when a route exists, so a failed lookup keeps the previous
            // direction.
            this.dirty = fromZone > toZone;
         }
      } else {
         path = null;
      }

      // Compares references, not contents: a new array resets routeIndex to the route's start,
      // while the same instance keeps the progress made so far.
      if(this.charIndexMap != path) {
         this.charIndexMap = path;
         if(this.charIndexMap != null) {
            this.routeIndex = (byte)(this.dirty?this.charIndexMap.length - 1:0);
         }
      }

      if(this.charIndexMap != null && this.routeIndex >= 0 && this.routeIndex < this.charIndexMap.length) {
         Actor routeHost = (Actor)this.host;
         Actor node = (Actor)routeHost.getNode(this.charIndexMap[this.routeIndex]);
         int lx = this.posX - node.getX();
         int ly = this.posZ - node.getZ();
         // Within activeMask of the current node, the unit moves on to the next entry. Example: a
         // forward route of length 4 goes 0, 1, 2, 3, then reaches 4, which is out of range and
         // leads to beginAttack; a reverse route goes from 3 down to -1.
         if(GameEngine.mathHelper.distance(lx, ly) < SpawnerActor.activeMask) {
            if(this.dirty) {
               --this.routeIndex;
            } else {
               ++this.routeIndex;
            }
         }

         if(this.routeIndex >= 0 && this.routeIndex < this.charIndexMap.length) {
            Actor next = routeHost.getNode(this.charIndexMap[this.routeIndex]);
            this.setTarget(next);
            Actor t = (Actor)next;
            this.faceTarget(t);
            this.approach(t.getX(), t.getZ(), Integer.MAX_VALUE);
            // State 11 runs tryAttackPath, which calls this again after each leg.
            this.aiState = 11;
         } else {
            this.beginAttack(target);
         }
      } else {
         this.beginAttack(target);
      }

   }

   /**
    * Uses the previous position, not the current one. Only when that position lies inside the
    * attack box around the target (±attackRadiusX, ±attackRadiusY) does it run a tile search, with
    * the full box as the goal area. A non-empty result starts tile steps; otherwise, or outside
    * the box, it falls back to zone routing.
    */
   private void checkPathBlock(Actor target) {
      int x = this.prevX;
      int y = this.prevZ;
      int tx = target.getX();
      int ty = target.getZ();
      if(GameEngine.mathHelper.isInRange(x, tx - AnimatedUnit.attackRadiusX, AnimatedUnit.attackRadiusX + tx) && GameEngine.mathHelper.isInRange(y, ty - AnimatedUnit.attackRadiusY, AnimatedUnit.attackRadiusY + ty)) {
         ((Actor)this.host).findPath(x, y, tx, ty, tx - AnimatedUnit.attackRadiusX, ty - AnimatedUnit.attackRadiusY, AnimatedUnit.attackRadiusX << 1, AnimatedUnit.attackRadiusY << 1, this.pathBuffer);
         if(this.pathBuffer[0] > 0) {
            this.startPathMove();
         } else {
            this.findPathTo(target);
         }

      } else {
         this.findPathTo(target);
      }
   }

   /**
    * Has effect only while the unit is locked and entityType is 6. It clears the hit and status
    * timers and the last attacker, and returns to state 1 with timers[6] = cooldown. seekTarget
    * waits until that timer is at most 0, so -1 and 0 let it search right away and a positive
    * value delays it.
    */
   private void startAttack(int cooldown) {
      if(this.isLocked() && this.entityType == 6) {
         this.lastEventType = -1;
         this.onVisibilityChanged();
         this.timers[7] = -1;
         this.timers[10] = -1;
         this.active = true;
         this.playDefaultAnimation(this.lookupFrame(1), true, this.facingY);
         this.aiState = 1;
         this.timers[6] = cooldown;
      }

   }

   private void launchProjectile() {
      this.playDefaultAnimation(97, false, this.facingY);
      this.aiState = 17;
      // Places the projectile at the unit's position; state 17 removes the unit once the throw
      // animation ends.
      Actor projectile = ((Actor)this.host).spawnProjectile();
      ((Actor)projectile).placeAt(this.posX, this.posY, this.posZ);
      projectile.setup(2);
   }

   /**
    * A waypoint whose link id equals bounds[13] ends the chain: the unit goes idle in state 1 and
    * the player's companion lets go of it. Any other waypoint passes the unit on to its next
    * waypoint.
    */
   private void refreshPath() {
      short linkId = this.bounds[13];
      Actor targetActor = this.getCurrentTarget();
      if(((EntityRef)targetActor).getLinkId() == linkId) {
         this.aiState = 1;
         Actor companion = LevelScene.player.getCompanion();
         if(companion != null) {
            companion.release(this);
         }
      } else {
         this.setAimTarget(targetActor.getNextWaypoint());
      }

   }

   /**
    * State 3: parks the hit timer and removes the unit when the animation ends.
    */
   public void finishAttack() {
      this.timers[7] = Integer.MAX_VALUE;
      if(this.canUseSkill()) {
         this.deactivate();
      }

   }

   /**
    * State 18, after a strike from a waypoint; it returns to seeking with no cooldown.
    */
   private void checkCooldownEnd() {
      if(this.canUseSkill()) {
         this.startAttack(0);
      }

   }

   /**
    * State 19: waits at the waypoint until timers[6], loaded from the waypoint's wait time, is at
    * most 0.
    */
   private void checkReload() {
      if(this.timers[6] <= 0) {
         this.refreshPath();
      }

   }

   private boolean isMoveState() {
      // The three walking states: route leg (11), direct chase (4) and tile-path leg (12); only
      // these sidestep on collision.
      return this.aiState == 11 || this.aiState == 4 || this.aiState == 12;
   }

   /**
    * State 2: once the countdown set by startHitAnim goes negative, a locked unit resumes seeking;
    * otherwise onSpawn runs, which reports it and enters state 3.
    */
   private void waitForTimer() {
      if(this.timers[7] < 0) {
         if(this.isLocked()) {
            this.startAttack(-1);
         } else {
            this.onSpawn();
         }
      }

   }

   /**
    * State 14, set by applySpawnDelayed.
    */
   private void onIdleTimeout() {
      if(this.canUseSkill()) {
         this.startAttack(-1);
      }

   }

   private void setTarget(Actor target) {
      this.slots[6] = (EntityRef)target;
   }

   /**
    * State 26 from startDying: when the status part finishes, it is stopped and the unit resumes.
    */
   private void checkRetreat() {
      if(((SubPart)this.getSlot(7)).isFinished()) {
         this.doRetreat();
         this.startAttack(-1);
      }

   }

   /**
    * State 12: after each tile leg it steps pathBuffer[0] back by 2. Example: 5 gives legs at [5],
    * [3] and [1], and then -1 leads to beginAttack. After five legs since the last reset it gives
    * up and charges directly.
    */
   private void handleStuck() {
      Actor target = (Actor)this.getSlot(5);
      if(!this.canAct(target) && this.allChildrenDone) {
         if(this.stuckCounter < 5) {
            ++this.stuckCounter;
            short[] buf = this.pathBuffer;
            buf[0] = (short)(buf[0] - 2);
            if(this.pathBuffer[0] < 0) {
               this.beginAttack(target);
            } else {
               this.startPathMove();
            }
         } else {
            this.stuckCounter = 0;
            this.beginAttack(target);
         }
      }

   }

   /**
    * State 16, on reaching a waypoint. A unit that is not deployed first tries to strike the
    * player, but only when the player is on the side it faces. Otherwise, once the walk ends, it
    * either waits at the waypoint with that waypoint's animation (state 19) or goes straight on to
    * the next one.
    */
   private void handleAttacked() {
      boolean engaged = false;
      if(!this.isDeployed()) {
         Actor player = LevelScene.player;
         int x = this.posX;
         int z = this.posZ;
         int playerX = player.getX();
         int playerZ = player.getZ();
         // Each clause pairs one side of the player on an axis with a range of octants. Example:
         // the player at a smaller x and octant 4 passes the first clause.
         byte facingOctant = this.octant;
         // Only strike when the player is on the side this unit is facing.
         if(x >= playerX && facingOctant >= 3 && facingOctant <= 5
               || x < playerX && (facingOctant <= 1 || facingOctant >= 7)
               || z >= playerZ && facingOctant >= 5 && facingOctant <= 7
               || z < playerZ && facingOctant <= 3 && facingOctant > 0) {
            ZombieWoodGameScreen target = LevelScene.player;
            if(target != null && this.canEngage(target)) {
               this.aiState = 18;
               this.faceTarget(target);
               this.playDefaultAnimation(this.lookupFrame(3), false, this.facingY);
               this.onVisibilityChanged();
               this.timers[8] = this.getStateParams()[4];
               engaged = true;
            }

            if(engaged) {
               return;
            }
         }
      }

      if(this.allChildrenDone) {
         int waitTime = this.getCurrentTarget().getWaitTime();
         if(waitTime > 0) {
            this.timers[6] = waitTime;
            int animType = this.getCurrentTarget().getWaitAnimType();
            this.playDefaultAnimation(this.lookupFrame(SpawnerActor.attackAnimTable[animType]), true, this.facingY);
            this.aiState = 19;
         } else {
            this.refreshPath();
         }
      }

   }

   @Override
   public final void onUpdate() {
      super.onUpdate();
      // Clears any push left by onBump, so a bump does not carry over past this point.
      this.subSprites[1].stop();
      if(this.isLocked()) {
         switch(this.getKind()) {
         case 4:
         case 7:
            break;
         default:
            if(this.isVisible()) {
               // The tile type under the unit decides blocking, facing changes and the sinking
               // case below.
               int turn = ((Actor)this.host).getTileType(this.posX, this.posZ);
               // Tile 7 reports the unit, sets its hit points to -1 and starts the sink in state
               // 20, ignoring any other tile logic.
               if(turn == 7) {
                  LevelScene.player.reportKill((Actor)this, -1);
                  this.setHitPoints(-1);
                  this.aiState = 20;
                  this.subSprites[0].setVelocity(0, GameEngine.baseWidth, 0, SpawnerActor.alpha);
                  this.subSprites[0].speed = SpawnerActor.fadeColor;
                  break;
               }

               // Facing 3, set by tile 8, is a transition value: the next tile of type 0, 10 or 12
               // gives facing 0, 1 or 2 and moves the unit to layer 5.
               if(this.facing == 3) {
                  switch(turn) {
                  case 0:
                     this.facing = 0;
                     this.setLayer(5);
                     break;
                  case 10:
                     this.facing = 1;
                     this.setLayer(5);
                     break;
                  case 12:
                     this.facing = 2;
                     this.setLayer(5);
                     break;
                  default:
                     break;
                  }
               } else if(turn == 8) {
                  this.facing = 3;
               }

               // Tiles 1, 15 and 23 block only in facing 0; 11, 16 and 24 only in facing 1; 13, 17
               // and 25 only in facing 2; 9 and 27 block in any facing.
               boolean isTurning;
               switch(turn) {
               case 1:
               case 15:
               case 23:
                  isTurning = this.facing == 0;
                  break;
               case 9:
               case 27:
                  isTurning = true;
                  break;
               case 11:
               case 16:
               case 24:
                  isTurning = this.facing == 1;
                  break;
               case 13:
               case 17:
               case 25:
                  isTurning = this.facing == 2;
                  break;
               default:
                  isTurning = false;
                  break;
               }

               // A unit that is not deployed is also blocked by tiles 2, 19, 14 and 26; a deployed
               // unit is blocked by every tile except 19.
               if((isTurning || turn == 2 || turn == 19 || turn == 14 || turn == 26) && !this.isDeployed() || this.isDeployed() && turn != 19) {
                  // Undoes the step before any sidestep.
                  this.setPosition(this.prevX, this.prevY, this.prevZ);
                  if(this.isMoveState()) {
                     Actor partA = (Actor)this.getSlot(5);
                     // Same turning rule as tryPush, but up to five sidesteps here before a
                     // replan.
                     if(this.attackPhase < 5) {
                        int x = this.posX;
                        int z = this.posZ;
                        int ownX = this.posX;
                        int ownZ = this.posZ;
                        int angle = GameEngine.mathHelper.atan2(ownX - x, ownZ - z);
                        int direction = this.subSprites[0].direction;
                        int newDirection;
                        if(this.attackPhase == 0 && GameEngine.mathHelper.angleDiff(direction, angle) < 0) {
                           newDirection = GameEngine.mathHelper.addAngle(direction, -GameEngine.angle45);
                        } else {
                           newDirection = GameEngine.mathHelper.addAngle(direction, GameEngine.angle45);
                        }

                        short[] frame = this.getCurrentFrame();
                        this.setHeading(newDirection);
                        int speed = frame[4] << 10;
                        this.playDefaultAnimation(frame[1], false, this.facingY);
                        this.subSprites[0].moveInDirection(newDirection, speed);
                        this.subSprites[0].timeLeft = 300;
                        ++this.attackPhase;
                        // Leaves the kind switch, skipping the replan below.
                        break;
                     }

                     this.checkPathBlock(partA);
                     this.attackPhase = 0;
                  }
               }
            }
            break;
         }
      }

   }

   @Override
   protected final void updateLogic() {
      super.updateLogic();
      // A negative timers[9], counting from onCleanup's 3000, ends the hit effect on part 1.
      if(this.timers[9] < 0) {
         this.releaseSubPart();
      }

      // A negative timers[10], counting from startDying's 3000, cancels the status part and stops
      // it once finished.
      if(this.timers[10] < 0) {
         SubPart windPart = (SubPart)this.getSlot(7);
         if(windPart.isActive()) {
            windPart.cancel();
         }

         if(windPart.isFinished()) {
            this.doRetreat();
         }
      }

      Actor companion = LevelScene.player.getCompanion();
      // Despawns units that drift beyond detectRange unless the player's companion shares their
      // link id or is linked to them. Deployed kinds are exempt.
      if(companion == null || ((EntityRef)companion).getLinkId() != this.linkId) {
         ZombieWoodGameScreen player = LevelScene.player;
         if(ZombieUnit.distanceBetween(player, this) > SpawnerActor.detectRange) {
            Actor playerCompanion = player.getCompanion();
            if((playerCompanion == null || !playerCompanion.isLinkedTo(this)) && !this.isDeployed()) {
               this.aiState = 15;
               this.deactivate();
            }
         }
      }

      switch(this.getKind()) {
      case 0:
      case 1:
      case 3:
         switch(this.aiState) {
         case 1:
            this.seekTarget();
            break;
         case 2:
            this.waitForTimer();
            break;
         case 3:
            this.finishAttack();
            break;
         case 4:
            this.chaseTarget();
            break;
         case 6:
            // -19870226 marks an empty frame box
            if(this.getKind() == 0 && this.cacheRegion[0] != -19870226) {
               // Plays each frame that the unit stays in state 6 with a non-empty frame box.
               GameEngine.activeEngine.playSound(15);
            }

            // Once the strike animation ends, returns to seeking with the per-kind cooldown
            // params[3].
            if(this.canUseSkill()) {
               this.startAttack(this.getStateParams()[3]);
            }
            break;
         case 9:
            this.checkIdle();
            break;
         case 11:
            this.tryAttackPath();
            break;
         case 12:
            this.handleStuck();
            break;
         case 14:
            this.onIdleTimeout();
            break;
         case 15:
            this.checkProximity();
            break;
         case 16:
            this.handleAttacked();
            break;
         case 18:
            this.checkCooldownEnd();
            break;
         case 19:
            this.checkReload();
            break;
         case 20:
            this.handleRecovering();
            break;
         case 25:
            this.releaseToPlayer();
            break;
         case 26:
            this.checkRetreat();
            break;
         default:
            break;
         }
         break;
      case 2:
         switch(this.aiState) {
         case 1:
            this.seekTarget();
            break;
         case 2:
            this.waitForTimer();
            break;
         case 3:
            // For kind 2, state 3 follows onSpawn's animation 95 and ends in a final throw.
            this.timers[7] = Integer.MAX_VALUE;
            if(this.canUseSkill()) {
               this.launchProjectile();
            }
            break;
         case 4: {
            Actor ally = (Actor)this.getSlot(5);
            if(!this.canAct(ally)) {
               int dx = ally.getX() - this.posX;
               int dz = ally.getZ() - this.posZ;
               // Within alphaLevel of the target, switches to animation 2 of its table and feeds
               // that animation's speed into the walk controller.
               if(GameEngine.mathHelper.distance(dx, dz) < SpawnerActor.alphaLevel) {
                  this.playDefaultAnimation(this.lookupFrame(2), true, this.facingY);
                  int speed = this.getCurrentFrame()[4] << 10;
                  this.subSprites[0].position = speed;
               }

               if(this.allChildrenDone) {
                  this.startAttack(-1);
               }
            }
            break;
         }
         case 6:
            if(this.canUseSkill()) {
               this.launchProjectile();
            }
            break;
         case 9:
            this.checkIdle();
            break;
         case 11:
            this.tryAttackPath();
            break;
         case 12:
            this.handleStuck();
            break;
         case 14:
            this.onIdleTimeout();
            break;
         case 15:
            this.checkProximity();
            break;
         case 16:
            this.handleAttacked();
            break;
         case 17:
            this.timers[7] = Integer.MAX_VALUE;
            if(this.canUseSkill()) {
               this.deactivate();
            }
            break;
         case 18:
            this.checkCooldownEnd();
            break;
         case 19:
            this.checkReload();
            break;
         case 26:
            this.checkRetreat();
            break;
         default:
            break;
         }
         break;
      case 4:
      case 7:
         switch(this.aiState) {
         case 1:
            this.seekTarget();
            break;
         case 16:
            this.handleAttacked();
            // Deployed kinds also tell the player to track them while at a waypoint.
            LevelScene.player.track(this);
            break;
         case 19:
            this.checkReload();
            break;
         default:
            break;
         }
         break;
      // Kind 6 charges. State 21 runs along the heading for up to 1000, state 22 waits for
      // allChildrenDone, and state 23 starts a recovery that state 24 holds for 2000.
      case 6:
         switch(this.aiState) {
         case 1:
            this.seekTarget();
            break;
         case 2:
            this.waitForTimer();
            break;
         case 3:
            this.finishAttack();
            break;
         case 4:
            this.chaseTarget();
            break;
         case 9:
            this.checkIdle();
            break;
         case 11:
            this.tryAttackPath();
            break;
         case 12:
            this.handleStuck();
            break;
         case 14:
            this.onIdleTimeout();
            break;
         case 15:
            this.checkProximity();
            break;
         case 16:
            this.handleAttacked();
            break;
         case 18:
            this.checkCooldownEnd();
            break;
         case 19:
            this.checkReload();
            break;
         case 20:
            this.handleRecovering();
            break;
         case 21:
            if(this.canUseSkill()) {
               this.playDefaultAnimation(this.lookupFrame(3), true, this.facingY);
               int speed = this.getCurrentFrame()[4] << 10;
               this.subSprites[0].moveInDirection(this.heading, speed);
               this.subSprites[0].timeLeft = 1000;
               this.subSprites[0].speed = SpawnerActor.attackSpeed;
               this.aiState = 22;
               GameEngine.activeEngine.playSound(46);
            }
            break;
         case 22:
            if(this.allChildrenDone) {
               this.playDefaultAnimation(107, false, this.facingY);
               this.onVisibilityChanged();
               this.aiState = 23;
            }
            break;
         case 23:
            if(this.canUseSkill()) {
               this.timers[6] = 2000;
               this.playDefaultAnimation(108, true, this.facingY);
               this.aiState = 24;
            }
            break;
         case 24:
            if(this.timers[6] < 0) {
               this.startAttack(-1);
            }
            break;
         case 25:
            this.releaseToPlayer();
            break;
         case 26:
            this.checkRetreat();
            break;
         default:
            break;
         }
         break;
      case 8:
         switch(this.aiState) {
         case 1:
            this.seekTarget();
            break;
         case 2:
            this.waitForTimer();
            break;
         case 3:
            this.finishAttack();
            break;
         case 4:
            this.chaseTarget();
            break;
         case 6: {
            if(this.canUseSkill()) {
               this.startAttack(this.getStateParams()[3]);
               // The phase check below still runs in this call, so clearing lastFrameKey here lets
               // the final phase fire as the state returns to seeking.
               this.lastFrameKey = -1;
            }

            int phase = this.getPhase();
            // Fire a spread of three shots once per animation phase.
            if(this.lastFrameKey != phase) {
               this.lastFrameKey = (short)phase;
               int[] box = GameEngine.mathHelper.getBuffer(0);
               this.adjustBox(0, box);
               if(box[0] != -19870226) {
                  int x = box[0] + this.posX;
                  int offsetZ = box[1];
                  int z = this.posZ + offsetZ;
                  // Faces the chased actor first, so the centre shot follows its heading.
                  this.faceTarget((Actor)this.getSlot(5));
                  short direction = this.heading;
                  Actor spawner = LevelScene.current;
                  short[] frame = this.getCurrentFrame();
                  short range = frame[6];
                  Actor center = spawner.spawnProjectile();
                  int speed = frame[4] << 10;
                  center.spawn(direction, range, this.facing, speed);
                  ((Actor)center).placeAt(x, SpawnerActor.pivotY, SpawnerActor.pivotY + z);
                  Actor left = spawner.spawnProjectile();
                  // The side shots leave at heading minus and plus spreadOffset; for a heading h
                  // and offset s they go at h-s, h and h+s, each with range frame[6] and speed
                  // frame[4] << 10.
                  left.spawn(direction - SpawnerActor.spreadOffset, range, this.facing, speed);
                  ((Actor)left).placeAt(x, SpawnerActor.pivotY, SpawnerActor.pivotY + z);
                  Actor right = spawner.spawnProjectile();
                  right.spawn(direction + SpawnerActor.spreadOffset, range, this.facing, speed);
                  ((Actor)right).placeAt(x, SpawnerActor.pivotY, z + SpawnerActor.pivotY);
               }
            }
            break;
         }
         case 9:
            this.checkIdle();
            break;
         case 11:
            this.tryAttackPath();
            break;
         case 12:
            this.handleStuck();
            break;
         case 14:
            this.onIdleTimeout();
            break;
         case 15:
            this.checkProximity();
            break;
         case 16:
            this.handleAttacked();
            break;
         case 18:
            this.checkCooldownEnd();
            break;
         case 19:
            this.checkReload();
            break;
         case 20:
            this.handleRecovering();
            break;
         case 25:
            this.releaseToPlayer();
            break;
         case 26:
            this.checkRetreat();
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   @Override
   public final void onLateUpdate() {
      // Draws only while inView: part 0 before syncState, then parts 1, 4 and 7.
      if(this.inView) {
         ((SubPart)this.getSlot(0)).draw();
         this.syncState();
         SubPart part = (SubPart)this.getSlot(1);
         SubPart aux = (SubPart)this.getSlot(4);
         SubPart wind = (SubPart)this.getSlot(7);
         part.draw();
         aux.draw();
         wind.draw();
      }

   }

   @Override
   public final int getSpawnDelay() {
      // The same params[10] serves as the tower lifetime in onFinish.
      return this.getStateParams()[10];
   }

   @Override
   public final void onSpawn() {
      GameEngine.activeEngine.playSound(36);
      // 99 marks a removal that is not reported; otherwise the last attacker's id, -1 if never
      // hit, goes to the player.
      if(this.lastEventType != 99) {
         LevelScene.player.reportKill((Actor)this, (int)this.lastEventType);
      }

      this.onVisibilityChanged();
      this.aiState = 3;
      // Every kind except 2 shows tile 13, on channel 1 with blood enabled or channel 0 without;
      // kind 2 plays animation 95 and then throws from state 3.
      if(this.getKind() != 2) {
         this.setTile(1, 13);
         boolean bloody;
         if(GameEngine.bloodEnabled) {
            this.setFrame(1);
            bloody = true;
         } else {
            this.setFrame(0);
            bloody = false;
         }

         this.beginMoveDefault(bloody?1:0, false, GameEngine.baseWidth);
      } else {
         this.playDefaultAnimation(95, false, this.facingY);
      }

      // Spawns the follow-up before the parts are stopped.
      this.onFinish();
      this.releaseSubPart();
      this.doRetreat();
   }

   @Override
   public final void onFinish() {
      short tx = this.bounds[14];
      Actor spawnTarget = (Actor)this.host;
      // bounds[14] >= 0 places the matching entity from list 7 here; otherwise a new tower takes
      // this position and facing, with lifetime params[10].
      if(tx >= 0) {
         Actor node = (Actor)this.host.findFirst(tx, 7);
         if(node != null) {
            node.spawnAt(this.posX, this.posY, this.posZ);
         }
      } else {
         Actor nextWave = spawnTarget.nextTower();
         ((Actor)nextWave).setFacing(this.facing);
         ((Actor)nextWave).setLayer(5);
         ((Actor)nextWave).placeAt(this.posX, this.posY, this.posZ);
         nextWave.setLifetime(this.getStateParams()[10]);
      }

   }

   @Override
   public final void applySpawnDelayed(short[] data, int channel) {
      // onReset sets state 1, and activate may also start seeking; the final state 14 wins, so the
      // unit first waits in onIdleTimeout.
      this.applySpawn(data);
      this.onReset();
      this.beginMoveDefault(channel, false, GameEngine.baseWidth);
      this.activate();
      this.timers[7] = Integer.MAX_VALUE;
      this.active = true;
      this.setSyncEnabled(true);
      this.beginMoveDefault(channel, false, GameEngine.baseWidth);
      this.aiState = 14;
      this.setFlippedX(false);
      this.setFlippedY(false);
   }

   @Override
   public final int getCost() {
      return 1;
   }

   @Override
   public final int getKind() {
      // Before bounds are set, every lookup uses kind 1.
      return this.bounds == null?1:this.bounds[7];
   }

   private short[] getStateParams() {
      int level = this.getKind();
      // Only row 0 of frameCacheB is read here.
      return SpawnerActor.frameCacheB[0][level];
   }

   @Override
   public final int getPriority() {
      return 0;
   }

   @Override
   public final boolean isRound() {
      return true;
   }

   @Override
   public final int getRange() {
      // Frame field 6 serves as damage when this unit hits another (through getRange) and as shot
      // range for kind 8.
      return this.getCurrentFrame()[6];
   }

   @Override
   public final int[] getTopShape() {
      // buffer is the rectangle kept current by onPrepare.
      return this.buffer;
   }

   @Override
   public final void onIn() {
   }

   @Override
   public final int[] getBottomShape() {
      return this.buffer;
   }

   @Override
   public final MoveController[] createSubSprites() {
      this.needsUpdate = true;
      // Controller 0 handles walking and knock-back; controller 1 handles the push from onBump and
      // is stopped in onUpdate.
      return new MoveController[] {new MoveController(this), new MoveController(this)};
   }

   @Override
   public final Actor getNextUnit() {
      // Returns this unit only when it is deployed or in a strike state (6, 17, 22 or 18).
      return !this.isDeployed() && this.aiState != 6 && this.aiState != 17 && this.aiState != 22 && this.aiState != 18?null:this;
   }

   @Override
   public final Actor getPrevUnit() {
      // canAct needs a non-null result, so a deployed unit, or one in state 3, 14 or 2, cannot be
      // targeted by a strike.
      SpawnerActor unit = this;
      if(this.isDeployed()) {
         unit = null;
      } else if(this.aiState == 3 || this.aiState == 14 || this.aiState == 2) {
         unit = null;
      }

      return unit;
   }

   @Override
   public final Actor getAttackable() {
      // Same states as getPrevUnit, but deployed units can still be attacked.
      return this.aiState == 3 || this.aiState == 14 || this.aiState == 2?null:this;
   }

   @Override
   public final void hide() {
      super.hide();
      this.setFlippedX(false);
   }

   @Override
   public final void onBump(Actor other) {
      int force = other.getPushForce();
      // The push radius grows with the size of the force; a force of -3 gives 3 + mapTileW.
      int radius = GameEngine.mathHelper.abs(force) + AnimatedUnit.mapTileW;
      this.subSprites[1].pushAway(this.posX - other.getOriginX(), this.posZ - other.getOriginZ(), radius);
   }

   @Override
   public final void onActivate() {
      Board level = this.host;
      level.add((EntityRef)this, 0);
      // Kind decides list 19 or 4; onDeactivate makes the same choice, so isDeployed must give the
      // same answer at both calls.
      if(this.isDeployed()) {
         level.add((EntityRef)this, 19);
      } else {
         level.add((EntityRef)this, 4);
      }

   }

   @Override
   public final void resetLastEvent() {
      // 99 is the marker onSpawn checks.
      this.lastEventType = 99;
   }

   @Override
   public final void onBoundsSet() {
      // Layout of bounds used here: [6] animation channel, [7] kind, [8] sync flag, [9] active
      // flag, [15] hit point override (negative uses params[2]), [16] facing.
      short[] param = this.bounds;
      this.setLayerState(1);
      this.facing = (byte)param[16];
      this.setLayer(5);
      this.setSyncEnabled(param[8] != 0);
      this.active = param[9] != 0;
      short kind = param[7];
      short[] stateParams = SpawnerActor.frameCacheB[0][kind];
      this.setTile(1, SpawnerActor.animIndexTable[stateParams[7]]);
      short depth = stateParams[8];
      short frame = stateParams[9];
      this.beginMoveDefault(param[6], true, GameEngine.baseWidth);
      short hitPoints;
      if(param[15] >= 0) {
         hitPoints = param[15];
      } else {
         hitPoints = stateParams[2];
      }

      this.maxHitPoints = (short)hitPoints;
      this.setHitPoints(hitPoints);
      // Only an active deployed unit starts right away.
      if(this.isDeployed() && this.active) {
         this.activate();
      } else {
         // State 0 has no handler in updateLogic, so the unit stays inert until activate.
         this.aiState = 0;
      }

      this.setDepth(depth);
      this.setFrame(frame);
      // Every unit starts at the default height.
      this.setY(GameEngine.defaultHeight);
   }

   @Override
   public final void onCleanup() {
      // updateLogic stops part 1 once timer 9 goes negative.
      this.timers[9] = 3000;
      SubPart windPart = (SubPart)this.getSlot(7);
      if(windPart.isActive()) {
         windPart.cancel();
      }

      SubPart part = (SubPart)this.getSlot(1);
      int level = this.getKind();
      // A unit whose part 1 is running passes this on to any unit it touches through onLink.
      part.setAnimation(SpawnerActor.idleAnimTable[level]);
   }

   @Override
   public final void onDeactivate() {
      Board level = this.host;
      level.remove((EntityRef)this, 0);
      if(this.isDeployed()) {
         level.remove((EntityRef)this, 19);
      } else {
         level.remove((EntityRef)this, 4);
      }

   }

   @Override
   public final boolean canInteract(Actor target) {
      int category = target.getTargetId();
      // Ids this unit reacts to; any other id is ignored.
      return category == 1 || category == 2 || category == 5 || category == 6 || category == 7 || category == 16 || category == 8 || category == 12 || category == 11 || category == 13 || category == 14;
   }

   @Override
   public final void startVanish() {
      // Entering state 25 only once keeps the sound and animation from restarting on repeated
      // calls.
      if(this.aiState != 25) {
         GameEngine.activeEngine.playSound(14);
         this.aiState = 25;
         this.onVisibilityChanged();
         this.playDefaultAnimation(this.lookupFrame(9), false, this.facingY);
      }
   }

   private void startDying() {
      // Starts the status effect; after 3000, updateLogic cancels it, and state 26 resumes the
      // unit once it has finished.
      this.timers[10] = 3000;
      this.onVisibilityChanged();
      this.animFrame = 0;
      SubPart part1 = (SubPart)this.getSlot(1);
      if(part1.isRunning()) {
         part1.stop();
      }

      ((SubPart)this.getSlot(7)).start();
      this.aiState = 26;
   }

   private int lookupFrame(int param) {
      int kind = this.getKind();
      // Reads frameTable[kind][param]; param 0 is the kind itself, so useful ids start at 1.
      return SpawnerActor.frameTable[kind][param];
   }

   @Override
   public final int[] getSideShape() {
      return this.cacheRegion;
   }

   @Override
   public final void onHurt() {
      this.setLayerState(1);
      // Allocates the slot and timer arrays that the rest of the class indexes: slots 0 to 7 and
      // timers 0 to 11. Slot 4 gets the hit effect and slot 7 the status effect.
      this.allocSlots(8);
      this.createChildren();
      super.onHurt();
      Actor level = (Actor)this.host;
      SubPart part1 = (SubPart)level.createActor(3);
      part1.setupHitEffect();
      this.slots[4] = (Actor)part1;
      SubPart windPart = (SubPart)level.createActor(3);
      windPart.setupStatusEffect();
      this.slots[7] = (Actor)windPart;
      this.allocTimers(12);
      this.cellScratch = new int[4];
      // One index plus 50 tile pairs for findPath.
      this.pathBuffer = new short[101];
      this.onReset();
   }

   @Override
   public final void onAttachedTo(Actor attacker) {
      // Hits count only while the unit is visible and locked; type 16 on tile 20 is ignored.
      if(this.isVisible() && this.isLocked()) {
         int type = attacker.getTargetId();
         if(type != 16 || this.getTileType(this.posX, this.posZ) != 20) {
            this.lastEventType = (byte)attacker.getTargetId();
            // Kind 3 takes damage only from types 7 and 16, after a cooldown. Type 13 is consumed
            // and starts dying, type 14 is reflected, and any other type only knocks it back for
            // 170.
            if(this.getKind() == 3) {
               if(type != 7 && type != 16) {
                  if(type == 13) {
                     ((Actor)attacker).deactivate();
                     this.startDying();
                     return;
                  }

                  if(type == 14) {
                     ((Actor)attacker).reflect();
                     return;
                  }

                  this.startHitAnim(attacker.getPriority(), 170, SpawnerActor.cursorX);
                  return;
               }

               this.startCooldown();
            }

            int damage = attacker.getRange();
            // Kind 6 takes 1 damage, except in its recovery state 24, where it takes the
            // attacker's full range; for example, range 5 deals 1 while charging and 5 while
            // recovering.
            this.onAction(this.isSpecialState() && this.aiState != 24?1:damage);
            int x = this.posX;
            int z = this.posZ;
            SubPart effect = (SubPart)this.getSlot(4);
            if(GameEngine.mathHelper.randomInRange(0, 2) == 1) {
               effect.emit(0, x, z, this.facing);
            } else {
               effect.emit(1, x, z, this.facing);
            }

            GameEngine.activeEngine.playSound(37);
            switch(type) {
            case 7:
            case 16:
               if(this.getKind() != 6) {
                  this.startCooldown();
               }
               break;
            case 8:
               this.onCleanup();
               break;
            case 11:
               if(this.aiState != 16 && this.aiState != 18) {
                  this.startHitAnim(this.octant, 200, -SpawnerActor.cursorY);
               }
               break;
            case 12:
               this.startDying();
               break;
            case 13:
               ((Actor)attacker).deactivate();
               this.startDying();
               break;
            case 14:
               ((Actor)attacker).reflect();
               break;
            default:
               if(this.aiState != 16 && this.aiState != 18) {
                  // A positive stun time replaces the hit countdown; kind 1 also turns to the
                  // recoil animation in state 9.
                  int stunTime = attacker.getStunTime();
                  attacker.getPriority();
                  if(stunTime > 0) {
                     this.timers[7] = stunTime;
                  }

                  if(this.getKind() == 1) {
                     this.aiState = 9;
                     int frame = this.lookupFrame(4);
                     this.onVisibilityChanged();
                     this.playDefaultAnimation(frame, false, this.facingY);
                  }
               }
               break;
            }

            // A unit that is no longer locked after onAction is knocked back for 120.
            if(!this.isLocked()) {
               this.startHitAnim(attacker.getPriority(), 120, SpawnerActor.attackOffset);
            }
         }
      }
   }

   @Override
   public final void onRestart() {
      this.setTile(1, 13);
      this.beginMoveDefault(!GameEngine.bloodEnabled?0:1, false, GameEngine.baseWidth);
   }

   @Override
   public final void onLink(Actor target) {
      // Skips units of the same group and ghosts.
      if(!target.isInGroup(this.entityType) && !target.isGhost()) {
         if(((SubPart)this.getSlot(1)).isRunning()) {
            ((Actor)target).onCleanup();
         }

         if(target.isRound()) {
            int prevX = this.prevX;
            int prevZ = this.prevZ;
            int x = this.posX;
            int y = this.posY;
            int z = this.posZ;
            Actor other = (Actor)target;
            int rx = other.getCenterX();
            int ry = other.getCenterZ();
            // Resolves only when the step moved closer to the other's centre. It first keeps x and
            // reverts z, then keeps z and reverts x, and reverts both only if both slides still
            // overlap.
            if(GameEngine.mathHelper.distance(x - rx, z - ry) <= GameEngine.mathHelper.distance(prevX - rx, prevZ - ry)) {
               this.setPosition(x, y, prevZ);
               if(GameEngine.mathHelper.circlesOverlap(this.getLeftShape(), target.getLeftShape())) {
                  this.setPosition(prevX, y, z);
                  if(GameEngine.mathHelper.circlesOverlap(this.getLeftShape(), target.getLeftShape())) {
                     this.setPosition(prevX, y, prevZ);
                  }
               }

               this.tryPush(other);
            }
         } else {
            int prevX = this.prevX;
            int prevZ = this.prevZ;
            int x = this.posX;
            int y = this.posY;
            int z = this.posZ;
            Actor other = (Actor)target;
            int[] shape = this.buffer;
            int[] otherShape = target.getBottomShape();
            if(GameEngine.mathHelper.distance(otherShape[2] - otherShape[0], otherShape[3] - otherShape[1]) < 0) {
               int cx = otherShape[0] + otherShape[2] >> 1;
               int cz = otherShape[1] + otherShape[3] >> 1;
               if(GameEngine.mathHelper.distance(x - cx, z - cz) > GameEngine.mathHelper.distance(prevX - cx, prevZ - cz)) {
                  return;
               }
            }

            // Same slide order as the round case, using rectangle overlap.
            this.setPosition(x, y, prevZ);
            if(GameEngine.mathHelper.rectsOverlap(shape, otherShape)) {
               this.setPosition(prevX, y, z);
               if(GameEngine.mathHelper.rectsOverlap(shape, otherShape)) {
                  this.setPosition(prevX, y, prevZ);
               }
            }

            this.tryPush(other);
         }
      }

   }

   @Override
   public final void update() {
      this.updateDisplay();
      SubPart effect = (SubPart)this.getSlot(4);
      effect.advance();
      // Stops the hit effect once its animation ends.
      if(((Actor)effect).canUseSkill()) {
         ((SubPart)this.getSlot(4)).stop();
      }

      int x = this.posX;
      int y = this.posY;
      int z = this.posZ;
      int shadowZ = z - AnimatedUnit.frameOriginY;
      SubPart partA = (SubPart)this.getSlot(1);
      SubPart partC = (SubPart)this.getSlot(0);
      SubPart partB = (SubPart)this.getSlot(7);
      // Part 0 is drawn offset by mapTileH in x and frameOriginY in z; parts 1 and 7 follow the
      // unit exactly.
      partC.placeAt(AnimatedUnit.mapTileH + x, this.posY, shadowZ);
      partA.placeAt(x, y, z);
      partB.placeAt(x, y, z);
      this.updateSound();
   }

   @Override
   public final void onReset() {
      super.onReset();
      short[] bounds = this.bounds;
      if(bounds != null) {
         // Only the active flag is reloaded; a null bounds keeps the current value.
         this.active = bounds[9] != 0;
      }

      this.playSound(99);
      this.setTarget((Actor)null);
      // Clears the aim target and returns to seeking with both parts stopped.
      this.aiState = 1;
      this.releaseSubPart();
      this.doRetreat();
   }

   @Override
   public final void onMove(int value) {
      // timers[11] holds the value that getCooldown returns.
      this.timers[11] = value;
   }

   @Override
   public final int getCooldown() {
      return this.timers[11];
   }

   @Override
   public final void setPosition(int x, int y, int z) {
      super.setPosition(x, y, z);
      // Recomputes the shapes after each move, so the overlap tests in onLink see the new
      // position.
      this.onPrepare();
   }

   @Override
   protected final void onPrepare() {
      int x = this.posX;
      int z = this.posZ;
      this.offsetRect(this.shapeBounds, x, z);
      this.offsetBox(0, this.cacheRegion, x, z);
      // The rectangle spans x ±10240 but z from -10240 to +5120; at posX 50000 it covers 39760 to
      // 60240.
      this.buffer[0] = this.posX - 10240;
      this.buffer[1] = this.posZ - 10240;
      this.buffer[2] = this.posX + 10240;
      this.buffer[3] = this.posZ + 5120;
      // collisionBox has four entries, so buffer must not be longer.
      System.arraycopy(this.buffer, 0, this.collisionBox, 0, this.buffer.length);
   }

   public static void addFrameA(final short[] framA) {
      // The first five shorts are a header. array[0] selects the kind (0 to 8) and array[1] the
      // row (0 to 2); for example, 20 input shorts give a stored row of 15.
      final short[] array = new short[framA.length - 5];
      for (int i = 0; i < array.length; ++i) {
         array[i] = framA[i + 5];
      }
      final short n = array[0];
      final short n2 = array[1];
      if (SpawnerActor.frameCacheA == null) {
         SpawnerActor.frameCacheA = new short[3][][];
      }
      if (SpawnerActor.frameCacheA[n2] == null) {
         SpawnerActor.frameCacheA[n2] = new short[9][];
      }
      SpawnerActor.frameCacheA[n2][n] = array;
   }

   public static void addFrameTable(final short[] frameTableVal) {
      // Same five-short header; array[0] selects the kind slot out of 9, and a later row for the
      // same kind replaces the earlier one.
      final short[] array = new short[frameTableVal.length - 5];
      for (int i = 0; i < array.length; ++i) {
         array[i] = frameTableVal[i + 5];
      }
      final short n = array[0];
      if (SpawnerActor.frameTable == null) {
         SpawnerActor.frameTable = new short[9][];
      }
      SpawnerActor.frameTable[n] = array;
   }

   @Override
   public final int[] getLeftShape() {
      // Circle for circlesOverlap: centre in [0] and [2], radius heightOffset in [3]; [1] is left
      // unchanged.
      this.cellScratch[0] = this.posX;
      this.cellScratch[2] = this.posZ;
      this.cellScratch[3] = SpawnerActor.heightOffset;
      return this.cellScratch;
   }

   public static void addFrameB(final short[] framB) {
      // Same layout as addFrameA; row 0 is what getStateParams reads.
      final short[] array = new short[framB.length - 5];
      for (int i = 0; i < array.length; ++i) {
         array[i] = framB[i + 5];
      }
      final short n = array[0];
      final short n2 = array[1];
      if (SpawnerActor.frameCacheB == null) {
         SpawnerActor.frameCacheB = new short[3][][];
      }
      if (SpawnerActor.frameCacheB[n2] == null) {
         SpawnerActor.frameCacheB[n2] = new short[9][];
      }
      SpawnerActor.frameCacheB[n2][n] = array;
   }

   @Override
   public final void activate() {
      // Skipped once disposed; a visible unit starts seeking and is counted by the scene.
      if(!this.disposed) {
         super.activate();
         if(this.isVisible()) {
            this.startAttack(-1);
            int level = this.getKind();
            LevelScene.current.onUnitActivated(level);
         }
      }

   }

   @Override
   public final void show() {
      super.show();
      // Only entityType 6 restarts when shown, the same condition startAttack checks.
      if(this.entityType == 6) {
         this.startAttack(-1);
      }

   }


   /**
    * The animation is done. The lost sprite player timed the animations; without it none has
    * frames to play, so each is done as soon as it starts.
    */
   public boolean canUseSkill() {
      return true;
   }

   boolean canTarget(Actor a) {
      return false;
   }

   void setLayerState(int a) {
   }

   /**
    * Facing direction in eighths, checked by handleAttacked and used for knock-back.
    */
   byte octant;

   /**
    * Compared with the companion's link id to keep the unit from despawning by distance.
    */
   int linkId;

   /**
    * Gates drawing in onLateUpdate.
    */
   boolean inView;

   int[] collisionBox = new int[4];

   /**
    * Set once the unit is disposed, after which activate does nothing.
    */
   boolean disposed;
}
