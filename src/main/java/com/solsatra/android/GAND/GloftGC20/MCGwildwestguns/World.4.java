package com.solsatra.android.GAND.GloftGC20.MCGwildwestguns;

import app.obrora.CanvasPainter;

public final class World extends GLLib implements GameConfig
{

    private static void drawIcons(CanvasPainter g1)
    {
        // Draws 6 - hudOffset icons, so hudOffset must stay within 0..6.
        for(int i = 0; i < 6 - hudOffset; i++)
            iconSprite.drawFrame(g1, 0, iconSlots[i][0], iconSlots[i][1], 0);

    }

    private static void drawHud(CanvasPainter g1)
    {
        int i = 0;
        switch(lastEventId)
        {
        case 0: // '\0'
            runDrawScript(g1, 18);
            drawIcons(g1);
            if(isNotGameModeOne())
            {
                for(int j = 0; j < 10; j++)
                {
                    // Actor 6 is not repositioned or drawn here.
                    if(j == 6)
                        continue;
                    // iconPositions holds x, y pixel pairs, shifted into << 8 actor coordinates.
                    crowdActors[j].posX = iconPositions[j << 1] << 8;
                    crowdActors[j].posY = iconPositions[(j << 1) + 1] << 8;
                    crowdActors[j].handleEvent(g1);
                }

            }
            activeTimer.handleEvent(g1);
            // Values below 10 get a leading zero, e.g. timerValue 5 shows as "0:05".
            int k = timerValue % 100;
            fonts[0].setFrame(0);
            if(k < 10)
                fonts[0].drawText(g1, (new StringBuffer()).append(timerValue / 16).append(":").append("0").append(timerValue % 100).toString(), 44, 300, 0);
            else
                fonts[0].drawText(g1, (new StringBuffer()).append(timerValue / 16).append(":").append(timerValue % 100).toString(), 44, 300, 0);
            break;

        case 1: // '\001'
            drawIcons(g1);
            if(isNotGameModeOne())
            {
                for(; i < 10; i++)
                {
                    // Only places all ten actors, including 6, at icon position plus camera
                    // offset; nothing is drawn.
                    crowdActors[i].posX = (iconPositions[i << 1] << 8) + cameraX;
                    crowdActors[i].posY = (iconPositions[(i << 1) + 1] << 8) + cameraY;
                }

            }
            break;
        }
    }

    private static void drawScore(int value, int x, int y)
    {
        setImageMode(0, 4);
        drawText(0, (new StringBuffer()).append(getString(116)).append(formatNumber(value)).toString(), 10, 2, 0);
    }

