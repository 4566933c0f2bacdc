/*
 * Dispatches a per-cell event to the actor registered for an object type, then draws or updates
 * that actor according to its actor type. setCell must run first: it records the cell and fills
 * the fourteen-entry slot table with -1, and slots are later pointed at indexes into
 * GameEngine.actors. handleEvent reads the slot and returns when it is negative. Actor type 21
 * draws one frame at this handler's cell, type 22 draws a grid of tiles from the actor's own
 * position, and type 23 updates the actor and its linked actors and repaints frame modules over
 * its overlays; other types are ignored.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

final class CellEventHandler
    implements SoftKeyTable
{

    CellEventHandler()
    {
    }

    public final void handleEvent(int objectType)
    {
        // A negative slot means no actor is registered for this object type; setCell fills every
        // slot with -1.
        short listenerIndex = slots[objectType];
        if (listenerIndex < 0)
        {
            return;
        }
        GameActor listener = GameEngine.actors[listenerIndex];
        switch (listener.actorType)
        {
        default:
            return;

        case 21: // '\025'
        {
            short sx = cellX;
            short sy = cellY;
            // Skipped when the actor is in another zone, is inactive, or has any bit of 0xe set
            // but none of GameEngine.visibleFlagMask; for example stateFlags 0x2 with mask 0x4
            // hides it, while mask 0x2 shows it.
            if (listener.zone != GameEngine.currentZone || listener.inactive || (listener.stateFlags & 0xe) != 0 && (listener.stateFlags & GameEngine.visibleFlagMask) == 0)
            {
                return;
            }
            // Unlike types 22 and 23, this case does not require the actor's cell to match; the
            // position comes from this handler's cell converted to screen tiles plus the map
            // origin.
            int scrTileX = GameEngine.mapOrigin.tileX + GameEngine.cellToScreenX(sx, sy);
            int scrTileY = GameEngine.mapOrigin.tileY + GameEngine.cellToScreenY(sx, sy);
            // The view rectangle is shifted by that position before the test, so the actor's
            // bounds are treated as offsets from the cell's screen tile.
            if (!Updatable.intersects(listener.bounds, GameEngine.viewLeft - scrTileX, GameEngine.viewTop - scrTileY, GameEngine.viewRight - scrTileX, GameEngine.viewBottom - scrTileY))
            {
                return;
            }
            // params[7] selects the palette and params[6] the animation, drawn at frame 0 in
            // camera space.
            int tileId = listener.params[7];
            listener.animation.setPalette(tileId);
            listener.animation.drawAnimFrame(Updatable.graphics, listener.params[6], 0, scrTileX - GameEngine.cameraX, scrTileY - GameEngine.cameraY, 0);
            return;
        }

        case 22: // '\026'
        {
            // Drawn only by the handler whose cell equals the actor's own cell, with the same zone
            // and flag test as type 21, and with bounds checked against the unshifted view.
            if (cellX != listener.cellX || cellY != listener.cellY || listener.zone != GameEngine.currentZone || listener.inactive || (listener.stateFlags & 0xe) != 0 && (listener.stateFlags & GameEngine.visibleFlagMask) == 0 || !Updatable.intersects(listener.bounds, GameEngine.viewLeft, GameEngine.viewTop, GameEngine.viewRight, GameEngine.viewBottom))
            {
                return;
            }
            int tileId = listener.params[6];
            listener.animation.setPalette(listener.params[7]);
            int tileDX1 = listener.params[11];
            int tileDY1 = listener.params[12];
            int tileDX2 = listener.params[13];
            int tileDY2 = listener.params[14];
            // params[8] rows of params[9] tiles: each tile in a row steps by (params[13],
            // params[14]) and each row starts (params[11], params[12]) from the last; with 2 rows,
            // 3 tiles, steps (16,0) and (0,8), tiles land at x 0, 16, 32 on y 0 and 8 relative to
            // the actor. A count of zero or less draws nothing.
            int count = listener.params[8];
            int tilesPerRow = listener.params[9];
            int rowX = listener.tileX - GameEngine.cameraX;
            int rowY = listener.tileY - GameEngine.cameraY;
            while (--count >= 0) 
            {
                int col2 = tilesPerRow;
                int tx = rowX;
                // The pre-decrement test runs the body exactly tilesPerRow times.
                for (int ty = rowY; --col2 >= 0; ty += tileDY2)
                {
                    listener.animation.drawAnimFrame(Updatable.graphics, tileId, 0, tx, ty, 0);
                    tx += tileDX2;
                }

                rowX += tileDX1;
                rowY += tileDY1;
            }
            return;
        }

        case 23: // '\027'
        {
            // Only the handler for the actor's own cell updates and draws it.
            if (cellX != listener.cellX || cellY != listener.cellY)
            {
                return;
            }
            listener.update();
            // Linked actors are updated in array order; entries below zero are empty and skipped.
            if (listener.linkGroup != null)
            {
                int j = 0;
                do
                {
                    if (j >= listener.linkedActors.length)
                    {
                        break;
                    }
                    if (listener.linkedActors[j] >= 0)
                    {
                        GameEngine.actors[listener.linkedActors[j]].update();
                    }
                    j++;
                } while (true);
            }
            // The visibility test is the negation of the skip test used by types 21 and 22, plus
            // the visible flag.
            if (listener.visible && listener.zone == GameEngine.currentZone && !listener.inactive && ((listener.stateFlags & 0xe) == 0 || (listener.stateFlags & GameEngine.visibleFlagMask) != 0))
            {
                // When the actor's bounds are off screen, every active overlay is deactivated and
                // handed back to GameEngine.
                if (!Updatable.intersects(listener.bounds, GameEngine.viewLeft, GameEngine.viewTop, GameEngine.viewRight, GameEngine.viewBottom))
                {
                    for (int ii = 0; ii < 3; ii++)
                    {
                        if (listener.overlays[ii] != null && listener.overlays[ii].isActive())
                        {
                            listener.overlays[ii].deactivate();
                            GameEngine.releaseOverlay(listener.overlays[ii]);
                        }
                    }

                } else
                {
                    // The animation index is params[7] shifted by the actor's state offset and
                    // params[11] is the palette; frame 0 of that animation supplies the frame id,
                    // transform flags and the frame's own offset.
                    int tileId = listener.params[7] + listener.getStateOffset();
                    listener.animation.setPalette(listener.params[11]);
                    int cellIndex = listener.animation.getAnimFrameId(tileId, 0);
                    int type = listener.animation.getAnimFrameTransformedFlags(tileId, 0, 0);
                    int moduleCount = listener.animation.getFrameModuleCount(cellIndex);
                    int col = listener.animation.getAnimFrameX(tileId, 0);
                    int layer = listener.animation.getAnimFrameY(tileId, 0);
                    // Set once a type 5 module is found; only later modules are redrawn over the overlays.
                    int newBits = 0;
                    for (int j = 0; j < moduleCount; j++)
                    {
                        int frame = listener.animation.getFrameModuleId(cellIndex, j);
                        // A type 5 module deactivates and releases every non-null overlay.
                        if (listener.animation.getModuleType(frame) == 5)
                        {
                            newBits = 1;
                            for (int ii = 0; ii < 3; ii++)
                            {
                                if (listener.overlays[ii] != null)
                                {
                                    listener.overlays[ii].deactivate();
                                    GameEngine.releaseOverlay(listener.overlays[ii]);
                                }
                            }

                        } else
                        if (newBits != 0)
                        {
                            int boxFlags = listener.animation.getFrameModuleFlags(cellIndex, j);
                            int boxX = listener.animation.getFrameModuleWidth(cellIndex, j);
                            int boxY = listener.animation.getFrameModuleHeight(cellIndex, j);
                            int boxW = listener.animation.getFrameModuleX(cellIndex, j);
                            int boxH = listener.animation.getFrameModuleY(cellIndex, j);
                            // When bit 4 of the module flags is clear, the two extent values are
                            // swapped before use.
                            if ((boxFlags & 4) == 0)
                            {
                                int tmp = boxY;
                                boxY = boxX;
                                boxX = tmp;
                            }
                            // Bit 1 of the frame transform mirrors the horizontal offset across
                            // the extent: an offset of 10 with extent 20 becomes -30. Bit 2 does
                            // the same vertically, and bit 4 swaps the axes, moving the horizontal
                            // offset into dy.
                            if ((type & 1) != 0)
                            {
                                boxW = -boxW - boxY;
                            }
                            if ((type & 2) != 0)
                            {
                                boxH = -boxH - boxX;
                            }
                            int dy;
                            if ((type & 4) != 0)
                            {
                                dy = boxW;
                                boxW = -boxH - boxX;
                            } else
                            {
                                dy = boxH;
                            }
                            int flipTransform = listener.animation.getFrameModuleTransformedFlags(cellIndex, j, type);
                            // For each overlay its bounds (left, top, right, bottom in world
                            // space) are outlined in camera space, then the module is repainted at
                            // the actor's tile plus elevation, frame offset and module offset.
                            for (int ii = 0; ii < 3; ii++)
                            {
                                if (listener.overlays[ii] != null)
                                {
                                    int bounds[] = listener.overlays[ii].bounds;
                                    Updatable.drawRect(Updatable.graphics, bounds[0] - GameEngine.cameraX, bounds[1] - GameEngine.cameraY, bounds[2] - bounds[0], bounds[3] - bounds[1]);
                                    listener.animation.paintModule(Updatable.graphics, frame, -GameEngine.cameraX + listener.tileX + col + boxW, -GameEngine.cameraY + listener.tileY + listener.elevation + layer + dy, flipTransform);
                                }
                            }

                        }
                    }
                    // If no type 5 module was found, the overlays are released here instead of
                    // refreshed.
                    if (newBits != 0)
                    {
                        GameEngine.refreshOverlays();
                    } else
                    {
                        for (int ii = 0; ii < 3; ii++)
                        {
                            if (listener.overlays[ii] != null)
                            {
                                listener.overlays[ii].deactivate();
                                GameEngine.releaseOverlay(listener.overlays[ii]);
                            }
                        }

                    }
                }
            }
            // An actor whose params[13] is 129 is passed to handleTarget whenever a target is set.
            if (listener.params[13] == 129 && GameEngine.currentTarget != null)
            {
                GameActor.handleTarget(listener);
            }
            return;
        }
        }
    }

    /**
     * Clears the chain link, stores the cell, allocates the 14-entry slot table on first use and
     * resets every slot to -1, so a reused handler keeps no old registrations.
     */
    public final void setCell(short sx, short sy)
    {
        nextHandler = null;
        cellX = sx;
        cellY = sy;
        if (slots == null)
        {
            slots = new short[14];
        }
        int i = slots.length;
        while (--i >= 0) 
        {
            slots[i] = -1;
        }
    }

    /**
     * Cell coordinates compared with the actor's cell in types 22 and 23 and turned into a screen
     * position in type 21.
     */
    private short cellX;
    private short cellY;
    CellEventHandler nextHandler;
    /**
     * Indexed by object type (0 to 13); each entry is an index into GameEngine.actors or -1.
     */
    short slots[];
}
