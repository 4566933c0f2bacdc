package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

/**
 * Actors form a singly linked list from firstActor through nextActor. Positions and velocities are
 * fixed-point values made with GameLoop.toFixed.
 */
final class Actor {
   static Actor firstActor;
   static Actor player;
   int flag;
   public int posX;
   public int posY;
   private int targetX;
   private int targetY;
   public int pathIndex;
   public int moveMode;
   int speed = 0;
   int velX = 0;
   int velY = 0;
   int flags = 0;
   private static int[] baseX = new int[3];
   private static int[] baseY = new int[3];
   public static int gamePhase = 0;
   public short typeId;
   public int depth;
   int heading = 0;
   public static int[] actionParams = new int[3];
   public static int[] dirY = new int[3];
   /**
    * Scratch boxes shared by all actors. Every hit test in tryMove overwrites them, so nothing is
    * kept between calls.
    */
   private static int[] rectX = new int[4];
   private static int[] rectY = new int[4];
   public static int inputDir;
   public static int accelX = GameLoop.toFixed(26);
   private boolean captured;
   private int maxSwipe;
   public static int attackSpeed = GameLoop.toFixed(22);
   private int baseFrame;
   private int animStep2;
   public static boolean autoAim = false;
   static int maxRange = GameLoop.toFixed(380);
   private int[] altWidths;
   private int[] altHeights;
   private int[] altX;
   private int[] altY;
   public int frameIndex2;
   public static short[][] animTable;
   private int animFrame;
   private Actor attacker;
   private Actor target2;
   int statIndex = 3;
   int turnSpeed = 0;
   final byte[] stateBytes = new byte[19];
   final short[] stats = new short[10];
   private int mirror;
   public int facingDir;
   public SoundPlayer animator;
   Actor nextActor;
   public static int blockedDirs;
   static int animStep;
   public int slot2 = -1;
   static int actionState;
   static int cooldownTimer;
   static int accelX2;
   static int decelX;
   static int decelY;
   static int pendingAction2;
   public int slot;

