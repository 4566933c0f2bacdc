/*
 * Builds one link in a chain of path segments, each non-root ActorPart pointing back through
 * parent to the part it continues from. The root constructor starts from a unit's twin and an
 * angle. The other constructors extend a parent in one of three ways: straight to a unit, by
 * reflecting the parent's position across one of four lines, or by bending around a target unit
 * whose contact point a bisection search finds. Each link derives a direction (delta), a Q14
 * factor (scale), and a cost that grows with segment length and with the parent's cost divided by
 * hudWidth and by scale. The accX flags are ORed and the lengths in accY summed down the chain, so
 * each link carries totals for the path so far.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmidnightpool;

final class ActorPart {
    /**
     * The unit this part ends at; for type 99 it is replaced by the unit in Unit.slots at the
     * given unit's massFactor.
     */
    Unit node;
    /**
     * Bit flags for the kinds of link along the chain: 5 for a root, 1 for an edge reflection, 4
     * for a target bend, each ORed with the parent's flags.
     */
    int accX;
    /**
     * Accumulated cost of reaching this part; Integer.MAX_VALUE marks a link whose scale came out
     * zero (or not positive when bending) or whose contact is head-on.
     */
    int cost;
    /**
     * Q14 factor where 16384 means 1.0; after a unit of type 15 or below it is the dot product of
     * this link's direction with the parent's contact direction.
     */
    int scale;
    /**
     * Point this part leaves from as {x, y}; for units of type 1 to 15 it sits one spriteSize back
     * from the unit's twin along delta.
     */
    int[] position;
    /**
     * Sum of the segment lengths from the root to this part.
     */
    int accY;
    /**
     * The parent's own scale times this scale in Q14, or just scale when there is no parent.
     */
    int cumulativeScale;
    ActorPart parent;
    /**
     * Vector from the unit's twin (or the unit itself when bending) toward the previous point;
     * null for types 25 and 99.
     */
    int[] delta;

    public ActorPart(Unit unit, int angle) {
        node = unit;
        accX = 5;
        // Root starts with cost 4096 and scale 16384, i.e. 1.0 in Q14.
        cost = 4096;
        scale = 16384;
        int[] position = new int[2];
        // Offsets the twin by spriteSize along the angle, with cosine(HALF_TURN - angle) as the
        // second component; adding 8192 before the shift by 14 rounds the Q14 product, e.g.
        // spriteSize 1000 and cosine 8192 give 500.
        position[0] = node.twin.x + (int) ((long) GameConfig.spriteSize * FixedMath.cosine(angle) + 8192L >> 14);
        position[1] = node.twin.y + (int) ((long) GameConfig.spriteSize * FixedMath.cosine(FixedMath.HALF_TURN - angle) + 8192L >> 14);
        this.position = position;
        accY = 0;
        cumulativeScale = scale;
    }

    public ActorPart(Unit unit, ActorPart parent) {
        node = unit;
        this.parent = parent;
        accX = 0;
        if (unit.typeIndex == 25) {
            position = new int[]{node.x, node.y};
            delta = null;
            cost = 1638;
            scale = 16384;
        } else if (unit.typeIndex == 99) {
            position = new int[]{node.x, node.y};
            delta = null;
            // Type 99 keeps the given unit's coordinates as position but points node at the slot
            // named by its massFactor.
            node = Unit.slots[unit.massFactor];
            cost = 1638;
            scale = 16384;
        } else if (unit.typeIndex == 0) {
            // Direction runs from the unit's twin back to the parent's position.
            delta = new int[]{parent.position[0] - unit.twin.x, parent.position[1] - unit.twin.y};
            int dist = FixedMath.distance(delta[0], delta[1]);
            if (parent.node.typeIndex <= 15) {
                // ((a << 15) / b + 1) >> 1 is a rounded Q14 division, so dx and dy form the unit
                // vector of delta; e.g. delta (300, 400) with dist 500 gives 9830 and 13107.
                int dx = (int) (((long) delta[0] << 14 << 1) / dist + 1L) >> 1;
                int dy = (int) (((long) delta[1] << 14 << 1) / dist + 1L) >> 1;
                // Dot product of that unit vector with the parent's direction from its position to
                // its node's twin divided by spriteSize, which is the cosine between them when
                // that position lies spriteSize from the twin.
                scale = (int) ((long) dx * ((int) (((long) (parent.node.twin.x - parent.position[0]) << 14 << 1) / GameConfig.spriteSize + 1L) >> 1) + 8192L >> 14)
                        + (int) ((long) dy * ((int) (((long) (parent.node.twin.y - parent.position[1]) << 14 << 1) / GameConfig.spriteSize + 1L) >> 1) + 8192L >> 14);
                // A zero scale would be a divisor below, so the link takes the largest cost
                // instead.
                if (scale == 0) {
                    cost = Integer.MAX_VALUE;
                } else {
                    // Cost is dist/1024 rounded (dist << 4, then >> 14) plus parent.cost scaled by
                    // 16384/hudWidth and then by 16384/scale, so a smaller scale costs more.
                    cost = (int) (((long) dist << 4) + 8192L >> 14)
                            + ((int) (((long) ((int) (((long) parent.cost << 14 << 1) / GameConfig.hudWidth + 1L) >> 1) << 14 << 1) / scale + 1L) >> 1);
                }
            } else {
                // After a parent above type 15 no angle applies: scale is 1.0 and the parent's
                // cost is added unchanged.
                scale = 16384;
                cost = (int) (((long) dist << 4) + 8192L >> 14) + parent.cost;
            }
        } else if (unit.typeIndex <= 15) {
            delta = new int[]{parent.position[0] - unit.twin.x, parent.position[1] - unit.twin.y};
            int dist = FixedMath.distance(delta[0], delta[1]);
            // invDist is 2^28/dist rounded, i.e. 1/dist in Q14, so the products below step
            // spriteSize*delta/dist back from the twin.
            int invDist = (int) (536870912L / dist + 1L) >> 1;
            int[] newPos = new int[2];
            newPos[0] = unit.twin.x - (int) ((long) (int) ((long) GameConfig.spriteSize * delta[0] + 8192L >> 14) * invDist + 8192L >> 14);
            newPos[1] = unit.twin.y - (int) ((long) (int) ((long) GameConfig.spriteSize * delta[1] + 8192L >> 14) * invDist + 8192L >> 14);
            position = newPos;
            if (parent.node.typeIndex <= 15) {
                int dx = (int) (((long) delta[0] << 14 << 1) / dist + 1L) >> 1;
                int dy = (int) (((long) delta[1] << 14 << 1) / dist + 1L) >> 1;
                scale = (int) ((long) dx * ((int) (((long) (parent.node.twin.x - parent.position[0]) << 14 << 1) / GameConfig.spriteSize + 1L) >> 1) + 8192L >> 14)
                        + (int) ((long) dy * ((int) (((long) (parent.node.twin.y - parent.position[1]) << 14 << 1) / GameConfig.spriteSize + 1L) >> 1) + 8192L >> 14);
                if (scale == 0) {
                    cost = Integer.MAX_VALUE;
                } else {
                    cost = (int) (((long) dist << 4) + 8192L >> 14)
                            + ((int) (((long) ((int) (((long) parent.cost << 14 << 1) / GameConfig.hudWidth + 1L) >> 1) << 14 << 1) / scale + 1L) >> 1);
                }
            } else {
                scale = 16384;
                cost = (int) (((long) dist << 4) + 8192L >> 14) + parent.cost;
            }
        }
        // cumulativeScale multiplies the parent's scale, not the parent's cumulativeScale.
        if (parent != null) {
            accX |= parent.accX;
            accY = parent.accY + FixedMath.distance(delta[0], delta[1]);
            cumulativeScale = (int) ((long) parent.scale * scale + 8192L >> 14);
        } else {
            accY = 0;
            cumulativeScale = scale;
        }
    }

    /**
     * Reflects the parent's position across a line chosen by edge: 0 and 1 give vertical lines x =
     * offset, 2 and every other value horizontal lines y = offset.
     */
    public ActorPart(Unit unit, ActorPart parent, int edge) {
        node = unit;
        this.parent = parent;
        accX = 1;
        Unit parentNode = parent.node;
        // The reflected target point comes from the parent node's twin when it has one.
        Unit source = parentNode.twin != null ? parentNode.twin : parentNode;
        int mirrorX;
        int mirrorY;
        int targetX;
        int targetY;
        int offset;
        if (edge == 0) {
            offset = GameConfig.waveSize + GameConfig.firstPerson;
            // Reflecting across x = offset gives 2*offset - x; e.g. offset 100 and x 80 give 120.
            mirrorX = (offset << 1) - parent.position[0];
            mirrorY = parent.position[1];
            targetX = (offset << 1) - source.x;
            targetY = source.y;
        } else if (edge == 1) {
            offset = GameConfig.menuOffset - GameConfig.firstPerson;
            mirrorX = (offset << 1) - parent.position[0];
            mirrorY = parent.position[1];
            targetX = (offset << 1) - source.x;
            targetY = source.y;
        } else if (edge == 2) {
            offset = -(GameConfig.fallSpeed + GameConfig.firstPerson);
            mirrorX = parent.position[0];
            mirrorY = (offset << 1) - parent.position[1];
            targetX = source.x;
            targetY = (offset << 1) - source.y;
        } else {
            offset = -(GameConfig.stepSize - GameConfig.firstPerson);
            mirrorX = parent.position[0];
            mirrorY = (offset << 1) - parent.position[1];
            targetX = source.x;
            targetY = (offset << 1) - source.y;
        }
        if (unit.typeIndex == 0) {
            delta = new int[]{mirrorX - unit.twin.x, mirrorY - unit.twin.y};
        } else if (unit.typeIndex <= 15) {
            delta = new int[]{mirrorX - unit.twin.x, mirrorY - unit.twin.y};
            int dist = FixedMath.distance(delta[0], delta[1]);
            int norm = (int) (536870912L / dist + 1L) >> 1;
            int[] adjusted = new int[2];
            adjusted[0] = unit.twin.x - (int) ((long) (int) ((long) GameConfig.spriteSize * delta[0] + 8192L >> 14) * norm + 8192L >> 14);
            adjusted[1] = unit.twin.y - (int) ((long) (int) ((long) GameConfig.spriteSize * delta[1] + 8192L >> 14) * norm + 8192L >> 14);
            position = adjusted;
        }
        int dist = FixedMath.distance(delta[0], delta[1]);
        if (parent.node.typeIndex <= 15) {
            int nx = (int) (((long) delta[0] << 14 << 1) / dist + 1L) >> 1;
            int ny = (int) (((long) delta[1] << 14 << 1) / dist + 1L) >> 1;
            // ux and the y term below give the direction from the mirrored position to the
            // mirrored source per spriteSize, and scale is its dot product with this link's unit
            // direction.
            int ux = (int) (((long) (targetX - mirrorX) << 14 << 1) / GameConfig.spriteSize + 1L) >> 1;
            scale = (int) ((long) ny * ((int) (((long) (targetY - mirrorY) << 14 << 1) / GameConfig.spriteSize + 1L) >> 1) + 8192L >> 14)
                    + (int) ((long) nx * ux + 8192L >> 14);
            if (scale == 0) {
                cost = Integer.MAX_VALUE;
            } else {
                // Same cost rule as a straight link, plus the fixed iconScale charge for the
                // reflection.
                cost = (int) (((long) dist << 4) + 8192L >> 14) + GameConfig.iconScale
                        + ((int) (((long) ((int) (((long) parent.cost << 14 << 1) / GameConfig.hudWidth + 1L) >> 1) << 14 << 1) / scale + 1L) >> 1);
            }
        } else {
            scale = 16384;
            cost = (int) (((long) dist << 4) + 8192L >> 14) + GameConfig.iconScale + parent.cost;
        }
        if (parent != null) {
            accX |= parent.accX;
            accY = parent.accY + FixedMath.distance(delta[0], delta[1]);
            cumulativeScale = (int) ((long) parent.scale * scale + 8192L >> 14);
        } else {
            accY = 0;
            cumulativeScale = scale;
        }
    }

    /**
     * Swaps unit and target for their twins when present, then finds the contact point on a circle
     * of radius tileSize around target.
     */
    public ActorPart(Unit unit, ActorPart parent, Unit target) {
        node = unit;
        this.parent = parent;
        accX = 4;
        if (target.twin != null) {
            target = target.twin;
        }
        if (unit.twin != null) {
            unit = unit.twin;
        }
        // Targets of type 15 or below use a radius of spriteSize; all others use firstPerson +
        // offsetAmount.
        int tileSize = target.typeIndex <= 15 ? GameConfig.spriteSize : GameConfig.firstPerson + GameConfig.offsetAmount;
        // boundary is the point on that circle where this link touches target.
        int[] boundary = interpolatePoint(unit, target, parent.position, tileSize);
        delta = new int[]{boundary[0] - unit.x, boundary[1] - unit.y};
        int distA = FixedMath.distance(delta[0], delta[1]);
        int normX = (int) (((long) delta[0] << 14 << 1) / distA + 1L) >> 1;
        int normY = (int) (((long) delta[1] << 14 << 1) / distA + 1L) >> 1;
        // crossSum is the Q14 cosine between this link's direction and the line from boundary to
        // target's centre; 16384 means head-on.
        int crossSum = (int) ((long) normX * ((int) (((long) (target.x - boundary[0]) << 14 << 1) / tileSize + 1L) >> 1) + 8192L >> 14)
                + (int) ((long) normY * ((int) (((long) (target.y - boundary[1]) << 14 << 1) / tileSize + 1L) >> 1) + 8192L >> 14);
        // distB is the leg from the parent's position to boundary; distA is the leg from unit to
        // boundary.
        int distB = FixedMath.distance(parent.position[0] - boundary[0], parent.position[1] - boundary[1]);
        this.position = new int[]{unit.x - (int) ((long) GameConfig.spriteSize * normX + 8192L >> 14),
                unit.y - (int) ((long) GameConfig.spriteSize * normY + 8192L >> 14)};
        if (parent.node.typeIndex <= 15) {
            this.scale = (int) ((long) normX * ((int) (((long) (parent.node.twin.x - parent.position[0]) << 14 << 1) / GameConfig.spriteSize + 1L) >> 1) + 8192L >> 14)
                    + (int) ((long) normY * ((int) (((long) (parent.node.twin.y - parent.position[1]) << 14 << 1) / GameConfig.spriteSize + 1L) >> 1) + 8192L >> 14);
            // A scale of zero or below ends construction here with the maximum cost, leaving accX
            // at 4, accY and cumulativeScale at 0 and delta unstretched.
            if (this.scale <= 0) {
                this.cost = Integer.MAX_VALUE;
                return;
            }
            this.cost = (int) (((long) ((int) (((long) parent.cost << 14 << 1) / GameConfig.hudWidth + 1L) >> 1) << 14 << 1) / this.scale + 1L) >> 1;
            // Keeps the smaller of the contact cosine and the parent-angle cosine.
            this.scale = crossSum < this.scale ? crossSum : this.scale;
        } else {
            this.scale = crossSum;
            this.cost = parent.cost;
        }
        this.cost = (int) (((long) distB << 4) + 8192L >> 14) + this.cost;
        // Target type 27 divides the cost by 11469 in Q14 (about 0.7), raising it by roughly 43
        // percent, and skips the head-on check.
        if (target.typeIndex == 27) {
            this.cost = (int) (((long) distA << 4) + 8192L >> 14)
                    + ((int) (((long) this.cost << 14 << 1) / 11469L + 1L) >> 1);
        } else if (crossSum == 16384) {
            this.cost = Integer.MAX_VALUE;
        } else {
            // Otherwise the cost is scaled by 16384/hudWidth and by 16384/(16384 - crossSum), so
            // the closer to head-on, the larger the cost.
            this.cost = (int) (((long) distA << 4) + 8192L >> 14)
                    + ((int) (((long) ((int) (((long) this.cost << 14 << 1) / GameConfig.hudWidth + 1L) >> 1) << 14 << 1) / (16384 - crossSum) + 1L) >> 1);
        }
        // costFactor is (distA + distB)/distA in Q14, stretching delta to the length of both legs;
        // e.g. distA 100 and distB 50 give 24576.
        int costFactor = (int) (((long) (distA + distB) << 14 << 1) / distA + 1L) >> 1;
        delta[0] = (int) ((long) delta[0] * costFactor + 8192L >> 14);
        delta[1] = (int) ((long) delta[1] * costFactor + 8192L >> 14);
        if (parent != null) {
            accX |= parent.accX;
            accY = parent.accY + distA + distB;
            cumulativeScale = (int) ((long) parent.scale * scale + 8192L >> 14);
        } else {
            accY = 0;
            cumulativeScale = scale;
        }
    }

    // Bisection search for the point on the circle of the given radius around 'to'
    // whose normal bisects the directions towards 'from' and towards 'pos'.
    private static int[] interpolatePoint(Unit from, Unit to, int[] pos, int segment) {
        // from and pos must not sit at to's centre, since dist and posDist are divisors below.
        int dx = from.x - to.x;
        int dy = from.y - to.y;
        int dist = FixedMath.distance(dx, dy);
        int fromAngle = FixedMath.angleOf((int) (((long) dy << 14 << 1) / dist + 1L) >> 1,
                (int) (((long) dx << 14 << 1) / dist + 1L) >> 1);
        int px = pos[0] - to.x;
        int py = pos[1] - to.y;
        int posDist = FixedMath.distance(px, py);
        int posAngle = FixedMath.angleOf((int) (((long) py << 14 << 1) / posDist + 1L) >> 1,
                (int) (((long) px << 14 << 1) / posDist + 1L) >> 1);
        // Angles above 8192 are shifted down by 16384 so both lie in -8192..8192 before blending.
        if (fromAngle > 8192) {
            fromAngle -= 16384;
        }
        if (posAngle > 8192) {
            posAngle -= 16384;
        }
        int blend = 8192;
        int low = 0;
        int high = 16384;
        int iterations = 0;
        int angleDiff = fromAngle - posAngle;
        int direction;
        // direction fixes which sign of error means the blend weight must fall; it is reversed
        // when the two angles lie more than 8192 apart.
        if ((angleDiff < 0 ? -angleDiff : angleDiff) <= 8192) {
            direction = fromAngle < posAngle ? 1 : -1;
        } else {
            direction = posAngle < fromAngle ? 1 : -1;
        }
        int offsetX;
        int offsetY;
        int error;
        do {
            // Candidate normal at weight blend between the two angles; the offsets place the
            // candidate point segment units from to along it.
            int normal = FixedMath2.blendAngle(fromAngle, posAngle, blend);
            offsetX = (int) ((long) segment * FixedMath.cosine(FixedMath.HALF_TURN - normal) + 8192L >> 14);
            offsetY = (int) ((long) segment * FixedMath.cosine(normal) + 8192L >> 14);
            int fromX = dx - offsetX;
            int fromY = dy - offsetY;
            int fromPointDist = FixedMath.distance(fromX, fromY);
            int fromPointAngle = FixedMath.angleOf((int) (((long) fromY << 14 << 1) / fromPointDist + 1L) >> 1,
                    (int) (((long) fromX << 14 << 1) / fromPointDist + 1L) >> 1);
            int toPosX = px - offsetX;
            int toPosY = py - offsetY;
            int posPointDist = FixedMath.distance(toPosX, toPosY);
            int posPointAngle = FixedMath.angleOf((int) (((long) toPosY << 14 << 1) / posPointDist + 1L) >> 1,
                    (int) (((long) toPosX << 14 << 1) / posPointDist + 1L) >> 1);
            if (fromPointAngle > 8192) {
                fromPointAngle -= 16384;
            }
            if (posPointAngle > 8192) {
                posPointAngle -= 16384;
            }
            // error is how far the mean of the angles from the candidate toward from and toward
            // pos lies from the candidate normal, wrapped into -8192..8192.
            error = FixedMath2.blendAngle(fromPointAngle, posPointAngle, 8192) - normal;
            if (error > 8192) {
                error -= 16384;
            }
            if (error < -8192) {
                error += 16384;
            }
            // Keeps the half of the weight interval the error's sign points to; a zero error
            // changes neither bound and ends the loop.
            if (error * direction < 0) {
                high = blend;
            } else if (error * direction > 0) {
                low = blend;
            }
            blend = low + high >> 1;
            iterations++;
        } while (error != 0 && iterations < 14);
        // Returns the last candidate tried, not the point at the final midpoint.
        return new int[]{to.x + offsetX, to.y + offsetY};
    }
}
