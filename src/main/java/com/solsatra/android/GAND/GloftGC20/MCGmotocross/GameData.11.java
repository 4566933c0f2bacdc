package com.solsatra.android.GAND.GloftGC20.MCGmotocross;
import app.obrora.CanvasPainter;
import app.obrora.GameCanvas;
import java.io.InputStream;

public final class GameData extends GameCanvas implements Constants, Runnable {
	private static int frameState;
	private static String resourceName;
	private static long elapsedTimeMs;
	private static long lastTime;
	public static Sprite[] sprites;
	private static Sprite[] fonts;
	static GameObject camera;
	static int currentMenu;
	private static short frameCounter;
	private static byte[] mapRows;
	private static byte[] spriteData;
	static int gameState;
	public static int[] bonusLimit;
	static int pickupCount;
	static int crankCount;
	public static int menuIndex;
	public static int menuTop;
	public static int menuCount;
	private static byte[] cellOwner;
	public static int cacheStamp;
	public static boolean bonusUnlocked;
	private static int bonusPoints;
	private static int coinCount;
	private static int keyCount;
	private static int gemCount;
	private static int score;
	private static int currenttimescore;
	public static boolean dialogOpen;
	private static int levelProgress;
	private static int cameraY2;
	static long frameTicks;
	private static int comboLevel;
	private static int savedScoreBase;
	private static int pageIndex;
	private static int savedScoreBonus;
	private static int savedLifeCount;
	private static int savedCoinCount;
	private static int playerWinCount;
	private static int savedKeyCount;
	private static int savedGemCount;
	private static int totalScore;
	private static int difficulty;
	private static int gameDifficulty;
	private static int cameraX;
	private static int[] fileOffsets;
	private static String pendingText;
	private static boolean restarting;
	private static int newUnlockCount;
	private static int medalCount;
	private static int[] viewRect;
	private static int scrollStep;
	private static int itemCount2;
	private static int infoLabelId;
	private static int score2;
	private static int pathIndex;
	private static int[][] levelTable;
	private static int failCount;
	private static int bsyy;
	private static int fileChunkSize;
	private static int bsxx;
	private static int gameFlowState;
	private static int infoValueId;
	private static int currentPlayer;
	private static int initialPlayer;
	private static String banner;
	private static InputStream resource;
	private static long elapsedMs2;
	private static long levelTimeLimit;
	private static long bestTime;
	public static CanvasPainter graphics = null;
	static final int angle90 = scaleAngle(90);
	private static int angle180 = scaleAngle(180);
	private static int angle360 = scaleAngle(360);
	static final boolean configFlag;
	private static int[][] cellFlags2;
	static int screenId;
	private static int[][] screenFlags;
	private static int distanceUnit;
	static int currentGroup;
	static int[] levelParams;
	private static int flashTimer;
	public static boolean forceRedraw;
	private static int cameraBase;
	private static byte[] itemState;
	private static int unlockMessageId;
	private static int gameDistance;
	private static GameObject[] objects;
	private static byte[] queuedRewards;
	private static int bonusCount;
	private static String[] itemNames;
	private static short[][][] screenLayouts;
	private static int[] commandArgs;
	private static short[] sortKeys;

