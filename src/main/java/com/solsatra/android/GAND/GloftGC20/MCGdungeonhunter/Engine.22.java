package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

public final class Engine extends Sprite {
	private static int mapWidth;
	private static int[][] itemTable;
	public static int[] layoutOffsets;
	public static int scriptIndex;
	public static int opIndex;
	public static int frameTime;
	public static int cinematicPhase;
	public static int phase;
	public static MapUnit player;
	public static boolean actionPending;
	public static boolean attackQueued;
	public static int[] edgeCounts;
	public static int[][] enemyTable;
	private static short[] iconCodesA;
	private static short[] iconCodesB;
	public static byte activeSlot3;
	public static GameObject commandSlotA;
	public static GameObject commandSlotB;
	public static GameObject commandSlotC;
	public static GameObject commandSlotD;
	public static String dialogTextA;
	public static String dialogTextB;
	private static short[] dialogMetaA;
	private static short[] dialogMetaB;
	public static CanvasPainter canvas;
	public static short[] effectKinds;
	public static boolean needsRedraw;
	public static int[][] actionTable;
	public static int viewX;
	public static int[][] tileInfo;
	public static int[][] cellIndex;
	public static int[] groupCounts;
	public static int[] portraitIds;
	public static int cursorCol;
	public static MapUnit battleItem;
	public static short[][] queueEntries;
	public static int[][] cellTable3;
	private static int[][] cellInfo;
	private static short[][] pageIndex;
	public static int[][] groupIndex;
	public static short[][] shortTable;
	public static short[] boardCopy;
	public static boolean[] enabledFlags;
	public static int currentLevel;
	public static int curTile;
	public static int scrollOffset;
	public static int nameTextId;
	public static int captionId;
	public static int currentStep;
	public static int moveTimer;
	public static int delayCounter;
	public static int actionTimer;
	public static int cursorIndex3;
	public static int currentStateId;
	public static int currentState2;
	public static int cursorY4;
	public static boolean needsRedraw2 = true;
	public static int[] screenStack;
	public static int stackTop;
	public static int currentState;
	public static int nestingDepth;
	public static boolean allowScrollBack;
	public static int moveTargetX;
	public static int scrollStep;
	public static int cooldownB2;
	public static boolean bounced;
	public static boolean autoAdvance;
	public static boolean flagZ;
	private static int[] pendingSlots;
	private static int[] pendingValues;
	public static boolean dialogActive;
	public static int[] choiceTargets;
	public static int[] choiceResults;
	public static int anchor;
	public static int anchorB;
	public static String inputText2;
	public static boolean soundEnabled;
	public static boolean flagD;
	public static short[] actionIcons;
	public static short[] nameIndices;
	private static int[][] gridA;
	private static byte[] flagBytes;
	public static int[] listAIds;
	public static int indexA;
	public static int listMode;
	public static int activeList;
	public static int frameRate;
	public static int cachedRow;
	public static int commandC;
	public static int commandD;
	public static boolean confirmPending;
	public static int lastChoice;
	public static int lastPick;
	public static int activeSlotIndex;
	public static int dragOffset;
	public static int dragStart;
	public static int menuPage;
	public static int actionPoints;
	public static int cursorTop;
	public static boolean actionPending2;
	public static boolean battleWon;
	public static int countA;
	public static boolean dirty;
	public static int actionMode;
	public static int[][] scriptTable;
	public static int[][] scrollTables;
	public static int[][] flagTables;
	public static int[] scrollWindow;
	public static boolean dragging;
	public static int dragAccum;
	public static short[][][] animFrames3;
	public static boolean flagJ;
	public static byte[] bytesA;
	public static int activeIndex;
	public static int indexO;
	public static boolean deferredEffect;
	public static boolean dialogDone;
	public static int countD;
	public static boolean aborting;
	public static int delayFrames;
	public static boolean flagN;
	public static int indexP;

