/*
 * Runs the level's objects and the player's motorbike. Every GameObject sits in one of four doubly
 * linked layers kept in priority order. Once a frame, updateAll calls handleEvent(2) on each
 * listed object, and drawAll then paints the layers in the same order; flag bits decide which
 * objects are skipped, hidden or removed. The bike is static state shared by the whole class:
 * wheel, rider and probe bodies joined by springs are stepped in sub-steps inside the type 232
 * update and pushed out of the tile map and out of any object that registered itself as a surface
 * earlier in the same walk. Surface objects have priority 499 or lower, so they register before
 * the bike (priority 500) reads the slots, and the bike clears the slots at the end of its own
 * update. loadBikeSprites must run before a type 232 object is created, because init and initBike
 * read the sprite ids and palettes it sets.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.CanvasPainter;

/**
 * Game object kept in one of four priority-sorted layers. The static part holds the playerBike's bike:
 * wheels, rider and probes are bodies in 8.8 fixed point (256 = 1 px), joined by springs.
 */
final class GameObject
{
  /**
   * Normal of the latest contact found by collideTerrain or bikeCollision, with length 256
   * (normalY below is its y part). Every contact overwrites it, so the drive force and the dust
   * position use whichever contact ran last.
   */
  private static int normalX;
  /**
   * Sprite ids and palettes of the rider, bike, wheels, chassis and decal. loadBikeSprites fills
   * them from bikeParts; init, initBike and drawRider read them.
   */
  private static int riderSpriteId;
  private static int riderPalette;
  private static int bikeSpriteId;
  private static int bikePalette;
  private static int frontWheelSpriteId;
  private static int chassisSpriteId;
  private static int decalSpriteId;
  /**
   * Rider animation player. Anim 20 is the riding set, whose frame drawOverlay takes from
   * leanFrame; crash and trick anims replace it.
   */
  static SpritePlayer mainSprite;
  /**
   * Wheel players. The Alt pair loops anim 1 and is drawn instead of the normal pair while
   * altWheels is set.
   */
  private static SpritePlayer rearWheelSpriteAlt;
  private static SpritePlayer frontWheelSpriteAlt;
  private static SpritePlayer rearWheelSprite;
  private static SpritePlayer frontWheelSprite;
  private static SpritePlayer nitroSprite;
  private static SpritePlayer dustSprite;
  /**
   * Physics bodies in 8.8 fixed point. bikeCenter and headProbe are only placed at a point and
   * tested for contact each sub-step. groundBody is the fixed partner passed to every collide
   * call. riderRagdoll only moves after a crash.
   */
  private static Body rearWheel;
  private static Body frontWheel;
  private static Body bikeCenter;
  private static Body headProbe;
  private static Body riderBody;
  static Body riderRagdoll;
  private static Body groundBody;
  /**
   * frameSpring links the two wheels, and its torque field carries the lean input. rearSpring and
   * frontSpring hold the rider to each wheel; crash sets their stiffness to 256.
   */
  private static Spring frameSpring;
  private static Spring rearSpring;
  private static Spring frontSpring;
  /**
   * The one type 235 platform allowed to move. platformX/Y and platformStepX/Y belong to it, so
   * activating a second platform takes over the shared values.
   */
  private static GameObject movingPlatform;
  /**
   * Stamp copied into hitStamp when objects fire or are collected. A type 207 object overwrites it
   * with its own params[1].
   */
  public static int modCount;
  /**
   * Bike direction as an angleIndex value, 0 when level, 36 steps a turn. It selects the rotated
   * frame of every bike sprite.
   */
  private static int bikeAngle;
  /**
   * Mass-weighted centre of the wheels and rider in 8.8 fixed point, written by computeCenter.
   */
  static int centerX;
  static int centerY;
  /**
   * Nitro fuel. A boost costs 30, a type 204 pickup adds 30 and a completed trick adds 15;
   * addNitro caps it at 100.
   */
  static int nitroFuel;
  /**
   * Milliseconds of boost left. It is set to 2000 per boost and counted down by frameDelta.
   */
  static int nitroTime;
  /**
   * Frames the current trick animation has run. A newly rolled trick starts its animation only
   * while this is 0.
   */
  static int trickFrames;
  public static int bikeTypeId;
  private static int normalY;
  /**
   * lastAngle and rotationAccum count in-air rotation. Each frame adds the wrapped change of
   * bikeAngle, and every 36 steps are reported to GameData as a full turn.
   */
  private static int lastAngle;
  private static int rotationAccum;
  private static int frontWheelPalette;
  private static int rearWheelSpriteId;
  private static int rearWheelPalette;
  private static int platformStepY;
  /**
   * Unit vector from the rear wheel to the front wheel, length 256, from computeSteering.
   */
  private static int dirX;
  private static int dirY;
  private static int chassisPalette;
  private static int decalPalette;
  private static int platformX;
  private static int platformY;
  private static int platformStepX;
  /**
   * Set after 1000 ms in the air and cleared on landing.
   */
  private static boolean airBonus;
  /**
   * Heads of the four layer lists. drawAll paints them from index 0 upward.
   */
  static GameObject[] layers = new GameObject[4];
  /** Bike limits GameData sets from the chosen route: frame move, top speed, boost speed, acceleration. */
  static int maxFrameMove;
  static int maxSpeed;
  static int nitroSpeed;
  static int nitroAccel;
  static int nitroTimer;
  static int overlayFrame;
  /**
   * Set by trigger opcode 129 or by a type 207 object whose params[1] matches bikeTypeId. Once it
   * is set, crash does nothing.
   */
  static boolean levelFinished;
  static boolean resultPending;
  static boolean forceRedraw;
  /** Rows 1 and 4..11 of the HUD colour set, as GameData fills them. */
  static int[][] hudLayout = new int[12][2];
  /** Id of the object the level's camera follows; -1 until the loader picks the bike. */
  static int frameDelta;
  /**
   * The bike's speed (8.8 fixed point, a step) at the end of the HUD's dial (GameData's
   * needleScale); its value is lost: 8 px a step stands in.
   */
  static int defaultState = 2048;
  /** Scale of the spring's correction that the wheels take, in 1/256. */
  static int wheelRadius;
  /** The body whose contacts keep their full slide. */
  static Body ghostBodyPoint;
  /** Flags GameData sets when a level starts: an event waits, the layers need no redraw, the intro is over. */
  static boolean pendingFlag;
  static boolean dirty;
  static boolean introPlaying;
  /**
   * Update window around a 240 x 320 view. It extends 240 px to the left and right of the view and
   * 160 px above and below it. Listed types outside the window skip both their update and their
   * drawing.
   */
  private static int[] viewBounds = new int[4];
  /**
   * Masses used as weights in computeCenter: 13 + 13 + 5 = 31.
   */
  private static int wheelMass = 13;
  private static int riderMass = 5;
  /**
   * Stiffness passed to all three springs.
   */
  private static int springStiffness = 56;
  /**
   * Throttle and brake change the rear wheel's torque by moveAccel / accelSteps each frame, so
   * full drive takes 10 frames.
   */
  private static int accelSteps = 10;
  /**
   * Tuning values in 8.8 fixed point. gravity is added to each body every sub-step, and moveAccel
   * caps the drive torque. rotationForce is the lean torque, wheelFriction goes to the wheel
   * bodies, and explosionForce scales the push of a type 202 blast.
   */
  static int gravity = 102400;
  static int moveAccel = 2452480;
  static int rotationForce = 38400;
  static int wheelFriction = 140;
  static int explosionForce = 1920;
  /**
   * Velocity a boost adds along the bike: 1280 is 5 px a frame.
   */
  private static int nitroBoost = 1280;
  /**
   * Set when a type 205 launcher is first touched. boostTimer holds it for 10 frames; after that,
   * endBoost clears it on the next ground or rider contact.
   */
  static int boosterValue = 0;
  static boolean boostActive = false;
  /**
   * Lean pose from 0 to 10, with 5 upright. It moves one step a frame toward the held lean
   * direction or back to 5, and drawOverlay uses it as the frame of anim 20.
   */
  private static int leanFrame = 5;
  /**
   * Rectangles in 20 px tile units where collideTerrain ignores the tile map. Opcode 127 appends
   * one, so at most ten fit; initBike empties the list.
   */
  private static int safeZoneCount = 0;
  private static int[][] safeZones = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
  /**
   * Key codes for two control schemes, chosen by GameData.controlScheme. Slots 0-1 raise the drive
   * torque and 2-3 lower it. Slots 4-5 lean with negative torque and 6-7 with positive torque.
   */
  private static final int[][] keyBindings = { { 1, 8, 2, 14, 3, 10, 4, 12 }, { 4, 12, 3, 10, 1, 8, 2, 14 } };
  /**
   * Index of the running trick into the levelSelectData pairs, or -1. crash, the trick-end code
   * and type 209 reset it.
   */
  public static int selectedLevel = -1;
  /**
   * Trick pairs: the rider anim to play, then the value handed to GameData.unlockItem when that
   * anim finishes.
   */
  public static int[] levelSelectData = { 8, 95, 9, 90, 10, 85, 11, 80, 16, 95, 17, 90, 18, 85, 19, 80 };
  static boolean altWheels = false;
  /**
   * Alternates between 0 and 1 on each drawn frame, jittering the rider by one pixel while the
   * bike is almost still.
   */
  private static int wobble = 0;
  /**
   * Contact results of the latest sub-step; inAir needs all three to be true.
   */
  private static boolean rearInAir = false;
  private static boolean frontInAir = false;
  private static boolean centerInAir = false;
  private static int substepCount = 0;
  /**
   * On screen 29 this becomes true at the end of a frame whose last sub-step had both wheels
   * touching something. While it is true, the bike's update does nothing.
   */
  public static boolean gameLost = false;
  static boolean crashed = false;
  // Per terrain tile: line origin x, line origin y, normal x, normal y
  private static int[] terrainTiles = { 0, 0, 0, 0, 0, 1280, 0, -256, 0, 2560, 0, -256, 0, 3840, 0, -256, 0, 5120, -181, -181, 0, 0, 181, -181, 5120, 2560, -108, -232, 5120, 0, -108, -232, 0, 0, 108, -232, 0, 2560, 108, -232, 5120, 3328, -66, -247, 5120, 1536, -66, -247, 5120, 0, -66, -247, 0, 0, 66, -247, 0, 1536, 66, -247, 0, 3328, 66, -247, 5120, 3840, -57, -249, 5120, 2560, -57, -249, 5120, 1280, -57, -249, 5120, 0, -57, -249, 0, 0, 57, -249, 0, 1280, 57, -249, 0, 2560, 57, -249, 0, 3840, 57, -249, 0, 0, 0, -256, 0, 0, -256, 0, 0, 5120, -181, -181, 0, 0, 181, -181, 5120, 2560, -108, -232, 5120, 0, -108, -232, 0, 0, 108, -232, 0, 2560, 108, -232, 5120, 3328, -66, -247, 5120, 1536, -66, -247, 5120, 0, -66, -247, 0, 0, 66, -247, 0, 1536, 66, -247, 0, 3328, 66, -247, 5120, 3840, -57, -249, 5120, 2560, -57, -249, 5120, 1280, -57, -249, 5120, 0, -57, -249, 0, 0, 57, -249, 0, 1280, 57, -249, 0, 2560, 57, -249, 0, 3840, 57, -249, 0, 5120, -181, -181, 0, 0, 181, -181, 5120, 2560, -108, -232, 5120, 0, -108, -232, 0, 0, 108, -232, 0, 2560, 108, -232, 5120, 3328, -66, -247, 5120, 1536, -66, -247, 5120, 0, -66, -247, 0, 0, 66, -247, 0, 1536, 66, -247, 0, 3328, 66, -247, 5120, 3840, -57, -249, 5120, 2560, -57, -249, 5120, 1280, -57, -249, 5120, 0, -57, -249, 0, 0, 57, -249, 0, 1280, 57, -249, 0, 2560, 57, -249, 0, 3840, 57, -249, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5120, 0, -232, -108, 2560, 0, -232, -108, 0, 0, 232, -108, 2560, 0, 232, -108, 5120, 0, -247, -66, 3328, 0, -247, -66, 1536, 0, -247, -66, 0, 0, 247, -66, 1536, 0, 247, -66, 3328, 0, 247, -66, 5120, 0, -232, -108, 2560, 0, -232, -108, 0, 0, 232, -108, 2560, 0, 232, -108, 5120, 0, -247, -66, 3328, 0, -247, -66, 1536, 0, -247, -66, 0, 0, 247, -66, 1536, 0, 247, -66, 3328, 0, 247, -66, 5120, 0, -232, -108, 2560, 0, -232, -108, 0, 0, 232, -108, 2560, 0, 232, -108, 5120, 0, -247, -66, 3328, 0, -247, -66, 1536, 0, -247, -66, 0, 0, 247, -66, 1536, 0, 247, -66, 3328, 0, 247, -66, 0, 0, -256, 0, 0, 1280, 0, -256, 0, 2560, 0, -256, 0, 3840, 0, -256, 0, 0, 0, -256, 0, 0, 0, -256, 0, 0, 0, -256, 0, 0, -232, 108, 2560, 0, -232, 108, 2560, 0, -232, 108, 5120, 0, 232, 108, 2560, 0, 232, 108, 0, 0, -247, 66, 1536, 0, -247, 66, 3328, 0, -247, 66, 5120, 0, 247, 66, 3328, 0, 247, 66, 1536, 0, 247, 66, 0, 0, -232, 108, 2560, 0, -232, 108, 5120, 0, 232, 108, 2560, 0, 232, 108, 0, 0, -247, 66, 1536, 0, -247, 66, 3328, 0, -247, 66, 5120, 0, 247, 66, 3328, 0, 247, 66, 1536, 0, 247, 66, 0, 0, -232, 108, 2560, 0, -232, 108, 5120, 0, 232, 108, 2560, 0, 232, 108, 0, 0, -247, 66, 1536, 0, -247, 66, 3328, 0, -247, 66, 5120, 0, 247, 66, 3328, 0, 247, 66, 1536, 0, 247, 66, 0, 0, 0, -256, 0, 0, -181, 181, 0, 5120, 181, 181, 0, 0, 0, -256, 0, 0, -108, 232, 0, 2560, -108, 232, 0, 5120, 108, 232, 0, 2560, 108, 232, 0, 0, -66, 247, 0, 1536, -66, 247, 0, 3328, -66, 247, 0, 5120, 66, 247, 0, 3328, 66, 247, 0, 1536, 66, 247, 0, 0, 0, -256, 0, 0, 0, -256, 0, 0, 0, -256, 0, 0, 0, -256, 0, 0, 0, -256, 0, 0, 0, -256, 0, 0, 0, -256, 0, 5120, 0, 256 };
  /**
   * Cosine limits that split a turn into 36 sectors for angleIndex.
   */
  private static int[] angleThresholds = { -255, -247, -232, -210, -179, -146, -107, -66, -22, 22, 66, 107, 146, 179, 210, 232, 247, 255 };
  /**
   * Scratch output of computeDirection, shared by the steering and the marker code.
   */
  private static int[] unitVector = new int[2];
  /**
   * Objects the wheels and the head rest in during this frame. registerSurface fills them, with
   * two slots per wheel, and the bike clears them at the end of its update. The Round flags mark
   * circular surfaces.
   */
  private static GameObject rearSurface = null;
  private static GameObject frontSurface = null;
  private static GameObject rearSurface2 = null;
  private static GameObject frontSurface2 = null;
  private static boolean rearSurfaceRound = false;
  private static boolean frontSurfaceRound = false;
  private static boolean rearSurface2Round = false;
  private static boolean frontSurface2Round = false;
  /**
   * Records which slot gave each wheel a contact in the latest sub-step. touchObject and type 241
   * read these flags.
   */
  private static boolean rearOnSurface = false;
  private static boolean frontOnSurface = false;
  private static boolean rearOnSurface2 = false;
  private static boolean frontOnSurface2 = false;
  private static GameObject headSurface = null;
  private static boolean headSurfaceRound = false;
  /**
   * First object the rider touched. Unlike the other slots it is cleared only by initBike, so it
   * stays the rider's test surface.
   */
  private static GameObject riderSurface = null;
  private static boolean riderSurfaceRound = false;
  static boolean drawEnabled = true;
  /**
   * Set by opcode 123 or lockInput. While it is set, the keys give the bike no drive, lean or
   * nitro.
   */
  static boolean inputLocked = false;
  /**
   * True when both wheels and the centre probe all missed contact in the last sub-step.
   */
  private static boolean inAir = false;
  public static boolean clear = false;
  public static final int[][] hudTable = { { 0, 9, 1, 126 }, { 9, 45, 1, 153 }, { 54, 18, 1, 288 }, { 72, 36, 1, 342 }, { 108, 18, 1, 450 } };
  /**
   * Rows of (part index, palette) for the bike's parts. loadBikeSprites reads rows 0 to 6; a
   * negative part in row 5 means no decal.
   */
  public static int[][] bikeParts = new int[12][2];
  /**
   * Up to five marker points stored as x, y pairs, added by opcode 124. drawBike points arrows at
   * them.
   */
  private static int[] markers = new int[10];
  private static int markerCount = 0;
  /**
   * Param buffer for spawnEffect. init keeps the array itself, so every effect object shares it.
   * Only position and sprite choice are read from it at spawn time.
   */
  private static int[] effectParams = new int[7];
  /**
   * Camera-driven repositioning set up by a mode-1 trigger. Once the camera has moved
   * scrollDistance from scrollStartX, the bike is shifted back and the objects of scrollGroup are
   * reset. This repeats scrollRepeats times.
   */
  private static boolean scrolling = false;
  private static int scrollDistance = 0;
  private static int scrollStartX = 0;
  private static int scrollRepeats = 0;
  private static int scrollGroup = -1;
  /**
   * Frames left before endBoost may clear boostActive.
   */
  private static int boostTimer = 0;
  /**
   * Scratch boxes for touchesRider and for the on-screen tests of types 238 and 240.
   */
  private static int[] riderBounds = new int[4];
  /**
   * Time since a type 239 object started crumbling. It is one counter for all type 239 objects;
   * touchObject and each reset zero it.
   */
  private static int fallTimer = 0;
  private static int[] tempBounds = new int[4];
  static Sprite backgroundSheet = null;
  /**
   * Links within the layer list; layer is -1 while the object is unlisted.
   */
  GameObject next;
  private GameObject prev;
  private SpritePlayer sprite;
  int screenX;
  int screenY;
  /**
   * The level record this object was built from; init keeps the caller's array.
   */
  int[] params;
  int type;
  /** Value of GameObject.frameDelta when this object was last hit; -1 when never. */
  int lastHitTime = -1;
  int posX;
  int posY;
  /**
   * Orders objects within a layer; create compares priority << 20.
   */
  private int priority;
  private int sortKey;
  /**
   * Flag bits: 16 hidden, 256 remove, 512 skip drawing for one frame, 1024 transient, 2048 keep a
   * transient object one more frame, 8388608 never drawn.
   */
  int flags;
  /**
   * state is the type-specific step. animFrame counts the frames of a type 205 launch.
   */
  private int state;
  private int animFrame;
  /**
   * Pieces of a type 233 line breaking apart: up to 20 pieces, each pieceWidth wide, with x, y
   * offsets from their starting places.
   */
  private boolean falling = false;
  private int[] pieceOffsets = new int[40];
  private int pieceCount = 0;
  private int pieceWidth = 0;
  /**
   * Fall speed of a type 238 object in px a frame.
   */
  private int fallSpeed = 0;
  private int layer = -1;
  private int[] bounds = new int[4];
  /**
   * Object that a type 234 trigger arms or a type 235 platform moves toward.
   */
  private GameObject target = null;
  private boolean activated = false;
  /**
   * Group set by a mode-1 trigger. resetToStart hides grouped objects instead of removing them, so
   * a scroll can show them again.
   */
  private int groupId = -1;
  /**
   * Value of modCount when this object last fired or was collected.
   */
  int hitStamp = -1;
  /**
   * Fields used by type 233: angle in 256 steps a turn, the rotation goal, move speed, lowest y, a
   * millisecond timer, and whether a wheel has touched it.
   */
  private int targetAngle = 0;
  private int angle = 0;
  private int speed = 0;
  private int maxY = 0;
  private int timer = 0;
  private boolean triggered = false;

