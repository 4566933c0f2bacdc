package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;

/**
 * Each screen routine takes a phase. 0 sets the screen up on entry, 4 reads keys and updates, 5
 * draws.
 */
public final class GameWorld extends GameCanvas implements Constants, Runnable {
	private static boolean[] itemEnabled;
	private static int menuTimer;
	private static long elapsedTimeMs;
	public static Sprite[] sprites;
	private static Sprite[] fonts;
	static GameObject camera;
	static int baseLine;
	public static int frameCounter2;
	static int frameDelta;
	private static short slideTextX;
	public static int[] thresholds;
	static int jumpCount;
	static int trickCount;
	public static int pendingEvent;
	public static int hoverIndex;
	static int loadStep;
	public static int resultTextIndex;
	public static boolean bonusUnlocked;
	private static int stylePoints;
	private static int landingCount;
	private static int outputPos;
	private static boolean isPaused;
	private static int pageIndex;
	private static int penaltyLevel;
	private static int difficulty;
	private static int gameMode;
	private static int frameWait;
	private static String pendingText;
	private static int toastY;
	private static int toastHeight;
	private static boolean quickRace;
	private static boolean finished;
	public static byte mode;
	private static byte choiceCursor;
	private static int resultStep;
	private static int itemCount;
	private static boolean modeChanged;
	private static int scoreTarget;
	private static int slideBikeX;
	private static int menuIndex;
	private static int elapsed;
	private static int loadPhase;
	private static int medalCount;
	private static int scoreState;
	private static int scoreTimer;
	private static int selectedSlot;
	private static int loadingTotal;
	private static int loadingDone;
	private static int infoLabelId;
	private static int actionCount;
	private static String levelName;
	private static int infoValueId;
	private static int currentPlayer;
	private static long elapsedMs2;
	private static long raceFrames;
	private static long levelTimeLimit;
	private static long bestTime;
	private static int zoneIndex;

	public static CanvasPainter graphics = null;
	private static int screenWidth9 = 240;
	private static int screenHeight9 = 320;

	static int screenId;
	private static int[] inputBuffer;
	private static int count;
	private static int[] outputBuffer;
	static int baseIndex;
	private static short[] menuCommands;
	private static boolean[] menuButtonState;
	public static boolean forceRedraw;
	private static int scrollSpeed;
	private static short[] carList;
	private static int nextMessageIndex;
	private static int[] scoreBreakdown;
	private static int[] scoreDisplay;
	private static int scoreFinalState;
	private static int scoreDoneState;
	public static boolean inputLocked;

	private static short[][][] screenLayouts;

	private static short[] hudData;
	private static short[] infoRow;

	private static void runHelpScreen(int i) {
		if (i == 4 && !isUpPressed() && !isDownPressed()) {
			if (isSelectPressed()) {
				triggerAction(10);
				switch (menuCommands[0]) {
				case 1060:
					setScreen(23);
					break;

				default:
					break;
				}
			} else if (checkRecord(19)) {
				queueRedraw();
				triggerAction(12);
			}
		}
		if (i == 5) {
			runRaceScreen(5);
			int j = screenLayouts[3].length;
			for (int k = 0; k < j; k++)
				if (!processRecord(3, k) && k == 5)
					drawSpriteRow(menuCommands, menuButtonState, 0,
							0, 3, k, -1, 7, -1, 8, -1, -1, 6, 4);
		}
	}

	private static void runTitleScreen(int i) {
		changeState(i);
		nextScreen();
	}

