package com.solsatra.android.GAND.GloftGC20.MCGdungeonhunter;

import app.obrora.CanvasPainter;

public final class Engine extends Camera {

	private static short[][]	currentTable;
	private static byte[][]		cellTypes;
	public static int[]			layoutOffsets;

	public static boolean		isDrawingQueue;
	public static boolean		flagA;
	private static int[][]		cellIcons;
	private static int[]		cellFlags;
	private static int[][]		cellMeta;
	private static int[][]		itemSlots2;
	private static int[][]		slotFlags;
	private static int[]		slotOrder;

	public static String[]		countLabels;
	public static int[]			animParams;
	public static int[]			listHeads;
	public static int[][]		entityIndexes;
	public static Actor[]		entities;
	public static int[][]		effectSlots;
	public static Font[]		sprites2;
	public static short[]		objTypes;
	public static byte[]		indexMap;
	public static short[][][]	cellData;
	public static int[][]		eventData;
	public static byte[]		eventBytes;
	public static int[][]		textStyles;
	public static Font[][]		cachedSprites;
	public static int[][]		cacheFlags;
	public static int			viewX;
	public static int[][]		tileInfo;
	public static int			lastCursorCell	= 0;
	public static int			targetY			= 0;
	public static int[]			clipBounds		= new int[] { 0, 0, 0, 0 };
	public static int[]			scratchRect		= new int[4];
	public static MapUnit		player;
	public static int			currentState;
	public static int			moveTargetX;
	public static int			frameRate;
	public static int			cachedRow;
	public static int			commandC;
	public static int			commandD;
	public static boolean		confirmPending;
	public static boolean		dirty;
	public static boolean		flagF;
	public static CanvasPainter	canvas;
	public static int			rowIndex;
	public static boolean		animating2;

	public static short[][]		objectParams;
	public static short[]		objectOffsets;
	public static short[]		objectData;
	public static short[][]		queue;
	public static short[][]		queueEntries;
	public static int			argIndex;
	public static short[][]		shortTable;
	public static short[]		altSortKeys;
	public static byte[]		overlayColors;
	public static int			gameMode;
	public static int			spawnIndex;
	public static int			baseState;
	public static int			viewY;
	public static int			viewOriginX;
	public static int			originX;
	public static int			originY;
	public static int			activeCount2;
	public static int			eventProgress;
	public static int			eventTarget;
	public static int			eventValue;
	public static int			eventArg;
	public static int			eventColor;
	public static int			eventIndex;
	public static int			eventType;
	public static int			actionTimer;
	public static int			scrollStep;
	public static int			cooldownB2;
	public static int			visibleRowCount;
	public static int			activeSlotIndex;
	public static int			dragOffset;
	public static int			selectedItemId;
	public static int			actionMode;
	public static int[][]		argTable;
	public static int[]			bitmapRect;

