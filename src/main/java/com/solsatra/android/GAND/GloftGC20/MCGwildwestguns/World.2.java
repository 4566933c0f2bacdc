package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.CanvasPainter;
import app.paging.Archive;
import java.util.Vector;

public final class World extends GLLib implements GameConfig {

    static Actor bulletTemplate;
    static Unit cameraEntity;
    static short[] itemFlags;
    static int layoutWidth;
    static int visibleCount;
    static Route leftButton;
    static Route rightButton;
    static int lastStage;
    static int versionNumber;
    static DataStream dataStream2;
    public static int actionMode;
    public static int actionStep;
    static int patternIndex;
    static int activeFontIndex;
    static int itemCount2;
    static int selectedIndex;
    static int[] itemBits;
    static int slideOffset;
    static int fadeAlpha;
    static boolean fadeOutActive;
    static boolean fadeInActive;
    static int fadeColor;
    public static boolean flagA;
    public static boolean flagB;
    static DataStream secondaryReader;
    static int fireLock;
    public static Sprite[][] spriteGroups;
    public static Entity[] altEntryTable;
    public static int altEntryCount;
    public static Entity[] effectList;
    public static int effectCount;
    public static Unit[] bodyAlts;
    public static int entryListCount;
    static int difficulty;
    static int currentMode;
    static int currentLevel;
    static boolean needsRefresh;
    static int[] pointBuffer = new int[2];
    static int[] boundsBuffer = new int[4];
    static boolean hasMission;
    static boolean endSequenceDone;
    static int pendingFocusId;
    static int focusId;
    static int lastFocusId;
    static int unlockD;
    static int itemCount;
    public static boolean isRunning;
    static byte[] primaryData;
    static boolean loadFailed;
    public static int languageIndex;
    static int scoreValue;
    static int transitionColor;
    static boolean exitFlag;
    static byte[] secondaryData;
    public static int[] allowedIds;
    static Sprite[] fontCache;

    // Record 1 holds the main save data; record currentLevel + 2 holds the per-level data.
    private static void loadRecords(boolean secondaryOnly) {
        if (dataStream2 == null) {
            dataStream2 = new DataStream(primaryData);
        }
        if (secondaryReader == null) {
            secondaryReader = new DataStream(secondaryData);
        }
        try {
            Archive rd = Archive.open("WWG", true);
            if (rd.getNumRecords() > 0) {
                new StringBuffer("rd.getNumRecords() =========: ").append(rd.getNumRecords());
                loadFailed = false;
                if (secondaryOnly) {
                    rd.getRecord(currentLevel + 2, secondaryData, 0);
                } else {
                    rd.getRecord(1, primaryData, 0);
                    loadFailed = false;
                }
            } else {
                new StringBuffer("rd.getNumRecords() =========: ").append(rd.getNumRecords());
                resetGameState(true);
                rd.addRecord(primaryData, 0, primaryData.length);
            }
            Archive.closeAll();
            // The fields are parsed from primaryData after the store is closed. On a fresh store
            // they come from the reset defaults. With secondaryOnly, none of these globals change.
            if (!secondaryOnly) {
                versionNumber = readByteAt(2);
                difficulty = readByteAt(7);
                currentMode = readByteAt(9);
                currentLevel = readByteAt(11);
                itemCount = readByteAt(13);
                languageIndex = readByteAt(153);
                lastStage = readByteAt(12);
                hasMission = readByteAt(8) == 1;
                pendingFocusId = readShortAt(143);
                focusId = readShortAt(145);
                lastFocusId = readShortAt(147);
                unlockD = readShortAt(149);
                // lastFocusId, then focusId, overrides the stored level. A value of -1 means
                // unset.
                if (lastFocusId != -1) {
                    currentLevel = lastFocusId;
                } else if (focusId != -1) {
                    currentLevel = focusId;
                }
            }
        } catch (Exception e) {
            // Any failure while reading falls back to a full reset, and loadFailed stays set for
            // callers.
            loadFailed = true;
            resetGameState(true);
        }
    }

