package app.obrora.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds players. Android's MediaPlayer reads from a file, so a stream is first copied to a
 * temporary file, which the player deletes when it is closed.
 */
public final class MediaManager {
    private MediaManager() {}

    /**
     * The player comes back realized (state 200). Returns null when the stream cannot be copied.
     */
    public static Player2 createPlayer(InputStream stream) {
        File file = null;
        try {
            file = File.createTempFile("snd", null);
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = stream.read(buf)) > 0) out.write(buf, 0, n);
            } finally {
                out.close();
            }
            return new Player2(file);
        } catch (IOException e) {
            if (file != null) file.delete();
            return null;
        }
    }

    /**
     * The player has no media; its VideoControl is the camera's stand-in.
     */
    public static Player2 createCapturePlayer() {
        Player2 player = new Player2(null);
        player.videoControl = new CameraStandIn();
        return player;
    }
}
