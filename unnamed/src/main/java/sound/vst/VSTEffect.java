/*
 * Wraps one native VST plug-in instance behind EffectInterface, sending each operation to a native
 * method keyed by a handle taken from VSTSystem.allocateId. Every public operation first checks
 * the shared VSTSystem.loaded flag, then calls native code and reads its integer status. errorCode
 * shows an error dialog and fails that call only, while invalidCode or disabledCode also clear
 * VSTSystem.loaded, so from then on every effect fails at its first check. apply relies on
 * startPlay having prepared the native side and sized the float sample buffer. Parameter state is
 * saved and restored as a count followed by id and value pairs.
 */
package sound.vst;

import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.EnvelopeInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.WriteInterface;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import unnamed.MessageBox;
import unnamed.PackedText;
import unnamed.StringDecoder;

public class VSTEffect implements EffectInterface {

    // ID of the plug-in/effect
    private int handle;

    // VST plug-in file and name
    public File pluginFile;
    public String pluginName;

    // Current sample rate of the plug-in/effect that is being processed
    public float sampleRate;

    // Current bit depth of the plug-in/effect that is being processed
    private int bitDepth;

    // Current buffer size of the plug-in/effect that is being processed
    public int bufferSize;

    // Processing buffer
    private transient float[] processBuffer;

    // Constructor
    public VSTEffect(File file, String pluginName) {
        // Builds a separate File from the given path; a null file throws NullPointerException
        // here, before any id is allocated.
        pluginFile = new File(file.getPath());
        // The id is taken at construction, so each constructed effect uses up a new id even if it
        // is never loaded.
        handle = VSTSystem.allocateId(); // Allocate an ID for this effect
        this.pluginName = pluginName;
        // Nothing in this class changes the bit depth, so startPlay always hands 32 to
        // preparePlay.
        bitDepth = 32;
        // Defaults of 44100 Hz and 256 frames stay in force until the setters or the public fields
        // change them; sampleRate is read only by startPlay, and bufferSize by startPlay and
        // stopPlay.
        sampleRate = 44100;
        bufferSize = 256;
        // The buffer is created by startPlay, so it stays null until playback has been started
        // once.
        processBuffer = null;
    }

    // Set the current sample rate
    public final void setSampleRate(float sr) {
        // The new rate reaches the plug-in only through preparePlay in the next startPlay call.
        this.sampleRate = sr;
    }

    // Set the current buffer size
    public final void setBufferSize(int bs) {
        // A new size makes the next startPlay reallocate processBuffer to twice this value, and
        // stopPlay passes it to the native side as it stands at that moment.
        bufferSize = bs;
    }

    // Load the plug-in/effect
    private native int load(String fullPath, String fullName, int handle);

