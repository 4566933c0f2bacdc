package com.solsatra.android.GAND.GloftGC20.MCGgangstar2;

import app.obrora.bn;
import app.obrora.bo;

final class Actor
{
    static Actor firstActor;
    static Actor activeActor;
    public static short[][] animTable;
    public static short[] dirOffsets;
    public static byte[] offsetY;
    public static byte[] animFlags;
    public static Actor altTarget = null;
    static Actor controlledActor = null;
    public static int mode = 0;
    static boolean engaged = false;
    static int cooldown3 = Config2.toFixed(340);
    public static byte[] stateBuffer = new byte[6];
    // minimum and maximum intersections, projected on the current movement vector
    static int minBound = 0;
    static int maxBound = 0;
    public static bo[] iconImages = new bo[3];

    public Actor target;
    private Actor target2;
    public SoundPlayer animator;
    Actor nextActor;
    Actor cellPrev;
    Actor partner;
    int[] bounds;
    public int animFrame;
    public int posX;                            // location
    public int posY;
    public int depth;
    public int spriteSet;
    public int animId;
    public int animVariant;
    private int[] screenRect;
    private int hitCount3;
    private int[] corners;                      // actor hit box
    private int cachedTile;
    private int animTimer;
    private int rageTimer;
    int speed = 0;                              // current speed of the actor
    int velX = 0;
    int velY = 0;
    int flags = 0;
    final byte[] stateBytes = new byte[19];     // main actor state
    final short[] stats = new short[10];
    public int slot = -1;
    int statIndex = 3;
    public boolean dead = false;
    private boolean hidden = false;
    private int pushX = 0;                      // getting pushed away with this force
    private int pushY = 0;

