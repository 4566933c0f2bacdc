package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

public final class World extends GLLib implements GameConfig{
    private static final int MESSAGE_MAX_WIDTH = 228;
    private static final int MESSAGE_FONT_HEIGHT = 18;

   	static int animTimer;
	static int introTextId;
	static int pendingY;

	static String currentLabel;
	static String hudLabelA;
	static String hudLabelB;
	public static int delayTimer;
	
	public static Zone[] fonts = new Zone[2];

	static Route leftButton;
	static Route rightButton;

	static short cursorIndex;
	static int[] animationDelays;

	public static int[] allowedIds;

	static int scrollPos;
	static short [] messageWidths;
	static String messageText;
	static int messageWidth;
	static String currentText;
	static boolean textMissing;
	
	static int currentScreen;
	static int currentLevel;

	static boolean scrollEnabled;

	static short [] pageStringIds;
	static int firstVisible;
	static int messageAlign;
	static int lastVisible;
	static int messageFlags;
	static int activeIndex;

	public static int cameraX, cameraY;
	public static int targetX, targetY;
	public static int velocityX, velocityY;
	static boolean cameraMoving;
	static int scrollState;
	static int scrollDelay;
	static int scrollOffset3;
	static int menuActive;
	static Stream dataStream2;
	private static boolean mapVisible;
	public static Zone[][] tileSprites;
	public static int bobStep;

	static Zone background;
	static BitmapWrapper backgroundImage;
	static int mapWidth;
	static int mapHeight;
	static int scaleX;
	static int scaleY;

	static PlayerUnit engine;

	static int cacheIndex;
	static int[][] colorCacheKeys;
	static BitmapWrapper[] colorCacheImages;

	public static int activeTarget;
	static Zone[] fontCache;
	static Route[] spriteObjects;

	/**
	 * This is 50 whole units in the 8-bit fixed-point form that the map code undoes with >> 8.
	 */
	private static final int CAMERA_SNAP = 12800;  // 50 * 256

	private static final int BANNER_BAR_WIDTH = 0x40;

	/**
	 * Divides a coordinate by the global divisor, keeps whichever of the raw and
	 * divided values is smaller in magnitude and passes it to clampToLimit with CAMERA_SNAP.
	 */
	private static int scaleCoord(int raw, int delay) {
		// delayTimer must be non-zero here or the integer division throws ArithmeticException. The
		// smaller-magnitude pick means a divisor of 1 or a tiny raw value leaves the coordinate
		// unchanged.
		int divided = raw / delayTimer;
		return clampToLimit(Math.abs(raw) > Math.abs(divided) ? divided : raw, CAMERA_SNAP);
	}

	/** Resets camera position and movement to the given target coordinates. */
	private static void resetCamera(int x, int y) {
		// Target and velocity are reset together, so the camera stays at the new point instead of
		// drifting toward an old target.
		cameraX = targetX = x;
		cameraY = targetY = y;
		cameraMoving = false;
		velocityX = 0;
		velocityY = 0;
	}

	/** Tests whether the point lies inside the rectangle held in allowedIds. */
	static boolean isInBounds(int x, int y) {
		return contains(x, y, allowedIds);
	}
	
	private static void setOption(int option_id, int value) {
		switch (option_id) {
			case 2:
				bobStep = value;
				break;
		}
	}

	private static void setPendingAction(int cmd, int y) {
		// A zero or negative command clears the pending intro text and leaves animTimer and
		// pendingY as they were.
		if (cmd <= 0) {
			introTextId = -1;
			return;
		}
		animTimer = GameConfig.IW_STATE_SEL;
		introTextId = cmd;
		pendingY = y;
		if (cmd == 6084) {
			showPanel(1, 38, false);
		}
	}

	/**
	 * Clones the entity found for (20, 4), places it and a new sprite at (x, y)
	 * and attaches the sprite to it.
	 */
	public static EnemyUnit createMenuItem(int x, int y) {
		EnemyUnit entity = (EnemyUnit) cloneEntity(findEntityByType(20, 4));
		Unit appearance = newSpriteOne(1);
		entity.setPosition(x, y);
		appearance.setPosition(x, y);
		entity.attach(appearance);
		return entity;
	}
	
