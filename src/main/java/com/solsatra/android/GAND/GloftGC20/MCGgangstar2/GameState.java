/*
 * Drives a two-state screen from paint: the first call runs setUp, then any key on the title
 * switches to play, where pad keys move Actor.player in fixed-point units and the right soft key
 * goes back to the title. State lives in statics shared by every engine instance: shownState picks
 * not-set-up, title or play, soundLoaded is never cleared, and each setUp builds a new
 * Actor.player. resetStatics has to run before a fresh engine is used, or the next paint keeps the
 * old player and state. The long lists of fields and static methods give the rest of the package
 * names to call; of them, only soundOff feeds this loop.
 */
package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

import com.solsatra.android.wrapper.GameScreenLauncher;
import com.solsatra.android.wrapper.ScaleParams;

/**
 * Stands in for the game's lost main class (missions, menus, HUD, camera, spawning and levels).
 * It keeps the members that the folder calls; what those did is lost, so they hold no behaviour.
 * Its loop loads the plainest pack, plays the pack's sound through SoundPlayer unless the
 * carousel turned sound off, moves the player actor on the pad and draws plain placeholders with
 * the game's name and its current state.
 */
public final class GameState extends GameLoop {

    /**
     * Every field from here down to zoomLevel keeps its Java default (0, false or null) except
     * spawnParams. Neither setUp nor paint reads any of them except soundOff.
     */
    static boolean actionLocked;
    static short[][] actionTable;
    static int actionTimer;
    static int activeMission;
    static int[][] actorTable;
    static SoundPlayer aimMarker;
    static int aimSpeed;
    static int aimSpeedScale;
    static int aimX1;
    static int aimX2;
    static int aimY1;
    static int aimY2;
    static boolean alarmOn;
    static boolean alert;
    static int alertDistance;
    static int alertIndex;
    static SpriteFont[] animations;
    static SoundPlayer animator;
    static int armor;
    static boolean autoPlay;
    static String basePath;
    static int blockedSteps;
    static boolean bonusActive;
    static Actor bossActor;
    static int bottomHint;
    static boolean busy;
    static int calloutVariant;
    static boolean calloutsDisabled;
    static int capturedCount;
    static Actor cellActors;
    static Actor cellLinks;
    static int[][] cellObjects;
    static int[][] characterStates;
    static int chaseSpeedCap;
    static boolean choiceToggle;
    static int cmdState;
    static int collectedCount;
    static int[] collectedFlags;
    static Actor companion;
    static boolean confirmB;
    static GameState controller;
    static int cooldown;
    static int creditCount;
    static Actor currentAttacker;
    static int currentMode;
    static int currentTick;
    static int currentWorld;
    static boolean cutsceneActive;
    static int cutsceneId;
    static boolean damageDisabled;
    static int damageScale;
    static boolean debugMode;
    static int despawnDistance;
    static int[] dirSigns;
    static short[][] doorZones;
    static int effectType;
    static int facingTicks;
    static int factionCount;
    static boolean finished;
    static boolean flagA;
    static boolean flagB;
    static boolean flagG;
    static boolean flagK;
    static int[] flagThresholds;
    static int focusIndex;
    static int focusX;
    static int focusY;
    static SpriteFont[] fonts;
    static int frameDelay;
    static int frameTime;
    static boolean gameOver;
    static boolean heroActive;
    static boolean heroReady;
    static SoundPlayer hitMarkerAnim;
    static int[] hitMarkerPos;
    static int holdTicks;
    static int honourStart;
    static int hoverCol;
    static int hoverRow;
    static boolean hudHidden;
    static int idleFrames;
    static boolean inputLocked;
    static int[] inventory;
    static int itemAnimIdx;
    static int[] itemCounts;
    static byte[] itemFlags;
    static int laneSpacing;
    static Actor lastCell;
    static int lastCommand;
    static int lastKey;
    static int lastTime;
    static int[][] layers;
    static int level;
    static int[][] levelData;
    static int levelProgress;
    static boolean lowDetail;
    static boolean manualControl;
    static Actor mapCells;
    static int[][] mapData;
    static Actor markedActor;
    static int markedTarget;
    static int menuCommand;
    static int menuIndex;
    static int menuKey;
    static int menuLimit;
    static int[] menuMemo;
    static int menuMode;
    static int menuState;
    static int menuY;
    static String messageText;
    static int messageTimer;
    static int minSpeed;
    static int missionFlags;
    static int missionIndex;
    static int missionStage;
    static Actor missionTarget;
    static int missionWeapon;
    static int moveUnits;
    static boolean needRedraw;
    static int neutralCount;
    static boolean noFlash;
    static int npcRowMin;
    static int npcStartIndex;
    static boolean onFoot;
    static int[] opcodeLengths;
    static int[][] packedEntries;
    static int pageOffset;
    static int[][] pathNodes;
    static int pendingAction;
    static int pendingDoor;
    static int pendingMode;
    static boolean pendingPause;
    static boolean pendingReturn;
    static int pendingState;
    static int phase;
    static Actor playerActor;
    static SoundPlayer playerAnimator;
    static boolean playerCaught;
    static boolean playerDriving;
    static boolean playerSafe;
    static boolean playerStopped;
    static Actor playerVehicle;
    static int policeMode;
    static int posTrack;
    static int previousMode;
    static Actor previousPlayer;
    static int progressBase;
    static boolean pursuitActive;
    static int questItem;
    static int queuedCommand;
    static byte[][] rawStrings;
    static SoundPlayer reactionAnim;
    static int reactionIndex;
    static int[] rectCorners;
    static int[] rectEdges;
    static boolean refreshHud;
    static int requestTotal;
    static boolean resumeFlag;
    static short[][] routeData;
    static Actor routeMap;
    static int[][] routes;
    static int runSpeed;
    static String saveName;
    static int saveSlot;
    static Actor scratchActor;
    static boolean screenOffsetEnabled;
    static boolean scriptActive;
    static byte[][] scripts;
    static int scrollSpeed;
    static int selected;
    static int selectedId;
    static int selectedItem;
    static int selectedSlot;
    static int selectedTarget;
    static int selectedType;
    static boolean selectionHit;
    static boolean shaking;
    static int[][] slotTables;
    /**
     * Public, so code outside this package can set it. setUp reads it once per setup to decide on
     * loading sound. paint reads it every call, both to skip queueing and to print the sound-off
     * line.
     */
    public static boolean soundOff;
    static int spawnCounter;
    static byte[][] spawnNodes;
    /**
     * The only array in the list allocated when the class loads, with thirteen zeroed slots. The
     * other array fields start out null.
     */
    static int[] spawnParams = new int[13];
    static int speedDivisor;
    static int speedUnit;
    static SpriteFont[] spriteData;
    static boolean spritePending;
    static short[][] spriteTable;
    static SpriteFont[] sprites;
    static int stage;
    static int stageScore;
    static byte[] stateBytes;
    static boolean stealthMode;
    static int stepDelay;
    static boolean stepDone;
    static int stepSub;
    static Actor targetActor;
    static int targetItemType;
    static int targetKind;
    static int targetSub;
    static int[][] tileGrid;
    static short[][] tileSets;
    static short[][] tileWaypoints;
    static int timeAccum;
    static int topHint;
    static boolean touchAiming;
    static int touchWidth;
    static int touchX;
    static int touchY;
    static Actor touchedActor;
    static Actor trackedTarget;
    static int trigScale;
    static boolean truceActive;
    static int tutorialId;
    static int tutorialStage;
    static int tutorialStep;
    static int unitHeight;
    static int unitScale;
    static int unitWidth;
    static boolean useWaypoints;
    static boolean vehicleLocked;
    static int viewHeight;
    static boolean viewOffsetActive;
    static int viewOffsetX;
    static int viewOffsetY;
    static int viewScale;
    static boolean viewToggled;
    static int viewWidth;
    static boolean wasPlaying;
    static int waypointIndex;
    static byte[][] waypoints;
    static int worldAction;
    static int worldCooldown;
    static byte[][] worldSprites;
    static short[][] zones;
    static int zoomLevel;

