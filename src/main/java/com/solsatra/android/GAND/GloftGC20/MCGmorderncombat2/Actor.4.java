package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.CanvasPainter;

class Actor {

  static int phase = 0;
  Actor holder;
  ScriptTrack effect;
  int animIndex2;
  int flags;
  int frameDelay;
  PointNode target;
  int debugId;
  int[] attrs;
  int depth;
  public PointNode currentWayPoint;
  Sprite sprite;

  private void updateChase() {
    // Frames 0 and 5 are drawn at depth 0, and every other frame at 20.
    if (getFrameIndex() == 0 || getFrameIndex() == 5) depth = 0;
    else depth = 20;

    switch (state) {
      case 0:
        if (!isInactive()) state = 1;
        break;
      case 1:
        if (sprite.isAnimationDone()) setAction(0, -1);
        if (canAttackPlayer()) {
          setAction(1, 1);
          state = 3;
        }
        break;
      case 2:
        if (attrs[1] <= 0 || attackNearby()) {
          if (getFrameIndex() != 4) setAction(4, 1);
          if (attrs[1] <= 0) {
            state = 5;
            break;
          }
        }
        if (!canAttackPlayer()) {
          setAction(3, 1);
          state = 4;
          break;
        }
        if (sprite.isAnimationDone()) {
          if (getFrameIndex() == 6) {
            setAction(2, 1);
            state = 3;
            break;
          }
          setAction(6, 1);
        }
        break;
      case 3:
        // Stops the player's frame-25 movement once the player has cleared this actor's bounds.
        if (!GameWorld.rectsOverlap(GameWorld.player.hitBox, bounds) && GameWorld.player.velX != 0 && GameWorld.player.getFrameIndex() == 25) {
          GameWorld.player.setAction(0, 1);
          GameWorld.player.velX = 0;
        }
        // The frame is read before setAction(4) can replace it, so the check below sees the
        // animation that was playing at the start of this tick.
        int k = getFrameIndex();
        if (attrs[1] <= 0 || attackNearby()) {
          if (getFrameIndex() != 4) setAction(4, 1);
          if (attrs[1] <= 0) {
            state = 5;
            break;
          }
        }
        // An all-zero hit box means the current frame has no active hit, so no event is emitted.
        updateBounds(1);
        if (hitBox[1] != 0 || hitBox[3] != 0 || hitBox[0] != 0 || hitBox[2] != 0)
          GameWorld.emitEvent(9, isFacingLeft() ? 0 : 128, hitBox[0], hitBox[1], depth, posX2, posY2, false, 0);
        if (!canAttackPlayer()) {
          setAction(3, 1);
          state = 4;
          break;
        }
        if (sprite.isAnimationDone()) {
          if (k == 2) {
            setAction(6, 1);
            state = 2;
            break;
          }
          setAction(2, 1);
        }
        break;
      case 4:
        if (sprite.isAnimationDone()) if (canAttackPlayer()) {
          setAction(1, 1);
          state = 3;
        } else {
          setAction(0, -1);
          state = 1;
        }
        break;
      case 5:
        // Runs for a single tick, because the state moves to 6 right away; the sound therefore
        // plays once.
        attrs[1] = 0;
        setAction(5, -1);
        state = 6;
        GameWorld.playAt(posX2, posY2, -1, false, true, false, 0);
        break;
    }
  }

