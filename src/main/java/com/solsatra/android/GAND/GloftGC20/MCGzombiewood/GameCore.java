// Stand-in for the lost class GameCore (screens, menus, HUD, missions and the level flow are lost;
// nothing left in the folder fixes them). It keeps the members the folder calls, builds the level
// scene over the plainest level file and an open map, steps it each frame (the pad moves the
// player through the scene's own key handling), draws the player and the zombies as plain shapes
// where the lost renderer drew them, with the game's name and state, and goes on with a plain
// player shape if the scene stops. Back ends the game through the runtime's quit dialog.
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

import app.obrora.CanvasPainter;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.GameScreenLauncher;


public final class GameCore extends Board implements GameView {
	static GameCore instance;

	static final int STATE_TITLE = 0;
	static final int STATE_PLAY = 1;
	static int state = STATE_TITLE;
	static LevelScene scene;
	/** The lost level loader read the tile map; the stand-in's map is an open field of 16-pixel cells. */
	private static final int MAP_WIDTH = 30;
	private static final int MAP_HEIGHT = 40;
	private static final int MAP_SHIFT = 4;
	/** Side of the scene's activation grid (LevelScene.buildTileGrid), in pixels. */
	private static final int GRID_CELL = 64;
	/** Player position in pixels while the level scene cannot move it. */
	static int playerX = 120;
	static int playerY = 200;

	static int cellW;
	static int cellH;
	static int tileX;
	static int tileY;
	static int frameCount;
	static int lastFrame;
	static int lastTick;
	static int stepCounter;
	static int maxSteps;
	static int healthA;
	static int healthB;
	static int speedA;
	static int speedB;
	static int timerA;
	static int timerB;
	static boolean isActive;
	static int scoreA;
	static int scoreB;
	static int rangeA;
	static int rangeB;
	static int rangeC;
	static int rangeD;
	static int countA;
	static int countB;
	static int coinsPerLevel;
	static int gemsTotal;
	static int coinsTotal;
	static int streakCount;
	static int cursorX;
	static int cursorY;
	static int cursorZ;
	static int prevX;
	static int prevY;
	static int prevZ;
	static int tickA;
	static int tickB;
	static int tickC;
	static int tickD;
	static int progress;
	static int layoutIndex;
	static int cooldown;
	static int rotation;
	static int energyA;
	static int energyB;
	static int deadzone;
	static int moveRate;
	static int recovery;
	static int ammoCount;
	static int shotIndex;
	static int swayPhase = -1;
	static int pauseTicks;
	static int maskGround;
	static int maskRoll;
	static Sprite2[] spriteSlots = new Sprite2[9];
	static int targetIdx = -1;
	static int maskVehicle;
	static int maskWall;
	static int minDist = Integer.MAX_VALUE;
	static int lookA;
	static int lookB;
	static int lookC;
	static int lookD;
	static int lookE;
	static int lookF;
	static int lookG;
	static int lookH;
	static int maxDist = Integer.MAX_VALUE;
	static boolean dirtyFlag;
	static Sprite2[] entitySlots = new Sprite2[19];
	static int armTarget = -1;
	static int armCount;
	static int[] countsA = new int[4];
	static int[] countsB = new int[4];
	static Sprite2[] effectSlots = new Sprite2[2];
	static int effectTarget = -1;
	static int effectA;
	static int effectB;
	static int effectC;
	static int effectD;
	static int effectE;
	static int effectF;
	static int effectG;
	static short[][] extraItemTable = {{216, 219, 7, 0, 0, 10, 235, 0, 0, 0, 7}};
	static short[][] sideItemTable = {{216, 219, 0, 0, 0, 60, 235, 0, 0, 0, 7}, {218, 220, 4, 0, 0, 130, 236, 0, 0, 0, 7}};
	static int spawnCount;
	static int tabCount = 4;
	static int spawnA = -1;
	static int spawnB = -1;
	static int spawnC = -1;
	static boolean soundEnabled;
	static int loadCount;
	static boolean loaded;
	static int loadStep;
	static boolean busy;
	static boolean flagG;
	static boolean flagA;
	static boolean flagB;
	static boolean flagC;
	static boolean flagD;
	static boolean flagE;
	static boolean flagF;
	static int backScreen = 35;
	static int characterPurchaseScreen = 24;
	static int confirmScreen = 39;
	static int endingScreen = 19;
	static int gameOverScreen = 10;
	static int gameReturnScreen = 35;
	static int introScreen = 17;
	static int mainMenuScreen = 19;
	static int menuReturnScreen = 19;
	static int retryScreen = 39;
	static int returnScreen = 13;
	static int shopScreen = 24;
	static int skillPurchaseScreen = 24;
	static int stageScreen = 10;
	static int startLevelScreen = 19;
	static int startScreen = 10;
	static int currentStage;
	static int defaultScrollSpeed = 1024;
	static boolean finishedLastLevel;
	static boolean gameOver;
	static boolean hudReady;
	static boolean inputLocked;
	static int lastInputTime;
	static int introPhase;
	static int introStep;
	static int introTimer;
	static Sprite2[] introSprites = new Sprite2[8];
	static boolean[] itemOwned = new boolean[16];
	static int[][] packTable = new int[4][6];
	static boolean pauseFlag;
	static boolean pendingLevelStart;
	static boolean pendingSkip;
	static boolean restartPending;
	static boolean resumePending;
	static int returnMode;
	static int selectedColumn = -1;
	static int selectedEntry = -1;
	static int selectedPack;
	static int selectedRow = -1;
	static int shrinkStep;
	/** The guns the lost save data held, ended by -1; a new game has gun 0. */
	static short[] tileIndices = {0, -1};
	static int[] touchArea;
	/** The lost save data held the unlocks; word 4 enables the zombie slots (bit 1: slot 1). */
	static short[] unlocks = {0, 0, 0, 0, 2, 0};

