package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.BitmapWrapper;
import app.obrora.CanvasPainter;

public final class World extends GLLib implements GameConfig {
    static Unit pendingTarget;
    static boolean selectionEnabled;
    static Unit actionUnit;
    static int actionQueueSize;
    static int actionIndex;
    static boolean actionInstant;
    static DataStream dataStream2;
    public static int cameraX;
    public static int cameraY;
    static boolean cameraLocked;
    public static int pauseTimer;
    public static int delayTimer;
    public static Unit currentLayer;
    private static Unit menuEntityAlt;
    static int mapWidth;
    static int mapHeight;
    static int scaleX;
    static int scaleY;
    public static Animation2[][] tileSprites;
    public static Unit[] bodies;
    public static int bodyCount;
    static int currentLevel;
    public static Actor[] hudElements;
    public static int hudCount;
    static Drawable2 engine;
    static int[] spriteBounds = new int[4];
    static Mission[] playerSlots;
    public static int[] blockedTiles;
    public static String currentLevelName;
    private static int[] blankRow;
    static boolean showDebug;
    static final String[] cheatNames;
    static int[] debugValues;
    public static boolean autoTargeting;
    public static Unit cameraTarget;
    public static int[] allowedIds;
    static Unit keyEntityA;
    static Unit keyEntityB;
    static Unit keyEntityC;
    static Unit keyEntityD;
    static Route[] iconSprites;
    static int[] iconX;
    static int[] iconY;
    static int[] orderTargetX;
    static int[] orderTargetY;
    static byte[] orderTypes;
    static int[] orderIcons;
    static boolean[] orderBlocked;
    static int orderCount;
    static Route cursorSpriteA;
    static Route attackMarker;

