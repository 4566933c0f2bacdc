package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

/**
 * Enemy actor. posX2 and posY2 carry 8 fraction bits (5 units = 1280), while posX is a screen
 * position.
 */
class Actor {
	/**
	 * Path points shared by all actors, matched to their owner by debugId.
	 */
	public static PointNode[] actorQueue = new PointNode[1000];
	public static int actorCount = 0;
	static int activeCount = 0;
	/**
	 * Alert level shared by every enemy. It is set to 2 when one is alerted, and any nonzero value
	 * changes how the others react.
	 */
	static int phase = 0;
	ScriptTrack effect;
	PointNode target;
	public PointNode currentWayPoint;
	Sprite sprite;
	Actor platform;
	Actor link;
	private Actor holder;
	private Actor partner;
	private Actor aimTarget;
	Sprite overlaySprite;
	int posX;
	int flags;
	int[] drawRect;
	int velX;
	int velY;
	int[] attackBox;
	int[] animState;
	int[] attrs;
	int state;
	int prevState;
	int returnAction;
	int kind;
	int posX2;
	int posY2;
	int[] bounds;
	int[] hitBox;
	int depth;
	int debugId;
	int pendingAction = -1;

	// Per-frame enemy behaviour, driven by the current state; attrs[9] holds the health
	private void updateEnemy() {
		// Starts as 1 and is later reused as a step count and as a hit flag.
		int value = 1;
		// A frozen enemy does nothing, and a locked action must finish before new decisions are
		// made.
		if (!isFrozen() && (!isLockedAction(getAction()) || sprite.isFinished())) {
			if (this.attrs[35] == 2) {
				if (sprite.isFinished() && getAction() == 55) {
					setAction(3, -1);
				}
				if (getAction() == 3) {
					// A fleeing enemy is removed once its draw rect leaves the view.
					if (!GameManager.intersects(drawRect, GameManager.viewRect)) {
						deactivate();
					} else {
						// Left of x 120 it runs left, otherwise right.
						if (posX < 120) {
							setFacing(true);
							velX = -1280;
						} else {
							setFacing(false);
							velX = 1280;
						}
						move();
						velX = 0;
						velY = 0;
					}
				}
			} else if (this.attrs[35] == 1 && phase != 0) {
				this.attrs[35] = 2;
				if (posX < 120) {
					setFacing(true);
					velX = -1280;
				} else {
					setFacing(false);
					velX = 1280;
				}
				setAction(55, 1);
			} else if (this.attrs[34] == 1) {
				// walking onto the screen
				updateBounds(0);
				boolean inside = GameManager.contains(hitBox, GameManager.viewRect);
				if (!inside && (sprite.isFinished() || getAction() != 3)) {
					setAction(3, 1);
				}
				// Once fully inside the view, the walk-in ends and the enemy idles under alert.
				if (inside) {
					flags &= ~4;
					this.attrs[34] = 0;
					flags &= ~8;
					setState(8);
					phase = 2;
					resetMovement();
				} else if (GameManager.intersects(hitBox, GameManager.viewRect)) {
					faceTowards(GameManager.ai.posX2, GameManager.ai.posY2);
					if (moveTowards(GameManager.ai.posX2, GameManager.ai.posY2, 1280)) {
						flags &= ~4;
						this.attrs[34] = 0;
						flags &= ~8;
						setState(8);
						phase = 2;
						resetMovement();
					}
				} else {
					faceTowards(GameManager.ai.posX2, posY2);
					moveTowards(GameManager.ai.posX2, posY2, 1280);
				}
			} else {
				boolean targetVisible;
				// Vehicles always count as seeing their target.
				if (!isVehicle() && !acquireTarget(this.posX2, posY2)) {
					targetVisible = false;
				} else {
					targetVisible = true;
				}
				// Hit reactions happen only while health is above 0 and outside the hurt, grab,
				// peek and scripted-entry states (9, 34, 35, 27, 51, 41).
				if ((this.attrs[9] > 0 && state != 9 && state != 34 && state != 35 && state != 27 && state != 51 && state != 41
						&& (!hasPeekAction() || state != 27) ? 1 : 0) != 0 && wasHit()) {
					GameManager.playSound(UTIL.randomInt(24, 26));
					int showHurt;
					if (!isDropping() && !isGunner() && this.attrs[9] > 0 && state != 10) {
						showHurt = 1;
					} else {
						showHurt = 0;
					}
					// A scripted enemy (state 10) is interrupted by a hit only when bit 8 of
					// attrs[2] is set. Otherwise it keeps playing its script, though the sound and
					// attack reset above still apply.
					if (state != 10 || (this.attrs[2] & 8) != 0) {
						phase = 2;
						if (!targetVisible) {
							targetVisible = acquireTarget(this.posX2, posY2);
						}
						if (aimTarget != null && !isVehicle()) {
							faceTowards(aimTarget.posX2, aimTarget.posY2);
						}
						if (showHurt != 0) {
							onHurt();
						}
						// prevState is not overwritten while already hurt, so repeated hits still
						// return to the state before the first hit.
						if (state != 9) {
							prevState = state;
						}
						// Gunners never enter the hurt state; a hit only matters to them when it
						// ends their health.
						if (isGunner()) {
							if (this.attrs[9] <= 0) {
								die();
							}
						} else {
							setState(9);
						}
					}
					if (showHurt != 0) {
						resetAttack();
					}
				} else if (isBurstShooter() && (targetVisible || phase != 0)) {
					// A burst shooter more than 160 away walks in first. The return skips the
					// state switch and the shared move() below for this frame.
					if (this.attrs[9] > 0 && aimTarget != null && GameManager.actorDistance(aimTarget, this) > 160) {
						setAction(3, 1);
						faceTowards(aimTarget.posX2, aimTarget.posY2);
						moveTowards(aimTarget.posX2, aimTarget.posY2, 1280);
						return;
					}
					if (this.attrs[9] <= 0 || state != 53 && state != 7) {
						resetMovement();
					}
				}
				// A fleeing enemy only turns and returns; the state switch does not run.
				if (aimTarget != null && this.attrs[9] > 0 && state != 9 && state != 21 && state != 45 && state != 15) {
					if (isFleeing()) {
						if (phase != 0) {
							faceTowards(aimTarget.posX2, aimTarget.posY2);
						}
						setAction(55, 1);
						return;
					}
					// While the turn animation (55) plays, the state logic waits, and the turn
					// restarts if nothing is queued.
					if (getAction() == 55) {
						if (pendingAction == -1) {
							setAction(getAction(), 1);
						}
						if (phase != 0 && aimTarget != null) {
							faceTowards(aimTarget.posX2, aimTarget.posY2);
						}
						if (!sprite.isFinished()) {
							return;
						}
					}
				}
				updateCounters();
				l1: {
					switch (state) {
						case 0:
							if (isGunner()) {
								resetAttack();
								setState(14);
								setAction(36, -1);
								break l1;
							}
							if (this.attrs[12] > 0) {
								effect = new ScriptTrack();
								effect.init(ScriptTrack.getScript(this.attrs[12]), this);
								effect.start();
								setState(10);
								break l1;
							}
							if (this.attrs[10] != -1) {
								target = findWayPoint(this.attrs[10]);
							}
							if (isVehicle()) {
								if (entersFromSide()) {
									flags &= ~0x10;
									flags |= 8;
									this.attrs[29] = 32;
									setState(57);
									break l1;
								}
								if (!isStationaryVehicle()) {
									if (spawnsOnRight()) {
										this.posX2 = GameManager.viewRect[2] + 5120;
									} else {
										this.posX2 = GameManager.viewRect[0] - 5120;
									}
								}
								this.attrs[20] = 0;
								this.attrs[26] = 0;
								setState(55);
								break l1;
							}
							if (isHeavyGunner()) {
								this.attrs[29] = 50;
								setState(59);
								break l1;
							}
							// attrs[19] is the initial state from the level data. Zero or negative
							// values remove the enemy.
							setState(this.attrs[19]);
							if (this.attrs[19] <= 0) {
								deactivate();
								new StringBuffer("Wrong InitState of Enemy:").append(debugId);
								return;
							}
							if (isGoBackEnabled()) {
								if (this.attrs[10] <= 0) {
									new StringBuffer("Waring......The 'Enable Go Back Enemy' has no way!!!--").append(debugId);
								}
								// Go-back enemies may not start idle (8); they are forced to
								// patrol (6).
								if (this.attrs[19] == 8) {
									new StringBuffer("Waring......Set The 'Enable Go Back Enemy' state to 'PARTROL'--")
											.append(debugId);
									this.attrs[19] = 6;
								}
							}
							if (effect == null && this.attrs[19] == 10) {
								deactivate();
								new StringBuffer("Wrong cinematic of Enemy:").append(debugId);
								return;
							}
							if (target == null && this.attrs[19] == 26) {
								deactivate();
								new StringBuffer("Wrong WayPoint of Enemy:").append(debugId);
								return;
							}
							if (target == null && this.attrs[19] == 39) {
								new StringBuffer("No WayPoint of Burning Run Enemy:").append(debugId);
								break l1;
							}
							// Entry actions 110 and 111 require a waypoint and send the enemy
							// through the straight-line move of state 41, which uses a larger step
							// for 111. Any other action keeps the initial state set above.
							if (getAction() != 110 && getAction() != 111) {
								if (isBudgeEnemy()) {
									if (target == null) {
										deactivate();
										new StringBuffer("Wrong WayPoint of Enemy:").append(debugId);
										return;
									}
									setState(15);
									break l1;
								}
								if (forcesPatrol() && this.attrs[19] == 8) {
									this.attrs[19] = 6;
								}
								break l1;
							}
							if (target == null) {
								deactivate();
								new StringBuffer("Wrong WayPoint of Enemy:").append(debugId);
								break l1;
							}
							this.attrs[19] = 8;
							setState(41);
							break l1;
						case 1:
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							if (!handleInterrupt(targetVisible)) {
								if (platform != null) {
									if (!GameManager.isInside(GameManager.ai.posX2, GameManager.ai.posY2, platform.hitBox)) {
										platform = null;
									}
								} else if (this.attrs[18] > 0) {
									if (link == null) {
										link = GameManager.findActor(this.attrs[18]);
									}
									if (link != null && link.kind == 23 && GameManager.isInside(GameManager.ai.posX2, GameManager.ai.posY2, link.hitBox)) {
										platform = link;
									}
								}
								if (isGoBackEnabled() && shouldGoBack()) {
									target = null;
									setState(38);
								} else if (this.attrs[19] != 8 && !targetVisible) {
									setAction(3, -1);
									setState(2);
								} else if (phase > 0 && this.attrs[19] != 8 && canReach(GameManager.ai) && !GameManager.intersects(drawRect, GameManager.viewRect)) {
									setAction(3, -1);
									setState(53);
								} else {
									if (canReach(this)) {
										engage(targetVisible);
									}
									if (aimTarget != null) {
										faceTowards(aimTarget.posX2, aimTarget.posY2);
									}
									if (isReloading()) {
										setAction(0, -1);
									} else if (isBurstShooter() && (pendingAction == -1 || !targetVisible)) {
										setAction(0, 1);
									} else if (this.attrs[16] <= 0) {
										if (!isBurstShooter() || sprite.isFinished()) {
											setAction(59, 1);
											setState(13);
										}
									} else if (aimTarget == null) {
										setAction(0, 1);
									} else {
										if (isBurstShooter()) {
											setAction(getDirectionalAction(133, getAimDirection()), 1);
										} else {
											setAction(getDirectionalAction(7, getAimDirection()), -1);
										}
										updateBounds(2);
										// An all-zero attackBox means the current frame has no
										// fire point. Shots and ammo use (attrs[16]) happen only
										// on frames that define one.
										if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
											fireBullet(1, UTIL.angle(aimTarget.posX2 - this.posX2, aimTarget.posY2 - posY2), attackBox[0], attackBox[1], depth, this.posX2, posY2,
													false);
											this.attrs[16]--;
										}
									}
								}
							}
							break l1;
						case 2:
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							if (!handleInterrupt(targetVisible)) {
								if (isGoBackEnabled() && shouldGoBack()) {
									target = null;
									setState(38);
								} else if (!targetVisible && !canReach(GameManager.ai)) {
									if (GameManager.distance(this.posX2, posY2, this.attrs[3], this.attrs[4]) <= 20) {
										setAction(0, 1);
										setState(8);
									} else {
										setAction(58, 1);
										setState(16);
									}
								} else if (aimTarget == GameManager.ai && GameManager.playerExposed || aimTarget == GameManager.ally && (GameManager.allyExposed || GameManager.ai.isInVehicle())) {
									if (!targetVisible) {
										// Drops every queued path point owned by this enemy
										// (matched by debugId) so it stops following a stale path
										// once the target is out of sight.
										for (int i = 0; i < actorCount; i++) {
											if (actorQueue[i].ownerId == debugId) {
												actorQueue[i].reset();
												resetPath();
											}
										}
										faceTowards(aimTarget.posX2, aimTarget.posY2);
									}
									engage(targetVisible);
								} else if (phase != 0) {
									if (this.attrs[19] != 8 && canReach(GameManager.ai)) {
										setAction(3, -1);
										setState(53);
									} else {
										setAction(55, 1);
									}
								} else {
									setAction(0, 1);
								}
							}
							break l1;
						case 3:
							if (!handleInterrupt(targetVisible)) {
								if (isGoBackEnabled() && shouldGoBack()) {
									target = null;
									setState(38);
								} else if (!targetVisible) {
									setState(2);
									setAction(3, -1);
								} else if (isReloading()) {
									setAction(0, -1);
								} else if (this.attrs[16] <= 0) {
									if (!isBurstShooter() || sprite.isFinished()) {
										setAction(60, 1);
										GameManager.playSound(13);
										setState(13);
									}
								} else {
									faceTowards(aimTarget.posX2, aimTarget.posY2);
									if (isBurstShooter()) {
										setAction(getDirectionalAction(133, getAimDirection()), 1);
									} else {
										setAction(getDirectionalAction(7, getAimDirection()), -1);
									}
									updateBounds(2);
									if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
										fireBullet(1, UTIL.angle(aimTarget.posX2 - this.posX2, aimTarget.posY2 - posY2), attackBox[0], attackBox[1], depth, this.posX2, posY2, false);
										this.attrs[16]--;
									}
								}
							}
							break l1;
						case 6:
							// patrol along the way points
							if (!handleInterrupt(targetVisible)) {
								if (isGoBackEnabled() && shouldGoBack()) {
									target = null;
									setState(38);
								} else {
									if (!isGoBackEnabled()) {
										if (this.attrs[10] == -1) {
											setState(8);
											break l1;
										}
										if (target == null) {
											target = findWayPoint(this.attrs[10]);
										}
										if (this.attrs[20] > 0) {
											setAction(0, -1);
											this.attrs[20]--;
										} else {
											if (target == null) {
												setState(8);
												break l1;
											}
											setAction(1, -1);
											faceTowards(target.x, target.y);
											if (moveTowards(target.x, target.y, 768)) {
												this.attrs[20] = target.waitTime;
												target = findWayPoint(target.nextId);
											}
										}
									}
									// Parsed as (player not in state 4 and target visible) or any
									// alert phase.
									if (GameManager.ai.state != 4 && targetVisible || phase != 0) {
										setAction(3, -1);
										setState(2);
									}
								}
							}
							break l1;
						case 7:
							setAction(3, 1);
							faceTowards(this.attrs[3], this.attrs[4]);
							// Off screen, the enemy snaps straight to its home point (attrs[3],
							// attrs[4]). On screen, it walks there at 5120 per frame first.
							if (GameManager.intersects(drawRect, GameManager.viewRect) && !moveTowards(this.attrs[3], this.attrs[4], 5120)) {
								break l1;
							}
							this.posX2 = this.attrs[3];
							posY2 = this.attrs[4];
							resetMovement();
							faceTowards(GameManager.ai.posX2, GameManager.ai.posY2);
							setAction(0, 1);
							setState(6);
							break l1;
						case 8:
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							if (platform != null) {
								if (!GameManager.isInside(GameManager.ai.posX2, GameManager.ai.posY2, platform.hitBox)) {
									platform = null;
								}
							} else if (this.attrs[18] > 0) {
								if (link == null) {
									link = GameManager.findActor(this.attrs[18]);
								}
								if (link != null && link.kind == 23 && GameManager.isInside(GameManager.ai.posX2, GameManager.ai.posY2, link.hitBox)) {
									platform = link;
								}
							}
							if (targetVisible) {
								setState(1);
								break l1;
							}
							if (phase != 0) {
								faceTowards(GameManager.ai.posX2, GameManager.ai.posY2);
								setAction(55, 1);
								break l1;
							}
							if (getAction() != 0) {
								setAction(0, 1);
								break l1;
							}
							if (sprite.isFinished()) {
								setAction(getAction(), 1);
							}
							break l1;
						case 9:
							if (!sprite.isFinished() && this.attrs[9] > 0 && !isDropping() && pendingAction != -1) {
								break l1;
							}
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							// A negative prevState means there is no state to return to, so the
							// enemy goes idle.
							if (prevState >= 0) {
								setState(prevState);
								break l1;
							}
							returnToIdle();
							break l1;
						case 10:
							if (!effect.isFinished()) {
								effect.update();
								int action = getAction();
								// Action ranges 7..13 and 133..139 hold the fire bases 7 and 133
								// used with getDirectionalAction. A scripted enemy shoots only
								// while the script plays one of them.
								if (((action <= 13 ? 1 : 0) & (action >= 7 ? 1 : 0)) != 0
										|| ((action <= 139 ? 1 : 0) & (action >= 133 ? 1 : 0)) != 0) {
									updateBounds(2);
									if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
										fireBullet(1, getActionAngle(action), attackBox[0], attackBox[1], depth, this.posX2, posY2, false);
									}
								}
							}
							if (effect.isFinished()) {
								this.attrs[3] = this.posX2;
								this.attrs[4] = posY2;
								// Bit 0x10 of attrs[2] selects state 11 after the script.
								if ((this.attrs[2] & 0x10) == 16) {
									setState(11);
								} else if (isDropping()) {
									if (isRopeDrop()) {
										setAction(128, 1);
									} else {
										setAction(96, 1);
									}
									setState(25);
								} else {
									setState(6);
								}
							}
							break l1;
						case 12:
							this.attrs[9] = 0;
							if (fallsOnDeath()) {
								setState(29);
								setAction(75, 1);
								break l1;
							}
							if (sprite.isFinished()) {
								switch (getAction()) {
									case 62:
										setAction(118, 1);
										break;
									case 88:
										setAction(89, -1);
										break;
									case 94:
									case 101:
									case 167:
									case 179:
										break;
									case 115:
										setAction(117, -1);
										break;
									case 121:
										setAction(122, -1);
										break;
									case 123:
										setAction(124, -1);
										break;
									case 145:
										setAction(146, -1);
										break;
									default:
										setAction(28, -1);
										break;
								}
								setState(46);
								// Any id other than -1 must name an existing actor. The result is
								// used without a null check.
								if (this.attrs[21] != -1) {
									Actor dropped = GameManager.findActor(this.attrs[21]);
									dropped.posX2 = this.posX2;
									// The dropped actor is placed one unit below the enemy and
									// made active.
									dropped.posY2 = posY2 + 1;
									dropped.activate();
									dropped.flags &= ~0x10;
								}
								break l1;
							}
							// With nothing queued, the enemy moves to state 46 without waiting for
							// the animation.
							if (pendingAction == -1) {
								setState(46);
								if (this.attrs[21] != -1) {
									Actor dropped = GameManager.findActor(this.attrs[21]);
									dropped.posX2 = this.posX2;
									dropped.posY2 = posY2 + 1;
									dropped.activate();
									dropped.flags &= ~0x10;
								}
							}
							break l1;
						case 13:
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							if (target != null && isGoBackEnabled() && shouldGoBack()) {
								resetAttack();
								setState(6);
								break l1;
							}
							if (this.attrs[19] != 8 && canReach(GameManager.ai) && !GameManager.intersects(drawRect, GameManager.viewRect)) {
								setAction(3, -1);
								setState(53);
								break l1;
							}
							if (getAction() != 59 && getAction() != 60) {
								if (usesAltReload()) {
									setAction(60, 1);
								} else {
									setAction(59, 1);
								}
							}
							if (sprite.isFinished()) {
								resetAttack();
								returnToIdle();
							}
							break l1;
						case 14:
							{
								if (link == null) {
									link = GameManager.findActor(this.attrs[18]);
								}
								if (isMountedGun()) {
									if (link != null) {
										link.posX2 = this.posX2;
										link.posY2 = posY2;
										if (this.attrs[28] == 0) {
											this.attrs[29]--;
											// Forward sweep. After the attrs[29] delay, and while
											// sweeps remain in attrs[30], the sweep offset
											// attrs[20] speeds up: +1 below 30, +3 from 30, +5
											// from 60. At 240 it resets, pauses 30 frames and uses
											// up one sweep.
											if (this.attrs[29] < 0 && this.attrs[30] > 0) {
												if (this.attrs[20] >= 60) {
													this.attrs[20] += 5;
												} else if (this.attrs[20] >= 30) {
													this.attrs[20] += 3;
												} else {
													this.attrs[20]++;
												}
												if (this.attrs[20] >= 240) {
													this.attrs[20] = 0;
													this.attrs[29] = 30;
													this.attrs[30]--;
													// After the last sweep, the actor named by attrs[13]
													// is activated, if it exists.
													if (this.attrs[30] <= 0 && this.attrs[13] > 0) {
														Actor trigger = GameManager.findActor(this.attrs[13]);
														if (trigger != null) {
															trigger.activate();
														}
													}
												}
											}
										} else {
											// Return sweep (attrs[28] set): the offset falls by 5
											// per frame after the delay, then forward sweeping
											// resumes.
											this.attrs[29]--;
											if (this.attrs[29] < 0) {
												this.attrs[20] -= 5;
												if (this.attrs[20] <= 0) {
													this.attrs[20] = 0;
													this.attrs[29] = 30;
													this.attrs[28] = 0;
												}
											}
										}
										if (this.attrs[29] < 0 && this.attrs[30] > 0) {
											// The sweep offset is in whole units and is shifted by
											// 8 to match posX2. Example: offset 100 aims 25600
											// right of the view's left edge. Idle aim is 30720
											// (120 units).
											link.attrs[5] = GameManager.viewRect[0] + (this.attrs[20] << 8);
										} else {
											link.attrs[5] = GameManager.viewRect[0] + 30720;
										}
										if (this.attrs[20] <= 0) {
											// The + binds before >> 1, so this is the midpoint of
											// the player's bounds.
											link.attrs[6] = GameManager.ai.bounds[1] + GameManager.ai.bounds[3] >> 1;
										}
										faceTowards(link.attrs[5], link.attrs[6]);
										int angle = UTIL.angle(link.attrs[5] - this.posX2, link.attrs[6] - posY2);
										if (link != null && link.kind == 6) {
											link.state = 6;
											link.faceTowards(link.attrs[5], link.attrs[6]);
											if (this.attrs[29] <= 0 && this.attrs[30] > 0) {
												link.setAction(getDirectionalAction(7, angle), -1);
											} else {
												link.setAction(getDirectionalAction(0, angle), -1);
											}
										}
									}
									break l1;
								}
								if (this.attrs[33] > 0) {
									aimTarget = GameManager.findActor(this.attrs[33]);
									if (aimTarget == null) {
										acquireTarget(this.posX2, posY2);
									}
								}
								int direction = getAimDirection();
								if (aimTarget != null) {
									faceTowards(aimTarget.posX2, aimTarget.posY2);
									if (this.attrs[16] <= 0) {
										setAction(getDirectionalAction(154, direction), -1);
									} else {
										setAction(getDirectionalAction(36, direction), -1);
									}
									if (link != null) {
										link.aimTarget = aimTarget;
									}
									if (link != null && link.kind == 6) {
										link.state = 1;
										link.faceTowards(aimTarget.posX2, aimTarget.posY2);
										if (this.attrs[16] <= 0) {
											link.setAction(getDirectionalAction(0, direction), -1);
										} else {
											link.setAction(getDirectionalAction(7, direction), -1);
										}
									}
									// Firing uses up ammo (attrs[16]) first, then counts down
									// attrs[17] while aiming empty. attack resets when that
									// reaches 0.
									if (this.attrs[16] <= 0) {
										this.attrs[17]--;
										if (this.attrs[17] <= 0) {
											resetAttack();
										}
									} else {
										this.attrs[16]--;
									}
								}
								break l1;
							}
						case 15:
							{
								boolean playerNear;
								boolean grabbed;
								switch (this.attrs[40]) {
									case 0:
										velX = -512;
										if (target != null) {
											faceTowards(target.x, target.y);
										}
										if (sprite.isFinished() || sprite.animation != 1) {
											setAction(1, 1);
										}
										velY = 0;
										playerNear = isNear(GameManager.ai.hitBox);
										// Sub-state 0 walks for 40 frames, then switches to the
										// attack animation (171, sub-state 1).
										this.attrs[39]++;
										if (this.attrs[39] >= 40) {
											this.attrs[39] = 0;
											this.attrs[40] = 1;
											velX = 0;
											velY = 0;
											setAction(171, 1);
											grabbed = false;
											break;
										}
										grabbed = false;
										break;
									case 1:
										{
											playerNear = isNear(GameManager.ai.hitBox);
											grabbed = tryGrab(GameManager.ai.hitBox, 40);
											// Debris spawns at a random angle of 60..140, offset
											// 40 times that angle's cos and sin.
											int angle = UTIL.randomInt(60, 140);
											int offsetX = UTIL.cos(angle) * 40;
											int offsetY = UTIL.sin(angle) * 40;
											GameManager.spawnActor(offsetX + this.posX2, offsetY + posY2, 11, UTIL.randomInt(0, 1) + 8);
											if (sprite.isFinished()) {
												this.attrs[40] = 0;
											}
											break;
										}
									case 2:
										playerNear = isNear(GameManager.ai.hitBox);
										if (!playerNear) {
											this.attrs[40] = 0;
											grabbed = false;
											break;
										}
										this.attrs[38]++;
										if (sprite.isFinished() || sprite.animation != 55) {
											setAction(55, 1);
										}
										if (this.attrs[38] >= 40) {
											phase = 2;
											this.attrs[38] = 0;
										}
										grabbed = false;
										break;
									default:
										playerNear = false;
										grabbed = false;
										break;
								}
								if (grabbed) {
									velX = 0;
									velY = 0;
									GameManager.ai.setAction(25, 1);
									GameManager.ai.state = 9;
									this.attrs[40] = 2;
									phase = 2;
								}
								// attrs[38] is 0 only before the approach counter starts, so this
								// entry into sub-state 2 happens once.
								if (playerNear && this.attrs[38] == 0) {
									velX = 0;
									velY = 0;
									this.attrs[39] = 0;
									this.attrs[40] = 2;
									if (this.attrs[38] <= 0) {
										this.attrs[38] = 1;
									}
								}
								if (phase == 2 && this.attrs[40] == 2) {
									Actor trigger = GameManager.findActor(this.attrs[13]);
									if (trigger != null && trigger.kind == 10) {
										trigger.activate();
									}
									returnToIdle();
									// Other budge enemies that are off screen are moved to just
									// outside the nearer view edge, by their own width, so they
									// re-enter from the side.
									for (int i = 0; i < GameManager.actorCount; i++) {
										if (GameManager.actors[i].kind == 1 && GameManager.actors[i].isBudgeEnemy() && !GameManager.intersects(GameManager.viewRect, GameManager.actors[i].drawRect)) {
											int width = GameManager.actors[i].drawRect[2] - GameManager.actors[i].drawRect[0];
											if (GameManager.actors[i].posX2 < GameManager.viewRect[0]) {
												GameManager.actors[i].posX2 = GameManager.viewRect[0] - width;
											} else {
												GameManager.actors[i].posX2 = width + GameManager.viewRect[2];
											}
											GameManager.actors[i].refreshPosition();
										}
									}
								}
								if (target != null) {
									// The enemy stops within 512 (2 units) of the waypoint's x.
									if (UTIL.abs(this.posX2 - target.x) <= 512) {
										velX = 0;
										velY = 0;
									}
									break l1;
								}
								new StringBuffer("No Way Point of Budge Enemy:").append(debugId);
								break l1;
							}
						case 16:
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							if (sprite.isFinished()) {
								setAction(3, -1);
								resetMovement();
								setState(7);
							}
							break l1;
						case 17:
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							if (!handleInterrupt(targetVisible)) {
								if (isGoBackEnabled() && shouldGoBack()) {
									target = null;
									setState(38);
								} else {
									setAction(4, -1);
									this.attrs[17]--;
									if (this.attrs[17] <= 0) {
										this.attrs[17] = 40;
										setState(3);
									}
								}
							}
							break l1;
						case 18:
							setAction(0, 1);
							setState(19);
							break l1;
						case 19:
							if (sprite.isFinished()) {
								faceTowards(aimTarget.posX2, aimTarget.posY2);
								setAction(14, 1);
								setState(20);
							}
							break l1;
						case 20:
							if (sprite.isFinished()) {
								setState(2);
							}
							break l1;
						case 21:
							if (this.posX2 < GameManager.ai.posX2) {
								setFacing(true);
							} else {
								setFacing(false);
							}
							// The enemy is held on the player's position and drawn one layer in
							// front while the kill animation plays.
							this.posX2 = GameManager.ai.posX2;
							posY2 = GameManager.ai.posY2;
							depth = GameManager.ai.depth + 1;
							if (GameManager.ai.sprite.animation == 22 && GameManager.ai.sprite.loops == 5) {
								GameManager.playSound(39);
							}
							if (GameManager.ai.sprite.animation == 256) {
								setAction(172, 1);
							} else if (GameManager.ai.sprite.animation == 258) {
								setAction(174, 1);
							} else {
								setAction(62, 1);
							}
							registerKill(this);
							setState(12);
							GameManager.playSound(UTIL.randomInt(24, 26));
							this.attrs[9] = 0;
							if (link == null) {
								link = GameManager.findActor(this.attrs[18]);
							}
							if (link != null && link.kind == 6) {
								link.state = 0;
								// A linked kind 6 actor is released to its own base action
								// (attrs[0]) when its operator dies.
								link.setAction(link.attrs[0], -1);
								link.flags |= link.attrs[11] & 1;
							}
							break l1;
						case 22:
							if (GameManager.isVisible(this)) {
								markSeen();
							}
							faceTowards(this.attrs[26], this.attrs[27]);
							if (this.attrs[26] == 0 && this.attrs[27] == 0 || walkTowards(this.attrs[26], this.attrs[27], 512)) {
								setAction(45, 1);
								setState(23);
							}
							break l1;
						case 23:
							this.attrs[9] = 0;
							if (sprite.isFinished()) {
								if (sprite.animation == 98) {
									setAction(99, 1);
								} else {
									deactivate();
								}
							}
							break l1;
						case 24:
							ignite();
							setAction(44, -1);
							this.attrs[9] = 0;
							setState(22);
							if (link == null) {
								link = GameManager.findActor(this.attrs[18]);
							}
							if (link != null && link.kind == 6) {
								link.state = 0;
								link.setAction(link.attrs[0], -1);
								link.flags |= link.attrs[11] & 1;
							}
							break l1;
						case 25:
							{
								if (isRopeDrop()) {
									state = 49;
									break l1;
								}
								if (GameManager.isVisible(this)) {
									markSeen();
								}
								if (sprite.animation == 96 && !sprite.isFinished()) {
									break l1;
								}
								if (sprite.animation != 97) {
									setAction(97, -1);
								}
								if (link == null) {
									link = GameManager.findActor(this.attrs[18]);
								}
								if (this.attrs[29] > 0) {
									this.attrs[29]--;
									if (link == null) {
										faceTowards(GameManager.ai.posX2, GameManager.ai.posY2);
									} else {
										faceTowards(link.posX2, link.posY2);
									}
									probeGround();
								}
								int speed = 1024;
								if ((this.attrs[2] & 0x80) != 0) {
									speed = 256;
								}
								if (this.attrs[28] > 0) {
									// Eases the drop speed with the remaining timer. attrs[28] > 0
									// is checked first, so there is no division by zero. Example:
									// speed 1024, attrs[29] 16, attrs[28] 32 gives 1024 * 16 / 32
									// + 256 = 768, and the speed falls to 256 as the timer runs
									// out.
									speed = speed * this.attrs[29] / this.attrs[28] + 256;
								}
								boolean reached;
								if (link == null) {
									if (canMoveAt(this.posX2, posY2)) {
										reached = walkTowards(GameManager.ai.posX2, GameManager.ai.posY2, speed);
									} else {
										reached = false;
									}
									if (!reached && GameManager.ai.platform != null && GameManager.ai.platform.kind == 5) {
										updateBounds(1);
										GameManager.ai.platform.updateBounds(0);
										reached = GameManager.intersects(bounds, GameManager.ai.platform.hitBox);
									}
								} else {
									reached = GameManager.intersects(drawRect, link.drawRect);
								}
								// The drop continues while its timer runs, the enemy is alive, the
								// ground probe reports tile 1 and the target is not reached.
								if (this.attrs[29] > 0 && this.attrs[9] > 0 && animState[8] == 1 && !reached) {
									break l1;
								}
								finishDrop(reached);
								break l1;
							}
						case 26:
							setAction(5, 1);
							if (target == null) {
								if (this.attrs[10] == -1) {
									break l1;
								}
								target = findWayPoint(this.attrs[10]);
							}
							faceTowards(target.x, target.y);
							if (walkTowards(target.x, target.y, 1280)) {
								this.attrs[20] = target.waitTime;
								velX = 0;
								velY = 0;
								if (target.action == 6) {
									this.attrs[30] = 6;
									this.attrs[17] = 6;
									setState(28);
								} else {
									setState(27);
								}
								target = findWayPoint(target.nextId);
								if (target == null) {
									deactivate();
									new StringBuffer("Wrong Enemy way point:").append(debugId);
								}
							}
							break l1;
						case 27:
							if (!handleInterrupt(targetVisible)) {
								if (hasPeekAction()) {
									setAction(142, 1);
									if (this.attrs[17] > 0) {
										this.attrs[17]--;
									} else {
										this.attrs[17] = 15;
										setAction(4, -1);
										setState(28);
									}
								} else {
									setAction(4, -1);
									if (this.attrs[20] > 0) {
										this.attrs[20]--;
									} else {
										setState(26);
									}
								}
							}
							break l1;
						case 28:
							if (!handleInterrupt(targetVisible)) {
								if (this.attrs[30] > 0) {
									this.attrs[30]--;
									if (isBurstShooter()) {
										setAction(getDirectionalAction(133, getAimDirection()), 1);
									} else {
										setAction(getDirectionalAction(7, getAimDirection()), -1);
									}
									if (aimTarget == null) {
										phase = 2;
										acquireTarget(this.posX2, posY2);
									} else {
										faceTowards(aimTarget.posX2, aimTarget.posY2);
										if (!isBurstShooter() || this.attrs[16] > 0) {
											updateBounds(2);
											if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
												fireBullet(1, UTIL.angle(aimTarget.posX2 - this.posX2, aimTarget.posY2 - posY2), attackBox[0], attackBox[1], depth, this.posX2, posY2,
														false);
												this.attrs[16]--;
											}
										}
									}
								} else {
									if (hasPeekAction()) {
										this.attrs[30] = 10;
										setState(27);
										break l1;
									}
									if (this.attrs[17] > 0) {
										this.attrs[17]--;
										setAction(getDirectionalAction(48, getAimDirection()), -1);
									} else {
										this.attrs[30] = 6;
										this.attrs[17] = 6;
										resetAttack();
									}
								}
								if (!hasPeekAction()) {
									if (this.attrs[20] > 0) {
										this.attrs[20]--;
									} else {
										setState(26);
									}
								}
							}
							break l1;
						case 29:
							{
								int animation = sprite.animation;
								if (sprite.isFinished()) {
									if (animation < 77) {
										setAction(animation + 1, 1);
									} else {
										depth = -6;
										setAction(animation, -1);
									}
								}
								velY = 0;
								if (animation == 77) {
									// >> 8 drops the fraction bits of the position and / 20 gives
									// the tile. Example: posX2 10240 gives 40, which is tile 2.
									int tileX = (this.posX2 >> 8) / 20;
									int tileY = (drawRect[3] + drawRect[1] >> 1 >> 8) / 20;
									if (animState == null) {
										animState = new int[13];
									}
									animState[8] = GameManager.getTile(tileX, tileY);
									if (animState[8] == 1) {
										setAction(78, 1);
										setState(30);
										velY = 0;
									} else {
										velY = 2048;
									}
								}
								break l1;
							}
						case 30:
							if (sprite.isFinished()) {
								setAction(79, -1);
								break;
							}
							break l1;
						case 31:
						case 50:
							this.attrs[9] = 0;
							flags |= 0x10000;
							// The enemy is blown back away from the blast point in attrs[26] and
							// attrs[27].
							if (this.posX2 <= this.attrs[26]) {
								setFacing(false);
							} else {
								setFacing(true);
							}
							// At or above the blast height, the short knockdown plays; below it,
							// the enemy is thrown (state 33).
							if (posY2 <= this.attrs[27]) {
								if (state == 50) {
									setAction(141, 1);
								} else {
									setAction(70, 1);
								}
								setState(32);
								break l1;
							}
							this.attrs[11] = 100;
							setAction(80, -1);
							setState(33);
							break l1;
						case 32:
							if (sprite.isFinished()) {
								velX = 0;
								velY = 0;
								setAction(71, -1);
								setState(46);
							}
							break l1;
						case 33:
							{
								depth = 100;
								// attrs[11] climbs from 100 to 200 by 20, giving 5 frames of being
								// thrown up and back before landing.
								if (this.attrs[11] < 200) {
									this.attrs[11] += 20;
									velX = 1280;
									velY = -2560;
									break l1;
								}
								GameManager.playSound(25);
								int roll = UTIL.randomInt(0, 100);
								if (roll >= 66) {
									setAction(81, -1);
								} else if (roll >= 33) {
									setAction(84, -1);
								} else {
									setAction(168, -1);
								}
								velX = 0;
								int spread = UTIL.randomInt(-2, 2);
								// spread is -2..2, so the fall speed is 512..1536 and never zero.
								// That keeps the division on the next line safe: 17920 / 512 = 35
								// frames of falling, 17920 / 1536 = 11.
								velY = this.attrs[20] = (spread << 8) + 1024;
								// Frames to keep falling. The product of speed and frames stays
								// near 17920, so the distance fallen is about the same at any
								// speed.
								this.attrs[29] = 17920 / velY;
								setState(42);
								if (GameManager.highDetail) {
									Actor corpse = GameManager.spawnActor(this.posX2, posY2, 36, 0);
									// value is still 1 in this state, so the corpse gets a random
									// facing about half the time each way.
									corpse.setFacing(UTIL.randomInt(0, 100) < 50 ? false : value != 0);
									corpse.holder = this;
									corpse.flags = 12;
									corpse.depth = depth - 1;
								}
								break l1;
							}
						case 34:
							if (!isNear(GameManager.ai.bounds)) {
								sprite.setFrame(0);
								break l1;
							}
							faceTowards(GameManager.ai.posX2, GameManager.ai.posY2);
							setState(35);
							this.attrs[29] = 3;
							// The lunge covers a third of the gap per frame. Example: a gap of
							// 3000 moves 1000 per frame for two frames, then the snap at 1205
							// closes the rest, including any rounding.
							velX = this.attrs[26] = (GameManager.ai.posX2 - this.posX2) / 3;
							velY = this.attrs[27] = (GameManager.ai.posY2 - posY2) / 3;
						// State 34 falls through into 35 with no break, so the first lunge step
						// happens in the same frame as the setup.
						case 35:
							GameManager.ai.velX = 0;
							GameManager.ai.velY = 0;
							GameManager.holdPlayer();
							if (getAction() == 90 && !sprite.isFinished()) {
								break l1;
							}
							GameManager.playSound(16);
							setAction(91, -1);
							this.attrs[29]--;
							if (this.attrs[29] <= 0) {
								velX = 0;
								velY = 0;
								this.posX2 = GameManager.ai.posX2;
								posY2 = GameManager.ai.posY2;
								setState(36);
								break l1;
							}
							// attrs[29] is 3 before this frame's decrement, so this holds only on
							// the first lunge frame. The player is grabbed at once, not at the
							// end.
							if (3 - this.attrs[29] == 1) {
								if (isFacingLeft()) {
									GameManager.ai.setFacing(true);
								} else {
									GameManager.ai.setFacing(false);
								}
								GameManager.ai.grabber = this;
								GameManager.ai.setState(31);
							}
							velX = this.attrs[26];
							velY = this.attrs[27];
							break l1;
						case 36:
							setAction(92, -1);
							setState(37);
							break l1;
						case 37:
							if (sprite.isFinished() && getAction() == 93) {
								setAction(100, 1);
								setState(40);
							}
							break l1;
						case 38:
							// going back along the way points while shooting
							if (target == null) {
								target = findWayPoint(this.attrs[10]);
							}
							// Parsed as (no current waypoint and not going back) or no target. In
							// that case normal interrupts apply before the enemy shoots.
							if (currentWayPoint == null && !shouldGoBack() || target == null) {
								if (handleInterrupt(targetVisible)) {
									break l1;
								}
							} else {
								setAction(3, -1);
								faceTowards(target.x, target.y);
								if (!moveTowards(target.x, target.y, 1280)) {
									break l1;
								}
								// Each waypoint reached halves attrs[32], with a floor of 1.
								this.attrs[32] = this.attrs[32] >> 1;
								if (this.attrs[32] <= 0) {
									this.attrs[32] = 1;
								}
								// The route advances only when the reached point is the one
								// attrs[10] names.
								if (target != null && target.id == this.attrs[10]) {
									this.attrs[10] = target.nextId;
								}
								target = findWayPoint(this.attrs[10]);
							}
							if (aimTarget == null) {
								aimTarget = GameManager.ai;
							}
							faceTowards(aimTarget.posX2, aimTarget.posY2);
							if (isReloading()) {
								setAction(0, -1);
								break l1;
							}
							if (this.attrs[16] <= 0) {
								if (isBurstShooter() && !sprite.isFinished()) {
									break l1;
								}
								setAction(59, 1);
								GameManager.playSound(13);
								setState(13);
								break l1;
							}
							if (isBurstShooter()) {
								setAction(getDirectionalAction(133, getAimDirection()), 1);
							} else {
								setAction(getDirectionalAction(7, getAimDirection()), -1);
							}
							updateBounds(2);
							if (attackBox[1] == 0 && attackBox[3] == 0 && attackBox[0] == 0 && attackBox[2] == 0) {
								break l1;
							}
							fireBullet(1, UTIL.angle(aimTarget.posX2 - this.posX2, aimTarget.posY2 - posY2), attackBox[0], attackBox[1], depth, this.posX2, posY2, false);
							this.attrs[16]--;
							break l1;
						case 39:
							{
								if (target == null) {
									setAction(45, 1);
									setState(23);
									break l1;
								}
								if (GameManager.distance(this.posX2, posY2, target.x, target.y) <= 40) {
									setAction(44, -1);
									if (walkTowards(target.x, target.y, 256)) {
										setAction(45, 1);
										setState(23);
									}
									break l1;
								}
								setAction(43, -1);
								walkTowards(target.x, target.y, 512);
								break l1;
							}
						case 40:
							if (sprite.isFinished()) {
								if (getAction() == 101) {
									setAction(94, -1);
									setState(12);
								} else {
									this.attrs[9] = 0;
									setAction(101, 1);
									setState(12);
								}
							}
							break l1;
						case 41:
							{
								int dx = target.x - this.posX2;
								int dy = target.y - posY2;
								int absDx = UTIL.abs(dx);
								int absDy = UTIL.abs(dy);
								int step;
								if (getAction() == 111) {
									step = 3840;
								} else {
									step = 2048;
								}
								// Within one step on both axes, the enemy snaps to the waypoint
								// and enters its real initial state.
								if (absDx <= step && absDy < step) {
									this.posX2 = target.x;
									posY2 = target.y;
									if (this.attrs[11] >= 100) {
										this.attrs[11] = 100;
									}
									setAction(0, 1);
									phase = 2;
									setState(this.attrs[19]);
									break l1;
								}
								// value becomes the number of remaining steps, never below 1, and
								// divides the attrs[11] easing below. Example: absDx 10240 with
								// step 2048 gives 5 steps; attrs[11] at 200 then moves by (100 -
								// 200) / 5 = -20 to 180, so it reaches 100 as the enemy arrives.
								int steps = (absDx > absDy ? absDx : absDy) / step;
								if (steps > 0) {
									value = steps;
								}
								if (this.attrs[11] > 100) {
									int[] values = this.attrs;
									int old = values[11];
									values[11] = (100 - this.attrs[11]) / value + old;
								}
								if (absDx <= step) {
									this.posX2 = target.x;
								} else if (dx < 0) {
									this.posX2 -= step;
								} else {
									this.posX2 += step;
								}
								if (absDy <= step) {
									posY2 = target.y;
									break l1;
								}
								if (dy < 0) {
									posY2 -= step;
									break l1;
								}
								posY2 += step;
								break l1;
							}
						case 42:
							velX = 0;
							velY = this.attrs[20];
							this.attrs[29]--;
							if (this.attrs[29] > 0 && GameManager.intersects(drawRect, GameManager.viewRect)) {
								break l1;
							}
							deactivate();
							break l1;
						case 43:
							updateBounds(2);
							// Grenades are thrown only on frames with a non-empty attackBox, and
							// attrs[36] holds a 100-frame cooldown.
							if (attackBox[0] != attackBox[2] && this.attrs[36] <= 0) {
								this.attrs[36] = 100;
								GameManager.playSound(11);
								spawnProjectile(16, aimTarget.posX2, aimTarget.posY2);
							}
							if (sprite.isFinished()) {
								setAction(returnAction, 1);
								if (prevState >= 0) {
									setState(prevState);
								}
							}
							break l1;
						case 44:
							updateBounds(2);
							if (attackBox[0] != attackBox[2] && this.attrs[37] <= 0) {
								this.attrs[37] = 60;
								int startX = attackBox[0];
								int startY = attackBox[1];
								// Actions 112, 113 and 114 throw up, level and down. The start
								// point is pushed out along that direction by sin(32) * 15.
								int offset = UTIL.sin(32) * 15;
								int projectileType = 23;
								int speedX;
								int originX;
								int speedY;
								switch (getAction()) {
									case 112:
										if (isFacingLeft()) {
											projectileType = 28;
											originX = startX - offset;
											startY -= offset;
											speedX = -768;
											speedY = -768;
											break;
										}
										projectileType = 30;
										originX = startX + offset;
										startY -= offset;
										speedX = 768;
										speedY = -768;
										break;
									case 113:
										if (isFacingLeft()) {
											projectileType = 27;
											originX = startX - offset;
											speedX = -768;
											speedY = 0;
											break;
										}
										projectileType = 23;
										originX = offset + startX;
										speedX = 768;
										speedY = 0;
										break;
									case 114:
										if (isFacingLeft()) {
											projectileType = 26;
											originX = startX - offset;
											startY += offset;
											speedX = -768;
											speedY = 768;
											break;
										}
										projectileType = 24;
										originX = startX + offset;
										startY += offset;
										speedX = 768;
										speedY = 768;
										break;
									default:
										speedX = 0;
										originX = startX;
										speedY = 0;
										break;
								}
								int targetX = aimTarget.posX2;
								int targetY = aimTarget.hitBox[1] + aimTarget.hitBox[3] >> 1;
								Actor projectile = GameManager.spawnActor(attackBox[0], attackBox[1], 7, projectileType);
								projectile.depth = depth;
								projectile.attrs[2] = -5;
								projectile.attrs[4] = originX;
								projectile.attrs[5] = startY;
								// attrs[4..9] store the start point, the midpoint and the end
								// point of the throw. The end point is the middle height of the
								// target's hit box.
								projectile.attrs[6] = originX + targetX >> 1;
								projectile.attrs[7] = startY + targetY >> 1;
								projectile.attrs[8] = targetX;
								projectile.attrs[9] = targetY;
								projectile.velX = speedX;
								projectile.velY = speedY;
							}
							if (sprite.isFinished()) {
								setAction(returnAction, 1);
								if (prevState >= 0) {
									setState(prevState);
								}
							}
							break l1;
						case 45:
							if (sprite.isFinished()) {
								switch (getAction()) {
									case 88:
										setAction(89, -1);
										break;
									case 119:
										setAction(120, 1);
										// Actions 119 and 120 chain into the next death animation
										// and stay in this state, unlike the others, which go to
										// state 12.
										return;
									case 120:
										this.attrs[9] = 0;
										setAction(121, 1);
										return;
									case 121:
										setAction(122, -1);
										break;
									case 123:
										setAction(124, -1);
										break;
									case 126:
										setAction(127, -1);
										break;
									case 178:
										setAction(179, -1);
										break;
									default:
										break;
								}
								this.attrs[9] = 0;
								setState(12);
							}
							break l1;
						case 46:
							if (this.attrs[43] != 0) {
								// attrs[43] is an item index plus one, with 0 meaning none. It is
								// cleared so the item drops only once.
								dropItem(this.attrs[43] + 0 - 1, this.posX2, posY2, 20);
								this.attrs[43] = 0;
							}
							depth = 0;
							if (pendingAction != -1 && !sprite.isFinished()) {
								break l1;
							}
							break;
						case 48:
							if (sprite.isFinished()) {
								finishSpecial();
							}
							break l1;
						case 49:
							// sliding down a rope from the drop ship
							if (GameManager.enemySpawner == null) {
								if (this.attrs[14] > 0) {
									GameManager.enemySpawner = GameManager.findActor(this.attrs[14]);
								} else {
									new StringBuffer("The Enemy not in Enemy creater:").append(debugId);
								}
							}
							flags |= 4;
							if (GameManager.isVisible(this)) {
								markSeen();
							}
							switch (getAction()) {
								case 96:
								case 128:
									if (pendingAction == -1) {
										setAction(getAction(), 1);
									}
									if (GameManager.dropShip != null) {
										depth = GameManager.dropShip.depth + 1;
										if (GameManager.dropShip != null) {
											// The drop ship carries two riders. attrs[8] and
											// attrs[9] hold the debugId of the rider in each slot,
											// and -1 means free. The first rider claims slot 8 and
											// the second claims slot 9. Every rider must clear its
											// slot on landing (1586-1591), or later riders find no
											// free slot.
											if (GameManager.dropShip.attrs[8] != -1 && GameManager.dropShip.attrs[8] != debugId) {
												if (GameManager.dropShip.attrs[9] == -1) {
													GameManager.dropShip.attrs[9] = debugId;
												}
											} else {
												GameManager.dropShip.attrs[8] = debugId;
											}
											if (GameManager.dropShip.attrs[8] == debugId) {
												// Slot 8 rides at the ship's bounds corner and slot
												// 9 at its attackBox corner.
												this.posX2 = GameManager.dropShip.bounds[0];
												posY2 = GameManager.dropShip.bounds[1];
											} else if (GameManager.dropShip.attrs[9] == debugId) {
												this.posX2 = GameManager.dropShip.attackBox[0];
												posY2 = GameManager.dropShip.attackBox[1];
											}
											velX = GameManager.dropShip.velX;
										}
										setFacing(false);
										if (sprite.isFinished()) {
											setAction(97, -1);
											break;
										}
										// Returning skips the shared move() at the end, so the
										// rider stays pinned to the ship position set above and is
										// not moved again this frame.
										return;
									}
									break l1;
								case 97:
									break;
								case 129:
									velX = 0;
									if (sprite.isFinished()) {
										velX = GameManager.dropShip.attrs[12];
										setAction(130, 1);
									}
									break l1;
								case 130:
									velX = GameManager.dropShip.velX + 1024;
									if (!sprite.isFinished() && !GameManager.intersects(drawRect, GameManager.ai.hitBox)) {
										break l1;
									}
									this.posX2 = (drawRect[0] + drawRect[2] >> 1) + velX;
									posY2 = drawRect[3];
									GameManager.spawnEffect(this.posX2, posY2, -1, false, false, false, 15);
									setAction(131, 1);
									setState(23);
									velX = 0;
									velY = 0;
									depth = 0;
									if (GameManager.dropShip.attrs[8] == debugId) {
										GameManager.dropShip.attrs[8] = -1;
										break l1;
									}
									if (GameManager.dropShip.attrs[9] == debugId) {
										GameManager.dropShip.attrs[9] = -1;
									}
									break l1;
								case 131:
									if (sprite.isFinished()) {
										deactivate();
									}
									break l1;
								default:
									break l1;
							}
							velX = 0;
							// After landing on the rope (action 97), the rider slides until it
							// passes the far edge of its own slot's box, then starts the drop-off
							// (129).
							if (GameManager.dropShip.attrs[8] == debugId) {
								if (this.posX2 >= GameManager.dropShip.bounds[2]) {
									setAction(129, 1);
								}
								break l1;
							}
							if (GameManager.dropShip.attrs[9] == debugId && this.posX2 >= GameManager.dropShip.attackBox[2]) {
								setAction(129, 1);
							}
							break l1;
						case 51:
							if (sprite.isFinished()) {
								setAction(144, -1);
							}
							// The peek offsets are 1280 and 2560 (5 and 10 units) below the cover
							// height in attrs[4].
							posY2 = this.attrs[4];
							if (this.posX2 < GameManager.ai.posX2) {
								posY2 = this.attrs[4];
								returnToIdle();
								break l1;
							}
							if (this.attrs[17] > 0) {
								this.attrs[17]--;
								break l1;
							}
							posY2 = this.attrs[4] + 1280;
							setAction(3, -1);
							this.attrs[17] = 40;
							setState(52);
							break l1;
						case 52:
							if (!handleInterrupt(targetVisible)) {
								posY2 = this.attrs[4] + 2560;
								if (this.attrs[30] > 0) {
									if (this.attrs[16] <= 0) {
										if (!isBurstShooter() || sprite.isFinished()) {
											setAction(59, 1);
											GameManager.playSound(13);
											setState(13);
										}
									} else {
										this.attrs[30]--;
										if (isBurstShooter()) {
											setAction(getDirectionalAction(133, getAimDirection()), 1);
										} else {
											setAction(getDirectionalAction(7, getAimDirection()), -1);
										}
										if (aimTarget == null) {
											phase = 2;
											acquireTarget(this.posX2, posY2);
										}
										faceTowards(aimTarget.posX2, aimTarget.posY2);
										if (!isBurstShooter() || this.attrs[16] > 0) {
											updateBounds(2);
											if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
												fireBullet(1, UTIL.angle(aimTarget.posX2 - this.posX2, aimTarget.posY2 - posY2), attackBox[0], attackBox[1], depth, this.posX2, posY2,
														false);
												this.attrs[16]--;
											}
										}
									}
								} else if (this.posX2 >= GameManager.ai.posX2) {
									this.attrs[30] = 15;
									setAction(143, 1);
									this.posX2 = this.attrs[3];
									posY2 = this.attrs[4] + 1280;
									// value is still 1 here, so the facing follows bit 0 of
									// attrs[1].
									setFacing((this.attrs[1] & 1) == 0 ? false : value != 0);
									setState(51);
								} else if (this.attrs[30] <= 0) {
									this.attrs[30] = 15;
								}
							}
							break l1;
						case 53:
							if (aimTarget != null && canReach(this)) {
								if (!moveTowards(aimTarget.posX2, aimTarget.posY2, 1280) && (phase <= 0 || !GameManager.contains(drawRect, GameManager.viewRect))) {
									break l1;
								}
								resetMovement();
								setAction(0, 1);
								setState(1);
								break l1;
							}
							// Without a target in reach the enemy gives up and goes home through
							// state 16.
							setAction(58, 1);
							setState(16);
							break l1;
						case 54:
							if (phase != 0 && getAction() != 55) {
								setAction(55, 1);
							} else if (this.attrs[29] == 0) {
								setAction(152, 1);
								this.attrs[29]--;
							} else if (this.attrs[29] > 0) {
								this.attrs[29]--;
							}
							if (sprite.isFinished()) {
								int action = getAction();
								if (action == 55) {
									setAction(55, 1);
									setFacing(!isFacingLeft());
									// The turn is complete once the facing bit matches bit 0 of
									// the starting facing in attrs[1]; fleeing begins then
									// (attrs[35] = 2).
									if ((flags & 1) == (this.attrs[1] & 1)) {
										this.attrs[35] = 2;
									}
								} else if (action == 153) {
									this.attrs[20]--;
									if (this.attrs[20] <= 0) {
										setAction(this.attrs[0], -1);
									} else {
										setAction(153, 1);
									}
								} else if (action == 152) {
									setAction(153, 1);
								}
							}
							break l1;
						case 55:
							// vehicle cruising before choosing an attack
							if (!isVehicleDisabled()) {
								if (sprite.isFinished()) {
									setAction(161, -1);
									overlaySprite.setAnimation(1, -1);
								}
								if (!isStationaryVehicle() && !isSlowVehicle()) {
									// Behind the view the vehicle catches up at 4864, ahead of it
									// it drops back at 2304, and inside it cruises at 3584.
									if (this.posX2 < GameManager.viewRect[0]) {
										velX = 4864;
									} else if (this.posX2 > GameManager.viewRect[2]) {
										velX = 2304;
									} else {
										velX = 3584;
									}
								} else {
									if (this.attrs[26] <= 0) {
										// Slow and stationary vehicles swing between a random
										// point 120..180 units into the view (shifted by 8) and 60
										// units (15360).
										this.attrs[26] = UTIL.randomInt(120, 180) << 8;
									}
									if (velX == 4864 && this.posX2 > GameManager.viewRect[0] + this.attrs[26]) {
										velX = 2304;
									} else if (velX == 2304 && this.posX2 < GameManager.viewRect[0] + 15360) {
										velX = 4864;
										this.attrs[26] = 0;
									} else if (velX == 0) {
										velX = 4864;
										this.attrs[26] = 0;
									} else if (this.posX2 < GameManager.viewRect[0]) {
										velX = 4864;
										this.attrs[26] = 0;
									} else if (this.posX2 > GameManager.viewRect[2]) {
										velX = 2304;
										this.attrs[26] = 0;
									}
								}
								// The attack timer counts down only while the vehicle is on
								// screen.
								if (GameManager.intersects(drawRect, GameManager.viewRect)) {
									this.attrs[20]--;
								}
								if (this.attrs[20] <= 0) {
									if (isStationaryVehicle()) {
										this.attrs[29] = 30;
									} else {
										int roll = UTIL.randomInt(0, 100);
										// attrs[41] works as the percent chance (0..100) of
										// ramming (state 56); otherwise the vehicle shoots (state
										// 58). Slow vehicles always shoot, and melee-only ones
										// always ram. Each attack resets attrs[41]: 30 after a
										// ram, 70 after a shot, 50 after 62 and 63.
										if (!isMeleeOnly() && (roll >= this.attrs[41] || isSlowVehicle())) {
											this.attrs[29] = 30;
											state = 58;
										} else {
											this.attrs[29] = 10;
											state = 56;
										}
									}
								}
							}
							break l1;
						case 56:
							if (!isVehicleDisabled()) {
								int action = getAction();
								if (action != 162 && action != 163) {
									if (sprite.isFinished()) {
										setAction(161, 1);
									}
									int dx = this.posX2 - GameManager.ai.posX2;
									int absDx = UTIL.abs(dx);
									// The vehicle closes the horizontal gap by 2048 per frame. It
									// counts as in range within 5120 (20 units) on both axes;
									// flying vehicles also close vertically by 512.
									if (absDx <= 2048) {
										this.posX2 = GameManager.ai.posX2;
									} else if (dx > 0) {
										this.posX2 -= 2048;
									} else {
										this.posX2 += 2048;
									}
									int inRange;
									if (absDx <= 5120) {
										inRange = 1;
									} else {
										inRange = 0;
									}
									int dy = posY2 - GameManager.ai.posY2;
									int absDy = UTIL.abs(dy);
									if (isFlying()) {
										if (absDy > 5120) {
											if (dy > 0) {
												posY2 -= 512;
												if (inRange != 0) {
													inRange = 0;
												}
											} else {
												posY2 += 512;
												if (inRange != 0) {
													inRange = 0;
												}
											}
										}
									} else if (inRange != 0 && absDy > 5120) {
										inRange = 0;
									}
									// Post-decrement: the timer ticks only while in range, and the
									// ram starts once it was already 0.
									if (inRange != 0 && this.attrs[29]-- <= 0) {
										if (dy > 0) {
											setAction(162, 1);
										} else {
											setAction(163, 1);
										}
									}
									velX = GameManager.ai.velX;
									if (isFlying()) {
										// posY2 is shifted by the player's vertical speed only for
										// the ground probe, then restored at 1830. The probe looks
										// one frame ahead while the real position is unchanged.
										posY2 += GameManager.ai.velY;
										velY = GameManager.ai.velY;
										if (!isSolidGround(probeGround())) {
											if (UTIL.randomInt(0, 100) > 50 && !hasContact(this) && GameManager.intersects(GameManager.ai.drawRect, drawRect)) {
												die();
												break l1;
											}
											velY = 0;
										}
										posY2 -= GameManager.ai.velY;
									}
								} else {
									if (sprite.isFinished()) {
										setAction(getAction(), 1);
									}
									updateBounds(2);
									if (attackBox[0] != attackBox[2] && GameManager.intersects(attackBox, GameManager.ai.hitBox)) {
										GameManager.ai.takeHit(this, 50, 9);
										Actor spark = GameManager.spawnActor(attackBox[0] + attackBox[2] >> 1, attackBox[1] + attackBox[3] >> 1, 47, 1);
										if (spark != null) {
											spark.velX = GameManager.ai.velX;
											spark.depth = 21;
										}
									} else {
										// value is reused here as the hit flag. It stays 1 after a
										// hit, so the ram ends on the first hit or when the
										// animation ends.
										value = 0;
									}
									// Any ram ends with fixed cooldowns, and attrs[41] drops to
									// 30. This lowers the chance of picking another ram at 1760.
									if (value != 0 || sprite.isFinished()) {
										this.attrs[29] = 30;
										this.attrs[20] = 30;
										this.attrs[41] = 30;
										setState(55);
									}
									velX = GameManager.ai.velX;
								}
							}
							break l1;
						case 57:
							if (sprite.isFinished()) {
								setAction(161, -1);
							}
							if (this.attrs[29] > 0) {
								velX = 0;
								velY = 0;
								this.attrs[29]--;
								break l1;
							}
							if (GameManager.actorDistance(this, GameManager.ai) <= 60) {
								updateBounds(1);
								// Contact damage needs overlapping bounds, the player not already
								// knocked down (state 50) and no hit timer running.
								if (GameManager.intersects(bounds, GameManager.ai.bounds) && GameManager.ai.state != 50 && GameManager.ai.hitTimer <= 0) {
									GameManager.ai.posY2 = posY2 + 1;
									dealDamage(GameManager.ai, 20, 8, 0, 0, 8);
									if (!GameManager.ai.isInvulnerable()) {
										if (isFacingLeft()) {
											GameManager.ai.setFacing(false);
										} else {
											GameManager.ai.setFacing(true);
										}
										GameManager.ai.setState(50);
									}
								}
							} else if (!isFacingLeft() && this.posX2 >= GameManager.viewRect[2] + 10240) {
								this.attrs[29] = 32;
								setFacing(true);
								overlaySprite.drawFlags |= 1;
								this.posX2 = GameManager.viewRect[2] + 20480;
								if (isFlying()) {
									posY2 = GameManager.ai.posY2;
								}
							} else if (isFacingLeft() && this.posX2 <= GameManager.viewRect[0] - 10240) {
								this.attrs[29] = 32;
								setFacing(false);
								overlaySprite.drawFlags &= ~1;
								this.posX2 = GameManager.viewRect[0] - 20480;
								if (isFlying()) {
									posY2 = GameManager.ai.posY2;
								}
							} else {
								overlaySprite.setAnimation(1, -1);
							}
							if (isFacingLeft()) {
								velX = -2560;
							} else {
								velX = 2560;
							}
							velY = 0;
							flags |= 4;
							flags |= 8;
							break l1;
						case 58:
							if (!isVehicleDisabled()) {
								if (sprite.isFinished()) {
									setAction(getAction(), 1);
								}
								if (getAction() == 164) {
									updateBounds(2);
									if (attackBox[0] != attackBox[2]) {
										spawnProjectile(43, GameManager.ai.posX2 + 20480, GameManager.ai.posY2);
										this.attrs[29] = 30;
										this.attrs[20] = 30;
										this.attrs[41] = 70;
										setState(55);
										if (isSlowVehicle()) {
											velX = 2304;
											break l1;
										}
									}
									velX = GameManager.ai.velX;
								} else {
									int dx = this.posX2 - GameManager.ai.posX2;
									int absDx = UTIL.abs(dx);
									// The vehicle fires only when the horizontal gap is 70..90
									// units (17920..23040). Otherwise it steps 2048 toward that
									// band.
									if (absDx >= 17920 && absDx <= 23040) {
										setAction(164, 1);
									} else if (absDx >= 17920 && dx >= 0) {
										this.posX2 -= 2048;
									} else {
										this.posX2 += 2048;
									}
									velX = GameManager.ai.velX;
								}
							}
							break l1;
						case 59:
							{
								velX = 0;
								velY = 0;
								faceTowards(GameManager.ai.posX2, GameManager.ai.posY2);
								if (sprite.isFinished()) {
									setAction(0, -1);
								}
								if (GameManager.intersects(drawRect, GameManager.viewRect)) {
									this.attrs[29]--;
								}
								int centered;
								// posX is a screen position here, and 120..230 counts as centered.
								if (posX >= 120 && posX <= 230) {
									centered = 1;
								} else {
									centered = 0;
								}
								// The enemy waits out the countdown unless it is centered and its
								// last attack was state 60 (attrs[41] = 100). Centered leads to
								// state 61 and 166, anywhere else to state 60.
								if (this.attrs[29] > 0 && (centered == 0 || this.attrs[41] == 0)) {
									break l1;
								}
								if (centered != 0) {
									setAction(166, 1);
									this.attrs[41] = 0;
									state = 61;
									break l1;
								}
								setAction(23, 1);
								this.attrs[41] = 100;
								state = 60;
								break l1;
							}
						case 60:
							if (getAction() != 23 || sprite.isFinished()) {
								setAction(23, 1);
							}
							faceTowards(GameManager.ai.posX2, GameManager.ai.posY2);
							updateBounds(2);
							if (attackBox[1] == 0 && attackBox[3] == 0 && attackBox[0] == 0 && attackBox[2] == 0) {
								break l1;
							}
							spawnProjectile(43, GameManager.ai.posX2 + 20480, GameManager.ai.posY2);
							this.attrs[29] = 50;
							state = 59;
							break l1;
						case 61:
							{
								faceTowards(GameManager.ai.posX2, GameManager.ai.posY2);
								if (getAction() != 166 || sprite.isFinished()) {
									setAction(166, 1);
								}
								updateBounds(2);
								if (attackBox[1] == 0 && attackBox[3] == 0 && attackBox[0] == 0 && attackBox[2] == 0) {
									break l1;
								}
								Actor projectile = GameManager.spawnActor(attackBox[0], attackBox[1], 7, 46);
								projectile.attrs[2] = 0;
								projectile.attrs[4] = GameManager.toScreenX(attackBox[0]);
								projectile.velY = 2560;
								projectile.depth = GameManager.ai.depth - 1;
								this.attrs[29] = 50;
								state = 59;
								break l1;
							}
						case 62:
							if (sprite.isFinished()) {
								setAction(161, 1);
							}
							if (this.attrs[29] > 0) {
								velX = 3584;
								this.attrs[29]--;
								break l1;
							}
							if (posX - 80 < GameManager.ai.posX && this.posX2 < GameManager.viewRect[2]) {
								velX = 10240;
								overlaySprite.setAnimation(20, -1);
								updateBounds(1);
								if (GameManager.intersects(bounds, GameManager.ai.bounds)) {
									GameManager.ai.takeHit(this, 50, 9);
								}
								break l1;
							}
							velX = 3584;
							overlaySprite.setAnimation(1, -1);
							this.attrs[29] = 30;
							this.attrs[20] = 30;
							this.attrs[41] = 50;
							flags &= 8;
							setState(55);
							break l1;
						case 63:
							if (target != null && !walkTowards(target.x, target.y, 4864)) {
								// Eases attrs[11] toward 100 over the remaining distance in
								// 19-unit steps. Example: distance 95 gives 5 steps, so 50 moves
								// to 60.
								int steps = GameManager.distance(this.posX2, posY2, target.x, target.y) / 19;
								if (steps == 0) {
									this.attrs[11] = 100;
									break l1;
								}
								int[] values = this.attrs;
								int old = values[11];
								values[11] = (100 - this.attrs[11]) / steps + old;
								break l1;
							}
							this.attrs[11] = 100;
							target = null;
							this.attrs[31] &= ~0x100;
							this.attrs[31] &= ~0x200;
							this.attrs[29] = 30;
							this.attrs[20] = 30;
							this.attrs[41] = 50;
							setState(55);
							break l1;
						default:
							break l1;
					}
					// Reached only when a case leaves the switch with a plain break instead of
					// break l1. State 46 does this once its death animation has ended, which
					// removes the body.
					deactivate();
				}
				// ride along with the platform the enemy stands on
				if (platform != null) {
					// Standing on a platform copies its velocity, so the enemy moves with it.
					velX = platform.velX;
					velY = platform.velY;
				}
				move();
				// Non-vehicles use velocity as a one-frame push, cleared after each move. Vehicles
				// keep theirs between frames.
				if (!isVehicle()) {
					velX = 0;
					velY = 0;
				}
			}
		}
	}
}