	private static void drawMenuPanel(final short[][] tbl, final short[] rowKeys, final int mode) {
		// The panel is repainted only when dirty, flagA or the ticker is active. The dirty reset
		// and the background clear at the end run even when nothing is repainted.
		if (Engine.dirty || Engine.flagA || Engine.animating2) {
			// When only the ticker animates, the clip is limited to its strip so the rest of the
			// panel keeps its pixels.
			if (Engine.animating2 && !Engine.dirty && !Engine.flagA) {
				Engine.canvas.setClipRegion(Engine.animParams[2], Engine.animParams[3], Engine.animParams[4], Engine.animParams[5]);
			}
			runScript2(23);

			if (Engine.cachedRow >= 0 && !Engine.confirmPending) {
				final int iconId = getIconId(Engine.activeSlotIndex);
				final Font sp = getSprite(0, 560);
				final int off = ((getCellType() == 7) || (getCellType() == 0)) ? 10 : 0;
				sp.drawFrame(Engine.canvas, iconId, 0, Engine.layoutOffsets[0] + off, getSlotY(0), 0);
				final int tw = measureText(0, Camera.getString(getTextId(Engine.activeSlotIndex)));
				Engine.sprites2[0].setSecondaryValue(0);
				drawTextLine(Engine.canvas, 0, Camera.getString(getTextId(Engine.activeSlotIndex)), Engine.layoutOffsets[28] + off, getSlotY(7), 0x1011, tw, 0, -1);
			}
			if (!Engine.animating2) {
				Engine.canvas.setClipRegion(0, 0, 240, 320);
			}
			if (Engine.confirmPending) {
				// flagF is set only while the grid is drawn and cleared right after.
				Engine.flagF = true;
				final short[] names = Engine.altSortKeys;
				final int selIdx = getSelectedTarget(tbl);
				// With no selection, string 43 is shown and the grid uses 30; otherwise it uses
				// 128, so slotH1 is 164 or 66.
				final short nameId = (selIdx == -1) ? -1 : names[selIdx];
				final int offset2 = (nameId == -1) ? 30 : 128;
				final int slotH1 = 194 - offset2;
				if (nameId == -1) {
					Engine.sprites2[1].setSecondaryValue(0);
					drawTextLine(Engine.canvas, 1, Camera.getString(43), 120, 110, 3, 240, 0, -1);
				} else {
					buildCellLayer(Engine.shortTable, nameId);
					final int fIdx = getEntry5(Engine.cellIcons, 0, 0, 1);
					final int rowH2 = Engine.sprites2[fIdx].getLineHeight() + Engine.sprites2[fIdx].getLineGap();
					final int rowX2 = findMidpoint(countValidRows(Engine.cellIcons));
					drawSlotGrid(Engine.cellIcons, Engine.cellFlags, Engine.cellMeta, Engine.dragOffset, 120, slotH1 + 6 + rowH2 * rowX2, 240, offset2 - 40, true);
				}
				Engine.flagF = false;
			} else {
				if (((mode & 0x1) != 0) && (Engine.cachedRow < 0)) {
					int imgY = getSlotY(1) - 20;
					final int h4 = getSpriteHeight(560, getIconId(0));
					// saved so the line height can be restored after the list
					final int pal5 = Engine.sprites2[1].getLineHeight();
					if (Engine.gameMode == 15) {
						Engine.sprites2[1].currentPalette = 7;
					}
					// Exactly ten rows are drawn, so rowKeys needs at least ten entries. The
					// highlighted row is commandC minus commandD.
					for (int itemIdx = 0; itemIdx < 10; itemIdx++) {
						final int iconId2 = getIconId(itemIdx);
						int imgX = Engine.layoutOffsets[4];
						Engine.canvas.setClipRegion(0, 0, 240, 320);
						getSpriteWidth(560, 0);
						if (!Engine.animating2 || Engine.dirty || Engine.flagA) {
							drawFrameRegion(560, iconId2, imgX, imgY, -1, -1, false, false, true, true);
						}
						imgX += getSpriteWidth(560, iconId2);
						if ((Engine.commandC - Engine.commandD == itemIdx) && (Engine.cachedRow > -2)) {}

						if (Actor.debugFlag) {
							if ((Engine.commandC - Engine.commandD == itemIdx) && (Engine.cachedRow == -1)) {
								drawHighlight(imgX, imgY, 120);
							}
							int _h = Engine.sprites2[1].getLineHeight() + Engine.sprites2[1].getLineGap();
							// Each row is as tall as the taller of the icon and the text line.
							if (h4 > _h) {
								_h = h4;
							}
							imgY += _h;
							final String line = Camera.getString(getTextId(itemIdx));
							final int _w = measureText(1, line);
							drawTextLine(Engine.canvas, 1, line, imgX + 2, imgY - 19, 0, _w, 0, -1);
						} else {
							final short cellIdx = rowKeys[itemIdx];
							final short cellId = (cellIdx != -1) ? tbl[cellIdx][0] : -1;
							int nameId2 = -1;
							int descId = -1;
							if (cellId != -1) {
								nameId2 = Engine.tileInfo[cellId][1];
								descId = Engine.tileInfo[cellId][0];
							}
							byte pal6;
							if (cellIdx != -1) {
								final int filled = countFilled(tbl[cellIdx]);
								pal6 = Engine.cellTypes[0][filled];
							} else {
								pal6 = 0;
							}

							// A row without a description shows string 43 and drops the name.
							if (descId < 0) {
								descId = 43;
								nameId2 = -1;
							}

							if ((Engine.commandC - Engine.commandD == itemIdx) && (Engine.cachedRow == -1)) {
								drawHighlight(imgX, imgY, 127);
							}
							int _h = Engine.sprites2[1].getLineHeight() + Engine.sprites2[1].getLineGap();
							if (h4 > _h) {
								_h = h4;
							}
							imgY += _h;
							final int clipW = 300;
							final int clipH = 320;
							Engine.canvas.setClipRegion(86, 27, clipW, clipH);
							Engine.sprites2[1].setSecondaryValue(pal6);
							if (nameId2 >= 0) {
								final String line2 = Camera.getString(nameId2);
								drawTextLine(Engine.canvas, 1, line2, imgX + 2, imgY - 19, 0, -1, 0, -1);
								final int _w2 = measureText(1, line2);
								imgX = _w2 + 5 + imgX;
							}
							String line2 = Camera.getString(descId);
							if (itemIdx == 9) {
								line2 = ((countStoredItems() > 0) ? Camera.getString(7329) : Camera.getString(43));
							}
							final int _w = measureText(1, line2);
							// names too wide for the visible column scroll while selected
							if ((Engine.actionMode != 0) && (!Engine.animating2) && (Engine.commandC - Engine.commandD == itemIdx) && (imgX + 2 + _w > 224)) {
								startAnimation(descId, 1, imgX + 2, imgY - 19, 120, pal6);
							}

							// Text is clipped to 224 px, the same width the scroll check above
							// uses.
							Engine.canvas.setClipRegion(0, 0, 224, 320);
							if ((Engine.commandC - Engine.commandD == itemIdx) && Engine.animating2) {
								drawTickerText(line2, 1);
							} else {
								drawTextLine(Engine.canvas, 1, line2, imgX + 2, imgY - 19, 0, _w, 0, -1);
							}
						}
					}
					if (Engine.gameMode == 15) {
						Engine.sprites2[1].currentPalette = pal5;
					}

					Engine.sprites2[1].setSecondaryValue(0);
					if (Engine.cachedRow == -1 && !Actor.debugFlag) {
						Engine.canvas.setClipRegion(0, 0, 240, 320);
						if (Engine.gameMode == 15) {
							drawTextAnchored(Engine.canvas, 1, Camera.getString(7261), Engine.layoutOffsets[32], getSlotY(8) + 22, 33);
						} else {
							drawTextAnchored(Engine.canvas, 1, Camera.getString(7261), Engine.layoutOffsets[32], getSlotY(8), 33);
						}
					}
				} else {

					final int cnt3 = getChoiceLevel();
					final Font sp2 = getSprite(0, 560);
					if (cnt3 > 0) {
						clearMatrix(Engine.itemSlots2);
						clearIntGrid(Engine.slotFlags);

						final int frameX = Engine.layoutOffsets[8];
						final int slotY0 = getSlotY(2);
						int imgY = (Engine.gameMode == 15) ? slotY0 - 8 : slotY0;
						final int imgX = getSpriteWidth(560, 35) + frameX + 2;
						setPendingCount(1, 99, 0);
						final int w7 = measureText(1, Camera.getString(22));

						// Only visible rows are drawn. For example, 12 choices, commandD 3 and 6
						// visible rows give clamp(8, 0, 5) = 5, so rows 0..5 are drawn.
						final int max = clampValue(getChoiceLevel() - Engine.commandD - 1, 0, Engine.visibleRowCount - 1);
						int lastValue = 0;
						for (int rowIdx = 0; rowIdx <= max; rowIdx++) {
							int _max = 0;

							final short cellIdx = Engine.queueEntries[rowIdx][0];
							final short cellId = tbl[cellIdx][0];
							final int filled = countFilled(tbl[cellIdx]);
							int stateFrame = -1;
							// Row state frames 34/35/36 are skipped while cachedRow is 8.
							if (Engine.cachedRow != 8) {
								if ((rowKeys != null) && containsId(rowKeys, cellIdx)) {
									if (findSlotByValue(rowKeys, cellIdx) < 0) {
										stateFrame = 34;
									} else {
										stateFrame = 35;
									}
								} else if (!meetsRequirements(Engine.player, cellId)) {
									stateFrame = 36;
								}
							}

							if (stateFrame != -1) {
								drawFrameRegion(560, stateFrame, frameX, imgY, -1, -1, false, false, true, true);
							}
							final short count = Engine.queueEntries[rowIdx][1];
							// A count above 1 takes the first column, so the name and description
							// move one column right.
							if (count > 1) {
								drawItemSlot(Engine.itemSlots2, rowIdx, 0, 22, 1, 0, imgX);
								_max = 1;
								setEntry5(Engine.slotFlags, rowIdx, 0, 0, count);
							}
							int textX = imgX + w7;
							final byte pal6 = Engine.cellTypes[0][filled];
							if ((Engine.commandC - Engine.commandD == rowIdx) && (Engine.actionMode == 6)) {
								drawHighlight(textX - 2, imgY - 2, 120);
								Engine.selectedItemId = Engine.tileInfo[cellId][0];
								Engine.rowIndex = pal6;
							}
							final int nameId2 = Engine.tileInfo[cellId][1];
							if (nameId2 >= 0) {
								drawItemSlot(Engine.itemSlots2, rowIdx, _max, nameId2, 1, pal6, textX);
								textX += measureText(1, Camera.getString(nameId2)) + 5;
								_max++;
							}
							drawItemSlot(Engine.itemSlots2, rowIdx, _max, Engine.tileInfo[cellId][0], 1, pal6, textX);

							int value;
							// Only the highlighted row computes a cost when mode has bits 0xe set.
							// Other rows, and a lookup result of -1, carry the previous value
							// forward.
							if (((mode & 0xe) != 0) && (Engine.commandC - Engine.commandD == rowIdx)) {
								value = computeCost(tbl[cellIdx]);
								if ((mode & 0xc) != 0) {
									value = getLevelAt(value, mode);
								}
								if (value == -1) {
									value = lastValue;
								}
							} else {
								value = lastValue;
							}

							imgY += Engine.sprites2[1].getLineHeight() + Engine.sprites2[1].getLineGap();
							lastValue = value;
						}
						Engine.canvas.setClipRegion(0, 0, 224, 320);
						if (!Engine.animating2 || isLabelDone()) {
							if (Engine.gameMode == 15) {
								drawSlotGrid(Engine.itemSlots2, Engine.slotOrder, Engine.slotFlags, 0, 0, getSlotY(5) - 3, 300, 110, false);
							} else {
								drawSlotGrid(Engine.itemSlots2, Engine.slotOrder, Engine.slotFlags, 0, 0, getSlotY(5), 300, 110, false);
							}
						} else {
							drawTickerText(Camera.getString(Engine.selectedItemId), 1);
						}

						if (Actor.debugFlag) {
							resetFooter();
							setPendingCount(0, lastValue, 0);
							drawTextLine(Engine.canvas, 0, Camera.getString(7487), Engine.layoutOffsets[40], getSlotY(10), 3, 240, 0, -1);
						}
						if (cnt3 > 1) {
							sp2.drawFrameAt(Camera.mainPainter, 47, 145, 75, 0);
							if (Engine.gameMode == 15) {
								sp2.drawFrameAt(Camera.mainPainter, 48, 145, 167, 0);
							} else {
								sp2.drawFrameAt(Camera.mainPainter, 48, 145, 153, 0);
							}
						}
						final int row10 = Engine.commandC - Engine.commandD;
						final short col34 = Engine.queueEntries[row10][0];
						if (!Actor.debugFlag) {
							// The highlighted row's cost is divided by 15 for the battle panel.
							drawBattlePanel(mode, computeCost(Engine.currentTable[col34]) / 15);
						}
					} else {

						drawTextLine(Engine.canvas, 1, Camera.getString(7479), 100, 85, 6, 240, 0, -1);
					}
				}
				if ((mode & 0x10) != 0) {
					drawBattlePanel(mode, -1);
				}
				if (!Engine.animating2 || Engine.dirty || Engine.flagA) {
					final Font sp3 = getSprite(0, 566);
					Engine.canvas.setClipRegion(0, 0, 240, 320);
					sp3.drawFrameAt(Camera.mainPainter, 6, Engine.layoutOffsets[16], getSlotY(4), 0);
					MapUnit.saveReserve();
					Engine.player.avatar.paint(Engine.canvas, 45, 136);
					getSprite(0, 553).drawFrameAt(Engine.canvas, 0, 45, 136, 0);
				}
			}
			if (Engine.cachedRow != -1) {
				Engine.isDrawingQueue = true;
				Engine.flagF = true;
				if (getChoiceLevel() > 0) {
					final int row11 = Engine.commandC - Engine.commandD;
					short col35;
					if (Engine.cachedRow == -1) {
						col35 = rowKeys[row11];
					} else {
						col35 = Engine.queueEntries[row11][0];
					}

					if (col35 != -1) {
						buildCellLayer(tbl, col35);
						final int row12 = findMidpoint(countValidRows(Engine.cellIcons));
						final int col36 = getEntry5(Engine.cellIcons, 0, 0, 1);
						final int fIdx2 = (col36 == -1) ? 0 : col36;
						final int rowH3 = Engine.sprites2[fIdx2].getLineHeight() + Engine.sprites2[fIdx2].getLineGap();

						final int dbg03 = Actor.debugFlag ? 10 : 0;
						if (Engine.confirmPending) {
							drawSlotGrid(Engine.cellIcons, Engine.cellFlags, Engine.cellMeta, Engine.dragOffset, 120, getSlotY(6) + row12 * rowH3 + 5, 214, 85, true);
						} else {
							drawSlotGrid(Engine.cellIcons, Engine.cellFlags, Engine.cellMeta, Engine.dragOffset, Engine.layoutOffsets[24], dbg03 + (row12 * rowH3 + getSlotY(6)), 214, 85, true);
						}
					}
				} else {
					if (Engine.cachedRow >= 0) {
						drawTextLine(Engine.canvas, 1, Camera.getString(7480), 125, 200, 3, 240, 0, -1);
					}
				}
				Engine.flagF = false;
				Engine.isDrawingQueue = false;
			}
		}
		if (Engine.cachedRow >= 0) {
			clearBackground();
		}
		Engine.dirty = false;
	}