    private static void queueMoveOrder(int offset, Unit unit, Mission mission) {
        // At most 15 orders are kept. Further calls are dropped until orderCount goes back below
        // 15.
        if (orderCount >= 0 && orderCount < 15 && unit != null) {
            short orderTarget;
            short orderTypeId;
            if (mission != null) {
                orderTarget = mission.attributes[22];
                orderTypeId = mission.attributes[1];
            } else {
                orderTarget = -1;
                orderTypeId = -1;
            }
            // Type-9 units whose mission type is 0, 1 or 21 are never queued.
            if (orderTypeId != 1 && orderTypeId != 0 && orderTypeId != 21 || !(unit instanceof Unit) || unit.type != 9) {
                // skip a target type that is already queued
                for (int i = 0; i < orderCount; i++) {
                    if (orderTypes[i] == (byte) orderTarget && orderTypeId != 1 && orderTypeId != 0 && orderTypeId != 21) {
                        return;
                    }
                }
                // While a unit is active, only targets 0 and 1 are queued.
                if (hasActiveUnit() && orderTarget != 0 && orderTarget != 1) {
                    return;
                }
                int targetX = unit.posX;
                int targetY = unit.posY;
                orderTargetX[orderCount] = unit.posX;
                orderTargetY[orderCount] = unit.posY;
                orderTypes[orderCount] = (byte) orderTarget;
                // Positions are 8.8 fixed point. 30720 is 120<<8 and 34688 is 135.5<<8, so the
                // line starts from that point of the 240x320 screen.
                int originX = cameraX + 30720;
                int originY = cameraY + 34688;
                int anchorX;
                int anchorY;
                int frame;
                // find the screen edge crossed by the line from the screen centre to the target
                if (GLLib.lineIntersect(originX >> 8, originY >> 8, targetX >> 8, targetY >> 8, (cameraX >> 8) + 10, (cameraY >> 8) + 38, (cameraX >> 8) + 10,
                        (cameraY >> 8) + 320 - 36) == 1) {
                    anchorX = 1;
                    // For a negative camera the shift is applied to the magnitude, so -300 gives
                    // -1 rather than the -2 a plain >>8 gives.
                    anchorY = GLLib.hitY - (cameraY < 0 ? -(-cameraY >> 8) : cameraY >> 8);
                    orderIcons[orderCount] = 6;
                    frame = 3;
                    // Icons that land below y 220 on the left edge are moved to x 70. Those on the
                    // bottom edge left of x 78 are moved to y 225.
                    if (anchorY > 220) {
                        anchorX = 70;
                    }
                } else if (GLLib.lineIntersect(originX >> 8, originY >> 8, targetX >> 8, targetY >> 8, (cameraX >> 8) + 10, (cameraY >> 8) + 320 - 36,
                        (cameraX >> 8) + 240 - 10, (cameraY >> 8) + 320 - 36) == 1) {
                    anchorX = GLLib.hitX - (cameraX < 0 ? -(-cameraX >> 8) : cameraX >> 8);
                    anchorY = GLLib.hitY - (cameraY < 0 ? -(-cameraY >> 8) : cameraY >> 8);
                    frame = 0;
                    orderIcons[orderCount] = 33;
                    if (anchorX < 78) {
                        anchorY = 225;
                    }
                } else if (GLLib.lineIntersect(originX >> 8, originY >> 8, targetX >> 8, targetY >> 8, (cameraX >> 8) + 240 - 10, (cameraY >> 8) + 38,
                        (cameraX >> 8) + 240 - 10, (cameraY >> 8) + 320 - 36) == 1) {
                    anchorX = GLLib.hitX - (cameraX < 0 ? -(-cameraX >> 8) : cameraX >> 8) - 1;
                    anchorY = GLLib.hitY - (cameraY < 0 ? -(-cameraY >> 8) : cameraY >> 8);
                    frame = 2;
                    orderIcons[orderCount] = 10;
                } else if (GLLib.lineIntersect(originX >> 8, originY >> 8, targetX >> 8, targetY >> 8, (cameraX >> 8) + 10, (cameraY >> 8) + 38,
                        (cameraX >> 8) + 240 - 10, (cameraY >> 8) + 38) == 1) {
                    anchorX = GLLib.hitX - (cameraX < 0 ? -(-cameraX >> 8) : cameraX >> 8);
                    anchorY = GLLib.hitY - (cameraY < 0 ? -(-cameraY >> 8) : cameraY >> 8);
                    frame = 1;
                    orderIcons[orderCount] = 17;
                } else {
                    frame = -1;
                    anchorY = 0;
                    anchorX = 0;
                }
                // The frame is offset plus 0, 3, 2 or 1 for the bottom, left, right or top edge.
                // With no edge crossed the slot is still counted but has no icon sprite.
                if (frame >= 0) {
                    if (iconSprites[orderCount] == null) {
                        iconSprites[orderCount] = new Route(tileSprites[1][4], 0, 0);
                    }
                    iconSprites[orderCount].setFrame(frame + offset, -1);
                    iconSprites[orderCount].setPosition(anchorX, anchorY);
                    iconX[orderCount] = anchorX;
                    iconY[orderCount] = anchorY;
                } else {
                    iconSprites[orderCount] = null;
                }
                // A pending target without flag 8 replaces the unit for the allowedIds test, so
                // orderBlocked reflects that target.
                if (pendingTarget != null && !pendingTarget.hasFlags(8)) {
                    unit = pendingTarget;
                }
                if (unit instanceof Unit) {
                    if (!intersects(unit.frameIndexFor(Entity.tempQuad), allowedIds)) {
                        orderBlocked[orderCount] = true;
                    } else {
                        if (orderTarget != 0 && orderTarget != 1) {
                            if (attackMarker == null) {
                                attackMarker = new Route(tileSprites[1][6], 0, 0);
                            }
                            // The marker is placed at the world origin in screen coordinates.
                            attackMarker.setPosition(0 - cameraX >> 8, 0 - cameraY >> 8);
                            attackMarker.setFrame(6, -1);
                        } else {
                            if (cursorSpriteA == null) {
                                cursorSpriteA = new Route(tileSprites[1][6], 0, 0);
                            }
                            cursorSpriteA.setPosition(0 - cameraX >> 8, 0 - cameraY >> 8);
                            cursorSpriteA.setFrame(6, -1);
                        }
                        orderBlocked[orderCount] = false;
                    }
                }
                orderCount++;
                return;
            }
        }
    }