   // Tests one step in the given direction against the map and the other actors.
   // Returns true when the step is free; the position is restored in every case.
   private boolean tryMove(int dir) {
      int moveX = 0;
      int moveY = 0;
      if(dir == 2 || dir == 0) {
         moveX = dir == 2?-8:8;
      } else {
         moveY = dir == 1?-8:8;
      }

      int oldX = this.posX;
      int oldY = this.posY;
      this.posX += GameLoop.toFixed(moveX);
      this.posY += GameLoop.toFixed(moveY);
      this.updateHitbox();
      this.saveHistory();
      if(!this.tryStep()) {
         Actor hitResult = firstActor;
         boolean blocked = false;
         // In phase 3, an actor with zero speed, velocity and turn rate skips the scan. blocked
         // then stays false and the step counts as free.
         if(hitResult != null && (gamePhase != 3 || this.speed != 0 || this.velX != 0 || this.velY != 0 || this.turnSpeed != 0)) {
            scan:
            while(hitResult != null) {
               // A state 6 actor lacking either low flag bit ends the whole scan as unblocked,
               // even if a later actor would block.
               if(hitResult.stateBytes[0] == 6 && (hitResult.flags & 3) != 3) {
                  blocked = false;
                  break;
               }

               // A depth of -1 on the other actor matches every depth. Otherwise only depths
               // within 2 of each other are tested.
               if(hitResult != this && (GameLoop.absValue(this.depth - hitResult.depth) <= 2 || hitResult.depth == -1)) {
                  // Coarse filter: centres more than 64 units apart on either axis are skipped
                  // before any box test.
                  int rangeX = GameLoop.toFixed(16) * 4;
                  int rangeY = GameLoop.toFixed(16) * 4;
                  if(GameLoop.absValue(this.posX - hitResult.posX) <= rangeX && GameLoop.absValue(this.posY - hitResult.posY) <= rangeY) {
                     int boxWidth;
                     int boxHeight;
                     int hitCount;
                     if((hitResult.flags & 3) == 3) {
                        // Three boxes along the other actor's heading: centre, front and back.
                        short length = hitResult.stats[8];
                        // The front and back boxes sit a third of stats[8] from the centre along
                        // the other actor's heading. Each stateBytes[1] step is 16 angle units, so
                        // step 4 gives 256 - 64 = 192.
                        int offsetX = GameLoop.roundFixed(GameLoop.sinFixed(256 - (hitResult.stateBytes[1] << 4)) * length / 3);
                        int offsetY = GameLoop.roundFixed(length * GameLoop.cosFixed(256 - (hitResult.stateBytes[1] << 4)) / 3);
                        int halfWidth = hitResult.stats[9] / 2;
                        // The box shrinks by one unit depending on this actor's facing modulo 8.
                        // Facings 2 and 6 shrink both axes, 1 and 7 the height, 3 and 5 the width,
                        // and 0 and 4 neither.
                        int facing = this.stateBytes[1] % 8;
                        int halfHeight;
                        if(facing != 2 && facing != 6) {
                           if(facing == 1 || facing == 7) {
                              halfHeight = halfWidth - 1;
                           } else if(facing != 3 && facing != 5) {
                              halfHeight = halfWidth;
                           } else {
                              halfHeight = halfWidth;
                              --halfWidth;
                           }
                        } else {
                           halfHeight = halfWidth - 1;
                           --halfWidth;
                        }

                        boxHeight = halfHeight << 1;
                        boxWidth = halfWidth << 1;
                        rectX[0] = hitResult.posX - halfWidth;
                        rectY[0] = hitResult.posY - halfHeight;
                        rectX[1] = hitResult.posX + offsetX - halfWidth;
                        rectY[1] = hitResult.posY + offsetY - halfHeight;
                        rectX[2] = hitResult.posX - offsetX - halfWidth;
                        rectY[2] = hitResult.posY - offsetY - halfHeight;
                        hitCount = 3;
                     } else {
                        if((this.flags & 3) == 3 && hitResult.stateBytes[6] == 2 && hitResult.target2 == this) {
                           // The loop advances only at its bottom, so this skip must step to the
                           // next actor itself; otherwise continue would retest the same actor
                           // forever.
                           hitResult = hitResult.nextActor;
                           continue;
                        }

                        rectY[0] = hitResult.posY - hitResult.stats[3];
                        boxHeight = hitResult.stats[5];
                        rectX[0] = hitResult.posX - hitResult.stats[2];
                        boxWidth = hitResult.stats[4];
                        if(hitResult.stateBytes[0] == 4 || hitResult.stateBytes[0] == 1 || hitResult.stateBytes[0] == 5) {
                           boxHeight = hitResult.altWidths[0];
                           boxWidth = hitResult.altHeights[0];
                           rectX[0] = hitResult.altX[0];
                           rectY[0] = hitResult.altY[0];
                        }

                        hitCount = 1;
                     }

                     // Reads the first gamePhase entries of baseX and baseY, each a box of
                     // actionParams[0] by dirY[0]. gamePhase must not exceed 3, the array length;
                     // 0 tests nothing.
                     for(int point = gamePhase - 1; point >= 0; --point) {
                        int pointX = baseX[point];
                        int pointY = baseY[point];
                        int pointMaxX = pointX + actionParams[0];
                        int pointMaxY = pointY + dirY[0];

                        for(int box = hitCount - 1; box >= 0; --box) {
                           // Bounds are inclusive, so touching edges count as a hit.
                           if(rectX[box] <= pointMaxX && rectX[box] + boxWidth >= pointX && rectY[box] <= pointMaxY && rectY[box] + boxHeight >= pointY) {
                              this.attacker = hitResult;
                              if(gamePhase == 3 && hitResult.stateBytes[0] != 7) {
                                 blocked = true;
                              }

                              // An actor in state 1 or 4, or in state 2 while it is the player
                              // actor, that touches a state 7 actor falls to the pickup branch
                              // below. Every other pairing is resolved here.
                              if(this.stateBytes[0] != 1 && this.stateBytes[0] != 4 && (this.stateBytes[0] != 2 || GameState.playerActor != this) || hitResult.stateBytes[0] != 7) {
                                 if(gamePhase == 1 && hitCount == 3) {
                                    this.flags |= 2097152;
                                    this.attacker = hitResult;
                                    blocked = true;
                                    break scan;
                                 }

                                 // Any hit blocks the step and ends the scan, except in phase 3
                                 // against a state 7 actor. Only that case goes on to the momentum
                                 // exchange.
                                 if(gamePhase != 3 || hitResult.stateBytes[0] != 7) {
                                    this.attacker = hitResult;
                                    blocked = true;
                                    break scan;
                                 }

                                 // Ties mark this actor.
                                 if(this.speed >= hitResult.speed) {
                                    this.flags |= 2097152;
                                 } else {
                                    hitResult.flags |= 2097152;
                                 }

                                 if(this.stateBytes[0] == 3 && hitResult.stateBytes[0] == 2 || hitResult.stateBytes[0] == 3 && this.stateBytes[0] == 2) {
                                    hitResult.flags |= 2097152;
                                    this.flags |= 2097152;
                                 }

                                 if(hitCount == 3) {
                                    if(this.speed > animTable[this.statIndex][2] || hitResult.speed > animTable[this.statIndex][2]) {
                                       GameState.spawnEffect((rectX[box] + pointX + boxWidth) / 2, (rectY[box] + pointY + boxHeight) / 2, 4);
                                    }

                                    if((this.isFlying() || this.isSwimming()) && this.speed > 2850) {
                                       if(this.stateBytes[0] == 2) {
                                          this.alignTo(hitResult);
                                       } else {
                                          this.bounceOff(hitResult);
                                       }
                                    }

                                    if((hitResult.isFlying() || hitResult.isSwimming()) && hitResult.speed > 2850) {
                                       if(hitResult.stateBytes[0] == 2) {
                                          hitResult.alignTo(hitResult);
                                       } else {
                                          hitResult.bounceOff(hitResult);
                                       }
                                    }

                                    // The lever arm is measured from the centre box, rect 0,
                                    // whichever box was hit. It is quartered on an axis where the
                                    // hit box lies against this actor's motion.
                                    int pushX = baseX[point] - rectX[0];
                                    int pushY = rectY[0] - baseY[point];
                                    if((rectX[box] - baseX[point]) * this.velX < 0) {
                                       pushX /= 4;
                                    }

                                    if((rectY[box] - baseY[point]) * this.velY < 0) {
                                       pushY /= 4;
                                    }

                                    // avgSize divides spin below, so the two stats[8] values must
                                    // not average to zero under integer division.
                                    int avgSize = (hitResult.stats[8] + this.stats[8]) / 2;
                                    int impulse = GameLoop.absValue(this.velX) + GameLoop.absValue(this.velY);
                                    int momentum = impulse + 1;
                                    if(this.stateBytes[0] == 2) {
                                       impulse <<= 1;
                                    }

                                    int spin = (pushX * this.velY + pushY * this.velX) / avgSize;
                                    // Flag 262144 on either actor suppresses the spin transfer and
                                    // zeroes both X velocities below. Flag 524288 likewise zeroes
                                    // both Y velocities.
                                    if((hitResult.flags & 262144) == 0 && (this.flags & 262144) == 0) {
                                       hitResult.turnSpeed = spin;
                                       if((hitResult.flags & 4) != 0) {
                                          hitResult.turnSpeed /= 4;
                                       }

                                       if(this.stateBytes[0] == 2) {
                                          // A state 2 actor turns the opposite way at twice the
                                          // other's rate. It applies that turn to its heading
                                          // once, then keeps a fifth of it.
                                          this.turnSpeed = -hitResult.turnSpeed << 1;
                                          this.heading += this.turnSpeed;
                                          this.selectFrame();
                                          this.turnSpeed /= 5;
                                       }
                                    }

                                    int otherMomentum = GameLoop.absValue(hitResult.velX) + GameLoop.absValue(hitResult.velY) + 1;
                                    // Momentum is rounded down twice before it serves as a mass.
                                    // The clamps below keep both masses at least 1, so the weight
                                    // divisions never divide by zero.
                                    int selfMass = GameLoop.roundFixed(GameLoop.roundFixed(momentum));
                                    int otherMass = GameLoop.roundFixed(GameLoop.roundFixed(otherMomentum));
                                    if((this.flags & 65536) != 0) {
                                       // (x << 2) / 2 doubles the mass when flag 65536 is set.
                                       selfMass = (selfMass << 2) / 2;
                                    }

                                    // Flag 4 on the other actor makes it far heavier: this actor's
                                    // mass is divided by 1000 and the other's gains 300.
                                    if((hitResult.flags & 4) != 0) {
                                       selfMass /= 1000;
                                       otherMass += 300;
                                    }

                                    if(selfMass == 0) {
                                       selfMass = 1;
                                    }

                                    if(otherMass == 0) {
                                       otherMass = 1;
                                    }

                                    // Weights are mass ratios in percent. For masses 2 and 4,
                                    // otherWeight is 200 and selfWeight is 50, so the other
                                    // actor's velocity dominates the blend. Their sum stays
                                    // positive because both masses are at least 1.
                                    int otherWeight = otherMass * 100 / selfMass;
                                    int selfWeight = selfMass * 100 / otherMass;
                                    if((hitResult.flags & 262144) == 0 && (this.flags & 262144) == 0) {
                                       // This runs only while box 0 lies ahead of point 0 along
                                       // this actor's X motion. Both actors then leave with the
                                       // same velX. It mixes this actor's velX, weighted by
                                       // |spin|, with the mass-weighted mix, weighted by impulse +
                                       // 1 - |spin|. With spin 0 the result is the pure
                                       // mass-weighted mix.
                                       if((rectX[0] - baseX[0]) * this.velX > 0) {
                                          this.velX = hitResult.velX = (this.velX * GameLoop.absValue(spin) + (hitResult.velX * otherWeight + this.velX * selfWeight) / (otherWeight + selfWeight) * (impulse + 1 - GameLoop.absValue(spin))) / (impulse + 1);
                                       }
                                    } else {
                                       this.velX = 0;
                                       hitResult.velX = 0;
                                    }

                                    if((hitResult.flags & 524288) == 0 && (this.flags & 524288) == 0) {
                                       if((rectY[0] - baseY[0]) * this.velY > 0) {
                                          this.velY = hitResult.velY = (this.velY * GameLoop.absValue(spin) + (hitResult.velY * otherWeight + this.velY * selfWeight) / (otherWeight + selfWeight) * (impulse + 1 - GameLoop.absValue(spin))) / (impulse + 1);
                                       }
                                    } else {
                                       this.velY = 0;
                                       hitResult.velY = 0;
                                    }

                                    int oldOtherSpeed = hitResult.speed;
                                    // Speed is the velocity projected on the heading, scaled by
                                    // GameState.attackSpeed, not Actor.attackSpeed. Damage to a
                                    // three-box actor is the speed change divided by
                                    // animTable[0][6], which must be non-zero.
                                    hitResult.speed = GameLoop.roundFixed(GameLoop.roundFixed(hitResult.velY * GameLoop.cosFixed(256 - (hitResult.stateBytes[1] << 4)) + hitResult.velX * GameLoop.sinFixed(256 - (hitResult.stateBytes[1] << 4)))) * GameState.attackSpeed;
                                    if((hitResult.flags & 3) == 3) {
                                       hitResult.applyDamage(GameLoop.absValue((hitResult.speed - oldOtherSpeed) / animTable[0][6]));
                                    }

                                    int oldSpeed = this.speed;
                                    this.speed = GameLoop.roundFixed(GameLoop.roundFixed(this.velY * GameLoop.cosFixed(256 - (this.stateBytes[1] << 4)) + this.velX * GameLoop.sinFixed(256 - (this.stateBytes[1] << 4)))) * GameState.attackSpeed;
                                    if((this.flags & 3) == 3) {
                                       this.applyDamage(GameLoop.absValue((this.speed - oldSpeed) / animTable[0][6]));
                                    }

                                    if(this.stateBytes[0] == 2) {
                                       if(this.stateBytes[17] > 0) {
                                          // Steps stateBytes[17] down until the
                                          // animTable[statIndex] entry it indexes no longer
                                          // exceeds the new speed.
                                          while(this.stateBytes[17] > 0 && animTable[this.statIndex][this.stateBytes[17]] > this.speed) {
                                             --this.stateBytes[17];
                                          }
                                       } else if(this.stateBytes[17] < 0) {
                                          this.stateBytes[17] = 0;
                                       }
                                    }

                                    int overlapX;
                                    if(rectX[box] >= pointX) {
                                       overlapX = -(rectX[box] - pointMaxX);
                                    } else {
                                       overlapX = -(rectX[box] + boxWidth - pointX);
                                    }

                                    int overlapY;
                                    if(rectY[box] >= pointY) {
                                       overlapY = -(rectY[box] - pointMaxY);
                                    } else {
                                       overlapY = -(rectY[box] + boxHeight - pointY);
                                    }

                                    int absX = GameLoop.absValue(overlapX);
                                    int absY = GameLoop.absValue(overlapY);
                                    // Both push components take the smaller overlap magnitude,
                                    // each with its own sign. Overlaps of -3 in X and 10 in Y push
                                    // by (-3, 3).
                                    if(absX <= absY) {
                                       this.pushApart(hitResult, overlapX, absX * (overlapY < 0?-1:1), otherWeight, selfWeight);
                                    } else {
                                       this.pushApart(hitResult, absY * (overlapX < 0?-1:1), overlapY, otherWeight, selfWeight);
                                    }
                                 } else if(gamePhase == 3 && (hitResult.stateBytes[0] == 4 || hitResult.stateBytes[0] == 1 || hitResult.stateBytes[0] == 5)) {
                                    if(hitResult.stateBytes[0] == 5) {
                                       break scan;
                                    }

                                    if((hitResult.flags & 1024) == 0 && ((hitResult.flags & 256) == 0 || hitResult.stateBytes[0] == 4)) {
                                       hitResult.handleAction(11, this);
                                       if(this.speed >= animTable[this.statIndex][2]) {
                                          hitResult.faceActor(this);
                                       }
                                    }
                                 }

                                 // leave both hit loops
                                 point = -1;
                                 // Only the two box loops end here; the scan goes on with the next
                                 // actor.
                                 box = -1;
                              } else if((GameState.autoPlay || hitResult.typeId == 10) && (hitResult.typeId != 10 || GameState.lastKey != 0) && (hitResult.typeId != 12 || GameState.playerActor.stats[0] != 100)) {
                                 // A state 4 actor captures only the target type carrying flag
                                 // 2048. Any other item is still released and blocks the step.
                                 if(this.stateBytes[0] == 4) {
                                    if(GameState.targetItemType == hitResult.typeId && (hitResult.flags & 2048) != 0) {
                                       this.stateBytes[8] = (byte)hitResult.typeId;
                                       this.setState((byte)7, GameState.playerActor);
                                       this.captured = true;
                                    }
                                 } else {
                                    boolean flagged = (hitResult.flags & 2048) != 0;
                                    GameState.collectItem(hitResult.typeId, hitResult.stats[9], flagged);
                                    // stateBytes[8] records the flagged item's type only while a
                                    // target type is set; otherwise it is -1.
                                    if(flagged) {
                                       if(GameState.targetItemType != -1) {
                                          this.stateBytes[8] = (byte)hitResult.typeId;
                                       } else {
                                          this.stateBytes[8] = -1;
                                       }

                                       if(GameState.gameMode == 8) {
                                          GameState.trackedTarget = null;
                                          GameState.refreshTarget();
                                       }
                                    }

                                    // Only actors with a non-negative pathIndex are removed, but
                                    // every touched pickup is released.
                                    if(hitResult.pathIndex >= 0) {
                                       GameState.removeActor(hitResult);
                                    }
                                 }

                                 hitResult.release();
                                 blocked = true;
                                 break scan;
                              }
                           }
                        }
                     }
                  }
               }

               hitResult = hitResult.nextActor;
            }
         }

         if(!blocked) {
            this.posX = oldX;
            this.posY = oldY;
            this.updateHitbox();
            this.saveHistory();
            return true;
         }
      }

      this.posX = oldX;
      this.posY = oldY;
      return false;
   }

