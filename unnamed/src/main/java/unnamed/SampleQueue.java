package unnamed;

import java.util.Vector;

/**
 * Internal buffer queue for ASIO samples.
 * 
 **/

final class SampleQueue extends Vector {

	private final AsioDataLine dataLine;	//Data line, for the buffer size

	/**
	 * Create queue.
	 * @param dataLine Data line instance.
	 **/
	
	SampleQueue( AsioDataLine dataLine ) {
		this.dataLine = dataLine;
	}
	
	
	/**
	 * Returns a queued buffer; on an empty queue, index 0 is a silent buffer.
	 * @param index Buffer index.
	 **/
	
	public synchronized Object get( int index ) {
		if ( index == 0 && isEmpty() ) {
			return new float[ dataLine.getBufferPreferredSize() ];
		}
		return super.get( index );
	}
	

}
