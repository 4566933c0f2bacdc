/*
 * Actor holds one game object's position, velocity, bounds, action state and linked child actors,
 * plus static state shared by all actors, such as the player reference and reusable scratch
 * buffers. The shown methods handle several jobs. handleCollision links the player to an edge it
 * lands on or grabs and keeps or drops that link on later frames. notifyTarget passes a trigger on
 * to another actor. resetPhysics snaps an actor onto the 20-pixel grid. handleInput runs a state
 * machine that catches GameWorld.currentLevel, pulls it in, aims it and launches it. After each
 * GameWorld.segmentsIntersect call, the crossing point is read back from GameWorld.scrollX and
 * GameWorld.scrollY.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, StateMachineTable {
    /**
     * The one player actor, shared by every instance; handleCollision, isBusy, isFriendly and
     * canInteract all read it directly.
     */
    static Actor player;
    Actor target;
    SoundEngine sprite;
    int prevX;
    int prevY;
    int[] stats;
    /**
     * Link slots to other actors, indexed through getPackedByte(kind, n). handleCollision uses
     * offset 4 on an edge and offset 3 on the player, and handleInput fills slots 0 to 7 with
     * spawned children.
     */
    Actor[] children = null;
    int[] stats2 = null;
    /**
     * Rectangle read as [left, top, right, bottom]; index 3 is treated as the feet line in
     * collision probes.
     */
    int[] bounds;
    /**
     * Compared as a whole value against multiples of 65536 (65536, 131072, 196608 and others)
     * rather than tested bit by bit.
     */
    int flags2;
    int action;
    public int stateTimer;
    int frameIndex;
    int posX2;
    int posY2;
    int nextState;
    int index;
    int velY;
    int velX;
    int velY2;
    private int offsetX;
    int kind;
    private int offsetY;
    private static int level = 7;
    private static int cameraX;
    private static int cameraY;
    private static int frameLimit = 13;
    private static boolean actionReady;
    private static int nextId = 0;
    /**
     * Must be true for handleInput to advance from action 1 and to pick a launch direction in
     * action 5.
     */
    private static boolean fireHeld2;
    private static int tick;
    /**
     * Shared result buffer returned by computeAnchor, so each call overwrites the previous result.
     */
    private static int[] scratch = new int[4];
    private static int[] scratchBox = new int[4];
    private static int fixedOne = 2048;
    private static int attackPower;
    private static boolean bumped;
    /**
     * Reused grab-test rectangle filled by handleCollision before each containsPoint check.
     */
    private static int[] rectBuf;
    /**
     * The chosen launch direction, kept from action 5 to action 7; the mask is one bit of
     * stats2[10] and the value is passed to scaledVector. Both are set to -1 when handleInput runs
     * with mode -1 or -2.
     */
    private static int dirMask;
    private static int dirValue;

    // Links the player to this edge when it lands on or grabs it, and unlinks it when it leaves.
    private void handleCollision(int boundX1, int boundY1, int boundX2, int boundY2, int edgeType) {
        // Order the edge ends so that leftX is not greater than rightX
        int leftX;
        int leftY;
        int rightX;
        int rightY;
        if(boundX1 > boundX2) {
          rightX = boundX1;
          leftX = boundX2;
          leftY = boundY2;
          rightY = boundY1;
        } else {
          rightX = boundX2;
          leftX = boundX1;
          leftY = boundY1;
          rightY = boundY2;
        }
        // The rest of the method depends on this: if the edge's slot does not hold the player, the
        // capture path runs; otherwise the existing link is kept or dropped.
        boolean attached = children[getPackedByte(kind, 4) + 0] == player;
        int playerAction = player.action;
        if(!attached) {
          int baseY = player.posY2;
          // offsetY is in 1/256 pixel units, so >> 8 gives pixels. The probe runs from the current
          // Y back along the offset and is stretched 2 pixels past each end. Example: posY2 100
          // and offsetY 1280 give topY 95, so fromY is 102 and toY is 93.
          int topY = player.posY2 - (player.offsetY >> 8);
          int fromY;
          int toY;
          if(topY > baseY) {
            fromY = baseY - 2;
            toY = topY + 2;
          } else {
            fromY = baseY + 2;
            toY = topY - 2;
          }

          // The probe runs on a slant from the current position back along the offset in both
          // axes, so an edge crossed between frames is still found.
          boolean crossed = GameWorld.segmentsIntersect(leftX, leftY, rightX, rightY, player.posX2, fromY, player.posX2 - (player.offsetX >> 8), toY) != 0;
          crossed = !isExpiredState(playerAction) && crossed;
          // Only edge types in these ranges (up to 56, 455 to 568, or 967 and above) can be landed
          // on or grabbed; any other type never links through this path.
          boolean landed = edgeType <= 56 || edgeType >= 967 || edgeType >= 455 && edgeType <= 568;

          landed &= crossed;
          boolean grabbed = false;
          if(!landed) {
            // The band is the player's box widened by 10 on each side, with both its top and its
            // bottom raised by 20, so only edge ends near that height count as grabbable.
            rectBuf[0] = player.bounds[0] - 10;
            rectBuf[1] = player.bounds[1] - 20;
            rectBuf[2] = player.bounds[2] + 10;
            rectBuf[3] = player.bounds[3] - 20;
            // A player facing right tests the edge's right end, and only while moving horizontally
            // or in an expired state; a player for which isBusy2 holds tests the left end.
            if((player.offsetX != 0 || isExpiredState(playerAction)) && player.isFacingRight() && containsPoint(rightX, rightY, rectBuf) || player.isBusy2() && containsPoint(leftX, leftY, rectBuf)) {
              grabbed = edgeType <= 56 || edgeType >= 967 || edgeType >= 455 && edgeType <= 568;
            }
          }

          if(landed) {
            // The link is made on both sides: the edge's slot points at the player and the
            // player's slot points at this edge.
            children[getPackedByte(kind, 4) + 0] = player;
            player.children[getPackedByte(player.kind, 3) + 0] = this;
            // With vertical velocity still set, hitTest is called with variant 5 from action 203
            // and variant 0 otherwise.
            if(player.velY2 != 0) {
              if(player.action == 203) {
                player.hitTest(65536, 5);
              } else {
                player.hitTest(65536, 0);
              }
            }

            // The crossing point left by the slanted probe becomes the player's new position.
            player.setTarget(GameWorld.scrollX, GameWorld.scrollY);
          } else if(grabbed) {
            children[getPackedByte(kind, 4) + 0] = player;
            player.children[getPackedByte(player.kind, 3) + 0] = this;
            // The player is placed one pixel inside the grabbed end of the edge, the left end for
            // isBusy2 and the right end otherwise.
            player.setAnchorX(player.isBusy2()?Math.min(leftX, rightX) + 1:Math.max(leftX, rightX) - 1);
            player.scrollTo(bounds[1] + 1, player.bounds[3]);
            // A vertical probe 30 pixels above and below the player's position decides whether to
            // also snap onto the crossing point it finds.
            boolean nearCenter = GameWorld.segmentsIntersect(leftX, leftY, rightX, rightY, player.posX2, player.posY2 - 30, player.posX2, player.posY2 + 30) != 0;
            if(nearCenter) {
              player.setTarget(GameWorld.scrollX, GameWorld.scrollY);
            }

            player.halt();
            player.hitTest(65536, 6);
          }
        } else {
          boolean touching;
          // 256 is one pixel in offset units. A purely horizontal move of more than a pixel is
          // turned into a step along the edge's slope from the previous position, so the player
          // follows slanted edges.
          if(Math.abs(player.offsetX) > 256 && player.offsetY == 0) {
            int direction = computeDistance(leftX, leftY, rightX, rightY);
            int[] step = computeDirection(player.offsetX, direction);
            player.setTarget(player.prevX + (step[0] >> 8), (step[1] >> 8) + player.prevY);
            // The player counts as still on the edge if the edge crosses the feet line of its
            // bounds or a vertical probe 5 pixels above and below its position.
            touching = GameWorld.segmentsIntersect(leftX, leftY, rightX, rightY, player.bounds[0], player.bounds[3], player.bounds[2], player.bounds[3]) != 0;
            if(!touching) {
              touching = GameWorld.segmentsIntersect(leftX, leftY, rightX, rightY, player.posX2, player.posY2 - 5, player.posX2, player.posY2 + 5) != 0;
            }
          } else {
            touching = GameWorld.segmentsIntersect(leftX, leftY, rightX, rightY, player.bounds[0], player.bounds[3], player.bounds[2], player.bounds[3]) != 0;
            if(!touching) {
              touching = GameWorld.segmentsIntersect(leftX, leftY, rightX, rightY, player.posX2, player.posY2 - 5, player.posX2, player.posY2 + 5) != 0;
            }
          }

          if(touching) {
            // The player's side of the link is restored only when its slot is empty, and a landing
            // impact is applied only while velY2 is positive.
            if(player.getLeftNeighbor() == null) {
              player.children[getPackedByte(player.kind, 3) + 0] = this;
              children[getPackedByte(kind, 4) + 0] = this;
              if(player.velY2 > 0) {
                player.hitTest(65536, 0);
              }
            }

            // GameWorld.scrollX and GameWorld.scrollY hold the crossing from the last probe that
            // hit, since the second probe runs only when the first one misses.
            if(!isExpiredState(playerAction) && player.action != 6) {
              player.setTarget(GameWorld.scrollX, GameWorld.scrollY);
            }
          } else {
            // The player's slot is cleared only if it still points at this edge, so a link the
            // player has already made to another edge is kept.
            children[getPackedByte(kind, 4) + 0] = null;
            if(player.getLeftNeighbor() == this) {
              player.children[getPackedByte(player.kind, 3) + 0] = null;
            }
          }
        }

    }

    /**
     * Nothing happens for targetSkill of zero or less. Otherwise an actor with that sub-type gets
     * useSkill. Failing that, an actor of that type is looked up: kind 2 runs command 1004, and
     * kind 3 with flags2 bit 1 gets flag 32 through addFlags if already set or addFlag if not. Any
     * other kind shows the screen at that key's index. No match at all does nothing.
     */
    private static void notifyTarget(Actor instigator, int targetSkill) {
        if(targetSkill > 0) {
          Actor subTarget = findActorBySubType(targetSkill);
          if(subTarget != null) {
            subTarget.useSkill(instigator);
          } else {
            Actor found = findByType(targetSkill, false);
            if(found != null) {
              if(found.kind == 2) {
                found.runCommand(1004, 0, 0, 0, instigator);
              } else if(found.kind == 3 && found.hasFlag2(1)) {
                if(found.hasFlag(32)) {
                  found.addFlags(32);
                } else {
                  found.addFlag(32);
                }
              } else {
                GameWorld.showScreen(GameWorld.indexOfKey(targetSkill));
              }
            }
          }
        }

    }

    private void applyMove(boolean x, boolean y) {
        boolean b = false;
        slideAlongBounds(b, y, bounds, b);
    }

    private void fillBounds(int[] rect, int value) {
        this.fillRect(rect, -86065491, value);
    }

    /**
     * Inclusive, and works with the ends in either order; for example inRange(5, 8, 3) and
     * inRange(5, 3, 8) are both true.
     */
    private static boolean inRange(int value, int from, int to) {
        boolean inRange = value >= from && value <= to || value >= to && value <= from;
        return inRange;
    }

    /**
     * True when the target has isBusy2 and its center is at or left of this actor's center, or
     * when it faces right and its center is at or right of this actor's center.
     */
    private boolean isFacing(Actor target) {
        boolean facing;
        if((!target.isBusy2() || target.getCenterX() > this.getCenterX()) && (!target.isFacingRight() || target.getCenterX() < this.getCenterX())) {
          facing = false;
        } else {
          facing = true;
        }

        return facing;
    }

    // Intersects the segment (x1,y1)-(x2,y2) with the part of rect picked by mode;
    // returns the crossing point, or null for an unknown mode.
    private static int[] computeAnchor(int mode, int x1, int y1, int x2, int y2, int[] rect) {
        // The result aliases the static scratch array, so callers must copy it before calling
        // computeAnchor again.
        int[] res = scratch;
        // Modes 12 and 13 cut the rectangle's two diagonals. Modes 14 to 17 cut lines that slope
        // by 10 pixels within the bottom 20 pixels of the rectangle.
        if(mode == 16) {
          GameWorld.segmentsIntersect(x1, y1, x2, y2, rect[0], rect[3], rect[2], rect[3] - 10);
          res[0] = GameWorld.scrollX;
          res[1] = GameWorld.scrollY;
        } else if(mode == 17) {
          GameWorld.segmentsIntersect(x1, y1, x2, y2, rect[0], rect[3] - 10, rect[2], rect[3] - 20);
          res[0] = GameWorld.scrollX;
          res[1] = GameWorld.scrollY;
        } else if(mode == 14) {
          GameWorld.segmentsIntersect(x1, y1, x2, y2, rect[0], rect[3] - 20, rect[2], rect[3] - 10);
          res[0] = GameWorld.scrollX;
          res[1] = GameWorld.scrollY;
        } else if(mode == 15) {
          GameWorld.segmentsIntersect(x1, y1, x2, y2, rect[0], rect[3] - 10, rect[2], rect[3]);
          res[0] = GameWorld.scrollX;
          res[1] = GameWorld.scrollY;
        } else if(mode == 12) {
          GameWorld.segmentsIntersect(x1, y1, x2, y2, rect[0], rect[1], rect[2], rect[3]);
          res[0] = GameWorld.scrollX;
          res[1] = GameWorld.scrollY;
        } else if(mode == 13) {
          GameWorld.segmentsIntersect(x1, y1, x2, y2, rect[0], rect[3], rect[2], rect[1]);
          res[0] = GameWorld.scrollX;
          res[1] = GameWorld.scrollY;
        } else {
          res = null;
        }

        return res;
    }

    private static boolean isBusy() {
        // Only the exact value counts; any other flags2 value, including one with extra bits,
        // gives false.
        boolean isCountdown = Actor.player.flags2 == 458752;
        return isCountdown;
    }

    /**
     * Actors that are not friendly are always selectable. Friendly ones are not selectable in
     * actions 114 and 115, and additionally in 1004 for kind 71 or in 122 for other kinds.
     */
    private boolean isSelectable() {
        boolean selectable = true;
        if(this.isFriendly()) {
          if(this.kind == 71) {
            if(this.action == 1004 || this.action == 114 || this.action == 115) {
              selectable = false;
            }
          } else if(this.action == 114 || this.action == 115 || this.action == 122) {
            selectable = false;
          }
        }

        return selectable;
    }

    private boolean isFriendly() {
        boolean friendly;
        // Friendliness comes from a fixed list of kinds. Kind 24 is friendly only while the
        // player's flags2 equals 851968.
        if(this.kind != 11 && this.kind != 26 && this.kind != 27 && this.kind != 29 && this.kind != 30 && this.kind != 35 && this.kind != 31 && this.kind != 36 && this.kind != 37 && this.kind != 43 && this.kind != 55 && this.kind != 45 && this.kind != 54 && this.kind != 56 && this.kind != 59 && this.kind != 65 && this.kind != 71 && this.kind != 65 && this.kind != 63 && this.kind != 80 && this.kind != 78 && (this.kind != 24 || Actor.player.flags2 != 851968)) {
          friendly = false;
        } else {
          friendly = true;
        }

        return friendly;
    }

    /**
     * Kind 68 needs the player to have flags2 bit 8 and not be linked to it already. Kind 83 with
     * either flags2 bit set needs action 1. Kind 55 needs the player's flags2 to be 65536. Every
     * other kind depends on attribute 2.
     */
    private boolean canInteract() {
        boolean interactable = true;
        if(this.kind == 68) {
          if(!Actor.player.hasFlag2(8) || this == Actor.player.getLeftNeighbor()) {
            interactable = false;
          }
        } else if(this.kind == 83 && (this.hasFlag2(1) || this.hasFlag2(Integer.MIN_VALUE))) {
          if(this.action != 1) {
            interactable = false;
          }
        } else if(this.kind == 55) {
          if(Actor.player.flags2 != 65536) {
            interactable = false;
          }
        } else {
          interactable = this.hasAttribute(2);
        }

        return interactable;
    }

    private int getFrameValue() {
        // The stats index depends on the kind, found through getDistance(kind, 12).
        int frame = this.stats[getDistance(kind, 12) + 0];
        return frame;
    }

    /**
     * Moves against the facing direction; for example nudgeX(3) moves an actor facing right 3
     * pixels left.
     */
    private void nudgeX(int value) {
        if(this.isFacingRight()) {
          this.moveBy(-value, 0);
        } else {
          this.moveBy(value, 0);
        }

    }

    // Snaps the actor to the 20-pixel grid when its bounds stick partly into free cells.
    private void resetPhysics() {
        this.computeBounds();
        // Each flag is true when both corners of a bounds column or row report 20 from
        // getColumnOffset: free0 is the left column, free1 the right column, ceiling the top row
        // and grounded the bottom row.
        boolean free0 = this.getColumnOffset(this.bounds[0], this.bounds[1]) == 20 && this.getColumnOffset(this.bounds[0], this.bounds[3]) == 20;
        boolean free1 = this.getColumnOffset(this.bounds[2], this.bounds[1]) == 20 && this.getColumnOffset(this.bounds[2], this.bounds[3]) == 20;
        boolean ceiling = this.getColumnOffset(this.bounds[0], this.bounds[1]) == 20 && this.getColumnOffset(this.bounds[2], this.bounds[1]) == 20;
        boolean grounded = this.getColumnOffset(this.bounds[0], this.bounds[3]) == 20 && this.getColumnOffset(this.bounds[2], this.bounds[3]) == 20;
        // In a level whose levelFlags entry is 2, the value checked is 1 instead of 20.
        if(GameWorld.levelFlags[GameWorld.saveSlot] == 2) {
          free0 = this.getColumnOffset(this.bounds[0], this.bounds[1]) == 1 && this.getColumnOffset(this.bounds[0], this.bounds[3]) == 1;
          free1 = this.getColumnOffset(this.bounds[2], this.bounds[1]) == 1 && this.getColumnOffset(this.bounds[2], this.bounds[3]) == 1;
          ceiling = this.getColumnOffset(this.bounds[0], this.bounds[1]) == 1 && this.getColumnOffset(this.bounds[2], this.bounds[1]) == 1;
          grounded = this.getColumnOffset(this.bounds[0], this.bounds[3]) == 1 && this.getColumnOffset(this.bounds[2], this.bounds[3]) == 1;
        }

        if(free0 && !free1) {
          this.setAnchorX(this.posX2 / 20 * 20 + 20);
        } else if(!free0 && free1) {
          this.setAnchorX(this.posX2 / 20 * 20);
        } else if(ceiling && !grounded) {
          // A vertical snap is tried only when no horizontal snap applied. It marks flags2 with
          // 1048576 and moves down to the next row, so posY2 95 becomes 100.
          this.addFlags2(1048576);
          this.setAnchorY(this.posY2 / 20 * 20 + 20);
        }

    }

    /**
     * mode selects the job: -1 and -2 reset state, 2 sets up on entering an action, 0 runs one
     * frame of the catch-and-launch machine, and 1 answers a query. The result is always true
     * except for mode 1 with keys 1, which reports the target's flags2 bit 1.
     */
    private boolean handleInput(int mode, int keys) {
        // Every step acts on GameWorld.currentLevel, the actor that is caught and launched.
        Actor target = GameWorld.currentLevel;
        int[] selfBox = scratchBox;
        // The box is offset by stats2[8] and stats2[9] and sized by stats2[6] and stats2[7]; for
        // example posX2 100, an offset of -10 and a width of 20 give a span from 90 to 110.
        selfBox[0] = this.stats2[8] + this.posX2;
        selfBox[1] = this.stats2[9] + this.posY2;
        selfBox[2] = this.stats2[8] + this.stats2[6] + this.posX2;
        selfBox[3] = this.stats2[9] + this.stats2[7] + this.posY2;
        initPool(selfBox);
        boolean handled;
        if(mode == 1) {
          switch(keys) {
          case 1:
            handled = target.hasFlag2(1);
            break;
          default:
            switch(this.action) {
            case 1:
              // Releasing child slots 0 and 1 only from action 1 undoes the links that action 1
              // keeps updating each frame.
              attach(0, null);
              attach(1, null);
              break;
            default:
              break;
            }
            handled = true;
          }
        } else {
          if(mode == -1 || mode == -2) {
            if(mode == -2) {
              // Only mode -2 snaps to the grid before the reset.
              this.resetPhysics();
            }

            this.setAction(0);
            dirValue = dirMask = -1;
            // stats2[11] names the type of an actor to follow; when one is found, flag 32768 is
            // set, and a positive value also enables moveTowardTarget in mode 0.
            this.children[getPackedByte(this.kind, 5) + 0] = findByType(this.stats2[11], false);
            if(this.children[getPackedByte(this.kind, 5) + 0] != null) {
              this.addFlag(32768);
            }
          } else if(mode == 2) {
            if(this.sprite.sequenceId <= 1) {
              // Animations 0 and 1 are used while the current sequence is 0 or 1, and 2 and 3
              // otherwise; the odd one is chosen in action 5.
              this.setAnim(this.action == 5?1:0);
            } else {
              this.setAnim(this.action == 5?3:2);
            }

            switch(this.action) {
            case 1:
              this.createOwned(this.posX2, this.posY2 - 40, 14, 0);
              this.createProjectile(this.posX2, this.posY2, 5, 8, 1);
              break;
            case 2:
              this.canProceed();
              // If the target refuses hitTest(196608, 300), the machine falls back to action 0.
              if(target.hitTest(196608, 300)) {
                this.chooseAnimation();
                target.sendNotify(target.sprite.sequenceId, 196608, 301);
                GameWorld.playSound(25);
              } else {
                this.setAction(0);
              }
              break;
            case 4:
              this.canProceed();
              bumped = true;
              target.halt();
              break;
            case 5: {
              if(!this.hasFlag2(1)) {
                int bit = 1;

                // One child is spawned for each set bit of stats2[10], with bit 1 << slot going
                // into that slot with type slot + 27; for example 5 fills slots 0 and 2.
                for(int slot = 0; slot < 8; ++slot) {
                  if((this.stats2[10] & bit) != 0) {
                    Actor child = this.createActor(-5, this.posX2, this.posY2, slot + 27, 0, GameWorld.sprites[12]);
                    child.nextState = 400;
                    this.children[slot] = child;
                  }

                  bit <<= 1;
                }
              }

              if(this.hasFlag2(1048576)) {
                target.setAnim(102);
              } else {
                target.setAnim(103);
              }

              int[] box = target.scaleBounds(selfBox, 0);
              // + binds tighter than >>, so this is the midpoint; for example 40 and 60 give 50.
              int midX = box[0] + box[2] >> 1;
              int midY = box[3] + box[1] >> 1;
              // Shifts the target so the center of its scaled box lines up with this actor's
              // center.
              target.shiftX(this.getCenterX(), midX);
              target.scrollTo(this.getCenterY(), midY);
              GameWorld.currentScreen2.trackTarget(target, 0);
              break;
            }
            default:
              break;
            }
          } else if(mode == 0) {
            int dirBits = this.stats2[10];
            boolean overlapping = this.intersects(selfBox, target.bounds);
            boolean facing = this.isFacing(target);
            // The target can be caught in state 65536, except in actions 20, 21 and 33, or in
            // states 131072 or 524288.
            boolean grabbable = target.flags2 == 65536 && target.action != 21 && target.action != 33 && target.action != 20 || target.flags2 == 131072 || target.flags2 == 524288;
            if(this.stats2[11] > 0) {
              if(this.hasFlag2(8) && this.action != 5) {
                this.halt();
              } else {
                this.moveTowardTarget(true);
              }
            }

            switch(this.action) {
            case 0:
              // The facing test is skipped when the target's flags2 is 65536.
              if(grabbable && overlapping && (facing || target.flags2 == 65536)) {
                this.setAction(1);
              } else if(target.action == 304) {
                int[] box = target.scaleBounds(selfBox, 0);
                if(this.intersects(this.bounds, target.bounds)) {
                  int dx = this.getCenterX() - (box[0] + box[2]) / 2;
                  int dy = this.getCenterY() - (box[3] + box[1]) / 2;
                  // A target in action 304 that overlaps this actor and lies within getRandomDelta
                  // 45 of the grab center is caught at once, jumping straight to action 5.
                  if(this.getRandomDelta(dx, dy) <= 45) {
                    // The target's flag bit 1 is set from its velX sign, through addFlags when
                    // velX is positive and addFlag otherwise.
                    if(target.velX > 0) {
                      target.addFlags(1);
                    } else {
                      target.addFlag(1);
                    }

                    this.setAction(5);
                    target.hitTest(196608, 302);
                    target.followTarget(this);
                    target.computeBounds();
                    int[] grabBox = target.scaleBounds(selfBox, 0);
                    if(this.hasFlag2(1048576)) {
                      target.setAnim(102);
                    } else {
                      target.setAnim(103);
                    }

                    int midX = grabBox[0] + grabBox[2] >> 1;
                    int midY = grabBox[3] + grabBox[1] >> 1;
                    target.shiftX(this.getCenterX(), midX);
                    target.scrollTo(this.getCenterY(), midY);
                  }
                }
              }
              break;
            case 1: {
              // Child 0 is held 40 pixels above this actor and child 1 at its position; child 1
              // switches to animation 9 once its animation reaches the last frame.
              Actor link = this.getLinkedTarget(0);
              link.setTarget(this.posX2, this.posY2 - 40);
              if(link != null) {
                link.startMove();
              }

              link = this.getLinkedTarget(1);
              link.setTarget(this.posX2, this.posY2);
              if(link != null) {
                link.startMove();
                if(link.sprite.frameIndex == link.sprite.getFrameCount() - 1) {
                  link.setAnim(9);
                }
              }

              // Overlap and facing are needed to stay in action 1, and fireHeld2 then advances to
              // action 2; a target that was not facing this actor is first turned by followTarget.
              if(overlapping && (facing || target.flags2 == 65536)) {
                if(fireHeld2) {
                  if(!facing) {
                    target.followTarget(this);
                  }

                  this.setAction(2);
                }
              } else {
                this.setAction(0);
              }
              break;
            }
            case 2:
              // Action 2 lasts while the target keeps state 196608 and moves on to action 4 once
              // the target's animation finishes.
              if(target.flags2 == 196608) {
                this.canProceed();
                if(target.sprite.isFinished()) {
                  this.setAction(4);
                  target.sendNotify(99, 196608, 301);
                }
              } else {
                this.setAction(0);
              }
              break;
            case 4:
              if(this.canProceed()) {
                if(target.sprite.sequenceId == 99 && target.sprite.isFinished()) {
                  target.setAction(301);
                  target.setAnim(101);
                }

                bumped = true;
                int[] box = target.scaleBounds(selfBox, 0);
                int midX = box[0] + box[2] >> 1;
                int midY = box[3] + box[1] >> 1;
                int fromX = this.getCenterX() << 8;
                int fromY = this.getCenterY() << 8;
                // Coordinates are shifted into 1/256 units. The speed grows with stateTimer; for
                // example a stateTimer of 2 gives a speed of 4096 and a smoothing of 2048 + 512 +
                // 1, which is 2561.
                int speed = this.stateTimer * 512 + 3072;
                int smoothing = (Math.abs(speed) >> 1) + (Math.abs(speed) >> 3) + 1;
                // Action 5 starts only once moveTowards reports that the target has reached this
                // actor's center.
                if(target.moveTowards(fromX, fromY, speed, smoothing, true, true, midX << 8, midY << 8)) {
                  target.hitTest(196608, 302);
                  this.setAction(5);
                }
              }
              break;
            case 5:
              // Action 5 lasts while the target is in action 302 or 305.
              if(target.action == 302 || target.action == 305) {
                if(this.stats2[11] > 0) {
                  int[] box = target.scaleBounds(selfBox, 0);
                  int midX = box[0] + box[2] >> 1;
                  int midY = box[3] + box[1] >> 1;
                  target.shiftX(this.getCenterX(), midX);
                  target.scrollTo(this.getCenterY(), midY);
                }

                int bit = 1;
                if(!this.hasFlag2(1)) {
                  for(int slot = 0; slot < 8; ++slot) {
                    if((this.stats2[10] & bit) != 0 && this.children[slot] != null) {
                      this.children[slot].startMove();
                    }

                    bit <<= 1;
                  }
                }

                // Pick the launch direction from the first enabled direction bit
                boolean aiming = true;
                // Each enabled bit checked with fireHeld2 gives a fixed dirValue, and bit 16 is
                // never checked. actionReady comes before bits 32, 64 and 128 and releases the
                // target, ending this frame's update through break.
                if((dirBits & 1) != 0 && fireHeld2) {
                  dirValue = GameWorld.halfLimit;
                  dirMask = 1;
                } else if((dirBits & 2) != 0 && fireHeld2) {
                  dirValue = 128;
                  dirMask = 2;
                } else if((dirBits & 4) != 0 && fireHeld2) {
                  dirValue = 0;
                  dirMask = 4;
                } else if((dirBits & 8) != 0 && fireHeld2) {
                  dirValue = 896;
                  dirMask = 8;
                } else if(actionReady) {
                  this.setAction(0);
                  target.hitTest(131072, 204);
                  target.applyGravity(true);
                  break;
                } else if((dirBits & 32) != 0 && fireHeld2) {
                  dirValue = 640;
                  dirMask = 32;
                } else if((dirBits & 64) != 0 && fireHeld2) {
                  dirValue = 512;
                  dirMask = 64;
                } else if((dirBits & 128) != 0 && fireHeld2) {
                  dirValue = 384;
                  dirMask = 128;
                } else {
                  aiming = false;
                }

                if(aiming) {
                  // Aiming puts this actor in action 6 and the target in action 303, centered
                  // vertically on the grab box.
                  int[] box = target.scaleBounds(selfBox, 0);
                  int midY = box[3] + box[1] >> 1;
                  this.setAction(6);
                  target.setAction(303);
                  target.setAnchorX(target.getCenterX());
                  target.changeAction(99, 304);
                  target.setAnchorY(midY + target.posY2 - target.getCenterY());
                  this.canProceed();
                }
              } else {
                this.setAction(0);
              }
              break;
            case 6:
              this.canProceed();
              bumped = true;
              if(target.sprite.isFinished()) {
                // The launch happens only after the target's animation finishes: the target gets a
                // position from scaledVector(8192, dirValue), then is moved back by the x part of
                // scaledVector(-512, dirValue).
                int[] scaled = scaledVector(8192, dirValue);
                target.setPosition2(scaled[0], scaled[1]);
                int[] back = scaledVector(-512, dirValue);
                target.moveBy(back[0], 0);
                target.setAnim(101);
                target.hitTest(196608, 304);
                target.moveBy(target.index, target.velY + 768);
                this.setAction(7);
                GameWorld.playSound(17);
                if(target.velX < 0) {
                  target.addFlag(1);
                } else if(target.velX > 0) {
                  target.addFlags(1);
                }

                this.addFlag(32768);
              }
              break;
            case 7:
              // Action 7 lasts while the target keeps state 196608 and action 304. Leaving it
              // returns to action 0, calling addFlags(32768) when no actor to follow is set.
              if(target.flags2 == 196608 && target.action == 304) {
                if(this.canProceed() && player.sprite.sequenceId != 100) {
                  target = GameWorld.currentLevel;
                  // For each launch bit, once the target's velocity no longer matches that
                  // direction, it is moved by 768 and released with hitTest(131072, 204).
                  if((dirMask & 1) != 0 && target.velY2 >= 0) {
                    target.moveBy(0, 768);
                    target.hitTest(131072, 204);
                  }

                  if((dirMask & 2) != 0 && target.velX <= 0) {
                    target.velX = 0;
                    target.moveBy(0, 768);
                    target.hitTest(131072, 204);
                  }

                  if((dirMask & 4) != 0 && target.velX <= 0) {
                    target.velX = 0;
                    target.moveBy(0, 768);
                    target.hitTest(131072, 204);
                  }

                  if((dirMask & 64) != 0 && target.velX >= 0) {
                    target.velX = 0;
                    target.moveBy(0, 768);
                    target.hitTest(131072, 204);
                  }

                  if((dirMask & 128) != 0 && target.velX >= 0) {
                    target.velX = 0;
                    target.moveBy(0, 768);
                    target.hitTest(131072, 204);
                  }

                  // The target is halted and the frame ends if it hits an edge while moving on
                  // both axes.
                  if(target.checkEdgeCollision() && target.velX != 0 && target.velY2 != 0) {
                    target.halt();
                    break;
                  }

                  // The probe point is 41 pixels below the target's feet line; if isHighTier holds
                  // there, the target is notified with sequence 100.
                  int probeY = target.bounds[3] + 1 + 40;
                  if(this.isHighTier(target.posX2, probeY)) {
                    target.sendNotify(100, 65536, 0);
                  }
                }
              } else {
                this.setAction(0);
                if(this.stats2[11] <= 0) {
                  this.addFlags(32768);
                }
              }
              break;
            default:
              break;
            }
          }

          handled = true;
        }

        return handled;
    }
}
