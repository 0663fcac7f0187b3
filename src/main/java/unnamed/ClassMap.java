package unnamed;

/**
 * An immutable map from classes to values: withEntry answers a map that also holds the entry.
 */
public abstract class ClassMap {
    public abstract ClassMap withEntry(Class cls, MappedValue value);

    public abstract MappedValue getEntry(Class cls);
}