  private void updatePatrol() {
    if (attrs[1] <= 0 && state != 10 && state != 4 && state != 5 && state != 10) state = 4;

    switch (state) {
      case 0:
        placeAt(0, -1);
        if (attrs[2] != -1) {
          target = findActorById(attrs[2]);
          attrs[3] = target.textOffset;
          faceTowards(target.pointX, target.pointY);
          placeAt(1, -1);
        }
        flags |= 0xc;
        // Movement ticks left before the next attack: 50 normally, 40 when rooted (line 160).
        attrs[6] = 50;
        if (!isRooted() && !isConfused()) state = 11;
        else state = 7;
        break;
      case 4:
        flags = 0;
        placeAt(4, -1);
        attrs[1] = 0;
        GameWorld.playAt(posX2, posY2, -1, false, true, false, 1);
        state = 5;
        break;
      case 7:
      case 11:
        // Frames 12 and 26 must play to the end before the actor moves or counts down.
        if (getFrameIndex() == 12 || getFrameIndex() == 26) if (!sprite.isAnimationDone()) break;
        if (attrs[6] > 0) {
          attrs[6]--;
          attackNearby();
          if (target != null && (GameWorld.player.isAlive() || state == 11)) {
            faceTowards(target.pointX, target.pointY);
            // Arriving at the node, or any tick after the countdown has started, decrements
            // attrs[3] and stands still. The actor therefore waits textOffset + 1 ticks before
            // heading for the next node; a textOffset of 3 gives four idle ticks.
            if (attrs[3] != target.textOffset || moveToward2(target.pointX, target.pointY, 768)) {
              clearPath();
              placeAt(0, -1);
              attrs[3]--;
              if (attrs[3] < 0) {
                target = findActorById(target.delay);
                attrs[3] = target.textOffset;
              }
            } else placeAt(1, -1);
          } else if (isRooted()) {
            int i = GameWorld.player.posX2 - posX2;
            // A rooted actor snaps to the player's x when within 2048 and otherwise steps 2048
            // toward it.
            if (GameCanvas.absValue(i) <= 2048) {
              posX2 = GameWorld.player.posX2;
              placeAt(0, -1);
            } else {
              if (i > 0) posX2 += 2048;
              else posX2 -= 2048;
              placeAt(1, -1);
            }
          } else placeAt(0, -1);
          break;
        }
        if (isRooted()) attrs[6] = 40;
        else attrs[6] = 50;
        placeAt(9, 1);
        state = 8;
        break;
      case 8:
        if (getFrameIndex() == 9 || getFrameIndex() == 23) {
          if (!sprite.isAnimationDone()) break;
          placeAt(10, 1);
        }
        if (sprite.isAnimationDone()) {
          placeAt(11, 1);
          state = 9;
        } else {
          updateBounds(2);
          // each of the two shots is fired once per attack
          if ((attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) && (attrs[20] == 0 || attrs[21] == 0)) {
            // Addition binds tighter than the shift, so the whole sum (player position plus frame
            // offset) is multiplied by 256, not just the offset.
            int l = GameWorld.player.posX + Sprite.frameOffsetX(1) << 8;
            int j1 = GameWorld.player.posY + Sprite.frameOffsetY(1) << 8;
            // The else-if means the second shot never spawns on the same tick as the first. It
            // waits for a later tick on which attackBox is still non-zero.
            if (attrs[20] == 0) {
              Actor actor = GameWorld.spawnActor(l, j1, 14, 22);
              actor.flags |= 4;
              actor.attrs[2] = 15;
              actor.depth = 10;
              if (isConfused()) {
                holder = null;
                holder = actor;
              }
              actor.velX = 0;
              actor.velY = 0;
              actor.owner = this;
              attrs[20] = 1;
              Actor actor1 = GameWorld.spawnActor(attackBox[0], attackBox[1], 7, 39);
              actor1.depth = depth + 1;
              actor1.flags = 12;
              actor1.velX = 0;
              actor1.velY = -5120;
              actor1.owner = this;
            } else if (attrs[21] == 0) {
              // While confused, the second shot reuses the first shot's height, but only if that
              // shot is still linked and has not gained flag 0x8000.
              if (isConfused() && holder != null && (holder.flags & 0x8000) == 0) {
                j1 = holder.posY2;
                holder = null;
              }
              Actor actor2 = GameWorld.spawnActor(l, j1, 14, 23);
              actor2.flags |= 4;
              actor2.attrs[2] = 15;
              actor2.depth = 10;
              actor2.velX = 0;
              actor2.velY = 0;
              actor2.owner = this;
              attrs[21] = 1;
              Actor actor3 = GameWorld.spawnActor(attackBox[0], attackBox[1], 7, 39);
              actor3.depth = depth + 1;
              actor3.flags = 12;
              actor3.velX = 0;
              actor3.velY = -5120;
              actor3.owner = this;
            }
          }
        }
        break;
      case 9:
        placeAt(12, 1);
        if (!isRooted() && !isConfused()) state = 11;
        else state = 7;
        break;
      case 10:
        flags = 0;
        attrs[1] = 0;
        state = 5;
        break;
    }
  }