	public GameCore() {
		instance = this;
		state = STATE_TITLE;
		scene = null;
	}

	/** 10 to the given power. */
	static int pow10(int exponent) {
		int value = 1;
		for (int i = 0; i < exponent; i++) {
			value *= 10;
		}
		return value;
	}

	/** The lost text packs held the strings; the stand-in has none. */
	static String getLocalizedText(int id) {
		return "";
	}

	private static byte[] readData(String name) {
		byte[] data = AppContext.readResource(name);
		return data != null ? data : new byte[0];
	}

	/** Builds the level scene over the level file, with its player; null when the scene cannot run. */
	private static void startLevel() {
		try {
			scene = new LevelScene();
			// The lost main class set the units' tuning; a spawner further than this from the
			// player leaves the level.
			SpawnerActor.detectRange = 400 << 10;
			// A spawner (map object 52) sends zombies while the player is this near; its box.
			MapObject.attackRangeSq = 300 << 10;
			MapObject.halfWidth = 8 << 10;
			MapObject.halfHeight = 8 << 10;
			scene.initView();
			scene.initMap(new byte[MAP_WIDTH * MAP_HEIGHT], MAP_WIDTH, MAP_HEIGHT, MAP_SHIFT, MAP_SHIFT);
			scene.setLevelData(readData("level0.bin"));
			scene.initLevel();
			LevelScene.tileWidth = GRID_CELL << 10;
			LevelScene.tileHeight = GRID_CELL << 10;
			scene.buildTileGrid();
			scene.onReset();
			// The lost level scripts activated the player and the spawners; the stand-in does when
			// the level starts.
			LevelScene.player.activate();
			for (EntityRef ref = scene.slots[7]; ref != null; ref = ref.getLinkNext(7)) {
				if (ref.entityType == 52) {
					((Actor) ref).activate();
				}
			}
		} catch (RuntimeException e) {
			scene = null;
		}
	}

	/** One step of the level scene; it is dropped when it cannot run. */
	private static void stepLevel() {
		try {
			scene.updateWorld();
			scene.onUpdate();
			scene.updateStep();
			scene.updateEntities();
		} catch (RuntimeException e) {
			scene = null;
		}
	}