	private static int frameIndex(int animId, int mode) {
		switch (animId) {
			// Each mode owns a block of 8 frames, so mode 2 with animId 3 gives 16 + 2 = 18. An
			// unlisted animId always returns 0, whatever the mode.
			case 2: return mode << 3;
			case 1: return (mode << 3) + 1;
			case 3: return (mode << 3) + 2;
			case 12: return (mode << 3) + 3;
			case 4: return (mode << 3) + 7;
			case 6: return (mode << 3) + 4;
			case 11: return (mode << 3) + 5;
			case 10: return (mode << 3) + 6;
			default: return 0;
		}
	}
	
	/** Fill entire screen with the given color. */
	private static void clearScreen(CanvasPainter painter, int color) {
		fillRect(painter, color, 0, 0, 240, 320);
	}

	/** Load text content from string table and measure line widths for word-wrap layout. */
	private static void loadText(int mode, int strIdx, int maxWidth, int maxHeight, boolean wrap) {
		activeIndex = 0;
		Zone font = fonts[activeIndex];
		currentText = getString(strIdx);
		// On a missing string only textMissing changes. The layout fields from the previous text
		// stay in place.
		if (currentText == null) {
			textMissing = true;
			return;
		}
		messageWidths = prepareText(font, currentText, maxWidth);
		messageWidth = maxWidth;
		int lineH = font.getFontHeight();
		int linePitch = lineH + font.getLineSpacing();
		firstVisible = 0;
		// messageWidths[0] is the line count. Visible lines are capped by whole line pitches, so
		// maxHeight 100 with an 18 px font and 2 px spacing gives at most 5.
		messageAlign = Math.min(messageWidths[0], maxHeight / linePitch);
		lastVisible = firstVisible + messageAlign;
		scrollEnabled = wrap;
		if (wrap) {
			initScroll();
		} else {
			messageFlags = -1;
		}
		textMissing = false;
	}