    private static void drawState(CanvasPainter g1)
    {
        switch(fireLock)
        {
        case 18: // '\022'
            g1.setClipRegion(0, 0, 240, 320);
            g1.setColor(0);
            g1.fillRect(0, 0, 240, 320);
            bonusSprite.update();
            fontCache[1].drawFrame(g1, 24, bonusSprite.offsetX, bonusSprite.offsetY, 0);
            setImageMode(1, 0);
            short aword0[] = prepareText(fonts[1], getString(selectedIndex2), 160);
            fonts[1].drawFormatted(g1, getString(selectedIndex2), aword0, 120, 100, 0, aword0[0], 17, -1);
            drawText(1, (new StringBuffer()).append(getString(107)).append(" ").append(inputState).toString(), 120, 80, 3);
            setImageMode(1, 1);
            drawText(1, (new StringBuffer()).append(getString(109)).append(" ").append(shotCount).toString(), 120, 53, 3);
            break;

        case 12: // '\f'
            drawFadeOut(g1);
            break;

        case 1: // '\001'
            // The cinematic advances only while menuActive is positive.
            if(menuActive > 0)
            {
                cinematicSprite.update();
                cinematicSprite.advance(1);
            }
            runDrawScript(g1, nextStateArg);
            break;

        case 4: // '\004'
            runDrawScript(g1, 6);
            break;

        case 5: // '\005'
            runDrawScript(g1, 8);
            break;

        case 7: // '\007'
            runDrawScript(g1, 10);
            break;

        case 20: // '\024'
            drawFadeIn(g1);
            if(!fadeInActive)
            {
                runDrawScript(g1, 23);
                // Created once and reused. Its facing depends on whether the engine mode is 7.
                if(pauseMenuSprite == null)
                    pauseMenuSprite = new Route(tileSprites[1][20], 120, 120);
                pauseMenuSprite.setPosition(120, 160);
                if(engine.mode == 7)
                    pauseMenuSprite.setFacing(0, -1);
                else
                    pauseMenuSprite.setFacing(1, -1);
                pauseMenuSprite.advance(1);
                pauseMenuSprite.update();
            }
            break;

        case 14: // '\016'
            drawHud(g1);
            break;

        case 19: // '\023'
            if(bonusSprite != null)
            {
                bonusSprite.setPosition(120, 135);
                // Bonus states 1, 4, 7 and 10 each start their own animation, only while the bonus
                // uses tileSprites[1][16].
                if(bonusSprite.frameSprite == tileSprites[1][16])
                    switch(bonusSprite.state)
                    {
                    case 1: // '\001'
                        startAnimation(1, 19, false);
                        break;

                    case 4: // '\004'
                        startAnimation(1, 18, false);
                        break;

                    case 7: // '\007'
                        startAnimation(1, 17, false);
                        break;

                    case 10: // '\n'
                        startAnimation(1, 20, false);
                        break;
                    }
                bonusSprite.update();
            }
            break;

        case 17: // '\021'
            // A negative path index is clamped to 0 before indexing pathPoints2.
            if(pathIndex < 0)
                pathIndex = 0;
            tileSprites[1][17].drawFrame(g1, 1, 0, 0, 0);
            Entity entity = getEntryByIndex(pathPoints2[pathIndex][2]);
            if(entity != null && (entity instanceof Unit))
            {
                fontCache[1].drawFrame(g1, 7, 239, 320, 0);
                tileSprites[1][9].drawFrame(g1, 0, entity.posX - cameraX >> 8, entity.posY - cameraY >> 8, 0);
                // The painter stays translated by the camera offset after this case.
                g1.translate(-(cameraX >> 8), -(cameraY >> 8));
            }
            break;

        case 8: // '\b'
            applyTextMode(1, 4);
            if(messageKind == 1)
            {
                fonts[0].setFrame(0);
                // For example, comboLevel 3 shows "$300".
                String s2 = (new StringBuffer()).append(getString(168)).append(" $").append(formatNumber(comboLevel * 100)).append(" ").append(getString(169)).toString();
                short aword1[] = prepareText(fonts[0], s2, 160);
                fonts[0].drawFormatted(g1, s2, aword1, 120, 125, 0, aword1[0], 3, -1);
            } else
            if(messageKind == 2)
            {
                fonts[0].setFrame(0);
                String s3 = getString(175);
                short aword2[] = prepareText(fonts[0], s3, 160);
                fonts[0].drawFormatted(g1, s3, aword2, 120, 125, 0, aword2[0], 3, -1);
            }
            fonts[1].setText(hudLabelA);
            int j = Zone.getTextWidth();
            fonts[1].setText(hudLabelB);
            int k = Zone.getTextWidth();
            int l = fontCache[1].getFrameWidth(9);
            // Marker frames flank the selected label: at y 200 for the first label and 230 for the
            // second. Each sits half the label width plus the frame width from centre; width 80
            // and frame 10 give x 70 and 170.
            int i = 30;
            if(selectedIndex == 0)
                i = 0;
            if(selectedIndex == 0)
                fonts[1].setFrame(1);
            else
                fonts[1].setFrame(0);
            fonts[1].drawText(g1, hudLabelA, 120, 200, 3);
            if(selectedIndex == 0)
                fonts[1].setFrame(0);
            else
                fonts[1].setFrame(1);
            fonts[1].drawText(g1, hudLabelB, 120, 230, 3);
            if(selectedIndex == 0)
            {
                fontCache[1].drawFrame(g1, 9, 120 - j / 2 - l, 200 + i, 0);
                fontCache[1].drawFrame(g1, 9, 120 + j / 2 + l, 200 + i, 0);
            } else
            {
                fontCache[1].drawFrame(g1, 9, 120 - k / 2 - l, 200 + i, 0);
                fontCache[1].drawFrame(g1, 9, 120 + k / 2 + l, 200 + i, 0);
            }
            break;

        case 9: // '\t'
            drawPanel(g1);
            break;

        case 11: // '\013'
            drawFadeIn(g1);
            break;

        case 2: // '\002'
        case 3: // '\003'
            // Iris wipe around a focus point, by default the 240x320 screen centre. k1 is the hole
            // radius. Rings from k1 out to k1*277/256 blacken the gap between the circle and its
            // bounding square. For example, k1 = 100 gives rings of radius 100 to 108 and corner
            // triangles with legs of 58 (100*150 >> 8).
            int i1 = 160;
            int j1 = 120;
            if(focusId2 > 0)
            {
                Entity entity1 = getEntryByIndex(focusId2);
                j1 = entity1.posX >> 8;
                i1 = entity1.posY >> 8;
                j1 -= cameraX;
                i1 -= cameraY;
            }
            int k1 = delayTimer2;
            // A negative timer counts as radius 0. The ring loops then draw at most a zero-radius
            // point, and the four rectangles alone cover the whole screen.
            if(k1 < 0)
                k1 = 0;
            int l1 = k1 * 150 >> 8;
            g1.setColor(0xff000000);
            for(int i2 = k1; i2 < (k1 * 277) >> 8; i2++)
                g1.strokeArc(j1 - i2, i1 - i2, i2 * 2, i2 * 2, 0, 360);

            // The second and third passes repeat the rings one pixel left and one pixel right,
            // filling pixels the first pass leaves between neighbouring rings.
            for(int k2 = k1; k2 <= (k1 * 277) >> 8; k2++)
                g1.strokeArc((j1 - k2) - 1, i1 - k2, k2 * 2, k2 * 2, 0, 360);

            for(int l2 = k1; l2 <= (k1 * 277) >> 8; l2++)
                g1.strokeArc((j1 - l2) + 1, i1 - l2, l2 * 2, l2 * 2, 0, 360);

            // The triangles fill the corners of the square that lie outside the outermost ring.
            g1.fillTriangle((j1 + k1) - l1, i1 - k1, j1 + k1, i1 - k1, j1 + k1, (i1 - k1) + l1);
            g1.fillTriangle((j1 + k1) - l1, i1 + k1, j1 + k1, i1 + k1, j1 + k1, (i1 + k1) - l1);
            g1.fillTriangle((j1 - k1) + l1, i1 + k1, j1 - k1, i1 + k1, j1 - k1, (i1 + k1) - l1);
            g1.fillTriangle((j1 - k1) + l1, i1 - k1, j1 - k1, i1 - k1, j1 - k1, (i1 - k1) + l1);
            // Everything outside the square of half-side k1 is filled. Each rectangle is skipped
            // when its size would be zero or negative.
            if(i1 - k1 > 0)
                g1.fillRect(0, 0, 240, i1 - k1);
            if(j1 - k1 > 0)
                g1.fillRect(0, 0, j1 - k1, 320);
            if((240 - j1) + k1 > 0)
                g1.fillRect(j1 + k1, 0, (240 - j1) + k1, 320);
            if((320 - i1) + k1 > 0)
                g1.fillRect(0, i1 + k1, 240, (320 - i1) + k1);
            break;

        default:
            break;
        }
    }

