package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

final class Actor {
	public short typeId;
	int flag;
	public int groupId;
	public int slot = -1;
	public SoundPlayer animator;
	public int animId;
	public int spriteSet;
	public int posX;
	public int posY;
	public int animFrame;
	public int pathIndex;
	int speed = 0;
	int flags = 0;
	int velX = 0;
	int velY = 0;
	int spawnX;
	int spawnY;
	public Actor target;
	Actor partner;
	private int timer;
	final byte[] stateBytes = new byte[19];
	final short[] stats = new short[10];

	private int cooldown4 = 0;
	private int idleTimer = 0;
	private int actionTimer2 = 0;
	private int pathOffset;
	private int baseFrame;
	private int mirror;
	private int moveCounter;

	int[] bounds;

	static Actor firstActor;
	static Actor player;
	static boolean paused;

	static Actor activeUnit = null;
	static Actor controlledActor = null;
	public static Actor altTarget = null;
	public static Actor lastTarget = null;
	static int pendingAction2;

	private Actor target2;
	private Actor freeNext;
	Actor nextActor;
	private Actor attacker;
	private int cachedIndex = -1;
	Actor cellPrev;
	private Actor lastTarget2;
	private int cooldown;

	private static int[] healthColors;
	private static int[] baseX = new int[3];
	private static int[] baseY = new int[3];
	public static int[] rectWidths = new int[3];
	public static int[] rectHeights = new int[3];
	public static int gamePhase = 0;
	private int barWidth;
	private int[] bbox = new int[4];
	private int aggression2;

	public final void nextSlot() {
		// No change in modes 0 and 4, or while a mission of type 1, 41 or 59 is past stage 0.
		if ((GameState.gameMode == 0 || GameState.gameMode == 4)
				|| (GameState.activeMission != -1 && GameState.missionStage != 0
						&& (GameState.missionType == 41 || GameState.missionType == 1 || GameState.missionType == 59)))
			return;

		do {
			// Cycles the index through 0..10, skipping entries whose item count is zero. Index 0
			// is never skipped, so the loop always ends, at worst back on 0.
			stateBytes[3] = (byte) ((stateBytes[3] + 1) % 11);

		} while (GameState.itemCounts[getHealthFrac(stateBytes[3])] <= 0
				&& stateBytes[3] != 0);
	}