	private static void runScript2(int stage) {
		int op;
		if (scriptIndex != stage) {
			// Four ints are kept per record (x, y, width, height). They are reallocated only when
			// the stage changes, and flagJ lets layout-only records fill them during that first
			// pass.
			layoutOffsets = new int[animFrames3[stage].length << 2];
			flagJ = true;
		}

		scriptIndex = stage;

		for (op = 0; op < animFrames3[stage].length; ++op) {
			// records hidden in the current mode are skipped
			boolean skip;
			// Records hidden in the current mode, cell type or stage are skipped, along with the
			// alternate records for effect kinds 50 and 51.
			if (actionMode != 6 && getCellType() != 3 && !Actor.debugFlag || confirmPending || op < 13) {
				if (actionMode != 2 && getCellType() != 8 || actionPending2 || op != 16) {
					if (stage == 17 && !isLastFrame() && op > 3) {
						skip = true;
					} else if (getCellType() != 3 && !confirmPending || op != 11 && op != 12) {
						skip = stage == 11 && effectKinds[currentStep] == 51 && (op == 4 || op == 7)
								|| stage == 11 && effectKinds[currentStep] == 50 && (op == 3 || op == 6);
					} else {
						skip = true;
					}
				} else {
					skip = true;
				}
			} else {
				skip = true;
			}

			if (!skip) {
				opIndex = op;
				if (animFrames3[stage][op] != null) {
					short[] record = animFrames3[stage][op];
					switch (record[0]) {
						case 201:
							short x = record[2];
							short y = record[3];
							short w = record[5];
							short h = record[6];
							int red = record[7] & 255;
							int green = record[8] & 255;
							int blue = record[9] & 255;
							int color = red << 16 | green << 8 | blue;
							graphics.setColor(color);
							drawRect(x, y, w, h);
							break;
						case 202:
							short x2 = record[2];
							short y2 = record[3];
							short w2 = record[5];
							short h2 = record[6];
							int red2 = record[8] & 255;
							int green2 = record[9] & 255;
							int blue2 = record[10] & 255;
							// Unlike case 201, alpha comes first at record[7] and the colour bytes
							// sit one place later. Alpha 0 draws nothing and 255 draws an opaque
							// fill. Any other value blends, so alpha 128 with red 255 gives
							// 0x80FF0000.
							int alpha = record[7] & 255;
							int argb = alpha << 24 | red2 << 16 | green2 << 8 | blue2;
							if (alpha != 0) {
								if (alpha == 255) {
									graphics.setColor(argb);
									fillRect(x2, y2, w2, h2);
								} else {
									setAlphaColor(argb);
									fillAlphaRect(graphics, x2, y2, w2, h2);
								}
							}
							break;
						case 204:
							String text = "";
							// A non-negative record[15] uses the fixed text id in record[18].
							// Negative codes pick a live source. A code that matches no branch
							// still draws, with empty text.
							if (record[15] >= 0) {
								if (record[16] == 1) {
									if (flagJ) {
										layoutOffsets[opIndex << 2] = record[2];
										layoutOffsets[(opIndex << 2) + 1] = record[3];
										layoutOffsets[(opIndex << 2) + 2] = record[5];
										layoutOffsets[(opIndex << 2) + 3] = record[6];
									}
									break;
								}
								text = getText(record[18]);
							} else if (nameTextId != -1 && record[15] == -99) {
								text = getText(nameTextId);
							} else if (captionId != -1 && record[15] == -96) {
								text = getText(captionId);
							} else if (anchorB != -1 && record[15] == -95) {
								text = getText(anchorB);
							} else if (currentState == 28 && itemTable[anchor][0] >= 0 && record[15] == -94) {
								text = getText(itemTable[anchor][0]);
							} else if (record[15] == -92) {
								int textId = cellInfo[getCellType()][5];
								if (getCellType() == 8) {
									// On cell type 8 a won battle replaces the cell's caption with
									// text 7490.
									if (battleWon) {
										textId = 7490;
									}

									text = getText(textId);
								} else {
									text = getText(textId);
								}
							} else if (record[15] == -90) {
								text = getText(1034);
							} else if (record[15] == -91 && curTile != -1) {
								text = getText(curTile);
							} else if (record[15] == -88 && dialogTextB != null) {
								text = dialogTextB;
							} else if (record[15] == -89 && dialogTextA != null) {
								text = dialogTextA;
							} else if (record[15] == -86) {
								// With no selected group or row, the switch ends here and nothing
								// is drawn for this record.
								if (battleItem.stats[128] == -1 || actionPoints == -1) {
									break;
								}

								text = getText(cellTable3[cellIndex[battleItem.stats[128]][actionPoints]][0]);
							} else if (record[15] == -85) {
								if (battleItem.stats[128] == -1 || actionPoints == -1) {
									break;
								}

								int textId = cellTable3[cellIndex[battleItem.stats[128]][actionPoints]][3];
								if (textId == -1) {
									break;
								}

								text = getText(textId);
							} else if (record[15] == -84) {
								text = getLabelText(nameIndices[currentStep]);
							} else if (record[15] == -80) {
								text = getLabelText(-3);
							} else if (record[15] == -81) {
								text = getLabelText(-4);
							} else if (record[15] == -82) {
								text = getLabelText(-5);
							} else if (record[15] == -83) {
								text = "";
							} else if (record[15] == -79) {
								text = getLabelText(levelBand(currentLevel, 3));
							} else if (listMode == 1 && record[15] == -78) {
								int listIndex = listAIds[indexA];
								text = getText(gridA[listIndex][0]);
							} else if (portraitIds != null && record[15] == -77) {
								text = getText(portraitIds[0]);
							} else if (portraitIds != null && record[15] == -76) {
								text = getText(portraitIds[2]);
							} else if (portraitIds != null && record[15] == -75) {
								text = getText(portraitIds[(countA << 1) + 1]);
							}

							drawRecordText(text, record, 0, 0, 0);
							break;
						case 205:
							// On stage 23 with no cached row, sprites for cell types 0, 3 and 7
							// are hidden.
							if ((getCellType() == 3 || getCellType() == 0 || getCellType() == 7) && cachedRow < 0 && record[18] != 1 && scriptIndex == 23) {
								break;
							}

							if (record[18] == 1) {
								if (flagJ) {
									layoutOffsets[opIndex << 2] = record[2];
									layoutOffsets[(opIndex << 2) + 1] = record[3];
								}
								break;
							}

							updateSprite(record, 0, 0);
							break;
						case 206:
							drawSpecialRecord();
							break;
						case 208:
							drawSpecialRecord();
							break;
						default:
							break;
					}
				}
			}
		}

		// From here on, layout-only records leave the stored rectangles as they are.
		flagJ = false;
	}

