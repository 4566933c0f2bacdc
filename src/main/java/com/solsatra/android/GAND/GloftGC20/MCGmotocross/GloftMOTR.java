package com.solsatra.android.GAND.GloftGC20.MCGmotocross;

import app.obrora.ClassicControls;
import app.obrora.display.Display2;

//主程序入口
//GloftMOTR extends Display2

public class GloftMOTR extends Display2
{

    private static GameData game;
    public static GloftMOTR instance;

    public GloftMOTR()
    {
        instance = this;
        GameData.midlet = this;
    }

    @Override
    protected void startApp()
    {
        // Only the first start builds the game. Later calls keep it until destroyApp clears the static
        // field.
        if (game == null)
        {
            // These statics outlive destroyApp, so they are reset before a fresh GameData is built.
            GameData.pendingLevel = -1;
            GameData.lastFreeMemory = 0L;
            game = new GameData(this, ClassicControls.getInstance(this));
            game.makeCurrent();
        }
    }

    @Override
    protected void pauseApp()
    {
    }

    @Override
    protected void destroyApp()
    {
        if (game != null)
        {
            GameData.shutdown();
            game = null;
        }
    }
}