	private static void runPageScreen(int i) {
		if (i == 0) {
			pageIndex = 0;
			refreshPage();
		}
		if (i == 4) {
			updateMenu();
			if (isLeftPressed()) {
				// Pages wrap through 0 to 5, shown as "1/6" to "6/6".
				pageIndex--;
				if (pageIndex < 0)
					pageIndex = 5;
				triggerAction(11);
				refreshPage();
			} else if (isRightPressed()) {
				pageIndex++;
				if (pageIndex >= 6)
					pageIndex = 0;
				triggerAction(11);
				refreshPage();
			} else if (checkRecord(19)) {
				triggerAction(12);
				queueRedraw();
			}
		}
		if (i == 5) {
			handleState(27, 5);
			short rows[][] = screenLayouts[32];
			int k = rows.length;
			for (int l = 0; l < k; l++)
				if (!processRecord(32, l)) {
					if (l == 5) {
						decodeRecord(32, l);
						hudData[8] = readLevelShortA();
						runScript(hudData);
					}
					if (l == 8)
						drawRowsAt(6, 121, 120, 3);
					if (l == 11)
						appendTextFromTable((new StringBuffer()).append(pageIndex + 1)
								.append("/6").toString(), rows[l]);
					if (l == 12 && isActive())
						runScript(rows[l]);
					if (l == 13 && isScrolling())
						runScript(rows[l]);
				}

		}
	}

	private static void runModeScreen(int i) {
		if (i == 0) {
			choiceCursor = mode;
			updateMenu2Helper();
		}
		if (i == 4) {
			updateMenu();
			if (isLeftPressed()) {
				triggerAction(11);
				choiceCursor--;
				if (choiceCursor < 0)
					choiceCursor = 1;
				updateMenu2Helper();
			} else if (isRightPressed()) {
				triggerAction(11);
				choiceCursor++;
				if (choiceCursor >= 2)
					choiceCursor = 0;
				updateMenu2Helper();
			} else if (checkRecord(19)) {
				triggerAction(12);
				queueRedraw();
			} else if (checkRecord(18)) {
				// modeChanged has to be computed before mode is overwritten with the choice.
				modeChanged = mode != choiceCursor;
				triggerAction(10);
				mode = choiceCursor;
				saveState(false);
				queueRedraw();
			}
		}
		if (i == 5) {
			handleState(27, 5);
			short rows[][] = screenLayouts[24];
			int k = rows.length;
			for (int l = 0; l < k; l++)
				if (!processRecord(24, l)) {
					if (l == 5) {
						decodeRecord(24, l);
						// The two choices use text ids 1098 and 1100.
						hudData[8] = (short) ((choiceCursor << 1) + 1098);
						runScript(hudData);
					}
					if (l == 8)
						drawRowsAt(5, 125, 120, 3);
					if (l == 11 && isActive())
						runScript(rows[l]);
					if (l == 12 && isScrolling())
						runScript(rows[l]);
				}

		}
	}

	private static void runInfoScreen(int i) {
		if (i == 0)
			showMessage(infoLabelId, infoValueId);
		if (i == 5) {
			handleState(30, 5);
			int j = screenLayouts[26].length;
			for (int k = 0; k < j; k++)
				if (!processRecord(26, k)) {
					if (k == 0) {
						decodeRecord(26, k);
						hudData[8] = (short) infoValueId;
						runScript(hudData);
					}
					if (k == 1)
						applySpriteParams(infoRow, 0, currentPlayer, 26, k, -1,
								2, -1, 3, -1, -1, 4, 4);
				}

		}
	}

