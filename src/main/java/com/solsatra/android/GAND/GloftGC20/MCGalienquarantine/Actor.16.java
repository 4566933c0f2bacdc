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
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

import app.obrora.CanvasPainter;

class Actor {

	/**
	 * Next free row in boundsHistory and the count of rows written; paint stops logging once it
	 * reaches 30.
	 */
	static int sightRadius;
	/**
	 * When true on entry, paint zeroes frameRect and clears the flag, so the frameRect merges
	 * after the switch run only if something sets it again during the per-kind drawing.
	 */
	static boolean needsReset;
	public static int attackTimer;
	/**
	 * Number of leading spatialBuffer entries that paint scans for overlap redraws.
	 */
	static int commandCount = 0;
	/**
	 * Indexes into Game.actors, read only up to commandCount.
	 */
	static short[] spatialBuffer = new short[500];
	/**
	 * Accumulated bounds as min x, min y, max x, max y, matching how merges pair minOf and maxOf
	 * on these slots.
	 */
	static int[] frameRect = new int[4];
	/**
	 * Rows of four ints filled from paintBounds; paint writes rows 0 to 29.
	 */
	static int[][] boundsHistory;
	static int lastSlot;
	private boolean active;
	int state;
	int prevState;
	int[] params;
	int layer;
	int posY;
	int posZ;
	int screenX;
	int screenY;
	int flags;
	int[] collisionBox;
	int kind;
	int posX;
	private int itemIndex;
	private int baseY;
	private int animMode;
	MapLayer animator;
	MapLayer actionA;
	MapLayer actionB;
	MapLayer effect;
	TextScroller effect2;
	Actor target3;
	/**
	 * Bounds in world units refreshed by updateRect(3): slots 0 and 1 are the low corner and slots
	 * 2 and 3 the high corner, as the overlap clip takes the min of the first pair and the max of
	 * the second.
	 */
	int[] bounds = new int[4];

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
					sx0 = Game.toScreenX(Game.player.anchor.bounds[0]);
					sy0 = Game.toScreenY(Game.player.anchor.bounds[1]);
					int ex0 = Game.toScreenX(Game.player.anchor.bounds[2]);
					int ey0 = Game.toScreenY(Game.player.anchor.bounds[3]);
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
				TileMap buf = Game.tileMaps[12];
				int ff = buf.frameIndexFor(31) - 1;
				int rem = Game.player.getAttackMask();
				buf.drawFrame(g, 31, ff * (rem - this.params[32]) / rem, screenX, screenY, 0);
			} else if (actionA != null && actionA.sequence != Game.tileMaps[9]) {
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
					actionB = ensureAnimation(Game.tileMaps[55], actionB, 5, -1);
				}
				drawLayerAt(actionB, this.screenX, this.screenY, 0);
			}
			// Heal and shield effects are static on PlayerActor and drawn at the collision-box
			// offset, with heal 30 pixels higher. Each is set to null once finished so later
			// frames skip it.
			if ((PlayerActor.healEffect != null || PlayerActor.shieldEffect != null) && !Game.isEmptyRect(collisionBox)) {
				int fxA4 = Game.toScreenX(readOffsetX(0));
				int fy50 = Game.toScreenY(readOffsetY(0));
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
					actionB = ensureAnimation(Game.tileMaps[55], actionB, 5, 1);
				}
				drawLayerAt(actionB, this.screenX, this.screenY, 0);
			} else if (actionB != null && actionB.sequence == Game.tileMaps[55]) {
				actionB = null;
			}
			baseY = 0;
			if (actionA != null && !actionA.isFinished()) {
				updateRect(0);
				int fx58 = Game.toScreenX(readOffsetX(0));
				int fy59 = Game.toScreenY(readOffsetY(0));
				drawLayerAt(actionA, fx58, fy59, animator.extraFlags);
			}
			// A non-rope actionB is drawn at the collision-box offset only when not culled.
			if (actionB != null && !useCull) {
				updateRect(0);
				int fx5B = Game.toScreenX(readOffsetX(0));
				int fy5C = Game.toScreenY(readOffsetY(0));
				drawLayerAt(actionB, fx5B, fy5C, animator.extraFlags);
			}
			if (isStatusHeld() && !isAttackState()) {
				drawStatus(g);
				// The tileMaps[30] effect is built and started once, then kept for later frames.
				if (effect == null) {
					effect = new MapLayer(Game.tileMaps[30], this.screenX, this.screenY);
					effect.play(0, -1);
				}
				if (effect != null && !effect.isFinished()) {
					updateRect(0);
					int fx62 = Game.toScreenX(readOffsetX(0));
					int fy63 = Game.toScreenY(readOffsetY(0));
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
			if (this.animator.sequence == Game.tileMaps[6]) {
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
			if (this.getSpriteSet() == Game.tileMaps[0] && this.animMode > 0) {
				this.setHidden(false);
			}
			pushPosition();
			if (this.getSpriteSet() == Game.tileMaps[0]) {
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
				int fx13 = Game.toScreenX((this.posX + owner.posX) / 2);
				int fy14 = Game.toScreenY((owner.posY + this.posY) / 2);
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
				int frames = this.animator.frameCount();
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
				screenX = Game.toScreenX(Game.player.posX);
				screenY = Game.toScreenY(Game.player.posY);
			} else if (this.params[7] == 4) {
				screenX = Game.toScreenX(this.posX);
				// An off-screen x snaps to 30 on the left or 210 on the right; y is not clamped.
				if (screenX < 0) {
					screenX = 30;
				} else if (screenX > 240) {
					screenX = 210;
				}
				screenY = Game.toScreenY(posY);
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
					int fxAA = Game.toScreenX(readOffsetX(0));
					int fyAB = Game.toScreenY(readOffsetY(0));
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
				int xA26 = Game.toScreenX(readOffsetX(0));
				int yA27 = Game.toScreenY(readOffsetY(0));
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
			if (this.animator.sequence == Game.tileMaps[6]) {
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
				int fx39 = Game.toScreenX(readOffsetX(3));
				int fy39 = Game.toScreenY(readOffsetY(3));
				drawLayerAt(actionA, fx39, fy39, animator.extraFlags);
			}
			if (effect != null) {
				int ex39 = Game.toScreenX(midpoint(this.bounds));
				int ey39 = Game.toScreenY(midpoint2(this.bounds));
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
				Game.tileMaps[17].drawFrame(g, aFr7 + 99, screenX, screenY, 0);
			}
			pushPosition();
			if ((actionA != null && !actionA.isFinished()) || actionB != null) {
				updateRect(0);
				if (!Game.isEmptyRect(collisionBox)) {
					int outX9 = Game.toScreenX(readOffsetX(0));
					int outY10 = Game.toScreenY(readOffsetY(0));
					if (actionA != null && !actionA.isFinished()) {
						drawLayerAt(actionA, outX9, outY10, animator.extraFlags);
					}
					if (actionB != null && !actionB.isFinished()) {
						drawLayerAt(actionB, outX9, outY10, animator.extraFlags);
					}
				}
			}
			if (effect != null) {
				MapLayer ml11 = animator;
				// The effect follows the current frame's offset point, shifted left by 8 into
				// world units and added to the position.
				int[] off13 = ml11.sequence.frameOffset(ml11.sequenceIndex, ml11.frameIndex, 0, 0);
				if (off13 != null) {
					int fx14 = this.posX + (off13[0] << 8);
					int fy15 = (off13[1] << 8) + this.posY;
					int fscrx16 = Game.toScreenX(fx14);
					int fscry17 = Game.toScreenY(fy15);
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
				this.animator.setPosition(Game.toScreenX(Game.player.posX), Game.toScreenY(Game.player.posY));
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
			MapLayer.paint(MathUtil.canvasGraphics, 4);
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
				Game.tileMaps[17].computeBounds(meterBounds, 99, this.posX >> 8, this.posY >> 8, animator.extraFlags,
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
				MapLayer fx31 = Game.player.effect;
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
					int x1 = Game.toScreenX(MathUtil.minOf(paintBounds[0], otherBounds[0]));
					int y1 = Game.toScreenY(MathUtil.minOf(paintBounds[1], otherBounds[1]));
					int x2 = Game.toScreenX(MathUtil.maxOf(paintBounds[2], otherBounds[2]));
					int y2 = Game.toScreenY(MathUtil.maxOf(paintBounds[3], otherBounds[3]));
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
}
