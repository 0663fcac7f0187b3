/*
 * Pairs a class with its mapped value as one immutable entry.
 */
package unnamed;

public final class ClassEntry {
    public final Class type;
    public final MappedValue value;

    public ClassEntry(Class type, MappedValue value) {
        this.type = type;
        this.value = value;
    }
}
