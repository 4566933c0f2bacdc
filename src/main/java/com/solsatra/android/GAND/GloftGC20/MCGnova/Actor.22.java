/*
 * Runs one game actor that pursues the shared player; processEvent dispatches on an event code and
 * move integrates motion each frame. Code -1/-2 sets up a freshly spawned actor, code 0 is the
 * per-frame update of a state machine keyed by action and by the behaviour type in stats[6], and
 * code 2 runs when an action is entered, setting its animation and velocity. Codes 3, 7, 8, 11 and
 * the damage codes answer queries or apply hits. children[0] is a projectile slot that this actor
 * advances itself through move, and move keeps the 8.8 fixed-point posX/posY in step with the
 * integer posX2/posY2 that the rest of the code reads.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Actor implements Drawable2, Updatable
{
	/**
	 * Shared by every actor as the default target and as the party that receives commands 1003 and
	 * 1025.
	 */
	static Actor player;
	private static Actor currentTarget;
	private static boolean alertA;
	/**
	 * Amount removed from hit points by the damage events 1002, 1017 and 1027.
	 */
	private static int damage;
	private static int level = 7;
	private static int globalCounter = 0;
	private static int[] scratchRect2 = new int[4];
	private static int SCREEN_FULL = 768;
	private static int baseRange = 2048;
	private static boolean endRequested;
	private static boolean dimmed;
	private static boolean flagAlarm;
	private static int pulseScale;
	/**
	 * Alternate target, used only when this actor has flag2 0x200 and the anchor has neither flag
	 * 0x20 nor 0x400.
	 */
	private static Actor anchor;
	/**
	 * 8.8 fixed-point position; posX2/posY2 hold the same position in whole pixels (posX >> 8).
	 */
	private int posX;
	private int posY;
	Actor partner;
	SpriteAnim sprite;
	int prevX;
	int prevY;
	int[] stats2;
	int[] bounds;
	int flags2;
	int action;
	public int stateTimer;
	int posX2;
	int posY2;
	int nextState;
	int index;
	int velY;
	int velX;
	int velY2;
	int flags3;
	private int offsetX;
	int kind;
	private int offsetY;
	/**
	 * stats[6] selects the behaviour (1 to 4, anything else walks the ground), stats[7] and
	 * stats[8] offset by stats[1] bound the patrol range in x, and stats[9] is the hit points
	 * given on spawn.
	 */
	int[] stats = null;
	Actor[] children = null;

	/**
	 * Returns false only for event 8, and for event 7 while the action is between 1001 and 1007;
	 * every other path returns true.
	 */
	private boolean processEvent(int eventType, int param2)
	{
		boolean allowed = true;
		switch (eventType)
		{
			case -2:
			case -1:
				addFlag(32768);
				// Type 3 gets flag 2 and snaps to the ceiling, every other type snaps to the
				// floor.
				if (stats[6] == 3)
				{
					addFlag(2);
					dropToCeiling();
				}
				else
				{
					dropToFloor();
				}
				setHp(stats[9]);
				setAction(1);
				nextState = 202;
				break;
			case 0:
				// While the player's flags2 is 0x70000, a type-1 actor outside action 1007 only
				// settles to the floor once its animation ends and skips the rest of the update.
				if (player.flags2 == 0x70000 && action != 1007 && stats[6] == 1)
				{
					if (!hasFlag(4194304) && sprite.isFinished())
					{
						setTimer(0);
						dropToFloor();
					}
					break;
				}
				Actor target = player;
				boolean gotTarget = (anchor != null
						&& !anchor.hasFlag(0x20) && !anchor.hasFlag(0x400));
				if (hasFlag2(0x200) && gotTarget)
				{
					target = anchor;
				}

				if (children[0] != null
						&& !children[0].hasFlag(0x1000))
				{
					// The projectile is advanced here rather than on its own: timer, move, then
					// bounds, so the hit tests below see its new box.
					children[0].stateTimer += 1;
					children[0].move();
					children[0].computeBounds();
					// Stops and resets the projectile once its impact sequence 21 has finished, or
					// once it is more than a screen height below the player.
					if (((children[0].sprite.sequenceId == 21) && children[0].sprite
							.isFinished())
							|| (children[0].posY2 > player.posY2
									+ Drawable2.screenHeight))
					{
						children[0].halt();
						children[0].resetAnimation();
					}

					boolean trapped = false;
					// After 6 frames, a projectile that is falling and reports a column offset of
					// 20 or more is lifted 100 px and dropped onto the floor, which counts as a
					// terrain hit.
					if (children[0].stateTimer > 6
							&& children[0].velY2 > 0
							&& getColumnOffset(children[0].getCenterX(),
									children[0].getCenterY()) >= 20)
					{
						children[0].setAnchorY(children[0].posY2 - 100);
						children[0].dropToFloor();
						trapped = true;
					}

					boolean hitPlayer = intersects(children[0].bounds,
							player.bounds);
					boolean hitAnchor = (gotTarget && intersects(
							children[0].bounds, anchor.bounds));
					if (hitPlayer || trapped || hitAnchor)
					{
						// The sequence check makes the impact setup run only once, even if the
						// projectile keeps overlapping over several frames.
						if (children[0].sprite.sequenceId != 21)
						{
							children[0].halt();
							children[0].centerOnBox(false);
							children[0].setAnchorY(children[0].bounds[3]);
							children[0].changeAction(21, 1);
						}
						if (hitAnchor)
						{
							anchor.runCommand(1003, 160, 0, 0,
									this);
						}
						if (hitPlayer)
						{
							player.runCommand(1003, 160, 0, 0,
									this);
						}
					}
				}
				// Action 116 only waits until the projectile slot is empty or flagged 0x1000, then
				// resets.
				if (action == 116)
				{
					if (children[0] == null
							|| children[0].hasFlag(0x1000))
					{
						resetAnimation();
					}
					break;
				}
				setFacing(0, 1);
				// Ground types walk along the terrain, and while falling (velY > 0) they skip the
				// AI for this frame.
				if (stats[6] != 1 && stats[6] != 3 && stats[6] != 4)
				{
					moveAlongGround();
					if (velY > 0 && stats[6] != 1)
					{
						break;
					}
				}
				// Ground types count as level with the player within 60 px vertically; type 3
				// hangs from the ceiling, so the player must be 20 px to one screen height below
				// it, e.g. posY2 100 with the player at 150 passes.
				boolean sameColumn = (Math.abs(posY2
						- player.posY2) <= 60);
				if (stats[6] == 3)
				{
					sameColumn = inRange(player.posY2 - posY2, 20,
							Drawable2.screenHeight);
				}
				switch (action)
				{
					case 1:
					{
						// True when at least one of the player's horizontal edges lies inside the
						// patrol range.
						boolean notOutsideX = !(isOutsideRange(player.bounds[0]) && isOutsideRange(player.bounds[2]));
						if ((stats[6] == 2 || stats[6] == 3 ? notOutsideX
								| (distanceTo(player) < 80) : notOutsideX)
								&& sameColumn)
						{
							setAction(110);
						}
						break;
					}
					case 106:
						// Action 106 waits 15 frames before it re-evaluates.
						if (stateTimer < 15)
						{
							break;
						}
						if ((distanceTo(target) <= 20)
								|| (isOutsideRange(target.bounds[0]) && isOutsideRange(target.bounds[2])))
						{
							// Types 2 and 3 fire (1000) once the player is within 160 px; the
							// others turn, restart the wait and strike (109) at under 20 px when
							// level.
							if (stats[6] == 2
									|| stats[6] == 3)
							{
								if (stateTimer > 15
										&& distanceTo(player) < 160)
								{
									setAction(1000);
								}
							}
							else
							{
								followTarget(target);
								stateTimer = 0;
								if (distanceTo(target) < 20
										&& sameColumn)
								{
									setAction(109);
								}
							}
						}
						else
						{
							setAction(110);
						}
						break;
					case 109:
						// scaleBounds fills the shared static scratchRect2, so its result is only
						// valid until the next call.
						if (intersects(scaleBounds(scratchRect2, 0),
								player.bounds))
						{
							player.runCommand(1003, 160, 0, 0,
									this);
						}
						break;
					case 110:
						// At a patrol limit the actor turns toward the player; ground types are
						// clamped back into range and go to 106.
						if (atPatrolLimit())
						{
							followTarget(player);
							if (stats[6] != 4
									&& stats[6] != 1)
							{
								clampX();
								setAction(106);
								break;
							}
						}
						// Each type has its own trigger: type 1 pounces (1001) under 80 px, type 2
						// fires under 80, type 3 fires under 160 while its position is on camera,
						// and type 4 dashes (1008) under 120 on screen or turns (1010) at a limit.
						if (stats[6] == 1)
						{
							if (distanceTo(player) < 80)
							{
								setAction(1001);
							}
						}
						else if (stats[6] == 2)
						{
							if (distanceTo(player) < 80)
							{
								setAction(1000);
							}
						}
						else if (stats[6] == 3)
						{
							if (distanceTo(target) < 160
									&& containsPoint(
											posX2, posY2,
											GameWorld.camera.bounds))
							{
								setAction(1000);
							}
						}
						else if (stats[6] == 4)
						{
							if (distanceTo(player) < 120 && isInsideScreen(bounds))
							{
								setAction(1008);
							}
							else if (atPatrolLimit())
							{
								setAction(1010);
							}
						}
						else if (intersects(bounds, player.bounds))
						{
							setAction(109);
						}
						else
						{
							// Ground walkers move at 0x100 on cells whose type is above 0 and four
							// times faster (0x400) elsewhere.
							if (currentCellType() > 0)
							{
								moveBy2(0x100, 0);
							}
							else
							{
								moveBy2(0x400, 0);
							}
							if (!sameColumn)
							{
								setAction(1);
								break;
							}
							if (!player.isFacing(this))
							{
								setAction(106);
							}
						}
						break;
					case 115:
						if (stateTimer == 4)
						{
							spawn(13, true);
						}
						break;
					case 119:
						if (canTurnAhead())
						{
							setAction(1);
						}
						break;
					case 120:
						if (canTurnAhead())
						{
							setAction(1);
						}
						break;
					case 1000:
						// The shot leaves on frame 5 of action 1000; the projectile is created on
						// the first shot and reused after that.
						if (stateTimer == 5)
						{
							if (children[0] == null)
							{
								int[] data = {
										-10, posX2, posY2, 0,
										flags3 & 1, 0 };
								children[0] = new Actor();
								children[0].drawFrame(-5, data,
										getFrameSet());
							}
							else
							{
								children[0].addFlag(flags3);
								children[0].addFlags(4096);
							}
							Actor bullet = children[0];
							if (stats[6] == 2)
							{
								bullet.setAnim(19);
							}
							else
							{
								bullet.setAnim(20);
							}
							int[] rect = bounds;
							// The shot starts at the centre of this actor's box and aims at the
							// target's x and at 20 px below the top of the target's box.
							bullet.setTarget(boxCenterX(rect), boxCenterY(rect));
							int dx = target.posX2 - boxCenterX(rect);
							int dy = target.bounds[1] + 20 - boxCenterY(rect);
							// Type 2 fires a straight shot; other types fire a lob whose
							// horizontal speed is dx in 8.8 divided by a flight time taken from
							// the log table, with 384 as its downward acceleration.
							if (stats[6] == 2)
							{
								bullet.launch(dx, dy, 18, 384);
								break;
							}
							// horizontal speed from the time needed to cover dy
							bullet.setPosition2((dx << 8)
									/ ((GameWorld.logTableValue((dy << 8 << 9) / 384) >> 4) + 1), 0);
							bullet.moveBy(0, 384);
						}
						break;
					case 1001:
					case 1002:
						// During the pounce, contact becomes a grab (1003); otherwise the actor
						// returns to 110 when canTurnAhead allows.
						if (intersects(bounds, player.bounds))
						{
							setAction(1003);
						}
						else if (canTurnAhead())
						{
							setAction(110);
						}
						break;
					case 1003:
						canProceed();
						// On frames 14, 30, 46 and so on of the grab, the actor switches to 1004
						// and sends command 1025 to the player.
						if (stateTimer % 16 == 14)
						{
							setAction(1004);
							player.runCommand(1025, 160, 0, 0, this);
						}
						if (player.sprite.sequenceId == 576)
						{
							if (player.sprite.isFinished())
							{
								player.setAnim(575);
							}
							break;
						}
						// If alertA is set while the player has at least 80 hit points, the grab
						// turns into the struggle 1005.
						if (alertA && player.getHp() >= 80)
						{
							setAction(1005);
						}
						break;
					case 1004:
						canProceed();
						break;
					case 1005:
						canProceed();
						// stats2[0] counts frames with alertA and stats2[1] counts frames since
						// the last one; 6 alert frames throw the actor off (1006), while 10 quiet
						// frames return it to the grab.
						stats2[1] += 1;
						if (alertA)
						{
							stats2[0] += 1;
							stats2[1] = 0;
						}
						if (stats2[0] >= 6)
						{
							setAction(1006);
						}
						else if (stats2[1] >= 10)
						{
							setAction(1003);
						}
						break;
					case 1006:
						// The sequence-10 check makes the throw-off setup run once; when
						// canTurnAhead then allows, the actor resets, waits 15 frames and spawns
						// type 13.
						if (sprite.sequenceId != 10 && isReady())
						{
							centerOnBox(true);
							setAnim(10);
							player.changeAction(578, 0);
							moveBy2(-2048, -2560);
							moveBy(0, 768);
						}
						if (sprite.sequenceId == 10 && canTurnAhead())
						{
							resetAnimation();
							startCountdown(15);
							spawn(13, true);
						}
						break;
					case 1007:
						// The dash damages on contact and returns early, skipping the shared tail
						// below, including clearPendingCommand.
						if (intersects(bounds, player.bounds))
						{
							player.runCommand(1003, 160, 0, 0, this);
						}
						if (canTurnAhead())
						{
							setAction(1009);
						}
						return allowed;
					case 1010:
						// Keeps tracking the player and only returns to 110 after 15 frames with a
						// player edge inside the range.
						followTarget(player);
						applyMove(false, true);
						if ((isOutsideRange(player.bounds[0])
								&& isOutsideRange(player.bounds[2]))
								|| stateTimer <= 15)
						{
							break;
						}
						setAction(110);
						break;
					default:
						break;
				}
				if (player.sprite.sequenceId == 576
						&& player.flags2 != 0x70000 && player.sprite
						.isFinished())
				{
					player.setAnim(575);
				}
				if (isSelectable() && action < 1001
						&& player.action != 6
						&& !isWeaponType(player.action))
				{
					applyMove(false, true);
				}
				// During the grab states a frameset-12, sequence-72 projectile is kept in play at
				// the player, 30 px above the top of the player's box; an existing one is
				// restarted instead of creating a new one.
				if (action == 1003 || action == 1005
						|| action == 1004)
				{
					Actor bullet = getLinkedTarget(0);
					if (bullet != null
							&& !bullet.hasFlag(4096)
							&& bullet.getFrameSet() == GameWorld.sprites[12]
							&& bullet.sprite.sequenceId == 72)
					{
						bullet.startMove();
					}
					else
					{
						createProjectile(player.posX2,
								player.bounds[1] - 30, 12,
								72, 0);
					}
				}
				clearPendingCommand();
				break;
			case 2:
				// Entry handling: most cases return at once, and only 1 and 106 fall through to
				// the idle animation and halt below.
				switch (action)
				{
					case 1:
						break;
					case 106:
						followTarget(player);
						break;
					case 109:
						halt();
						followTarget(player);
						changeAction(2, 106);
						return allowed;
					case 110:
						followTarget(player);
						setAnim(1);
						moveBy2(0x400, 0);
						return allowed;
					case 115:
						halt();
						changeAction(3, 116);
						return allowed;
					case 116:
						startCountdown(15);
						return allowed;
					case 119:
						setAnchorY(bounds[1]);
						addFlag(0x2);
						return allowed;
					case 120:
						setAnchorY(bounds[3]);
						addFlags(0x2);
						return allowed;
					case 1000:
						GameWorld.playSound(29);
						halt();
						followTarget(player);
						changeAction(18, 106);
						return allowed;
					case 1001:
					{
						GameWorld.playSound(29);
						halt();
						changeAction(5, 1002);
						int dx = player.posX2 - posX2;
						int dy = player.bounds[1] + 20 - bounds[1];
						launch(dx, dy, 10, 384);
						return allowed;
					}
					case 1002:
						setAnim(6);
						return allowed;
					case 1003:
						halt();
						setTimer(7);
						// Entering the grab pins the player: hit, halted, dropped to the floor,
						// with its timer set to 575.
						player.hitTest(0x10000, 20);
						player.halt();
						player.dropToFloor();
						player.setTimer(575);
						canProceed();
						setTarget(player.posX2, player.posY2);
						if (player.isFinished2())
						{
							addFlags(0x1);
						}
						else
						{
							addFlag(0x1);
						}
						return allowed;
					case 1004:
						GameWorld.playSound(29);
						changeAction(8, 1003);
						return allowed;
					case 1005:
						canProceed();
						setAnim(9);
						player.setAnim(577);
						stats2[0] = 0;
						stats2[1] = 0;
						return allowed;
					case 1006:
						GameWorld.playSound(17);
						return allowed;
					case 1007:
					case 1008:
					{
						// The dash aims 60 px past the player on the side chosen by isBusy2 and
						// covers at least 130 px, e.g. posX2 500 with the player at 540 gives 600,
						// which is pushed out to 630.
						int tx = player.posX2;
						if (isBusy2())
						{
							tx += 60;
						}
						else
						{
							tx -= 60;
						}
						if (Math.abs(tx - posX2) < 130)
						{
							if (isBusy2())
							{
								tx = posX2 + 130;
							}
							else
							{
								tx = posX2 - 130;
							}
						}
						// An out-of-range target is clamped to the patrol limit; if that leaves
						// under 40 px to travel, the actor turns (1010) instead.
						if (isOutsideRange(tx))
						{
							if (tx < stats[7] + stats[1])
							{
								tx = stats[7] + stats[1];
							}
							else if (tx > stats[8]
									+ stats[1])
							{
								tx = stats[8] + stats[1];
							}
							if (Math.abs(tx - posX2) < 40)
							{
								setAction(1010);
								return allowed;
							}
						}
						// 1008 is the wind-up: it plays the sound and enters 1007 with animation
						// 25, and the launch happens on that second entry.
						if (action == 1008)
						{
							GameWorld.playSound(29);
							halt();
							followTarget(player);
							changeAction(25, 1007);
							return allowed;
						}
						// When the player is not facing this actor, the dash shrinks to a 60 px
						// hop.
						if (!player.isFacing(this))
						{
							if (isBusy2())
							{
								tx = posX2 + 60;
							}
							else
							{
								tx = posX2 - 60;
							}
						}
						launch(tx - posX2, 0, 16, 480);
						setAnim(26);
						return allowed;
					}
					case 1009:
						halt();
						setAnchorY(posY2 - 80);
						dropToFloor();
						changeAction(27, 1010);
						return allowed;
					case 1010:
						setAnim(0);
						return allowed;
					default:
						return allowed;
				}
				setAnim(0);
				halt();
				break;
			case 3:
				// For param 0x20 or 0x1000, a type-1 actor hits the player with hitTest(0x10000,
				// 0) when it is in 1003–1006, 115 or 116 while the player's action is 20, or when
				// an end is requested and this actor is currentTarget.
				if ((param2 == 0x20 || param2 == 0x1000)
						&& stats[6] == 1
						&& (((action >= 1003 && action <= 1006)
								|| action == 115 || action == 116)
								&& player.action == 20
								|| (endRequested && currentTarget == this)))
				{
					player.hitTest(0x10000, 0);
				}
				break;
			case 7:
				if (action >= 1001
						&& action <= 1007 && action != 116)
				{
					allowed = false;
				}
				break;
			case 8:
				allowed = false;
				break;
			case 11:
				setFacing(0, 1);
				applyMove(false, false);
				break;
			case 1002:
			case 1017:
			case 1027:
				// With flag 0x10000, a lethal hit only triggers the frame flag, so the actor
				// cannot die; otherwise hit points drop and at 0 or below it enters 115, e.g. 30
				// hit points and 40 damage.
				if (hasFlag(0x10000) && getHp() - damage <= 0)
				{
					applyFrameFlags(0x4);
				}
				else if (isSelectable() && action != 116)
				{
					addCounter(-damage);
					if (getHp() <= 0)
					{
						setAction(115);
					}
					else
					{
						applyFrameFlags(0x4);
						if (action == 106)
						{
							// Restarts the 15-frame wait of action 106, so each hit delays its
							// next decision.
							stateTimer = 0;
						}
					}
				}
				break;
			default:
				break;
		}
		return allowed;
	}

	private void move()
	{
		// prevX/prevY keep the pixel position from before this step.
		prevX = posX2;
		prevY = posY2;
		// resync the 8.8 fixed-point position with the integer one
		posX += posX2 - (posX >> 8) << 8;
		posY += posY2 - (posY >> 8) << 8;
		// The getPosition offset is added for this step only and subtracted again after the
		// position update.
		if (hasFlag(1048576))
		{
			int[] rp = getPosition();
			velX += rp[0];
			velY2 += rp[1];
		}

		if (GameWorld.activeActor.hasFlag2(16)
				&& GameWorld.menuIndex != 0 && isFriendly()
				&& isSelectable())
		{
			velY2 += (GameWorld.menuIndex << 8);
		}

		if (velX == 0 && velY2 == 0 && index == 0 && velY == 0)
		{
			offsetY = 0;
			offsetX = 0;
		}
		else
		{
			boolean bridgeTraveler = (velX != 0)
					&& ((kind == 0 && flags2 == 65536)
							|| kind == 11
							|| kind == 37
							|| kind == 59
							|| kind == 45);

			// vz is the frame time, halved under flagAlarm, quartered for dimmed actors other than
			// the player and kind -8, or else scaled by pulseScale/256.
			int vz = GameWorld.frameDelta;
			if (flagAlarm)
			{
				vz >>= 1;
			}
			else if (dimmed && this != player && kind != -8)
			{
				vz >>= 2;
			}
			else if (pulseScale != 256)
			{
				vz = (vz * pulseScale) >> 8;
			}
			// Capped at 264, and values within 16 of 66 snap to 66, so a normal frame moves by
			// exactly the stored velocity.
			if (vz > 66 * 4)
			{
				vz = 66 * 4;
			}
			else if (Math.abs(vz - 66) <= 4 * 4)
			{
				vz = 66;
			}

			// index and velY act as accelerations on velX and velY2, scaled by vz/66.
			int px = (index * vz / 66);
			int pz = (velY * vz / 66);

			// With s = vz/66 this gives v·s + a·s²/2; at vz 66, velX 512 and index 64 it gives
			// (1024 + 64) >> 1 = 544.
			offsetX = ((velX * vz / 66 << 1) + (px * vz / 66)) >> 1;
			offsetY = ((velY2 * vz / 66 << 1) + (pz * vz / 66)) >> 1;

			// follow the ground slope below
			if (bridgeTraveler)
			{
				// Checks the tile just below the feet, then 20 px lower, so that going downhill
				// still finds the slope.
				int hitType = getColumnOffset(posX2, bounds[3] + 1);
				if (hitType == 0)
				{
					hitType = getColumnOffset(posX2, bounds[3] + 0x14
							+ 1);
				}
				int slopeY = offsetX;

				switch (hitType)
				{
					// Types 12 and 13 are 45° slopes; types 14–17 use 148/256 of the horizontal
					// step, e.g. 256 becomes 148.
					case 12:
						offsetY = slopeY;
						break;
					case 13:
						offsetY = -slopeY;
						break;
					case 0x0e:
					case 0x0f:
						offsetY = ((slopeY << 7) + (slopeY << 4) + (slopeY << 2)) >> 8;
						break;
					case 16:
					case 17:
						offsetY = -(((slopeY << 7) + (slopeY << 4) + (slopeY << 2)) >> 8);
						break;
					default:
						break;
				}
			}

			posX += offsetX;
			posY += offsetY;
			// Velocity is updated after the offset, so this frame's acceleration only enters the
			// step through its half term.
			velX += px;
			velY2 += pz;

			posX2 = (posX >> 8);
			posY2 = (posY >> 8);

			if (hasFlag(1048576))
			{
				int[] rp = getPosition();
				velX -= rp[0];
				velY2 -= rp[1];
				addFlags(1048576);
			}

			if (GameWorld.activeActor.hasFlag2(16)
					&& GameWorld.menuIndex != 0 && isFriendly()
					&& isSelectable())
			{
				velY2 -= (GameWorld.menuIndex << 8);
			}
		}
	}
}