    private static void sendMessage(int key, short value) {
        // The cursor is moved to key first, so the value is written there.
        dataStream2.cursor = key;
        dataStream2.writePacked(value, 2);
    }

    private static void drawOrderIcon(CanvasPainter g, Entity entity, int iconW, int iconH, Entity aux) {
        int entityX = entity.posX / scaleX;
        int entityY = entity.posY / scaleY;
        int frameIndex = -1;

        // The four key entities are matched by identity before the cast to Unit below, so every
        // other entity passed in must be a Unit.
        if (entity == keyEntityA) {
            frameIndex = 40;
        } else if (entity == keyEntityC) {
            frameIndex = 42;
        } else if (entity == keyEntityB) {
            frameIndex = 41;
        } else if (entity == keyEntityD) {
            frameIndex = 324;
        } else {
            Mission mission = ((Unit) entity).mission;
            if (mission != null && mission.attributes[22] == 2) {
                frameIndex = tileSprites[1][4].findFrame(111, 0);
                queueMoveOrder(72, (Unit) entity, mission);
            } else if (entity.type == 22) {
                frameIndex = tileSprites[1][4].findFrame(108, 0);
                queueMoveOrder(123, (Unit) entity, mission);
            } else if (entity.type == 2) {
                frameIndex = 12;
            } else if (mission != null && mission.attributes[1] == 22 && entity.type == 5) {
                if (engine.target != null && entity.group != engine.target.group) {
                    frameIndex = tileSprites[1][4].findFrame(110, 0);
                }
            } else if (mission != null && mission.attributes[1] == 23) {
                if (entity.type == 9) {
                    if (((EnemyUnit) entity).phase != 7 && ((EnemyUnit) entity).phase != 17) {
                        if (mission.attributes[24] == entity.group) {
                            frameIndex = tileSprites[1][4].findFrame(138, 0);
                        } else {
                            frameIndex = tileSprites[1][4].findFrame(110, 0);
                        }
                    }
                } else if (entity.type == 19) {
                    int routeFrame;
                    if (((Unit) entity).route != null) {
                        routeFrame = ((Unit) entity).route.frameNumber;
                    } else {
                        routeFrame = -1;
                    }
                    // For type 19 the route's current frame wins. attributes[3] is used only when
                    // the unit has no route.
                    switch (routeFrame == -1 ? (int) entity.attributes[3] : routeFrame) {
                        case 57:
                            frameIndex = tileSprites[1][4].findFrame(106, 0);
                            break;
                        case 112:
                            frameIndex = tileSprites[1][4].findFrame(101, 0);
                            queueMoveOrder(119, (Unit) entity, mission);
                            break;
                        case 113:
                            frameIndex = tileSprites[1][4].findFrame(102, 0);
                            queueMoveOrder(119, (Unit) entity, mission);
                            break;
                        case 114:
                            frameIndex = tileSprites[1][4].findFrame(103, 0);
                            queueMoveOrder(119, (Unit) entity, mission);
                            break;
                        case 115:
                        case 116:
                        case 117:
                        case 118:
                            frameIndex = tileSprites[1][4].findFrame(108, 0);
                            queueMoveOrder(123, (Unit) entity, mission);
                            break;
                        default:
                            break;
                    }
                }
            } else if (mission != null && (pendingTarget == null || pendingTarget.hasFlags(8))) {
                if (entity.type == 9) {
                    if (((EnemyUnit) entity).phase != 7 && ((EnemyUnit) entity).phase != 17) {
                        frameIndex = mission.attributes[24] == entity.group ? tileSprites[1][4].findFrame(138, 0) : tileSprites[1][4].findFrame(110, 0);
                        queueMoveOrder(64, (Unit) entity, mission);
                    }
                } else if (entity.type == 7) {
                    frameIndex = tileSprites[1][4].findFrame(109, 0);
                    queueMoveOrder(68, (Unit) entity, mission);
                } else if (entity.type == 19) {
                    int routeFrame;
                    if (((Unit) entity).route != null) {
                        routeFrame = ((Unit) entity).route.frameNumber;
                    } else {
                        routeFrame = -1;
                    }
                    switch (routeFrame == -1 ? (int) entity.attributes[3] : routeFrame) {
                        case 57:
                            frameIndex = tileSprites[1][4].findFrame(106, 0);
                            break;
                        case 112:
                            frameIndex = tileSprites[1][4].findFrame(101, 0);
                            queueMoveOrder(119, (Unit) entity, mission);
                            break;
                        case 113:
                            frameIndex = tileSprites[1][4].findFrame(102, 0);
                            queueMoveOrder(119, (Unit) entity, mission);
                            break;
                        case 114:
                            frameIndex = tileSprites[1][4].findFrame(103, 0);
                            queueMoveOrder(119, (Unit) entity, mission);
                            break;
                        case 115:
                        case 116:
                        case 117:
                        case 118:
                            frameIndex = tileSprites[1][4].findFrame(108, 0);
                            queueMoveOrder(123, (Unit) entity, mission);
                            break;
                        default:
                            break;
                    }
                } else {
                    frameIndex = tileSprites[1][4].findFrame(108, 0);
                    if (mission.attributes[1] == 19) {
                        queueMoveOrder(123, (Unit) entity, mission);
                    }
                }
            }
        }

        // Nothing is drawn when no rule picked a frame.
        if (frameIndex == -1) return;
        // The view starts 32 pixels (8192 = 32<<8) before the scaled camera and is clamped to [0,
        // (mapWidth-64)<<8]. The shift binds looser than the minus.
        int viewX = clamp(cameraX / scaleX - 8192, 0, mapWidth - 64 << 8);
        int viewY = clamp(cameraY / scaleY - 8192, 0, mapHeight - 64 << 8);
        int centerX = viewX + (iconW << 8) / 2;
        int centerY = viewY + (iconH << 8) / 2;
        int markerX;
        int markerY;
        int onEdge;
        // clamp the icon to the edge of the view crossed by the line towards the entity
        if (GLLib.lineIntersect(centerX >> 8, centerY >> 8, entityX >> 8, entityY >> 8, viewX >> 8, viewY >> 8, viewX >> 8, (viewY >> 8) + iconH - 1) == 1) {
            markerY = GLLib.hitY - (viewY >> 8);
            markerX = 1;
            onEdge = 1;
        } else if (GLLib.lineIntersect(centerX >> 8, centerY >> 8, entityX >> 8, entityY >> 8, viewX >> 8, (viewY >> 8) + iconH - 1, (viewX >> 8) + iconW,
                (viewY >> 8) + iconH - 1) == 1) {
            markerX = GLLib.hitX - (viewX >> 8);
            markerY = GLLib.hitY - (viewY >> 8);
            onEdge = 1;
        } else if (GLLib.lineIntersect(centerX >> 8, centerY >> 8, entityX >> 8, entityY >> 8, (viewX >> 8) + iconW, viewY >> 8, (viewX >> 8) + iconW,
                (viewY >> 8) + iconH - 1) == 1) {
            // Markers on the right edge are pulled 1 pixel left.
            markerX = GLLib.hitX - (viewX >> 8) - 1;
            markerY = GLLib.hitY - (viewY >> 8);
            onEdge = 1;
        } else if (GLLib.lineIntersect(centerX >> 8, centerY >> 8, entityX >> 8, entityY >> 8, viewX >> 8, viewY >> 8, (viewX >> 8) + iconW, viewY >> 8) == 1) {
            markerX = GLLib.hitX - (viewX >> 8);
            // Markers on the top edge are pushed 3 pixels down.
            markerY = GLLib.hitY - (viewY >> 8) + 3;
            onEdge = 1;
        } else {
            onEdge = 0;
            markerY = 0;
            markerX = 0;
        }
        Unit auxUnit = (Unit) aux;
        if (auxUnit != null && auxUnit.mission != null) {
            short[] auxAttributes = auxUnit.mission.attributes;
        }
        Animation2 sprite = tileSprites[1][4];
        // When no edge is crossed, the icon is drawn at the entity's own scaled position.
        if (onEdge != 0) {
            sprite.drawFrame(g, frameIndex, markerX + (viewX >> 8), markerY + (viewY >> 8), 0);
        } else {
            sprite.drawFrame(g, frameIndex, (entity.posX >> 8) / scaleX, (entity.posY >> 8) / scaleY, 0);
        }
    }

