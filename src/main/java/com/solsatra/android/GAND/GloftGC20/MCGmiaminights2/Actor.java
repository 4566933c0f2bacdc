/*
 * Represents each placed world object as an Actor whose kind selects its behaviour: props and
 * animated objects (1, 2, 19), the player (3), non-player characters (4), trigger areas (5, 8),
 * hit rectangles (6), zones (9) and overlay helpers (7, 18). A static sprite cache indexed by
 * sprite id holds used and loaded flags and palette-slot bit masks. Constructors fill these flags,
 * and loadSprite, ensureSprite, setArea and the release methods build, recolour or drop the
 * sprites. checkPosition picks the player's target, drives character reactions and tests
 * walkability. moveTo, nextStepX/Y, avoidObstacles and moveToward move actors along a PathFinder
 * route, and draw and drawFrame render them while advancing animation by elapsed time. Positions
 * are fixed-point values shifted left by 4, and allocateArrays must run before any actor is built
 * because constructors write into the static arrays.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmiaminights2;

import app.obrora.CanvasPainter;

final class Actor {
	/**
	 * Set by the kind-3 constructor; mainTarget is the opponent that battle modes 5 to 8 in
	 * setMode read and change.
	 */
	public static Actor player;
	public static Actor mainTarget;
	public static Actor reserveActor;
	/**
	 * Player mode set by setMode: 0 idle, 1 walking, 2 one-shot start animation, 5 to 8 battle
	 * steps, 9 moving to a waypoint (moveToTile), 10 waiting at one (startWaypoint); modes 3 and 7
	 * also suppress target picking in checkPosition.
	 */
	static int mode;
	static int subMode;
	static int prevMode;
	/**
	 * Drag offsets that applyAction uses to choose which way to push the player out of a trigger;
	 * setMode clears them for every mode except 1.
	 */
	static int dragDx;
	static int targetState;
	static int battleCounter;
	static int comboCounter;
	static int pendingSound;
	static int dragDy;
	static int startDelay;
	static int eventCount;
	static int pendingCount;
	static int stageKind;
	static int stepSize;
	static int scoreGain;
	static int scoreLoss;
	static int rangeLimit;
	static int startAnim;
	static int rowCount;
	static int columnCount;
	static int lastAction;
	public static boolean isRival;
	public static boolean rivalDone;

	/**
	 * Each array holds 1113 entries once allocateArrays runs. Ids below 429 are map sprites loaded
	 * from resource id + 691, and ids from 429 are character parts. The three mask arrays together
	 * give 96 palette-slot bits per sprite. spriteFlags marks the slots that setArea recolours per
	 * area.
	 */
	static Building[] sprites = null;
	static boolean[] spriteUsed = null;
	static boolean[] spriteLoaded = null;
	static int[] spriteMaskLow = null;
	static int[] spriteMaskMid = null;
	static int[] spriteMaskHigh = null;
	static int[] spriteFlags = null;

	public static int selectedIndex = -1;
	public static int selectedStep = 0;
	static int hitCount = 0;
	/**
	 * Rectangles of kind-6 actors in fixed-point coordinates; each such constructor appends one at
	 * hitCount and increments it, with room for 64.
	 */
	static int[] hitEntityType = new int[64];
	static int[] hitStartX = new int[64];
	static int[] hitStartY = new int[64];
	static int[] hitEndX = new int[64];
	static int[] hitEndY = new int[64];
	static int zoneCount = 0;
	/**
	 * Zone rectangles of kind-9 actors, with a centre at half the size and a radius taken straight
	 * from the entity data.
	 */
	static int[] zoneType = new int[64];
	static int[] zoneStartX = new int[64];
	static int[] zoneStartY = new int[64];
	static int[] zoneEndX = new int[64];
	static int[] zoneEndY = new int[64];
	static int[] zoneCenterX = new int[64];
	static int[] zoneCenterY = new int[64];
	static int[] zoneRadius = new int[64];
	static boolean tickFlag = false;
	static boolean[] zoneUsed = null;
	static int idleTicks = 0;
	static int worldScale = 1;
	static boolean strikeQueued = false;
	static boolean blockQueued = false;
	static boolean skipDialog = false;
	static int targetId = -1;
	static int prevTargetId = -1;
	static int focusEntityId = -1;
	static int heightRange = 0;
	static int jumpRange = 0;
	static int nearRange = 0;
	static int idleCounter = 0;
	static int extraAnim = 0;
	static int idleAnim = 1;
	static int walkUpAnim = 6;
	static int walkDownAnim = 7;
	static int pendingAnim = -1;
	static int queuedAnim = -1;
	static int[] stepDirX = { 1, -1 };
	static int[] stepDirY = { -1, 1 };
	/**
	 * Squared distance of the best candidate during one checkPosition scan; reset at the start of
	 * each scan.
	 */
	private static int bestDistance = Integer.MAX_VALUE;
	private static boolean hasBestDistance = false;
	/**
	 * While true, rememberTarget ignores every change; checkPosition clears it when no candidate
	 * is found.
	 */
	public static boolean lockedTarget = false;
	public static boolean allowRaid = true;
	public static boolean pauseFlag = false;
	/**
	 * Area whose palettes are cached; starting at -1 makes the first setArea call recache whatever
	 * area it is given.
	 */
	public static int currentArea = -1;
	public static boolean extraFlag = false;

	boolean ignoreEvents;
	PathFinder path;
	/**
	 * Combined flip flags of the last frame drawn by drawFrame.
	 */
	int faceDir;
	int facingSide;
	int alpha;
	int homeX;
	int homeY;
	int spawnX;
	int spawnY;
	/**
	 * Elapsed-time accumulator for drawFrame; every 70 units advances the animation by one tick.
	 */
	private int frameAccum;
	private int drawFrame;
	private int animStep;
	private int animTick;
	/**
	 * Number of path nodes already consumed; path nodes run from the end, so the current node is
	 * pathLength - pathIndex.
	 */
	int pathIndex;
	private boolean hasTimer;
	Building ownSprite;
	int spriteId;
	/**
	 * Direction saved by pushDirection and put back by restoreDirection; -1 means nothing is
	 * saved.
	 */
	private int savedFaceDir;
	private int savedSide;
	boolean loopAnim;
	boolean disabled;
	boolean isSolid;
	boolean canDraw;
	int drawOffsetX;
	int drawOffsetY;
	int waitTarget;
	Actor helperEntity;
	Actor bodyEntity;
	/**
	 * -2 means no partner; hasLink needs a value of 0 or more, while drawOverlays accepts -1 as
	 * well.
	 */
	public int linkId;
	private boolean linkBusy;
	boolean isDead;
	boolean actionDone;
	boolean actionQueued;
	int actionTimer;
	int holdTimer;
	boolean wasHit;
	boolean moveBlocked;
	boolean turnBlocked;
	int kind;
	int posX;
	int posY;
	int[] hitBox;
	short entityId;
	int pathTarget;
	/**
	 * Start as copies of posX and posY; when the entity data carries a nonzero timer, cacheStamp
	 * becomes -1 and cellX holds the timer value instead.
	 */
	int cacheStamp;
	int cellX;
	byte teamId;
	int spriteFlagBits;
	int frameIndex;
	int animId;
	int animFrame;
	int radius;
	int attackRange;
	/**
	 * Layout depends on kind: two entries for kinds 1 and 2, eight for 19, thirteen copied from
	 * spriteState for the player, fifty for characters, and the raw trailing entity data for
	 * triggers.
	 */
	int[] state;
	int auxTimer;
	boolean hasSprite;
	int faceSide;

	/**
	 * Applies only the shared defaults; kind, position, hitBox and state keep their zero or null
	 * values.
	 */
	public Actor() {
		hasTimer = false;
		ownSprite = null;
		spriteId = -1;
		savedFaceDir = -1;
		savedSide = -1;
		loopAnim = true;
		disabled = false;
		isSolid = false;
		canDraw = false;
		drawOffsetX = 0;
		drawOffsetY = -64;
		waitTarget = -1;
		helperEntity = null;
		bodyEntity = null;
		linkId = -2;
		linkBusy = false;
		isDead = false;
		actionDone = false;
		actionQueued = false;
		actionTimer = 0;
		holdTimer = 0;
		wasHit = false;
		moveBlocked = false;
		turnBlocked = false;
	}

	/**
	 * entityData holds the kind at [0], the id at [1] and the position at [2] and [3], followed by
	 * kind-specific values; idx is the record's index, stored into actorIds or spawnIds. Cases 1
	 * and 19 write back into entityData.
	 */
	public Actor(int[] entityData, int idx)
	{
		hasTimer = false;
		ownSprite = null;
		spriteId = -1;
		savedFaceDir = -1;
		savedSide = -1;
		loopAnim = true;
		disabled = false;
		isSolid = false;
		canDraw = false;
		drawOffsetX = 0;
		drawOffsetY = -64;
		waitTarget = -1;
		helperEntity = null;
		bodyEntity = null;
		linkId = -2;
		linkBusy = false;
		isDead = false;
		actionDone = false;
		actionQueued = false;
		actionTimer = 0;
		holdTimer = 0;
		wasHit = false;
		moveBlocked = false;
		turnBlocked = false;

		kind = entityData[0];
		// Positions are kept shifted left by 4; shifting right by 4 gives the units used for
		// drawing and tile marks.
		posX = entityData[2] << 4;
		posY = entityData[3] << 4;
		hitBox = new int[4];
		entityId = (short) entityData[1];
		pathTarget = -1;
		cacheStamp = posX;
		cellX = posY;
		// Palette-slot bit that the closing block ORs into spriteMaskLow of the chosen sprite.
		int mask;
		switch (kind) {
			case 0:
				mask = 1;
				break;

			case 1: {
				teamId = (byte) entityData[5];
				spriteId = entityData[6];
				spriteFlagBits = entityData[8] & 0xFFFF;
				// Flag 0x2000 marks a sprite belonging to one of eight swappable groups. A group
				// matches when its base sprite (chunkOffsets[group]) is this sprite, or when any
				// variant row with a third entry points to it. A variant match also marks the
				// group's base sprite as used. found ends as the group index; after eight misses
				// matched stays false.
				if ((spriteFlagBits & 0x2000) != 0) {
					// find the group whose sprite or variant matches this sprite
					int found = 0;
					boolean matched = false;
					while (found < 8 && !matched) {
						if (GameCanvas.chunkOffsets[found] == spriteId)
							matched = true;
						else {
							for (int k = 0; k < GameCanvas.chunkTable[found].length; ++k) {
								if (GameCanvas.chunkTable[found][k].length > 2 && GameCanvas.chunkOffsets[GameCanvas.chunkTable[found][k][2]] == spriteId) {
									spriteUsed[GameCanvas.chunkOffsets[found]] = true;
									matched = true;
								}
							}
						}
						if (!matched)
							found++;
					}
					if (matched) {
						// The chosen row comes from spriteState at 3100 + 2 * group; for example,
						// group 2 reads spriteState[3104]. Row entry 0 is the frame, entry 1 the
						// palette slot and an optional entry 2 the variant sprite.
						byte choice = GameCanvas.spriteState[(found << 1) + 3100];
						if (GameCanvas.chunkTable[found][choice].length > 2) {
							spriteId = GameCanvas.chunkOffsets[GameCanvas.chunkTable[found][choice][2]];
							spriteUsed[GameCanvas.chunkOffsets[found]] = true;
						}
						else
							spriteId = GameCanvas.chunkOffsets[found];
						// Written back into entityData so the frame and palette-slot steps below
						// pick up the chosen row; flag 0x200 moves the frame forward by one.
						entityData[7] = GameCanvas.chunkTable[found][choice][0];
						if ((spriteFlagBits & 0x200) != 0)
							entityData[7]++;
						entityData[11] = GameCanvas.chunkTable[found][choice][1];
						// Every variant of the group is marked used, so a later event 26 can
						// switch to any of them.
						for (int i = 0; i < GameCanvas.chunkTable[found].length; ++i) {
							if (GameCanvas.chunkTable[found][i].length > 2)
								spriteUsed[GameCanvas.chunkOffsets[GameCanvas.chunkTable[found][i][2]]] = true;
						}
					}
				}

				frameIndex = -1;
				animId = -1;
				// Sprite id 116 always starts at frame 1 whatever entityData[7] says.
				animFrame = spriteId == 116 ? 1 : entityData[7];
				radius = entityData[9];
				attackRange = entityData[10];
				resetOffsets();
				// For example, palette slot 3 gives mask 8.
				mask = 1 << entityData[11];
				// Flag 0x400 records this palette slot as area-recoloured, which setArea and
				// clearUnusedSprites read.
				if ((spriteFlagBits & 0x400) != 0)
					spriteFlags[spriteId] |= mask;
				state = new int[2];
				// Only the last three decimal digits are kept; for example, 2045 becomes 45.
				state[0] = entityData[12] % 1000;
				state[1] = entityData[11];
				// Flag 0x8000 creates the actor disabled; markDisabled also calls
				// GameCanvas.releaseWorld.
				if ((spriteFlagBits & 0x8000) != 0)
					markDisabled();
				if ((spriteFlagBits & 0x4000) != 0)
					isSolid = true;
				auxTimer = entityData[13];

				if (entityData[13] != 0) {
					hasTimer = true;
					cacheStamp = -1;
					cellX = entityData[13];
				}
				break;
			}
			case 2: {
				hasSprite = true;
				teamId = (byte)entityData[5];
				spriteId = entityData[6];
				radius = entityData[9];
				attackRange = entityData[10];
				spriteFlagBits = entityData[8] & 0xFFFF;
				resetOffsets();
				mask = 1 << entityData[11];
				if ((spriteFlagBits & 0x400) != 0)
					spriteFlags[spriteId] |= mask;
				// Unlike kind 1, which stores a static frame, kind 2 starts an animation from
				// entityData[7].
				setAnim(entityData[7]);
				state = new int[2];
				state[0] = entityData[12] % 1000;
				state[1] = entityData[11];
				if ((spriteFlagBits & 0x8000) != 0)
					markDisabled();
				if ((spriteFlagBits & 0x4000) != 0)
					isSolid = true;
				auxTimer = entityData[13];
				if (entityData[13] != 0) {
					hasTimer = true;
					cacheStamp = -1;
					cellX = entityData[13];
				}
				break;
			}

			case 3: { // player character
				// Appearance bytes gathered from spriteState in the order applyFlagTable reads
				// them: body type, palette row, part/colour pairs and the style index.
				byte[] data = new byte[10];
				hitBox = new int[4];
				teamId = (byte) entityData[5];
				hasSprite = true;
				setAnim(entityData[6]);
				if (entityData[7] == 0)
					disabled = true;
				player = this;
				// A kind-7 helper takes the default branch, keeps spriteId -1 and so registers no
				// sprite; it draws from hudSprite.
				helperEntity = new Actor(new int[] { 7, 0, 0, 0, 0 }, 0);
				data[0] = GameCanvas.spriteState[0];
				data[1] = GameCanvas.spriteState[1];
				data[3] = GameCanvas.spriteState[3];
				data[2] = GameCanvas.spriteState[90];
				data[4] = GameCanvas.spriteState[92];
				data[5] = GameCanvas.spriteState[93];
				data[6] = GameCanvas.spriteState[94];
				data[7] = GameCanvas.spriteState[95];
				data[9] = GameCanvas.spriteState[96];
				data[8] = GameCanvas.spriteState[3028];
				// Both calls mark sprite parts used, and each sets spriteId to 429 plus the body
				// type at index 0.
				applyFlagTable(data, 0);
				applyFlagTable(GameCanvas.spriteState, 0);
				state = new int[13];
				for (int i = 0; i < 13; ++i)
					state[i] = GameCanvas.spriteState[i];
				subMode = -1;
				prevMode = -1;
				targetId = -1;
				prevTargetId = -1;
				// Puts the player into mode 0 with idle animation and cleared drag; subMode,
				// prevMode and the targets must be reset first.
				startIdle();
				isSolid = true;
				mask = 1;
				break;
			}
			case 4: {
				teamId = (byte) entityData[5];
				hasSprite = true;
				setAnim(entityData[7]);
				faceSide = entityData[17] & 1;
				if (entityData[8] == 0)
					disabled = true;
				radius = entityData[9];
				attackRange = entityData[10];
				// Both helpers are built from the same data array; being kind 7, they draw from
				// hudSprite.
				int[] helperData = { 7, 0, 0, 0, 0 };
				bodyEntity = new Actor(helperData, 0);
				helperEntity = new Actor(helperData, 0);
				// Profile index of this character; state[12] keeps it, and copyFrameData reads its
				// config record from it.
				final int param = entityData[20];
				if ((entityData[17] & 0x80) != 0)
					GameCanvas.setupSpawn(param);
				GameCanvas.linkTable[entityData[6]] = param;
				GameCanvas.registerActor(this, param);
				// Character state slots used in this code include [12] profile, [14] link id, [15]
				// behaviour state, [16] saved state, [24] current AI script, [26] default script,
				// [31] reaction threshold, [32] next group member, [34]/[35] waypoint and delay,
				// [39] obstacle timer, [40..43] move and stand animations, [46] reaction cooldown,
				// [47] overlay countdown and [48] speed.
				state = new int[50];
				state[37] = entityData[14];
				state[38] = 0;
				state[12] = param;
				copyFrameData(this);
				state[11] = -1;
				state[36] = entityData[7];
				state[14] = entityData[6];
				// abs(rand) % 11 lies in 0..10, so the first obstacle timer is 10 to 20.
				state[39] = GameCanvas.absValue(GameCanvas.rand()) % 11 + 10;
				state[34] = -1;
				resetWaypointRange();
				// setAiState needs bodyEntity, which is why it is created above. linkId is still
				// -2 here, so the deep setLinkPriority call only sets state[26]. An explicit
				// default script in entityData[16] then replaces 2.
				setAiState(2);
				setLinkPriority(2, true);
				if (entityData[16] == -1)
					setLinkPriority(2, false);
				else
					setLinkPriority(entityData[16], false);
				state[31] = 10;
				state[32] = entityData[19];
				state[45] = 0;

				// Records the data index of each character in spawn order, using vars[39] as the
				// running count.
				if (GameCanvas.spawnIds != null) {
					state[22] = idx;
					GameCanvas.spawnIds[GameCanvas.vars[39]] = idx;
					GameCanvas.vars[39]++;
				}

				isSolid = true;
				// Initial reaction cooldown of 0 to 299 so that characters do not all react on the
				// same frame.
				state[46] = GameCanvas.absValue(GameCanvas.random.nextInt() % 300);
				state[47] = 0;
				state[48] = 4;
				state[49] = 0;
				mask = 1;
				break;
			}
			case 5:
			case 8: {
				// With a count of 0, state stays null, so kind 8 needs at least twelve values and
				// kind 5 at least thirteen.
				final int count = entityData[4];
				if (count > 0) {
					state = new int[count];
					for (int i = 0; i < count; i++)
						state[i] = entityData[5 + i];
				}
				teamId = 6;
				if (kind == 8) {
					// Flag bits from state go in at bit 12; a value of 1 sets 0x1000, which
					// checkPosition and handleEvent treat as active.
					spriteFlagBits |= state[3] << 12;
					hitBox[0] = posX;
					hitBox[1] = posY;
					// Size in state[1] and state[2] is in tiles of 16 fixed-point units; for
					// example, a width of 4 adds 64.
					hitBox[2] = posX + (state[1] << 4);
					hitBox[3] = posY + (state[2] << 4);
					state[9] = state[9] % 1000;
					// Draw offsets are stored as 16-bit values and sign-extended; for example,
					// 0xFFC0 becomes -64.
					drawOffsetX = (state[10] & 0x8000) != 0 ? state[10] | 0xFFFF0000 : state[10];
					drawOffsetY = (state[11] & 0x8000) != 0 ? state[11] | 0xFFFF0000 : state[11];
				}
				else {
					// Kind 5 keeps the same fields one slot later than kind 8, since its
					// state[1..3] describe a polygon instead.
					spriteFlagBits |= state[4] << 12;
					state[10] = state[10] % 1000;
					drawOffsetX = (state[11] & 0x8000) != 0 ? state[11] | 0xFFFF0000 : state[11];
					drawOffsetY = (state[12] & 0x8000) != 0 ? state[12] | 0xFFFF0000 : state[12];
				}
				spriteId = 0;
				mask = 1;
				break;
			}
			case 6: {
				// No bounds check is made here; each kind-6 actor takes the next of the 64 slots.
				hitEntityType[hitCount] = entityId;
				hitStartX[hitCount] = posX;
				hitStartY[hitCount] = posY;
				hitEndX[hitCount] = posX + (entityData[5] << 4);
				hitEndY[hitCount] = posY + (entityData[6] << 4);
				hitCount++;
				mask = 1;
				break;
			}
			case 9: {
				zoneType[zoneCount] = entityId;
				zoneStartX[zoneCount] = posX;
				zoneStartY[zoneCount] = posY;
				zoneEndX[zoneCount] = posX + (entityData[5] << 4);
				zoneEndY[zoneCount] = posY + (entityData[6] << 4);
				zoneRadius[zoneCount] = entityData[7];
				// The centre is the origin plus half the size; for example, posX 160 with a width
				// of 4 gives 160 + 32 = 192.
				final int midX = posX + (entityData[5] << 4) / 2;
				final int midY = posY + (entityData[6] << 4) / 2;

				zoneCenterX[zoneCount] = midX;
				zoneCenterY[zoneCount] = midY;
				// Without a break, this case continues into default, which sets mask to 1.
				zoneCount++;
			}
			default:
				mask = 1;
				break;
			case 19: {
				hasSprite = true;
				teamId = (byte) entityData[5];
				// A negative cell lookup falls back to cell index 0.
				int cellIndex = GameCanvas.lookupCell(entityData[13]);
				spriteId = GameCanvas.cellIdOf(cellIndex < 0 ? 0 : cellIndex);
				radius = entityData[8];
				attackRange = entityData[9];
				spriteFlagBits = entityData[7] & 0xFFFF;
				faceSide = entityData[7] & 1;
				resetOffsets();
				mask = 1 << entityData[10];
				// Kind 19 always marks its palette slot here, and again through mask at the end.
				spriteMaskLow[spriteId] |= mask;
				setAnim(entityData[6]);
				state = new int[8];
				state[0] = entityData[11] % 1000;
				state[1] = entityData[10];
				if ((spriteFlagBits & 0x8000) != 0)
					markDisabled();
				isSolid = true;
				auxTimer = entityData[12];
				if (entityData[12] != 0) {
					hasTimer = true;
					cacheStamp = -1;
					cellX = entityData[12];
				}
				// The record is cleared after reading, so a second build from the same data would
				// get position 0 and team -1.
				entityData[2] = 0;
				entityData[4] = 0;
				entityData[3] = 0;
				entityData[5] = -1;
				entityData[6] = 0;
				break;
			}
		}
		// Any actor with a sprite marks it used, adds its palette bit and, when actorIds exists,
		// appends idx and bumps the count in vars[2].
		if (spriteId >= 0) {
			spriteUsed[spriteId] = true;
			spriteMaskLow[spriteId] |= mask;
			spriteMaskMid[spriteId] = spriteMaskMid[spriteId];
			spriteMaskHigh[spriteId] = spriteMaskHigh[spriteId];
			if (GameCanvas.actorIds != null) {
				GameCanvas.actorIds[GameCanvas.vars[2]] = idx;
				GameCanvas.vars[2]++;
			}
		}
	}

	static void rememberTarget(int id) {
		// Moves the current target into prevTargetId so that isTargetOf can fall back to it.
		if (!lockedTarget) {
			prevTargetId = targetId;
			targetId = id;
		}
	}

	/**
	 * Unlike loadSprite, it ignores spriteUsed, rebuilds even a loaded sprite and does nothing
	 * below 429. For example, index 433 (i = 4) uses resource 1128, and index 434 (i = 5) uses
	 * 1130.
	 */
	static void ensureSprite(int index) {
		if (index < 429)
			return;
		int i = index - 429;
		if (i >= 130)
			sprites[index] = GameCanvas.selected(1255 + i - 130, spriteMaskLow[index], spriteMaskMid[index], spriteMaskHigh[index], index);
		else if (i >= 5)
			sprites[index] = GameCanvas.selected(1130 + i - 5, spriteMaskLow[index], spriteMaskMid[index], spriteMaskHigh[index], index);
		else
			sprites[index] = GameCanvas.selected(1124 + i, spriteMaskLow[index], spriteMaskMid[index], spriteMaskHigh[index], index);
		spriteLoaded[index] = true;
	}

	private void drawShadow(CanvasPainter painter, int px, int py) {
		// Draws an animated marker (HUD sequence 129 to 133, cycling with progressBase) at the
		// draw offset. It needs targetId to differ from auxTimer, the world to be ready and
		// canDraw set.
		if (targetId != auxTimer) {
			if (GameCanvas.isReady()) {
				final int configIndex = (GameCanvas.spriteState[1801] & 0xFF) * 12;
				// A 16-bit big-endian value read from the 12-byte HUD config record chosen by
				// spriteState[1801]; the marker is skipped while it equals previousMode.
				final int index = ((GameCanvas.hudData[configIndex + 4] & 0xFF) << 8) | (GameCanvas.hudData[configIndex + 4 + 1] & 0xFF);
				if (index != GameCanvas.previousMode && canDraw)
					GameCanvas.hudSprite.drawSequence(painter, 129 + (GameCanvas.progressBase % 5), px + drawOffsetX, py + drawOffsetY, 0);
			}
		}
	}

	/**
	 * Points are x, y pairs of a convex polygon. A point is inside when no edge has a negative
	 * cross product, so points on an edge count as inside and the vertices must keep a consistent
	 * winding. An empty array returns true.
	 */
	static boolean pointInPolygon(int x, int y, int[] points) {
		for (int i = 0; i < points.length; i += 2) {
			int ax = points[i];
			int ay = points[i + 1];
			int bx = points[(i + 2) % points.length];
			int by = points[(i + 3) % points.length];
			int cross = (bx - ax) * (y - ay) - (x - ax) * (by - ay);
			if (cross < 0)
				return false;
		}
		return true;
	}

	static boolean loadSprite(int spriteIndex) {
		// Returns false when the sprite is not wanted or already built, so callers can call it
		// repeatedly.
		if (!spriteUsed[spriteIndex] || sprites[spriteIndex] != null)
			return false;
		if (spriteIndex >= 429) {
			int i = spriteIndex - 429;
			if (i >= 130)
				sprites[spriteIndex] = GameCanvas.selected(1255 + i - 130, spriteMaskLow[spriteIndex], spriteMaskMid[spriteIndex], spriteMaskHigh[spriteIndex], spriteIndex);
			else if (i >= 5)
				sprites[spriteIndex] = GameCanvas.selected(1130 + i - 5, spriteMaskLow[spriteIndex], spriteMaskMid[spriteIndex], spriteMaskHigh[spriteIndex], spriteIndex);
			else
				sprites[spriteIndex] = GameCanvas.selected(1124 + i, spriteMaskLow[spriteIndex], spriteMaskMid[spriteIndex], spriteMaskHigh[spriteIndex], spriteIndex);
			// Sprite 433 has its first cached frame prepared at load time.
			if (spriteIndex == 433)
				sprites[spriteIndex].cacheFrame(1);
		}
		else if (spriteFlags[spriteIndex] > 0) {
			// Map sprites with recoloured slots come through the cached loader, with activeMask
			// limiting which palette slots are live. For example, id 10 loads resource 701.
			sprites[spriteIndex] = GameCanvas.loadCachedSprite(spriteIndex + 691);
			sprites[spriteIndex].activeMask = spriteFlags[spriteIndex];
		}
		else
			sprites[spriteIndex] = GameCanvas.loadSprite(spriteIndex + 691, false);
		spriteLoaded[spriteIndex] = true;
		return true;
	}

	static void releaseSprites(boolean flagA, boolean flagB) {
		if (flagA && sprites != null) {
			// flagA frees the pixel data of every cached sprite and empties its slot.
			for (int i = 0; i < 1113; ++i) {
				if (sprites[i] != null)
					sprites[i].releaseData();
				sprites[i] = null;
				if (spriteLoaded != null)
					spriteLoaded[i] = false;
			}
		}
		// flagB drops the bookkeeping arrays; allocateArrays must run again before actors are
		// built or sprites loaded. The sprites array itself is kept.
		if (flagB) {
			spriteUsed = null;
			spriteLoaded = null;
			spriteMaskLow = null;
			spriteMaskMid = null;
			spriteMaskHigh = null;
		}
	}

	// Refreshes every cached sprite and drops the ones no longer in use.
	static void pruneSprites() {
		// Needs spriteUsed to be allocated; unlike refreshSprites, it does not check for null.
		for (int i = 0; i < 1113; ++i) {
			if (sprites[i] != null) {
				for (int j = 0; j < sprites[i].boundsInitCount; ++j)
					sprites[i].clearCache(j);
				if (!spriteUsed[i]) {
					sprites[i].releaseData();
					sprites[i] = null;
				}
			}
		}
	}

	private static void copyFrameData(Actor actor) {
		// Each profile has a 231-entry record in configData, and entry 0 is skipped; for example,
		// profile 2 starts at 463. The ten values fill state[0..9].
		int start = actor.state[12] * 231 + 1;
		for (int i = 0; i < 10; ++i)
			actor.state[i] = GameCanvas.configData[start + i];
		// A -1 in slot 1 means the value is taken from the shared spriteState[1].
		if (actor.state[1] == -1)
			actor.state[1] = GameCanvas.spriteState[1];
	}

	static void clearUnusedSprites() {
		for (int i = 0; i < 429; ++i) {
			// Frees a map sprite's pixel data and palettes only when each palette slot it needs
			// (spriteMaskLow) among its bounds is also a recoloured slot; one plain slot keeps the
			// sprite intact.
			if (sprites[i] != null && spriteFlags[i] > 0) {
				boolean flagA = true;
				for (int j = 0; j < sprites[i].boundsInitCount; ++j) {
					if ((spriteMaskLow[i] >> j & 0x1) != 0 && (spriteFlags[i] >> j & 0x1) == 0) {
						flagA = false;
						break;
					}
				}
				if (flagA) {
					sprites[i].releaseData();
					sprites[i].palettes = null;
					sprites[i].blendedPalettes = null;
				}
			}
		}
	}

	static void releaseAll() {
		releaseSprites(true, true);
	}

	// Refreshes the slots of every used sprite; clears the flag of sprites that are missing.
	public static void refreshSprites() {
		if (spriteUsed == null)
			return;
		for (int i = 0; i < 1113; ++i) {
			if (!spriteUsed[i])
				continue;
			if (sprites[i] == null) {
				spriteUsed[i] = false;
				continue;
			}
			for (int j = 0; j < sprites[i].boundsInitCount; ++j)
				sprites[i].clearCache(j);
		}
	}

	static void allocateArrays() {
		spriteUsed = new boolean[1113];
		spriteLoaded = new boolean[1113];
		spriteMaskLow = new int[1113];
		spriteMaskMid = new int[1113];
		spriteMaskHigh = new int[1113];
		// An existing sprites array survives, while the flag and mask arrays are always replaced,
		// so every used flag and mask starts clear.
		if (sprites == null)
			sprites = new Building[1113];
		spriteFlags = new int[1113];
	}

	private void resetOffsets() {
		drawOffsetX = 0;
		drawOffsetY = -64;
	}

	private void decrementTimer() {
		// Uses a local copy of the accumulator, so frameAccum is left as is. For example, 30 + 150
		// elapsed gives 180, which is two steps of 70, so frameIndex drops by 2.
		for (int accum = frameAccum + (int) GameCanvas.frameDelta; accum >= 70; accum -= 70)
			--frameIndex;
	}

	public static void setArea(int area, boolean force) {
		// Runs when the area changes or force is set: it refreshes the cache, then allocates blend
		// buffers and recaches recoloured palette slots for the new area.
		if (force || currentArea != area) {
			currentArea = area;
			refreshSprites();
			GameCanvas.updateCaches();
			boolean[] touched = new boolean[429];
			boolean anyTouched = false;
			for (int i = 0; i < 429; i++) {
				touched[i] = false;
				if (sprites[i] != null && spriteFlags[i] > 0) {
					for (int j = 0; j < sprites[i].boundsInitCount; j++) {
						if ((spriteMaskLow[i] >> j & 1) != 0 && (spriteFlags[i] >> j & 1) != 0) {
							// Blend buffers are created on demand, one per needed recoloured slot,
							// sized like the matching source palette.
							if (sprites[i].blendedPalettes == null)
								sprites[i].blendedPalettes = new int[sprites[i].boundsInitCount][];
							if (sprites[i].blendedPalettes[j] == null)
								sprites[i].blendedPalettes[j] = new int[sprites[i].palettes[j].length];
						}
					}
					// cellY records the area a sprite was last coloured for, so sprites already
					// matching skip the recolour step but still count as touched.
					if (sprites[i].cellY != currentArea) {
						for (int j = 0; j < sprites[i].boundsInitCount; j++) {
							if ((spriteMaskLow[i] >> j & 1) != 0 && (spriteFlags[i] >> j & 1) != 0) {
								sprites[i].currentPalette = j;
								sprites[i].cacheAt(j, currentArea, true);
							}
						}
					}
					touched[i] = true;
					anyTouched = true;
				}
			}
			if (anyTouched) {
				// Only the first 512 actors are checked; an actor is updated when its map sprite
				// was touched and its own palette slot (state[1]) is recoloured.
				for (int i = 0; i < 512; i++) {
					if (GameCanvas.actors[i] != null && GameCanvas.actors[i].spriteId >= 0 && GameCanvas.actors[i].spriteId < 429) {
						int id = GameCanvas.actors[i].spriteId;
						if (touched[id] && (spriteFlags[id] >> GameCanvas.actors[i].state[1] & 1) == 1)
							GameCanvas.updateActor(GameCanvas.actors[i]);
					}
				}
			}
		}
	}

	// Picks the nearest target around the player and tells whether the given position can be entered.
	static boolean checkPosition(int x, int y, boolean moving) {
		int oldTarget = targetId;
		boolean result;
		// A blocked map cell rejects the point at once, with no target scan.
		if (GameCanvas.isBlockedAt(x, y)) {
			result = false;
		} else {
			// Target picking runs only for a stationary check outside modes 3 and 7.
			if (!moving && mode != 3 && mode != 7) {
				bestDistance = Integer.MAX_VALUE;
				hasBestDistance = false;
				boolean found = false;
				for (int i = 0; i < GameCanvas.vars[3]; i++) {
					Actor actor = GameCanvas.actors[i];
					// Kinds 1, 2 and 19 qualify even when disabled; only kind 4 must be enabled.
					if (actor != null && (actor.kind == 1 || actor.kind == 2 || actor.kind == 19 || actor.kind == 4 && !actor.disabled)) {
						int[] rect = GameCanvas.rectBuffer;
						// A character with a nonzero radius uses a fixed box of ±640 by ±320;
						// others use a square of radius << 4, so radius 5 gives ±80. The test uses
						// the player's position, not x and y.
						if (actor.radius != 0 && actor.kind == 4) {
							rect[0] = actor.posX - 640;
							rect[1] = actor.posY - 320;
							rect[2] = actor.posX + 640;
							rect[3] = actor.posY + 320;
						} else {
							rect[0] = actor.posX - (actor.radius << 4);
							rect[1] = actor.posY - (actor.radius << 4);
							rect[2] = actor.posX + (actor.radius << 4);
							rect[3] = actor.posY + (actor.radius << 4);
						}
						if (inRect(player.posX, player.posY, rect) && mode != 3) {
							Actor self = player;
							// faceSide 1 means facing lower x, so actors on that side, or at the
							// same x, count as in front.
							boolean inFront = self.faceSide == 1 && actor.posX <= self.posX || self.faceSide == 0 && actor.posX >= self.posX;
							boolean closer;
							// The first in-front candidate replaces the best distance outright.
							// Until that happens, candidates behind still compete on distance but
							// leave hasBestDistance false, so a later in-front candidate always
							// takes over.
							if (inFront || !hasBestDistance) {
								if (inFront && !hasBestDistance) {
									bestDistance = GameCanvas.distanceSq(self.posX, self.posY, actor.posX, actor.posY);
									hasBestDistance = true;
									closer = true;
								} else {
									int dist = GameCanvas.distanceSq(self.posX, self.posY, actor.posX, actor.posY);
									if (dist < bestDistance) {
										bestDistance = dist;
										closer = true;
									} else
										closer = false;
								}
							} else
								closer = false;
							if (closer) {
								found = true;
								// Outside modes 0 and 1, a closer candidate does not become the
								// target; if it already was the target, the previous target is
								// restored.
								if (mode != 0 && mode != 1) {
									if (oldTarget == actor.entityId)
										rememberTarget(prevTargetId);
								} else
									rememberTarget(actor.entityId);
							}
						}
						if (actor.kind == 4) {
							int dist = GameCanvas.distanceSq(player.posX, player.posY, actor.posX, actor.posY);
							// Characters within detectRange react. Within a squared distance of
							// 10000, a reaction is re-picked only when the state[46] cooldown has
							// run out: pickReaction returns {reaction, score}, and the score must
							// reach state[31].
							if (dist <= GameCanvas.detectRange * GameCanvas.detectRange) {
								int prevState = actor.state[24];
								int reaction = -1;
								if (dist <= 10000) {
									if (actor.state[46] <= 0) {
										if (allowRaid) {
											int[] reactionInfo = GameCanvas.pickReaction(actor, dist);
											if (reactionInfo[1] >= actor.state[31])
												reaction = reactionInfo[0];
										} else
											reaction = -1;
										// The cooldown restarts at 100 to 299; until then, the
										// current script is kept while the cooldown drops by the
										// frame time.
										actor.state[46] = GameCanvas.absValue(GameCanvas.random.nextInt() % 200) + 100;
									} else {
										actor.state[46] -= (int) GameCanvas.frameDelta;
										reaction = actor.state[24];
									}
								}
								// With no reaction picked, the character goes back to its default
								// script in state[26].
								if (reaction < 0)
									reaction = actor.state[26];
								actor.setAiState(reaction);
								// Script 2 is excluded from the state change below.
								if (actor.state[24] != 2) {
									// When the new script contains opcode 166, each group member
									// (a ring linked through state[32]) that is alive and still on
									// its default script is put into state 11 with its stance
									// animation.
									if (actor.state[24] != actor.state[26] && actor.state[32] >= 0 && GameCanvas.vars[0] == 0
											&& findScriptAnim(actor) >= 0) {
										Actor member = GameCanvas.actors[actor.state[32]];
										do {
											if (!member.isDead && member.state[24] == member.state[26] && member.state[15] != 11) {
												member.state[15] = 11;
												refreshStanceAnim(member);
											}
											member = GameCanvas.actors[member.state[32]];
										} while (member != actor && member != null);
									}
									if (!actor.isDead && actor.state[15] != 8 && actor.state[28] != 3 && actor.state[28] != 4
											&& actor.state[28] != 2 && actor.state[15] != 3) {
										// The state to come back to is saved in state[30], with 10
										// used when a waypoint is active; the character then
										// enters state 8 with its counter reset.
										if (actor.state[34] != -1)
											actor.state[30] = 10;
										else
											actor.state[30] = actor.state[15];
										actor.state[15] = 8;
										actor.state[25] = 0;
										actor.state[28] = 2;
									} else if (prevState != actor.state[24] && actor.state[15] != 8 && GameCanvas.vars[0] == 0 && actor != mainTarget) {
										actor.state[15] = 8;
										actor.state[25] = 0;
										actor.state[28] = 2;
									}
								}
							}
						}
					}
				}
				// Second pass: active triggers (state[0] == 2 and flag 0x1000) under the point
				// become the target.
				for (int i = 0; i < GameCanvas.vars[3]; i++) {
					Actor actor = GameCanvas.actors[i];
					if (actor != null && (actor.kind == 5 || actor.kind == 8) && actor.state[0] == 2 && (actor.spriteFlagBits & 0x1000) != 0) {
						if (actor.kind == 5) {
							int[] poly = GameCanvas.polyBuffer;
							// Kind 5 is an isometric parallelogram: one side is a tiles along
							// (+256, -128) per tile, the other b tiles along (+256, +128). With
							// state[1] == 64, a and b are state[3] and state[2]. Otherwise they
							// are packed: for example, 10 gives a = 10 % 8 + 1 = 3 and b = 10 / 8
							// + 1 = 2.
							if (actor.state[1] == 64) {
								poly[0] = actor.posX;
								poly[1] = actor.posY;
								poly[2] = actor.posX + (actor.state[3] << 4 << 4);
								poly[3] = actor.posY - (actor.state[3] << 3 << 4);
								poly[4] = actor.posX + (actor.state[3] << 4 << 4) + (actor.state[2] << 4 << 4);
								poly[5] = actor.posY - (actor.state[3] << 3 << 4) + (actor.state[2] << 3 << 4);
								poly[6] = actor.posX + (actor.state[2] << 4 << 4);
								poly[7] = actor.posY + (actor.state[2] << 3 << 4);
							} else {
								poly[0] = actor.posX;
								poly[1] = actor.posY;
								poly[2] = actor.posX + (actor.state[1] % 8 + 1 << 4 << 4);
								poly[3] = actor.posY - (actor.state[1] % 8 + 1 << 3 << 4);
								poly[4] = actor.posX + (actor.state[1] % 8 + 1 << 4 << 4) + (actor.state[1] / 8 + 1 << 4 << 4);
								poly[5] = actor.posY - (actor.state[1] % 8 + 1 << 3 << 4) + (actor.state[1] / 8 + 1 << 3 << 4);
								poly[6] = actor.posX + (actor.state[1] / 8 + 1 << 4 << 4);
								poly[7] = actor.posY + (actor.state[1] / 8 + 1 << 3 << 4);
							}
							if (pointInPolygon(x, y, poly)) {
								rememberTarget(actor.entityId);
								found = true;
							}
						} else if (actor.kind == 8 && inRect(x, y, actor.hitBox)) {
							rememberTarget(actor.entityId);
							found = true;
						}
					}
				}
				// Nothing found: the lock is cleared first so that clearing the target takes
				// effect.
				if (!found) {
					lockedTarget = false;
					rememberTarget(-1);
				}
				// With a target and no blocking popup, a prompt is shown (1 for characters, 0 for
				// objects) and true is returned without the walkability tests below.
				if (GameCanvas.popupLevel < 2 && targetId >= 0 && GameCanvas.vars[0] == 0) {
					Actor target = null;
					int index = GameCanvas.findActorIndex(targetId);
					if (index >= 0)
						target = GameCanvas.actors[index];
					if (target != null) {
						if (target.kind == 4) {
							dragDx = 0;
							dragDy = 0;
							// A newly chosen character selects its profile into vars[37] and
							// resets the menu cursor.
							if (oldTarget != targetId && targetId > 0 && GameCanvas.vars[0] != 2) {
								GameCanvas.vars[37] = GameCanvas.profileIndex(target.state[12]);
								GameCanvas.menuSelection = 0;
							}
							GameCanvas.showPrompt(1);
						} else if ((target.kind == 2 || target.kind == 19 || target.kind == 1 || target.kind == 5) && GameCanvas.popupLevel == 0) {
							dragDx = 0;
							dragDy = 0;
							GameCanvas.showPrompt(0);
						}
					}
					return true;
				}
				if (oldTarget != targetId && targetId > 0) {
					Actor target = GameCanvas.actors[GameCanvas.findActorIndex(targetId)];
					if (target.kind == 4 && GameCanvas.vars[0] != 2 && GameCanvas.vars[0] != 1)
						GameCanvas.vars[37] = GameCanvas.profileIndex(target.state[12]);
				}
			}
			// Walkability: a point within 128 of an enabled character is blocked, and
			// player.hitBox serves as scratch for that box.
			for (int i = 0; i < GameCanvas.vars[3]; i++) {
				Actor actor = GameCanvas.actors[i];
				if (actor != null) {
					if (actor.kind == 4 && !actor.disabled) {
						player.hitBox[0] = actor.posX - 128;
						player.hitBox[1] = actor.posY - 128;
						player.hitBox[2] = actor.posX + 128;
						player.hitBox[3] = actor.posY + 128;
						if (inRect(x, y, player.hitBox))
							return false;
					} else if (actor.kind == 8 && actor.state[0] == 0 && moving) {
						if (inRect(player.posX, player.posY, actor.hitBox))
							return false;
					} else if (actor.kind == 5 && actor.state[0] == 0 && moving) {
						int[] poly = GameCanvas.polyBuffer;
						if (actor.state[1] == 64) {
							poly[0] = actor.posX;
							poly[1] = actor.posY;
							poly[2] = actor.posX + (actor.state[3] << 4 << 4);
							poly[3] = actor.posY - (actor.state[3] << 3 << 4);
							poly[4] = actor.posX + (actor.state[3] << 4 << 4) + (actor.state[2] << 4 << 4);
							poly[5] = actor.posY - (actor.state[3] << 3 << 4) + (actor.state[2] << 3 << 4);
							poly[6] = actor.posX + (actor.state[2] << 4 << 4);
							poly[7] = (actor.state[2] << 3 << 4) + actor.posY;
						} else {
							poly[0] = actor.posX;
							poly[1] = actor.posY;
							poly[2] = actor.posX + (actor.state[1] % 8 + 1 << 4 << 4);
							poly[3] = actor.posY - (actor.state[1] % 8 + 1 << 3 << 4);
							poly[4] = actor.posX + (actor.state[1] % 8 + 1 << 4 << 4) + (actor.state[1] / 8 + 1 << 4 << 4);
							poly[5] = actor.posY - (actor.state[1] % 8 + 1 << 3 << 4) + (actor.state[1] / 8 + 1 << 3 << 4);
							poly[6] = actor.posX + (actor.state[1] / 8 + 1 << 4 << 4);
							poly[7] = (actor.state[1] / 8 + 1 << 3 << 4) + actor.posY;
						}
						if (pointInPolygon(x, y, poly))
							return false;
					}
				}
			}
			// Map edges: left and top are compared as given, while right and bottom are shifted
			// left by 4 first.
			result = x < GameCanvas.mapLeft() ? false : y < GameCanvas.mapTop() ? false : x >= GameCanvas.mapRight() << 4 ? false : y < GameCanvas.mapBottom() << 4;
		}
		return result;
	}

	private static boolean inRect(int x, int y, int[] rect) {
		// rect is left, top, right, bottom, with inclusive edges.
		return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
	}

	static void resetAll(boolean flagA) {
		releaseSprites(flagA, true);
	}

	/**
	 * Fills state[40..43] (move up, move down, stand up, stand down); negative arguments keep the
	 * old value. A missing down animation becomes up + 1, so setRange(10, -1, -1, -1) sets 10 and
	 * 11.
	 */
	private void setRange(int moveUpAnim, int moveDownAnim, int standUpAnim, int standDownAnim) {
		if (moveUpAnim >= 0)
			state[40] = moveUpAnim;
		if (moveDownAnim >= 0)
			state[41] = moveDownAnim;
		else if (state[40] >= 0)
			state[41] = state[40] + 1;
		if (standUpAnim >= 0)
			state[42] = standUpAnim;
		if (standDownAnim >= 0)
			state[43] = standDownAnim;
		else if (state[42] >= 0)
			state[43] = state[42] + 1;
	}

	static boolean isFocusEntity(Actor actor) {
		return actor.entityId == focusEntityId;
	}

	// Scans the actor's current script for opcode 166 and returns its argument, or -1.
	private static int findScriptAnim(Actor actor) {
		// Only a script other than the default, and not -1, is searched.
		int result = -1;
		if (actor.state[24] != actor.state[26] && actor.state[24] != -1) {
			// Script headers are 6 bytes each, big-endian: bytes 0 and 1 give the first command
			// index, bytes 2 and 3 the command count. Commands are 10 bytes, with the opcode in
			// bytes 0 and 1 and the argument in bytes 4 and 5. For example, script 3 has its
			// header at 18.
			int count = (GameCanvas.aiScripts[actor.state[24] * 6 + 2] & 0xff) << 8 | GameCanvas.aiScripts[actor.state[24] * 6 + 2 + 1] & 0xff;
			int start = ((GameCanvas.aiScripts[actor.state[24] * 6] & 0xff) << 8 | GameCanvas.aiScripts[actor.state[24] * 6 + 1] & 0xff) * 10;
			int offset = GameCanvas.aiScriptBase * 6 + start;
			int step = 0;
			int opcode = -1;
			while (step < count && opcode != 166) {
				opcode = (GameCanvas.aiScripts[offset] & 0xff) << 8 | GameCanvas.aiScripts[offset + 1] & 0xff;
				if (opcode == 166) {
					result = (GameCanvas.aiScripts[offset + 4] & 0xff) << 8 | GameCanvas.aiScripts[offset + 4 + 1] & 0xff;
					// continue skips the advance, and the loop then ends because opcode equals
					// 166.
					continue;
				}
				step++;
				offset += 10;
			}
		}
		return result;
	}

	static void applyScriptAnim(Actor actor) {
		int anim = findScriptAnim(actor);
		// Scripts without opcode 166 fall back to animation 1.
		actor.setAnim(anim < 0 ? 1 : anim);
	}

	static void refreshStanceAnim(Actor actor) {
		int anim = 1;
		// A character on a waypoint with stand animations set uses the up or down stand animation
		// by facingSide; all others use animation 1.
		if (actor.state[34] != -1 && actor.state[42] >= 0) {
			if (actor.facingSide == 0)
				anim = actor.state[42];
			else
				anim = actor.state[43];
		}
		if (actor.animId != anim)
			actor.setAnim(anim);
	}

	static void releaseGroup(Actor actor) {
		actor.state[15] = 0;
		actor.state[28] = 0;
		// The group is a ring through state[32]; the walk stops on returning to this actor or at a
		// null slot, so each link must be a valid actor index.
		if (actor.state[32] >= 0) {
			Actor member = GameCanvas.actors[actor.state[32]];
			do {
				// Members waiting in state 12 go back to state 8.
				if (member.state[15] == 12)
					member.state[15] = 8;
				member = GameCanvas.actors[member.state[32]];
			} while (member != actor && member != null);
		}
	}

	static void markWaiters(Actor actor) {
		if (actor.state[32] >= 0) {
			Actor member = GameCanvas.actors[actor.state[32]];
			do {
				// Only members still on their default script are told to wait.
				if (member.state[24] == member.state[26] && member.state[15] != 12) {
					member.state[15] = 12;
					refreshStanceAnim(member);
				}
				member = GameCanvas.actors[member.state[32]];
			} while (member != actor && member != null);
		}
	}

	int nextStepX(boolean clamp) {
		// Path nodes are read from the end. Without clamping, the x is the tile's x plus 2,
		// shifted left by 4.
		int step = path.pathLength + 1 - 1 - pathIndex;
		int x = GameCanvas.tileToX(path.getX(step), path.getY(step)) + 2 << 4;
		// On the player's last node, the x is kept within 400 of mainTarget on the player's own
		// side so that the two do not overlap.
		if (this == player && clamp && step == 0 && mainTarget != null) {
			if (posX < mainTarget.posX)
				x = Math.max(x, mainTarget.posX - 400);
			else
				x = Math.min(x, mainTarget.posX + 400);
		}
		return x;
	}

	int nextStepY(boolean clamp) {
		int step = path.pathLength + 1 - 1 - pathIndex;
		// Same as nextStepX, but with 4 added to the tile y and a clamp of 80.
		int y = GameCanvas.tileToY(path.getX(step), path.getY(step)) + 4 << 4;
		if (this == player && clamp && step == 0 && mainTarget != null) {
			if (posY < mainTarget.posY)
				y = Math.max(y, mainTarget.posY - 80);
			else
				y = Math.min(y, mainTarget.posY + 80);
		}
		return y;
	}

	void walkTo(int x, int y) {
		// Animation 3 for facingSide 0 and 2 otherwise; bit 0 of spriteFlagBits mirrors faceSide.
		setAnim(facingSide == 0 ? 3 : 2);
		spriteFlagBits = spriteFlagBits & ~1 | faceSide & 1;
		moveTo(x, y);
		// state[2] = 1 marks walking; idleAt sets it back to 0.
		state[2] = 1;
	}

	final void drawAnimation(CanvasPainter painter, int anim, int extra, int x, int y) {
		GameCanvas.drawingActor = true;
		GameCanvas.activeState = state;
		this.drawFrame = anim;
		// modData has 5 bytes per frame: [0] low module bits, [1] duration, [2] and [3] offsets,
		// [4] with the low 4 bits as flip flags and the top 2 bits as module bits 8 and 9. For
		// example, [0] = 0x10 with [4] = 0x40 gives module 0x110.
		int frame = (sprites[spriteId].modIndex[this.drawFrame] + animStep) * 5;
		int module = sprites[spriteId].modData[frame] & 0xff | (sprites[spriteId].modData[frame + 4] & 0xc0) << 2;
		int offsetX = 0 - sprites[spriteId].modData[frame + 2];
		int offsetY = 0 - sprites[spriteId].modData[frame + 3];
		Building sprite = sprites[spriteId];
		int drawX = x - offsetX;
		int drawY = y - offsetY;
		int flags = sprites[spriteId].modData[frame + 4] & 0xf ^ 0;
		int count = sprite.getSequenceLength(module);
		for (int i = 0; i < count; i++)
			sprite.drawSprite(painter, module, i, drawX, drawY, flags);
		// Advances one tick per call rather than by elapsed time. At the end, a looping animation
		// restarts and a non-looping one holds its last step.
		if (++animTick >= (sprites[spriteId].modData[frame + 1] & 0xff)) {
			if (++animStep >= sprites[spriteId].getModValue(this.drawFrame)) {
				if (loopAnim) {
					animTick = 0;
					animStep = 0;
				} else
					animStep--;
			} else
				animTick = 0;
		}
		GameCanvas.drawingActor = false;
	}

	final void draw(CanvasPainter painter, boolean queued, int drawMode) {
		// Only a sprite marked used is drawn, except for kind 5.
		if (!disabled && (spriteUsed[spriteId] || kind == 5)) {
			switch (kind) {
				case 1: {
					int drawX = posX + GameCanvas.offsetX >> 4;
					int drawY = posY + GameCanvas.offsetY >> 4;
					sprites[spriteId].currentPalette = state[1];
					// drawMode 2, or a call that is not queued, draws now, through GameCanvas.drawSprite
					// when drawMode is 1. Otherwise the sprite is queued by position.
					if (drawMode == 2 || !queued) {
						if (drawMode != 1)
							sprites[spriteId].drawSequence(painter, animFrame, drawX, drawY, spriteFlagBits);
						else {
							int tileX = posX >> 4;
							int tileY = posY >> 4;
							GameCanvas.drawSprite(painter, sprites[spriteId], -1, animFrame, spriteFlagBits, tileX, tileY);
						}
					} else {
						int tileX = posX >> 4;
						int tileY = posY >> 4;
						GameCanvas.queueSprite(sprites[spriteId], -1, animFrame, spriteFlagBits, tileX, tileY, 0, 0);
					}
					// The targeted actor gets the target marker (HUD sequences 160 to 164) in
					// modes 0 and 1 of world state 0, or in world state 1 when vars[6] is -2;
					// other actors get drawShadow.
					if (targetId == entityId) {
						if (GameCanvas.vars[0] == 0 && (mode == 0 || mode == 1) || GameCanvas.vars[0] == 1 && GameCanvas.vars[6] == -2)
							GameCanvas.hudSprite.drawSequence(painter, GameCanvas.progressBase % 5 + 160, drawX + drawOffsetX, drawY + drawOffsetY, 0);
						break;
					}
					drawShadow(painter, drawX, drawY);
					break;
				}
				case 2: {
					// In world states 10, 22, 7 and 26, the animation timer runs backwards first.
					if (GameCanvas.vars[0] == 10 || GameCanvas.vars[0] == 22 || GameCanvas.vars[0] == 7 || GameCanvas.vars[0] == 26)
						decrementTimer();
					int drawX = posX + GameCanvas.offsetX >> 4;
					int drawY = posY + GameCanvas.offsetY >> 4;
					sprites[spriteId].currentPalette = state[1];
					drawFrame(painter, drawX, drawY, spriteFlagBits);
					if (hasSprite) {
						if (targetId == entityId) {
							if (GameCanvas.vars[0] == 0 && (mode == 0 || mode == 1) || GameCanvas.vars[0] == 1 && GameCanvas.vars[6] == -2)
								GameCanvas.hudSprite.drawSequence(painter, GameCanvas.progressBase % 5 + 160, drawOffsetX + drawX, drawY + drawOffsetY, 0);
							break;
						}
						drawShadow(painter, drawX, drawY);
					}
					break;
				}
				case 3:
				case 4: {
					if (!queued) {
						if (GameCanvas.vars[0] == 10 || GameCanvas.vars[0] == 22 || GameCanvas.vars[0] == 7 || GameCanvas.vars[0] == 26)
							decrementTimer();
						int drawX = posX + GameCanvas.offsetX >> 4;
						int drawY = posY + GameCanvas.offsetY >> 4;
						GameCanvas.drawingActor = true;
						GameCanvas.activeState = state;
						// With stageKind 1, the player is drawn at the screen origin instead of at
						// its world position.
						if (kind == 3 && stageKind == 1) {
							drawX = 0;
							drawY = 0;
						}
						drawFrame(painter, drawX + (GameCanvas.screenShift() >> 4), drawY, faceSide);
						GameCanvas.drawingActor = false;
						break;
					}
					int tileX = posX >> 4;
					int tileY = posY >> 4;
					GameCanvas.drawingActor = true;
					GameCanvas.activeState = state;
					// Queued drawing passes the animation and frame so that GameCanvas can sort it
					// by tile position; activeState exposes this actor's state while it runs.
					GameCanvas.queueSprite(currentSprite(), animId, animFrame, faceSide, tileX, tileY, 0, 0);
					GameCanvas.drawingActor = false;
					break;
				}
				case 7:
				case 18:
					drawFrame(painter, posX + GameCanvas.offsetX >> 4, posY + GameCanvas.offsetY >> 4, spriteFlagBits);
					break;
				case 19: {
					if (GameCanvas.vars[0] == 10 || GameCanvas.vars[0] == 22 || GameCanvas.vars[0] == 7 || GameCanvas.vars[0] == 26)
						decrementTimer();
					int drawX = posX + GameCanvas.offsetX >> 4;
					int drawY = posY + GameCanvas.offsetY >> 4;
					sprites[spriteId].currentPalette = state[1];
					drawFrame(painter, drawX, drawY, spriteFlagBits);
					if (hasSprite) {
						if (targetId == entityId) {
							if (GameCanvas.vars[0] == 0 && (mode == 0 || mode == 1) || GameCanvas.vars[0] == 1 && GameCanvas.vars[6] == -2)
								GameCanvas.hudSprite.drawSequence(painter, GameCanvas.progressBase % 5 + 160, drawOffsetX + drawX, drawY + drawOffsetY, 0);
						} else
							drawShadow(painter, drawX, drawY);
					}
					break;
				}
				default:
					break;
			}
		}
	}

	void faceTowards(int x) {
		// An equal x leaves the facing unchanged.
		if (x < posX)
			faceSide = 1;
		else if (x > posX)
			faceSide = 0;
	}

	public final void moveToTile(int tileIndex) {
		// A negative index is ignored.
		if (tileIndex < 0)
			return;
		moveTo(GameCanvas.waypointX[tileIndex] << 4, GameCanvas.waypointY[tileIndex] << 4);
		// A character saves its behaviour state into state[16], enters state 3 and takes the
		// waypoint's animation range; the player switches to mode 9 and keeps the old mode in
		// prevMode.
		if (kind == 4) {
			state[16] = state[15];
			state[15] = 3;
			resetWaypointRange();
			setRange(GameCanvas.getSpawnLeft(tileIndex), GameCanvas.getSpawnTop(tileIndex), GameCanvas.getSpawnRight(tileIndex),
					GameCanvas.getSpawnBottom(tileIndex));
		} else {
			prevMode = mode;
			mode = 9;
		}
		// The player keeps its waypoint and delay in slots 11 and 12, while other kinds use 34 and
		// 35.
		final int idx1 = kind == 3 ? 11 : 34;
		final int idx2 = kind == 3 ? 12 : 35;
		state[idx1] = tileIndex;
		state[idx2] = 0;
	}

	final void setMode(int newMode) {
		int anim = 5;
		// After this step, prevMode always equals newMode.
		if (newMode != prevMode)
			prevMode = newMode;
		mode = newMode;
		switch (newMode) {
			case 0:
			case 4:
				idleCounter = 0;
				// While spriteState[3000] is positive, mode 0 keeps the default animation 5;
				// otherwise it uses the held item's animation or idleAnim.
				if (GameCanvas.spriteState[3000] <= 0) {
					if (GameCanvas.randomInt(10) > 80)
						anim = 15;
					else if (GameCanvas.hasItem(true))
						anim = GameCanvas.spawnTable[GameCanvas.spawnIndex];
					else
						anim = idleAnim;
				}
				dragDx = 0;
				dragDy = 0;
				loopAnim = true;
				break;
			case 1:
				// Walking uses animations 8 and 9 while spriteState[3000] is positive; otherwise
				// walkUpAnim or walkDownAnim, by facingSide.
				if (GameCanvas.spriteState[3000] > 0) {
					if (facingSide == 0)
						anim = 8;
					else
						anim = 9;
				}
				else if (GameCanvas.randomInt(10) > 80) {
					if (facingSide == 0)
						anim = 16;
					else
						anim = 17;
				}
				else {
					if (facingSide == 0)
						anim = walkUpAnim;
					else
						anim = walkDownAnim;
				}
				loopAnim = true;
				break;
			case 2:
				loopAnim = false;
				// Plays startDelay once on the player, or animation 1 when startDelay is negative;
				// anim -1 skips the final setAnim.
				if (startDelay >= 0)
					player.setAnim(startDelay);
				else
					player.setAnim(1);
				anim = -1;
				break;
			case 5:
				strikeQueued = false;
				blockQueued = false;
				// Battle modes need mainTarget set; its state[15] becomes 1 and state[17] records
				// the step (4 here, 5 in mode 6).
				faceTowards(mainTarget.posX);
				facingSide = 1;
				mainTarget.state[15] = 1;
				mainTarget.state[17] = 4;
				loopAnim = false;
				setAnim(startAnim);
				anim = -1;
				break;
			case 6:
				strikeQueued = false;
				blockQueued = false;
				mainTarget.state[15] = 1;
				mainTarget.state[17] = 5;
				loopAnim = false;
				// targetState 255 means no rival animation, and rivalDone stays unchanged.
				if (targetState != 255) {
					rivalDone = true;
					setAnim(targetState);
				}
				anim = -1;
				break;
			case 7:
				facingSide = 1;
				faceTowards(mainTarget.posX);
				setAnim(1);
				GameCanvas.setScreen(5);
				// skipDialog suppresses the battle-end focus and finish for one call only, then
				// clears itself.
				if (skipDialog)
					skipDialog = false;
				else {
					GameCanvas.focusActor(mainTarget);
					GameCanvas.finishBattle();
				}
				anim = -1;
				break;
			case 8:
				facingSide = 1;
				faceTowards(mainTarget.posX);
				setAnim(1);
				// Mode 8 turns both sides to face each other, plays the target's sound id from
				// attackRange and makes the target's group wait.
				mainTarget.faceAndWalk(player, true);
				GameCanvas.playSound(mainTarget.attackRange);
				markWaiters(mainTarget);
				anim = -1;
				break;
			default:
				anim = -1;
				break;
		}
		if (newMode != 1) {
			dragDx = 0;
			dragDy = 0;
		}
		if (anim != -1)
			setAnim(anim);
	}

	void idleAt(int newAnimFrame) {
		setAnim(0);
		spriteFlagBits = spriteFlagBits & ~1 | faceSide & 1;
		// state[4] holds the frame to rest on, and state[2] = 0 marks not walking.
		state[4] = newAnimFrame;
		state[2] = 0;
	}

	public final void setAnim(int newAnim) {
		// The frame resets only when the animation changes, so repeated calls keep it playing.
		if (animId != newAnim) {
			animId = newAnim;
			resetFrame();
		}
	}

	public final boolean isTargetOf(Actor target, boolean targetToo) {
		if (target == null)
			return false;
		// Compares against the static targetId, not a field of this actor. With targetToo, the
		// previous target also matches while no target is set.
		if (targetToo) {
			if (isTargetOf(target, false))
				return true;
			if (targetId == -1 && target.entityId == prevTargetId)
				return true;
		}
		else if (target.entityId == targetId)
			return true;
		return false;
	}

	public final void setAnimAndSync(int newAnim) {
		// Sets state[26] through setLinkPriority, which also gives a linked partner 156.
		setLinkPriority(newAnim, true);
	}

	public final void setAiState(int newState) {
		// Changing the script clears the menu selection and restarts the body overlay; it needs
		// bodyEntity, which only kind 4 builds.
		if (newState != state[24]) {
			selectedIndex = -1;
			bodyEntity.animId = -1;
		}
		state[24] = newState;
	}

	final void followActor(int entityId) {
		// state[3] records the order (1 follow, 2 attack) and state[5] the entity id, which
		// findActorIndex must resolve.
		state[5] = entityId;
		state[3] = 1;
		Actor entity = GameCanvas.actors[GameCanvas.findActorIndex(state[5])];
		walkTo(entity.posX, entity.posY);
	}

	final void attackActor(int entityId) {
		state[5] = entityId;
		state[3] = 2;
		Actor entity = GameCanvas.actors[GameCanvas.findActorIndex(state[5])];
		walkTo(entity.posX, entity.posY);
	}

	void goToTile(int tileIndex) {
		int px = GameCanvas.waypointX[tileIndex] << 4;
		int py = GameCanvas.waypointY[tileIndex] << 4;
		// When profile flag 3 is set, the spawn is reset, the profile data is copied again and the
		// speed becomes 4 + stat25 * 4 / 100; for example, stat 50 gives 6.
		if (GameCanvas.hasFlag(state[12], 3)) {
			GameCanvas.resetSpawn(state[12]);
			copyFrameData(this);
			int bonus = (GameCanvas.getStat(state[12], 25) << 2) / 100;
			state[48] = bonus + 4;
		}
		// Teleports, with tile occupancy updated, instead of pathing.
		setPosition(px, py);
	}

	void faceAndWalk(Actor entity, boolean sync) {
		// A character for which checkRule(2, 7) returns 1 does not turn.
		if (kind != 4 || GameCanvas.checkRule(this, 2, 7) != 1) {
			faceTowards(entity.posX);
			facingSide = 1;
			// facingSide is forced to 1, so with sync the animation is always 1.
			if (sync)
				setAnim(facingSide + 0);
		}
	}

	boolean isNear(int x, int y, int tiles) {
		// tiles is shifted left by 4 to match positions; the test is a square with inclusive
		// edges.
		return Math.abs(posX - x) <= tiles << 4 && Math.abs(posY - y) <= tiles << 4;
	}

	final void startIdle() {
		setMode(0);
		dragDx = 0;
		dragDy = 0;
		GameCanvas.scheduleEvent(1000, 246750);
	}

	final void clearOverride() {
		state[44] = 0;
	}

	public final boolean isAnimFinished() {
		int frame = (currentSprite().modIndex[animId] + animFrame) * 5;
		// For kinds 3 and 4 with languageIndex 4, an actor outside the view jumps to its last
		// frame with a full timer, so a non-looping animation ends at once.
		if ((kind == 4 || kind == 3) && GameCanvas.languageIndex == 4 && !collidesWithMap()) {
			animFrame = currentSprite().getModValue(animId) - 1;
			frameIndex = currentSprite().modData[frame + 1] & 0xff;
		}
		// Only a non-looping animation finishes, on its last frame once the timer reaches that
		// frame's duration.
		if (!loopAnim && animFrame + 1 == currentSprite().getModValue(animId)) {
			if (frameIndex >= (currentSprite().modData[frame + 1] & 0xff))
				return true;
		}
		return false;
	}

	public final void startWaypoint() {
		int slot = 34;
		int stepSlot = 35;
		if (kind == 3) {
			slot = 11;
			stepSlot = 12;
		}
		resetWaypointRange();
		// Takes the waypoint's animation, if it has one, and its delay; a character enters state
		// 10, and the player enters mode 10, sub-mode 3.
		int anim = GameCanvas.waypointAnim(state[slot]);
		if (anim >= 0)
			setAnim(anim);
		state[stepSlot] = GameCanvas.waypointDelay(state[slot]);
		if (kind == 4) {
			state[15] = 10;
			state[17] = 3;
		} else {
			mode = 10;
			subMode = 3;
		}
	}

	final void stopAndIdle() {
		state[3] = 0;
		idleAt(0);
	}

	void applyAction() {
		int stage = 0;
		// Bit 0x4000 marks the trigger busy, so a second activation is ignored until it is
		// cleared. With 0x2000 set, the trigger deactivates (clears 0x1000) when used.
		if ((spriteFlagBits & 0x4000) == 0) {
			spriteFlagBits |= 0x4000;
			if ((spriteFlagBits & 0x2000) != 0)
				spriteFlagBits &= ~0x1000;
			// state[0] selects the action: 0 pushes the player out, 1 warps or starts a
			// transition, 2 only counts.
			switch (state[0]) {
				case 0: {
					spriteFlagBits &= ~0x4000;
					int oldX = player.posX;
					int oldY = player.posY;
					// The player first goes back to homeX and homeY, then gets nudged.
					player.posX = player.homeX;
					player.posY = player.homeY;
					if (kind == 8) {
						// Rectangle trigger: a diagonal drag tries the x step, then the y step. A
						// vertical drag moves 64 toward the nearer side edge; a horizontal drag
						// moves 32 toward the nearer top or bottom edge.
						if (dragDx != 0 && dragDy != 0) {
							if (checkPosition(player.posX + dragDx, player.posY, true))
								player.posX = player.posX + dragDx;
							else if (checkPosition(player.posX, player.posY + dragDy, true))
								player.posY = player.posY + dragDy;
						} else if (dragDy != 0) {
							if (Math.abs(hitBox[0] - player.posX) < Math.abs(hitBox[2] - player.posX))
								player.posX = player.posX - 64;
							else
								player.posX = player.posX + 64;
						} else if (dragDx != 0) {
							if (Math.abs(hitBox[1] - player.posY) < Math.abs(hitBox[3] - player.posY))
								player.posY = player.posY - 32;
							else
								player.posY = player.posY + 32;
						}
						// If the nudged spot cannot be entered, the player stays home.
						if (!checkPosition(player.posX, player.posY, true)) {
							player.posX = player.homeX;
							player.posY = player.homeY;
						}
					} else if (dragDx != 0 && dragDy != 0) {
						if (dragDx > 0 && dragDy > 0) {
							if (checkPosition(player.posX - 256, player.posY + 128, true)) {
								player.posX = player.posX - 64;
								player.posY = player.posY + 32;
							}
						} else if (dragDx < 0 && dragDy > 0) {
							if (checkPosition(player.posX + 256, player.posY + 128, true)) {
								player.posX = player.posX + 64;
								player.posY = player.posY + 32;
							}
						} else if (dragDx > 0 && dragDy < 0) {
							if (checkPosition(player.posX - 256, player.posY - 128, true)) {
								player.posX = player.posX - 64;
								player.posY = player.posY - 32;
							}
						} else if (dragDx < 0 && dragDy < 0 && checkPosition(player.posX + 256, player.posY - 128, true)) {
							player.posX = player.posX + 64;
							player.posY = player.posY - 32;
						}
						// When the starting position itself can be entered, the nudge is undone
						// and the player goes home.
						if (checkPosition(oldX, oldY, true)) {
							player.posX = player.homeX;
							player.posY = player.homeY;
						}
					} else {
						if (dragDy != 0) {
							if (checkPosition(player.posX + 256, oldY, true)) {
								player.posX = player.posX + 64;
								if (dragDy > 0)
									player.posY = player.posY + 32;
								else
									player.posY = player.posY - 32;
							} else if (checkPosition(player.posX - 256, oldY, true)) {
								player.posX = player.posX - 64;
								if (dragDy > 0)
									player.posY = player.posY + 32;
								else
									player.posY = player.posY - 32;
							}
						} else if (dragDx != 0) {
							if (checkPosition(player.posX, player.posY + 128, true)) {
								player.posY = player.posY + 32;
								if (dragDx > 0)
									player.posX = player.posX + 64;
								else
									player.posX = player.posX - 64;
							} else if (checkPosition(player.posX, player.posY - 128, true)) {
								player.posY = player.posY - 32;
								if (dragDx > 0)
									player.posX = player.posX + 64;
								else
									player.posX = player.posX - 64;
							}
						}
						if (checkPosition(oldX, oldY, true)) {
							player.posX = player.homeX;
							player.posY = player.homeY;
						}
					}
					// Moves the occupancy mark from the old tile to the new one.
					GameCanvas.markTile(oldX >> 4, oldY >> 4, false);
					GameCanvas.markTile(player.posX >> 4, player.posY >> 4, true);
					break;
				}
				case 1:
				case 2:
					// State 2 clears the busy bit at once and only counts idleTicks.
					if (state[0] == 2) {
						spriteFlagBits &= ~0x4000;
						idleTicks++;
					} else
						stage = 1;
					if (stage == 1) {
						// A count of 0 or less warps straight away; otherwise a transition starts.
						// Kind 8 reads state[4..8], and kind 5 reads the same fields one slot
						// later.
						if (kind == 8) {
							if (state[4] <= 0) {
								GameCanvas.warpTo(state[5], state[6], state[7], state[8], -1);
								break;
							}
							GameCanvas.startTransition(state[4], state[5], state[6], state[7]);
							break;
						}
						if (state[5] <= 0) {
							GameCanvas.warpTo(state[6], state[7], state[8], state[9], -1);
							break;
						}
						GameCanvas.startTransition(state[5], state[6], state[7], state[8]);
					}
					break;
				default:
					break;
			}
		}
	}

	final boolean collidesWithMap() {
		// bounds start as frame x, y, width and height. Adding the position and then the origin
		// turns them into left, top, right and bottom. The result is true when they overlap
		// GameCanvas.viewRect.
		int[] bounds = GameCanvas.frameBounds(currentSprite(), animId, animFrame, spriteFlagBits);
		bounds[0] += posX >> 4;
		bounds[1] += posY >> 4;
		bounds[2] += bounds[0];
		bounds[3] += bounds[1];
		GameCanvas.copyInto(GameCanvas.rectBuffer, GameCanvas.viewRect);
		return GameCanvas.rectsOverlap(bounds, GameCanvas.rectBuffer);
	}

	void restoreDirection() {
		// Pairs with pushDirection, and both saved values are cleared afterwards.
		if (savedFaceDir != -1)
			faceSide = savedFaceDir;
		if (savedSide != -1)
			facingSide = savedSide;
		savedSide = -1;
		savedFaceDir = -1;
	}

	final void setOverrideAnims(int moveAnim, int standAnim) {
		// state[44] = 1 marks the override until clearOverride; the animation slots are reset
		// before the new values go in.
		state[44] = 1;
		resetWaypointRange();
		setRange(moveAnim, -1, standAnim, -1);
	}

	// Shifts the straight part of the path sideways when a blocked tile lies ahead.
	void avoidObstacles() {
		int timerSlot;
		// The obstacle timer lives in slot 39 for characters and slot 7 for others.
		if (kind == 4)
			timerSlot = 39;
		else
			timerSlot = 7;
		int current = path.pathLength + 1 - 1 - pathIndex;
		int length = path.pathLength + 1;
		int blockedAt;
		if (current > 0 && length > 0) {
			int dirX = path.getX(current - 1) - path.getX(current);
			int dirY = path.getY(current - 1) - path.getY(current);
			// The actor's own tile is unmarked during the scan so that it does not count as an
			// obstacle.
			GameCanvas.markTile(posX >> 4, posY >> 4, false);
			boolean turned = false;
			boolean blocked = false;
			boolean tooFar = false;
			blockedAt = current;
			// Walks ahead while the steps keep the first direction, up to 6 nodes and never onto
			// node 0. It stops at a turn or the limit, or when a node's tile has flag 2, which
			// counts as blocked.
			while (!turned && !blocked && !tooFar) {
				int stepX = path.getX(blockedAt - 1) - path.getX(blockedAt);
				int stepY = path.getY(blockedAt - 1) - path.getY(blockedAt);
				if ((GameCanvas.tileFlags(path.getX(blockedAt), path.getY(blockedAt)) & 2) != 0) {
					blocked = true;
					continue;
				}
				if (stepX == dirX && stepY == dirY) {
					if (blockedAt - 1 != 0 && current - blockedAt <= 6) {
						blockedAt--;
						continue;
					}
					tooFar = true;
					continue;
				}
				turned = true;
			}
			GameCanvas.markTile(posX >> 4, posY >> 4, true);
			if (!blocked)
				blockedAt = -1;
		} else
			blockedAt = -1;
		// An obstacle one node away or nearer shortens the timer to 5, so the swerve comes sooner.
		if (blockedAt >= 0 && GameCanvas.absValue(blockedAt - current) <= 1 && state[timerSlot] > 5)
			state[timerSlot] = 5;
		if (state[timerSlot] > 0)
			state[timerSlot]--;
		if (blockedAt >= 0 && state[timerSlot] <= 0) {
			int dirX = path.getX(current - 1) - path.getX(current);
			int dirY = path.getY(current - 1) - path.getY(current);
			// Random side: a vertical or diagonal move shifts x by ±1, and a horizontal move
			// shifts y by ±1.
			int sideY;
			if (GameCanvas.absValue(GameCanvas.rand()) % 2 == 0)
				sideY = -1;
			else
				sideY = 1;
			int sideX;
			if (dirX == 0 || dirY == 0) {
				if (dirX == 0)
					sideX = sideY;
				else
					sideX = 0;
				if (dirY != 0) {
					sideY = sideX;
					sideX = sideY;
					sideY = 0;
				}
			} else {
				sideX = sideY;
				sideY = 0;
			}
			// Shifts the nodes from the current one back to just past the obstacle. A shift is
			// kept only inside the map, next to the previous node and on a tile without flag 1.
			// Nodes are stored as width * y + x.
			for (int node = GameCanvas.absValue(blockedAt - current) <= 0 ? current : current - 1; node >= blockedAt - 1; node--) {
				int newX = path.getX(node) + sideX;
				int newY = path.getY(node) + sideY;
				int prevX = node > 0 ? path.getX(node - 1) : newX;
				int prevY = node > 0 ? path.getY(node - 1) : newY;
				if (newX >= 0 && newX < GameCanvas.gameMode && newY >= 0 && newY < GameCanvas.mapRows && GameCanvas.absValue(prevX - newX) <= 1
						&& GameCanvas.absValue(prevY - newY) <= 1 && (GameCanvas.tileFlags(newX, newY) & 1) == 0) {
					path.path[node] = (short) (path.width * path.getY(node) + newX);
					path.path[node] = (short) (path.getX(node) + newY * path.width);
				}
			}
		}
		// After a swerve, or at zero, the timer restarts at 10 to 20.
		if (state[timerSlot] <= 0)
			state[timerSlot] = GameCanvas.absValue(GameCanvas.rand()) % 11 + 10;
	}

	public final void resetFrame() {
		animFrame = 0;
		frameIndex = 0;
	}

	// Marks the sprite parts and palette bits listed in the appearance table as used.
	final void applyFlagTable(byte[] table, int offset) {
		// Table layout: [0] body type, [1] palette row (each row spans 16 bits), [2]/[3], [8]/[9]
		// and [6]/[7] part and colour pairs, and [4] a style index resolved into two parts that
		// share colour [5]. Type 0 uses body sprite 431 with no offset; other types use 432 and an
		// offset of type * 125.
		int base = table[offset] * 125;
		spriteId = table[offset] + 429;
		int bodySprite;
		if (base == 0)
			bodySprite = 431;
		else
			bodySprite = 432;
		spriteUsed[bodySprite] = true;
		int bit = table[offset + 1] << 4;
		// Bits are spread over three masks: for example, row 2 with colour 3 gives bit 35, which
		// is mid bit 3.
		if (bit < 32)
			spriteMaskLow[bodySprite] |= 1 << bit;
		else if (bit < 64)
			spriteMaskMid[bodySprite] |= 1 << (bit - 32);
		else
			spriteMaskHigh[bodySprite] |= 1 << (bit - 64);

		spriteUsed[433] = true;
		spriteMaskLow[433] |= 1;

		int part = base + 435 + table[offset + 2];
		spriteUsed[part] = true;
		bit = table[offset + 3] + (table[offset + 1] << 4);
		if (bit < 32)
			spriteMaskLow[part] |= 1 << bit;
		else if (bit < 64)
			spriteMaskMid[part] |= 1 << (bit - 32);
		else
			spriteMaskHigh[part] |= 1 << (bit - 64);

		part = base + 543 + table[offset + 8];
		spriteUsed[part] = true;
		bit = table[offset + 9] + (table[offset + 1] << 4);
		if (bit < 32)
			spriteMaskLow[part] |= 1 << bit;
		else if (bit < 64)
			spriteMaskMid[part] |= 1 << (bit - 32);
		else
			spriteMaskHigh[part] |= 1 << (bit - 64);

		part = base + 434;
		spriteUsed[part] = true;
		bit = table[offset + 1] << 4;
		if (bit < 32)
			spriteMaskLow[part] |= 1 << bit;
		else if (bit < 64)
			spriteMaskMid[part] |= 1 << (bit - 32);
		else
			spriteMaskHigh[part] |= 1 << (bit - 64);

		int firstStyle;
		int secondStyle;
		if (base == 0) {
			firstStyle = GameCanvas.resolvePartIndex(table[offset + 4], 0);
			secondStyle = GameCanvas.resolvePartIndex(table[offset + 4], GameCanvas.secondStyleBase);
		} else {
			firstStyle = GameCanvas.resolvePartIndex(table[offset + 4], GameCanvas.altFirstStyleBase);
			secondStyle = GameCanvas.resolvePartIndex(table[offset + 4], GameCanvas.altSecondStyleBase);
		}

		part = base + 465 + firstStyle;
		spriteUsed[part] = true;
		bit = table[offset + 5] + (table[offset + 1] << 4);
		if (bit < 32)
			spriteMaskLow[part] |= 1 << bit;
		else if (bit < 64)
			spriteMaskMid[part] |= 1 << (bit - 32);
		else
			spriteMaskHigh[part] |= 1 << (bit - 64);

		part = base + 496 + secondStyle;
		spriteUsed[part] = true;
		bit = table[offset + 5] + (table[offset + 1] << 4);
		if (bit < 32)
			spriteMaskLow[part] |= 1 << bit;
		else if (bit < 64)
			spriteMaskMid[part] |= 1 << (bit - 32);
		else
			spriteMaskHigh[part] |= 1 << (bit - 64);

		part = base + 513 + table[offset + 6];
		spriteUsed[part] = true;
		bit = table[offset + 7] + (table[offset + 1] << 4);
		if (bit < 32)
			spriteMaskLow[part] |= 1 << bit;
		else if (bit < 64)
			spriteMaskMid[part] |= 1 << (bit - 32);
		else
			spriteMaskHigh[part] |= 1 << (bit - 64);
	}

	void runPendingAction() {
		// state[20] holds a pending action code and state[21] its argument; each handled case
		// clears state[20], so the action runs once.
		switch (state[20]) {
			case 1:
				GameCanvas.playSound(state[21]);
				state[20] = 0;
				break;
			case 2:
				GameCanvas.toggleEvent(state[21], false);
				state[20] = 0;
				break;
			case 3:
				GameCanvas.toggleEvent(state[21], true);
				state[20] = 0;
				break;
			case 4:
				// The script header is decoded as in findScriptAnim: a big-endian start and count
				// from a 6-byte entry.
				GameCanvas.runScript((GameCanvas.eventScripts[state[21] * 6] & 0xff) << 8 | GameCanvas.eventScripts[state[21] * 6 + 1] & 0xff,
						(GameCanvas.eventScripts[state[21] * 6 + 2] & 0xff) << 8 | GameCanvas.eventScripts[state[21] * 6 + 2 + 1] & 0xff,
						GameCanvas.eventScripts, GameCanvas.eventScriptBase);
				state[20] = 0;
				break;
			case 5:
				GameCanvas.runScript((GameCanvas.aiScripts[state[21] * 6] & 0xff) << 8 | GameCanvas.aiScripts[state[21] * 6 + 1] & 0xff,
						(GameCanvas.aiScripts[state[21] * 6 + 2] & 0xff) << 8 | GameCanvas.aiScripts[state[21] * 6 + 2 + 1] & 0xff,
						GameCanvas.aiScripts, GameCanvas.aiScriptBase);
				state[20] = 0;
				break;
			case 6:
				// Action 6 goes back to the saved behaviour state and bumps the counter in
				// state[25].
				state[15] = state[16];
				state[25] = state[25] + 1;
				state[20] = 0;
				break;
			default:
				break;
		}
	}

	void resetWaypointRange() {
		// The player has no slots 40 to 43, so it is skipped.
		if (kind != 3) {
			state[40] = 6;
			state[41] = 7;
			state[42] = 0;
			state[43] = 1;
		}
	}

	public final void setAnimLoop(int newAnim, boolean loop) {
		setAnim(newAnim);
		this.loopAnim = loop;
	}

	public final void drawOverlays(CanvasPainter render) {
		final int drawX = posX + GameCanvas.offsetX >> 4;
		final int drawY = posY + GameCanvas.offsetY >> 4;

		if (kind == 4) {
			if (isDead) {
				// A defeated rival that is the battle target plays the helper animation once,
				// triggering pendingSound when it finishes, and otherwise shows helperActor.
				if (isRival && mainTarget.entityId == entityId) {
					if (GameCanvas.helperIndex >= 0 && helperEntity.animId >= 0 && !helperEntity.isAnimFinished()) {
						helperEntity.drawFrame(render, drawX, drawY - 64, 1 - faceSide);
						if (helperEntity.isAnimFinished() && pendingSound >= 0)
							GameCanvas.triggerSound(pendingSound);
					}
					else if (GameCanvas.pageOffset >= 0)
						GameCanvas.helperActor.drawFrame(render, drawX, drawY - 64, player.faceSide);
				}
			}
			else if ((state[15] == 6 && state[16] == 8 || state[15] == 8 || GameCanvas.isFocused(this)) && GameCanvas.vars[0] != 5 && bodyEntity.animId >= 0) {
				if (helperEntity.animId >= 0 && !helperEntity.isAnimFinished() && bodyEntity.animId != 2)
					helperEntity.drawFrame(render, drawX, drawY - 64, 1 - faceSide);
				else {
					// Once the body overlay finishes, it waits state[47] draws, then restarts with
					// a new wait of 100 to 199.
					if (bodyEntity.isAnimFinished()) {
						if (state[47] > 0)
							state[47]--;
						else {
							state[47] = GameCanvas.absValue(GameCanvas.random.nextInt() % 100) + 100;
							bodyEntity.resetFrame();
						}
					}
					bodyEntity.drawFrame(render, drawX, drawY - 64, 1 - faceSide);
				}
			}
			else {
				// Outside those states, the helper is set up as a one-shot menu animation for the
				// next time it shows.
				helperEntity.setAnimLoop(GameCanvas.menuAnim(selectedIndex, GameCanvas.menuIndex), false);
				helperEntity.resetFrame();
				state[47] = GameCanvas.absValue(GameCanvas.random.nextInt() % 100) + 100;
				bodyEntity.loopAnim = false;
			}

			// Animations 56 and 57 get an extra marker (HUD sequences 329 to 337) unless linkId is
			// still -2.
			if ((animId == 56 || animId == 57) && linkId >= -1)
				GameCanvas.hudSprite.drawSequence(render, GameCanvas.progressBase % 9 + 329, drawX, drawY - 64, 0);
		}
		// Player hints with languageIndex 4: a low spriteState[36] shows a marker, and idleTicks
		// takes a code from the target kind or from the first of the spriteState thresholds met.
		if (kind == 3 && GameCanvas.languageIndex == 4) {
			if (GameCanvas.spriteState[36] < 30)
				GameCanvas.hudSprite.drawSequence(render, GameCanvas.progressBase % 5 + 323, drawX, drawY - 80, 0);
			if (targetId >= 0) {
				final int idx = GameCanvas.findActorIndex(targetId);
				if (idx >= 0) {
					Actor target = GameCanvas.actors[idx];
					if (target != null) {
						switch (target.kind) {
							case 1:
							case 2:
							case 19:
								idleTicks++;
								break;
							case 4:
								idleTicks = 200;
								if (mode == 6 && rivalDone) {
									if (GameCanvas.visibleCount >= 0 && helperEntity.animId >= 0 && !helperEntity.isAnimFinished()) {
										helperEntity.drawFrame(render, drawX, drawY - 64, mainTarget.faceSide);
										break;
									}
									if (GameCanvas.itemCount >= 0)
										GameCanvas.supportActor.drawFrame(render, drawX, drawY - 64, mainTarget.faceSide);
								}
								break;
							default:
								break;
						}
					}
				}
			}
			else if (mode == 0 && GameCanvas.vars[0] == 0) {
				if (GameCanvas.spriteState[35] >= 70)
					idleTicks = 100;
				else if (GameCanvas.spriteState[37] >= 70)
					idleTicks = 101;
				else if (GameCanvas.spriteState[34] >= 70)
					idleTicks = 102;
				else if (GameCanvas.spriteState[36] < 30)
					idleTicks = 103;
			}
		}
	}

	final void faceEntity(Actor entity) {
		faceAndWalk(entity, true);
	}

	boolean hasTarget() {
		int idx = kind == 3 ? 11 : 34;
		// The waypoint slot is -1 when no waypoint is set.
		return state[idx] != -1;
	}

	boolean hasLink() {
		return linkId >= 0;
	}

	boolean pushDirection() {
		// Saves the current facings only where nothing is saved yet. Returns false only when both
		// were already saved.
		boolean changed = true;
		boolean savedFace = false;
		if (savedFaceDir == -1) {
			savedFaceDir = faceSide;
			savedFace = true;
		}
		if (savedSide == -1)
			savedSide = facingSide;
		else
			changed = savedFace;
		return changed;
	}

	boolean hasMorePath() {
		// True while pathIndex is at most pathLength, meaning a node is left.
		return pathIndex < path.pathLength + 1;
	}

	void tryHop() {
		// When findRoute fills target, the character walks there, saving its state and clearing
		// its waypoint.
		GameCanvas.vars[43] = 30;
		int[] target = new int[2];
		if (GameCanvas.findRoute(this, player, target)) {
			moveTo(target[0], target[1]);
			state[16] = state[15];
			state[15] = 3;
			state[34] = -1;
			state[35] = 100;
		}
	}

	void chooseRetreatAnim() {
		byte limit = GameCanvas.getStat(state[12], 39);
		byte value = GameCanvas.getStatus(state[12], 4);
		// Picks the status animation only while status 4 is below the stat-39 limit and a frame
		// exists for it.
		if (value < limit && GameCanvas.lookupFrame(value) >= 0)
			setAnim(GameCanvas.mapIndex(GameCanvas.lookupFrame(value), 1));
	}

	// Draws the current frame and advances the animation.
	public final int drawFrame(CanvasPainter render, int drawX, int drawY, int drawFlags) {
		Building sprite = currentSprite();
		int frame = (sprite.modIndex[animId] + animFrame) * 5;
		int cellLow = sprite.modData[frame] & 0xFF;
		int cellIdx = (sprite.modData[frame + 4] & 0xC0) << 2 | cellLow;
		// Bit 0 of drawFlags mirrors horizontally and bit 1 vertically; a mirrored axis uses the
		// frame offset as is instead of negated.
		int offsetX = (drawFlags & 1) != 0 ? sprite.modData[frame + 2] + 0 : 0 - sprite.modData[frame + 2];
		int offsetY = (drawFlags & 2) != 0 ? sprite.modData[frame + 3] + 0 : 0 - sprite.modData[frame + 3];
		faceDir = sprite.modData[frame + 4] & 0xF ^ drawFlags;
		sprite.drawSequence(render, cellIdx, drawX - offsetX, drawY - offsetY, drawFlags ^ sprite.modData[frame + 4] & 0xF);
		// Each 70 units of elapsed time is one tick. For example, with accum 0 and delta 150, two
		// ticks run and 10 carries over.
		frameAccum = (int) (frameAccum + GameCanvas.frameDelta);
		while (frameAccum >= 70) {
			// When the tick count reaches the frame's duration, the next frame starts. At the end,
			// a looping animation restarts, and a non-looping one holds its last frame.
			if (++frameIndex >= (sprite.modData[frame + 1] & 0xFF)) {
				if (++animFrame >= sprite.getModValue(animId)) {
					if (loopAnim) {
						frameIndex = 0;
						animFrame = 0;
					} else
						animFrame--;
				} else
					frameIndex = 0;
			}
			frameAccum -= 70;
		}
		return animFrame;
	}

	void resetToSpawn() {
		moveTo(spawnX, spawnY);
		// Paths back to the spawn point in state 3, saving the old state and clearing the
		// waypoint.
		state[16] = state[15];
		state[15] = 3;
		state[34] = -1;
		state[35] = 100;
	}

	final void markDisabled() {
		disabled = true;
		GameCanvas.releaseWorld();
	}

	boolean isLinkedTo(Actor entity) {
		// Compares linkId with the other actor's state[14], which the kind-4 constructor fills
		// from entityData[6].
		int otherId = entity.state[14];
		return linkId == otherId;
	}

	final void setRangeParams(int extra, int idle, int walkUp, int walkDown) {
		// Only the player changes these static animations, and -1 keeps a value.
		if (kind == 3) {
			if (extra != -1)
				extraAnim = extra;
			if (idle != -1)
				idleAnim = idle;
			if (walkUp != -1)
				walkUpAnim = walkUp;
			if (walkDown != -1)
				walkDownAnim = walkDown;
		}
	}

	final void handleEvent(int event, int arg1, int arg2) {
		switch (kind) {
			// Trigger events: 10 clears busy and runs the action again, 11 activates and frees the
			// trigger, 12 deactivates it.
			case 5:
			case 8:
				switch (event) {
					case 10:
						spriteFlagBits &= ~0x4000;
						applyAction();
						return;
					case 11:
						spriteFlagBits |= 0x1000;
						spriteFlagBits &= ~0x4000;
						return;
					case 12:
						spriteFlagBits &= ~0x1000;
						return;
					default:
						break;
				}
				break;
			default:
				break;
		}
		// Events 20, 21, 26 and 262 end by refreshing the actor through updateActor; the other
		// handled events return without it.
		switch (event) {
			case 20:
				disabled = false;
				break;
			case 21:
				disabled = true;
				break;
			case 22:
				ignoreEvents = true;
				return;
			case 23:
				ignoreEvents = false;
				return;
			case 24:
				kind = 0;
				return;
			case 25:
				teamId = (byte) arg1;
				return;
			case 26: {
				// Event 26 applies a new variant choice to a grouped prop using the same group
				// search as the constructor, but without marking sprites used.
				if (kind != 1 || (spriteFlagBits & 0x2000) == 0)
					return;
				int found = 0;
				boolean matched = false;
				while (found < 8 && !matched) {
					if (GameCanvas.chunkOffsets[found] == spriteId)
						matched = true;
					else {
						for (int k = 0; k < GameCanvas.chunkTable[found].length; ++k) {
							if (GameCanvas.chunkTable[found][k].length > 2 && GameCanvas.chunkOffsets[GameCanvas.chunkTable[found][k][2]] == spriteId)
								matched = true;
						}
					}
					if (!matched)
						found++;
				}
				if (!matched)
					return;
				byte choice = GameCanvas.spriteState[(found << 1) + 3100];
				animFrame = GameCanvas.chunkTable[found][choice][0];
				if ((spriteFlagBits & 0x200) != 0)
					animFrame++;
				state[1] = GameCanvas.chunkTable[found][choice][1];
				// The old sprite's caches are cleared before the actor moves to the chosen sprite.
				Building sprite = sprites[spriteId];
				for (int i = 0; i < sprite.boundsInitCount; ++i)
					sprite.clearCache(i);
				if (GameCanvas.chunkTable[found][choice].length > 2)
					spriteId = GameCanvas.chunkOffsets[GameCanvas.chunkTable[found][choice][2]];
				else
					spriteId = GameCanvas.chunkOffsets[found];
				Building newSprite = sprites[spriteId];
				int flags = 0;
				int mask = 0;
				// The masks are rebuilt, not ORed, from every actor now using the new sprite; each
				// needed slot is recached as recoloured or plain.
				for (int i = 0; i < GameCanvas.vars[3]; ++i) {
					Actor entity = GameCanvas.actors[i];
					if (entity != null && entity.spriteId == spriteId) {
						mask |= 1 << entity.state[1];
						if ((entity.spriteFlagBits & 0x400) != 0)
							flags |= 1 << entity.state[1];
					}
				}
				spriteMaskLow[spriteId] = mask;
				spriteFlags[spriteId] = flags;
				for (int i = 0; i < newSprite.boundsInitCount; ++i) {
					if ((mask >> i & 0x1) != 0) {
						if ((flags >> i & 0x1) != 0)
							newSprite.cacheAt(i, 0, true);
						else
							newSprite.cacheFrame(i);
					}
				}
				// Records the area that the recoloured slots were built for, which setArea
				// compares against.
				newSprite.cellY = currentArea;
				break;
			}
			case 27:
				GameCanvas.removeActor(this);
				return;
			case 131:
				this.faceSide = arg1;
				this.facingSide = arg2;
				return;
			case 262:
				switch (kind) {
					case 1:
						// Kind 1 only sets a frame, while kinds 2 and 19 start an animation; a
						// negative arg2 keeps the palette slot.
						animFrame = arg1;
						break;
					case 2:
					case 19:
						setAnim(arg1);
						break;
					default:
						break;
				}
				if (arg2 >= 0)
					state[1] = arg2;
				break;
			default:
				return;
		}
		GameCanvas.updateActor(this);
	}

	public final Building currentSprite() {
		switch (kind) {
			// Kind -1 draws its own sprite, kinds 7 and 18 shared HUD sprites, and others the
			// cached sprite at spriteId.
			case -1: return ownSprite;
			case 7: return GameCanvas.hudSprite;
			case 18: return GameCanvas.statusSprite;
			default: return sprites[spriteId];
		}
	}

	Actor linkedEntity() {
		return hasLink() ? GameCanvas.findActorById(linkId) : null;
	}

	final void setDirs(int face, int facing) {
		faceSide = face;
		facingSide = facing;
	}

	final void setPosition(int x, int y) {
		// Keeps tile occupancy in step with the position.
		GameCanvas.markTile(posX >> 4, posY >> 4, false);
		posX = x;
		posY = y;
		GameCanvas.markTile(posX >> 4, posY >> 4, true);
	}

	final void moveAndRetarget(int x, int y) {
		moveTo(x, y);
		// Keeps the state saved in state[16] when the current state is 6.
		if (state[15] != 6)
			state[16] = state[15];
		state[15] = 3;
	}

	public final void moveTo(int targetX, int targetY) {
		int srcX = posX >> 4;
		int srcY = posY >> 4;
		int dstX = targetX >> 4;
		int dstY = targetY >> 4;
		// The PathFinder is created once, sized to the map.
		if (path == null) {
			path = new PathFinder();
			path.setup(GameCanvas.gameMode, GameCanvas.mapRows, GameCanvas.pendingData, 10, 3, 0);
		}
		pathIndex = 0;
		int startX = GameCanvas.tileIndex(srcX, srcY);
		int startY = GameCanvas.tileRow(srcX, srcY);
		int goalX = GameCanvas.tileIndex(dstX, dstY);
		int goalY = GameCanvas.tileRow(dstX, dstY);
		boolean occupied = GameCanvas.isTileOccupied(dstX, dstY);
		// An occupied goal tile is unmarked during the search so the path can end on it, then
		// marked again.
		if (occupied) {
			GameCanvas.markTile(dstX, dstY, false);
		}
		// The start direction for the search is 2 when facing lower x and 3 otherwise.
		final int dir = faceSide == 1 ? 2 : 3;
		path.findPath(startX, startY, dir, goalX, goalY);
		if (occupied)
			GameCanvas.markTile(dstX, dstY, true);
	}

	void setLinkPriority(int priority, boolean deep) {
		Actor cur = this;
		while (true) {
			// Runs at most twice: this actor gets the priority, and with deep a linked partner
			// gets 156 and this actor's facings. Both are marked linkBusy, and a busy actor stops
			// before reaching its partner.
			cur.state[26] = priority;
			if (!deep || !cur.hasLink())
				return;
			Actor linked = cur.linkedEntity();
			if (cur.linkBusy)
				break;
			cur.linkBusy = true;
			linked.linkBusy = true;
			linked.facingSide = cur.facingSide;
			linked.faceSide = cur.faceSide;
			priority = 156;
			deep = false;
			cur = linked;
		}
	}

	boolean canStepTo(int curIndex, int nextIndex) {
		boolean canMove = false;
		int nextPxX = GameCanvas.waypointX[nextIndex] << 4;
		int nextPxY = GameCanvas.waypointY[nextIndex] << 4;
		int tileX = GameCanvas.tileIndex(GameCanvas.waypointX[nextIndex], GameCanvas.waypointY[nextIndex]);
		int tileXRow = GameCanvas.tileRow(GameCanvas.waypointX[nextIndex], GameCanvas.waypointY[nextIndex]);
		// The actor's own tile is unmarked so that it does not block itself.
		GameCanvas.markTile(posX >> 4, posY >> 4, false);
		// A step is tried when the actor is outside the view or the current waypoint has a block
		// count. The next waypoint is then tested by moving there briefly; it passes when it does
		// not collide or has its own block count, and its tile lacks flag 2.
		if (!collidesWithMap() || curIndex > 0 && GameCanvas.blockCount[curIndex] > 0) {
			int oldX = posX;
			int oldY = posY;
			posX = nextPxX;
			posY = nextPxY;
			boolean collided = collidesWithMap();
			posX = oldX;
			posY = oldY;
			if ((!collided || GameCanvas.blockCount[nextIndex] > 0) && (GameCanvas.tileFlags(tileX, tileXRow) & 2) == 0)
				canMove = true;
		}
		GameCanvas.markTile(posX >> 4, posY >> 4, true);
		return canMove;
	}

	void moveToward(int targetX, int targetY) {
		GameCanvas.markTile(posX >> 4, posY >> 4, false);
		// Deltas are in shifted-down units, clamped to the speed: 8 by default, state[48] for
		// characters, 9 for kind 19. For example, dx 20 becomes 8, while dx -3 stays.
		int dx = targetX - posX >> 4;
		int dy = targetY - posY >> 4;
		int speed = 8;
		if (kind == 4)
			speed = state[48];
		else if (kind == 19)
			speed = 9;
		if (Math.abs(dx) > speed)
			dx = dx / Math.abs(dx) * speed;
		if (Math.abs(dy) > speed)
			dy = speed * (dy / Math.abs(dy));
		if (dx > 0)
			faceSide = 0;
		else if (dx < 0)
			faceSide = 1;
		if (dy > 0)
			facingSide = 1;
		else if (dy < 0)
			facingSide = 0;
		// The new position keeps no low bits, so it always lands on a multiple of 16.
		int newX = dx + (posX >> 4) << 4;
		int newY = dy + (posY >> 4) << 4;
		posX = newX;
		posY = newY;
		// The player walks with animation 6 + facingSide, a character with its move slots 40 and
		// 41, and kind 19 with 3 or 2.
		if (kind == 3) {
			int dir = facingSide + 6;
			setAnim(dir);
		} else if (kind == 4) {
			setAnim(facingSide == 0 ? state[40] : state[41]);
		} else if (kind == 19) {
			int dir = facingSide == 0 ? 3 : 2;
			setAnim(dir);
		}
		GameCanvas.markTile(posX >> 4, posY >> 4, true);
	}
}
