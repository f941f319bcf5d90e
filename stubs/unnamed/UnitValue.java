/*
 * Stand-in for Kotlin's Unit as a composable's or painter's result.
 */
package unnamed;

public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();
}