    static void drawFadedSprite(CanvasPainter g, Route route, int alpha) {
        Animation2 animation = route.animation;
        route.updateFrame();
        int frame = route.frameNumber;
        int frameTime = route.frameTick;
        animation.setFrameState(frame, frameTime, route.transform);
        Actor.computeBounds(route, spriteBounds);

        int wdth = spriteBounds[2] - spriteBounds[0];
        int hgth = spriteBounds[3] - spriteBounds[1];
        int wdthPlus4 = wdth + 4;

        if (alpha < 255) {
            int[] px = Animation2.scratchPixels;
            BitmapWrapper temp = createFilledImage(wdth, hgth, 0);
            CanvasPainter gtemp = temp.getCanvas();
            fillRect(gtemp, 0x00FF00FF, 0, 0, wdth, hgth);
            animation.paintFrame(gtemp, frame, frameTime, -spriteBounds[0], -spriteBounds[1], route.transform);

            GLLib.drawPixels(temp, px, 0, wdth, 0, 0, wdth, hgth);
            int len = px.length;
            int alphaBits = alpha << 24;
            // magenta is the transparent key colour
            for (int i = 0; i < len; i++) {
                int p = px[i] & 0xFFFFFF;
                px[i] = p == 0x00FF00FF ? 0 : p | alphaBits;
            }

            // The stride is wdth+4, so slack is 4 and halfSlack is 2. The phase starts at
            // tickCount*8 and grows by 12 per row, so the wave moves from one frame to the next.
            int phase = GLLib.tickCount << 3;
            int slack = wdthPlus4 - wdth;
            int halfSlack = slack >> 1;
            // shift each row sideways for a wobble effect
            for (int y = hgth - 1; y >= 0; y--) {
                int shift = scaleValue(halfSlack, phase) + halfSlack;
                int rowStart = y * wdthPlus4 + shift;
                System.arraycopy(px, y * wdth, px, rowStart, wdth);
                if (shift > 0) {
                    System.arraycopy(blankRow, 0, px, rowStart - shift, shift);
                }
                int rest = slack - shift;
                if (rest > 0) {
                    System.arraycopy(blankRow, 0, px, rowStart + wdth, rest);
                }
                phase += 12;
            }
            GLLib.drawPixelsClipped(g, px, 0, wdthPlus4, route.offsetX + spriteBounds[0], route.offsetY + spriteBounds[1], wdthPlus4, hgth, true);
        } else {
            BitmapWrapper temp2 = createFilledImage(wdth, hgth, 0);
            animation.paintFrame(temp2.getCanvas(), frame, frameTime, -spriteBounds[0], -spriteBounds[1], route.transform);

            int startX = route.offsetX + spriteBounds[0];
            int startY = route.offsetY + spriteBounds[1];
            int phase = GLLib.tickCount << 3;
            int halfSlack = wdthPlus4 - wdth >> 1;
            // Each row is drawn through a one-pixel-high clip at its own shifted x. fillViewport
            // below puts the clip back to the full screen.
            for (int i = 0; i < hgth; i++) {
                int x = scaleValue(halfSlack, phase) + halfSlack + startX;
                g.setClipRegion(x, startY + i, wdth, 1);
                g.drawImage(temp2, x, startY, 0);
                phase += 12;
            }
            fillViewport(g);
        }
    }

