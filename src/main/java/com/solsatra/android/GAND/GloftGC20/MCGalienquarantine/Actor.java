/*
 * Actor holds the per-instance state of one game object and a set of static fields shared by every
 * actor. Instance state covers fixed-point position and velocity, animation players, collision
 * boxes and numbered params slots. createObject builds actors from short[] records and registers
 * them with Game. hitNearby collects candidates from Game's actor lists, filters them, and hands
 * each one to applyHit, which dispatches on the target's kind. Drawing walks commandBuffer indices
 * into Game.actors. Collision rectangles come from getFrameRect and getCollisionRect in the same
 * 24.8 units as positions, and bodyBox and hitBox must be refreshed through updateBox before they
 * are read.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.obrora.CanvasPainter;
import java.lang.reflect.Array;

class Actor {
	public static int boundLeft;
	public static int boundTop;
	public static int boundRight;
	public static int offsetX;
	public static int offsetY;
	static int tickCount;
	static int spawnCount;
	static int spawnLimit;
	static boolean paused;
	static int selectedIndex;
	static int[] hitRect;
	public static int targetX;
	public static int targetY;
	static Actor[][] actorGrid;
	static Actor focusedActor;
	static int[][] reactionTable;
	public static int cameraX;
	public static int cameraY;
	public static int cameraFlags;
	public static int worldWidth;
	/**
	 * Fixed capacity of 1000; findPosition searches only the first actorCount entries.
	 */
	public static Position[] actorList2 = new Position[1000];
	public static int actorCount = 0;
	/**
     * queueCommand stores each id at this index and then advances it, so the value is both the
     * number of ids queued and the next free slot.
     */
	static int commandCount = 0;
	/**
	 * Holds indices into Game.actors; drawActorsInLayers reads the first commandCount of them in
	 * order.
	 */
	static short[] commandBuffer = new short[500];
	static int[] scratch = new int[4];
	/**
    * Each entry holds four fixed-point values: left, top, right and bottom. drawTiles reads the
    * first pathCount entries.
    */
	static int[][] boundsHistory;
	static int namedAnimCount;
	static int dstX;
	static int dstY;
	static int dstZ;
	public static int bonusKind;
	public static int pendingBonus;
	public static int quakeX;
	static int quakeY;
	public static int neutralEntityTimer;
	public static int quakeTime;
	private static int stepSize;
	static Actor[] nearbyActors;
	static int nearbyCount;
	static int[] slotValues;
	static int messageIndex;
	static int messageLimit;
	public static int[] partnerIds;
	private int spriteShiftX;
	int ownerIndex;
	private boolean removed;
	/**
     * In updateState this selects the switch branch; in updateEscort and updateDelivery the same
     * field holds a 0/1/2 stage that resets to 0 when the player leaves bounds.
     */
	int state;
	/**
     * Read by state 20 to return to the earlier state, except when that was 61 or 20 itself.
     */
	int prevState;
	/**
	 * Numbered per-actor slots shared by many methods: params[5] and params[7] hold head and body
	 * directions, and params[16] and params[20] hold the beam angle and length.
	 */
	int[] params;
	int[] hitBox;
	/**
     * Hit effects spawned by applyDamageFull go one layer above this actor. Drops always go to
     * layer 100.
     */
	int layer;
	int depth;
	/**
     * Same 256 scale as posX.
     */
	// positions are 24.8 fixed point
	int posY;
	int posZ;
	int velX;
	int velY;
	int accelX;
	int accelY;
	/**
	 * Pixel coordinates used only for drawing; the beam line, sprites and blast effect are placed
	 * relative to these, not posX/posY.
	 */
	int screenX;
	int screenY;
	int flipFlags;
	int[] bodyBox;
	/**
	 * Type code that other actors are tested against, e.g. 1, 7, 14, 15, 100 and 104 in the
	 * interaction and beam loops.
	 */
	int kind;
	/**
     * The record value shifted left by 8, so a record x of 10 is stored as 2560.
     */
	int posX;
	/**
     * Filled by updateRect(2) in the attack states; an empty box, as reported by Game.isEmptyBox,
     * means no hit this frame.
     */
	int[] attackBox;
	Actor owner;
	public Position position;
	private int animTimer;
	int spriteShiftY;
	private int frameTimer;
	private int palette;
	Sprite effectAnim;
	Sprite hitAnim;
	Sprite auraAnim;
	Controller controller;
	PathData path;
	/**
     * Reassigned from Game.findTarget at the start of every updateState tick, so branches always
     * read this tick's choice.
     */
	Actor target;
	Actor attacker;
	Actor leader;
	Actor follower;
	Position spawnPoint;
	/**
	 * Rectangle in the same fixed-point units as posX/posY, used with pointInRect against
	 * positions; several methods refresh it with updateRect before testing.
	 */
	int[] bounds = new int[4];
	/**
    * revertIfBlocked reads entries 0 to 3 outside a special zone and entries 9 to 12 inside one.
    */
	int[] keyBindings = new int[13];
	private int targetIndex = -1;
	boolean visible = true;
	private int hitCount = 0;

	static {
		boundsHistory = new int[30][4];
		namedAnimCount = 0;
		dstX = 0;
		dstY = 0;
		dstZ = 0;
		bonusKind = 0;
		pendingBonus = 0;
		quakeX = 0;
		quakeY = 0;
		neutralEntityTimer = 0;
		quakeTime = 0;
		// Computed once at class load from GameSettings.unitSize, doubled by the shift.
		stepSize = GameSettings.unitSize << 1;
		nearbyActors = new Actor[50];
		nearbyCount = 0;
		slotValues = new int[7];
		messageIndex = 0;
		messageLimit = 10000;
		partnerIds = new int[20];
	}

	/**
	 * The shift binds tighter than &, so this tests (1 << bit) & value; for example, hasBitAt(3, 8)
	 * is true because 1 << 3 is 8.
	 */
	private static boolean hasBitAt(int bit, int value) {
		return (1 << bit & value) != 0;
	}

	private void playBodyAnim(int animation, int flags) {
		setAnimation(getDirectionalAnim(animation, 0, params[7]), flags);
	}

	/**
	 * The body animation is reselected only when the facing direction actually changes, so steady
	 * facing does not restart it each frame.
	 */
	private void faceBodyToward(int x, int y) {
		int direction = directionTo(x - posX, y - posY);
		if (params[7] != direction) {
			params[7] = direction;
			refreshBodyAnim(state);
		}
	}

	// params[26..29] hold the start and target of a move, params[30..31] its progress
	private void setMoveTarget(int tileDx, int tileDy) {
		params[30] = 0;
		int tick = getTick();
		params[31] = tick;
		int posX = this.posX;
		params[26] = posX;
		int posY = this.posY;
		params[27] = posY;
		int tileX;
		int tileY;
		// A zero offset means drop straight down: tiles below the actor's tile are scanned until
		// one of type 1 or 12 is found, and the loop ends only when such a tile is met.
		if (tileDx == 0 && tileDy == 0) {
			tileX = MathUtil.fixedToInt(this.posX) / 20;
			tileY = MathUtil.fixedToInt(this.posY) / 20;
			int tile;
			do {
				tileY++;
				tile = Game.getTile(tileX, tileY);
			} while (tile != 1 && tile != 12);
		} else {
			tileX = tileDx + MathUtil.fixedToInt(this.posX) / 20;
			tileY = MathUtil.fixedToInt(this.posY) / 20 + tileDy;
		}
		// Tiles are 20 pixels wide, and the target is the tile centre converted back to fixed
		// point; for example, pixel x 53 gives tile 2 and a target of 2*20+10 = 50 pixels.
		int targetX = MathUtil.toFixed(tileX * 20 + 10);
		params[28] = targetX;
		int targetY = MathUtil.toFixed(tileY * 20 + 10);
		params[29] = targetY;
	}

	private static void setOrigin(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * Fixed-point coordinates are converted to pixels and narrowed to short for record slots 2 and
	 * 3. Slot 15 keeps its default 0, and createObject registers the result because the kind is
	 * 41.
	 */
	private static Actor createRobotAt(int x, int y) {
		short[] record = new short[16];
		record[0] = 41;
		record[1] = -1;
		record[2] = (short) MathUtil.fixedToInt(x);
		record[3] = (short) MathUtil.fixedToInt(y);
		record[4] = 0;
		record[5] = 0;
		record[6] = 20;
		record[7] = 400;
		record[11] = -1;
		record[8] = 0;
		record[12] = 0;
		record[9] = 0;
		record[10] = -1;
		record[13] = -1;
		record[14] = -1;
		return createObject(41, record);
	}

	private void playHeadAnim(int animation, int flags) {
		setAnimation(getDirectionalAnim(animation, 0, params[5]), flags);
	}

	/**
	 * Mirrors faceBodyToward but keeps the head direction in params[5].
	 */
	private void faceHeadToward(int x, int y) {
		int direction = directionTo(x - posX, y - posY);
		if (params[5] != direction) {
			params[5] = direction;
			refreshHeadAnim(state);
		}
	}

	private void setSpawnPoint(int x, int y) {
		spawnPoint = new Position(x, y);
	}

	/**
	 * Both velocity components are the speed times the cosine or sine of the angle toward (x, y),
	 * shifted right by 8 bits.
	 */
	private void moveToward(int x, int y) {
		int angle = MathUtil.atan2(x - posX, y - posY);
		velX = getSpeed() * MathUtil.cos(angle) >> 8;
		int speed = getSpeed();
		velY = MathUtil.sin(angle) * speed >> 8;
	}

	/**
	 * Types 0 to 32 in steps of 4, plus 39 and 43, map to consecutive ids 209 to 219; for example,
	 * 12 gives 212. Any other type gives -1.
	 */
	private static int typeToTextId(int type) {
		int textId;
		switch (type) {
			case 0:
				textId = 209;
				break;
			case 4:
				textId = 210;
				break;
			case 8:
				textId = 211;
				break;
			case 12:
				textId = 212;
				break;
			case 16:
				textId = 213;
				break;
			case 20:
				textId = 214;
				break;
			case 24:
				textId = 215;
				break;
			case 28:
				textId = 216;
				break;
			case 32:
				textId = 217;
				break;
			case 39:
				textId = 218;
				break;
			case 43:
				textId = 219;
				break;
			default:
				textId = -1;
				break;
		}
		return textId;
	}

	/**
	 * A null actor gives -1. Otherwise a category row is chosen from the kind and its state, and
	 * kinds not listed use row 0.
	 */
	public static int getReaction(Actor actor, int row, int column) {
		int category = 0;
		int result;
		if (actor == null) {
			result = -1;
		} else {
			switch (actor.kind) {
				case 1:
					if (actor.isSoldier()) {
						category = 1;
						break;
					}
					if (actor.isScientist()) {
						category = 2;
						break;
					}
					if (actor.isEngineer()) {
						category = 4;
						break;
					}
					if (!actor.isFollowing() && !actor.isWaiting() && actor.isDying()) {}
					break;
				case 20:
					category = 8;
					break;
				case 22:
					// Kind 22 uses row 5 while enraged or charging and row 6 otherwise.
					category = !actor.isEnraged() && !actor.isCharging() ? 6 : 5;
					break;
				case 41:
					category = 3;
					break;
				default:
					break;
			}
			// Each category row stores four columns per row value, so row 2, column 1 reads index
			// (2<<2)+1 = 9.
			result = reactionTable[category][(row << 2) + column];
		}
		return result;
	}

	/**
	 * Kind 0 gets a PlayerActor. Kind 2 is refused with null once Game.alienCount reaches 60, so
	 * callers must handle null. Kind 102 is built but never registered with Game.
	 */
	public static Actor createObject(int kind, short[] record) {
		Actor actor;
		if (kind == 0) {
			actor = new PlayerActor();
			actor.init(kind, record);
			Game.registerActor(actor);
		} else if (kind == 2 && Game.alienCount >= 60) {
			actor = null;
		} else {
			actor = new Actor();
			actor.init(kind, record);
			if (kind != 102) {
				Game.registerActor(actor);
			}
		}
		return actor;
	}

	/**
	 * An existing player is reused only when it already uses this sprite. A new player starts at
	 * the current screen position, and the animation is set only once the player has finished, so
	 * a running animation is never cut short.
	 */
	private Sprite prepareAnim(TileMap sprite, Sprite anim, int animation, int flags) {
		if (anim == null || anim.sequence != sprite) {
			anim = new Sprite(sprite, screenX, screenY);
		}
		if (anim.isFinished()) {
			anim.play(animation, flags);
		}
		return anim;
	}

	private void hitNearby(int damage, int hitType, int mask, boolean strong) {
		// bodyBox is refreshed first, and an empty body box means nothing is hit.
		updateBox(0);
		if (!Game.isEmptyRect(bodyBox)) {
			// The player is tested separately here and is gated by mask bit 1.
			if (hasBit(mask, 1) && (sameGroup(Game.player, this) || hitType == 2 || hitType == 3)
					&& Game.rectsOverlap(bodyBox, Game.player.hitBox)) {
				applyPlayerHit(Game.player, damage, hitType, Game.player.posX - posX, Game.player.posY - posY, -1);
			}
			int count = Game.activeCount;
			Actor[] list = Game.activeActors;
			// Hit type 12 widens the search to every actor and, further down, skips the overlap
			// test, so every qualifying actor is hit regardless of distance.
			if (hitType == 12) {
				count = Game.allCount;
				list = Game.allActors;
			}
			int amount = damage;
			for (int i = 0; i < count; i++) {
				Actor other = list[i];
				// A candidate must share a group unless the type is 12, 2 or 3, and must not be
				// immune. It must also be one of the listed kinds; kind 39 qualifies only when
				// active, solid, in state 0, with flag 64 clear and params[4] bit 0x800 set. Mask
				// bits 1, 2 and 4 admit the player, kind 11 and enemy kinds or kind 12
				// respectively.
				if ((sameGroup(other, this) || hitType == 12 || hitType == 2 || hitType == 3)
						&& !isImmune(other)
						&& (other.kind == 0 || other.kind == 19 || other.kind == 1 || other.kind == 22 || other.kind == 41
								|| other.kind == 11 || other.kind == 12
								|| other.kind == 39 && other.isActive() && !other.hasFlag(64) && other.state == 0
										&& other.isSolid() && (other.params[4] & 0x800) != 0)
						&& (hasBit(mask, 1) || other.kind != 0) && (hasBit(mask, 2) || other.kind != 11)
						&& (hasBit(mask, 4) || !isEnemyKind(other.kind) && other.kind != 12)
						&& (!hasBit(mask, 4) || other.kind != 12 || isPushable())) {
					// Enemy kinds struck with hit type 1 take a tenth by integer division; for
					// example, 45 becomes 4.
					if (isEnemyKind(other.kind) && hitType == 1) {
						amount = damage / 10;
					}
					int[] box;
					// Kinds 11 and 39 are tested by their body box, and all other kinds by their
					// hit box.
					if (other.kind != 11 && other.kind != 39) {
						other.updateBox(1);
						box = other.hitBox;
					} else {
						other.updateBox(0);
						box = other.bodyBox;
					}
					if (hitType == 12 || Game.rectsOverlap(bodyBox, box)) {
						applyHit(other, amount, hitType, other.posX - posX, other.posY - posY, -1, strong);
					}
				}
			}
		}
	}

	/**
	 * A large bonus spawns a kind 16 effect and bonus variant 3. Otherwise the variant comes from
	 * bonusKind, and only when bonusKind is non-negative.
	 */
	public static void spawnBonus(int x, int y, int score, boolean triggerEvent, boolean large, Actor source) {
		Game.playSound(17);
		if (large) {
			Game.spawn(x, y, 16, 0);
		}
		Actor bonus = null;
		if (large) {
			bonus = Game.spawn(x, y, 35, 3);
		} else if (bonusKind >= 0) {
			bonus = Game.spawn(x, y, 35, bonusKind);
			if (bonus != null) {
				int level;
				switch (bonusKind) {
					case 0:
						level = Game.getUpgradeLevel(25);
						break;
					case 1:
						level = Game.getUpgradeLevel(26);
						break;
					default:
						level = 0;
						break;
				}
				int value;
				// Upgrade levels 1 to 3 give 110, 120 or 130, which is written into
				// bonus.params[3]; pendingBonus is cleared once used.
				switch (level) {
					case 1:
						value = 110;
						break;
					case 2:
						value = 120;
						break;
					case 3:
						value = 130;
						break;
					default:
						value = 0;
						break;
				}
				pendingBonus = value;
				if (value > 0) {
					bonus.params[3] = pendingBonus;
					pendingBonus = 0;
				}
			}
		}
		if (source == null) {
			source = Game.player;
		}
		if (bonus != null) bonus.addFlags(2048);
		// The source's group flags 1024 and 512 are copied so sameGroup treats the bonus like its
		// source, which is the player when no source is given.
		if (bonus != null && source.hasFlag(1024)) {
			bonus.addFlags(1024);
		}
		if (bonus != null && source.hasFlag(512)) {
			bonus.addFlags(512);
		}
		Game.addScore(score);
		// Only a negative score with triggerEvent set raises the pending event.
		if (triggerEvent && score < 0) {
			Game.pendingEvent = -1;
			Game.triggerEvent();
		}
		Game.flashScreen(2, 4, 16);
	}

	/**
	 * The layer range is inclusive. Actors with no main animation or with flag 1024 are skipped.
	 */
	public static void drawActorsInLayers(int firstLayer, int lastLayer, boolean clip) {
		for (int i = 0; i < commandCount; i++) {
			Actor actor = Game.actors[commandBuffer[i]];
			if (actor.layer >= firstLayer && actor.layer <= lastLayer && actor.animator != null && !actor.hasFlag(1024)) {
				TileMap sprite = actor.animator.sequence;
				int animation = actor.getAnimation();
				int dx = sprite.getModuleX(animation, 0);
				int dy = sprite.getModuleY(animation, 0);
				// The module 0 offset is mirrored once by the actor's own flip bits 1 and 2, and
				// again by the frame's flip bits. The drawn flip is the low two bits of both
				// combined.
				if (actor.hasFlag(1)) {
					dx = -dx;
				}
				if (actor.hasFlag(2)) {
					dy = -dy;
				}
				sprite.setPalette(actor.palette);
				int frameFlags = actor.getSprite().getFrameFlags(animation, 0);
				int x = hasBit(frameFlags, 1) ? -dx : dx;
				int y = hasBit(frameFlags, 2) ? -dy : dy;
				int flags = (actor.flipFlags | frameFlags) & 3;
				// Fixed-point positions are shifted right by 8 bits to give pixels.
				Sprite.drawFrame(actor.animator.sequence, actor.animator.getFrameId(), x + (actor.posX >> 8),
						y + (actor.posY >> 8), flags, clip);
			}
		}
	}

	/**
	 * Nothing is drawn when time is zero or negative. The text moves to y 95 instead of 267 while
	 * the player is near the bottom.
	 */
	public static void drawTimer(CanvasPainter painter, int time) {
		if (time > 0) {
			Game.fonts[4].setPalette(0);
			String text = formatTime(time, false);
			MathUtil.setColor(2130706432);
			MathUtil.fillRect(painter, 133, 269, 115, 15);
			Game.fonts[4].setPalette(4);
			if (Game.player != null && Game.player.isNearBottom()) {
				Game.fonts[4].drawString(painter, text, 137, 95, 20);
			} else {
				Game.fonts[4].drawString(painter, text, 137, 267, 20);
			}
		}
	}

	private void drawBeam(CanvasPainter painter, int x, int y, int type) {
		int frame = 3;
		if (effectAnim != null) {
			TileMap sprite = effectAnim.sequence;
			// Types 3, 4 and 5 draw nothing. Type 28 draws a line of width 2 or 3, chosen at
			// random, along angle params[16] for params[20] pixels.
			if (type != 3 && type != 4 && type != 5) {
				if (type == 28) {
					updateBeam();
					int length = params[20];
					int endX = MathUtil.fixedToInt(MathUtil.cos(params[16]) * length) + screenX;
					int endY = screenY + MathUtil.fixedToInt(length * MathUtil.sin(params[16]));
					Game.drawThickLine(painter, Game.randomRange(2, 3), screenX, screenY, endX, endY, 16777215);
				} else {
					int stepX = MathUtil.cos(params[16]) * -3;
					int stepY = MathUtil.sin(params[16]) * -3;
					// For type 0 the frame follows the player's spriteShiftY: 4 gives 0, 5 gives
					// 1, 7 keeps 3, and anything else gives 2. Type 7 uses params[30].
					if (type == 0) {
						if (Game.player.spriteShiftY == 4) {
							frame = 0;
						} else if (Game.player.spriteShiftY == 5) {
							frame = 1;
						} else if (Game.player.spriteShiftY == 6) {
							frame = 2;
						} else if (Game.player.spriteShiftY != 7) {
							frame = 2;
						}
					} else if (type == 7) {
						frame = params[30];
					} else {
						frame = 2;
					}
					// While the angle lies strictly between 160 and 224, the trail shortens by 2
					// on every call, down to a floor of 2.
					if (params[16] > 160 && params[16] < 224) {
						params[20] -= 2;
					}
					if (params[20] < 2) {
						params[20] = 2;
					}
					// the trail fades out along its length
					for (int i = 0; i < params[20]; i++) {
						// Alpha falls linearly from 128; for example, a length of 4 gives 128, 96,
						// 64 and 32.
						sprite.setAlpha(0, (params[20] - i) * 128 / params[20]);
						x += stepX;
						y += stepY;
						sprite.paintFrame(painter, frame, 0, Actor.toScreenX(x), Actor.toScreenY(y), 0);
					}
					// Alpha is restored to full so later paints of this shared sprite are not
					// faded.
					sprite.setAlpha(0, 255);
				}
			}
		}
	}

	/**
	 * A null sprite does nothing. Each flag bit changes only when its GameSettings switch is on,
	 * but the cache mode is set whenever the sprite is non-null.
	 */
	private static void applySpriteFlags(TileMap sprite, boolean enable, int mode) {
		if (sprite != null) {
			if (GameSettings.spriteCacheEnabled) {
				if (enable) {
					sprite.flags |= 2;
				} else {
					sprite.flags &= ~2;
				}
			}
			if (GameSettings.spriteRleEnabled) {
				if (enable) {
					sprite.flags |= 0x20;
				} else {
					sprite.flags &= ~0x20;
				}
			}
			TileMap.setCacheMode(mode);
		}
	}

	private static void getFrameRect(TileMap sprite, int[] rect, int frame, int module, int x, int y, int flags) {
		// x and y arrive in 24.8 fixed point and are turned into pixels here.
		int px = x >> 8;
		int py = y >> 8;
		if (GameSettings.precomputedRects) {
			int moduleFlags = sprite.frameModuleFlags[sprite.frameModuleStart[frame] + module] & 0xf;
			if (GameSettings.transformTable) {
				if ((flags & 1) != 0) {
					moduleFlags = TileMap.flipXTable[moduleFlags & 7] | moduleFlags & ~7;
				}
				if ((flags & 2) != 0) {
					moduleFlags = TileMap.flipYTable[moduleFlags & 7] | moduleFlags & ~7;
				}
				if ((flags & 4) != 0) {
					moduleFlags = TileMap.rotateTable[moduleFlags & 7] | moduleFlags & ~7;
				}
			} else {
				// Without transform tables, the flip bits are simply XORed into the module flags.
				moduleFlags ^= flags;
			}
			int moduleId = sprite.getModuleId(frame, module);
			int moduleX = sprite.getModuleX(frame, module);
			int moduleY = sprite.getModuleY(frame, module);
			if ((flags & 1) != 0) {
				moduleX = -moduleX;
			}
			if ((flags & 2) != 0) {
				moduleY = -moduleY;
			}
			int dx;
			int dy;
			// Flag 4 rotates the offset, mapping (x, y) to (-y, x).
			if ((flags & 4) != 0) {
				dx = -moduleY;
				dy = moduleX;
			} else {
				dx = moduleX;
				dy = moduleY;
			}
			sprite.getModuleRect(rect, moduleId, px + dx, py + dy, moduleFlags, false);
		} else {
			// measure the frame by painting it without a target
			TileMap.boundMinX = Integer.MAX_VALUE;
			TileMap.boundMinY = Integer.MAX_VALUE;
			TileMap.boundMaxX = Integer.MIN_VALUE;
			TileMap.boundMaxY = Integer.MIN_VALUE;
			// The bounds start at extreme values so the first painted module sets them.
			// measureMode is raised only around this one paint call.
			TileMap.measureMode = 1;
			sprite.paintFrame(null, frame, module, px, py, flags);
			TileMap.measureMode = 0;
			rect[0] = TileMap.boundMinX;
			rect[1] = TileMap.boundMinY;
			rect[2] = TileMap.boundMaxX;
			rect[3] = TileMap.boundMaxY;
		}
		// The rectangle is in pixels up to here; shifting it returns to fixed point, so 12 becomes
		// 3072.
		rect[0] <<= 8;
		rect[1] <<= 8;
		rect[2] <<= 8;
		rect[3] <<= 8;
	}

	/**
	 * The value is stored only in story, survival or challenge mode: in params[32] for kinds 1 and
	 * 41, and in params[17] for kind 22. Other kinds and null are ignored.
	 */
	private static void setAlertValue(Actor actor, int value) {
		if ((Game.isStoryMode() || Game.isSurvivalMode() || Game.isChallengeMode()) && actor != null) {
			switch (actor.kind) {
				case 1:
					actor.params[32] = value;
					break;
				case 22:
					actor.params[17] = value;
					break;
				case 41:
					actor.params[32] = value;
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Dispatch depends on the target's kind, and dx and dy are used only for kind 39.
	 */
	private void applyHit(Actor other, int damage, int hitType, int dx, int dy, int extra, int direction, boolean strong) {
		switch (other.kind) {
			case 0:
				// Kind 0 always routes to Game.player rather than to the actor passed in.
				Game.player.takeHit(this, damage, hitType);
				break;
			case 1:
				other.receiveHit(damage, hitType, direction, strong);
				// For kind 1, only hit types 2 and 3 set the attacker, and only when the target is
				// not immune, dead, dying, rescued, escaping, or in states 40 to 42.
				if (hitType != 2 && hitType != 3 || isImmune(other) || other.isDead() || other.isDying() || other.isRescued()
						|| other.isEscaping() || other.state == 41 || other.state == 42 || other.state == 40) {
					break;
				}
				other.setAttacker(this);
				break;
			case 11:
				if (hitType != 1 && hitType != 2) {
					break;
				}
				neutralEntityTimer = 48;
				break;
			case 12:
				other.receiveObjectHit(damage, extra);
				break;
			case 14:
				other.receiveEventHit(damage, hitType, extra);
				break;
			case 19:
				// For kind 19 with params[0] equal to 14 and positive damage, animation 2 or 12
				// closes it and animations 4 to 8 open it.
				if (damage > 0 && other.params[0] == 14) {
					if (other.getAnimation() != 2 && other.getAnimation() != 12) {
						int animation = other.getAnimation();
						if (other.params[0] == 14 && (animation == 4 || animation == 7 || animation == 8 || animation == 5
								|| animation == 6)) {
							other.setOpen(true);
						}
						break;
					}
					other.setOpen(false);
				}
				break;
			case 22:
				other.receiveBossHit(damage, hitType, strong);
				break;
			case 39:
				other.applyImpact(dx, dy, damage, hitType, extra);
				break;
			case 41:
				other.receiveRobotHit(damage, hitType, strong);
				break;
			default:
				break;
		}
	}

	/**
	 * Passes -1 as the direction.
	 */
	private void applyHit(Actor other, int damage, int hitType, int dx, int dy, int extra, boolean strong) {
		applyHit(other, damage, hitType, dx, dy, extra, -1, strong);
	}

	/**
	 * Sets bit 1 of the player's flags and leaves the other bits unchanged.
	 */
	private static void setLoopFlag(Sprite anim) {
		anim.extraFlags |= 1;
	}

	/**
	 * The actor's palette is copied and the flags are overwritten rather than merged.
	 * restartAnimAt below leaves the palette unchanged.
	 */
	private void restartAnim(Sprite anim, int flags) {
		if (anim != null) {
			anim.palette = palette;
			anim.extraFlags = flags;
			anim.setPosition(screenX, screenY);
			anim.reset();
		}
	}

	private static void restartAnimAt(Sprite anim, int x, int y, int flags) {
		if (anim != null) {
			anim.extraFlags = flags;
			anim.setPosition(x, y);
			anim.reset();
		}
	}

	private void getCollisionRect(Sprite anim, int frame, int module, int boxIndex, int[] rect, int flags) {
		int moduleId = anim.sequence.getModuleId(frame, module);
		TileMap sprite = anim.sequence;
		// The box count is the gap between successive collisionOffsets entries for the module;
		// when boxIndex is out of range the rect is left untouched.
		int boxCount = GameSettings.hasCollisionData && sprite.collisionOffsets != null
				? sprite.collisionOffsets[moduleId + 1] - sprite.collisionOffsets[moduleId] : 0;
		if (boxCount > boxIndex) {
			anim.sequence.getCollisionRect(frame, module, boxIndex, rect, flags & 7);
			rect[0] += spriteShiftX >> 8;
			rect[1] += spriteShiftY >> 8;
			// params[33] is the player's scale in percent
			if (kind == 0 && params[33] > 0 && params[33] != 100) {
				rect[0] = rect[0] * params[33] / 100 + (posX >> 8);
				rect[1] = rect[1] * params[33] / 100 + (posY >> 8);
				if (boxIndex != 2) {
					rect[2] = rect[2] * params[33] / 100 + rect[0];
					rect[3] = rect[3] * params[33] / 100 + rect[1];
				}
			} else {
				rect[0] += posX >> 8;
				rect[1] += posY >> 8;
				// The extents become far edges, and the whole rect is then converted to fixed
				// point.
				rect[2] += rect[0];
				rect[3] += rect[1];
			}
			rect[0] <<= 8;
			rect[1] <<= 8;
			rect[2] <<= 8;
			rect[3] <<= 8;
		}
	}

	/**
	 * Both hit boxes are refreshed. The result is false when the other actor is null or either box
	 * is empty.
	 */
	private boolean touches(Actor other) {
		boolean result = false;
		if (other != null) {
			updateBox(1);
			other.updateBox(1);
			int[] box = this.hitBox;
			int[] otherBox = other.hitBox;
			if (!Game.isEmptyRect(box) && !Game.isEmptyRect(otherBox) && Game.rectsOverlap(box, otherBox)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * True when both actors carry flag 1024, both carry flag 512, or both are allies.
	 */
	public static boolean sameGroup(Actor first, Actor second) {
		return first.hasFlag(1024) && second.hasFlag(1024) || first.hasFlag(512) && second.hasFlag(512)
				|| first.isAlly() && second.isAlly();
	}

	/**
	 * Reads the box as it was last computed, since no updateBox call is made here. Index 3 and any
	 * unknown index use bounds.
	 */
	private int getBoxCenterX(int which) {
		int center;
		switch (which) {
			case 0:
				center = centerX(bodyBox);
				break;
			case 1:
				center = centerX(hitBox);
				break;
			case 2:
				center = centerX(attackBox);
				break;
			case 3:
				center = centerX(bounds);
				break;
			default:
				center = centerX(bounds);
				break;
		}
		return center;
	}

	private int getBoxCenterY(int which) {
		int center;
		switch (which) {
			case 0:
				center = centerY(bodyBox);
				break;
			case 1:
				center = centerY(hitBox);
				break;
			case 2:
				center = centerY(attackBox);
				break;
			case 3:
				center = centerY(bounds);
				break;
			default:
				center = centerY(bounds);
				break;
		}
		return center;
	}

	/**
	 * Each box is refreshed before the test, and an empty body or hit box counts as out of view.
	 * Index 2 and unknown indices are never in view.
	 */
	private boolean isBoxInView(int which) {
		boolean inView = false;
		switch (which) {
			case 0:
				updateBox(0);
				if (!Game.isEmptyRect(bodyBox)) {
					inView = Game.rectsOverlap(bodyBox, Game.viewRect);
				}
				break;
			case 1:
				updateBox(1);
				if (!Game.isEmptyRect(hitBox)) {
					inView = Game.rectsOverlap(hitBox, Game.viewRect);
				}
				break;
			case 3:
				updateBox(3);
				inView = Game.rectsOverlap(bounds, Game.viewRect);
				break;
			default:
				break;
		}
		return inView;
	}

	static boolean isSpecialKind(int kind) {
		return kind == 2 || kind == 13 || kind == 23;
	}

	/**
	 * Types 0 and 3 share effectAnim, and types 1 and 4 share auraAnim, so one type's sprite
	 * replaces the other's. Type 3 plays its sound on every call, even when the running animation
	 * is kept.
	 */
	private void createEffect(int type) {
		TileMap sprite = Game.spriteResources[3];
		if (type == 0) {
			int animation = Game.randomRange(0, 3);
			effectAnim = prepareAnim(sprite, effectAnim, animation, 1);
		} else if (type == 1) {
			auraAnim = prepareAnim(Game.spriteResources[22], auraAnim, 0, 1);
		} else if (type == 2) {
			hitAnim = prepareAnim(sprite, hitAnim, 9, 1);
		} else if (type == 3) {
			Game.playSound(42);
			TileMap beamSprite = Game.spriteResources[53];
			int animation = Game.randomRange(15, 20);
			effectAnim = prepareAnim(beamSprite, effectAnim, animation, 1);
		} else if (type == 4) {
			auraAnim = prepareAnim(Game.spriteResources[30], auraAnim, 0, 1);
		}
	}

	/**
	 * Searches linearly, and the first match wins when ids repeat. A negative id or no match gives
	 * null.
	 */
	public static Position findPosition(int id) {
		if (id >= 0) {
			for (int i = 0; i < actorCount; i++) {
				if (actorList2[i] != null && actorList2[i].id == id) {
					return actorList2[i];
				}
			}
			return null;
		}
		return null;
	}

	// ---- Members first kept in a separate piece:
	/*
	 * Actor holds one game object's state: a fixed-point position where 256 units make one screen
	 * pixel, a state and prevState pair, a params slot array, an animator, collision rectangles and a
	 * draw layer. It also holds pools that all actors share: the command buffer, actorList2,
	 * pathBuffer, effectCount and attackTimer. Entry animations, sounds and position nudges run
	 * through applyStateChange, setStateEffect and changeState, and each of these stores the old state
	 * in prevState. applyDamageFull takes hit points from params[2], picks a hurt or death action, and
	 * can spawn a hit-effect actor and a drop actor through Game.spawnActor. The static tables turn
	 * kinds into cooldowns and attack values, and turn 0–255 angles into eight directions and back.
	 */
    /**
     * Adds to the score when the current level keeps one.
     *
     * @param sc points to add
     */
    public static void addScore(int sc) {
        // Adds nothing outside a scored level or mode. Inside one, attackTimer and the level score
        // grow by the same sc, so they stay in step.
        if (Game.isScoredLevel() || Game.isScoredMode()) {
            attackTimer += sc;
            Game.addLevelScore(sc);
        }
    }

    /**
     * Bounds actorList2. indexOfActor scans only the first actorCount entries.
     */
    public static final int MAX_ACTORS = 1000;
    static final int COMMAND_BUFFER_SIZE = 500;
    // number of drops spawned so far
    static int effectCount;
    /**
     * Shared timer written by activate. Kind 100 sets it only when it is not already positive;
     * kind 104 overwrites it.
     */
	public static int attackTimer;
    /**
     * Values below 10000 get health rolled in state 0; values of 10000 or more feed
     * focusActor.summonFrom on despawn.
     */
	int spawnId;
    ScriptRunner effect3;
    /**
	 * Main animation; its isFinished drives sequence changes and removal, and its extraFlags are
	 * passed on when the blast effect is positioned. Built at the end of init for kinds below 100,
	 * or directly inside the switch for kinds 109 and 114.
	 */
	Sprite animator;
    /**
     * alertNeighbors refreshes its own box with updateRect(0) and each target's attackRect with
     * updateRect(1) before it tests them for overlap.
     */
    int[] collisionBox;
    /**
	 * Beam hit rectangle, rebuilt every updateHitPath pass after Game.resetRect and compared
	 * against the player's and enemies' attackRect.
	 */
	int[] attackRect;
    int animMode;
    /**
     * Shared output of computePath; every call replaces it, so a caller must copy it before any
     * other actor calls computePath.
     */
	// entries of four ints: two values, then the id they belong to
    static int[] pathBuffer;

    /**
     * Checks if actor kind is 3, 17 or 14
     */
    private static boolean isFlyer(int kind) {
        return kind == 3
                || kind == 17
                || kind == 14;
    }

    /**
     * Checks if actor kind is 4 or 18
     */
    static boolean isCrawler(int kind) {
        return kind == 4
                || kind == 18;
    }

    /**
     * Checks if actor kind is 5 or 19
     */
    static boolean isShooter(int kind) {
        return kind == 5
                || kind == 19;
    }

    /**
     * Checks if actor kind is 6 or 20
     */
    static boolean isSwarmer(int kind) {
        return kind == 6
                || kind == 20;
    }

    /**
     * Checks if actor kind is 7 or 21
     */
    static boolean isBomber(int kind) {
        return kind == 7
                || kind == 21;
    }

    /**
     * Plays the entry sequence for newState through applyMove with the current params[4] value,
     * then moves the old state into prevState. States 7, 13, 15, 20 and 26 also refresh the base
     * frame and clear params[1]. States 8, 14, 21 and 27 first set params[18] to 80. Unlisted
     * states change state with no animation.
     */
    private void applyStateChange(int newState) {
        // Read once before the switch, so case 25 still passes the old value to applyMove after it
        // rotates params[4].
        int value = params[4];

        switch (newState) {
            case 1:
                applyMove(0, -1, value);
                break;
            case 2:
                applyMove(5, -1, value);
                break;
            case 3:
                applyMove(15, 1, value);
                break;
            case 4:
                applyMove(0, -1, value);
                break;
            case 5:
                applyMove(45, 1, value);
                break;
            case 6:
                applyMove(10, 1, value);
                break;
            case 7:
            case 15:
                applyMove(50, 1, value);
                refreshBaseFrame();
                params[1] = 0;
                break;
            case 8:
                params[18] = 80;
                applyMove(40, -1, value);
                break;
            case 9:
                applyMove(5, -1, value);
                break;
            case 10:
                // State 10 plays no sequence. It refills params[14] from the player's max health,
                // sets a flag bit, stops movement and switches animMode to 2.
                params[14] = PlayerActor.getMaxHealth();
                addFlags(536870912);
                clearVelocity();
                animMode = 2;
                break;
            case 11:
                applyMove(5, -1, value);
                break;
            case 12:
                applyMove(5, -1, value);
                break;
            case 13:
                applyMove(60, 1, value);
                refreshBaseFrame();
                params[1] = 0;
                break;
            case 14:
                params[18] = 80;
                applyMove(65, -1, value);
                break;
            case 16:
                applyMove(75, -1, value);
                break;
            case 17:
                applyMove(80, -1, value);
                break;
            case 18:
                applyMove(85, 1, value);
                break;
            case 19:
                applyMove(75, -1, value);
                break;
            case 20:
                applyMove(90, 1, value);
                refreshBaseFrame();
                params[1] = 0;
                break;
            case 21:
                params[18] = 80;
                applyMove(95, -1, value);
                break;
            case 22:
                applyMove(80, -1, value);
                break;
            case 23:
                applyMove(80, -1, value);
                break;
            case 24:
                applyMove(80, -1, value);
                break;
            case 25: {
                // turn around: the facing direction is reversed
                int animID = animator.sequenceIndex;
                int target;
                // Example: sequenceIndex 20 and value 6 give animID 12 and target 18. Sequence 20
                // with value 2 also gives target 18.
                if (value >= 5) {
                    animID -= 8;
                    target = animID + value;
                } else {
                    target = animID - value;
                }
                // Rotates by half a turn modulo 8, so 0 becomes 4, 3 becomes 7 and 6 becomes 2.
                params[4] = (value + 4) % 8;

                applyMove(target, -1, value);
                break;
            }
            case 26:
                applyMove(100, 1, value);
                refreshBaseFrame();
                params[1] = 0;
                break;
            case 27:
                params[18] = 80;
                applyMove(105, -1, value);
                break;
            default:
                break;
        }
        prevState = state;
        state = newState;
    }

    /**
     * Records the state change without touching the animation, unlike the other state setters.
     */
    private void setState2(int newState) {
        prevState = state;
        state = newState;
    }

    /**
     * Linear scan of Game.objects. Only kind 20 objects can match, and the first match wins.
     * Returns null when none matches.
     */
    private static Actor findByLinkId(int linkId) {
        for (int i = 0; i < Game.objectCount; i++) {
            Actor e = Game.objects[i];
            if (e != null && e.kind == 20 && e.spawnId == linkId) {
                return e;
            }
        }

        return null;
    }

    /**
     * Same scan as findByLinkId, but it matches params[3] instead of spawnId.
     */
    private static Actor findByAttr3(int attr3) {
        for (int i = 0; i < Game.objectCount; i++) {
            Actor e = Game.objects[i];
            if (e != null && e.kind == 20 && e.params[3] == attr3) {
                return e;
            }
        }

        return null;
    }

    /**
     * moveAnimId is a base sequence. Some cases pick the next sequence id instead, and the choice
     * depends on params[1] and, when not locked, on params[6].
     */
    private void stepMove(int moveAnimId) {
        if (isLocked()) {
            // While locked, only the odd values 1, 3, 5 and 7 change the animation. For example, 5
            // picks moveAnimId + 1 and sets the selected flag, while 1 picks moveAnimId and clears
            // it. Other values leave the current sequence alone.
            switch (params[1]) {
                case 0x01:
                    playAnimation(moveAnimId, 1);
                    setSelected(false);
                    break;

                case 0x03:
                    playAnimation(moveAnimId + 1, 1);
                    setSelected(false);
                    break;

                case 0x05:
                    playAnimation(moveAnimId + 1, 1);
                    setSelected(true);
                    break;

                case 0x07:
                    playAnimation(moveAnimId, 1);
                    setSelected(true);
                    break;

                default:
                    break;
            }
        } else {
            // When unlocked, value 4 always takes the +1 sequence, and values 2 and 6 take it only
            // while params[6] is positive.
            if (params[1] == 4
                    || (params[1] == 6 && params[6] > 0)
                    || (params[1] == 2 && params[6] > 0)) {
                playAnimation(moveAnimId + 1, 1);
            } else {
                playAnimation(moveAnimId, 1);
            }
        }
    }

    /**
     * Plays the sequence or sound for a state and then records the transition. Unlisted values,
     * such as 7, only change state.
     */
    private void setStateEffect(int newStateEffect) {
        switch (newStateEffect) {
            case 1:
                Game.playSound(27);
                stepMove(0);
                if (isLocked() && getOwnerY() == 1) {
                    // Moves the actor down 82 pixels in fixed point, which is 20992 units. This
                    // happens only when it enters state 1 while locked with getOwnerY() equal to
                    // 1.
                    this.posY += 82 << 8;
                }
                break;

            case 2:
                stepMove(2);
                break;

            case 3:
                stepMove(4);
                break;

            case 4:
                // Sets the selected flag only when the actor is to the right of the player's
                // current X.
                if (posX > Game.player.posX) {
                    setSelected(true);
                } else {
                    setSelected(false);
                }

                playAnimation(8, 1);
                break;

            case 5:
                playAnimation(7, -1);
                break;

            case 6:
                playAnimation(7, -1);
                break;

            case 8:
                Game.playSound(27);
                playAnimation(6, 1);
                break;

            case 9:
                playAnimation(19, -1);
                break;

            case 10:
                playAnimation(10, 1);
                break;

            case 11:
                playAnimation(11, 1);
                break;

            case 12:
                playAnimation(19, -1);
                break;

            case 13:
                playAnimation(25, 1);
                break;
            default:
                break;
        }

        prevState = state;
        state = newStateEffect;
    }

    private void moveTowardTarget(int moveAnim) {
        playAnimation(stepCoordinate(moveAnim, 0, params[2]), -1);
    }

    /**
     * Does nothing while the actor's own collision box is off screen.
     */
    private void alertNeighbors(int dmg) {
        updateRect(0);
        if (!Game.isBoxOffscreen(collisionBox)) {
            for (int j = 0; j < Game.targetCount; j++) {
                Actor o2 = Game.targets[j];
                boolean trigger = false;

                // Targets of kind 1, 22 or 41, the set isSpecialKind2 accepts, react only to bit
                // 0x10 of params[4]. Kind 0 reacts only to bit 8. Every other kind is never hit
                // here.
                switch (o2.kind) {
                    case 1:
                    case 22:
                    case 41:
                        trigger = (params[4] & 0x10) != 0;
                        break;

                    case 0:
                        trigger = (params[4] & 8) != 0;
                        break;

                    default:
                        break;
                }

                if (trigger) {
                    o2.updateRect(1);
                    if (Game.rectsOverlap(collisionBox, o2.attackRect)) {
                        // Each overlapping target is hit separately with params[8] and the same
                        // dmg.
                        hitActor(o2, params[8], dmg, 0, 0, -1);
                    }
                }
            }
        }
    }

    /**
     * prevState is updated before the switch, so the switch reads the new state.
     */
    private void changeState(int newState) {
        prevState = state;
        this.state = newState;

        switch (this.state) {
            case 0:
                // State 0 takes its sequence id from params[1], state 1 from params[2] and state 2
                // from params[3].
                playAnimation(params[1], -1);
                break;
            case 1:
                playAnimation(params[2], 1);
                // Sounds play only for sprite sets 6 and 33 and only for the listed getOwnerY
                // values. Set 6 uses sound 29 for six values. Set 33 uses 30 for value 9 and 29
                // for 13 or 18.
                if (getSpriteSet() == Game.spriteResources[6]) {
                    if (getOwnerY() == 19) {
                        Game.playSound(29);
                    } else if (getOwnerY() == 22) {
                        Game.playSound(29);
                    } else if (getOwnerY() == 25) {
                        Game.playSound(29);
                    } else if (getOwnerY() == 36) {
                        Game.playSound(29);
                    } else if (getOwnerY() == 44) {
                        Game.playSound(29);
                    } else if (getOwnerY() == 47) {
                        Game.playSound(29);
                    }
                } else if (getSpriteSet() == Game.spriteResources[33]) {
                    if (getOwnerY() == 9) {
                        Game.playSound(30);
                    }

                    if (getOwnerY() == 13 || getOwnerY() == 18) {
                        Game.playSound(29);
                    }
                }
                break;
            case 2:
                playAnimation(params[3], 1);
                break;
            default:
                break;
        }
    }

    public static boolean isSpecialKind2(int kind) {
        switch (kind) {
            case 1:
            case 22:
            case 41:
                return true;
        }
        return false;
    }

    // snaps the Y position to the 20-pixel grid
    private int snapY(int dir) {
        int cy = 0;

        switch (dir) {
            case 0:
                cy = (14 + 20 * (((posY - 10752) >> 8) / 20 + 1));
                cy <<= 8;
                break;
            case 4:
                // Example for direction 4 with posY at 100 pixels: (25600 + 10752) >> 8 is 142,
                // 142 / 20 is 7, and 7 * 20 - 14 gives 126 pixels.
                cy = (-14 + 20 * (((posY + 10752) >> 8) / 20));
                cy <<= 8;
                break;
            default:
                break;
        }

        return cy;
    }

    // snaps the X position to the 20-pixel grid
    private int snapX(int dir) {
        int cx = 0;

        switch (dir) {
            case 2:
                // Example for direction 2 with posX at 100 pixels: (25600 + 14592) >> 8 is 157,
                // 157 / 20 is 7, and 7 * 20 - 19 gives 121 pixels.
                cx = -19 + 20 * ((posX + 14592 >> 8) / 20);
                cx <<= 8;
                break;
            case 6:
                // Example for direction 6 with posX at 100 pixels: (25600 - 14592) >> 8 is 43, 43
                // / 20 + 1 is 3, and 3 * 20 + 19 gives 79 pixels.
                cx = 19 + 20 * ((posX - 14592 >> 8) / 20 + 1);
                cx <<= 8;
                break;
            default:
                break;
        }

        return cx;
    }

    /**
     * Direction 2 and every value outside 0–9 fall through to 0.
     */
    private static int getAnimSpan(int dir) {
        int i = 0;
        switch (dir) {
            case 0:
                i = 0x4;
                break;

            case 1:
                i = 0x18;
                break;

            case 3:
                i = 0x10;
                break;

            case 4:
                i = 0x20;
                break;

            case 5:
                i = 0x33;
                break;

            case 6:
                i = 0x3B;
                break;

            case 7:
                i = 0x3F;
                break;

            case 8:
                i = 0x47;
                break;

            case 9:
                i = 0x43;
                break;

            default:
                break;
        }

        return i;
    }

    // maps an angle (0-255) to one of eight directions, -1 if out of range
    public static int toDirection8(int value) {
        // The ranges share their end points, and the first test that matches wins. So 208 gives 0,
        // 240 gives 1, 16 gives 2 and 48 gives 3.
        int dir = -1;

        if (value >= 176 && value <= 208) {
            dir = 0;
        } else if (value >= 208 && value <= 240) {
            dir = 1;
        } else if (value >= 240 || (value >= 0 && value <= 16)) {
            dir = 2;
        } else if (value >= 16 && value <= 48) {
            dir = 3;
        } else if (value >= 48 && value <= 80) {
            dir = 4;
        } else if (value >= 80 && value <= 112) {
            dir = 5;
        } else if (value >= 112 && value <= 144) {
            dir = 6;
        } else if (value >= 144 && value <= 176) {
            dir = 7;
        }

        return dir;
    }

    /**
     * Returns the centre angle of each toDirection8 range, so the pair round-trips. For example,
     * direction 5 gives 96, and toDirection8(96) gives 5 again. Direction 2 and unknown values
     * give 0, which lies inside direction 2's range.
     */
    public static int directionToAngle(int dir8) {
        int value = 0;

        switch (dir8) {
            case 0:
                value = 192;
                break;

            case 1:
                value = 224;
                break;

            case 3:
                value = 32;
                break;

            case 4:
                value = 64;
                break;

            case 5:
                value = 96;
                break;

            case 6:
                value = 128;
                break;

            case 7:
                value = 160;
                break;

            default:
                break;
        }

        return value;
    }

    private static int getCooldown(int kind) {
        // Kinds 2, 4 and 5 keep this default of 15, while kinds not listed get 0.
        int CD = 15;

        switch (kind) {
            case 0:
                CD = 10;
                break;
            case 1:
                CD = 35;
                break;

            case 2:
            case 4:
            case 5:
                break;

            case 3:
                CD = 20;
                break;

            case 6:
                CD = 50;
                break;

            case 7:
                CD = 50;
                break;

            case 8:
                CD = 2;
                break;
            case 9:
                CD = 2;
                break;

            default:
                CD = 0;
                break;
        }

        return CD;
    }

    /**
     * Kinds 7–10 keep the default 100, and unlisted kinds get 0.
     */
    static int getAttackValue(int kind) {
        int value = 100;

        switch (kind) {
            case 0:
            case 1:
                // Kinds 0 and 1 derive their value from the player's weapon level. Example: a
                // tier-adjusted 40 near the player with speedBonus 25 becomes 40 * 125 / 100 = 50,
                // and a boosted level doubles that to 100. The division truncates.
                value = Game.player.getWeaponLevel();
                value = PlayerActor.applyTierBonus(value);
                if (PlayerActor.isNearPlayer()) {
                    value = value * (PlayerActor.speedBonus + 100) / 100;
                }
                if ((Game.currentLevel == 0
                        && (Game.isFirstLevelBoostA()
                        || Game.isFirstLevelBoostB()
                        || Game.isFirstLevelBoostB()))
                        || (Game.currentLevel == 1
                        && (Game.isSecondLevelBoostA()
                        || Game.isSecondLevelBoostB()))) {
                    value = value << 1;
                }
                break;

            case 7:
            case 8:
            case 9:
            case 10:
                break;

            case 13:
                value = 20;
                break;

            case 14:
                if (Game.player.isPowered()) {
                    value = 8;
                } else {
                    value = 5;
                }
                break;

            case 16:
                value = 30;
                break;

            case 20:
                value = 5;
                break;

            case 21:
                value = 0;
                break;

            case 22:
                value = 30;
                break;

            case 23:
                value = 50;
                break;

            case 25:
                value = 9999;
                break;

            case 29:
                value = 40;
                break;

            default:
                value = 0;
                break;
        }
        return value;
    }

    // calculate the delta of pos vs. camera pos
    static int toScreenX(int velX4) {
        // Example: posX 25600 is 100 pixels, so with a scroll of 60 this returns 40.
        return (velX4 >> 8) - Sprite.getScrollX();
    }

    // calculate the delta of pos vs. camera pos
    static int toScreenY(int velY4) {
        return (velY4 >> 8) - Sprite.getScrollY();
    }

    public static int indexOfActor(int spawnId) {
        // A negative id never matches, even if some entry's height is negative.
        if (spawnId < 0) {
            return -1;
        }
        for (int i = 0; i < actorCount; i++) {
            if (actorList2[i] != null && actorList2[i].height == spawnId) {
                return i;
            }
        }
        return -1;
    }

    public static void queueCommand(int id) {
        // commandCount is read for the index first and then incremented.
        commandBuffer[commandCount++] = (short) id;
    }

    // is the animator on the given sequence and done with it?
    private boolean isOnStage(int state) {
        // False while the sequence is still playing, and false for a finished different sequence.
        return animator.sequenceIndex == state && animator.isFinished();
    }

    // sets the animation speed
    private void notifyStage(int frameTime) {
        // A null animator, a zero or negative time, and exactly 100 all leave the speed unchanged.
        if (animator != null) {
            if (frameTime > 0 && frameTime != 100) {
                animator.setSpeed(frameTime);
            }
        }
    }

    // looks up the two values stored for an id in pathBuffer
    private static int[] lookupSpawnPair(int spawnId) {
        // A new two-element array is returned on every call. A missing id, a null buffer and a
        // negative id all give {0, 0}, the same as a stored pair of zeros.
        int[] result = new int[2];

        if (pathBuffer != null && spawnId >= 0) {
            // Steps four ints at a time and compares the third int of each entry. The fourth int
            // is not read here.
            for (int i = 0; i < pathBuffer.length; i += 4) {
                if (spawnId == pathBuffer[i + 2]) {
                    result[0] = pathBuffer[i];
                    result[1] = pathBuffer[i + 1];
                    return result;
                }
            }
        }

        return result;
    }

    private void applyDamage(int speedX, int id, int strength) {
        receiveDamage(speedX, id, strength, true);
    }

    /**
     * Takes damage from params[2] according to strength, then picks a hurt action if hit points
     * remain or a death action if not. It may then spawn a hit effect and a drop, and it always
     * ends by setting a hit variant. Strength -1 is a plain hit, 0 doubles the damage, 1–3 can
     * roll a secondary effect, and 4 or 5 also drain params[3].
     */
    private void applyDamageFull(int speedX, int id, int strength, boolean skipDistance) {
        if (!isTargetable()) {
            return;
        }

        // On level 14, any hit on an actor with a route discards its ScriptRunner.
        if (Game.currentLevel == 14 && hasRoute()) {
            effect3 = null;
        }

        // Id 12 replaces the damage with the player's max mana after starting the idle action. If
        // that value is zero or less, the method returns before any further change.
        if (id == 12) {
            startIdleAction();
            speedX = PlayerActor.getMaxMana();
            if (speedX <= 0) {
                return;
            }
        }

        // Held or done actors turn every non-zero strength into the plain path. Strength 0 keeps
        // its doubling.
        if ((isStatusHeld() || isStatusDone()) && (strength != 0)) {
            strength = -1;
        }

        int type = 0;
        boolean dropLoot = false;
        boolean msgKilledBoss;

        if (strength == -1) {
            if (isStatusHeld()) {
                // The reward is a fifth of the damage with a minimum of 1. For example, speedX 12
                // gives 2 and speedX 3 gives 1.
                int amount = (speedX / 5);
                Game.addReward(amount <= 0 ? 1 : amount);
            }

            params[2] -= speedX;
            msgKilledBoss = false;
        } else {
            if (strength == 4 || strength == 5) {
                params[3] -= speedX;
                params[2] -= speedX;

                // When the second pool reaches zero, type becomes 48 and strength is forced to 4,
                // so the hit effect uses sequence 84.
                if (params[3] <= 0) {
                    type = 48;
                    strength = 4;
                    refreshBaseFrame();
                    Game.onArmorBroken();
                    startAction(28);
                }
            } else if (strength == 0) {
                speedX <<= 1;
                if (isStatusHeld()) {
                    // Uses the already doubled damage. Example: speedX 10 is doubled to 20, 20 * 2
                    // / 5 gives 8, and the reward bonus doubles that to 16.
                    int amount = (speedX << 1) / 5;
                    if (amount <= 0) {
                        amount = 1;
                    }
                    Game.addReward(Game.player.hasRewardBonus() ? amount << 1 : amount);
                } else if (params[2] <= 0) {
                    type = 1;
                    strength = 0;
                    Game.onFinishingBlow();
                }
                params[2] -= speedX;
            } else if (strength == 3 || strength == 1 || strength == 2) {
                params[2] -= speedX;

                // A 25% roll, then split evenly, gives each secondary effect about a 12.5% chance.
                // Strength 3 stays 3 when the first roll fails.
                if (Game.randomInt(0, 100) < 25) {
                    if (Game.randomInt(0, 100) < 50) {
                        type = 2;
                        strength = 1;
                    } else {
                        type = 4;
                        strength = 2;
                    }
                }
            }

            // the effect bit is cleared once it has triggered
            if (type != 0 && isFlagSet(strength, params[16])) {
                params[16] &= ~(type);
                msgKilledBoss = true;
            } else {
                msgKilledBoss = false;
            }

            // A killing hit from id 20 switches to strength 0 half the time, which changes the
            // death action and the effect sequence chosen below.
            if (id == 20 && params[2] <= 0
                    && Game.randomInt(0, 100) < 50) {
                strength = 0;
            }
        }

        // Held actors may use an ability when params[15] is set and a target is found. All other
        // actors reset params[17] to -1.
        if (isStatusHeld()) {
            if (params[15] >= 0) {
                int camera = pickAbilityTarget();
                if (camera != -1) {
                    tryAbility(params[15], camera);
                }
            }
        } else {
            params[17] = -1;
        }

        if (params[2] > 0) {
            params[14] = 32;

            // Ids 17, 1, 22, 23 and 4 cause a hurt reaction on only 5% of hits. Every other id
            // always does.
            boolean DAMAGE = (id == 17
                    || id == 1
                    || id == 22
                    || id == 23
                    || id == 4) ? Game.randomInt(0, 100) < 5 : true;

            boolean canChangeState = (state != 6
                    && state != 49
                    && state != 9
                    && state != 28
                    && state != 10
                    && state != 11
                    && state != 41
                    && state != 42
                    && state != 40
                    && state != 68
                    && !isStatusBusy()
                    && !isStatusDone()
                    && !isStatusHeld()
                    && !hasFlag(536870912));

            if (canChangeState && DAMAGE) {
                if (isHeavyType()) {
                    startAction(28);
                } else if (strength == 0) {
                    startAction(10);
                } else if (id == 19) {
                    startAction(11);
                } else {
                    startAction(9);
                }
                // Sound 16 plays only on frames where MathUtil.frameCounter is a multiple of 16.
                if (hasSlotMatch(3) && (id == 23 || id == 4) && MathUtil.frameCounter % 16 == 0) {
                    Game.playSound(16);
                }
            }

        } else {
            // Runs before the death action is chosen and passes skipDistance through unchanged.
            Game.onActorKilled(this, skipDistance);

            if (isHeavyType()) {
                // For heavy types, id 18, or strength 0 on a 50% roll, takes action 36 and
                // suppresses the hit effect. Otherwise ids 1 and 25 get their own actions and the
                // rest get 31.
                if (id != 18 && (strength != 0 || Game.randomInt(0, 100) >= 50)) {
                    if (id == 1) {
                        startAction(34);
                    } else if (id == 25) {
                        startAction(32);
                    } else {
                        startAction(31);
                    }
                } else {
                    startAction(36);
                    msgKilledBoss = false;
                }

            } else if (!isStatusDone() && !isStatusHeld()) {
                if (id == 1) {
                    if (Game.randomInt(0, 100) < 50) {
                        startAction(13);
                    } else {
                        startAction(14);
                    }
                } else if (id != 2 && id != 3) {
                    if (id == 19) {
                        if (Game.randomInt(0, 100) < 50) {
                            startAction(57);
                        } else {
                            startAction(58);
                        }
                    } else if (id != 4 && (id != 20 || Game.randomInt(0, 100) >= 50)) {
                        if (id == 25) {
                            startAction(66);
                        } else if (state == 5 && Game.randomInt(0, 100) < 50) {
                            startAction(12);
                        } else if (strength == 0 && id != 20 && Game.randomInt(0, 100) < 50) {
                            startAction(16);
                            msgKilledBoss = false;
                        } else {
                            startAction(15);
                        }
                    } else {
                        startAction(62);
                    }
                } else {
                    startAction(55);
                    dropLoot = true;
                }
            } else {
                startAction(53);
                dropLoot = true;
            }

            if (hasSlotMatch(3)) {
                Game.playSound(30);
            }
        }

        // spawn the hit effect matching the hit type
        if (msgKilledBoss && strength != -1) {
            int anim = -1;

            // Strength 0 maps to sequence 81, 1 to 83, 2 to 82, and 4 or 5 to 84.
            switch (strength) {
                case 0:
                    anim = 81;
                    break;
                case 1:
                    anim = 83;
                    break;
                case 2:
                    anim = 82;
                    break;
                case 4:
                case 5:
                    anim = 84;
                    break;
                default:
                    break;
            }

            int dx = posX;
            int dy = posY;

            // The offset comes from the pathBuffer entry whose id equals strength, not this
            // actor's spawnId.
            if (computePath(true) != null) {
                int[] tmr = lookupSpawnPair(strength);
                dx += MathUtil.toFixed(tmr[0]);
                dy += MathUtil.toFixed(tmr[1]);
            }

            Actor dat = Game.spawnActor(dx, dy, 1, anim);
            if (dat != null) {
                dat.setSequenceForced(anim, -1);
                dat.layer = layer + 1;
                dat.addFlags(6 << 10);

                // params[4..9] receive three points: the start dx,dy, a middle point and the
                // jittered end jx,jy. The middle X is the average of dx and jx, since the sum is
                // shifted before halving. The middle Y is 12800 units less than the smaller of dy
                // and jy.
                int jx = posX + Game.randomExcluding(-2, 2, 0) * 5120;
                int jy = Game.randomExcluding(-1, 1, 0) * 5120 + posY;
                int cx = dx + jx >> 1;
                int cy = Math.min(dy, jy) - 12800;

                dat.params[2] = 0;
                dat.params[4] = dx;
                dat.params[5] = dy;
                dat.params[6] = cx;
                dat.params[7] = cy;
                dat.params[8] = jx;
                dat.params[9] = jy;
            }
        }

        // drop an item, at most two at a time
        if (dropLoot && Game.randomInt(0, 100) < 100) {
            // Each chosen t maps to one drop sequence: 0 to 342, 1 to 344, 2 to 343, and 4 or 5 to
            // 345. A -1 result spawns nothing.
            int t = Game.randomExcluding(0, 5, 3);
            if (t != -1 && effectCount < 2) {
                // This method only ever increases effectCount, so at most two drops spawn while
                // the count stays below 2.
                effectCount++;
                int anim = -1;

                switch (t) {
                    case 0:
                        anim = 342;
                        break;
                    case 1:
                        anim = 344;
                        break;
                    case 2:
                        anim = 343;
                        break;
                    case 4:
                    case 5:
                        anim = 345;
                        break;
                    default:
                        break;
                }

                Actor drop = Game.spawnActor(posX, posY, 1, anim);
                if (drop != null) {
                    drop.setSequenceForced(anim, -1);
                    drop.layer = 100;
                    // The drop starts at the actor's position stored in params[4] and params[5],
                    // with speeds drawn from the given random ranges in params[8] and params[9].
                    drop.params[3] = 100;
                    drop.addFlags(2052);
                    drop.params[2] = 0;
                    drop.params[4] = posX;
                    drop.params[5] = posY;
                    drop.params[8] = Game.toSpeedX(Game.randomInt(60, 180));
                    drop.params[9] = Game.toSpeedY(Game.randomInt(80, 240));
                }
            }
        }

        // Runs on every path past the early returns, kills included. Id 1 sets variant 3, id 23
        // sets 2 and every other id sets 0.
        if (id == 1) {
            setHitVariant(3);
        } else if (id == 23) {
            setHitVariant(2);
        } else {
            setHitVariant(0);
        }
    }

	// ---- Members first kept in a separate piece:
	/*
	 * Turns one level record of shorts into an actor. init reads the common header (object id and a
	 * position scaled by 256) and clears state. A switch on the kind then copies kind-specific record
	 * slots into a newly sized params array and picks a sprite index, start frame and play mode. A few
	 * kinds also change shared static state: kind 102 appends to the positions table, kind 100 sets
	 * globalDelay and kind 36 may raise Game.trackedCount. After the switch, kinds 0 to 99 that are
	 * not spriteless get a Sprite, falling back to Game.defaultSpriteByKind, and become active or
	 * inactive from bit 1 of flags.
	 */
    /**
     * Shared by every actor; init sets it to 2000 each time a kind 100 record is parsed.
     */
    static int globalDelay;
    /**
     * Shared table with a fixed capacity of 1000 that only kind 102 records fill; positionCount is
     * the next free slot and must stay below 1000 for another entry to fit.
     */
    public static Position[] positions = new Position[1000];
    public static int positionCount = 0;
    /**
     * Decremented once when a despawn animation finishes, and set to 20 on landing on a cell whose
     * flag is 1.
     */
	int timer;
    int objectId;
    int speedLimit;
    int startX;
    int startY;
    /**
     * Used only by updateHazard, where it holds the current step (0 to 3) of the timed wait,
     * start, loop and end cycle.
     */
	int flags;
    int[] waypoints;
    /**
     * Set from the record by kinds 1, 4, 12, 14, 22, 39, 41 and 42; kind 1 can force it to 15.
     */
    private int energy;
    /**
     * Only kind 16 fills this; its resource and animation come from record slots 4 and 5.
     */
    Sprite extraSprite;
    /**
     * Only kind 0 fills this, from sprite resource 17.
     */
    Sprite overlaySprite;

    // Parses a record into actor state: a switch on the actor kind fills the
    // params array and picks the sprite and start frame, then the sprite is set up.
    private void init(int kind, short[] data) {
        this.timer = 0;
        this.kind = kind;
        this.objectId = data[1];
        // The shift scales the record coordinates by 256; kinds 2 and 19 keep their extra
        // coordinates in the same scale.
        this.posX = data[2] << 8;
        this.posY = data[3] << 8;
        // Runs before the switch. Cases that use |= on flags build on the value left at this
        // point, while cases that assign flags overwrite it.
        clearState();
        // spriteType -1 means the default sprite for the kind is looked up after the switch.
        // playMode -1 is passed to Sprite.play unless a case changes it, and startFrame stays 0
        // unless a case sets it.
        int spriteType = -1;
        int playMode = -1;
        short startFrame = 0;
        switch (this.kind) {
            case 0:
                this.params = new int[45];
                this.params[0] = data[4];
                startFrame = (short) this.params[0];
                this.flags = data[5];
                this.layer = data[6];
                this.params[3] = data[7];
                this.params[4] = this.params[3];
                // params[4] starts as a copy of params[3] but drops to 1 in any of the three
                // restricted modes; params[3] keeps the record value.
                if (Game.isOneLifeMode() || Game.isNoRespawnMode() || Game.isOneHitMode()) {
                    this.params[4] = 1;
                }
                this.params[13] = 720;
                // Both slots start at the same maximum taken from PlayerActor.
                this.params[11] = PlayerActor.getMaxRage();
                this.params[12] = this.params[11];
                this.params[33] = data[8];
                this.params[34] = 0;
                // Fixed for kind 0; kind 2 takes its speedLimit from the record instead.
                this.speedLimit = 12800;
                this.state = 0;
                this.overlaySprite = new Sprite(Game.spriteResources[17], 0, 0);
                this.overlaySprite.play(0, -1);
                playMode = -1;
                spriteType = -1;
                break;
            case 1:
                this.params = new int[39];
                this.params[0] = data[4];
                startFrame = (short) this.params[0];
                this.flags = data[5];
                this.layer = data[6];
                this.params[1] = data[9];
                this.energy = this.params[1];
                // Integer 30 percent of the raw record value: data[7]=50 gives 15 and data[7]=7
                // gives 2. It is computed before the one-hit override, so that mode leaves this
                // slot unchanged.
                this.params[3] = (data[7] * 30) / 100;
                this.params[2] = data[7];
                this.params[4] = this.params[2];
                if (Game.isOneHitMode()) {
                    this.params[2] = 1;
                    this.params[4] = this.params[2];
                }
                this.params[6] = data[11];
                this.params[7] = data[8];
                this.params[8] = data[12];
                this.params[9] = data[14];
                this.params[10] = data[15];
                this.params[11] = 200;
                this.params[12] = 512;
                this.params[13] = data[10];
                this.params[15] = data[13];
                this.params[17] = data[16];
                this.params[18] = data[18];
                this.params[19] = data[19];
                this.params[22] = data[20];
                this.params[23] = data[21];
                this.params[32] = data[22];
                // All ten low bits start set, and the loop below clears some of them.
                this.params[16] = 1023;
                // The forced value of 15 replaces both energy and its copy in params[1].
                if (hasReducedEnergy() || hasLimitedEnergy()) {
                    this.energy = 15;
                    this.params[1] = this.energy;
                }
                // Each set bit of data[17] clears a group of bits in params[16]
                int flagBits = 0;
                int index = 0;
                // Bit 0 of data[17] clears 4, bit 1 clears 2, and bit 2 clears both 32 and 16;
                // higher set bits are scanned but add nothing. Example: data[17]=5 gives flagBits
                // 52, so params[16] becomes 1023 & ~52 = 971. For a non-negative value the loop
                // stops once no set bits remain above index.
                while (data[17] >> index != 0) {
                    if (((data[17] >> index) & 1) != 0) {
                        if (index == 0) {
                            flagBits |= 4;
                        } else if (index == 1) {
                            flagBits |= 2;
                        } else if (index == 2) {
                            flagBits |= 32;
                            flagBits |= 16;
                        }
                    }
                    index++;
                }
                // XOR with -1 is the bitwise complement, so only the bits collected in flagBits
                // are cleared.
                this.params[16] = this.params[16] & (flagBits ^ (-1));
                playMode = -1;
                spriteType = -1;
                break;
            case 2:
                this.params = new int[33];
                // Kind 2 copies raw header slots: data[0] and the unscaled data[2] and data[3].
                // params[3] and params[4] are two more coordinates scaled by 256.
                this.params[0] = data[0];
                this.params[1] = data[2];
                this.params[2] = data[3];
                this.params[3] = data[4] << 8;
                this.params[4] = data[5] << 8;
                this.params[7] = 178;
                this.params[16] = data[8];
                this.params[22] = data[9];
                this.params[21] = -1;
                this.speedLimit = data[6];
                this.layer = data[7];
                // OR keeps the flag bits present after clearState rather than replacing them with
                // a record value.
                this.flags |= 2056;
                this.state = 0;
                playMode = -1;
                spriteType = -1;
                break;
            // Kinds 3, 8, 10, 21, 25, 27 to 30, 32, 34, 35 and 38 read nothing beyond the header.
            // They still get the default sprite for their kind after the switch.
            case 3:
                playMode = -1;
                spriteType = -1;
                break;
            case 4:
                this.params = new int[5];
                this.params[0] = data[4];
                this.params[1] = data[5];
                startFrame = (short) this.params[1];
                this.flags = data[6];
                this.layer = data[7];
                this.params[3] = data[10];
                this.energy = data[11];
                this.params[2] = data[12];
                this.params[4] = data[13];
                // The record's type goes through Game.spriteIndexByType, while the start frame
                // comes from params[1], not params[0].
                spriteType = Game.spriteIndexByType[this.params[0]];
                playMode = -1;
                break;
            case 5:
                this.params = new int[3];
                this.params[0] = data[4];
                startFrame = (short) this.params[0];
                this.params[1] = data[5];
                this.params[2] = data[6];
                this.flags |= 12;
                // Fixed sprite resource 27. Kinds 5 and 7 are the only cases that pass play mode 1
                // instead of -1.
                spriteType = 27;
                playMode = 1;
                break;
            case 6:
                this.params = new int[7];
                startFrame = data[4];
                this.flags = data[5];
                this.layer = data[6];
                this.params[0] = data[7];
                this.params[2] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                // The state setter runs inside the switch, before the sprite is built at the end
                // of init; kinds 11, 12, 13 and 14 follow the same order.
                setEnemyState(0);
                playMode = -1;
                spriteType = -1;
                break;
            case 7:
                this.params = new int[12];
                this.params[1] = data[5];
                startFrame = (short) this.params[1];
                this.params[0] = data[4];
                // Used as a sprite resource index directly, without the spriteIndexByType mapping
                // that kinds 4, 14 and 26 apply.
                spriteType = this.params[0];
                this.params[3] = -1;
                this.layer = 101;
                this.flags = 12;
                playMode = 1;
                break;
            case 8:
                playMode = -1;
                spriteType = -1;
                break;
            case 9:
                this.params = new int[10];
                this.params[0] = data[4];
                startFrame = (short) this.params[0];
                this.params[1] = data[7];
                this.params[2] = data[8];
                this.params[3] = 0;
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                this.params[7] = data[12];
                this.params[8] = data[13];
                this.params[9] = data[14];
                this.flags = data[5];
                this.layer = data[6];
                // A params[7] value of 1 or 5 leaves flags as read from the record; any other
                // value also sets bit 16.
                if (this.params[7] == 1 || this.params[7] == 5) {
                    spriteType = -1;
                    playMode = -1;
                    break;
                } else {
                    this.flags |= 16;
                    playMode = -1;
                    spriteType = -1;
                    break;
                }
            case 10:
                playMode = -1;
                spriteType = -1;
                break;
            case 11:
                this.params = new int[8];
                this.params[0] = data[4];
                startFrame = (short) this.params[0];
                this.flags = data[5];
                this.layer = data[6];
                this.params[1] = data[7];
                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[7] = data[11];
                setInteractiveState(0);
                playMode = -1;
                spriteType = -1;
                break;
            case 12:
                this.params = new int[10];
                startFrame = data[4];
                this.flags = data[5];
                this.layer = data[6];
                this.energy = data[7];
                this.params[0] = data[8];
                // params[1] starts as a copy of params[0].
                this.params[1] = this.params[0];
                this.params[2] = data[9];
                this.params[3] = data[10];
                this.params[5] = data[11];
                this.params[7] = data[12];
                this.params[8] = data[13];
                this.params[9] = data[14];
                setPlankState(0);
                playMode = -1;
                spriteType = -1;
                break;
            case 13:
                this.params = new int[17];
                this.flags = data[4];
                this.layer = data[5];
                this.params[0] = data[6];
                this.params[1] = data[7];
                this.params[2] = data[8];
                // A record value of -1 becomes the largest int instead of staying negative.
                if (this.params[2] == -1) {
                    this.params[2] = Integer.MAX_VALUE;
                }
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[5] = data[11];
                // params[6] starts equal to params[5].
                this.params[6] = this.params[5];
                this.params[7] = data[12];
                this.params[8] = data[13];
                this.params[9] = data[14];
                this.params[10] = data[15];
                this.params[11] = data[16];
                this.params[12] = data[17];
                this.params[13] = data[18];
                this.params[15] = data[19];
                // Bit 4 is added before setCamelState runs, so the setter already sees it.
                addFlags(4);
                setCamelState(0);
                playMode = -1;
                spriteType = -1;
                break;
            case 14:
                this.params = new int[7];
                spriteType = Game.spriteIndexByType[data[4]];
                startFrame = data[5];
                this.flags = data[6];
                this.layer = data[7];
                this.params[1] = data[8];
                // params[0] and params[1] both start at data[8].
                this.params[0] = this.params[1];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[2] = data[11];
                this.energy = data[12];
                setBrickState(0);
                playMode = -1;
                break;
            case 15:
                this.params = new int[3];
                this.params[0] = data[4];
                startFrame = (short) this.params[0];
                this.params[1] = data[7];
                this.flags = data[5];
                this.layer = data[6];
                this.state = 0;
                playMode = -1;
                spriteType = -1;
                break;
            case 16:
                this.flags = data[7];
                this.layer = data[8];
                this.params = new int[10];
                this.params[0] = data[6];
                // Record value 0 gives 10 and 1 gives -10; any other value leaves params[1] at 0
                // from the fresh array.
                if (this.params[0] == 0) {
                    this.params[1] = 10;
                } else if (this.params[0] == 1) {
                    this.params[1] = -10;
                }
                this.params[8] = data[9];
                this.params[9] = 3000;
                // The extra sprite uses screenX and screenY as they stand during init.
                this.extraSprite = new Sprite(Game.spriteResources[data[4]], this.screenX, this.screenY);
                this.extraSprite.play(data[5], -1);
                // The main sprite is fixed at resource 5, frame 36, whatever the record holds.
                startFrame = 36;
                spriteType = 5;
                playMode = -1;
                break;
            case 17:
                this.params = new int[4];
                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[6];
                this.params[3] = data[7];
                playMode = -1;
                spriteType = -1;
                break;
            case 19:
                this.params = new int[12];
                this.params[1] = data[5];
                startFrame = (short) this.params[1];
                this.params[4] = data[8];
                // Values below 7 go through Game.altSpriteIndex. Values of 7 or more are used as a
                // resource index directly, so data[4]=9 selects resource 9.
                if (data[4] < 7) {
                    this.params[0] = Game.altSpriteIndex[data[4]];
                    spriteType = this.params[0];
                } else {
                    this.params[0] = data[4];
                    spriteType = this.params[0];
                }
                // Keeps the spawn position in the same 256 scale as posX and posY.
                this.params[6] = this.posX;
                this.params[7] = this.posY;
                this.flags = data[6];
                this.layer = data[7];
                playMode = -1;
                break;
            case 20:
                this.params = new int[11];
                this.params[0] = data[4];
                startFrame = (short) this.params[0];
                this.flags = data[5];
                this.layer = data[6];
                this.params[2] = data[8];
                this.params[1] = data[7];
                this.params[3] = data[9];
                this.params[9] = 5000;
                this.params[8] = 5000;
                playMode = -1;
                spriteType = -1;
                break;
            case 21:
                playMode = -1;
                spriteType = -1;
                break;
            case 22:
                this.params = new int[22];
                this.params[0] = data[4];
                startFrame = (short) this.params[0];
                this.flags = data[5];
                this.layer = data[6];
                this.params[21] = data[9];
                // energy and params[21] both come from data[9]. params[1] and params[2] both come
                // from data[7], and one-hit mode sets both to 1.
                this.energy = this.params[21];
                this.params[1] = data[7];
                this.params[2] = data[7];
                if (Game.isOneHitMode()) {
                    this.params[1] = 1;
                    this.params[2] = this.params[1];
                }
                this.params[4] = data[8];
                this.params[5] = data[10];
                this.params[6] = data[12];
                this.params[7] = data[14];
                this.params[8] = data[15];
                this.params[9] = data[13];
                this.params[10] = data[11];
                this.params[11] = data[16];
                this.params[16] = data[17];
                this.params[17] = data[18];
                this.params[19] = data[19];
                playMode = -1;
                spriteType = -1;
                break;
            case 23:
                this.params = new int[8];
                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[2] = data[7];
                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                this.params[7] = data[12];
                // flags is assigned from the record first and bit 4 is added afterwards, so that
                // bit is set whatever the record says.
                this.flags = data[4];
                this.flags |= 4;
                // Fixed layer 100 instead of a record value.
                this.layer = 100;
                playMode = -1;
                spriteType = -1;
                break;
            case 24:
                this.params = new int[13];
                this.params[0] = data[4];
                startFrame = (short) this.params[0];
                this.flags = data[5];
                this.layer = data[6];
                this.params[1] = MathUtil.convert(data[7]);
                this.params[2] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[7] = data[11];
                this.params[9] = data[12];
                this.params[10] = data[13];
                playMode = -1;
                spriteType = -1;
                break;
            case 25:
                playMode = -1;
                spriteType = -1;
                break;
            case 26:
                this.params = new int[8];
                spriteType = Game.spriteIndexByType[data[4]];
                this.params[0] = data[5];
                startFrame = (short) this.params[0];
                this.params[1] = data[6];
                // Slot 7 is the layer and slot 8 the flags here, the reverse of the slot order in
                // kinds 113 and 114.
                this.layer = data[7];
                this.flags = data[8];
                this.params[2] = data[9];
                this.params[3] = data[10];
                this.params[4] = data[11];
                this.params[5] = data[12];
                this.params[6] = data[13];
                this.params[7] = data[14];
                playMode = -1;
                break;
            case 27:
                playMode = -1;
                spriteType = -1;
                break;
            case 28:
                playMode = -1;
                spriteType = -1;
                break;
            case 29:
                playMode = -1;
                spriteType = -1;
                break;
            case 30:
                playMode = -1;
                spriteType = -1;
                break;
            case 31:
                this.params = new int[2];
                this.params[1] = data[5];
                startFrame = (short) this.params[1];
                this.params[0] = data[4];
                this.layer = data[7];
                this.flags = data[6];
                spriteType = Game.spriteIndexByType[this.params[0]];
                playMode = -1;
                break;
            case 32:
                playMode = -1;
                spriteType = -1;
                break;
            case 33:
                this.params = new int[5];
                this.flags = data[4];
                this.layer = data[5];
                this.params[0] = data[6];
                this.params[1] = data[7];
                // Packs the low byte of each of data[8], data[9] and data[10] into one int, high
                // to low. Example: 0x12, 0x34 and 0x56 give 0x123456. A non-negative params[1]
                // then fills the top byte, so params[1]=2 gives 0x02123456.
                this.params[2] = ((data[8] & 255) << 16) | ((data[9] & 255) << 8) | (data[10] & 255);
                if (this.params[1] >= 0) {
                    this.params[2] |= (this.params[1] & 255) << 24;
                }
                this.params[3] = data[11];
                this.params[4] = data[12];
                playMode = -1;
                spriteType = -1;
                break;
            case 34:
                playMode = -1;
                spriteType = -1;
                break;
            case 35:
                playMode = -1;
                spriteType = -1;
                break;
            case 36:
                this.params = new int[12];
                this.params[0] = Game.spriteIndexByType[data[4]];
                spriteType = this.params[0];
                this.params[1] = data[5];
                startFrame = (short) this.params[1];
                this.params[2] = data[6];
                this.flags = data[7];
                this.layer = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];
                this.params[8] = data[14];
                this.params[9] = data[15];
                this.params[11] = data[16];
                // Each init of a kind 36 actor whose params[9] is 1 adds one to the shared
                // Game.trackedCount.
                if (this.params[9] == 1) {
                    Game.trackedCount++;
                    playMode = -1;
                    break;
                } else {
                    playMode = -1;
                    break;
                }
            case 37:
                this.params = new int[4];
                startFrame = data[4];
                this.flags = data[5];
                // Added after flags is assigned, so bits 2052 survive whatever data[5] holds.
                addFlags(2052);
                this.layer = data[6];
                Game.registerWaypoints(this.waypoints);
                playMode = -1;
                spriteType = -1;
                break;
            case 38:
                playMode = -1;
                spriteType = -1;
                break;
            case 39:
                this.params = new int[19];
                this.params[0] = Game.spriteIndexByType[data[4]];
                spriteType = this.params[0];
                this.flags = data[8];
                this.layer = data[9];
                this.params[1] = data[5];
                startFrame = (short) this.params[1];
                this.params[2] = data[6];
                this.params[3] = data[7];
                this.params[5] = data[10];
                this.params[6] = this.params[5];
                // params[5] and params[6] start equal, and one-hit mode sets both to 1.
                if (Game.isOneHitMode()) {
                    this.params[5] = 1;
                    this.params[6] = this.params[5];
                }
                this.params[4] = data[11];
                this.params[7] = data[12];
                // energy mirrors params[7].
                this.energy = this.params[7];
                this.params[8] = data[13];
                this.params[12] = data[14];
                this.params[13] = data[15];
                this.params[14] = data[16];
                this.params[16] = data[17];
                // Each pair, 15/16 and 17/18, starts with equal values.
                this.params[15] = this.params[16];
                this.params[18] = data[18];
                this.params[17] = this.params[18];
                playMode = -1;
                break;
            case 40:
                this.params = new int[11];
                this.params[10] = data[16];
                // The record value is replaced by its entry in Game.itemSpriteIndex, which becomes
                // the sprite resource.
                this.params[10] = Game.itemSpriteIndex[this.params[10]];
                spriteType = this.params[10];
                this.params[0] = data[4];
                startFrame = (short) this.params[0];
                this.flags = data[5];
                this.layer = data[6];
                this.params[1] = data[7];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];
                this.params[8] = data[14];
                this.params[9] = data[15];
                // applyVariant runs only when flag bit 32 is set and the variant is not 3. It runs
                // before the sprite is built.
                if (hasFlag(32) && this.params[0] != 3) {
                    applyVariant(this.params[0]);
                    playMode = -1;
                    break;
                } else {
                    playMode = -1;
                    break;
                }
            case 41:
                this.params = new int[35];
                this.params[0] = data[4];
                startFrame = (short) this.params[0];
                this.flags = data[5];
                this.layer = data[6];
                this.energy = data[9];
                // Only in level 5 on hard difficulty is the value doubled: data[7]=40 gives 80.
                // params[2] then copies the result.
                if (Game.currentLevel != 5) {
                    this.params[1] = data[7];
                } else if (Game.isHardDifficulty()) {
                    this.params[1] = data[7] << 1;
                } else {
                    this.params[1] = data[7];
                }
                this.params[2] = this.params[1];
                this.params[4] = data[11];
                this.params[5] = data[8];
                this.params[7] = data[12];
                this.params[6] = data[9];
                this.params[8] = 0;
                this.params[9] = 0;
                this.params[10] = data[10];
                this.params[11] = data[13];
                // The rest of this block is filled with fixed starting values, not record data.
                this.params[12] = 16;
                this.params[14] = 96;
                this.params[15] = 192;
                this.params[16] = 0;
                this.params[17] = 0;
                this.params[18] = 0;
                this.params[19] = 80;
                this.params[20] = 0;
                this.params[29] = 0;
                this.params[30] = 1;
                this.params[31] = 70;
                this.params[32] = data[14];
                this.params[33] = data[15];
                playMode = -1;
                spriteType = -1;
                break;
            case 42:
                this.params = new int[9];
                this.params[0] = data[4];
                // The record type is mapped through Game.spriteIndexByType and used as the sprite
                // resource.
                this.params[0] = Game.spriteIndexByType[this.params[0]];
                spriteType = this.params[0];
                this.params[1] = data[5];
                startFrame = (short) this.params[1];
                this.params[2] = data[6];
                this.params[3] = data[7];
                this.params[4] = data[8];
                this.params[5] = data[9];
                this.params[6] = data[12];
                this.flags = data[10];
                this.layer = data[11];
                this.energy = data[13];
                playMode = -1;
                break;
            case 43:
                this.params = new int[6];
                this.params[0] = data[4];
                this.params[1] = data[7];
                this.params[2] = data[8];
                this.params[3] = data[9];
                // On easy difficulty params[3] is divided by 3 with integer division, so 10
                // becomes 3, while params[4] keeps the raw 10.
                if (Game.isEasyDifficulty()) {
                    this.params[3] = this.params[3] / 3;
                }
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.flags = data[5];
                this.layer = data[6];
                playMode = -1;
                spriteType = -1;
                break;
            case 100:
                this.flags = data[6];
                this.params = new int[9];
                this.params[0] = data[7];
                this.params[1] = data[4];
                this.params[2] = data[5];
                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.params[6] = data[11];
                this.params[7] = data[12];
                this.params[8] = data[13];
                // This value is static, so it is shared by every actor, not just this one.
                globalDelay = 2000;
                playMode = -1;
                spriteType = -1;
                break;
            case 101:
                this.params = new int[2];
                this.params[0] = data[4];
                this.params[1] = data[6];
                this.flags = data[5];
                // Bit 4 is added on top of the record flags.
                addFlags(4);
                playMode = -1;
                spriteType = -1;
                break;
            case 102:
                // Kind 102 allocates no params. It builds a Position from the scaled header
                // position and record slots 4 to 11, with objectId going into height.
                Position p = new Position(this.posX, this.posY);
                p.height = this.objectId;
                p.width = data[4];
                p.cellX = data[5];
                p.flags = data[6];
                p.limit = data[7];
                p.offsetY = data[8];
                p.startX = data[9];
                p.startY = data[10];
                p.offsetX = data[11];
                // Stores the entry in the shared table and advances positionCount. The kind is 100
                // or more, so no sprite is built for this actor.
                positions[positionCount++] = p;
                playMode = -1;
                spriteType = -1;
                break;
            case 103:
                this.params = new int[4];
                this.params[0] = data[5];
                this.params[1] = data[6];
                this.params[3] = data[8];
                this.params[2] = data[7];
                this.flags = data[4];
                playMode = -1;
                spriteType = -1;
                break;
            case 104:
                this.params = new int[18];
                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[7];
                this.params[3] = data[8];
                this.params[4] = this.params[3];
                this.params[6] = data[9];
                this.params[7] = data[10];
                this.params[8] = data[11];
                this.params[9] = this.params[8];
                // params[9] starts as a copy of params[8], except that it is zeroed when params[2]
                // is 43.
                if (this.params[2] == 43) {
                    this.params[9] = 0;
                }
                this.params[10] = data[12];
                this.params[11] = data[13];
                this.params[14] = data[14];
                this.params[15] = data[15];
                this.params[16] = data[16];
                this.params[17] = 0;
                this.flags = data[6];
                // Only when params[2] is 27 is layer set, from params[14]; otherwise layer keeps
                // its earlier value.
                if (this.params[2] == 27) {
                    this.layer = this.params[14];
                    playMode = -1;
                    spriteType = -1;
                    break;
                } else {
                    playMode = -1;
                    spriteType = -1;
                    break;
                }
            case 106:
                this.params = new int[1];
                this.params[0] = data[4];
                this.flags = data[5];
                playMode = -1;
                spriteType = -1;
                break;
            case 107:
                this.params = new int[7];
                this.params[0] = data[4];
                this.params[1] = data[6];
                this.params[2] = data[7];
                this.params[3] = data[8];
                this.params[4] = data[9];
                this.params[5] = data[10];
                this.flags = data[5];
                playMode = -1;
                spriteType = -1;
                break;
            case 108:
                playMode = -1;
                spriteType = -1;
                break;
            case 109:
                this.params = new int[9];
                this.params[0] = data[4];
                startFrame = (short) this.params[0];
                this.flags = data[5];
                this.layer = data[6];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];
                this.params[1] = data[7];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[8] = data[14];
                // Kinds of 100 or more skip the sprite block after the switch, so this kind builds
                // its own sprite from resource 12 with the record's start frame. Kind 114 uses the
                // same resource with the fixed frame 116.
                this.animator = new Sprite(Game.spriteResources[12], this.screenX, this.screenY);
                this.animator.play(startFrame, -1);
                playMode = -1;
                spriteType = -1;
                break;
            case 110:
                playMode = -1;
                spriteType = -1;
                break;
            case 111:
                playMode = -1;
                spriteType = -1;
                break;
            case 112:
                playMode = -1;
                spriteType = -1;
                break;
            case 113:
                this.params = new int[5];
                // Flags come from slot 7 and layer from slot 6, the reverse of the order most
                // kinds use.
                this.flags = data[7];
                this.layer = data[6];
                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                playMode = -1;
                spriteType = -1;
                break;
            case 114:
                this.params = new int[10];
                this.flags = data[7];
                this.layer = data[6];
                this.params[0] = data[4];
                this.params[1] = data[5];
                this.params[2] = data[8];
                this.params[3] = data[9];
                this.params[4] = data[10];
                this.params[5] = data[11];
                this.params[6] = data[12];
                this.params[7] = data[13];
                this.params[8] = data[14];
                this.params[9] = data[15];
                this.animator = new Sprite(Game.spriteResources[12], this.screenX, this.screenY);
                this.animator.play(116, -1);
                playMode = -1;
                spriteType = -1;
                break;
            case 200:
                // Kinds 200, 201 and 203 are parsed the same way: layer from slot 4, plus bits 40
                // OR-ed into flags.
                this.layer = data[4];
                this.flags |= 40;
                playMode = -1;
                spriteType = -1;
                break;
            case 201:
                this.layer = data[4];
                this.flags |= 40;
                playMode = -1;
                spriteType = -1;
                break;
            case 203:
                this.layer = data[4];
                this.flags |= 40;
                playMode = -1;
                spriteType = -1;
                break;
            default:
                // An unknown kind becomes -1. That fails the range check below, so the actor gets
                // no sprite, and params is left as it was.
                this.kind = -1;
                playMode = -1;
                spriteType = -1;
                break;
        }
        // Any exception thrown while looking up or building the sprite is caught and dropped, so
        // init returns normally and sprite may stay unset.
        try {
            // Only kinds 0 to 99 that isSpriteless does not exclude get a sprite here.
            if (this.kind >= 0 && this.kind < 100 && !isSpriteless(this.kind)) {
                if (spriteType < 0) {
                    // A case that left spriteType at -1 falls back to the per-kind default; if
                    // that default is also negative, no sprite is built.
                    spriteType = Game.defaultSpriteByKind[this.kind];
                }
                if (spriteType >= 0) {
                    this.animator = new Sprite(Game.spriteResources[spriteType], this.screenX, this.screenY);
                    this.animator.play(startFrame, playMode);
                    // Bit 1 of flags decides the starting active state of the newly built sprite's
                    // actor.
                    if ((this.flags & 1) != 0) {
                        setActive(true);
                    } else {
                        setActive(false);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

	// ---- Members first kept in a separate piece:
	/*
	 * Holds per-actor state for a tile-based game world and the movement, targeting, hit and
	 * visibility rules shared by all actors. Positions are fixed-point values, and tiles are 20 pixels
	 * square. State changes go through setMode, enterState, chooseAction and resetDefaults, which all
	 * copy state into prevState first. Several static fields (srcX, midX, dstX, cameraTop, animStep,
	 * commandBuffer, boundsHistory) are shared scratch state: computeTarget and enterState fill them,
	 * and other per-frame code reads them. Movement tries a direct step, then slides along one axis,
	 * and stores a detour direction in target2 between calls.
	 */
   public static int midY;
   /**
    * Reset to 0 by computeTarget; animSteps is set there from sumFrameCost.
    */
   public static int animStep;
   public static int animSteps;
   /**
   * Decremented once per paintOverlay call while focusActor is set; the message is drawn only
   * while it is still zero or more.
   */
	static int messageTimer;
   static int pathCount;
   public static int cameraTop;
   public static int midX;
   public static int srcX;
   public static int srcY;
   /**
	 * Zeroed together with cursorY by resetCursor.
	 */
	static int cursorX;
   private static int baseFlag;
   /**
     * Scanned from index 0 up to, but not including, lastSlot by countAliveUnits and updateBrain;
     * null slots are skipped.
     */
	static Actor[] actorList;
   /**
    * Exclusive upper bound for the findById scan over actorList.
    */
   static int lastSlot;
   /**
     * stepX and stepY are scratch per-frame motion. moveTowards zeroes them after each use, while
     * the wander state keeps them nonzero between frames.
     */
	int stepX;
   int stepY;
   /**
    * Non-null while moveToward is on a detour. Its offsetY holds the detour direction: 0 and 1
    * move along y (+ and -), and 2 and 3 move along x (+ and -).
    */
   public Position target2;
   Actor target3;
   /**
     * Waypoint being followed while the target is out of sight; it is cleared once line of sight
     * returns or the chain runs out.
     */
	Position currentWaypoint;
   boolean active2 = true;

   /**
    * Forwards to applyActionToObject with 0 as the second argument and true as the final argument.
    */
   private void applyHit(Actor target, int action, int p1, int p2, int p3, int p4) {
      applyActionToObject(target, action, 0, p1, p2, p3, p4, true);
   }

   public static boolean canAttack(Actor first, Actor second) {
      // Either actor having flag 16384 allows the attack even when the two do not share a layer.
      return sharesLayer(first, second) || first.hasFlag(16384) || second.hasFlag(16384);
   }

   private static boolean canUseItem(int index) {
      boolean result = false;
      // Any blocking player condition rejects every index before the switch is reached.
      if (Game.player.isDying() || Game.player.isStunned() || Game.player.isBusy()) {
         return false;
      } else {
         // Only indices 1 and 41 can be used; every other index returns false.
         switch(index) {
            case 1:
            case 41:
               result = true;
         }

         return result;
      }
   }

   /**
    * Returns true only when a new direction differs from params[37] and the one-step destination
    * passes isBlockedAt. Only then are stepX and stepY set; position is never changed here.
    */
   private boolean tryStep(int dir) {
      boolean moved = false;
      // dy starts at -1, so cases 0, 1 and 7 step upward without setting dy themselves.
      int dy = -1;
      boolean open = true;
      // Only one wrap of 8 is applied. For example, -1 becomes 7 and 9 becomes 1, but 16 becomes
      // 8, which falls to the default case (dx 1, dy 1).
      if (dir < 0) {
         dir += 8;
      } else if (dir > 7) {
         dir -= 8;
      }

      if (dir != this.params[37]) {
         int dx;
         switch(dir) {
            case 0:
               dx = 0;
               break;
            case 1:
               dx = 1;
               break;
            case 2:
               dy = 0;
               dx = 1;
               break;
            case 3:
               dy = 1;
               dx = 1;
               break;
            case 4:
               dy = 1;
               dx = 0;
               break;
            case 5:
               dx = -1;
               dy = 1;
               break;
            case 6:
               dx = -1;
               dy = 0;
               break;
            case 7:
               dx = -1;
               break;
            default:
               dy = 1;
               dx = 1;
         }

         int step = this.stepSize();
         // The step is taken when isBlockedAt returns true for the destination, as everywhere else
         // in this class.
         if (this.isBlockedAt(this.posX + dx * step, this.posY + dy * step)) {
            this.stepX = dx * step;
            this.stepY = dy * step;
         } else {
            open = false;
         }

         moved = open;
      }

      return moved;
   }

   private static boolean isNotDefeated(int value) {
      return value != 2;
   }

   private void chooseAction(int newState) {
      switch(newState) {
         case 1:
            // Rolls below 60, 60 to 79, 80 to 89 and the rest select four separate action groups.
            // Each drawn group value has 6 added, except the fixed action 14.
            int roll = Game.randomInt(0, 99);
            if (roll < 60) {
               this.setAction(Game.randomInt(0, 4) + 6, -1);
            } else if (roll < 80) {
               this.setAction(Game.randomInt(5, 7) + 6, -1);
            } else if (roll < 90) {
               this.playAnimation(14, -1);
            } else {
               this.setAction(Game.randomInt(9, 11) + 6, -1);
            }

            // beginAction runs only for state 1, and only when the actor is free and params[7] is
            // -1.
            if (this.isFree() && this.params[7] == -1) {
               this.beginAction();
            }
            break;
         case 2:
            // State 2 picks params[0] or the following action, with 1 as the second argument to
            // setAction, not -1.
            this.setAction(this.params[0] + Game.randomInt(0, 1), 1);
      }

      this.prevState = this.state;
      this.state = newState;
   }

   /**
    * Sets the shared static src, mid, dst and cameraTop values for a move whose end point depends
    * on mode and on the direction held in params[2]. Positions are changed to tile indices and
    * back to tile centres. For example, a pixel x of 130 gives tile 6, and its centre is 6*20+10 =
    * 130.
    */
   private void computeTarget(int mode) {
      animStep = 0;
      animSteps = this.sumFrameCost();
      srcX = this.posX;
      srcY = this.posY;
      int sub = this.params[2];
      int tileX = MathUtil.fixedToInt(this.posX) / 20;
      int tileY = MathUtil.fixedToInt(this.posY) / 20;
      if (mode == 6) {
         if (sub == 0) {
            // Walks upward tile by tile with no limit until a tile of type 12 is found.
            do {
               --tileY;
            } while(Game.getTileType(tileX, tileY) != 12);
         } else if (sub == 2 || sub == 6) {
            // Sideways directions use the shared offsetX and offsetY, which must already be set by
            // the caller.
            tileX += offsetX;
            tileY += offsetY;
         }

         if (sub == 0) {
            midX = this.posX;
         } else if (sub == 2 || sub == 6) {
            midX = MathUtil.toFixed(tileX * 20 + 10);
         }

         midY = MathUtil.toFixed(tileY * 20 + 10);
      } else if (mode == 7) {
         if (sub == 4) {
            // A zero offsetY makes the actor scan downward to the next tile of type 1. Otherwise
            // the offset is applied directly.
            if (offsetY == 0) {
               do {
                  ++tileY;
               } while(Game.getTileType(tileX, tileY) != 1);
            } else {
               tileY += offsetY;
            }
         } else if (sub == 2 || sub == 6) {
            tileX += offsetX;
            tileY += offsetY;
         }

         if (sub == 4) {
            midX = this.posX;
         } else if (sub == 2 || sub == 6) {
            midX = MathUtil.toFixed(tileX * 20 + 10);
         }

         midY = MathUtil.toFixed(tileY * 20 + 10);
      } else if (mode == 8) {
         int tile;
         do {
            if (sub == 0) {
               --tileY;
            } else if (sub == 4) {
               ++tileY;
            } else if (sub == 6) {
               --tileX;
            } else if (sub == 2) {
               ++tileX;
            }

            tile = Game.getTileType(tileX, tileY);
         } while((!this.isFree() || tile != 1 && tile != 13) && (!this.hasFlag(512) || tile != 12 && tile != 13));

         if (sub != 0 && sub != 4) {
            if (sub == 6 || sub == 2) {
               midX = MathUtil.toFixed(tileX * 20 + 10);
               midY = this.posY;
            }
         } else {
            midX = this.posX;
            midY = MathUtil.toFixed(tileY * 20 + 10);
         }
      }

      // dstX is the average of the start x and the end x.
      dstX = (srcX + midX) / 2;
      int bound;
      // cameraTop is 10240 above whichever of the start y and end y is smaller.
      if (srcY < midY) {
         bound = srcY;
      } else {
         bound = midY;
      }

      bound -= 10240;
      cameraTop = bound;
   }

   /**
    * Linear scan with no early exit, so when ids repeat the highest matching slot below lastSlot
    * wins. Returns null when nothing matches.
    */
   public static Actor findById(int id) {
      Actor found = null;

      for(int i = 0; i < lastSlot; ++i) {
         Actor candidate = actorList[i];
         if (candidate != null && candidate.spawnId == id) {
            found = candidate;
         }
      }

      return found;
   }

   private void resetDefaults(int newState) {
      switch(newState) {
         case 1:
            // Only state 1 copies baseFlag into messageTimer; every state records prevState.
            messageTimer = baseFlag;
      }

      this.prevState = this.state;
      this.state = newState;
   }

   private void drawBounds(int mode) {
      // attackRect is built on first use with updateRect(1) before its corners are used as tile
      // bounds.
      if (this.attackRect == null) {
         this.updateRect(1);
      }

      // Mode 3 writes tile type 12 or 1 depending on flag 512, and every other mode writes type 2.
      // These are the same tile types that computeTarget scans for.
      if (mode == 3) {
         if (this.hasFlag(512)) {
            Game.fillTiles(this.attackRect[0], this.attackRect[1], this.attackRect[2], this.attackRect[3], 12);
         } else {
            Game.fillTiles(this.attackRect[0], this.attackRect[1], this.attackRect[2], this.attackRect[3], 1);
         }
      } else {
         Game.fillTiles(this.attackRect[0], this.attackRect[1], this.attackRect[2], this.attackRect[3], 2);
      }

   }

   private void setMode(int newState) {
      this.prevState = this.state;
      this.state = newState;
   }

   private void setDelay(int value) {
      int delay = value;
      // Negative delays are clamped to 0 before being stored in params[1].
      if (value < 0) {
         delay = 0;
      }

      this.params[1] = delay;
   }

   private void enterState(int newState) {
      // prevState is recorded before the switch, so the per-state setup runs with state already
      // equal to newState.
      this.prevState = this.state;
      this.state = newState;
      switch(newState) {
         case 1:
            this.clearVelocity();
            this.playAnimation(0, -1);
            break;
         case 2:
            this.playAnimation(10, -1);
            break;
         case 3:
            this.params[20] = PlayerActor.getMaxHealth();
            this.addFlags(536870912);
            this.animMode = 1;
            this.clearVelocity();
            break;
         case 4:
            this.playAnimation(25, 1);
            break;
         case 5:
            this.fillTrail();
            // Requires currentWaypoint to be non-null.
            this.setTargetPoint(this.currentWaypoint.pixelX, this.currentWaypoint.pixelY);
            this.playAnimation(102, -1);
            break;
         case 6:
            this.params[30] = 1;
            this.playAnimation(102, 1);
            break;
         case 7:
            this.clearVelocity();
            this.playAnimation(147, 1);
            break;
         case 8:
            this.playAnimation(142, 1);
            break;
         case 9:
            this.playAnimation(0, -1);
            break;
         case 10:
            this.playAnimation(97, 1);
            break;
         case 11:
            this.fillTrail();
            this.playAnimation(102, 1);
            break;
         case 12:
            this.playAnimation(107, 1);
            break;
         case 13:
            this.playAnimation(112, -1);
            break;
         case 14:
            this.playAnimation(117, 1);
            break;
         case 15:
            this.clearVelocity();
            this.playAnimation(30, 1);
            break;
         case 16:
            this.setDelay(0);
            this.clearVelocity();
            this.refreshBaseFrame();
            this.playAnimation(152, 1);
            break;
         case 17:
            this.params[13] = 160;
            break;
         case 18:
            this.clearVelocity();
            this.playAnimation(127, 1);
            // Stores an arc in params: start (21, 22), end at the target (25, 26), a peak x midway
            // between them, and a peak y 51200 above the higher point. params[27] is the step
            // counter and params[28] is the total from sumFrameCost. target must be non-null.
            this.params[21] = this.posX;
            this.params[22] = this.posY;
            this.params[25] = this.target.posX;
            this.params[26] = this.target.posY;
            this.params[23] = (this.params[21] + this.params[25]) / 2;
            this.params[24] = (this.params[22] < this.params[26] ? this.params[22] : this.params[26]) - 51200;
            this.params[27] = 0;
            this.params[28] = this.sumFrameCost();
            // The actor is placed on the target right after the arc is recorded. The spawned actor
            // is put one layer below the target when the spawn succeeds.
            this.setPosition(this.target.posX, this.target.posY);
            Actor other = Game.spawnActor(this.target.posX, this.target.posY, 12, 202);
            if (other != null) {
               other.layer = this.target.layer - 1;
            }
            break;
         case 19:
            this.playAnimation(132, 1);
            break;
         case 20:
            Game.startEffect(27);
            Game.startShake(10, 10, 16);
            this.playAnimation(137, 1);
            break;
         case 21:
            this.playAnimation(10, -1);
            break;
         case 22:
            this.playAnimation(45, -1);
      }

   }

   private static boolean checkCondition(int index) {
      boolean result = false;
      switch(index) {
         case 0:
            // Cases 0, 1, 4 and 5 are true when any of the four slots in their group (0 to 3, 4 to
            // 7, 8 to 11, 16 to 19) is not -1.
            if (Game.player.getSlotItem(0) == -1 && Game.player.getSlotItem(1) == -1 && Game.player.getSlotItem(2) == -1 && Game.player.getSlotItem(3) == -1) {
               break;
            }

            result = true;
            break;
         case 1:
            if (Game.player.getSlotItem(4) == -1 && Game.player.getSlotItem(5) == -1 && Game.player.getSlotItem(6) == -1 && Game.player.getSlotItem(7) == -1) {
               break;
            }

            result = true;
            break;
         case 2:
            result = !Game.isPaused() && !Game.isInCutscene();
            break;
         case 3:
            result = Game.player.lockCount == 0;
            break;
         case 4:
            if (Game.player.getSlotItem(8) == -1 && Game.player.getSlotItem(9) == -1 && Game.player.getSlotItem(10) == -1 && Game.player.getSlotItem(11) == -1) {
               break;
            }

            result = true;
            break;
         case 5:
            if (Game.player.getSlotItem(16) == -1 && Game.player.getSlotItem(17) == -1 && Game.player.getSlotItem(18) == -1 && Game.player.getSlotItem(19) == -1) {
               break;
            }

            result = true;
            break;
         case 6:
            result = Game.player.isPrimaryGoalMet();
            break;
         case 7:
            result = Game.player.isSecondaryGoalMet();
            break;
         default:
            // Indices without a case always pass.
            result = true;
      }

      return result;
   }

   static int midpoint(int[] bounds) {
      // Addition binds tighter than the shift, so this is (left + right) >> 1. For example, 10 and
      // 21 give 15, and the result is floored for negative sums.
      return bounds[0] + bounds[2] >> 1;
   }

   /**
    * Redraws overlay tiles over every rectangle recorded in boundsHistory. Only tiles with flag
    * bit 128 are redrawn: layer 2 always, and layer 1 as well when global flag 128 is set.
    */
   private static void drawTiles(CanvasPainter g) {
      if (pathCount > 0) {
         int spriteWidth = Sprite.getWidthInTiles();
         int spriteHeight = Sprite.getHeightInTiles();

         for(int i = 0; i < pathCount; ++i) {
            int[] bounds = boundsHistory[i];
            // Fixed-point values are shifted right by 8 and then divided by the 20-pixel tile
            // size. For example, 25600 becomes 100 pixels, which is tile 5.
            int tx1 = (bounds[0] >> 8) / 20;
            int ty1 = (bounds[1] >> 8) / 20;
            int tx2 = (bounds[2] >> 8) / 20;
            int ty2 = (bounds[3] >> 8) / 20;
            // Each tile index is passed through Game.clampIndex with the last valid column or row
            // before the loops use it.
            int minTileX = Game.clampIndex(tx1, spriteWidth - 1);
            int maxTileX = Game.clampIndex(tx2, spriteWidth - 1);
            int tileY = Game.clampIndex(ty1, spriteHeight - 1);
            int maxTileY = Game.clampIndex(ty2, spriteHeight - 1);

            for(; tileY <= maxTileY; ++tileY) {
               for(int tx = minTileX; tx <= maxTileX; ++tx) {
                  // Screen position is the tile's pixel origin minus the map scroll.
                  int px = tx * 20 - Sprite.getScrollX();
                  int py = tileY * 20 - Sprite.getScrollY();
                  boolean hasOverlay = (Game.getTileFlags(tx, tileY) & 128) != 0;
                  if (hasOverlay) {
                     Sprite.drawTile(g, 2, tx, tileY, px, py);
                     if (Game.hasGlobalFlag(128)) {
                        Sprite.drawTile(g, 1, tx, tileY, px, py);
                     }
                  }
               }
            }
         }

      }
   }

   private boolean moveTo(int targetX, int targetY, int speed) {
      // Uses a fixed arrival range of 7168 in the same units as the distance check in moveToward.
      return this.moveToward(targetX, targetY, speed, 7168);
   }

   /**
    * Returns false only when no direct, sliding or detour step could be made. Arriving within
    * range counts as moved. The final reset of stepX and stepY is skipped on the early returns.
    */
   private boolean moveToward(int targetX, int targetY, int speed, int range) {
      boolean moved = true;
      if (this.posX != targetX || this.posY != targetY) {
         int dx = targetX - this.posX;
         int dy = targetY - this.posY;
         int angle = MathUtil.angleOf(dx, dy);
         // The step vector is the direction's cos and sin scaled by speed, then shifted right by
         // 8.
         this.stepX = MathUtil.cos(angle) * speed >> 8;
         this.stepY = MathUtil.sin(angle) * speed >> 8;
         // When target3 is a kind-104 actor with params[2] equal to 11, its params[7] is added to
         // the vertical step. A running kind-1 actor in action 0, 1 or 7 ignores that push while
         // it points downward.
         if (this.target3 != null && this.target3.kind == 104 && this.target3.params[2] == 11) {
            this.stepY += MathUtil.toFixed(this.target3.params[7]);
            if (this.kind == 1 && this.isRunning() && (this.params[7] == 0 || this.params[7] == 1 || this.params[7] == 7) && this.stepY > 0) {
               this.stepY = 0;
            }
         }

         // Inside range, the actor stops without moving. The step components are zeroed so callers
         // see no velocity.
         if (Game.distance(dx, dy) <= range) {
            this.stepX = 0;
            this.stepY = 0;
         } else {
            // A passable full step clears any detour, so later blocks start a fresh search.
            if (this.isBlockedAt(this.posX + this.stepX, this.posY + this.stepY)) {
               this.posX += this.stepX;
               this.posY += this.stepY;
               this.target2 = null;
            } else if (this.stepY != 0 && speed <= MathUtil.abs(this.posY - targetY) && (this.target2 == null || this.target2.offsetY != 0 && this.target2.offsetY != 1)) {
               // When both axes still have room, the actor tries a pure x move, then a pure y
               // move, then the two mirrored diagonals, and gives up only if all four fail.
               if (this.stepX != 0 && speed <= MathUtil.abs(this.posX - targetX) && (this.target2 == null || this.target2.offsetY != 2 && this.target2.offsetY != 3)) {
                  // stepX * speed / |stepX| is plus or minus speed with the sign of stepX, so each
                  // axis move is exactly one speed step.
                  if (this.isBlockedAt(this.posX + this.stepX * speed / MathUtil.abs(this.stepX), this.posY)) {
                     this.posX += this.stepX * speed / MathUtil.abs(this.stepX);
                  } else if (this.isBlockedAt(this.posX, this.posY + this.stepY * speed / MathUtil.abs(this.stepY))) {
                     this.posY += this.stepY * speed / MathUtil.abs(this.stepY);
                  } else if (this.isBlockedAt(this.posX + this.stepX, this.posY - this.stepY)) {
                     this.posX += this.stepX;
                     this.posY -= this.stepY;
                  } else if (this.isBlockedAt(this.posX - this.stepX, this.posY + this.stepY)) {
                     this.posX -= this.stepX;
                     this.posY += this.stepY;
                  } else {
                     moved = false;
                  }
               } else {
                  if (this.isBlockedAt(this.posX, this.posY + this.stepY * speed / MathUtil.abs(this.stepY))) {
                     this.posY += this.stepY * speed / MathUtil.abs(this.stepY);
                     this.target2 = null;
                     return moved;
                  }

                  if (this.target2 == null) {
                     // look sideways for a column from which the vertical move is possible
                     int probeX = this.posX;
                     int scans = 0;
                     int direction;
                     boolean scanBack;
                     boolean foundFirst;

                     while(true) {
                        ++scans;
                        probeX -= speed;
                        if (!this.isBlockedAt(probeX, this.posY)) {
                           direction = 1;
                           scanBack = true;
                           foundFirst = false;
                           break;
                        }

                        if (this.isBlockedAt(probeX, this.posY + this.stepY * speed / MathUtil.abs(this.stepY))) {
                           direction = -1;
                           scanBack = false;
                           foundFirst = true;
                           break;
                        }

                        if (scans >= 20) {
                           direction = 1;
                           scanBack = true;
                           foundFirst = false;
                           break;
                        }
                     }

                     int scans2 = 0;

                     // The rightward scan continues from where the left scan stopped. It commits
                     // to the right only if it finds a column where the vertical step passes
                     // before hitting a blocked column or 20 steps.
                     while(scanBack) {
                        ++scans2;
                        probeX += speed;
                        if (!this.isBlockedAt(probeX, this.posY)) {
                           scanBack = false;
                           break;
                        }

                        if (this.isBlockedAt(probeX, this.posY + this.stepY * speed / MathUtil.abs(this.stepY))) {
                           direction = 1;
                           scanBack = true;
                           break;
                        }

                        if (scans2 >= 20) {
                           scanBack = false;
                           break;
                        }
                     }

                     if (!foundFirst && !scanBack) {
                        moved = false;
                     } else {
                        // The chosen direction is kept in target2 so that later calls keep sliding
                        // the same way without scanning again.
                        this.target2 = new Position();
                        if (direction == 1) {
                           this.target2.offsetY = 2;
                        } else if (direction == -1) {
                           this.target2.offsetY = 3;
                        }

                        this.posX = direction * speed + this.posX;
                     }
                  } else if (this.target2.offsetY == 2) {
                     this.posX += speed;
                  } else {
                     // A stored code other than 2 or 3 here is a vertical detour, so it is dropped
                     // and the call returns.
                     if (this.target2.offsetY != 3) {
                        this.target2 = null;
                        return moved;
                     }

                     this.posX -= speed;
                  }
               }
            } else {
               // Mirror of the vertical branch: the actor tries the pure horizontal step first,
               // then scans up and down for a row where it passes.
               if (this.isBlockedAt(this.posX + this.stepX * speed / MathUtil.abs(this.stepX), this.posY)) {
                  this.posX += this.stepX * speed / MathUtil.abs(this.stepX);
                  this.target2 = null;
                  return moved;
               }

               if (this.target2 == null) {
                  // look up and down for a row from which the horizontal move is possible
                  int probeY = this.posY;
                  int scans = 0;
                  int direction;
                  boolean scanBack;
                  boolean foundFirst;

                  while(true) {
                     ++scans;
                     probeY -= speed;
                     if (!this.isBlockedAt(this.posX, probeY)) {
                        direction = 1;
                        scanBack = true;
                        foundFirst = false;
                        break;
                     }

                     if (this.isBlockedAt(this.posX + this.stepX * speed / MathUtil.abs(this.stepX), probeY)) {
                        direction = -1;
                        scanBack = false;
                        foundFirst = true;
                        break;
                     }

                     if (scans >= 20) {
                        direction = 1;
                        scanBack = true;
                        foundFirst = false;
                        break;
                     }
                  }

                  int scans2 = 0;

                  while(scanBack) {
                     ++scans2;
                     probeY += speed;
                     if (!this.isBlockedAt(this.posX, probeY)) {
                        scanBack = false;
                        break;
                     }

                     if (this.isBlockedAt(this.posX + this.stepX * speed / MathUtil.abs(this.stepX), probeY)) {
                        direction = 1;
                        scanBack = true;
                        break;
                     }

                     if (scans2 >= 20) {
                        scanBack = false;
                        break;
                     }
                  }

                  if (!foundFirst && !scanBack) {
                     moved = false;
                  } else {
                     this.target2 = new Position();
                     if (direction == 1) {
                        this.target2.offsetY = 0;
                     } else if (direction == -1) {
                        this.target2.offsetY = 1;
                     }

                     this.posY = direction * speed + this.posY;
                  }
               } else if (this.target2.offsetY == 0) {
                  this.posY += speed;
               } else {
                  if (this.target2.offsetY != 1) {
                     this.target2 = null;
                     return moved;
                  }

                  this.posY -= speed;
               }
            }

            this.stepX = 0;
            this.stepY = 0;
         }
      }

      return moved;
   }

   /**
    * Returns true only when linkId is non-negative and the linked actor exists and is not kind 17.
    * updateStatus runs on any linked actor found, even a kind-17 one.
    */
   private boolean linkTarget(int linkId, boolean copy) {
      boolean found = false;
      if (linkId >= 0) {
         Actor linked = Game.getLinkedActor(linkId);
         if (linked != null) {
            found = linked.kind != 17;
            linked.updateStatus();
            // Copying moves the linked actor onto this actor, including its layer and whether flag
            // 512 is set.
            if (copy) {
               linked.posX = this.posX;
               linked.posY = this.posY;
               linked.layer = this.layer;
               if (this.hasFlag(512)) {
                  linked.addFlags(512);
               } else {
                  linked.clearFlag(512);
               }
            }
         }
      }

      return found;
   }

   /**
    * A null actor, or a kind-12 actor with params[0] at or below 0, counts as visible. Kind 4 and
    * unlisted kinds are never visible. Listed kinds are hidden while their counter slot is
    * positive.
    */
   static boolean isVisible(Actor target) {
      boolean result = true;
      if (target != null && (target.kind != 12 || target.params[0] > 0)) {
         if (target.kind == 22) {
            if (target.params[1] > 0) {
               result = false;
            }
         } else if (target.kind == 1) {
            if (target.params[2] > 0) {
               result = false;
            }
         } else if (target.kind == 41) {
            if (target.params[1] > 0) {
               result = false;
            }
         } else if (target.kind == 14) {
            if (target.params[0] > 0) {
               result = false;
            }
         } else if (target.kind == 4) {
            result = false;
         } else if (target.kind == 19 && target.params[0] == 14) {
            // Kind 19 with params[0] equal to 14 is visible only while getOwnerY returns -1.
            result = target.getOwnerY() == -1;
         } else if (target.kind == 39) {
            if (target.params[6] > 0) {
               result = false;
            }
         } else {
            result = false;
         }
      }

      return result;
   }

   private static boolean isInFrontOf(Actor first, Actor second) {
      // Orders by layer, then by sort y, then by x. All three comparisons are strict, so two
      // identical positions give false both ways.
      return first.layer > second.layer || first.layer == second.layer && Game.getSortY(first) > Game.getSortY(second) || first.layer == second.layer && Game.getSortY(first) == Game.getSortY(second) && first.posX > second.posX;
   }

   public static boolean refreshSelection() {
      boolean changed = false;

      // An actor counts as changed when it has an animator, lacks flag 1024, and is active or a
      // forced refresh is pending. The forced refresh request is consumed after one pass.
      for(int i = 0; i < commandCount; ++i) {
         Actor actor = Game.actors[commandBuffer[i]];
         if (actor.animator != null && !actor.hasFlag(1024) && (actor.active || Game.forceRefresh)) {
            actor.active = false;
            changed = true;
         }
      }

      Game.forceRefresh = false;
      return changed;
   }

   /**
    * Moves by the current velocity, then undoes each axis separately if its direction's binding is
    * not allowed. For example, a leftward x step refused by binding 10 inside a special zone
    * restores posX but keeps the y move.
    */
   private boolean revertIfBlocked() {
      boolean blocked = false;
      int originalX = this.posX;
      int originalY = this.posY;
      this.applyVelocity();
      this.updateNeighbors();
      boolean blockedLeft;
      boolean blockedRight;
      boolean blockedUp;
      boolean blockedDown;
      // The zone test uses attackRect, so the rectangle must be current before this check.
      if (Game.isInSpecialZone(this.attackRect)) {
         blockedLeft = this.stepX < 0 && !this.isActionAllowed(this.keyBindings[10]);
         blockedRight = this.stepX > 0 && !this.isActionAllowed(this.keyBindings[11]);
         blockedUp = this.stepY < 0 && !this.isActionAllowed(this.keyBindings[9]);
         blockedDown = this.stepY > 0 && !this.isActionAllowed(this.keyBindings[12]);
      } else {
         blockedLeft = this.stepX < 0 && !this.isActionAllowed(this.keyBindings[0]);
         blockedRight = this.stepX > 0 && !this.isActionAllowed(this.keyBindings[2]);
         blockedUp = this.stepY < 0 && !this.isActionAllowed(this.keyBindings[1]);
         blockedDown = this.stepY > 0 && !this.isActionAllowed(this.keyBindings[3]);
      }

      if (blockedLeft || blockedRight) {
         this.posX = originalX;
      }

      if (blockedUp || blockedDown) {
         this.posY = originalY;
      }

      blocked = blockedLeft || blockedRight || blockedUp || blockedDown;
      return blocked;
   }

   private int distanceToTarget() {
      // Falls back to the player when no target is set.
      return this.angleTo(this.target != null ? this.target : Game.player);
   }

   private boolean tryAttackNearby() {
      boolean hit = false;
      // The rectangles are refreshed with updateRect(0) before any overlap test against
      // collisionBox.
      this.updateRect(0);

      for(int i = 0; i < Game.projectileCount; ++i) {
         Actor shot = Game.projectiles[i];
         // Skips removed shots (state 2) and the listed shot types. Only the first overlapping
         // shot is processed per call.
         if (shot != null && shot.state != 2 && shot.params[0] != 8 && shot.params[0] != 5 && shot.params[0] != 9 && shot.params[0] != 11 && shot.params[0] != 28 && shot.params[0] != 20 && shot.params[0] != 21 && shot.params[0] != 22 && shot.params[0] != 23 && shot.params[0] != 16 && shot.params[0] != 7 && shot.params[0] != 29 && Game.intersects(shot, this.collisionBox)) {
            if (this.kind == 12) {
               shot.params[19] = 2;
            }

            int damage = getAttackValue(shot.params[0]);
            // Damage is the shot type's base value scaled by params[22] as a percentage.
            damage = damage * shot.params[22] / 100;
            if (shot.params[32] > 0) {
               // Each unit of params[32] minus params[31] cuts damage to 7/10 using integer
               // division. For example, base 50 with a difference of 2 gives 35, then 24.
               int falloffSteps = shot.params[32] - shot.params[31];

               for(int step = 0; step < falloffSteps; ++step) {
                  damage = damage * 7 / 10;
               }
            }

            this.applyHit(this, damage, shot.params[3], shot.params[4], shot.params[0], shot.params[23]);
            // Each hit uses up one count of params[31], and the shot is removed when the count
            // reaches 0.
            --shot.params[31];
            if (shot.params[31] <= 0) {
               shot.state = 2;
            }

            hit = true;
            break;
         }
      }

      return hit;
   }

	// ---- Members first kept in a separate piece:
	/*
	 * Runs each game actor's per-frame AI and holds static tables that all actors share. updateAi
	 * counts down the timers kept in params and picks a target. It then runs a state machine in which
	 * tier-0 actors use states 1, 2, 3, 4, 9, 11 and 12, and tier-1 actors use the matching states 16,
	 * 17, 18, 19, 22, 23 and 24. Tier-2 actors only wait in state 1 and fire in state 5. Death states
	 * lead to a countdown and then removal. Waypoints live in actorList2 below actorCount and are
	 * linked forward through cellX; syncWaypoints fills in the backward link through cellY. The
	 * draw-order buffer is bounded by commandCount and ordered by sortSortedIds.
	 */
    static int levelOffset;
    /**
	 * When true on entry, paint zeroes frameRect and clears the flag, so the frameRect merges
	 * after the switch run only if something sets it again during the per-kind drawing.
	 */
	static boolean needsReset;       /**
     * When non-null, its summonFrom is called with every actor whose spawnId is 10000 or more as
     * that actor finishes a despawn animation.
     */
	// set once an actor has drawn its marker sprite
    /**
     * When set, it is told through onChildDestroyed about every actor with spawnId 10000 or more
     * that finishes its death animation.
     */
    static Actor focusActor;
    /**
     * Filled by drawSelf from the marker sprite, using world coordinates rather than screen
     * coordinates.
     */
    static int[] frameRect = new int[4];
    static int cursorY;
    static int serial;        // next id handed out by allocSerial()
    private int animFrame;
    int savedState;
    /**
     * Its first two entries go to Game.spawn when firing, and the whole array goes to
     * Game.isBlocked before a melee hit.
     */
    int[] blockedTiles;
    private int dataIndex;
    private int baseY;
    /**
	 * Beam segment sprite, created on first draw and reused every frame at each 8-pixel step.
	 */
	Sprite actionA;
    Actor anchorActor;
    /**
    * Cleared by refreshSelection; a true value is one of the conditions under which that method
    * reports a change.
    */
	boolean active = true;

    /** Points the successor of every linked waypoint back at that waypoint. */
    public static void syncWaypoints()
    {
        // Entries at index actorCount or above are never visited, even if they are non-null.
        for (int i = 0; i < Actor.actorCount; i++)
        {
            if (Actor.actorList2[i] == null)
            {
                continue;
            }

            // A negative cellX means the entry has no forward link, so there is nothing to
            // back-link.
            if (Actor.actorList2[i].cellX < 0)
            {
                continue;
            }

            // The successor is looked up by id. If it is missing, the chain simply stays one-way
            // at this point.
            Position wp = Actor.findPosition(Actor.actorList2[i].cellX);
            if (wp == null)
            {
                continue;
            }

            // Overwrites the successor's backward link, so when two entries name the same
            // successor, the one scanned last wins.
            wp.cellY = Actor.actorList2[i].screenY;
        }
    }

    /** Whether this actor shows its marker sprite, depending on its kind and state. */
    private boolean canAct()
    {
        boolean result = true;
        switch (kind)
        {
            case 0:
                // For kind 0, a fixed set of states hides the marker even while the actor is
                // active.
                if (state == 55 || state == 96 || state == 97 || state == 98 || state == 99 || state == 100
                        || state == 101 || state == 56 || state == 90 || state == 91 || state == 81 || state == 82
                        || state == 83 || state == 114 || state == 13 || state == 127 || state == 128
                        || state == 129 || state == 130 || state == 131 || !active)
                {
                    result = false;
                }
                break;
            case 1:
            case 8:
            case 12:
            case 14:
            case 22:
                // isGone also counts an actor as gone once it is dead, so the marker disappears at
                // death for these kinds.
                if (isGone(this) || !active)
                {
                    result = false;
                }
                break;
            case 4:
            {
                // Kind 4 shows the marker only when the object kind is 23 or 0, and its active
                // flag is ignored.
                int obsId = Game.kinds[params[0]];
                if (obsId != 23 && obsId != 0)
                {
                    result = false;
                }
                break;
            }
            case 41:
                // Kind 41 hides the marker in states 16, 17 and 19, and otherwise follows active.
                result = (state != 16 && state != 17 && state != 19) ? active : false;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /** Advances the sequence of an object actor according to its object kind. */
    private void updateAction()
    {
        // The object's behaviour comes from its params[0] entry in Game.kinds, not from its own
        // kind field.
        switch (Game.kinds[params[0]])
        {
            case 4:
                // getOwnerY is used as the current sequence index, the same value computeOffset
                // uses to index sequenceStarts.
                switch (getOwnerY())
                {
                    case 1:
                        if (animator.isFinished()) { playAnimation(3, 1); }
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (getOwnerY())
                {
                    case 3:
                        if (animator.isFinished()) { kill(); }
                        break;
                    default:
                        break;
                }
                break;
            case 32:
                // Object kind 32 runs a one-way chain of sequences 5, 6, 7, 8 and 9, each
                // advancing when the animator finishes. Only sequence 5 waits on the player.
                unlinkChild();
                switch (getOwnerY())
                {
                    case 5:
                        // The player must be within 40 units and the flag test must pass before
                        // the chain starts. This also puts the player into state 720 and opens an
                        // overlay on actionA.
                        if (Game.distance(this, Game.player) <= 40)
                        {
                            showActionPrompt();
                            if (Game.hasFlag(16416))
                            {
                                Game.clearHints();
                                playAnimation(6, 1);
                                Game.player.setState2(720);
                                actionA = startOverlay(Game.spriteResources[22], actionA, 6, 1);
                                Game.showHint(18);
                            }
                        }
                        break;
                    case 6:
                        if (animator.isFinished())
                        {
                            playAnimation(7, 1);
                        }
                        break;
                    case 7:
                        if (animator.isFinished())
                        {
                            playAnimation(8, 1);
                        }
                        break;
                    case 8:
                        if (animator.isFinished())
                        {
                            playAnimation(9, 1);
                        }
                        break;
                    case 9:
                        // Sequence 9 only waits for the overlay to end and then drops it. The
                        // actor itself stays in sequence 9.
                        if (actionA != null && actionA.isFinished())
                        {
                            actionA = null;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 53:
                switch (getOwnerY())
                {
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                        // Applies the same effect every frame while the sequence is one of the
                        // listed ones.
                        applyEffect(200, 1, 5, false);
                        break;
                    default:
                        break;
                }
                break;
            case 55:
                switch (getOwnerY())
                {
                    case 0:
                        // Sequence 1 seeks with true while the other two use false. Sequence 0
                        // moves on to sequence 1 when it finishes, and sequence 2 kills the actor
                        // when it finishes.
                        seekTargets(false);
                        if (animator.isFinished())
                        {
                            playAnimation(1, -1);
                        }
                        break;
                    case 1:
                        seekTargets(true);
                        break;
                    case 2:
                        seekTargets(false);
                        if (animator.isFinished()) { kill(); }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /** Resets the math cache once for every slot that holds this actor. */
    private void releaseFromSlots()
    {
        // Only the first Game.offsetX slots are checked. Each matching slot triggers its own
        // reset, so two matches reset twice.
        for (int i = 0; i < Game.offsetX; i++)
        {
            if (Game.slots[i] == this)
            {
                MathUtil.resetCache();
            }
        }
    }

    /** Hands out a unique id and bumps the counter. */
    public static int allocSerial()
    {
        // Returns the value before the increment, so if serial is 0 the first id handed out is 0.
        return Actor.serial++;
    }

    /** Recomputes the current frame's offsets, mirrored by flag bits 1 and 2. */
    private void computeOffset()
    {
        // Skips the update when the sequence or the clamped frame is negative. An empty sequence
        // clamps to -1, so its old offsets are kept.
        if (getOwnerY() >= 0 && clampFrame() >= 0)
        {
            // The frame index is the sequence's start plus the clamped frame. For example, a start
            // of 12 and frame 3 read sheet frame 15.
            int spriteFrame = animator.sequence.sequenceStarts[getOwnerY()] + clampFrame();

            // The pixel offset is shifted left by 8 to match the 256-per-pixel position scale. An
            // offsetX of 3 becomes 768, or -768 when flag bit 1 mirrors it.
            animFrame = (animator.sequence.offsetX(spriteFrame) << 8);
            if ((flags & 1) != 0)
            {
                animFrame = -animFrame;
            }

            dataIndex = (animator.sequence.offsetY(spriteFrame) << 8);
            if ((flags & 2) != 0)
            {
                dataIndex = -dataIndex;
            }
        }
    }

    /** Current sprite frame, clamped to the last frame of the sequence. */
    private int clampFrame()
    {
        int spriteFrame = getSpriteFrame();
        // For example, a sequence of 5 frames and a current frame of 7 yield 4. A sequence of size
        // 0 yields -1.
        return spriteFrame >= getSpriteSize() ? getSpriteSize() - 1 : spriteFrame;
    }

    /** Passes the animation mode and screen position to the animator, then updates it. */
    private void pushPosition()
    {
        if (animator != null)
        {
            animator.mode = animMode;
            // baseY lifts the drawn sprite above screenY without moving the actor.
            animator.setPosition(screenX, screenY - baseY);
            animator.update();
        }
    }

    /** Clears the animator's animation. */
    private void stopMover()
    {
        if (animator != null)
        {
            animator.setAnimation(-1);
        }
    }

    /**
     * Runs the attached script, if any, and drops it once it is done. Returns true if a script
     * was attached this frame.
     */
    private boolean tickBubble()
    {
        if (effect3 != null)
        {
            // Advances the script by the frame's elapsed time.
            effect3.update(MathUtil.frameTime);
            if (effect3.isDone())
            {
                effect3 = null;
            }
            // Returns true even on the frame the script ends, so updateAi skips the rest of that
            // frame.
            return true;
        }
        return false;
    }

    /** Starts the kind's idle action when flag 0x20000000 is clear and the kind allows it. */
    private void startIdleAction()
    {
        boolean guardPassed = false;
        switch (kind)
        {
            case 1:
                // Each kind uses its own readiness check, and all three require flag 0x20000000 to
                // be clear.
                guardPassed = !hasFlag(536870912) && canIdle();
                break;
            case 22:
                guardPassed = !hasFlag(536870912) && canBeTargeted();
                break;
            case 41:
                guardPassed = !hasFlag(536870912)
                    && isCombatReady()
                    && state != 12 && state != 13 && state != 14 && state != 3;
                break;
            default:
                break;
        }

        if (guardPassed)
        {
            switch (kind)
            {
                case 1:
                    setSecondaryValue(20);
                    break;
                case 22:
                    applyStateChange(10);
                    break;
                case 41:
                    setState4(3);
                    break;
                default:
                    break;
            }
        }
    }

    /** Restores the animation mode from the kind's param and clears flag 0x20000000. */
    private void refreshBaseFrame()
    {
        switch (kind)
        {
            case 1:
                // Each kind keeps its default animation mode in a different params slot.
                animMode = params[1];
                break;
            case 22:
                animMode = params[21];
                break;
            case 41:
                animMode = params[6];
                break;
            default:
                break;
        }

        // Clearing 0x20000000 is what lets state 10 return to savedState.
        clearFlag(536870912);
    }

    static void resetCounter()
    {
        pathCount = 0;
    }

    /** Zeroes the draw-order buffer and its count. */
    static void clearSortedIds()
    {
        // Zeroes the whole array, including slots past commandCount.
        for (int i = 0; i < commandBuffer.length; i++)
        {
            commandBuffer[i] = 0;
        }

        commandCount = 0;
    }

    /** Resets the draw-order count without clearing the buffer. */
    static void resetSortedCount()
    {
        commandCount = 0;
    }

    /** Bubble-sorts the draw-order buffer by priority, stopping early once a pass makes no swap. */
    static void sortSortedIds()
    {
        short[] arr = commandBuffer;
        int n = commandCount;

        // With commandCount of 0 or 1 the outer loop never runs.
        for (int i = 0; i < n - 1; i++)
        {
            boolean isSorted = true;
            for (int j = 0; j < n - 1 - i; j++)
            {
                short a = arr[j];
                short b = arr[j + 1];
                // Whenever isInFrontOf holds for a pair, the pair is swapped, so such entries
                // drift toward the end of the buffer.
                if (isInFrontOf(Game.priority[a], Game.priority[b]))
                {
                    arr[j] = b;
                    arr[j + 1] = a;
                    isSorted = false;
                }
            }

            // A pass with no swap means the buffer is already ordered, so the remaining passes are
            // skipped.
            if (isSorted)
            {
                break;
            }
        }
    }

    /** Midpoint of the second and fourth entries of a rectangle array. */
    static int centerY(int[] idx)
    {
        // For example, {0, 10, 0, 30} gives 20. The arithmetic shift rounds down for odd or
        // negative sums.
        return (idx[1] + idx[3]) >> 1;
    }

    /**
     * Formats milliseconds as "MM : SS", or as "MM : SS . hh" with hundredths when isFlat is false.
     */
    public static String formatTime(int timeSteps, boolean isFlat)
    {
        // Trace for 75230 and isFlat false: 75 seconds, 1 minute, then "01 : 15" and a hundredths
        // part of 7523 % 100 = 23, giving "01 : 15 . 23".
        int totalSeconds = timeSteps / 1000;
        int minutes = totalSeconds / 60;
        String text;
        if (minutes > 0)
        {
            // Minutes are not wrapped at 60 or limited to two digits, so 6000000 gives "100".
            text = minutes < 10 ? ("0" + Integer.toString(minutes)) : Integer.toString(minutes);
        }
        else
        {
            // Zero and negative values both print as "00". The seconds and hundredths below follow
            // the same rule.
            text = "00";
        }

        text = text + " : ";

        int seconds = totalSeconds % 60;
        if (seconds > 0)
        {
            if (seconds < 10)
            {
                text = text + "0" + Integer.toString(seconds);
            }
            else
            {
                text = text + Integer.toString(seconds);
            }
        }
        else
        {
            text = text + "00";
        }

        if (!isFlat)
        {
            text = text + " . ";
            // Dividing by 10 gives hundredths; the remainder modulo 100 keeps only the two digits
            // below the seconds.
            int span = timeSteps / 10;

            span = span % 100;
            if (span > 0)
            {
                if (span < 10)
                {
                    text = text + "0" + Integer.toString(span);
                }
                else
                {
                    text += Integer.toString(span);
                }
            }
            else
            {
                text = text + "00";
            }
        }

        return text;
    }

    /** Draws the marker sprite for actors that can act and records its rectangle. */
    private void drawSelf(CanvasPainter painter)
    {
        if (canAct() && Game.spriteResources[15] != null && animator != null)
        {
            // A marker frame of -1 means nothing is drawn. Kind 8 passes canAct but has no frame
            // here.
            int markerFrame = -1;
            switch (kind)
            {
                case 0:
                case 1:
                case 12:
                case 14:
                    markerFrame = 0;
                    break;
                case 4:
                {
                    int obsId = Game.kinds[params[0]];
                    if (obsId == 23 || obsId == 0)
                    {
                        markerFrame = 0;
                    }
                    break;
                }
                case 22:
                    markerFrame = 0;
                    break;
                case 41:
                    markerFrame = 2;
                    break;
                default:
                    break;
            }

            if (markerFrame >= 0)
            {
                // Painted at screen coordinates with the animator's flip, while the rectangle
                // below is computed from the world position.
                Game.spriteResources[15].paint(painter, markerFrame, 0, screenX, screenY, animator.extraFlags);
                computeFrameRect(Game.spriteResources[15], frameRect, markerFrame, 0, posX, posY, animator.extraFlags);
                // Set every time a marker is drawn; nothing in this class clears it.
                needsReset = true;
            }
        }
    }

    /**
     * Steps toward the target point at the given speed; snaps onto it and returns true once the
     * remaining gap is no larger than one step.
     */
    private boolean moveTowards(int targetX, int targetY, int speed)
    {
        if (posX != targetX || posY != targetY)
        {
            // The angle comes from the remaining gap, so each step points straight at the target.
            int rot = MathUtil.atan2(targetX - posX, targetY - posY);

            stepX = (MathUtil.cos(rot) * speed) >> 8;
            stepY = (MathUtil.sin(rot) * speed) >> 8;

            // Only the axis with the larger step is compared. For example, with stepX 768, stepY 0
            // and an X gap of 500, the next step would overshoot, so the actor snaps onto the
            // target.
            if (! ((MathUtil.abs(stepX) > MathUtil.abs(stepY) && MathUtil.abs(posX - targetX) <= MathUtil.abs(stepX))
                        || (MathUtil.abs(stepX) <= MathUtil.abs(stepY) && MathUtil.abs(posY - targetY) <= MathUtil.abs(stepY))))
            {
                posX += stepX;
                posY += stepY;

                // The step fields are cleared after moving, so no velocity carries into the next
                // frame.
                stepX = 0;
                stepY = 0;

                return false;
            }
            posX = targetX;
            posY = targetY;

            stepX = 0;
            stepY = 0;

            return true;
        }
        // Already at the target, so it reports arrival without moving.
        return true;
    }

    /** True for a missing actor, or for a dead actor of one of the tracked kinds. */
    private static boolean isGone(Actor a)
    {
        if (a == null)
        {
            return true;
        }

        // Kind 27 counts as gone only after its death animation has also finished.
        if ((a.kind == 27) && (a.animator != null))
        {
            return isDead(a) && (a.animator.isFinished());
        }

        // Kind 22 with no animator falls through every later check and returns false.
        if ((a.kind == 22) && (a.animator != null))
        {
            return isDead(a);
        }

        if (a.kind == 1)
        {
            return isDead(a);
        }

        if (a.kind == 41)
        {
            return isDead(a);
        }
        if (a.kind == 12)
        {
            return isDead(a);
        }
        if (a.kind == 14)
        {
            return isDead(a);
        }
        if (a.kind == 39)
        {
            return isDead(a);
        }
        // Kinds not listed here are never gone, even when dead.
        return false;
    }

    /** Always true unless a vision limit is active; then whether this actor's point can be seen. */
    private boolean isInView()
    {
        if (!Game.isVisionLimited() && !Game.isVisionBlocked())
        {
            return true;
        }
        // Visibility is tested at this actor's own position.
        return canSeePoint(this.posX, this.posY);
    }

    private boolean isReloaded()
    {
        // params[20] is the reload countdown that state 5 sets and updateAi decrements to zero.
        return params[20] <= 0;
    }

    private boolean isSpecialKind()
    {
        // These are the death states 7, 13, 15, 20 and 26 and the removal states 8, 14, 21 and 27.
        // Waypoint pickup is skipped in all of them.
        return state == 7
           || state == 20
           || state == 15
           || state == 8
           || state == 21
           || state == 14
           || state == 27
           || state == 13
           || state == 26;
    }

    private int attackRange()
    {
        if (isTier0())
        {
            return 160;
        }
        else if (isTier2())
        {
            return 220;
        }
        // Tier-1 actors and others get 0, so their range checks pass only at distance 0 or less.
        return 0;
    }

    /** Per-frame AI: timers, waypoint pickup, the state machine and the player's grab target. */
    private void updateAi()
    {
        if (tickBubble())
        {
            // While a script runs, the actor's AI, timers and grab-target logic are all paused.
            return;
        }
        unlinkChild();

        // The target is chosen again every frame, so the code below always works on the latest
        // choice.
        target = Game.findTarget(this);
        tryAttackNearby();

        // Each timer counts down to 0 and stops there, decreasing by one per AI frame.
        if (params[12] > 0)
        {
            params[12]--;
        }
        if (params[13] > 0)
        {
            params[13]--;
        }
        if (params[14] > 0)
        {
            params[14]--;
        }
        if (params[15] > 0)
        {
            params[15]--;
        }
        if (params[20] > 0)
        {
            params[20]--;
        }

        boolean GA = false;
        // While params[14] is positive, the current animMode is kept and flag 0x20000000 is not
        // cleared.
        if (params[14] > 0)
        {
            GA = true;
        }
        if (!GA)
        {
            refreshBaseFrame();
        }

        GA = true;
        // Waypoint pickup is skipped while spawning, dying, being removed or already on a scripted
        // move.
        if (isSpecialKind() || state == 0 || state == 11 || state == 23)
        {
            GA = false;
        }
        if (GA)
        {
            Position wp = findPosition(params[11]);
            // Only waypoints of width 12 start a scripted move: tier-1 actors go to state 23 and
            // tier-0 actors to state 11.
            if (wp != null && wp.width == 12)
            {
                target2 = wp;
                if (target2 != null)
                {
                    target2.activate();
                }

                if (isTier1())
                {
                    applyStateChange(23);
                }
                else if (isTier0())
                {
                    applyStateChange(11);
                }
            }
        }

        switch (state)
        {
            case 0:
            {
                int level = Game.levelOf(this);
                // Spawn ids of 10000 or more skip the level offset and keep their preset health.
                if (spawnId < 10000)
                {
                    // For example, a level of 4 with levelOffset 2 gives 6, which is then passed
                    // through Game.limit with 9.
                    level = Game.limit(level + levelOffset, 9);

                    if (!Game.usesPresetHealth())
                    {
                        int health = statForLevel(this, level, 0);
                        // Current and maximum health start out equal.
                        params[1] = health;
                        params[2] = health;
                    }
                }

                params[3] = level;
                if (isTier1())
                {
                    // Tier-1 actors start idle in 16, and tier-0 and tier-2 actors in 1. Other
                    // tiers stay in state 0 and run this setup again next frame.
                    applyStateChange(16);
                }
                else if (isTier0() || isTier2())
                {
                    applyStateChange(1);
                }

                if (params[10] > 0)
                {
                    effect3 = new ScriptRunner();
                    effect3.start(ScriptRunner.indexOfId(params[10]), null);
                    effect3.play();

                    // Setting the id to -1 makes the start script run only once. The tickBubble
                    // call runs its first frame immediately.
                    params[10] = -1;
                    tickBubble();
                }
                break;
            }
            case 1:
            case 16:
                if (isTier2() && target != null)
                {
                    faceTowards(target);
                }

                // Once the target is in view, tier-0 and tier-1 actors chase it, while tier-2
                // actors fire only if reloaded, in range and unobstructed.
                if (isInView())
                {
                    if (isTier1())
                    {
                        applyStateChange(22);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(9);
                    }
                    else if (isTier2() && isReloaded()
                        && Game.distance(target, this) <= attackRange()
                        && !hasObstacleBetween(this, target))
                    {
                        applyStateChange(5);
                    }
                }
                else if (Game.random(0, 100) < 5)
                {
                    if (isTier1())
                    {
                        applyStateChange(17);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(2);
                    }
                }
                break;
            case 2:
            case 17:
                if (isInView())
                {
                    if (isTier1())
                    {
                        applyStateChange(22);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(9);
                    }
                    break;
                }

                // A new diagonal step of 768 in each axis is chosen at random whenever either
                // component is 0.
                if (stepX == 0 || stepY == 0)
                {
                    stepX = (Game.coinFlip() ? 1 : -1) * 768;
                    stepY = (Game.coinFlip() ? 1 : -1) * 768;
                }

                updateFacing(posX + stepX, posY + stepY);
                // When the move is reverted, the step is cleared so that a new random direction is
                // picked next frame.
                if (revertIfBlocked())
                {
                    stepX = 0;
                    stepY = 0;
                }

                // A 2 percent chance per frame ends wandering.
                if (Game.random(0, 100) < 2)
                {
                    if (isTier1())
                    {
                        applyStateChange(16);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(1);
                    }
                }
                break;
            case 3:
            case 18:
            {
                // Prepares blockedTiles for the isBlocked test that follows.
                updateRect(2);

                if (!Game.isBlocked(blockedTiles)
                    && Game.distance(this, target) <= 40
                    && canAttack(this, target))
                {
                    if (target.kind == 39)
                    {
                        Game.showHint(23);
                    }

                    // Starts the cooldown that state 4 or 19 waits on.
                    params[15] = params[16];

                    int damage = statForLevel(this, params[3], 1);
                    applyHit(target, damage, 8, 0, 0, 8);

                    // When the player is hit, this actor is hurt by the derived strength.
                    int strength = PlayerActor.percentOfTierOne(damage);
                    if (target == Game.player && strength > 0)
                    {
                        hurt(strength, -1, true);
                        // If that leaves this actor's own health at 0 or below, handling stops
                        // without the state change below.
                        if (params[1] <= 0)
                        {
                            break;
                        }
                    }
                }

                if (animator.isFinished())
                {
                    if (isTier1())
                    {
                        applyStateChange(19);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(4);
                    }
                }
                break;
            }
            case 4:
            case 19:
                // Returns to idle only when the cooldown set by the last hit has run out.
                if (params[15] <= 0)
                {
                    if (isTier1())
                    {
                        applyStateChange(16);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(1);
                    }
                }
                break;
            case 5:
                // The projectile is released on frame 4 of the animation. The switch to the next
                // state happens on that same frame.
                if (getSpriteFrame() == 4)
                {
                    Actor a2 = Game.spawn(7, getSpawnKind(), blockedTiles[0], blockedTiles[1], getDisplayType(), posX, posY, false, flags | 0x200, target);
                    if (a2 != null)
                    {
                        a2.owner = this;
                        a2.target = target;
                    }
                    // Reload lasts five times the cooldown base, so a params[16] of 10 gives 50
                    // frames.
                    params[20] = params[16] * 5;
                    if (isTier2())
                    {
                        applyStateChange(1);
                    }
                    else
                    {
                        applyStateChange(9);
                    }
                }
                if (animator.isFinished())
                {
                    if (isTier2())
                    {
                        applyStateChange(1);
                    }
                    else
                    {
                        applyStateChange(9);
                    }
                }
                break;
            case 6:
                faceTowards(target);
                if (animator.isFinished())
                {
                    applyStateChange(1);
                }
                break;
            case 7:
            case 13:
            case 15:
            case 20:
            case 26:
                // The drop chance is params[19] percent per frame, for as long as a drop item is
                // still held.
                if (params[9] >= 0 && Game.random(0, 100) < params[19])
                {
                    if ((Game.gameMode != 6 && Game.gameMode != 3) || !Game.isDropLimited())
                    {
                        // A successful drop sets the item to -1, so it drops only once.
                        if (dropItem(params[9], true))
                        {
                            params[9] = -1;
                        }
                    }
                    else
                    {
                        // In game modes 6 and 3 with drops limited, params[15] is set to -1 and no
                        // item drops.
                        params[15] = -1;
                    }
                }
                if (animator.isFinished())
                {
                    // 7 and 15 lead to 8, 13 to 14, 20 to 21 and 26 to 27. Any other state falls
                    // back to 1.
                    int nextState = 1;
                    switch (state)
                    {
                        case 7:
                        case 15:
                            nextState = 8;
                            break;
                        case 13:
                            nextState = 14;
                            break;
                        case 20:
                            nextState = 21;
                            break;
                        case 26:
                            nextState = 27;
                            break;
                        default:
                            break;
                    }
                    // Spawn debris on each side of the actor's 20px cell that is not open ground.
                    if ((isTier0() || isTier2()) && state != 15)
                    {
                        // For example, posX 25600 is pixel 100, which is cell 5 with its centre at
                        // pixel 110. The sides are tested 9 pixels from the centre.
                        int cellX = (posX >> 8) / 20;
                        int cellY = (posY >> 8) / 20;
                        int centerX = MathUtil.toFixed(cellX * 20 + 10);
                        int centerY = MathUtil.toFixed(cellY * 20 + 10);
                        for (int side = 0; side < 4; side++)
                        {
                            int pointY;
                            int pointX;
                            switch (side)
                            {
                                case 0:
                                    pointY = centerY - MathUtil.toFixed(9);
                                    pointX = centerX;
                                    break;
                                case 1:
                                    pointX = MathUtil.toFixed(9) + centerX;
                                    pointY = centerY;
                                    break;
                                case 2:
                                    pointY = MathUtil.toFixed(9) + centerY;
                                    pointX = centerX;
                                    break;
                                case 3:
                                    pointX = centerX - MathUtil.toFixed(9);
                                    pointY = centerY;
                                    break;
                                default:
                                    pointY = centerY;
                                    pointX = centerX;
                                    break;
                            }
                            int tile = Game.tileAt(pointX >> 8, pointY >> 8);
                            // Tiles 0 and 2 get no debris.
                            if (tile != 2 && tile != 0)
                            {
                                Actor debris = spawnDebris(pointX, pointY, 1);
                                if (hasFlag(512))
                                {
                                    // Debris takes on flag 512 from its parent and is put on layer
                                    // 70.
                                    debris.addFlags(512);
                                    debris.layer = 70;
                                }
                            }
                        }
                    }
                    applyStateChange(nextState);
                    Game.onActorDestroyed(this);
                    if (focusActor != null && spawnId >= 10000)
                    {
                        focusActor.onChildDestroyed(this);
                    }
                    // Runs once per death, after the state has moved on.
                    layer--;
                }
                break;
            case 8:
            case 14:
            case 21:
            case 27:
                // The counter is decremented before the test, so a params[18] of 1 removes the
                // actor on the first frame.
                if (--params[18] <= 0)
                {
                    releaseActor(this);
                    kill();
                }
                break;
            case 9:
            case 22:
                // Switches to waypoint pursuit when a path is available and the target is either
                // out of sight or cannot be attacked.
                if (canFollowPath()
                    && (!hasLineOfSight(posX, posY, target.posX, target.posY) || !canAttack(this, target)))
                {
                    if (isTier0())
                    {
                        applyStateChange(12);
                    }
                    else if (isTier1())
                    {
                        applyStateChange(24);
                    }
                    break;
                }
                faceTowards(target);
                // Chases at 768 per frame, which is 3 pixels on the position scale.
                moveToward(target.posX, target.posY, 768, 768);
                if (Game.distance(target, this) <= 40 && canAttack(this, target))
                {
                    if (isTier1())
                    {
                        applyStateChange(18);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(3);
                    }
                    break;
                }
                // Tier-1 actors never fire from the chase. Others fire when reloaded, within range
                // and unobstructed.
                if (!isTier1() && isReloaded()
                    && Game.distance(target, this) <= attackRange()
                    && !hasObstacleBetween(this, target))
                {
                    applyStateChange(5);
                }
                break;
            case 10:
                if (!hasFlag(536870912))
                {
                    // Waits until flag 0x20000000 is cleared by refreshBaseFrame, then resumes the
                    // state saved before the interruption.
                    applyStateChange(savedState);
                }
                break;
            case 11:
            case 23:
                if (target2 != null)
                {
                    updateFacing(target2.pixelX, target2.pixelY);
                }

                // A result of 1 ends the move and returns the actor to idle.
                if (stepTimedAction(768, MathUtil.frameTime) == 1)
                {
                    if (isTier1())
                    {
                        applyStateChange(16);
                    }
                    else if (isTier0())
                    {
                        applyStateChange(1);
                    }

                    // Clears the id so the pickup at the top of updateAi no longer uses this
                    // waypoint.
                    params[11] = -1;
                }
                break;
            case 12:
            case 24:
                // Direct pursuit resumes as soon as both actors share a layer and the target is in
                // sight, and the waypoint is dropped.
                if (sharesLayer(this, target) && hasLineOfSight(posX, posY, target.posX, target.posY))
                {
                    currentWaypoint = null;
                    if (isTier0())
                    {
                        applyStateChange(9);
                    }
                    else if (isTier1())
                    {
                        applyStateChange(22);
                    }
                    break;
                }
                if (currentWaypoint != null)
                {
                    // The link direction is captured before the current waypoint is replaced.
                    int linkType = currentWaypoint.linkType;
                    // On reaching the waypoint, skip ahead along its chain while this actor still sees the next one.
                    if (Game.distance(posX - currentWaypoint.pixelX, posY - currentWaypoint.pixelY) <= 0x300)
                    {
                        if (currentWaypoint.linkType == 2)
                        {
                            // linkType 2 follows the forward link in cellX.
                            currentWaypoint = findPosition(currentWaypoint.cellX);

                            Position iwp = currentWaypoint;
                            // Width 6 waypoints and flag 32768 turn off skipping ahead.
                            if (iwp != null && iwp.width != 6 && !hasFlag(32768))
                            {
                                while (iwp != null)
                                {
                                    iwp = findPosition(iwp.cellX);
                                    if (iwp == null)
                                    {
                                        currentWaypoint = null;
                                    }
                                    else
                                    {
                                        // Skipping stops at the first waypoint the target can see.
                                        // Reaching the end of the chain first drops the waypoint.
                                        if (target.hasLineOfSight(target.posX, target.posY, iwp.pixelX, iwp.pixelY))
                                        {
                                            break;
                                        }

                                        if (hasLineOfSight(posX, posY, iwp.pixelX, iwp.pixelY))
                                        {
                                            // The actor jumps ahead to any later waypoint it can
                                            // see directly.
                                            currentWaypoint = iwp;
                                        }
                                    }
                                }
                            }
                        }
                        else if (currentWaypoint.linkType == 1)
                        {
                            // linkType 1 follows the backward link in cellY, with the same
                            // skipping rules.
                            currentWaypoint = findPosition(currentWaypoint.cellY);

                            Position iwp = currentWaypoint;
                            if (iwp != null && iwp.width != 6 && !hasFlag(32768))
                            {
                                while (iwp != null)
                                {
                                    iwp = findPosition(iwp.cellY);
                                    if (iwp == null)
                                    {
                                        currentWaypoint = null;
                                    }
                                    else
                                    {
                                        if (target.hasLineOfSight(target.posX, target.posY, iwp.pixelX, iwp.pixelY))
                                        {
                                            break;
                                        }

                                        if (hasLineOfSight(posX, posY, iwp.pixelX, iwp.pixelY))
                                        {
                                            currentWaypoint = iwp;
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            currentWaypoint = null;
                        }
                    }

                    if (currentWaypoint != null)
                    {
                        // Writes the captured link direction onto the shared waypoint so the chain
                        // keeps being walked in one direction.
                        currentWaypoint.linkType = linkType;
                        updateFacing(currentWaypoint.pixelX, currentWaypoint.pixelY);
                        moveToward(currentWaypoint.pixelX, currentWaypoint.pixelY, 0x300, 0x300);
                    }
                    break;
                }
                // Runs only when there is no waypoint left to follow.
                searchForPath();
                break;
            case 25:
                applyVelocity();
                if (anchorActor != null && Game.distance(this, anchorActor) < 10)
                {
                    layer = 9;
                    hurt(9999, 17, false);
                }
                break;
            default:
                break;
        }

        // Nominates the nearest living tier-1 actor within 30 and inside the player's fire arc as
        // grab target. A closer candidate replaces the current one.
        if (!isDead(this)
            && sharesLayer(this, Game.player)
            && isTier1()
            && !Game.player.isIdle()
            && Game.player.isInFireArc(this)
            && Game.distance(this, Game.player) <= 30)
        {
            int dist = Game.distance(this, Game.player);
            int other = Integer.MAX_VALUE;
            if (Game.player.grabTarget != null && Game.player.grabTarget != this)
            {
                other = Game.distance(Game.player.grabTarget, Game.player);
            }
            if (dist < other)
            {
                Game.player.grabTarget = this;
            }
        }
        else if (Game.player.grabTarget == this)
        {
            Game.player.grabTarget = null;
        }

        // The prompt is shown to the grab target except while the player is in state 49.
        if (Game.player.grabTarget == this && Game.player.state != 49)
        {
            showActionPrompt();
        }

        updateTooltip();
    }

	// ---- Members first kept in a separate piece:
	/*
	 * Actor holds the per-object state that the game's scene objects share: a kind code, a drawing
	 * layer, a state number, a fixed-point position with 8 fractional bits, a behaviour-specific vars
	 * array and a bounds rectangle. Its methods implement several object behaviours that are driven
	 * once per frame. These are a beam emitter that traces its reach, damages what it crosses and
	 * draws itself, a two-phase charge/stun timer, zones that set camera limits or scroll locks,
	 * trigger zones that route the player or a carried object, and proximity tests. Most methods read
	 * and write shared globals on Game and PlayerActor, so the order in which objects update affects
	 * who owns the camera or scroll lock.
	 */

	/**
	 * Behaviour-specific parameters. For the beam, vars[9] is the maximum reach, vars[12] the
	 * reach found this frame, vars[6] and vars[8] are countdowns reloaded from vars[5] and
	 * vars[7], and vars[11] is a phase counter where a negative value disables the beam.
	 */
	int[] vars;

	/**
	 * Static, so shared by all actors; applyInteractions sets it to 0 before a weapon-one
	 * attackAt.
	 */
	static int gameMode;

	/**
     * hasActive reports true only while this is above zero.
     */
	public static int activeCount;

	/**
	 * Blast animation drawn at the beam's end point when the beam is cut short.
	 */
	Sprite effect;

	/**
	 * Draws the beam from (screenX, screenY) using the reach updateHitPath left in vars[12]. When
	 * vars[0] is 3 the beam runs horizontally, to the left when flag 1 is set. Otherwise a
	 * friendly beam runs downward, and any other beam has zero length. A line is drawn first, then
	 * a blast at the end point, then segment sprites every 8 pixels. The clip is always reset to
	 * the full 240x320 screen at the end, so any early return added here must also restore it.
	 */
	private void drawBeam() {
		int pose = vars[12];
		int dx = 0;
		int dy = 0;
		// dx and dy stay 0 unless one of these branches applies, so a non-friendly beam with
		// vars[0] other than 3 draws only its start point.
		if (isVerticalMover()) {
			if (!hasFlag(1)) {
				dx = pose;
			} else {
				dx = -pose;
			}
		} else if (isFriendly()) {
			dy = pose;
		}

		// Clip to the area covered by a downward beam
		if (isFriendly()) MathUtil.setClip(0, screenY, 240, dy + 1);
		// The line is drawn under the downward clip when friendly; for horizontal beams the clip
		// set on the previous frame's exit is the full screen.
		Game.drawLine(MathUtil.graphics, screenX, screenY, screenX + dx, screenY + dy, Game.beamColor);

		// Draw blast effect at the end point
		if (pose < vars[9]) {
			assignSlotAnimation(1);
			if (isFriendly()) {
				// Friendly beams use effect animation 5; the others use 3 and mark the effect
				// dirty when flipped by flag 1.
				effect.play(5, -1);
			} else {
				effect.play(3, -1);
				if (hasFlag(1)) {
					setDirtyFlag(effect);
				}
			}
			// assignSlotAnimation(1) may leave effect null, so it is checked before positioning; a
			// finished blast is not moved any more.
			if (effect != null && !effect.isFinished()) {
				setAnimationPosition(effect, screenX + dx, screenY + dy, animator.extraFlags);
			}
		}

		// Draw beam
		if (isVerticalMover()) {
			if (actionA == null) {
				actionA = new Sprite(Game.spriteResources[4 + 48], screenX, screenY);
				actionA.play(2, -1);
			}
			// Horizontal tiles stop before the reach (i < pose), while the downward loop below
			// also draws one at the reach itself. For pose 16 that gives tiles at 0 and 8
			// horizontally, and at 0, 8 and 16 downward.
			for (int i = 0; i < pose; i += 8) {
				if (!hasFlag(1)) {
					actionA.setPosition(screenX + i, screenY);
				} else {
					actionA.setPosition(screenX - i, screenY);
				}
				actionA.draw();
			}
		} else if (isFriendly()) {
			if (actionA == null) {
				actionA = new Sprite(Game.spriteResources[4 + 48], screenX, screenY);
				actionA.play(1, -1);
			}
			for (int i = 0; i <= pose; i += 8) {
				actionA.setPosition(screenX, screenY + i);
				actionA.draw();
			}
		}

		// Restore clip
		MathUtil.setClip(0, 0, 240, 320);
	}

	/**
	 * vars[4] is a facing code: 0 here, 1 for isFacingRight, and any other value makes both false.
	 */
	private boolean isFacingLeft() {
		return vars[4] == 0;
	}

	private boolean isFacingRight() {
		return vars[4] == 1;
	}

	/**
	 * vars[0] == 3 selects the horizontal beam layout in drawBeam and updateHitPath, and the
	 * alternate sequence numbers in tick.
	 */
	private boolean isVerticalMover() {
		return vars[0] == 3;
	}

	/**
	 * Counter decremented once per unpaused tick; a positive value is the first of the two phases
	 * in tick.
	 */
	private boolean isCharging() {
		return vars[6] > 0;
	}

	/**
	 * Second-phase countdown, also decremented each unpaused tick and reloaded from vars[7].
	 */
	private boolean isStunned() {
		return vars[8] > 0;
	}

	/**
	 * Measures how far the beam reaches, stores it in vars[12] for drawBeam, then builds
	 * attackRect and applies damage. The beam is idle while it faces right and vars[6] is still
	 * counting, or whenever vars[11] is negative; in both cases vars[12] keeps its old value.
	 */
	private void updateHitPath() {
		if (isFacingRight() && isCharging()) return;
		if (vars[11] >= 0) {
			int offsetX = 0;
			int offsetY = 0;
			int mul = 0;
			// Reach grows in 8-pixel steps. With vars[9]=24 and no blocker, mul goes 0, 8, 16, 24
			// and the loop ends with vars[12]=24.
			int movementCost = 8;
			int maxMovement = vars[9] - 0;
			vars[12] = 0;
			// The blocker test runs before each step at the current tip, so a blocker over the
			// emitter itself leaves the reach at 0.
			while (mul < maxMovement) {	
				boolean blocked = false;
				for (int i = 0; i < Game.actorCount; i++) {
					Actor a = Game.actors[i];
					// Only actors of kind 100 with vars[0] == 35 stop the beam; their bounds are
					// refreshed with updateRect(3) before the point test.
					if (a != null && a.kind == 100 && a.vars[0] == 35) {
						a.updateRect(3);
						if(Game.pointInRect(posX + (offsetX << 8), posY + (offsetY << 8), a.bounds)) {
							blocked = true;
						}
					}
				}
				if (blocked) {
					break;
				}
				if (isVerticalMover()) {
					if (!hasFlag(1)) offsetX += movementCost;
					else offsetX -= movementCost;
				} else if (isFriendly()) {
					offsetY += movementCost;
				}
				mul += movementCost;
				vars[12] = mul;
			}
			// Beam rect
			int beamAreaX1 = posX;
			int beamAreaY1 = posY;
			// Pixel offsets are shifted by 8 to match the fixed-point positions.
			int beamAreaX2 = posX + (offsetX << 8);
			int beamAreaY2 = posY + (offsetY << 8);
			// making a bigger rect to intersect
			attackRect = Game.resetRect(attackRect);
			// Random padding added across the beam axis only, so the hit area varies slightly each
			// frame while its length stays exact.
			int touchArea = MathUtil.random(4);
			
			if (isFriendly()) {
				attackRect[0] = beamAreaX1 - touchArea;
				attackRect[1] = beamAreaY1;
				attackRect[2] = beamAreaX2 + touchArea;
				attackRect[3] = beamAreaY2;
			} else {
				// A leftward beam has its tip left of the emitter, so the X ends are swapped to
				// keep attackRect[0] <= attackRect[2]. The downward branch needs no swap because
				// offsetY never goes negative.
				if (hasFlag(1)) {
					attackRect[0] = beamAreaX2;
					attackRect[2] = beamAreaX1;
				} else {
					attackRect[0] = beamAreaX1;
					attackRect[2] = beamAreaX2;
				}
				attackRect[1] = beamAreaY1 - touchArea;
				attackRect[3] = beamAreaY2 + touchArea;
			}
			// Hit the player standing in the beam
			if (Actor.sharesLayer(this, Game.player)) {
				if (Game.rectsOverlap(attackRect, Game.player.attackRect)) {
					if (vars[10] == 0 || Game.player.state != 5) Game.player.takeDamage(this, Actor.getThreatValue(Game.player), 4);
				}
				// Bounds are refreshed so the companion test uses this frame's rectangle. Kind 33
				// spawns when the player's vars[35] is 2 and the player is left of the emitter,
				// and kind 197 when it is 6 and the player is to the right. linkChild runs only if
				// spawnCompanion reports success.
				updateRect(3);
				if (vars[10] != 0 && Game.rectsOverlap(bounds, Game.player.attackRect) && isFriendly()) {
					if (Game.player.vars[35] == 2 && Game.player.posX < posX) {
						if (spawnCompanion(33, Game.player.posX, Game.player.posY)) linkChild();					
					} else if (Game.player.vars[35] == 6 && Game.player.posX > posX) {
						if (spawnCompanion(197, Game.player.posX, Game.player.posY)) linkChild();
					}
				}
			}
			// Enemies must pass isHittableKind, return false from isVisible and share the layer.
			// The knockback vector passed on is the enemy's offset from the emitter.
			for (int i = 0; i < Game.enemyCount; i++) {
				Actor enemy = Game.enemies[i];
				if (isHittableKind(enemy.kind) && !Actor.isVisible(enemy) && Actor.sharesLayer(this, enemy)) {
					enemy.updateRect(1);
					if (Game.rectsOverlap(attackRect, enemy.attackRect)) {
						applyActionWithDefault(enemy, Actor.getThreatValue(enemy), 4, enemy.posX - posX, enemy.posY - posY, -1, false);
					}
				}
			}
		}
	}

	/**
	 * Per-frame update, skipped while paused. It drops any linked child, counts down vars[6] and
	 * vars[8], picks an animation, then runs the state machine. State 0 looks up the target named
	 * by vars[2] and moves to state 2 if found, otherwise to state 1. Both states 1 and 2 update
	 * the beam and alternate the phase counters; state 2 also steps a timed action.
	 */
	private void tick() {
		if (!isPaused()) {
			unlinkChild();
			if (vars[6] > 0) vars[6]--;
			if (vars[8] > 0) vars[8]--;
			// Animation update
			if (vars[11] < 0) {
				if (isVerticalMover()) playAnimation(4, -1);
				else playAnimation(1, -1);
			} else if (!isFacingLeft()) {
				// Only the last 15 ticks of the vars[6] countdown show sequence 5 or 2. On its
				// final tick (value 1), sound 16 plays if slot 3 matches.
				if (isCharging() && vars[6] < 16) {
					if (vars[6] == 1 && hasSlotMatch(3)) Game.playSound(16);
					if (isVerticalMover()) playAnimation(5, -1);
					else playAnimation(2, -1);
				} else if (isCharging()) {
					if (isVerticalMover()) playAnimation(4, -1);
					else playAnimation(1, -1);
				} else if (isStunned()) {
					if (isVerticalMover()) playAnimation(3, -1);
					else playAnimation(0, -1);
				}
			}
			// Action update
			switch (state) {
			case 0:
				// find target
				target2 = Actor.findPosition(vars[2]);
				if (target2 != null) {
					// Finding a target loads vars[8] from vars[7] and advances vars[11], so the
					// cycle starts in the odd phase, waiting for vars[8] to run out.
					if (vars[11] >= 0) {
						vars[8] = vars[7];
						vars[11]++;
					}
					target2.activate();
					setState2(2);
				} else {
					setState2(1);
				}
				break;
			case 1:
				updateHitPath();
				if (vars[11] >= 0) {
					// Even phase waits for vars[6] to reach 0, then loads vars[8]; odd phase waits
					// for vars[8], then loads vars[6]. With vars[5]=30 and vars[7]=20, the phases
					// last about 30 and 20 ticks in turn, and vars[11] rises by one at each
					// switch.
					if (vars[11] % 2 == 0 && !isCharging()) {
						vars[8] = vars[7];
						vars[11]++;
					} else if (vars[11] % 2 != 0 && !isStunned()) {
						vars[6] = vars[5];
						vars[11]++;
					}
				}
				break;
			case 2:
				updateHitPath();
				// State 2 adds the timed action with parameter vars[1], advanced by the engine's
				// frame time.
				stepTimedAction(vars[1], MathUtil.frameTime);
				if (vars[11] >= 0) {
					if (vars[11] % 2 == 0 && !isCharging()) {
						vars[8] = vars[7];
						vars[11]++;
					} else if (vars[11] % 2 != 0 && !isStunned()) {
						vars[6] = vars[5];
						vars[11]++;
					}
				}
				break;
			}
		}
	}

	/**
	 * Claims the camera when the tracked point is inside bounds and no other zone holds
	 * Game.cameraZone, then writes cameraLimits from bounds. Each bit of vars[1] enables one edge:
	 * 1 left, 2 top, 4 right minus 240, 8 bottom minus 320; unset edges get 0. With vars[1]=5,
	 * bounds[0]=2560 and bounds[2]=128000, the limits become 10, 0, 260, 0. Leaving the zone
	 * releases it and clears the limits.
	 */
	private void updateCameraBounds() {
		boolean flag = Game.pointInRect(Game.player.posX, Game.player.posY, bounds);
		// In player state 67, the position of the player's effect4 is tracked instead of the
		// player.
		if (Game.player.state == 67) flag = Game.pointInRect(Game.player.effect4.posX, Game.player.effect4.posY, bounds);
		if (Game.sceneType == 6) {
			if (Game.pointInRect(0, 0, bounds)) {
				// '+' binds tighter than '<<', so this is (cameraX + 120) << 8, the centre of the
				// 240x320 view in fixed point. In scene type 6 the zone counts only if its bounds
				// also contain the origin.
				flag = Game.pointInRect(Game.cameraX + 120 << 8, Game.cameraY + 160 << 8, bounds);
			} else {
				flag = false;
			}
		}
		if (flag && (Game.cameraZone == null || Game.cameraZone == this)) {
			if (Game.isCameraClamped()) {
				// The bottom edge can only move up, to the player's Y plus stepY plus a random
				// amount; bounds[3] itself is changed and is not restored later.
				int tempVar = Game.player.posY + Game.player.stepY + MathUtil.random(80);
				if (tempVar <= bounds[3]) bounds[3] = tempVar;
			}
			Game.cameraZone = this;
			if ((vars[1] & 1) != 0) {
				Game.cameraLimits[0] = bounds[0] >> 8;
			} else {
				Game.cameraLimits[0] = 0;
			}
			if ((vars[1] & 2) != 0) {
				Game.cameraLimits[1] = bounds[1] >> 8;
			} else {
				Game.cameraLimits[1] = 0;
			}
			if ((vars[1] & 4) != 0) {
				Game.cameraLimits[2] = (bounds[2] >> 8) - 240;
			} else {
				Game.cameraLimits[2] = 0;
			}
			if ((vars[1] & 8) != 0) {
				Game.cameraLimits[3] = (bounds[3] >> 8) - 320;
			} else {
				Game.cameraLimits[3] = 0;
			}
		} else if (Game.cameraZone == this) {
			Game.cameraZone = null;
			Game.clearCameraLimits(Game.cameraLimits);
		}
	}

	/**
	 * While active and overlapping the view, takes Game.scrollLock if it is free. vars[0] then
	 * picks which PlayerActor.scrollBounds edge to pin at this object's pixel position, but only
	 * when the player is on the far side of it. The value is clamped by the levelBounds pairs.
	 * When the view no longer overlaps, the holder calls computeOffset; scrollLock itself is not
	 * cleared here.
	 */
	private void updateCameraLock() {
		if (isActive2()) {
			if (Game.rectsOverlap(bounds, Game.viewRect)) {
				if (Game.scrollLock == null || Game.scrollLock == this) {
					Game.scrollLock = this;
					PlayerActor.pushPosition();
					// 0 pins the left edge when the player is at or right of the object, 1 the
					// right edge when at or left, 2 the top edge, and 3 the bottom edge.
					if (vars[0] == 0) {
						if (Game.player.posX >= posX) {
							PlayerActor.scrollBounds[0] = posX >> 8;
							PlayerActor.scrollBounds[0] = Game.clamp(PlayerActor.scrollBounds[0], Game.levelBounds[7], Game.levelBounds[2]);
						}
					} else if (vars[0] == 1) {
						if (Game.player.posX <= posX) {
							PlayerActor.scrollBounds[2] = posX >> 8;
							PlayerActor.scrollBounds[2] = Game.clamp(PlayerActor.scrollBounds[2], Game.levelBounds[7], Game.levelBounds[2]);
						}
					} else if (vars[0] == 2) {
						if (Game.player.posY >= posY) {
							PlayerActor.scrollBounds[1] = posY >> 8;
							PlayerActor.scrollBounds[1] = Game.clamp(PlayerActor.scrollBounds[1], Game.levelBounds[9], Game.levelBounds[3]);
						}
					} else if (vars[0] == 3) {
						if (Game.player.posY <= posY) {
							PlayerActor.scrollBounds[3] = posY >> 8;
							PlayerActor.scrollBounds[3] = Game.clamp(PlayerActor.scrollBounds[3], Game.levelBounds[9], Game.levelBounds[3]);
						}
					}
				}
			} else if (Game.scrollLock == this) {
				PlayerActor.computeOffset();
			}
		}
	}

	/**
	 * In states 0 and 1, removes the object once its animation finishes. The state is read again
	 * after kill(), so the pendingCount decrement depends on the state kill leaves behind. Other
	 * states do nothing, and a null animator keeps the object alive.
	 */
	private void releaseLink() {
		switch (this.state) {
		case 0:
		case 1:
			if (animator != null && animator.isFinished()) {
				this.kill();
				if (this.state == 0) {
					Game.pendingCount--;
				}
			}
			break;
		}
	}

	/**
	 * Runs trigger-zone behaviour selected by vars[0], and does nothing while the player's
	 * hasFlagBit1 is true. Case 9 catches the player and kind-1 actors standing on a docked
	 * kind-104 object. Cases 8, 7 and 6 run the same body, which branches on vars[0] again, so an
	 * edit must be copied to all three.
	 */
	private void applyInteractions() {
		PlayerActor player;
		Actor actor;
		if (Game.player.hasFlagBit1() == false) {
			switch (this.vars[0]) {
			case 9:
				{
					player = Game.player;
					// The player must have stood in the zone for more than 3 qualifying frames.
					// vars[6] resets only when the inner conditions fail while the outer state
					// checks pass, so once past 3 it fires on every such frame.
					if (player.state != 24 && !player.isFrozen() && !player.isInvulnerable()) {
						if (Actor.sharesLayer(this, player) && player.target3 != null && player.target3.kind == 104 && player.target3.isDocked() && Game.pointInRect(player.posX, player.posY, bounds)) {
							this.vars[6]++;
							if (this.vars[6] > 3) {
								player.computeTarget(4);
								PlayerActor.setMode(MathUtil.random(this.vars[5]));
								player.setDelay(24);
							}
						} else {
							this.vars[6] = 0;
						}
					}
					for (int lcv1 = 0; lcv1 < Game.actorCount; lcv1++) {
						Actor activator = Game.actors[lcv1];
						// This condition is negated: it lists every reason a kind-1 actor is not
						// captured. Actors failing it fall through to the kind 15 and kind 7
						// checks, and the else branch handles captured ones.
						if (activator.kind != 1 || Actor.isVisible(activator) || activator.isStatusHeld() || !Game.pointInRect(activator.posX, activator.posY, bounds) || activator.target3 == null || activator.target3.kind != 104 || !activator.target3.isDocked() || activator.state == 40 || activator.state == 41 || activator.state == 68 || activator.isAttackState()) {
							if (activator.kind == 15 && Game.pointInRect(activator.posX, activator.posY, bounds) && activator.target3 != null && activator.target3.kind == 104 && activator.target3.isDocked()) {
								// A kind-15 actor is removed unless the random draw is 0, in which
								// case it survives with vars[2] set to 1.
								int x = MathUtil.random(this.vars[5] * 20);
								if (x != 0) {
									activator.kill();
								} else {
									activator.vars[2] = 1;
								}
							} else if (activator.kind == 7 && (activator.isWeaponOne() || activator.isWeaponTwo())) {
								if (Game.pointInRect(activator.posX, activator.posY, bounds) && activator.target3 != null && activator.target3.kind == 104 && activator.target3.isDocked()) {
									activator.kill();
									// Weapon-two actors trigger attackAt mode 0 at this zone;
									// weapon-one actors clear gameMode and trigger mode 1.
									if (activator.isWeaponTwo()) {
										attackAt(this.posX, this.posY, 0);
									} else if (activator.isWeaponOne()) {
										gameMode = 0;
										attackAt(this.posX, this.posY, 1);
									}
								} else {
									continue;
								}
							} else {
								continue;
							}
						} else {
							// Captured actors that are not status-done start action 68 if locked,
							// else 40, and are placed via computeTilePosition(vars[4], 0).
							// Status-done ones take a 9999-point interaction instead.
							if (!activator.isStatusDone()) {
								activator.setMoveCount(4);
								if (activator.isLocked()) {
									activator.startAction(68);
								} else {
									activator.startAction(40);
								}
								int x = MathUtil.random(this.vars[5] * 20);
								// A zero draw is replaced by 51200, so vars[38] is never left at
								// 0.
								if (x == 0) {
									activator.vars[38] = 51200;
								} else {
									activator.vars[38] = x;
								}
								activator.computeTilePosition(this.vars[4], 0);
							} else {
								this.interactWith(activator, 9999, 17, 0, 0, -1);
							}
						}
					}
				}
				break;
			case 8:
				player = Game.player;
				// Only player states 2, 3, 6 and 7 can use the zone. vars[6] counts frames inside
				// it, and leaving resets it to 0.
				if (player.state == 3 || player.state == 2 || player.state == 6 || player.state == 7) {
					if (Actor.sharesLayer(this, player) && Game.pointInRect(player.posX, player.posY, bounds) && !Game.player.paused) {
						player.blocked = false;
						this.vars[6]++;
						// vars[3] is the required direction, each with its own held-key mask: 0
						// uses 8256, 1 uses 4112, 2 uses 1028 and 3 uses 2304. The key must have
						// been held for more than 3 frames.
						boolean keyPressed = (Game.keyHoldFrames > 3 && ((this.vars[3] == 0 && Game.isKeyHeld(8256)) || (this.vars[3] == 1 && Game.isKeyHeld(4112)) || (this.vars[3] == 2 && Game.isKeyHeld(1028)) || (this.vars[3] == 3 && Game.isKeyHeld(2304))));
						if (keyPressed && this.vars[6] > 3) {
							Game.playSound(22);
							// Direction codes map to targets as 2 to 0, 0 to 2, 3 to 4 and 1 to 6.
							// Type 6 accepts directions 2, 0 and 1, moves the player to layer 70
							// and uses delay 25. Type 7 accepts 3, 0 and 1 with delay 28. Type 8
							// accepts all four with delay 31 and no route offset.
							if (this.vars[0] == 6) {
								if (this.vars[3] == 2 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 2) {
										player.computeTarget(0);
									} else if (this.vars[3] == 0) {
										player.computeTarget(2);
									} else if (this.vars[3] == 1) {
										player.computeTarget(6);
									}
									player.layer = 70;
									player.setRouteOffset(this.vars[4], this.vars[5]);
									player.setDelay(25);
								}
							} else if (this.vars[0] == 7) {
								if (this.vars[3] == 3 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 3) {
										player.computeTarget(4);
									} else if (this.vars[3] == 0) {
										player.computeTarget(2);
									} else if (this.vars[3] == 1) {
										player.computeTarget(6);
									}
									player.setRouteOffset(this.vars[4], this.vars[5]);
									player.setDelay(28);
								}
							} else if (this.vars[0] == 8) {
								if (this.vars[3] == 2) {
									player.computeTarget(0);
								} else if (this.vars[3] == 3) {
									player.computeTarget(4);
								} else if (this.vars[3] == 0) {
									player.computeTarget(2);
								} else if (this.vars[3] == 1) {
									player.computeTarget(6);
								}
								player.setDelay(31);
							}
						}
					} else {
						this.vars[6] = 0;
					}
				}
				// A carried kind-14 object in state 4 or 5, with vars[6] of 2 or 4, is aligned
				// when its vars[2] matches this zone's direction under the same mapping. For
				// example, vars[2]=4 needs vars[3]=3.
				actor = Game.carriedActor;
				if (actor != null && actor.kind == 14 && (actor.state == 4 || actor.state == 5)) {
					if (Actor.sharesLayer(this, actor) && Game.pointInRect(actor.posX, actor.posY, bounds)) {
						boolean aligned = false;
						if (actor.vars[6] == 2 || actor.vars[6] == 4) {
							switch (actor.vars[2]) {
								case 0:
									{
										if (this.vars[3] == 2) {
											aligned = true;
										}
									}
									break;
								case 2:
									{
										if (this.vars[3] == 0) {
											aligned = true;
										}
									}
									break;
								case 4:
									{
										if (this.vars[3] == 3) {
											aligned = true;
										}
									}
									break;
								case 6:
									{
										if (this.vars[3] == 1) {
											aligned = true;
										}
									}
									break;
							}
						}
						if (aligned) {
							Game.playSound(22);
							// An aligned object gets back the same direction code the test
							// required, and sub-action 6, 9 or 12 starts. setOrigin is called on
							// this zone, not on the carried object. For type 6, an aligned
							// direction 3 plays the sound but starts nothing.
							if (this.vars[0] == 6) {
								if (this.vars[3] == 2 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 2) {
										actor.vars[2] = 0;
									} else if (this.vars[3] == 0) {
										actor.vars[2] = 2;
									} else if (this.vars[3] == 1) {
										actor.vars[2] = 6;
									}
									actor.layer = 70;
									setOrigin(this.vars[4], this.vars[5]);
									actor.startSubAction(6);
								}
							} else if (this.vars[0] == 7) {
								if (this.vars[3] == 3 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 3) {
										actor.vars[2] = 4;
									} else if (this.vars[3] == 0) {
										actor.vars[2] = 2;
									} else if (this.vars[3] == 1) {
										actor.vars[2] = 6;
									}
									setOrigin(this.vars[4], this.vars[5]);
									actor.startSubAction(9);
								}
							} else if (this.vars[0] == 8) {
								if (this.vars[3] == 2) {
									actor.vars[2] = 0;
								} else if (this.vars[3] == 3) {
									actor.vars[2] = 4;
								} else if (this.vars[3] == 0) {
									actor.vars[2] = 2;
								} else if (this.vars[3] == 1) {
									actor.vars[2] = 6;
								}
								actor.startSubAction(12);
							}
						}
					}
				}
				// Type-7 zones also push kind-1 actors in states 4, 5 or 44 whose vars[7] matches
				// the direction: 3 needs 4, 1 needs 6 and 0 needs 2. Direction 2 never matches
				// here.
				if (this.vars[0] == 7) {
					for (int lcv0 = 0; lcv0 < Game.actorCount; lcv0++) {
						Actor smarty = Game.actors[lcv0];
						if (smarty.kind == 1 && !Actor.isVisible(smarty) && Actor.sharesLayer(this, smarty) && !smarty.isLocked() && !smarty.isStatusHeld() && Game.pointInRect(smarty.posX, smarty.posY, bounds) && (smarty.state == 4 || smarty.state == 5 || smarty.state == 44)) {
							if (this.vars[3] == 3) {
								if (smarty.vars[7] == 4) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							} else if (this.vars[3] == 1) {
								if (smarty.vars[7] == 6) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							} else if (this.vars[3] == 0) {
								if (smarty.vars[7] == 2) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							}
						}
					}
				}
				break;
			// Same body as case 8; it is reached when vars[0] is 7, so only the type-7 branches
			// inside can run.
			case 7:
				player = Game.player;
				if (player.state == 3 || player.state == 2 || player.state == 6 || player.state == 7) {
					if (Actor.sharesLayer(this, player) && Game.pointInRect(player.posX, player.posY, bounds) && !Game.player.paused) {
						player.blocked = false;
						this.vars[6]++;
						boolean keyPressed = (Game.keyHoldFrames > 3 && ((this.vars[3] == 0 && Game.isKeyHeld(8256)) || (this.vars[3] == 1 && Game.isKeyHeld(4112)) || (this.vars[3] == 2 && Game.isKeyHeld(1028)) || (this.vars[3] == 3 && Game.isKeyHeld(2304))));
						if (keyPressed && this.vars[6] > 3) {
							Game.playSound(22);
							if (this.vars[0] == 6) {
								if (this.vars[3] == 2 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 2) {
										player.computeTarget(0);
									} else if (this.vars[3] == 0) {
										player.computeTarget(2);
									} else if (this.vars[3] == 1) {
										player.computeTarget(6);
									}
									player.layer = 70;
									player.setRouteOffset(this.vars[4], this.vars[5]);
									player.setDelay(25);
								}
							} else if (this.vars[0] == 7) {
								if (this.vars[3] == 3 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 3) {
										player.computeTarget(4);
									} else if (this.vars[3] == 0) {
										player.computeTarget(2);
									} else if (this.vars[3] == 1) {
										player.computeTarget(6);
									}
									player.setRouteOffset(this.vars[4], this.vars[5]);
									player.setDelay(28);
								}
							} else if (this.vars[0] == 8) {
								if (this.vars[3] == 2) {
									player.computeTarget(0);
								} else if (this.vars[3] == 3) {
									player.computeTarget(4);
								} else if (this.vars[3] == 0) {
									player.computeTarget(2);
								} else if (this.vars[3] == 1) {
									player.computeTarget(6);
								}
								player.setDelay(31);
							}
						}
					} else {
						this.vars[6] = 0;
					}
				}
				actor = Game.carriedActor;
				if (actor != null && actor.kind == 14 && (actor.state == 4 || actor.state == 5)) {
					if (Actor.sharesLayer(this, actor) && Game.pointInRect(actor.posX, actor.posY, bounds)) {
						boolean aligned = false;
						if (actor.vars[6] == 2 || actor.vars[6] == 4) {
							switch (actor.vars[2]) {
								case 0:
									{
										if (this.vars[3] == 2) {
											aligned = true;
										}
									}
									break;
								case 2:
									{
										if (this.vars[3] == 0) {
											aligned = true;
										}
									}
									break;
								case 4:
									{
										if (this.vars[3] == 3) {
											aligned = true;
										}
									}
									break;
								case 6:
									{
										if (this.vars[3] == 1) {
											aligned = true;
										}
									}
									break;
							}
						}
						if (aligned) {
							Game.playSound(22);
							if (this.vars[0] == 6) {
								if (this.vars[3] == 2 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 2) {
										actor.vars[2] = 0;
									} else if (this.vars[3] == 0) {
										actor.vars[2] = 2;
									} else if (this.vars[3] == 1) {
										actor.vars[2] = 6;
									}
									actor.layer = 70;
									setOrigin(this.vars[4], this.vars[5]);
									actor.startSubAction(6);
								}
							} else if (this.vars[0] == 7) {
								if (this.vars[3] == 3 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 3) {
										actor.vars[2] = 4;
									} else if (this.vars[3] == 0) {
										actor.vars[2] = 2;
									} else if (this.vars[3] == 1) {
										actor.vars[2] = 6;
									}
									setOrigin(this.vars[4], this.vars[5]);
									actor.startSubAction(9);
								}
							} else if (this.vars[0] == 8) {
								if (this.vars[3] == 2) {
									actor.vars[2] = 0;
								} else if (this.vars[3] == 3) {
									actor.vars[2] = 4;
								} else if (this.vars[3] == 0) {
									actor.vars[2] = 2;
								} else if (this.vars[3] == 1) {
									actor.vars[2] = 6;
								}
								actor.startSubAction(12);
							}
						}
					}
				}
				if (this.vars[0] == 7) {
					for (int lcv0 = 0; lcv0 < Game.actorCount; lcv0++) {
						Actor smarty = Game.actors[lcv0];
						if (smarty.kind == 1 && !Actor.isVisible(smarty) && Actor.sharesLayer(this, smarty) && !smarty.isLocked() && !smarty.isStatusHeld() && Game.pointInRect(smarty.posX, smarty.posY, bounds) && (smarty.state == 4 || smarty.state == 5 || smarty.state == 44)) {
							if (this.vars[3] == 3) {
								if (smarty.vars[7] == 4) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							} else if (this.vars[3] == 1) {
								if (smarty.vars[7] == 6) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							} else if (this.vars[3] == 0) {
								if (smarty.vars[7] == 2) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							}
						}
					}
				}
				break;
			// Same body again, reached when vars[0] is 6; only the type-6 branches and none of the
			// smarty loop apply.
			case 6:
				player = Game.player;
				if (player.state == 3 || player.state == 2 || player.state == 6 || player.state == 7) {
					if (Actor.sharesLayer(this, player) && Game.pointInRect(player.posX, player.posY, bounds) && !Game.player.paused) {
						player.blocked = false;
						this.vars[6]++;
						boolean keyPressed = (Game.keyHoldFrames > 3 && ((this.vars[3] == 0 && Game.isKeyHeld(8256)) || (this.vars[3] == 1 && Game.isKeyHeld(4112)) || (this.vars[3] == 2 && Game.isKeyHeld(1028)) || (this.vars[3] == 3 && Game.isKeyHeld(2304))));
						if (keyPressed && this.vars[6] > 3) {
							Game.playSound(22);
							if (this.vars[0] == 6) {
								if (this.vars[3] == 2 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 2) {
										player.computeTarget(0);
									} else if (this.vars[3] == 0) {
										player.computeTarget(2);
									} else if (this.vars[3] == 1) {
										player.computeTarget(6);
									}
									player.layer = 70;
									player.setRouteOffset(this.vars[4], this.vars[5]);
									player.setDelay(25);
								}
							} else if (this.vars[0] == 7) {
								if (this.vars[3] == 3 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 3) {
										player.computeTarget(4);
									} else if (this.vars[3] == 0) {
										player.computeTarget(2);
									} else if (this.vars[3] == 1) {
										player.computeTarget(6);
									}
									player.setRouteOffset(this.vars[4], this.vars[5]);
									player.setDelay(28);
								}
							} else if (this.vars[0] == 8) {
								if (this.vars[3] == 2) {
									player.computeTarget(0);
								} else if (this.vars[3] == 3) {
									player.computeTarget(4);
								} else if (this.vars[3] == 0) {
									player.computeTarget(2);
								} else if (this.vars[3] == 1) {
									player.computeTarget(6);
								}
								player.setDelay(31);
							}
						}
					} else {
						this.vars[6] = 0;
					}
				}
				actor = Game.carriedActor;
				if (actor != null && actor.kind == 14 && (actor.state == 4 || actor.state == 5)) {
					if (Actor.sharesLayer(this, actor) && Game.pointInRect(actor.posX, actor.posY, bounds)) {
						boolean aligned = false;
						if (actor.vars[6] == 2 || actor.vars[6] == 4) {
							switch (actor.vars[2]) {
								case 0:
									{
										if (this.vars[3] == 2) {
											aligned = true;
										}
									}
									break;
								case 2:
									{
										if (this.vars[3] == 0) {
											aligned = true;
										}
									}
									break;
								case 4:
									{
										if (this.vars[3] == 3) {
											aligned = true;
										}
									}
									break;
								case 6:
									{
										if (this.vars[3] == 1) {
											aligned = true;
										}
									}
									break;
							}
						}
						if (aligned) {
							Game.playSound(22);
							if (this.vars[0] == 6) {
								if (this.vars[3] == 2 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 2) {
										actor.vars[2] = 0;
									} else if (this.vars[3] == 0) {
										actor.vars[2] = 2;
									} else if (this.vars[3] == 1) {
										actor.vars[2] = 6;
									}
									actor.layer = 70;
									setOrigin(this.vars[4], this.vars[5]);
									actor.startSubAction(6);
								}
							} else if (this.vars[0] == 7) {
								if (this.vars[3] == 3 || this.vars[3] == 0 || this.vars[3] == 1) {
									if (this.vars[3] == 3) {
										actor.vars[2] = 4;
									} else if (this.vars[3] == 0) {
										actor.vars[2] = 2;
									} else if (this.vars[3] == 1) {
										actor.vars[2] = 6;
									}
									setOrigin(this.vars[4], this.vars[5]);
									actor.startSubAction(9);
								}
							} else if (this.vars[0] == 8) {
								if (this.vars[3] == 2) {
									actor.vars[2] = 0;
								} else if (this.vars[3] == 3) {
									actor.vars[2] = 4;
								} else if (this.vars[3] == 0) {
									actor.vars[2] = 2;
								} else if (this.vars[3] == 1) {
									actor.vars[2] = 6;
								}
								actor.startSubAction(12);
							}
						}
					}
				}
				if (this.vars[0] == 7) {
					for (int lcv0 = 0; lcv0 < Game.actorCount; lcv0++) {
						Actor smarty = Game.actors[lcv0];
						if (smarty.kind == 1 && !Actor.isVisible(smarty) && Actor.sharesLayer(this, smarty) && !smarty.isLocked() && !smarty.isStatusHeld() && Game.pointInRect(smarty.posX, smarty.posY, bounds) && (smarty.state == 4 || smarty.state == 5 || smarty.state == 44)) {
							if (this.vars[3] == 3) {
								if (smarty.vars[7] == 4) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							} else if (this.vars[3] == 1) {
								if (smarty.vars[7] == 6) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							} else if (this.vars[3] == 0) {
								if (smarty.vars[7] == 2) {
									if (!smarty.isStatusDone()) {
										smarty.startAction(40);
										smarty.computeTilePosition(this.vars[4], this.vars[5]);
									} else {
										this.interactWith(smarty, 9999, 17, 0, 0, -1);
									}
								}
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Only vars[0] == 14 has behaviour, chosen by getOwnerY().
	 */
	private void updateSpecialAction() {
		switch (vars[0]) {
		case 14:
			switch (getOwnerY()) {
				// With slot 3 matched, every non-null object not in state 2, and not of type 8, 9,
				// 20, 21 or 16, that lies inside bounds calls finishAction(false), once per such
				// object. It is then set to state 2 unless its type is 25, 1, 6 or 7.
				case 2:
				case 12:
				{
					if (hasSlotMatch(3)) {
						for (int i = 0; i < Game.objectCount; i++) {
							Actor a = Game.objects[i];
							if (a != null && a.state != 2 && a.vars[0] != 8 && a.vars[0] != 9 && a.vars[0] != 20 && a.vars[0] != 21 && a.vars[0] != 16) {
								if (Game.actorInRect(a, bounds)) {
									finishAction(false);
									if (a.vars[0] != 25 && a.vars[0] != 1 && a.vars[0] != 6 && a.vars[0] != 7) {
										a.state = 2;
									}
								}
							}
						}
					}
					break;
				}				
				// Cases 10 and 9 chain animations: when the current one ends, 10 switches to
				// sequence 12 and 9 to sequence 10.
				case 10:
					if (animator.isFinished()) playAnimation(12, -1);
					break;
				case 9:
					if (animator.isFinished()) playAnimation(10, 1);
					break;
				// Completes with finishAction(true) when slot 3 matches and the player's
				// attackRect overlaps collisionBox.
				case 4:
					if (collisionBox == null) updateRect(0);
					if (hasSlotMatch(3)) {
						if (Game.rectsOverlap(Game.player.attackRect, collisionBox)) finishAction(true);
					}
			}
		}
	}

	/**
	 * Side one or three always passes. Otherwise this object and the partner found through vars[6]
	 * must both be in state 1, 2 or 3, and a missing partner counts as passing.
	 */
	private boolean isPairValid() {
		if (isSideOne() || isSideThree()) {
			return true;
		}
		boolean b1 = false;
		boolean b2 = false;
		if (state == 2 || state == 3 || state == 1) {
			b1 = true;
		}
		Actor a = findByLinkId(vars[6]);
		if (a != null) {
			if (a.state == 2 || a.state == 3 || a.state == 1) {
				b2 = true;
			}
		} else {
			b2 = true;
		}
		return b1 && b2;
	}

	/**
	 * Requires player flag 512. For vars[1] 0 or 4 the player must be within 120 pixels vertically
	 * and 400 horizontally; 2 or 6 swaps the axes; any other value uses the flag alone. For
	 * example, vars[1]=0 with distX 300 and distY 100 is near.
	 */
	private boolean isNearPlayer() {
		int distX = MathUtil.fixedToInt(MathUtil.abs(posX - Game.player.posX));
		int distY = MathUtil.fixedToInt(MathUtil.abs(posY - Game.player.posY));
		boolean flag = Game.player.hasFlag(512);

		switch (vars[1]) {
			case 0:
			case 4:
				flag &= (distY < 120 && distX < 400);
				break;
			case 2:
			case 6:
				flag &= (distX < 120 && distY < 400);
				break;
		}

		return flag;
	}

	/**
	 * This is not the exact opposite of isNearPlayer. With vars[1]=0, flag set, distX 100 and
	 * distY 150, both methods return false. Without flag 512 this is always true.
	 */
	private boolean isFarFromPlayer() {
		int distX = MathUtil.fixedToInt(MathUtil.abs(posX - Game.player.posX));
		int distY = MathUtil.fixedToInt(MathUtil.abs(posY - Game.player.posY));
		boolean flag = !Game.player.hasFlag(512);

		switch (vars[1]) {
			case 0:
			case 4:
				flag |= distY > 200 || distX > 400;
				break;
			case 2:
			case 6:
				flag |= distX > 200 || distY > 400;
				break;
		}

		return flag; 
	}

	/**
	 * Puts a kind-6 owner into state 2 as well as this object; a null owner or one of another kind
	 * is left as it is.
	 */
	private void resetView() {
		Actor host = getOwner();
		if (host != null) {
			if (host.kind == 6) {
				host.setState(2);
			}
		}
		setState(2);
	}

	// ---- Members first kept in a separate piece:
	/*
	 * Per-frame behaviours for the different actor types, each one reading per-type slots from params
	 * and reaching the player, the actor lists and the scene lists through GameWorld's static fields.
	 * Most behaviours are small state machines keyed by state or params[17], with countdown timers in
	 * params slots that move them to the next phase when they run out. Zone actors test the player or
	 * scene actors against their bounds and link them through target3, which updateRidingOnPlatform
	 * and updateMountAction later read. The pickup routine combines several of these: it rides
	 * platforms, falls, checks whether the player collects it, applies the item effect, then spawns a
	 * follow-up actor and removes itself.
	 */

	/**
	 * Only set here by updateSaveMenu, which resets it to 0 when it starts a script.
	 */
	static int       cooldown;
	public static int sharedValue;                   // screen-space y
	 /**
	  * The player's current item slot, which tryConsumeSlot and the pickup cases pass to snapY,
	  * updateFacing and addSlotBonus.
	  */
	 private int       itemIndex;
	Sprite actionB;
     /**
      * Kept by updateSpawner so the effect's closing sequence can be started when its lifetime
      * ends.
      */
     Actor     effect4;                   // effect actor spawned by this one

	/**
	 * Beam state machine: hits the player and scene actors on the line
	 * between this actor and its owner while the timer runs.
	 */
	private void updateBehavior() {
		TileMap tileMap;
		// States: 0 sets up the animations, 1 idles, 2 fires while params[1] counts down, 3 waits
		// out params[3]. Nothing in this routine moves from 1 to 2.
		switch (state) {
			case 0:
				tileMap = Game.spriteResources[48];
				if (isPlayerSide()) {
					actionA = ensureAnimation(tileMap, actionA, 2, -1);
				} else {
					// On the enemy side the main animation follows the beam's direction toward the
					// owner: same row gives 6, same column gives 8, anything else (or no owner)
					// keeps 2.
					int animIndex = 2;
					Actor owner = getOwner();
					if (owner != null) {
						if (posY == owner.posY) {
							animIndex = 6;
						} else if (posX == owner.posX) {
							animIndex = 8;
						}
					}
					actionA = ensureAnimation(tileMap, actionA, animIndex, -1);
				}
				actionB = ensureAnimation(tileMap, actionB, 1, -1);
				setState(1);
				return;

			case 1:
				// Every live actor within 120 whose params[0] is 0 or 3 gets a particle up to 2560
				// away on each axis, and resetView runs once for each such actor.
				if (hasSlotMatch(3)) {
					for (int actorIndex = 0; actorIndex < Game.actorCount; actorIndex++) {
						Actor entity = Game.actors[actorIndex];
						if (entity != null
								&& entity.state != 2
								&& (entity.params[0] == 0 || entity.params[0] == 3)
								&& Game.distance(this, entity) <= 120) {
							Game.spawnParticle(
									entity.posX + MathUtil.randomInRange(-2560, 2560),
									entity.posY + MathUtil.randomInRange(-2560, 2560),
									22,
									0);
							resetView();
						}
					}
				}
				return;

			case 2:
				// The pre-decrement gives a beam of N active frames for params[1] = N: the values
				// N-1 down to 0 pass the test, and the frame after that enters state 3.
				if (--params[1] >= 0) {
					boolean hitTarget = false;
					// The player side uses a plain 120 radius. The enemy side treats the beam as
					// the segment from this actor to its owner, so getOwner() must be non-null
					// here.
					if (isPlayerSide()) {
						if (Game.distance(this, Game.player) <= 120) {
							hitTarget = true;
						}
					} else {
						Actor owner = getOwner();
						int startX = posX;
						int startY = posY;
						int endX = owner.posX;
						int endY = owner.posY;
						int[] targetRect;
						// An equipped player in state 38 is tested with its collisionBox instead
						// of its bounds.
						if (Game.player.isEquipped() && Game.player.state == 38) {
							targetRect = Game.player.collisionBox;
						} else {
							targetRect = Game.player.bounds;
						}

						int rectX = targetRect[0];
						int rectY = targetRect[1];
						int rectWidth = targetRect[2] - targetRect[0];
						int rectHeight = targetRect[3] - targetRect[1];
						int firstAxisMin;
						int firstAxisMax;
						boolean inBounds;
						// The segment test is only reached if the target's position lies within
						// the beam's span along its main axis. For a beam from (100,50) to
						// (400,50) the span is 100..400, so a player at posX 250 goes on to
						// segmentHits and one at 450 does not.
						if (startX == endX) {
							firstAxisMin = MathUtil.minOf(startY, endY);
							firstAxisMax = MathUtil.maxOf(startY, endY);
							inBounds = Game.player.posY >= firstAxisMin && Game.player.posY <= firstAxisMax;
						} else {
							firstAxisMin = MathUtil.minOf(startX, endX);
							firstAxisMax = MathUtil.maxOf(startX, endX);
							inBounds = Game.player.posX >= firstAxisMin && Game.player.posX <= firstAxisMax;
						}
						if (inBounds && Game.segmentHits(startX, startY, endX, endY, rectX, rectY, rectWidth, rectHeight)) {
							hitTarget = true;
						}
					}

					if (hitTarget) {
						// The player is hit at most once per frame, however many of the tests
						// pass.
						interactWith(Game.player, 30, 23, 0, 0, -1);
					}

					// Scene actors of a special kind that are not visible go through the same
					// radius or segment test, but against their own bounds and with the overload
					// that passes false.
					int sceneIndex = 0;
					while (sceneIndex < Game.sceneCount) {
						Actor entity = Game.sceneActors[sceneIndex];
						if (isSpecialKind(entity.kind) && !isVisible(entity)) {
							boolean pierceHit = false;
							if (isPlayerSide()) {
								if (Game.distance(this, entity) <= 120) {
									pierceHit = true;
								}
								if (pierceHit) {
									interactWith(entity, 30, 23, 0, 0, -1, false);
								}
							} else {
								Actor owner = getOwner();
								int startX = posX;
								int startY = posY;
								int endX = owner.posX;
								int endY = owner.posY;
								int[] targetRect = entity.bounds;
								int rectX = targetRect[0];
								int rectY = targetRect[1];
								int rectWidth = targetRect[2] - targetRect[0];
								int rectHeight = targetRect[3] - targetRect[1];
								int firstAxisMin;
								int firstAxisMax;
								boolean inBounds;
								if (startX == endX) {
									firstAxisMin = MathUtil.minOf(startY, endY);
									firstAxisMax = MathUtil.maxOf(startY, endY);
									inBounds = entity.posY >= firstAxisMin && entity.posY <= firstAxisMax;
								} else {
									firstAxisMin = MathUtil.minOf(startX, endX);
									firstAxisMax = MathUtil.maxOf(startX, endX);
									inBounds = entity.posX >= firstAxisMin && entity.posX <= firstAxisMax;
								}
								if (inBounds && Game.segmentHits(startX, startY, endX, endY, rectX, rectY, rectWidth, rectHeight)) {
									pierceHit = true;
								}
								if (pierceHit) {
									interactWith(entity, 30, 23, 0, 0, -1, false);
								}
							}
						}
						sceneIndex++;
					}
					return;
				}
				setState(3);
				return;

			case 3:
				// Returns to idle on the frame params[3] drops below zero. The counter is not
				// reloaded here, so it stays negative after that.
				if (--params[3] < 0) {
					setState(1);
				}
				return;
		}
	}

	/**
	 * Link scene actors standing inside this zone to it, and unlink those that left.
	 */
	private void linkNearbyTargets() {
		// Three kinds qualify, each only when it shares a layer and its origin is inside bounds:
		// kind 1 when not visible, kind 15 always, and kind 7 only while falling or thrown. The
		// continue skips the unlink step for them.
		for (int actorIndex = 0; actorIndex < Game.sceneCount; actorIndex++) {
			Actor entity = Game.sceneActors[actorIndex];
			if (entity.kind == 1
					&& !isVisible(entity)
					&& sharesLayer(this, entity)
					&& Game.pointInRect(entity.posX, entity.posY, bounds)) {
				entity.target3 = this;
				continue;
			}
			if (entity.kind == 15
					&& sharesLayer(this, entity)
					&& Game.pointInRect(entity.posX, entity.posY, bounds)) {
				entity.target3 = this;
				continue;
			}
			if (entity.kind == 7
					&& sharesLayer(this, entity)
					&& (entity.isFalling() || entity.isThrown())
					&& Game.pointInRect(entity.posX, entity.posY, bounds)) {
				entity.target3 = this;
				continue;
			}
			// Any actor that fails every test, such as a kind 7 that has landed, loses its link,
			// but only if the link points at this zone. Links to other zones are left alone.
			if (entity.target3 == this) {
				entity.target3 = null;
			}
		}
	}

	/**
	 * Reset the cursor position.
	 */
	public static void resetCursor() {
		cursorX = 0;
		cursorY = 0;
	}

	/**
	 * Randomly spawn an effect actor in this zone, keep it for a while, then wait before the next one.
	 */
	private void updateSpawner() {
		// params[17] is the phase: 0 waits to spawn, 1 keeps the effect alive, 2 cools down.
		switch (params[17]) {
			case 0:
				// Rolls once every 16 frames, with params[10] used as a percentage threshold.
				if (MathUtil.frameTick % 16 == 0 && Game.rollBetween(0, 100) <= params[10]) {
					int spawnId = Game.nextSpawnId();
					// The spawn point is derived from bounds and converted with tileToPixel before
					// going into the parameter array, with the new spawn id in its fifth slot.
					int spawnX = boundsX(bounds);
					int spawnY = boundsY(bounds);
					Actor effectActor = createObject(4, new short[] {
						4,
						(short) -1,
						(short) MathUtil.tileToPixel(spawnX),
						(short) MathUtil.tileToPixel(spawnY),
						(short) spawnId,
						0,
						0,
						20,
						0,
						0,
						(short) -1,
						0,
						-1,
						100
					});
					effectActor.layer = 10;
					effectActor.setSequenceForced(0, 1);
					effectActor.addFlags(4096);
					effect4 = effectActor;
					params[17] = 1;
				}
				return;

			case 1:
				// params[3] is the lifetime of the current effect and is reloaded from params[4].
				// With params[4] = 60, every effect after the first lasts 60 frames.
				if (--params[3] <= 0) {
					effect4.playAnimation(2, 1);
					effect4 = null;
					params[3] = params[4];
					params[17] = 2;
				}
				return;

			case 2:
				// The cooldown params[9] is reloaded from params[8] before returning to phase 0.
				if (--params[9] <= 0) {
					params[9] = params[8];
					params[17] = 0;
				}
				return;
		}
	}

	/**
	 * Hold the player while inside this zone and release it on leaving.
	 */
	private void updateCatchPlayer() {
		int playerState = Game.player.state;
		// In states 74 and 24 the zone neither catches nor releases, so target3 keeps whatever
		// value it had.
		if (playerState == 74 || playerState == 24) {
			return;
		}

		if (Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
			// The 15-frame delay is only applied on entry, while the player is not already caught.
			// The link itself is refreshed every frame.
			if (!Game.player.isCaught()) {
				Game.player.setDelay(15);
			}
			Game.player.target3 = this;
			return;
		}

		// A release only happens when this zone holds the player, so overlapping zones never
		// release each other's catch.
		if (Game.player.target3 == this) {
			Game.player.setDelay(2);
			Game.player.target3 = null;
			Game.refreshFlag = 1;
		}
	}

	/**
	 * Shake the screen with a strength chosen by params[3].
	 */
	private void spawnBurst() {
		// params[3] is the intensity: 0, 1 and 2 shake at 3, 7 and 12. Any other value gives no
		// shake.
		switch (params[3]) {
			case 0:
				Game.shakeScreen(3, 3, 80);
				return;
			case 1:
				Game.shakeScreen(7, 7, 80);
				return;
			case 2:
				Game.shakeScreen(12, 12, 80);
		}
	}

	/**
	 * While the player is inside this zone: play a sound, shake the screen in bursts
	 * and spawn falling particles.
	 */
	private void updateTrap() {
		boolean spawnParticle = false;
		int particleFrame;
		// Everything, including the phase timers, only runs while the player is inside bounds. The
		// timers freeze while the player is outside.
		if (Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
			if (MathUtil.frameTick % 32 == 0) {
				Game.playSfx(17);
			}
			// Set every frame inside the zone and never cleared here.
			Game.player.actorCountOwner = this;
			// Phases: 0 shakes at the current intensity and rolls for an event, 1 is a pause of
			// about 80 frames without shaking, and 2 is 128 frames of weak shaking before
			// returning to 0.
			switch (params[17]) {
				case 0:
					if (MathUtil.frameTick % 16 == 0) {
						boolean triggered = false;
						int roll = Game.rollBetween(0, 100);
						// Hard mode rolls against params[6] and sets intensity 1. Otherwise the
						// roll is against params[7] and sets intensity 2.
						if (Game.isHardMode()) {
							if (roll <= params[6]) {
								params[3] = 1;
								triggered = true;
							}
						} else if (roll <= params[7]) {
							params[3] = 2;
							triggered = true;
						}

						if (triggered) {
							Game.stopAll();
							params[17] = 1;
							params[9] = 80;
						}
					}
					spawnBurst();
					break;
				case 1:
					// Starting from 80, the counter drops below zero on the 81st frame. Intensity
					// then falls back to 0 for phase 2.
					if (--params[9] < 0) {
						Game.stopAll();
						params[17] = 2;
						params[9] = 128;
						params[3] = 0;
					}
					break;
				case 2:
					if (--params[9] < 0) {
						params[17] = 0;
					}
					spawnBurst();
					break;
			}

			// The particle rate grows with intensity: every 16th frame at 50, every 8th at 70,
			// every 5th at 90 out of the 0..100 roll.
			switch (params[3]) {
				case 0:
					if (MathUtil.frameTick % 16 == 0 && Game.rollBetween(0, 100) < 50) {
						spawnParticle = true;
					}
					break;
				case 1:
					if (MathUtil.frameTick % 8 == 0 && Game.rollBetween(0, 100) < 70) {
						spawnParticle = true;
					}
					break;
				case 2:
					if (MathUtil.frameTick % 5 == 0 && Game.rollBetween(0, 100) < 90) {
						spawnParticle = true;
					}
					break;
			}

			if (spawnParticle) {
				// A random frame from 46 to 48, placed at a random x across the 240-wide view at
				// view y 320, both mapped to world coordinates.
				particleFrame = Game.rollBetween(46, 48);
				int particleWorldX = Game.mapX(Game.rollBetween(0, 240));
				int particleWorldY = Game.mapY(320);
				Game.spawnParticle(particleWorldX, particleWorldY, 56, particleFrame);
			}
		}
	}

	/**
	 * Spawn an edge marker pointing toward this actor.
	 */
	private void updateTooltip() {
		// Screen coordinates here are measured against a 240x320 view centred on 120,160.
		if (Game.isOnScreen(this)) {
			updateScreenPos();
			if (MathUtil.rectOverlap(
					120,
					160,
					screenX,
					screenY,
					0,
					0,
					240,
					320) != 0) {
				selectFrame(0);
				if (!hasSlotMatch(0)) {
					// direction from the screen centre, rounded to one of eight sectors
					int angleIndex = (MathUtil.angleIndex(
							MathUtil.angleOf(screenX - 120, screenY - 160)) + 23) / 45;
					int spawnKind = angleIndex + 53;
					int edgeOffset = 8;
					int markerX;
					int markerY;

					// Each actor type has its own base kind for the marker, offset by the sector.
					// A large kind 1 also gets a wider inset of 15.
					if (kind == 39) {
						spawnKind = angleIndex + 71;
					} else if (kind == 15) {
						spawnKind = angleIndex + 62;
					} else if (kind == 1 && isLarge()) {
						spawnKind = angleIndex + 188;
						edgeOffset = 15;
					}

					// The marker is placed at one of the two edgePoints entries, chosen by which
					// side of the first entry's x this actor is on.
					if (screenX < MathUtil.edgePoints[0][0]) {
						markerX = MathUtil.edgePoints[0][0];
						markerY = MathUtil.edgePoints[0][1];
					} else {
						markerX = MathUtil.edgePoints[1][0];
						markerY = MathUtil.edgePoints[1][1];
					}
					// A marker on or beyond a view edge is pulled inward by edgeOffset, so with
					// the default of 8 a point at x = 240 ends at 232.
					if (markerX <= 0) {
						markerX = markerX + edgeOffset;
					} else if (markerX >= 240) {
						markerX = markerX - edgeOffset;
					}
					if (markerY <= 0) {
						markerY = markerY + edgeOffset;
					} else if (markerY >= 320) {
						markerY = markerY - edgeOffset;
					}

					// The child is only linked when the spawn succeeds.
					if (spawnCompanion(spawnKind, Game.mapX(markerX), Game.mapY(markerY))) {
						linkChild();
					}
				}
			}
		}
	}

	/**
	 * Spawn marker 116 at this actor's top edge.
	 */
	private void updateAimTarget() {
		// The same marker 116 that updateLogic shows over the player for prompt items, placed here
		// above this actor's top edge at posX + stepX.
		if (spawnCompanion(116, posX + stepX, bounds[1])) {
			linkChild();
		}
	}

	/**
	 * React to the player's attack rect touching this actor, depending on params[7].
	 */
	private void updateHitReaction() {
		// params[7] selects the mode. params[3] = 1 records that the player has touched this
		// actor, and params[4] = 1 makes the actor die when the touch ends.
		switch (params[7]) {
			case 0:
			case 2:
			case 6:
				if (sharesLayer(this, Game.player)
						&& Game.rectsTouch(Game.player.attackRect, bounds)) {
					// Flag 0x10 is cleared while touched. On release the actor is either killed or
					// gets the flag back, and in both cases actionA is dropped.
					flags &= ~0x10;
					params[3] = 1;
				} else if (params[3] == 1) {
					if (params[4] == 1) {
						kill();
						actionA = null;
					} else {
						flags |= 0x10;
						actionA = null;
					}
				}
				return;
			case 1:
				if (sharesLayer(this, Game.player)
						&& Game.rectsTouch(Game.player.attackRect, bounds)) {
					// With flag 0x20 set the flag is left unchanged. Otherwise 0x10 is cleared
					// when the player has no partner or the partner has 0x10, and set in all other
					// cases.
					if ((flags & 0x20) == 0) {
						if (Game.player.partner == null
								|| (Game.player.partner.flags & 0x10) != 0) {
							flags &= ~0x10;
						} else {
							flags |= 0x10;
						}
					}
					params[3] = 1;
				} else if (params[3] == 1 && params[4] == 1) {
					kill();
					actionA = null;
				}
				return;
			case 4:
				if (sharesLayer(this, Game.player)
						&& Game.rectsOverlap(bounds, Game.hitRect)) {
					kill();
				}
				return;
			case 5:
				if (sharesLayer(this, Game.player)
						&& Game.rectsTouch(Game.player.attackRect, bounds)) {
					// Mode 5 is the reverse of mode 0: flag 16 (0x10) is set while touched and
					// cleared on release.
					addFlags(16);
					params[3] = 1;
				} else if (params[3] == 1) {
					if (params[4] == 1) {
						kill();
					} else {
						clearFlag(16);
					}
				}
		}
	}

	/**
	 * Move an actor that is currently riding another platform actor.
	 */
	private void updateRidingOnPlatform() {
		// Only acts when this actor is linked to a kind 104 actor whose params[2] is 11.
		if (target3 != null && target3.kind == 104 && target3.params[2] == 11) {
			stepY = MathUtil.lookupAngle(target3.params[7]);
			// Probes the tile at the position one step ahead.
			int tile = Game.tileTypeAt(posX >> 8, posY + stepY >> 8);
			// Since && binds tighter than ||, movement stops either when flag 512 is set and the
			// next tile is neither 1 nor 12, or when isFree() holds and the next tile is not 1.
			if (hasFlag(512) && tile != 1 && tile != 12
					|| isFree() && tile != 1) {
				clearVelocity();
				return;
			}
			applyVelocity();
		}
	}

	/**
	 * Pull this actor toward a linked kind-4 actor of actor kind 55, or release it.
	 */
	private void updateMountAction() {
		// Released when there is no link, the link is not kind 4, or that actor's params[0] does
		// not map to actor kind 55.
		if (target3 == null || target3.kind != 4 || Game.actorKinds[target3.params[0]] != 55) {
			// Leaving state 61 goes back to 29 when carrying, 48 when aiming, and 1 otherwise.
			if (state == 61) {
				if (isCarrying()) {
					resetToState(29);
				} else if (isAiming()) {
					resetToState(48);
				} else {
					resetToState(1);
				}
			}
			clearVelocity();
			return;
		}

		applyVelocity();
		// Within 10 of the target, this actor moves to layer 9 and interacts with itself using
		// 9999.
		if (Game.distance(this, target3) < 10) {
			layer = 9;
			interactWith(this, 9999, 17, 0, 0, -1, false);
		}
	}

	/**
	 * Apply the bonus for the player's current item slot.
	 *
	 * @return false when the current slot has no entry.
	 */
	private static boolean tryConsumeSlot() {
		int inventoryId = Game.player.itemIndex;
		// A snapY result of -1 means the slot has no entry, and nothing is changed.
		if (Game.player.snapY(inventoryId) != -1) {
			// The bonus is snapX of the slot passed through applyTierTwoBonus, and the selection
			// is restored to the index read before any of these calls.
			int previousItemIndex = Game.player.itemIndex;
			Game.player.moveTowardTarget(inventoryId);
			int slot = PlayerActor.snapX(inventoryId);
			slot = PlayerActor.applyTierTwoBonus(slot);
			Game.player.addSlotBonus(Game.player.itemIndex, slot);
			Game.player.moveTowardTarget(previousItemIndex);
			return true;
		}
		return false;
	}

	/**
	 * Per-frame update of a pickup: falling, collection by the player, then removal.
	 */
	private void updateLogic() {
		// Links are cleared and platform riding is applied before the fall and pickup checks.
		unlinkChild();
		updateRidingOnPlatform();
		boolean bApplyInteractionAction;
		boolean isPromptItem;
		int tile;

		// params[2] is the fall phase: 1 waits until the tile below is neither 1 nor 12, and 2
		// falls until it reaches tile 1 or 12. On landing posY also gains 5120 (20 shifted units),
		// and tile 1 additionally clears flag 512 and sets layer 20.
		if (params[2] != 0) {
			stepY = 1024;
			tile = Game.tileTypeAt(posX >> 8, posY + stepY >> 8);
			if (params[2] == 1) {
				if (tile != 1 && 12 != tile) {
					params[2] = 2;
				}
			} else if (params[2] == 2 && (tile == 1 || tile == 12)) {
				posY += 5120;
				clearVelocity();
				params[2] = 0;
				if (tile == 1) {
					clearFlag(512);
					layer = 20;
				}
			}
			posY += stepY;
		}

		switch (state) {
		case 0:
			selectFrame(0);
			// Collection needs the player out of state 74, canAttack to pass, and this
			// collisionBox to touch the player's attackRect.
			if (Game.player.state != 74 && canAttack(this, Game.player)) {
				if (Game.rectsTouch(collisionBox, Game.player.attackRect)) {
					switch (params[0]) {
					case 12:
					case 20:
					case 28:
					case 43:
					case 47:
						isPromptItem = true;
						break;
					default:
						isPromptItem = false;
						break;
					}
					// Prompt items show marker 116 above the player. Because && binds tighter than
					// ||, they are only collected when testBits(16416) holds, while other items
					// are collected at once.
					if (isPromptItem) {
						tryApplyStep(116, Game.player.posX + Game.player.stepX, Game.player.bounds[1]);
					}
					if (isPromptItem && Game.testBits(16416) || !isPromptItem) {
						switch (params[0]) {
							case 0: {
								Actor player = Game.player;
								// Adds a quarter of the player's params[3] to params[27], then
								// sets params[28] to params[27] / 48 with a minimum of 1. With
								// params[3] = 200 and params[27] going from 50 to 100, params[28]
								// becomes 2.
								int amount = Game.player.params[3] / 4;
								player.params[27] += amount;
								player.params[28] = player.params[27] / 48;
								if (player.params[28] == 0) {
									player.params[28] = 1;
								}
								bApplyInteractionAction = true;
								break;
							}
							case 4:
								// Short-circuiting means the slot is only consumed when the player
								// condition holds. A false result leaves the pickup in place for
								// another try.
								bApplyInteractionAction = Game.player.isEquipped() && tryConsumeSlot();
								break;
							case 8:
								Game.player.alertNeighbors(0);
								bApplyInteractionAction = true;
								break;
							case 12: {
								// Types 12, 20, 28 and 47 select slot 0, 4, 8 or 16 and refill it.
								// For an empty slot (snapY -1) the fill count comes from
								// countAliveUnits and no bonus is added. Otherwise getTotalCharge
								// becomes the bonus.
								Game.player.moveTowardTarget(0);
								int slot_WDP = Game.player.snapY(Game.player.itemIndex);
								int slot_WDP_opt;
								if (slot_WDP == -1) {
									slot_WDP = Game.player.countAliveUnits();
									slot_WDP_opt = 0;
								} else {
									slot_WDP_opt = Game.player.getTotalCharge();
								}
								Game.player.updateFacing(Game.player.itemIndex, slot_WDP);
								if (slot_WDP_opt > 0) {
									Game.player.addSlotBonus(Game.player.itemIndex, slot_WDP_opt);
								}
								Game.player.finishAction(true);
								bApplyInteractionAction = true;
								break;
							}
							case 16: {
								Actor player = Game.player;
								player.params[12] = PlayerActor.getMaxRage();
								// Rage is capped at rageScale * 32000.
								if (player.params[12] >= PlayerActor.rageScale * 32000) {
									player.params[12] = PlayerActor.rageScale * 32000;
								}
								bApplyInteractionAction = true;
								break;
							}
							case 20: {
								Game.player.moveTowardTarget(4);
								int slot_WUP = Game.player.snapY(Game.player.itemIndex);
								int slot_WUP_opt;
								if (slot_WUP == -1) {
									slot_WUP = Game.player.countAliveUnits();
									slot_WUP_opt = 0;
								} else {
									slot_WUP_opt = Game.player.getTotalCharge();
								}
								Game.player.updateFacing(Game.player.itemIndex, slot_WUP);
								if (slot_WUP_opt > 0) {
									Game.player.addSlotBonus(Game.player.itemIndex, slot_WUP_opt);
								}
								Game.player.finishAction(true);
								bApplyInteractionAction = true;
								break;
							}
							case 24:
								bApplyInteractionAction = Game.player.isFacingLeft() && tryConsumeSlot();
								break;
							case 28: {
								Game.player.moveTowardTarget(8);
								int slot_WSp = Game.player.snapY(Game.player.itemIndex);
								int slot_WSp_opt;
								if (slot_WSp == -1) {
									slot_WSp = Game.player.countAliveUnits();
									slot_WSp_opt = 0;
								} else {
									slot_WSp_opt = Game.player.getTotalCharge();
								}
								Game.player.updateFacing(Game.player.itemIndex, slot_WSp);
								if (slot_WSp_opt > 0) {
									Game.player.addSlotBonus(Game.player.itemIndex, slot_WSp_opt);
								}
								Game.player.finishAction(true);
								bApplyInteractionAction = true;
								break;
							}
							case 32:
								bApplyInteractionAction = Game.player.isFacingRight() && tryConsumeSlot();
								break;
							case 47: {
								Game.player.moveTowardTarget(16);
								int slot_WUp = Game.player.snapY(Game.player.itemIndex);
								int slot_WUp_opt;
								if (slot_WUp == -1) {
									slot_WUp = Game.player.countAliveUnits();
									slot_WUp_opt = 0;
								} else {
									slot_WUp_opt = Game.player.getTotalCharge();
								}
								Game.player.updateFacing(Game.player.itemIndex, slot_WUp);
								if (slot_WUp_opt > 0) {
									Game.player.addSlotBonus(Game.player.itemIndex, slot_WUp_opt);
								}
								Game.player.finishAction(true);
								bApplyInteractionAction = true;
								break;
							}
							case 51:
								bApplyInteractionAction = Game.player.isCharging() && tryConsumeSlot();
								break;
							case 59:
							case 63: {
								// Only collected while the player's params[24] is below
								// speedFor(25), or speedFor(26) when the player is in view.
								int speedLimit = Game.speedFor(25);
								if (Game.player.isInView()) {
									speedLimit = Game.speedFor(26);
								}
								if (Game.player.params[24] < speedLimit) {
									Game.player.changeState(1);
									bApplyInteractionAction = true;
								} else {
									bApplyInteractionAction = false;
								}
								break;
							}
							case 67:
								Game.player.params[7] = Game.pickRandomKind();
								bApplyInteractionAction = true;
								break;
							case 71:
								Game.refreshAttacks();
								PlayerActor.setBonus(100, Integer.MAX_VALUE);
								bApplyInteractionAction = true;
								break;
							default:
								bApplyInteractionAction = true;
								break;
						}
						if (bApplyInteractionAction) {
							// The sound depends on the type: 39 and 55 play 14, type 0 plays 19,
							// and all others play 32.
							if (this.params[0] == 39 || this.params[0] == 55) {
								Game.playSfx(14);
							} else if (this.params[0] == 0) {
								Game.playSfx(19);
							} else {
								Game.playSfx(32);
							}
							detachChild();
							if (isPromptItem) {
								Game.resetScene();
							}
							// Assigned directly, so the removal in case 1 happens on the next
							// frame.
							state = 1;
						}
					}
				}
			}
			break;
		case 1:
			// 209 marks a frame that still has to be derived from the type
			if (this.params[0] != 0 && this.params[1] == 209) {
				// The frame is derived by mapTypeToFrame.
				this.params[1] = mapTypeToFrame(this.params[0]);
			}
			// The action is the type plus 3, so type 12 gives action 15.
			int iAction = this.params[0] + 3; //action number
			int iFrame = this.params[1];
			if (!Game.isPaused() || !Game.canPlay || !Game.isDemoMode()) {
				short[] spawnParams = new short[] {
					16,
					(short) -1,
					(short) -1,
					(short) -1,
					5,
					(short) iAction,
					2,
					2060,
					101,
					(short) iFrame
				};
				// Only one pending actor exists at a time, so the previous one is killed before it
				// is replaced.
				if (Game.pendingActor != null) {
					Game.pendingActor.kill();
					Game.pendingActor = null;
				}
				Game.pendingActor = createObject(16, spawnParams);
			}
			// Focus and queue are set before kill, while the actor is still live.
			Game.setFocusActor(this);
			Game.queueActor(this);
			kill();
		}
		// Runs every frame, including the frame on which the pickup kills itself.
		updateTooltip();
	}

	/**
	 * Start the linked script once no script is running, then remove this actor.
	 */
	private void updateSaveMenu() {
		// Only type 0 does anything.
		switch (this.params[0]) {
			case 0:
				// The field is cleared first, so every call with params[1] > 0 builds a new
				// ScriptRunner.
				Game.scriptRunner = null;
				if (this.params[1] > 0) {
					if (Game.scriptRunner == null) {
						Game.scriptRunner = new ScriptRunner();
					}
					if (!Game.scriptRunner.isRunning()) {
						// A negative index skips starting the script, but drawBounds, the cooldown
						// reset and kill still run. With params[1] <= 0 the actor stays alive and
						// keeps clearing scriptRunner every frame.
						final int scriptId = ScriptRunner.indexOfId(this.params[1]);
						if (scriptId >= 0) {
							Game.scriptRunner.start(scriptId, null);
							Game.scriptRunner.reset();
						}
						Game.player.drawBounds(0);
						cooldown = 0;
						kill();
					}
				}
		}
	}

	// ---- Members first kept in a separate piece:
	/*
	 * Runs the per-frame behaviour of in-world actors: pickups, scripted event objects, hazards, and
	 * the movement and path choices of moving actors. Every actor carries one generic int array,
	 * params, whose slots mean different things in each routine; in updateEvent params[0] selects the
	 * event type and getOwnerY() selects the phase within it. The routines read and write shared
	 * GameEngine state (the player, the object, enemy and hitbox lists, prompt fields) and this
	 * class's static counters fallingCount and eventFlag. Path choice scans the static node table
	 * actorList2, uses moveTowards as its reachability test, and stores the chosen node in
	 * currentWaypoint.
	 */
    /**
     * Decremented when a falling piece in updateEvent reaches the end of its countdown, and
     * clamped so it never goes below zero.
     */
    static int fallingCount;
    /**
     * Set to 1 while event type 35 runs phases 7 to 9, and reset to 0 when phase 10 fires its
     * attack.
     */
    static int eventFlag;
    static Actor[] actors;
    int[] bodyRect;
    int anchorX;
    int anchorY;
    int screenDepth;
    int[] rangeRect;
    Actor heldActor;
    /**
     * The value -1 lets a type-53 event that the player is not holding restart its sequence and
     * remove itself on the same frame.
     */
    private int pendingAnimFix = -1;

    /**
     * Flag 16 is set while the check runs and cleared when the player is not in position.
     * collected stays 1 only when the give routine chosen by params[6] returns true, and only then
     * does removal happen.
     */
    private void updatePickup() {
        int collected = 1;
        setFlag(16);
        // All three must hold: the actors touch, the player can pick up, and the player's origin
        // lies inside this actor's bounds.
        if (isTouching(this, Game.player) && Game.player.canPickUp()
                && Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
            // pickupBusy is set before the give call and cleared only by a successful give, so a
            // failed give leaves it set.
            Game.pickupBusy = true;
            Game.player.stopMoving();
            Game.player.setAction(2);
            // params[8] is an optional player animation, and -1 skips it.
            if (this.params[8] != -1) {
                Game.player.playAnimation(this.params[8], -1);
            }
            // params[5] is a bit index turned into a mask; for example, params[5] = 3 passes mask
            // 8 to maskToItem.
            int item = Game.maskToItem(1 << this.params[5]);
            switch (this.params[6]) {
                case 0:
                    if (Game.giveItem(item)) {
                        Game.pickupBusy = false;
                        // Only the first successful type-0 pickup clears the player's target and
                        // prompt and shows tutorial 8; itemHintShown keeps it from showing again.
                        if (!Game.itemHintShown) {
                            Game.player.clearTarget();
                            Game.activePrompt = null;
                            Game.promptVisible = false;
                            Game.promptIndex = -1;
                            Game.itemHintShown = true;
                            Game.showTutorial(8);
                        }
                        break;
                    }
                    collected = 0;
                    break;
                case 1:
                    if (Game.giveWeapon(item)) {
                        Game.pickupBusy = false;
                        break;
                    }
                    collected = 0;
                    break;
                // Type 2 also clears the active prompt, and further down it is the only type that
                // plays no pickup sound.
                case 2:
                    if (Game.giveSpecial(item)) {
                        Game.pickupBusy = false;
                        Game.activePrompt = null;
                        Game.promptVisible = false;
                        Game.promptIndex = -1;
                        break;
                    }
                    collected = 0;
                    break;
                case 3:
                    if (Game.giveItem(item)) {
                        Game.pickupBusy = false;
                        break;
                    }
                    collected = 0;
                    break;
                // Any params[6] outside 0 to 3 never collects, so the actor stays in the world.
                default:
                    collected = 0;
                    break;
            }
        } else {
            clearFlag(16);
            collected = 0;
        }
        if (collected != 0) {
            // A positive params[7] is passed to checkPathTo before the actor is removed.
            if (this.params[7] > 0) {
                checkPathTo(this.params[7], false);
            }
            kill();
            if (this.params[6] != 2) {
                Game.playPickupSound();
            }
        }
    }

    /**
     * True for event type 35 in phases 4, 5 and 6, which are the phases that call
     * updateRidingOnPlatform before phase 7 starts.
     */
    private boolean isInHoverStage() {
        return this.params[0] == 35 && (getOwnerY() == 4 || getOwnerY() == 5 || getOwnerY() == 6);
    }

    /**
     * True for event type 35 in phases 8, 9 and 10, the last steps before the final attackAt.
     */
    private boolean isInLeaveStage() {
        return this.params[0] == 35 && (getOwnerY() == 8 || getOwnerY() == 9 || getOwnerY() == 10);
    }

    // 依事件類型 (params[0]) 更新
    private void updateEvent() {
        switch (this.params[0]) {
            case 1:
                switch (this.params[1]) {
                    case 81:
                    case 82:
                    case 83:
                    case 84:
                        {
                            // params[2] counts steps. For 12 steps the position follows a curve
                            // through tiles (p4,p5), (p6,p7) and (p8,p9), with the curve parameter
                            // at step*curveScale/12, so step 6 sits halfway along.
                            if (++this.params[2] <= 12) {
                                MathUtil.bezier(Game.tileToPixelX(this.params[4]), Game.tileToPixelY(this.params[5]),
                                        Game.tileToPixelX(this.params[6]), Game.tileToPixelY(this.params[7]),
                                        Game.tileToPixelX(this.params[8]), Game.tileToPixelY(this.params[9]),
                                        this.params[2] * MathUtil.curveScale / 12);
                                screenX = MathUtil.curveX;
                                screenY = MathUtil.curveY;
                                applyScreenPosition();
                                break;
                            }
                            // On landing, 81 maps to 85, 82 to 87, 83 to 86 and 84 to 88. The
                            // landed piece is drawn two layers lower, and params[2] becomes an
                            // 80-frame countdown used by cases 85 to 88.
                            int next;
                            switch (this.params[1]) {
                                case 81:
                                    next = 85;
                                    break;
                                case 82:
                                    next = 87;
                                    break;
                                case 83:
                                    next = 86;
                                    break;
                                case 84:
                                    next = 88;
                                    break;
                                default:
                                    next = -1;
                                    break;
                            }
                            this.params[1] = next;
                            playAnimation(this.params[1], -1);
                            layer -= 2;
                            this.params[2] = 80;
                            break;
                        }
                    case 85:
                    case 86:
                    case 87:
                    case 88:
                        // The actor is removed once the 80-frame countdown reaches zero.
                        if (--this.params[2] <= 0) {
                            kill();
                        }
                        break;
                    case 342:
                    case 343:
                    case 344:
                    case 345:
                        {
                            // For 12 steps params[3] grows by 10 per step, and the step size is
                            // one twelfth of the distance from (p4,p5) to (p8,p9), passed to
                            // isInRangeOf.
                            if (++this.params[2] <= 12) {
                                this.params[3] += 10;
                                int step = Game.distance(this.params[4], this.params[5], this.params[8], this.params[9]) / 12;
                                isInRangeOf(this.params[8], this.params[9], MathUtil.toStep(step));
                                break;
                            }
                            // The landing picks one of two random variants per source sequence,
                            // starts a 24-frame countdown and shakes the screen.
                            int next;
                            switch (this.params[1]) {
                                case 342:
                                    next = Game.random(346, 347);
                                    break;
                                case 343:
                                case 344:
                                    next = Game.random(348, 349);
                                    break;
                                case 345:
                                    next = Game.random(350, 351);
                                    break;
                                default:
                                    next = -1;
                                    break;
                            }
                            this.params[1] = next;
                            playAnimation(this.params[1], -1);
                            this.params[2] = 24;
                            Game.startShake(2, 4, 16);
                            break;
                        }
                    case 346:
                    case 347:
                    case 348:
                    case 349:
                    case 350:
                    case 351:
                        // From 24 down to 16 the piece only waits. Below that, each frame closes
                        // 1/params[2] of the gap to y = 480; for example, screenY 200 with
                        // params[2] = 10 gives 280/10 + 200 = 228.
                        this.params[2]--;
                        if (this.params[2] < 16) {
                            if (this.params[2] <= 0) {
                                kill();
                                // The count is clamped so that extra removals never drive it
                                // negative.
                                if (--Actor.fallingCount < 0) {
                                    Actor.fallingCount = 0;
                                }
                            } else {
                                syncScreenPosition();
                                screenY = (480 - screenY) / this.params[2] + screenY;
                                applyScreenPosition();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                // Sequence 16 sticks to the player's anchor while the player is carrying, then
                // hands over to sequence 21 with a countdown of 16.
                if (animator.sequenceIndex == 16) {
                    if (Game.player.carrying) {
                        posX = Game.player.posX + Game.player.anchorX;
                        posY = Game.player.posY + Game.player.anchorY + 1;
                    }
                    if (animator.isFinished()) {
                        animator.play(21, -1);
                        this.params[2] = 16;
                    }
                    return;
                }
                if (animator.sequenceIndex == 21) {
                    if (Game.player.carrying) {
                        posX = Game.player.posX + Game.player.anchorX;
                        posY = Game.player.posY + Game.player.anchorY + 1;
                    } else {
                        kill();
                    }
                    // The decrement comes after the test, so a countdown of 16 is read as 16, 15
                    // and so on down to -1, and the actor is removed on the eighteenth frame in
                    // sequence 21.
                    if (this.params[2]-- < 0) {
                        kill();
                        Game.player.carrying = false;
                    }
                    return;
                }
                // Sequence 37 plays through, then sequence 38 lingers on a 48-frame countdown and
                // clears the player's target3 if it points here.
                if (animator.sequenceIndex == 37) {
                    if (animator.isFinished()) {
                        animator.play(38, -1);
                        this.params[2] = 48;
                    }
                    return;
                }
                if (animator.sequenceIndex == 38) {
                    if (this.params[2]-- < 0) {
                        kill();
                        if (Game.player.target3 == this) {
                            Game.player.target3 = null;
                        }
                    }
                    return;
                }
                // Any other sequence stays while it is still animating and its bounds overlap the
                // view; otherwise it is removed and released from the player's target3.
                if (!animator.isFinished() && Game.rectsOverlap(bounds, Game.viewRect)) {
                    return;
                }
                kill();
                if (Game.player.target3 == this) {
                    Game.player.target3 = null;
                }
                return;
            case 11:
                // In phase 1, every frame of overlap with the player's body costs the player 20.
                // The actor is removed as soon as its bounds leave the view.
                switch (getOwnerY()) {
                    case 1:
                        updateRect(0);
                        Game.player.updateRect(1);
                        if (!Game.isEmptyRect(attackRect) && Game.rectsOverlap(attackRect, Game.player.bodyRect)) {
                            Game.player.hurt(null, 20, 0);
                        }
                        break;
                    default:
                        break;
                }
                if (!Game.rectsOverlap(bounds, Game.viewRect)) {
                    kill();
                }
                break;
            case 13:
                if (getOwnerY() == 0) {
                    applyDamage(0, 12, 6);
                }
                break;
            case 28:
                switch (getOwnerY()) {
                    case 0:
                    case 3:
                        {
                            // Phase 0 scales its amount from the player's difficulty and phase 3
                            // uses a fixed 350. When the power-up bit test passes, the amount
                            // grows by powerUpPercent; for example, 350 at 20 percent gives
                            // 350*120/100 = 420.
                            int amount = 350;
                            if (getOwnerY() == 0) {
                                int difficulty = Game.player.getDifficulty();
                                amount = PlayerActor.scaleDamage(difficulty);
                            }
                            applyDamage(PlayerActor.hasPowerUp() && hasBit(this.params[11], 4)
                                    ? amount * (PlayerActor.powerUpPercent + 100) / 100 : amount, 2, this.params[11]);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 35:
                // The phase advances before it is read, so the switch sees this frame's phase.
                advancePhase();
                switch (getOwnerY()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        {
                            // Phases 0 to 3 each fire one projectile. Phases 0 and 1 take their
                            // amount from scaled stats 25 and 26, phase 2 uses 700, and phase 3
                            // uses 50 of type 3 with the enabled flag off.
                            int type;
                            int amount;
                            boolean enabled;
                            if (getOwnerY() == 0) {
                                int stat = Game.statValue(25);
                                amount = PlayerActor.scaleDamage(stat);
                                type = 2;
                                enabled = true;
                            } else if (getOwnerY() == 1) {
                                int stat = Game.statValue(26);
                                amount = PlayerActor.scaleDamage(stat);
                                type = 2;
                                enabled = true;
                            } else if (getOwnerY() == 3) {
                                amount = 50;
                                type = 3;
                                enabled = false;
                            } else {
                                type = 2;
                                amount = 700;
                                enabled = true;
                            }
                            fireProjectile(amount, type, 7, enabled);
                            break;
                        }
                    case 4:
                        {
                            updateRidingOnPlatform();
                            // Any enemy of enemy kind that is not visible, touches this actor and
                            // is within 60 switches it to phase 5.
                            for (int i = 0; i < Game.enemyCount; i++) {
                                Actor enemy = Game.enemies[i];
                                if (isEnemyKind(enemy.kind) && !isVisible(enemy) && isTouching(enemy, this)
                                        && Game.distance(this, enemy) <= 60) {
                                    playAnimation(5, 1);
                                }
                            }
                            int limit = Game.statMax(25);
                            // The player collects it by touching it within 40 while params[24] is
                            // below statMax(25). The effect always spawns, but the actor is
                            // removed only if giveItem(1) succeeds.
                            if (isTouching(this, Game.player) && Game.player.params[24] < limit
                                    && Game.distance(this, Game.player) <= 40) {
                                spawnEffectAt(111, Game.player.posX + Game.player.anchorX,
                                        Game.player.bounds[1] + Game.player.anchorY);
                                if (Game.giveItem(1)) {
                                    Game.playPickupSound();
                                    Game.player.changeState(1);
                                    Game.player.resetGrab(-1);
                                    kill();
                                }
                            }
                            break;
                        }
                    case 5:
                        // Phase 5 plays once, then moves to phase 6 two layers higher; phase 6
                        // plays once, then attacks in mode 0 and removes the actor.
                        updateRidingOnPlatform();
                        if (animator.isFinished()) {
                            playAnimation(6, 1);
                            layer += 2;
                        }
                        break;
                    case 6:
                        updateRidingOnPlatform();
                        if (animator.isFinished()) {
                            attackAt(posX, posY, 0);
                            kill();
                        }
                        break;
                    case 7:
                        // Same curve motion as event type 1, but over 8 steps, so the parameter
                        // moves in eighths of curveScale.
                        if (++this.params[2] <= 8) {
                            MathUtil.bezier(Game.tileToPixelX(this.params[4]), Game.tileToPixelY(this.params[5]),
                                    Game.tileToPixelX(this.params[6]), Game.tileToPixelY(this.params[7]),
                                    Game.tileToPixelX(this.params[8]), Game.tileToPixelY(this.params[9]),
                                    this.params[2] * MathUtil.curveScale / 8);
                            screenX = MathUtil.curveX;
                            screenY = MathUtil.curveY;
                            applyScreenPosition();
                            break;
                        }
                        // After the curve the actor drops one layer into phase 8. Flag 512 is
                        // cleared and the layer is pinned to 70 only when the animation frame
                        // reads 12.
                        playAnimation(8, 1);
                        layer--;
                        if (currentFrame() == 12) {
                            clearFlag(512);
                            layer = 70;
                        }
                        eventFlag = 1;
                        break;
                    case 8:
                        // Phases 8, 9 and 10 each advance when their animation ends; 8 also plays
                        // sound 14, and 10 attacks in mode 1 and resets eventFlag.
                        updateRidingOnPlatform();
                        if (animator.isFinished()) {
                            playAnimation(9, 1);
                            eventFlag = 1;
                            Game.playSound(14);
                        }
                        break;
                    case 9:
                        updateRidingOnPlatform();
                        if (animator.isFinished()) {
                            playAnimation(10, 1);
                            eventFlag = 1;
                        }
                        break;
                    case 10:
                        updateRidingOnPlatform();
                        if (animator.isFinished()) {
                            attackAt(posX, posY, 1);
                            kill();
                            eventFlag = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 49:
                // Only phase 67 is active: sound 17 plays on sprite frame 12, and the player takes
                // 250 on every frame that attackRect overlaps the body.
                if (getOwnerY() == 67) {
                    if (getSpriteFrame() == 12) {
                        Game.playSound(17);
                    }
                    updateRect(0);
                    if (Game.rectsOverlap(attackRect, Game.player.bodyRect)) {
                        dealDamage(Game.player, 250, 17, 0, 0, -1);
                    }
                }
                break;
            case 53:
                // Active in phases 0 to 14 and 38 to 67. All three rectangles are refreshed, and
                // objects are scanned only when none of them is empty.
                if (getOwnerY() >= 0 && getOwnerY() <= 14 || getOwnerY() >= 38 && getOwnerY() <= 67) {
                    updateRect(0);
                    updateRect(1);
                    updateRect(2);
                    if (!Game.isEmptyRect(attackRect) && !Game.isEmptyRect(bodyRect) && !Game.isEmptyRect(rangeRect)) {
                        for (int i = 0; i < Game.objectCount; i++) {
                            Actor other = Game.objects[i];
                            // Objects go to the damage branch only when they are neither visible
                            // nor allied and are an enemy kind, a shielded kind 12, a stunned kind
                            // 39, kind 19 with params[0] 14 in phase 2 or 12, or kind 11.
                            if (!isEnemyKind(other.kind) && (other.kind != 12 || !other.isShielded()) && (other.kind != 39 || !other.isStunned())
                                    && (other.kind != 19 || other.params[0] != 14 || other.getOwnerY() != 2 && other.getOwnerY() != 12) && other.kind != 11
                                    || isVisible(other) || isAllied(this, other)) {
                                // In the other branch only kind-6 objects in state 1 are affected,
                                // and they are destroyed when any of the three rectangles overlaps
                                // them or they are within 120.
                                if (other.kind == 6 && other.state == 1
                                        && (Game.rectsOverlap(attackRect, other.bounds) || Game.rectsOverlap(bodyRect, other.bounds)
                                        || Game.rectsOverlap(rangeRect, other.bounds) || Game.distance(this, other) <= 120)) {
                                    other.destroy();
                                }
                            } else {
                                other.updateRect(0);
                                if (Game.rectsOverlap(attackRect, other.attackRect) || Game.rectsOverlap(bodyRect, other.attackRect)
                                        || Game.rectsOverlap(rangeRect, other.attackRect)) {
                                    // The offset from this actor to the target is passed along
                                    // with the damage.
                                    dealDamage(other, baseDamage(0), 1, other.posX - posX, other.posY - posY, -1);
                                }
                            }
                        }
                    }
                    // When the player is not holding this actor, the sequence restarts at the same
                    // sprite frame so the picture stays put, and the actor is removed.
                    if (Game.player.heldActor != this && pendingAnimFix == -1) {
                        int frame = getSpriteFrame();
                        restartSequence(getOwnerY(), 1);
                        animator.setFrame(frame);
                        kill();
                        break;
                    }
                    // A held actor is released and removed once the player leaves states 37, 39,
                    // 40 and 41.
                    if (Game.player.heldActor == this && Game.player.state != 39 && Game.player.state != 40
                            && Game.player.state != 41 && Game.player.state != 37) {
                        Game.player.heldActor = null;
                        int frame = getSpriteFrame();
                        restartSequence(getOwnerY(), 1);
                        animator.setFrame(frame);
                        kill();
                    }
                }
                break;
            default:
                break;
        }
        if (animator == null || animator.isFinished()) {
            // Type 35 phases 0 and 1 also reset the player's grab before removal.
            if (this.params[0] == 35 && (getOwnerY() == 0 || getOwnerY() == 1)) {
                Game.player.resetGrab(-1);
            }
            kill();
        }
    }

    /**
     * Bitwise OR of the two masks; for example, 0x4 with 0x10 gives 0x14.
     */
    static int combineFlags(int flags, int bits) {
        return flags | bits;
    }

    /**
     * Tile 2 always yields -1. On other tiles, mode 0 survives only on tile 12, mode 1 becomes 0
     * on tile 12, mode 2 becomes -1 on tile 12, and every other case returns mode unchanged.
     */
    private static int resolveTileMode(int x, int y, int mode) {
        if (Game.tileAt(x, y) == 2) {
            mode = -1;
        } else if (mode == 0 && Game.tileAt(x, y) != 12) {
            mode = -1;
        } else if (mode == 1 && Game.tileAt(x, y) == 12) {
            mode = 0;
        } else if (mode == 2 && Game.tileAt(x, y) == 12) {
            mode = -1;
        }
        return mode;
    }

    /**
     * A null actor is ignored, so the facing stays as it was.
     */
    private void faceActor(Actor other) {
        if (other != null) {
            lookAt(other.posX, other.posY);
        }
    }

    /**
     * State 0 is the active state, state 1 runs until its animation ends, and state 2 comes after
     * removal. Bits of params[4] switch the separate behaviours on.
     */
    private void updateHazard() {
        switch (this.state) {
            case 0:
                this.advancePhase();
                // While frozen, the first live hitbox inside attackRect deals damage and is set to
                // state 2 so it cannot hit again; the break limits the check to one hit per frame.
                if (this.isFrozen()) {
                    this.updateRect(0);
                    for (int i = 0; i < Game.hitboxCount; i++) {
                        Actor a1 = Game.hitboxes[i];
                        // For hitbox types outside the listed set the hit needs isHidden(); for
                        // the listed types it needs isInvulnerable().
                        if (a1 != null && a1.state != 2
                                && (a1.params[0] != 8 && a1.params[0] != 9
                                && a1.params[0] != 11
                                && a1.params[0] != 28
                                && a1.params[0] != 20
                                && a1.params[0] != 21
                                && a1.params[0] != 22
                                && a1.params[0] != 23
                                && a1.params[0] != 16
                                && a1.params[0] != 7
                                && a1.params[0] != 29 ? this.isHidden()
                                : this.isInvulnerable())
                                && Game.actorInRect(a1, this.attackRect)) {
                            // Base damage is scaled by the hitbox's params[22] as a percentage;
                            // for example, 200 at 50 gives 100.
                            this.applyHit(this, baseDamage(a1.params[0]) * a1.params[22] / 100,
                                    a1.params[3], a1.params[4], a1.params[0], a1.params[23]);
                            a1.state = 2;
                            break;
                        }
                    }
                }
                // With bit 0x4000 set, a finished animation in stealth, alarm or lockdown mode
                // while on screen re-enters state 0.
                if (this.animator.isFinished() && (Game.isStealthMode() || Game.isAlarmMode() || Game.isLockdown())
                        && Game.isInView(this) && (this.params[4] & 0x4000) != 0) {
                    this.changeState(0);
                }
                // Bit 1 enables alerts. With bit 0x4000 as well, params[15] and params[16] time
                // the wait, params[12], params[13] and params[14] are the start, loop and end
                // sequences, params[17] and params[18] time the loop, and params[1] is the idle
                // sequence.
                if ((this.params[4] & 1) != 0) {
                    if ((this.params[4] & 0x4000) != 0) {
                        // flags 循環: 等待 → 開始 → 持續 → 結束
                        switch (this.flags) {
                            case 0:
                                this.params[15]--;
                                if (this.params[15] < 0) {
                                    this.playAnimation(this.params[12], 1);
                                    this.flags = 1;
                                }
                                break;
                            case 1:
                                if (this.animator.isFinished()) {
                                    this.playAnimation(this.params[13], -1);
                                    this.flags = 2;
                                    if (this.params[0] == 53) {
                                        this.layer += 10;
                                    }
                                    this.params[17] = this.params[18];
                                }
                                break;
                            case 2:
                                this.params[17]--;
                                if (this.params[17] < 0) {
                                    this.playAnimation(this.params[14], 1);
                                    this.flags = 3;
                                }
                                // Type 53 sends alert 1 during the loop; every other type sends
                                // 14.
                                this.alertNeighbors(this.params[0] == 53 ? 1 : 14);
                                break;
                            case 3:
                                if (this.animator.isFinished()) {
                                    this.playAnimation(this.params[1], -1);
                                    if (this.params[0] == 53) {
                                        this.layer -= 10;
                                    }
                                    this.flags = 0;
                                    this.params[15] = this.params[16];
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        this.alertNeighbors(14);
                    }
                }
                // When params[6] drops to zero or below the hazard enters state 1, and the sprite
                // in table slot 14 also attacks in mode 2.
                if (this.params[6] <= 0) {
                    this.changeState(1);
                    if (this.animator.sequence == Game.spriteResources[14]) {
                        this.attackAt(this.posX, this.posY, 2);
                    }
                }
                // Bit 0x40 makes the hazard the player's target3 while the player's origin lies
                // inside attackRect; bit 0x1000 does the same for kind-1 objects.
                if ((this.params[4] & 0x40) != 0) {
                    this.updateRect(0);
                    if (Game.pointInRect(Game.player.posX, Game.player.posY, this.attackRect)) {
                        Game.player.target3 = this;
                    }
                }
                if ((this.params[4] & 0x1000) != 0) {
                    this.updateRect(0);
                    for (int i = 0; i < Game.objectCount; i++) {
                        Actor other = Game.objects[i];
                        if (other != null && other.kind == 1 && Game.pointInRect(other.posX, other.posY, this.attackRect)) {
                            other.target3 = this;
                        }
                    }
                }
                this.resetView();
                break;
            case 1:
                // Bits 2 and 4 of params[4] send alert 13 in states 1 and 2. State 1 leaves the
                // engine's list when its animation ends.
                if ((this.params[4] & 2) != 0) {
                    this.alertNeighbors(13);
                }
                if (this.animator.isFinished()) {
                    this.changeState(2);
                    Game.removeActor(this);
                }
                break;
            case 2:
                if ((this.params[4] & 4) != 0) {
                    this.alertNeighbors(13);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks a base speed by state (512 by default) and halves it only while target3 is still
     * valid. Kind 12 stays valid in state 2 within 100, kind 104 never halves, and other kinds
     * stay valid while this actor's origin is inside their attackRect and they are not visible. A
     * target that fails its test is cleared. For example, state 50 with a valid kind-12 target
     * gives 1280 >> 1 = 640.
     */
    private int getMoveSpeed() {
        int halve = 1;
        int amount = 512;
        if (this.state == 23) {
            amount = 2048;
        } else if (this.state == 38 || this.state == 5 || this.state == 39 || this.state == 44) {
            if (this.isPhaseTwo()) {
                amount = 1536;
            } else if (this.isStatusMoving()) {
                amount = 768;
            }
        } else if (this.state == 26 || this.state == 37 || this.state == 45) {
            // States 26, 37 and 45 slow to 256 unless params[8] is 2.
            if (this.params[8] != 2) {
                amount = 256;
            }
        } else if (this.state == 50 || this.state == 51) {
            amount = 1280;
        } else if (this.state == 65) {
            amount = 1024;
        }
        if (this.target3 != null) {
            if (this.target3.kind == 12) {
                if (this.target3.state != 2 || Game.distance(this, this.target3) > 100) {
                    this.target3 = null;
                    halve = 0;
                }
            } else if (this.target3.kind != 104) {
                this.target3.updateRect(0);
                if (!Game.pointInRect(this.posX, this.posY, this.target3.attackRect) || isVisible(this.target3)) {
                    this.target3 = null;
                    halve = 0;
                }
            } else {
                halve = 0;
            }
        } else {
            halve = 0;
        }
        if (halve != 0) {
            return amount >> 1;
        }
        return amount;
    }

    /**
     * Takes the scaled stat from params[5] and halves it in the listed level type and mode pairs;
     * for example, 300 becomes 150.
     */
    private int getDamage() {
        int amount = scaledStat(this, this.params[5], 1);
        if (Game.levelType == 0 && (Game.isDarkMode() || Game.isStealthMode() || Game.isStealthMode())
                || Game.levelType == 1 && (Game.isEscapeMode() || Game.isTimedMode())) {
            amount >>= 1;
        }
        return amount;
    }

    /**
     * A positive params[14] or a counter leads to engaging unless the actor is held; in coop or
     * boss fights the counter path also needs checkBits. The last branch reads the target's
     * position, so target must be non-null when that branch is reached.
     */
    private boolean shouldEngage() {
        boolean retval = false;
        Actor actor = this.target;
        boolean bl = ((this.params[14]) > 0);
        if (bl && !this.isStatusHeld()) {
            retval = true;
        } else if (this.hasCounter() && !this.isStatusHeld()) {
            retval = Game.isCoopMode() || Game.isBossFight() ?
                    this.checkBits(this.posX, this.posY) :
                    true;
        } else if (this.checkBits(this.posX, this.posY) && !this.hasLineOfSight(this.posX, this.posY, actor.posX, actor.posY, 0)) {
            retval = true;
        }
        return retval;
    }

    private boolean hasCharge() {
        return this.params[24] > 0;
    }

    /** 目標附近是否有可到達的路徑點 */
    private boolean hasReachableWaypoint() {
        // Only the listed level types can return true. A state-2 node counts when moveTowards, run
        // from the target's position, says it can be reached.
        if (Game.levelType == 0 || Game.levelType == 6 || Game.levelType == 7
                || Game.levelType == 2 || Game.levelType == 4
                || Game.levelType == 5 || Game.levelType == 10
                || Game.levelType == 8) {
            for (int i = 0; i < actorCount; i++) {
                Position waypoint = actorList2[i];
                if (waypoint == null || waypoint.state != 2
                        || !this.target.moveTowards(this.target.posX, this.target.posY, waypoint.pixelX, waypoint.pixelY))
                    continue;
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean isPhaseTwo() {
        return !this.isLocked() && this.params[8] == 2;
    }

    /**
     * params[2] is current health, params[4] is maximum health and params[19] is the last
     * threshold passed. Each call records at most one threshold (75, 50, 25 or 0 percent) and
     * returns 0 to 3, or -1. For example, with a maximum of 400 and health 150, successive calls
     * return 0 and then 1.
     */
    private int k_hp_ratio() {
        int result = 0;
        int cur_hp = this.params[2];
        if (cur_hp < this.params[4] * 3 / 4 && this.params[19] > 75) {
            this.params[19] = 75;
        } else if (cur_hp < this.params[4] * 2 / 4 && this.params[19] > 50) {
            this.params[19] = 50;
            result = 1;
        } else if (cur_hp < this.params[4] / 4 && this.params[19] > 25) {
            this.params[19] = 25;
            result = 2;
        } else if (cur_hp <= 0 && this.params[19] > 0) {
            this.params[19] = 0;
            result = 3;
        } else {
            result = -1;
        }
        return result;
    }

    /** 選擇通往目標的路徑點 */
    private void findWaypoint() {
        int DistanceToMark = 0;
        Position endMarkTmp = null;

        // First pass: a state-6 node reachable from the target links through kind or posX to a
        // node id. If this actor can reach the linked node, it is taken with offsetY 1 (kind link)
        // or 2 (posX link).
        for (int i = 0; i < actorCount; i++) {
            Position pos = actorList2[i];
            if (pos != null && pos.state == 6
                    && this.target.moveTowards(this.target.posX, this.target.posY, pos.pixelX, pos.pixelY)) {
                if (pos.kind != -1) {
                    Position tmpPos = findPosition(pos.kind);
                    if (this.moveTowards(this.posX, this.posY, tmpPos.pixelX, tmpPos.pixelY)) {
                        tmpPos.offsetY = 1;
                        this.currentWaypoint = tmpPos;
                        return;
                    }
                } else if (pos.posX != -1) {
                    Position tmpPos = findPosition(pos.posX);
                    if (this.moveTowards(this.posX, this.posY, tmpPos.pixelX, tmpPos.pixelY)) {
                        tmpPos.offsetY = 2;
                        this.currentWaypoint = tmpPos;
                        return;
                    }
                }
            }
        }
        // Second pass: keeps the state-2 node (state 5 in level type 6 stealth) that the target
        // can reach and that lies nearest to the target. A distance of 0 means none has been
        // chosen yet.
        int DistanceToMarkEnd = 0;
        for (int i = 0; i < actorCount; i++) {
            Position pos = actorList2[i];
            if (pos == null) {
                continue;
            }
            if (Game.levelType == 6 && Game.isStealthMode()) {
                if (pos.state != 5) continue;
            } else if (pos.state != 2) continue;
            if (!this.target.moveTowards(this.target.posX, this.target.posY,
                    pos.pixelX, pos.pixelY)) continue;
            if (DistanceToMarkEnd == 0) {
                DistanceToMarkEnd = Game.distance(this.target.posX, this.target.posY,
                        pos.pixelX, pos.pixelY);
                endMarkTmp = pos;
            } else {
                int calc = Game.distance(this.target.posX, this.target.posY,
                        pos.pixelX, pos.pixelY);
                if (calc >= DistanceToMarkEnd) continue;
                DistanceToMarkEnd = calc;
                endMarkTmp = pos;
            }
        }
        if (endMarkTmp != null) {
            // The chosen node is marked -1. Its kind links and its posX links are then followed
            // separately, summing hop lengths until a node reachable from this actor turns up; a
            // chain that runs out scores -1.
            endMarkTmp.offsetY = -1;
            int DistanceMarkToPoint = 0;
            Position markTmp = endMarkTmp;
            while (!this.moveTowards(this.posX, this.posY, markTmp.pixelX, markTmp.pixelY)) {
                int lastX = markTmp.pixelX;
                int lastY = markTmp.pixelY;
                markTmp = findPosition(markTmp.kind);
                if (markTmp == null) {
                    DistanceMarkToPoint = -1;
                    break;
                }
                DistanceMarkToPoint += Game.distance(lastX, lastY, markTmp.pixelX, markTmp.pixelY);
            }
            while (!this.moveTowards(this.posX, this.posY, endMarkTmp.pixelX, endMarkTmp.pixelY)) {
                int lastX = endMarkTmp.pixelX;
                int lastY = endMarkTmp.pixelY;
                endMarkTmp = findPosition(endMarkTmp.posX);
                if (endMarkTmp == null) {
                    DistanceToMark = -1;
                    break;
                }
                DistanceToMark += Game.distance(lastX, lastY, endMarkTmp.pixelX, endMarkTmp.pixelY);
            }
            // The shorter chain wins and a tie goes to the kind chain with offsetY 1. For example,
            // kind 300 against posX 200 picks the posX endpoint with offsetY 2; when both chains
            // fail, currentWaypoint is null.
            if (DistanceMarkToPoint == -1 && DistanceToMark == -1) {
                this.currentWaypoint = null;
            } else if (DistanceMarkToPoint != -1 && DistanceToMark == -1) {
                markTmp.offsetY = 1;
                this.currentWaypoint = markTmp;
            } else if (DistanceMarkToPoint == -1 && DistanceToMark != -1 || DistanceMarkToPoint > DistanceToMark) {
                endMarkTmp.offsetY = 2;
                this.currentWaypoint = endMarkTmp;
            } else {
                markTmp.offsetY = 1;
                this.currentWaypoint = markTmp;
            }
        }
    }

	// ---- Members first kept in a separate piece:
	/*
	 * Runs the per-tick behaviour of one world entity as a numbered state machine. updateState returns
	 * early when tickBubble reports true. Otherwise it refreshes the target, counts down timer slots
	 * in params, and may divert the actor onto a waypoint. It then runs the branch for the current
	 * state, and each branch moves on only through startAction. updateEscort and updateDelivery are
	 * separate trigger behaviours: they use state as a 0/1/2 stage while the player stands inside
	 * bounds, and they reposition the player and the view. The static fields are shared by every
	 * instance, so a write from one actor is seen by all.
	 */
    /**
     * Added to the die roll in state 0 before Game.wrap with 9, only for actors whose spawnId is
     * below 10000.
     */
    static int initialDelay;
    /**
     * Set to 64 by any actor whose state 6 or 49 animation finishes; it is static, so the value is
     * shared by all actors.
     */
    static int fleeRadius;
    /**
	 * Static, so one value is shared by every actor.
	 */
	static int detectRange;
    int y;
    /**
     * Together with velocityY this is the wander or flee step; the pair is zeroed to force a new
     * pick on the next tick.
     */
    int velocityX;
    int velocityY;
    int moveTimer;
    int moveStep;
    int screenZ;
    int x;
    public Position targetPoint;
    /**
     * Looked up lazily by id in updateEscort (params[9]) and updateDelivery (params[3]); the
     * attack grab check also reads its kind and params[2].
     */
    Actor linked;
    /**
     * kill and detachChild kill this actor as well. linkChild and unlinkChild toggle its flags.
     */
	Actor partner;

    /**
     * Gives up the whole tick when tickBubble returns true, so timers, state changes and
     * grab-target updates all pause with it.
     */
    private void updateState() {
        if (!tickBubble()) {
            target = Game.findTarget(this);
            syncPosition();
            // Nearby attacks are tried only while the actor is targetable, and before any timers
            // tick.
            if (isTargetable()) {
                tryAttackNearby();
            }
            // Count down the per-tick timers
            if (params[14] > 0) {
                params[14]--;
            }
            if (params[20] > 0) {
                params[20]--;
            }
            if (params[24] > 0) {
                params[24]--;
            }
            if (params[21] > 0) {
                params[21]--;
            }
            if (params[36] > 0) {
                params[36]--;
            }
            // Once the params[20] countdown is spent, the base frame is refreshed on every tick
            // rather than once.
            if (params[20] <= 0) {
                refreshBaseFrame();
            }
            // States listed here never get pulled onto a waypoint; 38 and 39 are included so
            // travel already under way is not restarted each tick.
            if (!isAttackState() && !isStatusHeld() && state != 9 && state != 10 && state != 11 && state != 28
                    && state != 0 && state != 3 && state != 38 && state != 39 && state != 20 && state != 53
                    && state != 61) {
                // params[17] names a waypoint; only types 12 and 4 divert the actor into travel
                // state 38, while state 3's own check accepts only type 12.
                Position waypoint = findPosition(params[17]);
                if (waypoint != null && (waypoint.type == 12 || waypoint.type == 4)) {
                    targetPoint = waypoint;
                    if (targetPoint != null) {
                        targetPoint.finishBounds();
                    }
                    startAction(38);
                }
            }
            // A held status lasts until the params[36] countdown (set to 320 at spawn) runs out;
            // then the actor is handed to Game.handleInput and killed.
            if (isStatusHeld() && state != 0 && params[36] <= 0) {
                Game.handleInput(this);
                kill();
            }
            switch (state) {
                case 0:
                    {
                        // State 0 runs on the first tick. It rolls a die, and for spawnId below
                        // 10000 it offsets the roll by initialDelay and passes it through
                        // Game.wrap with 9.
                        int sequence = Game.rollDie(this);
                        if (spawnId < 10000) {
                            sequence = Game.wrap(sequence + initialDelay, 9);
                            if (!Game.isFrozen()) {
                                // Both slots start with the same computed value; it is skipped
                                // while the game is frozen, leaving the old values in place.
                                int health = computeHealth(this, sequence, 0);
                                params[2] = health;
                                params[4] = health;
                            }
                        }
                        // The final roll is kept in params[5] whether or not health was
                        // recomputed.
                        params[5] = sequence;
                        // params[18] picks the opening action: 1 gives an idle variant, 0 gives
                        // state 2 or 48. Any other value starts nothing, so the actor stays in
                        // state 0 and rolls again next tick.
                        if (params[18] == 1) {
                            if (isLocked()) {
                                startAction(29);
                            } else if (!isStatusDone() && !isStatusHeld()) {
                                startAction(1);
                            } else {
                                // Entering the held path arms the 320-tick countdown checked near
                                // the top of each tick.
                                params[36] = 320;
                                startAction(47);
                            }
                        } else if (params[18] == 0) {
                            if (isStatusHeld()) {
                                params[36] = 320;
                                startAction(48);
                            } else {
                                startAction(2);
                            }
                        }
                        // The spawn effect is built once, because params[6] is set to -1 straight
                        // after. tickBubble is called at once so the effect is stepped this tick.
                        if (params[6] > 0) {
                            effect = new Sprite();
                            effect.load(Sprite.indexOfId(params[6]), null);
                            effect.resetDisplay();
                            params[6] = -1;
                            tickBubble();
                        }
                        break;
                    }
                // Idle states. On waking, the actor picks an approach action by lock, done or held
                // status; otherwise it has a 5% chance per tick (roll below 5 out of 0 to 99) to
                // start wandering, unless its status is done.
                case 1:
                case 29:
                case 48:
                    if (isAwake()) {
                        if (isLocked()) {
                            startAction(30);
                            break;
                        }
                        if (isStatusDone()) {
                            startAction(49);
                            break;
                        }
                        if (isStatusHeld()) {
                            startAction(64);
                            break;
                        }
                        startAction(3);
                        break;
                    }
                    if (!isStatusDone() && Game.randomRange(0, 100) < 5) {
                        if (isLocked()) {
                            startAction(26);
                            break;
                        }
                        if (isStatusHeld()) {
                            startAction(64);
                            break;
                        }
                        startAction(4);
                    }
                    break;
                case 2:
                    // State 2 forces the looping sequence from params[0] whenever the animator is
                    // showing something else, then waits to wake.
                    if (animator.sequenceIndex != params[0]) {
                        playAnimation(params[0], -1);
                    }
                    if (isAwake()) {
                        if (isLocked()) {
                            startAction(30);
                            break;
                        }
                        if (isStatusDone()) {
                            startAction(49);
                            break;
                        }
                        startAction(3);
                    }
                    break;
                case 3:
                case 30:
                    if (!isStatusHeld()) {
                        snapTo(Game.player);
                    }
                    // A positive params[23] holds the actor in state 3/30 for that many ticks, one
                    // tick per call.
                    if (params[23] > 0) {
                        params[23]--;
                        break;
                    }
                    if (isLocked()) {
                        startAction(37);
                        break;
                    }
                    // Free to act means not moving, no combat key held and not busy, which leads
                    // to chase state 5; otherwise state 6 plays first and then leads into the
                    // chase.
                    if (!isStatusMoving() && !isCombatKeyHeld() && !isStatusBusy()) {
                        if (isStatusDone()) {
                            startAction(49);
                            break;
                        }
                        // A held actor only leaves when params[17] names a type 12 waypoint, going
                        // to state 39; otherwise it stays in this state.
                        if (isStatusHeld()) {
                            Position waypoint = findPosition(params[17]);
                            if (waypoint != null && waypoint.type == 12) {
                                targetPoint = waypoint;
                                if (targetPoint != null) {
                                    targetPoint.finishBounds();
                                }
                                startAction(39);
                            }
                            break;
                        }
                        startAction(5);
                        break;
                    }
                    startAction(6);
                    break;
                case 4:
                case 26:
                case 64:
                    if (isAwake()) {
                        if (isLocked()) {
                            startAction(30);
                            break;
                        }
                        if (isStatusHeld()) {
                            startAction(65);
                            break;
                        }
                        startAction(3);
                        break;
                    }
                    // Pick a random diagonal to wander in
                    if (velocityX == 0 || velocityY == 0) {
                        // Both components get the same sign from Game.isMountedState, so the step
                        // is always diagonal; with a speed of 256 and no mount it is (-256, -256).
                        int speed = moveSpeed();
                        velocityX = (Game.isMountedState() ? 1 : -1) * speed;
                        velocityY = (Game.isMountedState() ? 1 : -1) * speed;
                    }
                    setFacing(x + velocityX, y + velocityY);
                    // A blocked step zeroes the velocity so the branch above picks a new one on
                    // the next tick.
                    if (revertIfBlocked()) {
                        velocityX = 0;
                        velocityY = 0;
                    }
                    // Each tick has a 2% chance of ending the wander and going back to an idle
                    // variant.
                    if (Game.randomRange(0, 100) < 2) {
                        if (isLocked()) {
                            startAction(29);
                            break;
                        }
                        if (isStatusHeld()) {
                            startAction(48);
                            break;
                        }
                        startAction(1);
                    }
                    break;
                case 5:
                case 37:
                case 50:
                    {
                        // With slot B empty, losing either the straight line to the target or
                        // canAttack switches to the waypoint-following states 44, 45 or 51.
                        if (isSlotBEmpty() && (!moveTowards(x, y, target.x, target.y) || !canAttack(this, target))) {
                            if (isLocked()) {
                                startAction(45);
                                break;
                            }
                            if (isStatusDone()) {
                                startAction(51);
                                break;
                            }
                            startAction(44);
                            break;
                        }
                        // Combat-key chase: if a point is stored in params[34]/[35], the actor
                        // heads for it and attacks once within 15 of it, clearing the point to -1.
                        if (isCombatKeyHeld() && moveTowards(x, y, target.x, target.y)) {
                            if (params[34] > 0 && params[35] > 0) {
                                setFacing(params[34], params[35]);
                                if (Game.distance(params[34], params[35], x, y) <= 15) {
                                    params[34] = -1;
                                    params[35] = -1;
                                    startAction(7);
                                    break;
                                }
                                moveToward(params[34], params[35], moveSpeed(), 1536);
                                break;
                            }
                            snapTo(target);
                            // Within 31 of an attackable target, the attack starts at once and any
                            // stored point is cleared.
                            if (Game.distance(target, this) <= 31 && canAttack(this, target)) {
                                params[34] = -1;
                                params[35] = -1;
                                startAction(7);
                                break;
                            }
                            // When the target is within 64 on the same layer, its current position
                            // is stored instead. For example, a target at (5000, 3000) is saved,
                            // and later ticks head for that fixed spot rather than the moving
                            // target.
                            if (params[34] > 0 && params[35] > 0 || Game.distance(target, this) > 64
                                    || !sharesLayer(this, target)) {
                                moveToward(target.x, target.y, moveSpeed(), 1536);
                                break;
                            }
                            params[34] = target.x;
                            params[35] = target.y;
                            break;
                        }
                        snapTo(target);
                        // Outside the combat-key path, the attack variant is chosen by lock and
                        // done status; otherwise the actor closes in with moveSpeed for both speed
                        // arguments.
                        if (Game.distance(target, this) <= 31 && canAttack(this, target)) {
                            if (isLocked()) {
                                startAction(27);
                                break;
                            }
                            if (isStatusDone()) {
                                startAction(52);
                                break;
                            }
                            startAction(7);
                            break;
                        }
                        moveToward(target.x, target.y, moveSpeed(), moveSpeed());
                        break;
                    }
                case 6:
                case 49:
                    // Waits for the animation before chasing, and on finishing sets the shared
                    // fleeRadius to 64.
                    if (animator.isFinished()) {
                        fleeRadius = 64;
                        if (isLocked()) {
                            startAction(37);
                            break;
                        }
                        if (isStatusDone()) {
                            startAction(50);
                            break;
                        }
                        startAction(5);
                    }
                    break;
                case 7:
                case 27:
                    // Hit checks run on every tick of the attack animation: the rectangle is
                    // refreshed, then a hit needs an unblocked tile set, distance of at most 32
                    // and canAttack.
                    updateRect(2);
                    if (!Game.isBlocked(blockedTiles) && Game.distance(this, target) <= 32 && canAttack(this, target)) {
                        // A busy actor facing a player who is not reloaded only delays the player
                        // with setDelay(10) and deals no damage.
                        if (isStatusBusy() && !Game.player.isReloaded()) {
                            Game.player.setDelay(10);
                        } else {
                            int damage = attackDamage();
                            // Grab attempt: with all these conditions met and a 50% roll, the hit
                            // lands. If the player still has params[4] above zero, the actor
                            // enters hold state 21 and the player faces it and records it in
                            // grabbedBy.
                            if (isStatusIdle() && target == Game.player && Game.player.isHidden()
                                    && Game.player.isHittable(8) && Game.randomRange(0, 100) < 50 && !isSlotAEmpty()
                                    && (linked == null || linked.kind != 104 || linked.params[2] != 11)) {
                                interactWith(target, damage, 8, 0, 0, 8);
                                snapTo(Game.player);
                                if (Game.player.params[4] > 0) {
                                    startAction(21);
                                    Game.player.faceTowards(this);
                                    Game.player.setDelay(17);
                                    Game.player.grabbedBy = this;
                                }
                                break;
                            }
                            // Hitting a kind 39 target also stops sound channels 23.
                            if (target.kind == 39) {
                                Game.stopSoundChannels(23);
                            }
                            interactWith(target, damage, 8, 0, 0, 8);
                            // When the target is the player, a share of the damage from
                            // Player.percentOfTierOne comes back to this actor. If that drops its
                            // params[2] to zero or below, the tick ends before the cooldown is
                            // set.
                            int share = PlayerActor.percentOfTierOne(damage);
                            if (target == Game.player && share > 0) {
                                applyDamage(share, 17, -1);
                                if (params[2] <= 0) {
                                    break;
                                }
                            }
                        }
                        // Every successful hit check resets the params[21] cooldown from
                        // params[22]; state 8 waits for it to run out.
                        params[21] = params[22];
                    }
                    // The attack ends with its animation, going to state 8, or to 29 when the
                    // actor is locked.
                    if (animator.isFinished()) {
                        if (isLocked()) {
                            startAction(29);
                            break;
                        }
                        startAction(8);
                    }
                    break;
                case 8:
                    // Leaves the post-attack pause only after the params[21] countdown from the
                    // top of the tick reaches zero.
                    if (params[21] <= 0) {
                        startAction(1);
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 28:
                    // Reaction states play out their animation, then resume the chase (or 37 when
                    // locked).
                    if (animator.isFinished()) {
                        if (isLocked()) {
                            startAction(37);
                            break;
                        }
                        startAction(5);
                    }
                    break;
                case 12:
                    // State 12 moves on to 15 once isInRange(32) holds.
                    if (isInRange(32)) {
                        startAction(15);
                    }
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                case 31:
                case 32:
                case 34:
                case 36:
                case 54:
                case 55:
                case 57:
                case 58:
                case 62:
                case 66:
                    // Despawn states. params[15] is an ability id tried with a params[19] percent
                    // chance; for example, 30 means rolls 0 to 29 succeed. In game modes 6 and 3
                    // the try also needs checkDownInput to be false.
                    if (params[15] >= 0 && Game.randomRange(0, 100) < params[19]
                            && (Game.gameMode != 6 && Game.gameMode != 3 || !Game.checkDownInput())) {
                        // If linkTarget succeeds, params[15] is kept and the roll repeats next
                        // tick; otherwise the ability is tried in a free slot and the id is
                        // cleared, so it fires at most once.
                        if (!linkTarget(params[15], true)) {
                            int slot = pickSlot();
                            if (slot != -1) {
                                tryAbility(params[15], slot);
                            }
                            params[15] = -1;
                        }
                    } else {
                        params[15] = -1;
                    }
                    // When the animation ends, the actor is queued with Game and may feed
                    // focusActor, then moves to the linger state paired with its despawn state;
                    // states without a pairing use 19.
                    if (animator.isFinished()) {
                        Game.enqueue(this);
                        if (focusActor != null && spawnId >= 10000) {
                            focusActor.summonFrom(this);
                        }
                        timer--;
                        int nextState;
                        switch (state) {
                            case 13:
                                nextState = 17;
                                break;
                            case 14:
                                nextState = 18;
                                break;
                            case 32:
                                nextState = 33;
                                break;
                            case 34:
                                nextState = 35;
                                break;
                            case 55:
                                nextState = 56;
                                break;
                            case 57:
                                nextState = 59;
                                break;
                            case 58:
                                nextState = 60;
                                break;
                            case 62:
                                nextState = 63;
                                break;
                            case 66:
                                nextState = 67;
                                break;
                            default:
                                nextState = 19;
                                break;
                        }
                        startAction(nextState);
                    }
                    break;
                case 17:
                case 18:
                case 19:
                case 33:
                case 35:
                case 56:
                case 59:
                case 60:
                case 63:
                case 67:
                    // params[25] counts the ticks the remains stay; at zero the actor leaves the
                    // pending list and is killed, and a held actor is first passed to
                    // Game.handleInput.
                    if (--params[25] <= 0) {
                        removeFromPending(this);
                        if (isStatusHeld()) {
                            Game.handleInput(this);
                        }
                        kill();
                    }
                    break;
                case 20:
                    // State 20 lasts while flag 536870912 is set. Once it clears, the actor
                    // returns to prevState, unless that was 61 or 20, which would loop back here;
                    // then it takes an idle variant.
                    updateRidingOnPlatform();
                    updateMountAction();
                    if (!hasFlag(536870912)) {
                        if (prevState != 61 && prevState != 20) {
                            startAction(prevState);
                            break;
                        }
                        if (isLocked()) {
                            startAction(29);
                            break;
                        }
                        if (isStatusDone()) {
                            startAction(48);
                            break;
                        }
                        startAction(1);
                    }
                    break;
                case 21:
                    // The hold lasts only while the player stays in state 17. grabbedBy is set
                    // again every tick, and with slot A filled the player is pushed toward state
                    // 18.
                    if (Game.player.state != 17) {
                        startAction(1);
                        break;
                    }
                    Game.player.grabbedBy = this;
                    if (!isSlotAEmpty() && Game.player.state != 18) {
                        Game.player.setDelay(18);
                    }
                    break;
                case 22:
                    // Waits for checkDownInput together with isInRange(256) before going idle.
                    if (checkDownInput() && isInRange(256)) {
                        startAction(1);
                    }
                    break;
                case 23:
                    // Pulls other kind 1 actors toward this one. Each must be hidden from this
                    // actor, have another spawnId, be unlocked, not be in states 23 to 25 or 40 to
                    // 42, overlap it, and be neither done nor held.
                    for (int index = 0; index < Game.actorCount; index++) {
                        Actor other = Game.actors[index];
                        if (other.kind == 1 && !isVisible(other) && other.spawnId != spawnId && !other.isLocked()
                                && other.state != 23 && other.state != 24 && other.state != 25 && other.state != 41
                                && other.state != 42 && other.state != 40 && overlapsWith(other) && !other.isStatusDone()
                                && !other.isStatusHeld()) {
                            other.aimAt(this);
                        }
                    }
                    if (isInRange(256)) {
                        startAction(24);
                    }
                    break;
                case 24:
                    if (animator.isFinished()) {
                        startAction(25);
                    }
                    break;
                case 25:
                    updateRidingOnPlatform();
                    if (animator.isFinished()) {
                        startAction(1);
                    }
                    break;
                case 38:
                case 39:
                    {
                        int speed = moveSpeed();
                        // A held actor uses the waypoint's effect id and speed, shifted left by 8;
                        // for example, a speed of 3 becomes 768.
                        if (targetPoint != null) {
                            setFacing(targetPoint.pixelX, targetPoint.pixelY);
                            if (isStatusHeld()) {
                                params[6] = targetPoint.effectId;
                                speed = targetPoint.speed << 8;
                            }
                        }
                        // A return of 1 from stepTimedAction ends the trip. Clearing params[17]
                        // afterwards stops the waypoint check at the top of updateState from
                        // starting the trip again.
                        if (stepTimedAction(speed, MathUtil.tickLimit) == 1) {
                            if (isStatusDone()) {
                                startAction(48);
                            } else if (isStatusHeld()) {
                                Game.handleInput(this);
                                kill();
                            } else {
                                startAction(1);
                            }
                            if (params[6] > 0) {
                                effect = new Sprite();
                                effect.load(Sprite.indexOfId(params[6]), null);
                                effect.resetDisplay();
                                params[6] = -1;
                                tickBubble();
                            }
                            params[17] = -1;
                        }
                        break;
                    }
                case 40:
                    if (animator.isFinished()) {
                        startAction(41);
                    }
                    break;
                case 41:
                    // Steps along an arc from (params[26], params[27]) to (params[28],
                    // params[29]), with the end point also used as the control point. params[30]
                    // counts from 0 up to params[31]; for example, step 5 of 10 gives half of
                    // fixedOne.
                    if (params[30] <= params[31]) {
                        MathUtil.interpolate(Actor.toScreenX(params[26]), Actor.toScreenY(params[27]),
                                Actor.toScreenX(params[28]), Actor.toScreenY(params[29]), Actor.toScreenX(params[28]),
                                Actor.toScreenY(params[29]), params[30] * MathUtil.fixedOne / params[31]);
                        screenX = MathUtil.resultX;
                        screenY = MathUtil.resultY;
                        restoreOffset();
                        params[30]++;
                        break;
                    }
                    // Landing on a cell whose flag is 1 clears flag 512 and sets timer to 20
                    // before the landing animation.
                    if (Game.cellFlag(x >> 8, y >> 8) == 1) {
                        clearFlag(512);
                        timer = 20;
                    }
                    startAction(42);
                    break;
                case 42:
                    updateRidingOnPlatform();
                    if (animator.isFinished()) {
                        // Fall check: a drop of params[29] minus params[27] at or above params[38]
                        // is lethal. For example, 2000 to 6000 is a drop of 4000, which reaches a
                        // threshold of 3000; a threshold of 0 turns the check off.
                        if (params[38] != 0 && params[29] - params[27] >= params[38]) {
                            applyDamageFull(9999, 25, -1, false);
                            break;
                        }
                        startAction(25);
                    }
                    break;
                case 44:
                case 45:
                case 51:
                    // Getting back a straight line to the target on the same layer drops the path
                    // and resumes the chase.
                    if (sharesLayer(this, target) && moveTowards(x, y, target.x, target.y)) {
                        this.currentWaypoint = null;
                        if (isLocked()) {
                            startAction(37);
                            break;
                        }
                        if (isStatusDone()) {
                            startAction(50);
                            break;
                        }
                        startAction(5);
                        break;
                    }
                    if (this.currentWaypoint != null) {
                        int direction = this.currentWaypoint.moveDirection;
                        // Once the current waypoint is reached, advance along the chain toward the target
                        advance: {
                            // A node counts as reached within moveSpeed of it. moveDirection 2
                            // follows nextId and 1 follows previousId; any other value, or running
                            // off the end of the chain, clears the path.
                            if (Game.cellDistance(x - this.currentWaypoint.pixelX, y - this.currentWaypoint.pixelY) <= moveSpeed()) {
                                dropWaypoint: {
                                    if (this.currentWaypoint.moveDirection == 2) {
                                        this.currentWaypoint = findPosition(this.currentWaypoint.nextId);
                                        Position waypoint = this.currentWaypoint;
                                        if (waypoint != null && waypoint.type != 6) {
                                            // Looks ahead along the chain. It stops at the first
                                            // node the target can reach directly, and it adopts
                                            // each node this actor can reach directly; a type 6
                                            // node skips the look-ahead.
                                            while (waypoint != null) {
                                                waypoint = findPosition(waypoint.nextId);
                                                if (waypoint == null) {
                                                    break dropWaypoint;
                                                }
                                                if (target.moveTowards(target.x, target.y, waypoint.pixelX, waypoint.pixelY)) {
                                                    break;
                                                }
                                                if (moveTowards(x, y, waypoint.pixelX, waypoint.pixelY)) {
                                                    this.currentWaypoint = waypoint;
                                                }
                                            }
                                        }
                                        break advance;
                                    }
                                    if (this.currentWaypoint.moveDirection == 1) {
                                        this.currentWaypoint = findPosition(this.currentWaypoint.previousId);
                                        Position waypoint = this.currentWaypoint;
                                        if (waypoint != null && waypoint.type != 6) {
                                            while (waypoint != null) {
                                                waypoint = findPosition(waypoint.previousId);
                                                if (waypoint == null) {
                                                    break dropWaypoint;
                                                }
                                                if (target.moveTowards(target.x, target.y, waypoint.pixelX, waypoint.pixelY)) {
                                                    break;
                                                }
                                                if (moveTowards(x, y, waypoint.pixelX, waypoint.pixelY)) {
                                                    this.currentWaypoint = waypoint;
                                                }
                                            }
                                        }
                                        break advance;
                                    }
                                }
                                this.currentWaypoint = null;
                            }
                        }
                        if (this.currentWaypoint != null) {
                            // The travel direction is written onto the new node, a shared
                            // Waypoint, so the chain keeps its direction on the next arrival.
                            this.currentWaypoint.moveDirection = direction;
                            setFacing(this.currentWaypoint.pixelX, this.currentWaypoint.pixelY);
                            moveToward(this.currentWaypoint.pixelX, this.currentWaypoint.pixelY, moveSpeed(), moveSpeed());
                        }
                        break;
                    }
                    // With no path and no straight line to the target, the default update runs.
                    updateDefault();
                    break;
                case 47:
                    if (animator.isFinished()) {
                        startAction(48);
                    }
                    break;
                case 52:
                    if (animator.isFinished()) {
                        startAction(53);
                    }
                    break;
                case 53:
                    // Area attack on the first frame
                    if (currentFrame() == 0 && !isStatusHeld()) {
                        for (int index = 0; index < Game.nearCount; index++) {
                            Actor other = Game.nearby[index];
                            if (other != null && other != this
                                    && (hasSlot(other.kind) || other.kind == 0 || other.kind == 39 || other.kind == 11)
                                    && Game.distance(this, other) <= 60 && sharesLayer(this, other)) {
                                int damage = attackDamage();
                                if (other.kind != 0) {
                                    damage = damage * 3 / 10;
                                }
                                if (other == Game.player) {
                                    interactWith(other, damage, 16, 0, 0, -1);
                                } else if (other.kind == 39) {
                                    if (other.isHidden()) {
                                        interactWith(other, damage, 2, 0, 0, 8);
                                    }
                                } else {
                                    interactWithOption(other, damage, 2, 0, 0, 8, false);
                                }
                                Game.spawnFx(4, 4, 16);
                            }
                        }
                        // The player is tested separately from the nearby list, with the same
                        // reach of 60 and the same layer rule.
                        if (Game.distance(this, Game.player) <= 60 && sharesLayer(this, Game.player)) {
                            interactWith(Game.player, attackDamage(), 16, 0, 0, -1);
                        }
                    }
                    if (animator.isFinished()) {
                        startAction(54);
                    }
                    break;
                case 61:
                    updateMountAction();
                    break;
                case 65:
                    // Flee: a direction is picked from the player toward this actor. If that step
                    // fails, offsets 1 to 3 are tried on each side, and Game.isMountedState
                    // decides which side is tried first.
                    if (velocityX == 0 && velocityY == 0) {
                        int direction = directionOf(x - Game.player.x, y - Game.player.y);
                        if (!tryStep(direction)) {
                            for (int offset = 1; offset <= 3; offset++) {
                                int sign;
                                if (Game.isMountedState()) {
                                    sign = 1;
                                } else {
                                    sign = -1;
                                }
                                if (tryStep(direction - sign * offset) || tryStep(sign * offset + direction)) {
                                    break;
                                }
                            }
                        }
                        params[37] = params[7];
                    }
                    setFacing(x + velocityX, y + velocityY);
                    // A blocked step zeroes velocity so the next tick picks a new direction.
                    if (!canMoveTo(x + velocityX, y + velocityY)) {
                        velocityX = 0;
                        velocityY = 0;
                        break;
                    }
                    applyVelocity();
                    break;
                case 68:
                    // Falls 1024 per tick until passing params[29], then uses the same landing and
                    // fall check as states 41 and 42 before going idle.
                    velocityY = 1024;
                    y += velocityY;
                    if (y > params[29]) {
                        if (Game.cellFlag(x >> 8, y >> 8) == 1) {
                            clearFlag(512);
                            timer = 20;
                        }
                        if (params[38] != 0 && params[29] - params[27] >= params[38]) {
                            applyDamageFull(9999, 25, -1, false);
                            break;
                        }
                        startAction(29);
                    }
                    break;
                default:
                    break;
            }
            // Offer this actor as the player's grab target when it is the closest one in reach
            if (!isAttackState() && sharesLayer(this, Game.player) && isLocked() && !Game.player.isIdle()
                    && Game.player.overlapsWith(this) && Game.distance(this, Game.player) <= 30) {
                if (Game.distance(this, Game.player) < (Game.player.grabTarget != null && Game.player.grabTarget != this
                        ? Game.distance(Game.player.grabTarget, Game.player) : Integer.MAX_VALUE)) {
                    Game.player.grabTarget = this;
                }
            } else if (Game.player.grabTarget == this) {
                Game.player.grabTarget = null;
            }
            if (Game.player.grabTarget == this && Game.player.state != 49) {
                updateAimTarget();
            }
            updateTooltip();
        }
    }

    /**
     * Sets flag 16 on every call, and stage 0 clears it again. Stage 0 waits for Game flags 16416,
     * consumes them and moves to stage 1; leaving bounds or an invalid pair resets the stage to 0.
     */
    private void updateEscort() {
        addFlags(16);
        if (Game.pointInRect(Game.player.x, Game.player.y, bounds) && Game.player.isPairValid()) {
            // partner (from params[2]) and linked (from params[9]) are looked up once and then
            // kept.
            if (params[2] > 0 && partner == null) {
                partner = Game.findById(params[2]);
            }
            if (linked == null) {
                linked = Game.findById(params[9]);
            }
            if (state == 0) {
                clearFlag(16);
                if (Game.hasFlags(16416)) {
                    Game.clearFlags(16416);
                    state = 1;
                    Game.player.computeTarget(params[7]);
                    // The player delay is 75 when not idle and 53 when idle.
                    if (!Game.player.isIdle()) {
                        Game.player.setDelay(75);
                    } else {
                        Game.player.setDelay(53);
                    }
                }
            } else if (state == 1) {
                // Drives the partner through params[3], then params[4] played once, then params[5]
                // looping; stage 1 waits until the partner shows params[5].
                if (partner != null && partner.getAnimation() != params[5]) {
                    if (partner.getAnimation() == params[3]) {
                        partner.playAnimation(params[4], 1);
                    } else if (partner.getAnimation() == params[4] && partner.animator.isFinished()) {
                        partner.playAnimation(params[5], -1);
                    }
                } else if (Game.player.isOnStage(params[6]) && Game.player.animator.isFinished() || params[6] < 0) {
                    Game.setMode(4);
                    state = 2;
                } else {
                    Game.player.queueAnimation(params[6], 1);
                }
            } else if (state == 2 && Game.isReady()) {
                Game.player.computeTarget(params[8]);
                Game.player.moveDir = params[8];
                // The player is placed at linked's anchor 3 and the view is set from the player
                // position shifted down by 8 with the -120 and -160 offsets.
                Game.player.x = linked.anchorX(3);
                Game.player.y = linked.anchorY(3);
                Game.setView((Game.player.x >> 8) - 120, (Game.player.y >> 8) - 160);
                Game.viewX = -120;
                Game.viewY = -160;
                // A non-null selection is cleared and the map reloaded from Game.mapData.
                if (Game.selected != null) {
                    Game.selected = null;
                    Game.loadMap(Game.mapData);
                }
                Game.setScrollMode(4);
            }
        } else {
            state = 0;
        }
    }

    /**
     * Stage 0 runs once on entry: the player is delayed with 75, the mode is set and the optional
     * effect from params[4] starts. Stage 1 then moves the player once Game.isReady holds, and
     * leaving bounds resets to stage 0.
     */
    private void updateDelivery() {
        if (Game.pointInRect(Game.player.x, Game.player.y, bounds)) {
            if (state == 0) {
                Game.player.setDelay(75);
                Game.setMode(4);
                state = 1;
                if (params[4] > 0) {
                    effect = new Sprite();
                    effect.load(Sprite.indexOfId(params[4]), null);
                    effect.resetDisplay();
                    tickBubble();
                }
            } else if (state == 1 && Game.isReady()) {
                // The destination is resolved once from params[2] and kept in targetPoint.
                if (targetPoint == null) {
                    targetPoint = findPosition(params[2]);
                }
                Game.player.targetPoint = targetPoint;
                Game.player.setDelay(76);
                Game.player.x = targetPoint.pixelX;
                Game.player.y = targetPoint.pixelY;
                // Tile 12 under the new position sets player flag 512 with timer 70; any other
                // tile clears the flag and uses 20.
                if (Game.player.getTileIndex() == 12) {
                    Game.player.addFlags(512);
                    Game.player.timer = 70;
                } else {
                    Game.player.clearFlag(512);
                    Game.player.timer = 20;
                }
                Game.setView((targetPoint.pixelX >> 8) - 120, (targetPoint.pixelY >> 8) - 160);
                Game.viewX = -120;
                Game.viewY = -160;
                if (params[3] != -1 && linked == null) {
                    linked = Game.findById(params[3]);
                }
                // With a linked actor, it is refreshed, then the view is restored to the saved
                // position between two clearPending calls.
                if (linked != null) {
                    if (Game.selected != null) {
                        Game.selected = null;
                        Game.loadMap(Game.mapData);
                    }
                    linked.refresh(false);
                    Game.clearPending();
                    Game.setView(Game.savedViewX, Game.savedViewY);
                    Game.clearPending();
                }
                if (Game.selected != null) {
                    Game.selected = null;
                    Game.loadMap(Game.mapData);
                }
                Game.setScrollMode(4);
                Game.needsRedraw = true;
            }
        } else {
            state = 0;
        }
    }

    /**
     * True only while activeCount is above zero.
     */
    private static boolean hasActive() {
        return activeCount > 0;
    }

    /**
     * True when params[2] is positive.
     */
    private boolean isCarrying() {
        return params[2] > 0;
    }

    /**
     * True when params[3] is exactly zero.
     */
    private boolean isUnarmed() {
        return params[3] == 0;
    }

	// ---- Members first kept in a separate piece:
	/*
	 * Runs the per-frame behaviour of several kinds of in-game actor, each routine switching on the
	 * int state field and reading its settings from the params array, whose slot meanings differ from
	 * routine to routine. The routines share static game-wide fields (attackSpeed, cooldown,
	 * terrainCodes, focusActor, messageTimer, score) and rely on Game for the player, the actor list,
	 * collision tests, sound and spawning. A typical step refreshes a rectangle with updateRect, tests
	 * overlap with the player or other actors, applies damage or spawns actors, and moves to the next
	 * state once animator reports the animation finished. paintOverlay is static and draws a score
	 * message while focusActor is set and messageTimer has not run out.
	 */
  private int selectedRow;
  /**
   * Shared by every actor and rebuilt in updateFollowing state 0: the first three entries are
   * copied from GameTables.counts and the remaining ones are zero.
   */
  static int[] terrainCodes;
  int[] fireRect;
  /**
   * Area that tryCapture tests the player's position against.
   */
  int[] triggerArea = new int[4];
  static int cursorIndex;
  /**
   * Used by updateBehavior2 as a shared counter: it rises when a spawn succeeds or a parked actor
   * resumes, and falls when such an actor dies, so state 9 can wait for it to reach zero.
   */
  public static int attackSpeed;
  /**
     * Counts buildFormation calls with a leader; Game.tickTimers runs on every such call except
     * the first.
     */
	static int score;

  /**
   * params[3] picks a variant, 1 to 3, and 0 means the default; updateBehavior2 and attackNearby
   * branch on it.
   */
  private boolean isSideOne() {
    return (params[3] == 1);
  }

  private boolean isSideTwo() {
    return (params[3] == 2);
  }

  private boolean isSideThree() {
    return (params[3] == 3);
  }

  /**
   * Hits everything overlapping this actor's bounds on the same layer: the player,
   * Game.secondActor and actors of special kinds or kind 19. Nothing happens if the bounds are
   * blocked, and variants 1 and 3 spare an invulnerable player.
   */
  private void attackNearby() {
    updateRect(0);
    if (!Game.isBlocked(bounds) && ((!isSideOne() && !isSideThree()) || !Game.player.isInvulnerable())) {
      Game.player.updateRect(0);
      if (sharesLayer(this, Game.player) && Game.rectsOverlap(bounds, Game.player.bounds)) {
        // Variant 2 deals 1000 damage to the player; every other variant deals 9999.
        if (isSideTwo()) {
          interactWith(Game.player, 1000, 24, 0, 0, -1);
        } else {
          interactWith(Game.player, 9999, 24, 0, 0, -1);
        }
        // Flag 16 is added only once the player's params[4] has dropped to zero or below.
        if (Game.player.params[4] <= 0) {
          Game.player.addFlags(16);
        }
        if (Game.player.paused) {
          Game.player.paused = false;
        }
      }
      if (Game.secondActor != null) {
        Game.secondActor.updateRect(1);
        if (sharesLayer(this, Game.secondActor) && Game.rectsOverlap(bounds, Game.secondActor.attackRect)) {
          Game.secondActor.takeDamage(9999, 17, -1);
          Game.secondActor.addFlags(16);
          Game.refreshView();
        }
      }
      for (int i = 0; i < Game.actorCount; i++) {
        Actor a = Game.actors[i];
        // Only other non-null actors of a special kind or kind 19 that fail isVisible are
        // considered.
        if ((a != null) && (a != this) && (isSpecialKind(a.kind) || a.kind == 19) && !isVisible(a)) {
          a.updateRect(0);
          if (!Game.isBlocked(a.bounds) && Game.rectsOverlap(bounds, a.bounds) && sharesLayer(this, a)) {
            // This particular kind-19 actor damages this actor instead of being hit by it.
            if (a.kind == 19 && a.params[0] == 56 && a.params[1] == 45) {
              Game.playSound(29);
              // Each hit removes a fifth of params[9] from params[8]. With params[9] = 100, a hit
              // costs 20, so a params[8] of 100 lasts five hits.
              params[8] -= params[9] / 5;
              // Starts a 32-frame timer that updateBehavior2 counts down.
              params[10] = 32;
              if (params[8] <= 0) {
                // In states 1 and 2, params[5] = 2 makes state 3 kill the actor at the end of its
                // cycle. In state 3 it switches straight to state 7.
                if (state == 1 || state == 2) {
                  params[5] = 2;
                } else if (state == 3) {
                  setStateEffect(7);
                }
              }
              a.kill();
              attackAt(posX, posY, 2);
            } else {
              interactWith(a, 9999, 24, 0, 0, -1, false);
              a.addFlags(16);
            }
          }
        }
      }
    }
  }

  /**
   * Main routine for the direction-based actor: params[1] holds a direction (0, 2, 4 or 6). It
   * updates scroll limits, counts down timers and then runs the state machine. The whole update is
   * skipped when isFacingLeft or tickBubble returns true.
   */
  private void updateBehavior2() {
    if (!isFacingLeft() && !tickBubble()) {
      unlinkChild();
      saveOffset();
      int limit = -1;
      // Each direction measures how far the actor lies past one screen edge, but only while it is
      // within the 240x320 area on the other axis. Each Game scroll field keeps the smallest such
      // value seen: it is overwritten only when zero or larger. Example: in direction 0 with
      // screenY = 400, limit is 80, which replaces a scrollRight of 0 or 120.
      switch (params[1]) {
        case 0:
          if ((screenX >= 0) && (screenX <= 240)) {
            limit = screenY - 320;
            if ((Game.scrollRight == 0) || (Game.scrollRight > limit)) {
              Game.scrollRight = limit;
            }
          }
          break;
        case 2:
          if ((screenY >= 0) && (screenY <= 320)) {
            limit = -(screenX - 0);
            if ((Game.scrollLeft == 0) || (Game.scrollLeft > limit)) {
              Game.scrollLeft = limit;
            }
          }
          break;
        case 4:
          if ((screenX >= 0) && (screenX <= 240)) {
            limit = -(screenY - 0);
            if ((Game.scrollUp == 0) || (Game.scrollUp > limit)) {
              Game.scrollUp = limit;
            }
          }
          break;
        case 6:
          if ((screenY >= 0) && (screenY <= 320)) {
            limit = screenX - 240;
            if ((Game.scrollDown == 0) || (Game.scrollDown > limit)) {
              Game.scrollDown = limit;
            }
          }
          break;
      }
      int temp = -1;
      // Maps the direction to a single edge bit: 0→1, 2→4, 4→16, 6→64.
      switch (params[1]) {
        case 0:
          temp = 1;
          break;
        case 2:
          temp = 4;
          break;
        case 4:
          temp = 16;
          break;
        case 6:
          temp = 64;
          break;
      }
      if (limit > 0) {
        // When edgeFlags is empty or already holds this bit, it is reset to this bit alone;
        // otherwise the bit is added to the ones already set.
        if ((Game.edgeFlags == 0) || hasBit(Game.edgeFlags, temp)) {
          Game.edgeFlags = temp;
        } else {
          Game.edgeFlags |= temp;
        }
      }
      // Frame timers in params[4], params[7] and params[10] each count down by one per update and
      // stop at zero.
      if (params[4] > 0) {
        params[4] -= 1;
      }
      if (params[7] > 0) {
        params[7] -= 1;
      }
      if (params[10] > 0) {
        params[10] -= 1;
      }
      switch (state) {
        case 0:
          // The variant picks the entry state: 1 is placed 12800 above the player and drops in
          // (state 10), 2 shows an arrival effect (13), 3 parks (9), and the default starts the
          // move cycle (1).
          if (isSideOne()) {
            posX = Game.player.posX;
            posY = Game.player.posY - 12800;
            setStateEffect(10);
          } else if (isSideTwo()) {
            setStateEffect(13);
          } else if (isSideThree()) {
            setStateEffect(9);
          } else {
            setStateEffect(1);
          }
          // A positive params[2] names a script that is started once. Setting it to -1 keeps the
          // next state-0 pass from starting it again.
          if (params[2] > 0) {
            effect3 = new ScriptRunner();
            effect3.start(ScriptRunner.indexOfId(params[2]), null);
            effect3.reset();
            params[2] = -1;
            tickBubble();
          }
          break;
        case 1:
          attackNearby();
          if (animator.isFinished()) {
            // At the end of state 1, non-variant-2 actors with params[6] == 0 spawn one kind-20
            // actor ahead of them in their direction. Otherwise they wake the actor found by the
            // link id in params[6] if it is parked in state 9.
            if (!isSideTwo()) {
              if (params[6] == 0) {
                Actor a = createObject(20, new short[]{
                    20,
                    -1,
                    (short) MathUtil.randomRange(0),
                    (short) MathUtil.randomRange(0),
                    0,
                    0,
                    20,
                    (short) params[1],
                    0,
                    0
                });
                if (a != null) {
                  // A successful spawn raises the shared counter. The child stores this actor's
                  // spawnId in its params[6], and this actor's params[6] becomes -1, so the spawn
                  // branch runs only once.
                  attackSpeed += 1;
                  a.params[6] = spawnId;
                  a.addFlags(4);
                  params[6] = -1;
                  int spawnX = 0;
                  int spawnY = 0;
                  switch (params[1]) {
                    case 0:
                      a.setSelected(true);
                      spawnY = posY - 0x7B00;
                      spawnX = posX + 0x4500;
                      break;
                    case 2:
                      a.setSelected(false);
                      spawnX = posX + 0x8A00;
                      spawnY = posY;
                      break;
                    case 4:
                      a.setSelected(true);
                      spawnY = posY + 0x7B00;
                      spawnX = posX + 0x4500;
                      break;
                    case 6:
                      a.setSelected(false);
                      spawnX = posX - 0x8A00;
                      spawnY = posY;
                      break;
                  }
                  a.posX = spawnX;
                  a.posY = spawnY;
                  // A child placed near the player sets params[5] = 1 on this actor and enters
                  // state 8, which leads into the firing state 4; otherwise it starts its own move
                  // cycle.
                  if (a.isNearPlayer()) {
                    params[5] = 1;
                    a.setStateEffect(8);
                  } else {
                    a.setStateEffect(1);
                  }
                }
              } else {
                Actor a = findByLinkId(params[6]);
                if ((a != null) && (a.state == 9)) {
                  a.setStateEffect(1);
                }
              }
            }
            setStateEffect(2);
          }
          break;
        case 2:
          attackNearby();
          if (animator.isFinished()) {
            setStateEffect(3);
          }
          break;
        case 3:
          attackNearby();
          if (animator.isFinished()) {
            // Variant 2 never moves: it dies if marked with params[5] == 2 and parks otherwise.
            if (isSideTwo()) {
              if (params[5] == 2) {
                kill();
              } else {
                setStateEffect(9);
              }
            } else {
              // Other variants advance one step in their direction after each 1→2→3 cycle.
              switch (params[1]) {
                case 0:
                  posY -= 0xF600;
                  break;
                case 2:
                  posX += 0x11400;
                  break;
                case 4:
                  posY += 0xF600;
                  break;
                case 6:
                  posX -= 0x11400;
                  break;
              }
              // After the step, params[5] decides what comes next: 1 parks, 2 kills and gives the
              // counter back, and near the player the linked actor gets params[5] = 1 while this
              // one goes to state 8. Otherwise the cycle repeats.
              if (params[5] == 1) {
                setStateEffect(9);
              } else if (params[5] == 2) {
                kill();
                attackSpeed -= 1;
              } else if (isNearPlayer()) {
                Actor a = findByLinkId(params[6]);
                if (a != null) {
                  a.params[5] = 1;
                }
                setStateEffect(8);
              } else {
                setStateEffect(1);
              }
            }
          }
          break;
        case 4:
          updateRect(2);
          // The projectile spawns only on sprite frame 6, so one is fired per pass through the
          // animation, and its owner is set to this actor.
          if (getSpriteFrame() == 6) {
            Game.playSound(18);
            Actor a = Game.spawnActor(7, distanceToTarget(), fireRect[0], fireRect[1], getDisplayType(), posX, posY, false, flags | 0x200, Game.player);
            if (a != null) {
              a.owner = this;
            }
          }
          if (animator.isFinished()) {
            // Starts a 32-frame wait before state 6 lets state 5 fire again.
            params[4] = 32;
            setStateEffect(6);
          }
          break;
        case 5:
          if (isFarFromPlayer()) {
            setStateEffect(1);
          } else {
            setStateEffect(4);
          }
          break;
        case 6:
          if (isFarFromPlayer()) {
            // On losing the player, the actor turns with setSelected(false) only when it is to the
            // right of the player, then returns to the move cycle.
            if (posX > Game.player.posX) {
              setSelected(false);
            }
            setStateEffect(1);
          } else if (params[4] <= 0) {
            setStateEffect(5);
          }
          break;
        case 7:
          if (animator.isFinished()) {
            kill();
            // The shared counter is only given back when isIdle holds.
            if (isIdle()) {
              attackSpeed -= 1;
            }
          }
          break;
        case 8:
          if (animator.isFinished()) {
            setStateEffect(4);
          }
          break;
        case 9:
          // Variants 0 and 1 leave the parked state only when the counter is zero, and they raise
          // it at once, so only one parked actor resumes per zero reading.
          if (!isSideTwo() && !isSideThree() && attackSpeed == 0) {
            attackSpeed += 1;
            setStateEffect(1);
          }
          break;
        case 10:
          // Damage applies from sprite frame 7 onward, but the sound plays only on frame 7.
          if (getSpriteFrame() >= 7) {
            if (getSpriteFrame() == 7) {
              Game.playSound(27);
            }
            attackNearby();
          }
          if (animator.isFinished()) {
            setStateEffect(11);
          }
          break;
        case 11:
          if (animator.isFinished()) {
            // After landing, variant 3 parks. The others set params[7] to 10 and either die when
            // params[5] == 3 or re-drop above the player through state 12.
            if (isSideThree()) {
              setStateEffect(9);
            } else {
              params[7] = 10;
              if (params[5] == 3) {
                kill();
              } else {
                setStateEffect(12);
              }
            }
          }
          break;
        case 12:
          posX = Game.player.posX;
          posY = Game.player.posY - 12800;
          setStateEffect(10);
          break;
        case 13:
          // The effect is placed 15360 above the actor, and linkChild runs only when spawnEffect
          // returns true.
          if (spawnEffect(201, posX, posY - 15360)) {
            linkChild();
          }
          Game.setShake(8, 8, 4);
          if (animator.isFinished()) {
            setStateEffect(1);
          }
          break;
      }
      // Runs after every state so bounds, terrain and tooltip match the final position of this
      // frame.
      updateRect(0);
      Game.updateTerrain(bounds);
      updateTooltip();
    }
  }

  /**
   * Toggle that works while the player stands in triggerArea on the same layer. It flips the
   * animation between sequences params[0] and params[1] when a key from the mask built from
   * params[6] is pressed, and runs the script in params[7] on each toggle.
   */
  private void tryCapture() {
    if (sharesLayer(this, Game.player) && Game.pointInRect(Game.player.posX, Game.player.posY, triggerArea)) {
      int mask = Game.getStageMask(1 << params[6]);
      tryApplyStep(params[6] + 111, Game.player.posX + Game.player.stepX, Game.player.triggerArea[1] + Game.player.stepY);
      if (partner != null) {
        partner.addFlags(8192);
      }
      if (Game.isKeyPressed(mask)) {
        // If the current sequence equals params[0] it switches to params[1], otherwise to
        // params[0], so repeated presses alternate.
        if (getOwnerY() == params[0]) {
          playAnimation(params[1], -1);
        } else {
          playAnimation(params[0], -1);
        }
        // Unlike updateBehavior2, params[7] is not cleared, so the script starts again on every
        // toggle.
        if (params[7] > 0) {
          effect3 = new ScriptRunner();
          effect3.start(ScriptRunner.indexOfId(params[7]), null);
          effect3.reset();
          tickBubble();
        }
        Game.resetCache();
        Game.playSound(14);
      }
    } else {
      // Leaving the area or layer releases any linked effect.
      unlinkChild();
    }
  }

  public static boolean isDemoMode() {
    return gameMode == 1;
  }

  public static void resetCounter2() {
    cooldown = 0;
  }

  private static boolean hasCounter() {
    return cooldown > 0;
  }

  public static void clampCounter() {
    if (hasCounter() && cooldown < 0) {
      cooldown = 0;
    }
  }

  private boolean isSideOneFlag() {
    return (params[3] == 1);
  }

  private boolean isSideTwoFlag() {
    return (params[3] == 2);
  }

  private boolean isSideThreeFlag() {
    return (params[3] == 3);
  }

  /**
   * params[9] is a bit set. Bit 1 makes updateMovement target other actors instead of the player.
   */
  private boolean hasFlagBit1() {
    return hasBit(params[9], 1);
  }

  private boolean hasFlagBit2() {
    return hasBit(params[9], 2);
  }

  private boolean hasFlagBit4() {
    return hasBit(params[9], 4);
  }

  /**
   * Turret-style routine: state 1 looks for a target, state 2 fires or applies area effects until
   * params[4] runs out, state 3 waits out params[6], and state 4 links params[8] once.
   */
  private void updateMovement() {
    if (isActive()) {
      tryAttackNearby();
    }
    switch (state) {
      case 0:
        if (isSideTwoFlag()) {
          actionA = ensureAnimation(Game.spriteResources[34], actionA, 6, -1);
        } else if (isSideThreeFlag()) {
          actionA = ensureAnimation(Game.spriteResources[13], actionA, 1, -1);
        }
        setState3(1);
        break;
      case 1:
        if (hasFlagBit1()) {
          // Range is 140, shortened to 100 for variants 2 and 3.
          int closest = 140;
          if (isSideTwoFlag() || isSideThreeFlag()) {
            closest = 100;
          }
          for (int i = 0; i < Game.actorCount; i++) {
            Actor a = Game.actors[i];
            if (isSpecialKind(a.kind) && !isVisible(a)) {
              int dist = Game.distance(this, a);
              // A strict comparison means that among equally distant actors the first one in the
              // list wins.
              if (dist < closest) {
                target = a;
                closest = dist;
              }
            }
          }
          if (target != null) {
            setState3(2);
          }
        } else {
          int closest = 140;
          if (isSideTwoFlag() || isSideThreeFlag()) {
            closest = 100;
          }
          int dist = Game.distance(this, Game.player);
          // The player is accepted at exactly the range distance, while other actors must be
          // strictly closer.
          if (dist <= closest) {
            target = Game.player;
            setState3(2);
          }
        }
        break;
      case 2:
        int closest = 140;
        if (isSideTwoFlag() || isSideThreeFlag()) {
          closest = 100;
        }
        // params[4] is the length of the firing phase, counted down every frame; below zero the
        // actor switches to the rest state 3.
        params[4] -= 1;
        if (params[4] < 0) {
          setState3(3);
        } else if ((target == null) || isVisible(target) || ((target == Game.player) && (!hasSlotMatch(0))) || ((target != Game.player) && (Game.distance(this, target) > closest))) {
          setState3(1);
        } else {
          if ((params[3] == 0) || isSideOneFlag()) {
            if (target != null) {
              int x = target.posX;
              int y = target.posY;
              // The aim angle goes into params[2]; when it changes, setState3 is called again with
              // the current state.
              int newAngle = scaledDistance(x - posX, y - posY);
              if (params[2] != newAngle) {
                params[2] = newAngle;
                setState3(state);
              }
            }
            updateRect(2);
            if (!Game.isBlocked(fireRect)) {
              int distAttack = distanceToTarget();
              // Projectile type: against the player, variant 1 fires 5 and variant 0 fires 16;
              // against other actors, variant 1 fires 4 and variant 0 fires 13.
              int type = 13;
              if (target == Game.player) {
                if (isSideOneFlag()) {
                  type = 5;
                } else {
                  type = 16;
                }
              } else if (isSideOneFlag()) {
                type = 4;
              } else {
                type = 13;
              }
              if (!hasSlotMatch(3)) {
                Game.resetSelection();
              }
              // A shot is spawned on every frame in which fireRect is not blocked.
              Game.spawnActor(type, distAttack, fireRect[0], fireRect[1], getDisplayType(), posX, posY, false,
                  flags, target);
            }
          } else if (hasFlagBit1()) {
            for (int i = 0; i < Game.actorCount; i++) {
              Actor a = Game.actors[i];
              if (isSpecialKind(a.kind) && !isVisible(a)) {
                if (Game.distance(this, a) < 100) {
                  if (isSideThreeFlag()) {
                    a.target3 = this;
                  } else if (isSideTwoFlag()) {
                    interactWith(a, 30, 22, 0, 0, -1);
                  }
                }
              }
            }
          }
        }
        break;
      case 3:
        params[6] -= 1;
        if (params[6] < 0) {
          setState3(1);
        }
        break;
      case 4:
        if (params[8] > 0) {
          // params[8] is cleared to -1 once linkTarget succeeds, so the link is made only once.
          if (linkTarget(params[8], true)) {
            params[8] = -1;
          }
        }
        break;
    }
  }

  /**
   * Hold-to-activate point that works only while the animation plays sequence params[1]. Progress
   * builds in params[10] while key 16416 is held and, when the timeout is reached, plays
   * params[2], links params[7] and releases the player.
   */
  private void updateDocking() {
    if (params[1] == animator.sequenceIndex) {
      unlinkChild();
      updateRect(1);
      if (Game.pointInRect(Game.player.posX, Game.player.posY, attackRect)) {
        Game.player.setCarried(this, true);
        // The waypoint is found lazily from the id in params[8] and then cached.
        if (currentWaypoint == null) {
          currentWaypoint = findPosition(params[8]);
        }
        // Progress can only start from a fresh press while params[10] is zero; after that, holding
        // the key keeps it going.
        if ((params[10] == 0) && Game.isKeyPressed(16416)) {
          params[10] += MathUtil.frameDelta;
        }
        if (Game.isKeyHeld(16416) && (params[10] > 0)) {
          params[10] += MathUtil.frameDelta;
          if (spawnEffect(152, currentWaypoint.pixelX, currentWaypoint.pixelY)) {
            linkChild();
          }
          // Default timeout is 10000, replaced by params[11] when positive. Example: with
          // params[11] = 3000 and frameDelta = 50, the key must be held for 60 frames.
          int timeout = 10000;
          if (params[11] > 0) {
            timeout = params[11];
          }
          if (params[10] >= timeout) {
            // Progress is pinned at 10000 after completion.
            params[10] = 10000;
            animator.play(params[2], 1);
            unlinkChild();
            Game.player.setCarried(this, false);
            Game.resetCache();
            linkTarget(params[7], false);
            if (params[9] == 1) {
              Game.shotCount++;
            }
            Game.playSound(14);
          }
        } else {
          // Releasing the key drains progress by frameDelta per frame, never below zero.
          params[10] -= MathUtil.frameDelta;
          if (params[10] < 0) {
            params[10] = 0;
          }
          if (spawnEffect(152, currentWaypoint.pixelX, currentWaypoint.pixelY)) {
            linkChild();
            if (partner != null) {
              partner.addFlags(8192);
            }
          }
        }
      } else if (Game.player.carried == this) {
        params[10] = 0;
        Game.player.setCarried(this, false);
      }
    } else if (animator.loopsLeft < 0) {
      animator.clampFrame(animator.getFrameCount() - 1);
    }
  }

  /**
   * Marker that follows the player's target4. It hides with flag 16 while an intro script runs,
   * while there is no target, or while the player is in state 17 or 18. Otherwise it either cycles
   * through terrainCodes slots or steps a sequence between 4 and 8.
   */
  private void updateFollowing() {
    target = Game.player.target4;
    // A target carrying flag 65536 is dropped from the player.
    if ((target != null) && target.hasFlag(65536)) {
      Game.player.target4 = null;
    } else {
      clearFlag(16);
      if ((((Game.script != null) && Game.script.isRunning()) && Game.skipIntro) || (target == null) || (Game.player.state == 17) || (Game.player.state == 18)) {
        addFlags(16);
      } else {
        switch (state) {
          case 0:
            target = Game.player.target4;
            if (target != null) {
              if (animator == null) {
                animator = new Sprite(Game.spriteResources[9], 0, 0);
              }
              // For usable kinds, terrainCodes is rebuilt with the item's tile count plus three
              // entries. The marker starts at slot 0, and params[1]/params[2] keep its offset from
              // the target so it moves along with it.
              if (canUseItem(target.kind)) {
                int tiles = Game.getTileCount(Game.frameForType(Game.player.itemIndex));
                terrainCodes = new int[tiles + 3];
                for (int i = 0; i < 3; i++) {
                  terrainCodes[i] = GameTables.counts[i];
                }
                for (int i = 0; i < tiles; i++) {
                  terrainCodes[i + 3] = 0;
                }
                playAnimation(3, -1);
                params[0] = 0;
                if (target != null) {
                  posX = target.posX;
                  posY = target.posY;
                  boolean tall = ((target.kind == 1) && ((target.state == 24) || (target.state == 25)));
                  int[] path = target.computePath(tall);
                  if (path != null) {
                    int np[] = lookupSpawnPair(terrainCodes[params[0]]);
                    posX += MathUtil.scaleCoord(np[0]);
                    posY += MathUtil.scaleCoord(np[1]);
                  }
                  params[1] = posX - target.posX;
                  params[2] = posY - target.posY;
                }
              } else {
                animator.play(5, 1);
                posX = target.countSlot(0);
                posY = target.sumSlot(0);
              }
              // state is assigned directly here, not through setStateEffect.
              state = 1;
            }
            break;
          case 1:
            PlayerActor player = Game.player;
            if (canUseItem(target.kind)) {
              // Wraps the slot index back to 0 if it has run past the end of terrainCodes.
              if (params[0] > terrainCodes.length - 1) {
                params[0] = 0;
              }
              int slot = terrainCodes[params[0]];
              // The current slot value goes to player.stock, and a nonzero value also triggers a
              // flash.
              player.stock = slot;
              if (slot != 0) {
                Game.showFlash(0x40, 100);
              }
              Actor t = Game.player.target4;
              if (t.hasFlag(65536)) {
                Game.player.target4 = null;
              } else {
                posX = t.posX + params[1];
                posY = t.posY + params[2];
                if ((Game.player.state != 38) || (t.state == 5) || (t.state == 50)) {
                  int x = t.posX;
                  int y = t.posY;
                  int[] terrain = terrainCodes;
                  int len = terrainCodes.length;
                  boolean tall = ((t.kind == 1) && ((t.state == 24) || (t.state == 25)));
                  int[] path = t.computePath(tall);
                  if (path != null) {
                    int[] np = lookupSpawnPair(terrain[params[0]]);
                    x += MathUtil.scaleCoord(np[0]);
                    y += MathUtil.scaleCoord(np[1]);
                  }
                  // Move speed is 0x400, doubled for kind 41.
                  int spd = 0x400;
                  if (t.kind == 41) {
                    spd = 0x800;
                  }
                  // On reaching the slot, the index moves forward with wrap-around: with 5
                  // entries, index 4 goes to 0. Kind 41 takes the next index as it is; other kinds
                  // skip entries whose code fails isFlagSet against the target's params[16].
                  if (moveTowards(x, y, spd)) {
                    // Advance to the next usable slot, wrapping around
                    int index = params[0];
                    while (true) {
                      index += 1;
                      if (index >= len) {
                        index = 0;
                      }
                      if (t.kind == 41) {
                        params[0] = index;
                        break;
                      }
                      if (isFlagSet(terrain[index], t.params[16])) {
                        params[0] = index;
                        break;
                      }
                    }
                  }
                  params[1] = posX - t.posX;
                  params[2] = posY - t.posY;
                }
              }
              // Sequence 4 shows an empty slot and 3 a filled one.
              if (slot == 0) {
                playAnimation(4, -1);
              } else {
                playAnimation(3, -1);
              }
            } else {
              player.stock = 3;
              // While the player is held in state 38, the sequence climbs by one every third frame
              // up to 8. Otherwise it steps down to 5 and then jumps to 4.
              if (Game.player.isHeld()) {
                if (Game.player.state == 38) {
                  if (MathUtil.frameCount % 3 == 0) {
                    int seq = getOwnerY() + 1;
                    if (seq <= 8) {
                      playAnimation(seq, 1);
                    }
                  }
                } else if (getOwnerY() <= 5) {
                  if (getOwnerY() != 4) {
                    playAnimation(4, 1);
                  }
                } else {
                  int seq = getOwnerY() - 1;
                  if (seq >= 5) {
                    playAnimation(seq, 1);
                  }
                }
              } else if (animator.isFinished()) {
                int seq = getOwnerY() + 1;
                if (seq > 8) {
                  state = 0;
                } else {
                  playAnimation(seq, 1);
                }
              }
              posX = target.countSlot(0);
              posY = target.sumSlot(0);
            }
            break;
        }
      }
    }
  }

  private boolean isAttacking() {
    return (state == 2);
  }

  private boolean isHidden() {
    // Bit 0x100 of params[4].
    return ((params[4] & 0x100) != 0);
  }

  static int clearBits(int src, int mask) {
    return src & ~mask;
  }

  /**
   * Returns 0 for null, 300 for kind 0 and 30 for any other kind.
   */
  private static int getThreatValue(Actor a) {
    if (a == null) {
      return 0;
    }
    if (a.kind == 0) {
      return 300;
    }
    return 30;
  }

  /**
   * Draws only while the game is not paused and no dialog is open. Each call uses up one tick of
   * messageTimer, and once it goes negative nothing is drawn until it is set again.
   */
  public static void paintOverlay(CanvasPainter g) {
    String text = "";
    if ((!Game.isPaused()) && (!Game.isDialogOpen())) {
      if (focusActor != null) {
        if (text != "") {
          Game.drawText(g, text, Game.imageList[5], 0xEE, 275, 24, true, 0);
        }
        messageTimer -= 1;
        if (messageTimer >= 0) {
          text = "";
          // Nothing is drawn when the focused actor is in state 1. Otherwise the game string 884
          // is drawn with its placeholder filled with the current score.
          if (focusActor.state == 1) {
            text = "";
          } else {
            text = fillPlaceholder(new StringBuffer("\\0").append(Game.getString(884)).toString(),
                new StringBuffer().append(score).toString());
          }
          if (text != "") {
            Game.drawText(g, text, Game.imageList[4], 0x78, 106, 3, true, 1);
          }
        }
      }
    }
  }

	// ---- Members first kept in a separate piece:
	/*
	 * Holds the state of the game's moving objects, plus registries and counters that all of them
	 * share, and several update routines that each drive one kind of object through its state field.
	 * Positions are fixed point with 8 fractional bits, so a value shifted right by 8 gives pixels,
	 * and tile cells are 20 pixels wide. updateAi2 hurts the player and companion on contact, records
	 * how far it sits past each screen edge, and splits off child objects along the directions set in
	 * params[3]. updateChase walks toward a target Position and plays arc-shaped transitions.
	 * updateBrain decides when and where living actors are put back near the player or at marker
	 * positions. updateLayout slides a panel in, holds it, slides it back and removes itself.
	 */
	int linkType;
    /**
	 * Indexed per kind: which slots are read depends on kind, and takeDamage, hurt and setState3
	 * treat slots 1, 4 to 7 and 12 as counters.
	 */
	int altitude;
    static int scoreCap;
    /**
     * Multiplied element by element with Inventory.activeIds in totalWeight, so that array must be
     * at least this long.
     */
    static int[] costWeights;
    /**
     * Shared contact-damage delay: set from params[4] after a hit in updateAi2 and counted down by
     * tickTimers. Because it is static, one hit from any such actor holds off contact damage from
     * all of them until it reaches zero.
     */
    public static int actionTimer;
    Sprite action;
    /**
     * Indexed by the group number held in params[14]; each row lists one group's members and may
     * contain nulls.
     */
    static Actor[][] squadGroups;

    //
    // --- Collision ---
    //
    private boolean checkCondition(int type, int tileX, int tileY) {
        // Type 0 only tests the terrain, while type 1 also moves the actor into state 2 at a
        // random point of the hit cell. Any other type returns false.
        switch (type) {
            case 0:
                // The non-short-circuit | evaluates both sides. The result is true on terrain 2,
                // or on terrain 12 for a kind 2 actor without flag 512.
                if ((Game.getTerrainAt(tileX, tileY) == 2) |
                    (this.kind == 2 && !hasFlag(512) && Game.getTerrainAt(tileX, tileY) == 12)) {
                    return true;
                }
                break;

            case 1:
                // Continues only when the cell is terrain 2, or an isFlyer terrain while altitude
                // is below 7680, and params[0] is not 7. Otherwise it breaks out and returns
                // false.
                if (!(Game.getTerrainAt(tileX, tileY) == 2 || (isFlyer(Game.getTerrainAt(tileX, tileY)) &&
                        this.altitude < 7680)) ||
                    this.params[0] == 7) {
                    break;
                }

                // Remembers which terrain was hit before switching to state 2.
                this.params[15] = Game.getTerrainAt(tileX, tileY);
                this.state = 2;
                // Pick a random point inside the 20-pixel cell
                if (this.params[3] == 0) {
                    // With params[3] zero only Y moves. For example, tileY 3 and a random offset
                    // of 7 give pixel 67, or 17152 in fixed point, plus the params[14] offset.
                    this.posY = ((tileY * 20 + MathUtil.randomInt(0, 20)) << 8) + this.params[14];
                } else if (this.params[4] == 0) {
                    this.posX = ((tileX * 20 + MathUtil.randomInt(0, 20)) << 8);
                } else if (this.params[3] != 0 && this.params[4] != 0) {
                    this.posX = (tileX * 20 + MathUtil.randomInt(0, 20)) << 8;
                    int dx = (this.posX >> 8) - (this.params[5] >> 8);
                    this.posY = this.params[6] + ((dx * this.params[4] / this.params[3]) << 8);
                }
                return true;
        }
        return false;
    }

    public static void tickTimers() {
        // Counts both shared timers down by one per call, never below zero.
        if (activeCount > 0) {
            activeCount--;
        }
        if (actionTimer > 0) {
            actionTimer--;
        }
    }

    //
    // --- Higher-level logic ---
    //
    private void updateAi2() {
        // Does nothing while isVisible() or tickBubble() reports true.
        if (isVisible() || tickBubble()) {
            return;
        }
        // Here params[2] is a plain countdown that stops at zero.
        if (this.params[2] > 0) {
            this.params[2]--;
        }
        if (actionTimer <= 0) {
            // Both actors' rectangles are refreshed, with arguments 0 and 1, right before the
            // overlap test compares this.collisionBox with the player's attackRect.
            updateRect(0);
            Game.player.updateRect(1);
            if (canAttack(this, Game.player) && Game.rectsOverlap(this.collisionBox, Game.player.attackRect)) {
                interactWith(Game.player, 300, 21, 0, 0, -1);
                // Because actionTimer is static, this blocks further contact damage from every
                // actor for params[4] ticks.
                actionTimer = this.params[4];
            }
        }

        // The companion is tested only on frames that are a multiple of pageSize * 2, for example
        // every 8th frame when pageSize is 4. This check uses no timer.
        if (Game.companion != null && MathUtil.frameCount % (GameSettings.pageSize << 1) == 0) {
            updateRect(0);
            Game.companion.updateRect(1);
            if (canAttack(this, Game.companion) && Game.rectsOverlap(this.collisionBox, Game.companion.attackRect)) {
                Game.companion.takeDamage(300, 21, -1);
            }
        }
        // The overflow checks below read screenX and screenY after this call.
        saveOffset();

        int result = -1;
        // Each single direction value (1 bottom, 16 top, 4 left, 64 right) measures how far the
        // actor sits past that edge of a 240 by 320 screen, but only while it is inside the screen
        // on the other axis. A mask with several bits matches no case and leaves result at -1.
        if (this.params[3] > 0) {
            switch (this.params[3]) {
                case 1:
                    if (this.screenX >= 0 && this.screenX <= 240) {
                        result = this.screenY - 320;
                        // Zero means unset, so each overflow field keeps the smallest value
                        // reported so far. For example, screenY 350 gives 30.
                        if (Game.overflowBottom == 0 || Game.overflowBottom > result) {
                            Game.overflowBottom = result;
                        }
                    }
                    break;
                case 16:
                    if (this.screenX >= 0 && this.screenX <= 240) {
                        result = 0 - this.screenY;
                        if (Game.overflowTop == 0 || Game.overflowTop > result) {
                            Game.overflowTop = result;
                        }
                    }
                    break;
                case 4:
                    if (this.screenY >= 0 && this.screenY <= 320) {
                        result = 0 - this.screenX;
                        if (Game.overflowLeft == 0 || Game.overflowLeft > result) {
                            Game.overflowLeft = result;
                        }
                    }
                    break;
                case 64:
                    if (this.screenY >= 0 && this.screenY <= 320) {
                        result = this.screenX - 240;
                        if (Game.overflowRight == 0 || Game.overflowRight > result) {
                            Game.overflowRight = result;
                        }
                    }
                    break;
            }
        }
        // Only a positive distance, meaning the actor is really past the edge, touches the mask.
        // When the mask is zero or hasBit reports the bit, the mask is replaced by this one bit;
        // otherwise the bit is added.
        if (result > 0) {
            if (Game.overflowMask == 0 || hasBit(Game.overflowMask, this.params[3])) {
                Game.overflowMask = this.params[3];
            } else {
                Game.overflowMask |= this.params[3];
            }
        }

        switch (this.state) {
            case 0:
                // A spawnId other than -1 seeds both params[5] and params[6]; params[6] is later
                // handed to the first child.
                if (this.spawnId != -1) {
                    this.params[5] = this.spawnId;
                    this.params[6] = this.spawnId;
                }
                chooseAction(4);
                break;

            case 4:
                // Splitting happens only when not carrying, at least one direction bit remains,
                // and hasActive() is false.
                if (!isCarrying() && this.params[3] > 0 && !hasActive()) {
                    Actor spawned = null;
                    int dir = 0;
                    // Walks the bits of params[3] from the lowest up. Each handled bit is cleared,
                    // so the loop stops once no higher bit is left. Only bits 0, 2, 4 and 6
                    // (values 1, 4, 16, 64) have placement rules.
                    for (int i = 0; this.params[3] >> i != 0; i++) {
                        if (((this.params[3] >> i) & 1) != 0) {
                            int newDir = 0;
                            int spawnX = 0;
                            int spawnY = 0;
                            switch (i) {
                                case 0:
                                    // Probes the zone 42 pixels away (10752 >> 8). If
                                    // isNotDefeated accepts it, the child appears 28 pixels away
                                    // (7168 >> 8) with the same direction value as the bit.
                                    // Otherwise it is snapped with snapY and gets direction 0.
                                    if (isNotDefeated(Game.getZoneAt(this.posX >> 8, (this.posY - 10752) >> 8))) {
                                        spawnX = this.posX;
                                        spawnY = this.posY - 7168;
                                        newDir = 1;
                                        break;
                                    }
                                    spawnX = this.posX;
                                    spawnY = snapY(0);
                                    newDir = 0;
                                    break;
                                case 2:
                                    // Sideways the probe reaches 57 pixels (14592 >> 8) and the
                                    // child appears 38 pixels (9728 >> 8) away.
                                    if (isNotDefeated(Game.getZoneAt((this.posX + 14592) >> 8, this.posY >> 8))) {
                                        spawnX = this.posX + 9728;
                                        spawnY = this.posY;
                                        newDir = 4;
                                        break;
                                    }
                                    spawnX = snapX(2);
                                    spawnY = this.posY;
                                    newDir = 0;
                                    break;
                                case 4:
                                    if (isNotDefeated(Game.getZoneAt(this.posX >> 8, (this.posY + 10752) >> 8))) {
                                        spawnX = this.posX;
                                        spawnY = this.posY + 7168;
                                        newDir = 16;
                                        break;
                                    }
                                    spawnX = this.posX;
                                    spawnY = snapY(4);
                                    newDir = 0;
                                    break;
                                case 6:
                                    if (isNotDefeated(Game.getZoneAt((this.posX - 14592) >> 8, this.posY >> 8))) {
                                        spawnX = this.posX - 9728;
                                        spawnY = this.posY;
                                        newDir = 64;
                                        break;
                                    }
                                    spawnX = snapX(6);
                                    spawnY = this.posY;
                                    newDir = 0;
                                    break;
                            }

                            dir = newDir;
                            // The child is created as type 11 at pixel coordinates. It inherits
                            // params[0], flags, layer, params[1], params[4], params[5] and
                            // params[7], plus the chosen direction.
                            spawned = createObject(11, new short[] {
                                         (short) 11, (short) -1, (short) MathUtil.fixedToInt(spawnX), (short) MathUtil.fixedToInt(spawnY),
                                         (short) this.params[0], (short) this.flags, (short) this.layer,
                                         (short) this.params[1], (short) dir, (short) this.params[4],
                                         (short) this.params[5], (short) this.params[7]});
                            if (spawned != null) {
                                // params[6] passes to the first child created and is then set to
                                // -1 here, so any later child inherits -1.
                                spawned.params[6] = this.params[6];
                                this.params[6] = -1;
                                // A direction 0 child was snapped to an edge, so it starts in
                                // action 1 and this actor's layer rises. A moving child starts in
                                // action 2 with params[2] drawn from params[1] - 2 to params[1] +
                                // 1.
                                if (dir == 0) {
                                    this.layer++;
                                    spawned.chooseAction(1);
                                } else {
                                    spawned.chooseAction(2);
                                    spawned.params[2] = Game.randomRange(spawned.params[1] - 2, spawned.params[1] + 1);
                                }
                            }

                            // The bit is cleared even when createObject returns null, so each
                            // direction is tried only once.
                            this.params[3] &= ~(1 << i);
                            if (this.params[3] == 0) {
                                clearFlag(4);
                            }
                        }
                    }

                    // spawned holds only the last iteration's child. If that child exists and
                    // fewer than 199 objects were spawned, this actor also moves on to action 1.
                    if (spawned != null && Game.spawnedCount < 199) {
                        this.layer++;
                        chooseAction(1);
                    }
                }
                break;

            case 2:
                // Returns to the splitting state once carrying ends.
                if (!isCarrying()) {
                    chooseAction(4);
                }
                break;

            case 3:
                // Waits in state 3 until hasActive() turns false.
                if (!hasActive()) {
                    chooseAction(1);
                }
                break;
        }
    }

    private boolean updateAi2Check() {
        // Compares by reference with the sprite set in slot 23.
        return getSpriteSet() == Game.spriteResources[23];
    }

    private void updateChase() {
        int target;

        if (isVisible() || tickBubble()) {
            return;
        }
        switch (this.state) {
            case 0:
                // Resolves the target from the id in params[5]. Without one the actor idles in
                // sub-action 1, and state 1 waits until target2 is non-null.
                this.target2 = findPosition(this.params[5]);
                if (this.target2 != null) {
                    this.target2.syncFlagsToSprite();
                    this.params[3] = 768;
                    startSubAction(5);
                } else {
                    startSubAction(1);
                }
                break;

            case 1:
                if (this.target2 != null) {
                    startSubAction(5);
                }
                break;

            case 3:
                // Returns to the state saved in prevState when the animation ends.
                if (this.animator.isFinished()) {
                    startSubAction(this.prevState);
                }
                break;

            case 4:
            case 5:
                // Tile 12 sets flag 512 with layer 70, and tile 1 clears it with layer 20; other
                // tiles keep the current values.
                int tileAtFeet = updateTileIndex();
                if (tileAtFeet == 12) {
                    addFlags(512);
                    this.layer = 70;
                } else if (tileAtFeet == 1) {
                    clearFlag(512);
                    this.layer = 20;
                }

                // The distance used is the magnitude of target2.aimX when a target exists, else
                // params[3]. A value of 768 or less selects sub-action 4 and more selects 5, and
                // this choice is made again on every update.
                target = this.params[3];
                if (this.target2 != null) {
                    target = MathUtil.magnitude(this.target2.aimX);
                }
                if (target <= 768) {
                    startSubAction(4);
                } else {
                    startSubAction(5);
                }

                // The status from stepTimedAction is kept in params[6]. Status 1 ends the walk in
                // sub-action 1, and 2 or 4 copy a linkType other than -1 into params[2] and
                // advance the move. Any other value restarts the sub-action when the scaled
                // distance to the target changes.
                int status = stepTimedAction(target, MathUtil.frameDelta);
                this.params[6] = status;
                if (status == 1) {
                    startSubAction(1);
                    break;
                } else if (status == 2 || status == 4) {
                    if (this.target2.linkType != -1) {
                        int otherThingID = this.target2.linkType;
                        this.params[2] = otherThingID;
                        advanceMove(this.target2.stepY, -1, 0);
                    }
                    break;
                } else {
                    int value = scaledDistance(this.target2.pixelX - this.posX, this.target2.pixelY - this.posY);
                    if (this.params[2] != value) {
                        this.params[2] = value;
                        startSubAction(this.state);
                    }
                }
                break;

            case 6:
            case 9:
            case 12:
                // Each of states 6, 9 and 12 waits for its animation, then enters the arc state
                // that follows it: 7, 10 or 13.
                if (this.animator.isFinished()) {
                    startSubAction(this.state + 1);
                }
                break;

            case 7:
            case 10:
            case 13:
                // Moves along the curve from (srcX, srcY) to (dstX, cameraTop) with (midX, midY)
                // as third point, all converted to screen space. The parameter is animStep /
                // animSteps scaled by Engine.curveScale, so with animSteps 8, step 4 passes half
                // of curveScale. Because of the <= test, animSteps + 1 positions are visited.
                if (animStep <= animSteps) {
                    MathUtil.interpolate(
                        Actor.toScreenX(srcX), Actor.toScreenY(srcY), Actor.toScreenX(dstX), Actor.toScreenY(cameraTop),
                        Actor.toScreenX(midX), Actor.toScreenY(midY),
                        (animStep * MathUtil.curveScale) / animSteps);
                    this.screenX = MathUtil.curveX;
                    this.screenY = MathUtil.curveY;
                    // Screen coordinates are written first, and syncFromScreen() carries them back
                    // to the actor.
                    syncFromScreen();
                    animStep++;
                } else {
                    // At the end of the arc, state 7 sets flag 512 with layer 70, state 10 clears
                    // it with layer 20, and state 13 keeps both.
                    if (this.state == 7) {
                        addFlags(512);
                        this.layer = 70;
                    } else if (this.state == 10) {
                        clearFlag(512);
                        this.layer = 20;
                    }

                    startSubAction(this.state + 1);
                }
                break;

            case 8:
            case 11:
            case 14:
                if (this.animator.isFinished()) {
                    // After the landing animation the actor idles, and the target is looked up
                    // again using the current target's kind as the id. This may leave target2
                    // null.
                    startSubAction(1);
                    if (this.target2 != null) {
                        this.target2 = findPosition(this.target2.kind);
                        if (this.target2 != null) {
                            this.target2.syncFlagsToSprite();
                        }
                    }
                }
                break;

            case 15:
                if (this.animator.isFinished()) {
                    // Reports the end of the final animation to Game.
                    Game.onTransitionFinished();
                }
                break;
        }
    }

    //
    // --- Score helpers ---
    //

    public static void resetScore() {
        // Score starts at zero with a cap of 10000.
        score = 0;
        scoreCap = 10000;
    }

    private static int countAliveUnits() {
        // Counts non-null entries of actorList below lastSlot that isDead rejects.
        int alive = 0;
        for (int i = 0; i < lastSlot; i++) {
            Actor actor = actorList[i];
            if (actor != null && !isDead(actor)) {
                alive++;
            }
        }
        return alive;
    }

    private static int totalWeight() {
        int total = 0;
        // Weighted sum of each cost times the matching entry of Inventory.activeIds. For example,
        // weights {2, 5} with ids {3, 1} give 11.
        for (int i = 0; i < costWeights.length; i++) {
            total += costWeights[i] * GameTables.activeIds[i];
        }
        return total;
    }

    private boolean isLeader() {
        // An actor counts as a leader when params[15] is 2 or more.
        return this.params[15] >= 2;
    }

    //
    // --- Main state machine dispatch ---
    //

    private void updateBrain() {
        // State 0 builds the formation and moves to 2. State 1 is a timed wait, state 2 watches
        // and refills the field, and state 3 ends the brain.
        switch (this.state) {
            case 0:
                // Builds the formation around this actor, switches to state 2 and fires the event
                // in params[12].
                buildFormation(this);
                resetDefaults(2);
                Game.triggerEvent(this.params[12]);
                break;

            case 1:
                // params[5] counts down. On reaching zero it reloads from params[6], params[0]
                // grows by params[1], and the state goes back to 0. For example, params[6] 30
                // gives one step every 30 updates.
                this.params[5]--;
                if (this.params[5] <= 0) {
                    this.params[5] = this.params[6];
                    this.params[0] = this.params[0] + this.params[1];
                    resetDefaults(0);
                }
                break;

            case 2: {
                // When no actor below lastSlot is alive, the brain ends in state 3 if params[2] is
                // 0 or less, and otherwise waits in state 1.
                boolean allDestroyed = true;
                for (int i = 0; i < lastSlot; i++) {
                    Actor a = actorList[i];
                    if (a != null && !isDead(a)) {
                        allDestroyed = false;
                        break;
                    }
                }

                if (allDestroyed) {
                    if (this.params[2] <= 0) {
                        resetDefaults(3);
                    } else {
                        resetDefaults(1);
                    }
                    break;
                }

                // For a leader, the group index is read from focusActor.params[14], while the
                // delay in params[16] and the group advance in params[14] belong to this actor.
                if (isLeader()) {
                    boolean groupDead = true;
                    int groupId = focusActor.params[14];

                    for (int i = 0; i < squadGroups[groupId].length; i++) {
                        Actor a = squadGroups[groupId][i];
                        if (a != null && !isDead(a)) {
                            groupDead = false;
                            break;
                        }
                    }

                    // When that group is all dead, params[16] delays the advance: updates return
                    // early while it stays 0 or more. Then params[14] moves to the next group,
                    // capped at the last one, and the delay resets to 32.
                    if (groupDead) {
                        this.params[16]--;
                        if (this.params[16] >= 0) {
                            return;
                        }
                        this.params[14]++;
                        if (this.params[14] >= squadGroups.length) {
                            this.params[14] = squadGroups.length - 1;
                        }
                        this.params[16] = 32;
                    }
                }

                // Periodic respawn check
                if (MathUtil.frameCount % 5 == 0) {
                    boolean canRespawn = false;
                    // This local shadows the static activeCount, so the counter handled by
                    // tickTimers is untouched. It counts living special-kind actors that are not
                    // visible, have spawnId 10000 or more, and are not kind 1 with a held status.
                    int activeCount = 0;
                    for (int i = 0; i < Game.actorTotal; i++) {
                        Actor a = Game.actors[i];
                        if (isSpecialKind(a.kind) && !isDead(a)) {
                            if (! (a.kind == 1 && a.isStatusHeld()) &&
                                !a.isVisible() && a.spawnId >= 10000) {
                                activeCount++;
                            }
                        }
                    }

                    // The limit is focusActor.params[4], or for a leader that value clamped by the
                    // number of living group members. For example, 3 living members and params[4]
                    // 5 allow 3, so 2 counted actors permit one more.
                    if (focusActor.isLeader()) {
                        int groupId = focusActor.params[14];
                        int counter = 0;
                        for (int i = 0; i < squadGroups[groupId].length; i++) {
                            Actor a = squadGroups[groupId][i];
                            if (a != null && !isDead(a)) {
                                counter++;
                            }
                        }
                        if (activeCount < Game.clamp(counter, 0, focusActor.params[4])) {
                            canRespawn = true;
                        }
                    } else if (activeCount < focusActor.params[4]) {
                        canRespawn = true;
                    }

                    if (canRespawn) {
                        // The target is the first living actor, taken from the focus group or from
                        // actorList, that isActive2 rejects.
                        Actor respawnTarget = null;
                        if (focusActor.isLeader()) {
                            int groupIdx = focusActor.params[14];
                            for (int i = 0; i < squadGroups[groupIdx].length; i++) {
                                Actor a = squadGroups[groupIdx][i];
                                if (a != null && !isDead(a) && !a.isActive2()) {
                                    respawnTarget = a;
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < lastSlot; i++) {
                                Actor a = actorList[i];
                                if (a != null && !isDead(a) && !a.isActive2()) {
                                    respawnTarget = a;
                                    break;
                                }
                            }
                        }

                        if (respawnTarget != null) {
                            // A kind 1 target with a done status is placed around the player when
                            // the player is not invulnerable. Every other target goes to a marker.
                            if (respawnTarget.kind == 1 && respawnTarget.isStatusDone() && !Game.player.isInvulnerable()) {
                                boolean isFirstMove = false;
                                Actor pe = Game.player;
                                if (pe != null) {
                                    // The ring search runs only when the player's zone is neither
                                    // 2 nor 0.
                                    int pTile = Game.getZoneAt(pe.posX >> 8, pe.posY >> 8);
                                    if (pTile != 2 && pTile != 0) {
                                        if (respawnTarget.isStatusDone()) {
                                            // Try the eight cells around the player, starting from a random one
                                            int startIdx = Game.randomRange(0, 7);
                                            // Each cell lies 40 pixels (10240 >> 8) away on each
                                            // axis, in the order up, up-right, right, down-right,
                                            // down, down-left, left, up-left. dirIdx wraps from 7
                                            // to 0, so each of the eight cells is tried at most
                                            // once.
                                            int spotY = 0;
                                            int spotX = 0;
                                            int dirIdx = startIdx;
                                            do {
                                                switch (dirIdx) {
                                                    case 0:
                                                        spotX = pe.posX;
                                                        spotY = pe.posY - 10240;
                                                        break;
                                                    case 1:
                                                        spotX = pe.posX + 10240;
                                                        spotY = pe.posY - 10240;
                                                        break;
                                                    case 2:
                                                        spotX = pe.posX + 10240;
                                                        spotY = pe.posY;
                                                        break;
                                                    case 3:
                                                        spotX = pe.posX + 10240;
                                                        spotY = pe.posY + 10240;
                                                        break;
                                                    case 4:
                                                        spotX = pe.posX;
                                                        spotY = pe.posY + 10240;
                                                        break;
                                                    case 5:
                                                        spotX = pe.posX - 10240;
                                                        spotY = pe.posY + 10240;
                                                        break;
                                                    case 6:
                                                        spotX = pe.posX - 10240;
                                                        spotY = pe.posY;
                                                        break;
                                                    case 7:
                                                        spotX = pe.posX - 10240;
                                                        spotY = pe.posY - 10240;
                                                        break;
                                                }
                                                // A cell is accepted only if its zone matches the
                                                // player's zone.
                                                if (pTile == Game.getZoneAt(spotX >> 8, spotY >> 8)) {
                                                    respawnTarget.posX = spotX;
                                                    respawnTarget.posY = spotY;
                                                    break;
                                                }
                                                // A rejected cell leaves the position at (0, 0),
                                                // which the test below treats as no cell found.
                                                respawnTarget.posX = 0;
                                                respawnTarget.posY = 0;
                                                dirIdx++;
                                                if (dirIdx > 7) {
                                                    dirIdx = 0;
                                                }
                                            } while (dirIdx != startIdx);
                                        }

                                        // The actor takes the player's layer and, if the player
                                        // has it, flag 512.
                                        if (respawnTarget.posX != 0 || respawnTarget.posY != 0) {
                                            respawnTarget.layer = pe.layer;
                                            if (pe.hasFlag(512)) {
                                                respawnTarget.addFlags(512);
                                            }
                                            isFirstMove = true;
                                        }
                                    }
                                }

                                // Without a free cell, or when the player's zone is 0 or 2, the
                                // actor is placed exactly on the player.
                                if (!isFirstMove) {
                                    respawnTarget.layer = Game.player.layer;
                                    respawnTarget.posX = Game.player.posX;
                                    respawnTarget.posY = Game.player.posY;
                                    if (Game.player.hasFlag(512)) {
                                        respawnTarget.addFlags(512);
                                    }
                                }

                                respawnTarget.updateStatus();
                                // The shared cooldown is set after every placement.
                                cooldown = 64;
                            } else {
                                Actor pe = Game.player;
                                // Markers are Positions with width 3 whose flags equal
                                // focusActor's spawnId; matching ones are collected as candidates.
                                Game.clearCandidates(actorCount);

                                for (int i = 0; i < actorCount; i++) {
                                    Position pt = actorList2[i];
                                    if (pt != null && pt.width == 3 && pt.flags == focusActor.spawnId) {
                                        // A limit 0 marker is taken when it has no script id
                                        // (startX 0 or less) and checkBits rejects its pixel
                                        // position, or when it has a script id and the target is
                                        // kind 1 without a done status. A kind 22 target also
                                        // takes limit 1 markers that have a script id. The two
                                        // rules need different limit values, so no marker is added
                                        // twice.
                                        if ((respawnTarget.kind == 1 && !respawnTarget.isStatusDone() ||
                                               pt.startX <= 0) &&
                                            (pt.startX > 0 || !checkBits(pt.pixelX, pt.pixelY)) &&
                                            pt.limit == 0) {
                                            Game.addCandidate(pt);
                                        }

                                        if (respawnTarget.kind == 22 && pt.limit == 1 && pt.startX > 0) {
                                            Game.addCandidate(pt);
                                        }
                                    }
                                }

                                int markCount = Game.candidateCount();
                                // Exchange sort that orders the candidates by increasing distance
                                // from the player.
                                for (int i = 0; i < markCount - 1; i++) {
                                    for (int j = i + 1; j < markCount; j++) {
                                        Position a = (Position) Game.candidates[i];
                                        Position b = (Position) Game.candidates[j];
                                        if (Game.distance(a.pixelX, a.pixelY, pe.posX, pe.posY) >
                                            Game.distance(b.pixelX, b.pixelY, pe.posX, pe.posY)) {
                                            Game.swapCandidates(i, j);
                                        }
                                    }
                                }

                                // focusActor.params[13] picks the n-th nearest candidate after
                                // clamping to the candidate count. A null result skips placement.
                                int pickIdx = Game.clamp(focusActor.params[13], 0, Game.candidateCount());
                                Game.candidateIndex = pickIdx;
                                Position marker = (Position) Game.currentCandidate();

                                if (marker != null) {
                                    // A marker with a script id (startX above 0) is used for kind
                                    // 1 or 22 only when that script can be pointed at this actor.
                                    if (marker.startX > 0 &&
                                        (respawnTarget.kind == 1 || respawnTarget.kind == 22)) {
                                        int newId = marker.startX;
                                        int actorId = respawnTarget.spawnId;
                                        boolean done = false;
                                        int scriptIdx = ScriptRunner.indexOfId(newId);

                                        if (scriptIdx >= 0) {
                                            byte[][] script = Game.scripts[scriptIdx];
                                            // Only the first row whose first byte is 2 is
                                            // examined; its bytes 2 and 3 hold an actor id, low
                                            // byte first. When that actor is missing or has no
                                            // route, the id is replaced with this actor's spawnId;
                                            // for example, 300 is written as 44 and 1.
                                            for (int rowIdx = 0; rowIdx < script.length; rowIdx++) {
                                                byte[] row = script[rowIdx];
                                                if (row[0] == 2) {
                                                    Actor ref = Game.findActor((row[2] & 0xff) + ((row[3] & 0xff) << 8));
                                                    if (ref == null || !ref.hasRoute()) {
                                                        row[2] = (byte) actorId;
                                                        row[3] = (byte) (actorId >> 8);
                                                        done = true;
                                                    }
                                                    break;
                                                }
                                            }
                                        }

                                        // If the script was not claimed, the actor stays where it
                                        // is and cooldown is not set. Otherwise the script id is
                                        // kept in params[6] for kind 1 or params[10] for kind 22.
                                        if (done) {
                                            respawnTarget.posX = marker.pixelX;
                                            respawnTarget.posY = marker.pixelY;
                                            if (respawnTarget.kind == 1) {
                                                respawnTarget.params[6] = newId;
                                            } else {
                                                respawnTarget.params[10] = newId;
                                            }
                                            respawnTarget.updateStatus();
                                            cooldown = 64;
                                        }
                                    } else {
                                        // A plain marker places the actor at once; landing on tile
                                        // 12 also sets flag 512 and layer 70.
                                        respawnTarget.posX = marker.pixelX;
                                        respawnTarget.posY = marker.pixelY;
                                        int tileId = respawnTarget.updateTileIndex();
                                        if (tileId == 12) {
                                            respawnTarget.addFlags(512);
                                            respawnTarget.layer = 70;
                                        }
                                        respawnTarget.updateStatus();
                                        cooldown = 64;
                                    }

                                    // When the placed actor reports isActive2, setFlagValue stores
                                    // its owner's spawnId. If Game is over capacity, it stores -1
                                    // instead and counts a rejected spawn.
                                    if (respawnTarget.isActive2()) {
                                        Actor result = Game.findOwner(respawnTarget);
                                        if (result != null) {
                                            if (Game.isOverCapacity()) {
                                                Game.rejectedSpawns++;
                                                setFlagValue(respawnTarget, -1);
                                            } else {
                                                setFlagValue(respawnTarget, result.spawnId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }

            case 3:
                // Links params[8] when it is 0 or more, then clears focusActor and removes this
                // brain.
                if (this.params[8] >= 0) {
                    linkTarget(this.params[8], false);
                }
                focusActor = null;
                kill();
                break;
        }
    }

    private void updateLayout() {
        // States run 0 setup, 1 enter, 2 hold, 3 leave, 4 remove. params[0] picks the style: 2
        // grows params[7] in place, 0 slides in from the left edge, and 1 from the right edge of
        // the 240-pixel-wide screen.
        switch (this.state) {
            case 0:
                // Style 2 needs only the first frame's position from the action's tile map.
                if (this.params[0] == 2) {
                    this.params[6] = 0;
                    this.params[7] = 0;
                    this.bounds = Game.ensureRect(this.bounds);
                    TileMap mapData = this.action.sequence;
                    int frameRef = mapData.frameAt(this.action.sequenceIndex, 0);
                    this.bounds[0] = mapData.frameX(frameRef);
                    this.bounds[1] = mapData.frameY(frameRef);
                } else {
                    int[] rect = new int[4];
                    this.animator.sequence.getRect(this.animator.sequenceIndex, 0, 0, rect, 0);

                    // Style 0 starts at minus the width and stops at 0; style 1 starts at 240 and
                    // stops at 240 minus the width. For example, width 60 gives -60 to 0, or 240
                    // to 180. params[6] holds the current position and starts at params[2].
                    if (this.params[0] == 0) {
                        this.params[2] = -rect[2];
                        this.params[4] = 0;
                    } else if (this.params[0] == 1) {
                        this.params[2] = 240;
                        this.params[4] = 240 - rect[2];
                    }

                    this.params[6] = this.params[2];
                    this.params[7] = 240;
                    this.bounds = Game.ensureRect(this.bounds);
                    this.animator.sequence.getRect(this.animator.sequenceIndex, 0, 1, this.bounds, 0);
                    // The rectangles are converted from corner to centre, so x 10 with width 40
                    // becomes 30.
                    this.bounds[0] += this.bounds[2] >> 1;
                    this.bounds[1] += this.bounds[3] >> 1;
                    this.collisionBox = Game.ensureRect(this.collisionBox);
                    this.animator.sequence.getRect(this.animator.sequenceIndex, 0, 2, this.collisionBox, 0);
                    this.collisionBox[0] += this.collisionBox[2] >> 1;
                    this.collisionBox[1] += this.collisionBox[3] >> 1;
                }
                setMode(1);
                break;

            case 1:
                if (this.params[0] == 2) {
                    // Style 2 grows by 3 per update and, starting from 0, ends after 14 updates
                    // (42 is the first value of 40 or more), skipping the hold state.
                    this.params[7] += 3;
                    if (this.params[7] >= 40) {
                        setMode(4);
                    }
                } else {
                    // Moves by params[1] and clamps at params[4] once passed; style 1 stops only
                    // when params[6] falls below params[4]. For example, style 0 with start -60
                    // and step 8 reaches 4 on the 8th update, which is clamped to 0.
                    this.params[6] += this.params[1];
                    if ((this.params[6] > this.params[4] && this.params[0] == 0) ||
                        (this.params[6] < this.params[4] && this.params[0] == 1)) {
                        this.params[6] = this.params[4];
                        setMode(2);
                    }
                }
                break;

            case 2:
                // params[9] is the hold time, counted down by Engine.frameDelta.
                this.params[9] -= MathUtil.frameDelta;
                if (this.params[9] <= 0) {
                    setMode(3);
                }
                break;

            case 3:
                // Slides back by params[1] until it reaches the start position params[2], then
                // moves to removal.
                this.params[6] -= this.params[1];
                if ((this.params[6] <= this.params[2] && this.params[0] == 0) ||
                    (this.params[6] >= this.params[2] && this.params[0] == 1)) {
                    this.params[6] = this.params[2];
                    setMode(4);
                }
                break;

            case 4:
                // Removes the actor and clears Game.currentPopup.
                kill();
                Game.currentPopup = null;
                break;
        }
    }

	// ---- Members first kept in a separate piece:
	/*
	 * Runs the per-tick behaviour of one game object, and its role decides which routine drives it.
	 * updateEnemyAi runs an enemy state machine held in state and nextState, draw paints a clipped tiled or
	 * parallax layer, updateTimedSpawner creates actors from time to time through spawnActor, and
	 * fireTrigger links to a target picked from a table row. Per-object numbers live in the vars
	 * array, and the same index means different things under each routine. Timers in vars count down
	 * once per updateEnemyAi call, before the state switch reads them, so all durations are in ticks.
	 */
    /**
     * Shared trail buffer of five entries of four ints each (x, y, getOwnerY, sprite frame), at
     * indices 0 to 19; the entry at 16..19 is the newest. Because it is static, every actor writes
     * into the same buffer.
     */
    public static int[] attackAnimTable;
    /**
     * Resumed by states 3 and 7 when they end, except that pending states 5 and 6 are replaced by
     * idle.
     */
    int nextState;
    int uid;
    /**
     * Per-tick motion that states 5 and 11 use as their heading; it is zeroed when a step is
     * blocked.
     */
    int moveDx;
    int moveDy;
    int auxValue;
    int type;
    /**
     * Effect the actor travels to in state 21; its xOffset supplies a script id and its y2 the
     * speed.
     */
    public Position pickup;
    /**
     * Subtracted from every y position passed to the animation in draw.
     */
    private int zOffset;
    /**
     * Written by the hit-flash countdown and copied into anim.overrideSet before each draw call.
     */
    private int paletteOverride;
    Sprite anim;
    ScriptRunner script;
    /**
     * Last actor created by updateTimedSpawner; while it is set and not flagged 65536, the spawn
     * countdown does not run.
     */
    Actor spawned;
    /**
     * Its pixelX and pixelY serve as the destination in state 2 and as the heading in states 4 and
     * 18; state 1 clears it before chasing.
     */
    Position moveTarget;
    /**
     * Four ints tested with Game.isInside against Game.viewRect in draw mode 2; during a hold
     * updateEnemyAi also reads the player's midpoint and element 1 of it.
     */
    int[] activeRoute = new int[4];

    // Shifts the trail buffer by one entry and appends the current position.
    private void pushTrail() {
        // Moves entries 1..4 into slots 0..3 and drops the oldest, so after five calls the buffer
        // holds the last five positions in order.
        for (int i = 0; i < 4; i++) {
            Actor.attackAnimTable[i << 2] = Actor.attackAnimTable[(i + 1) * 4];
            Actor.attackAnimTable[(i << 2) + 1] = Actor.attackAnimTable[((i + 1) * 4) + 1];
            Actor.attackAnimTable[(i << 2) + 2] = Actor.attackAnimTable[((i + 1) * 4) + 2];
            Actor.attackAnimTable[(i << 2) + 3] = Actor.attackAnimTable[((i + 1) * 4) + 3];
        }
        Actor.attackAnimTable[16] = this.posX;
        Actor.attackAnimTable[17] = this.posY;
        Actor.attackAnimTable[18] = this.getOwnerY();
        Actor.attackAnimTable[19] = this.getSpriteFrame();
    }

    /**
     * Collapses all five trail entries onto the current position; states 5 and 11 use it when a
     * step is blocked, so the trail no longer reaches back along the aborted path.
     */
    private void fillTrail() {
        for (int i = 0; i < 5; i++) {
            Actor.attackAnimTable[i << 2] = this.posX;
            Actor.attackAnimTable[(i << 2) + 1] = this.posY;
            Actor.attackAnimTable[(i << 2) + 2] = this.getOwnerY();
            Actor.attackAnimTable[(i << 2) + 3] = this.getSpriteFrame();
        }
    }

    /**
     * vars[12] is set to 16 after attacks and counted down in updateEnemyAi, so this turns true 16
     * ticks later.
     */
    private boolean isCooldownOver() {
        return this.vars[12] <= 0;
    }

    /**
     * Picks the movement speed from the current state and caches it in vars[9]. The values use the
     * same scale as state 21's pickup.y2 << 8: 1536 is 6 << 8, the lunge 4352 is 17 << 8 and the
     * charge 4864 is 19 << 8, about three times walking speed. States without a case get 0.
     */
    private int computeSpeed() {
        switch (this.state) {
            case 2: {
                this.vars[9] = 1536;
                break;
            }
            case 5: {
                this.vars[9] = 4352;
                break;
            }
            case 11: {
                this.vars[9] = 4864;
                break;
            }
            case 21: {
                this.vars[9] = 1536;
                break;
            }
            default: {
                this.vars[9] = 0;
                break;
            }
        }
        return this.vars[9];
    }

    /**
     * Damage comes from the level that state 0 stores in vars[3], using scaledStat mode 1, while
     * health uses mode 0.
     */
    private int getAttackDamage() {
        return Actor.scaledStat(this, this.vars[3], 1);
    }

    /**
     * True only when Game.hitCount equals 5 and Game.isLevelDone reports false; isSpecialLevel
     * drops the second test.
     */
    private static boolean isSpecialLevelActive() {
        return Game.hitCount == 5 && !Game.isLevelDone();
    }

    private static boolean isSpecialLevel() {
        return Game.hitCount == 5;
    }

    // Places the player one row beside this actor, depending on the grab direction.
    private void placePlayerBeside() {
        // Values 0, 1 and 7 put the player one row below (posY + 1) and values 2 to 6 one row
        // above. Any other value leaves the player where it is; for the listed values X is set to
        // this actor's X.
        switch (this.vars[5]) {
            case 0:
            case 1:
            case 7: {
                Game.player.posY = this.posY + 1;
                Game.player.posX = this.posX;
                break;
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                Game.player.posY = this.posY - 1;
                Game.player.posX = this.posX;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Runs one AI tick in a fixed order. A pending bubble ends the tick early; otherwise the child
     * link is released, a target is chosen and a nearby attack is tried. All timers then count
     * down, the hit-flash, pickup and grab checks may switch state, the state switch runs, and
     * updateTooltip ends the tick.
     */
    private void updateEnemyAi() {
        if (this.tickBubble()) {
            return;
        }
        this.unlinkChild();
        // When Game.hitCount is 5, the target is looked up by the id in vars[32], falling back to
        // the player when no actor has that id.
        if (Game.hitCount == 5) {
            this.target = Game.findActor(this.vars[32]);
            if (this.target == null) {
                this.target = Game.player;
            }
        } else {
            this.target = Game.nearestTarget(this);
        }
        this.tryAttackNearby();
        // Each timer stops at zero, so a value of N expires after N ticks. vars[20] ends state 3
        // and vars[34] ends state 22.
        if (this.vars[12] > 0) {
            --this.vars[12];
        }
        if (this.vars[14] > 0) {
            --this.vars[14];
        }
        if (this.vars[15] > 0) {
            --this.vars[15];
        }
        if (this.vars[16] > 0) {
            --this.vars[16];
        }
        if (this.vars[20] > 0) {
            --this.vars[20];
        }
        if (this.vars[17] > 0) {
            --this.vars[17];
        }
        if (this.vars[34] > 0) {
            --this.vars[34];
        }
        // Hit flash countdown
        if (this.vars[29] >= 0) {
            --this.vars[29];
            if (this.vars[29] < 0) {
                this.paletteOverride = this.vars[6];
            } else if (this.vars[29] < 3) {
                this.paletteOverride = 2;
            } else {
                this.paletteOverride = 1;
            }
        }
        // The pickup search is skipped in states 0, 3, 7, 15, 16, 17, 21 and 22, so an actor
        // already heading for a pickup or in its death states is not redirected.
        boolean flag = this.state != 3 && this.state != 16 && this.state != 17 && this.state != 0 && this.state != 15 && this.state != 21 && this.state != 22 && this.state != 7;
        if (flag) {
            // Only a pickup whose state is 1 redirects the actor; finishBounds is called on it
            // before state 21 starts moving toward it.
            Position found = Actor.findPosition(this.vars[33]);
            if (found != null && found.state == 1) {
                this.pickup = found;
                if (this.pickup != null) {
                    this.pickup.finishBounds();
                }
                this.setState(21);
            }
        }
        // The grab (state 10) starts only when the player is the live, unshielded target, the grab
        // cooldown vars[16] has expired and this actor is at or below a third of its maximum
        // health. For example, with vars[2] = 90 it needs vars[1] <= 30. States 10 to 14 are the
        // grab itself, so a grab cannot restart midway.
        if (this.vars[16] <= 0
                && this.target == Game.player
                && Actor.canAttack(this, this.target)
                && Game.player.vars[4] > 0
                && !Game.player.isShielded()
                && this.vars[1] <= this.vars[2] / 3
                && !Actor.isBusy(this)
                && this.state != 16
                && this.state != 17
                && this.state != 0
                && this.state != 3
                && this.state != 18
                && this.state != 19
                && this.state != 20
                && this.state != 7
                && (this.state < 10 || this.state > 14)) {
            this.setState(10);
        }
        switch (this.state) {
            case 0: {
                // Initialisation runs once. It sets the level and, unless stats are fixed, fills
                // current and maximum health with the same scaled value.
                int level = Game.baseLevel(this);
                if (this.uid < 10000) {
                    level = Game.capValue(level + Actor.initialDelay, 9);
                    if (!Game.isFixedStats()) {
                        int stat = Actor.scaledStat(this, level, 0);
                        this.vars[1] = stat;
                        this.vars[2] = stat;
                    }
                }
                this.vars[3] = level;
                // A positive vars[4] here is a script id; setting it to -1 afterwards makes the
                // script start only once.
                if (this.vars[4] > 0) {
                    this.script = new ScriptRunner();
                    this.script.start(ScriptRunner.lookup(this.vars[4]), null);
                    this.script.reset();
                    this.vars[4] = -1;
                }
                this.setState(1);
                break;
            }
            case 1: {
                // The player's vars[4] is the value state 13 compares against damage; while it is
                // 0 or less the actor stays idle. vars[31] = 70 resets the percent chance that
                // state 6 uses to chain lunges.
                if (this.isCooldownOver() && Game.player.vars[4] > 0) {
                    this.moveTarget = null;
                    this.vars[31] = 70;
                    this.setState(2);
                }
                break;
            }
            case 2: {
                // Without a moveTarget the actor chases the target directly. If the player is in
                // state 127, neither branch runs and the actor drops back to idle.
                if (this.moveTarget == null && Game.player.state != 127) {
                    this.markTileOf(this.target);
                    boolean moved = this.moveTo(this.target.posX, this.target.posY, this.computeSpeed());
                    // The checks run in priority order. Within 60 the actor only faces the target;
                    // otherwise a lunge at a distance of 100..140 may start, or a jump at 80..160
                    // if health is at most two thirds of maximum. A failed move then forces a jump
                    // whenever the jump cooldown allows, overriding the earlier choice.
                    if (Game.distance(this.target, this) <= 60) {
                        this.faceTowards(this.target.posX, this.target.posY);
                    } else if (this.vars[15] <= 0 && this.target == Game.player && Actor.canAttack(this, this.target) && !Game.player.isShielded() && Game.inRange(Game.distance(this.target, this), 100, 140)) {
                        this.setState(4);
                    } else if (this.vars[17] <= 0 && this.target == Game.player && !Game.player.isShielded() && Game.player.state != 24 && Game.player.vars[4] > 0 && this.vars[1] <= this.vars[2] * 2 / 3 && Game.inRange(Game.distance(this.target, this), 80, 160)) {
                        this.setState(18);
                    }
                    if (!moved && this.vars[17] <= 0) {
                        this.setState(18);
                    }
                    break;
                }
                // With a moveTarget the actor walks to it. Closer than 35 it attacks in state 8
                // when canAttack allows; otherwise it jumps if the jump cooldown is over.
                if (this.moveTarget != null) {
                    this.setHeading(this.moveTarget.pixelX, this.moveTarget.pixelY);
                    boolean moved = this.moveTo(this.moveTarget.pixelX, this.moveTarget.pixelY, this.computeSpeed());
                    int dist = Game.distance(this.moveTarget.pixelX, this.moveTarget.pixelY, this.posX, this.posY);
                    if (!moved && this.vars[17] <= 0) {
                        this.setState(18);
                        break;
                    }
                    if (dist < 35) {
                        if (Actor.canAttack(this, this.target)) {
                            this.setState(8);
                            break;
                        }
                        if (this.vars[17] <= 0) {
                            this.setState(18);
                        }
                    }
                    break;
                }
                this.setState(1);
                break;
            }
            case 3: {
                // Waits for vars[20] to reach zero, then resumes nextState. A pending lunge (5, 6)
                // or state 7 resumes as idle instead, and the lunge case also sets the 192-tick
                // lunge cooldown.
                if (this.vars[20] <= 0) {
                    this.refreshBaseFrame();
                    if (this.nextState == 5 || this.nextState == 6) {
                        this.setState(1);
                        this.vars[15] = 192;
                        break;
                    }
                    if (this.nextState == 7) {
                        this.setState(1);
                        break;
                    }
                    this.setState(this.nextState);
                }
                break;
            }
            case 4: {
                // Lunge windup: the heading toward moveTarget is fixed when the animation ends,
                // and state 5 then follows moveDx and moveDy.
                if (this.anim.isFinished() && this.target != null && this.target == Game.player) {
                    this.faceTowards(this.target.posX, this.target.posY);
                    this.setHeading(this.moveTarget.pixelX, this.moveTarget.pixelY);
                    this.setState(5);
                }
                break;
            }
            case 5: {
                // Records the current position in the trail, then keeps heading along
                // moveDx/moveDy. A blocked step ends the lunge: the trail collapses, movement is
                // zeroed and the 192-tick lunge cooldown starts.
                this.pushTrail();
                this.setHeading(this.posX + this.moveDx, this.posY + this.moveDy);
                if (this.revertIfBlocked()) {
                    this.fillTrail();
                    this.moveDx = 0;
                    this.moveDy = 0;
                    this.setState(1);
                    this.vars[15] = 192;
                    break;
                }
                // Without a moveTarget the lunge ends after a single tick; with one it ends within
                // 35 of that target's pixel position.
                if (this.moveTarget != null) {
                    if (Game.distance(this.moveTarget.pixelX, this.moveTarget.pixelY, this.posX, this.posY) <= 35) {
                        this.setState(6);
                    }
                    break;
                }
                this.setState(6);
                break;
            }
            case 6: {
                // After the animation and the 16-tick cooldown, vars[30] = 1 lets the actor chain
                // another lunge with a chance of vars[31] percent. Each chain lowers the chance by
                // 30: 70, then 40, then 10, then -20, so at most three lunges are chained after
                // state 1 resets it.
                if (this.anim.isFinished()) {
                    if (this.isCooldownOver()) {
                        if (this.vars[30] == 1 && this.vars[31] > 0 && MathUtil.randomRange(1, 100) <= this.vars[31]) {
                            this.vars[31] = this.vars[31] - 30;
                            this.setState(4);
                            this.setHeading(this.target.posX, this.target.posY);
                            break;
                        }
                        this.setState(1);
                    }
                    break;
                }
                // While the animation plays, any frame with a non-empty attack box restarts the
                // 16-tick cooldown and the 192-tick lunge cooldown. Damage is dealt only if the
                // target is within 70 and reachable, and a hit clears vars[30], which stops
                // further chaining.
                this.updateRect(2);
                if (!Game.isEmptyRect(this.attackBox)) {
                    if (Game.distance(this, this.target) <= 70 && Actor.canReach(this, this.target)) {
                        this.interactWith(this.target, this.getAttackDamage(), 16, 0, 0, 8);
                        this.vars[30] = 0;
                    }
                    this.vars[12] = 16;
                    this.vars[15] = 192;
                }
                break;
            }
            case 7: {
                if (this.anim.isFinished()) {
                    // Like state 3 but without a timer: the animation end decides, and pending
                    // lunge states become idle.
                    if (this.nextState != 5 && this.nextState != 6) {
                        this.setState(this.nextState);
                        break;
                    }
                    this.setState(1);
                }
                break;
            }
            case 8: {
                this.updateRect(2);
                // Melee strike: damage needs a non-empty attack box, a distance of at most 35 and
                // canAttack. The player is hit only while isExposed; other targets only when they
                // are not busy.
                if (!Game.isEmptyRect(this.attackBox) && Game.distance(this, this.target) <= 35 && Actor.canAttack(this, this.target)) {
                    if (this.target.type == 39) {
                        Game.playSound(23);
                    }
                    if (this.target == Game.player && Game.player.isExposed() || this.target != Game.player && !Actor.isBusy(this.target)) {
                        int damage = this.getAttackDamage();
                        this.interactWith(this.target, damage, 8, 0, 0, 8);
                        // Player.percentOfTierOne turns the damage into the percent passed to
                        // useSkill. If vars[1] is then 0 or less, the tick ends before the
                        // animation check, so state 9 is not entered on this tick.
                        int percent = PlayerActor.percentOfTierOne(damage);
                        if (this.target == Game.player && percent > 0) {
                            this.useSkill(percent, -1, true);
                            if (this.vars[1] <= 0) {
                                break;
                            }
                        }
                    }
                }
                // The 16-tick cooldown starts only when the animation finishes, and state 9 then
                // waits it out.
                if (this.anim.isFinished()) {
                    this.vars[12] = 16;
                    this.setState(9);
                }
                break;
            }
            case 9: {
                if (this.isCooldownOver()) {
                    this.setState(1);
                }
                break;
            }
            case 10: {
                // Grab windup: the conditions are checked again at the animation end, because the
                // player may have become shielded or died meanwhile.
                if (this.anim.isFinished()) {
                    if (this.target != null && this.target == Game.player && Actor.canAttack(this, this.target) && Game.player.vars[4] > 0 && !Game.player.isShielded()) {
                        this.setState(11);
                        break;
                    }
                    this.setState(1);
                }
                break;
            }
            case 11: {
                // Charge: the move vector is recomputed toward the target's current position every
                // tick, so the actor homes in. A wall cancels the charge and starts the 240-tick
                // grab cooldown.
                this.markTileOf(this.target);
                this.computeMoveVector(this.target.posX, this.target.posY);
                this.pushTrail();
                this.setHeading(this.posX + this.moveDx, this.posY + this.moveDy);
                if (this.revertIfBlocked()) {
                    this.fillTrail();
                    this.moveDx = 0;
                    this.moveDy = 0;
                    this.setState(1);
                    this.vars[16] = 240;
                    break;
                }
                // On contact the player is moved onto this actor and then shifted one row by
                // placePlayerBeside. The player then gets resetDefaults with the grab direction
                // vars[5] and setDelay(127). If grabbing is no longer allowed, the actor falls to
                // state 6 instead. In both cases the player's velocity is cleared.
                if (this.overlapsWith(Game.player) && Actor.canReach(this, this.target)) {
                    if (this.target != null && this.target == Game.player && Game.player.vars[4] > 0 && Actor.canAttack(this, this.target) && !Game.player.isShielded()) {
                        Game.player.posX = this.posX;
                        Game.player.posY = this.posY;
                        this.placePlayerBeside();
                        this.setState(12);
                        Game.player.resetDefaults(this.vars[5]);
                        Game.player.setDelay(127);
                    } else {
                        this.setState(6);
                    }
                    Game.player.clearVelocity();
                }
                break;
            }
            case 12: {
                // After the grab animation the hold lasts vars[19] = 80 ticks, and the player gets
                // setDelay(128) for that phase.
                if (this.anim.isFinished()) {
                    this.setState(13);
                    this.vars[19] = 80;
                    Game.player.resetDefaults(this.vars[5]);
                    Game.player.setDelay(128);
                }
                break;
            }
            case 13: {
                // A player whose vars[4] has already reached zero ends the hold at once through
                // state 14.
                if (Game.player.vars[4] <= 0) {
                    ((Actor) Game.player).assignSlotAnimation(0);
                    this.setState(14);
                    break;
                }
                // vars[18] counts escape presses; key 16416 is cleared after it is counted.
                --this.vars[19];
                // The player breaks free by pressing the key four times
                if (this.vars[19] > 0 && this.vars[18] < 4) {
                    // While the hold runs, tryApplyStep is called with 127 and values from the
                    // player's activeRoute; it links a child only when spawnCompanion succeeds.
                    this.tryApplyStep(127, Actor.midpoint(Game.player.activeRoute), Game.player.activeRoute[1]);
                    if (Game.isKeyPressed(16416)) {
                        ++this.vars[18];
                        Game.clearKeys(16416);
                        Game.playSound(23);
                    }
                }
                // On escape the player is released with setDelay(131) and placed beside the actor.
                // Both the attack and grab cooldowns restart and the press counter is reset.
                if (this.vars[18] >= 4) {
                    Game.player.resetDefaults(this.vars[5]);
                    Game.player.setDelay(131);
                    this.placePlayerBeside();
                    this.setState(1);
                    this.vars[12] = 16;
                    this.vars[16] = 240;
                    this.vars[18] = 0;
                    break;
                }
                // On timeout, a hit that would bring the player's vars[4] to zero or below takes
                // the finishing path (setDelay(130), state 14) without calling interactWith. A
                // smaller hit is dealt and the player is released with setDelay(131). For example,
                // damage 12 against 12 finishes the player; against 13 it is dealt.
                if (this.vars[19] <= 0) {
                    int damage = this.getAttackDamage();
                    Game.player.resetDefaults(this.vars[5]);
                    if (Game.player.vars[4] <= damage) {
                        Game.player.setDelay(130);
                        ((Actor) Game.player).assignSlotAnimation(0);
                        this.setState(14);
                    } else {
                        this.interactWith(this.target, damage, 8, 0, 0, 8);
                        Game.player.setDelay(131);
                        this.setState(1);
                        this.vars[12] = 16;
                    }
                    this.placePlayerBeside();
                    this.vars[16] = 240;
                }
                break;
            }
            case 14: {
                // States 14 and 15 only wait for their animation; 15 also marks the target's tile
                // before returning to idle.
                if (this.anim.isFinished()) {
                    this.setState(1);
                }
                break;
            }
            case 15: {
                if (this.anim.isFinished()) {
                    this.markTileOf(this.target);
                    this.setState(1);
                }
                break;
            }
            case 16: {
                // The link in vars[11] is retried every tick until linkTarget succeeds, then
                // cleared to -1 so it happens once.
                if (this.vars[11] >= 0 && this.linkTarget(this.vars[11], true)) {
                    this.vars[11] = -1;
                }
                // At the animation end the kill is reported, and focusActor may summon from actors
                // with uid 10000 or more. layer drops by one, then state 17 counts vars[13] down
                // before the actor is removed and killed.
                if (this.anim.isFinished()) {
                    Game.onActorKilled(this);
                    if (Actor.focusActor != null && this.uid >= 10000) {
                        Actor.focusActor.summonFrom(this);
                    }
                    --this.layer;
                    this.setState(17);
                }
                break;
            }
            case 17: {
                if (--this.vars[13] <= 0) {
                    Actor.removeActor(this);
                    this.kill();
                }
                break;
            }
            case 18: {
                // Jump windup: takes the target's layer and copies its flag 512 on or off so
                // both match before the jump.
                if (this.anim.isFinished()) {
                    this.layer = this.target.layer;
                    if (this.target.hasFlag(512)) {
                        this.addFlags(512);
                    } else {
                        this.clearFlag(512);
                    }
                    this.setHeading(this.moveTarget.pixelX, this.moveTarget.pixelY);
                    this.setState(19);
                }
                break;
            }
            case 19: {
                // Jump along a curve through three control points
                if (this.vars[27] <= this.vars[28]) {
                    MathUtil.interpolate(Game.toPixelX(this.vars[21]), Game.toPixelY(this.vars[22]), Game.toPixelX(this.vars[23]), Game.toPixelY(this.vars[24]), Game.toPixelX(this.vars[25]), Game.toPixelY(this.vars[26]), this.vars[27] * MathUtil.interpScale / this.vars[28]);
                    this.screenX = MathUtil.resultX;
                    this.screenY = MathUtil.resultY;
                    this.restoreOffset();
                    ++this.vars[27];
                    break;
                }
                this.setState(20);
                break;
            }
            case 20: {
                // Landing strike: unlike the lunge, a hit needs the attack and body boxes to
                // intersect. Any active frame restarts the 16-tick cooldown and the 192-tick jump
                // cooldown.
                if (this.anim.isFinished()) {
                    if (this.isCooldownOver()) {
                        this.setState(1);
                    }
                    break;
                }
                this.updateRect(2);
                if (!Game.isEmptyRect(this.attackBox) && this.target != null && !Game.isEmptyRect(this.target.bodyBox)) {
                    if (Game.rectsOverlap(this.attackBox, this.target.bodyBox)) {
                        this.interactWith(this.target, this.getAttackDamage(), 16, 0, 0, 8);
                    }
                    this.vars[12] = 16;
                    this.vars[17] = 192;
                }
                break;
            }
            case 21: {
                // Speed defaults to 1536 from computeSpeed. A pickup overrides it with y2 << 8 and
                // supplies the script id in vars[4] through xOffset.
                int speed = this.computeSpeed();
                if (this.pickup != null) {
                    this.setHeading(this.pickup.pixelX, this.pickup.pixelY);
                    this.vars[4] = this.pickup.xOffset;
                    speed = this.pickup.y2 << 8;
                }
                // A return of 1 from stepTowards counts as arrival: the pickup's script starts
                // once and vars[33], the id findPickup searches for, is set to -1. A fresh nearest
                // target is then chosen.
                if (this.stepTowards(speed, MathUtil.frameTime) == 1) {
                    if (this.vars[4] > 0) {
                        this.script = new ScriptRunner();
                        this.script.start(ScriptRunner.lookup(this.vars[4]), null);
                        this.script.reset();
                        this.vars[4] = -1;
                        this.tickBubble();
                    }
                    this.vars[33] = -1;
                    this.setState(1);
                    this.target = Game.nearestTarget(this);
                }
                break;
            }
            case 22: {
                // Waits for vars[34] to count down, then enters state 21 as if a pickup had just
                // been found.
                boolean ready = this.vars[34] <= 0;
                if (ready) {
                    if (this.pickup != null) {
                        this.pickup.finishBounds();
                    }
                    this.setState(21);
                }
                break;
            }
            default: {
                break;
            }
        }
        // updateTooltip runs on every tick that tickBubble did not cut short.
        this.updateTooltip();
    }

    /**
     * Paints using the first frame of the current sequence. vars[2]/vars[3] offset the screen
     * position, vars[4]/vars[5] give the area's width and height, vars[6] picks the mode, and
     * vars[7]/vars[8] hold a scroll offset kept between calls.
     */
    private void draw() {
        if (this.anim == null) {
            return;
        }
        int tileW = this.anim.sequence.frameWidth(this.anim.sequence.frameOf(this.anim.sequenceIndex, 0));
        int tileH = this.anim.sequence.frameHeight(this.anim.sequence.frameOf(this.anim.sequenceIndex, 0));
        // One extra tile covers the remainder of the division. For example, an area 100 wide with
        // 32-wide frames gives 100 / 32 + 1 = 4 columns.
        int tilesX = this.vars[4] / tileW + 1;
        int tilesY = this.vars[5] / tileH + 1;
        int originX = this.screenX + this.vars[2];
        int originY = this.screenY + this.vars[3];
        int clipW = this.vars[4];
        int clipH = this.vars[5];
        int clipX = originX;
        // The clip is trimmed to the 240 by 320 screen: an origin at x = -10 with width 100
        // becomes a clip that starts at 0 and is 90 wide.
        if (clipX < 0) {
            clipW += clipX;
            clipX = 0;
        }
        if (clipX + clipW > 240) {
            clipW = 240 - clipX;
        }
        int clipY = originY;
        if (clipY < 0) {
            clipH += clipY;
            clipY = 0;
        }
        if (clipY + clipH > 320) {
            clipH = 320 - clipY;
        }
        MathUtil.setClip(clipX, clipY, clipW, clipH);
        switch (this.vars[6]) {
            case 0: {
                // Tiled layer scrolling at half the camera speed
                if (Game.menuState2 != Game.scrollX || Game.scrollY != Game.wallOffset) {
                    this.vars[7] = this.vars[7] + (Game.scrollX - Game.menuState2) / 2;
                    this.vars[7] = this.vars[7] % tileW;
                    this.vars[8] = this.vars[8] + (Game.wallOffset - Game.scrollY) / 2;
                    this.vars[8] = this.vars[8] % tileH;
                }
                int startX = originX + this.vars[7];
                int startY = originY + this.vars[8];
                for (int i = -1; i <= tilesX; ++i) {
                    for (int j = -1; j <= tilesY; ++j) {
                        this.anim.overrideSet = this.paletteOverride;
                        this.anim.setPosition(i * tileW + startX, j * tileH + startY - this.zOffset);
                        this.anim.draw();
                    }
                }
                break;
            }
            case 1: {
                // Mode 1 tiles the area from index 0 without scrolling.
                for (int i = 0; i < tilesX; ++i) {
                    for (int j = 0; j < tilesY; ++j) {
                        this.anim.overrideSet = this.paletteOverride;
                        this.anim.setPosition(i * tileW + originX, j * tileH + originY - this.zOffset);
                        this.anim.draw();
                    }
                }
                break;
            }
            case 2: {
                // Mode 2 moves a single frame. The offset accumulates the full difference between
                // Game.scrollX and Game.menuState2 (and between Game.wallOffset and Game.scrollY),
                // is clamped to half the area each way, and is drawn at half. With width 100,
                // vars[7] clamps at 50 and the frame shifts 25. It updates only while activeRoute
                // is inside Game.viewRect or the offset is already non-zero.
                if ((Game.isInside(this.activeRoute, Game.viewRect) || this.vars[7] != 0 || this.vars[8] != 0) && (Game.menuState2 != Game.scrollX || Game.scrollY != Game.wallOffset)) {
                    this.vars[7] += Game.scrollX - Game.menuState2;
                    this.vars[8] += Game.wallOffset - Game.scrollY;
                    if (this.vars[7] >= this.vars[4] / 2) {
                        this.vars[7] = this.vars[4] / 2;
                    } else if (this.vars[7] <= (-this.vars[4]) / 2) {
                        this.vars[7] = (-this.vars[4]) / 2;
                    }
                    if (this.vars[8] >= this.vars[5] / 2) {
                        this.vars[8] = this.vars[5] / 2;
                    } else if (this.vars[8] <= (-this.vars[5]) / 2) {
                        this.vars[8] = (-this.vars[5]) / 2;
                    }
                }
                int drawX = this.screenX + this.vars[7] / 2;
                int drawY = this.screenY + this.vars[8] / 2;
                this.anim.overrideSet = this.paletteOverride;
                this.anim.setPosition(drawX, drawY - this.zOffset);
                this.anim.draw();
                break;
            }
            case 3: {
                // Mode 3 only calls pushPosition; other values draw nothing.
                this.pushPosition();
                break;
            }
            default: {
                break;
            }
        }
        // The full-screen clip is restored so later drawing is not cut to this area.
        MathUtil.setClip(0, 0, 240, 320);
    }

    /**
     * Upper bound on the pool size, since updateTimedSpawner adds at most spawnWeight(i) entries for
     * each of the ten kinds.
     */
    private static int totalSpawnWeight() {
        int total = 0;
        for (int i = 0; i < 10; ++i) {
            total += Actor.spawnWeight(i);
        }
        return total;
    }

    private void updateTimedSpawner() {
        // Nothing happens while the spawner is visible or while tickBubble holds it.
        if (this.isVisible() || this.tickBubble()) {
            return;
        }
        // vars[4] is the countdown and runs only while no spawned actor is alive. A spawned actor
        // flagged 65536 is forgotten so the countdown can run again.
        if (this.spawned == null && this.vars[4] > 0) {
            --this.vars[4];
        }
        if (this.spawned != null && this.spawned.hasFlag(65536)) {
            this.spawned = null;
        }
        boolean ready = this.spawned == null && this.vars[4] <= 0;
        if (ready) {
            // vars[2] is a percent chance: with 30, randomInt(0, 100) must come out below 30.
            // vars[1] is a bitmask of enabled kinds; for example, 9 enables kinds 0 and 3.
            if (Game.randomInt(0, 100) < this.vars[2]) {
                // Fill a weighted pool with the enabled spawn kinds and pick one
                Game.resetCandidates(Actor.totalSpawnWeight());
                for (int i = 0; i < 10; ++i) {
                    // Each enabled and allowed kind is added as many times as its weight, so a
                    // kind with weight 3 is three times as likely as one with weight 1.
                    if (Actor.hasBit(this.vars[1], 1 << i) && Actor.isSpawnAllowed(i)) {
                        int weight = Actor.spawnWeight(i);
                        for (int j = 0; j < weight; ++j) {
                            Game.addCandidate(new Integer(i));
                        }
                    }
                }
                if (Game.candidateCount() > 0) {
                    // The pick is mapped to an actor type. spawnActor may return null when limits
                    // block it, which leaves spawned null. Flag 512 and layer 70 pass on to the
                    // new actor.
                    int spawnType = Actor.spawnTypeFor((Integer) Game.pickCandidate());
                    this.spawned = Actor.spawnActor(this.posX, this.posY, spawnType);
                    if (this.spawned != null && this.hasFlag(512)) {
                        this.spawned.addFlags(512);
                        this.spawned.layer = 70;
                    }
                }
            }
            // The countdown reloads from vars[3] after every ready check, whether the roll failed,
            // no kind was eligible or the spawn was blocked.
            this.vars[4] = this.vars[3];
        }
    }

    /**
     * Looks up Game.triggerId in the seven-entry row of GameTables.data for Game.hitCount and
     * links to the vars slot of the matching column. For example, hitCount 2 scans indices 14 to
     * 20, and a match at 16 links vars[2]. With no match linkTarget gets -1, and the actor is
     * killed in every case.
     */
    private void fireTrigger() {
        int linkId = -1;
        for (int i = 0; i < 7; ++i) {
            if (Game.triggerId == GameTables.data[Game.hitCount * 7 + i]) {
                linkId = this.vars[i];
                break;
            }
        }
        this.linkTarget(linkId, false);
        this.kill();
    }

    /**
     * Passes dx and dy to MathUtil.atan2 in that order and reduces the angle to one of eight
     * directions through toDirection8.
     */
    public static int angleToDirection(int dx, int dy) {
        return Actor.toDirection8(MathUtil.atan2(dx, dy));
    }

    private void tryApplyStep(int id, int v2, int direction) {
        if (this.spawnCompanion(id, v2, direction)) {
            this.linkChild();
        }
    }

    /**
     * Creates a type-15 actor of the given kind at a pixel position, or returns null when blocked.
     * Limited mode blocks kinds 4, 24, 32 and 51; otherwise a blocked basic spawn blocks kind 0.
     * Kind 0 is also refused once two type-15 actors already have vars[0] equal to 0.
     */
    private static Actor spawnActor(int x, int y, int kind) {
        boolean flag = true;
        if (Game.isSpawnLimited()) {
            switch (kind) {
                case 4:
                case 24:
                case 32:
                case 51: {
                    flag = false;
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (Game.isBasicSpawnBlocked() && kind == 0) {
            flag = false;
        }
        // At most two actors of kind 0 at a time
        if (flag && kind == 0) {
            int count = 0;
            for (int i = 0; i < Game.actorCount; ++i) {
                Actor npc = Game.actors[i];
                if (npc.type == 15 && npc.vars[0] == kind) {
                    ++count;
                    if (kind == 0 && count >= 2) {
                        flag = false;
                        break;
                    }
                }
            }
        }
        if (!flag) {
            return null;
        }
        // The record holds, by index, type 15, -1, the position in map units, the kind, 0, 20 and
        // a frame from mapTypeToFrame; it is handed to createObject.
        short[] data = new short[8];
        data[0] = 15;
        data[1] = -1;
        data[2] = (short) MathUtil.toMapUnits(x);
        data[3] = (short) MathUtil.toMapUnits(y);
        data[4] = (short) kind;
        data[7] = (short) Actor.mapTypeToFrame(kind);
        data[5] = 0;
        data[6] = 20;
        Actor obj = Actor.createObject(15, data);
        // Tagged spawns get flag 4. Subtype 12 gets flag 512 and layer 70, the same pair
        // updateTimedSpawner copies from a flagged spawner.
        if (Game.isSpawnTagged()) {
            obj.addFlags(4);
        }
        if (obj.getSubtype() == 12) {
            obj.addFlags(512);
            obj.layer = 70;
        }
        return obj;
    }

	// ---- Members first kept in a separate piece:
	/*
	 * Actor is a game object: a state number, a per-kind params array, coordinates held with 8
	 * fractional bits, flags and hit rectangles, plus static state shared by every Actor for building
	 * one formation at a time. buildFormation resets the shared actorList, costWeights and
	 * squadGroups, then fills costWeights within the leader's budget. It spawns that many units into
	 * actorList and shuffles them, and for leaders splits them into squads sorted by weight.
	 * removeFromQueue later clears units out of those same shared arrays, so it depends on
	 * buildFormation having run first. The instance methods cover weighted drop spawning, damage and
	 * flinching, grid line walks, rectangle-versus-collision-layer checks and health-bar drawing.
	 */
    /**
     * Written by attackAt just before spawnEffect, so code run during that call can read the
     * direction.
     */
    public static int attackDir;
    ScriptRunner fxRunner;

    // 构建阵型（buildFormation方法）
    public static void buildFormation(Actor leader) {
        // Every call first clears all formation state, so a null leader leaves an empty list and
        // no squads.
        lastSlot = 0;
        for (int j = 0; j < actorList.length; j++) {
            actorList[j] = null;
        }
        for (int j = 0; j < costWeights.length; j++) {
            costWeights[j] = 0;
        }
        if (squadGroups != null) {
            for (int j = 0; j < squadGroups.length; j++) {
                for (int k = 0; k < squadGroups[j].length; k++) {
                    squadGroups[j][k] = null;
                }
                squadGroups[j] = null;
            }
            squadGroups = null;
        }
        focusActor = leader;
        if (leader != null) {
            // This decrement happens on every call, even when no allowed type is found and nothing
            // spawns.
            focusActor.params[2]--;
            messageTimer = baseFlag;
            if (score > 0) {
                Game.tickTimers();
            }
            score++;
            leader = focusActor;
            int firstType = 0;
            // Finds the lowest type index whose bit is set in params[7] and gives it params[3]
            // units; with no bit set, firstType becomes -1 and nothing spawns.
            while (true) {
                if (firstType >= costWeights.length) {
                    firstType = -1;
                    break;
                }
                if (hasBit(leader.params[7], 1 << firstType)) {
                    costWeights[firstType] = leader.params[3];
                    break;
                }
                firstType++;
            }
            if (firstType != -1) {
                // Below budget params[0], units are shifted out of the first type; otherwise the
                // first type alone gets params[0] / unitCosts[firstType] units.
                if (totalWeight() < leader.params[0]) {
                    int length = costWeights.length;
                    // Shift units from the first allowed type to later allowed types until the budget is met
                    redistribute:
                    while (true) {
                        int weightType = firstType + 1;
                        int weightSteps = 0;
                        while (true) {
                            if (weightType < length) {
                                if (!hasBit(leader.params[7], 1 << weightType)) {
                                    weightSteps++;
                                    weightType++;
                                    continue;
                                }
                                costWeights[firstType]--;
                                costWeights[weightType]++;
                                // An overshoot is undone and length is cut to this type, so later
                                // passes stop before it; an exact hit falls through to the exit
                                // test.
                                if (totalWeight() > leader.params[0]) {
                                    costWeights[firstType]++;
                                    costWeights[weightType]--;
                                    length = weightType;
                                } else if (totalWeight() != leader.params[0]) {
                                    weightType++;
                                    continue;
                                }
                            }
                            // Exits when the budget is met, when only disallowed types lie in
                            // range, or when no later type is left. Example: allowed types 0 and
                            // 2; after a move into type 2 overshoots, length becomes 2; the next
                            // pass skips type 1 (weightSteps 1), equals 2 - 1, and exits.
                            if (weightSteps != length - (firstType + 1) && firstType + 1 != length
                                    && totalWeight() != leader.params[0]) {
                                break;
                            }
                            break redistribute;
                        }
                    }
                } else {
                    costWeights[firstType] = leader.params[0] / GameTables.unitCosts[firstType];
                }
                for (int weightType = 0; weightType < costWeights.length; weightType++) {
                    for (int spawn = 0; spawn < costWeights[weightType]; spawn++) {
                        int spawnParam = leader.params[12];
                        Actor slot;
                        switch (weightType) {
                            case 0:
                                {
                                    // Type 0 picks soldier kind Game.randomRange(0, 1); types 5
                                    // and 6 both create a character.
                                    int soldierKind = Game.randomRange(0, 1);
                                    slot = createSoldier(leader.posX, leader.posY, soldierKind);
                                    break;
                                }
                            case 1:
                                slot = createSoldier(leader.posX, leader.posY, 2);
                                break;
                            case 2:
                                slot = createSoldier(leader.posX, leader.posY, 5);
                                break;
                            case 3:
                                slot = createSoldier(leader.posX, leader.posY, 1);
                                break;
                            case 4:
                                slot = createBuilder(leader.posX, leader.posY, 0);
                                break;
                            case 5:
                                slot = createCharacter(leader.posX, leader.posY);
                                break;
                            case 6:
                                slot = createCharacter(leader.posX, leader.posY);
                                break;
                            default:
                                slot = null;
                                break;
                        }
                        applySpawnParam(slot, spawnParam);
                        slot.spawnId = allocSerial();
                        slot.addFlags(52);
                        // The leader's params[11] plus levelOffset, passed through Game.capValue
                        // with 9, selects the stat value written below for each spawned kind.
                        int frame = lookupFrameIndex(slot, Game.capValue(leader.params[11] + levelOffset, 9), 0);
                        if (slot != null) {
                            switch (slot.kind) {
                                case 1:
                                    // For kind 1 this sets the same value as current and maximum
                                    // health, which drawHealthBar reads.
                                    slot.params[2] = frame;
                                    slot.params[4] = slot.params[2];
                                    break;
                                case 22:
                                    slot.params[1] = frame;
                                    slot.params[2] = slot.params[1];
                                    break;
                                case 41:
                                    slot.setDelay(frame);
                                    slot.params[2] = slot.params[1];
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Spawns beyond actorList's capacity are still created but are not kept in
                        // the list.
                        if (slot != null && lastSlot < actorList.length) {
                            actorList[lastSlot] = slot;
                            lastSlot++;
                        }
                    }
                }
                for (int j = 0; j < lastSlot; j++) {
                    // Swaps each filled slot with a random slot in 0..lastSlot-1, so squad
                    // membership below does not follow spawn-type order.
                    int swapIdx = Game.randomRange(0, lastSlot - 1);
                    Actor temp = actorList[j];
                    actorList[j] = actorList[swapIdx];
                    actorList[swapIdx] = temp;
                }
                if (leader.isLeader()) {
                    // Squad 0 becomes current; after the sort below it is the lightest squad, and
                    // removeFromQueue indexes squadGroups by this value.
                    leader.params[14] = 0;
                    int squadsCount = leader.params[15];
                    int unitsPerSquad = countAliveUnits() / squadsCount;
                    // Each row is {start index in actorList, unit count, summed weight}.
                    int[][] desc = (int[][]) Array.newInstance(int.class, new int[]{squadsCount, 3});
                    int inSquad = 0;
                    int squad = 0;
                    for (int j = 0; j < lastSlot; j++) {
                        Actor unit = actorList[j];
                        inSquad++;
                        // A new squad starts at each multiple of unitsPerSquad, and the last squad
                        // also takes the remainder. Example: 6 units and 3 squads give
                        // unitsPerSquad 2, starts 0, 2 and 4, each of size 2.
                        if (j % unitsPerSquad == 0) {
                            if (squad < squadsCount - 1 && inSquad >= unitsPerSquad) {
                                squad++;
                                inSquad = 0;
                            }
                            desc[squad][0] = j;
                            if (squad < squadsCount - 1) {
                                desc[squad][1] = unitsPerSquad;
                            } else {
                                desc[squad][1] = countAliveUnits() % squadsCount + unitsPerSquad;
                            }
                        }
                        int[] entry = desc[squad];
                        int prevWeight = entry[2];
                        int unitWeight;
                        // Kind 1 units weigh 1 to 5 depending on status, kind 22 weighs 6, kind 41
                        // weighs 15, and anything else weighs 0.
                        switch (unit.kind) {
                            case 1:
                                if (unit.isStatusIdle() || unit.isStatusMoving()) {
                                    unitWeight = 1;
                                } else if (unit.isStatusBusy()) {
                                    unitWeight = 3;
                                } else if (unit.isStatusDone()) {
                                    unitWeight = 4;
                                } else {
                                    unitWeight = 5;
                                }
                                break;
                            case 22:
                                unitWeight = 6;
                                break;
                            case 41:
                                unitWeight = 15;
                                break;
                            default:
                                unitWeight = 0;
                                break;
                        }
                        entry[2] = unitWeight + prevWeight;
                    }
                    // Order squads by total weight, lightest first
                    for (int j = 0; j < desc.length - 1; j++) {
                        for (int k = j + 1; k < desc.length; k++) {
                            if (desc[j][2] > desc[k][2]) {
                                int start = desc[j][0];
                                int size = desc[j][1];
                                int weight = desc[j][2];
                                desc[j][0] = desc[k][0];
                                desc[j][1] = desc[k][1];
                                desc[j][2] = desc[k][2];
                                desc[k][0] = start;
                                desc[k][1] = size;
                                desc[k][2] = weight;
                            }
                        }
                    }
                    // Each squad copies its contiguous run of actorList, so squadGroups and
                    // actorList hold the same Actor references.
                    squadGroups = new Actor[squadsCount][];
                    for (int j = 0; j < desc.length; j++) {
                        int startIdx = desc[j][0];
                        squadGroups[j] = new Actor[desc[j][1]];
                        for (int k = 0; k < desc[j][1]; k++) {
                            squadGroups[j][k] = actorList[startIdx];
                            startIdx++;
                        }
                    }
                    return;
                }
            }
        }
    }

    private static Actor createBuilder(int xcol, int ycol, int kind) {
        // Template for a kind 22 object: positions are converted with MathUtil.fromFixed,
        // params[7] is 1 for kind 1 and 50 otherwise, and params[17] is randomized between 16 and
        // 48.
        short[] params = new short[20];
        params[0] = (short) 22;
        params[1] = (short) -1;
        params[2] = (short) MathUtil.fixedToInt(xcol);
        params[3] = (short) MathUtil.fixedToInt(ycol);
        params[4] = (short) 0;
        params[5] = (short) 0;
        params[6] = (short) 20;
        params[9] = (short) 0;
        params[7] = kind == 1 ? (short) 1 : (short) 50;
        params[8] = (short) 0;
        params[10] = (short) -1;
        params[12] = (short) kind;
        params[14] = (short) -1;
        params[15] = (short) -1;
        params[13] = (short) -1;
        params[11] = (short) -1;
        params[17] = (short) Game.randomRange(16, 48);
        params[18] = (short) -1;
        return createObject(22, params);
    }

    // 从队列中移除单位（removeFromQueue方法）
    private static void removeFromQueue(Actor unit) {
        if (unit != null && focusActor != null) {
            for (int i = 0; i < lastSlot; i++) {
                if (actorList[i] == unit) {
                    actorList[i] = null;
                    break;
                }
            }
            if (focusActor.isLeader()) {
                int i2 = focusActor.params[14];
                for (int j = 0; j < squadGroups[i2].length; j++) {
                    if (squadGroups[i2][j] == unit) {
                        squadGroups[i2][j] = null;
                        return;
                    }
                }
            }
        }
    }

    private int[] computePath(boolean currentPossition) {
        // Uses the frame for the owner's animation row, or the animator's live frame when
        // currentPossition is true; with no frame rects it returns null.
        int tileId = this.animator.sequence.getAnimFrame(getOwnerY(), 0);
        if (currentPossition) {
            tileId = this.animator.getFrameId();
        }
        if (getSpriteSet().getFrameRectCount(tileId, -1) > 0) {
            pathBuffer = getSpriteSet().getFrameRects(getOwnerY(), currentPossition ? getSpriteFrame() : 0, 1, -1);
            // With flag 1 set, the first value of every four-int rect is negated in place in the
            // shared buffer.
            if (hasFlag(1)) {
                for (int j = 0; j < pathBuffer.length; j += 4) {
                    pathBuffer[j] = -pathBuffer[j];
                }
            }
        } else {
            pathBuffer = null;
        }
        return pathBuffer;
    }

    // 攻击
    private void attackAt(int x, int y, int i) {
        Actor.attackDir = i;
        spawnEffect(x, y, -1, true, false, this);
    }

    private void summonFrom(Actor x) {
        // Succeeds when a roll of Game.randomRange(0, 100) is below the percent in params[10].
        // Each index whose bit is set in params[9] and that isDropAllowed enters the bag
        // getCooldown(i) times; with counts 2 and 1 for indices 0 and 3, the bag holds 0, 0, 3.
        if (Game.randomRange(0, 100) < this.params[10]) {
            Game.resetBag(totalDropWeight());
            for (int i = 0; i < 10; i++) {
                if (hasBit(this.params[9], 1 << i) && isDropAllowed(i)) {
                    int weight = getCooldown(i);
                    for (int weight2 = 0; weight2 < weight; weight2++) {
                        Game.addToBag(new Integer(i));
                    }
                }
            }
            if (Game.bagSize() > 0) {
                Actor spawned = spawnActor(x.posX, x.posY, getAnimSpan(((Integer) Game.pickFromBag()).intValue()));
                // The drop inherits flag 512 and layer 70 only when the source actor x carries
                // flag 512.
                if (!(spawned == null || !x.hasFlag(512))) {
                    spawned.addFlags(512);
                    spawned.layer = 70;
                }
            }
        }
    }

    // 设置隐藏
    private void setHidden(boolean enable) {
        TileMap ss = this.animator.sequence;
        if (enable) {
            // Sets or clears bit 16384 of the sequence's cacheStamp; -16385 is the mask with only
            // that bit cleared.
            ss.cacheStamp |= 16384;
        } else {
            ss.cacheStamp &= -16385;
        }
    }

    /**
     * Replaces the first %s in the message with the second parameter; a message whose first %
     * is not followed by s becomes empty.
     */
    static String fillPlaceholder(String msg, String data) {
        String result = "";
        // Because the second search starts at i, start always equals i. Example: "Got %s" with "5"
        // becomes "Got 5", and only the first placeholder is replaced.
        int i = msg.indexOf(37);
        if (i >= 0) {
            int start = msg.indexOf(37, i);
            if (msg.charAt(start + 1) == 's') {
                result = new StringBuffer().append(msg.substring(0, start)).append(data).toString() +
                        msg.substring(start + 2, msg.length());
            }
            msg = result;
        }
        return msg;
    }

    private void applyMove(int x, int y, int i) {
        // Same as advanceMove except that the offset comes from the argument, and stepCoordinate
        // is called with attempts 0.
        playAnimation(stepCoordinate(x, 0, i), y);
    }

    private void markTileOf(Actor x) {
        if (x != null) {
            // Ignores a null actor; otherwise passes that actor's position to setHeading.
            setHeading(x.posX, x.posY);
        }
    }

    public static Actor createSoldier(int xcol, int ycol, int kind) {
        // Template for a kind 1 object: params[7] is 40 for kind 2, 50 for kind 5 and 60
        // otherwise, replaced by 10 in easy mode.
        short[] params = new short[23];
        params[0] = (short) 1;
        params[1] = (short) -1;
        params[2] = (short) MathUtil.fixedToInt(xcol);
        params[3] = (short) MathUtil.fixedToInt(ycol);
        params[4] = (short) 0;
        params[5] = (short) 0;
        params[6] = (short) 20;
        params[9] = (short) 0;
        if (kind == 2) {
            params[7] = 40;
        } else if (kind == 5) {
            params[7] = 50;
        } else {
            params[7] = 60;
        }
        if (Game.isEasyMode()) {
            params[7] = 10;
        }
        params[11] = -1;
        params[8] = 0;
        params[12] = (short) kind;
        params[14] = (short) -1;
        params[15] = (short) -1;
        params[10] = (short) -1;
        params[13] = (short) -1;
        params[16] = (short) -1;
        params[18] = 1;
        params[19] = 0;
        params[20] = (short) Game.randomRange(16, 48);
        params[21] = 0;
        params[22] = (short) -1;
        return createObject(1, params);
    }

    private void seekTargets(boolean attackFire) {
        // The player is handled only while on this actor's layer, so a player who leaves the layer
        // stays linked through attacker and target3.
        if (sharesLayer(this, Game.player)) {
            updateRect(0);
            if (attackFire && !Game.player.isFrozen() && Game.player.animMode <= 0 && !Game.isEmptyRect(this.collisionBox)
                    && Game.rectsOverlap(Game.player.attackRect, this.collisionBox)) {
                // The angle from the player toward this actor is scaled by 768 and passed through
                // MathUtil.fromFixed, so both are pushed the same way.
                int angle = MathUtil.angleOf(this.posX - Game.player.posX, this.posY - Game.player.posY);
                this.velocityX = MathUtil.fixedToInt(MathUtil.cos(angle) * 768);
                this.velocityY = MathUtil.fixedToInt(MathUtil.sin(angle) * 768);
                // A player in state 5 keeps its own velocity but is still linked to this actor.
                if (Game.player.state != 5) {
                    Game.player.velocityX = this.velocityX;
                    Game.player.velocityY = this.velocityY;
                }
                Game.player.attacker = this;
                Game.player.target3 = this;
            } else if (Game.player.attacker == this) {
                Game.player.attacker = null;
                Game.player.target3 = null;
                Game.player.clearVelocity();
            }
        }
        int i2 = 0;
        while (i2 < Game.unitCount) {
            Actor unit = Game.units[i2];
            // Only kind 1 units that are not ignored, held or visible are pushed. Any other unit
            // still pointing at this actor through target3 is released.
            if (unit.kind == 1 && !isIgnored(unit) && !unit.isStatusHeld() && !unit.isVisible()) {
                updateRect(0);
                if (sharesLayer(this, unit)) {
                    unit.updateRect(1);
                    if (attackFire && !Game.isEmptyRect(this.collisionBox) && Game.rectsOverlap(unit.attackRect, this.collisionBox)) {
                        int angle = MathUtil.angleOf(this.posX - unit.posX, this.posY - unit.posY);
                        this.velocityX = MathUtil.fixedToInt(MathUtil.cos(angle) * 768);
                        this.velocityY = MathUtil.fixedToInt(MathUtil.sin(angle) * 768);
                        unit.velocityX = this.velocityX;
                        unit.velocityY = this.velocityY;
                        unit.target3 = this;
                        // Action 61 is started only once, so repeat overlaps do not restart it.
                        if (unit.kind == 1 && unit.state != 61) {
                            unit.startAction(61);
                        }
                    }
                }
            } else if (unit.target3 == this) {
                unit.target3 = null;
            }
            i2++;
        }
    }

    // 完成动作（finishAction方法）
    private void finishAction(boolean killed) {
        if (killed) {
            // A kill spawns an effect from slot 3's values, copies flag bits 512 and 1024, and
            // shakes the screen. Either path ends with kill().
            Actor effect = Game.createEffect(countSlot(3), sumSlot(3), 35, 2);
            effect.addFlags(this.flags & 1536);
            Game.onBlast();
            Game.startShake(3, 3, 16);
            // On a kill, the link in params[4] is cleared only for owner row 4; without a kill it
            // is cleared whenever linkTarget succeeds.
            if (getOwnerY() == 4 && linkTarget(this.params[4], false)) {
                this.params[4] = -1;
            }
        } else {
            attackAt(this.posX, this.posY, 2);
            if (linkTarget(this.params[4], false)) {
                this.params[4] = -1;
            }
        }
        kill();
    }

    private void advanceMove(int x, int y, int i) {
        // Gives the same results as stepCoordinate with params[2] as the offset. Example: i 0,
        // offset 6, x 10 gives x 12 with selection on.
        int xOffset = this.params[2];
        if (i == 0) {
            if (xOffset < 5) {
                x += xOffset;
                setSelected(false);
            } else {
                x = (x + 8) - xOffset;
                setSelected(true);
            }
        } else if (i == 1) {
            if (xOffset < 3 || xOffset > 5) {
                if (xOffset == 2) {
                    x++;
                    setSelected(false);
                } else if (xOffset == 6) {
                    x++;
                    setSelected(true);
                } else {
                    setSelected(false);
                }
            } else {
                x += 2;
                setSelected(false);
            }
        } else if (xOffset < 5) {
            setSelected(false);
        } else {
            setSelected(true);
        }
        playAnimation(x, y);
    }

    private void takeDamage(int meleeDamage, int source, int enabled) {
        // Damage applies only while params[0] is positive, with no route, outside states 0 and 15,
        // and with enabled non-zero. Once health reaches 0 and state 15 starts, later hits are
        // ignored.
        boolean takeDamage = this.params[0] > 0 && !hasRoute() && this.state != 0 && this.state != 15;
        if (takeDamage && enabled != 0) {
            boolean canFlinch;
            this.params[0] = this.params[0] - meleeDamage;
            if (this.params[0] <= 0) {
                startSubAction(15);
            } else {
                // States 3 and 6 through 14 never flinch, and source 21 never causes a flinch; all
                // other hits that leave health above 0 start sub-action 3.
                if (this.state == 3 || this.state == 6 || this.state == 7 || this.state == 8 || this.state == 9) {
                    canFlinch = false;
                } else if (this.state == 10 || this.state == 11 || this.state == 12 || this.state == 13) {
                    canFlinch = false;
                } else {
                    if (this.state == 14) {
                        canFlinch = false;
                    } else {
                        canFlinch = true;
                    }
                }
                if (canFlinch && source != 21) {
                    startSubAction(3);
                }
            }
            // Runs after every applied hit, including the killing one.
            assignSlotAnimation(0);
        }
    }

    private static boolean hasBit(int varA, int varB) {
        return (varA & varB) != 0;
    }

    private static boolean checkBits(int varA, int varB) {
        // Tests whether the cell hits Game.collisionLayer.
        return Game.tileHitsLayer(varA, varB, Game.collisionLayer);
    }

    private boolean tryAbility(int id, int damages) {
        // Follows summonFrom's bag logic but reads the bit mask from params[damages] of a kind 17
        // actor found by id, and spawns at this actor's position. The result is always false.
        if (id >= 0) {
            Actor source = Game.findActor(id);
            if (!(source == null || source.kind != 17)) {
                Game.resetBag(totalDropWeight());
                for (int i = 0; i < 10; i++) {
                    if (hasBit(source.params[damages], 1 << i) && isDropAllowed(i)) {
                        int weight = getCooldown(i);
                        // The id parameter is reused as the loop counter once the lookup is done.
                        for (id = 0; id < weight; id++) {
                            Game.addToBag(new Integer(i));
                        }
                    }
                }
                if (Game.bagSize() > 0) {
                    Actor spawned = spawnActor(this.posX, this.posY, getAnimSpan(((Integer) Game.pickFromBag()).intValue()));
                    if (!(spawned == null || !hasFlag(512))) {
                        spawned.addFlags(512);
                        spawned.layer = 70;
                    }
                }
            }
        }
        return false;
    }

    private boolean isBlockedAt(int xfp, int yfp) {
        // Shifting right by 8 drops the fraction bits before the tile lookup; the result is
        // isActionAllowed's answer for that tile.
        return isActionAllowed(Game.tileAt(xfp >> 8, yfp >> 8));
    }

    private void updateFacing(int x, int y) {
        int i = scaledDistance(x - this.posX, y - this.posY);
        // applyStateChange reruns only when the value from scaledDistance changes, not on every
        // call.
        if (this.params[4] != i) {
            this.params[4] = i;
            applyStateChange(this.state);
        }
    }

    public final void setState(int newState) {
        // Setup runs before state is assigned, so code called here still sees the old state in
        // this.state.
        switch (newState) {
            case 2:
                Game.playSound(16);
                if (hasSlotMatch(3)) {
                    Game.associatedTrigger = -1;
                    Game.runStep();
                }
                // A params[2] of -1 makes params[1] Integer.MAX_VALUE; otherwise params[2] is
                // copied into it.
                if (params[2] == -1) {
                    params[1] = Integer.MAX_VALUE;
                } else {
                    params[1] = params[2];
                }
                // A positive params[6] starts a new ScriptRunner for that id, replacing any
                // earlier fxRunner.
                if (params[6] > 0) {
                    fxRunner = new ScriptRunner();
                    fxRunner.start(ScriptRunner.indexOfId(params[6]), null);
                    fxRunner.reset();
                    tickBubble();
                }
                break;
            case 3:
                this.params[3] = this.params[4];
                break;
            default:
                break;
        }
        this.prevState = this.state;
        this.state = newState;
    }

    final void addFlags(int flag) {
        this.flags |= flag;
    }

    final int getStat(int idx) {
        return this.params[idx];
    }

    final int stepCoordinate(int val, int attempts, int offset) {
        // With attempts 0, offset 5 or more moves val to val + 8 - offset with selection on;
        // smaller offsets add the offset. Example: val 10 with offset 6 gives 12; with offset 3 it
        // gives 13.
        if (attempts == 0) {
            if (offset >= 5) {
                setSelected(true);
                val = val + 8 - offset;
            } else {
                setSelected(false);
                val += offset;
            }
        } else {
            // With attempts 1, offsets 3 to 5 add 2, offsets 2 and 6 add 1 with selection on only
            // for 6, and other offsets leave val unchanged.
            if (attempts == 1) {
                if (offset >= 3 && offset <= 5) {
                    val += 2;
                } else {
                    if (offset != 2) {
                        if (offset == 6) {
                            val++;
                            setSelected(true);
                            return val;
                        }
                        setSelected(false);
                        return val;
                    }
                    val++;
                }
            } else if (offset >= 5) {
                setSelected(true);
                return val;
            }
            setSelected(false);
        }
        return val;
    }

    public final void drawHealthBar(CanvasPainter g) {
        // No bar is drawn with flag 64 set, when the actor is inactive or visible, or when an open
        // popup coincides with Game.hideBars.
        if (!hasFlag(64) && isActive2() && !isVisible()
                && (Game.activePopup == null || !Game.activePopup.isOpen() || !Game.hideBars)) {
            int x = this.screenX - 17;
            int y2 = this.screenY;
            int healthwidth = 35;
            int healthheight = 3;
            int barColor = 65280;
            int maxHealth;
            int health;
            switch (this.kind) {
                case 1:
                    y2 -= 60;
                    health = this.params[2];
                    maxHealth = this.params[4];
                    break;
                case 12:
                    if (hasFlagBit2() && !hasFlagBit4() || hasFlagBit1()) {
                        return;
                    }
                    y2 += 8;
                    health = this.params[0];
                    maxHealth = this.params[1];
                    break;
                case 14:
                    y2 -= 60;
                    health = this.params[0];
                    maxHealth = this.params[1];
                    break;
                // Kind 20 draws a larger 110 by 10 bar at fixed screen position 65, 300 instead of
                // following the actor.
                case 20:
                    health = this.params[8];
                    maxHealth = this.params[9];
                    healthwidth = 110;
                    healthheight = 10;
                    x = 65;
                    y2 = 300;
                    break;
                case 39:
                    health = this.params[6];
                    maxHealth = this.params[5];
                    // Kind 39 sizes the bar to its attack rect's width and centers it using the
                    // scroll offset; with an empty rect it keeps the default placement.
                    updateRect(1);
                    if (!Game.isEmptyRect(this.attackRect)) {
                        healthwidth = MathUtil.fixedToInt(this.attackRect[2] - this.attackRect[0]);
                        int centerX = midpoint(this.attackRect);
                        int centerY = midpoint2(this.attackRect);
                        x = (centerX >> 8) - Sprite.getScrollX() - healthwidth / 2;
                        y2 = (centerY >> 8) - Sprite.getScrollY();
                    }
                    break;
                default:
                    maxHealth = 0;
                    health = 0;
                    break;
            }
            if (maxHealth > 0 && health > 0) {
                g.setColor(16777215);
                g.fillRect(x, y2, healthwidth, healthheight);
                g.setColor(0);
                g.drawRectOutline(x, y2, healthwidth, healthheight);
                // The fill is red at or below a third of maximum, else green. Example: width 35,
                // health 10, max 30 gives 34 * 10 / 30 = 11 pixels, shown in red.
                g.setColor(health <= maxHealth / 3 ? 16711680 : barColor);
                int healthbarlen = ((healthwidth - 1) * health) / maxHealth;
                // One pixel shorter so the fill sits inside the outline; the width is at least 1
                // pixel, so a nearly empty bar stays visible.
                healthheight--;
                g.fillRect(x + 1, y2 + 1, healthbarlen == 0 ? 1 : healthbarlen, healthheight);
            }
        }
    }

    final void interactWith(Actor tgt, int range, int speed, int fx, int fy, int arg4Check) {
        // Delegates with -1 and true fixed as the last two arguments.
        applyActionToObject(tgt, range, speed, fx, fy, arg4Check, -1, true);
    }

    boolean hasLineOfSight(int originx, int originy, int targetx, int targety, int arg4Checker) {
        // Coordinates are shifted down by 8 and divided by 20 to get grid cells, and the walk
        // checks those cells.
        int x0 = (originx >> 8) / 20;
        int x1 = (targetx >> 8) / 20;
        int y0 = (originy >> 8) / 20;
        int y1 = (targety >> 8) / 20;
        int dx = x1 - x0;
        int dy = y1 - y0;
        int sx;
        if (dx < 0) {
            sx = -1;
            dx = -dx;
        } else {
            sx = 1;
        }
        int sy;
        if (dy < 0) {
            dy = -dy;
            sy = -1;
        } else {
            sy = 1;
        }
        // Walk the grid cells between the two points, checking each one
        if (dx > dy) {
            int err = dx >> 1;
            while (x0 != x1) {
                if (checkCondition(arg4Checker, x0, y0)) {
                    return true;
                }
                // A checker of 2 or more tests only the starting cell.
                if (arg4Checker >= 2) {
                    return false;
                }
                x0 += sx;
                err += dy;
                if (err > dx) {
                    y0 += sy;
                    err -= dx;
                }
            }
        } else {
            int err = dy >> 1;
            while (y0 != y1) {
                if (checkCondition(arg4Checker, x0, y0)) {
                    return true;
                }
                if (arg4Checker >= 2) {
                    return false;
                }
                y0 += sy;
                err += dx;
                if (err > dy) {
                    x0 += sx;
                    err -= dy;
                }
            }
        }
        return false;
    }

    final boolean checkPathTo(int checkType) {
        boolean searchResult = false;
        // Types 0 and 1 skip an empty rect and return false; type 3 tests bounds without that
        // check; any other type returns false.
        switch (checkType) {
            case 0:
                updateRect(0);
                if (!Game.isEmptyRect(this.collisionBox)) {
                    searchResult = Game.rectHitsLayer(this.collisionBox, Game.collisionLayer);
                }
                break;
            case 1:
                updateRect(1);
                if (!Game.isEmptyRect(this.attackRect)) {
                    searchResult = Game.rectHitsLayer(this.attackRect, Game.collisionLayer);
                }
                break;
            case 3:
                updateRect(3);
                searchResult = Game.rectHitsLayer(this.bounds, Game.collisionLayer);
                break;
            default:
                break;
        }
        return searchResult;
    }

	// ---- Members first kept in a separate piece:
	/*
	 * Keeps one game object's position, motion, flags and collision geometry, and answers the
	 * movement, targeting and damage questions that game logic asks about it. Positions appear to use
	 * units 256 times finer than the values stored in params, since params are shifted left by 8
	 * before being added to posX and posY. updateRect fills one of four {left, top, right, bottom}
	 * rectangles, from the current sprite frame or from per-kind params. angleTo and takeDamage call
	 * updateRect themselves before reading rectangles, so stale boxes are never used there.
	 * isActionAllowed and moveTowards share flag bits 512, 16384 and 32768 and the layer value, whose
	 * base is 20 or 70.
	 */
	int aimX;
	/**
     * Counted down by tickCooldown and held at zero. isReady2 reports true once it reaches zero.
     */
	int cooldownTimer;

	/** Aims against the current step on each axis and tells whether both steps lie within the given range. */
	public final boolean isInRange(int rangeRadius) {
		boolean canAttack = true;

		// revertIfBlocked runs before the steps are read, so the range test sees the steps it
		// leaves.
		revertIfBlocked();
		if (stepX != 0) {
			// The aim points against the step: stepX = -3 with range 8 gives aimX = 8. A zero step
			// leaves aimX unchanged.
			aimX = (stepX < 0) ? rangeRadius : -rangeRadius;
		}

		boolean distOk = MathUtil.abs(stepX) <= MathUtil.abs(rangeRadius);
		if (stepY != 0) {
			linkType = (stepY < 0) ? rangeRadius : -rangeRadius;
		}

		// Both axes must pass. With range 8, steps (-3, 10) fail because |10| > 8.
		distOk = distOk && MathUtil.abs(stepY) <= MathUtil.abs(rangeRadius);
		if (!distOk) {
			canAttack = false;
		}
		return canAttack;
	}

	/** Checks if an action can be performed based on current flags. */
	final boolean isActionAllowed(int animLabel) {
		boolean isAllowed = true;

		// Branch order matters: label 16 or 13 starts a transition first, and a pending 16384 or
		// 32768 transition is then closed by label 12 or 1.
		if (animLabel == 16 && (isFree() || hasFlag(512))) {
			addFlags(16384);
			// 16384 marks a transition started by label 16; the next label 12 or 1 decides whether
			// 512 ends up set.
			layer = 70;
		} else if (!hasFlag(32768) && animLabel == 13 && (isFree() || hasFlag(512))) {
			addFlags(32768);
		} else if (hasFlag(16384) && (animLabel == 12 || animLabel == 1)) {
			if (animLabel == 12) {
				addFlags(512);
				layer = 70;
			} else if (animLabel == 1) {
				clearFlag(512);
				layer = 20;
			}
			clearFlag(16384);
		} else if (hasFlag(32768) && (animLabel == 12 || animLabel == 1)) {
			// While 32768 is pending, the closing label must match the current 512 state (12 with
			// it set, 1 with it clear). Otherwise the action is refused and the flag stays.
			if (hasFlag(512) && animLabel == 1) {
				isAllowed = false;
			} else if (!hasFlag(512) && animLabel == 12) {
				isAllowed = false;
			} else {
				clearFlag(32768);
			}
		} else if (hasFlag(512)) {
			// With 512 set and no transition pending, only labels 12, 13 and 18 to 21 pass.
			// Without it only 1, 4, 5, 6, 7, 13 and 15 do.
			if (animLabel != 12 && animLabel != 13 && animLabel != 18 && animLabel != 19 && animLabel != 20 && animLabel != 21) {
				isAllowed = false;
			}
		}
		else {
			if (animLabel != 1 && animLabel != 15 && animLabel != 4 && animLabel != 5 && animLabel != 6 && animLabel != 7 && animLabel != 13 && animLabel != 15) {
				isAllowed = false;
			}
		}

		return isAllowed;
	}

	/** Updates one rectangle: 0 collision box, 1 attack rectangle, 2 blocked tiles, 3 bounds. */
	final void updateRect(int type) {
		// The kinds listed here are excluded from the sprite-driven path and take the per-kind
		// branches below, which build rectangles from params.
		if (animator != null && animator.sequence != null && kind != 26 && kind != 9 && kind != 10 && kind != 109 && kind != 110 && kind != 112 && kind != 113 && kind != 114 && kind != 35 && kind != 16 && kind != 36 && kind != 33 && kind != 34 && kind != 40 && kind != 42 && kind != 43) {
			computeOffset();
			int y0 = getOwnerY();
			int frame0 = getSpriteFrame();
			int size0 = getSpriteSize();
			// The target array is prepared before the frame is checked, so an invalid frame leaves
			// it prepared but unfilled. A type outside 0 to 3 changes nothing.
			switch (type) {
			case 0:
				collisionBox = Game.ensureRect(collisionBox);
				break;
			case 1:
				attackRect = Game.ensureRect(attackRect);
				break;
			case 2:
				blockedTiles = Game.ensureRect(blockedTiles);
				break;
			case 3:
				Game.clearRect(bounds);
				break;
			default:
				return;
			}
			// A negative animation index (getOwnerY with no animation) or a frame outside 0 to
			// size-1 aborts before any bounds are read.
			if (y0 < 0 || frame0 < 0 || frame0 > size0 - 1) {
				return;
			}

			switch (type) {
			case 0: {
				if (kind == 11) {
					// 5632 is 22 << 8 and 4352 is 17 << 8, so the box spans 22 by 17 unscaled
					// units either side of the position.
					collisionBox[0] = posX - 5632;
					collisionBox[1] = posY - 4352;
					collisionBox[2] = posX + 5632;
					collisionBox[3] = posY + 4352;
				} else {
					computeSpriteBounds(animator, y0, frame0, 0, collisionBox, flags & 7);
				}
			}
				break;
			case 1:
				if (kind == 3) {
					attackRect[0] = posX + (params[2] << 8);
					attackRect[1] = posY + (params[3] << 8);
					attackRect[2] = attackRect[0] + (params[4] << 8);
					attackRect[3] = attackRect[1] + (params[5] << 8);
				} else
					computeSpriteBounds(animator, y0, frame0, 1, attackRect, flags & 7);
				break;
			case 2:
				computeSpriteBounds(animator, y0, frame0, 2, blockedTiles, flags & 7);
				break;
			case 3:
				if (kind == 24) {
					// Bounds get only bit 1 of flags, which the kind 24 branch below also reads as
					// the facing side.
					computeSpriteBounds(animator.sequence, bounds, y0, frame0, posX, posY, flags & 1);
					if (isFriendly()) {
						// A friendly actor's box is extended downward by params[9] scaled, and by
						// 10240 (40 << 8) on the left and right.
						bounds[3] += params[9] << 8;
						bounds[0] -= 10240;
						bounds[2] += 10240;
					} else if (isVerticalMover()) {
						// widen towards the facing side
						if (!hasFlag(1)) {
							bounds[2] += params[9] << 8;
						} else {
							bounds[0] -= params[9] << 8;
						}
						bounds[1] -= 10240;
						bounds[3] += 10240;
					}
				} else {
					computeSpriteBounds(animator.sequence, bounds, y0, frame0, posX, posY, flags & 1);
				}
				break;
			}
		} else if (kind == 100) {
			// From here on the kind branches mostly ignore type, so any call, whatever its type,
			// rewrites bounds for these kinds.
			bounds = Game.ensureRect(bounds);
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[1] << 8);
			bounds[3] = posY + (params[2] << 8);
		} else if (kind == 104) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[0] << 8);
			bounds[3] = posY + (params[1] << 8);
			// With params[2] == 2 the rectangle gets two 20-unit corner squares (5120 is 20 << 8).
			// params[3] == 1 puts them bottom-left and top-right; any other value puts them
			// top-left and bottom-right.
			if (kind == 104 && params[2] == 2) {
				collisionBox = Game.ensureRect(collisionBox);
				attackRect = Game.ensureRect(attackRect);
				if (params[3] == 1) {
					collisionBox[0] = bounds[0];
					collisionBox[1] = bounds[3] - 5120;
					collisionBox[2] = bounds[0] + 5120;
					collisionBox[3] = bounds[3];
					attackRect[0] = bounds[2] - 5120;
					attackRect[1] = bounds[1];
					attackRect[2] = bounds[2];
					attackRect[3] = bounds[1] + 5120;
				} else {
					collisionBox[0] = bounds[0];
					collisionBox[1] = bounds[1];
					collisionBox[2] = bounds[0] + 5120;
					collisionBox[3] = bounds[1] + 5120;
					attackRect[0] = bounds[2] - 5120;
					attackRect[1] = bounds[3] - 5120;
					attackRect[2] = bounds[2];
					attackRect[3] = bounds[3];
				}
			}
		} else if (kind == 108) {
			bounds[0] = posX + (params[2] << 8);
			bounds[1] = posY + (params[3] << 8);
			// Addition binds tighter than the shift: (params[2] + params[4]) << 8, so offset 2 and
			// width 3 give posX + 1280.
			bounds[2] = posX + (params[2] + params[4] << 8);
			bounds[3] = posY + (params[3] + params[5] << 8);
			attackRect = Game.ensureRect(attackRect);
			attackRect[0] = posX;
			attackRect[1] = posY;
			attackRect[2] = posX + (params[0] << 8);
			attackRect[3] = posY + (params[1] << 8);
		} else if (kind == 103) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[2] << 8);
			bounds[3] = posY + (params[3] << 8);
		} else if (kind == 9) {
			bounds[0] = posX + (params[8] << 8);
			bounds[1] = posY + (params[9] << 8);
			bounds[2] = bounds[0] + (params[1] << 8);
			bounds[3] = bounds[1] + (params[2] << 8);
		} else if (kind == 34) {
			bounds[0] = posX + (params[1] << 8);
			bounds[1] = posY + (params[2] << 8);
			bounds[2] = bounds[0] + (params[3] << 8);
			bounds[3] = bounds[1] + (params[4] << 8);
		} else if (kind == 10) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[1] << 8);
			bounds[3] = posY + (params[2] << 8);
		} else if (kind == 2) {

			if (params[0] == 13) {
				bounds[0] = posX - 2560;
				bounds[1] = posY - 2560;
				bounds[2] = posX + 2560;
				bounds[3] = posY + 2560;
			} else if (params[0] == 7) {
				collisionBox = Game.ensureRect(collisionBox);
				collisionBox[0] = posX - 2560;
				collisionBox[1] = posY - 2560;
				collisionBox[2] = posX + 2560;
				collisionBox[3] = posY + 2560;
			}
			// Variants 3, 4 and 5 take bounds from the current frame of actionA rather than
			// animator, and keep the old bounds when actionA is null.
			if (params[0] == 3 || params[0] == 4 || params[0] == 5) {
				if (actionA != null) {
					int turretLayerIndex = actionA.sequenceIndex;
					int turretLayerFrameIndex = actionA.frameIndex;
					TileMap turretLayerMaplayer = actionA.sequence;
					computeSpriteBounds(turretLayerMaplayer, bounds, turretLayerIndex, turretLayerFrameIndex, posX, posY, flags & 1);
				}
			} else if (params[0] == 29 && type == 0) {
				collisionBox = Game.ensureRect(collisionBox);
				// collision box taken from the current frame of the second animation
				TileMap auxMaplayerA7 = null;
				int auxSequenceIndexA7 = 0;
				int auxFrameIndexA7 = 0;
				if (actionA != null && (auxMaplayerA7 = actionA.sequence) != null) {
					auxSequenceIndexA7 = actionA.sequenceIndex;
					auxFrameIndexA7 = actionA.frameIndex;
					// getFrameRect writes x, y, width and height. The lines below turn these into
					// scaled corners.
					auxMaplayerA7.getFrameRect(auxSequenceIndexA7, auxFrameIndexA7, 0, collisionBox, 0);
				}
				int auxAlienSpawnerOffX = 0;
				int auxAlienSpawnerOffY = 0;
				if (auxMaplayerA7 != null) {
					auxAlienSpawnerOffX = auxMaplayerA7.getFrameOffsetX(auxSequenceIndexA7, auxFrameIndexA7);
					auxAlienSpawnerOffY = auxMaplayerA7.getFrameOffsetY(auxSequenceIndexA7, auxFrameIndexA7);
				}
				// Frame x and offset are summed before scaling: with x = 2, offset 3 and posX =
				// 1000, the left edge becomes 1000 + (5 << 8) = 2280.
				collisionBox[0] = posX + (collisionBox[0] + auxAlienSpawnerOffX << 8);
				collisionBox[1] = posY + (collisionBox[1] + auxAlienSpawnerOffY << 8);
				// Slot 2 held a width until now, so the right edge is the new left edge plus the
				// scaled width.
				collisionBox[2] = collisionBox[0] + (collisionBox[2] << 8);
				collisionBox[3] = collisionBox[1] + (collisionBox[3] << 8);
			}
		} else if (kind == 106) {
			bounds[0] = posX - 5120;
			bounds[1] = posY - 40960;
			bounds[2] = posX + 5120;
			bounds[3] = posY + 40960;
		} else if (kind == 107) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[1] << 8);
			bounds[3] = posY + (params[2] << 8);
		} else if (kind == 26) {
			bounds[0] = posX + (params[2] << 8);
			bounds[1] = posY + (params[3] << 8);
			bounds[2] = bounds[0] + (params[4] << 8);
			bounds[3] = bounds[1] + (params[5] << 8);
		} else if (kind == 109) {
			attackRect = Game.ensureRect(attackRect);
			// The attack rectangle doubles as the bounds for this kind, so both always match after
			// a call.
			attackRect[0] = posX + (params[1] << 8);
			attackRect[1] = posY + (params[2] << 8);
			attackRect[2] = attackRect[0] + (params[3] << 8);
			attackRect[3] = attackRect[1] + (params[4] << 8);
			bounds[0] = attackRect[0];
			bounds[1] = attackRect[1];
			bounds[2] = attackRect[2];
			bounds[3] = attackRect[3];
		} else if (kind == 110 || kind == 112) {
			attackRect = Game.ensureRect(attackRect);
			attackRect[0] = posX;
			attackRect[1] = posY;
			attackRect[2] = posX + (params[0] << 8);
			attackRect[3] = posY + (params[1] << 8);
			bounds[0] = attackRect[0];
			bounds[1] = attackRect[1];
			bounds[2] = attackRect[2];
			bounds[3] = attackRect[3];
		} else if (kind == 113) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[0] << 8);
			bounds[3] = posY + (params[1] << 8);
		} else if (kind == 114) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[0] << 8);
			bounds[3] = posY + (params[1] << 8);
		} else if (kind == 35) {
			bounds[0] = posX;
			bounds[1] = posY;
			bounds[2] = posX + (params[0] << 8);
			bounds[3] = posY + (params[1] << 8);
		} else if (kind == 36) {
			if (type == 3) {
				computeOffset();
				int idx11 = getOwnerY();
				int frame = getSpriteFrame();
				TileMap auxMaplayerA10 = animator.sequence;
				computeSpriteBounds(auxMaplayerA10, bounds, idx11, frame, posX, posY, flags & 1);
			}
			if (type == 1) {
				attackRect = Game.ensureRect(attackRect);
				attackRect[0] = posX + (params[3] << 8);
				attackRect[1] = posY + (params[4] << 8);
				attackRect[2] = attackRect[0] + (params[5] << 8);
				attackRect[3] = attackRect[1] + (params[6] << 8);
			}
		} else if (kind == 33) {
			if (type == 3) {
				bounds[0] = posX;
				bounds[1] = posY;
				bounds[2] = posX + (params[3] << 8);
				bounds[3] = posY + (params[4] << 8);
			}
		} else if (kind == 40) {
			if (type == 3) {
				TileMap map19 = animator.sequence;
				// Uses frame 0 of the current animation, not the frame being shown, so bounds stay
				// fixed while it animates.
				int tileRef9 = map19.getAnimationFrame(animator.sequenceIndex, 0);
				int x01 = map19.getFrameX(tileRef9);
				int y01 = map19.getFrameY(tileRef9);
				int x11 = map19.getFrameWidth(tileRef9) + x01;
				int y11 = map19.getFrameHeight(tileRef9) + y01;
				bounds[0] = posX + (x01 << 8);
				bounds[1] = posY + (y01 << 8);
				bounds[2] = posX + (x11 << 8);
				bounds[3] = posY + (y11 << 8);
			} else if (type == 0) {
				collisionBox = Game.ensureRect(collisionBox);
				collisionBox[0] = posX + (params[2] << 8);
				collisionBox[1] = posY + (params[3] << 8);
				collisionBox[2] = posX + (params[2] << 8) + (params[4] << 8);
				collisionBox[3] = posY + (params[3] << 8) + (params[5] << 8);
			} else if (type == 1) {
				attackRect = Game.ensureRect(attackRect);
				attackRect[0] = posX + (params[6] << 8);
				attackRect[1] = posY + (params[7] << 8);
				attackRect[2] = posX + (params[6] << 8) + (params[8] << 8);
				attackRect[3] = posY + (params[7] << 8) + (params[9] << 8);
			}
		} else if (kind == 42) {
			if (type == 3) {
				bounds[0] = posX + (params[2] << 8);
				bounds[1] = posY + (params[3] << 8);
				bounds[2] = bounds[0] + (params[4] << 8);
				bounds[3] = bounds[1] + (params[5] << 8);
			}
		} else if (kind == 43) {
			if (type == 3) {
				bounds[0] = posX - 5;
				bounds[1] = posY - 5;
				bounds[2] = posX + 5;
				bounds[3] = posY + 5;
			}
		} else if (kind == 21) {
			if (type == 3) {
				bounds[0] = posX - 2560;
				bounds[1] = posY - 2560;
				bounds[2] = posX + 2560;
				bounds[3] = posY + 2560;
			}
		}
	}

	/** Sets the current state and runs its entry action. */
	public final void setState3(int state) {
		// The entry action runs before state is written, so it still sees the old state. params[3]
		// picks one of four sequence variants.
		switch (state) {
			case 1: {
				resetAction();
				this.target = null;
			}
			break;
			case 2: {
				switch (params[3]) {
					case 0: {
						startAction(0);
					}
					break;
					case 1: {
						startAction(11);
					}
					break;
					case 2: {
						playAnimation(22, -1);
					}
					break;
					case 3: {
						playAnimation(25, -1);
					}
					break;
					default:
						break;
				}
				// Entering state 2 reloads params[4] from params[5], and entering state 3 reloads
				// params[6] from params[7], which setMoveCount sets.
				this.params[4] = this.params[5];
			}
			break;
			case 3: {
				resetAction();
				this.params[6] = this.params[7];
			}
			break;
			case 4: {
				Game.spawnObject(posX, posY, 35, 3);
				Game.shakeScreen(4, 4, 4);
				Game.playSound(17);
				switch (params[3]) {
					case 0: {
						// Sequences started on entering state 4 pass 1 as the second argument,
						// while state 2 passes -1.
						playAnimation(10, 1);
					}
					break;
					case 1: {
						playAnimation(21, 1);
					}
					break;
					case 2: {
						playAnimation(24, 1);
					}
					break;
					case 3: {
						playAnimation(27, 1);
					}
					break;
					default:
						break;
				}
			}
			break;

			default:
				break;
		}

		// prevState is overwritten even when the new state equals the current one, and any state
		// number is accepted.
		this.prevState = this.state;
		this.state = state;
	}

	/** Clears the given flag bits. */
	final void clearFlag(int bitmask) {
		flags &= ~bitmask;
	}

	/** Sets the layer value. */
	final void setSpeed(int count) {
		// Writes layer directly, outside the 20 and 70 base handling of isActionAllowed and
		// moveTowards.
		layer = count;
	}

	/** Checks whether any of the given flag bits is set. */
	final boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	/** Returns the angle from this actor's blocked-tile rectangle to the other actor's collision box. */
	public final int angleTo(Actor other) {
		int spriteWidth0 = 0;
		int spriteHeight0 = 0;
		int spriteWidth1 = 0;
		int spriteHeight1 = 0;

		// Both rectangles are refreshed first, since they depend on the current frames of both
		// actors.
		updateRect(2);
		other.updateRect(0);
		boolean attackerCollisionIsNull = Game.isEmptyRect(blockedTiles);
		boolean aCollisionIsNull = Game.isEmptyRect(other.collisionBox);
		// If either rectangle is empty, plain positions are used so an angle is still returned.
		if (attackerCollisionIsNull || aCollisionIsNull) {
			spriteWidth0 = posX;
			spriteHeight0 = posY;
			spriteWidth1 = other.posX;
			spriteHeight1 = other.posY;
		} else {
			if (kind == 12) {
				spriteWidth0 = countSlot(2);
				spriteHeight0 = sumSlot(2);
			} else {
				spriteWidth0 = blockedTiles[0];
				spriteHeight0 = blockedTiles[1];
			}

			spriteWidth1 = other.countSlot(0);
			spriteHeight1 = other.sumSlot(0);
			// Kind 22 always ends up using positions, overriding the rectangle points chosen
			// above.
			if (this.kind == 22) {
				spriteWidth0 = posX;
				spriteHeight0 = posY;
				spriteWidth1 = other.posX;
				spriteHeight1 = other.posY;
			}
		}

		int angle = MathUtil.angle(spriteWidth1 - spriteWidth0, spriteHeight1 - spriteHeight0);
		return angle;
	}

	/** Applies a hit to this actor, spawns a hit effect inside its collision box and removes it when params[6] runs out. */
	public final void takeDamage(int dirX, int dirY, int damage, int attackerKind, int stun) {
		// Hits count only in state 0 and when isVisible(this) is false. Otherwise the call does
		// nothing.
		boolean canMove = state == 0 && !isVisible(this);

		if (canMove) {
			// Attacker kinds 8 and 17 are ignored unless isHidden or isInvulnerable respectively
			// holds.
			if (attackerKind == 8 && !isHidden()) {
				return;
			}
			if (attackerKind == 17 && !isInvulnerable()) {
				return;
			}

			MathUtil.angle(dirX, dirY);
			this.params[6] -= damage;

			if (attackerKind == 1) {
				assignSlotAnimation(3);
			} else if (stun >= 0 && attackerKind != 17 && attackerKind != 8) {
				updateRect(0);
				if (!Game.isEmptyRect(collisionBox)) {
					int cx = Game.randomRange(collisionBox[0], collisionBox[2]);
					int cy = Game.randomRange(collisionBox[1], collisionBox[3]);
					Game.spawnObject(cx, cy, 22, 0);
				}
			}
			if (params[0] == 6) {
				assignSlotAnimation(0);
			}

			// The hit is reported before the removal check, so a killing hit is reported too.
			Game.onActorHit(this);

			if (params[6] <= 0) {
				Game.playSound(34);
				Game.removeActor(this);
			}
		}
	}

	/** Takes damage from an attack of the given kind and switches state when hurt or killed. */
	void hurt(int damage, int attackerKind, boolean kamikaze) {
		if (canBeTargeted()) {
			// Attacker kind 12 replaces the damage with PlayerActor.getMaxMana() and does nothing
			// when that is zero or less.
			if (attackerKind == 12) {
				startIdleAction();
				damage = PlayerActor.getMaxMana();
				if (damage <= 0) {
					return;
				}
			}
			params[1] -= damage;

			if (params[1] > 0) {
				this.params[12] = 32;
				boolean fallProbability = true;
				// For these attacker kinds a surviving hit causes state 6 only when randomRange(0,
				// 100) is below 5. Other attackers always qualify.
				if (attackerKind == 17 || attackerKind == 1 || attackerKind == 22 || attackerKind == 23 || attackerKind == 4) {
					fallProbability = Game.randomRange(0, 100) < 5;
				}
				if (isTier0() && state != 6 && !isSpecialKind() && !hasFlag(536870912) && fallProbability) {
					applyStateChange(6);
				}
				if (hasSlotMatch(3)) {
					// The sound plays only on frames where frameCounter is a multiple of 16, which
					// limits how often it repeats under constant hits.
					if ((attackerKind == 23 || attackerKind == 4) && (MathUtil.frameCounter % 16) == 0) {
						Game.playSound(16);
					}
				}
			} else {
				Game.onActorKilled(this, kamikaze);
				// The death state depends on tier and attacker: tier1 takes 26 or 20, and tier0 or
				// tier2 takes 13, 15 or 7. Other actors keep their state.
				if (isTier1()) {
					if (attackerKind == 1) {
						applyStateChange(26);
					} else {
						applyStateChange(20);
					}
				} else if (isTier0() || isTier2()) {
					if (attackerKind == 1) {
						applyStateChange(13);
					} else if (attackerKind == 24) {
						applyStateChange(15);
					} else {
						applyStateChange(7);
					}
				}
				if (hasSlotMatch(3)) {
					Game.playSound(30);
				}
			}
			// The slot animation is set whether the actor survived or died.
			if (attackerKind == 1) {
				assignSlotAnimation(3);
			} else {
				assignSlotAnimation(0);
			}
		}
	}

	/** Walks from the start towards the target, tells whether the target is reached, and sets the layer from the start tile. */
	public final boolean moveTowards(int fromX, int fromY, int toX, int toY) {
		boolean previouslingFlying = hasFlag(512);
		int currentLayer = layer;
		int frontBy;
		// frontBy keeps the offset from the 20 or 70 base across a base change: layer 65 gives
		// frontBy 5, so it becomes 65 on tile 12 and 15 on tile 1.
		if (currentLayer > 20) {
			frontBy = 70 - currentLayer;
		} else {
			frontBy = 20 - currentLayer;
		}
		int distanceX = toX - fromX;
		int distanceY = toY - fromY;
		// One step per 20 unscaled units on the longer axis, plus one: dx = 12800, dy = 2560 gives
		// max(2, 0) + 1 = 3 steps of 4266 in x.
		int totalDistance = MathUtil.maxOf((MathUtil.abs(distanceX) >> 8) / 20, (MathUtil.abs(distanceY) >> 8) / 20) + 1;
		int deltaX = distanceX / totalDistance;
		int deltaY = distanceY / totalDistance;

		// advance step by step until a point can not be passed
		int distanceTraveled = 0;
		int nextY = fromY;
		int nextX = fromX;
		Position nextPoint;
		while (true) {
			// Integer division leaves a remainder, so finishing all steps snaps to the exact
			// target.
			if (distanceTraveled >= totalDistance) {
				nextPoint = new Position(toX, toY);
				break;
			}
			nextX += deltaX;
			nextY += deltaY;
			if (!canPass(nextX, nextY)) {
				nextPoint = new Position(nextX, nextY);
				break;
			}
			distanceTraveled++;
		}

		Position targetPoint = new Position(toX, toY);

		// The tile is read at the start point, and the layer update happens whether or not the
		// target is reached.
		int ci = Game.getTileType(fromX >> 8, fromY >> 8);
		if (ci == 12) {
			addFlags(512);
			layer = 70 - frontBy;
		} else if (ci == 1) {
			clearFlag(512);
			layer = 20 - frontBy;
		} else if (ci == 13) {
			// Tile 13 sets 32768 but keeps the flying state the actor had on entry.
			addFlags(32768);
			if (previouslingFlying) {
				addFlags(512);
				layer = 70 - frontBy;
			} else {
				clearFlag(512);
				layer = 20 - frontBy;
			}
		}

		// Compares after a right shift by 8, so a block that stops inside the target's cell still
		// counts as reaching it.
		return ((targetPoint.pixelX >> 8) == (nextPoint.pixelX >> 8) && (targetPoint.pixelY >> 8) == (nextPoint.pixelY >> 8));
	}

	/**
	 * Restarts the timer at 3 only once it has run out; a running countdown is left as it is.
	 */
	public final void resetCooldown() {
		if (this.cooldownTimer <= 0)
			cooldownTimer = 3;
	}

	/** Returns the current animation index, or -1 without an animation. */
	final int getOwnerY() {
		// updateRect uses this index as the animation to measure and stops when it is negative.
		return (animator != null && animator.sequence != null) ? animator.sequenceIndex : -1;
	}

	/**
	 * Stored value is copied into params[6] each time setState3 enters state 3.
	 */
	void setMoveCount(int count) {
		params[7] = count;
	}

	// ---- Members first kept in a separate piece:
	/*
	 * Holds one game entity's data: its kind, a fixed-point position with 8 fractional bits, per-frame
	 * step and acceleration values, a bit set in flags, a general params array, and links to a
	 * partner, an owner and a target actor. Callers move it between numbered states through
	 * startAction, startSubAction or setPhase; each one picks an animation or speed for that state,
	 * then records the old and new state. applyDamage takes health from params[1] and sends deaths to
	 * Game. kill, handleRelease and clearReferences detach the actor from Game's selected and followed
	 * slots. Movement runs through applyVelocity, and terrain is sampled in 20-pixel tile cells, so
	 * most members rely on the shared Game and PlayerActor statics being set up.
	 */

    /**
     * Unlisted values of n change no animation but are still stored as the new state. Several
     * cases set params[25] to 80 before choosing a speed, and case 33 sets it to 0.
     */
    public final void startAction(final int n) {
        switch (n) {
            case 4: {
                this.playAnimation(4, -1);
                break;
            }
            case 17: {
                this.params[25] = 80;
                this.playAnimation(163, -1);
                this.refreshBaseFrame();
                break;
            }
            case 18: {
                this.params[25] = 80;
                this.playAnimation(173, -1);
                this.refreshBaseFrame();
                break;
            }
            case 35: {
                this.params[25] = 80;
                this.playAnimation(183, -1);
                this.refreshBaseFrame();
                break;
            }
            case 13: {
                this.playAnimation(158, 1);
                this.refreshBaseFrame();
                break;
            }
            case 14: {
                this.playAnimation(168, 1);
                this.refreshBaseFrame();
                break;
            }
            case 1:
            case 3: {
                this.playAnimation(0, -1);
                break;
            }
            case 5: {
                this.params[34] = -1;
                this.params[35] = -1;
                this.playAnimation(29, -1);
                break;
            }
            case 49: {
                this.snapTo(this.target);
                this.playAnimation(313, 1);
                break;
            }
            case 50: {
                this.params[34] = -1;
                this.params[35] = -1;
                this.playAnimation(318, -1);
                break;
            }
            case 51:
            case 64: {
                this.playAnimation(318, -1);
                break;
            }
            case 52: {
                this.playAnimation(323, 1);
                break;
            }
            case 2: {
                // A negative params[0] skips the sequence change, but state 2 is still recorded
                // below.
                if (this.params[0] >= 0) {
                    this.playAnimation(this.params[0], -1);
                    break;
                }
                break;
            }
            case 6: {
                this.snapTo(this.target);
                this.playAnimation(9, 1);
                break;
            }
            case 7: {
                this.playAnimation(119, 1);
                break;
            }
            case 8: {
                this.playAnimation(0, 1);
                break;
            }
            case 9: {
                this.snapTo(this.target);
                this.playAnimation(14, 1);
                break;
            }
            case 10: {
                this.playAnimation(135, 1);
                break;
            }
            case 11: {
                this.playAnimation(195, 1);
                break;
            }
            case 12: {
                // Aims straight at the player. The sin and cos of the angle are shifted left by 9
                // before toFixed, so the step length does not depend on distance; only its
                // direction follows the two positions.
                final int af = MathUtil.angle(Game.player.posX - this.posX, Game.player.posY - this.posY);
                this.stepX = MathUtil.toFixed(MathUtil.cos(af) << 9);
                this.stepY = MathUtil.toFixed(MathUtil.sin(af) << 9);
                this.playAnimation(4, -1);
                this.refreshBaseFrame();
                break;
            }
            case 15: {
                this.playAnimation(39, 1);
                this.params[2] = 0;
                this.refreshBaseFrame();
                break;
            }
            case 16: {
                this.playAnimation(101, 1);
                this.params[2] = 0;
                this.refreshBaseFrame();
                break;
            }
            case 19: {
                this.params[25] = 80;
                break;
            }
            case 20: {
                // Refills params[20] from the player's maximum, sets bit 0x20000000 and zeroes all
                // motion before switching animMode.
                this.params[20] = PlayerActor.getMaxHealth();
                this.addFlags(536870912);
                this.clearVelocity();
                this.animMode = 2;
                break;
            }
            case 21: {
                this.params[24] = 16;
                this.playAnimation(24, -1);
                break;
            }
            case 22:
            case 23: {
                this.playAnimation(34, 1);
                break;
            }
            case 24: {
                this.playAnimation(89, 1);
                break;
            }
            case 25: {
                this.playAnimation(49, 1);
                break;
            }
            case 26: {
                this.playAnimation(59, -1);
                break;
            }
            case 27: {
                this.playAnimation(64, 1);
                break;
            }
            case 28: {
                this.snapTo(this.target);
                this.playAnimation(69, 1);
                break;
            }
            case 29: {
                this.playAnimation(54, 1);
                break;
            }
            case 30: {
                this.playAnimation(54, -1);
                break;
            }
            case 31:
            case 32: {
                this.playAnimation(74, 1);
                this.params[2] = 0;
                this.refreshBaseFrame();
                break;
            }
            case 33: {
                this.params[25] = 0;
                this.params[2] = 0;
                this.refreshBaseFrame();
                break;
            }
            case 34: {
                this.playAnimation(178, 1);
                this.refreshBaseFrame();
                break;
            }
            case 36: {
                this.playAnimation(96, 1);
                this.params[2] = 0;
                this.refreshBaseFrame();
                break;
            }
            case 37: {
                this.playAnimation(129, -1);
                break;
            }
            case 38: {
                this.playAnimation(29, -1);
                break;
            }
            case 39: {
                this.playAnimation(318, -1);
                break;
            }
            case 40: {
                this.currentWaypoint = null;
                this.playAnimation(113, 1);
                this.refreshBaseFrame();
                break;
            }
            case 41: {
                this.playAnimation(114, -1);
                this.target2 = null;
                break;
            }
            case 42: {
                this.playAnimation(115, 1);
                break;
            }
            case 43: {
                this.playAnimation(124, -1);
                break;
            }
            case 44: {
                this.playAnimation(29, -1);
                break;
            }
            case 45: {
                this.playAnimation(129, -1);
                break;
            }
            case 47: {
                this.playAnimation(303, 1);
                break;
            }
            case 48: {
                this.playAnimation(308, -1);
                break;
            }
            case 53: {
                this.params[2] = 0;
                this.playAnimation(328, 1);
                this.refreshBaseFrame();
                Game.playSound(31);
                break;
            }
            case 55: {
                this.params[2] = 0;
                this.playAnimation(193, 1);
                this.refreshBaseFrame();
                break;
            }
            case 54: {
                this.params[2] = 0;
                this.params[25] = 80;
                this.playAnimation(333, 1);
                this.refreshBaseFrame();
                break;
            }
            case 56: {
                this.params[2] = 0;
                this.params[25] = 80;
                this.playAnimation(194, 1);
                this.refreshBaseFrame();
                break;
            }
            case 57: {
                this.playAnimation(200, 1);
                this.refreshBaseFrame();
                break;
            }
            case 58: {
                this.playAnimation(210, 1);
                this.refreshBaseFrame();
                break;
            }
            case 59: {
                this.params[25] = 80;
                this.playAnimation(205, -1);
                this.refreshBaseFrame();
                break;
            }
            case 60: {
                this.params[25] = 80;
                this.playAnimation(215, -1);
                this.refreshBaseFrame();
                break;
            }
            case 61: {
                // Rebases the current sequence by the direction in params[7] and turns that
                // direction four steps round a cycle of eight. With sequenceIndex 100, params[7] =
                // 2 gives 98 and a move count of 6; params[7] = 6 gives 100 - 8 + 6 = 98 and a
                // move count of 2.
                final int sequenceIndex = this.animator.sequenceIndex;
                int n2;
                if (this.params[7] >= 5) {
                    n2 = sequenceIndex - 8 + this.params[7];
                }
                else {
                    n2 = sequenceIndex - this.params[7];
                }
                this.setMoveCount((this.params[7] + 4) % 8);
                this.playAnimation(n2, -1);
                break;
            }
            case 62: {
                this.playAnimation(220, 1);
                this.refreshBaseFrame();
                break;
            }
            case 63: {
                this.params[25] = 80;
                this.playAnimation(225, -1);
                this.refreshBaseFrame();
                break;
            }
            case 65: {
                // Steps away from the player on each axis at computeSpeed. For example, posX 500
                // against a player at 300 gives +speed. Equal coordinates take the -1 sign.
                final int computeSpeed = this.computeSpeed();
                this.params[37] = -1;
                this.stepX = ((this.posX > Game.player.posX) ? 1 : -1) * computeSpeed;
                this.stepY = ((this.posY > Game.player.posY) ? 1 : -1) * computeSpeed;
                this.playAnimation(318, -1);
                break;
            }
            case 66: {
                this.playAnimation(352, 1);
                this.refreshBaseFrame();
                break;
            }
            case 67: {
                this.params[25] = 0;
                this.playAnimation(352, -1);
                this.refreshBaseFrame();
                break;
            }
            case 68: {
                this.currentWaypoint = null;
                this.playAnimation(59, -1);
                this.refreshBaseFrame();
                break;
            }
        }
        // Stored after the switch, so repeating the current n leaves prevState equal to state.
        this.prevState = this.state;
        this.state = n;
    }

    /**
     * Each case chooses one of two moves depending on isAtHome, then records the state just as
     * startAction does.
     */
    public final void startSubAction(final int n) {
        switch (n) {
            case 1:
            case 2: {
                if (this.isAtHome()) {
                    this.advanceMove(0, -1, 0);
                    break;
                }
                this.advanceMove(3, -1, 0);
                break;
            }
            case 3: {
                if (this.isAtHome()) {
                    this.advanceMove(42, 1, 0);
                    break;
                }
                this.advanceMove(88, 1, 0);
                // The sound plays only on the move used away from home.
                Game.playSound(21);
                break;
            }
            case 4: {
                if (this.isAtHome()) {
                    this.advanceMove(15, -1, 0);
                    break;
                }
                this.advanceMove(43, -1, 0);
                break;
            }
            case 5: {
                if (this.isAtHome()) {
                    this.advanceMove(10, -1, 0);
                    break;
                }
                this.advanceMove(58, -1, 0);
                break;
            }
            case 6:
            case 9:
            case 12: {
                if (this.isAtHome()) {
                    this.advanceMove(52, 1, 1);
                    break;
                }
                // 265 + 200 = 465. Cases 7, 10 and 13 use 468 and cases 8, 11 and 14 use 471,
                // keeping the away moves three ids apart like the home moves 52, 55 and 58.
                this.advanceMove(265 + 200, 1, 1);
                break;
            }
            case 7: {
                if (this.isAtHome()) {
                    this.advanceMove(55, 1, 1);
                }
                else {
                    this.advanceMove(268 + 200, 1, 1);
                }
                // Cases 7, 10 and 13 share the same move and differ only in the argument passed
                // here (6, 7 and 8).
                this.computeTarget(6);
                break;
            }
            case 8:
            case 11:
            case 14: {
                if (this.isAtHome()) {
                    this.advanceMove(58, 1, 1);
                    break;
                }
                this.advanceMove(271 + 200, 1, 1);
                break;
            }
            case 10: {
                if (this.isAtHome()) {
                    this.advanceMove(55, 1, 1);
                }
                else {
                    this.advanceMove(268 + 200, 1, 1);
                }
                this.computeTarget(7);
                break;
            }
            case 13: {
                if (this.isAtHome()) {
                    this.advanceMove(55, 1, 1);
                }
                else {
                    this.advanceMove(268 + 200, 1, 1);
                }
                this.computeTarget(8);
                break;
            }
            case 15: {
                if (this.isAtHome()) {
                    this.advanceMove(47, 1, 0);
                    break;
                }
                this.advanceMove(158, 1, 0);
                break;
            }
        }
        this.prevState = this.state;
        this.state = n;
    }
    
    /**
     * Cases 1, 3 and 4 also call drawBounds with getOwnerY; case 2 does not. Cases 2 and 4 pass 1
     * to setSequence and play sound 15, while cases 1 and 3 pass -1.
     */
    public final void setPhase(final int n) {
        switch (n) {
            case 1: {
                this.playAnimation(0, -1);
                this.drawBounds(this.getOwnerY());
                break;
            }
            case 3: {
                this.playAnimation(3, -1);
                this.drawBounds(this.getOwnerY());
                break;
            }
            case 2: {
                this.playAnimation(1, 1);
                Game.playSound(15);
                break;
            }
            case 4: {
                this.playAnimation(2, 1);
                this.drawBounds(this.getOwnerY());
                Game.playSound(15);
                break;
            }
        }
        this.prevState = this.state;
        this.state = n;
    }

    // Applies a hit of the given amount from the given source kind; some sources are ignored
    // depending on the battle state, and source 12 takes its amount from the player instead.
    void applyDamage(int amount, final int source, final boolean killFlag) {
        // Gate on the hit. Source 12 is ignored while isBattleIdle holds. Source 23 needs either
        // no battle mode or state 21 or 22. Every other source needs isCombatReady.
        if ((source != 12 || !isBattleIdle()) && (source == 23 ? !isBattleMode() || this.state == 22 || this.state == 21 : this.isCombatReady())) {
            // Sources outside this list consult the shared pathNodes table at the active actor's
            // params[0]; a null table reads as -1 and takes the else branch.
            if (source != 17 && source != 19 && source != 18 && source != 1 && source != 2 && source != 3 && source != 4 && source != 24 && source != 12) {
                final int[] nodes = Actor.pathNodes;
                if ((nodes != null ? nodes[Game.activeActor.params[0]] : -1) == 0) {
                    if (this.isCombatReady() && this.state != 3 && this.state != 7) {
                        this.setState4(7);
                        // state is read again after setState4(7), so params[15] is set only if
                        // that call leaves the actor in state 5 or 6.
                        if (this.state == 5 || this.state == 6) {
                            this.params[15] = 192;
                        }
                    }
                }
                else if (this.state == 5 || this.state == 6) {
                    // In states 5 and 6 such a hit is dropped completely: no health change and no
                    // slot animation.
                    return;
                }
            }
            else if (source == 12) {
                // Source 12 discards the amount argument and uses the player's pending damage
                // instead; zero or less returns before anything changes.
                this.startIdleAction();
                amount = PlayerActor.getPendingDamage();
                if (amount <= 0) {
                    return;
                }
            }
            // The new value goes to setDelay rather than being written to params[1] here. For
            // example, params[1] = 30 and amount 12 give 18 and the actor survives; an amount of
            // 30 gives 0, which takes the death branch because only values above zero survive.
            final int health = this.params[1] - amount;
            this.setDelay(health);
            if (health > 0) {
                if (source == 23) {
                    if (isBattleMode()) {
                        this.setState4(22);
                        this.params[34] = 3;
                    }
                }
                else if (source == 20 && this.state != 0 && this.state != 3 && this.state != 4 && this.state != 5
                        && this.state != 6 && this.state != 7 && this.state != 10 && this.state != 11 && this.state != 12
                        && this.state != 13 && this.state != 14 && this.state != 16 && this.state != 17 && this.state != 15
                        && this.state != 19 && this.state != 20 && this.state != 18 && this.state != 21 && this.state != 22) {
                    this.setState4(15);
                }
                // Throttled to every 16th frame
                if (this.hasSlotMatch(3) && (source == 23 || source == 4) && MathUtil.frameCount % 16 == 0) {
                    Game.playSound(16);
                }
            }
            else {
                // Game is notified before setState4(16), so the checks below still see the state
                // the actor died in.
                Game.onActorDeath(this, killFlag);
                if (this.state == 13) {
                    // Dying in state 13 resets the player with params[5], sets the player's delay
                    // and applies this actor's move to the player.
                    Game.player.resetDefaults(this.params[5]);
                    Game.player.setDelay(131);
                    this.applyMoveToPlayer();
                }
                else if (this.state == 3) {
                    this.animMode = this.params[6];
                }
                this.setState4(16);
                if (this.hasSlotMatch(3)) {
                    Game.playSound(28);
                }
            }
            // The slot animation is picked by source whether or not the hit was fatal.
            if (source == 1) {
                this.assignSlotAnimation(3);
            }
            else if (source == 23) {
                this.assignSlotAnimation(2);
            }
            else {
                this.assignSlotAnimation(0);
            }
        }
    }

    
    /**
     * Shared table indexed by the active actor's params[0]; it may be null, which applyDamage
     * handles.
     */
    static int[] pathNodes;
    private int animFrame2;
    /**
     * Incremented by the first idle kind-20 actor that activate handles; later ones get
     * setStateEffect(9) instead.
     */
    public static int activeCount2 =0;

    TextScroller effect2;
    
    /**
     * Zeroes both the x step and the x acceleration held in aimX.
     */
    public final void clearVelX() {
        this.stepX = 0;
        this.aimX = 0;
    }
    
    /**
     * Zeroes the y step and linkType, which applyVelocity uses as the y acceleration.
     */
    public final void clearVelY() {
        this.stepY = 0;
        this.linkType = 0;
    }

        public final void clearVelocity() {
        this.stepX = 0;
        this.stepY = 0;
        this.aimX = 0;
        this.linkType = 0;
    }
    
    /**
     * Acceleration is folded into the step first, then the step into the position, and the
     * acceleration is then cleared, so it must be re-applied each frame. With time scaling both
     * additions are divided by Game.timeDivisor: a stepX of 512 with divisor 2 moves 256 units,
     * one pixel, while a step of 1 moves nothing because of integer division.
     */
    final void applyVelocity() {
        if (Game.timeScaled) {
            this.stepX += this.aimX / Game.timeDivisor;
            this.stepY += this.linkType / Game.timeDivisor;
            this.posX += this.stepX / Game.timeDivisor;
            this.posY += this.stepY / Game.timeDivisor;
        }
        else {
            this.stepX += this.aimX;
            this.stepY += this.linkType;
            this.posX += this.stepX;
            this.posY += this.stepY;
        }
        this.aimX = 0;
        this.linkType = 0;
    }

    /**
     * Flags this actor with 0x10000 and raises Game.actorsRemoved, gives up selection (restoring
     * the previous mode) and follow, and releases the player's anchor for kind 104 with params[2]
     * of 7. Kind 11 flags its group, and the partner is killed in turn.
     */
    final void kill() {
        this.flags |= 0x10000;
        Game.actorsRemoved = true;
        if (Game.selectedActor != null&& Game.selectedActor == this) {
            Game.selectedActor = null;
            Game.setMode(Game.previousMode);
        }
        if (Game.followedActor != null&& Game.followedActor == this) {
            PlayerActor.computeOffset();
        }
        if (this.kind == 104 && this.params[2] == 7) {
            Game.player.anchor = null;
        }
        if (this.kind == 11) {
            final int spawnId = this.spawnId;
            // Group members get the bit directly rather than through kill, so their own partners
            // and Game references are left alone. The loop also matches this actor, which is
            // already flagged.
            for (int i = 0; i < Game.actorCount; ++i) {
                final Actor actor = Game.actors[i];
                if (actor != null&& actor.kind == 11 && (actor.params[5] == spawnId || actor.spawnId == spawnId))
                {
                    actor.flags |= 0x10000;
                }
            }
        }
        if (this.partner != null) {
            this.partner.kill();
            this.partner = null;
        }
    }
    
    /**
     * Drops Game's selection and follow links and releases the animation and effect objects;
     * effect2 is reset before its reference is cleared. No removal flag is set.
     */
    final void clearReferences() {
        if (Game.followedActor != null&& Game.followedActor == this) {
            PlayerActor.computeOffset();
        }
        if (Game.selectedActor != null&& Game.selectedActor == this) {
            Game.selectedActor = null;
            Game.setMode(Game.previousMode);
        }
        this.animator = null;
        this.actionA = null;
        this.effect3 = null;
        if (this.effect2 != null) {
            this.effect2.reset();
            this.effect2 = null;
        }
    }
    
    final boolean isActive2() {
        return !this.hasFlag(32);
    }
    
    final boolean isVisible() {
        return this.hasFlag(16);
    }

    /**
     * Acts only while bit 0x20 is set, clearing bits 0x20, 0x10 and 0x40 before applying the
     * kind-specific setup.
     */
    final void activate() {
        if (!this.isActive2()) {
            this.clearFlag(32);
            this.clearFlag(16);
            this.clearFlag(64);
            if (this.kind == 20 && this.isIdle()) {
                if (activeCount2 != 0) {
                    this.setStateEffect(9);
                }
                else {
                    activeCount2++;
                }
            }
            if (this.kind == 101) {
                this.addFlags(4);
            }
            if (this.kind == 100 && this.params[0] == 6) {
                this.addFlags(4);
                if (attackTimer <= 0) {
                    attackTimer = 90000;
                }
            }
            else if (this.kind == 104 && this.params[2] == 27) {
                this.addFlags(8);
                this.addFlags(4);
                // For example, params[9] = 45 gives 45000, replacing any running value.
                attackTimer = this.params[9] * 1000;
            }
        }
    }
    
    /**
     * Kind-20 actors update their linked actor and params[5] by state. Every other kind gets bit
     * 0x20 set, undoing activate, and has its Game selection, follow and anchor links dropped.
     */
    final void handleRelease() {
        if (this.kind == 20) {
            if (this.isIdle()) {
                // The link may be missing; each use below checks for null.
                final Actor linked = findByLinkId(this.params[6]);
                if (this.state == 1) {
                    this.setStateEffect(7);
                    if (linked != null) {
                        linked.params[5] = 2;
                    }
                }
                else if (this.state == 2 || this.state == 3) {
                    if (linked != null) {
                        linked.setStateEffect(7);
                    }
                    this.params[5] = 2;
                }
            }
            else if (this.isSideOne() == true|| this.isSideThree() == true) {
                this.params[5] = 3;
                if (this.state == 11) {
                    this.setStateEffect(7);
                }
                else if (this.state == 10 || this.state != 12) {
                    if (this.state == 12) {
                        this.kill();
                    }
                }
            }
        }
        else {
            this.flags |= 0x20;
            // Clears bit 4, mirroring the bit activate sets for this same kind and params[0]
            // value.
            if (this.kind == 100 && this.params[0] == 6) {
                final Actor actor = this;
                actor.flags &= 0xFFFFFFFB;
            }
            if (Game.selectedActor != null&& Game.selectedActor == this) {
                Game.selectedActor = null;
                Game.setMode(Game.previousMode);
            }
            if (Game.followedActor != null&& Game.followedActor == this) {
                PlayerActor.computeOffset();
            }
            if (this.kind == 104 && this.params[2] == 7) {
                Game.player.anchor = null;
            }
        }
    }
    
    /**
     * Stores the position as whole pixels relative to the current scroll, so restoreOffset can
     * place the actor at the same screen spot after the scroll moves. For example, posX 25600 (100
     * px) with scroll 40 gives screenX 60.
     */
    final void saveOffset() {
        this.screenX = (this.posX >> 8) - Sprite.getScrollX();
        this.screenY = (this.posY >> 8) - Sprite.getScrollY();
        this.baseY = this.animFrame2 >> 8;
    }
    
    final void restoreOffset() {
        // The sum is shifted, because + binds tighter than <<. Continuing the example, a scroll of
        // 50 gives (60 + 50) << 8 = 28160; sub-pixel fractions are lost on the round trip.
        this.posX = this.screenX + Sprite.getScrollX() << 8;
        this.posY = this.screenY + Sprite.getScrollY() << 8;
        this.animFrame2 = this.baseY << 8;
    }
    
    final int getTypeId() {
        return this.layer;
    }
    
    /**
     * updateRect(1) runs first so attackRect is current. Entries 1 and 3 are the rect's y edges
     * and 0 and 2 its x edges, all converted to 20-pixel cells.
     */
    public final void updateNeighbors() {
        this.updateRect(1);
        final int n = (this.posX >> 8) / 20;
        final int n2 = (this.posY >> 8) / 20;
        final int n3 = (this.attackRect[1] >> 8) / 20;
        final int n4 = (this.attackRect[3] >> 8) / 20;
        final int n5 = (this.attackRect[0] >> 8) / 20;
        final int n6 = (this.attackRect[2] >> 8) / 20;
        // Indexes 0 to 3 are the edge midpoints, 4 to 7 the rect corners, 8 the actor's own cell,
        // and 9 to 12 the cells above, left, right and below it.
        this.keyBindings[1] = Game.getTile(n, n3);
        this.keyBindings[3] = Game.getTile(n, n4);
        this.keyBindings[0] = Game.getTile(n5, n2);
        this.keyBindings[2] = Game.getTile(n6, n2);
        this.keyBindings[4] = Game.getTile(n5, n3);
        this.keyBindings[5] = Game.getTile(n6, n3);
        this.keyBindings[6] = Game.getTile(n5, n4);
        this.keyBindings[7] = Game.getTile(n6, n4);
        this.keyBindings[8] = Game.getTile(n, n2);
        this.keyBindings[10] = Game.getTile(n - 1, n2);
        this.keyBindings[11] = Game.getTile(n + 1, n2);
        this.keyBindings[9] = Game.getTile(n, n2 - 1);
        this.keyBindings[12] = Game.getTile(n, n2 + 1);
    }
    
    /**
     * Reads the cached own-cell sample, so updateNeighbors or updateTileIndex must have run this
     * frame. Which four tile ids count depends on bit 0x200.
     */
    final boolean isOnSpecialTerrain() {
        boolean b = false;
        final int n = this.keyBindings[8];
        if ((this.flags & 0x200) == 0x0) {
            if (n == 5 || n == 6 || n == 7 || n == 4) {
                b = true;
            }
        }
        else if (n == 18 || n == 19 || n == 20 || n == 21) {
            b = true;
        }
        return b;
    }
    
    final boolean isAirborne() {
        return (this.flags & 0x800) != 0x0 || this.kind == 2 || this.kind == 108 || this.kind == 31;
    }
    
    public final boolean isBuilding() {
        return Game.unitCategories[this.params[0]] == 55;
    }
    
    public final boolean isPlayerSide() {
        return this.params[0] == 0;
    }
    
    final int getSpriteFrame() {
        // Returns -1 when there is no animator or no sequence on it; getSpriteSize returns 0 in
        // the same case.
        return (this.animator == null || this.animator.sequence == null) ? -1 : this.animator.frameIndex;
    }
    
    final int getSpriteSize() {
        return (this.animator == null || this.animator.sequence == null) ? 0 : this.animator.getFrameCount();
    }
    
    /**
     * Adds getFrameTime for each frame. With no animator the size is 0, so the loop never touches
     * a possibly null sprite set and the result is 0.
     */
    final int sumFrameCost() {
        final int ownerY = this.getOwnerY();
        final int spriteSize = this.getSpriteSize();
        final TileMap spriteSet = this.getSpriteSet();
        int n = 0;
        for (int i = 0; i < spriteSize; ++i) {
            n+=spriteSet.getFrameTime(ownerY, i);
        }
        return n;
    }
    
    final int getDisplayType() {
        // Only layer 95 is redirected: kind 0 reads params[39], kind 27 params[35] and kind 8
        // params[20]. Any other kind keeps 95.
        return (this.layer != 95) ? this.layer : ((this.kind == 0) ? this.params[39] : ((this.kind == 27) ? this.params[35] : ((this.kind == 8) ? this.params[20] : this.layer)));
    }
    
    /**
     * Refreshes only the own-cell sample, leaving the other twelve entries as they were.
     */
    final int updateTileIndex() {
        final int n = (this.posX >> 8) / 20;
        final int n2 = (this.posY >> 8) / 20;
        this.keyBindings[8] = Game.getTile(n, n2);
        return this.keyBindings[8];
    }
    
    public final void tickCooldown() {
        // Clamped so the timer is never negative after a call.
        if(--this.cooldownTimer<=0)
        	this.cooldownTimer = 0;
    }
    
    public final void markHidden() {
        // Sets bit 0x20000 and marks the actor active.
        this.addFlags(131072);
        this.active = true;
    }
    
    public final boolean isHeld() {
        return this.hasFlag(512);
    }
    
    public final boolean isFree(){
    	return !this.hasFlag(1024) && !this.hasFlag(512);
    }
    
    final boolean isAnimationDone() {
        return this.animator.isFinished();
    }

    public final boolean isReady2() {
        return this.cooldownTimer <= 0;
    }

    /**
     * Prefers the animator's current sequence, then the default for this kind; returns null when
     * the kind's index is negative.
     */
    final TileMap getSpriteSet() {
        TileMap tileMap = null;
        if (this.animator != null) {
            tileMap = this.animator.sequence;
        }
        else if (Game.spriteIndex[this.kind] >= 0) {
            tileMap = Game.spriteResources[Game.spriteIndex[this.kind]];
        }
        return tileMap;
    }
    
    final boolean hasRoute() {
        return this.effect3 != null;
    }
    
    final void syncFlagsToSprite() {
        if (this.animator != null) {
            // Copies bit 0 of flags into bit 0 of the animator's extraFlags, setting or clearing
            // it.
            if ((this.flags & 0x1) != 0x0) {
                final Sprite animator = this.animator;
                animator.extraFlags |= 0x1;
            }
            else if ((this.flags & 0x1) == 0x0) {
                final Sprite animator2 = this.animator;
                animator2.extraFlags &= 0xFFFFFFFE;
            }
        }
    }
    
    // Walks the tile line between the two actors; true as soon as a cell check on it fails.
    public final boolean hasClearPath(final Actor focus, final Actor focusActor) {
        int n = (focus.posX >> 8) / 20;
        int n2 = (focus.posY >> 8) / 20;
        final int n3 = (focusActor.posX >> 8) / 20;
        final int n4 = (focusActor.posY >> 8) / 20;
        final boolean hasFlag = focus.hasFlag(512);
        final boolean hasFlag2 = focusActor.hasFlag(512);
        // Starting value passed to checkCell, which returns the value for the next cell: 4 if
        // focus has bit 0x200, else 1 if the other actor has it, else 2.
        int n5 = hasFlag ? 4 : (hasFlag2 ? 1 : 2);
        int n6 = n3 - n;
        int n7 = n4 - n2;
        int n8;
        if (n6 < 0) {
            n8 = -1;
            n6 = -n6;
        }
        else {
            n8 = 1;
        }
        int n9;
        if (n7 < 0) {
            n9 = -1;
            n7 = -n7;
        }
        else {
            n9 = 1;
        }
        // Steps one cell at a time along the longer axis, carrying an error term that starts at
        // half that length. From (0,0) to (4,2) it checks (0,0), (1,0), (2,1) and (3,1). The end
        // cell itself is never checked, and two actors in the same cell return false at once.
        if (n6 > n7) {
            for (int n10 = n6 >> 1; n != n3; n += n8) {
                n5 = checkCell(n, n2, n5);
                if (n5 < 0) {
                    return true;
                }
                n10 += n7;
                if (n10 > n6) {
                    n2 += n9;
                    n10 -= n6;
                }
            }
        }
        else {
            for (int n11 = n7 >> 1; n2 != n4; n2 += n9) {
                n5 = checkCell(n, n2, n5);
                if (n5 < 0) {
                    return true;
                }
                n11 += n6;
                if (n11 > n7) {
                    n += n8;
                    n11 -= n7;
                }
            }
        }
        return false;
    }
    
    public final boolean isTier0() {
        return this.params[6] == 0;
    }
    
    public final boolean isTier1() {
        return this.params[6] == 1;
    }
    
    public final boolean isTier2() {
        return this.params[6] == 2;
    }
    
    public final boolean canBeTargeted() {
        // Also requires bits 0x20 and 0x40 clear, no route, not a special kind, and a state other
        // than 0.
        return !this.hasRoute() && this.isActive2() && !this.hasFlag(64) && !this.isSpecialKind() && this.state != 0;
    }
    
    public final boolean isFriendly() {
        return this.params[0] == 0;
    }
    
    public final Actor getOwner() {
        // A null lookup is not cached, so later calls retry Game.findActor.
        if (this.effect4 == null) {
            this.effect4 = Game.findActor(this.params[5]);
        }
        return this.effect4;
    }
    
    public final boolean isDocked() {
        return this.params[2] == 11;
    }
    
    /**
     * Same partner teardown as the end of kill, without flagging this actor.
     */
    final void detachChild() {
        if (this.partner != null) {
            this.partner.kill();
            this.partner = null;
        }
    }
    
    final void linkChild() {
        if (this.partner != null) {
            final Actor partner = this.partner;
            // Clears the partner's bit 0x10, sets 0x8 and 0x4, and copies this actor's bit 0x400
            // to it; unlinkChild reverses the first three but leaves 0x400 alone.
            partner.flags &= 0xFFFFFFEF;
            final Actor partner2 = this.partner;
            partner2.flags |= 0x8;
            final Actor partner3 = this.partner;
            partner3.flags |= 0x4;
            if (this.hasFlag(1024)) {
                this.partner.addFlags(1024);
            }
            else {
                this.partner.clearFlag(1024);
            }
        }
    }
    
    final void unlinkChild() {
        if (this.partner != null) {
            final Actor partner = this.partner;
            partner.flags |= 0x10;
            final Actor partner2 = this.partner;
            partner2.flags &= 0xFFFFFFF7;
            final Actor partner3 = this.partner;
            partner3.flags &= 0xFFFFFFFB;
        }
    }

	// ---- Members first kept in a separate piece:
	/*
	 * Draws one actor for the current frame by switching on its kind. Each kind places its animator
	 * and any attached layers (actionA, actionB, effect) in screen coordinates, and some kinds clip
	 * with MathUtil.setViewport before restoring the full 240x320 view. For a set of kinds, paint then
	 * refreshes the actor's bounds, logs them in boundsHistory and redraws overlapping actors listed
	 * in spatialBuffer inside a clip rectangle. The statics are shared by every actor: needsReset
	 * clears frameRect, sightRadius counts logged bounds, and commandCount caps the spatialBuffer
	 * scan. Callers must fill spatialBuffer and commandCount, and give boundsHistory at least 30 rows
	 * of four ints, before painting.
	 */

	/**
	 * Next free row in boundsHistory and the count of rows written; paint stops logging once it
	 * reaches 30.
	 */
	static int sightRadius;
	/**
	 * Indexes into Game.actors, read only up to commandCount.
	 */
	static short[] spatialBuffer = new short[500];

	/**
	 * Draws the actor by kind, then runs the shared bounds logging and overlap redraw. Kind 2 with
	 * params[0] of 22 or 23 returns early and skips both, along with effect2.
	 */
	public final void paint(CanvasPainter g) {
		// Only kind 110 skips saveOffset; the overlap redraw below makes the same call before
		// drawing another actor at its screenX and screenY.
		if (this.kind != 110) {
			saveOffset();
		}
		if (this == null) return;

		if (needsReset) {
			frameRect[0] = 0;
			frameRect[1] = 0;
			frameRect[2] = 0;
			frameRect[3] = 0;
			needsReset = false;
		}

		switch (this.kind) {
		case 0: {
			int scissorSet = 0;
			// With an anchor set, the player is clipped to a viewport. Kind 104 anchors clip to
			// their own screen box; any other anchor clips to a band sized from the sprite row and
			// the gap between player and anchor.
			if (Game.player.anchor != null) {
				int msb;
				int sx0;
				int sy0;
				int rect;
				if (Game.player.anchor.kind == 104) {
					sx0 = Actor.toScreenX(Game.player.anchor.bounds[0]);
					sy0 = Actor.toScreenY(Game.player.anchor.bounds[1]);
					int ex0 = Actor.toScreenX(Game.player.anchor.bounds[2]);
					int ey0 = Actor.toScreenY(Game.player.anchor.bounds[3]);
					rect = ex0 - sx0;
					msb = ey0 - sy0;
				} else {
					// Clip height msb is rSize minus half of sepExp, and baseY is minus half of
					// the cut. Example: rSize 40 and span 20 give sepExp 20, msb 30 and baseY -5.
					// With span 60, sepExp is -20, msb is 50 and baseY comes out as 5, which is
					// clamped to 0.
					int frameRow = getSpriteSet().rowIndex(this.getOwnerY(), this.getSpriteFrame());
					int rSize = getSpriteSet().rowSize(frameRow);
					int sepExp = rSize - Game.spanBetween(Game.player, Game.player.anchor);
					sx0 = 0;
					sy0 = Game.player.screenY - rSize;
					rect = 240;
					msb = rSize - sepExp / 2;
					baseY = -(rSize - msb) / 2;
					if (baseY > 0) {
						baseY = 0;
					}
					scissorSet = 1;
					// baseY reaches -14 once rSize minus span is at least 56. Example: rSize 60
					// and span 4 give sepExp 56 and baseY -14, so the player takes 9999 damage
					// unless state is 3, and the rope overlay is not drawn.
					if (baseY <= -14 && state != 3) {
						// link broke
						Game.player.takeDamage(null, 9999, 0);
						scissorSet = 0;
					}
				}
				MathUtil.setViewport(sx0, sy0, rect, msb);
			}
			if (canAct()) {
				Game.player.effect.setPosition(Game.player.screenX, Game.player.screenY);
				Game.player.effect.draw();
			}
			drawSelf(g);
			if (Game.player.isAttacking()) {
				setHidden(false);
				animMode = 4;
			} else if (Game.player.hasFlagBit4()) {
				setHidden(false);
				animMode = 4;
			} else {
				animMode = this.params[2];
			}
			notifyStage(this.params[33]);
			getSpriteSet().setDirection(this.params[1]);
			// The actor is unhidden only around pushPosition while animMode is positive, then
			// hidden again.
			if (animMode > 0) {
				setHidden(false);
			}
			// blink while the player is flashing
			if (Game.player.animMode > 0) {
				// The draw is skipped when frameTick % 4 is 3, so the actor shows on three frames
				// out of four.
				if (MathUtil.frameTick % 4 <= 2) {
					pushPosition();
				}
			} else {
				pushPosition();
			}
			if (animMode > 0) {
				setHidden(true);
			}
			stopMover();
			if (Game.player.isAttacking()) {
				setHidden(true);
			} else if (Game.player.hasFlagBit4() && !Game.player.isPhaseTwo()) {
				setHidden(true);
			}
			// State 72 picks a frame of tileMaps[12] sequence 31 in proportion to the remaining
			// count. Example: frameIndexFor 11 gives ff 10; with rem 100 and params[32] 25 the
			// frame is 10*75/100 = 7.
			if (state == 72) {
				TileMap buf = Game.spriteResources[12];
				int ff = buf.frameIndexFor(31) - 1;
				int rem = Game.player.getAttackMask();
				buf.drawFrame(g, 31, ff * (rem - this.params[32]) / rem, screenX, screenY, 0);
			} else if (actionA != null && actionA.sequence != Game.spriteResources[9]) {
				actionA.setPosition(screenX, screenY);
				actionA.draw();
			}

			// The full screen is restored before overlays so the rope and effects are not cut by
			// the player's clip.
			MathUtil.setViewport(0, 0, 240, 320);

			// scissorSet is 1 only from the sprite-row branch, and it is cleared when that branch
			// applies the 9999 damage.
			if (scissorSet != 0) {
				// The tileMaps[55] layer is created once and reused on later frames.
				if (actionB == null) {
					actionB = ensureAnimation(Game.spriteResources[55], actionB, 5, -1);
				}
				drawLayerAt(actionB, this.screenX, this.screenY, 0);
			}
			// Heal and shield effects are static on PlayerActor and drawn at the collision-box
			// offset, with heal 30 pixels higher. Each is set to null once finished so later
			// frames skip it.
			if ((PlayerActor.healEffect != null || PlayerActor.shieldEffect != null) && !Game.isEmptyRect(collisionBox)) {
				int fxA4 = Actor.toScreenX(readOffsetX(0));
				int fy50 = Actor.toScreenY(readOffsetY(0));
				if (PlayerActor.healEffect != null) {
					if (!PlayerActor.healEffect.isFinished()) {
						drawLayerAt(PlayerActor.healEffect, fxA4, fy50 - 30, animator.extraFlags);
					} else {
						PlayerActor.healEffect = null;
					}
				}
				if (PlayerActor.shieldEffect != null) {
					if (!PlayerActor.shieldEffect.isFinished()) {
						drawLayerAt(PlayerActor.shieldEffect, fxA4, fy50, animator.extraFlags);
					} else {
						PlayerActor.shieldEffect = null;
					}
				}
			}
			// baseY holds only for this paint call.
			baseY = 0;
			break;
		}
		case 1: {
			boolean useCull;
			// Same clip arithmetic as kind 0, measured between this actor and target3 when target3
			// is kind 4, but without the damage check.
			if (target3 != null && target3.kind == 4) {
				int rSize2 = getSpriteSet().rowSize(
						getSpriteSet().rowIndex(this.getOwnerY(), this.getSpriteFrame()));
				int yCut = rSize2 - Game.spanBetween(this, target3);
				int sy30 = this.screenY - rSize2;
				int msb4 = rSize2 - yCut / 2;
				baseY = -(rSize2 - msb4) / 2;
				if (baseY > 0) {
					baseY = 0;
				}
				useCull = true;
				MathUtil.setViewport(0, sy30, 240, msb4);
			} else {
				useCull = false;
			}
			if (this.getOwnerY() != 94 && this.getOwnerY() != 95) {
				drawSelf(g);
			}
			if (!isStatusDone() && !isStatusHeld()) {
				applySpriteState(getSpriteSet(), true, this.params[16]);
			}
			// The listed states hide the actor; any other state shows it unless isStatusDone is
			// true and state is not 20.
			if (!(state == 34 || state == 13 || state == 14 || state == 17 || state == 18 || state == 35)
					&& (!isStatusDone() || state == 20)) {
				setHidden(false);
			} else {
				setHidden(true);
			}
			// Direction defaults to -1 and becomes 1 when isStatusTwo holds.
			getSpriteSet().setDirection(-1);
			if (isStatusTwo()) {
				getSpriteSet().setDirection(1);
			}
			drawLayer(animator, animator.extraFlags);
			// Pairs with the earlier applySpriteState(true) call, so the sprite state is set only
			// for the drawLayer between them.
			applySpriteState(this.getSpriteSet(), false, this.params[16]);

			MathUtil.setViewport(0, 0, 240, 320);
			// Unlike kind 0, this rope layer is created with a final argument of 1.
			if (useCull) {
				if (actionB == null) {
					actionB = ensureAnimation(Game.spriteResources[55], actionB, 5, 1);
				}
				drawLayerAt(actionB, this.screenX, this.screenY, 0);
			} else if (actionB != null && actionB.sequence == Game.spriteResources[55]) {
				actionB = null;
			}
			baseY = 0;
			if (actionA != null && !actionA.isFinished()) {
				updateRect(0);
				int fx58 = Actor.toScreenX(readOffsetX(0));
				int fy59 = Actor.toScreenY(readOffsetY(0));
				drawLayerAt(actionA, fx58, fy59, animator.extraFlags);
			}
			// A non-rope actionB is drawn at the collision-box offset only when not culled.
			if (actionB != null && !useCull) {
				updateRect(0);
				int fx5B = Actor.toScreenX(readOffsetX(0));
				int fy5C = Actor.toScreenY(readOffsetY(0));
				drawLayerAt(actionB, fx5B, fy5C, animator.extraFlags);
			}
			if (isStatusHeld() && !isAttackState()) {
				drawStatus(g);
				// The tileMaps[30] effect is built and started once, then kept for later frames.
				if (effect == null) {
					effect = new Sprite(Game.spriteResources[30], this.screenX, this.screenY);
					effect.play(0, -1);
				}
				if (effect != null && !effect.isFinished()) {
					updateRect(0);
					int fx62 = Actor.toScreenX(readOffsetX(0));
					int fy63 = Actor.toScreenY(readOffsetY(0));
					drawLayerAt(effect, fx62, fy63, animator.extraFlags);
				}
			}
			break;
		}
		case 2:
			// params[0] of 22 or 23 returns from paint outright.
			if (params[0] != 22 && this.params[0] != 23) {
				if (actionA != null && state == 1) {
					if (params[0] == 21 || params[0] == 11 || params[0] == 3 || params[0] == 4 || params[0] == 5
							|| params[0] == 29) {
						// Item index 17, 18 or 19 maps to overrideSet 1, 2 or 3; any other item
						// leaves overrideSet as it was.
						if (params[0] == 3) {
							if (Game.player.itemIndex == 17) {
								actionA.overrideSet = 1;
							} else if (Game.player.itemIndex == 18) {
								actionA.overrideSet = 2;
							} else if (Game.player.itemIndex == 19) {
								actionA.overrideSet = 3;
							}
						}
						actionA.setPosition(this.screenX, this.screenY);
						actionA.draw();
					} else if (this.params[0] == 7) {
						if (actionA != null) {
							if (hasFlag(1)) {
								prepareLayer(actionA);
							}
							actionA.play(this.params[30], -1);
							actionA.setPosition(this.screenX, this.screenY);
							actionA.draw();
						}
					} else {
						int gid22 = this.params[0];
						// Other item ids are drawn only where Game.canEnter allows and the actor
						// has moved from params[5], params[6].
						if (Game.canEnter(this.posX, this.posY, Game.reserveSentinel)
								&& (this.params[5] != this.posX || this.params[6] != this.posY)) {
							drawItemAt(g, this.posX, this.posY, gid22);
						}
					}
				}
				if (animator != null && (state == 3 || state == 4)) {
					animator.setPosition(screenX, screenY);
					animator.draw();
				}
				break;
			}
			return;
		case 3:
		case 15:
		case 29:
		case 32:
			pushPosition();
			break;
		case 4:
			// On the tileMaps[6] sequence, hitCount 0 or 6 sets animMode 0 and hitCount 1 or 7
			// sets 1; other counts keep the current mode.
			if (this.animator.sequence == Game.spriteResources[6]) {
				if (Game.hitCount != 0 && Game.hitCount != 6) {
					if (Game.hitCount == 1 || Game.hitCount == 7) {
						this.animMode = 1;
						this.setHidden(false);
					}
				} else {
					this.animMode = 0;
					this.setHidden(false);
				}
			}
			this.drawSelf(g);
			notifyStage(this.params[4]);
			this.getSpriteSet().setDirection(this.params[2]);
			// A tileMaps[0] sprite is unhidden around pushPosition and hidden again after.
			if (this.getSpriteSet() == Game.spriteResources[0] && this.animMode > 0) {
				this.setHidden(false);
			}
			pushPosition();
			if (this.getSpriteSet() == Game.spriteResources[0]) {
				this.setHidden(true);
			}
			if (this.actionA != null && !this.actionA.isFinished()) {
				this.drawLayer(this.actionA, 0);
			}
			this.stopMover();
			break;
		case 5:
			this.animator.sequence.setSpeed(this.animMode);
			// Kind 5 draws at the fixed screen point in params[1], params[2] rather than at
			// screenX, screenY.
			this.animator.setPosition(this.params[1], this.params[2]);
			this.animator.draw();
			break;
		case 6: {
			pushPosition();
			if (state == 1) {
				drawLayer(actionB, 0);
				break;
			}
			if (state == 2) {
				if (isPlayerSide()) {
					drawLayer(actionA, 0);
					break;
				}
				// draw halfway between this actor and its owner
				Actor owner = getOwner();
				// Example: posX 1000 and an owner at 2000 give 1500 before conversion to screen
				// space.
				int fx13 = Actor.toScreenX((this.posX + owner.posX) / 2);
				int fy14 = Actor.toScreenY((owner.posY + this.posY) / 2);
				drawLayerAt(actionA, fx13, fy14, 0);
			}
			break;
		}
		case 7:
			switch (this.params[0]) {
			case 28: {
				if (getOwnerY() != 0 && getOwnerY() != 3 || actionA == null) {
					break;
				}
				// The rate is 10, 15, 20 or 25 by the tier of the player's item; owner Y 3 always
				// uses 10.
				int step = 10;
				if (getOwnerY() == 0) {
					int tier = Game.tierOf(Game.itemTypeOf(Game.player.itemIndex));
					if (tier == 1) {
						step = 15;
					} else if (tier == 2) {
						step = 20;
					} else if (tier == 3) {
						step = 25;
					}
				}
				int rate = getOwnerY() == 3 ? 10 : step;
				// The modifier uses the params[3] from the previous frame, and the new value is
				// written after. Example: rate 20 at frame 2 gives 160, which notifyStage also
				// reads below.
				actionA.setModifier(this.params[3]);
				int frames = this.animator.getFrameCount();
				int frame = this.animator.frameIndex;
				this.params[3] = rate * (frame + 1) + 100;
				// fade out as the animation advances
				actionA.sequence.setBlend(0, (frames - frame) * 178 / frames);
				drawLayer(actionA, actionA.extraFlags);
				// The modifier and full opacity are restored so the shared sequence is not left
				// faded.
				actionA.setModifier(-1);
				actionA.sequence.setBlend(0, 255);
				break;
			}
			default:
				break;
			}
			if (this != null) {
				notifyStage(this.params[3]);
				this.animator.sequence.setSpeed(this.animMode);
				this.animator.setPosition(this.screenX, this.screenY);
				if (this.params[0] == 16) {
					// pushClip(6) and popClip(6) must stay paired around the one draw.
					MathUtil.pushClip(6);
				}
				this.animator.draw();
				if (this.params[0] == 16) {
					MathUtil.popClip(6);
				}
				stopMover();
			}
			break;
		case 9: {
			// params[7] chooses placement: 2 follows the player, 4 keeps x on screen, 6 pins the
			// actor at (120, 60), and any other value uses saveOffset.
			if (this.params[7] == 2) {
				screenX = Actor.toScreenX(Game.player.posX);
				screenY = Actor.toScreenY(Game.player.posY);
			} else if (this.params[7] == 4) {
				screenX = Actor.toScreenX(this.posX);
				// An off-screen x snaps to 30 on the left or 210 on the right; y is not clamped.
				if (screenX < 0) {
					screenX = 30;
				} else if (screenX > 240) {
					screenX = 210;
				}
				screenY = Actor.toScreenY(posY);
			} else if (this.params[7] == 6) {
				screenX = 120;
				screenY = 60;
			} else {
				saveOffset();
			}
			this.animator.sequence.setSpeed(this.animMode);
			this.animator.setPosition(screenX, screenY);
			this.animator.draw();
			if (actionA != null) {
				actionA.draw();
			}
			if (getOwnerY() == 52) {
			}
			break;
		}
		case 11:
			// Positions carry 8 fractional bits, so >> 8 gives the tile cell. The actor draws only
			// where that tile is nonzero.
			if (Game.tileAt(this.posX >> 8, this.posY >> 8) != 0) {
				drawLayer(animator, animator.extraFlags);
				drawLayer(actionA, animator.extraFlags);
			}
			break;
		case 12: {
			// animMode is 0 when flag bit 1 is set, otherwise 1.
			animMode = hasFlagBit1() ? 0 : 1;
			pushPosition();
			if ((this.isSideTwoFlag() || this.isSideThreeFlag()) && state == 2) {
				drawLayer(actionA, 0);
			}
			drawStatus(g);
			break;
		}
		case 14:
			drawSelf(g);
			animator.sequence.setDirection(this.params[4]);
			if (animMode > 0) {
				setHidden(false);
			}
			drawLayer(animator, animator.extraFlags);
			if (animMode > 0) {
				setHidden(true);
			}
			drawStatus(g);
			if (actionA != null && !actionA.isFinished()) {
				// collisionBox is filled on demand when null, and an empty box skips the layer.
				if (collisionBox == null) {
					updateRect(0);
				}
				if (!Game.isEmptyRect(collisionBox)) {
					int fxAA = Actor.toScreenX(readOffsetX(0));
					int fyAB = Actor.toScreenY(readOffsetY(0));
					drawLayerAt(actionA, fxAA, fyAB, animator.extraFlags);
				}
			}
			break;
		case 16: {
			if (params[0] == 2) {
				Game.player.updateRect(0);
				// The frame is centred above the midpoint of the player's collision box, shifted
				// left by half of bounds[0] and raised by params[7].
				int midx = toScreenX(midpoint(Game.player.collisionBox));
				int midy = toScreenY(midpoint2(Game.player.collisionBox));
				int dpx = midx - (this.bounds[0] >> 1);
				int dpy = midy - this.params[7];
				int si18 = actionA.sequenceIndex;
				actionA.sequence.drawFrame(g, si18, 0, dpx, dpy, 0);
				boolean dn21 = false;
				String fs20;
				// Sequences 7, 27, 35 and 54 show a count only while their player condition holds,
				// and stay blank otherwise; 3, 70 and 74 stay blank; every other sequence shows "x
				// 1".
				switch (si18) {
				case 7:
					if (Game.player.isSpecialKind()) {
						dn21 = true;
					}
					fs20 = "";
					break;
				case 27:
					if (Game.player.isFacingLeft()) {
						dn21 = true;
					}
					fs20 = "";
					break;
				case 35:
					if (Game.player.isFacingRight()) {
						dn21 = true;
					}
					fs20 = "";
					break;
				case 54:
					if (Game.player.isCharging()) {
						dn21 = true;
					}
					fs20 = "";
					break;
				default:
					if (si18 != 3 && si18 != 70 && si18 != 74) {
						fs20 = "x 1";
					} else {
						fs20 = "";
					}
					break;
				}
				if (dn21) {
					// The shown count is the player's item passed through snapX, then
					// applyTierTwoBonus.
					int de22 = PlayerActor.snapX(Game.player.itemIndex);
					int am23 = PlayerActor.applyTierTwoBonus(de22);
					fs20 = new StringBuffer("x ").append(am23).toString();
				}
				int tdx = midx + 4;
				int tdy = midy - this.params[7];
				Game.textBoxes[3].setAlign(4);
				Game.textBoxes[3].drawText(g, fs20, tdx, tdy, 6);
				break;
			}
			// Panel layout: the animator sits at params[6], params[7], the icon is offset by
			// bounds[0], bounds[1], and the text is offset by collisionBox[0], collisionBox[1] and
			// wrapped to collisionBox[2].
			animator.setPosition(this.params[6], this.params[7]);
			animator.draw();
			int px = this.params[6] + this.bounds[0];
			int py = this.params[7] + this.bounds[1];
			actionA.sequence.drawFrame(g, actionA.sequenceIndex, 0, px, py, 0);
			int sx = this.params[6] + collisionBox[0];
			int sy = this.params[7] + collisionBox[1];
			String str = Game.textOf(params[8]);
			short[] sxp = Game.textBoxes[5].measure(str, collisionBox[2]);
			// measure returns the wrapped layout, and its first entry is passed on as the line
			// count.
			Game.textBoxes[5].drawText(g, str, sxp, sx, sy, 0, sxp[0], 3);
			break;
		}
		case 19:
			this.animator.sequence.setSpeed(this.animMode);
			this.animator.setPosition(this.screenX, this.screenY);
			this.animator.draw();
			break;
		case 20:
			// animMode is 1 while params[10] is positive.
			animMode = this.params[10] > 0 ? 1 : 0;
			drawLayer(animator, animator.extraFlags);
			// On hitCount 8, with Game enabled and visible, this actor becomes Game.focusActor.
			if (Game.hitCount == 8 && Game.enabled && Game.isVisible()) {
				Game.focusActor = this;
			}
			break;
		case 22: {
			drawSelf(g);
			boolean lR24 = false;
			// States 14, 27, 13 and 26 hide the actor for its layer draw.
			if (state == 14 || state == 27 || state == 13 || state == 26) {
				lR24 = true;
			}
			if (lR24) {
				this.setHidden(true);
			} else {
				this.setHidden(false);
			}
			drawLayer(animator, animator.extraFlags);
			if (actionA != null && !actionA.isFinished()) {
				this.updateRect(0);
				int xA26 = Actor.toScreenX(readOffsetX(0));
				int yA27 = Actor.toScreenY(readOffsetY(0));
				drawLayerAt(actionA, xA26, yA27, animator.extraFlags);
			}
			break;
		}
		case 24: {
			drawLayer(animator, animator.extraFlags);
			boolean lsr7 = false;
			// The beam is drawn when params[11] is non-negative and the actor faces left, or faces
			// right while not charging.
			if (this.params[11] >= 0) {
				if (isFacingLeft()) {
					lsr7 = true;
				} else if (isFacingRight()) {
					lsr7 = !isCharging();
				}
			}
			if (lsr7) {
				drawBeam();
			}
			break;
		}
		case 26:
			pushPosition();
			break;
		case 31:
			this.animator.sequence.setSpeed(this.animMode);
			this.animator.setPosition(this.screenX, this.screenY);
			MathUtil.pushClip(6);
			this.animator.draw();
			MathUtil.popClip(6);
			break;
		case 33:
			if (this.params[0] == 1) {
				// map world position to screen cell
				screenX = MathUtil.toCell(posX);
				screenY = MathUtil.toCell(posY);
			}
			// A negative params[1] draws a tinted pattern; otherwise a frame is drawn with
			// params[2] as its alpha.
			if (this.params[1] < 0) {
				MathUtil.setTint(this.params[2]);
				MathUtil.drawPattern(g, screenX, screenY, this.params[3], this.params[4]);
				break;
			}
			MathUtil.setAlpha(this.params[2]);
			MathUtil.drawFrame(g, screenX, screenY, this.params[3], this.params[4]);
			break;
		case 36:
			pushPosition();
			break;
		case 37:
			pushPosition();
			break;
		case 39:
			if (this.animator.sequence == Game.spriteResources[6]) {
				if (Game.hitCount != 0 && Game.hitCount != 6) {
					if (Game.hitCount == 1 || Game.hitCount == 7) {
						this.animMode = 1;
						this.setHidden(false);
					}
				} else {
					this.animMode = 0;
					this.setHidden(false);
				}
			}
			// The hitCount-driven animMode doubles as the animator's override set.
			this.animator.overrideSet = animMode;
			this.animator.setPosition(screenX + this.params[9], screenY + this.params[10]);
			this.animator.draw();
			// Status is drawn only when params[4] has bit 0x200 set, state is 0 and params[5] is
			// positive.
			if ((this.params[4] & 0x200) != 0 && state == 0 && this.params[5] > 0) {
				drawStatus(g);
			}
			if (actionA != null && !actionA.isFinished()) {
				int fx39 = Actor.toScreenX(readOffsetX(3));
				int fy39 = Actor.toScreenY(readOffsetY(3));
				drawLayerAt(actionA, fx39, fy39, animator.extraFlags);
			}
			if (effect != null) {
				int ex39 = Actor.toScreenX(midpoint(this.bounds));
				int ey39 = Actor.toScreenY(midpoint2(this.bounds));
				drawLayerAt(effect, ex39, ey39, animator.extraFlags);
			}
			break;
		case 40:
			pushPosition();
			break;
		case 41: {
			drawSelf(g);
			if (canAct() && !hasFlag(64) && isActive2() && !isVisible()) {
				int aOut4 = 0, aMax5 = 0;
				if (kind == 41) {
					aOut4 = params[1];
					aMax5 = params[2];
				} else if (kind == 1) {
					aOut4 = params[2];
					aMax5 = params[4];
				}
				// The meter frame falls as the fill rises. Example: 35 of 100 gives aC6 3 and
				// frame 7, so tile 106; 5 of 100 gives 9; 0 gives 10; full gives 0. Tiles 99 to
				// 109 are used.
				int aC6 = aOut4 * 10 / aMax5;
				int aFr7;
				if (aOut4 >= aMax5) {
					aFr7 = 0;
				} else if (aC6 == 0 && aOut4 > 0) {
					aFr7 = 9;
				} else {
					aFr7 = 10 - aC6;
				}
				Game.spriteResources[17].drawFrame(g, aFr7 + 99, screenX, screenY, 0);
			}
			pushPosition();
			if ((actionA != null && !actionA.isFinished()) || actionB != null) {
				updateRect(0);
				if (!Game.isEmptyRect(collisionBox)) {
					int outX9 = Actor.toScreenX(readOffsetX(0));
					int outY10 = Actor.toScreenY(readOffsetY(0));
					if (actionA != null && !actionA.isFinished()) {
						drawLayerAt(actionA, outX9, outY10, animator.extraFlags);
					}
					if (actionB != null && !actionB.isFinished()) {
						drawLayerAt(actionB, outX9, outY10, animator.extraFlags);
					}
				}
			}
			if (effect != null) {
				Sprite ml11 = animator;
				// The effect follows the current frame's offset point, shifted left by 8 into
				// world units and added to the position.
				int[] off13 = ml11.sequence.frameOffset(ml11.sequenceIndex, ml11.frameIndex, 0, 0);
				if (off13 != null) {
					int fx14 = this.posX + (off13[0] << 8);
					int fy15 = (off13[1] << 8) + this.posY;
					int fscrx16 = Actor.toScreenX(fx14);
					int fscry17 = Actor.toScreenY(fy15);
					this.drawLayerAt(effect, fscrx16, fscry17, animator.extraFlags);
				}
			}
			break;
		}
		case 42:
			draw();
			break;
		case 43:
			pushPosition();
			break;
		case 100:
			layer = 100;
			if (isActive2()) {
				if (params[0] == 6) {
					// The label is skipped only when hitCount is 10, lastSlot is 11 and sumSlots
					// reaches the last frame index of that slot.
					if (Game.hitCount == 10 && Game.lastSlot == 11
							&& Game.sumSlots(Game.lastSlot, Game.boostSlot) == Game.frameIndexFor(Game.lastSlot) - 1) {
						break;
					}
					drawLabel(g, attackTimer);
					break;
				}
				if (params[0] == 22) {
				}
			}
			break;
		case 109:
			this.animator.sequence.setSpeed(this.animMode);
			// params[6] of 3 draws at the player's position instead of the actor's own.
			if (this.params[6] == 3) {
				this.animator.setPosition(Actor.toScreenX(Game.player.posX), Actor.toScreenY(Game.player.posY));
			} else {
				this.animator.setPosition(this.screenX, this.screenY);
			}
			this.animator.draw();
			break;
		case 114:
			pushPosition();
			break;
		case 200:
			paintExtra(MathUtil.canvasGraphics);
			break;
		case 201:
			paintExtra(MathUtil.canvasGraphics);
			break;
		case 203:
			Sprite.paint(MathUtil.canvasGraphics, 4);
			break;
		default:
			break;
		}

		// Bounds logging and overlap redraw run for the listed kinds or flag 4096, unless the
		// player is offstage or in state 74 after prevState 51, 52 or 53.
		if (!Game.player.isOffstage()
				&& (Game.player.state != 74
						|| Game.player.prevState != 51 && Game.player.prevState != 52 && Game.player.prevState != 53)
				&& (kind == 0 || kind == 14 || kind == 15 || kind == 24 || kind == 11 || kind == 1 || kind == 41
						|| kind == 22 || hasFlag(4096))) {
			// Mode 3 refreshes bounds, which become the rectangle used for logging and clipping.
			this.updateRect(3);
			int[] paintBounds = this.bounds;
			if (needsReset) {
				// The merged result replaces frameRect and is also used as paintBounds for this
				// actor.
				paintBounds = frameRect = Game.mergeBounds(frameRect, this.bounds);
			}
			if (needsReset && this.kind == 41) {
				int[] meterBounds = Game.scratch;
				Game.spriteResources[17].computeBounds(meterBounds, 99, this.posX >> 8, this.posY >> 8, animator.extraFlags,
						false);
				// computeBounds works in whole units, so each side is shifted left by 8 back into
				// world units before the merge.
				meterBounds[0] <<= 8;
				meterBounds[1] <<= 8;
				meterBounds[2] <<= 8;
				meterBounds[3] <<= 8;
				frameRect = Game.mergeBounds(frameRect, Game.scratch);
			}
			if (needsReset && this.kind == 0 && state != 56 && state != 55) {
				Sprite fx31 = Game.player.effect;
				computeSpriteBounds(fx31.sequence, Game.scratch, fx31.sequenceIndex, fx31.frameIndex, posX, posY, 0);
				frameRect = Game.mergeBounds(frameRect, Game.scratch);
			}

			// Only layers from -10 to 49 are logged, and logging stops once 30 rows are used.
			if (this.layer >= -10 && this.layer < 50 && sightRadius < 30) {
				boundsHistory[sightRadius][0] = paintBounds[0];
				boundsHistory[sightRadius][1] = paintBounds[1];
				boundsHistory[sightRadius][2] = paintBounds[2];
				boundsHistory[sightRadius][3] = paintBounds[3];
				sightRadius++;
			}
			// redraw overlapping actors that should appear in front of this one
			for (int i = 0; i < commandCount; i++) {
				Actor actorA36 = Game.actors[spatialBuffer[i]];
				// Candidates need flag 0x100, must not be in front per isInFrontOf, and must match
				// this actor on flag 0x400.
				if ((actorA36.flags & 0x100) != 0 && !isInFrontOf(this, actorA36)
						&& (this.hasFlag(0x400) && actorA36.hasFlag(0x400)
								|| !this.hasFlag(0x400) && !actorA36.hasFlag(0x400))) {
					actorA36.updateRect(3);
					CanvasPainter va = MathUtil.canvasGraphics;
					int[] otherBounds = actorA36.bounds;
					int x1 = Actor.toScreenX(MathUtil.minOf(paintBounds[0], otherBounds[0]));
					int y1 = Actor.toScreenY(MathUtil.minOf(paintBounds[1], otherBounds[1]));
					int x2 = Actor.toScreenX(MathUtil.maxOf(paintBounds[2], otherBounds[2]));
					int y2 = Actor.toScreenY(MathUtil.maxOf(paintBounds[3], otherBounds[3]));
					int w = x2 - x1;
					int h = y2 - y1;
					boolean cA37;
					// The clip is the screen union of both boxes; a zero or negative width or
					// height skips the redraw.
					if (w > 0 && h > 0) {
						va.setClipRegion(x1, y1, w, h);
						cA37 = true;
					} else {
						cA37 = false;
					}
					if (cA37) {
						actorA36.saveOffset();
						actorA36.animator.sequence.setSpeed(actorA36.animMode);
						actorA36.animator.setPosition(actorA36.screenX, actorA36.screenY);
						actorA36.animator.draw();
						// The clip is reset to the full screen after each redraw so the next
						// candidate starts unclipped.
						MathUtil.resetClip(MathUtil.canvasGraphics, 0, 0, 240, 320);
					}
				}
			}
		}
		// effect2 is drawn only on stage 18.
		if (effect2 != null && Game.stageId == 18) {
			effect2.draw();
		}
	}

	// ---- Members first kept in a separate piece:
	/*
	 * Actor keeps one game object's state: a numeric state code, a params array of status fields and
	 * bit masks, a position, a per-tick step vector and flags. The predicate methods combine state
	 * codes, flag bits and params entries (masks in params[4], a status code in params[8], lock bits
	 * in params[16]) to decide whether the object can be selected, targeted or fight. The movement
	 * helpers aim at another actor, walk a chain of timed waypoints through target2, and create or
	 * reposition a single partner actor on demand.
	 */

    boolean isSelectable()
    {
        // Needs state 0 and both the 0x80 and 0x400 bits of params[4], so it only passes when
        // isInvulnerable also passes.
        return isActive2() && !hasFlag(0x40) && state == 0 && isInvulnerable() && (params[4] & 0x400) != 0;
    }

    public final boolean isAttackState()
    {
        return state == 15 || state == 31 || state == 32 || state == 33 || state == 16 ||
            state == 0x24 || state == 12 || state == 19 || state == 0x22 || state == 13 || state == 14 ||
            state == 17 || state == 18 || state == 0x23 || state == 0x36 || state == 0x38 || state == 0x37 ||
            state == 0x3b || state == 0x3c || state == 0x39 || state == 0x3a || state == 0x3e ||
            state == 0x3f || state == 0x42 || state == 0x43;
    }

    public final boolean isTargetable()
    {
        // The route check is skipped while GameWorld.hitCount is 14. Attack states and the states
        // 0, 0x28, 0x29, 0x35 and 0x2f always fail.
        return (!hasRoute() || Game.hitCount == 14) && !isStatusBusy() && isActive2() && !hasFlag(0x40) && !isAttackState() &&
            state != 0 && state != 0x28 && state != 0x29 && state != 0x35 && state != 0x2f;
    }

    public final boolean isStatusIdle()
    {
        return !isLocked() && params[8] == 0;
    }

    public final boolean isLocked()
    {
        // Locked unless both 0x10 and 32 are set in params[16]. For example, 0x30 is unlocked and
        // 0x10 alone is locked, so every lock-aware status check then returns false.
        return !hasBit(params[16], 0x10) || !hasBit(params[16], 32);
    }

    public final boolean isStatusMoving()
    {
        return !isLocked() && params[8] == 1;
    }

    public final boolean isStatusBusy()
    {
        return !isLocked() && params[8] == 3;
    }

    public final boolean isStatusHeld()
    {
        return !isLocked() && params[8] == 4;
    }

    public final boolean isStatusDone()
    {
        return !isLocked() && params[8] == 5;
    }

    public final boolean isStatusTwo()
    {
        // This check and the two below ignore the lock; isStatusFive differs from isStatusDone
        // only in that.
        return params[8] == 2;
    }

    public final boolean isStatusFive()
    {
        return params[8] == 5;
    }

    public final boolean isStatusFour()
    {
        return params[8] == 4;
    }

    void resetAction()
    {
        // params[3] picks how the action restarts; values outside 0 to 3 leave the actor
        // unchanged.
        switch(params[3])
        {
        case 0: // '\0'
            moveTowardTarget(5);
            return;

        case 1: // '\001'
            moveTowardTarget(16);
            return;

        case 2: // '\002'
            playAnimation(23, -1);
            return;

        case 3: // '\003'
            playAnimation(26, -1);
            return;
        }
    }

    public final boolean isActive()
    {
        return isActive2() && !hasFlag(0x40) && state != 0 && state != 4 && hasFlagBit2() && hasFlagBit4();
    }

    boolean isInvulnerable()
    {
        return (params[4] & 0x80) != 0;
    }

    boolean isFrozen()
    {
        return (params[4] & 0x20) != 0;
    }

    public final void rotateFacing()
    {
        updateRect(3);
        updateRect(0);
        updateRect(1);
        // The owner Y value maps 3 to phase 3, 0 to 1, 2 to 4 and 1 to 2; any other value keeps
        // the current phase.
        if(getOwnerY() == 3)
            setPhase(3);
        else
        if(getOwnerY() == 0)
            setPhase(1);
        else
        if(getOwnerY() == 2)
            setPhase(4);
        else
        if(getOwnerY() == 1)
            setPhase(2);
    }

    public final boolean isCombatReady()
    {
        if(hasRoute())
            return false;
        // While battle-idle, only state 22 counts as ready.
        if(isBattleIdle())
            return isActive2() && !hasFlag(0x40) && state == 22;
        else
            return isActive2() && !hasFlag(0x40) && state != 16 && state != 17 && state != 0 &&
                state != 12 && state != 14 && state != 19;
    }

    public final void snapTo(Actor actor)
    {
        // A null actor is ignored and facing stays as it is.
        if(actor != null)
            setFacing(actor.posX, actor.posY);
    }
    final boolean spawnCompanion(int sequence, int x, int y) {
        // A negative sequence returns false and leaves any partner untouched.
        if(sequence >= 0) {
            if(partner == null) {
                // creation data for a new object of type 9 placed at (x, y)
                short[] newParams = {
                    9, (short)-1, (short)x,
                    (short)y, (short)sequence, (short)0,
                    (short)100, (short)50, (short)50,
                    (short)0, (short)0, (short)0,
                    (short)0, (short)0, (short)0
                };
                Actor tower = Actor.createObject(9, newParams);
                boolean created = tower != null;
                if(created) {
                    partner = tower;
                    // The 0x400 flag is copied to the partner only when it is created, not when it
                    // is reused below.
                    partner.params[7] = 3;
                    if(hasFlag(0x400))
                        partner.addFlags(0x400);
                }
                return created;
            } else if(partner != null) {
                // Reusing the existing partner restarts its sequence and moves it, and always
                // reports success.
                partner.playAnimation(sequence, -1);
                partner.posX = x;
                partner.posY = y;
                return true;
            }
        }
        return false;
    }

    // 1: no target left, 2: waiting at target, 3: still moving, 4: moved on to the next target
    public final int stepTimedAction(int maxDist, int timeDecrement) {
        if (target2 == null) return 1;
        // boundary acts as the remaining wait at the waypoint. For example, with boundary 10 and
        // decrement 4, arrival calls return 2, 2, then 4 or 1 once it reaches -2, and the next
        // waypoint is looked up by cellX.
        if (moveTowards(target2.pixelX, target2.pixelY, maxDist)) {
            target2.boundary -= timeDecrement;
            boolean waitDone = target2.boundary <= 0;
            if (waitDone) {
                target2 = findPosition(target2.cellX);
                if (target2 != null) {
                    target2.finishBounds();
                    return 4;
                }
                return 1;
            }
            return 2;
        }
        return 3;
    }

	public final void aimAt(Actor pos2) {
		final int attackspeed = 2048;
		final int pi = 8;
		
		// The angle comes from the offset of this actor from pos2, and the unit direction is
		// scaled by 2048 before scaleDown.
		int angle = MathUtil.angle(posX - pos2.posX, posY - pos2.posY);
		stepX = MathUtil.scaleDown((MathUtil.directionX(angle) * attackspeed));
		stepY = MathUtil.scaleDown((MathUtil.directionY(angle) * attackspeed));
		// Rounds into 0..7 for a non-negative distance; for example, a scaledDistance of 10 gives
		// (10 + 4) % 8 = 6.
		setMoveCount((scaledDistance(stepX, stepY) + (pi/2)) % pi);
		startAction(0x17);
	}
    final void setSelected(boolean select)
    {
        if(select)
        {
            // Bit 0 is kept the same on the actor and its animator; -2 clears only that bit below.
            flags |= 1;
            animator.extraFlags |= 1;
            return;
        } else
        {
            flags &= -2;
            animator.extraFlags &= -2;
            return;
        }
    }

	// ---- Members first kept in a separate piece:
	/*
	 * Runs one game entity's per-frame behaviour. update() first advances timers and animations,
	 * scaled down during slow motion, then its overlay effect, then branches on the entity's numeric
	 * type to a type-specific routine. Several branches are written out inline: a projectile state
	 * machine, a proximity trigger with phases, a logic link that acts on up to three resolved actors,
	 * and a family of zone triggers keyed by params[2]. Static fields hold timers and area values that
	 * every instance shares, so one entity's update can change what another sees in the same frame.
	 * The smaller methods below handle animation replay, spawning a curved arc, and applying damage.
	 */
    /**
     * Shared countdown used by the all-sources-in-state-4 link (type 100, action 23). It is
     * decremented only once that condition holds, and every instance reads and writes this same
     * value.
     */
    static int groupTimer;
    /**
     * When this actor is in state 2, the type-100 action-6 timer keeps counting even while the
     * world is frozen or in a cutscene.
     */
    static Actor watchedActor;
    /**
     * Single countdown shared by every type-100 action-6 actor. Each such actor subtracts the
     * frame time once per update, so two of them drain it twice as fast. The countdown clamps at
     * 0, and it fires once it is at or below 0.
     */
    public static int triggerTimer;
    /**
     * Nonzero lets a type-104 mode-4 zone bump params[8], which starts that zone's countdown on
     * the next frame.
     */
    static int counterActive;
    /**
     * Last params[3] of a type-104 mode-12 zone that contained the companion. Leaving the zone
     * does not reset it.
     */
    static int partnerAreaValue;
    /**
     * Last params[3] of a type-104 mode-12 zone that contained the player. Leaving the zone does
     * not reset it.
     */
    static int playerAreaValue;
    static int areaValue;
    static Actor[] instances;
    /**
     * Set on the player object by a type-104 mode-5 pickup zone. Nothing here clears it.
     */
    private boolean hasCollected;
    int subState;
    int speed;
    int heading;
    int moveX;
    int moveY;
    /**
     * Start point read by spawnArc as anchor[0] and anchor[1]. It must be set before spawnArc is
     * called.
     */
    int[] anchor;
    /**
     * Set to 16 on the player by a type-104 mode-14 zone, but only when it has already reached 0
     * or below.
     */
    private int hitCooldown;
    /**
     * Set to 1 by the type-100 action 21 and by the type-104 mode-13 zone, and reset to 0 when the
     * player leaves the zone that owns it.
     */
    private int mode;
    Sprite overlayAnim;
    Sprite extraAnim;
    Actor altLinked;
    Region region;
    /**
     * Loop value from the last playAnimation/restartAnimation call. It starts at -1, so the first
     * same-animation replay with a real loop value triggers a reset.
     */
    private int animLoop = -1;

    /**
     * Per-frame step. When onlyActive is true, only actors whose isUpdatable() is true reach the
     * type logic, and animations still advance for every animating actor. Timers and preUpdate run
     * before the frame time is read, so their effects are seen by everything after them. The
     * labelled typeSwitch lets inner branches leave the whole dispatch without running the code
     * after an inner switch.
     */
    void update(boolean onlyActive) {
        boolean enabled = true;
        int slot = 0;
        // Timers and pre-update hooks run first, before this frame's animation and behaviour.
        updateTimers();
        preUpdate();
        // In slow motion the animation step shrinks by slowFactor: a frameTime of 40 with
        // slowFactor 2 advances the animations by 20.
        int frameTime = MathUtil.frameTime;
        if (Game.slowMotion) {
            frameTime /= Game.slowFactor;
        }
        if (isAnimating()) {
            // Flag 536870912 freezes only the main animation; the overlay, extra and effect
            // animators still advance.
            if (!hasFlag(536870912) && animator != null) {
                animator.advance(frameTime);
            }
            if (overlayAnim != null) {
                overlayAnim.advance(frameTime);
            }
            if (extraAnim != null) {
                extraAnim.advance(frameTime);
            }
            if (effectAnim != null) {
                effectAnim.advance(frameTime);
            }
        }
        // while a blocking overlay runs, only some actor types keep updating
        if (Game.activeEffect == null || !Game.activeEffect.isBlocking() || type == 103 || type == 33 || type == 14 || type == 7 || (flags & 4) == 0) {
            // The attached effect is stepped here and dropped as soon as it reports it is no
            // longer alive, so it is never stepped again after it finishes.
            if (effect != null) {
                effect.update();
                if (!effect.isAlive()) {
                    effect = null;
                }
            }
            // Flag 64 suspends all type logic, while the animations above keep running.
            if ((!onlyActive || isUpdatable()) && !hasFlag(64)) {
                typeSwitch: switch (type) {
                    case -1:
                        kill();
                        break;
                    case 1:
                        updateType1();
                        break;
                    case 2:
                        // Type 2 is a projectile whose subtype is params[0]. Subtype 2 and any
                        // value of 30 or more fall to the default and do nothing.
                        switch (this.params[0]) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                            case 29:
                                // Projectile states: 0 initialises the path, 1 flies, 2 removes
                                // the projectile and spawns its impact, and 4 fades before
                                // switching to state 2.
                                switch (state) {
                                    case 0:
                                        if (this.params[0] == 7) {
                                            // arc from the start point to the target, positions are fixed-point (<< 8)
                                            this.params[24] = this.params[1] << 8;
                                            this.params[25] = this.params[2] << 8;
                                            if (target != null) {
                                                this.params[5] = target.posX;
                                                // The aim point is 7680 above the target, which is
                                                // 30 units in the << 8 scale.
                                                this.params[6] = target.posY - 7680;
                                            } else {
                                                this.params[5] = Game.player.posX;
                                                this.params[6] = Game.player.posY - 7680;
                                            }
                                            // params[28] is the total path length and params[29]
                                            // is the progress, starting at 15. The curve parameter
                                            // used in flight is params[29] * curveSteps /
                                            // params[28]. With a length of 150, each frame adds a
                                            // tenth of curveSteps.
                                            this.params[28] = Game.distance(this.params[24], this.params[25], this.params[5], this.params[6]);
                                            this.params[29] = 15;
                                            // The control point sits halfway across horizontally,
                                            // and 7680 above whichever endpoint has the smaller y.
                                            this.params[26] = (this.params[24] + this.params[5]) / 2;
                                            int[] params = this.params;
                                            int peakY;
                                            if (this.params[25] < this.params[6]) {
                                                peakY = this.params[25];
                                            } else {
                                                peakY = this.params[6];
                                            }
                                            peakY -= 7680;
                                            params[27] = peakY;
                                        } else {
                                            // Other subtypes use params[5..6] as a trailing follow
                                            // point that starts at the projectile's own position.
                                            this.params[5] = posX;
                                            this.params[6] = posY;
                                        }
                                        state = 1;
                                        // The step for params[10..11] is applied once here as well
                                        // as every flight frame. Dividing by slowFactor slows it
                                        // in slow motion.
                                        this.params[10] += this.params[12] / Game.slowFactor;
                                        this.params[11] += this.params[13] / Game.slowFactor;
                                        break;
                                    case 1:
                                        // Removal does not end this step: the rest of the case
                                        // still runs this frame.
                                        if (hasFlag(1024)) {
                                            kill();
                                        }
                                        // Subtype 24 moves forward at speed 1280 and then, since
                                        // there is no break, also gets the generic velocity step
                                        // and the ceiling check below.
                                        if (this.params[0] == 24) {
                                            speed = 1280;
                                            moveForward();
                                        } else if (this.params[0] == 7) {
                                            // The curve is evaluated in screen coordinates, and
                                            // the resulting point drives this frame's movement
                                            // through moveX/moveY and applyMovement.
                                            MathUtil.computeCurve(Actor.toScreenX(this.params[24]), Actor.toScreenY(this.params[25]), Actor.toScreenX(this.params[26]),
                                                    Actor.toScreenY(this.params[27]), Actor.toScreenX(this.params[5]), Actor.toScreenY(this.params[6]),
                                                    this.params[29] * MathUtil.curveSteps / this.params[28]);
                                            moveX = MathUtil.curveX;
                                            moveY = MathUtil.curveY;
                                            applyMovement();
                                            this.params[29] += 15;
                                            // Arrival needs both closeness (15 or less) and being
                                            // at or below the end y. An arc fired by a type-20
                                            // owner goes to state 2 to spawn its impact, and any
                                            // other arc is simply removed.
                                            if (Game.distance(posX, posY, this.params[5], this.params[6]) <= 15 && posY >= this.params[6]) {
                                                if (owner != null && owner.type == 20) {
                                                    state = 2;
                                                } else {
                                                    kill();
                                                }
                                            }
                                            break;
                                        }
                                        // Listed subtypes may leave the screen. Any other subtype
                                        // leaving the view rectangle, grown by 5120 on every side,
                                        // ends with params[19] = 0.
                                        if (this.params[0] != 17 && this.params[0] != 18 && this.params[0] != 21 && this.params[0] != 11
                                                && this.params[0] != 1 && this.params[0] != 28 && this.params[0] != 29 && !Game.inRect(posX,
                                                posY, Game.viewBounds[0] - 5120, Game.viewBounds[1] - 5120, Game.viewBounds[2] + 5120, Game.viewBounds[3] + 5120)) {
                                            this.params[19] = 0;
                                            if (this.params[0] == 23) {
                                                // params[1] is in unscaled units, so it is compared
                                                // against posX >> 8. Subtype 23 snaps to the right
                                                // edge (viewBounds[2]) when it started left of its
                                                // current x, otherwise to the left edge. It then
                                                // sets params[19] to 1, which matches none of the
                                                // impact spawns in state 2.
                                                if (this.params[1] < posX >> 8) {
                                                    posX = Game.viewBounds[2];
                                                } else {
                                                    posX = Game.viewBounds[0];
                                                }
                                                this.params[19] = 1;
                                            }
                                            state = 2;
                                            break;
                                        }
                                        // Velocity params[3..4] and the params[10..13] offsets are
                                        // divided by slowFactor. posZ drops by 256 per frame at
                                        // normal speed and by 128 when slowFactor is 2.
                                        posX += this.params[3] / Game.slowFactor;
                                        posY += this.params[4] / Game.slowFactor;
                                        this.params[10] += this.params[12] / Game.slowFactor;
                                        this.params[11] += this.params[13] / Game.slowFactor;
                                        this.params[8] += this.params[12] / Game.slowFactor;
                                        this.params[9] += this.params[13] / Game.slowFactor;
                                        posZ -= 256 / Game.slowFactor;
                                        // The follow point moves with the projectile only once the
                                        // projectile is more than 70 away, so it trails behind at
                                        // about that distance.
                                        if (Game.distance(posX, posY, this.params[5], this.params[6]) > 70) {
                                            this.params[5] += this.params[3] / Game.slowFactor;
                                            this.params[6] += this.params[4] / Game.slowFactor;
                                        }
                                        if (this.params[0] == 12) {
                                            if (Game.distance(this.params[1] << 8, this.params[2] << 8, posX, posY) >= 0) {
                                                posX = 0;
                                                posY = 0;
                                                this.params[19] = 0;
                                                state = 2;
                                            }
                                            break;
                                        }
                                        if (this.params[0] != 15 && this.params[0] != 17 && this.params[0] != 18) {
                                            if (this.params[0] == 22) {
                                                // Subtype 22 has a range limit: once it is more than
                                                // 106 from its start (params[1..2] shifted into the
                                                // << 8 scale), it ends without an impact override.
                                                if (Game.distance(this.params[1] << 8, this.params[2] << 8, posX, posY) > 106) {
                                                    this.params[19] = 0;
                                                    state = 2;
                                                }
                                                break;
                                            }
                                            // Subtype 24 climbs until its y reaches the ceiling
                                            // params[18], where it is clamped and ends.
                                            if (this.params[0] == 24 && posY <= this.params[18]) {
                                                state = 2;
                                                posY = this.params[18];
                                            }
                                            break;
                                        }
                                        // Subtypes 15, 17 and 18 fall until their y reaches
                                        // params[18], then snap exactly to the landing point
                                        // (params[17], params[18]) before ending.
                                        if (posY >= this.params[18]) {
                                            state = 2;
                                            posX = this.params[17];
                                            posY = this.params[18];
                                        }
                                        break;
                                    case 2:
                                        // Flag 0x10000 keeps a projectile in state 2 without
                                        // removing it or spawning anything.
                                        if ((flags & 0x10000) == 0) {
                                            kill();
                                            switch (this.params[0]) {
                                                case 0:
                                                case 1:
                                                case 6:
                                                case 8:
                                                case 9:
                                                case 10:
                                                case 13:
                                                case 14:
                                                case 16:
                                                case 20:
                                                case 25:
                                                    // params[19] picks the impact. 0 spawns a type-22
                                                    // actor, but only when params[15] is 2 or counts as
                                                    // an impact type, and it passes flag 1024 on. 2
                                                    // spawns type 11 variant 17, 3 spawns type 11
                                                    // variant 24, and 1 spawns nothing.
                                                    if (this.params[19] == 0) {
                                                        if (this.params[15] != 2 && !isImpactType(this.params[15])) {
                                                            break;
                                                        }
                                                        Actor spawned = Game.spawn(posX, posY, 22, 0);
                                                        if (spawned != null && hasFlag(1024)) {
                                                            spawned.setFlag(1024);
                                                        }
                                                        break;
                                                    }
                                                    if (this.params[19] == 2) {
                                                        Game.spawn(posX, posY, 11, 17);
                                                        break;
                                                    }
                                                    if (this.params[19] == 3) {
                                                        Game.spawn(posX, posY, 11, 24);
                                                    }
                                                    break;
                                                case 3:
                                                case 4:
                                                case 5:
                                                    {
                                                        // Subtypes 4 and 5 spawn variant 3 with overlay
                                                        // animation 4, and subtype 3 spawns variant 0 with
                                                        // animation 1.
                                                        int subType = this.params[0] != 4 && this.params[0] != 5 ? 0 : 3;
                                                        Actor spawned = Game.spawn(posX, posY, 28, subType);
                                                        if (spawned != null) {
                                                            TileMap sprites = Game.spriteResources[28];
                                                            int animIndex = this.params[0] != 4 && this.params[0] != 5 ? 1 : 4;
                                                            spawned.overlayAnim = spawned.loadAnimation(sprites, spawned.overlayAnim, animIndex, -1);
                                                            spawned.params[3] = 100;
                                                            spawned.setFlag(2048);
                                                            // Tile type 12 under the spawned actor gets
                                                            // it flag 512 with priority 70, the same
                                                            // pairing the type-104 mode-32 zone applies.
                                                            if (spawned.getTileType() == 12) {
                                                                spawned.setFlag(512);
                                                                spawned.setPriority(70);
                                                            }
                                                            // The spawned actor's params[11] is 1 for
                                                            // subtype 5 and 4 for subtypes 3 and 4.
                                                            if (this.params[0] == 5) {
                                                                spawned.params[11] = 1;
                                                            } else {
                                                                spawned.params[11] = 4;
                                                            }
                                                        }
                                                        if (isNear(3)) {
                                                            Game.shakeScreen(10, 10, 16);
                                                            Game.playSound(17);
                                                        }
                                                        break;
                                                    }
                                                case 7:
                                                    // An arc from a type-22 owner spawns a type-10
                                                    // variant-16 actor just below the player, at the
                                                    // player's priority, then locks and stops the
                                                    // player. It does this only if the spawn succeeded.
                                                    if (owner != null && owner.type == 22) {
                                                        Actor spawned = Game.spawn(Game.player.posX, Game.player.posY + 1, 10, 16);
                                                        if (spawned != null) {
                                                            spawned.setPriority(Game.player.getPriority());
                                                            Game.player.setLocked(true);
                                                            Game.player.stop();
                                                        }
                                                        break;
                                                    }
                                                    if (owner != null && owner.type == 20) {
                                                        // An arc from a type-20 owner spawns a type-10
                                                        // variant-37 actor at the arc's end point, one
                                                        // priority below the player.
                                                        Actor spawned = Game.spawn(this.params[5], this.params[6], 10, 37);
                                                        if (spawned != null) {
                                                            spawned.setPriority(Game.player.getPriority() - 1);
                                                        }
                                                    }
                                                    break;
                                                case 22:
                                                case 29:
                                                    {
                                                        Game.spawn(posX, posY, 22, 0);
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    case 4:
                                        // fade out
                                        animator.getSequence().setBlendMode(0, 1);
                                        if (this.params[7] <= 0) {
                                            state = 2;
                                            break;
                                        }
                                        Game.setAlpha(animator.getSequence(), this.params[7]);
                                        this.params[7] -= 20;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        updateType4();
                        break;
                    case 5:
                        updateType5();
                        break;
                    case 6:
                        updateType6();
                        break;
                    case 7:
                        updateType7();
                        break;
                    case 9:
                        updateType9();
                        break;
                    case 11:
                        updateType11();
                        break;
                    case 12:
                        updateType12();
                        break;
                    case 13:
                        updateType13();
                        break;
                    case 14:
                        updateType14();
                        break;
                    case 15:
                        updateType15();
                        break;
                    case 16:
                        updateType16();
                        break;
                    case 19:
                        updateType19();
                        break;
                    case 20:
                        updateType20();
                        break;
                    case 22:
                        updateType22();
                        break;
                    case 23:
                        updateType23();
                        break;
                    case 24:
                        updateType24();
                        break;
                    case 26:
                        updateType26();
                        break;
                    case 31:
                        updateType31();
                        break;
                    case 36:
                        updateType36();
                        break;
                    case 37:
                        updateType37();
                        break;
                    case 39:
                        updateType39();
                        break;
                    case 40:
                        {
                            // The companion may be null, and then only the player counts. States:
                            // 0 initialises, 1 waits for someone inside triggerArea, 2 waits for
                            // animation 1, 3 waits until everyone has left, and 4 waits for
                            // animation 2 before re-arming to 1.
                            Actor companion = Game.getCompanion();
                            updateTrigger();
                            switch (state) {
                                case 0:
                                    initTrigger();
                                    break;
                                case 1:
                                    if (!Game.pointInRect(Game.player.posX, Game.player.posY, triggerArea) && (companion == null || !Game.pointInRect(companion.posX, companion.posY, triggerArea))) {
                                        break;
                                    }
                                    // params[1] = 1 needs a key press inside the area and shows
                                    // hint 127 at the centre of bounds. Clearing it to 0 after the
                                    // first activation means later entries proceed without the
                                    // key.
                                    switch (this.params[1]) {
                                        case 0:
                                            setPhase(2);
                                            break;
                                        case 1:
                                            showHint(127, bounds[0] + bounds[2] >> 1, bounds[1] + bounds[3] >> 1);
                                            if (Game.isKeyPressed(16416)) {
                                                activate();
                                                this.params[1] = 0;
                                                setPhase(2);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                    if (hasFinished(1)) {
                                        setPhase(3);
                                    }
                                    break;
                                case 3:
                                    // Without a companion, only the player must be outside. With
                                    // one, both the player and the companion must be outside.
                                    if (companion == null && !Game.pointInRect(Game.player.posX, Game.player.posY, triggerArea)
                                            || companion != null && !Game.pointInRect(Game.player.posX, Game.player.posY, triggerArea) && !Game.pointInRect(companion.posX, companion.posY, triggerArea)) {
                                        setPhase(4);
                                    }
                                    break;
                                case 4:
                                    if (hasFinished(2)) {
                                        setPhase(1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                    case 41:
                        updateType41();
                        break;
                    case 43:
                        updateType43();
                        break;
                    case 100:
                        {
                            // params[3..5] name the watched actors, params[6..8] the actors to act on
                            Actor[] sources = new Actor[3];
                            Actor[] targets = new Actor[3];
                            int anyFound = 0;
                            for (int n = 0; n < 3; n++) {
                                // For action 34, the ids are matched by a linear scan of
                                // World.actors. Type-11 actors match on params[6] and all others
                                // on uid, and the first match wins. An id of -1, or no match,
                                // leaves the slot null. Other actions look up only ids that are 0
                                // or more.
                                if (this.params[0] == 34) {
                                    int sourceId = this.params[n + 3];
                                    Actor candidate;
                                    search: {
                                        if (sourceId != -1) {
                                            for (int k = 0; k < Game.actorCount; k++) {
                                                candidate = Game.actors[k];
                                                if (candidate != null) {
                                                    if (candidate.type == 11) {
                                                        if (candidate.params[6] == sourceId) {
                                                            break search;
                                                        }
                                                    } else if (candidate.uid == sourceId) {
                                                        break search;
                                                    }
                                                }
                                            }
                                        }
                                        candidate = null;
                                    }
                                    sources[n] = candidate;
                                } else if (this.params[n + 3] >= 0) {
                                    sources[n] = Game.findActor(this.params[n + 3]);
                                }
                                if (this.params[n + 6] >= 0) {
                                    targets[n] = Game.findActor(this.params[n + 6]);
                                }
                                // anyFound becomes 1 once any slot resolves a source or a target.
                                anyFound = sources[n] == null && targets[n] == null ? anyFound : 1;
                            }
                            // When nothing resolves, the link waits, except for actions 6 and 22,
                            // which run anyway.
                            if (anyFound == 0 && this.params[0] != 6 && this.params[0] != 22) {
                                break;
                            }
                            // Cases that leave with break typeSwitch keep this link alive for
                            // later frames. break actionSwitch, and the plain break in action 34,
                            // reach the remove() after the switch, so those fire once.
                            actionSwitch: switch (this.params[0]) {
                                case 0:
                                    // Actions 0 and 1 re-check every frame: each slot's target is
                                    // enabled or disabled while its own source is enabled.
                                    for (; slot < 3; slot++) {
                                        if (sources[slot] != null && sources[slot].isEnabled() && targets[slot] != null) {
                                            targets[slot].enable();
                                        }
                                    }
                                    break typeSwitch;
                                case 1:
                                    for (; slot < 3; slot++) {
                                        if (sources[slot] != null && sources[slot].isEnabled() && targets[slot] != null) {
                                            targets[slot].disable();
                                        }
                                    }
                                    break typeSwitch;
                                case 2:
                                    // Actions 2 and 3 act on a slot whose source is missing or
                                    // cleared. A slot with no source but a target is acted on at
                                    // once.
                                    for (; slot < 3; slot++) {
                                        if (sources[slot] == null) {
                                            if (targets[slot] != null) {
                                                targets[slot].enable();
                                            }
                                        } else if (isCleared(sources[slot]) && targets[slot] != null) {
                                            targets[slot].enable();
                                        }
                                    }
                                    break typeSwitch;
                                case 3:
                                    for (; slot < 3; slot++) {
                                        if (sources[slot] == null) {
                                            if (targets[slot] != null) {
                                                targets[slot].disable();
                                            }
                                        } else if (isCleared(sources[slot]) && targets[slot] != null) {
                                            targets[slot].disable();
                                        }
                                    }
                                    break typeSwitch;
                                case 4:
                                    // Action 4 fires once the player is on the same layer and
                                    // inside bounds, unless the player is in state 94.
                                    if (sameLayer(this, Game.player) && Game.pointInRect(Game.player.posX, Game.player.posY, bounds) && Game.player.state != 94) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].enable();
                                            }
                                        }
                                        kill();
                                    }
                                    break typeSwitch;
                                case 5:
                                    if (sameLayer(this, Game.player) && Game.rectsOverlap(bounds, Game.player.hitBox)) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].disable();
                                            }
                                        }
                                        kill();
                                    }
                                    break typeSwitch;
                                case 6:
                                    // The subtraction sits inside the condition, so the timer runs
                                    // only outside freeze and cutscene, or while watchedActor is
                                    // in state 2. Short-circuiting skips the decrement otherwise.
                                    // Once the timer is at 0 or below, this link removes itself
                                    // and enables its targets.
                                    if ((!Game.isFrozen() && !Game.isCutscene() || watchedActor != null && watchedActor.state == 2) && (triggerTimer -= MathUtil.frameTime) < 0) {
                                        triggerTimer = 0;
                                    }
                                    if (triggerTimer <= 0) {
                                        kill();
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].enable();
                                            }
                                        }
                                    }
                                    break typeSwitch;
                                case 7:
                                    // Action 7 enables its targets on every frame in which all
                                    // three of the player's ammo counts are 0 or below, and it
                                    // never removes itself.
                                    if (Game.player.getPrimaryAmmo() <= 0 && Game.player.getSecondaryAmmo() <= 0 && Game.player.getSpecialAmmo() <= 0) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].enable();
                                            }
                                        }
                                    }
                                    break typeSwitch;
                                case 8:
                                    // Actions 8 and 9 wait until every resolved source is cleared.
                                    // Unresolved slots do not block.
                                    for (int n = 0; n < 3; n++) {
                                        if (sources[n] != null && !isCleared(sources[n])) {
                                            break typeSwitch;
                                        }
                                    }
                                    for (; slot < 3; slot++) {
                                        if (targets[slot] != null) {
                                            targets[slot].enable();
                                        }
                                    }
                                    kill();
                                    break typeSwitch;
                                case 9:
                                    for (int n = 0; n < 3; n++) {
                                        if (sources[n] != null && !isCleared(sources[n])) {
                                            break typeSwitch;
                                        }
                                    }
                                    for (; slot < 3; slot++) {
                                        if (targets[slot] != null) {
                                            targets[slot].disable();
                                        }
                                    }
                                    kill();
                                    break typeSwitch;
                                case 10:
                                    // Integer division sets the threshold: with player params[3] =
                                    // 100, targets enable once params[4] is 20 or less.
                                    if (Game.player.params[4] <= Game.player.params[3] / 5) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].enable();
                                            }
                                        }
                                    }
                                    break typeSwitch;
                                case 11:
                                case 13:
                                case 14:
                                    // Only the first non-null target is activated, and the link is
                                    // then removed.
                                    if (Game.rectsOverlap(bounds, Game.player.bounds)) {
                                        for (int n = 0; n < 3; n++) {
                                            if (targets[n] != null) {
                                                Game.activate(targets[n], 0);
                                                break actionSwitch;
                                            }
                                        }
                                    }
                                    break typeSwitch;
                                case 12:
                                    // The first slot whose source is missing or defeated and that
                                    // has a target is activated, and the link ends. A missing
                                    // source fires at once.
                                    for (int n = 0; n < 3; n++) {
                                        if (sources[n] == null) {
                                            if (targets[n] != null) {
                                                Game.activate(targets[n], 0);
                                                break actionSwitch;
                                            }
                                        } else if (isDefeated(sources[n]) && targets[n] != null) {
                                            Game.activate(targets[n], 0);
                                            break actionSwitch;
                                        }
                                    }
                                    break typeSwitch;
                                case 21:
                                    if (sameLayer(this, Game.player) && Game.rectsOverlap(bounds, Game.player.bounds)) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                Actor targetActor = targets[slot];
                                                targetActor.mode = 1;
                                                targetActor.setPriority(70);
                                            }
                                        }
                                        kill();
                                    }
                                    break typeSwitch;
                                case 23:
                                    {
                                        // Every resolved source must be in state 4 before the
                                        // shared groupTimer starts counting. On expiry the sources
                                        // and this link are removed, targets[0] is enabled and the
                                        // encounter flag is cleared.
                                        int ready = 1;
                                        for (int n = 0; n < 3; n++) {
                                            if (sources[n] != null && sources[n].state != 4) {
                                                ready = 0;
                                            }
                                        }
                                        if (ready != 0 && (groupTimer -= MathUtil.frameTime) <= 0) {
                                            for (int n = 0; n < 3; n++) {
                                                if (sources[n] != null) {
                                                    sources[n].kill();
                                                }
                                            }
                                            kill();
                                            targets[0].enable();
                                            Game.encounterActive = false;
                                        }
                                        break typeSwitch;
                                    }
                                case 24:
                                    {
                                        // Action 24 enables its targets on every frame in which
                                        // all resolved sources are enabled, and it never removes
                                        // itself.
                                        int ready = 1;
                                        for (int n = 0; n < 3; n++) {
                                            if (sources[n] != null && !sources[n].isEnabled()) {
                                                ready = 0;
                                            }
                                        }
                                        for (; slot < 3; slot++) {
                                            if (ready != 0 && targets[slot] != null) {
                                                targets[slot].enable();
                                            }
                                        }
                                        break typeSwitch;
                                    }
                                case 25:
                                    if (sameLayer(this, Game.player) && Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].kill();
                                            }
                                        }
                                        kill();
                                    }
                                    break typeSwitch;
                                case 26:
                                    if (sameLayer(this, Game.player) && Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
                                        for (; slot < 3; slot++) {
                                            if (targets[slot] != null) {
                                                targets[slot].flags |= 0x10;
                                            }
                                        }
                                        kill();
                                    }
                                    break typeSwitch;
                                case 27:
                                    {
                                        // Every resolved source must be on this layer and inside
                                        // bounds. A single source outside blocks the action.
                                        int allInside = 1;
                                        for (int n = 0; n < 3; n++) {
                                            if (sources[n] != null && (!sameLayer(this, sources[n]) || !Game.pointInRect(sources[n].posX, sources[n].posY, bounds))) {
                                                allInside = 0;
                                            }
                                        }
                                        if (allInside != 0) {
                                            for (; slot < 3; slot++) {
                                                if (targets[slot] != null) {
                                                    targets[slot].enable();
                                                }
                                            }
                                            kill();
                                        }
                                        break typeSwitch;
                                    }
                                case 28:
                                    {
                                        // Any one triggered source fires the action. Action 28
                                        // enables its targets and action 29 removes them.
                                        int triggered = 0;
                                        for (int n = 0; n < 3; n++) {
                                            if (sources[n] != null && sources[n].isTriggered()) {
                                                triggered = 1;
                                            }
                                        }
                                        if (triggered != 0) {
                                            for (; slot < 3; slot++) {
                                                if (targets[slot] != null) {
                                                    targets[slot].enable();
                                                }
                                            }
                                            kill();
                                        }
                                        break typeSwitch;
                                    }
                                case 29:
                                    {
                                        int triggered = 0;
                                        for (int n = 0; n < 3; n++) {
                                            if (sources[n] != null && sources[n].isTriggered()) {
                                                triggered = 1;
                                            }
                                        }
                                        if (triggered != 0) {
                                            for (; slot < 3; slot++) {
                                                if (targets[slot] != null) {
                                                    targets[slot].kill();
                                                }
                                            }
                                            kill();
                                        }
                                        break typeSwitch;
                                    }
                                case 34:
                                    {
                                        // A type-20 source counts through the actor named by its
                                        // params[6] when that actor is activated and inside.
                                        // Otherwise the source itself must be activated and
                                        // inside. Other sources only need to be inside on this
                                        // layer.
                                        int inside = 0;
                                        for (int n = 0; n < 3; n++) {
                                            if (sources[n] != null) {
                                                if (sources[n].type == 20) {
                                                    Actor linkedActor = lookupActor(sources[n].params[6]);
                                                    if (linkedActor != null && linkedActor.isActivated() && sameLayer(this, linkedActor) && Game.pointInRect(linkedActor.posX, linkedActor.posY, bounds)) {
                                                        inside = 1;
                                                    } else if (sameLayer(this, sources[n]) && sources[n].isActivated()
                                                            && Game.pointInRect(sources[n].posX, sources[n].posY, bounds)) {
                                                        inside = 1;
                                                    }
                                                } else if (sameLayer(this, sources[n]) && Game.pointInRect(sources[n].posX, sources[n].posY, bounds)) {
                                                    inside = 1;
                                                }
                                            }
                                        }
                                        if (inside != 0) {
                                            for (; slot < 3; slot++) {
                                                if (targets[slot] != null) {
                                                    targets[slot].enable();
                                                }
                                            }
                                            break;
                                        }
                                        break typeSwitch;
                                    }
                                default:
                                    break typeSwitch;
                            }
                            // Reached only by the one-shot actions; see the dispatch above.
                            kill();
                            break;
                        }
                    case 101:
                        updateType101();
                        break;
                    case 103:
                        updateType103();
                        break;
                    case 104:
                        // Type 104 is a zone whose behaviour is chosen by params[2]. Most modes
                        // test the player's position or hit box against bounds.
                        switch (this.params[2]) {
                            case 3:
                                if (Game.rectsOverlap(Game.player.hitBox, bounds)) {
                                    // params[3] = 1 queues level params[6] with entry point
                                    // params[8]. Any other value completes the current level. The
                                    // zone is removed either way.
                                    if (this.params[3] == 1) {
                                        Game.setNextLevel(this.params[6]);
                                        Game.setEntryPoint(this.params[8]);
                                    } else {
                                        Game.completeLevel();
                                    }
                                    kill();
                                }
                                break;
                            case 4:
                                // While params[9] differs from params[8], it counts down, and the
                                // level ends at 0. When they are equal, counterActive bumps
                                // params[8]. Example: with both at 5, params[8] becomes 6, and
                                // params[9] then runs 4, 3, 2, 1, 0 over the next five frames.
                                if (this.params[9] != this.params[8]) {
                                    this.params[9]--;
                                    if (this.params[9] <= 0) {
                                        Game.endLevel();
                                        kill();
                                    }
                                    break;
                                }
                                if (counterActive != 0) {
                                    this.params[8]++;
                                }
                                break;
                            case 5:
                                if (Game.rectsOverlap(Game.player.bounds, bounds)) {
                                    ((Actor) Game.player).hasCollected = true;
                                    // Bit params[10] is set in both flag words, so params[3] = 3
                                    // adds 8. Java masks int shift counts to 5 bits, so only 0..31
                                    // give distinct bits.
                                    Game.itemFlags |= 1 << this.params[10];
                                    Game.savedItemFlags |= 1 << this.params[10];
                                    kill();
                                }
                                break;
                            case 6:
                                if (Game.rectsOverlap(Game.player.hitBox, bounds)) {
                                    // Because enabled is true here, the switch params[6] is set to
                                    // true exactly when params[3] is 1.
                                    Game.setSwitch(this.params[3] != 1 ? false : enabled, this.params[6]);
                                    kill();
                                }
                                break;
                            case 7:
                                // Unless flag 65536 is set, this re-points or clears the player's
                                // linkedTrigger on every frame, so the last such zone updated
                                // wins.
                                if (!hasFlag(65536)) {
                                    if (this.params[3] == 1) {
                                        Game.player.linkedTrigger = this;
                                    } else {
                                        Game.player.linkedTrigger = null;
                                    }
                                }
                                break;
                            case 10:
                                // This writes 1 or -1 to the player's params[1] on every frame, so
                                // with several such zones the last one updated decides.
                                if (sameLayer(this, Game.player) && Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
                                    Game.player.params[1] = 1;
                                    break;
                                }
                                Game.player.params[1] = -1;
                                break;
                            case 11:
                                if (sameLayer(this, Game.player) && !Game.player.isHurt() && !Game.player.isDead() && Game.player.state != 24
                                        && Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
                                    // While the player is inside and able, the zone turns the
                                    // heading params[7] into an angle and applies it. It stops the
                                    // player's own movement and links the player to the zone.
                                    // Leaving clears the link only if it still points here, so
                                    // another zone's link survives.
                                    heading = MathUtil.toAngle(this.params[7]);
                                    if (Game.player.state != 5) {
                                        Game.player.heading = heading;
                                    }
                                    Game.player.setMoving(false);
                                    Game.player.updateType6();
                                    Game.player.resetMotion();
                                    Game.player.linked = this;
                                } else if (Game.player.linked == this) {
                                    Game.player.linked = null;
                                }
                                refreshZone();
                                break;
                            case 12:
                                if (sameLayer(this, Game.player) && Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
                                    // These values are written only while someone is inside.
                                    // Leaving keeps the last value.
                                    playerAreaValue = this.params[3];
                                }
                                if (sameLayer(this, Game.companion) && Game.pointInRect(Game.companion.posX, Game.companion.posY, bounds)) {
                                    partnerAreaValue = this.params[3];
                                    focusOn(this.params[16], false);
                                }
                                break;
                            case 13:
                                if (sameLayer(this, Game.player) && Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
                                    ((Actor) Game.player).mode = 1;
                                    Game.player.owner = this;
                                    break;
                                }
                                if (this == Game.player.owner) {
                                    ((Actor) Game.player).mode = 0;
                                }
                                break;
                            case 14:
                                if (Game.rectsOverlap(bounds, Game.player.hitBox)) {
                                    sameLayer(Game.player, 40, 0, 0, 0, -1);
                                    // The cooldown is reloaded only after it has run out, so
                                    // standing in the zone does not keep pushing it back.
                                    if (((Actor) Game.player).hitCooldown <= 0) {
                                        ((Actor) Game.player).hitCooldown = 16;
                                    }
                                    Game.showEffect(8, 85, 90);
                                }
                                break;
                            case 15:
                                updateTrigger15();
                                break;
                            case 18:
                                // The region changes only when the current one is null or has a
                                // different id from property 15. A failed findRegion leaves it
                                // unchanged.
                                if (sameLayer(this, Game.player) && Game.pointInRect(Game.player.posX, Game.player.posY, bounds) && (Game.currentRegion == null || Game.currentRegion.regionId != getProperty(15))) {
                                    Region found = findRegion(getProperty(15));
                                    if (found != null) {
                                        Game.currentRegion = found;
                                    }
                                }
                                break;
                            case 19:
                                if (Game.player.state != 74 && Game.rectsOverlap(bounds, Game.player.bounds)) {
                                    Game.player.switchState(74);
                                }
                                break;
                            case 20:
                                // Every live projectile inside bounds, except subtypes 7, 20, 21
                                // and 28, is forced to state 2. Its own next update then removes
                                // it and spawns its impact.
                                playEffect(3);
                                for (int n = 0; n < Game.projectileCount; n++) {
                                    Actor projectile = Game.projectiles[n];
                                    if (projectile != null && projectile.state != 2 && projectile.params[0] != 28 && projectile.params[0] != 20 && projectile.params[0] != 21
                                            && Game.isInside(projectile, bounds) && projectile.params[0] != 7) {
                                        projectile.state = 2;
                                        // The burst lands up to 2560 away on each axis from the
                                        // projectile, and two actors are spawned there.
                                        int burstX = projectile.posX + MathUtil.randomRange(-2560, 2560);
                                        int burstY = projectile.posY + MathUtil.randomRange(-2560, 2560);
                                        Game.spawn(burstX, burstY, 22, 0);
                                        Game.spawn(burstX, burstY, 4, Game.random(11, 12));
                                    }
                                }
                                break;
                            case 21:
                                updateTrigger21();
                                break;
                            case 22:
                                updateTrigger22();
                                break;
                            case 26:
                                {
                                    // When the tiles under the zone differ from params[6], the
                                    // whole rectangle is refilled and the zone removed. If they
                                    // already match, the zone stays and re-checks each frame.
                                    int tileType = this.params[6];
                                    if (tileType != getTileType()) {
                                        Game.fillTiles(bounds[0], bounds[1], bounds[2], bounds[3], tileType);
                                        if (tileType == 2 && Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
                                            Game.player.switchState(74);
                                        }
                                        kill();
                                    }
                                    break;
                                }
                            case 28:
                                if (Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
                                    Game.shakeScreen(this.params[6], this.params[7], this.params[9]);
                                    kill();
                                }
                                break;
                            case 31:
                                // params[3] = 1 sends an untransformed player to state 51, and any
                                // other value sends a transformed player to state 2. Players in
                                // state 126 are left alone.
                                if (Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
                                    if (this.params[3] == 1) {
                                        if (!Game.player.isTransformed() && Game.player.state != 126) {
                                            Game.player.switchState(51);
                                        }
                                    } else if (Game.player.isTransformed() && Game.player.state != 126) {
                                        Game.player.switchState(2);
                                    }
                                }
                                break;
                            case 32:
                                // params[3] = 1 sets flag 512 with priority 70. Otherwise the flag
                                // is cleared and priority 20 is restored. Checking the flag first
                                // keeps each change to one frame.
                                if (Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
                                    if (this.params[3] == 1) {
                                        if (!Game.player.hasFlag(512)) {
                                            Game.player.setFlag(512);
                                            Game.player.setPriority(70);
                                        }
                                    } else if (Game.player.hasFlag(512)) {
                                        Game.player.clearFlag(512);
                                        Game.player.setPriority(20);
                                    }
                                }
                                break;
                            case 34:
                                // The owner and alternate actors are looked up once by id and
                                // cached. The lookup repeats on later frames while the result is
                                // still null.
                                if (owner == null) {
                                    owner = Game.findActor(this.params[16]);
                                }
                                if (altLinked == null) {
                                    altLinked = Game.findActor(this.params[15]);
                                }
                                if (Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
                                    // params[3] = 1 enables the owner and disables the alternate,
                                    // and any other value does the reverse.
                                    if (this.params[3] == 1) {
                                        owner.enable();
                                        if (altLinked != null) {
                                            altLinked.disable();
                                        }
                                    } else {
                                        owner.disable();
                                        if (altLinked != null) {
                                            altLinked.enable();
                                        }
                                    }
                                }
                                break;
                            case 36:
                                if (Game.pointInRect(Game.player.posX, Game.player.posY, bounds)) {
                                    // Here the lookups happen only while the player is inside.
                                    // Both found actors take priority params[14].
                                    if (owner == null) {
                                        owner = Game.findActor(this.params[16]);
                                    }
                                    if (linked == null) {
                                        linked = Game.findActor(this.params[15]);
                                    }
                                    if (owner != null) {
                                        owner.setPriority(this.params[14]);
                                    }
                                    if (linked != null) {
                                        linked.setPriority(this.params[14]);
                                    }
                                }
                                break;
                            case 40:
                                if (Game.rectsOverlap(Game.player.hitBox, bounds)) {
                                    // params[9] counts overlapping frames and reloads from
                                    // params[8]. With params[8] = 30, one spawn lands within 5120
                                    // of the player every 30 frames spent in the zone.
                                    this.params[9]--;
                                    if (this.params[9] <= 0) {
                                        this.params[9] = this.params[8];
                                        Game.spawn(Game.random(Game.player.posX - 5120, Game.player.posX + 5120), Game.random(Game.player.posY - 5120, Game.player.posY + 5120),
                                                49, 67);
                                    }
                                }
                                break;
                            case 41:
                                if (Game.rectsOverlap(Game.player.hitBox, bounds)) {
                                    this.params[9]--;
                                    if (this.params[9] <= 0) {
                                        // The reload is randomised to params[8] ± 5, and the spawn
                                        // point is a random screen position converted to world
                                        // coordinates.
                                        this.params[9] = Game.random(this.params[8] - 5, this.params[8] + 5);
                                        Game.spawn(Game.fromScreenX(Game.random(0, 240)), Game.fromScreenY(Game.random(0, 320)), 35, 3);
                                        Game.shakeScreen(4, 4, 4);
                                        Game.playSound(17);
                                    }
                                }
                                break;
                            case 42:
                                if (Game.rectsOverlap(Game.player.hitBox, bounds)) {
                                    this.params[9]--;
                                    if (this.params[9] <= 0) {
                                        this.params[9] = this.params[8];
                                        int spawnX = Game.random(Game.player.posX - 5120, Game.player.posX + 5120);
                                        int spawnY = Game.random(Game.player.posY - 5120, Game.player.posY + 5120);
                                        Actor companion = findCompanion(2);
                                        // Only a companion in state 9 is moved. It is placed at a
                                        // random spot within 5120 of the player before a corner is
                                        // chosen.
                                        if (companion != null && companion.state == 9) {
                                            companion.posX = spawnX;
                                            companion.posY = spawnY;
                                            // try the corners in turn until one lands on a walkable tile
                                            int corner = Game.random(0, 3);
                                            int checkY = spawnY;
                                            int checkX = spawnX;
                                            for (; slot < 4; slot++) {
                                                // The first try uses a random corner. After a miss,
                                                // corner is reset to -1, so the later tries test
                                                // corners 0, 1 and 2 in that order. The case key
                                                // (corner << 1) + 1 gives 1, 3, 5 or 7, with offsets
                                                // of ±17664 in x and ±31488 in y.
                                                corner = (corner + slot) % 4;
                                                switch ((corner << 1) + 1) {
                                                    case 1:
                                                        checkY = spawnY - 31488;
                                                        checkX = spawnX + 17664;
                                                        break;
                                                    case 3:
                                                        checkY = spawnY + 31488;
                                                        checkX = spawnX + 17664;
                                                        break;
                                                    case 5:
                                                        checkX = spawnX - 17664;
                                                        checkY = spawnY + 31488;
                                                        break;
                                                    case 7:
                                                        checkY = spawnY - 31488;
                                                        checkX = spawnX - 17664;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // Positions are shifted down by 8 before the tile
                                                // lookup. Tile value 1 accepts the corner.
                                                if (Game.getTileAt(checkX >> 8, checkY >> 8) == 1) {
                                                    break;
                                                }
                                                corner = -1;
                                            }
                                            // On success the companion starts attack 13 and keeps
                                            // the corner's case key in params[1]. If all four
                                            // tries miss, it stays at the spot without attacking.
                                            if (corner != -1) {
                                                companion.startAttack(13);
                                                companion.params[1] = (corner << 1) + 1;
                                            }
                                        }
                                    }
                                }
                                break;
                            case 43:
                                if (Game.rectsOverlap(Game.player.hitBox, bounds)) {
                                    this.params[9]--;
                                    if (this.params[9] <= 0) {
                                        this.params[9] = this.params[8];
                                        Actor companion = findCompanion(3);
                                        if (companion != null && companion.state == 9) {
                                            // A companion in state 9 is placed 12800 above the
                                            // player and starts attack 10.
                                            companion.posX = Game.player.posX;
                                            companion.posY = Game.player.posY - 12800;
                                            companion.startAttack(10);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 106:
                        updateType106();
                        break;
                    case 107:
                        updateType107();
                        break;
                    case 109:
                        updateType109();
                        break;
                    case 110:
                        if (this.params[6] == 1) {}
                        break;
                    case 113:
                        updateType113();
                        break;
                    case 114:
                        updateType114();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Three-argument form: forwards with true as the fourth argument.
     */
    public final void setup(int first, int second, int third) {
        setup(first, second, third, true);
    }

    /** The main animator's animation, or -1 without one. */
    final int getAnimation() {
        return animator != null ? animator.sequenceIndex : -1;
    }

    /** The main animator's frame, or 0 without one. */
    final int currentFrame() {
        return animator != null ? animator.frameIndex : 0;
    }

    /**
     * Replaying the current animation after a call made with loop -1 first resets the animator
     * with play(-1, 1), so the new loop value takes effect from the start. Without a main
     * animator, nothing happens and animLoop is not updated.
     */
    final void playAnimation(int animation, int loop) {
        if (animator != null) {
            if (this.animLoop == -1 && loop != -1 && animation == getAnimation()) {
                animator.play(-1, 1);
            }
            animator.play(animation, loop);
            this.animLoop = loop;
        }
    }

    /**
     * Unlike playAnimation, this always resets the animator before playing, even for a different
     * animation.
     */
    final void restartAnimation(int animation, int loop) {
        if (animator != null) {
            animator.play(-1, 1);
            animator.play(animation, loop);
            this.animLoop = loop;
        }
    }

    /**
     * Two-argument form: adds true and goes through the three-argument overload.
     */
    public final void setup(int first, int second) {
        setup(first, second, true);
    }

    /**
     * Spawns a type-35 variant-7 arc one depth above this actor. Flags 2052 set the 4 and 2048
     * bits tested elsewhere in this class. The arc's params[4..9] hold start, control and end
     * points. Example: from anchor (0, 1000) to (2000, 3000), the control point is (1000, -11800).
     * The shift binds after the addition, so midX is the sum halved.
     */
    public final Actor spawnArc(int endX, int endY) {
        Actor arc = Game.spawn(posX, posY, 35, 7);
        arc.setFlag(2052);
        arc.depth = depth + 1;
        int startX = anchor[0];
        int startY = anchor[1];
        int midX = startX + endX >> 1;
        int peakY;
        if (startY <= endY) {
            peakY = startY;
        } else {
            peakY = endY;
        }
        arc.params[2] = 0;
        arc.params[4] = startX;
        arc.params[5] = startY;
        arc.params[6] = midX;
        int[] params = arc.params;
        peakY -= 12800;
        params[7] = peakY;
        arc.params[8] = endX;
        arc.params[9] = endY;
        return arc;
    }

    /**
     * params[0] holds the remaining amount. Reaching 0 or below enters state 4. Otherwise, when
     * sources 0 or 3 hit an actor that can react and is not already in state 2 or 3, it targets
     * the player and enters state 2. Example: with 10 left, a hit of 4 leaves 6 and may trigger a
     * reaction, while a hit of 10 enters state 4.
     */
    public final void takeDamage(int amount, int source) {
        params[0] -= amount;
        if (params[0] <= 0) {
            enterState(4);
        } else if (canReact() && state != 2 && state != 3 && (source == 0 || source == 3)) {
            target = Game.player;
            enterState(2);
        }
    }
	// Called by the folder under these names and found nowhere in it: the bodies were lost, so they do
	// nothing and give 0, false or null.
	static int attackRange;
	static Object attackTable;
	int cellX;
	int cellY;
	static int chargeTimer;
	static int offsetStep;
	static int phase;
	boolean scrolling;
	boolean skipping;
	int[] slots;
	static int spawnGap;
	TextScroller textScroller;
	static int[] trailBuffer;
	int activate(int p0) { return 0; }
	void advanceMode() {}
	void advancePhase() {}
	int anchorX(int p0) { return 0; }
	int anchorY(int p0) { return 0; }
	void applyActionToObject(Actor p0, int p1, int p2, int p3, int p4, int p5, int p6, boolean p7) {}
	void applyActionWithDefault(Actor p0, int p1, int p2, int p3, int p4, int p5, boolean p6) {}
	int applyDamage(int p0, int p1) { return 0; }
	void applyEffect(int p0, int p1, int p2, boolean p3) {}
	void applyImpact(int p0, int p1, int p2, int p3, int p4) {}
	void applyMoveToPlayer() {}
	void applyMovement() {}
	void applyPlayerHit(PlayerActor p0, int p1, int p2, int p3, int p4, int p5) {}
	void applyScreenPosition() {}
	static void applySpawnParam(Actor p0, int p1) {}
	void applySpriteState(TileMap p0, boolean p1, int p2) {}
	void applyVariant(int p0) {}
	int assignSlotAnimation(int p0) { return 0; }
	int attackDamage() { return 0; }
	int baseDamage(int p0) { return 0; }
	void beginAction() {}
	int boundsX(int[] p0) { return 0; }
	int boundsY(int[] p0) { return 0; }
	boolean canFollowPath() { return false; }
	boolean canIdle() { return false; }
	boolean canMoveTo(int p0, int p1) { return false; }
	boolean canPass(int p0, int p1) { return false; }
	static boolean canReach(Actor p0, Actor p1) { return false; }
	boolean canReact() { return false; }
	boolean canSeePoint(int p0, int p1) { return false; }
	int centerX(int[] p0) { return 0; }
	int checkCell(int p0, int p1, int p2) { return 0; }
	boolean checkDownInput() { return false; }
	boolean checkPathTo(int p0, boolean p1) { return false; }
	void clearState() {}
	void computeFrameRect(TileMap p0, int[] p1, int p2, int p3, int p4, int p5, int p6) {}
	int computeHealth(Actor p0, int p1, int p2) { return 0; }
	void computeMoveVector(int p0, int p1) {}
	void computeSpriteBounds(Sprite p0, int p1, int p2, int p3, int[] p4, int p5) {}
	void computeSpriteBounds(TileMap p0, int[] p1, int p2, int p3, int p4, int p5, int p6) {}
	int computeTilePosition(int p0, int p1) { return 0; }
	int countSlot(int p0) { return 0; }
	static Actor createCharacter(int p0, int p1) { return null; }
	void damageAt(int p0, int p1, int p2, int p3, int p4) {}
	void dealDamage(Actor p0, int p1, int p2, int p3, int p4, int p5) {}
	void dealDamage(int p0, int p1, int p2, int p3, int p4, int p5) {}
	void destroy() {}
	int directionOf(int p0, int p1) { return 0; }
	int directionTo(int p0, int p1) { return 0; }
	void disable() {}
	void drawItemAt(CanvasPainter p0, int p1, int p2, int p3) {}
	void drawLabel(CanvasPainter p0, int p1) {}
	void drawLayer(Sprite p0, int p1) {}
	void drawLayerAt(Sprite p0, int p1, int p2, int p3) {}
	void drawStatus(CanvasPainter p0) {}
	void drawString(CanvasPainter p0, String p1, int p2, int p3, int p4) {}
	int drawText(CanvasPainter p0, String p1, int p2, int p3, int p4) { return 0; }
	int drawText(CanvasPainter p0, String p1, short[] p2, int p3, int p4, int p5, short p6, int p7) { return 0; }
	boolean dropItem(int p0, boolean p1) { return false; }
	void enable() {}
	Sprite ensureAnimation(TileMap p0, Sprite p1, int p2, int p3) { return null; }
	void faceLeft() {}
	void faceRight() {}
	void faceTowards(Actor p0) {}
	int faceTowards(int p0, int p1) { return 0; }
	Actor findCompanion(int p0) { return null; }
	Region findRegion(int p0) { return null; }
	void fireProjectile(int p0, int p1, int p2, boolean p3) {}
	void focusOn(int p0, boolean p1) {}
	int getDirectionalAnim(int p0, int p1, int p2) { return 0; }
	int getFrameCount() { return 0; }
	int getFrameFlags(int p0, int p1) { return 0; }
	int getFrameWidth() { return 0; }
	Sprite getOrigin() { return null; }
	int getProperty(int p0) { return 0; }
	int getSpawnKind() { return 0; }
	int getSpeed() { return 0; }
	Actor getSprite() { return null; }
	int getSubtype() { return 0; }
	int getTick() { return 0; }
	int getTileType() { return 0; }
	boolean hasFinished(int p0) { return false; }
	boolean hasLimitedEnergy() { return false; }
	boolean hasLineOfSight(int p0, int p1, int p2, int p3) { return false; }
	boolean hasObstacleBetween(Actor p0, Actor p1) { return false; }
	boolean hasReducedEnergy() { return false; }
	boolean hasSlot(int p0) { return false; }
	boolean hasSlotMatch(int p0) { return false; }
	boolean hasVariant() { return false; }
	void hitActor(Actor p0, int p1, int p2, int p3, int p4, int p5) {}
	void hurt(Actor p0, int p1, int p2) {}
	void initTrigger() {}
	void initialize() {}
	int interactWith(Actor p0, int p1, int p2, int p3, int p4, int p5, boolean p6) { return 0; }
	void interactWithOption(Actor p0, int p1, int p2, int p3, int p4, int p5, boolean p6) {}
	boolean isActivated() { return false; }
	boolean isAiming() { return false; }
	boolean isAlive() { return false; }
	boolean isAllied(Actor p0, Actor p1) { return false; }
	boolean isAlly() { return false; }
	boolean isAnimating() { return false; }
	boolean isAtHome() { return false; }
	boolean isAwake() { return false; }
	boolean isBattleIdle() { return false; }
	boolean isBattleMode() { return false; }
	boolean isBlocking() { return false; }
	boolean isBusy() { return false; }
	static boolean isBusy(Actor p0) { return false; }
	boolean isCleared(Actor p0) { return false; }
	static boolean isCombatKeyHeld() { return false; }
	boolean isDead() { return false; }
	static boolean isDead(Actor p0) { return false; }
	boolean isDefeated(Actor p0) { return false; }
	boolean isDropAllowed(int p0) { return false; }
	boolean isDying() { return false; }
	boolean isEnabled() { return false; }
	static boolean isEnemyKind(int p0) { return false; }
	boolean isEngineer() { return false; }
	boolean isEnraged() { return false; }
	boolean isEscaping() { return false; }
	boolean isFalling() { return false; }
	boolean isFlagSet(int p0, int p1) { return false; }
	boolean isFollowing() { return false; }
	boolean isGrabbable() { return false; }
	boolean isHeavyType() { return false; }
	boolean isHittableKind(int p0) { return false; }
	boolean isIdle() { return false; }
	boolean isIgnored(Actor p0) { return false; }
	boolean isImmune(Actor p0) { return false; }
	boolean isImpactType(int p0) { return false; }
	void isInRangeOf(int p0, int p1, int p2) {}
	boolean isInactive() { return false; }
	boolean isLarge() { return false; }
	boolean isLifting() { return false; }
	boolean isMoving() { return false; }
	boolean isNear(int p0) { return false; }
	boolean isOpen() { return false; }
	boolean isPaused() { return false; }
	boolean isPushable() { return false; }
	boolean isRescued() { return false; }
	boolean isRunning() { return false; }
	boolean isScientist() { return false; }
	boolean isShielded() { return false; }
	boolean isShown() { return false; }
	boolean isSlotAEmpty() { return false; }
	boolean isSlotBEmpty() { return false; }
	boolean isSoldier() { return false; }
	boolean isSolid() { return false; }
	static boolean isSpawnAllowed(int p0) { return false; }
	boolean isSpriteless(int p0) { return false; }
	boolean isThrown() { return false; }
	boolean isTouching(Actor p0, Actor p1) { return false; }
	boolean isTriggered() { return false; }
	boolean isUpdatable() { return false; }
	boolean isWaiting() { return false; }
	boolean isWeaponOne() { return false; }
	boolean isWeaponTwo() { return false; }
	Sprite loadAnimation(TileMap p0, Sprite p1, int p2, int p3) { return null; }
	void lookAt(int p0, int p1) {}
	Actor lookupActor(int p0) { return null; }
	static int lookupFrameIndex(Actor p0, int p1, int p2) { return 0; }
	static int mapTypeToFrame(int p0) { return 0; }
	short[] measure(String p0, int p1) { return null; }
	int midpoint2(int[] p0) { return 0; }
	void moveForward() {}
	int moveSpeed() { return 0; }
	boolean movesHorizontally() { return false; }
	void onChildDestroyed(Actor p0) {}
	boolean overlapsWith(Actor p0) { return false; }
	void paintExtra(CanvasPainter p0) {}
	int pickAbilityTarget() { return 0; }
	int pickSlot() { return 0; }
	void playEffect(int p0) {}
	void preUpdate() {}
	void prepareLayer(Sprite p0) {}
	int readOffsetX(int p0) { return 0; }
	int readOffsetY(int p0) { return 0; }
	void receiveBossHit(int p0, int p1, boolean p2) {}
	void receiveDamage(int p0, int p1, int p2, boolean p3) {}
	void receiveEventHit(int p0, int p1, int p2) {}
	void receiveHit(int p0, int p1, int p2, boolean p3) {}
	void receiveObjectHit(int p0, int p1) {}
	void receiveRobotHit(int p0, int p1, boolean p2) {}
	void refresh() {}
	void refresh(boolean p0) {}
	void refreshBodyAnim(int p0) {}
	void refreshHeadAnim(int p0) {}
	void refreshZone() {}
	void releaseActor(Actor p0) {}
	static void removeActor(Actor p0) {}
	void removeFromPending(Actor p0) {}
	int reset() { return 0; }
	void resetAnimation(int p0, int p1) {}
	int resetState() { return 0; }
	void resetToState(int p0) {}
	void restartSequence(int p0, int p1) {}
	boolean sameLayer(Actor p0, Actor p1) { return false; }
	void sameLayer(PlayerActor p0, int p1, int p2, int p3, int p4, int p5) {}
	static int scaledDistance(int p0, int p1) { return 0; }
	static int scaledStat(Actor p0, int p1, int p2) { return 0; }
	void searchForPath() {}
	void selectFrame(int p0) {}
	void setAction(int p0) {}
	void setAction(int p0, int p1) {}
	void setActive(boolean p0) {}
	int setAlign(int p0) { return 0; }
	void setAnimation(int p0, int p1) {}
	void setAnimationPosition(Sprite p0, int p1, int p2, int p3) {}
	void setAttacker(Actor p0) {}
	void setAttacker(PlayerActor p0) {}
	void setBehavior(int p0) {}
	static int setBits(int p0, int p1) { return 0; }
	void setBrickState(int p0) {}
	void setCamelState(int p0) {}
	void setDirtyFlag(Sprite p0) {}
	void setEnemyState(int p0) {}
	void setFacing(int p0, int p1) {}
	int setFlag(int p0) { return 0; }
	void setFlagValue(Actor p0, int p1) {}
	void setHeading(int p0, int p1) {}
	void setHitVariant(int p0) {}
	void setInteractiveState(int p0) {}
	void setOpen(boolean p0) {}
	void setPalette(int p0) {}
	void setPlankState(int p0) {}
	int setPosition(int p0, int p1) { return 0; }
	int setPosition(int p0, int p1, int p2) { return 0; }
	void setPositionXY(int p0, int p1) {}
	void setPriority(int p0) {}
	void setSecondaryValue(int p0) {}
	void setSequenceForced(int p0, int p1) {}
	void setSpeed2(int p0) {}
	void setState4(int p0) {}
	void setStatus(int p0) {}
	void setTargetPoint(int p0, int p1) {}
	void setup(int p0, int p1, boolean p2) {}
	void setup(int p0, int p1, int p2, boolean p3) {}
	static boolean sharesLayer(Actor p0, Actor p1) { return false; }
	static boolean sharesLayer(Actor p0, PlayerActor p1) { return false; }
	void showActionPrompt() {}
	void showHint(int p0, int p1, int p2) {}
	void snapTo2() {}
	static void spawn(int p0, int p1, int p2, boolean p3, boolean p4, short[] p5) {}
	Actor spawnDebris(int p0, int p1, int p2) { return null; }
	boolean spawnEffect(int p0, int p1, int p2) { return false; }
	void spawnEffect(int p0, int p1, int p2, boolean p3, boolean p4, Actor p5) {}
	int spawnEffectAt(int p0, int p1, int p2) { return 0; }
	static int spawnTypeFor(Integer p0) { return 0; }
	static int spawnWeight(int p0) { return 0; }
	int start(TileMap p0, short p1, short p2, short p3) { return 0; }
	Actor start(int p0, Object p1) { return null; }
	int start(int p0, Actor p1) { return 0; }
	void startAttack(int p0) {}
	Sprite startOverlay(TileMap p0, Sprite p1, int p2, int p3) { return null; }
	int statForLevel(Actor p0, int p1, int p2) { return 0; }
	int stepMove(int p0, int p1, int p2) { return 0; }
	int stepSize() { return 0; }
	int stepTowards(int p0, int p1) { return 0; }
	int stop() { return 0; }
	void strike(int p0, int p1, boolean p2) {}
	int sumSlot(int p0) { return 0; }
	void syncFromScreen() {}
	void syncPosition() {}
	void syncScreenPosition() {}
	int totalDropWeight() { return 0; }
	void updateBeam() {}
	void updateBox(int p0) {}
	void updateDefault() {}
	void updateScreenPos() {}
	void updateStatus() {}
	void updateTimers() {}
	void updateTrigger() {}
	void updateTrigger15() {}
	void updateTrigger21() {}
	void updateTrigger22() {}
	void updateType1() {}
	void updateType101() {}
	void updateType103() {}
	void updateType106() {}
	void updateType107() {}
	void updateType109() {}
	void updateType11() {}
	void updateType113() {}
	void updateType114() {}
	void updateType12() {}
	void updateType13() {}
	void updateType14() {}
	void updateType15() {}
	void updateType16() {}
	void updateType19() {}
	void updateType20() {}
	void updateType22() {}
	void updateType23() {}
	void updateType24() {}
	void updateType26() {}
	void updateType31() {}
	void updateType36() {}
	void updateType37() {}
	void updateType39() {}
	void updateType4() {}
	void updateType41() {}
	void updateType43() {}
	void updateType5() {}
	void updateType6() {}
	void updateType7() {}
	void updateType9() {}
	void useSkill(int p0, int p1, boolean p2) {}
}