  static
  {
    // Labels of the tuning values; not used in this build
    String[] tuningLabels = { "Gravity: ", "Moving accel: ", "Rotation force: ", "Nitro speed: ", "cofficient: ", "max speed: ", "suspension x/256: ", "weight wheel: ", "weight Head: ", "frame to max acc: " };
  }

  /**
   * Only the upper bound is enforced; the callers shown pass 30 and 15.
   */
  public static void addNitro(int amount)
  {
    if ((nitroFuel += amount) > 100)
      nitroFuel = 100;
  }

  static void clearLayer(int index)
  {
    // clean() unlinks the head, so each call moves layers[index] on; the loop ends when the list
    // is empty.
    while (layers[index] != null)
      layers[index].clean();
  }

  /**
   * Draws a line object as links mirrored about its centre (x, y). Anim params[5] must have
   * exactly three frames (end, link, other end); otherwise nothing is drawn. Links step linkWidth
   * - 2 px outward until one would pass halfLength, and then the end frames are drawn. Example
   * along the x axis: params[9] 100 and linkWidth 12 give halfLength 44 and step 10. Links then
   * sit at 10, 20, 30 and 40 px on each side, with the end frames at 44 px.
   */
  private void drawChain(CanvasPainter painter, int x, int y)
  {
    Sprite sheet = this.sprite.sheet;
    if (sheet.getAnimLength(this.params[5]) == 3)
    {
      int startFrame = sheet.getAnimFrame(this.params[5], 0);
      int linkFrame = sheet.getAnimFrame(this.params[5], 1);
      int endFrame = sheet.getAnimFrame(this.params[5], 2);
      int linkWidth = sheet.getFrameWidth(startFrame);
      int halfLength = this.params[9] - linkWidth >> 1;
      int sin = GameData.sineFixed(this.angle);
      int cos = GameData.cosineFixed(this.angle);
      int endX = x - GameData.roundFixed(cos * halfLength);
      int endY = GameData.roundFixed(halfLength * sin) + y;
      int step = linkWidth - 2;
      // drawAt receives the link frame and the angle once; the drawSprite calls below pass only
      // positions.
      GameUtil.drawAt(sheet, linkFrame, sin, cos);
      GameUtil.drawSprite(painter, x, y);
      // The end is checked on whichever axis the line runs along more, so a steep line, whose x
      // barely changes, still finds its end.
      int alongX = Math.abs(cos) >= Math.abs(sin) ? 1 : 0;
      int link = 1;
      while (true)
      {
        int linkX = x - GameData.roundFixed(cos * step * link);
        int linkY = GameData.roundFixed(sin * step * link) + y;
        int tipX;
        int tipY;
        if (alongX != 0)
        {
          if (cos > 0 && linkX <= endX || cos < 0 && linkX >= endX)
          {
            link--;
            tipY = GameData.roundFixed(sin * step * link) + y;
            if (sin >= 0 && tipY > endY || sin <= 0 && tipY < endY)
            {
              tipX = endX;
            }
            else
            {
              tipX = endX;
              tipY = endY;
            }
            GameUtil.drawTo(sheet, startFrame, painter, tipX, tipY, sin, cos);
            // (x << 1) - tip mirrors a point through the centre, so each link and end is drawn on
            // both sides.
            GameUtil.drawTo(sheet, endFrame, painter, (x << 1) - tipX, (y << 1) - tipY, sin, cos);
            return;
          }
        }
        else if (sin > 0 && linkY >= endY || sin < 0 && linkY <= endY)
        {
          link--;
          tipX = x - GameData.roundFixed(cos * step * link);
          if (cos >= 0 && tipX < endX || cos <= 0 && tipX > endX)
          {
            tipY = endY;
          }
          else
          {
            tipX = endX;
            tipY = endY;
          }
          GameUtil.drawTo(sheet, startFrame, painter, tipX, tipY, sin, cos);
          GameUtil.drawTo(sheet, endFrame, painter, (x << 1) - tipX, (y << 1) - tipY, sin, cos);
          return;
        }
        GameUtil.drawSprite(painter, linkX, linkY);
        GameUtil.drawSprite(painter, (x << 1) - linkX, (y << 1) - linkY);
        link++;
      }
    }
  }

  /**
   * Draws the rider on top of the bike, 5 px against the up vector and 2 px forward. While anim 20
   * plays, the frame comes from leanFrame instead of the player's own frame, so the lean keys
   * choose the pose.
   */
  private static void drawOverlay(CanvasPainter painter, int x, int y, int upX, int upY, int fwdX, int fwdY, int angle)
  {
    int offsetX = upX * -5 + (fwdX << 1);
    int offsetY = upY * -5 + (fwdY << 1);
    Sprite sheet = mainSprite.sheet;
    if (mainSprite.animIndex == 20)
      drawSpriteFrame(painter, sheet, sheet.getAnimFrame(20, leanFrame), (offsetX >> 8) + x, (offsetY >> 8) + y, angle, fwdX, fwdY);
    else
      drawSpriteFrame(painter, sheet, mainSprite.getFrameId(), (offsetX >> 8) + x, (offsetY >> 8) + y, angle, fwdX, fwdY);
  }

  /**
   * Draws each module of a frame rotated to the bike's angle. A module id packs a part (id / 9 %
   * 14) and one of 9 rotation steps (id % 9). The flags add an offset of 0, 8, 17 or 26 steps and
   * decide whether the bike angle is added or subtracted; the result is taken mod 36. The module
   * centre is then rotated by the forward vector (cos, sin) of length 256. Example: id 23 with
   * flags 7 at angle 30 gives part 2 and 5 + 8 + 30 + 36 = 79, which is step 7.
   */
  private static void drawSpriteFrame(CanvasPainter painter, Sprite sheet, int frame, int x, int y, int angle, int cos, int sin)
  {
    int moduleCount = sheet.getModuleCount(frame);
    for (int m = 0; m < moduleCount; m++)
    {
      int moduleId = sheet.getFrameModule(frame, m);
      int moduleFlags = sheet.moduleFlags[sheet.frameModuleOffset[frame] + m] & 0xff;
      int halfW = sheet.getModuleWidth(sheet.getFrameModule(frame, m)) >> 1;
      int halfH = sheet.getModuleHeight(sheet.getFrameModule(frame, m)) >> 1;
      // Without flag bit 4, the module's half width and half height trade places before its centre
      // is found.
      if ((moduleFlags & 4) == 0)
      {
        int swap = halfH;
        halfH = halfW;
        halfW = swap;
      }
      int localX = halfH + sheet.getModuleX(frame, m);
      int localY = sheet.getModuleY(frame, m) + halfW;
      int part = moduleId / 9 % 14;
      int rotation = moduleId % 9;
      int frameAngle;
      if (moduleFlags == 0)
      {
        frameAngle = rotation + angle;
      }
      else if (moduleFlags == 7)
      {
        rotation += 8;
        frameAngle = rotation + angle;
      }
      else if (moduleFlags == 3)
      {
        rotation += 17;
        frameAngle = rotation + angle;
      }
      else if (moduleFlags == 4)
      {
        rotation += 26;
        frameAngle = rotation + angle;
      }
      else if (moduleFlags == 1)
      {
        frameAngle = rotation - angle;
      }
      else if (moduleFlags == 5)
      {
        rotation += 8;
        frameAngle = rotation - angle;
      }
      else if (moduleFlags == 2)
      {
        rotation += 17;
        frameAngle = rotation - angle;
      }
      else if (moduleFlags == 6)
      {
        rotation += 26;
        frameAngle = rotation - angle;
      }
      else
      {
        frameAngle = 0;
      }
      // Adding 36 keeps the subtracting cases non-negative: rotation is at least 0 and angle at
      // most 35.
      frameAngle += 36;
      int rotationIndex = frameAngle % 36;
      int rotatedX = localX * cos - localY * sin;
      int rotatedY = localX * sin + localY * cos;
      if ((moduleFlags & 3) != 0 && (moduleFlags & 3) != 3)
        sheet.drawModule(painter, part, rotationIndex, x + (rotatedX >> 8), y + (rotatedY >> 8), 1);
      else
        sheet.drawModule(painter, part, rotationIndex, x + (rotatedX >> 8), y + (rotatedY >> 8), 0);
    }
  }

  /**
   * Removes an object from every wheel, head and rider slot. A surface that launches, falls or
   * breaks then stops holding the bike for the rest of the frame.
   */
  private static void detachSurface(GameObject obj)
  {
    if (rearSurface == obj)
      rearSurface = null;
    if (frontSurface == obj)
      frontSurface = null;
    if (rearSurface2 == obj)
      rearSurface2 = null;
    if (frontSurface2 == obj)
      frontSurface2 = null;
    if (headSurface == obj)
      headSurface = null;
    if (riderSurface == obj)
      riderSurface = null;
  }

