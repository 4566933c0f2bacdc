/*
 * Moves a point body by Verlet-style integration in 8-bit fixed point, where velocity is never
 * stored but read as the gap between posX/posY and prevX/prevY. Forces gathered through applyForce
 * or addForceY are used once by integrate and then cleared, and integrate caps the step length
 * using GameObject's boost state. collide then pushes the body out along a Q8 normal and rewrites
 * prevX/prevY so that only a damped sliding motion survives.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

public final class Body
{

    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public boolean fixed;
    /**
     * Set to 256 / mass, so mass 4 gives 64; fixed bodies get 0, so applyForce adds nothing to
     * them.
     */
    public int invMass;
    public int radius;
    public int torque;
    private int forceX;
    private int forceY;
    private int mass;
    private int tmpX;
    private int tmpY;
    private int normalX;
    private int normalY;
    private int slideX;
    private int slideY;

    public Body(int x, int y, boolean isFixed, int bodyMass, int reserved, int bodyRadius)
    {
        posX = x;
        posY = y;
        prevX = x;
        prevY = y;
        fixed = isFixed;
        forceX = 0;
        forceY = 0;
        normalX = 0;
        normalY = 0;
        slideX = 0;
        slideY = 0;
        if (isFixed)
        {
            // A body colliding with this one takes nearly the whole push: mass 4 takes
            // 100000/100004 of it. A non-fixed bodyMass of 0 throws ArithmeticException at the
            // division below.
            mass = 100000;
            invMass = 0;
        } else
        {
            mass = bodyMass;
            invMass = 256 / bodyMass;
        }
        radius = bodyRadius;
    }

    //添加一个矢量
    public final void addForceY(int f)
    {
        forceX += 0;
        forceY += f;
    }
    //获取X
    public final int deltaX()
    {
        return posX - prevX;
    }
    //获取Y
    public final int deltaY()
    {
        return posY - prevY;
    }

    public final void integrate()
    {
        if (!fixed)//假如不是固定点
        {
            tmpX = posX;
            tmpY = posY;
            int i = deltaX();
            int j = deltaY();
            // Force turns into a velocity change of roughly f*9/65536: f = 25600 becomes 300 after
            // the first step and adds 3.
            i += (forceX * 3 >> 8) * 3 >> 8;
            j += (forceY * 3 >> 8) * 3 >> 8;
            //限制速度的最大值
            if (GameObject.boostActive)
            {
                // Each square is shifted down by 8 before summing. Once the step reaches the
                // limit, it is rescaled by the Q8 factor (limit << 8) / computeRatio(i, j).
                if (((i * i) >> 8) + ((j * j) >> 8) >= (GameObject.nitroSpeed * GameObject.nitroSpeed) >> 8)
                {
                    int len = GameData.computeRatio(i, j);
                    int scale = (GameObject.nitroSpeed << 8) / len;
                    i = i * scale >> 8;
                    j = j * scale >> 8;
                }
            } else
            if (((i * i) >> 8) + ((j * j) >> 8) >= (GameObject.nitroAccel * GameObject.nitroAccel) >> 8)
            {
                int len = GameData.computeRatio(i, j);
                int scale = (GameObject.nitroAccel << 8) / len;
                i = i * scale >> 8;
                j = j * scale >> 8;
            }
            posX += i;
            posY += j;
            // prev takes the pre-step position, so the next delta equals the movement just made.
            prevX = tmpX;
            prevY = tmpY;
            forceY = forceX = 0;
        }
    }

    public final void setPosition(int i, int j)
    {
        posX = i;
        posY = j;
        prevX = i;
        prevY = j;
    }

    public final void setPrevOffset(int x, int y)
    {
        prevX = posX - x;
        prevY = posY - y;
    }

    public final void applyForce(int i, int j)
    {
        forceX += invMass * i >> 8;
        forceY += invMass * j >> 8;
    }
    //Body 碰撞.然后两个刚体movement 就变了
    public final void collide(Body b, int nx, int ny, int d)
    {
        int pushX = nx * d >> 8;
        int pushY = ny * d >> 8;
        // Q8 damping for the sliding part: radii 10 and 6 give 240, keeping 240/256 of the slide,
        // and the clamp holds the factor in 0..256.
        int bounceQ8 = 256 - (radius + b.radius);
        if (bounceQ8 > 256)
            bounceQ8 = 256;
        else
        if (bounceQ8 < 0)
            bounceQ8 = 0;
        // The ghost body keeps its full slide unless ny is exactly -256.
        if (this == GameObject.ghostBodyPoint && ny != -256)
            bounceQ8 = 256;
        int myMass = mass;
        int otherMass = b.mass;
        int totalMass = myMass + otherMass;
        int dx = deltaX();
        int dy = deltaY();
        int dot = (nx * dx >> 8) + (ny * dy >> 8);
        boolean collided = false;
        // Only motion into the surface (a negative Q8 dot product) counts. When the body moves
        // away or along it, nothing changes, not even the positional push.
        if (dot < 0)
        {
            normalX = (nx * dot) >> 8;
            normalY = (ny * dot) >> 8;
            slideX = dx - normalX;
            slideY = dy - normalY;
            collided = true;
        }
        if (collided)
        {
            // The push is split by the other body's share of the total mass. setPrevOffset then
            // makes the next delta equal the damped slide, which drops the normal velocity.
            int dispX = (pushX * otherMass) / totalMass;
            int dispY = (pushY * otherMass) / totalMass;
            slideX = (slideX * bounceQ8) >> 8;
            slideY = (slideY * bounceQ8) >> 8;
            int offX = 0 + slideX;
            int offY = 0 + slideY;
            if (!fixed)
            {
                posX += dispX;
                posY += dispY;
                setPrevOffset(offX, offY);
            }
        }
    }
}
