package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.CanvasPainter;

/**
 * Holds the level state as statics, so values persist between screens until the reset and unload
 * methods clear them.
 */
public final class GameWorld extends GameCanvas
{
	public static DialogState activeDialog;
	static Sprite ambientPlayer;
	static Sprite loadingSprite;
	public static Sprite[] sprites;
	public static AnimSet[] uiSprites;
	static Player2 player;
	static Actor attachment;
	public static CombatAi cameraController;
	public static SpeechBubble auxTarget;
	public static AnimSet[] digitFonts;
	public static AnimSet[] cacheSprites;

	public static int animTimerA;
	public static int baseY;
	public static short[] frameOffsets;
	public static int lastKey;
	public static int currentKey;
	public static int messageMode;
	public static int currentScreen;
	public static int overlayDirty;
	public static int animOffset;

	// Map size: [0] columns, [1] rows, [2] width in pixels, [3] height in pixels
	public static int[] clipBounds;

	private static byte[] levelBytes;
	private static byte[] levelData;

	public static short[] textWidths;
	public static int animFrame2;
	static boolean canAdvance;
	public static boolean stateChanged;
	static int busyFlags;
	public static boolean confirmPressed;
	public static int bufferSize;

	public static String levelName;
	public static boolean canFire;
	public static String currentText;
	static String levelName2;
	public static boolean blurActive;
	static int comboTimer;
	public static boolean active;

	public static byte[][][] frameData;
	static int loadSteps;
	static int loadStep2;

	static int[] enemyIds;
	static int[] enemyCounts;
	static int[] enemyRanges;
	static int[] enemyHealth;
	static int[] enemySpeed;
	static int[] enemyFrames;
	public static int aimIndex = 0;
	public static boolean isSkipping = false;
	public static int cameraY2 = -1;
	public static int bottomPanelState = -1;
	public static boolean drawBorderFlag = false;
	static boolean pausedFlag;

	private static int[][] buildingMaps;
	public static int minLevel;
	static int equippedItem;
	static int ammo;

	public static int frameTick;
	private static int cameraMode;
	private static int[] slotTable;
	public static final int[] opcodeTable;
	public static final int[] singleRatio;
	public static final int[] tierTable;
	public static final int[] tierTable2;
	public static int unitCount;

	public static Actor[] activeUnits;
	static boolean dialogOpen2;
	static int dialogIndex;
	static int dialogEnd;
	static int dialogDelay;
	static boolean isFlipped;

	private static int flashCounter;
	private static int flashMode;
	public static boolean canSave;
	public static boolean canLoad;
	public static int fadeStep;
	private static byte[] blurKernel;

	private static boolean hasSave;
	private static boolean hasBackup;

	public static int[] saveSlots;
	public static int[] killHistory;
	public static int[] scoreHistory;
	public static byte[] replayData;
	public static int fadeMin;
	public static String[] dialogLines;
	static int comboCount;
	static int loadBarState;
	static int barSegmentWidth;
	static int[] counters;
	static int[] bufferC;

	static int maxLives;
	public static boolean unitsVisible;
	public static int gameTime;
	public static int spawnX;
	public static int spawnY;
	public static int[] pitchOffsets;
	static String pendingText;