  /**
   * Offers an object as a surface for this frame. Each probe whose pixel position lies inside the
   * object's box takes it: the head has one slot, and each wheel has a first slot plus a second
   * used only when an earlier object took the first. Example: with rearSurface already set, a belt
   * whose box holds the rear wheel goes to rearSurface2, and a third object is ignored.
   */
  private static void registerSurface(GameObject surface, boolean round)
  {
    int[] box = surface.getBounds();
    if (headSurface == null)
    {
      int x = headProbe.posX >> 8;
      int y = headProbe.posY >> 8;
      if (x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3])
      {
        headSurface = surface;
        headSurfaceRound = round;
      }
    }
    if (rearSurface == null)
    {
      int x = rearWheel.posX >> 8;
      int y = rearWheel.posY >> 8;
      if (x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3])
      {
        rearSurface = surface;
        rearSurfaceRound = round;
      }
    }
    else if (rearSurface2 == null)
    {
      int x = rearWheel.posX >> 8;
      int y = rearWheel.posY >> 8;
      if (x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3])
      {
        rearSurface2 = surface;
        rearSurface2Round = round;
      }
    }
    if (frontSurface == null)
    {
      int x = frontWheel.posX >> 8;
      int y = frontWheel.posY >> 8;
      if (x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3])
      {
        frontSurface = surface;
        frontSurfaceRound = round;
      }
    }
    else if (frontSurface2 == null)
    {
      int x = frontWheel.posX >> 8;
      int y = frontWheel.posY >> 8;
      if (x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3])
      {
        frontSurface2 = surface;
        frontSurface2Round = round;
      }
    }
  }

  /**
   * Tests one body against the 20 px tile map and pushes it out along the tile's line, returning
   * true on contact. Leaving the level sideways or below calls crash(false) and reports no
   * contact. Above the top or inside a safeZones rectangle nothing is tested. Tile 66 crashes at
   * once, with an explosion only for the rider body; tile 255 is empty. Contacts of bikeCenter go
   * to both wheels.
   */
  private static boolean collideTerrain(Body body)
  {
    int shiftX = -5120;
    int lineX = 5120;
    boolean hit = false;
    if (body.posX >= 0 && body.posX >> 8 < GameData.getLevelWidth())
    {
      if (body.posY >> 8 >= GameData.getLevelHeight())
      {
        crash(false);
      }
      else if (body.posY >= 0)
      {
        // posX / 20 >> 8 gives the tile column, since a 20 px tile is 5120 wide in 8.8 units.
        // offsetX and offsetY below are the body's position within the tile.
        int tileX = body.posX / 20 >> 8;
        int tileY = body.posY / 20 >> 8;
        int zone = 0;
        int inSafeZone;
        while (true)
        {
          if (zone >= safeZoneCount)
          {
            inSafeZone = 0;
            break;
          }
          int[] area = safeZones[zone];
          // Inclusive test of this tile cell against one rectangle; only the first safeZoneCount
          // rows are checked.
          if ((area == null ? 0 : tileX < area[0] ? 0 : tileX > area[2] ? 0 : tileY < area[1] ? 0 : tileY > area[3] ? 0 : 1) != 0)
          {
            inSafeZone = 1;
            break;
          }
          zone++;
        }
        if (inSafeZone == 0)
        {
          int offsetX = body.posX % 5120;
          int offsetY = body.posY % 5120;
          int tile = GameData.getTile(tileX, tileY);
          if (tile == 66)
          {
            if (body == riderBody)
              hit = true;
            crash(hit);
            return true;
          }
          // Fires action 33 on tile 104 while the rear wheel's computeRatio speed is above 256,
          // unless the bike has crashed or GameData.isFeatureAvailable() is true.
          if (tile == 104 && !crashed && GameData.computeRatio(rearWheel.deltaX(), rearWheel.deltaY()) > 256 && !GameData.isFeatureAvailable())
            GameData.triggerAction(33);
          if (tile != 255)
          {
            int shiftY;
            // Tiles 154..157 borrow the shape of a neighbouring tile
            switch (tile)
            {
            case 154:
              tile = GameData.getTile(tileX + 1, tileY);
              shiftX = 5120;
              shiftY = 0;
              break;
            case 155:
              tile = GameData.getTile(tileX - 1, tileY);
              shiftY = 0;
              break;
            case 156:
              tile = GameData.getTile(tileX, tileY - 1);
              shiftY = -5120;
              shiftX = 0;
              break;
            case 157:
              tile = GameData.getTile(tileX, tileY + 1);
              shiftX = 0;
              shiftY = 5120;
              break;
            default:
              shiftX = 0;
              shiftY = 0;
              break;
            }
            int pointX = shiftX + terrainTiles[tile << 2];
            int pointY = shiftY + terrainTiles[(tile << 2) + 1];
            normalX = terrainTiles[(tile << 2) + 2];
            normalY = terrainTiles[(tile << 2) + 3];
            // Tiles 25 and 99 use their table line only in the left half of the tile. In the right
            // half the test is against the tile's right edge (lineX stays 5120) with normal (256,
            // 0), so depth becomes offsetX - 5120. Example for tile 99: offsetX 3000 gives depth
            // -2120, a push of about 8 px toward +x.
            if (tile != 25 && tile != 99 || offsetX < 2560)
            {
              lineX = pointX;
            }
            else
            {
              normalX = 256;
              normalY = 0;
              pointY = 0;
            }
            // depth is the signed distance from the line along the normal, (offset - point) ·
            // normal >> 8; a value below zero means the body is inside. Example: for a line
            // through (0, 1280) with normal (0, -256) and a body at offsetY 2000, depth = 720 *
            // -256 >> 8 = -720, so the body is pushed 720 (about 2.8 px) along the normal.
            int distY = offsetY - pointY;
            int projX = (offsetX - lineX) * normalX >> 8;
            int depth = (distY * normalY >> 8) + projX;
            // For tile 25 a body counts as touching 1 px before it reaches the line.
            if (tile == 25)
              depth -= 256;
            if (depth < 0)
            {
              // bikeCenter is only a probe placed at the centre, so its contact is handed to both
              // wheels instead.
              if (body == bikeCenter)
              {
                rearWheel.collide(groundBody, normalX, normalY, -depth);
                frontWheel.collide(groundBody, normalX, normalY, -depth);
              }
              else
              {
                body.collide(groundBody, normalX, normalY, -depth);
              }
              hit = true;
            }
            return hit;
          }
        }
        return hit;
      }
    }
    else
    {
      crash(false);
    }
    return hit;
  }

  /**
   * Pushes a body out of an object registered as a surface and returns true on contact. A round
   * surface is a circle as wide as its box, placed at the box's top-left. A flat surface is a slab
   * along the object's angle; it pushes to the nearer face, except types 235 and 205, which push
   * to the normal side. Flat contacts store their normal in normalX/Y; round ones do not.
   * bikeCenter never tests round surfaces and skips the x range test.
   */
  private static boolean bikeCollision(Body body, GameObject surface, boolean round)
  {
    boolean hit;
    if (surface == null)
    {
      hit = false;
    }
    else
    {
      int[] box = surface.getBounds();
      if (bikeCenter == body && round)
      {
        hit = false;
      }
      else if (bikeCenter != body && (body.posX >> 8 < box[0] || body.posX >> 8 > box[2]))
      {
        hit = false;
      }
      else
      {
        if (round)
        {
          // The radius is half the box width in 8.8 units, and the centre lies one radius right of
          // and below the top-left corner. Example: a box from 0 to 40 px has radius 5120 and
          // centre (20, 20). A body at (20, 5) px has dist 3840 and is pushed 1280 (5 px) away
          // from the centre. Bodies more than one radius below the centre are ignored; dist > 0
          // also keeps the division from dividing by zero.
          int radius = box[2] - box[0] >> 1 << 8;
          int circleX = (box[0] << 8) + radius;
          int circleY = (box[1] << 8) + radius;
          int dx = body.posX - circleX;
          int dy = body.posY - circleY;
          if (dy > radius)
            return false;
          int dist = GameData.computeRatio(dx, dy);
          if (dist < radius && dist > 0)
          {
            body.collide(groundBody, (dx << 8) / dist, (dy << 8) / dist, radius - dist);
            return true;
          }
        }
        else
        {
          int sin = GameData.sineFixed(surface.angle);
          int cos = GameData.cosineFixed(surface.angle);
          // The normal (sin, cos) is flipped so its y part is never positive; it then points up
          // the screen whichever way the object is turned.
          if (cos >= 0)
          {
            cos = -cos;
            sin = -sin;
          }
          int originX = surface.posX << 8;
          int originY = surface.posY << 8;
          // Half the surface length in 8.8 units: a type 233 line uses params[9], other objects
          // their box width.
          int halfLength = (surface.type == 233 ? surface.params[9] : surface.bounds[2] - surface.bounds[0]) << 8 >> 1;
          int midX = box[0] + box[2] << 8 >> 1;
          int top = box[1];
          int midY = box[3] + top << 8 >> 1;
          // A body whose projection along the surface lies more than half the length from the box
          // centre misses the surface.
          int alongX = (midX - body.posX) * -cos >> 8;
          if (GameData.absValue(((midY - body.posY) * sin >> 8) + alongX) > halfLength)
            return false;
          // Slab half-thickness is 15 px, or 30 px for types 235 and 205. Types 239 and 241
          // measure it from 10 px below their position.
          int thickness = 3840;
          if (surface.type == 235)
            thickness = 7680;
          if (surface.type == 205)
            thickness = 7680;
          if (surface.type == 239)
          {
            originY += 2560;
            thickness = 3840;
          }
          if (surface.type == 241)
          {
            thickness = 3840;
            originY += 2560;
          }
          int relX = body.posX - originX;
          // dist is the body's signed distance from the surface line along the flipped normal,
          // positive on the upper side. Example with thickness 3840: a body 1000 above the line is
          // pushed 2840 up, and one 1000 below is pushed 2840 down. For 235 and 205, any body
          // below the line is pushed up to the full thickness.
          int dist = ((body.posY - originY) * cos >> 8) + (relX * sin >> 8);
          if (surface.type == 235 || surface.type == 205)
          {
            if (dist <= thickness)
            {
              int depth = thickness - dist;
              if (body == bikeCenter)
              {
                rearWheel.collide(groundBody, sin, cos, depth);
                frontWheel.collide(groundBody, sin, cos, depth);
              }
              else
              {
                body.collide(groundBody, sin, cos, depth);
              }
              normalX = sin;
              normalY = cos;
              return true;
            }
            return false;
          }
          if (dist > 0 && dist <= thickness)
          {
            int depth = thickness - dist;
            if (body == bikeCenter)
            {
              rearWheel.collide(groundBody, sin, cos, depth);
              frontWheel.collide(groundBody, sin, cos, depth);
            }
            else
            {
              body.collide(groundBody, sin, cos, depth);
            }
            normalX = sin;
            normalY = cos;
            return true;
          }
          if (dist <= 0 && dist >= -thickness)
          {
            int depth = dist + thickness;
            if (body == bikeCenter)
            {
              rearWheel.collide(groundBody, -sin, -cos, depth);
              frontWheel.collide(groundBody, -sin, -cos, depth);
            }
            else
            {
              body.collide(groundBody, -sin, -cos, depth);
            }
            normalX = -sin;
            normalY = -cos;
            return true;
          }
        }
        hit = false;
      }
    }
    return hit;
  }

  /**
   * True when the object's box and the area share at least one point, edges included. A box or
   * area that has collapsed to a single point never overlaps.
   */
  private static boolean overlapsBounds(GameObject obj, int[] area)
  {
    int[] box = obj.bounds;
    if ((box == null) || (area == null))
      return false;
    if ((box[0] > area[2]) || (box[2] < area[0]) || (box[1] > area[3]) || (box[3] < area[1]))
      return false;
    if ((box[0] == box[2]) && (box[1] == box[3]))
      return false;
    return (area[0] != area[2]) || (area[1] != area[3]);
  }

  /**
   * Gives the wheels and the rider a new x velocity and keeps each one's y velocity by reading it
   * back. The ragdoll is left unchanged.
   */
  static void setBikeVelocityX(int velocityX)
  {
    rearWheel.setPrevOffset(velocityX, rearWheel.deltaY());
    frontWheel.setPrevOffset(velocityX, frontWheel.deltaY());
    riderBody.setPrevOffset(velocityX, riderBody.deltaY());
  }

  /**
   * Same as setBikeVelocityX, but for the y part.
   */
  static void setBikeVelocityY(int velocityY)
  {
    rearWheel.setPrevOffset(rearWheel.deltaX(), velocityY);
    frontWheel.setPrevOffset(frontWheel.deltaX(), velocityY);
    riderBody.setPrevOffset(riderBody.deltaX(), velocityY);
  }

  /**
   * Inclusive test against a 240 x 320 view whose top-left corner is (viewX, viewY).
   */
  private static boolean isInView(int x, int y, int viewX, int viewY)
  {
    return x >= viewX && x <= viewX + 240 && y >= viewY && y <= viewY + 320;
  }

  final boolean hasFlag(int flag)
  {
    return (this.flags & flag) != 0;
  }

  private void setStateAndAnim(int state, int anim, int loops)
  {
    this.state = state;
    setAnim(anim, loops);
  }

  /**
   * Chassis offset is 14 px against up and 13 px against forward. The nitro flame frame is the
   * playerBike frame plus angle * 6, six frames per angle.
   */
  private static void drawRider(CanvasPainter painter, int x, int y, int upX, int upY, int fwdX, int fwdY, int angle)
  {
    Sprite chassisSheet = GameData.sprites[chassisSpriteId];
    Sprite bikeSheet = GameData.sprites[bikeSpriteId];
    bikeSheet.setPalette(bikePalette);
    chassisSheet.setPalette(chassisPalette);
    chassisSheet.drawAnimFrame(painter, 0, angle, (upX * -14 - fwdX * 13 >> 8) + x, (upY * -14 - fwdY * 13 >> 8) + y, 0);
    int offsetX = upX * -3 + (fwdX << 1);
    int offsetY = upY * -3 + (fwdY << 1);
    bikeSheet.drawAnimFrame(painter, 0, angle, (offsetX >> 8) + x, (offsetY >> 8) + y, 0);
    // decalSpriteId is bikeParts[5][0] + 112, so it reaches 112 only when that part is not
    // negative.
    if (decalSpriteId >= 112)
    {
      Sprite decalSheet = GameData.sprites[decalSpriteId];
      decalSheet.setPalette(decalPalette);
      decalSheet.drawAnimFrame(painter, 0, angle, (offsetX >> 8) + x, (offsetY >> 8) + y, 0);
    }
    // The flame shows while nitroTime runs, 16 px against the up vector and 23 px behind the
    // bike's position.
    if ((nitroSprite != null) && (nitroTime > 0))
      nitroSprite.sheet.drawFrame(painter, nitroSprite.getFrameId() + angle * 6, (upX * -16 - fwdX * 23 >> 8) + x, (upY * -16 - fwdY * 23 >> 8) + y, 0);
  }

  /**
   * Reacts to the bike resting on an object. It runs once per wheel slot that touched the object
   * this frame, so an object under both wheels is handled twice. A 205 in state 0 starts its
   * launch and the 10-frame boost. A mode-0 line takes its spin direction from the bike's side,
   * and a mode-2 line starts its fall timer. A 239 starts crumbling, and a moving 235 pushes both
   * wheels toward +x.
   */
  private void touchObject(GameObject obj)
  {
    if (obj.type == 205 && !crashed && obj.state == 0)
    {
      obj.state = 1;
      obj.animFrame = 0;
      boostActive = true;
      boostTimer = 10;
      boosterValue = obj.params[13];
    }
    if (obj.type == 233)
    {
      if (obj.params[11] == 0)
      {
        int dx = this.posX - obj.posX;
        if (dx < 0)
          obj.speed = -1;
        else if (dx > 0)
          obj.speed = 1;
      }
      else if (obj.params[11] == 2)
      {
        obj.triggered = true;
        if (obj.timer == 1000)
          obj.timer = 1000;
      }
    }
    if (obj.type == 239 && obj.state == 0)
    {
      obj.state = 1;
      fallTimer = 0;
    }
    if (obj.type == 235 && obj.state == 1)
    {
      int push;
      // The push is 1024000 while platformY is below 256 (the platform at y 0 or less), and 768000
      // otherwise.
      if (platformY >= 256)
        push = 768000;
      else
        push = 1024000;
      rearWheel.applyForce(push, 0);
      frontWheel.applyForce(push, 0);
    }
  }

  private static boolean overlaps(int[] first, int[] second)
  {
    return GameData.rectsOverlap(first, second);
  }

  /**
   * Paints layers 0 to 3 in list order, so lower priorities end up behind. Objects flagged 512,
   * 8388608 or 16 are skipped, and 512 is cleared, so that flag skips one frame only; updateAll
   * sets it again each frame for hidden and off-view objects.
   */
  static void drawAll()
  {
    for (int i = 0; i < 4; i++)
    {
      GameObject obj = layers[i];
      while (obj != null)
      {
        GameObject nextObject = obj.next;
        if (!obj.hasFlag(512) && !obj.hasFlag(8388608) && !obj.hasFlag(16))
        {
          switch (obj.type)
          {
          case 20:
          {
            int levelWidth = GameData.getLevelWidth();
            int levelHeight = GameData.getLevelHeight();
            int extraWidth = backgroundSheet.getFrameWidth(0) - 240;
            int extraHeight = backgroundSheet.getFrameHeight(0) - 320;
            // Parallax: the background's size beyond the 240 x 320 view is spread over the level.
            // Example: a level 2000 px wide, a background 480 px wide and camera x 1000 give
            // extraWidth 240, so x = 240 * -1000 / 2000 = -120.
            int backgroundX = extraWidth * -GameData.cameraX / levelWidth;
            int backgroundY = -GameData.cameraY * extraHeight / levelHeight;
            backgroundSheet.drawFrame(GameData.graphics, 0, backgroundX, backgroundY, 0);
            break;
          }
          case 21:
            SpritePlayer.drawBackdrop(GameData.graphics, 0, 0, 1);
            break;
          case 205:
          {
            obj.updateScreenPosition();
            int animBase;
            if (obj.state == 0)
              animBase = 0;
            else
              animBase = 4;
            // Example: params[9] 100 and segment width 20 give (100 - 40) / 20 + 1 = 4 segments
            // and 4 * 20 / 30 + 1 = 3 supports 30 px apart, both centred on the object. State 1
            // draws with anims 4 to 7 instead of 0 to 3.
            int segmentWidth = GameData.sprites[7].getFrameWidth(GameData.sprites[7].getAnimFrame(animBase + 1, obj.animFrame));
            int segments = (obj.params[9] - (segmentWidth << 1)) / segmentWidth + 1;
            int supports = segments * segmentWidth / 30 + 1;
            int segmentX = obj.screenX - (segments - 1) * segmentWidth / 2;
            int supportX = obj.screenX - (supports - 1) * 30 / 2;
            for (int k = 0; k < supports; k++)
            {
              GameData.sprites[7].drawAnimFrame(GameData.graphics, animBase + 3, obj.animFrame, supportX, obj.screenY, 0);
              supportX += 30;
            }
            GameData.sprites[7].drawAnimFrame(GameData.graphics, animBase, obj.animFrame, segmentX, obj.screenY, 0);
            for (int k = 0; k < segments; k++)
            {
              GameData.sprites[7].drawAnimFrame(GameData.graphics, animBase + 1, obj.animFrame, segmentX, obj.screenY, 0);
              segmentX += segmentWidth;
            }
            GameData.sprites[7].drawAnimFrame(GameData.graphics, animBase + 2, obj.animFrame, segmentX - segmentWidth, obj.screenY, 0);
            break;
          }
          case 207:
            obj.updateScreenPosition();
            if (obj.sprite != null)
            {
              // A type 207 with params[9] 6 picks its anim every frame: 4 or 5 from
              // GameData.subState on screen 31, otherwise 6.
              if (obj.params[9] == 6)
              {
                int anim = -1;
                if (GameData.screenId == 31)
                {
                  switch (GameData.subState)
                  {
                  case 0:
                    anim = 4;
                    break;
                  case 1:
                    anim = 5;
                    break;
                  default:
                    break;
                  }
                }
                if (anim == -1)
                  anim = 6;
                obj.setAnim(anim, -1);
              }
              obj.sprite.setPosition(obj.screenX, obj.screenY);
              obj.sprite.draw();
            }
            break;
          case 232:
            obj.updateScreenPosition();
            obj.drawBike(0, 0, false);
            break;
          case 233:
          {
            obj.updateScreenPosition();
            CanvasPainter painter = GameData.graphics;
            int x = obj.screenX;
            int y = obj.screenY;
            int pivot = obj.params[8];
            // A breaking line draws frame 1 of its anim once per piece; pieces start pieceWidth
            // apart, each moved by its own drift offsets.
            if (obj.falling)
            {
              for (int k = 0; k < obj.pieceCount; k++)
              {
                obj.sprite.sheet.drawAnimFrame(painter, obj.params[5], 1, obj.pieceOffsets[k << 1] + x, obj.pieceOffsets[(k << 1) + 1] + y, 0);
                x += obj.pieceWidth;
              }
              break;
            }
            if (obj.params[11] == 0)
            {
              obj.drawChain(painter, x, y);
              break;
            }
            if (obj.params[11] == 1)
            {
              int shiftX = 0;
              int shiftY = 0;
              int sin = GameData.sineFixed(obj.angle);
              int lengthX = GameData.cosineFixed(obj.angle) * obj.params[9];
              int lengthY = sin * obj.params[9];
              if (pivot == 1 || pivot == 2)
              {
                // Pivot modes 1 and 2 shift the chain by half its length along the angle, because
                // drawChain draws about the centre it is given.
                shiftX = lengthX >> 1 >> 8;
                shiftY = lengthY >> 1 >> 8;
              }
              obj.drawChain(painter, x + shiftX, y - shiftY);
              break;
            }
            if (obj.params[11] == 2)
            {
              obj.drawChain(painter, x, y);
              break;
            }
            if (obj.sprite != null)
            {
              obj.updateScreenPosition();
              obj.sprite.setPosition(x, y);
              obj.sprite.draw();
            }
            break;
          }
          case 241:
          {
            obj.updateScreenPosition();
            // All belts use GameData.frameCounter, so they animate in step. The middle frame
            // repeats until it comes within one end-frame width of params[7].
            int frame = GameData.frameCounter % GameData.sprites[48].getAnimLength(obj.params[5]);
            int startX = obj.screenX;
            int endWidth = GameData.sprites[48].getFrameWidth(GameData.sprites[48].getAnimFrame(obj.params[5], frame));
            int middleWidth = GameData.sprites[48].getFrameWidth(GameData.sprites[48].getAnimFrame(obj.params[5] + 1, frame));
            GameData.sprites[48].drawAnimFrame(GameData.graphics, obj.params[5], frame, startX, obj.screenY, 0);
            int x;
            for (x = startX + endWidth; x < obj.screenX + obj.params[7] - endWidth; x += middleWidth)
              GameData.sprites[48].drawAnimFrame(GameData.graphics, obj.params[5] + 1, frame, x, obj.screenY, 0);
            GameData.sprites[48].drawAnimFrame(GameData.graphics, obj.params[5] + 2, frame, x, obj.screenY, 0);
            break;
          }
          default:
            if (obj.sprite != null)
            {
              obj.updateScreenPosition();
              obj.sprite.setPosition(obj.screenX, obj.screenY);
              obj.sprite.draw();
            }
            break;
          }
          obj = obj.next;
          continue;
        }
        obj.clearFlag(512);
        obj = nextObject;
      }
    }
  }

  /**
   * The rear wheel's movement per step stands for the bike's velocity.
   */
  static int getBikeVelocityX()
  {
    return rearWheel.deltaX();
  }

  private void setState(int state)
  {
    this.state = state;
  }

  /**
   * Logic of type 234. On reset (events 0 and 9), params[8] 0 links to the target with id
   * params[6]. params[8] 1 tags every pickup and mine overlapping this trigger with group
   * params[1]. On update it fires once on playerBike contact and goes to state 2, which hides it on
   * the next update.
   */
  private void updateTrigger(int event)
  {
    switch (event)
    {
    case 0:
    case 9:
      // On reset, mode 0 looks up its target by params[6], and mode 1 puts every 203, 204 and 202
      // overlapping it into group params[1].
      if (this.params[8] == 0)
      {
        this.target = findById(this.params[6]);
      }
      else if (this.params[8] == 1)
      {
        GameObject nextObject;
        for (GameObject obj = layers[1]; obj != null; obj = nextObject)
        {
          nextObject = obj.next;
          if ((obj.type == 203 || obj.type == 204 || obj.type == 202) && GameData.rectsOverlap(getBounds(), obj.getBounds()))
            obj.groupId = this.params[1];
        }
      }
      this.state = 0;
      break;
    case 2:
      switch (this.state)
      {
      case 0:
        if (this.params[8] == 0)
        {
          // An armed trigger (params[7] non-zero) with commands runs them all once when it
          // overlaps the uncrashed bike, then moves to state 2.
          if (this.params[7] != 0)
          {
            if (this.params[10] != 0 && GameData.rectsOverlap(getBounds(), GameData.playerBike.bounds) && !crashed)
            {
              // Command list: opcodes and their arguments start at params[11]
              int command = 0;
              int cursor = 1;
              // Each pass reads the opcode at params[cursor + 10], and next moves past its
              // arguments. Example: params[10] 2, params[11] 103 and params[12] 129 freeze the
              // camera and then finish the level. An opcode not listed takes only its own slot.
              while (command < this.params[10])
              {
                int next = cursor + 1;
                switch (this.params[cursor + 10])
                {
                case 102:
                {
                  // Opcode 102 spans two argument slots. Only the first, a sound index, is read,
                  // and a negative index is ignored.
                  int sound = this.params[next + 10];
                  next += 2;
                  if (sound >= 0)
                    GameData.triggerAction(GameData.eventSounds[sound]);
                  break;
                }
                case 103:
                  GameData.freezeCamera();
                  break;
                case 105:
                {
                  // Two-byte values are stored low byte first, with the high byte shifted left by
                  // 8.
                  int message = this.params[next + 10] + (this.params[next + 11] << 8);
                  next += 2;
                  GameData.messageActive = true;
                  GameData.showTextById(message);
                  GameData.messageTimer = -1;
                  break;
                }
                case 107:
                {
                  int time = this.params[next + 10];
                  int low = this.params[next + 11];
                  int hint = (this.params[next + 12] << 8) + low;
                  next += 3;
                  // Hint id 2141 is turned into -1, so in that case only hintTime changes.
                  if (hint == 2141)
                    hint = -1;
                  if (hint >= 0)
                    GameData.hintId = hint;
                  GameData.hintTime = time;
                  break;
                }
                case 108:
                  GameData.releaseCamera();
                  break;
                case 118:
                {
                  GameObject obj = findById(this.params[next + 10] + (this.params[next + 11] << 8));
                  next += 2;
                  // Opcode 118 shows and arms its object once. Opcode 119 hides and disarms it
                  // whatever its state. Both look the object up with findById, so the id must
                  // exist.
                  if (!obj.activated)
                  {
                    obj.clearFlag(16);
                    obj.activated = true;
                    if (obj.type == 234)
                      obj.params[7] = 1;
                  }
                  break;
                }
                case 119:
                {
                  GameObject obj = findById(this.params[next + 10] + (this.params[next + 11] << 8));
                  next += 2;
                  obj.setFlag(16);
                  obj.activated = false;
                  if (obj.type == 234)
                    obj.params[7] = 0;
                  break;
                }
                case 121:
                {
                  GameObject obj = findById(this.params[next + 10] + (this.params[next + 11] << 8));
                  int lowX = this.params[next + 12];
                  int x = (lowX + (this.params[next + 13] << 8)) * 100 / 100;
                  int lowY = this.params[next + 14];
                  int y = ((this.params[next + 15] << 8) + lowY) * 100 / 100;
                  next += 6;
                  obj.setPosition(x, y);
                  break;
                }
                case 122:
                  inputLocked = false;
                  break;
                case 123:
                  inputLocked = true;
                  break;
                case 124:
                {
                  GameObject obj = findById(this.params[next + 10] + (this.params[next + 11] << 8));
                  next += 2;
                  int markerX = obj.posX;
                  int markerY = obj.posY;
                  int index = markerCount << 1;
                  markers[index] = markerX;
                  markers[index + 1] = markerY;
                  markerCount++;
                  break;
                }
                case 127:
                {
                  int left = (this.params[next + 10] + (this.params[next + 11] << 8)) * 100 / 100;
                  int top = (this.params[next + 12] + (this.params[next + 13] << 8)) * 100 / 100;
                  int right = (this.params[next + 14] + (this.params[next + 15] << 8)) * 100 / 100;
                  int low = this.params[next + 16];
                  int bottom = ((this.params[next + 17] << 8) + low) * 100 / 100;
                  next += 8;
                  // Opcode 127's rectangle is given in pixels and stored in 20 px tile units; each
                  // one takes the next of the ten rows.
                  safeZones[safeZoneCount][0] = left / 20;
                  safeZones[safeZoneCount][1] = top / 20;
                  safeZones[safeZoneCount][2] = right / 20;
                  safeZones[safeZoneCount][3] = bottom / 20;
                  safeZoneCount++;
                  break;
                }
                case 128:
                {
                  GameObject obj = findById(this.params[next + 10] + (this.params[next + 11] << 8));
                  next += 2;
                  obj.falling = true;
                  Sprite sheet = obj.sprite.sheet;
                  // Opcode 128 breaks the line into params[9] / pieceWidth + 1 pieces, which must
                  // not exceed the 20 that pieceOffsets can hold.
                  obj.pieceWidth = sheet.getFrameWidth(sheet.getAnimFrame(obj.params[5], 1));
                  obj.pieceCount = obj.params[9] / obj.pieceWidth + 1;
                  for (int k = 0; k < obj.pieceOffsets.length; k++)
                    obj.pieceOffsets[k] = 0;
                  break;
                }
                case 129:
                  levelFinished = true;
                  break;
                case 130:
                  if (GameData.screenId == 27)
                    GameData.startLevel(41);
                  break;
                default:
                  break;
                }
                command++;
                cursor = next;
              }
              this.state = 2;
            }
            // When a target is linked, contact arms it and stamps both objects with modCount.
            if (this.target != null && GameData.rectsOverlap(getBounds(), GameData.playerBike.bounds) && !crashed)
            {
              this.target.activated = true;
              this.hitStamp = modCount;
              this.target.hitStamp = modCount;
              if (this.target.type == 234)
                this.target.params[7] = 1;
              this.state = 2;
            }
          }
          break;
        }
        if (this.params[8] == 1)
        {
          // Mode 1 starts the camera-driven scroll on contact, whether armed or not.
          if (GameData.rectsOverlap(getBounds(), GameData.playerBike.bounds))
          {
            scrolling = true;
            scrollDistance = this.params[4];
            scrollStartX = SpritePlayer.getCameraX();
            scrollRepeats = this.params[9];
            scrollGroup = this.params[1];
            this.state = 2;
          }
          break;
        }
        // Mode 2 stops looping the track whose index GameData.indexOfValue finds for params[6].
        if (this.params[8] == 2 && this.params[7] != 0 && GameData.rectsOverlap(getBounds(), GameData.playerBike.bounds))
        {
          GameData.setTrackLooping(GameData.indexOfValue(this.params[6]), false);
          this.state = 2;
        }
        break;
      case 2:
        // State 2 stamps and hides the trigger on the update after it fired.
        this.hitStamp = modCount;
        setFlag(16);
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Zeroes the wheels' motion only; the rider keeps its own.
   */
  static void stopBike()
  {
    rearWheel.setPrevOffset(0, 0);
    frontWheel.setPrevOffset(0, 0);
  }

  /**
   * For each chosen part, marks the sprite as loaded and writes its palette mask, then records the
   * ids the bike code draws with. Must run before a type 232 object is created. The mask is (1 <<
   * (palette + 4)) | 1, so palette 2 gives 65. Row 4 serves both wheels, and row 5 is skipped when
   * negative.
   */
  public static void loadBikeSprites()
  {
    int spriteId = bikeParts[0][0] + 85;
    GameData.markLoaded(spriteId);
    GameData.writeIntBigEndian(spriteId, 1 << bikeParts[0][1] + 4 | 1);
    spriteId = bikeParts[1][0] + 174;
    GameData.markLoaded(spriteId);
    GameData.writeIntBigEndian(spriteId, 1 << bikeParts[1][1] + 4 | 1);
    spriteId = bikeParts[2][0] + 188;
    GameData.markLoaded(spriteId);
    GameData.writeIntBigEndian(spriteId, 1 << bikeParts[2][1] + 4 | 1);
    spriteId = bikeParts[3][0] + 189;
    GameData.markLoaded(spriteId);
    GameData.writeIntBigEndian(spriteId, 1 << bikeParts[3][1] + 4 | 1);
    spriteId = bikeParts[4][0] + 180;
    GameData.markLoaded(spriteId);
    GameData.writeIntBigEndian(spriteId, 1 << bikeParts[4][1] + 4 | 1);
    spriteId = bikeParts[6][0] + 190;
    GameData.markLoaded(spriteId);
    GameData.writeIntBigEndian(spriteId, 1 << bikeParts[6][1] + 4 | 1);
    if (bikeParts[5][0] >= 0)
    {
      spriteId = bikeParts[5][0] + 194;
      GameData.markLoaded(spriteId);
      GameData.writeIntBigEndian(spriteId, 1 << bikeParts[5][1] + 4 | 1);
    }
    riderSpriteId = (short)(bikeParts[0][0] + 3);
    riderPalette = bikeParts[0][1];
    bikeSpriteId = (short)(bikeParts[1][0] + 92);
    bikePalette = bikeParts[1][1];
    frontWheelSpriteId = (short)(bikeParts[4][0] + 98);
    frontWheelPalette = bikeParts[4][1];
    rearWheelSpriteId = (short)(bikeParts[4][0] + 98);
    rearWheelPalette = bikeParts[4][1];
    chassisSpriteId = (short)(bikeParts[6][0] + 108);
    chassisPalette = bikeParts[6][1];
    decalSpriteId = (short)(bikeParts[5][0] + 112);
    decalPalette = bikeParts[5][1];
  }

  static void computeCenter()
  {
    // Example: front wheel at 150 px, rear wheel at 100 px and rider at 130 px give (13 * 150 + 13
    // * 100 + 5 * 130) / 31 ≈ 125.8 px, kept in 8.8 units.
    int totalMass = wheelMass + wheelMass + riderMass;
    centerX = (wheelMass * frontWheel.posX + wheelMass * rearWheel.posX + riderMass * riderBody.posX) / totalMass;
    centerY = (wheelMass * frontWheel.posY + wheelMass * rearWheel.posY + riderMass * riderBody.posY) / totalMass;
  }

  /**
   * Unlinks this object from its layer. It must only run on a listed object, because with no prev
   * it writes layers[layer]. Afterwards the object is unlisted (layer -1).
   */
  private void clean()
  {
    if (this.prev != null)
      this.prev.next = this.next;
    else
      layers[this.layer] = this.next;
    if (this.next != null)
      this.next.prev = this.prev;
    this.layer = -1;
    this.next = null;
    this.prev = null;
  }

  private void updateScreenPosition()
  {
    this.screenX = this.posX - SpritePlayer.getCameraX();
    this.screenY = this.posY - SpritePlayer.getCameraY();
  }

  /**
   * computeDirection divides by the distance between the wheels, so the wheels must not share a
   * point.
   */
  private static void computeSteering()
  {
    computeDirection(frontWheel.posX - rearWheel.posX, frontWheel.posY - rearWheel.posY);
    dirX = unitVector[0];
    dirY = unitVector[1];
  }

  /**
   * An object outside any scroll group is removed for good; a grouped one is only hidden, so a
   * later scroll can reset it and show it again.
   */
  private void resetToStart()
  {
    if (this.groupId == -1)
      setFlag(256);
    else
      setFlag(16);
  }

  /**
   * Hit box of a straight line, used while it drops: horizontal at angles 0 and 128, vertical at
   * 64 and 192 (256 a turn). The box is a 10 px strip of length params[9]; at other angles the old
   * box is kept. Example: length 100 at angle 0 with x 300 spans x 250 to 350.
   */
  private void updateLineBounds()
  {
    if (this.angle != 0 && this.angle != 128)
    {
      if (this.angle == 64 || this.angle == 192)
      {
        this.bounds[0] = this.posX - 5;
        this.bounds[1] = this.posY - (this.params[9] >> 1);
        this.bounds[2] = this.posX + 5;
        this.bounds[3] = this.posY + (this.params[9] >> 1);
      }
    }
    else
    {
      this.bounds[0] = this.posX - (this.params[9] >> 1);
      this.bounds[1] = this.posY;
      this.bounds[2] = this.posX + (this.params[9] >> 1);
      this.bounds[3] = this.posY + 10;
    }
  }

  static int getBikeVelocityY()
  {
    return rearWheel.deltaY();
  }

  /**
   * Returns the animation index, not the frame within it.
   */
  private int getSpriteFrame()
  {
    return this.sprite.animIndex;
  }

  static void clearAll()
  {
    for (int i = 0; i < 4; i++)
      clearLayer(i);
  }

  public static void releaseSprites()
  {
    nitroSprite = null;
    mainSprite = null;
    dustSprite = null;
    rearWheelSprite = null;
    frontWheelSprite = null;
    rearWheel = null;
    frontWheel = null;
    riderBody = null;
    riderRagdoll = null;
    groundBody = null;
    frameSpring = null;
    rearSpring = null;
    frontSpring = null;
    rearWheelSpriteAlt = null;
    frontWheelSpriteAlt = null;
  }

  private boolean spriteFinished()
  {
    return this.sprite.isFinished();
  }

  /**
   * True when this object's box overlaps a 10 x 20 px box around either the bike's centre probe or
   * the rider.
   */
  private boolean touchesRider()
  {
    boolean touching = true;
    fillBounds(riderBounds, bikeCenter.posX >> 8, bikeCenter.posY >> 8);
    if (!GameData.rectsOverlap(getBounds(), riderBounds))
    {
      fillBounds(riderBounds, riderBody.posX >> 8, riderBody.posY >> 8);
      if (!GameData.rectsOverlap(getBounds(), riderBounds))
        touching = false;
    }
    return touching;
  }

  public static void onPause()
  {
  }

  public static void onResume()
  {
  }

  static void lockInput()
  {
    inputLocked = true;
  }

  static void unlockInput()
  {
    inputLocked = false;
  }

  /**
   * Runs one update step over every layer. A hidden object (16) is only marked to skip drawing,
   * and 256 removes an object. A transient object (1024) is removed unless it set 2048 in its last
   * update; otherwise it loses 2048 and runs. While paused, other objects only advance their
   * sprites, except type 13, which still updates. Listed types outside viewBounds skip both update
   * and drawing; types 241, 233 and 240 still update there but are not drawn.
   */
  static void updateAll()
  {
    viewBounds[0] = SpritePlayer.getCameraX() - 240;
    viewBounds[1] = SpritePlayer.getCameraY() - 160;
    viewBounds[2] = SpritePlayer.getCameraX() + 240 + 240;
    viewBounds[3] = SpritePlayer.getCameraY() + 160 + 320;
    for (int i = 0; i < 4; i++)
    {
      GameObject obj = layers[i];
      while (obj != null)
      {
        GameObject nextObject = obj.next;
        if (obj.hasFlag(16))
        {
          obj.setFlag(512);
          obj = nextObject;
          continue;
        }
        if (obj.hasFlag(256))
        {
          obj.clean();
          obj = nextObject;
          continue;
        }
        if (obj.hasFlag(1024))
        {
          if (!obj.hasFlag(2048))
          {
            obj.clean();
            obj = nextObject;
            continue;
          }
          obj.clearFlag(2048);
        }
        else if (GameData.isPaused() && obj.type != 13)
        {
          if (obj.sprite != null)
            obj.sprite.update(GameData.frameDelta);
          if (obj.type != 20 && obj.type != 21 && obj.type != 22 && obj.type != 23 && obj.type != 232 && obj.type != 16 && !overlapsBounds(obj, viewBounds))
            obj.setFlag(512);
          obj = nextObject;
          continue;
        }
        if (obj.type != 230 && obj.type != 203 && obj.type != 207 && obj.type != 204 && obj.type != 202 && obj.type != 205 && obj.type != 235 && obj.type != 239 && obj.type != 237 && obj.type != 238 && obj.type != 201 && obj.type != 234)
        {
          if ((obj.type == 241 || obj.type == 233 || obj.type == 240) && !overlapsBounds(obj, viewBounds))
            obj.setFlag(512);
        }
        else if (!overlapsBounds(obj, viewBounds))
        {
          obj.setFlag(512);
          obj = nextObject;
          continue;
        }
        obj.handleEvent(2);
        obj = nextObject;
      }
    }
  }

  /**
   * Maps a unit vector of length 256 to one of 36 directions. k is the first threshold above x; y
   * ≤ 0 gives 18 - k and y > 0 gives 18 + k. An x of 255 or more matches no threshold and gives 0.
   * Examples: (256, 0) gives 0, (0, -256) gives 18 - 9 = 9, and (-256, 0) gives 18.
   */
  private static int angleIndex(int x, int y)
  {
    int index = 0;
    for (int k = 0; k < 18; k++)
    {
      if (x < angleThresholds[k])
      {
        index = y <= 0 ? 18 - k : k + 18;
        break;
      }
    }
    return index;
  }

  public static boolean isCrashed()
  {
    return crashed;
  }

  /**
   * Adds the object to layer 1, the layer that findById and the tick methods search.
   */
  public static GameObject spawn(int type, int[] params)
  {
    return create(type, 1, params);
  }

  /** Level references the loader sets from a record whose args[10] is 1. */
  static int startRef;
  static int lastRef;
  static boolean loadFlag;

  /** Called once every level record has been spawned; the layers are already built. */
  static void finishLoading()
  {
  }

  /** Position of the object with the given id, as the loader reads the level corners. */
  static int xOf(int id)
  {
    // Needs an object with this id in layer 1.
    return findById(id).posX;
  }

  static int yOf(int id)
  {
    return findById(id).posY;
  }

  /**
   * Fills a 10 x 20 px box centred on (x, y).
   */
  private static void fillBounds(int[] box, int x, int y)
  {
    box[0] = x - 5;
    box[1] = y - 10;
    box[2] = x + 5;
    box[3] = y + 10;
  }

  /**
   * Ends the ride unless the level is finished. The first call picks the crash anim: 31 or 25
   * during a trick, otherwise 29 or 27, taking the first of each pair when bikeAngle is 20 or
   * more. With GameData.hasBlood and explode it spawns effect sprite 15, 10 px from the rider
   * across the frame. It then starts the ragdoll at the rider, sets the rider's radius to 0 and
   * the rider springs' stiffness to 256. Later calls only set crashed again.
   */
  private static void crash(boolean explode)
  {
    if (!levelFinished)
    {
      if (!crashed)
      {
        if (selectedLevel != -1)
        {
          if (bikeAngle >= 20)
            mainSprite.setAnim(31, 1);
          else
            mainSprite.setAnim(25, 1);
        }
        else if (bikeAngle >= 20)
        {
          mainSprite.setAnim(29, 1);
        }
        else
        {
          mainSprite.setAnim(27, 1);
        }
        if (GameData.hasBlood && explode)
          spawnEffect(riderBody.posX + dirY * 10 >> 8, riderBody.posY - dirX * 10 >> 8, 15, 0);
        riderRagdoll.setPosition(riderBody.posX, riderBody.posY);
        riderBody.radius = 0;
        rearSpring.stiffness = 256;
        frontSpring.stiffness = 256;
      }
      crashed = true;
    }
  }

  /**
   * Clears the boost on a ground or rider contact, but only once boostTimer has run out.
   */
  private static void endBoost()
  {
    if (boostTimer <= 0)
      boostActive = false;
  }

  /**
   * Sends event 9 to every object in layer 1; the types that handle it treat it as a reset, like
   * event 0.
   */
  static void tickLayer9()
  {
    GameObject nextObject;
    for (GameObject obj = layers[1]; obj != null; obj = nextObject)
    {
      nextObject = obj.next;
      obj.handleEvent(9);
    }
  }

  /**
   * Sends the reset event 0 to every object in layer 1. next is read first, so an object may
   * unlink itself.
   */
  static void tickLayer0()
  {
    GameObject nextObject;
    for (GameObject obj = layers[1]; obj != null; obj = nextObject)
    {
      nextObject = obj.next;
      obj.handleEvent(0);
    }
  }

  /**
   * Builds an object and links it into a layer after every object of equal or lower priority, so
   * equal priorities keep spawn order. Example: in a list with priorities 499, 500 and 501, a new
   * 500 goes between the old 500 and the 501.
   */
  private static GameObject create(int type, int layer, int[] params)
  {
    GameObject obj = new GameObject();
    obj.init(type, params);
    obj.layer = layer;
    obj.sortKey = obj.priority << 20;
    GameObject before = null;
    GameObject after;
    GameObject following;
    // Keep each layer sorted by priority
    for (after = layers[layer]; after != null && obj.sortKey >= after.priority << 20; after = following)
    {
      following = after.next;
      before = after;
    }
    obj.prev = before;
    obj.next = after;
    if (before == null)
      layers[layer] = obj;
    else
      before.next = obj;
    if (after != null)
      after.prev = obj;
    return obj;
  }

  /**
   * Linear search of layer 1 by params[1]. Returns null when no object matches, so callers that
   * dereference the result need the id to exist.
   */
  public static GameObject findById(int id)
  {
    GameObject obj;
    GameObject nextObject;
    for (obj = layers[1]; obj != null; obj = nextObject)
    {
      nextObject = obj.next;
      if (obj.params[1] == id)
        return obj;
    }
    obj = null;
    return obj;
  }

  /**
   * Spawns a one-shot sprite effect in layer 2, flagged transient so that updateAll drops it once
   * its animation has finished.
   */
  private static void spawnEffect(int x, int y, int spriteId, int anim)
  {
    effectParams[0] = 501;
    effectParams[2] = x;
    effectParams[3] = y;
    effectParams[4] = spriteId;
    effectParams[5] = anim;
    GameObject effect = create(501, 2, effectParams);
    effect.setFlag(1024);
    effect.setFlag(2048);
  }

  /**
   * Scales (x, y) to length 256, using computeRatio as the length; the length must not be 0.
   */
  private static void computeDirection(int x, int y)
  {
    int length = GameData.computeRatio(x, y);
    unitVector[0] = (x << 8) / length;
    unitVector[1] = (y << 8) / length;
  }

  private void setStateAndLoop(int state, int anim)
  {
    setStateAndAnim(state, anim, -1);
  }

  /**
   * Sets up an object from a level record: position from params[2] and params[3], a priority per
   * type that orders it within its layer, and its sprite and box. A type not listed becomes -1 and
   * unlinks itself on its first handleEvent.
   */
  public final void init(int type, int[] params)
  {
    this.type = type;
    this.params = params;
    this.posX = this.params[2];
    this.posY = this.params[3];
    switch (this.type)
    {
    case 13:
      this.priority = 999;
      break;
    case 20:
      backgroundSheet = GameData.sprites[GameData.backgroundIds[GameData.trackIndex]];
      this.priority = 10;
      break;
    case 21:
      this.priority = 30;
      break;
    case 201:
      this.priority = 499;
      this.sprite = new SpritePlayer(GameData.sprites[this.params[4]]);
      this.sprite.setAnim(this.params[9], -1);
      getBounds();
      break;
    case 202:
      this.priority = 499;
      this.sprite = new SpritePlayer(GameData.sprites[this.params[4]]);
      this.sprite.setAnim(this.params[9], -1);
      getBounds();
      break;
    case 203:
      this.priority = 501;
      this.sprite = new SpritePlayer(GameData.sprites[this.params[4]]);
      this.sprite.setAnim(this.params[9], -1);
      getBounds();
      break;
    case 204:
      this.priority = 501;
      this.sprite = new SpritePlayer(GameData.sprites[this.params[4]]);
      this.sprite.setAnim(this.params[9], -1);
      getBounds();
      break;
    case 205:
      this.priority = 499;
      this.sprite = new SpritePlayer(GameData.sprites[this.params[4]]);
      this.sprite.setAnim(this.params[5], -1);
      getBounds();
      break;
    case 207:
      this.priority = 501;
      this.sprite = new SpritePlayer(GameData.sprites[this.params[4]]);
      getBounds();
      break;
    case 209:
      getBounds();
      break;
    // Type 230 takes its priority from params[6] (11, 29 or 31 for 0 to 2, otherwise 501). It gets
    // a sprite only when that sheet is loaded.
    case 230:
      if (this.params[6] == 0)
        this.priority = 11;
      else if (this.params[6] == 1)
        this.priority = 29;
      else if (this.params[6] == 2)
        this.priority = 31;
      else
        this.priority = 501;
      if (GameData.sprites[this.params[4]] != null)
      {
        this.sprite = new SpritePlayer(GameData.sprites[this.params[4]]);
        this.sprite.setAnim(this.params[5], -1);
        getBounds();
      }
      break;
    case 232:
      this.priority = 500;
      // initBike runs before the wheel sprites are built; both use ids that loadBikeSprites set.
      initBike(this.posX, this.posY);
      (rearWheelSprite = new SpritePlayer(GameData.sprites[rearWheelSpriteId])).palette = rearWheelPalette;
      rearWheelSprite.setAnim(0, -1);
      (frontWheelSprite = new SpritePlayer(GameData.sprites[frontWheelSpriteId])).palette = frontWheelPalette;
      frontWheelSprite.setAnim(0, -1);
      (rearWheelSpriteAlt = new SpritePlayer(GameData.sprites[rearWheelSpriteId])).palette = rearWheelPalette;
      rearWheelSpriteAlt.setAnim(1, -1);
      (frontWheelSpriteAlt = new SpritePlayer(GameData.sprites[frontWheelSpriteId])).palette = frontWheelPalette;
      frontWheelSpriteAlt.setAnim(1, -1);
      dustSprite = new SpritePlayer(GameData.sprites[12]);
      getBounds();
      break;
    case 233:
      this.priority = 499;
      this.sprite = new SpritePlayer(GameData.sprites[this.params[4]]);
      this.sprite.setAnim(this.params[5], -1);
      this.activated = this.params[6] == 1;
      this.angle = GameUtil.degreesToFixed(this.params[10]);
      this.targetAngle = GameUtil.degreesToFixed(this.params[14]);
      this.maxY = this.posY + this.params[13];
      if (this.params[8] == 0)
        this.posX += this.params[9] >> 1;
      else if (this.params[8] == 1)
        this.posX += this.params[9];
      if (this.params[11] == 3)
        this.priority = 31;
      getBounds();
      break;
    case 234:
      this.priority = 501;
      getBounds();
      break;
    case 235:
    case 241:
      this.priority = 499;
      this.sprite = new SpritePlayer(GameData.sprites[this.params[4]]);
      this.sprite.setAnim(this.params[5], -1);
      getBounds();
      break;
    case 236:
      this.priority = 501;
      break;
    case 237:
    case 239:
    case 240:
      this.priority = 31;
      // Type 240 sits in front (501) unless params[14] is 2.
      if ((this.type == 240) && (this.params[14] != 2))
        this.priority = 501;
      this.sprite = new SpritePlayer(GameData.sprites[this.params[4]]);
      this.sprite.setAnim(this.params[5], -1);
      getBounds();
      break;
    case 238:
      this.priority = 501;
      this.sprite = new SpritePlayer(GameData.sprites[this.params[4]]);
      this.sprite.setAnim(this.params[5], -1);
      getBounds();
      break;
    case 501:
      this.priority = 501;
      this.sprite = new SpritePlayer(GameData.sprites[this.params[4]]);
      this.sprite.setAnim(this.params[5], 1);
      getBounds();
      break;
    default:
      this.type = -1;
      break;
    }
  }

  /**
   * Dispatches an event to the type's logic. Events 0 and 9 reset, event 2 is the per-frame update
   * from updateAll, and events 5 and 4 come from setting and clearing flag 16. Every call first
   * advances the sprite by frameDelta, whatever the event.
   */
  final void handleEvent(int event)
  {
    // tileValue stays 1 unless a type 238 reads the map, so the type 232 branch's gameLost test
    // always sees it as non-zero.
    int tileValue = 1;
    int bit = 0;
    if (this.sprite != null)
      this.sprite.update(GameData.frameDelta);
    switch (this.type)
    {
    case -1:
      clean();
      break;
    case 13:
      GameData.updateScript();
      break;
    case 201:
      switch (event)
      {
      case 0:
      case 9:
        this.state = 0;
        break;
      case 2:
        if (this.state == 0)
        {
          getBounds();
          // Touching a 201 spawns its anim-3 effect and crashes the bike without an explosion. The
          // object stays in state 0, so the effect can spawn again on later frames.
          if (GameData.rectsOverlap(this.bounds, GameData.playerBike.bounds) && !crashed)
          {
            GameData.triggerAction(9);
            spawnEffect(this.posX, this.posY, this.params[4], 3);
            crash(false);
          }
        }
        break;
      default:
        break;
      }
      break;
    case 202:
      switch (event)
      {
      case 0:
      case 9:
        this.state = 0;
        this.activated = false;
        this.timer = -1;
        break;
      case 2:
        switch (this.state)
        {
        case 0:
        {
          // activated is set only by a trigger or by opcode 118; from then on the timer counts up
          // from -1. The blast comes at the first touch or when the timer reaches params[10].
          if (this.activated)
            this.timer += GameData.frameDelta;
          boolean touched = GameData.rectsOverlap(getBounds(), GameData.playerBike.bounds);
          if (!touched && this.timer < this.params[10])
            break;
          GameData.triggerAction(9);
          this.state = 2;
          spawnEffect(this.posX, this.posY, 14, 0);
          if (touched)
          {
            this.hitStamp = modCount;
            if (!crashed)
            {
              // The push points away from a spot 20 px below the object: dx is the centre's x
              // offset in 8.8 units and -5120 the fixed y offset. Example: with the bike straight
              // above, dx is 0, so dist is 5120, pushX is 0 and pushY is -256 * 1920 >> 8 = -1920,
              // that is 7.5 px a frame upward. The ragdoll gets the mirrored x push.
              int dx = centerX - (this.posX << 8);
              int dist = GameData.computeRatio(dx, -5120);
              int pushX = (dx << 8) / dist * explosionForce >> 8;
              int pushY = -1310720 / dist * explosionForce >> 8;
              rearWheel.setPrevOffset(pushX, pushY);
              frontWheel.setPrevOffset(pushX, pushY);
              riderBody.setPrevOffset(pushX, pushY);
              crash(true);
              riderRagdoll.setPrevOffset(-pushX, pushY);
            }
            GameData.resetTimers();
          }
          break;
        }
        case 2:
          setFlag(16);
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
      break;
    case 203:
      switch (event)
      {
      case 0:
      case 9:
        setStateAndAnim(0, this.params[9], -1);
        break;
      case 2:
        if (this.state == 0)
        {
          getBounds();
          if (GameData.rectsOverlap(this.bounds, GameData.playerBike.bounds) && !crashed)
          {
            this.hitStamp = modCount;
            // The anim index is the pickup's kind. Kind 0 adds to coinCount; kind 3 counts toward
            // the target in column 19 of the track's levelTable row.
            int kind = this.sprite.getAnim();
            if (kind == 0)
              GameData.coinCount++;
            if (kind == 3 && ++GameData.starsCollected == GameData.levelTable[GameData.trackIndex][19])
            {
              GameData.awardAchievement(2);
              // When the target is met for the first time on this track, the track's bit goes into
              // collectedMask. If bits 0 to 24 are then all set, achievement 3 is awarded;
              // otherwise notifyUnlock(true) runs.
              if ((GameData.collectedMask & 1L << GameData.trackIndex) == 0L)
              {
                GameData.collectedMask |= 1L << GameData.trackIndex;
                while (true)
                {
                  if (bit >= 25)
                  {
                    GameData.awardAchievement(3);
                    break;
                  }
                  if ((GameData.collectedMask & 1L << bit) == 0L)
                  {
                    GameData.notifyUnlock(true);
                    break;
                  }
                  bit++;
                }
              }
            }
            spawnEffect(this.posX, this.posY, this.params[4], kind + 1);
            setFlag(16);
          }
        }
        break;
      default:
        break;
      }
      break;
    case 204:
      switch (event)
      {
      case 0:
      case 9:
        setStateAndAnim(0, 0, -1);
        getBounds();
        break;
      case 2:
        if (this.state == 0)
        {
          getBounds();
          if (GameData.rectsOverlap(this.bounds, GameData.playerBike.bounds) && !crashed)
          {
            this.hitStamp = modCount;
            addNitro(30);
            spawnEffect(this.posX, this.posY, this.params[4], 1);
            setFlag(16);
          }
        }
        break;
      default:
        break;
      }
      break;
    case 205:
      switch (event)
      {
      case 0:
      case 9:
        // A launcher with params[6] 0 starts hidden.
        if (this.params[6] == 0)
          setFlag(16);
        setState(0);
        getBounds();
        break;
      case 2:
        registerSurface(this, false);
        if (this.state == 1)
        {
          this.animFrame++;
          // Halfway through anim 7 the bike is launched at params[11] degrees with strength
          // params[12]: velocity = trig * params[12] * 3 * 14 / 1000. Example: with a cosine of
          // 256 and params[12] 100, x gets 256 * 300 * 14 / 1000 = 1075, about 4.2 px a frame. The
          // launcher then leaves the surface slots.
          if (this.animFrame == GameData.sprites[7].getAnimLength(7) >> 1)
          {
            GameData.triggerAction(29);
            int sin = GameData.sineFixed((this.params[11] << 8) / 360);
            int launchX = GameData.cosineFixed((this.params[11] << 8) / 360) * this.params[12] * 3;
            int launchY = sin * this.params[12] * 3;
            int velocityX = launchX * 14 / 1000;
            int velocityY = launchY * 14 / 1000;
            riderBody.setPrevOffset(velocityX, velocityY);
            rearWheel.setPrevOffset(velocityX, velocityY);
            frontWheel.setPrevOffset(velocityX, velocityY);
            detachSurface(this);
          }
          // After the full anim, or at once when crashed, the launcher returns to state 0.
          if (this.animFrame != GameData.sprites[7].getAnimLength(7) && !crashed)
            break;
          setState(0);
          this.animFrame = 0;
        }
        break;
      default:
        break;
      }
      break;
    case 207:
      switch (event)
      {
      case 0:
        setStateAndAnim(0, this.params[9], -1);
        break;
      case 2:
        switch (this.state)
        {
        case 0:
          if (GameData.rectsOverlap(getBounds(), GameData.playerBike.bounds) && !crashed)
          {
            // Finishes the level only when bikeTypeId matches params[1]; otherwise text 2097 is
            // shown and action 8 fires. Either way modCount takes params[1] and the race stats are
            // saved.
            if (bikeTypeId == this.params[1])
            {
              levelFinished = true;
            }
            else
            {
              GameData.showText(GameData.getString(2097));
              GameData.triggerAction(8);
            }
            if (this.params[9] != 6)
              setStateAndAnim(1, 1, 1);
            else
              this.state = 2;
            modCount = this.params[1];
            GameData.saveRaceStats();
          }
          break;
        case 1:
          if (this.sprite.isFinished())
            setStateAndAnim(2, 2, -1);
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
      break;
    case 209:
      switch (event)
      {
      case 0:
      case 9:
        setState(0);
        break;
      case 2:
        switch (this.state)
        {
        case 0:
          getBounds();
          // On overlap outside screen 41, any trick is cancelled, nitro time is zeroed, the score
          // is tallied, and resetToStart removes or hides the object.
          if (overlaps(this.bounds, GameData.playerBike.bounds) && !isCrashed() && GameData.screenId != 41)
          {
            trickFrames = 0;
            selectedLevel = -1;
            nitroTime = 0;
            GameData.tallyScore();
            resetToStart();
            setState(2);
          }
          break;
        case 1:
          setState(2);
          break;
        case 2:
          GameData.tallyScore();
          resetToStart();
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
      break;
    case 232:
    {
      getBounds();
      if (!gameLost && event == 2)
      {
        // Once the camera has moved scrollDistance from scrollStartX, the bike jumps back by that
        // distance and keeps its velocity; setPosition rebuilds it level through placeBike. The
        // camera then updates, and every object of scrollGroup is shown again and reset.
        if (scrolling)
        {
          int cameraX = SpritePlayer.getCameraX();
          if (GameData.absValue(cameraX - scrollStartX) >= scrollDistance)
          {
            int scrollVelocityX = rearWheel.deltaX();
            int scrollVelocityY = rearWheel.deltaY();
            setPosition(this.posX - (cameraX - scrollStartX), this.posY);
            setBikeVelocityX(scrollVelocityX);
            setBikeVelocityY(scrollVelocityY);
            GameData.camera.handleEvent(2);
            GameObject nextObject;
            for (GameObject obj = layers[1]; obj != null; obj = nextObject)
            {
              nextObject = obj.next;
              if (obj.groupId == scrollGroup)
              {
                obj.clearFlag(16);
                obj.handleEvent(0);
              }
            }
            if (--scrollRepeats <= 0)
              scrolling = false;
          }
        }
        if (boostTimer > 0)
          boostTimer--;
        dustSprite.update(GameData.frameDelta);
        int nitroStarted;
        if (!inputLocked && GameData.screenId == 27)
        {
          // In the air, each frame without a trick rolls a new one when GameData.isSelected(6) and
          // the air time is at least 200 ms; otherwise selectedLevel stays -1. The trick's anim
          // starts only if trickFrames is 0.
          if (selectedLevel == -1 && inAir)
          {
            int trick;
            if (GameData.isSelected(6) && GameData.airTime >= 200L)
              trick = GameData.randomRange(0, levelSelectData.length / 2);
            else
              trick = -1;
            selectedLevel = trick;
            if (trick != -1 && trickFrames == 0)
            {
              int anim = levelSelectData[selectedLevel << 1];
              mainSprite.setAnim(anim, 1);
            }
          }
          int force = rotationForce;
          // Keys 4-5 lean with -rotationForce and move leanFrame toward 0. Keys 6-7 lean with
          // +rotationForce toward 10. With neither, the torque is 0 and leanFrame steps back to 5.
          if (!GameData.isActive(keyBindings[GameData.controlScheme][4]) && !GameData.isActive(keyBindings[GameData.controlScheme][5]))
          {
            if (!GameData.isActive(keyBindings[GameData.controlScheme][6]) && !GameData.isActive(keyBindings[GameData.controlScheme][7]))
            {
              frameSpring.torque = 0;
              if (leanFrame < 5)
                leanFrame++;
              if (leanFrame > 5)
                leanFrame--;
            }
            else
            {
              frameSpring.torque = force;
              if (leanFrame < 10)
                leanFrame++;
            }
          }
          else
          {
            frameSpring.torque = -force;
            if (leanFrame > 0)
              leanFrame--;
          }
          // Wheel radius is 10, except while driving or boosting, when both wheels get 0.
          rearWheel.radius = 10;
          frontWheel.radius = 10;
          // Drive keys (0, 1, 5 or 11) raise the rear torque by moveAccel / 10 a frame, up to
          // moveAccel. Keys 2-3 lower it the same way, down to -moveAccel. With neither held, it
          // is reset to 0.
          if (!GameData.isActive(keyBindings[GameData.controlScheme][0]) && !GameData.isActive(keyBindings[GameData.controlScheme][1]) && !GameData.isActive(5) && !GameData.isActive(11))
          {
            if (!GameData.isActive(keyBindings[GameData.controlScheme][2]) && !GameData.isActive(keyBindings[GameData.controlScheme][3]))
              rearWheel.torque = 0;
            else if (rearWheel.torque > -moveAccel)
              rearWheel.torque -= moveAccel / accelSteps * 1;
          }
          else
          {
            rearWheel.radius = 0;
            frontWheel.radius = 0;
            if (rearWheel.torque < moveAccel)
              rearWheel.torque += moveAccel / accelSteps;
          }
          if (!GameData.isSelected(keyBindings[GameData.controlScheme][0]) && !GameData.isSelected(keyBindings[GameData.controlScheme][1]) && !GameData.isSelected(5) && !GameData.isSelected(11))
          {
            if (GameData.isSelected(keyBindings[GameData.controlScheme][2]) || GameData.isSelected(keyBindings[GameData.controlScheme][3]))
              GameData.triggerAction(14);
          }
          else
          {
            GameData.triggerAction(GameUtil.nextRandom(0, 3) + 18);
          }
          // A boost needs key 16 selected and at least 30 fuel. It sets 2000 ms of nitroTime and
          // marks nitroStarted for the velocity kick after the sub-steps.
          if (GameData.isSelected(16) && nitroFuel >= 30)
          {
            nitroTime = 2000;
            if ((nitroFuel -= 30) < 0)
              nitroFuel = 0;
            GameData.triggerAction(13);
            nitroStarted = 1;
          }
          else
          {
            nitroStarted = 0;
          }
        }
        else
        {
          // With input locked or on another screen, drive and lean stop and the pose returns to
          // upright.
          frameSpring.torque = 0;
          rearWheel.torque = 0;
          if (leanFrame < 5)
            leanFrame++;
          if (leanFrame > 5)
            leanFrame--;
          nitroStarted = 0;
        }
        if (nitroTime > 0)
        {
          rearWheel.radius = 0;
          frontWheel.radius = 0;
          nitroSprite.update(GameData.frameDelta);
          if ((nitroTime -= GameData.frameDelta) < 0)
            nitroTime = 0;
        }
        // A trick completes when its anim finishes: unlockItem gets the pair's value, 15 nitro is
        // added and the rider returns to anim 20. Landing before that crashes the bike.
        if (selectedLevel != -1)
        {
          trickFrames++;
          if (mainSprite.isFinished())
          {
            GameData.unlockItem(selectedLevel, levelSelectData[(selectedLevel << 1) + 1]);
            selectedLevel = -1;
            trickFrames = 0;
            addNitro(15);
            mainSprite.setAnim(20, -1);
            GameData.triggerAction(30);
          }
          if (!inAir)
          {
            crash(false);
            selectedLevel = -1;
            trickFrames = 0;
          }
        }
        // The contact flags start false each frame and are set by the sub-steps. The in-air flags
        // are set true before each test, so at the end they hold the last sub-step's result.
        rearOnSurface = false;
        frontOnSurface = false;
        rearOnSurface2 = false;
        frontOnSurface2 = false;
        rearInAir = false;
        frontInAir = false;
        centerInAir = false;
        // The sub-step count is ceil((frameDelta * 2 / 11) / 3). Example: frameDelta 50 gives 100
        // / 11 = 9, so sub-steps run at 9, 6 and 3, three in all; frameDelta 33 gives 6, which is
        // two sub-steps.
        int remaining = (GameData.frameDelta << 1) / 11;
        substepCount = 0;
        for (; remaining > 0; remaining -= 3)
        {
          substepCount++;
          rearWheel.addForceY(gravity);
          frontWheel.addForceY(gravity);
          riderBody.addForceY(gravity);
          if (crashed)
            riderRagdoll.addForceY(gravity);
          if (inAir)
          {
            // In the air the lean rotates the whole bike around its center
            Spring spring = frameSpring;
            int torque = spring.torque;
            int pivotX = centerX;
            int pivotY = centerY;
            Body bodyA = spring.bodyA;
            // The force is the torque times the perpendicular of the body's offset from the
            // centre, so all three bodies turn the same way about one point.
            bodyA.applyForce(-(bodyA.posY - pivotY) * torque >> 8, (bodyA.posX - pivotX) * torque >> 8);
            Body bodyB = spring.bodyB;
            bodyB.applyForce(-(bodyB.posY - pivotY) * torque >> 8, (bodyB.posX - pivotX) * torque >> 8);
            Body rider = riderBody;
            rider.applyForce(-(rider.posY - pivotY) * torque >> 8, torque * (rider.posX - pivotX) >> 8);
          }
          else
          {
            // On the ground the lean torque is a couple on the two wheels, pushing them opposite
            // ways across the line between them.
            Spring spring = frameSpring;
            int perpX = -(spring.bodyB.posY - spring.bodyA.posY);
            int perpY = spring.bodyB.posX - spring.bodyA.posX;
            int forceX = perpX * spring.torque >> 8;
            int forceY = perpY * spring.torque >> 8;
            spring.bodyA.applyForce(-forceX, -forceY);
            spring.bodyB.applyForce(forceX, forceY);
          }
          // Motion comes first, then contacts. The bodies are pushed out in this order: rear
          // wheel, front wheel, rider, ragdoll, centre probe, head probe.
          rearWheel.integrate();
          frontWheel.integrate();
          riderBody.integrate();
          if (crashed)
            riderRagdoll.integrate();
          rearInAir = true;
          if (collideTerrain(rearWheel))
          {
            // Only the rear wheel drives: its torque pushes along the contact's tangent (-normalY,
            // normalX).
            rearWheel.applyForce(-(normalY * rearWheel.torque >> 8), normalX * rearWheel.torque >> 8);
            rearInAir = false;
            endBoost();
          }
          // The second surface slot is tested only when the first gives no contact.
          if (bikeCollision(rearWheel, rearSurface, rearSurfaceRound))
          {
            rearWheel.applyForce(-(normalY * rearWheel.torque >> 8), normalX * rearWheel.torque >> 8);
            rearOnSurface = true;
            rearInAir = false;
          }
          else if (bikeCollision(rearWheel, rearSurface2, rearSurface2Round))
          {
            rearWheel.applyForce(-(normalY * rearWheel.torque >> 8), normalX * rearWheel.torque >> 8);
            rearOnSurface2 = true;
            rearInAir = false;
          }
          frontInAir = true;
          if (collideTerrain(frontWheel))
          {
            frontInAir = false;
            endBoost();
          }
          if (bikeCollision(frontWheel, frontSurface, frontSurfaceRound))
          {
            frontOnSurface = true;
            frontInAir = false;
          }
          else if (bikeCollision(frontWheel, frontSurface2, frontSurface2Round))
          {
            frontOnSurface2 = true;
            frontInAir = false;
          }
          // After a crash, a rider above both wheels (smaller y) is no longer tested against
          // objects.
          int riderCanHit = crashed && riderBody.posY < rearWheel.posY && riderBody.posY < frontWheel.posY ? 0 : 1;
          int riderHit;
          if (collideTerrain(riderBody))
          {
            endBoost();
            riderHit = 1;
          }
          else if (riderCanHit != 0)
          {
            // The first object the rider hits stays in riderSurface. Later hits still push the
            // rider but do not replace it.
            if (bikeCollision(riderBody, rearSurface, rearSurfaceRound))
            {
              if (riderSurface == null)
              {
                riderSurface = rearSurface;
                riderSurfaceRound = rearSurfaceRound;
              }
            }
            else if (bikeCollision(riderBody, rearSurface2, rearSurface2Round))
            {
              if (riderSurface == null)
              {
                riderSurface = rearSurface2;
                riderSurfaceRound = rearSurface2Round;
              }
            }
            else if (bikeCollision(riderBody, frontSurface, frontSurfaceRound))
            {
              if (riderSurface == null)
              {
                riderSurface = frontSurface;
                riderSurfaceRound = frontSurfaceRound;
              }
            }
            else if (bikeCollision(riderBody, frontSurface2, frontSurface2Round))
            {
              if (riderSurface == null)
              {
                riderSurface = frontSurface2;
                riderSurfaceRound = frontSurface2Round;
              }
            }
            else if (bikeCollision(riderBody, headSurface, headSurfaceRound) && riderSurface == null)
            {
              riderSurface = headSurface;
              riderSurfaceRound = headSurfaceRound;
            }
            if (riderSurface != null)
            {
              riderHit = 1;
              endBoost();
            }
            else
            {
              riderHit = 0;
            }
          }
          else
          {
            riderHit = 0;
          }
          // The ragdoll collides with the terrain and every surface slot, but its contact results
          // are not used.
          if (crashed)
          {
            collideTerrain(riderRagdoll);
            bikeCollision(riderRagdoll, riderSurface, riderSurfaceRound);
            bikeCollision(riderRagdoll, rearSurface, rearSurfaceRound);
            bikeCollision(riderRagdoll, rearSurface2, rearSurface2Round);
            bikeCollision(riderRagdoll, frontSurface, frontSurfaceRound);
            bikeCollision(riderRagdoll, frontSurface2, frontSurface2Round);
          }
          computeCenter();
          bikeCenter.setPosition(centerX, centerY);
          centerInAir = true;
          // If the centre probe touches while the rear wheel is in the air, the rear wheel still
          // gets drive along the centre's contact normal.
          if (collideTerrain(bikeCenter))
          {
            centerInAir = false;
            if (rearInAir)
              rearWheel.applyForce(-(normalY * rearWheel.torque >> 8), normalX * rearWheel.torque >> 8);
          }
          // The centre probe tests only the surface a wheel used in this sub-step, checking the
          // rear slots first.
          if (rearOnSurface)
          {
            if (bikeCollision(bikeCenter, rearSurface, rearSurfaceRound))
              centerInAir = false;
          }
          else if (rearOnSurface2)
          {
            if (bikeCollision(bikeCenter, rearSurface2, rearSurface2Round))
              centerInAir = false;
          }
          else if (frontOnSurface)
          {
            if (bikeCollision(bikeCenter, frontSurface, frontSurfaceRound))
            {
              centerInAir = false;
              if (rearInAir)
                rearWheel.applyForce(-(normalY * rearWheel.torque >> 8), normalX * rearWheel.torque >> 8);
            }
          }
          else if (frontOnSurface2 && bikeCollision(bikeCenter, frontSurface2, frontSurface2Round))
          {
            centerInAir = false;
            if (rearInAir)
              rearWheel.applyForce(-(normalY * rearWheel.torque >> 8), normalX * rearWheel.torque >> 8);
          }
          // Springs relax after the contacts. Steering is recomputed from the new wheel positions
          // before the head probe and the rider checks use it.
          frameSpring.relax();
          computeSteering();
          int headOffsetX = -dirY * 20;
          int headOffsetY = dirX * 20;
          int headX = riderBody.posX - headOffsetX;
          int headY = riderBody.posY - headOffsetY;
          // The head probe sits 20 px from the rider along (dirY, -dirX), directly above it on a
          // level bike. A rider or head contact crashes the bike with an explosion.
          headProbe.setPosition(headX, headY);
          if (collideTerrain(headProbe) || bikeCollision(headProbe, headSurface, headSurfaceRound))
            riderHit = 1;
          if (riderHit != 0)
            crash(true);
          rearSpring.relax();
          frontSpring.relax();
          // Keep the rider from leaning too far back past the rear wheel
          int lean = (-dirY * (riderBody.posX - rearWheel.posX) >> 8) + (dirX * (riderBody.posY - rearWheel.posY) >> 8);
          // lean is the rider's offset from the rear wheel along (-dirY, dirX). On a level bike
          // that is riderY - rearY, about -30 px (-7680) with the rider on top, so nothing
          // happens. From -10 px (-2560) upward, the rider is moved and its velocity is dropped by
          // setting prev to pos.
          if (lean >= -2560)
          {
            int fixX = lean - -dirY * -2560 >> 8;
            int fixY = lean - dirX * -2560 >> 8;
            riderBody.posX -= fixX;
            riderBody.posY -= fixY;
            riderBody.prevX = riderBody.posX;
            riderBody.prevY = riderBody.posY;
          }
        }
        // inAir looks only at the last sub-step: both wheels and the centre probe must be free.
        inAir = rearInAir && frontInAir && centerInAir;
        bikeAngle = angleIndex(dirX, dirY);
        // posX/posY become the wheel midpoint in whole pixels, (rear + front + 127) / 2 >> 8.
        this.posX = rearWheel.posX + frontWheel.posX + 127 >> 1 >> 8;
        this.posY = rearWheel.posY + frontWheel.posY + 127 >> 1 >> 8;
        // The boost adds nitroBoost along the frame direction to each body's movement per step by
        // moving prev back. With dirX 256 that is 1280, or 5 px a frame.
        if (nitroStarted > 0)
        {
          int boostX = nitroBoost * dirX >> 8;
          int boostY = nitroBoost * dirY >> 8;
          rearWheel.prevX -= boostX;
          rearWheel.prevY -= boostY;
          frontWheel.prevX -= boostX;
          frontWheel.prevY -= boostY;
          riderBody.prevX -= boostX;
          riderBody.prevY -= boostY;
        }
        // Each wheel passes its surface to touchObject once, preferring the first slot over the
        // second.
        if (rearOnSurface)
          touchObject(rearSurface);
        else if (rearOnSurface2)
          touchObject(rearSurface2);
        if (frontOnSurface)
          touchObject(frontSurface);
        else if (frontOnSurface2)
          touchObject(frontSurface2);
        if (inAir)
        {
          // The change in angle index is wrapped into -17..17, so crossing index 0 counts as a
          // small turn. Example: from 35 to 1 gives 1 - 35 = -34, plus 36 is 2. Every 36 net steps
          // report ±360 degrees.
          int turn = bikeAngle - lastAngle;
          if (turn >= 18)
            turn -= 36;
          else if (turn <= -18)
            turn += 36;
          if ((rotationAccum = turn + rotationAccum) >= 36)
          {
            rotationAccum -= 36;
            GameData.addRotation(360);
          }
          else if (rotationAccum <= -36)
          {
            rotationAccum += 36;
            GameData.addRotation(-360);
          }
          if ((GameData.airTime += (long)GameData.frameDelta) >= 1000L && !airBonus)
            airBonus = true;
        }
        else
        {
          // On landing after more than 500 ms, clear is reset, and after more than 1000 ms the air
          // time goes to addPlayTime. More than 1750 ms also fires action 27. The air time then
          // resets.
          rotationAccum = 0;
          if (GameData.airTime > 500L)
          {
            if (GameData.airTime > 1000L)
              GameData.addPlayTime(GameData.airTime);
            if (clear)
              clear = false;
          }
          if (GameData.airTime > 1750L)
            GameData.triggerAction(27);
          GameData.airTime = 0;
          airBonus = false;
        }
        lastAngle = bikeAngle;
        int velocityX = rearWheel.deltaX();
        int velocityY = rearWheel.deltaY();
        int wheelAnim = rearWheelSprite.getAnim();
        // Wheels animate only above 1 px a frame on either axis: anim 1 from 3 px (768) upward,
        // anim 0 below that.
        if (GameData.absValue(velocityX) >= 256 || GameData.absValue(velocityY) >= 256)
        {
          int anim = GameData.absValue(velocityX) < 768 && GameData.absValue(velocityY) < 768 ? 0 : 1;
          if (anim != wheelAnim)
          {
            rearWheelSprite.setAnim(anim, -1);
            frontWheelSprite.setAnim(anim, -1);
          }
          rearWheelSprite.update(GameData.frameDelta);
          frontWheelSprite.update(GameData.frameDelta);
        }
        mainSprite.update(GameData.frameDelta);
        // Crash anims play once; then the next anim id loops.
        if (crashed && mainSprite.isFinished())
          mainSprite.setAnim(mainSprite.getAnim() + 1, -1);
        // The surface slots are cleared, so each object must register again next frame. The
        // on-surface flags stay set for type 241 to read.
        rearSurface = null;
        frontSurface = null;
        rearSurface2 = null;
        frontSurface2 = null;
        headSurface = null;
        if (GameData.screenId == 29)
          gameLost = rearInAir || frontInAir ? false : tileValue != 0;
      }
      break;
    }
    case 233:
      switch (event)
      {
      // On reset, modes 1 and 2 start with speed params[12].
      case 0:
      case 9:
        this.falling = false;
        this.activated = false;
        this.triggered = false;
        this.timer = 0;
        this.speed = 0;
        if (this.params[11] == 1 || this.params[11] == 2)
          this.speed = this.params[12];
        setState(0);
        break;
      case 2:
        getBounds();
        switch (this.state)
        {
        case 0:
          // Broken pieces drift outward from the middle (the left half left, the right half right)
          // and fall by random amounts. Once any piece passes y 480 on screen, the line leaves the
          // surface slots and hides.
          if (this.falling)
          {
            for (int piece = 0; piece < this.pieceCount; piece++)
            {
              if (piece > this.pieceCount / 2)
                this.pieceOffsets[piece << 1] += GameUtil.nextRandom(1, 3);
              else
                this.pieceOffsets[piece << 1] -= GameUtil.nextRandom(1, 3);
              this.pieceOffsets[(piece << 1) + 1] += GameUtil.nextRandom(5, 9);
              if (this.pieceOffsets[(piece << 1) + 1] + this.screenY > 480)
              {
                for (int k = 0; k < this.pieceOffsets.length; k++)
                  this.pieceOffsets[k] = 0;
                detachSurface(this);
                setState(2);
                setFlag(16);
                setFlag(512);
              }
            }
            break;
          }
          // Mode 0 spins by speed each frame; touchObject sets the direction.
          if (this.params[11] == 0)
          {
            this.angle -= this.speed;
            registerSurface(this, false);
            break;
          }
          // Only mode 1 runs here, until its wait sets timer to 10000000. Mode 2 and a mode 1 that
          // has finished waiting go to the falling code below.
          if (this.params[11] != 2 && this.timer < 10000000)
          {
            if (this.params[11] == 1)
            {
              registerSurface(this, false);
              if (this.activated)
              {
                // Pivot 0 drops with speed growing by 1 px a frame up to 40, until it reaches maxY
                // (posY + params[13]); hitting the bike on the way crashes it with an explosion.
                // At maxY it waits params[15] ms, or forever when params[15] is negative, and then
                // falls away like a mode-2 line.
                if (this.params[8] == 0)
                {
                  this.speed++;
                  this.speed = this.speed > 40 ? 40 : this.speed;
                  this.posY += this.speed;
                  if (this.posY > this.maxY)
                  {
                    this.posY = this.maxY;
                    if (this.params[15] >= 0)
                    {
                      this.timer += GameData.frameDelta;
                      if (this.timer >= this.params[15])
                        this.timer = 10000000;
                    }
                  }
                  else
                  {
                    updateLineBounds();
                    // The strip box is used for the hit test, and getBounds then restores the full
                    // box for surface use.
                    boolean hit = overlaps(this.bounds, GameData.playerBike.bounds);
                    getBounds();
                    if (hit)
                      crash(true);
                  }
                }
                else if (this.params[8] == 2)
                {
                  // Turns toward targetAngle by speed each frame on a 256-step circle, snapping
                  // once the shorter arc is no more than speed. Example: angle 10 and target 250
                  // give diff 240, an arc of 16, so with speed 20 it snaps.
                  int diff = GameData.absValue(this.angle - this.targetAngle);
                  if ((diff > 128 ? 256 - diff : diff) <= GameData.absValue(this.speed))
                    this.angle = this.targetAngle;
                  else
                    this.angle = (this.angle - this.speed) % 256;
                }
                else if (this.params[8] == 1)
                {
                  int diff = GameData.absValue(this.angle - this.targetAngle);
                  if ((diff > 128 ? 256 - diff : diff) <= GameData.absValue(this.speed))
                    this.angle = this.targetAngle;
                  else
                    this.angle = (this.angle + this.speed) % 256;
                }
              }
              break;
            }
            // Mode 3 is a round surface.
            if (this.params[11] == 3)
              registerSurface(this, true);
            break;
          }
          // Mode 2 starts a 1000 ms countdown at its first touch. It then falls, speeding up to 40
          // px a frame, crashes the bike on contact, and leaves the surface slots once its box is
          // outside the camera view.
          registerSurface(this, false);
          if (this.triggered)
            this.timer += GameData.frameDelta;
          if (this.timer >= 1000)
          {
            this.speed++;
            this.speed = this.speed > 40 ? 40 : this.speed;
            this.posY += this.speed;
            updateLineBounds();
            boolean hit = overlaps(this.bounds, GameData.playerBike.bounds);
            getBounds();
            if (hit)
              crash(true);
            if (this.bounds[2] < GameData.cameraX || this.bounds[0] > GameData.cameraX + 240 || this.bounds[3] < GameData.cameraY || this.bounds[1] > GameData.cameraY + 320)
            {
              detachSurface(this);
              setState(2);
            }
          }
          break;
        case 2:
          this.falling = false;
          // Once the fall is over, params[7] 1 hides the line.
          if (this.params[7] == 1)
            setFlag(16);
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
      break;
    case 234:
      updateTrigger(event);
      break;
    case 235:
      switch (event)
      {
      case 0:
      case 9:
        setState(0);
        getBounds();
        this.target = findById(this.params[11]);
        this.activated = false;
        break;
      case 2:
        registerSurface(this, false);
        switch (this.state)
        {
        case 0:
          if (this.activated)
          {
            // Once armed, the platform sets out toward its target at 8 px a frame: the unit
            // direction (length 256) shifted left by 3 is 2048 in 8.8 units. Example: a target 100
            // px to the right gives a step of (2048, 0), so it arrives after about 13 frames.
            platformX = this.posX << 8;
            platformY = this.posY << 8;
            int dx = (this.target.posX << 8) - platformX;
            int dy = (this.target.posY << 8) - platformY;
            int dist = GameData.computeRatio(dx, dy);
            platformStepX = (dx << 8) / dist << 3;
            platformStepY = (dy << 8) / dist << 3;
            movingPlatform = this;
            setStateAndLoop(1, this.sprite.getAnim() + 1);
            GameData.triggerAction(34);
          }
          break;
        case 1:
          // Only the platform stored in movingPlatform advances. It stops when its whole-pixel
          // position equals the target's.
          if (movingPlatform == this)
          {
            platformX = GameUtil.clampStep(platformX, platformStepX, this.target.posX << 8);
            platformY = GameUtil.clampStep(platformY, platformStepY, this.target.posY << 8);
            this.posX = platformX >> 8;
            this.posY = platformY >> 8;
            if (this.posX == this.target.posX && this.posY == this.target.posY)
              setStateAndLoop(2, this.params[5]);
          }
          break;
        case 2:
          this.activated = false;
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
      break;
    case 237:
      switch (event)
      {
      case 0:
      case 9:
        this.state = 0;
        this.activated = false;
        break;
      case 2:
        switch (this.state)
        {
        case 0:
          // Fires on touch or when activated: action 24 plays, an effect spawns and the bike's x
          // speed is halved. The next update hides the object.
          if (!GameData.rectsOverlap(getBounds(), GameData.playerBike.bounds) && !this.activated)
            break;
          GameData.triggerAction(24);
          this.state = 2;
          this.hitStamp = modCount;
          spawnEffect(this.posX, this.posY, 37, this.params[5] + 1);
          setBikeVelocityX(rearWheel.deltaX() >> 1);
          break;
        case 2:
          setFlag(16);
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
      break;
    case 238:
      switch (event)
      {
      case 0:
      case 9:
        this.state = 0;
        this.activated = false;
        this.fallSpeed = 0;
        break;
      case 2:
        switch (this.state)
        {
        case 0:
          // Once activated, the object starts falling as soon as its box overlaps the view's x
          // range.
          if (this.activated)
          {
            this.sprite.sheet.getBounds(tempBounds, this.sprite.getAnim(), 0, this.posX, this.posY);
            if (tempBounds[2] >= SpritePlayer.getCameraX() && tempBounds[0] <= SpritePlayer.getCameraX() + 240)
              setStateAndLoop(3, getSpriteFrame() + 1);
          }
          // Touching the rider or the centre probe crashes the bike with an explosion.
          if (touchesRider())
          {
            this.state = 2;
            spawnEffect(this.posX, this.posY, 37, getSpriteFrame() + 1);
            crash(true);
          }
          break;
        case 2:
          setFlag(16);
          this.hitStamp = modCount;
          break;
        case 3:
          if (touchesRider())
          {
            GameData.triggerAction(24);
            setState(2);
            spawnEffect(this.posX, this.posY, 37, getSpriteFrame() + 1);
            crash(true);
            break;
          }
          try
          {
            // Below the level or outside the map, tileValue stays 1. That ends the fall just as
            // any tile other than 255 does.
            if (this.posY < GameData.getLevelHeight())
              tileValue = GameData.getTile(this.posX / 20, this.posY / 20);
          }
          catch (Exception e)
          {
            // outside the tile map
          }
          if (tileValue != 255)
          {
            GameData.triggerAction(24);
            setState(2);
            spawnEffect(this.posX, this.posY, 37, getSpriteFrame() + 1);
            break;
          }
          // The fall speed grows by params[6] every other frame.
          if (GameData.frameCounter % 2 == 0)
            this.fallSpeed += this.params[6];
          this.posY += this.fallSpeed;
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
      break;
    case 239:
      switch (event)
      {
      case 0:
      case 9:
        setState(0);
        this.activated = false;
        fallTimer = 0;
        break;
      case 2:
        registerSurface(this, false);
        switch (this.state)
        {
        case 1:
          // Crumbles 200 ms after the first touch: the next anim plays once, and when it finishes
          // an effect spawns and the object leaves the surface slots and hides.
          if (getSpriteFrame() == this.params[5] + 1 && spriteFinished())
          {
            GameData.triggerAction(24);
            setState(2);
            spawnEffect(this.posX, this.posY, 37, getSpriteFrame() + 1);
            break;
          }
          if (getSpriteFrame() == this.params[5] && fallTimer >= 200)
            setAnim(getSpriteFrame() + 1, 1);
          fallTimer += GameData.frameDelta;
          break;
        case 2:
          detachSurface(this);
          setFlag(16);
          this.hitStamp = modCount;
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
      break;
    case 240:
      switch (event)
      {
      case 0:
      case 9:
        this.timer = 0;
        setState(1);
        if (this.params[6] == 0)
          setAnim(this.params[5] + 1, 1);
        break;
      case 2:
        // Only objects with params[6] 0 cycle, and only while their box overlaps the view's x
        // range. The timer keeps the leftover time after each phase.
        if (this.params[6] == 0)
        {
          this.sprite.sheet.getBounds(tempBounds, this.sprite.getAnim(), 0, this.posX, this.posY);
          if (tempBounds[2] < SpritePlayer.getCameraX() || tempBounds[0] > SpritePlayer.getCameraX() + 240)
            break;
        }
        this.timer += GameData.frameDelta;
        switch (this.state)
        {
        case 0:
          if (this.timer >= this.params[11])
          {
            setAnim(this.params[5] + 1, 1);
            this.timer -= this.params[11];
            setState(1);
            GameData.triggerAction(23);
          }
          if (spriteFinished())
            setAnim(this.params[5], -1);
          break;
        case 1:
          if (this.params[6] == 0)
          {
            if (this.timer >= this.params[12])
            {
              this.timer -= this.params[12];
              setState(0);
              setAnim(this.params[5] + 3, 1);
            }
            if (spriteFinished())
            {
              setAnim(this.params[5] + 2, -1);
              GameData.triggerAction(23);
            }
          }
          // During the changeover anims (+1 and +3), the deadly box is shortened by half of
          // params[10] at the end away from posY.
          if (this.params[6] == 0 && (getSpriteFrame() == this.params[5] + 1 || getSpriteFrame() == this.params[5] + 3))
          {
            tempBounds[0] = this.bounds[0];
            tempBounds[1] = this.bounds[1];
            tempBounds[2] = this.bounds[2];
            tempBounds[3] = this.bounds[3];
            if (tempBounds[1] >= this.posY)
              tempBounds[3] -= this.params[10] >> 1;
            else
              tempBounds[1] += this.params[10] >> 1;
            if (overlaps(tempBounds, GameData.playerBike.bounds))
              crash(false);
            break;
          }
          if (overlaps(getBounds(), GameData.playerBike.bounds))
            crash(false);
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }
      break;
    case 241:
      switch (event)
      {
      case 0:
      case 9:
        setState(0);
        getBounds();
        break;
      case 2:
        registerSurface(this, false);
        switch (this.state)
        {
        case 0:
          // Combines the contact flags the bike left last frame with the slot this belt just took,
          // so it is in state 1 only while a wheel rests on it.
          if (rearOnSurface && rearSurface == this || rearOnSurface2 && rearSurface2 == this || frontOnSurface && frontSurface == this || frontOnSurface2 && frontSurface2 == this)
            setState(1);
          break;
        case 1:
        {
          boolean onRear = rearOnSurface && rearSurface == this;
          boolean onFront = frontOnSurface && frontSurface == this;
          boolean onRear2 = rearOnSurface2 && rearSurface2 == this;
          boolean onFront2 = frontOnSurface2 && frontSurface2 == this;
          if (!onRear && !onFront && !onRear2 && !onFront2)
          {
            setState(0);
            break;
          }
          int beltSpeed;
          // params[6] 0 pushes toward +x, 1 toward -x, and other values not at all. Each wheel on
          // the belt gets the push every frame.
          if (this.params[6] == 0)
            beltSpeed = 12000;
          else if (this.params[6] == 1)
            beltSpeed = -12000;
          else
            beltSpeed = 0;
          if (onRear || onRear2)
            rearWheel.applyForce(beltSpeed << 8, 0);
          if (!onFront && !onFront2)
            break;
          frontWheel.applyForce(beltSpeed << 8, 0);
          break;
        }
        default:
          break;
        }
        break;
      default:
        break;
      }
      break;
    case 501:
      // Sets 2048 again while the animation runs, so updateAll removes the effect on the first
      // update after it ends.
      if (!this.sprite.isFinished())
        setFlag(2048);
      break;
    default:
      break;
    }
  }

  /**
   * Draws the bike: the wheels with their rotated frames, dust, the rider parts and, after a
   * crash, the ragdoll; then arrows toward off-screen markers. With preview, the bike is drawn
   * level at (x, y) with its wheels 25 px on either side, instead of at the bodies' camera
   * positions.
   */
  public final void drawBike(int x, int y, boolean preview)
  {
    int cameraX = SpritePlayer.getCameraX();
    int cameraY = SpritePlayer.getCameraY();
    int angle = bikeAngle;
    CanvasPainter painter = GameData.graphics;
    int rearX = (rearWheel.posX >> 8) - cameraX;
    int rearY = (rearWheel.posY >> 8) - cameraY;
    if (preview)
    {
      rearX = x - 25;
      angle = 0;
      rearY = y;
    }
    if (!altWheels)
    {
      rearWheelSprite.setPosition(rearX, rearY);
      rearWheelSprite.draw();
    }
    else
    {
      rearWheelSpriteAlt.update(GameData.frameDelta);
      rearWheelSpriteAlt.setPosition(rearX, rearY);
      rearWheelSpriteAlt.draw();
    }
    // Dust shows while the rear wheel is grounded and driving above a quarter of moveAccel, and
    // only within 8 steps of level. Example: angle 6 gives anim 7 - 12 / 3 = 3, and angle 30 gives
    // (8 - 3) * 2 / 3 + 7 = 10. It is drawn 10 px against the last contact normal.
    if (!rearInAir && rearWheel.torque > moveAccel / 4)
    {
      int showDust = 0;
      int dustAnim = 7;
      if (rearWheel.deltaX() > 512)
        dustAnim = 20;
      if (angle >= 0 && angle <= 8)
      {
        dustAnim = 7 - (angle << 1) / 3;
        showDust = 1;
      }
      else if (angle >= 27 && angle <= 35)
      {
        dustAnim = (8 - (angle - 27) << 1) / 3 + 7;
        showDust = 1;
      }
      if (showDust != 0)
      {
        dustSprite.setAnim(dustAnim, -1);
        dustSprite.setPosition((-normalX * 10 >> 8) + rearX, (-normalY * 10 >> 8) + rearY);
        dustSprite.draw();
      }
    }
    GameData.sprites[107].drawAnimFrame(painter, 0, angle, rearX, rearY, 0);
    int frontX = (frontWheel.posX >> 8) - cameraX;
    int frontY = (frontWheel.posY >> 8) - cameraY;
    if (preview)
    {
      frontX = x + 25;
      frontY = y;
    }
    if (!altWheels)
    {
      frontWheelSprite.setPosition(frontX, frontY);
      frontWheelSprite.draw();
    }
    else
    {
      frontWheelSpriteAlt.update(GameData.frameDelta);
      frontWheelSpriteAlt.setPosition(frontX, frontY);
      frontWheelSpriteAlt.draw();
    }
    GameData.sprites[106].drawAnimFrame(painter, 0, angle, frontX, frontY, 0);
    int riderX = (riderBody.posX >> 8) - cameraX;
    int riderY = (riderBody.posY >> 8) - cameraY;
    // The rider is drawn 30 px along the frame normal from the rider body.
    int shiftX = dirY * -30;
    int shiftY = dirX * 30;
    if (preview)
    {
      shiftX = 0;
      shiftY = 0;
    }
    else
    {
      y = riderY;
      x = riderX;
    }
    int velocityX = rearWheel.deltaX();
    int velocityY = rearWheel.deltaY();
    // Below 1 px a frame, the rider jitters by one pixel across the frame on every other frame.
    if (GameData.absValue(velocityX) <= 256 && GameData.absValue(velocityY) <= 256)
    {
      shiftX += -dirY * wobble;
      shiftY += dirX * wobble;
      wobble = (wobble + 1) % 2;
    }
    if (preview)
    {
      drawRider(painter, x + (shiftX >> 8), y + (shiftY >> 8), 0, 256, 256, 0, angle);
      drawOverlay(painter, x + (shiftX >> 8), y + (shiftY >> 8), 0, 256, 256, 0, angle);
    }
    else if (!crashed)
    {
      drawRider(painter, x + (shiftX >> 8), y + (shiftY >> 8), -dirY, dirX, dirX, dirY, angle);
      drawOverlay(painter, x + (shiftX >> 8), y + (shiftY >> 8), -dirY, dirX, dirX, dirY, angle);
    }
    else
    {
      // After a crash, the bike frame is drawn at posX/posY and the ragdoll with the rider anim.
      drawRider(painter, this.posX - cameraX, this.posY - cameraY, -dirY, dirX, dirX, dirY, angle);
      int ragdollX = (riderRagdoll.posX >> 8) - cameraX;
      int ragdollY = (riderRagdoll.posY >> 8) - cameraY;
      mainSprite.setPosition(ragdollX, ragdollY);
      mainSprite.draw();
    }
    // Arrows on the screen edge pointing at off-screen markers
    Sprite arrowSheet = GameData.sprites[9];
    int read = 0;
    for (int m = 0; m < markerCount; m++)
    {
      int markerX = markers[read];
      int markerY = markers[read + 1];
      read += 2;
      computeDirection(markerX - (centerX >> 8), markerY - (centerY >> 8));
      int direction = angleIndex(unitVector[0], unitVector[1]);
      // A marker that is in view or left of the view ends the list: markerCount drops to 0 and all
      // markers are forgotten.
      if (isInView(markerX, markerY, cameraX, cameraY) || markerX < cameraX)
      {
        markerCount = 0;
        break;
      }
      int bikeScreenX = (centerX >> 8) - cameraX;
      int spaceX = 240 - bikeScreenX;
      int bikeScreenY = (centerY >> 8) - cameraY;
      int spaceY = 320 - bikeScreenY;
      // Space to the screen edge in the marker's direction, minus a 30 px margin. The arrow first
      // tries the larger of the two distances and falls back to the smaller.
      if (unitVector[0] < 0)
        spaceX = bikeScreenX - 30;
      else
        spaceX -= 30;
      if (unitVector[1] < 0)
        spaceY = bikeScreenY - 30;
      else
        spaceY -= 30;
      int far;
      if (spaceX < spaceY)
      {
        far = spaceY;
      }
      else
      {
        far = spaceX;
        spaceX = spaceY;
      }
      int arrowX = (unitVector[0] * far >> 8) + bikeScreenX;
      int arrowY = (far * unitVector[1] >> 8) + bikeScreenY;
      if (isInView(arrowX, arrowY, cameraX, cameraY))
        arrowSheet.drawFrame(painter, 36 - direction, arrowX, arrowY, 0);
      else
        arrowSheet.drawFrame(painter, 36 - direction, (unitVector[0] * spaceX >> 8) + bikeScreenX, bikeScreenY + (spaceX * unitVector[1] >> 8), 0);
    }
  }

  /**
   * Setting exactly flag 16 also sends event 5. A mask that combines 16 with other bits sends
   * nothing.
   */
  public final void setFlag(int flag)
  {
    this.flags |= flag;
    if (flag == 16)
      handleEvent(5);
  }

  /**
   * Clearing exactly flag 16 also sends event 4.
   */
  public final void clearFlag(int flag)
  {
    this.flags &= ~flag;
    if (flag == 16)
      handleEvent(4);
  }

  /**
   * Places the bodies around GameData.playerBike's position; x and y only set posX/posY. degrees
   * becomes 256 per turn. The wheels go 25 px either side along the angle, the rider 30 px along
   * the normal.
   */
  final void placeBike(int x, int y, int degrees)
  {
    this.posX = x;
    this.posY = y;
    int sin = GameData.sineFixed((degrees << 8) / 360);
    int cos = GameData.cosineFixed((degrees << 8) / 360);
    int halfX = cos * 25;
    int halfY = sin * 25;
    riderBody.setPosition(sin * 30 + (GameData.playerBike.posX << 8), cos * -30 + (GameData.playerBike.posY << 8));
    rearWheel.setPosition((GameData.playerBike.posX << 8) - halfX, (GameData.playerBike.posY << 8) - halfY);
    frontWheel.setPosition((GameData.playerBike.posX << 8) + halfX, (GameData.playerBike.posY << 8) + halfY);
    computeSteering();
    bikeAngle = angleIndex(dirX, dirY);
  }

  /**
   * Recomputes this object's box in pixels and returns it, the same array every call. Boxes come
   * from per-type params offsets and sizes. Types 239, 241, 235 and 205 reach 30 px above their
   * top, so registerSurface catches a wheel resting on them. Types not listed use their sprite
   * frame's bounds.
   */
  final int[] getBounds()
  {
    if (this.type == 232)
    {
      int rearX = rearWheel.posX >> 8;
      int rearY = rearWheel.posY >> 8;
      int frontX = frontWheel.posX >> 8;
      int frontY = frontWheel.posY >> 8;
      // The box also reaches past the rider by half of its offset from the midpoint: a rider 30 px
      // above posY puts the top 45 px above.
      int maxX = (riderBody.posX >> 8) * 3 - this.posX >> 1;
      int headY = (riderBody.posY >> 8) * 3 - this.posY >> 1;
      int minX = rearX < (frontX < maxX ? frontX : maxX) ? rearX : frontX < maxX ? frontX : maxX;
      if (rearX > (frontX > maxX ? frontX : maxX))
        maxX = rearX;
      else if (frontX > maxX)
        maxX = frontX;
      int minY = rearY < (frontY < headY ? frontY : headY) ? rearY : frontY < headY ? frontY : headY;
      int maxY = rearY;
      if (rearY <= (frontY > headY ? frontY : headY))
      {
        if (frontY > headY)
          maxY = frontY;
        else
          maxY = headY;
      }
      this.bounds[0] = minX;
      this.bounds[1] = minY;
      this.bounds[2] = maxX;
      this.bounds[3] = maxY;
    }
    else if (this.type == 202)
    {
      this.bounds[0] = this.posX + this.params[7];
      this.bounds[1] = this.posY + this.params[8];
      this.bounds[2] = this.bounds[0] + this.params[6];
      this.bounds[3] = this.bounds[1] + this.params[5];
    }
    else if (this.type == 237)
    {
      this.bounds[0] = this.posX + this.params[6];
      this.bounds[1] = this.posY + this.params[7];
      this.bounds[2] = this.bounds[0] + this.params[8];
      this.bounds[3] = this.bounds[1] + this.params[9];
    }
    else if (this.type == 239)
    {
      this.bounds[0] = this.posX + this.params[6];
      this.bounds[1] = this.posY + this.params[7];
      this.bounds[2] = this.bounds[0] + this.params[8];
      this.bounds[3] = this.bounds[1] + this.params[9];
      this.bounds[1] -= 30;
    }
    else if (this.type == 240)
    {
      this.bounds[0] = this.posX + this.params[7];
      this.bounds[1] = this.posY + this.params[8];
      this.bounds[2] = this.bounds[0] + this.params[9];
      this.bounds[3] = this.bounds[1] + this.params[10];
    }
    else if (this.type == 209)
    {
      this.bounds[0] = this.posX;
      this.bounds[1] = this.posY;
      this.bounds[2] = this.posX + this.params[5];
      this.bounds[3] = this.posY + this.params[4];
    }
    else if (this.type == 241)
    {
      this.bounds[0] = this.posX;
      this.bounds[1] = this.posY;
      this.bounds[2] = this.posX + this.params[7];
      this.bounds[3] = this.posY + 30;
      this.bounds[1] -= 30;
    }
    else if (this.type == 205)
    {
      this.bounds[0] = this.posX + this.params[7];
      this.bounds[1] = this.posY + this.params[8];
      this.bounds[2] = this.bounds[0] + this.params[9];
      this.bounds[3] = this.bounds[1] + this.params[10];
      this.bounds[1] -= 30;
      this.bounds[3] += 30;
    }
    else if (this.type == 235)
    {
      this.bounds[0] = this.posX + this.params[6];
      this.bounds[1] = this.posY + this.params[7];
      this.bounds[2] = this.bounds[0] + this.params[8];
      this.bounds[3] = this.bounds[1] + this.params[9];
      this.bounds[1] -= 30;
    }
    else if (this.type == 234)
    {
      this.bounds[0] = this.posX;
      this.bounds[1] = this.posY;
      this.bounds[2] = this.bounds[0] + this.params[4];
      this.bounds[3] = this.bounds[1] + this.params[5];
    }
    else if (this.type == 207)
    {
      this.bounds[0] = this.posX + this.params[7];
      this.bounds[1] = this.posY + this.params[8];
      this.bounds[2] = this.bounds[0] + this.params[6];
      this.bounds[3] = this.bounds[1] + this.params[5];
    }
    else if (this.type == 236)
    {
      this.bounds[0] = this.posX;
      this.bounds[1] = this.posY;
      this.bounds[2] = this.posX + 2;
      this.bounds[3] = this.posY + 2;
    }
    else if (this.type == 233)
    {
      if (this.params[11] == 3)
      {
        this.bounds[0] = this.posX - 10;
        this.bounds[1] = this.posY - 10;
        this.bounds[2] = this.posX + this.params[9] + 10;
        this.bounds[3] = this.posY + this.params[9] + 10;
      }
      else
      {
        // Pivot modes 1 and 2 both build the rectangle starting at the position; only mode 0
        // centres it.
        int pivot = 0;
        switch (this.params[8])
        {
        case 1:
          pivot = 1;
          break;
        case 2:
          pivot = -1;
          break;
        default:
          break;
        }
        int x = this.posX;
        int y = this.posY;
        int rotation = this.angle;
        int length = this.params[9];
        int[] box = this.bounds;
        // Mirrors the angle because y points down, then builds the four corners of a rectangle of
        // the line's length and 60 px width (widthX/Y are the normal times 60) and takes their
        // minimum and maximum.
        int boxAngle = 256 - rotation % 256;
        int sin = GameData.sineFixed(boxAngle);
        int cos = GameData.cosineFixed(boxAngle);
        int lengthX = length * cos;
        int lengthY = length * sin;
        int widthX = sin * -60;
        int widthY = cos * 60;
        if (pivot == 0)
        {
          int x1 = x + (-lengthX - widthX >> 1 >> 8);
          int y1 = (-lengthY - widthY >> 1 >> 8) + y;
          int x2 = x + (lengthX - widthX >> 1 >> 8);
          int y2 = y + (lengthY - widthY >> 1 >> 8);
          int x3 = x + (lengthX + widthX >> 1 >> 8);
          int y3 = (lengthY + widthY >> 1 >> 8) + y;
          int x4 = (-lengthX + widthX >> 1 >> 8) + x;
          int y4 = (-lengthY + widthY >> 1 >> 8) + y;
          int minX;
          if (x1 < x2)
            minX = x1;
          else
            minX = x2;
          if (minX >= x3)
            minX = x3;
          if (minX >= x4)
            minX = x4;
          if (x1 <= x2)
            x1 = x2;
          if (x1 <= x3)
            x1 = x3;
          if (x1 > x4)
            x4 = x1;
          int minY;
          if (y1 < y2)
            minY = y1;
          else
            minY = y2;
          if (minY >= y3)
            minY = y3;
          if (minY >= y4)
            minY = y4;
          if (y1 <= y2)
            y1 = y2;
          if (y1 <= y3)
            y1 = y3;
          int maxY = y1 <= y4 ? y4 : y1;
          box[0] = minX;
          box[1] = minY;
          box[2] = x4;
          box[3] = maxY;
        }
        else
        {
          int x1 = x + (0 - widthX >> 1 >> 8);
          int y1 = (0 - widthY >> 1 >> 8) + y;
          int x2 = x + (lengthX - (widthX >> 1) >> 8);
          int y2 = y + (lengthY - (widthY >> 1) >> 8);
          int x3 = x + ((widthX >> 1) + lengthX >> 8);
          int y3 = ((widthY >> 1) + lengthY >> 8) + y;
          int x4 = (widthX >> 1 >> 8) + x;
          int y4 = (widthY >> 1 >> 8) + y;
          int minX;
          if (x1 < x2)
            minX = x1;
          else
            minX = x2;
          if (minX >= x3)
            minX = x3;
          if (minX >= x4)
            minX = x4;
          if (x1 <= x2)
            x1 = x2;
          if (x1 <= x3)
            x1 = x3;
          if (x1 > x4)
            x4 = x1;
          int minY;
          if (y1 < y2)
            minY = y1;
          else
            minY = y2;
          if (minY >= y3)
            minY = y3;
          if (minY >= y4)
            minY = y4;
          if (y1 <= y2)
            y1 = y2;
          if (y1 <= y3)
            y1 = y3;
          int maxY = y1 <= y4 ? y4 : y1;
          box[0] = minX;
          box[1] = minY;
          box[2] = x4;
          box[3] = maxY;
        }
      }
    }
    else if (this.type == 201)
    {
      // Type 201 is hit 10 px wider on each side than its sprite.
      this.sprite.sheet.getBounds(this.bounds, this.sprite.animIndex, this.sprite.frame, this.posX, this.posY);
      this.bounds[0] -= 10;
      this.bounds[2] += 10;
    }
    else
    {
      this.sprite.sheet.getBounds(this.bounds, this.sprite.animIndex, this.sprite.frame, this.posX, this.posY);
    }
    return this.bounds;
  }

  /**
   * The bike is placed level through placeBike; other objects just move.
   */
  final void setPosition(int x, int y)
  {
    if (this.type == 232)
    {
      placeBike(x, y, 0);
    }
    else
    {
      this.posX = x;
      this.posY = y;
    }
  }

  /**
   * Rebuilds the bike at (x, y) in pixels: wheels 25 px on either side, rider and ragdoll 30 px
   * above, probes at the centre. It resets the crash state, surfaces, markers, safeZones
   * rectangles, nitro (to 30) and the rider anim (to 20). It uses riderSpriteId, which
   * loadBikeSprites sets.
   */
  public final void initBike(int x, int y)
  {
    this.posX = x;
    this.posY = y;
    rearWheel = new Body((x << 8) - 6400, y << 8, false, wheelMass, wheelFriction, 0);
    frontWheel = new Body((x << 8) + 6400, y << 8, false, wheelMass, wheelFriction, 0);
    bikeCenter = new Body(x << 8, y << 8, false, wheelMass, wheelFriction, 0);
    headProbe = new Body(x << 8, y << 8, false, wheelMass, wheelFriction, 0);
    // Rider bodies get riderMass, no friction and a last value of 256; wheels get wheelMass and
    // wheelFriction.
    riderBody = new Body(x << 8, (y << 8) - 7680, false, riderMass, 0, 256);
    riderRagdoll = new Body(x << 8, (y << 8) - 7680, false, riderMass, 0, 256);
    rearSpring = new Spring(rearWheel, riderBody, springStiffness);
    frontSpring = new Spring(riderBody, frontWheel, springStiffness);
    groundBody = new Body(0, 0, true, 0, 0, 0);
    frameSpring = new Spring(rearWheel, frontWheel, springStiffness);
    markerCount = 0;
    crashed = false;
    rearSurface = null;
    frontSurface = null;
    rearSurface2 = null;
    frontSurface2 = null;
    headSurface = null;
    nitroFuel = 30;
    GameData.displayedNitro = 30;
    nitroTime = 0;
    nitroSprite = null;
    (nitroSprite = new SpritePlayer(GameData.sprites[16])).setAnim(0, -1);
    trickFrames = 0;
    mainSprite = null;
    (mainSprite = new SpritePlayer(GameData.sprites[riderSpriteId])).palette = riderPalette;
    mainSprite.setAnim(20, -1);
    computeSteering();
    bikeAngle = angleIndex(dirX, dirY);
    safeZoneCount = 0;
    riderSurface = null;
    riderSurfaceRound = false;
  }

  /**
   * Needs a sprite; types built without one must not call it.
   */
  void setAnim(int anim, int loops)
  {
    this.sprite.setAnim(anim, loops);
  }

  // Plain bodies for routines lost from this class: their callers are kept, their work is not known.
  static void beginFrame()
  {
  }

  static void noopStart()
  {
  }

  static void resetWheels()
  {
  }

  static void setGlobalSpeed(int speed)
  {
  }

  static void setGlobalScale(int scale)
  {
  }

  void scrollTo(int x, int y, int speed)
  {
  }
}
