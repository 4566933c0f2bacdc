/*
 * Turns one level record of shorts into an actor. init reads the common header (object id and a
 * position scaled by 256) and clears state. A switch on the kind then copies kind-specific record
 * slots into a newly sized params array and picks a sprite index, start frame and play mode. A few
 * kinds also change shared static state: kind 102 appends to the positions table, kind 100 sets
 * globalDelay and kind 36 may raise Game.trackedCount. After the switch, kinds 0 to 99 that are
 * not spriteless get a Sprite, falling back to Game.defaultSpriteByKind, and become active or
 * inactive from bit 1 of flags.
 */
package com.solsatra.android.GAND.GloftGC20.MCGalienquarantine;

/**
 * Holds one level object's state. Most per-kind values live in params, whose length and slot
 * meanings depend on kind, so code that reads params must branch on kind the same way init does.
 */
class Actor {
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
    int timer;
    int state;
    int depth;
    /**
     * Allocated fresh only by the cases that need it. Cases with empty bodies, and unknown kinds,
     * leave this field as it was before init.
     */
    int[] params;
    int layer;
    int objectId;
    /**
     * Same 256 scale as posX.
     */
    int posY;
    int speedLimit;
    int startX;
    int startY;
    int offsetX;
    int offsetY;
    int screenX;
    int screenY;
    int flags;
    int[] waypoints;
    int kind;
    /**
     * The record value shifted left by 8, so a record x of 10 is stored as 2560.
     */
    int posX;
    /**
     * Set from the record by kinds 1, 4, 12, 14, 22, 39, 41 and 42; kind 1 can force it to 15.
     */
    private int energy;
    /**
     * Built at the end of init for kinds below 100, or directly inside the switch for kinds 109
     * and 114.
     */
    Sprite sprite;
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
                this.sprite = new Sprite(Game.spriteResources[12], this.screenX, this.screenY);
                this.sprite.play(startFrame, -1);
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
                this.sprite = new Sprite(Game.spriteResources[12], this.screenX, this.screenY);
                this.sprite.play(116, -1);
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
                    this.sprite = new Sprite(Game.spriteResources[spriteType], this.screenX, this.screenY);
                    this.sprite.play(startFrame, playMode);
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
}
