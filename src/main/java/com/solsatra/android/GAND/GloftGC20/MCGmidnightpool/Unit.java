/*
 * Moves balls across a table in fixed-point steps, and finds and answers their collisions with
 * each other, pockets, cushion segments, round contacts, bumpers and anchor points. Each unit
 * links itself at construction into a singly linked list whose head is a static field, and the
 * static collision code walks those lists. resolveCollisions repeatedly asks findBestTarget for
 * the earliest contacts, kept in a small sorted candidate pool. It then steers and moves every
 * ball to the first one and dispatches on the second unit's typeCode to a response such as
 * bounceApart, attachTo or applyForce. steer must run before move for the same time span, because
 * move only adds the displacement that steer last computed. update then animates balls dropping
 * into pockets, the pointer cursor and the gauge, and caches screen positions.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

/** A table object (ball, pocket, cushion, etc.) that can move and collide with other objects. */
final class Unit {
	/** Pair found by the last collision search, and heads of the per-type unit lists. */
	static Unit collisionA, collisionB, firstTypeOne, lastTypeOne, firstTypeEight, firstTypeSixteen, firstTypeTwo, firstTypeOneKilo, firstTypeEightKilo;
	/**
	 * hitFlags gains one bit per ball in list order (the first ball sets bit 1) whenever
	 * findBestTarget finds that ball moving, timed, or dead but not yet done. sectorMask holds the
	 * 24 table sectors kept for the ball being tested. activeMask selects, by typeIndex bit, which
	 * balls the next multi-hit search rescans, with -1 meaning all of them. candidateCount is how
	 * full the pool is. resetCounter stays -1 until the pool overflows and then counts resolved
	 * collisions down to a full rescan.
	 */
	static int hitFlags, sectorMask, activeMask, candidateCount, resetCounter;
	/**
	 * Constants of the pocket drop in update(). angle stops at alpha, getFirstBitmap is the rate
	 * turnRate and velX/velY gain per unit time, fadeColor and heightOffset scale the kick and the
	 * rim bounce, optionCount is the rebound factor on landing, optionMax is the smallest rebound
	 * that keeps bouncing, and boundLimit is the lateral clamp in corner pockets.
	 */
	private static int alpha = GameConfig.spriteSize, fadeColor = 4096, heightOffset = 8192, optionCount = 5461, getFirstBitmap = 2457600, optionMax = 245760, boundLimit = 262144 - GameConfig.firstPerson;
	/**
	 * Head of the typeCode 128 list; while this initializer runs cursor is still null, so the
	 * first cursor unit links to nothing. steer reports it through GameState.onCollide when a
	 * released ball lies past the table bounds.
	 */
	static Unit cursor = new Unit(1 << 7);
	/**
	 * Typecode 256 matches no constructor case, so decoy joins no list; steer passes it to
	 * GameState.onCollide when a released ball lies inside the bounds.
	 */
	static Unit decoy = new Unit(1 << 8);
	/**
	 * slots holds the 24 cushion segments that findBestTarget reads through boundsA, boundsB and
	 * targetPoint, each gated by a sectorMask bit from 0 to 11.
	 */
	static Unit[] slots = new Unit[24], reserved = new Unit[0], spawnList = new Unit[0];
	/**
	 * The twelve anchor points are tested as round obstacles under sectorMask bits 12 to 23.
	 * Entries 0 to 5 also supply the x and y limits that choose those masks, so all of them must
	 * be set before a search.
	 */
	static Unit[] anchors = new Unit[12];

	/**
	 * Sorted pool of at most seven contacts: candidateTimes runs in ascending order, and
	 * candidatePairs holds the matching (mover, other) pair at the same index.
	 */
	static int[] candidateTimes = new int[7];
	static Unit[][] candidatePairs = new Unit[7][2];

	/**
	 * When set, applyContact zeroes the player's timer instead of deriving it from the power
	 * range.
	 */
	static boolean flagPending = false;

	/** Owning {@link GameState} reference. */
	GameState owner;
	/** Pocket a homing ball is steered into. */
	private Unit target;
	public int radiusA, radiusB, radiusC;
	/** Whether a pocketed ball is still dropping into its pocket. */
	public boolean attached;
	/**
	 * Velocity of a pocketed ball relative to its pocket, seeded by attachTo from speed times
	 * direction, and the rate at which update() advances angle during the drop.
	 */
	private int velY, turnRate, velX;
	/**
	 * Copied into typeIndex at construction and into the shadow copy by syncCopies.
	 */
	int tileSize;
	/**
	 * needsUpdate marks a unit whose displacement is stale. resolveCollisions and advanceTime set
	 * it after each move, and findBestTarget re-steers such units before testing them.
	 */
	boolean visible, flagOpen, needsUpdate, dirty;
	/**
	 * typeCode picks the list and the collision response. typeIndex picks activeMask bits and the
	 * kind filters: 25 for pockets, 27 for sides, 28 for repel units and 66 for the cursor.
	 */
	int delay = 0, lastIndex = -1, typeCode, typeIndex;
	/** Rolling orientation of a ball. */
	Quaternion motion;
	/** Direction of motion (speed holds the magnitude), step displacement, push and segment end points. */
	int[] velocity, displacement, pushVelocity, boundsA, boundsB;
	/** Position of a ball in the ball list. */
	private int depth;
	/** Next unit in the same list, and the shadow copy of a ball. */
	Unit nextInList, twin;
	/**
	 * angle is integrated from turnRate while a pocketed ball drops. It starts at minus
	 * firstPerson for balls, and the drop ends when it reaches alpha.
	 */
	int reachRadius, angle;
	/** World position, cushion normal, animation state and turn index. */
	int x, y, targetPoint[], state, turnIndex;
	/** Cached screen-space position. */
	int screenX, screenY;
	Unit group;
	boolean enabled = true, done, dead;
	/**
	 * A timer above zero makes steer move the ball at a third of its speed and makes move skip
	 * friction. speed is the magnitude paired with the unit direction in velocity. friction is a
	 * one-shot factor that applyForce applies and then clears.
	 */
	int timer, timeLimit, speed, friction;
	/** Pocket the ball has fallen into. */
	Unit attackTarget;
	private boolean locked;
	int massFactor;
	boolean slowed;
	/**
	 * slowed and pinned change bounceApart. A pinned ball sends the other ball homing to a pocket
	 * and is then unpinned. A slowed ball scales the other ball's new velocity by hudScale.
	 */
	boolean pinned;

	/**
	 * Creates a new unit of the given type and links it into the list for that type.
	 */
	public Unit ( int logicType )
	{
		typeCode = logicType;
		// Each case allocates only the vectors that its type's tests read, then pushes the unit
		// onto the head of its list, so lists run newest first. Codes 512 and 2048 allocate
		// vectors but join no list, and codes without a case get neither.
		switch ( typeCode ) {
			case 1:
				motion = Quaternion.random();
				velocity = FixedMath2.makeVector( 0, 0 );
				displacement = new int[2];
				pushVelocity = new int[2];
				boundsA = new int[2];
				boundsB = new int[2];
				if ( firstTypeOne != null ) {
					// The first ball gets depth 0 and each later one its predecessor's depth plus
					// one, so the head of the ball list carries the highest depth.
					depth = firstTypeOne.depth + 1;
				}
				else {
					depth = 0;
				}
				nextInList = firstTypeOne;
				firstTypeOne = this;
				// The shadow copy has no twin of its own, which steer uses to tell shadows from
				// live balls. It is pushed only onto the lastTypeOne list.
				twin = new Unit( this );
				twin.nextInList = lastTypeOne;
				lastTypeOne = twin;
				reachRadius = GameConfig.bannerX;
				angle = -GameConfig.firstPerson;
				break;
			case 16:
				nextInList = firstTypeSixteen;
				firstTypeSixteen = this;
				break;
			case 2:
				boundsA = new int[2];
				nextInList = firstTypeTwo;
				firstTypeTwo = this;
				break;
			case 1024:
				x = 0;
				y = 0;
				nextInList = firstTypeOneKilo;
				firstTypeOneKilo = this;
				break;
			case 8192:
				x = 0;
				y = 0;
				nextInList = firstTypeEightKilo;
				firstTypeEightKilo = this;
				break;
			case 512:
				boundsA = new int[2];
				boundsB = new int[2];
				break;
			case 2048:
				boundsA = new int[2];
				break;
			case 8:
				boundsA = new int[2];
				boundsB = new int[2];
				targetPoint = new int[2];
				velocity = FixedMath2.makeVector( 0, 0 );
				nextInList = firstTypeEight;
				firstTypeEight = this;
				break;

			case 128:
				nextInList = cursor;
				cursor = this;
				break;
		}
		// tileSize has not been assigned yet, so typeIndex starts at 0.
		typeIndex = tileSize;
	}

	/** Copy constructor that clones state from another unit. */
	private Unit ( Unit source ) {
		// Copies the state, and copies of the vectors through FixedMath2.copyVector, but not twin,
		// nextInList, target or owner. The result therefore belongs to no list until the caller
		// links it.
		state = source.state;
		turnIndex = source.turnIndex;
		screenX = source.screenX;
		screenY = source.screenY;
		group = source.group;
		done = source.done;
		if ( source.motion != null ) {
			motion = new Quaternion( source.motion );
		}
		depth = source.depth;
		typeCode = source.typeCode;
		x = source.x;
		y = source.y;
		dead = source.dead;
		timer = source.timer;
		timeLimit = source.timeLimit;
		friction = source.friction;
		attackTarget = source.attackTarget;
		locked = source.locked;
		massFactor = source.massFactor;
		slowed = source.slowed;
		pinned = source.pinned;
		speed = source.speed;
		if ( source.velocity != null ) {
			velocity = FixedMath2.copyVector( source.velocity );
		}
		if ( source.displacement != null ) {
			displacement = FixedMath2.copyVector( source.displacement );
		}
		if ( source.pushVelocity != null ) {
			pushVelocity = FixedMath2.copyVector( source.pushVelocity );
		}
		if ( source.boundsA != null ) {
			boundsA = FixedMath2.copyVector( source.boundsA );
		}
		if ( source.boundsB != null ) {
			boundsB = FixedMath2.copyVector( source.boundsB );
		}
		if ( source.targetPoint != null ) {
			targetPoint = FixedMath2.copyVector( source.targetPoint );
		}
	}

	/** Advances all balls by the elapsed simulation time. */
	static void advanceAll ( int deltaTime ) {
		// Only the live ball list is advanced; the shadow copies on lastTypeOne are refreshed
		// separately by syncCopies.
		resolveCollisions( firstTypeOne, deltaTime );
	}