	private static boolean tryConsumeStock(final int itemId, final String itemDesc, final short[] qEntry) {
		boolean ret = false;
		// Stock grows by qEntry[1] only while the result stays strictly below qEntry[2]; otherwise
		// nothing changes and true is returned. With a cap of 6 and a step of 2, a 3 becomes 5,
		// but a 4 is refused because 6 is not below 6.
		if (isTextShown(itemId, itemDesc) && (qEntry[0] + qEntry[1] < qEntry[2])) {
			qEntry[0] = (short) (qEntry[1] + qEntry[0]);
		} else {
			ret = true;
		}
		return ret;
	}

	// Temporarily occupies a free effect slot while drawing the layers.
	static boolean drawEffectSlot(final CanvasPainter cp, final short[] effect, final int type, final int dur) {
		int freeSlot = -1;
		for (int i = 0; i < 32; i++) {
			if (!isSlotUsed(i)) {
				freeSlot = i;
				break;
			}
		}
		if (freeSlot != -1) {
			Engine.activeCount2++;
			Engine.effectSlots[freeSlot][0] = 0;
		}
		Engine.effectSlots[freeSlot][0] = effect[0];
		Engine.effectSlots[freeSlot][1] = effect[1];
		Engine.effectSlots[freeSlot][2] = effect[2];
		Engine.effectSlots[freeSlot][3] = effect[3];
		Engine.effectSlots[freeSlot][4] = type;
		Engine.effectSlots[freeSlot][5] = dur;
		boolean ret = false;
		ret = drawLayers(cp, 1, 8, 9);
		// The slot is marked free again after drawing, and activeCount2 drops only if the slot is
		// still reported used.
		if (freeSlot >= 0) {
			if (isSlotUsed(freeSlot)) {
				Engine.activeCount2--;
			}
			Engine.effectSlots[freeSlot][0] = -1;
		}
		return ret;
	}

