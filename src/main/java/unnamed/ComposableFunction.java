/*
 * A composable function of the composer and its changed flags.
 */
package unnamed;

public interface ComposableFunction {
    Object apply(Object composer, Object changed);
}
