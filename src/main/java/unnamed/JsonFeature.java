/*
 * Lists the mapper features that can be enabled; here there is just lowercase enum writing.
 */
package unnamed;

public enum JsonFeature {
    WRITE_ENUMS_TO_LOWERCASE
}