	private static void showDialog(final int n) {
		final String substring = expandTokens(getString(79));
		final String substring2 = expandTokens(getString(80));
		GameData.dialogOpen = false;
		final Sprite sprite = GameData.sprites[63];
		// The dialog frame is measured once, anchored at (120, 160). Entries 0 and 1 then hold the
		// frame's centre offset from that anchor, and entries 2 and 3 hold its width and height.
		if (GameData.viewRect == null) {
			GameData.viewRect = new int[4];
			sprite.measure(GameData.viewRect, 0, 0, 120, 160);
			final int n2 = GameData.viewRect[2] - GameData.viewRect[0];
			final int n3 = GameData.viewRect[3] - GameData.viewRect[1];
			GameData.viewRect[0] = (GameData.viewRect[2] + GameData.viewRect[0] - 240) / 2;
			GameData.viewRect[1] = (GameData.viewRect[3] + GameData.viewRect[1] - 320) / 2;
			GameData.viewRect[2] = n2;
			GameData.viewRect[3] = n3;
		}
		final Sprite sprite2 = GameData.fonts[1];
		int n4;
		if (substring != null && substring.length() > 0) {
			sprite2.setText(substring, null);
			n4 = Sprite.getSpacing() + (sprite2.getAdvance() << 1) + sprite2.getTrailing();
		} else {
			n4 = 0;
		}
		int n5;
		if (substring2 != null && substring2.length() > 0) {
			sprite2.setText(substring2, null);
			n5 = Sprite.getSpacing() + (sprite2.getAdvance() << 1) + sprite2.getTrailing();
		} else {
			n5 = 0;
		}
		final int n6 = n4 + n5;
		final int n7 = GameData.viewRect[2] + n6;
		int n8;
		// A non-negative spreadOffset scales the line height by spreadOffset/256. For example, 20
		// * 128 >> 8 gives 10.
		if (sprite2.spreadOffset >= 0) {
			n8 = sprite2.boundsInitCount * sprite2.spreadOffset >> 8;
		} else {
			n8 = sprite2.boundsInitCount;
		}
		// The two labels and the frame are centred as one row on x = 120, half of the 240-pixel
		// width.
		int x = 120 - n7 / 2;
		final int y = n + (1 + n8) / 2;
		if (substring != null && substring.length() > 0) {
			drawStringInLayer(1, substring, x, y, 36);
			x += n4;
		}
		sprite.paint(GameData.graphics, 0, 0, x + GameData.viewRect[2] / 2 - GameData.viewRect[0], y - (1 + GameData.viewRect[3]) / 2 - GameData.viewRect[1], 0);
		final int x2 = x + (GameData.viewRect[2] + (sprite2.getAdvance() << 1) + sprite2.getTrailing());
		if (substring2 != null && substring2.length() > 0) {
			drawStringInLayer(1, substring2, x2, y, 36);
		}
	}

	// Formats the number with comma thousands separators (only from 1000 upwards).
	static String formatThousands(final int n) {
		if (n < 1000) {
			return new StringBuffer().append(n).toString();
		}
		String s = "";
		int n2;
		// Worked example: 1234567 gives groups 567, 234 and 1, built as "567", ",567", "234,567"
		// and then "1,234,567". Inner groups are padded to three digits, so 1005000 becomes
		// "1,005,000". The top group is written without padding. Any negative value is caught by
		// the n < 1000 test above, so it comes back with no separators.
		if (n % 1000 < 0) {
			n2 = -(n % 1000);
		} else {
			n2 = n % 1000;
		}
		int i = n / 1000;
		while (n2 != 0 || i != 0) {
			if (n2 < 10) {
				s = new StringBuffer().append("00").append((n2 < 0) ? (-n2) : n2).append(s).toString();
			} else if (n2 < 100) {
				s = new StringBuffer().append("0").append((n2 < 0) ? (-n2) : n2).append(s).toString();
			} else {
				s = new StringBuffer().append("").append((n2 < 0) ? (-n2) : n2).append(s).toString();
			}
			n2 = i % 1000;
			i /= 1000;
			if (i != 0) {
				s = new StringBuffer().append(",").append(s).toString();
			} else {
				if (n2 != 0) {
					s = new StringBuffer().append(n2).append(",").append(s).toString();
					n2 = 0;
				}
			}
		}
		return s;
	}

	private static void fillRectAt(final int n, final int n2, final int n3, final int n4) {
		drawRect(GameData.graphics, n, n2, n3, n4);
	}

	static final int getGraphicsWidth(final CanvasPainter canvasPainter) {
		return canvasPainter.getClipWidth();
	}

