/*
 * Stand-in for Compose's recompose scope; this composer restarts whole screens, so none is given.
 */
package unnamed;

public final class RecomposeScope {
    public Object updateBlock;
}
