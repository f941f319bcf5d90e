/*
 * Stand-in for Kotlin's Pair: two values.
 */
package unnamed;

public final class Option {
    public final Object first;
    public final Object second;

    public Option(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