	private static void runRaceScreen(int i) {
		if (i == 0)
			markSelectedFlag();
		if (i == 4) {
			GameObject.beginFrame();
			// While input is locked, this returns before raceFrames counts, so locked frames are
			// not race time.
			if (inputLocked) {
				handleGameOverHelper();
				return;
			}
			raceFrames++;
			boolean raceStopped;
			// The race clock only runs while forceRedraw is set; otherwise it stays at zero.
			if (!forceRedraw) {
				elapsedMs2 = 0L;
				raceStopped = false;
			} else {
				elapsedMs2 += frameDelta;
				switch (gameMode) {
				case 1:
					bestTime = levelTimeLimit - elapsedMs2;
					if (bestTime <= 0L) {
						startLevel(43);
						raceStopped = true;
					} else {
						raceStopped = false;
					}
					break;

				case 2:
					bestTime = levelTimeLimit - elapsedMs2;
					if (bestTime <= 0L) {
						setLevelActive(false);
						raceStopped = true;
					} else {
						// previous is the time left one frame later. Crossing a minute boundary
						// between the two gives one announcement. For example, 120010 ms left with
						// a 50 ms frame gives previous 119960, so "2:00" is announced.
						long previous = bestTime - frameDelta;
						if (bestTime >= 60000L) {
							long minutes = previous / 60000L;
							// announce each full minute left
							if (bestTime / 60000L > minutes) {
								triggerAction(30);
								showText((new StringBuffer(String
										.valueOf(getString(2066)))).append(" ")
										.append(GameUtil
												.formatLapTime((minutes + 1L) * 60000L))
										.toString());
							}
							raceStopped = false;
						} else if (bestTime >= 30000L && previous < 30000L) {
							triggerAction(30);
							showText((new StringBuffer(String
									.valueOf(getString(2066)))).append(" ")
									.append(GameUtil
											.formatLapTime(30000L))
									.toString());
							raceStopped = false;
						} else {
							raceStopped = false;
						}
					}
					break;

				default:
					raceStopped = false;
					break;
				}
			}
			if (raceStopped)
				return;
			if (!isPaused)
				triggerAction(frameWait);
			GameObject.updateLayers();
			updateBanner();
			if (GameObject.isGameOver() && GameObject.raceEnded)
				startLevel(28);
		}
		if (i == 5) {
			GameObject.noopStart();
			drawLineAt(0, 0, screenWidth9, screenHeight9);
			GameObject.updateAll();
			if (screenId == 27) {
				if (pendingEvent == 0 && GameObject.fuel < 30)
					clearEvents();
				else {
					if (hoverIndex != -1) {
						drawProgressBar(4, 50, 50);
						drawMultilineText(0, getString(hoverIndex), 70, 50, 150, 6);
					}
					int j = camera.screenX;
					int k = camera.screenY;
					if (pendingEvent >= 0 && pendingEvent != 16) {
						// Outside mode 0, events 1 and 4 share frame 7 and event 2 uses frame 8.
						// Other events use their own number as the frame.
						if (mode != 0) {
							if (pendingEvent == 1 || pendingEvent == 4)
								paintSpriteAt(10, 7, frameCounter2, j, k, 0);
							else
							if (pendingEvent == 2)
								paintSpriteAt(10, 8, frameCounter2, j, k, 0);
							else
								paintSpriteAt(10, pendingEvent, frameCounter2,
										j, k, 0);
						} else
							paintSpriteAt(10, pendingEvent, frameCounter2, j, k, 0);
						switch (pendingEvent) {
						case 0:
							drawCenteredText(2094, j, k - 62);
							break;

						case 1:
							drawCenteredText(2092, j, k - 80);
							break;

						case 2:
							drawCenteredText(2088, j, k - 62);
							drawCenteredText(2089, j, k + 32);
							break;

						case 3:
							drawCenteredText(2091, j, k - 62);
							break;

						case 4:
							drawCenteredText(2093, j, k - 62);
							break;

						default:
							break;
						}
					}
				}
			}
			updateScreen();
			drawBanner();
			// The loadingTotal check keeps the percentage from dividing by zero.
			if (inputLocked && loadingTotal > 0)
				drawLoadingScreen(loadingDone * 100 / loadingTotal);
			if (screenId == 27) {
				if (pendingText != null) {
					// The toast rises 2 px per frame from y 240 and is dropped once it is fully
					// above the top edge.
					toastY -= 2;
					if (toastY < 0 - toastHeight)
						pendingText = null;
				}
				// outputBuffer is a queue read from index 0. Entry e picks string (e << 1) + 1102:
				// entry 3 gives 1108.
				if (pendingText == null && outputPos > 0) {
					setMessage(getString((outputBuffer[0] << 1) + 1102));
					pendingText = expandTokens(getString(1130));
					toastY = 240;
					toastHeight = setWidgetText(1, pendingText);

					GameUtil.removeElement(0, outputPos, outputBuffer);
					outputPos--;
				}
				if (pendingText != null) {
					runScript(screenLayouts[5][28]);
					setSlot(1, 0);
					drawStringInLayer(1, pendingText, toastY, 299, 6);
				}
			}
			if (screenId == 27 && !hasActive())
				drawScoreList();
		}
	}

