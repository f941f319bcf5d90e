/*
 * A function of one argument.
 */
package unnamed;

public interface StateSetter {
    Object apply(Object input);
}
