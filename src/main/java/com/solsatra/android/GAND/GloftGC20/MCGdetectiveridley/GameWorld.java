package com.solsatra.android.GAND.GloftGC20.MCGdetectiveridley;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.classic.control.GameCanvas;
import app.classic.midlet.Display2;
import app.paging.Archive;

import com.solsatra.android.wrapper.AppContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class GameWorld extends GameCanvas implements FrameListener, Runnable {
	static int gameFrame;
	private static BitmapWrapper bufferImage;
	private static byte[][] packData;
	public static int levelNumber;
	public static int missionIndex;
	public static TileMapRenderer mainLayer;
	public static SpriteSheet[] sprites;
	public static TileMapRenderer menuPanel;
	public static TileMapRenderer pausePanel;
	public static TileMapRenderer popup;
	public static int nextState;
	public static TileMapRenderer optionsPanel;
	public static TileMapRenderer backLayer;
	public static TileMapRenderer ammoPanel;
	public static TileMapRenderer healthPanel;
	public static TileMapRenderer dialogPanel;
	public static TileMapRenderer hintPanel;
	public static TileMapRenderer creditsPanel;
	public static TileMapRenderer bottomLayer;
	public static TileMapRenderer sideLayer;
	public static TileMapRenderer topLayer;
	public static TileMapRenderer overlayLayer;
	public static GameActor[] entities;
	public static TileMapRenderer cursorLayer;
	public static GameActor focusActor;
	public static GameActor cameraEntity;
	public static GameActor targetEntity;
	private static int[][] scriptOffsets;
	public static int difficulty;
	public static int previousState;
	public static int tickCount;
	public static int viewMode;
	public static int menuTop;
	public static int itemCount;
	public static int visibleRows;
	public static int menuLeft;
	public static boolean needsRepaint;
	private static short dataEnd;
	public static int menuSelection;
	public static short[] textOffsets;
	public static int pendingLevel;
	public static int currentState;
	static byte[] stringData;
	static byte[] saveData;
	public static short[] animSeqA;
	public static short[] animSeqB;
	public static byte[] entryStates;
	public static short[] activeSeq;
	static byte[] eventFlags;
	private static short[] dataOffsets;
	static byte[] tileData;
	private static byte[] levelBytes;
	public static boolean stateChanged;
	public static int currentMap;
	public static int cursor;
	public static int cursorRow;
	public static int menuHeight;
	public static int menuWidth;
	private static short entryTotal;
	static int[] shownItems;
	public static int[] actionIds;
	public static int cursorIndex;
	public static int dialogX;
	public static int dialogY;
	public static int dialogWidth;
	public static int dialogHeight;
	public static int dialogLine;
	public static int dialogPage;
	static int[] levelFlags;
	public static int progressValue;
	static int soundId;
	private static byte[] compressedData;
	static short[] textWidths;
	public static int[] itemIds;
	public static int menuId;
	public static int menuDepth;
	public static int subMenu;
	public static boolean menuVisible;
	public static int cameraX;
	public static int cameraY;
	public static int enemyCount;
	public static int playerIndex;
	public static int hudState;
	public static int mapWidth;
	public static int mapHeight;
	public static boolean paused;
	static int pauseTimer;
	public static boolean gameOver;
	public static boolean flashFlag;
	public static boolean levelComplete;
	public static int scoreValue;
	public static int bonusTimer;
	public static int hudAlpha;
	public static int comboCount;
	public static int ammoCount;
	static int fadeStep;
	public static String statusText;
	public static boolean hasPackA;
	public static boolean hasPackB;
	static boolean skipIntro;
	private static int[] fadeColors;
	private static int[] flashColors;
	private static int[] textColors;
	private static int[] shadowColors;
	public static boolean vibrationEnabled;
	public static boolean hintsEnabled;
	public static String versionText;
	public static boolean isBoss;
	public static int scrollX;
	public static int scrollY;
	public static int targetX;
	public static int targetY;
	public static int language;
	public static int dispLanguage;
	public static boolean dataReady;
	public static int alphaLevel;
	static int shakeX;
	static int shakeY;
	static int shakeTimer;
	static int shakePower;
	static int shakeMode;
	private static String currentResource;
	public static boolean popupOpen;
	public static boolean hasOverlay;
	public static boolean introShown;
	static boolean inputBlocked;
	static byte[] countTable;
	static boolean keyReleased;
	public static boolean soundOn;
	public static boolean musicOn;
	public static boolean vibrateOn;
	public static boolean hasSave;
	public static boolean centerDialogVisible;
	public static boolean inPurchase;
	public static boolean wasHit;
	private static int resourceMode;
	private static int loadStep;
	private static int loadTotal;
	private static int loadIndex;
	private static int loadTarget;
	public static byte[][][] cinematicData;
	private static int softKeyLeft;
	private static int softKeyRight;
	static int lastKey;
	private static int keyState;
	private static int keyPressed;
	private static int keyRepeat;
	static boolean touchActive;
	public static boolean isDying;
	public static boolean isSpawning;
	public static boolean isLanded;
	public static boolean exitPending;
	public static boolean loadFailed;
	public static boolean allowSkip;
	static boolean hasCheckpoint;
	static boolean dragLocked;
	private static boolean frozenInput;
	public static boolean isSliding;
	private static boolean firstFrame;
	static ClassicControls displayHost;
	private static Display2 midletInfo;
	private static Hashtable itemCounts;
	private static Hashtable keyMapB;
	static Random rng;
	private static InputStream currentStream;
	private static long frameStart;
	private static long lastTime;
	private static byte[][] resourceBlocks;
	private static String[][] strings;
	private static Archive fontSet;
	public static int actorX;
	public static int actorY;
	public static int actorZ;
	public static CanvasPainter graphics = null;
	private static CanvasPainter affineBuffer = null;
	static int screenWidth = 240;
	static int screenHeight = 320;
	private static int headerHeight = 66;
	private static int pendingSound = -1;
	static int fontHeight = 24;
	private static int bufferSize = 256;
	private static int bytesRead = 0;
	private static String encoding = "UTF-8";
	private static String localeEN = "EN";
	private static String localeDE = "DE";
	private static String localeFR = "FR";
	private static String localeIT = "IT";
	private static String localeES = "ES";
	private static String localeBR = "BR";
	private static String localePT = "PT";
	private static String localeJP = "JP";
	private static String localeCN = "CN";
	private static String localeKR = "KR";
	private static String localeRU = "RU";
	private static String localeTR = "TR";
	private static String localePL = "PL";
	private static String localeCZ = "CZ";
	private static String localeNL = "NL";
	static final boolean isRetail;
	private static int packIndex;
	private static int[][] colorTable;
	private static int packCount;
	public static int musicId;
	public static int musicLoops;
	public static boolean musicPlaying;
	private static int[] mainMenu;
	private static String[] levelPaths;
	private static int[] startMenu;
	private static int[] startMenuB;
	public static final int[] historyW;
	private static int[] ingameMenu;
	private static int[] confirmMenu;
	private static int[] settingsMenu;
	private static int[] bindingTexts;
	private static int[] bindingKeys;
	public static int[] counters;
	public static int[] itemSlots;
	private static int scrollPos2;
	public static int[] entityData;
	private static int headerSize;
	private static int bodySize;
	static int paletteSize;
	private static int savedLevel;
	private static int savedCheckpoint;
	private static int savedScore;
	private static int savedTime;
	static int nextFlag;
	static boolean confirmFlag;
	static boolean doorOpen;
	static boolean jumpPressed;
	static boolean soundEnabled;
	static boolean hasUnlocks;
	static boolean isDialogVisible;
	static int dragTimer;
	static int dragStartX;
	static int dragStartY;
	static boolean dragging;
	public static long playTime;
	static byte[][] animCodeTable;
	static byte[] chapterOfLevel;
	public static boolean tutorialShown;
	public static boolean mapShown;
	public static boolean notebookShown;
	public static boolean cluesShown;
	public static boolean suspectsShown;
	public static boolean inventoryShown;
	public static boolean hintShown;
	public static boolean evidenceShown;
	public static boolean dialogShown;
	public static boolean puzzleShown;
	public static boolean chaseShown;
	public static boolean searchShown;
	public static boolean zoomShown;
	public static boolean combineShown;
	public static boolean talkShown;
	public static boolean walkShown;
	public static boolean exitShown;
	public static boolean firstPlay;
	private static Vector eventQueue;
	static SceneScript activeScene;
	public static boolean hasPendingEvent;
	static int touchX;
	static int touchY;
	static int touchStartX;
	static int touchStartY;
	private static int touchTimer;
	public static boolean autoPlay;
	static boolean touchPressed;
	static boolean touchEnabled;
	static int dragOffset;
	static int dragX;
	static int dragY;
	static boolean swipeLeft;
	static boolean swipeRight;
	static int centerX;
	static int centerY;
	static long lastEventTime;
	static int[] touchZones;
	static int zoneCount;
	static int zoneIndex;
	static int zoneHover;
	static int zonePressed;
	public static int pressedKey;
	public static long lastInputTime;
	public static boolean inputLocked;
	private long startTime;

	static {
		isRetail = true;
		packIndex = 0;
		colorTable = null;
		packCount = 0;
		musicId = -1;
		musicLoops = -1;
		musicPlaying = false;
		mainMenu = new int[] { 35, 38, 37, 30, 1, 31, 32, 0, 33, 36, 39, 141 };
		levelPaths = new String[] { "/8", "/9", "/10", "/11", "/12", "/13", "/14" };
		startMenu = new int[] { 40, 6, 140, 0, 2, 41, 0, 42 };
		// Same as startMenu without the final entry 42.
		startMenuB = new int[] { 40, 6, 140, 0, 2, 41, 0 };
		historyW = new int[] { 22, 21, 20, 24 };
		ingameMenu = new int[] { 95, 64, 70, 78, 97, 122, 83 };
		confirmMenu = new int[] { 96, 78, 61, 83 };
		(new int[1])[0] = 29;
		int[] spareIds = { 6, 7 };
		settingsMenu = new int[] { 29, 9, 79, 86, 81 };
		bindingTexts = new int[] { 13, 15, 14, 17, 16, 18, 19, 21, 22, 20 };
		bindingKeys = new int[] { 0, 1, 2, 3, 4, 5, 6, 10, 12, 11 };
		int[] spareCodes = { 66, 67 };
		counters = new int[9];
		itemSlots = new int[20];
		scrollPos2 = 0;
		// Five ints per entry (see registerEntity), so room for 350 recorded entities.
		entityData = new int[1750];
		// Byte length of the saved state block. Route entries count one byte each and every int
		// four bytes, so entityData alone adds 1750 * 4 = 7000 bytes. loadSaveData uses this
		// length to jump past the block when it does not restore state.
		headerSize = GameData.activeRoute.length + 8 + (GameData.vars.length << 2) + (GameActor.histX.length << 2)
				+ (GameActor.histY.length << 2) + (GameActor.histDir.length << 2) + 4 + 4 + 4 + (entityData.length << 2);
		// Four bytes per flag value plus one more int. An auto-save read skips this block as well.
		bodySize = (GameData.flagValues.length << 2) + 4;
		paletteSize = 0;
		savedLevel = 0;
		savedCheckpoint = 0;
		savedScore = 0;
		savedTime = 0;
		nextFlag = 0;
		confirmFlag = false;
		doorOpen = false;
		jumpPressed = false;
		soundEnabled = true;
		hasUnlocks = false;
		isDialogVisible = false;
		dragTimer = 0;
		dragStartX = 0;
		dragStartY = 0;
		dragging = false;
		playTime = 0L;
		animCodeTable = new byte[][] { { 67, 31, 5, 6, 8, 9, 10, 11, 45, 47, 48, 49, 44 },
				{ 107, 50, 34, 51, 52, 53, 54, 12, 13, 14, 15, 8, 45 },
				{ 107, 50, 34, 51, 52, 53, 54, 108, 12, 13, 14, 15, 8, 16, 5, 45 },
				{ 65, 35, 55, 56, 57, 34, 5, 7, 18, 19, 20, 21, 22, 44 },
				{ 38, 36, 59, 60, 61, 62, 63, 64, 113, 5, 24, 23, 49 },
				{ 38, 36, 59, 60, 61, 62, 63, 64, 112, 111, 24, 23, 26, 11, 25, 6, 49 },
				{ 38, 37, 66, 39, 62, 26, 27, 28 } };
		// Seven entries, matching the seven levelPaths and the seven animCodeTable rows.
		chapterOfLevel = new byte[] { 1, 2, 2, 3, 4, 4, 5 };
		int[] spareWidths = { 8, 14, 13, 14, 9, 9 };
		int[] spareHeights = { 12, 8, 10, 10, 8 };
		int[] spareOffsets = { 7, 8, 9, 7, 11 };
		tutorialShown = false;
		mapShown = false;
		notebookShown = false;
		cluesShown = false;
		suspectsShown = false;
		inventoryShown = false;
		hintShown = false;
		evidenceShown = false;
		dialogShown = false;
		puzzleShown = false;
		chaseShown = false;
		searchShown = false;
		zoomShown = false;
		combineShown = false;
		talkShown = false;
		walkShown = false;
		exitShown = false;
		firstPlay = true;
		eventQueue = new Vector<>(10);
		activeScene = null;
		hasPendingEvent = false;
		touchX = 0;
		touchY = 0;
		touchStartX = 0;
		touchStartY = 0;
		touchTimer = 0;
		autoPlay = true;
		touchPressed = false;
		touchEnabled = true;
		dragOffset = 0;
		dragX = 0;
		dragY = 0;
		swipeLeft = false;
		swipeRight = false;
		centerX = 120;
		centerY = 120;
		lastEventTime = 0L;
		touchZones = null;
		zoneCount = 0;
		zoneIndex = 0;
		zoneHover = 0;
		zonePressed = 0;
		pressedKey = 0;
		lastInputTime = 0L;
		inputLocked = false;
	}

	/**
	 * Keys 48 to 57, 35 and 42 are the character codes of '0' to '9', '#' and '*'. keyMapB maps
	 * codes -1 to -5 to 1 to 5.
	 */
	GameWorld(Object midlet, Object displayRef) {
		lastKey = -1;
		firstFrame = true;
		midletInfo = (Display2) midlet;
		displayHost = (ClassicControls) displayRef;
		notifyListener();
		keyMapB = new Hashtable<>();
		itemCounts = new Hashtable<>();
		itemCounts.put(new Integer(48), new Integer(6));
		itemCounts.put(new Integer(49), new Integer(7));
		itemCounts.put(new Integer(50), new Integer(1));
		itemCounts.put(new Integer(51), new Integer(9));
		itemCounts.put(new Integer(52), new Integer(3));
		itemCounts.put(new Integer(53), new Integer(5));
		itemCounts.put(new Integer(54), new Integer(4));
		itemCounts.put(new Integer(55), new Integer(13));
		itemCounts.put(new Integer(56), new Integer(2));
		itemCounts.put(new Integer(57), new Integer(15));
		itemCounts.put(new Integer(35), new Integer(17));
		itemCounts.put(new Integer(42), new Integer(16));
		itemCounts.put(new Integer(-6), new Integer(18));
		itemCounts.put(new Integer(-7), new Integer(19));
		keyMapB.put(new Integer(-5), new Integer(5));
		keyMapB.put(new Integer(-1), new Integer(1));
		keyMapB.put(new Integer(-2), new Integer(2));
		keyMapB.put(new Integer(-3), new Integer(3));
		keyMapB.put(new Integer(-4), new Integer(4));
		lastTime = System.currentTimeMillis();
		startTime = lastTime;
		putItemCount(50, 0x8);
		putItemCount(52, 0xa);
		putItemCount(54, 0xc);
		putItemCount(56, 0xe);
		putItemCount(53, 0xb);
		currentState = 1;
		pendingLevel = -1;
		menuId = -1;
		stateChanged = false;
		needsRepaint = true;
		menuDepth = 0;
		cursorIndex = 0;
	}

	static final void loadLevel(String resourcePath) {
		// Mode 1 makes openResource read through AppContext.getResourceAsStream.
		resourceMode = 1;
		// The file is reopened only when the path differs or either side is null. Asking again for
		// the same path keeps the loaded data.
		if (currentResource == null || resourcePath == null || resourcePath.compareTo(currentResource) != 0) {
			clearLevel();
			currentResource = resourcePath;
			levelBytes = null;
			loadStep = 0;
			currentStream = openResource(currentResource);
			// Header: two unsigned shorts, then entryTotal offsets. The casts to short make any
			// value above 32767 negative.
			dataEnd = (short) readUnsignedShort();
			dataOffsets = new short[entryTotal = (short) readUnsignedShort()];
			for (int i = 0; i < entryTotal; i++) {
				dataOffsets[i] = (short) readUnsignedShort();
			}
			loadIndex = 0;
			loadSegmentOffsets();
		}
	}

	/**
	 * Only records the request. The switch happens when stateChanged is next checked.
	 */
	public static void requestState(int stateId) {
		menuId = stateId;
		stateChanged = true;
	}

	private static void loadTileBlocks(String path) {
		if (resourceBlocks == null) {
			// currentStream is switched to the block file and put back afterwards, so a stream
			// opened by loadLevel stays in place.
			InputStream saved = currentStream;
			currentStream = openResource(path);
			// Blocks load only once. The count and each size are single bytes, so there are at
			// most 255 blocks of at most 255 bytes.
			int blockCount = readUnsignedByte();
			resourceBlocks = new byte[blockCount][];
			for (int i = 0; i < blockCount; i++) {
				int size = readUnsignedByte();
				resourceBlocks[i] = new byte[size];
				readBlock(resourceBlocks[i], size);
			}
			try {
				currentStream.close();
			} catch (Exception e) {
			}
			currentStream = saved;
		}
	}

	/**
	 * Converts to 8.8 fixed point, for example 3 becomes 768.
	 */
	static final int toFixed8(int value) {
		return value << 8;
	}

	private static InputStream openResource(String resourcePath) {
		InputStream stream;
		if (resourceMode == 3) {
			stream = new ByteArrayInputStream(null, 0, ((Object[]) null).length);
		} else if (resourceMode != 2 && resourceMode == 1) {
			stream = AppContext.getResourceAsStream(resourcePath);
		} else {
			stream = null;
		}
		return stream;
	}

	private static void loadFontSet(String fontPath) {
		fontSet = Archive.open(fontPath, true);
	}

	// min is not used: the value is clamped to [0, max]
	private static int clampInt(int value, int min, int max) {
		return Math.min(Math.max(value, 0), max);
	}

	/**
	 * Returns the requested length and adds it to bytesRead even when an exception ends the loop
	 * early.
	 */
	private static int readFully(InputStream stream, byte[] buffer, int length) {
		int offset = 0;
		int remaining = length;
		while (remaining > 0) {
			try {
				int count = stream.read(buffer, offset, remaining);
				remaining -= count;
				offset += count;
			} catch (Exception e) {
				break;
			}
		}
		bytesRead += length;
		return length;
	}

	/**
	 * Little-endian: 0x1234 is written as 0x34 then 0x12. Returns offset + 2.
	 */
	static int writeShort(byte[] buffer, int offset, short value) {
		int pos = offset;
		buffer[pos++] = (byte) value;
		buffer[pos++] = (byte) (value >>> 8);
		return pos;
	}

	static final BitmapWrapper createBitmap(int[] pixels, int width, int height, boolean hasAlpha) {
		return BitmapWrapper.createRGBImage(pixels, width, height, hasAlpha);
	}

	public static void runSpriteAction(int spriteIndex, int actionIndex, String text, int x, int y, int alignment) {
		sprites[spriteIndex].setPalette(actionIndex);
		sprites[spriteIndex].drawString(graphics, text, x, y, alignment);
	}

	/**
	 * Items are copied into itemSlots, which holds 20 entries.
	 */
	private static void buildMenuItems(int menuTag, int[] ids, int rows) {
		itemIds = ids;
		itemCount = ids.length;
		for (int i = 0; i < itemCount; i++) {
			itemSlots[i] = ids[i];
		}
		cursorRow = 0;
		visibleRows = rows;
		int selected;
		if (menuTag < 0) {
			selected = 0;
		} else {
			// The cursor is restored from counters for a non-negative tag. A negative tag starts
			// at the top.
			selected = counters[menuTag];
		}
		cursor = selected;
		if (selected > itemCount) {
			cursor = 0;
		}
		// Scrolls so the cursor sits on the last visible row. For example cursor 6 with 4 rows
		// gives cursorRow 3.
		if (cursor > visibleRows - 1) {
			cursorRow = cursor - (visibleRows - 1);
		}
	}

	private static void drawBackground(CanvasPainter painter) {
		// Uses frame sprite 138 when it is loaded, otherwise fills the whole 240 x 320 screen.
		if (sprites[138] != null) {
			sprites[138].paintFrame(painter, 0, 120, 160, 0);
		} else {
			drawPanel(0, 0, 240, 320, -16777216, -1, 16);
		}
	}

	static final void setClip(CanvasPainter painter, int x, int y, int width, int height) {
		painter.setClip(x, y, width, height);
	}

	private static void drawRgbClipped(CanvasPainter painter, int right, int bottom, int[] pixels, int scanLength,
			int srcX, int srcY, int x, int y, int width, int height, boolean processAlpha) {
		int offset = srcX + srcY * scanLength;
		// Nothing is drawn when the rectangle or the current clip lies fully outside [0, right) x
		// [0, bottom).
		if (x < right && x + width > 0 && y < bottom && y + height > 0) {
			int clipX = graphics.getClipX();
			int clipY = graphics.getClipY();
			int clipWidth = graphics.getClipWidth();
			int clipHeight = graphics.getClipHeight();
			if (clipX < right && clipX + clipWidth > 0 && clipY < bottom && clipY + clipHeight > 0) {
				// Trimming the left edge advances the source offset. x = -10 with width 50 gives
				// offset + 10 and width 40.
				if (x <= 0) {
					offset -= x;
					width += x;
					x = 0;
				}
				if (x + width >= right) {
					width = right - x;
				}
				if (y + height >= bottom) {
					height = bottom - y;
				}
				// Trimming the top skips whole rows. y = -3 adds 3 * scanLength to offset.
				if (y <= 0) {
					offset -= y * scanLength;
					height += y;
					y = 0;
				}
				painter.drawRGB(pixels, offset, scanLength, x, y, width, height, processAlpha);
			}
		}
	}

	static final void drawImage(CanvasPainter painter, BitmapWrapper image, int x, int y) {
		try {
			// Anchor 20 combines 16 and 4, the MIDP TOP and LEFT flags. A failed draw is dropped.
			painter.drawImage(image, x, y, 20);
		} catch (Exception e) {
		}
	}

	public static final void drawScrollingText(CanvasPainter painter, SpriteSheet font, String text, short[] lines) {
		// lines[0] holds the line count. For example 3 lines of height 10 with spacing 2 give 30 +
		// 2 * 2 = 34.
		short lineCount = lines[0];
		int textHeight = font.getLineHeight() * lineCount;
		int totalHeight = (lineCount - 1) * font.getLineSpacing() + textHeight;
		int clipX = painter.getClipX();
		int clipY = painter.getClipY();
		int clipWidth = painter.getClipWidth();
		int clipHeight = painter.getClipHeight();
		// Once the text's bottom passes above y 45, scrolling restarts at 123.
		if (scrollPos2 + totalHeight - 45 < 0) {
			scrollPos2 = 123;
		}
		setClipRect(painter, 5, 45, 230, 78);
		// Text up to 78 pixels tall fits the 230 x 78 window and is drawn fixed at y 84. Taller
		// text scrolls up 2 pixels per call.
		if (totalHeight <= 78) {
			font.drawWrappedText(painter, text, lines, 120, 84, 999, 3);
		} else {
			font.drawWrappedText(painter, text, lines, 120, scrollPos2, 999, 17);
		}
		// The caller's clip is restored before returning.
		setClipRect(painter, clipX, clipY, clipWidth, clipHeight);
		scrollPos2 -= 2;
	}

	static final void drawTransformedRGB(CanvasPainter painter, int[] pixels, int offset, int scanLength, int x, int y,
			int w, int h, boolean processAlpha, boolean unusedFlag, int transform) {
		int[] data;
		int drawHeight;
		// after this block h holds the drawn width and drawHeight the drawn height
		if (transform != 0) {
			if ((transform & 4) != 0) {
				scanLength = h;
			} else {
				int swap = h;
				h = w;
				w = swap;
			}
			data = SpriteSheet.transformPixels(pixels, h, w, transform);
			drawHeight = w;
		} else {
			drawHeight = h;
			h = w;
			data = pixels;
		}
		// The flat offset is split into a source column and row. The affine buffer is clipped to
		// the screen, and any other painter to its own clip.
		if (painter == affineBuffer) {
			int srcX = offset % scanLength;
			int srcY = offset / scanLength;
			drawRgbClipped(painter, screenWidth, screenHeight, data, scanLength, srcX, srcY, x, y, h, drawHeight,
					processAlpha);
		} else {
			int clipX = painter.getClipX();
			int clipRight = painter.getClipWidth() + clipX;
			int clipY = painter.getClipY();
			drawRgbClipped(painter, clipRight, painter.getClipHeight() + clipY, data, scanLength, offset % scanLength,
					offset / scanLength, x, y, h, drawHeight, processAlpha);
		}
	}

	public static void removeEntity(GameActor actor1) {
		// Scans from the last entry down to index 1. A match is overwritten by the last entry, so
		// the order of entities is not kept.
		for (int i = enemyCount; --i > 0;) {
			if (entities[i] == actor1) {
				enemyCount--;
				entities[i] = entities[enemyCount];
				entities[enemyCount] = null;
				i--;
				clearSlot(i);
				break;
			}
		}
		// The removal is recorded even when the actor was not found in the array.
		registerEntity(actor1, true);
		if (actor1.layer > 0) {
			actor1.remove();
		}
	}

	/**
	 * Records an entity's state in the entity table, 5 ints per entity:
	 * id, flags (32768 once removed), x, y and frame or state.
	 */
	static void registerEntity(GameActor actor1, boolean removed) {
		// Only these actors are tracked: layer 1 (type 91 only once removed), layer 2, and types
		// 54, 96 and 110 in the listed frames.
		if (actor1.layer == 1 && (actor1.type != 91 || removed) || actor1.layer == 2 || actor1.type == 54
				&& (actor1.anim.frameIndex == 45 || actor1.anim.frameIndex == 46) || actor1.type == 96
				&& (actor1.anim.frameIndex == 8 || actor1.anim.frameIndex == 10 || actor1.anim.frameIndex == 11)
				|| actor1.type == 110) {
			// Linear search by id in steps of 5. paletteSize is the count of used ints, so it
			// stays a multiple of 5 and is restored from the save.
			int slot = 0;
			while (true) {
				if (slot >= paletteSize) {
					slot = -1;
					break;
				}
				if (entityData[slot] == actor1.id) {
					break;
				}
				slot += 5;
			}
			// An unknown id is appended at the end of the used range.
			if (slot == -1) {
				slot = paletteSize;
				paletteSize += 5;
			}
			entityData[slot] = actor1.id;
			if (removed) {
				// 32768 in the flags slot marks the entity as removed, in place of its live flags.
				entityData[slot + 1] = 32768;
			} else {
				entityData[slot + 1] = actor1.flags;
			}
			entityData[slot + 2] = actor1.posX;
			entityData[slot + 3] = actor1.posY;
			// The frame index wins. Type 106 without an animation stores its state. Any other
			// actor leaves slot + 4 as it was.
			if (actor1.anim != null) {
				entityData[slot + 4] = actor1.anim.frameIndex;
				return;
			}
			if (actor1.type == 106) {
				entityData[slot + 4] = actor1.state;
			}
			return;
		}
	}

	/**
	 * Reads the 11-byte prefix (language int at 1, single-byte switches at 6, 8 and 9), then
	 * optionally the state block from offset 11, then a 4-byte cursor block and one int per flag.
	 * A blob that is null or shorter than 11 bytes sets loadFailed and resets level data without
	 * reading further.
	 */
	static void loadSaveData(boolean clearAll, boolean restoreState, boolean isAutoSave) {
		int pos = 0;
		// Load save blob if needed
		if (clearAll) {
			saveData = readAsset("AroundTheWorld");
		}
		if (saveData == null || saveData.length < 11) {
			loadFailed = true;
			resetLevelData();
			return;
		}
		language = readIntAt(saveData, 1);
		hasPackB = saveData[6] == 1;
		dataReady = saveData[8] == 1;
		hasPackA = saveData[9] == 1;
		// If restoring full state
		if (restoreState) {
			currentMap = saveData[11];
			GameData.detectRange = readIntAt(saveData, 14);
			GameActor.scratchInt = saveData[18];
			pos = 19;
			for (int i = 0; i < GameData.activeRoute.length; i++) {
				GameData.activeRoute[i] = saveData[pos++];
			}
			for (int i = 0; i < GameData.vars.length; i++) {
				GameData.vars[i] = readIntAt(saveData, pos);
				pos += 4;
			}
			for (int i = 0; i < GameActor.histX.length; i++) {
				GameActor.histX[i] = readIntAt(saveData, pos);
				pos += 4;
			}
			for (int i = 0; i < GameActor.histY.length; i++) {
				GameActor.histY[i] = readIntAt(saveData, pos);
				pos += 4;
			}
			for (int i = 0; i < GameActor.histDir.length; i++) {
				GameActor.histDir[i] = readIntAt(saveData, pos);
				pos += 4;
			}
			GameActor.companionDir = readIntAt(saveData, pos);
			pos += 4;
			paletteSize = readIntAt(saveData, pos);
			pos += 4;
			// Entity data
			for (int i = 0; i < entityData.length; i++) {
				entityData[i] = readIntAt(saveData, pos);
				pos += 4;
			}
		} else {
			pos = 0;
		}
		int targetsOffset;
		// Without a restore, pos says nothing about the layout, so the tail offset is derived from
		// the fixed sizes. An auto-save also skips the flag block.
		if (!restoreState) {
			if (isAutoSave) {
				targetsOffset = headerSize + 11 + bodySize;
			} else {
				targetsOffset = headerSize + 11;
			}
		} else {
			targetsOffset = pos;
		}
		// The 4-byte cursor block is always present in the layout. It is only skipped, not read,
		// at difficulty 107 or for an auto-save.
		if (difficulty == 107 || isAutoSave) {
			targetsOffset += 4;
		} else {
			GameData.cursorY = saveData[targetsOffset++];
			GameData.cursorX = saveData[targetsOffset++];
			GameData.scrollLimit = readShort(saveData, targetsOffset);
			targetsOffset += 2;
		}
		for (int j = 0; j < GameData.flagValues.length; j++) {
			// The same loop fills statValues on an auto-save and flagValues otherwise. Both are
			// read for flagValues.length entries.
			if (isAutoSave) {
				GameData.statValues[j] = readIntAt(saveData, targetsOffset);
			} else {
				GameData.flagValues[j] = readIntAt(saveData, targetsOffset);
			}
			targetsOffset += 4;
		}
	}

	/**
	 * Compares the sign bits by XOR, with zero counted as non-negative. -3 and 5 give false, and 0
	 * and -1 give false.
	 */
	private static boolean sameSign(long first, long second) {
		return (first ^ second) >= 0L;
	}
}