    private static Actor findTarget(Actor actor, boolean useAltTarget)
    {
        // With stateBytes[3] == 0 the remembered target is dropped, so every call searches afresh.
        if(actor.stateBytes[3] == 0)
            actor.target = null;

        Actor best = actor.target;
        if(useAltTarget)
            best = altTarget;

        // A best in state 6, with stats[0] <= 0, dead, or with stateBytes[6] == 2 is discarded and
        // cleared from whichever slot it came from.
        if(best != null && (best.stateBytes[0] == 6 || best.stats[0] <= 0 || best.dead || best.stateBytes[6] == 2))
        {
            best = null;
            if(useAltTarget)
                altTarget = null;
            else
                actor.target = null;
        }

        int origX = actor.posX;
        int origY = actor.posY;
        byte dirState = actor.stateBytes[1];
        int dirFilter;
        if(actor.stateBytes[0] == 2)
            dirFilter = actor.stateBytes[1] / 4;
        else
            dirFilter = dirState;

        // With no surviving best, only candidates closer than toFixed(320) can win on distance.
        int bestDist = best != null ? actor.distanceToActor(best) : Config2.toFixed(320);
        Actor cur = firstActor;
        while(cur != null)
        {
            // This skips the player, GameState.lastCell, states 5 to 7, dead actors, several
            // stateBytes[6] values and several flags. An alt search also skips the player's own
            // target. An actor with stateBytes[3] == 0 only considers candidates within one depth
            // level whose tile it can stand on.
            if(cur != GameState.player && cur != GameState.lastCell && cur.stateBytes[0] != 6 && cur.stateBytes[0] != 5 && cur.stateBytes[0] != 7
                    && (!useAltTarget || cur != GameState.player.target) && cur.stateBytes[6] != 3 && cur.stateBytes[6] != 2 && cur.stateBytes[6] != 43
                    && cur.stateBytes[6] != 42 && !cur.dead && ((cur.flags & 0x20) != 32 || cur.stateBytes[6] != 7)
                    && (cur.flags & 0x800000) != 0x800000 && (cur.flags & 0x1000) != 4096 && (cur.flags & 0x400) != 1024
                    && (cur.flags & 0x40000000) != 0x40000000
                    && (actor.stateBytes[3] != 0 || Config2.absValue(actor.depth - cur.depth) <= 1 && actor.canStandAt(Config2.roundFixed(cur.posX), Config2.roundFixed(cur.posY))))
            {
                int playerDist;
                // Only candidates on the facing side count: dirFilter 0 keeps larger x, 1 smaller
                // y, 2 smaller x and 3 larger y. Modes 5, 6 and 7 drop this filter. In state 2 the
                // direction is stateBytes[1] / 4.
                if(dirFilter == 2 && cur.posX < origX || dirFilter == 1 && cur.posY < origY || dirFilter == 0 && cur.posX > origX || dirFilter == 3 && cur.posY > origY
                        || mode == 7 || mode == 5 || mode == 6)
                {
                    playerDist = cur.distanceToActor(GameState.player);
                    int hasWeapon2 = 0;
                    int useWeapon = 0;
                    int hasWeapon = 0;
                    int canHit = 0;
                    int isRush = 0;
                    if(best != null)
                    {
                        hasWeapon2 = best.stateBytes[0] != 2 && best.stateBytes[0] != 3 || cur.stateBytes[0] == 2 || cur.stateBytes[0] == 3 ? 0 : 1;
                        useWeapon = best.stateBytes[3] < cur.stateBytes[3] ? 1 : 0;
                        isRush = (best.flags & 0x800) == 0 && (cur.flags & 0x800) != 0 ? 1 : 0;
                        hasWeapon = (best.flags & 0x20) == 0 && (cur.flags & 0x20) != 0 && GameState.cooldown > 0 ? 1 : 0;
                        canHit = best.stateBytes[6] >= 26 && best.stateBytes[6] <= 32 || cur.stateBytes[6] < 26 || cur.stateBytes[6] > 32 ? 0 : 1;
                    }

                    // A candidate replaces best regardless of distance when it outranks it. Flag
                    // 0x800 on the candidate but not on best wins outright. Otherwise, when both
                    // share the 0x800 flag, the candidate wins with any of these: stateBytes[6] in
                    // 26..32, flag 0x20 while GameState.cooldown is positive, a higher
                    // stateBytes[3], or stateBytes[0] of 2 or 3. The last two also need matching
                    // 0x20 flags and both stateBytes[6] outside 26..32.
                    if(actor.stateBytes[3] != 0 && GameState.isFree(cur.posX, cur.posY) && best != null && (isRush != 0
                            || canHit != 0 && (best.flags & 0x800) == (cur.flags & 0x800)
                            || hasWeapon != 0 && (best.flags & 0x800) == (cur.flags & 0x800) && (best.flags & 0x20) == (cur.flags & 0x20)
                            || useWeapon != 0 && (best.flags & 0x800) == (cur.flags & 0x800) && (best.flags & 0x20) == (cur.flags & 0x20)
                            && (best.stateBytes[6] < 26 || best.stateBytes[6] > 32) && (cur.stateBytes[6] < 26 || cur.stateBytes[6] > 32) || hasWeapon2 != 0
                            && (best.flags & 0x800) == (cur.flags & 0x800) && (best.flags & 0x20) == (cur.flags & 0x20)
                            && (best.stateBytes[6] < 26 || best.stateBytes[6] > 32) && (cur.stateBytes[6] < 26 || cur.stateBytes[6] > 32)
                            && best.stateBytes[3] == cur.stateBytes[3]))
                    {
                        best = cur;
                    }
                    else
                    {
                        if(best != null)
                        {
                            // the current best would win over this candidate: skip it
                            int bestIsRush = (cur.flags & 0x800) == 0 && (best.flags & 0x800) != 0 ? 1 : 0;
                            int bestHasWeapon = (cur.flags & 0x20) == 0 && (best.flags & 0x20) != 0 && GameState.cooldown > 0 ? 1 : 0;
                            int bestUseWeapon = cur.stateBytes[3] < best.stateBytes[3] ? 1 : 0;
                            int bestHasWeapon2 = cur.stateBytes[0] != 2 && cur.stateBytes[0] != 3 || best.stateBytes[0] == 2 || best.stateBytes[0] == 3 ? 0 : 1;
                            int bestCanHit = cur.stateBytes[6] >= 26 && cur.stateBytes[6] <= 32 || best.stateBytes[6] < 26 || best.stateBytes[6] > 32 ? 0 : 1;
                            if(bestIsRush != 0 || bestCanHit != 0 && (best.flags & 0x800) == (cur.flags & 0x800) || bestHasWeapon != 0
                                    && (best.flags & 0x800) == (cur.flags & 0x800) && (best.flags & 0x20) == (cur.flags & 0x20) || bestUseWeapon
                                    != 0 && (best.flags & 0x800) == (cur.flags & 0x800) && (best.flags & 0x20) == (cur.flags & 0x20)
                                    && (best.stateBytes[6] < 26 || best.stateBytes[6] > 32) && (cur.stateBytes[6] < 26 || cur.stateBytes[6] > 32) || bestHasWeapon2
                                    != 0 && (best.flags & 0x800) == (cur.flags & 0x800) && (best.flags & 0x20) == (cur.flags & 0x20)
                                    && (best.stateBytes[6] < 26 || best.stateBytes[6] > 32) && (cur.stateBytes[6] < 26 || cur.stateBytes[6] > 32)
                                    && best.stateBytes[3] == cur.stateBytes[3])
                            {
                                // Skipping here leaves bestDist untouched, so the next candidate
                                // is still measured against the current best.
                                cur = cur.nextActor;
                                continue;
                            }
                        }
                        // Otherwise candidates compete on their distance to the player. A positive
                        // distance below bestDist on a free cell wins; a losing candidate keeps
                        // bestDist unchanged.
                        if(playerDist > 0 && playerDist < bestDist && GameState.isFree(cur.posX, cur.posY))
                            best = cur;
                        else
                            playerDist = bestDist;
                    }
                }
                else
                {
                    playerDist = bestDist;
                }
                cur = cur.nextActor;
                // bestDist becomes the accepted candidate's distance to the player, even for one
                // taken by rank above, so later candidates must be nearer still.
                bestDist = playerDist;
                continue;
            }
            cur = cur.nextActor;
        }

        // An alt search that finds nothing falls back to the player's current target.
        if(useAltTarget)
        {
            if(best == null)
                best = GameState.player.target;
        }
        else if(best != null && GameState.player.stateBytes[0] == 1 && mode == 5 && (GameState.player.animVariant == -1 && !engaged || (GameState.player.flags & 0x18) == 24))
        {
            GameState.player.moveTowardsActor(best);
        }

        return best;
    }