	private static void drawOverlay() {
        CanvasPainter g = GameCanvas.screenGraphics;
        // While a redraw is pending, the overlay goes to the current graphics instead of the
        // screen graphics.
        if (GameCanvas.isRedrawPending()) {
            g = GameCanvas.currentGraphics;
        }
        // Skip drawing when no level text is active, the frame is not ready, and either no dialog
        // is open or the key is 12, 13 or 14. Keys 20 and 17 always draw.
        if (!active && !GameCanvas.frameReady && (activeDialog == null || currentKey == 12 || currentKey == 13 || currentKey == 14) && currentKey != 20 && currentKey != 17) {
            return;
        }
        if (drawBorderFlag) {
            g.setColor(0);
            GameCanvas.drawAt(g, 0, 305, 240, 15);
        }
        if (cameraY2 != -1 && (bottomPanelState != -3) && (cameraY2 != -2)) {
            uiSprites[9].draw(g, 0, 0, 0, 320, 0);
        }
        if ((bottomPanelState != -1) && (bottomPanelState != -3) && (bottomPanelState != -2 && !isSkipping)) {
            uiSprites[9].draw(g, 2, 0, 240, 320, 0);
        }
        if (uiSprites == null || uiSprites[6] == null) return;
        uiSprites[6].setFont(0);
        if (cameraY2 != -1 && (cameraY2 == -2) && (digitFonts != null) && (digitFonts[19] != null)) {
            digitFonts[19].draw(g, 34, 0, 0, 320, 0);
        }
        if (bottomPanelState != -1) {
            if ((activeDialog != null) && activeDialog.cancelRequested && (currentKey == 17)) {
                digitFonts[19].draw(g, 43, 0, 240, 320, 0);
            } else if ((bottomPanelState != -2) && (bottomPanelState == -3)) {
                if (currentKey == 17) {
                    Actor spr = player.attachment;
                    if (((spr == null) || (spr.kind != 26)) && ((fadeMin <= 0 && flashMode == 0 && auxTarget == null))) {
                        AnimSet fontOverlay = digitFonts[19];
                        if (ambientPlayer == null) {
                            ambientPlayer = new Sprite(fontOverlay, 0, 0);
                        }
                        ambientPlayer.update(GameCanvas.frameTimeMs);
                        ambientPlayer.setPosition(240, 320);
                        boolean aiActive = cameraController != null && cameraController.isEngaged() && (cameraController.hunting || cameraController.waitingToMove);
                        if (!aiActive) {
                            if (player.canAct() && player.optionCount != 1
                                    && player.getFirstBitmap != 1 && player.getFirstBitmap != -1 && !player.isPending && !player.isDisabled()
                                    && player.posX != 38) {
                                if (ambientPlayer.cellX != 57 || ambientPlayer.isRunning()) {
                                    ambientPlayer.play(56, -1);
                                }
                            } else {
                                // If the player cannot act, nothing more is drawn this frame,
                                // including the bottom panel sprite.
                                return;
                            }
                        } else if (cameraController.waitingToMove) {
                            if (ambientPlayer.isRunning() || ambientPlayer.cellX != 26) {
                                ambientPlayer.play(26, -1);
                            }
                        } else if (cameraController.hunting
                                && (ambientPlayer.isRunning() || ambientPlayer.cellX != 24)) {
                            ambientPlayer.play(24, -1);
                        }
                        int[] prevRow0 = null;
                        int[] prevRow2 = null;
                        int[] prevRow3 = null;
                        int targetW = ambientPlayer.posY;
                        // A negative comboCount lifts the sprite by 50. Otherwise each frame with
                        // the sprite below 100 uses up one combo count.
                        if (comboCount < 0) {
                            targetW -= 50;
                        } else if (targetW > 100) {
                            comboCount--;
                            // Temporarily replace rows 0, 2 and 3 with row 7 for this frame
                            if (ambientPlayer.animData.rows != null) {
                                prevRow0 = ambientPlayer.animData.rows[0];
                                prevRow2 = ambientPlayer.animData.rows[2];
                                prevRow3 = ambientPlayer.animData.rows[3];
                                ambientPlayer.animData.rows[0] = ambientPlayer.animData.rows[7];
                                ambientPlayer.animData.rows[2] = ambientPlayer.animData.rows[7];
                                ambientPlayer.animData.rows[3] = ambientPlayer.animData.rows[7];
                            }
                        }
                        if (targetW > 100) {
                            ambientPlayer.posY = targetW;
                        } else {
                            ambientPlayer.posY = -1;
                        }
                        // Any cell other than 25 or 26 ends the combo and hides the sprite,
                        // whatever the lines above set.
                        if (ambientPlayer.cellX != 25 && ambientPlayer.cellX != 26) {
                            comboCount = 0;
                            ambientPlayer.posY = -1;
                        }
                        digitFonts[55].draw(GameCanvas.currentGraphics, 6, 0, 240, 320, 0);
                        ambientPlayer.step();
                        if (prevRow0 != null) {
                            ambientPlayer.animData.rows[0] = prevRow0;
                            ambientPlayer.animData.rows[2] = prevRow2;
                            ambientPlayer.animData.rows[3] = prevRow3;
                        } else if (comboTimer > 0) {
                            GameCanvas.currentGraphics.setColor(-1);
                            // This shape is centred on (218, 310) with side comboTimer. It shrinks
                            // by 20 each frame; for example, 60 draws from (188, 280), and the
                            // next frame draws 40.
                            GameCanvas.drawRegion(GameCanvas.currentGraphics, 218 - (comboTimer >> 1), 310 - (comboTimer >> 1), comboTimer, comboTimer, 0, 360);
                            comboTimer -= 20;
                        }
                    }
                }
            }
        }
    }