  private void updateExit() {
    if (state == 48 || state == 47) {
      if (animIndex2 > 0) setAction(animIndex2, 1);
      else setAction(0, 1);
      // A frameDelay of 47 is not reused as the next state; it falls through to chooseNextState
      // instead.
      if (frameDelay > 0 && frameDelay != 47) setState2(frameDelay);
      else chooseNextState();
    }
  }

  /**
   * The checks are tried in order, so an active actor always goes to state 3, even when it is also
   * locked or hidden.
   */
  private void chooseNextState() {
    if (isActive()) setState2(3);
    else if (isLocked4()) setState2(6);
    else if (isHidden3()) setState2(52);
    else setState2(1);
  }

  private void updateRoute() {
    switch (state) {
      case 0:
        target = findActorById(attrs[3]);
        if (target != null) {
          posX2 = target.pointX;
          posY2 = target.pointY;
          attrs[8] = posX2;
          attrs[9] = posY2;
          // target.delay must name an existing node, because its point is read without a null
          // check.
          PointNode actor = findActorById(target.delay);
          attrs[10] = actor.pointX;
          attrs[11] = actor.pointY;
        } else
          new StringBuffer("Infrared Has No Way:").append(debugId);
        // The segment end lies attrs[1] along a fixed angle from the current position. It is
        // recomputed in state 2 each tick, so it follows the actor.
        attrs[5] = posX2 + GameCanvas.sineOf(21) * attrs[1];
        attrs[6] = posY2 + GameCanvas.cosineOf(21) * attrs[1];
        attrs[7] = -16711936;
        flags = 12;
        state = 1;
        break;
      case 1:
        // While this countdown runs, the actor only checks for hits and does not move.
        attrs[2]--;
        if (attrs[2] <= 0) state = 2;
        attrs[7] = -16711936;
        if (hitTestWeapon()) {
          // phase is static, so a hit here changes it for every Actor.
          phase = 2;
          attrs[7] = -65536;
          GameWorld.fieldPosition = -65536;
          GameWorld.clearTargets();
          GameWorld.playSound(14);
          state = 3;
        }
        break;
      case 2:
        attrs[5] = posX2 + GameCanvas.sineOf(21) * attrs[1];
        attrs[6] = posY2 + GameCanvas.cosineOf(21) * attrs[1];
        attrs[7] = -16711936;
        if (hitTestWeapon()) {
          phase = 2;
          attrs[7] = -65536;
          GameWorld.fieldPosition = -65536;
          GameWorld.clearTargets();
          GameWorld.playSound(14);
          state = 3;
        } else if (target != null) {
          if (posX2 == target.pointX && posY2 == target.pointY) target = findActorById(target.delay);
          else {
            // Each axis moves at most 512 per tick and snaps onto the node when within 512. The
            // node is switched only on the tick after both axes match.
            if (posX2 != target.pointX) if (GameCanvas.absValue(posX2 - target.pointX) <= 512) posX2 = target.pointX;
            else if (posX2 < target.pointX) posX2 += 512;
            else posX2 -= 512;
            if (posY2 != target.pointY) if (GameCanvas.absValue(posY2 - target.pointY) <= 512) posY2 = target.pointY;
            else if (posY2 < target.pointY) posY2 += 512;
            else posY2 -= 512;
          }
        }
        break;
      // Runs once; state 4 has no case and leaves the actor idle.
      case 3:
        GameWorld.player.lockedOn = false;
        GameWorld.player.pendingState = 0;
        Actor actor1 = GameWorld.findActor(attrs[4]);
        if (actor1 != null) actor1.updateFlags();
        state = 4;
        break;
    }
  }

