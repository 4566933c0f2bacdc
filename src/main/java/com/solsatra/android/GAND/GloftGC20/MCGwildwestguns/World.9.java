package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.CanvasPainter;

import java.io.InputStream;

/**
 * All state is static. Most handlers take a mode: 1 sets up, 2 runs one tick, 3 draws and 4
 * releases. updateMenuState instead takes a loading step number.
 */
public final class World extends GLLib implements GameConfig {
	public static Entity[] allEntities;
	static int backgroundColor;
	static boolean bonusUnlocked;
	static Route bonusSprite2;
	static boolean bossFlag;

	public static boolean buyRequested;
	static int currentLevel;
	static int currentState;

	public static int[] allowedIds;
	static GameScene engine;
	public static int entityCount;
	static boolean forceActorLoad;
	static boolean hasPendingBonus;
	static boolean layoutLoaded;
	static byte[] levelStatus;
	static short[][] layoutA;
	static short[][] layoutB;
	static Zone[] fontCache;
	static short[][][] levelDataA;
	static short[][][] levelDataB;
	static short[] itemFlags;
	static int stageIndex;
	static int stepLimit;
	static int lastMode;
	static int lastState;
	static int subState;
	static int subStep;
	static int pendingTarget2;
	static int pendingSubAction;
	static Route introSprite;
	static int introStep;
	static Route leftButton;
	static Route rightButton;
	static Route mainSprite;
	static Route resultSprite;
	static int distance;
	static int scrollVelocity;
	static int scrollOffset;
	static int fadeAlpha;
	static int fadeColor;

	static short cursorIndex;
	public static Zone[] fonts = new Zone[2];
	public static boolean highlightEnabled;
	public static int[] blockedTiles;
	static Route[] spriteObjects;
	static int selectedIndex;
	static int itemCount2;
	public static Zone[][] tileSprites;
	static boolean transitionActive;
	public static String currentLevelName;
	public static boolean actionPending;
	public static int actionKind;
	public static int actionStep;
	public static int dialogId;
	public static int actionMode;
	static int pendingStateA;
	static int pendingStateB;
	static int savedPalette;

	private static int[] stepLimits;

	public static boolean flagA;
	public static boolean flagB;

	private static void updateLoadingState(int mode) {
			switch (mode) {
				case 1:
					introStep = 0;

					setCurrentTitle("/12");
					Zone selector = loadImage(0);
					currentLevelName = null;
					closeChunk();

					introSprite = new Route(selector, 120, 160);

					introSprite.setAnim(0, -1);
					initIntro();
					stageIndex = 0;

					return;

				case 2:
					introSprite.update(1);
					// Post-increment means the step that runs is the value from before this tick.
					// The first tick after entry does nothing, the second clears the caches and
					// the third loads the sprite sets.
					switch (stageIndex++) {
						case 1:
							levelDataA = new short[40][][];
							levelDataB = new short[40][][];
							for (int i = 0; i < 40; i++) {
								levelDataA[i] = null;
								levelDataB[i] = null;
							}

							fontCache = new Zone[7];
							for (int i = 0; i < 7; i++) {
								fontCache[i] = null;
							}

							layoutA = null;
							layoutB = null;
							spriteObjects = null;
							layoutLoaded = false;

							break;

						case 2:
							loadSpriteSets();
							break;
					}

					// The tick limit is checked on every tick, whatever stageIndex has reached.
					if (totalTicks > stepLimits[0]) {
					    if(bossFlag) {
                            loadLevelData();
                            loadSpriteSets();
                            setState(24);
                        } else {
                            beginTransition(2, -1);
                        }
					}
					return;

				case 3:
					clearScreen(graphics, 0xff000000);
					introSprite.draw();

					return;

				case 4:
					introSprite = null;

					clearCache(1, 0);
					clearCache(1, 1);

					return;
			}
		}