	/**
	 * Plain shapes where the lost renderer drew the level: the map's ground and its activation grid,
	 * the player (blue), the zombies (red) and the shots (yellow) of list 0, each placed through the
	 * scene's view.
	 */
	private static void drawLevel(CanvasPainter g) {
		int[] at = new int[2];
		scene.toScreen(0, 0, 0, at);
		int left = at[0] >> 10;
		int top = at[1] >> 10;
		int width = MAP_WIDTH << MAP_SHIFT;
		int height = MAP_HEIGHT << MAP_SHIFT;
		g.setColor(0x605030);
		g.fillRect(left, top, width, height);
		g.setColor(0x7A6A40);
		for (int x = 0; x <= width; x += GRID_CELL) {
			g.drawLine(left + x, top, left + x, top + height);
		}
		for (int z = 0; z <= height; z += GRID_CELL) {
			g.drawLine(left, top + z, left + width, top + z);
		}
		for (EntityRef ref = scene.slots[0]; ref != null; ref = ref.getLinkNext(0)) {
			Actor unit = (Actor) ref;
			if (unit instanceof ZombieWoodGameScreen) {
				g.setColor(0x40A0E0);
			} else if (unit instanceof SpawnerActor) {
				g.setColor(0xE04040);
			} else if (unit instanceof ZombieWoodUnit) {
				scene.toScreen(unit.getX(), unit.getY(), unit.getZ(), at);
				g.setColor(0xF0E040);
				g.fillRect((at[0] >> 10) - 2, (at[1] >> 10) - 2, 4, 4);
				continue;
			} else {
				continue;
			}
			scene.toScreen(unit.getX(), unit.getY(), unit.getZ(), at);
			g.fillRect((at[0] >> 10) - 8, (at[1] >> 10) - 24, 16, 24);
		}
	}

	/** One frame: NativeBridge calls it with the keys of the frame in GameEngine. */
	static void update(CanvasPainter g, int w, int h) {
		if (instance == null) {
			new GameCore();
			new GameEngine();
		}
		if (state == STATE_TITLE) {
			if (GameEngine.pressedKeys != 0) {
				startLevel();
				state = STATE_PLAY;
			}
		} else {
			// Keys: 1 up, 2 down, 4 left, 8 right; the soft keys return to the title.
			if (GameEngine.isKeyHeld(1)) playerY -= 4;
			if (GameEngine.isKeyHeld(2)) playerY += 4;
			if (GameEngine.isKeyHeld(4)) playerX -= 4;
			if (GameEngine.isKeyHeld(8)) playerX += 4;
			if (GameEngine.isKeyDown(128) || GameEngine.isKeyDown(256)) {
				state = STATE_TITLE;
			}
			if (scene != null) {
				stepLevel();
			}
			playerX = GameEngine.mathHelper.clampInt(playerX, 0, w - 16);
			playerY = GameEngine.mathHelper.clampInt(playerY, h / 3, h - 24);
		}
		g.setColor(state == STATE_TITLE ? 0x203020 : 0x304030);
		g.fillRect(0, 0, w, h);
		g.setColor(0x605030);
		g.fillRect(0, h / 3, w, h * 2 / 3);
		if (state == STATE_PLAY && scene != null) {
			drawLevel(g);
		} else if (state == STATE_PLAY) {
			g.setColor(0x40A0E0);
			g.fillRect(playerX, playerY, 16, 24);
		}
		g.setColor(0xFFFFFF);
		g.drawString(GameScreenLauncher.gameNames[GameScreenLauncher.currentGame], w / 2, h / 6, 17);
		g.drawString(state == STATE_TITLE ? "TITLE: press a key" : "PLAY: move, soft key for title", w / 2, h / 6 + 20, 17);
		if (state == STATE_PLAY) {
			g.drawString(scene != null ? "level scene running" : "level scene cannot run", w / 2, h / 6 + 40, 17);
		}
	}

