/*
 * One synchronous step that maps an input object to an output object.
 */
package unnamed;

public interface SyncStep {
    Object call(Object input);
}
