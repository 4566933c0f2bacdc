/*
 * Draws sprite-backed world objects and keeps their per-frame state. Each Actor gets a Route in
 * refresh, built from World sprite tables, and its type is mapped to a set of flag bits. Pixel
 * rectangles local to the sprite are turned into fixed-point world rectangles for bounds, masks
 * and clipping. Drawing runs handleEvent, then paintBody, then drawUnit, and then redraws
 * overlapping visible decorations clipped to the shared area. A static table of up to ten fades,
 * stepped by updateAll, gives the alpha used whenever an actor carries the fade flag.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.CanvasPainter;

import java.util.Vector;

public class Actor extends Entity {
    /**
     * Number of live slots in the three parallel fade arrays below; valid entries are indices 0 to
     * fadeCount-1, and a slot index refers to the same fade in all three arrays.
     */
    static int fadeCount;
    static short[] fadeIds = new short[10];
    static short[] fadeModes = new short[10];
    static short[] fadeAlphas = new short[10];

    /**
     * Asks World for animation data of the occupant's sprite at index i; occupant must be
     * non-null.
     */
    final int frameValue( final int i ) {
        return World.getAnimationData( occupant.sprite, i );
    }

    static void startFade( final int id, final int mode ) {
        // Only ten slots exist, so a start beyond that is dropped. A repeated id gets a second
        // slot, and lookups by id find the earlier one.
        if ( Actor.fadeCount <= 9 ) {
            final Entity entity = World.getEntryByIndex( id );
            if ( entity instanceof Actor ) {
                // Sets the flag that drawUnit tests to draw through drawFadedSprite, and clears
                // flag 8. Ids that do not resolve to an Actor are ignored.
                entity.setFlags( 134217728 );
                entity.clearFlags( 8 );
                Actor.fadeIds[Actor.fadeCount] = (short) id;
                Actor.fadeModes[Actor.fadeCount] = (short) mode;
                // Fade-in starts fully transparent (0); modes 2 and 3 start opaque (255).
                Actor.fadeAlphas[Actor.fadeCount] = (short) ( ( mode == 1 ) ? 0 : 255 );
                ++Actor.fadeCount;
            }
        }
    }

    private static int indexOfFade( final int id ) {
        for ( int i = 0; i < Actor.fadeCount; ++i ) {
            if ( Actor.fadeIds[i] == id ) return i;
        }
        return-1;
    }

    private static int fadeAlphaOf( final int id ) {
        final int indexOfFade = indexOfFade( id );
        // An id with no fade slot draws at full alpha, 255.
        return ( indexOfFade == -1 ) ? 255 : Actor.fadeAlphas[indexOfFade];
    }

    static void stopFade( final int id ) {
        removeFadeAt( indexOfFade( id ) );
    }

    private static void removeFadeAt( final int slot ) {
        // A negative slot (stopFade on an id with no fade) or an empty table does nothing.
        if ( Actor.fadeCount <= 0 || slot < 0 ) return;
        // Only a finished fade-out clears the fade flag and deactivates the entity. stopFade on a
        // mode-2 fade therefore deactivates it at once, while other modes keep the fade flag set.
        if ( Actor.fadeModes[slot] == 2 ) {
            final Entity entity = World.getEntryByIndex( Actor.fadeIds[slot] );
            if ( entity instanceof Actor ) {
                entity.clearFlags( 134217728 );
                entity.setActive( false );
            }
        }
        // Swap-remove: the last slot is copied over the removed one, so the order of slots is not
        // kept.
        final int last = Actor.fadeCount - 1;
        Actor.fadeIds[slot] = Actor.fadeIds[last];
        Actor.fadeModes[slot] = Actor.fadeModes[last];
        Actor.fadeAlphas[slot] = Actor.fadeAlphas[last];
        --Actor.fadeCount;
    }

    // Fade modes: 1 fades in, 2 fades out and deactivates, 3 fades out and then back in.
    static void updateAll() {
        // Each call moves alpha by 5. A fade-in goes 0, 5, … 255 and is removed on the 52nd call,
        // when it reaches 260 and is clamped. A fade-out reaches 0 on the 51st call and is removed
        // on the next one.
        for ( int i = 0; i < Actor.fadeCount; ++i ) {
            switch ( Actor.fadeModes[i] ) {
                case 1: {
                    Actor.fadeAlphas[i] += 5;
                    if ( Actor.fadeAlphas[i] <= 255 ) break;
                    Actor.fadeAlphas[i] = 255;
                    removeFadeAt( i );
                    break;
                }
                case 2: {
                    Actor.fadeAlphas[i] -= 5;
                    if ( Actor.fadeAlphas[i] >= 0 ) break;
                    Actor.fadeAlphas[i] = 0;
                    removeFadeAt( i );
                    break;
                }
                case 3: {
                    Actor.fadeAlphas[i] -= 5;
                    if ( Actor.fadeAlphas[i] >= 0 ) break;
                    Actor.fadeAlphas[i] = 0;
                    // Mode 3 turns into a fade-in from 0 in the same slot, so it is never removed
                    // while fading out.
                    Actor.fadeModes[i] = 1;
                    break;
                }
            }
        }
    }

    static boolean canControl() {
        return World.isPlaying() && World.activeMenu == -1 && World.currentScreen == 1;
    }

    static void placeUnit( final Route route, final int n, final int n2 ) {
        // A null route is ignored; otherwise the route is placed, drawn, and stepped one frame.
        if ( route == null ) return;
        route.setPosition( n, n2 );
        route.draw();
        route.advance( 1 );
    }

    static void computeBounds( final Route route, final int[] array ) {
        final Animation2 sprite = route.sprite;
        final int animation = route.animation;
        final int frame = route.frame;
        final int flags = route.flags;
        // The bounds statics start at the opposite extremes, so the first widened edge replaces
        // them. If nothing widens them, the output keeps MAX/MIN values.
        Animation2.boundsMinX = Integer.MAX_VALUE;
        Animation2.boundsMinY = Integer.MAX_VALUE;
        Animation2.boundsMaxX = Integer.MIN_VALUE;
        Animation2.boundsMaxY = Integer.MIN_VALUE;
        Animation2.measureMode = 1;
        // The frame is painted with a null canvas at the origin while measureMode is 1, and the
        // four statics are read back as min x, min y, max x, max y in sprite-local pixels.
        // measureMode is reset after the paint so that later paints are not treated as
        // measurement.
        sprite.paintAnimFrame( null, animation, frame, 0, 0, flags );
        Animation2.measureMode = 0;
        array[0] = Animation2.boundsMinX;
        array[1] = Animation2.boundsMinY;
        array[2] = Animation2.boundsMaxX;
        array[3] = Animation2.boundsMaxY;
    }

    Route occupant;
    byte zone;

    Actor() {
        this.occupant = null;
        this.zone = 0;
    }

    // Positions are fixed point with 8 fractional bits.
    final int[] computeScreenRect( int[] bounds ) {
        // With no occupant the shared Entity.tempRect is returned and the argument is ignored.
        // With animation -1 the array is returned without being written.
        if ( this.occupant == null ) {
            bounds = Entity.tempRect;
        }
        else {
            if ( bounds == null ) {
                bounds = Entity.tempQuad;
            }
            if ( this.occupant.animation != -1 ) {
                prepare( this.occupant.sprite );
                computeBounds( this.occupant, bounds );
                // Pixel bounds are shifted into 24.8 fixed point and offset by the position. For
                // example, posX 25600 (100 px) and min x -10 give 25600 - 2560 = 23040, which is
                // 90 px.
                bounds[0] = this.posX + ( bounds[0] << 8 );
                bounds[1] = this.posY + ( bounds[1] << 8 );
                bounds[2] = this.posX + ( bounds[2] << 8 );
                bounds[3] = this.posY + ( bounds[3] << 8 );
            }
        }
        return bounds;
    }

    final void computeDrawRect( final int[] array ) {
        // The third and fourth values are treated as extents. Each is shifted and added to the new
        // left or top to give right or bottom. For x -8, width 16 and posX 12800, the result is
        // left 10752 and right 14848.
        this.occupant.sprite.getFrameRect( this.occupant.animation, this.occupant.frame, 0, array, this.occupant.flags, true );
        array[0] <<= 8;
        array[0] += this.posX;
        array[1] <<= 8;
        array[1] += this.posY;
        array[2] <<= 8;
        array[2] += array[0];
        array[3] <<= 8;
        array[3] += array[1];
    }

    void prepare( final Animation2 zone ) {
    }

    @Override
    final void applyMask( final boolean b ) {
        if ( this.occupant == null ) return;
        final Animation2 sprite = this.occupant.sprite;
        final int index = this.occupant.getFrame();
        // The element count of the current frame comes from consecutive frameOffsets entries. A
        // frame with no elements, or a sprite without offsets, marks nothing.
        final int n = ( sprite.frameOffsets != null ) ? ( sprite.frameOffsets[index + 1] - sprite.frameOffsets[index] ) : 0;
        if ( n <= 0 ) return;
        final int animation = this.occupant.animation;
        final int offsetX = sprite.getFrameOffsetX( animation, 0 );
        final int offsetY = sprite.getFrameOffsetY( animation, 0 );
        // Builds the same fixed-point left/top/right/bottom rectangle as computeDrawRect in the
        // shared tempQuad, but first adds the animation's first-frame offset to x and y.
        sprite.getFrameRect( animation, this.occupant.frame, 0, Entity.tempQuad, this.occupant.flags, false );
        final int[] tempQuad = Entity.tempQuad;
        final int n2 = 0;
        tempQuad[n2] += offsetX;
        final int[] tempQuad2 = Entity.tempQuad;
        final int n3 = 0;
        tempQuad2[n3] <<= 8;
        final int[] tempQuad3 = Entity.tempQuad;
        final int n4 = 0;
        tempQuad3[n4] += this.posX;
        final int[] tempQuad4 = Entity.tempQuad;
        final int n5 = 1;
        tempQuad4[n5] += offsetY;
        final int[] tempQuad5 = Entity.tempQuad;
        final int n6 = 1;
        tempQuad5[n6] <<= 8;
        final int[] tempQuad6 = Entity.tempQuad;
        final int n7 = 1;
        tempQuad6[n7] += this.posY;
        final int[] tempQuad7 = Entity.tempQuad;
        final int n8 = 2;
        tempQuad7[n8] <<= 8;
        final int[] tempQuad8 = Entity.tempQuad;
        final int n9 = 2;
        tempQuad8[n9] += Entity.tempQuad[0];
        final int[] tempQuad9 = Entity.tempQuad;
        final int n10 = 3;
        tempQuad9[n10] <<= 8;
        final int[] tempQuad10 = Entity.tempQuad;
        final int n11 = 3;
        tempQuad10[n11] += Entity.tempQuad[1];
        int n12;
        // The value passed to markArea is 0 when b is false. Otherwise it is 21 for types 13 and
        // 28 or for category 0 with subtype 18, and 20 for everything else.
        if ( b ) {
            final int group = this.getSubtype();
            final int group2 = this.getCategory();
            switch ( this.type ) {
                default: {
                    n12 = 20;
                    if ( group2 == 0 && group == 18 ) {
                        n12 = 21;
                    }
                    break;
                }
                case 13:
                case 28: {
                    n12 = 21;
                    break;
                }
            }
        }
        else {
            n12 = 0;
        }
        World.markArea( Entity.tempQuad, n12, 1 );
    }

    @Override
    public final void handleEvent( final CanvasPainter canvasPainter ) {
        if ( this.occupant != null ) {
            // Route positions are whole pixels, so the fixed-point position drops its 8 fractional
            // bits.
            this.occupant.setPosition( this.posX >> 8, this.posY >> 8 );
        }
        this.paintBody( canvasPainter );
        this.computeScreenRect( Entity.tempQuad );
        // tempQuad is shared, and the nested handleEvent of another actor overwrites it, so a copy
        // restores it after each redraw.
        final int[] savedQuad = Entity.tempQuad.clone();
        final Vector entities = World.visibleDecorations;
        for ( int i = 0; i < entities.size(); ++i ) {
            final Actor actor = (Actor) entities.elementAt( i );
            // Redraw overlapping actors clipped to the shared area.
            if ( !actor.hasFlags( 256 ) && World.isOccludedBy( this, actor ) && World.intersects( Entity.tempQuad, actor.bounds ) ) {
                // The clip is the intersection of both fixed-point rectangles, converted to
                // pixels. For example, this rectangle spans 2560..7680 and the other 5120..10240,
                // so the clip starts at 20 px and is 10 px wide.
                final int maxClip = Math.max( Entity.tempQuad[0], actor.bounds[0] );
                final int maxClip2 = Math.max( Entity.tempQuad[1], actor.bounds[1] );
                canvasPainter.setClipRegion( maxClip >> 8, maxClip2 >> 8, ( Math.min( Entity.tempQuad[2], actor.bounds[2] ) - maxClip ) >> 8, ( Math.min( Entity.tempQuad[3], actor.bounds[3] ) - maxClip2 ) >> 8 );
                actor.handleEvent( canvasPainter );
                World.resetClip( canvasPainter );
                System.arraycopy( savedQuad, 0, Entity.tempQuad, 0, savedQuad.length );
            }
        }
        World.finishDraw( canvasPainter, Entity.tempQuad );
    }

    void paintBody( final CanvasPainter canvasPainter ) {
        switch ( this.type ) {
            // Types 29 and 36 paint nothing here, although handleEvent still redraws overlapping
            // actors for them.
            case 29:
            case 36: {
                return;
            }
            default: {
                this.drawUnit( canvasPainter );
            }
        }
    }

    final void drawUnit( final CanvasPainter canvasPainter ) {
        if ( this.occupant == null ) return;
        // On screen 17, enemies and types 5, 8, 11, 23 and 24 are not drawn. All other cases draw
        // the same way as on other screens.
        if ( World.currentScreen == 17 ) {
            if ( ( this instanceof EnemyUnit ) || this.type == 24 || this.type == 23 || this.type == 11 || this.type == 5 || this.type == 8 ) return;
            this.prepare( this.occupant.sprite );
            if ( this.hasFlags( 134217728 ) ) {
                // The fade table is looked up by group; an actor without a slot there draws at
                // alpha 255.
                World.drawFadedSprite( canvasPainter, this.occupant, fadeAlphaOf( this.group ) );
            }
            else {
                this.occupant.draw();
            }
        }
        else {
            this.prepare( this.occupant.sprite );
            if ( this.hasFlags( 134217728 ) ) {
                World.drawFadedSprite( canvasPainter, this.occupant, fadeAlphaOf( this.group ) );
            }
            else {
                this.occupant.draw();
            }
        }
    }

    @Override
    public void writeState( final Stream stream ) {
        super.writeState( stream );
        // Writes -1 when there is no occupant. readState calls setAnim on the occupant, so refresh
        // must have created it before a state is read.
        stream.writePacked( (short) ( ( this.occupant == null ) ? -1 : this.occupant.animation ), 2 );
    }

    @Override
    public void readState( final Stream stream ) {
        super.readState( stream );
        this.occupant.setAnim( (short) stream.readPacked( 2 ), -1 );
    }

    @Override
    final void setPosition( final int n, final int n2 ) {
        super.setPosition( n, n2 );
        // Units update their own state first. If the unit is a GameScene, or shares its group with
        // the controller's selected unit, the controller's marker takes the unit's layer and the
        // target is updated.
        if ( this instanceof Unit ) {
            final Unit unit = (Unit) this;
            unit.updateState();
            // A locked unit retargets without the blocked-area check and returns before the zone
            // update below.
            if ( unit.locked ) {
                if ( World.controller != null && World.controller.marker != null && ( unit instanceof GameScene || ( World.controller.selectedUnit != null && World.controller.selectedUnit.group == this.group ) ) ) {
                    World.controller.marker.layer = unit.layer;
                    World.controller.updateTarget();
                }
                return;
            }
            if ( World.controller != null && World.controller.marker != null && ( unit instanceof GameScene || ( World.controller.selectedUnit != null && World.controller.selectedUnit.group == this.group ) ) && !World.controller.marker.isAreaBlocked( World.controller.marker.posX, World.controller.marker.posY ) ) {
                World.controller.marker.layer = unit.layer;
                World.controller.updateTarget();
            }
        }
        // Type 5 with unitKind 1006, and types 27, 30, 32, 33, 35 and 37, keep their zone and
        // raise no tile command.
        switch ( this.type ) {
            case 5: {
                if ( ( (Unit) this ).unitKind == 1006 ) {
                    return;
                }
                break;
            }
            case 27:
            case 30:
            case 32:
            case 33:
            case 35:
            case 37: {
                return;
            }
            default: {
                break;
            }
        }
        if ( this.isHidden() ) return;
        // Tiles are 20 pixels square. For example, posX 51200 is 200 px, which is tile column 10.
        final int tile = World.getTileType( ( this.posX >> 8 ) / 20, ( this.posY >> 8 ) / 20 );
        // The zone is the top two bits of the tile byte, so 197 (0xC5) gives 3. A tile of 255 is
        // stored as-is, which the byte cast turns into -1.
        this.zone = (byte) ( ( tile == 255 ) ? tile : ( ( tile & 0xFF ) >> 6 ) );
        this.onCommand( this, 33, 0, 0, tile );
    }

    final void setFrame( final int n, final int n2 ) {
        this.applyFrame( n, n2, false );
    }

    final void setFrameIndex( final int n ) {
        this.applyFrame( n, -1, false );
    }

    @Override
    public void update() {
    }

    final void applyFrame( final int n, final int n2, final boolean b ) {
        if ( this.occupant == null ) return;
        int n3;
        // Indices below -1, or at or past the sprite's animation count, become -1. With five
        // animations, index 7 gives -1.
        if ( n >= -1 ) {
            final Animation2 sprite = this.occupant.sprite;
            n3 = ( ( ( sprite.animations == null ) ? 0 : sprite.animations.length ) <= n ) ? -1 : n;
        }
        else {
            n3 = -1;
        }
        // Only the low two bits of the actor's flags are copied to the route.
        this.occupant.flags = ( this.flags & 0x3 );
        this.occupant.setAnim( n3, n2, b );
    }

    void onCreated() {
    }

    @Override
    public void refresh() {
        if ( this.isActive() ) {
            final int category = this.getCategory();
            final int subtype = this.getSubtype();
            // Any exception while building the route, such as a category or subtype outside the
            // tileSprites table, leaves occupant null, and drawing and bounds then skip it.
            // Non-enemies of category 2 get no route here.
            if ( category != 2 ) {
                try {
                    this.occupant = new Route( World.tileSprites[category][subtype], 0, 0 );
                    this.applyFrame( this.attributes[3], -1, false );
                    this.onCreated();
                }
                catch ( Exception ex ) {
                    this.occupant = null;
                }
            }
            else if ( this instanceof EnemyUnit ) {
                final EnemyUnit enemyUnit = (EnemyUnit) this;
                short n2 = 0;
                // The enemy stat comes from attributes[6] for types 2 and 34 and from
                // attributes[4] otherwise, and all enemies share World.enemySprite.
                switch ( enemyUnit.type ) {
                    default: {
                        n2 = attributes[4];
                        break;
                    }
                    case 2:
                    case 34: {
                        n2 = attributes[6];
                        break;
                    }
                }
                enemyUnit.setStat( n2 );
                this.occupant = new Route( World.enemySprite, 0, 0 );
                this.applyFrame( this.attributes[3], -1, false );
            }
        }
        int setFlags = 0;
        // Each type maps to a fixed set of flag bits. Types not listed pass 0.
        switch ( this.type ) {
            case 1: {
                if ( !this.hasFlags( 16 ) ) {
                    setFlags = 67108864;
                    break;
                }
                setFlags = 0;
                break;
            }
            case 23:
            case 24: {
                setFlags = -1073709040;
                break;
            }
            case 9:
            case 18:
            case 20:
            case 34:
            case 2: {
                setFlags = -1073639408;
                break;
            }
            case 3:
            case 5: {
                setFlags = -1073643504;
                break;
            }
            case 11: {
                setFlags = -1073639408;
                break;
            }
            case 8: {
                if ( !this.hasFlags( 16384 ) ) {
                    setFlags = 256;
                    break;
                }
                setFlags = 0;
                break;
            }
            case 10:
            case 12:
            case 26:
            case 101:
            case 102:
            case 1001: {
                setFlags = 32896;
                break;
            }
            case 13:
            case 30: {
                setFlags = 16;
                break;
            }
            case 21: {
                setFlags = -2147483632;
                break;
            }
            case 22: {
                setFlags = 65808;
                break;
            }
            case 28: {
                setFlags = 67112976;
                break;
            }
            case 27:
            case 32: {
                setFlags = 1073741824;
                break;
            }
            case 7: {
                setFlags = 1073807360;
                break;
            }
            case 33:
            case 35: {
                setFlags = 0;
                break;
            }
            case 31: {
                setFlags = 67108880;
                break;
            }
            case 19: {
                setFlags = 65536;
                break;
            }
        }
        this.setFlags( setFlags );
        // refreshPosition goes through setPosition, so the zone and tile command are refreshed
        // after the new flags are set.
        this.refreshBox();
        this.refreshPosition();
        // The area is masked only when flag 67108864 is set and flag 8 is clear.
        if ( this.hasFlags( 67108864 ) && !this.hasFlags( 8 ) ) {
            this.applyMask( true );
        }
        // Flag 128 puts the actor on layer 25600 and takes precedence over flag 256, which gives
        // -25600.
        if ( this.hasFlags( 128 ) ) {
            this.layer = 25600;
        }
        else if ( this.hasFlags( 256 ) ) {
            this.layer = -25600;
        }
        if ( this.hasFlags( 48 ) ) {
            this.getBounds();
        }
    }

    @Override
    int[] getBounds() {
        // The bounds array is allocated once and then reused.
        if ( this.bounds == null ) {
            this.bounds = new int[4];
        }
        switch ( this.type ) {
            case 8: {
                // A type-8 actor with flag 16384, the same case isHidden reports, gets a zero-size
                // rectangle at its position.
                if ( this.hasFlags( 16384 ) ) {
                    this.bounds[0] = this.bounds[2] = this.posX;
                    this.bounds[1] = this.bounds[3] = this.posY;
                    break;
                }
                this.bounds = this.computeScreenRect( this.bounds );
                break;
            }
            default: {
                // Without an occupant, the bounds keep whatever values they last held.
                if ( this.occupant != null ) {
                    this.bounds = this.computeScreenRect( this.bounds );
                }
                break;
            }
        }
        return this.bounds;
    }

    final void updateMotion() {
        if ( this.occupant == null ) return;
        // The animation advances only while flag 1024 is set.
        if ( this.hasFlags( 1024 ) ) {
            this.occupant.advance( 1 );
        }
    }

    final int getCategory() {
        int n = 2;
        // Enemies map to category 0 when attributes[2] is 1 and to category 2 otherwise; other
        // actors read attributes[1].
        if ( this instanceof EnemyUnit ) {
            if ( this.attributes[2] == 1 ) {
                n = 0;
            }
        }
        else {
            n = this.attributes[1];
        }
        return n;
    }

    final int getSubtype() {
        int n = this.attributes[2];
        // For enemies the subtype is 12 when attributes[2] is 1 and 0 otherwise, matching the two
        // enemy cases in getCategory.
        if ( this instanceof EnemyUnit ) {
            if ( n == 1 ) {
                n = 12;
            }
            else {
                n = 0;
            }
        }
        return n;
    }

    final int currentFrame() {
        return this.frameValue( this.occupant.animation );
    }

    final boolean isInView() {
        // Tests the stored bounds, so getBounds must have filled them for the result to reflect
        // the current position.
        return World.isInPlayerBox( this.bounds );
    }

    void refreshBox() {
        // Only types 29 and 36 compute bounds here; refresh does the same for actors flagged with
        // bits 16 or 32.
        switch ( this.type ) {
            case 29:
            case 36: {
                this.getBounds();
            }
        }
    }

    final void refreshPosition() {
        this.setPosition( this.posX, this.posY );
    }

    boolean isHidden() {
        boolean b = false;
        switch ( this.type ) {
            case 8: {
                if ( this.hasFlags( 16384 ) ) {
                    b = true;
                    break;
                }
                break;
            }
        }
        return b;
    }

    boolean isActive() {
        // Always true here, so refresh builds a route for every Actor that does not override this.
        return true;
    }

    // Lost with the rest of the class and written from their calls: each keeps the signature its
    // callers use and returns a neutral value, as no surviving code fixes more of what it did.
    static boolean isPaused() { return false; }
    void reset() {}
    void setState(int p0) {}
    void hideIfPending() {}
    public void reinit() {}
    int[] updateBounds() { return null; }
}