    private static void drawStatusIcon(int x, int y, Actor actor, int icon)
    {
        // Nothing is drawn while currentAnim is negative.
        if(actor.animator.currentAnim >= 0)
        {
            int left = x - iconImages[icon].getWidth();
            int top = y - iconImages[icon].getHeight() / 2;
            SpriteFont sprite = actor.animator.sprite;
            int[] points = sprite.getPoints(sprite.getFrameIndex(actor.animator.currentAnim, actor.animator.currentFrame));
            int iconFrame = -1;
            // Only sprite set 15 carries a marker: the first point pair whose second value is 0
            // names a frame of set 63, drawn with the current frame's flags. Otherwise the image
            // is drawn twice, with transform 0 ending at x and transform 2 starting at x.
            if(points != null && sprite == GameState.sprites[15])
            {
                for(int p = 0; p + 1 < points.length; p += 2)
                {
                    if(points[p + 1] == 0)
                    {
                        iconFrame = points[p];
                        break;
                    }
                }
            }
            if(iconFrame < 0)
            {
                Config2.drawImage(iconImages[icon], iconImages[icon].getWidth(), iconImages[icon].getHeight(), 0, left, top);
                Config2.drawImage(iconImages[icon], iconImages[icon].getWidth(), iconImages[icon].getHeight(), 2, x, top);
            }
            else
            {
                int frameIndex = sprite.animOffsets[actor.animator.currentAnim] + actor.animator.currentFrame;
                GameState.sprites[63].drawFrame(Config2.graphics, iconFrame, x, y, sprite.frameFlags[frameIndex]);
            }
        }
    }

    private static void fillCircleMask(bo image, bn graphics, int[] mask, int size, int halfSize)
    {
        int i = 0;
        graphics.setColor(0);
        graphics.A(0, 0, size, halfSize, 0, 360);
        image.b(mask, 0, size / 2, 0, 0, size / 2, halfSize);
        // Only the first 108 entries are converted, so mask must hold at least 108. Entries equal
        // to -1 become 0x00FFFFFF with zero alpha; all others become black at alpha 0x88.
        for(; i < 108; i++)
        {
            if(mask[i] != -1)
                mask[i] = 0x88000000;
            else
                mask[i] = 0x00FFFFFF;
        }
    }

