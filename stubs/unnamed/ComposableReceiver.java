/*
 * Stand-in for the Compose column scope that content runs in.
 */
package unnamed;

public final class ComposableReceiver {
    public static final ComposableReceiver INSTANCE = new ComposableReceiver();
}