	/** Finds the earliest collision time for the given unit list, optionally collecting candidates. */
	static int findBestTarget(Unit firstUnit, int deltaTime, boolean allowCache, boolean multiHit) {
		// earliestTime stays Integer.MAX_VALUE until a contact is found, and that value means no
		// collision. self is the hitFlags bit of the current ball, shifted before use so that the
		// first ball gets bit 1.
		int earliestTime = Integer.MAX_VALUE, t = 0, self = 1;
		Unit i = firstUnit;
		while (i != null) {
			self <<= 1;
			// With allowCache set, a stale unit is re-steered over deltaTime first, so the swept
			// tests below see this step's path.
			if (allowCache && i.needsUpdate) {
				i.steer(deltaTime);
				i.needsUpdate = false;
			}
			// In multi-hit mode the previous ball's best contact is banked in the pool and the
			// minimum restarts. Each ball therefore adds at most one pool entry per scan.
			if (multiHit && earliestTime != Integer.MAX_VALUE) {
				insertCandidate(earliestTime, collisionA, collisionB);
				earliestTime = Integer.MAX_VALUE;
			}
			// After a resolved collision, activeMask names only the balls that took part. The
			// other balls keep their pooled contacts and are not rescanned.
			if (!multiHit || (activeMask & (1 << (i.typeIndex))) != 0) {
				// Dead balls are never tested as movers; one still dropping into a pocket (not
				// done) keeps its hitFlags bit.
				if (i.dead) {
					if (!i.done)
						hitFlags |= self;
				} else {
					// A timed ball is flagged but tested neither as a mover here nor as a target
					// below.
					if (i.timer > 0) {
						hitFlags |= self;
					} else {
						boolean isMoving = i.speed != 0 || i.pushVelocity[0] != 0 || i.pushVelocity[1] != 0;
						if (isMoving)
							hitFlags |= self;
						// Swept bounding box of this ball's step, from its position to its
						// position plus displacement.
						int oMaxX = i.displacement[0] > 0 ? i.x + i.displacement[0] : i.x;
						int oMinX = i.displacement[0] > 0 ? i.x : i.x + i.displacement[0];
						int oMaxY = i.displacement[1] > 0 ? i.y + i.displacement[1] : i.y;
						int oMinY = i.displacement[1] > 0 ? i.y : i.y + i.displacement[1];
						// A partial rescan tests an active ball against the whole list, because an
						// earlier partner may have changed. A full scan starts at i.nextInList, so
						// each pair is tested once.
						Unit j = (multiHit && activeMask != -1) ? firstUnit : i.nextInList;

						for (; j != null; j = j.nextInList) {
							if (multiHit && activeMask != -1) {
								// A pair of two active balls is tested only from the ball with the
								// strictly higher typeIndex.
								if (i.typeIndex <= j.typeIndex
										&& (activeMask & (1 << (j.typeIndex))) != 0) {
									continue;
								}
							}
							if (allowCache && j.needsUpdate) {
								j.steer(deltaTime);
								j.needsUpdate = false;
							}
							if (j.dead || j == i || j.timer > 0) {
								continue;
							}
							boolean targetMoving = j.speed != 0
									|| j.pushVelocity[0] != 0
									|| j.pushVelocity[1] != 0;
							// Two resting balls cannot meet within the step.
							if ((!targetMoving) && (!isMoving)) {
								continue;
							}
							int oMaxXj = j.displacement[0] > 0 ? j.x
									+ j.displacement[0] : j.x;
							int oMinXj = j.displacement[0] > 0 ? j.x : j.x
									+ j.displacement[0];
							int oMaxYj = j.displacement[1] > 0 ? j.y
									+ j.displacement[1] : j.y;
							int oMinYj = j.displacement[1] > 0 ? j.y : j.y
									+ j.displacement[1];

							// Cheap rejection: the swept boxes of the two steps, each grown by
							// firstPerson, do not overlap.
							if (oMaxXj + GameConfig.firstPerson < oMinX - GameConfig.firstPerson
									|| oMaxYj + GameConfig.firstPerson < oMinY
											- GameConfig.firstPerson
									|| oMaxX + GameConfig.firstPerson < oMinXj
											- GameConfig.firstPerson
									|| oMaxY + GameConfig.firstPerson < oMinYj
											- GameConfig.firstPerson) {
								continue;
							}
							// timeToContact gives a time within deltaTime, or Integer.MAX_VALUE
							// for no contact.
							t = timeToContact(deltaTime, i, j);

							if (t < Integer.MAX_VALUE) {
								if (t < earliestTime) {
									earliestTime = t;
									collisionA = i;
									collisionB = j;
								}
								// A time of 0 means contact at the start of the step. In
								// single-hit mode nothing can beat it, so the search ends at once.
								if (earliestTime == 0 && !multiHit) {
									return earliestTime;
								}
							}
						}

						// Fixed obstacles are tested only for a moving ball.
						if (isMoving) {
							Unit pocket;
							pocket = firstTypeTwo;
							// The scan stops at the first unit on the pocket list whose typeIndex
							// isn't 25, so pockets must sit at the front of that list. The side
							// and repel loops below stop the same way at 27 and 28.
							for (; pocket != null && pocket.typeIndex == 25; pocket = pocket.nextInList) {
								// Skip pockets whose box of half-width lobbySize misses the ball's
								// swept box grown by firstPerson.
								if (oMaxX + GameConfig.firstPerson < pocket.x
										- GameConfig.lobbySize
										|| pocket.x + GameConfig.lobbySize < oMinX
												- GameConfig.firstPerson
										|| oMaxY + GameConfig.firstPerson < pocket.y
												- GameConfig.lobbySize
										|| pocket.y + GameConfig.lobbySize < oMinY
												- GameConfig.firstPerson) {
									continue;
								}
								t = timeToPoint(deltaTime, i, pocket);
								if (t < Integer.MAX_VALUE) {
									if (t < earliestTime) {
										earliestTime = t;
										collisionA = i;
										collisionB = pocket;
									}
									if (earliestTime == 0 && !multiHit) {
										return earliestTime;
									}
								}
							}

							Unit sideUnit;
							sideUnit = firstTypeOneKilo;
							for (; sideUnit != null
									&& sideUnit.typeIndex == 27; sideUnit = sideUnit.nextInList) {
								t = timeToSide(deltaTime, i, sideUnit);
								if (t < Integer.MAX_VALUE) {
									if (t < earliestTime) {
										earliestTime = t;
										collisionA = i;
										collisionB = sideUnit;
									}
									if (earliestTime == 0 && !multiHit) {
										return earliestTime;
									}
								}
							}

							Unit repelUnit;
							repelUnit = firstTypeEightKilo;
							for (; repelUnit != null
									&& repelUnit.typeIndex == 28; repelUnit = repelUnit.nextInList) {
								t = timeToRepel(deltaTime, i, repelUnit);
								if (t < Integer.MAX_VALUE) {
									if (t < earliestTime) {
										earliestTime = t;
										collisionA = i;
										collisionB = repelUnit;
									}
									if (earliestTime == 0 && !multiHit) {
										return earliestTime;
									}
								}
							}

							// Restrict the anchor and cushion tests to the table sectors the ball can reach.
							int sector = 1;
							int tAux = 0;
							// All 24 bits start set: bits 0 to 11 gate cushion slots and bits 12
							// to 23 gate anchors 0 to 11. The horizontal and vertical travel
							// directions, compared with anchor coordinates, each choose a mask.
							// Their AND keeps only the sectors the ball can still enter.
							sectorMask = 16777215;
							int a1XMax = (i.x + GameConfig.firstPerson), a1XMin = (i.x - GameConfig.firstPerson), a1YMax = (i.y + GameConfig.firstPerson), a1YMin = (i.y - GameConfig.firstPerson);
							if (i.velocity[0] < 0) {
								sectorMask = (sectorMask & (a1XMax < anchors[1].x ? 0xf81e78 : 0xfffe7f));
							} else {
								sectorMask = (sectorMask & (a1XMin > anchors[0].x ? 0x7e3c7 : 0xfff3ff));
							}
							if (i.velocity[1] < 0) {
								if (a1YMax < anchors[4].y) {
									sectorMask = sectorMask & 0x1e070c;
								} else if (a1YMax < anchors[3].y) {
									sectorMask = sectorMask & 0x3f071e;
								} else if (a1YMax < anchors[2].y) {
									sectorMask = sectorMask & 0x7f8f9e;
								} else {
									sectorMask = sectorMask & 0xffffbf;
								}
							} else {
								if (a1YMin > anchors[3].y) {
									sectorMask = sectorMask & 0x8078e1;
								} else if (a1YMin > anchors[4].y) {
									sectorMask = sectorMask & 0xc0f8f3;
								} else if (a1YMin > anchors[5].y) {
									sectorMask = sectorMask & 0xe1fdf3;
								} else {
									sectorMask = sectorMask & 0xfffdff;
								}
							}
							sector <<= 12;
							// sector walks bits 12 to 23 in step with tAux, so anchor k is tested
							// when bit 12 + k is set.
							for (tAux = 0; tAux < 12; sector <<= 1, ++tAux) {
								if ((sectorMask & sector) != 0) {
									Unit anchor;
									anchor = anchors[tAux];
									// This is the swept point test of timeToPoint, with halfScreen
									// as the squared contact radius and normalizeAngle of the
									// squared step used as the step length.
									int aux[] = new int[2];
									int aux1Start[] = new int[2];
									int aux1End[] = new int[2];
									aux1Start[0] = i.x;
									aux1Start[1] = i.y;
									aux1End[0] = anchor.x;
									aux1End[1] = anchor.y;
									int direction[] = i.displacement;
									int squareKiloDiag = GameConfig.halfScreen;
									FixedMath2.subtract(aux1End, aux1Start);
									int squareTStep = FixedMath2
											.vectorLengthSquared(direction);
									int squareBFromA = FixedMath2
											.vectorLengthSquared(aux1End);
									// Reject when the squared distance, less the squared radius,
									// exceeds the squared step.
									if ((squareBFromA - squareKiloDiag) > squareTStep) {
										t = Integer.MAX_VALUE;
									} else {
										aux[0] = direction[0];
										aux[1] = direction[1];
										int stepLength = FixedMath2
												.normalizeAngle(squareTStep);
										if (stepLength != 0) {
											FixedMath2.divide(aux, stepLength);
										}
										int dotPAB = FixedMath2.dot(aux, aux1End);
										// The anchor lies behind the direction of travel.
										if (dotPAB < 0) {
											t = Integer.MAX_VALUE;
										} else {
											int squareBPerp = squareBFromA
													- (int) ((long) dotPAB * dotPAB >> FixedMath2.FIXED_BITS);
											// The closest pass stays wider than the contact
											// radius.
											if (squareBPerp > squareKiloDiag) {
												t = Integer.MAX_VALUE;
											} else {
												int squareAProj = dotPAB - FixedMath2
														.normalizeAngle(squareKiloDiag
																- squareBPerp);
												if (squareAProj > stepLength) {
													t = Integer.MAX_VALUE;
												} else {
													// t is the share of the step travelled before
													// touching, times deltaTime. A negative result, from
													// an overlap at the start, is raised to 1 so that it
													// still reads as a hit.
													t = (int) (((long) squareAProj << 28) / stepLength >> FixedMath2.FIXED_BITS)
															* deltaTime >> FixedMath2.FIXED_BITS;
													if (t < 0)
														t = 1;
												}
											}
										}
									}
									if (t < Integer.MAX_VALUE) {
										if (t < earliestTime) {
											earliestTime = t;
											collisionA = i;
											collisionB = anchor;
										}
										if (earliestTime == 0 && !multiHit) {
											return earliestTime;
										}
									}
								}
							}

							// jump maps slot tAux to a sectorMask bit. It rises on every third
							// slot until it reaches 6, then on every slot. Slots 0 to 2 therefore
							// share bit 0, slots 3 to 5 bit 1 and so on up to slots 15 to 17 on
							// bit 5, and slots 18 to 23 get bits 6 to 11 one each.
							int jump = -1;
							Unit wall;
							for (tAux = 0; tAux < 24; ++tAux) {
								if ((tAux % 3) == 0 || jump >= 6) {
									jump++;
								}
								if ((sectorMask & (1 << (jump))) != 0) {
									wall = slots[tAux];
									int squareAX = ((wall.boundsA[0] > wall.boundsB[0]) ? wall.boundsA[0]
											: wall.boundsB[0]);
									int squareAXMin = ((wall.boundsA[0] > wall.boundsB[0]) ? wall.boundsB[0]
											: wall.boundsA[0]);
									int squareAY = ((wall.boundsA[1] > wall.boundsB[1]) ? wall.boundsA[1]
											: wall.boundsB[1]);
									int squareAYMin = ((wall.boundsA[1] > wall.boundsB[1]) ? wall.boundsB[1]
											: wall.boundsA[1]);
									// Skip segments whose bounding box misses the ball's swept box
									// grown by firstPerson.
									if (oMaxX + GameConfig.firstPerson < squareAXMin
											|| squareAX < oMinX
													- GameConfig.firstPerson
											|| oMaxY + GameConfig.firstPerson < squareAYMin
											|| squareAY < oMinY
													- GameConfig.firstPerson) {
										continue;
									}

									int wallStart[] = wall.boundsA;
									int wallEnd[] = wall.boundsB;
									int squareWall[] = wall.targetPoint;
									t = Integer.MAX_VALUE;
									int wallNormal[] = new int[2];
									wallNormal[0] = squareWall[0];
									wallNormal[1] = squareWall[1];
									int collisionVector[] = new int[2];
									collisionVector[0] = i.displacement[0];
									collisionVector[1] = i.displacement[1];
									// dotAB is the step's motion along the cushion normal in
									// targetPoint. Only a positive component can carry the ball
									// onto the cushion.
									int dotAB = FixedMath2.dot(wallNormal,
											collisionVector);
									if (dotAB > 0) {
										int toStart[] = new int[2];
										toStart[0] = wallStart[0] - i.x;
										toStart[1] = wallStart[1] - i.y;
										// dotCA is the distance along the normal from the ball to
										// the cushion line, less firstPerson. The ball gets there
										// this step when dotAB is at least dotCA.
										int dotCA = FixedMath2.dot(wallNormal,
												toStart) - GameConfig.firstPerson;
										if (dotAB >= dotCA) {
											// fraction is dotCA over dotAB, the share of the step
											// before contact. For example, dotCA of 3 and dotAB of
											// 12 gives a quarter of the step.
											int fraction = (int) (((long) dotCA << 28) / dotAB >> FixedMath2.FIXED_BITS);
											// A negative fraction means the ball is already past
											// the contact line. It counts as a hit at time 1 only
											// when the cross products to the two segment ends
											// differ in sign, that is, when the ball lies between
											// the ends.
											if (fraction < 0) {
												if (dotCA < 0) {
													int crossStart = FixedMath2.cross(
															wallNormal, toStart);
													toStart[0] = wallEnd[0] - i.x;
													toStart[1] = wallEnd[1] - i.y;
													if ((int) ((long) FixedMath2.cross(wallNormal, toStart)
															* crossStart + 8192L >> 14) < 0) {
														t = 1;
													}
												}
											} else {
												// Otherwise the contact point is the position plus
												// that share of the step. It hits only if its
												// distance along the segment, measured by the cross
												// product from wallStart, lies between 0 and the
												// segment length.
												FixedMath2.scale(collisionVector,
														fraction);
												int contact[] = new int[2];
												contact[0] = i.x + collisionVector[0];
												contact[1] = collisionVector[1] + i.y;
												toStart[0] = wallStart[0] - contact[0];
												toStart[1] = wallStart[1] - contact[1];
												int crossPB = FixedMath2.cross(
														wallNormal,
														toStart);
												int wallLength = FixedMath.hypot(
														(wallStart[0] - wallEnd[0]),
														(wallStart[1] - wallEnd[1]));
												if (crossPB >= 0
														&& crossPB <= wallLength) {
													t = deltaTime * fraction >> FixedMath2.FIXED_BITS;
													if (t < 0)
														t = 1;
												}
											}
										}
									}

									if (t < Integer.MAX_VALUE) {
										if (t < earliestTime) {
											earliestTime = t;
											collisionA = i;
											collisionB = wall;
										}
										if (earliestTime == 0 && !multiHit) {
											return earliestTime;
										}
									}
								}
							}
						}
					}
				}
			}
			i = i.nextInList;
		}
		// Bank the last ball's best contact, which the loop head never reaches.
		if (multiHit && (earliestTime != Integer.MAX_VALUE))
			insertCandidate(earliestTime, collisionA, collisionB);
		return earliestTime;
	}

