/*
 * Stand-in for the Compose snapshot system: a write to a state holder asks every shown root view
 * to compose its content again on the main thread.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class Recomposer {
    private static final Set<ComposeRootView> ROOTS = Collections.newSetFromMap(new WeakHashMap<>());

    public static void register(ComposeRootView root) {
        ROOTS.add(root);
    }

    public static void invalidate() {
        for (ComposeRootView root : ROOTS.toArray(new ComposeRootView[0])) root.invalidateComposition();
    }
}
