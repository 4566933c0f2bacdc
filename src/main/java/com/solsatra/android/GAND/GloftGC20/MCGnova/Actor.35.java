/*
 * Runs several kinds of actor behaviour, each as a handler that takes an int event code, and
 * resolves actor movement against a tile map of 20-pixel tiles. Positions are in pixels, while
 * fineX, fineY, velocities and move deltas are in fixed point with 8 fractional bits. Tile values
 * of 12 or more are treated as solid. Static state is shared by every actor: player, gravityDir
 * and snapToGround steer collision, a single pull and column effect is shared by all wind zones,
 * and the last tile results are kept for the actor that is Game.currentLevel.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, StateMachineTable {
	/**
	 * Written only at the end of moveAndCollide, and only when the actor being moved is
	 * Game.currentLevel.
	 */
	private static int lastRightTile;
	static Actor player;
	private static int lastFloorTile;
	private static int lastLeftTile;
	private static boolean lastHitLeft;
	private static boolean lastHitRight;
	private static boolean snapToGround;
	private static int startFrame = 7;
	private static int endFrame = 13;
	private static int pendingX = 0;
	private static int pendingY = 0;
	public static long lastEventTime = -86065491L;
	private static int effectParam = 0;
	private static int unitSize = 2048;
	static int mode;
	private static int gravityDir;
	/**
	 * Shared by every wind zone and set back to null by event 9, so the next zone spawns fresh
	 * effects.
	 */
	private static Actor pullEffect;
	private static Actor columnEffect;
	private int fineX;
	private int fineY;
	Actor target;
	SoundEngine sprite;
	public int stateTimer;
	int prevX;
	int prevY;
	int[] stats;
	int[] bounds;
	int flags2;
	int action;
	public int phaseTimer;
	int posX;
	int posY;
	int depth;
	int accelX;
	int velX;
	int velY2;
	private int moveDX;
	int kind;
	private int moveDY;
	int[] stats2 = null;

	/** Pickup that waits, rises and then homes in on the current actor, applying its effect on contact. */
	private boolean updateCollectible(int event) {
		if (event == 0) {
			Actor hero = Game.currentLevel;
			// Subtraction binds before the shift, so this is the hero's box height converted to
			// fixed point; dist is then measured to a point one body height above the hero's
			// fineY.
			int heroHeight = hero.bounds[3] - hero.bounds[1] << 8;
			int dist = vectorLength(hero.fineX - fineX, hero.fineY - fineY - heroHeight);
			if (action < 3) {
				advance();
			}
			switch (action) {
			case 0:
				if (Game.stageTypes[Game.stageIndex] == 2 && sprite.variant == 6) {
					if (stateTimer > 100) {
						if (dist < 17920) {
							velY2 = -5120;
							setAction(1);
							break;
						}
						setAction(2);
					}
					break;
				}
				// During the first 500 ticks the pickup is placed along a straight path from
				// posX,posY toward the offset in stats[3],stats[4]; at stateTimer 250 with
				// stats[3] 40 the x target is posX+20.
				if (stateTimer < 500) {
					moveToX(posX + stateTimer * stats[3] / 500);
					moveToY(posY + stateTimer * stats[4] / 500);
					velX = 0;
					velY2 = 0;
					break;
				}
				if (stateTimer < 550) {
					if (sprite.variant < 3) {
						setAnimation(sprite.variant + 3);
					}
					break;
				}
				if (isInPhase(2)) {
					velY2 = -5120;
					setAction(1);
					break;
				}
				// Within 15360 fixed-point units (60 px) the pickup gets an upward velocity of
				// -5120 and enters the rising action 1.
				if (dist <= 15360) {
					if (dist < 17920) {
						velY2 = -5120;
						setAction(1);
						break;
					}
					setAction(2);
				}
				break;
			case 1:
				// While rising, the pickup switches to homing once it is more than 90 fixed-point
				// units above the hero.
				if (hero.fineY - fineY > 90) {
					setAction(2);
				}
				break;
			case 2: {
				// Velocity aims at the hero's horizontal centre and normalises to speed 5120 by
				// dividing by dist; the zero check prevents division by zero. With dx 3000 and
				// dist 5000, velX is 3072.
				int targetX = hero.bounds[0] + (hero.bounds[2] - hero.bounds[0]) / 2 << 8;
				velX = dist == 0 ? 0 : (targetX - fineX) * 5120 / dist;
				velY2 = dist == 0 ? 0 : ((hero.bounds[3] << 8) - heroHeight - fineY) * 5120 / dist;
				// Add the hero's own speed when it moves away from the pickup
				if (Game.currentLevel.velX != 0) {
					int heroVelX = Game.currentLevel.velX;
					int dx = Game.currentLevel.fineX - fineX;
					// The hero's velocity is added only when it points along the pickup-to-hero
					// vector, so the pickup keeps up with a retreating hero.
					if (heroVelX >= 0 && dx >= 0 || heroVelX <= 0 && dx <= 0) {
						velX += Game.currentLevel.velX;
					}
				}
				if (Game.currentLevel.velY2 != 0) {
					int heroVelY = Game.currentLevel.velY2;
					int dy = Game.currentLevel.fineY - fineY;
					if (heroVelY >= 0 && dy >= 0 || heroVelY <= 0 && dy <= 0) {
						velY2 += Game.currentLevel.velY2;
					}
				}
				// The size stat grows with distance in pixels and is capped at 100: 32 px gives
				// 32*100/65 = 49, and 65 px or more gives 100.
				int scale = (dist >> 8) * 100 / 65;
				stats[2] = scale > 100 ? 100 : scale;
				if (intersects(Game.currentLevel.bounds, bounds)) {
					if (sprite.effect == 0) {
						// Healing is clamped to the missing health: with health 90, max 100 and
						// amount 20, the gain is 10.
						int amount = stats[0];
						int gain = Game.currentLevel.getHealth() + amount > Game.currentLevel.getMaxHealth()
								? Game.currentLevel.getMaxHealth() - Game.currentLevel.getHealth() : amount;
						Game.currentLevel.addHealth(gain);
					} else if (sprite.effect == 1) {
						int before;
						// Both loops take stats[11] modulo 200 by repeated subtraction; if the
						// remainder drops after the increment, a multiple of 200 was crossed, e.g.
						// 199 becomes 200 and the remainder goes from 199 to 0.
						for (before = player.stats[11]; before >= 200; before -= 200) {
						}
						player.stats[11]++;
						int after;
						for (after = player.stats[11]; after >= 200; after -= 200) {
						}
						// Every 200 collected grants a bonus
						if (after < before) {
							if (mode == 2) {
								Game.cupCount++;
							} else {
								player.stats[35]++;
							}
							player.stats[13] = 6;
							player.stats[12] = 6;
						}
					} else if (sprite.effect == 2) {
						sendMessage(81, 1, effectParam, 0, this);
					}
					if (Game.currentLevel.stats[4] <= 0) {
						Game.currentLevel.stats[4] = 2;
					}
					setAction(3);
					long now = Game.currentTime();
					// The sound is throttled through the shared Game.lastSoundTime, so a burst of
					// pickups within 1000 time units plays it once.
					if (now - Game.lastSoundTime >= 1000L) {
						Game.playSound(14);
						Game.lastSoundTime = now;
					}
				}
				break;
			}
			case 3:
				destroy();
				break;
			case 4:
				// Action 4 holds the pickup still for 3 ticks before it resumes homing.
				if (stateTimer >= 3) {
					velX = 0;
					velY2 = 0;
					setAction(2);
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Trap whose setup event -1 picks action 2 for variant 9 and action 4 otherwise. Event 2 does
	 * per-action work: an animation, an effect with sound, or message 1013 sent to the actor found
	 * by the id in stats2[6]. Message 1010 moves action 2 on to action 3.
	 */
	private boolean updateTrap(int event) {
		switch (event) {
		case -1:
			if (sprite.variant == 9) {
				setAction(2);
				break;
			}
			setAction(4);
			break;
		case 0:
			if (action == 2) {
				updateMotion(false, true);
			} else {
				updateDefault();
			}
			break;
		case 2:
			switch (action) {
			case 2:
				setAnimation(9);
				break;
			case 3:
				startEffect(10, 4);
				Game.playSound(32);
				break;
			case 4: {
				setAnimation(15);
				Actor linked = findActor(stats2[6], false);
				if (linked != null) {
					linked.sendMessage(1013, 0, 0, 0, this);
				}
				break;
			}
			default:
				break;
			}
			break;
		case 1010:
			if (action == 2) {
				setAction(3);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** Pushes the player sideways while it is in range and keeps the column effect alive. */
	private boolean updateWindZone(int event) {
		// Default push is leftward; facesRight flips it to +1280.
		int push = -1280;
		switch (event) {
		case -2:
		case -1:
			setFlag(32768);
			break;
		case 0: {
			boolean active;
			switch (action) {
			case 0:
			case 1:
				if (Game.stageTypes[Game.stageIndex] == 4) {
					if (canAct(this)) {
						if (facesRight()) {
							push = 1280;
						}
						if (action == 0) {
							setCameraShift(facesRight() ? 12 : -22, facesRight() ? 22 : -12);
							// Ramp-up over the first 30 ticks of phase 1: at phaseTimer 15 the
							// push is -640, and the zone counts as active only from tick 22.
							if (isInPhase(1) && phaseTimer <= 30) {
								// Ramp up
								setCameraEffect(Math.min(6, phaseTimer * 15 / 30), phaseTimer * 30 / 30, phaseTimer * 16 / 30);
								push = push * phaseTimer / 30;
								setCameraShift(facesRight() ? phaseTimer * 12 / 30 : phaseTimer * -22 / 30,
										facesRight() ? phaseTimer * 22 / 30 : phaseTimer * -12 / 30);
								active = phaseTimer >= 22;
							} else {
								active = true;
							}
						} else {
							setFlag(256);
							// Action 1 ramps down over 120 ticks and destroys the zone at 120; at
							// phaseTimer 60 the push is halved, and the zone stops being active
							// after tick 90.
							if (phaseTimer >= 120) {
								destroy();
								active = false;
								break;
							}
							// Ramp down
							push = push * (120 - phaseTimer) / 120;
							setCameraShift(facesRight() ? (120 - phaseTimer) * 12 / 120 : (120 - phaseTimer) * -22 / 120,
									facesRight() ? (120 - phaseTimer) * 22 / 120 : (120 - phaseTimer) * -12 / 120);
							setCameraEffect(Math.max(6, (120 - phaseTimer) * 15 / 120), (120 - phaseTimer) * 30 / 120,
									(120 - phaseTimer) * 16 / 120);
							active = phaseTimer <= 90;
						}
						// In player state 131072 the push is cut to 3/8 (1280 gives 640-160 =
						// 480). On tick 1 of action 200, vertical speed is scaled to 9/16 by
						// arithmetic shifts, so -1600 becomes -800 + -100 = -900.
						if (player.flags2 == 131072) {
							if (player.action == 200 && player.phaseTimer == 1) {
								player.velY2 = (player.velY2 >> 1) + (player.velY2 >> 4);
							}
							player.setAcceleration(player.accelX, 256);
							player.addVelocity((push >> 1) - (push >> 3), 0);
						} else {
							player.addVelocity(push, 0);
						}
						if (active) {
							player.sendMessage(1018, push, 0, 0, this);
						}
						break;
					}
					active = false;
					break;
				}
				// Outside stage type 4, the gap from the zone's x to the player's nearer edge is
				// compared with stats2[6] when the player is on the left and with stats2[7] when
				// on the right.
				if (Math.abs(player.centerX() > posX ? player.bounds[0] - posX : posX - player.bounds[2])
						<= Math.abs(posX >= player.centerX() ? stats2[6] : stats2[7])) {
					// The pull effect is reused while it exists without flag 4096; once its timer
					// reaches 7500 the player is forced into state 458752 / 701.
					if (pullEffect != null && !pullEffect.hasFlag(4096)) {
						pullEffect.advance();
					} else {
						(pullEffect = spawn(-6, 0, 0)).setState(7, 0);
					}
					if (pullEffect.stateTimer >= 7500) {
						player.setState(458752, 701);
					}
					int pull;
					if (posX < player.centerX()) {
						pull = -1280;
					} else {
						pull = 1280;
					}
					// Close means the centres are within 5 px (5<<8 = 1280); no pull is added
					// then, but message 1018 is still sent.
					boolean close = Math.abs(posX - player.centerX()) << 8 <= 1281;
					if (player.flags2 == 131072) {
						if (player.action == 200 && player.phaseTimer == 1) {
							player.velY2 = (player.velY2 >> 1) + (player.velY2 >> 4);
						}
						player.setAcceleration(player.accelX, 256);
						if (!close) {
							player.addVelocity((pull >> 1) - (pull >> 3), 0);
						}
					} else if (!close) {
						player.addVelocity(pull, 0);
					}
					player.sendMessage(1018, pull, 0, 0, this);
					active = true;
					break;
				}
				active = false;
				break;
			default:
				active = false;
				break;
			}
			if (active) {
				// While the column effect is alive it is only advanced; filling happens just when
				// a new one is spawned.
				if (columnEffect != null && !columnEffect.hasFlag(4096)) {
					columnEffect.advance();
					break;
				}
				columnEffect = spawn(-6, 0, 0);
				// Find the free span above and below the player
				int top;
				// Steps in 20-px rows from the player's row to the first solid tile above and
				// below; for posY 107, the upward scan starts at 80 and the downward scan at 100.
				for (top = player.posY / 20 * 20 - 20; top > 0 && !isSolidTile(tileAtPixel(player.posX, top)); top -= 20) {
				}
				int bottom;
				for (bottom = player.posY / 20 * 20; bottom < Game.mapHeight && !isSolidTile(tileAtPixel(player.posX, bottom)); bottom += 20) {
				}
				boolean flip = Game.stageTypes[Game.stageIndex] == 4 ? facesRight() : player.posX < posX;
				int startY = top + 20;
				fillColumn(flip, true, 0, LayoutConstants.COLUMN_TYPE, startY, bottom);
				columnEffect.setState(8, 0);
			}
			break;
		}
		case 9:
			pullEffect = null;
			columnEffect = null;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Background actor: setup puts it at depth 200 and resets Backdrop, event 0 scrolls it with
	 * the camera, and event 54 toggles action between 0 and 1.
	 */
	private boolean updateBackdrop(int event) {
		switch (event) {
		case -2:
		case -1:
			setFlag(32768);
			depth = 200;
			Backdrop.reset();
			updateBounds();
			break;
		case 0:
			Backdrop.scrollTo(Game.scrollX, Game.scrollY);
			break;
		case 54:
			setAction(action == 1 ? 0 : 1);
			break;
		default:
			break;
		}
		return true;
	}

	private boolean updateTrigger(int event) {
		if (event == 0) {
			switch (sprite.variant) {
			case 0:
				// Runs on every event-0 update while the boxes overlap, so message 1032 and child
				// 13 repeat for as long as the overlap lasts.
				if (intersects(bounds, player.bounds)) {
					player.sendMessage(1032, -1, -1, -1, this);
					spawnChild(13, true);
				}
				return true;
			case 2:
				return handleEvent(event);
			default:
				return true;
			}
		}
		return true;
	}

	private static int attachY(Actor actor) {
		// Uses the top edge plus 20 when the actor's flags2 is 393216 or the player's is 524288;
		// otherwise it uses 10 px inside the edge that faces away from gravity.
		return actor.flags2 == 393216 ? actor.bounds[1] + 20
				: player.flags2 == 524288 ? actor.bounds[1] + 20 : gravityDir >= 0 ? actor.bounds[1] + 10 : actor.bounds[3] - 10;
	}

	/** Sets a ballistic velocity that covers (dx, dy) in the given number of frames. */
	private void launchToward(int dx, int dy, int frames, int gravity) {
		// Subtracting half of gravity times frames squared makes the arc land on target: dx 40, dy
		// 0, 10 frames and gravity 64 give vx 1024 and vy -320.
		setVelocity((dx << 8) / frames, ((dy << 8) - (gravity * frames * frames >> 1)) / frames);
		setAcceleration(0, gravity);
	}

	/** Resolves the last move against the tile map and, when settle is set, pushes the actor out of walls and floors. */
	private void moveAndCollide(boolean settle) {
		// Moves of 4864 fixed-point units or 19 px, close to one tile, are resolved with a swept
		// line test between the old and new positions.
		boolean movedX = Math.abs(moveDX) >= 4864 || Math.abs(centerX() - prevX) >= 19;
		boolean movedY = moveDY >= 4864 || Math.abs(moveDY) >= 4864;
		if (movedX || movedY) {
			// A rising player in state 131072 or 196608 traces from its top edge, so ceilings are
			// caught.
			boolean rising = movedY && kind == 0 && (flags2 == 131072 || flags2 == 196608) && moveDY < 0;
			boolean left = movedX && moveDX < 0;
			boolean right = movedX && moveDX > 0;
			boolean sideOnly = (left || right) && !movedY;
			int fromX = prevX + centerX() - posX;
			int toX;
			if (sideOnly) {
				toX = left ? bounds[0] : bounds[2];
			} else {
				toX = centerX();
			}
			int fromY = rising && moveDY < 0 ? prevY + bounds[1] - posY : prevY;
			int toY = rising && velY2 < 0 ? bounds[1] : posY;
			// A purely sideways move traces at 19 px above the feet, from the leading edge.
			if (sideOnly) {
				fromY = prevY - 20 + 1;
				toY = posY - 20 + 1;
			}
			// If the swept test finds nothing on a horizontal move, it is retried along the feet
			// when the tile under the feet is solid, or along the head when gravity is positive
			// and the tile at the head is solid.
			if (!resolveCollision(lineRect(fromX, fromY, toX, toY), rising, movedX, movedY) && movedX && !movedY) {
				if (tileAtPixel(posX, footY()) >= 12) {
					resolveCollision(lineRect(fromX, posY - footY() + fromY, toX, footY()), false, movedX, false);
				} else if (tileAtPixel(posX, bounds[1]) >= 12 && gravityDir > 0) {
					resolveCollision(lineRect(fromX, bounds[1] - posY + fromY, toX, bounds[1]), true, movedX, false);
				}
			}
			updateBounds();
		}
		int lift = groundOffset();
		int leftX = bounds[0] - 1;
		int rightX = bounds[2] + 1;
		int topY = bounds[1];
		int bottomY = bounds[3] - 10;
		int leftTile = 0;
		int rightTile = 0;
		int upperTile = Game.tileAt(posX / 20, (bounds[1] - 1) / 20);
		int ceilingTile = Game.tileAt(posX / 20, (bounds[3] + 1) / 20);
		// The floor is on the side gravity pulls towards
		int floorTile;
		if (gravityDir < 0) {
			floorTile = upperTile;
		} else {
			floorTile = ceilingTile;
			ceilingTile = upperTile;
		}
		if (settle) {
			if (snapToGround) {
				if (floorTile >= 12 && (velY2 >= 0 && gravityDir >= 0 || velY2 <= 0 && gravityDir <= 0)) {
					posY -= lift;
					if (!(velY2 >= 0 && gravityDir >= 0 || velY2 <= 0 && gravityDir <= 0)) {
						velY2 >>= 1;
					}
				} else if (ceilingTile >= 12 && ceilingTile != 23) {
					// Moves the actor out of the ceiling tile by the remainder to the tile
					// boundary; tile 23 is never treated as a ceiling.
					posY += gravityDir >= 0 ? 20 - (topY - 1) % 20 : -((bounds[3] + 1) % 20);
					if (!(velY2 >= 0 && gravityDir >= 0 || velY2 <= 0 && gravityDir <= 0)) {
						velY2 >>= 1;
					}
				}
			}
			updateBounds();
			leftX = bounds[0] - 1;
			rightX = bounds[2] + 1;
			topY = bounds[1];
			bottomY = bounds[3] - 10;
		}
		int row = topY / 20;
		boolean hitLeft = false;
		boolean hitRight = false;
		int leftGap;
		int rightGap;
		// Scans the columns just outside each side, row by row, down to 10 px above the bottom so
		// floor steps are not counted as walls. It stops at the first row with a wall, and
		// leftTile and rightTile keep the highest tile value seen.
		while (true) {
			if (row > bottomY / 20) {
				rightGap = 0;
				leftGap = 0;
				break;
			}
			int tileLeft = Game.tileAt(leftX / 20, row);
			if (tileLeft > leftTile) {
				if (tileLeft >= 12 && !isOneWayTile(tileLeft) && tileLeft != 23) {
					hitLeft = true;
				}
				leftTile = tileLeft;
			}
			int tileRight = Game.tileAt(rightX / 20, row);
			if (tileRight > rightTile) {
				if (tileRight >= 12 && !isOneWayTile(tileRight) && tileRight != 23) {
					hitRight = true;
				}
				rightTile = tileRight;
			}
			if (hitLeft || hitRight) {
				rightGap = rightX % 20;
				// The gap is how far the box sits inside the wall: leftX 37 gives 20 - 17 - 1 = 2,
				// and moving 2 px puts bounds[0] at 40, the start of the next tile.
				leftGap = 20 - (leftX + 20) % 20 - 1;
				break;
			}
			row++;
		}
		// Wide actors also check one tile further in along the direction of travel
		if (kind == 0 && bounds[2] - bounds[0] >= 39) {
			if (!hitLeft && velX < 0) {
				leftTile = Game.tileAt((leftX + 20) / 20, (gravityDir > 0 ? -1 : 1) + row);
				if (leftTile >= 12 && !isOneWayTile(leftTile) && leftTile != 23) {
					hitLeft = true;
					leftX += 20;
					leftGap = 20 - leftX % 20 - 1 + 20;
				}
			}
			if (!hitRight && velX > 0) {
				rightTile = Game.tileAt((rightX - 20) / 20, (gravityDir > 0 ? -1 : 1) + row);
				if (rightTile >= 12 && !isOneWayTile(rightTile) && rightTile != 23) {
					hitRight = true;
					rightGap = rightX % 20 + 20;
				}
			}
			if (hitLeft && hitRight) {
				hitLeft &= velX <= 0;
				hitRight &= velX >= 0;
			}
		}
		if (settle) {
			// A hit on both sides or on neither causes no push; otherwise the actor is pushed out
			// of the one wall and snapped back to the floor when snapToGround is set.
			if (hitLeft == hitRight) {
				hitRight = false;
				hitLeft = false;
			} else if (velX <= 0) {
				if (hitLeft) {
					posX += leftGap;
					int offset = groundOffset();
					if (snapToGround && floorTile >= 12) {
						posY -= offset;
					}
				} else {
					posX -= rightGap;
					int offset = groundOffset();
					if (snapToGround && floorTile >= 12) {
						posY -= offset;
					}
				}
			} else if (hitRight) {
				posX -= rightGap;
				int offset = groundOffset();
				if (snapToGround && floorTile >= 12) {
					posY -= offset;
				}
			} else {
				posX += leftGap;
				int offset = groundOffset();
				if (snapToGround && floorTile >= 12) {
					posY -= offset;
				}
			}
		}
		updateBounds();
		if (this == Game.currentLevel) {
			lastFloorTile = floorTile;
			lastLeftTile = leftTile;
			lastRightTile = rightTile;
			lastHitLeft = hitLeft;
			lastHitRight = hitRight;
		}
	}
}