    static void linkEntity(Actor actor)
    {
        // An actor with either link already set is not inserted again. Insertion is at the head,
        // so the newest actor is visited first.
        if((actor.cellPrev == null) && (actor.nextActor == null))
        {
            // link it to the front of the list
            actor.nextActor = firstActor;
            if(firstActor != null)
                firstActor.cellPrev = actor;
            firstActor = actor;
        }
    }

    public static void applyAnimation(Actor actor, int action, byte dir, int loop)
    {
        int group = 4;
        int variant = 0;
        // A dead actor's direction is divided by 4 before it indexes sequences.
        if(actor.dead)
            dir /= 4;

        // Bit 31, 0x20000000 or 0x20000 switch to the alternate sets 19 to 21.
        if((actor.flags & 0x80000000) != Integer.MIN_VALUE && (actor.flags & 0x20000000) != 536870912
                && (actor.flags & 0x20000) != 131072)
        {
            // In state 4, action 0 becomes 168, which is group 4 sequence 2 + dir * 3.
            if(actor.stateBytes[0] == 4 && action == 0)
                action = 168;
            int sequence;
            // Actions map to sprite set 14 + group. Actions 0 to 33 take 34 sequences per
            // direction, 34 to 129 take 96, 130 to 164 ignore direction, 165 uses the direction
            // itself, and 166 and up take 3 per direction. Example: action 40 facing 2 gives 40 -
            // 34 + 2 * 96 = 198 in set 15.
            if(action < 34)
            {
                sequence = dir * 34 + action;
                group = 0;
            }
            else if(action < 130)
            {
                group = 1;
                sequence = action - 34 + dir * 96;
            }
            else if(action < 165)
            {
                sequence = action - 130;
                group = 2;
            }
            else if(action < 166)
            {
                group = 3;
                sequence = action - 165 + dir;
            }
            else
            {
                sequence = action - 166 + dir * 3;
            }
            // The sprite is swapped only when the set changes. Group 2 keeps its current
            // transform; the other groups reset it to 0.
            if(actor.spriteSet != group + 14)
            {
                actor.spriteSet = group + 14;
                actor.animator.setSprite(GameState.sprites[group + 14]);
                if(group != 2)
                    actor.animator.setTransform(0);
            }
            actor.animator.changeSequence(sequence, loop);
        }
        else
        {
            if(actor.spriteSet != 19 && actor.spriteSet != 20 && actor.spriteSet != 21)
            {
                actor.spriteSet = 19;
                actor.animator.setSprite(GameState.sprites[19]);
                actor.animator.setTransform(0);
            }
            switch(action)
            {
                case 28:
                case 33:
                    if((actor.flags & 0x20000000) != 536870912 && (actor.flags & 0x20000) != 131072)
                        variant = 3;
                    break;
                case 29:
                    if((actor.flags & 0x20000000) != 536870912 && (actor.flags & 0x20000) != 131072)
                        variant = 4;
                    break;
                case 166:
                    variant = 1;
                    break;
                case 167:
                    variant = 2;
                    break;
                default:
                    break;
            }
            // The alternate sets hold 5 sequences per direction, or 3 when 0x20000000 or 0x20000
            // is set. Variants 3 and 4 are chosen only for the 5-wide layout.
            if((actor.flags & 0x20000000) != 536870912 && (actor.flags & 0x20000) != 131072)
                actor.animator.changeSequence(variant + dir * 5, loop);
            else
                actor.animator.changeSequence(variant + dir * 3, loop);
        }
    }

    private void startAttack(Actor attacker, int action, int duration)
    {
        // A running timer blocks a new attack, and flag 0x20 cuts the timer to 1.
        if(animTimer <= 0)
        {
            int time = (flags & 0x20) == 32 ? 1 : duration;
            setAnimation(action);
            this.target2 = attacker;
            cachedTile = -1;
            animTimer = time;
        }
    }

