/*
 * Drives many kinds of level object through one class, with the behaviour picked by entityType:
 * types 12, 24, 57, 58, 61, 65, 68, 69, 70, 72, 75, 77 and 81 each have their own branches.
 * onBoundsSet and the spawn methods read spawn data from tileIndices or from arguments and set the
 * tile, layer, flags, hit points and first animation. updateLogic then advances each kind once per
 * frame, mostly by moving to the next moveTarget animation when isIdle or isLocked changes.
 * onActivate and onDeactivate add the unit to, and remove it from, numbered lists on the host
 * Board, and the neighbour scans walk those lists. timers[6] serves as a per-unit countdown,
 * cooldown is the damage the unit deals through getRange, and shape, sideShape and shapeBounds are
 * the collision boxes that onPrepare recomputes from the position.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

/**
 * Every variant shares the same fields, so a value such as energy or cooldown means different
 * things depending on entityType and on which method last set it.
 */
public final class GameUnit extends AnimatedUnit
{
    /**
     * Static, so one value is shared by every instance.
     */
    static int maxHealth = 5000;
    /**
     * Speed passed to subSprites[0].push when startBuild launches a pickup sideways.
     */
    public static int startFrame;
    /**
     * Static tuning values shared by every instance; the ones below are read by the movement,
     * targeting and launch code in this class.
     */
    public static int moveSpeed;
    /**
     * Copied into subSprites[1].speed whenever a pickup is thrown up or bounced in startBuild and
     * releaseSoundHandle.
     */
    public static int gaugeColor;
    /**
     * Vertical launch amount for subSprites[1]: startBuild uses the full value and the bounce in
     * releaseSoundHandle uses half of it (gaugeWidth >> 1).
     */
    public static int gaugeWidth;
    /**
     * Type 75 ends its run once subSprites[0].position drops below this value; blendFixed also
     * uses it to derive the speed change.
     */
    public static int maxDistance;
    /**
     * Amount that type 65 subtracts from the top and bottom of its local probe box while it is
     * still moving over tiles that are not all type 19.
     */
    public static int stepHeight;
    public static int defaultHealth;
    /**
     * Subtracted from posZ in notifyTarget when the unit's action is 26, in place of the top-edge
     * formula used for other actions.
     */
    public static int offsetY;
    /**
     * Speed at which subSprites[0] walks a pickup toward the player's current position.
     */
    public static int projectileSpeed;
    /**
     * Added to the random launch distance in launchAt and used, negated, as the vertical move for
     * subSprites[1].
     */
    public static int muzzleOffset;
    /**
     * Static tuning values shared by every instance; the ones below are read by the movement,
     * targeting and launch code in this class.
     */
    public static int attackRange;
    public static int reloadTime;
    /**
     * Two tile ids for type 72, picked by tileIndices[9] in onBoundsSet; any index other than 0 or
     * 1 throws ArrayIndexOutOfBoundsException there.
     */
    private static final int[] stateCodes;
    /**
     * Inset from each side of the map bounds used to clamp the x position of the type 75 marker.
     */
    public static int marginX;
    /**
     * Added to posY when placing the type 75 marker above the unit.
     */
    public static int labelOffset;
    /**
     * Horizontal distance from the player within which type 75 resumes its marker; the sign that
     * counts depends on the reversed flag.
     */
    public static int approachDistance;
    /**
     * Player distance within which a special type B unit may become the auto target in
     * updateTargeting.
     */
    public static int detectRange;
    /**
     * Player distance within which an ordinary type 12 or 70 unit may become the auto target, and
     * only while isLocked is true.
     */
    public static int lockRange;
    /**
     * Passed by launchProjectile as the n3 argument of spawnWithDelay, where it becomes timers[7],
     * or written into timers[6] of an existing type 12 unit.
     */
    public static int baseDamage;
    /**
     * Shared across all instances: saveSpawnData writes entries 0 and 1, and any reader sees the
     * last values written by any unit.
     */
    public static short[] savedSpawnData;
    /**
     * Four x,z corner pairs (8 ints) for type 58, allocated in onBoundsSet, filled in world
     * coordinates by onPrepare and tested edge by edge in onLink.
     */
    private int[] hitPolygon;
    /**
     * Latched by type 65 the first frame its probe finds every sampled tile to be type 19; it is
     * cleared again only when aiState 2 restarts the push.
     */
    private boolean isBlocked;
    /**
     * Set by applyTimerStart and cleared by clearForceStop and onReset; canSwitch reports it to
     * the parent class.
     */
    private boolean forceStop;
    /**
     * False for units made by the spawn helpers so updateTargeting ignores them; the constructor,
     * onReset and resetState set it back to true.
     */
    private boolean canAct;
    /**
     * Reused per variant: the coins a pickup gives through addCoins, the gate that must be above 0
     * before a type 12 unit fires, and the value getMaxAnimStates returns.
     */
    private int energy;
    /**
     * Returned by getRange, and onAttachedTo subtracts the attacker's getRange from its own hit
     * points, so this works as the damage the unit deals; for example beginCooldown sets 50 and
     * spawnWithDelay sets 2.
     */
    private int cooldown;
    /**
     * Number of onFinish calls left in the firing phases of updateLogic; it starts at 5 and
     * onReset refills it.
     */
    private int shotsLeft;
    
    static {
        final int[] array = { 2, 2, 2, 2, -1, 2, 2 };
        // baseDamage, defaultHealth and reloadTime all start at 5000 and are used as countdown
        // lengths: spawnAt puts defaultHealth in timers[6], spawnIdle and the type 17 loop put in
        // reloadTime, and launchProjectile passes baseDamage on.
        GameUnit.baseDamage = 5000;
        final int[] array2 = { 1175278, 16744703, 16755251 };
        GameUnit.defaultHealth = 5000;
        GameUnit.reloadTime = 5000;
        stateCodes = new int[] { 11, 42 };
        // Sized 7 although saveSpawnData writes only indices 0 and 1.
        GameUnit.savedSpawnData = new short[7];
    }
    
    /**
     * The unit starts able to act, with no energy or cooldown and five shots; the same shot count
     * and canAct value are restored by onReset.
     */
    public GameUnit(final Board host) {
        super(host);
        this.forceStop = false;
        this.canAct = true;
        this.energy = 0;
        this.cooldown = 0;
        this.shotsLeft = 5;
    }
    
    /**
     * Writes straight into the inherited timers array; the callers here use index 6 for the
     * lifetime countdown and index 7 for the delay given to spawnWithDelay.
     */
    private void setStat(final int index, final int value) {
        this.timers[index] = value;
    }
    
    /**
     * Moves shapeBounds to the current position first, so shapeBounds[1] is a world coordinate,
     * then asks actor to walk with code n to a point on this unit's x. With action 26 the target z
     * is posZ - offsetY; otherwise it is the top edge minus baseWidth << 4, so a baseWidth of 4
     * puts the point 64 units above that edge.
     */
    private void notifyTarget(final Actor actor, final int n, final boolean b) {
        final byte action = this.action;
        offsetRect(this.shapeBounds, this.posX, this.posZ);
        if (action == 26) {
            actor.walkTo(n, this.posX, this.posZ - GameUnit.offsetY, b);
        }
        else {
            actor.walkTo(n, this.posX, this.shapeBounds[1] - (GameEngine.baseWidth << 4), b);
        }
    }
    
    private void setAction(final int action) {
        // The cast keeps only the low 8 bits, so any value outside -128..127 wraps; every call in
        // this class passes a small code such as 24, 65 or 67.
        this.action = (byte)action;
    }
    
