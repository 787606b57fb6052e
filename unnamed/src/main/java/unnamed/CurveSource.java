package unnamed;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFormat;

/**
 * The MIDI file behind a block: its sequence, the block's values and flags, the notes its panel
 * draws and a plain sine rendering of them. Ticks become seconds at the sequence's mean rate
 * (microsecond length / 1e6 / tick length).
 */
public final class CurveSource implements AudioOptions {
    /**
     * Format of the sine rendering: 44.1 kHz, 16-bit, stereo, signed, little-endian.
     * processSamples assumes two channels.
     */
    private static final AudioFormat FORMAT = new AudioFormat(44100f, 16, 2, true, false);

    /** Remove-offset setting; nothing switches it on (the panel's setter does nothing). */
    private static boolean removeOffset;

    /** Level that the display columns in pendingColumns take as full scale. */
    public static float fullScale = 1;

    /** Volume (dB); end time, duration, sequence length and pitch (seconds). */
    public double volume, endTime, duration, length, pitch;
    /** Fade in, fade out, reverse, trim silence, normalize. */
    public boolean fadeIn, fadeOut, reverse, trimSilence, normalize;
    /** Display columns played and not yet drawn: the peak level of each (fullScale is full scale). */
    public Vector<Float> pendingColumns = new Vector<>();

    private final File file;
    private Sequence sequence;
    private List<List<Note>> notes;
    private boolean modified;
    private double start;
    private double gain;
    private double pan;
    private boolean muted, soloed, armed, monitoring;

    /** A note on paired with its note off, in seconds. */
    private static final class Note {
        final double from, to, level;
        final int key;

        Note(double from, double to, int key, int velocity) {
            this.from = from;
            this.to = to;
            this.key = key;
            this.level = velocity / 127.0;
        }
    }

    /**
     * Keeps file and reads its sequence when it exists.
     */
    public CurveSource(File file, Object[] options) throws InvalidMidiDataException, IOException {
        this.file = file;
        if (file.exists()) {
            sequence = MidiSystem.getSequence(file);
            // Microseconds to seconds. Without a file, sequence stays null and length 0, so
            // endTime and pitch start at 0.
            length = sequence.getMicrosecondLength() / 1000000.0;
        }
        endTime = length;
        pitch = length;
    }

    /** Returns 0 when a sequence is loaded, else 1. */
    public int getLoadError() {
        return sequence != null ? 0 : 1;
    }

    public Sequence getSequence() {
        return sequence;
    }

    public String getPath() {
        return file.getPath();
    }

    public File getFile() {
        return file;
    }