	private static void setLevelActive(final boolean bonusUnlocked) {
		GameData.bonusUnlocked = bonusUnlocked;
		if (bonusUnlocked) {
			// With difficulty 0, medal ranking, unlocks and saving are skipped entirely.
			if (GameData.difficulty == 0) {
				setBestScore(0);
				startLevel(29);
				return;
			}
			medalCount = 0;
			switch (gameDifficulty) {
			case 1:
			// Modes 1 and 2 rank by elapsed time, where bonusLimit holds seconds and 1000L keeps
			// the product in long. Mode 3 ranks by score. Any other mode leaves medalCount at 0.
			case 2:
				if (elapsedMs2 <= bonusLimit[1] * 1000L) {
					medalCount = 3;
				} else if (elapsedMs2 <= bonusLimit[2] * 1000L) {
					medalCount = 2;
				} else if (elapsedMs2 <= bonusLimit[3] * 1000L) {
					medalCount = 1;
				}
				break;
			case 3:
				if (score >= bonusLimit[1]) {
					medalCount = 3;
				} else if (score >= bonusLimit[2]) {
					medalCount = 2;
				} else if (score >= bonusLimit[3]) {
					medalCount = 1;
				}
				break;
			default:
				break;
			}
			// A pending bonusCount overrides the computed medals. It is reset to -1 so that the
			// override is applied once only.
			if (GameData.bonusCount != -1) {
				medalCount = GameData.bonusCount;
			}
			GameData.bonusCount = -1;
			final int score2 = GameData.score2;
			GameData.newUnlockCount = 0;
			setBestScore(medalCount);
			unlockMessageId = -1;
			gameDistance = -1;
			// score2 is captured before setBestScore, so comparing old and new values finds the
			// levelTable entries whose column-7 threshold was crossed just now. The table is
			// walked as 5 groups of 5 entries.
			if (score2 < GameData.score2) {
				final short[][] array = GameData.screenLayouts[9];
				int byte1 = 5;
				int n = 0;
				for (int i = 0; i < 5; ++i) {
					int n3 = 0;
					int n4 = 0;
					while (n3 < 5) {
						final int[] array2 = GameData.levelTable[n];
						final int n5 = array2[7];
						if (n5 <= score2) {
							n4 = 1;
						} else if (n5 > score2 && n5 <= GameData.score2) {
							if (n4 == 0) {
								n4 = 2;
							}
							switch (array2[0]) {
							case 1: {
								array[byte1 + 7 - 5][7] = 25;
								break;
							}
							case 2: {
								array[byte1 + 7 - 5][7] = 21;
								break;
							}
							case 3: {
								array[byte1 + 7 - 5][7] = 23;
								break;
							}
							default:
								break;
							}
							array[byte1 + 9 - 5][8] = (short)(n / 5 + 1037);
							array[byte1 + 11 - 5][8] = (short)(n + 82);
							array[byte1 + 10 - 5][8] = (short)(array2[0] + 1042);
							++GameData.newUnlockCount;
							// Each newly reached entry fills three rows of screenLayouts[9]
							// (byte1+2, byte1+4 and byte1+5), then the write position moves on by
							// 7 rows for the next entry.
							byte1 += 7;
						}
						++n3;
						++n;
					}
					// n4 ends as 2 only if this group had at least one entry reached now and no
					// entry reached before. Any entry already reached, earlier or later in the
					// group, resets it to 1.
					if (n4 == 2) {
						gameDistance = i;
						unlockMessageId = i + 2101 - 1;
					}
				}
			}
			distanceUnit = 0;
			if (GameData.playerWinCount == 0) {
				queueUnlock(0);
			}
			int n8 = GameData.currentGroup * 5 + 0;
			int n9 = 0;
			for (int j = 0; j < 5; ++j, ++n8) {
				if (GameData.queuedRewards[n8] > 0) {
					n9 += GameData.queuedRewards[n8];
				}
			}
			// 15 is the sum of the positive queuedRewards over the five entries of the current
			// group. For example, five entries of 3 each make 15.
			if (n9 == 15) {
				boolean b = queueUnlock(GameData.currentGroup + 4);
				if (b) {
					for (int k = 4; k <= 8; ++k) {
						if (!isQueued(k)) {
							b = false;
							break;
						}
					}
				}
				// The 2130 message shows only when queueUnlock succeeded and every slot from 4 to
				// 8 is queued.
				if (b) {
					unlockMessageId = 2130;
				}
			}
			saveState(false);
		}
		startLevel(29);
	}

