package app.obrora.media;

/**
 * Control over a MIDI player's synthesizer. Callers only test whether a player offers one.
 */
public interface MIDIControl {
}
