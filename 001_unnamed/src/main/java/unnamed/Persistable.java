package unnamed;

import com.evdelor.oreffect.WriteInterface;

public interface Persistable {

    boolean write(WriteInterface file);
}