	private static int getSlotWidth(int index) {
		return layoutOffsets[(index << 2) + 2];
	}

	private static void drawBackground() {
		canvas.setClip(0, 0, 240, 320);
		drawCanvas(canvas, 0, 0);
	}

	private static int getSlotX(int index) {
		return layoutOffsets[index << 2];
	}

	private static int getSlotY(int index) {
		return layoutOffsets[(index << 2) + 1];
	}

	private static void resetLevelState() {
		clearPendingTexts();
		resetBytes();
		cursorIndex3 = 208;
		currentStateId = 208;

		// Slots 208 to 223 are the cursor range that advanceCursor wraps over, so edgeCounts needs
		// at least 224 entries.
		for (int slot = 208; slot < 224; ++slot) {
			edgeCounts[slot] = 0;
		}

		for (int i = 0; i < 16; ++i) {
			clearSlot(i);
		}

	}

	private static int getSlotSpan(int index) {
		// This reads the same slot as getSlotWidth.
		return layoutOffsets[(index << 2) + 2];
	}

	private static int getSlotHeight(int index) {
		return layoutOffsets[(index << 2) + 3];
	}

	private static void advanceCursor() {
		// The range test accepts 224, but the cursor itself only wraps within 208 to 223.
		boolean inRange = currentState2 >= 208 && currentState2 <= 224;
		boolean atRangeEnd = cursorIndex3 == currentStateId;
		if (inRange && !atRangeEnd) {
			cursorIndex3 = wrapIndex(cursorIndex3 + 1, 208, 223);
		}

		clearPendingTexts();
	}

	/**
	 * Only the low 16 bits are scaled. For example, 0x12345 keeps 9029, which with a mapWidth of
	 * 10 gives 902. A mapWidth of zero throws ArithmeticException.
	 */
	public static int scaleToUnits(int value) {
		return (65535 & value) / mapWidth;
	}

	private static void clearPendingTexts() {
		dialogTextA = null;
		dialogTextB = null;
		setCommandSlot(commandSlotA, -1);
		setCommandSlot(commandSlotB, -1);
		setCommandSlot(commandSlotC, -1);
		setCommandSlot(commandSlotD, -1);
		currentState2 = -1;
		if (hasInput()) {
			indexO = 2;
		}

	}

	private static int getStateByte(int index) {
		return bytesA[index];
	}

