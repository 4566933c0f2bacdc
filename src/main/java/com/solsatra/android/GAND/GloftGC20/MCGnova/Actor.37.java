/*
 * Drives game actors through per-kind state handlers. Each run...State method takes an event code
 * and treats it in one of four ways. Codes -1 and -2 do setup. Code 0 is a per-tick update that
 * switches on the current action. Code 2 does per-action work, mostly picking animations and
 * starting values, and other codes answer queries or react to hits. The handlers read and move the
 * shared static player, write static scratch rectangles before collision tests, and cause effects
 * through runCommand, spawn and setAction. Static fields hold input flags, pause switches, the
 * actor pool and the active lists, so every instance sees the others' writes.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

/**
 * Per-actor data lives in the instance fields, and each state handler reuses the generic arrays
 * stats and stats2 for its own purposes.
 */
final class Actor implements LayoutConstants, StateMachineTable
{
    // ── Instance fields ───────────────────────────────────────────────────────

    SoundEngine sprite;
    /**
     * Besides being a target, this field is the next link when walking an activeLists chain, as
     * isPathClear does until it reaches null.
     */
    Actor       target;
    public int  timer;
    /**
     * Per-state scratch values. The turret keeps a bitmask of 1, 2 and 4 in stats[0]. The boss
     * keeps its hittable switch in stats[0]. The ship keeps swing speed, radius and angle in
     * stats[1] to stats[3].
     */
    int[]       stats;
    /**
     * Laid out as left, top, right and bottom: widths are taken as bounds[2]-bounds[0] and heights
     * as bounds[3]-bounds[1].
     */
    int[]       bounds;
    int         flags;
    int         flags2;
    int         action;
    public int  stateTimer;
    int         frameIndex;
    int         posX2;
    int         posY2;
    int         nextState;
    int         velX;
    int         velY2;
    int         flags3;
    int         kind;
    /**
     * Template values read during setup; stats2[3] selects variants and animations, and stats2[6]
     * gives the speed.
     */
    int[]       stats2 = null;
    /**
     * The boss fills three slots with its parts, and each part's children[0] points back at the
     * boss.
     */
    Actor[]     children = null;

    // ── Static fields ─────────────────────────────────────────────────────────
    
	static private boolean fireHeld;
	static private boolean leftHeld;
	static private boolean rightHeld;
	static private boolean flagPaused;
	static private boolean fireHeld2;
	static private boolean actionReady;
	static private boolean firePressed;
	static private boolean altLeftHeld;
	static private boolean altRightHeld;
	static private boolean backLeftHeld;
	static private boolean backRightHeld;
	static private boolean downPressed;
	static private boolean actionPressed;
	static private boolean altUpHeld;
	static private boolean altDownHeld;
	static private boolean alertA;
	static private boolean alertB;
	static private boolean boostReady;
	static private boolean bumped2;
	/**
	 * Amount taken from the counter when a patrol actor in action 1 is hit.
	 */
	static private int damage;
	/**
	 * Set to a turret whose stats2[3] is 7, each tick that turret updates.
	 */
	private static Actor focusActor;
    private static int tick;
    private static int animPhase   = 0;
    private static int savedIndex;
    /**
     * Shared player actor. The handlers dereference it without checks, so it must be set before
     * any state handler runs.
     */
    static      Actor   player;

    /**
     * Set by the ship's swing action. paused2 is set when the boss engages and cleared when its
     * final sequence passes stateTimer 15.
     */
    static       boolean paused  = false;
    public static boolean paused2       = false;
    /**
     * The ship's flags2 64 branch only enters altMode while this is nonzero.
     */
    public static int     screenWidth4  = 1280;
    private static int    screenHeight4 = 768;
    private static boolean altMode    = false;
    private static int fixedOne           = 2048;
    /**
     * Shared scratch rectangle that scaleRect refills before each turret hit test; its contents
     * are only valid until the next fill.
     */
    private static int[] boundsBuffer     = new int[4];
    private static boolean bumped;
    private static int angleCycle         = -86065491;
    private static int lastMoveTime       = -86065491;
    /**
     * Shared rectangle written by the turret update and by the ship collision test. Whoever writes
     * it last wins.
     */
    private static int[] scratchRect2     = new int[4];
    /**
     * Three list heads. isPathClear walks index 1 through the target links.
     */
    static Actor[] activeLists            = new Actor[3];

    /**
     * The ship scan stops at the first null slot, so live actors must sit packed at the front of
     * the pool.
     */
    private static Actor[] pool           = new Actor[200];
    private static int level              = 7;

    /**
     * These three are stored by setScrollRange, which keeps bulletMaxSpeed above bulletMinSpeed.
     */
    private static int bulletLimit;
    private static int bulletMinSpeed;
    private static int bulletMaxSpeed;
    private static boolean blocked2;
    private static boolean blockedAlt2;
    /**
     * Dropped when the ship handler receives event 4.
     */
    private static int[] shadowPixels;