	public final void drawTargetMarker(final Actor other) {
		if (this == controlledActor || stateBytes[0] == 6
				|| stateBytes[0] == 0 || stats[0] == -1
				|| stateBytes[0] == 1 || GameState.isPaused) {
			// Clears the other actor's target whenever no marker is drawn.
			other.target = null;
			return;
		}
		if (this != lastTarget) {
			int j;
			// While cooldown4 is positive the width jumps straight to its state value. Afterwards
			// it shrinks by half the excess over 26 per call: 42, 34, 30, 28, 27, then 26.
			if (cooldown4 > 0) {
				if (other.stateBytes[3] == 1
						|| (other.stateBytes[3] == 3 && target != altTarget)) {
					barWidth = 31;
				} else if (other.stateBytes[3] == 3 && target == altTarget) {
					barWidth = 34;
				} else if (other.stateBytes[3] == 2) {
					barWidth = 30;
				} else if (other.stateBytes[3] == 4
						|| other.stateBytes[3] == 5 || other.stateBytes[3] == 6) {
					barWidth = 30 + other.aggression2;
					// Caps the aggression-based width at 42.
					barWidth = GameLoop.minInt(42, barWidth);
				} else if (other.stateBytes[3] == 7) {
					barWidth = 42;
				} else {
					barWidth = 26;
				}
			} else {
				if ((barWidth - 26) / 2 > 0)
					barWidth -= ((barWidth - 26) / 2);
				else
					barWidth = 26;
			}
			int i = barWidth;
			// State 4 draws the marker higher, 39 above the position instead of 15.
			j = stateBytes[0] != 4 ? 15 : 39;
			int k;
			if (stateBytes[0] == 2)
				k = 0;
			else {
				// Health band is stats[0] / 13 rounded, minus 1. For example, 26 gives band 1.
				// State 2 always uses band 0.
				k = GameLoop.roundFixed(GameLoop.divFixed(GameLoop.toFixed(stats[0]),
						GameLoop.toFixed(13))) - 1;
			}
			// The clamp keeps the band inside healthColors (red, yellow, green).
			if (k < 0)
				k = 0;
			if (k >= healthColors.length)
				k = healthColors.length - 1;
			if (cooldown4 <= 0)
				GameLoop.setColor(healthColors[k]);
			else
				GameLoop.setColor(0xffffff);

			// Fills three triangles at the left, right and top of the width, pointing outward.
			GameLoop.drawClipped(
					GameLoop.roundFixed(posX) - (i >> 1) - TileMap.getScrollX(),
					GameLoop.roundFixed(posY) - TileMap.getScrollYOffset() - j,
					GameLoop.roundFixed(posX) - (i >> 1) - TileMap.getScrollX()
							- 4,
					GameLoop.roundFixed(posY) - TileMap.getScrollYOffset()
							- 4 - j,
					GameLoop.roundFixed(posX) - (i >> 1) - TileMap.getScrollX()
							- 4,
					GameLoop.roundFixed(posY) - TileMap.getScrollYOffset() + 4
							- j);
			GameLoop.drawClipped(
					GameLoop.roundFixed(posX) + (i >> 1) - TileMap.getScrollX(),
					GameLoop.roundFixed(posY) - TileMap.getScrollYOffset() - j,
					GameLoop.roundFixed(posX) + (i >> 1) - TileMap.getScrollX()
							+ 4,
					GameLoop.roundFixed(posY) - TileMap.getScrollYOffset()
							- 4 - j,
					GameLoop.roundFixed(posX) + (i >> 1) - TileMap.getScrollX()
							+ 4,
					GameLoop.roundFixed(posY) - TileMap.getScrollYOffset() + 4
							- j);
			GameLoop.drawClipped(
					GameLoop.roundFixed(posX) - TileMap.getScrollX(),
					GameLoop.roundFixed(posY) - (i >> 1)
							- TileMap.getScrollYOffset() - j, GameLoop.roundFixed(posX)
							- TileMap.getScrollX() + 4, GameLoop.roundFixed(posY)
							- (i >> 1) - TileMap.getScrollYOffset() - 4 - j,
					GameLoop.roundFixed(posX) - TileMap.getScrollX() - 4,
					GameLoop.roundFixed(posY) - (i >> 1)
							- TileMap.getScrollYOffset() - 4 - j);
			// Outlines are black, except during the cooldown flash, when they stay white.
			if (cooldown4 <= 0)
				GameLoop.setColor(0);
			drawTriangle(
					GameLoop.roundFixed(posX) - (i >> 1) - TileMap.getScrollX(),
					GameLoop.roundFixed(posY) - TileMap.getScrollYOffset() - j,
					GameLoop.roundFixed(posX) - (i >> 1) - TileMap.getScrollX()
							- 4,
					GameLoop.roundFixed(posY) - TileMap.getScrollYOffset()
							- 4 - j,
					GameLoop.roundFixed(posX) - (i >> 1) - TileMap.getScrollX()
							- 4,
					GameLoop.roundFixed(posY) - TileMap.getScrollYOffset() + 4
							- j);
			drawTriangle(
					GameLoop.roundFixed(posX) + (i >> 1) - TileMap.getScrollX(),
					GameLoop.roundFixed(posY) - TileMap.getScrollYOffset() - j,
					GameLoop.roundFixed(posX) + (i >> 1) - TileMap.getScrollX()
							+ 4,
					GameLoop.roundFixed(posY) - TileMap.getScrollYOffset()
							- 4 - j,
					GameLoop.roundFixed(posX) + (i >> 1) - TileMap.getScrollX()
							+ 4,
					GameLoop.roundFixed(posY) - TileMap.getScrollYOffset() + 4
							- j);
			drawTriangle(
					GameLoop.roundFixed(posX) - TileMap.getScrollX(),
					GameLoop.roundFixed(posY) - (i >> 1)
							- TileMap.getScrollYOffset() - j, GameLoop.roundFixed(posX)
							- TileMap.getScrollX() + 4, GameLoop.roundFixed(posY)
							- (i >> 1) - TileMap.getScrollYOffset() - 4 - j,
					GameLoop.roundFixed(posX) - TileMap.getScrollX() - 4,
					GameLoop.roundFixed(posY) - (i >> 1)
							- TileMap.getScrollYOffset() - 4 - j);

			if (stateBytes[0] == 6)
				GameState.player.target = null;
		}
	}

