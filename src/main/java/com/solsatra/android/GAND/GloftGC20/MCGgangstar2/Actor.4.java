package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

/**
 * Game actor holding a hit box, jump state and AI timers; the animation tables, the controlled
 * actor and the results of the last collision test are static and shared by all actors.
 */
final class Actor {
	static int currentPalette;
	static Actor player;
	public static short[][] animTable;
	public static short[][] frameTable;
	static int pendingAction2;
	static int actionState;
	static int bonusScore;
	// Last separating vector found by resolveCollision
	public static int lastOffsetX;
	public static int lastOffsetY;
	// Actor steered by the player
	static Actor controlledActor = null;
	// Direction index chosen by followTarget, -1 = none
	public static int aimDirection = -1;
	// Smallest upward start velocity of a backward jump
	public static int GRAVITY = 342;
	// Interval computed by computeRange
	static int minBound = 0;
	static int maxBound = 0;
	public Actor target;
	public Building animator;
	public Actor attachedActor;
	public int animFrame;
	public int posX;
	public int posY;
	public int depth;
	boolean dying;
	int prevHeading;
	public int moveMode;
	private int[] corners;
	private int[] edgeNormals;
	private int animStart;
	private int prevY;
	private int hitX1;
	private int hitY1;
	private int hitOffsetX;
	private int hitX2;
	private int hitY2;
	private int gravityOffset;
	private int jumpStep;
	private int jumpDuration;
	private int jumpDir;
	// Jump state, 0 = not jumping
	private int fallStage;
	private int groundY;
	private int baseY2;
	private int prevX;
	private int damageDealt;
	private int frameIndex3;
	private int hitCount4;
	private int aiDelay;
	int speed = 0;
	int flags = 0;
	final byte[] stateBytes = new byte[19];
	final short[] stats = new short[10];
	int heading = 0;
	int statIndex = 3;
	// Counter used by checkStall, -1 when reset
	private int blockedDir = -1;
	private boolean collided2 = false;
	private int pushX = 0, pushY = 0;

	// ==================== Collision Resolution ====================

