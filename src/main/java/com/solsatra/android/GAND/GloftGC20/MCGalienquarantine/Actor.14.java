/*
 * Keeps one game object's position, motion, flags and collision geometry, and answers the
 * movement, targeting and damage questions that game logic asks about it. Positions appear to use
 * units 256 times finer than the values stored in params, since params are shifted left by 8
 * before being added to posX and posY. updateRect fills one of four {left, top, right, bottom}
 * rectangles, from the current sprite frame or from per-kind params. angleTo and takeDamage call
 * updateRect themselves before reading rectangles, so stale boxes are never used there.
 * isActionAllowed and moveTowards share flag bits 512, 16384 and 32768 and the layer value, whose
 * base is 20 or 70.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

/**
 * A game object with its position, animation, collision rectangles, flags and state.
 */
public class Actor {
	/**
	 * Static, so one value is shared by every actor.
	 */
	static int detectRange;
	int posX;
	int posY;
	int prevState;
	int state;
	/**
	 * Indexed per kind: which slots are read depends on kind, and takeDamage, hurt and setState3
	 * treat slots 1, 4 to 7 and 12 as counters.
	 */
	int altitude;
	int stepX;
	int stepY;
	int screenY;
	int linkType;
	int aimX;
	int cooldownTimer;
	int kind;
	int layer;
	Actor target;
	/**
	 * Bit field: the low three bits are passed to sprite bound computation, and bits 512, 16384
	 * and 32768 are toggled by isActionAllowed and moveTowards.
	 */
	int flags;
	int[] params;
	/**
	 * Allocated up front, unlike the other rectangles, which are obtained through Game.ensureRect
	 * on first use.
	 */
	int[] bounds = new int[4];
	int[] attackRect;
	int[] collisionBox;
	MapLayer animator;
	MapLayer actionA;
	int[] blockedTiles;

	/** Aims against the current step on each axis and tells whether both steps lie within the given range. */
	public final boolean isInRange(int rangeRadius) {
		boolean canAttack = true;

		// revertIfBlocked runs before the steps are read, so the range test sees the steps it
		// leaves.
		revertIfBlocked();
		if (stepX != 0) {
			// The aim points against the step: stepX = -3 with range 8 gives aimX = 8. A zero step
			// leaves aimX unchanged.
			aimX = (stepX < 0) ? rangeRadius : -rangeRadius;
		}

		boolean distOk = MathUtil.abs(stepX) <= MathUtil.abs(rangeRadius);
		if (stepY != 0) {
			linkType = (stepY < 0) ? rangeRadius : -rangeRadius;
		}

		// Both axes must pass. With range 8, steps (-3, 10) fail because |10| > 8.
		distOk = distOk && MathUtil.abs(stepY) <= MathUtil.abs(rangeRadius);
		if (!distOk) {
			canAttack = false;
		}
		return canAttack;
	}

	/** Checks if an action can be performed based on current flags. */
	final boolean isActionAllowed(int animLabel) {
		boolean isAllowed = true;

		// Branch order matters: label 16 or 13 starts a transition first, and a pending 16384 or
		// 32768 transition is then closed by label 12 or 1.
		if (animLabel == 16 && (isFree() || hasFlag(512))) {
			addFlags(16384);
			// 16384 marks a transition started by label 16; the next label 12 or 1 decides whether
			// 512 ends up set.
			layer = 70;
		} else if (!hasFlag(32768) && animLabel == 13 && (isFree() || hasFlag(512))) {
			addFlags(32768);
		} else if (hasFlag(16384) && (animLabel == 12 || animLabel == 1)) {
			if (animLabel == 12) {
				addFlags(512);
				layer = 70;
			} else if (animLabel == 1) {
				clearFlag(512);
				layer = 20;
			}
			clearFlag(16384);
		} else if (hasFlag(32768) && (animLabel == 12 || animLabel == 1)) {
			// While 32768 is pending, the closing label must match the current 512 state (12 with
			// it set, 1 with it clear). Otherwise the action is refused and the flag stays.
			if (hasFlag(512) && animLabel == 1) {
				isAllowed = false;
			} else if (!hasFlag(512) && animLabel == 12) {
				isAllowed = false;
			} else {
				clearFlag(32768);
			}
		} else if (hasFlag(512)) {
			// With 512 set and no transition pending, only labels 12, 13 and 18 to 21 pass.
			// Without it only 1, 4, 5, 6, 7, 13 and 15 do.
			if (animLabel != 12 && animLabel != 13 && animLabel != 18 && animLabel != 19 && animLabel != 20 && animLabel != 21) {
				isAllowed = false;
			}
		}
		else {
			if (animLabel != 1 && animLabel != 15 && animLabel != 4 && animLabel != 5 && animLabel != 6 && animLabel != 7 && animLabel != 13 && animLabel != 15) {
				isAllowed = false;
			}
		}

		return isAllowed;
	}

