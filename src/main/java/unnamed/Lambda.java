/*
 * The base of function objects; arity is the number of arguments they take.
 */
package unnamed;

public abstract class Lambda {
    public final int arity;

    public Lambda(int arity) {
        this.arity = arity;
    }
}
