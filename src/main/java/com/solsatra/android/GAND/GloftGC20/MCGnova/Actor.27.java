/*
 * Game actor that holds one on-screen entity's position, `action` state, timers and two int
 * arrays, and implements several behaviours. These are effect overlays, an info panel, a
 * brightening band swept over map tiles, a four-tile block, a wave spawner and a grab area that
 * shrinks under particle hits. Event code -1 or -2 sets an actor up, code 0 advances its `action`
 * switch, and code 2 moves it on from its current action. All handlers share static state: the
 * `player`, `currentTarget`, the `alertA`/`alertB` gates, the `activeLists` chains linked through
 * `target`, and scratch buffers. Drawing reads `Game.sprites`, `Game.graphics` and the camera
 * offsets.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

import app.obrora.BitmapWrapper;
import com.ui.graphics.ext.GraphicsEx;

final class Actor implements LayoutConstants, StateMachineTable {

    /**
     * Wave spawn rows indexed `[stats[1]][stats[7]]`. Entry 0 is the kind to spawn and entry 1 the
     * new actor's type or `stats[1]`. Entries 2 to 4 are optional velocities, speed or offsets,
     * used only when the row is long enough.
     */
    public static int[][][] spawnTable;
    private static int viewWidth;
    static Actor player;
    /**
     * Actor whose grab `handleAttack` releases when event 3 arrives with 4096; compared by
     * identity with `this`.
     */
    private static Actor currentTarget;
    /**
     * Wave timing rows, indexed the same way as `spawnTable`. Entry 0 is the `timer / 66` step at
     * which a wave starts and entry 1 the step at which a spawn fires. Entries from index 2 on are
     * screen-relative x,y pairs, one pair per spawn.
     */
    public static int[][][] attackFrames;
    /**
     * While either alert flag is set, a grab can begin and the grab area is not reset; when both
     * are clear, a held player is released.
     */
    private static boolean alertA;
    private static boolean alertB;
    /**
     * Amount subtracted from the counter on hit commands 1002, 1005 and 1027 in `handleKey`.
     */
    private static int damage;
    /**
     * Heads of actor chains; `handleAttack` walks index 1 by following each actor's `target` field
     * until null.
     */
    static Actor[] activeLists = new Actor[3];
    private static int level = 7;
    private static int frameLimit = 13;
    private static int nextId = 0;
    private static int animPhase = 0;
    /**
     * Reused output rectangle for `player.scaleBounds`, so no array is allocated on each step.
     */
    private static int[] scratchRect2 = new int[4];
    /**
     * Pixel scratch for `drawBackground`: two 20x20 tiles stacked into a 20-wide, 40-tall image,
     * so only the first 800 ints are used.
     */
    private static int[] buffer4096 = new int[4096];
    public static boolean enabled = true;
    private static int screenHeight4 = 768;
    private static int fixedOne = 2048;
    /**
     * Set to true when the player meets the grab conditions in `handleAttack`.
     */
    private static boolean attacked;
    /**
     * Next actor in an `activeLists` chain, as followed by the particle loop in `handleAttack`.
     */
    Actor target;
    AnimPlayer sprite;
    public int timer;
    int prevX;
    /**
     * Per-instance working values whose meaning depends on the handler: saved tiles, wave cursor
     * and count, scroll offset or grab-area offsets.
     */
    int[] stats;
    int[] bounds;
    int action;
    public int stateTimer;
    /**
     * World position in pixels; dividing by 20 gives the tile column or row used by the tile reads
     * and writes.
     */
    int posX2;
    int posY2;
    int nextState;
    /**
     * Velocities; values taken from `spawnTable` are shifted left by 8 when stored here.
     */
    int velX;
    int velY2;
    int flags3;
    int kind;
    /**
     * Template parameters: index 3 is the type that picks behaviour and animation, and indexes 6
     * onward are per-type settings such as width, duration or speed.
     */
    int[] stats2 = null;
    /**
     * Up to three related actors looked up by kind in `handleEventWithArg`; used as the source
     * template when spawning.
     */
    Actor[] children = null;

    // ── Effects ───────────────────────────────────────────────────────────────

    /**
     * Draws the sprite, then overlay frames from sprite set 55 chosen by
     * type (stats2[3]), action and the flag bits in stats[0].
     */
    private void drawEffects2() {
        // The base sprite goes first so every overlay frame lands on top of it at the same offset.
        drawSprite();
        if (stats2[3] == 7) {
            // `frameCounter` modulo the frame count loops each overlay animation forever; type 7
            // always gets these three layers, whatever its action.
            Game.sprites[55].drawFrame(Game.graphics, 7, Game.frameCounter % Game.sprites[55].getFrameCount(7), sprite.offsetX, sprite.offsetY, 0);
            Game.sprites[55].drawFrame(Game.graphics, 14, Game.frameCounter % Game.sprites[55].getFrameCount(14), sprite.offsetX, sprite.offsetY, 0);
            Game.sprites[55].drawFrame(Game.graphics, 18, Game.frameCounter % Game.sprites[55].getFrameCount(18), sprite.offsetX, sprite.offsetY, 0);
        }
        // Bits 1, 2 and 4 of `stats[0]` each add one overlay; for example `stats[0] = 5` in action
        // 3 draws frames 11 and 13 but not 12.
        if (action == 3) {
            if ((stats[0] & 1) != 0) {
                Game.sprites[55].drawFrame(Game.graphics, 11, Game.frameCounter % Game.sprites[55].getFrameCount(11), sprite.offsetX, sprite.offsetY, 0);
            }
            if ((stats[0] & 2) != 0) {
                Game.sprites[55].drawFrame(Game.graphics, 12, Game.frameCounter % Game.sprites[55].getFrameCount(12), sprite.offsetX, sprite.offsetY, 0);
            }
            if ((stats[0] & 4) != 0) {
                Game.sprites[55].drawFrame(Game.graphics, 13, Game.frameCounter % Game.sprites[55].getFrameCount(13), sprite.offsetX, sprite.offsetY, 0);
            }
        } else if (action == 2) {
            if ((stats[0] & 1) != 0) {
                Game.sprites[55].drawFrame(Game.graphics, 9, Game.frameCounter % Game.sprites[55].getFrameCount(9), sprite.offsetX, sprite.offsetY, 0);
            }
            if ((stats[0] & 2) != 0) {
                Game.sprites[55].drawFrame(Game.graphics, 16, Game.frameCounter % Game.sprites[55].getFrameCount(16), sprite.offsetX, sprite.offsetY, 0);
            }
            if ((stats[0] & 4) != 0) {
                Game.sprites[55].drawFrame(Game.graphics, 20, Game.frameCounter % Game.sprites[55].getFrameCount(20), sprite.offsetX, sprite.offsetY, 0);
            }
        }
    }

    // ── UI panel ──────────────────────────────────────────────────────────────

    /**
     * Draws the contextual UI panel for this actor.
     * Action 2 shows a scrolling description text; if a sprite is attached it
     * is drawn centred, with the title label for actions 1 and 3.
     */
    private void drawPanel() {
        if (action == 2) {
            Game.sprites[12].drawAt(Game.graphics, 120, LayoutConstants.halfWidth, 75, 0, 0, 0);
            Game.sprites[12].drawAt(Game.graphics, 117, LayoutConstants.halfWidth, 68, 0, 0, 0);
            Game.sprites[70].drawString(Game.graphics, Game.getString(213), LayoutConstants.halfWidth, 75, 33);
            // The text group is offset by 2 from `Game.currentLevel2`, and `stats[0]` picks the
            // entry within it.
            String text = Game.getStringForId(Game.currentLevel2 + 2, stats[0]);
            short[] lines = Game.sprites[70].measureText(text, 200);
            // `measureText` returns a table of three shorts per line, with the count in slot 0.
            // This reads the second value of the last triple as the scroll limit; for example
            // `lines[0] = 4` reads index 10.
            short totalLines = lines[(lines[0] - 1) * 3 + 1];
            // `stats[1]` is the scroll offset, grown by 5 per draw until it reaches the limit, so
            // it can pass the limit by up to 4.
            if (stats[1] < totalLines) {
                stats[1] += 5;
            }
            Game.sprites[70].drawScrollText(Game.graphics, text, lines, LayoutConstants.textMarginX, 108, 0, 5, 3, stats[1]);
        }
        if (sprite != null) {
            // The attached sprite is pinned to the panel centre on every draw, overwriting any
            // position it had.
            sprite.offsetX = LayoutConstants.halfWidth;
            sprite.offsetY = 75;
            sprite.draw();
            if (action == 1 || action == 3) {
                Game.sprites[12].drawAt(Game.graphics, 117, LayoutConstants.halfWidth, 68, 0, 0, 0);
                Game.sprites[70].drawString(Game.graphics, Game.getString(213), LayoutConstants.halfWidth, 75, 33);
            }
        }
    }

    // ── Background ────────────────────────────────────────────────────────────

    /**
     * Draws the animated background effect for this actor.
     * Two modes based on type (stats2[3]):
     *   0 — a band scrolling over the tiles: two stacked 20x20 tiles are read,
     *       their pixels brightened inside a widening band and redrawn clipped.
     *   1 — a 60-line vertical alpha gradient.
     */
    private void drawBackground() {
        switch (stats2[3]) {
            case 0 -> {
                // In this mode `action` is reused as the band's current x position; 0 means not
                // started, so it begins at the area's left edge.
                if (action == 0) {
                    action = posX2;
                }
                // `stats2[6]` is the swept width; the band covers `posX2` to `posX2 + width`.
                int width = stats2[6];
                int baseX = action;
                // The band moves 40 px per draw; `baseX` keeps the position before the step, and
                // that is where this frame's band is drawn.
                action += 40;
                // Before `timer` reaches 3000 the sweep runs once and stops past the right edge.
                // After that, `timer` is reset and the band wraps back to `posX2`, repeating the
                // sweep.
                if (timer < 3000) {
                    if (action >= posX2 + width) {
                        break;
                    }
                } else {
                    timer = 0;
                    if (action >= posX2 + width) {
                        action = posX2;
                    }
                }
                int progress = 0;
                int i = 0;
                // The 80 px band is split across at most six tile columns: a partial first segment
                // from `baseX`, then whole 20 px tiles until 80 px have been covered.
                while (i <= 5) {
                    int segX;
                    if (i != 0) {
                        segX = baseX / 20 * 20 + i * 20;
                    } else {
                        segX = baseX;
                    }
                    // Offset and width inside the tile. For example, `baseX = 47` gives `droppedX
                    // = 7` and `droppedW = 13`. At i=1, `segX = 60` and `droppedW = min(80 - 13,
                    // 20) = 20`.
                    int droppedX = segX - (segX / 20 * 20);
                    int droppedW = Math.min(20 - droppedX, 80);
                    if (i != 0) {
                        droppedW = Math.min(80 - progress, 20);
                        droppedX = 0;
                    }
                    // The segment is clipped to the right edge of the swept area; a width of zero
                    // or less ends the loop.
                    if (segX + droppedW > posX2 + width) {
                        droppedW = posX2 + width - segX;
                    }
                    if (droppedW <= 0) {
                        break;
                    }
                    int[] tmpPixels = buffer4096;
                    int tileA = AnimPlayer.sampleTile(segX / 20, posY2 / 20);
                    BitmapWrapper img = Game.cachedSprites[2].getBitmap(tileA);
                    if (img == null) {
                        break;
                    }
                    // Tile A fills ints 0 to 399 and tile B, the tile below, fills ints 400 to
                    // 799, giving one 20x40 image in the buffer.
                    img.readPixels(tmpPixels, 0, 20, 0, 0, 20, 20);
                    int tileB = AnimPlayer.sampleTile(segX / 20, posY2 / 20 + 1);
                    img = Game.cachedSprites[2].getBitmap(tileB);
                    img.readPixels(tmpPixels, 400, 20, 0, 0, 20, 20);
                    int yEon = droppedX + droppedW;
                    // start at row 14 of the stacked tiles
                    int iBase0 = 280 + droppedX;
                    for (int iEon = 14; iEon < 29; iEon++) {
                        // The band edges move 2 px per row, which slants it. Row 14 keeps
                        // band-local x from 0 to 50; row 28 keeps x from 28 to 78.
                        int scanlineStart = (iEon - 14) << 1;
                        int scanlineEnd = 80 - ((29 - iEon) << 1);
                        for (int iBase00 = droppedX; iBase00 < yEon; iBase00++) {
                            int iGas;
                            // Band-local x: the column within the segment plus the width already
                            // covered by earlier segments, so the slant continues across tile
                            // boundaries.
                            int iBase = iGas = iBase00 - droppedX + progress;
                            // brighten opaque, non-magenta pixels inside the band, clear the rest
                            if (iBase >= scanlineStart && iGas <= scanlineEnd && (0xffffff & tmpPixels[iBase0]) != 16711935 && (0xff000000 & tmpPixels[iBase0]) != 0) {
                                int r = tmpPixels[iBase0] >> 16 & 255;
                                int g = tmpPixels[iBase0] >> 8 & 255;
                                int b = tmpPixels[iBase0] & 255;
                                // Each channel is scaled by 1 + 1/4 + 1/8 and capped at 255; for
                                // example 100 becomes 137, and 200 becomes 275, capped to 255.
                                r = Math.min(r + (r >> 2) + (r >> 3), 255);
                                g = Math.min(g + (g >> 2) + (g >> 3), 255);
                                b = Math.min(b + (b >> 2) + (b >> 3), 255);
                                tmpPixels[iBase0] = r << 16 | g << 8 | b | 0xff000000;
                            } else {
                                // Pixels outside the band are cleared to fully transparent, so
                                // only the brightened strip shows over the map.
                                tmpPixels[iBase0] = 0;
                            }
                            iBase0++;
                        }
                        // After `droppedW` pixels, this skips the rest of the 20-wide row to the
                        // same column on the next row.
                        iBase0 += 20 - droppedW;
                    }
                    progress += droppedW;
                    // The clip limits drawing to this segment's columns and to rows 14 through 28
                    // of the tile pair, in screen coordinates relative to the camera.
                    Game.setClipRect(Game.graphics, segX / 20 * 20 - Game.cameraX, posY2 / 20 * 20 - Game.cameraY2 + 14, droppedW, 15);
                    // The whole 20x40 buffer is drawn at the tile's origin; the clip set above
                    // keeps only the processed strip.
                    Game.drawPixels(Game.graphics, buffer4096, 0, 20, segX / 20 * 20 - Game.cameraX, posY2 / 20 * 20 - Game.cameraY2, 20, 40, true, true, 0);
                    // The full-screen clip is restored at once so later drawing in the frame is
                    // not cut to this segment.
                    Game.setClipRect(Game.graphics, 0, 0, LayoutConstants.screenWidth, LayoutConstants.screenHeight);
                    i++;
                }
            }
            case 1 -> {
                if (!Game.fastMode) {
                    GraphicsEx gHory = android.support.v4.app.b.b(Game.graphics);
                    int i = posY2 - Game.cameraY2;
                    for (; i < posY2 - Game.cameraY2 + 60; i++) {
                        // Alpha rises from 0 toward 255 over 60 rows; for example row 30 gives
                        // `(7680 / 60) * 255 >> 8 = 127`.
                        gHory.setArgbColor((((i - (posY2 - Game.cameraY2) << 8) / 60 * 255 >> 8) + 0 & 0xff) << 24);
                    }
                    if (stats2[7] - 60 > 0) {
                        Game.graphics.setColor(0);
                    }
                }
            }
            default -> {
            }
        }
    }

    // ── Event / key / attack handlers ─────────────────────────────────────────

    /**
     * Handles non-parameterised external events.
     *
     * @param eventType the event constant from the dispatching system
     * @return always true
     */
    private boolean handleEvent2(int eventType) {
        switch (eventType) {
            case -2 -> {
                // Restores the four tiles saved by event -1, one tile left of the actor's tile
                // through two tiles right of it, then restarts at action 0.
                setAction(0);
                Game.setPixel(posX2 / 20 - 1, posY2 / 20, stats[0]);
                Game.setPixel(posX2 / 20, posY2 / 20, stats[1]);
                Game.setPixel(posX2 / 20 + 1, posY2 / 20, stats[2]);
                Game.setPixel(posX2 / 20 + 2, posY2 / 20, stats[3]);
                setAnim(stats2[3]);
            }
            case -1 -> {
                // Saves the four tiles the actor covers into `stats[0..3]` before they are
                // changed, so events -2 and 9 can put them back.
                nextState = 50;
                setAction(0);
                stats[0] = Game.tileAt(posX2 / 20 - 1, posY2 / 20);
                stats[1] = Game.tileAt(posX2 / 20, posY2 / 20);
                stats[2] = Game.tileAt(posX2 / 20 + 1, posY2 / 20);
                stats[3] = Game.tileAt(posX2 / 20 + 2, posY2 / 20);
                addFlag(32768);
                setAnim(stats2[3]);
            }
            case 0 -> {
                switch (action) {
                    case 0 -> {
                        // Action 0 arms when the player overlaps the bounds and a positive
                        // duration is set in `stats2[6]`. A screen flag 4 with the actor below the
                        // bottom margin skips straight to action 2.
                        if (stats2[6] > 0 && intersects(bounds, player.bounds)) {
                            setAction(1);
                        }
                        if (Game.currentScreen2.testFlag(4) && posY2 > Game.cameraY2 + LayoutConstants.bottomMargin) {
                            setAction(2);
                            changeAction(4, 3);
                        }
                    }
                    case 1 -> {
                        // The duration is split into thirds; `stats2[6] / 3 << 1` is two thirds
                        // because `/` binds tighter than `<<`. For 90: up to 30 plays 17, above 30
                        // plays 18, above 60 plays 19, and above 90 goes to action 2.
                        if (timer > stats2[6]) {
                            setAction(2);
                            changeAction(4, 3);
                        } else if (timer > stats2[6] / 3 << 1 && sprite.sequenceId != 19) {
                            setAnim(19);
                        } else if (timer > stats2[6] / 3 && sprite.sequenceId != 18) {
                            setAnim(18);
                        } else if (sprite.sequenceId != 17) {
                            setAnim(17);
                        }
                    }
                    case 2 -> clearPendingCommand();
                    case 3 -> resetAnimation();
                    default -> {
                    }
                }
            }
            case 2 -> {
                switch (action) {
                    case 2 -> {
                        // Clears the four saved tile cells to 0 before spawning kind 13.
                        Game.setPixel(posX2 / 20 - 1, posY2 / 20, 0);
                        Game.setPixel(posX2 / 20, posY2 / 20, 0);
                        Game.setPixel(posX2 / 20 + 1, posY2 / 20, 0);
                        Game.setPixel(posX2 / 20 + 2, posY2 / 20, 0);
                        spawn(13, true);
                        changeAction(4, 3);
                    }
                    case 3 -> {
                        setAnim(5);
                        resetAnimation();
                    }
                    default -> {
                    }
                }
            }
            case 6 -> {
                if (sprite.sequenceId == 4) {
                    setAction(2);
                }
            }
            case 9 -> {
                // Writes the saved tiles back without changing the action or animation.
                Game.setPixel(posX2 / 20 - 1, posY2 / 20, stats[0]);
                Game.setPixel(posX2 / 20, posY2 / 20, stats[1]);
                Game.setPixel(posX2 / 20 + 1, posY2 / 20, stats[2]);
                Game.setPixel(posX2 / 20 + 2, posY2 / 20, stats[3]);
            }
            default -> {
            }
        }
        return true;
    }

    /**
     * Handles parameterised external events (event type + integer argument).
     *
     * @param event the event constant
     * @param param the integer argument accompanying the event
     * @return always true
     */
    private boolean handleEventWithArg(int event, int param) {
        int index;
        switch (event) {
            case -2:
            case -1:
            case 4:
                // Setup copies `stats2[6..11]` into `stats[0..5]`: `stats[1]` selects the table
                // rows and `stats[5]` counts the waves left. `stats[7]` is the wave index,
                // `stats[8]` the pair cursor and `stats[9]` is cleared.
                if (event == -1
                        || event == -2
                        || event == 4 && param == 32) {
                    for (index = 0; index < 6; index++) {
                        stats[index] = stats2[index + 6];
                    }
                    stats[7] = 0;
                    stats[8] = 0;
                    stats[9] = 0;
                    // A negative kind leaves that child slot as it was; otherwise the slot
                    // receives whatever `findByType` returns.
                    if (stats2[12] >= 0) {
                        children[0] = findByType(stats2[12], false);
                    }
                    if (stats2[13] >= 0) {
                        children[1] = findByType(stats2[13], false);
                    }
                    if (stats2[14] >= 0) {
                        children[2] = findByType(stats2[14], false);
                    }
                    setSpeed(stats2[6]);
                    setAction(0);
                }
                break;
            case 0:
                addFlag(256);
                switch (action) {
                    case 0:
                        if (intersects(Game.cursorPos, bounds) || stats[7] > 0) {
                            // `timer / 66` is compared with the row's start step; for example a
                            // timer of 200 gives 3. A wave already under way (`stats[7] > 0`) does
                            // not need the cursor over the bounds.
                            if (timer / 66 >= attackFrames[stats[1]][stats[7]][0]) {
                                setAction(1);
                            }
                        }
                        break;
                    case 1:
                        if (timer / 66 >= attackFrames[stats[1]][stats[7]][1]) {
                            setAction(2);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (action) {
                    case 2:
                        if (spawnTable[stats[1]][stats[7]][0] >= 0) { // spawn from the stats of a matching child
                            // Searches for a child whose kind matches the spawn kind, falls back
                            // to slot 0, and stops without advancing the wave cursor if that slot
                            // is empty.
                            for (index = 0; index < children.length; index++) {
                                if (children[index] != null && children[index].kind == spawnTable[stats[1]][stats[7]][0]) {
                                    break;
                                }
                            }
                            if (index >= children.length) {
                                index = 0;
                            }
                            if (children[index] == null) {
                                break;
                            }

                            Actor spawned = createFromTemplate(spawnTable[stats[1]][stats[7]][0], children[index].stats2, null);
                            // The spawn point is the current attack-frame pair, shifted from
                            // screen to world coordinates by adding the camera offsets.
                            spawned.setTarget(attackFrames[stats[1]][stats[7]][stats[8] + 2] + Game.cameraX, attackFrames[stats[1]][stats[7]][stats[8] + 3] + Game.cameraY2);
                            if (spawnTable[stats[1]][stats[7]].length > 2) {
                                spawned.velX = spawnTable[stats[1]][stats[7]][2] << 8;
                            }
                            if (spawnTable[stats[1]][stats[7]].length > 3) {
                                spawned.velY2 = spawnTable[stats[1]][stats[7]][3] << 8;
                            }
                            spawned.stats2[3] = spawnTable[stats[1]][stats[7]][1];
                            spawned.setAnim(spawned.stats2[3]);
                            spawned.addFlags(32);
                            spawned.addFlag(2097152);
                            spawned.checkHit(-1, 0, 0);
                        } else {
                            // A non-negative kind creates a fresh actor from sprite set 58 at the
                            // same spawn point. It enters action 3 with a speed from the row,
                            // falling back to `stats2[6]` for rows of 3 entries or fewer.
                            Actor spawned = createActor(spawnTable[stats[1]][stats[7]][0], attackFrames[stats[1]][stats[7]][stats[8] + 2] + Game.cameraX, attackFrames[stats[1]][stats[7]][stats[8] + 3] + Game.cameraY2, 0, 0, Game.sprites[58]);
                            spawned.addFlags(24576);
                            spawned.addFlag(2097152);
                            spawned.setAction(3);
                            if (spawnTable[stats[1]][stats[7]].length <= 3) {
                                spawned.setSpeed(stats2[6]);
                            } else {
                                spawned.setSpeed(spawnTable[stats[1]][stats[7]][3]);
                            }
                            spawned.stats[1] = spawnTable[stats[1]][stats[7]][1];
                            spawned.stats[2] = spawnTable[stats[1]][stats[7]][2];
                            // Spawns of subtype 1 also store a start, current and end value in
                            // `stats[3..5]`. Their target is the cursor x, offset by their own
                            // bounds width.
                            if (spawned.stats[1] == 1) {
                                spawned.stats[3] = attackFrames[stats[1]][stats[7]][stats[8] + 2] + Game.cameraY2;
                                spawned.stats[4] = spawned.posY2;
                                spawned.stats[5] = spawnTable[stats[1]][stats[7]][2] + spawnTable[stats[1]][stats[7]][4];
                                spawned.computeBounds();
                                spawned.setTarget(Game.cursorPos[0] + (spawned.bounds[2] - spawned.bounds[0]), spawned.stats[3]);
                            }
                            spawned.checkHit(-1, -1, -1);
                        }
                        // advance to the next position pair, then to the next wave
                        stats[8] += 2;
                        // With a row of length 8, pairs 2–3, 4–5 and 6–7 fire while `stats[8]` is
                        // 0, 2 and 4; at 6 the wave ends. `stats[7]` then wraps past the last row
                        // and `stats[5]` counts down. At zero the actor ends through
                        // `resetAnimation`; otherwise it waits for the next wave in action 0.
                        if (stats[8] >= attackFrames[stats[1]][stats[7]].length - 2) {
                            stats[8] = 0;
                            stats[7]++;
                            stats[7] = stats[7] < attackFrames[stats[1]].length ? stats[7] : 0;
                            stats[5]--;
                            if (stats[5] > 0) {
                                setAction(0);
                            } else {
                                resetAnimation();
                            }
                        } else {
                            setAction(1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        clearPendingCommand();
        return true;
    }

    /**
     * Handles key (command) dispatches from the engine.
     *
     * @param cmd   the command / key code
     * @param param secondary parameter
     * @return false for command 7 and for command 8 outside action 1, true otherwise
     */
    private boolean handleKey(int cmd, int param) {
        boolean result = false;
        switch (cmd) {
            case -2:
            case -1:
                addFlag(32768);
                // Setup plays the entry animation for the type, applies the speed from
                // `stats2[6]`, and parks in action 12 until it finishes.
                changeAction(stats2[3], 1);
                setSpeed(stats2[6]);
                setAction(12);
                addFlag(1024);
                break;
            case 0:
                updateMotion(0, 1);
                switch (action) {
                    case 0:
                        updateIdle();
                        clearPendingCommand();
                        break;
                    case 1:
                        // Outside sequences 1 and 43 the actor only animates, and type 8 may move
                        // on to action 2 after `stats2[8]`. During those sequences it moves and
                        // sends command 1003 with 240 to the player on contact. After `stats2[7]`
                        // it moves to action 3.
                        if (sprite.sequenceId != 1 && sprite.sequenceId != 43) {
                            setAnimation(false);
                            if (stats2[3] == 8 && stats2[8] > 0 && timer >= stats2[8]) {
                                setAction(2);
                            }
                            break;
                        }
                        if (player.flags2 != 720896) {
                            applyMove(false, true);
                        }
                        if (intersects(bounds, player.bounds)) {
                            player.runCommand(1003, 240, 0, 0, this);
                        }
                        if (timer >= stats2[7]) {
                            setAction(3);
                        }
                        break;
                    case 2:
                        if (sprite.sequenceId == 1) {
                            if (timer >= stats2[8]) {
                                changeAction(15, 1);
                            }
                            break;
                        }
                        clearPendingCommand();
                        break;
                    case 3:
                        setAnimation(false);
                        clearPendingCommand();
                        break;
                    case 4:
                        clearPendingCommand();
                        break;
                    case 12:
                        addFlag(1024);
                        // Action 12 holds only for the first 5 steps of `stateTimer` while the
                        // entry sequence (0 or 42) plays, then falls to idle.
                        if (stateTimer < 5 && (sprite.sequenceId == 0 || sprite.sequenceId == 42)) {
                            updateIdle();
                        } else {
                            setAction(0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (action) {
                    case 0:
                        Game.playSound(47);
                        changeAction(stats2[3], 1);
                        break;
                    case 1:
                        if (sprite.sequenceId == 14) {
                            setAnim(1);
                        } else {
                            setAnim(stats2[3] + 1);
                        }
                        break;
                    case 2:
                        if (sprite.sequenceId == 9) {
                            changeAction(14, 1);
                        } else {
                            setAnim(1);
                        }
                        break;
                    case 3:
                        if (stats2[3] == 8) {
                            changeAction(17, 2);
                        } else if (stats2[3] == 42) {
                            changeAction(46, 1);
                        } else {
                            changeAction(17, 1);
                        }
                        break;
                    case 4:
                        // A living actor plays its hurt animation, type + 2. A dead one picks a
                        // finishing animation from the current sequence, and action 5 then ends it
                        // through `resetAnimation` on the next event 2.
                        if (getHp() > 0) {
                            changeAction(stats2[3] + 2, 1);
                        } else if (sprite.sequenceId != 9 && sprite.sequenceId != 31) {
                            if (sprite.sequenceId == 12) {
                                changeAction(13, 5);
                            } else {
                                changeAction(stats2[3] + 3, 5);
                            }
                        } else {
                            changeAction(stats2[3] + 2, 5);
                        }
                        break;
                    case 5:
                        resetAnimation();
                        break;
                    case 12:
                        addFlag(1024);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                if (param == 32) {
                    addFlag(1024);
                }
                break;
            case 7:
                return result;
            case 8:
                if (action == 1) {
                    result = true;
                }
                return result;
            case 1002:
            case 1005:
            case 1027:
                // Hits are ignored during action 3. Command 1027 subtracts `damage` only when
                // `currentCellType()` is 0 or less, but every accepted hit still applies the frame
                // flags.
                if (action != 3) {
                    if (cmd != 1027 || currentCellType() <= 0) {
                        addCounter(-damage);
                    }

                    applyFrameFlags(8);
                    // Types 8, 11 and 30 keep their current action while their counter stays above
                    // 0; every other type, and any depleted one, goes to action 4.
                    if (getHp() <= 0 || stats2[3] != 8 && stats2[3] != 11 && stats2[3] != 30) {
                        setAction(4);
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Handles attack-related events: the grab of the player inside this
     * actor's area and the shrinking of that area.
     *
     * @param event the event constant
     * @param param the integer argument
     * @return always true
     */
    private boolean handleAttack(int event, int param) {
        switch (event) {
            case -2:
            case -1:
                computeBounds();
                // Stores the grab area's edges as offsets from `posX2`, so the area follows the
                // actor and can be narrowed by changing the offsets.
                stats[0] = bounds[0] - posX2;
                stats[1] = bounds[2] - posX2;
                nextState = 202;
                break;
            case 3:
                if (param == 4096 && currentTarget == this) {
                    player.hitTest(65536, 0);
                }
                break;
            case 0: {
                // Saves the previous right edge, which tells the narrowing step below which side
                // moved.
                int direction = bounds[2];
                // Bounds are rebuilt from the offsets each step; once the offsets meet or cross,
                // the area collapses to zero width.
                if (stats[0] < stats[1]) {
                    bounds[0] = stats[0] + posX2;
                    bounds[2] = stats[1] + posX2;
                } else {
                    bounds[0] = (bounds[2] = 0);
                }

                switch (action) {
                    case 4:
                        // Action 4 is a 10-step cooldown; before it ends, control falls into the
                        // action 0 check, so the player can be caught again at once.
                        if (stateTimer >= 10) {
                            setAction(0);
                            break;
                        }
                        // falls through to the idle check
                    case 0:
                        // A catch needs player flag 32 and horizontal position inside the area,
                        // allowing for facing and `isBusy2`. The player must also be within 40 px
                        // of the bottom edge `bounds[3]`, either closer than 100 or overlapping,
                        // and `canTurnAhead()` must hold.
                        if (player.testFlag(32) && (player.posX2 <= bounds[2] || !player.isBusy2()) && (player.posX2 >= bounds[0] || !player.isFacingRight()) && Math.abs(bounds[3] - player.posY2) <= 40 && (distanceTo(player) < 100 || intersects(bounds, player.bounds)) && player.canTurnAhead()) {
                            Actor shadow = getLinkedTarget(0);
                            // The linked actor in slot 0 is reused only while it is still active
                            // and showing sequence 9; otherwise a new owned actor is made 30 px
                            // above the area's top.
                            if (shadow == null || shadow.isFlagSet(4096) || shadow.sprite.sequenceId != 9) {
                                createOwned(posX2, bounds[1] - 30, 9, 0);
                            } else {
                                shadow.startMove();
                            }

                            attacked = true;
                            // The player is held only while an alert flag is set: the player is
                            // halted and switched to action 31, and this actor moves to action 1.
                            if (alertA || alertB) {
                                canProceed();
                                player.halt();
                                player.hitTest(65536, 30);
                                player.changeAction(604, 31);
                                setAction(1);
                                Game.playSound(46);
                            }
                        }
                        break;
                    case 1:
                        canProceed();
                        // Holding goes 1 → 2 → 3: action 31 becomes animation 605, clearing both
                        // alerts switches the player to action 32 with 606, and leaving action 32
                        // ends in cooldown. Any unexpected player action also ends in cooldown.
                        if (player.action == 31) {
                            player.setAction(31);
                            player.setAnim(605);
                            setAction(2);
                        } else if (player.action != 30) {
                            setAction(4);
                        }
                        break;
                    case 2:
                        canProceed();
                        if (!alertA && !alertB) {
                            player.setAction(32);
                            player.changeAction(606, 0);
                            setAction(3);
                        } else {
                            Game.playSound(46);
                        }
                        break;
                    case 3:
                        canProceed();
                        if (player.action != 32) {
                            setAction(4);
                        }
                        break;
                    default:
                        break;
                }

                if (action > 0 && action <= 4) {
                    // While holding, the grab ends when the player leaves the vertical or distance
                    // range and `hitTest` succeeds; the argument is 0 with no alert and 4 with
                    // one.
                    if ((Math.abs(bounds[3] - player.posY2) > 40 || distanceTo(player) >= 100 && !intersects(bounds, player.bounds) || !player.canTurnAhead()) && player.hitTest(65536, !alertA && !alertB ? 0 : 4)) {
                        setAction(0);
                    }
                    if (action != 4) {
                        // Outside cooldown, each step emits two particles of kind -4 from sprite
                        // set 62 at the centre of the player's scaled bounds. Zero-width bounds
                        // emit none.
                        int[] playerBounds = player.scaleBounds(scratchRect2, 0);
                        int centerX = playerBounds[0] + playerBounds[2] >> 1;
                        int centerY = playerBounds[1] + playerBounds[3] >> 1;
                        if (playerBounds[0] != playerBounds[2]) {
                            for (int i = 0; i < 2; i++) {
                                Actor slash = createActor(-4, centerX, centerY, 0, 0, Game.sprites[62]);
                                slash.nextState = player.nextState + 1;
                                slash.addFlag(player.flags3 & 7);
                                int range = 0;
                                if (slash.isFacingRight()) {
                                    range = Game.centerValue;
                                }

                                // The random range spans 180 units, offset toward the player's
                                // facing: 36 behind to 144 ahead. The base is `Game.centerValue`
                                // when the particle faces right, else 0.
                                int minRange = player.isFacingRight() ? range - 36 : range - 144;
                                int maxRange = player.isFacingRight() ? range + 144 : range + 36;
                                int[] pos = computeDirection(2304, Game.randomRange(minRange, maxRange));
                                slash.setPosition2(pos[0], pos[1]);
                            }
                        }
                    }

                    // push back the particles inside the area and count the hits
                    Actor slash = activeLists[1];
                    boolean flip = false;
                    int hits = 0;
                    for (; slash != null; slash = slash.target) {
                        if (slash.kind == -4 && !slash.isFlagSet(4096) && !slash.isFlagSet(32) && slash.getFrameSet() == Game.sprites[62] && intersects(slash.bounds, bounds)) {
                            flip = slash.isFacingRight();
                            if (slash.isFacingRight()) {
                                slash.setAnchorX(bounds[2]);
                            } else {
                                slash.setAnchorX(bounds[0]);
                            }

                            if (slash.velX != 0) {
                                if (slash.isReady()) {
                                    hits++;
                                } else {
                                    hits += 2;
                                }
                            }

                            slash.clearMoveState();
                            if (slash.velY2 < 0) {
                                slash.velY2 = -512 * 3;
                            } else {
                                slash.velY2 = 512 * 3;
                            }
                        }
                    }

                    // One hit is discarded, then each further 2 hits narrow the area by one pixel
                    // on the side the last particle faced; for example 5 hits narrow it twice and
                    // 1 hit not at all.
                    for (hits--; hits > 0; hits -= 2) {
                        if (flip) {
                            stats[1]--;
                        } else {
                            stats[0]++;
                        }
                    }
                }

                if (stats[0] < stats[1]) {
                    int left = bounds[0];
                    int right = bounds[2];
                    // For the move, the area is widened by 80 px on the side the player approaches
                    // from, then the real edges are restored right after `applyMove`.
                    if ((player.isBusy2() && player.velX >= 0 || player.velX > 0) && player.prevX <= left + 1) {
                        bounds[2] += 80;
                    } else if ((player.isFacingRight() && player.velX <= 0 || player.velX < 0) && player.prevX >= right - 1) {
                        bounds[0] -= 80;
                    }

                    applyMove(false, true);
                    bounds[0] = left;
                    bounds[2] = right;
                }

                // Once the area is 15 px or narrower, it keeps shrinking by one pixel per step on
                // the side that moved: the right edge if the old right edge was larger.
                if (stats[1] - stats[0] <= 15) {
                    if (direction > bounds[2]) {
                        stats[1]--;
                    } else {
                        stats[0]++;
                    }
                }

                // An empty area with no alert flag set ends the actor through `resetAnimation`.
                if (stats[0] >= stats[1] && !alertA && !alertB) {
                    resetAnimation();
                }
                break;
            }
            default:
                break;
        }

        return true;
    }

}