    private static void drawBanner(CanvasPainter g1)
    {
        if(bannerTimer > 0)
        {
            runDrawScript(g1, 17);
            // The first tick only creates the banner; text appears from the next tick.
            if(banner == null)
            {
                banner = new Route(fontCache[1], 0, 0);
                banner.setFacing(bannerX, -1);
                banner.setPosition(120, 145);
                bannerFrame = 0;
            } else
            {
                // Advances one frame per tick until bannerFrame reaches computeCellIndex, then
                // holds.
                if(bannerFrame < computeCellIndex(banner))
                {
                    banner.advance(1);
                    bannerFrame++;
                }
                banner.update();
                setImageMode(0, 0);
                drawText(0, getString(bannerKey), 120, 200, 1);
            }
            bannerTimer--;
            // Running out is the only place the banner clears GameScene.paused.
            if(bannerTimer == 0)
            {
                banner = null;
                GameScene.paused = false;
            }
        }
    }

    private static Object readData(int offset, int type, int dimX, int dimY)
    {
        Object obj = null;
        // Reading moves dataStream2's cursor. Types 0, 1 and 2 build byte, short and int arrays of
        // dimX. Types 3, 4 and 5 build the same as [dimX][dimY]. Any other type returns null.
        dataStream2.cursor = offset;
        switch(type)
        {
        case 1: // '\001'
            short aword0[] = new short[dimX];
            for(int l1 = 0; l1 < aword0.length; l1++)
                aword0[l1] = (short)dataStream2.readPacked(2);

            obj = aword0;
            break;

        case 5: // '\005'
            int ai2[][] = new int[dimX][dimY];
            for(int i1 = 0; i1 < ai2.length; i1++)
            {
                for(int i2 = 0; i2 < ai2[i1].length; i2++)
                    ai2[i1][i2] = dataStream2.readPacked(4);

            }

            obj = ai2;
            break;

        case 4: // '\004'
            short aword1[][] = new short[dimX][dimY];
            for(int j1 = 0; j1 < aword1.length; j1++)
            {
                for(int j2 = 0; j2 < aword1[j1].length; j2++)
                    aword1[j1][j2] = (short)dataStream2.readPacked(2);

            }

            obj = aword1;
            break;

        case 0: // '\0'
            byte abyte0[] = new byte[dimX];
            for(int k1 = 0; k1 < abyte0.length; k1++)
                abyte0[k1] = (byte)dataStream2.read();

            obj = abyte0;
            break;

        case 3: // '\003'
            byte abyte1[][] = new byte[dimX][dimY];
            for(int k2 = 0; k2 < abyte1.length; k2++)
            {
                for(int l2 = 0; l2 < abyte1[k2].length; l2++)
                    abyte1[k2][l2] = (byte)dataStream2.read();

            }

            obj = abyte1;
            break;

        case 2: // '\002'
            int ai4[] = new int[dimX];
            for(int l1 = 0; l1 < ai4.length; l1++)
                ai4[l1] = dataStream2.readPacked(4);

            obj = ai4;
            break;
        }
        return obj;
    }