	private static void runPauseScreen(int i) {
		if (i == 0) {
			triggerAction(17);
			stopMotor();

			markSelectedFlag();
		}
		if (i == 4) {
			GameObject.updateLayers();
			if (getCurrentState() > 80 || getCurrentState() >= 4
					&& checkRecord(5)) {
				handleGameOver();
				return;
			}
		}
		if (i == 5) {
			drawLineAt(0, 0, screenWidth9, screenHeight9);
			GameObject.updateAll();
			flashIndicator(28, 2068);
		}
	}

	private static void runStartScreen(int i) {
		if (i == 0) {
			SpritePlayer.clearEvents();
			if (bonusUnlocked) {
				triggerAction(6);
				if (getCurrentState() == 4)
					triggerAction(32);
			} else {
				triggerAction(7);
			}
			GameObject.nitroTimer = 0;
			GameObject.resetWheels();
			// Without the bonus, the race starts here and the slide setup below is never reached.
			if (!bonusUnlocked) {
				startLevel(33);
				resetRace();
				return;
			}
			GameObject.rider.setAnimation(20, -1);
			short textId = (short) (bonusUnlocked ? 1064 : 1065);
			short rows[][] = screenLayouts[6];
			rows[4][8] = textId;
			rows[5][8] = textId;
			// The offset starts at half the text width plus 120 and steps to 0 by 12 per tick,
			// sliding the text into place. A 100 px text starts at 170.
			scoreTarget = measureText(rows[4][7] >> 4, textId) / 2 + 120;
			slideTextX = -120;
			slideBikeX = -193;
		}
		if (i == 4) {
			if (bonusUnlocked && getCurrentState() == 4)
				triggerAction(32);
			scoreTarget = GameUtil.clampStep(scoreTarget, 12, 0);
			slideTextX = (short) GameUtil.clampStep(slideTextX,
					scrollSpeed, 375);
			slideBikeX = GameUtil.clampStep(slideBikeX, scrollSpeed, 302);
			if (getCurrentState() >= 20 && checkRecord(5)) {
				triggerAction(10);
				if (difficulty == 0) {
					if (quickRace)
						startCommand(5);
					else
						startCommand(8);
				} else
					startLevel(bonusUnlocked ? 34 : 33);
				GameObject.introPlaying = false;
			}
			GameObject.overlayFrame = 0;
			GameObject.selectedLevel = -1;
			GameObject.updateLayers();
		}
		if (i == 5) {
			drawLineAt(0, 0, screenWidth9, screenHeight9);
			GameObject.updateAll();
			GameObject.nitroTimer = 0;
			GameObject.overlayFrame = 0;
			GameObject.selectedLevel = -1;
			short rows[][] = screenLayouts[6];
			int n = rows.length;
			for (int k = 0; k < n; k++)
				if (!processRecord(6, k)) {
					if (k == 2 || k == 3)
						if (getCurrentState() >= 10)
							runScript(rows[k]);
						else {
							// fade in during the first frames
							decodeRecord(6, k);
							// Alpha ramps over the first 10 states: state 5 gives 127.
							hudData[7] = (short) ((getCurrentState() * 255) / 10);
							runScript(hudData);
						}
					if (k == 4) {
						decodeRecord(6, k);
						hudData[2] += scoreTarget;
						runScript(hudData);
					}
					if (k == 8 && bonusUnlocked) {
						decodeRecord(6, k);
						hudData[2] = slideTextX;
						runScript(hudData);
					}
					if (k == 9 && bonusUnlocked) {
						// GameObject.forceRedraw is set only around this one draw of the bike.
						GameObject.forceRedraw = true;
						camera.draw(slideBikeX, 280, true);
						GameObject.forceRedraw = false;
					}
					if (k == 10 && getCurrentState() >= 20)
						runScript(rows[k]);
				}

		}
	}

