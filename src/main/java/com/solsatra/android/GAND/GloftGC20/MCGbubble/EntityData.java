/*
 * A plain mutable record of package-visible fields, covering entity position, animation, timing,
 * links, unit lists and counters. Many field names match BubbleEntity's, but nothing here links,
 * updates or draws them. It has no behaviour besides the constructor's starting values.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbubble;

public final class EntityData {

    int brightness;
    BubbleEntity next;
    BaseUnit leader;
    BubbleEntity prev;
    BubbleEntity[] buckets;
    BaseUnit[] children;
    short shortA;
    short shortB;
    short shortC;
    short shortD;
    int argument;
    int timer;
    int layer;
    int extra;
    boolean active;
    short shortE;
    int frame;
    int posX;
    int posY;
    int[] params;
    boolean visible;
    int attackSpeed;
    int cursorX;
    int cursorY;
    int flags;
    int velocity;
    short shortF;
    int bucketIndex;
    int state;
    int kind;
    int soundHandle;
    int time;
    int curveX;
    int curveY;
    int targetAngle;
    int homeX;
    int spreadOffset;
    int offsetX;
    boolean clockwise;
    boolean lockAnim;
    int waitFrame;
    int x;
    int lastFrame;
    int loops;
    int cacheStamp;
    int cellX;
    int nextFrame;
    int nextKind;
    int spin;
    int y;
    int side;
    int charges;
    int threshold;
    int cooldown;
    int storedKind;
    int spawnsLeft;
    int lockTimer;
    boolean inputLocked;
    BubbleEntity[] parts;
    BubbleEntity body;
    int unitCount;
    int initialUnitCount;
    int poppedCount;
    int ghostCount;

    /**
     * Only cacheStamp, cellX, nextFrame and nextKind get explicit starting values (0, 1, 1000 and
     * 0). Every other field keeps Java's default of 0, false or null.
     */
    EntityData() {
        this.cacheStamp = 0;
        this.cellX = 1;
        this.nextFrame = 1000;
        this.nextKind = 0;
    }
}
