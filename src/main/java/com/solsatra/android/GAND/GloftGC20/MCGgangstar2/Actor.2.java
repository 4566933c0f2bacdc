package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

final class Actor {

    public static int mode;

    public static short[][] animTable;

    static Actor firstActor;

    private Actor attacker;

    static Actor player;
    public static int collisionCount;

    static int pendingAction2;

    static int activeSkill = Config2.toFixed(380);

    private boolean collided2;

    private boolean blocked;

    private boolean holdingPlayer;

    private int pushX;

    private int pushY;

    private int[] corners;

    static int actionState;

    static int bonusScore;

    Actor nextActor;
    public static int accelY = Config2.toFixed(22);
    public short typeId;

    public int pathIndex;

    public int posX;

    public int posY;

    public int depth;

    boolean dying;

    int speed;

    int velX;

    int velY;

    int flags;

    final byte[] stateBytes = new byte[19];

    final short[] stats = new short[10];

    static int currentPalette;

    int heading;

    public int slot = -1;

    int statIndex = 3;

    public int pendingAction = -1;

    private int idleTimer;

    private int frameIndex;

    static int impactX;

    static int impactY;
    static SoundPlayer effects = new SoundPlayer();
    private boolean aiming;
    private boolean captured;
    int spawnX;
    int spawnY;

   /**
    * Looks up the tile cell under (attX, attY) and tests that tile's entries in order. The first
    * enabled entry whose box holds the point and whose facing fits moves spawnX/spawnY to the
    * centre of its linked entry, sets stateBytes[15], resets and returns true. It returns false if
    * frameTable is null, the cell is out of range or nothing matches.
    */
   private boolean tryAttack(int attX, int attY) {

      boolean flag = false;

      if(GameWorld.frameTable != null) {

         // Coordinates are rounded out of fixed point, then divided by the cell size times 16.
         // Only the upper bounds are clamped; a negative cell is rejected by the range check
         // below.
         int col = Config2.roundFixed(attX) / (TileMap.getCellWidth() << 4);

         int row = Config2.roundFixed(attY) / (TileMap.getCellHeight() << 4);

         if(col >= TileMap.mapCols)
            col = TileMap.mapCols - 1;

         if(row >= TileMap.mapRows)
            row = TileMap.mapRows - 1;

         int cell = row * TileMap.mapCols + col;

         if(cell >= 0 && cell < TileMap.cellMap.length) {

            // The low 5 bits of a cell pick its tile's entry list in frameTable.
            int index = TileMap.cellMap[cell] & 0x1f;

            if(GameWorld.frameTable[index] != null) {

               // each entry of a tile takes 9 values
               for(int entry = 0; entry < GameWorld.frameTable[index].length / 9; entry++) {

                  // Entry layout: 0,1 box origin, 2 facing, 3 linked cell, 4 linked entry index, 5
                  // flag byte, 6,7 width and height, 8 enabled.
                  int x = Config2.toFixed(GameWorld.frameTable[index][entry * 9]) + Config2.toFixed(TileMap.columnOffset(cell));

                  int y = Config2.toFixed(GameWorld.frameTable[index][entry * 9 + 1]) + Config2.toFixed(TileMap.rowOffset(cell));

                  int width = Config2.toFixed(GameWorld.frameTable[index][entry * 9 + 6]);

                  int height = Config2.toFixed(GameWorld.frameTable[index][entry * 9 + 7]);

                  int enabled = Config2.toFixed(GameWorld.frameTable[index][entry * 9 + 8]);

                  short facing = GameWorld.frameTable[index][entry * 9 + 2];

                  // The facing test has three branches. Outside debug mode, facing×4 must fall
                  // within one of the 16 heading steps either side of stateBytes[1], or of the
                  // opposite heading (+8). In debug mode the match must be exact, or in state 2
                  // facing may lead by up to 3. The entry's low byte at offset 5 must also be
                  // non-zero.
                  if((enabled != 0 || GameWorld.debugMode) && attX <= width + x && attX >= x && attY <= y + height && attY >= y && ((facing << 2 == stateBytes[1] || facing << 2 == (stateBytes[1] + 15 & 0xf) || facing << 2 == (stateBytes[1] + 1 & 0xf)) && !GameWorld.debugMode || (facing << 2 == (stateBytes[1] + 8 & 0xf) || facing << 2 == (stateBytes[1] + 8 + 15 & 0xf) || facing << 2 == (stateBytes[1] + 1 + 8 & 0xf)) && !GameWorld.debugMode || (facing == stateBytes[1] || stateBytes[0] == 2 && facing - stateBytes[1] <= 3) && GameWorld.debugMode) && (GameWorld.frameTable[index][entry * 9 + 5] & 0xff) != 0) {

                     short targetEntry = GameWorld.frameTable[index][entry * 9 + 4];

                     short targetCell = GameWorld.frameTable[index][entry * 9 + 3];

                     int targetType = TileMap.cellMap[targetCell] & 0x1f;

                     // This is the centre of the linked entry plus its cell offset. For example,
                     // origin x 10 and width 20 give 20 before toFixed.
                     spawnX = Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9] + GameWorld.frameTable[targetType][targetEntry * 9 + 6] / 2) + Config2.toFixed(TileMap.columnOffset(targetCell));

                     int yTmp = Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9 + 1] + GameWorld.frameTable[targetType][targetEntry * 9 + 7] / 2);

                     spawnY = Config2.toFixed(TileMap.rowOffset(targetCell)) + yTmp;

                     // (facing + 2) & 3 turns the linked entry's 4-way facing around: 0 gives 2, 1
                     // gives 3, 3 gives 1.
                     stateBytes[15] = (byte)(GameWorld.frameTable[targetType][targetEntry * 9 + 2] + 2 & 3);

                     stateBytes[17] = 0;

                     if(!GameWorld.debugMode) {

                        switch(stateBytes[15]) {

                           case 0:
                              // Outside debug mode the spawn point is pushed out by twice the
                              // entry's size; in debug mode it is pushed by half.
                              spawnX += Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9 + 6] << 1);
                              break;

                           case 1:
                              spawnY -= Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9 + 7] << 1);
                              break;

