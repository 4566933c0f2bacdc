/*
 * Per-frame behaviours for the different actor types, each one reading per-type slots from params
 * and reaching the player, the actor lists and the scene lists through GameWorld's static fields.
 * Most behaviours are small state machines keyed by state or params[17], with countdown timers in
 * params slots that move them to the next phase when they run out. Zone actors test the player or
 * scene actors against their bounds and link them through target3, which updateRidingOnPlatform
 * and updateMountAction later read. The pickup routine combines several of these: it rides
 * platforms, falls, checks whether the player collects it, applies the item effect, then spawns a
 * follow-up actor and removes itself.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

// Game actor; this part holds a group of per-type update routines.
class Actor {

	/**
	 * Only set here by updateSaveMenu, which resets it to 0 when it starts a script.
	 */
	static int       cooldown;
	/**
	 * Zeroed together with cursorY by resetCursor.
	 */
	static int       cursorX;
	static int       cursorY;
	public static int sharedValue;
	static Actor[]   actorList;

	 /**
	  * Holds two corners, not an origin and a size: callers take the width as bounds[2] -
	  * bounds[0], and zone routines pass the whole array to isInside and rectsTouch.
	  */
	 int[]     bounds      = new int[4];  // [0]=x0, [1]=y0, [2]=x1, [3]=y1
     /**
      * Positions are shifted right by 8 before tile lookups, so a stepY of 1024 moves 4 shifted
      * units per frame.
      */
     int       kind,                      // actor type
	           posX,                      // current x position
	           posY,                      // current y position
	           stepX,                     // x offset
	           stepY,                     // y velocity
	           flags,                     // flag bits
	           layer,
	           state,                     // current state
	           screenX,                   // screen-space x
	           screenY;                   // screen-space y
	 /**
	  * The player's current item slot, which tryConsumeSlot and the pickup cases pass to snapY,
	  * updateFacing and addSlotBonus.
	  */
	 private int       itemIndex;
	 /**
	  * A pickup's touch area, and the player's hit area while equipped in state 38.
	  */
	 int[]         collisionBox;
	 /**
	  * The player's attack area, tested against other actors' bounds and collision boxes.
	  */
	 int[]  attackRect;
     /**
     * Per-type parameters; the meaning of each slot depends on the actor type.
     */
     int[]     params;
     Animation     actionA,                        //main animation
	            actionB;                       //secondary animation

     /**
      * Zone actors write themselves here while this actor is inside them, and clear it only when
      * it still points at them.
      */
     Actor     target3;                    // linked actor
     Actor     owner;
     /**
      * Kept by updateSpawner so the effect's closing sequence can be started when its lifetime
      * ends.
      */
     Actor     effect4;                   // effect actor spawned by this one

	/**
	 * Beam state machine: hits the player and scene actors on the line
	 * between this actor and its owner while the timer runs.
	 */
	private void updateBehavior() {
		TileMap tileMap;
		// States: 0 sets up the animations, 1 idles, 2 fires while params[1] counts down, 3 waits
		// out params[3]. Nothing in this routine moves from 1 to 2.
		switch (state) {
			case 0:
				tileMap = GameWorld.tileMaps[48];
				if (isPlayerSide()) {
					actionA = ensureAnimation(tileMap, actionA, 2, -1);
				} else {
					// On the enemy side the main animation follows the beam's direction toward the
					// owner: same row gives 6, same column gives 8, anything else (or no owner)
					// keeps 2.
					int animIndex = 2;
					Actor owner = getOwner();
					if (owner != null) {
						if (posY == owner.posY) {
							animIndex = 6;
						} else if (posX == owner.posX) {
							animIndex = 8;
						}
					}
					actionA = ensureAnimation(tileMap, actionA, animIndex, -1);
				}
				actionB = ensureAnimation(tileMap, actionB, 1, -1);
				setState(1);
				return;

			case 1:
				// Every live actor within 120 whose params[0] is 0 or 3 gets a particle up to 2560
				// away on each axis, and resetView runs once for each such actor.
				if (hasSlotMatch(3)) {
					for (int actorIndex = 0; actorIndex < GameWorld.actorCount; actorIndex++) {
						Actor entity = GameWorld.actors[actorIndex];
						if (entity != null
								&& entity.state != 2
								&& (entity.params[0] == 0 || entity.params[0] == 3)
								&& GameWorld.distanceBetween(this, entity) <= 120) {
							GameWorld.spawnParticle(
									entity.posX + MathUtil.randomInRange(-2560, 2560),
									entity.posY + MathUtil.randomInRange(-2560, 2560),
									22,
									0);
							resetView();
						}
					}
				}
				return;

			case 2:
				// The pre-decrement gives a beam of N active frames for params[1] = N: the values
				// N-1 down to 0 pass the test, and the frame after that enters state 3.
				if (--params[1] >= 0) {
					boolean hitTarget = false;
					// The player side uses a plain 120 radius. The enemy side treats the beam as
					// the segment from this actor to its owner, so getOwner() must be non-null
					// here.
					if (isPlayerSide()) {
						if (GameWorld.distanceBetween(this, GameWorld.player) <= 120) {
							hitTarget = true;
						}
					} else {
						Actor owner = getOwner();
						int startX = posX;
						int startY = posY;
						int endX = owner.posX;
						int endY = owner.posY;
						int[] targetRect;
						// An equipped player in state 38 is tested with its collisionBox instead
						// of its bounds.
						if (GameWorld.player.isEquipped() && GameWorld.player.state == 38) {
							targetRect = GameWorld.player.collisionBox;
						} else {
							targetRect = GameWorld.player.bounds;
						}

						int rectX = targetRect[0];
						int rectY = targetRect[1];
						int rectWidth = targetRect[2] - targetRect[0];
						int rectHeight = targetRect[3] - targetRect[1];
						int firstAxisMin;
						int firstAxisMax;
						boolean inBounds;
						// The segment test is only reached if the target's position lies within
						// the beam's span along its main axis. For a beam from (100,50) to
						// (400,50) the span is 100..400, so a player at posX 250 goes on to
						// segmentHits and one at 450 does not.
						if (startX == endX) {
							firstAxisMin = MathUtil.rangeMin(startY, endY);
							firstAxisMax = MathUtil.rangeMax(startY, endY);
							inBounds = GameWorld.player.posY >= firstAxisMin && GameWorld.player.posY <= firstAxisMax;
						} else {
							firstAxisMin = MathUtil.rangeMin(startX, endX);
							firstAxisMax = MathUtil.rangeMax(startX, endX);
							inBounds = GameWorld.player.posX >= firstAxisMin && GameWorld.player.posX <= firstAxisMax;
						}
						if (inBounds && GameWorld.segmentHits(startX, startY, endX, endY, rectX, rectY, rectWidth, rectHeight)) {
							hitTarget = true;
						}
					}

					if (hitTarget) {
						// The player is hit at most once per frame, however many of the tests
						// pass.
						interactWith(GameWorld.player, 30, 23, 0, 0, -1);
					}

					// Scene actors of a special kind that are not visible go through the same
					// radius or segment test, but against their own bounds and with the overload
					// that passes false.
					int sceneIndex = 0;
					while (sceneIndex < GameWorld.sceneCount) {
						Actor entity = GameWorld.sceneActors[sceneIndex];
						if (isSpecialKind(entity.kind) && !isVisible(entity)) {
							boolean pierceHit = false;
							if (isPlayerSide()) {
								if (GameWorld.distanceBetween(this, entity) <= 120) {
									pierceHit = true;
								}
								if (pierceHit) {
									interactWith(entity, 30, 23, 0, 0, -1, false);
								}
							} else {
								Actor owner = getOwner();
								int startX = posX;
								int startY = posY;
								int endX = owner.posX;
								int endY = owner.posY;
								int[] targetRect = entity.bounds;
								int rectX = targetRect[0];
								int rectY = targetRect[1];
								int rectWidth = targetRect[2] - targetRect[0];
								int rectHeight = targetRect[3] - targetRect[1];
								int firstAxisMin;
								int firstAxisMax;
								boolean inBounds;
								if (startX == endX) {
									firstAxisMin = MathUtil.rangeMin(startY, endY);
									firstAxisMax = MathUtil.rangeMax(startY, endY);
									inBounds = entity.posY >= firstAxisMin && entity.posY <= firstAxisMax;
								} else {
									firstAxisMin = MathUtil.rangeMin(startX, endX);
									firstAxisMax = MathUtil.rangeMax(startX, endX);
									inBounds = entity.posX >= firstAxisMin && entity.posX <= firstAxisMax;
								}
								if (inBounds && GameWorld.segmentHits(startX, startY, endX, endY, rectX, rectY, rectWidth, rectHeight)) {
									pierceHit = true;
								}
								if (pierceHit) {
									interactWith(entity, 30, 23, 0, 0, -1, false);
								}
							}
						}
						sceneIndex++;
					}
					return;
				}
				setState(3);
				return;

			case 3:
				// Returns to idle on the frame params[3] drops below zero. The counter is not
				// reloaded here, so it stays negative after that.
				if (--params[3] < 0) {
					setState(1);
				}
				return;
		}
	}

	/**
	 * Link scene actors standing inside this zone to it, and unlink those that left.
	 */
	private void linkNearbyTargets() {
		// Three kinds qualify, each only when it shares a layer and its origin is inside bounds:
		// kind 1 when not visible, kind 15 always, and kind 7 only while falling or thrown. The
		// continue skips the unlink step for them.
		for (int actorIndex = 0; actorIndex < GameWorld.sceneCount; actorIndex++) {
			Actor entity = GameWorld.sceneActors[actorIndex];
			if (entity.kind == 1
					&& !isVisible(entity)
					&& sharesLayer(this, entity)
					&& GameWorld.isInside(entity.posX, entity.posY, bounds)) {
				entity.target3 = this;
				continue;
			}
			if (entity.kind == 15
					&& sharesLayer(this, entity)
					&& GameWorld.isInside(entity.posX, entity.posY, bounds)) {
				entity.target3 = this;
				continue;
			}
			if (entity.kind == 7
					&& sharesLayer(this, entity)
					&& (entity.isFalling() || entity.isThrown())
					&& GameWorld.isInside(entity.posX, entity.posY, bounds)) {
				entity.target3 = this;
				continue;
			}
			// Any actor that fails every test, such as a kind 7 that has landed, loses its link,
			// but only if the link points at this zone. Links to other zones are left alone.
			if (entity.target3 == this) {
				entity.target3 = null;
			}
		}
	}

	/**
	 * Reset the cursor position.
	 */
	public static void resetCursor() {
		cursorX = 0;
		cursorY = 0;
	}

	/**
	 * Randomly spawn an effect actor in this zone, keep it for a while, then wait before the next one.
	 */
	private void updateSpawner() {
		// params[17] is the phase: 0 waits to spawn, 1 keeps the effect alive, 2 cools down.
		switch (params[17]) {
			case 0:
				// Rolls once every 16 frames, with params[10] used as a percentage threshold.
				if (MathUtil.frameTick % 16 == 0 && GameWorld.rollBetween(0, 100) <= params[10]) {
					int spawnId = GameWorld.nextSpawnId();
					// The spawn point is derived from bounds and converted with tileToPixel before
					// going into the parameter array, with the new spawn id in its fifth slot.
					int spawnX = boundsX(bounds);
					int spawnY = boundsY(bounds);
					Actor effectActor = createObject(4, new short[] {
						4,
						(short) -1,
						(short) MathUtil.tileToPixel(spawnX),
						(short) MathUtil.tileToPixel(spawnY),
						(short) spawnId,
						0,
						0,
						20,
						0,
						0,
						(short) -1,
						0,
						-1,
						100
					});
					effectActor.layer = 10;
					effectActor.setSequenceForced(0, 1);
					effectActor.addFlags(4096);
					effect4 = effectActor;
					params[17] = 1;
				}
				return;

			case 1:
				// params[3] is the lifetime of the current effect and is reloaded from params[4].
				// With params[4] = 60, every effect after the first lasts 60 frames.
				if (--params[3] <= 0) {
					effect4.setSequence(2, 1);
					effect4 = null;
					params[3] = params[4];
					params[17] = 2;
				}
				return;

			case 2:
				// The cooldown params[9] is reloaded from params[8] before returning to phase 0.
				if (--params[9] <= 0) {
					params[9] = params[8];
					params[17] = 0;
				}
				return;
		}
	}

	/**
	 * Hold the player while inside this zone and release it on leaving.
	 */
	private void updateCatchPlayer() {
		int playerState = GameWorld.player.state;
		// In states 74 and 24 the zone neither catches nor releases, so target3 keeps whatever
		// value it had.
		if (playerState == 74 || playerState == 24) {
			return;
		}

		if (GameWorld.isInside(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
			// The 15-frame delay is only applied on entry, while the player is not already caught.
			// The link itself is refreshed every frame.
			if (!GameWorld.player.isCaught()) {
				GameWorld.player.setDelay(15);
			}
			GameWorld.player.target3 = this;
			return;
		}

		// A release only happens when this zone holds the player, so overlapping zones never
		// release each other's catch.
		if (GameWorld.player.target3 == this) {
			GameWorld.player.setDelay(2);
			GameWorld.player.target3 = null;
			GameWorld.refreshFlag = 1;
		}
	}

	/**
	 * Shake the screen with a strength chosen by params[3].
	 */
	private void spawnBurst() {
		// params[3] is the intensity: 0, 1 and 2 shake at 3, 7 and 12. Any other value gives no
		// shake.
		switch (params[3]) {
			case 0:
				GameWorld.shakeScreen(3, 3, 80);
				return;
			case 1:
				GameWorld.shakeScreen(7, 7, 80);
				return;
			case 2:
				GameWorld.shakeScreen(12, 12, 80);
		}
	}

	/**
	 * While the player is inside this zone: play a sound, shake the screen in bursts
	 * and spawn falling particles.
	 */
	private void updateTrap() {
		boolean spawnParticle = false;
		int particleFrame;
		// Everything, including the phase timers, only runs while the player is inside bounds. The
		// timers freeze while the player is outside.
		if (GameWorld.isInside(GameWorld.player.posX, GameWorld.player.posY, bounds)) {
			if (MathUtil.frameTick % 32 == 0) {
				GameWorld.playSfx(17);
			}
			// Set every frame inside the zone and never cleared here.
			GameWorld.player.actorCountOwner = this;
			// Phases: 0 shakes at the current intensity and rolls for an event, 1 is a pause of
			// about 80 frames without shaking, and 2 is 128 frames of weak shaking before
			// returning to 0.
			switch (params[17]) {
				case 0:
					if (MathUtil.frameTick % 16 == 0) {
						boolean triggered = false;
						int roll = GameWorld.rollBetween(0, 100);
						// Hard mode rolls against params[6] and sets intensity 1. Otherwise the
						// roll is against params[7] and sets intensity 2.
						if (GameWorld.isHardMode()) {
							if (roll <= params[6]) {
								params[3] = 1;
								triggered = true;
							}
						} else if (roll <= params[7]) {
							params[3] = 2;
							triggered = true;
						}

						if (triggered) {
							GameWorld.stopAll();
							params[17] = 1;
							params[9] = 80;
						}
					}
					spawnBurst();
					break;
				case 1:
					// Starting from 80, the counter drops below zero on the 81st frame. Intensity
					// then falls back to 0 for phase 2.
					if (--params[9] < 0) {
						GameWorld.stopAll();
						params[17] = 2;
						params[9] = 128;
						params[3] = 0;
					}
					break;
				case 2:
					if (--params[9] < 0) {
						params[17] = 0;
					}
					spawnBurst();
					break;
			}

			// The particle rate grows with intensity: every 16th frame at 50, every 8th at 70,
			// every 5th at 90 out of the 0..100 roll.
			switch (params[3]) {
				case 0:
					if (MathUtil.frameTick % 16 == 0 && GameWorld.rollBetween(0, 100) < 50) {
						spawnParticle = true;
					}
					break;
				case 1:
					if (MathUtil.frameTick % 8 == 0 && GameWorld.rollBetween(0, 100) < 70) {
						spawnParticle = true;
					}
					break;
				case 2:
					if (MathUtil.frameTick % 5 == 0 && GameWorld.rollBetween(0, 100) < 90) {
						spawnParticle = true;
					}
					break;
			}

			if (spawnParticle) {
				// A random frame from 46 to 48, placed at a random x across the 240-wide view at
				// view y 320, both mapped to world coordinates.
				particleFrame = GameWorld.rollBetween(46, 48);
				int particleWorldX = GameWorld.mapX(GameWorld.rollBetween(0, 240));
				int particleWorldY = GameWorld.mapY(320);
				GameWorld.spawnParticle(particleWorldX, particleWorldY, 56, particleFrame);
			}
		}
	}

	/**
	 * Spawn an edge marker pointing toward this actor.
	 */
	private void updateTooltip() {
		// Screen coordinates here are measured against a 240x320 view centred on 120,160.
		if (GameWorld.isOnScreen(this)) {
			updateScreenPos();
			if (MathUtil.rectOverlap(
					120,
					160,
					screenX,
					screenY,
					0,
					0,
					240,
					320) != 0) {
				selectFrame(0);
				if (!hasSlotMatch(0)) {
					// direction from the screen centre, rounded to one of eight sectors
					int angleIndex = (MathUtil.angleIndex(
							MathUtil.angleOf(screenX - 120, screenY - 160)) + 23) / 45;
					int spawnKind = angleIndex + 53;
					int edgeOffset = 8;
					int markerX;
					int markerY;

					// Each actor type has its own base kind for the marker, offset by the sector.
					// A large kind 1 also gets a wider inset of 15.
					if (kind == 39) {
						spawnKind = angleIndex + 71;
					} else if (kind == 15) {
						spawnKind = angleIndex + 62;
					} else if (kind == 1 && isLarge()) {
						spawnKind = angleIndex + 188;
						edgeOffset = 15;
					}

					// The marker is placed at one of the two edgePoints entries, chosen by which
					// side of the first entry's x this actor is on.
					if (screenX < MathUtil.edgePoints[0][0]) {
						markerX = MathUtil.edgePoints[0][0];
						markerY = MathUtil.edgePoints[0][1];
					} else {
						markerX = MathUtil.edgePoints[1][0];
						markerY = MathUtil.edgePoints[1][1];
					}
					// A marker on or beyond a view edge is pulled inward by edgeOffset, so with
					// the default of 8 a point at x = 240 ends at 232.
					if (markerX <= 0) {
						markerX = markerX + edgeOffset;
					} else if (markerX >= 240) {
						markerX = markerX - edgeOffset;
					}
					if (markerY <= 0) {
						markerY = markerY + edgeOffset;
					} else if (markerY >= 320) {
						markerY = markerY - edgeOffset;
					}

					// The child is only linked when the spawn succeeds.
					if (spawnCompanion(spawnKind, GameWorld.mapX(markerX), GameWorld.mapY(markerY))) {
						linkChild();
					}
				}
			}
		}
	}

	/**
	 * Spawn marker 116 at this actor's top edge.
	 */
	private void updateAimTarget() {
		// The same marker 116 that updateLogic shows over the player for prompt items, placed here
		// above this actor's top edge at posX + stepX.
		if (spawnCompanion(116, posX + stepX, bounds[1])) {
			linkChild();
		}
	}

	/**
	 * React to the player's attack rect touching this actor, depending on params[7].
	 */
	private void updateHitReaction() {
		// params[7] selects the mode. params[3] = 1 records that the player has touched this
		// actor, and params[4] = 1 makes the actor die when the touch ends.
		switch (params[7]) {
			case 0:
			case 2:
			case 6:
				if (sharesLayer(this, GameWorld.player)
						&& GameWorld.rectsTouch(GameWorld.player.attackRect, bounds)) {
					// Flag 0x10 is cleared while touched. On release the actor is either killed or
					// gets the flag back, and in both cases actionA is dropped.
					flags &= ~0x10;
					params[3] = 1;
				} else if (params[3] == 1) {
					if (params[4] == 1) {
						kill();
						actionA = null;
					} else {
						flags |= 0x10;
						actionA = null;
					}
				}
				return;
			case 1:
				if (sharesLayer(this, GameWorld.player)
						&& GameWorld.rectsTouch(GameWorld.player.attackRect, bounds)) {
					// With flag 0x20 set the flag is left unchanged. Otherwise 0x10 is cleared
					// when the player has no partner or the partner has 0x10, and set in all other
					// cases.
					if ((flags & 0x20) == 0) {
						if (GameWorld.player.partner == null
								|| (GameWorld.player.partner.flags & 0x10) != 0) {
							flags &= ~0x10;
						} else {
							flags |= 0x10;
						}
					}
					params[3] = 1;
				} else if (params[3] == 1 && params[4] == 1) {
					kill();
					actionA = null;
				}
				return;
			case 4:
				if (sharesLayer(this, GameWorld.player)
						&& GameWorld.rectsOverlap(bounds, GameWorld.hitRect)) {
					kill();
				}
				return;
			case 5:
				if (sharesLayer(this, GameWorld.player)
						&& GameWorld.rectsTouch(GameWorld.player.attackRect, bounds)) {
					// Mode 5 is the reverse of mode 0: flag 16 (0x10) is set while touched and
					// cleared on release.
					addFlags(16);
					params[3] = 1;
				} else if (params[3] == 1) {
					if (params[4] == 1) {
						kill();
					} else {
						clearFlag(16);
					}
				}
		}
	}

	/**
	 * Move an actor that is currently riding another platform actor.
	 */
	private void updateRidingOnPlatform() {
		// Only acts when this actor is linked to a kind 104 actor whose params[2] is 11.
		if (target3 != null && target3.kind == 104 && target3.params[2] == 11) {
			stepY = MathUtil.lookupAngle(target3.params[7]);
			// Probes the tile at the position one step ahead.
			int tile = GameWorld.tileTypeAt(posX >> 8, posY + stepY >> 8);
			// Since && binds tighter than ||, movement stops either when flag 512 is set and the
			// next tile is neither 1 nor 12, or when isFree() holds and the next tile is not 1.
			if (hasFlag(512) && tile != 1 && tile != 12
					|| isFree() && tile != 1) {
				clearVelocity();
				return;
			}
			applyVelocity();
		}
	}

	/**
	 * Pull this actor toward a linked kind-4 actor of actor kind 55, or release it.
	 */
	private void updateMountAction() {
		// Released when there is no link, the link is not kind 4, or that actor's params[0] does
		// not map to actor kind 55.
		if (target3 == null || target3.kind != 4 || GameWorld.actorKinds[target3.params[0]] != 55) {
			// Leaving state 61 goes back to 29 when carrying, 48 when aiming, and 1 otherwise.
			if (state == 61) {
				if (isCarrying()) {
					resetToState(29);
				} else if (isAiming()) {
					resetToState(48);
				} else {
					resetToState(1);
				}
			}
			clearVelocity();
			return;
		}

		applyVelocity();
		// Within 10 of the target, this actor moves to layer 9 and interacts with itself using
		// 9999.
		if (GameWorld.distanceBetween(this, target3) < 10) {
			layer = 9;
			interactWith(this, 9999, 17, 0, 0, -1, false);
		}
	}

	/**
	 * Apply the bonus for the player's current item slot.
	 *
	 * @return false when the current slot has no entry.
	 */
	private static boolean tryConsumeSlot() {
		int inventoryId = GameWorld.player.itemIndex;
		// A snapY result of -1 means the slot has no entry, and nothing is changed.
		if (GameWorld.player.snapY(inventoryId) != -1) {
			// The bonus is snapX of the slot passed through applyTierTwoBonus, and the selection
			// is restored to the index read before any of these calls.
			int previousItemIndex = GameWorld.player.itemIndex;
			GameWorld.player.moveTowardTarget(inventoryId);
			int slot = PlayerActor.snapX(inventoryId);
			slot = PlayerActor.applyTierTwoBonus(slot);
			GameWorld.player.addSlotBonus(GameWorld.player.itemIndex, slot);
			GameWorld.player.moveTowardTarget(previousItemIndex);
			return true;
		}
		return false;
	}

	/**
	 * Per-frame update of a pickup: falling, collection by the player, then removal.
	 */
	private void updateLogic() {
		// Links are cleared and platform riding is applied before the fall and pickup checks.
		unlinkChild();
		updateRidingOnPlatform();
		boolean bApplyInteractionAction;
		boolean isPromptItem;
		int tile;

		// params[2] is the fall phase: 1 waits until the tile below is neither 1 nor 12, and 2
		// falls until it reaches tile 1 or 12. On landing posY also gains 5120 (20 shifted units),
		// and tile 1 additionally clears flag 512 and sets layer 20.
		if (params[2] != 0) {
			stepY = 1024;
			tile = GameWorld.tileTypeAt(posX >> 8, posY + stepY >> 8);
			if (params[2] == 1) {
				if (tile != 1 && 12 != tile) {
					params[2] = 2;
				}
			} else if (params[2] == 2 && (tile == 1 || tile == 12)) {
				posY += 5120;
				clearVelocity();
				params[2] = 0;
				if (tile == 1) {
					clearFlag(512);
					layer = 20;
				}
			}
			posY += stepY;
		}

		switch (state) {
		case 0:
			selectFrame(0);
			// Collection needs the player out of state 74, canAttack to pass, and this
			// collisionBox to touch the player's attackRect.
			if (GameWorld.player.state != 74 && canAttack(this, GameWorld.player)) {
				if (GameWorld.rectsTouch(collisionBox, GameWorld.player.attackRect)) {
					switch (params[0]) {
					case 12:
					case 20:
					case 28:
					case 43:
					case 47:
						isPromptItem = true;
						break;
					default:
						isPromptItem = false;
						break;
					}
					// Prompt items show marker 116 above the player. Because && binds tighter than
					// ||, they are only collected when testBits(16416) holds, while other items
					// are collected at once.
					if (isPromptItem) {
						tryApplyStep(116, GameWorld.player.posX + GameWorld.player.stepX, GameWorld.player.bounds[1]);
					}
					if (isPromptItem && GameWorld.testBits(16416) || !isPromptItem) {
						switch (params[0]) {
							case 0: {
								Actor player = GameWorld.player;
								// Adds a quarter of the player's params[3] to params[27], then
								// sets params[28] to params[27] / 48 with a minimum of 1. With
								// params[3] = 200 and params[27] going from 50 to 100, params[28]
								// becomes 2.
								int amount = GameWorld.player.params[3] / 4;
								player.params[27] += amount;
								player.params[28] = player.params[27] / 48;
								if (player.params[28] == 0) {
									player.params[28] = 1;
								}
								bApplyInteractionAction = true;
								break;
							}
							case 4:
								// Short-circuiting means the slot is only consumed when the player
								// condition holds. A false result leaves the pickup in place for
								// another try.
								bApplyInteractionAction = GameWorld.player.isEquipped() && tryConsumeSlot();
								break;
							case 8:
								GameWorld.player.alertNeighbors(0);
								bApplyInteractionAction = true;
								break;
							case 12: {
								// Types 12, 20, 28 and 47 select slot 0, 4, 8 or 16 and refill it.
								// For an empty slot (snapY -1) the fill count comes from
								// countAliveUnits and no bonus is added. Otherwise getTotalCharge
								// becomes the bonus.
								GameWorld.player.moveTowardTarget(0);
								int slot_WDP = GameWorld.player.snapY(GameWorld.player.itemIndex);
								int slot_WDP_opt;
								if (slot_WDP == -1) {
									slot_WDP = GameWorld.player.countAliveUnits();
									slot_WDP_opt = 0;
								} else {
									slot_WDP_opt = GameWorld.player.getTotalCharge();
								}
								GameWorld.player.updateFacing(GameWorld.player.itemIndex, slot_WDP);
								if (slot_WDP_opt > 0) {
									GameWorld.player.addSlotBonus(GameWorld.player.itemIndex, slot_WDP_opt);
								}
								GameWorld.player.finishAction(true);
								bApplyInteractionAction = true;
								break;
							}
							case 16: {
								Actor player = GameWorld.player;
								player.params[12] = PlayerActor.getMaxRage();
								// Rage is capped at rageScale * 32000.
								if (player.params[12] >= PlayerActor.rageScale * 32000) {
									player.params[12] = PlayerActor.rageScale * 32000;
								}
								bApplyInteractionAction = true;
								break;
							}
							case 20: {
								GameWorld.player.moveTowardTarget(4);
								int slot_WUP = GameWorld.player.snapY(GameWorld.player.itemIndex);
								int slot_WUP_opt;
								if (slot_WUP == -1) {
									slot_WUP = GameWorld.player.countAliveUnits();
									slot_WUP_opt = 0;
								} else {
									slot_WUP_opt = GameWorld.player.getTotalCharge();
								}
								GameWorld.player.updateFacing(GameWorld.player.itemIndex, slot_WUP);
								if (slot_WUP_opt > 0) {
									GameWorld.player.addSlotBonus(GameWorld.player.itemIndex, slot_WUP_opt);
								}
								GameWorld.player.finishAction(true);
								bApplyInteractionAction = true;
								break;
							}
							case 24:
								bApplyInteractionAction = GameWorld.player.isFacingLeft() && tryConsumeSlot();
								break;
							case 28: {
								GameWorld.player.moveTowardTarget(8);
								int slot_WSp = GameWorld.player.snapY(GameWorld.player.itemIndex);
								int slot_WSp_opt;
								if (slot_WSp == -1) {
									slot_WSp = GameWorld.player.countAliveUnits();
									slot_WSp_opt = 0;
								} else {
									slot_WSp_opt = GameWorld.player.getTotalCharge();
								}
								GameWorld.player.updateFacing(GameWorld.player.itemIndex, slot_WSp);
								if (slot_WSp_opt > 0) {
									GameWorld.player.addSlotBonus(GameWorld.player.itemIndex, slot_WSp_opt);
								}
								GameWorld.player.finishAction(true);
								bApplyInteractionAction = true;
								break;
							}
							case 32:
								bApplyInteractionAction = GameWorld.player.isFacingRight() && tryConsumeSlot();
								break;
							case 47: {
								GameWorld.player.moveTowardTarget(16);
								int slot_WUp = GameWorld.player.snapY(GameWorld.player.itemIndex);
								int slot_WUp_opt;
								if (slot_WUp == -1) {
									slot_WUp = GameWorld.player.countAliveUnits();
									slot_WUp_opt = 0;
								} else {
									slot_WUp_opt = GameWorld.player.getTotalCharge();
								}
								GameWorld.player.updateFacing(GameWorld.player.itemIndex, slot_WUp);
								if (slot_WUp_opt > 0) {
									GameWorld.player.addSlotBonus(GameWorld.player.itemIndex, slot_WUp_opt);
								}
								GameWorld.player.finishAction(true);
								bApplyInteractionAction = true;
								break;
							}
							case 51:
								bApplyInteractionAction = GameWorld.player.isCharging() && tryConsumeSlot();
								break;
							case 59:
							case 63: {
								// Only collected while the player's params[24] is below
								// speedFor(25), or speedFor(26) when the player is in view.
								int speedLimit = GameWorld.speedFor(25);
								if (GameWorld.player.isInView()) {
									speedLimit = GameWorld.speedFor(26);
								}
								if (GameWorld.player.params[24] < speedLimit) {
									GameWorld.player.changeState(1);
									bApplyInteractionAction = true;
								} else {
									bApplyInteractionAction = false;
								}
								break;
							}
							case 67:
								GameWorld.player.params[7] = GameWorld.pickRandomKind();
								bApplyInteractionAction = true;
								break;
							case 71:
								GameWorld.refreshAttacks();
								PlayerActor.setBonus(100, Integer.MAX_VALUE);
								bApplyInteractionAction = true;
								break;
							default:
								bApplyInteractionAction = true;
								break;
						}
						if (bApplyInteractionAction) {
							// The sound depends on the type: 39 and 55 play 14, type 0 plays 19,
							// and all others play 32.
							if (this.params[0] == 39 || this.params[0] == 55) {
								GameWorld.playSfx(14);
							} else if (this.params[0] == 0) {
								GameWorld.playSfx(19);
							} else {
								GameWorld.playSfx(32);
							}
							detachChild();
							if (isPromptItem) {
								GameWorld.resetScene();
							}
							// Assigned directly, so the removal in case 1 happens on the next
							// frame.
							state = 1;
						}
					}
				}
			}
			break;
		case 1:
			// 209 marks a frame that still has to be derived from the type
			if (this.params[0] != 0 && this.params[1] == 209) {
				// The frame is derived by mapTypeToFrame.
				this.params[1] = mapTypeToFrame(this.params[0]);
			}
			// The action is the type plus 3, so type 12 gives action 15.
			int iAction = this.params[0] + 3; //action number
			int iFrame = this.params[1];
			if (!GameWorld.isPaused() || !GameWorld.canPlay || !GameWorld.isDemoMode()) {
				short[] spawnParams = new short[] {
					16,
					(short) -1,
					(short) -1,
					(short) -1,
					5,
					(short) iAction,
					2,
					2060,
					101,
					(short) iFrame
				};
				// Only one pending actor exists at a time, so the previous one is killed before it
				// is replaced.
				if (GameWorld.pendingActor != null) {
					GameWorld.pendingActor.kill();
					GameWorld.pendingActor = null;
				}
				GameWorld.pendingActor = createObject(16, spawnParams);
			}
			// Focus and queue are set before kill, while the actor is still live.
			GameWorld.setFocusActor(this);
			GameWorld.queueActor(this);
			kill();
		}
		// Runs every frame, including the frame on which the pickup kills itself.
		updateTooltip();
	}

	/**
	 * Start the linked script once no script is running, then remove this actor.
	 */
	private void updateSaveMenu() {
		// Only type 0 does anything.
		switch (this.params[0]) {
			case 0:
				// The field is cleared first, so every call with params[1] > 0 builds a new
				// ScriptRunner.
				GameWorld.scriptRunner = null;
				if (this.params[1] > 0) {
					if (GameWorld.scriptRunner == null) {
						GameWorld.scriptRunner = new ScriptRunner();
					}
					if (!GameWorld.scriptRunner.isRunning()) {
						// A negative index skips starting the script, but drawBounds, the cooldown
						// reset and kill still run. With params[1] <= 0 the actor stays alive and
						// keeps clearing scriptRunner every frame.
						final int scriptId = ScriptRunner.indexOfId(this.params[1]);
						if (scriptId >= 0) {
							GameWorld.scriptRunner.start(scriptId, null);
							GameWorld.scriptRunner.reset();
						}
						GameWorld.player.drawBounds(0);
						cooldown = 0;
						kill();
					}
				}
		}
	}
}