    public static Vector findEntitiesIn(int[] area) {
        Vector result = new Vector(10);
        for (int i = 0; i < altEntryCount; i++) {
            if (contains(altEntryTable[i].posX, altEntryTable[i].posY, area)) result.addElement(altEntryTable[i]);
        }
        return result;
    }

    // Letterbox bars slide in (10), stay (11) and slide out (12).
    private static void drawTransition(CanvasPainter g) {
        if (needsRefresh) {
            useColor(0x66AABBAA);
            fillScreen(g, 0, 0, 240, 320);
        }
        // scoreValue drives the letterbox state here: 0 idle, 10 sliding in, 11 held, 12 sliding
        // out.
        switch (scoreValue) {
            case 0:
                slideOffset = 0;
                break;
            case 10:
                // At 4 per frame, the bar reaches its full 20 pixels in 5 frames.
                slideOffset += 4;
                if (slideOffset >= 20) {
                    slideOffset = 20;
                    scoreValue = 11;
                    if (14 != fireLock) {
                        setPendingState(-2, 5);
                    } else {
                        setPendingState(-2, -1);
                    }
                }
                break;
            case 11:
                if (slideOffset >= 20) {
                    if (14 == fireLock) {
                        setPendingState(-2, -1);
                    } else {
                        setPendingState(-2, 5);
                    }
                }
                break;
            case 12:
                slideOffset -= 4;
                if (slideOffset <= 0) {
                    slideOffset = 0;
                    scoreValue = 0;
                    setPendingState(-2, -1);
                }
                break;
        }
        switch (scoreValue) {
            case 10:
            case 12:
                g.setColor(transitionColor);
                g.fillRect(0, 320 - slideOffset, 240, slideOffset);
                break;
            case 11:
                setClipRectCurrent(0, 0, 240, 320);
                graphics.setColor(0);
                drawRectCurrent(0, 0, 240, 14);
                drawRectCurrent(0, 300, 240, 20);
                spriteGroups[1][18].select(0);
                int skipw = spriteGroups[1][18].getWidth(0);
                // Integer division: a strip at the right edge stays bare when the frame width does
                // not divide 240. A width of 32 gives 7 tiles covering 224.
                int num = 240 / skipw;
                for (int i = 0; i < num; i++) {
                    spriteGroups[1][18].draw(graphics, 0, i * skipw, 14, 2);
                    spriteGroups[1][18].draw(graphics, 0, i * skipw, 300, 0);
                }
                break;
        }
        // The fade is drawn last, so it covers the bars.
        drawFadeOut(g);
    }

    /**
     * The offsets here (shorts at 143 to 149, byte at 153) must match the ones loadRecords reads.
     * With save true, only record 1 is written.
     */
    private static void applySettings(boolean save) {
        sendMessage(143, (short)pendingFocusId);
        sendMessage(145, (short)focusId);
        sendMessage(147, (short)lastFocusId);
        sendMessage(149, (short)unlockD);
        writeByteRecord(153, (byte)languageIndex);
        if (save) saveRecords(true);
    }

    private static void drawFadeOut(CanvasPainter g) {
        if (fadeOutActive) {
            // Alpha goes in the top byte. fadeColor must carry only RGB bits, or they mix into the
            // alpha.
            useColor((fadeAlpha << 24) | fadeColor);
            fillScreen(g, 0, 0, 240, 320);
            // The fade-out ends and clears itself when alpha falls to 0.
            fadeAlpha -= FADE_ALPHA_STEP;
            if (fadeAlpha <= 0) {
                fadeAlpha = 0;
                fadeOutActive = false;
            }
        }
    }