    public static void selectTarget(EnemyUnit enemy, Unit unit) {
        if (selectionEnabled || Unit.focusActor != null) {
            cameraTarget = null;
            Unit candidate;
            // With no unit given, the search runs whenever autoTargeting is on. With a unit given,
            // it also needs the unit's attributes[4] to differ from 2 and the unit to have flag 8
            // or lack flag 1024. Otherwise the given unit is used as is, and a null unit with
            // autoTargeting off does nothing.
            if ((unit == null || unit.attributes[4] != 2) && autoTargeting
                    && (unit == null || unit != null && unit.attributes[4] == 2 || unit != null && (unit.hasFlags(8) || !unit.hasFlags(1024)))) {
                // The search picks the first type-5 body with flag 1024, standing in blockedTiles,
                // with attributes[4] equal to 1, no nextUnit and no flag 8.
                int i = 0;
                while (true) {
                    if (i >= bodyCount) {
                        candidate = null;
                        break;
                    }
                    Entity body = bodies[i];
                    if (body.type == 5) {
                        candidate = (Unit) body;
                        if (candidate.hasFlags(1024) && contains(candidate.posX, candidate.posY, blockedTiles) && candidate.attributes[4] == 1
                                && candidate.nextUnit == null && !candidate.hasFlags(8)) {
                            break;
                        }
                    }
                    i++;
                }
                if (candidate == null) {
                    // The fallback is looked up from engine.attributes[7] only while pendingScene
                    // is empty, then kept there. If its attributes[11] is 0 or less, a new unit
                    // from newSpriteOne(1) is used instead.
                    if (Drawable2.pendingScene == null) {
                        Drawable2.pendingScene = (Unit) getEntryByIndex(engine.attributes[7]);
                    }
                    if (Drawable2.pendingScene != null) {
                        candidate = Drawable2.pendingScene;
                        if (candidate == null || candidate.attributes[11] <= 0) {
                            candidate = newSpriteOne(1);
                        }
                        // This unit is activated and has flag 8 cleared. A unit made when no
                        // pendingScene exists is not.
                        candidate.activate();
                        applyEffect(candidate, 8, false);
                        int[] spawn = findSpawnOffset(enemy);
                        if (spawn != null) {
                            candidate.setPosition(spawn[0], spawn[1]);
                        }
                    } else {
                        candidate = newSpriteOne(1);
                    }
                }
                if (enemy instanceof Drawable2) {
                    showMessage(1, 42, false);
                    spawnSimple(1, enemy.posX, enemy.posY, 4, 21, engine);
                }
            } else {
                candidate = unit;
            }
            if (candidate != null) {
                cameraTarget = candidate;
                // A candidate whose frame is outside allowedIds is moved next to the enemy, unless
                // it is the cached pendingScene.
                if (!intersects(candidate.frameIndexFor(Entity.tempQuad), allowedIds) && Drawable2.pendingScene != candidate) {
                    int[] spawn = findSpawnOffset(enemy);
                    if (spawn != null) {
                        candidate.setPosition(spawn[0], spawn[1]);
                    }
                }
                // Without a focus actor the candidate walks to the enemy itself. With one, the
                // engine moves to slot 4 when the candidate sees the enemy, else to slot 5, or to
                // the focus actor when no slot is found.
                if (Unit.focusActor == null) {
                    candidate.attributes[17] = 1;
                    candidate.attributes[19] = 4;
                    candidate.walkTo(enemy.posX, enemy.posY);
                } else {
                    int[] slot;
                    if (candidate.canSee(enemy)) {
                        slot = candidate.findSlot(4);
                    } else {
                        slot = candidate.findSlot(5);
                    }
                    if (candidate.nextUnit != null) {
                        candidate.sendCommand(1003);
                    }
                    if (slot != null) {
                        engine.moveTo(slot[0], slot[1]);
                    } else {
                        EnemyUnit mover = engine;
                        Entity focus = Unit.focusActor;
                        if (focus != null) {
                            mover.moveTo(focus.posX, focus.posY);
                        }
                    }
                }
                if (candidate != null) {
                    candidate.pathInfo = Unit.computePath(candidate.posX, candidate.pathSeed);
                }
            }
        }
    }