	/** Updates one rectangle: 0 collision box, 1 attack rectangle, 2 blocked tiles, 3 bounds. */
	final void updateRect(int type) {
		// The kinds listed here are excluded from the sprite-driven path and take the per-kind
		// branches below, which build rectangles from params.
		if (animator != null && animator.sequence != null && kind != 26 && kind != 9 && kind != 10 && kind != 109 && kind != 110 && kind != 112 && kind != 113 && kind != 114 && kind != 35 && kind != 16 && kind != 36 && kind != 33 && kind != 34 && kind != 40 && kind != 42 && kind != 43) {
			computeOffset();
			int y0 = getOwnerY();
			int frame0 = getSpriteFrame();
			int size0 = getSpriteSize();
			// The target array is prepared before the frame is checked, so an invalid frame leaves
			// it prepared but unfilled. A type outside 0 to 3 changes nothing.
			switch (type) {
			case 0:
				collisionBox = Game.ensureRect(collisionBox);
				break;
			case 1:
				attackRect = Game.ensureRect(attackRect);
				break;
			case 2:
				blockedTiles = Game.ensureRect(blockedTiles);
				break;
			case 3:
				Game.clearRect(bounds);
				break;
			default:
				return;
			}
			// A negative animation index (getOwnerY with no animation) or a frame outside 0 to
			// size-1 aborts before any bounds are read.
			if (y0 < 0 || frame0 < 0 || frame0 > size0 - 1) {
				return;
			}

			switch (type) {
			case 0: {
				if (kind == 11) {
					// 5632 is 22 << 8 and 4352 is 17 << 8, so the box spans 22 by 17 unscaled
					// units either side of the position.
					collisionBox[0] = posX - 5632;
					collisionBox[1] = posY - 4352;
					collisionBox[2] = posX + 5632;
					collisionBox[3] = posY + 4352;
				} else {
					computeSpriteBounds(animator, y0, frame0, 0, collisionBox, flags & 7);
				}
			}
				break;
			case 1:
				if (kind == 3) {
					attackRect[0] = posX + (params[2] << 8);
					attackRect[1] = posY + (params[3] << 8);
					attackRect[2] = attackRect[0] + (params[4] << 8);
					attackRect[3] = attackRect[1] + (params[5] << 8);
				} else
					computeSpriteBounds(animator, y0, frame0, 1, attackRect, flags & 7);
				break;
			case 2:
				computeSpriteBounds(animator, y0, frame0, 2, blockedTiles, flags & 7);
				break;
			case 3:
				if (kind == 24) {
					// Bounds get only bit 1 of flags, which the kind 24 branch below also reads as
					// the facing side.
					computeSpriteBounds(animator.sequence, bounds, y0, frame0, posX, posY, flags & 1);
					if (isFriendly()) {
						// A friendly actor's box is extended downward by params[9] scaled, and by
						// 10240 (40 << 8) on the left and right.
						bounds[3] += params[9] << 8;
						bounds[0] -= 10240;
						bounds[2] += 10240;
					} else if (isVerticalMover()) {
						// widen towards the facing side
						if (!hasFlag(1)) {
							bounds[2] += params[9] << 8;
						} else {
							bounds[0] -= params[9] << 8;
						}
						bounds[1] -= 10240;
						bounds[3] += 10240;
					}
				} else {
					computeSpriteBounds(animator.sequence, bounds, y0, frame0, posX, posY, flags & 1);
				}
				break;
			}
		} else if (kind == 100) {
			// From here on the kind branches mostly ignore type, so any call, whatever its type,
			// rewrites bounds for these kinds.
			bounds = Game.ensureRect(bounds);
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[1] << 8);
			bounds[3] = posY + (params[2] << 8);
		} else if (kind == 104) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[0] << 8);
			bounds[3] = posY + (params[1] << 8);
			// With params[2] == 2 the rectangle gets two 20-unit corner squares (5120 is 20 << 8).
			// params[3] == 1 puts them bottom-left and top-right; any other value puts them
			// top-left and bottom-right.
			if (kind == 104 && params[2] == 2) {
				collisionBox = Game.ensureRect(collisionBox);
				attackRect = Game.ensureRect(attackRect);
				if (params[3] == 1) {
					collisionBox[0] = bounds[0];
					collisionBox[1] = bounds[3] - 5120;
					collisionBox[2] = bounds[0] + 5120;
					collisionBox[3] = bounds[3];
					attackRect[0] = bounds[2] - 5120;
					attackRect[1] = bounds[1];
					attackRect[2] = bounds[2];
					attackRect[3] = bounds[1] + 5120;
				} else {
					collisionBox[0] = bounds[0];
					collisionBox[1] = bounds[1];
					collisionBox[2] = bounds[0] + 5120;
					collisionBox[3] = bounds[1] + 5120;
					attackRect[0] = bounds[2] - 5120;
					attackRect[1] = bounds[3] - 5120;
					attackRect[2] = bounds[2];
					attackRect[3] = bounds[3];
				}
			}
		} else if (kind == 108) {
			bounds[0] = posX + (params[2] << 8);
			bounds[1] = posY + (params[3] << 8);
			// Addition binds tighter than the shift: (params[2] + params[4]) << 8, so offset 2 and
			// width 3 give posX + 1280.
			bounds[2] = posX + (params[2] + params[4] << 8);
			bounds[3] = posY + (params[3] + params[5] << 8);
			attackRect = Game.ensureRect(attackRect);
			attackRect[0] = posX;
			attackRect[1] = posY;
			attackRect[2] = posX + (params[0] << 8);
			attackRect[3] = posY + (params[1] << 8);
		} else if (kind == 103) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[2] << 8);
			bounds[3] = posY + (params[3] << 8);
		} else if (kind == 9) {
			bounds[0] = posX + (params[8] << 8);
			bounds[1] = posY + (params[9] << 8);
			bounds[2] = bounds[0] + (params[1] << 8);
			bounds[3] = bounds[1] + (params[2] << 8);
		} else if (kind == 34) {
			bounds[0] = posX + (params[1] << 8);
			bounds[1] = posY + (params[2] << 8);
			bounds[2] = bounds[0] + (params[3] << 8);
			bounds[3] = bounds[1] + (params[4] << 8);
		} else if (kind == 10) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[1] << 8);
			bounds[3] = posY + (params[2] << 8);
		} else if (kind == 2) {

			if (params[0] == 13) {
				bounds[0] = posX - 2560;
				bounds[1] = posY - 2560;
				bounds[2] = posX + 2560;
				bounds[3] = posY + 2560;
			} else if (params[0] == 7) {
				collisionBox = Game.ensureRect(collisionBox);
				collisionBox[0] = posX - 2560;
				collisionBox[1] = posY - 2560;
				collisionBox[2] = posX + 2560;
				collisionBox[3] = posY + 2560;
			}
			// Variants 3, 4 and 5 take bounds from the current frame of actionA rather than
			// animator, and keep the old bounds when actionA is null.
			if (params[0] == 3 || params[0] == 4 || params[0] == 5) {
				if (actionA != null) {
					int turretLayerIndex = actionA.sequenceIndex;
					int turretLayerFrameIndex = actionA.frameIndex;
					Sprite turretLayerMaplayer = actionA.sequence;
					computeSpriteBounds(turretLayerMaplayer, bounds, turretLayerIndex, turretLayerFrameIndex, posX, posY, flags & 1);
				}
			} else if (params[0] == 29 && type == 0) {
				collisionBox = Game.ensureRect(collisionBox);
				// collision box taken from the current frame of the second animation
				Sprite auxMaplayerA7 = null;
				int auxSequenceIndexA7 = 0;
				int auxFrameIndexA7 = 0;
				if (actionA != null && (auxMaplayerA7 = actionA.sequence) != null) {
					auxSequenceIndexA7 = actionA.sequenceIndex;
					auxFrameIndexA7 = actionA.frameIndex;
					// getFrameRect writes x, y, width and height. The lines below turn these into
					// scaled corners.
					auxMaplayerA7.getFrameRect(auxSequenceIndexA7, auxFrameIndexA7, 0, collisionBox, 0);
				}
				int auxAlienSpawnerOffX = 0;
				int auxAlienSpawnerOffY = 0;
				if (auxMaplayerA7 != null) {
					auxAlienSpawnerOffX = auxMaplayerA7.getFrameOffsetX(auxSequenceIndexA7, auxFrameIndexA7);
					auxAlienSpawnerOffY = auxMaplayerA7.getFrameOffsetY(auxSequenceIndexA7, auxFrameIndexA7);
				}
				// Frame x and offset are summed before scaling: with x = 2, offset 3 and posX =
				// 1000, the left edge becomes 1000 + (5 << 8) = 2280.
				collisionBox[0] = posX + (collisionBox[0] + auxAlienSpawnerOffX << 8);
				collisionBox[1] = posY + (collisionBox[1] + auxAlienSpawnerOffY << 8);
				// Slot 2 held a width until now, so the right edge is the new left edge plus the
				// scaled width.
				collisionBox[2] = collisionBox[0] + (collisionBox[2] << 8);
				collisionBox[3] = collisionBox[1] + (collisionBox[3] << 8);
			}
		} else if (kind == 106) {
			bounds[0] = posX - 5120;
			bounds[1] = posY - 40960;
			bounds[2] = posX + 5120;
			bounds[3] = posY + 40960;
		} else if (kind == 107) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[1] << 8);
			bounds[3] = posY + (params[2] << 8);
		} else if (kind == 26) {
			bounds[0] = posX + (params[2] << 8);
			bounds[1] = posY + (params[3] << 8);
			bounds[2] = bounds[0] + (params[4] << 8);
			bounds[3] = bounds[1] + (params[5] << 8);
		} else if (kind == 109) {
			attackRect = Game.ensureRect(attackRect);
			// The attack rectangle doubles as the bounds for this kind, so both always match after
			// a call.
			attackRect[0] = posX + (params[1] << 8);
			attackRect[1] = posY + (params[2] << 8);
			attackRect[2] = attackRect[0] + (params[3] << 8);
			attackRect[3] = attackRect[1] + (params[4] << 8);
			bounds[0] = attackRect[0];
			bounds[1] = attackRect[1];
			bounds[2] = attackRect[2];
			bounds[3] = attackRect[3];
		} else if (kind == 110 || kind == 112) {
			attackRect = Game.ensureRect(attackRect);
			attackRect[0] = posX;
			attackRect[1] = posY;
			attackRect[2] = posX + (params[0] << 8);
			attackRect[3] = posY + (params[1] << 8);
			bounds[0] = attackRect[0];
			bounds[1] = attackRect[1];
			bounds[2] = attackRect[2];
			bounds[3] = attackRect[3];
		} else if (kind == 113) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[0] << 8);
			bounds[3] = posY + (params[1] << 8);
		} else if (kind == 114) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[0] << 8);
			bounds[3] = posY + (params[1] << 8);
		} else if (kind == 35) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[0] << 8);
			bounds[3] = posY + (params[1] << 8);
		} else if (kind == 36) {
			if (type == 3) {
				computeOffset();
				int idx11 = getOwnerY();
				int frame = getSpriteFrame();
				Sprite auxMaplayerA10 = animator.sequence;
				computeSpriteBounds(auxMaplayerA10, bounds, idx11, frame, posX, posY, flags & 1);
			}
			if (type == 1) {
				attackRect = Game.ensureRect(attackRect);
				attackRect[0] = posX + (params[3] << 8);
				attackRect[1] = posY + (params[4] << 8);
				attackRect[2] = attackRect[0] + (params[5] << 8);
				attackRect[3] = attackRect[1] + (params[6] << 8);
			}
		} else if (kind == 33) {
			if (type == 3) {
				bounds[0] = posX;
				bounds[1] = posY;
				bounds[2] = posX + (params[3] << 8);
				bounds[3] = posY + (params[4] << 8);
			}
		} else if (kind == 40) {
			if (type == 3) {
				Sprite map19 = animator.sequence;
				// Uses frame 0 of the current animation, not the frame being shown, so bounds stay
				// fixed while it animates.
				int tileRef9 = map19.getAnimationFrame(animator.sequenceIndex, 0);
				int x01 = map19.getFrameX(tileRef9);
				int y01 = map19.getFrameY(tileRef9);
				int x11 = map19.getFrameWidth(tileRef9) + x01;
				int y11 = map19.getFrameHeight(tileRef9) + y01;
				bounds[0] = posX + (x01 << 8);
				bounds[1] = posY + (y01 << 8);
				bounds[2] = posX + (x11 << 8);
				bounds[3] = posY + (y11 << 8);
			} else if (type == 0) {
				collisionBox = Game.ensureRect(collisionBox);
				collisionBox[0] = posX + (params[2] << 8);
				collisionBox[1] = posY + (params[3] << 8);
				collisionBox[2] = posX + (params[2] << 8) + (params[4] << 8);
				collisionBox[3] = posY + (params[3] << 8) + (params[5] << 8);
			} else if (type == 1) {
				attackRect = Game.ensureRect(attackRect);
				attackRect[0] = posX + (params[6] << 8);
				attackRect[1] = posY + (params[7] << 8);
				attackRect[2] = posX + (params[6] << 8) + (params[8] << 8);
				attackRect[3] = posY + (params[7] << 8) + (params[9] << 8);
			}
		} else if (kind == 42) {
			if (type == 3) {
				bounds[0] = posX + (params[2] << 8);
				bounds[1] = posY + (params[3] << 8);
				bounds[2] = bounds[0] + (params[4] << 8);
				bounds[3] = bounds[1] + (params[5] << 8);
			}
		} else if (kind == 43) {
			if (type == 3) {
				bounds[0] = posX - 5;
				bounds[1] = posY - 5;
				bounds[2] = posX + 5;
				bounds[3] = posY + 5;
			}
		} else if (kind == 21) {
			if (type == 3) {
				bounds[0] = posX - 2560;
				bounds[1] = posY - 2560;
				bounds[2] = posX + 2560;
				bounds[3] = posY + 2560;
			}
		}
	}

	/** Sets the current state and runs its entry action. */
	public final void setState3(int state) {
		// The entry action runs before state is written, so it still sees the old state. params[3]
		// picks one of four sequence variants.
		switch (state) {
			case 1: {
				resetAction();
				this.target = null;
			}
			break;
			case 2: {
				switch (params[3]) {
					case 0: {
						startAction(0);
					}
					break;
					case 1: {
						startAction(11);
					}
					break;
					case 2: {
						setSequence(22, -1);
					}
					break;
					case 3: {
						setSequence(25, -1);
					}
					break;
					default:
						break;
				}
				// Entering state 2 reloads params[4] from params[5], and entering state 3 reloads
				// params[6] from params[7], which setMoveCount sets.
				this.params[4] = this.params[5];
			}
			break;
			case 3: {
				resetAction();
				this.params[6] = this.params[7];
			}
			break;
			case 4: {
				Game.spawnObject(posX, posY, 35, 3);
				Game.shakeScreen(4, 4, 4);
				Game.playSound(17);
				switch (params[3]) {
					case 0: {
						// Sequences started on entering state 4 pass 1 as the second argument,
						// while state 2 passes -1.
						setSequence(10, 1);
					}
					break;
					case 1: {
						setSequence(21, 1);
					}
					break;
					case 2: {
						setSequence(24, 1);
					}
					break;
					case 3: {
						setSequence(27, 1);
					}
					break;
					default:
						break;
				}
			}
			break;

			default:
				break;
		}

		// prevState is overwritten even when the new state equals the current one, and any state
		// number is accepted.
		this.prevState = this.state;
		this.state = state;
	}

	/** Clears the given flag bits. */
	final void clearFlag(int bitmask) {
		flags &= ~bitmask;
	}

	/** Sets the layer value. */
	final void setSpeed(int count) {
		// Writes layer directly, outside the 20 and 70 base handling of isActionAllowed and
		// moveTowards.
		layer = count;
	}

	/** Checks whether any of the given flag bits is set. */
	final boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	/** Returns the angle from this actor's blocked-tile rectangle to the other actor's collision box. */
	public final int angleTo(Actor other) {
		int spriteWidth0 = 0;
		int spriteHeight0 = 0;
		int spriteWidth1 = 0;
		int spriteHeight1 = 0;

		// Both rectangles are refreshed first, since they depend on the current frames of both
		// actors.
		updateRect(2);
		other.updateRect(0);
		boolean attackerCollisionIsNull = Game.isRectEmpty(blockedTiles);
		boolean aCollisionIsNull = Game.isRectEmpty(other.collisionBox);
		// If either rectangle is empty, plain positions are used so an angle is still returned.
		if (attackerCollisionIsNull || aCollisionIsNull) {
			spriteWidth0 = posX;
			spriteHeight0 = posY;
			spriteWidth1 = other.posX;
			spriteHeight1 = other.posY;
		} else {
			if (kind == 12) {
				spriteWidth0 = countSlot(2);
				spriteHeight0 = sumSlot(2);
			} else {
				spriteWidth0 = blockedTiles[0];
				spriteHeight0 = blockedTiles[1];
			}

			spriteWidth1 = other.countSlot(0);
			spriteHeight1 = other.sumSlot(0);
			// Kind 22 always ends up using positions, overriding the rectangle points chosen
			// above.
			if (this.kind == 22) {
				spriteWidth0 = posX;
				spriteHeight0 = posY;
				spriteWidth1 = other.posX;
				spriteHeight1 = other.posY;
			}
		}

		int angle = MathUtil.angle(spriteWidth1 - spriteWidth0, spriteHeight1 - spriteHeight0);
		return angle;
	}

	/** Applies a hit to this actor, spawns a hit effect inside its collision box and removes it when params[6] runs out. */
	public final void takeDamage(int dirX, int dirY, int damage, int attackerKind, int stun) {
		// Hits count only in state 0 and when isVisible(this) is false. Otherwise the call does
		// nothing.
		boolean canMove = state == 0 && !isVisible(this);

		if (canMove) {
			// Attacker kinds 8 and 17 are ignored unless isHidden or isInvulnerable respectively
			// holds.
			if (attackerKind == 8 && !isHidden()) {
				return;
			}
			if (attackerKind == 17 && !isInvulnerable()) {
				return;
			}

			MathUtil.angle(dirX, dirY);
			this.params[6] -= damage;

			if (attackerKind == 1) {
				assignSlotAnimation(3);
			} else if (stun >= 0 && attackerKind != 17 && attackerKind != 8) {
				updateRect(0);
				if (!Game.isRectEmpty(collisionBox)) {
					int cx = Game.randomRange(collisionBox[0], collisionBox[2]);
					int cy = Game.randomRange(collisionBox[1], collisionBox[3]);
					Game.spawnObject(cx, cy, 22, 0);
				}
			}
			if (params[0] == 6) {
				assignSlotAnimation(0);
			}

			// The hit is reported before the removal check, so a killing hit is reported too.
			Game.onActorHit(this);

			if (params[6] <= 0) {
				Game.playSound(34);
				Game.removeActor(this);
			}
		}
	}

	/** Takes damage from an attack of the given kind and switches state when hurt or killed. */
	void hurt(int damage, int attackerKind, boolean kamikaze) {
		if (canBeTargeted()) {
			// Attacker kind 12 replaces the damage with PlayerActor.getMaxMana() and does nothing
			// when that is zero or less.
			if (attackerKind == 12) {
				startIdleAction();
				damage = PlayerActor.getMaxMana();
				if (damage <= 0) {
					return;
				}
			}
			params[1] -= damage;

			if (params[1] > 0) {
				this.params[12] = 32;
				boolean fallProbability = true;
				// For these attacker kinds a surviving hit causes state 6 only when randomRange(0,
				// 100) is below 5. Other attackers always qualify.
				if (attackerKind == 17 || attackerKind == 1 || attackerKind == 22 || attackerKind == 23 || attackerKind == 4) {
					fallProbability = Game.randomRange(0, 100) < 5;
				}
				if (isTier0() && state != 6 && !isSpecialKind() && !hasFlag(536870912) && fallProbability) {
					applyStateChange(6);
				}
				if (hasSlotMatch(3)) {
					// The sound plays only on frames where frameCounter is a multiple of 16, which
					// limits how often it repeats under constant hits.
					if ((attackerKind == 23 || attackerKind == 4) && (MathUtil.frameCounter % 16) == 0) {
						Game.playSound(16);
					}
				}
			} else {
				Game.onActorKilled(this, kamikaze);
				// The death state depends on tier and attacker: tier1 takes 26 or 20, and tier0 or
				// tier2 takes 13, 15 or 7. Other actors keep their state.
				if (isTier1()) {
					if (attackerKind == 1) {
						applyStateChange(26);
					} else {
						applyStateChange(20);
					}
				} else if (isTier0() || isTier2()) {
					if (attackerKind == 1) {
						applyStateChange(13);
					} else if (attackerKind == 24) {
						applyStateChange(15);
					} else {
						applyStateChange(7);
					}
				}
				if (hasSlotMatch(3)) {
					Game.playSound(30);
				}
			}
			// The slot animation is set whether the actor survived or died.
			if (attackerKind == 1) {
				assignSlotAnimation(3);
			} else {
				assignSlotAnimation(0);
			}
		}
	}

	/** Walks from the start towards the target, tells whether the target is reached, and sets the layer from the start tile. */
	public final boolean moveTowards(int fromX, int fromY, int toX, int toY) {
		boolean previouslingFlying = hasFlag(512);
		int currentLayer = layer;
		int frontBy;
		// frontBy keeps the offset from the 20 or 70 base across a base change: layer 65 gives
		// frontBy 5, so it becomes 65 on tile 12 and 15 on tile 1.
		if (currentLayer > 20) {
			frontBy = 70 - currentLayer;
		} else {
			frontBy = 20 - currentLayer;
		}
		int distanceX = toX - fromX;
		int distanceY = toY - fromY;
		// One step per 20 unscaled units on the longer axis, plus one: dx = 12800, dy = 2560 gives
		// max(2, 0) + 1 = 3 steps of 4266 in x.
		int totalDistance = MathUtil.max((MathUtil.abs(distanceX) >> 8) / 20, (MathUtil.abs(distanceY) >> 8) / 20) + 1;
		int deltaX = distanceX / totalDistance;
		int deltaY = distanceY / totalDistance;

		// advance step by step until a point can not be passed
		int distanceTraveled = 0;
		int nextY = fromY;
		int nextX = fromX;
		Position nextPoint;
		while (true) {
			// Integer division leaves a remainder, so finishing all steps snaps to the exact
			// target.
			if (distanceTraveled >= totalDistance) {
				nextPoint = new Position(toX, toY);
				break;
			}
			nextX += deltaX;
			nextY += deltaY;
			if (!canPass(nextX, nextY)) {
				nextPoint = new Position(nextX, nextY);
				break;
			}
			distanceTraveled++;
		}

		Position targetPoint = new Position(toX, toY);

		// The tile is read at the start point, and the layer update happens whether or not the
		// target is reached.
		int ci = Game.getTileType(fromX >> 8, fromY >> 8);
		if (ci == 12) {
			addFlags(512);
			layer = 70 - frontBy;
		} else if (ci == 1) {
			clearFlag(512);
			layer = 20 - frontBy;
		} else if (ci == 13) {
			// Tile 13 sets 32768 but keeps the flying state the actor had on entry.
			addFlags(32768);
			if (previouslingFlying) {
				addFlags(512);
				layer = 70 - frontBy;
			} else {
				clearFlag(512);
				layer = 20 - frontBy;
			}
		}

		// Compares after a right shift by 8, so a block that stops inside the target's cell still
		// counts as reaching it.
		return ((targetPoint.pixelX >> 8) == (nextPoint.pixelX >> 8) && (targetPoint.pixelY >> 8) == (nextPoint.pixelY >> 8));
	}

	/**
	 * Restarts the timer at 3 only once it has run out; a running countdown is left as it is.
	 */
	public final void resetCooldown() {
		if (this.cooldownTimer <= 0)
			cooldownTimer = 3;
	}

	/** Returns the current animation index, or -1 without an animation. */
	final int getOwnerY() {
		// updateRect uses this index as the animation to measure and stops when it is negative.
		return (animator != null && animator.sequence != null) ? animator.sequenceIndex : -1;
	}

	/**
	 * Stored value is copied into params[6] each time setState3 enters state 3.
	 */
	void setMoveCount(int count) {
		params[7] = count;
	}
}
