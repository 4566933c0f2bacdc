package com.solsatra.android.GAND.GloftGC20.MCGmorderncombat2;

class Actor {
    public static int elapsedTime;

    int[] attrs;
    int depth;
    int flags;
    int posX2;
    int kind;
    int posY2;
    Sprite sprite;
    int[] attackBox;
    int pendingAction = -1;
    ScriptTrack effect;

    public final void createActionFrame(int n, int fx, int fy) {
        Actor actor = GameWorld.spawnActor(posX2, posY2, 7, n);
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
            actor.attrs[4] = GameWorld.toScreenX(u);
            actor.attrs[5] = GameWorld.toScreenY(v);
            actor.attrs[6] = GameWorld.toScreenX(z);
            actor.attrs[7] = GameWorld.toScreenY(s - 12800);
            actor.attrs[8] = GameWorld.toScreenX(fx);
            actor.attrs[9] = GameWorld.toScreenY(fy);
        }
    }

    final boolean isActive3() {
        // True only while bit 0x20 is clear.
        return (flags & 0x20) == 0;
    }

    final void setAction(int n, int depth) {
        // For the player kind, a remap result of -1 means keep n unchanged.
        if (kind == 0) {
            if (GameWorld.player.attrs[16] == 2 && GameWorld.player.mode == -1) {
                final int remapped;
                if ((remapped = Player2.remapSpecialAction(n)) != -1) {
                    n = remapped;
                }
            } else if (GameWorld.player.mode == 3 || GameWorld.player.mode == 4) {
                final int remapped;
                if ((remapped = Player2.remapModeAction(GameWorld.player.mode, n)) != -1) {
                    n = remapped;
                }
            }
        } else if (kind == 8 && GameWorld.linkedAnimation != null) {
            // Kind 8 only copies n into the linked animation while its effect runs unblocked. Its
            // own action still uses n.
            if (effect != null && !effect.blocked && effect.isRunning()) {
                GameWorld.linkedAnimation.cellX = n;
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
        if (!sprite.isFinished() && isProjectileType(frameIndex)) {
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
                    if (MathUtil.abs(n4) <= 20480) {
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
                    if (MathUtil.abs(n5) == 20480) {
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
}
