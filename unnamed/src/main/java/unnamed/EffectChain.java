/*
 * Mixes the tracks of one chain into an interleaved integer buffer and passes the sum through an
 * ordered list of effect slots. Live playback goes through processBlock. renderToFile runs
 * offline: it calls processBlock once per block and writes each block to a file as 8, 16, 24 or 32
 * bit samples. prepare starts the slots and takes an array snapshot of the effect list, which
 * processBlock refreshes under treeLock while holding processLock. write and read store settings,
 * effects and envelopes in one fixed field order. stopRendering and renderToFile cooperate through
 * the rendering and stopRequested flags, with RenderWatcher waiting for rendering to clear.
 */
package unnamed;

import com.evdelor.oreffect.EffectInterface;
import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.WriteInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.sound.sampled.AudioFormat;

import sound.vst.VSTEffect;

public final class EffectChain implements Persistable, Gainable, Panable, Mixable {
    public float levelDb = 0;
    public float pan = 0.0f;
    /**
     * Holds EffectSlot objects in processing order; write and read keep that order, and
     * processBlock works on the effectSlots copy rather than on this Vector directly.
     */
    public Vector effects = new Vector(0);
    public ChainSettings chainSettings = new ChainSettings();
    public Envelope envelopeA = new Envelope();
    public Envelope envelopeB = new Envelope();
    public boolean enabled = false;
    public boolean bypassed = false;
    public boolean muted = false;
    public boolean soloed = false;

    public float inputGain = 1.0f;
    public float outputGain = 1.0f;
    Vector nodes = new Vector(0);
    /**
     * Holds AudioOptions sources; processBlock sums every non-null entry into the chain output and
     * getMaxLatency takes the longest one, so adding or removing a track changes the render
     * length.
     */
    public Vector tracks = new Vector(0);
    int mode = 0;
    public AudioFileWriter filter = null;
    public static FilterNode defaultLeft = null;
    public static FilterNode defaultRight = null;
    
    public static FormatName effectKey = null;
    public static AudioBuffer sourceA = null;
    public static AudioBuffer sourceB = null;

    /**
     * Held only while syncEffectSlots rebuilds the effectSlots array; transient, so Java
     * serialization leaves it out.
     */
    public transient ReentrantLock treeLock = new ReentrantLock();

    /**
     * Array copy of effects, rebuilt by syncEffectSlots; null whenever effects is empty, which
     * makes processBlock skip the effect stage.
     */
    private transient EffectSlot[] effectSlots = null;
    
    /**
     * While true and not rendering, processBlock plays back from fileWriter instead of mixing
     * tracks and running effects.
     */
    public boolean frozen = false;
    /**
     * Created by the first renderToFile and reused by later ones; stopRendering closes it, deletes
     * its file and sets it back to null.
     */
    public AudioFileWriter fileWriter = null;
    /** True while the chain is being rendered offline to a file.
     */
    public boolean rendering = false;
    /** Set to end an offline render early.
     */
    public boolean stopRequested = false;

    /**
     * The five static fields are shared by every chain, so constructing any chain clears them for
     * chains that already exist.
     */
    public EffectChain() {
        defaultLeft = null;
        defaultRight = null;
        sourceA = null;
        sourceB = null;
        effectKey = null;
    }

    /**
     * Serializes processBlock; renderToFile goes through processBlock, so an offline block and a
     * live block never run at the same time on one chain.
     */
    private ReentrantLock processLock = new ReentrantLock();

    /**
     * Restores the per-chain defaults but leaves chainSettings, both envelopes and the static
     * fields as they are; nulling effectSlots makes the next syncEffectSlots build a fresh array.
     * Neither lock is taken here.
     */
    public final void reset() {
        tracks.setSize(0);
        filter = null;
        levelDb = 0;
        pan = 0.0f;
        effects.setSize(0);
        enabled = false;
        bypassed = false;
        muted = false;
        soloed = false;
        inputGain = 1.0f;
        outputGain = 1.0f;
        nodes = new Vector(0);
        mode = 0;
        effectSlots = null;
        
        frozen = false;
        fileWriter = null;
        rendering = false;
        stopRequested = false;
    }