	private static void runCarScreen(int i) {
		if (i == 0) {
			// The enabled flags are built once, sized to carList, and kept between visits. Only
			// the three entries set below change on entry.
			if (itemEnabled == null) {
				itemEnabled = new boolean[carList.length];
				for (int k = 0; k < itemEnabled.length; k++)
					itemEnabled[k] = true;

			}
			// The two difficulty entries share one slot, whose id is switched to match the current
			// difficulty.
			for (int k = 0; k < carList.length; k++)
				switch (carList[k]) {
				case 2074:
				case 2075:
					carList[k] = (short) (difficulty != 0 ? 2074 : 2075);
					break;

				default:
					break;
				}
			boolean enabled;
			// These two entries can be picked only when the screen below on the stack is 27.
			if (peekStack() == 27)
				enabled = true;
			else
				enabled = false;
			itemEnabled[GameUtil.indexOf(carList, 2072)] = enabled;
			itemEnabled[GameUtil.indexOf(carList, 2073)] = enabled;
			itemEnabled[GameUtil.indexOf(carList, 1053)] = difficulty != 0;
			if (SpritePlayer.getState(1) != 10)
				SpritePlayer.stop(1);
			if (SpritePlayer.getState(2) != 10)
				SpritePlayer.stop(2);
			menuIndex = 0;
			String title = getString(difficulty == 0 ? 1036 : baseIndex + 1037);

			clearMenuFlags();
			initFrame(
					0,
					112,
					47,
					128,
					20,
					6,
					64,
					2,
					(new StringBuffer()).append(getString(2077)).append(": ").append(levelName)
							.toString(), 1, 0);
			initFrame(1, 18, 52, 75, 20, 3, 37, -2, title, 1, 0);
		}
		if (i == 4)
			if (isUpPressed()) {
				// Moving skips disabled entries and wraps at both ends. At least one entry must be
				// enabled, or this loop never ends.
				do {
					menuIndex--;
					if (menuIndex < 0)
						menuIndex = carList.length - 1;
				} while (!itemEnabled[menuIndex]);
				triggerAction(11);
			} else if (isDownPressed()) {
				do {
					menuIndex++;
					if (menuIndex == carList.length)
						menuIndex = 0;
				} while (!itemEnabled[menuIndex]);
				triggerAction(11);
			} else if (checkRecord(19)) {
				queueRedraw();
				triggerAction(12);
			} else if (isSelectPressed() && itemEnabled[menuIndex]) {
				switch (carList[menuIndex]) {
				default:
					break;

				case 2072:
					infoLabelId = 8;
					infoValueId = 2135;
					setScreen(25);
					break;

				case 1053:
					setScreen(23);
					break;

				case 1063:
					infoLabelId = 9;
					infoValueId = 1059;
					setScreen(25);
					break;

				case 1062:
					setScreen(21);
					break;

				case 2074:
					infoLabelId = 5;
					infoValueId = 2132;
					setScreen(25);
					break;

				case 2075:
					infoLabelId = 7;
					infoValueId = 2134;
					setScreen(25);
					break;

				case 2076:
					infoLabelId = 6;
					infoValueId = 2133;
					setScreen(25);
					break;

				case 2073:
					infoLabelId = 4;
					infoValueId = 2131;
					setScreen(25);
					break;

				case 2071:
					queueRedraw();
					break;
				}
				triggerAction(10);
			}
		if (i == 5) {
			processPending();
			short rows[][] = screenLayouts[2];
			int n = rows.length;
			for (int k = 0; k < n; k++)
				if (!processRecord(2, k) && screenId == 30)
					switch (k) {
					default:
						break;

					case 4:
					case 6:
					case 12:
					case 13:
						runScript(rows[k]);
						break;

					case 5:
						updateAnimation(0);
						break;

					case 7:
						updateAnimation(1);
						break;

					case 8:
						drawSpriteRow(carList, itemEnabled, 0, menuIndex, 2, k,
								-1, 10, -1, 11, -1, -1, 9, 4);
						break;
					}

		}
	}

