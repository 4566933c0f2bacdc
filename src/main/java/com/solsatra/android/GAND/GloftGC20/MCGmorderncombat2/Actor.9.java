package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

class Actor {

  public static int[] pathX;
  public static int sharedCounter;
  /**
   * phase is shared by all actors: cases 10 and 12 read and set it, and case 4 waits on it.
   */
  static int phase = 0;
  static int chargeTimer = 15;
  PointNode target;
  Sprite sprite;
  Actor ally;
  Actor holder;
  int accelY;
  int posX;
  int posY;
  int flags;
  int[] bounds;
  int velX;
  int velY;
  int accelX;
  int[] attackBox;
  int[] attrs;
  int state;
  int frameDelay;
  int kind;
  int posX2;
  int posY2;
  int[] hitBox;
  int[] attackRect;
  int depth;
  int debugId;

  private void pickWanderTarget() {
    // Up to ten random headings are tried; if none passes, the target falls back to the current
    // position.
    for (int attempt = 0; attempt < 10; ++attempt) {
      int randomIdx = MathUtil.randomInRange(0, Actor.pathX.length);
      int direction = Actor.pathX[randomIdx];
      // 10240 >> 8 is 40, so the sample lies sineOf/cosineOf times 40 away from the current
      // position.
      int sampleX = this.posX2 + (MathUtil.sineOf(direction) * 10240 >> 8);
      int sampleY = this.posY2 + (MathUtil.cosineOf(direction) * 10240 >> 8);

      // Trace from current position toward the sample point.
      int cx = this.posX2;
      int cy = this.posY2;
      int dx = sampleX - cx;
      int dy = sampleY - cy;
      int step = MathUtil.maxOf(MathUtil.absValue(dx) / 20, MathUtil.absValue(dy) / 20);
      // Doubling and adding one keeps the count odd and at least 1, so the divisions below never
      // divide by zero. For dx = 4000 and dy = 0 this gives 200, then 401 steps of 9, so the trace
      // ends at 3609, short of the sample point.
      step = (step << 1) + 1;
      int stepX = dx / step;
      int stepY = dy / step;
      int collisionX = 0;
      int collisionY = 0;
      boolean blocked = false;
      for (int j = 0; j < step; ++j) {
        cx += stepX;
        cy += stepY;
        if (!Actor.isWalkable(cx, cy)) {
          blocked = true;
          collisionX = cx;
          collisionY = cy;
          break;
        }
        collisionX = cx;
        collisionY = cy;
      }

      boolean ok;
      if (!blocked) {
        ok = true;
      } else {
        PointNode farthest = new PointNode(sampleX, sampleY);
        PointNode collision = new PointNode(collisionX, collisionY);
        // A blocked trace still passes when the blocking point and the sample fall in the same
        // 256-unit cell.
        ok = farthest.pointX >> 8 == collision.pointX >> 8
            && farthest.pointY >> 8 == collision.pointY >> 8;
      }

      if (ok) {
        this.attrs[26] = sampleX;
        this.attrs[27] = sampleY;
        return;
      }
    }
    this.attrs[26] = this.posX2;
    this.attrs[27] = this.posY2;
  }

  private void decayTimers() {
    --this.attrs[24];
    // attrs[24] and attrs[25] stop at 0, while attrs[36] and attrs[37] keep falling below zero.
    if (this.attrs[24] <= 0) this.attrs[24] = 0;
    --this.attrs[25];
    if (this.attrs[25] <= 0) this.attrs[25] = 0;
    --this.attrs[36];
    --this.attrs[37];
  }

  private void resetCooldown() {
    this.attrs[22] = 0;
  }

  private void updateMoveMode() {
    // Order matters: the boss case wins, then bit 4 over bit 2, then the attrs[42] override, where
    // -1 means none, and finally 3.
    if (this.isBoss()) {
      this.attrs[16] = 30;
      this.attrs[17] = 40;
      if (this.isHighlighted()) {
        this.attrs[20] = 0;
        this.attrs[28] = 0;
        this.attrs[29] = 30;
      }
    } else if ((this.attrs[2] & 4) == 4) {
      this.attrs[16] = 1;
    } else if ((this.attrs[2] & 2) == 2) {
      this.attrs[16] = 8;
    } else if (this.attrs[42] != -1) {
      this.attrs[16] = this.attrs[42];
    } else {
      this.attrs[16] = 3;
    }
  }