	/**
	 * Separating axis test between the hit boxes of two actors.
	 * Returns false when a separating axis exists.
	 * When minPenetrationInfo is true, the controlled actor may be attached to a vehicle,
	 * otherwise first is pushed out along the axis of least penetration.
	 */
	private static boolean resolveCollision(Actor first, Actor secd, boolean minPenetrationInfo) {
		first.collided2 = true;

		int[] shortestAxis = new int[2];
		int[] aM = new int[2];
		int[] axis = new int[2];
		// Starts far above any real overlap, so the first overlapping axis always sets
		// shortestAxis.
		int pen = 0xfffffff;
		byte edgeCount = 8;  // 4 edges per rectangle
		// edgeNormals holds 2 ints per edge, so each actor needs at least 8 entries for the 4
		// edges read here.
		for (int loop = 0; loop < edgeCount; loop++) {
			// First 4 iterations use first rectangle's edges, next 4 use second rectangle's edges
			if(loop < 4) {
				aM[0] = first.edgeNormals[loop<<1];
				aM[1] = first.edgeNormals[(loop<<1)+1];
			} else {
				aM[0] = secd.edgeNormals[((loop-4)<<1)];
				aM[1] = secd.edgeNormals[((loop-4)<<1)+1];
			}
			
			// Perpendicular of the edge = separating axis candidate
			axis[0] = GameLoop.toFixed(-aM[1]);
			axis[1] = GameLoop.toFixed(aM[0]);
			int axis_length = GameLoop.hypotFixed(axis[0], axis[1]);
			
			// Skip degenerate (zero-length) edges
			if(axis_length == 0) {
				axis[0] = 0;
				axis[1] = 0;
				continue;
			}
			
			// Normalize the separating axis direction
			axis[0] = GameLoop.divFixed(axis[0], axis_length);
			axis[1] = GameLoop.divFixed(axis[1], axis_length);
			
			// Project both rectangles onto this axis
			computeRange(axis, first);
			int minA = minBound;
			int maxA = maxBound;
			computeRange(axis, secd);
			int minB = minBound;
			int maxB = maxBound;
			
			// Positive = gap between intervals (no collision on this axis)
			int overlap = clampOffset(minA, maxA, minB, maxB);
			if(overlap > 0) {
				first.collided2 = false;
				return false;
			}
			
			// Track the axis with minimum penetration
			overlap = GameLoop.absValue(overlap);
			if(overlap < pen) {
				// Direction of the correction depends on the relative position of the two actors
				int relVec = GameLoop.blendFixed((first.posX - secd.posX),
						(first.posY - secd.posY), axis[0], axis[1]);
				if(relVec < 0) {
					shortestAxis[0] = -GameLoop.mulFixed(axis[0], overlap);
					shortestAxis[1] = -GameLoop.mulFixed(axis[1], overlap);
				} else {
					shortestAxis[0] = GameLoop.mulFixed(axis[0], overlap);
					shortestAxis[1] = GameLoop.mulFixed(axis[1], overlap);
				}
				
				// Perpendicular vectors for each side
				first.pushX = shortestAxis[1];
				first.pushY = -shortestAxis[0];
				secd.pushX = -shortestAxis[1];
				secd.pushY = shortestAxis[0];
				// Only the axis with the least penetration so far reaches lastOffsetX/Y.
				lastOffsetX = shortestAxis[0];
				lastOffsetY = shortestAxis[1];
				
				pen = overlap;
			}
		}
		
		int vehicleToStick = 0;
		// Runs in both modes, before the boarding and displacement rules.
		computeIntersection(first.corners, secd.corners);
		if(!minPenetrationInfo) {
			return true;
		}
		
		// Check for the controlled actor getting onto a vehicle
		if(secd.stateBytes[0] == 5) {
			if((secd.flags & 0x100) == 256) {
				if(((first.stateBytes[0] == 2) || (first.stateBytes[0] == 3)) && (first.dying)) {
					return false;
				}
				
				// Only the controlled actor can board; other actors fall through to the
				// displacement rules below.
				if(first == controlledActor) {
					if(currentPalette == 2) {
						vehicleToStick = 0;
					} else if(first.dying) {
						vehicleToStick = 0;
					} else if(first.moveMode == 1) {
						vehicleToStick = 1;
					} else {
						// Compare the actor's facing with the vehicle's direction
						int lx = GameLoop.absValue((first.animator.animFrame&0x0f) - (secd.stateBytes[1]<<2));
						if((lx >= 6) && (lx <= 10)) {
							// Opposite of the vehicle direction, wrapped to 0..15, e.g. vehicle 3
							// gives 12+8=20, masked to 4.
							first.stateBytes[1] = (byte) (((secd.stateBytes[1]<<2) + 8) & 0x0F);
							
							int px = GameLoop.roundFixed(first.posX);
							int py = GameLoop.roundFixed(first.posY);
							int frX = GameLoop.roundFixed(GameLoop.roundFixed(first.stats[8]/2)*
								GameLoop.sinFixed(GameLoop.roundFixed(first.heading))) + px;
							int frY = GameLoop.roundFixed(GameLoop.roundFixed(first.stats[8]/2)*
								GameLoop.cosFixed(GameLoop.roundFixed(first.heading))) + py;
			   
							// Two ints per corner, so ai picks the two corners of one edge,
							// wrapping with &7. For example, direction 3 reads indices 6,7,0,1.
							int ai = (secd.stateBytes[1] << 1);
							secd.computeHitBox(secd.corners, true);
							int onVehicle = GameLoop.fixedDot(px, py, frX, frY, secd.corners[ai & 0x07], secd.corners[(ai+1) & 0x07],  
								secd.corners[(ai+2) & 0x07], secd.corners[(ai+3) & 0x07]);
							if(onVehicle == 1) {
								if((secd.stateBytes[1] == 0) || (secd.stateBytes[1] == 2)) {
									if(secd.stateBytes[1] == 0) {
										first.stateBytes[1]--;
									} else {
										first.stateBytes[1]++;
									}
									// Keeps the nudged direction in 0..15 after stepping below 0
									// or above 15.
									first.stateBytes[1] = (byte) (first.stateBytes[1] & 0x0F);
								}
								first.heading = GameLoop.toFixed(dirToAngle(first.stateBytes[1]));
								first.selectFrame();
							
								first.moveMode = 1;	 // on vehicle
								first.attachedActor = secd;
								first.prevHeading = first.heading;
								if((GameWorld.pendingAction2 != -1) && (GameWorld.actionState == 62)
									&& (first == GameWorld.player)) {
									GameWorld.bonusScore += 5;
								}
								// reset jump state
								first.groundY = first.posY;
								first.baseY2 = (first.depth << 4);
								first.fallStage = 2;
								vehicleToStick = 1;
							} else {
								// Restore the vehicle's hit box
								secd.computeHitBox(secd.corners, false);
								vehicleToStick = 0;
							}
						} else {
							vehicleToStick = 0;
						}
					}
				}
				if (vehicleToStick != 0)
					return true;	
			}
		}

		// Skip displacement for these combinations
		if(secd.stateBytes[0] == 7) {
			return true;
		}
		if(((first.stateBytes[0] == 2) || (first.stateBytes[0] == 3)) &&
			((secd.stateBytes[0] == 1) || (secd.stateBytes[0] == 4))) {
			return true;
		}
		
		// Move this actor out of collision
		first.posX += shortestAxis[0];
		first.posY += shortestAxis[1];
		return true;
	}