	/** Inserts a candidate collision time into the sorted, bounded candidate pool. */
	private static void insertCandidate(int time, Unit obA, Unit obB) {
		// Example: with times [2, 5, 9] and a count of 3, inserting 4 moves 9 and 5 up one slot
		// and gives [2, 4, 5, 9] with a count of 4.
		int i = candidateCount - 1;
		// A full pool arms resetCounter once. A time no better than the last entry is dropped; a
		// better one overwrites the last entry.
		if (candidateCount == 7) {
			if (resetCounter == -1)
				resetCounter = 7;
			if (time >= candidateTimes[i])
				return;
			--i;
		}
		for (; i >= 0 && time < candidateTimes[i]; --i) {
			candidateTimes[i + 1] = candidateTimes[i];
			candidatePairs[i + 1][0] = candidatePairs[i][0];
			candidatePairs[i + 1][1] = candidatePairs[i][1];
		}
		candidateTimes[i + 1] = time;
		candidatePairs[i + 1][0] = obA;
		candidatePairs[i + 1][1] = obB;
		if (candidateCount < 7)
			++candidateCount;
	}

	/** Moves the given unit list through the elapsed time, resolving collisions in order. */
	static void resolveCollisions(Unit firstUnit, int deltaTime) {
		// Starts with activeMask -1 and an empty pool, so the first scan covers every ball.
		resetSearch();
		while (deltaTime > 0) {
			findBestTarget(firstUnit, deltaTime, true, true);
			// Entry 0 is the earliest pending contact. If the pool is empty, candidateCount is 0
			// and the step finishes without a collision, whatever stale values entry 0 holds.
			int timeToCollision = candidateTimes[0];
			collisionA = candidatePairs[0][0];
			collisionB = candidatePairs[0][1];
			boolean hasCollision = (candidateCount > 0 && timeToCollision <= deltaTime);
			// Every ball is brought to the collision moment, or to the end of the step if there is
			// none. In the collision-free case, move uses the displacement that findBestTarget's
			// steer(deltaTime) left, and only that case calls update().
			for (Unit unit = firstUnit; unit != null; unit = unit.nextInList) {
				if (hasCollision) {
					unit.steer(timeToCollision);
					unit.move(timeToCollision);
				} else {
					unit.move(deltaTime);
					unit.update();
				}
				unit.needsUpdate = true;
			}
			if (!hasCollision)
				break;
			// The response is chosen by the second unit's kind. Ball pairs bounce, pockets
			// capture, cushion codes 8, 32 and 64 reflect, 16 repels and 1024 is a round contact.
			GameState.onCollide(collisionA, collisionB);
			switch (collisionB.typeCode) {
				case 1:
					bounceApart(collisionA, collisionB);
					break;
				case 2:
					attachTo(collisionA, collisionB);
					break;
				case 8:
				case 32:
				case 64:
					applyForce(collisionA, collisionB);
					break;
				case 16:
					applyRepel(collisionA, collisionB);
					break;
				case 1024:
					applyContact(collisionA, collisionB);
					break;
				case 8192:
					// A typeCode 8192 target is only marked done, with delay set to 1000 for
					// update() to count down.
					collisionB.done = true;
					collisionB.delay = 1000;
					GameState.playSound(57);
					break;
			}
			// After an overflow the pool may lack contacts. So after resetCounter more collisions
			// it is cleared, and the next pass rescans all balls.
			if (resetCounter != -1 && --resetCounter == 0) {
				resetSearch();
				deltaTime -= timeToCollision;
				continue;
			}
			// Otherwise only the colliders are rescanned: the first unit in every case, and the
			// second when it is a ball.
			activeMask = (1 << (candidatePairs[0][0].typeIndex));
			if (candidatePairs[0][1].typeCode == 1) {
				activeMask |= (1 << (candidatePairs[0][1].typeIndex));
			}
			Unit firstCollision = candidatePairs[0][0], secondCollision = candidatePairs[0][1];
			int candidateCountValue = candidateCount;
			// Drop candidates involving the units that just collided and shift the rest forward in time.
			for (int s = 0, s2 = 0; s < candidateCountValue;) {
				++s2;
				while (s2 < candidateCountValue) {
					if (candidatePairs[s2][1] == firstCollision
							|| (secondCollision.typeCode == 1)
							&& ((candidatePairs[s2][0] == secondCollision)
									|| (candidatePairs[s2][1] == secondCollision))) {
						++s2;
						candidateCount--;
						continue;
					}
					break;
				}
				if (s2 != candidateCountValue) {
					candidateTimes[s] = candidateTimes[s2] - timeToCollision;
					candidatePairs[s][0] = candidatePairs[s2][0];
					candidatePairs[s][1] = candidatePairs[s2][1];
					++s;
				} else {
					while (s < candidateCountValue)
						candidateTimes[s++] = Integer.MAX_VALUE;
					break;
				}
			}
			// Removes the resolved entry 0 from the count.
			--candidateCount;
			deltaTime -= timeToCollision;
		}
	}

	/** Reflects a ball off a round contact and damps its speed. */
	static void applyContact(Unit entity, Unit other) {
		// In phase 2 with inputKey 66, the player's timer is set from levelWidth relative to
		// powerRange, both scaled by getSpeedScale, unless flagPending zeroes it.
		if ((GameState.phase == 2 && GameState.inputKey == 66)) {
			if (Unit.flagPending)
				GameState.player.timer = 0;
			else {
				int range = GameState.powerRange
						* GameState.getSpeedScale() / 100;
				int level = GameState.levelWidth
						* GameState.getSpeedScale() / 100;
				int span = 1638400 - GameConfig.powerOffset >> FixedMath2.FIXED_BITS;
				GameState.player.timer = ((level * 100 / range << FixedMath2.FIXED_BITS)
						- GameConfig.powerOffset >> FixedMath2.FIXED_BITS) * 2000 / span;
			}
		}
		// The ball is first set back along its path to a distance of 163840 plus firstPerson from
		// the contact centre.
		separateUnits(entity, other, 163840 + GameConfig.firstPerson);
		int xDiffAB = entity.x - other.x;
		int yDiffAB = entity.y - other.y;
		int distanceAB = FixedMath.hypot(xDiffAB, yDiffAB);
		// ((a << 15) / b + 1) >> 1 is a rounded 14-bit fixed-point division, so projectX and
		// projectY form the unit normal pointing from the contact to the ball.
		int projectX = (int) (((long) xDiffAB << 14 << 1) / distanceAB + 1L) >> 1;
		int projectY = (int) (((long) yDiffAB << 14 << 1) / distanceAB + 1L) >> 1;
		int dotABA = (int) ((long) entity.velocity[0] * projectX + 8192L >> 14)
				+ (int) ((long) entity.velocity[1] * projectY + 8192L >> 14);
		// Only a ball heading into the contact (dot not positive) is reflected: velocity loses
		// twice its normal component and is then renormalised to unit length.
		if (dotABA <= 0) {
			int projectAB[] = new int[2];
			int doubleProject = dotABA << 1;
			projectAB[0] = (int) ((long) projectX * doubleProject + 8192L >> 14);
			projectAB[1] = (int) ((long) doubleProject * projectY + 8192L >> 14);
			entity.velocity[0] -= projectAB[0];
			entity.velocity[1] -= projectAB[1];
			int normalizeVelocity = FixedMath.hypot(entity.velocity[0],
					entity.velocity[1]);
			entity.velocity[0] = (int) (((long) entity.velocity[0] << 14 << 1) / normalizeVelocity + 1L) >> 1;
			entity.velocity[1] = (int) (((long) entity.velocity[1] << 14 << 1) / normalizeVelocity + 1L) >> 1;
			// The speed factor is 16384 plus 4915 times the dot. A head-on hit, with a dot of
			// -16384, keeps 11469/16384 of the speed, while a grazing hit near 0 keeps almost all
			// of it.
			entity.speed = (int) ((long) (16384 + (int) (dotABA * 4915L + 8192L >> 14)) * entity.speed + 8192L >> 14);
		}
	}

