/*
 * Drives the player character one frame at a time as a large state machine keyed on the inherited
 * state field. update ticks the sprites, then runs the shared steps: reload, pickups, target
 * search, weapon swap and regeneration. It then runs the branch for the current state and ends in
 * finishUpdate, which moves the actor by the velocity and acceleration the branch left behind.
 * Movement goes through applyVelocity, which tests each axis against 20-pixel tiles and the static
 * moveBounds and rewrites velX/velY and accelX/accelY instead of moving for good. Targeting fills
 * nearby, picks target and turns its direction into aimAngle through computeOffset; firing, melee
 * and riding branches read that angle to choose frames. Sniper view, soldier waves, lock-on and
 * rope swinging are sub-machines run by scenePhase, lockPhase and swingMode, and much of their
 * state is static or reached through GameWorld.player.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

final class Config2 extends Actor
{
	/**
	 * Flat table of 7 ints per weapon, read as weaponData[weapon * 7 + k]. Slot 0 is the clip size
	 * that refills fill attrs[9] to. Slot 2 is the reload countdown copied into attrs[13]. Slot 3
	 * is both the frame speed tryAttack passes to setAction and the ammo one shot removes. Slot 4
	 * is the reserve loaded into attrs[10].
	 */
	static int[] weaponData;
	/**
	 * Level limits in whole pixels, ordered left, top, right, bottom. canMoveDir compares hitBox
	 * and bounds edges shifted down by 8 against them, and resetPosition refills them from
	 * GameWorld.clipBounds.
	 */
	public static int[] moveBounds = new int[ 4 ];
	/**
	 * Read only when an instance is built, to size its nearby array, so a later change does not
	 * resize arrays that already exist.
	 */
	public static int maxTargets = 8;
	/**
	 * Count of filled slots at the front of nearby after the last updateTargets. Being static,
	 * every instance shares this one count.
	 */
	public static int targetCount = 0;
	/**
	 * Offset from the shooter to the target's aim point, written by computeOffset; rangeTo reads
	 * both values for its view-angle test.
	 */
	static int aimDx = 0;
	static int aimDy = 0;
	/**
	 * Firing frames for each 30-degree sector of aimAngle, picked with index (degrees + 15) / 30,
	 * so the 13 entries cover 0 to 359 degrees. tryAttack uses this set unless the resume state is
	 * 4 or 70, when it uses attackFramesB.
	 */
	private static int[] attackFramesA = { 11, 12, 79, 80, 79, 12, 11, 13, 77, 78, 77, 13, 11 };
	private static int[] attackFramesB = { 15, 19, 20, 21, 20, 19, 15, 16, 17, 18, 17, 16, 15 };
	/**
	 * Riding-state firing frames, one per 45-degree sector, picked with index (degrees + 22) / 45;
	 * the nine entries span 0 to 359 degrees and all fall inside isTileRange.
	 */
	private static int[] rowStamp = { 169, 170, 171, 170, 169, 168, 167, 168, 169 };
	/**
	 * Melee frames for each 60-degree sector, picked in setState(39) with index (degrees + 30) /
	 * 60. For example, 90 degrees gives index 2, which is frame 236.
	 */
	private static int[] comboFrames = { 235, 236, 236, 235, 234, 234, 235 };
	/**
	 * Set by tryAttack after an aimed shot: true unless target.isFacing(this) returns false.
	 */
	static boolean actionReady = true;
	/**
	 * Countdown before regenerate heals again. applyDamage sets it to 30, and regenerate lowers it
	 * only on frames when health is below its cap.
	 */
	static int hitDelay = 0;
	/**
	 * applyDamage's default hit branch sets paused with a 6-tick pauseTimer only when paused is
	 * false, so a second hit during a pause does not restart the timer.
	 */
	static boolean paused = false;
	static int pauseTimer = 0;
	/**
	 * Allows the soldier wave that onTap starts once GameWorld.player.attrs[19] reaches 10.
	 */
	static boolean waveEnabled = true;
	/**
	 * Set by updateSniper when the scope centre lands inside the bounds of a kind-10 object whose
	 * attrs[5] is 3.
	 */
	public static boolean specialObjectHit = false;
	/**
	 * Lock-on target for the scope. lockTimer counts frames while the scope centre stays within
	 * the lock radius, capped at 28.
	 */
	public static Actor lockTarget = null;
	public static int lockTimer = 0;
	/**
	 * Horizontal centre for the next wave in fixed point, taken from the last spawned waypoint or
	 * from linkedActor in phase 3. waveY is the matching vertical value.
	 */
	int waveX;
	Sprite pendingSprite;
	/**
	 * Rope anchor chosen by updateTargets: a kind-28 actor at least 60 away, with a smaller posY2
	 * and attrs[1] not 2 or 3. Its attrs[1] becomes swingMode and its position becomes the swing
	 * anchor.
	 */
	Actor exitActor;
	Actor target;
	private Actor flashEffect;
	/**
	 * Fixed-point angle toward target from computeOffset. firedAngle copies it at the moment of
	 * the shot, so projectiles spawned over the following frames of state 3 keep that direction.
	 */
	private int aimAngle;
	private int firedAngle;
	int waveY;
	/**
	 * Sub-phase of state 18, read by updateSniper and updateWave. Each has its own meaning for 0
	 * to 4, and -1 means no scene is running.
	 */
	int scenePhase;
	/**
	 * Candidate targets collected by updateTargets. Only the first targetCount entries are filled;
	 * the array is cleared each search.
	 */
	private Actor[] nearby = new Actor[ Config2.maxTargets ];
	boolean inRange = false;
	boolean autoPlay = true;
	/**
	 * When false, tryAttack, startMelee and onTap return at once.
	 */
	boolean active = true;
	/**
	 * While true, the dash entry in state 1 is skipped and exits that would start a dash go to
	 * setState(2) instead; isInputLocked returns this flag for update's control check.
	 */
	boolean inputLocked = false;
	/**
	 * When false, update clears input mask 16350 every frame before any state reads it.
	 */
	boolean controlsEnabled = true;
	int indicatorLevel = 0;
	/**
	 * Step direction found by checkSlope. 1 makes moveWithCollision step toward a smaller row, 2
	 * toward a larger row, and 0 means no step. update clears it outside states 2, 41 and 43.
	 */
	private int slopeDir = 0;
	private int waveTimer = 0;
	/**
	 * Weapon ids index weaponData; -1 means the slot holds nothing.
	 */
	int weapon = -1;
	int spareWeapon = -1;
	/**
	 * Travel direction: 1 is -y, 2 is -x, 3 is +y and 4 is +x, matching tryDodge's steps.
	 * canMoveDir uses a different 0-to-3 order (left, top, right, bottom).
	 */
	public int moveDir = 0;
	public int subMode = 0;
	/**
	 * steer and state 1 take the turn-around branch only while this is negative, and state 10 adds
	 * one per frame; it is reset to 0 whenever it is not negative.
	 */
	private int turnTicks = 0;
	public boolean extraFlag = false;
	public boolean altWalk = false;
	public int extraCounter = 0;
	public int extraValue = 0;
	/**
	 * Frames of immunity. update lowers it to a floor of 0, applyDamage ignores hits while it is
	 * above 0, and bumpCounter starts a new period only after the last one has run out.
	 */
	public int invulnTicks = 0;
	/**
	 * When above 0, state 14 counts it down as a plain slide instead of a dash, then returns to
	 * idle.
	 */
	public int slideTicks = 0;
	public int waveScroll = 0;
	/**
	 * Spawn points for a wave as x,y pairs in fixed point. The 22 slots fit the default waveSize
	 * of 11, and updateWave replaces the array when a larger wave needs more pairs.
	 */
	private int[] waypoints = new int[ 22 ];
	private int spawnedCount = 0;
	public int waveSize = 11;
	public int waveMode = 0;
	public boolean sideSpawn = false;
	public boolean sniperMode = false;
	/**
	 * Lock-on sequence run by updateLock: -1 idle, 0 acquire, 1 create the flash, 2 wait for it, 3
	 * apply the damage.
	 */
	public int lockPhase = -1;
	/**
	 * Camera pan per frame in pixels. readCameraInput sets each axis to -7, 0 or 7, and idle
	 * branches halve it with integer division (7, 3, 1, 0).
	 */
	private int camSpeedX = 0;
	private int camSpeedY = 0;
	/**
	 * Scope sway and recoil state: shakeTicks counts within a cycle, and shakeX/shakeY are the
	 * pixel nudges added to the camera.
	 */
	private int shakeTicks = 0;
	private int shakeY = 0;
	private int shakeX = 0;
	/**
	 * Scope centre in pixels: the camera position plus 120 and 160.
	 */
	private int aimScreenX = 0;
	private int aimScreenY = 0;
	/**
	 * Angle change per frame while swinging; it flips between plus and minus 6 degrees at the ends
	 * of a wobble.
	 */
	private int swingSpeed = GameCanvas.degreesToFixed( 8 );
	/**
	 * Rope angle from the anchor. Non-wobbling swings pull it toward 64, and wobbling swings stay
	 * within 64 plus or minus the amplitude.
	 */
	private int swingAngle = 0;
	/**
	 * Rope length now, its full length (the distance to exitActor when the shot starts) and the
	 * change per frame; swing raises ropeStep by 5 each call up to 30.
	 */
	private int ropeLength = 0;
	private int ropeMax = 0;
	private int ropeStep = 0;
	/**
	 * swing moves attrs[14] by healRate each frame and clamps it at healCap from whichever side it
	 * comes; updateRopeShot sets both from exitActor.
	 */
	private int healRate = 0;
	private int healCap = 100;
	/**
	 * ropeX/ropeY is the player end of the rope and anchorX/anchorY is the far end, both in fixed
	 * point.
	 */
	public int ropeX = 0;
	public int ropeY = 0;
	public int anchorX = 0;
	public int anchorY = 0;
	/**
	 * Copy of exitActor.attrs[1] that selects the swing behaviour: 0 and 4 reel in and drop, 1
	 * shortens to 80 and swings, 3 climbs to the anchor.
	 */
	private int swingMode = 0;
	/**
	 * Distance from the anchor at which state 53 stops climbing. updateRopeShot sets it to 0, or
	 * to 80 for one anchor type.
	 */
	public int climbLimit = 0;

	/**
	 * Picks an aim point on tgt from its kind and state, stores the offset from (myX, myY) in
	 * aimDx/aimDy and returns atan2Fixed of that offset, which callers keep as aimAngle. offY is
	 * subtracted from myY, so it raises the result of aimDy by the same amount.
	 */
	private int computeOffset( Actor tgt, int myX, int myY )
	{
		int offX = 0;
		int offY = tgt.kind == 4 ? 7680 : 0;

		if( tgt.kind == 1 )
		{
			if( tgt.state == 40 )
			{
				// A kind-1 target in state 40 is aimed 45 pixels (11520) to the side given by this
				// actor's facing, and 25 pixels down.
				offX = isFacingLeft() ? -11520 : 11520;
				offY = 6400;
			} else if( tgt.attrs[ 11 ] > 0 && tgt.attrs[ 11 ] != 100 )
			{
				// A partial attrs[11] scales the lift by how much is missing. For example, budget
				// 12800 with attrs[11] 60 gives 12800 * 40 / 100 = 5120, or 20 pixels.
				offY = tgt.budget * ( 100 - tgt.attrs[ 11 ] ) / 100;
			}
		} else if( tgt.kind == 22 )
		{
			offY = tgt.isConfused() ? 0 : 5120;
		} else if( tgt.kind == 21 )
		{
			offY = 5120;
		} else if( tgt.kind == 12 )
		{
			offY = 4096;
		} else if( tgt.kind == 19 && tgt.attrs[ 0 ] == 25 )
		{
			// Minus binds tighter than the shift, so this is half the height of the bounds; bounds
			// from 0 to 10240 give 5120.
			offY = tgt.bounds[ 3 ] - tgt.bounds[ 1 ] >> 1;
		}

		// relative position of the target, kept for the view-angle check
		aimDx = offX + tgt.posX2 - myX;
		aimDy = tgt.posY2 - ( myY - offY );

		return GameCanvas.atan2Fixed( aimDx, aimDy );
	}

	private static int frameForCode( int code )
	{
		// map an item code to its animation frame, -1 if none
		switch( code )
		{
			case 10: return 243;
			case 11: return 244;
			case 12:
			case 79: return 245;
			case 13:
			case 77: return 246;
			case 14: return 249;
			case 15: return 250;
			case 16:
			case 17: return 251;
			case 18: return 252;
			case 19:
			case 20: return 253;
			case 21: return 254;
			case 78: return 247;
			case 80: return 248;
		}

		// Any code not listed, including negative codes, gives -1. adjustAngle passes that through
		// for attrId 3 and keeps it as -1 for attrId 4.
		return -1;
	}

	private static boolean isWalkableCode( int tile )
	{
		// Tile codes 0, 2 and 3 count as walkable. checkSlope and moveWithCollision use this to
		// find a free row above or below the actor.
		return tile == 3 || tile == 2 || tile == 0;
	}

	/**
	 * Reports whether the actor may go on in direction dir: 0 left, 1 top, 2 right, 3 bottom.
	 * moveWithCollision calls it after the trial move, so animState holds the tiles around the
	 * trial position.
	 */
	private boolean canMoveDir( int dir )
	{
		boolean allowed = true;

		// When carried by a kind-4 holder showing frame 58, only the vertical limits of the
		// holder's bounds apply, whatever the direction.
		if( holder != null && holder.kind == 4
				&& holder.getFrameIndex() == 58 )
		{
			if( posY2 < holder.bounds[ 1 ]
					|| posY2 > holder.bounds[ 3 ] )
				allowed = false;
		} else
		{
			// check level boundaries
			switch( dir )
			{
				case 0: if( hitBox[ 0 ] >> 8 <= moveBounds[ 0 ] ) return false; break;
				// The top limit is tested with bounds[1], while the other three sides use hitBox.
				case 1: if( bounds[ 1 ] >> 8 <= moveBounds[ 1 ] ) return false; break;
				case 2: if( hitBox[ 2 ] >> 8 >= moveBounds[ 2 ] ) return false; break;
				case 3: if( hitBox[ 3 ] >> 8 >= moveBounds[ 3 ] ) return false; break;
				default: break;
			}

			if( dir == 1 )
			{
				// Vertical moves test three neighbour slots each (1, 4, 5 upward; 3, 6, 7
				// downward), and horizontal ones only slot dir. The codes that block are 0, 2 and
				// 3, the same codes isWalkableCode accepts.
				if( animState[ 1 ] == 0 || animState[ 1 ] == 2 || animState[ 1 ] == 3
						|| animState[ 4 ] == 0 || animState[ 4 ] == 2 || animState[ 4 ] == 3
						|| animState[ 5 ] == 0 || animState[ 5 ] == 2 || animState[ 5 ] == 3 )
				{
					allowed = false;
				}
			} else if( dir == 3 )
			{
				if( animState[ 3 ] == 0 || animState[ 3 ] == 2 || animState[ 3 ] == 3
						|| animState[ 6 ] == 0 || animState[ 6 ] == 2 || animState[ 6 ] == 3
						|| animState[ 7 ] == 0 || animState[ 7 ] == 2 || animState[ 7 ] == 3 )
				{
					allowed = false;
				}
			} else if( animState[ dir ] == 0 || animState[ dir ] == 2 || animState[ dir ] == 3 )
			{
				allowed = false;
			}
		}

		return allowed;
	}

	public static int iconFor( int itemCode )
	{
		// map item code to HUD display frame, -1 if no icon
		switch( itemCode )
		{
			case 0: return 260;
			case 1: return 258;
			case 2: return 259;
			case 4: return 254;
			case 5: return 261;
			case 7: return 256;
			case 8: return 257;
			case 9: return 265;
			case 36: return 263;
			case 54: return 262;
			case 112: return 255;
		}

		return -1;
	}

	private boolean tryDodge( int dir )
	{
		// start a dodge if the next tile is type 3 and the landing tile is passable
		boolean didDodge = true;
		// Tile indices come from pixels divided by 20; posX2 = 25600 is 100 pixels, which is
		// column 5.
		int curTileX = ( posX2 >> 8 ) / 20;
		int curTileY = ( posY2 >> 8 ) / 20;
		int frame = 42;
		int stepX;
		int stepY;
		int safeX;
		int safeY;

		// dir follows moveDir: 1 is -y, 2 is -x, 3 is +y, 4 is +x. The next tile is one step away
		// and the landing tile is three steps away. Vertical dodges use frame 43, horizontal ones
		// frame 42, and any other dir tests the current tile twice.
		switch( dir )
		{
			case 1:
				frame = 43;
				stepX = 0; stepY = -1;
				safeX = 0; safeY = -3;
				break;
			case 2:
				stepX = -1; stepY = 0;
				safeX = -3; safeY = 0;
				break;
			case 3:
				frame = 43;
				stepX = 0; stepY = 1;
				safeX = 0; safeY = 3;
				break;
			case 4:
				stepX = 1; stepY = 0;
				safeX = 3; safeY = 0;
				break;
			default:
				stepX = 0; stepY = 0;
				safeX = 0; safeY = 0;
				break;
		}

		// When the test fails, nothing is changed and false is returned. On success, state 13
		// moves to state 8, which shifts the position when the frame is 42.
		if( GameWorld.getTile( curTileX + stepX, curTileY + stepY ) == 3
				&& Actor.isPassable( GameWorld.getTile( curTileX + safeX, curTileY + safeY ) ) )
		{
			if( dir == 4 )
				setFacing( false );
			else if( dir == 2 )
				setFacing( true );

			setAction( frame, 1 );
			moveDir = dir;
		} else
		{
			didDodge = false;
		}

		return didDodge;
	}

	private int rangeTo( Actor tgt, int maxDistance )
	{
		// distance to the target, or -1 if too far or outside the view angle
		int myX = posX2;
		int myY = posY2;

		// In scope view, distance is measured from the screen centre, the camera plus 120 and 160
		// pixels. The addition is done before the shift by 8.
		if( isCutsceneActive() ) // use center of screen
		{
			myX = GameWorld.cameraX + 120 << 8;
			myY = GameWorld.cameraY + 160 << 8;
		}

		int distance = GameWorld.approxDistance( tgt.posX2, tgt.posY2, myX, myY );

		// A distance equal to maxDistance is still accepted, so when callers feed each result back
		// in as the next limit, a later candidate at the same distance wins.
		if( distance > maxDistance )
		{
			distance = -1;
		} else
		{
			int halfAngle = GameCanvas.degreesToFixed( 180 );

			// The angle test uses the absolute values of the shared aimDx/aimDy as computeOffset
			// last left them; rangeTo does not recompute them for tgt.
			if( !isCutsceneActive() && GameCanvas.atan2Fixed( GameCanvas.absValue( aimDx ), GameCanvas.absValue( aimDy ) ) > halfAngle )
				distance = -1;
		}

		return distance;
	}

	private int steer( boolean left, boolean avoidWall, int speedX )
	{
		// returns animation code: 4 = walking, 2 = turning around
		int result;
		// Bit 0 of flags means facing left; needFlip is true when the requested side differs from
		// it.
		boolean facingLeft = ( flags & 1 ) != 0;
		boolean needFlip = ( left && !facingLeft ) || ( !left && facingLeft );

		// With a target held, turnTicks negative and a flip needed, the actor moves at a fixed 4
		// pixels per frame into turning state 10 without changing facing.
		if( target != null && turnTicks < 0
				&& needFlip && avoidWall )
		{
			velX = left ? -1024 : 1024;
			state = 10;
			turnTicks = 0;
			result = 2;
		} else
		{
			if( turnTicks >= 0 )
				turnTicks = 0;

			// Otherwise the actor moves at speedX, turns to face the move, and checkSlope sets
			// slopeDir so moveWithCollision can step over a one-tile change.
			velX = left ? -speedX : speedX;
			setFacing( left );
			checkSlope( left );

			result = 4;
		}

		return result;
	}

	static void bumpCounter( int value )
	{
		// Acts on GameWorld.player, and only when its immunity has run out, so a running period is
		// never extended. For example, invulnTicks 3 with bumpCounter(32) stays at 3.
		if( GameWorld.player.invulnTicks <= 0
				&& value > 0 )
			GameWorld.player.invulnTicks = value;
	}

	private void tryAttack( int nH )
	{
		// nH is the state to resume once firing ends, stored in frameDelay. 3 is the repeat-fire
		// call from state 3, which keeps the state stored earlier.
		if( !active )
			return;

		state = 3;
		budget = 12800;

		if( nH != 3 ) // not reloading
			frameDelay = nH;

		int frameSpeed = 0;
		// Slot 3 is read only for a held weapon; with none, the frame speed stays 0.
		if( weapon != -1 )
		{
			frameSpeed = weaponData[ weapon * 7 + 3 ];
		}

		if( target == null )
		{
			if( attrs[ 9 ] <= 0 )
			{
				// no ammo, return to previous state
				state = frameDelay;
				return;
			}

			// With no target the shot goes straight ahead, using frame 15 when resuming state 4
			// and frame 11 otherwise.
			if( frameDelay == 4 )
			{
				setAction( 15, frameSpeed );
			} else
			{
				setAction( 11, frameSpeed );
			}

			aimAngle = GameCanvas.degreesToFixed( 0 );

			if( ( flags & 1 ) != 0 )
			{
				aimAngle = GameCanvas.degreesToFixed( 180 );
			}
		} else
		{
			int dist = GameWorld.distance( target, this );

			// A close kind-1 target that is not down, in state 39 or 40, or marked special is
			// taken down instead of shot. This needs a full or -1 attrs[11] on the target, or this
			// actor's attrs[14] strictly between 0 and 100, and a resume state of 1, 2, 4, 36 or
			// 37.
			if( target.kind == 1
					&& target.state != 39
					&& !target.isSpecialState()
					&& !Actor.isInactive(target)
					&& target.state != 40
					&& dist <= 40
					&& ( target.attrs[ 11 ] == 100 || target.attrs[ 11 ] == -1 ||
							( attrs[ 14 ] > 0 && attrs[ 14 ] < 100 ) )
					&& ( frameDelay == 1 || frameDelay == 2 || frameDelay == 4 || frameDelay == 37 || frameDelay == 36 ) )
			{
				velX = 0;
				velY = 0;

				// face toward target if not already facing it
				if( !isFacing( target ) )
				{
					if( isFacingLeft() )
					{
						setFacing( false );
					} else
					{
						setFacing( true );
					}
				}

				int physAction = 22;

				// Takedown frame: 22 by default; on hard mode with attrs[16] 1, an odd random roll
				// gives 256; resuming 36 or 37 always gives 258. Only the non-default frames play
				// sound 39.
				if( GameWorld.hardMode && attrs[ 16 ] == 1
						&& GameCanvas.randomInRange( 0, 100 ) % 2 == 1 )
					physAction = 256;

				if( frameDelay == 37 || frameDelay == 36 )
				{
					physAction = 258;
				}

				if( physAction != 22 )
				{
					GameWorld.playSound( 39 );
				}

				setAction( physAction, 1 );
				// The takedown puts this actor in state 20 and the target in 21, counts it in
				// counters[3] and returns before the ammo line, so it spends no ammo.
				state = 20;
				target.state = 21;
				GameWorld.counters[ 3 ]++;
				return;
			}

			if( attrs[ 9 ] <= 0 )
			{
				// no ammo, return to previous state
				state = frameDelay;
				return;
			}

			// fire at target using aim angle
			int dirIndex = ( GameCanvas.fixedToDegrees( aimAngle ) + 15 ) / 30;

			if( frameDelay != 4 && frameDelay != 70 )
			{
				setAction( attackFramesA[ dirIndex ], frameSpeed );
			} else
			{
				setAction( attackFramesB[ dirIndex ], frameSpeed );
			}

			// A non-zero Actor.phase makes updateTargets skip kind-28 anchors.
			Actor.phase = 2;
			actionReady = true;

			if( !target.isFacing( this ) )
				actionReady = false;
		}

		// deduct ammo and store fired angle
		firedAngle = aimAngle;
		attrs[ 9 ] -= weaponData[ weapon * 7 + 3 ];
	}

	private static boolean isTileRange( int frame )
	{
		// The range covers every rowStamp frame (167 to 171) and the frames from 173 that state 43
		// picks. The riding branch fires while the current frame is in it.
		return frame >= 166 && frame <= 175;
	}

	private void beginWave( int mode )
	{
		// Entering state 18 with sniperMode false sends update to updateWave, which starts from
		// phase 0.
		scenePhase = 0;
		setAction( 57, 1 );
		state = 18;
		waveSize = 11;
		waveMode = mode;

		if( mode == 1 )
		{
			if( linkedActor != null )
			{
				// Mode 1 sizes the wave from the gap to linkedActor, moved 40 pixels toward it, at
				// one soldier per 40 pixels. A gap of +51200 (200 pixels) gives (51200 - 10240) >>
				// 8 = 160, and 160 / 40 = 4.
				waveSize = ( GameCanvas.absValue( ( posX2 - linkedActor.posX2 > 0 ? -10240 : 10240 ) + posX2 - linkedActor.posX2 ) >> 8 ) / 40;
			} else
			{
				waveSize = 8;
			}
		}
	}

	private void moveToCell( int dx, int dy, int curX, int curY, int col, int row )
	{
		// The target is the centre of cell (col + dx, row + dy) in fixed point; for example,
		// column 2 gives 2 * 20 + 10 = 50 pixels, which is 12800.
		attrs[ 6 ] = ( ( col + dx ) * 20 + 10 ) << 8;
		attrs[ 7 ] = ( ( row + dy ) * 20 + 10 ) << 8;
		// The velocity is one tenth of the way, so the 10 frames of state 16 cover it before that
		// state places the actor on attrs[6] and attrs[7].
		velX = ( attrs[ 6 ] - curX ) / 10;
		velY = ( attrs[ 7 ] - curY ) / 10;
		posX2 = curX;
		posY2 = curY;
		// attrs[8] is the frame counter state 16 counts to 10.
		attrs[ 8 ] = 0;
		state = 16;
	}

	private void swing( int targetLength, boolean wobble, int amplitude )
	{
		// The step grows by 5 on every call, up to 30, so reeling speeds up over the first six
		// frames.
		ropeStep += 5;

		if( ropeStep >= 30 )
			ropeStep = 30;

		if( swingMode != 0 && swingMode != 4 )
		{
			if( swingMode == 1 )
			{
				// Mode 1 moves the length toward targetLength and snaps to it once within one
				// step, so it never overshoots.
				if( ropeLength > targetLength )
					ropeLength -= ropeStep;
				else if( ropeLength < targetLength )
					ropeLength += ropeStep;

				if( GameCanvas.absValue( ropeLength - targetLength ) <= ropeStep )
					ropeLength = targetLength;
			} else if( swingMode == 3 )
			{
				// Mode 3 shortens the rope, but never below 100 under its full length.
				ropeLength -= ropeStep;

				if( ropeLength - ropeStep < ropeMax - 100 )
					ropeLength = ropeMax - 100;
			}
		} else
		{
			// Modes 0 and 4 reel in to targetLength. When the next step would pass it, facing is
			// set from exitActor.attrs[0]: 0 faces right, 1 faces left.
			ropeLength -= ropeStep;

			if( ropeLength < targetLength )
				ropeLength = targetLength;

			if( ropeLength - ropeStep < targetLength && ( swingMode == 0 || swingMode == 4 ) )
			{
				if( exitActor.attrs[ 0 ] == 0 )
				{
					setFacing( false );
				} else if( exitActor.attrs[ 0 ] == 1 )
				{
					setFacing( true );
				}
			}
		}

		// attrs[14] moves toward healCap at healRate, and the clamp depends on the sign of
		// healRate, so a rise and a fall both stop at healCap.
		attrs[ 14 ] += healRate;

		if( healRate > 0 )
		{
			if( attrs[ 14 ] >= healCap )
				attrs[ 14 ] = healCap;
		} else if( healRate < 0 && attrs[ 14 ] <= healCap )
		{
			attrs[ 14 ] = healCap;
		}

		if( wobble )
		{
			// A wobble reverses when the next angle would reach 64 + amplitude or 64 - amplitude,
			// and the facing flips. With amplitude 21 the angle stays within about 43 to 85.
			if( swingAngle + swingSpeed >= amplitude + 64 )
			{
				swingSpeed = -GameCanvas.degreesToFixed( 6 );
				setFacing( false );
			} else if( swingAngle + swingSpeed <= 64 - amplitude )
			{
				swingSpeed = GameCanvas.degreesToFixed( 6 );
				setFacing( true );
			}

			swingAngle += swingSpeed;
		} else
		{
			// Without a wobble the angle settles at 64, snapping to it once within one step.
			if( GameCanvas.absValue( swingAngle - 64 ) <= swingSpeed )
				swingAngle = 64;

			if( swingAngle > 64 )
				swingAngle -= swingSpeed;
			else
				swingAngle += swingSpeed;
		}

		// position around the rope anchor
		int t0 = ropeLength * GameCanvas.cosineOf( swingAngle );
		int t1 = ropeLength * GameCanvas.sineOf( swingAngle );

		ropeX = t0 + anchorX;
		ropeY = anchorY + t1;
		posX2 = ropeX;
		posY2 = ropeY;
	}

	private void moveWithCollision( int startX, int startY, int stepX, int stepY, int extraX, int extraY, boolean horizontal )
	{
		// Tries one axis of movement: it moves, refreshes tile data and handles state changes at
		// tile edges. Then it chooses the allowed step, writes it to the velocity fields and puts
		// the position back, so finishUpdate does the real move.
		int lastTile = getTileIndex();

		// In scaled mode, the acceleration part is divided by the scale, added to the step, and
		// the sum divided again.
		if( GameWorld.isScaled )
		{
			int dx = extraX / GameWorld.scale + stepX;
			int dy = extraY / GameWorld.scale + stepY;
			posX2 += dx / GameWorld.scale;
			posY2 += dy / GameWorld.scale;
		} else
		{
			posX2 = stepX + extraX + posX2;
			posY2 += stepY + extraY;
		}

		saveOffset();
		sprite.setPosition( posX, posY );
		// After this refresh, canMoveDir below reads animState for the trial position, not the
		// starting one.
		updateTileIndices();

		boolean snapped;

		if( state != 2 && state != 14 )
		{
			if( state == 5 )
			{
				// Crawling state 5 looks at the cell next to the start position in the direction
				// of the step.
				int tileX = ( startX >> 8 ) / 20;
				int tileY = ( startY >> 8 ) / 20;
				int offsetX = 0;
				int offsetY = 0;

				if( stepX > 0 )
				{
					offsetX = 1;
				} else if( stepX < 0 )
				{
					offsetX = -1;
				}

				if( stepY > 0 )
				{
					offsetY = 1;
				} else if( stepY < 0 )
				{
					offsetY = -1;
				}

				if( GameWorld.getTile( tileX + offsetX, tileY + offsetY ) == 1
						|| GameWorld.getTile( tileX + offsetX, tileY + offsetY ) >= 8
						|| GameWorld.getTile( tileX + offsetX, tileY + offsetY ) >= 10 ) // snap to tile grid
				{
					// Facing a blocking cell, the start snaps to the centre of the current cell;
					// cell (4, 2) becomes 90 by 50 pixels.
					startX = tileX * 20 + 10 << 8;
					startY = tileY * 20 + 10 << 8;

					switch( lastTile )
					{
						// Leaving a type 4 cell going -y, or a type 5 cell going +y, steps out
						// through action 9 in state 1. A sideways push instead hangs in ledge
						// state 6 with attrs[3] set to -1, meaning no climb action.
						case 4:
						case 5:
							if( stepY < 0 && lastTile == 4 )
							{
								stepX = 0;
								stepY = 0;
								extraX = 0;
								extraY = 0;
								setAction( 9, 1 );
								moveDir = 1;
								state = 1;
								break;
							}

							if( stepY > 0 && lastTile == 5 )
							{
								stepX = 0;
								stepY = 0;
								extraX = 0;
								extraY = 0;
								setAction( 9, 1 );
								moveDir = 3;
								state = 1;
								break;
							}

							if( stepX != 0 )
							{
								if( stepX < 0 )
									moveDir = 2;
								else if( stepX > 0 )
									moveDir = 4;
								stepX = 0;
								stepY = 0;
								extraX = 0;
								extraY = 0;
								setAction( 54, 1 );
								state = 6;
								attrs[ 3 ] = -1;
							}
							break;
						// Type 6 and type 7 cells mirror the same rule on the other axis.
						case 6:
						case 7:
							if( stepX < 0 && lastTile == 6 )
							{
								stepX = 0;
								stepY = 0;
								extraX = 0;
								extraY = 0;
								setAction( 9, 1 );
								moveDir = 2;
								state = 1;
								break;
							}

							if( stepX > 0 && lastTile == 7 )
							{
								stepX = 0;
								stepY = 0;
								extraX = 0;
								extraY = 0;
								setAction( 9, 1 );
								moveDir = 4;
								state = 1;
								break;
							}

							if( stepY != 0 )
							{
								if( stepY < 0 )
									moveDir = 1;
								else if( stepY > 0 )
									moveDir = 3;
								stepX = 0;
								stepY = 0;
								extraX = 0;
								extraY = 0;
								setAction( 54, 1 );
								state = 6;
								attrs[ 3 ] = -1;
							}
							break;
						default:
							break;
					}
				}

				// At a corner cell, the matching neighbour of type 10 (for cell 6) or type 9 (for
				// cell 7) sends the actor diagonally into the next cell through moveToCell and
				// state 16; this returns before any velocity is written.
				if( GameWorld.getTile( tileX + offsetX, tileY + offsetY ) == 3
						|| GameWorld.getTile( tileX + offsetX, tileY + offsetY ) == 2
						|| GameWorld.getTile( tileX + offsetX, tileY + offsetY ) >= 8
						|| GameWorld.getTile( offsetX + tileX, tileY + offsetY ) >= 10 ) // entering a corner
				{
					if( lastTile == 6 )
					{
						if( offsetY == -1 && GameWorld.getTile( tileX - 1, tileY ) == 10 )
						{
							moveToCell( -1, -1, startX, startY, tileX, tileY );
							return;
						}

						if( offsetY == 1 && GameWorld.getTile( tileX, tileY + 1 ) == 10 )
						{
							moveToCell( 1, 1, startX, startY, tileX, tileY );
							return;
						}
					} else if( lastTile == 7 )
					{
						if( offsetY == -1 && GameWorld.getTile( tileX, tileY - 1 ) == 9 )
						{
							moveToCell( -1, -1, startX, startY, tileX, tileY );
							return;
						}

						if( offsetY == 1 && GameWorld.getTile( tileX + 1, tileY ) == 9 )
						{
							moveToCell( 1, 1, startX, startY, tileX, tileY );
							return;
						}
					}
				}
			}

			snapped = false;
		} else if( isInTileRange() )
		{
			int tileX = ( posX2 >> 8 ) / 20;
			int tileY = ( posY2 >> 8 ) / 20;
			startX = tileX * 20 + 10 << 8;
			startY = tileY * 20 + 10 << 8;
			stepX = 0;
			extraX = 0;
			stepY = 0;
			extraY = 0;
			setAction( 5, 1 );
			state = 4;
			moveDir = 0;
			snapped = true;
		} else
		{
			snapped = false;
		}

		// Note the mapping: positive velX asks canMoveDir about direction 2 (right) and negative
		// velX about 0 (left).
		if( ( velX > 0 && !canMoveDir( 2 ) ) || ( velX < 0 && !canMoveDir( 0 ) ) )
		{
			stepX = 0;
			extraX = 0;
		}

		if( ( velY > 0 && !canMoveDir( 3 ) ) || ( velY < 0 && !canMoveDir( 1 ) ) )
		{
			stepY = 0;
			extraY = 0;
		}

		// slipping along a slope
		int newX = ( startX >> 8 ) / 20;
		int newY = ( startY >> 8 ) / 20;
		boolean slipped = false;

		if( horizontal && !snapped )
		{
			if( slopeDir == 1 )
			{
				newY--;

				if( !isWalkableCode( GameWorld.getTile( newX, newY ) ) )
				{
					stepY = holder != null && holder.kind == 26 ? -1792 : -1280;
					slipped = true;
				}
			} else if( slopeDir == 2 )
			{
				newY++;

				if( !isWalkableCode( GameWorld.getTile( newX, newY ) ) )
				{
					stepY = holder != null && holder.kind == 26 ? 1792 : 1280;
					slipped = true;
				}
			}
		}

		if( horizontal )
		{
			velX = stepX;
			accelX = extraX;
		}

		// The vertical fields are written for a vertical probe, for a slip when no vertical motion
		// was set, or after a snap.
		if( !horizontal || slipped && velY == 0 || snapped )
		{
			velY = stepY;
			accelY = extraY;
		}

		// The position goes back to the start, so the whole method is only a test; finishUpdate
		// adds the chosen velocity and acceleration later.
		posX2 = startX;
		posY2 = startY;
	}

	private void checkWeaponSwap()
	{
		// Runs only while GameWorld.weaponIcon is null. Passing spareWeapon to case 1 of
		// selectWeapon exchanges the two slots, and selectWeapon creates the icon once it gets
		// past its checks.
		if( GameWorld.hasFlagA( 65536 ) && GameWorld.weaponIcon == null )
		{
			selectWeapon( spareWeapon, 1 );
		}
	}

	private void chargeOverlapping()
	{
		// Every kind-1 actor that is not down and whose bounds overlap this actor is told to
		// prepareCharge.
		for( int n = 0; n < GameWorld.actorCount; n++ )
		{
			Actor other = GameWorld.actors[ n ];

			if( other.kind == 1
					&& !Actor.isDown( other )
					&& GameWorld.rectsOverlap( other.bounds, bounds ) )
			{
				other.prepareCharge();
			}
		}
	}

	private void applyVelocity()
	{
		int curX = posX2;
		int curY = posY2;

		// Both probes start from the same position, since each one restores it, and the horizontal
		// probe runs first.
		if( velX != 0 || accelX != 0 )
		{
			moveWithCollision( curX, curY, velX, 0, accelX, 0, true );
		}

		if( velY != 0 || accelY != 0 )
		{
			moveWithCollision( curX, curY, 0, velY, 0, accelY, false );
		}
	}

	private void updateTargets()
	{
		boolean search;

		if( !isCutsceneActive() )
		{
			// No search runs in these states or while riding a kind-6 companion. Scope view always
			// searches.
			if( state == 0 || state == 15 || state == 8 || state == 18 || state == 31 || state == 32
					|| state == 33 || state == 47 || state == 48 || state == 58 )
			{
				search = false;
			} else if( linkedActor != null && linkedActor.kind == 6 )
			{
				search = false;
			} else
			{
				search = true;
			}
		} else
		{
			search = true;
		}

		if( search )
		{
			exitActor = null;

			// drop a target that is gone
			if( target != null && ( ( target.flags & 0x8000 ) != 0
					|| target.kind == 1 && target.attrs[ 9 ] <= 0
					|| target.kind == 11 && target.attrs[ 1 ] <= 0
					|| target.kind == 21 && target.state != 2 && target.state != 3
					|| target.kind == 12 && ( target.getFrameIndex() == 3 || target.getFrameIndex() == 4 ) ) )
			{
				target = null;
			}

			for( int n = 0; n < nearby.length; n++ )
				nearby[ n ] = null;

			targetCount = 0;
			// The search radius is 100 in scope view and 240 otherwise.
			int range = isCutsceneActive() ? 100 : 240;

			for( int n = 0; n < GameWorld.actorCount; n++ )
			{
				Actor other = GameWorld.actors[ n ];

				if( other == null )
					continue;

				int dist;

				if( isCutsceneActive() )
				{
					int centerX = GameWorld.cameraX + 120 << 8;
					int centerY = GameWorld.cameraY + 160 << 8;
					dist = GameWorld.approxDistance( other.posX2, other.posY2, centerX, centerY );
				} else
				{
					dist = GameWorld.distance( other, this );
				}

				// Candidates are on-screen active kind-1 soldiers, kind-19 cars while the player
				// stands still, and flagged kind-11 actors. Kind-22 actors count in scope view,
				// when not rooted, or when confused. Kind-21 actors count in states 2 or 3, kinds
				// 12, 27 and 28 always, and kind 31 only while attacking or aiming.
				if( ( other.kind == 1 && GameWorld.rectsOverlap( other.bounds, GameWorld.viewRect ) && other.attrs[ 35 ] != 2
						&& other.state != 7
						&& ( other.getFrameIndex() == 100 || other.attrs[ 19 ] != 34 && other.state != 40 )
						&& ( other.flags & 0x20 ) == 0
						|| other.kind == 19 && other.sprite != null && other.attrs[ 0 ] == 25
								&& other.getFrameIndex() == 0 && velX == 0 && velY == 0
						|| other.kind == 11 && other.attrs[ 23 ] == 1
						|| other.kind == 22 && ( GameWorld.player.isCutsceneActive() || !other.isRooted() || other.isConfused() )
						|| other.kind == 21 && ( other.state == 2 || other.state == 3 )
						|| other.kind == 12 || other.kind == 27 || other.kind == 28
						|| other.kind == 31 && ( Actor.isAttackState( other.state ) || Actor.isAimState( other.state ) ) )
						&& !Actor.isExcluded( other )
						&& ( canTarget( other ) || !( other.kind == 1 && Actor.isInactive(other) && !hasMount() || dist > 40 ) ) )
				{
					int found = rangeTo( other, range );

					if( other.kind == 28 && Actor.phase != 0 )
					{
						found = -1;
					}

					if( found != -1 )
					{
						// The first suitable anchor becomes exitActor and its distance becomes the
						// new range, so later candidates must be no farther. Anchors never enter
						// nearby.
						if( exitActor == null && other.kind == 28 && found >= 60 && other.posY2 < posY2
								&& other.attrs[ 1 ] != 2 && other.attrs[ 1 ] != 3 )
						{
							exitActor = other;
							range = found;
						} else if( other.kind != 28 && targetCount < nearby.length )
						{
							nearby[ targetCount++ ] = other;
						}
					}
				}
			}

			// The current target survives only if canTarget still accepts it and at least one
			// candidate was found; it need not be in nearby itself.
			if( target != null )
			{
				if( !canTarget( target ) )
					target = null;

				if( targetCount <= 0 )
					target = null;

				if( isCutsceneActive() && targetCount > 0 )
				{
					// pick the closest to the screen center, preferring intact loot cars
					int centerX = GameWorld.cameraX + 120 << 8;
					int centerY = GameWorld.cameraY + 160 << 8;
					int bestDist = GameWorld.approxDistance( centerX, centerY, target.posX2, target.posY2 );
					Actor best = target;
					int bestIndex = -1;

					for( int n = 0; n < targetCount; n++ )
					{
						int candidateDist = GameWorld.approxDistance( centerX, centerY, nearby[ n ].posX2, nearby[ n ].posY2 );
						boolean candidateIsCar = nearby[ n ].attrs[ 0 ] == 25 && nearby[ n ].attrs[ 1 ] == 0;
						boolean bestIsCar = best.attrs[ 0 ] == 25 && best.attrs[ 1 ] == 0;

						// A car with attrs[1] 0 always beats a non-car. Between two cars, or
						// between two non-cars, the closer to the screen centre wins.
						if( candidateIsCar ? ( !bestIsCar || candidateDist < bestDist ) : ( candidateDist < bestDist && !bestIsCar ) )
						{
							best = nearby[ n ];
							bestDist = candidateDist;
							bestIndex = n;
						}
					}

					if( bestIndex != -1 )
					{
						target = nearby[ bestIndex ];
					}
				} else if( target != null && targetCount > 1 && GameWorld.hasFlagA( 524288 ) )
				{
					// cycle to the next farther target
					int currentDist = GameWorld.approxDistance( posX2, posY2, target.posX2, target.posY2 );
					int bestDist = 240;
					int bestIndex = -1;

					for( int n = 0; n < targetCount; n++ )
					{
						if( nearby[ n ] != null && nearby[ n ].debugId != target.debugId )
						{
							int candidateDist = GameWorld.approxDistance( posX2, posY2, nearby[ n ].posX2, nearby[ n ].posY2 );

							if( candidateDist >= currentDist && bestDist > candidateDist )
							{
								bestDist = candidateDist;
								bestIndex = n;
							}
						}
					}

					// When nothing farther is found, the choice falls back to the rangeTo walk
					// over all facing candidates.
					if( bestDist == 240 )
					{
						int limit = 240;

						for( int n = 0; n < targetCount; n++ )
						{
							if( nearby[ n ] != null && canTarget( nearby[ n ] ) )
							{
								limit = rangeTo( nearby[ n ], limit );

								if( limit != -1 )
									bestIndex = n;
							}
						}
					}

					if( bestIndex == -1 )
					{
						target = null;
					} else
					{
						target = nearby[ bestIndex ];
					}
				}

				// The aim angle is refreshed from the chosen target every search, so tryAttack
				// always fires at where it is now.
				if( target != null )
					aimAngle = computeOffset( target, posX2, posY2 );
			}

			// no target selected yet
			if( targetCount != 0 && target == null )
			{
				int bestIndex = -1;
				int limit = 240;

				// Each accepted candidate's distance becomes the next limit, so a later candidate
				// wins only when it is no farther than the last winner.
				for( int n = 0; n < targetCount; n++ )
				{
					if( nearby[ n ] != null && canTarget( nearby[ n ] ) )
					{
						limit = rangeTo( nearby[ n ], limit );

						if( limit != -1 )
						{
							bestIndex = n;
						}
					}
				}

				if( bestIndex == -1 )
				{
					target = null;
				} else
				{
					target = nearby[ bestIndex ];
					aimAngle = computeOffset( target, posX2, posY2 );
				}
			}
		} else if( state != 18
				&& state != 31
				&& state != 32 )
		{
			// Outside the searching states, the target is cleared except in 18, 31 and 32.
			// exitActor is also kept in 47 and 48 so the rope keeps its anchor.
			target = null;

			if( state != 47 && state != 48 )
			{
				exitActor = null;
			}
		}
	}

	private boolean isActionPressed()
	{
		// Needs input not blocked, a weapon or a target, and mask 16416, the same mask
		// updateSniper treats as fire.
		return !GameWorld.inputBlocked && ( weapon != -1 || target != null ) && GameWorld.hasFlagB( 16416 );
	}

	private boolean tryLedgeDodge()
	{
		updateTileIndices();

		// Only the first matching mask in this order is tested, each against its own animState
		// slot: 8256 with slot 11 leads to dir 4, 1028 with slot 9 to dir 1, 4112 with slot 10 to
		// dir 2, and 2304 with slot 12 to dir 3.
		if( GameWorld.hasFlagB( 8256 ) )
		{
			if( animState[ 11 ] == 3 )
			{
				return tryDodge( 4 );
			}
		} else if( GameWorld.hasFlagB( 1028 ) )
		{
			if( animState[ 9 ] == 3 )
			{
				return tryDodge( 1 );
			}
		} else if( GameWorld.hasFlagB( 4112 ) )
		{
			if( animState[ 10 ] == 3 )
			{
				return tryDodge( 2 );
			}
		} else if( GameWorld.hasFlagB( 2304 ) && animState[ 12 ] == 3 )
		{
			return tryDodge( 3 );
		}

		return false;
	}

	private boolean hasAmmoReady()
	{
		boolean ready = false;

		// Ready needs ammo in the clip or in reserve. While the reload effect (digitFonts[8],
		// animation 31) plays, it stays false until the effect ends, and then the effect is
		// dropped.
		if( attrs[ 9 ] > 0 || attrs[ 10 ] > 0 )
		{
			if( effectSprite != null && effectSprite.animSet == GameWorld.digitFonts[ 8 ]
					&& effectSprite.animId == 31 )
			{
				// wait for the reload animation to finish
				if( effectSprite.isAnimDone() )
				{
					effectSprite = null;
					ready = true;
				}
			} else
			{
				ready = true;
			}
		}

		return ready;
	}

	private boolean tryGrab()
	{
		if( target != null )
		{
			int dist = GameWorld.distance( target, this );

			// A grab needs a close kind-1 target that is not special or in state 40, with
			// attrs[11] full or -1. It starts grab state 49 only when mask 16416 is newly pressed,
			// and only then returns true.
			if( target.kind == 1
					&& !target.isSpecialState()
					&& target.state != 40
					&& dist <= 40
					&& ( target.attrs[ 11 ] == 100 || target.attrs[ 11 ] == -1 ) )
			{
				if( checkTrigger( 124, posX2, posY2 ) )
				{
					activateCompanion();
				}

				if( GameWorld.hasFlagA( 16416 ) )
				{
					setState( 49 );
					return true;
				}
			}
		}

		return false;
	}

	private void updateGrenadeEffect()
	{
		if( grenadeEffect == null )
		{
			// Created the first time a grenade is fired and reused after that.
			grenadeEffect = new Sprite( GameWorld.digitFonts[ 21 ], posX, posY );
		}

		int hitX = ( attackBox[ 0 ] >> 8 ) - Sprite.offsetX( 1 );
		int hitY = ( attackBox[ 1 ] >> 8 ) - Sprite.offsetY( 1 );

		grenadeEffect.setPosition( hitX, hitY );

		// Effect animation is the current animation id minus 243, plus 5; animation 245 plays
		// effect 7.
		int level = sprite.animId - 243;
		grenadeEffect.setAnimation( level + 5, 1 );

		if( ( flags & 1 ) != 0 )
		{
			grenadeEffect.drawFlags |= 1; // flip horizontal
		} else if( ( flags & 1 ) == 0 )
		{
			grenadeEffect.drawFlags &= ~1;
		}
	}

	public static int adjustAngle( int attrId, int code )
	{
		// attrId 3 gives the frame for code, attrId 4 gives that frame plus 20 (code 12 gives
		// 265), and any other attrId returns code unchanged.
		if( attrId == 3 )
		{
			code = frameForCode( code );
		} else if( attrId == 4 )
		{
			if( frameForCode( code ) < 0 )
			{
				code = -1;
			} else
			{
				code = frameForCode( code ) + 20;
			}
		}

		return code;
	}

	private void startMelee()
	{
		if( active )
		{
			// setState(39) spends one point of attrs[11] and picks the melee frame from aimAngle.
			setState( 39 );
		}
	}

	private void checkReload()
	{
		if( GameWorld.inputBlocked
				|| weapon == -1 )
			return;

		// With clip and reserve both empty, any weapon except 1 pins both to zero and stops here.
		// Weapon 1 goes on to the reload path.
		if( attrs[ 10 ] <= 0
				&& attrs[ 9 ] <= 0
				&& weapon != 1 )
		{
			attrs[ 9 ] = 0;
			attrs[ 10 ] = 0;
			return;
		}

		// states in which no reload starts
		if( state == 32
				|| state == 33
				|| state == 31
				|| attrs[ 9 ] > 0
				|| state == 0
				|| state == 17
				|| state == 3
				|| state == 20
				|| state == 19
				|| state == 11
				|| state == 53
				|| state == 58
				|| state == 59
				|| isCutsceneActive() )
		{
			return;
		}

		// Reaching here means the clip is empty, the reserve is not, and the state allows a
		// reload.
		GameWorld.playSound( 13 );

		// Outside the riding states 41 and 43, the actor stops and enters reload state 17, storing
		// in frameDelay the state to return to: 4 stays 4, 34 and 35 return to 34, and every other
		// state returns to 1.
		if( state != 41 && state != 43 )
		{
			velX = 0;
			velY = 0;

			if( state == 4 )
			{
				setAction( 7, -1 );
				frameDelay = 4;
			} else
			{
				setAction( 0, -1 );

				if( state != 34 && state != 35 )
				{
					frameDelay = 1;
				} else
				{
					frameDelay = 34;
				}
			}

			setState( 17 );
		} else if( attrs[ 10 ] <= weaponData[ weapon * 7 ] - attrs[ 9 ]
				&& attrs[ 10 ] != -1 )
		{
			attrs[ 9 ] += attrs[ 10 ];
			attrs[ 10 ] = 0;
		} else
		{
			if( attrs[ 10 ] != -1 )
				attrs[ 10 ] -= weaponData[ weapon * 7 ] - attrs[ 9 ];

			attrs[ 9 ] = weaponData[ weapon * 7 ];
		}

		// reload animation
		if( effectSprite == null )
		{
			effectSprite = new Sprite( GameWorld.digitFonts[ 8 ], posX, posY );
		} else if( effectSprite.animSet != GameWorld.digitFonts[ 8 ] )
		{
			effectSprite.setAnimSet( GameWorld.digitFonts[ 8 ] );
		}

		saveOffset();
		effectSprite.setPosition( posX, posY );
		effectSprite.setAnimation( 31, 1 );
		attrs[ 13 ] = weaponData[ weapon * 7 + 2 ];
	}

	private void resetState()
	{
		// frameDelay holds the state to return to. -1 means none was stored, and then the actor
		// returns to idle state 1.
		if( frameDelay < 0 )
			frameDelay = 1;

		// While on a kind-23 holder that moves vertically, the actor always returns to state 34.
		if( holder != null && holder.kind == 23 && holder.velY != 0 )
		{
			frameDelay = 34;
		}

		switch( frameDelay )
		{
			case 1:
				setAction( 0, -1 );

				if( holder != null && holder.kind == 104 && holder.attrs[ 2 ] == 10 )
					holder = null;
				break;
			case 4:
				setAction( 7, -1 );
				break;
			case 7:
				setAction( 54, -1 );
				break;
			case 34:
				setAction( 0, -1 );
				break;
			// Returning to 37 becomes idle state 1 and drops the holder.
			case 37:
				setAction( 0, -1 );
				frameDelay = 1;
				holder = null;
				break;
			default:
				break;
		}

		state = frameDelay;
		// Clearing frameDelay marks the stored state as used.
		frameDelay = -1;
	}

	private void collectPickups()
	{
		boolean debugFlag = GameWorld.debugMode;

		if( state != 9 && state != 19 && state != 20 && state != 39 && state != 40
				&& state != 48 && state != 47 && state != 24 && state != 18 )
		{
			// The walk stops at medkitCount or at the first null entry, whichever comes first.
			for( int i = 0; i < GameWorld.medkitCount && GameWorld.pickups[ i ] != null; i++ )
			{
				if( ( GameWorld.pickups[ i ].attrs[ 0 ] == 1 || GameWorld.pickups[ i ].attrs[ 0 ] == 8
						|| GameWorld.pickups[ i ].attrs[ 0 ] == 9 || GameWorld.pickups[ i ].attrs[ 0 ] == 5
						|| GameWorld.pickups[ i ].attrs[ 0 ] == 10 || GameWorld.pickups[ i ].attrs[ 0 ] == 12 )
						&& GameWorld.pickups[ i ].budget <= budget
						&& GameWorld.pickups[ i ].state != 2
						&& GameWorld.collidesRect( GameWorld.pickups[ i ], attackRect ) )
				{
					int type = GameWorld.pickups[ i ].attrs[ 0 ];
					// The pickup goes through this actor's applyDamage, with Actor.rewardFor(type)
					// as the amount and type 0. All of applyDamage's immunity and state checks
					// apply, and it may flip facing through the default branch.
					applyDamage( GameWorld.pickups[ i ], Actor.rewardFor( type ), 0 );
					// Marking state 2 stops the same pickup from counting twice, since the test
					// above skips state 2.
					GameWorld.pickups[ i ].state = 2; // collected
				}
			}
		}
	}

	private void regenerate()
	{
		// health regeneration after the hit delay
		if( attrs[ 2 ] < attrs[ 1 ] && hitDelay-- < 0 )
		{
			attrs[ 2 ]++;
		} else if( attrs[ 2 ] >= attrs[ 1 ] )
		{
			attrs[ 2 ] = attrs[ 1 ];
		}
	}

	private void updateWave()
	{
		switch( scenePhase )
		{
			case 0:
				// Mode 1 skips the intro and goes to phase 3 to wait for linkedActor.
				if( waveMode == 1 )
				{
					setAction( 54, -1 );
					scenePhase = 3;
					break;
				}

				if( sprite.isAnimDone() )
				{
					setAction( 54, -1 );
					scenePhase = 2;
					spawnedCount = 0;

					// Capacity in pairs is length / 2. A wave of 14 needs more than 11 pairs, so a
					// 28-int array replaces the old one.
					if( waveSize > waypoints.length >> 1 )
					{
						waypoints = null;
						waypoints = new int[ waveSize << 1 ];
					}

					// Each soldier's x is 20 pixels further right, starting 20 pixels inside the
					// view's left edge. Its y is a random 0 to 160 pixels below a point 160 pixels
					// under the view top. Both go through findAngleIndex with the view edges in
					// pixels.
					int baseX = ( GameWorld.viewRect[ 0 ] >> 8 ) + 20;
					int baseY = ( GameWorld.viewRect[ 1 ] >> 8 ) + 160;

					for( int n = 0; n < waveSize; n++ )
					{
						int y = GameCanvas.randomInRange( 0, 160 ) + baseY;
						int clampedX = GameWorld.findAngleIndex( n * 20 + baseX, GameWorld.viewRect[ 0 ] >> 8, GameWorld.viewRect[ 2 ] >> 8 );
						int clampedY = GameWorld.findAngleIndex( y, GameWorld.viewRect[ 1 ] >> 8, GameWorld.viewRect[ 3 ] >> 8 );
						waypoints[ n << 1 ] = clampedX << 8;
						waypoints[ ( n << 1 ) + 1 ] = clampedY << 8;
					}
				}
				break;
			case 1:
				// Phase 1 waits while the kind-18 actor made in phase 4 keeps an attrs[0] other
				// than 1.
				if( target != null && target.attrs[ 0 ] != 1 )
				{
					break;
				}

				scenePhase = 2;
				GameWorld.scrollActive = true;

				// The scroll starts at 334 pixels when coming from the right and at -94 otherwise,
				// with a width of 160.
				if( GameWorld.scrollFromRight )
					GameWorld.scrollX = 334;
				else
					GameWorld.scrollX = -94;

				GameWorld.scrollWidth = 160;
				effectSprite = null;
				target = null;
				waveTimer = 0;
				break;
			case 2:
				// Nothing in phase 2 happens until the scroll set in phase 1 has ended.
				if( !GameWorld.scrollActive )
				{
					if( linkedActor != null )
					{
						GameWorld.playSound( 1 );
					}

					// startAnim(2) plays only on the first frame of a mode-1 wave.
					if( waveTimer == 0 && spawnedCount == 0 && waveMode == 1 )
					{
						GameWorld.startAnim( 2 );
					}

					waveTimer++;

					if( waveTimer > 16 )
					{
						GameWorld.stopAnimation();
					}

					// One soldier spawns per frame, 5 pixels below the top of the view, and its
					// waypoint is stored in attrs[15] and attrs[16] as its destination.
					if( spawnedCount < waveSize )
					{
						int spawnY = GameWorld.viewRect[ 1 ] + 1280;
						Actor soldier = GameWorld.spawnAttack( 6, 64, waypoints[ spawnedCount << 1 ], spawnY, 20, waypoints[ spawnedCount << 1 ], spawnY, false, 0 );
						waveX = waypoints[ spawnedCount << 1 ];

						if( soldier != null )
						{
							soldier.attrs[ 15 ] = waypoints[ spawnedCount << 1 ];
							soldier.attrs[ 16 ] = waypoints[ ( spawnedCount << 1 ) + 1 ];
						}

						spawnedCount++;

						// waveTimer restarts after the last spawn, so the wave ends 17 frames
						// later.
						if( spawnedCount >= waveSize )
						{
							waveTimer = 0;
						}
						break;
					}

					// At the end, linkedActor is removed, transition 64 is set and resetState
					// returns to the stored state.
					if( waveTimer > 16 )
					{
						if( linkedActor != null )
						{
							linkedActor.flagForRemoval();
							linkedActor = null;
						}

						GameWorld.transition = 64;
						resetState();
					}
				}
				break;
			case 3:
				// Phase 3 waits until linkedActor is within 160 pixels of cameraX horizontally,
				// then follows its position and lowers waveScroll by frameDelta.
				if( linkedActor != null && GameCanvas.absValue( GameWorld.cameraX - ( linkedActor.posX2 >> 8 ) ) >= 160 )
				{
					break;
				}

				if( linkedActor != null )
				{
					waveX = linkedActor.posX2;
					waveY = linkedActor.posY2;
				}

				waveScroll -= GameCanvas.frameDelta;
				break;
			case 4:
				{
					spawnedCount = 0;
					waveScroll = 0;
					scenePhase = 1;

					if( waveSize > waypoints.length >> 1 )
					{
						waypoints = null;
						waypoints = new int[ waveSize << 1 ];
					}

					// Soldiers are spaced 20 pixels apart, or 40 in mode 1, where the side comes
					// from linkedActor's position rather than facing.
					int spacing = 20;
					boolean fromLeft = isFacingLeft();

					if( waveMode == 1 )
					{
						spacing = 40;

						if( linkedActor != null )
						{
							if( linkedActor.posX2 > posX2 )
								fromLeft = true;
							else
								fromLeft = false;
						}
					}

					GameWorld.scrollFromRight = fromLeft;

					for( int n = 0; n < waveSize; n++ )
					{
						int startX = waveX >> 8;
						int startY = waveY >> 8;
						int x = n * spacing + startX;

						if( fromLeft )
						{
							x = startX - n * spacing;
						}

						// Even-numbered soldiers go up to 40 pixels above the start and odd ones
						// up to 40 below it, so the line zigzags.
						int y = GameCanvas.randomInRange( 0, 40 ) + startY;

						if( n % 2 == 0 )
						{
							y = startY - GameCanvas.randomInRange( 0, 40 );
						}

						int clampedX = GameWorld.findAngleIndex( x, moveBounds[ 0 ], moveBounds[ 2 ] );
						int clampedY = GameWorld.findAngleIndex( y, GameWorld.viewRect[ 1 ] >> 8, GameWorld.viewRect[ 3 ] >> 8 );

						// On level 2 with sideSpawn, the later half of the wave (n 6 to 10 for a
						// wave of 11) sits 20 pixels below the view top.
						if( GameWorld.levelIndex == 2 && GameWorld.player.sideSpawn && n > waveSize >> 1 )
						{
							clampedY = ( GameWorld.viewRect[ 1 ] >> 8 ) + 20;
						}

						waypoints[ n << 1 ] = clampedX << 8;
						waypoints[ ( n << 1 ) + 1 ] = clampedY << 8;
					}

					target = Actor.create( 18, new short[] { 18, -1, 0, 0 } );
					break;
				}
			default:
				break;
		}
	}

	private void readCameraInput()
	{
		camSpeedY = 0;
		camSpeedX = 0;

		// Opposite masks cancel, so pressing both gives 0 on that axis.
		if( GameWorld.hasFlagB( 4242 ) )
		{
			camSpeedX -= 7;
		}

		if( GameWorld.hasFlagB( 8776 ) )
		{
			camSpeedX += 7;
		}

		if( GameWorld.hasFlagB( 1038 ) )
		{
			camSpeedY -= 7;
		}

		if( GameWorld.hasFlagB( 2944 ) )
		{
			camSpeedY += 7;
		}
	}

	private void updateSniper()
	{
		int stepY = 5;

		switch( scenePhase )
		{
			case 0:
				GameCanvas.setFlag( 4 );

				// Phase 0 lasts while mask 1 is not pressed and the mode is not 8; otherwise the
				// branch at the end moves to phase 1, which leaves the scope.
				if( !GameWorld.hasFlagA( 1 ) && GameWorld.getMode() != 8 )
				{
					// Any direction input stops the sway and pans the camera directly.
					if( GameWorld.hasFlagB( 16350 ) )
					{
						shakeTicks = 0;
						shakeX = 0;
						shakeY = 0;
						readCameraInput();
					} else
					{
						// idle sway of the scope
						if( shakeTicks == 0 )
						{
							// At the start of each sway cycle, y flips by 1 pixel and x flips by 1
							// to 3 pixels. These nudges apply on every fourth frame, and the cycle
							// restarts after more than 5 ticks.
							shakeY = shakeY <= 0 ? 1 : -1;
							shakeX = shakeX <= 0 ? 1 : -1;
							shakeX *= GameCanvas.randomInRange( 1, 3 );
						}

						shakeTicks++;
						camSpeedX /= 2;
						camSpeedY /= 2;
					}

					GameWorld.cameraX += camSpeedX;
					GameWorld.cameraY += camSpeedY;

					if( GameCanvas.frameCount % 4 == 0 )
					{
						GameWorld.cameraY += shakeY;
						GameWorld.cameraX += shakeX;

						if( shakeTicks > 5 )
							shakeTicks = 0;
					}

					if( GameWorld.hasFlagB( 16416 ) ) // fire
					{
						scenePhase = 2;
						GameWorld.playSound( 10 );
						aimScreenX = GameWorld.cameraX + 120;
						aimScreenY = GameWorld.cameraY + 160;
						// hitZone is set again for every kind-1 actor tested, so the miss check
						// after the loop sees the result for the last one.
						int hitZone = 4; // 0 head, 1 body, 2 legs, 4 miss

						for( int n = 0; n < GameWorld.objectCount; n++ )
						{
							Actor other = GameWorld.objectList[ n ];

							if( other.kind == 10 && other.attrs[ 5 ] == 3 && GameWorld.containsPoint( aimScreenX << 8, aimScreenY << 8, other.bounds ) )
							{
								specialObjectHit = true;
							} else if( other.kind == 1 && !Actor.isDown( other ) )
							{
								int cx = aimScreenX;
								// cy is already in fixed point; only cx is shifted at the test.
								int cy = aimScreenY << 8;

								other.updateBounds( 0 );
								other.updateBounds( 1 );

								int[] rect = other.attackRect;
								rect[ 3 ] = other.hitBox[ 3 ];
								// The box runs from the top of attackRect to the bottom of hitBox.
								// The head is the top 30%, the body reaches 60% and the legs take
								// the rest. With a top of 0 and a height of 25600, head is below
								// 7680, body up to 15360 and legs up to 25600.
								int height = rect[ 3 ] - rect[ 1 ];
								int headLimit = rect[ 1 ] + height * 3 / 10;
								int bodyLimit = rect[ 1 ] + height * 6 / 10;
								int legLimit = height + rect[ 1 ];

								if( GameWorld.containsPoint( cx << 8, cy, rect ) )
								{
									if( cy < headLimit )
									{
										hitZone = 0;
									} else if( cy >= headLimit && cy <= bodyLimit )
									{
										hitZone = 1;
									} else if( cy > bodyLimit && cy <= legLimit )
									{
										hitZone = 2;
									} else
									{
										hitZone = 4;
									}
								} else
								{
									hitZone = 4;
								}

								if( hitZone != 4 )
								{
									if( hitZone == 0 )
									{
										GameWorld.playSound( 40 );
									} else
									{
										GameWorld.playSound( GameCanvas.randomInRange( 24, 26 ) );
									}

									switch( hitZone )
									{
										case 0:
											// A head shot zeroes the target's attrs[9], shows
											// popup slot 9 and counts in counters[1] and in the
											// player's attrs[19], the count onTap uses to start a
											// wave.
											other.attrs[ 9 ] = 0;
											GameWorld.popupY[ 9 ] = 120;
											GameWorld.popupTimer[ 9 ] = 12;
											GameWorld.popupFrames[ 9 ] = 14;
											GameWorld.popupValues[ 9 ]++;
											GameWorld.popupHold[ 9 ] = 5;
											GameWorld.counters[ 1 ]++;
											GameWorld.player.attrs[ 19 ]++;

											// A target for which isLocked3 returns true is reset
											// with resetAi and skipped with continue, so it never
											// reaches setBaseState(45).
											if( other.isLocked3() )
											{
												other.resetAi();
												continue;
											}

											other.setAction( 123, 1 );
											break;
										case 1:
											other.attrs[ 9 ] = 0;

											if( other.isLocked3() )
											{
												other.resetAi();
												continue;
											}

											other.setAction( 126, 1 );
											break;
										case 2:
											// A leg shot leaves 5 in attrs[9] instead of zero.
											other.attrs[ 9 ] = 5;
											other.setAction( 119, 1 );
											break;
										case 3:
											other.attrs[ 9 ] = 0;
											( (Config2) other ).setBaseState( 12 );
											GameWorld.spawnEffect( 6, 0, other.posX, other.posY, other.depth - 1 );

											if( other.isLocked3() )
											{
												other.resetAi();
												continue;
											}

											other.setAction( 121, 1 );
											continue;
										default:
											break;
									}

									( (Config2) other ).setBaseState( 45 );
								} else
								{
									// near miss: widen the bounds by 40 px on every side
									int[] rectBounds = other.bounds;
									rectBounds[ 0 ] = other.bounds[ 0 ] - 10240;
									rectBounds[ 1 ] = other.bounds[ 1 ] - 10240;
									rectBounds[ 2 ] = other.bounds[ 2 ] + 10240;
									rectBounds[ 3 ] = other.bounds[ 3 ] + 10240;

									if( GameWorld.containsPoint( aimScreenX << 8, aimScreenY << 8, rectBounds ) )
									{
										Actor.phase = 2;
									}
								}
							} else if( other.kind == 19 )
							{
								if( other.attrs[ 0 ] == 25 )
								{
									// Cars with attrs[1] 0 are removed and replaced by effect 7/11
									// with this player's low facing bits, followed by a camera
									// shake.
									if( other.attrs[ 1 ] == 0 && GameWorld.containsPoint( aimScreenX << 8, aimScreenY << 8, other.bounds ) )
									{
										other.flagForRemoval();
										Actor spawned = GameWorld.createEffect( other.posX2, other.posY2, 7, 11 );

										if( spawned != null )
										{
											spawned.flags = GameWorld.player.flags & 3;
											GameWorld.endHit();
											GameWorld.shakeCamera( 10, 10, 16 );
										}
									}
								} else if( ( other.attrs[ 0 ] == 39 || other.attrs[ 0 ] == 44
										&& ( other.attrs[ 1 ] == 6 || other.attrs[ 1 ] == 9 ) )
										&& GameWorld.containsPoint( aimScreenX << 8, aimScreenY << 8, other.bounds )
										&& other.attrs[ 1 ] % 3 == 0 )
								{
									other.attrs[ 1 ]++;
									other.sprite.setAnimation( other.attrs[ 1 ], 1 );
								}
							}
						}

						// missed everything
						if( hitZone == 4 && GameWorld.getTile( aimScreenX / 20, aimScreenY / 20 ) != 0 )
						{
							GameWorld.createEffect( aimScreenX << 8, aimScreenY << 8, 11, 14 );
						}

						// recoil
						shakeY = -5;
						shakeTicks = 0;
					}
					break;
				}

				scenePhase = 1;
				break;
			case 1:
				endSniper();
				break;
			case 2:
				GameCanvas.setFlag( 4 );

				if( GameWorld.hasFlagA( 1 ) )
				{
					scenePhase = 1;
					break;
				}

				shakeTicks++;

				if( shakeTicks > 3 )
					shakeY = 3;

				if( shakeTicks > 6 )
				{
					scenePhase = 0;
					break;
				}

				GameWorld.cameraY += shakeY;
				break;
			case 3:
				{
					GameCanvas.setFlag( 4 );
					int centerX = GameWorld.cameraX + 120 << 8;
					int centerY = GameWorld.cameraY + 160 << 8;

					if( target != null )
					{
						int aimX = target.posX2;
						int aimY = target.posY2;

						// An intact car is aimed 20 pixels above its position; everything else 40
						// pixels above.
						if( target.attrs[ 0 ] == 25 && target.attrs[ 1 ] == 0 )
						{
							aimY -= 5120;
						} else
						{
							aimY -= 10240;
						}

						int dist = GameWorld.approxDistance( centerX, centerY, aimX, aimY );
						int dx = centerX - aimX >> 8;
						int dy = centerY - aimY >> 8;
						// The camera pans 5 pixels per frame on each axis until within 5. stepY
						// starts at 5, so a target below the centre needs no change.
						int stepX = GameCanvas.absValue( dx ) <= 5 ? 0 : dx > 0 ? -5 : 5;

						if( GameCanvas.absValue( dy ) <= 5 )
						{
							stepY = 0;
						} else if( dy > 0 )
						{
							stepY = -5;
						}

						// stop once the scope is on the target
						if( dist <= 7 )
						{
							// Once within 7, the pan stops; phase 0 resumes unless a lock is in
							// progress, which keeps phase 3.
							if( lockPhase == -1 )
							{
								scenePhase = 0;
							}
							break;
						}

						GameWorld.cameraX = stepX + GameWorld.cameraX;
						GameWorld.cameraY += stepY;
						break;
					}

					if( lockPhase == -1 )
					{
						scenePhase = 0;
					}
					break;
				}
			default:
				break;
		}
	}

	private void updateLock()
	{
		switch( lockPhase )
		{
			case 0:
				{
					// The lock radius is 30 in state 38 and 15 otherwise.
					int radius = 30;

					if( state != 38 )
						radius = 15;

					if( lockTarget != null )
					{
						aimScreenX = GameWorld.cameraX + 120;
						aimScreenY = GameWorld.cameraY + 160;

						// Moving the scope centre beyond the radius drops the lock and its timer.
						if( GameWorld.approxDistance( aimScreenX << 8, aimScreenY << 8, lockTarget.posX2, lockTarget.posY2 ) > radius )
						{
							lockTarget = null;
							lockTimer = 0;
						}
					} else if( target != null )
					{
						aimScreenX = GameWorld.cameraX + 120;
						aimScreenY = GameWorld.cameraY + 160;

						if( GameWorld.approxDistance( aimScreenX << 8, aimScreenY << 8, target.posX2, target.posY2 ) < radius )
						{
							lockTarget = target;
							lockTimer = 0;
						}
					}

					// The timer counts from the frame of acquiring, so the lock needs 28 frames on
					// the target before mask 16416 can fire it. A kind-11 target reacts with
					// action 2 and state 4 at that moment.
					if( lockTarget != null && ++lockTimer >= 28 )
					{
						lockTimer = 28;

						if( GameWorld.hasFlagA( 16416 ) )
						{
							lockPhase = 1;

							if( lockTarget.kind == 11 )
							{
								lockTarget.chooseAction( 2, 1 );
								lockTarget.attrs[ 5 ] = 30;
								lockTarget.state = 4;
							}
						}
					}
					break;
				}
			case 1:
				lockTimer = 0;
				flashEffect = GameWorld.createEffect( Sprite.offsetX( 1 ) + 240 << 8, Sprite.offsetY( 1 ) + 245 << 8, 7, 61 );

				// Creating the flash is retried every frame until it succeeds.
				if( flashEffect == null )
					break;

				lockPhase = 2;
				flashEffect.attrs[ 3 ] = 200;
				break;
			case 2:
				// The flash's attrs[3] falls from 200 by 10 per frame down to 80. When its
				// animation ends, the flash is removed, the page is shown and phase 3 starts.
				if( flashEffect.attrs[ 3 ] > 80 )
				{
					flashEffect.attrs[ 3 ] -= 10;
				}

				if( flashEffect.sprite.isAnimDone() )
				{
					flashEffect.flagForRemoval();
					flashEffect = null;
					GameWorld.showPage( lockTarget.posX2, lockTarget.posY2, -1, false, false, false, 55 );
					lockPhase = 3;
				}
				break;
			case 3:
				{
					boolean destroyed;

					if( lockTarget.kind == 11 )
					{
						// Each completed lock takes 1000 from attrs[1] of a kind-11 or kind-22
						// target. From 2500 it goes 1500, 500, then below 0, so the third lock
						// destroys it. Other kinds are never destroyed and loop back to phase 0.
						lockTarget.attrs[ 1 ] -= 1000;

						if( lockTarget.attrs[ 1 ] < 0 )
						{
							lockTarget.attrs[ 1 ] = 0;
							destroyed = true;
						} else
						{
							destroyed = false;
						}
					} else if( lockTarget.kind == 22 )
					{
						lockTarget.attrs[ 1 ] -= 1000;

						if( lockTarget.attrs[ 1 ] < 0 )
						{
							lockTarget.attrs[ 1 ] = 0;
							destroyed = true;
						} else
						{
							destroyed = false;
						}
					} else
					{
						destroyed = false;
					}

					if( destroyed )
					{
						lockPhase = -1;

						if( lockTarget.kind == 11 )
						{
							lockTarget.chooseAction( 9, -1 );
							lockTarget.state = 5;
						}

						lockTarget = null;
						// frameDelay is cleared first, so endSniper's resetState returns to state
						// 1 instead of the stored scope state.
						frameDelay = -1;

						if( state == 38 )
						{
							endSniper();
							break;
						}

						setState( 1 );
						break;
					}

					lockPhase = 0;
					break;
				}
			default:
				break;
		}
	}

	private void updateRopeShot()
	{
		// While still moving, the rope start and angle follow the attack box.
		if( exitActor != null && ( velX != 0 || velY != 0 ) )
		{
			swingMode = exitActor.attrs[ 1 ];
			updateBounds( 2 );
			ropeX = attackBox[ 0 ];
			ropeY = attackBox[ 1 ];
			swingAngle = GameCanvas.atan2Fixed( exitActor.posX2 - ropeX, exitActor.posY2 - ropeY );
		}

		// The rope grows by ropeStep per frame, and its end is drawn along the angle from the
		// start.
		ropeLength += ropeStep;

		int t0 = ropeLength * GameCanvas.cosineOf( swingAngle );
		int t1 = ropeLength * GameCanvas.sineOf( swingAngle );

		anchorX = t0 + ropeX;
		anchorY = ropeY + t1;

		// Once the next step would reach full length, the end sits on the anchor itself.
		if( ropeLength + ropeStep >= ropeMax )
		{
			anchorX = exitActor.posX2;
			anchorY = exitActor.posY2;
			ropeLength = ropeMax;
		}

		// When the shot animation ends, the player stays at the rope start and the swing angle is
		// measured from the anchor to the player.
		if( sprite.isAnimDone() )
		{
			posX2 = ropeX;
			posY2 = ropeY;
			anchorX = exitActor.posX2;
			anchorY = exitActor.posY2;
			ropeLength = ropeMax;
			swingAngle = GameCanvas.atan2Fixed( posX2 - exitActor.posX2, posY2 - exitActor.posY2 );

			if( exitActor != null
					&& ( exitActor.attrs[ 1 ] == 0 || exitActor.attrs[ 1 ] == 1
							|| exitActor.attrs[ 1 ] == 3 || exitActor.attrs[ 1 ] == 4 ) )
			{
				healCap = exitActor.attrs[ 2 ];

				// attrs[14] moves to the anchor's attrs[2] over ropeMax / 30 frames, using at
				// least one frame. With ropeMax 150 and attrs[14] going from 50 to 100, healRate
				// is 50 / 5 = 10.
				int steps = ropeMax / 30;
				int divisor = steps <= 0 ? 1 : steps;

				healRate = ( healCap - attrs[ 14 ] ) / divisor;

				setState( 48 );
				swingSpeed = GameCanvas.degreesToFixed( 8 );
				climbLimit = 0;

				// One anchor type, mode 3 with attrs[0] 5, stops climbing 80 short of the anchor.
				if( exitActor.attrs[ 1 ] == 3 && exitActor.attrs[ 0 ] == 5 )
				{
					climbLimit = 80;
				}
			}
		}
	}

	private void launchFromSwing()
	{
		// Frame 151 leaves at 10 pixels per frame forward; frames 152 and 153 also rise 16 pixels
		// per frame.
		if( getFrameIndex() == 151 )
		{
			velX = 2560;

			if( isFacingLeft() )
			{
				velX = -2560;
			}
		} else if( getFrameIndex() == 153 || getFrameIndex() == 152 )
		{
			velX = 2560;

			if( isFacingLeft() )
			{
				velX = -2560;
			}

			velY = -4096;
		}

		// Falling state 29 starts from the bottom of the bounds.
		posY2 = bounds[ 3 ];
		setState( 29 );
	}

	private boolean isNear( Actor other )
	{
		// Range 160 gates melee in states 1 and 4.
		return GameWorld.distance( other, this ) <= 160;
	}

	private void checkSlope( boolean left )
	{
		// decide whether walking ahead slips up or down a step
		int down = 3;
		// Probes the column 10 pixels ahead of centre. For posX2 = 12800 (50 pixels), facing right
		// gives column 3 and facing left gives column 2.
		int col = ( ( posX2 >> 8 ) + 10 ) / 20;
		int row = ( posY2 >> 8 ) / 20;

		if( left )
		{
			col = ( ( posX2 >> 8 ) - 10 ) / 20;
		}

		// On a kind-26 holder the probe looks 4 tiles ahead instead of 1.
		int reach = holder != null && holder.kind == 26 ? 4 : 1;
		int ahead;

		if( left )
		{
			ahead = GameWorld.getTile( col - reach, row );
		} else
		{
			ahead = GameWorld.getTile( reach + col, row );
		}

		if( holder == null || holder.kind != 4 || holder.getFrameIndex() != 58 )
		{
			// Only a fresh decision is made when slopeDir is 0 and the tile ahead is walkable. up
			// and down record how many rows away, 1 or 2, the nearest walkable tile in this column
			// lies, with 3 meaning none.
			if( slopeDir == 0 && isWalkableCode( ahead ) )
			{
				int up = 3;

				for( int n = 1; n <= 2; n++ )
				{
					if( isWalkableCode( GameWorld.getTile( col, row - n ) ) )
					{
						up = n;
						break;
					}
				}

				if( slopeDir == 0 )
				{
					for( int n = 1; n <= 2; n++ )
					{
						if( isWalkableCode( GameWorld.getTile( col, row + n ) ) )
						{
							down = n;
							break;
						}
					}
				}

				// up <= down picks 2, so ties go to a larger row, and so does having no walkable
				// tile either way. For example, up 1 and down 2 gives 2.
				if( up <= down )
				{
					slopeDir = 2;
					return;
				}

				if( up > down )
				{
					slopeDir = 1;
				}
				return;
			}

			// A blocked tile ahead clears the step so no slip happens.
			if( !isWalkableCode( ahead ) )
			{
				slopeDir = 0;
			}
		}
	}

	private boolean canTarget( Actor other )
	{
		// Outside scope view and state 43, only actors in front can be targeted.
		return !isCutsceneActive() && state != 43 ? isFacing( other ) : true;
	}

	@Override
	public final void setState( int newState )
	{
		// While dying, every state change is ignored, including setState(19) itself.
		if( state == 19 ) // ignore while dying
			return;

		switch( newState )
		{
			case 1:
				setAction( 0, -1 );
				break;
			case 2:
				setAction( 1, -1 );
				break;
			case 4:
				setAction( 7, -1 );
				break;
			case 17:
				// Reload stops all motion. getTileIndex refreshes tile data so isInTileRange picks
				// the crouched frame 120 over 119.
				velX = 0;
				velY = 0;
				accelX = 0;
				accelY = 0;
				getTileIndex();

				if( isInTileRange() )
				{
					setAction( 120, 1 );
					break;
				}

				setAction( 119, 1 );
				break;
			case 19:
				setAction( 36, 1 );
				break;
			case 29:
				setAction( 93, -1 );
				break;
			case 31:
				velX = 0;
				velY = 0;
				accelX = 0;
				accelY = 0;
				setAction( 96, 1 );
				break;
			case 32:
				setAction( 97, -1 );
				break;
			case 33:
				setAction( 98, 1 );
				break;
			case 39:
			case 40:
				{
					velX = 0;
					velY = 0;
					accelX = 0;
					accelY = 0;
					int frame = 117;

					if( newState == 39 )
					{
						// Melee 39 uses one point of attrs[11], never going below 0, and takes its
						// frame from comboFrames; state 40 always uses 117.
						attrs[ 11 ]--;

						if( attrs[ 11 ] <= 0 )
						{
							attrs[ 11 ] = 0;
						}

						int index = ( GameCanvas.fixedToDegrees( aimAngle ) + 30 ) / 60;
						frame = comboFrames[ index ];
					}

					setAction( frame, 1 );
					break;
				}
			case 41:
				setAction( 123, -1 );
				// Each riding state also sets the mount's own action when the holder is kind 26.
				if( holder != null && holder.kind == 26 )
					holder.setAction( 1, -1 );
				break;
			case 42:
				setAction( 142, 1 );
				if( holder != null && holder.kind == 26 )
					holder.setAction( 19, 1 );
				velY = 0;
				accelY = 0;
				break;
			case 43:
				setAction( 129, -1 );
				if( holder != null && holder.kind == 26 )
					holder.setAction( 7, -1 );
				break;
			case 44:
				// Starts the attrs[14] pulse: state 44 adds 6 per frame up to 150, then takes 6
				// away until it falls to 100 and enters 43.
				attrs[ 15 ] = 6;
				attrs[ 14 ] = attrs[ 15 ] + 100;
				velY = 0;
				accelY = 0;
				break;
			case 45:
				setAction( 132, -1 );
				if( holder != null && holder.kind == 26 )
					holder.setAction( 10, -1 );
				velY = 0;
				accelY = 0;
				depth = 10;
				break;
			case 46:
				setAction( 133, 1 );
				if( holder != null && holder.kind == 26 )
					holder.setAction( 11, 1 );
				velX = 0;
				accelX = 0;
				velY = 0;
				accelY = 0;
				break;
			case 47: // rope shot
				// Firing the rope from a fall reverses velY; from any other state, the actor
				// stops.
				if( state == 29 )
				{
					setAction( 181, 1 );
					velY = -velY;
				} else
				{
					setAction( 149, 1 );
					velX = 0;
					accelX = 0;
					velY = 0;
					accelY = 0;
				}

				if( exitActor != null )
				{
					swingMode = exitActor.attrs[ 1 ];
					updateBounds( 2 );
					ropeX = attackBox[ 0 ];
					ropeY = attackBox[ 1 ];
					anchorX = attackBox[ 0 ];
					anchorY = attackBox[ 1 ];
					// ropeStep is the full length divided by the frame count, so the rope reaches
					// the anchor as the animation ends; 120 over 8 frames is 15 per frame.
					ropeMax = GameWorld.approxDistance( ropeX, ropeY, exitActor.posX2, exitActor.posY2 );
					swingAngle = GameCanvas.atan2Fixed( exitActor.posX2 - ropeX, exitActor.posY2 - ropeY );
					ropeStep = ropeMax / getFrameCount();
					ropeLength = 0;
				}
				break;
			case 48:
				GameWorld.playSound( 16 );
				velX = 0;
				accelX = 0;
				velY = 0;
				accelY = 0;
				setAction( 150, -1 );
				// The swing restarts with a small step that swing grows again, and the holder is
				// dropped.
				ropeStep = 5;
				holder = null;
				break;
			case 49:
				if( target != null )
				{
					// The grab frame depends on whether the target has a larger posY2; with no
					// target, no frame is set.
					if( target.posY2 > posY2 )
					{
						setAction( 145, 1 );
						break;
					}

					setAction( 146, 1 );
				}
				break;
			case 50:
				setAction( 155, 1 );
				// The push is 7 pixels per frame away from facing. applyVelocity tests it at once,
				// but finishUpdate applies it later.
				if( isFacingLeft() )
				{
					velX = 1792;
				} else
				{
					velX = -1792;
				}
				applyVelocity();
				break;
			case 52:
				velX = 0;
				accelX = 0;
				velY = 0;
				accelY = 0;
				setAction( 165, 1 );
				break;
			case 53:
				velX = 0;
				accelX = 0;
				velY = 0;
				accelY = 0;
				// Hanging keeps its start point in ropeX/ropeY, which state 53 measures climbing
				// against.
				ropeX = posX2;
				ropeY = posY2;
				setAction( 176, 1 );
				break;
			case 54:
				setAction( 157, 1 );
				break;
			case 55:
				setAction( 158, 1 );
				break;
			case 56:
				setAction( 179, 1 );
				break;
			case 57:
				setAction( 177, 1 );
				break;
			case 58:
				velX = 0;
				accelX = 0;
				velY = 0;
				accelY = 0;
				setAction( 176, 1 );
				break;
			case 59:
				setAction( 163, 1 );
				break;
			case 60:
				setAction( 180, -1 );
				break;
			case 69:
				// Acts on GameWorld.player and its holder, not necessarily this instance.
				GameWorld.player.setAction( 127, 1 );
				if( GameWorld.player.holder != null && GameWorld.player.holder.kind == 26 )
					GameWorld.player.holder.setAction( 24, 1 );
				accelY = 0;
				break;
			case 71:
				// The state before 71 is stored so resetState returns to it; entering 71 again
				// keeps the first stored state.
				if( newState != state )
					frameDelay = state;

				if( attrs[ 16 ] == 2 )
				{
					setAction( 266, 1 );
					break;
				}

				setAction( 259, 1 );
				break;
			default:
				break;
		}

		state = newState;
	}

	final void onTap( int nextState )
	{
		if( !active )
			return;

		velX = 0;
		velY = 0;

		// nextState is stored in frameDelay as the state to return to, except for 18.
		if( nextState != 18 )
			frameDelay = nextState;

		if( nextState == 38 ) // sniper view
		{
			// The scope pans to the target in phase 3 first, or starts free aim in phase 0 if no
			// lock is running. State 18 with sniperMode makes update call updateSniper.
			sniperMode = true;
			GameCanvas.setFlag( 4 );
			GameWorld.playSound( 7 );

			if( target == null )
			{
				if( lockPhase == -1 )
				{
					scenePhase = 0;
				}
			} else
			{
				scenePhase = 3;
			}

			state = 18;
		} else if( linkedActor == null )
		{
			// Without a linked actor, the wave needs 10 head shots, which updateSniper adds to
			// attrs[19]; the count restarts at 0. A kind-20 link starts a mode-1 wave with no
			// count needed.
			if( waveEnabled && GameWorld.player.attrs[ 19 ] >= 10 )
			{
				beginWave( 0 );
				GameWorld.player.attrs[ 19 ] = 0;
			}
		} else if( linkedActor.kind == 20 )
		{
			beginWave( 1 );
		}
	}

	public final boolean isProjectileType( int projectileId )
	{
		// Reads this instance's weapon ids but adds one reserve load to GameWorld.player's attrs:
		// attrs[10] for the current weapon, attrs[18] for the spare. A reserve of -1 is treated as
		// unlimited and left alone.
		if( projectileId != weapon
				&& projectileId != spareWeapon )
			return false;

		if( GameWorld.player.attrs[ 10 ] != -1
				&& projectileId == weapon )
		{
			GameWorld.player.attrs[ 10 ] += weaponData[ weapon * 7 + 4 ];
		} else if( GameWorld.player.attrs[ 18 ] != -1
				&& projectileId == spareWeapon )
		{
			GameWorld.player.attrs[ 18 ] += weaponData[ spareWeapon * 7 + 4 ];
		}

		return true;
	}

	final void applyDamage( Actor source, int amount, int damageType )
	{
		boolean debugFlag = GameWorld.debugMode;

		// ignore hits in these states
		if( invulnTicks > 0
				|| state == 9
				|| state == 19
				|| state == 48 || state == 47
				|| ( state == 18 && !( GameWorld.player.linkedActor != null
						&& GameWorld.player.linkedActor.kind == 20 ) )
				|| isCutsceneActive() )
			return;

		GameWorld.startShake( 5 );
		hitDelay = 30;
		GameWorld.playSound( 23 );
		GameWorld.hitFeedback();

		// Riding a kind-6 companion halves damage, rounding down; 25 becomes 12.
		int damage = linkedActor != null && linkedActor.kind == 6 ? amount >> 1 : amount;

		attrs[ 2 ] -= damage;

		if( damageType == 5 ) // kill
		{
			attrs[ 2 ] = 0;
		}

		// At zero health the actor dies in state 46 when mounted and in state 19 otherwise.
		if( attrs[ 2 ] <= 0 )
		{
			attrs[ 2 ] = 0;

			if( hasMount() )
			{
				setState( 46 );
			} else
			{
				setState( 19 );
			}

			GameWorld.stopAnimation();
		} else if( holder == null || holder.kind != 104 || holder.attrs[ 2 ] != 2 )
		{
			// No reaction while held by a kind-104 holder with attrs[2] 2, in states 8, 11, 13, 17
			// or 18, or while mounted unless the type is 9.
			if( state != 8 && state != 11 && state != 13 && state != 17
					&& ( holder == null || holder.kind != 26 || damageType == 9 )
					&& state != 18 )
			{
				switch( damageType )
				{
					case 2:
						// Type 2 turns the actor toward the source and flinches in state 9, which
						// runs the animation out before standing.
						if( source.posX2 < posX2 )
						{
							setFacing( true );
						} else
						{
							setFacing( false );
						}

						setAction( 26, 1 );
						state = 9;
						break;
					case 3:
						if( source.kind == 13 )
						{
							// A kind-13 source with attrs[1] 0 bounces the actor vertically at 5
							// pixels per frame: it reverses any vertical motion, or moves away
							// from the source when there is none. Other kind-13 sources knock the
							// actor back 14 pixels per frame against its horizontal motion.
							if( source.attrs[ 1 ] == 0 )
							{
								if( velY < 0 )
									velY = 1280;
								else if( velY > 0 )
									velY = -1280;
								else if( velY == 0 )
								{
									if( source.posY2 > posY2 )
										velY = -1280;
									else
										velY = 1280;
								}
							} else if( velX < 0 )
							{
								setFacing( true );
								velX = 3584;
							} else if( velX > 0 )
							{
								setFacing( false );
								velX = -3584;
							} else if( velX == 0 )
							{
								if( ( flags & 1 ) != 0 )
									velX = 3584;
								else
									velX = -3584;
							} else if( velY < 0 )
							{
								setFacing( false );
								velX = -3584;
							} else if( velY > 0 )
							{
								setFacing( true );
								velX = 3584;
							}
						}

						setAction( 25, 1 );
						state = 9;
						break;
					case 7:
						setAction( 26, 1 );
						state = 9;
						break;
					case 8:
						setAction( 25, 1 );
						state = 9;
						break;
					case 9:
						{
							// Type 9 looks 30 pixels toward the side away from the source. A tile
							// there that is not 0, 2 or 3 adds 14 pixels per frame of acceleration
							// in that direction. A kind-5 source always uses the +y side.
							int cellX = posX2 >> 8;
							int cellY = posY2 >> 8;

							if( source.posY2 > posY2 && source.kind != 5 )
							{
								cellY -= 30;

								int surface = GameWorld.getTile( cellX / 20, cellY / 20 );

								if( surface != 0 && surface != 3 && surface != 2 )
								{
									accelY = -3584;
								}
								break;
							}

							cellY += 30;

							int surface = GameWorld.getTile( cellX / 20, cellY / 20 );

							if( surface != 0 && surface != 3 && surface != 2 )
							{
								accelY = 3584;
							}
							break;
						}
					default:
						if( !paused )
						{
							paused = true;
							pauseTimer = 6;
						}

						// A kind-2 source whose attrs[3] sign matches this actor's facing flips
						// facing, but only in idle state 1 with no target.
						if( source != null && source.kind == 2
								&& ( source.attrs[ 3 ] < 0 && isFacingLeft() || source.attrs[ 3 ] > 0 && !isFacingLeft() )
								&& target == null && state == 1 )
							flags ^= 1;
						break;
				}
			}

			// State 18 reaches this point only during a mode-1 wave, and then gives 5 frames of
			// immunity.
			if( state == 18 )
			{
				bumpCounter( 5 );
			}
		}
	}

	public final void resetPosition()
	{
		// Also resets the cell-move fields: attrs[6] and attrs[7] to the current position,
		// attrs[5] and attrs[8] to 0.
		moveBounds[ 0 ] = 0;
		moveBounds[ 1 ] = 0;
		moveBounds[ 2 ] = GameWorld.clipBounds[ 2 ];
		moveBounds[ 3 ] = GameWorld.clipBounds[ 3 ];
		attrs[ 5 ] = 0;
		attrs[ 6 ] = posX2;
		attrs[ 7 ] = posY2;
		attrs[ 8 ] = 0;
		active = true;
	}

	public final boolean isActivatable()
	{
		// Weapon changes need neither slot to hold weapon 1, and a standing, walking, firing,
		// crouching, crawling, ledge or platform state.
		return( weapon != 1
				&& spareWeapon != 1
				&& ( state == 4
						|| state == 1
						|| state == 2
						|| state == 3
						|| state == 71
						|| state == 34
						|| state == 35 || state == 6
						|| state == 7 ) );
	}

	final boolean isPlayerAction()
	{
		return( state == 36
				|| state == 37 );
	}

	final boolean isTransitioning()
	{
		return( state == 63
				|| state == 62 );
	}

	final boolean isCutsceneActive()
	{
		// Every "scope view" check in this class calls this, and state 18 after onTap(38) counts
		// because it sets sniperMode.
		return( state == 38
				|| sniperMode );
	}

	public final boolean hasMount()
	{
		return( holder != null
				&& holder.kind == 26 );
	}

	final void endSniper()
	{
		if( GameWorld.getMode() != 8 )
		{
			GameWorld.playSound( 7 );
		}

		// resetState returns to the state stored in frameDelay: 38 when the scope was opened by
		// onTap(38), or 1 when updateLock cleared it first.
		resetState();
		scenePhase = -1;
		GameCanvas.clearFlag( 4 );
		sniperMode = false;
	}

	final void startFall()
	{
		velX = 0;
		velY = 0;
		state = 26;

		// Falling off runs 26, then 27, then 28. The left-facing version uses frame 94 and depth
		// -6.
		if( isFacingLeft() )
		{
			setAction( 94, 1 );
			depth = -6;
		} else
		{
			setAction( 91, 1 );
		}
	}

	void refillAmmo()
	{
		// Fills the clip and sets the reserve to one load; with no weapon it does nothing.
		if( weapon != -1 )
		{
			attrs[ 9 ] = weaponData[ weapon * 7 ];
			attrs[ 10 ] = weaponData[ weapon * 7 + 4 ];
		}
	}

	@Override
	public final void update( boolean checkControl )
	{
		int walkFrame = 4;
		int arg = -1;

		updateFacing();

		// Sprites advance by frameDelta, divided by the scale in scaled mode.
		int rL = GameCanvas.frameDelta;

		if( GameWorld.isScaled )
			rL /= GameWorld.scale;

		if( sprite != null )
			sprite.update( rL );

		if( effectSprite != null )
			effectSprite.update( rL );

		if( overlaySprite != null )
			overlaySprite.update( rL );

		// wait for the overlay animation unless in sniper view
		if( GameWorld.overlay != null && GameWorld.overlay.isAnimDone() && !isCutsceneActive() )
			return;

		// Input is cleared before anything reads it, so disabled controls act like no key pressed.
		if( !controlsEnabled )
			GameWorld.clearFlags( 16350 );

		invulnTicks--;

		if( invulnTicks <= 0 )
			invulnTicks = 0;

		if( attachedEffect != null )
		{
			attachedEffect.tick();

			if( !attachedEffect.alive )
				attachedEffect = null;
		}

		// When the caller asks for the control check, only an input-locked actor goes past this
		// point; the sprite ticks and immunity countdown above still ran.
		if( checkControl && !isInputLocked() )
			return;

		// attrs[5] is the dash allowance used by states 14 and 22, and it is dropped whenever
		// neither is active.
		if( state != 14 && state != 22 && attrs[ 5 ] != 0 )
			attrs[ 5 ] = 0;

		// These steps run before the state switch, so the branches below see fresh ammo, target
		// and aimAngle; tryAttack reads the aimAngle that updateTargets has just set.
		checkReload();
		collectPickups();
		updateTargets();
		checkWeaponSwap();
		regenerate();
		updateStatus();

		if( state != 2 && state != 41 && state != 43 )
			slopeDir = 0;

		// ride along with moving platforms
		if( holder != null && ( holder.kind == 5 || holder.kind == 23 ) )
		{
			// A kind-5 or kind-23 holder's velocity is added to the position directly, before this
			// frame's own motion.
			posX2 += holder.velX;
			posY2 += holder.velY;
		}

		if( exitActor != null && state == 1 && checkTrigger( 15, posX2, posY2 ) )
		{
			activateCompanion();
		}

		switch( state )
		{
			case 0:
				// State 0 sets up a fresh player: weapon 2 with a full clip, or no weapon when
				// attrs[16] is 2, then idle.
				resetPosition();

				if( attrs[ 16 ] == 2 )
				{
					weapon = -1;
				} else
				{
					weapon = 2;
				}

				refillAmmo();
				state = 1;
				setAction( 0, -1 );
				controlsEnabled = true;
				active = true;
				break;
			case 1:
				budget = 12800;

				// Frame 9 is the one-tile step: 5120 (20 pixels) split over the animation's
				// frames, so 4 frames give 1280 per frame. When it ends, the actor stands still.
				if( getFrameIndex() == 9 )
				{
					switch( moveDir )
					{
						case 1:
							velY = -( 5120 / getFrameCount() );
							break;
						case 2:
							velX = -( 5120 / getFrameCount() );
							break;
						case 3:
							velY = 5120 / getFrameCount();
							break;
						case 4:
							velX = 5120 / getFrameCount();
							break;
						default:
							break;
					}

					if( sprite.isAnimDone() )
					{
						setAction( 0, -1 );
						moveDir = 0;
						velY = 0;
						velX = 0;
					} else
					{
						applyVelocity();
					}
				}

				// Frames 232 and 121 read no input in this state.
				if( getFrameIndex() != 232 && getFrameIndex() != 121 )
				{
					if( GameWorld.hasFlagB( 16350 ) && getFrameIndex() != 9 )
					{
						getTileIndex();
						boolean facingLeft = ( flags & 1 ) != 0;

						// Walking needs passable ground under the actor (animState slot 8) or one
						// of the two special holders.
						if( Actor.isPassable( animState[ 8 ] )
								|| holder != null && holder.kind == 104 && holder.attrs[ 2 ] == 2
								|| holder != null && holder.kind == 4 && holder.getFrameIndex() == 58 )
						{
							int anim;

							if( GameWorld.hasFlagB( 4112 ) )
							{
								// With a target held and turnTicks negative, a sideways key that
								// would turn the actor away enters turning state 10 instead of
								// flipping.
								if( target != null && turnTicks < 0 && !facingLeft )
								{
									state = 10;
									turnTicks = 0;
									anim = 2;
								} else
								{
									if( turnTicks >= 0 )
										turnTicks = 0;

									setFacing( true );
									anim = 4;
								}
							} else
							{
								anim = 4;
							}

							if( GameWorld.hasFlagB( 8256 ) )
							{
								if( target != null && turnTicks < 0 && facingLeft )
								{
									state = 10;
									turnTicks = 0;
									anim = 2;
								} else
								{
									if( turnTicks >= 0 )
										turnTicks = 0;

									setFacing( false );
								}
							}

							if( GameWorld.hasFlagB( 130 ) )
							{
								if( turnTicks >= 0 )
									turnTicks = 0;
								setFacing( true );
							}

							if( GameWorld.hasFlagB( 520 ) )
							{
								if( turnTicks >= 0 )
									turnTicks = 0;
								setFacing( false );
							}

							setAction( anim, -1 );

							// On a kind-104 holder with attrs[2] 2, walking is state 21 instead of
							// 2.
							if( holder != null && holder.kind == 104 && holder.attrs[ 2 ] == 2 )
							{
								state = 21;
							} else
							{
								state = 2;
							}
						}
					}

					if( isActionPressed() )
					{
						velX = 0;
						velY = 0;

						// With a rope anchor in reach, the fire input shoots the rope instead of
						// firing.
						if( exitActor != null )
						{
							setState( 47 );
						} else
						{
							tryAttack( 1 );
						}
					} else if( GameWorld.hasFlagA( 262144 ) )
					{
						if( target != null && isNear( target ) && attrs[ 11 ] > 0 )
						{
							startMelee();
						}
					} else if( GameWorld.hasFlagA( 1 ) )
					{
						onTap( 1 );
					}

					// A fresh direction starts a dash with an allowance of 100. State 14 spends 5
					// per frame, which is 20 frames of dash while the key is held.
					if( GameWorld.hasFlagALow( 16350 ) && !inputLocked && attrs[ 16 ] != 2 )
					{
						setAction( 35, -1 );

						if( holder != null && holder.kind == 104 && holder.attrs[ 2 ] == 2 )
						{
							state = 22;
							attrs[ 5 ] = 100;
						} else
						{
							state = 14;
							attrs[ 5 ] = 100;
						}

						if( GameWorld.hasFlagALow( 4112 ) )
						{
							moveDir = 2;
							setFacing( true );
						} else if( GameWorld.hasFlagALow( 8256 ) )
						{
							moveDir = 4;
							setFacing( false );
						}
					}
				}
				break;
			case 2:
			case 36:
				if( getFrameIndex() != 232 && getFrameIndex() != 121 )
				{
					budget = 12800;

					// On that kind-104 holder, walking gives way to state 21 and returns at once,
					// which skips finishUpdate for this frame.
					if( holder != null && holder.kind == 104 && holder.attrs[ 2 ] == 2 && state != 36 )
					{
						velX = 0;
						velY = 0;
						setAction( 1, -1 );
						state = 21;
						return;
					}

					if( GameWorld.hasFlagB( 16350 ) )
					{
						getTileIndex();

						if( Actor.isPassable( animState[ 8 ] ) || holder != null && holder.kind == 4 && holder.getFrameIndex() == 58 )
						{
							velX = 0;
							velY = 0;

							// Normal walking is 7 pixels per frame across and 5 along y; state 36
							// slows this to 3 and 2.
							int speedX = 1792;
							int speedY = 1280;

							if( state == 36 )
							{
								speedX = 768;
								speedY = 512;
							}

							if( GameWorld.hasFlagB( 1028 ) )
							{
								velY = -speedY;
								if( altWalk )
									walkFrame = 60;
							}

							if( GameWorld.hasFlagB( 2304 ) )
							{
								velY = speedY;
								if( altWalk )
									walkFrame = 59;
							}

							// Sideways keys turn with wall avoidance only in state 2. The four
							// single-bit masks below set y speed and steer without it, and steer's
							// return value is ignored there.
							if( GameWorld.hasFlagB( 4112 ) )
								walkFrame = state == 36 ? steer( true, false, speedX ) : steer( true, true, speedX );

							if( GameWorld.hasFlagB( 8256 ) )
								walkFrame = state == 36 ? steer( false, false, speedX ) : steer( false, true, speedX );

							if( GameWorld.hasFlagB( 2 ) )
							{
								velY = -speedY;
								steer( true, false, speedX );
							}

							if( GameWorld.hasFlagB( 128 ) )
							{
								velY = speedY;
								steer( true, false, speedX );
							}

							if( GameWorld.hasFlagB( 8 ) )
							{
								velY = -speedY;
								steer( false, false, speedX );
							}

							if( GameWorld.hasFlagB( 512 ) )
							{
								velY = speedY;
								steer( false, false, speedX );
							}

							setAction( state == 36 ? 113 : walkFrame, -1 );
							applyVelocity();
						}
					} else
					{
						velX = 0;
						velY = 0;

						// Releasing input in the slow state 36 drops to its idle state 37, not to
						// 1.
						if( state == 36 )
						{
							setAction( 114, -1 );
							state = 37;
						} else if( getFrameIndex() != 121 && getFrameIndex() != 232 )
						{
							setAction( 0, -1 );
							state = 1;
						}
					}

					if( state == 36 && target != null )
					{
						// arg holds the target distance for the fire check below; it stays -1 when
						// there is no target.
						arg = GameWorld.distance( target, this );

						if( arg <= 40 && checkTrigger( 15, posX2, posY2 ) )
						{
							activateCompanion();
						}
					}

					if( isActionPressed() )
					{
						velX = 0;
						velY = 0;

						if( state != 36 && state != 37 )
						{
							tryAttack( 1 );
						} else if( target != null && arg <= 40 )
						{
							tryAttack( 37 );
						} else
						{
							state = 70;
							GameWorld.player.setAction( 239, 1 );
							GameWorld.player.indicatorLevel = 0;
							frameDelay = 36;
						}
					} else if( GameWorld.hasFlagA( 1 ) && state != 36 )
					{
						onTap( 1 );
					}
				}
				break;
			case 3:
				{
					// When getFrameIndex() reports 0, the branch drops to idle and returns, which
					// skips finishUpdate.
					if( getFrameIndex() == 0 )
					{
						state = 1;
						return;
					}

					if( sprite.isAnimDone() )
					{
						// Holding fire with ammo left repeats the shot through tryAttack(3),
						// keeping the stored resume state.
						if( isActionPressed() && attrs[ 9 ] > 0 )
						{
							tryAttack( 3 );
							break;
						}

						resetState();
						break;
					}

					updateBounds( 2 );

					// An all-zero attack box after updateBounds(2) means nothing spawns this tick;
					// every tick with a non-zero box spawns one.
					if( attackBox[ 1 ] == 0 && attackBox[ 3 ] == 0 && attackBox[ 0 ] == 0 && attackBox[ 2 ] == 0 )
					{
						break;
					}

					if( weapon == 3 ) // grenade
					{
						// Weapon 3 throws a grenade at firedAngle and updates its effect sprite.
						GameWorld.spawnGrenade( 11, firedAngle, attackBox[ 0 ], attackBox[ 1 ], depth, posX2, posY2, true );
						updateGrenadeEffect();
						break;
					}

					if( weapon == 4 )
					{
						// Weapon 4 spawns projectile 63 at the target's vertical centre, or at a
						// point cosineOf(firedAngle) * 120 ahead at the actor's own height.
						if( target != null )
						{
							spawnProjectileAt( 63, target.posX2, ( target.bounds[ 1 ] + target.bounds[ 3 ] ) / 2 );
							break;
						}

						spawnProjectileAt( 63, posX2 + GameCanvas.cosineOf( firedAngle ) * 120, posY2 );
						break;
					}

					GameWorld.spawnAttack( 0, firedAngle, attackBox[ 0 ], attackBox[ 1 ], depth, posX2, posY2, true, 0 );
					break;
				}
			case 4:
				{
					getTileIndex();

					// A type-1 cell under the actor steps it out in direction 1 at once.
					if( animState[ 8 ] == 1 )
					{
						setAction( 9, 1 );
						state = 1;
						moveDir = 1;
						return;
					}

					// The cell-locked states use a lower budget, which also narrows which
					// GameWorld.pickups entries can reach this actor.
					budget = 5120;

					// Frame 5 is the crouch-down animation and frame 7 the hold; both stop motion,
					// and frame 5 gives way to 7 when it ends.
					if( getFrameIndex() == 5 || getFrameIndex() == 7 )
					{
						velX = 0;
						velY = 0;
					}

					if( getFrameIndex() == 5 && sprite.isAnimDone() )
					{
						setAction( 7, -1 );
					}

					if( GameWorld.hasFlagB( 16350 ) && getFrameIndex() != 5 && Actor.isPassable( animState[ 8 ] ) )
					{
						int col = ( posX2 >> 8 ) / 20;
						int row = ( posY2 >> 8 ) / 20;

						// Pressing toward a cell edge whose type matches the direction steps out
						// when the next cell is passable. Otherwise the crouch is restarted; any
						// other direction starts crawl state 5.
						if( GameWorld.hasFlagB( 1038 ) && animState[ 8 ] == 4 )
						{
							row--;

							if( Actor.isPassable( GameWorld.getTile( col, row ) ) )
							{
								setAction( 9, 1 );
								state = 1;
								moveDir = 1;
								return;
							}

							setAction( 7, -1 );
							state = 4;
							return;
						}

						if( GameWorld.hasFlagB( 2944 ) && animState[ 8 ] == 5 )
						{
							row++;

							if( Actor.isPassable( GameWorld.getTile( col, row ) ) )
							{
								setAction( 9, 1 );
								state = 1;
								moveDir = 3;
								return;
							}

							setAction( 7, -1 );
							state = 4;
							return;
						}

						if( GameWorld.hasFlagB( 4242 ) )
						{
							setFacing( true );

							if( animState[ 8 ] == 6 )
							{
								col--;

								if( Actor.isPassable( GameWorld.getTile( col, row ) ) )
								{
									setAction( 9, 1 );
									state = 1;
									moveDir = 2;
									return;
								}

								setAction( 7, -1 );
								state = 4;
								return;
							}
						}

						if( GameWorld.hasFlagB( 8776 ) )
						{
							setFacing( false );

							if( animState[ 8 ] == 7 )
							{
								col++;

								if( Actor.isPassable( GameWorld.getTile( col, row ) ) )
								{
									setAction( 9, 1 );
									state = 1;
									moveDir = 4;
									return;
								}

								setAction( 7, -1 );
								state = 4;
								return;
							}
						}

						setAction( 8, -1 );
						state = 5;
					}

					if( isActionPressed() )
					{
						velX = 0;
						velY = 0;
						tryAttack( 4 );
						break;
					}

					if( GameWorld.hasFlagA( 1 ) )
					{
						onTap( 4 );
						break;
					}

					if( GameWorld.hasFlagA( 262144 ) && target != null && isNear( target ) && attrs[ 11 ] > 0 )
					{
						startMelee();
					}
					break;
				}
			case 5:
				// Crawling uses the lower budget too. The crawl speed is 5 pixels per frame along
				// y and 6 across.
				budget = 5120;

				if( GameWorld.hasFlagB( 16350 ) )
				{
					getTileIndex();

					if( Actor.isPassable( animState[ 8 ] ) )
					{
						velX = 0;
						velY = 0;

						int col = ( posX2 >> 8 ) / 20;
						int row = ( posY2 >> 8 ) / 20;

						// Up on a type-4 edge leaves through the cell above when it is passable;
						// on any edge but type 5, it just crawls up.
						if( GameWorld.hasFlagB( 1038 ) )
						{
							if( animState[ 8 ] == 4 )
							{
								row--;

								if( Actor.isPassable( GameWorld.getTile( col, row ) ) )
								{
									setAction( 9, 1 );
									state = 1;
									moveDir = 1;
									return;
								}

								setAction( 7, -1 );
								state = 4;
								return;
							}

							if( animState[ 8 ] != 5 )
							{
								velY = -1280;
							}
						}

						if( GameWorld.hasFlagB( 2944 ) )
						{
							if( animState[ 8 ] == 5 )
							{
								row++;

								if( Actor.isPassable( GameWorld.getTile( col, row ) ) )
								{
									setAction( 9, 1 );
									state = 1;
									moveDir = 3;
									return;
								}

								setAction( 7, -1 );
								state = 4;
								return;
							}

							if( animState[ 8 ] != 4 )
							{
								velY = 1280;
							}
						}

						if( GameWorld.hasFlagB( 4242 ) )
						{
							setFacing( true );

							if( animState[ 8 ] == 6 )
							{
								col--;

								if( Actor.isPassable( GameWorld.getTile( col, row ) ) )
								{
									setAction( 9, 1 );
									state = 1;
									moveDir = 2;
									return;
								}

								setAction( 7, -1 );
								state = 4;
								return;
							}

							// Pushing left on a type-7 edge, or right on a type-6 edge, hangs in
							// ledge state 13 instead of moving.
							if( animState[ 8 ] == 7 )
							{
								velX = 0;
								velY = 0;
								setAction( 54, 1 );
								state = 13;
								return;
							}

							velX = -1536;
						}

						if( GameWorld.hasFlagB( 8776 ) )
						{
							setFacing( false );

							if( animState[ 8 ] == 7 )
							{
								col++;

								if( Actor.isPassable( GameWorld.getTile( col, row ) ) )
								{
									setAction( 9, 1 );
									state = 1;
									moveDir = 4;
									return;
								}

								setAction( 7, -1 );
								state = 4;
								return;
							}

							if( animState[ 8 ] == 6 )
							{
								velX = 0;
								velY = 0;
								setAction( 54, 1 );
								state = 13;
								return;
							}

							velX = 1536;
						}

						setAction( 8, -1 );
						applyVelocity();
					}

					// A type-1 cell under the actor always steps it out in direction 1.
					if( animState[ 8 ] == 1 )
					{
						setAction( 9, 1 );
						state = 1;
						moveDir = 1;
						return;
					}
				} else
				{
					velX = 0;
					velY = 0;
					setAction( 7, -1 );
					state = 4;
				}

				if( isActionPressed() )
				{
					velX = 0;
					velY = 0;
					tryAttack( 4 );
					break;
				}

				if( GameWorld.hasFlagA( 1 ) )
				{
					onTap( 4 );
				}
				break;
			case 6:
				// The hang holds only while the key for moveDir is pressed; releasing it moves to
				// state 7.
				if( moveDir == 3 && GameWorld.hasFlagB( 2944 )
						|| moveDir == 1 && GameWorld.hasFlagB( 1038 )
						|| moveDir == 2 && GameWorld.hasFlagB( 4242 )
						|| moveDir == 4 && GameWorld.hasFlagB( 8776 ) )
				{
					if( sprite.isAnimDone() )
					{
						// attrs[3] holds a climb action and attrs[4] a bit number. The bit is
						// widened to the full mask for that direction, so attrs[4] 4 gives 16,
						// which becomes 4112; pressing it vaults through state 12.
						if( attrs[ 3 ] != -1 )
						{
							// translate the stored direction bit into its key mask
							int keyMask = 1 << attrs[ 4 ];

							if( keyMask == 4 )
								keyMask = 1028;
							else if( keyMask == 256 )
								keyMask = 2304;
							else if( keyMask == 16 )
								keyMask = 4112;
							else if( keyMask == 64 )
								keyMask = 8256;

							if( GameWorld.hasFlagB( keyMask ) )
							{
								setAction( attrs[ 3 ], 1 );
								GameWorld.playSound( 18 );
								state = 12;
								return;
							}
						} else if( moveDir == 2 && GameWorld.hasFlagB( 4242 ) || moveDir == 4 && GameWorld.hasFlagB( 8776 ) )
						{
							setAction( 9, 1 );
							state = 1;
						} else
						{
							setAction( 54, 1 );
						}
					}

					getTileIndex();

					// Edge type 6 uses trigger 27 and type 7 uses 26; other edges use -1, or the
					// arg value set earlier this frame.
					switch( animState[ 8 ] )
					{
						case 6:
							arg = 27;
							break;
						case 7:
							arg = 26;
							break;
						default:
							break;
					}

					if( checkTrigger( arg, posX2, posY2 ) )
					{
						activateCompanion();
					}
				} else
				{
					setAction( 54, -1 );
					state = 7;
				}

				if( isActionPressed() )
				{
					velX = 0;
					velY = 0;
					tryAttack( 7 );
					break;
				}

				if( GameWorld.hasFlagA( 1 ) )
				{
					onTap( 7 );
				}
				break;
			case 7:
				{
					int triggerId;

					switch( animState[ 8 ] )
					{
						case 6:
							triggerId = 27;
							break;
						case 7:
							triggerId = 26;
							break;
						default:
							triggerId = -1;
							break;
					}

					if( checkTrigger( triggerId, posX2, posY2 ) )
					{
						activateCompanion();
					}

					if( attrs[ 3 ] != -1 )
					{
						int keyMask = 1 << attrs[ 4 ];

						if( keyMask == 4 )
							keyMask = 1028;
						else if( keyMask == 256 )
							keyMask = 2304;
						else if( keyMask == 16 )
							keyMask = 4112;
						else if( keyMask == 64 )
							keyMask = 8256;

						if( GameWorld.hasFlagB( keyMask ) )
						{
							setAction( attrs[ 3 ], 1 );
							GameWorld.playSound( 18 );
							state = 12;
							return;
						}
					}

					if( GameWorld.hasFlagB( 16350 ) )
					{
						if( moveDir == 3 && GameWorld.hasFlagB( 2944 )
								|| moveDir == 1 && GameWorld.hasFlagB( 1038 )
								|| moveDir == 2 && GameWorld.hasFlagB( 4242 )
								|| moveDir == 4 && GameWorld.hasFlagB( 8776 ) )
						{
							setAction( 9, 1 );
							state = 1;
						} else
						{
							getTileIndex();

							// Pressing across a ledge climbs over it through state 15: frame 68
							// from moveDir 3, frame 69 from moveDir 1, which also lowers depth by
							// one. moveDir then becomes the new sideways direction.
							if( animState[ 8 ] == 6 && GameWorld.hasFlagB( 8256 ) )
							{
								setFacing( false );

								if( moveDir == 3 )
								{
									setAction( 68, 1 );
									state = 15;
									moveDir = 4;
									return;
								}

								if( moveDir == 1 )
								{
									setAction( 69, 1 );
									state = 15;
									depth--;
									moveDir = 4;
									return;
								}
							} else
							{
								// Any other direction drops back to crawling.
								if( animState[ 8 ] != 7 || !GameWorld.hasFlagB( 4112 ) )
								{
									setAction( 8, -1 );
									state = 5;
									return;
								}

								setFacing( true );

								if( moveDir == 3 )
								{
									setAction( 68, 1 );
									state = 15;
									moveDir = 2;
									return;
								}

								if( moveDir == 1 )
								{
									setAction( 69, 1 );
									state = 15;
									depth--;
									moveDir = 2;
									return;
								}
							}
						}
					} else
					{
						setAction( 54, -1 );
					}

					if( isActionPressed() )
					{
						velX = 0;
						velY = 0;
						tryAttack( 7 );
						break;
					}

					if( GameWorld.hasFlagA( 1 ) )
					{
						onTap( 7 );
					}
					break;
				}
			case 8:
				// Sound 16 plays on animation frame 3 of the dodge.
				if( sprite.frameIndex == 3 )
				{
					GameWorld.playSound( 16 );
				}

				if( sprite.isAnimDone() )
				{
					GameWorld.transition = 8;

					// A horizontal dodge (frame 42) lands 84 pixels (21504) to the side it faces.
					if( getFrameIndex() == 42 )
					{
						if( ( flags & 1 ) != 0 )
						{
							posX2 -= 21504;
						} else
						{
							posX2 += 21504;
						}
					}

					getTileIndex();

					// Outside tile range, holding the direction the dodge took carries on into a
					// dash, or a walk when input is locked; otherwise the actor stands.
					if( !isInTileRange() )
					{
						if( GameWorld.hasFlagB( 16350 ) )
						{
							switch( moveDir )
							{
								case 2:
									if( GameWorld.hasFlagB( 4112 ) )
									{
										if( inputLocked )
										{
											setState( 2 );
											return;
										}

										setAction( 35, -1 );
										state = 14;
										return;
									}

									setAction( 0, -1 );
									state = 1;
									return;
								case 4:
									if( GameWorld.hasFlagB( 8256 ) )
									{
										if( inputLocked )
										{
											setState( 2 );
											return;
										}

										setAction( 35, -1 );
										state = 14;
										return;
									}

									setAction( 0, -1 );
									state = 1;
									return;
								default:
									break;
							}
							break;
						}

						setAction( 0, -1 );
						state = 1;
						return;
					}

					setAction( 7, -1 );
					state = 4;
				}
				break;
			case 9:
				// Flinch state 9 keeps moving by the knockback until the animation ends, then
				// crouches or stands depending on tile range.
				if( sprite.isAnimDone() )
				{
					velX = 0;
					velY = 0;
					getTileIndex();

					if( isInTileRange() )
					{
						setAction( 7, -1 );
						state = 4;
						break;
					}

					setAction( 0, -1 );
					state = 1;
					break;
				}

				applyVelocity();
				break;
			case 10: // turning around
				// Mask 12368 keeps the turn going. While turnTicks is negative the actor backs off
				// at 4 pixels per frame; once it reaches 0 it stands.
				if( GameWorld.hasFlagB( 12368 ) )
				{
					if( turnTicks < 0 )
					{
						if( GameWorld.hasFlagB( 4112 ) )
							velX = -1024;
						else if( GameWorld.hasFlagB( 8256 ) )
							velX = 1024;

						setAction( 2, -1 );
						applyVelocity();
					} else
					{
						velX = 0;
						velY = 0;
						setAction( 0, -1 );
						state = 1;
					}

					turnTicks++;
					break;
				}

				velX = 0;
				velY = 0;
				setAction( 0, -1 );
				state = 1;
				break;
			case 11: // riding a companion
				// Riding a kind-6 companion: the player steers the companion's aim point while
				// standing on it.
				linkedActor.updateBounds( 1 );

				if( linkedActor != null && linkedActor.kind == 6 )
				{
					// The fire mask, or the companion sitting in state 0, sets attrs[3] to 1; a
					// state 0 becomes 2, and autoPlay is set.
					if( ( GameWorld.hasFlagB( 16416 ) || linkedActor.state == 0 ) && GameWorld.player.active )
					{
						linkedActor.attrs[ 3 ] = 1;

						if( !autoPlay && linkedActor.state == 0 )
						{
							autoPlay = true;
						}

						if( linkedActor.state == 0 )
							linkedActor.state = 2;
					}

					// The aim point drifts with the partner's driftX and the scroll, both in
					// pixels shifted into fixed point.
					if( GameWorld.partner != null && GameWorld.partner.enabled )
						linkedActor.attrs[ 5 ] += GameWorld.partner.driftX << 8;

					if( GameWorld.scrollDx != 0 )
						linkedActor.attrs[ 5 ] += GameWorld.scrollDx << 8;

					if( GameWorld.hasFlagB( 16350 ) )
					{
						// Each held direction moves the aim point 13 pixels (3328) per frame.
						// findAngleIndex works with the view edges in fixed point.
						int destX = linkedActor.attrs[ 5 ];
						int destY = linkedActor.attrs[ 6 ];
						int movedX = GameWorld.hasFlagB( 8776 ) ? destX + 3328 : destX;

						if( GameWorld.hasFlagB( 4242 ) )
							movedX -= 3328;

						int movedY = GameWorld.hasFlagB( 1038 ) ? destY - 3328 : destY;

						if( GameWorld.hasFlagB( 2944 ) )
							movedY += 3328;

						int clampedX = GameWorld.findAngleIndex( movedX, GameWorld.viewRect[ 0 ], GameWorld.viewRect[ 2 ] );
						int clampedY = GameWorld.findAngleIndex( movedY, GameWorld.viewRect[ 1 ], GameWorld.viewRect[ 3 ] );
						boolean blocked;

						// A point at distance 0 or less from this actor's bounds centre counts as
						// blocked and leaves the aim where it was.
						if( GameWorld.approxDistance( clampedX, clampedY, bounds[ 0 ] + ( bounds[ 2 ] - bounds[ 0 ] >> 1 ),
								bounds[ 1 ] + ( bounds[ 3 ] - bounds[ 1 ] >> 1 ) ) <= 0 )
						{
							blocked = true;
						} else
						{
							destX = clampedX;
							destY = clampedY;
							blocked = false;
						}

						linkedActor.attrs[ 5 ] = destX;
						linkedActor.attrs[ 6 ] = destY;
						// attrs[7] is the distance from the companion's hitBox corner to the aim
						// point plus 20; attrs[4] is the angle from its attack box, set only when
						// that box has both corner values non-zero.
						linkedActor.attrs[ 7 ] = GameWorld.approxDistance( destX, destY, linkedActor.hitBox[ 0 ], linkedActor.hitBox[ 1 ] ) + 20;
						linkedActor.updateBounds( 2 );

						if( !blocked && linkedActor.attackBox[ 0 ] != 0 && linkedActor.attackBox[ 1 ] != 0 )
						{
							linkedActor.attrs[ 4 ] = GameCanvas.atan2Fixed( destX - linkedActor.attackBox[ 0 ], destY - linkedActor.attackBox[ 1 ] );
							linkedActor.alignWith( this, linkedActor.attrs[ 4 ] );
						}
					}

					if( linkedActor != null )
					{
						// The companion shows its base frame plus 7 while in state 2.
						int baseFrame = Actor.baseFrame( linkedActor.getFrameIndex() );
						int offset = linkedActor.state == 2 ? 7 : 0;
						linkedActor.setAction( offset + baseFrame, -1 );
					}

					int frame = linkedActor.getFrameIndex();
					int frameOffset;

					// The player frame is the companion's base frame plus 61 while active in state
					// 2, and plus 44 otherwise.
					if( linkedActor.attrs[ 3 ] == 1 )
					{
						frameOffset = linkedActor.state == 2 ? 61 : 44;
						frame = Actor.baseFrame( linkedActor.getFrameIndex() );
					} else
					{
						frameOffset = 44;
					}

					setAction( frame + frameOffset, -1 );
					linkedActor.posX2 = posX2;

					// The companion's y is set 1 above or 1 below the player's for two ranges of
					// attrs[4], and left at the player's for other angles.
					if( linkedActor.attrs[ 4 ] >= 128 && linkedActor.attrs[ 4 ] <= GameCanvas.angle180 )
					{
						linkedActor.posY2 = posY2 - 1;
					} else if( linkedActor.attrs[ 4 ] > 0 && linkedActor.attrs[ 4 ] < 128 )
					{
						linkedActor.posY2 = posY2 + 1;
					}

					// dismount
					if( GameWorld.hasFlagA( 1 ) && ( linkedActor.attrs[ 1 ] & 1 ) != 0 )
					{
						linkedActor.state = 0;
						linkedActor.attrs[ 3 ] = 0;
						linkedActor.setAction( linkedActor.attrs[ 0 ], -1 );
						depth = 20;
						posY2 = linkedActor.posY2 + 1;
						setAction( 0, -1 );
						state = 1;
						GameWorld.clearOverlay();
						linkedActor.effectSprite = null;
						linkedActor = null;
					}
				}
				break;
			case 12:
				// Vault frames 51, 112 and 255 move 8 pixels per frame forward until the animation
				// ends.
				if( ( getFrameIndex() == 51 || getFrameIndex() == 112 || getFrameIndex() == 255 ) && !sprite.isAnimDone() )
				{
					velX = 2048;

					if( ( flags & 1 ) != 0 )
					{
						velX = -2048;
					}

					applyVelocity();
				}

				if( sprite.isAnimDone() )
				{
					velX = 0;
					velY = 0;

					// When the vault ends, climb 53 moves 60 pixels to smaller y and 40 back
					// against facing; climb 52 moves 60 pixels to larger y and 40 forward.
					if( attrs[ 3 ] == 53 )
					{
						if( ( flags & 1 ) != 0 )
						{
							posX2 += 10240;
							posY2 -= 15360;
						} else
						{
							posX2 -= 10240;
							posY2 -= 15360;
						}
					} else if( attrs[ 3 ] == 52 )
					{
						if( ( flags & 1 ) != 0 )
						{
							posX2 -= 10240;
							posY2 += 15360;
						} else
						{
							posX2 += 10240;
							posY2 += 15360;
						}
					}

					getTileIndex();

					if( isInTileRange() )
					{
						setAction( 7, -1 );
						state = 4;
					} else
					{
						setAction( 0, -1 );
						state = 1;
					}
				}
				break;
			case 13:
				if( GameWorld.hasFlagB( 16350 ) )
				{
					// While a key is held and the animation has ended, a successful ledge dodge
					// has already set the dodge action, and state 8 takes over.
					if( sprite.isAnimDone() )
					{
						if( tryLedgeDodge() )
						{
							state = 8;
							return;
						}

						setAction( 54, 1 );
					}
					break;
				}

				setAction( 7, -1 );
				state = 4;
				break;
			case 14: // dash
				if( holder != null && holder.kind == 104 && holder.attrs[ 2 ] == 2 )
				{
					state = 22;
					attrs[ 5 ] = 100;
					return;
				}

				// A slide from slideTicks runs first and ignores the dash allowance.
				if( slideTicks > 0 )
				{
					slideTicks--;

					if( slideTicks <= 0 )
					{
						velX = 0;
						velY = 0;
						setAction( 0, -1 );
						state = 1;
						slideTicks = 0;
					}

					applyVelocity();
					break;
				}

				// The dash continues while at least 5 allowance remains and the key for moveDir is
				// held. Sideways moves 14 pixels per frame and runs checkSlope; vertical moves 4
				// pixels per frame.
				if( attrs[ 5 ] >= 5
						&& ( moveDir == 3 && GameWorld.hasFlagB( 2304 )
								|| moveDir == 1 && GameWorld.hasFlagB( 1028 )
								|| moveDir == 2 && GameWorld.hasFlagB( 4112 )
								|| moveDir == 4 && GameWorld.hasFlagB( 8256 ) ) )
				{
					switch( moveDir )
					{
						case 1:
							velY = -1024;
							break;
						case 2:
							velX = -3584;
							setAction( 35, -1 );
							checkSlope( true );
							break;
						case 3:
							velY = 1024;
							break;
						case 4:
							velX = 3584;
							setAction( 35, -1 );
							checkSlope( false );
							break;
						default:
							break;
					}

					attrs[ 5 ] -= 5;

					if( attrs[ 5 ] < 0 )
						attrs[ 5 ] = 0;

					applyVelocity();
					break;
				}

				// friction
				if( velX > 0 )
				{
					velX -= 512;

					if( velX <= 0 )
						velX = 0;
				} else if( velX < 0 )
				{
					velX += 512;

					if( velX >= 0 )
						velX = 0;
				} else if( velY > 0 )
				{
					velY -= 512;

					if( velY <= 0 )
						velY = 0;
				} else if( velY < 0 )
				{
					velY += 512;

					if( velY >= 0 )
						velY = 0;
				}

				if( velY == 0 && velX == 0 )
				{
					moveDir = 0;
					setAction( 0, -1 );
					state = 1;
					return;
				}

				applyVelocity();
				break;
			case 15: // climbing off a short ladder
				// When the climb-over animation ends, the actor moves 20 pixels along y (smaller y
				// for frame 69) and 30 pixels sideways toward moveDir. It then crouches, dashes,
				// walks or stands.
				if( sprite.isAnimDone() )
				{
					depth = 20;

					if( getFrameIndex() == 69 )
					{
						posY2 -= 5120;
					} else
					{
						posY2 += 5120;
					}

					if( moveDir == 2 )
					{
						posX2 -= 7680;
						getTileIndex();

						if( isInTileRange() )
						{
							setAction( 7, -1 );
							state = 4;
							return;
						}

						if( GameWorld.hasFlagB( 4112 ) )
						{
							if( inputLocked )
							{
								setState( 2 );
								return;
							}

							setAction( 35, -1 );
							state = 14;
							return;
						}

						moveDir = 0;
						setAction( 0, -1 );
						state = 1;
						return;
					}

					posX2 += 7680;
					getTileIndex();

					if( isInTileRange() )
					{
						setAction( 7, -1 );
						state = 4;
						return;
					}

					if( GameWorld.hasFlagB( 8256 ) )
					{
						if( inputLocked )
						{
							setState( 2 );
							return;
						}

						setAction( 35, -1 );
						state = 14;
						return;
					}

					moveDir = 0;
					setAction( 0, -1 );
					state = 1;
					return;
				}
				break;
			case 16: // moving into a corner cell
				setAction( 8, -1 );
				// Counts the 10 frames moveToCell divided the distance by, then places the actor
				// on the stored centre and crouches, crawls or stands.
				attrs[ 8 ]++;

				if( attrs[ 8 ] >= 10 )
				{
					getTileIndex();
					posX2 = attrs[ 6 ];
					posY2 = attrs[ 7 ];
					velX = 0;
					velY = 0;

					if( isInTileRange() )
					{
						if( GameWorld.hasFlagB( 16350 ) )
						{
							setAction( 8, -1 );
							state = 5;
						} else
						{
							setAction( 7, -1 );
							state = 4;
						}
					} else
					{
						setAction( 0, -1 );
						state = 1;
					}

					attrs[ 8 ] = 0;
				}
				break;
			case 17: // reloading
				// The reload ends after attrs[13] + 1 frames, with the same ammo transfer as
				// checkReload's instant path.
				attrs[ 13 ]--;

				if( attrs[ 13 ] < 0 )
				{
					if( attrs[ 10 ] <= weaponData[ weapon * 7 ] - attrs[ 9 ]
							&& attrs[ 10 ] != -1 )
					{
						attrs[ 9 ] += attrs[ 10 ];
						attrs[ 10 ] = 0;
					} else
					{
						if( attrs[ 10 ] != -1 )
							attrs[ 10 ] -= weaponData[ weapon * 7 ] - attrs[ 9 ];

						attrs[ 9 ] = weaponData[ weapon * 7 ];
					}

					resetState();
					effectSprite = null;
				}
				break;
			case 18:
				if( sniperMode )
				{
					updateSniper();
					break;
				}

				updateWave();
				break;
			case 19: // dying
				velX = 0;
				velY = 0;
				accelX = 0;
				accelY = 0;

				if( sprite.isAnimDone() )
					GameWorld.finishLevel();
				break;
			case 20:
				// Sound 39 plays when the player's animation 22 reaches frame 8.
				if( GameWorld.player.sprite.animId == 22 && GameWorld.player.sprite.frameIndex == 8 )
				{
					GameWorld.playSound( 39 );
				}

				if( !sprite.isAnimDone() && getFrameIndex() != 0 )
				{
					break;
				}

				// After the takedown, the actor returns to idle, or to slow state 37 when resuming
				// 36 or 37.
				if( frameDelay != 37 && frameDelay != 36 )
				{
					state = 1;
					setAction( 0, -1 );
					break;
				}

				state = 37;
				setAction( 114, -1 );
				break;
			case 22:
				// State 22 spends 5 allowance per frame, then falls into 21, and drops to 21 once
				// under 5.
				attrs[ 5 ] -= 5;
			case 21:
				if( attrs[ 5 ] < 5 )
					state = 21;

				if( holder != null && holder.kind == 104 && holder.attrs[ 2 ] == 2 )
				{
					if( GameWorld.hasFlagB( 16350 ) )
					{
						int moveAction;

						// On the kind-104 holder, the actor moves along the holder's attrs[4]
						// angle at cosine and sine times 10 in state 22, or times 5 in 21. Mask
						// 8776 moves forward and 4242 moves backward.
						if( state == 22 )
						{
							holder.attrs[ 5 ] = GameCanvas.cosineOf( holder.attrs[ 4 ] ) * 10;
							holder.attrs[ 6 ] = GameCanvas.sineOf( holder.attrs[ 4 ] ) * 10;
							moveAction = 35;
						} else
						{
							holder.attrs[ 5 ] = GameCanvas.cosineOf( holder.attrs[ 4 ] ) * 5;
							holder.attrs[ 6 ] = GameCanvas.sineOf( holder.attrs[ 4 ] ) * 5;
							moveAction = 1;
						}

						if( GameWorld.hasFlagB( 8776 ) )
						{
							setFacing( false );
							setAction( moveAction, -1 );
							velX = holder.attrs[ 5 ];
							velY = holder.attrs[ 6 ];
							break;
						}

						if( GameWorld.hasFlagB( 4242 ) )
						{
							setFacing( true );
							setAction( moveAction, -1 );
							velX = -holder.attrs[ 5 ];
							velY = -holder.attrs[ 6 ];
						}
						break;
					}

					velX = 0;
					velY = 0;
					state = 1;
					setAction( 0, -1 );
					break;
				}

				velX = 0;
				velY = 0;

				if( state == 22 )
				{
					state = 14;
					setAction( 35, -1 );
					break;
				}

				state = 1;
				setAction( 0, -1 );
				break;
			case 23:
				// subMode chooses the entry: 1 starts 24 with frame 86, 2 and 4 wait for frame 83
				// to finish, and any other value starts 85 at once.
				if( subMode == 1 )
				{
					state = 24;
					setAction( 86, 1 );
					break;
				}

				if( subMode != 2 && subMode != 4 )
				{
					updateStatus();
					state = 24;
					setAction( 85, 1 );
					break;
				}

				if( getFrameIndex() == 83 && sprite.isAnimDone() )
				{
					updateStatus();
					state = 24;
					setAction( 85, 1 );
				}
				break;
			case 24:
				// Except in subMode 1, the actor moves 14 pixels per frame forward. When the
				// animation ends, it vaults if the ground is passable and falls otherwise.
				if( subMode != 1 )
				{
					if( ( flags & 1 ) != 0 )
						velX = -3584;
					else
						velX = 3584;
				}

				if( sprite.isAnimDone() )
				{
					getTileIndex();

					if( Actor.isPassable( animState[ 8 ] ) )
					{
						velX = 0;
						velY = 0;
						setAction( 112, 1 );
						state = 12;
					} else
					{
						state = 29;
						setAction( 93, -1 );
					}
				}
				break;
			case 25:
			case 64:
				// Landing: once the animation ends, transition 16 is set and the actor crouches in
				// tile range or otherwise vaults through 112. Sound 1 is requested on every frame
				// of this state.
				if( sprite.isAnimDone() )
				{
					GameWorld.transition = 16;
					getTileIndex();

					if( isInTileRange() )
					{
						setAction( 7, -1 );
						state = 4;
					} else
					{
						GameWorld.playSound( 18 );
						setAction( 112, 1 );
						state = 12;
					}
				}

				GameWorld.playSound( 1 );
				break;
			case 26:
				if( sprite.isAnimDone() )
				{
					state = 27;
					setAction( getFrameIndex() == 94 ? 95 : 88, -1 );
				}
				break;
			case 27:
				state = 28;
				setAction( 90, 1 );
				break;
			case 28:
				if( getLayerMode() == 2 )
					depth = 20;

				// When the fall-off ends, the actor moves 16 pixels forward. If that cell is
				// blocked, it snaps to the centre of the passable row below, else the row above;
				// for row 6 that is 130 pixels.
				if( sprite.isAnimDone() )
				{
					GameWorld.transition = 32;

					if( isFacingLeft() )
						posX2 -= 4096;
					else
						posX2 += 4096;

					int col = ( posX2 >> 8 ) / 20;
					int row = ( posY2 >> 8 ) / 20;

					// snap onto a passable row next to the landing cell
					if( !Actor.isPassable( GameWorld.getTile( col, row ) ) )
					{
						if( Actor.isPassable( GameWorld.getTile( col, row + 1 ) ) )
							posY2 = ( row + 1 ) * 20 + 10 << 8;
						else if( Actor.isPassable( GameWorld.getTile( col, row - 1 ) ) )
							posY2 = ( row - 1 ) * 20 + 10 << 8;
					}

					state = 1;
					setAction( 0, -1 );
				}
				break;
			case 29: // falling
				// accelY adds 2 pixels per frame on top of velY through finishUpdate until
				// passable ground is found.
				accelY = 512;
				getTileIndex();

				if( Actor.isPassable( animState[ 8 ] ) )
				{
					velX = 0;
					velY = 0;
					accelX = 0;
					accelY = 0;
					GameWorld.playSound( 17 );
					state = 25;
					setAction( 87, 1 );
					GameWorld.playSound( 1 );
				}

				// Fire while falling with an anchor in reach shoots the rope; setState(47)
				// reverses the fall.
				if( isActionPressed() && exitActor != null )
				{
					setState( 47 );
				}
				break;
			case 30:
				// When the animation ends, the actor moves 20 pixels toward larger y and 20
				// forward, then falls.
				if( sprite.isAnimDone() )
				{
					posY2 += 5120;

					if( isFacingLeft() )
						posX2 -= 5120;
					else
						posX2 += 5120;

					state = 29;
					setAction( 93, -1 );
				}
				break;
			case 31:
				if( sprite.isAnimDone() )
				{
					setState( 32 );
				}
				break;
			case 32:
				{
					if( checkTrigger( 52, posX2, posY2 ) )
					{
						activateCompanion();
					}

					// A choice of 1 revives a kind-1 target and gets up through 33. A choice of 0
					// sets dying state 19 directly, without setState.
					int choice = GameWorld.pollChoice( 16416, 50, 100, 15 );

					if( choice == 1 )
					{
						if( target != null && target.kind == 1 )
						{
							target.revive();
						}

						setState( 33 );
						break;
					}

					if( choice == 0 )
					{
						state = 19;
						setAction( 72, 1 );
					}
					break;
				}
			case 33:
				// When the animation ends, the actor turns around before standing.
				if( sprite.isAnimDone() )
				{
					if( isFacingLeft() )
					{
						setFacing( false );
					} else
					{
						setFacing( true );
					}

					setState( 1 );
				}
				break;
			case 34:
				velX = 0;

				if( GameWorld.hasFlagB( 16350 ) )
				{
					state = 35;
					setAction( 4, -1 );
				}

				if( isActionPressed() )
				{
					velX = 0;
					velY = 0;
					tryAttack( 34 );
					break;
				}

				if( GameWorld.hasFlagA( 1 ) )
				{
					onTap( 34 );
				}
				break;
			case 35:
				if( GameWorld.hasFlagB( 16350 ) )
				{
					velX = 0;
					velY = 0;

					if( GameWorld.hasFlagB( 4112 ) )
					{
						velX = -1792;
						setFacing( true );
					} else if( GameWorld.hasFlagB( 8256 ) )
					{
						velX = 1792;
						setFacing( false );
					} else if( GameWorld.hasFlagB( 1028 ) )
						velY = -1280;
					else if( GameWorld.hasFlagB( 2304 ) )
						velY = 1280;

					setAction( 4, -1 );

					int nextX = posX2 + velX;
					int nextY = posY2 + velY;

					// On a kind-23 holder, movement stays inside its attackRect: 7 pixels from a
					// side edge when that edge's attrs flag is 1, 10 pixels from the top and
					// bottom. A position found outside is moved 1 inside.
					if( holder != null && holder.kind == 23 )
					{
						if( nextX <= holder.attackRect[ 0 ] + 1792 && holder.attrs[ 3 ] == 1 && velX < 0 )
						{
							velX = 0;
						}

						if( nextX >= holder.attackRect[ 2 ] - 1792 && holder.attrs[ 4 ] == 1 && velX > 0 )
						{
							velX = 0;
						}

						if( nextY <= holder.attackRect[ 1 ] + 2560 || nextY >= holder.attackRect[ 3 ] - 2560 )
						{
							velY = 0;
						}

						if( posX2 < holder.attackRect[ 0 ] )
						{
							posX2 = holder.attackRect[ 0 ] + 256;
						}

						if( posX2 > holder.attackRect[ 2 ] )
						{
							posX2 = holder.attackRect[ 2 ] - 256;
						}

						if( posY2 < holder.attackRect[ 1 ] )
						{
							posY2 = holder.attackRect[ 1 ] + 256;
						}

						if( posY2 > holder.attackRect[ 3 ] )
						{
							posY2 = holder.attackRect[ 3 ] - 256;
						}
					}

					// Without a kind-23 holder, moving becomes normal walking.
					if( holder == null || holder.kind != 23 )
					{
						state = 2;
						GameWorld.playSound( 1 );
					}
				} else
				{
					velX = 0;
					velY = 0;
					state = 34;
					setAction( 0, -1 );
				}

				if( isActionPressed() )
				{
					velX = 0;
					velY = 0;
					tryAttack( 34 );
					break;
				}

				if( GameWorld.hasFlagA( 1 ) )
				{
					onTap( 34 );
				}
				break;
			case 37:
				{
					// Frame 116 must finish before the slow idle takes input; returning here skips
					// finishUpdate.
					if( getFrameIndex() == 116 )
					{
						if( !sprite.isAnimDone() )
						{
							return;
						}

						setAction( 114, -1 );
					}

					GameWorld.player.indicatorLevel = 100;

					int dist;

					if( target != null )
					{
						dist = GameWorld.distance( target, this );

						if( dist <= 40 && checkTrigger( 15, posX2, posY2 ) )
						{
							activateCompanion();
						}
					} else
					{
						dist = -1;
					}

					if( GameWorld.hasFlagB( 16350 ) )
					{
						if( GameWorld.hasFlagB( 4242 ) )
						{
							setFacing( true );
						}

						if( GameWorld.hasFlagB( 8776 ) )
						{
							setFacing( false );
						}

						setAction( 113, -1 );
						state = 36;
					}

					if( isActionPressed() )
					{
						clearAim();
						velX = 0;
						velY = 0;

						// The slow-state fire has the same choice as state 36, but stores 37.
						if( target != null && dist <= 40 )
						{
							tryAttack( 37 );
						} else
						{
							state = 70;
							GameWorld.player.setAction( 239, 1 );
							GameWorld.player.indicatorLevel = 0;
							frameDelay = 37;
						}
					}
					break;
				}
			case 38: // sniper view
				velY = 0;
				velX = 0;

				// Panning needs input, an unlocked camera, an overlay that is absent or still
				// playing, and a mode other than 8. Otherwise the pan speed decays by half each
				// frame.
				if( GameWorld.hasFlagB( 16350 ) && !GameWorld.cameraLocked
						&& ( GameWorld.overlay == null || GameWorld.overlay != null && !GameWorld.overlay.isAnimDone() )
						&& GameWorld.getMode() != 8 )
				{
					readCameraInput();
				} else
				{
					camSpeedX /= 2;
					camSpeedY /= 2;
				}

				GameWorld.cameraX += camSpeedX;
				GameWorld.cameraY += camSpeedY;

				// Mask 16416 opens the scope through onTap(38) only while no lock is running.
				if( !GameWorld.cameraLocked
						&& ( GameWorld.overlay == null || GameWorld.overlay != null && !GameWorld.overlay.isAnimDone() )
						&& GameWorld.getMode() != 8
						&& GameWorld.hasFlagA( 16416 )
						&& lockPhase == -1 )
				{
					onTap( 38 );
				}

				if( lockPhase != -1 )
				{
					updateLock();
				}
				break;
			case 39:
			case 40:
				{
					if( sprite.isAnimDone() )
					{
						// When the melee animation ends, the actor returns to crouch or idle.
						if( isInTileRange() )
						{
							setState( 4 );
							break;
						}

						setState( 1 );
						break;
					}

					int projectile = 17;
					updateBounds( 2 );

					if( attackBox[ 1 ] == 0 && attackBox[ 3 ] == 0 && attackBox[ 0 ] == 0 && attackBox[ 2 ] == 0 )
					{
						break;
					}

					GameWorld.playSound( 11 );

					if( target != null )
					{
						// Melee spawns projectile 17, or 36 for an armored target, at the target;
						// with no target, it spawns 120 pixels ahead. Sound 11 repeats on every
						// tick with an attack box.
						spawnProjectileAt( target.isArmored() ? 36 : projectile, target.posX2, target.posY2 );
						break;
					}

					spawnProjectileAt( 17, ( ( isFacingLeft() ? -120 : 120 ) << 8 ) + posX2, posY2 );
					break;
				}
			case 41:
			case 43:
				{
					if( !GameWorld.isSupported( 0 ) )
					{
						GameWorld.playSound( 37 );
					}

					for( int i = 0; i < GameWorld.actorCount; i++ )
					{
						Actor other = GameWorld.actors[ i ];

						// With no holder, an overlapping kind-26 actor gets attachTo and
						// updateStatus, and overlapping kind-1 soldiers are charged.
						if( holder == null && other.kind == 26 && GameWorld.rectsOverlap( other.bounds, bounds ) )
						{
							other.attachTo( other );
							other.updateStatus();
						}

						if( other.kind == 1 && !Actor.isDown( other ) )
						{
							other.updateBounds( 1 );

							if( GameWorld.rectsOverlap( other.hitBox, hitBox ) )
							{
								other.prepareCharge();
							}
						}
					}

					// Frame 141 waits for its animation, then rides in state 41 with the player's
					// velX doubled.
					if( getFrameIndex() == 141 )
					{
						if( sprite.isAnimDone() )
						{
							setState( 41 );
							GameWorld.player.velX = GameWorld.player.velX << 1;
							pendingSprite = null;
						}
						break;
					}

					depth = 20;

					int rideFrame = 123;

					if( state == 43 )
					{
						rideFrame = 129;
					}

					// Velocity is rebuilt each frame from a cruise of 14 pixels per frame forward.
					velY = 0;
					velX = 0;

					if( velX == 0 )
					{
						velX = 3584;

						if( isFacingLeft() )
						{
							velX = -velX;
						}
					}

					if( GameWorld.hasFlagB( 16350 ) )
					{
						// A sideways key speeds up to 19 pixels per frame toward the facing side,
						// or slows to 9 the other way. Vertical keys move 7 pixels per frame, and
						// in state 43 they pick frames 130 and 131 with arg 1.
						if( GameWorld.hasFlagB( 4242 ) )
						{
							if( isFacingLeft() )
							{
								velX = -4864;
							} else
							{
								velX = 2304;
							}
						}

						if( GameWorld.hasFlagB( 8776 ) )
						{
							if( !isFacingLeft() )
							{
								velX = 4864;
							} else
							{
								velX = -2304;
							}
						}

						if( GameWorld.hasFlagB( 1038 ) )
						{
							velY = -1792;

							if( state == 43 )
							{
								rideFrame = 130;
								arg = 1;
							}
						}

						if( GameWorld.hasFlagB( 2944 ) )
						{
							velY = 1792;

							if( state == 43 )
							{
								rideFrame = 131;
								arg = 1;
							}
						}

						int sight = GameWorld.sightAngle( posX2 + velX );

						// A changed speed falls back to cruise when sightAngle is 60 or less, or
						// 180 or more.
						if( velX != 3584 && velX != -3584 )
						{
							if( sight <= 60 || sight >= 180 )
							{
								if( isFacingLeft() )
								{
									velX = -3584;
								} else
								{
									velX = 3584;
								}
							}
						} else if( isFacingLeft() )
						{
							// The cruise bands are 15 units wide (240 / 16). Facing left in state
							// 41, band 10 spans 150 to 165: inside gives cruise, below gives slow,
							// above gives fast. Facing right uses band 5, 75 to 90, and state 43
							// swaps the two bands.
							int band = 10;

							if( state == 43 )
							{
								band = 5;
							}

							if( sight >= band * 240 / 16 && sight <= ( band + 1 ) * 240 / 16 )
							{
								velX = -3584;
							} else if( sight < band * 240 / 16 )
							{
								velX = -2304;
							} else
							{
								band++;

								if( sight > band * 240 / 16 )
								{
									velX = -4864;
								}
							}
						} else
						{
							int band = 5;

							if( state == 43 )
							{
								band = 10;
							}

							if( sight < band * 240 / 16 || sight > ( band + 1 ) * 240 / 16 )
							{
								if( sight < band * 240 / 16 )
								{
									velX = 4864;
								} else
								{
									band++;

									if( sight > band * 240 / 16 )
									{
										velX = 2304;
									}
								}
							} else
							{
								velX = 3584;
							}
						}
					} else
					{
						velY = 0;

						int sight = GameWorld.sightAngle( posX2 + velX );

						if( isFacingLeft() )
						{
							int band = 10;

							if( state == 43 )
							{
								band = 5;
							}

							if( sight >= band * 240 / 16 && sight <= ( band + 1 ) * 240 / 16 )
							{
								velX = -3584;
							} else if( sight < band * 240 / 16 )
							{
								velX = -2304;
							} else
							{
								band++;

								if( sight > band * 240 / 16 )
								{
									velX = -4864;
								}
							}
						} else
						{
							int band = 5;

							if( state == 43 )
							{
								band = 10;
							}

							if( sight >= band * 240 / 16 && sight <= ( band + 1 ) * 240 / 16 )
							{
								velX = 3584;
							} else if( sight < band * 240 / 16 )
							{
								velX = 4864;
							} else
							{
								band++;

								if( sight > band * 240 / 16 )
								{
									velX = 2304;
								}
							}
						}
					}

					// Movement goes through checkSlope and the usual test. The mount plays action
					// 7 in state 43, or action 1 in 41 unless it shows frame 23.
					checkSlope( isFacingLeft() );
					applyVelocity();

					if( state == 43 )
					{
						holder.setAction( 7, arg );
					} else
					{
						pendingSprite = null;

						if( holder != null && holder.getFrameIndex() != 23 )
						{
							holder.setAction( 1, arg );
						}
					}

					// Reads as state 41, or state 43 with a target.
					if( state == 41 || state == 43 && target != null )
					{
						if( tryGrab() )
						{
							break;
						}

						// Firing from a plain ride frame first plays aim frame 148. On later
						// frames the aim frame comes from aimAngle: rowStamp in 41, or frames from
						// 173 in 43 when aimAngle is between 32 and 96.
						if( hasAmmoReady() && GameWorld.hasFlagB( 16416 ) )
						{
							if( getFrameIndex() == 123 || getFrameIndex() == 129 || getFrameIndex() == 131 || getFrameIndex() == 130 )
							{
								setAction( 148, 1 );
								break;
							}

							if( target == null )
							{
								aimAngle = GameCanvas.degreesToFixed( 0 );

								if( ( flags & 1 ) != 0 )
								{
									aimAngle = GameCanvas.degreesToFixed( 180 );
								}
							}

							if( state == 41 )
							{
								int index = ( GameCanvas.fixedToDegrees( aimAngle ) + 22 ) / 45;
								setAction( rowStamp[ index ], 1 );
							} else if( state == 43 && aimAngle >= 32 && aimAngle <= 96 )
							{
								setAction( ( GameCanvas.fixedToDegrees( aimAngle ) + 22 ) / 45 - 1 + 173, 1 );
							}
						} else if( isTileRange( getFrameIndex() ) && sprite.isAnimDone() )
						{
							setAction( 148, 1 );
						}

						// Every tick on a fire frame with a non-zero attack box spawns a shot
						// offset by velX and spends exactly one round, not the weapon's slot-3
						// cost.
						if( isTileRange( getFrameIndex() ) )
						{
							updateBounds( 2 );

							if( attackBox[ 1 ] == 0 && attackBox[ 3 ] == 0 && attackBox[ 0 ] == 0 && attackBox[ 2 ] == 0 )
							{
								break;
							}

							if( weapon == 3 ) // grenade
							{
								GameWorld.spawnGrenade( 11, aimAngle, attackBox[ 0 ] + velX, attackBox[ 1 ], depth, posX2 + velX, posY2, true );
								updateGrenadeEffect();
							} else
							{
								GameWorld.spawnAttack( 0, aimAngle, velX + attackBox[ 0 ], attackBox[ 1 ], depth, velX + posX2, posY2, true, velX );
							}

							attrs[ 9 ]--;
							break;
						}
					}

					// Without a fire frame, the ride frame is put back.
					if( getFrameIndex() != rideFrame )
					{
						setAction( rideFrame, arg );
					}
					break;
				}
			case 42:
				pendingSprite = null;
				// Charges overlapping soldiers until the animation ends, then rides.
				chargeOverlapping();

				if( sprite.isAnimDone() )
				{
					setState( 41 );
				}
				break;
			case 44:
				attrs[ 14 ] += attrs[ 15 ];

				if( attrs[ 14 ] >= 150 )
				{
					attrs[ 15 ] = -6;
				}

				if( attrs[ 14 ] <= 100 )
				{
					attrs[ 14 ] = 100;
					setState( 43 );
				}
				break;
			case 46:
				if( sprite.isAnimDone() )
				{
					GameWorld.finishLevel();
				}
				break;
			case 47:
				updateRopeShot();
				break;
			case 48: // swinging on the rope
				// swing is called with targetLength 0 and no wobble, so modes 0 and 4 reel in to
				// nothing.
				swing( 0, false, 0 );

				if( swingMode == 0 )
				{
					// Mode 0 starts a fall once the rope has shrunk to 0.
					if( ropeLength == 0 )
					{
						startFall();
					}
					break;
				}

				if( swingMode == 1 )
				{
					// Mode 1 switches to the swinging state 51 at length 80, swinging toward the
					// side it faces.
					if( ropeLength <= 80 )
					{
						velX = 0;
						velY = 0;
						state = 51;

						if( isFacingLeft() )
							swingSpeed = GameCanvas.degreesToFixed( 6 );
						else
							swingSpeed = -GameCanvas.degreesToFixed( 6 );
					}
					break;
				}

				if( swingMode == 3 )
				{
					// Mode 3 hangs in state 53 once within 40 pixels (10240) of the anchor
					// horizontally.
					if( GameCanvas.absValue( posX2 - anchorX ) <= 10240 )
					{
						posX2 = anchorX;
						setState( 53 );
					}
					break;
				}

				if( swingMode == 4 )
				{
				}
				break;
			case 49:
				if( target != null )
				{
					updateBounds( 2 );
					target.updateBounds( 0 );

					// An overlap with the target knocks it back and adds hit effect 47 at its
					// centre, which follows the target at this actor's velX.
					if( GameWorld.rectsOverlap( attackBox, target.attackRect ) )
					{
						target.knockBack();

						Actor effect = GameWorld.createEffect( target.attackRect[ 0 ] + target.attackRect[ 2 ] >> 1,
								target.attackRect[ 1 ] + target.attackRect[ 3 ] >> 1, 47, 0 );

						if( effect != null )
						{
							effect.holder = target;
							effect.velX = velX;
							effect.depth = 21;
						}
					}
				}

				if( sprite.isAnimDone() )
				{
					setState( 41 );
				}

				checkSlope( isFacingLeft() );
				applyVelocity();
				break;
			case 50:
				if( sprite.isAnimDone() )
				{
					velX = 0;
					velY = 0;
					setState( 1 );
					// When the push ends, 32 frames of immunity start, unless some are still
					// running.
					bumpCounter( 32 );
				}

				applyVelocity();
				break;
			case 51:
				// Frame from the swing angle: (swingAngle - 32) / 21 + 151 when facing left,
				// mirrored when facing right. Angle 64 gives 152 either way. Reaching 153 at the
				// far end of a swing launches the actor.
				swing( 80, true, 21 );

				if( isFacingLeft() )
					setAction( ( swingAngle + 10 - 42 ) / 21 + 151, -1 );
				else
					setAction( 2 - ( swingAngle + 10 - 42 ) / 21 + 151, -1 );

				if( getFrameIndex() == 153 )
				{
					launchFromSwing();
				}
				break;
			case 52:
				if( sprite.isAnimDone() )
				{
					setState( 53 );
				}
				break;
			case 53: // hanging on the rope
				{
					if( checkTrigger( 117, posX2, posY2 ) )
					{
						activateCompanion();
					}

					int nextFrame = 176;

					// Mask 3332 climbs: up rises 5 pixels per frame unless within climbLimit of
					// the anchor, and down uses frame 161. A limit of 0 never stops the climb.
					if( GameWorld.hasFlagB( 3332 ) )
					{
						if( GameWorld.hasFlagB( 1028 ) )
						{
							if( !( climbLimit >= 0 && GameWorld.approxDistance( anchorX, anchorY, ropeX, ropeY ) < climbLimit ) )
							{
								nextFrame = 162;
								velY = -1280;
							} else
							{
								velX = 0;
								accelX = 0;
								velY = 0;
								accelY = 0;
							}
						} else if( GameWorld.hasFlagB( 2304 ) )
						{
							nextFrame = 161;
						}
					} else
					{
						// With no key, the actor slides down at 14 pixels per frame while closer
						// to the anchor than climbLimit, or than 100 when the limit is 0 or less.
						velX = 0;
						accelX = 0;
						velY = 0;
						accelY = 0;

						int dist = GameWorld.approxDistance( anchorX, anchorY, ropeX, ropeY );
						int limit = climbLimit;

						if( dist < ( limit <= 0 ? 100 : limit ) )
						{
							velY = 3584;
							setAction( 176, 1 );
							break;
						}
					}

					if( getFrameIndex() == 161 )
					{
						// While descending, finding floor under the feet lands the actor and falls
						// into state 29. Otherwise it moves 7 pixels per frame until the last
						// animation frame.
						int footX = bounds[ 0 ] + bounds[ 2 ] >> 1;
						int footY = bounds[ 3 ];

						if( Actor.isFloor( footX, footY ) )
						{
							posX2 = footX;
							posY2 = footY;
							state = 29;
							setAction( 93, -1 );
							break;
						}

						setAction( nextFrame, 1 );

						if( getFrameNumber() != getFrameCount() - 1 )
						{
							velY = 1792;
							break;
						}

						velY = 0;
						break;
					}

					setAction( nextFrame, 1 );
					break;
				}
			case 54:
				// Sound 36 plays on animation frame 15.
				if( sprite.frameIndex == 15 )
				{
					GameWorld.playSound( 36 );
				}

				if( sprite.isAnimDone() )
				{
					setState( 55 );
				}
				break;
			case 55:
				if( sprite.isAnimDone() )
				{
					// When the animation ends, the actor moves 50 pixels (12800) forward and
					// vaults.
					if( isFacingLeft() )
					{
						posX2 -= 12800;
					} else
					{
						posX2 += 12800;
					}

					setAction( 112, 1 );
					state = 12;
				}
				break;
			case 56: // climbing a rope ladder
				{
					int nextFrame = 179;

					if( GameWorld.hasFlagB( 3332 ) )
					{
						nextFrame = 178;

						if( GameWorld.hasFlagB( 1028 ) )
						{
							// Climbing past the top of a kind-107 holder with attrs[0] 9 leaves
							// it: the actor moves 10 pixels to smaller y and enters 57.
							if( holder != null && holder.kind == 107 && holder.attrs[ 0 ] == 9 && bounds[ 1 ] < holder.bounds[ 1 ] )
							{
								holder = null;
								velX = 0;
								accelX = 0;
								velY = 0;
								accelY = 0;
								posY2 -= 2560;
								setState( 57 );
								break;
							}

							velY = -1024;
						}

						if( GameWorld.hasFlagB( 2304 ) )
						{
							// Climbing down onto floor leaves the ladder, placed 4 pixels below a
							// kind-107 holder's bounds or on the floor point, unless the feet are
							// still above a type-9 holder's bottom.
							int footX = bounds[ 0 ] + bounds[ 2 ] >> 1;
							int footY = posY2;

							if( !( holder != null && holder.kind == 107 && holder.attrs[ 0 ] == 9 && footY < holder.bounds[ 3 ] )
									&& Actor.isFloor( footX, footY ) )
							{
								depth = 20;
								velX = 0;
								accelX = 0;
								velY = 0;
								accelY = 0;
								posX2 = footX;

								if( holder != null && holder.kind == 107 )
								{
									posY2 = holder.bounds[ 3 ] + 1024;
								} else
								{
									posY2 = footY;
								}

								setState( 1 );
								holder = null;
								break;
							}

							velY = 1024;
						}
					} else
					{
						velX = 0;
						accelX = 0;
						velY = 0;
						accelY = 0;
					}

					setAction( nextFrame, 1 );
					break;
				}
			case 57:
				if( sprite.isAnimDone() )
				{
					velX = 0;
					accelX = 0;
					velY = 0;
					accelY = 0;
					depth = 20;
					// When the animation ends, the actor moves 60 pixels to smaller y and stands.
					posY2 -= 15360;
					setState( 1 );
				}
				break;
			case 58:
				if( holder != null )
				{
					// The actor descends 7 pixels per frame until level with the holder, then
					// waits for mask 4112 to enter 59.
					if( posY2 < holder.posY2 )
					{
						velY = 1792;
					} else
					{
						velY = 0;

						if( checkTrigger( 26, posX2, posY2 ) )
						{
							activateCompanion();
						}

						if( GameWorld.hasFlagA( 4112 ) )
						{
							setState( 59 );
						}
					}
				}
				break;
			case 59:
				if( getFrameIndex() == 163 )
				{
					if( sprite.isAnimDone() )
					{
						GameWorld.playSound( 28 );
						setAction( 164, 1 );
					}
					break;
				}

				if( getFrameIndex() == 164 )
				{
					// Frame 164 charges overlapping soldiers and moves 14 pixels per frame toward
					// +x, then falls from the bottom of the bounds.
					chargeOverlapping();
					velX = 3584;

					if( sprite.isAnimDone() )
					{
						posY2 = bounds[ 3 ];
						setState( 29 );
					}
				}
				break;
			case 61:
				getTileIndex();

				// The carried unit is thrown toward its own anchor at 8 pixels per frame. On
				// success, or when the failed animation ends in tile range, it is released and the
				// actor crouches or stands.
				if( !tryThrow( carried.anchorX, carried.anchorY, posX2 > carried.anchorX ? -2048 : 2048 ) )
				{
					if( sprite.isAnimDone() )
					{
						if( isInTileRange() )
						{
							carried.release();
							carried = null;
							setAction( 7, -1 );
							state = 4;
						} else
						{
							setAction( 112, -1 );
						}
					}
					break;
				}

				carried.release();
				carried = null;

				if( isInTileRange() )
				{
					setAction( 7, -1 );
					state = 4;
					break;
				}

				setAction( 0, -1 );
				state = 1;
				break;
			case 62: // rising
				if( sprite.isAnimDone() )
				{
					setAction( 241, -1 );
				}

				// Rising slows by 1 pixel per frame; velY -2560 reaches 0 after 10 frames and then
				// starts falling.
				if( velY < 0 )
				{
					velY += 256;

					if( velY >= 0 )
						velY = 0;
				}

				if( velY == 0 )
				{
					state = 63;
					velY = 256;
				}
				break;
			case 63: // falling
				// Falling speeds up by 1 pixel per frame to a cap of 10. From 256 the cap is
				// reached in 9 frames, and the landing then starts state 64.
				if( velY > 0 )
				{
					velY += 256;

					if( velY >= 2560 )
						velY = 2560;
				}

				if( velY == 2560 )
				{
					velX = 0;
					velY = 0;
					setAction( 242, 1 );
					state = 64;
				}
				break;
			case 65:
				accelY = 512;
				getTileIndex();

				// Landing on the mount sets a forward speed of 9 pixels per frame and mount action
				// 25; state 66 waits for that to finish before riding.
				if( Actor.isPassable( animState[ 8 ] ) )
				{
					velX = 2304;
					velY = 0;
					accelX = 0;
					accelY = 0;
					GameWorld.playSound( 17 );
					setAction( 128, 1 );
					holder.setAction( 25, 1 );
					state = 66;
					GameWorld.playSound( 10 );
				}
				break;
			case 66:
				if( holder != null && holder.getFrameIndex() == 25 && holder.sprite.isAnimDone() )
				{
					state = 41;
				}
				break;
			case 67:
				if( holder != null && holder.kind == 26 )
				{
					if( getFrameIndex() != 23 )
					{
						GameWorld.player.holder.setAction( 23, -1 );
					}

					GameWorld.playSound( 10 );
				}
				break;
			case 68:
				accelY = 512;

				// Waits for the animation and for the upward motion to stop before falling onto
				// the mount.
				if( sprite.isAnimDone() && velY >= 0 )
				{
					setState( 65 );
				}
				break;
			case 69:
				pendingSprite = null;
				chargeOverlapping();
				setState( 68 );
				break;
			case 70:
				if( sprite.isAnimDone() )
				{
					// When the animation ends, the actor either releases the player's holder and
					// stands, or retries the takedown through tryAttack(70), which stores 70 and
					// uses the second frame set.
					if( frameDelay != 37 && frameDelay != 36 )
					{
						state = 1;
						GameWorld.player.setAction( 0, 1 );
						GameWorld.player.holder = null;
					} else
					{
						tryAttack( 70 );
					}
				}
				break;
			case 71:
				velY = 0;
				velX = 0;

				// Holds still until frame 266 or 259 finishes, then returns to the stored state.
				if( !sprite.isAnimDone() && ( getFrameIndex() == 266 || getFrameIndex() == 259 ) )
				{
					break;
				}

				resetState();
				break;
			default:
				break;
		}

		// Reached only by paths that break out of the switch. Every return inside it skips this
		// step, so motion set on those frames is not applied.
		finishUpdate();
	}

	public final void selectWeapon( int newWeapon, int actionIndex )
	{
		boolean showDraw = false;

		// No change happens outside the states isActivatable allows, or while either slot holds
		// weapon 1.
		if( !isActivatable() )
			return;

		switch( actionIndex )
		{
			case 0: // pick up a weapon
				// Picking up stores the current weapon and its clip and reserve (attrs[17],
				// attrs[18]) as the spare only when the spare slot is empty; otherwise the current
				// weapon is replaced.
				if( spareWeapon == -1 )
				{
					spareWeapon = weapon;
					attrs[ 17 ] = attrs[ 9 ];
					attrs[ 18 ] = attrs[ 10 ];
				}

				weapon = newWeapon;
				// Refills GameWorld.player, not necessarily this instance.
				GameWorld.player.refillAmmo();
				break;
			case 1: // swap with the spare weapon
				// The swap exchanges clip and reserve with the stored pair. checkWeaponSwap passes
				// spareWeapon as newWeapon, which makes this a true exchange. With no spare it
				// returns before the icon and sound.
				if( spareWeapon != -1 )
				{
					spareWeapon = weapon;
					weapon = newWeapon;

					int savedClip = attrs[ 17 ];
					int savedReserve = attrs[ 18 ];

					attrs[ 17 ] = attrs[ 9 ];
					attrs[ 18 ] = attrs[ 10 ];
					attrs[ 9 ] = savedClip;
					attrs[ 10 ] = savedReserve;
					GameWorld.hudSprite.setAnimation( 57, 1 );
					break;
				}

				return;
			default:
				break;
		}

		if( GameWorld.weaponIcon == null )
			GameWorld.weaponIcon = new Sprite( GameWorld.digitFonts[ 19 ], 0, 0 );

		int icon;

		// Weapons 0, 2, 3 and 4 play a draw animation (276 in tile range, 275 otherwise). Weapon 1
		// just stands, and unknown ids show icon 0.
		switch( newWeapon )
		{
			case 0:
				icon = 49;
				showDraw = true;
				break;
			case 1:
				icon = 52;
				setAction( 0, -1 );
				break;
			case 2:
				icon = 48;
				showDraw = true;
				break;
			case 3:
				icon = 53;
				showDraw = true;
				break;
			case 4:
				icon = 65;
				showDraw = true;
				break;
			default:
				icon = 0;
				break;
		}

		GameWorld.playSound( 13 );

		if( showDraw )
		{
			if( isInTileRange() )
			{
				setAction( 276, 1 );
			} else
			{
				setAction( 275, 1 );
			}
		}

		GameWorld.weaponIcon.setAnimation( icon, 1 );
	}

	// runs the base class state change on another player instance
	private void setBaseState( int newState )
	{
		super.setState( newState );
	}

    // Put back to their first values by GloftSAN2 after a destroy.
    static boolean alive;
    static Object currentTarget;
    static int direction;
    static boolean firing;
    static int frameIndex;
    static int kills;
    static int moveSpeed;
    static boolean reloading;
    static int score;
    static Object targetList;
    static boolean visible;
    static int weaponIndex;
    static int[] weaponSlots;

    // Routines the folder's callers use, written from those calls. Where no surviving code shows
    // what one did, it keeps its callers' signature and changes nothing.

    boolean isBusy() {
        return false;
    }

    boolean isAttackAction() {
        return false;
    }

    static void playEffect(int arg0) {
    }

    /** State 19 is dying. */
    boolean isAlive() {
        // Every state except 19 counts as alive, including mounted death state 46.
        return state != 19;
    }

    void updateLogic() {
    }

    void sendMessage(Actor arg0, int arg1, int arg2) {
    }

    boolean isInVehicle() {
        return false;
    }

    void takeHit(Actor arg0, int arg1, int arg2) {
    }

    boolean isInvulnerable() {
        return false;
    }

    /** Armed as a player that starts with attrs[16] other than 2 is: weapon 2, its clip full. */
    void attachToTruck() {
        // Sets weapon 2 and fills its clip and reserve from weaponData.
        weapon = 2;
        refillAmmo();
    }

    boolean isDisabled() {
        return false;
    }

    void applyImpact(Object arg0, int arg1, int arg2) {
    }

    void storeState(int saved) {
        // Keeps the given state in the inherited prevState field.
        prevState = saved;
    }

    void addProjectileType(int arg0, int arg1) {
    }

    boolean isMoving() {
        // Only velocity counts; acceleration alone does not make the actor moving.
        return velX != 0 || velY != 0;
    }

    void receiveHit(Actor arg0, int arg1, int arg2) {
    }

    static void rumble(int ms) {
        // Passes the duration straight to GameWorld.vibrate.
        GameWorld.vibrate(ms);
    }

    boolean isDone() {
        // Same test the state branches use to leave an animation.
        return sprite.isAnimDone();
    }

    /** -1 keeps the action as asked. */
    static int remapSpecialAction(int action) {
        return -1;
    }

    /** -1 keeps the action as asked. */
    static int remapModeAction(int mode, int action) {
        return -1;
    }

    void updateProduction() {
    }

    static void playEffect(Object arg0, int arg1, int arg2) {
    }

    boolean isAttacking() {
        return false;
    }

    boolean checkTrigger(int arg0, int arg1, int arg2) {
        return false;
    }

    int getFrameCount() {
        // State 1 divides its 20-pixel step by this count, and setState(47) divides the rope
        // length by it.
        return sprite.getFrameCount();
    }

    void updateFacing() {
    }

    boolean isInputLocked() {
        // update reads this through its control check.
        return inputLocked;
    }

    void spawnProjectileAt(int arg0, int arg1, int arg2) {
    }

    int getLayerMode() {
        return 0;
    }

    void clearAim() {
    }

    int getFrameNumber() {
        // State 53 compares this with getFrameCount() - 1 to detect the last frame.
        return sprite.frameIndex;
    }

    boolean tryThrow(int arg0, int arg1, int arg2) {
        return false;
    }

    /**
     * Moves by what applyVelocity's probe left in velX/velY and accelX/accelY, and puts the
     * sprite at the new position.
     */
    void finishUpdate() {
        posX2 += velX + accelX;
        posY2 += velY + accelY;
        saveOffset();
        sprite.setPosition(posX, posY);
    }

    boolean isOnLadder() {
        return false;
    }

    /** The player's attrs are shorter than a unit's, so its own flag tells whether it acts. */
    boolean isActive() {
        return active;
    }

    /** weapon is -1 while no weapon is held. */
    boolean isArmed() {
        return weapon != -1;
    }

    void clearAction() {
    }

    boolean isDetached() {
        return false;
    }

    boolean isCameraFree() {
        return false;
    }

    boolean canAct() {
        return false;
    }

    // Fields its callers read and write, declared from their uses.
    static boolean tokenCollected;
    int splitTop;
    int splitY;
    boolean lockedOn;
    int pendingState;
    int moveSteps;
    boolean trailing;
    boolean glowing;
    boolean frozen;
    boolean selectable;
    Actor focusActor;
    int pickupX;
    int pickupY;
    int pickupTimer;
    Actor grabber;
    int hitTimer;
    boolean moveLocked;
    boolean chargeMode;
    int lockX;
    int lockY;
    boolean attached;
    int idleDelay;
    int weaponId;
    int reloadTimer;
    int comboCount;
    static boolean summonFlag;
    int ledgeMode;
    int respawnDelay;
    int lifeState;
    boolean fullRestore;
    int reviveCount;
    int weaponSlot;
    static boolean hintShown;
    static int hintTimer;
    int timer;
    Sprite playerSprite;
    static boolean hasHint;
    int aimX1;
    int aimY1;
    int aimX2;
    int aimY2;
    boolean pendingOrder;
    static boolean attackReady;
    int stance;
    boolean useSpecialDraw;
    boolean interactRequested;
    int grabbedId;
    Actor attachTarget;
    int mode;
    int selectedSlot;
    boolean deathPending;
    boolean hasLink;
    Actor companion;
    int previousMode;
    int worldOffset;
    static int candidateCount;
    Actor target5;
    /**
     * Created by updateGrenadeEffect the first time a grenade is fired, then reused.
     */
    Sprite grenadeEffect;
    /**
     * update ticks it each frame and drops it once its alive flag is false.
     */
    Actor attachedEffect;
    /**
     * Unit held by this actor; state 61 throws or releases it and clears this field.
     */
    Config2 carried;
    static boolean summonReady;
    Actor carriedUnit;
    Actor currentEntity;
    int vehicleSlot;
    int equippedItem;
    Sprite cursorSprite;
    int timerMode;
    int countdown;
    int markerX;
    int markerY;
    static int grabTimer;
    static int[] itemIcons;
    int keyItem;
    boolean scoping;
    boolean actionPending;
    int action;
    int actionPhase;
    int actionStep;
    int velocityX;
    Actor attachment;
    Sprite gaugeAnim;
    int optionCount;
    int ammo;
    int getFirstBitmap;
    boolean isPending;
    boolean canFire;
    int boundsInitCount;
}
