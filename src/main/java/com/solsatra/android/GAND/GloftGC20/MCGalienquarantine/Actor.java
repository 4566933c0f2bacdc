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
	static int[] attackRect;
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
	static int commandCount = 0;
	/**
	 * Holds indices into Game.actors; drawActorsInLayers reads the first commandCount of them in
	 * order.
	 */
	static short[] commandBuffer = new short[500];
	static int[] scratch = new int[4];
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
	int state;
	int prevState;
	/**
	 * Numbered per-actor slots shared by many methods: params[5] and params[7] hold head and body
	 * directions, and params[16] and params[20] hold the beam angle and length.
	 */
	int[] params;
	int[] hitBox;
	int layer;
	int depth;
	// positions are 24.8 fixed point
	int posY;
	int posZ;
	int velX;
	int velY;
	int accelX;
	int accelY;
	int screenX;
	int screenY;
	int flipFlags;
	int[] bodyBox;
	int kind;
	int posX;
	int[] attackBox;
	Actor owner;
	public Position position;
	private int animTimer;
	private int spriteShiftY;
	private int frameTimer;
	private int palette;
	AnimPlayer mainAnim;
	AnimPlayer effectAnim;
	AnimPlayer hitAnim;
	AnimPlayer auraAnim;
	Controller controller;
	PathData path;
	Actor target;
	Actor attacker;
	Actor leader;
	Actor follower;
	Position spawnPoint;
	int[] bounds = new int[4];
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
	 * The shift binds tighter than &, so this tests (1 << bit) & value; for example, hasBit(3, 8)
	 * is true because 1 << 3 is 8.
	 */
	private static boolean hasBit(int bit, int value) {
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
			tileX = MathUtil.toInt(this.posX) / 20;
			tileY = MathUtil.toInt(this.posY) / 20;
			int tile;
			do {
				tileY++;
				tile = Game.getTile(tileX, tileY);
			} while (tile != 1 && tile != 12);
		} else {
			tileX = tileDx + MathUtil.toInt(this.posX) / 20;
			tileY = MathUtil.toInt(this.posY) / 20 + tileDy;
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
		record[2] = (short) MathUtil.toInt(x);
		record[3] = (short) MathUtil.toInt(y);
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
			actor.parseRecord(kind, record);
			Game.registerActor(actor);
		} else if (kind == 2 && Game.alienCount >= 60) {
			actor = null;
		} else {
			actor = new Actor();
			actor.parseRecord(kind, record);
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
	private AnimPlayer prepareAnim(Sprite sprite, AnimPlayer anim, int animation, int flags) {
		if (anim == null || anim.sprite != sprite) {
			anim = new AnimPlayer(sprite, screenX, screenY);
		}
		if (anim.isFinished()) {
			anim.setAnim(animation, flags);
		}
		return anim;
	}

	private void hitNearby(int damage, int hitType, int mask, boolean strong) {
		// bodyBox is refreshed first, and an empty body box means nothing is hit.
		updateBox(0);
		if (!Game.isEmptyRect(bodyBox)) {
			// The player is tested separately here and is gated by mask bit 1.
			if (hasMask(mask, 1) && (sameGroup(Game.player, this) || hitType == 2 || hitType == 3)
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
						&& (hasMask(mask, 1) || other.kind != 0) && (hasMask(mask, 2) || other.kind != 11)
						&& (hasMask(mask, 4) || !isEnemyKind(other.kind) && other.kind != 12)
						&& (!hasMask(mask, 4) || other.kind != 12 || isPushable())) {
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
		bonus.addFlags(2048);
		// The source's group flags 1024 and 512 are copied so sameGroup treats the bonus like its
		// source, which is the player when no source is given.
		if (source.hasFlag(1024)) {
			bonus.addFlags(1024);
		}
		if (source.hasFlag(512)) {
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
			if (actor.layer >= firstLayer && actor.layer <= lastLayer && actor.mainAnim != null && !actor.hasFlag(1024)) {
				Sprite sprite = actor.mainAnim.sprite;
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
				int x = hasMask(frameFlags, 1) ? -dx : dx;
				int y = hasMask(frameFlags, 2) ? -dy : dy;
				int flags = (actor.flipFlags | frameFlags) & 3;
				// Fixed-point positions are shifted right by 8 bits to give pixels.
				AnimPlayer.drawFrame(actor.mainAnim.sprite, actor.mainAnim.getFrame(), x + (actor.posX >> 8),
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
			Sprite sprite = effectAnim.sprite;
			// Types 3, 4 and 5 draw nothing. Type 28 draws a line of width 2 or 3, chosen at
			// random, along angle params[16] for params[20] pixels.
			if (type != 3 && type != 4 && type != 5) {
				if (type == 28) {
					updateBeam();
					int length = params[20];
					int endX = MathUtil.toInt(MathUtil.cos(params[16]) * length) + screenX;
					int endY = screenY + MathUtil.toInt(length * MathUtil.sin(params[16]));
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
						sprite.paintFrame(painter, frame, 0, Game.toScreenX(x), Game.toScreenY(y), 0);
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
	private static void applySpriteFlags(Sprite sprite, boolean enable, int mode) {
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
			Sprite.setCacheMode(mode);
		}
	}

	private static void getFrameRect(Sprite sprite, int[] rect, int frame, int module, int x, int y, int flags) {
		// x and y arrive in 24.8 fixed point and are turned into pixels here.
		int px = x >> 8;
		int py = y >> 8;
		if (GameSettings.precomputedRects) {
			int moduleFlags = sprite.frameModuleFlags[sprite.frameModuleStart[frame] + module] & 0xf;
			if (GameSettings.transformTable) {
				if ((flags & 1) != 0) {
					moduleFlags = Sprite.flipXTable[moduleFlags & 7] | moduleFlags & ~7;
				}
				if ((flags & 2) != 0) {
					moduleFlags = Sprite.flipYTable[moduleFlags & 7] | moduleFlags & ~7;
				}
				if ((flags & 4) != 0) {
					moduleFlags = Sprite.rotateTable[moduleFlags & 7] | moduleFlags & ~7;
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
			Sprite.boundMinX = Integer.MAX_VALUE;
			Sprite.boundMinY = Integer.MAX_VALUE;
			Sprite.boundMaxX = Integer.MIN_VALUE;
			Sprite.boundMaxY = Integer.MIN_VALUE;
			// The bounds start at extreme values so the first painted module sets them.
			// measureMode is raised only around this one paint call.
			Sprite.measureMode = 1;
			sprite.paintFrame(null, frame, module, px, py, flags);
			Sprite.measureMode = 0;
			rect[0] = Sprite.boundMinX;
			rect[1] = Sprite.boundMinY;
			rect[2] = Sprite.boundMaxX;
			rect[3] = Sprite.boundMaxY;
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
	private static void setLoopFlag(AnimPlayer anim) {
		anim.flags |= 1;
	}

	/**
	 * The actor's palette is copied and the flags are overwritten rather than merged.
	 * restartAnimAt below leaves the palette unchanged.
	 */
	private void restartAnim(AnimPlayer anim, int flags) {
		if (anim != null) {
			anim.palette = palette;
			anim.flags = flags;
			anim.setPosition(screenX, screenY);
			anim.reset();
		}
	}

	private static void restartAnimAt(AnimPlayer anim, int x, int y, int flags) {
		if (anim != null) {
			anim.flags = flags;
			anim.setPosition(x, y);
			anim.reset();
		}
	}

	private void getCollisionRect(AnimPlayer anim, int frame, int module, int boxIndex, int[] rect, int flags) {
		int moduleId = anim.sprite.getModuleId(frame, module);
		Sprite sprite = anim.sprite;
		// The box count is the gap between successive collisionOffsets entries for the module;
		// when boxIndex is out of range the rect is left untouched.
		int boxCount = GameSettings.hasCollisionData && sprite.collisionOffsets != null
				? sprite.collisionOffsets[moduleId + 1] - sprite.collisionOffsets[moduleId] : 0;
		if (boxCount > boxIndex) {
			anim.sprite.getCollisionRect(frame, module, boxIndex, rect, flags & 7);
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
		Sprite sprite = Game.sprites[3];
		if (type == 0) {
			int animation = Game.randomRange(0, 3);
			effectAnim = prepareAnim(sprite, effectAnim, animation, 1);
		} else if (type == 1) {
			auraAnim = prepareAnim(Game.sprites[22], auraAnim, 0, 1);
		} else if (type == 2) {
			hitAnim = prepareAnim(sprite, hitAnim, 9, 1);
		} else if (type == 3) {
			Game.playSound(42);
			Sprite beamSprite = Game.sprites[53];
			int animation = Game.randomRange(15, 20);
			effectAnim = prepareAnim(beamSprite, effectAnim, animation, 1);
		} else if (type == 4) {
			auraAnim = prepareAnim(Game.sprites[30], auraAnim, 0, 1);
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
}