	/** Moves the entity back along its path until it is the given distance from the other unit. */
	private static void separateUnits(Unit entity, Unit other, int distance) {
		// gapFromA is how far the entity is from the wanted distance; an error of 2 or less is
		// left alone.
		int gapFromA = FixedMath.hypot(other.x - entity.x, other.y - entity.y) - distance;
		int iR3 = (int) ((long) distance * distance + 8192L >> 14);
		if ((gapFromA < 0 ? -gapFromA : gapFromA) > 2) {
			long gapABX = other.x - entity.x;
			long gapABY = other.y - entity.y;
			// Solves |gap - t·v|² = distance² for t, where v is velocity times speed and aBDotB is
			// |v|². The root of smaller magnitude is the shortest move back along the path.
			long iX1 = (long) entity.velocity[0] * entity.speed + 8192L >> 14;
			long iY1 = (long) entity.velocity[1] * entity.speed + 8192L >> 14;
			long aAx = gapABX * gapABX + 8192L >> 14;
			long aAy = gapABY * gapABY + 8192L >> 14;
			long gapABXSquared = iX1 * iX1 + 8192L >> 14;
			long gapABYSquared = iY1 * iY1 + 8192L >> 14;
			long aBDotB = gapABXSquared + gapABYSquared;
			if (aBDotB > 2L) {
				long vA = FixedMath.sqrtLong((iR3 * aBDotB + 8192L >> 14) - (aAx * gapABYSquared + 8192L >> 14)
						+ 2L * (((iX1 * iY1 + 8192L >> 14) * gapABX + 8192L >> 14) * gapABY + 8192L >> 14)
						- (gapABXSquared * aAy + 8192L >> 14));
				long vB = (gapABY * iY1 + 8192L >> 14) + (gapABX * iX1 + 8192L >> 14);
				long vBtPlus = (vA + vB << 14 << 1) / aBDotB + 1L >> 1;
				long vBtMinus = (vA - vB << 14 << 1) / aBDotB + 1L >> 1;
				if ((vBtMinus < 0L ? -vBtMinus : vBtMinus) >= (vBtPlus < 0L ? -vBtPlus : vBtPlus)) {
					vBtMinus = vBtPlus;
				}
				int aPrimeX = entity.x - (int) (iX1 * vBtMinus + 8192L >> 14);
				int aPrimeY = entity.y - (int) (vBtMinus * iY1 + 8192L >> 14);
				int newGap = FixedMath.hypot(other.x - aPrimeX, other.y - aPrimeY) - distance;
				// The move is kept only if it brings the gap closer to distance.
				if ((newGap < 0 ? -newGap : newGap) < (gapFromA < 0 ? -gapFromA : gapFromA)) {
					entity.x = aPrimeX;
					entity.y = aPrimeY;
				}
			}
		}
	}

	/** Determines whether the given ball overlaps another shadow ball, side or repel unit. */
	static boolean canReachTarget(Unit beta) {
		// Checks the shadow balls on lastTypeOne. With deltaTime 0, timeToContact returns 0 only
		// for an overlap.
		Unit unit = Unit.lastTypeOne;
		while (unit != null) {
			if (unit != beta && !unit.dead) {
				if (timeToContact(0, beta, unit) == 0) {
					return true;
				}
			}
			unit = unit.nextInList;
		}
		Unit i;
		for (i = Unit.firstTypeTwo; i != null; i = i.nextInList) {
			if (i != beta) {
				timeToPoint(0, beta, i);
			}
		}
		// With deltaTime 0, timeToSide and timeToRepel return 1 only for an existing overlap, and
		// 0 or Integer.MAX_VALUE otherwise.
		for (i = Unit.firstTypeOneKilo; i != null; i = i.nextInList) {
			if (i != beta && timeToSide(0, beta, i) == 1) {
				return true;
			}
		}
		for (i = Unit.firstTypeEightKilo; i != null; i = i.nextInList) {
			if (i != beta && timeToRepel(0, beta, i) == 1) {
				return true;
			}
		}
		return false;
	}

	/** Computes this step's displacement, handles homing balls and rolls the ball's orientation. */
	void steer(int deltaTime) {
		if (timer == 0) {
			// displacement is direction times speed times deltaTime, with the product shifted down
			// by 10 bits.
			displacement[0] = (int) ((long) velocity[0] * speed >> FixedMath2.FIXED_BITS) * deltaTime >> 10;
			displacement[1] = (int) ((long) velocity[1] * speed >> FixedMath2.FIXED_BITS) * deltaTime >> 10;
		} else {
			// A timed ball covers a third of the normal distance.
			displacement[0] = (int) ((long) velocity[0] * speed >> FixedMath2.FIXED_BITS) / 3 * deltaTime >> 10;
			displacement[1] = (int) ((long) velocity[1] * speed >> FixedMath2.FIXED_BITS) / 3 * deltaTime >> 10;
			if (target != null) {
				// A homing ball that reaches its target pocket within the step is captured at
				// once.
				int timeToHit = timeToPoint(deltaTime, this, target);
				if (timeToHit <= deltaTime) {
					GameState.onCollide(this, target);
					attachTo(this, target);
					dead = true;
					timer = 0;
					target = null;
					return;
				}
			}
			// The timer counts down by the elapsed time. When it runs out, a homing ball is
			// captured regardless of distance.
			if (timer > deltaTime) {
				timer -= deltaTime;
			} else {
				if (target != null) {
					GameState.onCollide(this, target);
					attachTo(this, target);
					dead = true;
					timer = 0;
					target = null;
					return;
				}
				// A ball whose timer has run out must be clear of every side, repel unit and ball
				// before release. Any overlap sets timer to 1, so the check repeats on the next
				// steer.
				boolean metDeadline = true;
				Unit unit = Unit.firstTypeOneKilo;
				while (unit != null) {
					if (timeToSide(0, this, unit) == 1) {
						metDeadline = false;
						timer = 1;
						break;
					}
					unit = unit.nextInList;
				}
				unit = Unit.firstTypeEightKilo;
				while (unit != null) {
					if (timeToRepel(0, this, unit) == 1) {
						metDeadline = false;
						timer = 1;
						break;
					}
					unit = unit.nextInList;
				}
				// Shadow copies have no twin, so a shadow checks against the shadow list and a
				// live ball against the live list.
				unit = firstTypeOne;
				if (twin == null) {
					unit = lastTypeOne;
				}
				for (; unit != null; unit = unit.nextInList) {
					if (this != unit) {
						if (timeToContact(0, this, unit) == 0) {
							metDeadline = false;
							timer = 1;
							break;
						}
					}

				}
				if (metDeadline) {
					timer = 0;
					timeLimit = 0;
					Unit pocket;
					if (!GameState.muted) {
						GameState.reset();
						GameState.playEvent(19);
					}
					attackTarget = null;
					pocket = Unit.firstTypeTwo;
					while (pocket != null) {
						// timer is 0 here, so timeToPoint only checks for overlap with a pocket.
						if (timeToPoint(timer, this, pocket) == 0) {
							GameState.onCollide(this, pocket);
							attachTo(this, pocket);
							dead = true;
							break;
						}
						pocket = pocket.nextInList;
					}
					// The x bounds are tested on x and the y bounds on -y, each padded by
					// firstPerson. A ball outside them stops and is marked dead and done; one
					// inside has its speed halved.
					if (!dead
							&& ((x - GameConfig.firstPerson) <= GameConfig.waveSize
									|| (x + GameConfig.firstPerson) >= GameConfig.menuOffset
									|| (-(y) - GameConfig.firstPerson) <= GameConfig.fallSpeed || (-(y)
									+ GameConfig.firstPerson) >= GameConfig.stepSize)) {
						speed = 0;
						GameState.onCollide(GameState.player, Unit.cursor);
						dead = true;
						flagOpen = true;
						done = true;
					} else if (!dead) {
						GameState.onCollide(GameState.player, Unit.decoy);
						speed >>= 1;
					}
				}
			}
		}
		// The ball rolls about the axis (-dx, dy, 0), which is normalised by projectSteering, the
		// rounded 2^28/length, a 14-bit reciprocal. The rotation angle is proportional to the step
		// length.
		int dirX = -displacement[0];
		int dirY = displacement[1];
		int dirLength = FixedMath.hypot(dirX, dirY);
		if (dirLength > 0) {
			int projectSteering = (int) (536870912L / dirLength + 1L) >> 1;
			Quaternion turn = Quaternion.fromVectorAngle((int) ((long) dirX * projectSteering + 8192L >> 14),
					(int) ((long) dirY * projectSteering + 8192L >> 14), 0,
					-((int) (((long) dirLength << 14 << 1) / 875007L + 1L) >> 1));
			turn.normalize();
			motion.multiplyBy(turn);
		}
	}

	/** Applies this step's displacement, friction and push decay. */
	private void move(int deltaTime) {
		// Adds the displacement from the last steer, then rescales deltaTime from the
		// shifted-by-10 units used there into FIXED_BITS fixed point.
		x += displacement[0];
		y += displacement[1];
		deltaTime = deltaTime << FixedMath2.FIXED_BITS >> 10;
		if (speed != 0) {
			// Untimed balls lose hitDelay times the elapsed time. Below FIXED_ONE the ball stops
			// and its displacement is cleared, so a repeated move adds nothing.
			if (timer == 0) {
				speed -= (int) ((long) GameConfig.hitDelay * deltaTime >> FixedMath2.FIXED_BITS);
				if (speed < FixedMath2.FIXED_ONE) {
					speed = 0;
					displacement[0] = 0;
					displacement[1] = 0;
				}
			}
		}
		// The push vector shrinks toward zero by packetSize times the elapsed time, and is zeroed
		// once the decay would overshoot.
		if (pushVelocity[0] != 0 || pushVelocity[1] != 0) {
			int pushMagnitude = FixedMath2.magnitude(pushVelocity);
			if (pushMagnitude != 0) {
				int decayDirection[] = new int[2];
				decayDirection[0] = -pushVelocity[0];
				decayDirection[1] = -pushVelocity[1];
				FixedMath2.divide(decayDirection, pushMagnitude);
				int decayAmount = (int) ((long) GameConfig.packetSize * deltaTime >> FixedMath2.FIXED_BITS);
				FixedMath2.scale(decayDirection, decayAmount);
				if (decayAmount <= pushMagnitude) {
					FixedMath2.add(pushVelocity, decayDirection);
				} else {
					pushVelocity[0] = 0;
					pushVelocity[1] = 0;
				}
			} else {
				pushVelocity[0] = 0;
				pushVelocity[1] = 0;
			}
			int pushProbe[] = new int[2];
			pushProbe[0] = pushVelocity[0];
			pushProbe[1] = pushVelocity[1];
			FixedMath2.scale(pushProbe, deltaTime);
			// The push for this interval is added to velocity times speed. The sum is split again
			// into speed and a unit direction, which is left as it is when the speed is zero.
			FixedMath2.scale(velocity, speed);
			FixedMath2.add(velocity, pushProbe);
			this.speed = FixedMath2.magnitude(velocity);
			if (this.speed != 0) {
				FixedMath2.divide(velocity, this.speed);
			}
		}
	}

