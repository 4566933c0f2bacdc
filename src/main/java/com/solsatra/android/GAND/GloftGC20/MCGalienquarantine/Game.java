/*
 * Stands in for the lost main game class. The folder keeps only what calls it (actors, the player,
 * the cutscene scripts, the animation player, the entry class); game flow, menus, levels, camera,
 * HUD and saves were lost with it and are not rebuilt here. This stand-in keeps the members the
 * folder calls (at the end of the file, most of them with the plain values they were declared
 * with), and a loop that runs at a fixed rate: it sets up the animation player's tile layers and
 * sound channels, builds the player through Actor.createObject on plain sprite data, runs the
 * player's update each frame in play and the sound queue every frame, draws plain placeholders with
 * the game's name and its current state, and moves that state on keys: Fire leaves the title for
 * play, and in play the arrows move the player's marker and Fire pauses. The shell's Back opens the
 * quit dialog, and the stand-in's own quit (Fire on the pause screen, or the 0 key) ends the game
 * through notifyDestroyed.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.obrora.CanvasPainter;
import app.obrora.ClassicControls;
import app.obrora.display.Display2;

import com.solsatra.android.wrapper.GameScreenLauncher;
import com.solsatra.android.wrapper.ScaleParams;

/**
 * Runs its frame loop in run() as a Runnable, while onKeyDown, onKeyUp and drawFrame read and
 * write the same static fields; run and onKeyDown both change keysPressed under the Game.class
 * lock. Positions such as player.posX and posY are in 1/256 pixel, and shifting right by 8 gives
 * pixels, so 30720 is 120 pixels.
 */
public final class Game extends MathUtil implements Runnable {
	/** Read where the stand-in shows its state; the carousel sets it from the sound setting. */
	public static boolean soundOff;

	/**
	 * gameState's own default is also 0, so it reads as STATE_TITLE even before a Game is built;
	 * the constructor sets it again anyway.
	 */
	static final int STATE_TITLE = 0;
	/**
	 * The only state in which run advances frameCount, keyHoldFrames and the player, and in which
	 * arrow keys move the marker.
	 */
	static final int STATE_PLAY = 1;
	/** Set by GloftSPHO.destroyApp; the loop stops on it. */
	static final int STATE_ENDED = 2;
	/**
	 * While paused, run skips the player update and the clearing of presses, but still processes
	 * the sound queue and calls postInvalidate.
	 */
	static final int STATE_PAUSE = 3;

	/**
	 * Target length of one loop pass in milliseconds, 20 passes a second at 50; run also stores it
	 * in frameTime on every pass, so frameTime stays 50 even when a pass overruns.
	 */
	private static final int FRAME_MS = 50;
	/**
	 * Capacity of actors when registerActor first allocates it; nothing checks actorCount against
	 * it, so a 101st registration without a reset throws ArrayIndexOutOfBoundsException.
	 */
	private static final int MAX_ACTORS = 100;

	/**
	 * Set true when run starts and cleared by shutdown or an interrupt; the loop tests it once per
	 * pass, so shutdown takes effect only after the current frame and its sleep.
	 */
	static boolean running;
	/**
	 * Its notifyDestroyed is how onKeyDown quits; the same object is also stored in the static
	 * appInstance.
	 */
	private final Display2 app;

	/**
	 * Every Game resets gameState, mapBounds, actorCount and player, but the static actors array
	 * and spriteResources are reused when already set, so registerActor starts again at slot 0 of
	 * the same array.
	 */
	Game(Display2 app, ClassicControls controls) {
		this.app = app;
		appInstance = app;
		gameState = STATE_TITLE;
		// Filled only while still null, so every Game after the first reuses the same 64 empty
		// TileMaps.
		if (spriteResources == null) {
			// plain sprite data, no frames: the lost resources are not shipped
			spriteResources = new TileMap[64];
			for (int i = 0; i < spriteResources.length; i++) {
				spriteResources[i] = new TileMap();
			}
		}
		// the tile layers and sound channels the animation player keeps
		Sprite.initLayers();
		// Layers and channels are set up before Actor.createObject runs and before the loop first
		// calls Sprite.processQueue.
		Sprite.initChannels();
		// the level's plain stand-in: the screen is the whole map
		mapBounds = new int[] {0, 0, GameSettings.screenW, GameSettings.screenH};
		// Reset before the player is built, so registerActor writes from slot 0 again; if actors
		// already exists it is neither cleared nor reallocated.
		actorCount = 0;
		// kind 0 is the player; the record holds kind, id, x, y (pixels) and its kind's slots
		player = (PlayerActor) Actor.createObject(0, new short[] {0, 0, 120, 200, 0, 0, 20, 3, 0});
		// Last step, after player is set; onKeyDown and drawFrame both dereference player and
		// would throw NullPointerException without it.
		controls.setGameView(this);
	}

	/**
	 * Each pass: in play, count the frame, update keyHoldFrames, run the player update and drop
	 * the presses it saw; in every state, process the sound queue, set frameTime, call
	 * postInvalidate, then sleep out the rest of the 50 ms.
	 */
	public final void run() {
		running = true;
		// Ends on shutdown, an interrupt, or setState(STATE_ENDED); a new call to run sets running
		// true again, so the loop can restart after shutdown but not while gameState is
		// STATE_ENDED.
		while (running && gameState != STATE_ENDED) {
			long start = System.currentTimeMillis();
			if (gameState == STATE_PLAY) {
				// Counts only play frames, so the frame number drawFrame shows stops on the title
				// and pause screens.
				frameCount++;
				// Any held bit counts: holding left for three passes gives 1, 2, 3, and the first
				// pass with nothing held puts it back to 0.
				keyHoldFrames = keysHeld != 0 ? keyHoldFrames + 1 : 0;
				// Snapshot of the presses before the update; only these bits are cleared
				// afterwards, so a key that onKeyDown records while player.update runs stays
				// pressed for the next frame.
				int seen = keysPressed;
				player.update(false);
				// Same lock onKeyDown holds while setting bits, so this read-modify-write of
				// keysPressed cannot drop a press recorded at the same moment.
				synchronized (Game.class) {
					keysPressed &= ~seen;
				}
			}
			// Runs in every state, title and pause included, so queued sound work goes on while
			// play is stopped.
			Sprite.processQueue();
			frameTime = FRAME_MS;
			postInvalidate();
			// Time left in the 50 ms budget: a pass that took 12 ms sleeps 38; one that took 60 ms
			// gives -10.
			long left = FRAME_MS - (System.currentTimeMillis() - start);
			try {
				// At least 1 ms even on overrun, so the loop always yields between passes and
				// never tries to catch up lost time.
				Thread.sleep(left > 0 ? left : 1);
			} catch (InterruptedException e) {
				// An interrupt ends the loop the same way shutdown does.
				running = false;
			}
		}
	}