	public final void updateLastPos() {
		if (target2 != null) {
			spawnX = target2.posX;
			spawnY = target2.posY;
		}
	}

	public final void selectFrame() {
		int i;
		// The low two bits of flags pick the frame mode. In mode 1 the current sequence is kept,
		// and in mode 2 nothing is changed.
		switch (flags & 3) {
		default:
			i = -1;
			break;
		case 0: // '\0'
			i = typeId;
			break;
		case 1: // '\001'
			return;
		case 3: // '\003'
			int j;
			if (stateBytes[0] == 6)
				j = (stateBytes[1] >> 1) + 16;
			else {
				j = baseFrame;
				int k;
				// The controlled actor with flag 0x400000 is drawn facing direction 0.
				if (controlledActor == this
						&& (flags & 0x400000) == 0x400000)
					k = 0;
				else
					k = stateBytes[1];
				j += (k & 0xf);
				if (flag != 0 && mirror != 0) {
					if (controlledActor == this
							&& (flags & 0x400000) == 0x400000)
						j += (++k & 0xf);
					else
						j += ((++k & 0xf) - stateBytes[1]);
					// A negative result is reflected as 15 - j.
					if (j < 0)
						j = 15 - j;
				}
			}
			i = j + typeId;
			break;
		}
		if (i >= 0)
			animator.changeSequence(i, -1);
	}

	public final void updateBounds() {
		// Update animator position from game coords
		int savedPX = posX, savedPY = posY;
		animator.positionX = GameLoop.roundFixed(posX);
		animator.positionY = GameLoop.roundFixed(posY);
		posX = savedPX;
		posY = savedPY;

		// Get the current display bounding box into bbox[]
		if (animator.sequence != null) {
			if (animator.getFrameDuration() >= 0) {
				animator.sequence.measureElement(bbox,
						animator.sequenceIndex, animator.frameIndex, animator.positionX,
						animator.positionY, animator.transform);
			} else if (animator.sequenceIndex >= 0) {
				// Draw the frame in measure-only mode to collect its extent
				Sprite.boundsMinX = Integer.MAX_VALUE;
				Sprite.boundsMinY = Integer.MAX_VALUE;
				Sprite.boundsMaxX = Integer.MIN_VALUE;
				Sprite.boundsMaxY = Integer.MIN_VALUE;
				Sprite.measureMode = 1;
				animator.sequence.drawFrame(null, animator.sequenceIndex,
						animator.positionX, animator.positionY, 0);
				Sprite.measureMode = 0;
				bbox[0] = Sprite.boundsMinX;
				bbox[1] = Sprite.boundsMinY;
				bbox[2] = Sprite.boundsMaxX;
				bbox[3] = Sprite.boundsMaxY;
			} else if (animator.frameIndex >= 0) {
				animator.sequence.getBounds(bbox, animator.frameIndex,
						animator.positionX, animator.positionY, 0);
			}
		}

		// Convert bbox from screen to fixed-point world coords
		bbox[0] = GameLoop.toFixed(bbox[0]);
		bbox[1] = GameLoop.toFixed(bbox[1]);
		bbox[2] = GameLoop.toFixed(bbox[2]);
		bbox[3] = GameLoop.toFixed(bbox[3]);

		// Anchor offset and size in fixed point. They are stored as shorts, so they must fit 16
		// bits.
		stats[2] = (short) (posX - bbox[0]);
		stats[3] = (short) (posY - bbox[1]);
		stats[4] = (short) (bbox[2] - bbox[0]);
		stats[5] = (short) (bbox[3] - bbox[1]);

		// Offset animator position by scroll to get screen coords
		animator.positionX -= TileMap.getScrollX();
		animator.positionY -= TileMap.getScrollYOffset();

		if (GameState.viewOffsetActive) {
			animator.positionX -= GameState.viewOffsetX;
			animator.positionY -= GameState.viewOffsetY;
		}
	}

