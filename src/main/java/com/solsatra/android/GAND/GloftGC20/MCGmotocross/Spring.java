/*
 * Keeps two bodies near the distance they had when built. The constructor records that rest
 * length, and each relax call moves the non-fixed ends along their separation by shares of their
 * inverse masses. Compression is scaled by stiffness. On stretch, prevX/prevY shift as well, so
 * part of the correction does not turn into velocity.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

public final class Spring
{

    public int torque;
    Body bodyA;
    Body bodyB;
    int stiffness;
    private int length;
    private int prevLength;
    private int dx;
    private int dy;

    public Spring(Body b1, Body b2, int str)
    {
        stiffness = str;
        bodyA = b1;
        bodyB = b2;
        dx = bodyA.posX - bodyB.posX;
        dy = bodyA.posY - bodyB.posY;
        prevLength = length = GameData.computeRatio(dx, dy);
    }
    //弹簧行为
    public final void relax()
    {
        // Returning here also keeps invTotal below from being zero.
        if(bodyA.fixed && bodyB.fixed)
            return;
        dx = bodyA.posX - bodyB.posX;
        dy = bodyA.posY - bodyB.posY;
        length = GameData.computeRatio(dx, dy);
        // Q8 relative change against the rest length prevLength: 256 stretched to 320 gives
        // (64<<8)/320 = 51. A zero current length throws ArithmeticException.
        int xferQ8 = ((length - prevLength) << 8) / length;
        if (xferQ8 < 0)
           xferQ8 = (xferQ8 * stiffness) >> 8;
        // With dx 320, dy 0 and xferQ8 51, pushX is 63, and equal inverse masses move each body 31
        // toward the other.
        int pushX = (dx * xferQ8) >> 8;
        int pushY = (dy * xferQ8) >> 8;
        int invMassA = bodyA.invMass;
        int invMassB = bodyB.invMass;
        int invTotal = invMassA + invMassB;
        int dispA, dispB, compDispX, compDispY;
        if (!bodyA.fixed)
        {
            dispA = (pushX * invMassA) / invTotal;
            dispB = (pushY * invMassA) / invTotal;
            bodyA.posX -= dispA;
            bodyA.posY -= dispB;
            if (xferQ8 > 0)
            {
                compDispX = (dispA * GameObject.wheelRadius) >> 8;
                compDispY = (dispB * GameObject.wheelRadius) >> 8;
               bodyA.prevX -= compDispX;
               bodyA.prevY -= compDispY;
            }
        }
        if (!bodyB.fixed)
        {
            dispA = (pushX * invMassB) / invTotal;
            dispB = (pushY * invMassB) / invTotal;
            bodyB.posX += dispA;
            bodyB.posY += dispB;
            if (xferQ8 > 0)
            {
                compDispX = (dispA * GameObject.wheelRadius) >> 8;
                compDispY = (dispB * GameObject.wheelRadius) >> 8;
                bodyB.prevX += compDispX;
                bodyB.prevY += compDispY;
            }
        }
    }
}