	private static void runSection(int stage) {
		while(true) {
			if (activeIndex >= 0) {
				if (dialogDone) {
					if (player.mode == 1) {
						MapUnit.refreshUnits(2);
						deferredEffect = true;
					}

					enqueueEvent(scriptTable[activeIndex][countD], 0);
					dialogDone = false;
					return;
				}

				if (stage == 2) {
					int queue = activeIndex;

					for (int k = 0; k < flagTables[queue].length; ++k) {
						int flagIndex = flagTables[queue][k];
						enabledFlags[flagIndex] = true;
					}

					// When aborting, this jumps to stage 3 without advancing the script. Stage 3
					// then skips popScreen and the mode resets.
					if (aborting) {
						stage = 3;
						continue;
					}

					++countD;
					if (scriptTable[activeIndex][countD] > 0) {
						enqueueEvent(scriptTable[activeIndex][countD], 0);
						indexO = 0;
					}

					switch(activeIndex) {
						case 0:
							startScene(1, 3);
							queueAction2(getCellType());
							runStateHandler(getCellType());
							drawCursor(indexP, 0, commandC);
							break;
						case 1:
							startScene(1, 6);
							queueAction2(getCellType());
							runStateHandler(getCellType());
							break;
						case 2:
							startScene(1, 1);
							queueAction2(getCellType());
							runStateHandler(getCellType());
							break;
						case 3:
							startScene(1, 8);
							queueAction2(getCellType());
							runStateHandler(getCellType());
							break;
						default:
							break;
					}
				}

				if (stage == 0) {
					// Negative script entries are commands, not events. A value between -1 and
					// -999 sets delayFrames to its magnitude without advancing countD. Exactly
					// -1000 is stepped over. Below -1000 it names a unit slot, so -1005 calls
					// findUnitSlot(1, 5).
					if (scriptTable[activeIndex][countD] < 0) {
						if (scriptTable[activeIndex][countD] > -1000) {
							if (!flagN) {
								delayFrames = scriptTable[activeIndex][countD] * -1;
							}
						} else if (scriptTable[activeIndex][countD] == -1000) {
							++countD;
						} else if (scriptTable[activeIndex][countD] < -1000) {
							cursorCol = findUnitSlot(1, scriptTable[activeIndex][countD] * -1 - 1000);
							applyMode(1);
							queueAction2(getCellType());
							runStateHandler(getCellType());
							++countD;
						}

						indexO = 0;
					} else if (hasTarget()) {
						updateActionPhase();
					} else {
						if (scriptTable[activeIndex][countD] <= 0 || indexO != 0) {
							++countD;
						}

						if (countD < scriptTable[activeIndex].length && scriptTable[activeIndex][countD] > 0) {
							enqueueEvent(scriptTable[activeIndex][countD], 0);
							indexO = 0;
						}
					}

					// Running off the end of the script finishes the section through stage 3 in
					// the same call.
					if (countD == scriptTable[activeIndex].length) {
						runSection(3);
					}
				}

				if (stage == 1) {
					if (scrollTables != null) {
						for (int i = 0; i < scrollTables[activeIndex].length; i += 5) {
							if (countD == scrollTables[activeIndex][i]) {
								// Each scrollTables group is five ints: the step count that
								// triggers it, then the window values copied into scrollWindow as
								// left, top, width and height.
								System.arraycopy(scrollTables[activeIndex], i + 1, scrollWindow, 0, scrollWindow.length);
							}
						}
					}

					int left = scrollWindow[0];
					int top = scrollWindow[1];
					int width = scrollWindow[2];
					int height = scrollWindow[3];
					setAlphaColor(-1157627904);
					// Shading covers only the window's column: the strip below the window, the
					// strip above it, or both when the window touches neither screen edge.
					if (top <= 0) {
						fillAlphaRect(graphics, left, top + height, width, 320 - top - height);
					} else if (top + height >= 320) {
						fillAlphaRect(graphics, left, 0, width, top);
					} else {
						fillAlphaRect(graphics, left, top + height, width, 320 - top - height);
						fillAlphaRect(graphics, left, 0, width, top);
					}

					if (hasTarget()) {
						paintOverlay(canvas);
					}
				}

				if (stage == 3) {
					int queue = activeIndex;
					// Marks this section as done in bytesA and rewinds countD, so the section can
					// be started again.
					bytesA[queue] = 3;
					if (player.prevMode == 1) {
						MapUnit.resetSwitchState();
					}

					countD = 0;
					flagBytes[41] = 1;
					if (!aborting) {
						frameRate = 10;
						if (actionMode == 4) {
							resetSelection();
						}

						switch(activeIndex) {
							case 1:
								resetSelection();
								actionMode = 0;
								activeList = -1;
								break;
							default:
								break;
						}

						popScreen();
						cachedRow = -2;
						actionMode = 0;
					}

					needsRedraw2 = true;
					player.mainPart.clearSaved();
					if (deferredEffect) {
						MapUnit.resetSwitchState();
						deferredEffect = false;
						updateEntities();
					}
				}
			}

			return;
		}
	}