	// Tile value at a pixel position, 2 outside the map
	public static int decodeBits(int x, int y) {
		int tile = 2;
		if ((x >= 0) && (x < clipBounds[2]) && (y >= 0) && (y < clipBounds[3])) {
			// Tiles are 20 pixels square. For example, (45, 30) is column 2, row 1, at index 2 +
			// cols.
			int col = x / 20;
			int row = y / 20;
			// Tiles are stored as value minus one; setTile writes them the same way.
			tile = levelBytes[col + row * clipBounds[0]] + 1;
		}
		return tile;
	}

	private static void loadLevel(int stringId, int timer, boolean allowFire) {
		messageMode = 1;
		canFire = allowFire;
		currentScreen = stringId;
		levelName = GameCanvas.getStringAt(stringId);
		animTimerA = timer;
		// The text is wrapped at 160 pixels but laid out at 180.
		currentText = uiSprites[6].wrapText(levelName, 160);
		uiSprites[6].setText(currentText, null);
		// baseY is read after setText, so the two calls keep this order.
		baseY = AnimSet.getLength();
		textWidths = uiSprites[6].layoutText(currentText, 180);
		active = true;
	}

	private static void drawLetterbox(CanvasPainter g) {
		if (flashMode != 0) {
			g.setColor(0);
			// flashCounter 16 gives two 160-pixel bars that close the 320-pixel screen. 8 gives 80
			// each.
			int barHeight = flashCounter * 160 / 16;
			g.fillRect(0, 0, 240, barHeight);
			g.fillRect(0, 320 - barHeight, 240, barHeight);
		}
	}

