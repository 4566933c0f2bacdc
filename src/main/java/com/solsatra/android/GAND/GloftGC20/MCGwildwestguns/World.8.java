package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import java.util.Vector;

public final class World extends GLLib implements GameConfig {
	static int savedScore;
	static int cash;
	static Route cinematicSprite;
	static boolean forceActorLoad;
	static boolean pendingClear;
	static boolean selectionEnabled;
	static boolean hasPendingBonus;
	static boolean pendingSavePrefs;
	public static Entity mainEntity;
	public static boolean buyRequested;
	public static boolean actionPending;
	static int selectedIndex;
	static boolean fadeOutActive;
	static boolean fadeInActive;
	public static int flashTimer;
	static boolean timingEnabled;
	public static int mode;
	public static int cameraX;
	public static int cameraY;
	static boolean fireEnabled;
	static int[] menuIds;
	static boolean sequenceStarted;
	static int fireLock;
	private static int focusId2;
	private static int screenArgB;
	static int delayTimer2;
	static boolean playerIdle;
	static int hudOffset_a;
	static int hudOffset;
	public static int targetHealth;
	static Unit activeTimer;
	static Zone iconSprite;
	static int[][] iconSlots;
	static int pendingTimer;
	public static Zone[][] sprites;
	public static Entity[] staticEntities;
	public static int staticEntityCount;
	public static Actor[] decorations;
	public static int decorationCount;
	public static Entity[] areas;
	public static int areaCount;
	public static Entity[] effectList;
	public static int effectCount;
	public static Unit[] bodies;
	public static int bodyCount;
	public static Unit[] bodyAlts;
	public static int entryListCount;
	static int currentLevel;
	public static Actor[] overlays;
	public static int overlayCount;
	static GameScene engine;
	static int[] counters = new int[4];
	static int updateTick = -1;
	static int turnCount = 0;
	static int animationId = -1;
	public static Zone[] fonts = new Zone[2];
	static int[] boundsBuffer = new int[4];
	public static Vector visibleDecorations;
	public static Vector spawnedUnits;
	public static Vector nearbyEntities;
	static int nextState;
	static int nextStateArg;
	static int scrollState;
	static int animFrame;
	static Mission[] playerSlots;
	static Vector missions;
	static boolean endSequenceDone;
	static int endSequenceColor;
	static boolean stageReady;
	public static int[] blockedTiles;
	public static int[] clipBoundsB;
	static int sequenceTimer2;
	static int score;
	static Route scriptedAnimation;
	static Unit rightSprite;
	static Route centerSprite;
	static int centerFrame;
	static int centerTimer;
	static int animationTick;
	static int currentMode;
	static int messageKind;
	static EnemyUnit shopTarget;
	static int blinkTimer;
	static boolean blinkActive;
	private static int sequenceBase;
	static int sequenceTimer;
	static boolean sequenceRunning;
	static boolean sequenceDone;
	static int[] starX;
	static int[] starY;
	static byte[] starSpeedY;
	static byte[] starSpeedX;
	static boolean starsInitialized;
	static int starCount;
	static long[] timings;
	static int pendingCount;
	static int gameMode;
	static int gameState;
	static int pendingStage;
	public static int viewX;
	public static int viewY;
	public static int viewWidth;
	public static int viewHeight;
	public static int[] allowedIds;
	static int bonusPopupState;
	static int bonusPopupX;
	static int bonusPopupY;
	static int bonusPopupTimer;
	private static int popupLongTime;
	static boolean counterBlink;
	static int counterFlashTimer;
	static final int blinkPeriod;
	static Route ammoIcon;
	static Unit keyEntityA;
	static int orderCount;
	static int minigameState;
	static EnemyUnit aimTarget;
	static int pendingScreen;
	static int savedCameraX;
	static int savedCameraY;
	static int comboLevel;
	private static int hudMaxTimer;
	static int currentValue;