	private void setAnimStart(int mX) {
		animStart = mX - 6 + 1;
	}

	// ==================== AI State Updates ====================

	/**
	 * Sets the move target: toward the target actor when there is one,
	 * else 80 pixels in the given direction.
	 */
	private void followTarget(int targetDir) {
		// These defaults hold for every case that does not override them.
		int ix1 = -1;
		int iy1 = 1;
		
		int tx = GameLoop.roundFixed(posX);
		int ty = GameLoop.roundFixed(posY);
		GameWorld.suspended = false;
		if (target == null) {
			// Halving maps the 16 directions onto 8 sectors. Java truncates toward zero, so -1
			// lands in case 0. Values from 16 up, or -2 and below, give a zero step.
			switch(targetDir/2) {
				case 0:
					tx += 80;
					ix1 = 1;
					iy1 = 0;
					break;
				case 1:
					tx += 80; 
					ty -= 80;
					ix1 = 1;
					iy1 = -1;
					break;
				case 2:
					ty -= 80;
					iy1 = -1;
					ix1 = 0;
					break;
				case 3:
					tx -= 80;
					ty -= 80;
					iy1 = -1;
					break;
				case 4:
					tx -= 80;
					iy1 = 0;
					break;
				case 5:
					tx -= 80;
					ty += 80;
					break;
				case 6:
					ty += 80;
					ix1 = 0;
					break;
				case 7:
					tx += 80;
					ty += 80;
					ix1 = 1;
					break;
				default:
					iy1 = 0;
					ix1 = 0;
					break;
			}
		} else {
			int disPP1 = target.posX - posX;
			int disRR = target.posY - posY;
			// An unreachable target leaves the actor in place with a zero step and skips
			// applyMove.
			if (!GameWorld.isReachable(target)) { 
				GameWorld.suspended = true;
				GameWorld.setMoveTarget(GameLoop.roundFixed(posX), GameLoop.roundFixed(posY), 0, 0);
				return;
			}
			
			int ly = distanceToCell(target.posX, target.posY);
			// Offsets toward the target, limited to 80 pixels
			int usCrossModeX01;
			// Two thirds of the horizontal distance, capped at 80, e.g. 90 px gives 60 and 150 px
			// gives 100, capped to 80.
			if(80 < GameLoop.absValue(GameLoop.roundFixed(disPP1) * 2 * 80 / 240)) {
				usCrossModeX01 = 80;
			} else {
				usCrossModeX01 = GameLoop.absValue(GameLoop.roundFixed(disPP1) * 2 * 80 / 240);
			}
			int usCrossModeY01;
			// Half of the vertical distance, capped at 80, e.g. 100 px gives 50.
			if(80 < GameLoop.absValue(GameLoop.roundFixed(disRR) * 2 * 80 / 320)) {
				usCrossModeY01 = 80;
			} else {
				usCrossModeY01 = GameLoop.absValue(GameLoop.roundFixed(disRR) * 2 * 80 / 320);
			}
			// ly of 3..6 gives 1, 7..10 gives 2 and 11..14 gives 3; anything else gives 0. There
			// is no case 1 below, so 1 takes the default branch.
			int dirType = (ly <= 6 && ly > 2) ? 1 : (ly <= 10 && ly > 6) ? 2 : (ly <= 14 && ly > 10) ? 3 : 0;
			switch(dirType) {
				case 0:
					// A vertical distance under a quarter of the horizontal one counts as straight
					// sideways.
					if(GameLoop.absValue(disRR) < GameLoop.absValue(disPP1 >> 2)) {
						tx += usCrossModeX01;
						aimDirection = 0;
						ix1 = 1;
						iy1 = 0;
					} else if(disRR < 0) { 
						tx += usCrossModeX01;
						ty -= usCrossModeY01;
						aimDirection = 2;
						ix1 = 1;
						iy1 = -1;
					} else {
						tx += usCrossModeX01;
						ty += usCrossModeY01;
						aimDirection = 14;
						ix1 = 1;
					}
					break;
				case 2:
					if(GameLoop.absValue(disRR) < GameLoop.absValue(disPP1 >> 2)) {
						tx -= usCrossModeX01;
						aimDirection = 8;
						iy1 = 0;
					} else if(disRR < 0) {
						tx -= usCrossModeX01;
						ty -= usCrossModeY01;
						aimDirection = 6;
						iy1 = -1;
					} else {
						tx -= usCrossModeX01;
						ty += usCrossModeY01;
						aimDirection = 10;
					}
					break;
				case 3:
					if(GameLoop.absValue(disPP1) < GameLoop.absValue(disRR >> 2)) {
						ty += usCrossModeY01;
						aimDirection = 12;
						ix1 = 0;
					} else if(disPP1 > 0) {
						tx += usCrossModeX01;
						ty += usCrossModeY01;
						aimDirection = 14;
						ix1 = 1;
					} else {
						tx -= usCrossModeX01;
						ty += usCrossModeY01;
						aimDirection = 10;
					}
					break;
				default:
					if(GameLoop.absValue(disPP1) < GameLoop.absValue(disRR >> 2)) {
						ty -= usCrossModeY01;
						aimDirection = 4;
						iy1 = -1;
						ix1 = 0;
					} else if(disPP1 > 0) {
						tx += usCrossModeX01;
						ty -= usCrossModeY01;
						aimDirection = 2;
						ix1 = 1;
						iy1 = -1;
					} else {
						tx -= usCrossModeX01;
						ty -= usCrossModeY01;
						aimDirection = 6;
						iy1 = -1;
					}
					break;
			}
		}

		GameWorld.setMoveTarget(tx, ty, ix1, iy1);
		GameWorld.applyMove();
	}