	/** Advances the unit list up to its first collision and resolves it; returns the time left over. */
	static int advanceTime(Unit firstUnit, int deltaTime) {
		// In single-hit mode the search stops at the first contact at time 0.
		int a = findBestTarget(firstUnit, deltaTime, true, false);
		int remainingTime = deltaTime - a;
		int aux;
		Unit sAux;
		// No contact within the step. With a at Integer.MAX_VALUE, remainingTime + a equals
		// deltaTime, so every unit moves the full step and the negative remainder goes back to the
		// caller.
		if (remainingTime < 0) {
			for (sAux = firstUnit; sAux != null; sAux = sAux.nextInList) {
				sAux.move(remainingTime + a);
				sAux.needsUpdate = true;
			}
		} else {
			for (sAux = firstUnit; sAux != null; sAux = sAux.nextInList) {
				sAux.steer(a);
				sAux.move(a);
				sAux.needsUpdate = true;
			}
			// Otherwise every unit is advanced to the contact, and the same responses as in
			// resolveCollisions are applied for types 1, 2, 8/32/64, 16 and 1024.
			GameState.onCollide(collisionA, collisionB);
			aux = collisionB.typeCode;
			if (aux == 1) {
				bounceApart(collisionA, collisionB);
			} else if (aux == 2) {
				attachTo(collisionA, collisionB);
			} else if (aux == 8 || aux == 32 || aux == 64) {
				applyForce(collisionA, collisionB);
			} else if (aux == 16) {
				applyRepel(collisionA, collisionB);
			} else if (aux == 1024) {
				applyContact(collisionA, collisionB);
			}
		}
		return remainingTime;
	}

	/**
	 * Resolves a collision between two balls.
	 */
	private static void bounceApart(Unit first, Unit second) {
		// With physicsOn, both balls are first rewound along their velocities to exactly
		// spriteSize apart. This solves |gap - t·(vA - vB)|² = screenBuffer and keeps the change
		// only if it reduces the error.
		if (GameState.physicsOn) {
			int contactDistance = GameConfig.spriteSize;
			int minDistance = GameConfig.screenBuffer;
			int gap = FixedMath.hypot(second.x - first.x, second.y - first.y) - contactDistance;
			if ((gap < 0 ? -gap : gap) > 2) {
				long gapX = second.x - first.x;
				long gapY = second.y - first.y;
				long velAX = (long) first.velocity[0] * first.speed + 8192L >> 14;
				long velAY = (long) first.velocity[1] * first.speed + 8192L >> 14;
				long velBX = (long) second.velocity[0] * second.speed + 8192L >> 14;
				long velBY = (long) second.velocity[1] * second.speed + 8192L >> 14;
				long sumX = velAX - velBX;
				long sumY = velAY - velBY;
				long gapX2 = gapX * gapX + 8192L >> 14;
				long gapY2 = gapY * gapY + 8192L >> 14;
				long sumX2 = sumX * sumX + 8192L >> 14;
				long sumY2 = sumY * sumY + 8192L >> 14;
				long sum2 = sumX2 + sumY2;
				if (sum2 > 2L) {
					long root = FixedMath.sqrtLong((minDistance * sum2 + 8192L >> 14) - (gapX2 * sumY2 + 8192L >> 14)
							+ 2L * (((sumX * sumY + 8192L >> 14) * gapX + 8192L >> 14) * gapY + 8192L >> 14)
							- (sumX2 * gapY2 + 8192L >> 14));
					long proj = (gapY * sumY + 8192L >> 14) + (gapX * sumX + 8192L >> 14);
					long tPlus = (root + proj << 14 << 1) / sum2 + 1L >> 1;
					long tMinus = (root - proj << 14 << 1) / sum2 + 1L >> 1;
					if ((tMinus < 0L ? -tMinus : tMinus) >= (tPlus < 0L ? -tPlus : tPlus)) {
						tMinus = tPlus;
					}
					int firstX = first.x - (int) (velAX * tMinus + 8192L >> 14);
					int firstY = first.y - (int) (velAY * tMinus + 8192L >> 14);
					int secondX = second.x - (int) (velBX * tMinus + 8192L >> 14);
					int secondY = second.y - (int) (tMinus * velBY + 8192L >> 14);
					int newGap = FixedMath.hypot(secondX - firstX, secondY - firstY) - contactDistance;
					if ((newGap < 0 ? -newGap : newGap) < (gap < 0 ? -gap : gap)) {
						first.x = firstX;
						first.y = firstY;
						second.x = secondX;
						second.y = secondY;
					}
				}
			}
		}
		// Equal-mass exchange: transfer is the difference of the two velocities along the centre
		// line. The first ball gives that component to the second, so the total momentum is
		// unchanged.
		int exchange[] = new int[2];
		int normal[] = new int[2];
		FixedMath2.scale(first.velocity, first.speed);
		FixedMath2.scale(second.velocity, second.speed);
		int firstVelocity[] = first.velocity;
		int secondVelocity[] = second.velocity;
		normal[0] = second.x - first.x;
		normal[1] = second.y - first.y;
		FixedMath2.normalize(normal);
		int transfer = FixedMath2.dot(normal, firstVelocity) - FixedMath2.dot(normal, secondVelocity);
		exchange[0] = normal[0];
		exchange[1] = normal[1];
		FixedMath2.scale(exchange, transfer);
		FixedMath2.subtract(firstVelocity, exchange);
		FixedMath2.add(secondVelocity, exchange);
		if (GameState.physicsOn) {
			FixedMath2.scale(firstVelocity, GameConfig.hudWidth);
			FixedMath2.scale(secondVelocity, GameConfig.hudWidth);
		}
		// A pinned ball sends the other ball homing. chooseTarget replaces its velocity with twice
		// the vector to the pocket, so its new speed is twice that distance.
		if (first.pinned) {
			second.chooseTarget();
			first.pinned = false;
		} else if (second.pinned) {
			first.chooseTarget();
			second.pinned = false;
		} else if (first.slowed) {
			FixedMath2.scale(secondVelocity, GameConfig.hudScale);
		} else if (second.slowed) {
			FixedMath2.scale(firstVelocity, GameConfig.hudScale);
		}
		// Speeds are split from the vectors again and capped at speedFactor, except for homing
		// balls, which have a target set.
		first.speed = FixedMath2.magnitude(firstVelocity);
		if (first.speed != 0) {
			FixedMath2.divide(firstVelocity, first.speed);
		}
		if (first.speed > GameConfig.speedFactor
				&& first.target == null) {
			first.speed = GameConfig.speedFactor;
		}
		second.speed = FixedMath2.magnitude(secondVelocity);
		if (second.speed != 0) {
			FixedMath2.divide(secondVelocity, second.speed);
		}
		if (second.speed > GameConfig.speedFactor
				&& second.target == null) {
			second.speed = GameConfig.speedFactor;
		}
	}

	/** Calculates the time until the origin reaches the target point, or whether it is there already when deltaTime is 0. */
	private static int timeToPoint(int deltaTime, Unit origin, Unit target) {
		// worldSize is the squared capture radius. With deltaTime 0 the result is 0 for a ball
		// already inside it and Integer.MAX_VALUE otherwise.
		int squaredDistanceToPoint = 0, temp = 0, date = 0;
		int toPoint[] = new int[2];
		toPoint[0] = (target.x - origin.x);
		toPoint[1] = (target.y - origin.y);
		squaredDistanceToPoint = FixedMath2.vectorLengthSquared(toPoint);
		if (deltaTime == 0) {
			if (squaredDistanceToPoint < GameConfig.worldSize) {
				return 0;
			}
			return Integer.MAX_VALUE;
		}
		int direction[] = origin.displacement;
		int displacementSquareLength = FixedMath2
				.vectorLengthSquared(direction);
		int squareDistanceTarget = squaredDistanceToPoint;
		squareDistanceTarget = squareDistanceTarget
				- GameConfig.worldSize;
		// Cheap rejection: the squared distance less the squared radius is larger than the squared
		// step.
		if (squareDistanceTarget > displacementSquareLength) {
			return Integer.MAX_VALUE;
		}
		int orthonormal[] = new int[2];
		orthonormal[0] = direction[0];
		orthonormal[1] = direction[1];
		int normalizeDisplacement;
		normalizeDisplacement = FixedMath2
				.normalizeAngle(displacementSquareLength);
		if (normalizeDisplacement != 0)
			FixedMath2.divide(orthonormal, normalizeDisplacement);
		int dotDirToPoint = FixedMath2.dot(orthonormal, toPoint);
		// The point lies behind the direction of travel.
		if (dotDirToPoint <= 0) {
			return Integer.MAX_VALUE;
		}
		squaredDistanceToPoint = squaredDistanceToPoint
				- (int) ((long) dotDirToPoint * dotDirToPoint >> FixedMath2.FIXED_BITS);
		// The closest pass misses the capture radius.
		if (squaredDistanceToPoint > GameConfig.worldSize) {
			return Integer.MAX_VALUE;
		}
		temp = dotDirToPoint
				- FixedMath2
						.normalizeAngle(GameConfig.worldSize
								- (squaredDistanceToPoint));
		if (temp > normalizeDisplacement) {
			return Integer.MAX_VALUE;
		}
		// The entry distance over the step length, times deltaTime, gives the time; a negative
		// value is raised to 1.
		date = (int) (((long) temp << 28) / normalizeDisplacement >> FixedMath2.FIXED_BITS)
				* deltaTime >> FixedMath2.FIXED_BITS;
		if (date < 0)
			date = 1;
		return date;
	}

	/** Drops a ball into the given pocket. */
	private static void attachTo(Unit origin, Unit target) {
		// The ball leaves the table simulation: its push is cleared and it is marked dead. Its
		// speed moves into velX/velY for the drop animation in update(), and its own velocity is
		// zeroed.
		origin.pushVelocity[0] = 0;
		origin.pushVelocity[1] = 0;
		origin.attackTarget = target;
		origin.dead = true;
		origin.velX = (int) ((long) origin.speed * origin.velocity[0] + 8192L >> 14);
		origin.velY = (int) ((long) origin.speed * origin.velocity[1] + 8192L >> 14);
		origin.turnRate = 0;
		origin.attached = true;
		origin.speed = 0;
		origin.velocity[0] = 0;
		origin.velocity[1] = 0;
		// Unless muted, and unless side is 1, the first pocket used is recorded in
		// GameState.group, and the alert flag of the matching spawnList entry is raised.
		if (!GameState.muted) {
			if (GameState.side != 1) {
				if (GameState.group == null) {
					GameState.group = target;
				}
				for (int i = 0; i < GameState.spawnList.length; ++i) {
					if (GameState.spawnList[i] == target) {
						GameState.alertFlags[i] = 1;
						return;
					}
				}

			}
		}
	}

