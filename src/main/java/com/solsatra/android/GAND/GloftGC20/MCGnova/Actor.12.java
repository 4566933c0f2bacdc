/*
 * Runs per-tick behaviour and input reactions for game entities kept in static pools and lists.
 * onStateTick dispatches on a state code. Reset codes reload stats from stats2, state 0 advances
 * the flags2/action machine, state 1 adds timer into stats[13], and state 2 applies per-action
 * movement, animation and shot creation. Damage codes subtract the shared damage value.
 * onInputAction makes a region actor react to the actor in GameWorld.currentLevel: it takes the
 * helper role, marks nodes and links, places guard actors at its edges and clamps camera
 * scrolling. Static scratch rectangles, extents, guards and damage are shared by every instance.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements Drawable2, Updatable {
	private static int selectedRow;

	private static Actor focusActor;

	private static Actor rightGuard;

	/**
	 * Rectangle [left, top, right, bottom] grown to cover each node the first time it becomes
	 * action 1; a slot equal to -86065491 is overwritten unconditionally.
	 */
	private static int[] extents;

	/**
	 * Subtracted through addCounter by damage states 1002, 1005, 1027 and 1017, one value for all
	 * actors.
	 */
	private static int damage;

	/**
	 * Heads of lists chained through each actor's target field; list 1 is walked in onInputAction.
	 */
	static Actor[] activeLists = new Actor[3];

	/**
	 * Receives the frame box in state 0 before it is offset by posX2/posY2; each use overwrites
	 * it.
	 */
	private static int[] scratchRect = new int[4];

	/**
	 * Scanned in index order and the scan stops at the first null, so live actors must sit at the
	 * front.
	 */
	private static Actor[] pool = new Actor[200];

	private static int level = 7;

	private static int maxRows = 15;

	private static int maxCols = 9;

	private static int animPhase = 0;

	private static int nextId = 0;

	private static int[] scratchRect2 = new int[4];

	static boolean paused = false;

	public static int scrollX = 0;

	public static int scrollY = 0;

	public static boolean autoTarget = false;

	private static boolean canFollow = false;

	private static int screenHeight4 = 768;

	static final int[] sineTable;

	private static int direction;

	private static int aimScale;

	/**
	 * Only the first leftCount entries are read; each link names two nodes by id in stats2[6] and
	 * stats2[7].
	 */
	private static Actor[] leftPool;

	private static int leftCount;

	/**
	 * Only the first nodeCount entries are read; a node's area is stats[35..38] as x, y, width,
	 * height.
	 */
	private static Actor[] nodes;

	private static int nodeCount;

	/**
	 * Last node the lead overlapped; cleared when that node no longer overlaps.
	 */
	static Actor focusActor2;

	private int posX;

	private int posY;

	Actor target;

	Actor partner;

	SoundEngine sprite;

	public int timer;

	int index;

	int[] stats;

	int[] bounds;

	int flags2;

	int action;

	public int stateTimer;

	int id;

	int posX2;

	int posY2;

	int nextState;

	int flags3;

	int velX;

	int velY2;

	int prevY;

	private int offsetX;

	int kind;

	private int offsetY;

	int[] stats2 = null;

	Actor[] children = null;

	/**
	 * Returns false for state 7, and for state 8 when HP percent is strictly between 0 and 100;
	 * every other path returns true.
	 */
	private boolean onStateTick(int state) {
		Actor lead = GameWorld.currentLevel;

		// Outside mode 6, when the slot value is 2 one axis is pinned to the lead: with autoTarget
		// x is 0 and y follows, otherwise x follows and y is 0.
		if (stats2[6] != 6 && GameWorld.vars[GameWorld.saveSlot] == 2) {
			if (Actor.autoTarget) {
				setPosition3(0, lead.getPosition()[1]);
			} else {
				setPosition3(lead.getPosition()[0], 0);
			}
		}

		// Inside this branch the last operand of the test below is always true, so the offset is
		// reset to (0, 0) whenever the slot value isn't 2.
		if (GameWorld.vars[GameWorld.saveSlot] != 2) {
			final boolean flag = bounds[0] > GameWorld.menuMemo[0]
					&& bounds[1] > GameWorld.menuMemo[1] && bounds[2] < GameWorld.menuMemo[2]
					&& bounds[3] < GameWorld.menuMemo[3];
			if ((Actor.autoTarget && (flag == false && stats2[6] != 7 || stats2[6] == 1))
					|| GameWorld.vars[GameWorld.saveSlot] != 2) {
				setPosition3(0, 0);
			}
		}

		switch (state) {
		case -2:
		case -1:
		case 4: {
			// stats[0..7] hold two waypoint records read as stats[stats[12]*4 + n], and stats[8],
			// stats[9] are the delays that actions 6 and 8 test.
			for (int i = 0; i < 10; i++) {
				stats[i] = stats2[i + 11];
			}
			this.hitTest(131072, 0);
			stats[14] = 0;
			if (this.hasFlag2(4)) {
				// With flag 4, picks shot kind 8 roughly half the time, else 0; kind 8 later
				// forces attack animation 87.
				stats[17] = GameWorld.randomRange(0, 100) > 50 ? 8 : 0;
			} else {
				stats[17] = 0;
			}
			setMode(stats2[10]);
			sprite.palette = stats2[9];
			break;
		}
		case 0: {
			setFacing(stats2[9], 4);

			// 851968 is state (13 << 16)
			if (lead.flags2 == 851968 && Actor.containsBox(lead.bounds, bounds)) {
				setAction(3);
				clearPendingCommand();
				break;
			}

			// Gravity only while stats[14] is 0 and the waypoint index is above 1.
			if (stats[14] == 0 && stats[12] > 1) {
				applyGravity(true);
			}

			stateBlock: {
				switch (flags2) {
				case 65536:
					break;
				case 131072: {
					switch (action) {
					case 0: {
						this.changeAction(83, 0);
						// With two or more waypoints done and the slot value not 2, skips movement
						// and goes straight to action 6.
						if (GameWorld.vars[GameWorld.saveSlot] != 2 && stats[12] >= 2) {
							this.hitTest(65536, 6);
							break;
						}
						if (this.hasFlag2(1073741824) && this.hasFlag2(4096)) {
							this.hitTest(65536, 6);
							break;
						}
						this.hitTest(131072, 1);
						break;
					}
					case 1:
					case 2: {
						if (stats2[6] != 6) {
							if (GameWorld.vars[GameWorld.saveSlot] != 2) {
								// Waypoints are screen-relative, so adding idleFrames/requestTotal
								// gives world coordinates; canMove takes 8.8 fixed values, hence
								// the << 8.
								final int targetX = stats[stats[12] * 4 + 0] + GameWorld.idleFrames;
								final int targetY = stats[stats[12] * 4 + 1] + GameWorld.requestTotal;
								this.followTarget(lead);

								// Slot 3 of the waypoint record is the speed; on arrival switch to
								// action 6 and stop.
								if (this.canMove(targetX << 8, targetY << 8, stats[stats[12] * 4 + 3] << 8)) {
									this.hitTest(65536, 6);
									this.followTarget(lead);
									this.setPosition2(0, 0);
								}
							} else {
								final int screenX = posX2 - GameWorld.idleFrames;
								final int screenY = posY2 - GameWorld.requestTotal;
								// Example: waypoint x 120, posX2 300, idleFrames 200 gives screenX
								// 100 and dx 20.
								final int dx = stats[stats[12] * 4 + 0] - screenX;
								final int dy = stats[stats[12] * 4 + 1] - screenY;
								final int[] boundingBox = scratchRect;
								final Building frameSet = this.getFrameSet();
								if (frameSet != null) {
									readFrameBox(frameSet, boundingBox, sprite.animation, this.sprite.frame, -1, 0);
								}
								boundingBox[0] += posX2;
								boundingBox[1] += posY2;
								boundingBox[2] += posX2;
								boundingBox[3] += posY2;
								// Arrived when each remaining distance is within one step of
								// velocity (stats[10] and stats[11] are 8.8, so 768 means 3 px),
								// or in mode 7 with no stored return point once the frame box is
								// fully on screen.
								if ((Math.abs(dx) <= Math.abs(stats[10] >> 8) && Math.abs(dy) <= Math
										.abs(stats[11] >> 8))
										|| (stats[18] == 0 && stats[19] == 0 && stats2[6] == 7 && Actor
												.isInsideScreen(boundingBox))) {
									// An off-screen actor with the slot value 2 is reset rather
									// than stopped.
									if (stats[14] == 1 && GameWorld.vars[GameWorld.saveSlot] == 2) {
										this.resetAnimation();
									} else {
										this.hitTest(65536, 6);
										this.followTarget(lead);
										this.setPosition2(0, 0);
									}
								} else {
									// Otherwise keeps the stored velocity but zeroes any axis
									// already within one step, so it does not overshoot.
									this.setPosition2(stats[10], stats[11]);
									if (Math.abs(dx) <= Math.abs(stats[10] >> 8)) {
										this.velX = 0;
									}
									if (Math.abs(dy) <= Math.abs(stats[11] >> 8)) {
										this.velY2 = 0;
									}
								}
							}
						} else {
							this.hitTest(65536, 6);
							this.followTarget(lead);
							this.setPosition2(0, 0);
						}
						break;
					}
					default:
						clearPendingCommand();
						break;
					}
					break;
				}
				default:
					break stateBlock;
				}

				// Reached for flags2 65536 and 131072; any other flags2 breaks out of stateBlock
				// and skips this switch.
				switch (action) {
				case 6: {
					// Action 6 waits until timer reaches stats[8], then zeroes the accumulator
					// stats[13] and enters action 7.
					if (timer >= stats[8]) {
						stats[13] = 0;
						this.hitTest(65536, 7);
					}
					break;
				}
				case 7:
					break;
				case 8: {
					// Ends once the sum in stats[13] reaches stats[2] plus 4 per waypoint index;
					// stats[2] 40 at index 1 needs 44.
					if (stats[13] >= stats[2] + stats[12] * 4) {
						this.hitTest(131072, 0);

						// With flag 2, stores a return point 25 px up and left of the screen
						// position (mode 7) or of stats2[11]/stats2[12], keeping any non-zero
						// value already there.
						if (this.hasFlag2(2)) {
							if (stats2[6] == 7) {
								if (stats[18] == 0) {
									stats[18] = posX2 - GameWorld.idleFrames - 25;
								}

								if (stats[19] == 0) {
									stats[19] = posY2 - GameWorld.requestTotal - 25;
								}
							} else {
								if (stats[18] == 0) {
									stats[18] = stats2[11] - 25;
								}

								if (stats[19] == 0) {
									stats[19] = stats2[12] - 25;
								}
							}
						}

						// Wraps after index 1, so only waypoint records 0 and 1 are used.
						stats[12]++;

						addFlags2(1073741824);

						if (stats[12] > 1) {
							stats[12] = 0;
						}
					} else if (stateTimer >= stats[9]) {
						this.hitTest(65536, 7);
					}
					break;
				}
				default:
					clearPendingCommand();
					break;
				}
			}
			// Every other path through state 0 ends here; the early containment exit makes its own
			// call.
			clearPendingCommand();
			break;
		}
		case 1: {
			// With flags2 65536, actions 7 and 8 add this tick's timer into stats[13], the sum
			// action 8 compares.
			switch (flags2) {
			case 65536: {
				switch (action) {
				case 6: {
					break;
				}
				case 7: {
					stats[13] += this.timer;
					break;
				}
				case 8: {
					stats[13] += this.timer;
					break;
				}
				default:
					clearPendingCommand();
					break;
				}
				break;
			}
			default:
				break;
			}
			break;
		}
		case 2: {
			switch (action) {
			case 1:
			case 2: {
				if (stats2[6] != 6) {
					final int screenX = posX2 - GameWorld.idleFrames;
					final int screenY = posY2 - GameWorld.requestTotal;
					// A stored return point replaces the current waypoint with a random spot in
					// the right half of the screen.
					if (this.hasFlag2(2) && stats[18] != 0 && stats[19] != 0) {
						stats[stats[12] * 4 + 0] = Drawable2.halfWidth
								+ GameWorld.randomRange(0, Drawable2.halfWidth);
						stats[stats[12] * 4 + 1] = GameWorld.randomRange(0, Drawable2.screenHeight);
					}
					final int dx = stats[stats[12] * 4 + 0] - screenX;
					final int dy = stats[stats[12] * 4 + 1] - screenY;
					// A waypoint off screen sets stats[14] to 1, which blocks gravity in state 0
					// and causes a reset on arrival when the slot value is 2.
					if (stats[stats[12] * 4 + 0] < 0
							|| stats[stats[12] * 4 + 0] > Drawable2.screenWidth
							|| stats[stats[12] * 4 + 1] < 0
							|| stats[stats[12] * 4 + 1] > Drawable2.screenHeight) {
						stats[14] = 1;
					}

					if (GameWorld.vars[GameWorld.saveSlot] == 2) {
						// distance is the logTableValue of dx²+dy² divided by the waypoint speed,
						// made whole by >> 8; zero halts the actor, so divFixed never divides by
						// it.
						final int distance = GameWorld.divFixed(
								GameWorld.logTableValue(dx * dx + dy * dy),
								stats[stats[12] * 4 + 3]) >> 8;

						if (distance != 0) {
							this.setPosition2(GameWorld.divFixed(dx, distance), GameWorld.divFixed(dy, distance));
						} else {
							this.halt();
						}

						// Stored so the arrival test in state 0 uses the same step.
						stats[10] = this.velX;
						stats[11] = this.velY2;
					}
					this.setAnim(91);
				} else {
					this.setAnim(83);
				}

				// Actors moving left or standing still get setActive(true), those moving right
				// false.
				if (this.velX <= 0) {
					this.setActive(true);
				} else {
					this.setActive(false);
				}

				break;
			}
			case 3: {
				this.changeAction(68, 5);
				spawn(13, true);
				break;
			}
			case 4: {
				this.changeAction(25, 3);
				break;
			}
			case 5: {
				this.setBounceTime(10);
				this.resetAnimation();
				break;
			}
			case 6: {
				this.setAnim(83);
				break;
			}
			case 7: {
				if (GameWorld.vars[GameWorld.saveSlot] != 2) {
					followTarget(lead);
				}
				// computeTileOffset turns the vector to the lead into an animation number around
				// 87 scaled by aimScale; only 86..88 (slot value 2) or 84..90 allow a shot.
				final int offsetToTarget = computeTileOffset(lead.getCenterX() - this.getCenterX(),
						lead.getCenterY() - this.getCenterY(), 87, Actor.aimScale);
				final int minOffset = GameWorld.vars[GameWorld.saveSlot] == 2 ? 86 : 84;
				final int maxOffset = GameWorld.vars[GameWorld.saveSlot] == 2 ? 88 : 90;
				if (offsetToTarget >= minOffset && offsetToTarget <= maxOffset) {
					final int attackAnim = this.stats[17] == 8 ? 87 : offsetToTarget;

					changeAction(attackAnim, 8);

					final int[] hitBounds = scaleBounds(Actor.scratchRect2, 0);
					// Shift binds after +, so this is the midpoint (a + b) / 2 of the scaled
					// bounds, used as the shot origin.
					int centerX = hitBounds[0] + hitBounds[2] >> 1;
					int centerY = hitBounds[1] + hitBounds[3] >> 1;
					// Example: animation 85 with aimScale 16 gives heading 32.
					int heading = (87 - sprite.animation) * Actor.aimScale + 0;
					// Mirror the heading when facing right
					if (isFacingRight()) {
						if (heading >= 0) {
							heading = GameWorld.centerValue - heading;
						} else {
							heading = -GameWorld.centerValue - heading;
						}
					}

					final Actor shot = createShot(stats[17], 2560, centerX, centerY, heading);

					if (canFollow) {
						shot.addFlags(24576);
						shot.addFlag(2097152);
					}
				} else {
					// Out of range it still enters action 8, so the cycle timer keeps running
					// without a shot.
					this.changeAction(83, 8);
				}
				break;
			}
			case 8:
				this.setAnim(83);
				break;
			default:
				break;
			}
			break;
		}
		case 7: {
			return false;
		}
		case 8: {
			if (getHpPercent() < 100 && getHpPercent() != 0) {
				return false;
			}
			return true;
		}
		case 1002:
		case 1005:
		case 1027: {
			// A hit taking HP to 0 or less goes to action 3; otherwise an actor with flags2 0 gets
			// hitTest(65536, 106).
			addCounter(-Actor.damage);
			if (this.getHp() <= 0) {
				this.setAction(3);
				break;
			}
			if (flags2 == 0) {
				this.hitTest(65536, 106);
			}
			this.applyFrameFlags(0);
			break;
		}
		case 1017: {
			addCounter(-Actor.damage);
			// State 1017 calls hitTest with 113 even when HP is gone.
			hitTest(65536, 113);
			break;
		}
		default:
			break;
		}

		return true;
	}

	/**
	 * Always returns true. Type 3 with key 32 or 4096 replaces existing guards; types 0 and 12 run
	 * the region logic.
	 */
	private boolean onInputAction(int type, int key) {
		if (stats2[10] == 0 && this.hasFlag2(256) && type == 3) {
			if (key == 32 || key == 4096) {
				// The old left guard is reset and a new one is placed on the ground at bounds[0]
				// with animation 63 and nextState 50.
				if (this.hasFlag2(1024) && focusActor != null) {
					focusActor.resetAnimation();
					focusActor = createActor(-4, bounds[0], findGroundY(bounds[0]), 63,
							0, GameWorld.sprites[12]);
					focusActor.setActive(true);
					focusActor.nextState = 50;
				}

				if (this.hasFlag2(2048) && rightGuard != null) {
					rightGuard.resetAnimation();
					rightGuard = createActor(-4, bounds[2], findGroundY(bounds[2]), 63, 0,
							GameWorld.sprites[12]);
					rightGuard.nextState = 50;
				}
			}
		} else if (type == 0 || type == 12) {
			// charged needs flag 1 and mode 0; active is set for type 12 when charged or type 0
			// when not, and charged with type 0 takes the helper branch instead.
			final boolean notCharged = !(stats2[10] == 0 && this.hasFlag2(1));
			final Actor lead = GameWorld.currentLevel;
			final int charged = (this.hasFlag2(1) && stats2[10] == 0) ? 1 : 0;
			final int active = (type == 12 && charged != 0 ? 1 : 0) | (type == 0 && charged == 0 ? 1 : 0);
			if (charged != 0 && type == 0) {
				// Takes the helper role only when the lead is inside, input is unlocked and this
				// actor isn't already the helper.
				if (containsPoint(lead.posX2, lead.posY2, bounds)
						&& this.hasFlag2(1)
						&& !GameWorld.inputLocked
						&& GameWorld.entityHelper != this) {
					if (GameWorld.entityHelper != null) {
						clearBonus();
					}

					GameWorld.entityHelper = this;
					if (this.hasFlag2(4)) {
						findActorAt(-6, 0, 0).flags2 = 0;
					}

					if (GameWorld.entityHelper.hasFlag2(64)) {
						GameWorld.applyStageFlags();
					} else {
						GameWorld.refreshMusicState();
					}
					// Marks every idle or marked node that the lead overlaps.
					for (int i = 0; i < nodeCount; i++) {
						final Actor node = nodes[i];
						if (node.children[0] == null) {
							node.children[0] = findByType(node.stats[34], false);
						}
						switch (node.action) {
						case 0:
						case 1: {
							final int[] overlap = overlapBounds(node, GameWorld.currentLevel);

							if (overlap != null) {
								// Grid cell (20 px) of the overlap inside the node's area
								GameWorld.lastCommand = (overlap[0] - node.stats[35]) / 20;

								// Steps back a cell when its centre reaches the node width:
								// overlap x 95, stats[35] 0, width 90 gives 95/20 = 4 and 4*20+10
								// = 90, so the cell becomes 3.
								if (GameWorld.lastCommand * 20 + 10 >= node.stats[37]) {
									GameWorld.lastCommand--;
								}

								GameWorld.cmdState = (overlap[1] - node.stats[36]) / 20;

								if (GameWorld.cmdState * 20 + 10 >= node.stats[38]) {
									GameWorld.cmdState--;
								}

								// Only a node marked for the first time grows extents.
								if (node.action != 1) {
									if (extents[0] == -86065491 || node.stats[35] < extents[0]) {
										extents[0] = node.stats[35];
									}

									if (extents[1] == -86065491 || node.stats[36] < extents[1]) {
										extents[1] = node.stats[36];
									}

									if (extents[2] == -86065491
											|| node.stats[35] + node.stats[37] > extents[2]) {
										extents[2] = node.stats[35] + node.stats[37];
									}

									if (extents[3] == -86065491
											|| node.stats[36] + node.stats[38] > extents[3]) {
										extents[3] = node.stats[36] + node.stats[38];
									}
								}

								node.setAction(1);

								focusActor2 = node;
							} else if (focusActor2 == node) {
								focusActor2 = null;
							}
							break;
						}
						default:
							break;
						}
					}
					// A link whose two nodes are both marked is marked too.
					for (int i = 0; i < leftCount; i++) {
						final Actor link = leftPool[i];
						Actor first = null;
						Actor second = null;
						for (int k = 0; k < nodeCount; k++) {
							if (nodes[k].id == link.stats2[6]) {
								first = nodes[k];
							}

							if (nodes[k].id == link.stats2[7]) {
								second = nodes[k];
							}
						}
						switch (link.action) {
						case 0:
						case 1: {
							if (first.action == 1 && second.action == 1) {
								link.setAction(1);
							}
							break;
						}
						default:
							break;
						}
					}
					// Actors with flags 16 and 4096 whose stats2[1], stats2[2] point lies in the
					// helper's bounds are rebuilt by drawFrame with action and flags2 zeroed,
					// between checkHit(9) and checkHit(-1), then flagged 8388608.
					for (Actor other = Actor.activeLists[1]; other != null; other = other.target) {
						if (other.hasFlag(16)
								&& containsPoint(other.stats2[1], other.stats2[2], GameWorld.entityHelper.bounds)
								&& other.hasFlag(4096)) {
							other.checkHit(9, 0, 0);
							other.action = 0;
							other.flags2 = 0;
							other.drawFrame(other.kind, other.stats2, null);
							other.checkHit(-1, 0, 0);
							other.addFlag(8388608);
						}
					}
				}
			} else if (active != 0) {
				switch (stats2[10]) {
				case 0: {
					if (this.hasFlag2(256)) {
						// (posX - offsetX) >> 8 converts the lead's 8.8 position to pixels, since
						// - binds before >>.
						if (containsPoint(lead.posX - lead.offsetX >> 8, lead.posY - lead.offsetY >> 8,
								bounds)) {
							if (this.hasFlag2(1024)) {
								// Reuses the left guard only if it lacks flag 4096 and still plays
								// 63 or 62 from sprite set 12; it moves to the edge and changes 63
								// to 62 once stateTimer reaches that animation's length. Otherwise
								// a new guard is spawned with sound 39.
								if (focusActor != null
										&& !focusActor.hasFlag(4096)
										&& focusActor.getFrameSet() == GameWorld.sprites[12]
										&& (focusActor.sprite.animation == 63 || focusActor.sprite.animation == 62)) {
									focusActor.startMove();

									if (focusActor.posX2 != bounds[0]) {
										focusActor.setTarget(bounds[0], findGroundY(bounds[0]));
									}

									if (focusActor.sprite.animation == 63
											&& focusActor.stateTimer >= focusActor.getFrameSet().fixedToInt(63)) {
										focusActor.setAnim(62);
									}
								} else {
									focusActor = createActor(-5, bounds[0], findGroundY(bounds[0]),
											63, 0, GameWorld.sprites[12]);
									focusActor.setActive(true);
									focusActor.nextState = 50;
									GameWorld.playSound(39);
								}
							}

							if (this.hasFlag2(2048)) {
								if (rightGuard != null
										&& !rightGuard.hasFlag(4096)
										&& rightGuard.getFrameSet() == GameWorld.sprites[12]
										&& (rightGuard.sprite.animation == 63 || rightGuard.sprite.animation == 62)) {
									rightGuard.startMove();

									if (rightGuard.posX2 != bounds[2]) {
										rightGuard.setTarget(bounds[2], findGroundY(bounds[2]));
									}

									if (rightGuard.sprite.animation == 63
											&& rightGuard.stateTimer >= rightGuard.getFrameSet().fixedToInt(63)) {
										rightGuard.setAnim(62);
									}
								} else {
									rightGuard = createActor(-5, bounds[2], findGroundY(bounds[2]),
											63, 0, GameWorld.sprites[12]);
									rightGuard.nextState = 50;
									GameWorld.playSound(39);
								}
							}

							// A lead outside the region past a closed side (stats2[11] bit 1 left,
							// bit 4 right) is anchored at its x and locked.
							if (!containsPoint(lead.posX2, lead.posY2, bounds)
									&& (lead.posX2 < bounds[0] && (stats2[11] & 1) != 0
									|| lead.posX2 > bounds[2] && (stats2[11] & 4) != 0)) {
								lead.setAnchorX(lead.posX - lead.offsetX >> 8);
								lead.tryLock();
							}

							// Off-screen actors inside the region with attribute 14 or kind 71 are
							// moved to whichever edge bound they reach or cross, then locked.
							for (int i = 0; i < Actor.pool.length; i++) {
								final Actor other = Actor.pool[i];
								if (other == null) {
									break;
								}

								if ((other.hasAttribute(14) || other.kind == 71)
										&& containsPoint(other.posX - other.offsetX >> 8, other.posY
												- other.offsetY >> 8, bounds)
										&& !Actor.isInsideScreen(other.bounds)) {
									if (other.bounds[0] <= bounds[0]) {
										other.shiftX(bounds[0], other.bounds[0]);
									} else if (other.bounds[2] >= bounds[2]) {
										other.shiftX(bounds[2], other.bounds[2]);
									}
									other.tryLock();
								}
							}
						}

						// Regions narrower than an eighth of the screen stop here and skip camera
						// clamping.
						if (bounds[2] - bounds[0] < Drawable2.screenWidth >> 3) {
							break;
						}
					}

					if (containsPoint(lead.posX2, lead.posY2, bounds)) {
						if (notCharged != false && action == 0) {
							setAction(1);
						}

						// Starts from the current camera limits and tightens them by the edges
						// chosen in stats2[11] (1 left, 2 top, 4 right, 8 bottom); edgeX 1 and
						// edgeY 2 mean the camera lies past that edge.
						int left = GameWorld.menuCounts[0];
						int top = GameWorld.menuCounts[GameWorld.currentIndex];
						int scrollMode = GameWorld.menuCounts[GameWorld.visibleCount];
						int edgeX;
						if ((stats2[11] & 1) != 0) {
							left = Math.max(GameWorld.menuCounts[0], bounds[0]);

							if (GameWorld.idleFrames < bounds[0]) {
								edgeX = 1;
							} else {
								edgeX = scrollMode;
							}
						} else {
							edgeX = scrollMode;
						}

						if ((stats2[11] & 4) != 0) {
							left = Math.min(left, bounds[2] - Drawable2.tileWidth);

							if (GameWorld.idleFrames > bounds[2] - Drawable2.tileWidth) {
								edgeX = 1;
							}
						}

						int edgeY;
						if ((stats2[11] & 2) != 0) {
							top = Math.max(GameWorld.menuCounts[GameWorld.currentIndex], bounds[1]);
							edgeY = GameWorld.requestTotal < bounds[1] ? 2 : scrollMode;
						} else {
							edgeY = scrollMode;
						}

						if ((stats2[11] & 8) != 0) {
							top = Math.min(top, bounds[3] - Drawable2.tileHeight);
							if (GameWorld.requestTotal > bounds[3] - Drawable2.tileHeight) {
								edgeY = 2;
							}
						}

						// Both axes clamped, or one newly clamped while the other is already in
						// scrollMode, gives 3; one axis alone gives 1 or 2; edgeX 3 leaves
						// scrollMode unchanged.
						if (edgeX != 3) {
							if (edgeX == 1 && edgeY == 2) {
								scrollMode = 3;
							} else if (scrollMode == 1 && edgeY == 2) {
								scrollMode = 3;
							} else if (scrollMode == 2 && edgeX == 1) {
								scrollMode = 3;
							} else if (edgeX == 1) {
								scrollMode = 1;
							} else if (edgeY == 2) {
								scrollMode = 2;
							}
						}

						// Action 1 moves to action 2 after 15 ticks or when cursorY is 27 with
						// input locked.
						if (action == 1) {
							if (GameWorld.cursorY == 27 && GameWorld.inputLocked) {
								setAction(2);
							} else if (stateTimer > 15) {
								setAction(2);
							} else {
								// Ease towards the clamped position over 15 ticks
								left = (left - GameWorld.idleFrames) * stateTimer / 15 + GameWorld.idleFrames;
								top = GameWorld.requestTotal + (top - GameWorld.requestTotal) * stateTimer / 15;
							}
						}

						GameWorld.updateScoreIfBetter(left, top,
								GameWorld.menuCounts[GameWorld.itemCount], scrollMode, 1);
					} else if (action != 0) {
						setAction(0);
					}
					break;
				}
				case 1: {
					// A mode 1 region sets the camera limits to the lead position plus offsets
					// stats2[12] and stats2[13].
					if (containsPoint(lead.posX2, lead.posY2, bounds)) {
						GameWorld.menuCounts[0] = lead.posX2 + stats2[12];
						GameWorld.menuCounts[GameWorld.currentIndex] = lead.posY2 + stats2[13];
					}
					break;
				}
				default:
					break;
				}
			}
		}

		return true;
	}

	/**
	 * Probes one pixel below bounds when direction is non-negative and the actor isn't rising, or
	 * one above when direction is negative and it isn't falling; false otherwise.
	 */
	private boolean checkEdgeCollision() {
		boolean hit = false;

		if (Actor.direction >= 0) {
			if (velY2 >= 0) {
				hit = isHighTier(posX2, bounds[3] + 1);
			}
		} else if (velY2 <= 0) {
			hit = isHighTier(posX2, bounds[1] - 1);
		}
		return hit;
	}
}