	/**
	 * Passes one message to the handler of the current game state.
	 * In the in-game state (19) message 1 loads, 2 updates and 3 paints.
	 */
	private static void dispatchState(int arg) {
		switch (gameState) {
			case 1:
				handleState1(arg);
				break;
			case 2:
				handleState2(arg);
				break;
			case 3:
				handleState3(arg);
				break;
			case 4:
				handleState4(arg);
				break;
			case 5:
				handleState5(arg);
				break;
			case 6:
				handleState6(arg);
				break;
			case 7:
				handleState7(arg);
				break;
			case 8:
				handleState8(arg);
				break;
			case 9:
				handleState9(arg);
				break;
			case 10:
				handleState10(arg);
				break;
			case 12:
				handleState12(arg);
				break;
			case 18:
				handleState18(arg);
				break;
			case 19:
				switch (arg) {
					case 1:
						initGameplay();
						break;
					case 2: {
						if (GLLib.wasKeyPressed(18) && pendingCount != -1) {
							playMusic(5);
							sendInput(33);
						}

						if (GLLib.wasKeyPressed(19) && gameMode == 5 && fireEnabled) {
							sequenceStarted = true;
							sendInput(33);
						}

						if (timingEnabled) {
							// The timing array is allocated again on every frame while timing is
							// enabled.
							timings = new long[8];
						}

						EnemyUnit.hitCount = 0;
						orderCount = 0;
						sequenceDone = false;

						// The blink timer counts down to 0 and then reloads to blinkPeriod; a
						// negative value is left unchanged.
						if (blinkActive) {
							if (blinkTimer > 0) {
								blinkTimer--;
							}

							else if (blinkTimer == 0) {
								blinkTimer = blinkPeriod;
							}

						}

						if ((17 == fireLock && !fadeOutActive ? 1 : 0) != 0) {
							GLLib.lastFrame = 1;
						}

						GLLib.clipOffset += GLLib.frameDelta;
						Actor.updateAll();
						int i;

						// The loop stops at the first active, unflagged unit of type 20, so i
						// reaches bodyCount only when none exists.
						for (i = 0; i < bodyCount; ++i) {
							if (bodies[i].type == 20 && !bodies[i].hasFlag(8) && bodies[i].isActive()) {
								EnemyUnit.alarmActive = true;
								break;
							}
						}

						// The alarm is cleared only when the search above found nothing; it is
						// never cleared just because the loop was cut short.
						if (i >= bodyCount) {
							EnemyUnit.alarmActive = false;
						}

						if (pendingScreen != -1 && isStageActive()) {
							enterScreen(pendingScreen);
							pendingScreen = -1;
							int camX = cameraX;
							int camY = cameraY;
							// The camera is saved so sub-state 17 can put it back when the
							// sequence is left.
							savedCameraX = camX;
							savedCameraY = camY;
							mode = 3;
						}

						if (sequenceStarted && !isInputLocked()) {
							setGameState(0, 0, 0);
						}

						if (fireLock != 0) {
							subState:
							switch (fireLock) {
								case 1:
								case 5:
									// Animations 7 to 10 are replayed on every frame while this
									// sub-state lasts.
									if (animationId >= 7 && animationId <= 10) {
										playAnimation(animationId, false);
									}

									updateFrame();
									handleTurn();

									if (isDialogDone()) {
										cinematicSprite.setAnimation(-1);
										setGameState(0, 0, 0);
									}

									GLLib.clearKeys();
									break;
								case 2:
									// The timer moves 5 per frame and leaves at -40. Starting from
									// 0, it takes 8 steps, and the 9th frame returns.
									if (delayTimer2 > -40) {
										delayTimer2 -= 5;

									} else {
										setGameState(0, 0, 0);
									}
									break;
								case 3:
									// The timer rises 5 per frame up to 120; from 0 that takes 24
									// steps before the return.
									if (delayTimer2 < 120) {
										delayTimer2 += 5;

									} else {
										setGameState(0, 0, 0);
									}
									break;
								case 4:
									if (isDialogDone()) {
										if (isDirectionTapped(11)) {
											Mission.showDialog(-1, screenArgB);
											setGameState(0, 0, 0);

										} else if (focusId2 == 1 && isDirectionTapped(19)) {
											setGameState(0, 0, 0);
										}
									}

									handleTurn();
									break;
								case 7:
									if (isDialogDone()) {
										if (isDirectionTapped(11)) {
											Unit unit = GameScene.currentScene;
											unit.setAction(-2);
											Mission target = unit.mission;

											// Only missions whose params[1] is 1 or 24 are
											// reassigned to the unit.
											if (target != null && (target.params[1] == 1 || target.params[1] == 24)) {
												target.assign(unit);
											}

											setGameState(0, 0, 0);
										}
									}

									handleTurn();
									break;
								case 8:
									if (actionPending) {
										setPendingState(-2, -1);
									}

									if (isDirectionTapped(8)) {
										sendInput(32);

										if (selectedIndex == 1) {
											--selectedIndex;
										}

									}

									if (isDirectionTapped(14)) {
										sendInput(32);

										if (selectedIndex == 0) {
											++selectedIndex;
										}

									}

									// Only a tap of 11 confirms, or a tap of 18 while the stage is
									// not active. Key 18 is not even tested while the stage is
									// active.
									if (!isDirectionTapped(11) && (isStageActive() || !isDirectionTapped(18))) {
										break;
									}

									sendInput(33);

									if (menuIds != null) {
										enterScreen(menuIds[selectedIndex]);
									}

									if (messageKind == 1 && keyEntityA != null && !keyEntityA.hasFlag(8)) {
										if (selectedIndex != 0) {
											for (int j = 0; j < playerSlots.length; ++j) {
												if (playerSlots[j] != null && playerSlots[j].params[1] == 25) {
													playerSlots[j].changeState(1009);

													if (keyEntityA != null) {
														keyEntityA.setFlag(8);
													}

													// This labelled break leaves the whole sub-state
													// switch, so neither setGameState nor
													// engine.changeState(18) below runs this frame.
													break subState;
												}
											}

											setGameState(0, 0, 0);

											if (keyEntityA != null) {
												keyEntityA.setFlag(8);
											}

										} else if (GameScene.gold > comboLevel * 100) {
											GameScene.gold -= comboLevel * 100;
											resetCombo();
											selectedIndex = 0;

											for (int j = 0; j < playerSlots.length; ++j) {
												if (playerSlots[j] != null) {
													playerSlots[j].changeState(1019);
												}
											}

											setGameState(12, 0, 0);

											if (keyEntityA != null) {
												keyEntityA.setFlag(8);
											}

										} else {
											showDialogId(165);
											buyRequested = true;
											setPendingState(-1, 2);
										}

									} else if (messageKind == 2 && shopTarget != null) {
										if (selectedIndex == 0) {
											if (shopTarget.mission != null) {
												Mission mission = shopTarget.mission;

												// The mission is activated only with at least 10
												// gold; the popup shows either way.
												if (mission.params[1] == 9 && GameScene.gold >= 10) {
													mission.activated = true;
													mission.changeState(1015);
												}

											} else {
												GameScene.purchase();
											}

											bonusPopupTimer = popupLongTime;
											bonusPopupX = 120;
											bonusPopupY = 80;
											bonusPopupState = 5;

										} else {
											if (shopTarget.mission != null) {
												shopTarget.mission.changeState(1009);
											}

											applyEffect(shopTarget, 8, true);
										}

										// Clearing messageKind and shopTarget makes this choice
										// run only once.
										messageKind = 0;
										setGameState(12, 0, 0);
										shopTarget = null;
									}

									// This runs on every frame spent in sub-state 8 unless the
									// labelled break above skipped it.
									engine.changeState(18);
									break;
								case 10:
									if (isDirectionTapped(11) || isDirectionTapped(18)) {
										// focusId2 must index an EnemyUnit here, or the cast
										// throws.
										EnemyUnit enemy = (EnemyUnit) getEntryByIndex(focusId2);
										nextStateArg = -1;
										enemy.setDestination(-1, -1);
										EnemyUnit.activeEnemies.removeElement(enemy);
										setGameState(0, 0, 0);
									}

									break;
								case 11:
									if (!fadeInActive) {
										setGameState(0, 0, 0);
									}
									break;
								case 12:
									if (!fadeOutActive) {
										setGameState(0, 0, 0);
									}
									break;
								case 13:
									if (mode != 6) {
										setGameState(0, 0, 0);
									}
									break;
								case 14:
									switch (minigameState) {
										case 0:
											if (targetHealth <= 0) {
												endMinigame(1);

											} else if (hudOffset_a-- <= 0 || hudOffset <= 0) {
												sendInput(29);
												endMinigame(-1);
											}

											if (minigameState != -1) {
												moveCrosshair();
												// Unsteady aim scales the crosshair speed to 85 %,
												// since the motion step applies speedScale only
												// below 100.
												activeTimer.speedScale = isSteadyAim() ? 100 : 85;

												if (isDirectionTapped(11)) {
													// Rows fill from 0 as shots are used, so hudOffset
													// must stay between 1 and 6 for the row index to
													// stay inside iconSlots.
													int row = 6 - hudOffset;
													iconSlots[row][0] = activeTimer.posX >> 8;
													iconSlots[row][1] = activeTimer.posY >> 8;
													Zone icon = iconSprite;
													int frame = iconSprite.getFrameIndex(0, 0);
													int dx = iconSlots[row][0] - 180;
													int dy = iconSlots[row][1] - 140;
													// paint the target under the shot into a 1x1 image and read back its pixel:
													// an opaque black pixel counts as a miss
													BitmapWrapper buffer = createFilledImage(1, 1, 0);
													icon.paintFrame(buffer.getGraphics(), frame, -dx, -dy, 0);
													int[] pixels = Zone.pixelBuffer;
													GLLib.drawPixels(buffer, pixels, 0, 1, 0, 0, 1, 1);
													int p = pixels[0];
													// A steady shot always deals 30 and any other shot
													// deals 10, or 0 on an opaque black pixel. Health
													// never drops below 0; for example, 50 falls to 20
													// and then to 0 after two steady shots.
													targetHealth = Math.max(0, targetHealth
														- (isSteadyAim() ? 30 : p == -16777216 ? 0 : 10));
													hudOffset--;
													sendInput(36);
												}
											}

											break;
										case 1:
											endMinigame(-1);
											setGameState(0, 0, 0);
											break;
										default:
											break;
									}

									if (minigameState == -1) {
									}

									break;
								case 17:
									if (isDirectionTapped(19)) {
										playMusic(21);
										// Restores the camera position saved when the pending
										// screen was entered.
										cameraX = savedCameraX;
										cameraY = savedCameraY;
										endSequenceDone = true;
										setGameState(0, 0, 0);
									}

									break;
								case 18:
									++sequenceTimer2;
									scriptedAnimation.update();

									if (computeCellIndex(scriptedAnimation) == sequenceTimer2) {
										scriptedAnimation = null;
										setGameState(0, 0, 0);
										sequenceTimer2 = 0;
									}

									break;
								case 19:
									++animationTick;
									scriptedAnimation.update();

									// The animation ends on the frame the tick count equals the
									// cell index, and the counter restarts at 0.
									if (computeCellIndex(scriptedAnimation) == animationTick) {
										scriptedAnimation = null;
										setGameState(0, 0, 0);
										animationTick = 0;
									}

									break;
								case 20:
									++turnCount;

									// The sequence ends after 48 ticks while the player is in
									// state 17, and after 96 ticks otherwise.
									if (engine.state == 17 && turnCount > 48 || turnCount > 96) {
										setGameState(0, 0, 0);
										finishSequence();
									}

									if (!fadeInActive) {
										finishSequence();
									}
									break;
								case 21:
									// loading screen: one loading step per frame
									switch (delayTimer2) {
										case 33:
											showIntro();
											loadLevelAssets();
											break;
										case 34:
											showVictory();
											break;
										case 35:
											showDefeat();
											break;
										case 36:
											forceActorLoad = false;
											setGameState(0, 0, 0);
											setPendingState(-2, -1);
											break;
										default:
											if (delayTimer2 < 33) {
												int frame = delayTimer2;
												boolean flag;

												switch (frame) {
													case 1:
													case 3:
													case 10:
													case 18:
													case 19:
													case 20:
													case 21:
													case 22:
													case 23:
													case 24:
													case 25:
													case 26:
													case 27:
													case 28:
													case 29:
														flag = true;
														break;
													default:
														flag = false;
												}

												if (flag) {
													loadActorSprite(frame);
												}
											}
											break;
									}

									++delayTimer2;
									break;
								default:
									break;
							}

							// these sub-states skip the rest of the world update
							if (fireLock == 17 || fireLock == 21 || fireLock == 20) {
								break;
							}
						}

						flushPending();
						++updateTick;
						// The nearby list is rebuilt from the player's current area each frame.
						nearbyEntities.removeAllElements();

						for (i = 0; i < areaCount; ++i) {
							Entity entity = areas[i];
							int[] bounds = entity.bounds;

							// The first time an area holds the player, it is activated together
							// with the static entities inside it that have none of the flags
							// 0x102c00. mainEntity ends up as the last area holding the player.
							if (isInPlayerBox(bounds)) {
								if ((entity.flags & 0x400) == 0) {
									entity.activate();

									for (int n = 0; n < staticEntityCount; ++n) {
										Entity other = staticEntities[n];

										if ((other.flags & 0x102c00) == 0 && contains(other.posX, other.posY, bounds)) {
											other.activate();
										}
									}
								}

								mainEntity = entity;
								// Every entry in areas is cast to SpawnManager, so an area of any
								// other class throws here.
								SpawnManager spawner = (SpawnManager) entity;
								Vector pending = nearbyEntities;
								int[] clipB = clipBoundsB;

								if (spawner.candidates != null) {
									for (int n = 0; n < spawner.candidates.size(); ++n) {
										Entity candidate = (Entity) spawner.candidates.elementAt(n);

										if (contains(candidate.posX, candidate.posY, clipB)) {
											pending.addElement(candidate);
										}
									}
								}

							} else if ((entity.flags & 0x400) != 0) {
								entity.setActive(false);

								if (mainEntity == entity) {
									mainEntity = null;
								}

								for (int n = 0; n < effectCount; ++n) {
									Entity other = effectList[n];

									if ((other.flags & 0x10102000) == 0 && contains(other.posX, other.posY, bounds)) {
										other.setActive(false);
									}
								}
							}
						}

						// Entities that do not have exactly 0x400 among the bits 0x2c00 are
						// inserted again into the sorted effect and body lists.
						for (i = effectCount - 1; i >= 0; --i) {
							Entity entity = effectList[i];

							if ((entity.flags & 0x2c00) != 1024) {
								effectCount = insertSorted(effectList, effectCount, entity);
								bodyCount = insertSorted(bodies, bodyCount, entity);
							}
						}

						entryListCount = 0;

						for (i = 0; i < bodyCount; ++i) {
							Unit unit = bodies[i];

							// Units flagged 268435456 are always kept in bodyAlts. The others are
							// kept only when they are of a multi-update type, not in state 7, not
							// flagged 8, and inside blockedTiles.
							if (!unit.hasFlag(268435456)) {
								boolean multiUpdate;

								switch (unit.type) {
									case 100:
									case 104:
									case 22:
									case 23:
									case 24:
									case 10:
									case 19:
										multiUpdate = false;
										break;
									default:
										multiUpdate = true;
								}

								if (!multiUpdate || unit.state == 7 || unit.hasFlag(8) || !contains(unit.posX, unit.posY, blockedTiles)) {
									continue;
								}
							}

							// bodyAlts is rebuilt from scratch each frame, so it must be at least
							// as long as bodyCount.
							bodyAlts[entryListCount++] = unit;
						}

						accumulateTime(6);
						flushPending();

						if (sequenceRunning) {
							++sequenceTimer;
						}

						// sequenceDone is cleared every frame above, so while a sequence runs the
						// world moves only when the counter reaches twice sequenceBase. For
						// example, sequenceBase 3 lets one frame in six through, and the counter
						// then restarts at 0.
						if (!sequenceRunning || sequenceTimer == sequenceBase << 1 && !sequenceDone) {
							sequenceDone = true;
							sequenceTimer = 0;
						}

						if (sequenceDone && fireLock == 0) {
							updateSpawns();
						}

						if (sequenceDone && !Actor.isPaused()) {
							for (i = 0; i < effectCount; ++i) {
								Entity entity = effectList[i];

								if (!entity.hasFlag(536870912) && entity.hasFlag(1024)) {
									if (entity instanceof Unit) {
										Unit unit = (Unit) entity;

										// Units flagged 32 and mounted enemies get no motion step,
										// but their update() below still runs.
										if (!unit.hasFlag(32) && (!(unit instanceof EnemyUnit) || ((EnemyUnit) unit).mount == null)) {
											Unit.targetX = unit.posX;
											Unit.targetY = unit.posY;

											if (unit.speed != 0 || unit.acceleration != 0) {
												unit.speed += unit.acceleration;

												if (unit.speedScale < 100) {
													unit.speed = unit.speed * unit.speedScale / 100;
												}

												Unit.targetX = unit.nextX(unit.speed);
												Unit.targetY = unit.nextY(unit.speed);
											}

											boolean motionHandled;

											if (unit.type != 2 && (unit.type != 5 || !unit.isActive())
												&& (engine.carried == null || unit.id != engine.carried.id)) {
												motionHandled = false;
											} else {
												motionHandled = true;
											}

											if (motionHandled) {
												int targetX = Unit.targetX;
												int targetY = Unit.targetY;
												int[] hitBox =
													{ unit.bounds[0] + targetX - unit.posX, unit.bounds[1] + targetY - unit.posY, targetX + unit.bounds[2] - unit.posX, targetY
														+ unit.bounds[3] - unit.posY };
												Unit.intersectsBounds = intersects(unit.bounds, counters);
											}

											// prevMoveFlag holds last frame's intersectsBounds
											// result. When it is set, the move is cancelled if any
											// corner of the shifted box lies outside counters and
											// on a solid tile. Tiles are 20 px: a corner at 10240
											// is 10240 >> 8 = 40 px, which is tile 2.
											if (unit.speed != 0 && unit.hasFlag(16) && (!motionHandled || unit.state != 1009)) {
												// test each corner of the moved box against solid tiles (20 px each)
												if (unit.prevMoveFlag) {
													if (!contains(Unit.targetX - unit.posX + unit.bounds[0], Unit.targetY - unit.posY + unit.bounds[1], counters)
														&& unit.isSolidTile((Unit.targetX - unit.posX + unit.bounds[0] >> 8) / 20, (Unit.targetY - unit.posY + unit.bounds[1] >> 8) / 20)
														|| !contains(Unit.targetX - unit.posX + unit.bounds[0], Unit.targetY - unit.posY + unit.bounds[3], counters)
														&& unit.isSolidTile((Unit.targetX - unit.posX + unit.bounds[0] >> 8) / 20, (Unit.targetY - unit.posY + unit.bounds[3] >> 8) / 20)
														|| !contains(Unit.targetX - unit.posX + unit.bounds[2], Unit.targetY - unit.posY + unit.bounds[1], counters)
														&& unit.isSolidTile((Unit.targetX - unit.posX + unit.bounds[2] >> 8) / 20, (Unit.targetY - unit.posY + unit.bounds[1] >> 8) / 20)
														|| !contains(Unit.targetX - unit.posX + unit.bounds[2], Unit.targetY - unit.posY + unit.bounds[3], counters)
														&& unit.isSolidTile((Unit.targetX - unit.posX + unit.bounds[2] >> 8) / 20, (Unit.targetY - unit.posY + unit.bounds[3] >> 8) / 20)) {
														Unit.targetX = unit.posX;
														Unit.targetY = unit.posY;
													}

												} else if (!(unit instanceof EnemyUnit && unit.state == 1035)) {
													int blockedAxes = unit.getBlockedAxes();
													boolean flag3;
													boolean flag4;

													if ((blockedAxes & 1) != 0) {
														flag3 = true;
													} else {
														flag3 = false;
													}

													if ((blockedAxes & 2) != 0) {
														flag4 = true;
													} else {
														flag4 = false;
													}

													// Movement stops only when each axis is either
													// blocked or did not change.
													if ((flag3 || Unit.targetX == unit.posX) && (flag4 || Unit.targetY == unit.posY)) {
														unit.stopMoving();
													}

													if (flag3 || flag4) {
														if (unit.type == 5 && unit.target instanceof GameScene && unit.speed >= unit.params[10]
															&& !((EnemyUnit) unit.target).isInvulnerable()) {
															unit.acceleration = 0;
															unit.speed = 0;
															unit.setAction(1013);
															playEffect(27);
														}

														// Positions are fixed point with 8 fraction bits.
														// The speed is zeroed when the player lies outside
														// the view rectangle relative to the camera, and a
														// point on the edge counts as outside.
														int dx = (engine.posX >> 8) - (cameraX >> 8);
														int dy = (engine.posY >> 8) - (cameraY >> 8);

														if (!(dx > viewX && dx < viewX + viewWidth && dy > viewY
															&& dy < viewY + viewHeight)) {
															unit.speed = 0;
														}

														unit.changeState(17);
													}
												}

												boolean fChoice;

												if (isStageActive()) {
													switch (unit.type) {
														case 2:
															fChoice = ((EnemyUnit) unit).mount == null;
															break;
														case 5:
															fChoice = true;
															break;
														default:
															fChoice = false;
															break;
													}
												} else {
													fChoice = false;
												}

												if (fChoice && unit.updatePath() && unit instanceof GameScene) {
													unit.stopMoving();
													unit.updatePath();
												}
											}

											if (unit.posX == Unit.targetX && unit.posY == Unit.targetY) {
												if (unit.speed != 0) {
													unit.changeState(17);

													if (unit instanceof GameScene) {
														playerIdle = true;
													}
												}

											} else {
												if (motionHandled) {
													if (!(unit.type == 5 && unit.state == 1006)) {
														if (unit.isRaised(Unit.targetX, Unit.targetY)) {
															// 25600 is 100 px once shifted down by 8.
															unit.height = 25600;
														} else {
															unit.height = 0;
														}
													}

													unit.prevMoveFlag = Unit.intersectsBounds;
												}

												int floorY;

												// Targets above the floor are pushed down to it:
												// 15360 is 60 px for type 5, and 12800 is 50 px for
												// every other type.
												if (unit.type == 5) {
													floorY = 15360;
												} else {
													floorY = 12800;
												}

												if (Unit.targetY < floorY) {
													Unit.targetY = floorY;
												}

												unit.setPosition(Unit.targetX, Unit.targetY);

												if (unit instanceof GameScene) {
													playerIdle = false;
												}
											}
										}
									}

									entity.update();
								}
							}
						}

						accumulateTime(5);
						flushPending();
						SpawnManager.defaultSteps();

						if (fireLock != 1) {
							updateEffects();
						}

						accumulateTime(7);
						flushPending();

						for (i = 0; i < 2; ++i) {
							Route.setLayerOrigin(i, cameraX >> 8, cameraY >> 8);
							Route.clearLayer(i);
						}

						visibleDecorations.removeAllElements();
						// The copy keeps allowedIds unchanged when the box is grown by 5120, which
						// is 20 px. allowedIds needs at least four entries.
						System.arraycopy(allowedIds, 0, boundsBuffer, 0, boundsBuffer.length);
						inflateBounds(boundsBuffer, 5120);

						for (i = 0; i < decorationCount; ++i) {
							Actor actor = decorations[i];

							if (!actor.hasFlag(8) && intersects(boundsBuffer, actor.bounds)) {
								Zone zone = actor.animation.getSprite();
								int animation = actor.animation.getAnimation();
								int frame = actor.animation.getFrame();
								int offsetX = zone.getFrameOffsetX(animation, 0);
								int offsetY = zone.getFrameOffsetY(animation, 0);
								int transform = actor.animation.transform;
								// Transform bit 1 mirrors the frame offset horizontally and bit 2
								// mirrors it vertically.
								int n = (transform & 1) != 0 ? -offsetX : offsetX;
								int m = (transform & 2) != 0 ? -offsetY : offsetY;
								Route.addToLayer(0, zone, actor.animation.getPalette(), n + (actor.posX >> 8), m + (actor.posY >> 8), zone.getFrameFlags(animation, frame, actor.animation.transform));
								visibleDecorations.addElement(actor);
							}
						}

						accumulateTime(2);
						flushPending();

						if (sequenceDone) {
							updateCamera();
						}

						accumulateTime(0);
						flushPending();

						// Spawning happens only while spawnedUnits is empty, so this path keeps at
						// most one spawned unit alive.
						if (selectionEnabled && stageReady && spawnedUnits.size() <= 0) {
							Entity entity = null;

							for (i = 0; i < nearbyEntities.size(); ++i) {
								Entity candidate = (Entity) nearbyEntities.elementAt(i);

								if (candidate.hasKind(3) && !candidate.hasFlag(8192) && !contains(candidate.posX, candidate.posY, allowedIds)) {
									entity = candidate;
									break;
								}
							}

							if (entity != null) {
								EnemyUnit enemy = (EnemyUnit) instantiate((Entity) findEntityByType(20, 2));
								Unit unit = createUnit(1);
								unit.spawnX = entity.posX;
								unit.spawnY = entity.posY;
								unit.setPosition(entity.posX, entity.posY);
								enemy.attach(unit);
								spawnedUnits.addElement(unit);
							}
						}

						if (pendingTimer > 0 && nextStateArg == 14) {
							--pendingTimer;

							if (pendingTimer == 0) {
								endTimedEvent();
							}
						}

						// Slot 2 is not checked before pending missions are cleared.
						if (pendingClear && isStageActive() && playerSlots[0] == null && playerSlots[1] == null && playerSlots[3] == null) {
							for (i = 0; i < missions.size(); ++i) {
								Mission mission = (Mission) missions.elementAt(i);

								if (mission.state == 6 && (mission.params[22] == 3 || mission.params[22] == 1 || mission.params[22] == 0)) {
									mission.state = -1;
								}
							}

							pendingClear = false;
						}

						accumulateTime(4);

						if (isStageActive()) {
							if (hasPendingBonus && engine.health > 0) {
								hasPendingBonus = false;
								saveProgress();
							}

							if (pendingSavePrefs) {
								pendingSavePrefs = false;
								savePrefs();
							}

							// Score and gold are copied only while the stage is active.
							savedScore = score;
							cash = GameScene.gold;
						}

						if (fireLock == 0 && pendingStage == -1) {
							prepareStage();
						}
						break;
					}
					case 3: {
						CanvasPainter canvas = GLLib.graphics;
						int i;

						if (fireLock == 21) {
							clearScreen(canvas, -16777216);
							fonts[1].setPalette(0);
							fonts[1].drawString(canvas, getString(14), 4, 275, 36);
							// The bar width scales delayTimer2 over 37 steps to 240 px; at step 36
							// it is 36 * 240 / 37 = 233 px.
							fillRect(canvas, -65536, 0, 280, delayTimer2 * 240 / 37, 10);
							break;
						}

						Route.drawLayer(canvas, 0);
						canvas.setClip(0, 0, 240, 320);
						Entity.setCameraOffset(-(cameraX >> 8), -(cameraY >> 8));
						// Everything up to the reverse translate below is drawn in world
						// coordinates.
						canvas.translate(-(cameraX >> 8), -(cameraY >> 8));
						flushPending();
						renderHudElements(canvas);
						accumulateTime(1);
						flushPending();

						if (isSpecialLevel()) {
							for (i = 0; i < overlayCount; ++i) {
								Actor actor = overlays[i];

								switch (actor.type) {
									case 29:
										if (actor.params[4] == 1) {
											continue;
										}
										break;
									case 36:
										break;
									default:
										continue;
								}

								actor.paint(canvas);
							}
						}

						GameScene scene = engine;

						if ((scene.state == 1015 || scene.state == 1016) && scene.lockedTarget != null) {
							sprites[1][4].paintFrame(canvas, 261, (scene.lockedTarget.posX >> 8) + 25, (scene.lockedTarget.posY >> 8) - 50, 0);
							canvas.setColor(16711680);
							canvas.fillRect((scene.lockedTarget.posX >> 8) + 26, (scene.lockedTarget.posY >> 8) - GameScene.moveDelay * 50 / 50 - 1, 5, GameScene.moveDelay * 50 / 50);
						}

						EnemyUnit.drawAll(canvas);

						if (centerTimer > 0) {
							if (rightSprite != null) {
								// The sprite is only created on the first frame; painting starts
								// on the next frame.
								if (centerSprite == null) {
									centerSprite = new Route(sprites[1][4], 0, 0);
									centerSprite.setAnimation(centerFrame);

								} else {
									centerSprite.moveTo(rightSprite.animation.posX, rightSprite.animation.posY);
									centerSprite.update();
									centerSprite.paint();
								}
							}

							--centerTimer;

							if (centerTimer == 0) {
								centerSprite = null;
								rightSprite = null;
							}
						}

						// Undoes the camera translate, so the HUD below is drawn in screen
						// coordinates.
						canvas.translate(cameraX >> 8, cameraY >> 8);
						clearScreenBackdrop(canvas);
						boolean starsOn;

						if (fireLock != 17) {
							switch (currentLevel) {
								case 2:
									starsOn = true;
									break;
								case 4:
									starsOn = currentMode == 1;
									break;
								default:
									starsOn = false;
							}
						} else {
							starsOn = false;
						}

						if (starsOn) {
							if (!starsInitialized) {
								// Only the first 30 stars are set up, spaced 8 px apart, so
								// starCount must not exceed 30.
								for (i = 0; i < 30; ++i) {
									starX[i] = i << 3;
									starY[i] = GLLib.randomInRange(0, 100) * 320 / 100;
									starSpeedY[i] = (byte) (GLLib.randomInRange(0, 8) + 10);
									starSpeedX[i] = (byte) (GLLib.randomInRange(0, 6) + 7);
								}

								starsInitialized = true;
							}

							for (i = 0; i < starCount; ++i) {
								starY[i] += starSpeedY[i];
								starX[i] -= starSpeedX[i];

								// The wrap keeps stars inside the 240 x 320 screen.
								while (starY[i] < 0) {
									starY[i] += 320;
								}

								while (starY[i] > 320) {
									starY[i] -= 320;
								}

								while (starX[i] > 240) {
									starX[i] -= 240;
								}

								while (starX[i] < 0) {
									starX[i] += 240;
								}

								canvas.setColor(i % 2 == 0 ? -2368549 : -3487030);
								canvas.drawLine(starX[i], starY[i], starX[i] - 7, starY[i] + 13);
							}

							if (currentLevel == 4) {
								if (flashTimer > 0) {
									// The white flash covers the screen, and the player is then
									// drawn over it in world coordinates.
									GLLib.graphics.setClip(0, 0, 240, 320);
									GLLib.graphics.setColor(16777215);
									GLLib.graphics.fillRect(0, 0, 240, 320);
									GLLib.graphics.translate(-(cameraX >> 8), -(cameraY >> 8));
									engine.draw(GLLib.graphics);

									if (engine.mount != null) {
										engine.mount.draw(GLLib.graphics);
									}

									GLLib.graphics.translate(cameraX >> 8, cameraY >> 8);
									++flashTimer;

									if (flashTimer >= GLLib.randomInRange(3, 4)) {
										flashTimer = 0;
									}

								} else if (GLLib.randomInRange(0, 200) <= 0) {
									flashTimer = 1;
								}
							}
						}

						if (!fireEnabled && 17 != fireLock && 20 != fireLock) {
							if (currentLevel != 6) {
								int j;

								if (nextStateArg == -1 && animFrame <= 0 && fireLock != 8) {
									runDrawScript(canvas, nextState);
								}

								if (fireLock != 1) {
									runDrawScript(canvas, nextStateArg);
								}

								if (fireLock != 14) {
									if (SpawnManager.getMaxSpawnCount() != 0) {
										// The combo timer bar shows only at comboLevel 1. It
										// counts down one per painted frame unless the alarm is
										// raised, actors are paused, or the shop question is open.
										if (comboLevel > 0 && comboLevel <= 1) {
											if (!EnemyUnit.alarmActive && !Actor.isPaused()) {
												boolean ctrl;

												if (8 == fireLock && messageKind == 1) {
													ctrl = true;
												} else {
													ctrl = false;
												}

												if (!ctrl) {
													--currentValue;
												}
											}

											// Decay is triggered only on the frame the value
											// equals 0.
											if (currentValue == 0) {
												decayCombo();
											}

											sprites[1][4].paintFrame(canvas, 260, 143, 25, 0);

											if (currentValue > hudMaxTimer * 2 / 3) {
												canvas.setColor(16718349);

											} else if (currentValue > hudMaxTimer / 3) {
												canvas.setColor(15393549);

											} else {
												canvas.setColor(8322829);
											}

											// hudMaxTimer must not be 0. With hudMaxTimer 90 and
											// currentValue 45, the bar is 35 px wide and uses the
											// middle colour.
											canvas.fillRect(144, 26, currentValue * 70 / hudMaxTimer, 2);
										}

										sprites[1][4].paintFrame(canvas, 0, 130, 10, 0);

										for (j = 0; j < SpawnManager.getMaxSpawnCount(); ++j) {
											sprites[1][4].paintFrame(canvas, 1, j * 14 + 142, 4, 0);
										}
									}

									drawTitle(GameScene.gold, 10, 2);
									setImageMode(1, 0);
								}

								Unit unit = null;

								// Only the first filled slot other than 2 is used.
								for (j = 0; j < playerSlots.length; ++j) {
									if (j != 2 && playerSlots[j] != null) {
										Mission mission = playerSlots[j];
										if (mission.currentTarget != null && mission.currentTarget.type == 7
											&& Mission.lastTarget == null) {
											if (mission.currentTarget.params[2] == 13) {
												break;
											}

											Mission.lastTarget = (Unit) instantiate(mission.currentTarget);
										}

										unit = Mission.lastTarget;
										break;
									}
								}

								if (unit != null && Mission.firstMission != null) {
									if (SpawnManager.getMaxSpawnCount() != 0) {
										Mission.lastTarget.animation.moveTo(185, 48);

									} else {
										Mission.lastTarget.animation.moveTo(185, 28);
									}

									Mission.lastTarget.paint(canvas);
									String text = "" + Mission.firstMission.killCount;
									text = text + "/" + Mission.firstMission.params[9];

									if (counterFlashTimer > 0) {
										--counterFlashTimer;
									}

									if (counterBlink) {
										int blink = counterFlashTimer / 8 % 2;
									}

									setImageMode(0, 0);

									if (SpawnManager.getMaxSpawnCount() != 0) {
										drawText(0, text, 220, 38, 1);

									} else {
										drawText(0, text, 220, 18, 1);
									}
								}

								Entity topEntity = getFirstOtherPlayer();
								if (topEntity != null && ((Unit) topEntity).mission != null && ((Unit) topEntity).mission.params[1] != 22
									&& ((Unit) topEntity).mission.params[4] > 0) {
									Mission target = ((Unit) topEntity).mission;

									if (target.state == 2) {
										if (ammoIcon == null) {
											ammoIcon = new Route(sprites[1][9], 0, 0);
											ammoIcon.setAnimation(12);
											ammoIcon.moveTo(175, 18);
										}

										if (ammoIcon != null) {
											if (SpawnManager.getMaxSpawnCount() != 0) {
												ammoIcon.moveTo(175, 45);

											} else {
												ammoIcon.moveTo(175, 18);
											}

											ammoIcon.update();
											ammoIcon.paint();
										}

										int remaining = target.params[4] - target.getProgress();
										String text = new StringBuffer(" ").append(remaining).toString();

										if (SpawnManager.getMaxSpawnCount() != 0) {
											drawText(0, text, 198, 33, 1);

										} else {
											drawText(0, text, 198, 6, 1);
										}

									} else {
										// Dropping the icon makes it rebuild at its start position
										// when the mission returns to state 2.
										ammoIcon = null;
									}
								}

							} else {
								runDrawScript(canvas, 4);
								drawMissionBanner();
							}
						}

						drawBanner(canvas);

						if (8 != fireLock) {
							drawMissionBanner2();
						}

						updateTimerBanner();
						drawMessagePanel();
						drawTransition(canvas);

						if (fireLock != 0) {
							drawState(canvas);
						}

						if (endSequenceDone && 18 != fireLock) {
							GLLib.graphics.setClip(0, 0, 240, 320);
							GLLib.graphics.setColor(endSequenceColor);
							GLLib.graphics.fillRect(0, 0, 240, 320);
							GLLib.graphics.translate(-(cameraX >> 8), -(cameraY >> 8));

							if (endSequenceColor != 0) {
								if (aimTarget instanceof EnemyUnit) {
									aimTarget.draw(GLLib.graphics);
								}

								engine.draw(GLLib.graphics);
							}

							GLLib.graphics.translate(cameraX >> 8, cameraY >> 8);
						}

						if (nextStateArg == -1 && animFrame <= 0) {
							runDrawScript(canvas, scrollState);
						}

						if (blinkActive) {
							drawGrayscale(canvas);
						}

						drawHudBars();
						drawDistanceLabels();
						accumulateTime(3);
						break;
					}
					default:
						break;
				}
				break;
			case 20:
				handleState20(arg);
				break;
			case 21:
				handleState21(arg);
				break;
			case 22:
				handleState22(arg);
				break;
			case 23:
				handleState23(arg);
				break;
			case 24:
				handleState24(arg);
				break;
			default:
				break;
		}
	}
}