	/** Copies the state of every ball into its shadow copy. */
	static void syncCopies() {
		// Live values are written into the existing shadow vectors. For typeCode 1 this includes
		// motion state, timers and attackTarget.
		for (Unit u = Unit.firstTypeOne; u != null; u = u.nextInList) {
			Unit obj = u.twin;
			obj.state = u.state;
			obj.turnIndex = u.turnIndex;
			obj.screenX = u.screenX;
			obj.screenY = u.screenY;
			obj.tileSize = u.tileSize;
			obj.visible = u.visible;
			obj.state = u.state;
			obj.turnIndex = u.turnIndex;
			obj.tileSize = u.tileSize;
			obj.typeIndex = u.typeIndex;
			obj.group = u.group;
			obj.done = u.done;
			obj.locked = u.locked;
			obj.typeCode = u.typeCode;
			obj.x = u.x;
			obj.y = u.y;
			switch (obj.typeCode) {
				case 1:
					obj.speed = u.speed;
					obj.velocity[0] = u.velocity[0];
					obj.velocity[1] = u.velocity[1];
					obj.dead = u.dead;
					obj.timer = u.timer;
					obj.timeLimit = u.timeLimit;
					obj.friction = u.friction;
					obj.attackTarget = u.attackTarget;
					obj.displacement[0] = u.displacement[0];
					obj.displacement[1] = u.displacement[1];
					obj.pushVelocity[0] = u.pushVelocity[0];
					obj.pushVelocity[1] = u.pushVelocity[1];
					break;
			}
		}
	}

	/** Clears the candidate pool for a new collision search. */
	private static void resetSearch() {
		activeMask = -1;
		candidateCount = 0;
		resetCounter = -1;
	}

	/** Picks the pocket this ball homes in on and aims the ball at it. */
	private void chooseTarget() {
		int squaredDistanceBetween, distance2, aux1X, aux1Y;
		// The homing lasts 1500 time units with timeLimit at a third of it, and steer captures the
		// ball when the timer expires.
		timer = 1500;
		timeLimit = timer / 3;
		target = null;
		// In stage 5 the pocket comes from the side; otherwise the nearest pocket by hypot is
		// chosen.
		if (GameState.stage == 5) {
			target = GameState.side == 0 ? GameState.leftTarget
					: GameState.rightTarget;
		} else {
			distance2 = Integer.MAX_VALUE;
			for (Unit pocket = Unit.firstTypeTwo; pocket != null; pocket = pocket.nextInList) {
				aux1X = x - pocket.x;
				aux1Y = y - pocket.y;
				squaredDistanceBetween = FixedMath.hypot(aux1X, aux1Y);
				if ((squaredDistanceBetween < distance2)) {
					target = pocket;
					distance2 = squaredDistanceBetween;
				}
			}
		}
		aux1X = target.x - x;
		aux1Y = target.y - y;
		velocity[0] = aux1X << 1;
		velocity[1] = aux1Y << 1;
	}

	/** Calculates the time until the origin touches a side unit; 1 when already touching. */
	private static int timeToSide(int deltaTime, Unit origin, Unit target) {
		// Dead side units are ignored. Contact distance is offsetAmount + firstPerson, and an
		// existing overlap returns 1.
		if (target.dead) {
			return Integer.MAX_VALUE;
		}
		int aux1X = target.x - origin.x;
		int aux1Y = target.y - origin.y;
		int reach = GameConfig.offsetAmount + GameConfig.firstPerson;
		int sMax = (int) ((long) reach * reach + 8192L >> 14);
		if (FixedMath2.squaredNorm(aux1X, aux1Y) < sMax) {
			// Already in contact.
			return 1;
		}
		int tVelocity = origin.velocity[0];
		int sVelocity = origin.velocity[1];
		int stepLength = FixedMath.hypot(origin.displacement[0], origin.displacement[1]);
		// The projection of the offset on the unit direction must be ahead of the ball and within
		// step plus reach.
		int orientationCrossProduct = (int) ((long) tVelocity * aux1X + 8192L >> 14)
				+ (int) ((long) sVelocity * aux1Y + 8192L >> 14);
		if (orientationCrossProduct < 0 || stepLength == 0 || orientationCrossProduct > stepLength + reach) {
			return Integer.MAX_VALUE;
		}
		// The absolute lateral offset must not exceed reach.
		int tMax = (int) ((long) sVelocity * aux1X + 8192L >> 14) + (int) ((long) tVelocity * -aux1Y + 8192L >> 14);
		tMax = (tMax < 0) ? -tMax : tMax;
		if (tMax > reach)
			return Integer.MAX_VALUE;
		// Subtracts the half-chord, leaving the distance travelled before touching; the time is
		// its share of the step, times deltaTime.
		orientationCrossProduct -= FixedMath.sqrtInt(sMax - (int) ((long) tMax * tMax + 8192L >> 14));
		if (orientationCrossProduct > stepLength) {
			return Integer.MAX_VALUE;
		}
		int t = ((int) (((long) orientationCrossProduct << 14 << 1) / stepLength + 1L) >> 1) * deltaTime + 8192 >> 14;
		if (t < 0)
			t = 1;
		return t;
	}

	/** Reflects a ball off a straight cushion. */
	static void applyForce(Unit entity, Unit other) {
		// Only a moving ball is reflected off the cushion normal in targetPoint.
		if (entity.speed != 0) {
			int correction[] = new int[2];
			int normal[] = new int[2];
			FixedMath2.scale(entity.velocity, entity.speed);
			int entityVelocity[] = entity.velocity;
			correction[0] = other.velocity[0];
			correction[1] = other.velocity[1];
			normal[0] = other.targetPoint[0];
			normal[1] = other.targetPoint[1];
			int dot = FixedMath2.dot(entityVelocity, normal);
			// loss is the cosine of incidence, dot over speed, times hudGap. A head-on hit
			// therefore loses the most speed through keep = FIXED_ONE - loss.
			int loss = (int) ((long) (int) (((long) dot << 28) / entity.speed >> FixedMath2.FIXED_BITS)
					* GameConfig.hudGap >> FixedMath2.FIXED_BITS);
			int keep = FixedMath2.FIXED_ONE - loss;
			FixedMath2.scale(normal, -(dot << 1));
			FixedMath2.add(entityVelocity, normal);
			// friction removes that share of the reflected velocity and is then cleared, so it
			// acts on one cushion hit only.
			correction[0] = entityVelocity[0];
			correction[1] = entityVelocity[1];
			FixedMath2.negate(correction);
			FixedMath2.scale(correction, entity.friction);
			FixedMath2.add(entityVelocity, correction);
			entity.friction = 0;
			FixedMath2.scale(entityVelocity, keep);
			entity.speed = FixedMath2.magnitude(entityVelocity);
			if (entity.speed != 0) {
				FixedMath2.divide(entityVelocity, entity.speed);
			}
		}
	}

	/** Calculates the time until the origin touches a repel unit; 1 when already touching. */
	private static int timeToRepel(int deltaTime, Unit origin, Unit target) {
		// The same test as timeToSide against a repel unit: 1 for an overlap, a time within the
		// step for a contact on the path, otherwise Integer.MAX_VALUE.
		if (target.dead) {
			return Integer.MAX_VALUE;
		}
		int deltaPosition[] = new int[2];
		deltaPosition[0] = target.x - origin.x;
		deltaPosition[1] = target.y - origin.y;
		int safetyDistance = GameConfig.offsetAmount + GameConfig.firstPerson;
		int t = (int) ((long) safetyDistance * safetyDistance + 8192L >> 14);
		if (FixedMath2.squaredNorm(deltaPosition[0], deltaPosition[1]) < t) {
			// Already in contact.
			return 1;
		}
		int tVelocity = origin.velocity[0];
		int sVelocity = origin.velocity[1];
		int stepLength = FixedMath.hypot(origin.displacement[0], origin.displacement[1]);
		int orientationCrossProduct = (int) ((long) tVelocity * deltaPosition[0] + 8192L >> 14)
				+ (int) ((long) sVelocity * deltaPosition[1] + 8192L >> 14);
		if (orientationCrossProduct < 0 || stepLength == 0 || orientationCrossProduct > stepLength + safetyDistance) {
			return Integer.MAX_VALUE;
		}
		int lateral = (int) ((long) sVelocity * deltaPosition[0] + 8192L >> 14)
				+ (int) ((long) tVelocity * -deltaPosition[1] + 8192L >> 14);
		lateral = (lateral < 0) ? -lateral : lateral;
		if (lateral > safetyDistance)
			return Integer.MAX_VALUE;
		orientationCrossProduct -= FixedMath.sqrtInt(t - (int) ((long) lateral * lateral + 8192L >> 14));
		if (orientationCrossProduct > stepLength) {
			return Integer.MAX_VALUE;
		}
		int time = ((int) (((long) orientationCrossProduct << 14 << 1) / stepLength + 1L) >> 1) * deltaTime + 8192 >> 14;
		if (time < 0)
			time = 1;
		return time;
	}

	/**
	 * Reflects a ball off a round bumper.
	 */
	private static void applyRepel(Unit entity, Unit other) {
		if (entity.speed != 0) {
			// The ball is first set back to firstPerson from the bumper centre, then reflected
			// about the centre line with the same head-on loss as a cushion.
			separateUnits(entity, other, GameConfig.firstPerson);
			int iAux2[] = new int[2];
			iAux2[0] = (other.x - entity.x);
			iAux2[1] = (other.y - entity.y);
			FixedMath2.normalize(iAux2);
			FixedMath2.scale(entity.velocity, entity.speed);
			int aux1 = FixedMath2.dot(iAux2, entity.velocity);
			FixedMath2.scale(iAux2, -(aux1 << 1));
			FixedMath2.add(entity.velocity, iAux2);
			int temp = (int) ((long) (int) (((long) aux1 << 28) / entity.speed >> FixedMath2.FIXED_BITS)
					* GameConfig.hudGap >> FixedMath2.FIXED_BITS);
			temp = FixedMath2.FIXED_ONE - temp;
			FixedMath2.scale(entity.velocity, temp);
			entity.speed = FixedMath2.magnitude(entity.velocity);
			if (entity.speed != 0)
				FixedMath2.divide(entity.velocity, entity.speed);
		}
	}

	/** Determines whether the given ball overlaps another ball, side or repel unit. */
	static boolean canReachAny(Unit beta) {
		// The same as canReachTarget, but checked against the live ball list.
		Unit unit = Unit.firstTypeOne;
		while (unit != null) {
			if (unit != beta && !unit.dead) {
				if (timeToContact(0, beta, unit) == 0) {
					return true;
				}
			}
			unit = unit.nextInList;
		}
		Unit i;
		for (i = Unit.firstTypeTwo; i != null; i = i.nextInList) {
			if (i != beta) {
				timeToPoint(0, beta, i);
			}
		}
		for (i = Unit.firstTypeOneKilo; i != null; i = i.nextInList) {
			if (i != beta && timeToSide(0, beta, i) == 1) {
				return true;
			}
		}
		for (i = Unit.firstTypeEightKilo; i != null; i = i.nextInList) {
			if (i != beta && timeToRepel(0, beta, i) == 1) {
				return true;
			}
		}
		return false;
	}