	private static void drawLineAt(final int n, final int n2, final int n3, final int n4) {
		drawRegion(GameData.graphics, n, n2, n3, n4);
	}

	static final int getGraphicsHeight(final CanvasPainter canvasPainter) {
		return canvasPainter.getClipHeight();
	}

	// Opens a resource chunk; the first chunk starts with the table of file offsets.
	private static InputStream loadStream(final String s, final int bsyy) {
		GameData.cellOwner = null;
		GameData.bsxx = 0;
		if (GameData.resource != null) {
			// The open stream is reused only for the same name and the same chunk number. Another
			// chunk of the same name is closed first, and a different name releases everything
			// held.
			if (s != null && s.compareTo(GameData.resourceName) == 0) {
				if (GameData.bsyy == bsyy) {
					return GameData.resource;
				}
				closeResourceStream();
			} else {
				releaseResources();
			}
		}
		if (GameData.resource == null) {
			try {
				// Chunks after the first are opened as "<name>.<n>", for example "data.2".
				final String s2 = (bsyy > 0) ? new StringBuffer().append(s).append(".").append(bsyy).toString() : s;
				final InputStream resourceAsStream = openResource(s2);
				GameData.bsyy = bsyy;
				resourceAsStream.markSupported();
				if (bsyy == 0) {
					GameData.resourceName = s2;
					GameData.fileChunkSize = resourceAsStream.available();
					// The chunk-0 header is a 16-bit little-endian count followed by that many
					// 32-bit little-endian offsets. Offset 0 becomes the current read position.
					// Later chunks start at position 0.
					final int n = (resourceAsStream.read() & 0xFF) + ((resourceAsStream.read() & 0xFF) << 8);
					resourceAsStream.available();
					GameData.fileOffsets = new int[n];
					for (int i = 0; i < n; ++i) {
						final int n2 = (resourceAsStream.read() & 0xFF) + ((resourceAsStream.read() & 0xFF) << 8) + ((resourceAsStream.read() & 0xFF) << 16) + ((resourceAsStream.read() & 0xFF) << 24);
						GameData.fileOffsets[i] = n2;
					}
					GameData.gameFlowState = GameData.fileOffsets[0];
				} else {
					GameData.gameFlowState = 0;
				}
				GameData.resource = resourceAsStream;
			} catch (Throwable e) {
			}
		}
		return GameData.resource;
	}

	static final void setGridCell(final int n, final int n2, final int n3) {
		GameData.cellFlags2[n][n2] = n3;
	}

	private static int setWidgetText(final int n, final String text) {
		GameData.fonts[n].setText(text, null);
		return Sprite.getSpacing();
	}

	private static void setActivePlayer(final int infoLabelId, final int infoValueId, final int n) {
		GameData.currentPlayer = GameData.initialPlayer = GameUtil.indexOf(GameData.sortKeys, n);
		GameData.infoLabelId = infoLabelId;
		GameData.infoValueId = infoValueId;
		final int[] array = GameData.screenFlags[GameData.screenId];
		array[1] |= 0x8;
	}

