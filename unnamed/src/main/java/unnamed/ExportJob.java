package unnamed;

import com.evdelor.oreffect.WriteInterface;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Interface for an audio export job.
 * 
 */

public interface ExportJob {

	/**
	 * Returns job title.
	 */
	 
	public String getTitle();
	

	/**
	 * Sets job title.
	 */
	 
	public void setTitle( String title );
	

	/**
	 * Returns audio options.
	 */
	 
	public AudioOptions getAudioOptions();
	

	/**
	 * Returns selected output file.
	 */
	 
	public File getOutputFile();
	

	/**
	 * Sets selected output file.
	 */
	 
	public void setOutputFile( File f );
	

	/**
	 * Returns volume.
	 */
	 
	public double getVolume();
	

	/**
	 * Sets volume.
	 */
	 
	public void setVolume( double db );
	

	/**
	 * Returns start time.
	 */
	 
	public double getStartTime();
	
	
	/**
	  * Returns end time.
	  */
	  
	 public double getEndTime();
	 
	  /**
	  * Sets end time.
	  */
	  
	 public void setEndTime( double s );

	/**
	 * Returns pitch.
	 */
	 
	public double getPitch();
	

	/**
	 * Returns speed.
	 */
	 
	public double getSpeed();
	

	/**
	 * Sets start time.
	 */
	 
	public void setStartTime( double s );

	/**
	 * Returns duration.
	 */
	 
	public double getDuration();
	

	/**
	 * Sets duration.
	 */
	 
	public void setDuration( double s, boolean normalize );
	

	/**
	 * Sets normalization of export.
	 */
	 
	public void setNormalize( boolean b );
	

	/**
	 * Gets normalization of export.
	 */
	 
	public boolean isNormalize();
	

	/**
	 * Sets reversal of export.
	 */
	 
	public void setReverse( boolean r );
	

	/**
	 * Gets reversal of export.
	 */
	 
	public boolean isReverse();
	

	/**
	 * Sets if a fade should be applied to the start of export.
	 */
	 
	public void setFadeIn( boolean b );
	

	/**
	 * Gets if a fade should be applied to the start of export.
	 */
	 
	public boolean isFadeIn();
	

	/**
	 * Sets if a fade should be applied to the end of export.
	 */
	 
	public void setFadeOut( boolean b );
	

	/**
	 * Gets if a fade should be applied to the end of export.
	 */
	 
	public boolean isFadeOut();
	

	/**
	 * Sets removal of silence on export.
	 */
	 
	public void setTrimSilence( boolean trim );
	

	/**
	 * Gets removal of silence on export.
	 */
	 
	public boolean isTrimSilence();
	

	/**
	 * Sets removal of DC offset.
	 */
	 
	public void setRemoveOffset( boolean b );
	

	/**
	 * Returns true, if DC offset will be removed.
	 */
	 
	public boolean isRemoveOffset();
	

	/**
	 * Sets mixing of output to mono.
	 */
	 
	public void setMonoMix( boolean b );
	

	/**
	 * Returns true, if output will be mixed to mono.
	 */
	 
	public boolean isMonoMix();
	

	/**
	 * Sets range of samples.
	 * @param start Start sample.
	 * @param end End sample.
	 */
	 
	public void setSampleRange( int start, int end );

		
	/**
	 * Sets range of samples for a channel.
	 * @param channel Channel index.
	 * @param start Start sample.
	 * @param end End sample.
	 */
	 
	public void setChannelRange( int channel, int start, int end );
	

	/**
	 * Sets selected range of samples.
	 * @param start Start sample.
	 * @param end End sample.
	 */
	 
	public void setSelection( int start, int end );

	/**
	 * Applies start & end times.
	 * @param startSec Start time in seconds.
	 * @param endSec End time in seconds.
	 * @return true if applied.
	 */
	 
	public boolean applyRange( double startSec, double endSec, 
		boolean applyFadeSettings );

		
	/**
	 * Replaces text.
	 * @param findWhat String to find.
	 * @param replaceWith String to replace with.
	 * @return true if replaced.
	 */
	 
	public boolean replaceText( String findWhat, String replaceWith );

		
	/**
	 * Compares two files.
	 * @param f1 First file.
	 * @param f2 Second file.
	 */ 
	
	public int compareFiles( File f1, File f2 );

	/**
	 * Merges two files.
	 * @param f1 First file.
	 * @param f2 Second file.
	 */ 
	
	public int mergeFiles( File f1, File f2 );


	/**
	* Returns true, if job is still processing.
	*/
	
	public boolean isBusy();


	/**
	* Resets job.
	*/
	
	public void reset();
	

	/**
	 * Starts job.
	 */
	 
	public void run();
	
		
	/**
	 * Sets preview state of job.
	 * @param b Is preview.
	 */
	 
	public void setPreview( boolean b );

	/**
	 * Gets waveform image for export preview.
	 */
	 
	public BufferedImage getWaveformImage();


	/**
	 * Loads a file in the export job.
	 * @param file File to load.
	 * @return true if file loaded successfully.
	 */
	 
	public boolean loadFile( File file, Object[] test );


	/**
	 * Returns true if the job is valid.
	 */
	 
	public boolean isValid();


	/**
	 * Exports file using a writer.
	 * @param writer Writer instance.
	 * @param file File to export.
	 * @param settings Settings file.
	 */
	 
	public boolean exportTo( WriteInterface writer, File file, File settings );


	/**
	 * Closes the job's source.
	 * @return true if closed.
	 */

	public boolean closeSource();


}
