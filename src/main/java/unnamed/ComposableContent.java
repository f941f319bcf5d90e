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

    /** Runs the block in scope; a block of no scope takes only the composer and the flags. */
    public Object invoke(Object scope, Composer composer, int changed) {
        if (block instanceof Renderable) return ((Renderable) block).render(scope, composer, changed);
        return ((ComposableFunction) block).apply(composer, changed);
    }
}