    // Splits the packed animation data into one byte block per entry; each block gets
    // the offset of its entry list appended as two little-endian bytes.
    private static void parseFrames(byte[] data) {
        int cursor = 0;
        int nframes = data[cursor++];
        frameData = new byte[nframes][][];
        frameOffsets = new short[nframes];
        for (int f = 0; f < nframes; f++) {
            frameOffsets[f] = (short) ((data[cursor] & 0xff) + ((data[cursor + 1] & 0xff) << 8));
            cursor += 2;
            int nbitmaps = data[cursor++];
            frameData[f] = new byte[nbitmaps][];
            // skip two header bytes following the block count
            cursor += 2;
            int[] entryOffsets = new int[nbitmaps];
            for (int bi = 0; bi < nbitmaps; bi++) {
                byte blockType = data[cursor];
                int pos = cursor + 2;
                switch (blockType) {
                    // Block types 2 and 3 have two extra header bytes before the entry count.
                    case 2:
                        pos += 2;
                        break;
                    case 3:
                        pos += 2;
                        break;
                    default:
                        break;
                }
                short entryCount = (short) ((data[pos]
                        & 0xff) + ((data[pos + 1] & 0xff) << 8));
                pos += 2;
                int entriesStart = pos;
                for (int entry = 0; entry < entryCount; entry++) {
                    pos += 2;
                    byte paramCount = data[pos++];
                    for (int p = 0; p < paramCount; p++) {
                        int param = data[pos++];
                        if (param >= 100) {
                            StringBuffer stringbuffer
                                        = new StringBuffer
                                        ("READING CUSTOM PARAM");
                            stringbuffer.append(param).append(" ");
                            stringbuffer.append(lookupRe(param));
                            // Parameter ids of 100 and above have a length given by lookupRe
                            // instead of a fixed size.
                            pos += lookupRe(param);
                        } else {
                            switch (param) {
                                case 37:
                                case 38:
                                case 39:
                                    // Parameters 37, 38 and 39 carry 2, 4 and 6 bytes. For
                                    // example, 38 gives (1 + 4 % 3) * 2 = 4.
                                    pos += (1 + (param - 34) % 3) * 2;
                                    break;
                                case 22:
                                case 32:
                                case 42:
                                    pos++;
                                    break;
                                case 23:
                                case 24:
                                case 25:
                                case 43:
                                case 44:
                                    pos += 4;
                                    break;
                                case 34:
                                case 35:
                                case 36:
                                    // Parameters 34, 35 and 36 carry 4, 6 and 8 bytes: the same 2,
                                    // 4 or 6 as 37 to 39, plus two more.
                                    pos
                                            += (1 + (param - 34) % 3) * 2 + 2;
                                    break;
                                case 31:
                                case 41:
                                case 11:
                                case 12:
                                case 21:
                                    pos += 4;
                                    break;
                            }
                        }
                    }
                }
                int blockSize = pos - cursor;
                frameData[f][bi] = new byte[blockSize + 2];
                entryOffsets[bi] = entriesStart - cursor;
                System.arraycopy(data, cursor, frameData[f][bi], 0, blockSize);
                // The entry offset is stored low byte first, so it must fit in 16 bits.
                frameData[f][bi][blockSize] = (byte) entryOffsets[bi];
                frameData[f][bi][blockSize + 1] = (byte) (entryOffsets[bi] >> 8);
                cursor = pos;
            }
        }
    }

    public static void resetPoint(int[] rect) {
        rect[0] = 0;
        rect[2] = 0;
        rect[1] = 0;
        rect[3] = 0;
    }

	/**
	 * This assumes digitFonts has at least 56 entries. Units and game state are cleared before the
	 * fonts are disposed.
	 */
	private static void unloadResources() {
		clearAll();
		resetGame(true);
		if (digitFonts != null) {
			for (int i = 0; i < 56; i++) {
				if (digitFonts[i] != null) {
					digitFonts[i].dispose();
					digitFonts[i] = null;
				}
			}
		}
		digitFonts = null;
		clearCaches();
	}

	/**
	 * After this, levelBytes and clipBounds are null, so the tile lookups must not run until a
	 * level is loaded again.
	 */
	private static void clearCaches() {
		Sprite.requestRedraw(0);
		Sprite.requestRedraw(1);
		Sprite.requestRedraw(2);
		levelBytes = null;
		clipBounds = null;
		if (cacheSprites != null) {
			for (int i = 0; i < cacheSprites.length; i++) {
				if (cacheSprites[i] != null) {
					cacheSprites[i] = null;
				}
			}
		}
		cacheSprites = null;
		bufferC = null;
	}

	// Tile value at a tile position, 2 outside the map
	public static int getTile(int col, int row) {
		// Out-of-map positions read as 2, the same as decodeBits.
		return col >= 0 && col < clipBounds[0] && row >= 0 && row < clipBounds[1] ? levelBytes[clipBounds[0] * row + col] + 1 : 2;
	}