	/** Execute a draw script: iterate opcodes and dispatch to the appropriate sub-command handler. */
	private static void runDrawScript(CanvasPainter painter, int offset) {
		// A negative script offset draws nothing. Opcode 0 recurses into another script, so
		// scripts can nest.
		if (offset >= 0) {
			for (int idx = 0; idx < LevelDataTables.animationScripts[offset].length; idx++) {
				short[] opcode = LevelDataTables.animationScripts[offset][idx];
				short type = opcode[0];

				switch (type) {
					case 2:
						drawLabel(opcode[1], opcode[2], opcode[3], opcode[4], opcode[5]);
						break;
					case 3:
						resetDrawState();
						break;
					case 4:
						drawMessage(opcode[1], opcode[2], opcode[3]);
						break;
					case 5:
						setImageMode(opcode[1], opcode[2]);
						break;
					case 30:
						painter.setClipRegion(0, 0, 240, 320);
						break;
					case 29:
						if (currentScreen == 12) {
							// On screen 12 the clip is inset 8 px at the top and bottom, which
							// makes it 16 px shorter.
							painter.setClipRegion(opcode[1], opcode[2] + 8, opcode[3], opcode[4] - 16);
						} else {
							painter.setClipRegion(opcode[1], opcode[2], opcode[3], opcode[4]);
						}
						break;
					case 6:
						// The colour is packed from two shorts, with opcode[1] as the high 16 bits
						// and opcode[2] as the low 16 bits.
						painter.setColor((opcode[1] << 16) | opcode[2]);
						break;
					case 8:
						useColor(((int)opcode[1] << 16) | (int)opcode[2]);
						break;
					case 7:
						painter.fillRect(opcode[1], opcode[2], opcode[3], opcode[4]);
						break;
					case 9:
						drawFrame(painter, opcode[1], opcode[2], opcode[3], opcode[4]);
						break;
					case 10:
						drawOptions(opcode[1], opcode[2], opcode[3]);
						break;
					case 12: {
						Zone zone = opcode[1] != -1 ? tileSprites[opcode[1]][opcode[2]] : fontCache[1];
						zone.paintAnimFrame(painter, opcode[3], pickWeightedFrame(zone, opcode[3]), opcode[4], opcode[5], opcode[6]);
						break;
					}
					case 11: {
						Zone zone;
						// Frame -1 means nothing to draw. continue moves straight on to the next
						// opcode.
						if (opcode[3] == -1) continue;
						if (opcode[1] != -1) {
							zone = tileSprites[opcode[1]][opcode[2]];
						} else {
							zone = fontCache[opcode[2]];
						}
						zone.paintFrame(painter, opcode[3], opcode[4], opcode[5], opcode[6]);
						break;
					}
					case 13:
						setScriptValue(opcode[1], opcode[2]);
						break;
					case 26:
						endFrame();
						break;
					case 17:
						fonts[0].setPalette(0);
						fonts[0].drawWrappedText(painter, currentText, messageWidths, opcode[1], scrollPos, 0, 999, opcode[2]);
						break;
					case 0:
						runDrawScript(painter, opcode[1]);
						break;
					case 25:
						if (menuActive != -1) {
							setImageMode(1, 1);
							drawText(1, getString(menuActive), opcode[1], opcode[2], opcode[3]);
							break;
						}
						break;
					case 1:
						drawTranslated(painter, opcode[1], -opcode[2], -opcode[3]);
						break;
					case 15: {
						int x = opcode[1];
						int drawY = opcode[2];
						int yOff = 3;
						String label;
						GLLib.setClipRectCurrent(0, 35, 240, 250);
						short[] textWidths = prepareText(fonts[activeIndex], messageText, MESSAGE_MAX_WIDTH);
						// Text longer than 11 lines scrolls up 1 px per frame. With 20 lines,
						// scrollLen is 300, and the offset wraps back to 125 once it reaches -425.
						if (textWidths[0] > 11) {
							int scrollLen = textWidths[0] * 15;
							animationDelays[cursorIndex]--;
							yOff = 17;
							if (animationDelays[cursorIndex] <= -(scrollLen - 35 + 160)) {
								animationDelays[cursorIndex] = 125;
							}
						} else {
							animationDelays[cursorIndex] = 0;
						}
						// Entries 14 to 20 draw fixed icons and labels instead of messageText.
						// Entries 18 to 20 use a different icon height and a centred start
						// position.
						if (cursorIndex >= 14 && cursorIndex <= 20) {
							int iconW = tileSprites[1][4].getFrameHeight(303);
							int wrapW = iconW + 40;
							if (cursorIndex >= 18 && cursorIndex <= 20) {
								iconW = tileSprites[1][4].getFrameHeight(300);
								wrapW = iconW / 2 + 90;
							}
							switch (cursorIndex) {
								case 14: {
									tileSprites[1][4].paintFrame(painter, 303, 120, 40, 0);
									label = getString(94);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawWrappedText(painter, label, textWidths, x, wrapW, 0, 50, 1);
									wrapW = wrapW + textWidths[0] * MESSAGE_FONT_HEIGHT;
									label = getString(96);
									tileSprites[1][4].paintFrame(painter, 310, 120, wrapW, 0);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawWrappedText(painter, label, textWidths, x, wrapW + iconW, 0, 50, 1);
									break;
								}
								case 15: {
									tileSprites[1][4].paintFrame(painter, 42, 120, 40, 0);
									label = getString(90);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawWrappedText(painter, label, textWidths, x, wrapW, 0, 50, 1);
									wrapW = wrapW + textWidths[0] * MESSAGE_FONT_HEIGHT;
									tileSprites[1][4].paintFrame(painter, 40, 120, wrapW, 0);
									label = getString(92);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawWrappedText(painter, label, textWidths, x, wrapW + iconW, 0, 50, 1);
									break;
								}
								case 16: {
									tileSprites[1][4].paintFrame(painter, 41, 120, 40, 0);
									label = getString(91);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawWrappedText(painter, label, textWidths, x, wrapW, 0, 50, 1);
									wrapW = wrapW + textWidths[0] * MESSAGE_FONT_HEIGHT;
									tileSprites[1][4].paintFrame(painter, 324, 120, wrapW, 0);
									label = getString(93);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawWrappedText(painter, label, textWidths, x, wrapW + iconW, 0, 50, 1);
									break;
								}
								case 17: {
									tileSprites[1][4].paintFrame(painter, 11, 120, 40, 0);
									label = getString(97);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawWrappedText(painter, label, textWidths, x, wrapW, 0, 50, 1);
									wrapW = wrapW + textWidths[0] * MESSAGE_FONT_HEIGHT;
									label = getString(95);
									tileSprites[1][4].paintFrame(painter, 311, 120, wrapW, 0);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawWrappedText(painter, label, textWidths, x, wrapW + iconW, 0, 50, 1);
									break;
								}
								case 18: {
									tileSprites[1][4].paintFrame(painter, 312, 120, 90, 0);
									label = getString(101);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawWrappedText(painter, label, textWidths, x, wrapW, 0, 50, 1);
									break;
								}
								case 19: {
									tileSprites[1][4].paintFrame(painter, 321, 120, 90, 0);
									label = getString(100);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawWrappedText(painter, label, textWidths, x, wrapW, 0, 50, 1);
									break;
								}
								case 20: {
									tileSprites[1][4].paintFrame(painter, 320, 120, 90, 0);
									label = getString(102);
									textWidths = prepareText(fonts[activeIndex], label, MESSAGE_MAX_WIDTH);
									fonts[activeIndex].drawWrappedText(painter, label, textWidths, x, wrapW, 0, 50, 1);
									break;
								}
							}
						} else {
							fonts[activeIndex].drawWrappedText(painter, messageText, textWidths, x, drawY + animationDelays[cursorIndex], 0, 50, yOff);
						}
						// The clip is restored to the full 240x320 screen before the page number
						// and arrows are drawn, so they are not cut off by the text area.
						GLLib.setClipRectCurrent(0, 0, 240, 320);
						label = new StringBuffer().append(cursorIndex + 1).toString();
						fonts[activeIndex].drawString(painter, label, 120, 300, 3);
						// The arrow routes are created lazily on the first draw and then reused.
						if (leftButton == null || rightButton == null) {
							leftButton = new Route(fontCache[1], 0, 0);
							rightButton = new Route(fontCache[1], 0, 0);
						}
						leftButton.setAnimation(20, -1);
						leftButton.setPosition(110, 300);
						rightButton.setAnimation(19, -1);
						rightButton.setPosition(130, 300);
						leftButton.update(1);
						leftButton.draw();
						rightButton.update(1);
						rightButton.draw();
						break;
					}
					case 16: {
						int fontIdx = opcode[1];
						int drawX = opcode[3];
						int drawY = opcode[4];
						int drawW = opcode[5];
						String pageText = getString(pageStringIds[1 + (cursorIndex << 1)]);
						Zone font = fonts[fontIdx];
						Zone drawZone = fonts[1];
						CanvasPainter clip = GLLib.graphics;
						String result = "";
						short searchPos = 0;
						// offsets[0] is the line count and offsets[1 + 2*line] is the end of each
						// line. A '\n' is inserted at each wrap point unless the text already has
						// one there.
						short[] offsets = font.wrapText(pageText, 240, 0);
						for (int line = 0; line < offsets[0]; line++) {
							if (searchPos != 0 && (searchPos >= pageText.length() || pageText.charAt(searchPos) != '\n')) {
								result = new StringBuffer(result).append("\n").toString();
							}
							result = new StringBuffer(result).append(pageText.substring(searchPos, offsets[1 + (line << 1)])).toString();
							searchPos = offsets[1 + (line << 1)];
						}
						drawZone.drawSubstring(clip, result, drawX, drawY, drawW, 0, result.length());
						break;
					}
					case 19: {
						int vpW = opcode[1];
						int vpH = opcode[2];
						if (currentLevel != 6) {
							if (!mapVisible) {
								// cameraX is in 8-bit fixed point. For example, 25600 >> 8 = 100,
								// divided by scaleX 2 gives 50, and minus half a 60 px viewport
								// gives 20. The result is clamped so the view never leaves the
								// map.
								int scrollX = clamp((cameraX >> 8) / scaleX - (vpW >> 1), 0, mapWidth - vpW);
								int scrollY = clamp((cameraY >> 8) / scaleY - (vpH >> 1), 0, mapHeight - vpH);
								painter.setClipRegion(0, 0, vpW, vpH);
								painter.drawImage(backgroundImage, 0, 0, 0);
								// Every translate here is undone, so later opcodes see the painter
								// at its original origin.
								painter.translate(-scrollX, -scrollY);
								background.paintFrame(painter, 0, 0, 0, 0);
								painter.translate(scrollX, scrollY);
								drawOverlays(painter);
								painter.translate(-scrollX, -scrollY);
								painter.setClipRegion(scrollX, scrollY, vpW, vpH);
								if (isBlinkOn()) {
									drawMarker(painter, scrollX, scrollY, vpW, vpH);
								}
								// The clip grows 3 px on each side so the border frame drawn at
								// the viewport corner is not cut.
								painter.setClipRegion(scrollX - 3, scrollY - 3, vpW + 6, vpH + 6);
								tileSprites[1][4].paintFrame(painter, 22, scrollX, scrollY, 0);
								painter.translate(scrollX, scrollY);
							} else {
								int scrollX = clamp((cameraX >> 8) / scaleX - (vpW >> 1), 0, mapWidth - vpW);
								int scrollY = clamp((cameraY >> 8) / scaleY - (vpH >> 1), 0, mapHeight - vpH);
								painter.setClipRegion(0, 0, vpW, vpH);
								painter.drawImage(backgroundImage, 0, 0, 0);
								background.paintFrame(painter, 0, -scrollX, -scrollY, 0);
								drawOverlays(painter);
								painter.translate(-scrollX, -scrollY);
								painter.setClipRegion(scrollX, scrollY, vpW, vpH);
								if (isBlinkOn()) {
									drawMarker(painter, scrollX, scrollY, vpW, vpH);
								}
								painter.setClipRegion(scrollX - 3, scrollY - 3, vpW + 6, vpH + 6);
								tileSprites[1][4].paintFrame(painter, 22, scrollX, scrollY, 0);
								painter.translate(scrollX, scrollY);
							}
						}
						break;
					}
					case 20: {
						int msgX = opcode[1];
						int msgYA = opcode[2];
						int msgYB = opcode[3];
						int msgH = opcode[4];
						setImageMode(activeIndex, 0);
						drawText(activeIndex, hudLabelA, msgX, msgYA, msgYB);
						setImageMode(activeIndex, 0);
						drawText(activeIndex, hudLabelB, msgX, msgH + msgYA, msgYB);
						break;
					}
					case 21: {
						int scrollAmount = opcode[1];
						int scrollTimer = opcode[2];
						activeIndex = 0;
						fonts[activeIndex].measureString(currentLabel);
						// The label pauses for 40 frames once it passes the centre. Setting
						// scrollDelay to -1 stops it from pausing again.
						if (scrollDelay > 0) {
							scrollDelay--;
							scrollDelay = scrollDelay == 0 ? -1 : scrollDelay;
							drawText(activeIndex, currentLabel, scrollOffset3, scrollAmount, scrollTimer);
						} else if (scrollOffset3 < (240 - Zone.lastStringWidth) / 2 && scrollDelay >= 0) {
							scrollDelay = 40;
							drawText(activeIndex, currentLabel, scrollOffset3, scrollAmount, scrollTimer);
						} else if (scrollOffset3 > -Zone.lastStringWidth) {
							// This is scrollOffset3 - 6, so the label moves 6 px left per frame.
							scrollOffset3 = ((scrollOffset3 << 8) - 1536) >> 8;
							drawText(activeIndex, currentLabel, scrollOffset3, scrollAmount, scrollTimer);
						} else {
							// Once the label has left the screen, the scroller resets. The mission
							// label is cleared only if it is the one just shown.
							scrollOffset3 = 0;
							scrollDelay = 0;
							scrollState = -1;
							if (currentLabel.equals(Mission.label)) { Mission.label = ""; }
						}
						break;
					}
					case 23: {
						Unit sprite = engine;
						int iconX = opcode[1];
						int iconY = opcode[2];
						// The bar is 64 px wide to match BANNER_BAR_WIDTH, so 30 of 60 HP fills 32
						// px. maxHitPoints must be non-zero.
						int fillW = (sprite.hitPoints << 6) / sprite.maxHitPoints;
						fillRect(GLLib.graphics, -31612, iconX, iconY, BANNER_BAR_WIDTH, 4);
						fillRect(GLLib.graphics, -6422525, iconX, iconY, fillW, 4);
						tileSprites[1][4].paintFrame(GLLib.graphics, 23, iconX, iconY, 0);
						drawMissionBanner();
						break;
					}
				}
			}
		}
	}