    // Splits the overlap (dx, dy) between the two actors by mass; an actor with
    // flag 0x40000 (x) or 0x80000 (y) set is not moved on that axis
    private void pushApart(Actor other, int dx, int dy, int selfMass, int otherMass)
    {
        // A pinned other makes this actor absorb the whole overlap on that axis and become pinned
        // itself, so the pin spreads through stacked contacts. An axis that is not pinned gets no
        // correction in this branch.
        if((other.flags & 0xc0000) != 0)
        {
            if((other.flags & 0x40000) != 0)
            {
                posX -= dx;
                flags |= 0x40000;
            }
            if((other.flags & 0x80000) != 0)
            {
                posY -= dy;
                flags |= 0x80000;
            }
        }
        else if((flags & 0xc0000) != 0)
        {
            if((flags & 0x40000) != 0)
                other.posX += dx;
            if((flags & 0x80000) != 0)
                other.posY += dy;
        }
        else
        {
            // With selfMass 1, otherMass 3 and dx 8, other moves 8 * 1 / 4 = 2 and this actor
            // moves back 8 * 3 / 4 = 6. Integer division can leave up to one unit per axis
            // unresolved.
            other.posX += dx * selfMass / (selfMass + otherMass);
            other.posY += dy * selfMass / (selfMass + otherMass);
            posX -= dx * otherMass / (selfMass + otherMass);
            posY -= dy * otherMass / (selfMass + otherMass);
        }
    }

    /**
     * Fills box with four corner pairs from points 4..11 of frame 0 of anim, shifted by the
     * offsets of the current animation's first frame.
     */
    private static void getAnimBox(Actor actor, int anim, int[] box)
    {
        SpriteFont sprite = actor.animator.sprite;
        int[] points = sprite.getPoints(sprite.getFrameIndex(anim, 0));
        if(points != null)
        {
            short frame = sprite.animOffsets[actor.animator.currentAnim];
            byte offX = sprite.frameOffsetsX[frame];
            byte offY = sprite.frameOffsetsY[frame];
            box[0] = Config2.roundFixed(actor.posX) + points[4] + offX;
            box[1] = Config2.roundFixed(actor.posY) + points[5] + offY;
            box[2] = Config2.roundFixed(actor.posX) + points[6] + offX;
            box[3] = Config2.roundFixed(actor.posY) + points[7] + offY;
            box[4] = Config2.roundFixed(actor.posX) + points[8] + offX;
            box[5] = Config2.roundFixed(actor.posY) + points[9] + offY;
            box[6] = Config2.roundFixed(actor.posX) + points[10] + offX;
            box[7] = Config2.roundFixed(actor.posY) + points[11] + offY;
            // horizontally flipped frame
            if((sprite.frameFlags[frame] & 1) == 1)
            {
                points[4] = -points[4];
                points[6] = -points[6];
                points[8] = -points[8];
                points[10] = -points[10];
                box[2] = Config2.roundFixed(actor.posX) + points[4] + offX;
                box[3] = Config2.roundFixed(actor.posY) + points[5] + offY;
                box[0] = Config2.roundFixed(actor.posX) + points[6] + offX;
                box[1] = Config2.roundFixed(actor.posY) + points[7] + offY;
                box[6] = Config2.roundFixed(actor.posX) + points[8] + offX;
                box[7] = Config2.roundFixed(actor.posY) + points[9] + offY;
                box[4] = offX + (Config2.roundFixed(actor.posX) + points[10]);
                box[5] = Config2.roundFixed(actor.posY) + points[11] + offY;
            }
            // vertically flipped frame
            if((sprite.frameFlags[frame] & 2) == 2)
            {
                points[5] = -points[5];
                points[7] = -points[7];
                points[9] = -points[9];
                points[11] = -points[11];
            }
        }
    }

