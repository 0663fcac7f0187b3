/*
 * A static helper that compares two objects for equality, where two nulls count as equal.
 */
package unnamed;

import java.util.Objects;

public final class StringEquality {
    private StringEquality() {
    }

    /** Null-safe equals. */
    public static boolean isEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