    // The stand-in's own state: -1 not set up, 0 title, 1 playing.
    private static int shownState = -1;
    // Sound is set up once per process: SoundPlayer's thread runs until the process ends.
    private static boolean soundLoaded;
    /**
     * Filled by setUp from the launcher's list; it stays empty when no entry names GloftGAN2, and
     * paint then draws an empty first line.
     */
    private static String title;

    /**
     * Nothing is loaded here; all setup waits for the first paint, where shownState is still -1.
     */
    GameState(Object host, Object controls) {
        super(host, controls);
    }

    /** Called before a new engine is built after the last one was stopped. */
    static void resetStatics() {
        // With -1 the next paint runs setUp again, which reloads the text table, looks up the
        // title and builds a new player. soundLoaded is left as it is, so SoundPlayer is never
        // initialised twice in one process.
        shownState = -1;
        // Drops the old player so nothing from the stopped engine is drawn or moved before setUp
        // replaces it.
        Actor.player = null;
    }

    // Pack "data": item 0 is the text table (an empty byte[][]), item 1 a short silent sound.
    private static void setUp() {
        // Item 0 is read between openSection and closeStream, so the pack is opened and closed
        // before sound loading names "data" again.
        openSection("data");
        textData = (byte[][]) loadItem(0);
        closeStream();
        // Sound loads only when it is on and not yet loaded. If sound was off at the first setup
        // and is on after a later resetStatics, it loads on that later setup.
        if (!soundOff && !soundLoaded) {
            SoundPlayer.init();
            SoundPlayer.loadSound("data", 1);
            soundLoaded = true;
        }
        // Reset before the search so a title from an earlier setup is not kept. The loop does not
        // stop at a match, so with duplicate names the last matching entry wins. It takes
        // gameNames at the same index as gameList.
        title = "";
        for (int i = 0; i < GameScreenLauncher.gameList.size(); i++) {
            if (((ScaleParams) GameScreenLauncher.gameList.get(i)).name.equals(GloftGAN2.class.getName())) {
                title = GameScreenLauncher.gameNames[i];
            }
        }
        // The player starts at the centre of the screen, converted with toFixed so it shares units
        // with the movement step in paint.
        Actor.player = new Actor();
        Actor.player.posX = toFixed(instance.getWidth() / 2);
        Actor.player.posY = toFixed(instance.getHeight() / 2);
        // From here on paint skips setUp until resetStatics sets -1 again.
        shownState = 0;
    }