	private static void handleState(int stage) {
		if (stage == 0) {
			if (isKeyPressed(18)) {
				popScreen();
				playMenuSound(27);
			} else {
				updateFadeTimer();
				updateMenu();
			}
		} else if (stage == 1) {
			// When screen 15 is under the top of the stack, it is redrawn beneath the overlay.
			// nestingDepth is raised only for that inner draw.
			if (screenStack[stackTop - 1] == 15) {
				if (needsRedraw) {
					++nestingDepth;
					canvas.setClip(0, 0, 240, 320);
					needsRedraw2 = true;
					drawBackground();
					drawScreen();
					--nestingDepth;
					runScript2(19);
					if (flagZ) {
						drawTopBottomBars();
					}

					runScript2(1);
					runScript2(11);
				}
			} else {
				drawIfNeeded();
				if (needsRedraw) {
					runScript2(1);
					runScript2(11);
				}
			}

			drawHud();
			// The full overlay redraw runs only on frames flagged by needsRedraw. The HUD is drawn
			// on every frame.
			needsRedraw = false;
		} else if (stage == 2) {
			closeScreen(19);
			// The phase resets only when screen 15 is not the state under the closed screen.
			if (findStackValue(currentState) != 15) {
				phase = 1;
			}
		} else if (stage == 3) {
			needsRedraw2 = true;
			clearBuffers();
		}

	}

	private static void drawTopBottomBars() {
		graphics.setColor(0);
		fillRect(0, 0, screenWidth, 25);
		graphics.setColor(0);
		fillRect(0, screenHeight - 30, screenWidth, 30);
		// The top bar is 25 px and the bottom bar 30 px, each with a gradient edge toward the
		// middle of the screen.
		fillGradient(0, 25, screenWidth, 25, -16777216, 16777215, 32);
		fillGradient(0, screenHeight - 20 - 30, screenWidth, 20, -16777216, 16777215, 16);
	}

