/*
 * A place where the player is carried by another actor. The level data that listed these went
 * with the lost main class, so there are none and findFor finds nothing.
 */
package com.solsatra.android.GAND.GloftGC20.MCGnova;

final class Attachment {

    static Attachment[] attachments = new Attachment[0];
    /** Speed every attachment moves at, 24.8. */
    static int speed;

    int left;
    int top;
    int right;
    int bottom;

    static void setSpeed(int value) {
        speed = value;
    }

    /** The attachment whose box holds the actor's centre, or null. */
    static Attachment findFor(Actor actor) {
        int x = actor.getCenterX();
        int y = actor.getCenterY();
        for (int i = 0; i < attachments.length; i++) {
            Attachment a = attachments[i];
            if (x >= a.left && x <= a.right && y >= a.top && y <= a.bottom) {
                return a;
            }
        }
        return null;
    }
}