	private static void runLoadingScreen(int i) {
		if (i == 0) {
			applyConfig();
			stopPlayer(15);
			SpritePlayer.stop(1);
			SpritePlayer.stop(2);
			Thread.yield();
			markSelectedFlag();
			elapsed = 0;
			loadStep = -1;
			bonusUnlocked = false;
			camera.onEvent(2);
		}
		if (i == 1)
			forceRedraw = true;
		if (i == 4) {
			if (finished)
				return;
			if (!isPaused)
				triggerAction(frameWait);
			elapsed += frameDelta;
			// The loader walks steps -1 to 3, resetting elapsed at each. Every step after -1 waits
			// 1500 ms, and loadPhase goes 2, 1, 0, 3. Step 3 starts level 27 and clears raceFrames
			// so the race counts from zero.
			switch (loadStep) {
			case -1:
				loadStep = 0;
				SpritePlayer.stop(1);
				SpritePlayer.stop(2);
				SpritePlayer.update();
				triggerAction(15);
				loadPhase = 2;
				elapsed = 0;
				Thread.yield();
				break;

			case 0:
				if (isTimeUp(1500L)) {
					loadStep = 1;
					SpritePlayer.stop(1);
					SpritePlayer.stop(2);
					stopPlayer(15);
					SpritePlayer.update();
					triggerAction(15);
					loadPhase = 1;
					elapsed = 0;
					Thread.yield();
				}
				break;

			case 1:
				if (isTimeUp(1500L)) {
					loadStep = 2;
					SpritePlayer.stop(1);
					SpritePlayer.stop(2);
					stopPlayer(15);
					SpritePlayer.update();
					triggerAction(15);
					loadPhase = 0;
					elapsed = 0;
					Thread.yield();
				}
				break;

			case 2:
				if (isTimeUp(1500L)) {
					loadStep = 3;
					SpritePlayer.stop(1);
					SpritePlayer.stop(2);
					stopPlayer(15);
					SpritePlayer.update();
					triggerAction(16);
					loadPhase = 3;
					elapsed = 0;
					Thread.yield();
				}
				break;

			case 3:
				if (isTimeUp(1500L)) {
					SpritePlayer.stop(1);
					SpritePlayer.stop(2);
					stopPlayer(15);
					SpritePlayer.update();
					startLevel(27);
					raceFrames = 0L;
					Thread.yield();
				}
				break;

			default:
				break;
			}
		}
		if (i == 5) {
			drawLineAt(0, 0, screenWidth9, screenHeight9);
			GameObject.updateAll();
			if (screenId == 31) {
				int x;
				// The loader sprite slides in from -50 to 120 over the first 100 ms and leaves
				// toward 290 after 500 ms.
				if (elapsed < 100)
					x = GameUtil.lerp(elapsed, 100L, -50, 120);
				else if (elapsed > 500)
					x = GameUtil.lerp(elapsed - 500, 100L, 120, 290);
				else if (elapsed > 600)
					return;
				else
					x = 120;
				paintSpriteAt(80, loadPhase, 0L, x, 120, 0);
			}
		}
	}

	private static void showStatusLine(int i) {
		int lineHeight = fonts[0].getLineHeight() + fonts[0].getLineSpacing();
		// The message area shows 72 / lineHeight lines: a 12 px line gives 6.
		startMessage(0, 1, i, 132, lineHeight, 72 / lineHeight);
	}