	public static boolean lineIntersectsRect(int x1, int y1, int x2, int y2, int rx, int ry, int rw, int rh) {
		// The bounding comparisons reject lines that lie wholly to one side before the clipping
		// call.
		return (x1 >= rx || x2 >= rx) && (y1 >= ry || y2 >= ry) && (y1 <= ry + rh || y2 <= ry + rh)
				&& (x1 <= rx + rw || x2 <= rx + rw) && GameCanvas.clipLineToRect(x1, y1, x2, y2, rx, ry, rw, rh) != 0;
	}

	public static boolean isBusy() {
		return busyFlags != 0;
	}

	private static boolean isBlinking() {
		// Bit 0x200 of the clock toggles every 512 ms, giving an even on/off blink.
		return (System.currentTimeMillis() & 0x200L) != 0L;
	}

	// Marks the slots needed by the commands found in the level data
	private static void markUsedSlots() {
		// Every one of the 56 slots is cleared first, so only commands in the current level data
		// leave a slot set.
		for (int i = 0; i < 56; i++) {
			slotTable[i] = 0;
		}
		short[] params = new short[30];
		int pos = 0;
		while (pos < levelData.length) {
			byte count = levelData[pos];
			pos++;
			int n = 0;
			while (n < count) {
				// The params buffer is reused, so indices at or above count keep the values from
				// earlier records.
				params[n] = (short) ((levelData[pos] & 0xff) + (levelData[pos + 1] << 8));
				n++;
				pos += 2;
			}
			if (params[0] < 32 && opcodeTable[params[0]] != -1) {
				slotTable[opcodeTable[params[0]]] = 1;
			}
			if (params[0] == 3 && params[4] <= 0 && singleRatio[params[4]] >= 0) {
				slotTable[singleRatio[params[4]]] = 1;
			}
			if (params[0] == 4 && params[4] < 13 && tierTable[params[4]] >= 0) {
				slotTable[tierTable[params[4]]] = 1;
			}
			if (params[0] == 19 && params[4] < 5 && tierTable2[params[4]] >= 0) {
				slotTable[tierTable2[params[4]]] = 1;
			}
			if (params[0] == 11 && params[14] == 1) {
				slotTable[26] = 1;
			}
			if (params[0] == 26) {
				slotTable[47] = 1;
			}
		}
	}

	private static void clearAll() {
		clearUnits();
		for (int i = 0; i < 1000; i++) {
			Actor.pool[i] = null;
			Actor.poolCount = 0;
		}
	}

	private static void clearUnits() {
		// Entries below unitCount must be non-null; each is released before the slot is emptied.
		for (int i = 0; i < unitCount; i++) {
			activeUnits[i].release();
			activeUnits[i] = null;
		}
		unitCount = 0;
	}

	// Approximate distance between two 24.8 fixed-point positions
	public static int approxDistance(int x1, int y1, int x2, int y2) {
		// The difference is shifted rather than each coordinate, so the result is in whole units
		// and rounds toward negative infinity.
		int dx = x2 - x1 >> 8;
		int dy = y2 - y1 >> 8;
		int dist;
		if (dx == 0 && dy == 0) {
			dist = 0;
		} else {
			if (dx < 0) {
				dx = -dx;
			}
			if (dy < 0) {
				dy = -dy;
			}
			int min;
			if (dx > dy) {
				min = dy;
			} else {
				min = dx;
			}
			// This approximates the true distance using only shifts. For example, dx 30 and dy 40
			// give 3 + (70 - 15 - 7) = 51, against an exact value of 50.
			dist = (min >> 3) + (dy + dx - (min >> 1) - (min >> 2));
		}
		return dist;
	}

	public static boolean setTile(int col, int row, int value) {
		boolean inside = true;
		if (col >= 0 && col < clipBounds[0] && row >= 0 && row < clipBounds[1]) {
			// The byte cast keeps only the low 8 bits, so values outside -127 to 128 do not read
			// back unchanged.
			levelBytes[clipBounds[0] * row + col] = (byte) (value - 1);
		} else {
			inside = false;
		}
		return inside;
	}

