/*
 * A PrimaryChain subtype; the tests expect one registered at level 4 with SecondaryType.
 */
package unnamed;

public class SecondaryChain extends PrimaryChain {
    public SecondaryChain(int level) {
        super(level);
    }
}