    private static void resolveContact(Actor actor0, Actor actor1)
    {
        // Contact between the player and the player's partner is ignored, and so is any actor1 in
        // state 7.
        if(actor1 != GameState.player || actor0 != actor1.partner)
        {
            actor0.hitCount3 = 0;
            if(actor1.stateBytes[0] != 7)
            {
                if((actor0.isFlying() || actor0.isSwimming()) && actor0.speed > 2850 && actor1.stateBytes[0] != 4)
                {
                    if(actor0 == GameState.player)
                        actor0.becomeActive(actor0.posX, actor0.posY);
                    else if(actor0.stateBytes[0] == 3)
                        actor0.dash(actor0.posX, actor0.posY);
                }
                if(actor0.speed > 2850 && actor1.stateBytes[0] != 4 && (actor0.isFlying() || actor0.isFlying()))
                {
                    if(actor0 == GameState.player)
                        actor0.becomeActive(actor1.posX, actor1.posY);
                    else if(actor0.stateBytes[0] == 3)
                        actor0.dash(actor1.posX, actor1.posY);
                }
                if(actor1.stateBytes[0] != 4 && actor1.stateBytes[0] != 1 && actor1.stateBytes[0] != 6)
                {
                    // A speed above animTable[statIndex][2] spawns effect 4 and, for the player,
                    // shows hint 1.
                    if(actor0.speed > animTable[actor0.statIndex][2])
                    {
                        GameState.addEffect(actor1.posX, actor1.posY, 4);
                        if(actor0 == GameState.player)
                            GameState.showHint(1, 20, true);
                    }
                    if(actor1.stateBytes[0] != 4 && actor1.stateBytes[0] != 1)
                    {
                        // bounce: split the push vector along and across the contact
                        int length = Config2.hypotFixed(actor0.pushX, actor0.pushY);
                        int normX;
                        int normY;
                        // A zero push vector gives a zero normal instead of dividing by a zero
                        // length, so the new push comes out zero.
                        if(length != 0)
                        {
                            normX = Config2.divFixed(actor0.pushX, length);
                            normY = Config2.divFixed(actor0.pushY, length);
                        }
                        else
                        {
                            normY = 0;
                            normX = 0;
                        }
                        // Each span is read from the shared minBound and maxBound straight after
                        // its rotateVector call. The first span must be taken before the second
                        // call.
                        rotateVector(normX, normY, actor0.velX, actor0.velY);
                        int span = maxBound - minBound;
                        int alongX = Config2.mulFixed(normX, span);
                        int alongY = Config2.mulFixed(normY, span);
                        int perpX = -normY;
                        rotateVector(perpX, normX, actor0.velX, actor0.velY);
                        int perpSpan = maxBound - minBound;
                        int acrossX = -Config2.mulFixed(perpX, perpSpan);
                        int acrossY = -Config2.mulFixed(normX, perpSpan);
                        actor0.pushX = acrossX + alongX;
                        actor0.pushY = acrossY + alongY;
                        actor0.hitCount3 = 0;
                    }
                }
                else if(actor1.stateBytes[0] == 6 || actor0.speed != 0)
                {
                    // Here actor1 is in state 1, 4 or 6. Outside state 6 and flag 0x400, it takes
                    // action 11 unless flagged 0x100, a flag that state 4 overrides. Kill credit
                    // goes through onKill only when controlledActor is the hitter.
                    if(actor1.stateBytes[0] != 6 && (actor1.flags & 0x400) == 0)
                    {
                        if((actor1.flags & 0x100) == 0 || actor1.stateBytes[0] == 4)
                        {
                            actor1.handleAction(11, actor0);
                            if(actor0 == controlledActor && actor1.stats[0] <= 0)
                                GameState.onKill(1);
                            else if(actor1 == GameState.player && actor1.stats[0] <= 0)
                                GameState.onPlayerDeath(1);
                            if(actor0.speed >= animTable[actor0.statIndex][2])
                                actor1.faceActor(actor0);
                        }
                        if(actor0.speed > animTable[actor0.statIndex][2])
                        {
                            int dir = actor1.stateBytes[1];
                            int soundDir = actor1.dead ? dir / 4 : dir;
                            GameState.playSound(actor1.posX, actor1.posY, 2, 0, 0, soundDir);
                        }
                    }
                    else if(!GameState.spritePending)
                    {
                        actor0.rageTimer = 1400;
                    }
                }
            }
        }
    }