    void paint() {
        // Lazy setup means the first paint after construction or a reset pays for loading.
        if (shownState < 0) {
            setUp();
        }
        // Read after setUp so the title and player exist before any drawing, and read every call
        // so a resized screen changes the clamp and the grid.
        int w = getWidth();
        int h = getHeight();
        if (shownState == 0) {
            // Any key starts play, also one pressed and released within a frame.
            if (getJustPressedKey() != -1 || getReleasedKey() != -1) {
                shownState = 1;
                // soundLoaded is checked because setUp may have skipped loading. soundOff is
                // checked again because it can be set after loading.
                if (soundLoaded && !soundOff) {
                    SoundPlayer.queueSound(0, 1, 1);
                }
            }
        } else {
            // Pad 2, 8, 4 and 6 (slots 1 to 4) move the player; the right soft key (slot 19)
            // goes back to the title.
            int step = deltaMs * toFixed(1) / 10;
            // The four checks are independent, so opposite keys held together cancel, and two
            // perpendicular keys move on both axes in the same call.
            if (isPositive(1)) {
                Actor.player.posY -= step;
            }
            if (isPositive(2)) {
                Actor.player.posY += step;
            }
            if (isPositive(3)) {
                Actor.player.posX -= step;
            }
            if (isPositive(4)) {
                Actor.player.posX += step;
            }
            // Clamped after all four moves so the centre stays within 0 to w - 1 pixels. For
            // example, with w 240 a posX past toFixed(239) is pulled back to it.
            Actor.player.posX = Math.max(0, Math.min(toFixed(w - 1), Actor.player.posX));
            Actor.player.posY = Math.max(0, Math.min(toFixed(h - 1), Actor.player.posY));
            // Leaving play keeps Actor.player where it is, so the next key on the title resumes
            // from the same spot.
            if (isDone(19)) {
                shownState = 0;
            }
        }

        // The whole screen is cleared every call, so nothing from the last paint shows through.
        setColor(0x303030);
        fillRect(0, 0, w, h);
        if (shownState == 1) {
            // Street blocks as grey squares, the player as a green one.
            setColor(0x707070);
            // Blocks are 40 pixels square on a 64-pixel pitch, starting at x 16 and y 40. With w
            // 240 the columns start at 16, 80, 144 and 208, and the last one runs past the right
            // edge.
            for (int y = 40; y < h; y += 64) {
                for (int x = 16; x < w; x += 64) {
                    fillRect(x, y, 40, 40);
                }
            }
            setColor(0x00C000);
            // The 12-pixel square is offset by 6 on each axis so the player's position is its
            // centre.
            fillRect(fromFixed(Actor.player.posX) - 6, fromFixed(Actor.player.posY) - 6, 12, 12);
        }
        setColor(0xFFFFFF);
        // All three text lines use anchor 17 at w / 2, stacked at y 24, 44 and 64.
        graphics.drawString(title, w / 2, 24, 17);
        // The position is shown in whole pixels through fromFixed, so moves shorter than a pixel
        // do not change the text.
        graphics.drawString(shownState == 0 ? "TITLE: press a key" : "PLAYING " + fromFixed(Actor.player.posX) + "," + fromFixed(Actor.player.posY),
                w / 2, 44, 17);
        if (soundOff) {
            graphics.drawString("sound off", w / 2, 64, 17);
        }
    }