	// Reads a file's bytes, continuing into the next resource chunk when one runs out.
	private static byte[] readFileBytes(final String s, final int n) {
		byte[] array2 = null;
		selectFile(s);
		try {
			int readChunkLength = readChunkLength(n);
			InputStream inputStream = GameData.resource;
			int available = inputStream.available();
			int n4 = 0;
			array2 = new byte[readChunkLength];
			while (readChunkLength > 0) {
				// Each read is capped at what the current chunk reports as available. When the
				// file is not finished, reading continues in the next numbered chunk.
				// gameFlowState advances by the same count to track the position.
				final int n3 = readInto(inputStream, array2, n4, Math.min(readChunkLength, available));
				n4 += n3;
				GameData.gameFlowState += n3;
				readChunkLength -= n3;
				if (readChunkLength == 0 || n3 == -1) {
					break;
				}
				inputStream = loadStream(s, GameData.bsyy + 1);
				available = inputStream.available();
			}
		} catch (Throwable e) {
		}
		return array2;
	}

	private static short readLevelShortA() {
		// Each page uses an adjacent pair of keys: 1084 + 2*pageIndex here, and the next key in
		// readLevelShortB.
		return remapKey((pageIndex << 1) + 1057 + 27);
	}

	private static short readLevelShortB() {
		return remapKey((pageIndex << 1) + 1058 + 27);
	}

	public static void writeIntBigEndian(final int n, final int n2) {
		// Records are 10 bytes long and the int sits at offset 3, high byte first. For example, n
		// = 2 writes bytes 23 to 26.
		final int n3 = n * 10 + 3;
		GameData.mapRows[n3 + 3] = (byte)n2;
		GameData.mapRows[n3 + 2] = (byte)(n2 >> 8);
		GameData.mapRows[n3 + 1] = (byte)(n2 >> 16);
		GameData.mapRows[n3] = (byte)(n2 >> 24);
	}

	static final boolean isNotNull(final CanvasPainter canvasPainter) {
		return canvasPainter != null;
	}

	public static void unlockItem(final int n, final int n2) {
		// pathIndex is a bitmask. The first unlock of item n sets its bit, and flushInput(10) is
		// called once every bit below levelSelectData.length / 2 is set. The bonus points and the
		// message are added on every call, even repeats.
		if ((GameData.pathIndex & 1 << n) == 0x0) {
			GameData.pathIndex |= 1 << n;
			int n3 = 1;
			for (int i = 0; i < GameObject.levelSelectData.length / 2; ++i) {
				if ((GameData.pathIndex & 1 << i) == 0x0) {
					n3 = 0;
				}
			}
			if (n3 != 0) {
				flushInput(10);
			}
			saveState(true);
		}
		GameData.bonusPoints += n2;
		GameObject.pendingFlag = true;
		appendText(getString(n + 2001 + 77), (byte)1, n2, 1);
	}

