/*
 * Marks an item as removed; toString gives "Removed[", the item, then "]".
 */
package unnamed;

public final class RemovedWrapper {
    public final Item target;

    public RemovedWrapper(Item item) {
        this.target = item;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.target + "]";
    }
}