    static void setEnabled(Entity entity, int mode) {
        // Only an EnemyUnit is affected. Mode 1 enables it and any other mode disables it.
        if (entity instanceof EnemyUnit) {
            boolean enable = false;
            if (mode == 1) {
                enable = true;
            }
            ((EnemyUnit) entity).setAggressive(enable);
        }
    }

    static void beginAction(Entity entity, int mode, int resumeAmount, int instantFlag) {
        // Only type-22 units start an action. actionInstant is set even when mode 1 only releases
        // sprites.
        if (entity instanceof Unit && entity.type == 22) {
            Unit firstRequestedUnit = (Unit) entity;
            actionInstant = instantFlag == 1;
            if (mode == 1) {
                releaseSprites();
            } else {
                actionUnit = firstRequestedUnit;
                actionIndex = 0;
                // A positive resumeAmount sets the queue size directly instead of counting the
                // chain.
                if (resumeAmount > 0) {
                    actionQueueSize = resumeAmount;
                } else {
                    // count the units of the chain
                    for (; firstRequestedUnit != null; firstRequestedUnit = firstRequestedUnit.nextUnit) {
                        actionQueueSize++;
                    }
                }
                actionUnit.sendCommand(1000);
            }
        }
    }

    static void applyEffect(Entity entity, int bitMask, boolean flagOn) {
        // A null entity is ignored.
        if (entity == null) return;
        entity.setFlag(bitMask, flagOn);
    }