    static void setTile(int layer, int row, int col, int value)
    {
        LevelDataTables.animationScripts[layer][row][col] = (short)value;
    }

    static int clearArray(Entity aentity[], int i)
    {
        // Returns 0 as the new count for the caller to store.
        for(int j = 0; j < i; j++)
            aentity[j] = null;

        return 0;
    }

    static int indexOfEntity(Entity aentity[], int i, Entity entity)
    {
        // Compares by reference; -1 when not among the first i slots.
        for(int j = 0; j < i; j++)
            if(aentity[j] == entity)
                return j;

        return -1;
    }

    public static Unit createSprite(EnemyUnit alphajumper, int i)
    {
        Unit alphaasset = null;
        // Null for i == -1 or when cloning finds nothing; otherwise the unit is attached to
        // alphajumper.
        if(i != -1)
        {
            Entity entity = cloneEntity(findEntityByType(104, i));
            if(entity != null)
            {
                alphaasset = (Unit)entity;
                alphaasset.attachTo(alphajumper);
            }
        }
        return alphaasset;
    }

    static int countSteps(int j, int i, int k)
    {
        // Counts steps until j drops to zero or below, moving j by i and lowering i by 1200 per
        // step; the count starts at 1. For example, j = 3000 and i = 0 pass 3000, 1800, -600 and
        // return 4.
        int l = 1;
        while(j > 0)
        {
            j += i;
            i += -1200;
            l++;
        }

        return l;
    }

