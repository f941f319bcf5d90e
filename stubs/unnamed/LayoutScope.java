/*
 * Stand-in for the Compose layout scope of a row or flow row that content runs in.
 */
package unnamed;

public final class LayoutScope {
    public static final LayoutScope INSTANCE = new LayoutScope();
}
