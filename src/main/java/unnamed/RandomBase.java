/*
 * The base of function objects; arity is the number of arguments they take.
 */
package unnamed;

public abstract class RandomBase {
    public final int arity;

    public RandomBase(int arity) {
        this.arity = arity;
    }
}