	/** Calculates the time until two balls touch, or whether they touch already when deltaTime is 0. */
	static int timeToContact(int deltaTime, Unit first, Unit second) {
		// screenBuffer is the squared contact distance between ball centres. With deltaTime 0 the
		// result is 0 for overlap and Integer.MAX_VALUE otherwise.
		int toOther[] = new int[2];
		toOther[0] = second.x - first.x;
		toOther[1] = second.y - first.y;
		int squaredDistance = FixedMath2.vectorLengthSquared(toOther);
		if (deltaTime == 0) {
			if (squaredDistance < GameConfig.screenBuffer) {
				return 0;
			}
		} else {
			// Works in the first ball's frame: the relative step must move toward the other ball
			// for a contact to be possible.
			int relative[] = new int[2];
			relative[0] = first.displacement[0];
			relative[1] = first.displacement[1];
			FixedMath2.subtract(relative, second.displacement);
			int relativeSquared = FixedMath2.vectorLengthSquared(relative);
			if (FixedMath2.dot(relative, toOther) > 0) {
				int direction[] = new int[2];
				direction[0] = relative[0];
				direction[1] = relative[1];
				int stepLength = FixedMath2.normalizeAngle(relativeSquared);
				if (stepLength != 0) {
					FixedMath2.divide(direction, stepLength);
					int along = FixedMath2.dot(direction, toOther);
					if (along > 0) {
						// perpendicular is the squared distance at the closest pass; contact needs
						// it within screenBuffer.
						int perpendicular = squaredDistance - (int) ((long) along * along >> FixedMath2.FIXED_BITS);
						if (perpendicular <= GameConfig.screenBuffer) {
							// travel is the relative distance before touching. Its share of the
							// step, times deltaTime, is the result, and a negative value from
							// overlap becomes 1.
							int travel = along - FixedMath2.normalizeAngle(GameConfig.screenBuffer - perpendicular);
							if (travel <= stepLength) {
								int t = (int) (((long) travel << 28) / stepLength >> FixedMath2.FIXED_BITS)
										* deltaTime >> FixedMath2.FIXED_BITS;
								if (t < 0)
									t = 1;
								return t;
							}
						}
					}
				}
			}
		}
		return Integer.MAX_VALUE;
	}

	/** Releases unit resources when it is removed from the level. */
	final void release() {
		// Releasing recurses down the list, so every unit after this one in its list is released
		// as well, and so are its shadow and its pocket, which takes the pocket's list with it.
		if (nextInList != null) {
			nextInList.release();
			nextInList = null;
		}
		if (this.twin != null) {
			this.twin.release();
			this.twin = null;
		}
		owner = null;
		this.velocity = null;
		this.displacement = null;
		this.pushVelocity = null;
		if (this.attackTarget != null) {
			this.attackTarget.release();
			this.attackTarget = null;
		}
		boundsA = null;
		boundsB = null;
		targetPoint = null;
		this.motion = null;
	}