   private void applyInput(int dir) {
      inputDir = dir;
      if(dir == 0) {
         if(this.isFlying()) {
            this.baseFrame = 0;
         }

         if(this.frameIndex2 != 0) {
            this.frameIndex2 = 0;
            this.turnSpeed = 0;
         }
      } else {
         if(this.frameIndex2 != 0) {
            // Reversing the steering sign drops the accumulated swipe and snaps stateBytes[1] to
            // the low 4 bits of the animator's sequence. It moves one step back when flag and
            // mirror are both set, so 0 wraps to 15.
            if((this.frameIndex2 > 0?1:(this.frameIndex2 == 0?0:-1)) != (dir > 0?1:(dir == 0?0:-1))) {
               this.frameIndex2 = 0;
               int facing = this.animator.sequenceIndex & 15;
               if(this.flag != 0 && this.mirror != 0) {
                  --facing;
                  facing &= 15;
               }

               this.stateBytes[1] = (byte)facing;
               this.heading = GameLoop.toFixed(dirToAngle(this.stateBytes[1]));
            }
         }

         // moveMode 1 ignores steering input.
         if(this.moveMode != 1) {
            // Bit 1 of blockedDirs blocks negative steering and bit 2 blocks positive. Speed must
            // be non-zero because turnSpeed divides by it.
            if(dir < 0 && this.speed != 0 && (blockedDirs & 1) != 1) {
               if(this.isFlying()) {
                  this.baseFrame = 16;
               }

               this.frameIndex2 -= this.computeRange();
               this.maxSwipe = this.computeSpeed();
               // frameIndex2 is clamped to plus or minus computeSpeed().
               if(this.frameIndex2 <= -this.maxSwipe) {
                  this.frameIndex2 = -this.maxSwipe;
               }

               this.turnSpeed = GameLoop.toFixed(this.frameIndex2) * 4 / this.speed;
            }

            if(dir > 0 && this.speed != 0 && (blockedDirs & 2) != 2) {
               if(this.isFlying()) {
                  this.baseFrame = 32;
               }

               this.frameIndex2 += this.computeRange();
               this.maxSwipe = this.computeSpeed();
               if(this.frameIndex2 >= this.maxSwipe) {
                  this.frameIndex2 = this.maxSwipe;
               }

               this.turnSpeed = GameLoop.toFixed(this.frameIndex2) * 4 / this.speed;
            }
         }
      }

   }

