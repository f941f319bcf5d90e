/*
 * A registered launcher: the registry it belongs to, its key and its contract.
 */
package unnamed;

public final class CacheEntry {
    public final ResultRegistry registry;
    public final String key;
    public final EmptyMarker contract;

    public CacheEntry(ResultRegistry registry, String key, EmptyMarker contract) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }
}
