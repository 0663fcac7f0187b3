package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyLists {
    /** The shared empty list. */
    public static final List INSTANCE = Collections.emptyList();

    private EmptyLists() {
    }
}
