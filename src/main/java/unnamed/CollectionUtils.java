/*
 * Static helpers that copy, size, slice and join collections. Each copying helper returns a new
 * modifiable collection; asList instead returns a fixed-size view backed by the array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Collection helpers of the agent and the library fragments.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> List<T> asList(T[] items) {
        return Arrays.asList(items);
    }

    /** The size of a collection, else 10 as a first guess. */
    public static int sizeOrDefault(Iterable<?> items) {
        // For a non-collection the 10 is only a starting capacity; the real count may differ.
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }

    /** A map capacity that holds the given number of entries without growing. */
    public static int capacityFor(int expectedSize) {
        // Tiny sizes get one extra slot, for example 2 gives 3.
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        // Divides by the 0.75 load factor: 12 gives 12 / 0.75 + 1 = 17. From 2^30 up it returns
        // Integer.MAX_VALUE, so the division cannot overflow.
        return expectedSize < (1 << 30) ? (int) (expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }

    public static <T> Set<T> distinct(Iterable<T> items) {
        return toSet(items);
    }

    public static <T> Set<T> toSet(Iterable<T> items) {
        // LinkedHashSet keeps first-seen order and drops later duplicates, so [b, a, b] gives [b,
        // a].
        Set<T> set = new LinkedHashSet<>();
        items.forEach(set::add);
        return set;
    }

    public static <T> List<T> toList(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        items.forEach(list::add);
        return list;
    }

    public static <T> List<T> takeFirst(List<T> items, int count) {
        // A count past the end is clamped to the size; a negative count makes subList throw.
        return new ArrayList<>(items.subList(0, Math.min(count, items.size())));
    }

    public static <T> T first(List<T> items) {
        // Throws instead of returning null, so a null result always means a null first element.
        if (items.isEmpty()) {
            throw new java.util.NoSuchElementException("List is empty.");
        }
        return items.get(0);
    }

    public static List<Integer> until(int from, int to) {
        List<Integer> range = new ArrayList<>();
        // Half-open range: until(2, 5) gives [2, 3, 4], and from >= to gives an empty list.
        for (int i = from; i < to; i++) {
            range.add(i);
        }
        return range;
    }

    /** A null prefix or postfix counts as none. */
    public static <T> String joinToString(Iterable<T> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function<T, CharSequence> transform) {
        StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
        int count = 0;
        for (T item : items) {
            // The separator goes before every item but the first, so [a, b] with ", " gives "a,
            // b".
            if (count++ > 0) {
                sb.append(separator);
            }
            // Without a transform, String.valueOf prints a null item as "null".
            sb.append(transform == null ? String.valueOf(item) : transform.apply(item));
        }
        return sb.append(postfix == null ? "" : postfix).toString();
    }
}
