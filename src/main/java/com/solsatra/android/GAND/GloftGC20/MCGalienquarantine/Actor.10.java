/*
 * Runs the per-frame behaviour of several kinds of in-game actor, each routine switching on the
 * int state field and reading its settings from the params array, whose slot meanings differ from
 * routine to routine. The routines share static game-wide fields (attackSpeed, cooldown,
 * terrainCodes, focusActor, messageTimer, score) and rely on Game for the player, the actor list,
 * collision tests, sound and spawning. A typical step refreshes a rectangle with updateRect, tests
 * overlap with the player or other actors, applies damage or spawns actors, and moves to the next
 * state once animator reports the animation finished. paintOverlay is static and draws a score
 * message while focusActor is set and messageTimer has not run out.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.obrora.CanvasPainter;

// In-game actor: state updates and behaviour routines.
class Actor {
  private int selectedRow;
  private int dataIndex;
  int screenX;
  int screenY;
  int posX;
  int posY;
  int kind;
  int state;
  int[] params;
  Actor target;
  MapLayer animator;
  Actor owner;
  Position currentWaypoint;
  int[] bounds;
  /**
   * Shared by every actor and rebuilt in updateFollowing state 0: the first three entries are
   * copied from GameTables.counts and the remaining ones are zero.
   */
  static int[] terrainCodes;
  Actor partner;
  static Actor focusActor;
  /**
   * Decremented once per paintOverlay call while focusActor is set; the message is drawn only
   * while it is still zero or more.
   */
  static int messageTimer;
  int[] attackRect;
  int[] fireRect;
  /**
   * Area that tryCapture tests the player's position against.
   */
  int[] triggerArea = new int[4];
  Actor target3;
  static int cursorIndex;
  static int cooldown;
  static int gameMode;
  /**
   * Used by updateBehavior2 as a shared counter: it rises when a spawn succeeds or a parked actor
   * resumes, and falls when such an actor dies, so state 9 can wait for it to reach zero.
   */
  public static int attackSpeed;
  MapLayer actionA;
  ScriptRunner effect3;
  int flags;
  int spawnId;
  static int score;

  /**
   * params[3] picks a variant, 1 to 3, and 0 means the default; updateBehavior2 and attackNearby
   * branch on it.
   */
  private boolean isSideOne() {
    return (params[3] == 1);
  }

  private boolean isSideTwo() {
    return (params[3] == 2);
  }

  private boolean isSideThree() {
    return (params[3] == 3);
  }

  /**
   * Hits everything overlapping this actor's bounds on the same layer: the player,
   * Game.secondActor and actors of special kinds or kind 19. Nothing happens if the bounds are
   * blocked, and variants 1 and 3 spare an invulnerable player.
   */
  private void attackNearby() {
    updateRect(0);
    if (!Game.isBlocked(bounds) && ((!isSideOne() && !isSideThree()) || !Game.player.isInvulnerable())) {
      Game.player.updateRect(0);
      if (sharesLayer(this, Game.player) && Game.overlaps(bounds, Game.player.bounds)) {
        // Variant 2 deals 1000 damage to the player; every other variant deals 9999.
        if (isSideTwo()) {
          interactWith(Game.player, 1000, 24, 0, 0, -1);
        } else {
          interactWith(Game.player, 9999, 24, 0, 0, -1);
        }
        // Flag 16 is added only once the player's params[4] has dropped to zero or below.
        if (Game.player.params[4] <= 0) {
          Game.player.addFlags(16);
        }
        if (Game.player.paused) {
          Game.player.paused = false;
        }
      }
      if (Game.secondActor != null) {
        Game.secondActor.updateRect(1);
        if (sharesLayer(this, Game.secondActor) && Game.overlaps(bounds, Game.secondActor.attackRect)) {
          Game.secondActor.takeDamage(9999, 17, -1);
          Game.secondActor.addFlags(16);
          Game.refreshView();
        }
      }
      for (int i = 0; i < Game.actorCount; i++) {
        Actor a = Game.actors[i];
        // Only other non-null actors of a special kind or kind 19 that fail isVisible are
        // considered.
        if ((a != null) && (a != this) && (isSpecialKind(a.kind) || a.kind == 19) && !isVisible(a)) {
          a.updateRect(0);
          if (!Game.isBlocked(a.bounds) && Game.overlaps(bounds, a.bounds) && sharesLayer(this, a)) {
            // This particular kind-19 actor damages this actor instead of being hit by it.
            if (a.kind == 19 && a.params[0] == 56 && a.params[1] == 45) {
              Game.playSound(29);
              // Each hit removes a fifth of params[9] from params[8]. With params[9] = 100, a hit
              // costs 20, so a params[8] of 100 lasts five hits.
              params[8] -= params[9] / 5;
              // Starts a 32-frame timer that updateBehavior2 counts down.
              params[10] = 32;
              if (params[8] <= 0) {
                // In states 1 and 2, params[5] = 2 makes state 3 kill the actor at the end of its
                // cycle. In state 3 it switches straight to state 7.
                if (state == 1 || state == 2) {
                  params[5] = 2;
                } else if (state == 3) {
                  setStateEffect(7);
                }
              }
              a.kill();
              attackAt(posX, posY, 2);
            } else {
              interactWith(a, 9999, 24, 0, 0, -1, false);
              a.addFlags(16);
            }
          }
        }
      }
    }
  }

  /**
   * Main routine for the direction-based actor: params[1] holds a direction (0, 2, 4 or 6). It
   * updates scroll limits, counts down timers and then runs the state machine. The whole update is
   * skipped when isFacingLeft or tickBubble returns true.
   */
  private void updateBehavior2() {
    if (!isFacingLeft() && !tickBubble()) {
      unlinkChild();
      saveOffset();
      int limit = -1;
      // Each direction measures how far the actor lies past one screen edge, but only while it is
      // within the 240x320 area on the other axis. Each Game scroll field keeps the smallest such
      // value seen: it is overwritten only when zero or larger. Example: in direction 0 with
      // screenY = 400, limit is 80, which replaces a scrollRight of 0 or 120.
      switch (params[1]) {
        case 0:
          if ((screenX >= 0) && (screenX <= 240)) {
            limit = screenY - 320;
            if ((Game.scrollRight == 0) || (Game.scrollRight > limit)) {
              Game.scrollRight = limit;
            }
          }
          break;
        case 2:
          if ((screenY >= 0) && (screenY <= 320)) {
            limit = -(screenX - 0);
            if ((Game.scrollLeft == 0) || (Game.scrollLeft > limit)) {
              Game.scrollLeft = limit;
            }
          }
          break;
        case 4:
          if ((screenX >= 0) && (screenX <= 240)) {
            limit = -(screenY - 0);
            if ((Game.scrollUp == 0) || (Game.scrollUp > limit)) {
              Game.scrollUp = limit;
            }
          }
          break;
        case 6:
          if ((screenY >= 0) && (screenY <= 320)) {
            limit = screenX - 240;
            if ((Game.scrollDown == 0) || (Game.scrollDown > limit)) {
              Game.scrollDown = limit;
            }
          }
          break;
      }
      int temp = -1;
      // Maps the direction to a single edge bit: 0→1, 2→4, 4→16, 6→64.
      switch (params[1]) {
        case 0:
          temp = 1;
          break;
        case 2:
          temp = 4;
          break;
        case 4:
          temp = 16;
          break;
        case 6:
          temp = 64;
          break;
      }
      if (limit > 0) {
        // When edgeFlags is empty or already holds this bit, it is reset to this bit alone;
        // otherwise the bit is added to the ones already set.
        if ((Game.edgeFlags == 0) || hasBit(Game.edgeFlags, temp)) {
          Game.edgeFlags = temp;
        } else {
          Game.edgeFlags |= temp;
        }
      }
      // Frame timers in params[4], params[7] and params[10] each count down by one per update and
      // stop at zero.
      if (params[4] > 0) {
        params[4] -= 1;
      }
      if (params[7] > 0) {
        params[7] -= 1;
      }
      if (params[10] > 0) {
        params[10] -= 1;
      }
      switch (state) {
        case 0:
          // The variant picks the entry state: 1 is placed 12800 above the player and drops in
          // (state 10), 2 shows an arrival effect (13), 3 parks (9), and the default starts the
          // move cycle (1).
          if (isSideOne()) {
            posX = Game.player.posX;
            posY = Game.player.posY - 12800;
            setStateEffect(10);
          } else if (isSideTwo()) {
            setStateEffect(13);
          } else if (isSideThree()) {
            setStateEffect(9);
          } else {
            setStateEffect(1);
          }
          // A positive params[2] names a script that is started once. Setting it to -1 keeps the
          // next state-0 pass from starting it again.
          if (params[2] > 0) {
            effect3 = new ScriptRunner();
            effect3.start(ScriptRunner.indexOfId(params[2]), null);
            effect3.reset();
            params[2] = -1;
            tickBubble();
          }
          break;
        case 1:
          attackNearby();
          if (animator.isFinished()) {
            // At the end of state 1, non-variant-2 actors with params[6] == 0 spawn one kind-20
            // actor ahead of them in their direction. Otherwise they wake the actor found by the
            // link id in params[6] if it is parked in state 9.
            if (!isSideTwo()) {
              if (params[6] == 0) {
                Actor a = createObject(20, new short[]{
                    20,
                    -1,
                    (short) MathUtil.randomRange(0),
                    (short) MathUtil.randomRange(0),
                    0,
                    0,
                    20,
                    (short) params[1],
                    0,
                    0
                });
                if (a != null) {
                  // A successful spawn raises the shared counter. The child stores this actor's
                  // spawnId in its params[6], and this actor's params[6] becomes -1, so the spawn
                  // branch runs only once.
                  attackSpeed += 1;
                  a.params[6] = spawnId;
                  a.addFlags(4);
                  params[6] = -1;
                  int spawnX = 0;
                  int spawnY = 0;
                  switch (params[1]) {
                    case 0:
                      a.setSelected(true);
                      spawnY = posY - 0x7B00;
                      spawnX = posX + 0x4500;
                      break;
                    case 2:
                      a.setSelected(false);
                      spawnX = posX + 0x8A00;
                      spawnY = posY;
                      break;
                    case 4:
                      a.setSelected(true);
                      spawnY = posY + 0x7B00;
                      spawnX = posX + 0x4500;
                      break;
                    case 6:
                      a.setSelected(false);
                      spawnX = posX - 0x8A00;
                      spawnY = posY;
                      break;
                  }
                  a.posX = spawnX;
                  a.posY = spawnY;
                  // A child placed near the player sets params[5] = 1 on this actor and enters
                  // state 8, which leads into the firing state 4; otherwise it starts its own move
                  // cycle.
                  if (a.isNearPlayer()) {
                    params[5] = 1;
                    a.setStateEffect(8);
                  } else {
                    a.setStateEffect(1);
                  }
                }
              } else {
                Actor a = findByLinkId(params[6]);
                if ((a != null) && (a.state == 9)) {
                  a.setStateEffect(1);
                }
              }
            }
            setStateEffect(2);
          }
          break;
        case 2:
          attackNearby();
          if (animator.isFinished()) {
            setStateEffect(3);
          }
          break;
        case 3:
          attackNearby();
          if (animator.isFinished()) {
            // Variant 2 never moves: it dies if marked with params[5] == 2 and parks otherwise.
            if (isSideTwo()) {
              if (params[5] == 2) {
                kill();
              } else {
                setStateEffect(9);
              }
            } else {
              // Other variants advance one step in their direction after each 1→2→3 cycle.
              switch (params[1]) {
                case 0:
                  posY -= 0xF600;
                  break;
                case 2:
                  posX += 0x11400;
                  break;
                case 4:
                  posY += 0xF600;
                  break;
                case 6:
                  posX -= 0x11400;
                  break;
              }
              // After the step, params[5] decides what comes next: 1 parks, 2 kills and gives the
              // counter back, and near the player the linked actor gets params[5] = 1 while this
              // one goes to state 8. Otherwise the cycle repeats.
              if (params[5] == 1) {
                setStateEffect(9);
              } else if (params[5] == 2) {
                kill();
                attackSpeed -= 1;
              } else if (isNearPlayer()) {
                Actor a = findByLinkId(params[6]);
                if (a != null) {
                  a.params[5] = 1;
                }
                setStateEffect(8);
              } else {
                setStateEffect(1);
              }
            }
          }
          break;
        case 4:
          updateRect(2);
          // The projectile spawns only on sprite frame 6, so one is fired per pass through the
          // animation, and its owner is set to this actor.
          if (getSpriteFrame() == 6) {
            Game.playSound(18);
            Actor a = Game.spawnActor(7, distanceToTarget(), fireRect[0], fireRect[1], getDisplayType(), posX, posY, false, flags | 0x200, Game.player);
            if (a != null) {
              a.owner = this;
            }
          }
          if (animator.isFinished()) {
            // Starts a 32-frame wait before state 6 lets state 5 fire again.
            params[4] = 32;
            setStateEffect(6);
          }
          break;
        case 5:
          if (isFarFromPlayer()) {
            setStateEffect(1);
          } else {
            setStateEffect(4);
          }
          break;
        case 6:
          if (isFarFromPlayer()) {
            // On losing the player, the actor turns with setSelected(false) only when it is to the
            // right of the player, then returns to the move cycle.
            if (posX > Game.player.posX) {
              setSelected(false);
            }
            setStateEffect(1);
          } else if (params[4] <= 0) {
            setStateEffect(5);
          }
          break;
        case 7:
          if (animator.isFinished()) {
            kill();
            // The shared counter is only given back when isIdle holds.
            if (isIdle()) {
              attackSpeed -= 1;
            }
          }
          break;
        case 8:
          if (animator.isFinished()) {
            setStateEffect(4);
          }
          break;
        case 9:
          // Variants 0 and 1 leave the parked state only when the counter is zero, and they raise
          // it at once, so only one parked actor resumes per zero reading.
          if (!isSideTwo() && !isSideThree() && attackSpeed == 0) {
            attackSpeed += 1;
            setStateEffect(1);
          }
          break;
        case 10:
          // Damage applies from sprite frame 7 onward, but the sound plays only on frame 7.
          if (getSpriteFrame() >= 7) {
            if (getSpriteFrame() == 7) {
              Game.playSound(27);
            }
            attackNearby();
          }
          if (animator.isFinished()) {
            setStateEffect(11);
          }
          break;
        case 11:
          if (animator.isFinished()) {
            // After landing, variant 3 parks. The others set params[7] to 10 and either die when
            // params[5] == 3 or re-drop above the player through state 12.
            if (isSideThree()) {
              setStateEffect(9);
            } else {
              params[7] = 10;
              if (params[5] == 3) {
                kill();
              } else {
                setStateEffect(12);
              }
            }
          }
          break;
        case 12:
          posX = Game.player.posX;
          posY = Game.player.posY - 12800;
          setStateEffect(10);
          break;
        case 13:
          // The effect is placed 15360 above the actor, and linkChild runs only when spawnEffect
          // returns true.
          if (spawnEffect(201, posX, posY - 15360)) {
            linkChild();
          }
          Game.setShake(8, 8, 4);
          if (animator.isFinished()) {
            setStateEffect(1);
          }
          break;
      }
      // Runs after every state so bounds, terrain and tooltip match the final position of this
      // frame.
      updateRect(0);
      Game.updateTerrain(bounds);
      updateTooltip();
    }
  }

  /**
   * Toggle that works while the player stands in triggerArea on the same layer. It flips the
   * animation between sequences params[0] and params[1] when a key from the mask built from
   * params[6] is pressed, and runs the script in params[7] on each toggle.
   */
  private void tryCapture() {
    if (sharesLayer(this, Game.player) && Game.inBounds(Game.player.posX, Game.player.posY, triggerArea)) {
      int mask = Game.getStageMask(1 << params[6]);
      tryApplyStep(params[6] + 111, Game.player.posX + Game.player.stepX, Game.player.triggerArea[1] + Game.player.stepY);
      if (partner != null) {
        partner.addFlags(8192);
      }
      if (Game.keyPressed(mask)) {
        // If the current sequence equals params[0] it switches to params[1], otherwise to
        // params[0], so repeated presses alternate.
        if (getOwnerY() == params[0]) {
          setSequence(params[1], -1);
        } else {
          setSequence(params[0], -1);
        }
        // Unlike updateBehavior2, params[7] is not cleared, so the script starts again on every
        // toggle.
        if (params[7] > 0) {
          effect3 = new ScriptRunner();
          effect3.start(ScriptRunner.indexOfId(params[7]), null);
          effect3.reset();
          tickBubble();
        }
        Game.resetCache();
        Game.playSound(14);
      }
    } else {
      // Leaving the area or layer releases any linked effect.
      unlinkChild();
    }
  }

  public static boolean isDemoMode() {
    return gameMode == 1;
  }

  public static void resetCounter2() {
    cooldown = 0;
  }

  private static boolean hasCounter() {
    return cooldown > 0;
  }

  public static void clampCounter() {
    if (hasCounter() && cooldown < 0) {
      cooldown = 0;
    }
  }

  private boolean isSideOneFlag() {
    return (params[3] == 1);
  }

  private boolean isSideTwoFlag() {
    return (params[3] == 2);
  }

  private boolean isSideThreeFlag() {
    return (params[3] == 3);
  }

  /**
   * params[9] is a bit set. Bit 1 makes updateMovement target other actors instead of the player.
   */
  private boolean hasFlagBit1() {
    return hasBit(params[9], 1);
  }

  private boolean hasFlagBit2() {
    return hasBit(params[9], 2);
  }

  private boolean hasFlagBit4() {
    return hasBit(params[9], 4);
  }

  /**
   * Turret-style routine: state 1 looks for a target, state 2 fires or applies area effects until
   * params[4] runs out, state 3 waits out params[6], and state 4 links params[8] once.
   */
  private void updateMovement() {
    if (isActive()) {
      tryAttackNearby();
    }
    switch (state) {
      case 0:
        if (isSideTwoFlag()) {
          actionA = ensureAnimation(Game.spriteData[34], actionA, 6, -1);
        } else if (isSideThreeFlag()) {
          actionA = ensureAnimation(Game.spriteData[13], actionA, 1, -1);
        }
        setState3(1);
        break;
      case 1:
        if (hasFlagBit1()) {
          // Range is 140, shortened to 100 for variants 2 and 3.
          int closest = 140;
          if (isSideTwoFlag() || isSideThreeFlag()) {
            closest = 100;
          }
          for (int i = 0; i < Game.actorCount; i++) {
            Actor a = Game.actors[i];
            if (isSpecialKind(a.kind) && !isVisible(a)) {
              int dist = Game.distanceBetween(this, a);
              // A strict comparison means that among equally distant actors the first one in the
              // list wins.
              if (dist < closest) {
                target = a;
                closest = dist;
              }
            }
          }
          if (target != null) {
            setState3(2);
          }
        } else {
          int closest = 140;
          if (isSideTwoFlag() || isSideThreeFlag()) {
            closest = 100;
          }
          int dist = Game.distanceBetween(this, Game.player);
          // The player is accepted at exactly the range distance, while other actors must be
          // strictly closer.
          if (dist <= closest) {
            target = Game.player;
            setState3(2);
          }
        }
        break;
      case 2:
        int closest = 140;
        if (isSideTwoFlag() || isSideThreeFlag()) {
          closest = 100;
        }
        // params[4] is the length of the firing phase, counted down every frame; below zero the
        // actor switches to the rest state 3.
        params[4] -= 1;
        if (params[4] < 0) {
          setState3(3);
        } else if ((target == null) || isVisible(target) || ((target == Game.player) && (!hasSlotMatch(0))) || ((target != Game.player) && (Game.distanceBetween(this, target) > closest))) {
          setState3(1);
        } else {
          if ((params[3] == 0) || isSideOneFlag()) {
            if (target != null) {
              int x = target.posX;
              int y = target.posY;
              // The aim angle goes into params[2]; when it changes, setState3 is called again with
              // the current state.
              int newAngle = scaledDistance(x - posX, y - posY);
              if (params[2] != newAngle) {
                params[2] = newAngle;
                setState3(state);
              }
            }
            updateRect(2);
            if (!Game.isBlocked(fireRect)) {
              int distAttack = distanceToTarget();
              // Projectile type: against the player, variant 1 fires 5 and variant 0 fires 16;
              // against other actors, variant 1 fires 4 and variant 0 fires 13.
              int type = 13;
              if (target == Game.player) {
                if (isSideOneFlag()) {
                  type = 5;
                } else {
                  type = 16;
                }
              } else if (isSideOneFlag()) {
                type = 4;
              } else {
                type = 13;
              }
              if (!hasSlotMatch(3)) {
                Game.resetSelection();
              }
              // A shot is spawned on every frame in which fireRect is not blocked.
              Game.spawnActor(type, distAttack, fireRect[0], fireRect[1], getDisplayType(), posX, posY, false,
                  flags, target);
            }
          } else if (hasFlagBit1()) {
            for (int i = 0; i < Game.actorCount; i++) {
              Actor a = Game.actors[i];
              if (isSpecialKind(a.kind) && !isVisible(a)) {
                if (Game.distanceBetween(this, a) < 100) {
                  if (isSideThreeFlag()) {
                    a.target3 = this;
                  } else if (isSideTwoFlag()) {
                    interactWith(a, 30, 22, 0, 0, -1);
                  }
                }
              }
            }
          }
        }
        break;
      case 3:
        params[6] -= 1;
        if (params[6] < 0) {
          setState3(1);
        }
        break;
      case 4:
        if (params[8] > 0) {
          // params[8] is cleared to -1 once linkTarget succeeds, so the link is made only once.
          if (linkTarget(params[8], true)) {
            params[8] = -1;
          }
        }
        break;
    }
  }

  /**
   * Hold-to-activate point that works only while the animation plays sequence params[1]. Progress
   * builds in params[10] while key 16416 is held and, when the timeout is reached, plays
   * params[2], links params[7] and releases the player.
   */
  private void updateDocking() {
    if (params[1] == animator.sequenceIndex) {
      unlinkChild();
      updateRect(1);
      if (Game.inBounds(Game.player.posX, Game.player.posY, attackRect)) {
        Game.player.setCarried(this, true);
        // The waypoint is found lazily from the id in params[8] and then cached.
        if (currentWaypoint == null) {
          currentWaypoint = findInstanceById(params[8]);
        }
        // Progress can only start from a fresh press while params[10] is zero; after that, holding
        // the key keeps it going.
        if ((params[10] == 0) && Game.keyPressed(16416)) {
          params[10] += MathUtil.frameDelta;
        }
        if (Game.keyHeld(16416) && (params[10] > 0)) {
          params[10] += MathUtil.frameDelta;
          if (spawnEffect(152, currentWaypoint.pixelX, currentWaypoint.pixelY)) {
            linkChild();
          }
          // Default timeout is 10000, replaced by params[11] when positive. Example: with
          // params[11] = 3000 and frameDelta = 50, the key must be held for 60 frames.
          int timeout = 10000;
          if (params[11] > 0) {
            timeout = params[11];
          }
          if (params[10] >= timeout) {
            // Progress is pinned at 10000 after completion.
            params[10] = 10000;
            animator.play(params[2], 1);
            unlinkChild();
            Game.player.setCarried(this, false);
            Game.resetCache();
            linkTarget(params[7], false);
            if (params[9] == 1) {
              Game.shotCount++;
            }
            Game.playSound(14);
          }
        } else {
          // Releasing the key drains progress by frameDelta per frame, never below zero.
          params[10] -= MathUtil.frameDelta;
          if (params[10] < 0) {
            params[10] = 0;
          }
          if (spawnEffect(152, currentWaypoint.pixelX, currentWaypoint.pixelY)) {
            linkChild();
            if (partner != null) {
              partner.addFlags(8192);
            }
          }
        }
      } else if (Game.player.carried == this) {
        params[10] = 0;
        Game.player.setCarried(this, false);
      }
    } else if (animator.loopsLeft < 0) {
      animator.clampFrame(animator.getFrameCount() - 1);
    }
  }

  /**
   * Marker that follows the player's target4. It hides with flag 16 while an intro script runs,
   * while there is no target, or while the player is in state 17 or 18. Otherwise it either cycles
   * through terrainCodes slots or steps a sequence between 4 and 8.
   */
  private void updateFollowing() {
    target = Game.player.target4;
    // A target carrying flag 65536 is dropped from the player.
    if ((target != null) && target.hasFlag(65536)) {
      Game.player.target4 = null;
    } else {
      clearFlag(16);
      if ((((Game.script != null) && Game.script.isRunning()) && Game.skipIntro) || (target == null) || (Game.player.state == 17) || (Game.player.state == 18)) {
        addFlags(16);
      } else {
        switch (state) {
          case 0:
            target = Game.player.target4;
            if (target != null) {
              if (animator == null) {
                animator = new MapLayer(Game.spriteData[9], 0, 0);
              }
              // For usable kinds, terrainCodes is rebuilt with the item's tile count plus three
              // entries. The marker starts at slot 0, and params[1]/params[2] keep its offset from
              // the target so it moves along with it.
              if (canUseItem(target.kind)) {
                int tiles = Game.getTileCount(Game.frameForType(Game.player.itemIndex));
                terrainCodes = new int[tiles + 3];
                for (int i = 0; i < 3; i++) {
                  terrainCodes[i] = GameTables.counts[i];
                }
                for (int i = 0; i < tiles; i++) {
                  terrainCodes[i + 3] = 0;
                }
                setSequence(3, -1);
                params[0] = 0;
                if (target != null) {
                  posX = target.posX;
                  posY = target.posY;
                  boolean tall = ((target.kind == 1) && ((target.state == 24) || (target.state == 25)));
                  int[] path = target.computePath(tall);
                  if (path != null) {
                    int np[] = lookupSpawnPair(terrainCodes[params[0]]);
                    posX += MathUtil.scaleCoord(np[0]);
                    posY += MathUtil.scaleCoord(np[1]);
                  }
                  params[1] = posX - target.posX;
                  params[2] = posY - target.posY;
                }
              } else {
                animator.play(5, 1);
                posX = target.countSlot(0);
                posY = target.sumSlot(0);
              }
              // state is assigned directly here, not through setStateEffect.
              state = 1;
            }
            break;
          case 1:
            PlayerActor player = Game.player;
            if (canUseItem(target.kind)) {
              // Wraps the slot index back to 0 if it has run past the end of terrainCodes.
              if (params[0] > terrainCodes.length - 1) {
                params[0] = 0;
              }
              int slot = terrainCodes[params[0]];
              // The current slot value goes to player.stock, and a nonzero value also triggers a
              // flash.
              player.stock = slot;
              if (slot != 0) {
                Game.showFlash(0x40, 100);
              }
              Actor t = Game.player.target4;
              if (t.hasFlag(65536)) {
                Game.player.target4 = null;
              } else {
                posX = t.posX + params[1];
                posY = t.posY + params[2];
                if ((Game.player.state != 38) || (t.state == 5) || (t.state == 50)) {
                  int x = t.posX;
                  int y = t.posY;
                  int[] terrain = terrainCodes;
                  int len = terrainCodes.length;
                  boolean tall = ((t.kind == 1) && ((t.state == 24) || (t.state == 25)));
                  int[] path = t.computePath(tall);
                  if (path != null) {
                    int[] np = lookupSpawnPair(terrain[params[0]]);
                    x += MathUtil.scaleCoord(np[0]);
                    y += MathUtil.scaleCoord(np[1]);
                  }
                  // Move speed is 0x400, doubled for kind 41.
                  int spd = 0x400;
                  if (t.kind == 41) {
                    spd = 0x800;
                  }
                  // On reaching the slot, the index moves forward with wrap-around: with 5
                  // entries, index 4 goes to 0. Kind 41 takes the next index as it is; other kinds
                  // skip entries whose code fails isFlagSet against the target's params[16].
                  if (moveTowards(x, y, spd)) {
                    // Advance to the next usable slot, wrapping around
                    int index = params[0];
                    while (true) {
                      index += 1;
                      if (index >= len) {
                        index = 0;
                      }
                      if (t.kind == 41) {
                        params[0] = index;
                        break;
                      }
                      if (isFlagSet(terrain[index], t.params[16])) {
                        params[0] = index;
                        break;
                      }
                    }
                  }
                  params[1] = posX - t.posX;
                  params[2] = posY - t.posY;
                }
              }
              // Sequence 4 shows an empty slot and 3 a filled one.
              if (slot == 0) {
                setSequence(4, -1);
              } else {
                setSequence(3, -1);
              }
            } else {
              player.stock = 3;
              // While the player is held in state 38, the sequence climbs by one every third frame
              // up to 8. Otherwise it steps down to 5 and then jumps to 4.
              if (Game.player.isHeld()) {
                if (Game.player.state == 38) {
                  if (MathUtil.frameCount % 3 == 0) {
                    int seq = getOwnerY() + 1;
                    if (seq <= 8) {
                      setSequence(seq, 1);
                    }
                  }
                } else if (getOwnerY() <= 5) {
                  if (getOwnerY() != 4) {
                    setSequence(4, 1);
                  }
                } else {
                  int seq = getOwnerY() - 1;
                  if (seq >= 5) {
                    setSequence(seq, 1);
                  }
                }
              } else if (animator.isFinished()) {
                int seq = getOwnerY() + 1;
                if (seq > 8) {
                  state = 0;
                } else {
                  setSequence(seq, 1);
                }
              }
              posX = target.countSlot(0);
              posY = target.sumSlot(0);
            }
            break;
        }
      }
    }
  }

  private boolean isAttacking() {
    return (state == 2);
  }

  private boolean isHidden() {
    // Bit 0x100 of params[4].
    return ((params[4] & 0x100) != 0);
  }

  static int clearBits(int src, int mask) {
    return src & ~mask;
  }

  /**
   * Returns 0 for null, 300 for kind 0 and 30 for any other kind.
   */
  private static int getThreatValue(Actor a) {
    if (a == null) {
      return 0;
    }
    if (a.kind == 0) {
      return 300;
    }
    return 30;
  }

  /**
   * Draws only while the game is not paused and no dialog is open. Each call uses up one tick of
   * messageTimer, and once it goes negative nothing is drawn until it is set again.
   */
  public static void paintOverlay(CanvasPainter g) {
    String text = "";
    if ((!Game.isPaused()) && (!Game.isDialogOpen())) {
      if (focusActor != null) {
        if (text != "") {
          Game.drawText(g, text, Game.imageList[5], 0xEE, 275, 24, true, 0);
        }
        messageTimer -= 1;
        if (messageTimer >= 0) {
          text = "";
          // Nothing is drawn when the focused actor is in state 1. Otherwise the game string 884
          // is drawn with its placeholder filled with the current score.
          if (focusActor.state == 1) {
            text = "";
          } else {
            text = fillPlaceholder(new StringBuffer("\\0").append(Game.getString(884)).toString(),
                new StringBuffer().append(score).toString());
          }
          if (text != "") {
            Game.drawText(g, text, Game.imageList[4], 0x78, 106, 3, true, 1);
          }
        }
      }
    }
  }
}
