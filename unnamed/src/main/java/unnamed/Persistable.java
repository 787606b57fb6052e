/*
 * Declares writing and reading through the effect file interfaces, each answering boolean.
 */
package unnamed;

import com.evdelor.oreffect.ReadInterface;
import com.evdelor.oreffect.WriteInterface;

public interface Persistable {

    boolean write(WriteInterface file);

    boolean read(ReadInterface file);
}