	private static void updatePauseState(int mode) {

		switch (mode) {
			case 1:
				openDialog(9, 1, false);
				buyRequested = true;
				actionMode = 1;
				actionStep = 0;
				setPendingState(0, -1);

				return;

			case 2:
				if (actionPending) {
					actionPending = false;
					// Confirming dialog 9 sets both flags and plays sound 33. Any other answer
					// clears both flags.
					if (dialogId == 9) {
						if (actionKind == 1) {
						    flagB = true;
                            flagA = true;
                            playSound(1, 33, false);
                            updateSound(0, false);
                        } else {
                            flagA = false;
                            flagB = false;
                        }
					}
                }
                // Every update tick moves to state 3 and clears bossFlag, whether or not a dialog
                // answer arrived.
                setState(3);
                if (bossFlag) {
                    bossFlag = false;
                }
				return;

			case 3:
				clearScreen(graphics, 0xff000000);
				return;

            default:
                return;
        }
	}

	private static void updateMenuState(int mode) {

		switch (mode) {
			case 0:
				loadLevelData();
				return;

			case 1:
				setCurrentTitle("/12");
				loadImage(4);
				loadImage(21);

				currentLevelName = null;
				closeChunk();

				return;

			case 2:
				// The table is read once and then kept across later visits.
				if (textTable == null) {

					// readUnsignedByte reads from dataStream, so the current stream is swapped for
					// the text file and put back afterwards. The format is a count byte, then for
					// each entry a length byte and that many bytes, so there are at most 255
					// entries of at most 255 bytes.
					InputStream input = dataStream;
					dataStream = openResource("/0");
					int i = readUnsignedByte();

					textTable = new byte[i][];

					for (int j = 0; j < i; j++) {
						int k = readUnsignedByte();

						textTable[j] = new byte[k];

						readBytes(textTable[j], 0, k);
					}
					// A failure to close is ignored, because the table has already been read.
					try {
						dataStream.close();
					} catch (Exception ex) {
					}
					dataStream = input;
				}
				try {
					Route.prepareSlots(46);
					Route.setSlotCapacity(100);
					return;
				} catch (Exception ex) {
					return;
				}

			case 48:
				return;
	
			case 49:
		
				loadCommonData();
		
				return;
	
			case 50:
		
				setCurrentTitle("/16");
				initTileFlags();
		
				return;
	
			case 123:
		
				initMapCache();
				currentLevelName = null;
				closeChunk();
		
				return;

			default:
				// steps 3..47 refresh the status of each level, steps 51..122 load the hero skins
				if (stageIndex >= 3 && stageIndex < 48) {
					int i = stageIndex - 3;
					// Exceptions are swallowed so that one failing level does not stop the loading
					// step. For steps 3..47, levelStatus needs at least 45 entries.
					try {
							switch (0) {
								case 0:
									// If slot i is missing, the level status becomes 1. If the
									// slot exists, the status is left unchanged.
									if(Route.hasSlot(i)) {
										break;
									}
									levelStatus[i] = 1;
									break;
								case 3:
									if(Route.hasSlot(i)) {
										levelStatus[i] = 1;
									} else {
										if ((levelStatus[i] & 5) != 0) {
											levelStatus[i] = 0;
										}
									}
									break;
								case 1:
									if(Route.hasSlot(i)) {
										if((levelStatus[i] & 4) == 4) {
											break;
										}
										levelStatus[i] = 1;
									} else {
										if ((levelStatus[i] & 5) != 0) {
											levelStatus[i] = 0;
										}
									}
									break;
								default:
									levelStatus[i] = 1;
									break;
							}
							updateLevelStatus(i);

					} catch (Exception ignored) {
					}
					return;
				}
				if (stageIndex >= 51 && stageIndex < 123) {
					setHeroSkinSprite(stageIndex - 51);
				}
				return;
		}
	}