    private static void resetSprite(Animation2 animation, int animIndex) {
        // A null animation or negative index does nothing. Index 0 keeps the frame delay and only
        // resets the state.
        if (animation == null || animIndex < 0) return;
        if (animIndex > 0) {
            animation.setFrameDelay(animIndex, 0);
        }
        resetFrameState(animation, 0);
    }

    private static void loadPalette(Animation2 animation, int slot, int resource) {
        if (animation == null) return;

        byte[] data = readChunk(resource);
        // A new slot is first filled with the identity mapping, so indices not listed in the data
        // keep their colour.
        if (animation.palettes[slot] == null) {
            animation.palettes[slot] = new short[animation.paletteSize];
            for (int i = 0; i < animation.paletteSize; i++) {
                animation.palettes[slot][i] = (short) i;
            }
        }

        if (data != null) {
            // pairs of little-endian 16-bit values: index, replacement
            for (int i = 0; i < data.length; i++) {
                int offset = data[i] & 0xFF;
                i++;
                offset += (data[i] & 0xFF) << 8;
                i++;
                int newIndex = data[i] & 0xFF;
                i++;
                newIndex += (data[i] & 0xFF) << 8;
                animation.palettes[slot][offset] = (short) newIndex;
            }
        }
    }

    private static void clearColorKey(Animation2 animation, int slot, int offset, int count) {
        if (animation.paletteData == null) {
            return;
        }

        int[] colors = animation.paletteData[slot];
        for (int i = 0; i < colors.length; i++) {
            // Matching entries keep their RGB but get a zero alpha byte.
            if ((colors[i] & 0xFFFFFF) == 0xA81000) {
                colors[i] &= 0xFFFFFF;
                colors[i] |= 0 << 24;
            }
        }
    }