  /**
   * This dispatches on the exact value of attrs[2], while updateMoveMode tests bits of the same
   * field.
   */
  private void runBehavior() {
    switch (this.attrs[2]) {
      case 0: {
        if (GameWorld.guardActor == null) break;
        if (GameWorld.guardActor.checkPending || GameFlags.chasing) {
          this.flagForRemoval();
          break;
        }
        if (GameWorld.intersects(GameWorld.player.hitBox, this.bounds)) {
          if (GameWorld.holdTimer == 0) {
            // The hold starts only while the spotter's frameDelay is at most 100. Setting it to
            // 200 lifts it above that limit.
            if (GameWorld.spotter != null && GameWorld.spotter.frameDelay <= 100) {
              GameWorld.holdTimer = 1;
              GameWorld.holdDuration = 150;
              GameWorld.spotter.frameDelay = 200;
            }
          }
          GameWorld.guardActor.waitingToMove = true;
          // Frames 25 and 26 are left running so the action is not restarted every call.
          if (GameWorld.spotter != null && GameWorld.spotter.frameId != 26 && GameWorld.spotter.frameId != 25) {
            GameWorld.spotter.chooseAction(25, 1);
          }
          break;
        }
        GameWorld.guardActor.waitingToMove = false;
        GameWorld.holdTimer = 0;
        // Only a spotter still in frame 25 or 26 is sent back: to 24 while hunting, and to 23
        // otherwise.
        if (GameWorld.spotter != null && (GameWorld.spotter.frameId == 26 || GameWorld.spotter.frameId == 25)) {
          if (GameWorld.guardActor.hunting) {
            GameWorld.spotter.chooseAction(24, 1);
            break;
          }
          GameWorld.spotter.chooseAction(23, 1);
        }
        break;
      }
      case 2: {
        if (GameWorld.player.holder != null && GameWorld.player.holder.kind == 26) {
          int liftZone_x = this.attackRect[0];
          // This extends the zone upward by its own height: a top of 100 and a bottom of 150 give
          // a zone starting at 50.
          int liftZone_y = this.attackRect[1] - (this.attackRect[3] - this.attackRect[1]);
          int liftZone_w = this.attackRect[2];
          int liftZone_h = this.attackRect[3];
          int testPointX = GameWorld.player.holder.bounds[2];
          int testPointY = (GameWorld.player.holder.bounds[3] + GameWorld.player.holder.bounds[1]) / 2;
          // The hold is taken only when the held actor has no holder of its own. It is released
          // once the actor no longer overlaps bounds.
          if (GameWorld.player.holder.holder == null && GameWorld.containsPoint(testPointX, testPointY, new int[]{liftZone_x, liftZone_y, liftZone_w, liftZone_h})) {
            GameWorld.player.holder.holder = this;
            int dx = this.bounds[2] - this.bounds[0];
            int dy = this.bounds[3] - this.bounds[1];
            GameWorld.player.setState2(67);
            if (this.attrs[5] > 0) {
              GameWorld.player.velX = this.attrs[5] << 8;
            }
            // Vertical speed follows the slope of bounds, signed opposite to the horizontal speed.
            GameWorld.player.velY = - GameWorld.player.velX * dx / dy;
            if (this.attrs[3] == 0) {
              this.attrs[4] = MathUtil.atan2Fixed(dx, dy);
            } else {
              dy = this.bounds[1] - this.bounds[3];
              this.attrs[4] = MathUtil.atan2Fixed(dx, dy);
            }
            int absDx = MathUtil.absValue(dx >> 8);
            int absDy = MathUtil.absValue(dy >> 8);
            if (this.attrs[3] == 1) {
              // This places the player on the diagonal of bounds. With attrs[3] == 1 the line runs
              // from bottom-left to top-right; otherwise it runs from top-left to bottom-right.
              // Bounds must be at least 256 wide, or absDx is 0.
              GameWorld.player.posY2 = this.bounds[3] - absDy * (GameWorld.player.posX2 - this.bounds[0]) / absDx;
            } else {
              GameWorld.player.posY2 = this.bounds[1] + absDy * (GameWorld.player.posX2 - this.bounds[0]) / absDx;
            }
            if (this.attrs[13] != 20) {
              // 20 is the default depth, so attrs[13] == 20 leaves the player's depth untouched.
              GameWorld.player.depth = this.attrs[13];
            }
          } else if (GameWorld.player.holder.holder == this && !GameWorld.intersects(GameWorld.player.holder.bounds, this.bounds)) {
            GameWorld.player.holder.holder = null;
          }
          break;
        }
        if (GameWorld.player.holder == null && (GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, this.attackRect) || GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, this.hitBox))) {
          GameWorld.player.holder = this;
          int dx = this.bounds[2] - this.bounds[0];
          int dy = this.bounds[3] - this.bounds[1];
          if (this.attrs[3] == 0) {
            this.attrs[4] = MathUtil.atan2Fixed(dx, dy);
          } else {
            dy = this.bounds[1] - this.bounds[3];
            this.attrs[4] = MathUtil.atan2Fixed(dx, dy);
          }
          int absDx = MathUtil.absValue(dx >> 8);
          int absDy = MathUtil.absValue(dy >> 8);
          if (this.attrs[3] == 1) {
            GameWorld.player.posY2 = this.bounds[3] - absDy * (GameWorld.player.posX2 - this.bounds[0]) / absDx;
          } else {
            // For bounds 0..25600 by 0..12800, absDx is 100 and absDy is 50, so posX2 = 10240
            // gives posY2 = 5120.
            GameWorld.player.posY2 = this.bounds[1] + absDy * (GameWorld.player.posX2 - this.bounds[0]) / absDx;
          }
          if (this.attrs[13] != 20) {
            GameWorld.player.depth = this.attrs[13];
          }
        } else if (GameWorld.player.holder == this && !GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, this.bounds)) {
          GameWorld.player.holder = null;
          // Leaving restores the default depth.
          GameWorld.player.depth = 20;
        }
        break;
      }
      case 3: {
        // Only what the player holds is pushed, in the same << 8 speed scale.
        if (!GameWorld.intersects(GameWorld.player.bounds, this.bounds) || GameWorld.player.holder == null) break;
        GameWorld.pushSpeed = this.attrs[5];
        GameWorld.player.holder.velX = this.attrs[5] << 8;
        GameWorld.player.holder.velY = this.attrs[6] << 8;
        break;
      }
      case 4: {
        // attrs[8] counts down only while it differs from attrs[7]. Reaching attrs[7] halts the
        // countdown until a nonzero phase bumps attrs[7] again, so the timeout fires only if
        // attrs[8] reaches zero first.
        if (this.attrs[8] != this.attrs[7]) {
          --this.attrs[8];
          if (this.attrs[8] <= 0) {
            GameWorld.onTimeout();
            this.flagForRemoval();
          }
          break;
        }
        if (phase == 0) break;
        // Making the pair differ resumes the countdown on the next call.
        ++this.attrs[7];
        break;
      }
      case 5: {
        if (!GameWorld.intersects(GameWorld.player.bounds, this.bounds)) break;
        GameWorld.player.hunting = true;
        GameWorld.player.moveLocked = true;
        // attrs[9] must be 0..31, because Java masks the shift count and 32 would set bit 0 again.
        GameWorld.collectedMask |= 1 << this.attrs[9];
        GameWorld.pendingMask |= 1 << this.attrs[9];
        this.flagForRemoval();
        break;
      }
      case 6: {
        // This counter is static and shared: every type-6 actor lowers it once per call. From its
        // start of 15, the trigger for attrs[9] < 0 opens only after 16 decrements in total.
        --Actor.chargeTimer;
        this.deactivateCompanion();
        if (!GameWorld.intersects(GameWorld.player.hitBox, this.bounds) || GameWorld.player.holder == null || GameWorld.player.holder.kind != 23) break;
        GameWorld.player.holder.updateBounds(1);
        GameWorld.player.holder.updateBounds(2);
        if (GameWorld.intersects(GameWorld.player.hitBox, GameWorld.player.holder.attackBox) && this.findActorById(this.attrs[14]) != null && this.attrs[9] >= 0 && this.placeCompanion(this.attrs[9] + 10, GameWorld.player.holder.hitBox[0], GameWorld.player.holder.hitBox[1])) {
          this.activateCompanion();
        }
        // Bit 2 (4) widens to 1028 and bit 8 (256) to 2304, so those two cases test an extra flag
        // bit alongside their own.
        int y2 = 1 << this.attrs[9];
        if (y2 == 4) {
          y2 = 1028;
        } else if (y2 == 256) {
          y2 = 2304;
        }
        // On a hand-off, attrs[14] is passed to the held actor's attrs[5] and set to -1 here.
        if (GameWorld.intersects(GameWorld.player.hitBox, GameWorld.player.holder.attackBox) && (GameWorld.hasFlag(y2) || this.attrs[9] < 0 && Actor.chargeTimer < 0) && this.findActorById(this.attrs[14]) != null) {
          GameWorld.playCue(31);
          if (GameWorld.player.holder.kind == 23) {
            GameWorld.player.holder.attrs[2] = this.debugId;
          }
          GameWorld.player.holder.velX = this.attrs[5] << 8;
          GameWorld.player.holder.velY = this.attrs[6] << 8;
          GameWorld.player.holder.attrs[5] = this.attrs[14];
          this.attrs[14] = -1;
        }
        // Once the held actor has stopped, attrs[10] picks whether its attrs[3] (value 1) or
        // attrs[4] (value 2) is cleared.
        if (GameWorld.player.holder.velX != 0 || GameWorld.player.holder.velY != 0) break;
        if (this.attrs[10] == 1) {
          GameWorld.player.holder.attrs[3] = 0;
          break;
        }
        if (this.attrs[10] != 2) break;
        GameWorld.player.holder.attrs[4] = 0;
        break;
      }
      case 7: {
        if (GameWorld.intersects(GameWorld.player.hitBox, this.bounds) && GameWorld.player.holder == null) {
          GameWorld.player.holder = this;
        }
        if (GameWorld.intersects(GameWorld.player.bounds, this.bounds) && GameWorld.player.holder == this) {
          // The addition binds before the shift, so this is the midpoint of the left and right
          // edges.
          GameWorld.player.posX2 = this.bounds[2] + this.bounds[0] >> 1;
          GameWorld.player.setState2(29);
          GameWorld.playSfx(6);
          GameWorld.player.chargeMode = true;
          GameWorld.player.lockX = GameWorld.toWorld(this.bounds[1]);
          GameWorld.player.lockY = GameWorld.toWorld(this.bounds[3]);
          GameWorld.player.velX = 0;
          GameWorld.player.accelX = 0;
          break;
        }
        if (GameWorld.player.holder == null || GameWorld.player.holder != this || GameWorld.intersects(GameWorld.player.bounds, this.bounds)) break;
        GameWorld.player.chargeMode = false;
        GameWorld.player.lockX = 0;
        GameWorld.player.lockY = 0;
        GameWorld.player.holder = null;
        break;
      }
      case 8: {
        if (GameWorld.player.velX == 0) break;
        int minX = this.bounds[0] >> 8;
        int maxX = (this.bounds[2] >> 8) - 240;
        // attrs[11] moves by half this actor's own x speed in whole units (velX 1024 adds 2). It
        // is then kept between the left edge and 240 short of the right edge.
        this.attrs[11] += this.velX >> 8 >> 1;
        this.attrs[11] = GameWorld.clamp(this.attrs[11], minX, maxX);
        break;
      }
      case 9: {
        if (GameWorld.intersects(GameWorld.player.hitBox, this.bounds) && GameWorld.player.holder == null) {
          GameWorld.player.holder = this;
          GameWorld.player.attached = true;
          break;
        }
        if (GameWorld.player.holder != this || GameWorld.intersects(GameWorld.player.hitBox, this.bounds)) break;
        GameWorld.player.holder = null;
        GameWorld.player.attached = false;
        break;
      }
      case 10: {
        if (GameWorld.player.attrs[2] <= 0) {
          GameWorld.player.setState2(19);
          GameWorld.player.idleDelay = 0;
          break;
        }
        // Look for an active enemy inside the player's zone.
        boolean found = false;
        for (int i = 0; i < GameWorld.actorsYCount; ++i) {
          // Only active kind 1 or 27 actors that are not inactive and overlap playerZone count.
          if (!GameWorld.isValidActor(GameWorld.actorsY[i]) || GameWorld.actorsY[i].kind != 1 && GameWorld.actorsY[i].kind != 27 || !GameWorld.actorsY[i].isActive3() || Actor.isInactive(GameWorld.actorsY[i]) || !GameWorld.intersects(GameWorld.playerZone, GameWorld.actorsY[i].bounds)) continue;
          found = true;
          break;
        }
        if (!found) {
          // With no such enemy left, the shared phase returns to 0, which lets the player grab
          // this actor again.
          Actor.phase = 0;
        }
        if (GameWorld.intersects(GameWorld.player.hitBox, this.bounds) && GameWorld.player.holder == null && 0 == Actor.phase) {
          GameWorld.player.holder = this;
          GameWorld.player.velX = 0;
          GameWorld.player.velY = 0;
          GameWorld.player.state = 37;
          GameWorld.player.setAction(116, 1);
          break;
        }
        if (GameWorld.player.holder != this) break;
        if (GameWorld.intersects(GameWorld.player.bounds, this.bounds) && 0 == Actor.phase) break;
        GameWorld.player.holder = null;
        GameWorld.player.velX = 0;
        GameWorld.player.velY = 0;
        // This avoids restarting action 239 when the player is already in state 70.
        if (GameWorld.player.state != 70) {
          GameWorld.player.frameDelay = -1;
          GameWorld.player.state = 70;
          GameWorld.player.setAction(239, 1);
        }
        GameWorld.player.idleDelay = 0;
        break;
      }
      case 11: {
        if (GameWorld.getProgress() != 7 && GameWorld.getProgress() != 8) {
          if (GameWorld.player.weaponId != -1) {
            GameWorld.player.setAction(232, -1);
          } else {
            GameWorld.player.setAction(121, -1);
          }
          GameWorld.player.velX = 0;
          GameWorld.player.velY = 0;
          GameWorld.player.accelX = 0;
          GameWorld.player.accelY = 0;
          if (GameWorld.scrollPosition == 0) {
            GameWorld.finishLevel();
            break;
          }
          if (GameWorld.scrollPosition != 1 || GameWorld.scrollDirection != 255) break;
          GameWorld.playSfx(7);
          GameWorld.applyEffect(this, 30);
          break;
        }
        if (GameWorld.getProgress() == 7) {
          if (GameWorld.scrollDirection == 255) {
            GameWorld.advanceLevel();
          }
          if (GameWorld.scrollDirection != 0) break;
          GameWorld.player.setState2(38);
          this.flagForRemoval();
          break;
        }
        break;
      }
      case 12: {
        // This fires once: only a phase of 0 becomes 2, and case 10 waits for phase 0 before a
        // grab.
        if (0 != Actor.phase) break;
        if (!GameWorld.intersects(this.bounds, GameWorld.player.bounds)) break;
        Actor.phase = 2;
        break;
      }
      case 13: {
        for (int i = 0; i < GameWorld.actorsZCount; ++i) {
          if (GameWorld.actorsZ[i].kind != 5 || !GameWorld.intersects(this.bounds, GameWorld.actorsZ[i].hitBox)) continue;
          GameWorld.actorsZ[i].setDying();
          // The loop keeps scanning, so every overlapping kind-5 actor dies, though this actor may
          // be flagged more than once.
          this.flagForRemoval();
        }
        break;
      }
      case 14: {
        if (!GameWorld.intersects(this.bounds, GameWorld.player.hitBox)) break;
        GameWorld.playCue(28);
        this.applyEffect(GameWorld.player, 80, 0, 0, 0, -1);
        if (GameWorld.player.reloadTimer <= 0) {
          GameWorld.player.reloadTimer = 16;
        }
        GameWorld.drawPanel(8, 85, 90, 0, 0, 240, 320);
        break;
      }
      case 15: {
        for (int i = 0; i < GameWorld.actorCount; ++i) {
          if (GameWorld.actors[i].kind != 1 || GameWorld.actors[i].attrs[9] <= 0 || !GameWorld.actors[i].isDisabled2()) continue;
          // hitBox can still be null here, so it is built before the overlap test.
          if (GameWorld.actors[i].hitBox == null) {
            GameWorld.actors[i].updateBounds(1);
          }
          if (!GameWorld.intersects(this.bounds, GameWorld.actors[i].hitBox)) continue;
          GameWorld.actors[i].setDying();
        }
        break;
      }
      case 16: {
        if (!GameWorld.intersects(this.bounds, GameWorld.player.bounds)) break;
        GameWorld.followTarget = this;
        break;
      }
      case 17: {
        if (GameWorld.followTarget == null || !GameWorld.intersects(this.bounds, GameWorld.player.attackRect) || GameWorld.scrollX < this.bounds[0] >> 8) break;
        // Shift the scene by the offset between this marker and the follow target.
        GameWorld.scrollX = GameWorld.scrollX - (this.bounds[0] >> 8) - (GameWorld.player.velX >> 8) + (GameWorld.followTarget.bounds[0] >> 8);
        for (int i = 0; i < GameWorld.actorCount; ++i) {
          Actor entity = GameWorld.actors[i];
          if (entity == null || entity.kind != 1 && (entity.kind != 5 || entity.attrs[5] != 4 && entity.attrs[5] != 5) && (entity.kind != 4 || GameWorld.spriteTypes[entity.attrs[0]] != 7 && GameWorld.spriteTypes[entity.attrs[0]] != 46) && entity.kind != 6 && entity.kind != 7 && entity.kind != 2 && entity.kind != 22 && entity.kind != 31) continue;
          if (entity.kind == 4 && GameWorld.spriteTypes[entity.attrs[0]] == 46) {
            for (int j = 0; j < 8; ++j) {
              // Entries of -1 are empty slots and stay unchanged.
              if (GameWorld.pathOffsets[j] == -1) continue;
              GameWorld.pathOffsets[j] = GameWorld.pathOffsets[j] - this.bounds[0];
              GameWorld.pathOffsets[j] = GameWorld.pathOffsets[j] + GameWorld.followTarget.bounds[0];
            }
            continue;
          }
          // Every listed actor, and the player, moves by followTarget.bounds[0] minus
          // this.bounds[0]. A marker at 51200 and a target at 12800 shift everything by -38400.
          entity.posX2 = entity.posX2 - this.bounds[0] + GameWorld.followTarget.bounds[0];
        }
        GameWorld.player.posX2 = GameWorld.player.posX2 - this.bounds[0] + GameWorld.followTarget.bounds[0];
        GameWorld.refreshCamera();
        break;
      }
      case 18: {
        if (this.attrs[14] <= 0) {
          this.flagForRemoval();
          break;
        }
        // target is borrowed only to hand the found actor to each qualifying actor, and it is
        // cleared again after the loop.
        this.target = this.findActorById(this.attrs[14]);
        for (int i = 0; i < GameWorld.actorCount; ++i) {
          // Actors already in state 63 are skipped so their target is not overwritten.
          if (GameWorld.actors[i].kind != 1 || !GameWorld.actors[i].isDisabled2() || GameWorld.actors[i].attrs[9] <= 0 || GameWorld.actors[i].state == 63 || !GameWorld.intersects(this.bounds, GameWorld.actors[i].bounds)) continue;
          GameWorld.actors[i].target = this.target;
          GameWorld.actors[i].state = 63;
        }
        this.target = null;
        break;
      }
      case 19: {
        if (GameWorld.player.state == 19 || !GameWorld.intersects(this.bounds, GameWorld.player.bounds)) break;
        GameWorld.player.setState2(19);
        break;
      }
      case 20: {
        Actor actor;
        for (int i = 0; i < GameWorld.extraActorCount; ++i) {
          actor = GameWorld.extraActors[i];
          // State 3 is in the skip list, so an actor converted here is never converted twice.
          if (actor == null || actor.state == 2 || actor.state == 4 || actor.state == 3 || actor.attrs[0] == 1 || actor.attrs[0] == 8 || actor.attrs[0] == 9 || actor.attrs[0] == 10 || actor.attrs[0] == 12 || actor.attrs[0] == 5 || !GameWorld.isInside(actor, this.bounds)) continue;
          actor.state = 3;
          actor.attrs[0] = 7;
          actor.saveOffset();
          actor.sprite = new Sprite(GameWorld.frames[26], actor.posX, actor.posY);
          actor.setAction(0, 1);
        }
        break;
      }
      case 21: {
        if (!GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, this.bounds)) break;
        Player2 ch = GameWorld.player;
        if (ch.attrs[16] == 2) {
          // The sequence id is read before setImage so the same sequence continues on the new
          // image.
          int saved = ch.sprite.frameId;
          ch.sprite.setImage(GameWorld.frames[0]);
          ch.sprite.setSequence(saved, -1);
          ch.attrs[16] = 1;
          ch.comboCount = 2;
          ch.attachToTruck();
        }
        this.flagForRemoval();
        break;
      }
      case 22: {
        if (GameWorld.player.state != 14 || !GameWorld.intersects(this.bounds, GameWorld.player.bounds)) {
          this.releaseCompanion();
          break;
        }
        if (this.placeCompanion(15, GameWorld.player.posX2, GameWorld.player.posY2)) {
          this.activateCompanion();
        }
        if (GameWorld.hasFlag(16416)) {
          GameWorld.player.setAction(240, 1);
          GameWorld.player.state = 62;
          // Flag bit 1 of the player selects the leftward launch. 2560 is 10 << 8, the same scale
          // as the attrs[5] << 8 speeds.
          GameWorld.player.velX = (GameWorld.player.flags & 1) != 0 ? -2560 : 2560;
          GameWorld.player.velY = -2560;
          GameWorld.playSfx(3);
        }
        break;
      }
      case 23: {
        GameWorld.holdFlag = true;
        // Post-decrement: the test sees the value before it drops, so a start of 3 keeps holdFlag
        // set through three calls and removes the actor on the fourth.
        if (this.attrs[8]-- <= 0) {
          GameWorld.holdFlag = false;
          this.flagForRemoval();
        }
        break;
      }
      case 24: {
        if (!GameWorld.intersects(this.bounds, GameWorld.player.hitBox) && !GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, this.bounds)) break;
        Player2.summonFlag = false;
        break;
      }
    }
  }

  /**
   * null, a kind 1 or 31 without a sprite, or any exception while reading it all count as
   * inactive. Kinds 11, 27 and 22 follow isFinished, and a kind 19 of type 25 counts when flag
   * 0x8000 is set.
   */
  static boolean isInactive(Actor entity) {
    if (entity == null) {
      return true;
    }
    if (entity.kind == 1 || entity.kind == 31) {
      if (entity.sprite == null) {
        return true;
      }
      try {
        int frame = entity.sprite.frameId;
        if (Actor.isFinished(entity)) {
          // Operator precedence groups this as (kind 31 and state 10) or state 12 or state 30, so
          // states 12 and 30 count as inactive for kind 1 as well.
          if (entity.kind == 31 && entity.state == 10 || entity.state == 12 || entity.state == 30) {
            return true;
          }
          if (entity.state == 23 || frame == 46 || frame == 99 || frame == 79 || frame == 94 || frame == 28 || frame == 89 || frame == 117) {
            return true;
          }
        }
        return false;
      }
      catch (Exception ex) {
        return true;
      }
    }
    if (entity.kind == 11 && entity.sprite != null) {
      return Actor.isFinished(entity);
    }
    if (entity.kind == 27 && entity.sprite != null) {
      return Actor.isFinished(entity);
    }
    if (entity.kind == 22 && entity.sprite != null) {
      return Actor.isFinished(entity);
    }
    if (entity.kind == 19 && entity.attrs[0] == 25 && (entity.flags & 0x8000) != 0) {
      return true;
    }
    return false;
  }

  private void updateAnimState() {
    boolean playerNearby = GameWorld.intersects(GameWorld.player.hitBox, this.bounds);
    if (GameWorld.guardActor != null) {
      // The guard's hitBox is refreshed first so the overlap test uses its current position.
      GameWorld.guardActor.updateBounds(1);
      // For attrs[2] == 1, the guard overlapping also counts as nearby.
      if (!playerNearby && this.attrs[2] == 1 && GameWorld.intersects(GameWorld.guardActor.hitBox, this.bounds)) {
        playerNearby = true;
      }
    }
    if (playerNearby) {
      this.attrs[1] = 1;
      // setAction runs only on a change, so the looping action is not restarted each call.
      if (this.sprite.frameId != 10) {
        this.setAction(10, -1);
      }
    } else {
      this.attrs[1] = 0;
      if (this.sprite.frameId != 8) {
        this.setAction(8, -1);
      }
    }
  }
}
