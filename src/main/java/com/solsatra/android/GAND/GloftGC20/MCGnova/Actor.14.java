/*
 * Runs the per-kind behaviour of game objects, which are kept in three linked buckets tracked by
 * head and tail arrays and a shared pool of up to 200 entries. Each behaviour method receives an
 * event code i1 and acts on it: -1 and -2 set up an object, 0 runs it each frame, and 2, 1003 and
 * others change its action. Most branches then switch on the current action field, spawn or relink
 * child objects, and send commands or notifications to the shared player or to Level.mainActor.
 * The static flags (bumped, fireHeld2, alertA and the rest) are shared by every object, so one
 * object's update can change how the next one behaves.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements LayoutConstants, StateMachineTable {
	/**
	 * Head of each of the three buckets; updateAll2 drains these together with bucketTails.
	 */
	static Actor[] activeLists;
	private static Actor[] bucketTails;
	static Actor player;
	private static Actor auxBoard;
	Actor[] children;
	Actor target;
	private int posX;
	private int posY;
	public int timer;
	SoundEngine sprite;
	int kind;
	private static int level;

	int flags2;
	int[] stats2;
	public int stateTimer;
	int action;
	int depth;
	private int stateBits;

	private static int nextId;
	private static int animPhase;
	private static int fixedOne;

	int velX;
	int velY2;
	/**
	 * posX2 and posY2 are fixed point with 8 fractional bits, as computeSortKey rounds them with
	 * +128 >> 8.
	 */
	int posX2;
	int posY2;

	/**
	 * In updateState, stats[0..5] are copied from stats2[6..11] at setup, stats[6] and stats[7]
	 * hold the start position, and stats[8] is a latch that is set once and then changes later
	 * movement.
	 */
	int[] stats;

	int prevX;
	int prevY;
	int[] bounds;
	private static int[] scratchRect2;
	private static boolean endRequested;
	private static boolean attacked;
	private static boolean bumped;
	private static boolean dimmed;
	public static boolean autoTarget;
	/**
	 * Loops that scan pool stop at the first null, so live entries must sit packed from index 0.
	 */
	private static Actor[] pool;
	private static Actor currentTarget;
	private static boolean fireHeld2;
	private static boolean alertA;
	private static boolean alertB;
	private static int contactDamage;
	private static int savedValue;

	/**
	 * Empties every bucket by unlinking from the head and then from the tail. Each unlink call
	 * must clear or advance that bucket's slot, or these while loops never end.
	 */
	static void updateAll2() {
		for (int i1 = 0; i1 < 3; i1++) {
			while (activeLists[i1] != null) {
				activeLists[i1].unlink(i1);
			}
			while (bucketTails[i1] != null) {
				bucketTails[i1].unlink(i1);
			}
		}
	}
	private boolean updateState(int i1) {
		boolean isChild = false;
		// The contact check runs before the event switch on every call, so a push to the player
		// happens even for events the switch ignores. stats[0] == 0 pushes on any overlap.
		// Otherwise stats[1] or stats[2] add a condition on where the player stands.
		if (player != null && intersects(bounds, player.bounds)) {
			if (stats[0] == 0) {
				player.runCommand(1003, 80, 0, 0, this);
				bumped = true;
			} else if (stats[1] != 0) {
					if (player.bounds[3] >= Level.cursorPos[3]
						&& player.getCenterY() >= bounds[3]) {
					// Contact strength is 640 once the stats[8] latch is set and 80 before that.
					player.runCommand(1003, stats[8] == 1 ? 640 : 80, 0, 0, this);
					bumped = true;
				}
			} else if (stats[2] != 0) {
					if (player.bounds[0] <= Level.cameraX
								&& player.getCenterX() <= bounds[0]) {
					player.runCommand(1003, stats[8] == 1 ? 640 : 80, 0, 0, this);
					bumped = true;
				}
			}
		}
		switch (i1) {
		case -1:
		case -2:
			for (int i2 = 0; i2 < 6; i2++) {
				stats[i2] = stats2[i2 + 6];
			}
			stats[6] = posX2;
			stats[7] = posY2;
			stats[8] = 0;
			break;
		case 7:
			return isChild;
		case 0:
			// Moves unless an earlier contact this frame set bumped. Mode 1 moves only until
			// stats[8] latches.
			if (!bumped && (stats[0] == 1 && stats[8] == 0 || stats[0] == 0)) {
				applyMove(false, true);
			}
			computeBounds();
			if (stats[0] == 0) {
				// Latches stats[8] the first time the centre comes within three quarters of a
				// screen width of cameraX. With screenWidth 240, that happens when it is under 180
				// px.
				if ((getCenterX() - Level.cameraX) < 3 * LayoutConstants.screenWidth / 4
					&& stats[8] == 0) {
					stats[8] = 1;
				}
				// Travel past stats[5] from the start x sets velocity stats[1] << 8. Coming back
				// within stats[1] stops it and snaps it to the start through setTarget.
				if (posX2 - stats[6] > stats[5]) {
					setPosition2(stats[1] << 8, 0);
				} else if (posX2 - stats[6] <= stats[1]) {
					setPosition2(0, 0);
					setTarget(stats[6], stats[7]);
				}
			} else if (isAlive()) {
				setPosition2(stats[1] << 8, stats[2] << 8);
				// Stops on the first overlap with another kind-69 object, then latches stats[8] so
				// that the applyMove below runs.
				for (int i2 = 0; i2 < pool.length; i2++) {
					Actor eLocal = pool[i2];
					if (eLocal != null) {
						eLocal.computeBounds();
						if (eLocal != this && eLocal.kind == 69
								&& intersects(bounds, eLocal.bounds)) {
							setPosition2(0, 0);
							stats[8] = 1;
							break;
						}
					} else {
						break;
					}
				}
				if (stats[8] == 1) {
					applyMove(false, true);
				}
			}
			break;
		case 8:
			if (stats[0] == 0 && stats[8] == 1) {
				isChild = true;
			}
			return isChild;
		case 1002:
			if (stats[0] == 0 && stats[8] != 0) {
				// Velocity is stats[1] doubled and then negated, in 8.8 units. For example,
				// stats[1] = 3 gives -1536. It applies only while the object is within half of
				// stats[5] of its start.
				int i2 = (-stats[1] << 1) << 8;
				if (posX2 - stats[6] <= stats[5] / 2) {
					velX = i2;
				}
			}
			break;
		default:
			break;
		}
		// Only events 7 and 8 can return false; every other path returns true.
		return true;
	}
	private static void setDoneFlag() {
		bumped = true;
	}
	private boolean onEvent(int i1, int i2) {
		boolean isChild = false;
		switch (i1) {
		case 2:
			switch (action) {
			case 3:
				// Event 2 moves action 3 from animations 0..5 to 5..10, but only while alertB is
				// clear.
				if (sprite.animId <= 5 && !alertB) {
					setAnim(sprite.animId + 6 - 1);
				}
				break;
			case 4:
				setAnim(21);
				player.setStateTimed(65536, 20);
				player.changeAction(228, 0);
				break;
			default:
				break;
			}
			break;
		case 0:
			switch (action) {
			case 0:
				// Needs the player's x and centre y inside this object's bounds, and player.flags2
				// to equal 65536 exactly.
				if (containsPoint(player.posX2, player.getCenterY(), bounds)
						&& player.flags2 == 65536) {
					if (getLowWord() != 3) {
						// Reuses the linked target when there is one and it lacks flag 4096.
						// Otherwise it creates a new owned object 20 px above the top edge.
						Actor eLocal = getLinkedTarget(0);
						if (eLocal != null && !eLocal.hasFlag(4096)) {
							eLocal.startMove();
						} else {
							createOwned(posX2, bounds[1] - 20, 14, 0);
						}
					}
					if (fireHeld2) {
						player.setAnchorX(posX2);
						player.halt();
						player.setAction(20);
						player.sendNotify(227, 589824, 800);
						setAction(2);
					}
				}
				break;
			case 3:
				if (player.flags2 == 589824) {
					// Follows the player's animation with an offset. Player animation 219 maps to
					// 3, and 220 maps to 4.
					setAnim(player.sprite.animId + 3 - 219);
				}
				if (player.flags2 == 589824 && intersects(bounds, player.bounds)) {
					Actor eLocal = getLinkedTarget(0);
					if (eLocal != null && !eLocal.hasFlag(4096)) {
						eLocal.startMove();
					} else {
						createOwned(posX2, bounds[1] - 20, 14, 0);
					}
					if (fireHeld2) {
						player.setStateTimed(65536, 20);
						player.changeAction(228, 0);
						setAnim(8);
						setAction(0);
					}
				}
				break;
			case 2:
				if (player.flags2 == 589824) {
					setAnim(player.sprite.animId + 3 - 219);
				}
				if (fireHeld2) {
					player.setStateTimed(65536, 20);
					player.changeAction(228, 0);
					setAnim(8);
					setAction(0);
				}
				break;
			default:
				break;
			}
			break;
		case -2:
		case -1:
			clearSlots();
			depth = 100;
			setSpeed(2000);
			break;
		case 1003:
			if (action != 4) {
				// Damage lowers the counter by i2 and moves to action 4 once getHp() reaches 0.
				// While already in action 4, damage is ignored and false is returned.
				addCounter(-i2);
				if (getHp() <= 0) {
					setAction(4);
				}
			} else {
				return isChild;
			}
			break;
		case 1022:
			// Event 1022 affects only action 2.
			if (action == 2) {
				setAction(3);
			}
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * Returns false while player.flags2 equals 458752. Otherwise it points currentTarget at
	 * auxBoard and raises endRequested before returning true.
	 */
	private static boolean canProceed() {
		boolean isChild = true;
		if (player.flags2 == 458752) {
			isChild = false;
		} else {
			currentTarget = auxBoard;
			endRequested = true;
		}
		return isChild;
	}
	private boolean handleEvent(int i1) {
		switch (i1) {
		case 0:
			switch (action) {
			case 2:
				startMove();
				// Stays in action 2 until timer passes 2000, then switches to action 3.
				if (timer > 2000) {
					setAction(3);
				}
				break;
			case 5:
				resetAnimation();
				break;
			default:
				startMove();
				clearPendingCommand();
				break;
			}
			break;
		case 2:
			// On event 2, actions step through the chain 0→1→2, and also 3→4→5, each with its own
			// animation.
			switch (action) {
			case 0:
				changeAction(58, 1);
				break;
			case 1:
				changeAction(60, 2);
				break;
			case 3:
				changeAction(61, 4);
				break;
			case 4:
				changeAction(59, 5);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * The parameter action hides the field, so the state switch below uses this.action. The local
	 * kind is an animation stride of 3 and also hides the field.
	 */
	private boolean handleAction(int arg, int action) {
		int direction = 0;
		int kind = 3;
		boolean isChild = false;
		switch (arg) {
		case -1:
			addFlag(32768);
			setSpeed(600);
			break;
		case 3:
			if (action == 4096) {
				setBounceTime(30);
			}
			break;
		case 2:
			// Picks the second animation set, 3..5 instead of 0..2, whenever hp differs from
			// getParam3().
			if (getHp() != getParam3()) {
				direction = 1;
			}
			switch (this.action) {
			case 0:
				setAnim(direction * kind + 0);
				break;
			case 3:
				resetAnimation();
				break;
			case 4:
				applyFlagThree(6);
				changeAction(direction * kind + 2, 0);
				spawn(13, true).setAnchorX(
						isFacingRight() ? bounds[0] + 10 : bounds[2] - 10);
				Level.setRange(12, 4, false);
				Level.playSound(22);
				break;
			case 1:
				changeAction(direction * kind + 1, 0);
				break;
			case 2:
				changeAction(6, 3);
				Level.setRange(12, 8, false);
				break;
			default:
				break;
			}
			break;
		case 0:
			// isChild2 is true when there is no live shot, meaning children[0] is null or carries
			// flag 4096.
			prepareUpdate(0, 1);
			boolean isChild2 = children[0] == null
					|| children[0].hasFlag(4096);
			switch (this.action) {
			case 0:
				if (stateTimer >= 10 && isChild2) {
					int distance = distanceTo(player);
					// Fires only when all of these hold: the player faces this object, the
					// vertical gap is at most 60, no Level activity, the muzzle point lies inside
					// cursorPos, and the distance is between 70 and 190.
					if (player.isFacing(this)
							&& Math.abs(player.posY2 - posY2) <= 60
							&& !Level.hasActive()
							&& containsPoint(isFacingRight() ? bounds[0] + 10
									: bounds[2] - 10, getCenterY(),
									Level.cursorPos) && distance >= 70
							&& distance <= 190) {
						setAction(1);
					}
				}
				applyMove(false, true);
				break;
			case 1:
				applyMove(false, true);
				// Launches on the last animation frame at speed 7680 and aims at the middle of the
				// scaled bounds. For example, the rect {10,20,30,60} gives the target (20,40).
				if (sprite.isFinished()) {
					Actor eLocal = createShot(3, 7680, getCenterX(),
							getCenterY(), (isFacingRight() ? Level.selectedRow
									: 0));
					int[] rect = scaleBounds(scratchRect2, 1);
					int rectX = rect[0] + rect[2] >> 1;
					eLocal.setTarget(rectX, rect[3] + rect[1] >> 1);
					children[0] = eLocal;
					Level.playSound(42);
				}
				clearPendingCommand();
				break;
			case 2:
				if (stateTimer == 5) {
					spawn(24, true);
				}
				break;
			default:
				break;
			}
			clearPendingCommand();
			if (!isChild2) {
				// A velocity of zero counts as leftward (-1) for the later knockback.
				int direction2 = children[0].velX > 0 ? 1 : -1;
				Actor eLocal = children[0];
				if (eLocal.isFacing(player)) {
					attacked = true;
				}
				if (!eLocal.hasFlag(1024)) {
					eLocal.startMove();
				}
				boolean isChild3 = player.velX == 0;
				boolean isChild4 = eLocal.action == 0;
				boolean isChild5 = eLocal.action == 2;
				boolean isChild6 = false;
				switch (eLocal.action) {
				case 1: {
					isChild6 = true;
					int[] rect = player.scaleBounds(scratchRect2,
							player.sprite.animId != 146 ? 0 : 1);
					// A rect with zero width means the player has nothing to hit. The shot then
					// returns to its previous point with reversed velocity and goes to action 2.
					if (rect[0] != rect[2]) {
						Actor eLocal2 = eLocal.getLinkedTarget(0);
						if (eLocal2 != null && !eLocal2.hasFlag(4096)) {
							eLocal2.startMove();
							eLocal2.setTarget(player.posX2,
									player.bounds[1] - 40);
							eLocal2.setAnim(72);
						}
						eLocal.setTarget(countPoints(rect), midY(rect));
						addModeFlag(64);
						if (alertA) {
							// With alertA set, the shot's animation advances only on even flags2
							// counts and stops at 19, while flags2 counts every frame.
							if (eLocal.sprite.animId < 19
									&& (eLocal.flags2 & 1) == 0) {
								eLocal.setAnim(eLocal.sprite.animId + 1);
							}
							eLocal.flags2++;
						}
					} else {
						eLocal.setTarget(eLocal.prevX, eLocal.prevY);
						eLocal.velX = -eLocal.velX;
						eLocal.toggleActive();
						eLocal.stopMoving();
						eLocal.setAction(2);
					}
					break;
				}
				default:
					if (isChild4) {
						if (eLocal.distanceTo(player) < 50) {
							if (player.hasFlag2(2)) {
								if (player.flags2 == 65536) {
									Actor eLocal2 = eLocal
											.getLinkedTarget(0);
									if (eLocal2 != null
											&& !eLocal2.hasFlag(4096)
											&& eLocal2.sprite.animId == 14) {
										eLocal2.startMove();
										eLocal2.setTarget(player.posX2,
												player.bounds[1] - 40);
									} else {
										eLocal.createOwned(player.posX2,
												player.bounds[1] - 40, 14, 0);
									}
								}
								if (!isChild3) {
									eLocal.stopMoving();
								} else {
									// Slows the shot to a sixth of its speed only once, guarded by
									// its flags 1 and 2. For example, velX 7680 becomes 1280.
									if ((!eLocal.hasFlag2(1))
											&& (!eLocal.hasFlag2(2))) {
										eLocal.addFlags2(1);
										eLocal.addFlags2(2);
										eLocal.setPosition2(eLocal.velX / 6,
												eLocal.velY2 / 6);
									}
									if (children[1] != null) {
										children[1].startMove();
									}
								}
							}
							if (player.hasFlag2(2)
									&& player.flags2 == 65536) {
								if (fireHeld2) {
									player.setAction(13);
								}
								// A player in action 13 whose scaled bounds hit the shot switches
								// the shot to action 1 and restarts its flags2 count.
								if (player.action == 13
										&& intersects(player
												.scaleBounds(scratchRect2, 0),
												eLocal.bounds)) {
									eLocal.setAction(1);
									eLocal.flags2 = 0;
									addModeFlag(64);
									isChild6 = true;
								}
							}
						}
					} else if (isChild5) {
						isChild6 = true;
						// A returning shot counts as a hit either by overlap or when getRectOf
						// finds a contact point, which the shot is then moved to.
						boolean hit = intersects(eLocal.bounds, bounds);
						if (!hit) {
							int[] rect = eLocal.getRectOf(this);
							if (rect != null) {
								eLocal.setTarget(rect[0], rect[1]);
								hit = true;
							}
						}
						if (hit) {
							eLocal.halt();
							eLocal.resetAnimation();
							// Damage depends on the shot's animation. Animation 18 lowers the
							// counter by 400, and animation 16 does nothing.
							addCounter((eLocal.sprite.animId - 16) * -200);
							if (getHp() <= 0) {
								setAction(2);
							} else {
								setAction(4);
							}
						}
					}
					break;
				}
				// Reached only when no branch above handled the shot. In that case, the shot is
				// tested against the player instead.
				if (!isChild6) {
					int[] rect = children[0].getRectOf(player);
					boolean isChild7 = false;
					if (rect != null) {
						children[0].setTarget(rect[0], rect[1]);
						isChild7 = true;
					}
					if (isChild7) {
						if (player.setAction(33)) {
							player.sendNotify(16, 65536, 0);
							// Knocks the player away along the shot's direction. With direction2 =
							// 1, velX becomes 7680 and the player first moves by -960.
							player.velX = direction2 * 7680;
							player.moveBy(-direction2 * 7680 >> 3, 0);
						}
						createActor(-4, children[0].getCenterX(),children[0].getCenterY(), 0, 0,Level.pool[10]).sendNotify(0, 0, 0);
						// Flag 4096 marks the shot as spent, which makes isChild2 true on the next
						// frame.
						children[0].addFlag(4096);
					}
				}
			}
			break;
		case 1002:
			return isChild;
		default:
			break;
		}
		return true;
	}
	private int getAiInterval() {
		int aiInterval;
		switch (kind) {
		case 500:
		case 501:
		case 502:
		case 503:
		case 504:
		case 505:
		case 506:
			aiInterval = 15;
			break;
		case 2:
		case 3:
		case 57:
			aiInterval = 20;
			break;
		case 4:
			aiInterval = 19;
			break;
		case 8:
			aiInterval = 30;
			break;
		case 17:
			// Kind 17 gets 9 only while stats2[10] is zero and flag 1 is set, and 899 otherwise.
			if (stats2[10] == 0 && hasFlag2(1)) {
				aiInterval = 9;
			} else {
				aiInterval = 899;
			}
			break;
		case 45:
		case -3:
			aiInterval = 301;
			break;
		case 10:
			aiInterval = 202;
			break;
		case -2:
		case -8:
			aiInterval = 200;
			break;
		case 0:
			aiInterval = 100;
			break;
		case 79:
		case 85:
			aiInterval = 101;
			break;
		case -10:
		case 58:
			aiInterval = 99;
			break;
		default:
			// Unlisted kinds get 300 in the special state and 200 otherwise.
			if (isSpecialState()) {
				aiInterval = 300;
			} else {
				aiInterval = 200;
			}
			break;
		}
		return aiInterval;
	}
	private boolean updateMovement(int i1, int i2) {
		boolean isChild7 = false;
		Actor eLocal = Level.mainActor;
		Actor eLocal2 = children[0];
		// With no main actor, nothing runs and true is returned.
		if (eLocal == null) {
			isChild7 = true;
		} else {
			// autoTarget chooses which axis is copied from the main actor: y when set, x when
			// clear.
			if (autoTarget) {
				setPosition3(0, eLocal.getPosition()[1]);
			} else {
				setPosition3(eLocal.getPosition()[0], 0);
			}
			switch (i1) {
			case 7:
				return isChild7;
			case 4:
				// Event 4 falls through into the setup code below only when i2 is 32 and stats[1]
				// is non-zero. Otherwise it only adds flag 256.
				if (i2 != 32 || stats[1] == 0) {
					addFlag(256);
					break;
				}
			case -2:
			case -1:
				if (((i1 == -1 || i1 == -2) || (i1 == 4 && i2 == 32))
						&& stats[1] != 0) {
					changeAction(3, 4);
					setPosition2(0, (stats[2] << 8));
					// Mode 1 creates a kind -14 partner at the right edge of cursorPos minus its
					// own width. It links the two both ways and gives the partner mode 2 with
					// speed stats[5].
					if (stats[1] == 1) {
						Actor eLocal3 = createActor(-14, Level.cursorPos[2]
								- (bounds[2] - bounds[0]), stats[4], 0, 0,
								Level.pool[58]);
						eLocal3.addFlags(24576);
						eLocal3.addFlag(2097152);
						eLocal3.setAction(3);
						eLocal3.setSpeed(getParam3());
						eLocal3.stats[1] = 2;
						eLocal3.stats[2] = stats[5];
						eLocal3.children[0] = this;
						eLocal3.addFlag(256);
						eLocal3.checkHit(-1, -1, -1);
						children[0] = eLocal3;
					}
				}
				addFlag(256);
				break;
			case 0:
				addFlag(256);
				switch (action) {
				case 3: {
					int i5 = Level.pool[39].getAnimLength(11);
					if (stateTimer == i5) {
						changeAction(0, 4);
					}
				}
					break;
				case 4:
					if (stats[1] == 0) {
						int i6;
						int i7;
						int i8;
						int i9;
						// Homing: the offset to the target's top-centre is scaled by speed
						// stats[2] over the value from getRandomDelta. When that value is 0,
						// velocity is set to zero so there is no division by zero.
						i6 = eLocal.bounds[3] - eLocal.bounds[1];
						i7 = (eLocal.posY - posY) - (i6 << 8);
						i8 = getRandomDelta(eLocal.posX - posX, i7);
						i9 = (stats[2]);
						velX = i8 == 0 ? 0 : ((eLocal.bounds[0] + ((eLocal.bounds[2] - eLocal.bounds[0]) / 2) << 8)
								- this.posX)
								* (i9 << 8) / i8;
						velY2 = i8 == 0 ? 0 : ((eLocal.bounds[3] << 8) - (i6 << 8)
								- this.posY)
								* (i9 << 8) / i8;
						if (intersects(bounds, eLocal.bounds)) {
							setAction(5);
						}
					} else {
						setPosition2(0, stats[2] << 8);
					}
					break;
				case 7:
					if (stats[1] == 1 || stats[1] == 2) {
						// Stops once the partner is marked spent with flag 4096.
						if (eLocal2.hasFlag(4096)) {
							setBounceTime(10);
							addFlag(8192);
							resetAnimation();
							break;
						}
						Actor eLocal3 = spawn(13, true);
						eLocal3.setPosition2(velX, velY2);
						int i5 = posX2;
						int i6 = posY2;
						int i7 = computeDistance(i5, i6, eLocal2.posX2,
								eLocal2.posY2);
						// The reach grows by 24 each tick: 24 at stateTimer 0, 48 at 1, and so on.
						int i8 = (stateTimer + 1) * 24;
						int[] arrLocal = computeDirection(i8, i7);
						int i9 = i5 + arrLocal[0];
						int i10 = i6 + arrLocal[1];
						eLocal3.setTarget(i9, i10);
						// Ends once the projected x reaches or passes the partner's x on the side
						// it is heading toward.
						if (i9 < i5 && i9 <= eLocal2.posX2 || i9 > i5
								&& i9 >= eLocal2.posX2) {
							setBounceTime(10);
							addFlag(8192);
							resetAnimation();
							if (eLocal2 != null) {
								eLocal2.setLastAction(0);
							}
						}
					}
					break;
				default:
					break;
				}
				if (getHp() <= 0) {
					setAction(7);
				}
				// Removed when it is more than three screens from the view centre on either axis,
				// or when either position goes negative.
				if (Math.abs((getCenterX()) - (Level.cursorPos[0] + LayoutConstants.halfWidth)) > 3
						* LayoutConstants.screenWidth
						|| Math.abs((getCenterY())
								- (Level.cursorPos[1] + LayoutConstants.halfHeight)) > 3
								* LayoutConstants.screenHeight || posY2 < 0 || posX2 < 0) {
					resetAnimation();
					return true;
				}
				break;
			case 8:
				if (action != 3) {
					isChild7 = true;
				}
				return isChild7;
			case 1005:
			case 1017:
			case 1002:
				if (getHp() > 0) {
					setAction(6);
				}
				break;
			case 2:
				switch (action) {
				case 4:
					setAnim(1);
					break;
				case 5:
					changeAction(0, 7);
					break;
				case 6:
					addCounter(-200);
					if (getHp() <= 0) {
						setAction(7);
					} else {
						changeAction(stats2[3], 4);
					}
					break;
				case 7:
					if (stats[1] == 0) {
						setBounceTime(10);
						addFlag(8192);
						resetAnimation();
						spawn(13, true);
						if (stats[1] == 1 && eLocal2 != null) {
							eLocal2.setLastAction(0);
						}
					} else {
						spawn(13, true);
					}
					break;
				default:
					break;
				}
				break;
			case 3:
				// Event 3 with i2 = 4096 returns at once, skipping contact damage and
				// clearPendingCommand. Other event-3 calls fall into 1027 and lose contactDamage.
				if (i2 == 4096) {
					return true;
				}
			case 1027:
				addCounter(-contactDamage);
				break;
			default:
				break;
			}
			// Mode 0 hits the main actor for 80 on contact and then ends itself.
			if (eLocal != null && stats[1] == 0
					&& intersects(bounds, eLocal.bounds)) {
				eLocal.runCommand(1003, 80, 0, 0, this);
				setLastAction(0);
			}
			if (stats[1] == 1) {
				if (eLocal2 != null && eLocal2.hasFlag(4096)) {
					setLastAction(0);
				}
				// For mode 1, the main actor is hit when isClose reports it near the line to the
				// partner, except in action 7.
				if (eLocal2 != null
						&& isClose(getCenterX(), getCenterY(),
								eLocal2.getCenterX(),
								eLocal2.getCenterY(), eLocal.bounds)
						&& action != 7) {
					eLocal.runCommand(1003, 80, 0, 0, this);
				}
			}
			clearPendingCommand();
			isChild7 = true;
		}
		return isChild7;
	}
	// layer in the top bits, then the rounded y and x positions
	private int computeSortKey() {
		// Example: depth 1, posY2 512 and posX2 384 give 1048576 + 2048 + 2 = 1050626. x and y
		// must stay under 1024 pixels so their fields do not overlap.
		return (depth << 20) + (this.posY2 + 128 >> 8 << 10)
				+ (this.posX2 + 128 >> 8);
	}
	private boolean handleTrigger(int i1) {
		switch (i1) {
		case -1:
			// Resolves children[0] only once. A positive stats2[8] names the type to find;
			// otherwise the main actor is used.
			if (children[0] == null) {
				if (stats2[8] > 0) {
					children[0] = findByType(stats2[8], false);
				} else {
					children[0] = Level.mainActor;
				}
			}
			break;
		case 2:
			switch (action) {
			case 1:
				if (hasFlag2(64) || hasFlag2(128)) {
					if (hasFlag2(64)) {
						resetFlags(false);
					}
					int i2 = 0;
					// index of the lowest set bit of stats2[10], at most 9
					for (int i3 = 1; i2 < 9 && (stats2[10] & i3) == 0; i2++, i3 <<= 1) {
					}
					// Offsets the bit index by 5. For example, stats2[10] = 4 gives kind 7, and
					// stats2[10] = 0 runs the loop to 9 and gives 14.
					i2 += 5;
					createOwned(children[0].posX2,children[0].bounds[1] - 30, i2, 0);
				}
				break;
			default:
				break;
			}
			break;
		case 0:
			// Nothing runs while player.flags2 equals 458752.
			if (player.flags2 != 458752) {
				Actor eLocal = children[0];
				switch (action) {
				case 0:
					if (intersects(eLocal.bounds, bounds)) {
						setAction(1);
					}
					break;
				case 1: {
					boolean isChild;
					if (!hasFlag2(32) || eLocal.isPlaceable()) {
						isChild = true;
					} else {
						isChild = false;
					}
					// Fires 1004 on itself only when the flag-32 placement check and the
					// stats2[10] check both pass. Otherwise, with flag 64 or 128, it moves a
					// marker above children[0].
					if (stats2[10] == 0 || (stats2[10] != 0 && setEnabled(
							stats2[10], false))) {
						isChild &= true;
					} else {
						isChild = false;
					}
					if (isChild) {
						runCommand(1004, 0, 0, 0, this);
					} else if (hasFlag2(64) || hasFlag2(128)) {
						if (hasFlag2(64)) {
							resetFlags(false);
						}
						Actor eLocal2 = getLinkedTarget(0);
						if (eLocal2 != null) {
							eLocal2.setTarget(children[0].posX2,
									children[0].bounds[1] - 30);
							eLocal2.startMove();
						}
					}
					break;
				}
				case 2:
					// Stays in action 2 while flag 256 is set and dimmed is raised, or while the
					// flag is clear and the bounds overlap. Anything else returns it to action 0.
					if ((hasFlag2(256) && dimmed)
							|| (!hasFlag2(256) && intersects(eLocal.bounds,
									bounds))) {
					} else {
						setAction(0);
					}
					break;
				}
			}
			break;
		case 1004:
			// A positive stats2[9] either names an object that runs useSkill, or, if no such
			// object exists, names a level key. Flags 2, 4 and 8 are passed to startLevel, and
			// flag 1 asks for a refresh first.
			if (stats2[9] > 0) {
				Actor eLocal = findById(stats2[9]);
				if (eLocal != null) {
					eLocal.useSkill(this);
				} else {
					boolean arg2 = hasFlag2(2);
					if (hasFlag2(1)) {
						Level.requestRefresh();
					}
					boolean arg3 = hasFlag2(4);
					boolean arg4 = hasFlag2(8);
					Level.startLevel(Level.indexOfKey(stats2[9]), arg2, arg3,	arg4);
				}
			}
			// Flag 16 keeps it in action 2 so it can trigger again. Otherwise the animation is
			// reset.
			if (hasFlag2(16)) {
				setAction(2);
			} else {
				resetAnimation();
			}
			break;
		default:
			break;
		}
		return true;
	}
	private int getHighBits() {
		// Keeps only the upper 16 bits of stateBits.
		return stateBits & 0xFFFF0000;
	}
	static {
		// Each of the three buckets starts empty.
		activeLists = new Actor[3];
		bucketTails = new Actor[3];
		pool = new Actor[200];
		level = 7;
		nextId = 0;
		animPhase = 0;
		scratchRect2 = new int[4];
		autoTarget = false;
		fixedOne = 2048;
	}
}
