package unnamed;

import java.util.Vector;

/**
 * Internal buffer queue for ASIO samples.
 * 
 **/

final class SampleQueue extends Vector {

	/**
	 * Create queue.
	 * @param d Data line instance.
	 **/
	
	SampleQueue( AsioDataLine d ) {
	}
	

}
