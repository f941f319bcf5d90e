/*
 * A composable function of a layout scope, the composer and its changed flags.
 */
package unnamed;

public interface Renderable {
    Object render(Object scope, Object composer, Object changed);
}