    public static Unit spawnChild(Unit i)
    {
        Unit alphaasset = null;
        int j = 0;
        if(i != null)
        {
            // Parent type 32 gives child variant 3, type 26 gives variant 1, and others give 0.
            // All but 26 start animation 21, and variants 0 and 3 also call updateBob.
            switch(i.type)
            {
            case 32: // ' '
                j = 3;
                startAnimation(1, 21, false);
                break;

            case 26: // '\032'
                j = 1;
                break;

            default:
                j = 0;
                startAnimation(1, 21, false);
                break;
            }
            if(j == 0 || j == 3)
                updateBob();
            Entity entity = cloneEntity(findEntityByType(26, j));
            alphaasset = (Unit)entity;
            alphaasset.owner = i;
            // A type 26 parent passes its target; other parents pass their owner as the target.
            if(i.type == 26)
                alphaasset.target = i.target;
            else
                alphaasset.target = i.owner;
            alphaasset.setPosition(i.posX, i.posY);
            // Types 27, 28 and 32 copy attributes 4 and 5 to the child.
            switch(i.type)
            {
            case 28: // '\034'
                alphaasset.attributes[4] = i.attributes[4];
                alphaasset.attributes[5] = i.attributes[5];
                break;

            case 27: // '\033'
            case 32: // ' '
                alphaasset.attributes[4] = i.attributes[4];
                alphaasset.attributes[5] = i.attributes[5];
                break;

            case 26: // '\032'
                break;
            }
        }
        return alphaasset;
    }

    public static Unit createBullet(Unit alphaasset, int i, int j, Unit alphaasset1)
    {
        short aword0[] = new short[6];
        // Only slot 2 of the spawn data is set, from the shooter's attribute 2.
        aword0[2] = (short)alphaasset.attributes[2];
        int k;
        int l;
        // Positions are << 8 fixed point; each magnitude becomes pixels, so a negative coordinate
        // maps to its positive mirror.
        if(alphaasset.posX < 0)
            k = -alphaasset.posX >> 8;
        else
            k = alphaasset.posX >> 8;
        if(alphaasset.posY < 0)
            l = -alphaasset.posY >> 8;
        else
            l = alphaasset.posY >> 8;
        Unit bullet = (Unit)spawnEntity(101, k, l, aword0);
        bullet.target = alphaasset1;
        bullet.offsetX = 0;
        bullet.offsetY = 0;
        bullet.setOffset(bullet.offsetX, bullet.offsetY);
        bullet.setMode(1);
        bullet.speed = bullet.attributes[1] << 8;
        bullet.owner = alphaasset;
        return bullet;
    }

    static void drawText(int font, String s, int x, int y, int anchor)
    {
        fonts[font].drawText(GLLib.graphics, s, x, y, anchor);
    }

