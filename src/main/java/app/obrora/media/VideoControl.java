package app.obrora.media;

public interface VideoControl {
    /**
     * Returns the current frame as encoded image bytes.
     */
    byte[] getSnapshot();
}