	final void updateCollisionRect() {
		// Clears bits 0x40000 and 0x80000 before the rectangle is rebuilt.
		flags &= ~0xc0000;
		// The result goes into the shared slot 0 of the static arrays, so each call overwrites the
		// last. gamePhase 1 marks a valid rectangle and 0 marks none.
		if (stateBytes[0] != 1 && stateBytes[0] != 4 && stateBytes[0] != 7) {
			if (stateBytes[0] == 5) {
				gamePhase = 1;
				if (animator == null)
					GameState.sprites[spriteSet].getSequenceBounds(bounds, animId,
							GameLoop.roundFixed(posX), GameLoop.roundFixed(posY), 0);
				else
					GameState.sprites[spriteSet].measureElement(bounds,
							animator.sequenceIndex, animator.frameIndex,
							GameLoop.roundFixed(posX), GameLoop.roundFixed(posY), 0);
				// Flags 0x10 to 0x80 choose which axes come from the sprite bounds and which use
				// the unit size.
				if ((flags & 0x10) != 0) {
					rectHeights[0] = GameState.unitHeight;
					rectWidths[0] = GameState.unitWidth;
					baseX[0] = posX - rectWidths[0] / 2;
					baseY[0] = posY - rectHeights[0] / 2;
				} else if ((flags & 0x20) != 0) {
					rectHeights[0] = GameState.unitHeight;
					rectWidths[0] = GameLoop.toFixed(bounds[2] - bounds[0]);
					baseX[0] = GameLoop.toFixed(bounds[0]);
					baseY[0] = posY - rectHeights[0] / 2;
				} else if ((flags & 0x40) != 0) {
					rectHeights[0] = GameLoop.toFixed(bounds[3] - bounds[1]);
					rectWidths[0] = GameState.unitWidth;
					baseX[0] = posX - rectWidths[0] / 2;
					baseY[0] = GameLoop.toFixed(bounds[1]);
				} else if ((flags & 0x80) != 0) {
					rectWidths[0] = GameLoop.toFixed(bounds[2] - bounds[0]);
					rectHeights[0] = GameLoop.toFixed(bounds[3] - bounds[1]);
					baseX[0] = GameLoop.toFixed(bounds[0]);
					baseY[0] = GameLoop.toFixed(bounds[1]);
				} else {
					gamePhase = 0;
					rectWidths[0] = 0;
					rectHeights[0] = 0;
				}
			} else {
				gamePhase = 0;
				rectWidths[0] = 0;
				rectHeights[0] = 0;
				removeFromFreeList();
			}
		} else {
			// States 1, 4 and 7 default to a unit-sized box centred on the position.
			rectWidths[0] = GameState.unitWidth;
			rectHeights[0] = GameState.unitHeight;
			gamePhase = 1;
			baseX[0] = posX - rectWidths[0] / 2;
			baseY[0] = posY - rectHeights[0] / 2;
			// With flag 0x400, states 1 and 4 use the sprite's measured bounds instead.
			if ((stateBytes[0] == 1 || stateBytes[0] == 4) && (flags & 0x400) == 0x400) {
				if (animator == null)
					GameState.sprites[spriteSet].getSequenceBounds(bounds, animId,
							GameLoop.roundFixed(posX), GameLoop.roundFixed(posY), 0);
				else
					GameState.sprites[spriteSet].measureElement(bounds,
							animator.sequenceIndex, animator.frameIndex,
							GameLoop.roundFixed(posX), GameLoop.roundFixed(posY), 0);
				rectWidths[0] = GameLoop.toFixed(bounds[2] - bounds[0]);
				rectHeights[0] = GameLoop.toFixed(bounds[3] - bounds[1]);
				baseX[0] = GameLoop.toFixed(bounds[0]);
				baseY[0] = GameLoop.toFixed(bounds[1]);
			}
		}
	}

