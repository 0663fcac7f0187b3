/*
 * Declares a single step that maps an input object to a PendingResult.
 */
package unnamed;

public interface AsyncStep {
    PendingResult apply(Object input);
}
