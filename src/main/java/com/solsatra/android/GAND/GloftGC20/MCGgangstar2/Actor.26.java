package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

// Game actor: position, movement and animation state, and the per-frame update.
final class Actor
{
	public static int walkCounter;
	static Actor currentActor;
	/**
	 * Direction table of (x, y) pairs, indexed by direction << 1.
	 */
	public static short[] indices;
	static int eventKind;
	static int eventSub;
	static boolean halted;
	static boolean scriptFlag;
	public static int globalCounter = 0;
	public static int rangeState = 0;
	public static int scrollSpeedX = GameLoop.toFixed(26);
	public static int scrollSpeedY = GameLoop.toFixed(22);
	public static Actor altTarget = null;
	public static Actor targetPoint = null;
	static int[] slotCounts = new int[3];
	public static boolean chained = false;
	public static boolean engaged = false;
	public static int mode = 0;
	public static int returnMode = -1;
	public static int turnTimer = 0;
	public static int facing = 0;
	public static boolean comboEnabled = false;
	public static int attackPhase = -1;
	public static int comboCount = -1;
	static boolean aiming = false;
	public static int initialCount = 3;
	private int lastX;
	private int frameIndex;
	public int facingDir;
	public Actor target;
	Actor partner;
	public Animator animator;
	public int posX;
	public int posY;
	public int depth;
	public int hoverCol;
	public int animFrame2;
	public int animVariant;
	boolean waiting;
	boolean dying;
	public int tickCount;
	private boolean sliding;
	private boolean frozenFlag;
	private byte charges;
	private byte pendingSlot;
	private int collisionLayer;
	private int animKind;
	private int desiredDirX;
	private int desiredDirY;
	private int limitX;
	private int limitY;
	private int altPosX;
	private int altPosY;
	private int originDepth;
	private int cachedIndex;
	private int animStep2;
	private int axisFlag;
	private int aggression2;
	private int altThreshold;
	private int targetSub2;
	private int friction;
	private int targetDepth;
	private int targetX2;
	private int targetY2;
	private int pathStep;
	private int aiDelay;
	private int lastY;
	int speed = 0;
	int velX = 0;
	int velY = 0;
	int flags = 0;
	/**
	 * Indices used here: 0 selects the update path, and 0 disables updates. 1 is the direction and
	 * 2 the script list, with -1 meaning none. 3 is the kind passed to weaponSlot, 16 the script
	 * position, and 17 reverses the slide when -1.
	 */
	final byte[] stateBytes = new byte[19];
	final short[] tileIndices = new short[10];
	int heading = 0;
	public int slot = -1;
	public int slot2 = -1;
	private boolean toggled = false;
	public boolean dead = false;
	private int savedDepth = -1;
	public boolean pauseRequested = false;
	private int cooldown4 = 0;
	private int idleTimer = 0;
	private int actionTimer2 = 0;
	private boolean collided2 = false;

