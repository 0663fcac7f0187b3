/*
 * Maps classes to values by a linear identity scan over a short entry array. withEntry leaves this
 * map unchanged and returns a new map with one entry appended; at eight entries it returns this
 * same map instead. getEntry checks slots 0 to 2 directly, then lets the length switch check the
 * higher slots, from the top down to index 3.
 */
package unnamed;

import java.util.Arrays;

// Holds up to eight class entries; the first three are always present.
public final class SmallClassMap extends ClassMap {
    public final ClassEntry[] entries;

    /**
     * The previous map is not kept; only the entries array is stored.
     */
    public SmallClassMap(ClassMap previous, ClassEntry[] entries) {
        this.entries = entries;
    }

    @Override
    public final ClassMap withEntry(Class cls, MappedValue value) {
        ClassEntry[] entries = this.entries;
        int length = entries.length;
        // A full map drops the new class silently: a ninth withEntry returns the same eight-entry
        // map.
        if (length == 8) {
            return this;
        }
        // Building a new, longer array leaves maps that share the old array untouched.
        ClassEntry[] grown = Arrays.copyOf(entries, length + 1);
        grown[length] = new ClassEntry(cls, value);
        return new SmallClassMap(this, grown);
    }

    @Override
    public final MappedValue getEntry(Class cls) {
        ClassEntry[] entries = this.entries;
        // Slots 0 to 2 are read with no length check, so a shorter array throws
        // ArrayIndexOutOfBoundsException.
        ClassEntry first = entries[0];
        if (first.type == cls) {
            return first.value;
        }
        ClassEntry second = entries[1];
        if (second.type == cls) {
            return second.value;
        }
        ClassEntry third = entries[2];
        if (third.type == cls) {
            return third.value;
        }
        // Each case falls through to check the remaining lower entries.
        switch (entries.length) {
            case 8: {
                ClassEntry entry = entries[7];
                if (entry.type == cls) {
                    return entry.value;
                }
            }
            case 7: {
                ClassEntry entry = entries[6];
                if (entry.type == cls) {
                    return entry.value;
                }
            }
            case 6: {
                ClassEntry entry = entries[5];
                if (entry.type == cls) {
                    return entry.value;
                }
            }
            case 5: {
                ClassEntry entry = entries[4];
                if (entry.type == cls) {
                    return entry.value;
                }
            }
            case 4: {
                ClassEntry entry = entries[3];
                if (entry.type == cls) {
                    return entry.value;
                }
                // Index 3 is the lowest slot the fixed checks miss. For example, length 6 enters
                // at case 6 and checks indices 5, 4 and 3.
                break;
            }
            // A three-entry map has nothing left to check.
            default:
                break;
        }
        // Matching uses ==, so a subclass of a stored class does not match.
        return null;
    }
}