	private static void resetLoadFlags() {
		GameCanvas.clearFlag(4);
		GameCanvas.dirtyMask = 0;
		canLoad = false;
		fadeStep = 0;
	}

	private static void clearBlur() {
		blurKernel = null;
		bufferSize = 0;
		blurActive = false;
	}

	private static void resetSaveData() {
		hasBackup = false;
		hasSave = true;
		saveSlots = null;
		killHistory = null;
		scoreHistory = null;
		replayData = null;
	}

	private static void initEnemies() {
		enemyIds = new int[10];
		enemyCounts = new int[10];
		enemyRanges = new int[10];
		enemyHealth = new int[10];
		enemySpeed = new int[10];
		enemyFrames = new int[10];
		// Defaults for every enemy: no id (-1), count 1, health 100, speed 5, 12 frames, range
		// 120.
		for (int i = 0; i < 10; i++) {
			enemyCounts[i] = 1;
			enemyIds[i] = -1;
			enemyHealth[i] = 100;
			enemySpeed[i] = 5;
			enemyFrames[i] = 12;
			enemyRanges[i] = 120;
		}
	}

	private static void drawLoadingBar() {
		AnimSet barSet = digitFonts[55];
		AnimSet iconSet = digitFonts[19];
		// States: 0 sets up and falls through to 1. State 1 adds one segment per frame. State 2
		// draws the full bar while the sprite is not running. -1 is done.
		switch (loadBarState) {
			case 0:
				{
					levelName2 = GameCanvas.getStringAt(312);
					uiSprites[6].setText(levelName2, null);
					loadingSprite = new Sprite(iconSet, 0, 0);
					// The static text width is read right after setText on uiSprites[6], so keep
					// that order.
					int textWidth = AnimSet.getTextWidth();
					loadingSprite.play(46, 2);
					loadingSprite.setPosition(0, 66);
					int totalWidth = textWidth + iconSet.getFrameWidth(iconSet.getFrameIndex(46, 0)) * 2;
					barSegmentWidth = barSet.getFrameWidth(barSet.getFrameIndex(5, 0));
					// This rounds up so the bar covers the whole width. For example, width 100
					// with 12-pixel segments gives 9 steps.
					loadSteps = (totalWidth + barSegmentWidth - 1) / barSegmentWidth;
					loadStep2 = 0;
					loadBarState = 1;
				}
				// falls through
			case 1:
				if (loadStep2 < loadSteps) {
					for (int i = 0; i < loadStep2; i++) {
						barSet.draw(GameCanvas.currentGraphics, 5, 0, barSegmentWidth * i, 66, 0);
					}
					barSet.draw(GameCanvas.currentGraphics, 4, 0, loadStep2 * barSegmentWidth, 66, 0);
					loadStep2++;
				} else {
					loadBarState = 2;
				}
				break;
			case 2:
				if (!loadingSprite.isRunning()) {
					for (int i = 0; i < loadSteps; i++) {
						barSet.draw(GameCanvas.currentGraphics, 5, 0, barSegmentWidth * i, 66, 0);
					}
					barSet.draw(GameCanvas.currentGraphics, 4, 0, loadSteps * barSegmentWidth, 66, 0);
					loadingSprite.update(GameCanvas.frameTimeMs);
					loadingSprite.step();
					levelName2 = GameCanvas.getStringAt(312);
					uiSprites[6].drawText(GameCanvas.currentGraphics, levelName2,
							iconSet.getFrameWidth(iconSet.getFrameIndex(46, 0)) * 3 / 2 + loadingSprite.screenX,
							loadingSprite.screenY + iconSet.getFrameOffset(46, 0) + barSet.getFrameHeight(barSet.getFrameIndex(5, 0)) / 2, 6);
					break;
				}
				loadStep2 = 0;
				loadBarState = -1;
				break;
			default:
				break;
		}
	}

