/*
 * Holds one shared default SpecConfig; the private constructor prevents instances of this class.
 */
package unnamed;

public final class SpecDefaults {
    public static final SpecConfig DEFAULT = new SpecConfig();

    private SpecDefaults() {
    }
}
