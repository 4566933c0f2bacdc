package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

// Holds the setup code that fills an actor's attribute array for each actor kind
// and then applies the matching animation.
class Actor {
    /**
     * Shared by all actors; only kind 102 appends to it, and actorCount is the next free slot.
     */
    public static PointNode[] actorQueue = new PointNode[1000];
    public static int actorCount = 0;

    Sprite sprite;
    Sprite overlaySprite;
    int posX;
    int posY;
    int flags;
    int[] attrs;
    int state;
    int frameDelay;
    int animIndex2;
    int kind;
    int posX2;
    int posY2;
    int budget;
    int depth;
    int debugId;

    /**
     * Fills kind-specific attrs, flags, depth and state from sData, then builds the sprite and
     * applies modKind/modFlags as the animation. sData[1] is the id, and sData[2] and sData[3]
     * give the spawn point.
     */
    private void setSprite(int actorKind, short[] sData) {
        kind = actorKind;
        debugId = sData[1];
        // Spawn point in fixed point with 8 fractional bits, e.g. sData[2]=10 gives 2560.
        posX2 = sData[2] << 8;
        posY2 = sData[3] << 8;
        // Runs after posX2/posY2 are set and before any kind branch.
        saveOffset();
        // -1 is the default for every kind; only some branches set 1 or 3.
        int modFlags = -1;
        int spriteId = -1;   // sprite table index; negative means the kind's default
        int modKind = 0;
        switch (kind) {
            case 0:
                attrs = new int[20];
                modKind = sData[4];
                attrs[0] = modKind;
                flags = sData[5];
                depth = sData[6];
                int hookHP = sData[7];
                if (GameWorld.difficulty == 0) {
                    // Multiplies before dividing so small values keep precision, e.g. 40 becomes
                    // 50 on difficulty 0 and 32 on difficulty 2; other difficulty values leave it
                    // unchanged.
                    hookHP = hookHP * 125 / 100;
                } else if (GameWorld.difficulty == 2) {
                    hookHP = hookHP * 80 / 100;
                }
                attrs[1] = hookHP;
                attrs[2] = hookHP;
                attrs[5] = 0;
                attrs[14] = sData[8];
                budget = 12800;
                state = 0;
                // attrs was just allocated, so attrs[16] is 0 here and only menuState decides
                // between the two branches.
                if (GameWorld.menuState == 0 && attrs[16] == 0) {
                    spriteId = 50;
                    attrs[16] = 2;
                } else {
                    attrs[16] = 1;
                }
                break;
            case 1:
                attrs = new int[44];
                if (sData[20] == 34) {
                    modFlags = 1;
                    // Writes back into the caller's sData, so the forced 90 also stays in that
                    // array after this call returns.
                    sData[4] = 90;
                } else {
                    modFlags = -1;
                }
                modKind = sData[4];
                attrs[0] = modKind;
                // Only the attribute copy drops bit 0x20; flags keeps the full sData[5].
                attrs[1] = sData[5] & ~0x20;
                attrs[2] = sData[7];
                attrs[3] = posX2;
                attrs[4] = posY2;
                attrs[5] = posX2 + (sData[8] << 8);
                attrs[6] = posY2 + (sData[9] << 8);
                attrs[7] = sData[10] << 8;
                attrs[8] = sData[11] << 8;
                GameWorld.wakeAll();
                // attrs[23] and attrs[32] keep sData[12] even when attrs[9] is forced to 1 just
                // below.
                attrs[9] = attrs[23] = attrs[32] = sData[12];
                if (sData[20] == 34) {
                    attrs[9] = 1;
                }
                attrs[10] = sData[13];
                attrs[11] = sData[14];
                // A negative attrs[11] is replaced by 100.
                if (attrs[11] < 0) {
                    attrs[11] = 100;
                }
                attrs[12] = sData[15];
                attrs[13] = sData[16];
                attrs[14] = sData[17];
                attrs[15] = sData[18];
                attrs[18] = sData[19];
                attrs[19] = sData[20];
                attrs[21] = sData[21];
                attrs[28] = attrs[29] = sData[22];
                attrs[31] = sData[23];
                attrs[34] = sData[24];
                attrs[35] = sData[25];
                attrs[33] = 0;
                attrs[17] = 40;
                attrs[22] = 0;
                attrs[36] = 100;
                attrs[37] = 0;
                attrs[38] = 0;
                attrs[40] = 0;
                attrs[41] = 50;
                attrs[42] = sData[26];
                attrs[16] = 0;
                attrs[24] = 1000;
                attrs[25] = 900;
                flags = sData[5];
                attrs[43] = sData[27];
                depth = sData[6];
                budget = 12800;
                state = 0;
                // modKind may be replaced three times below: by isSpecialState, then isFinisher
                // tests the replaced value, and isDisabled2 sets 161 last, which wins.
                if (isSpecialState()) {
                    modKind = isDisabled() ? 128 : 96;
                    modFlags = 1;
                }
                if (isFinisher(modKind)) {
                    modFlags = 1;
                }
                // Must run after attrs[5] and attrs[6] are filled; it turns those absolute end
                // points back into offsets from the spawn point.
                if (isImmune()) {
                    attrs[5] -= posX2;
                    attrs[6] -= posY2;
                }
                if (isStunned2()) {
                    attrs[19] = 27;
                    attrs[30] = 10;
                    attrs[17] = 15;
                    if (isStunned()) {
                        attrs[36] = 0;
                    }
                }
                // Runs after the isStunned2 block, so when both hold, attrs[19], attrs[30] and
                // attrs[17] take these values.
                if (isHidden3()) {
                    attrs[19] = 52;
                    attrs[30] = 15;
                    attrs[17] = 40;
                }
                if (isDisabled2()) {
                    modKind = 161;
                    // The overlay is placed at the current posX/posY, not at the fixed-point spawn
                    // point.
                    overlaySprite = new Sprite(GameWorld.spriteTable[41], posX, posY);
                    overlaySprite.setAnimation(1, -1);
                    if (isFacingLeft()) {
                        overlaySprite.flags |= 1;
                    }
                }
                // Checked last, so this bit zeroes attrs[36] whatever the earlier blocks set.
                if ((attrs[31] & 0x80) != 0) {
                    attrs[36] = 0;
                }
                break;
            case 2:
                attrs = new int[20];
                attrs[0] = sData[0];
                attrs[1] = sData[2];
                attrs[2] = sData[3];
                attrs[3] = sData[4] << 8;
                attrs[4] = sData[5] << 8;
                attrs[7] = 178;
                attrs[14] = sData[8];
                budget = sData[6];
                depth = sData[7];
                // ORs into the existing flags instead of replacing them, as kinds 16, 18, 200 and
                // 201 also do, so earlier bits persist.
                flags |= 0x10008;
                state = 0;
                break;
            case 3:
                attrs = new int[4];
                modKind = attrs[1] = sData[5];
                attrs[0] = sData[4];
                attrs[2] = sData[8];
                depth = sData[7];
                flags = sData[6];
                spriteId = GameWorld.propSpriteIndex[attrs[0]];
                break;
            case 4:
                attrs = new int[5];
                modKind = attrs[1] = sData[5];
                attrs[0] = sData[4];
                attrs[2] = sData[8];
                attrs[3] = sData[9];
                attrs[4] = sData[10];
                depth = sData[7];
                flags = sData[6];
                spriteId = GameWorld.objectSpriteIndex[attrs[0]];
                switch (spriteId) {
                    // Only sprite index 7 with modKind 0 to 4 gets modFlags 1; other modKinds keep
                    // -1.
                    case 7:
                        switch (modKind) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                modFlags = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 46:
                        GameWorld.triggerEvent();
                        // Replaces the flags read from sData[6] for this sprite index.
                        flags = 12;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                attrs = new int[18];
                modKind = attrs[1] = sData[5];
                attrs[0] = sData[4];
                depth = sData[7];
                flags = sData[6];
                attrs[2] = sData[8];
                attrs[4] = sData[9];
                attrs[5] = sData[10];
                attrs[6] = sData[11];
                attrs[13] = sData[12];
                attrs[14] = sData[13];
                attrs[16] = sData[17];
                attrs[17] = sData[18];
                attrs[7] = 0;
                attrs[8] = sData[14];
                attrs[9] = sData[15];
                attrs[15] = sData[16];
                break;
            case 6:
                attrs = new int[12];
                attrs[0] = sData[4];
                attrs[1] = sData[7];
                attrs[2] = sData[8];
                attrs[3] = 0;
                attrs[7] = 85;
                state = 0;
                modKind = attrs[0];
                depth = sData[6];
                // flags and attrs[11] start with the same value from sData[5].
                flags = attrs[11] = sData[5];
                break;
            case 7:
                attrs = new int[26];
                modKind = attrs[1] = sData[5];
                spriteId = attrs[0] = sData[4];
                attrs[3] = -1;
                // Sets attrs[10] through attrs[24]; attrs[25] is not touched here.
                for (int i = 0; i < 15; i++) {
                    attrs[i + 10] = 0;
                }
                depth = 100;
                flags = sData[6] | 0xc;
                modFlags = 1;
                break;
            case 8:
                attrs = new int[17];
                modKind = sData[14];
                attrs[0] = sData[4];
                attrs[1] = sData[5];
                attrs[2] = sData[6];
                attrs[6] = sData[13];
                attrs[8] = 0;
                attrs[9] = 0;
                attrs[10] = 0;
                attrs[11] = 0;
                attrs[13] = 1;
                attrs[4] = 0;
                attrs[5] = attrs[14] = sData[15];
                state = sData[11];
                frameDelay = -1;
                animIndex2 = -1;
                flags = sData[12];
                depth = 20;
                // An explicit 0, not the negative default, so defaultAnim is not used for this
                // kind.
                spriteId = 0;
                break;
            case 9:
                attrs = new int[11];
                modKind = attrs[0] = sData[4];
                attrs[1] = sData[7];
                attrs[2] = sData[8];
                attrs[3] = 0;
                attrs[4] = sData[9];
                attrs[5] = sData[10];
                attrs[6] = sData[11];
                attrs[7] = sData[12];
                attrs[8] = sData[13];
                attrs[9] = sData[14];
                attrs[10] = sData[15];
                flags = sData[5];
                depth = sData[6];
                if (attrs[7] != 1) {
                    flags |= 0x10;
                }
                break;
            case 10:
                attrs = new int[14];
                attrs[0] = sData[5];
                attrs[1] = sData[6];
                attrs[2] = sData[7];
                attrs[4] = sData[8];
                attrs[5] = sData[9];
                attrs[7] = sData[10];
                attrs[10] = sData[11];
                // Stored multiplied by 1000, so 3 becomes 3000.
                attrs[11] = sData[12] * 1000;
                attrs[12] = 0;
                attrs[13] = sData[13];
                flags = sData[4];
                // Values other than 0 and 1 leave state as it was.
                if (attrs[5] == 0) {
                    state = 0;
                } else if (attrs[5] == 1) {
                    state = 3;
                }
                spriteId = 8;
                depth = 100;
                break;
            case 11:
                attrs = new int[25];
                attrs[0] = sData[4];
                attrs[1] = attrs[15] = sData[7];
                attrs[2] = sData[8];
                attrs[23] = sData[9];
                attrs[24] = sData[15];
                attrs[5] = 30;
                attrs[6] = sData[10];
                attrs[7] = sData[11];
                attrs[8] = sData[12];
                attrs[13] = sData[13];
                attrs[20] = attrs[19] = sData[14];
                attrs[9] = 2048;
                attrs[21] = 0;
                attrs[14] = 0;
                attrs[16] = 0;
                attrs[17] = 20;
                attrs[18] = 40;
                attrs[22] = 320;
                flags = sData[5];
                depth = sData[6];
                state = 0;
                break;
            case 12:
                attrs = new int[22];
                attrs[1] = sData[6];
                attrs[2] = sData[7];
                attrs[3] = sData[8];
                attrs[11] = sData[10];
                attrs[4] = 32;
                attrs[12] = 32;
                attrs[13] = 96;
                attrs[5] = 0;
                attrs[8] = attrs[2] << 8;
                // Integer division truncates at each step; attrs[2]=40 gives attrs[8]=10240 and
                // attrs[9]=10240*20/100/32=64.
                attrs[9] = attrs[8] * 20 / 100 / 32;
                modKind = 0;
                // Only 1 and 2 select another layout; any other attrs[11] keeps the 32/32/96
                // defaults and modKind 0.
                if (attrs[11] == 1) {
                    attrs[4] = 64;
                    attrs[12] = 64;
                    attrs[13] = 96;
                    attrs[5] = 0;
                    attrs[9] = attrs[8] * 20 / 100 / 32;
                    modKind = 2;
                } else if (attrs[11] == 2) {
                    attrs[4] = 64;
                    attrs[12] = 32;
                    attrs[13] = 64;
                    attrs[5] = 1;
                    attrs[9] = attrs[8] * 20 / 100 / 32;
                    modKind = 1;
                }
                attrs[6] = 0;
                attrs[7] = 0;
                attrs[0] = modKind;
                flags = 65548;
                depth = sData[9];
                for (int i = 0; i < 5; i++) {
                    attrs[i + 14] = -1;
                }
                attrs[20] = 0;
                break;
            case 13:
                attrs = new int[10];
                attrs[1] = sData[7];
                attrs[3] = attrs[2] = sData[8];
                attrs[4] = sData[9];
                attrs[5] = sData[10];
                attrs[6] = sData[11];
                attrs[9] = sData[12];
                attrs[8] = 0;
                flags = sData[5];
                depth = sData[6];
                state = 0;
                if (attrs[1] == 0) {
                    modKind = 0;
                } else {
                    modKind = 1;
                }
                break;
            case 14:
                attrs = new int[1];
                modKind = attrs[0] = sData[4];
                flags = sData[5];
                depth = sData[6];
                budget = 12800;
                break;
            case 15:
                attrs = new int[1];
                modKind = attrs[0] = sData[4];
                flags = sData[5];
                depth = sData[6];
                state = 0;
                break;
            case 16:
                attrs = new int[3];
                modKind = attrs[0] = sData[4];
                attrs[1] = sData[5];
                attrs[2] = sData[6];
                modFlags = 1;
                spriteId = 20;
                flags |= 0xc;
                break;
            case 17:
                attrs = new int[3];
                modKind = attrs[0] = sData[4];
                attrs[2] = sData[7];
                attrs[1] = 0;
                flags = sData[5];
                depth = sData[6];
                break;
            case 18:
                attrs = new int[11];
                attrs[0] = 0;
                attrs[1] = 0;
                attrs[2] = 0;
                attrs[3] = 0;
                attrs[4] = 0;
                attrs[5] = 0;
                attrs[6] = 0;
                attrs[7] = 0;
                spriteId = 24;
                modKind = 5;
                modFlags = 1;
                state = 0;
                flags |= 0xc;
                depth = 100;
                break;
            case 19:
                attrs = new int[6];
                modKind = attrs[1] = sData[5];
                attrs[4] = sData[8];
                // Values below 5 are looked up through levelTable; larger values are used as the
                // sprite index directly.
                if (sData[4] < 5) {
                    spriteId = attrs[0] = GameWorld.levelTable[sData[4]];
                } else {
                    spriteId = attrs[0] = sData[4];
                }
                flags = sData[6];
                depth = sData[7];
                break;
            case 20:
                attrs = new int[6];
                modKind = attrs[0] = sData[4];
                attrs[1] = 120;
                attrs[2] = 240;
                attrs[3] = 0;
                attrs[5] = 16;
                flags = sData[5];
                depth = sData[6];
                state = 0;
                break;
            case 21:
                attrs = new int[8];
                modKind = attrs[0] = sData[4];
                attrs[1] = sData[7];
                attrs[2] = posX2 + (sData[8] << 8);
                attrs[3] = posY2 + (sData[9] << 8);
                // Addition binds tighter than <<, so this is (sData[10] + sData[8]) << 8; with
                // sData[8]=2 and sData[10]=3 the end point is posX2 + 1280.
                attrs[4] = posX2 + (sData[10] + sData[8] << 8);
                attrs[5] = posY2 + (sData[11] + sData[9] << 8);
                attrs[6] = sData[12];
                attrs[7] = sData[13];
                flags = sData[5];
                depth = sData[6];
                state = 0;
                break;
            case 22:
                attrs = new int[25];
                modKind = attrs[0] = sData[4];
                attrs[23] = attrs[1] = sData[7];
                attrs[5] = sData[8];
                // Clamped so attrs[5] is at least 1.
                if (attrs[5] <= 0) {
                    attrs[5] = 1;
                }
                attrs[2] = sData[9];
                attrs[17] = sData[10];
                attrs[18] = sData[11];
                attrs[19] = sData[12];
                attrs[6] = 40;
                attrs[3] = 40;
                attrs[22] = 0;
                flags = sData[5];
                depth = sData[6];
                if (isConfused()) {
                    attrs[8] = 0;
                }
                state = 0;
                break;
            case 23:
                attrs = new int[6];
                modKind = attrs[0] = sData[4];
                flags = attrs[1] = sData[5];
                attrs[2] = sData[7];
                depth = sData[6];
                attrs[3] = 1;
                attrs[4] = 1;
                break;
            case 24:
                attrs = new int[12];
                modKind = attrs[0] = sData[4];
                attrs[1] = sData[7];
                attrs[2] = sData[8];
                attrs[3] = sData[9];
                attrs[4] = sData[10];
                attrs[8] = posX2;
                attrs[9] = posY2;
                attrs[10] = posX2;
                attrs[11] = posY2;
                flags = sData[5];
                depth = sData[6];
                state = 0;
                break;
            case 25:
                if (GameWorld.useSpawnTile) {
                    // Converts the fixed-point spawn point back to whole units, e.g. 2560 >> 8 =
                    // 10; the sprite below is placed at posX/posY.
                    posX = posX2 >> 8;
                    posY = posY2 >> 8;
                }
                attrs = new int[3];
                flags = attrs[0] = sData[5];
                attrs[1] = sData[7];
                depth = 100;
                break;
            case 26:
                modKind = sData[4];
                flags = sData[5];
                depth = sData[6];
                attrs = new int[1];
                attrs[0] = -1;
                state = 0;
                break;
            case 27:
                attrs = new int[16];
                modKind = attrs[0] = sData[4];
                flags = sData[5];
                depth = sData[6];
                attrs[1] = sData[7];
                attrs[2] = sData[8];
                attrs[3] = sData[9];
                attrs[4] = sData[10];
                attrs[5] = sData[11];
                attrs[6] = sData[12];
                attrs[15] = 0;
                state = 0;
                break;
            case 28:
                attrs = new int[3];
                modKind = attrs[0] = sData[4];
                flags = sData[5];
                depth = sData[6];
                // Bit 0x20 in the data also turns on bit 0x10.
                if ((flags & 0x20) != 0) {
                    flags |= 0x10;
                }
                attrs[1] = sData[7];
                attrs[2] = sData[8];
                // attrs[1] of 2 or 3 starts the actor in state 2, anything else in state 0.
                if (attrs[1] == 2 || attrs[1] == 3) {
                    state = 2;
                } else {
                    state = 0;
                }
                break;
            case 29:
                attrs = new int[6];
                modKind = attrs[0] = sData[4];
                flags = sData[5];
                depth = sData[6];
                attrs[1] = sData[7];
                attrs[4] = 0;
                attrs[5] = 0;
                if (modKind == 0) {
                    state = 0;
                } else {
                    state = 3;
                }
                break;
            case 30:
                attrs = new int[8];
                attrs[0] = sData[4];
                attrs[1] = sData[5];
                // routeCount is only overwritten for a positive count; otherwise attrs[2] stays 0
                // and routeCount keeps its old value.
                if (sData[6] > 0) {
                    GameWorld.routeCount = attrs[2] = sData[6];
                }
                attrs[3] = sData[8];
                attrs[4] = sData[9];
                attrs[5] = sData[10];
                attrs[6] = sData[11];
                depth = sData[12];
                flags = sData[7];
                attrs[7] = sData[13];
                break;
            case 31:
                attrs = new int[11];
                modKind = attrs[0] = sData[4];
                attrs[1] = attrs[2] = sData[7];
                attrs[4] = sData[9];
                depth = sData[6];
                flags = sData[5];
                attrs[7] = sData[10];
                // Order sets priority: bit 2 wins over isLocked2, which wins over bit 8; with none
                // of them state keeps its earlier value.
                if ((attrs[4] & 2) != 0) {
                    state = 3;
                    modFlags = 3;
                } else if (isLocked2()) {
                    state = 4;
                } else if ((attrs[4] & 8) != 0) {
                    state = 7;
                }
                break;
            case 32:
                attrs = new int[7];
                spriteId = 7;
                attrs[0] = 7;
                modKind = sData[4];
                depth = 100;
                flags = sData[5];
                attrs[2] = sData[8];
                attrs[3] = sData[9];
                attrs[4] = sData[6];
                attrs[5] = sData[7];
                attrs[6] = sData[7];
                break;
            case 100:
                flags = sData[6];
                attrs = new int[9];
                attrs[0] = sData[7];
                attrs[1] = sData[4];
                attrs[2] = sData[5];
                attrs[3] = sData[8];
                attrs[4] = sData[9];
                attrs[5] = sData[10];
                attrs[6] = sData[11];
                attrs[7] = sData[12];
                attrs[8] = sData[13];
                break;
            case 101:
                attrs = new int[2];
                attrs[0] = sData[4];
                attrs[1] = sData[6];
                flags = sData[5];
                break;
            case 102: {
                PointNode node = new PointNode(posX2, posY2);
                // Kind 102 builds no attrs and no sprite; it only records a node carrying debugId.
                node.pointY = debugId;
                node.width = sData[4];
                node.delay = sData[5];
                node.tickCount = sData[6];
                node.textOffset = sData[7];
                // actorQueue holds at most 1000 nodes for all actors together; the 1001st kind-102
                // entry throws ArrayIndexOutOfBoundsException.
                actorQueue[actorCount++] = node;
                break;
            }
            case 103:
                attrs = new int[4];
                attrs[0] = sData[5];
                attrs[1] = sData[6];
                attrs[3] = sData[8];
                attrs[2] = sData[7];
                flags = sData[4];
                break;
            case 104:
                attrs = new int[15];
                attrs[0] = sData[4];
                attrs[1] = sData[5];
                attrs[2] = sData[7];
                attrs[3] = sData[8];
                attrs[5] = sData[9];
                attrs[6] = sData[10];
                attrs[7] = attrs[8] = sData[11];
                attrs[9] = sData[12];
                attrs[10] = sData[13];
                attrs[13] = sData[14];
                attrs[14] = sData[15];
                flags = sData[6];
                break;
            case 105:
                attrs = new int[2];
                attrs[0] = sData[4];
                attrs[1] = sData[5];
                flags = sData[6];
                break;
            case 106:
                attrs = new int[1];
                attrs[0] = sData[4];
                flags = sData[5];
                break;
            case 107:
                attrs = new int[7];
                attrs[0] = sData[4];
                attrs[1] = sData[6];
                attrs[2] = sData[7];
                attrs[3] = sData[8];
                attrs[4] = sData[9] << 8;
                attrs[5] = sData[10];
                attrs[6] = sData[11];
                flags = sData[5];
                break;
            case 200:
                depth = sData[4];
                flags |= 0x28;
                break;
            case 201:
                depth = sData[4];
                flags |= 0x28;
                break;
            default:
                // Marks the actor as unknown so the sprite setup below is skipped; attrs is left
                // unset.
                this.kind = -1;
                break;
        }

        try {
            // Kinds from 100 up, unknown kinds (set to -1 by default) and ranged kinds end here
            // with no sprite and no animation.
            if (this.kind < 0 || this.kind >= 100 || isRangedType(this.kind)) {
                return;
            }
            // A negative spriteId falls back to the kind's default entry; every kind reaching here
            // indexes defaultAnim, so it must cover all kinds 0 to 32.
            int spriteIndex = spriteId < 0 ? GameWorld.defaultAnim[this.kind] : spriteId;
            this.sprite = new Sprite(GameWorld.spriteTable[spriteIndex], this.posX, this.posY);
            setAction(modKind, modFlags);
            // Facing is applied after setAction, taking its direction from isFacingLeft.
            if (isFacingLeft()) {
                setFacing(true);
            } else {
                setFacing(false);
            }
        } catch (Exception e) {
            new StringBuffer("SetAnim fail ... uniID : ").append(this.debugId);
        }
    }

}