    /**
     * Record 1 is always rewritten. Without force, the store is first padded with copies of
     * primaryData until it has level + 2 records. For example, 1 record at level 3 appends 4. Only
     * then is secondaryData written up to the reader's cursor. Any exception is dropped with no
     * flag set.
     */
    private static void saveRecords(boolean force) {
        try {
            Archive rd = Archive.open("WWG", true);
            int i = rd.getNumRecords();
            int level = currentLevel;
            rd.setRecord(1, primaryData, 0, primaryData.length);
            if (!force) {
                for (int j = i; j < level + 2; ++j) {
                    rd.addRecord(primaryData, 0, primaryData.length);
                }
                rd.setRecord(level + 2, secondaryData, 0, secondaryReader.cursor);
            }
            Archive.closeAll();
        } catch (Exception e) {
        }
    }

    static boolean isInPlayerBox(int[] bounds) {
        return intersects(bounds, allowedIds);
    }

    private static void drawFadeIn(CanvasPainter g) {
        if (fadeInActive) {
            useColor((fadeAlpha << 24) | fadeColor);
            fillScreen(g, 0, 0, 240, 320);
            // The fade-in ends at 255, and exitFlag is consumed once to mark the end sequence
            // done.
            if ((fadeAlpha += FADE_ALPHA_STEP)>= 255) {
                fadeAlpha = 255;
                fadeInActive = false;
                if (exitFlag) {
                    endSequenceDone = true;
                    exitFlag = false;
                }
            }
        }
    }

    private static void resetGame(boolean permadeath) {
        // The state is reset before saving, so both records are written with the fresh defaults.
        resetGameState(true);
        resetPlayState();
        saveRecords(false);
    }

    private static void drawGrayscale(CanvasPainter g) {
        // Nothing is drawn while lastFrame and frameCounter are both 0.
        boolean needGetRgb = lastFrame != 0 || frameCounter != 0;
        if (needGetRgb) {
            int i;
            int c;
            // A full 240 by 320 buffer (76800 ints) is allocated on every call.
            int rgb[] = new int[240 * 320];
            drawPixels(imageBuffer, rgb, 0, 240, 0, 0, 240, 320);
            for (i = 0; i < rgb.length; i++) {
                c = rgb[i];
                // Luma from 30% red, 59% green and 11% blue
                c = ((((c >> 16) & 255) * 30) + (((c >> 8) & 255) * 59) + ((c & 255) * 11) + 50) / 100;
                c &= 255;
                // The source alpha is kept. Only the colour channels become gray.
                rgb[i] = (rgb[i] & 0xFF000000) | (c << 16) | (c << 8) | (c << 0);
            }
            g.drawRgb(rgb, 0, 240, 0, 0, 240, 320, false);
        }
    }

    private static void applyAudioFlags(boolean isOff2) {
        // Both flags always take the same value. They are stored at bytes 1 and 0 of the record.
        flagB = isOff2;
        flagA = isOff2;
        writeByteRecord(1, (byte)(flagA ? 1 : 0));
        writeByteRecord(0, (byte)(flagB ? 1 : 0));
        // Turning the flags off silences channel 0 for flagB and channels 1 to 3 for flagA.
        if (!flagB) {
            Route.disableChannel(0);
        }
        if (!flagA) {
            Route.disableChannel(1);
            Route.disableChannel(2);
            Route.disableChannel(3);
        }
    }

    private static void clearScreen(CanvasPainter g) {
        // Only sets the clip and draws nothing.
        g.setClipRegion(0, 0, 240, 320);
    }

    private static void tickEffects(boolean checkBounds) {
        for (int i = effectCount - 1; i >= 0; i--) {
            Entity e = effectList[i];
            // Entities carrying flag 0x4000 are deactivated only if their type is listed or they
            // are an EnemyUnit. Either way they skip the bounds check.
            if (e.hasFlags(0x4000)) {
                boolean kill = false;
                switch (e.type) {
                    case 5:
                    case 8:
                    case 11:
                    case 23:
                    case 24:
                    case 26:
                    case 27:
                    case 32:
                    case 33:
                    case 37:
                    case 101:
                    case 1001:
                        kill = true;
                        break;
                    default:
                        kill = (e instanceof EnemyUnit);
                        break;
                }
                if (kill) {
                    effectList[i].deactivate(true);
                }
                continue;
            }
            // Only type 5 entries are checked against allowedIds, and only when checkBounds is
            // set.
            if (checkBounds && effectList[i].type == 5) {
                if (intersects(((Unit) effectList[i]).bounds, allowedIds)) {
                    applyEffect(effectList[i], 8, true);
                }
            }
        }
    }