    // ── Private helpers ───────────────────────────────────────────────────────

    private boolean runTurretState(int event) {
        switch(event)
        {
            case -2:
            case -1:
                {
                    // Setup marks the actor, drops to action 0, stops it, and pushes status flags
                    // 2, 4 and 16 onto the current screen before tagging its own flags2 with 16.
                    addFlag(32768);
                    setAction(0);
                    halt();
                    Game.currentScreen2.applyStatusFlag(2);
                    Game.currentScreen2.applyStatusFlag(4);
                    Game.currentScreen2.applyStatusFlag(16);
                    addFlags2(16);
                    nextState = 50;
                    if (stats2[3] == 7)
                        setAnim(1);
                }
                break;
            case 0:
                Game.currentScreen2.addFlags2(16);
                // Every tick re-applies screen flag 16 and the layout. Outside actions 0 and 4, it
                // also keeps the player within this actor's span.
                resetLayout();
                if (action != 0 && action != 4)
                {
                    // The shared scratchRect2 gets the turret span widened by half the player's
                    // width on each side and raised by screenHeight.
                    scratchRect2[0] = bounds[0] - (player.bounds[2]-player.bounds[0]>>1);
                    scratchRect2[1] = bounds[1] - screenHeight;
                    scratchRect2[2] = bounds[2] + (player.bounds[2]-player.bounds[0]>>1);
                    scratchRect2[3] = bounds[3];
                    // With a turret spanning 100 to 300 and a 40 wide player whose left edge is at
                    // 90, the player's anchor is set to 100 + 20 = 120. A player past the right
                    // edge is anchored at 300 - 20 = 280 instead.
                    if (player.bounds[0] < bounds[0])
                        player.setAnchorX( bounds[0] + (player.bounds[2]-player.bounds[0]>>1));
                    else
                    if (player.bounds[2] > bounds[2])
                        player.setAnchorX( bounds[2] - (player.bounds[2]-player.bounds[0]>>1));
                }

                if (stats2[3] == 7)
                    focusActor = this;
                
                switch (action)
                {
                    case 1:
                        // Without flags2 bit 8, the actor follows the screen. Bit 4 pins it at
                        // bottomLimit, and bit 2 keeps it 20 pixels inside the edge toward which
                        // dragStep moves.
                        if (!hasFlag2(8))
                        {
                            if (hasFlag2(4) && sprite.offsetY > bottomLimit)
                                this.setAnchorY(bottomLimit + SoundEngine.getLayerOffset());
                            else if (hasFlag2(2))
                            {
                                // The 20 pixel margin is measured on the sprite's screen offset,
                                // but the anchor is written with layerInfo[0][13] added.
                                if (Game.dragStep > 0 && sprite.offsetX < 20)
                                    setAnchorX(SoundEngine.layerInfo[0][13] + 20);
                                else if (Game.dragStep < 0 && sprite.offsetX > screenWidth - 20)
                                    setAnchorX( screenWidth - 20 + SoundEngine.layerInfo[0][13]);
                            }
                            // Publishes this actor's top edge into the player's stats slot 47
                            // every tick while following.
                            player.stats[47] = bounds[1];
                        }

                        // Only the stats2[3] == 7 variant leaves action 1 by itself; the others
                        // stay until setAction is called elsewhere.
                        if (stats2[3] == 7 && timer >= 2000)
                            setAction(2);
                        break;
                    case 2:
                        if (timer >= 1200)
                        {
                            setAction(3);
                        }
                        break;
                    case 3:
                        if (timer >= 2000)
                            setAction(1);
                        else
                        {
                            // Each set bit tests its own region (11, 12 or 13) against the player.
                            // A player overlapping two active regions receives command 1003 twice
                            // in one tick.
                            if ((stats[0] & 1) != 0)
                            {
                                scaleRect(boundsBuffer, 11, 0, -1);
                                if( intersects(boundsBuffer, player.bounds)) player.runCommand( 1003, 320, 0, 0, this );
                            }
                            if ((stats[0] & 2) != 0)
                            {
                                scaleRect(boundsBuffer, 12, 0, -1);
                                if( intersects(boundsBuffer, player.bounds)) player.runCommand( 1003, 320, 0, 0, this );
                            }
                            if ((stats[0] & 4) != 0)
                            {
                                scaleRect(boundsBuffer, 13, 0, -1);
                                if( intersects(boundsBuffer, player.bounds)) player.runCommand( 1003, 320, 0, 0, this );
                            }
                        }
                        break;
                }
                break;
            // Event 2 sets up the action just chosen. Actions 0 and 4 release the screen flags,
            // zero dragStep and stop the actor.
            case 2:
                {
                	switch (action)
	                {
	                case 0:
	                case 4:
	                	Game.currentScreen2.applyStatusFlag(flags);
	                	Game.dragStep = 0;
	                    halt();
	                    break;
	                case 1:
	                	if (!hasFlag2(8))
                        {
                            // Only the screen-following mode (no flags2 bit 8) adds this actor's
                            // flags to the screen.
                            Game.currentScreen2.addFlags2(flags);
                        }
                        halt();
                        if (hasFlag2(2))
                        {
                        	// dragStep is shifted into 8 fractional bits, so a step of 3 gives
                        	// velX 768.
                        	velX = Game.dragStep << 8;
	                        if (!hasFlag2(8))
	                        {
	                            // A positive dragStep starts the actor at the left margin. Zero or
	                            // negative starts it at the right margin, 20 pixels inside the
	                            // screen.
	                            if (Game.dragStep > 0)
	                            	setAnchorX( SoundEngine.layerInfo[0][13] + 20);
	                            else
	                            	setAnchorX( screenWidth - 20 + SoundEngine.layerInfo[0][13]);
	                        }
	                    }
                        else if (hasFlag2(4))
                        {
                            if (sprite.offsetY >= bottomLimit && !hasFlag2(8))
                            	this.setAnchorY( bottomLimit + SoundEngine.getLayerOffset());
                            velY2 = Game.dragStep << 8;
                        }
                        break;
	                case 2:
	                	// The bitmask is rebuilt from scratch each time action 2 starts; action 3
	                	// then reads it.
	                	stats[0] = 0;
                        // With the turret at posX2 100, a player at 50 lies left of 70, so bit 1
                        // is set. With flags2 bit 32, bit 2 or 4 is added at roughly even odds. A
                        // player within 30 of the centre gets bit 2.
                        if (player.posX2 < posX2 - 30)
                        {
                        	stats[0] |= 1;
                            if (hasFlag2(32))
                            {
                            	stats[0] |= (Game.randomRange(0, 100) <= 50) ? 2 : 4;
                            }
                        }
                        else if (player.posX2 > posX2 + 30)
                        {
                        	stats[0] |= 4;
                            if (hasFlag2(32))
                            {
                            	stats[0] |= (Game.randomRange(0, 100) > 50) ? 1 : 2;
                            }
                        }
                        else
                        {
                        	stats[0] |= 2;
                            if (hasFlag2(32))
                            {
                            	stats[0] |= (Game.randomRange(0, 100) <= 50) ? 1 : 4;
                            }
                        }
	                	break;
	                case 3:
	                	Game.playSound(39);
	                	break;
	                }
                }
                break;
            // Event 11 only refreshes the layout.
            case 11:
                resetLayout();
                break;
        }
        return true;
    }