   /**
    * Tests the point against a segment perpendicular to (dirX, dirY), centred on (x, y), reaching
    * the direction's length each way. The parameter dirY hides the static dirY array here.
    */
   static int sweepHit(int x, int y, int dirX, int dirY, int pointX, int pointY) {
      return sideCross(x + dirY, y - dirX, -(dirY << 1), dirX << 1, pointX, pointY);
   }

   // -1 or 1 when the point lies outside the band of the given width along the line, else 0.
   private static int classifySide(int x, int y, int dirX, int dirY, int dirLength, int pointX, int pointY, int width) {
      // The offset is the direction's perpendicular scaled to half the width, so dirLength must be
      // the non-zero length of (dirX, dirY). width >> 1 drops one unit of an odd width.
      int scale = GameLoop.toFixed(width >> 1) / dirLength;
      int offsetX = -GameLoop.roundFixed(dirY * scale);
      int offsetY = GameLoop.roundFixed(scale * dirX);
      return sideCross(x - offsetX, y - offsetY, dirX, dirY, pointX, pointY) >= 0?-1:(sideCross(x + offsetX, y + offsetY, dirX, dirY, pointX, pointY) < 0?1:0);
   }

   private void moveToCell(int cell, int dx, int dy) {
      // Splits a row-major cell index. For cell 53 on a map 20 wide, the row is 2 and the column
      // 13, so targetX is toFixed(13 * 16 + 7) = toFixed(215).
      int row = cell / TileMap.getMapWidth();
      int col = cell - TileMap.getMapWidth() * row;
      // Only moving axes get a new target. Moving down aims one further 16-unit row lower.
      this.targetX = dx != 0?GameLoop.toFixed((col << 4) + 8 - 1):this.posX;
      this.targetY = dy != 0?GameLoop.toFixed((row << 4) + 8 - 1):this.posY;
      if(dy > 0) {
         this.targetY += GameLoop.toFixed(16);
      }

      this.velX = accelX * dx;
      this.velY = attackSpeed * dy;
      // Frame 22 is chosen when facingDir is 0 or 1 for a move with no negative component, or 2 or
      // 3 for one with a negative component. Otherwise frame 23 is chosen.
      if(this.velX >= 0 && this.velY >= 0) {
         if(this.facingDir != 1 && this.facingDir != 0) {
            this.animFrame = 23;
         } else {
            this.animFrame = 22;
         }
      } else if(this.facingDir != 3 && this.facingDir != 2) {
         this.animFrame = 23;
      } else {
         this.animFrame = 22;
      }

      this.animStep2 = -1;
      this.updateTarget();
   }