	private static void drawSpriteFrame(short[] commands, int xOffset, int yOffset) {
		short spriteIdx = commands[5];
		short slotIdx = commands[6];
		short atlasIdx = commands[7];
		short screenEffectFlag = commands[17];
		short activationAmount = commands[14];
		short xDirection = commands[15];
		short yDirection = commands[16];
		Zone zone = fontCache[spriteIdx];
		if (zone != null) {
			// For example, activationAmount 200 gives a limit of 10. The frame sums give 210 in
			// total and 165 from frame 10 up, so the x offset is -x*5/100 + 45*x/210.
			int effectXOffset = -(xDirection * 5) / 100;
			int effectYOffset = -(yDirection * 5) / 100;
			int activationFrameLimit = ((400 - activationAmount) * 50) / 1000;
			int effectXPosOffset = 0;
			int effectYPosOffset = 0;
			if (activationFrameLimit >= 0) {
				int maxValTotal = 0;
				int sumToFrameLimit = 0;
				for (int effectFrame = 1; effectFrame <= 20; effectFrame++) {
					maxValTotal += effectFrame;
					if (effectFrame >= activationFrameLimit) {
						sumToFrameLimit += effectFrame;
					}
				}
				effectXPosOffset = effectXOffset + (((maxValTotal - sumToFrameLimit) * xDirection) / maxValTotal);
				effectYPosOffset = effectYOffset + (((maxValTotal - sumToFrameLimit) * yDirection) / maxValTotal) + yOffset;
			} else {
				int maxValTotalNeg = 0;
				int sumToFrameLimitNeg = 0;
				for (int i = 1; i <= 5; i++) {
					maxValTotalNeg += i;
					if (i >= -activationFrameLimit) {
						sumToFrameLimitNeg += i;
					}
				}
				effectXPosOffset = (effectXOffset * sumToFrameLimitNeg) / maxValTotalNeg;
				effectYPosOffset = (sumToFrameLimitNeg * effectYOffset) / maxValTotalNeg + yOffset;
			}
			// The palette is saved here and restored after drawing, so a per-command palette does
			// not leak into other users of the zone.
			int defMirror = zone.currentPalette;
			if (commands[9] == 1) {
				zone.setPalette(commands[8]);
			}
			if (currentScreen == 24 && activeTarget == screenEffectFlag && atlasIdx >= 0) {
				zone.paintFrameModule(GLLib.graphics, atlasIdx, 0, effectXPosOffset + commands[2], effectYPosOffset + commands[3], 0, 0, 0);
			} else if (currentScreen != 24 && screenEffectFlag >= 0 && spriteObjects[screenEffectFlag].currentAnimation >= 0) {
				spriteObjects[screenEffectFlag].setPosition(commands[2] + effectXPosOffset, commands[3] + effectYPosOffset);
				spriteObjects[screenEffectFlag].draw();
			} else {
				zone.paintFrame(GLLib.graphics, slotIdx, commands[2] + effectXPosOffset, commands[3] + effectYPosOffset, 0);
			}
			zone.setPalette(defMirror);
		}
	}