	/**
	 * Only clears the flag; it neither waits for run to finish nor changes gameState, so drawFrame
	 * keeps showing the last state.
	 */
	static void shutdown() {
		running = false;
	}

	/**
	 * Takes any int without checks; STATE_ENDED stops run at its next test, and a value outside
	 * the four constants leaves onKeyDown ignoring every key except the quit keys.
	 */
	static void setState(int state) {
		gameState = state;
	}

	/** The carousel's title for this game's page. */
	private static String title() {
		// Walks gameList and gameNames in step, stopping at the shorter, and picks the index whose
		// entry's name equals GloftSPHO's class name; every entry reached must be a ScaleParams or
		// the cast throws.
		for (int i = 0; i < GameScreenLauncher.gameList.size() && i < GameScreenLauncher.gameNames.length; i++) {
			if (((ScaleParams) GameScreenLauncher.gameList.get(i)).name.equals(GloftSPHO.class.getName())) {
				return GameScreenLauncher.gameNames[i];
			}
		}
		// With no matching entry, drawFrame draws an empty string as the title.
		return "";
	}

	/**
	 * Keys as bits: bit n for the digit n, then up 10, down 11, left 12, right 13 and fire 14, so
	 * 16416 is 5 or fire and 1028 is 2 or up.
	 */
	private static int keysHeld;
	/**
	 * Bits set by onKeyDown since the last play frame; onKeyUp leaves them, so a key tapped and
	 * released between two frames still reads as pressed once.
	 */
	private static int keysPressed;
	/** Frames the held keys have been held. */
	static int keyHoldFrames;

	/**
	 * Both digit ranges land on bits 0 to 9: key code 9 gives 1 << 2 = 4, the same bit as code 50,
	 * the character '2'.
	 */
	private static int keyBit(int keyCode) {
		if (keyCode >= 7 && keyCode <= 16) {
			return 1 << (keyCode - 7);
		}
		// 48 to 57 are the character codes of '0' to '9', so '7' (55) gives 1 << 7 = 128.
		if (keyCode >= 48 && keyCode <= 57) {
			return 1 << (keyCode - 48);
		}
		switch (keyCode) {
			case 19:
				return 1 << 10;
			case 20:
				return 1 << 11;
			case 21:
				return 1 << 12;
			case 22:
				return 1 << 13;
			// 23 and 66 share the fire bit 16384; code 12 and '5' set digit bit 5 instead, which
			// is why the fire mask pairs 16384 with 32.
			case 23:
			case 66:
				return 1 << 14;
			default:
				// Any other code sets no bit, so isKeyHeld and isKeyPressed never see it, though
				// onKeyDown still passes it through padKey and the state checks.
				return 0;
		}
	}

	/**
	 * True when any bit of mask is held, so a combined mask such as 16416 tests several keys at
	 * once; a mask of 0 is always false.
	 */
	static boolean isKeyHeld(int mask) {
		return (keysHeld & mask) != 0;
	}

	/** Pressed since the last frame. */
	static boolean isKeyPressed(int mask) {
		// Cleared only by run after a play update, by clearKeys, or when onKeyDown enters play, so
		// on the title and pause screens presses keep adding up.
		return (keysPressed & mask) != 0;
	}

	/**
	 * Drops the keys from both sets at once; they come back only with the next onKeyDown for them,
	 * even if no onKeyUp has arrived.
	 */
	static void clearKeys(int mask) {
		keysHeld &= ~mask;
		keysPressed &= ~mask;
	}

	/**
	 * Clears only the held bit, from the raw code: releasing '2' clears digit bit 4, the same bit
	 * onKeyDown set for it, and never the up bit.
	 */
	protected final void onKeyUp(int keyCode) {
		keysHeld &= ~keyBit(keyCode);
	}

	/** Puts a new actor at the end of actors. */
	static void registerActor(Actor actor) {
		// Allocated on first use with MAX_ACTORS slots and kept for later Game instances;
		// actorCount is the next free slot and grows by one per call.
		if (actors == null) {
			actors = new Actor[MAX_ACTORS];
		}
		// No bound check and no duplicate check: registering the same actor twice takes two slots.
		actors[actorCount++] = actor;
	}

	/** Rectangles are {left, top, right, bottom}; right and bottom lie outside. */
	static boolean rectsOverlap(int[] a, int[] b) {
		// Half-open test: {0, 0, 10, 10} and {10, 0, 20, 10} share only an edge, and 10 < 10
		// fails, so they do not overlap.
		return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
	}