	@Override
	public int countKinds() {
		return 0;
	}

	@Override
	public int countSlots() {
		return 1;
	}

	@Override
	public int[] activeKinds() {
		return new int[0];
	}

	public void releaseSlot(byte a) {
	}

	public void removeActor(ZombieUnit a) {
	}

	public void releaseHandle(byte a) {
	}

	public void updateHandle(int a, int b, int c, int d, int e) {
	}

	public void startGame() {
	}

	public void onBoundsSet() {
	}

	public short[] getUnlocks() {
		return unlocks;
	}

	public void reloadMenuTables() {
	}

	public void updateCombatAnimation() {
	}

	public void releaseGameView() {
	}

	public boolean isOverlayReady(int a, int b) {
		return false;
	}

	public void clearFlag(int a) {
	}

	public void showScreen(int a) {
	}

	public void showOverlay(int a, int b) {
	}

	public void restartLevel() {
	}

	public void updateOptionsScreen() {
	}

	public void startNewCampaign() {
	}

	public void updateInventoryRows() {
	}

	public void refreshCharacterSlot() {
	}

	public void refreshLevelSlot() {
	}

	public void showPause() {
	}

	public void updateFocusSlots() {
	}

	public void layoutRowsOfItem() {
	}

	public void layoutShopTab() {
	}

	public void showUpgradeTab() {
	}

	public void showShopTab() {
	}

	public void hideLevelButtons() {
	}

	public void handlePurchaseDialogInput() {
	}

	public void showGameOver() {
	}

	public void showGameOverScreen() {
	}

	public void returnToMainMenu() {
	}

	public void handlePurchaseDialogInput2() {
	}

	public void refreshGemsLabel() {
	}

	public void refreshTabState() {
	}

	public void handleLanguageMenu() {
	}

	public void refreshCoinsLabel() {
	}

	public void refreshLevelLabel() {
	}

	public void handleResultInput() {
	}

	public void handleHelpInput() {
	}

	public void refreshTabState2() {
	}

	public void layoutLevelButtons() {
	}

	public void showUpgradeScreen() {
	}

	public void updateAboutScreen() {
	}

	public void handleTabInput2() {
	}

	public void startLevelIntro() {
	}

	public void resumeMusic() {
	}

	public void pauseMusic() {
	}

	public void showSlotType(int a) {
	}

	public void showSlotCount(int a) {
	}

	public void showAmmo(int a) {
	}

	public void closeOverlay() {
	}

	public void gameOver() {
	}

	public void resetStreak() {
	}

	public boolean hasPrompt() {
		return false;
	}

	public void closePrompt() {
	}

	public void showFailed() {
	}

	public void showTime(int a) {
	}

	public void showPrompt() {
	}

	public void closeMissionHud() {
	}

	public void openMissionHud() {
	}

	public void setMissionKind(short a) {
	}

	public void showTimerBar() {
	}

	boolean inGame;

	int nextStage;

	boolean scrollInit;

	Sprite2[] cards;

	int slotIndex;

	int slotPhase;

	int tabPhase;

	int regionState;

	Sprite2[] buttonSlots;

	boolean pendingTab;

	int stage;

	int subState;

	boolean rebuildFlag;

	int lockIndex;

	boolean pauseQueued;

	int screenMode;

	int screenPhase;

	int tabIndex;

	int menuState;

	boolean menuDirty;

	boolean dialogActive;

	boolean dialogShown;

	boolean localeShown;

	Sprite2[] dialogSlots;

	int digitCursor;

	int digitCount;

	int digitSum;

	boolean digitConfirmed;

	int resultPhase;

	boolean purchaseActive;

	boolean purchaseConfirmed;

	boolean[] buttonPressed;

	int[] buttonChoice;

	int scrollBase;

	int scrollTop;

	int scrollOffset;

	int scrollStep;

	int scrollHeight;

	void setCursorPosition(int a) {
	}