	private static boolean meetsRequirements(final MapUnit chara, final int idx) {
		// Requirement fields hold whole numbers; shifting by 8 puts them in the same 8.8 scale as
		// the stats. For example, 12 becomes 3072. A requirement of zero or less is skipped, and
		// the key mask must match before any stat is checked.
		final int reqLevel = Engine.tileInfo[idx][9] << 8;
		final int reqStrength = Engine.tileInfo[idx][10] << 8;
		final int reqAgility = Engine.tileInfo[idx][11] << 8;
		final int reqIntel = Engine.tileInfo[idx][12] << 8;
		final int reqStamina = Engine.tileInfo[idx][8] << 8;
		boolean ret = matchesKeyMask(Engine.tileInfo[idx][13]);
		if (ret && (reqIntel > 0) && (chara.stats[125] < reqIntel)) {
			ret = false;
		}

		if (ret && (reqStrength > 0) && (chara.stats[123] < reqStrength)) {
			ret = false;
		}

		if (ret && (reqAgility > 0) && (chara.stats[124] < reqAgility)) {
			ret = false;
		}

		if (ret && (reqLevel > 0) && (chara.stats[122] < reqLevel)) {
			ret = false;
		}

		if (ret && (reqStamina > 0) && (chara.stats[23] < reqStamina)) {
			ret = false;
		}
		return ret;
	}