    // Draws the visible part of the 20x20 tile layer; the bounds are fixed-point (<< 8) coordinates.
    static void drawTileLayer(CanvasPainter g1, int ai[])
    {
        if(tilesEnabled)
        {
            // Pixel bounds divided by the 20-pixel tile size, with both ends inclusive. For
            // example, left 45 and right 100 give columns 2 to 5.
            int i = (ai[0] >> 8) / 20;
            int j = (ai[1] >> 8) / 20;
            int k = (ai[2] >> 8) / 20;
            int l = (ai[3] >> 8) / 20;
            Zone zone = fontCache2[1];
            for(; j <= l; j++)
            {
                for(int i1 = i; i1 <= k; i1++)
                {
                    int frame;
                    // Cells outside the map read frame and flags 254. Frame 255, or any id above
                    // maxTileId, is not drawn.
                    if(i1 >= 0 && i1 < mapWidth2 && j >= 0 && j < mapHeight2)
                        frame = Route.getTileFrame(1, i1, j);
                    else
                        frame = 254;
                    int flags;
                    if(i1 >= 0 && i1 < mapWidth2 && j >= 0 && j < mapHeight2)
                        flags = Route.getTileFlags(1, i1, j);
                    else
                        flags = 254;
                    if(frame != 255 && frame <= maxTileId)
                        zone.drawFrame(g1, frame, ((flags & 1) == 0 ? 0 : 20) + i1 * 20, j * 20 + ((flags & 2) == 0 ? 0 : 20), flags);
                }

            }

        }
    }

    public static void removeEntity(Entity entity)
    {
        // Scans from entityCount - 1 down to 1, so slot 0 is never matched. The found slot takes
        // the last entity, so order is not kept, and the freed last slot is nulled.
        for(int i = entityCount; --i > 0;)
            if(allEntities[i] == entity)
            {
                allEntities[i] = allEntities[--entityCount];
                allEntities[entityCount] = null;
                rebuildEntryTable(--i);
                break;
            }

    }

    private static void setFrameIfValid(Zone zone, int i)
    {
        if(zone != null && i >= 0)
            zone.setFrame(i);
    }

    private static void drawInfoBox(String s, short aword0[], int i, int j, int k)
    {
        short word0 = aword0[12];
        short word1 = aword0[13];
        short word2 = aword0[14];
        // aword0[12] drives a slide in x and y. l and i1 start the box 5% of the (word1, word2)
        // distance before the base point. For j1 >= 0, j1 = 50*(400 - word0)/1000. The box then
        // moves by (1 + ... + (j1 - 1))/210 of that distance. For example, word0 = 200 gives j1 =
        // 10 and 45/210.
        int l = -(5 * word1) / 100;
        int i1 = -(5 * word2) / 100;
        int j1 = 50 * (400 - word0) / 1000;
        int k1;
        int l1;
        if(j1 >= 0)
        {
            int i2 = 0;
            int j2 = 0;
            for(int l2 = 1; l2 <= 20; l2++)
            {
                i2 += l2;
                if(l2 >= j1)
                    j2 += l2;
            }

            k1 = ((i2 - j2) * word1) / i2 + l + i;
            l1 = ((i2 - j2) * word2) / i2 + i1 + j;
        } else
        {
            // For j1 < 0 the offset shrinks from l toward the base point (i, j). It reaches that
            // point once j1 <= -6, e.g. word0 = 520.
            int k2 = 0;
            int k3 = 0;
            for(int i3 = 1; i3 <= 5; i3++)
            {
                k2 += i3;
                if(i3 >= -j1)
                    k3 += i3;
            }

            k1 = (l * k3) / k2 + i;
            l1 = (k3 * i1) / k2 + j;
        }
        int l3 = aword0[9];
        int i4 = k1 + aword0[2];
        int j4 = l1 + aword0[3];
        int k4 = aword0[5];
        int l4 = aword0[6];
        int i5 = aword0[10];
        int k5 = aword0[7];
        int l5 = aword0[8];
        int j3 = 0;
        int i6 = 0;
        // A non-zero aword0[7] selects font 1. When aword0[8] is not negative, it overrides that
        // font's frame; the previous frame is restored after drawing.
        if(k5 != 0)
            i6 = 1;
        // aword0[10] and aword0[9] choose start, centre or end alignment (0, 1, 2) within the box
        // height aword0[6] and width aword0[5]. Any other value puts that coordinate at 0.
        switch(i5)
        {
        case 0: // '\0'
            j3 = 16;
            break;

        case 1: // '\001'
            j3 = 2;
            j4 += l4 >> 1;
            break;

        case 2: // '\002'
            j3 = 32;
            j4 += l4;
            break;

        default:
            j4 = 0;
            break;
        }
        switch(l3)
        {
        case 0: // '\0'
            j3 |= 4;
            break;

        case 1: // '\001'
            j3 |= 1;
            i4 += k4 >> 1;
            break;

        case 2: // '\002'
            j3 |= 8;
            i4 += k4;
            break;

        default:
            i4 = 0;
            break;
        }
        int j5 = fonts[i6].currentFrame;
        if(l5 >= 0)
            fonts[i6].setFrame(l5);
        // With no string, the box area is filled in red instead of drawing text.
        if(s == null)
        {
            graphics.setColor(0xff0000);
            fillRectCurrent(i4, j4, k4, l4);
        } else
        {
            fonts[i6].drawText(graphics, s, i4, j4, j3);
        }
        fonts[i6].setFrame(j5);
    }

