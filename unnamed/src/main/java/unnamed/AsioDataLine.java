/*
 * Bridges an ASIO driver to the Java Sound source and target line interfaces. On output,
 * queueOutputSamples deinterleaves int PCM frames into per-channel float chunks and queues them in
 * SampleQueue instances. The driver's bufferSwitch callback takes one chunk per active output
 * channel and queues one captured chunk per active input channel. read then interleaves pairs of
 * input queues into PCM bytes at the bit depth given to prepareBuffers. prepareBuffers must run
 * before queueOutputSamples, bufferSwitch or read, because it creates the queues and sizes every
 * chunk from the driver's preferred buffer size. The queues are shared between caller threads and
 * the driver callback, and chunks pass through them by reference.
 */
package unnamed;

import com.evdelor.sound.asio.AsioChannel;
import com.evdelor.sound.asio.AsioDriver;
import com.evdelor.sound.asio.AsioDriverListener;
import com.evdelor.sound.asio.AsioDriverState;

import java.util.Iterator;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 *  Java Sound SourceDataLine/TargetDataLine interface to ASIO devices
 *  (channels are handled in stereo pairs).
 * 
 **/

public final class AsioDataLine extends AsioDriver
	implements AsioDriverListener, SourceDataLine, TargetDataLine {

	/**
	 * Grows in bufferSwitch by the duration of each output chunk, in microseconds; neither start
	 * nor flush resets it.
	 */
	private double playedMicros = 0.0d;	//Playback time counter
	/**
	 * Set by prepareBuffers to the number of non-input channels in the active set;
	 * queueOutputSamples steps through it in pairs, and bufferSwitch checks it before touching
	 * output queues.
	 */
	private int outputChannelCount = 0;	//Enabled output channels
	/**
	 * One array per output channel, each bufferSize long, filled at writeIndex; once full, the
	 * arrays are queued and replaced by fresh ones.
	 */
	private float channelBuffers	//Current channel output buffers
		[][] = null;
	/**
	 * One queue per output channel; bufferSwitch takes the n-th queue for the n-th output channel
	 * it meets in the active set.
	 */
	private SampleQueue outputQueues[] = null;	//Output buffer queues

	/**
	 * Sizes the fresh inputBuffers that bufferSwitch allocates after every callback.
	 */
	private int inputChannelCount = 0;		//Input channels
	
	/**
	 * Arrays that bufferSwitch has the driver fill; each is queued by reference and then replaced.
	 */
	private float inputBuffers //Input read buffers
		[][] = null;	
	/**
	 * Filled by bufferSwitch and drained by read, which treats adjacent queues as left and right
	 * of one stereo pair.
	 */
	private SampleQueue inputQueues[] = null;	//Input read buffer queues
	/**
	 * Frame index inside the head chunk of the queue pair where read resumes; it carries over
	 * between read calls and returns to 0 whenever a head chunk is used up.
	 */
	private int readOffset = 0;					//Input start position
	
	/**
	 * Frame index in channelBuffers for the next deinterleaved frame; it wraps to 0 when a chunk
	 * is full, so a partial chunk carries over between calls.
	 */
	private int writeIndex;				//Output write index
	
	/**
	 * Values per interleaved frame, both in the int data of queueOutputSamples and in the byte
	 * frames of read; prepareBuffers sets it to 2.
	 */
	private int channelStride = 2;	//Samples per interleaved frame
	/**
	 * Selects read's encoding: 8, 16 and 24 give integer PCM, and any other value gives 32-bit
	 * float bits.
	 */
	private int bitDepth = 16;		//Audio bit depth

	/**
	 * Refreshed from the driver in start; used for playedMicros and for the one-second wait
	 * budgets.
	 */
	private float sampleRate = 44100.0f;	//Sample rate
	/**
	 * Frames per chunk, taken from the driver's preferred buffer size in prepareBuffers.
	 */
	private int bufferSize;			//Size of buffers



	/**
	 * Constructor.
	 * @param driverName Name of ASIO driver to use.
	 */

	public AsioDataLine( String driverName ) {
		super( driverName );
		// Registering as the driver listener routes bufferSwitch and the other driver callbacks to
		// this instance.
		addAsioDriverListener( this );
	}



	/**
	 * Starts playback.
	 */

	public final synchronized void start() {
		// Positions are reset before the driver starts, so the first callback and the first read
		// begin at frame 0.
		writeIndex = 0;
		readOffset = 0;
		if ( inputQueues != null ) {
			for ( int i = 0; i < inputQueues.length; i++ ) {
				// Discards captured chunks from an earlier run; output queues are kept, so output
				// queued before start still plays.
				inputQueues[ i ].removeAllElements();
			}
		}	
		super.start();
		// Read after super.start so it holds the rate the driver reports once running.
		sampleRate = (float) this.getSampleRate();
	}



	/**
	 * Does nothing.
	 */

	public final void drain() {
	}



	/**
	 * Flushes the buffer.
	 */

	public final void flush() {
		// Unlike start, this also empties the output queues; the partly filled chunk in
		// channelBuffers is not queued, and later writes overwrite it from index 0.
		writeIndex = 0;
		if ( outputQueues != null ) {
			for ( int i = 0; i < outputQueues.length; i++ ) {
				outputQueues[ i ].removeAllElements();
			}
		}
		readOffset = 0;
		if ( inputQueues != null ) {
			for ( int i = 0; i < inputQueues.length; i++ ) {
				inputQueues[ i ].removeAllElements();
			}
		}
	}
	


	/**
	 * Check if still running.
	 */
	
	public final boolean isRunning() {
		System.out.println( 
			new PackedText( 
			new long[] {
				1239396980186830982l, -8747054340592810478l, 6309847178707551716l, 1907541048354126368l, -4943579977630829507l, -3698887381584916757l, -5631198892479396272l, 8501340448108765471l, 4228480364525132577l, -8376671959953739401l,
			}
			).toString() );
		return false;
	}



	/**
	 * Check if still active.
	 */
	
	public final boolean isActive() {
		// Only RUNNING counts as active; isOpen also accepts PREPARED.
		if ( this.getCurrentState() == AsioDriverState.RUNNING ) {
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Returns format.
	 */

	public final AudioFormat getFormat() {
		System.out.println( 
			new PackedText( 
			new long[] {
				-7576957890584828938l, -3676039126976735983l, 1283091061716606895l, 157676370172716134l, -6040904121103939966l, -1887116218886461160l, 5533983214697272759l, 754114747371488958l, 3892953814074191503l, 1980437118750492752l,
			}
			).toString() );
		return null;

	}
	
		
	
	/**
	 * Returns buffer size.
	 */

	public final int getBufferSize() {
		System.out.println( 
			new PackedText( 
			new long[] {
				-1447660626140404535l, -7790530426811113916l, 958399187989513415l, 5062146747067203817l, 5843916635342901762l, -9040384279529704993l, 5783536558774317961l, -4889255341183029347l, 3578558767985457851l, 8579421792691961685l, 1484242560012641231l,
			}
			).toString() );
		return 0;

	}
	
			
	
	/**
	 * Checks available samples.
	 */

	public final int available() {
		if ( inputQueues == null ) return 0;
		// Example: 3 queued chunks of 256 frames, stereo, 16 bits give 3 * 256 * 2 * 16 / 8 = 3072
		// bytes.
		if ( inputQueues.length <= 0 ) return 0;
		
		// Counts the bytes of the frames in whole queued chunks. It ignores readOffset.
		return inputQueues[ 0 ].size() * bufferSize * channelStride * bitDepth / 8;
	}
	
				
	
	/**
	 * Returns frame position.
	 */

	public final int getFramePosition() {
		System.out.println( 
			new PackedText( 
			new long[] {
				-3438207514228819261l, -305046389069797066l, 4265645583877341958l, -1188022131351996908l, -4615182327394441730l, -1461357744260559864l, -7994852273938889199l, 7197945970413607239l, -2514992059385658104l, 6815420553523895152l, -2252701061230868213l,
			}
			).toString() );
		return 0;

	}
	

	
	/**
	 * Returns long frame position.
	 */

	public final long getLongFramePosition() {
		System.out.println( 
			new PackedText( 
			new long[] {
				1294708353060263641l, 5617847103623960129l, -3926902648881147278l, 8267662660740141106l, 2980493964785287693l, -918593059429295122l, 2689312377673426096l, 4721059104271927504l, -1017903350466854264l, -7596291653260113560l, -4794064182177696869l, -6274919336439680610l,
			}
			).toString() );
		return 0;

	}
	

	
	/**
	 * Returns microsecond position.
	 */
	
	public final long getMicrosecondPosition() {
		// Truncates the accumulated value toward zero; it advances only as bufferSwitch plays
		// output chunks.
		return (long) playedMicros;
	}
	

	/**
	 * Returns level.
	 */

	public final float getLevel() {
		System.out.println( 
			new PackedText( 
			new long[] {
				-3848675785010672832l, -8577653476075878575l, 2407288067310158513l, -1881974560923396701l, 1597803007005758391l, -1565982679859703559l, 1946342407448344226l, 5312953876786596174l, -4718140837382753681l, -2223902477815642309l,
			}
			).toString() );
		return 0.0f;

	}
	

	
	/**
	 * Returns line info.
	 */

	public final Line.Info getLineInfo() {
		System.out.println( 
			new PackedText( 
			new long[] {
				3676790470300834912l, -158035763345343945l, 1419236425926513745l, 9021696175545138422l, 7564461529944974398l, -4885770440542963116l, -977905606943455822l, -4711162447131009557l, -2234577476110775592l, 1044459592044629928l,
			}
			).toString() );
		return null;

	}
	

	
	/**
	 * Opens line.
	 */

	public final void open() {
		//Nothing
	}
	
	
	
	/**
	 * Closes line.
	 */

	public final void close() {
		// A second close returns here without calling shutdownAndUnloadDriver again.
		if ( this.getCurrentState() == AsioDriverState.UNLOADED ) return;
		this.shutdownAndUnloadDriver();
	}
		
	
	
	/**
	 * Returns true if open.
	 */
	
	public final boolean isOpen() {
		// Reports open in the PREPARED and RUNNING states.
		if ( this.getCurrentState() == AsioDriverState.PREPARED || this.getCurrentState() == AsioDriverState.RUNNING ) {
			return true;
		}
		return false;
	}
	
			
	
	/**
	 * Returns controls.
	 */
	
	public final Control[] getControls() {
		System.out.println( 
			new PackedText( 
			new long[] {
				5009542907099548465l, 2086839802140668954l, -7097069827266546404l, 4659784488617838955l, 4795772132098057805l, 7481693018475296855l, 6094537892869029079l, 6668763075431148238l, 5627602900199551410l, 5661073338233276911l, -6085034716286170826l,
			}
			).toString() );
		return null;

	}
	
				
	
	/**
	 * Checks support for control.
	 */
	
	public final boolean isControlSupported( Control.Type type ) {
		System.out.println( 
			new PackedText( 
			new long[] {
				5284812434823472191l, 308262770222203243l, -1865572276584220811l, -7201800407688250890l, -6931850996098999645l, 409888783396065597l, -903006567329377774l, -7956299436299159114l, 4206121268410937677l, 6494129904858451923l, -6713801391515120772l, 8971674726772859265l,
			}
			).toString() );
		return false;

	}
	
					
	
	/**
	 * Returns control.
	 */

	public final Control getControl( Control.Type type ) {
		System.out.println( 
			new PackedText( 
			new long[] {
				4968886591335297297l, 2420652373883902878l, -8713254608785555442l, -3094234243787025789l, 621718245272479481l, -3155283522462980658l, 3469678329355803625l, -4095575073813375678l, 3788561826971195011l, 9112526077659300355l, 3135395911324857837l,
			}
			).toString() );
		return null;

	}
	

	
	/**
	 * Adds listener.
	 */

	public final void addLineListener( LineListener l ) {
		System.out.println( 
			new PackedText( 
			new long[] {
				2959407136840995253l, 5270586168221438725l, 1326569027495412118l, -5592543005813771977l, -400219755739465081l, -951270797784855235l, 189386361610173735l, 1375346243531479208l, 2336237999775028237l, -2940062301375630182l, -4357275481421645302l,
			}
			).toString() );

	}
	
	
	
	/**
	 * Removes listener.
	 */

	public final void removeLineListener( LineListener l ) {
		System.out.println( 
			new PackedText( 
			new long[] {
				2739213073937885780l, -7244958160667486652l, 4623302806549638723l, -6449551267152670692l, -9204963609659322456l, -7867470821072921397l, 5888181782027572298l, 3616318631146177873l, 733633599986158783l, 5041886603462792579l, -650774545055050287l, -8198968224981311183l,
			}
			).toString() );

	}
	
		
	
	/**
	 * Opens line.
	 */

	public final void open( AudioFormat format, int bufferSize ) {
		System.out.println( 
			new PackedText( 
			new long[] {
				7823555769181351427l, -2167287635906958498l, -9154376058716126631l, -1856078151084020151l, 5527836577832021007l, -3121990349151302988l, -3566867021577590953l, -5887110769888527647l, 8739937483048843941l, 1753072506627199954l,
			}
			).toString() );

	}
	
		
	
	/**
	 * Opens line.
	 */

	public final void open( AudioFormat format ) {
		System.out.println( 
			new PackedText( 
			new long[] {
				4859221649397726736l, 975036357089520849l, 5990446260216920486l, 2294245090697867796l, 1558013628121970503l, -1494358713036408602l, -556539170346190548l, -8464673365487112838l, -5057873251262982153l, -2812635150505506022l,
			}
			).toString() );

	}
	
		
	
	/**
	 * Writes to line.
	 */

	public final int write( byte[] b, int offset, int len ) {
		System.out.println( 
			new PackedText( 
			new long[] {
				4794662298868291972l, 4022928442600048584l, 7049028291069757660l, -6772150537015903708l, -1245317904666715041l, 3275477082521419441l, -2461462667150808020l, 1465319379154213669l, 714555353634364801l, -8839689378294741063l, -1911445904819817166l, 5975521468873658105l, 5325729325964536463l, 8922650581344974198l,
			}
			).toString() );
		return 0;

	}
	

	
	/**
	 * Queues samples for output.
	 */

	public final void queueOutputSamples( int[] data, int len ) {
		
		// Until prepareBuffers has created output queues, or when no output channel was active,
		// the data is dropped after a message is printed.
		if ( outputQueues == null ) {
			System.out.println( 
				new PackedText( 
				new long[] {
					1315361779246709819l, -6638437962160568385l, -5575853514744462067l, 2331195015342062058l, -2230147862148100507l, 5393731436250117227l, -4888265068882827717l, -4103414670480054378l,
				}
				).toString() );
			return;
		}
		if ( outputQueues.length <= 0 ) {
			System.out.println( 
				new PackedText( 
				new long[] {
					1315361779246709819l, -6638437962160568385l, -5575853514744462067l, 2331195015342062058l, -2230147862148100507l, 5393731436250117227l, -4888265068882827717l, -4103414670480054378l,
				}
				).toString() );
			return;
		}
		
		//Wait if needed
		
		int sleepCount = 0;
		// While more than 100 chunks are waiting on the first output queue, the caller sleeps in
		// 10 ms steps so that it cannot run far ahead of playback.
		while ( outputQueues[ 0 ].size() > 100 ) {
			try {
				Thread.sleep( 10 );
				sleepCount++;
			}
			catch ( InterruptedException ex ) {
				System.out.println( 
					new PackedText( 
					new long[] {
						727118136253983960l, 2844045750761452705l, 1357986125852669149l, -5868872346557106999l, 4686433471473026722l,
					}
					).toString() + ex );
				// Restores the interrupt flag so the caller can still see the interruption; the
				// data of this call is dropped.
				Thread.currentThread().interrupt();
				return;
			}
			// Gives up, dropping the data, once the sleeps add up to more than one second of chunk
			// frames. With 512-frame chunks at 44100 Hz, it stops after 87 sleeps, since 87 * 512
			// = 44544 > 44100.
			if ( sleepCount * channelBuffers[ 0 ].length > sampleRate ) {
				return;
			}
		}	
	
		//Queue the data
		
		int si = 0;	//Offset into sample buffer
		
		// Only whole frames are consumed: with len 5 and stride 2, frames at 0 and 2 are used and
		// the last value is ignored.
		while ( si + channelStride <= len ) {
		
			// Each output pair gets the same stereo frame: values si and si + 1 go to channels
			// 0/1, 2/3 and so on. Dividing by 2^31 scales the int range to about -1.0 to 1.0.
			for ( int i = 0; i < outputChannelCount; i += 2 ) {
				//Write input samples to buffers (deinterleaved)
				channelBuffers[ i ][ writeIndex ] =
					data[ si ] / 2147483648.0f;
				channelBuffers[ i + 1 ][ writeIndex ] =
					data[ si + 1] / 2147483648.0f;			
			}

			
			//Next sample
			si += channelStride;	
			writeIndex++;
			
			//Check end of buffer chunk
			
			if ( writeIndex >= channelBuffers[ 0 ].length ) {

				// The next frame starts a new chunk; the full arrays are queued below and then
				// replaced.
				writeIndex = 0;	//Reset write pointer
				int sIndex = 0;
				// Walks the driver's output channels by index and queues chunk sIndex for each
				// active one, stopping once outputChannelCount chunks are queued.
				for ( int i = 0; sIndex < outputChannelCount; i++ ) {
					if ( this.getChannelOutput( i ).isActive() ) {
						//Queue buffers
						outputQueues[ sIndex ].add( channelBuffers[ sIndex ] );
						sIndex++;
					}
				}
				
				// New arrays are needed because the queued ones now belong to the queues and are
				// read by bufferSwitch on the driver thread.
				channelBuffers = new float[ outputChannelCount ][ bufferSize ];
			}
		}
	}


	/**
	 * Called when the sample rate has changed.
	 */
	 	
	public final void sampleRateDidChange( double sampleRate ) {
		System.out.println( 
			new PackedText( 
			new long[] {
				-172446070541277044l, -3520212171072826203l, 4127298797962592896l, -3055188618526829751l, -9091013919307817163l, -3105781077090185550l, 4988999232166216620l, -3613199257680153499l, -9035952393346935287l, -6656806186012656321l, 6358080193877892532l, 278281359876517893l,
			}
			).toString() );
	}


	/**
	 * Called when the driver requests a reset.
	 */
	 	
	public final void resetRequest() {
		System.out.println( 
			new PackedText( 
			new long[] {
				6163719552604170365l, 7957020288539439480l, 1438621473340231714l, 5453343810881021193l, -6407266009641493420l, -151990289099346797l, 1900217535084303299l, -1612751821266311012l, 2350502020758557365l, 611195846449091014l, 8537111105349453667l,
			}
			).toString() );
	}	


	/**
	 * Called when the driver requests a resync.
	 */
	 	
	public final void resyncRequest() {
		System.out.println( 
			new PackedText( 
			new long[] {
				7336648330406524494l, 7632168270259476333l, -1531822386741733487l, 8000279173316216618l, -8237276010403305435l, -361865182143725942l, 5267516552486731398l, 2671832342554723823l, 9131369110232792978l, -8939661839661452915l, 3854036168272364576l,
			}
			).toString() );
	}	


	/**
	 *  The driver has changed the current buffer size.
	 */
	
	public final void bufferSizeChanged( int newBufferSize ) {
		System.out.println( 
			new PackedText( 
			new long[] {
				8094189394419956925l, -7132450284683326184l, -3241465051521908532l, -3607492003338759974l, -5077322467602848574l, 4063469339997738741l, -8469535498859358013l, 8423708661456657793l, -8219517899599204808l, 2475272563191689700l, 8467211770867053156l,
			}
			).toString() );
	}
	

	/**
	 *  The driver has changed the latency values.
	 */

	public final void latenciesChanged( int inputLatency, int outputLatency ) {
		System.out.println( 
			new PackedText( 
			new long[] {
				7381987177517555346l, 7782534346172662312l, 625773266093584047l, -7603819656809444983l, -4954075462292848171l, -1182347803141041993l, -9088861331116113720l, -6746302107246860526l, -2394695338407173302l, 8658151833996332531l, -2457830049370659075l,
			}
			).toString() );
	}

	/**
	 * Handles buffer switch events: reads the input channels into the
	 * input queues and writes queued buffers to the output channels.
	 * @param activeChannels Currently active channels.
	 */
	
	public final void bufferSwitch( long sampleTime, long sTimeStamp, Set activeChannels ) {
	
		//Handle buffers
	
		if ( outputChannelCount > 0 ) {
			// With outputs configured but no queues yet, the whole callback returns, so input
			// channels are not read either.
			if ( outputQueues == null ) {
				System.out.println( 
					new PackedText( 
					new long[] {
						8348967438996874941l, 8825106849293604010l, 2505804976590810680l, -8431069082376201805l, -302042039253803401l, 8407853888767666735l, -7384621515057528062l, -426793786357778709l,
					}
					).toString() );
				return;
			}
			if ( outputQueues.length <= 0 ) {
				System.out.println( 
					new PackedText( 
					new long[] {
						8348967438996874941l, 8825106849293604010l, 2505804976590810680l, -8431069082376201805l, -302042039253803401l, 8407853888767666735l, -7384621515057528062l, -426793786357778709l,
					}
					).toString() );
				return;
			}
		}
		
		//Process buffers
		
		int pos = 0;
		int posIn = 0;
		AsioChannel ac;
		// Inputs and outputs keep separate counters: the n-th input channel met uses
		// inputBuffers[n] and inputQueues[n], and the n-th output channel uses outputQueues[n].
		Iterator i = activeChannels.iterator();		
		while ( i.hasNext() ) {
			ac = (AsioChannel) i.next();
			if ( ac.isInput() ) {
				//Input
				ac.read( inputBuffers[ posIn ] );
				// The array itself is queued, which is why inputBuffers is reallocated at the end
				// of the callback.
				inputQueues[ posIn ].add( inputBuffers[ posIn ] );
				posIn++;
			}
			else {
				//Output
				ac.write( (float[]) outputQueues[ pos ].get( 0 ) );
				if ( outputQueues[ pos ].size() > 0 ) {
					outputQueues[ pos ].remove( 0 );
				}
				pos++;
			}
		}
		
		// Adds the length of the new head chunk of queue 0, or of a silent chunk of preferred
		// size. For example, 512 frames at 48000 Hz add 10666.67 microseconds.
		if ( outputChannelCount > 0 ) {
			playedMicros = playedMicros +
				( ( (float[]) outputQueues[ 0 ].get( 0 ) ).length / sampleRate * 1000000.0d );
		}
		
		// Reallocated on every callback, so chunks already queued are never overwritten; with no
		// inputs the outer array is empty.
		inputBuffers = new float[ inputChannelCount ][ bufferSize ];
	}	



	/**
	 *  Prepares ASIO buffers for playback.
	 * @param activeChannels Set of active AsioChannel instances.
	 * @param channels Not used.
	 * @param bitDepth bit depth for PCM.
	 **/

	public final synchronized void prepareBuffers(			
			Set activeChannels, 
			int channels, 
			int bitDepth
		) {
		// Driver buffers are created first, and the preferred size is read after that.
		super.createBuffers( activeChannels );
		// Counts inputs and outputs in the active set; the per-channel arrays below are sized from
		// these counts.
		int outChannels = 0;
		int inChannels = 0;
		Iterator it = activeChannels.iterator();
		AsioChannel ac;
		while ( it.hasNext() ) {
			ac = (AsioChannel) it.next();
			if ( ac.isInput() ) {
				inChannels++;
			}
			else {
				outChannels++;
			}
		}
				
		// Chunk length for every buffer and queue here; SampleQueue also uses the preferred size
		// for its silent chunks.
		bufferSize = getBufferPreferredSize();
		
		// When there are no outputs (or, below, no inputs), arrays and queues from an earlier call
		// are left as they were.
		if ( outChannels > 0 ) {
			//New buffers
			
			channelBuffers = new float[ outChannels ][ bufferSize ];
			outputQueues = new SampleQueue[ outChannels ];
			for ( int i = 0; i < outChannels; i++ ) {
				//Output sample queue
				outputQueues[ i ] = new SampleQueue( this );
			}
		}

		if ( inChannels > 0 ) {
			//New input buffers if needed

			inputBuffers = new float[ inChannels ][ bufferSize ];
			inputQueues = new SampleQueue[ inChannels ];
			for ( int i = 0; i < inChannels; i++ ) {
				//Input sample queue
				inputQueues[ i ] = new SampleQueue( this );
			}		
		}
				
		this.bitDepth = bitDepth;
		// Stride is fixed to 2 whatever channels holds; the channel counts are set last, after the
		// arrays exist.
		channelStride = 2;
		outputChannelCount = outChannels;
		inputChannelCount = inChannels;	
	}



	/**
	 * Reads from ASIO.
	 */
	
	public final int read( byte[] b, int offset, int len ) {
		
		// Returns 0 when prepareBuffers created no input queues.
		if ( inputQueues == null ) {
			System.out.println( 
				new PackedText( 
				new long[] {
					6752759702998270035l, -8780727806316940923l, 8615812563492981796l, -3938980458139840953l, 6194283238260794259l, -5540630620414340322l, 941261599988991824l,
				}
				).toString() );
			return 0;
		}
		if ( inputQueues.length <= 0 ) {
			System.out.println( 
				new PackedText( 
				new long[] {
					6752759702998270035l, -8780727806316940923l, 8615812563492981796l, -3938980458139840953l, 6194283238260794259l, -5540630620414340322l, 941261599988991824l,
				}
				).toString() );
			return 0;
		}
		
		// Counts whole chunks on the first queue only; readOffset is not subtracted.
		int sampleCount = inputQueues[ 0 ].size() * bufferSize;
					
		int waitCount = 0;
		
		// Waits in 10 ms steps until the first queue holds at least len bytes of one channel at
		// bitDepth. For len 4096 at 16 bits, that is 2048 samples, or 4 chunks of 512.
		while ( sampleCount * bitDepth / 8 < len ) {
			try {
				Thread.sleep( 10 );
				waitCount++;
			}
			catch ( InterruptedException ex ) {
				System.out.println( 
					new PackedText( 
					new long[] {
						-8968335888083621674l, -4089255479143410041l, 1342809649254885894l, 1316199697725792535l, -1795478565002572632l, 6761715601568689249l,
					}
					).toString() + ex );
				// Restores the interrupt flag and returns -1 without reading.
				Thread.currentThread().interrupt();
				return -1;
			}
			// Same one-second budget as queueOutputSamples, but here it returns -1.
			if ( waitCount * inputBuffers[ 0 ].length > sampleRate ) {
				return -1;
			}
			// Recomputed on every pass because bufferSwitch adds chunks from the driver thread.
			sampleCount = inputQueues[ 0 ].size() * bufferSize;
		}	

		//Drop the oldest buffers if too many are queued
		
		while ( inputQueues[ 0 ].size() > 10000 ) {
			//Remove samples
			for ( int i = 0; i < inputQueues.length; i++ ) {
				// The oldest chunk is removed from every input queue together, so the queues stay
				// aligned, until queue 0 holds 10000.
				inputQueues[ i ].remove( 0 );
			}
		}
		
		//Read 

		int count = channelStride * bitDepth / 8;
		int index = 0;

		// Frames requested: len 4096 at 16-bit stereo (4 bytes per frame) gives 1024 frames, and
		// bytes past samplesOut * count are not written.
		int samplesOut = len / count;
		
		//Data samples
		float inLeft[];
		float inRight[];
		int bpos = 0;
		
		// Queues are taken in adjacent pairs: queue i is left and queue i + 1 is right.
		for ( int i = 0; i < inputQueues.length; i += 2 ) {

			//Copy buffer
			
			index = 0;
			bpos = 0;

			// The head chunks are read but not removed; they are removed only when readOffset
			// reaches the chunk end, so a partly read chunk stays for the next call.
			inLeft = (float[]) inputQueues[ i ].get( 0 );
			inRight = (float[]) inputQueues[ i + 1 ].get( 0 );

			// 8-bit output scales by 127, clamps to -128..127 and adds 128 for unsigned bytes: 0.5
			// becomes 63 and then 191, and -1.0 becomes -127 and then 1.
			if ( bitDepth == 8 ) {
				while ( index++ <  samplesOut ) {

					//Copy 8bit samples
					
					b[ offset + bpos * count ] =
						(byte) ( Math.min(127,
							Math.max(
								-128,
								( (int) ( inLeft[ readOffset ] * 127.0f ) ) )
							)
							 + 128 );	//Make unsigned byte
							 
					// The right sample goes in the second byte of the 2-byte frame.
					b[ offset + bpos * count + 1 ] =
						(byte) ( Math.min(127,
							Math.max(
								-128,
								( (int) ( inRight[ readOffset ] * 127.0f ) ) )
							)
							 + 128 );	//Make unsigned byte
																
					bpos++;

					readOffset++;
					// At the end of a chunk, both queues of the pair drop their head chunk
					// together. If either queue is then empty, the method returns early with the
					// bytes filled so far.
					if ( readOffset >= inLeft.length ) {
						//Next buffer

						inputQueues[ i ].remove( 0 );
						inputQueues[ i + 1 ].remove( 0 );						
						readOffset = 0;

						if ( inputQueues[ i ].size() > 0 ) {
							inLeft = (float[]) inputQueues[ i ].get( 0 );
						}
						else {
							// Returns the bytes written so far; for example, 100 frames at 8-bit
							// stereo return 200.
							return bpos * count;
						}
						if ( inputQueues[ i + 1 ].size() > 0 ) {
							inRight = (float[]) inputQueues[ i + 1 ].get( 0 );
						}
						else {
							return bpos * count;
						}
					}
				}
			}
			else if ( bitDepth == 16 ) {
				// 16-bit output scales by 32767, clamps and writes little-endian: 0.5 becomes
				// 16383 (0x3FFF), written as 0xFF then 0x3F.
				while ( index++ <  samplesOut ) {

						//Copy 16bit samples
					
					//Left
					int value = 
						Math.min(32767,
							Math.max(
								-32768,
								( (int) ( inLeft[ readOffset ] * 32767.0f ) ) )
						);
					b[ offset + bpos * count ] = (byte) value;
					b[ offset + bpos * count + 1 ] = (byte) ( value >>> 8 );
				
					//Right
					value = 
						Math.min(32767,
							Math.max(
								-32768,
								( (int) ( inRight[ readOffset ] * 32767.0f ) ) )
						);
					// The right sample fills bytes 2 and 3 of the 4-byte frame.
					b[ offset + bpos * count + 2 ] = (byte) value;
					b[ offset + bpos * count + 3 ] = (byte) ( value >>> 8 );
					
					bpos++;

					readOffset++;
					// Same chunk advance as in the 8-bit branch; the length of inLeft is used as
					// the chunk length for both sides.
					if ( readOffset >= inLeft.length ) {
						//Next buffer

						inputQueues[ i ].remove( 0 );
						inputQueues[ i + 1 ].remove( 0 );
						readOffset = 0;
						
						if ( inputQueues[ i ].size() > 0 ) {
							inLeft = (float[]) inputQueues[ i ].get( 0 );
						}
						else {
							return bpos * count;
						}
						if ( inputQueues[ i + 1 ].size() > 0 ) {
							inRight = (float[]) inputQueues[ i + 1 ].get( 0 );
						}
						else {
							return bpos * count;
						}
					}
				}
			}
			else if ( bitDepth == 24 ) {
				// 24-bit output scales and clamps to plus or minus 8388607 and writes three
				// little-endian bytes: -1.0 becomes -8388607, written as 0x01, 0x00, 0x80.
				while ( index++ <  samplesOut ) {

					//Copy 24bit samples

					//Left
					int value = 
							(int) Math.min(8388607.0f,
								Math.max(
									-8388607.0f,
									( (int) ( inLeft[ readOffset ] * 8388607.0f ) ) )
							);
					b[ offset + bpos * count ] = (byte) value;
					b[ offset + bpos * count + 1 ] = (byte) ( value >>> 8 );
					b[ offset + bpos * count + 2 ] = (byte) ( value >>> 16 );											
				
					//Right
					value = 
							(int) Math.min(8388607.0f,
								Math.max(
									-8388607.0f,
									( (int) ( inRight[ readOffset ] * 8388607.0f ) ) )
							);
					// The right sample fills bytes 3 to 5 of the 6-byte frame.
					b[ offset + bpos * count + 3 ] = (byte) value;
					b[ offset + bpos * count + 4 ] = (byte) ( value >>> 8 );
					b[ offset + bpos * count + 5 ] = (byte) ( value >>> 16 );																																					
					
					bpos++;

					readOffset++;
					if ( readOffset >= inLeft.length ) {
						//Next buffer

						inputQueues[ i ].remove( 0 );
						inputQueues[ i + 1 ].remove( 0 );
						readOffset = 0;
						
						if ( inputQueues[ i ].size() > 0 ) {
							inLeft = (float[]) inputQueues[ i ].get( 0 );
						}
						else {
							return bpos * count;
						}
						if ( inputQueues[ i + 1 ].size() > 0 ) {
							inRight = (float[]) inputQueues[ i + 1 ].get( 0 );
						}
						else {
							return bpos * count;
						}
					}
				}
			}		
			else {
				// Any other bit depth clamps to -1.0..1.0 and writes the IEEE 754 float bits low
				// byte first; 1.0f (0x3F800000) is written as 00 00 80 3F.
				while ( index++ <  samplesOut ) {

					//Copy 32bit float
					
					int intBits = Float.floatToIntBits(
							Math.min(1.0f,
								Math.max(
									-1.0f,
									inLeft[ readOffset ] ) ) );
					b[ offset + bpos * count ] = (byte) intBits;
					b[ offset + bpos * count + 1 ] = (byte) ( intBits >>> 8 );
					b[ offset + bpos * count + 2 ] = (byte) ( intBits >>> 16 ); 
					b[ offset + bpos * count + 3 ] = (byte) ( intBits >>> 24 );

					intBits = Float.floatToIntBits(
							Math.min(1.0f,
								Math.max(
									-1.0f,
									inRight[ readOffset ] ) ) );
					// The right sample fills bytes 4 to 7, which makes 8 bytes per frame.
					b[ offset + bpos * count + 4 ] = (byte) intBits;
					b[ offset + bpos * count + 5 ] = (byte) ( intBits >>> 8 );
					b[ offset + bpos * count + 6 ] = (byte) ( intBits >>> 16 ); 
					b[ offset + bpos * count + 7 ] = (byte) ( intBits >>> 24 );

					bpos++;

					readOffset++;
					if ( readOffset >= inLeft.length ) {
						//Next buffer

						inputQueues[ i ].remove( 0 );
						inputQueues[ i + 1 ].remove( 0 );
						readOffset = 0;
						
						if ( inputQueues[ i ].size() > 0 ) {
							inLeft = (float[]) inputQueues[ i ].get( 0 );
						}
						else {
							return bpos * count;
						}
						if ( inputQueues[ i + 1 ].size() > 0 ) {
							inRight = (float[]) inputQueues[ i + 1 ].get( 0 );
						}
						else {
							return bpos * count;
						}
					}
				}
			}			
		}
		
		// Returns len after a full pass; bytes past samplesOut * count stay as the caller left
		// them.
		return len;
	}


}
