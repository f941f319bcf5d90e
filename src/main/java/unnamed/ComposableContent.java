/*
 * A composable block under a stable key; tracked says whether its reads are followed for
 * recomposition.
 */
package unnamed;

public final class ComposableContent {
    public final int key;
    public final boolean tracked;
    public final Object block;

    public ComposableContent(int key, boolean tracked, Object block) {
        this.key = key;
        this.tracked = tracked;
        this.block = block;
    }
}