	private static void resetGame(final boolean restarting) {
		GameObject.levelFinished = false;
		GameData.bonusUnlocked = false;
		GameData.restarting = restarting;
		for (int i = 0; i < GameData.itemCount2; ++i) {
			GameData.itemNames[i] = null;
		}
		GameData.itemCount2 = 0;
		GameData.banner = null;
		// restarting = true zeroes the whole run. Otherwise the counters are restored from the
		// saved* snapshot and the win count goes up.
		if (GameData.restarting) {
			GameData.forceRedraw = false;
			GameData.gameDifficulty = GameData.difficulty;
			GameData.levelProgress = 0;
			GameData.pendingText = null;
			GameData.elapsedMs2 = 0L;
			GameData.playerWinCount = 0;
			GameObject.frameDelta = -1;
			GameData.savedScoreBase = 0;
			GameData.pickupCount = 0;
			GameData.savedScoreBonus = 0;
			GameData.crankCount = 0;
			GameData.savedLifeCount = 0;
			GameData.bonusPoints = 0;
			GameData.totalScore = 0;
			GameData.score = 0;
			GameData.currenttimescore = 0;
			GameData.savedCoinCount = 0;
			GameData.coinCount = 0;
			GameData.savedKeyCount = 0;
			GameData.keyCount = 0;
			GameData.savedGemCount = 0;
			GameData.gemCount = 0;
			GameData.lastTime = 0L;
			GameData.elapsedTimeMs = 0L;
		} else {
			++GameData.playerWinCount;
			// After more than 100 retries the state is no longer saved; flushInput(1) is called
			// instead.
			if (++GameData.failCount > 100) {
				flushInput(1);
			} else {
				saveState(true);
			}
			GameData.pickupCount = GameData.savedScoreBase;
			GameData.crankCount = GameData.savedScoreBonus;
			GameData.bonusPoints = GameData.savedLifeCount;
			GameData.currenttimescore = (GameData.score = GameData.totalScore);
			GameData.coinCount = GameData.savedCoinCount;
			GameData.keyCount = GameData.savedKeyCount;
			GameData.gemCount = GameData.savedGemCount;
			GameData.elapsedTimeMs = GameData.lastTime;
		}
		GameData.frameTicks = 0L;
		GameData.comboLevel = 0;
		GameData.flashTimer = 0;
		if (GameData.gameDifficulty == 2) {
			// In mode 2, bestTime holds the time left: limit minus elapsed.
			GameData.bestTime = GameData.levelTimeLimit - GameData.elapsedMs2;
		}
		GameData.itemState = new byte[8];
		if (!GameData.restarting) {
			GameObject f6;
			for (GameObject a = GameObject.layerHeads[1]; a != null; a = f6) {
				f6 = a.nextObject;
				// Type 207 objects keep their state across a retry. Types 203 and 204 that were
				// hit at a checkpoint other than the current one get flag 16.
				if (a.type != 207) {
					a.flags = 0;
					a.init(a.type, a.params);
				}
				if ((a.type == 203 || a.type == 204) && a.lastHitTime >= 0 && a.lastHitTime != GameObject.frameDelta) {
					a.setFlag(16);
				}
			}
			// With no checkpoint recorded, the retry starts from the bikeTypeId object.
			if (GameObject.frameDelta == -1) {
				GameObject.frameDelta = GameObject.bikeTypeId;
			}
			final GameObject entity = GameObject.findById(GameObject.frameDelta);
			if (entity != null) {
				GameData.camera.setPosition(entity.posX, entity.posY + 64);
			}
			GameObject.tickLayer9();
			GameObject.clearLayer(2);
		} else {
			GameObject.clearAllLayers();
			loadSprites(GameData.spriteData);
			GameObject.tickLayer0();
		}
		GameData.camera.getBounds();
		resetBlockStates();
		resetIndices();
		GameData.frameCounter = -1;
		GameData.cameraX = GameData.cameraY2 = GameData.cameraBase;
		// Column 15 of the level row chooses between following the camera object and a fixed start
		// taken from columns 16 and 17.
		if (GameData.levelTable[GameData.cacheStamp][15] == 0) {
			setCameraPosition(GameData.camera.posX, GameData.camera.posY);
			GameObject.computeCameraCenter();
			updateCamera();
			GameData.commandArgs[3] = 1;
		} else {
			moveCamera(GameData.levelTable[GameData.cacheStamp][16], GameData.levelTable[GameData.cacheStamp][17]);
			GameObject.computeCameraCenter();
			updateCamera();
			GameData.commandArgs[3] = 1;
		}
		GameObject.computeCameraCenter();
		updateCamera();
		GameObject.updateLayers();
		GameObject.selectedLevel = -1;
		GameObject.overlayFrame = 0;
		clearSlotStates();
		GameObject.dirty = false;
	}

	private static void setCameraPosition(final int n, final int n2) {
		// This places the given point 120 pixels from the left edge and 190 pixels from the top of
		// the view.
		setPosition(n - 120, n2 - 190, -1);
	}
}