	private static void drawUnits() {
		if (unitsVisible) {
			for (int i = 0; i < maxLives; i++) {
				// Only indices from gameTime up to maxLives - 1 are drawn. For example, maxLives 3
				// and gameTime 1 draw sprites 1 and 2.
				if (gameTime <= i) {
					sprites[i].update(GameCanvas.frameTimeMs);
					sprites[i].setPosition((spawnX + pitchOffsets[i]), spawnY);
					sprites[i].step();
				}
			}
		}
	}

	private static void drawStatusText() {
		// The text shows for frameTick 0 to 31. Any failing condition, including reaching 32,
		// resets frameTick to 0.
		if (!dialogOpen2 && (auxTarget == null || (auxTarget != null && !auxTarget.isInstant()))
				&& cameraMode != 8
				&& frameTick < 32) {
			uiSprites[5].drawTextBlock(GameCanvas.screenGraphics, GameCanvas.getStringAt(236),
					uiSprites[5].layoutText(GameCanvas.getStringAt(236), 200), 120, 25, 0, 4, 17);
			digitFonts[8].draw(GameCanvas.screenGraphics, 86, 0,
					90 + 10 + measureText(GameCanvas.getStringAt(233)), 255, 0);
			uiSprites[5].setFont(0);
			uiSprites[5].drawText(GameCanvas.screenGraphics, GameCanvas.getStringAt(233), 90, 255, 20);
			uiSprites[5].drawTextBlock(GameCanvas.screenGraphics, GameCanvas.getStringAt(235),
					uiSprites[5].layoutText(GameCanvas.getStringAt(235), 150), 120, 275, 0, 4, 17);
		} else {
			frameTick = 0;
		}
	}

	private static void stopAnimation() {
		Sprite.stopAll(0);
	}

	private static void clearText() {
		pendingText = null;
	}

	private static void clearCounters() {
		for (int i = 0; i < counters.length; i++) {
			counters[i] = 0;
		}
	}

	private static void drawMessage() {
		if (dialogIndex != -1 && dialogEnd != -1 && dialogDelay != -1
				&& activeDialog != null) {
			GameCanvas.currentGraphics.setColor(0);
			GameCanvas.currentGraphics.fillRect(0, 0, 240, 320);
			uiSprites[5].setFont(2);
			String text;
			// When flipped, dialogIndex is a string table id; otherwise it indexes dialogLines.
			if (isFlipped) {
				text = GameCanvas.getStringAt(dialogIndex);
			} else {
				text = dialogLines[dialogIndex];
			}
			short[] rowsTxt = uiSprites[5].layoutText(text, 220);
			uiSprites[5].drawTextBlock(GameCanvas.currentGraphics, text, rowsTxt, 120, 160, 0, 100, 3);
			if (dialogDelay == 0) {
				if (isBlinking()) {
					StageController.drawLabelById(38, 0, 1, 0, 0);
				}
				activeDialog.blocked = true;
				// At the last line, all three dialog fields return to -1 and the dialog is
				// unblocked, which stops this method from drawing.
				if (hasFlagA(16416)) {
					if (dialogIndex < dialogEnd) {
						dialogIndex++;
					} else {
						dialogDelay = -1;
						dialogEnd = -1;
						dialogIndex = -1;
						activeDialog.blocked = false;
					}
				}
			} else {
				// A positive delay counts down one per frame and then, at zero, waits for input
				// like a zero delay. Values below -1 advance one line per frame.
				if (dialogDelay-- > 0) {
					activeDialog.blocked = true;
				} else {
					if (dialogDelay < 0) {
						if (dialogIndex < dialogEnd) {
							dialogIndex++;
						} else {
							dialogDelay = -1;
							dialogEnd = -1;
							dialogIndex = -1;
							activeDialog.blocked = false;
						}
					}
				}
			}
		}
	}

	private static void resetFlags() {
		GameCanvas.clearFlag(0);
		GameCanvas.dirtyMask = 0;
		canSave = false;
	}

    private static AnimSet createEntity(int x, int y, boolean flag, boolean flag2) {
        return buildSprite(x, y, 0, 0);
    }

}