    /**
     * Asks the native side to load the plug-in at pluginFile under this handle; any status other
     * than the three VSTSystem failure codes counts as success.
     */
    public final boolean loadPlugin() {
        // When the native library is unavailable, or an earlier -2 or -3 status cleared the flag,
        // no native call is made and an error dialog is shown instead.
        if (!VSTSystem.loaded) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4887542629753171215L, -3552352361612086771L, -6450328913551913244L,
                    -8550248820102802411L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int ret = load(pluginFile.getPath(), pluginName, handle);
        // errorCode (-1) fails this call only: the dialog is shown but VSTSystem.loaded stays
        // true, so later calls still reach native code.
        if (ret == VSTSystem.errorCode) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4488830264505799779L, 999923690160231387L, -562554052767252227L,
                    -7892597966350531214L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // invalidCode (-2) or disabledCode (-3) clear the global flag before the dialog, so every
        // VSTEffect instance fails its first check from then on.
        if (ret == VSTSystem.invalidCode || ret == VSTSystem.disabledCode) {
            VSTSystem.loaded = false;
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{-7091791046943343892L, -5351023216583991670L, -891174672018525811L,
                    -1735238050121370736L, 1168618815951848101L, -1661246119859925235L, -8763431728519279828L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    // Show the editor
    private native int show(int handle);

    /**
     * Opens the plug-in's editor through the native side, with the same status handling as
     * loadPlugin plus one extra success case.
     */
    public final boolean showEditor() {
        if (!VSTSystem.loaded) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4887542629753171215L, -3552352361612086771L, -6450328913551913244L,
                    -8550248820102802411L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int ret = show(handle);
        // A status of 1 is checked before the failure codes; it shows an information dialog with
        // an empty title and still returns true.
        if (ret == 1) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{-5765256118857305306L, 1336915008587216655L, -4216331953373662623L,
                    4791872526696733847L, 705707337770144638L, -6470699201208888508L, 4822894268532712229L}).toString()),
                    "", JOptionPane.INFORMATION_MESSAGE);
            return true;
        }
        if (ret == VSTSystem.errorCode) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4488830264505799779L, 999923690160231387L, -562554052767252227L,
                    -7892597966350531214L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (ret == VSTSystem.invalidCode || ret == VSTSystem.disabledCode) {
            VSTSystem.loaded = false;
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{-7091791046943343892L, -5351023216583991670L, -891174672018525811L,
                    -1735238050121370736L, 1168618815951848101L, -1661246119859925235L, -8763431728519279828L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    // Close the editor
    private native int close(int handle);

    /**
     * Follows showEditor without the special value 1, so only the three failure codes give a false
     * result.
     */
    public final boolean closeEditor() {
        if (!VSTSystem.loaded) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4887542629753171215L, -3552352361612086771L, -6450328913551913244L,
                    -8550248820102802411L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int ret = close(handle);
        if (ret == VSTSystem.errorCode) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4488830264505799779L, 999923690160231387L, -562554052767252227L,
                    -7892597966350531214L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (ret == VSTSystem.invalidCode || ret == VSTSystem.disabledCode) {
            VSTSystem.loaded = false;
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{-7091791046943343892L, -5351023216583991670L, -891174672018525811L,
                    -1735238050121370736L, 1168618815951848101L, -1661246119859925235L, -8763431728519279828L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    // **********************************************************************
    // Following are the EffectInterface implementations
    // **********************************************************************
    @Override
    public boolean allowsDryWetMix() {
        // Returning false from both capability checks tells callers this effect neither blends dry
        // and wet signal nor takes a side-chain input, which fits apply not reading dryWetMix.
        return false;
    }

    @Override
    public boolean allowsSideChaining() {
        return false;
    }

    /**
     * Native setup step that receives the channel count, bit depth, buffer size and sample rate
     * before playback starts.
     */
    private native int preparePlay(int channels, int bitdepth, int bufferSize, float sampleRate, int handle);

    private native int startPlay(int handle);

    @Override
    public boolean startPlay() {
        if (!VSTSystem.loaded) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4887542629753171215L, -3552352361612086771L, -6450328913551913244L,
                    -8550248820102802411L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The channel count is fixed at 2, which is why the buffer below holds two floats per
        // frame and apply passes half its length as the frame count.
        int ret = preparePlay(2, bitDepth, bufferSize, sampleRate, handle);
        if (ret == VSTSystem.errorCode) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4488830264505799779L, 999923690160231387L, -562554052767252227L,
                    -7892597966350531214L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (ret == VSTSystem.invalidCode || ret == VSTSystem.disabledCode) {
            VSTSystem.loaded = false;
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{-7091791046943343892L, -5351023216583991670L, -891174672018525811L,
                    -1735238050121370736L, 1168618815951848101L, -1661246119859925235L, -8763431728519279828L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // This second native step runs only after preparePlay returned no failure code; a failure
        // in either step returns false before the buffer is touched.
        ret = startPlay(handle);
        if (ret == VSTSystem.errorCode) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4488830264505799779L, 999923690160231387L, -562554052767252227L,
                    -7892597966350531214L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (ret == VSTSystem.invalidCode || ret == VSTSystem.disabledCode) {
            VSTSystem.loaded = false;
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{-7091791046943343892L, -5351023216583991670L, -891174672018525811L,
                    -1735238050121370736L, 1168618815951848101L, -1661246119859925235L, -8763431728519279828L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Initialise the processing buffer
        if (processBuffer == null)
            processBuffer = new float[2 * bufferSize];
        // Reallocation happens only when the size changed since the last start: bufferSize 256
        // gives 512 floats, and after setBufferSize(512) the next start replaces that with 1024;
        // an unchanged size keeps the existing array and its old contents.
        if (processBuffer.length != 2 * bufferSize)
            processBuffer = new float[2 * bufferSize];
        return true;
    }

    /**
     * Receives bufferSize as it stands at stop time, which differs from the value startPlay used
     * if setBufferSize ran in between.
     */
    private native int stopPlay(int bufferSize, int handle);

    @Override
    public void stopPlay() {
        // Failures here can only be reported by dialog because the method returns nothing to its
        // caller.
        if (!VSTSystem.loaded) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4887542629753171215L, -3552352361612086771L, -6450328913551913244L,
                    -8550248820102802411L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return;
        }

        int ret = stopPlay(bufferSize, handle);
        if (ret == VSTSystem.errorCode) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4488830264505799779L, 999923690160231387L, -562554052767252227L,
                    -7892597966350531214L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (ret == VSTSystem.invalidCode || ret == VSTSystem.disabledCode) {
            VSTSystem.loaded = false;
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{-7091791046943343892L, -5351023216583991670L, -891174672018525811L,
                    -1735238050121370736L, 1168618815951848101L, -1661246119859925235L, -8763431728519279828L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public boolean hasData() {
        return false;
    }

    /**
     * Sets one plug-in parameter by its 64-bit id; the int result uses the same status codes as
     * the other native calls.
     */
    private native int setParameterValue(long paramId, double paramVal, int handle);

    /**
     * Restores parameters in the layout writeObject produces: an int count, then that many pairs
     * of a long id and a double value, each applied to the plug-in as soon as it is read.
     */
    @Override
    public boolean readObject(ReadInterface in) {
        try {
            if (!VSTSystem.loaded) {
                MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4887542629753171215L, -3552352361612086771L, -6450328913551913244L,
                        -8550248820102802411L}).toString()),
                        StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // A count of zero or less skips the loop and returns true without changing any
            // parameter.
            int count = in.readInt();

            // Read the plug-in's parameter values
            for (int i = 0; i < count; i++) {
                // Java evaluates arguments left to right, so the id is read before the value,
                // matching the order writeObject writes them; a failure mid-way leaves earlier
                // parameters already applied and the remaining pairs unread in the stream.
                int ret = setParameterValue(in.readLong(), in.readDouble(), handle);
                if (ret == VSTSystem.errorCode) {
                    MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4488830264505799779L, 999923690160231387L, -562554052767252227L,
                            -7892597966350531214L}).toString()),
                            StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if ((ret == VSTSystem.invalidCode) || (ret == VSTSystem.disabledCode)) {
                    VSTSystem.loaded = false;
                    MessageBox.show(StringDecoder.decode(new PackedText(new long[]{-7091791046943343892L, -5351023216583991670L, -891174672018525811L,
                            -1735238050121370736L, 1168618815951848101L, -1661246119859925235L,
                            -8763431728519279828L}).toString()),
                            StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        } catch (IOException e) {
            // A read failure prints a fixed message text followed by the exception and returns
            // false; parameters applied before the failure stay applied.
            System.out.println(new PackedText(new long[]{-5255715142162580193L, 6602592086863912133L, 7188439389218705892L,
                    -1024296777715022348L, -6337656007285522813L}).toString() + e);
            return false;
        }
        return true;
    }

    private native int getNumParameters(int handle);

    private native long getParameterID(int pIndex, int handle);

    private native double getParameterValue(long paramId, int handle);

    /**
     * getParameterValue returns a double, which cannot carry a status code, so its outcome is
     * fetched through this separate call right after it.
     */
    private native int getParameterValueError();

    /**
     * Saves every parameter the plug-in reports as an int count followed by an id and value per
     * index, the layout readObject reads back.
     */
    @Override
    public boolean writeObject(WriteInterface out) {
        try {

            if (!VSTSystem.loaded) {
                MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4887542629753171215L, -3552352361612086771L, -6450328913551913244L,
                        -8550248820102802411L}).toString()),
                        StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // The count doubles as a status: -1, -2 or -3 are taken as failures, not as parameter
            // counts, and nothing is written in that case.
            int count = getNumParameters(handle);
            if (count == VSTSystem.errorCode) {
                MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4488830264505799779L, 999923690160231387L, -562554052767252227L,
                        -7892597966350531214L}).toString()),
                        StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (count == VSTSystem.invalidCode || count == VSTSystem.disabledCode) {
                VSTSystem.loaded = false;
                MessageBox.show(StringDecoder.decode(new PackedText(new long[]{-7091791046943343892L, -5351023216583991670L, -891174672018525811L,
                        -1735238050121370736L, 1168618815951848101L, -1661246119859925235L, -8763431728519279828L})
                        .toString()),
                        StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // The count is written before any id is fetched, so a failure inside the loop leaves
            // the count and the earlier pairs already in out.
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                // The long id is compared with the int status codes after widening, so an id equal
                // to -1, -2 or -3 is taken as a failure rather than written.
                long pid = getParameterID(i, handle);
                if (pid == VSTSystem.errorCode) {
                    MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4488830264505799779L, 999923690160231387L, -562554052767252227L,
                            -7892597966350531214L}).toString()),
                            StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if ((pid == VSTSystem.invalidCode) || (pid == VSTSystem.disabledCode)) {
                    VSTSystem.loaded = false;
                    MessageBox.show(StringDecoder.decode(new PackedText(new long[]{-7091791046943343892L, -5351023216583991670L, -891174672018525811L,
                            -1735238050121370736L, 1168618815951848101L, -1661246119859925235L, -8763431728519279828L})
                            .toString()),
                            StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // The id is written before its value is fetched, so a value failure leaves an id
                // with no value after it in the stream.
                out.writeLong(pid);
                double value = getParameterValue(pid, handle);
                // Read immediately after getParameterValue to check that call's outcome before the
                // value is written.
                int ret = getParameterValueError();
                if (ret == VSTSystem.errorCode) {
                    MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4488830264505799779L, 999923690160231387L, -562554052767252227L,
                            -7892597966350531214L}).toString()),
                            StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if ((ret == VSTSystem.invalidCode) || (ret == VSTSystem.disabledCode)) {
                    VSTSystem.loaded = false;
                    MessageBox.show(StringDecoder.decode(new PackedText(new long[]{-7091791046943343892L, -5351023216583991670L, -891174672018525811L,
                            -1735238050121370736L, 1168618815951848101L, -1661246119859925235L,
                            -8763431728519279828L}).toString()),
                            StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                out.writeDouble(value);
            }
            return true;
        } catch (IOException e) {
            // A write failure prints a fixed message text followed by the exception and returns
            // false.
            System.out.println(new PackedText(new long[]{-4509350120422864456L, -7873942324751258025L, 1793830706120149838L,
                    -5009657787830997960L, -3293250866562625816L}).toString() + e);
            return false;
        }
    }

    @Override
    public void setEqual(EffectInterface ei) {
        // Only prints a fixed message; nothing is copied from ei, so the two effects keep their
        // own parameters after this call.
        System.out.println(new PackedText(new long[]{2485151186474686084L, 6226072080004566640L, 3647414439116891796L,
                5333930231797955161L, -6637386354989460359L, 4045902173332872974L, 5799706790444802802L,
                -4842934768014569024L, 6136100655698790384L}).toString());
    }

    @Override
    public void setLanguage(String newLanguage) {
        // Do nothing
    }

    /**
     * Receives the sample array and a frame count and returns an array of processed samples;
     * failures are reported through getProcessError, not through the returned array.
     */
    private native float[] process(float[] audioData, int length, int handle);

    private native int getProcessError();

    /**
     * apply uses only inData. The other arguments are not read.
     */
    @Override
    public boolean apply(int[] inData, int[] outData, int length, float dryWetMix, double stereoWidth, float lo, float hi,
                         EnvelopeInterface envInput, EnvelopeInterface envMask, double markerTimeBot, double markerTimeTop) {
        // Requires a prior successful startPlay, since only startPlay allocates processBuffer and
        // sizes it to the block length.
        if (!VSTSystem.loaded) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4887542629753171215L, -3552352361612086771L, -6450328913551913244L,
                    -8550248820102802411L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        for (int i = 0; i < inData.length; i++) {
            // Converts 32-bit integer samples to floats by dividing by 2^31, so the full int range
            // maps to [-1, 1). For example, 1073741824 becomes 0.5f. The loop runs over
            // inData.length, not the length argument, so inData must not hold more values than
            // processBuffer, which startPlay sized to 2 * bufferSize.
            processBuffer[i] = inData[i] / 2147483648f;
        }
        // The native call returns a new array that replaces processBuffer when it is not null.
        // The length argument counts frames, not floats: 512 floats over 2 channels gives 256 frames.
        float[] processed = process(processBuffer, processBuffer.length / 2, handle);
        // Checked before the result is used, so a failure status wins even when process returned
        // an array.
        int ret = getProcessError();
        if (ret == VSTSystem.errorCode) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4488830264505799779L, 999923690160231387L, -562554052767252227L,
                    -7892597966350531214L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if ((ret == VSTSystem.invalidCode) || (ret == VSTSystem.disabledCode)) {
            VSTSystem.loaded = false;
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{-7091791046943343892L, -5351023216583991670L, -891174672018525811L,
                    -1735238050121370736L, 1168618815951848101L, -1661246119859925235L, -8763431728519279828L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // A null result from process with no reported error still counts as a failure, and inData
        // is left unchanged in that case.
        if (processed == null) return false;
        // The returned array replaces processBuffer and becomes the input buffer of the next apply
        // call; it must hold at least inData.length values.
        processBuffer = processed;
        for (int i = 0; i < inData.length; i++) {
            // Scaling back by 2^31 inverts the input conversion: 0.5f becomes 1073741824, -1.0f
            // gives Integer.MIN_VALUE, and 1.0f or more saturates at Integer.MAX_VALUE under
            // Java's float-to-int narrowing.
            inData[i] = (int) (processBuffer[i] * 2147483648f);
        }
        return true;
    }

    // Unload the plug-in/effect
    private native int unload(int handle);

    /**
     * Releases the native instance for this handle; the handle is not handed back to VSTSystem,
     * and allocateId only counts upward, so ids are never reused.
     */
    public final boolean unloadPlugin() {
        if (!VSTSystem.loaded) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4887542629753171215L, -3552352361612086771L, -6450328913551913244L,
                    -8550248820102802411L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int ret = unload(handle);
        if (ret == VSTSystem.errorCode) {
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{4488830264505799779L, 999923690160231387L, -562554052767252227L,
                    -7892597966350531214L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if ((ret == VSTSystem.invalidCode) || (ret == VSTSystem.disabledCode)) {
            VSTSystem.loaded = false;
            MessageBox.show(StringDecoder.decode(new PackedText(new long[]{-7091791046943343892L, -5351023216583991670L, -891174672018525811L,
                    -1735238050121370736L, 1168618815951848101L, -1661246119859925235L, -8763431728519279828L}).toString()),
                    StringDecoder.decode(new PackedText(new long[]{-7173121969350660942L, 5464438610340442279L}).toString()),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

}
