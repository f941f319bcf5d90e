/*
 * Makes state holders.
 */
package unnamed;

public final class StateFactory {
    public static TextState create(Object value) {
        return new TextState(value);
    }
}