	private static void updateGameState(int mode) {

		switch (mode) {
			case 1:
				allowedIds[1] = 0;
				allowedIds[0] = 0;
				// These are the screen size 240x320 shifted left by 8 bits, giving 61440 and
				// 81920. This is the same fixed-point scale that is undone elsewhere with >> 8.
				allowedIds[2] = 240 << 8;
				allowedIds[3] = 320 << 8;

				System.arraycopy(allowedIds, 0, blockedTiles, 0, 4);
				setTitleStep(1);

				return;

			case 2:
				switch (currentState) {
					case 0:
						updateSound(0, false);
						if (isDirectionTapped(11)) {
							setState(4);
						}
						return;

					case 1:
						setCurrentTitle("/14");
						loadImage(32);

						currentLevelName = null;
						closeChunk();

						setCurrentTitle("/28");

						loadLevelEntities();

						stopAll(allEntities, entityCount);

						loadCinematics();
						currentLevelName = null;
						closeChunk();

						setTitleStep(2);

						return;

					case 2:
						if (isIntroSequenceDone()) {
							setTitleStep(3);

							return;
						}
						updateIntroSequence();
						buildVisibleList();

						return;

					case 3:
						// The fade drops by 5 per tick. Starting from the 229 set in setTitleStep,
						// it reaches 0 after 46 ticks.
						fadeAlpha = fadeAlpha - 5;

						if (fadeAlpha <= 0) {
							fadeAlpha = 0;
							setTitleStep(0);
						}
						return;
				}
				return;

			case 3:
				CanvasPainter canvas = graphics;
				fontCache[0].paintFrame(canvas, 0, 0, 0, 0);
				switch (currentState) {
					case 0:
						// blink the prompt
						if ((System.currentTimeMillis() & 1024l) != 0l) {
							drawInfoBox(getString(16), levelDataA[0][1], 0, 0, -1);

						}
						return;

					case 1:
						clearScreen(canvas, 0xff000000);

						return;

					case 2:
						// fadeAlpha stays within 0..229 here, so the shift fits in the alpha byte.
						useColor((fadeAlpha << 24) | (fadeColor & 0xffffff));

						fillRect(canvas, 0, 0, 240, 320);

						renderHudElements(canvas);

						return;

					case 3:
						useColor((fadeAlpha << 24) | (fadeColor & 0xffffff));
						fillRect(canvas, 0, 0, 240, 320);

						return;
				}
				return;
		}
	}

	private static void setTitleStep(int mode) {
		switch (mode) {
			case 2:
				transitionActive = true;
				engine.reset();

				fadeColor = 0xff000000;

				fadeAlpha = 229;

				enterScreen(38);

				break;
		}
		// The setup for step 2 runs before currentState changes. Other steps only switch the
		// state.
		currentState = mode;

	}

