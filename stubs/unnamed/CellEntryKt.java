/*
 * Stand-in for Kotlin's Unit as a draw lambda's result.
 */
package unnamed;

public final class CellEntryKt {
    public static final Unit INSTANCE = Unit.INSTANCE;
}
