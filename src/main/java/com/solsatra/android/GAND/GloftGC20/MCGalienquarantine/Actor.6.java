/*
 * Actor holds the per-object state that the game's scene objects share: a kind code, a drawing
 * layer, a state number, a fixed-point position with 8 fractional bits, a behaviour-specific vars
 * array and a bounds rectangle. Its methods implement several object behaviours that are driven
 * once per frame. These are a beam emitter that traces its reach, damages what it crosses and
 * draws itself, a two-phase charge/stun timer, zones that set camera limits or scroll locks,
 * trigger zones that route the player or a carried object, and proximity tests. Most methods read
 * and write shared globals on Game and PlayerActor, so the order in which objects update affects
 * who owns the camera or scroll lock.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

class Actor {
	/**
	 * Type code that other actors are tested against, e.g. 1, 7, 14, 15, 100 and 104 in the
	 * interaction and beam loops.
	 */
	int kind;
	int layer;
	int state;
	/**
	 * Fixed-point world position: code shifts right by 8 to get pixels and shifts pixel offsets
	 * left by 8 before adding them.
	 */
	int posX, posY;

	/**
	 * Behaviour-specific parameters. For the beam, vars[9] is the maximum reach, vars[12] the
	 * reach found this frame, vars[6] and vars[8] are countdowns reloaded from vars[5] and
	 * vars[7], and vars[11] is a phase counter where a negative value disables the beam.
	 */
	int[] vars;

	/**
	 * Rectangle in the same fixed-point units as posX/posY, used with pointInRect against
	 * positions; several methods refresh it with updateRect before testing.
	 */
	int[] bounds = new int[4];

	/**
	 * Static, so shared by all actors; applyInteractions sets it to 0 before a weapon-one
	 * attackAt.
	 */
	static int gameMode;

	public static int activeCount;

	static Actor[] actorList;

	/**
	 * Beam hit rectangle, rebuilt every updateHitPath pass after Game.resetRect and compared
	 * against the player's and enemies' attackRect.
	 */
	int[] attackRect;

	/**
	 * Pixel coordinates used only for drawing; the beam line, sprites and blast effect are placed
	 * relative to these, not posX/posY.
	 */
	int screenX;

	int screenY;

	/**
	 * Tested for null in updateSpecialAction, which calls updateRect(0) before using it against
	 * the player's attackRect.
	 */
	int[] collisionBox;

	/**
	 * Result of findInstanceById(vars[2]) in tick state 0; it is activated once when found.
	 */
	public Position target2;

	/**
	 * Main animation; its isFinished drives sequence changes and removal, and its extraFlags are
	 * passed on when the blast effect is positioned.
	 */
	MapLayer animator;

	/**
	 * Beam segment sprite, created on first draw and reused every frame at each 8-pixel step.
	 */
	MapLayer actionA;

	/**
	 * Blast animation drawn at the beam's end point when the beam is cut short.
	 */
	MapLayer effect;

	Actor owner;

	Actor target3;

	/**
	 * Draws the beam from (screenX, screenY) using the reach updateHitPath left in vars[12]. When
	 * vars[0] is 3 the beam runs horizontally, to the left when flag 1 is set. Otherwise a
	 * friendly beam runs downward, and any other beam has zero length. A line is drawn first, then
	 * a blast at the end point, then segment sprites every 8 pixels. The clip is always reset to
	 * the full 240x320 screen at the end, so any early return added here must also restore it.
	 */
	private void drawBeam() {
		int pose = vars[12];
		int dx = 0;
		int dy = 0;
		// dx and dy stay 0 unless one of these branches applies, so a non-friendly beam with
		// vars[0] other than 3 draws only its start point.
		if (isVerticalMover()) {
			if (!hasFlag(1)) {
				dx = pose;
			} else {
				dx = -pose;
			}
		} else if (isFriendly()) {
			dy = pose;
		}

		// Clip to the area covered by a downward beam
		if (isFriendly()) Engine.setClip(0, screenY, 240, dy + 1);
		// The line is drawn under the downward clip when friendly; for horizontal beams the clip
		// set on the previous frame's exit is the full screen.
		Game.drawLine(Engine.graphics, screenX, screenY, screenX + dx, screenY + dy, Game.beamColor);

		// Draw blast effect at the end point
		if (pose < vars[9]) {
			assignSlotAnimation(1);
			if (isFriendly()) {
				// Friendly beams use effect animation 5; the others use 3 and mark the effect
				// dirty when flipped by flag 1.
				effect.play(5, -1);
			} else {
				effect.play(3, -1);
				if (hasFlag(1)) {
					setDirtyFlag(effect);
				}
			}
			// assignSlotAnimation(1) may leave effect null, so it is checked before positioning; a
			// finished blast is not moved any more.
			if (effect != null && !effect.isFinished()) {
				setAnimationPosition(effect, screenX + dx, screenY + dy, animator.extraFlags);
			}
		}

		// Draw beam
		if (isVerticalMover()) {
			if (actionA == null) {
				actionA = new MapLayer(Game.sprites[4 + 48], screenX, screenY);
				actionA.play(2, -1);
			}
			// Horizontal tiles stop before the reach (i < pose), while the downward loop below
			// also draws one at the reach itself. For pose 16 that gives tiles at 0 and 8
			// horizontally, and at 0, 8 and 16 downward.
			for (int i = 0; i < pose; i += 8) {
				if (!hasFlag(1)) {
					actionA.setPosition(screenX + i, screenY);
				} else {
					actionA.setPosition(screenX - i, screenY);
				}
				actionA.draw();
			}
		} else if (isFriendly()) {
			if (actionA == null) {
				actionA = new MapLayer(Game.sprites[4 + 48], screenX, screenY);
				actionA.play(1, -1);
			}
			for (int i = 0; i <= pose; i += 8) {
				actionA.setPosition(screenX, screenY + i);
				actionA.draw();
			}
		}

		// Restore clip
		Engine.setClip(0, 0, 240, 320);
	}

	/**
	 * vars[4] is a facing code: 0 here, 1 for isFacingRight, and any other value makes both false.
	 */
	private boolean isFacingLeft() {
		return vars[4] == 0;
	}

	private boolean isFacingRight() {
		return vars[4] == 1;
	}

	/**
	 * vars[0] == 3 selects the horizontal beam layout in drawBeam and updateHitPath, and the
	 * alternate sequence numbers in tick.
	 */
	private boolean isVerticalMover() {
		return vars[0] == 3;
	}

	/**
	 * Counter decremented once per unpaused tick; a positive value is the first of the two phases
	 * in tick.
	 */
	private boolean isCharging() {
		return vars[6] > 0;
	}

	/**
	 * Second-phase countdown, also decremented each unpaused tick and reloaded from vars[7].
	 */
	private boolean isStunned() {
		return vars[8] > 0;
	}

	/**
	 * Measures how far the beam reaches, stores it in vars[12] for drawBeam, then builds
	 * attackRect and applies damage. The beam is idle while it faces right and vars[6] is still
	 * counting, or whenever vars[11] is negative; in both cases vars[12] keeps its old value.
	 */
	private void updateHitPath() {
		if (isFacingRight() && isCharging()) return;
		if (vars[11] >= 0) {
			int offsetX = 0;
			int offsetY = 0;
			int mul = 0;
			// Reach grows in 8-pixel steps. With vars[9]=24 and no blocker, mul goes 0, 8, 16, 24
			// and the loop ends with vars[12]=24.
			int movementCost = 8;
			int maxMovement = vars[9] - 0;
			vars[12] = 0;
			// The blocker test runs before each step at the current tip, so a blocker over the
			// emitter itself leaves the reach at 0.
			while (mul < maxMovement) {	
				boolean blocked = false;
				for (int i = 0; i < Game.actorCount; i++) {
					Actor a = Game.actors[i];
					// Only actors of kind 100 with vars[0] == 35 stop the beam; their bounds are
					// refreshed with updateRect(3) before the point test.
					if (a != null && a.kind == 100 && a.vars[0] == 35) {
						a.updateRect(3);
						if(Game.pointInRect(posX + (offsetX << 8), posY + (offsetY << 8), a.bounds)) {
							blocked = true;
						}
					}
				}
				if (blocked) {
					break;
				}
				if (isVerticalMover()) {
					if (!hasFlag(1)) offsetX += movementCost;
					else offsetX -= movementCost;
				} else if (isFriendly()) {
					offsetY += movementCost;
				}
				mul += movementCost;
				vars[12] = mul;
			}
			// Beam rect
			int beamAreaX1 = posX;
			int beamAreaY1 = posY;
			// Pixel offsets are shifted by 8 to match the fixed-point positions.
			int beamAreaX2 = posX + (offsetX << 8);
			int beamAreaY2 = posY + (offsetY << 8);
			// making a bigger rect to intersect
			attackRect = Game.resetRect(attackRect);
			// Random padding added across the beam axis only, so the hit area varies slightly each
			// frame while its length stays exact.
			int touchArea = Engine.random(4);
			
			if (isFriendly()) {
				attackRect[0] = beamAreaX1 - touchArea;
				attackRect[1] = beamAreaY1;
				attackRect[2] = beamAreaX2 + touchArea;
				attackRect[3] = beamAreaY2;
			} else {
				// A leftward beam has its tip left of the emitter, so the X ends are swapped to
				// keep attackRect[0] <= attackRect[2]. The downward branch needs no swap because
				// offsetY never goes negative.
				if (hasFlag(1)) {
					attackRect[0] = beamAreaX2;
					attackRect[2] = beamAreaX1;
				} else {
					attackRect[0] = beamAreaX1;
					attackRect[2] = beamAreaX2;
				}
				attackRect[1] = beamAreaY1 - touchArea;
				attackRect[3] = beamAreaY2 + touchArea;
			}
			// Hit the player standing in the beam
			if (Actor.sharesLayer(this, Game.player)) {
				if (Game.rectsIntersect(attackRect, Game.player.attackRect)) {
					if (vars[10] == 0 || Game.player.state != 5) Game.player.takeDamage(this, Actor.getThreatValue(Game.player), 4);
				}
				// Bounds are refreshed so the companion test uses this frame's rectangle. Kind 33
				// spawns when the player's vars[35] is 2 and the player is left of the emitter,
				// and kind 197 when it is 6 and the player is to the right. linkChild runs only if
				// spawnCompanion reports success.
				updateRect(3);
				if (vars[10] != 0 && Game.rectsIntersect(bounds, Game.player.attackRect) && isFriendly()) {
					if (Game.player.vars[35] == 2 && Game.player.posX < posX) {
						if (spawnCompanion(33, Game.player.posX, Game.player.posY)) linkChild();					
					} else if (Game.player.vars[35] == 6 && Game.player.posX > posX) {
						if (spawnCompanion(197, Game.player.posX, Game.player.posY)) linkChild();
					}
				}
			}
			// Enemies must pass isHittableKind, return false from isVisible and share the layer.
			// The knockback vector passed on is the enemy's offset from the emitter.
			for (int i = 0; i < Game.enemyCount; i++) {
				Actor enemy = Game.enemies[i];
				if (isHittableKind(enemy.kind) && !Actor.isVisible(enemy) && Actor.sharesLayer(this, enemy)) {
					enemy.updateRect(1);
					if (Game.rectsIntersect(attackRect, enemy.attackRect)) {
						applyActionWithDefault(enemy, Actor.getThreatValue(enemy), 4, enemy.posX - posX, enemy.posY - posY, -1, false);
					}
				}
			}
		}
	}

	/**
	 * Per-frame update, skipped while paused. It drops any linked child, counts down vars[6] and
	 * vars[8], picks an animation, then runs the state machine. State 0 looks up the target named
	 * by vars[2] and moves to state 2 if found, otherwise to state 1. Both states 1 and 2 update
	 * the beam and alternate the phase counters; state 2 also steps a timed action.
	 */
	private void tick() {
		if (!isPaused()) {
			unlinkChild();
			if (vars[6] > 0) vars[6]--;
			if (vars[8] > 0) vars[8]--;
			// Animation update
			if (vars[11] < 0) {
				if (isVerticalMover()) setSequence(4, -1);
				else setSequence(1, -1);
			} else if (!isFacingLeft()) {
				// Only the last 15 ticks of the vars[6] countdown show sequence 5 or 2. On its
				// final tick (value 1), sound 16 plays if slot 3 matches.
				if (isCharging() && vars[6] < 16) {
					if (vars[6] == 1 && hasSlotMatch(3)) Game.playSound(16);
					if (isVerticalMover()) setSequence(5, -1);
					else setSequence(2, -1);
				} else if (isCharging()) {
					if (isVerticalMover()) setSequence(4, -1);
					else setSequence(1, -1);
				} else if (isStunned()) {
					if (isVerticalMover()) setSequence(3, -1);
					else setSequence(0, -1);
				}
			}
			// Action update
			switch (state) {
			case 0:
				// find target
				target2 = Actor.findInstanceById(vars[2]);
				if (target2 != null) {
					// Finding a target loads vars[8] from vars[7] and advances vars[11], so the
					// cycle starts in the odd phase, waiting for vars[8] to run out.
					if (vars[11] >= 0) {
						vars[8] = vars[7];
						vars[11]++;
					}
					target2.activate();
					setState2(2);
				} else {
					setState2(1);
				}
				break;
			case 1:
				updateHitPath();
				if (vars[11] >= 0) {
					// Even phase waits for vars[6] to reach 0, then loads vars[8]; odd phase waits
					// for vars[8], then loads vars[6]. With vars[5]=30 and vars[7]=20, the phases
					// last about 30 and 20 ticks in turn, and vars[11] rises by one at each
					// switch.
					if (vars[11] % 2 == 0 && !isCharging()) {
						vars[8] = vars[7];
						vars[11]++;
					} else if (vars[11] % 2 != 0 && !isStunned()) {
						vars[6] = vars[5];
						vars[11]++;
					}
				}
				break;
			case 2:
				updateHitPath();
				// State 2 adds the timed action with parameter vars[1], advanced by the engine's
				// frame time.
				stepTimedAction(vars[1], Engine.frameTime);
				if (vars[11] >= 0) {
					if (vars[11] % 2 == 0 && !isCharging()) {
						vars[8] = vars[7];
						vars[11]++;
					} else if (vars[11] % 2 != 0 && !isStunned()) {
						vars[6] = vars[5];
						vars[11]++;
					}
				}
				break;
			}
		}
	}

	/**
	 * Claims the camera when the tracked point is inside bounds and no other zone holds
	 * Game.cameraZone, then writes cameraLimits from bounds. Each bit of vars[1] enables one edge:
	 * 1 left, 2 top, 4 right minus 240, 8 bottom minus 320; unset edges get 0. With vars[1]=5,
	 * bounds[0]=2560 and bounds[2]=128000, the limits become 10, 0, 260, 0. Leaving the zone
	 * releases it and clears the limits.
	 */
	private void updateCameraBounds() {
		boolean flag = Game.pointInRect(Game.player.posX, Game.player.posY, bounds);
		// In player state 67, the position of the player's effect4 is tracked instead of the
		// player.
		if (Game.player.state == 67) flag = Game.pointInRect(Game.player.effect4.posX, Game.player.effect4.posY, bounds);
		if (Game.sceneType == 6) {
			if (Game.pointInRect(0, 0, bounds)) {
				// '+' binds tighter than '<<', so this is (cameraX + 120) << 8, the centre of the
				// 240x320 view in fixed point. In scene type 6 the zone counts only if its bounds
				// also contain the origin.
				flag = Game.pointInRect(Game.cameraX + 120 << 8, Game.cameraY + 160 << 8, bounds);
			} else {
				flag = false;
			}
		}
		if (flag && (Game.cameraZone == null || Game.cameraZone == this)) {
			if (Game.isCameraClamped()) {
				// The bottom edge can only move up, to the player's Y plus stepY plus a random
				// amount; bounds[3] itself is changed and is not restored later.
				int tempVar = Game.player.posY + Game.player.stepY + Engine.random(80);
				if (tempVar <= bounds[3]) bounds[3] = tempVar;
			}
			Game.cameraZone = this;
			if ((vars[1] & 1) != 0) {
				Game.cameraLimits[0] = bounds[0] >> 8;
			} else {
				Game.cameraLimits[0] = 0;
			}
			if ((vars[1] & 2) != 0) {
				Game.cameraLimits[1] = bounds[1] >> 8;
			} else {
				Game.cameraLimits[1] = 0;
			}
			if ((vars[1] & 4) != 0) {
				Game.cameraLimits[2] = (bounds[2] >> 8) - 240;
			} else {
				Game.cameraLimits[2] = 0;
			}
			if ((vars[1] & 8) != 0) {
				Game.cameraLimits[3] = (bounds[3] >> 8) - 320;
			} else {
				Game.cameraLimits[3] = 0;
			}
		} else if (Game.cameraZone == this) {
			Game.cameraZone = null;
			Game.clearCameraLimits(Game.cameraLimits);
		}
	}

	/**
	 * While active and overlapping the view, takes Game.scrollLock if it is free. vars[0] then
	 * picks which PlayerActor.scrollBounds edge to pin at this object's pixel position, but only
	 * when the player is on the far side of it. The value is clamped by the levelBounds pairs.
	 * When the view no longer overlaps, the holder calls computeOffset; scrollLock itself is not
	 * cleared here.
	 */
	private void updateCameraLock() {
		if (isActive2()) {
			if (Game.rectsIntersect(bounds, Game.viewRect)) {
				if (Game.scrollLock == null || Game.scrollLock == this) {
					Game.scrollLock = this;
					PlayerActor.pushPosition();
					// 0 pins the left edge when the player is at or right of the object, 1 the
					// right edge when at or left, 2 the top edge, and 3 the bottom edge.
					if (vars[0] == 0) {
						if (Game.player.posX >= posX) {
							PlayerActor.scrollBounds[0] = posX >> 8;
							PlayerActor.scrollBounds[0] = Game.clamp(PlayerActor.scrollBounds[0], Game.levelBounds[7], Game.levelBounds[2]);
						}
					} else if (vars[0] == 1) {
						if (Game.player.posX <= posX) {
							PlayerActor.scrollBounds[2] = posX >> 8;
							PlayerActor.scrollBounds[2] = Game.clamp(PlayerActor.scrollBounds[2], Game.levelBounds[7], Game.levelBounds[2]);
						}
					} else if (vars[0] == 2) {
						if (Game.player.posY >= posY) {
							PlayerActor.scrollBounds[1] = posY >> 8;
							PlayerActor.scrollBounds[1] = Game.clamp(PlayerActor.scrollBounds[1], Game.levelBounds[9], Game.levelBounds[3]);
						}
					} else if (vars[0] == 3) {
						if (Game.player.posY <= posY) {
							PlayerActor.scrollBounds[3] = posY >> 8;
							PlayerActor.scrollBounds[3] = Game.clamp(PlayerActor.scrollBounds[3], Game.levelBounds[9], Game.levelBounds[3]);
						}
					}
				}
			} else if (Game.scrollLock == this) {
				PlayerActor.computeOffset();
			}
		}
	}

	/**
	 * In states 0 and 1, removes the object once its animation finishes. The state is read again
	 * after kill(), so the pendingCount decrement depends on the state kill leaves behind. Other
	 * states do nothing, and a null animator keeps the object alive.
	 */
	private void releaseLink() {
		switch (this.state) {
		case 0:
		case 1:
			if (animator != null && animator.isFinished()) {
				this.kill();
				if (this.state == 0) {
					Game.pendingCount--;
				}
			}
			break;
		}
	}

	/**
	 * Runs trigger-zone behaviour selected by vars[0], and does nothing while the player's
	 * hasFlagBit1 is true. Case 9 catches the player and kind-1 actors standing on a docked
	 * kind-104 object. Cases 8, 7 and 6 run the same body, which branches on vars[0] again, so an
	 * edit must be copied to all three.
	 */
	private void applyInteractions() {
		PlayerActor player;
		Actor actor;
		if (Game.player.hasFlagBit1() == false) {
			switch (this.vars[0]) {
			case 9:
				{
					player = Game.player;
					// The player must have stood in the zone for more than 3 qualifying frames.
					// vars[6] resets only when the inner conditions fail while the outer state
					// checks pass, so once past 3 it fires on every such frame.
					if (player.state != 24 && !player.isFrozen() && !player.isInvulnerable()) {
						if (Actor.sharesLayer(this, player) && player.target3 != null && player.target3.kind == 104 && player.target3.isDocked() && Game.pointInRect(player.posX, player.posY, bounds)) {
							this.vars[6]++;
							if (this.vars[6] > 3) {
								player.computeTarget(4);
								PlayerActor.setMode(Engine.random(this.vars[5]));
								player.setDelay(24);
							}
						} else {
							this.vars[6] = 0;
						}
					}
					for (int lcv1 = 0; lcv1 < Game.actorCount; lcv1++) {
						Actor activator = Game.actors[lcv1];
						// This condition is negated: it lists every reason a kind-1 actor is not
						// captured. Actors failing it fall through to the kind 15 and kind 7
						// checks, and the else branch handles captured ones.
						if (activator.kind != 1 || Actor.isVisible(activator) || activator.isStatusHeld() || !Game.pointInRect(activator.posX, activator.posY, bounds) || activator.target3 == null || activator.target3.kind != 104 || !activator.target3.isDocked() || activator.state == 40 || activator.state == 41 || activator.state == 68 || activator.isAttackState()) {
							if (activator.kind == 15 && Game.pointInRect(activator.posX, activator.posY, bounds) && activator.target3 != null && activator.target3.kind == 104 && activator.target3.isDocked()) {
								// A kind-15 actor is removed unless the random draw is 0, in which
								// case it survives with vars[2] set to 1.
								int x = Engine.random(this.vars[5] * 20);
								if (x != 0) {
									activator.kill();
								} else {
									activator.vars[2] = 1;
								}
							} else if (activator.kind == 7 && (activator.isWeaponOne() || activator.isWeaponTwo())) {
								if (Game.pointInRect(activator.posX, activator.posY, bounds) && activator.target3 != null && activator.target3.kind == 104 && activator.target3.isDocked()) {
									activator.kill();
									// Weapon-two actors trigger attackAt mode 0 at this zone;
									// weapon-one actors clear gameMode and trigger mode 1.
									if (activator.isWeaponTwo()) {
										attackAt(this.posX, this.posY, 0);
									} else if (activator.isWeaponOne()) {
										gameMode = 0;
										attackAt(this.posX, this.posY, 1);
									}
								} else {
									continue;
								}
							} else {
								continue;
							}
						} else {
							// Captured actors that are not status-done start action 68 if locked,
							// else 40, and are placed via computeTilePosition(vars[4], 0).
							// Status-done ones take a 9999-point interaction instead.
							if (!activator.isStatusDone()) {
								activator.setMoveCount(4);
								if (activator.isLocked()) {
									activator.startAction(68);
								} else {
									activator.startAction(40);
								}
								int x = Engine.random(this.vars[5] * 20);
								// A zero draw is replaced by 51200, so vars[38] is never left at
								// 0.
								if (x == 0) {
									activator.vars[38] = 51200;
								} else {
									activator.vars[38] = x;
								}
								activator.computeTilePosition(this.vars[4], 0);
							} else {
								this.interactWith(activator, 9999, 17, 0, 0, -1);
							}
						}
					}
				}
				break;
			case 8:
				player = Game.player;
				// Only player states 2, 3, 6 and 7 can use the zone. vars[6] counts frames inside
				// it, and leaving resets it to 0.
				if (player.state == 3 || player.state == 2 || player.state == 6 || player.state == 7) {
					if (Actor.sharesLayer(this, player) && Game.pointInRect(player.posX, player.posY, bounds) && !Game.player.paused) {
						player.blocked = false;
						this.vars[6]++;
						// vars[3] is the required direction, each with its own held-key mask: 0
						// uses 8256, 1 uses 4112, 2 uses 1028 and 3 uses 2304. The key must have
						// been held for more than 3 frames.
						boolean keyPressed = (Game.keyHoldFrames > 3 && ((this.vars[3] == 0 && Game.isKeyHeld(8256)) || (this.vars[3] == 1 && Game.isKeyHeld(4112)) || (this.vars[3] == 2 && Game.isKeyHeld(1028)) || (this.vars[3] == 3 && Game.isKeyHeld(2304))));
						if (keyPressed && this.vars[6] > 3) {
							Game.playSound(22);
							// Direction codes map to targets as 2 to 0, 0 to 2, 3 to 4 and 1 to 6.
							// Type 6 accepts directions 2, 0 and 1, moves the player to layer 70
							// and uses delay 25. Type 7 accepts 3, 0 and 1 with delay 28. Type 8
							// accepts all four with delay 31 and no route offset.
							if (this.vars[0] == 6) {
								if (this.vars[3] == 2 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 2) {
										player.computeTarget(0);
									} else if (this.vars[3] == 0) {
										player.computeTarget(2);
									} else if (this.vars[3] == 1) {
										player.computeTarget(6);
									}
									player.layer = 70;
									player.setRouteOffset(this.vars[4], this.vars[5]);
									player.setDelay(25);
								}
							} else if (this.vars[0] == 7) {
								if (this.vars[3] == 3 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 3) {
										player.computeTarget(4);
									} else if (this.vars[3] == 0) {
										player.computeTarget(2);
									} else if (this.vars[3] == 1) {
										player.computeTarget(6);
									}
									player.setRouteOffset(this.vars[4], this.vars[5]);
									player.setDelay(28);
								}
							} else if (this.vars[0] == 8) {
								if (this.vars[3] == 2) {
									player.computeTarget(0);
								} else if (this.vars[3] == 3) {
									player.computeTarget(4);
								} else if (this.vars[3] == 0) {
									player.computeTarget(2);
								} else if (this.vars[3] == 1) {
									player.computeTarget(6);
								}
								player.setDelay(31);
							}
						}
					} else {
						this.vars[6] = 0;
					}
				}
				// A carried kind-14 object in state 4 or 5, with vars[6] of 2 or 4, is aligned
				// when its vars[2] matches this zone's direction under the same mapping. For
				// example, vars[2]=4 needs vars[3]=3.
				actor = Game.carriedActor;
				if (actor != null && actor.kind == 14 && (actor.state == 4 || actor.state == 5)) {
					if (Actor.sharesLayer(this, actor) && Game.pointInRect(actor.posX, actor.posY, bounds)) {
						boolean aligned = false;
						if (actor.vars[6] == 2 || actor.vars[6] == 4) {
							switch (actor.vars[2]) {
								case 0:
									{
										if (this.vars[3] == 2) {
											aligned = true;
										}
									}
									break;
								case 2:
									{
										if (this.vars[3] == 0) {
											aligned = true;
										}
									}
									break;
								case 4:
									{
										if (this.vars[3] == 3) {
											aligned = true;
										}
									}
									break;
								case 6:
									{
										if (this.vars[3] == 1) {
											aligned = true;
										}
									}
									break;
							}
						}
						if (aligned) {
							Game.playSound(22);
							// An aligned object gets back the same direction code the test
							// required, and sub-action 6, 9 or 12 starts. setOrigin is called on
							// this zone, not on the carried object. For type 6, an aligned
							// direction 3 plays the sound but starts nothing.
							if (this.vars[0] == 6) {
								if (this.vars[3] == 2 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 2) {
										actor.vars[2] = 0;
									} else if (this.vars[3] == 0) {
										actor.vars[2] = 2;
									} else if (this.vars[3] == 1) {
										actor.vars[2] = 6;
									}
									actor.layer = 70;
									setOrigin(this.vars[4], this.vars[5]);
									actor.startSubAction(6);
								}
							} else if (this.vars[0] == 7) {
								if (this.vars[3] == 3 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 3) {
										actor.vars[2] = 4;
									} else if (this.vars[3] == 0) {
										actor.vars[2] = 2;
									} else if (this.vars[3] == 1) {
										actor.vars[2] = 6;
									}
									setOrigin(this.vars[4], this.vars[5]);
									actor.startSubAction(9);
								}
							} else if (this.vars[0] == 8) {
								if (this.vars[3] == 2) {
									actor.vars[2] = 0;
								} else if (this.vars[3] == 3) {
									actor.vars[2] = 4;
								} else if (this.vars[3] == 0) {
									actor.vars[2] = 2;
								} else if (this.vars[3] == 1) {
									actor.vars[2] = 6;
								}
								actor.startSubAction(12);
							}
						}
					}
				}
				// Type-7 zones also push kind-1 actors in states 4, 5 or 44 whose vars[7] matches
				// the direction: 3 needs 4, 1 needs 6 and 0 needs 2. Direction 2 never matches
				// here.
				if (this.vars[0] == 7) {
					for (int lcv0 = 0; lcv0 < Game.actorCount; lcv0++) {
						Actor smarty = Game.actors[lcv0];
						if (smarty.kind == 1 && !Actor.isVisible(smarty) && Actor.sharesLayer(this, smarty) && !smarty.isLocked() && !smarty.isStatusHeld() && Game.pointInRect(smarty.posX, smarty.posY, bounds) && (smarty.state == 4 || smarty.state == 5 || smarty.state == 44)) {
							if (this.vars[3] == 3) {
								if (smarty.vars[7] == 4) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							} else if (this.vars[3] == 1) {
								if (smarty.vars[7] == 6) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							} else if (this.vars[3] == 0) {
								if (smarty.vars[7] == 2) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							}
						}
					}
				}
				break;
			// Same body as case 8; it is reached when vars[0] is 7, so only the type-7 branches
			// inside can run.
			case 7:
				player = Game.player;
				if (player.state == 3 || player.state == 2 || player.state == 6 || player.state == 7) {
					if (Actor.sharesLayer(this, player) && Game.pointInRect(player.posX, player.posY, bounds) && !Game.player.paused) {
						player.blocked = false;
						this.vars[6]++;
						boolean keyPressed = (Game.keyHoldFrames > 3 && ((this.vars[3] == 0 && Game.isKeyHeld(8256)) || (this.vars[3] == 1 && Game.isKeyHeld(4112)) || (this.vars[3] == 2 && Game.isKeyHeld(1028)) || (this.vars[3] == 3 && Game.isKeyHeld(2304))));
						if (keyPressed && this.vars[6] > 3) {
							Game.playSound(22);
							if (this.vars[0] == 6) {
								if (this.vars[3] == 2 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 2) {
										player.computeTarget(0);
									} else if (this.vars[3] == 0) {
										player.computeTarget(2);
									} else if (this.vars[3] == 1) {
										player.computeTarget(6);
									}
									player.layer = 70;
									player.setRouteOffset(this.vars[4], this.vars[5]);
									player.setDelay(25);
								}
							} else if (this.vars[0] == 7) {
								if (this.vars[3] == 3 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 3) {
										player.computeTarget(4);
									} else if (this.vars[3] == 0) {
										player.computeTarget(2);
									} else if (this.vars[3] == 1) {
										player.computeTarget(6);
									}
									player.setRouteOffset(this.vars[4], this.vars[5]);
									player.setDelay(28);
								}
							} else if (this.vars[0] == 8) {
								if (this.vars[3] == 2) {
									player.computeTarget(0);
								} else if (this.vars[3] == 3) {
									player.computeTarget(4);
								} else if (this.vars[3] == 0) {
									player.computeTarget(2);
								} else if (this.vars[3] == 1) {
									player.computeTarget(6);
								}
								player.setDelay(31);
							}
						}
					} else {
						this.vars[6] = 0;
					}
				}
				actor = Game.carriedActor;
				if (actor != null && actor.kind == 14 && (actor.state == 4 || actor.state == 5)) {
					if (Actor.sharesLayer(this, actor) && Game.pointInRect(actor.posX, actor.posY, bounds)) {
						boolean aligned = false;
						if (actor.vars[6] == 2 || actor.vars[6] == 4) {
							switch (actor.vars[2]) {
								case 0:
									{
										if (this.vars[3] == 2) {
											aligned = true;
										}
									}
									break;
								case 2:
									{
										if (this.vars[3] == 0) {
											aligned = true;
										}
									}
									break;
								case 4:
									{
										if (this.vars[3] == 3) {
											aligned = true;
										}
									}
									break;
								case 6:
									{
										if (this.vars[3] == 1) {
											aligned = true;
										}
									}
									break;
							}
						}
						if (aligned) {
							Game.playSound(22);
							if (this.vars[0] == 6) {
								if (this.vars[3] == 2 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 2) {
										actor.vars[2] = 0;
									} else if (this.vars[3] == 0) {
										actor.vars[2] = 2;
									} else if (this.vars[3] == 1) {
										actor.vars[2] = 6;
									}
									actor.layer = 70;
									setOrigin(this.vars[4], this.vars[5]);
									actor.startSubAction(6);
								}
							} else if (this.vars[0] == 7) {
								if (this.vars[3] == 3 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 3) {
										actor.vars[2] = 4;
									} else if (this.vars[3] == 0) {
										actor.vars[2] = 2;
									} else if (this.vars[3] == 1) {
										actor.vars[2] = 6;
									}
									setOrigin(this.vars[4], this.vars[5]);
									actor.startSubAction(9);
								}
							} else if (this.vars[0] == 8) {
								if (this.vars[3] == 2) {
									actor.vars[2] = 0;
								} else if (this.vars[3] == 3) {
									actor.vars[2] = 4;
								} else if (this.vars[3] == 0) {
									actor.vars[2] = 2;
								} else if (this.vars[3] == 1) {
									actor.vars[2] = 6;
								}
								actor.startSubAction(12);
							}
						}
					}
				}
				if (this.vars[0] == 7) {
					for (int lcv0 = 0; lcv0 < Game.actorCount; lcv0++) {
						Actor smarty = Game.actors[lcv0];
						if (smarty.kind == 1 && !Actor.isVisible(smarty) && Actor.sharesLayer(this, smarty) && !smarty.isLocked() && !smarty.isStatusHeld() && Game.pointInRect(smarty.posX, smarty.posY, bounds) && (smarty.state == 4 || smarty.state == 5 || smarty.state == 44)) {
							if (this.vars[3] == 3) {
								if (smarty.vars[7] == 4) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							} else if (this.vars[3] == 1) {
								if (smarty.vars[7] == 6) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							} else if (this.vars[3] == 0) {
								if (smarty.vars[7] == 2) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							}
						}
					}
				}
				break;
			// Same body again, reached when vars[0] is 6; only the type-6 branches and none of the
			// smarty loop apply.
			case 6:
				player = Game.player;
				if (player.state == 3 || player.state == 2 || player.state == 6 || player.state == 7) {
					if (Actor.sharesLayer(this, player) && Game.pointInRect(player.posX, player.posY, bounds) && !Game.player.paused) {
						player.blocked = false;
						this.vars[6]++;
						boolean keyPressed = (Game.keyHoldFrames > 3 && ((this.vars[3] == 0 && Game.isKeyHeld(8256)) || (this.vars[3] == 1 && Game.isKeyHeld(4112)) || (this.vars[3] == 2 && Game.isKeyHeld(1028)) || (this.vars[3] == 3 && Game.isKeyHeld(2304))));
						if (keyPressed && this.vars[6] > 3) {
							Game.playSound(22);
							if (this.vars[0] == 6) {
								if (this.vars[3] == 2 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 2) {
										player.computeTarget(0);
									} else if (this.vars[3] == 0) {
										player.computeTarget(2);
									} else if (this.vars[3] == 1) {
										player.computeTarget(6);
									}
									player.layer = 70;
									player.setRouteOffset(this.vars[4], this.vars[5]);
									player.setDelay(25);
								}
							} else if (this.vars[0] == 7) {
								if (this.vars[3] == 3 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 3) {
										player.computeTarget(4);
									} else if (this.vars[3] == 0) {
										player.computeTarget(2);
									} else if (this.vars[3] == 1) {
										player.computeTarget(6);
									}
									player.setRouteOffset(this.vars[4], this.vars[5]);
									player.setDelay(28);
								}
							} else if (this.vars[0] == 8) {
								if (this.vars[3] == 2) {
									player.computeTarget(0);
								} else if (this.vars[3] == 3) {
									player.computeTarget(4);
								} else if (this.vars[3] == 0) {
									player.computeTarget(2);
								} else if (this.vars[3] == 1) {
									player.computeTarget(6);
								}
								player.setDelay(31);
							}
						}
					} else {
						this.vars[6] = 0;
					}
				}
				actor = Game.carriedActor;
				if (actor != null && actor.kind == 14 && (actor.state == 4 || actor.state == 5)) {
					if (Actor.sharesLayer(this, actor) && Game.pointInRect(actor.posX, actor.posY, bounds)) {
						boolean aligned = false;
						if (actor.vars[6] == 2 || actor.vars[6] == 4) {
							switch (actor.vars[2]) {
								case 0:
									{
										if (this.vars[3] == 2) {
											aligned = true;
										}
									}
									break;
								case 2:
									{
										if (this.vars[3] == 0) {
											aligned = true;
										}
									}
									break;
								case 4:
									{
										if (this.vars[3] == 3) {
											aligned = true;
										}
									}
									break;
								case 6:
									{
										if (this.vars[3] == 1) {
											aligned = true;
										}
									}
									break;
							}
						}
						if (aligned) {
							Game.playSound(22);
							if (this.vars[0] == 6) {
								if (this.vars[3] == 2 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 2) {
										actor.vars[2] = 0;
									} else if (this.vars[3] == 0) {
										actor.vars[2] = 2;
									} else if (this.vars[3] == 1) {
										actor.vars[2] = 6;
									}
									actor.layer = 70;
									setOrigin(this.vars[4], this.vars[5]);
									actor.startSubAction(6);
								}
							} else if (this.vars[0] == 7) {
								if (this.vars[3] == 3 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 3) {
										actor.vars[2] = 4;
									} else if (this.vars[3] == 0) {
										actor.vars[2] = 2;
									} else if (this.vars[3] == 1) {
										actor.vars[2] = 6;
									}
									setOrigin(this.vars[4], this.vars[5]);
									actor.startSubAction(9);
								}
							} else if (this.vars[0] == 8) {
								if (this.vars[3] == 2) {
									actor.vars[2] = 0;
								} else if (this.vars[3] == 3) {
									actor.vars[2] = 4;
								} else if (this.vars[3] == 0) {
									actor.vars[2] = 2;
								} else if (this.vars[3] == 1) {
									actor.vars[2] = 6;
								}
								actor.startSubAction(12);
							}
						}
					}
				}
				if (this.vars[0] == 7) {
					for (int lcv0 = 0; lcv0 < Game.actorCount; lcv0++) {
						Actor smarty = Game.actors[lcv0];
						if (smarty.kind == 1 && !Actor.isVisible(smarty) && Actor.sharesLayer(this, smarty) && !smarty.isLocked() && !smarty.isStatusHeld() && Game.pointInRect(smarty.posX, smarty.posY, bounds) && (smarty.state == 4 || smarty.state == 5 || smarty.state == 44)) {
							if (this.vars[3] == 3) {
								if (smarty.vars[7] == 4) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							} else if (this.vars[3] == 1) {
								if (smarty.vars[7] == 6) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							} else if (this.vars[3] == 0) {
								if (smarty.vars[7] == 2) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Only vars[0] == 14 has behaviour, chosen by getOwnerY().
	 */
	private void updateSpecialAction() {
		switch (vars[0]) {
		case 14:
			switch (getOwnerY()) {
				// With slot 3 matched, every non-null object not in state 2, and not of type 8, 9,
				// 20, 21 or 16, that lies inside bounds calls finishAction(false), once per such
				// object. It is then set to state 2 unless its type is 25, 1, 6 or 7.
				case 2:
				case 12:
				{
					if (hasSlotMatch(3)) {
						for (int i = 0; i < Game.objectCount; i++) {
							Actor a = Game.objects[i];
							if (a != null && a.state != 2 && a.vars[0] != 8 && a.vars[0] != 9 && a.vars[0] != 20 && a.vars[0] != 21 && a.vars[0] != 16) {
								if (Game.actorInRect(a, bounds)) {
									finishAction(false);
									if (a.vars[0] != 25 && a.vars[0] != 1 && a.vars[0] != 6 && a.vars[0] != 7) {
										a.state = 2;
									}
								}
							}
						}
					}
					break;
				}				
				// Cases 10 and 9 chain animations: when the current one ends, 10 switches to
				// sequence 12 and 9 to sequence 10.
				case 10:
					if (animator.isFinished()) setSequence(12, -1);
					break;
				case 9:
					if (animator.isFinished()) setSequence(10, 1);
					break;
				// Completes with finishAction(true) when slot 3 matches and the player's
				// attackRect overlaps collisionBox.
				case 4:
					if (collisionBox == null) updateRect(0);
					if (hasSlotMatch(3)) {
						if (Game.rectsIntersect(Game.player.attackRect, collisionBox)) finishAction(true);
					}
			}
		}
	}

	/**
	 * Side one or three always passes. Otherwise this object and the partner found through vars[6]
	 * must both be in state 1, 2 or 3, and a missing partner counts as passing.
	 */
	private boolean isPairValid() {
		if (isSideOne() || isSideThree()) {
			return true;
		}
		boolean b1 = false;
		boolean b2 = false;
		if (state == 2 || state == 3 || state == 1) {
			b1 = true;
		}
		Actor a = findByLinkId(vars[6]);
		if (a != null) {
			if (a.state == 2 || a.state == 3 || a.state == 1) {
				b2 = true;
			}
		} else {
			b2 = true;
		}
		return b1 && b2;
	}

	/**
	 * Requires player flag 512. For vars[1] 0 or 4 the player must be within 120 pixels vertically
	 * and 400 horizontally; 2 or 6 swaps the axes; any other value uses the flag alone. For
	 * example, vars[1]=0 with distX 300 and distY 100 is near.
	 */
	private boolean isNearPlayer() {
		int distX = Engine.toPixels(Engine.abs(posX - Game.player.posX));
		int distY = Engine.toPixels(Engine.abs(posY - Game.player.posY));
		boolean flag = Game.player.hasFlag(512);

		switch (vars[1]) {
			case 0:
			case 4:
				flag &= (distY < 120 && distX < 400);
				break;
			case 2:
			case 6:
				flag &= (distX < 120 && distY < 400);
				break;
		}

		return flag;
	}

	/**
	 * This is not the exact opposite of isNearPlayer. With vars[1]=0, flag set, distX 100 and
	 * distY 150, both methods return false. Without flag 512 this is always true.
	 */
	private boolean isFarFromPlayer() {
		int distX = Engine.toPixels(Engine.abs(posX - Game.player.posX));
		int distY = Engine.toPixels(Engine.abs(posY - Game.player.posY));
		boolean flag = !Game.player.hasFlag(512);

		switch (vars[1]) {
			case 0:
			case 4:
				flag |= distY > 200 || distX > 400;
				break;
			case 2:
			case 6:
				flag |= distX > 200 || distY > 400;
				break;
		}

		return flag; 
	}

	/**
	 * Puts a kind-6 owner into state 2 as well as this object; a null owner or one of another kind
	 * is left as it is.
	 */
	private void resetView() {
		Actor host = getOwner();
		if (host != null) {
			if (host.kind == 6) {
				host.setState(2);
			}
		}
		setState(2);
	}
}