    public boolean isModified() {
        return modified;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setEndTime(double end) {
        endTime = end;
    }

    public void setDuration(double duration, boolean proportional) {
        this.duration = duration;
    }

    public void setStartTime(double time) {
        start = time;
    }

    public double getStartTime() {
        return start;
    }

    public static boolean isRemoveOffset() {
        return removeOffset;
    }

    /** Prepares a drawing pass: reads the note list. */
    public void prepareDrawing() {
        // Always rereads. noteAt uses this list directly, so call this before noteAt and again
        // after addNote or close, which clear it.
        notes = readNotes();
    }

    /**
     * Returns 1 where a note of track starts at column, 2 where one is held, else 0; p.y is set
     * from the note's key (0 at the bottom of height).
     */
    public int noteAt(Point p, int column, int height, int track) {
        Note held = null;
        // Events of a track are in tick order, so the first note starting past column ends the
        // scan.
        for (Note note : notes.get(track)) {
            int first = (int) (note.from * ZoomSettings.columnsPerSecond);
            if (first > column) {
                break;
            }
            if (first == column) {
                // Key 127 maps to y 0 and key 0 to height - 4; e.g. height 131 and key 64 give 63.
                p.y = (127 - note.key) * (height - 4) / 127;
                return 1;
            }
            // Keeps the first earlier note still sounding at column; a note starting exactly at
            // column wins over it.
            if (held == null && column < (int) (note.to * ZoomSettings.columnsPerSecond)) {
                held = note;
            }
        }
        if (held == null) {
            return 0;
        }
        p.y = (127 - held.key) * (height - 4) / 127;
        return 2;
    }

    /**
     * Writes src's events between from and to seconds (shifted to start at 0) into this source's
     * file as a MIDI file; true on success.
     */
    public boolean writeRange(CurveSource src, int from, double to) {
        Sequence source = src.getSequence();
        if (source == null) {
            return false;
        }
        // Bounds in ticks of src, both inclusive; e.g. from 1 s at 0.001 s per tick is tick 1000.
        double ratio = src.secondsPerTick();
        long first = Math.round(from / ratio);
        long last = Math.round(to / ratio);
        try {
            Sequence copy = new Sequence(source.getDivisionType(), source.getResolution());
            for (Track track : source.getTracks()) {
                Track target = copy.createTrack();
                for (int n = 0; n < track.size(); n++) {
                    MidiEvent event = track.get(n);
                    if (event.getTick() >= first && event.getTick() <= last) {
                        // Events keep their messages and shift so first lands at tick 0; anything
                        // before first, tempo events included, is dropped.
                        target.add(new MidiEvent(event.getMessage(), event.getTick() - first));
                    }
                }
            }
            // A type 1 file, one track per source track, written to this source's file, not src's.
            MidiSystem.write(copy, 1, file);
            return true;
        } catch (InvalidMidiDataException | IOException ex) {
            System.out.println(ex);
            return false;
        }
    }

    /** Takes other's values and flags. */
    public void copySettings(CurveSource other) {
        volume = other.volume;
        endTime = other.endTime;
        duration = other.duration;
        pitch = other.pitch;
        start = other.start;
        fadeIn = other.fadeIn;
        fadeOut = other.fadeOut;
        reverse = other.reverse;
        trimSilence = other.trimSilence;
        normalize = other.normalize;
    }

    /** Adds a copy of the note's event to its track at the note's time; marks this modified. */
    public void addNote(MidiNote note) {
        // Seconds to ticks at the mean rate; needs a loaded sequence, and note.track indexes its
        // tracks.
        long tick = Math.round(note.seconds / secondsPerTick());
        // The message is cloned so this track does not share it with note's event.
        sequence.getTracks()[note.track].add(new MidiEvent((MidiMessage) note.event.getMessage().clone(), tick));
        // Drops the cached notes so the next read includes the new event.
        notes = null;
        modified = true;
    }

    /** Returns the summed level of the notes sounding at time, with volume and gain. */
    public CurvePoint getCurvePoint(double time) {
        double level = 0;
        for (List<Note> track : notes()) {
            for (Note note : track) {
                if (note.from <= time && time < note.to) {
                    level += note.level;
                }
            }
        }
        // Summed velocity levels times the dB gain; e.g. one note of velocity 127 at volume -6 dB
        // and gain 0 gives about 0.5.
        return new CurvePoint(time, level * Math.pow(10, (volume + gain) / 20));
    }

    @Override
    public void close() throws IOException {
        // Afterwards processSamples returns -1 and getCurvePoint finds no notes.
        sequence = null;
        notes = null;
    }

    @Override
    public String getDeviceName() {
        return file.getName();
    }

    @Override
    public void setMute(boolean m) {
        muted = m;
    }

    @Override
    public void setSolo(boolean s) {
        soloed = s;
    }

    @Override
    public void setArmed(boolean a) {
        armed = a;
    }

    @Override
    public void setMonitoring(boolean m) {
        monitoring = m;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public boolean isSoloed() {
        return soloed;
    }

    @Override
    public boolean isArmed() {
        return armed;
    }

    @Override
    public double getVolume() {
        return volume;
    }

    @Override
    public void setGain(double db) {
        gain = db;
    }

    @Override
    public double getGain() {
        return gain;
    }

    @Override
    public double getPan() {
        return pan;
    }

    @Override
    public void setPan(double pan) {
        this.pan = pan;
    }

    @Override
    public double getPitch() {
        return pitch;
    }

    @Override
    public void setTune(double tune, boolean allowFine) {
        pitch = tune;
    }

    @Override
    public double getSpeed() {
        // Speed shares the length field, so setSpeed also changes getFrameCount.
        return length;
    }

    @Override
    public void setSpeed(double x) {
        length = x;
    }

    /** Rewinds the display: drops the columns of earlier playing. */
    @Override
    public void reset() {
        pendingColumns.clear();
    }

    /**
     * Renders the notes sounding from start seconds into data (interleaved stereo, full scale): a
     * sine per note at its key's frequency, phase from absolute time, level from velocity, times
     * volume and gain (dB) and left/right. While normalize has the panel stream columns, adds one to
     * pendingColumns for each display column crossed.
     * Returns the samples written, 0 when no note sounds, -1 without a sequence.
     */
    @Override
    public int processSamples(int[] data, double start, double length, float left, float right, boolean morph) {
        if (sequence == null) {
            return -1;
        }
        float rate = FORMAT.getSampleRate();
        // Two ints per frame; with an odd data length the last int is left as it is.
        int frames = data.length / 2;
        double[] mix = new double[frames];
        boolean sounding = false;
        for (List<Note> track : notes()) {
            for (Note note : track) {
                // Note bounds in frames of this block, clipped to it: frame n is played when start
                // + n / rate is at or after note.from and before note.to.
                int from = Math.max(0, (int) Math.ceil((note.from - start) * rate));
                int to = Math.min(frames, (int) Math.ceil((note.to - start) * rate));
                // Equal temperament with key 69 at 440 Hz; key 60 gives about 261.6 Hz.
                double hz = 440 * Math.pow(2, (note.key - 69) / 12.0);
                sounding |= from < to;
                for (int n = from; n < to; n++) {
                    // Phase from absolute time keeps each sine continuous across blocks.
                    mix[n] += note.level * Math.sin(2 * Math.PI * hz * (start + n / rate));
                }
            }
        }
        double scale = Math.pow(10, (volume + gain) / 20);
        double peak = 0;
        for (int n = 0; n < frames; n++) {
            double v = mix[n] * scale;
            peak = Math.max(peak, Math.abs(v));
            // Clamped, since summed notes and gain can pass full scale.
            data[2 * n] = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v * left * Integer.MAX_VALUE));
            data[2 * n + 1] = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v * right * Integer.MAX_VALUE));
        }
        // Display columns crossed by this block; e.g. 100 columns per second, start 0.995 s and
        // 1024 frames give 101 - 99 = 2.
        long columns = (long) ((start + frames / rate) * ZoomSettings.columnsPerSecond) - (long) (start * ZoomSettings.columnsPerSecond);
        for (long c = 0; normalize && c < columns; c++) {
            // Each column gets the block's peak capped at 1, scaled to fullScale; a silent block
            // still adds columns at 0.
            pendingColumns.add(Float.valueOf((float) Math.min(peak, 1) * fullScale));
        }
        // The frames are written even when silent; 0 tells the caller no note sounded.
        return sounding ? frames * 2 : 0;
    }

    @Override
    public AudioFormat getFormat() {
        return FORMAT;
    }

    @Override
    public int getChannelCount() {
        return FORMAT.getChannels();
    }

    @Override
    public int getSampleRate() {
        return (int) FORMAT.getSampleRate();
    }

    @Override
    public int getFrameCount() {
        // Seconds to frames at 44.1 kHz; e.g. 2.5 s gives 110250.
        return (int) (length * FORMAT.getSampleRate());
    }

    private List<List<Note>> notes() {
        if (notes == null) {
            notes = readNotes();
        }
        return notes;
    }

    private double secondsPerTick() {
        // Mean seconds per tick over the whole sequence, so tempo changes are averaged, not
        // followed. With a tick length of 0 the ratio is not finite.
        return sequence.getMicrosecondLength() / 1000000.0 / sequence.getTickLength();
    }

    /**
     * Pairs each note on with the next note off (or note on of velocity 0) of the same key and
     * channel in its track; one without ends at the track's end.
     */
    private List<List<Note>> readNotes() {
        List<List<Note>> tracks = new ArrayList<>();
        if (sequence == null) {
            return tracks;
        }
        double ratio = secondsPerTick();
        for (Track track : sequence.getTracks()) {
            List<Note> list = new ArrayList<>();
            for (int on = 0; on < track.size(); on++) {
                if (isNote(track.get(on).getMessage(), true)) {
                    ShortMessage msg = (ShortMessage) track.get(on).getMessage();
                    // End used when no matching off follows: the track's last tick.
                    long end = track.ticks();
                    for (int off = on + 1; off < track.size(); off++) {
                        MidiMessage next = track.get(off).getMessage();
                        // Same channel and key; the first match ends the note, so overlapping ons
                        // of one key end at the same off.
                        if (isNote(next, false) && ((ShortMessage) next).getChannel() == msg.getChannel()
                                && ((ShortMessage) next).getData1() == msg.getData1()) {
                            end = track.get(off).getTick();
                            break;
                        }
                    }
                    list.add(new Note(track.get(on).getTick() * ratio, end * ratio, msg.getData1(), msg.getData2()));
                }
            }
            tracks.add(list);
        }
        return tracks;
    }

    /** True for a note on (on) or a note off, note on of velocity 0 included (!on). */
    private static boolean isNote(MidiMessage message, boolean on) {
        if (!(message instanceof ShortMessage)) {
            return false;
        }
        ShortMessage msg = (ShortMessage) message;
        if (msg.getCommand() == ShortMessage.NOTE_ON) {
            // A note on with velocity 0 counts as a note off.
            return on == (msg.getData2() > 0);
        }
        return !on && msg.getCommand() == ShortMessage.NOTE_OFF;
    }
}