    private static int computeCellIndex(Route node) {
        return cellIndexOf(node.cellX, node.cellY);
    }

    private static int insertSorted(Entity[] src, int n, Entity e) {
        // Removes e when it is present among the first n entries and returns the new count.
        // Otherwise n comes back unchanged.
        int r = indexOfEntity(src, n, e);
        return (r != -1) ? removeAt(src, n, r) : n;
    }

    private static Entity createEntity(int type, int num, int x, int y, short[] param, boolean defaultCtor) {
        Entity e;
        switch (type) {
            case 1:
            case 8:
            case 29:
            case 36:
                e = new Actor();
                break;
            case 2:
                e = new GameScene();
                break;
            case 3:
            case 9:
            case 18:
            case 20:
            case 34:
                e = new EnemyUnit();
                break;
            case 4:
            case 14:
            case 25:
                e = new SpawnManager();
                break;
            case 5:
            case 7:
            case 10:
            case 11:
            case 12:
            case 13:
            case 16:
            case 19:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
            case 28:
            case 30:
            case 31:
            case 32:
            case 33:
            case 35:
            case 37:
            case 38:
            case 100:
            case 101:
            case 102:
            case 104:
            case 1001:
                // tickEffects casts type 5, spawnProjectile casts 1001 and spawnHomingShot casts
                // 101 to Unit. They rely on this mapping.
                e = new Unit();
                break;
            case 50:
                e = new Mission();
                break;
            default:
                e = new Entity();
                break;
        }
        e.type = type;
        e.key = num;
        // Positions are kept in fixed point with 8 fraction bits. For example, x 12 becomes 3072.
        e.posX = x << 8;
        e.posY = y << 8;
        e.attributes = param;
        e.flags = 0;
        // The low two bits of attributes[0] seed the flags, and some attribute indices switch on
        // further flag bits. With null param, the flags stay 0.
        if (param != null) {
            e.flags = e.attributes[0] & 3;
            if (e.hasAttribute(3)) {
                e.setFlags(8);
            }
            if (e.hasAttribute(13)) {
                e.setFlags(8192);
            }
            if (e.hasAttribute(11)) {
                e.setFlags(2097152);
            }
            if (e.hasAttribute(6)) {
                e.setFlags(134217728);
            }
            if (e.hasAttribute(9)) {
                e.setFlags(128);
            }
            if (e.hasAttribute(2)) {
                e.setFlags(4);
            }
            if (e.isFree()) {
                e.setFlags(32);
            }
        }
        return e;
    }

    public static Entity cloneEntity(Entity e) {
        if (e == null) return null;
        // The attributes are copied, so changes to the clone's array leave the source unaltered. A
        // null source gives null.
        short[] param = new short[e.attributes.length];
        System.arraycopy(e.attributes, 0, param, 0, param.length);
        Entity clone = spawnEntity(e.type, 0, 0, param);
        return clone;
    }

    /**
     * Stream layout: a type byte, then packed 2-byte id, x and y, then a count byte and that many
     * shorts. A count of 0 leaves param null.
     */
    private static Entity readEntity(DataStream is) {
        int type = is.read();
        short id = (short) is.readPacked(2);
        short x = (short) is.readPacked(2);
        short y = (short) is.readPacked(2);
        short[] param = null;
        int paramCount = is.read();
        new StringBuffer("type=").append(type).append(", id=").append(id).append(", paramCount=").append(paramCount);
        if (paramCount > 0) {
            param = new short[paramCount];
            for (int i = 0; i < param.length; i++) {
                param[i] = is.readShort();
            }
        }
        return createEntity(type, id, x, y, param, false);
    }

