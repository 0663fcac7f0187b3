/*
 * A callback that hands a suspended computation its result, either a value or a failure.
 */
package unnamed;

public interface Resumable {
    void resumeWith(Object result);
}