	private static void runOptionScreen(int i) {
		if (i == 0) {
			SpritePlayer.clearEvents();
			triggerAction(7);
			showStatusLine(randomRange(2059, 2064));
			clearMenuFlags();
			initFrame(0, 47, 232, 75, 20, 3, 37, 2, getString(baseIndex + 1037), 1,
					0);
			// Layout 7 is shared with the result screen. Each screen writes its own text id into
			// row 2 on entry.
			screenLayouts[7][2][8] = 1065;
		}
		if (i == 4) {
			handleInput();
			if (checkRecord(18)) {
				triggerAction(10);
				loadFrames();
				return;
			}
			if (checkRecord(19)) {
				triggerAction(12);
				if (quickRace) {
					startCommand(5);
					return;
				}
				advancePhase();
				startCommand(8);
				return;
			}
		}
		if (i == 5)
			drawMenuItems();
	}

	private static void runResultScreen(int i) {
		if (i == 0) {
			SpritePlayer.clearEvents();
			triggerAction(6);
			showStatusLine(resultTextIndex + 2105);
			clearMenuFlags();
			initFrame(0, 47, 232, 75, 20, 3, 37, 2, getString(baseIndex + 1037), 1, 0);
			screenLayouts[7][2][8] = 1064;
		}
		if (i == 4) {
			handleInput();
			if (getCurrentState() > 20 && isAnyKeyPressed()) {
				triggerAction(10);
				// A second message shows once, then the index is cleared, so the next key press
				// ends with command 35.
				if (nextMessageIndex < 0)
					startCommand(35);
				else {
					showStatusLine(nextMessageIndex);
					nextMessageIndex = -1;
				}
			}
		}
		if (i == 5)
			drawMenuItems();
	}

