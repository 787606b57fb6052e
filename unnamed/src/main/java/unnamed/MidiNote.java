package unnamed;

import javax.sound.midi.MidiEvent;

/**
 * A note event to add to a MIDI block: the event, its time in seconds and the index of its track.
 */
public final class MidiNote {
    /**
     * Immutable: all three fields are final and set once in the constructor.
     */
    public final MidiEvent event;
    public final double seconds;
    public final int track;

    public MidiNote(MidiEvent event, double seconds, int track) {
        this.event = event;
        this.seconds = seconds;
        this.track = track;
    }
}