	/**
	 * Starts a jump in the facing direction when not already jumping.
	 * yValue overrides the jump distance unless it is -1.
	 */
	private void startJump(int yValue) {
		int pl = 48;
		// Only starts from the ground; a call during a jump changes nothing.
		if(fallStage == 0) {
			if(speed < frameTable[statIndex][2]) { 
				speed = frameTable[statIndex][2];
			}
			// Minimum distance is 48. Speed equal to animTable[6][6] gives 192.
			int impulseM = (speed * 192) / animTable[6][6];
			if(impulseM >= 48)
				pl = impulseM;
			// The override skips the 48 minimum, e.g. yValue 2 gives 32.
			if(yValue != -1)
				pl = yValue * 16;
			int cfLen = dirToAngle(stateBytes[1]);
		
			int ctX = GameLoop.roundFixed(GameLoop.sinFixed(cfLen) * pl);
			int ctY = GameLoop.roundFixed(pl * GameLoop.cosFixed(cfLen));
			// Angles above 128 triple the vertical start velocity. A negative result weaker than
			// GRAVITY is raised to -GRAVITY.
			if(cfLen > 128) {
				ctY = ctY*3;
				if((ctY > -GRAVITY) && (ctY < 0))
					ctY = -GRAVITY;
			}
		
			groundY = posY;
			baseY2 = 0;
			// Save start point
			prevX = posX;
			prevY = posY;
			hitX2 = ctX;
			hitY2 = ctY;
			gravityOffset = -depth << 4; 
			hitX1 = ctX/3;
			hitY1 = ctY/3;
			hitOffsetX = 0;
			jumpStep = 0;
			jumpDuration = GameLoop.toFixed(160);
			jumpDir = (animator.animFrame&0x0F);
			fallStage = 1;
		}
	}