    private void render(SpriteFont sprite)
    {
        int i = 0;
        fillScreenRect(sprite, 4);
        // -1 marks the rectangle as unset; drawing is skipped if it is still -1 after clipping.
        screenRect[0] = -1;
        GameState.clipToScreen(bounds[0], bounds[1], bounds[2], bounds[3], screenRect);
        if(screenRect[0] != -1)
        {
            int baseY = Config2.roundFixed(posY);
            // For states 2 and 3 the draw order uses the lowest hit-box corner instead of posY,
            // passed on divided by 16.
            if(stateBytes[0] == 2 || stateBytes[0] == 3)
            {
                updateCorners(this);
                for(; i < corners.length; i += 2)
                {
                    if(corners[i + 1] > baseY)
                        baseY = corners[i + 1];
                }
            }
            GameState.drawActor(this, Config2.graphics, screenRect, depth, baseY / 16);
        }
    }

    /**
     * Projects the hit-box corners, stored as x,y pairs, onto vector and keeps the extremes in
     * minBound and maxBound. Both start at the first corner, so the else-if cannot miss a new
     * extreme.
     */
    private static void computeRange(int[] vector, Actor actor)
    {
        int i = 0;
        int vecX = vector[0];
        int vecY = vector[1];
        maxBound = minBound = Config2.blendFixed(vecX, vecY, Config2.toFixed(actor.corners[0]), Config2.toFixed(actor.corners[1]));
        for(; i < actor.corners.length; i += 2)
        {
            int dot = Config2.blendFixed(Config2.toFixed(actor.corners[i]), Config2.toFixed(actor.corners[i + 1]), vecX, vecY);
            if(dot < minBound)
                minBound = dot;
            else if(dot > maxBound)
                maxBound = dot;
        }
    }

    private void computeHitBox(int[] buffer, boolean flag)
    {
        SpriteFont membership = GameState.sprites[33];
        int anim = this.animId;
        int[] is = membership.getPoints(anim);
        // A null point list leaves buffer unchanged.
        if(is != null)
        {
            // For anim 59 without flag, the four values measureFrame leaves in buffer[0..3] are
            // expanded to four corners. Example: 10, 20, 30, 40 gives (10,20), (10,40), (30,40),
            // (30,20).
            if(!flag && anim == 59)
            {
                membership.measureFrame(buffer, anim, Config2.roundFixed(posX), Config2.roundFixed(posY), 0);
                int j = buffer[2];
                int k = buffer[3];
                buffer[2] = buffer[0];
                buffer[3] = k;
                buffer[4] = j;
                buffer[5] = k;
                buffer[6] = j;
                buffer[7] = buffer[1];
            }
            else
            {
                buffer[0] = Config2.roundFixed(posX) + is[0];
                buffer[1] = Config2.roundFixed(posY) + is[1];
                buffer[2] = Config2.roundFixed(posX) + is[2];
                buffer[3] = Config2.roundFixed(posY) + is[3];
                buffer[4] = Config2.roundFixed(posX) + is[4];
                buffer[5] = Config2.roundFixed(posY) + is[5];
                buffer[6] = Config2.roundFixed(posX) + is[6];
                int baseY = Config2.roundFixed(posY);
                buffer[7] = is[7] + baseY;
            }
        }
    }

    /**
     * Direction 0 is +x, 1 is -y, 2 is -x, anything else +y. This returns false when the target
     * lies behind on that axis or less than 10 units ahead after rounding. A zero offset counts as
     * positive, so it always fails. Example: facing 0, a target 12 units right gives true and 6
     * units right gives false.
     */
    private static boolean canMoveDirection(int dir, int fromX, int fromY, int toX, int toY)
    {
        int negative = -1;
        boolean result = true;
        int yDir;
        int xDir;
        if(dir != 2 && dir != 0)
        {
            if(dir == 1)
            {
                yDir = -1;
                xDir = 0;
            }
            else
            {
                yDir = 1;
                xDir = 0;
            }
        }
        else if(dir == 2)
        {
            yDir = 0;
            xDir = -1;
        }
        else
        {
            yDir = 0;
            xDir = 1;
        }
        return (toX - fromX < 0 ? -1 : 1) == -xDir || (toY - fromY < 0 ? -1 : 1) == -yDir
                || Config2.absValue(Config2.roundFixed(toX - fromX)) < 10 && (toX - fromX < 0 ? -1 : 1) == xDir
                || Config2.absValue(Config2.roundFixed(toY - fromY)) < 10 && (toY - fromY >= 0 ? 1 : negative) == yDir ? false : result;
    }
}