	private static void updateTransitionState(int state) {
		switch (state) {
			case 1:
				prepareLoading();

				// A value of -1 keeps the current level.
				if (savedPalette != -1) {
					currentLevel = savedPalette;
				}

				// 76800 ints is one full 240x320 screen. Other levels get 10240.
				Zone.setBuffer(new int[isSpecialLevel() ? 76800 : 10240]);

				switch (currentLevel) {
					case 0:
						backgroundColor = 0x789600;
						break;
					case 1:
						backgroundColor = 0x9f4b00;
						break;
					case 2:
						backgroundColor = 0x1d9eff;
						break;
					case 4:
						backgroundColor = 0x003300;
						break;
					default:
						backgroundColor = 0;
						break;
				}

				switch (pendingStateA) {
					case 1:
						clearCache(1, 0);
						break;
					case 5:
					case 19:
					case 19 + 4:
						resetPlayerInput();
						resetGameState();
						break;
				}

				switch (pendingStateB) {
					case 19:
						fontCache[0] = null;
						break;
				}

				if (fontCache == null) {
				} else if (fontCache[2] == null) {
					setCurrentTitle("/17");
					fontCache[2] = loadImage(2);
					currentLevelName = null;
					closeChunk();
				}
				return;

			case 2:
				switch (pendingStateB) {
					case 2:
						updateMenuState(stageIndex);
						break;
					case 3:
					case 4:
						switch (stageIndex) {
							case 1:
								if (fontCache[0] == null) {
									setCurrentTitle("/17");
									fontCache[0] = loadImage(0);

									currentLevelName = null;
									closeChunk();
								}
								break;
						}
						break;
					case 19:
						runLevelStep(stageIndex);
						break;
				}

				// Once every step has run, the loading screen waits for key 11. The exception is
				// target state 2, which is entered at once.
				if (stageIndex >= stepLimit) {
					if (isDirectionTapped(11) || pendingStateB == 2) {
						setState(pendingStateB);
					}
				} else {
					stageIndex = stageIndex + 1;
				}
				// This is the progress width in pixels out of 240, so stepLimit must be above
				// zero. With stepLimit 10 and stageIndex 5 it is 120.
				setTile(0, 7, 3, stageIndex * 240 / stepLimit);
				return;

			case 3:
				CanvasPainter canvas = graphics;

				if (pendingStateB != 2) {
					clearScreen(canvas, 0x981c09);

					drawPrimitiveCommand(1, 2);
					if (stageIndex < stepLimit) {
						fonts[1].setPalette(0);
						fonts[1].drawString(canvas, getString(14), 4, 320 - fontCache[1].getFrameHeight(25), 36);
					}
					fontCache[1].paintFrame(canvas, 25, 0, 320, 0);
					fontCache[2].paintFrame(canvas, 1, 0, 320, 0);
					// progress bar: clip the filled frame to the loaded fraction
					canvas.setClipRegion(0, 0, stageIndex * 240 / stepLimit, 320);
					fontCache[2].paintFrame(canvas, 2, 0, 320, 0);
					canvas.setClipRegion(0, 0, 240, 320);
				} else {
					runDrawScript(canvas, 0);
				}
				// Completion is triggered from the draw call, and never for target 2.
				if (stageIndex >= stepLimit && pendingStateB != 2) {
					finishLoading();
				}
				return;
		}
	}

