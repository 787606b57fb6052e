package unnamed;

import java.util.Vector;

/**
 * Internal buffer queue for ASIO samples.
 * 
 **/

final class SampleQueue extends Vector {

	private final AsioDataLine d;	//Data line, for the buffer size

	/**
	 * Create queue.
	 * @param d Data line instance.
	 **/
	
	SampleQueue( AsioDataLine d ) {
		this.d = d;
	}
	
	
	/**
	 * Returns a queued buffer; on an empty queue, index 0 is a silent buffer.
	 * @param index Buffer index.
	 **/
	
	public synchronized Object get( int index ) {
		if ( index == 0 && isEmpty() ) {
			return new float[ d.getBufferPreferredSize() ];
		}
		return super.get( index );
	}
	

}
