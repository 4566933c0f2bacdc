package app.obrora.media;

/**
 * Something that hands out controls by name, such as "VolumeControl".
 */
public interface Controllable {
    /**
     * Returns null when there is no control of that name.
     */
    Object getControl(String name);
}