    /**
     * Runs each frame for a pickup (state[7] 5) and picks its behaviour by the current moveTarget.
     * Phase 0 covers the throw and bounce, phases 5 to 8 the landing and lifetime, and the rest
     * wait for an animation to finish. When a pickup touches the player's bottom shape it plays a
     * sound, notifies the player's enemy sprite, and either pays coins and starts a fade phase or
     * falls through to the shared end that marks aiState 13 and deactivates.
     */
    private void releaseSoundHandle() {
        final ZombieWoodGameScreen player = LevelScene.player;
        switch (this.getMoveTarget()) {
            case 0: {
                // aiState holds the bounce phase: 10 is falling after startBuild, 9 waits for the
                // mover and then throws again, and 11 bounces on landing.
                switch (this.aiState) {
                    case 9: {
                        final BaseSprite player2 = LevelScene.player;
                        if (this.canMove()) {
                            final int n = this.timers[6];
                            // Under 2000 the sprite blinks: bit 0x80 of the countdown toggles sync
                            // every 128 units, so at 1900 (bit set) it is hidden and at 1800 it is
                            // shown.
                            if (n < 2000) {
                                this.setSyncEnabled((n & 0x80) == 0x0);
                            }
                            if (n <= 0) {
                                this.deactivate();
                            }
                            // Each relaunch steers the pickup at the player's position as it is
                            // now, so it keeps chasing the player.
                            this.subSprites[0].walkTo(player2.posX, player2.posZ, GameUnit.projectileSpeed, true);
                            this.subSprites[1].moveTo3D(0, GameEngine.baseWidth, 0, GameUnit.gaugeWidth >> 1);
                            this.subSprites[1].speed = GameUnit.gaugeColor;
                            this.animFrame = (short)(GameEngine.baseWidth << 2);
                            this.aiState = 11;
                        }
                        break;
                    }
                    case 10: {
                        // A negative posY means it has sunk below the ground; it is clamped back
                        // to y 0 before switching to aiState 9.
                        if (this.posY < 0) {
                            this.teleportTo(this.posX, 0, this.posZ);
                            this.onVisibilityChanged();
                            this.aiState = 9;
                        }
                        break;
                    }
                    case 11: {
                        final int position = this.subSprites[1].position;
                        if (this.posY < 0) {
                            final BaseSprite player2 = LevelScene.player;
                            this.subSprites[0].walkTo(player2.posX, player2.posZ, GameUnit.projectileSpeed, true);
                            this.teleportTo(this.posX, 0, this.posZ);
                            // Flips and halves the vertical value so each bounce is lower: -800
                            // becomes 400, and 400 becomes -200.
                            this.subSprites[1].position = -position >> 1;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The pickup test runs every frame in phase 0 whatever the bounce state, so the
                // player can collect the item in mid-bounce.
                if (GameEngine.mathHelper.rectsOverlap(this.shape, player.getBottomShape())) {
                    GameEngine.activeEngine.playSound(11);
                    final Actor enemySprite = player.getEnemySprite();
                    if (enemySprite != null) {
                        enemySprite.onAttackedBy(this);
                    }
                    this.aiState = 13;
                    // Pays the energy set by startBuild, for example 2 when the pickup came from
                    // startAction.
                    ZombieWoodGameScreen.addCoins(this.energy);
                    // Phase 2 then waits for isIdle and breaks to the shared end below, which sets
                    // aiState 13 and deactivates.
                    this.beginMoveDefault(2, false, GameEngine.baseWidth);
                }
                return;
            }
            case 2: {
                if (this.isIdle()) {
                    break;
                }
                return;
            }
            case 3: {
                // Phase 3 pays a fixed 200 coins instead of energy and goes to phase 4, which
                // deactivates once its animation ends.
                if (GameEngine.mathHelper.rectsOverlap(this.shape, player.getBottomShape())) {
                    GameEngine.activeEngine.playSound(11);
                    ZombieWoodGameScreen.addCoins(200);
                    final Actor enemySprite = player.getEnemySprite();
                    if (enemySprite != null) {
                        enemySprite.onAttackedBy(this);
                    }
                    this.beginMoveDefault(4, false, GameEngine.baseWidth);
                }
                return;
            }
            case 4: {
                if (this.isIdle()) {
                    this.deactivate();
                }
                return;
            }
            case 5: {
                // Waits until the item reaches the ground, then moves to layer 1 and loops phase
                // 6.
                if (this.posY <= 0) {
                    this.onVisibilityChanged();
                    this.setLayer(1);
                    this.beginMoveDefault(6, true, GameEngine.baseWidth);
                }
                return;
            }
            case 6: {
                // An item whose unit is no longer locked and whose action is 65 (set by launchAt)
                // plays phase 7 and detaches from the player's enemy sprite.
                if (!this.isLocked() && this.action == 65) {
                    this.onVisibilityChanged();
                    this.beginMoveDefault(7, false, GameEngine.baseWidth);
                    final Actor enemySprite = player.getEnemySprite();
                    if (enemySprite != null) {
                        enemySprite.onDetach(this);
                    }
                }
                // Phase 6 can be collected only when the item faces the same way as the player.
                if (GameEngine.mathHelper.rectsOverlap(this.shape, player.getBottomShape()) && this.facing == player.facing) {
                    GameEngine.activeEngine.playSound(27);
                    final Actor enemySprite = player.getEnemySprite();
                    if (enemySprite != null) {
                        enemySprite.onAttackedBy(this);
                    }
                    this.aiState = 13;
                    ZombieWoodGameScreen.addCoins(this.energy);
                    this.beginMoveDefault(7, false, GameEngine.baseWidth);
                }
                final int lifetime = this.timers[6];
                // The value -19870226 is excluded from both the blink and expiry checks, so a
                // countdown holding it neither blinks nor expires here.
                if (lifetime < 1000 && lifetime != -19870226) {
                    this.setSyncEnabled((lifetime & 0x80) == 0x0);
                }
                if (lifetime <= 0 && lifetime != -19870226) {
                    this.deactivate();
                }
                return;
            }
            case 7: {
                if (this.isIdle()) {
                    this.deactivate();
                }
                return;
            }
            case 8: {
                if (this.isIdle()) {
                    // Phase 8 hands over to the looping landed phase 5 once its animation ends.
                    this.beginMoveDefault(5, true, GameEngine.baseWidth);
                }
                return;
            }
            default: {
                // Unlisted phases are collected on contact; the sound depends on whether energy is
                // positive, and the break leads to the shared end below.
                if (GameEngine.mathHelper.rectsOverlap(this.shape, player.getBottomShape())) {
                    if (this.energy > 0) {
                        GameEngine.activeEngine.playSound(11);
                    }
                    else {
                        GameEngine.activeEngine.playSound(27);
                    }
                    final Actor enemySprite = player.getEnemySprite();
                    if (enemySprite != null) {
                        enemySprite.onAttackedBy(this);
                    }
                    break;
                }
                return;
            }
        }
        // Reached from phase 2 once idle and from the default phase on contact; aiState 13 is the
        // collected marker that applySyncFlag checks.
        this.aiState = 13;
        this.deactivate();
    }
    
    /**
     * Keeps one helper in slot 4. If the slot is empty or its isActive4 check fails, a new unit is
     * taken from the host's spawner, set up with spawnWithDelay using baseDamage and moved to this
     * unit's full 3D position. If the slot holds a live type 12 unit, its countdown is refilled
     * through setHealth, which on a GameUnit writes timers[6].
     */
    private void launchProjectile() {
        final Actor actor = (Actor)this.getSlot(4);
        if (actor == null || !actor.isActive4()) {
            final Actor actor2 = ((Actor)this.host).getSpawner();
            actor2.spawnWithDelay(this.posX, this.posZ, this.facing, GameUnit.baseDamage);
            actor2.teleportTo(this.posX, this.posY, this.posZ);
        }
        else if (((EntityRef)actor).entityType == 12) {
            ((Actor)actor).setHealth(GameUnit.baseDamage);
        }
    }
    
    /**
     * Slots 6 and 7 must both hold SubParts, because both are cast and called without a null
     * check. The unit is set to status 3 and unregistered from the host, then the entity with id
     * tileIndices[6] in list 7 is looked up, and its sync is turned off when it lies within
     * LevelScene.hitRadius of this unit.
     */
    private void startPlanting() {
        ((SubPart)this.getSlot(6)).stop();
        ((SubPart)this.getSlot(7)).onExit();
        this.statusCode = 3;
        final Board host = this.host;
        ((Actor)host).unregister(this);
        final EntityRef entity = host.findEntity(this.tileIndices[6], 7);
        if (entity == null) {
            return;
        }
        if (ZombieUnit.distanceBetween((Actor)this, (Actor)entity) < LevelScene.hitRadius) {
            entity.setSyncEnabled(false);
        }
    }
    
    /**
     * Walks host list 11 and hits every type 12 or 61 entry that can interact with this unit and
     * whose bottom shape overlaps this unit's side shape. The hit is delivered as
     * prevUnit.onAttachedTo(this), so the other unit loses hit points equal to this unit's
     * getRange. getPrevUnit returns null for entries without sync or of type 72, and getNextUnit
     * returns null for an idle type 61, so those pairs are skipped. checkTargets then handles list
     * 18.
     */
    private void attackNeighbors() {
        for (EntityRef entityRef = ((LevelScene)this.host).slots[11]; entityRef != null; entityRef = entityRef.getLinkNext(11)) {
            if (entityRef.entityType == 12 || entityRef.entityType == 61) {
                final Actor prevUnit = ((Actor)entityRef).getPrevUnit();
                final Actor nextUnit = this.getNextUnit();
                if (prevUnit != null && nextUnit != null) {
                    if (!prevUnit.canInteract(nextUnit)) {
                        // Inside a for loop, continue still runs getLinkNext, so a skipped entry
                        // does not stop the walk.
                        continue;
                    }
                    if (!GameEngine.mathHelper.rectsOverlap(prevUnit.getBottomShape(), nextUnit.getSideShape())) {
                        continue;
                    }
                    prevUnit.onAttachedTo((Actor)this);
                    this.afterAttach();
                }
            }
        }
        this.checkTargets();
    }
    
    /**
     * Same hit pass as attackNeighbors over host list 18, with two differences: it does not check
     * entity type or canInteract, and it tests the other unit's top shape against this unit's side
     * shape.
     */
    private void checkTargets() {
        for (EntityRef entityRef = ((LevelScene)this.host).slots[18]; entityRef != null; entityRef = entityRef.getLinkNext(18)) {
            final Actor prevUnit = ((Actor)entityRef).getPrevUnit();
            final Actor nextUnit = this.getNextUnit();
            if (prevUnit != null && nextUnit != null) {
                if (!GameEngine.mathHelper.rectsOverlap(prevUnit.getTopShape(), nextUnit.getSideShape())) {
                    continue;
                }
                prevUnit.onAttachedTo((Actor)this);
                this.afterAttach();
            }
        }
    }
    
    /**
     * Clears the player's target and the host's held object only when this unit is the current
     * auto target, so other units' targets are left alone.
     */
    private void releaseTarget() {
        final ZombieWoodGameScreen player = LevelScene.player;
        if (player.getAutoTarget() == this) {
            ((Actor)this.host).clearHeld();
            player.setTarget(null);
        }
    }
    
    /**
     * Swaps to tile 22, plays animation 4 once and plays sound 16. It sets cooldown to 50, which
     * raises the damage getRange reports while in this state.
     */
    private void beginCooldown() {
        this.setTile(2, 22);
        this.beginMoveDefault(4, false, GameEngine.baseWidth);
        this.cooldown = 50;
        GameEngine.activeEngine.playSound(16);
    }
    
    /**
     * Does nothing while the player is in gun mode. Otherwise it rewrites this unit's shape, in
     * place, to a 4096-unit square centred on the old box: a box from x 10000 to 14000 has centre
     * 12000 and becomes 9952 to 14048. The altered shape stays until onPrepare rebuilds it. On
     * overlap the player enters the special state keyed by tileIndices[6] and is moved to the
     * centre at ground level.
     */
    private void moveCarrier() {
        if (LevelScene.player.isInGunMode()) {
            return;
        }
        final int[] shape = this.shape;
        final int[] bottomShape = LevelScene.player.getBottomShape();
        final int n = (shape[0] + shape[2]) / 2;
        final int n2 = (shape[1] + shape[3]) / 2;
        shape[0] = n - 2048;
        shape[1] = n2 - 2048;
        shape[2] = shape[0] + 4096;
        shape[3] = shape[1] + 4096;
        if (GameEngine.mathHelper.rectsOverlap(shape, bottomShape)) {
            final short n3 = this.tileIndices[6];
            LevelScene.player.enterSpecialState(n3, (Actor)this);
            LevelScene.player.teleportTo(n, 0, n2);
        }
    }
    
    /**
     * Copies spawn entries 5 and 6 into the shared static array; the source array needs at least 7
     * elements.
     */
    public static void saveSpawnData(final short[] array) {
        GameUnit.savedSpawnData[0] = array[5];
        GameUnit.savedSpawnData[1] = array[6];
    }
    
    @Override
    public final void loadState(final short[] array) {
        // Applies spawn data before visibility and activation, so the unit is positioned before it
        // joins the host lists.
        this.applySpawn(array);
        this.onVisibilityChanged();
        this.activate();
    }
    
    @Override
    public final void spawnAt(final int x, final int z, int facing) {
        this.teleportTo(x, 0, z);
        this.onVisibilityChanged();
        this.entityType = 12;
        this.setTile(2, 17);
        this.beginMoveDefault(5, true, GameEngine.baseWidth);
        this.activate();
        if (facing == 3) {
            facing = 0;
        }
        this.facing = (byte)facing;
        this.setLayer(1);
        // Done after activate, so the countdown starts from the full defaultHealth value.
        this.setStat(6, GameUnit.defaultHealth);
        this.statusCode = 6;
        this.cooldown = 100;
        this.setHitPoints(Integer.MAX_VALUE);
        this.canAct = false;
    }
    
    @Override
    public final void spawnIdle(final int x, final int z, int facing) {
        this.teleportTo(x, 0, z);
        this.onVisibilityChanged();
        this.entityType = 12;
        this.setTile(2, 17);
        this.beginMoveDefault(8, true, GameEngine.baseWidth);
        this.activate();
        if (facing == 3) {
            facing = 0;
        }
        this.facing = (byte)facing;
        this.setLayer(1);
        // A cooldown of 2 means each hit from this unit costs only 2 hit points.
        this.cooldown = 2;
        this.setStat(6, GameUnit.reloadTime);
        this.setAction(67);
        this.aiState = 0;
        this.setHitPoints(Integer.MAX_VALUE);
        this.canAct = false;
    }
    
    @Override
    public final void placeAt(final int x, final int y, final int z) {
        this.teleportTo(x, y, z);
        this.setSyncEnabled(true);
        this.active = true;
        this.onActivate();
    }
    
    @Override
    public final void restoreFromData(final short[] array) {
        this.applySpawn(array);
        this.onVisibilityChanged();
        this.activate();
        final SubPart slot = (SubPart)((Actor)this.host).getEntity(3);
        slot.onSpecial();
        this.slots[8] = (EntityRef)slot;
    }
    
    @Override
    public final void setDrawPosition(final int x, final int y, final int z) {
        this.teleportTo(x, y, z);
        this.update();
    }
    
    @Override
    public final int updateTargeting(int n) {
        if (this.isSpecialTypeB()) {
            // Special type B units take part only when tileIndices[9] is 1 and the render state is
            // not 4, and they use detectRange instead of lockRange.
            if (this.tileIndices[9] == 1 && this.getRenderState() != 4) {
                final ZombieWoodGameScreen player = LevelScene.player;
                if (!player.isMounted()) {
                    final Actor actor = (Actor)this.host;
                    final int n2 = GameUnit.detectRange;
                    final int approxDistance = GameEngine.mathHelper.approxDistance(this.posX - player.posX, this.posZ - player.posZ);
                    final Actor actor2 = player.getAutoTarget();
                    final Actor actor3 = actor2;
                    if (approxDistance < n2) {
                        if (actor2 != null) {
                            // When this unit is already the target, this test fails and the else
                            // branch reports the target's distance, which is this unit's own
                            // distance.
                            if (approxDistance < n && actor2 != this) {
                                player.setTarget((Actor)this);
                                this.notifyTarget(actor, 23, true);
                                n = approxDistance;
                            }
                            else {
                                this.notifyTarget(actor, 23, false);
                                n = GameEngine.mathHelper.approxDistance(actor3.getX() - player.posX, actor3.getZ() - player.posZ);
                            }
                        }
                        else {
                            player.setTarget((Actor)this);
                            this.notifyTarget(actor, 23, true);
                            n = approxDistance;
                        }
                    }
                    else if (actor2 == this) {
                        player.setTarget((Actor)null);
                        actor.clearHeld();
                    }
                }
            }
        }
        else {
            final ZombieWoodGameScreen player = LevelScene.player;
            final Actor actor = (Actor)this.host;
            final Actor autoTarget = player.getAutoTarget();
            // Units without sync, or whose canAct is false (the spawn helpers), never hold the
            // target; if they do hold it, it is released at the bottom.
            if (this.needsSync && this.canAct) {
                if (this.entityType == 12 || this.entityType == 70) {
                    final byte action = this.action;
                    // Actions 22 and 24 mean the unit is dying or delayed, so it gives up the
                    // target.
                    if (action == 22) {
                        if (autoTarget == this) {
                            player.setTarget((Actor)null);
                            actor.clearHeld();
                        }
                    }
                    else if (action == 24) {
                        if (autoTarget == this) {
                            player.setTarget((Actor)null);
                            actor.clearHeld();
                        }
                    }
                    else {
                        final int renderState = this.getRenderState();
                        // Render states 1, 5 and 4 are not targetable either.
                        if (renderState == 1 || renderState == 5 || renderState == 4) {
                            if (autoTarget == this) {
                                player.setTarget((Actor)null);
                                actor.clearHeld();
                            }
                        }
                        else if (!player.isMounted()) {
                            final int lockRange = GameUnit.lockRange;
                            final int approxDistance2 = GameEngine.mathHelper.approxDistance(this.posX - player.posX, this.posZ - player.posZ);
                            // A unit within lockRange is still skipped once isLocked turns false,
                            // that is when its hit points are gone or it is inactive.
                            if (approxDistance2 < lockRange && this.isLocked()) {
                                if (autoTarget != null) {
                                    if (approxDistance2 < n && autoTarget != this) {
                                        player.setTarget((Actor)this);
                                        this.notifyTarget(actor, 23, true);
                                        n = approxDistance2;
                                    }
                                    else {
                                        n = GameEngine.mathHelper.approxDistance(((Actor)autoTarget).getX() - player.posX, ((Actor)autoTarget).getZ() - player.posZ);
                                        this.notifyTarget(actor, 23, false);
                                    }
                                }
                                else {
                                    player.setTarget((Actor)this);
                                    this.notifyTarget(actor, 23, true);
                                    n = approxDistance2;
                                }
                            }
                            else if (autoTarget == this) {
                                player.setTarget((Actor)null);
                                actor.clearHeld();
                            }
                        }
                    }
                }
                else if (autoTarget == this) {
                    player.setTarget((Actor)null);
                    actor.clearHeld();
                }
            }
            else if (autoTarget == this) {
                player.setTarget((Actor)null);
                actor.clearHeld();
            }
        }
        return n;
    }
    
    @Override
    public final boolean canAttack(final int n) {
        boolean b = true;
        if (this.entityType == 72) {
            final short[] tileIndices = this.tileIndices;
            if ((n != 5 || tileIndices[9] != 0) && (n != 6 || tileIndices[9] != 1) && tileIndices[9] != 2) {
                b = false;
            }
        }
        else {
            b = false;
        }
        return b;
    }
    
    @Override
    protected final void onAction(final int n) {
        super.onAction(n);
        if (!this.isLocked()) {
            final Actor enemySprite = LevelScene.player.getEnemySprite();
            if (enemySprite != null) {
                enemySprite.onDetach((Actor)this);
            }
        }
    }
    
    @Override
    public final void applyEffect(final int animId, final boolean loop, final int direction, final int speed) {
        this.playAnimation(animId, loop, direction, speed);
    }
    
    @Override
    public final void startBuild(final int n) {
        this.entityType = 24;
        this.setAction(10);
        this.energy = n;
        this.setSyncEnabled(true);
        this.active = true;
        this.setLayer(5);
        this.timers[6] = 10000;
        this.setTile(2, 5);
        this.beginMoveDefault(0, true, GameEngine.baseWidth);
        this.onActivate();
        this.aiState = 10;
        if (GameEngine.mathHelper.computeFrame(0, 2) == 1) {
            this.subSprites[0].push(4, GameUnit.startFrame);
        }
        else {
            this.subSprites[0].push(0, GameUnit.startFrame);
        }
        this.subSprites[1].moveTo3D(0, GameEngine.baseWidth, 0, GameUnit.gaugeWidth);
        this.subSprites[1].speed = GameUnit.gaugeColor;
    }
    
    @Override
    public final void setHealth(final int n) {
        this.timers[6] = n;
    }
    
    @Override
    public final void resetAction(final int n) {
        this.aiState = 0;
    }
    
    @Override
    public final void startAttackWave(int n) {
        if (n == 0) {
            n = 2500;
        }
        this.aiState = 1;
        this.timers[6] = n;
        // cooldown 2 is the damage each wave hit deals through getRange.
        this.cooldown = 2;
        EntityRef linkNext;
        for (linkNext = ((LevelScene)this.host).slots[7]; linkNext != null; linkNext = linkNext.getLinkNext(7)) {
            // Skips itself, because its own sideShape always overlaps its own bounds.
            if (linkNext == this) {
                continue;
            }
            if (linkNext.entityType == 63) {
                final Actor actor = (Actor)linkNext;
                if (GameEngine.mathHelper.rectsOverlap(this.sideShape, actor.getBounds())) {
                    actor.activate();
                }
            }
            else if (linkNext.entityType == 61) {
                final Actor actor2 = (Actor)linkNext;
                if (GameEngine.mathHelper.rectsOverlap(this.sideShape, actor2.getBounds()) && actor2.getActionState() != 1) {
                    actor2.startAttackWave(n);
                }
            }
        }
    }
    
    @Override
    public final void refreshAction(final int value) {
        final int distance = this.getDistance();
        final int divFixed = GameEngine.mathHelper.divFixed(distance, value);
        this.active = true;
        this.setSyncEnabled(true);
        this.beginMoveDefault(this.getMoveTarget(), false, divFixed);
    }
    
    @Override
    public final void deactivate() {
        super.deactivate();
        switch (this.entityType) {
            case 61: {
                this.notifyNeighbors();
                break;
            }
            case 75: {
                ((SubPart)this.getSlot(8)).onStop2();
                break;
            }
            case 81: {
                // aiState 16 survives onReset and makes onBoundsSet skip re-initialising type 81.
                this.aiState = 16;
                this.onPrepare();
                ((Actor)this.host).applyToCells(this.getBounds(), (byte)2, (byte)0);
                break;
            }
        }
        this.releaseTarget();
    }
    
    @Override
    public final void setHealthCap(final int hitPoints) {
        this.setHitPoints(hitPoints);
    }
    
    @Override
    public final boolean isAttacking() {
        // Types 75 and 65 live in host list 23 instead of 11. Because onActivate and onDeactivate
        // both branch on this, the type must not change while the unit is active, or removal
        // targets the wrong list.
        return this.entityType == 75 || this.entityType == 65;
    }
    
    @Override
    protected final void onPrepare() {
        if (this.entityType == 61) {
            return;
        }
        offsetRect(this.shapeBounds, this.posX, this.posZ);
        if (this.entityType == 81) {
            this.shape[0] = -19870226;
            return;
        }
        if (this.entityType == 58) {
            adjustBox(98, this.hitPolygon);
            final int posX = this.posX;
            final int posZ = this.posZ;
            // mirrored orientations swap the polygon's corner pairs
            if (this.colIndex >= 5 && this.colIndex <= 11) {
                // Each group of three XORs swaps two ints without a temporary: x0 with x3, z0 with
                // z3, x1 with x2 and z1 with z2. This reverses the corner order, and it is only
                // safe because each pair uses two different indices.
                this.hitPolygon[0] ^= this.hitPolygon[6];
                this.hitPolygon[6] ^= this.hitPolygon[0];
                this.hitPolygon[0] ^= this.hitPolygon[6];
                this.hitPolygon[1] ^= this.hitPolygon[7];
                this.hitPolygon[7] ^= this.hitPolygon[1];
                this.hitPolygon[1] ^= this.hitPolygon[7];
                this.hitPolygon[2] ^= this.hitPolygon[4];
                this.hitPolygon[4] ^= this.hitPolygon[2];
                this.hitPolygon[2] ^= this.hitPolygon[4];
                this.hitPolygon[3] ^= this.hitPolygon[5];
                this.hitPolygon[5] ^= this.hitPolygon[3];
                this.hitPolygon[3] ^= this.hitPolygon[5];
            }
            int minX = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxZ = Integer.MIN_VALUE;
            // Moves each corner to world coordinates and tracks the min and max. For example,
            // corners from x 100 to 300 at posX 0 give shape x from 99 to 301, because the box is
            // widened by 1 on each side.
            for (int i = 0; i < this.hitPolygon.length >> 1; ++i) {
                this.hitPolygon[i << 1] += posX;
                this.hitPolygon[(i << 1) + 1] += posZ;
                if (this.hitPolygon[i << 1] < minX) {
                    minX = this.hitPolygon[i << 1];
                }
                if (this.hitPolygon[i << 1] > maxX) {
                    maxX = this.hitPolygon[i << 1];
                }
                if (this.hitPolygon[(i << 1) + 1] < minZ) {
                    minZ = this.hitPolygon[(i << 1) + 1];
                }
                if (this.hitPolygon[(i << 1) + 1] > maxZ) {
                    maxZ = this.hitPolygon[(i << 1) + 1];
                }
            }
            this.shape[0] = minX - 1;
            this.shape[1] = minZ - 1;
            this.shape[2] = maxX + 1;
            this.shape[3] = maxZ + 1;
        }
        else {
            offsetBox(0, this.shape, this.posX, this.posZ);
        }
        if (this.getType() == 22) {
            offsetRect(this.sideShape, this.posX, this.posZ);
        }
        else {
            offsetBox(1, this.sideShape, this.posX, this.posZ);
        }
    }
    
    @Override
    public final void onActivate() {
        final Board host = this.host;
        host.add(this, 0);
        switch (this.entityType) {
            case 24: {
                host.add(this, 12);
                break;
            }
            case 69: {
                host.add(this, 20);
                break;
            }
            default: {
                if (this.isAttacking()) {
                    host.add(this, 23);
                    break;
                }
                host.add(this, 11);
                break;
            }
        }
    }
    
    @Override
    public final boolean canMove2() {
        final Actor current = GameEngine.activeEngine;
        new StringBuffer("ID:").append(this.getTopEdge());
        current.clearNotice();
        boolean b2;
        switch (this.entityType) {
            default: {
                b2 = true;
                break;
            }
            case 12: {
                b2 = (this.tileIndices[17] == 1);
                break;
            }
            case 24: {
                b2 = (this.tileIndices[17] == 1);
                break;
            }
            case 72: {
                b2 = (this.tileIndices[10] == 1);
                break;
            }
        }
        return b2;
    }
    
    @Override
    public final void onLateUpdate() {
        if (this.needsSync) {
            if (this.entityType != 61) {
                this.syncState();
            }
            if (this.getSlot(5) != null) {
                switch (this.getMoveTarget()) {
                    case 1:
                    case 2:
                    case 3:
                    case 10:
                    case 11:
                    case 12: {
                        this.colIndex = 2;
                        break;
                    }
                    case 4:
                    case 13: {
                        this.colIndex = 4;
                        break;
                    }
                    case 0:
                    case 9: {
                        this.colIndex = 0;
                        break;
                    }
                    case 5:
                    case 14: {
                        this.colIndex = 12;
                        break;
                    }
                    case 6:
                    case 7:
                    case 8:
                    case 15:
                    case 16:
                    case 17: {
                        this.colIndex = 14;
                        break;
                    }
                }
                final int[] buffer = GameEngine.mathHelper.getBuffer(0);
                adjustBox(99, buffer);
                final int n = buffer[0];
                final int n2 = buffer[1];
                ((SubPart)this.getSlot(5)).onPointerUp(n + this.posX, this.posY - n2, this.posZ);
            }
            final SubPart subPart = (SubPart)this.getSlot(6);
            if (subPart != null) {
                subPart.onAfterTurn();
            }
        }
    }
    
    @Override
    public final int getTargetId() {
        // Reports the kind of hit this unit deals, which other units check in canInteract and
        // onAttachedTo. Action 21 gives 3, action 24 gives 7 and action 23 gives 16. Action 67
        // gives 13 or 14 for aiState 0 or 1 and otherwise falls through to the default. The
        // default is 2, or 10 for type 75.
        if (this.action == 21) {
            return 3;
        }
        if (this.action == 67) {
            if (this.aiState == 0) {
                return 13;
            }
            if (this.aiState == 1) {
                return 14;
            }
        }
        else {
            if (this.action == 24) {
                return 7;
            }
            if (this.action == 23) {
                return 16;
            }
        }
        int n = 2;
        if (this.entityType == 75) {
            n = 10;
        }
        return n;
    }
    
    @Override
    public final int getRange() {
        // Returns cooldown, which onAttachedTo subtracts from the hit points of the unit that was
        // hit.
        return this.cooldown;
    }
    
    @Override
    public final boolean isVisible() {
        // Type 68 counts as visible without asking the parent, so wrapping objects are always
        // drawn.
        return this.entityType == 68 || super.isVisible();
    }
    
    @Override
    public final int getDamage() {
        // colIndex doubles as the attack value here; onLateUpdate and onBoundsSet set it from the
        // animation row.
        return this.colIndex;
    }
    
    @Override
    public final void onReset() {
        super.onReset();
        if (this.getSlot(6) != null) {
            this.startPlanting();
        }
        if (this.entityType != 81) {
            this.aiState = -1;
        }
        this.canAct = true;
        this.shotsLeft = 5;
        this.forceStop = false;
    }
    
    @Override
    protected final void updateLogic() {
        super.updateLogic();
        typeSwitch:
        switch (this.entityType) {
            case 12: {
                // Action 22 is a two-step death: once unlocked it plays phase 1, and when that
                // ends the unit deactivates and detaches from the player's enemy sprite.
                switch (this.action) {
                    case 22: {
                        switch (this.getMoveTarget()) {
                            case 0: {
                                if (!this.isLocked()) {
                                    this.beginMoveDefault(1, false, GameEngine.baseWidth);
                                }
                                break;
                            }
                            case 1: {
                                final Actor enemySprite = LevelScene.player.getEnemySprite();
                                if (this.isIdle()) {
                                    this.deactivate();
                                    if (enemySprite != null) {
                                        enemySprite.onDetach((Actor)this);
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        // Only two paths leave this switch normally and reach the phase 7 call
                        // after it: state 24 phase 6 once unlocked, and state 39 phase 6 once
                        // idle. Every other case exits with break typeSwitch.
                        stateSwitch:
                        switch (this.state[7]) {
                            case 1: {
                                final Actor enemySprite = LevelScene.player.getEnemySprite();
                                // Hit points are read once here, so the thresholds below compare
                                // values from the start of the frame.
                                final short hitPoints = this.hitPoints;
                                final short maxHitPoints = this.maxHitPoints;
                                switch (this.getMoveTarget()) {
                                    case 0: {
                                        if (!this.isLocked()) {
                                            GameEngine.activeEngine.playSound(12);
                                            // Once unlocked, tileIndices[13] picks the death
                                            // sequence: 0 runs 18, 19, 20, 30; 1 runs 24, 25, 26,
                                            // 1; 2 and 3 run 27, 28, 29, 3, with 2 also flipped.
                                            // Any other value starts nothing and the unit stays in
                                            // phase 0.
                                            final short[] tileIndices = this.tileIndices;
                                            short attackStyle;
                                            switch (this.entityType) {
                                                case 12: {
                                                    attackStyle = tileIndices[13];
                                                    break;
                                                }
                                                default: {
                                                    attackStyle = -1;
                                                    break;
                                                }
                                            }
                                            switch (attackStyle) {
                                                case 0: {
                                                    this.beginMoveDefault(18, false, GameEngine.baseWidth);
                                                    break;
                                                }
                                                case 1: {
                                                    this.beginMoveDefault(24, false, GameEngine.baseWidth);
                                                    break;
                                                }
                                                case 2: {
                                                    this.beginMoveDefault(27, false, GameEngine.baseWidth);
                                                    this.setFlippedX(true);
                                                    break;
                                                }
                                                case 3: {
                                                    this.beginMoveDefault(27, false, GameEngine.baseWidth);
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 13: {
                                        if (!this.isLocked()) {
                                            GameEngine.activeEngine.playSound(12);
                                            this.beginMoveDefault(14, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 14: {
                                        // Firing: each time timers[6] goes negative, with shots
                                        // left and positive energy, onFinish spawns one object and
                                        // the countdown restarts at 200, so five shots come 200
                                        // units apart. The unit deactivates when its animation has
                                        // ended and no shots remain.
                                        if (this.timers[6] < 0 && this.shotsLeft > 0 && this.energy > 0) {
                                            this.onFinish();
                                            this.timers[6] = 200;
                                            --this.shotsLeft;
                                        }
                                        if (this.isIdle() && this.shotsLeft <= 0) {
                                            this.deactivate();
                                        }
                                        break;
                                    }
                                    case 16:
                                    case 17: {
                                        if (!this.isLocked()) {
                                            this.beginCooldown();
                                        }
                                        break;
                                    }
                                    case 18: {
                                        // Each step of the death chain calls attackNeighbors every
                                        // frame, so overlapping units keep taking hits until the
                                        // chain moves on.
                                        this.attackNeighbors();
                                        if (this.isIdle()) {
                                            GameEngine.activeEngine.playSound(33);
                                            this.beginMoveDefault(19, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 19: {
                                        this.attackNeighbors();
                                        if (this.isIdle()) {
                                            this.beginMoveDefault(20, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 20: {
                                        this.attackNeighbors();
                                        if (this.isIdle()) {
                                            this.beginMoveDefault(30, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 24: {
                                        this.attackNeighbors();
                                        if (this.isIdle()) {
                                            this.beginMoveDefault(25, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 25: {
                                        this.attackNeighbors();
                                        if (this.isIdle()) {
                                            this.beginMoveDefault(26, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 26: {
                                        this.attackNeighbors();
                                        if (this.isIdle()) {
                                            this.beginMoveDefault(1, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 27: {
                                        this.attackNeighbors();
                                        if (this.isIdle()) {
                                            this.beginMoveDefault(28, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 28: {
                                        this.attackNeighbors();
                                        if (this.isIdle()) {
                                            this.beginMoveDefault(29, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 29: {
                                        this.attackNeighbors();
                                        if (this.isIdle()) {
                                            this.beginMoveDefault(3, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    // Damage changes the animation: below half the maximum it
                                    // plays 33, below full it plays 32, and losing the lock starts
                                    // the cooldown. For example, with a maximum of 100, 40 hit
                                    // points give 33 and 70 give 32.
                                    case 31: {
                                        if (!this.isLocked()) {
                                            this.beginCooldown();
                                            break;
                                        }
                                        if (hitPoints < maxHitPoints >> 1) {
                                            this.statusCode = 6;
                                            this.beginMoveDefault(33, true, GameEngine.baseWidth);
                                            break;
                                        }
                                        if (hitPoints < maxHitPoints) {
                                            this.statusCode = 6;
                                            this.beginMoveDefault(32, true, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    // Sound 40 is requested every frame while phase 32 lasts, and
                                    // falling below half moves on to 33.
                                    case 32: {
                                        GameEngine.activeEngine.playSound(40);
                                        if (!this.isLocked()) {
                                            this.beginCooldown();
                                            break;
                                        }
                                        if (hitPoints < maxHitPoints >> 1) {
                                            this.beginMoveDefault(33, true, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 33: {
                                        if (!this.isLocked()) {
                                            this.beginCooldown();
                                        }
                                        break;
                                    }
                                    // Phases 35 to 37 repeat the 31 to 33 pattern with their own
                                    // animations.
                                    case 35: {
                                        if (!this.isLocked()) {
                                            this.beginCooldown();
                                            break;
                                        }
                                        if (hitPoints < maxHitPoints >> 1) {
                                            this.statusCode = 6;
                                            this.beginMoveDefault(37, true, GameEngine.baseWidth);
                                            break;
                                        }
                                        if (hitPoints < maxHitPoints) {
                                            this.statusCode = 6;
                                            this.beginMoveDefault(36, true, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 36: {
                                        GameEngine.activeEngine.playSound(40);
                                        if (!this.isLocked()) {
                                            this.beginCooldown();
                                            break;
                                        }
                                        if (hitPoints < maxHitPoints >> 1) {
                                            this.beginMoveDefault(37, true, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 37: {
                                        if (!this.isLocked()) {
                                            this.beginCooldown();
                                        }
                                        break;
                                    }
                                    default: {
                                        // Other phases only detach from the player's enemy sprite
                                        // once unlocked; the unit is not deactivated here.
                                        if (!this.isLocked() && enemySprite != null) {
                                            enemySprite.onDetach((Actor)this);
                                        }
                                        break;
                                    }
                                }
                                break typeSwitch;
                            }
                            case 5: {
                                // State 5 is a pickup; all of its logic is in releaseSoundHandle.
                                this.releaseSoundHandle();
                                break typeSwitch;
                            }
                            case 11: {
                                final Actor enemySprite = LevelScene.player.getEnemySprite();
                                final short hitPoints = this.hitPoints;
                                final short maxHitPoints = this.maxHitPoints;
                                switch (this.getMoveTarget()) {
                                    case 6: {
                                        if (!this.isLocked()) {
                                            GameEngine.activeEngine.playSound(12);
                                            this.beginMoveDefault(27, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    // State 11 moves from phase 21 to 22 when hit points fall
                                    // below half the maximum, then to 23 once unlocked, and
                                    // deactivates when 23 ends.
                                    case 21: {
                                        if (hitPoints < maxHitPoints >> 1) {
                                            this.beginMoveDefault(22, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 22: {
                                        if (!this.isLocked()) {
                                            GameEngine.activeEngine.playSound(12);
                                            this.beginMoveDefault(23, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 23: {
                                        if (this.isIdle()) {
                                            this.deactivate();
                                            if (enemySprite != null) {
                                                enemySprite.onDetach((Actor)this);
                                            }
                                        }
                                        break;
                                    }
                                    case 27: {
                                        if (this.timers[6] < 0 && this.shotsLeft > 0 && this.energy > 0) {
                                            this.onFinish();
                                            this.timers[6] = 200;
                                            --this.shotsLeft;
                                        }
                                        if (this.isIdle() && this.shotsLeft <= 0) {
                                            this.deactivate();
                                        }
                                        break;
                                    }
                                    case 31: {
                                        if (!this.isLocked()) {
                                            GameEngine.activeEngine.playSound(12);
                                            this.beginMoveDefault(32, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 32: {
                                        // Same firing rule as above, but when the animation ends
                                        // this phase also detaches from the enemy sprite whether
                                        // or not shots remain.
                                        if (this.timers[6] < 0 && this.shotsLeft > 0 && this.energy > 0) {
                                            this.onFinish();
                                            this.timers[6] = 200;
                                            --this.shotsLeft;
                                        }
                                        if (this.isIdle()) {
                                            if (this.shotsLeft <= 0) {
                                                this.deactivate();
                                            }
                                            if (enemySprite != null) {
                                                enemySprite.onDetach((Actor)this);
                                            }
                                        }
                                        break;
                                    }
                                    case 33: {
                                        if (hitPoints < maxHitPoints) {
                                            this.beginMoveDefault(34, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    // Once unlocked, the slot 4 helper made by launchProjectile is
                                    // deactivated as well before the cooldown starts.
                                    case 34: {
                                        if (!this.isLocked()) {
                                            final Actor actor = (Actor)this.getSlot(4);
                                            if (actor != null) {
                                                actor.deactivate();
                                            }
                                            this.beginCooldown();
                                        }
                                        break;
                                    }
                                    default: {
                                        if (!this.isLocked() && enemySprite != null) {
                                            enemySprite.onDetach((Actor)this);
                                        }
                                        break;
                                    }
                                }
                                break typeSwitch;
                            }
                            case 17: {
                                final Actor enemySprite = LevelScene.player.getEnemySprite();
                                switch (this.getMoveTarget()) {
                                    case 1: {
                                        this.attackNeighbors();
                                        if (this.isIdle()) {
                                            this.beginMoveDefault(2, true, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 2: {
                                        this.attackNeighbors();
                                        // Phase 2 ends when timers[7] runs out. spawnWithDelay
                                        // sets that timer, and the value -19870226 given by
                                        // onBoundsSet is excluded, so such a unit does not expire
                                        // here.
                                        if (this.timers[7] <= 0 && this.timers[7] != -19870226) {
                                            this.deactivate();
                                        }
                                        break;
                                    }
                                    case 5: {
                                        // Sound 45 is requested every frame during phase 5. When
                                        // timers[6] runs out, enterRecover switches the unit to
                                        // tile 22 and phase 2.
                                        GameEngine.activeEngine.playSound(45);
                                        if (this.timers[6] <= 0 && this.timers[6] != -19870226) {
                                            this.statusCode = 0;
                                            this.enterRecover();
                                        }
                                        break;
                                    }
                                    case 7: {
                                        // Phases 7 and 8 swap each time reloadTime runs out, and
                                        // aiState follows (0 for phase 8, 1 for phase 7), so
                                        // getTargetId reports 13 or 14.
                                        if (this.timers[6] <= 0 && this.timers[6] != -19870226) {
                                            this.timers[6] = GameUnit.reloadTime;
                                            this.aiState = 0;
                                            this.beginMoveDefault(8, true, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 8: {
                                        if (this.timers[6] <= 0 && this.timers[6] != -19870226) {
                                            this.timers[6] = GameUnit.reloadTime;
                                            this.aiState = 1;
                                            this.beginMoveDefault(7, true, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    default: {
                                        if (!this.isLocked() && enemySprite != null) {
                                            enemySprite.onDetach((Actor)this);
                                        }
                                        break;
                                    }
                                }
                                break typeSwitch;
                            }
                            case 22: {
                                this.attackNeighbors();
                                if (this.isIdle()) {
                                    this.deactivate();
                                }
                                break typeSwitch;
                            }
                            case 24: {
                                switch (this.getMoveTarget()) {
                                    case 1: {
                                        if (!this.isLocked()) {
                                            GameEngine.activeEngine.playSound(12);
                                            this.beginMoveDefault(5, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 5:
                                    case 7: {
                                        // Phases 5 and 7 finish by detaching, setting aiState 13
                                        // and deactivating.
                                        if (this.isIdle()) {
                                            final Actor enemySprite = LevelScene.player.getEnemySprite();
                                            if (enemySprite != null) {
                                                enemySprite.onDetach((Actor)this);
                                            }
                                            this.aiState = 13;
                                            this.deactivate();
                                        }
                                        break;
                                    }
                                    case 6: {
                                        if (!this.isLocked()) {
                                            GameEngine.activeEngine.playSound(12);
                                            // Leaves stateSwitch instead of typeSwitch, so phase 7
                                            // starts right after the switch.
                                            break stateSwitch;
                                        }
                                        break;
                                    }
                                }
                                break typeSwitch;
                            }
                            case 27: {
                                switch (this.getMoveTarget()) {
                                    case 3: {
                                        this.attackNeighbors();
                                        // Once unlocked, the unit goes to status 4 and layer 1 and
                                        // plays phase 4; when that ends it detaches and plays
                                        // phase 5.
                                        if (!this.isLocked()) {
                                            this.statusCode = 4;
                                            this.beginMoveDefault(4, false, GameEngine.baseWidth);
                                            this.setLayer(1);
                                            GameEngine.activeEngine.playSound(12);
                                        }
                                        break;
                                    }
                                    case 4: {
                                        final Actor enemySprite = LevelScene.player.getEnemySprite();
                                        if (this.isIdle()) {
                                            if (enemySprite != null) {
                                                enemySprite.onDetach((Actor)this);
                                            }
                                            this.beginMoveDefault(5, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                }
                                break typeSwitch;
                            }
                            case 28: {
                                switch (this.getMoveTarget()) {
                                    case 1: {
                                        if (!this.isLocked()) {
                                            GameEngine.activeEngine.playSound(12);
                                            this.beginMoveDefault(24, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 15: {
                                        if (this.hitPoints < this.maxHitPoints) {
                                            this.beginMoveDefault(25, true, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 24: {
                                        if (this.timers[6] < 0 && this.shotsLeft > 0 && this.energy > 0) {
                                            this.onFinish();
                                            this.timers[6] = 200;
                                            --this.shotsLeft;
                                        }
                                        if (this.isIdle() && this.shotsLeft <= 0) {
                                            this.deactivate();
                                        }
                                        break;
                                    }
                                    case 25: {
                                        // While the unit is in phase 25, the spawner launches a
                                        // projectile each time the 3000-unit countdown runs out.
                                        if (this.timers[6] < 0) {
                                            this.timers[6] = 3000;
                                            ((Actor)this.host).getSpawner().launchAt(this.posX, this.posY, this.posZ, this.facing);
                                        }
                                        if (!this.isLocked()) {
                                            this.beginMoveDefault(26, false, GameEngine.baseWidth);
                                            GameEngine.activeEngine.playSound(12);
                                        }
                                        break;
                                    }
                                    case 26: {
                                        if (this.isIdle()) {
                                            this.deactivate();
                                        }
                                        break;
                                    }
                                }
                                break typeSwitch;
                            }
                            case 39: {
                                switch (this.getMoveTarget()) {
                                    case 5: {
                                        if (!this.isLocked()) {
                                            GameEngine.activeEngine.playSound(12);
                                            this.beginMoveDefault(6, false, GameEngine.baseWidth);
                                        }
                                        break;
                                    }
                                    case 6: {
                                        if (this.isIdle()) {
                                            final Actor enemySprite = LevelScene.player.getEnemySprite();
                                            if (enemySprite != null) {
                                                enemySprite.onDetach((Actor)this);
                                            }
                                            break stateSwitch;
                                        }
                                        break;
                                    }
                                }
                                break typeSwitch;
                            }
                            default: {
                                break typeSwitch;
                            }
                        }
                        this.beginMoveDefault(7, false, GameEngine.baseWidth);
                        break;
                    }
                }
                break;
            }
            case 24: {
                // A pickup is handled only while it has sync. The state 18 variant also gives the
                // player its remaining hit points as health when collected.
                if (this.needsSync) {
                    final ZombieWoodGameScreen player = LevelScene.player;
                    switch (this.state[7]) {
                        case 5: {
                            this.releaseSoundHandle();
                            break;
                        }
                        case 18: {
                            final ZombieWoodGameScreen player2 = LevelScene.player;
                            if (GameEngine.mathHelper.rectsOverlap(this.shape, player2.getBottomShape())) {
                                if (this.energy > 0) {
                                    GameEngine.activeEngine.playSound(11);
                                }
                                else {
                                    GameEngine.activeEngine.playSound(27);
                                }
                                final Actor enemySprite = player2.getEnemySprite();
                                if (enemySprite != null) {
                                    enemySprite.onAttackedBy(this);
                                }
                                this.aiState = 13;
                                this.deactivate();
                                // This check runs after deactivate, so deactivate must not clear
                                // hitPoints if the health bonus is to be paid.
                                if (this.hitPoints > 0) {
                                    player2.addHealth(this.hitPoints);
                                }
                            }
                            break;
                        }
                        default: {
                            if (GameEngine.mathHelper.rectsOverlap(this.shape, player.getBottomShape())) {
                                if (this.energy > 0) {
                                    GameEngine.activeEngine.playSound(11);
                                }
                                else {
                                    GameEngine.activeEngine.playSound(27);
                                }
                                final Actor enemySprite = player.getEnemySprite();
                                if (enemySprite != null) {
                                    enemySprite.onAttackedBy(this);
                                }
                                this.aiState = 13;
                                this.deactivate();
                            }
                            break;
                        }
                    }
                    final short[] tileIndices = this.tileIndices;
                    short bonusValue;
                    // The bonus in tileIndices[12] counts only when tileIndices[0] names this same
                    // type, so spawn data from another variant is not read as a bonus.
                    if (tileIndices != null && tileIndices[0] == this.entityType) {
                        bonusValue = tileIndices[12];
                    }
                    else {
                        bonusValue = -1;
                    }
                    if (bonusValue > 0 && GameEngine.mathHelper.rectsOverlap(this.shape, player.getBottomShape())) {
                        ((Actor)this.host).getStats().addValue(601, bonusValue);
                        this.deactivate();
                    }
                }
                break;
            }
            case 57: {
                switch (this.aiState) {
                    case -1:
                    case 0: {
                        final Actor enemySprite = LevelScene.player.getEnemySprite();
                        // Type 57 waits in aiState -1 or 0 until the player's enemy sprite is
                        // ready, then plays sound 31, activates the map area and moves to aiState
                        // 1.
                        if (enemySprite != null && enemySprite.isReady()) {
                            GameEngine.activeEngine.playSound(31);
                            this.aiState = 1;
                            ((Actor)this.host).getMapArea().setActive(true);
                        }
                        break;
                    }
                    case 1: {
                        final Actor enemySprite = LevelScene.player.getEnemySprite();
                        final short[] tileIndices = this.tileIndices;
                        final short direction = tileIndices[9];
                        // The speed from spawn data is in 1024ths: a value of 3 gives 3072.
                        final int speed = tileIndices[10] << 10;
                        if (enemySprite != null && enemySprite.isReady()) {
                            // When the enemy sprite is in phase 3 it is pushed in the spawn-data
                            // direction and told about this trigger; the hit pass runs every frame
                            // while the enemy is ready.
                            if (enemySprite.getPhase() == 3) {
                                this.subSprites[0].push(direction, speed);
                                enemySprite.onTriggered((Actor)this);
                            }
                            this.attackNeighbors();
                        }
                        break;
                    }
                }
                break;
            }
            case 58: {
                final SubPart subPart = (SubPart)this.getSlot(5);
                if (subPart != null) {
                    subPart.onBeforeTurn();
                }
                break;
            }
            case 61: {
                switch (this.aiState) {
                    case 1: {
                        // During a wave, type 61 checks list 18 every frame. When the countdown
                        // goes negative it returns to aiState 0 and ends the wave in its
                        // neighbours.
                        this.checkTargets();
                        if (this.timers[6] < 0) {
                            this.aiState = 0;
                            this.notifyNeighbors();
                        }
                        break;
                    }
                }
                final ZombieWoodGameScreen player = LevelScene.player;
                final int[] sideShape = this.sideShape;
                final int[] bottomShape = player.getBottomShape();
                // Whatever its aiState, the unit resumes the player's slot 13 part while the
                // player stands on a tile other than 20 and overlaps this unit's side shape.
                if (player.getTileAt(player.posX, player.posZ) != 20 && GameEngine.rectsIntersect(bottomShape, sideShape)) {
                    ((SubPart)LevelScene.player.getSlot(13)).resume();
                }
                break;
            }
            case 65: {
                final short[] tileIndices = this.tileIndices;
                switch (this.aiState) {
                    case 2: {
                        // aiState 2 starts the slide along the sprite's rowIndex at a speed of
                        // tileIndices[10] × 1024, and clears isBlocked for the new run.
                        final int speed = tileIndices[10] << 10;
                        this.setSpriteRow(2);
                        this.subSprites[0].push(this.rowIndex, speed);
                        this.aiState = 3;
                        this.isBlocked = false;
                        break;
                    }
                    case 3: {
                        final int moveTarget = this.getMoveTarget();
                        final int[] buffer = GameEngine.mathHelper.getBuffer(0);
                        offsetBox(0, buffer, this.posX, this.posZ);
                        // When offsetBox reports -19870226 in the first element, offsetRect
                        // refills the probe box.
                        if (buffer[0] == -19870226) {
                            offsetRect(buffer, this.posX, this.posZ);
                        }
                        final int n10 = buffer[0];
                        final int n11 = buffer[1];
                        final int n12 = buffer[2];
                        final int n13 = buffer[3];
                        final int posX = this.posX;
                        final int posZ = this.posZ;
                        final Actor host = (Actor)this.host;
                        final int tileAt = host.getTileAt(n10, n11);
                        final int tileAt2 = host.getTileAt(n10, n13);
                        final int tileAt3 = host.getTileAt(n12, n11);
                        final int tileAt4 = host.getTileAt(n12, n13);
                        final int tileAt5 = host.getTileAt(posX, posZ);
                        boolean tileTypesValid = false;
                        // The four probe corners and the centre must all be tile 19 for the
                        // position to count as valid.
                        if (tileAt == 19 && tileAt2 == 19 && tileAt3 == 19 && tileAt4 == 19 && tileAt5 == 19) {
                            tileTypesValid = true;
                        }
                        if (!tileTypesValid && !this.isBlocked) {
                            // Only the local probe box is moved by stepHeight; the unit's position
                            // and shapes stay as they are.
                            buffer[1] -= GameUnit.stepHeight;
                            buffer[3] -= GameUnit.stepHeight;
                            if (moveTarget != 1) {
                                this.beginMoveDefault(1, true, GameEngine.baseWidth);
                            }
                        }
                        else {
                            this.isBlocked = true;
                            // The first blocked frame starts phase 0 and a 1000-unit countdown.
                            // After that, once the tiles are no longer all 19 and the countdown is
                            // negative, the unit stops moving, plays phase 3 and goes to aiState
                            // 4.
                            if (moveTarget != 0) {
                                this.timers[6] = 1000;
                                this.beginMoveDefault(0, true, GameEngine.baseWidth);
                            }
                            final int timer = this.timers[6];
                            if (!tileTypesValid && timer < 0) {
                                GameEngine.activeEngine.playSound(12);
                                this.aiState = 4;
                                this.beginMoveDefault(3, false, GameEngine.baseWidth);
                                this.subSprites[0].stop();
                                break;
                            }
                        }
                        // The player is offered a push every frame while aiState 3 does not end
                        // the slide.
                        LevelScene.player.tryPush((Actor)this);
                        break;
                    }
                    case 4: {
                        if (this.isIdle()) {
                            this.aiState = 5;
                        }
                        break;
                    }
                    case 5: {
                        // Removes itself from the host lists directly and sets aiState -1, so no
                        // later frame repeats this step.
                        this.setSyncEnabled(false);
                        this.active = false;
                        this.onDeactivate();
                        this.aiState = -1;
                        break;
                    }
                }
                break;
            }
            case 68: {
                final Actor host = (Actor)this.host;
                // Wraps the object to the other side of the map once its box is fully outside. The
                // jump is the map size plus the object's own size. For example, on a map with
                // bounds 0 to 10000 and width 10000, a 200-wide object whose left edge passes
                // 10000 moves back by 10200. The z check uses else-if, while x checks both sides.
                int posX = this.posX;
                int posZ = this.posZ;
                final Actor mapArea = host.getMapArea();
                final int[] mapBounds = mapArea.getMapBounds();
                final int[] bounds = this.getBounds();
                // wrap around to the opposite side of the map
                if (bounds[0] > mapBounds[2]) {
                    posX -= mapArea.getMapWidth() + (bounds[2] - bounds[0]);
                }
                if (bounds[2] < mapBounds[0]) {
                    posX += mapArea.getMapWidth() + (bounds[2] - bounds[0]);
                }
                if (bounds[1] > mapBounds[3]) {
                    posZ -= mapArea.getMapHeight() + (bounds[3] - bounds[1]);
                }
                else if (bounds[3] < mapBounds[1]) {
                    posZ += mapArea.getMapHeight() + (bounds[3] - bounds[1]);
                }
                this.teleportTo(posX, 0, posZ);
                // onPrepare follows the teleport so the collision boxes match the wrapped position
                // in the same frame.
                this.onPrepare();
                break;
            }
            case 69: {
                boolean inRange;
                // An undetectable player is never in range. Otherwise the player's route box from
                // findRoute is tested against this unit's own box.
                if (LevelScene.player.detectable) {
                    final int[] buffer = GameEngine.mathHelper.getBuffer(0);
                    final int[] buffer2 = GameEngine.mathHelper.getBuffer(1);
                    offsetRect(buffer2, this.posX, this.posZ);
                    if (buffer2[0] == -19870226) {
                        offsetRect(buffer2, this.posX, this.posZ);
                    }
                    final ZombieWoodGameScreen player = LevelScene.player;
                    GameEngine.activeEngine.findRoute(player.posX, player.posZ, player.rowIndex, buffer);
                    inRange = GameEngine.mathHelper.rectsOverlap(buffer2, buffer);
                }
                else {
                    inRange = false;
                }
                switch (this.aiState) {
                    case 0: {
                        // From aiState 0, sighting the player plays phase 3, sets a 3000 countdown
                        // and falls to the aiState 1 assignment below; with nothing in range the
                        // state stays 0.
                        if (inRange) {
                            this.beginMoveDefault(3, false, GameEngine.baseWidth);
                            this.timers[6] = 3000;
                            break;
                        }
                        break typeSwitch;
                    }
                    case 1: {
                        // After phase 3 ends the unit hides. It reappears with phase 2 and returns
                        // to aiState 0 only when the player is out of range and the countdown has
                        // run out.
                        if (this.getMoveTarget() == 3 && this.isIdle()) {
                            this.setSyncEnabled(false);
                        }
                        if (!inRange && this.timers[6] < 0) {
                            this.setSyncEnabled(true);
                            this.beginMoveDefault(2, false, GameEngine.baseWidth);
                            this.aiState = 0;
                        }
                        break typeSwitch;
                    }
                    default: {
                        break;
                    }
                }
                this.aiState = 1;
                break;
            }
            case 70: {
                final SubPart subPart = (SubPart)this.getSlot(6);
                // isLocked for type 70 is true until this part is done; after that the part gets
                // its turn hook and the plant is released once timers[6] runs out.
                if (subPart.isDone()) {
                    subPart.onBeforeTurn();
                    if (this.timers[6] < 0) {
                        this.startPlanting();
                    }
                }
                break;
            }
            case 72: {
                // tileIndices[9] 0 and 2 check each frame for the player entering; 1 does nothing
                // here and works through onLink.
                switch (this.tileIndices[9]) {
                    case 0: {
                        this.moveCarrier();
                        break;
                    }
                    case 2: {
                        this.moveCarrier();
                        break;
                    }
                }
                break;
            }
            case 75: {
                final short[] tileIndices = this.tileIndices;
                final SubPart marker = (SubPart)this.getSlot(8);
                // tileIndices[10] equal to 1 reverses the run: direction 0 with no flip, instead
                // of direction 4 with a flip.
                final boolean reversed = tileIndices[10] == 1;
                switch (this.aiState) {
                    case 6: {
                        marker.startTracking();
                        // aiState 6 runs for one frame: it starts the marker and the move at
                        // startSpeed × 1024, and sets a speed blended toward endSpeed over
                        // maxDistance.
                        final int startSpeed = tileIndices[8] << 10;
                        final int endSpeed = tileIndices[9] << 10;
                        final int blendFixed = GameEngine.mathHelper.blendFixed(startSpeed, GameUnit.maxDistance, endSpeed);
                        final int direction = reversed ? 0 : 4;
                        this.subSprites[0].push(direction, startSpeed);
                        this.setFlippedX(!reversed);
                        this.subSprites[0].speed = blendFixed;
                        this.aiState = 7;
                        break;
                    }
                    case 7: {
                        // The run ends when the mover's position falls below maxDistance: phase 2,
                        // sound 34 and aiState 8.
                        if (this.subSprites[0].position < GameUnit.maxDistance) {
                            this.onVisibilityChanged();
                            this.beginMoveDefault(2, false, GameEngine.baseWidth);
                            this.aiState = 8;
                            GameEngine.activeEngine.playSound(34);
                        }
                        // dx is this x minus the player's x. When not reversed, the marker resumes
                        // for 0 < dx < approachDistance; for example, 3000 with a range of 5000
                        // resumes it. When reversed, the range is mirrored to negative dx.
                        final int dx = this.posX - LevelScene.player.posX;
                        if (reversed) {
                            if (dx > -GameUnit.approachDistance && dx < 0) {
                                marker.resume();
                            }
                        }
                        else if (dx < GameUnit.approachDistance && dx > 0) {
                            marker.resume();
                        }
                        // While canMove is true the marker is stopped. Otherwise it follows the
                        // unit, with x kept marginX inside the map on each side and raised by
                        // labelOffset.
                        if (this.canMove()) {
                            marker.stop();
                            break;
                        }
                        final int[] mapBounds = ((Actor)this.host).getMapArea().getMapBounds();
                        marker.onPointerMove(GameEngine.mathHelper.clampInt(this.posX, mapBounds[0] + GameUnit.marginX, mapBounds[2] - GameUnit.marginX), this.posY + GameUnit.labelOffset, this.posZ);
                        break;
                    }
                    case 8: {
                        if (this.isIdle()) {
                            final Actor sInstance = LevelScene.current;
                            this.deactivate();
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
    
    @Override
    public final void release() {
        super.release();
    }
    
    @Override
    public final void initWithSprite(final int n, final int n2, final int n3, final int n4) {
        this.initState(1);
        this.entityType = 68;
        this.setTile(2, 30);
        this.beginMoveDefault(GameEngine.mathHelper.computeFrame(0, 2), true, GameEngine.baseWidth);
        this.setLayer(10);
        this.teleportTo(n, 0, n2);
        this.tileIndices = new short[9];
        this.tileIndices[7] = (short)(n + 512 >> 10);
        this.tileIndices[8] = (short)(n2 + 512 >> 10);
        this.tileIndices[5] = (short)(n3 + 512 >> 10);
        this.tileIndices[6] = (short)n4;
        this.needsUpdate = true;
        (this.subSprites = new MoveController[] { new MoveController((Actor)this) })[0].push(n4 << 2, n3);
        this.activate();
    }
    
    @Override
    public final void setQueueIndex(final int n) {
        // Stored as a byte, so values outside -128..127 wrap.
        this.facingY = (byte)n;
    }
    
    @Override
    public final void startWalk() {
        // Plays phase 3 once.
        this.beginMoveDefault(3, false, GameEngine.baseWidth);
    }
    
    @Override
    public final void startDeploy() {
        // Turns sync on and loops phase 2.
        this.setSyncEnabled(true);
        this.beginMoveDefault(2, true, GameEngine.baseWidth);
    }
    
    @Override
    public final void onHurt() {
        this.shapeBounds = new int[4];
        this.shape = new int[4];
        this.sideShape = new int[4];
        this.allocSlots(9);
        super.onHurt();
        this.allocTimers(8);
    }
    
    @Override
    public final void launchAt(final int n, final int n2, final int n3, final int n4) {
        this.teleportTo(n, n2 + 25600, n3 + 25600);
        this.entityType = 12;
        this.setAction(65);
        this.energy = 10;
        this.setLayer(5);
        this.timers[6] = 5000;
        this.setTile(2, 5);
        this.beginMoveDefault(8, false, GameEngine.baseWidth);
        this.activate();
        final int computeFrame = GameEngine.mathHelper.computeFrame(GameEngine.angle45, GameEngine.angle90 + GameEngine.angle45);
        this.subSprites[0].moveToCell(computeFrame, (GameEngine.mathHelper.computeFrame(1, 10) * 5 << 10) + GameUnit.muzzleOffset);
        this.subSprites[1].moveTo3D(0, GameEngine.baseWidth, 0, -GameUnit.muzzleOffset);
        this.subSprites[1].speed = 0;
        this.facing = (byte)n4;
        this.setLayer(5);
        this.statusCode = 1;
        this.setHitPoints(this.maxHitPoints = 10);
    }
    
    @Override
    public final int getMaxAnimStates() {
        // Returns energy, the coin value or firing gate depending on the variant.
        return this.energy;
    }
    
    @Override
    public final boolean isWaiting() {
        // True while the animation in progress is phase 2.
        return this.getMoveTarget() == 2;
    }
    
    @Override
    public final boolean isAnimDone() {
        return this.isIdle();
    }
    
    @Override
    public final void onBoundsSet() {
        this.initState(1);
        switch (this.entityType) {
            case 57: {
                final short[] tileIndices = this.tileIndices;
                this.setTile(2, tileIndices[11]);
                this.setLayer(tileIndices[7] + 0);
                if (tileIndices[6] == 0) {
                    this.setSyncEnabled(false);
                }
                else {
                    this.setSyncEnabled(true);
                }
                this.beginMoveDefault(tileIndices[5], true, GameEngine.baseWidth);
                this.active = (tileIndices[8] != 0);
                this.aiState = 0;
                // 32767 is the largest short. As cooldown it makes each hit from type 57 cost that
                // many hit points.
                this.setHitPoints(32767);
                this.cooldown = 32767;
                break;
            }
            case 12: {
                final short[] tileIndices2 = this.tileIndices;
                // Layout for type 12: tile 5, anim 6, sync 7, layer 8, active 9, max hit points
                // 10, action 11, energy 12, death style 13, status 14, cooldown 15 and facing 16.
                final short n = tileIndices2[5];
                this.setTile(2, n);
                this.facing = (byte)tileIndices2[16];
                this.setLayer(tileIndices2[8] + 0);
                this.maxHitPoints = tileIndices2[10];
                this.setHitPoints(this.maxHitPoints);
                this.energy = tileIndices2[12];
                final short action = tileIndices2[11];
                this.action = (byte)action;
                this.statusCode = (byte)tileIndices2[14];
                this.cooldown = tileIndices2[15];
                if (tileIndices2[7] == 0) {
                    this.setSyncEnabled(false);
                }
                else {
                    this.setSyncEnabled(true);
                }
                final short n2 = tileIndices2[6];
                this.beginMoveDefault(n2, true, GameEngine.baseWidth);
                // Tile 1 with start animation 35 or 31 changes the action to 26, which makes
                // notifyTarget use offsetY.
                if (n == 1 && (n2 == 35 || n2 == 31)) {
                    this.action = 26;
                }
                if (action >= 21 && action == 24) {
                    // Action 24 passes -19870226 as the delay, which mutes the spawn sound and
                    // stores -19870226 in timers[7], so the state 17 expiry check skips it.
                    this.spawnWithDelay(this.posX, this.posZ, this.facing, -19870226);
                }
                if (tileIndices2[9] == 0) {
                    this.active = false;
                    break;
                }
                this.active = true;
                break;
            }
            case 24: {
                final short[] tileIndices3 = this.tileIndices;
                final short n3 = tileIndices3[5];
                this.facing = (byte)tileIndices3[10];
                this.setTile(2, n3);
                this.setLayer(tileIndices3[8] + 0);
                this.action = (byte)tileIndices3[14];
                // Negative energy from the data is clamped to 0, so a pickup never takes coins
                // away.
                if ((this.energy = tileIndices3[15]) < 0) {
                    this.energy = 0;
                }
                this.setHitPoints(tileIndices3[16]);
                if (tileIndices3[7] == 0) {
                    this.setSyncEnabled(false);
                }
                else {
                    this.setSyncEnabled(true);
                }
                this.aiState = -1;
                this.beginMoveDefault(tileIndices3[6], true, GameEngine.baseWidth);
                if (tileIndices3[9] == 0) {
                    this.active = false;
                    break;
                }
                this.active = true;
                break;
            }
            case 58: {
                final short[] tileIndices = this.tileIndices;
                this.setTile(2, 9);
                this.setLayer(tileIndices[8] + 0);
                this.setSyncEnabled(tileIndices[7] != 0);
                this.active = (tileIndices[6] != 0);
                final short row = tileIndices[5];
                // The slot 5 part gets the same row as the unit, and onLateUpdate keeps it placed.
                this.playAnimationWithFlag(row, true, GameEngine.baseWidth, true);
                this.statusCode = 4;
                this.maxHitPoints = 150;
                this.setHitPoints(150);
                final SubPart subPart = (SubPart)((Actor)this.host).getEntity(3);
                subPart.resetSprite();
                subPart.setSpriteRow(row);
                this.slots[5] = (EntityRef)subPart;
                this.setHitPoints(150);
                this.hitPolygon = new int[8];
                // Row 0 gives colIndex 0, row 4 gives 4 and row 5 gives 12; other rows leave
                // colIndex as it was. Each case returns, which ends the method just as break
                // would.
                switch (row) {
                    case 0: {
                        this.colIndex = 0;
                        return;
                    }
                    case 4: {
                        this.colIndex = 4;
                        return;
                    }
                    case 5: {
                        this.colIndex = 12;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 75: {
                final short[] tileIndices4 = this.tileIndices;
                this.setTile(2, 38);
                this.setLayer(tileIndices4[6] + 0);
                this.setSyncEnabled(true);
                this.beginMoveDefault(tileIndices4[5], true, GameEngine.baseWidth);
                this.active = true;
                this.cooldown = tileIndices4[7];
                // aiState 6 lets the first updateLogic frame start the motion and the marker.
                this.aiState = 6;
                break;
            }
            case 65: {
                final short[] tileIndices5 = this.tileIndices;
                this.setTile(2, 26);
                this.setLayer(tileIndices5[8] + 0);
                this.setSyncEnabled(tileIndices5[6] == 1);
                this.beginMoveDefault(tileIndices5[5], true, GameEngine.baseWidth);
                this.active = (tileIndices5[7] == 1);
                this.cooldown = tileIndices5[11];
                // aiState 2 starts the slide on the first updateLogic frame.
                this.aiState = 2;
                break;
            }
            case 81: {
                // aiState 15 or 16 means onPlaced or deactivate has already run, so the data is
                // not applied again.
                switch (this.aiState) {
                    case 15:
                    case 16: {
                        break;
                    }
                    default: {
                        this.initState(1);
                        final short[] tileIndices6 = this.tileIndices;
                        this.setTile(2, tileIndices6[5]);
                        final int n4 = tileIndices6[8] + 0;
                        this.facing = (byte)tileIndices6[9];
                        this.setLayer(n4);
                        if (tileIndices6[7] == 0) {
                            this.active = false;
                            this.setSyncEnabled(false);
                        }
                        else {
                            this.active = true;
                            this.setSyncEnabled(true);
                        }
                        this.playAnimationWithFlag(tileIndices6[6], true, GameEngine.baseWidth, true);
                        this.aiState = 14;
                        break;
                    }
                }
                break;
            }
            case 72: {
                final short[] tileIndices7 = this.tileIndices;
                final short n5 = tileIndices7[9];
                // tileIndices[9] picks one of the two stateCodes tiles.
                this.setTile(2, GameUnit.stateCodes[n5]);
                this.setLayer(0);
                this.setSyncEnabled(true);
                this.active = true;
                this.beginMoveDefault(tileIndices7[5], true, GameEngine.baseWidth);
                this.cooldown = tileIndices7[8];
                break;
            }
            case 61: {
                final short[] tileIndices8 = this.tileIndices;
                final int posX = this.posX;
                final int posZ = this.posZ;
                final short n6 = tileIndices8[5];
                final short n7 = tileIndices8[6];
                final int[] shapeBounds = this.shapeBounds;
                final int[] sideShape = this.sideShape;
                // Type 61 boxes are absolute: the top-left corner is the position and the size is
                // tileIndices 5 and 6 in 1024-unit steps. Position (4096, 8192) with sizes 2 and 3
                // gives right 6144 and bottom 11264. onPrepare skips this type, so these values
                // stay fixed.
                final int n8 = posX;
                this.sideShape[0] = n8;
                this.shapeBounds[0] = n8;
                this.shape[0] = n8;
                final int[] shapeBounds2 = this.shapeBounds;
                final int[] sideShape2 = this.sideShape;
                final int n9 = posZ;
                this.sideShape[1] = n9;
                this.shapeBounds[1] = n9;
                this.shape[1] = n9;
                final int[] shapeBounds3 = this.shapeBounds;
                final int[] sideShape3 = this.sideShape;
                final int[] shape = this.shape;
                final int n10 = 2;
                final int n11 = posX;
                final int n12 = n6 << 10;
                final int n13 = n11 + n12;
                shape[n10] = n13;
                sideShape3[n10] = n13;
                shapeBounds3[n10] = n13;
                final int[] shapeBounds4 = this.shapeBounds;
                final int[] sideShape4 = this.sideShape;
                final int[] shape2 = this.shape;
                final int n14 = 3;
                final int n15 = posZ;
                final int n16 = n7 << 10;
                final int n17 = n15 + n16;
                shape2[n14] = n17;
                sideShape4[n14] = n17;
                shapeBounds4[n14] = n17;
                this.activate();
                // Action 23 makes canInteract accept only targetId 7 or 16 and makes getTargetId
                // report 16.
                this.action = 23;
                this.aiState = 0;
                break;
            }
            case 77: {
                final short[] tileIndices9 = this.tileIndices;
                this.setTile(2, tileIndices9[5]);
                this.setLayer(tileIndices9[9] + 0);
                this.active = (tileIndices9[8] != 0);
                this.setSyncEnabled(tileIndices9[7] != 0);
                this.playAnimationWithFlag(tileIndices9[6], true, GameEngine.baseWidth, true);
                final short n18 = tileIndices9[10];
                // Hit points and their maximum come from separate entries, so a unit may start
                // below full health.
                this.maxHitPoints = (short)tileIndices9[11];
                this.setHitPoints(n18);
                this.facing = (byte)tileIndices9[13];
                this.statusCode = (byte)tileIndices9[12];
                break;
            }
            case 70: {
                final short[] tileIndices10 = this.tileIndices;
                this.setTile(2, 15);
                this.beginMoveDefault(tileIndices10[5], true, GameEngine.baseWidth);
                final short n19 = tileIndices10[7];
                // Flip code 1 flips X, 2 flips Y and 3 flips both; hide leaves type 70 flips in
                // place.
                if (n19 == 1) {
                    this.setFlippedX(true);
                }
                if (n19 == 2) {
                    this.setFlippedY(true);
                }
                if (n19 == 3) {
                    this.setFlippedX(true);
                    this.setFlippedY(true);
                }
                this.statusCode = 3;
                this.setLayer(5);
                this.facing = 0;
                this.active = true;
                this.setSyncEnabled(true);
                final Actor host = (Actor)this.host;
                // Two separate entities from the host fill slots 6 and 7, which startPlanting,
                // isLocked and onAttachedTo later cast to SubPart.
                final SubPart subPart = (SubPart)host.getEntity(3);
                subPart.onDetach2();
                this.slots[6] = (EntityRef)subPart;
                final SubPart subPart2 = (SubPart)host.getEntity(3);
                subPart2.onBeforeTurn2();
                this.slots[7] = (EntityRef)subPart2;
                break;
            }
            case 69: {
                this.initState(1);
                this.setTile(2, 30);
                this.setLayer(10);
                this.beginMoveDefault(2, true, GameEngine.baseWidth);
                this.active = true;
                this.setSyncEnabled(true);
                // Type 69 is added to list 20 here without going through onActivate.
                this.host.add((EntityRef)this, 20);
                break;
            }
        }
    }
    
    @Override
    public final void startDefaultAnimation(final int animId, final boolean loop, final int direction) {
        this.playDefaultAnimation(animId, loop, direction);
    }
    
    @Override
    public final boolean isPassable() {
        // Only the polygon type 58 reports itself as passable.
        return this.entityType == 58;
    }
    
    @Override
    public final boolean isSolid() {
        // Action 67, set by spawnIdle, makes the unit solid.
        return this.action == 67;
    }
    
    @Override
    public final void enterRecover() {
        this.setTile(2, 22);
        this.beginMoveDefault(2, false, GameEngine.baseWidth);
        GameEngine.activeEngine.playSound(16);
        this.aiState = -1;
        this.cooldown = 50;
    }
    
    @Override
    public final void showSprite() {
        this.initState(1);
        this.setTile(1, 2);
        this.active = true;
        this.setSyncEnabled(true);
    }
    
    @Override
    public final void refreshVisuals() {
        // Runs the late-update placement on demand.
        this.onLateUpdate();
    }
    
    @Override
    public final void resetSprite() {
        // Restores tile 9, the tile type 58 uses, and depth -1.
        this.setTile(2, 9);
        this.setDepth(-1);
    }
    
    @Override
    public final void updateHitBox() {
        final int[] buffer = GameEngine.mathHelper.getBuffer(0);
        this.resolvePosition();
        offsetBox(0, buffer, this.getWorldX(), this.getWorldY());
        this.setBounds(buffer[0], buffer[1], buffer[2] - buffer[0], buffer[3] - buffer[1]);
    }
    
    @Override
    public final void clearBox() {
        // Fills every field with -19870226, the same value onPrepare and the probes compare
        // against.
        this.setBounds(-19870226, -19870226, -19870226, -19870226);
    }
    
    @Override
    public final void onPlaced() {
        this.setSyncEnabled(true);
        this.active = true;
        this.onPrepare();
        final int[] bounds = this.getBounds();
        final Actor host = (Actor)this.host;
        if (bounds != null) {
            host.applyToCells(bounds, (byte)0, (byte)3);
            host.applyToCells(bounds, (byte)0, (byte)4);
            host.applyToCells(bounds, (byte)0, (byte)5);
            host.applyToCells(bounds, (byte)0, (byte)6);
            host.applyToCells(bounds, (byte)0, (byte)7);
        }
        this.aiState = 15;
    }
    
    @Override
    public final void clearForceStop() {
        this.forceStop = false;
    }
    
    @Override
    public final void applyTimerStart() {
        this.timers[5] = this.timerTable[5][0] * 1000;
        this.forceStop = true;
    }
    
    @Override
    public final int getPlayerBonus() {
        final ZombieWoodGameScreen player = LevelScene.player;
        return (player.getVehicleSprite() == (Actor)this) ? player.getFacingOffset() : 0;
    }
    
    @Override
    public final void notifyNeighbors() {
        EntityRef entityRef = ((LevelScene)this.host).slots[7];
        while (entityRef != null) {
            if (entityRef == this) {
                entityRef = entityRef.getLinkNext(7);
            }
            else {
                if (entityRef.entityType == 63) {
                    final Actor actor = (Actor)entityRef;
                    if (GameEngine.mathHelper.rectsOverlap(this.sideShape, actor.getBounds())) {
                        actor.deactivate();
                    }
                }
                else if (entityRef.entityType == 61) {
                    final Actor actor2 = (Actor)entityRef;
                    if (actor2.getActionState() == 1) {
                        actor2.resetAction(0);
                        actor2.notifyNeighbors();
                    }
                }
                entityRef = entityRef.getLinkNext(7);
            }
        }
    }
    
    @Override
    public final void resetState() {
        this.slots[4] = null;
        this.slots[5] = null;
        this.slots[6] = null;
        this.slots[7] = null;
        this.aiState = -1;
        this.maxHitPoints = -1;
        this.setHitPoints(-1);
        this.energy = 0;
        this.cooldown = 0;
        this.canAct = true;
        this.action = 0;
    }
    
    @Override
    public final int getHealth() {
        // The countdown, not hit points.
        return this.timers[6];
    }
    
    @Override
    public final int getActionState() {
        return this.aiState;
    }
    
    @Override
    public final int getSpawnCost() {
        // tileIndices[7] holds the spawn cost, so the data needs at least 8 entries.
        return this.tileIndices[7];
    }
    
    @Override
    public final void placeAndStart(final int n, final int n2, final int n3, final int n4) {
        this.activate();
        this.teleportTo(n, n2, n3);
        this.onPrepare();
        this.savePrevious();
        this.playTimedAnimation(0, true, this.animFrame, 16, n4, true);
        this.queueAction(5);
        this.colIndex = (byte)n4;
    }
    
    @Override
    public final int getCenterX() {
        // Average of the left and right edges using >> 1, which rounds toward negative infinity:
        // 100 and 301 give 200, and -3 and 0 give -2.
        return this.shape[0] + this.shape[2] >> 1;
    }
    
    @Override
    public final int[] getTopShape() {
        // Returns the same shape array as getBottomShape, not a copy, so moveCarrier's edits show
        // through both.
        return this.shape;
    }
    
    @Override
    public final int[] getCollisionBox() {
        // The same sideShape array that getSideShape returns.
        return this.sideShape;
    }
    
    @Override
    public final int getCurrentHealth() {
        return this.hitPoints;
    }
    
    @Override
    protected final void onRecoil(final int n) {
        super.onRecoil(n);
        if (this.maxHitPoints >= this.maxHitPoints) {
            LevelScene.player.getEnemySprite();
        }
    }
    
    @Override
    public final int[] getBottomShape() {
        return this.shape;
    }
    
    @Override
    public final int[] getSideShape() {
        return this.sideShape;
    }
    
    @Override
    public final void onAttachedTo(final Actor actor) {
        if (this.entityType == 12) {
            if (this.isLocked()) {
                final int range = actor.getRange();
                final ZombieWoodGameScreen player = LevelScene.player;
                final Actor host = (Actor)this.host;
                this.setHitPoints(this.hitPoints - range);
                if (player.getAutoTarget() == this) {
                    this.notifyTarget(host, 26, true);
                }
                // Action 25 calls for its helper on every hit, so a live type 12 helper gets its
                // countdown refilled each time.
                if (this.action == 25) {
                    this.launchProjectile();
                }
                if (!this.isLocked()) {
                    this.removeFromGrid();
                    this.statusCode = 0;
                    this.releaseTarget();
                }
            }
        }
        else if (this.entityType == 61) {
            // Type 61 starts a wave only for hit kinds 7 or 16 and only when it is not already in
            // one. The length is the attacker's countdown, and 0 becomes 2500.
            if (actor.getTargetId() == 7 || actor.getTargetId() == 16) {
                final Actor actor2 = (Actor)actor;
                if (this.aiState != 1) {
                    this.startAttackWave(actor2.getHealth());
                }
            }
        }
        else if (this.entityType == 70) {
            final SubPart subPart = (SubPart)this.getSlot(6);
            // A type 70 plant that is still growing is released when hit: both parts are placed
            // from boxes 12 and 13, a 5000 countdown starts, status becomes 5 and the unit
            // registers with the host.
            if (!subPart.isDone()) {
                final int[] buffer = GameEngine.mathHelper.getBuffer(0);
                adjustBox(12, buffer);
                subPart.onRelease(buffer[0] + this.posX, -buffer[1], this.posZ);
                adjustBox(13, buffer);
                final int n2 = buffer[0] + this.posX;
                final int n3 = buffer[1] + this.posZ;
                ((SubPart)this.getSlot(7)).moveTo(n2, n3);
                this.timers[6] = 5000;
                this.statusCode = 5;
                final Board host = this.host;
                ((Actor)host).register(this);
                final EntityRef entity = host.findEntity(this.tileIndices[6], 7);
                if (entity != null) {
                    final int stateCode = ((Actor)entity).getStateCode();
                    final Actor enemySprite = LevelScene.player.getEnemySprite();
                    // The linked entity restarts when its state code is 0 or less, when there is
                    // no enemy sprite, or when the enemy's top edge equals that code.
                    if (stateCode <= 0 || enemySprite == null || ((EntityRef)enemySprite).getTopEdge() == stateCode) {
                        ((Actor)entity).applySyncFlag();
                    }
                }
            }
            this.releaseTarget();
        }
        else if (this.entityType == 77 && this.isLocked()) {
            final int range2 = actor.getRange();
            final ZombieWoodGameScreen player2 = LevelScene.player;
            this.setHitPoints(this.hitPoints - range2);
            if (this.action == 25) {
                this.launchProjectile();
            }
            if (!this.isLocked()) {
                final Actor enemySprite2 = player2.getEnemySprite();
                if (enemySprite2 != null) {
                    enemySprite2.onDetach((Actor)this);
                }
            }
        }
    }
    
    @Override
    public final boolean canInteract(final Actor actor) {
        final int targetId = actor.getTargetId();
        switch (this.action) {
            case 22: {
                return targetId == 3;
            }
            case 65: {
                return targetId == 0 || targetId == 5;
            }
            case 23: {
                return targetId == 7 || targetId == 16;
            }
            case 25: {
                if (targetId == 7 || targetId == 16) {
                    return false;
                }
                break;
            }
        }
        switch (this.getRenderState()) {
            case 1: {
                return targetId == 0 || targetId == 5 || targetId == 9 || targetId == 2;
            }
            case 5: {
                return targetId == 0 || targetId == 5 || targetId == 9;
            }
            case 3: {
                return targetId == 1 || targetId == 8 || targetId == 2 || targetId == 12 || targetId == 6;
            }
            case 0:
            case 2:
            case 6: {
                return targetId != -1;
            }
            default: {
                return false;
            }
        }
    }
    
    @Override
    public final void startAction(final int posX, final int posY, final int posZ, final int n) {
        this.teleportTo(posX, posY, posZ);
        this.startBuild(2);
        this.facing = (byte)n;
        this.setLayer(5);
    }
    
    @Override
    public final void spawnWithDelay(final int n, final int n2, int facing, final int n3) {
        this.teleportTo(n, 0, n2);
        if (n3 != -19870226) {
            GameEngine.activeEngine.playSound(15);
        }
        this.onVisibilityChanged();
        this.entityType = 12;
        this.setTile(2, 17);
        this.beginMoveDefault(1, false, GameEngine.baseWidth);
        this.activate();
        this.active = true;
        if (facing == 3) {
            facing = 0;
        }
        this.facing = (byte)facing;
        this.setLayer(1);
        this.cooldown = 2;
        this.setStat(7, n3);
        this.setAction(24);
        this.setHitPoints(Integer.MAX_VALUE);
        this.canAct = false;
    }
    
    @Override
    public final void onLink(final Actor actor) {
        if (this.entityType == 70) {
            super.onLink(actor);
        }
        else {
            if (this.entityType == 58) {
                final int[] bottomShape = actor.getBottomShape();
                final int[] buffer = GameEngine.mathHelper.getBuffer(0);
                final int[] buffer2 = GameEngine.mathHelper.getBuffer(1);
                boolean intersects = false;
                // Copies four ints starting at corner i, giving the edges corner 0 to 1, 1 to 2
                // and 2 to 3. intersectSegments returns -19870226 in the first output element when
                // there is no intersection.
                for (int i = 0; i < 3; ++i) {
                    System.arraycopy(this.hitPolygon, i << 1, buffer, 0, 4);
                    GameEngine.mathHelper.intersectSegments(buffer, bottomShape, buffer2);
                    if (buffer2[0] != -19870226) {
                        intersects = true;
                        break;
                    }
                }
                if (!intersects) {
                    // closing edge from the last corner back to the first
                    buffer[0] = this.hitPolygon[6];
                    buffer[1] = this.hitPolygon[7];
                    buffer[2] = this.hitPolygon[0];
                    buffer[3] = this.hitPolygon[1];
                    GameEngine.mathHelper.intersectSegments(buffer, bottomShape, buffer2);
                    if (buffer2[0] != -19870226) {
                        intersects = true;
                    }
                }
                // An edge hit bumps the actor only if it reports itself invulnerable.
                if (intersects && actor.isInvulnerable()) {
                    ((Actor)actor).onBump((Actor)this);
                }
            }
            else if (this.entityType == 72) {
                final EntityRef entityRef = (EntityRef)actor;
                if (entityRef.entityType == 6) {
                    final Actor actor2 = (Actor)entityRef;
                    // A carried actor standing inside the shape is snapped to its centre at ground
                    // level and refreshed.
                    if (this.canAttack(entityRef.entityType) && GameEngine.containsPoint(actor2.getX(), actor2.getZ(), this.shape)) {
                        actor2.teleportTo(this.shape[0] + this.shape[2] >> 1, 0, this.shape[3] + this.shape[1] >> 1);
                        actor2.onRefresh();
                    }
                }
            }
            // Outside the if-else chain above: a type 75 unit touched by a stunned actor ends its
            // run, like reaching maxDistance, and also stops its marker.
            if (this.entityType == 75 && actor.isStunned()) {
                GameEngine.activeEngine.playSound(34);
                this.onVisibilityChanged();
                this.beginMoveDefault(2, false, GameEngine.baseWidth);
                this.aiState = 8;
                ((SubPart)this.getSlot(8)).onStop2();
            }
        }
    }
    
    @Override
    public final void onDeactivate() {
        // Undoes onActivate list by list; the type and isAttacking must be the same as when the
        // unit was added.
        final Board host = this.host;
        host.remove((EntityRef)this, 0);
        switch (this.entityType) {
            case 24: {
                host.remove((EntityRef)this, 12);
                break;
            }
            case 69: {
                host.remove((EntityRef)this, 20);
                break;
            }
            default: {
                if (this.isAttacking()) {
                    host.remove((EntityRef)this, 23);
                    break;
                }
                host.remove((EntityRef)this, 11);
                break;
            }
        }
    }
    
    @Override
    public final void hide() {
        // Clears the X flip on hide, except for type 70, which keeps the flips set from its spawn
        // data.
        super.hide();
        if (this.entityType != 70) {
            this.setFlippedX(false);
        }
    }
    
    @Override
    public final Actor getTarget() {
        final byte action = this.action;
        Actor actor;
        // Pickups, type 61 and action 65 objects cannot be targeted.
        if (this.entityType == 24 || this.entityType == 61 || action == 65) {
            actor = null;
        }
        else {
            actor = (Actor)this;
        }
        return actor;
    }
    
    @Override
    protected final MoveController[] createSubSprites() {
        // Two movers: index 0 for ground movement and index 1 for height.
        this.needsUpdate = true;
        return new MoveController[] { new MoveController((Actor)this), new MoveController((Actor)this) };
    }
    
    @Override
    public final Actor getNextUnit() {
        Actor actor;
        // A type 61 unit takes part in the hit passes only during a wave.
        if (this.entityType == 61 && this.aiState != 1) {
            actor = null;
        }
        else {
            actor = (Actor)this;
        }
        return actor;
    }
    
    @Override
    public final Actor getPrevUnit() {
        Actor actor;
        // Units without sync and carriers (type 72) cannot be hit in the neighbour scans.
        if (!this.needsSync) {
            actor = null;
        }
        else if (this.entityType == 72) {
            actor = null;
        }
        else {
            actor = (Actor)this;
        }
        return actor;
    }
    
    @Override
    public final int getLevel() {
        // Level 2 for pickups (state 5) and 3 otherwise.
        return (this.state[7] == 5) ? 2 : 3;
    }
    
    @Override
    public final void update() {
        this.updateDisplay();
        this.updateSound();
    }
    
    @Override
    public final int getCenterY() {
        return this.shape[1] + this.shape[3] >> 1;
    }
    
    @Override
    public final int getMaxHealth() {
        return this.maxHitPoints;
    }
    
    @Override
    public final short[] getData() {
        return this.getCurrentFrame();
    }
    
    @Override
    public final int getRank() {
        // Keeps the low 8 bits, so 0x1234 gives 0x34.
        return this.animKey & 0xFF;
    }
    
    @Override
    public final int getLevel2() {
        return this.animVariant;
    }
    
    @Override
    public final boolean isLocked() {
        boolean b;
        if (this.entityType == 70) {
            b = !((SubPart)this.getSlot(6)).isDone();
        }
        else {
            final short hitPoints = this.hitPoints;
            b = (this.active && hitPoints > 0);
        }
        return b;
    }
    
    @Override
    protected final boolean canSwitch() {
        // Reports the flag set by applyTimerStart.
        return this.forceStop;
    }
    
    @Override
    public final void applySyncFlag() {
        if (this.aiState != 13) {
            if (this.entityType == 24) {
                this.deactivate();
                this.activate();
            }
            else if (this.active) {
                this.deactivate();
                this.activate();
            }
        }
    }
    
    @Override
    public final void onFinish() {
        ((Actor)this.host).getSpawner().startAction(this.posX, this.posY, this.posZ, this.facing);
    }

    /**
     * The body is empty; attackNeighbors and checkTargets call it after every hit, so code added
     * here runs once per hit.
     */
    void afterAttach() {
    }

    /**
     * The body is empty, so the calls from onBoundsSet for types 58, 77 and 81 do not start an
     * animation through it.
     */
    void playAnimationWithFlag(short a, boolean b, int c, boolean d) {
    }

    /**
     * The body is empty; placeAndStart calls it with animFrame and its own last argument.
     */
    void playTimedAnimation(int a, boolean b, short c, int d, int e, boolean f) {
    }

    /**
     * Left, top, right and bottom in world units after onPrepare. It is returned uncopied by
     * getTopShape and getBottomShape, and moveCarrier overwrites it in place.
     */
    int[] shape;

    /**
     * Spawn data indexed per type. onBoundsSet, canAttack and the update branches read it, and
     * initWithSprite replaces it with a 9-entry array.
     */
    short[] tileIndices;

    /**
     * Side collision box, rebuilt by onPrepare and tested in attackNeighbors, checkTargets and the
     * wave code.
     */
    int[] sideShape;
}