	private static void updateMapState(int mode) {

			boolean render = true;

			switch (mode) {
				case 1:
					setPattern(0, 1, false, null);
					if (mainSprite == null) {
						mainSprite = new Route(fontCache[0], 0, 0);
						resultSprite = new Route(fontCache[0], 0, 0);
						bonusSprite2 = new Route(tileSprites[1][21], 0, 0);

					}
					leftButton.setAnim(1, -1);
					rightButton.setAnim(3, -1);
					setSubState(1);
					initMenuLayout(0, 3, 0, 2, 0, 3);
					// The first menu entry becomes item 54 when bossFlag is off and byte 11 is not
					// -1, and item 150 otherwise. Both are dispatched in sub-state 3.
					if(!bossFlag && readByteAt(11) != -1) {
						itemFlags[0] = 54;
					} else {
						itemFlags[0] = 150;
					}

					resetCounters();

					initRenderState();

					return;

				case 2:
					if (actionPending) {
						if (actionPending) {
							actionPending = false;
							actionStep = 0;
							actionMode = 1;

							// Confirming dialog 17 hides the menu and sets state -1. Confirming
							// dialog 20 resets the game and starts transition 19 with argument 0.
							if (dialogId == 17 && actionKind == 1) {
								GloftWWGU.menuVisible = true;
								state = -1;
								return;
							} else if (dialogId == 20 && actionKind == 1) {
								resetGame(true);
								beginTransition(19, 0);
							}
						}
						return;
					}

					switch (subState) {
						case 0:
							updateScrolling();
							break;
						case 1:
							if(mainSprite.isFinished()) {
								setSubState(2);
							}
							break;
						case 2:
							// ease the list toward its rest offset
							scrollVelocity = (scrollVelocity + ((-6656 - scrollOffset) * 10 / 100)) * 70 / 100;
							scrollOffset = scrollOffset + scrollVelocity;

							if (scrollVelocity == 0) {
								setSubState(0);
							}
							break;

						case 3:
							switch (subStep) {
								case 0:
									if (pendingSubAction != -1) {
										switch (pendingSubAction) {
											case 23:
												setState(10);
												break;
											case 24:
												// Items 24 and 39 open a dialog instead of acting at
												// once, and the answer is handled at the top of a
												// later tick. Item 24 asks only under the same
												// condition that makes the first entry item 54.
												if(!bossFlag && readByteAt(11) != -1) {
													openDialog(20, 0, true);
													setPendingState(0, 2);
													buyRequested = true;
													break;
												}
												beginTransition(19, 0);
												break;
											case 26:
												setState( 17);
												break;
											case 30:
												setState(7);
												break;
											case 31:
												setState( 6);
												break;
											case 37:
												setState(12);
												break;
											case 39:
												openDialog(17, 0, true);
												setPendingState(0, 2);
												buyRequested = true;
												break;
											case 54:
												beginTransition(19, currentLevel);
												break;
											case 150:
												beginTransition(19, 0);
												bonusUnlocked = true;
												break;
											case 151:
												setState(17);

												break;
										}
										pendingSubAction = -1;
									}
									// This assigns directly instead of calling setSubState, so the
									// sub-state 1 animation is not replayed and the pending state
									// is left as it is.
									subState = 1;
									break;
								case 1:
									if (resultSprite.isFinished()) {
										subStep = 2;
									} else if (resultSprite.progress > 2) {
										distance = distance + 45;
									}
									break;
								case 2:
									subStep = 0;
									break;
							}
							break;
					}
					return;

				case 3:
					CanvasPainter g = graphics;

					if(buyRequested) {
					    mainSprite.draw();
                    } else {
					    SpriteDrawer.placeUnit(mainSprite, 0, 0);
                    }

					switch (subState) {
						case 0:
							// The offset is held in 8.8 fixed point, and >> 8 gives pixels.
							drawMenuItems(80, 180, scrollOffset >> 8, 150, 10, 1);
							break;
						case 1:
							render = false;
							break;
						case 3:
							drawMenuItems(80, 180, scrollOffset >> 8, 150, 10, 2);
							break;
					}
					if (render) {
						g.setClipRegion(0, 30, 240, 260);
						drawMenuItems(80, 180, scrollOffset >> 8, 150, 10, 0);
						drawMapDecor(g);
					}


					if(subState == 0) {
					    SpriteDrawer.placeUnit(leftButton, 180, 100);
                        SpriteDrawer.placeUnit(rightButton, 180, 295);
                    }

					updateSound(0, false);
					return;

				case 4:

					switch(lastState) {
						case 18:
							fontCache[0] = null;
							break;
					}
					return;
			}
	}


	private static void setSubState(int ordinal) {
		switch (ordinal) {
			case 1:
				mainSprite.playAnim(3, 1, true);
				break;
			case 2:
				scrollVelocity = 0;
				distance = 0;

				// 5120 is 20 px in 8.8 fixed point. Sub-state 2 eases it toward -6656.
				scrollOffset = 5120;
				leftButton.setAnim(1, -1);
				rightButton.setAnim(3, -1);
				bonusSprite2.playAnim(0, 1, true);
				break;
			case 3:
				// A selection is accepted only from the idle list state 0. Otherwise the call
				// returns without changing subState or the pending state.
				if (subState == 0) {
					distance = 0;
					subStep = 1;
					pendingSubAction = itemFlags[selectedIndex];
					resultSprite.playAnim(2, 1, true);
					break;
				} else {
					return;
				}
		}
		// Only sub-state 0 passes 0 as the pending state. All others pass -1.
		setPendingState(ordinal == 0 ? 0 : -1, -1);

		subState = ordinal;
	}