    /**
     * Returns null for an index outside 0..size-1 after printing a message, so callers must check
     * the result.
     */
    public final AudioOptions getTrack(int trackIndex) {
        if (trackIndex < 0 || trackIndex >= tracks.size()) {
        	String str = new PackedText(new long[] {
        			6160278241767935153L,
        			-6271912991909136300L,
        			-585387483355615936L,
        			5700965456182961592L,
        			5797153484907338946L,
        			149354339371232705L,
        			5015290547705458433L,
        	}).toString();
        	System.out.println(str);

            return null;
        }
        return (AudioOptions) tracks.get(trackIndex);
    }

    @Override
    public final void setLevelDb(float levelDb, boolean minimumPhase) {
        if (levelDb < -40f || levelDb > 40f) {
        	String str = new PackedText(new long[] {
        			5590899072192003948L,
        			964857902484413645L,
        			-6140355127957277798L,
        			8439760805461423435L,
        			7438420154018572504L,
        			267022230095580513L,
        			4480713554405473176L,
        	}).toString();
            System.out.println(str);
        }
        // Out-of-range values are logged above and still stored after clamping to [-40, 40]; for
        // example 55 becomes 40 and -100 becomes -40.
        this.levelDb = Math.max(Math.min(levelDb, 40f), -40f);
    }
    
    public final float getLevelDb() {
        return levelDb;
    }

    @Override
    public final void setPan(float pan, boolean minimumPhase) {
        if (pan < -1f || pan > 1f) {
        	String str = new PackedText(new long[] {
        			7184425251408975299L,
        			5212680879295557067L,
        			8869119618898801922L,
        			-4862772395209595175L,
        			4612392953203428833L,
        			4422021870528971119L,
        			6794431706021651576L,
        	}).toString();
        	System.out.println(str);
        }
        // Clamps to [-1, 1] the same way, so 1.5 is stored as 1 and -3 as -1.
        this.pan = Math.max(Math.min(pan, 1f), -1f);     
    }
    
    public final float getPan() {
        return pan;
    }

    public final Vector getEffects() {
        return effects;
    }