    // Quicksort of aentity[i..j]; the upper part is handled by the loop instead of a second recursion.
    private static void sortEntities(Entity aentity[], int i, int j)
    {
        int k;
        for(; i < j; i = k + 1)
        {
            // The pivot is aentity[i]. Entries that sort before it are swapped into i+1..k, then
            // the pivot moves to k. activeEntity is the swap temporary, so every call overwrites
            // it.
            k = i;
            for(int l = i + 1; l <= j; l++)
                if(sortsBefore(aentity[l], aentity[i]))
                {
                    k++;
                    activeEntity = aentity[k];
                    aentity[k] = aentity[l];
                    aentity[l] = activeEntity;
                }

            activeEntity = aentity[k];
            aentity[k] = aentity[i];
            aentity[i] = activeEntity;
            // Only the lower part recurses; the loop goes on with k+1..j.
            sortEntities(aentity, i, k - 1);
        }

    }

    private static void drawOptions(int i, int j, int k)
    {
        // Anchor bits 2 and 0x20 move the first row up by half a line or by a whole line.
        if((k & 2) != 0)
            j -= lineHeight >> 1;
        else
        if((k & 0x20) != 0)
            j -= lineHeight;
        // Shows a window of visibleCount items. It is the first page while the selection is in it,
        // the last page when the last item is selected, and otherwise the page ending at the
        // selection.
        int l = 0;
        int i1 = itemCount2;
        if(selectedIndex < visibleCount - 1)
        {
            l = 0;
            i1 = visibleCount;
        } else
        if(selectedIndex == itemCount2 - 1)
        {
            l = itemCount2 - visibleCount;
            i1 = itemCount2;
        } else
        {
            l = selectedIndex - visibleCount + 1;
            i1 = selectedIndex + 1;
        }
        for(int j1 = l; j1 < i1; j1++)
            if(selectedIndex > visibleCount - 1 && j1 == l)
            {
                if(isNotHiddenItem(0))
                {
                    int k1 = 0;
                    isNotStaticItem(0);
                    if(selectedIndex == 0)
                        k1 = 1;
                    setImageMode(activeFontIndex, k1);
                    drawStringById(activeFontIndex, itemFlags[0], i, j, k);
                    j += layoutWidth;
                }
                j1 = l;
            } else
            if(isNotHiddenItem(j1))
            {
                int l1 = 0;
                isNotStaticItem(j1);
                if(selectedIndex == j1)
                    l1 = 1;
                setImageMode(activeFontIndex, l1);
                drawStringById(activeFontIndex, itemFlags[j1], i, j, k);
                j += layoutWidth;
            }

    }