    /**
     * Runs a boss that owns three parts created at setup. stats[0] acts as its hittable switch. It
     * becomes 1 only when every present part carries flag 4096 and the boss is not in action 4,
     * and event 8 reports it. Hits arriving as 1002 or 1027 move a hittable boss to action 3.
     * Event 2 for action 3 then takes 200 from the counter and returns to action 1, or goes to
     * action 4 when hp is spent. Action 4 plays a timed sequence of spawns and then resets the
     * parts and the boss.
     */
    private boolean runBossState(int event)
    {
        int remaining;
        switch(event)
        {
            case 0:
                this.applyMove(false, true);
                this.followTarget(player);
                switch (action)
                {
	                case 0:
	                     // Engages once a third of the width past the left edge is on screen. With
	                     // bounds 1500 to 1800 and screenWidth 1280, cameraX 300 gives 1300 and
	                     // waits, while cameraX 320 gives exactly 1280 and engages.
	                     if (bounds[0] + (bounds[2]-bounds[0])/3 - Game.cameraX <= screenWidth)
	                     {
	                         paused2 = true;
	                         setAction(1);
	                     }
	                     break;
	                case 1:
	                	// Counts the parts not yet flagged 4096. With one part flagged, remaining
	                	// is 2 and animation 2 shows frame 1.
	                	remaining = 3;
	                    for (int i = 0; i <= 2; i++)
	                    {
	                        if (children[i] != null)
	                        {
	                            if (children[i].hasFlag(4096))
	                                remaining--;
	                        }
	                    }

	                    if (remaining < 3)
	                    {
	                        setAnim(2);
	                        sprite.setFrame(3 - remaining);
	                    }
	                    break;
                    case 4:
                         if (stateTimer%2 == 0) //1 every 2 frames
                         {
                             // On even ticks before 20, a spawn appears at a random point inside
                             // the boss and is moved by -3840 horizontally and a random ±20
                             // shifted by 8 bits vertically. On even ticks after 8, another spawn
                             // appears inside the player's bounds.
                             if (stateTimer < 20)
                             {
                                 Actor obj = spawn(13, true);
	                             obj.setTarget(Game.randomRange(this.bounds[0],this.bounds[2]), Game.randomRange(this.bounds[1],this.bounds[3]));
 	                             obj.setPosition2( -1280*3,Game.randomRange(-20,20)<<8 );
                             }
                             if (stateTimer > 8)
                             {
                            	 spawn(13, true).setTarget(Game.randomRange(player.bounds[0],player.bounds[2]),Game.randomRange(player.bounds[1],player.bounds[3]));                             }

                         }
                         // At ticks 8 and 12, the actor found at (-6, 0, 0) is moved to the camera
                         // origin and given hitTest calls with different arguments.
                         if (stateTimer == 8)
                         {
                        	 Actor obj = findActorAt(-6, 0, 0);
                             obj.setTarget(Game.cameraX, Game.cameraY2);
                             obj.hitTest(2, 8);
                             obj.addFlags2(1);
                         }
                         if (stateTimer == 12)
                         {
                        	 Actor obj = findActorAt(-6, 0, 0);
                             obj.setTarget(Game.cameraX, Game.cameraY2);
                             obj.hitTest(1, 30);
                             obj.addFlags2(1);
                         }
                         // This block runs on every tick past 15 while the action lasts. It resets
                         // the parts and the boss and spawns once more near the player.
                         if (stateTimer > 15)
                         {
                        	 setBounceTime(20);
                             paused2 = false;
                             for (int i = 0; i <= 2; i++)
                             {
                                 if (children[i] != null)
                                 	children[i].resetAnimation();
                             }
                             spawn(13, true).setTarget(Game.randomRange(player.bounds[0],player.bounds[2]), Game.randomRange(player.bounds[1],player.bounds[3]));
                             resetAnimation();
                         }
                         break;
	                }

                // Recomputes the hittable switch each tick. A part without flag 4096 forces it to
                // 0. If every slot is null, the previous value is kept.
                for (int i = 0; i <= 2; i++)
                {
                    if (children[i] != null)
                    {
                        if (action != 4)
                        	stats[0] = 1;
                        else
                        	stats[0] = 0;
                        if (!children[i].hasFlag(4096))
                        {
                        	stats[0] = 0;
                            break;
                        }
                    }
                }
                // Running out of hp in any other action forces the final action 4 at once, with
                // the boss no longer hittable.
                if ((getHp() <= 0) && action != 4)
                {
                	stats[0] = 0;
                    setAction(4);
                }
                break;
            case 2:
            	switch (action)
                {
                case 0:
                	setAnim(0);
                	break;
                case 1:
                	setAnim(0);
                	break;
                case 2:
                	setAnim(0);
                	break;
                case 3:
                	// The counter drop happens as action 3 starts, before hp is checked, so a boss
                	// at 200 or less goes straight to action 4.
                	addCounter(-200);
                	if ((getHp() <= 0))
                    {
                        setAction(4);
                    }
                    else
                    {
                        this.changeAction(1, 1);
                    }
                	break;
                case 4:
                	setAnim(2);
                	stats[0] = 0;
                	break;
                }
                break;
            case -2:
            case -1:
                {
                    setSpeed(stats2[6]);
                    // A single template is reused; only index 3 changes between the three
                    // creations, so each part sees the values set just before it.
                    int[] template = new int[6];
                    template[3] = 3;
                    children[0] = createFromTemplate( 0x51, template, Game.sprites[0x3b] );
                    children[0].setTarget(this.getCenterX(), this.getCenterY() + 5);
                    children[0].stats[0] = 1;
                    // Parts 0 and 2 take stats2[10] to [12], and part 1 takes stats2[13] and [14].
                    // Part 2 also gets flag 2 and a stats[6] of half stats2[12].
                    children[0].stats[1] = stats2[10];
                    children[0].stats[2] = stats2[11];
                    children[0].stats[3] = stats2[12];
                    children[0].stats[6] = 0;
                    template[3] = 15;
                    children[1] = createFromTemplate( 0x51, template, Game.sprites[0x3b] );
                    children[1].setTarget(this.getCenterX(), this.getCenterY());
                    children[1].stats[0] = 0;
                    children[1].stats[1] = stats2[13];
                    children[1].stats[3] = stats2[14];
                    children[1].stats[6] = 0;
                    template[3] = 3;
                    children[2] = createFromTemplate( 0x51, template, Game.sprites[0x3b] );
                    children[2].setTarget(this.getCenterX(), this.getCenterY());
                    children[2].addFlag(2);
                    children[2].stats[0] = 1;
                    children[2].stats[1] = stats2[10];
                    children[2].stats[2] = stats2[11];
                    children[2].stats[3] = stats2[12];
                    children[2].stats[6] = stats2[12]/2;
                    for (int i = 0; i <= 2; i++)
                    {
                        // Part i takes speed stats2[7+i]. Linking the boss into children[0]
                        // requires each part to come out of createFromTemplate with a children
                        // array.
                        children[i].setSpeed(stats2[7+i]);
                        children[i].children[0] = this;
                        children[i].checkHit(-1,-1,-1);
                    }
                    stats[0] = 0;
                    this.setAction( 0);
                    break;
                }
            // Event 7 always answers false, and event 8 answers whether the boss is hittable. Both
            // return before the pending command is cleared.
            case 7:
                return false;
            case 8:
            {
                return stats[0] == 1;
            }
        	case 1002:
        	case 1027:
                // Hits are ignored unless the boss is hittable. The hp check sees the counter
                // before action 3 applies damage.
                if (stats[0] == 1)
                {
                    setAction(3);
                    if ((getHp() <= 0))
                    {
                        setAction(4);
                        stats[0] = 0;
                    }
                }
        }

        // Every event that reaches the end of the method clears the pending command.
        clearPendingCommand();
        return true;
    }

