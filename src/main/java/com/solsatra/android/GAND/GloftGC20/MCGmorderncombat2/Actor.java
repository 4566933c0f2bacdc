package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

import app.obrora.CanvasPainter;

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
                // attrs was just allocated, so attrs[16] is 0 here and only currentLevel decides
                // between the two branches.
                if (GameWorld.currentLevel == 0 && attrs[16] == 0) {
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
                    overlaySprite = new Sprite(GameWorld.digitFonts[41], posX, posY);
                    overlaySprite.setAnimation(1, -1);
                    if (isFacingLeft()) {
                        overlaySprite.drawFlags |= 1;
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
                // An explicit 0, not the negative default, so soundMap is not used for this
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
                // Values below 5 are looked up through cutsceneIds; larger values are used as the
                // sprite index directly.
                if (sData[4] < 5) {
                    spriteId = attrs[0] = GameWorld.cutsceneIds[sData[4]];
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
                node.height = debugId;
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
            // indexes soundMap, so it must cover all kinds 0 to 32.
            int spriteIndex = spriteId < 0 ? GameWorld.soundMap[this.kind] : spriteId;
            this.sprite = new Sprite(GameWorld.digitFonts[spriteIndex], this.posX, this.posY);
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
    public static int[] pathY;
    public static int elapsedTime;
    static int activeCount = 0;
    /**
     * Indices into GameWorld.actors; only the first activeCount entries are valid.
     */
    static short[] activeUnits = new short[200];
    static int lastCommand = 0;
    static int lastAction = -1;
    private static int[] FRAME_IDS = { 44, 44, 43, 43, 44, 44, 44 };
    
    PointNode target;
    public PointNode currentWayPoint;
    Actor ally;
    private Actor target2;
    int accelY;
    private int animIndex;
    int[] bounds;
    int velX;
    int velY;
    int accelX;
    int[] hitBox;
    int[] attackRect;
    private int[][] frameTable = null;
    
    private static boolean spawnMarker(final int n, final int n2, final int n3, final int n4) {
        // Coordinates are shifted from 8-bit fixed point to whole units. The method returns false
        // when create made no actor.
        return create(15, new short[] { 15, -1, (short)(n2 >> 8), (short)(n3 >> 8), (short)n, 0, 20 }) != null;
    }
    private boolean overlaps(final Actor actor) {
        // The box extends twice attrs[7] and attrs[8] from its corner at attrs[5] and attrs[6].
        // For example, attrs[7]=10 gives a width of 20.
        return GameWorld.inBounds(actor.posX2, actor.posY2, this.attrs[5], this.attrs[6], this.attrs[5] + (this.attrs[7] << 1), this.attrs[6] + (this.attrs[8] << 1));
    }
    private boolean tryDeploy(final int n, final int n2, final int n3) {
        boolean b = false;
        switch (n) {
            case 0: {
                if (GameWorld.getTile(n2, n3) == 2) {
                    if (this.kind == 2) {
                        this.attrs[13] = 2;
                    }
                    b = true;
                    break;
                }
                break;
            }
            case 1: {
                // Tile 2 always accepts the deployment. Tile 3 accepts it only while budget is
                // below 7680.
                if (GameWorld.getTile(n2, n3) != 2 && (GameWorld.getTile(n2, n3) != 3 || this.budget >= 7680)) {
                    break;
                }
                this.attrs[13] = GameWorld.getTile(n2, n3);
                this.state = 2;
                if (this.attrs[3] == 0) {
                    // Shift binds looser than addition, so the whole pixel sum is scaled to 8-bit
                    // fixed point: tile 4 with a random offset of 7 gives (80 + 7) << 8 = 22272.
                    // Tiles are 20 pixels wide.
                    this.posY2 = n3 * 20 + GameCanvas.randomInRange(0, 20) << 8;
                    this.posY2 += this.attrs[12];
                }
                else if (this.attrs[4] == 0) {
                    this.posX2 = n2 * 20 + GameCanvas.randomInRange(0, 20) << 8;
                }
                else if (this.attrs[3] != 0 && this.attrs[4] != 0) {
                    final int n4 = n2 * 20 + GameCanvas.randomInRange(0, 20);
                    // This branch runs only when attrs[3] and attrs[4] are both nonzero, so the
                    // division is defined. It moves along the slope attrs[4]/attrs[3] from the
                    // origin in attrs[5] and attrs[6], and integer division truncates toward zero.
                    final int n5 = (n4 - (this.attrs[5] >> 8)) * this.attrs[4] / this.attrs[3];
                    this.posX2 = n4 << 8;
                    this.posY2 = this.attrs[6] + (n5 << 8);
                }
                b = true;
                break;
            }
        }
        return b;
    }
    /**
     * Kind 0 becomes Config2 and kind 8 becomes CombatAi. Kind 2 returns null once spawnCount
     * reaches 30. Kind 102 is built but never added to the world.
     */
    public static Actor create(final int n, final short[] array) {
        Actor actor = null;
        if (n == 0) {
            actor = new Config2();
            actor.setSprite(n, array);
            GameWorld.addEntity(actor);
        }
        else if (n == 8) {
            actor = new CombatAi();
            actor.setSprite(n, array);
            GameWorld.addEntity(actor);
        }
        else if (n != 2 || GameWorld.spawnCount < 30) {
            actor = new Actor();
            actor.setSprite(n, array);
            if (n != 102) {
                GameWorld.addEntity(actor);
            }
        }
        return actor;
    }
    private static void drawHealthBar(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final boolean b) {
        // Clamps the value to the maximum so the bar never overflows its frame.
        final int n7 = (n > n2) ? n2 : n;
        GameCanvas.setColor(16777215);
        GameCanvas.drawAtScreen(n3, n4, n5, n6);
        // The fill flashes on every other frame while b is set.
        if (b && GameCanvas.frameCount % 2 == 0) {
            GameCanvas.setColor(16751161);
        }
        else {
            GameCanvas.setColor(16711680);
        }
        // The fill width is proportional to value over maximum: 30 of 60 on a 40-pixel bar gives
        // 20. The maximum must be nonzero.
        GameCanvas.drawAtScreen(n3 + 1, n4, n5 * n7 / n2, n6);
        GameCanvas.setColor(0);
        GameCanvas.drawDotOnScreen(n3, n4, n5, n6);
    }
    private boolean isHighlighted() {
        return (this.attrs[31] & 0x40) != 0x0;
    }
    private void drawSelections() {
        for (int i = 0; i < Actor.activeCount; ++i) {
            final Actor actor = GameWorld.actors[Actor.activeUnits[i]];
            if ((actor.flags & 0x40) == 0x0) {
                continue;
            }
            final CanvasPainter currentGraphics = GameCanvas.currentGraphics;
            final int[] bounds = this.bounds;
            final int[] bounds2 = actor.bounds;
            final int pixelToTileX = GameWorld.pixelToTileX(GameCanvas.maxOf(bounds[0], bounds2[0]));
            final int pixelToTileY = GameWorld.pixelToTileY(GameCanvas.maxOf(bounds[1], bounds2[1]));
            final int n = GameWorld.pixelToTileX(GameCanvas.minOf(bounds[2], bounds2[2])) - pixelToTileX;
            final int n2 = GameWorld.pixelToTileY(GameCanvas.minOf(bounds[3], bounds2[3])) - pixelToTileY;
            int n3;
            // Clips only when the two bounds overlap with a positive width and height; otherwise
            // the actor is skipped.
            if (n > 0 && n2 > 0) {
                currentGraphics.setClipRegion(pixelToTileX, pixelToTileY, n, n2);
                n3 = 1;
            }
            else {
                n3 = 0;
            }
            if (n3 == 0) {
                continue;
            }
            // Redraw the overlapping actor inside the shared clip, then restore the full screen clip
            actor.saveOffset();
            actor.sprite.animSet.setPalette(actor.animIndex);
            actor.sprite.setPosition(actor.posX, actor.posY);
            actor.sprite.paint();
            GameCanvas.drawAt(GameCanvas.currentGraphics, 0, 0, 240, 320);
        }
    }
    private void runIntro() {
        // lastCommand and lastAction are static, so every actor running this sequence shares one
        // step counter. Step 0 starts, step 1 waits for input or timeout, and step 2 applies the
        // result and removes the actor.
        switch (Actor.lastCommand) {
            case 0: {
                if (this.attrs[2] > 0) {
                    GameWorld.phaseTimer = this.attrs[2];
                }
                GameWorld.setSpawn(this.attrs[0], this.attrs[1]);
                Actor.lastCommand = 1;
                Actor.lastAction = -1;
                if (this.attrs[7] == 1) {
                    GameWorld.playSound(5);
                    break;
                }
                break;
            }
            case 1: {
                final Actor actor = this;
                --actor.attrs[3];
                // The polled input is stored even when the countdown in attrs[3] runs out. Step 2
                // then acts on whatever was last read.
                if (((Actor.lastAction = GameWorld.pollSlotInput()) != 0 && Actor.lastAction != -1) || this.attrs[3] < 0) {
                    Actor.lastCommand = 2;
                    GameWorld.resetInput();
                    break;
                }
                break;
            }
            case 2: {
                switch (Actor.lastAction) {
                    case 1: {
                        if (this.attrs[4] != -1) {
                            final Actor actor2 = GameWorld.findActorById(this.attrs[4]);
                            if (actor2 != null) {
                                actor2.updateFlags();
                            }
                            final Actor player = GameWorld.player;
                            final Actor player2 = GameWorld.player;
                            final Actor player3 = GameWorld.player;
                            final Actor player4 = GameWorld.player;
                            // Stops all player motion before the player's state is changed.
                            player4.accelY = 0;
                            player3.accelX = 0;
                            player2.velY = 0;
                            player.velX = 0;
                            if (GameWorld.player.isBusy() && GameWorld.player.state != 41) {
                                GameWorld.player.state = 41;
                                break;
                            }
                            if (GameWorld.player.state != 1) {
                                GameWorld.player.state = 1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                GameWorld.finishStep();
                this.flagForRemoval();
                GameWorld.phaseTimer = 3;
                break;
            }
        }
    }
    private void tickSpawn() {
        if (this.attrs[20] > 0) {
            final Actor actor = this;
            --actor.attrs[20];
        }
        else {
            this.attrs[20] = 5;
            int n;
            // Stops at the first free slot (-1) among attrs[14..17]. If all four are taken, n ends
            // at 4 and attrs[18] is checked as a fifth slot.
            for (n = 0; n < 4 && this.attrs[n + 14] != -1; ++n) {}
            if (this.attrs[n + 14] == -1) {
                this.attrs[n + 14] = GameCanvas.randomInRange(5, 10);
            }
        }
    }
    private boolean isPinned() {
        return (this.attrs[31] & 0x100) != 0x0;
    }
    private void advanceTimers() {
        // Covers the same five slots, attrs[14..18], that tickSpawn fills. A value of -1 marks a
        // slot as empty and is left unchanged.
        for (int i = 0; i < 5; ++i) {
            if (this.attrs[i + 14] != -1) {
                final int[] attrs = this.attrs;
                final int n = i + 14;
                attrs[n] += 5;
            }
        }
    }
    /**
     * attrs[34]==1 is what the meter logic in updateState checks to treat this actor as finished.
     */
    private void markDone() {
        this.attrs[34] = 1;
        this.flags |= 0x4;
    }
    private void pickIdle() {
        final int randomInRange = GameCanvas.randomInRange(0, 100);
        if (this.isDisabled2()) {
            this.setAction(165, 1);
        }
        else if (randomInRange <= 50) {
            this.setAction(17, 1);
        }
        else {
            this.setAction(116, 1);
        }
        updateOverlay(this);
    }
    private boolean isLocked() {
        return (this.attrs[31] & 0x200) != 0x0;
    }
    boolean isHidden() {
        return (this.attrs[31] & 0x400) != 0x0;
    }
    private boolean canAttackPlayer() {
        return !GameWorld.player.waitingToMove && GameWorld.boxesOverlap(this.attrs[2], this.attrs[3], this.attrs[4], this.attrs[5], GameWorld.player.hitBox[0], GameWorld.player.hitBox[1], GameWorld.player.hitBox[2], GameWorld.player.hitBox[3]);
    }
    private boolean shouldRetreat() {
        // Retreats at or below half of attrs[32] (50 of 100, for example), or when in the player's
        // lane within 80 horizontally.
        return this.attrs[9] <= this.attrs[32] >> 1 || (this.isInLaneWith(GameWorld.player) && GameWorld.approxDistance(this.posX2, 0, GameWorld.player.posX2, 0) <= 80);
    }
    /**
     * Returns 0 within 40 of the player, 1 when to the player's right and 2 when to the left.
     */
    private int relativeSide() {
        int n;
        if (GameWorld.approxDistance(this.posX2, 0, GameWorld.player.posX2, 0) < 40) {
            n = 0;
        }
        else {
            n = ((this.posX2 > GameWorld.player.posX2) ? 1 : 2);
        }
        return n;
    }
    private int angleToTarget() {
        int n;
        int n2;
        if (this.target2 != null) {
            n = this.target2.posX2 - this.posX2;
            n2 = this.target2.posY2 - this.posY2;
        }
        else if (GameWorld.player.isAttackAction()) {
            n = GameWorld.player2.posX2 - this.posX2;
            n2 = GameWorld.player2.posY2 - this.posY2;
        }
        else {
            n = GameWorld.player.posX2 - this.posX2;
            n2 = GameWorld.player.posY2 - this.posY2;
        }
        return GameCanvas.atan2Fixed(n, n2);
    }
    private boolean isAwake() {
        return this.attrs[19] == 1;
    }
    private boolean isBlocked() {
        return (this.attrs[24] & 0x2) != 0x0;
    }
    /**
     * States: 0 initialises and moves to 1, 1 runs waves until attrs[3] reaches attrs[0], 2
     * restores the camera and removes the actor, and 3 and 4 run the meter-driven variant.
     */
    private void updateState() {
        switch (this.state) {
            case 0: {
                this.ally = null;
                this.attrs[3] = 0;
                // A mode of 3 set beforehand is kept, and any other mode is reset to 0, or to 2
                // when the ally is a kind-100 actor with attrs[0] of 6.
                if (this.attrs[5] != 3) {
                    this.attrs[5] = 0;
                }
                if (this.attrs[5] == 3) {
                    Config2.tokenCollected = false;
                }
                this.state = 1;
                if (this.attrs[4] >= 0) {
                    this.ally = GameWorld.findActorById(this.attrs[4]);
                }
                if (this.ally != null && this.ally.kind == 100 && this.ally.attrs[0] == 6) {
                    if (this.attrs[5] != 3) {
                        this.attrs[5] = 2;
                    }
                    this.attrs[6] = Actor.elapsedTime;
                }
                // attrs[10]==1 pins the camera and view bounds for the whole sequence. State 2
                // restores them.
                if (this.attrs[10] == 1) {
                    GameWorld.cameraHint[0] = GameWorld.cameraBounds[0] >> 8;
                    GameWorld.cameraHint[2] = GameWorld.cameraBounds[0] >> 8;
                    Config2.moveBounds[0] = GameWorld.cameraBounds[0] >> 8;
                    Config2.moveBounds[2] = GameWorld.cameraBounds[2] >> 8;
                }
                if (this.attrs[13] > 0) {
                    this.target = this.findActorById(this.attrs[13]);
                    this.attackPowerUp();
                }
                break;
            }
            case 1: {
                boolean b;
                if (GameWorld.player.isAttackAction()) {
                    b = GameWorld.rectsOverlap(GameWorld.player.bounds, this.bounds);
                    if (GameWorld.player2 != null && GameWorld.player2.isActive3() && GameWorld.contains(GameWorld.player2.bounds, GameWorld.cameraBounds)) {
                        b |= GameWorld.rectsOverlap(GameWorld.player2.bounds, this.bounds);
                    }
                }
                else {
                    b = GameWorld.rectsOverlap(GameWorld.player.attackRect, this.bounds);
                }
                if (b) {
                    boolean b2 = false;
                    for (int i = 0; i < GameWorld.actorCount; ++i) {
                        final Actor actor = GameWorld.actors[i];
                        if (actor.kind != 1) {
                            if (actor.kind != 11) {
                                if (actor.kind != 21) {
                                    if (actor.kind != 5) {
                                        if (actor.kind != 27) {
                                            continue;
                                        }
                                    }
                                }
                            }
                        }
                        if (actor.kind == 1) {
                            // Matching actors must belong to this trigger (debugId) and to the
                            // current wave (attrs[3]).
                            if (actor.attrs[14] != this.debugId || actor.attrs[15] != this.attrs[3] || actor.attrs[9] <= 0) {
                                continue;
                            }
                            this.placeAtSpawn(actor);
                        }
                        else if (actor.kind == 11) {
                            if (actor.attrs[6] != this.debugId || actor.attrs[7] != this.attrs[3]) {
                                continue;
                            }
                        }
                        else if (actor.kind == 21) {
                            if (actor.attrs[6] != this.debugId || actor.attrs[7] != this.attrs[3]) {
                                continue;
                            }
                        }
                        else if (actor.kind == 27) {
                            if (actor.attrs[4] != this.debugId || actor.attrs[5] != this.attrs[3]) {
                                continue;
                            }
                        }
                        else if (actor.kind == 5) {
                            if (actor.attrs[16] != this.debugId || actor.attrs[17] != this.attrs[3]) {
                                continue;
                            }
                            if ((actor.flags & 0x10) != 0x0) {
                                // 30720 is 120 << 8, which places the actor 120 pixels past the
                                // right camera edge in fixed point.
                                actor.posX2 = GameWorld.cameraBounds[2] + 30720;
                            }
                        }
                        if (this.attrs[5] == 3) {
                            if (this.ally != null && Actor.elapsedTime > 0 && !Config2.tokenCollected) {
                                // Saves the current frame and state in animIndex2 and frameDelay
                                // before switching to state 47, so they can be restored
                                // afterwards.
                                actor.animIndex2 = actor.getFrameIndex();
                                actor.frameDelay = actor.state;
                                actor.setState2(47);
                                if (GameWorld.player.isAttackAction() && GameWorld.player2 != null) {
                                    // target2 is set only for the angleToTarget call below and
                                    // cleared right after, so the override does not outlive this
                                    // step.
                                    actor.target2 = GameWorld.player2;
                                }
                                else {
                                    actor.target2 = GameWorld.player;
                                }
                                actor.setAction(actor.advanceTextWidth(48, actor.angleToTarget()), -1);
                                actor.target2 = null;
                            }
                            else {
                                if (this.ally != null) {
                                    this.ally.flagForRemoval();
                                    this.ally = null;
                                }
                                actor.updateExit();
                            }
                        }
                        if ((actor.flags & 0x10) != 0x0) {
                            actor.flags &= 0xFFFFFFEF;
                        }
                        b2 = true;
                    }
                    if (this.attrs[5] == 0) {
                        if (!b2) {
                            // With a delay in attrs[11], the wave advances only after that many
                            // milliseconds have built up in attrs[12].
                            if (this.attrs[11] > 0) {
                                this.attrs[12] += GameCanvas.frameDelta;
                                if (this.attrs[12] >= this.attrs[11]) {
                                    final Actor actor2 = this;
                                    ++actor2.attrs[3];
                                    this.attrs[12] = 0;
                                    this.attackPowerUp();
                                }
                            }
                            else {
                                final Actor actor3 = this;
                                ++actor3.attrs[3];
                                this.attackPowerUp();
                            }
                        }
                    }
                    else if (this.attrs[5] == 2 && this.ally != null) {
                        // Each step advances once elapsedTime falls to a linear share of the start
                        // time in attrs[6]. With attrs[6]=900, attrs[0]=3 and attrs[3]=0 the
                        // threshold is 900*2/3 = 600.
                        if (Actor.elapsedTime <= this.attrs[6] * (this.attrs[0] - this.attrs[3] - 1) / this.attrs[0]) {
                            final Actor actor4 = this;
                            ++actor4.attrs[3];
                            this.attackPowerUp();
                        }
                    }
                    else if (this.attrs[5] == 3 && !b2) {
                        this.state = 2;
                    }
                    if (this.attrs[3] >= this.attrs[0]) {
                        this.state = 2;
                        break;
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (this.attrs[10] == 1) {
                    GameWorld.applyCamera(GameWorld.cameraHint);
                    Config2.moveBounds[0] = 0;
                    Config2.moveBounds[1] = 0;
                    Config2.moveBounds[2] = GameWorld.stageSize[2];
                    Config2.moveBounds[3] = GameWorld.stageSize[3];
                }
                this.frameTable = null;
                this.flagForRemoval();
                break;
            }
            case 3: {
                this.state = 4;
                this.attrs[8] = 0;
                this.attrs[9] = 1;
                break;
            }
            case 4: {
                if (GameWorld.rectsOverlap(GameWorld.player.attackRect, this.bounds)) {
                    this.attrs[9] = 1;
                    int n = 1;
                    int n2 = 0;
                    for (int j = 0; j < GameWorld.actorCount; ++j) {
                        final Actor actor5 = GameWorld.actors[j];
                        if (actor5.kind == 1) {
                            if (actor5.kind != 1 || (actor5.attrs[14] == this.debugId && actor5.attrs[9] > 0)) {
                                if (actor5.kind == 1) {
                                    this.placeAtSpawn(actor5);
                                }
                                if (this.attrs[7] == 0) {
                                    if (actor5.posX2 < GameWorld.player.posX2) {
                                        n = 0;
                                        continue;
                                    }
                                    final Actor actor6 = actor5;
                                    actor6.flags |= 0x4;
                                    if ((actor5.flags & 0x10) != 0x0) {
                                        // 10240 is 40 << 8, so the actor sits 40 pixels beyond the
                                        // camera edge on the side it will enter from.
                                        actor5.posX2 = GameWorld.cameraBounds[2] + 10240;
                                    }
                                }
                                else if (this.attrs[7] == 1) {
                                    if (actor5.posX2 > GameWorld.player.posX2) {
                                        n = 0;
                                        continue;
                                    }
                                    final Actor actor7 = actor5;
                                    actor7.flags |= 0x4;
                                    if ((actor5.flags & 0x10) != 0x0) {
                                        actor5.posX2 = GameWorld.cameraBounds[0] - 10240;
                                    }
                                }
                                if (this.attrs[8] == 0) {
                                    this.attrs[6] = 120;
                                }
                                this.attrs[8] = 1;
                                if ((actor5.flags & 0x20) != 0x0) {
                                    actor5.flags &= 0xFFFFFFDF;
                                }
                                if ((GameWorld.rectsOverlap(actor5.bounds, GameWorld.cameraBounds) && (actor5.flags & 0x10) == 0x0) || actor5.attrs[34] == 1) {
                                    this.attrs[9] = 0;
                                    n = 0;
                                    continue;
                                }
                                // While the meter is above zero, or once 6 actors have been
                                // finished in this pass, matching actors are only flagged with
                                // 0x10. Otherwise each one is finished through markDone.
                                if (this.attrs[6] > 0 || n2 >= 6) {
                                    actor5.flags |= 0x10;
                                    n = 0;
                                }
                                else {
                                    ++n2;
                                    if ((actor5.flags & 0x10) != 0x0) {
                                        actor5.flags &= 0xFFFFFFEF;
                                    }
                                    actor5.markDone();
                                    n = 0;
                                }
                            }
                        }
                    }
                    // n stays 1 only when no kind-1 actor reached the handling above, and then
                    // this trigger ends.
                    if (n != 0) {
                        this.state = 2;
                        break;
                    }
                    if (this.attrs[9] == 1 && this.attrs[8] == 1 && this.attrs[6] <= 0) {
                        this.attrs[6] = 120;
                    }
                    if (this.attrs[6] > 0) {
                        final int[] attrs = this.attrs;
                        final int n3 = 6;
                        attrs[n3] -= 2;
                    }
                    if (this.attrs[8] == 1) {
                        if (this.attrs[7] == 0) {
                            if (GameWorld.player.velX < 0) {
                                final int[] attrs2 = this.attrs;
                                final int n4 = 6;
                                attrs2[n4] += 2;
                            }
                            else if (GameWorld.player.velX > 0) {
                                --this.attrs[6];
                            }
                        }
                        else if (this.attrs[7] == 1 && GameWorld.player.velX > 0) {
                            if (GameWorld.player.velX > 0) {
                                final int[] attrs4 = this.attrs;
                                final int n8 = 6;
                                attrs4[n8] += 2;
                            }
                            else if (GameWorld.player.velX < 0) {
                                --this.attrs[6];
                            }
                        }
                    }
                    if (this.attrs[6] < 0) {
                        this.attrs[6] = 0;
                    }
                    else if (this.attrs[6] > 120) {
                        this.attrs[6] = 120;
                    }
                    // Maps the 0..120 meter onto three actions, 80 to 82. For example, 95/40 = 2
                    // gives 82, and 120/40 = 3 is capped to 2.
                    int n12 = this.attrs[6] / 40;
                    if (n12 > 2) {
                        n12 = 2;
                    }
                    final int n13 = n12 + 80;
                    this.setAction(n13, -1);
                    break;
                }
                break;
            }
        }
    }
    private boolean hasEscort() {
        return this.attrs[13] == 1;
    }
    private boolean isShielded() {
        return (this.attrs[31] & 0x8) != 0x0;
    }
    private void takeOver() {
        // Only the first call takes over the player. Once the player is in state 11, repeated
        // calls do nothing.
        if (GameWorld.player.state != 11) {
            GameWorld.player.posX2 = this.posX2;
            GameWorld.player.posY2 = this.posY2;
            GameWorld.player.velX = 0;
            GameWorld.player.velY = 0;
            GameWorld.player.state = 11;
            GameWorld.player.linkedActor = this;
            final int frameIndex = this.getFrameIndex();
            GameWorld.player.setAction(frameIndex + 44, -1);
            GameWorld.player.depth = this.depth;
            int n;
            if ((this.flags & 0x1) != 0x0) {
                GameWorld.player.setFacing(true);
                n = 7;
            }
            else {
                GameWorld.player.setFacing(false);
                n = 0;
            }
            // pathY holds seven entries per facing, and the second seven are used when flag 0x1 is
            // set.
            this.attrs[4] = Actor.pathY[n + this.getFrameIndex()];
            this.updateBounds(1);
            // The anchor is the hitbox's horizontal centre, offset by attrs[7] scaled by the sine
            // and cosine of the angle in attrs[4].
            this.attrs[5] = (this.hitBox[0] + this.hitBox[2]) / 2 + this.attrs[7] * GameCanvas.sineOf(this.attrs[4]);
            this.attrs[6] = this.attrs[7] * GameCanvas.cosineOf(this.attrs[4]) + this.hitBox[1];
            GameWorld.clearActive();
        }
    }
    private boolean isSelectable() {
        return (this.attrs[31] & 0x10) != 0x0;
    }
    /**
     * Zeroes the whole index array; resetCount only drops the count and leaves stale indices.
     */
    static void clearActive() {
        for (int i = 0; i < Actor.activeUnits.length; ++i) {
            Actor.activeUnits[i] = 0;
        }
        Actor.activeCount = 0;
    }
    static void resetCount() {
        Actor.activeCount = 0;
    }
    /**
     * Draws only actors with a sprite, in depth order, so later entries paint over earlier ones.
     */
    public static void sortAndDraw() {
        final short[] activeUnits = Actor.activeUnits;
        final int activeCount = Actor.activeCount;
        // Bubble sort by depth, then by y, then by x; stops early once a pass makes no swap
        for (int i = 0; i < activeCount - 1; ++i) {
            boolean b = true;
            for (int j = 0; j < activeCount - 1 - i; ++j) {
                final short n = activeUnits[j];
                final short n2 = activeUnits[j + 1];
                final Actor first = GameWorld.actors[n];
                final Actor second = GameWorld.actors[n2];
                if (first.depth > second.depth || (first.depth == second.depth && (first.posY2 > second.posY2 || (first.posY2 == second.posY2 && first.posX2 > second.posX2)))) {
                    activeUnits[j] = n2;
                    activeUnits[j + 1] = n;
                    b = false;
                }
            }
            if (b) {
                break;
            }
        }
        for (int k = 0; k < Actor.activeCount; ++k) {
            final Actor actor = GameWorld.actors[Actor.activeUnits[k]];
            if (actor.sprite != null) {
                final AnimSet animSet = actor.sprite.animSet;
                final int cellX = actor.sprite.animId;
                int frameWidth = animSet.getFrameWidth(cellX, 0);
                int frameHeight = animSet.getFrameHeight(cellX, 0);
                // A negative width or height offset mirrors the frame: horizontally when facing
                // left, vertically when flag 0x2 is set.
                if (actor.isFacingLeft()) {
                    frameWidth = -frameWidth;
                }
                if ((actor.flags & 0x2) != 0x0) {
                    frameHeight = -frameHeight;
                }
                animSet.setPalette(actor.animIndex);
                Sprite.render(0, actor.sprite.animSet, actor.sprite.getFrame(), frameWidth + GameCanvas.roundFixed(actor.posX2), frameHeight + GameCanvas.roundFixed(actor.posY2), actor.flags);
            }
        }
    }
    private void updateProduction() {
        switch (GameWorld.kindTable[this.attrs[0]]) {
            case 2: {
                final int frameIndex = this.getFrameIndex();
                // The frame index modulo 3 gives the phase: 0 waits for a trigger and 1 waits for
                // its animation to finish before moving on.
                switch (frameIndex % 3) {
                    case 0: {
                        if (GameWorld.otherActor != null && GameWorld.rectsOverlap(this.bounds, GameWorld.otherActor.bounds)) {
                            GameWorld.setNextState(28);
                            GameWorld.otherActor.attrs[11] = -128;
                            this.setAction(frameIndex + 1, 1);
                            break;
                        }
                        if (GameWorld.player.holder != null && GameWorld.player.holder.kind == 26) {
                            this.updateBounds(0);
                            if (GameWorld.rectsOverlap(GameWorld.player.hitBox, this.attackRect)) {
                                this.setAction(frameIndex + 1, 1);
                                break;
                            }
                        }
                        if (this.attrs[2] != -1 && this.attrs[3] >= this.attrs[2]) {
                            // Converts fixed point to pixels and then to 20-pixel tiles. For
                            // example, 12800 is 50 pixels, which is tile 2.
                            final int n = this.posX2 >> 8;
                            final int n2 = this.posY2 >> 8;
                            final int n3 = n / 20;
                            final int n4 = n2 / 20;
                            // Clear the surrounding 3x3 tiles
                            for (int i = -1; i <= 1; ++i) {
                                for (int j = -1; j <= 1; ++j) {
                                    final int tileAt = GameWorld.getTile(n3 + i, n4 + j);
                                    // Tiles 0 and 1 are left as they are, and every other tile in
                                    // the 3x3 block becomes 1.
                                    if (tileAt != 1 && tileAt != 0) {
                                        GameWorld.setTile(n3 + i, n4 + j, 1);
                                    }
                                }
                            }
                            this.setAction(frameIndex + 1, 1);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        if (this.sprite.isAnimDone()) {
                            this.setAction(frameIndex + 1, -1);
                            this.depth = 0;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
    /**
     * Draws twice, once in the band above splitTop and once from splitY down, then restores the
     * full 240x320 clip.
     */
    private void drawSplit(final CanvasPainter canvasPainter) {
        canvasPainter.setClipRegion(0, 0, 240, GameWorld.player.splitTop);
        this.draw2(canvasPainter);
        canvasPainter.setClipRegion(0, GameWorld.player.splitY, 240, 320 - GameWorld.player.splitY);
        this.draw2(canvasPainter);
        canvasPainter.setClipRegion(0, 0, 240, 320);
    }
    private void drawFrame(final CanvasPainter canvasPainter, final int n) {
        final int n2 = this.sprite.animSet.getFrameCount(n) - 1;
        switch (n) {
            case 1: {
                // Animations 1 and 2 loop back to frame 0 and advance only on odd frameDelta.
                // Animation 3 holds on its last frame.
                if (this.attrs[5] > n2) {
                    this.attrs[5] = 0;
                }
                this.sprite.animSet.draw(canvasPainter, n, this.attrs[5], 120, 106, 0);
                if (GameCanvas.frameDelta % 2 == 1) {
                    final Actor actor = this;
                    ++actor.attrs[5];
                    return;
                }
                break;
            }
            case 2: {
                if (this.attrs[4] > n2) {
                    this.attrs[4] = 0;
                }
                this.sprite.animSet.draw(canvasPainter, n, this.attrs[4], this.attrs[2], this.attrs[3] + this.attrs[7], 0);
                if (GameCanvas.frameDelta % 2 == 1) {
                    final Actor actor2 = this;
                    ++actor2.attrs[4];
                    return;
                }
                break;
            }
            case 3: {
                if (this.attrs[6] > n2) {
                    this.attrs[6] = n2;
                }
                this.sprite.animSet.draw(canvasPainter, n, this.attrs[6], this.attrs[2], this.attrs[3], 0);
                final Actor actor3 = this;
                ++actor3.attrs[6];
                break;
            }
        }
    }
    private void placeAtSpawn(final Actor actor) {
        // Only repositions an active actor whose x still equals attrs[3] or whose y still equals
        // attrs[4].
        if (this.target != null && this.frameTable != null && !Actor.isInactive(actor) && (actor.posX2 == actor.attrs[3] || actor.posY2 == actor.attrs[4])) {
            boolean b = false;
            for (int i = 0; i < this.frameTable.length; ++i) {
                if (this.frameTable[i][0] >= 0) {
                    b = true;
                    break;
                }
            }
            boolean b2 = false;
            if (!b) {
                return;
            }
            // Pick a random unused spawn point and mark it as taken
            while (!b2) {
                final int randomInRange = GameCanvas.randomInRange(0, this.frameTable.length);
                if (this.frameTable[randomInRange][0] >= 0) {
                    actor.posX2 = this.frameTable[randomInRange][0];
                    actor.posY2 = this.frameTable[randomInRange][1];
                    this.frameTable[randomInRange][0] = -1;
                    if (GameWorld.player.isAttackAction()) {
                        actor.faceTowards(GameWorld.player2.posX2, GameWorld.player2.posY2);
                    }
                    else {
                        actor.faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
                    }
                    b2 = true;
                }
            }
        }
    }
    private boolean moveToward(final int n, final int n2, final int n3) {
        boolean b = true;
        if (this.posX2 != n || this.posY2 != n2) {
            final int atan2Fixed = GameCanvas.atan2Fixed(n - this.posX2, n2 - this.posY2);
            // Speed n3 is fixed point. Velocity is applied at once and then zeroed, so velX and
            // velY hold nothing between calls.
            this.velX = GameCanvas.sineOf(atan2Fixed) * n3 >> 8;
            this.velY = GameCanvas.cosineOf(atan2Fixed) * n3 >> 8;
            this.posX2 += this.velX;
            this.posY2 += this.velY;
            this.velY = 0;
            this.velX = 0;
            final int n4 = n3 >> 8;
            // Snaps to the target once both axes are within n3 >> 8 pixels. For example, n3=512
            // snaps inside 2 pixels. The method returns true when already there or just snapped.
            if (GameCanvas.absValue(this.posX2 - n >> 8) <= n4 && GameCanvas.absValue(this.posY2 - n2 >> 8) <= n4) {
                this.posX2 = n;
                this.posY2 = n2;
            }
            else {
                b = false;
            }
        }
        return b;
    }
    private boolean tooManyRoutes() {
        boolean b = false;
        int n = 0;
        if (this.currentWayPoint != null) {
            PointNode next = this.currentWayPoint;
            // Counts the nodes after the current waypoint, not including the current one.
            while (next.next != null) {
                next = next.next;
                ++n;
            }
        }
        // A kind-8 actor with 20 or more queued turns stops, saves its state in frameDelay and
        // switches to state 6 with attrs[3] set to 5000.
        if (n >= 20) {
            if (this.kind == 8) {
                this.velY = 0;
                this.velX = 0;
                GameWorld.player2.setState(0);
                this.attrs[3] = 5000;
                this.currentWayPoint = null;
                this.frameDelay = this.state;
                this.state = 6;
            }
            new StringBuffer("too many turn ways!!! + len ").append(n);
            b = true;
        }
        return b;
    }
    /**
     * With no target2 the actor always follows. A kind-0 leader depends on the player waiting to
     * move, and a kind-8 leader needs attrs[10] equal to 1.
     */
    private boolean canFollowLeader() {
        boolean b = true;
        if (this.target2 != null) {
            if (this.target2.kind == 0) {
                b = GameWorld.player.waitingToMove;
            }
            else if (this.target2.kind == 8 && this.target2.attrs[10] != 1) {
                b = false;
            }
        }
        return b;
    }
    public static int sharedCounter = 0;
    static int phase = 0;
    private static int[] fastFrames = {40, 40, 39, 39, 40, 40, 40};
    private static int[] chargeFrames = {25, 27, 27, 30, 32, 32, 34};
    Sprite effect3;
    int[] attackBox;
    Sprite effectSprite;
    Actor holder;
    Actor linkedActor;
    SpeechBubble effect2;
    int pendingAction = -1;
    private Actor owner;

    private boolean isFlying() {
        switch (getFrameIndex()) {
            case 4:
            case 5:
            case 15:
            case 16:
            case 24:
            case 60:
            case 61:
            case 140:
            case 142:
                return true;
            default:
                return false;
        }
    }

    private boolean isStunned() {
        return (this.attrs[2] & 64) != 0;
    }

    private boolean tryAttackPlayer() {
        // Distances are in the same fixed-point units as posX2, which other code shifts right by 8
        // for pixels. 12800 and 5120 are 50 and 20 pixels.
        if (GameCanvas.absValue(this.posX2 - GameWorld.player.posX2) > 12800 || GameCanvas.absValue(this.posY2 - GameWorld.player.posY2) > 5120) {
            return false;
        }
        clearPath();
        if (GameWorld.player.posX2 <= this.posX2) {
            this.attrs[9] = 8256;
            // The companion is placed 20480 units (80 pixels) above this actor.
            placeCompanion(98, this.posX2, this.posY2 - 20480);
            activateCompanion();
        } else {
            this.attrs[9] = 4112;
            placeCompanion(100, this.posX2, this.posY2 - 20480);
            activateCompanion();
        }
        GameWorld.clearSelection();
        this.attrs[8] = -1;
        setDirection(23, 1);
        this.state = 6;
        return true;
    }

    private boolean isHidden2() {
        return (this.attrs[2] & 2048) != 0;
    }

    private void beginRetreat() {
        deactivateCompanion();
        setDirection(20, 1);
        GameWorld.shakeCamera(2, 2, 16);
        damageTarget(GameWorld.player, rewardFor(13), 7, 0, 0, 1);
        if (this.posX2 < GameWorld.player.posX2) {
            GameWorld.player.velX = 5120;
            GameWorld.player.setFacing(true);
        } else {
            GameWorld.player.velX = -5120;
            GameWorld.player.setFacing(false);
        }
        this.state = 9;
    }

    private boolean isLocked2() {
        return (this.attrs[4] & 4) != 0;
    }

    private boolean isSelected() {
        return this.attrs[17] == 1;
    }

    private void updateAi() {
        // Death starts only once. States 9 and 10 are the dying and removal states, so re-entering
        // would restart the death animation every frame.
        if (this.attrs[2] <= 0 && this.state != 10 && this.state != 9) {
            this.attrs[10] = 0;
            this.state = 9;
            setAction(5, 1);
            // A linked kind 6 actor gets back its stored action from attrs[0]. Bit 1 of its
            // attrs[11] is copied into its flags.
            if (this.linkedActor != null && this.linkedActor.kind == 6) {
                this.linkedActor.state = 0;
                this.linkedActor.setAction(this.linkedActor.attrs[0], -1);
                this.linkedActor.flags |= this.linkedActor.attrs[11] & 1;
            }
            this.linkedActor = null;
        }
        // frameDelay is reused below to store the state to resume when the attack animation ends
        // (line 257).
        int currentState = this.state;
        // States 6 and 8 are already attacking, and a positive attrs[10] blocks new attacks, so a
        // heavy attack cannot be retriggered.
        boolean skipAttack = currentState == 6 || currentState == 8 || this.attrs[10] > 0;
        if (!skipAttack && attackNearby()) {
            setAction(this.state == 4 || this.state == 5 ? 38 : 4, 1);
            this.frameDelay = this.state;
            // Medium attacks move forward in state 6 and light ones stand in state 8. Heavy ones
            // stay in the current state and set attrs[10] to 5.
            if (isMediumType(this.frameDelay)) {
                this.state = 6;
            } else if (isHeavyType(this.frameDelay)) {
                this.attrs[10] = 5;
            } else {
                this.state = 8;
            }
        }
        switch (this.state) {
            case 1:
                Actor actor = this.target2;
                if (actor == null) {
                    actor = GameWorld.player;
                    this.target2 = actor;
                }
                // bounds[0] and bounds[2] are the left and right edges. The actor keeps walking
                // until it overlaps the target horizontally.
                if (this.bounds[0] > actor.bounds[2] || this.bounds[2] < actor.bounds[0]) {
                    if (this.sprite.isPlaying()) {
                        setAction(19, 1);
                    }
                    break;
                }
                setAction(21, 1);
                this.state = 2;
                this.velX = 0;
                break;
            case 2:
                if (this.sprite.isPlaying()) {
                    this.state = 3;
                    this.velX = 0;
                    setAction(20, 1);
                }
                updateBounds(2);
                // An all-zero attack box means the current frame has no active hit, so nothing is
                // fired.
                if (!(this.attackBox[1] == 0 && this.attackBox[3] == 0 && this.attackBox[0] == 0 && this.attackBox[2] == 0)) {
                    // Aims 35840 above the stored target point (attrs[5], attrs[6]). Line 191
                    // places the marker at the same spot in pixels: (attrs[6] - 35840) >> 8 equals
                    // (attrs[6] >> 8) - 140.
                    GameWorld.spawnEmitter(10, GameCanvas.atan2Fixed(this.attrs[5] - this.posX2, (this.attrs[6] - 35840) - this.posY2), this.attackBox[0], this.attackBox[1], this.depth, this.posX2, this.posY2, false);
                    this.effectSprite = null;
                    if (this.effect3 == null) {
                        this.effect3 = new Sprite(GameWorld.digitFonts[11], this.posX, this.posY);
                    }
                    this.effect3.setAnimation(14, 1);
                }
                break;
            case 3:
                if (this.effect2 == null) {
                    if (this.effect2 != null) {
                        this.effect2.release();
                        this.effect2 = null;
                    }
                    this.effect2 = new SpeechBubble();
                    this.effect2.open(this, GameWorld.effectSets[5], false, 5, 5, 0);
                }
                if (this.sprite.isPlaying()) {
                    if (this.effect2 != null) {
                        this.effect2.release();
                        this.effect2 = null;
                    }
                    this.state = 1;
                    this.sprite.setAnimation(19, 1);
                    // Stores the target point once, when the cycle restarts, so the shot on line
                    // 157 aims where the player was, not where the player is now.
                    this.attrs[5] = GameWorld.player.posX2;
                    this.attrs[6] = this.posY2;
                    if (this.attrs[5] > this.posX2) {
                        setFacing(false);
                        this.velX = 768;
                    } else if (this.attrs[5] < this.posX2) {
                        setFacing(true);
                        this.velX = -768;
                    }
                    if (this.effectSprite == null) {
                        this.effectSprite = new Sprite(GameWorld.digitFonts[14], (this.attrs[5] >> 8) - Sprite.offsetX(1), ((this.attrs[6] - 35840) >> 8) - Sprite.offsetY(1));
                        this.effectSprite.setAnimation(18, -1);
                    }
                }
                break;
            case 4:
                int roll;
                if (this.target2 == null) {
                    this.target2 = GameWorld.player;
                }
                if (this.overlaySprite == null) {
                    this.overlaySprite = new Sprite(GameWorld.digitFonts[41], this.posX, this.posY);
                    this.overlaySprite.setAnimation(1, -1);
                    if (isFacingLeft()) {
                        this.overlaySprite.drawFlags |= 1;
                    }
                }
                // Restarts the loop animation whenever it has ended or is on a frame count other
                // than 24.
                if (this.sprite.isPlaying() || this.sprite.animId != 24) {
                    setAction(24, -1);
                }
                // Near the view edges the speed is forced toward the middle. Elsewhere a random
                // roll picks fast, slow or medium.
                if (this.bounds[2] <= GameWorld.viewRect[0]) {
                    this.velX = 4864;
                } else if (this.bounds[2] >= GameWorld.viewRect[2]) {
                    this.velX = 2304;
                } else {
                    roll = GameCanvas.randomInRange(0, 10);
                    if (roll > 8) {
                        this.velX = 4864;
                    } else if (roll < 2) {
                        this.velX = 2304;
                    } else {
                        this.velX = 3584;
                    }
                }
                this.posX2 += this.velX;
                // attrs[3] counts frames in state 4. At 30 it resets and fires a charge aimed by
                // the same sector table as line 298.
                if (this.attrs[3] <= 30) {
                    this.attrs[3] = this.attrs[3] + 1;
                    if (this.attrs[3] >= 30) {
                        this.attrs[3] = 0;
                        this.state = 5;
                        setAction(chargeFrames[(GameCanvas.fixedToDegrees(GameCanvas.atan2Fixed(this.target2.posX2 - this.posX2, this.target2.posY2 - this.posY2)) + 15) / 30], 5);
                    }
                }
                break;
            case 5:
                if (this.sprite.isPlaying()) {
                    this.state = 4;
                    setAction(24, -1);
                }
                // Moves faster while its left edge is under 120 screen pixels, so it catches up
                // when it falls behind on screen.
                if (GameWorld.decodeBit(this.bounds[0]) < 120) {
                    this.velX = 4096;
                } else {
                    this.velX = 3584;
                }
                this.posX2 += this.velX;
                updateBounds(2);
                if (!(this.attackBox[1] == 0 && this.attackBox[3] == 0 && this.attackBox[0] == 0 && this.attackBox[2] == 0)) {
                    GameWorld.spawnAttack(1, GameCanvas.atan2Fixed(this.target2.posX2 - this.posX2, this.target2.posY2 - this.posY2), this.attackBox[0], this.attackBox[1], this.depth, this.posX2, this.posY2, false, this.velX);
                }
                break;
            case 6:
                this.velX = 3584;
                // No break: state 6 moves forward and then shares state 8's end-of-animation
                // handling.
                this.posX2 += this.velX;
            case 8:
                if (this.sprite.isPlaying()) {
                    // frameDelay is -1 when no state was saved. In that case only actors with lock
                    // bit 4 resume charging in state 4.
                    if (this.frameDelay >= 0) {
                        setState2(this.frameDelay);
                    } else if (isLocked2()) {
                        this.state = 4;
                    }
                }
                break;
            case 7:
                clearActive();
                if (this.linkedActor == null) {
                    this.linkedActor = GameWorld.findActorById(this.attrs[7]);
                    // Seeds the alternating animation phases used on lines 301-324.
                    this.attrs[8] = 30;
                    this.attrs[9] = 40;
                }
                if (this.target2 == null) {
                    boolean playerAlive;
                    if (canAttackAt(this.posX2, this.posY2) && !lineOfSight(this.posX2, this.posY2, GameWorld.player.posX2, GameWorld.player.posY2, 0)) {
                        playerAlive = true;
                    } else {
                        playerAlive = false;
                    }
                    boolean enemyAlive;
                    if (GameWorld.enemy == null) {
                        enemyAlive = false;
                    } else if (canHitOpponent(this.posX2, this.posY2) && !lineOfSight(this.posX2, this.posY2, GameWorld.enemy.posX2, GameWorld.enemy.posY2, 0)) {
                        enemyAlive = true;
                    } else {
                        enemyAlive = false;
                    }
                    if (playerAlive && GameWorld.playerVisible && enemyAlive && GameWorld.enemyVisible) {
                        if (GameWorld.distance(GameWorld.enemy, this) < GameWorld.distance(GameWorld.player, this)) {
                            this.target2 = GameWorld.enemy;
                        } else {
                            this.target2 = GameWorld.player;
                        }
                    } else if (playerAlive && GameWorld.playerVisible) {
                        this.target2 = GameWorld.player;
                    } else if (enemyAlive && GameWorld.enemyVisible) {
                        this.target2 = GameWorld.enemy;
                    }
                }
                int moveAngle = angleToTarget();
                // Maps degrees to one of seven 30-degree sectors, rounding to the nearest sector.
                // For example, 100 degrees gives (100 + 15) / 30 = 3. The three tables have seven
                // entries, so the angle must stay below 195 degrees. Line 231 relies on the same
                // limit.
                int dirIdx = (GameCanvas.fixedToDegrees(moveAngle) + 15) / 30;
                if (this.target2 != null) {
                    faceTowards(this.target2.posX2, this.target2.posY2);
                    // attrs[8] and attrs[9] alternate two phases. For 30 frames it uses fastFrames
                    // while attrs[8] counts down. Then it uses FRAME_IDS for 40 frames while
                    // attrs[9] counts down, and both reset to 30 and 40.
                    if (this.attrs[8] <= 0) {
                        setAction(FRAME_IDS[dirIdx], -1);
                    } else {
                        setAction(fastFrames[dirIdx], -1);
                    }
                    if (this.linkedActor != null) this.linkedActor.target2 = this.target2;
                    if (this.linkedActor != null && this.linkedActor.kind == 6) {
                        this.linkedActor.state = 1;
                        this.linkedActor.faceTowards(this.target2.posX2, this.target2.posY2);
                        if (this.attrs[8] <= 0) {
                            this.linkedActor.setAction(advanceTextWidth(0, moveAngle), -1);
                        } else {
                            this.linkedActor.setAction(advanceTextWidth(7, moveAngle), -1);
                        }
                    }
                    if (this.attrs[8] <= 0) {
                        this.attrs[9] = this.attrs[9] - 1;
                        if (this.attrs[9] <= 0) {
                            this.attrs[8] = 30;
                            this.attrs[9] = 40;
                        }
                        break;
                    }
                    this.attrs[8] = this.attrs[8] - 1;
                }
                break;
            case 9:
                if (this.sprite.isPlaying()) {
                    this.state = 10;
                    setAction(6, -1);
                }
                break;
            case 10:
                this.depth = 0;
                // With pendingAction at -1 the actor is removed at once, without waiting for the
                // death animation.
                if (this.pendingAction == -1 || this.sprite.isPlaying()) {
                    flagForRemoval();
                }
                break;
            default:
                break;
        }
        // Move along with whatever the player is standing on
        if (isRidingState(this.state)) {
            GameWorld.requestUpdate(4);
            if (GameWorld.player.holder != null) {
                this.attrs[6] += GameWorld.player.holder.velY;
                this.posY2 += GameWorld.player.holder.velY;
                this.posX2 += this.velX;
            }
        }
    }

    private void releaseReferences() {
        // -5 is ~4, so only bit value 4 is cleared. Every other flag is kept.
        this.flags |= 32;
        if (this.kind == 100 && this.attrs[0] == 6) {
            this.flags &= -5;
        }
        if (GameWorld.heldActor != null && GameWorld.heldActor == this) {
            GameWorld.heldActor = null;
            GameWorld.setHolder(GameWorld.cameraRect);
        }
        // Releasing the locked actor restores the full view rectangle. attrs[0] values 0 and 1
        // then clear the left and right camera edge respectively.
        if (GameWorld.lockedActor != null && GameWorld.lockedActor == this) {
            GameWorld.lockedActor = null;
            Config2.moveBounds[0] = 0;
            Config2.moveBounds[1] = 0;
            Config2.moveBounds[2] = GameWorld.edgeOffsets[2];
            Config2.moveBounds[3] = GameWorld.edgeOffsets[3];
            if (this.attrs[0] == 0) {
                GameWorld.cameraRect[0] = 0;
            } else if (this.attrs[0] == 1) {
                GameWorld.cameraRect[2] = 0;
            }
        }
    }

    private boolean isDisabled() {
        return (this.attrs[2] & 1024) != 0;
    }

    private void updateBehavior() {
        int index = 0;
        int pose;
        // Types 1, 9 and 36 return before the removal check at the end, so they are never removed
        // by this method.
        switch (this.attrs[0]) {
            case 1:
            case 9:
            case 36:
                return;
            case 7: {
                // Type 63 finishes its path in 3 frames. The other thrown types take 8.
                int steps = 8;
                if (this.attrs[1] == 63) {
                    steps = 3;
                }
                switch (this.attrs[1]) {
                    case 2:
                        if (this.sprite.animId == 8) {
                            GameWorld.setTextById(30);
                        }
                        alertNearby(100, 2, true);
                        if (this.sprite.isPlaying()) {
                            flagForRemoval();
                        }
                        break;
                    case 5:
                    case 9:
                    case 10:
                        setAction(this.attrs[1], -1);
                        alertNearby(20, 1, true);
                        if (!GameWorld.rectsOverlap(this.bounds, GameWorld.viewRect)) {
                            flagForRemoval();
                        }
                        return;
                    case 11:
                        alertNearby(100, 4, true);
                        break;
                    case 16:
                    case 17:
                    case 32:
                    case 36:
                    case 63:
                        // The flight is done once the counter passes steps. Type 63 is removed at
                        // once, while the other types switch to their impact animation (16→18,
                        // 17→19, 32→33, 36→37).
                        if (this.attrs[2] > steps) {
                            if (this.attrs[1] == 63) {
                                GameWorld.showPage(this.posX2, this.posY2, -1, false, false, false, 14);
                                flagForRemoval();
                                return;
                            }
                            if (this.attrs[1] == 17) {
                                this.attrs[1] = 19;
                                setAction(19, 1);
                            } else if (this.attrs[1] == 16) {
                                this.attrs[1] = 18;
                                setAction(18, 1);
                            } else if (this.attrs[1] == 32) {
                                this.attrs[1] = 33;
                                setAction(33, 1);
                            } else if (this.attrs[1] == 36) {
                                this.attrs[1] = 37;
                                setAction(37, 1);
                            }
                            return;
                        }
                        // Progress runs 0..256 across steps frames. With steps = 8 and attrs[2] =
                        // 4 it is (4 << 8) / 8 = 128. The final frame reaches 256 before line 420
                        // ends the flight.
                        GameCanvas.computeBezier(GameWorld.decodeBit(this.attrs[4]), GameWorld.scaledOffset(this.attrs[5]), GameWorld.decodeBit(this.attrs[6]), GameWorld.scaledOffset(this.attrs[7]), GameWorld.decodeBit(this.attrs[8]), GameWorld.scaledOffset(this.attrs[9]), (this.attrs[2] << 8) / steps);
                        this.posX = GameCanvas.bezierX;
                        this.posY = GameCanvas.bezierY;
                        saveOffset();
                        this.attrs[2] = this.attrs[2] + 1;
                        if (this.attrs[1] == 17) {
                            // index starts at 0 from the declaration above. Only one case runs per
                            // call, so case 33 also starts at 0.
                            for (; index < GameWorld.actorTotal; index++) {
                                if (GameWorld.actors[index].kind == 1 && GameWorld.actors[index].isHidden2() && GameWorld.rectsOverlap(this.bounds, GameWorld.actors[index].bounds)) {
                                    this.attrs[1] = 19;
                                    setAction(19, 1);
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    case 18:
                    case 19:
                        if (this.sprite.isPlaying()) {
                            GameWorld.showPage(this.posX2, this.posY2, -1, false, false, false, 15);
                            flagForRemoval();
                            deactivateCompanion();
                            return;
                        }
                        // Pickup happens only when the player is touching it and is neither linked
                        // to an actor nor held.
                        if (GameWorld.rectsOverlap(GameWorld.player.hitBox, this.bounds) && GameWorld.player.linkedActor == null && GameWorld.player.holder == null) {
                            if (placeCompanion(125, GameWorld.player.posX2, GameWorld.player.posY2)) {
                                activateCompanion();
                            }
                            if (GameWorld.hasFlagA(262144)) {
                                GameWorld.player.setState2(40);
                                flagForRemoval();
                                deactivateCompanion();
                                return;
                            }
                        }
                        for (int i = 0; i < GameWorld.actorTotal; i++) {
                            if (GameWorld.actors[i].kind == 19 && GameWorld.actors[i].attrs[0] == 25 && GameWorld.actors[i].attrs[1] == 0 && GameWorld.rectsOverlap(GameWorld.actors[i].bounds, this.bounds)) {
                                GameWorld.actors[i].flagForRemoval();
                                Actor actor2 = GameWorld.createEffect(this.posX2, this.posY2, 7, 11);
                                if (actor2 != null) {
                                    actor2.flags = GameWorld.player.flags & 3;
                                    GameWorld.refresh();
                                    GameWorld.shakeCamera(10, 10, 16);
                                }
                            }
                        }
                        return;
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        // Shift the stored trail points back by one slot
                        int cnt = 4;
                        // Slots run from high to low so each triple is copied before it is
                        // overwritten. Triples 22-24 take 19-21, and so on down to 13-15, which
                        // take 10-12. The first value of each triple is an age that grows by one
                        // per shift and stops at 22.
                        while (cnt != 0) {
                            this.attrs[(cnt * 3) + 10] = this.attrs[((cnt * 3) + 10) - 3];
                            this.attrs[(cnt * 3) + 10]++;
                            if (this.attrs[(cnt * 3) + 10] >= 22) {
                                this.attrs[(cnt * 3) + 10] = 22;
                            }
                            this.attrs[((cnt * 3) + 10) + 1] = this.attrs[(((cnt * 3) + 10) - 3) + 1];
                            this.attrs[((cnt * 3) + 10) + 2] = this.attrs[(((cnt * 3) + 10) - 3) + 2];
                            cnt--;
                        }
                        if (this.attrs[2] <= 20 && !GameWorld.rectsOverlap(GameWorld.player.attackRect, this.bounds)) {
                            // A negative attrs[2] is a pre-flight delay. It rises by 2 per frame,
                            // but velocity is cleared only when the first increment lands exactly
                            // on 0. For example, -3 goes to -1, then 0 (stop) and 1. Starting at
                            // -4 it goes -2, then -1, then 0 without stopping.
                            if (this.attrs[2] < 0) {
                                applyMovement();
                                this.attrs[2] = this.attrs[2] + 1;
                                if (this.attrs[2] == 0) {
                                    this.velX = 0;
                                    this.velY = 0;
                                }
                                this.attrs[2] = this.attrs[2] + 1;
                                return;
                            }
                            // Progress is attrs[2] out of 20, scaled to 0..256. For example,
                            // attrs[2] = 10 gives (10 << 8) / 20 = 128, the midpoint of the curve.
                            GameCanvas.computeBezier(GameWorld.decodeBit(this.attrs[4]), GameWorld.scaledOffset(this.attrs[5]), GameWorld.decodeBit(this.attrs[6]), GameWorld.scaledOffset(this.attrs[7]), GameWorld.decodeBit(this.attrs[8]), GameWorld.scaledOffset(this.attrs[9]), (this.attrs[2] << 8) / 20);
                            this.posX = GameCanvas.bezierX;
                            this.posY = GameCanvas.bezierY;
                            saveOffset();
                            // Refills the newest trail triple (slots 10-12) with a fixed 20 and
                            // the current position. The shift above has already moved the old
                            // values down.
                            this.attrs[10] = 20;
                            this.attrs[11] = this.posX2;
                            this.attrs[12] = this.posY2;
                            // velX counts frames here, not speed. After three frames, velY grows
                            // by one per frame up to 4, and it is never below 1, so the projectile
                            // always advances and speeds up.
                            this.velX++;
                            if (this.velX > 3) {
                                this.velY++;
                                if (this.velY >= 4) {
                                    this.velY = 4;
                                }
                            }
                            if (this.velY <= 0) {
                                this.velY = 1;
                            }
                            this.attrs[2] += this.velY;
                            // In the first half of the path it faces along start to control point.
                            // After that it faces the end point from its current position.
                            if (this.attrs[2] <= 10) {
                                this.sprite.setAnimation(facingFromAngle(GameCanvas.atan2Fixed(this.attrs[6] - this.attrs[4], this.attrs[7] - this.attrs[5])) + 23, -1);
                                return;
                            } else {
                                this.sprite.setAnimation(facingFromAngle(GameCanvas.atan2Fixed(this.attrs[8] - this.posX2, this.attrs[9] - this.posY2)) + 23, -1);
                                return;
                            }
                        } else {
                            GameWorld.showPage(this.posX2, this.posY2, -1, false, false, false, 14);
                            flagForRemoval();
                            return;
                        }
                    case 33:
                        if (this.sprite.isPlaying()) {
                            GameWorld.showPageWithFx(this.posX2, this.posY2, 0, true, true, true, false);
                            // phase is global, so a single hit sets it for every actor.
                            for (; index < GameWorld.actorTotal; index++) {
                                Actor actor = GameWorld.actors[index];
                                if (actor.kind == 1 && !isInactive(actor)) {
                                    actor.animIndex2 = actor.getFrameIndex();
                                    actor.frameDelay = actor.state;
                                    phase = 2;
                                    actor.setAction(125, 1);
                                    actor.setState2(48);
                                }
                                flagForRemoval();
                            }
                        }
                        return;
                    case 35:
                    case 50:
                        break;
                    case 37:
                        if (this.sprite.isPlaying()) {
                            GameWorld.showPage(this.posX2, this.posY2, -1, false, true, false, 38);
                            flagForRemoval();
                        }
                        return;
                    case 39:
                        if (this.owner != null && this.owner.kind == 22) {
                            saveOffset();
                        }
                        break;
                    case 40:
                        if (this.owner != null) {
                            if (!(this.owner.kind != 7 || this.owner.owner == null || (this.owner.owner.flags & 32768) != 0 || !this.owner.owner.isConfused())) {
                                saveOffset();
                            }
                            applyMovement();
                            applyGravity();
                            if (this.owner.kind == 11) {
                                // For a kind 11 owner, attrs[12] acts as the ground height. The
                                // drop keeps falling until it reaches it.
                                if (this.posY2 < this.owner.attrs[12]) {
                                    return;
                                }
                                this.posY2 = this.owner.attrs[12];
                                GameWorld.showPage(this.posX2, this.owner.attrs[12], -1, false, false, false, 12);
                            } else if (this.posY2 >= this.owner.posY2) {
                                this.posY2 = this.owner.posY2;
                                Actor actor;
                                int px = this.posX2;
                                int py = this.posY2;
                                // Positions are shifted right by 8 to pixels and stored as shorts,
                                // so pixel values beyond the short range wrap.
                                short[] args = new short[9];
                                args[0] = (short) 19;
                                args[1] = (short) -1;
                                args[2] = (short) (px >> 8);
                                args[3] = (short) (py >> 8);
                                args[5] = (short) 1;
                                args[4] = (short) 34;
                                args[6] = (short) 0;
                                args[7] = (short) 0;
                                actor = create(19, args);
                                if (actor != null) {
                                    actor.state = 0;
                                    actor.setAction(1, 1);
                                }
                                if (this.owner != null && this.owner.owner != null && this.owner.owner.isConfused()) {
                                    GameWorld.showPage(this.owner.posX2, this.owner.posY2, -1, false, false, false, 52);
                                } else {
                                    GameWorld.showPage(this.owner.posX2, this.owner.posY2, -1, false, false, false, 41);
                                }
                                // Landing writes -2 into the owner's attrs[2]. The kind 14 handler
                                // on line 738 reads any value below -1 as "drop released", so this
                                // one store is what removes the launcher.
                                this.owner.attrs[2] = -2;
                            } else {
                                return;
                            }
                        }
                        flagForRemoval();
                        return;
                    case 41:
                    case 52:
                        updateBounds(0);
                        if (this.attackRect[0] != this.attackRect[2]) {
                            for (int i = 0; i < GameWorld.actorTotal; i++) {
                                if (GameWorld.actors[i].kind != 5 || GameWorld.actors[i].attrs[4] != 1) {
                                    GameWorld.actors[i].updateBounds(1);
                                    if (GameWorld.rectsOverlap(this.attackRect, GameWorld.actors[i].hitBox)) {
                                        damageTarget(GameWorld.actors[i], 100, 2, 0, 0, 2);
                                    }
                                } else {
                                    pose = GameWorld.actors[i].getFrameIndex();
                                    if (pose != 3 && (pose == 1 || pose == 2 || pose == 6) && GameWorld.rectsOverlap(this.attackRect, GameWorld.actors[i].bounds)) {
                                        GameWorld.actors[i].setAction(3, -1);
                                    }
                                }
                            }
                        }
                        break;
                    case 43:
                        GameCanvas.computeBezier(this.attrs[4], this.attrs[5], this.attrs[6], this.attrs[7], this.attrs[8], this.attrs[9], (this.attrs[2] << 8) / 8);
                        this.posX = GameCanvas.bezierX;
                        this.posY = GameCanvas.bezierY;
                        saveOffset();
                        this.attrs[2] = this.attrs[2] + 1;
                        if (this.attrs[2] > 8) {
                            GameWorld.showPage(this.posX2, this.posY2, -1, false, true, false, 49);
                            flagForRemoval();
                        }
                        return;
                    case 45:
                    case 47:
                        return;
                    case 46:
                        this.posX = this.attrs[4];
                        saveOffset();
                        applyMovement();
                        if (this.attrs[2] >= 0) {
                            // This is a post-increment, so the old value is compared. The switch
                            // to 48 happens on the ninth frame.
                            if (this.attrs[2]++ >= 8) {
                                this.attrs[1] = 48;
                                setAction(48, 1);
                            }
                        } else {
                            // A negative attrs[2] marks the return leg (set on line 683). The
                            // anchor x drifts left 8 pixels per frame.
                            this.attrs[4] = this.attrs[4] - 8;
                        }
                        if (GameWorld.rectsOverlap(this.bounds, GameWorld.player.hitBox)) {
                            GameWorld.showPage(this.posX2, this.posY2, -1, false, true, false, 49);
                            flagForRemoval();
                            return;
                        } else if (this.posX2 < GameWorld.viewRect[0] || this.posY2 > GameWorld.viewRect[3]) {
                            flagForRemoval();
                            return;
                        } else {
                            return;
                        }
                    case 48:
                        this.posX = this.attrs[4];
                        this.attrs[4] = this.attrs[4] - 4;
                        saveOffset();
                        if (this.sprite.isPlaying()) {
                            this.attrs[2] = -1;
                            this.attrs[1] = 46;
                            setAction(46, 1);
                            this.depth = GameWorld.player.depth;
                            // The speed is halved each time it re-enters type 46.
                            this.velY >>= 1;
                        }
                        return;
                    case 49:
                        this.velX = 0;
                        this.velY = 0;
                        updateBounds(0);
                        if (this.attackRect[0] != this.attackRect[2] && GameWorld.rectsOverlap(this.attackRect, GameWorld.player.hitBox)) {
                            damageTarget(GameWorld.player, 20, 2, 0, 0, 2);
                            Config2.playEffect(5);
                        }
                        break;
                    case 56:
                        // getAnimStep must not return 0 here because it is the divisor. For
                        // example, a step of 5 gives pose 10 and adds 255 / 10 = 25 per frame,
                        // capped at 255.
                        pose = this.sprite.getFrameCount() << 1;
                        GameWorld.readCount += 255 / pose;
                        if (GameWorld.readCount >= 255) {
                            GameWorld.readCount = 255;
                        }
                        if (this.sprite.isPlaying()) {
                            flagForRemoval();
                        }
                        break;
                    default:
                        alertNearby(100, 2, true);
                        break;
                }
                break;
            }
            case 11:
                if (!GameWorld.rectsOverlap(this.bounds, GameWorld.viewRect)) {
                    flagForRemoval();
                }
                break;
            case 14:
                switch (this.attrs[1]) {
                    case 6:
                        return;
                    case 22:
                    case 23:
                        if (!(this.owner == null || (this.owner.flags & 32768) != 0 || !this.owner.isConfused())) {
                            saveOffset();
                        }
                        setAction(this.attrs[1], -1);
                        if (this.attrs[2] == 0) {
                            this.attrs[2] = -1;
                            // The spawned type 40 keeps this actor as its owner. The owner link is
                            // the only way it can report back on line 616, so the assignment must
                            // stay.
                            Actor actor = GameWorld.createEffect(this.posX2, this.posY2 - 81920, 7, 40);
                            actor.depth = this.depth - 1;
                            actor.flags = 4;
                            actor.velX = this.velX;
                            actor.velY = 7680;
                            actor.owner = this;
                        } else if (this.attrs[2] < -1) {
                            if (this.owner != null) {
                                // The slot cleared in the owner is attrs[1] - 2. Type 22 clears
                                // owner.attrs[20] and type 23 clears owner.attrs[21]. Line 750
                                // uses the same index.
                                this.owner.attrs[(this.attrs[1] + 21) - 23] = 0;
                            }
                            flagForRemoval();
                        } else if (this.attrs[2] > 0) {
                            this.attrs[2] = this.attrs[2] - 1;
                        }
                        if (this.owner == null) {
                            flagForRemoval();
                            return;
                        } else if (this.owner.kind == 22 && !this.owner.isConfused() && !GameWorld.rectsOverlap(this.bounds, GameWorld.viewRect)) {
                            this.owner.attrs[(this.attrs[1] + 21) - 23] = 0;
                            flagForRemoval();
                            return;
                        } else {
                            return;
                        }
                    default:
                        break;
                }
                break;
            case 47:
                if (getFrameIndex() == 0) {
                    if (this.holder != null) {
                        this.holder.updateBounds(0);
                        // Follows the centre of the holder's attack rectangle. For example, edges
                        // 100 and 300 give 200.
                        this.posX2 = (this.holder.attackRect[0] + this.holder.attackRect[2]) >> 1;
                        this.posY2 = (this.holder.attackRect[1] + this.holder.attackRect[3]) >> 1;
                    }
                    break;
                }
                applyMovement();
                break;
            default:
                break;
        }
        // Every case that returns early skips this check. Those actors are never removed here,
        // even when their sprite is null or finished.
        if (this.sprite == null || this.sprite.isPlaying()) {
            flagForRemoval();
        }
    }
  ScriptTrack effect;

  private void updateChase() {
    // Frames 0 and 5 are drawn at depth 0, and every other frame at 20.
    if (getFrameIndex() == 0 || getFrameIndex() == 5) depth = 0;
    else depth = 20;

    switch (state) {
      case 0:
        if (!isInactive(this)) state = 1;
        break;
      case 1:
        if (sprite.isAnimDone()) setAction(0, -1);
        if (canAttackPlayer()) {
          setAction(1, 1);
          state = 3;
        }
        break;
      case 2:
        if (attrs[1] <= 0 || attackNearby()) {
          if (getFrameIndex() != 4) setAction(4, 1);
          if (attrs[1] <= 0) {
            state = 5;
            break;
          }
        }
        if (!canAttackPlayer()) {
          setAction(3, 1);
          state = 4;
          break;
        }
        if (sprite.isAnimDone()) {
          if (getFrameIndex() == 6) {
            setAction(2, 1);
            state = 3;
            break;
          }
          setAction(6, 1);
        }
        break;
      case 3:
        // Stops the player's frame-25 movement once the player has cleared this actor's bounds.
        if (!GameWorld.rectsOverlap(GameWorld.player.hitBox, bounds) && GameWorld.player.velX != 0 && GameWorld.player.getFrameIndex() == 25) {
          GameWorld.player.setAction(0, 1);
          GameWorld.player.velX = 0;
        }
        // The frame is read before setAction(4) can replace it, so the check below sees the
        // animation that was playing at the start of this tick.
        int k = getFrameIndex();
        if (attrs[1] <= 0 || attackNearby()) {
          if (getFrameIndex() != 4) setAction(4, 1);
          if (attrs[1] <= 0) {
            state = 5;
            break;
          }
        }
        // An all-zero hit box means the current frame has no active hit, so no event is emitted.
        updateBounds(1);
        if (hitBox[1] != 0 || hitBox[3] != 0 || hitBox[0] != 0 || hitBox[2] != 0)
          GameWorld.spawnAttack(9, isFacingLeft() ? 0 : 128, hitBox[0], hitBox[1], depth, posX2, posY2, false, 0);
        if (!canAttackPlayer()) {
          setAction(3, 1);
          state = 4;
          break;
        }
        if (sprite.isAnimDone()) {
          if (k == 2) {
            setAction(6, 1);
            state = 2;
            break;
          }
          setAction(2, 1);
        }
        break;
      case 4:
        if (sprite.isAnimDone()) if (canAttackPlayer()) {
          setAction(1, 1);
          state = 3;
        } else {
          setAction(0, -1);
          state = 1;
        }
        break;
      case 5:
        // Runs for a single tick, because the state moves to 6 right away; the sound therefore
        // plays once.
        attrs[1] = 0;
        setAction(5, -1);
        state = 6;
        GameWorld.showPage(posX2, posY2, -1, false, true, false, 0);
        break;
    }
  }

  private void updatePatrol() {
    if (attrs[1] <= 0 && state != 10 && state != 4 && state != 5 && state != 10) state = 4;

    switch (state) {
      case 0:
        placeAt(0, -1);
        if (attrs[2] != -1) {
          target = findActorById(attrs[2]);
          attrs[3] = target.textOffset;
          faceTowards(target.pointX, target.pointY);
          placeAt(1, -1);
        }
        flags |= 0xc;
        // Movement ticks left before the next attack: 50 normally, 40 when rooted (line 160).
        attrs[6] = 50;
        if (!isRooted() && !isConfused()) state = 11;
        else state = 7;
        break;
      case 4:
        flags = 0;
        placeAt(4, -1);
        attrs[1] = 0;
        GameWorld.showPage(posX2, posY2, -1, false, true, false, 1);
        state = 5;
        break;
      case 7:
      case 11:
        // Frames 12 and 26 must play to the end before the actor moves or counts down.
        if (getFrameIndex() == 12 || getFrameIndex() == 26) if (!sprite.isAnimDone()) break;
        if (attrs[6] > 0) {
          attrs[6]--;
          attackNearby();
          if (target != null && (GameWorld.player.isAlive() || state == 11)) {
            faceTowards(target.pointX, target.pointY);
            // Arriving at the node, or any tick after the countdown has started, decrements
            // attrs[3] and stands still. The actor therefore waits textOffset + 1 ticks before
            // heading for the next node; a textOffset of 3 gives four idle ticks.
            if (attrs[3] != target.textOffset || moveToward2(target.pointX, target.pointY, 768)) {
              clearPath();
              placeAt(0, -1);
              attrs[3]--;
              if (attrs[3] < 0) {
                target = findActorById(target.delay);
                attrs[3] = target.textOffset;
              }
            } else placeAt(1, -1);
          } else if (isRooted()) {
            int i = GameWorld.player.posX2 - posX2;
            // A rooted actor snaps to the player's x when within 2048 and otherwise steps 2048
            // toward it.
            if (GameCanvas.absValue(i) <= 2048) {
              posX2 = GameWorld.player.posX2;
              placeAt(0, -1);
            } else {
              if (i > 0) posX2 += 2048;
              else posX2 -= 2048;
              placeAt(1, -1);
            }
          } else placeAt(0, -1);
          break;
        }
        if (isRooted()) attrs[6] = 40;
        else attrs[6] = 50;
        placeAt(9, 1);
        state = 8;
        break;
      case 8:
        if (getFrameIndex() == 9 || getFrameIndex() == 23) {
          if (!sprite.isAnimDone()) break;
          placeAt(10, 1);
        }
        if (sprite.isAnimDone()) {
          placeAt(11, 1);
          state = 9;
        } else {
          updateBounds(2);
          // each of the two shots is fired once per attack
          if ((attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) && (attrs[20] == 0 || attrs[21] == 0)) {
            // Addition binds tighter than the shift, so the whole sum (player position plus frame
            // offset) is multiplied by 256, not just the offset.
            int l = GameWorld.player.posX + Sprite.offsetX(1) << 8;
            int j1 = GameWorld.player.posY + Sprite.offsetY(1) << 8;
            // The else-if means the second shot never spawns on the same tick as the first. It
            // waits for a later tick on which attackBox is still non-zero.
            if (attrs[20] == 0) {
              Actor actor = GameWorld.createEffect(l, j1, 14, 22);
              actor.flags |= 4;
              actor.attrs[2] = 15;
              actor.depth = 10;
              if (isConfused()) {
                holder = null;
                holder = actor;
              }
              actor.velX = 0;
              actor.velY = 0;
              actor.owner = this;
              attrs[20] = 1;
              Actor actor1 = GameWorld.createEffect(attackBox[0], attackBox[1], 7, 39);
              actor1.depth = depth + 1;
              actor1.flags = 12;
              actor1.velX = 0;
              actor1.velY = -5120;
              actor1.owner = this;
            } else if (attrs[21] == 0) {
              // While confused, the second shot reuses the first shot's height, but only if that
              // shot is still linked and has not gained flag 0x8000.
              if (isConfused() && holder != null && (holder.flags & 0x8000) == 0) {
                j1 = holder.posY2;
                holder = null;
              }
              Actor actor2 = GameWorld.createEffect(l, j1, 14, 23);
              actor2.flags |= 4;
              actor2.attrs[2] = 15;
              actor2.depth = 10;
              actor2.velX = 0;
              actor2.velY = 0;
              actor2.owner = this;
              attrs[21] = 1;
              Actor actor3 = GameWorld.createEffect(attackBox[0], attackBox[1], 7, 39);
              actor3.depth = depth + 1;
              actor3.flags = 12;
              actor3.velX = 0;
              actor3.velY = -5120;
              actor3.owner = this;
            }
          }
        }
        break;
      case 9:
        placeAt(12, 1);
        if (!isRooted() && !isConfused()) state = 11;
        else state = 7;
        break;
      case 10:
        flags = 0;
        attrs[1] = 0;
        state = 5;
        break;
    }
  }

  private void updateExit() {
    if (state == 48 || state == 47) {
      if (animIndex2 > 0) setAction(animIndex2, 1);
      else setAction(0, 1);
      // A frameDelay of 47 is not reused as the next state; it falls through to chooseNextState
      // instead.
      if (frameDelay > 0 && frameDelay != 47) setState2(frameDelay);
      else chooseNextState();
    }
  }

  /**
   * The checks are tried in order, so an active actor always goes to state 3, even when it is also
   * locked or hidden.
   */
  private void chooseNextState() {
    if (isActive()) setState2(3);
    else if (isLocked4()) setState2(6);
    else if (isHidden3()) setState2(52);
    else setState2(1);
  }

  private void updateRoute() {
    switch (state) {
      case 0:
        target = findActorById(attrs[3]);
        if (target != null) {
          posX2 = target.pointX;
          posY2 = target.pointY;
          attrs[8] = posX2;
          attrs[9] = posY2;
          // target.delay must name an existing node, because its point is read without a null
          // check.
          PointNode actor = findActorById(target.delay);
          attrs[10] = actor.pointX;
          attrs[11] = actor.pointY;
        } else
          new StringBuffer("Infrared Has No Way:").append(debugId);
        // The segment end lies attrs[1] along a fixed angle from the current position. It is
        // recomputed in state 2 each tick, so it follows the actor.
        attrs[5] = posX2 + GameCanvas.sineOf(21) * attrs[1];
        attrs[6] = posY2 + GameCanvas.cosineOf(21) * attrs[1];
        attrs[7] = -16711936;
        flags = 12;
        state = 1;
        break;
      case 1:
        // While this countdown runs, the actor only checks for hits and does not move.
        attrs[2]--;
        if (attrs[2] <= 0) state = 2;
        attrs[7] = -16711936;
        if (hitTestWeapon()) {
          // phase is static, so a hit here changes it for every Actor.
          phase = 2;
          attrs[7] = -65536;
          GameWorld.fieldPosition = -65536;
          GameWorld.clearTargets();
          GameWorld.playSound(14);
          state = 3;
        }
        break;
      case 2:
        attrs[5] = posX2 + GameCanvas.sineOf(21) * attrs[1];
        attrs[6] = posY2 + GameCanvas.cosineOf(21) * attrs[1];
        attrs[7] = -16711936;
        if (hitTestWeapon()) {
          phase = 2;
          attrs[7] = -65536;
          GameWorld.fieldPosition = -65536;
          GameWorld.clearTargets();
          GameWorld.playSound(14);
          state = 3;
        } else if (target != null) {
          if (posX2 == target.pointX && posY2 == target.pointY) target = findActorById(target.delay);
          else {
            // Each axis moves at most 512 per tick and snaps onto the node when within 512. The
            // node is switched only on the tick after both axes match.
            if (posX2 != target.pointX) if (GameCanvas.absValue(posX2 - target.pointX) <= 512) posX2 = target.pointX;
            else if (posX2 < target.pointX) posX2 += 512;
            else posX2 -= 512;
            if (posY2 != target.pointY) if (GameCanvas.absValue(posY2 - target.pointY) <= 512) posY2 = target.pointY;
            else if (posY2 < target.pointY) posY2 += 512;
            else posY2 -= 512;
          }
        }
        break;
      // Runs once; state 4 has no case and leaves the actor idle.
      case 3:
        GameWorld.player.lockedOn = false;
        GameWorld.player.pendingState = 0;
        Actor actor1 = GameWorld.findActorById(attrs[4]);
        if (actor1 != null) actor1.updateFlags();
        state = 4;
        break;
    }
  }

  private boolean hitTestWeapon() {
    // The rectangles are kept as corner pairs and converted to x, y, width, height for the test. A
    // hit on either the player's attack rect or the hit box counts.
    return GameWorld.lineIntersectsRect(posX2, posY2, attrs[5], attrs[6], GameWorld.player.attackRect[0], GameWorld.player.attackRect[1], GameWorld.player.attackRect[2] - GameWorld.player.attackRect[0], GameWorld.player.attackRect[3] - GameWorld.player.attackRect[1]) || GameWorld.lineIntersectsRect(posX2, posY2, attrs[5], attrs[6], GameWorld.player.hitBox[0], GameWorld.player.hitBox[1], GameWorld.player.hitBox[2] - GameWorld.player.hitBox[0], GameWorld.player.hitBox[3] - GameWorld.player.hitBox[1]);
  }

  private void updateAI() {
    if (isInactive(this)) return;
    if (effect != null) {
      effect.update();
      if (effect.isFinished()) effect = null;
      return;
    }
    if (attrs[14] > 0) attrs[14]--;
    if (attrs[1] > 0 && state != 7) faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
    switch (state) {
      case 0:
        if (attrs[3] > 0) {
          // While a script track runs, it replaces all other AI until it reports finished.
          effect = new ScriptTrack();
          effect.load(ScriptTrack.indexOfId(attrs[3]), null);
          effect.resume();
        }
        state = 1;
        // Starting at 100 means the first increment in state 2 gives 101, so the actor attacks on
        // its first tick in view.
        attrs[7] = 100;
        setDirection(1, -1);
        return;
      case 1:
        if (GameWorld.contains(bounds, GameWorld.viewBounds)) {
          setDirection(1, -1);
          attrs[10] = posX2;
          attrs[11] = posY2;
          state = 2;
        } else {
          setDirection(4, -1);
          moveToward2(GameWorld.player.posX2, GameWorld.player.posY2, 2048);
        }
        return;
      case 2:
        if (attackNearby() && attrs[1] <= 0) {
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          setDirection(18, 1);
          state = 10;
        } else if (!tryAttackPlayer()) {
          attrs[7]++;
          if (attrs[7] >= 100) {
            setDirection(7, 1);
            state = 3;
          } else if ((attrs[6] & 2) != 0) {
            attrs[12]++;
            // The path is rebuilt at most every 32 ticks while chasing.
            if (currentWayPoint != null && attrs[12] >= 32) {
              attrs[12] = 0;
              clearPath();
            }
            setDirection(4, 1);
            moveToward2(GameWorld.player.posX2, GameWorld.player.posY2, 256);
          }
        }
        return;
      case 3:
        if (attackNearby() && attrs[1] <= 0) {
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          setDirection(18, 1);
          state = 10;
        } else if (!tryAttackPlayer()) if (sprite.isAnimDone()) {
          // The aim angle is fixed here; the beam in state 5 keeps using it even if the player
          // moves.
          attrs[13] = GameCanvas.atan2Fixed(GameWorld.player.posX2 - posX2, GameWorld.player.posY2 - posY2);
          setDirection(10, 1);
          attrs[15] = 0;
          state = 4;
        }
        return;
      case 4:
        if (attackNearby()) if (attrs[1] <= 0) {
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          setDirection(18, 1);
          state = 10;
          return;
        } else setDirection(25, 1);
        if (tryAttackPlayer()) return;
        if (sprite.isAnimDone()) setDirection(10, 1);
        attrs[15]++;
        // Aims for 30 ticks before firing.
        if (attrs[15] >= 30) {
          attrs[15] = 0;
          setDirection(13, 1);
          state = 5;
        }
        return;
      case 5:
        if (attackNearby() && attrs[1] <= 0) {
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          setDirection(18, 1);
          state = 10;
        } else if (!tryAttackPlayer()) {
          updateBounds(2);
          if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0)
            GameWorld.spawnBurst(attrs[13], attackBox[0], attackBox[1], depth, posX2, posY2, false);
          if (sprite.isAnimDone()) {
            setDirection(1, -1);
            attrs[7] = 0;
            state = 2;
          }
        }
        return;
      case 6:
        if (attrs[9] == 8256) {
          if (placeCompanion(98, posX2, posY2 - 0x5000)) activateCompanion();
        } else if (placeCompanion(100, posX2, posY2 - 0x5000)) activateCompanion();
        if (attackNearby() && attrs[1] <= 0) {
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          setDirection(18, 1);
          state = 10;
        } else if (attrs[8] == -1) {
          if (GameWorld.hasFlagB(attrs[9])) {
            deactivateCompanion();
            attrs[8] = 1;
          } else if (GameWorld.isFirePressed()) {
            deactivateCompanion();
            attrs[8] = 0;
          }
          // attrs[8] stays -1 while waiting for input. A held key sets it to 1. Fire, or the
          // animation ending, sets it to 0.
          if (attrs[8] == -1 && !sprite.isAnimDone()) return;
          deactivateCompanion();
          attrs[7] = 0;
          if (attrs[8] == -1) attrs[8] = 0;
          setDirection(16, 1);
          if (attrs[8] > 0) {
            int l1 = posX2 + 15360;
            if (attrs[9] == 8256) GameWorld.player.setFacing(false);
            else {
              l1 = posX2 - 15360;
              GameWorld.player.setFacing(true);
            }
            GameWorld.player.setAction(35, -1);
            GameWorld.player.state = 14;
            GameWorld.player.moveSteps = 6;
            // Integer division drops the remainder, so after six steps the player can stop a few
            // units short of the target.
            GameWorld.player.velX = (l1 - GameWorld.player.posX2) / GameWorld.player.moveSteps;
            GameWorld.player.velY = (posY2 - GameWorld.player.posY2) / GameWorld.player.moveSteps;
            GameWorld.player.trailing = false;
            GameWorld.player.glowing = false;
          }
        } else if (sprite.isAnimDone()) if (attrs[8] > 0) {
          placeCompanion(99, posX2, posY2 - 20480);
          activateCompanion();
          setDirection(22, 1);
          state = 12;
        } else beginRetreat();
        return;
      case 7:
        break;
      case 8:
        if (getFrameIndex() == 27) {
          if (sprite.isAnimDone()) setDirection(30, 1);
        } else if (attackNearby() || sprite.isAnimDone()) {
          setDirection(4, 1);
          clearPath();
          state = 11;
        }
        return;
      case 9:
        if (sprite.isAnimDone()) {
          setDirection(1, -1);
          // Close enough means within 12800 horizontally and 5120 vertically; otherwise the actor
          // resumes patrol in state 2.
          if (GameCanvas.absValue(posX2 - GameWorld.player.posX2) <= 12800 && GameCanvas.absValue(posY2 - GameWorld.player.posY2) <= 5120) {
            clearPath();
            state = 11;
          } else {
            clearPath();
            state = 2;
          }
        }
        return;
      case 10:
        depth = GameWorld.player.depth - 1;
        break;
      case 11:
        setDirection(4, 1);
        if (attackNearby() && attrs[1] <= 0) {
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          setDirection(18, 1);
          state = 10;
        } else if (GameWorld.contains(bounds, GameWorld.viewBounds) && !moveToward2(attrs[10], attrs[11], 2560)) {
        } else {
          clearPath();
          attrs[12] = 0;
          setDirection(1, -1);
          state = 2;
        }
        return;
      case 12:
        // The companion is shown only while the player is within 17920 horizontally.
        boolean flag = GameCanvas.absValue(posX2 - GameWorld.player.posX2) <= 17920;
        if (placeCompanion(99, posX2, posY2 - 0x5000)) if (flag) activateCompanion();
        else deactivateCompanion();
        if (posX2 < GameWorld.player.posX2) GameWorld.player.setFacing(true);
        else GameWorld.player.setFacing(false);
        if (flag && GameWorld.hasFlagB(16416)) {
          if (GameWorld.player.isFacingLeft()) posX2 = GameWorld.player.posX2 - 12800;
          else posX2 = GameWorld.player.posX2 + 12800;
          posY2 = GameWorld.player.posY2;
          GameWorld.player.setState2(54);
          deactivateCompanion();
          GameWorld.playSound(GameCanvas.randomInRange(24, 26));
          if (GameWorld.inCombat) setDirection(28, 1);
          else setDirection(29, 1);
          state = 7;
          GameWorld.player.trailing = true;
          GameWorld.player.glowing = true;
        } else if (sprite.isAnimDone()) {
          beginRetreat();
          GameWorld.player.trailing = true;
          GameWorld.player.glowing = true;
        }
        return;
      default:
        return;
    }
    // only states 7 and 10 reach this point
    if (sprite.isAnimDone()) attrs[1] = 0;
    // Once the actor has left the view, it is flagged for removal.
    if (!GameWorld.rectsOverlap(bounds, GameWorld.viewBounds)) flagForRemoval();
  }

  /**
   * Returns i plus a step taken from the range j falls in: 3 up to 10, 4 for 11–32, 5 for 33–53, 6
   * for 54–73, 5 for 74–96, 4 for 97–116, 3 for 117–137, 2 for 138–159, 1 for 160–180, 0 for
   * 181–202, 1 for 203–224, 2 for 225–245 and 3 above 245. Shared bounds go to the first range
   * tested, so j=74 adds 5, not 6.
   */
  private int advanceTextWidth(int i, int j) {
    if (j >= 181 && j <= 0xca);
    else if (j >= 0xca && j <= 224 || j >= 0xa0 && j <= 181) ++i;
    else if (j >= 224 && j <= 245 || j >= 138 && j <= 0xa0) i += 2;
    else if (j < 245 && (j < 117 || j > 138)) if (j <= 10) i += 3;
    else if (j >= 10 && j <= 32 || j >= 96 && j <= 117) i += 4;
    else if (j >= 32 && j <= 53 || j >= 74 && j <= 96) i += 5;
    else if (j >= 53 && j <= 74) i += 6;
    else {
      if (j >= 64 && j <= 192) setFacing(true);
      else setFacing(false);
      i = 0;
    }
    else i += 3;
    return i;
  }

  /**
   * elapsedTime is shown as MM:SS.hh; 65430 prints "01:05.43". From 100 minutes on, the minutes
   * field simply grows wider. A negative value is clamped to 0 and nothing is drawn.
   */
  private static void drawTimer(CanvasPainter painter) {
    if (elapsedTime <= 0) {
      elapsedTime = 0;
    } else {
      GameWorld.uiSprites[6].setPalette(0);
      int i = elapsedTime / 1000;
      int j = i / 60;
      String s;
      if (j <= 0) s = "00:";
      else if (j < 10) s = new StringBuffer("0").append(Integer.toString(j)).append(":").toString();
      else s = new StringBuffer().append(Integer.toString(j)).append(":").toString();
      i = i % 60;
      String s1;
      if (i <= 0) s1 = new StringBuffer().append(s).append("00.").toString();
      else if (i < 10) s1 = new StringBuffer().append(s).append("0").append(Integer.toString(i)).append(".").toString();
      else s1 = new StringBuffer().append(s).append(Integer.toString(i)).append(".").toString();
      i = elapsedTime / 10 % 100;
      String s2;
      if (i <= 0) s2 = new StringBuffer().append(s1).append("00").toString();
      else if (i < 10) s2 = new StringBuffer().append(s1).append("0").append(Integer.toString(i)).toString();
      else s2 = new StringBuffer().append(s1).append(Integer.toString(i)).toString();
      // Drawn higher up when there is no living player.
      if (GameWorld.player == null || !GameWorld.player.isAlive()) GameWorld.uiSprites[6].drawString(painter, s2, 90, 35, 20);
      else GameWorld.uiSprites[6].drawString(painter, s2, 90, 85, 20);
    }
  }
    int alphaLevel;
    int initialDelay;

    private boolean isInvincible() {
        return (this.attrs[2] & 32768) != 0;
    }

    boolean isActive() {
        return this.attrs[22] == 1;
    }

    private boolean isGrounded() {
        return (this.attrs[2] & 2) != 0;
    }

    private boolean isFlying2() {
        return (this.attrs[2] & 256) != 0;
    }

    private boolean isBoss() {
        return this.attrs[19] == 14;
    }

    /**
     * Per-tick update for a sweeping marker. Animations 4 and 5 freeze it. Animation 3 plays once
     * and then hands over to looping animation 4.
     */
    private void updateChase2() {
        this.flags = 65548;
        int animIdx = this.sprite.animId;
        if (animIdx == 4) {
            return;
        }
        if (animIdx == 5) {
            return;
        }
        if (this.sprite.animId == 3) {
            if (this.sprite.isAnimDone()) {
                this.sprite.setAnimation(4, -1);
                return;
            }
            return;
        } else if (this.attrs[8] <= 0) {
            StringBuffer stringBuffer = new StringBuffer("The Radius is ");
            stringBuffer.append(this.attrs[8]);
            return;
        } else {
            // A found target ends the sweep. The marker sprite is dropped and the actor moves to
            // state 3.
            if (findTargetFor(this, 0, true)) {
                this.sprite.setAnimation(3, 1);
                this.effectSprite = null;
                GameWorld.showPage(this.posX2, this.posY2, -1, false, true, false, 1);
                setState(3);
                return;
            }
            // attrs[6] is the pause at each end of the sweep. It is reloaded from attrs[1]
            // whenever the angle reaches a limit.
            if (this.attrs[6] > 0) {
                this.attrs[6] = this.attrs[6] - 1;
            } else {
                if (this.attrs[7] == 0) {
                    // Sweep the angle back and forth between attrs[12] and attrs[13]
                    if (this.attrs[5] == 0) {
                        // attrs[11] 1 shrinks attrs[8] on the outward pass and grows it on the
                        // return pass. Mode 2 does the opposite, and any other value leaves it
                        // fixed.
                        if (this.attrs[11] == 1) {
                            this.attrs[8] = this.attrs[8] - this.attrs[9];
                        } else if (this.attrs[11] == 2) {
                            this.attrs[8] = this.attrs[8] + this.attrs[9];
                        }
                        this.attrs[4] = this.attrs[4] + 1;
                        if (this.attrs[4] >= this.attrs[13]) {
                            this.attrs[4] = this.attrs[13];
                            this.attrs[6] = this.attrs[1];
                            this.attrs[5] = 1;
                        }
                    } else {
                        if (this.attrs[11] == 1) {
                            this.attrs[8] = this.attrs[8] + this.attrs[9];
                        } else if (this.attrs[11] == 2) {
                            this.attrs[8] = this.attrs[8] - this.attrs[9];
                        }
                        this.attrs[4] = this.attrs[4] - 1;
                        if (this.attrs[4] <= this.attrs[12]) {
                            this.attrs[4] = this.attrs[12];
                            this.attrs[6] = this.attrs[1];
                            this.attrs[5] = 0;
                        }
                    }
                } else {
                    // Lock-on holds only while the player is not frozen, within attrs[2] + 40 and
                    // inside the angle window [attrs[12], attrs[13]].
                    int absX = GameCanvas.atan2Fixed(GameWorld.player.posX2 - this.posX2, GameWorld.player.posY2 - this.posY2);
                    int distance = GameWorld.approxDistance(GameWorld.player.posX2, GameWorld.player.posY2, this.posX2, this.posY2);
                    int i = this.attrs[2] + 40;
                    if (!GameWorld.player.frozen && distance <= i && absX >= this.attrs[12] && absX <= this.attrs[13]) {
                        this.attrs[4] = absX;
                        // attrs[21] counts down while the player stays in range. It changes state
                        // only in mode 4, so mode 4 entered with attrs[21] = 1 fires on the next
                        // in-range tick.
                        this.attrs[21] = this.attrs[21] - 1;
                        if (this.attrs[21] <= 0 && this.attrs[7] == 4) {
                            setState(1);
                            this.attrs[21] = 1;
                        }
                    } else if (this.attrs[7] != 1) {
                        this.attrs[7] = 0;
                        this.attrs[21] = 0;
                    }
                    // attrs[8] is 8.8 fixed point. For example, 5120 >> 8 gives a radius of 20.
                    int radius = this.attrs[8] >> 8;
                    int offsetX = GameCanvas.sineOf(this.attrs[4]) * radius;
                    int offsetY = radius * GameCanvas.cosineOf(this.attrs[4]);
                    int targetX = offsetX + this.posX2;
                    int targetY = offsetY + this.posY2;
                    if (this.attackRect == null) {
                        this.attackRect = new int[4];
                    }
                    GameWorld.fillBounds(this.attackRect);
                    // attrs[10] is attrs[8] as a percentage of attrs[2] << 8. With attrs[8] = 2560
                    // and attrs[2] = 20, it is 12800 >> 8 = 50, so the half-width is 5120 and the
                    // half-height 1920. attrs[2] must not be zero here.
                    this.attrs[10] = (100 * this.attrs[8]) / this.attrs[2];
                    this.attrs[10] = this.attrs[10] >> 8;
                    this.attackRect[0] = targetX - ((10240 * this.attrs[10]) / 100);
                    this.attackRect[2] = ((10240 * this.attrs[10]) / 100) + targetX;
                    this.attackRect[1] = targetY - ((3840 * this.attrs[10]) / 100);
                    this.attackRect[3] = ((3840 * this.attrs[10]) / 100) + targetY;
                    // Modes 1 and 2 drop the marker by min(half of attrs[2] << 8, (attrs[2] << 8)
                    // - attrs[8]). For example, attrs[2] = 20 and attrs[8] = 3840 give 1280.
                    if (this.attrs[11] == 1 || this.attrs[11] == 2) {
                        int b2 = this.attrs[2] << 8;
                        int halfCircumference = b2 >> 1;
                        int safe = b2 - this.attrs[8];
                        if (safe > halfCircumference) {
                            targetY += halfCircumference;
                        } else {
                            targetY += safe;
                        }
                    }
                    // effectSprite is not created on this path. It must already exist from the
                    // sweep path below.
                    this.effectSprite.setPosition(GameWorld.decodeBit(targetX), GameWorld.scaledOffset(targetY));
                    // Returning here skips tickSpawn, advanceTimers and the hit test, which run
                    // only while sweeping.
                    return;
                }
            }
            // The marker sprite is created lazily and reused every tick. The found-target branch
            // clears it.
            if (this.effectSprite == null) {
                this.effectSprite = new Sprite(this.sprite.animSet, this.initialDelay, this.alphaLevel);
                this.effectSprite.setAnimation(5, -1);
            }
            int dist = (this.attrs[8] >> 8) * GameCanvas.cosineOf(this.attrs[4]);
            int newX = ((this.attrs[8] >> 8) * GameCanvas.sineOf(this.attrs[4])) + this.posX2;
            int newY = dist + this.posY2;
            if (this.attrs[11] == 1 || this.attrs[11] == 2) {
                int b2 = this.attrs[2] << 8;
                int halfCircumference = b2 >> 1;
                int safe = b2 - this.attrs[8];
                if (safe > halfCircumference) {
                    newY += halfCircumference;
                } else {
                    newY += safe;
                }
            }
            this.effectSprite.setPosition(GameWorld.decodeBit(newX), GameWorld.scaledOffset(newY));
            if (this.attackRect == null) {
                this.attackRect = new int[4];
            }
            GameWorld.fillBounds(this.attackRect);
            this.attrs[10] = (100 * this.attrs[8]) / this.attrs[2];
            this.attrs[10] = this.attrs[10] >> 8;
            this.attackRect[0] = newX - ((10240 * this.attrs[10]) / 100);
            this.attackRect[2] = ((10240 * this.attrs[10]) / 100) + newX;
            this.attackRect[1] = newY - ((3840 * this.attrs[10]) / 100);
            this.attackRect[3] = ((3840 * this.attrs[10]) / 100) + newY;
            tickSpawn();
            advanceTimers();
            // A touch switches the marker into tracking mode 4 with attrs[21] = 1, so the state
            // change happens one tick later if the player is still in range.
            if (!GameWorld.player.frozen && this.attrs[7] != 4 && GameWorld.rectsOverlap(this.attackRect, GameWorld.player.hitBox)) {
                this.attrs[7] = 4;
                this.attrs[21] = 1;
            }
        }
    }

    /**
     * Returns true while the actor stands on a non-vehicle tile and is being walked left. Returns
     * false when locked, pinned or after the separation pass.
     */
    private boolean stepPathing() {
        boolean dx;
        if (isLocked() || isPinned()) {
            return false;
        }
        this.velX = 0;
        this.velY = 0;
        // 3584 is 14 whole units in 8.8 fixed point.
        if (!isVehicleType(getTileIndex())) {
            this.posX2 = this.posX2 - 3584;
            if (this.posX2 <= GameWorld.borderX[0]) {
                // At the left border the actor jumps 100 units toward the player's row. It then
                // steps back 10 units at a time until a vehicle tile is found or it is back at its
                // starting row.
                if (this.posY2 < GameWorld.player.posY2) {
                    int lastY = this.posY2;
                    this.posY2 = this.posY2 + 25600;
                    while (true) {
                        if (isVehicleType(getTileIndex())) {
                            break;
                        }
                        this.posY2 = this.posY2 - 2560;
                        if (this.posY2 <= lastY) {
                            break;
                        }
                    }
                    this.posX2 = this.posX2 - 14336;
                    this.attrs[29] = 30;
                    this.attrs[20] = 30;
                    this.attrs[41] = 50;
                    this.flags |= 4;
                    this.flags |= 8;
                    setState2(62);
                } else {
                    int lastY = this.posY2;
                    this.posY2 = this.posY2 - 25600;
                    while (true) {
                        if (isVehicleType(getTileIndex())) {
                            break;
                        }
                        this.posY2 = this.posY2 + 2560;
                        if (this.posY2 >= lastY) {
                            break;
                        }
                    }
                    this.posX2 = this.posX2 - 14336;
                    this.attrs[29] = 30;
                    this.attrs[20] = 30;
                    this.attrs[41] = 50;
                    this.flags |= 4;
                    this.flags |= 8;
                    setState2(62);
                }
            }
            if (this.sprite.isAnimDone()) {
                setAction(161, 1);
            }
            return true;
        }
        // Separation pass. It only considers kind 0 actors, or kind 1 actors that report
        // isDisabled2. Equal debugId values are treated as the same actor and skipped.
        for (int i = 0; i < GameWorld.actorCount; i++) {
            Actor actor = GameWorld.actors[i];
            if (actor.kind == 0) {
                dx = true;
            } else {
                dx = false;
            }
            if (this.debugId != actor.debugId && (dx || (actor.kind == 1 && actor.isDisabled2()))) {
                // When two kind 0 actors are both in state 56, the other one is forced into state
                // 55 with fresh timers.
                if (this.state == 56 && dx && actor.state == 56) {
                    actor.attrs[29] = 30;
                    actor.attrs[20] = 30;
                    actor.attrs[41] = 70;
                    actor.setState2(55);
                }
                int absX = GameCanvas.absValue(this.posX2 - actor.posX2) >> 8;
                int absY = GameCanvas.absValue(this.posY2 - actor.posY2) >> 8;
                // Push overlapping actors apart vertically
                if (absX < 40 && absY < 10) {
                    // Against a kind 0 neighbour this actor moves 10 units. Otherwise the
                    // neighbour is moved instead.
                    if (dx) {
                        if (this.posY2 < GameWorld.actors[i].posY2) {
                            this.posY2 = this.posY2 - 2560;
                        } else {
                            this.posY2 = this.posY2 + 2560;
                        }
                    } else if (actor.posY2 < this.posY2) {
                        actor.posY2 = actor.posY2 - 2560;
                    } else {
                        actor.posY2 = actor.posY2 + 2560;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles at most one enemy per call. The first overlapping enemy returns the result, and the
     * remaining ones wait for a later call.
     */
    private boolean attackNearby() {
        // bounds must be refreshed before the point and rectangle tests below.
        updateBounds(0);
        for (int i = 0; i < GameWorld.medkitCount; i++) {
            Actor actor = GameWorld.pickups[i];
            if (actor != null && actor.state != 2 && actor.attrs[0] != 1 && actor.attrs[0] != 8 && actor.attrs[0] != 9 && actor.attrs[0] != 10 && actor.attrs[0] != 12 && actor.attrs[0] != 5) {
                // For type 2, rectangle overlap alone sets state 2. A hit needs the point
                // (attrs[15], attrs[16]) to lie inside this actor's bounds.
                if (actor.attrs[0] == 2) {
                    if (GameWorld.rectsOverlap(actor.bounds, this.attackRect)) {
                        actor.state = 2;
                    }
                    if (GameWorld.containsPoint(actor.attrs[15], actor.attrs[16], this.bounds)) {
                        if (this.kind != 11 || !isAwake() || !isActive2() || actor.attrs[0] == 7) {
                            if (actor.attrs[0] != 7) {
                                // For kind 27, a hit lands only in state 4 or from the correct
                                // side. Otherwise the enemy is pulled onto this actor with
                                // attrs[17] = 1 and false is returned.
                                if (this.kind != 22 && this.kind == 27) {
                                    int currentX = this.posX2 >> 8;
                                    if (this.state == 4 || (actor.attrs[1] < currentX && !isFacingLeft())) {
                                        damageTarget(this, rewardFor(actor.attrs[0]), 1, actor.attrs[3], actor.attrs[4], actor.attrs[0]);
                                        return true;
                                    }
                                    if (actor.attrs[1] <= currentX || !isFacingLeft()) {
                                        actor.posX2 = this.posX2;
                                        actor.posY2 = this.posY2;
                                        actor.attrs[17] = 1;
                                        return false;
                                    }
                                }
                                damageTarget(this, rewardFor(actor.attrs[0]), 1, actor.attrs[3], actor.attrs[4], actor.attrs[0]);
                            }
                        } else {
                            // Converts the enemy to type 7 at a random offset of up to 20 units,
                            // with a new sprite and a restarted action. Type 7 is never damaged by
                            // this routine.
                            actor.state = 3;
                            actor.attrs[0] = 7;
                            actor.posX2 = this.posX2 + (GameCanvas.randomInRange(-20, 20) << 8);
                            actor.posY2 = this.posY2 + (GameCanvas.randomInRange(-20, 20) << 8);
                            actor.saveOffset();
                            actor.sprite = new Sprite(GameWorld.digitFonts[26], actor.initialDelay, actor.alphaLevel);
                            actor.setAction(0, 1);
                        }
                        return true;
                    }
                } else if (GameWorld.collidesRect(actor, this.attackRect)) {
                    if (this.kind != 11 || !isAwake() || !isActive2() || actor.attrs[0] == 7) {
                        if (actor.attrs[0] != 7) {
                            if (this.kind != 22 && this.kind == 27) {
                                int currentX = this.posX2 >> 8;
                                if (this.state == 4 || (actor.attrs[1] < currentX && !isFacingLeft())) {
                                    damageTarget(this, rewardFor(actor.attrs[0]), 1, actor.attrs[3], actor.attrs[4], actor.attrs[0]);
                                } else if (actor.attrs[1] <= currentX || !isFacingLeft()) {
                                    actor.posX2 = this.posX2;
                                    actor.posY2 = this.posY2;
                                    actor.attrs[17] = 1;
                                    actor.state = 2;
                                    return false;
                                } else {
                                    damageTarget(this, rewardFor(actor.attrs[0]), 1, actor.attrs[3], actor.attrs[4], actor.attrs[0]);
                                }
                            } else {
                                damageTarget(this, rewardFor(actor.attrs[0]), 1, actor.attrs[3], actor.attrs[4], actor.attrs[0]);
                            }
                            actor.state = 2;
                        }
                    } else {
                        actor.state = 3;
                        actor.attrs[0] = 7;
                        actor.posX2 = this.posX2 + (GameCanvas.randomInRange(-20, 20) << 8);
                        actor.posY2 = this.posY2 + (GameCanvas.randomInRange(-20, 20) << 8);
                        actor.saveOffset();
                        actor.sprite = new Sprite(GameWorld.digitFonts[26], actor.initialDelay, actor.alphaLevel);
                        actor.setAction(0, 1);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private boolean needsRedraw() {
        // Also true whenever attrs[5] differs from attrs[14], regardless of menu state.
        return GameWorld.currentLevel == 1 || GameWorld.currentLevel == 6 || GameWorld.currentLevel == 2 || this.attrs[5] != this.attrs[14];
    }

    /**
     * attrs[3] is the current extent, from 0 to attrs[2], moved 8 per tick. attrs[7] = 1 only when
     * at rest. attrs[4] = 1 means player-driven.
     */
    private void updateSelectable() {
        updateBounds(0);
        if (this.attrs[4] == 1) {
            if (this.attrs[7] != 1) {
                deactivateCompanion();
            } else if (GameWorld.rectsOverlap(this.attackRect, GameWorld.player.attackRect)) {
                if (GameWorld.player.linkedActor == null || GameWorld.player.linkedActor.kind == 13) {
                    GameWorld.player.linkedActor = this;
                    GameWorld.player.selectable = false;
                    placeCompanion(15, this.posX2, this.posY2);
                    activateCompanion();
                    if (GameWorld.hasFlagB(16416)) {
                        if (this.state == 1) {
                            this.state = 2;
                        } else {
                            this.state = 1;
                        }
                    }
                }
            } else if (GameWorld.player.linkedActor == null || GameWorld.player.linkedActor == this) {
                GameWorld.player.linkedActor = null;
                GameWorld.player.selectable = true;
                if (this.state == 0) {
                    placeCompanion(35, this.posX2, this.posY2);
                    activateCompanion();
                } else {
                    deactivateCompanion();
                }
            }
        }
        if (this.attackBox == null) {
            this.attackBox = new int[4];
        }
        GameWorld.fillBounds(this.attackBox);
        // Example with attrs[3] = 0: the offset is 31 << 8 = 7936, so the box spans posX2 + 5376
        // to posX2 + 13056.
        if (this.attrs[1] == 0) {
            int b2 = (this.attrs[3] + 15 + 16) << 8;
            this.attackBox[0] = (this.posX2 + b2) - 2560;
            this.attackBox[2] = this.posX2 + b2 + 5120;
            this.attackBox[1] = this.posY2 - 3840;
            this.attackBox[3] = this.posY2 - 512;
        } else {
            int dist = (this.attrs[3] + 10) * GameCanvas.cosineOf(32);
            int newY = (this.attrs[3] + 10) * GameCanvas.sineOf(32);
            this.attackBox[0] = (this.posX2 + dist) - 2560;
            this.attackBox[2] = this.posX2 + dist + 5120;
            this.attackBox[1] = (this.posY2 + newY) - 3840;
            this.attackBox[3] = this.posY2 + newY + 512;
        }
        switch (this.state) {
            // State 0 is one-shot setup. It then jumps to the start state in attrs[6] and marks
            // the actor as at rest.
            case 0:
                if (this.attrs[1] != 0) {
                    if (this.effectSprite == null) {
                        this.effectSprite = new Sprite(this.sprite.animSet, this.initialDelay, this.alphaLevel);
                        this.effectSprite.setAnimation(3, -1);
                    }
                } else if (this.effectSprite == null) {
                    this.effectSprite = new Sprite(this.sprite.animSet, this.initialDelay, this.alphaLevel);
                    this.effectSprite.setAnimation(2, -1);
                }
                this.flags |= 8;
                this.state = this.attrs[6];
                this.attrs[7] = 1;
                break;
            case 1:
                // Retract clamps at 0. For example, an extent of 5 becomes -3 and then 0.
                if (this.attrs[3] <= 0) {
                    this.attrs[7] = 1;
                    break;
                }
                this.attrs[7] = 0;
                this.attrs[3] = this.attrs[3] - 8;
                if (this.attrs[3] < 0) {
                    this.attrs[3] = 0;
                }
                break;
            case 2:
                if (this.attrs[3] >= this.attrs[2]) {
                    this.attrs[7] = 1;
                    break;
                }
                this.attrs[7] = 0;
                this.attrs[3] = this.attrs[3] + 8;
                if (this.attrs[3] > this.attrs[2]) {
                    this.attrs[3] = this.attrs[2];
                }
                break;
            default:
                break;
        }
        // Automatic mode: hold when fully extended, then reverse direction
        if (this.attrs[4] == 0) {
            if (this.attrs[3] == this.attrs[2]) {
                // The hold lasts attrs[9] + 1 ticks. With attrs[9] = 3, the fourth tick at full
                // extent starts the retract. attrs[8] is also reset on every mid-travel tick.
                this.attrs[8] = this.attrs[8] + 1;
                if (this.attrs[8] <= this.attrs[9]) {
                    return;
                }
                this.state = 1;
            } else if (this.attrs[3] == 0) {
                this.state = 2;
            }
            this.attrs[8] = 0;
        }
    }

    private void faceTarget() {
        // The aim window is the angle to the player plus or minus 6 with an escort, and plus or
        // minus 10 without one.
        int dir = GameCanvas.atan2Fixed(GameWorld.player.posX2 - this.posX2, GameWorld.player.posY2 - this.posY2);
        if (hasEscort()) {
            this.attrs[3] = dir - 6;
            this.attrs[4] = dir + 6;
            return;
        }
        this.attrs[3] = dir - 10;
        this.attrs[4] = dir + 10;
    }

    private void updateAi2() {
        // A removal flagged here does not stop the switch below from running this tick.
        if (GameWorld.player.state == 28 && (this.attrs[1] == 0 || this.attrs[1] == 4) && GameWorld.rectsOverlap(this.bounds, GameWorld.player.bounds)) {
            flagForRemoval();
        }
        switch (this.state) {
            case 0:
                setAction(4, -1);
                if (GameWorld.player.focusActor != null && GameWorld.player.focusActor == this) {
                    this.state = 1;
                    return;
                }
                return;
            case 1:
                setAction(this.attrs[0], -1);
                if (GameWorld.player.focusActor == null || (GameWorld.player.focusActor != null && GameWorld.player.focusActor != this)) {
                    this.state = 0;
                }
                return;
            case 2: {
                int buttonMask = 0;
                if (GameWorld.rectsOverlap(this.bounds, GameWorld.player.hitBox)) {
                    // Interaction requires facing the matching side: facing left for attrs[0] 0,
                    // facing right for attrs[0] 1.
                    if (this.attrs[0] == 0) {
                        if (GameWorld.player.isFacingLeft()) {
                            buttonMask = 0 | 4112;
                        }
                    } else if (this.attrs[0] == 1 && !GameWorld.player.isFacingLeft()) {
                        buttonMask = 0 | 8256;
                    }
                }
                if (buttonMask != 0 && GameWorld.hasFlagA(buttonMask)) {
                    GameWorld.player.setFacing(false);
                    deactivateCompanion();
                    GameWorld.player.setState2(52);
                    GameWorld.player.pickupX = this.posX2;
                    GameWorld.player.pickupY = this.posY2;
                    GameWorld.player.posX2 = this.posX2;
                    GameWorld.player.posY2 = this.posY2;
                    GameWorld.player.pickupTimer = 0;
                }
                // Only attrs[1] 3 is consumed after use. Other values stay in place.
                if (GameWorld.player.state == 53 && GameWorld.rectsOverlap(this.bounds, GameWorld.player.bounds) && GameWorld.hasFlagA(1028)) {
                    GameWorld.player.updateLogic();
                    if (this.attrs[1] == 3) {
                        flagForRemoval();
                        return;
                    }
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    private boolean isHidden3() {
        return (this.attrs[2] & 8192) != 0;
    }

    private boolean isBlocked2() {
        return (this.attrs[2] & 4) != 0;
    }

    private void setDying() {
        // The guard makes this idempotent. attrs[2] loses 50 only on the first call.
        if (this.state != 12) {
            this.state = 12;
            this.attrs[7] = 0;
            this.attrs[2] = this.attrs[2] - 50;
            this.effectSprite = null;
            deactivateCompanion();
        }
    }

    private Actor childActor;

    private void updateLogic() {
        // The loop runs once per call. The only repeat is the continue in state 0, which goes back
        // through the script-track check so that a freshly loaded track holds off the new state
        // until it finishes.
        while (true) {
            if ((velX != 0 || velY != 0)
                    && (GameWorld.rectsOverlap(bounds, GameWorld.viewport) || GameWorld.contains(bounds, GameWorld.viewport))
            ) {
                GameWorld.playSound(38);
            } else if (GameWorld.currentLevel != 5) {
                GameWorld.dismissItem(38);
            }

            // While the hero is held by this actor, only movement runs and the state machine is
            // skipped. In hero state 19 the actor is stopped first.
            if (GameWorld.player.holder == this) {
                if (GameWorld.player.state == 19) {
                    velX = velY = 0;
                }
                applyMovement();
                return;
            }

            boolean attackedByTarget;

            // An attached script track blocks all further logic each frame until it finishes. It
            // is then dropped so it is not updated again.
            if (effect != null) {
                effect.update();
                if (!effect.isFinished()) {
                    return;
                }
                effect = null;
            }
            if (isInactive(this)) {
                return;
            }

            // The attrs[5] == 4 variant checks the hero's hitbox every frame, whatever the current
            // state.
            if (attrs[5] == 4) {
                updateBounds(0);
                if (GameWorld.rectsOverlap(attackRect, GameWorld.player.hitBox)) {
                    GameWorld.player.sendMessage(this, 10, 9);
                }
            }

            switch (state) {
                case 0: {
                    int animId = sprite.animId;
                    // State 0 runs once and chooses the behaviour from attrs[5]. Values 1, 2, 3, 5
                    // and 4 give states 6, 7, 13, 18 and 16. Otherwise animation cells 7-11 give
                    // state 3 and everything else gives state 5.
                    state = 5;
                    if (attrs[5] == 1) {
                        state = 6;
                        if (attrs[6] > 0) {
                            target = findActorById(attrs[6]);
                        }
                    } else if (attrs[5] == 2) {
                        // State 7 expects attrs[10] as its speed and attrs[11] as its per-frame
                        // acceleration, so both must be set before entering it.
                        attrs[2] = 100;
                        attrs[10] = 1792;
                        attrs[11] = 128;
                        state = 7;
                    } else if (attrs[5] == 3) {
                        state = 13;
                        if (attrs[6] > 0) {
                            holder = GameWorld.findActorById(attrs[6]);
                        }
                    } else if (attrs[5] == 5) {
                        state = 18;
                    } else if (attrs[5] == 4) {
                        state = 16;
                    } else if (animId == 11 || (animId >= 7 && animId <= 10)) {
                        state = 3;
                    }

                    // attrs[13] is a script track id, not an index. It is converted with indexOfId
                    // before loading.
                    if (attrs[13] > 0) {
                        effect = null;
                        effect = new ScriptTrack();
                        int trackId = ScriptTrack.indexOfId(attrs[13]);
                        effect.load(trackId, null);
                        effect.resume();
                        // Run the frame again with the new script track attached
                        continue;
                    }
                    break;
                }
                case 2:
                    setAction(9, -1);
                    break;
                case 3:
                    if (sprite.animId == 11) {
                        int hitFound = 0;
                        for (int i = 0; i < GameWorld.actorCount; i++) {
                            Actor other = GameWorld.actors[i];
                            if (other.attrs[0] == 1) {
                                if (other == null) {
                                    break;
                                }
                                // Actor attrs coordinates are scaled by 256 to match the hit test.
                                // For example, attrs[1] = 10 becomes 2560.
                                int offsetX = GameWorld.actors[i].attrs[1] << 8;
                                int offsetY = GameWorld.actors[i].attrs[2] << 8;
                                if (other.attrs[0] == 1
                                        && GameWorld.rectsIntersect(offsetX, offsetY, other.posX2, other.posY2, bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1])) {
                                    other.state = 2;
                                    hitFound = 1;
                                    break;
                                }
                            }
                        }
                        // A hit sets attrs[3] as a one-shot flag. State 4 reads it to play action
                        // 11 once and then clears it.
                        if (hitFound != 0) {
                            attrs[3] = 1;
                            setAction(12, 1);
                            state = 4;
                        }
                        break;
                    }
                    if (attackNearby()) {
                        state = 4;
                        setAction(10, 1);
                    }
                    break;
                case 4:
                    // When attrs[2] reaches 0 or less, the actor leaves through state 2, which
                    // sets action 9 every frame.
                    if (attrs[2] <= 0) {
                        GameWorld.showPage(posX2, posY2, -1, false, false, false, 0);
                        state = 2;
                        break;
                    }
                    if (sprite.isAnimDone()) {
                        state = 3;
                        setAction(7, -1);
                        if (attrs[3] == 1) {
                            setAction(11, -1);
                            attrs[3] = 0;
                        }
                    }
                    break;
                // Case 16 falls through into 18 and 17. The state == 18 test keeps the 18 steering
                // out of state 16. Each branch moves by itself and then zeroes velX, so the
                // applyMovement after the switch does not move the actor a second time.
                case 16:
                    velX = 3328;
                    velY = 0;
                    applyMovement();
                    velX = 0;
                    // falls through
                case 18:
                    if (state == 18) {
                        if (hitBox == null) {
                            updateBounds(1);
                        }
                        // With a kind 22 linked actor, attrs[7] counts frames from 0 to 150 and
                        // picks the speed. Frames 0-49 run at 4096, 50-99 at 3072, and 100-150 at
                        // 3584 while the hitbox fits inside screen x 0..240. A left edge off
                        // screen restarts the count at 0. A right edge past 240 restarts it at 50.
                        if (linkedActor != null && linkedActor.kind == 22) {
                            attrs[7]++;
                            if (GameWorld.decodeBit(hitBox[0]) >= 0 && attrs[7] >= 50) {
                                if (GameWorld.decodeBit(hitBox[2]) <= 240 && (attrs[7] < 50 || attrs[7] >= 100)) {
                                    velX = 3584;
                                } else {
                                    velX = 3072;
                                    if (GameWorld.decodeBit(hitBox[2]) > 240) {
                                        attrs[7] = 50;
                                    }
                                }
                            } else {
                                velX = 4096;
                                if (GameWorld.decodeBit(hitBox[0]) < 0) {
                                    attrs[7] = 0;
                                }
                            }
                            if (attrs[7] > 150) {
                                attrs[7] = 0;
                            }
                        } else if (GameWorld.decodeBit(hitBox[0]) < 120) {
                            velX = 4096;
                        } else {
                            velX = 3584;
                        }
                        applyMovement();
                        velX = 0;
                    }
                    // falls through
                case 17:
                    if (GameWorld.followActor == null) {
                        GameWorld.followActor = this;
                    }
                    updateBounds(0);
                    updateBounds(1);
                    updateBounds(2);
                    // Carried actors are looked up by the ids in attrs[15], attrs[8] and attrs[9].
                    // The lookup repeats each frame until it finds something. After that, the
                    // actor stays attached and is never looked up again.
                    if (ally == null && attrs[15] > 0) {
                        ally = GameWorld.findActorById(attrs[15]);
                    }
                    if (ally != null) {
                        // Clearing flag bits 16 and 32, then pinning the position and using depth
                        // + 1, keeps each carried actor fixed to a corner of this actor's boxes.
                        ally.flags &= -17;
                        ally.flags &= -33;
                        ally.posX2 = attackBox[0];
                        ally.posY2 = attackBox[1];
                        ally.depth = depth + 1;
                    }
                    if (holder == null && attrs[8] > 0) {
                        holder = GameWorld.findActorById(attrs[8]);
                    }
                    if (holder != null) {
                        holder.flags &= -17;
                        holder.flags &= -33;
                        holder.posX2 = hitBox[0];
                        holder.posY2 = hitBox[1];
                        holder.depth = depth + 1;
                    }
                    if (linkedActor == null && attrs[9] > 0) {
                        linkedActor = GameWorld.findActorById(attrs[9]);
                    }
                    if (linkedActor != null) {
                        linkedActor.flags &= -17;
                        linkedActor.flags &= -33;
                        linkedActor.posX2 = hitBox[2];
                        linkedActor.posY2 = hitBox[1];
                        linkedActor.depth = depth + 1;
                    }
                    // A null holder or link counts as finished. When both are finished, the ally
                    // is blown up and state 17 stops all movement. State 17 skips this check, so
                    // it runs only once.
                    if (state != 17 && isFinished(holder) && isFinished(linkedActor)) {
                        if (ally != null) {
                            GameWorld.showPage(ally.posX2, ally.posY2, -1, false, true, false, 0);
                            ally.flagForRemoval();
                        }
                        velX = 0;
                        velY = 0;
                        state = 17;
                    }
                    // Leaving past the left edge of the viewport removes this actor together with
                    // everything it carries.
                    if (bounds[2] < GameWorld.viewport[0]) {
                        flagForRemoval();
                        if (ally != null) {
                            ally.flagForRemoval();
                        }
                        if (holder != null) {
                            holder.flagForRemoval();
                        }
                        if (linkedActor != null) {
                            linkedActor.flagForRemoval();
                        }
                    }
                    break;
                case 6:
                    if (GameWorld.rectsOverlap(bounds, GameWorld.viewport)) {
                        GameWorld.triggerEvent(2, 0, 2);
                    } else if (posX2 >= GameWorld.viewport[0] - 30720 && posX2 <= GameWorld.viewport[2] + 30720) {
                        GameWorld.triggerEvent(1, 0, 2);
                    }
                    // A nonzero static phase stops every actor in this state at once.
                    if (phase == 0) {
                        if (isFacingLeft()) {
                            velX = 512;
                        } else {
                            velX = -512;
                        }
                    } else {
                        velX = 0;
                    }
                    velY = 0;
                    if (target != null) {
                        // The waypoint counts as reached within 512 units on x only.
                        if (GameCanvas.absValue(posX2 - target.pointX) <= 512) {
                            flagForRemoval();
                            break;
                        }
                    } else {
                        new StringBuffer("No WayPoint of Hummer:").append(debugId);
                    }

                    updateBounds(0);
                    if (GameWorld.rectsOverlap(attackRect, GameWorld.player.attackRect)) {
                        damageTarget(GameWorld.player, 99999, 5, 0, 0, 1);
                    }
                    break;
                case 7:
                    if (GameWorld.followActor == null) {
                        GameWorld.followActor = this;
                    }
                    setAction(19, -1);
                    velY = 0;

                    // While the actor is fully left of the viewport, it catches up at 5120. The
                    // trail sprite is created once and only while the actor is off screen.
                    if (bounds[2] <= GameWorld.viewport[0]) {
                        attrs[11] = 128;
                        velX = 5120;
                        if (effectSprite == null && !GameWorld.rectsOverlap(bounds, GameWorld.viewport)) {
                            effectSprite = new Sprite(GameWorld.digitFonts[8], posX, posY);
                            effectSprite.setAnimation(80, -1);
                        }
                    } else if (bounds[2] <= GameWorld.viewport[0] + 25600) {
                        effectSprite = null;
                        // Speed grows by attrs[11] per frame and is capped at 1536. The initial
                        // 1792 is therefore clamped to 1536 on the first frame.
                        attrs[10] += attrs[11];
                        if (attrs[10] >= 1536) {
                            attrs[10] = 1536;
                        }
                        velX = attrs[10];
                    } else {
                        effectSprite = null;
                        attrs[10] += attrs[11];
                        if (attrs[10] >= 1536) {
                            attrs[10] = 1536;
                        }
                        velX = attrs[10];
                    }

                    // A negative acceleration is turned back to +128 once the speed is 1280 or
                    // lower.
                    if (attrs[11] < 0 && velX <= 1280) {
                        attrs[11] = 128;
                    }
                    updateBounds(1);
                    if (GameWorld.rectsOverlap(hitBox, GameWorld.player.bounds)) {
                        damageTarget(GameWorld.player, 99999, 5, 0, 0, 1);
                    }
                    break;
                case 8:
                    setAction(19, -1);
                    placeCompanion(33, GameWorld.player.posX2, GameWorld.player.posY2);
                    activateCompanion();
                    if (effectSprite == null) {
                        effectSprite = new Sprite(GameWorld.digitFonts[8], posX, posY);
                        effectSprite.setAnimation(80, -1);
                    }
                    velX = 1024;
                    // States 8, 10 and 11 share attrs[7] as a 20-frame timer. The cycle runs 8 at
                    // 1024, then 10 at 5120, then 11 at 1024, and returns to 7 with the speed
                    // reset.
                    attrs[7]++;
                    if (attrs[7] >= 20) {
                        attrs[7] = 0;
                        state = 10;
                    }
                    updateBounds(1);
                    if (GameWorld.rectsOverlap(hitBox, GameWorld.player.attackRect)) {
                        damageTarget(GameWorld.player, 99999, 5, 0, 0, 1);
                    }
                    break;
                case 10:
                    setAction(21, -1);
                    if (GameWorld.player.state == 14) {
                        attackedByTarget = true;
                    } else {
                        attackedByTarget = false;
                    }

                    // The companion is withheld only while the hero is in state 14.
                    if (attackedByTarget) {
                        deactivateCompanion();
                    } else {
                        placeCompanion(33, GameWorld.player.posX2, GameWorld.player.posY2);
                        activateCompanion();
                    }

                    velX = 5120;
                    attrs[7]++;
                    if (attrs[7] >= 20) {
                        attrs[7] = 0;
                        effectSprite = null;
                        deactivateCompanion();
                        state = 11;
                    }
                    updateBounds(1);
                    if (GameWorld.rectsOverlap(hitBox, GameWorld.player.attackRect)) {
                        damageTarget(GameWorld.player, 99999, 5, 0, 0, 1);
                    }
                    break;
                case 11:
                    setAction(19, -1);
                    velX = 1024;
                    attrs[7]++;
                    if (attrs[7] >= 20) {
                        attrs[7] = 0;
                        attrs[10] = 1792;
                        attrs[11] = 128;
                        state = 7;
                    }
                    updateBounds(1);
                    if (GameWorld.rectsOverlap(hitBox, GameWorld.player.attackRect)) {
                        damageTarget(GameWorld.player, 99999, 5, 0, 0, 1);
                    }
                    break;
                case 12:
                    // Over frames 0-20 velX halves each frame, for example 1536, 768, 384. Frames
                    // 21-49 stand still. At 50 the actor returns to state 7.
                    if (attrs[7] >= 50) {
                        setAction(19, -1);
                        attrs[7] = 0;
                        attrs[10] = 1792;
                        attrs[11] = 128;
                        state = 7;
                    } else if (attrs[7] <= 20) {
                        attrs[7]++;
                        velX >>= 1;
                    } else {
                        velX = 0;
                        velY = 0;
                        GameWorld.clearPending();
                        if (attrs[2] <= 0) {
                            GameWorld.showPageWithFx(posX2, posY2, 0, true, true, true, true);
                            setAction(23, -1);
                            // The destroyed branch keeps only the two low flag bits. It also
                            // zeroes attrs[5] so the per-frame check for variant 4 stops, and
                            // parks the actor in state 5, which no case handles.
                            flags &= 3;
                            attrs[5] = 0;
                            state = 5;
                        } else {
                            setAction(20, -1);
                        }
                        attrs[7]++;
                    }
                    updateBounds(1);
                    if (GameWorld.rectsOverlap(hitBox, GameWorld.player.attackRect)) {
                        damageTarget(GameWorld.player, 99999, 5, 0, 0, 1);
                    }
                    break;
                case 13:
                    if (GameWorld.followActor == null) {
                        GameWorld.followActor = this;
                    }
                    // Without a holder the actor stays in state 13 and does nothing further.
                    if (holder == null) {
                        new StringBuffer("No truck need to Hurtle:").append(debugId);
                        break;
                    }
                    if (GameWorld.hurtleActor != null) {
                        attachToTruck();
                        break;
                    }
                    setAction(21, -1);
                    if (attrs[12] <= 0) {
                        attrs[12] = holder.velX;
                    }
                    velX = holder.velX + 2048;
                    velY = 0;
                    // Passing the truck swaps speeds. The truck takes this actor's faster speed
                    // and this actor drops to the truck's old speed, which is kept in attrs[12].
                    // For example, with a truck at 1024, this actor runs at 3072, and after the
                    // swap the truck runs at 3072 and this actor at 1024.
                    if (bounds[2] >= holder.bounds[0] + 5120) {
                        GameWorld.triggerEvent(3, 0, 6);
                        attrs[12] = holder.velX;
                        holder.velX = velX;
                        velX = attrs[12];
                        state = 14;
                    }
                    break;
                case 14:
                    if (GameWorld.hurtleActor != null) {
                        attachToTruck();
                        break;
                    }
                    setAction(19, -1);
                    velX = attrs[12] - 256;
                    velY = 0;
                    // The truck slows by 256 per frame and never drops below the base speed. Once
                    // it leads by 17920, both reset to base and the overtake starts again in state
                    // 13.
                    if (holder.velX >= attrs[12]) {
                        holder.velX -= 256;
                        if (holder.velX < attrs[12]) {
                            holder.velX = attrs[12];
                        }
                    }
                    if (holder.bounds[0] - bounds[2] >= 17920) {
                        holder.velX = velX = attrs[12];
                        state = 13;
                    }
                    break;
                case 15:
                    setAction(24, -1);
                    updateBounds(1);
                    updateBounds(2);
                    GameWorld.showDialog(this);

                    // Close to the truck, attrs[11] runs from -4 up to 4 and then wraps to -4.
                    // Counts -3..0 give base-256 and 1..3 give base+256. On the wrap frame velX
                    // keeps its last value, so one cycle is 8 frames.
                    if (bounds[2] >= holder.bounds[0] + 3840) {
                        attrs[11]++;
                        if (attrs[11] >= 4) {
                            attrs[11] = -4;
                        } else if (attrs[11] > 0) {
                            velX = attrs[12] + 256;
                        } else {
                            velX = attrs[12] - 256;
                        }
                        // The truck, a hero riding it and the qualifying passengers are pushed by
                        // changing their positions directly. Their velX is zeroed so their own
                        // movement adds nothing on top.
                        holder.posX2 += velX;
                        holder.velX = 0;
                        if (GameWorld.player.holder == holder) {
                            GameWorld.player.posX2 += velX;
                            GameWorld.player.velX = 0;
                        }
                        Actor passenger;
                        // In this state attrs[8] and attrs[9] hold passenger ids. They are
                        // resolved with findActor, not findActorById, and are reset to -1 when the
                        // push ends.
                        if (attrs[8] != -1) {
                            passenger = GameWorld.findActorById(attrs[8]);
                            if (passenger.state == 49 && (passenger.getFrameIndex() == 97 || passenger.getFrameIndex() == 129)) {
                                passenger.posX2 += velX + 1024;
                                passenger.velX = 0;
                            }
                        }

                        if (attrs[9] != -1) {
                            passenger = GameWorld.findActorById(attrs[9]);
                            if (passenger.state == 49 && (passenger.getFrameIndex() == 97 || passenger.getFrameIndex() == 129)) {
                                passenger.posX2 += velX + 1024;
                                passenger.velX = 0;
                            }
                        }
                    } else {
                        velX = holder.velX + 1280;
                    }

                    // The push lasts while a hurtle actor exists and its 0x8000 flag is clear.
                    // Once either condition fails, the shared hurtle state is cleared and both
                    // speeds fall back to the base in attrs[12].
                    if (GameWorld.hurtleActor != null && (GameWorld.hurtleActor.flags & 0x8000) == 0) {
                        break;
                    }

                    GameWorld.hurtleActor = null;
                    GameWorld.clearHurtle();
                    velX = holder.velX = attrs[12];
                    state = 14;
                    attrs[8] = -1;
                    attrs[9] = -1;
                    break;
                default:
                    break;
            }

            applyMovement();
            return;
        }
    }

    private void attachToTruck() {
        // attrs[12] is recorded only if no base speed is stored yet. Setting attrs[11] to -4
        // starts the push oscillation of state 15 at the start of its cycle.
        if (attrs[12] <= 0) {
            attrs[12] = holder.velX;
        }
        holder.velX = attrs[12];
        velX = holder.velX + 1280;
        attrs[11] = -4;
        state = 15;
    }

    private void updateByType() {
        switch (GameWorld.actorTypes[attrs[0]]) {
            case 3:
                switch (sprite.animId) {
                    case 45:
                        updateBounds(0);
                        if (GameWorld.rectsOverlap(GameWorld.player.bounds, attackRect)) {
                            flagForRemoval();
                            Actor spawned = GameWorld.createEffect(posX2, posY2, 7, 11);
                            if (spawned != null) {
                                spawned.flags = GameWorld.player.flags & 3;
                                GameWorld.triggerEvent(2, 4, 8);
                            }
                        }
                        return;
                    case 58:
                        // The hero is attached only if no other actor already holds him. Stepping
                        // off releases him and returns before the trigger check.
                        if (GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, bounds) && GameWorld.player.holder == null) {
                            GameWorld.player.holder = this;
                        } else if (!GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, bounds) && GameWorld.player.holder == this) {
                            GameWorld.player.holder = null;
                            return;
                        }
                        updateBounds(0);
                        // Standing in the trigger rect throws the hero off. He becomes unheld,
                        // stops, and switches to state 29.
                        if (GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, attackRect)) {
                            GameWorld.playSound(28);
                            setAction(60, 1);
                            if (GameWorld.player.holder == this) {
                                GameWorld.player.holder = null;
                                GameWorld.player.velX = 0;
                                GameWorld.player.velY = 0;
                                GameWorld.player.state = 29;
                                GameWorld.player.setAction(93, -1);
                            }
                        }
                        return;
                    case 60:
                        if (sprite.isAnimDone()) {
                            setAction(61, -1);
                        }
                        return;
                    default:
                        return;
                }
            case 7:
                switch (sprite.animId) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        alertNearby(100, 2, true);
                        if (sprite.isAnimDone()) {
                            flagForRemoval();
                        }
                        return;
                    case 5:
                    case 6:
                        alertNearby(20, 1, true);
                        return;
                    case 8:
                        updateBounds(0);
                        // A rect with equal left and right edges is empty, so the current frame is
                        // treated as having no active attack area.
                        if (attackRect[0] != attackRect[2] && GameWorld.rectsOverlap(attackRect, GameWorld.player.hitBox)) {
                            GameWorld.showPage(posX2, posY2, -1, false, false, false, 2);
                            flagForRemoval();
                        }
                        return;
                    case 11:
                        alertNearby(100, 4, true);
                        if (sprite.isAnimDone()) {
                            flagForRemoval();
                        }
                        return;
                    case 42:
                        updateBounds(0);
                        if (attackRect[0] != attackRect[2]) {
                            for (int i = 0; i < GameWorld.npcCount; i++) {
                                GameWorld.npcs[i].updateBounds(0);
                                if (GameWorld.rectsOverlap(attackRect, GameWorld.npcs[i].attackRect)) {
                                    int range = 50;
                                    // Kind 0 NPCs take 5 damage and all others take 50.
                                    if (GameWorld.npcs[i].kind == 0) {
                                        range = 5;
                                    }
                                    damageTarget(GameWorld.npcs[i], range, 6, 0, 0, 6);
                                }
                            }
                        }
                        if (sprite.isAnimDone()) {
                            // -5 clears bit 4, and action 44 immediately restarts action 42 on the
                            // next frame, so the attack repeats.
                            flags &= -5;
                            flags |= 32;
                            setAction(44, -1);
                        }
                        return;
                    case 44:
                        setAction(42, 1);
                        return;
                    case 53:
                    case 54:
                        // The current frame is re-requested at priority 1 only while no action is
                        // pending.
                        if (pendingAction == -1) {
                            setAction(getFrameIndex(), 1);
                        }
                        if (sprite.isAnimDone()) {
                            if (attrs[4] > 0) {
                                Actor other = GameWorld.findActorById(attrs[4]);
                                if (other != null) {
                                    other.updateFlags();
                                    // attrs[4] is cleared only after its actor is found, so a
                                    // failed lookup is retried each frame.
                                    attrs[4] = -1;
                                }
                            }
                            setAction(55, 1);
                        }
                        return;
                    case 55:
                        velX = 0;
                        velY = 0;
                        alertNearby(100, 2, false);
                        if (sprite.isAnimDone()) {
                            flagForRemoval();
                        }
                        return;
                    default:
                        return;
                }
            case 28:
                switch (sprite.animId) {
                    case 45:
                        setAction(46, 1);
                        return;
                    case 46:
                        if (sprite.isAnimDone()) {
                            setAction(47, -1);
                        }
                        return;
                    default:
                        return;
                }
            case 46:
                GameWorld.runStep();
                return;
            case 49:
                switch (sprite.animId) {
                    case 24:
                        setAction(25, 1);
                        return;
                    case 25:
                        if (sprite.isAnimDone()) {
                            setAction(26, -1);
                        }
                        return;
                    default:
                        return;
                }
            case 54:
                switch (sprite.animId) {
                    case 56:
                        if (pendingAction == -1) {
                            setAction(getFrameIndex(), 1);
                        }
                        if (sprite.isAnimDone()) {
                            flagForRemoval();
                        }
                        return;
                    case 66:
                        if (pendingAction == -1) {
                            setAction(getFrameIndex(), 1);
                            GameWorld.playSound(34);
                        }
                        if (sprite.isAnimDone()) {
                            setAction(67, 1);
                        }
                        return;
                    case 74:
                        if (pendingAction == -1) {
                            setAction(getFrameIndex(), 1);
                        }
                        if (sprite.isAnimDone()) {
                            setAction(75, 1);
                        }
                        return;
                    case 80:
                        if (pendingAction == -1) {
                            setAction(getFrameIndex(), 1);
                        }
                        if (sprite.isAnimDone()) {
                            setAction(65, 1);
                        }
                        return;
                    default:
                        return;
                }
        }
    }

    private boolean moveTowardPoint(int targetX, int targetY, int speed) {
        boolean arrived = true;
        if (posX != targetX || posY != targetY) {
            // atan2Fixed takes dx before dy, so sine drives x and cosine drives y. The >> 8
            // removes a scale of 256. For example, a trig value of 256 and speed 4 give a step of
            // 4.
            int angle = GameCanvas.atan2Fixed(targetX - posX, targetY - posY);
            velX = GameCanvas.sineOf(angle) * speed >> 8;
            velY = GameCanvas.cosineOf(angle) * speed >> 8;
            posX += velX;
            posY += velY;
            // Velocity is zeroed because the step has already been applied to the position.
            velX = 0;
            velY = 0;
            // Within 4 units the position snaps onto the target. The result is true when the actor
            // was already there or arrives this call.
            if (GameCanvas.absValue(posX - targetX) <= 4 && GameCanvas.absValue(posY - targetY) <= 4) {
                posX = targetX;
                posY = targetY;
            } else {
                arrived = false;
            }
        }
        return arrived;
    }

    /**
     * null counts as finished. Kinds 27, 11, 22 and 21 are finished at attrs[1] <= 0 and kind 31
     * at attrs[2] <= 0. Kind 12 is finished on frame index 3 or 4. Any other kind is never
     * finished.
     */
    static boolean isFinished(Actor other) {
        boolean result = true;
        if (other != null) {
            if (other.kind == 1) {
                // For kind 1, any exception while reading attrs[9] also counts as finished.
                try {
                    if (other.attrs[9] <= 0) {
                        return result;
                    }
                } catch (Exception exception) {
                    return result;
                }
            } else if (other.kind == 27) {
                if (other.attrs[1] <= 0) {
                    return result;
                }
            } else if (other.kind == 11) {
                if (other.attrs[1] <= 0) {
                    return result;
                }
            } else if (other.kind == 22) {
                if (other.attrs[1] <= 0) {
                    return result;
                }
            } else if (other.kind == 21) {
                if (other.attrs[1] <= 0) {
                    return result;
                }
            } else if (other.kind == 12) {
                if (other.getFrameIndex() == 3 || other.getFrameIndex() == 4) {
                    return result;
                }
            } else if (other.kind == 31 && other.attrs[2] <= 0) {
                return result;
            }

            result = false;
        }
        return result;
    }

    private boolean overlapsRect(int[] rect) {
        // When isImmune is true, the box in attrs[5..8] is relative to posX2 and posY2. Otherwise
        // it is absolute. attrs[7] and attrs[8] are the width and height.
        return isImmune()
                ? GameWorld.rectsIntersect(rect[0], rect[1], rect[2], rect[3], posX2 + attrs[5], posY2 + attrs[6], posX2 + attrs[5] + attrs[7], posY2 + attrs[6] + attrs[8])
                : GameWorld.rectsIntersect(rect[0], rect[1], rect[2], rect[3], attrs[5], attrs[6], attrs[5] + attrs[7], attrs[6] + attrs[8]);
    }

    private boolean isActive2() {
        return attrs[20] == 1;
    }

    private boolean isHidden4() {
        return (attrs[31] & 32) != 0;
    }

    private boolean isLocked4() {
        return (attrs[31] & 2) != 0;
    }

    private void updateAnimation() {
        // Frames are remapped only when the actor is not both awake and active. Frames 2 and 3
        // both lead to action 12.
        if (isAwake() && isActive2()) {
            return;
        }

        switch (getFrameIndex()) {
            case 2:
                setAction(12, 1);
                return;
            case 3:
                setAction(12, 1);
                return;
            case 5:
                setAction(22, 1);
                return;
            case 6:
                setAction(15, 1);
                return;
            case 7:
                setAction(13, 1);
                return;
            case 8:
                setAction(14, 1);
                return;
            case 16:
                setAction(17, 1);
                return;
            case 18:
                setAction(19, 1);
                return;
            case 26:
                setAction(30, 1);
                return;
            default:
                return;
        }
    }
    static int[][] pathPoints;
    int[] tileInfo;
    int subState;

    /**
     * Copies the waypoint chain that starts at target into frameTable, at most 10 points. Each
     * next node is looked up by the current node's delay value. Unused rows keep -1 in column 0.
     */
    private void attackPowerUp() {
        if (target != null) {

            if (frameTable == null) {
                frameTable = new int[10][2];
            }

            // Reset every x slot, so a shorter chain does not leave points from an earlier, longer
            // chain behind it.
            for (int j = 0; j < 10; j++) {
                frameTable[j][0] = -1;
            }

            currentWayPoint = target;
            int waypointHandle = currentWayPoint.height;
            int i = 0;
            while (true) { // repeat until
                frameTable[i][0] = currentWayPoint.pointX;
                frameTable[i][1] = currentWayPoint.pointY;

                currentWayPoint = findActorById(currentWayPoint.delay);
                if (currentWayPoint != null) {
                    // Getting back to a node with the starting node's height means the chain has
                    // looped, so copying stops there.
                    if (waypointHandle == currentWayPoint.height) {
                        break;
                    }
                } else {
                    break;
                }

                ++i;

                // frameTable has 10 rows. Without this cap, a chain of 11 or more nodes would
                // write past the array and throw.
                if (i >= 10) {
                    new StringBuffer("Max Way Point of this:").append(debugId);

                    break;
                }
            }

            // currentWayPoint is non-null only when the loop stopped on a closing or capped node.
            // That node's chain is recycled and the field cleared, so nothing keeps a reference to
            // it.
            if (currentWayPoint != null) {
                currentWayPoint.recycleChain();
                currentWayPoint = null;
            }
        }
    }

    private void updateState2() {
        // While flag 0x10 is set, only states 16 and 17 keep running. State 16 sets the flag while
        // it waits, and states 16 and 17 clear it again.
        if ((flags & 0x10) != 0 && state != 16 && state != 17) {
            return;
        }

        // While a track is active, only the death states 5, 6 and 7 go on to the state machine.
        // The other states only emit effects aimed at the player, on cells 7 and 21.
        if (GameWorld.activeTrack != null) {
            if (GameWorld.player != null && GameWorld.player.isActive3()) {
                if (sprite.animId == 7 || sprite.animId == 21) {
                    int angle = GameCanvas.atan2Fixed(GameWorld.player.posX2 - posX2, GameWorld.player.posY2 - posY2);
                    updateBounds(2);
                    // An all-zero box means the current frame has no attach point, so no effect is
                    // spawned.
                    if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
                        GameWorld.spawnAttack(5, angle, attackBox[0], attackBox[1], depth, attackBox[0], attackBox[1], false, 0);
                    }

                    updateBounds(1);
                    if (hitBox[1] != 0 || hitBox[3] != 0 || hitBox[0] != 0 || hitBox[2] != 0) {
                        GameWorld.spawnAttack(5, angle, hitBox[0], hitBox[1], depth, hitBox[0], hitBox[1], false, 0);
                    }
                }
            }
            if (state != 5 && state != 6 && state != 7) {
                return;
            }
        }
        // Spawn cooldown. It counts down to -1 and stops there. State 2 spawns only once it is at
        // 0 or below, then sets it back to 320.
        if (attrs[22] >= 0) {
            --attrs[22];
        }

        // attrs[21] runs only while attrs[1] is positive. State 10 sets it to 80, so an awake
        // actor switches to state 11 after 80 ticks.
        if (attrs[1] > 0 && attrs[21] > 0) {
            --attrs[21];
            if (attrs[21] <= 0 && isAwake()) {
                state = 11;
            }
        }
        switch (state) {
            case 0:
                if (isAwake()) {
                    if (!this.isBlocked()) {
                        state = 12;
                    } else {
                        attrs[5] = 0;
                        state = 18;
                    }
                } else {
                    chooseTarget(true);
                }

                chooseAction(attrs[0], -1);
                GameWorld.setNextState(27);
                // Sets bits 0x4 and 0x8. State 17 and state 16 later toggle 0x8 against 0x10.
                flags |= 0xc;
                break;
            case 1:
                // attrs[2] ramps up by 1 per tick from 1 to 100. Depth is forced to 10 only when
                // the ramp is off (0 or below) or finished.
                if (attrs[2] <= 0 || attrs[2] >= 100) {
                    this.depth = 10;
                } else {
                    ++attrs[2];
                }

                if (attrs[14] > 0) {
                    --attrs[14];
                }

                // attrs[14] is set to 1 after a hit. The decrement at the start of the next tick
                // consumes it, so hits can register on consecutive ticks. A non-positive attrs[1]
                // starts the death sequence instead.
                if ((attrs[14] <= 0 || isActive2()) && attackNearby()) {
                    if (attrs[1] <= 0) {
                        chooseAction(9, -1);
                        state = 5;
                        break;
                    }

                    attrs[14] = 1;
                    updateAnimation();
                }

                if (hasEscort()) {
                    if (sprite.isPlaying() || sprite.animId != 3) {
                        chooseAction(3, -1);
                    }

                    // With an escort, moveToward takes target coordinates unscaled. Without one,
                    // moveTowardPoint below takes them shifted right by 8.
                    if (moveToward(target.pointX, target.pointY, attrs[9])) {
                        chooseTarget(false);
                    }
                } else {
                    if (sprite.isPlaying() || sprite.animId != 6) {
                        chooseAction(6, -1);
                    }

                    if (posX > target.pointX) {
                        setFacing(true);
                    } else {
                        setFacing(false);
                    }
                    if (moveTowardPoint(target.pointX >> 8, target.pointY >> 8, attrs[9] >> 8)) {
                        chooseTarget(false);
                    }
                }

                break;
            case 2: {
                if (attrs[2] <= 0 || attrs[2] >= 100) {
                    this.depth = 10;
                } else {
                    ++attrs[2];
                }

                if (isAwake() && !isActive2()) {
                    if (sprite.isPlaying() || !CombatAi.isProjectileType(getFrameIndex())) {
                        chooseAction(26, 1);
                    }
                } else if (attrs[2] == -1 || attrs[2] >= 100) {
                    if (hasEscort()) {
                        if (target == null) {
                            if (sprite.isPlaying() || getFrameIndex() != 3) {
                                chooseAction(3, -1);
                            }
                        } else {

                            int dx = posX2 - target.pointX;
                            int dy = posY2 - target.pointY;
                            if (GameCanvas.absValue(dx) >= GameCanvas.absValue(dy)) {
                                chooseAction(6, -1);
                            } else {
                                chooseAction(25, -1);
                            }

                            boolean faceLeft = false;
                            if (dx > 0) {
                                faceLeft = true;
                            }

                            setFacing(faceLeft);
                        }

                        // On arrival, or with no target, the actor spawns at the player's position
                        // if the cooldown allows and moves to state 8. Otherwise it holds in state
                        // 4 for 30 ticks.
                        if (target == null || moveToward(target.pointX, target.pointY, 2048)) {
                            chooseAction(25, -1);
                            faceTarget();
                            if (attrs[22] <= 0) {

                                attrs[22] = 320;
                                Actor spawned = GameWorld.createEffect(GameWorld.player.posX2, GameWorld.player.posY2, 14, 6);
                                spawned.owner = this;
                                spawned.flags = 12;
                                state = 8;
                            } else {
                                attrs[5] = 30;
                                state = 4;
                            }
                        }
                    } else {
                        if (sprite.isPlaying() || getFrameIndex() != 6) {
                            chooseAction(6, -1);
                        }
                        boolean faceLeft = false;

                        // With no target, attrs[10] is used as a row index into pathPoints. State
                        // 5 later reuses attrs[10] as an arc radius.
                        if (target == null && posX > pathPoints[attrs[10]][0]
                                || target != null && posX > target.pointX) {
                            faceLeft = true;
                        }

                        setFacing(faceLeft);
                        if (target == null && moveTowardPoint(pathPoints[attrs[10]][0], pathPoints[attrs[10]][1], 8)
                                || target != null && moveTowardPoint(target.pointX >> 8, target.pointY >> 8, 8)) {
                            faceTarget();
                            chooseAction(2, 1);
                            attrs[5] = 30;
                            state = 4;
                        }
                    }
                }

                if (attrs[14] > 0) {
                    --attrs[14];
                }

                if ((attrs[14] <= 0 || isActive2()) && attackNearby()) {
                    if (attrs[1] <= 0) {
                        chooseAction(9, -1);
                        state = 5;
                        break;
                    }

                    attrs[14] = 1;
                    updateAnimation();
                }
                break;
            }
            case 3: {
                chooseAction(7, 1);

                if (attrs[14] > 0) {
                    --attrs[14];
                }
                if ((attrs[14] <= 0 || isActive2()) && attackNearby()) {
                    if (attrs[1] <= 0) {
                        setAction(9, -1);
                        state = 5;
                        break;
                    }

                    attrs[14] = 1;
                    updateAnimation();
                }

                // attrs[3] is the sweep angle, which rises toward attrs[4]. It only advances on
                // ticks when an effect was emitted or the actor is outside the level.
                boolean emitted = false;
                updateBounds(2);
                int fxId = 5;
                if (isAwake()) {
                    fxId = 8;
                }
                if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
                    GameWorld.spawnAttack(fxId, attrs[3], attackBox[0], attackBox[1], depth, attackBox[0], attackBox[1], false, 0);
                    emitted = true;
                }
                updateBounds(1);
                if (hitBox[1] != 0 || hitBox[3] != 0 || hitBox[0] != 0 || hitBox[2] != 0) {
                    GameWorld.spawnAttack(fxId, attrs[3], hitBox[0], hitBox[1], depth, hitBox[0], hitBox[1], false, 0);
                    emitted = true;
                }

                boolean inBounds = GameWorld.rectsOverlap(bounds, GameWorld.levelBounds);
                if (emitted || !inBounds) {
                    // The sweep step is 2 with an escort and 10 without.
                    if (inBounds && attrs[3] < attrs[4]) {
                        if (hasEscort()) {
                            attrs[3] += 2;
                        } else {
                            attrs[3] += 10;
                        }
                    } else if (hasEscort()) {
                        if (attrs[8] <= 0) {
                            if (inBounds) {
                                faceTarget();
                                state = 4;
                            } else {
                                // Outside the level with the sweep done, the actor is pushed
                                // sideways and state 13 carries it back in.
                                if (posX2 < GameWorld.player.posX2) {
                                    velX = 4096;
                                } else {
                                    velX -= 4096;
                                }

                                state = 13;
                            }
                        } else {
                            chooseTarget(false);
                        }
                    } else {
                        chooseTarget(false);
                        state = 2;
                    }
                }
                break;
            }
            case 4:
                if (sprite.isPlaying()) {
                    if (isAwake()) {
                        chooseAction(25, -1);
                    } else {

                        if (this.getFrameIndex() == 4) {
                            chooseAction(5, -1);
                        } else {
                            chooseAction(3, -1);
                        }
                    }
                }

                // State 4 is a pause of attrs[5] ticks, 30 as set by its callers. After that it
                // goes back to state 3 with the counter refilled.
                --attrs[5];
                if (attrs[5] <= 0) {
                    state = 3;
                    attrs[5] = 30;
                }

                if (attrs[14] > 0) {
                    --attrs[14];
                }

                if ((attrs[14] <= 0 || isActive2()) && attackNearby()) {
                    if (attrs[1] <= 0) {
                        setAction(9, -1);
                        state = 5;
                        break;
                    } else {
                        attrs[14] = 1;
                        updateAnimation();
                    }
                }

                break;
            case 5:
                // Death sequence start. The ramp is marked finished, and the arc angle will run
                // from 192 down to below 64.
                if (attrs[2] < 100) {
                    attrs[2] = 100;
                }

                attrs[3] = 192;
                attrs[4] = 64;
                if (hasEscort()) {
                    GameWorld.showPageWithFx(posX2, posY2, 0, true, true, true, true);
                } else {
                    // The arc centre is (posX, 200) and its radius is the vertical distance to y
                    // 200. For example, posY 120 gives a radius of 80.
                    attrs[11] = posX;
                    attrs[12] = 200;
                    attrs[10] = GameCanvas.absValue(200 - posY);
                }

                if (isAwake()) {
                    attrs[11] = posX;
                    attrs[12] = 200;
                    attrs[10] = GameCanvas.absValue(200 - posY);
                }

                // There is no break here on purpose: the first arc step runs in the same tick as
                // the setup.
                state = 6;
                depth = 100;
            case 6:
                if (hasEscort() && !isAwake()) {
                    // Escort path: the actor falls 2560 down and 1280 left per tick. The last fall
                    // is undone once tileInfo[8] reports 1.
                    posX2 -= 1280;
                    posY2 += 2560;

                    this.getTileIndex();
                    if (tileInfo[8] == 1) {
                        posY2 -= 2560;
                        depth = -6;
                        chooseAction(10, 1);
                        state = 7;
                    }
                } else {
                    // The angle step grows as the angle drops. From 192 it takes 9 steps of 4, 4
                    // of 8, 3 of 12 and 2 of 16, ending at 56 after 18 ticks.
                    if (attrs[3] < 96) {
                        attrs[3] -= 16;
                        attrs[2] += 20;
                    } else if (attrs[3] < 128) {
                        attrs[3] -= 12;
                        attrs[2] += 15;
                    } else if (attrs[3] < 160) {
                        attrs[3] -= 8;
                        attrs[2] += 10;
                    } else {
                        attrs[3] -= 4;
                        attrs[2] += 5;
                    }

                    // The sine and cosine results are scaled by 256, so the product is shifted
                    // back by 8.
                    posX = attrs[11] + (GameCanvas.sineOf(attrs[3]) * attrs[10] >> 8);
                    posY = attrs[12] + (GameCanvas.cosineOf(attrs[3]) * attrs[10] >> 8);
                    if (isAwake()) {
                        restoreOffset();
                    }

                    if (attrs[3] < attrs[4]) {
                        GameWorld.setNextState(26);
                        chooseAction(10, 1);
                        state = 7;
                        GameWorld.reset();
                    }
                }
                break;
            case 7:
                // Animation 10 runs first, then 11, and the actor is removed after 11.
                attrs[1] = 0;
                if (sprite.isPlaying()) {
                    if (sprite.animId == 11) {
                        flagForRemoval();
                    } else {
                        setAction(11, 1);
                    }
                }
                break;
            case 8: {

                int side = relativeSide();
                // It turns only when the side reported by relativeSide disagrees with the current
                // facing. Side 0 never turns. Frame 4 chains into frame 5 as the turn.
                if (side != 0 && (side != 1 || isFacingLeft()) && (side != 2 || !isFacingLeft())) {
                    int frameId = getFrameIndex();
                    if (side == 2) {
                        setFacing(false);
                    } else {
                        setFacing(true);
                    }

                    if (sprite.isPlaying()) {
                        if (frameId == 4) {
                            chooseAction(5, -1);
                        } else if (frameId != 5) {
                            chooseAction(4, 1);
                        }
                    }
                } else {
                    chooseAction(3, -1);
                }

                if (attrs[14] > 0) {
                    --attrs[14];
                }

                if ((attrs[14] <= 0 || isActive2()) && attackNearby()) {
                    if (attrs[1] <= 0) {
                        setAction(9, -1);
                        state = 5;
                        break;
                    }

                    attrs[14] = 1;
                    updateAnimation();
                }
                // The player's position is tracked into attrs[11] and attrs[12] for attrs[5]
                // ticks. Then attrs[17] ticks pass before state 9 starts with both counters
                // refilled.
                if (attrs[5] > 0) {
                    --attrs[5];
                    attrs[11] = GameWorld.player.posX2;
                    attrs[12] = GameWorld.player.posY2;
                } else if (attrs[17] > 0) {
                    --attrs[17];
                } else {
                    chooseAction(8, -1);
                    state = 9;
                    attrs[5] = 30;
                    attrs[17] = 20;
                }
                break;
            }
            case 9:
                if (attrs[14] > 0) {
                    --attrs[14];
                }

                if ((attrs[14] <= 0 || isActive2()) && attackNearby()) {
                    if (attrs[1] <= 0) {
                        setAction(9, -1);
                        state = 5;
                        break;
                    }

                    attrs[14] = 1;
                    updateAnimation();
                }
                // State 9 is a 45-tick cycle on attrs[16]. Ticks 0 to 5 spawn from the attach
                // points, 60 pixels lower (15360). Ticks 6 to 35 idle. Ticks 36 to 44 drop actors
                // from the top of the level within ±20 of the locked x in attrs[11].
                if (attrs[16] <= 5) {
                    chooseAction(8, -1);
                    updateBounds(2);
                    if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
                        Actor spawned = GameWorld.createEffect(attackBox[0], attackBox[1] + 15360, 7, 39);
                        spawned.depth = depth - 1;
                        spawned.flags = 12;
                        spawned.velY = -30 << 8;
                    }

                    updateBounds(1);
                    if (hitBox[1] != 0 || hitBox[3] != 0 || hitBox[0] != 0 || hitBox[2] != 0) {
                        Actor spawned = GameWorld.createEffect(hitBox[0], hitBox[1] + 15360, 7, 39);
                        spawned.depth = depth - 1;
                        spawned.flags = 12;
                        spawned.velY = -30 << 8;
                    }
                } else if (attrs[16] <= 35) {
                    chooseAction(2, -1);
                } else {
                    chooseAction(2, -1);
                    Actor spawned = GameWorld.createEffect((GameCanvas.randomInRange(-20, 20) << 8) + attrs[11], GameWorld.levelBounds[1] + 5 * 256, 7, 40);
                    spawned.flags = 12;
                    spawned.owner = this;
                    spawned.velY = 32 << 8;
                }
                ++attrs[16];
                if (attrs[16] >= 45) {
                    attrs[16] = 0;
                    chooseAction(3, 1);
                    if (isAwake() && attrs[8] > 0) {
                        chooseTarget(false);
                    } else {

                        chooseTarget(false);
                    }
                }
                break;
            case 10: {
                int frameIndex = getFrameIndex();
                if (sprite.isPlaying() || !CombatAi.isProjectileType(frameIndex)) {
                    // Frames 26 and 30 arm the attrs[21] timer, and the actor returns to state 2.
                    if (frameIndex == 26 || frameIndex == 30) {
                        attrs[21] = 80;
                        state = 2;
                        chooseAction(26, 1);
                    } else {
                        attrs[20] = 0;
                        chooseAction(26, 1);
                    }
                }

                break;
            }
            case 11:
                // Frame 31 plays once, with attrs[20] set while it plays, and then the actor
                // pauses in state 4.
                if (getFrameIndex() != 31) {
                    chooseAction(31, 1);
                    attrs[20] = 1;
                } else if (sprite.isPlaying()) {
                    faceTarget();
                    chooseAction(25, 1);
                    attrs[5] = 30;
                    state = 4;
                }
                break;
            case 12: {
                int frameIndex = getFrameIndex();
                // Frame 37 chains into frame 38 and then frame 25. Every path ends in a break, so
                // state 12 never falls into state 17.
                if (sprite.isPlaying() || frameIndex != 37 && frameIndex != 38) {
                    if (frameIndex == 37) {
                        chooseAction(38, 1);
                        break;
                    } else {
                        chooseAction(25, 1);
                        attrs[5] = 30;
                        if (attrs[8] > 0) {
                            chooseTarget(true);
                            break;
                        } else {
                            faceTarget();
                            state = 4;
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
            case 17:
                // Clears 0x10 so the check at the top lets later ticks run, then falls through
                // into state 13 on purpose.
                this.flags &= -17;
                this.flags |= 8;
            case 13: {
                // 64 is the angle for straight emission. Sideways movement tilts it to 74 or 54
                // depending on the sign of velX.
                int fxAngle = 64;
                if (state == 17) {
                    this.setFacing(false);
                    velX = 0;
                } else {
                    this.setFacing(velX < 0 ? true : false);
                    if (velX > 0) {
                        fxAngle = 74;
                    } else {
                        fxAngle = 54;
                    }
                }

                if (this.isBlocked()) {
                    this.chooseAction(39, -1);
                } else {

                    this.chooseAction(36, -1);
                }

                this.updateBounds(2);
                if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
                    GameWorld.spawnAttack(5, fxAngle, attackBox[0], attackBox[1], depth, attackBox[0], attackBox[1], false, 0);
                }

                updateBounds(1);
                if (hitBox[1] != 0 || hitBox[3] != 0 || hitBox[0] != 0 || hitBox[2] != 0) {
                    GameWorld.spawnAttack(5, fxAngle, hitBox[0], hitBox[1], depth, hitBox[0], hitBox[1], false, 0);
                }

                if (state == 17) {
                    // posX slides toward 30 by 10 per tick and snaps to it once within 10. For
                    // example: 55, 45, 35, 30.
                    int offset = posX - 30;
                    if (GameCanvas.absValue(offset) < 10) {
                        posX = 30;
                    } else if (offset > 0) {
                        posX -= 10;
                    } else {
                        posX += 10;
                    }

                    restoreOffset();
                } else {
                    posX2 += velX;
                    if (velX > 0) {
                        // Once the actor is 80 pixels (20480) past an edge, it waits in state 16
                        // if blocked. Otherwise it stops and retargets if attrs[8] is positive, or
                        // else it reverses into state 14.
                        if (posX2 >= GameWorld.levelBounds[2] + 20480) {
                            if (isBlocked()) {
                                attrs[5] = 40;
                                state = 16;
                            } else if (attrs[8] > 0) {
                                velX = 0;
                                chooseTarget(false);
                            } else {
                                velX = -velX;
                                state = 14;
                            }
                        }
                    } else if (posX2 <= GameWorld.levelBounds[0] - 20480) {
                        if (isBlocked()) {
                            attrs[5] = 40;
                            state = 16;
                        } else {
                            if (attrs[8] > 0) {
                                velX = 0;
                                chooseTarget(false);
                            } else {
                                velX = -velX;
                                state = 14;
                            }
                        }
                    }
                }
                break;
            }
            case 14: {
                boolean faceLeft = false;
                if (velX < 0) {
                    faceLeft = true;
                }

                this.setFacing(faceLeft);
                this.chooseAction(36, -1);
                posX2 += velX;
                // State 14 ends only once bounds are fully inside the level, not merely
                // overlapping it.
                if (GameWorld.contains(this.bounds, GameWorld.levelBounds)) {
                    this.chooseAction(25, -1);
                    velX = 0;
                    this.faceTarget();
                    state = 4;
                }
                break;
            }
            case 15:
                if (velX == 0) {
                    velX = 32 << 7;
                }

                attrs[13] = 1;
                this.setFacing(false);
                this.chooseAction(6, -1);
                posX2 += velX;
                // The actor is removed only after it is past the right edge and no longer overlaps
                // the level at all.
                if (posX2 > GameWorld.levelBounds[2] && !GameWorld.rectsOverlap(bounds, GameWorld.levelBounds)) {
                    this.flagForRemoval();
                }
                break;
            case 16:
                if (target != null) {
                    // A target is approached first at speed 2048. After that the actor waits
                    // attrs[5] ticks with 0x10 set, which keeps state 16 running through the check
                    // at the top.
                    if (moveToward(target.pointX, target.pointY, 8 << 8)) {
                        target = null;
                    }
                } else if (attrs[5] <= 0) {
                    // The horizontal direction is reversed. If the wait flag was set, the actor is
                    // also moved 80 pixels outside the edge it will enter from.
                    if (velX <= 0) {
                        velX = 32 << 7;
                    } else {
                        velX = -(32 << 7);
                    }
                    if ((this.flags & 0x10) != 0) {
                        this.flags &= -17;

                        this.flags |= 8;

                        if (velX > 0) {
                            posX2 = GameWorld.levelBounds[0] - 20480;
                        } else {

                            posX2 = GameWorld.levelBounds[2] + 20480;
                        }
                    }

                    state = 13;
                } else {

                    --attrs[5];
                    this.flags &= -9;
                    this.flags |= 16;
                }
                break;
            case 18:
                if (sprite.isPlaying()) {
                    setAction(getFrameIndex(), -1);
                }
                // The actor copies the player's velocity, so it moves along with the player.
                velX = GameWorld.player.velX;
                velY = GameWorld.player.velY;
                applyMovement();
                break;
            default:
                break;
        }

        // The escort path and state 7 manage their own position, so the offset is not restored for
        // them.
        if (!hasEscort() && state != 7) {
            restoreOffset();
        }

    }
	Actor platform;
	Actor link;
	private Actor partner;
	private Actor aimTarget;
	int[] drawRect;
	int[] animState;
	int prevState;
	int returnAction;

	// Per-frame enemy behaviour, driven by the current state; attrs[9] holds the health
	private void updateEnemy() {
		// Starts as 1 and is later reused as a step count and as a hit flag.
		int value = 1;
		// A frozen enemy does nothing, and a locked action must finish before new decisions are
		// made.
		if (!isFrozen() && (!isLockedAction(getFrameIndex()) || sprite.isAnimDone())) {
			if (this.attrs[35] == 2) {
				if (sprite.isAnimDone() && getFrameIndex() == 55) {
					setAction(3, -1);
				}
				if (getFrameIndex() == 3) {
					// A fleeing enemy is removed once its draw rect leaves the view.
					if (!GameWorld.rectsOverlap(drawRect, GameWorld.viewRect)) {
						deactivate();
					} else {
						// Left of x 120 it runs left, otherwise right.
						if (posX < 120) {
							setFacing(true);
							velX = -1280;
						} else {
							setFacing(false);
							velX = 1280;
						}
						applyMovement();
						velX = 0;
						velY = 0;
					}
				}
			} else if (this.attrs[35] == 1 && phase != 0) {
				this.attrs[35] = 2;
				if (posX < 120) {
					setFacing(true);
					velX = -1280;
				} else {
					setFacing(false);
					velX = 1280;
				}
				setAction(55, 1);
			} else if (this.attrs[34] == 1) {
				// walking onto the screen
				updateBounds(1);
				boolean inside = GameWorld.contains(hitBox, GameWorld.viewRect);
				if (!inside && (sprite.isAnimDone() || getFrameIndex() != 3)) {
					setAction(3, 1);
				}
				// Once fully inside the view, the walk-in ends and the enemy idles under alert.
				if (inside) {
					flags &= ~4;
					this.attrs[34] = 0;
					flags &= ~8;
					setState(8);
					phase = 2;
					resetMovement();
				} else if (GameWorld.rectsOverlap(hitBox, GameWorld.viewRect)) {
					faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
					if (moveTowards(GameWorld.player.posX2, GameWorld.player.posY2, 1280)) {
						flags &= ~4;
						this.attrs[34] = 0;
						flags &= ~8;
						setState(8);
						phase = 2;
						resetMovement();
					}
				} else {
					faceTowards(GameWorld.player.posX2, posY2);
					moveTowards(GameWorld.player.posX2, posY2, 1280);
				}
			} else {
				boolean targetVisible;
				// Vehicles always count as seeing their target.
				if (!isVehicle() && !acquireTarget(this.posX2, posY2)) {
					targetVisible = false;
				} else {
					targetVisible = true;
				}
				// Hit reactions happen only while health is above 0 and outside the hurt, grab,
				// peek and scripted-entry states (9, 34, 35, 27, 51, 41).
				if ((this.attrs[9] > 0 && state != 9 && state != 34 && state != 35 && state != 27 && state != 51 && state != 41
						&& (!hasPeekAction() || state != 27) ? 1 : 0) != 0 && attackNearby()) {
					GameWorld.playSound(GameCanvas.randomInRange(24, 26));
					int showHurt;
					if (!isDropping() && !isGunner() && this.attrs[9] > 0 && state != 10) {
						showHurt = 1;
					} else {
						showHurt = 0;
					}
					// A scripted enemy (state 10) is interrupted by a hit only when bit 8 of
					// attrs[2] is set. Otherwise it keeps playing its script, though the sound and
					// attack reset above still apply.
					if (state != 10 || (this.attrs[2] & 8) != 0) {
						phase = 2;
						if (!targetVisible) {
							targetVisible = acquireTarget(this.posX2, posY2);
						}
						if (aimTarget != null && !isVehicle()) {
							faceTowards(aimTarget.posX2, aimTarget.posY2);
						}
						if (showHurt != 0) {
							onHurt();
						}
						// prevState is not overwritten while already hurt, so repeated hits still
						// return to the state before the first hit.
						if (state != 9) {
							prevState = state;
						}
						// Gunners never enter the hurt state; a hit only matters to them when it
						// ends their health.
						if (isGunner()) {
							if (this.attrs[9] <= 0) {
								die();
							}
						} else {
							setState(9);
						}
					}
					if (showHurt != 0) {
						resetAttack();
					}
				} else if (isBurstShooter() && (targetVisible || phase != 0)) {
					// A burst shooter more than 160 away walks in first. The return skips the
					// state switch and the shared move() below for this frame.
					if (this.attrs[9] > 0 && aimTarget != null && GameWorld.distance(aimTarget, this) > 160) {
						setAction(3, 1);
						faceTowards(aimTarget.posX2, aimTarget.posY2);
						moveTowards(aimTarget.posX2, aimTarget.posY2, 1280);
						return;
					}
					if (this.attrs[9] <= 0 || state != 53 && state != 7) {
						resetMovement();
					}
				}
				// A fleeing enemy only turns and returns; the state switch does not run.
				if (aimTarget != null && this.attrs[9] > 0 && state != 9 && state != 21 && state != 45 && state != 15) {
					if (isFleeing()) {
						if (phase != 0) {
							faceTowards(aimTarget.posX2, aimTarget.posY2);
						}
						setAction(55, 1);
						return;
					}
					// While the turn animation (55) plays, the state logic waits, and the turn
					// restarts if nothing is queued.
					if (getFrameIndex() == 55) {
						if (pendingAction == -1) {
							setAction(getFrameIndex(), 1);
						}
						if (phase != 0 && aimTarget != null) {
							faceTowards(aimTarget.posX2, aimTarget.posY2);
						}
						if (!sprite.isAnimDone()) {
							return;
						}
					}
				}
				updateCounters();
				l1: {
					switch (state) {
						case 0:
							if (isGunner()) {
								resetAttack();
								setState(14);
								setAction(36, -1);
								break l1;
							}
							if (this.attrs[12] > 0) {
								effect = new ScriptTrack();
								effect.load(ScriptTrack.indexOfId(this.attrs[12]), this);
								effect.resume();
								setState(10);
								break l1;
							}
							if (this.attrs[10] != -1) {
								target = findActorById(this.attrs[10]);
							}
							if (isVehicle()) {
								if (entersFromSide()) {
									flags &= ~0x10;
									flags |= 8;
									this.attrs[29] = 32;
									setState(57);
									break l1;
								}
								if (!isStationaryVehicle()) {
									if (spawnsOnRight()) {
										this.posX2 = GameWorld.viewRect[2] + 5120;
									} else {
										this.posX2 = GameWorld.viewRect[0] - 5120;
									}
								}
								this.attrs[20] = 0;
								this.attrs[26] = 0;
								setState(55);
								break l1;
							}
							if (isHeavyGunner()) {
								this.attrs[29] = 50;
								setState(59);
								break l1;
							}
							// attrs[19] is the initial state from the level data. Zero or negative
							// values remove the enemy.
							setState(this.attrs[19]);
							if (this.attrs[19] <= 0) {
								deactivate();
								new StringBuffer("Wrong InitState of Enemy:").append(debugId);
								return;
							}
							if (isGoBackEnabled()) {
								if (this.attrs[10] <= 0) {
									new StringBuffer("Waring......The 'Enable Go Back Enemy' has no way!!!--").append(debugId);
								}
								// Go-back enemies may not start idle (8); they are forced to
								// patrol (6).
								if (this.attrs[19] == 8) {
									new StringBuffer("Waring......Set The 'Enable Go Back Enemy' state to 'PARTROL'--")
											.append(debugId);
									this.attrs[19] = 6;
								}
							}
							if (effect == null && this.attrs[19] == 10) {
								deactivate();
								new StringBuffer("Wrong cinematic of Enemy:").append(debugId);
								return;
							}
							if (target == null && this.attrs[19] == 26) {
								deactivate();
								new StringBuffer("Wrong WayPoint of Enemy:").append(debugId);
								return;
							}
							if (target == null && this.attrs[19] == 39) {
								new StringBuffer("No WayPoint of Burning Run Enemy:").append(debugId);
								break l1;
							}
							// Entry actions 110 and 111 require a waypoint and send the enemy
							// through the straight-line move of state 41, which uses a larger step
							// for 111. Any other action keeps the initial state set above.
							if (getFrameIndex() != 110 && getFrameIndex() != 111) {
								if (isBudgeEnemy()) {
									if (target == null) {
										deactivate();
										new StringBuffer("Wrong WayPoint of Enemy:").append(debugId);
										return;
									}
									setState(15);
									break l1;
								}
								if (forcesPatrol() && this.attrs[19] == 8) {
									this.attrs[19] = 6;
								}
								break l1;
							}
							if (target == null) {
								deactivate();
								new StringBuffer("Wrong WayPoint of Enemy:").append(debugId);
								break l1;
							}
							this.attrs[19] = 8;
							setState(41);
							break l1;
						case 1:
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							if (!handleInterrupt(targetVisible)) {
								if (platform != null) {
									if (!GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, platform.hitBox)) {
										platform = null;
									}
								} else if (this.attrs[18] > 0) {
									if (link == null) {
										link = GameWorld.findActorById(this.attrs[18]);
									}
									if (link != null && link.kind == 23 && GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, link.hitBox)) {
										platform = link;
									}
								}
								if (isGoBackEnabled() && shouldGoBack()) {
									target = null;
									setState(38);
								} else if (this.attrs[19] != 8 && !targetVisible) {
									setAction(3, -1);
									setState(2);
								} else if (phase > 0 && this.attrs[19] != 8 && canReach(GameWorld.player) && !GameWorld.rectsOverlap(drawRect, GameWorld.viewRect)) {
									setAction(3, -1);
									setState(53);
								} else {
									if (canReach(this)) {
										engage(targetVisible);
									}
									if (aimTarget != null) {
										faceTowards(aimTarget.posX2, aimTarget.posY2);
									}
									if (isReloading()) {
										setAction(0, -1);
									} else if (isBurstShooter() && (pendingAction == -1 || !targetVisible)) {
										setAction(0, 1);
									} else if (this.attrs[16] <= 0) {
										if (!isBurstShooter() || sprite.isAnimDone()) {
											setAction(59, 1);
											setState(13);
										}
									} else if (aimTarget == null) {
										setAction(0, 1);
									} else {
										if (isBurstShooter()) {
											setAction(getDirectionalAction(133, getAimDirection()), 1);
										} else {
											setAction(getDirectionalAction(7, getAimDirection()), -1);
										}
										updateBounds(2);
										// An all-zero attackBox means the current frame has no
										// fire point. Shots and ammo use (attrs[16]) happen only
										// on frames that define one.
										if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
											fireBullet(1, GameCanvas.atan2Fixed(aimTarget.posX2 - this.posX2, aimTarget.posY2 - posY2), attackBox[0], attackBox[1], depth, this.posX2, posY2,
													false);
											this.attrs[16]--;
										}
									}
								}
							}
							break l1;
						case 2:
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							if (!handleInterrupt(targetVisible)) {
								if (isGoBackEnabled() && shouldGoBack()) {
									target = null;
									setState(38);
								} else if (!targetVisible && !canReach(GameWorld.player)) {
									if (GameWorld.approxDistance(this.posX2, posY2, this.attrs[3], this.attrs[4]) <= 20) {
										setAction(0, 1);
										setState(8);
									} else {
										setAction(58, 1);
										setState(16);
									}
								} else if (aimTarget == GameWorld.player && GameWorld.playerExposed || aimTarget == GameWorld.ally && (GameWorld.allyExposed || GameWorld.player.isInVehicle())) {
									if (!targetVisible) {
										// Drops every queued path point owned by this enemy
										// (matched by debugId) so it stops following a stale path
										// once the target is out of sight.
										for (int i = 0; i < actorCount; i++) {
											if (actorQueue[i].cachedIndex == debugId) {
												actorQueue[i].reset();
												resetPath();
											}
										}
										faceTowards(aimTarget.posX2, aimTarget.posY2);
									}
									engage(targetVisible);
								} else if (phase != 0) {
									if (this.attrs[19] != 8 && canReach(GameWorld.player)) {
										setAction(3, -1);
										setState(53);
									} else {
										setAction(55, 1);
									}
								} else {
									setAction(0, 1);
								}
							}
							break l1;
						case 3:
							if (!handleInterrupt(targetVisible)) {
								if (isGoBackEnabled() && shouldGoBack()) {
									target = null;
									setState(38);
								} else if (!targetVisible) {
									setState(2);
									setAction(3, -1);
								} else if (isReloading()) {
									setAction(0, -1);
								} else if (this.attrs[16] <= 0) {
									if (!isBurstShooter() || sprite.isAnimDone()) {
										setAction(60, 1);
										GameWorld.playSound(13);
										setState(13);
									}
								} else {
									faceTowards(aimTarget.posX2, aimTarget.posY2);
									if (isBurstShooter()) {
										setAction(getDirectionalAction(133, getAimDirection()), 1);
									} else {
										setAction(getDirectionalAction(7, getAimDirection()), -1);
									}
									updateBounds(2);
									if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
										fireBullet(1, GameCanvas.atan2Fixed(aimTarget.posX2 - this.posX2, aimTarget.posY2 - posY2), attackBox[0], attackBox[1], depth, this.posX2, posY2, false);
										this.attrs[16]--;
									}
								}
							}
							break l1;
						case 6:
							// patrol along the way points
							if (!handleInterrupt(targetVisible)) {
								if (isGoBackEnabled() && shouldGoBack()) {
									target = null;
									setState(38);
								} else {
									if (!isGoBackEnabled()) {
										if (this.attrs[10] == -1) {
											setState(8);
											break l1;
										}
										if (target == null) {
											target = findActorById(this.attrs[10]);
										}
										if (this.attrs[20] > 0) {
											setAction(0, -1);
											this.attrs[20]--;
										} else {
											if (target == null) {
												setState(8);
												break l1;
											}
											setAction(1, -1);
											faceTowards(target.pointX, target.pointY);
											if (moveTowards(target.pointX, target.pointY, 768)) {
												this.attrs[20] = target.waitTime;
												target = findActorById(target.delay);
											}
										}
									}
									// Parsed as (player not in state 4 and target visible) or any
									// alert phase.
									if (GameWorld.player.state != 4 && targetVisible || phase != 0) {
										setAction(3, -1);
										setState(2);
									}
								}
							}
							break l1;
						case 7:
							setAction(3, 1);
							faceTowards(this.attrs[3], this.attrs[4]);
							// Off screen, the enemy snaps straight to its home point (attrs[3],
							// attrs[4]). On screen, it walks there at 5120 per frame first.
							if (GameWorld.rectsOverlap(drawRect, GameWorld.viewRect) && !moveTowards(this.attrs[3], this.attrs[4], 5120)) {
								break l1;
							}
							this.posX2 = this.attrs[3];
							posY2 = this.attrs[4];
							resetMovement();
							faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
							setAction(0, 1);
							setState(6);
							break l1;
						case 8:
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							if (platform != null) {
								if (!GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, platform.hitBox)) {
									platform = null;
								}
							} else if (this.attrs[18] > 0) {
								if (link == null) {
									link = GameWorld.findActorById(this.attrs[18]);
								}
								if (link != null && link.kind == 23 && GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, link.hitBox)) {
									platform = link;
								}
							}
							if (targetVisible) {
								setState(1);
								break l1;
							}
							if (phase != 0) {
								faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
								setAction(55, 1);
								break l1;
							}
							if (getFrameIndex() != 0) {
								setAction(0, 1);
								break l1;
							}
							if (sprite.isAnimDone()) {
								setAction(getFrameIndex(), 1);
							}
							break l1;
						case 9:
							if (!sprite.isAnimDone() && this.attrs[9] > 0 && !isDropping() && pendingAction != -1) {
								break l1;
							}
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							// A negative prevState means there is no state to return to, so the
							// enemy goes idle.
							if (prevState >= 0) {
								setState(prevState);
								break l1;
							}
							returnToIdle();
							break l1;
						case 10:
							if (!effect.isFinished()) {
								effect.update();
								int action = getFrameIndex();
								// Action ranges 7..13 and 133..139 hold the fire bases 7 and 133
								// used with getDirectionalAction. A scripted enemy shoots only
								// while the script plays one of them.
								if (((action <= 13 ? 1 : 0) & (action >= 7 ? 1 : 0)) != 0
										|| ((action <= 139 ? 1 : 0) & (action >= 133 ? 1 : 0)) != 0) {
									updateBounds(2);
									if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
										fireBullet(1, getActionAngle(action), attackBox[0], attackBox[1], depth, this.posX2, posY2, false);
									}
								}
							}
							if (effect.isFinished()) {
								this.attrs[3] = this.posX2;
								this.attrs[4] = posY2;
								// Bit 0x10 of attrs[2] selects state 11 after the script.
								if ((this.attrs[2] & 0x10) == 16) {
									setState(11);
								} else if (isDropping()) {
									if (isRopeDrop()) {
										setAction(128, 1);
									} else {
										setAction(96, 1);
									}
									setState(25);
								} else {
									setState(6);
								}
							}
							break l1;
						case 12:
							this.attrs[9] = 0;
							if (fallsOnDeath()) {
								setState(29);
								setAction(75, 1);
								break l1;
							}
							if (sprite.isAnimDone()) {
								switch (getFrameIndex()) {
									case 62:
										setAction(118, 1);
										break;
									case 88:
										setAction(89, -1);
										break;
									case 94:
									case 101:
									case 167:
									case 179:
										break;
									case 115:
										setAction(117, -1);
										break;
									case 121:
										setAction(122, -1);
										break;
									case 123:
										setAction(124, -1);
										break;
									case 145:
										setAction(146, -1);
										break;
									default:
										setAction(28, -1);
										break;
								}
								setState(46);
								// Any id other than -1 must name an existing actor. The result is
								// used without a null check.
								if (this.attrs[21] != -1) {
									Actor dropped = GameWorld.findActorById(this.attrs[21]);
									dropped.posX2 = this.posX2;
									// The dropped actor is placed one unit below the enemy and
									// made active.
									dropped.posY2 = posY2 + 1;
									dropped.activate();
									dropped.flags &= ~0x10;
								}
								break l1;
							}
							// With nothing queued, the enemy moves to state 46 without waiting for
							// the animation.
							if (pendingAction == -1) {
								setState(46);
								if (this.attrs[21] != -1) {
									Actor dropped = GameWorld.findActorById(this.attrs[21]);
									dropped.posX2 = this.posX2;
									dropped.posY2 = posY2 + 1;
									dropped.activate();
									dropped.flags &= ~0x10;
								}
							}
							break l1;
						case 13:
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							if (target != null && isGoBackEnabled() && shouldGoBack()) {
								resetAttack();
								setState(6);
								break l1;
							}
							if (this.attrs[19] != 8 && canReach(GameWorld.player) && !GameWorld.rectsOverlap(drawRect, GameWorld.viewRect)) {
								setAction(3, -1);
								setState(53);
								break l1;
							}
							if (getFrameIndex() != 59 && getFrameIndex() != 60) {
								if (usesAltReload()) {
									setAction(60, 1);
								} else {
									setAction(59, 1);
								}
							}
							if (sprite.isAnimDone()) {
								resetAttack();
								returnToIdle();
							}
							break l1;
						case 14:
							{
								if (link == null) {
									link = GameWorld.findActorById(this.attrs[18]);
								}
								if (isMountedGun()) {
									if (link != null) {
										link.posX2 = this.posX2;
										link.posY2 = posY2;
										if (this.attrs[28] == 0) {
											this.attrs[29]--;
											// Forward sweep. After the attrs[29] delay, and while
											// sweeps remain in attrs[30], the sweep offset
											// attrs[20] speeds up: +1 below 30, +3 from 30, +5
											// from 60. At 240 it resets, pauses 30 frames and uses
											// up one sweep.
											if (this.attrs[29] < 0 && this.attrs[30] > 0) {
												if (this.attrs[20] >= 60) {
													this.attrs[20] += 5;
												} else if (this.attrs[20] >= 30) {
													this.attrs[20] += 3;
												} else {
													this.attrs[20]++;
												}
												if (this.attrs[20] >= 240) {
													this.attrs[20] = 0;
													this.attrs[29] = 30;
													this.attrs[30]--;
													// After the last sweep, the actor named by attrs[13]
													// is activated, if it exists.
													if (this.attrs[30] <= 0 && this.attrs[13] > 0) {
														Actor trigger = GameWorld.findActorById(this.attrs[13]);
														if (trigger != null) {
															trigger.activate();
														}
													}
												}
											}
										} else {
											// Return sweep (attrs[28] set): the offset falls by 5
											// per frame after the delay, then forward sweeping
											// resumes.
											this.attrs[29]--;
											if (this.attrs[29] < 0) {
												this.attrs[20] -= 5;
												if (this.attrs[20] <= 0) {
													this.attrs[20] = 0;
													this.attrs[29] = 30;
													this.attrs[28] = 0;
												}
											}
										}
										if (this.attrs[29] < 0 && this.attrs[30] > 0) {
											// The sweep offset is in whole units and is shifted by
											// 8 to match posX2. Example: offset 100 aims 25600
											// right of the view's left edge. Idle aim is 30720
											// (120 units).
											link.attrs[5] = GameWorld.viewRect[0] + (this.attrs[20] << 8);
										} else {
											link.attrs[5] = GameWorld.viewRect[0] + 30720;
										}
										if (this.attrs[20] <= 0) {
											// The + binds before >> 1, so this is the midpoint of
											// the player's bounds.
											link.attrs[6] = GameWorld.player.bounds[1] + GameWorld.player.bounds[3] >> 1;
										}
										faceTowards(link.attrs[5], link.attrs[6]);
										int angle = GameCanvas.atan2Fixed(link.attrs[5] - this.posX2, link.attrs[6] - posY2);
										if (link != null && link.kind == 6) {
											link.state = 6;
											link.faceTowards(link.attrs[5], link.attrs[6]);
											if (this.attrs[29] <= 0 && this.attrs[30] > 0) {
												link.setAction(getDirectionalAction(7, angle), -1);
											} else {
												link.setAction(getDirectionalAction(0, angle), -1);
											}
										}
									}
									break l1;
								}
								if (this.attrs[33] > 0) {
									aimTarget = GameWorld.findActorById(this.attrs[33]);
									if (aimTarget == null) {
										acquireTarget(this.posX2, posY2);
									}
								}
								int direction = getAimDirection();
								if (aimTarget != null) {
									faceTowards(aimTarget.posX2, aimTarget.posY2);
									if (this.attrs[16] <= 0) {
										setAction(getDirectionalAction(154, direction), -1);
									} else {
										setAction(getDirectionalAction(36, direction), -1);
									}
									if (link != null) {
										link.aimTarget = aimTarget;
									}
									if (link != null && link.kind == 6) {
										link.state = 1;
										link.faceTowards(aimTarget.posX2, aimTarget.posY2);
										if (this.attrs[16] <= 0) {
											link.setAction(getDirectionalAction(0, direction), -1);
										} else {
											link.setAction(getDirectionalAction(7, direction), -1);
										}
									}
									// Firing uses up ammo (attrs[16]) first, then counts down
									// attrs[17] while aiming empty. attack resets when that
									// reaches 0.
									if (this.attrs[16] <= 0) {
										this.attrs[17]--;
										if (this.attrs[17] <= 0) {
											resetAttack();
										}
									} else {
										this.attrs[16]--;
									}
								}
								break l1;
							}
						case 15:
							{
								boolean playerNear;
								boolean grabbed;
								switch (this.attrs[40]) {
									case 0:
										velX = -512;
										if (target != null) {
											faceTowards(target.pointX, target.pointY);
										}
										if (sprite.isAnimDone() || sprite.animId != 1) {
											setAction(1, 1);
										}
										velY = 0;
										playerNear = isNear(GameWorld.player.hitBox);
										// Sub-state 0 walks for 40 frames, then switches to the
										// attack animation (171, sub-state 1).
										this.attrs[39]++;
										if (this.attrs[39] >= 40) {
											this.attrs[39] = 0;
											this.attrs[40] = 1;
											velX = 0;
											velY = 0;
											setAction(171, 1);
											grabbed = false;
											break;
										}
										grabbed = false;
										break;
									case 1:
										{
											playerNear = isNear(GameWorld.player.hitBox);
											grabbed = tryGrab(GameWorld.player.hitBox, 40);
											// Debris spawns at a random angle of 60..140, offset
											// 40 times that angle's cos and sin.
											int angle = GameCanvas.randomInRange(60, 140);
											int offsetX = GameCanvas.cosineOf(angle) * 40;
											int offsetY = GameCanvas.sineOf(angle) * 40;
											GameWorld.createEffect(offsetX + this.posX2, offsetY + posY2, 11, GameCanvas.randomInRange(0, 1) + 8);
											if (sprite.isAnimDone()) {
												this.attrs[40] = 0;
											}
											break;
										}
									case 2:
										playerNear = isNear(GameWorld.player.hitBox);
										if (!playerNear) {
											this.attrs[40] = 0;
											grabbed = false;
											break;
										}
										this.attrs[38]++;
										if (sprite.isAnimDone() || sprite.animId != 55) {
											setAction(55, 1);
										}
										if (this.attrs[38] >= 40) {
											phase = 2;
											this.attrs[38] = 0;
										}
										grabbed = false;
										break;
									default:
										playerNear = false;
										grabbed = false;
										break;
								}
								if (grabbed) {
									velX = 0;
									velY = 0;
									GameWorld.player.setAction(25, 1);
									GameWorld.player.state = 9;
									this.attrs[40] = 2;
									phase = 2;
								}
								// attrs[38] is 0 only before the approach counter starts, so this
								// entry into sub-state 2 happens once.
								if (playerNear && this.attrs[38] == 0) {
									velX = 0;
									velY = 0;
									this.attrs[39] = 0;
									this.attrs[40] = 2;
									if (this.attrs[38] <= 0) {
										this.attrs[38] = 1;
									}
								}
								if (phase == 2 && this.attrs[40] == 2) {
									Actor trigger = GameWorld.findActorById(this.attrs[13]);
									if (trigger != null && trigger.kind == 10) {
										trigger.activate();
									}
									returnToIdle();
									// Other budge enemies that are off screen are moved to just
									// outside the nearer view edge, by their own width, so they
									// re-enter from the side.
									for (int i = 0; i < GameWorld.actorCount; i++) {
										if (GameWorld.actors[i].kind == 1 && GameWorld.actors[i].isBudgeEnemy() && !GameWorld.rectsOverlap(GameWorld.viewRect, GameWorld.actors[i].drawRect)) {
											int width = GameWorld.actors[i].drawRect[2] - GameWorld.actors[i].drawRect[0];
											if (GameWorld.actors[i].posX2 < GameWorld.viewRect[0]) {
												GameWorld.actors[i].posX2 = GameWorld.viewRect[0] - width;
											} else {
												GameWorld.actors[i].posX2 = width + GameWorld.viewRect[2];
											}
											GameWorld.actors[i].refreshPosition();
										}
									}
								}
								if (target != null) {
									// The enemy stops within 512 (2 units) of the waypoint's x.
									if (GameCanvas.absValue(this.posX2 - target.pointX) <= 512) {
										velX = 0;
										velY = 0;
									}
									break l1;
								}
								new StringBuffer("No Way Point of Budge Enemy:").append(debugId);
								break l1;
							}
						case 16:
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							if (sprite.isAnimDone()) {
								setAction(3, -1);
								resetMovement();
								setState(7);
							}
							break l1;
						case 17:
							if (this.attrs[9] <= 0) {
								die();
								break l1;
							}
							if (!handleInterrupt(targetVisible)) {
								if (isGoBackEnabled() && shouldGoBack()) {
									target = null;
									setState(38);
								} else {
									setAction(4, -1);
									this.attrs[17]--;
									if (this.attrs[17] <= 0) {
										this.attrs[17] = 40;
										setState(3);
									}
								}
							}
							break l1;
						case 18:
							setAction(0, 1);
							setState(19);
							break l1;
						case 19:
							if (sprite.isAnimDone()) {
								faceTowards(aimTarget.posX2, aimTarget.posY2);
								setAction(14, 1);
								setState(20);
							}
							break l1;
						case 20:
							if (sprite.isAnimDone()) {
								setState(2);
							}
							break l1;
						case 21:
							if (this.posX2 < GameWorld.player.posX2) {
								setFacing(true);
							} else {
								setFacing(false);
							}
							// The enemy is held on the player's position and drawn one layer in
							// front while the kill animation plays.
							this.posX2 = GameWorld.player.posX2;
							posY2 = GameWorld.player.posY2;
							depth = GameWorld.player.depth + 1;
							if (GameWorld.player.sprite.animId == 22 && GameWorld.player.sprite.loops == 5) {
								GameWorld.playSound(39);
							}
							if (GameWorld.player.sprite.animId == 256) {
								setAction(172, 1);
							} else if (GameWorld.player.sprite.animId == 258) {
								setAction(174, 1);
							} else {
								setAction(62, 1);
							}
							registerKill(this);
							setState(12);
							GameWorld.playSound(GameCanvas.randomInRange(24, 26));
							this.attrs[9] = 0;
							if (link == null) {
								link = GameWorld.findActorById(this.attrs[18]);
							}
							if (link != null && link.kind == 6) {
								link.state = 0;
								// A linked kind 6 actor is released to its own base action
								// (attrs[0]) when its operator dies.
								link.setAction(link.attrs[0], -1);
								link.flags |= link.attrs[11] & 1;
							}
							break l1;
						case 22:
							if (GameWorld.isVisible(this)) {
								markSeen();
							}
							faceTowards(this.attrs[26], this.attrs[27]);
							if (this.attrs[26] == 0 && this.attrs[27] == 0 || walkTowards(this.attrs[26], this.attrs[27], 512)) {
								setAction(45, 1);
								setState(23);
							}
							break l1;
						case 23:
							this.attrs[9] = 0;
							if (sprite.isAnimDone()) {
								if (sprite.animId == 98) {
									setAction(99, 1);
								} else {
									deactivate();
								}
							}
							break l1;
						case 24:
							ignite();
							setAction(44, -1);
							this.attrs[9] = 0;
							setState(22);
							if (link == null) {
								link = GameWorld.findActorById(this.attrs[18]);
							}
							if (link != null && link.kind == 6) {
								link.state = 0;
								link.setAction(link.attrs[0], -1);
								link.flags |= link.attrs[11] & 1;
							}
							break l1;
						case 25:
							{
								if (isRopeDrop()) {
									state = 49;
									break l1;
								}
								if (GameWorld.isVisible(this)) {
									markSeen();
								}
								if (sprite.animId == 96 && !sprite.isAnimDone()) {
									break l1;
								}
								if (sprite.animId != 97) {
									setAction(97, -1);
								}
								if (link == null) {
									link = GameWorld.findActorById(this.attrs[18]);
								}
								if (this.attrs[29] > 0) {
									this.attrs[29]--;
									if (link == null) {
										faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
									} else {
										faceTowards(link.posX2, link.posY2);
									}
									probeGround();
								}
								int speed = 1024;
								if ((this.attrs[2] & 0x80) != 0) {
									speed = 256;
								}
								if (this.attrs[28] > 0) {
									// Eases the drop speed with the remaining timer. attrs[28] > 0
									// is checked first, so there is no division by zero. Example:
									// speed 1024, attrs[29] 16, attrs[28] 32 gives 1024 * 16 / 32
									// + 256 = 768, and the speed falls to 256 as the timer runs
									// out.
									speed = speed * this.attrs[29] / this.attrs[28] + 256;
								}
								boolean reached;
								if (link == null) {
									if (canMoveAt(this.posX2, posY2)) {
										reached = walkTowards(GameWorld.player.posX2, GameWorld.player.posY2, speed);
									} else {
										reached = false;
									}
									if (!reached && GameWorld.player.platform != null && GameWorld.player.platform.kind == 5) {
										updateBounds(1);
										GameWorld.player.platform.updateBounds(0);
										reached = GameWorld.rectsOverlap(bounds, GameWorld.player.platform.hitBox);
									}
								} else {
									reached = GameWorld.rectsOverlap(drawRect, link.drawRect);
								}
								// The drop continues while its timer runs, the enemy is alive, the
								// ground probe reports tile 1 and the target is not reached.
								if (this.attrs[29] > 0 && this.attrs[9] > 0 && animState[8] == 1 && !reached) {
									break l1;
								}
								finishDrop(reached);
								break l1;
							}
						case 26:
							setAction(5, 1);
							if (target == null) {
								if (this.attrs[10] == -1) {
									break l1;
								}
								target = findActorById(this.attrs[10]);
							}
							faceTowards(target.pointX, target.pointY);
							if (walkTowards(target.pointX, target.pointY, 1280)) {
								this.attrs[20] = target.waitTime;
								velX = 0;
								velY = 0;
								if (target.tickCount == 6) {
									this.attrs[30] = 6;
									this.attrs[17] = 6;
									setState(28);
								} else {
									setState(27);
								}
								target = findActorById(target.delay);
								if (target == null) {
									deactivate();
									new StringBuffer("Wrong Enemy way point:").append(debugId);
								}
							}
							break l1;
						case 27:
							if (!handleInterrupt(targetVisible)) {
								if (hasPeekAction()) {
									setAction(142, 1);
									if (this.attrs[17] > 0) {
										this.attrs[17]--;
									} else {
										this.attrs[17] = 15;
										setAction(4, -1);
										setState(28);
									}
								} else {
									setAction(4, -1);
									if (this.attrs[20] > 0) {
										this.attrs[20]--;
									} else {
										setState(26);
									}
								}
							}
							break l1;
						case 28:
							if (!handleInterrupt(targetVisible)) {
								if (this.attrs[30] > 0) {
									this.attrs[30]--;
									if (isBurstShooter()) {
										setAction(getDirectionalAction(133, getAimDirection()), 1);
									} else {
										setAction(getDirectionalAction(7, getAimDirection()), -1);
									}
									if (aimTarget == null) {
										phase = 2;
										acquireTarget(this.posX2, posY2);
									} else {
										faceTowards(aimTarget.posX2, aimTarget.posY2);
										if (!isBurstShooter() || this.attrs[16] > 0) {
											updateBounds(2);
											if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
												fireBullet(1, GameCanvas.atan2Fixed(aimTarget.posX2 - this.posX2, aimTarget.posY2 - posY2), attackBox[0], attackBox[1], depth, this.posX2, posY2,
														false);
												this.attrs[16]--;
											}
										}
									}
								} else {
									if (hasPeekAction()) {
										this.attrs[30] = 10;
										setState(27);
										break l1;
									}
									if (this.attrs[17] > 0) {
										this.attrs[17]--;
										setAction(getDirectionalAction(48, getAimDirection()), -1);
									} else {
										this.attrs[30] = 6;
										this.attrs[17] = 6;
										resetAttack();
									}
								}
								if (!hasPeekAction()) {
									if (this.attrs[20] > 0) {
										this.attrs[20]--;
									} else {
										setState(26);
									}
								}
							}
							break l1;
						case 29:
							{
								int animation = sprite.animId;
								if (sprite.isAnimDone()) {
									if (animation < 77) {
										setAction(animation + 1, 1);
									} else {
										depth = -6;
										setAction(animation, -1);
									}
								}
								velY = 0;
								if (animation == 77) {
									// >> 8 drops the fraction bits of the position and / 20 gives
									// the tile. Example: posX2 10240 gives 40, which is tile 2.
									int tileX = (this.posX2 >> 8) / 20;
									int tileY = (drawRect[3] + drawRect[1] >> 1 >> 8) / 20;
									if (animState == null) {
										animState = new int[13];
									}
									animState[8] = GameWorld.getTile(tileX, tileY);
									if (animState[8] == 1) {
										setAction(78, 1);
										setState(30);
										velY = 0;
									} else {
										velY = 2048;
									}
								}
								break l1;
							}
						case 30:
							if (sprite.isAnimDone()) {
								setAction(79, -1);
								break;
							}
							break l1;
						case 31:
						case 50:
							this.attrs[9] = 0;
							flags |= 0x10000;
							// The enemy is blown back away from the blast point in attrs[26] and
							// attrs[27].
							if (this.posX2 <= this.attrs[26]) {
								setFacing(false);
							} else {
								setFacing(true);
							}
							// At or above the blast height, the short knockdown plays; below it,
							// the enemy is thrown (state 33).
							if (posY2 <= this.attrs[27]) {
								if (state == 50) {
									setAction(141, 1);
								} else {
									setAction(70, 1);
								}
								setState(32);
								break l1;
							}
							this.attrs[11] = 100;
							setAction(80, -1);
							setState(33);
							break l1;
						case 32:
							if (sprite.isAnimDone()) {
								velX = 0;
								velY = 0;
								setAction(71, -1);
								setState(46);
							}
							break l1;
						case 33:
							{
								depth = 100;
								// attrs[11] climbs from 100 to 200 by 20, giving 5 frames of being
								// thrown up and back before landing.
								if (this.attrs[11] < 200) {
									this.attrs[11] += 20;
									velX = 1280;
									velY = -2560;
									break l1;
								}
								GameWorld.playSound(25);
								int roll = GameCanvas.randomInRange(0, 100);
								if (roll >= 66) {
									setAction(81, -1);
								} else if (roll >= 33) {
									setAction(84, -1);
								} else {
									setAction(168, -1);
								}
								velX = 0;
								int spread = GameCanvas.randomInRange(-2, 2);
								// spread is -2..2, so the fall speed is 512..1536 and never zero.
								// That keeps the division on the next line safe: 17920 / 512 = 35
								// frames of falling, 17920 / 1536 = 11.
								velY = this.attrs[20] = (spread << 8) + 1024;
								// Frames to keep falling. The product of speed and frames stays
								// near 17920, so the distance fallen is about the same at any
								// speed.
								this.attrs[29] = 17920 / velY;
								setState(42);
								if (GameWorld.highDetail) {
									Actor corpse = GameWorld.createEffect(this.posX2, posY2, 36, 0);
									// value is still 1 in this state, so the corpse gets a random
									// facing about half the time each way.
									corpse.setFacing(GameCanvas.randomInRange(0, 100) < 50 ? false : value != 0);
									corpse.holder = this;
									corpse.flags = 12;
									corpse.depth = depth - 1;
								}
								break l1;
							}
						case 34:
							if (!isNear(GameWorld.player.bounds)) {
								sprite.setFrame(0);
								break l1;
							}
							faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
							setState(35);
							this.attrs[29] = 3;
							// The lunge covers a third of the gap per frame. Example: a gap of
							// 3000 moves 1000 per frame for two frames, then the snap at 1205
							// closes the rest, including any rounding.
							velX = this.attrs[26] = (GameWorld.player.posX2 - this.posX2) / 3;
							velY = this.attrs[27] = (GameWorld.player.posY2 - posY2) / 3;
						// State 34 falls through into 35 with no break, so the first lunge step
						// happens in the same frame as the setup.
						case 35:
							GameWorld.player.velX = 0;
							GameWorld.player.velY = 0;
							GameWorld.holdPlayer();
							if (getFrameIndex() == 90 && !sprite.isAnimDone()) {
								break l1;
							}
							GameWorld.playSound(16);
							setAction(91, -1);
							this.attrs[29]--;
							if (this.attrs[29] <= 0) {
								velX = 0;
								velY = 0;
								this.posX2 = GameWorld.player.posX2;
								posY2 = GameWorld.player.posY2;
								setState(36);
								break l1;
							}
							// attrs[29] is 3 before this frame's decrement, so this holds only on
							// the first lunge frame. The player is grabbed at once, not at the
							// end.
							if (3 - this.attrs[29] == 1) {
								if (isFacingLeft()) {
									GameWorld.player.setFacing(true);
								} else {
									GameWorld.player.setFacing(false);
								}
								GameWorld.player.grabber = this;
								GameWorld.player.setState(31);
							}
							velX = this.attrs[26];
							velY = this.attrs[27];
							break l1;
						case 36:
							setAction(92, -1);
							setState(37);
							break l1;
						case 37:
							if (sprite.isAnimDone() && getFrameIndex() == 93) {
								setAction(100, 1);
								setState(40);
							}
							break l1;
						case 38:
							// going back along the way points while shooting
							if (target == null) {
								target = findActorById(this.attrs[10]);
							}
							// Parsed as (no current waypoint and not going back) or no target. In
							// that case normal interrupts apply before the enemy shoots.
							if (currentWayPoint == null && !shouldGoBack() || target == null) {
								if (handleInterrupt(targetVisible)) {
									break l1;
								}
							} else {
								setAction(3, -1);
								faceTowards(target.pointX, target.pointY);
								if (!moveTowards(target.pointX, target.pointY, 1280)) {
									break l1;
								}
								// Each waypoint reached halves attrs[32], with a floor of 1.
								this.attrs[32] = this.attrs[32] >> 1;
								if (this.attrs[32] <= 0) {
									this.attrs[32] = 1;
								}
								// The route advances only when the reached point is the one
								// attrs[10] names.
								if (target != null && target.id == this.attrs[10]) {
									this.attrs[10] = target.delay;
								}
								target = findActorById(this.attrs[10]);
							}
							if (aimTarget == null) {
								aimTarget = GameWorld.player;
							}
							faceTowards(aimTarget.posX2, aimTarget.posY2);
							if (isReloading()) {
								setAction(0, -1);
								break l1;
							}
							if (this.attrs[16] <= 0) {
								if (isBurstShooter() && !sprite.isAnimDone()) {
									break l1;
								}
								setAction(59, 1);
								GameWorld.playSound(13);
								setState(13);
								break l1;
							}
							if (isBurstShooter()) {
								setAction(getDirectionalAction(133, getAimDirection()), 1);
							} else {
								setAction(getDirectionalAction(7, getAimDirection()), -1);
							}
							updateBounds(2);
							if (attackBox[1] == 0 && attackBox[3] == 0 && attackBox[0] == 0 && attackBox[2] == 0) {
								break l1;
							}
							fireBullet(1, GameCanvas.atan2Fixed(aimTarget.posX2 - this.posX2, aimTarget.posY2 - posY2), attackBox[0], attackBox[1], depth, this.posX2, posY2, false);
							this.attrs[16]--;
							break l1;
						case 39:
							{
								if (target == null) {
									setAction(45, 1);
									setState(23);
									break l1;
								}
								if (GameWorld.approxDistance(this.posX2, posY2, target.pointX, target.pointY) <= 40) {
									setAction(44, -1);
									if (walkTowards(target.pointX, target.pointY, 256)) {
										setAction(45, 1);
										setState(23);
									}
									break l1;
								}
								setAction(43, -1);
								walkTowards(target.pointX, target.pointY, 512);
								break l1;
							}
						case 40:
							if (sprite.isAnimDone()) {
								if (getFrameIndex() == 101) {
									setAction(94, -1);
									setState(12);
								} else {
									this.attrs[9] = 0;
									setAction(101, 1);
									setState(12);
								}
							}
							break l1;
						case 41:
							{
								int dx = target.pointX - this.posX2;
								int dy = target.pointY - posY2;
								int absDx = GameCanvas.absValue(dx);
								int absDy = GameCanvas.absValue(dy);
								int step;
								if (getFrameIndex() == 111) {
									step = 3840;
								} else {
									step = 2048;
								}
								// Within one step on both axes, the enemy snaps to the waypoint
								// and enters its real initial state.
								if (absDx <= step && absDy < step) {
									this.posX2 = target.pointX;
									posY2 = target.pointY;
									if (this.attrs[11] >= 100) {
										this.attrs[11] = 100;
									}
									setAction(0, 1);
									phase = 2;
									setState(this.attrs[19]);
									break l1;
								}
								// value becomes the number of remaining steps, never below 1, and
								// divides the attrs[11] easing below. Example: absDx 10240 with
								// step 2048 gives 5 steps; attrs[11] at 200 then moves by (100 -
								// 200) / 5 = -20 to 180, so it reaches 100 as the enemy arrives.
								int steps = (absDx > absDy ? absDx : absDy) / step;
								if (steps > 0) {
									value = steps;
								}
								if (this.attrs[11] > 100) {
									int[] values = this.attrs;
									int old = values[11];
									values[11] = (100 - this.attrs[11]) / value + old;
								}
								if (absDx <= step) {
									this.posX2 = target.pointX;
								} else if (dx < 0) {
									this.posX2 -= step;
								} else {
									this.posX2 += step;
								}
								if (absDy <= step) {
									posY2 = target.pointY;
									break l1;
								}
								if (dy < 0) {
									posY2 -= step;
									break l1;
								}
								posY2 += step;
								break l1;
							}
						case 42:
							velX = 0;
							velY = this.attrs[20];
							this.attrs[29]--;
							if (this.attrs[29] > 0 && GameWorld.rectsOverlap(drawRect, GameWorld.viewRect)) {
								break l1;
							}
							deactivate();
							break l1;
						case 43:
							updateBounds(2);
							// Grenades are thrown only on frames with a non-empty attackBox, and
							// attrs[36] holds a 100-frame cooldown.
							if (attackBox[0] != attackBox[2] && this.attrs[36] <= 0) {
								this.attrs[36] = 100;
								GameWorld.playSound(11);
								spawnProjectile(16, aimTarget.posX2, aimTarget.posY2);
							}
							if (sprite.isAnimDone()) {
								setAction(returnAction, 1);
								if (prevState >= 0) {
									setState(prevState);
								}
							}
							break l1;
						case 44:
							updateBounds(2);
							if (attackBox[0] != attackBox[2] && this.attrs[37] <= 0) {
								this.attrs[37] = 60;
								int startX = attackBox[0];
								int startY = attackBox[1];
								// Actions 112, 113 and 114 throw up, level and down. The start
								// point is pushed out along that direction by sin(32) * 15.
								int offset = GameCanvas.sineOf(32) * 15;
								int projectileType = 23;
								int speedX;
								int originX;
								int speedY;
								switch (getFrameIndex()) {
									case 112:
										if (isFacingLeft()) {
											projectileType = 28;
											originX = startX - offset;
											startY -= offset;
											speedX = -768;
											speedY = -768;
											break;
										}
										projectileType = 30;
										originX = startX + offset;
										startY -= offset;
										speedX = 768;
										speedY = -768;
										break;
									case 113:
										if (isFacingLeft()) {
											projectileType = 27;
											originX = startX - offset;
											speedX = -768;
											speedY = 0;
											break;
										}
										projectileType = 23;
										originX = offset + startX;
										speedX = 768;
										speedY = 0;
										break;
									case 114:
										if (isFacingLeft()) {
											projectileType = 26;
											originX = startX - offset;
											startY += offset;
											speedX = -768;
											speedY = 768;
											break;
										}
										projectileType = 24;
										originX = startX + offset;
										startY += offset;
										speedX = 768;
										speedY = 768;
										break;
									default:
										speedX = 0;
										originX = startX;
										speedY = 0;
										break;
								}
								int targetX = aimTarget.posX2;
								int targetY = aimTarget.hitBox[1] + aimTarget.hitBox[3] >> 1;
								Actor projectile = GameWorld.createEffect(attackBox[0], attackBox[1], 7, projectileType);
								projectile.depth = depth;
								projectile.attrs[2] = -5;
								projectile.attrs[4] = originX;
								projectile.attrs[5] = startY;
								// attrs[4..9] store the start point, the midpoint and the end
								// point of the throw. The end point is the middle height of the
								// target's hit box.
								projectile.attrs[6] = originX + targetX >> 1;
								projectile.attrs[7] = startY + targetY >> 1;
								projectile.attrs[8] = targetX;
								projectile.attrs[9] = targetY;
								projectile.velX = speedX;
								projectile.velY = speedY;
							}
							if (sprite.isAnimDone()) {
								setAction(returnAction, 1);
								if (prevState >= 0) {
									setState(prevState);
								}
							}
							break l1;
						case 45:
							if (sprite.isAnimDone()) {
								switch (getFrameIndex()) {
									case 88:
										setAction(89, -1);
										break;
									case 119:
										setAction(120, 1);
										// Actions 119 and 120 chain into the next death animation
										// and stay in this state, unlike the others, which go to
										// state 12.
										return;
									case 120:
										this.attrs[9] = 0;
										setAction(121, 1);
										return;
									case 121:
										setAction(122, -1);
										break;
									case 123:
										setAction(124, -1);
										break;
									case 126:
										setAction(127, -1);
										break;
									case 178:
										setAction(179, -1);
										break;
									default:
										break;
								}
								this.attrs[9] = 0;
								setState(12);
							}
							break l1;
						case 46:
							if (this.attrs[43] != 0) {
								// attrs[43] is an item index plus one, with 0 meaning none. It is
								// cleared so the item drops only once.
								dropItem(this.attrs[43] + 0 - 1, this.posX2, posY2, 20);
								this.attrs[43] = 0;
							}
							depth = 0;
							if (pendingAction != -1 && !sprite.isAnimDone()) {
								break l1;
							}
							break;
						case 48:
							if (sprite.isAnimDone()) {
								finishSpecial();
							}
							break l1;
						case 49:
							// sliding down a rope from the drop ship
							if (GameWorld.enemySpawner == null) {
								if (this.attrs[14] > 0) {
									GameWorld.enemySpawner = GameWorld.findActorById(this.attrs[14]);
								} else {
									new StringBuffer("The Enemy not in Enemy creater:").append(debugId);
								}
							}
							flags |= 4;
							if (GameWorld.isVisible(this)) {
								markSeen();
							}
							switch (getFrameIndex()) {
								case 96:
								case 128:
									if (pendingAction == -1) {
										setAction(getFrameIndex(), 1);
									}
									if (GameWorld.dropShip != null) {
										depth = GameWorld.dropShip.depth + 1;
										if (GameWorld.dropShip != null) {
											// The drop ship carries two riders. attrs[8] and
											// attrs[9] hold the debugId of the rider in each slot,
											// and -1 means free. The first rider claims slot 8 and
											// the second claims slot 9. Every rider must clear its
											// slot on landing (1586-1591), or later riders find no
											// free slot.
											if (GameWorld.dropShip.attrs[8] != -1 && GameWorld.dropShip.attrs[8] != debugId) {
												if (GameWorld.dropShip.attrs[9] == -1) {
													GameWorld.dropShip.attrs[9] = debugId;
												}
											} else {
												GameWorld.dropShip.attrs[8] = debugId;
											}
											if (GameWorld.dropShip.attrs[8] == debugId) {
												// Slot 8 rides at the ship's bounds corner and slot
												// 9 at its attackBox corner.
												this.posX2 = GameWorld.dropShip.bounds[0];
												posY2 = GameWorld.dropShip.bounds[1];
											} else if (GameWorld.dropShip.attrs[9] == debugId) {
												this.posX2 = GameWorld.dropShip.attackBox[0];
												posY2 = GameWorld.dropShip.attackBox[1];
											}
											velX = GameWorld.dropShip.velX;
										}
										setFacing(false);
										if (sprite.isAnimDone()) {
											setAction(97, -1);
											break;
										}
										// Returning skips the shared move() at the end, so the
										// rider stays pinned to the ship position set above and is
										// not moved again this frame.
										return;
									}
									break l1;
								case 97:
									break;
								case 129:
									velX = 0;
									if (sprite.isAnimDone()) {
										velX = GameWorld.dropShip.attrs[12];
										setAction(130, 1);
									}
									break l1;
								case 130:
									velX = GameWorld.dropShip.velX + 1024;
									if (!sprite.isAnimDone() && !GameWorld.rectsOverlap(drawRect, GameWorld.player.hitBox)) {
										break l1;
									}
									this.posX2 = (drawRect[0] + drawRect[2] >> 1) + velX;
									posY2 = drawRect[3];
									GameWorld.showPage(this.posX2, posY2, -1, false, false, false, 15);
									setAction(131, 1);
									setState(23);
									velX = 0;
									velY = 0;
									depth = 0;
									if (GameWorld.dropShip.attrs[8] == debugId) {
										GameWorld.dropShip.attrs[8] = -1;
										break l1;
									}
									if (GameWorld.dropShip.attrs[9] == debugId) {
										GameWorld.dropShip.attrs[9] = -1;
									}
									break l1;
								case 131:
									if (sprite.isAnimDone()) {
										deactivate();
									}
									break l1;
								default:
									break l1;
							}
							velX = 0;
							// After landing on the rope (action 97), the rider slides until it
							// passes the far edge of its own slot's box, then starts the drop-off
							// (129).
							if (GameWorld.dropShip.attrs[8] == debugId) {
								if (this.posX2 >= GameWorld.dropShip.bounds[2]) {
									setAction(129, 1);
								}
								break l1;
							}
							if (GameWorld.dropShip.attrs[9] == debugId && this.posX2 >= GameWorld.dropShip.attackBox[2]) {
								setAction(129, 1);
							}
							break l1;
						case 51:
							if (sprite.isAnimDone()) {
								setAction(144, -1);
							}
							// The peek offsets are 1280 and 2560 (5 and 10 units) below the cover
							// height in attrs[4].
							posY2 = this.attrs[4];
							if (this.posX2 < GameWorld.player.posX2) {
								posY2 = this.attrs[4];
								returnToIdle();
								break l1;
							}
							if (this.attrs[17] > 0) {
								this.attrs[17]--;
								break l1;
							}
							posY2 = this.attrs[4] + 1280;
							setAction(3, -1);
							this.attrs[17] = 40;
							setState(52);
							break l1;
						case 52:
							if (!handleInterrupt(targetVisible)) {
								posY2 = this.attrs[4] + 2560;
								if (this.attrs[30] > 0) {
									if (this.attrs[16] <= 0) {
										if (!isBurstShooter() || sprite.isAnimDone()) {
											setAction(59, 1);
											GameWorld.playSound(13);
											setState(13);
										}
									} else {
										this.attrs[30]--;
										if (isBurstShooter()) {
											setAction(getDirectionalAction(133, getAimDirection()), 1);
										} else {
											setAction(getDirectionalAction(7, getAimDirection()), -1);
										}
										if (aimTarget == null) {
											phase = 2;
											acquireTarget(this.posX2, posY2);
										}
										faceTowards(aimTarget.posX2, aimTarget.posY2);
										if (!isBurstShooter() || this.attrs[16] > 0) {
											updateBounds(2);
											if (attackBox[1] != 0 || attackBox[3] != 0 || attackBox[0] != 0 || attackBox[2] != 0) {
												fireBullet(1, GameCanvas.atan2Fixed(aimTarget.posX2 - this.posX2, aimTarget.posY2 - posY2), attackBox[0], attackBox[1], depth, this.posX2, posY2,
														false);
												this.attrs[16]--;
											}
										}
									}
								} else if (this.posX2 >= GameWorld.player.posX2) {
									this.attrs[30] = 15;
									setAction(143, 1);
									this.posX2 = this.attrs[3];
									posY2 = this.attrs[4] + 1280;
									// value is still 1 here, so the facing follows bit 0 of
									// attrs[1].
									setFacing((this.attrs[1] & 1) == 0 ? false : value != 0);
									setState(51);
								} else if (this.attrs[30] <= 0) {
									this.attrs[30] = 15;
								}
							}
							break l1;
						case 53:
							if (aimTarget != null && canReach(this)) {
								if (!moveTowards(aimTarget.posX2, aimTarget.posY2, 1280) && (phase <= 0 || !GameWorld.contains(drawRect, GameWorld.viewRect))) {
									break l1;
								}
								resetMovement();
								setAction(0, 1);
								setState(1);
								break l1;
							}
							// Without a target in reach the enemy gives up and goes home through
							// state 16.
							setAction(58, 1);
							setState(16);
							break l1;
						case 54:
							if (phase != 0 && getFrameIndex() != 55) {
								setAction(55, 1);
							} else if (this.attrs[29] == 0) {
								setAction(152, 1);
								this.attrs[29]--;
							} else if (this.attrs[29] > 0) {
								this.attrs[29]--;
							}
							if (sprite.isAnimDone()) {
								int action = getFrameIndex();
								if (action == 55) {
									setAction(55, 1);
									setFacing(!isFacingLeft());
									// The turn is complete once the facing bit matches bit 0 of
									// the starting facing in attrs[1]; fleeing begins then
									// (attrs[35] = 2).
									if ((flags & 1) == (this.attrs[1] & 1)) {
										this.attrs[35] = 2;
									}
								} else if (action == 153) {
									this.attrs[20]--;
									if (this.attrs[20] <= 0) {
										setAction(this.attrs[0], -1);
									} else {
										setAction(153, 1);
									}
								} else if (action == 152) {
									setAction(153, 1);
								}
							}
							break l1;
						case 55:
							// vehicle cruising before choosing an attack
							if (!isVehicleDisabled()) {
								if (sprite.isAnimDone()) {
									setAction(161, -1);
									overlaySprite.setAnimation(1, -1);
								}
								if (!isStationaryVehicle() && !isSlowVehicle()) {
									// Behind the view the vehicle catches up at 4864, ahead of it
									// it drops back at 2304, and inside it cruises at 3584.
									if (this.posX2 < GameWorld.viewRect[0]) {
										velX = 4864;
									} else if (this.posX2 > GameWorld.viewRect[2]) {
										velX = 2304;
									} else {
										velX = 3584;
									}
								} else {
									if (this.attrs[26] <= 0) {
										// Slow and stationary vehicles swing between a random
										// point 120..180 units into the view (shifted by 8) and 60
										// units (15360).
										this.attrs[26] = GameCanvas.randomInRange(120, 180) << 8;
									}
									if (velX == 4864 && this.posX2 > GameWorld.viewRect[0] + this.attrs[26]) {
										velX = 2304;
									} else if (velX == 2304 && this.posX2 < GameWorld.viewRect[0] + 15360) {
										velX = 4864;
										this.attrs[26] = 0;
									} else if (velX == 0) {
										velX = 4864;
										this.attrs[26] = 0;
									} else if (this.posX2 < GameWorld.viewRect[0]) {
										velX = 4864;
										this.attrs[26] = 0;
									} else if (this.posX2 > GameWorld.viewRect[2]) {
										velX = 2304;
										this.attrs[26] = 0;
									}
								}
								// The attack timer counts down only while the vehicle is on
								// screen.
								if (GameWorld.rectsOverlap(drawRect, GameWorld.viewRect)) {
									this.attrs[20]--;
								}
								if (this.attrs[20] <= 0) {
									if (isStationaryVehicle()) {
										this.attrs[29] = 30;
									} else {
										int roll = GameCanvas.randomInRange(0, 100);
										// attrs[41] works as the percent chance (0..100) of
										// ramming (state 56); otherwise the vehicle shoots (state
										// 58). Slow vehicles always shoot, and melee-only ones
										// always ram. Each attack resets attrs[41]: 30 after a
										// ram, 70 after a shot, 50 after 62 and 63.
										if (!isMeleeOnly() && (roll >= this.attrs[41] || isSlowVehicle())) {
											this.attrs[29] = 30;
											state = 58;
										} else {
											this.attrs[29] = 10;
											state = 56;
										}
									}
								}
							}
							break l1;
						case 56:
							if (!isVehicleDisabled()) {
								int action = getFrameIndex();
								if (action != 162 && action != 163) {
									if (sprite.isAnimDone()) {
										setAction(161, 1);
									}
									int dx = this.posX2 - GameWorld.player.posX2;
									int absDx = GameCanvas.absValue(dx);
									// The vehicle closes the horizontal gap by 2048 per frame. It
									// counts as in range within 5120 (20 units) on both axes;
									// flying vehicles also close vertically by 512.
									if (absDx <= 2048) {
										this.posX2 = GameWorld.player.posX2;
									} else if (dx > 0) {
										this.posX2 -= 2048;
									} else {
										this.posX2 += 2048;
									}
									int inRange;
									if (absDx <= 5120) {
										inRange = 1;
									} else {
										inRange = 0;
									}
									int dy = posY2 - GameWorld.player.posY2;
									int absDy = GameCanvas.absValue(dy);
									if (isFlying()) {
										if (absDy > 5120) {
											if (dy > 0) {
												posY2 -= 512;
												if (inRange != 0) {
													inRange = 0;
												}
											} else {
												posY2 += 512;
												if (inRange != 0) {
													inRange = 0;
												}
											}
										}
									} else if (inRange != 0 && absDy > 5120) {
										inRange = 0;
									}
									// Post-decrement: the timer ticks only while in range, and the
									// ram starts once it was already 0.
									if (inRange != 0 && this.attrs[29]-- <= 0) {
										if (dy > 0) {
											setAction(162, 1);
										} else {
											setAction(163, 1);
										}
									}
									velX = GameWorld.player.velX;
									if (isFlying()) {
										// posY2 is shifted by the player's vertical speed only for
										// the ground probe, then restored at 1830. The probe looks
										// one frame ahead while the real position is unchanged.
										posY2 += GameWorld.player.velY;
										velY = GameWorld.player.velY;
										if (!isSolidGround(probeGround())) {
											if (GameCanvas.randomInRange(0, 100) > 50 && !hasContact(this) && GameWorld.rectsOverlap(GameWorld.player.drawRect, drawRect)) {
												die();
												break l1;
											}
											velY = 0;
										}
										posY2 -= GameWorld.player.velY;
									}
								} else {
									if (sprite.isAnimDone()) {
										setAction(getFrameIndex(), 1);
									}
									updateBounds(2);
									if (attackBox[0] != attackBox[2] && GameWorld.rectsOverlap(attackBox, GameWorld.player.hitBox)) {
										GameWorld.player.takeHit(this, 50, 9);
										Actor spark = GameWorld.createEffect(attackBox[0] + attackBox[2] >> 1, attackBox[1] + attackBox[3] >> 1, 47, 1);
										if (spark != null) {
											spark.velX = GameWorld.player.velX;
											spark.depth = 21;
										}
									} else {
										// value is reused here as the hit flag. It stays 1 after a
										// hit, so the ram ends on the first hit or when the
										// animation ends.
										value = 0;
									}
									// Any ram ends with fixed cooldowns, and attrs[41] drops to
									// 30. This lowers the chance of picking another ram at 1760.
									if (value != 0 || sprite.isAnimDone()) {
										this.attrs[29] = 30;
										this.attrs[20] = 30;
										this.attrs[41] = 30;
										setState(55);
									}
									velX = GameWorld.player.velX;
								}
							}
							break l1;
						case 57:
							if (sprite.isAnimDone()) {
								setAction(161, -1);
							}
							if (this.attrs[29] > 0) {
								velX = 0;
								velY = 0;
								this.attrs[29]--;
								break l1;
							}
							if (GameWorld.distance(this, GameWorld.player) <= 60) {
								updateBounds(1);
								// Contact damage needs overlapping bounds, the player not already
								// knocked down (state 50) and no hit timer running.
								if (GameWorld.rectsOverlap(bounds, GameWorld.player.bounds) && GameWorld.player.state != 50 && GameWorld.player.hitTimer <= 0) {
									GameWorld.player.posY2 = posY2 + 1;
									dealDamage(GameWorld.player, 20, 8, 0, 0, 8);
									if (!GameWorld.player.isInvulnerable()) {
										if (isFacingLeft()) {
											GameWorld.player.setFacing(false);
										} else {
											GameWorld.player.setFacing(true);
										}
										GameWorld.player.setState(50);
									}
								}
							} else if (!isFacingLeft() && this.posX2 >= GameWorld.viewRect[2] + 10240) {
								this.attrs[29] = 32;
								setFacing(true);
								overlaySprite.drawFlags |= 1;
								this.posX2 = GameWorld.viewRect[2] + 20480;
								if (isFlying()) {
									posY2 = GameWorld.player.posY2;
								}
							} else if (isFacingLeft() && this.posX2 <= GameWorld.viewRect[0] - 10240) {
								this.attrs[29] = 32;
								setFacing(false);
								overlaySprite.drawFlags &= ~1;
								this.posX2 = GameWorld.viewRect[0] - 20480;
								if (isFlying()) {
									posY2 = GameWorld.player.posY2;
								}
							} else {
								overlaySprite.setAnimation(1, -1);
							}
							if (isFacingLeft()) {
								velX = -2560;
							} else {
								velX = 2560;
							}
							velY = 0;
							flags |= 4;
							flags |= 8;
							break l1;
						case 58:
							if (!isVehicleDisabled()) {
								if (sprite.isAnimDone()) {
									setAction(getFrameIndex(), 1);
								}
								if (getFrameIndex() == 164) {
									updateBounds(2);
									if (attackBox[0] != attackBox[2]) {
										spawnProjectile(43, GameWorld.player.posX2 + 20480, GameWorld.player.posY2);
										this.attrs[29] = 30;
										this.attrs[20] = 30;
										this.attrs[41] = 70;
										setState(55);
										if (isSlowVehicle()) {
											velX = 2304;
											break l1;
										}
									}
									velX = GameWorld.player.velX;
								} else {
									int dx = this.posX2 - GameWorld.player.posX2;
									int absDx = GameCanvas.absValue(dx);
									// The vehicle fires only when the horizontal gap is 70..90
									// units (17920..23040). Otherwise it steps 2048 toward that
									// band.
									if (absDx >= 17920 && absDx <= 23040) {
										setAction(164, 1);
									} else if (absDx >= 17920 && dx >= 0) {
										this.posX2 -= 2048;
									} else {
										this.posX2 += 2048;
									}
									velX = GameWorld.player.velX;
								}
							}
							break l1;
						case 59:
							{
								velX = 0;
								velY = 0;
								faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
								if (sprite.isAnimDone()) {
									setAction(0, -1);
								}
								if (GameWorld.rectsOverlap(drawRect, GameWorld.viewRect)) {
									this.attrs[29]--;
								}
								int centered;
								// posX is a screen position here, and 120..230 counts as centered.
								if (posX >= 120 && posX <= 230) {
									centered = 1;
								} else {
									centered = 0;
								}
								// The enemy waits out the countdown unless it is centered and its
								// last attack was state 60 (attrs[41] = 100). Centered leads to
								// state 61 and 166, anywhere else to state 60.
								if (this.attrs[29] > 0 && (centered == 0 || this.attrs[41] == 0)) {
									break l1;
								}
								if (centered != 0) {
									setAction(166, 1);
									this.attrs[41] = 0;
									state = 61;
									break l1;
								}
								setAction(23, 1);
								this.attrs[41] = 100;
								state = 60;
								break l1;
							}
						case 60:
							if (getFrameIndex() != 23 || sprite.isAnimDone()) {
								setAction(23, 1);
							}
							faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
							updateBounds(2);
							if (attackBox[1] == 0 && attackBox[3] == 0 && attackBox[0] == 0 && attackBox[2] == 0) {
								break l1;
							}
							spawnProjectile(43, GameWorld.player.posX2 + 20480, GameWorld.player.posY2);
							this.attrs[29] = 50;
							state = 59;
							break l1;
						case 61:
							{
								faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
								if (getFrameIndex() != 166 || sprite.isAnimDone()) {
									setAction(166, 1);
								}
								updateBounds(2);
								if (attackBox[1] == 0 && attackBox[3] == 0 && attackBox[0] == 0 && attackBox[2] == 0) {
									break l1;
								}
								Actor projectile = GameWorld.createEffect(attackBox[0], attackBox[1], 7, 46);
								projectile.attrs[2] = 0;
								projectile.attrs[4] = GameWorld.decodeBit(attackBox[0]);
								projectile.velY = 2560;
								projectile.depth = GameWorld.player.depth - 1;
								this.attrs[29] = 50;
								state = 59;
								break l1;
							}
						case 62:
							if (sprite.isAnimDone()) {
								setAction(161, 1);
							}
							if (this.attrs[29] > 0) {
								velX = 3584;
								this.attrs[29]--;
								break l1;
							}
							if (posX - 80 < GameWorld.player.posX && this.posX2 < GameWorld.viewRect[2]) {
								velX = 10240;
								overlaySprite.setAnimation(20, -1);
								updateBounds(1);
								if (GameWorld.rectsOverlap(bounds, GameWorld.player.bounds)) {
									GameWorld.player.takeHit(this, 50, 9);
								}
								break l1;
							}
							velX = 3584;
							overlaySprite.setAnimation(1, -1);
							this.attrs[29] = 30;
							this.attrs[20] = 30;
							this.attrs[41] = 50;
							flags &= 8;
							setState(55);
							break l1;
						case 63:
							if (target != null && !walkTowards(target.pointX, target.pointY, 4864)) {
								// Eases attrs[11] toward 100 over the remaining distance in
								// 19-unit steps. Example: distance 95 gives 5 steps, so 50 moves
								// to 60.
								int steps = GameWorld.approxDistance(this.posX2, posY2, target.pointX, target.pointY) / 19;
								if (steps == 0) {
									this.attrs[11] = 100;
									break l1;
								}
								int[] values = this.attrs;
								int old = values[11];
								values[11] = (100 - this.attrs[11]) / steps + old;
								break l1;
							}
							this.attrs[11] = 100;
							target = null;
							this.attrs[31] &= ~0x100;
							this.attrs[31] &= ~0x200;
							this.attrs[29] = 30;
							this.attrs[20] = 30;
							this.attrs[41] = 50;
							setState(55);
							break l1;
						default:
							break l1;
					}
					// Reached only when a case leaves the switch with a plain break instead of
					// break l1. State 46 does this once its death animation has ended, which
					// removes the body.
					deactivate();
				}
				// ride along with the platform the enemy stands on
				if (platform != null) {
					// Standing on a platform copies its velocity, so the enemy moves with it.
					velX = platform.velX;
					velY = platform.velY;
				}
				applyMovement();
				// Non-vehicles use velocity as a one-frame push, cleared after each move. Vehicles
				// keep theirs between frames.
				if (!isVehicle()) {
					velX = 0;
					velY = 0;
				}
			}
		}
	}

  public static int[] pathX;
  static int chargeTimer = 15;

  private void pickWanderTarget() {
    // Up to ten random headings are tried; if none passes, the target falls back to the current
    // position.
    for (int attempt = 0; attempt < 10; ++attempt) {
      int randomIdx = GameCanvas.randomInRange(0, Actor.pathX.length);
      int direction = Actor.pathX[randomIdx];
      // 10240 >> 8 is 40, so the sample lies sineOf/cosineOf times 40 away from the current
      // position.
      int sampleX = this.posX2 + (GameCanvas.sineOf(direction) * 10240 >> 8);
      int sampleY = this.posY2 + (GameCanvas.cosineOf(direction) * 10240 >> 8);

      // Trace from current position toward the sample point.
      int cx = this.posX2;
      int cy = this.posY2;
      int dx = sampleX - cx;
      int dy = sampleY - cy;
      int step = GameCanvas.maxOf(GameCanvas.absValue(dx) / 20, GameCanvas.absValue(dy) / 20);
      // Doubling and adding one keeps the count odd and at least 1, so the divisions below never
      // divide by zero. For dx = 4000 and dy = 0 this gives 200, then 401 steps of 9, so the trace
      // ends at 3609, short of the sample point.
      step = (step << 1) + 1;
      int stepX = dx / step;
      int stepY = dy / step;
      int collisionX = 0;
      int collisionY = 0;
      boolean blocked = false;
      for (int j = 0; j < step; ++j) {
        cx += stepX;
        cy += stepY;
        if (!Actor.isWalkable(cx, cy)) {
          blocked = true;
          collisionX = cx;
          collisionY = cy;
          break;
        }
        collisionX = cx;
        collisionY = cy;
      }

      boolean ok;
      if (!blocked) {
        ok = true;
      } else {
        PointNode farthest = new PointNode(sampleX, sampleY);
        PointNode collision = new PointNode(collisionX, collisionY);
        // A blocked trace still passes when the blocking point and the sample fall in the same
        // 256-unit cell.
        ok = farthest.pointX >> 8 == collision.pointX >> 8
            && farthest.pointY >> 8 == collision.pointY >> 8;
      }

      if (ok) {
        this.attrs[26] = sampleX;
        this.attrs[27] = sampleY;
        return;
      }
    }
    this.attrs[26] = this.posX2;
    this.attrs[27] = this.posY2;
  }

  private void decayTimers() {
    --this.attrs[24];
    // attrs[24] and attrs[25] stop at 0, while attrs[36] and attrs[37] keep falling below zero.
    if (this.attrs[24] <= 0) this.attrs[24] = 0;
    --this.attrs[25];
    if (this.attrs[25] <= 0) this.attrs[25] = 0;
    --this.attrs[36];
    --this.attrs[37];
  }

  private void resetCooldown() {
    this.attrs[22] = 0;
  }

  void resetAttack() {
    // Order matters: the boss case wins, then bit 4 over bit 2, then the attrs[42] override, where
    // -1 means none, and finally 3.
    if (this.isBoss()) {
      this.attrs[16] = 30;
      this.attrs[17] = 40;
      if (this.isHighlighted()) {
        this.attrs[20] = 0;
        this.attrs[28] = 0;
        this.attrs[29] = 30;
      }
    } else if ((this.attrs[2] & 4) == 4) {
      this.attrs[16] = 1;
    } else if ((this.attrs[2] & 2) == 2) {
      this.attrs[16] = 8;
    } else if (this.attrs[42] != -1) {
      this.attrs[16] = this.attrs[42];
    } else {
      this.attrs[16] = 3;
    }
  }

  /**
   * This dispatches on the exact value of attrs[2], while resetAttack tests bits of the same
   * field.
   */
  private void runBehavior() {
    switch (this.attrs[2]) {
      case 0: {
        if (GameWorld.guardActor == null) break;
        if (GameWorld.guardActor.checkPending || GameWorld.inCombat) {
          this.flagForRemoval();
          break;
        }
        if (GameWorld.rectsOverlap(GameWorld.player.hitBox, this.bounds)) {
          if (GameWorld.holdTimer == 0) {
            // The hold starts only while the spotter's frameDelay is at most 100. Setting it to
            // 200 lifts it above that limit.
            if (GameWorld.spotter != null && GameWorld.spotter.frameDelay <= 100) {
              GameWorld.holdTimer = 1;
              GameWorld.holdDuration = 150;
              GameWorld.spotter.frameDelay = 200;
            }
          }
          GameWorld.guardActor.waitingToMove = true;
          // Frames 25 and 26 are left running so the action is not restarted every call.
          if (GameWorld.spotter != null && GameWorld.spotter.frameId != 26 && GameWorld.spotter.frameId != 25) {
            GameWorld.spotter.chooseAction(25, 1);
          }
          break;
        }
        GameWorld.guardActor.waitingToMove = false;
        GameWorld.holdTimer = 0;
        // Only a spotter still in frame 25 or 26 is sent back: to 24 while hunting, and to 23
        // otherwise.
        if (GameWorld.spotter != null && (GameWorld.spotter.frameId == 26 || GameWorld.spotter.frameId == 25)) {
          if (GameWorld.guardActor.hunting) {
            GameWorld.spotter.chooseAction(24, 1);
            break;
          }
          GameWorld.spotter.chooseAction(23, 1);
        }
        break;
      }
      case 2: {
        if (GameWorld.player.holder != null && GameWorld.player.holder.kind == 26) {
          int liftZone_x = this.attackRect[0];
          // This extends the zone upward by its own height: a top of 100 and a bottom of 150 give
          // a zone starting at 50.
          int liftZone_y = this.attackRect[1] - (this.attackRect[3] - this.attackRect[1]);
          int liftZone_w = this.attackRect[2];
          int liftZone_h = this.attackRect[3];
          int testPointX = GameWorld.player.holder.bounds[2];
          int testPointY = (GameWorld.player.holder.bounds[3] + GameWorld.player.holder.bounds[1]) / 2;
          // The hold is taken only when the held actor has no holder of its own. It is released
          // once the actor no longer overlaps bounds.
          if (GameWorld.player.holder.holder == null && GameWorld.containsPoint(testPointX, testPointY, new int[]{liftZone_x, liftZone_y, liftZone_w, liftZone_h})) {
            GameWorld.player.holder.holder = this;
            int dx = this.bounds[2] - this.bounds[0];
            int dy = this.bounds[3] - this.bounds[1];
            GameWorld.player.setState2(67);
            if (this.attrs[5] > 0) {
              GameWorld.player.velX = this.attrs[5] << 8;
            }
            // Vertical speed follows the slope of bounds, signed opposite to the horizontal speed.
            GameWorld.player.velY = - GameWorld.player.velX * dx / dy;
            if (this.attrs[3] == 0) {
              this.attrs[4] = GameCanvas.atan2Fixed(dx, dy);
            } else {
              dy = this.bounds[1] - this.bounds[3];
              this.attrs[4] = GameCanvas.atan2Fixed(dx, dy);
            }
            int absDx = GameCanvas.absValue(dx >> 8);
            int absDy = GameCanvas.absValue(dy >> 8);
            if (this.attrs[3] == 1) {
              // This places the player on the diagonal of bounds. With attrs[3] == 1 the line runs
              // from bottom-left to top-right; otherwise it runs from top-left to bottom-right.
              // Bounds must be at least 256 wide, or absDx is 0.
              GameWorld.player.posY2 = this.bounds[3] - absDy * (GameWorld.player.posX2 - this.bounds[0]) / absDx;
            } else {
              GameWorld.player.posY2 = this.bounds[1] + absDy * (GameWorld.player.posX2 - this.bounds[0]) / absDx;
            }
            if (this.attrs[13] != 20) {
              // 20 is the default depth, so attrs[13] == 20 leaves the player's depth untouched.
              GameWorld.player.depth = this.attrs[13];
            }
          } else if (GameWorld.player.holder.holder == this && !GameWorld.rectsOverlap(GameWorld.player.holder.bounds, this.bounds)) {
            GameWorld.player.holder.holder = null;
          }
          break;
        }
        if (GameWorld.player.holder == null && (GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, this.attackRect) || GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, this.hitBox))) {
          GameWorld.player.holder = this;
          int dx = this.bounds[2] - this.bounds[0];
          int dy = this.bounds[3] - this.bounds[1];
          if (this.attrs[3] == 0) {
            this.attrs[4] = GameCanvas.atan2Fixed(dx, dy);
          } else {
            dy = this.bounds[1] - this.bounds[3];
            this.attrs[4] = GameCanvas.atan2Fixed(dx, dy);
          }
          int absDx = GameCanvas.absValue(dx >> 8);
          int absDy = GameCanvas.absValue(dy >> 8);
          if (this.attrs[3] == 1) {
            GameWorld.player.posY2 = this.bounds[3] - absDy * (GameWorld.player.posX2 - this.bounds[0]) / absDx;
          } else {
            // For bounds 0..25600 by 0..12800, absDx is 100 and absDy is 50, so posX2 = 10240
            // gives posY2 = 5120.
            GameWorld.player.posY2 = this.bounds[1] + absDy * (GameWorld.player.posX2 - this.bounds[0]) / absDx;
          }
          if (this.attrs[13] != 20) {
            GameWorld.player.depth = this.attrs[13];
          }
        } else if (GameWorld.player.holder == this && !GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, this.bounds)) {
          GameWorld.player.holder = null;
          // Leaving restores the default depth.
          GameWorld.player.depth = 20;
        }
        break;
      }
      case 3: {
        // Only what the player holds is pushed, in the same << 8 speed scale.
        if (!GameWorld.rectsOverlap(GameWorld.player.bounds, this.bounds) || GameWorld.player.holder == null) break;
        GameWorld.pushSpeed = this.attrs[5];
        GameWorld.player.holder.velX = this.attrs[5] << 8;
        GameWorld.player.holder.velY = this.attrs[6] << 8;
        break;
      }
      case 4: {
        // attrs[8] counts down only while it differs from attrs[7]. Reaching attrs[7] halts the
        // countdown until a nonzero phase bumps attrs[7] again, so the timeout fires only if
        // attrs[8] reaches zero first.
        if (this.attrs[8] != this.attrs[7]) {
          --this.attrs[8];
          if (this.attrs[8] <= 0) {
            GameWorld.onTimeout();
            this.flagForRemoval();
          }
          break;
        }
        if (phase == 0) break;
        // Making the pair differ resumes the countdown on the next call.
        ++this.attrs[7];
        break;
      }
      case 5: {
        if (!GameWorld.rectsOverlap(GameWorld.player.bounds, this.bounds)) break;
        GameWorld.player.hunting = true;
        GameWorld.player.moveLocked = true;
        // attrs[9] must be 0..31, because Java masks the shift count and 32 would set bit 0 again.
        GameWorld.collectedMask |= 1 << this.attrs[9];
        GameWorld.pendingMask |= 1 << this.attrs[9];
        this.flagForRemoval();
        break;
      }
      case 6: {
        // This counter is static and shared: every type-6 actor lowers it once per call. From its
        // start of 15, the trigger for attrs[9] < 0 opens only after 16 decrements in total.
        --Actor.chargeTimer;
        this.deactivateCompanion();
        if (!GameWorld.rectsOverlap(GameWorld.player.hitBox, this.bounds) || GameWorld.player.holder == null || GameWorld.player.holder.kind != 23) break;
        GameWorld.player.holder.updateBounds(1);
        GameWorld.player.holder.updateBounds(2);
        if (GameWorld.rectsOverlap(GameWorld.player.hitBox, GameWorld.player.holder.attackBox) && this.findActorById(this.attrs[14]) != null && this.attrs[9] >= 0 && this.placeCompanion(this.attrs[9] + 10, GameWorld.player.holder.hitBox[0], GameWorld.player.holder.hitBox[1])) {
          this.activateCompanion();
        }
        // Bit 2 (4) widens to 1028 and bit 8 (256) to 2304, so those two cases test an extra flag
        // bit alongside their own.
        int y2 = 1 << this.attrs[9];
        if (y2 == 4) {
          y2 = 1028;
        } else if (y2 == 256) {
          y2 = 2304;
        }
        // On a hand-off, attrs[14] is passed to the held actor's attrs[5] and set to -1 here.
        if (GameWorld.rectsOverlap(GameWorld.player.hitBox, GameWorld.player.holder.attackBox) && (GameWorld.hasFlagA(y2) || this.attrs[9] < 0 && Actor.chargeTimer < 0) && this.findActorById(this.attrs[14]) != null) {
          GameWorld.playSound(31);
          if (GameWorld.player.holder.kind == 23) {
            GameWorld.player.holder.attrs[2] = this.debugId;
          }
          GameWorld.player.holder.velX = this.attrs[5] << 8;
          GameWorld.player.holder.velY = this.attrs[6] << 8;
          GameWorld.player.holder.attrs[5] = this.attrs[14];
          this.attrs[14] = -1;
        }
        // Once the held actor has stopped, attrs[10] picks whether its attrs[3] (value 1) or
        // attrs[4] (value 2) is cleared.
        if (GameWorld.player.holder.velX != 0 || GameWorld.player.holder.velY != 0) break;
        if (this.attrs[10] == 1) {
          GameWorld.player.holder.attrs[3] = 0;
          break;
        }
        if (this.attrs[10] != 2) break;
        GameWorld.player.holder.attrs[4] = 0;
        break;
      }
      case 7: {
        if (GameWorld.rectsOverlap(GameWorld.player.hitBox, this.bounds) && GameWorld.player.holder == null) {
          GameWorld.player.holder = this;
        }
        if (GameWorld.rectsOverlap(GameWorld.player.bounds, this.bounds) && GameWorld.player.holder == this) {
          // The addition binds before the shift, so this is the midpoint of the left and right
          // edges.
          GameWorld.player.posX2 = this.bounds[2] + this.bounds[0] >> 1;
          GameWorld.player.setState2(29);
          GameWorld.playSound(6);
          GameWorld.player.chargeMode = true;
          GameWorld.player.lockX = GameWorld.toWorld(this.bounds[1]);
          GameWorld.player.lockY = GameWorld.toWorld(this.bounds[3]);
          GameWorld.player.velX = 0;
          GameWorld.player.accelX = 0;
          break;
        }
        if (GameWorld.player.holder == null || GameWorld.player.holder != this || GameWorld.rectsOverlap(GameWorld.player.bounds, this.bounds)) break;
        GameWorld.player.chargeMode = false;
        GameWorld.player.lockX = 0;
        GameWorld.player.lockY = 0;
        GameWorld.player.holder = null;
        break;
      }
      case 8: {
        if (GameWorld.player.velX == 0) break;
        int minX = this.bounds[0] >> 8;
        int maxX = (this.bounds[2] >> 8) - 240;
        // attrs[11] moves by half this actor's own x speed in whole units (velX 1024 adds 2). It
        // is then kept between the left edge and 240 short of the right edge.
        this.attrs[11] += this.velX >> 8 >> 1;
        this.attrs[11] = GameWorld.findAngleIndex(this.attrs[11], minX, maxX);
        break;
      }
      case 9: {
        if (GameWorld.rectsOverlap(GameWorld.player.hitBox, this.bounds) && GameWorld.player.holder == null) {
          GameWorld.player.holder = this;
          GameWorld.player.attached = true;
          break;
        }
        if (GameWorld.player.holder != this || GameWorld.rectsOverlap(GameWorld.player.hitBox, this.bounds)) break;
        GameWorld.player.holder = null;
        GameWorld.player.attached = false;
        break;
      }
      case 10: {
        if (GameWorld.player.attrs[2] <= 0) {
          GameWorld.player.setState2(19);
          GameWorld.player.idleDelay = 0;
          break;
        }
        // Look for an active enemy inside the player's zone.
        boolean found = false;
        for (int i = 0; i < GameWorld.actorsYCount; ++i) {
          // Only active kind 1 or 27 actors that are not inactive and overlap playerZone count.
          if (!GameWorld.isValidActor(GameWorld.actorsY[i]) || GameWorld.actorsY[i].kind != 1 && GameWorld.actorsY[i].kind != 27 || !GameWorld.actorsY[i].isActive3() || Actor.isInactive(GameWorld.actorsY[i]) || !GameWorld.rectsOverlap(GameWorld.playerZone, GameWorld.actorsY[i].bounds)) continue;
          found = true;
          break;
        }
        if (!found) {
          // With no such enemy left, the shared phase returns to 0, which lets the player grab
          // this actor again.
          Actor.phase = 0;
        }
        if (GameWorld.rectsOverlap(GameWorld.player.hitBox, this.bounds) && GameWorld.player.holder == null && 0 == Actor.phase) {
          GameWorld.player.holder = this;
          GameWorld.player.velX = 0;
          GameWorld.player.velY = 0;
          GameWorld.player.state = 37;
          GameWorld.player.setAction(116, 1);
          break;
        }
        if (GameWorld.player.holder != this) break;
        if (GameWorld.rectsOverlap(GameWorld.player.bounds, this.bounds) && 0 == Actor.phase) break;
        GameWorld.player.holder = null;
        GameWorld.player.velX = 0;
        GameWorld.player.velY = 0;
        // This avoids restarting action 239 when the player is already in state 70.
        if (GameWorld.player.state != 70) {
          GameWorld.player.frameDelay = -1;
          GameWorld.player.state = 70;
          GameWorld.player.setAction(239, 1);
        }
        GameWorld.player.idleDelay = 0;
        break;
      }
      case 11: {
        if (GameWorld.getProgress() != 7 && GameWorld.getProgress() != 8) {
          if (GameWorld.player.weaponId != -1) {
            GameWorld.player.setAction(232, -1);
          } else {
            GameWorld.player.setAction(121, -1);
          }
          GameWorld.player.velX = 0;
          GameWorld.player.velY = 0;
          GameWorld.player.accelX = 0;
          GameWorld.player.accelY = 0;
          if (GameWorld.scrollPosition == 0) {
            GameWorld.finishLevel();
            break;
          }
          if (GameWorld.scrollPosition != 1 || GameWorld.scrollDirection != 255) break;
          GameWorld.playSound(7);
          GameWorld.applyEffect(this, 30);
          break;
        }
        if (GameWorld.getProgress() == 7) {
          if (GameWorld.scrollDirection == 255) {
            GameWorld.advanceLevel();
          }
          if (GameWorld.scrollDirection != 0) break;
          GameWorld.player.setState2(38);
          this.flagForRemoval();
          break;
        }
        break;
      }
      case 12: {
        // This fires once: only a phase of 0 becomes 2, and case 10 waits for phase 0 before a
        // grab.
        if (0 != Actor.phase) break;
        if (!GameWorld.rectsOverlap(this.bounds, GameWorld.player.bounds)) break;
        Actor.phase = 2;
        break;
      }
      case 13: {
        for (int i = 0; i < GameWorld.actorsZCount; ++i) {
          if (GameWorld.actorsZ[i].kind != 5 || !GameWorld.rectsOverlap(this.bounds, GameWorld.actorsZ[i].hitBox)) continue;
          GameWorld.actorsZ[i].setDying();
          // The loop keeps scanning, so every overlapping kind-5 actor dies, though this actor may
          // be flagged more than once.
          this.flagForRemoval();
        }
        break;
      }
      case 14: {
        if (!GameWorld.rectsOverlap(this.bounds, GameWorld.player.hitBox)) break;
        GameWorld.playSound(28);
        this.dealDamage(GameWorld.player, 80, 0, 0, 0, -1);
        if (GameWorld.player.reloadTimer <= 0) {
          GameWorld.player.reloadTimer = 16;
        }
        GameWorld.drawPanel(8, 85, 90, 0, 0, 240, 320);
        break;
      }
      case 15: {
        for (int i = 0; i < GameWorld.actorCount; ++i) {
          if (GameWorld.actors[i].kind != 1 || GameWorld.actors[i].attrs[9] <= 0 || !GameWorld.actors[i].isDisabled2()) continue;
          // hitBox can still be null here, so it is built before the overlap test.
          if (GameWorld.actors[i].hitBox == null) {
            GameWorld.actors[i].updateBounds(1);
          }
          if (!GameWorld.rectsOverlap(this.bounds, GameWorld.actors[i].hitBox)) continue;
          GameWorld.actors[i].setDying();
        }
        break;
      }
      case 16: {
        if (!GameWorld.rectsOverlap(this.bounds, GameWorld.player.bounds)) break;
        GameWorld.followTarget = this;
        break;
      }
      case 17: {
        if (GameWorld.followTarget == null || !GameWorld.rectsOverlap(this.bounds, GameWorld.player.attackRect) || GameWorld.scrollX < this.bounds[0] >> 8) break;
        // Shift the scene by the offset between this marker and the follow target.
        GameWorld.scrollX = GameWorld.scrollX - (this.bounds[0] >> 8) - (GameWorld.player.velX >> 8) + (GameWorld.followTarget.bounds[0] >> 8);
        for (int i = 0; i < GameWorld.actorCount; ++i) {
          Actor entity = GameWorld.actors[i];
          if (entity == null || entity.kind != 1 && (entity.kind != 5 || entity.attrs[5] != 4 && entity.attrs[5] != 5) && (entity.kind != 4 || GameWorld.spriteTypes[entity.attrs[0]] != 7 && GameWorld.spriteTypes[entity.attrs[0]] != 46) && entity.kind != 6 && entity.kind != 7 && entity.kind != 2 && entity.kind != 22 && entity.kind != 31) continue;
          if (entity.kind == 4 && GameWorld.spriteTypes[entity.attrs[0]] == 46) {
            for (int j = 0; j < 8; ++j) {
              // Entries of -1 are empty slots and stay unchanged.
              if (GameWorld.pathOffsets[j] == -1) continue;
              GameWorld.pathOffsets[j] = GameWorld.pathOffsets[j] - this.bounds[0];
              GameWorld.pathOffsets[j] = GameWorld.pathOffsets[j] + GameWorld.followTarget.bounds[0];
            }
            continue;
          }
          // Every listed actor, and the player, moves by followTarget.bounds[0] minus
          // this.bounds[0]. A marker at 51200 and a target at 12800 shift everything by -38400.
          entity.posX2 = entity.posX2 - this.bounds[0] + GameWorld.followTarget.bounds[0];
        }
        GameWorld.player.posX2 = GameWorld.player.posX2 - this.bounds[0] + GameWorld.followTarget.bounds[0];
        GameWorld.refreshCamera();
        break;
      }
      case 18: {
        if (this.attrs[14] <= 0) {
          this.flagForRemoval();
          break;
        }
        // target is borrowed only to hand the found actor to each qualifying actor, and it is
        // cleared again after the loop.
        this.target = this.findActorById(this.attrs[14]);
        for (int i = 0; i < GameWorld.actorCount; ++i) {
          // Actors already in state 63 are skipped so their target is not overwritten.
          if (GameWorld.actors[i].kind != 1 || !GameWorld.actors[i].isDisabled2() || GameWorld.actors[i].attrs[9] <= 0 || GameWorld.actors[i].state == 63 || !GameWorld.rectsOverlap(this.bounds, GameWorld.actors[i].bounds)) continue;
          GameWorld.actors[i].target = this.target;
          GameWorld.actors[i].state = 63;
        }
        this.target = null;
        break;
      }
      case 19: {
        if (GameWorld.player.state == 19 || !GameWorld.rectsOverlap(this.bounds, GameWorld.player.bounds)) break;
        GameWorld.player.setState2(19);
        break;
      }
      case 20: {
        Actor actor;
        for (int i = 0; i < GameWorld.extraActorCount; ++i) {
          actor = GameWorld.extraActors[i];
          // State 3 is in the skip list, so an actor converted here is never converted twice.
          if (actor == null || actor.state == 2 || actor.state == 4 || actor.state == 3 || actor.attrs[0] == 1 || actor.attrs[0] == 8 || actor.attrs[0] == 9 || actor.attrs[0] == 10 || actor.attrs[0] == 12 || actor.attrs[0] == 5 || !GameWorld.isInside(actor, this.bounds)) continue;
          actor.state = 3;
          actor.attrs[0] = 7;
          actor.saveOffset();
          actor.sprite = new Sprite(GameWorld.digitFonts[26], actor.posX, actor.posY);
          actor.setAction(0, 1);
        }
        break;
      }
      case 21: {
        if (!GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, this.bounds)) break;
        Config2 ch = GameWorld.player;
        if (ch.attrs[16] == 2) {
          // The sequence id is read before setImage so the same sequence continues on the new
          // image.
          int saved = ch.sprite.frameIndex;
          ch.sprite.setAnimSet(GameWorld.digitFonts[0]);
          ch.sprite.setAnimation(saved, -1);
          ch.attrs[16] = 1;
          ch.comboCount = 2;
          ch.attachToTruck();
        }
        this.flagForRemoval();
        break;
      }
      case 22: {
        if (GameWorld.player.state != 14 || !GameWorld.rectsOverlap(this.bounds, GameWorld.player.bounds)) {
          this.releaseCompanion();
          break;
        }
        if (this.placeCompanion(15, GameWorld.player.posX2, GameWorld.player.posY2)) {
          this.activateCompanion();
        }
        if (GameWorld.hasFlagA(16416)) {
          GameWorld.player.setAction(240, 1);
          GameWorld.player.state = 62;
          // Flag bit 1 of the player selects the leftward launch. 2560 is 10 << 8, the same scale
          // as the attrs[5] << 8 speeds.
          GameWorld.player.velX = (GameWorld.player.flags & 1) != 0 ? -2560 : 2560;
          GameWorld.player.velY = -2560;
          GameWorld.playSound(3);
        }
        break;
      }
      case 23: {
        GameWorld.holdFlag = true;
        // Post-decrement: the test sees the value before it drops, so a start of 3 keeps holdFlag
        // set through three calls and removes the actor on the fourth.
        if (this.attrs[8]-- <= 0) {
          GameWorld.holdFlag = false;
          this.flagForRemoval();
        }
        break;
      }
      case 24: {
        if (!GameWorld.rectsOverlap(this.bounds, GameWorld.player.hitBox) && !GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, this.bounds)) break;
        Config2.summonFlag = false;
        break;
      }
    }
  }

  /**
   * null, a kind 1 or 31 without a sprite, or any exception while reading it all count as
   * inactive. Kinds 11, 27 and 22 follow isFinished, and a kind 19 of type 25 counts when flag
   * 0x8000 is set.
   */
  static boolean isInactive(Actor entity) {
    if (entity == null) {
      return true;
    }
    if (entity.kind == 1 || entity.kind == 31) {
      if (entity.sprite == null) {
        return true;
      }
      try {
        int frame = entity.sprite.frameIndex;
        if (Actor.isFinished(entity)) {
          // Operator precedence groups this as (kind 31 and state 10) or state 12 or state 30, so
          // states 12 and 30 count as inactive for kind 1 as well.
          if (entity.kind == 31 && entity.state == 10 || entity.state == 12 || entity.state == 30) {
            return true;
          }
          if (entity.state == 23 || frame == 46 || frame == 99 || frame == 79 || frame == 94 || frame == 28 || frame == 89 || frame == 117) {
            return true;
          }
        }
        return false;
      }
      catch (Exception ex) {
        return true;
      }
    }
    if (entity.kind == 11 && entity.sprite != null) {
      return Actor.isFinished(entity);
    }
    if (entity.kind == 27 && entity.sprite != null) {
      return Actor.isFinished(entity);
    }
    if (entity.kind == 22 && entity.sprite != null) {
      return Actor.isFinished(entity);
    }
    if (entity.kind == 19 && entity.attrs[0] == 25 && (entity.flags & 0x8000) != 0) {
      return true;
    }
    return false;
  }

  private void updateAnimState() {
    boolean playerNearby = GameWorld.rectsOverlap(GameWorld.player.hitBox, this.bounds);
    if (GameWorld.guardActor != null) {
      // The guard's hitBox is refreshed first so the overlap test uses its current position.
      GameWorld.guardActor.updateBounds(1);
      // For attrs[2] == 1, the guard overlapping also counts as nearby.
      if (!playerNearby && this.attrs[2] == 1 && GameWorld.rectsOverlap(GameWorld.guardActor.hitBox, this.bounds)) {
        playerNearby = true;
      }
    }
    if (playerNearby) {
      this.attrs[1] = 1;
      // setAction runs only on a change, so the looping action is not restarted each call.
      if (this.sprite.frameIndex != 10) {
        this.setAction(10, -1);
      }
    } else {
      this.attrs[1] = 0;
      if (this.sprite.frameIndex != 8) {
        this.setAction(8, -1);
      }
    }
  }

private void checkInteraction() {
        if (GameWorld.player.isDisabled()) {
            return;
        }
        switch (attrs[0]) {
            case 0:
            case 3:
                if (GameWorld.player.state == 2 || GameWorld.player.state == 1) {
                    if (GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, bounds)) {
                        // attrs[3] values 1 and 3 react only while the player faces left, and 0
                        // and 2 only while it faces right. Any other value never triggers.
                        boolean pickup = (attrs[3] == 1 || attrs[3] == 3) && GameWorld.player.isFacingLeft();
                        if (pickup || ((attrs[3] == 0 || attrs[3] == 2) && !GameWorld.player.isFacingLeft())) {
                            GameWorld.playSound(16);
                            if (attrs[0] == 0) {
                                GameWorld.player.velX = 0;
                                GameWorld.player.velY = 0;
                                GameWorld.player.state = 23;
                                GameWorld.player.setAction(83, 1);
                                if (attrs[3] == 1) {
                                    GameWorld.player.ledgeMode = 2;
                                } else if (attrs[3] == 0) {
                                    GameWorld.player.ledgeMode = 4;
                                } else if (attrs[3] == 2 || attrs[3] == 3) {
                                    GameWorld.player.ledgeMode = 1;
                                    // Centres the player on the bounds. For example, bounds[0]
                                    // 1000 and bounds[2] 3000 give 2000.
                                    GameWorld.player.posX2 = (bounds[0] + bounds[2]) >> 1;
                                }
                            } else if (attrs[0] == 3) {
                                GameWorld.player.velX = 0;
                                GameWorld.player.velY = 0;
                                if (GameWorld.player.isFacingLeft()) {
                                    // The player is snapped to the edge on the side it faces.
                                    GameWorld.player.posX2 = bounds[0];
                                } else {
                                    GameWorld.player.posX2 = bounds[2];
                                }
                                GameWorld.player.state = 30;
                                GameWorld.player.setAction(92, 1);
                            }
                        }
                    }
                }
                break;

            case 1:
                if (GameWorld.player.state == 24 || GameWorld.player.isAirborne()) {
                    if (GameWorld.rectsOverlap(bounds, GameWorld.player.attackRect)) {
                        if (GameWorld.player.isAirborne()) {
                            // Contact in the air switches the control mode before the player is
                            // caught.
                            GameWorld.setControlMode(1);
                        }
                        GameWorld.playSound(16);
                        GameWorld.player.velX = 0;
                        GameWorld.player.velY = 0;
                        GameWorld.player.state = 26;
                        int w = bounds[2] - bounds[0];
                        int h = bounds[3] - bounds[1];
                        // Only the magnitude is used below, so either order gives the same hAbs.
                        if (attrs[3] == 1) {
                            h = bounds[1] - bounds[3];
                        }
                        // Fixed-point interpolation of the height along the item's slope.
                        int wAbs = GameCanvas.absValue(w >> 8);
                        int hAbs = GameCanvas.absValue(h >> 8);
                        if (attrs[3] == 1) {
                            GameWorld.player.setAction(94, 1);
                            // hAbs is in whole units and the x offset is fixed point, so the
                            // result is fixed point. Multiplying before dividing keeps the
                            // fraction. For example, w 0x4000, h 0x2000 and an offset of 0x1000
                            // give 32 * 4096 / 64 = 2048, eight units below bounds[1].
                            GameWorld.player.posY2 = bounds[1] + hAbs * (GameWorld.player.attackRect[0] - bounds[0]) / wAbs;
                            GameWorld.player.posX2 = GameWorld.player.attackRect[0];
                            // The depth change applies only to the attrs[3] == 1 direction.
                            GameWorld.player.depth = -6;
                        } else {
                            GameWorld.player.setAction(91, 1);
                            GameWorld.player.posY2 = bounds[1] + hAbs * (GameWorld.player.attackRect[2] - bounds[0]) / wAbs;
                            GameWorld.player.posX2 = GameWorld.player.attackRect[2];
                        }
                    }
                }
                break;

            case 4:
                if (GameWorld.player.holder == null) return;
                if (GameWorld.player.holder.kind == 26) {
                    if (GameWorld.player.velX != 0) {
                        if (GameWorld.rectsOverlap(GameWorld.player.holder.bounds, bounds)) {
                            if (GameWorld.player.state == 67) {
                                GameWorld.player.setState(69);
                            } else {
                                GameWorld.player.setState(42);
                            }
                            // A zero attrs[4] keeps the player's current speed.
                            if (attrs[4] != 0) {
                                GameWorld.player.velX = attrs[4];
                            }
                            // Removal after the first hit makes this a one-shot trigger.
                            flagForRemoval();
                        }
                    }
                }
                break;

            case 5:
                if (GameWorld.player.holder == null) return;
                if (GameWorld.player.holder.kind == 26) {
                    if (GameWorld.player.velX != 0 && GameWorld.player.state != 44 &&
                            GameWorld.rectsOverlap(GameWorld.player.hitBox, bounds)) {
                        GameWorld.player.setState(43);
                    }
                }
                break;

            case 6:
                if (GameWorld.player.holder == null) return;
                if (GameWorld.player.holder.kind == 26) {
                    if (GameWorld.player.velX != 0 && GameWorld.player.state == 43 &&
                            GameWorld.rectsOverlap(GameWorld.player.hitBox, bounds)) {
                        GameWorld.player.setState(44);
                        if (attrs[4] != 0) {
                            GameWorld.player.velX = attrs[4];
                        }
                    }
                }
                break;

            case 7:
                if (GameWorld.player.holder == null) return;
                if (GameWorld.player.holder.kind == 26) {
                    if (GameWorld.player.velX != 0) {
                        if (GameWorld.player.state == 41) {
                            // The link is claimed only while no other actor holds it, so at most
                            // one of these actors drives the prompt at a time.
                            if (GameWorld.player.linkedActor == null && GameWorld.rectsOverlap(GameWorld.player.hitBox, bounds)) {
                                GameWorld.player.linkedActor = this;
                            } else if (GameWorld.player.linkedActor == this && !GameWorld.rectsOverlap(GameWorld.player.hitBox, bounds)) {
                                GameWorld.player.setState(45);
                                deactivateCompanion();
                                GameWorld.vibrate(5);
                                GameWorld.player.applyImpact(null, 50, 0);
                                return;
                            }
                            if (GameWorld.player.linkedActor == this) {
                                // 0x5000 is 80 whole units above the player.
                                if (placeCompanion(102, GameWorld.player.posX2, GameWorld.player.posY2 - 0x5000)) {
                                    activateCompanion();
                                }
                                if (GameWorld.hasFlagA(2304)) {
                                    GameWorld.player.setState(45);
                                    deactivateCompanion();
                                    GameWorld.vibrate(5);
                                }
                            } else {
                                deactivateCompanion();
                            }
                        }
                        // This runs for any player state, so a link is dropped as soon as the
                        // hitBox stops overlapping.
                        if (GameWorld.player.linkedActor == this && !GameWorld.rectsOverlap(GameWorld.player.hitBox, bounds)) {
                            GameWorld.player.linkedActor = null;
                            GameWorld.clearPrompt();
                        }
                    }
                }
                break;

            case 8:
                if (GameWorld.player.holder == null) return;
                if (GameWorld.player.holder.kind == 26) {
                    if (GameWorld.player.velX != 0 && GameWorld.player.state == 45 &&
                            GameWorld.rectsOverlap(GameWorld.player.hitBox, bounds)) {
                        GameWorld.player.setAction(141, 1);
                        if (GameWorld.player.holder != null && GameWorld.player.holder.kind == 26) {
                            GameWorld.player.holder.setAction(18, 1);
                        }
                        GameWorld.player.state = 41;
                        // Integer division truncates toward zero, so -5 becomes -2.
                        GameWorld.player.velX = (GameWorld.player.velX / 2);
                    }
                }
                break;

            case 9:
                if (GameWorld.player.state == 2 && GameWorld.player.holder == null) {
                    if (GameWorld.hasFlagB(1028)) {
                        // The player's y has to exceed bounds[3] before the grab is possible.
                        if (GameWorld.player.posY2 > bounds[3]) {
                            if (GameWorld.rectsOverlap(bounds, GameWorld.player.bounds)) {
                                GameWorld.player.velX = 0;
                                GameWorld.player.velY = 0;
                                GameWorld.player.holder = this;
                                GameWorld.player.posX2 = (bounds[0] + bounds[2]) >> 1;
                                GameWorld.player.setState(56);
                                GameWorld.player.depth = 21;
                            }
                        }
                    }
                }
                break;

            case 10:
                // -1 in either attrs[5] or attrs[6] disables this interaction.
                if (attrs[5] == -1 || attrs[6] == -1) {
                    return;
                }
                if (!GameWorld.rectsOverlap(bounds, GameWorld.player.hitBox)) {
                    return;
                }
                // attrs[5] is a bit number. Bits 2, 4, 6 and 8 are widened to combined masks, and
                // any other bit is used alone. For example, 2 gives 4, then 1028.
                int button = 1 << attrs[5];
                switch (button) {
                    case 4:
                        button = 1028;
                        break;

                    case 16:
                        button = 4112;
                        break;

                    case 64:
                        button = 8256;
                        break;

                    case 256:
                        button = 2304;
                        break;
                }
                // Holding the key triggers as well as a fresh press.
                if (GameWorld.hasFlagA(button) || GameWorld.hasFlagB(button)) {
                    GameWorld.playSound(18);
                    GameWorld.player.target = GameWorld.findActorById(attrs[6]);
                    GameWorld.player.setAction(112, 1);
                    GameWorld.player.state = 61;
                }
                break;
        }
    }

    private void updateRiseAndSweep() {
        // In states 3 to 5, the key mask 16416 forces the sinking state, even during removal.
        if (state > 2) {
            if (GameWorld.hasFlagA(16416)) {
                state = 2;
            }
        }

        switch (state) {
            case 0:
                // Start rising once the current animation has finished
                if (sprite.isAnimDone()) {
                    state = 1;
                    setAction(0, -1);
                }
                break;

            case 1:
                // Rise to full height (120)
                attrs[1] += 40;

                if (attrs[1] >= 120) {
                    attrs[1] = 120;
                    state = 3;
                    attrs[2] = 120;
                    attrs[3] = 10;
                    attrs[4] = 0;
                    attrs[5] = 0;
                    attrs[6] = 0;
                    attrs[7] = 0;
                    attrs[8] = 0;
                    attrs[9] = 0;
                    attrs[10] = 0;
                }
                break;

            case 2:
                // Sink back down to 0
                attrs[1] -= 40;
                if (attrs[1] <= 0) {
                    attrs[1] = 0;
                    setAction(6, 1);
                    state = 5;
                    attrs[0] = 1;
                }
                break;

            // attrs[3] is set to 106 just before the test, so the test always passes. State 3
            // lasts exactly one update and plays the sound once.
            case 3:
                GameWorld.playSound(15);
                attrs[3] = 106;
                if (attrs[3] >= 106) {
                    state = 4;
                }
                break;

            case 4:
                // Sweep back and forth
                if (attrs[8] == 0) {
                    attrs[7]++;
                } else {
                    attrs[7]--;
                }
                // Reverse sweep direction each time it reaches ±4
                if (GameCanvas.absValue(attrs[7]) >= 4) {
                    attrs[8] = attrs[8] == 0 ? 1 : 0;
                }
                attrs[10]++;
                int lastFrame = sprite.animSet.getFrameCount(3) - 1;
                // attrs[6] is only reset to 0 in this method. Leaving the sweep depends on it
                // reaching the last frame index of animation 3.
                if (attrs[6] == lastFrame) {
                    state = 2;
                }
                break;

            // A null sprite also leads to removal rather than a null dereference here.
            case 5: // remove when the animation ends
                if (sprite == null || sprite.isAnimDone()) {
                    flagForRemoval();
                }
                break;
        }
    }

private void applyEffect() {
        switch (attrs[0]) {
            case 25:
                switch (attrs[1]) {
                case 0:
                    for (int i = 0; i < GameWorld.projectileCount; i++) {
                        // Types 1, 5, 8 and 9 never trigger this. Type 2 is tested by its point in
                        // attrs[15]/attrs[16], all others by rectangle. The loop keeps going after
                        // a hit, so several projectiles can each set state 2 and spawn an effect
                        // in one frame.
                        if (GameWorld.projectiles[i] != null && GameWorld.projectiles[i].attrs[0] != 1 && GameWorld.projectiles[i].attrs[0] != 8 && GameWorld.projectiles[i].attrs[0] != 9 && GameWorld.projectiles[i].attrs[0] != 5 && ((GameWorld.collidesRect(GameWorld.projectiles[i], bounds) && GameWorld.projectiles[i].attrs[0] != 2) || (GameWorld.containsPoint(GameWorld.projectiles[i].attrs[15], GameWorld.projectiles[i].attrs[16], bounds) && GameWorld.projectiles[i].attrs[0] == 2))) {
                            flagForRemoval();
                            Actor eff = GameWorld.createEffect(posX2, posY2, 7, 11);
                            if (eff != null) {
                                // Only the player's low two flag bits are copied onto the effect.
                                eff.flags = GameWorld.player.flags & 3;
                                GameWorld.flashScreen();
                                GameWorld.shakeCamera(10, 10, 16);
                            }
                            GameWorld.projectiles[i].state = 2;
                        }
                    }
                    break;

                case 1:
                    int j = 0;
                    do {
                        // Only the first static actor of kind 5 that overlaps is handled, then the
                        // search stops.
                        if (j >= GameWorld.staticActorCount) {
                            break;
                        }
                        if (GameWorld.staticActors[j].kind == 5 && GameWorld.rectsOverlap(bounds, GameWorld.staticActors[j].bounds)) {
                            flagForRemoval();
                            Actor e = GameWorld.createEffect(posX2, posY2, 7, 11);
                            if (e != null) {
                                GameWorld.flashScreen();
                                GameWorld.shakeCamera(10, 10, 16);
                            }
                            // Debris is spawned every 12800 (50 units), moving left from this
                            // actor down to the view's left edge. For example, a gap of 51200
                            // gives five spawns.
                            for (int k = posX2; k >= GameWorld.viewRect[0]; k -= 12800) {
                                Actor e2;
                                switch (GameCanvas.randomInRange(0, 3)) {
                                    case 0:
                                        e2 = GameWorld.createEffect(k, posY2, 7, 5);
                                        break;
                                    case 1:
                                        e2 = GameWorld.createEffect(k, posY2, 7, 9);
                                        break;
                                    default:
                                        e2 = GameWorld.createEffect(k, posY2, 7, 10);
                                        break;
                                }
                                e2.depth = 0;
                            }
                            break;
                        }
                        j++;
                    } while (true);
                }
                break;

            case 29:
            case 39:
            case 44:
                boolean divisible = true;
                // For kind 44, frames 16 and 17 hold the cycle while the player is grabbed or
                // released. The cycle also stops for good once attrs[1] reaches 12.
                if (attrs[0] == 44) {
                    if (getFrameIndex() == 16 || getFrameIndex() == 17) {
                        if (getFrameIndex() == 16) {
                            if (GameWorld.player.state == 53) {
                                if (GameWorld.rectsOverlap(GameWorld.player.hitBox, bounds)) {
                                    GameWorld.player.setState(58);
                                    GameWorld.player.holder = this;
                                }
                            } else if (GameWorld.player.state == 59 && GameWorld.player.getFrameIndex() == 164 && GameWorld.rectsOverlap(GameWorld.player.bounds, bounds)) {
                                setAction(17, 1);
                                GameWorld.player.holder = null;
                            }
                        }
                        divisible = false;
                    }
                    if (attrs[1] >= 12) {
                        divisible = false;
                    }
                }
                // attrs[1] steps through animation indices in threes. On mod 0 it waits for a
                // trigger, on mod 1 it plays once, then it advances to a mod 2 index, which has no
                // case and stays looping.
                if (divisible) {
                    switch (attrs[1] % 3) {
                        case 0:
                            boolean held = GameWorld.player.holder != null && GameWorld.player.holder.kind == 26 && GameWorld.rectsOverlap(GameWorld.player.hitBox, bounds);
                            if (findTargetFor(this, -1, true) || held) {
                                GameWorld.playSound(28);
                                attrs[1]++;
                                sprite.setAnimation(attrs[1], 1);
                            }
                            break;

                        case 1:
                            if (pendingAction == -1) {
                                setAction(getFrameIndex(), 1);
                            }
                            if (sprite.isAnimDone()) {
                                attrs[1]++;
                                sprite.setAnimation(attrs[1], -1);
                                if (attrs[4] > 0) {
                                    GameWorld.playSound(28);
                                    Actor ab = GameWorld.findActorById(attrs[4]);
                                    if (ab != null) {
                                        // -33 and -17 are ~32 and ~16, so bits 0x20 and 0x10 of
                                        // the released actor are cleared.
                                        ab.flags &= -33;
                                        ab.flags &= -17;
                                        if (ab.kind == 1) {
                                            if (ab.attrs[19] == 34) {
                                                ab.faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
                                                ab.setAction(4, 1);
                                            }
                                            // phase is static, so this write is seen by every
                                            // actor. It is only set when the released actor's kind
                                            // is 1.
                                            phase = 2;
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
                break;

            case 34:
                switch (state) {
                case 0:
                    if (GameWorld.levelTypes[GameWorld.currentLevel] == 4) {
                        animIndex = 1;
                    }
                    if (sprite.isAnimDone()) {
                        state = 1;
                        setAction(1, 1);
                    }
                    break;

                case 1:
                    // The actor is removed once it leaves the view or its animation ends.
                    if (!GameWorld.rectsOverlap(bounds, GameWorld.viewRect) || sprite.isAnimDone()) {
                        flagForRemoval();
                    }
                    break;
                }
                break;
        }
    }

private void updateRespawn() {
        switch (state) {
            // The states run 0, 1, 4, 2, then 3. State 3 has no case and stays inert.
            case 0:
                GameWorld.player.linkedActor = this;
                GameWorld.setControlMode(5);
                state = 1;
                GameWorld.player.storeState(GameWorld.player.state);
                break;

            case 1:
                // posX2 is shifted to whole units to compare with cameraX. The actor starts when
                // it is within 160 units horizontally.
                if (GameCanvas.absValue(GameWorld.cameraX - (posX2 >> 8)) < 160) {
                    state = 4;
                    setAction(19, 1);
                }
                break;

            case 2:
                if (GameWorld.getGameMode() != 0 || GameWorld.player.respawnDelay <= 0) {
                    GameWorld.player.lifeState = 4;
                    state = 3;
                    // A partial restore happens only outside mode 2 while the delay is still
                    // positive. Every other path gets a full restore, with 20 revives on level 2
                    // and otherwise 1.
                    if (GameWorld.getGameMode() != 2 && GameWorld.player.respawnDelay > 0) {
                        GameWorld.player.fullRestore = false;
                    } else {
                        GameWorld.player.fullRestore = true;
                        GameWorld.player.reviveCount = 1;
                        if (GameWorld.currentLevel == 2) {
                            GameWorld.player.reviveCount = 20;
                        }
                    }
                    GameWorld.finishRespawn();
                }
                break;

            case 4:
                if (sprite.isAnimDone()) {
                    setAction(20, 1);
                    attrs[4] = 1;
                    // The direction in attrs[4] comes from the previous attrs[1]: 1, or -1 if it
                    // was above 120. attrs[1] is then re-rolled as 120 plus randomInRange(-48,
                    // 48).
                    if (attrs[1] > 120) {
                        attrs[4] = -1;
                    }
                    attrs[1] = GameCanvas.randomInRange(-48, 48) + 120;
                    state = 2;
                    // State 2 waits for this delay to count down, unless the game mode is nonzero.
                    GameWorld.player.respawnDelay = 10000;
                    GameWorld.centerCameraOn(GameWorld.decodeBit(posX2), GameWorld.scaledOffset(posY2));
                    effectSprite = null;
                }
                break;
        }
    }

private void updateWander() {
        switch (state) {
            case 0:
                if (attrs[1] > 0) {
                    // trackedActor lives in GameWorld and is shared by all these actors. It is
                    // looked up by id only while it is null.
                    if (GameWorld.trackedActor == null) {
                        GameWorld.trackedActor = GameWorld.findActorById(attrs[1]);
                    }
                    if (GameWorld.trackedActor == null) {
                        state = 1;
                        return;
                    }
                    posX2 = GameWorld.trackedActor.posX2;
                    posY2 = GameWorld.trackedActor.posY2;
                    if (GameWorld.containsPoint(posX2, posY2, GameWorld.viewRect)) {
                        state = 2;
                        return;
                    }
                } else if (GameWorld.containsPoint(posX2, posY2, GameWorld.viewRect)) {
                    state = 1;
                    return;
                }

                // Screen centre in world coordinates
                int targetX = GameWorld.cameraX + 120 << 8;
                int targetY = GameWorld.cameraY + 160 << 8;
                // Adding 16 before dividing by 32 rounds the angle to the nearest 32-step sector.
                // For example, an angle of 40 gives 56 / 32 = 1.
                int index = (GameCanvas.atan2Fixed(posX2 - targetX, posY2 - targetY) + 16) / 32;
                int gunRange = GameWorld.approxDistance(targetX, targetY, posX2, posY2) / 240;
                // Distance is bucketed in steps of 240. A quotient above 2 picks row 0, 1 to 2
                // picks row 1, and 0 picks row 2. For example, a distance of 600 gives 2 and row
                // 1.
                int range = gunRange > 2 ? 0 : (gunRange > 0 && gunRange <= 2 ? 1 : 2);
                // A disabled player always gets row 0.
                if (GameWorld.player.isDisabled()) {
                    range = 0;
                }
                // Marker animations start at 53 in rows of 9, so the result is 53 + row * 9 +
                // sector mod 9.
                attrs[2] = range * 9 + (index % 9 + 53);

                // Clip the line from the screen centre to the actor against the inset view rectangle
                int clipX = GameWorld.viewRect[0] + 7680;
                int clipY = GameWorld.viewRect[1] + 7680;
                int clipW = GameWorld.viewRect[2] - GameWorld.viewRect[0] - 15360;
                int clipH = GameWorld.viewRect[3] - GameWorld.viewRect[1] - 15360;
                int markerY = 0;

                // On each axis, the intersection kept is the one lying between the screen centre
                // and the actor. With no such point, x falls back to 0 and markerY stays 0.
                if (GameCanvas.clipLine(targetX, targetY, posX2, posY2, clipX, clipY, clipW, clipH) != 0) {
                    if (targetX > posX2) {
                        if (GameCanvas.clipPoints[0][0] < targetX) {
                            targetX = GameCanvas.clipPoints[0][0];
                        } else if (GameCanvas.clipPoints[1][0] < targetX) {
                            targetX = GameCanvas.clipPoints[1][0];
                        } else {
                            targetX = 0;
                        }
                    } else if (targetX < posX2) {
                        if (GameCanvas.clipPoints[0][0] > targetX) {
                            targetX = GameCanvas.clipPoints[0][0];
                        } else if (GameCanvas.clipPoints[1][0] > targetX) {
                            targetX = GameCanvas.clipPoints[1][0];
                        } else {
                            targetX = 0;
                        }
                    }
                    if (targetY > posY2) {
                        if (GameCanvas.clipPoints[0][1] < targetY) {
                            markerY = GameCanvas.clipPoints[0][1];
                        } else if (GameCanvas.clipPoints[1][1] < targetY) {
                            markerY = GameCanvas.clipPoints[1][1];
                        }
                    } else if (targetY < posY2) {
                        if (GameCanvas.clipPoints[0][1] > targetY) {
                            markerY = GameCanvas.clipPoints[0][1];
                        } else if (GameCanvas.clipPoints[1][1] > targetY) {
                            markerY = GameCanvas.clipPoints[1][1];
                        }
                    } else {
                        markerY = targetY;
                    }
                } else {
                    targetX = 0;
                }
                // posX/posY hold the marker's screen position, kept apart from the world position
                // in posX2/posY2.
                posX = GameWorld.decodeBit(targetX);
                posY = GameWorld.scaledOffset(markerY);
                setAction(attrs[2], -1);
                break;

            case 1:
                flagForRemoval();
                break;

            case 2:
                if (attrs[1] > 0) {
                    if (GameWorld.trackedActor == null) {
                        GameWorld.trackedActor = GameWorld.findActorById(attrs[1]);
                    }
                    if (GameWorld.trackedActor == null) {
                        state = 1;
                        return;
                    }
                    posX2 = GameWorld.trackedActor.posX2;
                    posY2 = GameWorld.trackedActor.posY2;
                    // In state 2, the marker returns to state 0 once the tracked actor leaves the
                    // view.
                    if (!GameWorld.containsPoint(posX2, posY2, GameWorld.viewRect)) {
                        state = 0;
                    }
                }
                break;
        }
    }

    private void updateFollow() {
        switch (state) {
            case 0:
                if (placeCompanion(35, posX2, posY2)) {
                    activateCompanion();
                }
                // The prompt at the player shows only while nothing holds the player.
                if (GameWorld.player.holder == null && GameWorld.rectsOverlap(GameWorld.player.attackRect, bounds)) {
                    if (placeCompanion(15, GameWorld.player.posX2, GameWorld.player.posY2)) {
                        activateCompanion();
                    }
                    if (GameWorld.hasFlagA(16416)) {
                        assignAttacker(this);
                        deactivateCompanion();
                    }
                }
                break;

            case 1:
                // In state 1 the actor follows the player only while it is the player's holder.
                // Otherwise it drops back to state 0.
                if (GameWorld.player.holder == null || GameWorld.player.holder != this) {
                    state = 0;
                } else {
                    posX2 = GameWorld.player.posX2;
                    posY2 = GameWorld.player.posY2;
                }
                break;
        }
    }

    private void updateTow() {
        switch (state) {
            case 0:
                // Remember start and end positions
                if (attrs[1] <= 0) {
                    state = 3;
                    return;
                } else {
                    Actor f = GameWorld.findActorById(attrs[1]);
                    if (f != null) {
                        // attrs[2]/attrs[3] keep the start position, and attrs[4]/attrs[5] the
                        // destination.
                        attrs[2] = posX2;
                        attrs[3] = posY2;
                        attrs[4] = f.posX2;
                        attrs[5] = f.posY2;
                        state = 1;
                    } else {
                        state = 3;
                        return;
                    }
                }
                break;

            case 1:
                // Wait for the player to touch it, then attach
                if (!GameWorld.player.isDisabled() && GameWorld.player.holder == null) {
                    if (GameWorld.rectsOverlap(GameWorld.player.bounds, bounds)) {
                        GameWorld.player.holder = this;
                        GameWorld.player.setState(60);
                        // Bounds are refreshed before attackRect is read, so the player is pinned
                        // to this frame's position.
                        updateBounds(0);
                        GameWorld.player.posX2 = attackRect[0];
                        GameWorld.player.posY2 = attackRect[1];
                        state = 2;
                        // Facing is chosen from the destination so that the release test in state
                        // 2 checks the correct side.
                        if (posX2 < attrs[4]) {
                            GameWorld.player.setFacing(false);
                        } else {
                            GameWorld.player.setFacing(true);
                        }
                    }
                }
                break;

            case 2:
                // Carry the player toward the destination; release when it is passed
                if (!GameWorld.player.isDisabled() && GameWorld.player.holder == this) {
                    int angle = GameCanvas.atan2Fixed(attrs[4] - posX2, attrs[5] - posY2);
                    velX = GameCanvas.sineOf(angle) * 14;
                    velY = GameCanvas.cosineOf(angle) * 14;
                    applyMovement();
                    updateBounds(0);
                    GameWorld.player.posX2 = attackRect[0];
                    GameWorld.player.posY2 = attackRect[1];
                    if (GameWorld.player.isFacingLeft()) {
                        // The release test looks one step ahead on x only. The y of the
                        // destination plays no part.
                        if (GameWorld.player.posX2 + velX < attrs[4]) {
                            releaseGrab();
                            state = 3;
                        }
                    } else if (GameWorld.player.posX2 + velX > attrs[4]) {
                        releaseGrab();
                        state = 3;
                    }
                }
                break;
        }
    }

    private static void releaseGrab() {
        GameWorld.player.holder = null;
        GameWorld.player.velX = 0;
        GameWorld.player.velY = 0;
        GameWorld.player.state = 29;
        GameWorld.player.setAction(93, -1);
        // The player's y is dropped to the bottom of its own bounds.
        GameWorld.player.posY2 = GameWorld.player.bounds[3];
    }

private void updateCollect() {
        switch (state) {
            case 0:
                updateBounds(0);
                // Kind 3 always shows the prompt, and kind 6 never does. The prompt sits 0x1400
                // (20 units) to the left.
                if (attrs[0] == 3 || GameWorld.rectsOverlap(attackRect, GameWorld.player.hitBox) || GameWorld.rectsOverlap(attackRect, GameWorld.player.attackRect)) {
                    if (attrs[0] != 6 && placeCompanion(15, posX2 - 0x1400, posY2)) {
                        activateCompanion();
                    }
                } else {
                    releaseCompanion();
                }
                // The else branch starts the pickup only when the key is pressed (or, for kind 6,
                // the hitBox overlaps), the player is not in state 8, 71 or 19, and the rectangles
                // overlap.
                if ((!GameWorld.hasFlagA(16416) && (attrs[0] != 6 || !GameWorld.rectsOverlap(attackRect, GameWorld.player.hitBox))) || GameWorld.player.state == 8 || GameWorld.player.state == 71 || GameWorld.player.state == 19 || (!GameWorld.rectsOverlap(attackRect, GameWorld.player.hitBox) && !GameWorld.rectsOverlap(attackRect, GameWorld.player.attackRect))) {
                    // Items are granted on the last step of player frame 266 or 259, while the
                    // overlap still holds.
                    if (((GameWorld.player.getFrameIndex() == 266 || GameWorld.player.getFrameIndex() == 259) && GameWorld.player.getClampedStep() == GameWorld.player.getAnimLength() - 1 && (GameWorld.rectsOverlap(attackRect, GameWorld.player.hitBox) || GameWorld.rectsOverlap(attackRect, GameWorld.player.attackRect)))) {
                        releaseCompanion();
                        switch (attrs[0]) {
                        case 0:
                            // Amounts go to the player's count only for the matching weapon slot.
                            // A count of -1 is left unchanged.
                            if (GameWorld.player.weaponSlot == 0) {
                                GameWorld.pickupAmounts[0] = GameCanvas.randomInRange(15, 30);
                                if (GameWorld.player.attrs[10] != -1) {
                                    GameWorld.player.attrs[10] += GameWorld.pickupAmounts[0];
                                }
                                GameWorld.pickupIcons[0] = 13;
                            }
                            break;

                        case 1:
                            GameWorld.player.attrs[11]++;
                            GameWorld.pickupIcons[1] = 1;
                            break;

                        case 2:
                            GameWorld.pickupIcons[2] = 2;
                            break;

                        case 3:
                            GameWorld.pickupIcons[3] = 3;
                            GameWorld.player.addProjectileType(1, 0);
                            break;

                        case 4:
                            GameWorld.pickupIcons[4] = 4;
                            if (!GameWorld.player.isProjectileType(2)) {
                                GameWorld.player.addProjectileType(2, 0);
                            }
                            break;

                        case 5:
                            GameWorld.pickupIcons[5] = 5;
                            if (!GameWorld.player.isProjectileType(3)) {
                                GameWorld.player.addProjectileType(3, 0);
                            }
                            break;

                        case 6:
                            GameWorld.pickupIcons[6] = 6;
                            break;

                        case 7:
                            GameWorld.pickupIcons[7] = 7;
                            if (!GameWorld.player.isProjectileType(0)) {
                                GameWorld.player.addProjectileType(0, 0);
                            }
                            break;

                        case 8:
                            if (GameWorld.player.weaponSlot == 3) {
                                GameWorld.pickupAmounts[0] = GameCanvas.randomInRange(3, 8);
                                if (GameWorld.player.attrs[10] != -1) {
                                    GameWorld.player.attrs[10] += GameWorld.pickupAmounts[0];
                                }
                                GameWorld.pickupIcons[0] = 13;
                            }
                            break;

                        case 9:
                            // This kind writes icon slot 8, and kind 12 sets no icon.
                            GameWorld.pickupIcons[8] = 9;
                            if (!GameWorld.player.isProjectileType(4)) {
                                GameWorld.player.addProjectileType(4, 0);
                            }
                            break;

                        case 12:
                            GameWorld.player.attrs[12]++;
                            break;
                        }
                        setAction(10, 1);
                        state = 1;
                        posX2 = GameWorld.player.posX2;
                        // The item follows the player, one fixed-point step lower in y.
                        posY2 = GameWorld.player.posY2 + 1;
                        depth = GameWorld.player.depth;
                    }
                } else {
                    GameWorld.playSound(35);
                    GameWorld.player.setState(71);
                    if (!GameWorld.player.isInLaneWith(this)) {
                        // Flag bit 0 and the sprite flip bit are toggled together so facing and
                        // drawing stay in step.
                        GameWorld.player.flags ^= 1;
                        Sprite sprite = GameWorld.player.sprite;
                        sprite.drawFlags ^= 1;
                    }
                    GameWorld.startInteraction();
                }
                break;

            case 1:
                if (sprite.isAnimDone()) {
                    flagForRemoval();
                } else {
                    posX2 = GameWorld.player.posX2;
                    posY2 = GameWorld.player.posY2 + 1;
                }
                break;
        }
    }

private void applyHoldAnim() {
        if (GameWorld.player.holder != null && GameWorld.player.holder.kind == 26) {
            // The override comes from this actor's attrs[14]. It is applied for positive values
            // other than 100.
            if (attrs[14] > 0 && attrs[14] != 100) {
                GameWorld.player.holder.sprite.frameOverride = attrs[14];
            }
            // The variant used is the holder's own animIndex, which is set to 1 on level type 4.
            GameWorld.player.holder.sprite.animSet.setPalette(GameWorld.player.holder.animIndex);
            GameWorld.player.holder.sprite.setPosition(GameWorld.player.posX, GameWorld.player.posY);
            GameWorld.player.holder.sprite.paint();
            // The override is reset to -1 after painting, so other draws of the holder's sprite
            // use normal frames.
            GameWorld.player.holder.sprite.frameOverride = -1;
        }
    }

    static int[][] statTable;
    private int offsetY;
    private int offsetX;

    /**
     * A current target is replaced by the node its nextId links to. With no target, attrs[10] is
     * rerolled and state becomes 2.
     */
    private void chooseTarget(boolean selfExclude) {
        if (target != null) {
            target = findActorById(target.delay);
        } else {
            if (!selfExclude) {
                if (!hasEscort()) {
                    int prev = attrs[10];
                    // Rerolls until the value changes, so statTable must allow more than one
                    // result or this loop never ends.
                    while (prev == attrs[10]) {
                        attrs[10] = GameCanvas.randomInRange(0, statTable.length);
                    }
                }
                state = 2;
                return;
            } else {
                if (!hasEscort()) {
                    attrs[10] = GameCanvas.randomInRange(0, statTable.length);
                    // An actor outside the safe area is moved to the origin after the reroll.
                    if (!GameWorld.rectsOverlap(bounds, GameWorld.safeBounds)) {
                        posX = 0;
                        posY = 0;
                    }
                }
                // attrs[8] holds the first node id. A negative id yields no target and takes the
                // null branch below.
                target = findActorById(attrs[8]);
            }
        }
        if (target != null) {
            if (target.width == 5) {
                state = 2;
                chooseAction(26, -1);
            } else {
                state = 1;
            }
        } else {
            if (!hasEscort() && !GameWorld.rectsOverlap(bounds, GameWorld.safeBounds)) {
                posX = 120;
                posY = 80;
            }
            state = 2;
        }
    }

    /**
     * Grabs the hero when the hero's point enters attackRect. Carries the hero while this actor
     * moves, and stops on the node whose id is in attrs[5].
     */
    private void updateHold() {
        updateBounds(0);
        // Only a hero with no holder can be taken, so two actors never hold the hero at once.
        if (GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, attackRect) && GameWorld.player.holder == null) {
            chargeTimer = 15;
            GameWorld.player.holder = this;
            GameWorld.player.state = 34;
            GameWorld.player.setAction(0, -1);
            GameWorld.setHudMode(3);
            GameWorld.player.velX = 0;
            GameWorld.player.velY = 0;
        } else if (!GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, attackRect) && GameWorld.player.holder == this) {
            GameWorld.player.holder = null;
        }
        if (GameWorld.player.holder != null && GameWorld.player.holder == this && velY == 0) {
            if (!GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, attackRect)) {
                // Centres the hero in the rect. For example, x 1000..3000 gives 2000.
                GameWorld.player.posX2 = (attackRect[0] + attackRect[2]) >> 1;
                GameWorld.player.posY2 = (attackRect[1] + attackRect[3]) >> 1;
            }
            if (GameWorld.currentLevel == 6) {
                GameWorld.player.posY2 = (attackRect[1] + attackRect[3]) >> 1;
            }
        }
        if (velY != 0) {
            attrs[3] = 1;
            attrs[4] = 1;
            // Stops when the stop node is less than one step away, then snaps to it so the next
            // step cannot overshoot. Only ids above 0 count as a stop node.
            if (attrs[5] > 0 && GameCanvas.absValue(findActorById(attrs[5]).pointY - posY2) < GameCanvas.absValue(velY)) {
                GameWorld.playSound(31);
                GameWorld.player.velX = GameWorld.player.velY = 0;
                velX = velY = 0;
                posY2 = findActorById(attrs[5]).pointY;
                flags |= 32;
                if (GameWorld.player.holder != null && GameWorld.player.holder == this) {
                    GameWorld.player.holder = null;
                }
                // The hero is released before its state resets, so it is no longer tied to this
                // actor.
                GameWorld.player.setState2(1);
            }
        }
        applyMovement();
    }

    /**
     * Matches on the node's height field. A negative id returns null without scanning, and no
     * match also returns null.
     */
    public static PointNode findActorById(int id) {
        if (id >= 0) {
            for (int i = 0; i < actorQueue.length && actorQueue[i] != null; i++) {
                if (actorQueue[i].height == id) {
                    return actorQueue[i];
                }
            }
        } else {
            return null;
        }
        return null;
    }

    private void onDefeat(boolean instakill) {
        // Companions are detached before the defeat effect and action start.
        deactivateCompanion();
        releaseCompanion();
        if (instakill) {
            GameWorld.showPage(posX2, posY2, -1, false, false, false, 14);
            attachTo(GameWorld.player, 100, 2, 0, 0, 2);
        } else {
            GameWorld.showPage(posX2, posY2, -1, false, false, false, 15);
        }
        setAction(98, 1);
        velX = velY = 0;
        setState2(23);
    }

    private void seekTarget(boolean inMotion) {
        boolean onGround = isGrounded();
        if (!inMotion && onGround) {
            if (target2 != null) {
                moveToward2(target2.posX2, target2.posY2, 1280);
            }
        } else {
            if (onGround) {
                target = findNearestActor(0, false);
            } else {
                target = null;
            }
            if (target == null) {
                if (!isFlying2() && !isBlocked2()) {
                    setAction(advanceTextWidth(7, angleToTarget()), -1);
                }
                setState2(1);
            } else {
                // Claims the node for this actor. findNearestActor then skips it for any actor
                // with a different debugId.
                target.cachedIndex = debugId;
                if (moveToward2(target.pointX, target.pointY, 1280)) {
                    if (isBlocked2()) {
                        setAction(advanceTextWidth(133, angleToTarget()), 1);
                    } else {
                        setAction(advanceTextWidth(7, angleToTarget()), 1);
                    }
                    setState2(3);
                    attrs[22] = 1;
                }
            }
        }
    }

    private void draw2(CanvasPainter g) {
        int[] tempPal = null;
        int[] tempPal2 = null;
        if (attrs[16] == 1) {
            sprite.animSet.tint = Config2.weaponData[GameWorld.player.weapon * 7 + 6];
        }
        // Swap in a flash palette for the first two rows while it is drawn
        if (Config2.hintShown && Config2.hintTimer-- > 0 && Config2.hintTimer % 3 != 0) {
            tempPal = sprite.animSet.palettes[0];
            tempPal2 = sprite.animSet.palettes[1];
            sprite.animSet.palettes[0] = sprite.animSet.palettes[4];
            sprite.animSet.palettes[1] = sprite.animSet.palettes[4];
        } else if (attrs[16] == 2 && !GameWorld.paused) {
            tempPal = sprite.animSet.palettes[0];
            tempPal2 = sprite.animSet.palettes[1];
            sprite.animSet.palettes[0] = sprite.animSet.palettes[7];
            sprite.animSet.palettes[1] = sprite.animSet.palettes[7];
        }
        // The hint ends once the timer drops below zero.
        if (Config2.hintTimer < 0) {
            Config2.hintShown = false;
        }
        // The hold animation is drawn before or after this actor depending on the hero's frame,
        // which sets which one appears on top.
        if (GameWorld.player.getFrameIndex() != 132 && GameWorld.player.getFrameIndex() != 141) {
            applyHoldAnim();
        }
        if (effect3 != null) {
            effect3.update(GameCanvas.frameDelta);
            if (effect3.isAnimDone()) {
                effect3 = null;
            } else {
                effect3.paint();
            }
        }
        if (GameWorld.player.timer > 0 && phase == 0) {
            GameWorld.drawSprite(g, this, -2, -2, -1073741824);
            GameWorld.drawSprite(g, this, 0, -1, -2);
        } else {
            if (attrs[14] > 0 && attrs[14] != 100) {
                sprite.frameOverride = attrs[14];
            }
            sprite.animSet.setPalette(animIndex);
            sprite.setPosition(posX, posY);
            sprite.paint();
            sprite.frameOverride = -1;
        }
        if (tempPal != null) {
            sprite.animSet.palettes[0] = tempPal;
        }
        if (tempPal2 != null) {
            sprite.animSet.palettes[1] = tempPal2;
        }
        if (state == 17) {
            if (effectSprite != null && effectSprite.animSet == GameWorld.digitFonts[8]) {
                int last = effectSprite.getFrameCount() - 1;
                int unitMaxHp = Config2.weaponData[GameWorld.player.weapon * 7 + 2];
                // Picks a frame in proportion to the missing amount. With 10 frames (last 9), max
                // 100 and attrs[13] 40, this gives 9*60/100 = 5. unitMaxHp must not be zero.
                int frame = last * (unitMaxHp - attrs[13]) / unitMaxHp;
                effectSprite.animSet.draw(g, 31, frame, posX, posY, 0);
            }
        } else {
            if (effectSprite != null && effectSprite.animSet == GameWorld.digitFonts[8] && effectSprite.animId == 31) {
                effectSprite = null;
            }
            if (effectSprite != null && effectSprite.animSet != GameWorld.digitFonts[14] && state != 17) {
                effectSprite.setPosition(posX, posY);
                effectSprite.paint();
            }
        }
        if (GameWorld.player.getFrameIndex() == 132 || GameWorld.player.getFrameIndex() == 141) {
            applyHoldAnim();
        }
        Sprite hintSprite = GameWorld.player.playerSprite;
        Config2 hero = GameWorld.player;
        if (hero.state == 47 || hero.state == 48 || hero.state == 51 || hero.state == 53 || hero.state == 58 || hero.state == 59 || GameWorld.activeEffect != null && Config2.hasHint) {
            if (hero.state == 53 || hero.state == 58 || hero.state == 59 || GameWorld.activeEffect != null && Config2.hasHint) {
                hero.updateBounds(2);
                // The aim start is only taken from attackBox when all four coordinates are
                // nonzero, so an empty box keeps the previous aim.
                if (hero.attackBox[1] != 0 && hero.attackBox[3] != 0 && hero.attackBox[0] != 0 && hero.attackBox[2] != 0) {
                    hero.aimX1 = hero.attackBox[0];
                    hero.aimY1 = hero.attackBox[1];
                }
            }

            int ax = GameWorld.decodeBit(hero.aimX1);
            int ay = GameWorld.scaledOffset(hero.aimY1);
            int bx = GameWorld.decodeBit(hero.aimX2);
            int by2 = GameWorld.scaledOffset(hero.aimY2);
            g.setColor(0x484206);
            g.drawLine(ax, ay, bx, by2);
        }
    }

    private boolean overlapsRect(int[] r, int idx) {
        // Tests r against a 40-pixel square that ends at this actor's x and extends down from its
        // y.
        return GameWorld.rectsIntersect(r[0], r[1], r[2], r[3], posX2 - 10240, posY2, posX2, posY2 + 10240);
    }

    private void drawStatus(CanvasPainter g) {
        int clipY;
        switch (state) {
            // Falls through to case 5 and draws the same way.
            case 0: {
            }
            case 5: {
                sprite.setPosition(120, 106);
                sprite.paint();
                break;
            }
            case 1: {
                // A clip band of height attrs[1] centred on y 106. For example, attrs[1] 40 gives
                // clipY 86.
                clipY = 106 - (attrs[1] >> 1);
                g.setClipRegion(23, clipY, 194, attrs[1]);
                sprite.setPosition(120, 106);
                sprite.paint();
                sprite.animSet.draw(g, 1, 0, 120, 106, 0);
                // Restores the full 240x320 clip so later drawing is not cut.
                g.setClipRegion(0, 0, 240, 320);
                break;
            }
            case 2: {
                clipY = 106 - (attrs[1] >> 1);
                g.setClipRegion(23, clipY, 194, attrs[1]);
                sprite.setPosition(120, 106);
                sprite.paint();
                drawFrame(g, 2);
                sprite.animSet.draw(g, 1, 0, 120, 106, 0);
                g.setClipRegion(0, 0, 240, 320);
                break;
            }
            // Falls through to case 4. The extra frame 3 is only drawn in state 4.
            case 3: {
            }
            case 4: {
                sprite.setPosition(120, 106);
                sprite.paint();
                g.setClipRegion(35, 59, 170, 94);
                if (state == 4 && attrs[10] > 10) {
                    drawFrame(g, 3);
                }
                drawFrame(g, 2);
                attrs[9] += 6;
                // Scrolls 6 pixels per call and wraps after 20 calls, so textY runs from 46 to
                // 160.
                if (attrs[9] >= 120) {
                    attrs[9] = 0;
                }
                int textY = attrs[9] + 106 - 60;
                GameWorld.digitFonts[23].draw(g, 0, 0, 121, textY, 0);
                g.setClipRegion(0, 0, 240, 320);
                drawFrame(g, 1);
                break;
            }
        }
    }

    /**
     * For the listed actions, the hero's bearing selects a variant. Bearings 149..234 use
     * action-1, 21..106 use action+1, and any other bearing uses the action itself.
     */
    private void setDirection(int action, int direction) {
        switch (action) {
            case 1:
            case 4:
            case 7:
            case 10:
            case 13:
            case 16:
            case 25: {
                int angle = GameCanvas.atan2Fixed(GameWorld.player.posX2 - posX2, GameWorld.player.posY2 - posY2);
                if (angle >= 149 && angle <= 234) {
                    setAction(action - 1, direction);
                } else if (angle >= 21 && angle <= 106) {
                    setAction(action + 1, direction);
                } else {
                    setAction(action, direction);
                }
                break;
            }
            default: {
                setAction(action, direction);
                break;
            }
        }
    }

    private void drawBounds(CanvasPainter g) {
        if (attrs[0] == 0) {
            g.setColor(0x484206);
            g.drawLine(GameWorld.decodeBit(attrs[2]), GameWorld.scaledOffset(attrs[3]), GameWorld.decodeBit(attrs[4]), GameWorld.scaledOffset(attrs[5]));
        }
    }

    public static boolean isWalkable(int x, int y) {
        // Drops the 8 fractional bits before the tile lookup.
        return isVehicleType(GameWorld.getTile(x >> 8, y >> 8));
    }

    /**
     * Returns true only when it changed state. States 43 and 44 save the current frame in
     * animIndex2 and the state in frameDelay so they can be resumed later.
     */
    private boolean tryEngage(boolean passiveOnly) {
        // attrs[9] must be positive, the hero must not be in states 31 to 33, and this actor must
        // overlap the safe area.
        if (attrs[9] <= 0) { return false; }
        boolean heroActive;
        switch (GameWorld.player.state) {
            case 31:
            case 32:
            case 33:
                heroActive = true; break;
            default:
                heroActive = false; break;
        }
        if (heroActive || !GameWorld.rectsOverlap(bounds, GameWorld.safeBounds)) { return false; }

        if (isStunned() && attrs[36] <= 0 && passiveOnly && target2 != null
                && GameWorld.approxDistance(posX2, posY2, target2.posX2, target2.posY2) >= 60) {
            animIndex2 = getFrameIndex();
            frameDelay = state;
            faceTowards(target2.posX2, target2.posY2);

            if (isActive()) {
                setAction(24, 1);
            } else {
                setAction(23, 1);
            }
            state = 43;
            return true;
        }

        if (isFlying2() && attrs[37] <= 0 && passiveOnly && target2 != null
                && GameWorld.approxDistance(posX2, posY2, target2.posX2, target2.posY2) >= 80) {
            animIndex2 = getFrameIndex();
            frameDelay = state;
            faceTowards(target2.posX2, target2.posY2);

            int a = GameCanvas.atan2Fixed(target2.posX2 - posX2, target2.posY2 - posY2);
            if (a >= 138 && a <= 245) {
                setAction(112, 1);
            } else if (a >= 10 && a <= 117) {
                setAction(114, 1);
            } else {
                setAction(113, 1);
            }
            state = 44;
            return true;
        }

        if (!passiveOnly && isImmune()) {
            state = 15;
            return true;
        }
        return false;
    }

    /**
     * Candidates must match the kind, be unclaimed (-1) or claimed by this debugId, and pass
     * shouldTarget unless bypassRange is set.
     */
    public PointNode findNearestActor(int skill2, boolean bypassRange) {
        PointNode center = new PointNode(posX2, posY2);
        int closest = -1;
        int index = -1;
        for (int i = 0; i < actorQueue.length && actorQueue[i] != null; i++) {
            if (actorQueue[i].width == skill2
                    && (actorQueue[i].cachedIndex == -1 || actorQueue[i].cachedIndex == debugId)
                    && (bypassRange || shouldTarget(actorQueue[i].pointX, actorQueue[i].pointY))) {

                int r = distance(actorQueue[i], center);
                if (closest == -1) {
                    closest = r;
                    index = i;
                }
                // A strict comparison, so ties keep the earliest queue entry.
                if (closest > r) {
                    closest = r;
                    index = i;
                }
            }
        }

        // Out of range means more than 15360, which is 60 pixels. bypassRange skips this limit
        // too.
        if (index != -1 && (bypassRange || closest <= 15360)) {
            return actorQueue[index];
        } else {
            return null;
        }
    }

    /**
     * Also picks target2 between hero and rival and may set phase to 2. When attrs[9] <= 0 or
     * state is 54, nothing changes and the result is false.
     */
    public boolean shouldTarget(int actorX, int actorY) {
        boolean targetable = true;

        if (attrs[9] > 0 && state != 54) {
            boolean canAttackHero = (attrs[31] & 4) == 0 && canAttackAt(actorX, actorY) && !lineOfSight(actorX, actorY, GameWorld.player.posX2, GameWorld.player.posY2, 0);
            boolean canAttackRival = canHitOpponent(actorX, actorY) && !lineOfSight(actorX, actorY, GameWorld.rival.posX2, GameWorld.rival.posY2, 0);

            if (canAttackHero && canAttackRival) {
                if (GameWorld.approxDistance(posX2, posY2, GameWorld.rival.posX2, GameWorld.rival.posY2) < GameWorld.approxDistance(posX2, posY2, GameWorld.player.posX2, GameWorld.player.posY2)) {
                    target2 = GameWorld.rival;
                } else {
                    target2 = GameWorld.player;
                }
                phase = 2;
            } else if (canAttackHero) {
                target2 = GameWorld.player;
                phase = 2;
                if (!GameWorld.autoAttack) {
                    targetable = false;
                }

            } else if (canAttackRival) {
                target2 = GameWorld.rival;
                phase = 2;
                if (!GameWorld.autoSwitch && !GameWorld.player.isMoving()) {
                    targetable = false;
                }

            } else if (GameWorld.rival == null) {
                target2 = GameWorld.player;
                if (!GameWorld.autoAttack || phase == 0) {
                    targetable = false;
                }
            } else if (GameWorld.player.isMoving() || (attrs[31] & 4) != 0 || attrs[24] < attrs[25]) {
                if (phase != 0) {
                    target2 = GameWorld.rival;
                } else {
                    target2 = null;
                    targetable = false;
                }

            } else if (GameWorld.autoAttack && phase != 0) {
                target2 = GameWorld.player;
            } else {
                target2 = null;
                targetable = false;
            }
        } else {
            targetable = false;
        }

        return targetable;
    }

    /**
     * Lazily allocates the box for cellIndex 0..3. Animated kinds read it from the current frame,
     * and the other listed kinds compute it from attrs.
     */
    /** Refreshes the attack, hit and attack boxes in turn. */
    final void updateBounds() {
        updateBounds(0);
        updateBounds(1);
        updateBounds(2);
    }

    final void updateBounds(int cellIndex) {
        switch (cellIndex) {
            case 0: {
                if (attackRect == null) {
                    attackRect = new int[4];
                }
                break;
            }
            case 1: {
                if (hitBox == null) {
                    hitBox = new int[4];
                }
                break;
            }
            case 2: {
                if (attackBox == null) {
                    attackBox = new int[4];
                }
                break;
            }
            case 3: {
                if (this.bounds == null) {
                    this.bounds = new int[4];
                }
                break;
            }
        }
        if (sprite != null && sprite.animSet != null && kind != 9 && kind != 10) {
            if (getFrameIndex() >= 0 && getClampedStep() >= 0) {
                int fs = sprite.animSet.frameStart[getFrameIndex()] + getClampedStep();
                offsetX = sprite.animSet.offsetsX[fs] << 8;
                // Flag bits 1 and 2 mirror the frame offsets on x and y.
                if ((flags & 1) != 0) {
                    offsetX = -offsetX;
                }
                offsetY = sprite.animSet.offsetsY[fs] << 8;
                if ((flags & 2) != 0) {
                    offsetY = -offsetY;
                }
            }
            int frame = getFrameIndex();
            int step = getAnimStep();
            int maxStep = getAnimLength() - 1;
            switch (cellIndex) {
                case 0: {
                    GameWorld.resetBounds(attackRect);
                    break;
                }
                case 1: {
                    GameWorld.resetBounds(hitBox);
                    break;
                }
                case 2: {
                    GameWorld.resetBounds(attackBox);
                    break;
                }
                case 3: {
                    GameWorld.resetBounds(this.bounds);
                    break;
                }
                // Other cell indices leave the offsets updated but fill no box.
                default: {
                    return;
                }
            }
            // An out-of-range step returns with the box left in its reset state.
            if (frame >= 0 && step >= 0 && step <= maxStep) {
                int cellStart = sprite.animSet.getFrameIndex(frame, step);
                switch (cellIndex) {
                    case 0: {
                        if (cellIndex == 4) {
                            attackRect[0] = posX2;
                            attackRect[1] = posY2;
                            attackRect[2] = posX2 + (attrs[2] << 8);
                            attackRect[3] = posY2 + (attrs[3] << 8);
                        } else if (sprite.animSet.cellCount(cellStart) > 0) {
                            fillFrameCoords(frame, step, 0, attackRect, flags & 7);
                        }
                        break;
                    }
                    case 1: {
                        if (sprite.animSet.cellCount(cellStart) > 1) {
                            fillFrameCoords(frame, step, 1, hitBox, flags & 7);
                        }
                        break;
                    }
                    case 2: {
                        if (kind == 6 && state == 3 && sprite.animSet.cellCount(cellStart) > 0) {
                            fillFrameCoords(frame, step, 2, attackBox, flags & 7);
                        } else if (sprite.animSet.cellCount(cellStart) > 2) {
                            fillFrameCoords(frame, step, 2, attackBox, flags & 7);
                        }
                        break;
                    }
                    case 3: {
                        if (kind == 0 && (GameWorld.player.pendingOrder || GameWorld.player.state == 38)) {
                            int heroCX = GameWorld.cameraX + 120;
                            int heroCY = GameWorld.cameraY + 160;
                            // Shift binds looser than minus, so this is (heroCX - 20) << 8. The
                            // result is a 40-pixel square at the screen centre of a 240x320 view.
                            bounds[0] = heroCX - 20 << 8;
                            bounds[1] = heroCY - 20 << 8;
                            bounds[2] = heroCX + 20 << 8;
                            bounds[3] = heroCY + 20 << 8;
                        } else {
                            // Measure the frame's extent by drawing it without a target
                            AnimSet animSet2 = sprite.animSet;
                            int[] tmpBounds = bounds;
                            int saveFlip = flags & 1;
                            // The shared AnimSet extents start inverted so the measuring draw can
                            // only shrink them. They are read back before any other draw can
                            // overwrite them.
                            AnimSet.minX = Integer.MAX_VALUE;
                            AnimSet.minY = Integer.MAX_VALUE;
                            AnimSet.maxX = Integer.MIN_VALUE;
                            AnimSet.maxY = Integer.MIN_VALUE;
                            // Measuring must be cleared right after this draw, or later draws
                            // would keep measuring.
                            AnimSet.measuring = 1;
                            animSet2.draw(null, frame, step, 0, 0, saveFlip);
                            AnimSet.measuring = 0;
                            tmpBounds[0] = AnimSet.minX;
                            tmpBounds[1] = AnimSet.minY;
                            tmpBounds[2] = AnimSet.maxX;
                            tmpBounds[3] = AnimSet.maxY;
                            // The extents are in pixels relative to the origin. They are offset by
                            // the pixel position, then shifted back to fixed point.
                            bounds[0] += posX2 >> 8;
                            bounds[1] += posY2 >> 8;
                            bounds[2] += posX2 >> 8;
                            bounds[3] += posY2 >> 8;
                            bounds[0] <<= 8;
                            bounds[1] <<= 8;
                            bounds[2] <<= 8;
                            bounds[3] <<= 8;
                        }
                        break;
                    }
                }
            } else {
                return;
            }
        } else if (kind == 100) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            bounds[0] = posX2;
            bounds[1] = posY2;
            bounds[2] = posX2 + (attrs[1] << 8);
            bounds[3] = posY2 + (attrs[2] << 8);
        } else if (kind == 104 || kind == 105) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            bounds[0] = posX2;
            bounds[1] = posY2;
            bounds[2] = posX2 + (attrs[0] << 8);
            bounds[3] = posY2 + (attrs[1] << 8);
            if (kind == 104 && attrs[2] == 2) {
                if (attackRect == null) {
                    attackRect = new int[4];
                }
                GameWorld.resetBounds(attackRect);
                if (hitBox == null) {
                    hitBox = new int[4];
                }
                GameWorld.resetBounds(hitBox);
                // attrs[3] 1 puts 20-pixel corner squares bottom-left and top-right. Otherwise
                // they go top-left and bottom-right.
                if (attrs[3] == 1) {
                    attackRect[0] = bounds[0];
                    attackRect[1] = bounds[3] - 5120;
                    attackRect[2] = bounds[0] + 5120;
                    attackRect[3] = bounds[3];

                    hitBox[0] = bounds[2] - 5120;
                    hitBox[1] = bounds[1];
                    hitBox[2] = bounds[2];
                    hitBox[3] = bounds[1] + 5120;
                } else {
                    attackRect[0] = bounds[0];
                    attackRect[1] = bounds[1];
                    attackRect[2] = bounds[0] + 5120;
                    attackRect[3] = bounds[1] + 5120;

                    hitBox[0] = bounds[2] - 5120;
                    hitBox[1] = bounds[3] - 5120;
                    hitBox[2] = bounds[2];
                    hitBox[3] = bounds[3];
                }
            }
        } else if (kind == 103) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            bounds[0] = posX2;
            bounds[1] = posY2;
            bounds[2] = posX2 + (attrs[2] << 8);
            bounds[3] = posY2 + (attrs[3] << 8);
        } else if (kind == 9) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            bounds[0] = posX2 + (attrs[8] << 8);
            bounds[1] = posY2 + (attrs[9] << 8);
            bounds[2] = bounds[0] + (attrs[1] << 8);
            bounds[3] = bounds[1] + (attrs[2] << 8);
        } else if (kind == 10) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            bounds[0] = posX2;
            bounds[1] = posY2;
            bounds[2] = posX2 + (attrs[1] << 8);
            bounds[3] = posY2 + (attrs[2] << 8);
        } else if (kind == 2) {
            // Only attrs[0] 2 gets a 20-pixel square. Other values keep the previous bounds.
            if (attrs[0] == 2) {
                if (this.bounds == null) {
                    this.bounds = new int[4];
                }
                GameWorld.resetBounds(this.bounds);
                this.bounds[0] = posX2 - 2560;
                this.bounds[1] = posY2 - 2560;
                this.bounds[2] = posX2 + 2560;
                this.bounds[3] = posY2 + 2560;
            }
        } else if (kind == 106) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            // A box 40 pixels wide and 320 tall, centred on the position.
            this.bounds[0] = posX2 - 5120;
            this.bounds[1] = posY2 - 40960;
            this.bounds[2] = posX2 + 5120;
            this.bounds[3] = posY2 + 40960;
        } else if (kind == 107) {
            if (this.bounds == null) {
                this.bounds = new int[4];
            }
            GameWorld.resetBounds(this.bounds);
            this.bounds[0] = posX2;
            this.bounds[1] = posY2;
            this.bounds[2] = posX2 + (this.attrs[1] << 8);
            this.bounds[3] = posY2 + (this.attrs[2] << 8);
        }
    }

    /**
     * Faces both actors the same way. Angles strictly between 64 and 192 face one side.
     */
    public final void alignWith(Actor other, int angle) {
        int pos = 0;
        int turn = GameCanvas.angle360;
        if (angle > 64 && angle < 192) {
            setFacing(true);
            other.setFacing(true);
        } else {
            setFacing(false);
            other.setFacing(false);
        }
        // Map the angle to one of the directional action sectors
        if (angle >= 192 && angle <= turn) {
            pos = (angle + 10 - 192) / 21;
        } else if (angle >= 128 && angle <= 192) {
            pos = (192 - (angle - 10)) / 21;
        } else if (angle >= 0 && angle <= 64) {
            pos = (angle + 10 + 64) / 21;
        } else if (angle >= 64 && angle <= 128) {
            pos = (192 - (angle - 10)) / 21;
        }
        // attrs[3] 1 moves the result to the action set that starts at 7.
        setAction((attrs[3] == 1 ? 7 : 0) + pos, -1);
    }
    static boolean critical = false;
    /**
     * Applies a hit to target with rules chosen by who or what the target is. The player handles
     * its own hit. The partner takes no loss from sources 0 and 2.
     */
    final void damageTarget(Actor target, int amount, int mode, int dx, int dy, int source) {
        if (target == GameWorld.player) {
            GameWorld.player.receiveHit(this, amount, mode);
            return;
        }
        if (target == GameWorld.partner) {
            int loss = (source == 2 || source == 0) ? 0 : amount;
            GameWorld.partner.attrs[5] -= loss;
            if (GameWorld.partner.attrs[5] < 0) {
                GameWorld.partner.attrs[5] = 0;
            }
            return;
        }
        if (target.kind == 1) {
            if (mode == 2) {
                // Mode 2 costs no attrs[9] and only picks a reaction. It does nothing in states
                // 12, 34 and 35.
                if (target.state != 12 && target.state != 34 && target.state != 35) {
                    if (target.isStunned2() || target.isHidden2()) {
                        if (target.attrs[9] > 0) {
                            if (target.isFacingLeft()) {
                                // attrs[26] and attrs[27] get a point one fixed-point unit off the
                                // target's own position before state 31.
                                target.attrs[26] = target.posX2 - 1;
                            } else {
                                target.attrs[26] = target.posX2 + 1;
                            }
                            target.attrs[27] = target.posY2 - 1;
                            target.setState2(31);
                        }
                    } else if (target.isSpecialState()) {
                        target.resetAi();
                    } else if (target.isDisabled2()) {
                        target.resetAi();
                    } else if (GameWorld.checkRightInput()) {
                        target.setAction(45, 1);
                        target.setState2(23);
                    } else {
                        target.setState2(24);
                    }
                }
            } else {
                // Every mode but 2 lowers attrs[9] first. Modes 1 and 4 return before the clamp
                // below, so there it can stay negative.
                target.attrs[9] -= amount;
                if (mode == 4) {
                    target.attrs[26] = posX2;
                    target.attrs[27] = posY2;
                    target.setAction(0, 1);
                    target.setState2(31);
                    return;
                }
                if (mode == 1) {
                    if (target.attrs[13] > 0) {
                        // A linked kind 12 actor whose attack rectangle overlaps the target's hit
                        // box is put in state 2. Both rectangles are refreshed first.
                        Actor other = GameWorld.findActorById(target.attrs[13]);
                        if (other != null && other.kind == 12) {
                            other.updateBounds(0);
                            target.updateBounds(1);
                            if (GameWorld.rectsOverlap(other.attackRect, target.hitBox)) {
                                other.setState(2);
                            }
                        }
                    }
                    phase = 2;
                    if ((dx != 0 || dy != 0) && target.attrs[9] > 0 && !target.isBlocked2() && !target.isDisabled2() && target.state != 14 && target.state != 22 && target.frameDelay != 14) {
                        // Knockback is 10% of the push. For example, dx = 5120 gives velX = 512,
                        // two pixels per tick.
                        target.velX = (dx * 10) / 100;
                        target.velY = (dy * 10) / 100;
                        int savedX = target.posX2;
                        int savedY = target.posY2;
                        // This is a trial move only. The position is restored below, and the
                        // velocity is kept just when the probed tile passes isVehicleType and the
                        // attack rectangle stays in the play area. The pending acceleration is
                        // consumed, and animState[8] keeps the probed tile.
                        target.applyMovement();
                        if (!Actor.isVehicleType(target.getTileIndex()) || !GameWorld.contains(target.attackRect, GameWorld.playArea)) {
                            target.velX = 0;
                            target.velY = 0;
                        }
                        target.posX2 = savedX;
                        target.posY2 = savedY;
                    }
                    if (source == 3) {
                        // Source 3 adds 40 times the amount, so amount 5 gives 200. Other sources
                        // add 10 times. Both totals are capped at 1200.
                        target.attrs[25] += (amount << 2) * 10;
                        if (GameWorld.partner != null) {
                            target.faceTowards(GameWorld.partner.posX2, GameWorld.partner.posY2);
                        }
                    } else {
                        target.attrs[24] += amount * 10;
                        if (!target.isDisabled2()) {
                            target.faceTowards(GameWorld.player.posX2, GameWorld.player.posY2);
                        }
                    }
                    if (target.attrs[25] > 1200) {
                        target.attrs[25] = 1200;
                    }
                    if (target.attrs[24] > 1200) {
                        target.attrs[24] = 1200;
                        return;
                    }
                    return;
                }
                if (target.attrs[9] < 0) {
                    target.attrs[9] = 0;
                    target.resetAi();
                    return;
                }
                target.setState2(9);
                target.pickIdle();
                return;
            }
            return;
        }
        if (target.kind == 27) {
            // A hit lands only while attrs[14] <= 0. Setting it to 8 blocks further hits until it
            // falls back.
            if (target.attrs[14] <= 0) {
                GameWorld.playSound(GameCanvas.randomInRange(24, 26));
                target.attrs[14] = 8;
                target.attrs[1] -= amount;
                if (target.attrs[1] <= 0) {
                    target.attrs[1] = 0;
                    return;
                }
                return;
            }
            return;
        }
        if (target.kind == 11) {
            target.attrs[1] -= amount;
            if (target.attrs[1] < 0) {
                target.attrs[1] = 0;
                return;
            }
            return;
        }
        if (target.kind == 5) {
            if (target.attrs[4] == 1) {
                target.attrs[2] -= amount;
                if (target.attrs[2] < 0) {
                    target.attrs[2] = 0;
                    return;
                }
                return;
            }
            return;
        }
        if (target.kind == 22) {
            if (isConfused()) {
                target.attrs[8] = 1;
            }
            // Kind 22 always loses 5 whatever the amount. attrs[24] is set only when attrs[1] did
            // not go negative.
            target.attrs[1] -= 5;
            if (target.attrs[1] < 0) {
                target.attrs[1] = 0;
                return;
            } else {
                target.attrs[24] = 5;
                return;
            }
        }
        if (target.kind == 21) {
            target.attrs[1] -= amount;
            if (target.attrs[1] < 0) {
                target.attrs[1] = 0;
                return;
            }
            return;
        }
        if (target.kind == 31) {
            target.attrs[2] -= amount;
            if (target.attrs[2] < 0) {
                target.attrs[2] = 0;
            }
        } else {
            if (target.kind == 3) {
                // Kind 3 ignores amount. Each hit raises attrs[3] by one toward attrs[2], and
                // attrs[2] == -1 turns this off.
                if (target.attrs[2] == -1 || target.attrs[3] >= target.attrs[2]) {
                    return;
                }
                target.attrs[3]++;
                if (target.attrs[3] > target.attrs[2]) {
                    target.attrs[3] = target.attrs[2];
                    return;
                }
                return;
            }
        }
    }

    /**
     * Returns true when there is no path or its last node is reached. It advances at most one node
     * per call.
     */
    public final boolean clearReachedPath(int range) {
        if (this.currentWayPoint != null) {
            if (moveToward(this.currentWayPoint.pointX, this.currentWayPoint.pointY, range)) {
                this.currentWayPoint = this.currentWayPoint.next;
            }
            if (this.currentWayPoint != null) {
                return false;
            }
        }
        return true;
    }

    void setState2(int state) {
        // Sound 29 plays even when the actor is already in state 23.
        if (state == 23) {
            GameWorld.playSound(29);
        }
        if (this.state != state) {
            this.state = state;
        }
    }

    final int getFrameIndex() {
        return this.sprite == null || this.sprite.animSet == null ? -1 : this.sprite.animId;
    }

    /**
     * A negative targetId does nothing and returns false. The first call creates a kind 9 ally;
     * later calls reuse it, moving and re-animating it.
     */
    final boolean placeCompanion(int targetId, int x, int y) {
        boolean result = false;
        if (targetId >= 0) {
            if (this.ally == null) {
                short[] values = new short[16];
                values[0] = 9;
                values[1] = -1;
                values[2] = (short) x;
                values[3] = (short) y;
                values[4] = (short) targetId;
                values[7] = 50;
                values[8] = 50;
                values[9] = 0;
                values[10] = 0;
                values[11] = 0;
                values[5] = 0;
                values[6] = 100;
                values[13] = 0;
                values[14] = 0;
                values[15] = -1;
                Actor created = Actor.create(9, values);
                boolean spawned;
                if (created != null) {
                    this.ally = created;
                    this.ally.attrs[7] = 3;
                    spawned = true;
                } else {
                    spawned = false;
                }
                if (spawned) {
                    result = true;
                }
            } else if (this.ally != null) {
                this.ally.setAction(targetId, -1);
                this.ally.posX2 = x;
                this.ally.posY2 = y;
                result = true;
            }
        }
        return result;
    }
    // Builds a chain of waypoints from the start towards the end point, stepping sideways around blocked tiles.
    public final boolean findPath(int startX, int startY, int endX, int endY) {
        new StringBuffer("Get a Path:").append(this.debugId);
        clearPath();
        int remaining = GameWorld.approxDistance(startX, startY, endX, endY);
        // Under 20 apart, no path is built. clearPath has already left currentWayPoint null.
        if (remaining < 20) {
            return false;
        }
        // The head node is the start point itself, so clearReachedPath first moves back to it.
        this.currentWayPoint = new PointNode(startX, startY);
        PointNode tail = this.currentWayPoint;
        int stepX = 0;
        int stepY = 0;
        boolean leftOpen = true;
        boolean rightOpen = true;
        boolean downOpen = true;
        boolean upOpen = true;
        while (remaining >= 20 && (leftOpen || rightOpen || upOpen || downOpen)) {
            int dxLeft = endX - startX;
            int dyLeft = endY - startY;
            // Each axis steps one whole tile toward the end, or not at all once that axis is
            // within a tile. For example, dx = -12000 gives stepX = -5120, and dx = 4000 gives 0.
            // When both axes are a tile or more away, the run goes diagonally.
            if (GameCanvas.absValue(dxLeft) < 5120) {
                stepX = 0;
            } else if (dxLeft < 0) {
                stepX = -5120;
            } else if (dxLeft > 0) {
                stepX = 5120;
            }
            if (GameCanvas.absValue(dyLeft) < 5120) {
                stepY = 0;
            } else if (dyLeft < 0) {
                stepY = -5120;
            } else if (dyLeft > 0) {
                stepY = 5120;
            }
            // Both axes are within one tile, so the path counts only if at least one node was
            // appended after the head.
            if (stepX == 0 && stepY == 0) {
                return this.currentWayPoint.next != null;
            }
            boolean advanced = false;
            // Operator precedence makes this (walkable && remaining >= 20) || kind == 31, so kind
            // 31 walks straight through blocked tiles and leaves only through the break below.
            // That break is always reached, because each step closes one tile of the gap on a
            // stepping axis.
            while (isWalkable(startX + stepX, startY + stepY) && remaining >= 20 || this.kind == 31) {
                startX += stepX;
                startY += stepY;
                advanced = true;
                remaining = GameWorld.approxDistance(startX, startY, endX, endY);
                dxLeft = endX - startX;
                dyLeft = endY - startY;
                // The run stops as soon as a stepping axis comes within a tile, so the step is
                // recomputed before the next run.
                if (stepX != 0 && GameCanvas.absValue(dxLeft) < 5120 || stepY != 0 && GameCanvas.absValue(dyLeft) < 5120) {
                    break;
                }
            }
            if (advanced) {
                appendNode(tail, startX, startY);
                if (tooManyRoutes()) {
                    return true;
                }
                // An axis has closed in, so the step direction is recomputed; otherwise the
                // straight run was blocked and the detour search follows.
                if (stepX != 0 && GameCanvas.absValue(dxLeft) < 5120) {
                    continue;
                }
                if (stepY != 0 && GameCanvas.absValue(dyLeft) < 5120) {
                    continue;
                }
            }
            // Search sideways only when the vertical step is blocked.
            leftOpen = !isWalkable(startX, startY + stepY);
            rightOpen = leftOpen;
            // The vertical step is blocked here. The preferred side is left when not heading right
            // (stepX <= 0), otherwise right. An opening on the preferred side is taken at once. An
            // opening on the other side is remembered and taken once eight probes have run.
            boolean leftFirst = leftOpen && stepX <= 0;
            int leftSteps = 0;
            int rightSteps = 0;
            boolean stop = false;
            int i = 0;
            while (remaining >= 20 && (leftOpen || rightOpen)) {
                i++;
                if (leftOpen && leftSteps == 0) {
                    if (!isWalkable(startX - i * 5120, startY)) {
                        leftOpen = false;
                    }
                    if (leftOpen && isWalkable(startX - i * 5120, startY + stepY)) {
                        if (leftFirst) {
                            stop = true;
                            rightOpen = false;
                            break;
                        }
                        leftSteps = i;
                    }
                } else if (i >= 8 && leftSteps != 0) {
                    stop = true;
                    rightOpen = false;
                    break;
                }
                if (rightOpen && rightSteps == 0) {
                    if (!isWalkable(i * 5120 + startX, startY)) {
                        rightOpen = false;
                    }
                    if (rightOpen && isWalkable(i * 5120 + startX, startY + stepY)) {
                        if (!leftFirst) {
                            stop = true;
                            leftOpen = false;
                            break;
                        }
                        rightSteps = i;
                    }
                } else if (i >= 8 && rightSteps != 0) {
                    stop = true;
                    leftOpen = false;
                    break;
                }
                // While only one side is still open, remaining is measured from that side's probed
                // tile, so a probe that nears the end point also ends the loop.
                if (leftOpen || rightOpen) {
                    if (leftOpen && !rightOpen) {
                        remaining = GameWorld.approxDistance(startX - i * 5120, startY + stepY, endX, endY);
                    } else if (!leftOpen && rightOpen) {
                        remaining = GameWorld.approxDistance(i * 5120 + startX, startY + stepY, endX, endY);
                    }
                }
            }
            // When no sideways opening was committed, the same search runs vertically around a
            // blocked horizontal step. leftFirst is reused here to mean up first, chosen when
            // stepY <= 0.
            if (!stop) {
                upOpen = true;
                downOpen = true;
                leftFirst = stepY <= 0;
                boolean turnFound = false;
                int upSteps = 0;
                int downSteps = 0;
                int j = 0;
                while (remaining >= 20 && (upOpen || downOpen)) {
                    j++;
                    if (upOpen && upSteps == 0) {
                        if (!isWalkable(startX, startY - j * 5120)) {
                            upOpen = false;
                        }
                        if (upOpen && isWalkable(startX + stepX, startY - j * 5120)) {
                            if (leftFirst) {
                                turnFound = true;
                                downOpen = false;
                                break;
                            } else {
                                upSteps = j;
                            }
                        }
                    } else if (j >= 8 && upSteps != 0) {
                        turnFound = true;
                        downOpen = false;
                        break;
                    }
                    if (downOpen && downSteps == 0) {
                        if (!isWalkable(startX, j * 5120 + startY)) {
                            downOpen = false;
                        }
                        if (downOpen && isWalkable(startX + stepX, j * 5120 + startY)) {
                            if (!leftFirst) {
                                turnFound = true;
                                upOpen = false;
                                break;
                            } else {
                                downSteps = j;
                            }
                        }
                    } else if (j >= 8 && downSteps != 0) {
                        turnFound = true;
                        upOpen = false;
                        break;
                    }
                    if (upOpen || downOpen) {
                        if (upOpen && !downOpen) {
                            remaining = GameWorld.approxDistance(startX + stepX, startY - j * 5120, endX, endY);
                        } else if (!upOpen && downOpen) {
                            remaining = GameWorld.approxDistance(startX + stepX, j * 5120 + startY, endX, endY);
                        }
                    }
                }
                // The detour climbs j - 1 tiles and then steps diagonally. For example, an opening
                // found at j = 3 appends a node two tiles up, then one tile up and stepX across.
                if (turnFound) {
                    boolean moved = false;
                    if (upOpen) {
                        if (upSteps != 0) {
                            j = upSteps;
                        }
                        while (j > 1) {
                            j--;
                            startY -= 5120;
                            moved = true;
                        }
                        if (moved) {
                            appendNode(tail, startX, startY);
                        }
                        startX += stepX;
                        startY -= 5120;
                        appendNode(tail, startX, startY);
                        if (tooManyRoutes()) {
                            return true;
                        }
                    } else if (downOpen) {
                        if (downSteps == 0) {
                            downSteps = j;
                        }
                        while (downSteps > 1) {
                            downSteps--;
                            startY += 5120;
                            moved = true;
                        }
                        if (moved) {
                            appendNode(tail, startX, startY);
                        }
                        startX += stepX;
                        startY += 5120;
                        appendNode(tail, startX, startY);
                        if (tooManyRoutes()) {
                            return true;
                        }
                    }
                }
            } else {
                boolean moved2 = false;
                if (leftOpen) {
                    if (leftSteps != 0) {
                        i = leftSteps;
                    }
                    while (i > 1) {
                        i--;
                        startX -= 5120;
                        moved2 = true;
                    }
                    if (moved2) {
                        appendNode(tail, startX, startY);
                    }
                    startX -= 5120;
                    startY += stepY;
                    appendNode(tail, startX, startY);
                    if (tooManyRoutes()) {
                        return true;
                    }
                } else if (rightOpen) {
                    if (rightSteps == 0) {
                        rightSteps = i;
                    }
                    while (rightSteps > 1) {
                        rightSteps--;
                        startX += 5120;
                        moved2 = true;
                    }
                    if (moved2) {
                        appendNode(tail, startX, startY);
                    }
                    startX += 5120;
                    startY += stepY;
                    appendNode(tail, startX, startY);
                    if (tooManyRoutes()) {
                        return true;
                    }
                }
            }
        }
        // The loop ends when every direction is closed or remaining drops below 20. The result is
        // true even if no node past the start was appended.
        return true;
    }

    final boolean isInLaneWith(Actor other) {
        if (other == null) {
            return false;
        }
        boolean facingLeft = (this.flags & 1) != 0;
        boolean targetLeft = (this.posX2 - other.posX2) > 0;
        boolean close = GameCanvas.absValue(this.posX2 - other.posX2) < 5120;
        // True within one tile horizontally, or when other lies on the side this actor faces. Bit
        // 0 of flags means facing left.
        if (close || (facingLeft && targetLeft) || (!facingLeft && !targetLeft)) {
            return true;
        }
        return false;
    }

    final boolean isAirborne() {
        return (this.flags & 65536) != 0 || this.kind == 2;
    }

    final int getTileIndex() {
        int tileX = (this.posX2 >> 8) / 20;
        int tileY = (this.posY2 >> 8) / 20;
        // animState is allocated on first use with 13 slots shared with updateTileIndices. Slot 8
        // caches the centre tile.
        if (this.animState == null) {
            this.animState = new int[13];
        }
        this.animState[8] = GameWorld.getTile(tileX, tileY);
        return this.animState[8];
    }

    final boolean isFacingLeft() {
        return (this.flags & 1) != 0;
    }

    final void switchLane() {
        if (this.posY2 <= GameWorld.player.posY2) {
            // The shift is 3840, which is 15 pixels, away from the player, moving up on a tie. The
            // position is kept even when the new tile fails the check.
            this.posY2 -= 3840;
        } else {
            this.posY2 += 3840;
        }
        if (!Actor.isVehicleType(getTileIndex())) {
            resetAi();
            this.attrs[20] = 30;
            this.attrs[29] = 30;
        }
    }

    final void flagForRemoval() {
        // This only marks the actor; the removal itself happens wherever GameWorld.purgePending
        // is handled.
        this.flags |= 32768;
        GameWorld.purgePending = true;
    }

    final void release() {
        // The camera goes back to the full screen. attrs[0] values 0 and 1 clear target slots 0
        // and 2; any other value leaves the slots alone.
        if (GameWorld.cameraTarget != null && GameWorld.cameraTarget == this) {
            GameWorld.cameraTarget = null;
            Config2.moveBounds[0] = 0;
            Config2.moveBounds[1] = 0;
            Config2.moveBounds[2] = GameWorld.screenRect[2];
            Config2.moveBounds[3] = GameWorld.screenRect[3];
            if (this.attrs[0] == 0) {
                GameWorld.targetSlots[0] = 0;
            } else if (this.attrs[0] == 1) {
                GameWorld.targetSlots[2] = 0;
            }
        }
        if (GameWorld.lockedTarget != null && GameWorld.lockedTarget == this) {
            GameWorld.lockedTarget = null;
            GameWorld.refreshTargets(GameWorld.targetSlots);
        }
        this.sprite = null;
        this.effectSprite = null;
        this.effect = null;
        // effect2 is released before being dropped; the other references are just cleared.
        if (this.effect2 != null) {
            this.effect2.release();
            this.effect2 = null;
        }
    }

    final boolean isSpecialState() {
        return this.attrs[19] == 25;
    }

    final int getAnimStep() {
        return this.sprite == null || this.sprite.animSet == null ? -1 : this.sprite.frameIndex;
    }

    final int getAnimLength() {
        return this.sprite == null || this.sprite.animSet == null ? 0 : this.sprite.getFrameCount();
    }

    final int getClampedStep() {
        // With no animation this returns -1. Otherwise the step is clamped to length - 1, which is
        // also -1 when the length is 0.
        int animStep = getAnimStep();
        if (animStep >= getAnimLength()) {
            animStep = getAnimLength() - 1;
        }
        return animStep;
    }

    final void syncFlipFlag() {
        if (this.sprite == null) {
            return;
        }
        if ((this.flags & 1) != 0) {
            this.sprite.drawFlags |= 1;
        } else if ((this.flags & 1) == 0) {
            // -2 is ~1, clearing only bit 0, so the sprite mirrors the actor's facing bit.
            this.sprite.drawFlags &= -2;
        }
    }

    final boolean isInTileRange() {
        // animState must already exist; getTileIndex or updateTileIndices creates it.
        int tile = this.animState[8];
        return tile == 5 || tile == 6 || tile == 7 || tile == 4;
    }

    final void applyMovement() {
        // Integer division truncates, so small values vanish under scaled time. For example, velX
        // 1 with divisor 2 does not move.
        if (GameWorld.scaledTime) {
            this.velX += this.accelX / GameWorld.timeDivisor;
            this.velY += this.accelY / GameWorld.timeDivisor;
            this.posX2 += this.velX / GameWorld.timeDivisor;
            this.posY2 += this.velY / GameWorld.timeDivisor;
        } else {
            this.velX += this.accelX;
            this.velY += this.accelY;
            this.posX2 += this.velX;
            this.posY2 += this.velY;
        }
        // Acceleration lasts one call and must be reapplied each tick.
        this.accelX = 0;
        this.accelY = 0;
    }

    final boolean isStunned2() {
        return (this.attrs[2] & 4096) != 0;
    }

    final void updateFlags() {
        // Active actors keep their flags untouched. Otherwise bits 16 and 32 are cleared before
        // kind-based bits are set.
        if (isActive3()) {
            return;
        }
        this.flags &= -33;
        this.flags &= -17;
        if (this.kind == 101 || this.kind == 20 || this.kind == 25 || this.kind == 30 || (this.kind == 104 && this.attrs[2] == 11) || (this.kind == 5 && this.attrs[5] == 3)) {
            this.flags |= 4;
        }
        if (this.kind == 20 || this.kind == 25) {
            this.flags |= 8;
        }
        if (this.kind == 100 && this.attrs[0] == 6) {
            this.flags |= 4;
            // The timer starts at 90000 only when it is not already running.
            if (elapsedTime <= 0) {
                elapsedTime = 90000;
            }
        }
    }
    /**
     * This is the inverse of restoreOffset, but the 8 fractional bits are lost. For example, posX2
     * = 1300 restores to 1280 when the offset is unchanged.
     */
    final void saveOffset() {
        this.posX = (this.posX2 >> 8) - Sprite.offsetX(1);
        this.posY = (this.posY2 >> 8) - Sprite.offsetY(1);
    }

    final void restoreOffset() {
        this.posX2 = (this.posX + Sprite.offsetX(1)) << 8;
        this.posY2 = (this.posY + Sprite.offsetY(1)) << 8;
    }

    public final void updateTileIndices() {
        // Bounds are refreshed first, so the hitBox corners match the current position.
        updateBounds(1);
        int tileX = (this.posX2 >> 8) / 20;
        int tileY = (this.posY2 >> 8) / 20;
        int tileY1 = (this.hitBox[1] >> 8) / 20;
        int tileY3 = (this.hitBox[3] >> 8) / 20;
        int tileX0 = (this.hitBox[0] >> 8) / 20;
        int tileX2 = (this.hitBox[2] >> 8) / 20;
        if (this.animState == null) {
            this.animState = new int[13];
        }
        // Slots 0 to 7 sample the hitBox corners and edge midpoints, slot 8 the centre tile, and
        // slots 9 to 12 the neighbours above, left, right and below.
        this.animState[1] = GameWorld.getTile(tileX, tileY1);
        this.animState[4] = GameWorld.getTile(tileX0, tileY1);
        this.animState[5] = GameWorld.getTile(tileX2, tileY1);
        this.animState[6] = GameWorld.getTile(tileX0, tileY3);
        this.animState[7] = GameWorld.getTile(tileX2, tileY3);
        this.animState[3] = GameWorld.getTile(tileX, tileY3);
        this.animState[0] = GameWorld.getTile(tileX0, tileY);
        this.animState[2] = GameWorld.getTile(tileX2, tileY);
        this.animState[8] = GameWorld.getTile(tileX, tileY);
        this.animState[10] = GameWorld.getTile(tileX - 1, tileY);
        this.animState[11] = GameWorld.getTile(tileX + 1, tileY);
        this.animState[9] = GameWorld.getTile(tileX, tileY - 1);
        this.animState[12] = GameWorld.getTile(tileX, tileY + 1);
    }
    final void beginSpecial() {
        setAction(93, 1);
        setState2(37);
    }

    final void releaseCompanion() {
        if (this.ally != null) {
            // Dropping the reference makes the next placeCompanion create a new ally.
            this.ally.flagForRemoval();
            this.ally = null;
        }
    }

    final void activateCompanion() {
        if (this.ally != null) {
            // This sets bits 4 and 8 and clears 16; deactivateCompanion does the exact reverse.
            this.ally.flags &= -17;
            this.ally.flags |= 8;
            this.ally.flags |= 4;
        }
    }

    public final boolean isRooted() {
        return this.attrs[17] == 2;
    }

    final void deactivateCompanion() {
        if (this.ally != null) {
            this.ally.flags |= 16;
            this.ally.flags &= -9;
            this.ally.flags &= -5;
        }
    }

    public final void clearPath() {
        if (this.currentWayPoint != null && this.currentWayPoint.next != null) {
            // Nodes after the head are recycled; the head itself is only dropped.
            this.currentWayPoint.next.recycleChain();
        }
        this.currentWayPoint = null;
    }

    public final boolean isConfused() {
        return this.attrs[17] == 3;
    }

    public final void assignAttacker(Actor attacker) {
        GameWorld.player.holder = attacker;
        GameWorld.player.setState2(41);
        // 3584 is 14 pixels per tick, pushing the player the way this actor faces.
        GameWorld.player.velX = 3584;
        if (isFacingLeft()) {
            GameWorld.player.velX = -3584;
            GameWorld.player.setFacing(true);
        } else {
            GameWorld.player.setFacing(false);
        }
        GameWorld.player.velY = 0;
        GameWorld.startShake(10);
        // state is written directly, bypassing setState2.
        attacker.state = 1;
    }

    final boolean isImmune() {
        return (this.attrs[2] & 512) != 0;
    }

    final boolean isLocked3() {
        return (this.attrs[2] & 32) != 0;
    }

    final void prepareCharge() {
        if (this.attrs[9] > 0 && !isDisabled2()) {
            if (GameWorld.player.velX > 0) {
                // The target point is 240 pixels (61440) on the side opposite to the player's
                // horizontal motion.
                this.attrs[26] = this.posX2 - 61440;
            } else {
                this.attrs[26] = this.posX2 + 61440;
            }
            this.attrs[27] = GameWorld.player.bounds[3];
            // This actor matches the player's speed only when at or above the player's bounds[3]
            // line.
            if (this.posY2 <= this.attrs[27]) {
                this.velX = GameWorld.player.velX;
            } else {
                this.velX = 0;
            }
            setState2(50);
        }
    }

    final void resetAi() {
        this.attrs[9] = 0;
        this.holder = null;
        // A state-14 actor refreshes the flags of its attrs[13] actor before its own reset.
        if (this.state == 14 && this.attrs[13] > 0) {
            Actor other = GameWorld.findActorById(this.attrs[13]);
            if (other != null) {
                other.updateFlags();
            }
        }
        if (isDisabled2()) {
            // Hidden and outside the play area, attrs[9] is restored to 50 and the method returns.
            // Like the disabled path below, this skips the linked-actor reset at the end.
            if (isHidden4() && !GameWorld.contains(this.bounds, GameWorld.playArea)) {
                this.attrs[9] = 50;
                return;
            }
            this.velX = 0;
            this.velY = 0;
            GameWorld.showPage(this.posX2, this.posY2, -1, false, false, false, 50);
            setAction(167, 1);
            // overlaySprite must be set whenever a disabled actor is reset.
            this.overlaySprite.setAnimation(11, -1);
            setState2(12);
            return;
        }
        switch (this.attrs[19]) {
            case 25:
                onDefeat(false);
                break;
            case 34:
                this.attrs[9] = 0;
                setAction(101, 1);
                setState2(40);
                break;
            case 39:
                setAction(45, 1);
                setState2(23);
                break;
            default:
                // Without critical, a roll above 15 takes the first branch unless
                // Config2.attackReady, so actions 115 and 126 occur only when attackReady is true.
                // Rolls of 15 or less give 88.
                int roll = GameCanvas.randomInRange(0, 100);
                if (isHidden2() || isStunned2()) {
                    this.depth = 20;
                    setAction(145, 1);
                } else {
                    if (critical || (roll > 15 && !Config2.attackReady)) {
                        if (GameWorld.player.stance == 3) {
                            setAction(178, 1);
                        } else {
                            if (critical) {
                                GameWorld.bonusTimer = 15;
                            }
                            setAction(123, 1);
                            GameWorld.popupY[9] = 120;
                            GameWorld.popupTimer[9] = 12;
                            GameWorld.popupFrames[9] = 14;
                            GameWorld.popupValues[9]++;
                            GameWorld.popupHold[9] = 5;
                            GameWorld.counters[1]++;
                            GameWorld.player.attrs[19]++;
                            GameWorld.playSound(40);
                        }
                    } else if (roll > 33 && roll <= 66) {
                        setAction(115, 1);
                    } else if (roll > 66 && roll <= 100) {
                        setAction(126, 1);
                    } else {
                        setAction(88, 1);
                    }
                }
                setState2(12);
                if (!isLocked3()) {
                    updateOverlay(this);
                }
                break;
        }
        if (this.linkedActor == null) {
            this.linkedActor = GameWorld.findActorById(this.attrs[18]);
        }
        // Only a kind 6 linked actor is restarted. Bit 0 from its attrs[11] can set its facing
        // flag but never clear it.
        if (this.linkedActor != null && this.linkedActor.kind == 6) {
            this.linkedActor.state = 0;
            this.linkedActor.setAction(this.linkedActor.attrs[0], -1);
            this.linkedActor.flags |= this.linkedActor.attrs[11] & 1;
        }
        this.linkedActor = null;
    }
    static int cursorIndex;
    static int attackSpeed;
    public static int alpha;
    private static int[] idleAnimTable;
    SpeechBubble childBubble;
    
    static {
        Actor.cursorIndex = 0;
        Actor.attackSpeed = 0;
        Actor.idleAnimTable = new int[] { 25, 27, 27, 30, 32, 32, 34 };
    }
    
    /**
     * Draws this actor according to its kind. Bit 0x80 of flags hides the actor, but input is
     * still handled first for every kind except 25.
     */
    public final void draw(final CanvasPainter canvasPainter) {
        if (this.kind != 25) {
            this.saveOffset();
        }
        if ((this.flags & 0x80) == 0x0) {
            switch (this.kind) {
                case 0: {
                    if (GameWorld.player.useSpecialDraw) {
                        this.drawSplit(canvasPainter);
                        break;
                    }
                    this.draw2(canvasPainter);
                    break;
                }
                case 1: {
                    // Frozen actors do not advance. When animation 103 finishes, it moves on to
                    // 104.
                    if (!GameWorld.isFrozen(this)) {
                        this.sprite.update(GameCanvas.frameDelta);
                        final int frameIndex = this.getFrameIndex();
                        if (this.sprite.isAnimDone()) {
                            if (frameIndex == 103) {
                                this.setAction(104, -1);
                            }
                        }
                    }
                    if (this.isDisabled2()) {
                        int[] overlayPalette = null;
                        // Slot 0 is swapped for slot 2 just for this paint and restored right
                        // after it.
                        if (this.overlaySprite.animSet.palettes != null) {
                            overlayPalette = this.overlaySprite.animSet.palettes[0];
                            this.overlaySprite.animSet.palettes[0] = this.overlaySprite.animSet.palettes[2];
                        }
                        this.overlaySprite.setPosition(this.posX, this.posY);
                        this.overlaySprite.update(GameCanvas.frameDelta);
                        // An opacity of 0 or 100 leaves the sprite as it is. Any override is reset
                        // to -1 after the paint, so other draws of the sprite are unaffected.
                        if (this.attrs[11] > 0 && this.attrs[11] != 100) {
                            this.overlaySprite.opacity = this.attrs[11];
                        }
                        this.overlaySprite.paint();
                        if (this.attrs[11] > 0 && this.attrs[11] != 100) {
                            this.overlaySprite.opacity = -1;
                        }
                        if (overlayPalette != null) {
                            this.overlaySprite.animSet.palettes[0] = overlayPalette;
                        }
                    }
                    int[] array6 = null;
                    int[] array5 = null;
                    // Only one tint applies per frame: stunned wins over flying, and flying wins
                    // over blocked. activeMask is reset to 0 after the paint below.
                    if (this.isStunned()) {
                        this.sprite.animSet.activeMask = 1;
                        if (this.sprite.animSet.palettes != null) {
                            array6 = this.sprite.animSet.palettes[0];
                            this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[6];
                        }
                    }
                    else if (this.isFlying2()) {
                        this.sprite.animSet.activeMask = 2;
                        if (this.sprite.animSet.palettes != null) {
                            array6 = this.sprite.animSet.palettes[0];
                            array5 = this.sprite.animSet.palettes[1];
                            this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[7];
                            this.sprite.animSet.palettes[1] = this.sprite.animSet.palettes[7];
                        }
                    }
                    else if (this.isBlocked2()) {
                        this.sprite.animSet.activeMask = 3;
                        if (this.sprite.animSet.palettes != null) {
                            array6 = this.sprite.animSet.palettes[0];
                            array5 = this.sprite.animSet.palettes[1];
                            this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[8];
                            this.sprite.animSet.palettes[1] = this.sprite.animSet.palettes[8];
                        }
                    }
                    else {
                        this.sprite.animSet.setPalette(this.animIndex);
                    }
                    this.sprite.setPosition(this.posX, this.posY);
                    if (this.attrs[11] > 0 && this.attrs[11] != 100) {
                        this.sprite.opacity = this.attrs[11];
                    }
                    if (this.attrs[9] > 0 && this.isHidden2()) {
                        Actor.cursorIndex = 2;
                        // Bounds are in world units with 8 fractional bits, so this is half the
                        // bounds width in pixels plus 6. For example, a width of 40 << 8 gives 40
                        // / 2 + 6 = 26, so the area below is 52 pixels wide and 106 tall, starting
                        // 120 above posY.
                        final int n = (this.bounds[2] - this.bounds[0] >> 8 >> 1) + 6;
                        GameCanvas.drawAtScreen(this.posX - n, this.posY - 120, n << 1, 106);
                        this.sprite.paint();
                        // The sprite is painted between a call around the actor and this call over
                        // the whole 240x320 screen, so keep the paint between the two.
                        GameCanvas.drawAtScreen(0, 0, 240, 320);
                    }
                    else if (GameWorld.currentLevel == 6) {
                        Actor childActor = null;
                        for (int n2 = 0; n2 < GameWorld.actorCount; ++n2) {
                            final Actor actor = GameWorld.actors[n2];
                            // The null check on attrs must stay before attrs[0] and attrs[1] are
                            // indexed. Only actors whose bounds already overlap this actor's
                            // bounds are tested further.
                            if (actor.kind == 19 && actor.attrs != null && actor.attrs[0] == 44 && actor.attrs[1] >= 9 && actor.attrs[1] <= 11 && GameWorld.rectsOverlap(this.bounds, actor.bounds)) {
                                // Order matters here. The attack rect is refreshed and tested
                                // first, then the hit box with mode 1. A hit-box match counts only
                                // while nothing has matched yet, but a later attack-rect match
                                // still replaces an earlier one.
                                actor.updateBounds(0);
                                if (GameWorld.rectsOverlap(this.bounds, actor.attackRect)) {
                                    childActor = actor;
                                }
                                actor.updateBounds(1);
                                if (childActor == null && GameWorld.rectsOverlap(this.bounds, actor.hitBox)) {
                                    childActor = actor;
                                }
                            }
                        }
                        if (childActor != null) {
                            if (this.childActor == null) {
                                // The child is spawned once and reused on later frames. It copies
                                // this actor's animation, frame, position and flags every frame,
                                // and it is removed as soon as no matching actor overlaps.
                                this.childActor = GameWorld.createEffect(this.posX2, this.posY2, 1, this.getFrameIndex());
                            }
                            this.childActor.setAction(this.getFrameIndex(), -1);
                            this.childActor.sprite.setFrame(this.getAnimStep());
                            this.childActor.posX2 = this.posX2;
                            this.childActor.posY2 = this.posY2;
                            this.childActor.depth = 102;
                            this.childActor.flags = this.flags;
                            this.childActor.owner = childActor;
                        }
                        else if (this.childActor != null) {
                            this.childActor.flagForRemoval();
                            this.childActor = null;
                        }
                        this.sprite.paint();
                    }
                    else {
                        this.sprite.paint();
                    }
                    // The original palette slots must be put back after painting, or every later
                    // draw with this animation set keeps the swapped palette. They stay null when
                    // the set has no palettes, so the restore is skipped.
                    if (array6 != null) {
                        this.sprite.animSet.palettes[0] = array6;
                    }
                    if (array5 != null) {
                        this.sprite.animSet.palettes[1] = array5;
                    }
                    this.sprite.animSet.activeMask = 0;
                    if (this.attrs[11] > 0 && this.attrs[11] != 100) {
                        this.sprite.opacity = -1;
                    }
                    // This refreshes attackRect, which positions the effect below.
                    this.updateBounds(0);
                    if (this.effectSprite != null && !this.effectSprite.isAnimDone()) {
                        int posX3 = 0;
                        int posY3 = 0;
                        final int frameIndex2 = this.getFrameIndex();
                        switch (frameIndex2) {
                            default: {
                                posX3 = this.attackRect[2];
                                // The shift applies after the addition, so this is the vertical
                                // midpoint of the attack rect. For example, 1000 and 3000 give
                                // 2000.
                                posY3 = this.attackRect[1] + this.attackRect[3] >> 1;
                                break;
                            }
                            case 62:
                            case 115:
                            case 116: {
                                posX3 = this.posX2;
                                posY3 = this.posY2;
                                break;
                            }
                        }
                        this.effectSprite.drawFlags = this.sprite.drawFlags;
                        // An effect at world (0, 0) is not painted.
                        if (posX3 != 0 || posY3 != 0) {
                            this.effectSprite.setPosition(GameWorld.decodeBit(posX3), GameWorld.scaledOffset(posY3));
                            this.effectSprite.paint();
                        }
                    }
                    if (this.isSpecialFlag() || this.state == 62) {
                        if (this.attrs[29] > 0 && this.attrs[9] > 0) {
                            // The shift applies to the sum, so the screen x (220 when facing left,
                            // otherwise 20) plus the camera offset becomes a world coordinate with
                            // 8 fractional bits.
                            if (this.placeCompanion(51, this.isFacingLeft() ? (220 + Sprite.offsetX(1) << 8) : (20 + Sprite.offsetX(1) << 8), this.posY2)) {
                                this.activateCompanion();
                            }
                        }
                        else {
                            this.deactivateCompanion();
                        }
                    }
                    // The boss bar is drawn only while attrs[9] is positive and the actor is not
                    // highlighted.
                    if (this.attrs[9] > 0 && this.isBoss() && !this.isHighlighted()) {
                        this.drawHealthBar(this.attrs[9], this.attrs[32], this.posX - 20, this.posY - 80, 38, 6, false);
                    }
                    break;
                }
                case 2: {
                    if (this.attrs[0] == 10 || this.attrs[0] == 11 || this.attrs[0] == 12) {
                        return;
                    }
                    if (this.effectSprite != null && this.state == 1) {
                        if (this.attrs[0] == 9) {
                            // The low bit of the effect delay is set only for attrs[8] strictly
                            // between 64 and 192, and cleared otherwise.
                            if (this.attrs[8] > 64 && this.attrs[8] < 192) {
                                final Sprite effectSprite3 = this.effectSprite;
                                effectSprite3.drawFlags |= 0x1;
                            }
                            else {
                                final Sprite effectSprite4 = this.effectSprite;
                                // This mask clears only bit 0.
                                effectSprite4.drawFlags &= 0xFFFFFFFE;
                            }
                            this.effectSprite.setPosition(this.posX, this.posY);
                            this.effectSprite.paint();
                        }
                        else {
                            this.drawEffect(canvasPainter, this.attrs[0]);
                        }
                    }
                    if (this.sprite != null && (this.state == 3 || this.state == 4)) {
                        this.sprite.setPosition(this.posX, this.posY);
                        this.sprite.paint();
                        break;
                    }
                    break;
                }
                case 3:
                case 14:
                case 15:
                case 17:
                case 21:
                case 23:
                case 28:
                case 29: {
                    this.sprite.animSet.setPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    // Kind 29 also draws its bounds.
                    if (this.kind != 29) {
                        break;
                    }
                    this.drawBounds(canvasPainter);
                    break;
                }
                case 4: {
                    // This object type processes the world instead of drawing a sprite.
                    if (GameWorld.objectTypes[this.attrs[0]] == 46) {
                        GameWorld.processAll();
                        break;
                    }
                    this.sprite.animSet.setPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    break;
                }
                case 5: {
                    if (GameWorld.digitFonts[22] != null) {
                        final int frameIndex3 = this.getFrameIndex();
                        // Only these frame indices map to HUD frames 15 and 16, and other frames
                        // draw nothing. The low two flag bits are passed through to drawFrame.
                        if (frameIndex3 == 0 || frameIndex3 == 4 || frameIndex3 == 5) {
                            GameWorld.digitFonts[22].draw(canvasPainter, 15, 0, this.posX, this.posY, this.flags & 0x3);
                        }
                        else if (frameIndex3 == 1 || frameIndex3 == 3 || frameIndex3 == 6) {
                            GameWorld.digitFonts[22].draw(canvasPainter, 16, 0, this.posX, this.posY, this.flags & 0x3);
                        }
                    }
                    if (this.attrs[14] != -1 && this.attrs[14] != 100) {
                        this.sprite.opacity = this.attrs[14];
                    }
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    this.sprite.opacity = -1;
                    if (this.effectSprite != null) {
                        this.effectSprite.setPosition(this.isFacingLeft() ? 20 : 220, this.posY);
                        this.effectSprite.paint();
                    }
                    if (GameWorld.effect == null && this.isActive3() && this.attrs[5] == 2) {
                        this.drawHealthBar(this.attrs[2], 100, this.posX + 30, this.posY - 80, 50, 6, false);
                        break;
                    }
                    break;
                }
                case 6: {
                    this.sprite.animSet.setPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    if (this.state == 6 && this.effectSprite != null) {
                        this.effectSprite.setPosition(GameWorld.decodeBit(this.attrs[5]), GameWorld.scaledOffset(this.attrs[6]));
                        this.effectSprite.paint();
                        break;
                    }
                    break;
                }
                case 7: {
                    switch (this.attrs[0]) {
                        case 1: {
                            if (this.owner == null) {
                                return;
                            }
                            this.sprite.setPosition(this.posX, this.posY);
                            int[] array6 = null;
                            int[] array5 = null;
                            if (this.sprite.animSet.palettes != null) {
                                array6 = this.sprite.animSet.palettes[0];
                                array5 = this.sprite.animSet.palettes[1];
                                this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[9];
                                this.sprite.animSet.palettes[1] = this.sprite.animSet.palettes[9];
                            }
                            // The sprite is painted once for each of the owner's attack rect and
                            // hit box that overlaps, each time within that box converted to screen
                            // coordinates.
                            if (GameWorld.rectsOverlap(this.bounds, this.owner.attackRect)) {
                                final int y = GameWorld.decodeBit(this.owner.attackRect[0]);
                                final int ad = GameWorld.scaledOffset(this.owner.attackRect[1]);
                                GameCanvas.drawAtScreen(y, ad, GameWorld.decodeBit(this.owner.attackRect[2]) - y, GameWorld.scaledOffset(this.owner.attackRect[3]) - ad);
                                this.sprite.paint();
                            }
                            if (GameWorld.rectsOverlap(this.bounds, this.owner.hitBox)) {
                                final int y2 = GameWorld.decodeBit(this.owner.hitBox[0]);
                                final int ad2 = GameWorld.scaledOffset(this.owner.hitBox[1]);
                                GameCanvas.drawAtScreen(y2, ad2, GameWorld.decodeBit(this.owner.hitBox[2]) - y2, GameWorld.scaledOffset(this.owner.hitBox[3]) - ad2);
                                this.sprite.paint();
                            }
                            if (array6 != null) {
                                // array5 is filled together with array6, so both slots are
                                // restored under the one check.
                                this.sprite.animSet.palettes[0] = array6;
                                this.sprite.animSet.palettes[1] = array5;
                            }
                            GameCanvas.drawAtScreen(0, 0, 240, 320);
                            return;
                        }
                        case 7: {
                            // For attrs[1] from 23 to 30, there are five records of three values
                            // from attrs[10]: frame, world x and world y. For example, record 2
                            // reads attrs[16], attrs[17] and attrs[18]. A frame of 0 is skipped.
                            if (this.attrs[1] >= 23 && this.attrs[1] <= 30) {
                                for (int n4 = 0; n4 < 5; ++n4) {
                                    if (this.attrs[n4 * 3 + 10] != 0) {
                                        this.sprite.animSet.draw(canvasPainter, this.attrs[n4 * 3 + 10], 0, GameWorld.decodeBit(this.attrs[n4 * 3 + 10 + 1]), GameWorld.scaledOffset(this.attrs[n4 * 3 + 10 + 2]), 0);
                                    }
                                }
                                break;
                            }
                            if (this.attrs[1] == 39) {
                                this.updateFollowing();
                                // The actor is removed once its bounds leave the view.
                                if (GameWorld.rectsOverlap(this.bounds, GameWorld.viewBounds)) {
                                    break;
                                }
                                this.flagForRemoval();
                                break;
                            }
                            if (this.attrs[1] == 40) {
                                this.updateFollowing();
                                // The actor is kept only while the owner exists, owner flag 0x8000
                                // is clear, and the owner is not kind 2 in state 2.
                                if (this.owner != null && (this.owner.flags & 0x8000) == 0 && (this.owner.kind != 2 || this.owner.state != 2)) {
                                    break;
                                }
                                this.flagForRemoval();
                            }
                            break;
                        }
                        case 9: {
                            this.sprite.setPosition(this.posX, this.posY);
                            this.sprite.paint();
                            break;
                        }
                        case 14: {
                            if (this.attrs[1] == 6) {
                                if (this.owner != null) {
                                    // Two copies are painted mirrored around (n6, n7), each offset
                                    // by attrs[5] * 10 pixels. For example, attrs[5] = 3 puts them
                                    // 30 pixels left and right. In the other branch the offset is
                                    // 0, so both copies land on the owner's point.
                                    int n5 = this.owner.attrs[5] * 10;
                                    int n6 = GameWorld.player.posX;
                                    int n7 = GameWorld.player.posY;
                                    if (this.owner.attrs[5] != 0 && this.owner.attrs[16] <= 0) {
                                        this.sprite.setAnimation(6, -1);
                                    }
                                    else {
                                        this.sprite.setAnimation(21, -1);
                                        n5 = 0;
                                        n6 = (this.owner.attrs[11] >> 8) - Sprite.offsetX(1);
                                        n7 = (this.owner.attrs[12] >> 8) - Sprite.offsetY(1);
                                    }
                                    this.sprite.setPosition(n6 - n5, n7);
                                    this.sprite.paint();
                                    this.sprite.setPosition(n6 + n5, n7);
                                    this.sprite.paint();
                                    // && binds tighter than ||, so the owner is dropped when it is
                                    // in state 9 with attrs[16] at least 44, or when isInactive
                                    // reports it.
                                    if (this.owner.state == 9 && this.owner.attrs[16] >= 44 || isInactive(this.owner)) {
                                        this.owner = null;
                                        this.flagForRemoval();
                                    }
                                    // Returning skips the shared paint after the inner switch, and
                                    // it also skips the child bubble check at the end of draw.
                                    return;
                                }
                                // With no owner, the actor is flagged for removal, but the break
                                // still reaches the shared paint below for this frame.
                                this.flagForRemoval();
                            }
                            break;
                        }
                        case 36: {
                            this.sprite.setAnimation(this.getFrameIndex(), -1);
                            if (this.owner == null || (this.owner.flags & 0x8000) != 0x0) {
                                this.flagForRemoval();
                                break;
                            }
                            break;
                        }
                    }
                    // This paint runs for every attrs[0] case that reaches the break, and for
                    // attrs[0] values with no case.
                    if (this.attrs[3] > 0 && this.attrs[3] != 100) {
                        this.sprite.opacity = this.attrs[3];
                    }
                    this.sprite.animSet.setPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    // Flag 6 is set only around this paint.
                    if (this.attrs[0] == 6) {
                        GameCanvas.setFlag(6);
                    }
                    this.sprite.paint();
                    if (this.attrs[0] == 6) {
                        GameCanvas.clearFlag(6);
                    }
                    this.sprite.opacity = -1;
                    break;
                }
                case 8: {
                    if (this.attrs[1] > 0 && this.attrs[1] != 100) {
                        this.sprite.opacity = this.attrs[1];
                    }
                    if (this.attrs[2] == 0) {
                        this.sprite.animSet.activeMask = 0;
                    }
                    if (this.attrs[10] == 1) {
                        // attrs[11] rises by 5 per drawn frame up to 100 while attrs[10] is 1, and
                        // otherwise falls by 10 down to 0. For example, from 0 it takes 20 frames
                        // to reach full, and from 100 it takes 10 frames to clear.
                        this.attrs[11] += 5;
                        if (this.attrs[11] >= 100) {
                            this.attrs[11] = 100;
                        }
                    }
                    else if (this.attrs[11] > 0) {
                        this.attrs[11] -= 10;
                        if (this.attrs[11] < 0) {
                            this.attrs[11] = 0;
                        }
                    }
                    int[] array6 = null;
                    int[] array5 = null;
                    if (this.attrs[2] == 0 && this.sprite.animSet.palettes != null) {
                        array6 = this.sprite.animSet.palettes[0];
                        array5 = this.sprite.animSet.palettes[1];
                        this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[6];
                        this.sprite.animSet.palettes[1] = this.sprite.animSet.palettes[7];
                    }
                    if (this.attrs[11] > 0) {
                        GameWorld.drawSprite(canvasPainter, this, -2, -2, -1073741824);
                        GameWorld.drawSprite(canvasPainter, this, 0, -1, -2);
                    }
                    else {
                        this.sprite.setPosition(this.posX, this.posY);
                        this.sprite.paint();
                    }
                    this.sprite.opacity = -1;
                    this.sprite.animSet.activeMask = -1;
                    if (array6 != null) {
                        this.sprite.animSet.palettes[0] = array6;
                        this.sprite.animSet.palettes[1] = array5;
                    }
                    if (this.attrs[0] == 0 && this.needsRedraw()) {
                        canvasPainter.setColor(16777215);
                        GameCanvas.drawAt(canvasPainter, this.posX - 12, this.posY - 60, 24, 4);
                        canvasPainter.setColor(16711680);
                        // The inner bar is up to 22 pixels inside the 24-pixel frame. For example,
                        // attrs[5] = 5 of attrs[14] = 10 draws 11 pixels. attrs[14] must not be
                        // zero.
                        GameCanvas.drawAt(canvasPainter, this.posX - 12 + 1, this.posY - 60 + 1, this.attrs[5] * 22 / this.attrs[14], 2);
                    }
                    if (GameWorld.hud != null) {
                        GameWorld.hud.paint(canvasPainter);
                        break;
                    }
                    break;
                }
                case 9: {
                    if (this.attrs[7] == 2) {
                        this.posX = GameWorld.decodeBit(GameWorld.player.posX2);
                        this.posY = GameWorld.scaledOffset(GameWorld.player.posY2);
                    }
                    else if (this.attrs[7] == 4) {
                        this.posX = GameWorld.decodeBit(this.posX2);
                        // Positions left of 0 are moved to 30, and positions right of 240 are
                        // moved to 210. Positions from 0 to 240 are kept.
                        if (this.posX < 0) {
                            this.posX = 30;
                        }
                        else if (this.posX > 240) {
                            this.posX = 210;
                        }
                        this.posY = GameWorld.scaledOffset(this.posY2);
                    }
                    else {
                        // This runs in addition to the call at the top of draw, so the screen
                        // position is worked out twice this frame.
                        this.saveOffset();
                    }
                    this.sprite.animSet.setPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    if (this.effectSprite != null) {
                        this.effectSprite.paint();
                    }
                    if (this.getFrameIndex() != 52 || GameWorld.hudValue <= 0) {
                        break;
                    }
                    GameWorld.drawCounter(canvasPainter, this.posX, this.posY - 40 - 5, GameWorld.animFrame, GameWorld.hudValue);
                    break;
                }
                case 10: {
                    if (this.attrs[6] > 0 && this.attrs[5] == 1 && this.attrs[9] == 1) {
                        if (this.attrs[7] == 0) {
                            this.posX = 220;
                        }
                        else if (this.attrs[7] == 1) {
                            this.posX = 20;
                        }
                        this.posY = 160;
                        this.sprite.animSet.setPalette(this.animIndex);
                        this.sprite.setPosition(this.posX, this.posY);
                        this.sprite.paint();
                    }
                    break;
                }
                case 11: {
                    this.sprite.setPosition(this.posX, this.posY);
                    if (this.attrs[2] > 0 && this.attrs[2] != 100) {
                        this.sprite.opacity = this.attrs[2];
                    }
                    this.sprite.paint();
                    this.sprite.opacity = -1;
                    // Drawing the bar also sets GameWorld.attackPending.
                    if (this.state != 0 && this.state != 6 && this.state != 5 && this.state != 7 && !this.isActive2() && this.attrs[1] > 0) {
                        GameWorld.attackPending = true;
                        this.drawHealthBar(this.attrs[1], this.attrs[15], this.posX - 30, this.posY - 40, 60, 6, CombatAi.isProjectileType(this.getFrameIndex()));
                        break;
                    }
                    break;
                }
                case 12: {
                    final int frameIndex4 = this.getFrameIndex();
                    int[] array5 = null;
                    if (this.attrs[7] == 4) {
                        if (this.attrs[21] % 2 != 0 && this.sprite.animSet.palettes != null) {
                            array5 = this.sprite.animSet.palettes[1];
                            this.sprite.animSet.palettes[1] = this.sprite.animSet.palettes[3];
                        }
                    }
                    else if (this.attrs[7] != 0 && frameIndex4 != 4 && frameIndex4 != 3 && this.sprite.animSet.palettes != null) {
                        array5 = this.sprite.animSet.palettes[1];
                        this.sprite.animSet.palettes[1] = this.sprite.animSet.palettes[3];
                    }
                    this.sprite.setPosition(this.posX, this.posY);
                    if (frameIndex4 != 4 && frameIndex4 != 3) {
                        // Each frame covers an equal slice of the range attrs[12]..attrs[13], and
                        // the step is clamped to the last frame. For example, 0..100 over 5 frames
                        // gives slices of 20, so attrs[4] = 100 gives step 5, which is clamped to
                        // 4. The range must be at least the animation length, or n8 is zero and
                        // the division throws. A value below attrs[12] gives a negative step,
                        // which is not clamped.
                        int n8 = (this.attrs[13] - this.attrs[12]) / this.getAnimLength();
                        int animStep = (this.attrs[4] - this.attrs[12]) / n8;
                        if (animStep >= this.getAnimLength()) {
                            animStep = this.getAnimLength() - 1;
                        }
                        this.sprite.setFrame(animStep);
                    }
                    this.sprite.paint();
                    if (this.effectSprite != null) {
                        this.effectSprite.opacity = this.attrs[10];
                        this.effectSprite.paint();
                        this.effectSprite.opacity = -1;
                    }
                    if (array5 != null) {
                        this.sprite.animSet.palettes[1] = array5;
                    }
                    break;
                }
                case 13: {
                    if (this.attrs[3] >= 15) {
                        this.updateBounds(1);
                        if (this.attrs[1] == 0) {
                            // This draws one piece every 20 pixels, and there are always at least
                            // 2. For example, attrs[3] = 45 gives 4 pieces at posX + 15, 35, 55
                            // and 75.
                            final int n9 = this.attrs[3] / 20 + 2;
                            for (int n10 = 0; n10 < n9; ++n10) {
                                this.sprite.animSet.draw(canvasPainter, 4, 0, n10 * 20 + (this.posX + 15), GameWorld.scaledOffset(this.hitBox[1]), 0);
                                this.sprite.animSet.draw(canvasPainter, 6, 0, n10 * 20 + (this.posX + 15), GameWorld.scaledOffset(this.hitBox[3]), 0);
                            }
                            // The segment runs along hitBox[3], from 15 pixels to n9 * 20 + 15
                            // pixels past posX2, in world units. The player's hit box is passed as
                            // x, y, width and height. The hit applies only when attackBox[2]
                            // reaches at least the player's hitBox[2].
                            if (n9 > 0 && this.attackBox != null && this.attackBox[2] >= GameWorld.player.hitBox[2] && GameWorld.lineIntersectsRect(this.posX2 + (15 << 8), this.hitBox[3], this.posX2 + (n9 * 20 + 15 << 8), this.hitBox[3], GameWorld.player.hitBox[0], GameWorld.player.hitBox[1], GameWorld.player.hitBox[2] - GameWorld.player.hitBox[0], GameWorld.player.hitBox[3] - GameWorld.player.hitBox[1])) {
                                this.dealDamage(GameWorld.player, 10, 3, 0, 0, -1);
                            }
                        }
                    }
                    if (this.attrs[1] == 0 && this.attrs[3] < 15) {
                        // Here effectSprite is used without a null check, so actors with attrs[1]
                        // == 0 must have one.
                        this.effectSprite.setPosition(this.posX + 35 + this.attrs[3], this.posY);
                        this.effectSprite.paint();
                    }
                    this.sprite.animSet.setPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    if (this.attrs[3] >= 15 && this.attrs[1] == 1) {
                        // This draws one piece every 25 pixels starting at 10. For example,
                        // attrs[3] = 55 gives 3 pieces at 10, 35 and 60; the last frame-7 piece is
                        // clamped to 55, and the last piece draws no frame 5.
                        final int n11 = this.attrs[3] / 25 + 1;
                        for (int n12 = 0; n12 < n11; ++n12) {
                            final int n13 = n12 * 25 + 10;
                            if (n12 != n11 - 1) {
                                this.sprite.animSet.draw(canvasPainter, 5, 0, GameWorld.decodeBit(this.hitBox[2] + GameCanvas.cosineOf(32) * n13), GameWorld.scaledOffset(this.hitBox[1] + GameCanvas.sineOf(32) * n13), 0);
                            }
                            int n14;
                            if ((n14 = n13) > this.attrs[3]) {
                                n14 = this.attrs[3];
                            }
                            this.sprite.animSet.draw(canvasPainter, 7, 0, GameWorld.decodeBit(this.hitBox[0] + GameCanvas.cosineOf(32) * n14), GameWorld.scaledOffset(this.hitBox[3] + GameCanvas.sineOf(32) * n14), 0);
                        }
                        // This is tested against the player's attack rect, not the hit box, and
                        // only while attackBox[3] reaches at least the player's hitBox[3].
                        if (n11 > 0 && this.attackBox != null && this.attackBox[3] >= GameWorld.player.hitBox[3] && GameWorld.lineIntersectsRect(this.hitBox[2], this.hitBox[1], this.hitBox[2] + (n11 * 20 + 10) * GameCanvas.cosineOf(32), this.hitBox[1] + (n11 * 20 + 10) * GameCanvas.sineOf(32), GameWorld.player.attackRect[0], GameWorld.player.attackRect[1], GameWorld.player.attackRect[2] - GameWorld.player.attackRect[0], GameWorld.player.attackRect[3] - GameWorld.player.attackRect[1])) {
                            this.dealDamage(GameWorld.player, 10, 3, 0, 0, -1);
                        }
                    }
                    if (this.effectSprite != null) {
                        if (this.attrs[1] == 0) {
                            if (this.attrs[3] < 15) {
                                // With attrs[3] below 15, the effect was already painted at the
                                // same spot above, so it is not painted a second time here.
                                break;
                            }
                            this.effectSprite.setPosition(this.posX + 35 + this.attrs[3], this.posY);
                        }
                        else {
                            // Shifting the product right by 8 gives a pixel offset from posX and
                            // posY. The world positions above add the unshifted product instead.
                            final int n15 = (this.attrs[3] + 15) * GameCanvas.cosineOf(32) >> 8;
                            final int n16 = (this.attrs[3] + 15) * GameCanvas.sineOf(32) >> 8;
                            this.effectSprite.setPosition(this.posX + n15, this.posY + n16);
                            if (GameWorld.player.linkedActor == null || GameWorld.player.linkedActor.kind != 6) {
                                // The depth moves this actor before (19) or after (21) the player
                                // when the player is inside the effect's vertical span, and to 20
                                // otherwise. It is not changed while the player's linked actor is
                                // kind 6.
                                if (GameWorld.player.posY >= this.posY && GameWorld.player.posY <= this.posY + n16) {
                                    if (GameWorld.player.posX < this.posX + n15) {
                                        this.depth = 19;
                                    }
                                    else {
                                        this.depth = 21;
                                    }
                                }
                                else {
                                    this.depth = 20;
                                }
                            }
                        }
                        this.effectSprite.paint();
                        break;
                    }
                    break;
                }
                case 16: {
                    this.sprite.animSet.setPalette(this.animIndex);
                    this.sprite.setPosition(this.attrs[1], this.attrs[2]);
                    this.sprite.paint();
                    break;
                }
                case 18: {
                    this.drawStatus(canvasPainter);
                    break;
                }
                case 19: {
                    this.sprite.animSet.setPalette(this.animIndex);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    break;
                }
                case 20: {
                    if (this.state == 4 || this.state == 2 || this.state == 3) {
                        this.sprite.animSet.setPalette(this.animIndex);
                        this.sprite.setPosition(this.posX, this.posY);
                        this.sprite.paint();
                    }
                    if (this.effectSprite != null && this.state != 4 && this.state != 3) {
                        this.effectSprite.setPosition(this.attrs[1], this.attrs[2]);
                        this.effectSprite.paint();
                    }
                    break;
                }
                case 22: {
                    this.sprite.setPosition(this.posX, this.posY);
                    if (this.attrs[19] > 0) {
                        this.sprite.opacity = this.attrs[19];
                    }
                    int[] array6 = null;
                    if (this.isConfused() && this.attrs[8] != 0 && this.sprite.animSet.palettes != null) {
                        array6 = this.sprite.animSet.palettes[0];
                        this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[1];
                    }
                    this.sprite.paint();
                    this.sprite.opacity = -1;
                    if (array6 != null) {
                        if (this.isConfused()) {
                            // Clearing attrs[8] limits the palette swap to one frame per trigger.
                            this.attrs[8] = 0;
                        }
                        this.sprite.animSet.palettes[0] = array6;
                    }
                    if ((this.isSelected() || this.isConfused()) && this.attrs[1] > 0) {
                        this.drawHealthBar(this.attrs[1], this.attrs[23], this.posX - 30, this.posY - 60, 60, 6, this.attrs[24] > 0);
                        final int[] attrs3 = this.attrs;
                        final int n17 = 24;
                        // The flash flag is read before this countdown. attrs[24] falls once per
                        // frame while the bar shows and stops at 0.
                        --attrs3[n17];
                        if (this.attrs[24] <= 0) {
                            this.attrs[24] = 0;
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 24: {
                    GameCanvas.setColor(this.attrs[7]);
                    // The line is skipped when both attrs[5] and attrs[6] are zero.
                    if (this.attrs[5] != 0 || this.attrs[6] != 0) {
                        GameCanvas.drawLineOnScreen(this.posX, this.posY, GameWorld.decodeBit(this.attrs[5]), GameWorld.scaledOffset(this.attrs[6]));
                    }
                    GameCanvas.setColor(-13878468);
                    final int y3 = GameWorld.decodeBit(this.attrs[8]);
                    final int ad3 = GameWorld.scaledOffset(this.attrs[9]);
                    final int y4 = GameWorld.decodeBit(this.attrs[10]);
                    final int ad4 = GameWorld.scaledOffset(this.attrs[11]);
                    // This draws an inner pair of lines 4 pixels apart, then an outer pair 6
                    // pixels apart in the second colour.
                    GameCanvas.drawLineOnScreen(y3 - 2, ad3, y4 - 2, ad4);
                    GameCanvas.drawLineOnScreen(y3 + 2, ad3, y4 + 2, ad4);
                    GameCanvas.setColor(-15853799);
                    GameCanvas.drawLineOnScreen(y3 - 2 - 1, ad3, y4 - 2 - 1, ad4);
                    GameCanvas.drawLineOnScreen(y3 + 2 + 1, ad3, y4 + 2 + 1, ad4);
                    // This leaves the sprite set to animation 2.
                    this.sprite.setAnimation(0, -1);
                    this.sprite.setPosition(y3, ad3);
                    this.sprite.paint();
                    this.sprite.setAnimation(1, -1);
                    this.sprite.setPosition(y4, ad4);
                    this.sprite.paint();
                    this.sprite.setAnimation(2, -1);
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    break;
                }
                case 25: {
                    if (this.state == 0) {
                        this.sprite.animSet.setPalette(this.animIndex);
                        this.sprite.setPosition(this.posX, this.posY);
                        this.sprite.paint();
                        break;
                    }
                    break;
                }
                case 26: {
                    // The actor is not drawn while the player holds it.
                    if (GameWorld.player.holder != null && GameWorld.player.holder == this) {
                        break;
                    }
                    if (this.attrs[0] > 0 && this.attrs[0] != 100) {
                        this.sprite.opacity = this.attrs[0];
                    }
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    this.sprite.opacity = -1;
                    break;
                }
                case 27: {
                    this.sprite.setPosition(this.posX, this.posY);
                    if (this.attrs[2] > 0 && this.attrs[2] != 100) {
                        this.sprite.opacity = this.attrs[2];
                    }
                    this.sprite.paint();
                    this.sprite.opacity = -1;
                    if (this.effect3 != null) {
                        this.effect3.update(GameCanvas.frameDelta);
                        // A finished effect is dropped before painting, so its last frame is not
                        // drawn.
                        if (this.effect3.isAnimDone()) {
                            this.effect3 = null;
                            break;
                        }
                        this.effect3.setPosition(this.posX, this.posY);
                        this.effect3.paint();
                        break;
                    }
                    break;
                }
                case 31: {
                    int[] array6 = null;
                    if (this.isSmallType(this.state)) {
                        // World coordinates with 8 fractional bits are converted to screen
                        // coordinates. Effects are drawn 140 pixels above.
                        int n18 = (this.attrs[5] >> 8) - Sprite.offsetX(1);
                        int n19 = (this.attrs[6] >> 8) - Sprite.offsetY(1);
                        if (this.effectSprite != null) {
                            this.effectSprite.setPosition(n18, n19 - 140);
                            this.effectSprite.paint();
                        }
                        if (this.effect3 != null) {
                            this.effect3.update(GameCanvas.frameDelta);
                            if (this.effect3.isAnimDone()) {
                                this.effect3 = null;
                            }
                            else {
                                this.effect3.setPosition(n18, n19 - 140);
                                this.effect3.paint();
                            }
                        }
                    }
                    else if (this.isMediumType(this.state)) {
                        int[] overlayPalette = null;
                        if (this.overlaySprite.animSet.palettes != null) {
                            overlayPalette = this.overlaySprite.animSet.palettes[0];
                            this.overlaySprite.animSet.palettes[0] = this.overlaySprite.animSet.palettes[2];
                        }
                        this.overlaySprite.setPosition(this.posX, this.posY);
                        this.overlaySprite.paint();
                        if (overlayPalette != null) {
                            this.overlaySprite.animSet.palettes[0] = overlayPalette;
                        }
                        this.drawHealthBar(this.attrs[2], this.attrs[1], this.posX - 12, this.posY - 75, 24, 4, false);
                    }
                    else if (this.isHeavyType(this.state)) {
                        if (this.attrs[10] > 0) {
                            --this.attrs[10];
                            // The palette swap is chosen before the countdown, so on the last
                            // counted frame the sprite is tinted but the bar is drawn without the
                            // flash.
                            if (this.attrs[10] <= 0) {
                                this.attrs[10] = 0;
                            }
                            if (this.sprite.animSet.palettes != null) {
                                array6 = this.sprite.animSet.palettes[0];
                                this.sprite.animSet.palettes[0] = this.sprite.animSet.palettes[2];
                            }
                        }
                        this.drawHealthBar(this.attrs[2], this.attrs[1], this.posX - 12, this.posY - 75, 24, 4, this.attrs[10] > 0);
                    }
                    this.sprite.setPosition(this.posX, this.posY);
                    this.sprite.paint();
                    if (array6 != null) {
                        this.sprite.animSet.palettes[0] = array6;
                    }
                    break;
                }
                case 32: {
                    if (this.isActive3()) {
                        // A pendingAction of -1 means nothing is queued, so the current animation
                        // is restarted with 1.
                        if (this.pendingAction == -1) {
                            this.setAction(this.sprite.animId, 1);
                        }
                        if (this.sprite.isAnimDone()) {
                            // A finished animation is never painted. It is removed only when
                            // attrs[4] is 0; otherwise it stays and is skipped.
                            if (this.attrs[4] == 0) {
                                this.flagForRemoval();
                                break;
                            }
                            break;
                        }
                        this.sprite.setPosition(this.posX, this.posY);
                        this.sprite.paint();
                        break;
                    }
                    break;
                }
                case 100: {
                    // The depth is forced to 100 on every draw.
                    this.depth = 100;
                    if (this.attrs[0] == 6 && this.isActive3()) {
                        this.drawTimer(canvasPainter);
                        break;
                    }
                    break;
                }
                case 200: {
                    if (GameWorld.isMenuState(GameWorld.levelGroups[GameWorld.currentLevel])) {
                        Sprite.drawLayer(GameCanvas.currentGraphics, 1);
                        break;
                    }
                    break;
                }
                case 201: {
                    Sprite.drawLayer(GameCanvas.currentGraphics, 2);
                    break;
                }
            }
            // Returns inside the switch skip these steps as well as the child bubble.
            if (this.kind == 0 || this.kind == 1 || this.kind == 8 || this.kind == 5 || this.kind == 26) {
                this.drawSelections();
            }
            // The bubble renders only on the frame when ticksLeft equals 17.
            if (this.childBubble != null && GameWorld.ticksLeft == 17) {
                this.childBubble.render();
            }
            final boolean paused = GameWorld.paused;
        }
    }
    
    /**
     * This tests bit 0x10 of flags.
     */
    final boolean isSpecialFlag() {
        return (this.flags & 0x10) != 0x0;
    }
    
    /**
     * Returns true, after clearing the path, once the actor is within n3 >> 8 of the target or the
     * path reports it was reached. A path is searched only when no waypoint is set. For example,
     * n3 = 0x1000 allows a distance of 16.
     */
    public final boolean moveToward2(final int n, final int n2, final int n3) {
        final boolean b = true;
        if (GameWorld.approxDistance(this.posX2, this.posY2, n, n2) <= n3 >> 8) {
            this.clearPath();
        }
        else {
            if (this.currentWayPoint == null) {
                this.findPath(this.posX2, this.posY2, n, n2);
            }
            if (this.clearReachedPath(n3)) {
                this.clearPath();
            }
            else {
                return false;
            }
        }
        return b;
    }
    
    /**
     * attrs must be non-null. This tests bit 0x4000 of attrs[2].
     */
    final boolean isDisabled2() {
        return (this.attrs[2] & 0x4000) != 0x0;
    }

    /**
     * Shared countdown for every mode-6 trigger, in milliseconds of unscaled frame time.
     */
    public static int m_elapsedTime;
    /**
     * Cleared when a script trigger starts a script. Mode-15 triggers fire once it becomes
     * nonzero.
     */
    static int scriptTimer = 0;
    private static int[] sizeTable = {44, 44, 43, 43, 44, 44, 44};
    ScriptTrack task;
    Actor attackTarget;
    SpeechBubble bubble;
    int effectX;
    int effectY;
    int speed;
    int liveFrames;
    int id;

    // Per-frame update; dispatches on the actor type.
    void update(boolean restricted) {
        // Per-frame state is cleared before any type logic runs, so each branch below starts from
        // a fresh frame.
        this.resetFrameState();
        int frameTime = GameCanvas.frameDelta;
        if(GameWorld.slowMotion) {
            // In slow motion the frame time is divided by an integer, so fractions are dropped.
            // For example, 33 ms with a timeScale of 2 advances sprites by 16 ms.
            frameTime /= GameWorld.timeScale;
        }

        if(this.sprite != null) {
            this.sprite.update(frameTime);
        }

        if(this.effectSprite != null) {
            this.effectSprite.update(frameTime);
        }

        // Actors with flag bit 4 set stay frozen while a global bubble reports itself blocking, so
        // their sprites still animate but their logic does not run. Type 103 camera zones are
        // exempt, so camera limits keep tracking during the bubble. Actors without bit 4 ignore
        // the bubble.
        if(GameWorld.bubble == null || !GameWorld.bubble.isShowing() || this.kind == 103 || (this.flags & 4) == 0) {
            if(this.bubble != null) {
                this.bubble.update();
                if(!this.bubble.active) {
                    this.bubble = null;
                }
            }

            // When restricted, only actors for which isAirborne() holds run their type logic.
            // Sprites, effect sprites and bubbles above are still advanced for every actor.
            if(!restricted || this.isAirborne()) {
                typeSwitch:
                switch(this.kind) {
                case -1:
                    // Type -1 actors are removed on their first update.
                    this.flagForRemoval();
                    break;
                case 1:
                    this.updateEnemy();
                    break;
                case 2:
                    switch(this.attrs[0]) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 14:
                        switch(this.state) {
                        case 0: {
                            this.attrs[5] = this.posX2;
                            this.attrs[6] = this.posY2;
                            this.state = 1;
                            int velocityX = this.attrs[3];
                            if(GameWorld.activeScript != null && GameWorld.activeScript.scrolling) {
                                // Velocity is in 8-bit fixed point, so the whole-unit scroll speed
                                // is shifted by 8 before adding. A forced scroll replaces, rather
                                // than adds to, the script scroll term. For example, attrs[3]=512
                                // with forcedScroll=2 gives 1024, which is 4 units per frame, or 2
                                // units when timeScale is 2.
                                velocityX = this.attrs[3] + (GameWorld.activeScript.scrollSpeed << 8);
                            }

                            if(GameWorld.forcedScroll != 0) {
                                velocityX = this.attrs[3] + (GameWorld.forcedScroll << 8);
                            }

                            // State 0 records the launch point in attrs[5..6] and moves the
                            // segment head attrs[10..11] one step ahead. The segment test in state
                            // 1 therefore starts with the head already leading the tail
                            // attrs[8..9].
                            this.attrs[10] += velocityX / GameWorld.timeScale;
                            this.attrs[11] += this.attrs[4] / GameWorld.timeScale;
                            break;
                        }
                        case 1: {
                            if(this.attrs[0] == 14) {
                                this.speed = 3584;
                                this.applySpeed();
                            }

                            // Leaving viewRect ends the flight without an impact effect
                            // (attrs[17]=0), except for kinds 6 and 9, and not while the player is
                            // in an attack action. Kind 12 is first pinned to the view edge
                            // opposite its origin; attrs[1] is in whole units, hence the >> 8.
                            if(this.attrs[0] != 6 && this.attrs[0] != 9 && !GameWorld.containsPoint(this.posX2, this.posY2, GameWorld.viewRect) && !GameWorld.player.isAttackAction()) {
                                this.attrs[17] = 0;
                                if(this.attrs[0] == 12) {
                                    if(this.attrs[1] < this.posX2 >> 8) {
                                        this.posX2 = GameWorld.viewRect[2];
                                    } else {
                                        this.posX2 = GameWorld.viewRect[0];
                                    }

                                    this.attrs[17] = 1;
                                }

                                this.state = 2;
                                break;
                            }

                            int velocityX = this.attrs[3];
                            if(GameWorld.activeScript != null && GameWorld.activeScript.scrolling) {
                                velocityX = this.attrs[3] + (GameWorld.activeScript.scrollSpeed << 8);
                            }

                            if(GameWorld.forcedScroll != 0) {
                                velocityX = this.attrs[3] + (GameWorld.forcedScroll << 8);
                            }

                            // Every step is divided by GameWorld.timeScale, which must not be
                            // zero. The position, head, tail and liveFrames all advance by the
                            // same scaled step, so the collision segment keeps a constant length.
                            this.posX2 += velocityX / GameWorld.timeScale;
                            this.posY2 += this.attrs[4] / GameWorld.timeScale;
                            this.attrs[10] += velocityX / GameWorld.timeScale;
                            this.attrs[11] += this.attrs[4] / GameWorld.timeScale;
                            this.attrs[8] += velocityX / GameWorld.timeScale;
                            this.attrs[9] += this.attrs[4] / GameWorld.timeScale;
                            this.liveFrames -= 256 / GameWorld.timeScale;
                            this.depth = 21;
                            // The trailing point attrs[5..6] stays put until the projectile is
                            // more than 70 away, then moves at the projectile's step, so it
                            // follows at a fixed lag.
                            if(GameWorld.approxDistance(this.posX2, this.posY2, this.attrs[5], this.attrs[6]) > 70) {
                                this.attrs[5] += velocityX / GameWorld.timeScale;
                                this.attrs[6] += this.attrs[4] / GameWorld.timeScale;
                            }

                            if(this.attrs[0] == 2) {
                                // Kind 2 ends once it has travelled the player's type-6 target's
                                // range (attrs[7]) from its origin. It then lands exactly on that
                                // target's aim point attrs[5..6].
                                if(GameWorld.player.attackTarget != null && GameWorld.player.attackTarget.kind == 6 && GameWorld.approxDistance(this.attrs[1] << 8, this.attrs[2] << 8, this.posX2, this.posY2) >= GameWorld.player.attackTarget.attrs[7]) {
                                    this.posX2 = GameWorld.player.attackTarget.attrs[5];
                                    this.posY2 = GameWorld.player.attackTarget.attrs[6];

                                    for(int i = 0; i < GameWorld.objectCount; ++i) {
                                        // Landing inside any type-104 object whose attrs[2] is 1
                                        // switches the impact to effect 10 in state 2. The loop
                                        // does not stop at the first match.
                                        if(GameWorld.objects[i] != null && GameWorld.objects[i].kind == 104 && GameWorld.objects[i].attrs[2] == 1 && GameWorld.containsPoint(this.posX2, this.posY2, GameWorld.objects[i].bounds)) {
                                            this.attrs[13] = 2;
                                        }
                                    }

                                    this.attrs[17] = 0;
                                    this.state = 2;
                                    break;
                                }
                            } else {
                                if(this.attrs[0] == 4 || this.attrs[0] == 6) {
                                    // Kinds 4 and 6 fall until they reach attrs[16], then snap to
                                    // attrs[15..16]. The break means they never run the segment or
                                    // type-13 checks below.
                                    if(this.posY2 >= this.attrs[16]) {
                                        this.state = 2;
                                        this.posX2 = this.attrs[15];
                                        this.posY2 = this.attrs[16];
                                    }
                                    break;
                                }

                                if(this.attrs[0] != 10 && this.attrs[0] != 11) {
                                    if(this.attrs[0] == 14) {
                                        // Kind 14 has its speed forced to 3584 each frame and
                                        // rises until posY2 reaches attrs[16]. Like kinds 4 and 6,
                                        // it skips the checks below.
                                        if(this.posY2 <= this.attrs[16]) {
                                            this.state = 2;
                                            this.posY2 = this.attrs[16];
                                        }
                                        break;
                                    }
                                } else if(GameWorld.approxDistance(this.attrs[1] << 8, this.attrs[2] << 8, this.posX2, this.posY2) > 320) {
                                    this.attrs[17] = 0;
                                    this.state = 2;
                                    break;
                                }
                            }

                            if(this.lineOfSight(this.attrs[8], this.attrs[9], this.attrs[10], this.attrs[11], 1)) {
                                this.state = 2;
                                this.attrs[17] = 0;
                                break;
                            }

                            for(int i = 0; i < GameWorld.actorCount; ++i) {
                                if(GameWorld.actors[i].kind == 13 && GameWorld.actors[i].attackBox != null) {
                                    // The type-13 attack box is widened by 1280 to the left, 2048
                                    // to the right and 10240 upward, which is 5, 8 and 40 whole
                                    // units in the same fixed point as posX2. The bottom edge is
                                    // unchanged.
                                    int[] area = new int[4];
                                    area[0] = GameWorld.actors[i].attackBox[0] - 1280;
                                    area[2] = GameWorld.actors[i].attackBox[2] + 2048;
                                    area[1] = GameWorld.actors[i].attackBox[1] - 10240;
                                    area[3] = GameWorld.actors[i].attackBox[3];
                                    if(GameWorld.containsPoint(this.posX2, this.posY2, area)) {
                                        this.attrs[17] = 0;
                                        this.attrs[13] = 2;
                                        this.state = 2;
                                    }
                                }
                            }
                            break;
                        }
                        case 2:
                            // With flag 0x8000 set, a finished projectile is neither removed nor
                            // given an end effect. It just stays in state 2.
                            if((this.flags & 0x8000) == 0) {
                                this.flagForRemoval();
                                Actor spawned = null;
                                switch(this.attrs[0]) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 5:
                                case 8:
                                    // attrs[17] picks the end effect. With 0, attrs[13] chooses an
                                    // impact effect: 2 gives effect 10, 3 gives 8 or 9 at random,
                                    // and anything else gives none. With 1 or 2, the effect is
                                    // effect 11 or effect 17.
                                    if(this.attrs[17] == 0) {
                                        if(this.attrs[13] == 2) {
                                            spawned = GameWorld.createEffect(this.posX2, this.posY2, 11, 10);
                                        } else if(this.attrs[13] == 3) {
                                            spawned = GameWorld.createEffect(this.posX2, this.posY2, 11, GameCanvas.randomInRange(0, 1) + 8);
                                        }

                                        if(spawned != null) {
                                            // The effect copies bits 0 and 1 of the player's
                                            // flags. Bit 0 is the bit read as facing when the
                                            // player touches the type-9 actors below.
                                            spawned.flags = GameWorld.player.flags & 3;
                                        }
                                        break;
                                    }

                                    if(this.attrs[17] == 1) {
                                        Actor effect = GameWorld.createEffect(this.posX2, this.posY2, 11, 11);
                                        // Bit 0 is set when the origin (whole units, shifted up to
                                        // match posX2) lies left of the end point.
                                        if(effect != null && this.attrs[1] << 8 < this.posX2) {
                                            effect.flags |= 1;
                                        }
                                        break;
                                    }

                                    if(this.attrs[17] == 2) {
                                        Actor effect = GameWorld.createEffect(this.posX2, this.posY2, 11, 17);
                                        if(effect != null && this.attrs[1] << 8 < this.posX2) {
                                            effect.flags |= 1;
                                        }
                                    }
                                    break;
                                case 4:
                                case 6: {
                                    Actor effect = GameWorld.createEffect(this.posX2, this.posY2, 7, 12);
                                    if(effect != null) {
                                        effect.flags = GameWorld.player.flags & 3;
                                        // Shake and vibration fire only when the effect could be
                                        // spawned.
                                        GameWorld.shakeCamera(2, 4, 8);
                                        GameWorld.vibrate(300);
                                    }
                                    break;
                                }
                                case 9:
                                    GameWorld.showPage(this.posX2, this.posY2, -1, false, false, false, 15);
                                    break;
                                case 10:
                                case 11:
                                    GameWorld.createEffect(this.posX2, this.posY2, 11, 16);
                                    break;
                                case 12: {
                                    Actor effect = GameWorld.createEffect(this.posX2, this.posY2, 7, 35);
                                    if(this.attrs[1] < this.posX2) {
                                        effect.setFacing(true);
                                        break;
                                    }
                                    effect.setFacing(false);
                                    break;
                                }
                                default:
                                    break;
                                }
                            }
                            break;
                        case 3:
                            if(this.sprite != null && this.sprite.isAnimDone()) {
                                this.state = 4;
                                // Fade-out starts at alpha 100 and drops 20 per frame: 100, 80,
                                // 60, 40, 20. At 0 the actor moves to state 2 and is removed on
                                // the following update.
                                this.attrs[7] = 100;
                                this.setAction(1, -1);
                            }
                            break;
                        case 4:
                            // State 4 requires a non-null sprite with an overlay, since neither is
                            // null-checked here.
                            this.sprite.overlay.setAnimation(0, 1);
                            if(this.attrs[7] <= 0) {
                                this.state = 2;
                                break;
                            }

                            GameWorld.setAlpha(this.sprite.overlay, 0, this.attrs[7]);
                            this.attrs[7] -= 20;
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 3:
                    this.updateProduction();
                    break;
                case 4:
                    this.updateByType();
                    break;
                case 5:
                    this.updateLogic();
                    break;
                case 6:
                    switch(this.state) {
                    case 0:
                        this.updateBounds(0);
                        if(GameWorld.rectsOverlap(GameWorld.player.attackRect, this.attackRect)) {
                            if(this.placeCompanion(15, this.posX2, this.posY2)) {
                                this.activateCompanion();
                            }

                            // 16416 is the same key mask tested by the other interaction checks in
                            // this method. Taking over from here does not change state in this
                            // method.
                            if(GameWorld.hasFlagA(16416) && GameWorld.player.state == 1) {
                                this.takeOver();
                                GameWorld.player.interactRequested = false;
                                this.deactivateCompanion();
                            }
                        } else if(this.attrs[1] != 0 && this.placeCompanion(36, this.posX2, this.posY2)) {
                            this.activateCompanion();
                        }

                        // A targeted interact request takes over and moves straight to state 2
                        // with attrs[3]=1, which enables firing there.
                        if(GameWorld.player.interactRequested && GameWorld.player.attackTarget != null && GameWorld.player.attackTarget == this) {
                            this.takeOver();
                            GameWorld.player.interactRequested = false;
                            this.deactivateCompanion();
                            this.state = 2;
                            this.attrs[3] = 1;
                        }
                        break;
                    case 1: {
                        this.deactivateCompanion();
                        this.updateBounds(2);
                        int frame = this.getFrameIndex();
                        // Firing happens only on animation frames 7 to 13, within 220 of target2,
                        // and while the attack box is not all zero. It fires once per frame across
                        // that window.
                        if(frame >= 7 && frame <= 13 && this.target2 != null && GameWorld.distance(this, this.target2) < 220
                                && (this.attackBox[1] != 0 || this.attackBox[3] != 0 || this.attackBox[0] != 0 || this.attackBox[2] != 0)) {
                            GameWorld.spawnAttack(5, GameCanvas.atan2Fixed(this.target2.posX2 - this.posX2, this.target2.posY2 - this.posY2), this.attackBox[0], this.attackBox[1], this.depth, this.posX2, this.posY2, false, 0);
                        }
                        break;
                    }
                    case 2:
                        this.deactivateCompanion();
                        if(this.attrs[3] == 1) {
                            this.updateBounds(2);
                            // In state 2 a shot is spawned only on frames where the attack box is
                            // exactly 256 wide, which is one whole unit in this fixed point.
                            if(this.attackBox[2] - this.attackBox[0] == 256) {
                                Actor spawned = GameWorld.spawnAttack(2, this.attrs[4], this.attackBox[0], this.attackBox[1], 20, this.posX2, this.posY2, true, 0);
                                if(spawned != null) {
                                    spawned.attrs[15] = this.attrs[5];
                                    spawned.attrs[16] = this.attrs[6];
                                }
                            }
                        }

                        // The interact key toggles between states 2 and 3.
                        if(GameWorld.hasFlagA(16416)) {
                            this.deactivateCompanion();
                            this.state = 3;
                        }
                        break;
                    case 3:
                        if(this.placeCompanion(15, this.posX2, this.posY2)) {
                            this.activateCompanion();
                        }

                        if(GameWorld.hasFlagA(16416)) {
                            this.deactivateCompanion();
                            this.state = 2;
                        }
                        break;
                    case 6: {
                        this.deactivateCompanion();
                        int frame = this.getFrameIndex();
                        if(frame >= 7 && frame <= 13) {
                            // The effect sprite is created once per firing window and dropped
                            // again when the frame leaves 7 to 13.
                            if(this.effectSprite == null) {
                                this.effectSprite = new Sprite(GameWorld.digitFonts[14], this.effectX, this.effectY);
                                this.effectSprite.setAnimation(26, -1);
                            }

                            this.updateBounds(2);
                            if(this.attackBox[1] == 0 && this.attackBox[3] == 0 && this.attackBox[0] == 0 && this.attackBox[2] == 0) {
                                break;
                            }

                            Actor spawned = GameWorld.spawnAttack(14, GameCanvas.atan2Fixed(this.attrs[5] - this.posX2, this.attrs[6] - this.posY2), this.attackBox[0], this.attackBox[1], this.depth, this.posX2, this.posY2, false, 0);
                            if(spawned != null) {
                                spawned.attrs[15] = this.attrs[5];
                                spawned.attrs[16] = this.attrs[6];
                            }

                            // Two impact effects are spawned at the aim point, one shifted 20 to
                            // 40 whole units to the left, both drawn at the player's depth. These
                            // spawn results are used without a null check.
                            GameWorld.createEffect(this.attrs[5] - (GameCanvas.randomInRange(20, 40) << 8), this.attrs[6], 11, GameCanvas.randomInRange(0, 3) + 18).depth = GameWorld.player.depth;
                            GameWorld.createEffect(this.attrs[5], this.attrs[6], 11, GameCanvas.randomInRange(0, 3) + 18).depth = GameWorld.player.depth;
                            // The player takes 50 damage on every frame of the window in which the
                            // aim point lies in their hit box.
                            if(GameWorld.containsPoint(this.attrs[5], this.attrs[6], GameWorld.player.hitBox)) {
                                this.damageTarget(GameWorld.player, 50, 14, 0, 0, 14);
                            }
                            break;
                        }

                        this.effectSprite = null;
                        break;
                    }
                    default:
                        break;
                    }
                    break;
                case 7:
                    this.updateBehavior();
                    break;
                // Type 8 actors must be CombatAi instances, or this cast throws.
                case 8:
                    ((CombatAi)this).updateCombat();
                    break;
                case 9:
                    switch(this.attrs[7]) {
                    case 0:
                    case 2:
                        if(GameWorld.rectsOverlap(GameWorld.player.hitBox, this.bounds)) {
                            // For kinds other than 22 and 23, touching only clears bit 0x10 and
                            // marks attrs[3]=1 as touched.
                            if(this.attrs[0] != 22 && this.attrs[0] != 23) {
                                this.flags &= ~0x10;
                                this.attrs[3] = 1;
                                break;
                            }

                            // Kinds 22 and 23 act only while the player is in state 6, 7 or 14. In
                            // any other state bit 0x10 is set and nothing else happens.
                            if(GameWorld.player.state != 7 && GameWorld.player.state != 6 && GameWorld.player.state != 14) {
                                this.flags |= 0x10;
                                break;
                            }

                            this.flags &= ~0x10;
                            this.attrs[3] = 1;
                            if((GameWorld.player.flags & 1) != 0) {
                                this.setFacing(true);
                            } else {
                                this.setFacing(false);
                            }

                            // attrs[5] is handed to the player's attrs[4]. Values 2, 8, 4 and 6
                            // also show animations 37, 38, 14 and 16 at the player's screen
                            // position, reusing one effect sprite.
                            GameWorld.player.attrs[4] = this.attrs[5];
                            if(this.attrs[5] == 2 || this.attrs[5] == 8 || this.attrs[5] == 4 || this.attrs[5] == 6) {
                                this.effectX = GameWorld.decodeBit(GameWorld.player.posX2);
                                this.effectY = GameWorld.scaledOffset(GameWorld.player.posY2);
                                if(this.effectSprite == null) {
                                    this.effectSprite = new Sprite(GameWorld.digitFonts[8], this.effectX, this.effectY);
                                }

                                this.effectSprite.setPosition(this.effectX, this.effectY);
                                if(this.attrs[5] == 2) {
                                    this.effectSprite.setAnimation(37, -1);
                                } else if(this.attrs[5] == 8) {
                                    this.effectSprite.setAnimation(38, -1);
                                } else if(this.attrs[5] == 4) {
                                    this.effectSprite.setAnimation(14, -1);
                                } else if(this.attrs[5] == 6) {
                                    this.effectSprite.setAnimation(16, -1);
                                }
                            }

                            switch(this.attrs[0]) {
                            case 22:
                                GameWorld.player.attrs[3] = 51;
                                // Kind 22 sets the player's attrs[3] to 51. Only in state 14 does
                                // it restart that action and move the player to state 12.
                                if(GameWorld.player.state == 14) {
                                    GameWorld.player.setAction(GameWorld.player.attrs[3], 1);
                                    GameWorld.player.state = 12;
                                }
                                break;
                            case 23:
                                // Kind 23 sets 53 for stance 1 and 52 for stance 3. Other stances
                                // leave the player's attrs[3] unchanged.
                                if(GameWorld.player.stance == 1) {
                                    GameWorld.player.attrs[3] = 53;
                                    break;
                                }

                                if(GameWorld.player.stance == 3) {
                                    GameWorld.player.attrs[3] = 52;
                                }
                                break;
                            default:
                                break;
                            }
                            break;
                        }

                        // After the player leaves a touched actor, attrs[4]==1 removes it.
                        // Otherwise it sets bit 0x10 and is kept.
                        if(this.attrs[3] == 1) {
                            if(this.attrs[4] == 1) {
                                this.flagForRemoval();
                                this.effectSprite = null;
                            } else {
                                this.flags |= 0x10;
                                this.effectSprite = null;
                            }
                        }
                        break;
                    case 1:
                        if(GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, this.bounds)) {
                            // Unless bit 0x20 is set, bit 0x10 mirrors whether the player has an
                            // ally whose own bit 0x10 is clear.
                            if((this.flags & 0x20) == 0) {
                                if(GameWorld.player.ally != null && (GameWorld.player.ally.flags & 0x10) == 0) {
                                    this.flags |= 0x10;
                                } else {
                                    this.flags &= ~0x10;
                                }
                            }

                            this.attrs[3] = 1;
                            break;
                        }

                        if(this.attrs[3] == 1 && this.attrs[4] == 1) {
                            this.flagForRemoval();
                            this.effectSprite = null;
                        }
                        break;
                    case 4:
                        if(GameWorld.contains(this.bounds, GameWorld.viewRect)) {
                            this.flagForRemoval();
                        }
                        break;
                    case 5:
                        // This check uses the target resolved on the previous frame, because the
                        // lookup by id attrs[10] runs after it. An id of -1 keeps the current
                        // target.
                        if(this.attackTarget != null && this.attackTarget.kind == 6 && GameWorld.player.state != 11) {
                            this.flagForRemoval();
                            this.attackTarget = null;
                            break;
                        }

                        if(this.attrs[10] != -1) {
                            this.attackTarget = GameWorld.findActorById(this.attrs[10]);
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 10:
                    this.updateState();
                    break;
                case 11:
                    this.updateState2();
                    break;
                case 12:
                    this.updateChase2();
                    break;
                case 13:
                    this.updateSelectable();
                    break;
                case 14:
                    // attrs[0] is the animation index and advances in groups of three. Residue 0
                    // waits for a target and then plays the next animation; residue 1 waits for it
                    // to finish and then sets the next one with -1; residue 2 is final. For
                    // example, 3 goes to 4 and then to 5, where it stays.
                    switch(this.attrs[0] % 3) {
                    case 0:
                        if(this.findTargetFor(this, -1, false)) {
                            ++this.attrs[0];
                            this.sprite.setAnimation(this.attrs[0], 1);
                        }
                        break;
                    case 1:
                        if(this.sprite.isAnimDone()) {
                            ++this.attrs[0];
                            this.sprite.setAnimation(this.attrs[0], -1);
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 15:
                    this.updateCollect();
                    break;
                case 16:
                    switch(this.state) {
                    case 0:
                    case 1:
                        if(this.sprite != null && this.sprite.isAnimDone()) {
                            this.flagForRemoval();
                            // Only actors finishing in state 0 decrement pendingCount. State 1 is
                            // removed without touching it.
                            if(this.state == 0) {
                                --GameWorld.pendingCount;
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 17:
                    this.updateTrap();
                    break;
                case 18:
                    this.updateState3();
                    break;
                case 19:
                    this.applyEffect();
                    break;
                case 20:
                    this.updateRespawn();
                    break;
                case 21:
                    this.updateChase();
                    break;
                case 22:
                    this.updatePatrol();
                    break;
                case 23:
                    this.updateHold();
                    break;
                case 24:
                    this.updateRoute();
                    break;
                case 25:
                    this.updateWander();
                    break;
                case 26:
                    this.updateFollow();
                    break;
                case 27:
                    this.updateAI();
                    break;
                case 28:
                    this.updateAi2();
                    break;
                case 29:
                    this.updateTow();
                    break;
                case 30:
                    this.runIntro();
                    break;
                case 31:
                    this.updateAi();
                    break;
                case 32:
                    // attrs[6] drops every frame and attrs[4] is cleared after this check, so each
                    // actor spawns at most one successor. The successor receives attrs[4]-1, which
                    // makes attrs[4] the remaining chain length.
                    if(this.attrs[4] > 0 && this.attrs[6] == 0) {
                        short[] spawnData = new short[10];
                        spawnData[1] = -1;
                        spawnData[5] = 0;
                        spawnData[2] = (short)((this.posX2 >> 8) + this.attrs[2]);
                        spawnData[3] = (short)((this.posY2 >> 8) + this.attrs[3]);
                        if(GameCanvas.absValue(spawnData[2] - GameWorld.player.posY2 << 8) > 240) {
                            GameWorld.setNextState(26);
                            spawnData[4] = (short)this.attrs[1];
                            spawnData[8] = (short)this.attrs[2];
                            spawnData[9] = (short)this.attrs[3];
                            spawnData[6] = (short)(this.attrs[4] - 1);
                            spawnData[7] = (short)this.attrs[5];
                            this.create(32, spawnData);
                        }

                        this.attrs[4] = 0;
                    }

                    this.updateBounds(0);
                    if(GameWorld.rectsOverlap(this.attackRect, GameWorld.player.hitBox)) {
                        // The player takes 20 damage and a rumble on every frame their hit box
                        // overlaps.
                        this.damageTarget(GameWorld.player, 20, 1, 0, 0, 1);
                        Config2.rumble(5);
                    }

                    --this.attrs[6];
                    break;
                case 100: {
                    Actor[] sources = new Actor[3];
                    Actor[] targets = new Actor[3];
                    boolean anyLinked = false;

                    // Slots i=0..2 pair the source id attrs[i+3] with the target id attrs[i+6]. A
                    // negative id marks an unused slot.
                    for(int i = 0; i < 3; ++i) {
                        if(this.attrs[i + 3] >= 0) {
                            sources[i] = GameWorld.findActorById(this.attrs[i + 3]);
                        }

                        if(this.attrs[i + 6] >= 0) {
                            targets[i] = GameWorld.findActorById(this.attrs[i + 6]);
                        }

                        if(sources[i] != null || targets[i] != null) {
                            anyLinked = true;
                        }
                    }

                    // A trigger whose ids resolve to no live actor does nothing this frame and is
                    // kept, except mode 6, which needs no links for its countdown.
                    if(!anyLinked && this.attrs[0] != 6) {
                        break;
                    }

                    // Exits from the trigger modes matter. "break typeSwitch" leaves the trigger
                    // in place for the next frame. "break triggerSwitch", and the plain break in
                    // mode 17, fall through to the flagForRemoval below this switch, so those
                    // paths are one-shot.
                    triggerSwitch:
                    switch(this.attrs[0]) {
                    case 0:
                        for(int i = 0; i < 3; ++i) {
                            if(sources[i] != null && sources[i].isActive() && targets[i] != null) {
                                targets[i].enable();
                            }
                        }
                        break typeSwitch;
                    case 1:
                        for(int i = 0; i < 3; ++i) {
                            if(sources[i] != null && sources[i].isActive() && targets[i] != null) {
                                targets[i].disable();
                            }
                        }
                        break typeSwitch;
                    case 2:
                        for(int i = 0; i < 3; ++i) {
                            // In modes 2, 3 and 12, a slot with no live source acts
                            // unconditionally. With a source, the slot acts only while that source
                            // is inactive. Modes 0 to 3 never remove themselves and reapply every
                            // frame.
                            if(sources[i] == null) {
                                if(targets[i] != null) {
                                    targets[i].enable();
                                }
                            } else if(isInactive(sources[i]) && targets[i] != null) {
                                targets[i].enable();
                            }
                        }
                        break typeSwitch;
                    case 3:
                        for(int i = 0; i < 3; ++i) {
                            if(sources[i] == null) {
                                if(targets[i] != null) {
                                    targets[i].disable();
                                }
                            } else if(isInactive(sources[i]) && targets[i] != null) {
                                targets[i].disable();
                            }
                        }
                        break typeSwitch;
                    case 4:
                        // Mode 4 fires when the player, or a type-26 holder whose bounds overlap,
                        // touches the trigger. It does not fire in player state 19, or when the
                        // player has no holder and is in state 3 or 17 or is holding the key while
                        // grabbing.
                        if(!GameWorld.rectsOverlap(this.bounds, GameWorld.player.bounds)
                                && (GameWorld.player.holder == null || GameWorld.player.holder.kind != 26 || !GameWorld.rectsOverlap(this.bounds, GameWorld.player.holder.bounds))
                                || GameWorld.player.state == 19 || GameWorld.player.holder == null
                                && (GameWorld.player.state == 3 || GameWorld.player.state == 17 || GameWorld.hasFlagB(16416) && GameWorld.player.grabbedId != -1)) {
                            break typeSwitch;
                        }

                        for(int i = 0; i < 3; ++i) {
                            if(targets[i] != null) {
                                targets[i].enable();
                            }
                        }

                        this.flagForRemoval();
                        break typeSwitch;
                    case 5:
                        if(GameWorld.rectsOverlap(this.bounds, GameWorld.player.hitBox)) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    targets[i].disable();
                                }
                            }

                            this.flagForRemoval();
                        }
                        break typeSwitch;
                    case 6:
                        // m_elapsedTime is one static counter shared by every mode-6 trigger. Each
                        // of them subtracts the frame time on its own update, so two live mode-6
                        // triggers drain it twice per frame. It uses the unscaled frame time, so
                        // slow motion does not stretch it.
                        if((m_elapsedTime -= GameCanvas.frameDelta) < 0) {
                            m_elapsedTime = 0;
                        }

                        if(m_elapsedTime <= 0) {
                            this.flagForRemoval();

                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    targets[i].enable();
                                }
                            }
                        }
                        break typeSwitch;
                    case 7:
                        if(GameWorld.player.state == 11) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    targets[i].enable();
                                }
                            }
                        }
                        break typeSwitch;
                    case 8:
                        // Modes 8 and 9 wait until every live source is inactive. Mode 8 then
                        // enables its targets and removes itself; mode 9 disables them and keeps
                        // running.
                        for(int i = 0; i < 3; ++i) {
                            if(sources[i] != null && !isInactive(sources[i])) {
                                break typeSwitch;
                            }
                        }

                        for(int i = 0; i < 3; ++i) {
                            if(targets[i] != null) {
                                targets[i].enable();
                            }
                        }

                        this.flagForRemoval();
                        break typeSwitch;
                    case 9:
                        for(int i = 0; i < 3; ++i) {
                            if(sources[i] != null && !isInactive(sources[i])) {
                                break typeSwitch;
                            }
                        }

                        for(int i = 0; i < 3; ++i) {
                            if(targets[i] != null) {
                                targets[i].disable();
                            }
                        }
                        break typeSwitch;
                    case 10:
                        if(GameWorld.player.state == 18) {
                            for(int i = 0; i < 3; ++i) {
                                // Mode 10 enables only type-20 targets.
                                if(targets[i] != null && targets[i].kind == 20) {
                                    targets[i].enable();
                                }
                            }
                        }
                        break typeSwitch;
                    case 11:
                    case 14:
                        if(GameWorld.rectsOverlap(this.bounds, GameWorld.player.bounds)) {
                            for(int i = 0; i < 3; ++i) {
                                // Modes 11 and 14 enable only type-104 targets whose attrs[2] is
                                // 11. Mode 14 also resets the player's combo count each time.
                                if(targets[i] != null && targets[i].kind == 104 && targets[i].attrs[2] == 11) {
                                    targets[i].enable();
                                    if(this.attrs[0] == 14) {
                                        GameWorld.player.comboCount = 0;
                                    }
                                }
                            }
                        }
                        break typeSwitch;
                    case 12:
                        for(int i = 0; i < 3; ++i) {
                            if(sources[i] == null) {
                                if(targets[i] != null) {
                                    GameWorld.activateObject(targets[i], 0);
                                    // Only the first slot that qualifies is activated, and then
                                    // the trigger removes itself. Later slots are ignored.
                                    break triggerSwitch;
                                }
                            } else if(isInactive(sources[i]) && targets[i] != null) {
                                GameWorld.activateObject(targets[i], 0);
                                break triggerSwitch;
                            }
                        }
                        break typeSwitch;
                    case 13:
                        if(GameWorld.rectsOverlap(this.bounds, GameWorld.player.bounds)) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    GameWorld.activateObject(targets[i], 0);
                                    break triggerSwitch;
                                }
                            }
                        }
                        break typeSwitch;
                    case 15:
                        // scriptTimer is reset to 0 whenever a script trigger starts a script, so
                        // mode 15 waits until something else sets it.
                        if(scriptTimer != 0) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    targets[i].enable();
                                }
                            }

                            this.flagForRemoval();
                        }
                        break typeSwitch;
                    case 16:
                        if(GameWorld.player.isDone()) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    targets[i].enable();
                                }
                            }

                            this.flagForRemoval();
                        }
                        break typeSwitch;
                    case 17:
                        if(GameWorld.player.isDone()) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null) {
                                    targets[i].disable();
                                }
                            }
                            // This plain break leaves only triggerSwitch, so the trigger is
                            // removed right after disabling its targets. While the player is not
                            // done, it waits.
                            break;
                        }
                        break typeSwitch;
                    case 18:
                        if((GameWorld.player.state != 1 && GameWorld.player.state != 2 || !GameWorld.rectsOverlap(this.bounds, GameWorld.player.hitBox))
                                && (GameWorld.player.state != 56 || !GameWorld.rectsOverlap(this.bounds, GameWorld.player.bounds))) {
                            this.deactivateCompanion();
                            break typeSwitch;
                        }

                        for(int i = 0; i < 3; ++i) {
                            if(targets[i] != null && targets[i].kind == 28) {
                                boolean facingTarget = true;
                                // A target with attrs[0]==0 is usable only from at or left of it,
                                // and one with attrs[0]==1 only from at or right of it. The prompt
                                // is hidden otherwise.
                                if(targets[i].attrs[0] == 0) {
                                    if(GameWorld.player.posX2 > targets[i].posX2) {
                                        facingTarget = false;
                                    }
                                } else if(targets[i].attrs[0] == 1 && GameWorld.player.posX2 < targets[i].posX2) {
                                    facingTarget = false;
                                }

                                if(facingTarget) {
                                    if(this.placeCompanion(15, GameWorld.player.posX2, GameWorld.player.posY2)) {
                                        this.activateCompanion();
                                    }

                                    if(GameWorld.hasFlagA(16416)) {
                                        GameWorld.player.attachTarget = targets[i];
                                        // The player is turned toward the target before entering
                                        // state 47.
                                        if(targets[i].posX2 > GameWorld.player.posX2) {
                                            GameWorld.player.setFacing(false);
                                        } else {
                                            GameWorld.player.setFacing(true);
                                        }

                                        GameWorld.player.setState(47);
                                    }
                                } else {
                                    this.deactivateCompanion();
                                }
                            }
                        }
                        break typeSwitch;
                    case 19:
                        if(GameWorld.rectsOverlap(this.bounds, GameWorld.player.bounds)) {
                            for(int i = 0; i < 3; ++i) {
                                if(targets[i] != null && targets[i].kind == 28) {
                                    GameWorld.player.attachTarget = targets[i];
                                    GameWorld.player.setState(47);
                                    this.flagForRemoval();
                                }
                            }
                        }
                        break typeSwitch;
                    default:
                        break typeSwitch;
                    }

                    this.flagForRemoval();
                    break;
                }
                case 101:
                    switch(this.attrs[0]) {
                    case 0:
                        GameWorld.activeScript = null;
                        if(this.attrs[1] > 0) {
                            if(GameWorld.activeScript == null) {
                                GameWorld.activeScript = new ScriptTrack();
                            }

                            if(!GameWorld.activeScript.isRunning()) {
                                // The trigger is removed only once its script id resolves and the
                                // script starts. An unknown id, or an already running script,
                                // leaves it to retry next frame.
                                int scriptIndex = ScriptTrack.indexOfId(this.attrs[1]);
                                if(scriptIndex >= 0) {
                                    GameWorld.activeScript.start(scriptIndex);
                                    GameWorld.activeScript.resume();
                                    scriptTimer = 0;
                                    if(GameWorld.companion != null) {
                                        GameWorld.companion.setVisible(false);
                                    }

                                    this.flagForRemoval();
                                }
                            }
                        }
                        break;
                    default:
                        new StringBuffer("Unknow Type for TaskTrigger ID : ").append(this.id);
                        break;
                    }
                    break;
                case 103:
                    if(GameWorld.player.state != 19) {
                        boolean touching = GameWorld.contains(GameWorld.player.attackRect, this.bounds);
                        // The overlap test uses the player's bounds during an attack action and
                        // the attack rectangle otherwise. Only one zone can own the camera at a
                        // time.
                        if((GameWorld.player.isAttackAction() ? GameWorld.contains(GameWorld.player.bounds, this.bounds) : touching) && (GameWorld.cameraZone == null || GameWorld.cameraZone == this)) {
                            GameWorld.cameraZone = this;
                            if((this.attrs[1] & 1) != 0) {
                                GameWorld.cameraBounds[0] = this.bounds[0] >> 8;
                            }

                            if((this.attrs[1] & 2) != 0) {
                                GameWorld.cameraBounds[1] = this.bounds[1] >> 8;
                            }

                            if((this.attrs[1] & 4) != 0) {
                                // The right and bottom limits are stored minus 240 and 320. For
                                // example, bounds[2]=0x12C00 is 300 whole units, which gives 60.
                                GameWorld.cameraBounds[2] = (this.bounds[2] >> 8) - 240;
                            }

                            if((this.attrs[1] & 8) != 0) {
                                GameWorld.cameraBounds[3] = (this.bounds[3] >> 8) - 320;
                            }
                            break;
                        }

                        // A zone that loses the player releases ownership and reapplies the camera
                        // bounds, which include whatever this zone wrote.
                        if(GameWorld.cameraZone == this) {
                            GameWorld.cameraZone = null;
                            GameWorld.setCameraBounds(GameWorld.cameraBounds);
                        }
                    }
                    break;
                case 104:
                    this.runBehavior();
                    break;
                case 105:
                    if(GameWorld.rectsOverlap(this.bounds, GameWorld.player.bounds) && GameWorld.player.state != 19) {
                        this.flagForRemoval();
                        // The checkpoint is saved once; the trigger removes itself first, so it
                        // cannot fire again.
                        GameWorld.saveGameState();
                        GameWorld.checkpointTimer = 0;
                    }
                    break;
                case 106:
                    // A scroll zone owns the scroll limits while in view and resets them to the
                    // full level first. During an attack action an active companion must also be
                    // past posX2.
                    if(GameWorld.rectsOverlap(this.bounds, GameWorld.viewRect) && (GameWorld.scrollZone == null || GameWorld.scrollZone == this)) {
                        GameWorld.scrollZone = this;
                        Config2.moveBounds[0] = 0;
                        Config2.moveBounds[1] = 0;
                        Config2.moveBounds[2] = GameWorld.levelInfo[2];
                        Config2.moveBounds[3] = GameWorld.levelInfo[3];
                        // Modes 0 and 2 set the left limit once the player is at or right of posX2.
                        // Modes 1 and 3 set the right limit once the player is at or left of it.
                        // Otherwise nothing is limited this frame.
                        if(this.attrs[0] != 0 && this.attrs[0] != 2
                                || GameWorld.player.posX2 < this.posX2 && (!GameWorld.player.isAttackAction() || GameWorld.companion == null || !GameWorld.companion.isActive() || GameWorld.companion.posX2 < this.posX2)) {
                            if(this.attrs[0] != 1 && this.attrs[0] != 3 || GameWorld.player.posX2 > this.posX2
                                    && (!GameWorld.player.isAttackAction() || GameWorld.companion == null || !GameWorld.companion.isActive() || GameWorld.companion.posX2 > this.posX2)) {
                                break;
                            }

                            if(this.attrs[0] != 3) {
                                GameWorld.cameraBounds[2] = (this.posX2 >> 8) - 240;
                            }

                            Config2.moveBounds[2] = this.posX2 >> 8;
                            // The right limit is clamped between levelInfo[7] and levelInfo[2],
                            // and the left limit at 1024 between levelInfo[7] and levelInfo[8].
                            // Modes 2 and 3 leave the camera bounds alone.
                            Config2.moveBounds[2] = GameWorld.findAngleIndex(Config2.moveBounds[2], GameWorld.levelInfo[7], GameWorld.levelInfo[2]);
                            break;
                        }

                        if(this.attrs[0] != 2) {
                            GameWorld.cameraBounds[0] = this.posX2 >> 8;
                        }

                        Config2.moveBounds[0] = this.posX2 >> 8;
                        Config2.moveBounds[0] = GameWorld.findAngleIndex(Config2.moveBounds[0], GameWorld.levelInfo[7], GameWorld.levelInfo[8]);
                        break;
                    }

                    if(GameWorld.scrollZone == this) {
                        GameWorld.scrollZone = null;
                        Config2.moveBounds[0] = 0;
                        Config2.moveBounds[1] = 0;
                        Config2.moveBounds[2] = GameWorld.levelInfo[2];
                        Config2.moveBounds[3] = GameWorld.levelInfo[3];
                        // Only modes 0 and 1 reset the camera bound they set. Modes 2 and 3 never
                        // wrote one.
                        if(this.attrs[0] == 0) {
                            GameWorld.cameraBounds[0] = 0;
                            break;
                        }

                        if(this.attrs[0] == 1) {
                            GameWorld.cameraBounds[2] = 0;
                        }
                    }
                    break;
                case 107:
                    this.updateZone();
                    break;
                default:
                    break;
                }
            }
        }
    }

    public final void createActionFrame(int n, int fx, int fy) {
        Actor actor = GameWorld.createEffect(posX2, posY2, 7, n);
        if (n == 36) {
            actor.depth = 10;
        } else {
            actor.depth = depth;
        }
        final int u = attackBox[0];
        final int v = attackBox[1];
        final int x = fx;
        // The addition binds before the shift, so this is the midpoint of u and fx: u=1000,
        // fx=3000 gives 2000. The arithmetic shift rounds odd negative sums down, and a sum past
        // the int range wraps.
        final int z = u + x >> 1;
        final int s = (v <= fy) ? v : fy;
        if (n != 43) {
            // attrs[4..9] hold three x/y pairs: start at the attack box, the raised midpoint, and
            // the end at (fx, fy).
            actor.attrs[2] = 0;
            actor.attrs[4] = u;
            actor.attrs[5] = v;
            actor.attrs[6] = z;
            // The middle point sits 12800 above the higher of the two endpoints (smaller y), so it
            // is raised even when both ends are level.
            actor.attrs[7] = s - 12800;
            actor.attrs[8] = x;
            actor.attrs[9] = fy;
        } else {
            // For action 43 the spawned actor draws behind the player when lower on screen (depth
            // 19) and in front otherwise (21). Its points are converted to screen coordinates.
            if (posY2 > GameWorld.player.posY2) {
                actor.depth = 19;
            } else {
                actor.depth = 21;
            }
            actor.attrs[2] = 0;
            actor.attrs[4] = GameWorld.decodeBit(u);
            actor.attrs[5] = GameWorld.scaledOffset(v);
            actor.attrs[6] = GameWorld.decodeBit(z);
            actor.attrs[7] = GameWorld.scaledOffset(s - 12800);
            actor.attrs[8] = GameWorld.decodeBit(fx);
            actor.attrs[9] = GameWorld.scaledOffset(fy);
        }
    }

    final boolean isActive3() {
        // True only while bit 0x20 is clear.
        return (flags & 0x20) == 0;
    }

    void setState(int newState) {
        state = newState;
    }

    final void setAction(int n, int depth) {
        // For the player kind, a remap result of -1 means keep n unchanged.
        if (kind == 0) {
            if (GameWorld.player.attrs[16] == 2 && GameWorld.player.mode == -1) {
                final int remapped;
                if ((remapped = Config2.remapSpecialAction(n)) != -1) {
                    n = remapped;
                }
            } else if (GameWorld.player.mode == 3 || GameWorld.player.mode == 4) {
                final int remapped;
                if ((remapped = Config2.remapModeAction(GameWorld.player.mode, n)) != -1) {
                    n = remapped;
                }
            }
        } else if (kind == 8 && GameWorld.linkedAnimation != null) {
            // Kind 8 only copies n into the linked animation while its effect runs unblocked. Its
            // own action still uses n.
            if (effect != null && !effect.blocked && effect.isRunning()) {
                GameWorld.linkedAnimation.animId = n;
                GameWorld.linkedAnimation.dirty = isFacingLeft();
            }
        } else if (kind == 1 && !GameWorld.altAnimations) {
            // Kind 1 without alternate animations folds several action ids into fewer ones. Ids
            // not listed pass through.
            switch (n) {
                case 43:
                case 44: {
                    n = 176;
                    break;
                }
                case 46:
                case 107:
                case 108:
                case 124:
                case 179: {
                    n = 56;
                    break;
                }
                case 103:
                case 104:
                case 105:
                case 106:
                case 120: {
                    n = 118;
                    break;
                }
                case 45: {
                    n = 27;
                    break;
                }
                case 174: {
                    n = 175;
                    break;
                }
                case 119:
                case 121:
                case 122:
                case 126:
                case 127: {
                    n = 26;
                    break;
                }
                case 98:
                case 131: {
                    n = 177;
                    break;
                }
                case 123:
                case 178: {
                    n = 115;
                    break;
                }
            }
        }
        // With no pending action, asking again for the frame already shown first resets the sprite
        // with -1. Without this the repeat request would only pass the same n again.
        if (pendingAction == -1 && depth != -1 && n == getFrameIndex()) {
            sprite.setAnimation(-1, 1);
        }
        sprite.setAnimation(n, depth);
        // The depth argument, not the field, is stored. A later call with depth -1 skips the reset
        // above.
        pendingAction = depth;
    }

    public final void chooseAction(final int n, final int n2) {
        final int frameIndex = getFrameIndex();
        // An unfinished projectile-type frame is never interrupted.
        if (!sprite.isAnimDone() && CombatAi.isProjectileType(frameIndex)) {
            return;
        }
        // Frame 0 always leads to action 1, whatever n asks for.
        if (frameIndex == 0) {
            setAction(1, 1);
            return;
        }
        int n3;
        switch (n) {
            case 2:
            case 3:
            case 25:
            case 26: {
                if (isAwake()) {
                    if (isActive2()) {
                        setAction(25, n2);
                        break;
                    }
                    setAction(26, n2);
                    break;
                } else {
                    if (hasEscort()) {
                        setAction(3, n2);
                        break;
                    }
                    if ((n3 = relativeSide()) == 0) {
                        setAction(3, n2);
                        break;
                    }
                    if (n3 == 2) {
                        setFacing(false);
                        setAction(5, n2);
                        break;
                    } else {
                        setFacing(true);
                        setAction(5, n2);
                        break;
                    }
                }
            }
            case 27:
            case 6: {
                if (isAwake()) {
                    setAction(27, n2);
                    break;
                }
                setAction(n, n2);
                break;
            }
            case 32:
            case 9: {
                if (isAwake()) {
                    setAction(32, n2);
                    break;
                }
                setAction(n, n2);
                break;
            }
            case 10:
            case 33: {
                if (isAwake()) {
                    setAction(33, n2);
                    break;
                }
                setAction(n, n2);
                break;
            }
            case 13:
            case 16:
            case 17:
            case 7: {
                if (isAwake()) {
                    final int n4 = posX2 - GameWorld.player.posX2;
                    // Within 20480 of the player on x it plays 28. Otherwise it turns, with facing
                    // false when left of the player.
                    if (GameCanvas.absValue(n4) <= 20480) {
                        setAction(28, n2);
                        break;
                    }
                    if (n4 < 0) {
                        setFacing(false);
                        setAction(34, n2);
                        break;
                    }
                    setFacing(true);
                    setAction(34, n2);
                    break;
                } else {
                    if ((n3 = relativeSide()) == 0) {
                        setAction(7, n2);
                        break;
                    }
                    if (n3 == 1) {
                        setFacing(true);
                        setAction(16, n2);
                        break;
                    }
                    setFacing(false);
                    setAction(16, n2);
                    break;
                }
            }
            case 18:
            case 19:
            case 14:
            case 8: {
                if (isAwake()) {
                    final int n5 = posX2 - GameWorld.player.posX2;
                    if (GameCanvas.absValue(n5) <= 20480) {
                        setAction(29, n2);
                        break;
                    }
                    if (n5 < 0) {
                        setFacing(false);
                        setAction(35, n2);
                        break;
                    }
                    setFacing(true);
                    setAction(35, n2);
                    break;
                } else {
                    if ((n3 = relativeSide()) == 0) {
                        setAction(8, n2);
                        break;
                    }
                    if (n3 == 2) {
                        setFacing(false);
                        setAction(18, n2);
                        break;
                    }
                    setFacing(true);
                    setAction(18, n2);
                    break;
                }
            }
            default: {
                setAction(n, n2);
                break;
            }
        }
    }

    /**
     * Bit 0 of flags and of sprite.drawFlags must stay equal. The mask clears only that bit.
     */
    final void setFacing(final boolean b) {
        if (b) {
            flags |= 0x1;
            sprite.drawFlags |= 0x1;
        } else {
            flags &= 0xFFFFFFFE;
            sprite.drawFlags &= 0xFFFFFFFE;
        }
    }

    public final void faceTowards(final int n, final int n2) {
        // Standing on the target point leaves facing unchanged. Equal x with a different y faces
        // true, since 0 is not negative.
        if (posX2 == n && posY2 == n2) {
            return;
        }
        final int n4;
        if ((n4 = posX2 - n) < 0) {
            setFacing(false);
        } else {
            setFacing(true);
        }
    }

    // Routines the folder's callers use, written from those calls. Where no surviving code shows
    // what one did, it keeps its callers' signature and changes nothing.

    boolean isFinisher(int arg0) {
        return false;
    }

    static boolean isRangedType(int arg0) {
        return false;
    }

    void updateOverlay(Actor arg0) {
    }

    /** Health a projectile of a type takes from what it hits: one point for every type. */
    static int rewardFor(int type) {
        return 1;
    }

    boolean isMediumType(int arg0) {
        return false;
    }

    boolean isHeavyType(int arg0) {
        return false;
    }

    boolean canAttackAt(int arg0, int arg1) {
        return false;
    }

    /**
     * Steps from x1, y1 to x2, y2 (8 fraction bits) a quarter of a 20-pixel cell at a time; true
     * at the first cell that tryDeploy finds blocking in mode (0 a wall, 1 what stops a bullet).
     */
    boolean lineOfSight(int x1, int y1, int x2, int y2, int mode) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 1280 + 1;
        for (int i = 0; i <= steps; i++) {
            if (tryDeploy(mode, (x1 + (x2 - x1) * i / steps >> 8) / 20, (y1 + (y2 - y1) * i / steps >> 8) / 20)) {
                return true;
            }
        }
        return false;
    }

    boolean canHitOpponent(int arg0, int arg1) {
        return false;
    }

    boolean isRidingState(int arg0) {
        return false;
    }

    void alertNearby(int arg0, int arg1, boolean arg2) {
    }

    /** One of 8 directions for a 256-step angle, 0 to the right. */
    int facingFromAngle(int angle) {
        return ((angle + 16) & 255) >> 5;
    }

    void applyGravity() {
    }

    void placeAt(int arg0, int arg1) {
    }

    boolean findTargetFor(Actor arg0, int arg1, boolean arg2) {
        return false;
    }

    static boolean isVehicleType(int arg0) {
        return false;
    }

    boolean isFrozen() {
        return false;
    }

    boolean isLockedAction(int arg0) {
        return false;
    }

    void deactivate() {
        flags |= 0x20;
    }

    void resetMovement() {
    }

    /** Steps up to speed toward x, y (8 fraction bits); true once there. */
    boolean moveTowards(int x, int y, int speed) {
        posX2 += GameWorld.findAngleIndex(x - posX2, -speed, speed);
        posY2 += GameWorld.findAngleIndex(y - posY2, -speed, speed);
        return posX2 == x && posY2 == y;
    }

    boolean isVehicle() {
        return false;
    }

    /** Aims at the player when the player is in view and no wall stands between; true then. */
    boolean acquireTarget(int x, int y) {
        if (GameWorld.containsPoint(GameWorld.player.posX2, GameWorld.player.posY2, GameWorld.viewRect)
                && !lineOfSight(x, y, GameWorld.player.posX2, GameWorld.player.posY2, 0)) {
            aimTarget = GameWorld.player;
            return true;
        }
        return false;
    }

    boolean hasPeekAction() {
        return false;
    }

    boolean isDropping() {
        return false;
    }

    boolean isGunner() {
        return false;
    }

    void onHurt() {
    }

    /**
     * The player's dying is state 19 (its setState ignores every later request while in it); a
     * unit falls (action 62) into its dead state 12.
     */
    void die() {
        if (kind == 0) {
            setState(19);
            return;
        }
        setAction(62, 1);
        setState(12);
    }

    boolean isBurstShooter() {
        return false;
    }

    boolean isFleeing() {
        return false;
    }

    void updateCounters() {
    }

    boolean entersFromSide() {
        return false;
    }

    boolean isStationaryVehicle() {
        return false;
    }

    boolean spawnsOnRight() {
        return false;
    }

    boolean isHeavyGunner() {
        return false;
    }

    boolean isGoBackEnabled() {
        return false;
    }

    boolean isBudgeEnemy() {
        return false;
    }

    boolean forcesPatrol() {
        return false;
    }

    boolean handleInterrupt(boolean arg0) {
        return false;
    }

    boolean shouldGoBack() {
        return false;
    }

    boolean canReach(Config2 arg0) {
        return false;
    }

    boolean canReach(Actor arg0) {
        return false;
    }

    void engage(boolean arg0) {
    }

    boolean isReloading() {
        return false;
    }

    /** Angle from this actor to the player. */
    int getAimDirection() {
        return GameCanvas.atan2Fixed(GameWorld.player.posX2 - posX2, GameWorld.player.posY2 - posY2);
    }

    /** A shot of type from the fire point x, y toward angle, as spawnAttack with no lifetime. */
    void fireBullet(int type, int angle, int x, int y, int speed, int w, int h, boolean trail) {
        GameWorld.spawnAttack(type, angle, x, y, speed, w, h, trail, 0);
    }

    void resetPath() {
    }

    /** State 8 is idle; it sets the idle action itself. */
    void returnToIdle() {
        setState(8);
    }

    int getActionAngle(int arg0) {
        return 0;
    }

    boolean isRopeDrop() {
        return false;
    }

    boolean fallsOnDeath() {
        return false;
    }

    /** Bit 0x20 of flags marks an actor that isActive3 reports as inactive. */
    void activate() {
        flags &= ~0x20;
    }

    boolean usesAltReload() {
        return false;
    }

    boolean isMountedGun() {
        return false;
    }

    /** The action for a direction: the base action plus one of 8 directions. */
    int getDirectionalAction(int baseAction, int angle) {
        return baseAction + facingFromAngle(angle);
    }

    boolean isNear(int[] arg0) {
        return false;
    }

    boolean tryGrab(int[] arg0, int arg1) {
        return false;
    }

    void refreshPosition() {
    }

    void registerKill(Actor arg0) {
    }

    void markSeen() {
    }

    boolean walkTowards(int x, int y, int speed) {
        return moveTowards(x, y, speed);
    }

    void ignite() {
    }

    int probeGround() {
        return 0;
    }

    boolean canMoveAt(int arg0, int arg1) {
        return false;
    }

    void finishDrop(boolean arg0) {
    }

    void spawnProjectile(int arg0, int arg1, int arg2) {
    }

    void dropItem(int arg0, int arg1, int arg2, int arg3) {
    }

    void finishSpecial() {
    }

    boolean isVehicleDisabled() {
        return false;
    }

    boolean isSlowVehicle() {
        return false;
    }

    boolean isMeleeOnly() {
        return false;
    }

    boolean hasContact(Actor arg0) {
        return false;
    }

    void dealDamage(Config2 arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
    }

    void attachTo(Config2 arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {
    }

    static int distance(PointNode a, PointNode b) {
        return GameWorld.approxDistance(a.pointX, a.pointY, b.pointX, b.pointY);
    }

    /**
     * Fills rect (left, top, right, bottom, 8 fraction bits) with the box of the frame at step of
     * anim around the actor; flags bit 0 mirrors it.
     */
    void fillFrameCoords(int anim, int step, int cell, int[] rect, int flags) {
        AnimSet set = sprite.animSet;
        int frame = set.getFrameIndex(anim, step);
        int x = set.getFrameX(anim, step);
        int w = set.getFrameWidth(frame);
        if ((flags & 1) != 0) {
            x = -x - w;
        }
        rect[0] = posX2 + (x << 8);
        rect[1] = posY2 + (set.getFrameY(anim, step) << 8);
        rect[2] = rect[0] + (w << 8);
        rect[3] = rect[1] + (set.getFrameHeight(frame) << 8);
    }

    /** Links a new node at x, y after tail. */
    void appendNode(PointNode tail, int x, int y) {
        tail.next = new PointNode(x, y);
    }

    void enable() {
        flags &= ~0x20;
    }

    void disable() {
        flags |= 0x20;
    }

    /** Bit 0 of an actor's flags: 1 faces left. */
    static int getDirectionMask(int flags) {
        return flags & 1;
    }

    void fireTrigger() {
    }

    /** Tile codes 0, 2 and 3 block; every other code can be walked on. */
    static boolean isPassable(int tile) {
        return tile != 0 && tile != 2 && tile != 3;
    }

    boolean isFacing(Actor arg0) {
        return false;
    }

    static boolean isDown(Actor arg0) {
        return false;
    }

    static boolean isAttackState(int arg0) {
        return false;
    }

    static boolean isAimState(int arg0) {
        return false;
    }

    static boolean isExcluded(Actor arg0) {
        return false;
    }

    void tick() {
    }

    static int baseFrame(int arg0) {
        return 0;
    }

    void revive() {
    }

    boolean isArmored() {
        return false;
    }

    void attachTo(Actor arg0) {
    }

    void updateStatus() {
    }

    void knockBack() {
    }

    static boolean isFloor(int arg0, int arg1) {
        return false;
    }

    boolean isAggressive() {
        return false;
    }

    void detach() {
        ally = null;
    }

    static void pushCommand(int arg0) {
    }

    boolean isCrouching() {
        return false;
    }

    static boolean isDown() {
        return false;
    }

    /** A ground tile is solid where it is not passable. */
    static boolean isSolidGround(int tile) {
        return !isPassable(tile);
    }

    void resetFrameState() {
    }

    void applySpeed() {
    }

    void updateTrap() {
    }

    void updateState3() {
    }

    void updateZone() {
    }

    void updateFollowing() {
    }

    /** A bullet in flight: a small white box at its screen position. */
    void drawEffect(CanvasPainter g, int type) {
        g.setColor(0xFFFFFF);
        g.fillRect(this.posX - 2, this.posY - 2, 5, 4);
    }

    boolean isSmallType(int state) {
        return false;
    }

    // Fields its callers read and write, declared from their uses.
    boolean ready;
    boolean checkPending;
    boolean waitingToMove;
    int frameId;
    boolean hunting;
    Actor scriptOwner;
    boolean toggled;
    boolean enabled;
    int driftX;
    ScriptTrack ownTrack;
    String label;
    int[] keyBounds;
    boolean alive;
    static boolean aimLocked;
    static Actor[] pool;
    static int poolCount;
    int boundsInitCount;
}