	private static void updateActionPhase() {
		boolean advance = false;
		boolean fire;
		int first;
		if (allowScrollBack) {
			actionTimer -= cooldownB2;
			// Caps the timer at half of dialogMetaA[6], scaled by 256; for example, 7 gives 3 << 8
			// = 768.
			first = dialogMetaA[6] >> 1 << 8;
			if (actionTimer > first) {
				actionTimer = first;
			}
		}

		if (!actionPending && moveTimer != 2 && moveTimer != 0) {
			if (!isKeyPressed(11) && !isKeyPressed(5)) {
				if (isKeyHeld(18) && (currentState != 16 || actionMode == 1) && !hasInput()) {
					playMenuSound(27);
					attackQueued = true;
					cursorY4 = edgeCounts[currentState2] - 1;
					fire = true;
				} else if (delayCounter > 0) {
					--delayCounter;
					if (delayCounter == 0) {
						delayCounter = frameTime;
						fire = true;
					} else {
						fire = false;
					}
				} else if (moveTargetX + actionTimer < 0) {
					bounced = true;
					if (moveTargetX + actionTimer + scrollStep < 0) {
						fire = true;
					} else {
						fire = false;
					}
				} else {
					fire = false;
				}
			} else {
				if (actionMode == 1 && !hasInput()) {
					fire = false;
				} else {
					playMenuSound(28);
					// The first confirm while scrolling back snaps the timer so that moveTargetX +
					// actionTimer is zero. Only a later confirm fires.
					if (allowScrollBack && !bounced) {
						actionTimer = -moveTargetX;
						fire = false;
					} else {
						fire = true;
					}

					releaseKey(11);
				}
			}

			actionPending = fire;
		}

		if (actionPending && moveTimer == 1) {
			actionPending = false;
			first = readTableEntry(currentState2, cursorY4, 4);
			// Through short-circuiting, the second stock is not tried when the first fails. A
			// queued attack selects the unit even when either stock check fails.
			if (tryConsumeStock(enemyTable[first][16], dialogTextB, dialogMetaB) && tryConsumeStock(enemyTable[first][11], dialogTextA, dialogMetaA) || attackQueued) {
				selectUnit(moveTimer + 1);
			}

			attackQueued = false;
		} else {
			// All three effect slots are polled every frame, in the order C, B, A. The result is
			// non-zero only if every one has finished.
			first = !finishEffect(commandSlotC) ? 0 : 1;
			int second = !finishEffect(commandSlotB) ? 0 : first;
			first = !finishEffect(commandSlotA) ? 0 : second;
			if (first != 0 && moveTimer != 1) {
				selectUnit(moveTimer + 1);
			}
		}

		if (moveTimer == 3) {
			fire = true;
		} else {
			fire = false;
		}

		if (fire) {
			bounced = false;
			advance = hasHoldFlag();
		}

		if (advance) {
			advanceCursor();
			clearSlot(activeSlot3);
			if (!isBlinkingOrNot()) {
				activeSlot3 = (byte)nextSlot(activeSlot3);
			}

			if (!isBlinkingOrNot()) {
				resetBattleState(iconCodesA[activeSlot3], iconCodesB[activeSlot3]);
			}

			if (autoAdvance && (isBlinkingOrNot() || readTableEntry(iconCodesA[activeSlot3], cursorY4, 4) != 7 && readTableEntry(iconCodesA[activeSlot3], cursorY4, 4) != 7 && readTableEntry(iconCodesA[activeSlot3], cursorY4, 4) != 7 && readTableEntry(iconCodesA[activeSlot3], cursorY4, 4) != 8 && readTableEntry(iconCodesA[activeSlot3], cursorY4, 4) != 6)) {
				flagZ = true;
			}

			if (flagBytes[5] == 2 && !hasTarget()) {
				triggerEvent(1);
			} else if (flagBytes[6] == 2 && !hasTarget()) {
				triggerEvent(3);
			} else if (flagBytes[10] == 3 && !hasTarget()) {
				triggerEvent(2);
			}
		}

	}

	private static void initPendingArrays() {
		dialogActive = false;
		choiceTargets[0] = -1;
		choiceTargets[1] = -1;
		actionIcons[0] = 11;
		actionIcons[1] = 13;
		cinematicPhase = 3;

		int indexRatio;
		for (indexRatio = 0; indexRatio < 2; ++indexRatio) {
			choiceResults[indexRatio] = -1;
		}

		// Integer.MIN_VALUE marks a pending value as unset, and -1 marks an unset slot.
		for (indexRatio = 0; indexRatio < 4; ++indexRatio) {
			pendingValues[indexRatio] = Integer.MIN_VALUE;
		}

		for (indexRatio = 0; indexRatio < 4; ++indexRatio) {
			pendingSlots[indexRatio] = -1;
		}

	}

	private static void updateHelpText() {
		if (hasSelection()) {
			setActionMode(1, 14);
		} else {
			setActionMode(1, -1);
		}

		// With empty input text, slot 0 shows text 7266 and slot 2 is cleared.
		if (inputText2.length() <= 0) {
			setActionMode(0, 7266);
			setActionMode(2, -1);
		}

	}

	private static void toggleConnection() {
		if (flagD) {
			flagD = false;
			playSound(1);
			playSound(2);

			// Music errors are ignored, so the flag and sound state still switch over.
			try {
				Animator.stopMusic(actionTable[29][1] & 255);
			} catch (Exception ignored) {
			}
		} else {
			if (!soundEnabled) {
				soundEnabled = true;
			}

			soundEnabled = true;
			flagD = true;
			playSound(1);
			playSound(2);

			try {
				Animator.playMusic("/15", actionTable[29][1] & 255);
			} catch (Exception ignored) {
			}

			playMenuSound(29);
		}

	}

	private static int loadState(int flags) {
		int total = 0;
		if ((flags & 1) != 0) {
			int padIndex = cachedRow == -1 ? 49 : 50;
			total += getSpriteWidth(536, padIndex) - 1;
		}

		// Each of the nine rows adds its sprite width less one pixel. The cached row uses column 4
		// instead of 3.
		for (int row = 0; row < 9; ++row) {
			int col = row == cachedRow ? 4 : 3;
			int cell = groupIndex[row][col];
			int reference = pageIndex[cell][1];
			int padIndex = pageIndex[cell][0];
			total += getSpriteWidth(reference, padIndex) - 1;
		}

		return total;
	}

