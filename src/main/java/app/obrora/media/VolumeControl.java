package app.obrora.media;

public interface VolumeControl {
    /**
     * level runs from 0 (silent) to 100 (full volume).
     */
    void setLevel(int level);
}