    static int projectX(int i, int j, int k)
    {
        return (GLLib.cosine(GLLib.toAngleIndex(j)) * k) / 256 + i;
    }

    static int projectY(int i, int j, int k)
    {
        return scaleBySine(k, GLLib.toAngleIndex(j)) + i;
    }

    public static int clamp(int i, int j, int k)
    {
        // If j > k the result is k.
        return Math.min(Math.max(i, j), k);
    }

    // Wraps i into the range [j, k).
    static int wrap(int i, int j, int k)
    {
        // Requires k > j. For example, wrap(370, 0, 360) is 10 and wrap(-30, 0, 360) is 330.
        int l = k - j;
        for(; i < j; i += l) { }
        for(; i >= k; i -= l) { }
        return i;
    }

    private static void drawMessage(final int i, final int j, final int k)
    {
        if(currentText == null)
            return;
        fonts[activeIndex].setFrame(0);
        messageWidths = prepareText(fonts[activeIndex], currentText, messageWidth);
        // A backslash followed by a digit sets the font frame, e.g. '\' then '3' gives 3 (charAt -
        // 48). When scrolled, the last such escape before the first visible line's start is found,
        // so its colour carries into the shown part.
        int l = currentText.indexOf('\\');
        if(firstVisible > 0)
        {
            if(l != -1 && l < messageWidths[firstVisible * 2 - 1])
            {
                messageColor = currentText.charAt(l + 1) - 48;
                while(currentText.indexOf('\\', l + 1) != -1 && currentText.indexOf('\\', l + 1) < messageWidths[firstVisible * 2 - 1]) 
                    l = currentText.indexOf('\\', l + 1);
            }
            if(l != -1 && l <= messageWidths[firstVisible * 2 - 1])
                messageColor = currentText.charAt(l + 1) - 48;
        } else
        {
            // On the first page no colour is carried over and the font stays on frame 0.
            messageColor = -1;
        }
        if(messageColor != -1)
            fonts[activeIndex].setFrame(messageColor);
        fonts[activeIndex].drawFormatted(graphics, currentText, messageWidths, i, j, firstVisible, messageAlign, k, messageFlags);
    }

    public static int cameraX;
    public static int cameraY;
    public static Entity allEntities[];
    public static int entityCount;
    public static int mapWidth2;
    public static int mapHeight2;
    public static Zone tileSprites[][];
    static Zone fontCache[];
    static EnemyUnit crowdActors[];
    public static Zone fonts[] = new Zone[2];
    static Zone iconSprite;
    static Unit activeTimer;
    static int timerValue;
    static int shotCount;
    static int inputState;
    static int delayTimer2;
    static int hudOffset;
    static int messageWidth;
    static String currentText;
    static short messageWidths[];
    static int messageColor;
    static int messageAlign;
    static int messageFlags;
    static int messageKind;
    static int firstVisible;
    static int layoutWidth;
    static int lineHeight;
    static int itemCount2;
    static int selectedIndex;
    static int selectedIndex2;
    static int nextStateArg;
    static short itemFlags[];
    static int visibleCount;
    static boolean fadeInActive;
    static int menuActive;
    static int activeFontIndex;
    static int activeIndex;
    private static int focusId2;
    static int comboLevel;
    static String hudLabelA;
    static String hudLabelB;
    static Route cinematicSprite;
    static Stream dataStream2;
    static Entity activeEntity;
    static boolean tilesEnabled;
    static int maxTileId;
    static GameScene engine;
    static int bannerTimer;
    static int bannerKey;
    static int bannerX;
    static Route banner;
    static int bannerFrame;
    static Route bonusSprite;
    static int iconSlots[][];
    private static int iconPositions[];
    static int pathPoints2[][];
    static int pathIndex;
    static int fireLock;
    static int lastEventId;
    static Route pauseMenuSprite;
    static Zone fontCache2[];
}