	/** Fill a rectangle with the given color. */
	private static void fillRect(CanvasPainter painter, int color, int x, int y, int w, int h) {
		painter.setColor(color);
		painter.fillRect(x, y, w, h);
	}

	private static void drawTranslated(CanvasPainter painter, int drawId, int offsetX, int offsetY) {
		// The script runs with the origin shifted, but overlays are drawn after the shift is
		// undone, in screen space.
		painter.translate(-offsetX, -offsetY);
		runDrawScript(painter, drawId);
		painter.translate(offsetX, offsetY);
		drawOverlays(painter);
	}

	static boolean intersects(int[] a, int[] b) {
		// Boxes are {x1, y1, x2, y2} with inclusive edges, so boxes that only touch still count as
		// intersecting.
		return a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1];
	}

	static boolean contains(int x, int y, int[] bounds) {
		// Both edges are inclusive, and bounds uses the same {x1, y1, x2, y2} layout as
		// intersects.
		return x >= bounds[0] && x <= bounds[2] && y >= bounds[1] && y <= bounds[3];
	}

	private static byte readByteAt(int offset) {
		// This moves the shared stream cursor, so a following plain read continues after this
		// value.
		dataStream2.cursor = offset;
		return (byte)dataStream2.read();
	}

	private static short readShortAt(int offset) {
		dataStream2.cursor = offset;
		return (short)dataStream2.readPacked(2);
	}

	private static int readIntAt(int offset) {
		dataStream2.cursor = offset;
		return dataStream2.readPacked(4);
	}

	/** Selects or creates a cached 32x32 image filled with the given color. */
	private static void useColor(int color) {
		// The cache has 4 slots. Slot [0] marks a slot as used and slot [1] holds its colour.
		if (cacheIndex == -1) {
			colorCacheImages = new BitmapWrapper[4];
			colorCacheKeys = new int[4][2];
			cacheIndex = 0;
		}
		cacheIndex = 0;
		// The scan stops at a matching colour, at an unused slot, or at the last slot. When every
		// slot is taken by another colour, the last slot is rebuilt for the new one.
		while (cacheIndex < colorCacheKeys.length && (colorCacheKeys[cacheIndex][1] != color && cacheIndex != colorCacheKeys.length - 1) && colorCacheKeys[cacheIndex][0] != 0) {
			cacheIndex++;
		}
		if (colorCacheKeys[cacheIndex][1] != color || colorCacheImages[cacheIndex] == null) {
			int idx = cacheIndex;
			// The fill is a 32x32 ARGB image created with alpha, so the colour's top byte sets
			// transparency.
			int[] pixels = new int[32 * 32];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = color;
			}
			colorCacheImages[idx] = BitmapWrapper.createFromPixels(pixels, 32, 32, true);
			colorCacheKeys[cacheIndex][1] = color;
		}
		colorCacheKeys[cacheIndex][0] = 4;
	}

	private static int getTextOffset(int lineOffset) {
		if (lineOffset <= 0) {
			return 0;
		}
		return messageWidths[(lineOffset - 1 << 1) + 1];
	}

	static String getString(int id) {
		int normalized;
		// Ids 1000 to 1999 map to id - 1000, and ids from 2000 map to id % 1000 + 219, so 2005
		// becomes 224. A negative result returns null. A failed lookup returns "index " plus the
		// original id.
		if (id >= 1000) {
			if (id < 2000) {
				normalized = id - 1000;
			} else {
				normalized = id % 1000 + 219;
			}
		} else {
			normalized = id;
		}
		try {
			return normalized < 0 ? null : GLLib.getString(normalized);
		} catch (Exception e) {
			return new StringBuffer().append("index ").append(id).toString();
		}
	}

}