    /**
     * Keeps the candidate with mode bit 0 in attributes[2] that lies outside isInBounds and that
     * ref.isFarther prefers. A null or empty vector gives null.
     */
    public static Entity findBestTarget(Vector v, int game, Unit ref) {
        Entity result = null;
        if (v != null) {
            for (int i = 0; i < v.size(); i++) {
                Entity e = (Entity) v.elementAt(i);
                if (
                        Entity.hasBits(e.attributes[2], EnemyUnit.modeBit(0))
                                && !isInBounds(e.posX, e.posY) && ((result == null) || ref.isFarther(e, result))
                ) result = e;
            }
        }
        return result;
    }

    /**
     * src must be sorted by ascending key over its first n entries. With n of 0 the search returns
     * null.
     */
    static Entity findEntityByKey(Entity[] src, int n, int key) {
        return binarySearchEntity(src, 0, n - 1, key);
    }

    // Starts probing at the right end and narrows the range until the midpoint stops moving.
    private static Entity binarySearchEntity(Entity[] src, int left, int right, int key) {
        int mid = right;
        while (left <= right) {
            int k = src[mid].key;
            if (k > key) right = mid;
            else if (k < key) left = mid;
            else return src[mid];
            int next = (left + right) / 2;
            if (mid == next) break;
            mid = next;
        }
        return null;
    }

    public static Actor spawnHitEffect(Actor obj) {
        Actor a = (Actor) cloneEntity(bulletTemplate);
        a.reset();
        a.applyFrame((obj instanceof EnemyUnit) ? 2 : 37, -1, false);
        a.setPosition(obj.posX, obj.posY - 10);
        a.setFlags(Integer.MIN_VALUE);
        return a;
    }

    public static Unit spawnProjectile(int type, int x, int y, int z, int minrange, int maxrange, Object owner) {
        short[] param = new short[7];
        param[4] = (short) type;
        // Only type 1 fills the z and range slots. Other types leave them 0.
        if (type == 1) {
            param[1] = (short) z;
            param[2] = (short) minrange;
            param[3] = (short) maxrange;
        }
        // Fixed-point x and y are turned back into whole units here. For example, 3072 becomes 12.
        Unit projectile = (Unit) spawnEntity(1001, x >> 8, y >> 8, param);
        projectile.owner = owner;
        return projectile;
    }

    public static Unit spawnSimple(int type, int x, int y, int lifetime, int damage, Object owner) {
        return spawnProjectile(1, x, y, 1, lifetime, damage, owner);
    }

    public static Unit attachEntity(EnemyUnit enemy, int type) {
        // A type of -1 means no addon.
        if (type == -1) return null;
        Unit addon = getSpriteByIndex(type);
        if (addon != null) {
            addon.attachTo(enemy);
            // Addons on a GameScene get attributes[8] cleared.
            if (enemy instanceof GameScene) {
                addon.attributes[8] = 0;
            }
        }
        return addon;
    }

    public static Unit spawnAttached(Actor obj, int type) {
        Unit u = (Unit) cloneEntity(findEntityByType(33, type));
        u.setPosition(obj.posX, obj.posY + 1);
        // The addon shares the owner's layer and sits one unit lower.
        u.layer = obj.layer;
        return u;
    }

    public static Unit spawnTrailOf(Unit unit) {
        Unit u = (Unit) cloneEntity(cameraEntity);
        u.setPosition(unit.posX, unit.posY - 5);
        u.setFlags(Integer.MIN_VALUE);
        return u;
    }