	String formatName(int a) {
		return null;
	}

	public void setData(byte[] data, int length) {
	}

	public void drawTile(int tileId, int screenX, int screenY, int width, int flags) {
	}

	public void setNames(String[] names, int count) {
	}

	public boolean isShown(int index) {
		return false;
	}

	public void setShown(int index, boolean visible) {
	}

	public void setFocusIndex(int index) {
	}

	public String getLabel(int type, int index) {
		return null;
	}

	public void setCursor(int cursorType) {
	}

	public void setBackgroundIndex(int index) {
	}

	public void setSelection(int index) {
	}

	public void setMargin(int width, int layer) {
	}

	public void drawPanel(int left, int top, int right, int bottom, int image) {
	}

	public void showMenu() {
	}

	public void hideMenu() {
	}

	public void openMenu() {
	}

	public void closeMenu() {
	}

	public void pressButton() {
	}

	public void releaseButton() {
	}

	public void updateMenu() {
	}

	public void setTab(int tabIndex) {
	}

	public void nextTab() {
	}

	public void prevTab() {
	}

	public int getTabCount() {
		return 0;
	}

	public void setTabCount(int count) {
	}

	public void setCellWidth(int width2) {
	}

	public int getCellHeight() {
		return 0;
	}

	public void clearCells() {
	}

	public void setFont(int fontId) {
	}

	public boolean isFontSet() {
		return false;
	}

	public void setColor2(int color) {
	}

	public boolean isColorSet() {
		return false;
	}

	public void resetColors() {
	}

	public void pulseCursor() {
	}

	public void flashCursor() {
	}

	public void showHint() {
	}

	public void showHint(int hint) {
	}

	public void hideHint() {
	}

	public void setHint() {
	}

	public void loadPalette(byte[] data, int offset) {
	}

	public void beginFrame() {
	}

	public void endFrame() {
	}

	public void swapBuffers() {
	}

	public void drawBackground() {
	}

	public void drawForeground() {
	}

	public void drawHud() {
	}

	public void drawCursor2() {
	}

	public void drawBorder() {
	}

	public void drawShadow() {
	}

	public void drawGlow() {
	}

	public void drawTitle() {
	}

	public void drawButtons() {
	}

	public void drawLabels() {
	}

	public void drawExtra() {
	}

	public void drawIcons() {
	}

	public void drawBars() {
	}

	public void drawMeters() {
	}

	public void drawCounters() {
	}

	public void drawTimers() {
	}

	public void drawScores() {
	}

	public void pushFrame() {
	}

	public void popFrame() {
	}

	public void drawSegment(int layer, int left, int right, int y, int width) {
	}

	public void setScroll(int dx, int dy) {
	}

	public void setOrigin(int ox, int oy) {
	}

	public boolean isScrolling() {
		return false;
	}

	public void clearDirty() {
	}

	public void markDirty() {
	}

	public void layoutHud() {
	}

	public void layoutMenu() {
	}

	public void layoutBoard() {
	}

	public void resetView() {
	}

	public void attachView(Actor view) {
	}

	public void detachView(Actor view) {
	}

	public void swapView(Actor view) {
	}

	public short[] getPixels() {
		return null;
	}

	public Actor getViewAt(int index) {
		return null;
	}

	public String getViewName(int index) {
		return null;
	}

	public void selectView(int index) {
	}

	public void deselectView(int index) {
	}

	public void setViewPos(int cellX, int col) {
	}

	public void setViewSize(int cellWidth, int cellHeight) {
	}

	public void scrollLeft() {
	}

	public void scrollRight() {
	}

	public void scrollUp() {
	}

	public void scrollDown() {
	}

	public void zoomIn() {
	}

	public void zoomOut() {
	}

	public void rotateLeft() {
	}

	public void rotateRight() {
	}

	public void tiltUp() {
	}

	public void tiltDown() {
	}

	public int getViewCount() {
		return 0;
	}

	public void resetCamera() {
	}

	public void setCamera(int x, int y) {
	}
}
