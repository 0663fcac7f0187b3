/*
 * Abstract base with two empty constructors, one taking an ignored int.
 */
package unnamed;

public abstract class AbstractBase {
    public AbstractBase() {}

    public AbstractBase(int i) {}
}
