/*
 * A function of no arguments.
 */
package unnamed;

public interface Supplier {
    Object invoke();
}