  private boolean hitTestWeapon() {
    // The rectangles are kept as corner pairs and converted to x, y, width, height for the test. A
    // hit on either the player's attack rect or the hit box counts.
    return GameWorld.segmentHitsRect(posX2, posY2, attrs[5], attrs[6], GameWorld.player.attackRect[0], GameWorld.player.attackRect[1], GameWorld.player.attackRect[2] - GameWorld.player.attackRect[0], GameWorld.player.attackRect[3] - GameWorld.player.attackRect[1]) || GameWorld.segmentHitsRect(posX2, posY2, attrs[5], attrs[6], GameWorld.player.hitBox[0], GameWorld.player.hitBox[1], GameWorld.player.hitBox[2] - GameWorld.player.hitBox[0], GameWorld.player.hitBox[3] - GameWorld.player.hitBox[1]);
  }

  private void updateAI() {
    if (isInactive()) return;
    if (effect != null) {
      effect.update();
      if (effect.isFinished()) effect = null;
      return;
    }
    if (attrs[14] > 0) attrs[14]--;
    if (attrs[1] > 0 && state != 7) faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
    switch (state) {
      case 0:
        if (attrs[3] > 0) {
          // While a script track runs, it replaces all other AI until it reports finished.
          effect = new ScriptTrack();
          effect.load(ScriptTrack.indexOfId(attrs[3]), null);
          effect.resume();
        }
        state = 1;
        // Starting at 100 means the first increment in state 2 gives 101, so the actor attacks on
        // its first tick in view.
        attrs[7] = 100;
        setDirection(1, -1);
        return;
      case 1:
        if (GameWorld.isInside(bounds, GameWorld.viewBounds)) {
          setDirection(1, -1);
          attrs[10] = posX2;
          attrs[11] = posY2;
          state = 2;
        } else {
          setDirection(4, -1);
          moveToward2(GameWorld.player.posX2, GameWorld.player.posY2, 2048);
        }
        return;
      case 2:
        if (attackNearby() && attrs[1] <= 0) {
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          setDirection(18, 1);
          state = 10;
        } else if (!tryAttackPlayer()) {
          attrs[7]++;
          if (attrs[7] >= 100) {
            setDirection(7, 1);
            state = 3;
          } else if ((attrs[6] & 2) != 0) {
            attrs[12]++;
            // The path is rebuilt at most every 32 ticks while chasing.
            if (currentWayPoint != null && attrs[12] >= 32) {
              attrs[12] = 0;
              clearPath();
            }
            setDirection(4, 1);
            moveToward2(GameWorld.player.posX2, GameWorld.player.posY2, 256);
          }
        }
        return;
      case 3:
        if (attackNearby() && attrs[1] <= 0) {
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          setDirection(18, 1);
          state = 10;
        } else if (!tryAttackPlayer()) if (sprite.isAnimationDone()) {
          // The aim angle is fixed here; the beam in state 5 keeps using it even if the player
          // moves.
          attrs[13] = GameCanvas.atan2Fixed(GameWorld.player.posX2 - posX2, GameWorld.player.posY2 - posY2);
          setDirection(10, 1);
          attrs[15] = 0;
          state = 4;
        }
        return;
      case 4:
        if (attackNearby()) if (attrs[1] <= 0) {
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          setDirection(18, 1);
          state = 10;
          return;
        } else setDirection(25, 1);
        if (tryAttackPlayer()) return;
        if (sprite.isAnimationDone()) setDirection(10, 1);
        attrs[15]++;
        // Aims for 30 ticks before firing.
        if (attrs[15] >= 30) {
          attrs[15] = 0;
          setDirection(13, 1);
          state = 5;
        }
        return;
      case 5:
        if (attackNearby() && attrs[1] <= 0) {
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          setDirection(18, 1);
          state = 10;
        } else if (!tryAttackPlayer()) {
          updateBounds(2);
          if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0)
            GameWorld.spawnBeam(attrs[13], attackBox[0], attackBox[1], depth, posX2, posY2, false);
          if (sprite.isAnimationDone()) {
            setDirection(1, -1);
            attrs[7] = 0;
            state = 2;
          }
        }
        return;
      case 6:
        if (attrs[9] == 4112) {
          if (placeCompanion(98, posX2, posY2 - 0x5000)) activateCompanion();
        } else if (placeCompanion(100, posX2, posY2 - 0x5000)) activateCompanion();
        if (attackNearby() && attrs[1] <= 0) {
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          setDirection(18, 1);
          state = 10;
        } else if (attrs[8] == -1) {
          if (GameWorld.isKeyHeld(attrs[9])) {
            deactivateCompanion();
            attrs[8] = 1;
          } else if (GameWorld.isFirePressed()) {
            deactivateCompanion();
            attrs[8] = 0;
          }
          // attrs[8] stays -1 while waiting for input. A held key sets it to 1. Fire, or the
          // animation ending, sets it to 0.
          if (attrs[8] == -1 && !sprite.isAnimationDone()) return;
          deactivateCompanion();
          attrs[7] = 0;
          if (attrs[8] == -1) attrs[8] = 0;
          setDirection(16, 1);
          if (attrs[8] > 0) {
            int l1 = posX2 + 15360;
            if (attrs[9] == 8256) GameWorld.player.setFacing(false);
            else {
              l1 = posX2 - 15360;
              GameWorld.player.setFacing(true);
            }
            GameWorld.player.setAction(35, -1);
            GameWorld.player.state = 14;
            GameWorld.player.moveSteps = 6;
            // Integer division drops the remainder, so after six steps the player can stop a few
            // units short of the target.
            GameWorld.player.velX = (l1 - GameWorld.player.posX2) / GameWorld.player.moveSteps;
            GameWorld.player.velY = (posY2 - GameWorld.player.posY2) / GameWorld.player.moveSteps;
            GameWorld.player.trailing = false;
            GameWorld.player.glowing = false;
          }
        } else if (sprite.isAnimationDone()) if (attrs[8] > 0) {
          placeCompanion(99, posX2, posY2 - 20480);
          activateCompanion();
          setDirection(22, 1);
          state = 12;
        } else beginRetreat();
        return;
      case 7:
        break;
      case 8:
        if (getFrameIndex() == 27) {
          if (sprite.isAnimationDone()) setDirection(30, 1);
        } else if (attackNearby() || sprite.isAnimationDone()) {
          setDirection(4, 1);
          clearPath();
          state = 11;
        }
        return;
      case 9:
        if (sprite.isAnimationDone()) {
          setDirection(1, -1);
          // Close enough means within 12800 horizontally and 5120 vertically; otherwise the actor
          // resumes patrol in state 2.
          if (GameCanvas.absValue(posX2 - GameWorld.player.posX2) <= 12800 && GameCanvas.absValue(posY2 - GameWorld.player.posY2) <= 5120) {
            clearPath();
            state = 11;
          } else {
            clearPath();
            state = 2;
          }
        }
        return;
      case 10:
        depth = GameWorld.player.depth - 1;
        break;
      case 11:
        setDirection(4, 1);
        if (attackNearby() && attrs[1] <= 0) {
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          setDirection(18, 1);
          state = 10;
        } else if (GameWorld.isInside(bounds, GameWorld.viewBounds) && !moveToward2(attrs[10], attrs[11], 2560)) {
        } else {
          clearPath();
          attrs[12] = 0;
          setDirection(1, -1);
          state = 2;
        }
        return;
      case 12:
        // The companion is shown only while the player is within 17920 horizontally.
        boolean flag = GameCanvas.absValue(posX2 - GameWorld.player.posX2) <= 17920;
        if (placeCompanion(99, posX2, posY2 - 0x5000)) if (flag) activateCompanion();
        else deactivateCompanion();
        if (posX2 < GameWorld.player.posX2) GameWorld.player.setFacing(true);
        else GameWorld.player.setFacing(false);
        if (flag && GameWorld.isKeyHeld(16416)) {
          if (GameWorld.player.isFacingLeft()) posX2 = GameWorld.player.posX2 - 12800;
          else posX2 = GameWorld.player.posX2 + 12800;
          posY2 = GameWorld.player.posY2;
          GameWorld.player.setState2(54);
          deactivateCompanion();
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          if (GameWorld.inCombat) setDirection(28, 1);
          else setDirection(29, 1);
          state = 7;
          GameWorld.player.trailing = true;
          GameWorld.player.glowing = true;
        } else if (sprite.isAnimationDone()) {
          beginRetreat();
          GameWorld.player.trailing = true;
          GameWorld.player.glowing = true;
        }
        return;
      default:
        return;
    }
    // only states 7 and 10 reach this point
    if (sprite.isAnimationDone()) attrs[1] = 0;
    // Once the actor has left the view, it is flagged for removal.
    if (!GameWorld.rectsOverlap(bounds, GameWorld.viewBounds)) flagForRemoval();
  }

  /**
   * Returns i plus a step taken from the range j falls in: 3 up to 10, 4 for 11–32, 5 for 33–53, 6
   * for 54–73, 5 for 74–96, 4 for 97–116, 3 for 117–137, 2 for 138–159, 1 for 160–180, 0 for
   * 181–202, 1 for 203–224, 2 for 225–245 and 3 above 245. Shared bounds go to the first range
   * tested, so j=74 adds 5, not 6.
   */
  private int advanceTextWidth(int i, int j) {
    if (j >= 181 && j <= 0xca);
    else if (j >= 0xca && j <= 224 || j >= 0xa0 && j <= 181) ++i;
    else if (j >= 224 && j <= 245 || j >= 138 && j <= 0xa0) i += 2;
    else if (j < 245 && (j < 117 || j > 138)) if (j <= 10) i += 3;
    else if (j >= 10 && j <= 32 || j >= 96 && j <= 117) i += 4;
    else if (j >= 32 && j <= 53 || j >= 74 && j <= 96) i += 5;
    else if (j >= 53 && j <= 74) i += 6;
    else {
      if (j >= 64 && j <= 192) setFacing(true);
      else setFacing(false);
      i = 0;
    }
    else i += 3;
    return i;
  }

  /**
   * elapsedTime is shown as MM:SS.hh; 65430 prints "01:05.43". From 100 minutes on, the minutes
   * field simply grows wider. A negative value is clamped to 0 and nothing is drawn.
   */
  private static void drawTimer(CanvasPainter painter) {
    if (elapsedTime <= 0) {
      elapsedTime = 0;
    } else {
      GameWorld.fonts[6].setState(0);
      int i = elapsedTime / 1000;
      int j = i / 60;
      String s;
      if (j <= 0) s = "00:";
      else if (j < 10) s = new StringBuffer("0").append(Integer.toString(j)).append(":").toString();
      else s = new StringBuffer().append(Integer.toString(j)).append(":").toString();
      i = i % 60;
      String s1;
      if (i <= 0) s1 = new StringBuffer().append(s).append("00.").toString();
      else if (i < 10) s1 = new StringBuffer().append(s).append("0").append(Integer.toString(i)).append(".").toString();
      else s1 = new StringBuffer().append(s).append(Integer.toString(i)).append(".").toString();
      i = elapsedTime / 10 % 100;
      String s2;
      if (i <= 0) s2 = new StringBuffer().append(s1).append("00").toString();
      else if (i < 10) s2 = new StringBuffer().append(s1).append("0").append(Integer.toString(i)).toString();
      else s2 = new StringBuffer().append(s1).append(Integer.toString(i)).toString();
      // Drawn higher up when there is no living player.
      if (GameWorld.player == null || !GameWorld.player.isAlive()) GameWorld.fonts[6].drawText(painter, s2, 90, 35, 20);
      else GameWorld.fonts[6].drawText(painter, s2, 90, 85, 20);
    }
  }

  public static int actorCount = 0;
  public static int elapsedTime;
  private Actor owner;
  int posX;
  int posY;
  int state;
  int posX2;
  int posY2;
  int[] hitBox;
  int[] bounds;
  int velX;
  int velY;
  int[] attackBox;
}
