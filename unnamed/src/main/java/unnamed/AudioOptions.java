package unnamed;

import javax.sound.sampled.AudioFormat;

/**
 * Audio options of an export job.
 * 
 */

public interface AudioOptions {

	/**
	 * Returns device name or description.
	 */

	public String getDeviceName();
	
	
	
	/**
	 * Sets mute state.
	 * @param m true is mute on.
	 */

	public void setMute( boolean m );
	
	
	
	/**
	 * Sets solo state.
	 * @param s true when solo is active.
	 */
	
	public void setSolo( boolean s );


	/**
	 * Sets armed state.
	 * @param a true when device is armed.
	 */
	 
	public void setArmed( boolean a );


	/**
	 * Sets monitoring state.
	 * @param m true when monitoring is set.
	 */
	 
	public void setMonitoring( boolean m );


	/**
	 * Gets mute state.
	 * @return true is mute on.
	 */
	 
	public boolean isMuted();


	/**
	 * Gets solo state.
	 * @return true is solo mode on.
	 */
	 
	public boolean isSoloed();


	/**
	 * Gets armed status.
	 */
	 
	public boolean isArmed();
	

	/**
	 * Returns volume.
	 */
	
	public double getVolume();




	/**
	 *  Sets gain.
	 * @param db Gain as dB.
	 */
	
	public void setGain( double db );


	
	/**
	 * Returns pan.
	 */

	public double getPan();




	/**
	 * Returns gain as dB.
	 */

	public double getGain();
	



	/**
	 * Sets pan.
	 */
	

	public void setPan( double pan );




	/**
	 * Returns pitch.
	 */
	 
	public double getPitch();
	
	

	/**
	 * Sets tune.
	 */
	 
	public void setTune( double tune, boolean allowFine );



	/**
	 * Returns speed.
	 */

	public double getSpeed();
	



	/**
	 * Sets speed.
	 */

	public void setSpeed( double x );
	
	



	/**
	 * Resets the options.
	 */
	
	public void reset();




	/**
	 * Processes samples with the channel settings.
	 * @param sampleData Signed int sample data.
	 */

	public int processSamples( int sampleData[], double changeStart, double changeLengthInMS, float panLeft, float panRight, boolean morphTune );


	/**
	 * Returns sample format.
	 */

	public AudioFormat getFormat();




	/**
	 * Closes audio resources.
	 */

	public void close() throws java.io.IOException;

	

	/**
	 * Returns channel count.
	 */

	public int getChannelCount();
	



	/**
	 * Returns sample rate.
	 */

	public int getSampleRate();




	/**
	 * Returns number of frames.
	 */

	public int getFrameCount();
}
