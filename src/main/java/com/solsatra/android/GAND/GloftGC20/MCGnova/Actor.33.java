/*
 * Actor keeps the state of one game object and runs its per-frame behaviour as numbered actions
 * driven by the value passed in. Static fields are shared by all actors: the player, the heads of
 * linked actor lists (chained through the target field), board slots and the lift flags.
 * Per-instance geometry is kept in posX2/posY2, velocities and a bounds rectangle {left, top,
 * right, bottom} on a grid of 20-pixel tiles, where ids of 12 and above count as solid.
 * updateState3 moves a bouncing object by tracing the cells it crossed and snapping it against
 * solid tiles. handleEvent4 runs a vertical carrier that moves Game.currentLevel with it between
 * two stops, handleCommand handles toggles and board registration, and drawSolidTile draws a
 * cached sprite repeated along a line.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.ui.gfx.BackBuffer;

final class Actor implements LayoutConstants, Updatable {
	/**
	 * Every actor that overlaps it in updateState3 sends it command 1003, and handleCommand reads
	 * its flags2 and children.
	 */
	static Actor player;
	private static Actor currentTarget;
	private static boolean upRequested;
	private static int savedValue;
	private static boolean downRequested;
	private static int damage;
	private static int cameraX2;
	private static int cameraY2;
	/**
	 * Besides their own use, these two hold the width and height of the cached shadowPixels buffer
	 * built in drawSolidTile.
	 */
	private static int blinkTimer;
	private static int blinkPhase;
	/**
	 * releaseAll walks list 1 by following each actor's target field, so target doubles as the
	 * next link for listed actors.
	 */
	static Actor[] activeLists = new Actor[3];
	private static int defaultIndex = 13;
	private static int pendingCount = 0;
	private static int[] scratch = new int[4];
	private static int[] counterB = new int[4];
	private static int[] scratchRect2 = new int[4];
	private static int defaultAccel = 768;
	private static int maxSpeed = 2048;
	private static boolean liftTriggered;
	private static boolean liftInUse;
	private static int[] shadowPixels;
	/**
	 * Filled in handleCommand. The first slotCount entries are in use and each new actor is
	 * appended at index slotCount.
	 */
	private static Actor[] boardSlots;
	private static int slotCount;
	/**
	 * turnSpeed is the default argument to stepToward in updateState3, and stepLimit is the
	 * smallest vertical speed that still bounces.
	 */
	private static int turnSpeed;
	private static int stepLimit;
	Actor target;
	Actor linkedActor;
	SoundEngine sprite;
	int prevX;
	int prevY;
	int[] stats;
	int[] bounds;
	int flags2;
	int action;
	public int stateTimer;
	int frameIndex;
	int posX2;
	int posY2;
	int nextState;
	int velX;
	int velY2;
	int accel;
	private int offsetX;
	int kind;
	private int offsetY;
	int[] stats2 = null;
	Actor[] children = null;

	private boolean updateState3(int state) {
		int x_old;
		int mapX;
		int mapY;
		int y_old;
		// State 2 handles a resting or landed object and state 0 is the per-frame move. States -1
		// and -2 initialise, and every path returns true.
		switch (state) {
		case 2:
			switch (this.action) {
			case 1:
				moveBy(0, 0x300);
				break;
			case 2:
				if (hasFlag2(1)) {
					setAction(3);
					return true;
				}
				moveBy(0, 0);
				// Takes the tile id one pixel below the feet edge (bounds[3]).
				int tId = getColumnOf(this.posX2, this.bounds[3] + 1);
				// a blocked tile at the feet takes precedence over the one below
				if (Actor.isBlockedTile(getColumnOf(this.posX2, this.bounds[3]))) {
					tId = getColumnOf(this.posX2, this.bounds[3]);
				}
				// Ids 12 to 17 each pick a fixed applyForce triple. On any other tile, a vertical
				// speed under stepLimit stops the object, and a larger one bounces back at half
				// speed. For example, velY2 = 1000 gives -500 and action 1 again.
				switch (tId) {
				case 12:
					applyForce(45, 45, -45);
					break;
				case 13:
					applyForce(45, 135, 225);
					break;
				case 16:
				case 17:
					applyForce(30, 150, 240);
					break;
				case 14:
				case 15:
					applyForce(30, 30, -60);
					break;
				default:
					if (Math.abs(this.velY2) < Actor.stepLimit) {
						this.velY2 = 0;
					} else {
						this.velY2 = -(this.velY2 >> 1);
						setAction(1);
					}
					break;
				}
				break;
			case 3:
				resetAnimation();
				break;
			}
			// Falling (action 1) steps toward this actor's own stats2[6] scaled by 256, and every
			// other action uses the shared turnSpeed.
			stepToward(this.action == 1 ? this.stats2[6] << 8 : Actor.turnSpeed);
			break;
		case 0:
			if (this.stateTimer < 900)
				startMove();
			// traceLine returns the cell count in element 0, then one int per cell with x in the
			// high 16 bits and y in the low 16. Hitting tile 2, or any solid tile while flag2 bit
			// 1 is set, ends the move in action 3.
			int[] cells = traceLine(this.prevX, this.prevY, this.posX2, this.posY2);
			for (int j = 1; j <= cells[0]; j++) {
				int cx = cells[j] >> 16;
				int cy = cells[j] & 0xffff;
				if (Game.tileAt(cx, cy) == 2 || (hasFlag2(1) && Game.tileAt(cx, cy) >= 12)) {
					setAction(3);
					return true;
				}
			}
			// stats[1] gets a frame-scaled step whose sign follows velX, and stats[0] accumulates
			// these steps.
			if (this.velX >= 0) {
				this.stats[1] = Game.mulFixed(5, Game.frameStep);
			} else {
				this.stats[1] = -Game.mulFixed(5, Game.frameStep);
			}
			this.stats[0] = this.stats[0] + this.stats[1];
			x_old = this.prevX;
			y_old = this.prevY;
			if (this.action == 1) {
				boolean bx;
				boolean by;
				// bx and by mark a large horizontal or vertical offset. The two tests on offsetY
				// together reduce to abs(offsetY) >= 4864.
				if (Math.abs(this.offsetX) >= 4864) {
					bx = true;
				} else {
					bx = false;
				}
				if (this.offsetY < 4864 && Math.abs(this.offsetY) < 4864) {
					by = false;
				} else {
					by = true;
				}
				if (bx || by) {
					int wx = getCenterX();
					// Traces from the centre column. It starts at cell 2 because the first traced
					// cell is the starting cell itself.
					cells = traceLine(this.prevX + wx - this.posX2, this.prevY, wx, this.posY2);
					for (int j = 2; j <= cells[0]; j++) {
						int cx = cells[j] >> 16;
						int cy = cells[j] & 0xffff;
						int tId = Game.tileAt(cx, cy);
						if (tId >= 12) {
							mapX = (cx * 20);
							mapY = (cy * 20);
							// Ranged tiles snap to the cell centre. Other tiles snap just inside
							// the left or right edge depending on the offsetX sign, so cx = 3
							// gives 61 or 78.
							if (isRangedKind(tId)) {
								mapX += 10;
								mapY += 10;
							} else {
								if (this.offsetX >= 0) {
									mapX += 1;
								} else {
									mapX += 20;
									mapX -= 2;
								}
								mapY = mapY + 1 + (this.posY2 - this.bounds[3]);
							}
							if (bx)
								shiftX(mapX, wx);
							if (by)
								setAnchorY(mapY / 20 * 20);
							break;
						}
					}
					computeBounds();
				}
			}
			mapX = -1;
			// Takes the leading edge, which is right when moving right and left otherwise. The
			// sweep then runs along the top edge from where that edge was to where it is now.
			int xx = this.velX > 0 ? this.bounds[2] : this.bounds[0];
			if (this.action == 1 || this.action == 2) {
				cells = traceLine(x_old + xx - this.posX2, this.bounds[1], xx, this.bounds[1]);
				for (int j = 2; j <= cells[0]; j++) {
					int cx = cells[j] >> 16;
					int cy = cells[j] & 0xffff;
					int tId = Game.tileAt(cx, cy);
					if (tId >= 12) {
						if (isRangedKind(tId)) {
							mapX = (cx * 20) + 10;
						} else {
							if (this.offsetX >= 0) {
								mapX = (cx * 20) + 1;
							} else {
								mapX = (cx * 20) + 20;
								mapX -= 2;
							}
						}
						break;
					}
				}
				computeBounds();
			}
			// mapX stays -1 when no solid cell was crossed. On a hit, the leading edge is pushed
			// back to mapX and velX reverses at half magnitude.
			if (mapX != -1) {
				shiftX(mapX, xx);
				this.velX = -(this.velX >> 1);
			}
			int pixelOff = getWallOffset();
			// If the tile under the foot centre is solid, the object is lifted by getWallOffset so
			// it rests on that tile.
			if (Game.tileAt(this.posX2 / 20, (this.bounds[3] + 1) / 20) >= 12) {
				setAnchorY(this.posY2 - pixelOff);
			}
			switch (this.action) {
			case 1:
				if (canTurnAhead())
					setAction(2);
				break;
			case 2:
				if (this.offsetY >= 4864) {
					cells = traceLine(xx + x_old - this.posX2, y_old, this.posX2, this.posY2);
					for (int j = 2; j <= cells[0]; j++) {
						int cx = cells[j] >> 16;
						int cy = cells[j] & 0xffff;
						int tId = Game.tileAt(cx, cy);
						if (tId >= 12 && !isRangedKind(tId)) {
							// (cy * 20 / 20) * 20 is simply cy * 20, the top of the hit cell.
							setAnchorY((cy * 20 / 20) * 20);
							break;
						}
					}
					computeBounds();
				}
				if (!canTurnAhead())
					setAction(1);
				break;
			}
			stepToward(Actor.turnSpeed);
			// Touching the player delivers command 1003 with argument 320 to the player, with this
			// actor as source.
			if (Actor.boundsOverlap(this.bounds, Actor.player.bounds))
				Actor.player.runCommand(1003, 320, 0, 0, this);
			break;
		case -2:
		case -1:
			// Initialisation puts the object in action 1 and queues state 202. It adds flags 24576
			// only when flag 32 is absent.
			addFlag(32768);
			setAction(1);
			this.nextState = 202;
			this.stats[1] = Game.mulFixed(5, Game.frameStep);
			if (!hasFlag(32))
				addFlag(24576);
			break;
		}
		return true;
	}

	public static boolean releaseAll() {
		Actor nxt;
		// nxt is read before checkHit so that a change to a.target during the call cannot redirect
		// the walk. Actors with flag 4096 are skipped.
		for (Actor a = Actor.activeLists[1]; a != null; a = nxt) {
			nxt = a.target;
			if (!a.hasFlag(4096))
				a.checkHit(-1, 0, 0);
		}
		return true;
	}

	private int computeScreenX() {
		// A zero ratio would divide by zero below, so the world x is returned unchanged.
		int scaleRatio = getCurrentValue() >> 8;
		if (scaleRatio == 0)
			return this.posX2;
		int tmp = 10000 / scaleRatio;
		int origin = SoundEngine.layerInfo[0][13] + LayoutConstants.halfWidth;
		// Scales the distance from the layer origin by 100/ratio and re-centres it on halfWidth.
		// For example, ratio 200 gives tmp 50, so a distance of 40 becomes 20. The << 8 >> 8 keeps
		// the low 24 bits, sign-extended.
		return (tmp * (this.posX2 - origin) / 100 << 8 >> 8) + LayoutConstants.halfWidth;
	}

	private boolean handleEvent4(int animId) {
		Actor target = Game.currentLevel;
		// These are absolute stop heights: offsets stats2[7] and stats2[9] from the base
		// stats2[2]. A zero offset means there is no stop in that direction.
		int topLimit = this.stats2[7] + this.stats2[2];
		int bottomLimit = this.stats2[9] + this.stats2[2];
		if (animId == -1) {
			if (this.sprite.sequenceId == 7) {
				setAction(0);
			} else {
				setAction(1);
			}
			// Objects of type 2 or lower get a helper child in slot 0, created from a template
			// with frameIndex -10 and queued for state 400.
			if (this.stats2[3] <= 2) {
				Actor t = createFromTemplate(-5, new int[6], Game.sprites[17]);
				t.stats2 = null;
				t.frameIndex = -10;
				t.nextState = 400;
				this.children[0] = t;
			}
			int startY = this.bounds[1];
			int startX = this.bounds[2] + 20;
			int endX = this.bounds[0] - 20;
			boolean newPosition = false;
			// Scans up to four rows downward, testing the columns 20 pixels beyond each side. The
			// first row where either tile id reaches 20 fixes the position just above that row.
			// Otherwise it snaps to its own row, and posY2 becomes the new base.
			for (int k = 0; k < 4; k++) {
				if (getColumnOf(endX, startY) < 20 && getColumnOf(startX, startY) < 20) {
					startY += 20;
				} else {
					scrollTo(startY / 20 * 20 - 3 - 1, this.bounds[1]);
					this.stats2[2] = this.posY2;
					newPosition = true;
					break;
				}
			}
			if (!newPosition) {
				scrollTo(this.bounds[1] / 20 * 20 - 1, this.bounds[1]);
				this.stats2[2] = this.posY2;
			}
			// The top offset is re-aligned to the grid relative to the new base.
			if (this.stats2[7] != 0) {
				this.stats2[7] = (this.stats2[7] + this.stats2[2]) / 20 * 20 - 1
						+ (this.posY2 - this.bounds[1]) - this.stats2[2];
			}
			if (this.stats2[9] != 0) {
				this.stats2[9] = ((this.stats2[9] + this.stats2[2]) + (this.bounds[3] - this.posY2)) / 20 * 20 + 20
						- this.stats2[2] - 1 + (this.posY2 - this.bounds[3]);
				// Raises the lower stop one cell at a time while the tile at that stop is blocked.
				while (Actor
						.isBlockedTile(getColumnOf(this.stats2[1] + this.stats2[8], this.bounds[3] - this.posY2 + this.stats2[2] + this.stats2[9]))) {
					this.stats2[9] -= 20;
				}
			}
		}
		if (animId == 1022) {
			setAction(0);
		} else if (animId == 1029) {
			setAction(1);
		} else if (animId == 6) {
			if (this.sprite.sequenceId == 0 || this.sprite.sequenceId == 4)
				setAction(1);
		} else if (animId == 1031) {
			// Event 1031 starts a downward move in action 8 toward the absolute lower stop. The
			// level actor moves at the same speed and the helper is looked up by type cameraY2.
			this.velY2 = 3328;
			setAction(8);
			setTarget(Actor.damage, Actor.cameraX2);
			this.stats[1] = this.stats2[9] + this.stats2[2];
			target.setTarget(this.posX2, this.posY2);
			target.setAnim(667);
			resetLayout();
			target.velY2 = this.velY2;
			Game.entityHelper = findByType(Actor.cameraY2, false);
			target.bindTo(target, 0);
		} else if (animId == 2) {
			// flag chooses animation set 0 to 2 or set 4 to 6.
			boolean flag = ((this.stats2[3] <= 2) || this.stats2[3] == 7);
			switch (this.action) {
			case 1:
				setAnim(flag ? 0 : 4);
				this.velY2 = 0;
				break;
			case 2:
				attach(0, null);
				attach(1, null);
				// Spawns owned markers above or below when a move in that direction is possible.
				// They are clamped against requestTotal and the screen height.
				if ((this.stats2[7] != 0 && this.posY2 == this.stats2[2])
						|| this.posY2 > this.stats2[2]) {
					createOwned(this.posX2, Math.max(this.posY2 - 150, Game.requestTotal + 50), 6, 0);
				}
				if ((this.stats2[9] != 0 && this.posY2 == this.stats2[2])
						|| this.posY2 < this.stats2[2]) {
					createOwned(this.posX2, Math.min(this.posY2 + 40, Game.requestTotal + LayoutConstants.h_screen - 15), 12, 1);
				}
				liftTriggered = true;
				break;
			case 4:
				Game.playSound(34);
				// -86065491 marks a stop that is not set
				if (this.stats[1] != -86065491) {
					// Heads toward whichever stop is set, checking the lower stop first. For
					// example, stop 400 with posY2 300 gives +3328, which is downward.
					this.velY2 = this.stats[1] < this.posY2 ? -3328 : 3328;
				} else if (this.stats[0] != -86065491) {
					this.velY2 = this.stats[0] < this.posY2 ? -3328 : 3328;
				}
				if (this.velY2 > 0)
					setAnim(flag ? 2 : 6);
				else
					setAnim(flag ? 1 : 5);
				Game.currentLevel.hitTest(65536, 0);
				target.setAnim(667);
				target.velY2 = this.velY2;
				break;
			case 5: {
				Game.playSound(34);
				canProceed();
				resetLayout();
				target.sendNotify(590, 65536, 0);
				// The old Y is kept so the carried actor can be shifted by the same amount the
				// snap moved this one. This only happens when the child slot picked by
				// getPackedByte(kind, 4) holds that actor.
				int py = this.posY2;
				if (this.velY2 < 0) {
					setTarget(this.posX2, this.stats[0]);
				} else {
					setTarget(this.posX2, this.stats[1]);
				}
				this.velY2 = 0;
				if (this.children[getPackedByte(this.kind, 4) + 0] == target) {
					target.setAnchorY(target.posY2 + (this.posY2 - py));
					target.velY2 = 0;
				}
				break;
			}
			case 7:
				canProceed();
				addFlag(256);
				break;
			case 9:
				canProceed();
				addFlag(256);
				break;
			case 8:
			case 10: {
				canProceed();
				addFlags(256);
				int py = this.posY2;
				int px = this.posX2;
				int okX = this.posX2;
				if (this.velY2 < 0) {
					// Moving up, the target X is stats2[1] plus stats2[6] unless the stop is the
					// base, and Y is 30 past the stop. The downward case mirrors this with
					// stats2[8].
					okX = (this.stats[0] == this.stats2[2] ? 0 : this.stats2[6]) + this.stats2[1];
					setTarget(okX, this.stats[0] + 30);
				}
				if (this.velY2 > 0) {
					okX = (this.stats[1] == this.stats2[2] ? 0 : this.stats2[8]) + this.stats2[1];
					setTarget(okX, this.stats[1] - 30);
				}
				// A helper overrides the stop Y from its bounds and the carried actor follows the
				// same shift. The early return skips the per-frame block.
				if (Game.entityHelper != null) {
					setTarget(okX,
							this.velY2 > 0 ? Game.entityHelper.bounds[1] + 30 + 30 : Game.entityHelper.bounds[3] - 30 + 10);
					target.setTarget(target.posX2 + (this.posX2 - px), target.posY2 + (this.posY2 - py));
					Game.entityHelper.checkHit(0, -1, -1);
					resetLayout();
				}
				return true;
			}
			}
		}
		// Event 0 runs every frame: it keeps the helper child on this actor, recomputes bounds and
		// advances the action below.
		if (animId == 0) {
			if (this.stats2[3] <= 2) {
				this.children[0].setTarget(this.posX2, this.posY2);
			}
			computeBounds();
			Actor hold = this.children[getPackedByte(this.kind, 4) + 0];
			switch (this.action) {
			case 0:
				if (this.stats2[3] <= 2) {
					this.children[0].addFlag(128);
				}
				break;
			case 1:
				if (this.stats2[3] <= 2) {
					this.children[0].addFlags(128);
				}
				// Action 1 becomes 2 when something is held and the level actor is closer
				// horizontally than its own width. Action 2 falls back to 1 when nothing is held
				// or that distance reaches 20.
				if (hold != null && Math.abs(Game.currentLevel.posX2 - this.posX2) < Math.abs(Game.currentLevel.bounds[2] - Game.currentLevel.bounds[0])) {
					setAction(2);
				}
				break;
			case 2:
				if (hold == null || Math.abs(Game.currentLevel.posX2 - this.posX2) >= Math.abs(20)) {
					setAction(1);
					break;
				}
				liftTriggered = true;
				Actor t1 = getLinkedTarget(0);
				if (t1 != null) {
					t1.startMove();
				}
				t1 = getLinkedTarget(1);
				if (t1 != null) {
					t1.startMove();
				}
				// Both stops are cleared, then set from the shared up and down requests. For
				// example, base 200 with stats2[7] = -100 gives topLimit 100, so pressing up at
				// 200 sets stats[0] = 100.
				this.stats[0] = -86065491;
				this.stats[1] = -86065491;
				if (this.posY2 != topLimit && Actor.upRequested) {
					Game.playSfx(1);
					if (this.posY2 > this.stats2[2]) {
						this.stats[0] = this.stats2[2];
					} else if (this.stats2[7] != 0 && this.posY2 > topLimit) {
						this.stats[0] = topLimit;
					}
				}
				if (this.posY2 != bottomLimit && Actor.downRequested && !Actor.isWeaponType(target.action)) {
					if (this.posY2 < this.stats2[2]) {
						this.stats[1] = this.stats2[2];
					} else if (this.stats2[9] != 0 && this.posY2 < bottomLimit) {
						this.stats[1] = bottomLimit;
					}
				}
				// With neither stop set, the carrier stays in action 2 and waits.
				if (this.stats[1] == -86065491 && this.stats[0] == -86065491)
					break;
				// Starting a move halts the carried actor, notifies it, and aligns its centre with
				// this actor's centre.
				canProceed();
				setAction(3);
				target.halt();
				target.sendNotify(588, 300, 0);
				target.shiftX(getCenterX(), target.getCenterX());
				break;
			case 3:
				canProceed();
				if (target.sprite.isFinished()) {
					setAction(4);
				}
				liftInUse = true;
				break;
			case 4:
				canProceed();
				// While moving, reaching a point where the carried actor's top or bottom edge fits
				// requests screen 29 and goes to action 7.
				if (this.velY2 < 0) {
					if (canMoveTo(target.getCenterX(), target.bounds[1])) {
						Game.setPendingScreen(29);
						setAction(7);
					}
				} else if (this.velY2 > 0) {
					if (canMoveTo(target.getCenterX(), target.bounds[3])) {
						Game.setPendingScreen(29);
						setAction(7);
					}
				} else {
					if (this.velY2 < 0 && this.posY2 <= this.stats[0]) {
						setAction(5);
					}
					if (this.velY2 > 0 && (this.posY2 >= this.stats[1] || target.canTurnAhead())) {
						setAction(5);
					}
					liftInUse = true;
				}
				break;
			case 5:
				canProceed();
				// Arrival (5) moves on once the carried actor's sprite has finished without flag
				// 4194304 or has left sequence 667. Action 6 then returns to idle.
				if ((!target.hasFlag(4194304) && target.sprite.isFinished())
						|| target.sprite.sequenceId != 667) {
					setAction(6);
				}
				break;
			case 6:
				setAction(1);
				break;
			case 7:
				canProceed();
				// Actions 7 and 9 wait until the game mode leaves 29, calling updateScoreIfBetter
				// each frame until then.
				if (Game.gameMode != 29) {
					setAction(8);
				} else {
					Game.updateScoreIfBetter(Game.idleFrames, Game.requestTotal, 0, 4, 3);
				}
				liftInUse = true;
				break;
			case 8:
				canProceed();
				Game.playEffect(target.getCenterY() + (this.velY2 >> 8));
				// falls through
			case 10:
				// Action 10 only checks arrival at the stop. Action 8 may also request screen 29
				// and go to action 9, and stops on the way down once past the stop or when the
				// carried actor can turn ahead.
				canProceed();
				if (this.velY2 < 0) {
					if (this.action == 10) {
						if (this.posY2 <= this.stats[0])
							setAction(5);
					} else if (canMoveTo(target.getCenterX(), target.bounds[1])) {
						Game.setPendingScreen(29);
						setAction(9);
					}
				}
				if (this.velY2 > 0) {
					if (this.action == 10) {
						if (this.posY2 >= this.stats[1]) {
							setAction(5);
						}
					} else if (this.posY2 < this.stats[1] && !target.canTurnAhead()) {
						if (canMoveTo(target.getCenterX(), target.bounds[3]
								+ (target.velY2 >> 8))) {
							Game.setPendingScreen(29);
							setAction(9);
						}
					} else {
						setAction(5);
					}
				}
				break;
			case 9:
				canProceed();
				if (Game.gameMode != 29) {
					setAction(10);
				} else {
					Game.updateScoreIfBetter(Game.idleFrames, Game.requestTotal, 0, 4, 3);
				}
				liftInUse = true;
			}
			// Bounds are scaled into the shared scratchRect2. A blocked path sends a carried actor
			// in an expired state to action 202 before sliding and contact resolution.
			int[] ab = scaleBounds(Actor.scratchRect2, 1);
			if (checkPath(ab) && isExpiredState(target.action)) {
				target.setAction(202);
			}
			slideAlongBounds(false, false, ab, false);
			resolveContact(true, false, false, 0);
			if (this.velY2 != 0 && Actor.currentTarget == this) {
				// Keeps the carried actor's bottom edge 3 pixels below this actor's top edge while
				// moving.
				target.setAnchorY(target.posY2 - target.bounds[3] + this.bounds[1] + 3);
			}
		}
		return true;
	}

	private boolean handleCommand(int type) {
		// Only type 10 makes the method return false. It sets flag2 bit 1, which later switches
		// action 0 to 1.
		boolean ignore = false;
		switch (type) {
		case 10:
			ignore = true;
			addFlags2(1);
			break;
		case 0:
			switch (this.action) {
			case 0:
				if (hasFlag2(1)) {
					setAction(1);
					break;
				}
				// This fires only when the player's flags2 equals 262144 and the player has a live
				// child. It restarts a linked target with sprite set 5, sequence 8, or otherwise
				// spawns a projectile at this actor's centre.
				if (Actor.player.flags2 == 262144 && Actor.player.children[0] != null
						&& !Actor.player.children[0].hasFlag(4096)) {
					Actor t = getLinkedTarget(0);
					if (t != null && !t.hasFlag(4096) && t.getFrameSet() == Game.sprites[5]
							&& t.sprite.sequenceId == 8) {
						t.startMove();
						break;
					}
					int ad = getCenterX();
					int zd = getCenterY();
					createProjectile(ad, zd, 5, 8, 0);
				}
				break;
			case 1:
				if (!hasFlag2(1)) {
					setAction(0);
				}
				clearPendingCommand();
				break;
			}
			applyStatusFlag(1);
			break;
		case -2:
		case -1:
			// registers this actor in a board slot and marks the tiles it covers
			for (int px = (this.bounds[0] + 1) / 20 * 20; px <= (this.bounds[2] - 1) / 20 * 20; px += 20) {
				for (int dj = this.bounds[1] / 20 * 20; dj <= this.bounds[3] / 20 * 20; dj += 20) {
					int cx = px / 20;
					int cy = dj / 20;
					int j = 0;
					for (; j < Actor.slotCount; j++) {
						if (Actor.boardSlots[j] == this) {
							Game.setTileAt(cx, cy, -1 - Actor.slotCount + 1);
							break;
						}
					}
					if (j >= Actor.slotCount) {
						Game.setTileAt(cx, cy, -1 - Actor.slotCount);
						Actor.boardSlots[Actor.slotCount] = this;
						Actor.slotCount++;
					}
				}
			}
			break;
		case 2:
			switch (this.action) {
			case 0:
				int anim;
				// Sequences of 12 and above use the second animation bank, offset by 6.
				anim = this.sprite.sequenceId >= 12 ? 6 : 0;
				setAnim(anim + 6);
				break;
			case 2:
				anim = this.sprite.sequenceId < 12 ? 0 : 6;
				setAnim(anim + 8);
				// The partner is found first by subtype stats2[6] and uses a skill. Failing that,
				// it is found by type and sent command 1010, or 1004 when its kind is 2.
				Actor t = findActorBySubType(this.stats2[6]);
				if (t != null) {
					t.useSkill(this);
				} else {
					t = findByType(this.stats2[6], false);
					if (t != null) {
						int kd = 1010;
						if (t.kind == 2)
							kd = 1004;
						t.runCommand(kd, 0, 0, 0, this);
					}
				}
				break;
			case 1:
				changeAction(7, 2);
				break;
			}
			break;
		}
		return !ignore;
	}

	private static int getColumnOf(int x, int y) {
		// Maps pixel coordinates to 20-pixel cells. Integer division truncates toward zero, so x
		// between -19 and 19 all map to column 0.
		return Game.tileAt(x / 20, y / 20);
	}

	private static int getCenterXOf(Actor a) {
		return a.getCenterX();
	}

	private static void drawSolidTile(int x1, int y1, int x2, int y2) {
		// the shadow sprite's pixels are built once and cached
		if (Actor.shadowPixels == null) {
			// The pixel buffer is built once from sprite set 8. Its size is stored in blinkTimer
			// and blinkPhase and reused on every later call.
			BackBuffer bb = buildFrameImage(Game.sprites[8], 0, -65281);

			int[] arr = new int[(Actor.blinkTimer = bb.getWidth())
					* (Actor.blinkPhase = bb.getHeight())];

			replaceMagenta(bb, Actor.shadowPixels = arr, Actor.blinkTimer, Actor.blinkTimer, Actor.blinkPhase, -65281);
		}
		int[] arr = Actor.shadowPixels;
		int w2 = Actor.blinkTimer;
		int h2 = Actor.blinkPhase;
		// dis is used as an angle: it is passed to rotateSprite and to the two sine-table lookups
		// that give the rotation terms.
		int dis = computeDistance(x1, y1, x2, y2);
		int[] xy1 = getDirection(7936, x1, y1, x2, y2);
		int adx = xy1[0];
		int ady = xy1[1];
		int[] pResult = Actor.counterB;
		int[] pix = rotateSprite(arr, w2, h2, 0, 0, dis, pResult, Level.emptyInts, 0, 0);
		int px = x1 >> 8;
		int py = y1 >> 8;
		int sina = Game.sineTableValue(Game.halfLimit - dis) << 8;
		int cosa = Game.sineTableValue(dis) << 8;
		// Endpoints carry 8 fractional bits. zxx is always 0 and zyy always 10, so scratch holds a
		// point 10 pixels below the start, rotated by dis.
		int zxx = (x1 >> 8) - px;
		int zyy = (y1 >> 8) + 10 - py;
		Actor.scratch[0] = (px << 16) + zxx * cosa - zyy * sina >> 16;
		Actor.scratch[1] = zxx * sina + zyy * cosa + (py << 16) >> 16;
		int xmn, xmx, ymn, ymx;
		// The clip box spans both endpoints and the rotated offset in screen space, with
		// idleFrames and requestTotal subtracted. Here xmx and ymx are the minima and xmn and ymn
		// the maxima.
		if (x1 < x2) {
			xmx = Math.min((x1 >> 8) - Game.idleFrames, Actor.scratch[0] - Game.idleFrames);
			xmn = Math.max((x2 >> 8) - Game.idleFrames, (x2 >> 8) + (Actor.scratch[0] - (x1 >> 8)) - Game.idleFrames);
		} else {
			xmn = Math.max((x1 >> 8) - Game.idleFrames, Actor.scratch[0] - Game.idleFrames);
			xmx = Math.min((x2 >> 8) - Game.idleFrames, (x2 >> 8) + (Actor.scratch[0] - (x1 >> 8)) - Game.idleFrames);
		}
		if (y1 < y2) {
			ymx = Math.min((y1 >> 8) - Game.requestTotal, Actor.scratch[1] - Game.requestTotal);
			ymn = Math.max((y2 >> 8) - Game.requestTotal, Actor.scratch[1] - (y1 >> 8) + (y2 >> 8) - Game.requestTotal);
		} else {
			ymn = Math.max((y1 >> 8) - Game.requestTotal, Actor.scratch[1] - Game.requestTotal);
			ymx = Math.min((y2 >> 8) - Game.requestTotal, Actor.scratch[1] - (y1 >> 8) + (y2 >> 8) - Game.requestTotal);
		}
		int tw = xmn - xmx;
		int th = ymn - ymx;
		Game.setClipRect(Game.graphics, xmx, ymx, tw, th);
		int i = 0;
		// Draws the rotated sprite repeatedly, stepping by the direction vector each time. It
		// stops when the rows covered pass the clip height or after 16 copies.
		while (pResult[3] * i <= ymn - ymx) {
			Game.drawPixels(Game.graphics, pix, 0, pResult[2], (x1 >> 8)
					- Game.idleFrames
					+ pResult[0], (y1 >> 8) - Game.requestTotal
					+ pResult[1], pResult[2], pResult[3], true, true, 0);
			i++;
			x1 += adx;
			y1 += ady;
			if (i >= 16)
				break;
		}
		// Restores a full-screen clip so later drawing is not limited to this box.
		tw = LayoutConstants.w_screen;
		th = LayoutConstants.h_screen;
		Game.setClipRect(Game.graphics, 0, 0, tw, th);
	}
}