	/**
	 * Per-frame update. It runs only when stateBytes[0] is nonzero and takes one of three paths:
	 * the slide, the knockback while dead, or the per-state switch.
	 */
	public final void update2()
	{
		// Bit 0x200000 is cleared every frame, even for an inactive actor.
		flags &= ~0x200000;
		if (stateBytes[0] != 0)
		{
			// The position and depth are snapshotted before any movement. altPosX/altPosY and
			// savedDepth restore them when a knockback step is rejected.
			this.slot = this.posX;
			this.slot2 = this.posY;

			altPosX = this.posX;
			altPosY = this.posY;

			this.savedDepth = this.depth;
			this.originDepth = GameWorld.getRecordHeight(TileMap.cellIndex(0, GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY)));

			// These timers count milliseconds via frameDelta. idleTimer is reset when a knockback
			// stops and when icon 28 has idled 500.
			this.idleTimer += GameLoop.frameDelta;
			this.actionTimer2 += GameLoop.frameDelta;
			aiDelay += GameLoop.frameDelta;

			this.lastX = this.posX;
			this.lastY = this.posY;

			this.frameIndex = this.heading;

			// States 2 and 3 freeze their animation while speed is zero. All other states always
			// advance it.
			if (animator != null)
				if ((stateBytes[0] != 2 && stateBytes[0] != 3) || this.speed != 0)
					animator.advance(GameLoop.frameDelta);

			// This counts frames, not time, and stops at zero.
			if (this.cooldown4 > 0)
				this.cooldown4--;

			int varMax;
			int varMin;
			if (this.hoverCol > 0)
			{
				// shake amplitude is currently always zero
				int x = (this.hoverCol + 10) * 0;
				int y = (this.hoverCol + 10) * 0;

				x = GameLoop.randomRange(-x, x);
				y = GameLoop.randomRange(-y, y);

				this.posX = (x >> 8) + this.posX;
				this.posY = this.posY + (y >> 8);

				this.hoverCol--;
			}

			if (this.sliding)
			{
				this.sliding = false;
				this.stopMoving();

				if (GameWorld.player == this)
				{
					updateActor();

					// stateBytes[17] of -1 reverses the direction of the slide.
					if (stateBytes[17] == -1 && this.speed > 0)
					{
						this.speed = -this.speed;
					}

					// The camera follows the player only outside scripts and pauses.
					if (!GameWorld.scriptActive && !GameWorld.paused)
					{
						GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), 0, 0);

						GameWorld.flush();
					}
				}
				else if (!this.sliding)
				{
					if (this.dying)
					{
						this.updatePhysics();
					}
					else
					{
						// slow the slide down by a sixteenth each frame
						int decay = this.speed / 16;
						this.sliding = true;
						this.speed -= decay;

						if ((decay <= 0) || (this.speed <= 0))
						{
							this.sliding = false;
							this.speed = 0;
						}

						// The velocity runs along the heading copied into frameIndex. attackSpeed
						// must be nonzero.
						this.velX = this.speed * GameLoop.sinFixed(GameLoop.roundFixed(this.frameIndex)) / GameWorld.attackSpeed;
						this.velY = this.speed * GameLoop.cosFixed(GameLoop.roundFixed(this.frameIndex)) / GameWorld.attackSpeed;
					}
				}
			}
			else if (this.dead)
			{
				// Knockback animation 30 moves on to 31 once finished. This happens only in states
				// 1 and 4, and only while none of flag bits 0x80000000, 0x20000000 or 0x20000 is
				// set.
				if ((this.stateBytes[0] == 4 || this.stateBytes[0] == 1) && (this.flags & 0x80000000) != 0x80000000 && (this.flags & 0x20000000) != 0x20000000 && (this.flags & 0x20000) != 0x20000 && this.getStateIcon(this) == 30 && this.animator.isFinished())
				{
					this.setAnimFrame(this, 31, this.stateBytes[1], 1);
				}

				// indices holds an (x, y) pair per direction, so direction << 1 is the x entry.
				// speed / attackSpeed is integer division before the multiply. With speed 700 and
				// attackSpeed 256 the factor is 2, and any speed below attackSpeed gives zero
				// velocity.
				this.velX = indices[this.stateBytes[1] << 1] * (this.speed / GameWorld.attackSpeed);
				this.velY = indices[(this.stateBytes[1] << 1) + 1] * (this.speed / GameWorld.attackSpeed);

				// The move is rounded first and then scaled by 24/16: a rounded step of 10 becomes
				// 15.
				this.posX += GameLoop.roundFixed(this.velX * GameWorld.gameMode) * 24 / 16;
				this.posY += GameLoop.roundFixed(this.velY * GameWorld.gameMode) * 24 / 16;

				this.applyGravity(this);

				// Each frame speed loses 1/friction, so friction 4 takes 400 to 300. Zero friction
				// stops at once instead of dividing.
				if (this.friction != 0)
				{
					this.speed -= this.speed / this.friction;
				}
				else
				{
					this.speed = 0;
				}

				knockback:
				{
					// With collisionLayer -1 there are no collision, stop or animation checks, so
					// the actor keeps drifting while dead stays set.
					if (this.collisionLayer != -1)
					{
						this.updateBounds();

						// Event 265 goes through applyEvent in state 1 and through handleAction in
						// state 4.
						if (stateBytes[0] == 1)
						{
							this.applyEvent(265, null);
						}
						else if (stateBytes[0] == 4)
						{
							this.handleAction(265, null);
						}

						this.markAttacker(this);

						// A move is rejected if the depth rose by more than one level or moveActor
						// reports a block. The pre-move snapshot is then restored and speed
						// halved. (d + 8) % 16 turns a 16-step direction around, so 3 becomes 11
						// and 12 becomes 4.
						if ((this.depth - this.savedDepth > 1) || this.moveActor(this, false))
						{
							this.posX = this.altPosX;
							this.posY = this.altPosY;
							this.depth = this.savedDepth;

							this.speed /= 2;

							if (stateBytes[0] != 5 && stateBytes[0] != 2 && stateBytes[0] != 3)
							{
								varMin = stateBytes[1];
								varMax = ((varMin + 8) % 16);

								stateBytes[1] = (byte)varMax;
							}
						}
						else
						{
							// The depth follows the tile height record unless bit 0x40 is set
							// there. The mask clears bits 5 and 7; bit 6 is already known to be
							// zero.
							int flagsAt = GameWorld.getRecordHeight(TileMap.cellIndex(0, GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY)));

							if ((flagsAt & 0x40) == 0)
							{
								this.depth = flagsAt & 0xFFFFFF1F;
							}
						}

						// Motion goes on only while speed is at least 512, since 512 / 2 is 0x100.
						// Speed 511, or any negative speed, falls into the stop branch instead.
						if (this.speed != 0 && this.speed / 2 >= 0x100)
						{
							if (GameWorld.player == this && !GameWorld.scriptActive && !GameWorld.paused)
							{
								GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), 0, 0);

								GameWorld.flush();
							}

							if (this.animator != null && this.animator.getSequenceIndex() != -1)
							{
								this.animator.setPosition(GameLoop.roundFixed(this.posX) - TileMap.getScrollX(), GameLoop.roundFixed(this.posY) - TileMap.getScrollYOffset());
							}

							// friction is never zero here: zero friction zeroes speed above, and
							// then the speed test fails. It drops by one every friction*4 frames
							// and stops at 2. At 2 the speed halves each frame, so the slide ends
							// quickly.
							if (GameLoop.frameCount % (this.friction << 2) == 0 && this.friction > 2)
							{
								this.friction--;
							}
						}
						else
						{
							this.speed = 0;
							this.idleTimer = 0;

							if (GameWorld.player == this)
							{
								if (!GameWorld.scriptActive)
								{
									GameWorld.lastCommand = 8;

									GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), 0, 0);
								}
							}

							if (this.animator != null && this.stateBytes[0] != 5 && this.stateBytes[0] != 2 && this.stateBytes[0] != 3)
							{
								// In the stop branch, animation 31 moves to 32. 32, once finished,
								// returns to animation 0, but only while tileIndices[0] is
								// positive.
								if (((flags & 0x80000000) != 0x80000000) && ((flags & 0x20000000) != 0x20000000) && ((flags & 0x20000) != 0x20000))
								{
									if (this.getStateIcon(this) == 31)
									{
										setAnimFrame(this, 32, this.stateBytes[1], 1);
										break knockback;
									}
									if (this.getStateIcon(this) == 32)
									{
										if (!this.animator.isFinished())
										{
											break knockback;
										}

										if (this.tileIndices[0] > 0)
										{
											setAnimFrame(this, 0, this.stateBytes[1], -1);
										}
									}
								}
								else if (this.tileIndices[0] > 0)
								{
									setAnimFrame(this, 0, this.stateBytes[1], -1);
								}
							}

							// A 16-step direction divided by 4 gives 0..3, so 13 becomes 3.
							if (this.stateBytes[0] != 5 && this.stateBytes[0] != 2 && this.stateBytes[0] != 3)
							{
								varMin = stateBytes[1];
								varMax = varMin / 4;

								stateBytes[1] = (byte)varMax;
							}

							// This ends the knockback. The 0x400 bit cleared below blocks control
							// in state 1, so clearing both hands control back.
							this.dead = false;

							if (this.stateBytes[0] != 5 && this.stateBytes[0] != 2 && this.stateBytes[0] != 3)
							{
								varMin = stateBytes[1];

								// Results of 4 or more from toTileCoordPair are divided by 4
								// again, keeping stateBytes[1] a 4-step direction.
								varMax = this.toTileCoordPair(varMin, 4);

								this.stateBytes[1] = (byte)varMax;

								if (this.stateBytes[1] >= 4)
								{
									varMin = stateBytes[1];
									varMax = varMin / 4;

									this.stateBytes[1] = (byte)varMax;
								}
							}

							flags &= ~0x400;
						}
					}
				}

				// State 5 keeps flickering during a knockback.
				if (this.stateBytes[0] == 5)
				{
					this.updateFlicker();
				}
			}
			else
			{
				// Normal path. State 1 is the controlled actor, which makes itself
				// GameWorld.player below.
				switch (this.stateBytes[0])
				{
					case 1:

						if ((GameWorld.previousMode == 0) || (GameWorld.previousMode == 4))
						{
							this.stateBytes[3] = 0;
						}

						control:
						{
							if (!GameWorld.paused && !GameWorld.frozen)
							{
								// Control needs bit 0x400 clear and dead false. Icon 28 blocks it
								// except in mode 3.
								if (((flags & 0x400) != 0x400) && !this.dead && ((this.getStateIcon(this)) != 28 || mode == 3))
								{
									if ((this.getStateIcon(this)) == 5)
									{
										if (this.animator.isFinished())
										{
											// Icon 5 plays to its end and then returns to
											// returnMode, where 2 and 3 are replaced by 0.
											if (returnMode == 2 || returnMode == 3)
											{
												returnMode = 0;
											}
											this.changeState(returnMode);
											this.endAction();
										}

										GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), 0, 0);

										GameWorld.flush();

										this.animator.setPosition(GameLoop.roundFixed(this.posX) - TileMap.getScrollX(), GameLoop.roundFixed(this.posY) - TileMap.getScrollYOffset());
									}
									else
									{
										if (mode != 5)
										{
											this.facingDir = -1;
											chained = false;
											engaged = false;
										}

										if (GameWorld.scriptActive)
										{
											if (mode != 0 && mode != 6)
											{
												this.changeState(0);
												setAnimFrame(this, 0, this.stateBytes[1], -1);
											}

											// follow the scripted sequence
											if (this.stateBytes[2] >= 0)
											{
												// rawStrings[stateBytes[2]] is the command list, and
												// stateBytes[16] is the position in it. Commands: 5
												// walks with animation 167, 3 or 4 use 166, and 2
												// takes the next entry divided by 4 as the new
												// direction.
												if (this.stateBytes[16] >= 0 && this.stateBytes[16] < GameWorld.rawStrings[this.stateBytes[2]].length)
												{
													if (GameWorld.rawStrings[this.stateBytes[2]][this.stateBytes[16]] == 5)
													{
														// This table lookup multiplies the direction by 4
														// before taking the pair offset, which matches
														// 4-step directions on a 16-step table.
														this.velX = indices[this.stateBytes[1] << 2 << 1] * (this.speed / GameWorld.attackSpeed);
														this.velY = indices[(this.stateBytes[1] << 2 << 1) + 1] * (this.speed / GameWorld.attackSpeed);

														setAnimFrame(this, 167, this.stateBytes[1], -1);
													}

													if (GameWorld.rawStrings[this.stateBytes[2]][this.stateBytes[16]] == 3 || GameWorld.rawStrings[this.stateBytes[2]][this.stateBytes[16]] == 4)
														setAnimFrame(this, 166, this.stateBytes[1], -1);

													if (GameWorld.rawStrings[this.stateBytes[2]][this.stateBytes[16]] == 2)
													{
														this.stateBytes[1] = (byte)(GameWorld.rawStrings[this.stateBytes[2]][this.stateBytes[16] + 1] / 4);

														setAnimFrame(this, 0, this.stateBytes[1], -1);

														advancePhase();
													}
												}
												handleInput();
											}
											else
												setAnimFrame(this, 0, this.stateBytes[1], -1);

											this.animator.setPosition(GameLoop.roundFixed(this.posX) - TileMap.getScrollX(), GameLoop.roundFixed(this.posY) - TileMap.getScrollYOffset());
										}
										else
										{
											this.updateControls();

											// Free control needs no queued command and an
											// unfinished world. When targetKind is set, targetSub
											// must not be 20 or 74.
											if (GameWorld.queuedCommand == -1 && !GameWorld.finished && (GameWorld.targetKind < 0 || GameWorld.targetSub != 20 && GameWorld.targetSub != 74))
											{
												if (mode != 6 && GameWorld.player != this)
												{
													this.changeState(0);

													GameWorld.player = this;
												}

												// Without this condition, the else branch cancels
												// the action and falls back to mode 0, except in
												// modes 4, 5 and 6.
												if (!GameLoop.isDone(17) && !GameLoop.isDone(19) || mode == 3 || GameWorld.targetKind != -1 && (GameWorld.targetSub == 27 || GameWorld.targetSub == 58 || GameWorld.targetSub == 37))
												{
													if (GameWorld.targetKind >= 0 && (GameWorld.targetSub == 41 || GameWorld.targetSub == 1) && this.stateBytes[3] >= 3 && this.stateBytes[3] < 8)
													{
														this.target = this.findTarget(this, false);

														if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
															altTarget = this.findTarget(this, true);
													}

													// The scripted sequence is dropped and speed reset
													// every frame of mode 0.
													this.stateBytes[2] = -1;
													this.speed = 0;

													if (mode == 0)
													{
														this.animKind = 0;
														attackPhase = -1;
														flags &= ~0x18;

														int[] param = { 0, 0 };

														this.readInputDirection(param);

														// isDone(6) switches to mode 11 before any other
														// input is read, unless actionLocked.
														if (GameLoop.isDone(6) && !GameWorld.actionLocked)
														{
															this.changeState(11);
														}
														else if (!(GameLoop.isDone(11) || GameLoop.isDone(5)) || this.stateBytes[3] != 0 || (GameWorld.targetKind != -1 && (GameWorld.targetSub == 27 || GameWorld.targetSub == 58 || GameWorld.targetSub == 37)))
														{
															// Standing still with 11 or 5: a stateBytes[3] of 8,
															// 9 or 10 enters the mode with the same number.
															// Otherwise a nonzero kind enters mode 5 when a
															// target exists, else mode 4.
															if ((GameLoop.isDone(11) || GameLoop.isDone(5)) && param[0] == 0 && param[1] == 0)
															{
																if (this.stateBytes[3] == 8)
																{
																	this.changeState(8);

																	this.setAnimFrame(this, 0, this.stateBytes[1], -1);
																	break control;
																}
																if (this.stateBytes[3] == 9)
																{
																	this.changeState(9);

																	this.setAnimFrame(this, 0, this.stateBytes[1], -1);
																	break control;
																}
																if (this.stateBytes[3] == 10)
																{
																	this.changeState(10);

																	this.setAnimFrame(this, 0, this.stateBytes[1], -1);
																	break control;
																}

																this.target = this.findTarget(this, false);

																if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																	altTarget = this.findTarget(this, true);

																if (this.target != null)
																{
																	this.target.markTargeted();
																}

																if (altTarget != null)
																{
																	altTarget.markTargeted();
																}

																if (this.stateBytes[3] != 0)
																{
																	if (this.target != null || (GameWorld.targetKind > 0 && (GameWorld.targetSub == 41 || GameWorld.targetSub == 1)))
																		this.changeState(5);
																	else
																		this.changeState(4);
																}
															}

															if (param[0] == 0 && param[1] == 0)
															{
																if (this.cachedIndex != 0 && this.cachedIndex != 0)
																{
																	this.animStep2 = -1;
																	this.cachedIndex = 0;

																	if ((GameLoop.frameCount & 1) == 0)
																	{
																		this.cachedIndex = 0;
																		this.animStep2 = 1;
																	}
																}

																if (this.cachedIndex == 0 && this.animator.isFinished())
																{
																	this.animStep2 = -1;
																	this.cachedIndex = 0;
																}

																this.pathStep = -1;
																this.speed = 0;
															}
															else
															{
																this.cachedIndex = 167;
																this.animStep2 = -1;

																this.tryMove(param[0], param[1]);

																GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), 0, 0);
															}

															this.resetTargets();

															this.setTargetActor(GameWorld.player);
														}
														else
														{
															this.target = this.findTarget(this, false);

															this.changeState(7);

															this.updateState();
														}
													}
													else if (mode == 1)
													{
														int xOld = this.posX;
														int yOld = this.posY;
														// The scroll step is speed times frameDelta, rounded
														// and then scaled by 24/16. Each axis moves only
														// until it reaches its limit.
														int xVel = GameLoop.roundFixed(scrollSpeedX * GameLoop.frameDelta) * 24 / 16;
														int yVel = GameLoop.roundFixed(scrollSpeedY * GameLoop.frameDelta) * 24 / 16;

														if (this.desiredDirX > 0 && this.posX < this.limitX || this.desiredDirX < 0 && this.posX > this.limitX)
														{
															this.posX += xVel * this.desiredDirX;
														}
														if (this.desiredDirY > 0 && this.posY < this.limitY || this.desiredDirY < 0 && this.posY > this.limitY)
														{
															this.posY += yVel * this.desiredDirY;
														}

														GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), this.desiredDirX, this.desiredDirY);

														// When neither axis moved this frame, mode 1 ends
														// and returns to returnMode.
														if (xOld == this.posX && yOld == this.posY)
														{
															this.setAnimFrame(this, 0, this.stateBytes[1], -1);

															this.changeState(returnMode);
														}

														this.cachedIndex = 1;
														this.animStep2 = -1;

														this.resetTargets();
													}
													else if (mode == 2)
													{
														this.refreshTargets();

														GameWorld.flush();
													}
													else if (mode == 3)
													{
														this.stepTowardGoal();

														GameWorld.flush();
													}
													else if (mode == 4)
													{
														// Mode 4 needs stateBytes[3] between 1 and 7;
														// anything else returns to mode 0.
														if (this.stateBytes[3] != 0 && this.stateBytes[3] < 8)
														{
															if (GameLoop.isDisabled(11) || GameLoop.isDisabled(5))
															{
																flags &= ~0x18;
															}
															if (GameLoop.isPositive(11) || GameLoop.isPositive(5))
															{
																this.target = this.findTarget(this, false);

																if (this.target != null)
																	this.target.markTargeted();

																if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																{
																	altTarget = this.findTarget(this, true);

																	if (altTarget != null)
																		altTarget.markTargeted();
																}
																if (this.target != null && this.target.stateBytes[0] != 6 && this.target.tileIndices[0] > 0)
																{
																	this.changeState(5);
																}
															}

															if (GameLoop.isDone(6))
															{
																this.target = null;

																this.changeState(11);
															}
															else
															{
																if (GameLoop.isPositive(3) || GameLoop.isPositive(10) || GameLoop.isPositive(4) || GameLoop.isPositive(12) || GameLoop.isPositive(1) || GameLoop.isPositive(8) || GameLoop.isPositive(2) || GameLoop.isPositive(14))
																{
																	this.changeState(0);
																}

																if (!GameLoop.isPositive(11) && !GameLoop.isPositive(5))
																{
																	// While 11 or 5 is held, comboCount is kept at 30.
																	// After release it counts down one per frame. During
																	// that time chooseTarget runs with GameWorld.busy
																	// forced true, and the saved value is restored right
																	// after.
																	if (comboCount > 0)
																	{
																		boolean varBool = GameWorld.busy;

																		GameWorld.busy = true;

																		this.chooseTarget();

																		GameWorld.busy = varBool;

																		this.setAnimFrame(this, this.cachedIndex, this.stateBytes[1], this.animStep2);

																		comboCount--;
																	}
																	else
																	{
																		this.animStep2 = -1;

																		this.setAnimFrame(this, 0, this.stateBytes[1], this.animStep2);
																	}

																	GameWorld.lastTime = 0;
																	GameWorld.frameCounter = 0;

																	if (attackPhase != -1)
																	{
																		this.followTarget(attackPhase);
																		this.finishStep();
																	}
																}
																else
																{
																	comboCount = 30;

																	if (attackPhase != -1)
																	{
																		this.chooseTarget();

																		this.prepareAttack();

																		this.cachedIndex = 35;

																		// Turns the direction into the scale of attackPhase.
																		// A 4-step direction (0..3) is multiplied by 4 and a
																		// value already 4 or more is kept. Then: more than 2
																		// steps ahead picks 51, 1 or 2 ahead picks 67, any
																		// amount behind picks 51, and equal keeps 35. For
																		// example, direction 2 gives 8, so attackPhase 9
																		// picks 67.
																		varMax = this.stateBytes[1] << 2;

																		if (this.stateBytes[1] >= 4)
																		{
																			varMax = this.stateBytes[1];
																		}

																		if ((attackPhase - varMax) > 2)
																		{
																			this.cachedIndex = 51;
																		}
																		else if (attackPhase > varMax)
																		{
																			this.cachedIndex = 67;
																		}
																		else if (attackPhase != varMax)
																		{
																			this.cachedIndex = 51;
																		}

																		// The shift binds looser than the minus, so this
																		// adds (stateBytes[3] - 1) * 2. For example,
																		// stateBytes[3] 2 turns 35 into 37. The decrement
																		// below then picks the even id of the pair, 36.
																		this.cachedIndex += this.stateBytes[3] - 1 << 1;

																		if (this == GameWorld.player && (GameWorld.busy || this.idleTimer < GameWorld.getHealthFrac(this.stateBytes[3], 4) / 2 && this.stateBytes[3] != 4 && this.stateBytes[3] != 5 && this.stateBytes[3] != 3 || mode == 8))
																		{
																			this.cachedIndex--;
																		}

																		this.setAnimFrame(this, this.cachedIndex, this.stateBytes[1], this.animStep2);

																		this.followTarget(attackPhase);
																	}
																	else
																	{
																		this.chooseTarget();

																		this.prepareAttack();

																		varMax = this.stateBytes[1];
																		// This is the same conversion as above: a 4-step
																		// direction times 4, a larger value kept.
																		varMin = varMax < 4 ? (varMax << 2) : varMax;

																		this.followTarget(varMin);
																	}

																	this.finishStep();
																}
															}
														}
														else
														{
															this.changeState(0);
														}
													}
													else if (mode == 5)
													{
														if (this.stateBytes[3] != 0 && this.stateBytes[3] < 8)
														{
															this.animKind = 0;

															GameWorld.pendingReturn = false;

															int[] param = { 0, 0 };

															// After touch input, turnTimer is 250 with the
															// facing of that move. While it is positive, input
															// in the same facing steps one cell. Otherwise the
															// timer runs down by frameDelta.
															if (this.animVariant != 15 && turnTimer > 0)
															{
																if (facing == 0 && (GameLoop.isDone(4) || GameLoop.isDone(12)))
																{
																	this.stepDirection(1, 0);
																}
																else if (facing == 2 && (GameLoop.isDone(3) || GameLoop.isDone(10)))
																{
																	this.stepDirection(-1, 0);
																}
																else if (facing == 1 && (GameLoop.isDone(1) || GameLoop.isDone(8)))
																{
																	this.stepDirection(0, -1);
																}
																else if (facing == 3 && (GameLoop.isDone(2) || GameLoop.isDone(14)))
																{
																	this.stepDirection(0, 1);
																}
																else
																	turnTimer -= GameLoop.frameDelta;
															}

															if (GameLoop.isDone(6))
															{
																this.target = null;

																this.changeState(11);
															}
															else if (this.cachedIndex == 18)
															{
																if (this.animator.isFinished())
																{
																	varMin = this.stateBytes[1];
																	varMax = (varMin + 2) & 3;

																	this.stateBytes[1] = (byte)varMax;

																	this.posX -= GameLoop.toFixed(desiredDirX << 4);

																	if (desiredDirY > 0)
																		this.posY += GameLoop.toFixed(16);

																	this.depth = this.targetDepth;

																	this.targetDepth = -1;

																	this.resetTargets();
																	this.changeState(2);

																	this.animVariant = 13;
																}
															}
															else
															{
																if (GameLoop.isDisabled(11) || GameLoop.isDisabled(5))
																{
																	flags &= ~0x18;
																}

																// An animFrame2 of -1 means no sub-state. Otherwise
																// animVariant selects the sub-state handler below.
																if (this.animFrame2 == -1)
																{
																	this.setTargetActor(GameWorld.player);

																	if (this.animVariant == 15)
																	{
																		this.followRoute();

																		GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), this.desiredDirX, this.desiredDirY);

																		this.finishStep();

																		break control;
																	}
																	if (this.animVariant == 16)
																	{
																		this.updateAttackAnim();

																		if (this.target != null)
																		{
																			this.followTarget(this.distanceToCell(target.posX, target.posY));
																		}
																		else
																		{
																			GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), this.desiredDirX, this.desiredDirY);
																		}

																		this.finishStep();

																		break control;
																	}

																	this.chooseTarget();

																	this.animStep2 = 1;

																	if (!GameLoop.isPositive(11) && !GameLoop.isPositive(5) || GameWorld.busy)
																	{
																		this.readInputDirection(param);

																		if (param[0] == 0 && param[1] == 0)
																		{
																			GameWorld.pendingReturn = true;

																			if (aiming)
																			{
																				this.target = this.findTarget(this, false);

																				this.aggression2 = 0;

																				if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																				{
																					altTarget = this.findTarget(this, true);

																					this.altThreshold = 0;
																				}

																				GameWorld.lastCommand = 8;
																			}

																			if (comboCount > 0)
																			{
																				boolean varBool = GameWorld.busy;
																				GameWorld.busy = true;

																				this.chooseTarget();

																				this.animStep2 = -1;

																				GameWorld.busy = varBool;

																				comboCount--;
																			}
																			else
																			{
																				this.cachedIndex = 0;
																			}

																			this.aggression2 = -1;
																			this.altThreshold = -1;
																			attackPhase = -1;
																			aiming = false;
																			this.pathStep = -1;
																		}
																		else
																		{
																			comboCount = -1;

																			this.cachedIndex = 167;
																			this.animStep2 = -1;

																			this.tryMove(param[0], param[1]);

																			if (this.animFrame2 != -1)
																			{
																				this.resetTargets();

																				break control;
																			}

																			if (GameLoop.touchIndex() != -1)
																			{
																				turnTimer = 250;

																				// Later tests override earlier ones, so a diagonal
																				// ends with the vertical facing: 3 for positive y, 1
																				// for negative y.
																				if (param[0] > 0)
																				{
																					facing = 0;
																				}
																				if (param[0] < 0)
																				{
																					facing = 2;
																				}
																				if (param[1] > 0)
																				{
																					facing = 3;
																				}
																				if (param[1] < 0)
																				{
																					facing = 1;
																				}
																			}

																			GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), param[0], param[1]);

																			if (!aiming)
																				aiming = true;
																		}

																		if (!GameLoop.isPositive(11) && !GameLoop.isPositive(5))
																		{
																			this.resetTargets();
																		}
																		else
																		{
																			if (this.target == null)
																			{
																				this.target = this.findTarget(this, false);

																				this.aggression2 = 0;

																				if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																				{
																					altTarget = this.findTarget(this, true);

																					this.altThreshold = 0;
																				}
																			}
																			else if (altTarget == null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																			{
																				altTarget = this.findTarget(this, true);

																				this.altThreshold = 0;
																			}

																			if (this.target != null)
																			{
																				this.prepareAttack();

																				this.followTarget(this.distanceToCell(target.posX, this.target.posY));
																			}
																		}
																	}
																	else
																	{
																		comboCount = 30;

																		this.aggression2++;
																		this.altThreshold++;

																		this.updateScript();

																		if (this.target == null || this.target.tileIndices[0] <= 0)
																		{
																			this.changeState(4);

																			break control;
																		}

																		this.prepareAttack();

																		this.followTarget(this.distanceToCell(target.posX, target.posY));

																		this.finishStep();
																	}
																}
																else
																{
																	switch (this.animVariant)
																	{
																		case 0:
																		{
																			int directionX = 0;

																			this.updateScript();

																			if (this.target != null)
																			{
																				// For facingDir 0..3, the branch checks that the
																				// target, and altTarget if present, still lie on the
																				// expected side. If either does not, directionX 1
																				// drops the sub-state below.
																				switch (this.facingDir)
																				{
																					case 0:
																						if ((this.posX > this.target.posX) && (altTarget == null || (this.posX > altTarget.posX)))
																						{
																							directionX = 0;
																						}
																						else
																						{
																							directionX = 1;
																						}
																					break;
																					case 1:
																						if (this.posY < this.target.posY)
																						{
																							if (altTarget == null || (this.posY < altTarget.posY))
																							{
																								directionX = 0;
																							}
																							else
																							{
																								directionX = 1;
																							}
																						}
																						else
																						{
																							directionX = 1;
																						}
																					break;
																					case 2:
																						if (this.posX < this.target.posX)
																						{
																							if (altTarget == null || (this.posX < altTarget.posX))
																							{
																								directionX = 0;
																							}
																							else
																							{
																								directionX = 1;
																							}
																						}
																						else
																						{
																							directionX = 1;
																						}
																					break;
																					case 3:
																						if (this.posY > this.target.posY)
																						{
																							if (altTarget == null || (this.posY > altTarget.posY))
																							{
																								directionX = 0;
																							}
																							else
																							{
																								directionX = 1;
																							}
																						}
																						else
																						{
																							directionX = 1;
																						}
																					break;
																				}

																				if (directionX != 0)
																				{
																					this.aggression2 = -1;
																					this.altThreshold = -1;

																					this.animFrame2 = -1;

																					GameWorld.lastCommand = 8;

																					// The half-cell nudge is toFixed(16) / 2, applied
																					// against facingDir 2 and along facingDir 0.
																					if (this.facingDir == 2)
																						this.posX -= GameLoop.toFixed(16) / 2;
																					if (this.facingDir == 0)
																						this.posX += GameLoop.toFixed(16) / 2;

																					break control;
																				}
																			}

																			this.readDirection(param);

																			if (!GameLoop.isPositive(11) && !GameLoop.isPositive(5))
																			{
																				if (this.animFrame2 != 0 && comboEnabled && this.aggression2 > 0)
																				{
																					if (this.cachedIndex != 17)
																					{
																						this.cachedIndex = 17;
																						this.animStep2 = 1;

																						this.resetTargets();
																					}

																					this.animStep2 = 1;

																					if (!this.animator.isFinished())
																					{
																						this.resetTargets();

																						break control;
																					}

																					this.aggression2 = -1;
																					this.altThreshold = -1;

																					GameWorld.lastCommand = 8;
																				}
																			}
																			else
																			{
																				if (this.target == null)
																				{
																					this.target = this.findTarget(this, false);

																					this.aggression2 = 0;

																					if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																					{
																						altTarget = this.findTarget(this, true);

																						this.altThreshold = 0;
																					}

																					if (this.animFrame2 == 0)
																					{
																						this.cachedIndex = 17;
																						this.animStep2 = 1;

																						this.resetTargets();
																					}

																					this.aggression2 = 0;
																					this.altThreshold = 0;

																					this.animFrame2 = -1;

																					if (this.facingDir == 2)
																						this.posX -= GameLoop.toFixed(16) / 2;
																					if (this.facingDir == 0)
																						this.posX += GameLoop.toFixed(16) / 2;

																					break control;
																				}

																				if (GameLoop.isDone(11) || GameLoop.isDone(5))
																				{
																					this.aggression2 = 0;
																					this.altThreshold = 0;
																				}

																				if ((this.animFrame2 == 0 || comboEnabled))
																				{
																					this.aggression2++;
																					this.altThreshold++;

																					// These are the attack animation ids for the current
																					// stateBytes[3]: 34/35, 50/51 and 66/67, each offset
																					// by (stateBytes[3] - 1) * 2, plus 17. Any other id
																					// restarts at 17.
																					if (this.cachedIndex != (((this.stateBytes[3] - 1) << 1) + 34) &&
																						this.cachedIndex != (((this.stateBytes[3] - 1) << 1) + 35) &&
																						this.cachedIndex != (((this.stateBytes[3] - 1) << 1) + 66) &&
																						this.cachedIndex != (((this.stateBytes[3] - 1) << 1) + 67) &&
																						this.cachedIndex != (((this.stateBytes[3] - 1) << 1) + 50) &&
																						this.cachedIndex != (((this.stateBytes[3] - 1) << 1) + 51) &&
																						this.cachedIndex != 17)
																					{
																						this.cachedIndex = 17;
																						this.animStep2 = 1;

																						if (this.animFrame2 != 0 && comboEnabled && this.axisFlag != 0)
																						{
																						}
																					}
																					else
																					{
																						if (this.cachedIndex == 17)
																						{
																							if (this.animator.isFinished())
																							{
																								varMin = this.stateBytes[1];
																								varMax = (varMin + 2) & 3;

																								this.stateBytes[1] = (byte)varMax;

																								this.chooseTarget();

																								this.animStep2 = 1;
																							}
																						}
																						else
																						{
																							if (this.target == null)
																							{
																								this.target = this.findTarget(this, false);

																								this.aggression2 = 0;

																								if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																								{
																									altTarget = this.findTarget(this, true);

																									this.altThreshold = 0;
																								}
																							}
																							else if (altTarget == null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																							{
																								altTarget = this.findTarget(this, true);

																								this.altThreshold = 0;
																							}

																							if (this.target != null)
																							{
																								this.chooseTarget();

																								this.animStep2 = 1;

																								this.prepareAttack();

																								this.followTarget(this.distanceToCell(target.posX, this.target.posY));

																								this.finishStep();

																								break control;
																							}
																						}
																					}

																					this.resetTargets();

																					break control;
																				}

																				// The direction is zeroed first, so xNew/yNew are
																				// the rounded position itself and moveStep gets a
																				// zero step. Only without comboEnabled is one axis
																				// then pointed toward the target, chosen by
																				// axisFlag. target cannot be null here, because the
																				// null case left the block above.
																				param[0] = 0;
																				param[1] = 0;

																				int xNew = GameLoop.roundFixed(this.posX) + (param[0] << 3);
																				int yNew = GameLoop.roundFixed(this.posY) + (param[1] << 3);

																				this.moveStep(TileMap.cellIndex(0, xNew, yNew), param[0], param[1]);

																				if (!comboEnabled)
																				{
																					if (this.axisFlag == 0)
																						param[0] = ((this.target.posX - this.posX) < 0) ? -1 : 1;
																					else
																						param[1] = ((this.target.posY - this.posY) < 0) ? -1 : 1;
																				}

																				this.aggression2 = -1;
																				this.altThreshold = -1;
																			}

																			if (this.facingDir != -1)
																				this.stateBytes[1] = (byte)(facingDir);

																			if (param[0] == 0 && param[1] == 0)
																			{
																				if (aiming)
																				{
																					this.target = this.findTarget(this, false);

																					this.aggression2 = 0;

																					if (this.target != null && (this.stateBytes[3] == 3 || this.stateBytes[3] == 5))
																					{
																						altTarget = this.findTarget(this, true);

																						this.altThreshold = 0;
																					}
																				}
																				aiming = false;
																				walkCounter = 0;

																				if (this.facingDir != -1)
																					this.stateBytes[1] = (byte)(facingDir);

																				// Settles into a standing id. 13/14 step back one to
																				// 12/13, and 10/11 step back two to 8/9. Any id
																				// other than 8, 9 or 12 becomes 12 when animFrame2
																				// is 0, otherwise 8.
																				if (this.cachedIndex != 13 && this.cachedIndex != 14)
																				{
																					if (this.cachedIndex != 10 && this.cachedIndex != 11)
																					{
																						if (this.cachedIndex != 12 && this.cachedIndex != 8 && this.cachedIndex != 9)
																						{
																							this.cachedIndex = (this.animFrame2 == 0) ? 12 : 8;
																						}
																					}
																					else
																					{
																						this.cachedIndex -= 2;
																					}
																				}
																				else
																				{
																					this.cachedIndex -= 1;
																				}
																			}
																			else
																			{
																				this.applyVelocity(param);

																				aiming = true;
																			}

																			if (this.target != null)
																			{
																				this.followTarget(this.distanceToCell(target.posX, this.target.posY));
																			}
																			else
																			{
																				this.followTarget(attackPhase);
																			}

																			this.resetTargets();
																		}
																		break;
																		case 12:
																		{
																			if (this.cachedIndex == 19)
																			{
																				if (this.animator.isFinished())
																				{
																					// Animation 19 finished sets depth 16 and starts
																					// animation 20, which moves by velX/velY each frame.
																					this.depth = 16;

																					this.cachedIndex = 20;

																					this.resetTargets();
																				}
																			}
																			else if (this.cachedIndex == 20)
																			{
																				this.posX += this.velX;
																				this.posY += this.velY;

																				if (this.target == null)
																				{
																					GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), 0, 0);
																				}
																				else
																				{
																					this.followTarget(this.distanceToCell(target.posX, target.posY));
																				}

																				int directionX = ((this.posX - this.targetX2) < 0) ? -1 : 1;
																				int velXDirection = (this.velX < 0) ? -1 : 1;
																				int directionY = ((this.posY - this.targetY2) < 0) ? -1 : 1;
																				int velYDirection = (this.velY < 0) ? -1 : 1;

																				// Arrival means the sign of (position - goal)
																				// matches the velocity sign on both axes, so
																				// overshooting counts. A zero difference or zero
																				// velocity counts as +1. For example, with velX 4
																				// and goal 100, x 98 gives -1 against +1 and keeps
																				// moving, while x 102 gives +1 and snaps.
																				if ((directionX == velXDirection) && (directionY == velYDirection))
																				{
																					this.cachedIndex = 21;
																					this.depth = this.targetDepth;
																					this.posX = this.targetX2;
																					this.posY = this.targetY2;

																					this.resetTargets();

																					break control;
																				}

																				// This also arrives when the next step would reach
																				// the goal. facingDir 1 postpones the depth change
																				// until animation 21 finishes, below.
																				if (GameLoop.absValue(this.posX - targetX2) <= GameLoop.absValue(velX))
																				{
																					if (GameLoop.absValue(this.posY - targetY2) <= GameLoop.absValue(velY))
																					{
																						this.cachedIndex = 21;

																						if (this.facingDir != 1)
																							this.depth = this.targetDepth;

																						this.posX = this.targetX2;
																						this.posY = this.targetY2;

																						this.resetTargets();

																						break control;
																					}
																				}
																			}
																			else
																			{
																				if (this.animator.isFinished())
																				{
																					if (this.facingDir == 1)
																						this.depth = this.targetDepth;

																					this.animVariant = 0;
																					this.animFrame2 = -1;
																					GameWorld.lastCommand = 8;

																					this.cachedIndex = 0;

																					varMin = this.stateBytes[1];
																					varMax = (varMin + 2) & 3;

																					this.stateBytes[1] = (byte)varMax;
																				}
																			}

																			this.resetTargets();
																		}
																		break;
																		case 13:
																		{
																			this.refreshTargets();
																		}
																		break;
																		case 14:
																		{
																			// Unlike case 12, this velocity is scaled by
																			// frameDelta and rounded, and the arrival test below
																			// uses that same per-frame step.
																			this.posX += GameLoop.roundFixed(this.velX * GameLoop.frameDelta);
																			this.posY += GameLoop.roundFixed(this.velY * GameLoop.frameDelta);

																			if (this.target != null)
																				this.followTarget(this.distanceToCell(target.posX, this.target.posY));
																			else
																				GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), 0, 0);

																			this.animator.setPosition(GameLoop.roundFixed(this.posX) - TileMap.getScrollX(), GameLoop.roundFixed(this.posY) - TileMap.getScrollYOffset());

																			int directionX = ((this.posX - this.targetX2) < 0) ? -1 : 1;
																			int velXDirection = (this.velX < 0) ? -1 : 1;
																			int directionY = ((this.posY - this.targetY2) < 0) ? -1 : 1;
																			int velYDirection = (this.velY < 0) ? -1 : 1;

																			if ((directionX == velXDirection) && (directionY == velYDirection))
																			{
																				this.animVariant = 0;

																				if (this.velY != 0 && this.animFrame2 == 0) {
																					// When arriving with vertical velocity and
																					// animFrame2 0, x is shifted by +toFixed(7) for
																					// facingDir 2 and by -toFixed(8) otherwise.
																					this.posX += this.facingDir == 2 ? GameLoop.toFixed(7) : -GameLoop.toFixed(8);
																				}

																				this.animator.setPosition(GameLoop.roundFixed(this.posX) - TileMap.getScrollX(), GameLoop.roundFixed(this.posY) - TileMap.getScrollYOffset());

																				break;
																			}

																			if (GameLoop.absValue(this.posX - this.targetX2) <= GameLoop.absValue(GameLoop.roundFixed(this.velX * GameLoop.frameDelta)))
																			{
																				if (GameLoop.absValue(this.posY - this.targetY2) <= GameLoop.absValue(GameLoop.roundFixed(this.velY * GameLoop.frameDelta)))
																				{
																					if (this.velY != 0 && this.animFrame2 == 0) {
																						this.posX += this.facingDir == 2 ? GameLoop.toFixed(7) : -GameLoop.toFixed(8);
																					}

																					this.animVariant = 0;

																					this.animator.setPosition(GameLoop.roundFixed(this.posX) - TileMap.getScrollX(), GameLoop.roundFixed(this.posY) - TileMap.getScrollYOffset());
																				}
																			}
																		}
																		break;
																		case 15:
																		{
																			this.followRoute();
																		}
																		break;
																		case 16:
																		{
																			this.updateAttackAnim();
																			this.resetTargets();
																		}
																		break;
																		default:
																		break;
																	}

																	// With neither target left, animFrame2 returns to -1
																	// and the actor is nudged half a cell the same way
																	// as above.
																	if (this.target == null && altTarget == null)
																	{
																		this.aggression2 = -1;
																		this.altThreshold = -1;

																		this.animFrame2 = -1;

																		GameWorld.lastCommand = 8;

																		if (this.facingDir == 2)
																			this.posX -= GameLoop.toFixed(16) / 2;
																		if (this.facingDir == 0)
																			this.posX += GameLoop.toFixed(16) / 2;

																		break control;
																	}

																	if (this.target != null)
																	{
																		this.followTarget(this.distanceToCell(target.posX, this.target.posY));
																	}
																	else
																	{
																		GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), param[0], param[1]);
																	}

																	this.finishStep();
																}

																if (GameWorld.targetKind < 0 || GameWorld.targetSub != 41 && GameWorld.targetSub != 1)
																{
																	if (this.target == null)
																	{
																		this.changeState(4);

																		this.target = null;
																		this.targetSub2 = 0;
																	}
																	else
																	{
																		// Outside targetSub 41 or 1, a target farther than
																		// toFixed(320) is dropped and the actor goes back to
																		// mode 4.
																		this.targetSub2 = this.distanceToActor(this.target);

																		if (this.targetSub2 > GameLoop.toFixed(320))
																		{
																			GameWorld.lastCommand = 8;

																			GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), param[0], param[1]);

																			this.finishStep();

																			this.changeState(4);

																			this.target = null;
																		}
																		else
																		{
																			GameWorld.cmdState = 0;
																		}
																	}
																}
															}
														}
														else
														{
															this.changeState(0);
														}
													}
													else if (mode == 11)
													{
														this.updateSpecial();
													}
													else if (mode != 6)
													{
														if (mode == 7)
														{
															this.updateState();

															this.finishStep();
														}
														else if (mode != 8 && mode != 9)
														{
															if (mode == 10)
															{
																// While a pause is pending, only targetSub 58 clears
																// the cell flags.
																if (GameWorld.pendingPause)
																{
																	if (GameWorld.targetKind != -1 && GameWorld.targetSub == 58)
																	{
																		GameWorld.clearCellFlags();
																	}
																}
																else
																{
																	GameWorld.clearCellFlags();

																	if (GameLoop.isDone(11) || GameLoop.isDone(5))
																	{
																		if (GameWorld.targetKind != -1 && GameWorld.targetSub == 37)
																		{
																			GameWorld.processAll();

																			break control;
																		}

																		// Using the action costs one credit before
																		// handleAction and pushMessage.
																		GameWorld.creditCount--;

																		this.handleAction(4, GameWorld.lastActor);

																		GameWorld.pushMessage();
																	}

																	// Mode 10 ends when stateBytes[3] is not 10, when
																	// its levelOrder entry is exhausted, or on
																	// isDone(6). The action is cancelled only when that
																	// entry is exhausted.
																	if ((GameWorld.targetKind == -1 || (GameWorld.targetSub != 27 && GameWorld.targetSub != 58 && GameWorld.targetSub != 37)) && (this.stateBytes[3] != 10 || GameWorld.levelOrder[weaponSlot(this.stateBytes[3])] <= 0 || GameLoop.isDone(6)))
																	{
																		if ((GameWorld.targetKind < 0 || GameWorld.menuLimit == 0 || GameWorld.targetSub != 41 && GameWorld.targetSub != 1 && GameWorld.targetSub != 59 || this.stateBytes[3] != GameWorld.menuLimit - 1) && GameWorld.levelOrder[weaponSlot(this.stateBytes[3])] <= 0)
																		{
																			this.cancelAction();
																		}

																		this.changeState(0);
																	}
																}
															}
														}
														else
														{
															// Modes 8 and 9 walk toward targetPoint, which must
															// be set while the actor is alive.
															this.onStep();

															if (!this.dead)
															{
																this.moveToPoint(targetPoint.posX, targetPoint.posY);

																if (mode == 9)
																{
																	this.setAnimFrame(this, 0, this.stateBytes[1], -1);
																}
																else
																{
																	this.chooseTarget();
																}
															}

															this.finishStep();
														}
													}
												}
												else
												{
													this.cancelAction();

													if (mode != 6 && mode != 5 && mode != 4)
													{
														this.changeState(0);
													}
												}
											}
											else
											{
												this.finishStep();
											}
										}
									}
								}
								else
								{
									if ((this.getStateIcon(this)) == 28 && idleTimer >= 500)
									{
										idleTimer = 0;
										setAnimFrame(this, 0, this.stateBytes[1], -1);
									}

									GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), 0, 0);

									GameWorld.flush();
								}
							}
							else
							{
								GameWorld.moveCamera(GameLoop.roundFixed(this.posX), GameLoop.roundFixed(this.posY), 0, 0);
							}
						}

						this.markAttacker(this);
					break;

					case 2:
					{
						this.updateActor();
					}
					break;
					case 3:
					{
						this.updateAI();
					}
					break;
					case 4:
					{
						this.updateBehavior();

						this.markAttacker(this);
					}
					break;
					case 5:
					{
						this.updateFlicker();
					}
					break;
					case 6:
					{
						this.tickRespawn();

						this.markAttacker(this);
					}
					break;
					default:
					break;
				}

				// Time accumulates only for the player, and only outside the slide and knockback
				// paths.
				if (GameWorld.player == this)
					GameWorld.timeAccum += GameLoop.frameDelta;

				// collided2 is cleared whenever the actor is stationary.
				if (this.speed == 0)
					this.collided2 = false;
			}
		}
	}
}