    public final void addEffect(EffectSlot effectSlot) {
        // The new slot reaches processBlock only after the next syncEffectSlots, which
        // processBlock runs itself.
        effects.add(effectSlot);
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isBypassed() {
        return bypassed;
    }

    public final boolean isMuted() {
        return muted;
    }

    public final float getInputGain() {
        return inputGain;
    }

    @Override
    public final void setInputGain(float gain) {
        // Unlike level and pan, the gain is stored without a range check; processBlock hands it to
        // every track's processSamples.
        this.inputGain = gain;
    }

    public final float getOutputGain() {
        return outputGain;
    }

    @Override
    public final void setOutputGain(float gain) {
        this.outputGain = gain;
    }

    public final void addNode(ChainNode node) {
        nodes.add(node);
    }

    @Override
    public final boolean write(WriteInterface file) {
        // The order of these writes is the stored layout: read consumes the same fields in the
        // same order, so a change here needs the matching change there.
        try {
            file.writeFloat(levelDb);
            file.writeFloat(pan);
            file.writeBoolean(enabled);
            file.writeBoolean(bypassed);
            file.writeBoolean(muted);
            file.writeBoolean(soloed);
            // A zero double keeps the layout; read reads this slot and discards it.
            file.writeDouble(0);
            if (!chainSettings.write(file)) {
                return false;
            }
            file.writeInt(effects.size());
            for (int i = 0; i < effects.size(); i++) {
                // Each effect starts with its lowercased canonical class name, which read matches
                // against the registry, followed by a VST flag.
                file.writeString(((EffectSlot) effects.get(i)).getEffect().getClass().getCanonicalName().toLowerCase());
                if (((EffectSlot) effects.get(i)).getEffect() instanceof VSTEffect) {
                    file.writeInt(1);
                    // For VST effects the plugin path and name follow, letting read load the
                    // plugin again; getCanonicalPath can throw an IOException, which ends write
                    // with false.
                    file.writeString(((VSTEffect) ((EffectSlot) effects.get(i)).getEffect()).pluginFile.getCanonicalPath());
                    file.writeString(((VSTEffect) ((EffectSlot) effects.get(i)).getEffect()).pluginName);
                } else {
                    file.writeInt(0);
                }
                ((EffectSlot) effects.get(i)).write(file);
            }
            if (!envelopeA.write(file)) {
                return false;
            }
            if (!envelopeB.write(file)) {
                return false;
            }
            file.writeFloat(inputGain);
            file.writeFloat(outputGain);
            file.writeBoolean(frozen);
            return true;
        } catch (IOException e) {
        	String str = new PackedText(new long[] {
        			9005611628971824842L,
        			-4767993373986680132L,
        			8889184652188064102L,
        			4635875704964504851L,
        			-5312295918900196964L,
        	}).toString() + e;
        	System.out.println(str);
            return false;
        }
    }

    @Override
    public final boolean read(ReadInterface file) {
        try {
            levelDb = file.readFloat();
            pan = file.readFloat();
            enabled = file.readBoolean();
            bypassed = file.readBoolean();
            muted = file.readBoolean();
            soloed = file.readBoolean();
            file.readDouble();
            if (!chainSettings.read(file)) {
                return false;
            }
            effects.removeAllElements();
            int effectCount = file.readInt();
            for (int i = 0; i < effectCount; i++) {
                String className = file.readString();
                int isVst = 0;
                // Data from version 6.09 or older carries no VST flag, so each of its effects is
                // looked up in the registry.
                if (ProjectVersion.version > 6.09) {
                    isVst = file.readInt();
                }
                if (isVst > 0) {
                    File vstPlugin = new File(file.readString());
                    String vstPluginName = file.readString();
                    VSTEffect vstClient = new VSTEffect(vstPlugin, vstPluginName);
                    // The plugin is loaded before the slot reads its own state from the stream.
                    vstClient.loadPlugin();
                    EffectDescriptor descriptor = new EffectDescriptor(null, null, vstPluginName, EffectDescriptor.defaults[5], null, null, null);
                    EffectSlot slot = new EffectSlot(vstClient, descriptor);
                    if (!slot.read(file)) {
                        return false;
                    }
                    effects.add(slot);
                } else {
                    boolean found = false;
                    // Linear search over the registry, stopping at the first descriptor whose
                    // implementing class name, lowercased, equals the stored name; newInstance
                    // builds the effect with no arguments, and its reflective exceptions fall into
                    // the catch below.
                    for (int j = 0; j < EffectRegistry.descriptors.size() && !found; j++) {
                        if (className.equals(((EffectDescriptor) EffectRegistry.descriptors.get(j)).implClass.getDeclaringClass().getCanonicalName().toLowerCase())) {
                            EffectDescriptor descriptor = ((EffectDescriptor) EffectRegistry.descriptors.get(j));
                            EffectInterface effectInterface = (EffectInterface) descriptor.implClass.newInstance();
                            EffectSlot slot = new EffectSlot(effectInterface, descriptor);
                            if (!slot.read(file)) {
                                return false;
                            }
                            effects.add(slot);
                            found = true;
                        }
                    }
                    // A name missing from the registry throws ClassNotFoundException, which the
                    // catch turns into a false result.
                    if (!found) {
                        throw new ClassNotFoundException(className);
                    }
                }
            }
            if (!envelopeA.read(file)) {
                return false;
            }
            if (!envelopeB.read(file)) {
                return false;
            }
            inputGain = file.readFloat();
            outputGain = file.readFloat();
            // Versions up to 6.01 store no frozen flag, so frozen keeps its current value for
            // them.
            if (ProjectVersion.version > 6.01) {
                frozen = file.readBoolean();
            }
            return true;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
        	String str = new PackedText(new long[] {
        			-382498716733855991L,
        			-4534841480920092355L,
        			-6727677900385655148L,
        			1080206136887193838L,
        			-4833708419547062541L,
        	}).toString() + e;
        	System.out.println(str);
            return false;
        }
    }

    /**
     * Copies the chain's state into the new track, mapping bypassed to monitoring and enabled to
     * armed. It then sets both envelopes of every slot to the new getMaxLatency, which already
     * counts this track.
     */
    public final void addTrack(AudioOptions track) {
        track.setMonitoring(bypassed);
        track.setSolo(soloed);
        track.setMute(muted);
        track.setArmed(enabled);
        tracks.add(track);
        for (int j = 0; j < effects.size(); j++) {
            ((EffectSlot) effects.get(j)).getEnvelopeA().setLatency(getMaxLatency());
            ((EffectSlot) effects.get(j)).getEnvelopeB().setLatency(getMaxLatency());
        }
    }
    
    /**
     * With a filter set, the answer comes from filter.checkFilter with the node, the mode argument
     * and chainSettings.filterSetting.
     */
    public final boolean checkFilter(FilterNode filterNode, int mode) {
        if (filter == null) {
            return true;
        }
        return filter.checkFilter(filterNode, mode, chainSettings.filterSetting);
    }

    /**
     * Copies chainInput into chainOutput and inputScratch first, so a disabled, muted or bypassed
     * chain passes its input through unchanged. chainOutput.length sets the copy size, so both
     * other buffers must be at least that long. Otherwise tracks are added on top of that input
     * and the effects run in place on chainOutput. Returns false when a track, the frozen file or
     * an effect reports failure.
     */
    public final boolean processBlock(AudioBuffer chainOutput, AudioBuffer inputScratch, AudioFormat format, double time, double dt, boolean updateUi, AudioBuffer scratch, AudioBuffer chainInput) {
        processLock.lock();
        try {
            int framesToCopy = chainOutput.length;
            System.arraycopy(chainInput.samples, 0, chainOutput.samples, 0, framesToCopy);
            System.arraycopy(chainInput.samples, 0, inputScratch.samples, 0, framesToCopy);
            // Rendering overrides the enabled, muted and bypassed flags, so offline renders always
            // process.
            if ((enabled && !muted && !bypassed) || rendering) {
                // A frozen chain reads from fileWriter into chainOutput and skips tracks and
                // effects. A negative count means failure and a positive one marks the output
                // active. With no writer, read stays 0 and the block keeps only its copied input.
                if (frozen && !rendering) {
                    int read = 0;
                    if (fileWriter != null) {
                        read = fileWriter.processSamples(chainOutput.samples, time, dt, 1, 1, false);
                    }
                    if (read < 0) {
                        return false;
                    }
                    if (read > 0) {
                        chainOutput.active = true;
                    }
                    return true;
                }
                // scratch is reused for each track and holds one track's samples at a time.
                for (int ti = 0; ti < tracks.size(); ti++) {
                    scratch.active = false;
                    AudioOptions track = (AudioOptions) tracks.get(ti);
                    if (track != null) {
                        scratch.active = false;
                        // Each track fills scratch, applying the chain's input and output gain; a
                        // negative count fails the whole block.
                        int read = track.processSamples(scratch.samples, time, dt, inputGain, outputGain, rendering);
                        if (read < 0) {
                            return false;
                        }
                        if (read > 0) {
                            scratch.active = true;
                        }
                        if (scratch.active) {
                            chainOutput.active = true;
                            int[] fromSamples = scratch.samples;
                            int[] toSamples = chainOutput.samples;
                            int fChannels = track.getFormat().getChannels();
                            // A mono track feeds the same sample to both output channels.
                            for (int i = 0; i < framesToCopy; i += 2) {
                                // Output is interleaved stereo and i steps over left/right pairs.
                                // For stereo, i*2/2 reads the matching left sample; for mono,
                                // i*1/2 halves the index, so output pair 4,5 takes mono sample 2.
                                int sample = fromSamples[i * fChannels / 2];
                                // Adding in long and clamping saturates instead of wrapping:
                                // 2,000,000,000 plus 500,000,000 gives 2,147,483,647, not a
                                // negative number.
                                toSamples[i] = (int) Math.min(Math.max((long) toSamples[i] + sample, Integer.MIN_VALUE), Integer.MAX_VALUE);
                                if (fChannels == 2) {
                                    sample = fromSamples[i + 1];
                                }
                                toSamples[i + 1] = (int) Math.min(Math.max((long) toSamples[i + 1] + sample, Integer.MIN_VALUE), Integer.MAX_VALUE);
                            }
                        }
                    }
                }
                // Effects run when updateUi is false, as in offline renders, or while
                // chainOutput.position is below 30.
                if (!updateUi || chainOutput.position < 30) {
                    // Refreshing the snapshot here picks up slots added since prepare.
                    syncEffectSlots();
                    if (effectSlots != null) {
                        int i;
                        for (i = 0; i < effectSlots.length; i++) {
                            // Effects that allow side-chaining are passed over in this stage.
                            if (!effectSlots[i].getEffect().allowsSideChaining()) {
                                EffectSlot slot = effectSlots[i];
                                EffectInterface effectInterface;
                                // An inactive slot is skipped. An active one runs when the chain
                                // carries signal or the effect still reports data, which lets it
                                // keep running after its input goes quiet.
                                if (!(slot.isInactive()) && (chainOutput.active || slot.getEffect().hasData())) {
                                    effectInterface = slot.getEffect();
                                    // Input and output are the same array, so each effect works on
                                    // the previous effect's result; a false return aborts the
                                    // block.
                                    if (!effectInterface.apply(chainOutput.samples, chainOutput.samples, format.getChannels(), format.getSampleRate(), chainOutput.position, slot.getGain(), slot.getPan(), slot.getEnvelopeA(), slot.getEnvelopeB(), slot.getAux1(), slot.getAux2())) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } finally {
            processLock.unlock();
        }
    }

    /**
     * Returns the curve point of the first track that is a CurveSource, or null when none is.
     */
    public final CurvePoint getCurveAt(double time) {
        for (int trackIndex = 0; trackIndex < tracks.size(); trackIndex++) {
            if (tracks.get(trackIndex) instanceof CurveSource) {
                return ((CurveSource) tracks.get(trackIndex)).getCurvePoint(time);
            }
        }
        return null;
    }

    /**
     * Takes the largest getFrameCount of the non-null tracks, or 0 with no tracks; tracks of 48000
     * and 96000 frames give 96000. renderToFile uses it as the render length in frames.
     */
    public final double getMaxLatency() {
        double maxLatency = 0;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i) != null) {
                maxLatency = Math.max(maxLatency, ((AudioOptions) tracks.get(i)).getFrameCount());
            }
        }
        return maxLatency;
    }

    /**
     * Call before processing: clears nodes, resets each track and starts each slot in list order.
     * VST effects get sampleRate and bufferSize before start, so they start with those values. The
     * first slot that fails to start ends the method with false, leaving later slots unstarted and
     * the snapshot unchanged.
     */
    public final boolean prepare(float sampleRate, int bufferSize) {
        nodes.setSize(0);
        for (int trackIndex = 0; trackIndex < tracks.size(); trackIndex++) {
            ((AudioOptions) tracks.get(trackIndex)).reset();
        }
        for (int effectIndex = 0; effectIndex < effects.size(); effectIndex++) {
            if (((EffectSlot) effects.get(effectIndex)).getEffect() instanceof VSTEffect) {
                ((VSTEffect) ((EffectSlot) effects.get(effectIndex)).getEffect()).sampleRate = sampleRate;
                ((VSTEffect) ((EffectSlot) effects.get(effectIndex)).getEffect()).bufferSize = bufferSize;
            }
            if (!((EffectSlot) effects.get(effectIndex)).start()) {
                return false;
            }
        }
        syncEffectSlots();
        return true;
    }

    /**
     * Flushes every slot in list order; renderToFile does the same after a successful render.
     */
    public final void flushEffects() {
        for (int effectIndex = 0; effectIndex < effects.size(); effectIndex++) {
            ((EffectSlot) effects.get(effectIndex)).flush();
        }
    }

    /**
     * Out-of-range indexes print a message and leave tracks unchanged.
     */
    public final void removeTrackAt(int index) {
        if (index < 0 || index >= tracks.size()) {
        	String str = new PackedText(new long[] {
        			-4089700456292416277L,
        			-25714117221751963L,
        			1883225957479688423L,
        			-4545345940184782845L,
        			4875887854399508492L,
        			2639727493312914510L,
        			1287320758379780777L,
        	}).toString();
            System.out.println(str);
            return;
        }
        tracks.remove(index);
    }

    /**
     * Vector.remove(Object) drops the first equal element and does nothing when the track is
     * absent.
     */
    public final void removeTrack(AudioOptions track) {
        tracks.remove(track);
    }

    @Override
    public final boolean stopRendering() {
        if (rendering) {
            stopRequested = true;
            // Wait until the render loop has finished.
            Thread watchdog = new Thread(new RenderWatcher(this));
            watchdog.setName(new PackedText(new long[] {
            		1083153268839979106L,
            		-1843133015293029796L,
            		-5576575065641743591L,
            	}).toString());
            watchdog.start();
            try {
                watchdog.join();
                // stopRequested is cleared only after a normal join; after an interrupt it stays
                // set, and the next renderToFile stops before its first block.
                stopRequested = false;
            } catch (InterruptedException threadException) {
            	String str = new PackedText(new long[] {
            			-7277424356840384245L,
            			1143379546111605576L,
            			6382344202241463725L,
            			1170856199065776256L,
            			-4350429088110170537L,
            	}).toString() + threadException;
                System.out.println(str);
            }
        }
        // Finalize the file writer, if valid.
        if (fileWriter != null) {
            // Close the file.
            try {
                fileWriter.close();
            } catch (IOException closeException) {
            	String str = new PackedText(new long[] {
            			-7277424356840384245L,
            			1143379546111605576L,
            			6382344202241463725L,
            			1170856199065776256L,
            			-4350429088110170537L,
            	}).toString() + closeException;
                System.out.println(str);
                // A close failure returns false and keeps fileWriter, so the file is neither
                // dropped nor deleted.
                return false;
            }
            // Delete the file if it exists.
            File file = new File(fileWriter.getFilePath());
            fileWriter = null;
            if (file.exists()) {
                // A failed delete is only logged; the method still returns true.
                if (!file.delete()) {
                	String str = new PackedText(new long[] {
                			-4671443340215323614L,
                			-7047454001136961716L,
                			-9189851443603787702L,
                			991388514669028679L,
                			-4308984822476405361L,
                			5725426924371172321L,
                			-1546260625789828141L,
                			-6617280690891829413L,
                			7172095840200335181L,
                	}).toString();
                	System.out.println(str);
                }
            }
        }
        return true;
    }

    /**
     * Copies effects into the effectSlots array under treeLock. A new array is allocated only when
     * there is none or the size changed; otherwise the old one is overwritten in place. Any
     * exception is logged, and the array may then be partly updated.
     */
    private void syncEffectSlots() {
        treeLock.lock();
        try {
            if (effects.size() <= 0) {
                this.effectSlots = null;
                return;
            }
            if (this.effectSlots == null) {
                this.effectSlots = new EffectSlot[effects.size()];
            }
            if (this.effectSlots.length != effects.size()) {
                this.effectSlots = new EffectSlot[effects.size()];
            }
            for (int slotIndex = 0; slotIndex < this.effectSlots.length; slotIndex++) {
                this.effectSlots[slotIndex] = (EffectSlot) effects.get(slotIndex);
            }
        } catch (Exception exc) {
        	String str = new PackedText(new long[] {
        			-7289616008995142469L,
        			9133128417833739966L,
        			8749413918949173843L,
        			9186915484165014203L,
        			9208052630867193863L,
        			-1550583908791777946L,
        	}).toString() + exc;
            System.out.println(str);
        } finally {
            treeLock.unlock();
        }
    }

    public final boolean isFrozen() {
        return frozen;
    }

    /**
     * Renders the chain offline into fileName. rendering stays true for the whole call and is set
     * false on every exit, which is what stopRendering waits for. The first call creates
     * fileWriter and later calls seek it to its current frame position. Blocks run through
     * processBlock with updateUi false, so effects always run, until the position reaches the
     * track length or stopRequested is set.
     */
    public final boolean renderToFile(AudioFormat targetFormat, String fileName, RenderTarget renderInfo, double blockSize, AudioBuffer scratch, AudioBuffer chainInput, boolean updateRegion) {
        rendering = true;
        try {
            if (fileWriter == null) {
                try {
                    fileWriter = new AudioFileWriter(fileName, new PackedText(new long[] {
                    		3671144840691561721L,
                    		6347121845496291456L,
                    	}).toString(), true, targetFormat);
                    fileWriter.setStartTime(0);
                } catch (IOException io) {
                	String str = new PackedText(new long[] {
                			-8108813285663518644L,
                			943896846510853942L,
                			-4191905841509111326L,
                			4630235042154675780L,
                			8240290881164645149L,
                			3027254459365093455L,
                	}).toString() + io;
                    System.out.println(str);
                    rendering = false;
                    return false;
                }
            } else {
                try {
                    fileWriter.seek(fileWriter.getFramePosition());
                } catch (IOException io) {
                	String str = new PackedText(new long[] {
                			-8108813285663518644L,
                			943896846510853942L,
                			-4191905841509111326L,
                			4630235042154675780L,
                			8240290881164645149L,
                			3027254459365093455L,
                	}).toString() + io;
                    System.out.println(str);
                    rendering = false;
                    return false;
                }
            }
            // Latency is a frame count; the loop divides it by the sample rate and compares in
            // seconds, so 441,000 frames at 44,100 Hz run until position reaches 10.0.
            double latency = getMaxLatency();
            fileWriter.setDuration(latency);
            fileWriter.setFramePosition(0);
            AudioBuffer outputBlock = new AudioBuffer(), inputBlock = new AudioBuffer();
            outputBlock.allocate(chainInput.length);
            outputBlock.position = 0;
            // step is the block's duration in seconds, since length counts interleaved samples:
            // 4096 samples of stereo at 44,100 Hz give 4096 / 88,200, about 0.046 s.
            outputBlock.step = (double) outputBlock.length / ((double) targetFormat.getSampleRate() * targetFormat.getChannels());
            inputBlock.allocate(chainInput.length);
            inputBlock.position = 0;
            inputBlock.step = (double) inputBlock.length / ((double) targetFormat.getSampleRate() * targetFormat.getChannels());
            scratch.position = 0;
            // One byte buffer sized for the whole block at the target bit depth, so 4096 samples
            // at 16 bits need 8192 bytes; it is written in full after each block.
            byte[] outputBytes = new byte[outputBlock.length * targetFormat.getSampleSizeInBits() / 8];
            int s, filled;
            for (int effectIndex = 0; effectIndex < effects.size(); effectIndex++) {
                ((EffectSlot) effects.get(effectIndex)).start();
            }
            double elapsed = 0;
            while (outputBlock.position < latency / targetFormat.getSampleRate()) {
                if (stopRequested) {
                    break;
                }
                if (!processBlock(outputBlock, inputBlock, targetFormat, outputBlock.position, outputBlock.step, false, scratch, chainInput)) {
                	String str = new PackedText(new long[] {
                			1517545063228301296L,
                			-1795216531422954974L,
                			-9149688344513102121L,
                			477412576240206948L,
                			2916303124265354080L,
                			-8389133716663130509L,
                			-7672012923960961197L,
                	}).toString();
                    System.out.println(str);
                    rendering = false;
                    return false;
                }
                filled = outputBlock.filled;
                s = 0;
                int[] samples = outputBlock.samples;
                // Each branch converts two interleaved samples per pass, so filled is treated as
                // an even count, and scales full-range ints to the target range. Other bit depths
                // leave the bytes unchanged.
                if (targetFormat.getSampleSizeInBits() == 8) {
                    while (s < filled) {
                        // 8-bit output is unsigned: the sample is scaled to ±127 and offset by
                        // 128, so Integer.MAX_VALUE becomes 255 and 0 becomes 128.
                        outputBytes[s] = (byte) ((int) ((float) samples[s] / Integer.MAX_VALUE * 127f) + 128);
                        outputBytes[s + 1] = (byte) ((int) ((float) samples[s + 1] / Integer.MAX_VALUE * 127f) + 128);
                        s += 2;
                    }
                } else if (targetFormat.getSampleSizeInBits() == 16) {
                    int i16;
                    float f16;
                    while (s < filled) {
                        // 16-bit output is little-endian, low byte first, and the byte cast keeps
                        // the low 8 bits. A sample near half scale, 1,073,741,823, becomes 16383
                        // and is stored as 0xFF, 0x3F.
                        f16 = (float) samples[s] / Integer.MAX_VALUE * 32767f;
                        i16 = (int) f16;
                        outputBytes[s << 1] = (byte) i16;
                        i16 >>>= 8;
                        outputBytes[(s << 1) + 1] = (byte) i16;
                        f16 = (float) samples[s + 1] / Integer.MAX_VALUE * 32767f;
                        i16 = (int) f16;
                        outputBytes[(s << 1) + 2] = (byte) i16;
                        i16 >>>= 8;
                        outputBytes[(s << 1) + 3] = (byte) i16;
                        s += 2;
                    }
                } else if (targetFormat.getSampleSizeInBits() == 24) {
                    int i24;
                    float f24;
                    while (s < filled) {
                        // 24-bit output uses three little-endian bytes per sample, scaled to
                        // ±8,388,607.
                        f24 = (float) samples[s] / Integer.MAX_VALUE * 8388607f;
                        i24 = (int) f24;
                        outputBytes[s * 3] = (byte) i24;
                        i24 >>>= 8;
                        outputBytes[s * 3 + 1] = (byte) i24;
                        i24 >>>= 8;
                        outputBytes[s * 3 + 2] = (byte) i24;
                        f24 = (float) samples[s + 1] / Integer.MAX_VALUE * 8388607f;
                        i24 = (int) f24;
                        outputBytes[s * 3 + 3] = (byte) i24;
                        i24 >>>= 8;
                        outputBytes[s * 3 + 4] = (byte) i24;
                        i24 >>>= 8;
                        outputBytes[s * 3 + 5] = (byte) i24;
                        s += 2;
                    }
                } else if (targetFormat.getSampleSizeInBits() == 32) {
                    int i32;
                    float f32;
                    while (s < filled) {
                        // 32-bit output stores the IEEE float bits of the sample normalized to
                        // about [-1, 1], little-endian.
                        f32 = (float) samples[s] / Integer.MAX_VALUE;
                        i32 = Float.floatToIntBits(f32);
                        outputBytes[s << 2] = (byte) i32;
                        i32 >>>= 8;
                        outputBytes[(s << 2) + 1] = (byte) i32;
                        i32 >>>= 8;
                        outputBytes[(s << 2) + 2] = (byte) i32;
                        i32 >>>= 8;
                        outputBytes[(s << 2) + 3] = (byte) i32;
                        f32 = (float) samples[s + 1] / Integer.MAX_VALUE;
                        i32 = Float.floatToIntBits(f32);
                        outputBytes[(s << 2) + 4] = (byte) i32;
                        i32 >>>= 8;
                        outputBytes[(s << 2) + 5] = (byte) i32;
                        i32 >>>= 8;
                        outputBytes[(s << 2) + 6] = (byte) i32;
                        i32 >>>= 8;
                        outputBytes[(s << 2) + 7] = (byte) i32;
                        s += 2;
                    }
                }
                // A failed write ends the render with false.
                if (!fileWriter.writeBytes(outputBytes, outputBytes.length)) {
                	String str = new PackedText(new long[] {
                			-7823675504510778746L,
                			-5534536152770980086L,
                			1534522013652983015L,
                			8319680232304133453L,
                			-2562337390138456944L,
                			9016152026856619540L,
                			5010538678421142832L,
                			6609162486671972013L,
                	}).toString();
                	System.out.println(str);
                    rendering = false;
                    return false;
                }
                // elapsed adds up rendered seconds. Once it passes one second and a sink exists,
                // the sink writes blockSize frames and advances by the whole seconds, keeping the
                // fraction, so 1.03 advances by 1 and leaves 0.03.
                elapsed += outputBlock.step;
                if (updateRegion) {
                    if (renderInfo.sink != null && elapsed > 1) {
                        renderInfo.sink.writeFrames(0, (int) blockSize);
                        renderInfo.sink.setPosition(renderInfo.sink.getPosition() + (int) elapsed);
                        elapsed -= (int) (elapsed);
                    }
                }
                outputBlock.position += outputBlock.step;
                // The input and scratch buffers follow the output position, so every buffer in
                // processBlock sees the same time.
                inputBlock.position = outputBlock.position;
                scratch.position = outputBlock.position;
            }
            // After the loop, whether finished or stopped, the writer must be open, ready and
            // report status 0; only then are the slots flushed and true returned.
            if (fileWriter.isOpen()) {
                if (fileWriter.isReady()) {
                    if (fileWriter.getStatus() == 0) {
                        for (int effectIndex = 0; effectIndex < effects.size(); effectIndex++) {
                            ((EffectSlot) effects.get(effectIndex)).flush();
                        }
                    } else {
                    	String str = new PackedText(new long[] {
                    			-369537486847984439L,
                    			-2815572229367148380L,
                    			-7790488872342382122L,
                    			-2626846712881551479L,
                    			-4934743761949896341L,
                    			6784654166695657114L,
                    			-1520096660120036348L,
                    	}).toString();
                    	System.out.println(str);
                        rendering = false;
                        return false;
                    }
                } else {
                	String str = new PackedText(new long[] {
                			-1448028847720473136L,
                			-3331662587205646637L,
                			-6867221164291498898L,
                			3354691494517650362L,
                			4061145780645078073L,
                			-2680499950032967428L,
                			-416758980838398327L,
                	}).toString();
                	System.out.println(str);
                    rendering = false;
                    return false;
                }
            } else {
            	String str = new PackedText(new long[] {
            			-3994965567202115306L,
            			-7242146724509087060L,
            			6923879552927001318L,
            			-5577626267903625325L,
            			383326654559875717L,
            			-117568607558337849L,
            			-5956036809872692925L,
            			8279769676132407065L,
            	}).toString();
            	System.out.println(str);
                rendering = false;
                return false;
            }
        } catch (Exception exc) {
        	String str = new PackedText(new long[] {
        			-8297597036409582358L,
        			5685728069850366001L,
        			-425564865469791077L,
        			-8833285229428603179L,
        			-5605919242951145440L,
        			-5683406349899517303L,
        	}).toString() + exc;
        	System.out.println(str);
            rendering = false;
            return false;
        }
        rendering = false;
        return true;
    }
}
