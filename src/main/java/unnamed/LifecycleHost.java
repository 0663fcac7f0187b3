/*
 * A marker interface with no methods; the tests bind cameras against anonymous instances of it.
 */
package unnamed;

public interface LifecycleHost {
}