    static void setSelection(Unit unit, boolean forceFocus, int mode) {
        // A null unit goes back to the previously selected layer. The previous layer is remembered
        // only when the selection actually changes, so reselecting the same unit keeps it.
        if (unit == null) {
            currentLayer = menuEntityAlt;
            cameraLocked = forceFocus;
            pauseTimer = 0;
        } else if (unit != currentLayer) {
            menuEntityAlt = currentLayer;
            currentLayer = unit;
            cameraLocked = forceFocus;
            pauseTimer = 0;
        }

        // Falls back to engine when nothing is left to select.
        if (currentLayer == null) {
            currentLayer = engine;
        }

        // delayTimer is reset on every call, including a reselection of the same unit.
        delayTimer = 2;
        updateModeFromPlayer();
    }

    private static void stopAll(Entity[] entities, int count) {
        // count must not exceed the array length, and every entry below it must be non-null.
        for (int i = 0; i < count; i++) {
            entities[i].refresh();
        }
    }

    static void shuffleArray(Object[] array) {
        // Only the first half of the positions start a swap, each with a random index over the
        // whole array. Arrays of 0 or 1 elements are left unchanged.
        int half = array.length >> 1;
        for (int i = 0; i < half; i++) {
            int j = GLLib.randomInRange(0, array.length);
            Object temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }

    static boolean isLowerThan(Entity a, Entity b) {
        // Orders by layer, then by y. Equal layer and y give false both ways.
        return (b.layer > a.layer) || ((b.layer == a.layer) && (b.posY > a.posY));
    }

    static short[] prepareText(Animation2 animation, String text, int maxWidth) {
        int len = text.length();
        StringBuffer buf = new StringBuffer(text);
        // A space followed by a special char becomes '%'. The last char is only ever checked as
        // the second of a pair.
        for (int i = 0; i + 1 < len; i++) {
            if ((buf.charAt(i) == ' ') && (isSpecialChar(buf.charAt(i + 1)))) {
                buf.setCharAt(i, '%');
            }
        }
        return animation.layoutText(buf.toString(), maxWidth, 0);
    }

    private static void setCurrentTitle(String title) {
        currentLevelName = title;
        GLLib.loadResource(title);
    }

    static void fillViewport(CanvasPainter g) {
        // Clips to the 240x320 screen at the camera's pixel position.
        g.setClipRegion(cameraX >> 8, cameraY >> 8, 240, 320);
    }

    static void refreshUnits(boolean force) {
        // Does nothing while an action queue is still running, unless forced.
        if (!force && actionUnit != null && actionIndex < actionQueueSize) return;

        Mission[] missions = playerSlots;
        for (int i = 0; i < missions.length; i++) {
            if (Mission.isActive(missions[i])) {
                Entity entity = missions[i];
                // Each active mission reactivates the entries named by its attributes 12 and 24.
                short[] indices = {entity.attributes[12], entity.attributes[24]};
                for (int j = 0; j < 2; j++) {
                    Entity linked = getEntryByIndex(indices[j]);
                    // Group 1839 stays untouched on level 0.
                    if (linked != null && (linked.group != 1839 || currentLevel != 0)) {
                        linked.setActive(true);
                        linked.resetDirty(false);
                    }
                }
            }
        }
    }

    private static void drawOptionsMenu(CanvasPainter g) {
        if (!showDebug) return;

        clearScreen(g, 0xFF000000);
        int y = 30;
        // Draws 13 rows, 20 pixels apart, from y 30, so cheatNames and debugValues need at least
        // 13 entries. Zero shows NO and any other value YES.
        for (int i = 0; i < 13; i++) {
            drawText(0, cheatNames[i], 30, y, 0);
            drawText(0, debugValues[i] == 0 ? "NO" : "YES", 190, y, 0);
            if (i == 0) {
                tileSprites[1][4].drawFrame(g, tileSprites[1][4].findFrame(62, 0), 20, y + 5, 0);
            }
            y += 20;
        }
    }

    private static void renderHudElements(CanvasPainter g) {
        for (int i = 0; i < hudCount; i++) {
            Actor element = hudElements[i];
            // Each element handles its event before its motion is updated.
            element.handleEvent(g);
            element.updateMotion();
        }
    }
}
