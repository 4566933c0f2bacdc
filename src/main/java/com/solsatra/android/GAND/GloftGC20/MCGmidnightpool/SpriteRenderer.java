/*
 * Projects game units to screen positions and draws each one as a small, shaded, textured sprite
 * on a 240x320 canvas, using 14-bit fixed-point math: 16384 is 1.0, and products are rounded by
 * adding 8192 before shifting right 14. render walks the unit list several times in a fixed order.
 * computeScreenPosition writes screenX, screenY and screenSize, which render copies into radiusA,
 * radiusB and radiusC before drawEntity reads them. drawEntity turns that centre and size into a
 * box and calls drawSprite, which rebuilds a per-type pixel buffer only when its position, scale
 * or texture key has changed, then blits it. The constructor sets enhanced to true, so the
 * enhanced branches are the ones taken.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

import app.obrora.CanvasPainter;

final class SpriteRenderer implements PathConstants
{
	// Projected screen position and size of the last unit passed to computeScreenPosition
	private int screenX;
	private int screenY;
	private int screenSize;
	
	/**
	 * View rotation built from the constructor's quaternion; only the non-enhanced projection
	 * reads it.
	 */
	private Matrix3x3 matrix;
	/**
	 * Last startX, startY and scale drawn for each of the 18 sprite types; drawSprite compares
	 * against these to decide whether to rebuild. All entries start at zero.
	 */
	private int[][] cachedParams = new int[18][3];
	
	/**
	 * Camera position. drawSprite uses it as the viewer for the specular term, and originZ also
	 * sets the size scaling in the enhanced projection.
	 */
	private int originX, originY, originZ;
	private int viewOffsetX;
	private int viewWidth, viewHeight;
	private int anchorX, anchorY;
	private boolean enhanced;
	
	/**
	 * q1*q2 combined with the inverse view quaternion; drawSprite multiplies each sprite's own
	 * quaternion by it to orient the texture.
	 */
	private Quaternion transform;
	/**
	 * One 2x2 matrix per sprite type, passed to GameState.computeSpriteRect after each draw.
	 */
	private Matrix2x2[] sprites;

	public SpriteRenderer(int x, int y, int z, Quaternion view)
	{
		this.matrix = view.toMatrix();
		Matrix3x3 rot = this.matrix;
		// Cofactor matrix of the view rotation; the result is not kept
		int c00 = (int) ((long) rot.m22 * rot.m11 + 8192L >> 14) - (int) ((long) rot.m21 * rot.m12 + 8192L >> 14);
		int c01 = (int) ((long) rot.m21 * rot.m02 + 8192L >> 14) - (int) ((long) rot.m22 * rot.m01 + 8192L >> 14);
		int c02 = (int) ((long) rot.m12 * rot.m01 + 8192L >> 14) - (int) ((long) rot.m11 * rot.m02 + 8192L >> 14);
		int c10 = (int) ((long) rot.m20 * rot.m12 + 8192L >> 14) - (int) ((long) rot.m22 * rot.m10 + 8192L >> 14);
		int c11 = (int) ((long) rot.m22 * rot.m00 + 8192L >> 14) - (int) ((long) rot.m20 * rot.m02 + 8192L >> 14);
		int c12 = (int) ((long) rot.m10 * rot.m02 + 8192L >> 14) - (int) ((long) rot.m00 * rot.m12 + 8192L >> 14);
		int c20 = (int) ((long) rot.m10 * rot.m21 + 8192L >> 14) - (int) ((long) rot.m20 * rot.m11 + 8192L >> 14);
		int c21 = (int) ((long) rot.m20 * rot.m01 + 8192L >> 14) - (int) ((long) rot.m21 * rot.m00 + 8192L >> 14);
		int c22 = (int) ((long) rot.m11 * rot.m00 + 8192L >> 14) - (int) ((long) rot.m01 * rot.m10 + 8192L >> 14);
		new Matrix3x3(c00, c01, c02, c10, c11, c12, c20, c21, c22);
		
		originX = x;
		originY = y;
		originZ = -8060928;
		
		viewOffsetX = 0;
		viewWidth = 240;
		viewHeight = 320;
		// View centre in 14-bit fixed point
		anchorX = 30 * 65536;
		anchorY = 40 * 65536;
		
		enhanced = true;
		
		int rotationMode = FixedMath.rotationMode;
		// q1 turns about the z axis and q2 about the y axis; their product q3 is combined with the
		// inverse view q4 to form transform.
		Quaternion q1 = Quaternion.fromVectorAngle(0, 0, 16384, -4096);
		int rotationModeAgain = FixedMath.rotationMode;
		Quaternion q2 = Quaternion.fromVectorAngle(0, 16384, 0, 8192);
		Quaternion q3 = Quaternion.multiply(q1, q2);
		// Inverse of the view quaternion
		int normSq = (int) ((long) view.qx * view.qx + 8192L >> 14)
				+ (int) ((long) view.qy * view.qy + 8192L >> 14)
				+ (int) ((long) view.qz * view.qz + 8192L >> 14)
				+ (int) ((long) view.qw * view.qw + 8192L >> 14);
		// 2^29 / normSq, rounded by the +1 and >>1, equals 2^28 / normSq, the reciprocal in fixed
		// point. For a unit quaternion, normSq is 16384 and invNorm becomes 16384, so q4 is the
		// plain conjugate.
		int invNorm = (int) (536870912L / normSq + 1L) >> 1;
		Quaternion q4 = new Quaternion(
				-(int) ((long) view.qx * invNorm + 8192L >> 14),
				-(int) ((long) view.qy * invNorm + 8192L >> 14),
				-(int) ((long) view.qz * invNorm + 8192L >> 14),
				(int) ((long) view.qw * invNorm + 8192L >> 14));
		q4.normalize();
		this.transform = q3.multiplyBy(q4);
		
		if (enhanced)
		{
			// Sprite types run 0..17, matching cachedParams and the palette buffers.
			sprites = new Matrix2x2[18];
			for (int i = 0; i < sprites.length; i++)
				sprites[i] = new Matrix2x2();
		}
	}

	/**
	 * Writes screenX, screenY and screenSize for one unit, and also sets unit.angle from its timer
	 * or resting state. Callers must copy the three fields before the next call overwrites them.
	 */
	private void computeScreenPosition(Unit unit)
	{
		if (enhanced)
		{
			// Scales by 7373 / 16384 (about 0.45), then rounds to whole pixels: x = 100 << 14
			// gives 737300, which becomes 45, plus originX. Y is flipped and moved up by 5.
			screenX = ((int) (unit.x * 7373L + 8192L >> 14) + 8192 >> 14) + GameState.originX;
			screenY = -((int) (unit.y * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
			// Base size in fixed point, about 7.65 pixels; the branches below scale it by originZ
			// / (originZ - 2*angle).
			screenSize = 125341;
			if (unit.timer > 0)
			{
				// Both values are scaled by 16 (<< 14 >> 10). While timer is positive, val2 stays
				// below val1, so val2 * (val2 - val1) is never positive. It is zero at both ends
				// and lowest halfway, giving a parabolic arc below -firstPerson.
				int val1 = unit.timeLimit * 3 << 14 >> 10;
				// Example: timeLimit 1024 and timer 1536 give val1 49152 (3.0) and val2 24576
				// (1.5). Then 1.5*1.5 - 3.0*1.5 = -2.25, and times 150 (2457600) this gives
				// -5529600 before firstPerson is subtracted. Once timer reaches 3*timeLimit, val2
				// is clamped to 0 and angle becomes exactly -firstPerson.
				int val2 = val1 - (unit.timer << 14 >> 10);
				if (val2 <= 0) val2 = 0;
				unit.angle = (int) (((int) ((long) val2 * val2 + 8192L >> 14)
						- (int) ((long) val1 * val2 + 8192L >> 14)) * 2457600L + 8192L >> 14) + -GameConfig.firstPerson;
				int doubled = unit.angle << 1;
				// The quotient rounds to originZ*16384/(originZ - 2*angle). Angle 0 leaves the
				// size unchanged; angle -2015232 gives divisor -4030464 and ratio 32768 (2.0),
				// doubling the size to 250682. A divisor of zero, when 2*angle equals originZ,
				// throws ArithmeticException.
				screenSize = (int) ((long) ((int) (((long) originZ << 14 << 1) / (originZ - doubled) + 1L) >> 1) * screenSize + 8192L >> 14);
			}
			else if (!unit.dead)
			{
				// A live unit with no running timer rests at -firstPerson and keeps the base size.
				unit.angle = -GameConfig.firstPerson;
			}
			else
			{
				// A dead unit keeps the angle it already has and is scaled by it.
				int doubled = unit.angle << 1;
				screenSize = (int) ((long) ((int) (((long) originZ << 14 << 1) / (originZ - doubled) + 1L) >> 1) * screenSize + 8192L >> 14);
			}
		}
		else
		{
			// Offset from the camera, with unit.angle used as the third coordinate.
			int dx = unit.x - originX;
			int dy = unit.y - originY;
			int dz = unit.angle - originZ;
			if (unit.timer > 0)
			{
				int val1 = unit.timeLimit * 3 << 14 >> 10;
				int val2 = val1 - (unit.timer << 14 >> 10);
				if (val2 <= 0) val2 = 0;
				unit.angle = (int) (2457600L * ((int) ((long) val2 * val2 + 8192L >> 14)
						- (int) ((long) val2 * val1 + 8192L >> 14)) + 8192L >> 14) + -GameConfig.firstPerson;
				dz = unit.angle - originZ;
			}
			else if (!unit.dead)
			{
				unit.angle = -GameConfig.firstPerson;
			}
			// Rotates the offset into view space using the rows of matrix.
			int vx = (int) ((long) matrix.m00 * dx + 8192L >> 14) + (int) ((long) matrix.m01 * dy + 8192L >> 14)
					+ (int) ((long) matrix.m02 * dz + 8192L >> 14);
			int vy = (int) ((long) matrix.m10 * dx + 8192L >> 14) + (int) ((long) matrix.m11 * dy + 8192L >> 14)
					+ (int) ((long) matrix.m12 * dz + 8192L >> 14);
			int vz = (int) ((long) matrix.m20 * dx + 8192L >> 14) + (int) ((long) matrix.m21 * dy + 8192L >> 14)
					+ (int) ((long) matrix.m22 * dz + 8192L >> 14);
			// Perspective row of the projection is all zero
			int depth = (int) (0L * dz + 8192L >> 14) + ((int) (0L * dx + 8192L >> 14) + (int) (0L * dy + 8192L >> 14));
			if (depth <= 0)
			{
				screenSize = 0;
			}
			else
			{
				int invDepth = (int) (536870912L / depth + 1L) >> 1;
				screenX = (int) ((long) vx * invDepth + 8192L >> 14) + anchorX + 8192 >> 14;
				screenY = (int) ((long) vy * invDepth + 8192L >> 14) + anchorY + 8192 >> 14;
				screenSize = ((int) (0L / vz + 1L) >> 1) * 17;
			}
		}
	}
	
	/**
	 * Draws every unit for one frame. Each enhanced pass stops at the first typeIndex above 15, so
	 * the list must hold types 0..15 first.
	 */
	public final void render(CanvasPainter g)
	{
		if (enhanced)
		{
			int savedMapA;
			// Draws the player's box in red, the target box offset from it in blue, and a full
			// green circle centred at the aim offset with diameter twice aimRadius.
			if (GameState.showMarker)
			{
				int mx = ((int) (GameState.playerX * 7373L + 8192L >> 14) + 8192 >> 14) + GameState.originX;
				int my = -((int) (7373L * GameState.playerY + 8192L >> 14) + 8192 >> 14) - 82 + 77;
				g.setColor(16711680);
				g.drawRectOutline(mx, my, GameState.playerWidth, GameState.playerHeight);
				int tx = GameState.targetOffsetX + mx;
				int ty = GameState.targetOffsetY + my;
				g.setColor(255);
				g.drawRectOutline(tx, ty, GameState.targetWidth, GameState.targetHeight);
				int ax = mx + GameState.aimOffsetX - GameState.aimRadius;
				int ay = GameState.aimOffsetY + my - GameState.aimRadius;
				g.setColor(65280);
				g.strokeArc(ax, ay, GameState.aimRadius << 1, GameState.aimRadius << 1, 0, 360);
			}
			// Unit 1 is steered with the mapped input only while the first pass draws, then
			// steered back with the saved boundsB[0] value.
			savedMapA = GameState.units[1].boundsB[0];
			GameState.units[1].steer(GameConfig.inputMap[GameState.inputIndex]);
			Unit unit;
			// First pass: dead, unfinished units with positive angle, each positioned just before
			// it is drawn.
			for (unit = GameState.firstUnit; unit != null;)
			{
				if (unit.typeIndex > 15)
					break;
				if (unit.dead && 
					!unit.done && unit.angle > 0)
				{
					computeScreenPosition(unit);
					unit.radiusA = screenX;
					unit.radiusB = screenY;
					unit.radiusC = screenSize;
					drawEntity(g, unit);
					int[] rect = GameState.spriteRects[unit.typeIndex];
                    FixedMath.setClip(g, rect[0], rect[1], rect[2], rect[3]);
                    FixedMath.setClip(g, 0, 0, 240, 320);
				}
				unit = unit.group;
			}
			GameState.units[1].steer(savedMapA);
			// Second pass, only when drawDeferred is set: dead, unfinished units at or below angle
			// 0.
			for (unit = GameState.firstUnit; unit != null;)
			{
				if (unit.typeIndex > 15)
					break;
				if (GameState.drawDeferred && unit.dead && 
					!unit.done && unit.angle <= 0)
				{
					computeScreenPosition(unit);
					unit.radiusA = screenX;
					unit.radiusB = screenY;
					unit.radiusC = screenSize;
					drawEntity(g, unit);
					int[] rect = GameState.spriteRects[unit.typeIndex];
                    FixedMath.setClip(g, rect[0], rect[1], rect[2], rect[3]);
                    FixedMath.setClip(g, 0, 0, 240, 320);
				}
				unit = unit.group;
			}
			// Positions every live unit without drawing it, so the later passes can draw from
			// radiusA, radiusB and radiusC.
			for (unit = GameState.firstUnit; unit != null;)
			{
				if (unit.typeIndex > 15)
					break;
				if (!unit.dead)
				{
					computeScreenPosition(unit);
					unit.radiusA = screenX;
					unit.radiusB = screenY;
					unit.radiusC = screenSize;
				}
				unit = unit.group;
			}
			// Live units with no running timer, again only when drawDeferred is set.
			for (unit = GameState.firstUnit; unit != null;)
			{
				if (unit.typeIndex > 15)
					break;
				if (GameState.drawDeferred && 
					!unit.dead && unit.timer <= 0)
				{
					drawEntity(g, unit);
					int[] rect = GameState.spriteRects[unit.typeIndex];
                    FixedMath.setClip(g, rect[0], rect[1], rect[2], rect[3]);
                    FixedMath.setClip(g, 0, 0, 240, 320);
				}
				unit = unit.group;
			}
			
			// Clearing the flag here means passes two and four draw only on frames where other
			// code has set it again.
			GameState.drawDeferred = false;
			// Type 27 units, followed through nextInList until a different type appears, drawn as
			// trailSprite cells at the same projected position formula.
			for (unit = Unit.firstTypeOneKilo; unit != null;)
			{
				if (unit.typeIndex != 27)
					break;
				int eX = ((int) (unit.x * 7373L + 8192L >> 14) + 8192 >> 14) + GameState.originX;
				int eY = -((int) (unit.y * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
				GameState.trailSprite.drawCells(g, 0, eX, eY, 0);
				unit = unit.nextInList;
			}
			
			int ekilo = 28;
			int eIdx = 0;
			// Type 28 units: live ones draw burstSprite, and a dead one starts an effect only
			// while its slot is empty. eIdx counts list position, so effectSlots needs an entry
			// for every unit in this run.
			for (unit = Unit.firstTypeEightKilo; unit != null;)
			{
				if (unit.typeIndex != ekilo)
					break;
				int eX = ((int) (unit.x * 7373L + 8192L >> 14) + 8192 >> 14) + GameState.originX;
				int eY = -((int) (unit.y * 7373L + 8192L >> 14) + 8192 >> 14) - 82 + 77;
				if (!unit.dead)
					GameState.burstSprite.drawCells(g, 0, eX, eY, 0);
				else if (unit.dead && !GameState.effectSlots[eIdx])
					GameState.effectSlots[eIdx] = GameState.spawnEffect(
					GameState.burstSprite, 4, eX, eY, 20, 1000 - unit.delay, 1000);
				++eIdx;
				unit = unit.nextInList;
			}
			// Live units with a running timer are drawn last, on top of everything else.
			for (unit = GameState.firstUnit; unit != null;)
			{
				if (unit.typeIndex > 15)
					break;
				if (!unit.dead && unit.timer > 0)
					drawEntity(g, unit);
				unit = unit.group;
			}
		}
		else
		{
			// Screen mode 1 puts the view at x 285, otherwise at 5. The anchor is the view's
			// horizontal centre in fixed point, e.g. (5 + 120) << 14.
			if (GameState.screenMode == 1)
			{
				viewOffsetX = 285;
				anchorX = viewOffsetX + viewWidth / 2 << 14;
			}
			else
			{
				viewOffsetX = 5;
				anchorX = viewOffsetX + viewWidth / 2 << 14;
			}
			// updateFlag is cleared while drawing and restored at the end; render states 37 and
			// 38, or 39 and 40 in other modes, bracket the pass.
			boolean boolA = GameState.updateFlag;
			GameState.updateFlag = false;
			if (GameState.screenMode == 0)
				GameState.setRenderState(37);
			else
				GameState.setRenderState(39);
            FixedMath.setClip(g, viewOffsetX, 0, viewWidth, viewHeight);
			// Emptied each frame so no entry from the previous frame is drawn.
			for (int i = 0; i < GameState.visibleUnits.length; i++)
				GameState.visibleUnits[i] = null;
			for (Unit unit = GameState.firstUnit; unit != null;)
			{
				if (unit.typeIndex > 15)
					break;
				if (!unit.done)
				{
					computeScreenPosition(unit);
					if (screenSize > 0)
					{
						// Half of the rounded size, with vh rounding up: a size of 5 pixels gives
						// vw 2 and vh 3.
						int vw = (screenSize + 8192 >> 14) / 2;
						int vh = ((screenSize + 8192 >> 14) + 1) / 2;
						// Keeps units whose box around the centre overlaps the view rectangle.
						if (screenX + vw >= viewOffsetX && vw + screenY >= 0 && screenX - vh <= viewOffsetX + viewWidth && screenY - vh <= viewHeight)
						{
							unit.radiusA = screenX;
							unit.radiusB = screenY;
							unit.radiusC = screenSize;
							// Insert into the list kept sorted by size
							for (int i = 0; i < GameState.visibleUnits.length; i++)
							{
								if (GameState.visibleUnits[i] == null)
								{
									GameState.visibleUnits[i] = unit;
									break;
								}
								// Keeps visibleUnits ascending by radiusC, so smaller sprites draw
								// first and larger ones over them. When the array is full, the
								// last entry is shifted out, and a unit larger than every stored
								// one is not added.
								if (GameState.visibleUnits[i].radiusC > unit.radiusC)
								{
									for (int j = GameState.visibleUnits.length - 1; j > i; j--)
										GameState.visibleUnits[j] = GameState.visibleUnits[j - 1];
									GameState.visibleUnits[i] = unit;
									break;
								}
							}
						}
					}
				}
				unit = unit.group;
			}
			FixedMath.blitPixels(FixedMath.clipBuffer, null, viewWidth, viewOffsetX, 0, viewWidth, viewHeight, true, 0);
			// Stops at the first empty slot; only live, attached units are drawn.
			for (int i = 0; i < GameState.visibleUnits.length; i++)
			{
				if (GameState.visibleUnits[i] == null)
					break;
				if (!GameState.visibleUnits[i].dead &&
					GameState.visibleUnits[i].attached)
					drawEntity(g, GameState.visibleUnits[i]);
			}
			FixedMath.blitPixels(FixedMath.clipBuffer, null, viewWidth, viewOffsetX, 0, viewWidth, viewHeight, true, 0);
            FixedMath.setClip(FixedMath.clipBuffer, 0, 0, 240, 320);
			if (GameState.screenMode == 0)
				GameState.setRenderState(38);
			else
				GameState.setRenderState(40);
			GameState.updateFlag = boolA;
		}
	}

	/**
	 * Fills the scale-by-scale buffer for spriteType with a lit, textured disc and blits it one
	 * pixel up and left of (x, y). p1..p3 give the sprite's position for the light and view
	 * directions.
	 */
	public final void drawSprite(CanvasPainter g, int x, int y, int scale, int spriteType, int texIndex,
			Quaternion view, int p1, int p2, int p3)
	{
		int startX = x - 1;
		int startY = y - 1;
		int[] pixels = null;
		
		if (enhanced)
		{
			// Buffers are allocated on first use at 14*14, the largest scale. paletteKeys start at
			// -1, so the first call for types 16 and 17 always rebuilds.
			if (GameState.palettes == null)
			{
				GameState.palettes = new int[18][14 * 14];
				GameState.palettes[17] = new int[189 + 7];
				GameState.paletteKeys[0] = -1;
				GameState.paletteKeys[1] = -1;
			}
			pixels = GameState.palettes[spriteType];
		}
		else
		{
			pixels = GameState.fallbackPalettes[spriteType];
		}
		
		// Rebuilds only when position or scale changes, or, for types 16 and 17, when texIndex
		// differs from the stored key; types below 16 are keyed by position and scale alone.
		if (startX != cachedParams[spriteType][0] || startY != cachedParams[spriteType][1] || scale != cachedParams[spriteType][2]
            || (spriteType >= 16 && texIndex != GameState.paletteKeys[spriteType - 16]))
		{
			cachedParams[spriteType][0] = startX;
			cachedParams[spriteType][1] = startY;
			cachedParams[spriteType][2] = scale;
			if (spriteType >= 0x10)
				GameState.paletteKeys[spriteType - 0x10] = texIndex;
			
			int[] palette = GameState.textures[texIndex];
			Quaternion combined = Quaternion.multiply(view, transform);
			Matrix3x3 mtx = combined.toMatrix();
			
			// Normalized direction towards the viewer
			int dx = originX - p1;
			int dy = originY - p2;
			int dz = originZ - p3;
            // invLen is 2^28 / length rounded, the reciprocal in fixed point, so lx, ly and lz
            // form a unit vector from the sprite towards the camera.
            int invLen = (int) (0x20000000L / (long) GameState.vectorLength(dx, dy, dz) + 1L) >> 1;
            int lx = (int) ((long) dx * invLen + 8192L >> 14);
            int ly = (int) ((long) dy * invLen + 8192L >> 14);
            int lz = (int) ((long) dz * invLen + 8192L >> 14);
			
			// Clamps scale to 2..14, the range that vertexTable and maskTable cover through the
			// index scale - 2.
			if (scale < 2 || scale > 14)
			{
				if (scale < 2)
					scale = 2;
				else if (scale > 14)
					scale = 14;
			}
			
			if (enhanced && scale != 14 && (scale < 2 || scale > 14))
			{
				if (scale < 2)
					scale = 2;
				else if (scale > 14)
					scale = 14;
			}
			
			SpriteVertex[] vertices = GameState.vertexTable[scale - 2];
			
			// Normalized direction towards the light
			dx = X_HIGH - p1;
			dy = Y_HIGH - p2;
			dz = -6553600 - p3;
			invLen = (int) (0x20000000L / (long) GameState.vectorLength(dx, dy, dz) + 1L) >> 1;
			int nx = (int) ((long) dx * invLen + 8192L >> 14);
			int ny = (int) ((long) dy * invLen + 8192L >> 14);
			int nz = (int) ((long) dz * invLen + 8192L >> 14);
			
			// Only rows on screen are rebuilt, from min(startY + scale, viewHeight) - 1 down to
			// max(startY, 0) as sprite offsets; rows above the top keep their old contents.
			int curY = 0;
			if (startY > 0)
				curY = startY;
			
			int rowIdx = 0;
			int bottomY = startY + scale;
			if (bottomY >= viewHeight + 0)
				bottomY = viewHeight + 0;
			
			--bottomY;
			
			rowIdx = bottomY - startY;
			
			for (int[][] maskTable = GameState.maskTable[scale - 2]; rowIdx >= curY - startY;)
			{
				// maskTable gives each row's span as a start column and an end one past it. Both
				// are clipped to the view and made sprite-relative, with right made inclusive.
				int left = maskTable[rowIdx][0] + startX;
				if (left <= viewOffsetX)
					left = viewOffsetX;
				
				left -= startX;
				int right = maskTable[rowIdx][1] + startX;
				
				if (right >= viewOffsetX + viewWidth)
					right = viewOffsetX + viewWidth;
				
				right -= 1;
				right -= startX;
				
				// An empty span becomes 0..-1, so the whole row is zeroed below.
				if (right < left)
				{
					left = 0;
					right = -1;
				}
				
				// Rows are stored row-major and filled right to left: ctr starts at the row's last
				// index, zeros pixels past right, shades left..right, then zeros the rest.
				int ctr = (rowIdx + 1) * scale - 1;
				int bA = right + rowIdx * scale;
				int bB = left + rowIdx * scale;
				while (ctr > bA)
					pixels[ctr--] = 0 * 0;
				while (ctr >= bB)
				{
					SpriteVertex v = vertices[ctr];
					int alpha = v.alpha;
					
					int uu = (int) ((long) v.x * mtx.m00 + (long) v.y * mtx.m01 + (long) v.z * mtx.m02 >> 14);
					int vv = (int) ((long) v.x * mtx.m10 + (long) v.y * mtx.m11 + (long) v.z * mtx.m12 >> 14);
					int ww = (int) ((long) v.x * mtx.m20 + (long) v.y * mtx.m21 + (long) v.z * mtx.m22 >> 14);
					
					// Only textures 1..15 mirror the back side
					if (texIndex > 0 && texIndex <= 15 && ww < 0)
						vv = -vv;
					
					// Maps -1.0..1.0 onto the 32x32 texture: 0 becomes index 16 and -16384 becomes
					// 0, and the mask wraps anything outside.
					vv = (vv + 16384) >> 10 & 0x1F;
					uu = (uu + 16384) >> 10 & 0x1F;
					int texel = palette[(vv << 5) + uu];
                    int tr = (texel >> 16) & 0xFF;
                    int tg = (texel >> 8) & 0xFF;
                    int tb = texel & 0xFF;
					
					int negZ = -v.z;
					// Diffuse term: the dot product of the vertex with the light direction, with x
					// and y components crossed, clamped to 0..16383 and then doubled.
					int ps = (int) ((long) v.y * nx + (long) v.x * ny + (long) negZ * nz >> 14);
					if (ps < 0)
						ps = 0 * v.x;
					else if (ps > 16383)
						ps = 16383;
					
					ps <<= 1;
					// Ranges from 64 unlit to 253 fully lit: ps 32766 >> 9 gives 63, times 3 plus
					// 64.
					int thickness = (ps >> 9) * 3 + 64;
					
					// Reflects the light direction about the vertex (2*(n.l)*n - l, ps already
					// being doubled), then dots it with the view direction to get the specular
					// term.
					int re = (int) ((long) ps * v.x + 8192L >> 14) - ny;
					int ge = (int) ((long) ps * v.y + 8192L >> 14) - nx;
					int be = (int) ((long) ps * negZ + 8192L >> 14) - nz;
					
					int rx = (int) ((long) re * ly + (long) ge * lx + (long) be * lz >> 14);
					if (rx < 0)
						rx = 0 * re;
					else if (rx > 16383)
						rx = 16383;
					
					rx = GameState.shade(rx);
					// The shaded specular value scales the diffuse weight by (65280 - rx) / 65536,
					// so bright highlights leave less texture colour.
					thickness = (65280 - rx) * thickness >> 16;
					
					// Each channel is texel times weight plus the highlight, divided by 256. Red
					// and green are masked to their high byte and land in bits 16-23 and 8-15,
					// blue lands in bits 0-7, and the vertex alpha is added.
					uu = (rx + thickness * tb >> 8) + (alpha
							+ (((tr * thickness + rx) & 0xFF00) << 16 - 8)
							+ (((tg * thickness + rx) & 0xFF00) << 8 - 8));
					
					pixels[ctr--] = uu;
				}
				
				while (ctr >= rowIdx * scale)
					pixels[ctr--] = 0;
				
				--rowIdx;
			}
		}
		
		if (enhanced)
		{
			// Records the drawn box for this type; render reads the first four entries to set a
			// clip after drawing.
			GameState.spriteRects[spriteType][0] = startX;
			GameState.spriteRects[spriteType][1] = startY;
			GameState.spriteRects[spriteType][2] = scale;
			GameState.spriteRects[spriteType][3] = scale;
			GameState.computeSpriteRect(GameState.spriteRects[spriteType],
					sprites[spriteType].m00, sprites[spriteType].m01, sprites[spriteType].m10, sprites[spriteType].m11);
			GameState.spriteRects[spriteType][4] = 1;
		}
		// Blits on every call, whether or not the buffer was rebuilt.
		FixedMath.blitPixels(g, pixels, scale, startX, startY, scale, scale, true, 0);
	}
	
	public final void drawEntity(CanvasPainter g, Unit unit)
	{
		// Rounds radiusC to whole pixels and centres the box on radiusA, radiusB. Example: radiusC
		// 125341 rounds to 8, so the box starts 4 left and 4 up and the scale passed is 9;
		// drawSprite then moves one more pixel up and left.
		int scale = unit.radiusC + 8192;
		scale = scale >> 14;
		int size = scale >> 1;
		int startX = unit.radiusA - size;
		int startY = unit.radiusB - size;
		scale++;
		// massFactor selects the texture, motion the orientation, and x, y and angle the position
		// used for lighting.
		drawSprite(g, startX, startY, scale > 14 ? 14 : scale, unit.typeIndex, unit.massFactor, unit.motion, unit.x, unit.y, unit.angle);
	}
}
