package unnamed;

import com.evdelor.oreffect.ReadInterface;

public interface Persistable2 {

    boolean read(ReadInterface file);
}
