/*
 * Stand-in for Compose's path, over Android's.
 */
package unnamed;

public class Path extends android.graphics.Path {
}