	/**
	 * Reads one of four bytes packed in two consecutive entry values.
	 */
	public static byte readPackedByte(int row, int entry, int byteIndex) {
		// Five values per entry. Fields 2 and 3 each hold two bytes, and byteIndex 3 reads field 3
		// shifted by 8. The cast keeps the low 8 bits, so values above 127 come back negative.
		return byteIndex < 2 ? (byte) (GameWorld.packedEntries[row][entry * 5 + 2] >>> (byteIndex << 3))
				: (byte) (GameWorld.packedEntries[row][entry * 5 + 3] >>> (byteIndex - 2 << 3));
	}

	/**
	 * Sets the animation mode; resets the timers when the mode changes.
	 */
	private void setAnimation(int mode) {
		// Re-setting the same mode keeps the timers running; the previous mode is kept in
		// stateBytes[7].
		if(stateBytes[6] != mode) {
			stateBytes[7] = stateBytes[6];
			stateBytes[6] = (byte)mode;
			hitCount4 = 0;
			frameIndex3 = 0;
			damageDealt = 0;
			aiDelay = 0;
		}
	}

	// Returns false while the difference is at least 4 and the counter has not caught up yet
	private boolean checkStall(int carCoor, int dirIndex) {
		// Below 4 the counter is untouched. For a difference of 5, starting from -1, six calls
		// return false and the seventh returns true and resets.
		if (carCoor - dirIndex >= 4) {
			if (carCoor - dirIndex > blockedDir) {
				blockedDir++;
				return false;
			}
			blockedDir = -1;
		}
		return true;
	}

	// Converts a 16-step direction into a 0..255 angle
	public static int dirToAngle(int dir) {
		// Subtraction binds before &, so this is dir*16 wrapped to 0..255 and then negated. For
		// example, dir 4 gives 64, which wraps to 192.
		int angle = -GameLoop.toFixed((dir << 4) - 256 & 0xff);
		int rounded = GameLoop.roundFixed(angle);
		int next = rounded + 1;
		return (angle - GameLoop.toFixed(rounded) <= GameLoop.toFixed(next) - angle ? rounded : next) & 0xff;
	}

	// Converts a 0..255 angle into a 16-step direction
	private static int angleToDir(int angle) {
		// Integer division truncates before rounding, e.g. 192 gives 64/16 = 4; angle 0 gives 16,
		// masked to 0.
		int fixed = GameLoop.toFixed((256 - angle) / 16 & 0xf);
		int rounded = GameLoop.roundFixed(fixed);
		int next = rounded + 1;
		return (fixed - GameLoop.toFixed(rounded) <= GameLoop.toFixed(next) - fixed ? rounded : next) & 0xf;
	}

	// Shifts value by half of size and wraps it into 0..size-1 (size is a power of two)
	private static int offsetByHalf(int value, int size) {
		// Parsed as (size/2 + value) & (size-1), e.g. size 16: 3 gives 11 and 12 gives 4.
		return size / 2 + value & size - 1;
	}
}
