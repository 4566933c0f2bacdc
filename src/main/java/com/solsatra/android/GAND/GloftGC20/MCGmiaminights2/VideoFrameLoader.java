package com.solsatra.android.GAND.GloftGC20.MCGmiaminights2;

import app.obrora.BitmapWrapper;
import app.obrora.media.Controllable;
import app.obrora.media.MediaManager;
import app.obrora.media.Player2;
import app.obrora.media.VideoControl;

public final class VideoFrameLoader {
    private static int thumbWidth = 48;
    private static int thumbHeight = 64;
    private static int captureWidth = 480;
    private static int captureHeight = 640;
    private static int margin = 24;
    /**
     * These are computed once at class load from the GameCanvas sizes at that moment. The width
     * keeps the screen ratio in 8-bit fixed point: 240x320 gives height 272, ratio 192, width 204
     * and x 18.
     */
    private static int previewHeight = (GameCanvas.screenHeight - 48);
    private static int previewWidth = ((((GameCanvas.baseState << 8) / GameCanvas.screenHeight) * previewHeight) >> 8);
    private static int previewX = (GameCanvas.baseState - previewWidth) >> 1;
    public static VideoControl videoControl = null;
    private app.obrora.GameCanvas canvas = null;
    Player2 player = null;
    byte[] snapshotData = null;
    public BitmapWrapper image = null;

    /**
     * Any failure while opening or starting the player surfaces as a RuntimeException.
     */
    public VideoFrameLoader(app.obrora.GameCanvas gameScreen) {
        this.canvas = gameScreen;
        try {
            this.player = MediaManager.createCapturePlayer();
            if ((videoControl = (VideoControl) ((Controllable) this.player).getControl("VideoControl")) != null
                    && (GameCanvas.hasFlag(2) || GameCanvas.hasFlag(16) || GameCanvas.hasFlag(128) || GameCanvas.hasFlag(8) || GameCanvas.hasFlag(256))) {
                int width = GameCanvas.baseState;
                int fitWidth = GameCanvas.baseState;
                int height = GameCanvas.screenHeight;
                int fitHeight = GameCanvas.screenHeight;
            }
            this.player.prefetch();
            this.player.start();
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    public static void setActive(boolean active) {
    }

    public final boolean loadFrame() {
        try {
            this.snapshotData = videoControl.getSnapshot();
            this.image = BitmapWrapper.decodeBytes(this.snapshotData, 0, this.snapshotData.length);
            // Under these flags the snapshot is drawn centered on a filled 480x640 image, so the
            // sampling below always reads a full-size image.
            if (GameCanvas.hasFlag(2) || GameCanvas.hasFlag(16) || GameCanvas.hasFlag(128) || GameCanvas.hasFlag(8) || GameCanvas.hasFlag(256)) {
                BitmapWrapper composed = BitmapWrapper.createEmpty(captureWidth, captureHeight);
                composed.getCanvas().setColor(-11468731);
                composed.getCanvas().fillRect(0, 0, captureWidth, captureHeight);
                composed.getCanvas().drawImage(this.image, captureWidth >> 1, captureHeight >> 1, 3);
                this.image = null;
                this.image = composed;
            } else if (this.image.getHeight() < this.image.getWidth()) {
                BitmapWrapper cropped = BitmapWrapper.crop(this.image, 0, 0, this.image.getWidth(), this.image.getHeight());
                this.image = null;
                this.image = cropped;
            }
            // Sample the snapshot at a fixed step into the thumbnail pixel buffer
            int[] rowBlock = new int[(captureWidth * thumbHeight)];
            // The steps are 640/64 = 10 rows and 480/48 = 10 columns, so 64x48 = 3072 pixels land
            // in Building.scratchPixels. Rows are read in 64-row blocks and reloaded only when y
            // enters a new block. An image smaller than 480x640 throws, and loadFrame then returns
            // false.
            int loadedBlock = -1;
            int pixelIndex = 0;
            for (int y = 0; y < captureHeight; y += captureHeight / thumbHeight) {
                int block = y / thumbHeight;
                int rowOffset = (y % thumbHeight) * captureWidth;
                if (block != loadedBlock) {
                    this.image.readPixels(rowBlock, 0, captureWidth, 0, thumbHeight * block, captureWidth, thumbHeight);
                    loadedBlock = block;
                }
                for (int x = 0; x < captureWidth; x += captureWidth / thumbWidth) {
                    int[] pixels = Building.scratchPixels;
                    pixels[pixelIndex++] = rowBlock[x + rowOffset];
                }
            }
            // Building.scratchPixels is shared as the pixel buffer, so its earlier contents are
            // overwritten.
            this.image = BitmapWrapper.createFromPixels(Building.scratchPixels, thumbWidth, thumbHeight, true);
            return true;
        } catch (SecurityException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