    /**
     * Runs a ship-like actor in three modes picked by flags2. Bit 1 grows a collision box from 30
     * to 100 percent over stateTimer and then spawns and switches to animation 20. Bit 128 carries
     * the player through a swing: action 1 waits for fireHeld2, action 2 rotates the player around
     * the actor, and action 3 releases it. Bit 64 drives the player through actions 1101 to 1103
     * while altMode is set. altMode is static, so only one ship can hold the player at a time.
     */
    private boolean runShipState(int event)
    {
        int rectH;
        int rectW;
        int angle;
        switch(event)
        {
            case -2:
            case -1:
                altMode = false;
                if (hasFlag2(128))
                {
                	setAction(0);
                }
                break;
            case 0:
            {
            	if( hasFlag2( 1 ) )
            	{
                    if (!isAlive())
                        stateTimer = 0;
                    velY2 = 2048;
                    // stateTimer*5+30 reaches exactly 100 at stateTimer 14, which triggers one
                    // spawn and animation 20 and restarts the timer.
                    if ((stateTimer*5 + 30 == 100) && sprite.sequenceId != 20)
                    {
                        spawn(13, true);
                        setAnim(20);
                        stateTimer = 0;
                    }
            	}
                // Bit 128 mode is skipped while the player's flags2 is 0x70000. When it runs, it
                // ends the event early after clearing the pending command.
                if (hasFlag2(128) && player.flags2 != 0x70000)
                {
                    switch(action)
                    {
                        case 0:
                                if (isAlive())
                                {
                                    setAction(1);
                                }
                            break;
                        case 1:
                                runCommand( 70, 0, 0, 0, this);
                                Actor obj2 = getLinkedTarget(0);
                                // An existing linked marker is reused only if it is live, uses
                                // sprite set 0x0c and is in sequence 14. Otherwise a new owned
                                // marker is created 30 above the player.
                                if (obj2 != null && !obj2.hasFlag(0x1000) && obj2.getFrameSet() == Game.sprites[0x0c] && obj2.sprite.sequenceId == 14)
                                {
                                    obj2.reactivate();
                                    obj2.setTarget(player.posX2, player.bounds[1] - 30);
                                }
                                else
                                    createOwned( player.posX2, player.bounds[1] - 30, 14, 0);
                                if (fireHeld2)
                                {
                                    altMode = true;
                                    setAction(2);
                                }
                                if (!isAlive())
                                {
                                    player.runCommand(1003, 640, 0, 0, this);
                                    resetAnimation();
                                }
                            break;
                        case 2:
                        {
                            canProceed();
                            bumped = true;
                            paused = true;
                            if (player.sprite.sequenceId == 0x63 && player.sprite.isFinished())
                                player.setAnim(0x65);
                            // The angle advances by the speed's whole part plus stateTimer*8/3,
                            // signed like the speed. With speed 1024 (4<<8) at stateTimer 3, it
                            // grows by 4 + 8 = 12.
                            stats[3] += (stats[1]>>8) + ( stats[1]>=0?(stateTimer<<3)/3:(-stateTimer<<3)/3 );
                            angle = stats[3];
                            // The player's x is the actor's x plus radius times the sine value,
                            // shifted down 8 bits. The player rises 2 per tick only while its
                            // centre is more than halfHeight below the camera top.
                            player.setTarget(posX2+(stats[2] * Game.sineTableValue(angle)>>8),
                                            (player.getCenterY() - Game.cameraY2 <= halfHeight) ? player.posY2: player.posY2-2);
                            // A positive swing stops once the angle passes 796. The player is
                            // snapped to the angle 768 position and released through action 3.
                            if (stats[1] > 0 && angle >= 796)
                            {
                                player.setTarget(posX2+(stats[2] * Game.sineTableValue(768)>>8),
                                    (player.getCenterY() - Game.cameraY2 <= halfHeight) ? player.posY2: player.posY2-2);
                                this.setAction(3);
                                runCommand(69, 0, 0, 0, this);
                            }
                            break;
                        }
                        case 3:
                            player.halt();
                        	canProceed();
                            
                    		// Holds the ship at least at the camera's top edge during the release.
                    		if (getCenterY() <= Game.cameraY2)
                    			setAnchorY( Game.cameraY2);

                    		// Ends the release early when isCellFree, given the line from this
                    		// ship's centre to the player's centre, succeeds against any kind 69
                    		// actor's bounds. That path returns without clearing the pending
                    		// command.
                    		for( int i=0;i<pool.length;i++)
                    		{
                    			Actor obj=pool[i];
                    			if( obj==null) break;

                    			obj.computeBounds();
                    			if(obj != this && obj.kind == 69 && obj != null &&
                    					isCellFree( getCenterX(), getCenterY(), player.getCenterX(), player.getCenterY(), obj.bounds))
                    				{
                    				altMode = false;
                    				runCommand( 50, 15, 0, 0, this );
                    				resetAnimation();
                    				return true;
                    				}
                    		}
                            if ((stateTimer%4 == 0)){
                                spawn( 13, true);
                            }
                            // After tick 10, commands 50 and 49 fire once, because altMode is
                            // cleared with them. The player is then held at halfHeight below the
                            // camera top.
                            if (stateTimer > 10)
                            {
                                if (altMode)
                                {
                                    altMode = false;
                                    runCommand(50, 15, 0, 0, this);
                                    runCommand(49, 0, 0, 0, this);
                                }
                                player.setAnchorY( halfHeight+Game.cameraY2);
                            }

                            if (stateTimer > 20)
                                resetAnimation();
                            
                        	break;
                    }
                    clearPendingCommand();
                    break;
                }
                // Bit 64 mode works only while the player's flags2 is 0x80000. The player is
                // halted every tick.
                if (hasFlag2(64) && player.flags2 == 0x80000)
                {
                    player.halt();
                    if (screenWidth4 != 0 && !altMode &&
                        player.bounds[1] > bounds[1] - halfHeight &&
                        player.bounds[1] < bounds[3] + halfHeight)
                    {
                        addFlag(256);
                        altMode = true;
                    }
                    // A player still at or before action 1101 who has dropped more than halfHeight
                    // below the ship, without being caught, takes command 1003 with 640 and the
                    // ship resets.
                    if (player.action <= 1101 && player.bounds[1] > bounds[3] + halfHeight &&
                        !altMode)
                    {
                        player.runCommand(1003, 640, 0, 0, this);
                        resetAnimation();
                    }
                    if (player.bounds[3] > bounds[3] && altMode)
                    {
                        if (player.action < 1101)
                        {
                            // The drift direction points toward the screen centre: -10 when the
                            // player is entirely right of halfWidth, 10 when entirely left. Action
                            // 1102 applies it per tick until the player straddles the centre.
                            if (player.bounds[0] - Game.cameraX > halfWidth) stats[1] = -10;
                            if (player.bounds[2] - Game.cameraX < halfWidth) stats[1] = 10;
                            player.setAction(1101);
                        }
                        else if (player.action == 1102)
                        {
                            if (player.bounds[0] - Game.cameraX > halfWidth ||
                                player.bounds[2] - Game.cameraX < halfWidth)
                                player.setAnchorX( stats[1] + player.posX2);
                        }
                    }
                    // Action 1103 ends the hold. The break skips the collision test below.
                    if (player.action == 1103)
                    {
                        altMode = false;
                        resetAnimation();
                        break;
                    }
                }
                computeBounds();
                int[] rect = scratchRect2; //tamaño dentro del que se checkean las colisiones
                if( hasFlag2( 1) )
                {
                	int scale = stateTimer*5 + 30; // to 100
                    if (scale < 100)
                    {
                        // With a width of 200 at stateTimer 4, scale is 50, so rectW = 200*50/100
                        // = 100, then 70. The box is centred in the bounds.
                        rectW = (bounds[2] - bounds[0]) * scale;
                        rectW = rectW/100 * 70/100;
                        rectH = ((bounds[3] - bounds[1]) * scale/100)*70/100;
                        rect[0] = bounds[0] + (bounds[2] - bounds[0] - rectW) / 2;
                        rect[1] = bounds[1] + (bounds[3] - bounds[1] - rectH) / 2;
                        rect[2] = rect[0] + rectW;
                        rect[3] = rect[1] + rectH;
                    }
                    else
                        rect = null;
                }
                else
                {
                	// Without bit 1, the box is the middle third of the bounds in each direction.
                	rect[0] = bounds[0] + (bounds[2] - bounds[0]) / 3; //xmin
                	rect[1] = bounds[1] + (bounds[3] - bounds[1]) / 3;
                	rect[2] = bounds[2] - (bounds[2] - bounds[0]) / 3;
                	rect[3] = bounds[3] - (bounds[3] - bounds[1]) / 3;
                }
                // Contact hurts only outside bit 128 mode, while the player's flags2 is 0x80000
                // and altMode is off. A null rect from a fully grown bit 1 box never hits.
                if (rect != null && player != null &&
                	      	intersects(rect, player.bounds) && 
                    !hasFlag2(128) &&
                    player.flags2 == 0x80000 && !altMode)
                    {
                    	player.runCommand(1003, 80, 0, 0, this);
                    }
                break;
            }
            case 2:
                if( hasFlag2( 128) )
                switch(action)
                {
                    case 0:
                        setAnim(stats2[3]);
                        break;
                    case 1:
                        setAnim(stats2[3]);
                        break;
                    case 2:
                        setAnim(stats2[3]);
                        // Starting a swing stores the direction and distance to the player. The
                        // start angle equals that direction, and the speed sign comes from the
                        // player's motion.
                        stats[0] = computeVector(posX2, posY2, player.getCenterX(), player.getCenterY());
                        stats[2] = getRandomDelta(posX2 - player.getCenterX(), posY2 - player.getCenterY());
                        // A player moving left, or standing still right of the ship, swings at
                        // -1024 (-4<<8). Every other case swings at +1024.
                        if ((player.velX != 0 && player.velX < 0) || (player.velX == 0 && player.getCenterX() > getCenterX()))
                        	stats[1] = -4<<8;
                        else
                        	stats[1] = 4<<8;
                        stats[3] = stats[0];
                        canProceed();
                        bumped = true;
                        player.halt();
                        // The player is halted and then sent the same hitTest and sendNotify
                        // values, which tie it to the swing.
                        player.hitTest(196608, 300);
                        player.sendNotify(99, 196608, 301);
                        break;
                    case 3:
                        setAnim(stats2[3]);
                        break;
                }
                break;
            case 4:
                shadowPixels = null;
                break;
            case 9:
                Game.initSlot(11);
                break;
        }
        return true;
    }

