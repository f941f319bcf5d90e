/*
 * Stand-in for Compose's Path() factory.
 */
package unnamed;

public final class PathKt {
    public static Path newPath() {
        return new Path();
    }
}