    /**
     * These static methods keep the signatures the package calls and have empty bodies. Those that
     * return a value give 0, false or null whatever the arguments, so callers must handle a null
     * actor or sprite.
     */
    static void addBonus(int value) {}
    static void addEffect(int posX, int posY, int value) {}
    /**
     * Overloaded with the three-int form above; the argument count picks which one runs.
     */
    static void addEffect(int value, int value2, int value3, int value4, int value5, int value6) {}
    static void addScore(byte value) {}
    static void applyAction(int value) {}
    static void applyMove() {}
    static int cellType(int value, int value2) { return 0; }
    static void centerCamera(int value, int value2, int value3, int value4) {}
    static void centerOn(int value, int value2) {}
    static boolean checkActor(Actor actor1) { return false; }
    static boolean checkCanStart() { return false; }
    static void clearCellFlags() {}
    static void clearSelection() {}
    static void clipToScreen(int value, int value2, int value3, int value4, int[] screenRect) {}
    static void collectItem(short typeId, short value, boolean flagged) {}
    static void completeObjective() {}
    static int depthAt(int value) { return 0; }
    static void drawActor(Actor actor, CanvasPainter graphics, int[] screenRect, int depth, int value) {}
    static void drawEffect(SpriteFont sequence, int sequenceIndex, int frameIndex, int posX, int posY, int value) {}
    static void drawHighlight(CanvasPainter graphics, Actor actor, int x, int y, boolean flag) {}
    static void drawMarker(int charge, int screenX, int screenY, int color, int markerId) {}
    static void drawSkidMark(int rightStartX, int rightStartY, int rightEndX, int rightEndY, int markColor) {}
    static void drawTileOverlay(CanvasPainter g, int screenX, int screenY, int flip) {}
    static void dropItem(Actor other) {}
    static void emitBurst(int j3, int i3, int l3, int i2, Actor actor) {}
    static void endGame(int value) {}
    static int entryX(int slope, int m) { return 0; }
    static int entryY(int slope, int m) { return 0; }
    static Actor findActor(int value, byte b2) { return null; }
    static void fireProjectile(int rx, int ry, int damage, int secondary, Actor lastTarget) {}
    static void flush() {}
    static void focusCamera(int value, int value2, int value3, int value4) {}
    static void focusOn(int posX, int posY) {}
    static int getCellInfo(int value) { return 0; }
    static int getHealthFrac(byte value, int value2) { return 0; }
    static int getLevelParam(int value, int value2) { return 0; }
    static int getRecordHeight(int value) { return 0; }
    static int getTerrainType(int value, int value2) { return 0; }
    static int getTile(int value) { return 0; }
    static int getTileFlags(int cell) { return 0; }
    static int getWeaponParam(byte value, int value2) { return 0; }
    static int getWeaponStat(byte value, int value2) { return 0; }
    static boolean hasEntry(int slope, int m) { return false; }
    static void invalidateVisual(Actor groupStart) {}
    static boolean isActive(Actor actor) { return false; }
    static boolean isBlocked(int cornerX, int cornerY, int depth, int value) { return false; }
    static boolean isBlockedAt(int cornerX, int cornerY, int depth, int value, int originDepth) { return false; }
    static boolean isEnemy(Actor source) { return false; }
    static boolean isFree(int posX, int posY) { return false; }
    static boolean isLocked() { return false; }
    static boolean isOnScreen(Actor actor) { return false; }
    static boolean isOverlayActive() { return false; }
    static boolean isProtected(Actor actor) { return false; }
    static boolean isReachable(Actor target) { return false; }
    static boolean isVisible(Actor actor) { return false; }
    static boolean isZoneMasked() { return false; }
    static void launchProjectile(int value, int value2, Actor actor) {}
    /**
     * Gives null for every argument, so any caller that draws or reads the sprite it asked for
     * must check for null first.
     */
    static SpriteFont loadSprite(int i, int value, int value2, boolean flag, boolean flag2) { return null; }
    static int mapX(int value, int value2) { return 0; }
    static int mapY(int value, int value2) { return 0; }
    static void markCell(int value, int value2, int value3) {}
    static void markPosition(int posX, int posY) {}
    static void moveCamera(int value, int value2, int value3, int value4) {}
    static void notifyArea(int posX, int posY, int value) {}
    static void notifyHit(Actor actor, int event) {}
    static void notifyJump() {}
    static void notifyStop(Actor actor) {}
    static int objectHeight(byte sub, byte arg) { return 0; }
    static int objectWidth(byte sub, byte arg) { return 0; }
    static int objectX(int sub, int arg) { return 0; }
    static int objectY(int sub, int arg) { return 0; }
    static void onAction(Actor actor) {}
    static void onKill(int value) {}
    static void onPlayerDamaged() {}
    static void onPlayerDeath(int value) {}
    static void onWeaponFired(byte value) {}
    static int phaseOf(int pendingAction) { return 0; }
    static void playCue(int value, int value2, boolean flag) {}
    static void playEffect(int value) {}
    static void playEvent(int value, int value2, boolean flag) {}
    static void playSfx(int value, int value2, boolean flag) {}
    static void playSound(int value, int value2) {}
    /**
     * Three playSound overloads, chosen by argument count and by whether a boolean is passed.
     */
    static void playSound(int value, int value2, boolean flag) {}
    static void playSound(int posX, int posY, int value, int value2, int value3, int soundDir) {}
    static void processAll() {}
    static void pushMessage() {}
    static void refresh() {}
    static void refreshHud() {}
    static void refreshPosition(int value, int value2, int value3, int value4) {}
    static void refreshTarget() {}
    static void registerActor(Actor spawned) {}
    static void registerKill(int value) {}
    static void releaseControls() {}
    static void releaseTarget(Actor actor) {}
    static void removeActor(Actor hitResult) {}
    static void removeEntry(int slope, int m) {}
    static void reportMove(int value, int value2, int dirX, int dirY) {}
    static void resetCamera() {}
    static void resetControls() {}
    static void runStep() {}
    static void sendEvent(Actor actor, int value) {}
    static void setCamera(int value, int value2, int value3, int value4) {}
    static void setCameraTarget(int value, int value2, int value3, int value4) {}
    static void setCellFlag(int posX, int posY, int value) {}
    static void setGameState(byte value, byte value2) {}
    static void setMessage(int value, int value2) {}
    /**
     * The only member in this list that is not static, so a caller needs a GameState object to
     * reach it.
     */
    void setMode(int value) {}
    static void setMoveTarget(int value, int value2, int value3, int value4) {}
    static void setRect(int value, int value2, int value3, int value4) {}
    static void setTile(int j3, int i3, int value) {}
    static void setTime(int level) {}
    static void shake(int value, int value2, boolean flag) {}
    static void shakeScreen() {}
    static void showBonus(int value, int value2) {}
    static void showHint(byte value, int value2) {}
    static void showHint(int value, int value2, boolean flag) {}
    static void showMessage(int value) {}
    static void showMessage(int value, int value2, boolean flag) {}
    static void showPickup(short typeId, short value, boolean largas) {}
    static void showResult(short typeId, short value, boolean flag1) {}
    static void showScreen(int value, int value2, boolean flag) {}
    /**
     * The two spawnActor overloads differ only in the types of the third and fourth arguments, int
     * against boolean, which is how a call chooses between them. Both return null.
     */
    static Actor spawnActor(int value, int value2, int value3, int value4, int value5) { return null; }
    static Actor spawnActor(int posX, int posY, boolean flag, boolean flag2, int value) { return null; }
    static void spawnAt(int posX, int posY, int value, int value2, Actor actor) {}
    static void spawnBurst(int value, int value2, int value3) {}
    static void spawnDebris(int value, int value2, int value3) {}
    static void spawnEffect(Actor actor) {}
    static void spawnEffect(int value, int value2, int value3) {}
    static void spawnEffect(int value, int value2, int value3, int value4) {}
    static void spawnEffect(int posX, int posY, int value, int value2, Actor actor) {}
    static void spawnEffect(int posX, int posY, int value, int value2, int value3, int value4) {}
    static void spawnExplosion(int xPos, int yPos, int j2, int j3, Actor actor) {}
    static void spawnImpact(int value, int value2, int value3) {}
    static Actor spawnItem(int posX, int posY, boolean flag, boolean flag2, int value) { return null; }
    static void spawnParticles(int posX, int posY, int value, int value2, int value3, int value4) {}
    static Actor spawnSpecialItem(int posX, int posY, boolean flag) { return null; }
    static void startScript(Actor actor, int value) {}
    static void startTimer(int value) {}
    static void steerTo(int value, int value2, Actor actor) {}
    static void stopAlarm() {}
    static int tileAt(int value) { return 0; }
    static int tileFlagsAt(int value) { return 0; }
    static int tileHeightAt(int traceCell) { return 0; }
    static int tileType(int value, int value2) { return 0; }
    /**
     * Writes nothing into tileRect, so a caller reads back whatever the array held before the
     * call.
     */
    static void toTileRect(int minX, int minY, int maxX, int maxY, int[] tileRect) {}
    static void trackActor(Actor drop) {}
    static void trackHit(Actor first, int impactX, int impactY) {}
    static void trackTarget(Actor other) {}
    static void triggerEffect(int value, int value2, boolean flag) {}
    static void triggerEvent(byte value, byte value2) {}
    static void triggerEvent(int value, int value2, boolean flag) {}
    static void updateCamera() {}
    static void updateGridPosition(int value, int value2, int cellX, int cellY) {}
    static void updateMission() {}
    static int weaponStat(byte value, int value2) { return 0; }
    static int worldX(int value, int value2) { return 0; }
    static int worldY(int value, int value2) { return 0; }
    static int zoneAt(int value, int value2) { return 0; }
}