    /**
     * Runs a patrolling actor. Setup enters action 12, which flags the actor and moves it for 5
     * ticks before settling into action 0. Event 2 starts movement with a sound for action 0 and
     * picks animations or follow-up actions for 1, 5 and 13. Hits only cost the counter in action
     * 1, and running out of hp there leads to action 13, which spawns until its animation finishes
     * and then resets.
     */
    private boolean runPatrolState(int event)
    {
        switch(event)
        {
            case -2:
            case -1:
            {
            	addFlag(32768);
                setSpeed(stats2[6]);
                changeAction(18, 1);
                setAction(12);
                break;
            }
            case 0:
            {
                // Facing is forced the same way on every tick, before the action switch.
                this.setFacing(0, 1);
                switch(action)
                {
                case 0:
                	   setAnimation(true);
                       this.applyMove(false, true);
                       this.clearPendingCommand();
                	break;
                case 1:
                    setAnimation(true);
                    this.applyMove(false, true);
                    // Fires when the player is within screenWidth-10 on either side. With posX2
                    // 100, player at 500 and screenWidth 1280, the first test holds, so the call
                    // gets x = 90 and y = player y minus three quarters of screenHeight.
                    if (posX2 < player.posX2 && posX2 + screenWidth - 10 >= player.posX2 ||
                        posX2 >= player.posX2 && posX2 - screenWidth + 10 <= player.posX2)
                    	Game.updateScoreIfBetter( posX2 - (posX2 < player.posX2 ? 10 : screenWidth - 10),
                        		player.posY2 - (screenHeight*3/4), 10, 0, 0);
                	break;
                case 5:
                	if (sprite.isFinished())
                        this.resetAnimation();
                	break;
                case 12:
                	this.addFlag(0x400);
                    // Action 12 keeps starting moves until stateTimer reaches 5, then drops to
                    // action 0.
                    if (stateTimer >= 5)
                    	setAction(0);
                    else
                        startMove();
                    break;
                
                case 13:
                    if (sprite.isFinished())
                        this.resetAnimation();
                    else
                    	initSpawn();
                break;
                }
                break;
            }
            case 2:
            {
            	switch( action)
                {
                case 0:
                    Game.playSound(47);
                    startMove();
                    changeAction(18, 1);
                    break;
                case 1:
                	setAnim(19);
                    break;
                case 5:
                    changeAction(29, 1);
                    break;
                case 12:
                	this.addFlag(0x400);
                    break;
                case 13:
                    changeAction(49, 14);
                    break;
                }
                break;
            }
            case 7:
                return false;
            case 8:
                return true;
            case 1002:
            case 1005:
            case 1027:
                // Action 3 ignores all three hit events. The others apply frame flag 8 before the
                // action 1 damage check.
                if (action != 3)
                {
                	applyFrameFlags(8);
                    if (action == 1)
                    {
                        // A 1027 hit only takes damage while currentCellType() is 0 or less; 1002
                        // and 1005 always take it.
                        if (event != 1027 || currentCellType() <= 0)
                        {
                        	addCounter(-damage);
                        }
                        if ((getHp() <= 0))
                        	setAction(13);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Runs a rotating hazard that only acts while its sprite is in sequence 16. stats[0] holds the
     * half length of a bar, taken from the module size at setup. stats[1] holds the bar's angle,
     * which advances by a fixed step each tick and reverses while isBusy2 is true. Two copies of
     * the bar, at a rear and a front point, are tested against the player. The actor is reset once
     * it strays far from the camera.
     */
    private boolean runCrabState(int event)
    {
        switch(event)
        {
            case -2:
            case -1:
                // The module of the current frame gives the bar length. A module size of 60 yields
                // a half length of 30 - 10 = 20, so the bar is 40 long.
                int module = getFrameSet().getFrameModuleId(sprite.sequenceId, sprite.frameIndex);
                module = getFrameSet().getModuleSize(module);
                stats[0] = (module>>1)-10;
                setAction(0);
                break;
            case 0:
                int[] offset = null;
                addFlag(256);
                if (sprite.sequenceId == 16)
                {
                	// Moves down at 10 units with 8 fractional bits on every tick in sequence 16.
                	velY2 = 10*256;
                    switch(action)
                    {
                	case 0:
                        int factor = 2;
                        int step = Game.rotationStep;
	                    stats[2] = Game.mulFixed(factor, step);
	                    if (isBusy2())
	                    	stats[2] = -stats[2];
	                    stats[1] += stats[2];
	                    // Java's remainder keeps the sign, so a reversed rotation can leave
	                    // stats[1] negative rather than wrapping into the positive range.
	                    stats[1] = stats[1]%Game.rangeSpan;
                        // The rear and front points sit -12 and 8 along the angle offset by
                        // halfLimit. The bar then spans from -stats[0] to +stats[0] along stats[1]
                        // around each point.
                        offset = computeDirection(-12, stats[1] + Game.halfLimit);
                        int rearX = posX2+offset[0];
                        int rearY = posY2+offset[1];
                        offset = computeDirection(8, stats[1] + Game.halfLimit);
                        int frontX = posX2+offset[0];
                        int frontY = posY2+offset[1];
                        offset = computeDirection(-stats[0], stats[1]);
                        int startDx = offset[0];
                        int startDy = offset[1];
                        offset = computeDirection(stats[0], stats[1]);
                        int endDx = offset[0];
                        int endDy = offset[1];
                        // A success at either the rear or the front bar sends command 1003 with 80
                        // to the player, once per tick at most.
                        if ( isCellFree(rearX+startDx,rearY+startDy,rearX+endDx,rearY+endDy, player.bounds)
                        	|| isCellFree(frontX+startDx,frontY+startDy,frontX+endDx,frontY+endDy, player.bounds))
                        {
                        	player.runCommand(1003, 80, 0, 0, this);
                        }
                        break;
                    }
                    // Resets the actor when its centre is more than three screen heights from the
                    // camera's vertical middle, or when posY2 goes negative.
                    if (Math.abs(getCenterY() - (Game.cameraBounds[1]+halfHeight) ) > screenHeight*3 || posY2 < 0)
                        this.resetAnimation();
                }
                break;
        }
        return true;
    }

    // ── Private static utility helpers ────────────────────────────────────────

    /** Stores a min/max range and a limit; max is pushed above min when it is not larger. */
    private static void setScrollRange(int min, int max, int limit) {
        // Equal or inverted values are pushed apart, so min 5 with max 5 stores max 7.
        if (max <= min) max = min + 2;
        bulletLimit = limit; bulletMinSpeed = min; bulletMaxSpeed = max;
    }

    /** Resets the static input flags; optionally also clears the game's buffers. */
    private static void resetFlags(boolean clearScratch) {
        // bumped, paused, paused2 and altMode are not touched here.
        bumped2 = false;
        actionReady = false;
        firePressed = false;
        fireHeld2 = false;
        flagPaused = false;
        fireHeld = false;
        blocked2 = false;
        blockedAlt2 = false;
        backLeftHeld = false;
        backRightHeld = false;
        leftHeld = false;
        rightHeld = false;
        altLeftHeld = false;
        altRightHeld = false;
        alertB = false;
        alertA = false;
        actionPressed = false;
        downPressed = false;
        altUpHeld = false;
        altDownHeld = false;
        boostReady = false;
        if (clearScratch)
            Game.clearBuffers();
    }

    /**
     * Tells whether the given actor no longer blocks: for kind 17, when no selectable friendly
     * actor of the active list stands inside its bounds; otherwise when it is flagged 4096 or 32,
     * or is friendly but not selectable. Always false while the player's flags2 is 0x70000.
     */
    private static boolean isPathClear(Actor actor) {
        boolean clear;
        if (player.flags2 != 0x70000) {
            if (actor.kind == 17) {
                // Bounds are refreshed before the point test so the check uses the actor's current
                // position.
                actor.computeBounds();
                Actor other = activeLists[1];
                int inside = 0;
                // Walks list 1 through the target links and counts live, unflagged, selectable
                // friendly actors whose position lies inside this actor. Any count above zero
                // keeps the way blocked.
                for (; other != null; other = other.target) {
                    if (other.isFriendly() && !other.hasFlag(0x1000)
                        && !other.hasFlag(32) && other.isSelectable()
                        && containsPoint(other.posX2, other.posY2, actor.bounds))
                        inside++;
                }
                clear = (inside == 0);
            } else {
                // Other kinds clear once flagged 0x1000 or 32, or when they are friendly but not
                // selectable.
                clear = actor.hasFlag(0x1000)
                            || (actor.isFriendly() && !actor.isSelectable())
                            || actor.hasFlag(32);
            }
        } else {
            clear = false;
        }
        return clear;
    }


}