	private static int findMidpoint(int a) {
		int i;
		// Finds the first i where i and 7 - i - a differ by at most 2. For example, with a = 1, i
		// = 2 gives |2 - 4| = 2.
		for (i = 0; Math.abs(i - (7 - i - a)) > 2; ++i) {
		}

		return i;
	}

	public static void openMainMenu() {
		allocSlot();
		activateEntity(7260);
		releaseUnit((Actor) player);
	}

	private static void scrollSelection(int step) {
		int choiceLevel = getChoiceLevel();
		int row;
		if (choiceLevel > 0) {
			// With no cached row, only the upper end wraps, so stepping below 0 reaches the reset
			// branch.
			if (cachedRow < 0) {
				commandC += step;
				if (commandC > choiceLevel - 1) {
					commandC = 0;
				}
			} else {
				commandC = wrapIndex(commandC + step, 0, choiceLevel - 1);
			}

			// A negative index leaves the list and clears the selection, drag and scroll state.
			if (commandC < 0) {
				cachedRow = -2;
				lastChoice = -2;
				lastPick = -1;
				refreshBoard();
				actionMode = 0;
				setRegs3(15, 14, -1);
				dirty = true;
				playMenuSound(27);
				resetScroll();
				menuPage = 0;
				dragging = false;
				dragAccum = 0;
				dragOffset = 0;
				dragStart = 0;
				return;
			}

			if (commandD != computeScrollWindowStart(choiceLevel)) {
				rebuildQueue();
			}
		}

		// The row is relative to the visible window that starts at commandD.
		row = commandC - commandD;
		short rowEntry = queueEntries[row][0];
		if (rowEntry != -1 && activeSlotIndex != -1 && choiceLevel > 1 && cachedRow >= 0 && getCellType() != 0) {
			row = rowEntry;
			short tile = shortTable[rowEntry][0];
			// The board copy changes only when the tile's attribute test and the player's
			// requirements both pass.
			if (tileAttrAt(tileInfo[tile][13]) && meetsRequirements(player, tile)) {
				boardCopy[activeSlotIndex] = (short)row;
			}
		}

		resetScroll();
		dirty = true;
		if (choiceLevel > 1) {
			playMenuSound(30);
			dragAccum = 0;
			dragOffset = 0;
			dragStart = 0;
			dragging = false;
		}

	}

	private static int computeScrollWindowStart(int count) {
		// Here frameRate serves as the number of visible rows. For example, with 20 entries and
		// frameRate 10, index 17 is past 14, so the window starts at 10. Index 8 starts it at 8 -
		// 5 = 3.
		if (commandC > count - (frameRate >> 1) - 1) {
			commandD = clampValue(count - frameRate, 0, commandC);
		} else {
			commandD = clampValue(commandC - (frameRate >> 1), 0, commandC);
		}

		return commandD;
	}

	private static int getHelpTextId(int index) {
		switch(index) {
			case 0:
				return 7320;
			case 1:
				return 7323;
			case 2:
				return 7321;
			case 3:
				return 7322;
			case 4:
				return 7324;
			case 5:
				return 7325;
			case 6:
				return 7326;
			case 7:
				return 7327;
			case 8:
			// Index 8 and any unknown index share text 7328.
			default:
				return 7328;
			case 9:
				return 7329;
		}
	}

	private static int getIconId(int index) {
		switch(index) {
			case 0:
			default:
				return 13;
			case 1:
				return 16;
			case 2:
				return 14;
			case 3:
				return 15;
			case 4:
				return 17;
			// Indices 5 and 6 share icon 18.
			case 5:
				return 18;
			case 6:
				return 18;
			case 7:
				return 19;
			case 8:
				return 20;
			case 9:
				return 21;
		}
	}

	private static void advanceCursorRow(int delta) {
		int id = battleItem.stats[128];
		if (id != -1) {
			// Forward movement stops one delta before the group's row count.
			if (actionPoints < groupCounts[id] - delta) {
				actionPoints += delta;
			}

			// Keeps 12 rows visible; for example, row 15 moves the top to 4.
			if (actionPoints >= cursorTop + 12) {
				cursorTop = actionPoints - 12 + 1;
			}

			actionPending2 = false;
			dirty = true;
		}

	}
}