	/** As rectsOverlap, with shared edges counted. */
	static boolean rectsTouch(int[] a, int[] b) {
		// The same pair touches here, since 10 <= 10 holds; a one-pixel gap, {0, 0, 10, 10}
		// against {11, 0, 20, 10}, still fails.
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	static boolean pointInRect(int x, int y, int[] r) {
		// Left and top edges count, right and bottom do not: with r = {0, 0, 10, 10}, (0, 0) is in
		// and (10, 5) is out.
		return x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
	}

	static boolean isEmptyRect(int[] r) {
		// Empty when width or height is zero or negative, so {5, 5, 5, 9} is empty; pointInRect is
		// false for every point of an empty rectangle.
		return r[2] <= r[0] || r[3] <= r[1];
	}

	static int[] ensureRect(int[] r) {
		// A null argument gets a fresh zeroed array, which isEmptyRect reports as empty; a
		// non-null one is returned as the same object, not a copy.
		return r != null ? r : new int[4];
	}

	/** The length of the step (dx, dy). */
	static int distance(int dx, int dy) {
		// Squares in double so large steps do not overflow int, then the cast truncates: (3, 4)
		// gives 5, and (1, 1) gives 1 since 1.414 loses its fraction.
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}

	static int distance(int x1, int y1, int x2, int y2) {
		// Swapping the points only flips the signs of dx and dy, which squaring removes, so the
		// result is symmetric.
		return distance(x2 - x1, y2 - y1);
	}

	/** In whole pixels. */
	static int distance(Actor a, Actor b) {
		// Each difference is shifted to pixels before squaring, so 768 apart is 3 pixels, and a
		// difference of -1 shifts to -1 rather than 0.
		return distance((b.posX - a.posX) >> 8, (b.posY - a.posY) >> 8);
	}

	/** low to high, both included. */
	static int random(int low, int high) {
		// Forwards to randomInt with low before high.
		return randomInt(low, high);
	}

	/**
	 * Both ends included: inRange(10, 0, 10) is true; with low above high no value is in range.
	 */
	static boolean inRange(int value, int low, int high) {
		return value >= low && value <= high;
	}

	static int clamp(int value, int low, int high) {
		// Expects low <= high: clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0; with low
		// above high, values below low give low and all others give high.
		return value < low ? low : value > high ? high : value;
	}

	static int capValue(int value, int max) {
		// Upper bound only: capValue(-50, 10) stays -50.
		return value > max ? max : value;
	}

	/**
	 * Reads gameState, player, frameCount and soundOff and writes no game state.
	 */
	public final void drawFrame(CanvasPainter g) {
		int w = GameSettings.screenW;
		int h = GameSettings.screenH;
		// The clip is reset to the full screen first, so a clip left by earlier drawing on the
		// same painter does not cut the frame.
		g.setClipRegion(0, 0, w, h);
		// Dark blue in play; title, pause and any other state share the dark red.
		g.setColor(gameState == STATE_PLAY ? 0x102030 : 0x301020);
		g.fillRect(0, 0, w, h);
		// Drawn in pause as well as play, so the marker stays behind the paused text; on the title
		// player is not read at all.
		if (gameState != STATE_TITLE) {
			// the level's ground as a band, the player's marker on it
			g.setColor(0x406040);
			g.fillRect(0, h - 80, w, 80);
			g.setColor(0x40C0FF);
			// The pixel position marks the centre of a 16 by 24 box: a player at 120, 200 gets a
			// box from 112, 188 to 128, 212.
			g.fillRect((player.posX >> 8) - 8, (player.posY >> 8) - 12, 16, 24);
		}
		g.setColor(0xFFFFFF);
		// Centred at half the screen width, 40 pixels down; title() searches the game list again
		// on every frame.
		g.drawString(title(), w / 2, 40, 17);
		// Any state other than title and pause, STATE_ENDED included, shows PLAY.
		String state = gameState == STATE_TITLE ? "TITLE: press fire" : gameState == STATE_PAUSE ? "PAUSED: fire quits, arrows resume" : "PLAY";
		g.drawString(state, w / 2, 70, 17);
		// soundOff is read afresh on each draw, so a change made while the game runs shows on the
		// next frame.
		g.drawString("frame " + frameCount + (soundOff ? "  sound off" : "  sound on"), w / 2, 90, 17);
	}

	/**
	 * Records the key first, then acts on it; recording uses the raw code and the state logic the
	 * padKey code, so '2' sets digit bit 4 for isKeyHeld but moves the marker like up.
	 */
	protected final void onKeyDown(int keyCode) {
		synchronized (Game.class) {
			// Under the Game.class lock, matching run's clearing of consumed presses.
			keysHeld |= keyBit(keyCode);
			keysPressed |= keyBit(keyCode);
		}
		// From here keyCode is the phone code: '4' (52) becomes 21 and moves left exactly as code
		// 21 does.
		keyCode = padKey(keyCode);
		// Fire is 23, 66 or 12, and '5' arrives here as 23 through padKey; 12 is the raw code that
		// keyBit puts on digit 5.
		boolean fire = keyCode == 23 || keyCode == 66 || keyCode == 12;
		// Checked ahead of every state: code 7 and '0', mapped to 7, end the game from title, play
		// or pause.
		if (keyCode == 7) {
			app.notifyDestroyed();
		} else if (gameState == STATE_TITLE) {
			if (fire) {
				// Presses made on the title, this Fire included, are dropped so the first play
				// frame starts with none.
				keysPressed = 0;
				gameState = STATE_PLAY;
			}
		} else if (gameState == STATE_PAUSE) {
			if (fire) {
				app.notifyDestroyed();
			} else if (keyCode >= 19 && keyCode <= 22) {
				keysPressed = 0;
				gameState = STATE_PLAY;
			}
		} else if (gameState == STATE_PLAY) {
			if (fire) {
				gameState = STATE_PAUSE;
			} else if (keyCode == 21 && player.posX > 8 << 8) {
				player.posX -= 4 << 8;
			} else if (keyCode == 22 && player.posX < (GameSettings.screenW - 8) << 8) {
				player.posX += 4 << 8;
			} else if (keyCode == 19 && player.posY > 12 << 8) {
				player.posY -= 4 << 8;
			} else if (keyCode == 20 && player.posY < (GameSettings.screenH - 12) << 8) {
				player.posY += 4 << 8;
			}
		}
	}

	/** The on-screen pad's digits as the phone's keys: 2, 8, 4, 6 the arrows, 5 fire, 0 the quit. */
	private static int padKey(int keyCode) {
		// Codes other than these six come back unchanged, so 19 to 23 and 66 pass through as they
		// are.
		switch (keyCode) {
			case 50:
				return 19;
			case 56:
				return 20;
			case 52:
				return 21;
			case 54:
				return 22;
			case 53:
				return 23;
			case 48:
				return 7;
			default:
				return keyCode;
		}
	}

	// Members the folder calls, lost with the class: fields start at their plain values, and methods
	// do nothing and give 0, false or null.
	static Actor activeActor;
	static Actor[] activeActors;
	static int activeCount;
	static Actor activeEffect;
	static Actor activePopup;
	static Object activePrompt;
	static ScriptRunner activeScript;
	/**
	 * Next free slot in actors; registerActor raises it, the constructor sets it back to 0, and
	 * nothing else in this class lowers it.
	 */
	static int actorCount;
	static int[] actorKinds;
	static Object actorLayer;
	static Actor[] actorList;
	static int actorTotal;
	/**
	 * Null until the first registerActor; slots from actorCount on hold null or actors registered
	 * before actorCount was last reset.
	 */
	static Actor[] actors;
	static boolean actorsRemoved;
	static Sprite aimCursor;
	static boolean alarm;
	static int alienCount;
	static Actor[] allActors;
	static int allCount;
	static int[] altSpriteIndex;
	static int ambientLevel;
	static int animFrame;
	static int animSpeed;
	static int animTimer;
	static int associatedTrigger;
	static int attackMode;
	static Object basePath;
	static int beamColor;
	static int boostSlot;
	static Actor boss;
	static boolean bossMode;
	static int[] bounds;
	static boolean busy2;
	static int cacheCount;
	static int cacheIndex;
	static int cacheKey;
	static Object cacheList;
	static int cacheSize;
	static Object cacheTable;
	static Object cacheValue;
	/**
	 * No method here moves the camera: setCamera, moveCamera and scrollTo have empty bodies, and
	 * drawFrame draws with no camera offset.
	 */
	static int camX;
	static int camY;
	static int camZ;
	static int[] cameraLimits;
	static int cameraMaxX;
	static int cameraMaxY;
	static int cameraMinX;
	static int cameraMinY;
	static int cameraOffsetX;
	static int cameraOffsetY;
	static int cameraX;
	static int cameraY;
	static Actor cameraZone;
	static boolean canPlay;
	static int candidateIndex;
	static Position[] candidates;
	static Actor carriedActor;
	static char[] charBuffer;
	static Object charsetName;
	static int cheatA;
	static int cheatB;
	static int cheatC;
	static int cheatCount;
	static int cheatD;
	static int cheatE;
	static int cheatF;
	static boolean cheatFlag;
	static int cheatIndex;
	static int cheatLevel;
	static int cheatMask;
	static int cheatSum;
	static int chunkIndex;
	static int chunkSize;
	static int clearColor;
	static int clearIndex;
	static int[] codeTable;
	static int colIndex;
	static int collisionLayer;
	static int colorA;
	static int colorB;
	static int colorC;
	static Object colorCache;
	static int colorD;
	static boolean colorDirty;
	static int colorE;
	static int colorF;
	static boolean colorFlag1;
	static boolean colorFlag2;
	static boolean colorFlag3;
	static boolean colorFlag4;
	static boolean colorFlag5;
	static boolean colorFlag6;
	static int colorG;
	static int colorIndex;
	static int[] colorSet;
	static int[] colorTable;
	static Object colorTable2;
	static Actor companion;
	static int count1;
	static int count2;
	static int currentChunk;
	static int currentLevel;
	static Actor currentPopup;
	static Region currentRegion;
	static int cursorCol;
	static int cursorRow;
	static boolean darkness;
	static int deathCount;
	static int[] defaultSpriteByKind;
	static int delayTicks;
	static Object dialogLayer;
	static boolean dialogOpen;
	static Object dialogText;
	static int dialogWidth;
	static int difficulty;
	static boolean dragActive;
	static boolean dragFlag;
	static int dragIndex;
	static int dragSlot;
	static int dragTimer;
	static int edgeFlags;
	static Object effectLayer;
	static Object effectList;
	static Object effectTable;
	static Object effectTable2;
	static int elapsed;
	static boolean enabled;
	static boolean encounterActive;
	static Actor[] enemies;
	static int enemyCount;
	static Actor[] entryBuffer;
	static Actor[] entryBuffer2;
	static Actor[] entryBuffer3;
	static int entryCount2;
	static int entryIndex;
	static boolean exitRequested;
	static Object extraBuffer;
	static Object extraBuffer2;
	static int extraCount;
	static boolean fadeIn;
	static boolean fadeStarted;
	static int fadeStep;
	static int fieldPosition;
	static int fieldSize;
	static int fieldX;
	static int fieldY;
	static int flagBits;
	static boolean flagC;
	static boolean flagD;
	static boolean flagG;
	static boolean flagH;
	static boolean flagI;
	static boolean flagI2;
	static boolean flagJ;
	static boolean flagJ2;
	static boolean flagK;
	static boolean flagL;
	static boolean flagM;
	static boolean flagN;
	static boolean flagRL;
	static boolean flagRM;
	static boolean flagS;
	static boolean flagT;
	static boolean flagTi;
	static boolean flagTj;
	static boolean flagTk;
	static boolean flagV;
	static boolean flagX;
	static boolean flagY;
	static int flashTimer;
	static int flipA;
	static int flipB;
	static int flipC;
	static int flipD;
	static int flipE;
	static int flipF;
	static boolean flipFlag1;
	static boolean flipFlag10;
	static boolean flipFlag11;
	static boolean flipFlag2;
	static boolean flipFlag3;
	static boolean flipFlag4;
	static boolean flipFlag5;
	static boolean flipFlag6;
	static boolean flipFlag7;
	static boolean flipFlag8;
	static boolean flipFlag9;
	static int flipG;
	static int flipH;
	static int flipI;
	static int flipIndex;
	static int flipIndex2;
	static int flipJ;
	static int flipK;
	static int flipL;
	static Object flipList;
	static int flipM;
	static int flipN;
	static int flipO;
	static int flipP;
	static int flipQ;
	static int flipR;
	static int flipS;
	static int flipT;
	static Object flipTable;
	static Object flipTable2;
	static int flipU;
	static int flipV;
	static int flipW;
	static boolean flipX;
	static Actor focusActor;
	static Object focusSprite;
	static Object followedActor;
	static Object fontData;
	static Object fontWidths;
	static Actor[] fonts;
	static boolean forceRefresh;
	static int frameInterval;
	static int freezeCount;
	static int freezeTimer;
	static Object frozenData;
	static int gameMode;
	/**
	 * The pause handling in onKeyDown changes only gameState; this flag and isPaused keep their
	 * values through a pause.
	 */
	static boolean gamePaused;
	/**
	 * Only the STATE_ constants are written by this class; run, drawFrame and onKeyDown all branch
	 * on it.
	 */
	static int gameState;
	static int gameTick;
	static int gameTime;
	static int gridCount;
	static int gridH;
	static int gridStep;
	static int gridW;
	static int gridX;
	static int gridY;
	static int halfWidth;
	static boolean hasBoss;
	static boolean hasCheckpoint;
	static boolean hasEnded;
	static boolean hasHeader;
	static boolean hideBars;
	static int hitCount;
	static int[] hitRect;
	static int hitboxCount;
	static Actor[] hitboxes;
	static int hoverIndex;
	static Object hudLayout;
	static int hudScale;
	static Object hudText;
	static int hudTimer;
	static int[] imageList;
	static boolean inCutscene;
	static boolean inLoad;
	static int indexA;
	static Actor[] indexArray;
	static Actor[] indexArray2;
	static int indexB;
	static int indexC;
	static int indexD;
	static int indexE;
	static int indexF;
	static boolean indexFlag1;
	static boolean indexFlag2;
	static boolean indexFlag3;
	static Object indexList;
	static short[] indexTable;
	static int[] indexTable2;
	static Object inputBuffer;
	static boolean isBusy;
	static boolean isFrozen;
	static boolean isLooping;
	static boolean isMuted;
	static boolean isNewGame;
	static boolean isPaused;
	static boolean isSuspended;
	static Object itemCache;
	static int itemCount2;
	static int itemCursor;
	static int itemFlags;
	static boolean itemHintShown;
	static boolean itemHover;
	static int[] itemList;
	static int itemOffset;
	static int itemPage;
	static boolean itemSelected;
	static int[] itemSlots;
	static int itemSpan;
	static int[] itemSpriteIndex;
	static boolean itemVisible;
	static boolean itemsDirty;
	static boolean itemsLocked;
	static Object keyMap;
	static int[] kinds;
	static int languageIndex;
	static int lastDir;
	static int lastEvent;
	static int lastSlot;
	static int lastSpriteId;
	static int lastSpriteId2;
	static int layerStep;
	static Actor[] layers;
	static int[] levelBounds;
	static int levelCount;
	static int levelIndex;
	static int levelState;
	static int levelType;
	static int lineCount;
	static int lineIndex;
	static int[] listA;
	static int[] listB;
	static int[] listC;
	static Object loadBuffer;
	static int loadStage;
	static Object localeTag;
	static Object lockedTarget;
	static Object mainTable;
	/**
	 * Set by the constructor to {0, 0, screenW, screenH} in the {left, top, right, bottom} form
	 * rectsOverlap and pointInRect take, with the screen size read once at construction.
	 */
	static int[] mapBounds;
	static Object mapCache;
	static int mapData;
	static int markerX;
	static int markerY;
	static int maxEnemies;
	static int maxLives;
	static Object memoryBallast;
	static int menuDepth;
	static String[] menuItems2;
	static int menuState2;
	static int menuTimer;
	static int[] menuWidths;
	static boolean musicOn;
	static int nearCount;
	static Actor[] nearby;
	static boolean needsDraw;
	static boolean needsRedraw;
	static boolean needsRefresh;
	static boolean noSave;
	static byte[] noiseBuffer;
	static byte[] noiseBuffer2;
	static int objectCount;
	static Actor[] objects;
	static int[][] obstacles;
	static int offsetZ;
	static int overflowBottom;
	static int overflowLeft;
	static int overflowMask;
	static int overflowRight;
	static int overflowTop;
	static Actor overlay;
	static Object pageBody;
	static Object pageFooter;
	static int pageHeight;
	static int pageIndex;
	static int pageOffset;
	static int pageScale;
	static Object pageTitle;
	static byte[] palette;
	static byte[] palette2;
	static boolean[] palettePresent;
	static Object pathBuffer;
	static int pauseTimer;
	static Actor pendingActor;
	static int pendingCount;
	static int pendingEvent;
	static boolean pendingRefresh;
	static boolean pendingReturn;
	static int phase;
	static int phase2;
	static int phase3;
	static boolean pickupBusy;
	static int pixelX;
	static int pixelY;
	static int pixelZ;
	/**
	 * Built once per Game as kind 0 of Actor.createObject; run updates it only in play, onKeyDown
	 * moves it and drawFrame draws it through posX and posY.
	 */
	static PlayerActor player;
	static boolean popupOpen;
	static int prevCamX;
	static int previousMode;
	static Actor primaryScroller;
	static Actor[] priority;
	static Object progressTable;
	static int projectileCount;
	static Actor[] projectiles;
	static int promptIndex;
	static boolean promptVisible;
	static Object queueEntries;
	static int queueIndex;
	static int readCount;
	static int readTotal;
	static int refreshFlag;
	static int rejectedSpawns;
	static boolean replaying;
	static int reserveSentinel;
	static Object resourceState;
	static Actor respawnPoint;
	static int retryLimit;
	static int rewardCount;
	static int rewardTimer;
	static int rowIndex;
	static int saveSlot;
	static int savedItem;
	static int savedItemFlags;
	static int savedSlotA;
	static int savedSlotB;
	static int savedViewX;
	static int savedViewY;
	static int savedWeaponType;
	static int scaledHeight;
	static Actor[] sceneActors;
	static int sceneCount;
	static int sceneType;
	static int[] scratch;
	static ScriptRunner script;
	static ScriptRunner scriptRunner;
	static Object scriptTable;
	static byte[][][] scripts;
	static Object scrollBuffer;
	static int scrollDirection;
	static int scrollDown;
	static int scrollIndex;
	static int scrollLeft;
	static Actor scrollLock;
	static int scrollMode;
	static int scrollPosition;
	static int scrollRight;
	static int scrollSpeed;
	static int scrollSpeed2;
	static int scrollStartX;
	static int scrollStartY;
	static int scrollUp;
	static int scrollX;
	static int scrollY;
	static Actor secondActor;
	static Actor secondaryScroller;
	static long seed;
	static Object selected;
	static Actor selectedActor;
	static Object selectedItem;
	static int selectedRow;
	static int selectedSlot;
	static boolean sfxOn;
	static int shadowLevel;
	static int shakeAmount;
	static int shakeOffset;
	static boolean shakeOn;
	static int shakeTime;
	static int shotCount;
	static boolean showHud;
	static boolean showMenu;
	static Object skipBuffer;
	static boolean skipIntro;
	static int slotCount2;
	static byte[] slotFlags;
	static int slotOffset;
	static int slotTotal;
	static int[] slotX;
	static int[] slotY;
	static int[] slotZ;
	static Actor[] slots;
	static boolean slotsActive;
	static int slowFactor;
	static boolean slowMotion;
	static Object soundBuffer;
	static int spawnCap;
	static int spawnLimit;
	static Object spawnTable;
	static int spawnedCount;
	static int speedScale;
	static int speedX;
	static int speedY;
	static int speedZ;
	static Object spriteA;
	static Object spriteA2;
	static Sprite[] spriteArray;
	static Object spriteB;
	static Object spriteB2;
	static Object spriteC;
	static Object spriteC2;
	static Object spriteD;
	static Object spriteD2;
	static Object spriteE;
	static Object spriteF;
	static int[] spriteFlags;
	static Object spriteG;
	static Object spriteH;
	static int[] spriteIndex;
	static int[] spriteIndexByType;
	/**
	 * Filled by the first constructor with 64 TileMaps and left as it is by every later one.
	 */
	static TileMap[] spriteResources;
	static Object spriteSheet;
	static int[] stageCounts;
	static int stageId;
	static int stageIndex;
	static Object stageNames;
	static int[][] stageTable;
	static Object statBuffer;
	static Object statTable;
	static boolean stateReset;
	static int stepResult;
	static int tapA;
	static int tapB;
	static int tapC;
	static int[] tapCounts;
	static int tapD;
	static int tapDelay;
	static int tapE;
	static int tapF;
	static boolean tapFlag;
	static boolean tapFlag2;
	static boolean tapFlag3;
	static boolean tapFlag4;
	static int tapG;
	static int tapH;
	static int tapI;
	static int tapIndex;
	static int tapIndex2;
	static int tapJ;
	static int tapK;
	static int tapL;
	static Object tapList;
	static Object tapList2;
	static Object tapList3;
	static int tapM;
	static int tapStep;
	static int targetCount;
	static Object targetSprite;
	static Actor[] targets;
	static int teleportTarget;
	static Actor[] textBoxes;
	static Object textBuffer;
	static Object textBuffer2;
	static Object textBuffer3;
	static Object textBuffer4;
	static Object textBuffer5;
	static TextScroller textScroller;
	static Object textTable;
	static Object textTable2;
	static byte[] tileFlags;
	static int[] tileLayer;
	static Object tileNames;
	static Object tileRows;
	static Object tileSet;
	static int timeDivisor;
	static int timeLimit;
	static boolean timeScaled;
	static int timerP;
	static int trackedCount;
	static Object trailBuffer2;
	static int triggerId;
	static int[] unitCategories;
	static int unitCount;
	static Actor[] units;
	static int[] viewBounds;
	static int[] viewRect;
	static int[] viewTable;
	static int viewX;
	static int viewY;
	static int viewZ;
	static int volume;
	static int waitTimer;
	static int wallOffset;
	/**
	 * Calls from here to the end change no field of this class; real effects come from the members
	 * above, such as rectsOverlap, distance, clamp, setState and registerActor.
	 */
	static void activate(Actor p0, int p1) {}
	static void activateBoost() {}
	/**
	 * Always false; a real box test is rectsOverlap, or pointInRect for a point.
	 */
	static boolean actorInRect(Actor p0, int[] p1) { return false; }
	static void addCandidate(Integer p0) {}
	static void addCandidate(Position p0) {}
	static void addItem(int p0, int p1) {}
	static void addLevelScore(int p0) {}
	static void addReward(int p0) {}
	static void addScore(int p0) {}
	static void addToBag(Integer p0) {}
	static void adjustLayer(int p0, int p1) {}
	static void applySlots(int[] p0) {}
	static int argumentSize(byte p0) { return 0; }
	static void assignActor(Actor p0, short p1) {}
	static int bagSize() { return 0; }
	static int baseLevel(Actor p0) { return 0; }
	static void beginFade() {}
	static void buildFormation(Actor p0) {}
	static boolean canEnter(int p0, int p1, int p2) { return false; }
	static int candidateCount() { return 0; }
	static int cellDistance(int p0, int p1) { return 0; }
	static int cellFlag(int p0, int p1) { return 0; }
	static boolean checkCondition(int p0) { return false; }
	static boolean checkDownInput() { return false; }
	static void checkpoint() {}
	/**
	 * Returns 0 for every input, unlike clamp and capValue.
	 */
	static int clampIndex(int p0, int p1) { return 0; }
	static void clearCameraLimits(int[] p0) {}
	static void clearCandidates(int p0) {}
	static void clearChannel(int p0) {}
	static void clearFlags(int p0) {}
	static void clearHints() {}
	static void clearPending() {}
	static void clearRect(int[] p0) {}
	static void closeDialog() {}
	static void closeMenus() {}
	static boolean coinFlip() { return false; }
	static int collisionAt(int p0, int p1) { return 0; }
	static void completeLevel() {}
	static void consumeItems(int p0) {}
	static Sprite createBackLayer() { return null; }
	static Actor createEffect(int p0, int p1, int p2, int p3) { return null; }
	static Sprite createLayer(int p0, boolean p1) { return null; }
	static Object currentCandidate() { return null; }
	static Object dequeue() { return null; }
	static void disableRadar() {}
	static void drawLine(int p0, int p1, int p2, int p3, int p4, int p5) {}
	/**
	 * Draws nothing; drawFrame writes its text with CanvasPainter.drawString.
	 */
	static void drawText(CanvasPainter p0, String p1, int p2, int p3, int p4, int p5, boolean p6, int p7) {}
	static void drawText(String p0, int p1, int p2, int p3, int p4, int p5, int p6) {}
	static void drawThickLine(CanvasPainter p0, int p1, int p2, int p3, int p4, int p5, int p6) {}
	static void enableRadar() {}
	static void endFade() {}
	static void endLevel() {}
	static void enqueue(Actor p0) {}
	static void enqueue(Integer p0) {}
	static void fillTiles(int p0, int p1, int p2, int p3, int p4) {}
	/**
	 * Returns null like every finder here; actors, filled by registerActor, is the only actor list
	 * this class fills.
	 */
	static Actor findActor(int p0) { return null; }
	static Actor findByAttr3(int p0) { return null; }
	static Actor findById(int p0) { return null; }
	static Actor findByLinkId(int p0) { return null; }
	static Actor findByLinkId(short p0) { return null; }
	static Actor findEnemy(int p0) { return null; }
	static int findLastFlaggedCell() { return 0; }
	static Actor findOwner(Actor p0) { return null; }
	static int findSpecialCell() { return 0; }
	static Actor findTarget(Actor p0) { return null; }
	static void flashScreen(int p0, int p1, int p2) {}
	static int frameForType(int p0) { return 0; }
	static int frameIndexFor(int p0) { return 0; }
	static int fromScreenX(int p0) { return 0; }
	static int fromScreenY(int p0) { return 0; }
	static void gameOver() {}
	static int getArmorId(int p0) { return 0; }
	static int getArmorReduction(int p0) { return 0; }
	static int getAttackBonus() { return 0; }
	static Actor getCompanion() { return null; }
	static int getItemCapacity(int p0) { return 0; }
	static int getItemCount(int p0) { return 0; }
	static int getItemDamage(int p0) { return 0; }
	static int getItemDrain(int p0) { return 0; }
	static int getItemId(int p0) { return 0; }
	static int getItemKey(int p0) { return 0; }
	static int getItemSlot(int p0) { return 0; }
	static Actor getLinkedActor(int p0) { return null; }
	static int getPotionGuard() { return 0; }
	static int getPotionHealFull() { return 0; }
	static int getPotionHealLarge() { return 0; }
	static int getPotionHealMedium() { return 0; }
	static int getPotionHealSmall() { return 0; }
	static int getProgress() { return 0; }
	static int getReviveGuardLarge() { return 0; }
	static int getReviveGuardMedium() { return 0; }
	static int getReviveGuardSmall() { return 0; }
	static int getReviveHealLarge() { return 0; }
	static int getReviveHealMedium() { return 0; }
	static int getReviveHealSmall() { return 0; }
	static int getSavedValue(int p0) { return 0; }
	/**
	 * Gives 0; the screen size drawFrame and the constructor use comes from GameSettings.screenW
	 * and screenH.
	 */
	static int getScreenHeight() { return 0; }
	static int getShieldValue() { return 0; }
	static int getSlotIndex(int p0) { return 0; }
	static int getSortY(Actor p0) { return 0; }
	static int getStageMask(int p0) { return 0; }
	static int getString(int p0) { return 0; }
	static int getTerrainAt(int p0, int p1) { return 0; }
	static String getText(int p0) { return null; }
	static int getTierThreeBonus() { return 0; }
	static int getTile(int p0, int p1) { return 0; }
	static int getTileAt(int p0, int p1) { return 0; }
	static int getTileCount(int p0) { return 0; }
	static int getTileFlags(int p0, int p1) { return 0; }
	static int getTileType(int p0, int p1) { return 0; }
	static int getUpgradeLevel(int p0) { return 0; }
	static int getUpgradeLevel(int p0, int p1) { return 0; }
	static int getUpgradeValue(int p0) { return 0; }
	static int getValue(int p0, int p1, int p2) { return 0; }
	static int getZoneAt(int p0, int p1) { return 0; }
	static void giveAmmo(int p0) {}
	static boolean giveItem(int p0) { return false; }
	static boolean giveSpecial(int p0) { return false; }
	static boolean giveWeapon(int p0) { return false; }
	static void handleInput(Actor p0) {}
	static boolean hasDrops() { return false; }
	static boolean hasFlag(int p0) { return false; }
	static boolean hasFlags(int p0) { return false; }
	static boolean hasGlobalFlag(int p0) { return false; }
	static void hideHud() {}
	/**
	 * False for every input; pointInRect is the working point test.
	 */
	static boolean inRect(int p0, int p1, int p2, int p3, int p4, int p5) { return false; }
	static boolean intersects(Actor p0, int[] p1) { return false; }
	static boolean isAlarmMode() { return false; }
	static boolean isBasicSpawnBlocked() { return false; }
	static boolean isBlocked(int[] p0) { return false; }
	static boolean isBossFight() { return false; }
	static boolean isBoxOffscreen(int[] p0) { return false; }
	static boolean isCameraClamped() { return false; }
	static boolean isChallengeMode() { return false; }
	static boolean isCoopMode() { return false; }
	static boolean isCutscene() { return false; }
	static boolean isDarkMode() { return false; }
	static boolean isDemoMode() { return false; }
	static boolean isDialogOpen() { return false; }
	static boolean isDropLimited() { return false; }
	static boolean isEasyDifficulty() { return false; }
	static boolean isEasyMode() { return false; }
	static boolean isEscapeMode() { return false; }
	static boolean isFirstLevelBoostA() { return false; }
	static boolean isFirstLevelBoostB() { return false; }
	static boolean isFixedStats() { return false; }
	/**
	 * Ignores the isFrozen field and returns false.
	 */
	static boolean isFrozen() { return false; }
	static boolean isHardDifficulty() { return false; }
	static boolean isHardMode() { return false; }
	static boolean isInCutscene() { return false; }
	static boolean isInSpecialZone(int[] p0) { return false; }
	static boolean isInView(Actor p0) { return false; }
	static boolean isInside(Actor p0, int[] p1) { return false; }
	static boolean isInside(int[] p0, int[] p1) { return false; }
	/**
	 * Always false; isKeyHeld and isKeyPressed read the bits onKeyDown records.
	 */
	static boolean isKeyDoublePressed(int p0) { return false; }
	static boolean isLevelDone() { return false; }
	static boolean isLockdown() { return false; }
	static boolean isMountedState() { return false; }
	static boolean isNoRespawnMode() { return false; }
	/**
	 * False even for an actor inside mapBounds.
	 */
	static boolean isOnScreen(Actor p0) { return false; }
	static boolean isOneHitMode() { return false; }
	static boolean isOneLifeMode() { return false; }
	static boolean isOverCapacity() { return false; }
	static boolean isReady() { return false; }
	/**
	 * Returns false whatever the running field holds; run's loop reads running directly.
	 */
	static boolean isRunning() { return false; }
	static boolean isScoredLevel() { return false; }
	static boolean isScoredMode() { return false; }
	static boolean isSecondLevelBoostA() { return false; }
	static boolean isSecondLevelBoostB() { return false; }
	static boolean isSpawnLimited() { return false; }
	static boolean isSpawnTagged() { return false; }
	static boolean isStealthMode() { return false; }
	static boolean isStoryMode() { return false; }
	static boolean isSurvivalMode() { return false; }
	static boolean isTimedMode() { return false; }
	static boolean isVisible() { return false; }
	static boolean isVisionBlocked() { return false; }
	static boolean isVisionLimited() { return false; }
	static int itemCount(int p0) { return 0; }
	static int itemTypeOf(int p0) { return 0; }
	static int levelOf(Actor p0) { return 0; }
	/**
	 * Returns 0, not a bounded value; clamp and capValue do the bounding here.
	 */
	static int limit(int p0, int p1) { return 0; }
	static void loadArea(int p0) {}
	static void loadMap(int p0) {}
	static void lockControls() {}
	static int mapX(int p0) { return 0; }
	static int mapY(int p0) { return 0; }
	static void markDirty(int p0) {}
	static void markRespawn(PlayerActor p0, int p1) {}
	static int maskToItem(int p0) { return 0; }
	/**
	 * Returns null rather than an array; ensureRect turns such a null into an empty rectangle.
	 */
	static int[] mergeBounds(int[] p0, int[] p1) { return null; }
	static void moveCamera(int p0, int p1, boolean p2) {}
	static Actor nearestTarget(Actor p0) { return null; }
	static int nextSpawnId() { return 0; }
	static int[] normalizeRect(int[] p0) { return null; }
	static void onActorDeath(Actor p0, boolean p1) {}
	static void onActorDestroyed(Actor p0) {}
	static void onActorHit(Actor p0) {}
	static void onActorKilled(Actor p0) {}
	static void onActorKilled(Actor p0, boolean p1) {}
	static void onArmorBroken() {}
	static void onBlast() {}
	static void onFinishingBlow() {}
	static void onPlayerDeath() {}
	static void onPlayerHit() {}
	static void onTimerTick() {}
	static void onTransitionFinished() {}
	static void openDialog(short p0) {}
	static void openMenu(int p0) {}
	static Object pickCandidate() { return null; }
	static Object pickFromBag() { return null; }
	static int pickRandomKind() { return 0; }
	static void playPickupSound() {}
	static void playSfx(int p0) {}
	/**
	 * Makes no sound; the sound work this class drives is Sprite.processQueue in run.
	 */
	static void playSound(int p0) {}
	static void playVoice(int p0) {}
	static void queueActor(Actor p0) {}
	static int queueSize() { return 0; }
	static int randomExcluding(int p0, int p1, int p2) { return 0; }
	static boolean rectHitsLayer(int[] p0, int p1) { return false; }
	static void refreshActor(Actor p0) {}
	static void refreshAttacks() {}
	static void refreshTargeting() {}
	static void refreshView() {}
	static void registerWaypoints(int[] p0) {}
	/**
	 * Leaves actors and actorCount as they are, so a registered actor keeps its slot.
	 */
	static void removeActor(Actor p0) {}
	static void resetBag(int p0) {}
	static void resetCandidates(int p0) {}
	static void resetCombo() {}
	/**
	 * Returns null and leaves its argument unchanged.
	 */
	static int[] resetRect(int[] p0) { return null; }
	static void resetScene() {}
	static void resetSelection() {}
	static void restartLevel() {}
	/**
	 * Returns 0; random gives an actual draw between its bounds.
	 */
	static int rollBetween(int p0, int p1) { return 0; }
	static int rollDie(Actor p0) { return 0; }
	static void runStep() {}
	static void scrollTo(int p0, int p1) {}
	static boolean segmentHits(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) { return false; }
	static void selectItemId(int p0) {}
	static void setCamera(int p0, int p1) {}
	static void setChapter(int p0) {}
	static void setCheckpoint(int p0) {}
	static void setDialogChoice(int p0) {}
	static void setEntryPoint(int p0) {}
	static void setExit(int p0, int p1) {}
	static void setFlag(int p0, boolean p1) {}
	static void setFocusActor(Actor p0) {}
	/**
	 * Does not touch gameState; setState is the method that changes it.
	 */
	static void setGameState(int p0) {}
	static void setHint(int p0) {}
	static void setLight(int p0) {}
	static void setMode(int p0) {}
	static void setMusic(int p0) {}
	static void setNextLevel(int p0) {}
	static void setObjective(int p0) {}
	static void setOption(boolean p0, int p1) {}
	/**
	 * Does not pause; Fire in play does that by moving gameState to STATE_PAUSE.
	 */
	static void setPaused(boolean p0) {}
	static void setScreen(int p0, int p1, boolean p2) {}
	static void setScrollMode(int p0) {}
	static void setSetting(int p0, int p1, int p2) {}
	static void setShake(int p0, int p1, int p2) {}
	static void setSpawn(int p0, int p1) {}
	static void setSwitch(boolean p0, int p1) {}
	static void setTile(int p0, int p1) {}
	static void setTimer(int p0) {}
	static void setView(int p0, int p1) {}
	static void shakeScreen(int p0, int p1, int p2) {}
	static void showEffect(int p0, int p1, int p2) {}
	static void showFlash(int p0, int p1) {}
	static void showHint(int p0) {}
	static void showHud() {}
	static void showMap() {}
	static void showMessage(int p0, int p1, int p2) {}
	static void showText(int p0) {}
	static void showTutorial(int p0) {}
	/**
	 * 0 for any pair; distance(Actor, Actor) gives the pixel distance.
	 */
	static int spanBetween(Actor p0, Actor p1) { return 0; }
	/**
	 * Returns null, and no actor is created or registered.
	 */
	static Actor spawn(int p0, int p1, int p2, int p3) { return null; }
	static Actor spawn(int p0, int p1, int p2, int p3, int p4, int p5, int p6, boolean p7, int p8, Actor p9) { return null; }
	static Actor spawnActor(int p0, int p1, int p2, int p3) { return null; }
	static Actor spawnActor(int p0, int p1, int p2, int p3, int p4, int p5, int p6, boolean p7, int p8, Actor p9) { return null; }
	static Actor spawnBullet(int p0, int p1, int p2, int p3, int p4, int p5, int p6, boolean p7, int p8, Actor p9) { return null; }
	static void spawnExplosion(int p0, int p1) {}
	static void spawnFx(int p0, int p1, int p2) {}
	static void spawnObject(int p0, int p1, int p2, int p3) {}
	static int spawnParticle(int p0, int p1, int p2, int p3) { return 0; }
	static int speedFor(int p0) { return 0; }
	static void startEffect(int p0) {}
	static void startShake(int p0, int p1, int p2) {}
	static int statMax(int p0) { return 0; }
	static int statValue(int p0) { return 0; }
	static void stopAll() {}
	static void stopSoundChannels(int p0) {}
	static int sumSlots(int p0, int p1) { return 0; }
	static void swapCandidates(int p0, int p1) {}
	static void teleport() {}
	static boolean testBits(int p0) { return false; }
	static String textOf(int p0) { return null; }
	static void tickTimers() {}
	static int tierOf(int p0) { return 0; }
	static int tileAt(int p0, int p1) { return 0; }
	static int tileFlagsAt(int p0, int p1) { return 0; }
	static boolean tileHitsLayer(int p0, int p1, int p2) { return false; }
	static int tileMaskAt(int p0, int p1) { return 0; }
	static int tileToPixelX(int p0) { return 0; }
	static int tileToPixelY(int p0) { return 0; }
	static int tileTypeAt(int p0, int p1) { return 0; }
	static int toPixelX(int p0) { return 0; }
	static int toPixelY(int p0) { return 0; }
	static int toSpeedX(int p0) { return 0; }
	static int toSpeedY(int p0) { return 0; }
	static void triggerEvent() {}
	static void triggerEvent(int p0) {}
	static void unlock(int p0, int p1) {}
	static void unlockControls() {}
	static void updateLayer(int p0, int p1, int p2) {}
	static void updateTerrain(int[] p0) {}
	static boolean usesPresetHealth() { return false; }
	/**
	 * Returns 0 for any value and range.
	 */
	static int wrap(int p0, int p1) { return 0; }
}
