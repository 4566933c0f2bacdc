package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

/**
 * A map actor as CellEventHandler reads it, with only the members it calls; the class that moved
 * and scripted actors is lost. An overlay is an actor too: it is active until deactivated.
 */
final class GameActor
{
    int actorType;
    int zone;
    boolean inactive;
    boolean visible;
    int stateFlags;
    int[] params = new int[16];
    Animation2 animation;
    int[] bounds = new int[4];
    int cellX;
    int cellY;
    int tileX;
    int tileY;
    int elevation;
    Object linkGroup;
    int[] linkedActors = new int[0];
    GameActor[] overlays = new GameActor[0];

    final boolean isActive()
    {
        return !inactive;
    }

    final void deactivate()
    {
        inactive = true;
    }

    int getStateOffset()
    {
        return 0;
    }

    void update()
    {
    }

    static void handleTarget(GameActor actor)
    {
    }
}