	private static void updateResultState(int mode) {
		switch (mode) {
			case 1:
				initResults();
				return;

			case 2:
				if (actionPending) {
					actionPending = false;
					actionStep = 0;
					actionMode = 1;
					boolean flag = false;
					if (dialogId == 17 && actionKind == 1) {
						GloftWWGU.menuVisible = true;
						state = -1;
						flag = true;
					} else if (dialogId == 57 && actionKind == 1) {
						beginTransition( 4, -1);
						flag = true;
					}
					if (flag) {
						finishAction();
						// The bonus is shown only once, and only when the engine holds at least
						// one.
						if (hasPendingBonus && engine.bonusCount > 0) {
							hasPendingBonus = false;
							showBonus();
							return;
						}
						return;
					}
					setPendingState(0, 2);
					return;
				}
				updateScrolling();
				if (isDirectionTapped(18)) {
					openResultsMenu();
				}
				if (isDirectionTapped(19)) {
					playSound(1, 31, false);

					if (pendingTarget2 == 20) {
						setState( 20);
					} else if (pendingTarget2 == 19) {
						setState( 19);
					}
				}
				return;

			case 3:
				CanvasPainter g = graphics;

				// 136 is 17 * 8. Below that alpha the fade-in is drawn instead of the results.
				if (fadeAlpha >= 17 * 8) {
					runDrawScript(g, 23);

					drawPrimitiveCommand(1, 3);
					fonts[1].setPalette(0);

					fonts[1].drawString(g, getString(51), 120, 5, 17);

					refreshSlotRow(3);

					if (Unit.collectedCount > 0) {
						tileSprites[1][4].paintFrame(g, 299, 100, 305, 0);

						String msg = new StringBuffer().append(Unit.collectedCount).append(" / ").append(Unit.totalCount).toString();

						fonts[1].drawString(g, msg, 120, 305, 6);
					}
				} else {
					drawFadeIn(g);
				}
				return;

			case 4:
				clearKeys();
				selectedIndex = 0;
				return;
		}
	}

	private static void updateSelectState(int mode) {
		switch (mode) {
			case 1:
				itemFlags = LevelDataTables.groupIds[11];
				// Entries after the first come in pairs, so a table of length 49 gives 24 pairs.
				// The text id of pair n is at 2 + 2n.
				itemCount2 = (itemFlags.length - 1) >> 1;
				cursorIndex = 0;
				setMessageText(0, itemFlags[2 + (cursorIndex << 1)]);
				setPendingState(-1, 2);
				break;
			case 2:
				if (lastMode == 4) {
					updateSound(0, false);
				}
				if (isDirectionTapped(10) || isDirectionTapped(3)) {
					playSound(1, 32, false);
					cursorIndex = (short) (cursorIndex - 1);
					// The cursor wraps over 24 entries, not over itemCount2, so itemFlags needs at
					// least 49 entries.
					if (cursorIndex < 0) {
						cursorIndex = 24 - 1;
					}
					setMessageText(0, itemFlags[2 + (cursorIndex << 1)]);
				}
				if (isDirectionTapped(12) || isDirectionTapped(4)) {
					playSound(1, 32, false);
					cursorIndex = (short) (cursorIndex + 1);
					if (cursorIndex >= 24) {
						cursorIndex = 0;
					}
					setMessageText(0, itemFlags[2 + (cursorIndex << 1)]);
				}
				if (isDirectionTapped(19)) {
					playSound(1, 31, false);

					if (lastMode == 4) {
						setState(4);
					} else {
						setState(5);
					}
				}
				return;
			case 3:
				CanvasPainter g = graphics;

				runDrawScript(g, 23);
				runDrawScript(g, 5);
				return;
		}
	}