                           case 2:
                              spawnX -= Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9 + 6] << 1);
                              break;

                           case 3:
                              spawnY += Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9 + 7] << 1);
                              break;
                        }

                        // This scales the 0..3 direction to the 16-step scale of stateBytes[1].
                        // The switch below then matches only the scaled value 0.
                        stateBytes[15] <<= 2;

                        switch(stateBytes[15]) {

                           case 0:
                              spawnX += Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9 + 6] << 1);
                              break;

                           case 1:
                              spawnY -= Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9 + 7] << 1);
                              break;

                           case 2:
                              spawnX -= Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9 + 6] << 1);
                              break;

                           case 3:
                              spawnY += Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9 + 7] << 1);
                              break;
                        }
                     } else {

                        switch(stateBytes[15]) {

                           case 0:
                              spawnX += Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9 + 6] / 2);
                              break;

                           case 1:
                              spawnY -= Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9 + 7] / 2);
                              break;

                           case 2:
                              spawnX -= Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9 + 6] / 2);
                              break;

                           case 3:
                              spawnY += Config2.toFixed(GameWorld.frameTable[targetType][targetEntry * 9 + 7] / 2);
                              break;
                        }
                     }

                     // Entering from the opposite arc also stops all motion.
                     if((facing << 2 == (stateBytes[1] + 8 & 0xf) || facing << 2 == (stateBytes[1] + 8 + 15 & 0xf) || facing << 2 == (stateBytes[1] + 1 + 8 & 0xf)) && !GameWorld.debugMode) {
                        speed = 0;
                        stopMotion();
                     }

                     // Only the first matching entry is used; the loop ends here.
                     reset();

                     flag = true;

                     break;
                  }
               }

            }
         }
      }

      return flag;

   }

    /**
     * Folds states 2 and 3 into 1 and state 5 into 4. Every other value is returned unchanged.
     */
    public static int getHealthFrac(int state) {

      if(state == 2 || state == 3)
         state = 1;

      if(state == 5)
         state = 4;

      return state;

   }

   /**
    * Scans the actors after head for ones that first touches. Returns the first actor that counts
    * as a hit, or in deep mode the last one. Returns null when head is null, nothing counts, or
    * first is in a state that never collides. Along the way it updates blocked, holdingPlayer,
    * flags, speeds and headings of both actors.
    */
   private static Actor resolveCollision(Actor first, Actor head, boolean ignoreDist, boolean deep) {

      Actor result = null;

      if(head == null)
         return null;

      // Actors in these states take no part in collision; their contact flags are cleared so stale
      // values don't linger.
      if(first.stateBytes[0] == 4 && first.stateBytes[6] == 2 || first.stateBytes[0] == 1 && Actor.mode == 6 || first.stateBytes[0] == 7 || first.stateBytes[0] == 5) {

         first.collided2 = false;

         first.blocked = false;

         first.holdingPlayer = false;

         return null;

      }

      first.blocked = false;

      // This is 1 in fixed point, the line weight passed to classifySide.
      int absY = Config2.toFixed(1);

      // Unit direction of first's heading, scaled down by attackSpeed.
      int deltaX = Config2.toFixed(Config2.sinFixed(dirToAngle(first.stateBytes[1]))) / GameWorld.attackSpeed;
      int deltaY = Config2.toFixed(Config2.cosFixed(dirToAngle(first.stateBytes[1]))) / GameWorld.attackSpeed;

      // head itself is never tested, only the actors after it.
      Actor other = head.nextActor;

      markAttacker(first);

      collisionCount = 0;

      Actor backup = null;

      while(other != null) {

         // next is read before the body runs, because release() and the continue paths must not
         // depend on other's link afterwards.
         Actor next = other.nextActor;

         if(first != other && first.isAlive() == other.isAlive() && (other.flags & 0x400) != 1024 && other.stateBytes[0] != 6 && (Config2.absValue(first.depth - other.depth) <= 2 || other.depth == -1 || other.stateBytes[0] == 7) && (other.stateBytes[0] != 4 || other.stateBytes[6] != 2) && (other.stateBytes[0] != 4 || other.stateBytes[6] != 43) && (first.stateBytes[0] != 4 || first.stateBytes[6] != 42 || other != GameWorld.player) && (other.stateBytes[0] != 4 || other.stateBytes[6] != 42 || first != GameWorld.player) && (other.stateBytes[0] != 1 || Actor.mode != 6) && (other.stateBytes[0] != 1 || Actor.mode != 1) && (other.stateBytes[0] != 4 || first.stateBytes[0] != 4) && ((other.flags & 0x40000000) != 1073741824) && (other.stateBytes[0] != 7 || first == GameWorld.player) && (first.stateBytes[0] != 1 || other.stateBytes[0] != 4) && (first.stateBytes[0] != 4 || other.stateBytes[0] != 1)) {

            int dist = first.distanceToActor(other);

            if(dist <= Config2.toFixed(110)) {

               if(first.stateBytes[0] == 3 && first.distanceToActor(other) <= Config2.toFixed(120)) {

                  // A vehicle is blocked when any of the other actor's four corners, or its
                  // centre, lies within 16 units of the line ahead and sweepHit reports it in
                  // front.
                  if((other.stateBytes[0] == 2 || other.stateBytes[0] == 3) && (classifySide(first.posX, first.posY, deltaX, deltaY, absY, other.corners[0], other.corners[1], Config2.toFixed(16)) == 0 || classifySide(first.posX, first.posY, deltaX, deltaY, absY, other.corners[2], other.corners[3], Config2.toFixed(16)) == 0 || classifySide(first.posX, first.posY, deltaX, deltaY, absY, other.corners[4], other.corners[5], Config2.toFixed(16)) == 0 || classifySide(first.posX, first.posY, deltaX, deltaY, absY, other.corners[6], other.corners[7], Config2.toFixed(16)) == 0 || classifySide(first.posX, first.posY, deltaX, deltaY, absY, other.posX, other.posY, Config2.toFixed(16)) == 0) && sweepHit(first.posX, first.posY, deltaX, deltaY, other.posX, other.posY) > 0) {

                     first.blocked = true;

                  } else if((other.stateBytes[0] == 4 || other == GameWorld.player) && classifySide(first.posX, first.posY, deltaX, deltaY, absY, other.posX, other.posY, Config2.toFixed(24)) == 0) {

                     if(sweepHit(first.posX, first.posY, deltaX, deltaY, other.posX, other.posY) > 0) {

                        if(!first.holdingPlayer && other == GameWorld.player)
                           first.holdingPlayer = true;

                        first.blocked = true;

                     }

                  }

               }

               // holdingPlayer only lasts while the player is still blocking.
               if(first.holdingPlayer && !first.blocked && other == GameWorld.player)
                  first.holdingPlayer = false;

               markAttacker(other);

               boolean flag;

               // Actors in state 7 are always tested with the distance check, whatever ignoreDist
               // says.
               if(other.stateBytes[0] == 7) {

                  flag = checkContact(first, other, false);

               } else {

                  flag = checkContact(first, other, ignoreDist);

               }

               if(flag) {

                  if(other.stateBytes[0] == 7){

                     if(ignoreDist) {

                        if(first.stateBytes[0] == 4) {

                           // Capture needs both the matching activeSkill type and flag 0x800 on
                           // the other actor.
                           if(GameWorld.activeSkill == other.typeId && (other.flags & 0x800) != 0) {

                              first.stateBytes[8] = (byte)other.typeId;

                              first.setState((byte)7, GameWorld.player);

                              first.captured = true;

                              first.attacker = other;

                              other.release();

                           }

                           if(other.typeId <= 9) {

                              // This is stored as typeId + 1, so types 0..9 become 1..10.
                              first.stateBytes[3] = (byte)(other.typeId + 1);

                              first.attacker = other;

                              other.release();

                           }

                           other = next;

                           continue;

                        }

                        if(first.stateBytes[0] == 1 || first.stateBytes[0] == 2 && first == GameWorld.player) {

                           boolean flag1 = (other.flags & 0x800) != 0;

                           GameWorld.showMessage(1, 15, true);
                           GameWorld.showResult(other.typeId, other.stats[9], flag1);
                           GameWorld.effects.changeSequence(14, 1);

                           GameWorld.menuState = Config2.roundFixed(other.posX);
                           GameWorld.menuY = Config2.roundFixed(other.posY);

                           // Only actors with a non-negative pathIndex drop an item.
                           if(other.pathIndex >= 0)
                              GameWorld.dropItem(other);

                           other.release();

                           other = next;

                           continue;

                        }

                     }

                  } else {

                     if(ignoreDist) {

                        if(first.collided2) {

                           if(first.stateBytes[0] == 2 || first.stateBytes[0] == 3) {

                              if(GameWorld.actionState == 57 && GameWorld.firstActor == other && first == GameWorld.player)
                                 GameWorld.bonusScore += 4;

                              if(other.stateBytes[0] == 2 || other.stateBytes[0] == 3) {

                                 first.flags |= 0x200000;

                                 other.flags |= 0x200000;

                                 // Impact effects and damage happen only when either speed exceeds
                                 // that actor's threshold in column 2 of animTable.
                                 if(first.speed > animTable[first.statIndex][2] || other.speed > animTable[other.statIndex][2]) {

                                    GameWorld.spawnBurst(Config2.toFixed(Actor.impactX), Config2.toFixed(Actor.impactY), 4);

                                    if((first.flags & 0x20) == 32 && other == GameWorld.player)
                                       first.setState((byte)9, GameWorld.player);

                                    if((other.flags & 0x20) == 32 && first == GameWorld.player)
                                       other.setState((byte)9, GameWorld.player);

                                    if(first == GameWorld.player || other == GameWorld.player)
                                       GameWorld.showMessage(1, 20, true);

                                    if(first == GameWorld.player && (other.flags & 0x20) == 32 && GameWorld.posTrack == 0)
                                       advanceLevel();

                                    GameWorld.trackHit(first, Actor.impactX, Actor.impactY);
                                    GameWorld.trackHit(other, Actor.impactX, Actor.impactY);

                                    int relX = first.velX * 2 - other.velX * 2;

                                    int relY = first.velY * 2 - other.velY * 2;

                                    // The relative velocity is doubled before squaring. The sum of
                                    // squares is rounded once more and cut to 60%; a rounded 50
                                    // gives 30.
                                    int damage = Config2.roundFixed(relX) * Config2.roundFixed(relX) + Config2.roundFixed(relY) * Config2.roundFixed(relY);

                                    damage = Config2.roundFixed(damage) * 60 / 100;

                                    first.applyDamage(damage);

                                    other.applyDamage(damage);

                                 }

                                 if(first.speed > 2850) {

                                    if(first.isFlying() || first.isSwimming()) {

                                       if(first == GameWorld.player) {

                                          first.becomeActive(Config2.toFixed(Actor.impactX), Config2.toFixed(Actor.impactY));

                                       } else if(first.stateBytes[0] == 3) {

                                          first.knockBack(Config2.toFixed(Actor.impactX), Config2.toFixed(Actor.impactY));

                                       }

                                    }

                                    if(other.isFlying() || other.isSwimming()) {

                                       if(other == GameWorld.player) {

                                          other.becomeActive(Config2.toFixed(Actor.impactX), Config2.toFixed(Actor.impactY));

                                          // Only the player's speed is doubled after becomeActive.
                                          GameWorld.player.speed <<= 1;

                                       } else if(other.stateBytes[0] == 3) {

                                          other.knockBack(Config2.toFixed(Actor.impactX), Config2.toFixed(Actor.impactY));

                                       }

                                    }

                                 }

                                 markAttacker(first);

                                 markAttacker(other);

                                 // share the combined speed weighted by mass
                                 short firstMass = massTable[first.statIndex][6];

                                 short otherMass = massTable[other.statIndex][6];

                                 int firstSpeed = Config2.absValue(first.speed);

                                 int otherSpeed = Config2.absValue(other.speed);

                                 // massSum must be non-zero whenever momentum is non-zero, or the
                                 // division below throws.
                                 int massSum = firstMass + otherMass;

                                 int conservedMomentum = firstSpeed * firstMass + otherSpeed * otherMass;

                                 if(conservedMomentum != 0) {

                                    int speed = conservedMomentum / massSum;

                                    // Both weights add up to massSum, so this only loses integer
                                    // remainders. With masses 3 and 1 and speeds 8 and 0, momentum
                                    // is 24, speed is 24/4 = 6, and this gives 3*6/4 + 1*6/4 = 4 +
                                    // 1 = 5.
                                    speed = firstMass * speed / massSum + otherMass * speed / massSum;

                                    first.speed = other.speed = speed;

                                    int sumX = first.velX + other.velX;
                                    int sumY = first.velY + other.velY;

                                    // Both actors leave along the angle of their summed velocity.
                                    first.frameIndex = other.frameIndex = computeAngle(sumX, sumY);

                                    int sideFirst = classifySide(Config2.roundFixed(first.posX), Config2.roundFixed(first.posY), sumX, sumY, 4096, Actor.impactX, Actor.impactY, 12);

                                    // A moving player keeps its heading; only stopped players and
                                    // other actors are turned by the impact side.
                                    if(first != GameWorld.player || first.speed == 0) {

                                       if(sideFirst < 0) {

                                          first.heading += speed;

                                       } else if(sideFirst > 0) {

                                          first.heading -= speed;

                                       }

                                    }

                                    int sideOther = classifySide(Config2.roundFixed(other.posX), Config2.roundFixed(other.posY), sumX, sumY, 4096, Actor.impactX, Actor.impactY, 12);

                                    if(other != GameWorld.player || other.speed == 0) {

                                       if(sideOther < 0) {

                                          other.heading += speed;

                                       } else if(sideOther > 0) {

                                          other.heading -= speed;

                                       }

                                    }

                                    // The mask keeps each heading inside one turn of 256 angle
                                    // steps before it is converted back to a direction.
                                    first.heading &= Config2.toFixed(256) - 1;

                                    other.heading &= Config2.toFixed(256) - 1;

                                    first.stateBytes[1] = (byte) angleToDir(Config2.roundFixed(first.heading));

                                    other.stateBytes[1] = (byte) angleToDir(Config2.roundFixed(other.heading));

                                    first.selectFrame();

                                    other.selectFrame();

                                    other.aiming = first.aiming = true;

                                    // The velocities are rebuilt from the shared speed and the
                                    // common travel angle.
                                    first.velX = first.speed * Config2.sinFixed(Config2.roundFixed(first.frameIndex)) / GameWorld.attackSpeed;

                                    first.velY = first.speed * Config2.cosFixed(Config2.roundFixed(first.frameIndex)) / GameWorld.attackSpeed;

                                    other.velX = other.speed * Config2.sinFixed(Config2.roundFixed(other.frameIndex)) / GameWorld.attackSpeed;

                                    other.velY = other.speed * Config2.cosFixed(Config2.roundFixed(other.frameIndex)) / GameWorld.attackSpeed;

                                 }

                                 first.idleTimer = 0;

                                 if(GameWorld.pendingAction2 != -1 && GameWorld.actionState == 13 && !GameWorld.resumeFlag && first == GameWorld.player && other == GameWorld.firstActor)
                                    GameWorld.runStep();

                                 if(GameWorld.pendingAction2 != -1 && GameWorld.actionState == 62 && first == GameWorld.player)
                                    GameWorld.bonusScore += 3;

                              } else {

                                 if(ignoreDist)
                                    resolveContact(first, other);

                                 // Push offsets are cleared so resolved contacts don't carry over
                                 // to the next frame.
                                 first.pushX = other.pushX = 0;

                                 if(GameWorld.pendingAction2 != -1 && GameWorld.actionState == 62 && first == GameWorld.player) {

                                    GameWorld.bonusScore += 3;

                                    if(other.stateBytes[0] == 4)
                                       GameWorld.bonusScore += 5;

                                 }

                              }

                           } else if(first.stateBytes[0] == 1) {

                              if(ignoreDist)
                                 if(other.stateBytes[0] != 4 && other.stateBytes[0] != 2 && other.stateBytes[0] == 3);

                           } else {

                              first.pushX = first.pushY = 0;

                              first.attacker = other;

                              first.flags |= 0x200000;

                              if(other.stateBytes[0] == 2 && other == GameWorld.player || other.stateBytes[0] == 3) {

                                 resolveContact(other, first);

                                 first.pushX = other.pushX = 0;

                                 if(GameWorld.pendingAction2 != -1 && GameWorld.actionState == 62 && other == GameWorld.player) {

                                    GameWorld.bonusScore += 3;

                                    if(first.stateBytes[0] == 4)
                                       GameWorld.bonusScore += 5;

                                 }
                              }
                           }
                        }

                        // In deep mode scanning goes on and the latest hit is remembered;
                        // otherwise the first hit is returned.
                        if(deep) {

                           backup = other;

                           other = next;

                           continue;

                        }

                        first.flags |= 0x200000;

                        return other;

                     }

                     if(!deep) {

                        first.flags |= 0x200000;

                        return other;

                     }

                  }

               }
            }
         }

         other = next;

      }

      // This is the deep-mode result: the last actor hit, marked with 0x200000, or null.
      if(backup != null)
         first.flags |= 0x200000;

      result = backup;

      return result;

   }
}