	// Lays out a text box and sets up its vertical scrolling state.
	private static boolean layoutWidget(final String name, final short[] outLayout, final int style, final int top, final int bottom, final int left, final int right) {
		boolean ret = false;

		if ((name != null) && (style >= 0) && (style < 5)) {
			final int type = Engine.textStyles[style][2];
			if ((type >= 0) && (type < 2)) {
				final Font font = Engine.sprites2[type];
				final int padLeft = Engine.textStyles[style][4];
				final int padRight = Engine.textStyles[style][5];
				final int padTop = Engine.textStyles[style][6];
				final int padBottom = Engine.textStyles[style][3];
				Engine.cooldownB2 = Engine.textStyles[style][9];
				final int speed = Engine.textStyles[style][11] << 8;
				final int innerTop = padTop + top;
				final int innerLeft = padLeft + left;
				// Inner width and height are the box minus its padding, and [3]/[4] hold the inner
				// centre. For example, left 10, right 230, padLeft 4 and padRight 6 give innerLeft
				// 14, width 210 and centre x 119.
				outLayout[5] = (short) (right - padRight - innerLeft);
				outLayout[6] = (short) (bottom - padBottom - innerTop);
				outLayout[3] = (short) (innerLeft + (outLayout[5] >> 1));
				outLayout[4] = (short) ((outLayout[6] >> 1) + innerTop);
				prepareText(name);
				outLayout[2] = (short) countWrappedLines(type, name, outLayout[5]);
				Engine.actionTimer = ((Engine.cooldownB2 != 0) ? outLayout[6] >> 1 : 0) << 8;
				// Scroll distance in 8.8 fixed point is the full wrapped text height plus half the
				// box, so the text scrolls from mid-box until it has fully left. For example, a
				// line height plus gap of 12, 5 lines and a box height of 40 give (60 + 20) << 8 =
				// 20480.
				Engine.moveTargetX = ((font.getLineHeight() + font.getLineGap()) * outLayout[2] + (outLayout[6] >> 1)) << 8;
				outLayout[0] = 0;
				outLayout[1] = 0;
				ret = true;
				if (Engine.cooldownB2 != 0) {
					// A scrolling box reports one line fewer than it wraps to.
					outLayout[2]--;
					// The speed field is shifted into 8.8 and scaled by 240/1000, rounding to
					// nearest, then by cooldownB2. For example, a speed of 5 gives 1280 * 240 =
					// 307200, and (307200 + 500) / 1000 = 307; with cooldownB2 at 2 that is 614 >>
					// 8 = 2 per step.
					Engine.scrollStep = ((speed * 10 * 24 + 500) / 1000 * Engine.cooldownB2) >> 8;
				}
			}
		}
		return ret;
	}

