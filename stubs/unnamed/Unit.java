/*
 * Stand-in for Kotlin's Unit: the result of a function that gives nothing.
 */
package unnamed;

public final class Unit {
    public static final Unit INSTANCE = new Unit();
}