	/**
	 * Updates animation state, the fall of pocketed balls, the cursor and the cue, and the cached screen position.
	 */
	public final void update() {
		if (typeCode == 1) {
			fall: {
				// A timed player ball shows state 28 while its timer lies between timeLimit and
				// twice timeLimit, and state 27 otherwise.
				if (timer > 0 && this == GameState.player) {
					if (turnIndex == 1)
						turnIndex = 2;
					if (timer <= (timeLimit << 1) && timer > timeLimit)
						state = 28;
					else
						state = 27;
					if (GameState.levelId == 550 && GameState.slotMap[GameState.side] == -1 && !dead
							&& !GameState.hero.dead && GameState.stage == 0) {
						int toHero[] = {x - GameState.hero.x, y - GameState.hero.y};
					}
				} else if (dead) {
					if (!done && !flagOpen) {
						if (GameState.pinnedByUser) {
							done = true;
						} else {
							// step is the frame time, capped at 120, in 14-bit fixed point per
							// 1000. For example, a baseSpeed of 50 gives 819200 / 1000 = 819.
							int step = (Math.min(FixedMath.baseSpeed, 120) << 14) / 1000;
							int relX = x - attackTarget.x;
							int relY = y - attackTarget.y;
							int dist = FixedMath.hypot(relX, relY);
							int rimRadius = GameConfig.lobbySize - GameConfig.firstPerson;
							// dirX and dirY form the unit direction from the pocket toward the
							// table centre, used for the roll-in pull and the rim tests.
							int toCenterX = Table.centerX - attackTarget.x;
							int toCenterY = Table.centerY - attackTarget.y;
							int centerDist = FixedMath.hypot(toCenterX, toCenterY);
							int dirX = (int) (((long) toCenterX << 14 << 1) / centerDist + 1L) >> 1;
							int dirY = (int) (((long) toCenterY << 14 << 1) / centerDist + 1L) >> 1;
							boolean sidePocket = attackTarget == GameState.spawnList[2]
									|| attackTarget == GameState.spawnList[3];
							// Both components are replaced by sqrtInt(32768) / 2 with their signs
							// kept.
							if (!sidePocket) {
								// Corner pockets open diagonally.
								dirX = FixedMath.sqrtInt(32768) / 2 * (dirX < 0 ? -1 : 1);
								dirY = (dirY < 0 ? -1 : 1) * (FixedMath.sqrtInt(32768) / 2);
							}
							// While angle is negative and the ball is outside the rim, it is
							// pulled toward the pocket in proportion to how far it lies inside
							// lobbySize.
							if (angle < 0 && dist > rimRadius) {
								int unitX = (int) (((long) relX << 14 << 1) / dist + 1L) >> 1;
								int unitY = (int) (((long) relY << 14 << 1) / dist + 1L) >> 1;
								int overlap = GameConfig.lobbySize - dist;
								int depthIn = overlap <= 0 ? 0 : overlap;
								int pull = -((int) (((long) (int) ((long) getFirstBitmap * depthIn + 8192L >> 14) << 14 << 1)
										/ GameConfig.firstPerson + 1L) >> 1);
								velX += (int) ((long) (int) ((long) unitX * pull + 8192L >> 14) * step + 8192L >> 14);
								velY = (int) ((long) (int) ((long) unitY * pull + 8192L >> 14) * step + 8192L >> 14) + velY;
							} else {
								// A ball that is not attached and has rolled beyond lobbySize plus
								// four firstPerson finishes its drop.
								if (!attached && dist > GameConfig.lobbySize + GameConfig.firstPerson * 4) {
									done = true;
									break fall;
								}
								if (attached) {
									turnRate += (int) ((long) getFirstBitmap * step + 8192L >> 14);
								}
							}
							// Sub-steps run until step is used up. Each one ends at the next
							// event: crossing the rim, found from the roots of |rel + t·vel|² =
							// rimRadius², or angle reaching alpha.
							int rimSquared = (int) ((long) rimRadius * rimRadius + 8192L >> 14);
							int stepTime;
							for (int elapsed = 0; elapsed < step; elapsed += stepTime) {
								boolean bounce = false;
								boolean landed;
								if (attached) {
									long speedSquared = ((long) velY * velY + 8192L >> 14)
											+ ((long) velX * velX + 8192L >> 14);
									long relDotVel = ((long) relY * velY + 8192L >> 14)
											+ ((long) relX * velX + 8192L >> 14);
									long discriminant = (relDotVel * relDotVel + 8192L >> 14)
											- ((((long) relX * relX + 8192L >> 14) + ((long) relY * relY + 8192L >> 14)
													- rimSquared) * speedSquared + 8192L >> 14);
									if (discriminant >= 0L && speedSquared != 0L) {
										int firstHit = (int) ((-relDotVel - FixedMath.sqrtLong(discriminant) << 14 << 1)
												/ speedSquared + 1L >> 1);
										stepTime = (int) ((-relDotVel + FixedMath.sqrtLong(discriminant) << 14 << 1)
												/ speedSquared + 1L >> 1);
										if (firstHit > 0 && firstHit <= step - elapsed) {
											if (stepTime >= firstHit || stepTime <= 0) {
												stepTime = firstHit;
											}
											bounce = true;
										} else if (stepTime > 0 && stepTime <= step - elapsed) {
											bounce = true;
										} else {
											stepTime = step - elapsed;
											bounce = false;
										}
									} else {
										stepTime = step - elapsed;
										bounce = false;
									}
									// bottomTime is when angle reaches alpha at the current
									// turnRate. If it falls within the sub-step, the sub-step ends
									// there as a landing.
									if (turnRate > 0) {
										int bottomTime = (int) (((long) (alpha - angle) << 14 << 1) / turnRate + 1L) >> 1;
										if (bottomTime < stepTime && bottomTime > 0) {
											bounce = false;
											landed = true;
											stepTime = bottomTime;
										} else if (bottomTime == stepTime) {
											landed = true;
										} else {
											if (bottomTime == 0) {
												attached = false;
												turnRate = 0;
												angle = alpha;
											}
											landed = false;
										}
									} else {
										landed = false;
									}
								} else {
									stepTime = step - elapsed;
									landed = false;
								}
								relX += (int) ((long) stepTime * velX + 8192L >> 14);
								relY += (int) ((long) stepTime * velY + 8192L >> 14);
								int relDist = FixedMath.hypot(relX, relY);
								int rollX = -(int) ((long) stepTime * velX + 8192L >> 14);
								int rollY = (int) ((long) stepTime * velY + 8192L >> 14);
								int rollLength = FixedMath.hypot(rollX, rollY);
								if (rollLength > 0) {
									int inverse = (int) (536870912L / rollLength + 1L) >> 1;
									Quaternion turn = Quaternion.fromVectorAngle((int) ((long) rollX * inverse + 8192L >> 14),
											(int) ((long) inverse * rollY + 8192L >> 14), 0,
											-((int) (((long) rollLength << 14 << 1) / 875007L + 1L) >> 1));
									turn.normalize();
									motion.multiplyBy(turn);
								}
								// A free ball accelerates along dir. Outside the rim it bounces
								// when it moves back against dir, and has its sideways velocity
								// mirrored when it strays beyond the rim laterally.
								if (!attached) {
									velX += (int) ((long) stepTime
											* (int) ((long) dirX * (int) ((long) getFirstBitmap * fadeColor + 8192L >> 14) + 8192L >> 14)
											+ 8192L >> 14);
									velY += (int) ((long) stepTime
											* (int) ((long) dirY * (int) ((long) getFirstBitmap * fadeColor + 8192L >> 14) + 8192L >> 14)
											+ 8192L >> 14);
									if (relDist > rimRadius) {
										if ((int) ((long) velX * dirX + 8192L >> 14)
												+ (int) ((long) velY * dirY + 8192L >> 14) < 0) {
											bounce = true;
										} else {
											int lateral = (int) ((long) dirX * relY + 8192L >> 14)
													- (int) ((long) dirY * relX + 8192L >> 14);
											if (lateral < 0) {
												lateral = -lateral;
											}
											if (lateral > rimRadius) {
												int across = -(int) ((long) dirX * velY + 8192L >> 14)
														+ (int) ((long) dirY * velX + 8192L >> 14);
												velX -= (int) ((long) across * dirY + 8192L >> 14) * 2;
												velY = (int) ((long) across * dirX + 8192L >> 14) * 2 + velY;
											}
										}
									}
								} else {
									// An attached ball outside the rim is pulled back, through
									// velocity, to a clamped position. Side pockets clamp radially
									// or laterally with slack; other pockets clamp radially or to
									// boundLimit sideways.
									if (relDist > rimRadius) {
										boolean clamped = false;
										int newX;
										if (angle < 0) {
											int outward = (int) ((long) relX * dirX + 8192L >> 14)
													+ (int) ((long) relY * dirY + 8192L >> 14);
											int newY;
											if (sidePocket) {
												if (outward < 0) {
													newX = (int) (((long) (int) ((long) relX * rimRadius + 8192L >> 14) << 14 << 1)
															/ relDist + 1L) >> 1;
													newY = (int) (((long) (int) ((long) relY * rimRadius + 8192L >> 14) << 14 << 1)
															/ relDist + 1L) >> 1;
													velX += (int) (((long) (newX - relX) << 14 << 1) / step + 1L) >> 1;
													velY += (int) (((long) (newY - relY) << 14 << 1) / step + 1L) >> 1;
												} else {
													int lateral = (int) ((long) relX * dirY + 8192L >> 14)
															- (int) ((long) relY * dirX + 8192L >> 14);
													int slack = outward
															+ (int) ((long) (FixedMath.sqrtInt(32768) - 32768) * GameConfig.firstPerson + 8192L >> 14);
													if (lateral > rimRadius + slack) {
														newY = (int) ((long) -dirX * (rimRadius + slack) + 8192L >> 14);
														velY += (int) (((long) (newY - relY) << 14 << 1) / step + 1L) >> 1;
														clamped = true;
													} else if (lateral < -rimRadius - slack) {
														newY = (int) ((long) -dirX * (-rimRadius - slack) + 8192L >> 14);
														velY += (int) (((long) (newY - relY) << 14 << 1) / step + 1L) >> 1;
														clamped = true;
													} else {
														newY = relY;
													}
													newX = relX;
												}
											} else if (outward < 0) {
												newX = (int) (((long) (int) ((long) relX * rimRadius + 8192L >> 14) << 14 << 1)
														/ relDist + 1L) >> 1;
												newY = (int) (((long) (int) ((long) relY * rimRadius + 8192L >> 14) << 14 << 1)
														/ relDist + 1L) >> 1;
												velX += (int) (((long) (newX - relX) << 14 << 1) / step + 1L) >> 1;
												velY += (int) (((long) (newY - relY) << 14 << 1) / step + 1L) >> 1;
											} else {
												int lateral = (int) ((long) relX * dirY + 8192L >> 14)
														- (int) ((long) relY * dirX + 8192L >> 14);
												if (lateral > boundLimit) {
													int excess = lateral - boundLimit;
													newX = relX - (int) ((long) excess * dirY + 8192L >> 14);
													newY = (int) ((long) excess * dirX + 8192L >> 14) + relY;
													velX += (int) (((long) (newX - relX) << 14 << 1) / step + 1L) >> 1;
													velY += (int) (((long) (newY - relY) << 14 << 1) / step + 1L) >> 1;
												} else if (lateral < -boundLimit) {
													int excess = -(lateral + boundLimit);
													newX = (int) ((long) excess * dirY + 8192L >> 14) + relX;
													newY = relY - (int) ((long) excess * dirX + 8192L >> 14);
													velX += (int) (((long) (newX - relX) << 14 << 1) / step + 1L) >> 1;
													velY += (int) (((long) (newY - relY) << 14 << 1) / step + 1L) >> 1;
												} else {
													newY = relY;
													newX = relX;
												}
											}
											// Unless clamped, turnRate grows by getFirstBitmap per
											// unit time, but not past the rate that would sink
											// angle below the pocket floor at this depth.
											if (!clamped) {
												int depthIn = GameConfig.lobbySize - relDist;
												int floor = GameConfig.halfScreen - (int) ((long) depthIn * depthIn + 8192L >> 14);
												if (floor <= 0) {
													floor = 0;
												}
												int maxRate = (int) (((long) (-FixedMath.sqrtInt(floor) - angle) << 14 << 1)
														/ stepTime + 1L) >> 1;
												int rate;
												if (maxRate < 0) {
													rate = 0;
												} else {
													rate = turnRate + (int) ((long) getFirstBitmap * stepTime + 8192L >> 14);
													if (rate >= maxRate) {
														rate = maxRate;
													}
												}
												turnRate = rate;
											}
											relY = newY;
										} else {
											newX = relX;
										}
										relX = newX;
										bounce = true;
									}
									angle += (int) ((long) stepTime * turnRate + 8192L >> 14);
								}
								// A bounce reflects the outward radial velocity and scales it by
								// heightOffset; inward motion is left unchanged.
								if (bounce) {
									int inverse = (int) (536870912L / relDist + 1L) >> 1;
									int normalX = (int) ((long) relX * inverse + 8192L >> 14);
									int normalY = (int) ((long) relY * inverse + 8192L >> 14);
									int approach = (int) ((long) velX * normalX + 8192L >> 14)
											+ (int) ((long) velY * normalY + 8192L >> 14);
									if (approach > 0) {
										int reflectedX = velX - (int) ((long) approach * normalX + 8192L >> 14) * 2;
										velX = (int) ((long) heightOffset * reflectedX + 8192L >> 14);
										int reflectedY = velY - (int) ((long) approach * normalY + 8192L >> 14) * 2;
										velY = (int) ((long) heightOffset * reflectedY + 8192L >> 14);
									}
								}
								// Landing turns turnRate into a sideways kick along dir and a
								// reversed, damped rate. Once the rebound falls below optionMax,
								// the ball rests at alpha and detaches.
								if (landed) {
									int bounceRate = (int) ((long) optionCount * turnRate + 8192L >> 14);
									int kick = (int) ((long) fadeColor * bounceRate + 8192L >> 14);
									velX += (int) ((long) kick * dirX + 8192L >> 14);
									velY = (int) ((long) kick * dirY + 8192L >> 14) + velY;
									turnRate = -(int) ((long) optionCount * turnRate + 8192L >> 14);
									int rebound = turnRate;
									if (rebound < 0) {
										rebound = -rebound;
									}
									if (rebound < optionMax) {
										turnRate = 0;
										angle = alpha;
										attached = false;
									}
								}
							}
							// The drop works in pocket-relative coordinates, and the world
							// position is rebuilt from them once per update.
							x = attackTarget.x + relX;
							y = attackTarget.y + relY;
						}
					}
				} else if (speed == 0 && pushVelocity[0] == 0 && pushVelocity[1] == 0) {
					// A ball that comes to rest with state 0 takes state 5, or one of 5 to 8 at
					// random when typeIndex is above 8. The player ball is forced back to 5.
					if (state == 0)
						state = (typeIndex > 8) ? ((FixedMath2.randomInt() & 3) + 5) : 5;
					else if (this == GameState.player && state != 5)
						state = 5;
				} else if (state != 0) {
					state = 0;
				}
			}
			// Every drawn unit uses this mapping: x is scaled with two rounded shifts and offset
			// by originX, and y is negated and lowered by 5.
			screenX = ((int) (x * 7373L + 8192L >> 14) + 8192 >> 14) + GameState.originX;
			screenY = -((int) (y * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
		} else if (typeIndex == 27) {
			screenX = ((int) (x * 7373L + 8192L >> 14) + 8192 >> 14) + GameState.originX;
			screenY = -((int) (y * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
		} else if (typeIndex == 28) {
			// Counts delay down by the frame time, stopping at 0.
			if (delay > FixedMath.baseSpeed)
				delay -= FixedMath.baseSpeed;
			else
				delay = 0;
			screenX = ((int) (x * 7373L + 8192L >> 14) + 8192 >> 14) + GameState.originX;
			screenY = -((int) (y * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
		} else if (typeIndex == 25) {
			screenX = ((int) (x * 7373L + 8192L >> 14) + 8192 >> 14) + GameState.originX;
			screenY = -((int) (y * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
		} else if (typeIndex == 66) {
			// State 0 places the cursor on the pointer and moves to state 1. In state 1, until
			// snapped, the pointer eases by a third of the screen gap each update.
			switch (state) {
				case 0:
					screenX = ((int) (GameState.pointer.x * 7373L + 8192L >> 14) + 8192 >> 14) + GameState.originX;
					screenY = -((int) (GameState.pointer.y * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
					state = 1;
					break;
				case 1:
					if (!GameState.cursorSnapped) {
						int dx = (((int) (GameState.pointer.x * 7373L + 8192L >> 14) + 8192 >> 14)
								+ GameState.originX - screenX) / 3;
						int dy = (-((int) (7373L * GameState.pointer.y + 8192L >> 14) + 8192 >> 14) - 82 + 77
								- screenY) / 3;
						GameState.pointer.setPosition(
								(int) (36408L * (GameState.pointer.screenX + dx - GameState.originX << 14) + 8192L >> 14),
								-(int) ((GameState.pointer.screenY + dy - 77 + 82 << 14) * 36408L + 8192L >> 14));
						if (GameState.pointer != null) {
							// Once the easing gap is zero, the pointer moves toward boundsA by at
							// most mapLimit times the frame time, and snaps there when within
							// reach.
							if (dx == 0 && dy == 0) {
								int toX = GameState.pointer.boundsA[0] - GameState.pointer.x;
								int toY = GameState.pointer.boundsA[1] - GameState.pointer.y;
								int distance = FixedMath.hypot(toX, toY);
								int maxStep = GameConfig.mapLimit * FixedMath.baseSpeed;
								if (distance <= maxStep) {
									GameState.pointer.setPosition(
											GameState.pointer.boundsA[0],
											GameState.pointer.boundsA[1]);
									GameState.cursorSnapped = true;
								} else {
									int ratio = (int) (((long) maxStep << 14 << 1) / distance + 1L) >> 1;
									GameState.pointer.translate(
											(int) ((long) toX * ratio + 8192L >> 14),
											(int) ((long) ratio * toY + 8192L >> 14));
								}
							}
							screenX = ((int) (GameState.pointer.x * 7373L + 8192L >> 14) + 8192 >> 14) + GameState.originX;
							screenY = -((int) (GameState.pointer.y * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
						}
						break;
					}
					screenX = ((int) (GameState.pointer.x * 7373L + 8192L >> 14) + 8192 >> 14) + GameState.originX;
					screenY = -((int) (GameState.pointer.y * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
					break;
				default:
					break;
			}
		} else if (typeCode == 512) {
			switch (state) {
				case 3:
					// Each update adds 49152 to the gauge offset.
					GameState.screenOffset = GameState.screenOffset + 49152;
					break;
				case 5:
					GameState.screenOffset = GameState.levelWidth * 20 + GameConfig.menuSize;
					break;
				case 8:
					// State 8 draws the offset in down to firstPerson, then switches to 9.
					if ((GameState.screenOffset -= FixedMath.baseSpeed * GameConfig.gaugeSpeed / 1000) < GameConfig.firstPerson) {
						GameState.screenOffset = GameConfig.firstPerson;
						state = 9;
					}
					break;
				case 9: {
					// State 9 grows the offset until it reaches 24576/16384, one and a half, of
					// the full offset. It is then held there while timer counts down to state 4.
					int offset = GameState.screenOffset += FixedMath.baseSpeed * GameConfig.gaugeSpeed / 1000;
					int fullOffset = GameState.levelWidth * 20 + GameConfig.menuSize;
					if (offset >= (int) (fullOffset * 24576L + 8192L >> 14)) {
						timer -= FixedMath.baseSpeed;
						GameState.screenOffset = (int) ((GameState.levelWidth * 20 + GameConfig.menuSize) * 24576L + 8192L >> 14);
						if (timer <= 0) {
							state = 4;
						}
					}
					break;
				}
				// The ammo step is taken once, because state 11 does not come back here.
				case 10:
					GameState.ammo -= GameState.ammoStep;
					state = 11;
					break;
				default:
					break;
			}
			// Outside states 10 and 11, the unit is drawn screenOffset behind the player along
			// (sin a, sin(HALF_PI - a)) for angleInput a.
			if (state != 10 && state != 11) {
				int sine = FixedMath.sin(GameState.angleInput);
				int cA[] = FixedMath2.makeVector(sine, FixedMath.sin(FixedMath.HALF_PI
						- GameState.angleInput));
				FixedMath2.normalize(cA);
				FixedMath2.scale(cA, -GameState.screenOffset);
				screenX = ((int) (7373L * (GameState.player.x + cA[0]) + 8192L >> 14) + 8192 >> 14) + GameState.originX;
				screenY = -((int) ((cA[1] + GameState.player.y) * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
			}
		}
	}

	/** Updates the position. */
	final void setPosition(int ix, int iy) {
		x = ix;
		y = iy;
	}

	/** Moves the position by the given offset. */
	final void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

}
