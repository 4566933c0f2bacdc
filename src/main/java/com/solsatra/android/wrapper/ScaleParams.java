package com.solsatra.android.wrapper;

/**
 * One game entry of the launcher: the activity name, its data (design) size, and how that size
 * is drawn on this screen.
 */
public final class ScaleParams {
    public String name;
    public String title;
    /** Data size the game draws in. */
    public int width;
    public int height;
    /** Size of the area the game is drawn into, and the game's offset inside it (view pixels). */
    public int currentWidth;
    public int currentHeight;
    public int translateX;
    public int translateY;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    public ScaleParams(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
        currentWidth = width;
        currentHeight = height;
    }

    /**
     * Draws the data size into a w x h area, cut down to the launcher's screen size when that is
     * known. With keepAspect both axes take the smaller factor and the picture is centred in the
     * area; otherwise each axis is stretched to fill it.
     */
    public void setTo(int w, int h, boolean keepAspect) {
        if (GameScreenLauncher.screenWidth > 0 && w > GameScreenLauncher.screenWidth)
            w = GameScreenLauncher.screenWidth;
        if (GameScreenLauncher.screenHeight > 0 && h > GameScreenLauncher.screenHeight)
            h = GameScreenLauncher.screenHeight;
        currentWidth = w;
        currentHeight = h;
        scaleX = (float) w / width;
        scaleY = (float) h / height;
        if (keepAspect) {
            scaleX = scaleY = Math.min(scaleX, scaleY);
        }
        translateX = (int) ((w - width * scaleX) / 2);
        translateY = (int) ((h - height * scaleY) / 2);
    }
}