	public final void reset() {
		speed = 0;
		velX = 0;
		velY = 0;
		resetMotion();
	}

	public final boolean isFlying() {
		return (stateBytes[0] == 2 || stateBytes[0] == 3)
				&& animator.sequence == GameState.sprites[23];
	}

	public final boolean isSwimming() {
		return (stateBytes[0] == 2 || stateBytes[0] == 3)
				&& animator.sequence == GameState.sprites[27];
	}

	public final void die() {
		if (this == GameState.player)
			GameState.controller.setMode(0);
		// This must run before bit 0x800000 is cleared just below, since that bit is what it
		// tests.
		if (GameState.activeMission >= 0
				&& ((flags & 0x800000) == 0x800000 || (flags & 0x4000) == 0x4000))
			GameState.updateMission();
		// Clears bits 0x800000 and 0x800.
		flags &= 0xff7fffff;
		flags &= 0xfffff7ff;
		boolean flying = isFlying() || isSwimming();
		if (!flying) {
			// Makes the direction even, so (direction >> 1) + 16 picks the death frame.
			if ((stateBytes[1] & 1) == 1)
				--stateBytes[1];
			if (stateBytes[0] == 3) {
				// Actors in mode 2 that track this one are re-pointed before it dies.
				for (Actor actor = firstActor; actor != null; actor = actor.nextActor) {
					if (actor.stateBytes[6] == 2
							&& actor.target2 == this) {
						actor.tryMoveTo(this, false);
						actor.handleAction(actor.stateBytes[7],
								GameState.player);
					}
				}

			}
		} else {
			if (stateBytes[0] == 3)
				dropAt(posX, posY);
			stateBytes[0] = 6;
			// The flying or swimming path wipes all flags. Bit 0x400 is set again below on both
			// paths.
			flags = 0;
			cooldown = 0;
		}
		stateBytes[12] = 0;
		animator.reset();
		animator.setSequence(GameState.sprites[55]);
		if (!flying)
			animator.changeSequence((stateBytes[1] >> 1) + 16, 1);
		else
			animator.changeSequence(26, 1);
		idleTimer = 0;
		actionTimer2 = 0;
		stateBytes[0] = 6;
		timer = 0;
		stats[0] = 0;
		velX = 0;
		velY = 0;
		speed = 0;
		flags |= 0x400;
		GameState.triggerEvent(1, 14, true);
		speed = 0;
		actionTimer2 = 0;
		GameState.notifyArea(posX, posY, 576);
		GameState.spawnAt(posX, posY, 25, 26666, this);
	}

	public final void release() {
		// stats[0] == -1 marks a released actor. This guard keeps an actor from entering the free
		// list twice.
		if (stats[0] != -1) {
			int j;
			if (moveCounter != -1 && GameState.slotTables != null
					&& GameState.slotTables[moveCounter] != null
					&& pathOffset < GameState.slotTables[moveCounter].length)
				GameState.slotTables[moveCounter][pathOffset + 6] = 0;
			if (stateBytes[0] == 7 && pathIndex != -1) {
				// The cell index is pixel x / (cellWidth * 16) + row * mapCols.
				j = (GameLoop.roundFixed(posX) / (TileMap
						.getCellWidth() << 4))
						+ (GameLoop.roundFixed(posY) / (TileMap
								.getCellHeight() << 4)) * TileMap.mapCols;
				// cellObjects has 8 entries per path index, and byte 7 is the occupied flag.
				if (GameState.cellObjects[j][(pathIndex << 3) + 7] == 1)
					GameState.cellObjects[j][(pathIndex << 3) + 7] = 0;
			}

			moveCounter = -1;
			stats[0] = -1;
			groupId = -1;
			target = null;
			attacker = null;
			target2 = null;
			partner = null;
			lastTarget2 = null;
			// Pushes this actor onto the free list headed by activeUnit.
			freeNext = activeUnit;
			activeUnit = this;
		}
	}

	static {
		healthColors = new int[] { 0xff0000, 0xffff00, 65280 };
	}
}