	public static boolean isOnScreen(final short[] layout, final int deltaX, final int deltaY) {
		// The rectangle is shifted by the delta and by half a screen (120, 160) before it is
		// tested against the visible rectangle in scratchRect. The comparisons are strict, so
		// merely touching an edge does not count as on screen.
		final int left = layout[0] - deltaX + 120;
		final int top = layout[1] - deltaY + 160;
		final int right = layout[2] + deltaX - 120;
		final int bottom = layout[3] + deltaY - 160;
		return (left < Engine.scratchRect[2]) && (right > Engine.scratchRect[0]) && (top < Engine.scratchRect[3]) && (bottom > Engine.scratchRect[1]);
	}

	public static boolean intersectsRect(final short[] layout, final int[] partner) {
		// Inclusive bounds: rectangles that share only an edge count as intersecting.
		return (layout[0] <= partner[2]) && (layout[2] >= partner[0]) && (layout[1] <= partner[3]) && (layout[3] >= partner[1]);
	}

	private static boolean sameItem(final short[] array, final short[] q3) {
		if ((array == null) || (q3 == null)) {
			return false;
		}
		boolean ret = false;
		if (array[0] == q3[0]) {
			final int col1Cnt = countFilled(array);
			final int col2Cnt = countFilled(q3);

			if (col1Cnt == col2Cnt) {
				ret = true;
				for (int i = 0; i < col1Cnt; i++) {
					if (array[i + 1] != q3[i + 1]) {
						ret = false;
						break;
					}
				}
			}
		}
		// An entry with index 8 set (0 or more) on either side never matches, even when the ids
		// and filled entries are equal. Null on either side is also never a match.
		if (ret && ((array[8] >= 0) || (q3[8] >= 0))) {
			ret = false;
		}
		return ret;
	}

