/*
 * Holds one class reference in a final field.
 */
package unnamed;

public final class ClassInfo {
    public final Class type;

    public ClassInfo(Class type) {
        this.type = type;
    }
}
