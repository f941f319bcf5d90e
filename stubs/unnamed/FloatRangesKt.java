/*
 * Stand-in for Kotlin's coerceIn.
 */
package unnamed;

public final class FloatRangesKt {
    public static float coerceIn(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