	private static void runScoreScreen(int i) {
		if (i == 0) {
			scoreState = 0;
			scoreTimer = 0;
			resultStep = 1;
			long fastTime, slowTime;
			if (gameMode == 1 || gameMode == 2) {
				fastTime = 1000L * thresholds[1];
				slowTime = thresholds[3] * 1000L;
			} else {
				fastTime = 60000L;
				slowTime = 300000L;
			}
			// The time bonus is 2000 at or under fastTime, 200 at or over slowTime, and in between
			// it comes from GameUtil.lerp on the time past fastTime. Timed modes take the limits
			// from thresholds[1] and thresholds[3] in seconds; other modes use 60 s and 300 s.
			if (elapsedMs2 <= fastTime)
				scoreBreakdown[0] = 2000;
			else if (elapsedMs2 >= slowTime)
				scoreBreakdown[0] = 200;
			else
				scoreBreakdown[0] = GameUtil.lerp(elapsedMs2 - fastTime, slowTime - fastTime, 2000, 200);
			// Seconds are rounded to the nearest whole, then worth 10 each: 12499 ms gives 12 s
			// and 120 points, 12500 ms gives 13 s and 130 points.
			scoreBreakdown[1] = (int) (((elapsedTimeMs + 500L) / 1000L) * 10L);
			scoreBreakdown[2] = stylePoints;
			scoreBreakdown[3] = landingCount * 20;
			scoreBreakdown[4] = jumpCount * 10;
			scoreBreakdown[5] = trickCount * 20;
			scoreBreakdown[6] = penaltyLevel * -100;
			scoreBreakdown[7] = 0;
			// Entry 7 is the total of entries 0 to 6. It never goes below zero, even when
			// penalties at -100 each exceed the rest.
			for (int k = 0; k < 7; k++)
				scoreBreakdown[7] += scoreBreakdown[k];
			scoreBreakdown[7] = Math.max(0, scoreBreakdown[7]);

			for (int k = 0; k < 8; k++) {
				scoreDisplay[k] = 0;
			}

			// save with the new total, but keep the old one until the tally is shown
			int savedActionCount = actionCount;
			actionCount = Math.min(999999, actionCount + scoreBreakdown[7]);

			saveState(false);
			actionCount = savedActionCount;
		}
		if (i == 4) {
			triggerAction(0);
			scoreTimer++;
			if (scoreState != scoreDoneState) {
				if (isAnyKeyPressed()) {
					triggerAction(25);
					scoreState = scoreDoneState;
					resultStep = 8;
					for (int k = 0; k < 8; k++) {
						scoreDisplay[k] = scoreBreakdown[k];
					}
					actionCount = Math.min(999999, actionCount + scoreBreakdown[7]);
				}
			} else if (itemCount > 0 || count > 0) {
				if (isAnyKeyPressed()) {
					triggerAction(10);
					if (itemCount > 0)
						startLevel(36);
					else
						initSlots(inputBuffer);
				}
			} else if (checkRecord(18)) {
				triggerAction(10);
				retryLevel();
			} else if (checkRecord(19)) {
				triggerAction(12);
				startLevel(8);
			}
		}
		if (i == 5) {
			short rows[][] = screenLayouts[1];
			int n = rows.length;
			for (int k = 0; k < n; k++)
				if (!processRecord(1, k)) {
					if (k == 7 && medalCount > 0) {
						// Medals are 20 px apart and centred on x 118: three medals sit at 98, 118
						// and 138.
						int x = 118 - (((medalCount - 1) * 20) / 2);
						if (scoreState > 0) {
							for (int m = 0; m < medalCount; m++) {
								paintSpriteAt(63, 0, 0L, x, 74, 0);
								x += 20;
							}
						} else if (scoreState == 0) {
							Sprite medal = sprites[63];
							int m = 0;
							while (m < medalCount) {
								// Each medal starts 10 ticks after the one before it. Returning
								// here skips every later layout row for this frame.
								if (scoreTimer < m * 10)
									return;
								int age = scoreTimer - m * 10;
								if (age >= 10) {
									medal.paint(graphics, 0, 0, x, 74, 0);
									x += 20;
									m++;
									continue;
								}
								CanvasPainter g = graphics;
								// Show sprite with transparency. alpha is the percent
								int alpha = (age * 90) / 10 + 10;
								beginBlend(13);
								setAlpha(alpha);
								medal.paintBlended(g, 0, 0, x, 74, 0);
								endBlend(13);
								return;
							}
						}
					}
					if (k == 10 && medalCount <= 0)
						runScript(rows[k]);
					if (scoreState == 0) {
						scoreState = scoreFinalState;
						scoreTimer = 0;
					}
					// Layout rows 15 to 29 come in pairs for score rows 0 to 7: k 15 and 16 give
					// row 0, k 29 gives row 7, the total.
					if (k >= 15 && k <= 29) {
						int row = (k - 15) / 2;
						boolean settled;
						if (scoreState == scoreFinalState) {
							if (scoreBreakdown[row] == scoreDisplay[row]) {
								settled = true;
							} else {
								// A row that has not settled stops the draw for this frame. So
								// only the row in progress moves, with clampStep at 50 per tick
								// toward its breakdown value.
								scoreDisplay[row] = GameUtil.clampStep(scoreDisplay[row],
										50, scoreBreakdown[row]);
								settled = false;
							}
						} else {
							settled = true;
						}
						decodeRecord(1, k);
						appendTextFromTable(GameUtil.getText(scoreDisplay[row], 1132), rows[k]);
						if (scoreState == scoreFinalState) {
							if (!settled)
								return;
							// resultStep starts at 1 and is one past the row being revealed. At k
							// 29 the total is reached, the tally is done and the total is added to
							// actionCount.
							if (row == resultStep - 1) {
								if (k == 29) {
									triggerAction(25);
									scoreState = scoreDoneState;
									scoreTimer = 0;
									int total = actionCount;
									actionCount = Math.min(999999,
											scoreBreakdown[row] + total);
								} else {
									triggerAction(28);
								}
								resultStep++;
								return;
							}
						}
					}
					if (k == 5 && scoreState == scoreDoneState
							&& itemCount == 0 && count == 0)
						runScript(rows[k]);
					if (k == 6
							&& (scoreState != scoreDoneState || itemCount > 0 || count > 0))
						runScript(rows[k]);
				}
		}
	}
}