	private static short[] createSpriteData(final int frame, final int cx, final int cy, final int alpha, final short[] si) {
		final int size = getRecordSize(205);
		// Fields are written up to index 17, so the record size for type 205 must be at least 13.
		final short[] arr = new short[5 + size];
		arr[0] = 205;
		arr[1] = (short) frame;
		arr[2] = (short) cy;
		arr[3] = (short) alpha;
		arr[4] = (short) size;
		arr[5] = si[5];
		arr[6] = -1;
		arr[7] = si[6];
		arr[8] = si[9];
		arr[9] = 1;
		arr[10] = 1;
		arr[11] = 0;
		arr[12] = 0;
		arr[13] = 0;
		arr[14] = 0;
		arr[15] = 0;
		arr[16] = 0;
		arr[17] = (short) cx;
		return arr;
	}

	private static void setSlotValue(final int idx, final int mask, final int value) {
		Engine.queue[idx][0] = (short) value;
	}

	private static void showMessage(final int window, final int line, final int key) {
		setWindowText(1, window, line, Camera.getString(key));
	}

	private static void setCountLabel(final int widgetIndex, final int value, final int divisor) {
		// A divisor of zero or less formats the raw value, avoiding a division by zero. Division
		// truncates, so 250 / 100 shows 2.
		if (divisor > 0) {
			Engine.countLabels[widgetIndex] = Camera.formatNumber(value / divisor, Engine.gameMode);
		} else {
			Engine.countLabels[widgetIndex] = Camera.formatNumber(value, Engine.gameMode);
		}
	}

	static void setPendingCount(final int group, final int entry, final int column) {
		Engine.argTable[group][column] = entry;
		Engine.argIndex = 0;
	}

	public static void putPixel(final int x, final int y, final int argb32) {
		// Offsets from the bitmap origin must be strictly greater than zero and below the width
		// and height. Only the low byte of the colour is stored, and the call does nothing while
		// overlayColors is null.
		if ((Engine.overlayColors != null) && (y - Engine.bitmapRect[1] < Engine.bitmapRect[3]) && (x - Engine.bitmapRect[0] < Engine.bitmapRect[2]) && (y - Engine.bitmapRect[1] > 0) && (x - Engine.bitmapRect[0] > 0)) {
			Engine.overlayColors[(y - Engine.bitmapRect[1]) * Engine.bitmapRect[2] + (x - Engine.bitmapRect[0])] = (byte) argb32;
		}
	}

	private static void setViewTarget(final int x, final int y) {
		Engine.lastCursorCell = x;
		Engine.targetY = y;
		// Targets are 8.8 fixed point. The view centre is clamped so the 240x320 screen stays
		// inside clipBounds; with an x range of 0..1000 the centre stays within 120..880.
		// scratchRect then holds the visible rectangle.
		Engine.viewX = clampValue(Engine.lastCursorCell >> 8, Engine.clipBounds[0] + 120, Engine.clipBounds[2] - 120);
		Engine.viewY = clampValue(Engine.targetY >> 8, Engine.clipBounds[1] + 160, Engine.clipBounds[3] - 160);
		Engine.viewOriginX = Engine.viewX;
		Engine.baseState = Engine.viewY;
		Engine.scratchRect[0] = Engine.viewOriginX - 120;
		Engine.scratchRect[1] = Engine.baseState - 160;
		Engine.scratchRect[2] = Engine.viewOriginX + 120;
		Engine.scratchRect[3] = Engine.baseState + 160;
	}

	private static void scrollViewBy(final int dx, final int dy) {
		// Movement is added to the stored unclamped target, so movement pushed past a bound is
		// kept and must be undone before the view moves back.
		setViewTarget(Engine.lastCursorCell + dx, Engine.targetY + dy);
	}

	private static void setPointer(final int x, final int y) {
		Engine.originX = x;
		Engine.originY = y;
	}

	private static int unlinkSlot(final int dequeueIdx, final int linkId) {
		// Each node takes three consecutive ints starting at linkId: the previous node, the next
		// node and one more field. All three are cleared, the head moves on if this node was the
		// head, and the neighbours are linked to each other. The return value is the following
		// node, or -1 at the tail.
		final int prev = Engine.entityIndexes[dequeueIdx][linkId];
		final int next = Engine.entityIndexes[dequeueIdx][linkId + 1];
		for (int i = 0; i < 3; i++) {
			Engine.entityIndexes[dequeueIdx][linkId + i] = -1;
		}
		if (Engine.listHeads[dequeueIdx] == linkId) {
			Engine.listHeads[dequeueIdx] = next;
		}
		if (prev != -1) {
			Engine.entityIndexes[dequeueIdx][prev + 1] = next;
		}
		if (next != -1) {
			Engine.entityIndexes[dequeueIdx][next] = prev;
		}
		return next;
	}

