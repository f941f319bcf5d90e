/*
 * Stand-in for Compose's Path() factory.
 */
package unnamed;

public final class PathFactory {
    public static PathBuilder create() {
        return new PathBuilder();
    }
}
