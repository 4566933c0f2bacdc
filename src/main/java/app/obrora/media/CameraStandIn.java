package app.obrora.media;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stands in for the phone's camera, which the host does not have: the capture player's video
 * control. Its snapshot is a solid grey PNG of the camera's preview size, 480x640 (upright VGA).
 */
final class CameraStandIn implements VideoControl {
    static final int WIDTH = 480;
    static final int HEIGHT = 640;

    @Override
    public byte[] getSnapshot() {
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