   // Prepares Bresenham-style stepping between two grid points; cells are indexed row * mapWidth + column.
   private static void setupLine(int startX, int startY, int endX, int endY, int mapWidth) {
      int dx = endX - startX;
      int dy = endY - startY;
      // Equal |dx| and |dy| take the vertical branch, stepping by plus or minus mapWidth.
      if(GameLoop.absValue(dx) > GameLoop.absValue(dy)) {
         if(dx < 0) {
            decelX = -dx;
            animStep = -1;
         } else {
            decelX = dx;
            animStep = 1;
         }

         if(dy < 0) {
            accelX2 = -dy;
            decelY = -mapWidth;
         } else {
            accelX2 = dy;
            decelY = mapWidth;
         }
      } else {
         if(dy < 0) {
            decelX = -dy;
            animStep = -mapWidth;
         } else {
            decelX = dy;
            animStep = mapWidth;
         }

         if(dx < 0) {
            accelX2 = -dx;
            decelY = -1;
         } else {
            accelX2 = dx;
            decelY = 1;
         }
      }

      // From (0,0) to (4,2) on a map 10 wide, this gives accelX2 4, actionState 0, cooldownTimer
      // 4, decelX 8, animStep 1, decelY 10 and pendingAction2 0.
      accelX2 <<= 1;
      actionState = accelX2 - decelX;
      cooldownTimer = decelX;
      decelX <<= 1;
      pendingAction2 = startY * mapWidth + startX;
   }
}
