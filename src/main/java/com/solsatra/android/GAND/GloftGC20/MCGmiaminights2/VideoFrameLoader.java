package com.solsatra.android.GAND.GloftGC20.MCGmiaminights2;

import app.obrora.bo;

public final class VideoFrameLoader implements android.support.v4.content.d {
    private static int thumbWidth = 48;
    private static int thumbHeight = 64;
    private static int captureWidth = 480;
    private static int captureHeight = 640;
    private static int margin = 24;
    /**
     * These are computed once at class load from the GameWorld sizes at that moment. The width
     * keeps the screen ratio in 8-bit fixed point: 240x320 gives height 272, ratio 192, width 204
     * and x 18.
     */
    private static int previewHeight = (GameWorld.screenHeight - 48);
    private static int previewWidth = ((((GameWorld.baseState << 8) / GameWorld.screenHeight) * previewHeight) >> 8);
    private static int previewX = (GameWorld.baseState - previewWidth) >> 1;
    public static a.a.c.a.a_2 videoControl = null;
    private a.a.b.c canvas = null;
    a.a.c.d player = null;
    byte[] snapshotData = null;
    public bo image = null;

    /**
     * Any failure while opening or starting the player surfaces as a RuntimeException.
     */
    public VideoFrameLoader(a.a.b.c gameScreen) {
        this.canvas = gameScreen;
        try {
            this.player = a.a.c.c.Dq();
            if ((videoControl = (a.a.c.a.a_2) ((a.a.c.b) this.player).cF("VideoControl")) != null
                    && (GameWorld.hasFlag(2) || GameWorld.hasFlag(16) || GameWorld.hasFlag(128) || GameWorld.hasFlag(8) || GameWorld.hasFlag(256))) {
                int width = GameWorld.baseState;
                int fitWidth = GameWorld.baseState;
                int height = GameWorld.screenHeight;
                int fitHeight = GameWorld.screenHeight;
            }
            this.player.Dr();
            this.player.start();
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    public static void setActive(boolean active) {
    }

    public final boolean loadFrame() {
        try {
            this.snapshotData = videoControl.Du();
            this.image = bo.u(this.snapshotData, 0, this.snapshotData.length);
            // Under these flags the snapshot is drawn centered on a filled 480x640 image, so the
            // sampling below always reads a full-size image.
            if (GameWorld.hasFlag(2) || GameWorld.hasFlag(16) || GameWorld.hasFlag(128) || GameWorld.hasFlag(8) || GameWorld.hasFlag(256)) {
                bo composed = bo.fP(captureWidth, captureHeight);
                composed.Dp().setColor(-11468731);
                composed.Dp().aE(0, 0, captureWidth, captureHeight);
                composed.Dp().a(this.image, captureWidth >> 1, captureHeight >> 1, 3);
                this.image = null;
                this.image = composed;
            } else if (this.image.getHeight() < this.image.getWidth()) {
                bo cropped = bo.b(this.image, 0, 0, this.image.getWidth(), this.image.getHeight());
                this.image = null;
                this.image = cropped;
            }
            // Sample the snapshot at a fixed step into the thumbnail pixel buffer
            int[] rowBlock = new int[(captureWidth * thumbHeight)];
            // The steps are 640/64 = 10 rows and 480/48 = 10 columns, so 64x48 = 3072 pixels land
            // in Building.levelOrder. Rows are read in 64-row blocks and reloaded only when y
            // enters a new block. An image smaller than 480x640 throws, and loadFrame then returns
            // false.
            int loadedBlock = -1;
            int pixelIndex = 0;
            for (int y = 0; y < captureHeight; y += captureHeight / thumbHeight) {
                int block = y / thumbHeight;
                int rowOffset = (y % thumbHeight) * captureWidth;
                if (block != loadedBlock) {
                    this.image.b(rowBlock, 0, captureWidth, 0, thumbHeight * block, captureWidth, thumbHeight);
                    loadedBlock = block;
                }
                for (int x = 0; x < captureWidth; x += captureWidth / thumbWidth) {
                    int[] pixels = Building.levelOrder;
                    pixels[pixelIndex++] = rowBlock[x + rowOffset];
                }
            }
            // Building.levelOrder is shared as the pixel buffer, so its earlier contents are
            // overwritten.
            this.image = bo.f(Building.levelOrder, thumbWidth, thumbHeight, true);
            return true;
        } catch (SecurityException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