    public static Unit spawnHomingShot(Unit ref, int targetX, int targetY, Unit owner) {
        short[] param = new short[6];
        param[1] = ref.attributes[11];
        int lifetime;
        // Damage is drawn between attributes[2] and [3]. Failing the attributes[9] percent roll
        // gives code 2. Passing it and then the attributes[10] roll gives code 1 and scales damage
        // by attributes[12] percent (40 at 150 gives 60). Passing only the first roll gives code
        // 0.
        param[2] = (short) GLLib.randomInRange(ref.attributes[2], ref.attributes[3]);
        int shootPercent = GLLib.randomInRange(0, 100);
        if (shootPercent < ref.attributes[9]) {
            shootPercent = GLLib.randomInRange(0, 100);
            if (shootPercent < ref.attributes[10]) {
                lifetime = 1;
                param[2] = (short) ((param[2] * ref.attributes[12]) / 100);
            }
            else lifetime = 0;
        }
        else lifetime = 2;
        param[5] = (short) lifetime;
        Unit bullet = (Unit) spawnEntity(101, ref.posX >> 8, ref.posY >> 8, param);
        bullet.owner = owner;
        bullet.targetX = targetX << 8;
        bullet.targetY = targetY << 8;
        bullet.setAnchor(bullet.targetX, bullet.targetY);
        // The start point is kept in whole units in attributes[3] and [4]. The crossing test
        // shifts it back into 8-bit fixed point.
        bullet.attributes[3] = (short) (bullet.posX >> 8);
        bullet.attributes[4] = (short) (bullet.posY >> 8);
        bullet.setMode(1);
        bullet.moveSpeed = (bullet.attributes[1] << 8);
        if (owner != null && bullet.owner != null && bullet.owner instanceof EnemyUnit) {
            EnemyUnit o = (EnemyUnit) bullet.owner;
            if (o.isReady()) {
                int startX = bullet.attributes[3] << 8;
                int startY = bullet.attributes[4] << 8;
                int playerX = o.posX;
                int playerY = o.posY;
                // When the direct line is free, retarget the shot at a body blocking the line of fire.
                if (!bullet.isBlocked(playerX, playerY, 2, Entity.tempPair, true)) {
                    // When the shot's path to the owner is free, bodies of type 13 within 5120 (20
                    // whole units at 8 fraction bits) of the owner are gathered as possible
                    // blockers. Only bodies with health above 0, or the value -1, take part.
                    Entity[] altEntries = World.bodyAlts;
                    Vector body = new Vector();
                    boundsBuffer[(0)] = boundsBuffer[(2)] = o.posX;
                    boundsBuffer[(1)] = boundsBuffer[(3)] = o.posY;
                    expandRect(boundsBuffer, 5120, 5120);
                    for (int i = 0, n = entryListCount; i < n; i++) {
                        Entity e = altEntries[i];
                        if (e.type == 13 && intersects(boundsBuffer, e.bounds)) body.addElement(e);
                    }
                    if (body.size() > 0) {
                        for (int j = 0; j < body.size(); j++) {
                            Unit bd = (Unit) body.elementAt(j);
                            if (bd != null && (bd.health > 0 || bd.health == -1)) {
                                boolean crossing;
                                int[] rectangle = bd.bounds;

                                // Works on a copy, because the steps below shift the corners
                                // relative to the shot start and must not move the body's own
                                // bounds.
                                int[] tmpBox = {rectangle[(0)], rectangle[(1)], rectangle[(2)], rectangle[(3)]};
                                rectangle = tmpBox;

                                // Quick reject: when both ends of the shot lie past the same side
                                // of the box, the line cannot cross it.
                                if (((startX < rectangle[(0)]) && (playerX < rectangle[(0)])) ||
                                        ((startX > rectangle[(2)]) && (playerX > rectangle[(2)])) ||
                                        ((startY < rectangle[(1)]) && (playerY < rectangle[(1)])) ||
                                        ((startY > rectangle[(3)]) && (playerY > rectangle[(3)]))) {
                                    crossing = false;
                                } else {
                                    rectangle[(0)] -= startX;
                                    rectangle[(1)] -= startY;
                                    rectangle[(2)] -= startX;
                                    rectangle[(3)] -= startY;

                                    int dx = playerX - startX;
                                    int dy = playerY - startY;
                                    // Cross products of the shot line with the four box corners
                                    int cross0 = -rectangle[(1)] * dx + rectangle[(0)] * dy;
                                    int cross1 = -rectangle[(3)] * dx + rectangle[(0)] * dy;
                                    int cross2 = -rectangle[(1)] * dx + rectangle[(2)] * dy;
                                    int cross3 = dx * -rectangle[(3)] + rectangle[(2)] * dy;
                                    // The line misses only if all four corners lie strictly on one
                                    // side of it. A corner exactly on the line (product 0) counts
                                    // as crossing.
                                    crossing = !(((cross0 < 0) && (cross1 < 0) && (cross2 < 0) && (cross3 < 0)) ||
                                            ((cross0 > 0) && (cross1 > 0) && (cross2 > 0) && (cross3 > 0)));
                                }

                                if (crossing) {
                                    bullet.owner = bd;
                                    System.arraycopy(bd.bounds, 0, Entity.tempRect, 0, 4);
                                    // The new target is random within the middle half of the
                                    // body's box. For example, a width of 64 gives quarterW 16, so
                                    // x falls within 16 of the center.
                                    int quarterW = (Entity.tempRect[(2)] - Entity.tempRect[(0)]) >> 2;
                                    int quarterH = (Entity.tempRect[(3)] - Entity.tempRect[(1)]) >> 2;
                                    int centerX = (Entity.tempRect[(2)] + Entity.tempRect[(0)]) >> 1;
                                    bullet.targetX = GLLib.randomInRange((-quarterW), quarterW) + centerX;
                                    bullet.targetY = ((Entity.tempRect[(3)] + Entity.tempRect[(1)]) >> 1)
                                            + GLLib.randomInRange((-quarterH), quarterH);
                                    // The first crossing body in list order takes the shot, and
                                    // the search stops there.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        bullet.parent = ref;
        if (ref.attributes[1] == 3) bullet.setFlags(8);
        return bullet;
    }

    private static void setPattern(int level, int grid, boolean overflow, short[] gridType) {
        activeFontIndex = grid;
        patternIndex = level;

        if (!overflow) {
            // The array is used as given, not copied. The pattern 0 write of 54 into itemFlags[0]
            // therefore changes the shared table for later calls too.
            itemFlags = LevelDataTables.groupIds[patternIndex];
        } else {
            itemFlags = gridType;
        }
        itemBits = new int[itemFlags.length];
        itemCount2 = itemFlags.length;
        actionMode = 1;
        actionStep = 0;
        isRunning = true;
        selectedIndex = 0;
        switch (patternIndex) {
            case 0:
                // Pattern 0 shows at most 4 items. Longer lists get the scroll buttons below.
                visibleCount = 4 >= itemCount2 ? itemCount2 : 4;
                layoutWidth = 28;
                if(currentLevel>0) itemFlags[0]= 54;
                break;
            case 1:
                layoutWidth = 28;
                visibleCount = itemCount2;
                break;
            case 2:
                layoutWidth = 86;
                visibleCount = itemCount2;
                break;
            case 12:
                visibleCount = itemCount2;
                layoutWidth = 28;
                break;
            case 4:
                layoutWidth = 28;
                visibleCount = itemCount2;
                break;
            case 7:
                layoutWidth = 28;
                visibleCount = itemCount2;
                break;
            case 14:
                layoutWidth = 28;
                visibleCount = itemCount2;
                break;
        }
        if (visibleCount < itemCount2) {
            // The buttons are built once and reused by every later pattern.
            if (leftButton == null) {
                leftButton = new Route(fontCache[1], 0, 0);
                leftButton.setState(1, -1);
                rightButton = new Route(fontCache[1], 0, 0);
                rightButton.setState(3, -1);
            }
        }
    }
}
