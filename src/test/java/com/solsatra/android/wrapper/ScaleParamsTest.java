package com.solsatra.android.wrapper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A 240x320 game drawn into an area cut to the screen. */
public class ScaleParamsTest {

    @Test
    public void setToFitsTheCanvasIntoTheScreen() {
        GameScreenLauncher.screenWidth = 400;
        GameScreenLauncher.screenHeight = 600;
        ScaleParams p = new ScaleParams("pkg.MCGnova.GloftNOVA", 240, 320);

        // 480x640 is asked for; the screen allows 400x600, and 400/240 is the smaller factor.
        p.setTo(480, 640, true);
        assertEquals(400, p.currentWidth);
        assertEquals(600, p.currentHeight);
        assertEquals(400f / 240, p.scaleX, 0.001f);
        assertEquals(p.scaleX, p.scaleY, 0f);
        assertEquals(0, p.translateX);
        assertEquals(33, p.translateY);

        // Without keeping the aspect each axis fills the area.
        p.setTo(480, 640, false);
        assertEquals(600f / 320, p.scaleY, 0.001f);
        assertEquals(0, p.translateY);
    }
}