	private static int removeLink(final int dequeueIdx, final int linkId) {
		return insertNode(dequeueIdx, linkId, -1);
	}

	public static boolean isOpenOrDone(final int x, final int y) {
		return (getTileValue2(x, y) == 0) || (getTileValue2(x, y) == 2);
	}

	static GameObject createCell(final int x, final int y) {
		final short[] i = Engine.cellData[x][y];
		return createSpriteChained(i[8], i[7], i[2], i[5] + 0, i[6] + 0, i[4], i[1], i[0], false, 4115, null);
	}

	// Builds the entity for an object record and places it in the current entity slot.
	private static Actor spawnEntity(final int objIdx, final int dataIdx) {
		final short kind = Engine.objectData[dataIdx];
		final int typeBits = readField(kind, 11);
		boolean isUnit = true;
		if (typeBits == 0) {
			isUnit = false;
		}
		// Record length is the gap to the next offset, so objectOffsets needs one more entry than
		// there are objects.
		final int len = Engine.objectOffsets[objIdx + 1] - Engine.objectOffsets[objIdx];
		final short[] data = Engine.objectData;
		if (isUnit) {
			Engine.entities[Engine.spawnIndex] = new MapUnit();
		}
		if (Engine.entities[Engine.spawnIndex].isUnit && isUnit) {
			Engine.entities[Engine.spawnIndex] = new MapUnit();
		} else if (!Engine.entities[Engine.spawnIndex].isUnit && !isUnit) {
			Engine.entities[Engine.spawnIndex] = new Actor();
		}
		Engine.entities[Engine.spawnIndex].init(data, len, dataIdx, Engine.objTypes[objIdx]);
		final Actor actor = getEntity(objIdx);
		actor.paramValue = lookupParam(Engine.objectParams[objIdx], kind);
		// In state 3 every spawned entity is flagged 0x200 with its destination set to -1001,
		// which also resets its owner's state below.
		if (Engine.currentState == 3) {
			actor.flags |= 0x200;
			actor.destX = -1001;
			actor.destY = -1001;
		}
		// The owner is found through indexMap by the actor's ownerIndex.
		if (actor.paramValue <= 0 || (actor.flags & 0x200) != 0) {
			final byte owner = Engine.indexMap[actor.ownerIndex];
			Engine.entities[owner].state = pickState(Engine.entities[owner].stateBase, 2, Engine.entities[owner].stateMode);
		}
		return actor;
	}

	static void loadEvent(final int eventIdx) {
		Engine.eventType = Engine.eventData[eventIdx][0];
		Engine.eventValue = Engine.eventData[eventIdx][1];
		Engine.eventColor = Engine.eventData[eventIdx][2];
		Engine.eventArg = Engine.eventData[eventIdx][3];
		final int type = Engine.eventData[eventIdx][0];
		// Progress restarts for every event type before the type-specific setup.
		Engine.eventProgress = 0;
		if (type == 2) {
			Engine.eventIndex = Engine.eventData[eventIdx][4];
			Engine.eventTarget = Engine.eventBytes[Engine.eventIndex];
		} else if (type == 0) {
			configureEvent(Engine.eventData[eventIdx][4], Engine.eventData[eventIdx][5], Engine.eventValue, Engine.eventColor, Engine.eventArg);
		} else if (type == 1) {
			// replaces the alpha byte of the color
			Engine.eventColor = (Engine.eventData[eventIdx][4] & 0xff) << 24 | Engine.eventColor & 0xffffff;
			Engine.eventTarget = Engine.eventValue;
		}
	}

	public static void releaseCache(final int cacheType) {
		for (int i = 0; i < Engine.cachedSprites[cacheType].length; i++) {
			// Entries with flag bit 0x1 or 0x8 survive the release; all others are dequeued and
			// nulled.
			if ((Engine.cachedSprites[cacheType][i] != null) && ((Engine.cacheFlags[cacheType][i] & 0x1) == 0) && ((Engine.cacheFlags[cacheType][i] & 0x8) == 0)) {
				Engine.cachedSprites[cacheType][i].dequeueEvent();
				Engine.cachedSprites[cacheType][i] = null;
			}
		}
	}

}
