/*
 * Runs the photo-capture screen, driven by cameraState: 2 waits for a capture, 3 is set while a
 * frame is taken, 1 shows the captured thumbnail, and 0 is closed. The constructor and
 * onFocusGained go through setupCamera, which creates the shared VideoFrameLoader if needed.
 * onKeyDown maps key codes to bit values and moves between states; saving or cancelling ends in
 * closeCamera, which releases the player and hands the view back to GloftMMN2.gameLogic. drawFrame
 * paints the screen for the current state and tells VideoFrameLoader whether to stay active.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmiaminights2;

import app.obrora.CanvasPainter;
import app.obrora.Screen;

public final class GameScreen extends app.obrora.GameCanvas {
    /**
     * While true, onKeyDown ignores every key; onFocusLost sets it and setupCamera clears it.
     */
    public static boolean paused = false;
    public static int cameraState = 0;
    private static int thumbWidth = 48;
    private static int thumbHeight = 64;
    /**
     * Static and shared: setupCamera creates it only while it is null, and closeCamera sets it
     * back to null.
     */
    public static VideoFrameLoader frameLoader = null;
    /**
     * Read and cleared by drawFrame in state 2, which makes that paint only request another one.
     */
    public static boolean needsRepaint = true;

    public GameScreen() {
        GameCanvas.leftSoftKey = 1;
        GameCanvas.rightSoftKey = 15;
        setupCamera();
    }

    /**
     * A loader that already exists is kept, along with its cameraState. A new loader always starts
     * in state 2 with a repaint pending.
     */
    private void setupCamera() {
        if (cameraState == 2) {
            cameraState = 2;
            needsRepaint = true;
        }
        if (frameLoader == null) {
            cameraState = 2;
            needsRepaint = true;
            frameLoader = new VideoFrameLoader(this);
        }
        invalidateView();
        paused = false;
    }

    /**
     * Errors while stopping the player are swallowed, so the state reset, the view switch and
     * switchState still run even if the player was already gone.
     */
    private void closeCamera() {
        VideoFrameLoader videoFrameLoader = frameLoader;
        try {
            videoFrameLoader.player.stop();
            videoFrameLoader.player.close();
            videoFrameLoader.player = null;
            VideoFrameLoader.videoControl = null;
            videoFrameLoader.snapshotData = null;
            videoFrameLoader.image = null;
        } catch (Exception e) {
        }
        frameLoader = null;
        cameraState = 0;
        invalidateView();
        GloftMMN2.engine.setGameView((Screen) GloftMMN2.gameLogic);
        GameCanvas.switchState(98, 4);
    }

    @Override
    protected final void onKeyDown(int k) {
        if (!paused) {
            int n = 0;
            switch (k) {
                case -7:
                    n = 8192;
                    break;
                case -6:
                    n = 4096;
                    break;
                case -5:
                    n = 262144;
                    break;
                case -4:
                    n = 65536;
                    break;
                case -3:
                    n = 32768;
                    break;
                case -2:
                    n = 131072;
                    break;
                case -1:
                    n = 16384;
                    break;
                case 23:
                    n = 524288;
                    break;
                case 24:
                    n = 1048576;
                    break;
                case 35:
                    n = 1024;
                    break;
                case 42:
                    n = 2048;
                    break;
                case 48:
                    n = 1;
                    break;
                case 49:
                    n = 2;
                    break;
                case 50:
                    n = 4;
                    break;
                case 51:
                    n = 8;
                    break;
                case 52:
                    n = 16;
                    break;
                case 53:
                    n = 32;
                    break;
                case 54:
                    n = 64;
                    break;
                case 55:
                    n = 128;
                    break;
                case 56:
                    n = 256;
                    break;
                case 57:
                    n = 512;
                    break;
            }
            // The values 32, 4096 and 262144 all act as the same confirm action.
            switch (n) {
                case 32:
                case 4096:
                case 262144:
                    // In any state except 1 the press captures a frame. State 3 is set and a
                    // repaint is requested before loadFrame runs. Success moves to state 1 with
                    // right soft key 11; failure drops the image and returns to state 2 with soft
                    // key 15.
                    if (cameraState != 1) {
                        cameraState = 3;
                        invalidateView();
                        if (frameLoader.loadFrame()) {
                            cameraState = 1;
                            GameCanvas.rightSoftKey = 11;
                            break;
                        }
                        cameraState = 2;
                        needsRepaint = true;
                        frameLoader.image = null;
                        GameCanvas.rightSoftKey = 15;
                        break;
                    } else if (GameCanvas.photoId == 0) {
                        GameCanvas.photoId = GameCanvas.addPhoto(frameLoader.image);
                    } else {
                        GameCanvas.replacePhoto(frameLoader.image, GameCanvas.photoId);
                    }
                    closeCamera();
                    break;
                // With a capture shown, this discards it and goes back to waiting; otherwise it
                // sets photoId to -1 and closes the screen.
                case 8192:
                    if (cameraState == 1) {
                        cameraState = 2;
                        needsRepaint = true;
                        frameLoader.image = null;
                        GameCanvas.rightSoftKey = 15;
                        break;
                    }
                    GameCanvas.photoId = -1;
                    closeCamera();
                    break;
            }
            invalidateView();
        }
    }

    @Override
    public final void onFocusLost() {
        paused = true;
    }

    @Override
    public final void onFocusGained() {
        if (paused) {
            setupCamera();
        }
        paused = false;
    }

    @Override
    public final void drawFrame(CanvasPainter g) {
        boolean active = true;
        g.setClipRegion(0, 0, GameCanvas.baseState, GameCanvas.screenHeight);
        switch (cameraState) {
            // State 0 only sets the colour; nothing is filled.
            case 0:
                g.setColor(0);
                break;
            case 1:
                g.setClipRegion(0, 0, GameCanvas.baseState, GameCanvas.screenHeight);
                g.setColor(-11468731);
                g.fillRect(0, 0, GameCanvas.baseState, GameCanvas.screenHeight);
                // The thumbnail is centred across the screen and 40 pixels below the vertical
                // centre, and its outline starts one pixel further out. At 240x320, for example,
                // the image starts at (96, 168) and the outline at (95, 167) with size 49x65.
                if (frameLoader.image != null) {
                    g.setColor(16777215);
                    g.drawRectOutline(((GameCanvas.baseState - thumbWidth) >> 1) - 1, (((GameCanvas.screenHeight - thumbHeight) >> 1) - 1) + 40, thumbWidth + 1, thumbHeight + 1);
                    g.drawImage(frameLoader.image, (GameCanvas.baseState - thumbWidth) >> 1, ((GameCanvas.screenHeight - thumbHeight) >> 1) + 40, 0);
                    GameCanvas.redrawBackground = true;
                    GameCanvas.paintBackground(g);
                    GameCanvas.paintHeader(g);
                    GameCanvas.paintPanel(g, 8, true);
                    GameCanvas.paintFooter(g);
                    GameCanvas.selectFont(0);
                    GameCanvas.drawString(g, GameCanvas.getText(GameCanvas.skipBuffer, 2), GameCanvas.baseState >> 1, 44, 1);
                    GameCanvas.selectFont(1);
                    GameCanvas.drawString(g, GameCanvas.getText(GameCanvas.skipBuffer, 1), GameCanvas.baseState >> 1, 8, 1);
                    g.setClipRegion(0, 0, GameCanvas.baseState, GameCanvas.screenHeight);
                    break;
                }
                break;
            case 2:
                // The first paint after needsRepaint only calls invalidateView. The overlay is
                // drawn on the next paint.
                if (needsRepaint) {
                    needsRepaint = false;
                    invalidateView();
                    break;
                }
                GameCanvas.redrawBackground = true;
                g.setClipRegion(0, 0, GameCanvas.baseState, GameCanvas.screenHeight);
                g.setColor(-11468731);
                g.fillRect(0, 0, GameCanvas.baseState, GameCanvas.screenHeight);
                GameCanvas.paintBackground(g);
                GameCanvas.paintHeader(g);
                GameCanvas.paintPanel(g, 8, true);
                GameCanvas.paintFooter(g);
                GameCanvas.selectFont(1);
                GameCanvas.drawString(g, GameCanvas.getText(GameCanvas.skipBuffer, 0), GameCanvas.baseState >> 1, 8, 1);
                g.setClipRegion(0, 0, GameCanvas.baseState, GameCanvas.screenHeight);
                break;
            // While a capture runs, only the fill, background and header are painted.
            case 3:
                g.setClipRegion(0, 0, GameCanvas.baseState, GameCanvas.screenHeight);
                g.setColor(-11468731);
                g.fillRect(0, 0, GameCanvas.baseState, GameCanvas.screenHeight);
                GameCanvas.paintBackground(g);
                GameCanvas.paintHeader(g);
                break;
        }
        g.setClipRegion(0, 0, GameCanvas.baseState, GameCanvas.screenHeight);
        // VideoFrameLoader is told to be inactive only while a captured frame is shown.
        if (cameraState == 1) {
            active = false;
        }
        VideoFrameLoader.setActive(active);
    }
}