	/**
	 * The cache row comes from currentLevelName: "/14" is row 0, "/12" row 1, "/16" row 2, and any
	 * other name is not cached. Callers set the title before loading and clear it afterwards.
	 */
	private static Zone loadImage(int index) {
		int i = -1;

		if ("/14".equals(currentLevelName)) {
			i = 0;
		} else if ("/12".equals(currentLevelName)) {
			i = 1;
		} else if ("/16".equals(currentLevelName)) {
			i = 2;
		}

		Zone img = isValidState(i) ? tileSprites[i][index] : null;

		// These entries of row 1 are never taken from the cache and are reloaded on every call.
		if (i == 1 && (index == 8 || index == 16 || index == 20 || index == 31)) {
			img = null;
		}

		if (img == null) {
			img = new Zone();
		} else {
			// A cached image is returned as it is unless forceActorLoad is set. In that case it is
			// reloaded into the same Zone object.
			if (!forceActorLoad) {
				return img;
			}
		}
		byte[] d = readChunk(index);

		if (index < 0) {
			img = null;
		} else {
			img.load(d, 0);

			switch (i) {
				case -1:
					"/39".equals(currentLevelName);
					break;

				case 0:
					// frame 9 is drawn at half opacity
					if (index == 9) {
						boolean hasTransparency = img.hasTransparency;
						boolean hasAlpha = img.hasAlpha;
						int count = img.palettes[0].length;
						if (hasAlpha) {

							for (int pos = count - 1; pos >= 0; pos--) {
								// This scales alpha by 127/256, roughly halving it: 255 becomes
								// 126.
								int off = (((img.palettes[0][pos] >>> 24) * (128 - 1)) >> 8) & 0xff;
								img.palettes[0][pos] = (off << 24) | (img.palettes[0][pos] & 0xffffff);
							}

						} else if (hasTransparency) {
							for (int pos = count - 1; pos >= 0; pos--) {
								// Magenta colour-key entries and fully transparent entries keep
								// their alpha. Every other entry gets alpha 127.
								if ((img.palettes[0][pos] & 0xffffff) == 0xff00ff || (img.palettes[0][pos] >> 24) == 0) {
								} else {
									img.palettes[0][pos] = (img.palettes[0][pos] & 0xffffff) | (((128) - 1) << 24);
								}
							}

						} else {
							for (int pos = count - 1; pos >= 0; pos--) {
								img.palettes[0][pos] = (img.palettes[0][pos] & 0xffffff) | (((128) - 1) << 24);
							}
						}
					}
					if (index == 12) {
						if (highlightEnabled) {
							clearColorKey(img, 0, 0xa81000, 0);
							clearColorKey(img, 1, 0xa81000, 0);
						}
					}
					break;

				case 1:
					switch (index) {
						case 7:
							if (highlightEnabled) {
								clearColorKey(img, 0, 0xa81000, 0);
							}
							break;

						case 10:
							img.prepareModule(0);
							break;

						case 15: {
							int[] data = Zone.tempBuffer;
							int[] original = img.palettes[0];

							System.arraycopy(original, 0, data, 0, original.length);

							// shiftPalette changes palette 0, so the original is copied aside and
							// restored after each shift. Each of the three shifts therefore starts
							// from the unshifted colours. Zone.tempBuffer must be at least as long
							// as palette 0.
							for (int s = 1; s <= 3; s++) {
								img.shiftPalette(0, s);
								img.savePalette(0, s);
								System.arraycopy(data, 0, img.palettes[0], 0, original.length);
							}

							break;
						}
						case 18:
							img.prepareModule(0);
							img.prepareModule(1);
							break;

						case 19:
							img.prepareModule(0);
							resetSprite(img, 0);
							break;

						case 21:
							img.prepareModule(0);
							break;
					}
					break;

				case 2:
					if (index == 68) {
						if (highlightEnabled) {
							clearColorKey(img, 0, 0xa81000, 0);
						}
					}
					break;
			}
			resetFrameState(img, -1);

			if (isValidState(i)) {
				tileSprites[i][index] = img;
			}
		}
		return img;

	}

	private static void loadResourcePack(int type) {

		String p = "";
		switch (type) {
			case 0:
				p = "/2";
				break;
			case 1:

				p = "/4";
				break;
			case 2:
				p = "/3";
				break;
			case 3:

				p = "/5";
				break;
			case 4:

				p = "/10";
				break;
			case 6:
				p = "/7";
				break;
			case 10:

				p = "/9";
				break;
			case 11:

				p = "/8";
				break;
			case 12:
				p = "/6";
				break;
		}

		// The string cache is cleared before the new pack's strings are read from chunk 0.
		clearStringCache();
		loadResource(p);
		seekChunk(0);

		loadStringTable(dataStream);
		closeChunk();
		cacheStrings();
	}

}
